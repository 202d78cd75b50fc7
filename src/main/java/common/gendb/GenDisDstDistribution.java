package common.gendb;

/** A row of tdis_dst_distribution: where a company delivers generated files (its name, LocModeEnum type and path). */
public class GenDisDstDistribution
{
    int dst_id;
    int dst_company_id;
    String dst_name;
    String dst_type;
    String dst_path;

    GenDisDstDistribution()
    {
    }

    public int getId()
    {
        return dst_id;
    }

    public int getCompanyId()
    {
        return dst_company_id;
    }

    public String getName()
    {
        return dst_name;
    }

    public String getType()
    {
        return dst_type;
    }

    public String getPath()
    {
        return dst_path;
    }
}
