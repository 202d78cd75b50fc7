package common.enum_.gen;

import common.context.AustinContext;
import common.enum_.Enum;

/**
 * The caches the cache page shows; the page picks the cache by num (0 specs, 1 lookup tables, 2 roles, 3
 * accesses, 4 attribute collections).
 */
public class ObjectCacheType extends Enum
{
    public static final ObjectCacheType SPEC_ENUM = new ObjectCacheType(0, "SPEC", "Specs");
    public static final ObjectCacheType LOOKUP_TABLE_ENUM = new ObjectCacheType(1, "LOOKUP_TABLE", "Lookup tables");
    public static final ObjectCacheType ROLE_ENUM = new ObjectCacheType(2, "ROLE", "Roles");
    public static final ObjectCacheType ACCESS_ENUM = new ObjectCacheType(3, "ACCESS", "Accesses");
    public static final ObjectCacheType ATTRIBUTE_COLLECTION_ENUM = new ObjectCacheType(4, "ATTRIBUTE_COLLECTION", "Attribute collections");

    private static final ObjectCacheType[] VALUES = {SPEC_ENUM, LOOKUP_TABLE_ENUM, ROLE_ENUM, ACCESS_ENUM,
        ATTRIBUTE_COLLECTION_ENUM};

    private ObjectCacheType(int num, String db, String str)
    {
        super(num, db, str);
    }

    /** The stored names of the values, in their order. */
    public static String[] getDbNames()
    {
        return dbNamesOf(VALUES);
    }

    /** The texts of the values for the user of the context, in the order of getDbNames. */
    public static String[] getStrValues(AustinContext ctx)
    {
        String[] values = new String[VALUES.length];
        for (int i = 0; i < VALUES.length; i++)
        {
            values[i] = VALUES[i].toString(ctx);
        }
        return values;
    }

    /** The value stored under the name; null for an unknown name. */
    public static ObjectCacheType getEnumFromDbName(String db)
    {
        return (ObjectCacheType) findByDb(VALUES, db);
    }
}
