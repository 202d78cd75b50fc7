package common.gendb;

/**
 * An object type (Catalog, Hierarchy, Screen...). Default obg "Y" means its rights are given only
 * system-wide, in the default access control group.
 */
public class GenSecObtObjectType
{
    int obt_id;
    String obt_name;
    String obt_desc;
    String obt_default_obg;

    public GenSecObtObjectType()
    {
    }

    public GenSecObtObjectType(int id, String name, String desc, String defaultObg)
    {
        obt_id = id;
        obt_name = name;
        obt_desc = desc;
        obt_default_obg = defaultObg;
    }

    public int getId()
    {
        return obt_id;
    }

    public void setId(int id)
    {
        obt_id = id;
    }

    public String getName()
    {
        return obt_name;
    }

    public void setName(String name)
    {
        obt_name = name;
    }

    public String getDesc()
    {
        return obt_desc;
    }

    public String getDefaultObg()
    {
        return obt_default_obg;
    }
}
