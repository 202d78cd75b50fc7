package common.gendb;

/** A row of tdis_dgr_distribution_group: a named group of a company's distributions. */
public class GenDisDgrDistributionGroup
{
    int dgr_id;
    int dgr_company_id;
    String dgr_name;

    GenDisDgrDistributionGroup()
    {
    }

    public GenDisDgrDistributionGroup(int companyId, String name)
    {
        dgr_company_id = companyId;
        dgr_name = name;
    }

    public int getId()
    {
        return dgr_id;
    }

    public int getCompanyId()
    {
        return dgr_company_id;
    }

    public String getName()
    {
        return dgr_name;
    }
}
