package common.gendb;

/** A row of twfl_coa_collaboration_area: a collaboration area of a company and the workflow it uses. */
public class GenWflCoaCollaborationArea
{
    int coa_id;
    int coa_company_id;
    String coa_name;
    int coa_wfd_id;

    GenWflCoaCollaborationArea()
    {
    }

    public int getId()
    {
        return coa_id;
    }

    public int getCompanyId()
    {
        return coa_company_id;
    }

    public String getName()
    {
        return coa_name;
    }

    public int getWflId()
    {
        return coa_wfd_id;
    }
}
