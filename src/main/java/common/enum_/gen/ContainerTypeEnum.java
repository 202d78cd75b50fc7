package common.enum_.gen;

import common.context.AustinContext;
import common.enum_.Enum;

/** The kinds of containers: catalogs (num 0) and category trees (num 1). */
public class ContainerTypeEnum extends Enum
{
    public static final ContainerTypeEnum CATALOG_ENUM = new ContainerTypeEnum(0, "CATALOG", "Catalog");
    public static final ContainerTypeEnum CATEGORY_TREE_ENUM = new ContainerTypeEnum(1, "CATEGORY_TREE", "Category tree");

    private static final ContainerTypeEnum[] VALUES = {CATALOG_ENUM, CATEGORY_TREE_ENUM};

    private ContainerTypeEnum(int num, String db, String str)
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
    public static ContainerTypeEnum getEnumFromDbName(String db)
    {
        return (ContainerTypeEnum) findByDb(VALUES, db);
    }
}
