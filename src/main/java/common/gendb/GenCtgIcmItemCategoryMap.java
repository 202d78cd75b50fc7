/*
 * Holds one version range of an item's place in a category of a hierarchy, which
 * GenCtgIcmItemCategoryMapTable inserts, reads as current or as of a version, and ends.
 */
package common.gendb;

/** A row of tctg_icm_item_category_map: a category (of a hierarchy) an item is in, at its versions. */
public class GenCtgIcmItemCategoryMap
{
    int icm_company_id;
    int icm_catalog_id;
    int icm_item_id;
    int icm_category_tree_id;
    int icm_category_id;
    int icm_version_id;
    int icm_next_version_id;

    GenCtgIcmItemCategoryMap()
    {
    }

    public GenCtgIcmItemCategoryMap(int companyId, int catalogId, int itemId, int ctrId, int categoryId, int versionId)
    {
        icm_company_id = companyId;
        icm_catalog_id = catalogId;
        icm_item_id = itemId;
        icm_category_tree_id = ctrId;
        icm_category_id = categoryId;
        icm_version_id = versionId;
        // 999999999 marks the row as current: the table's queries for current rows match this
        // value, and endCurrent replaces it with the ending version.
        icm_next_version_id = 999999999;
    }

    public int getCatalogId()
    {
        return icm_catalog_id;
    }

    public int getItemId()
    {
        return icm_item_id;
    }

    public int getCategoryTreeId()
    {
        return icm_category_tree_id;
    }

    public int getCategoryId()
    {
        return icm_category_id;
    }

    public int getVersionId()
    {
        return icm_version_id;
    }
}
