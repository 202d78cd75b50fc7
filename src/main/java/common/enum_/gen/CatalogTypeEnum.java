package common.enum_.gen;

import common.enum_.Enum;

/** The kinds of catalogs. */
public class CatalogTypeEnum extends Enum
{
    public static final CatalogTypeEnum CATALOG_ENUM = new CatalogTypeEnum(0, "CATALOG", "Catalog");

    private static final CatalogTypeEnum[] VALUES = {CATALOG_ENUM};

    private CatalogTypeEnum(int num, String db, String str)
    {
        super(num, db, str);
    }

    /** The value stored under the name; null for an unknown name. */
    public static CatalogTypeEnum getEnumFromDbName(String db)
    {
        return (CatalogTypeEnum) findByDb(VALUES, db);
    }
}
