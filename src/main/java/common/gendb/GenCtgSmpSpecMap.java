package common.gendb;

/**
 * A row of tctg_smp_spec_map: a spec map of a company, its name, its type (SpecMapType) and its
 * source and destination objects (spec or catalog ids, as the type says).
 */
public class GenCtgSmpSpecMap
{
    int smp_id;
    int smp_company_id;
    String smp_name;
    String smp_type;
    int smp_src_object_id;
    int smp_dst_object_id;

    GenCtgSmpSpecMap()
    {
    }

    public GenCtgSmpSpecMap(int id, int companyId, String name, String type, int srcObjectId, int dstObjectId)
    {
        smp_id = id;
        smp_company_id = companyId;
        smp_name = name;
        smp_type = type;
        smp_src_object_id = srcObjectId;
        smp_dst_object_id = dstObjectId;
    }

    public int getId()
    {
        return smp_id;
    }

    public int getCompanyId()
    {
        return smp_company_id;
    }

    public String getName()
    {
        return smp_name;
    }

    public String getType()
    {
        return smp_type;
    }

    public int getSrcObjectId()
    {
        return smp_src_object_id;
    }

    public int getDstObjectId()
    {
        return smp_dst_object_id;
    }
}
