package common.gendb;

/**
 * A row of tdis_dst_distribution: where a company delivers generated files (its name, LocModeEnum
 * type and path, and the user, password, host or URL and e-mail address its type uses).
 */
public class GenDisDstDistribution
{
    int dst_id;
    int dst_company_id;
    String dst_name;
    String dst_type;
    String dst_path;
    String dst_userid;
    String dst_password;
    String dst_hostname;
    String dst_email;

    GenDisDstDistribution()
    {
    }

    public GenDisDstDistribution(int id, int companyId, String name, String type, String path, String userid, String password,
        String hostname, String email)
    {
        dst_id = id;
        dst_company_id = companyId;
        dst_name = name;
        dst_type = type;
        dst_path = path;
        dst_userid = userid;
        dst_password = password;
        dst_hostname = hostname;
        dst_email = email;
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

    public String getUserid()
    {
        return dst_userid;
    }

    public String getPassword()
    {
        return dst_password;
    }

    public String getHostname()
    {
        return dst_hostname;
    }

    public String getEmail()
    {
        return dst_email;
    }
}
