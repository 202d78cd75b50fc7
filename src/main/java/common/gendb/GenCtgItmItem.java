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

    /** A new current row of the item (id from seq_ctg_itm) in the catalog at the version. */
    public GenCtgItmItem(int id, int companyId, int catalogId, String primaryKey, int versionId)
    {
        itm_id = id;
        itm_company_id = companyId;
        itm_catalog_id = catalogId;
        itm_primary_key = primaryKey;
        itm_version_id = versionId;
        itm_next_version_id = 999999999;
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

    public int getVersionId()
    {
        return itm_version_id;
    }

    public int getNextVersionId()
    {
        return itm_next_version_id;
    }
}
