package common.gendb;

/** A row of tsec_ogt_obg_object_type: an object type whose objects an access control group holds rights on. */
public class GenSecOgtObgObjectType
{
    int ogt_company_id;
    int ogt_obg_id;
    int ogt_obt_id;

    GenSecOgtObgObjectType()
    {
    }

    public GenSecOgtObgObjectType(int companyId, int obgId, int objectTypeId)
    {
        ogt_company_id = companyId;
        ogt_obg_id = obgId;
        ogt_obt_id = objectTypeId;
    }

    public int getObjectGroupId()
    {
        return ogt_obg_id;
    }

    public int getObjectTypeId()
    {
        return ogt_obt_id;
    }
}
