/*
 * Names five catalog attributes as constants whose text repeats their stored name, numbered 0 to 4
 * in the alphabetical order of those names.
 */
package common.enum_.gen;

import common.enum_.NonLocalizedEnum;

/** The names of the attributes a catalog stores beside its columns. */
public class CatalogAttributeEnum extends NonLocalizedEnum
{
    public static final CatalogAttributeEnum CHILD_CATALOG_IDS_ENUM = new CatalogAttributeEnum(0, "CHILD_CATALOG_IDS", "CHILD_CATALOG_IDS");
    public static final CatalogAttributeEnum LOOKUP_NUMBER_RANGE_ENUM = new CatalogAttributeEnum(1, "LOOKUP_NUMBER_RANGE", "LOOKUP_NUMBER_RANGE");
    public static final CatalogAttributeEnum LOOKUP_STRING_RANGE_ENUM = new CatalogAttributeEnum(2, "LOOKUP_STRING_RANGE", "LOOKUP_STRING_RANGE");
    public static final CatalogAttributeEnum MASTER_CATALOG_ID_ENUM = new CatalogAttributeEnum(3, "MASTER_CATALOG_ID", "MASTER_CATALOG_ID");
    public static final CatalogAttributeEnum ORDERED_ENUM = new CatalogAttributeEnum(4, "ORDERED", "ORDERED");

    /**
     * Holds the five constants in number order, so VALUES[3] is MASTER_CATALOG_ID_ENUM; this class
     * declares no lookup by stored name, so a value is reached through its field.
     */
    private static final CatalogAttributeEnum[] VALUES = {CHILD_CATALOG_IDS_ENUM, LOOKUP_NUMBER_RANGE_ENUM,
        LOOKUP_STRING_RANGE_ENUM, MASTER_CATALOG_ID_ENUM, ORDERED_ENUM};

    private CatalogAttributeEnum(int num, String db, String str)
    {
        super(num, db, str);
    }
}
