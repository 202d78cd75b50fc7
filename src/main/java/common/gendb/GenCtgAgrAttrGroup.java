package common.gendb;

/** A row of tctg_agr_attr_group: an attribute collection of a company (its name, description and type). */
public class GenCtgAgrAttrGroup
{
    int agr_attr_group_id;
    int agr_company_id;
    String agr_attr_group_name;
    String agr_attr_group_desc;
    String agr_attr_group_type;

    public GenCtgAgrAttrGroup()
    {
    }

    public GenCtgAgrAttrGroup(int id, int companyId, String name, String desc, String type)
    {
        agr_attr_group_id = id;
        agr_company_id = companyId;
        agr_attr_group_name = name;
        agr_attr_group_desc = desc;
        agr_attr_group_type = type;
    }

    public int getId()
    {
        return agr_attr_group_id;
    }

    public int getCompanyId()
    {
        return agr_company_id;
    }

    public String getName()
    {
        return agr_attr_group_name;
    }

    public String getDesc()
    {
        return agr_attr_group_desc;
    }

    /** The db name of the collection's AttributeGroupTypeEnum. */
    public String getType()
    {
        return agr_attr_group_type;
    }
}
