package common.gendb;

/** A row of tctg_nod_node: one version of a node of a spec; its name is its full path in its spec. */
public class GenCtgNodNode
{
    int nod_id;
    int nod_spec_id;
    int nod_company_id;
    String nod_name;
    String nod_type;
    int nod_version_id;
    int nod_next_version_id = GenCtgSpcSpecificationTable.CURRENT_VERSION;

    public int getId()
    {
        return nod_id;
    }

    public void setId(int id)
    {
        nod_id = id;
    }

    public int getSpecId()
    {
        return nod_spec_id;
    }

    public void setSpecId(int specId)
    {
        nod_spec_id = specId;
    }

    public void setCompanyId(int companyId)
    {
        nod_company_id = companyId;
    }

    public String getName()
    {
        return nod_name;
    }

    public void setName(String name)
    {
        nod_name = name;
    }

    public String getType()
    {
        return nod_type;
    }

    public void setType(String type)
    {
        nod_type = type;
    }

    public void setVersionId(int versionId)
    {
        nod_version_id = versionId;
    }
}
