/*
 * Holds one version of a spec in settable fields named after the columns of
 * tctg_spc_specification, which GenCtgSpcSpecificationTable inserts and reads back.
 */
package common.gendb;

/** A row of tctg_spc_specification: one version of a spec of a company. */
public class GenCtgSpcSpecification
{
    int spc_id;
    int spc_company_id;
    String spc_name;
    int spc_version_id;
    /**
     * Starts at CURRENT_VERSION and has no setter, so an inserted row stays current until
     * closeVersion sets this column to the closing version id.
     */
    int spc_next_version_id = GenCtgSpcSpecificationTable.CURRENT_VERSION;

    public int getId()
    {
        return spc_id;
    }

    public void setId(int id)
    {
        spc_id = id;
    }

    public int getCompanyId()
    {
        return spc_company_id;
    }

    public void setCompanyId(int companyId)
    {
        spc_company_id = companyId;
    }

    public String getName()
    {
        return spc_name;
    }

    public void setName(String name)
    {
        spc_name = name;
    }

    public int getVersionId()
    {
        return spc_version_id;
    }

    public void setVersionId(int versionId)
    {
        spc_version_id = versionId;
    }
}
