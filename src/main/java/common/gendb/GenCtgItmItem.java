package common.gendb;

/** A row of tctg_itm_item: an item of a catalog, at its versions. */
public class GenCtgItmItem
{
    int itm_id;
    int itm_company_id;
    int itm_catalog_id;
    String itm_primary_key;
    int itm_version_id;
    int itm_next_version_id;

    GenCtgItmItem()
    {
    }

    public int getId()
    {
        return itm_id;
    }

    public int getCatalogId()
    {
        return itm_catalog_id;
    }

    public String getPrimaryKey()
    {
        return itm_primary_key;
    }
}
