package common.gendb;

/** A row of tctg_cis_category_item_spec: an item spec of a category, for the items of one catalog. */
public class GenCtgCisCategoryItemSpec
{
    int cis_category_id;
    int cis_item_spec_id;
    int cis_catalog_id;

    GenCtgCisCategoryItemSpec()
    {
    }

    public GenCtgCisCategoryItemSpec(int categoryId, int itemSpecId, int catalogId)
    {
        cis_category_id = categoryId;
        cis_item_spec_id = itemSpecId;
        cis_catalog_id = catalogId;
    }

    public int getItemSpecId()
    {
        return cis_item_spec_id;
    }

    public int getCatalogId()
    {
        return cis_catalog_id;
    }
}
