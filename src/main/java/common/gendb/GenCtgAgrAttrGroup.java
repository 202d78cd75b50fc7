package common.gendb;

/** A row of tctg_agr_attr_group: an attribute group of a company. */
public class GenCtgAgrAttrGroup
{
    int agr_id;
    int agr_company_id;
    String agr_name;
    String agr_type;

    GenCtgAgrAttrGroup()
    {
    }

    public int getId()
    {
        return agr_id;
    }

    public String getName()
    {
        return agr_name;
    }

    /** The stored name of its AttributeGroupTypeEnum. */
    public String getType()
    {
        return agr_type;
    }
}
