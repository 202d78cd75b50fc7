package common.gendb;

/** A row of tctg_cat_category: a category of a hierarchy (an organization, in an organization hierarchy). */
public class GenCtgCatCategory
{
    int cat_id;
    int cat_company_id;
    int cat_ctr_id;
    Integer cat_parent_id;
    String cat_name;
    String cat_code;

    GenCtgCatCategory()
    {
    }

    public int getId()
    {
        return cat_id;
    }

    public int getCategoryTreeId()
    {
        return cat_ctr_id;
    }

    /** The parent category's id, or null for a root category. */
    public Integer getParentId()
    {
        return cat_parent_id;
    }

    public String getName()
    {
        return cat_name;
    }

    public int getCompanyId()
    {
        return cat_company_id;
    }

    /** The category's code (its primary key in the hierarchy's spec), or null. */
    public String getCode()
    {
        return cat_code;
    }
}
