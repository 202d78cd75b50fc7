package common.gendb;

/**
 * A row of tsec_rat_role_attributes: an attribute (name and value) of a role, such as the locales
 * the role may see (ROLE_LOCALES...).
 */
public class GenSecRatRoleAttributes
{
    int rat_company_id;
    int rat_role_id;
    String rat_name;
    String rat_attr_value;

    GenSecRatRoleAttributes()
    {
    }

    public GenSecRatRoleAttributes(int companyId, int roleId, String name, String value)
    {
        rat_company_id = companyId;
        rat_role_id = roleId;
        rat_name = name;
        rat_attr_value = value;
    }

    public int getCompanyId()
    {
        return rat_company_id;
    }

    public int getRoleId()
    {
        return rat_role_id;
    }

    public String getName()
    {
        return rat_name;
    }

    /** The value; "" for none (the database keeps an empty value as null). */
    public String getAttrValue()
    {
        return (rat_attr_value == null) ? "" : rat_attr_value;
    }
}
