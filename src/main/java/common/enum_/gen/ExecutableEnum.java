package common.enum_.gen;

import common.enum_.Enum;

/** The values of executable. */
public class ExecutableEnum extends Enum
{
    public static final ExecutableEnum AGGREGATEUPDATEITEMS_ENUM = new ExecutableEnum(0, "AGGREGATEUPDATEITEMS", "Aggregateupdateitems");
    public static final ExecutableEnum CATALOG_DELETE_ENUM = new ExecutableEnum(1, "CATALOG_DELETE", "Catalog delete");
    public static final ExecutableEnum CCMUPDATEITEMS_ENUM = new ExecutableEnum(2, "CCMUPDATEITEMS", "Ccmupdateitems");
    public static final ExecutableEnum CTR_DELETE_ENUM = new ExecutableEnum(3, "CTR_DELETE", "Ctr delete");
    public static final ExecutableEnum CTR_ROLLBACK_ENUM = new ExecutableEnum(4, "CTR_ROLLBACK", "Ctr rollback");
    public static final ExecutableEnum IMPORTCOMPANYENV_ENUM = new ExecutableEnum(5, "IMPORTCOMPANYENV", "Importcompanyenv");
    public static final ExecutableEnum ROLLBACK_ENUM = new ExecutableEnum(6, "ROLLBACK", "Rollback");

    private static final ExecutableEnum[] VALUES = {AGGREGATEUPDATEITEMS_ENUM, CATALOG_DELETE_ENUM, CCMUPDATEITEMS_ENUM, CTR_DELETE_ENUM, CTR_ROLLBACK_ENUM, IMPORTCOMPANYENV_ENUM, ROLLBACK_ENUM};

    private ExecutableEnum(int num, String db, String str)
    {
        super(num, db, str);
    }
}
