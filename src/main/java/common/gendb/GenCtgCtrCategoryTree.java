package common.gendb;

/** A row of tctg_ctr_category_tree: a hierarchy of a company (e.g. its organization hierarchy). */
public class GenCtgCtrCategoryTree
{
    int ctr_id;
    int ctr_company_id;
    String ctr_name;
    String ctr_type;

    GenCtgCtrCategoryTree()
    {
    }

    public int getId()
    {
        return ctr_id;
    }

    public int getCompanyId()
    {
        return ctr_company_id;
    }

    public String getName()
    {
        return ctr_name;
    }

    /** The stored name of its CategoryTreeTypeEnum. */
    public String getType()
    {
        return ctr_type;
    }
}
