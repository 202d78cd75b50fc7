package common.enum_.gen;

import common.context.AustinContext;
import common.enum_.Enum;

/** The values of object cache type. */
public class ObjectCacheType extends Enum
{
    public static final ObjectCacheType SPEC_ENUM = new ObjectCacheType(0, "SPEC", "Spec");
    public static final ObjectCacheType LOOKUP_TABLE_ENUM = new ObjectCacheType(1, "LOOKUP_TABLE", "Lookup table");
    public static final ObjectCacheType SCRIPT_ENUM = new ObjectCacheType(2, "SCRIPT", "Script");

    private static final ObjectCacheType[] VALUES = {SPEC_ENUM, LOOKUP_TABLE_ENUM, SCRIPT_ENUM};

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
