package common.gendb;

/** A row of tctg_cmc_categmap_categories: a category a rule of a categorization map sorts rows into. */
public class GenCtgCmcCategmapCategories
{
    int cmc_company_id;
    int cmc_detail_id;
    int cmc_category_id;

    GenCtgCmcCategmapCategories()
    {
    }

    public GenCtgCmcCategmapCategories(int companyId, int detailId, int categoryId)
    {
        cmc_company_id = companyId;
        cmc_detail_id = detailId;
        cmc_category_id = categoryId;
    }

    public int getDetailId()
    {
        return cmc_detail_id;
    }

    public int getCategoryId()
    {
        return cmc_category_id;
    }
}
