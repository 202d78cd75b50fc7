package common.gendb;

/** A row of tctg_cta_categ_tree_attribute: one value of an attribute of a hierarchy, at its versions. */
public class GenCtgCtaCategTreeAttribute
{
    int cta_company_id;
    int cta_cat_tree_id;
    String cta_name;
    String cta_value;
    int cta_version_id;
    int cta_next_version_id;

    GenCtgCtaCategTreeAttribute()
    {
    }

    public int getCatTreeId()
    {
        return cta_cat_tree_id;
    }

    public String getName()
    {
        return cta_name;
    }

    public String getValue()
    {
        return cta_value;
    }
}
