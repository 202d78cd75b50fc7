package common.gendb;

/**
 * A row of tsec_obg_object_group: an access control group. Objects (catalogs, hierarchies...) are
 * put in a group, and a role's rights are given per group; the company's default group holds
 * the rights that apply everywhere.
 */
public class GenSecObgObjectGroup
{
    int obg_id = -1;
    int obg_company_id;
    String obg_name;
    String obg_desc;

    public int getId()
    {
        return obg_id;
    }

    public void setCompanyId(int companyId)
    {
        obg_company_id = companyId;
    }

    public String getName()
    {
        return obg_name;
    }

    public void setName(String name)
    {
        obg_name = name;
    }

    public String getDescription()
    {
        return obg_desc;
    }

    public void setDescription(String desc)
    {
        obg_desc = desc;
    }
}
