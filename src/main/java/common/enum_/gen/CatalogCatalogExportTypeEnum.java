package common.enum_.gen;

import common.enum_.Enum;

/**
 * The kinds of catalog to catalog exports: all items, the items changed since the last export, or the items that
 * differ between two versions.
 */
public class CatalogCatalogExportTypeEnum extends Enum
{
    public static final CatalogCatalogExportTypeEnum ITEM_ALL_ENUM = new CatalogCatalogExportTypeEnum(0, "ITEM_ALL", "All items");
    public static final CatalogCatalogExportTypeEnum ITEM_DIFF_LASTSYN_ENUM = new CatalogCatalogExportTypeEnum(1, "ITEM_DIFF_LASTSYN", "Items changed since the last export");
    public static final CatalogCatalogExportTypeEnum ITEM_DIFF_VERSIONS_ENUM = new CatalogCatalogExportTypeEnum(2, "ITEM_DIFF_VERSIONS", "Items that differ between versions");

    private static final CatalogCatalogExportTypeEnum[] VALUES = {ITEM_ALL_ENUM, ITEM_DIFF_LASTSYN_ENUM,
        ITEM_DIFF_VERSIONS_ENUM};

    private CatalogCatalogExportTypeEnum(int num, String db, String str)
    {
        super(num, db, str);
    }

    /** The value stored under the name; null for an unknown name. */
    public static CatalogCatalogExportTypeEnum getEnumFromDbName(String db)
    {
        return (CatalogCatalogExportTypeEnum) findByDb(VALUES, db);
    }
}
