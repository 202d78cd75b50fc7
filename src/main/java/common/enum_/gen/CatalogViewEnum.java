package common.enum_.gen;

import common.enum_.Enum;

/**
 * The kinds of container views (item and category screens); the nums run from 0 in the order of dbNames, and a
 * category view's db starts with "CATEGORY_".
 */
public class CatalogViewEnum extends Enum
{
    public static final CatalogViewEnum ITEM_EDIT_ENUM = new CatalogViewEnum(0, "ITEM_EDIT", "Item edit");
    public static final CatalogViewEnum BULK_EDIT_ENUM = new CatalogViewEnum(1, "BULK_EDIT", "Bulk edit");
    public static final CatalogViewEnum ITEM_RICH_SEARCH_ENUM = new CatalogViewEnum(2, "ITEM_RICH_SEARCH", "Item rich search");
    public static final CatalogViewEnum CATEGORY_EDIT_ENUM = new CatalogViewEnum(3, "CATEGORY_EDIT", "Category edit");
    public static final CatalogViewEnum CATEGORY_BULK_EDIT_ENUM = new CatalogViewEnum(4, "CATEGORY_BULK_EDIT", "Category bulk edit");
    public static final CatalogViewEnum CATEGORY_RICH_SEARCH_ENUM = new CatalogViewEnum(5, "CATEGORY_RICH_SEARCH", "Category rich search");

    private static final CatalogViewEnum[] VALUES = {ITEM_EDIT_ENUM, BULK_EDIT_ENUM, ITEM_RICH_SEARCH_ENUM,
        CATEGORY_EDIT_ENUM, CATEGORY_BULK_EDIT_ENUM, CATEGORY_RICH_SEARCH_ENUM};

    /** The stored names of the values, in their order. */
    public static final String[] dbNames = dbNamesOf(VALUES);

    private CatalogViewEnum(int num, String db, String str)
    {
        super(num, db, str);
    }

    /** All the values, in their order. */
    public static CatalogViewEnum[] getEnums()
    {
        return VALUES.clone();
    }

    /** The value stored under the name; null for an unknown name. */
    public static CatalogViewEnum getEnumFromDbName(String db)
    {
        return (CatalogViewEnum) findByDb(VALUES, db);
    }

    /** The value with the number; null for an unknown number. */
    public static CatalogViewEnum getEnumFromIntValue(int num)
    {
        return (CatalogViewEnum) findByNum(VALUES, num);
    }
}
