package common.enum_.gen;

import common.context.AustinContext;
import common.enum_.Enum;

/** The kinds of scripts: trigger scripts and the custom applications of the menu bar. */
public class ScriptTypeEnum extends Enum
{
    public static final ScriptTypeEnum TRIGGER_ENUM = new ScriptTypeEnum(0, "TRIGGER", "Trigger scripts");
    public static final ScriptTypeEnum TRIGO_APP_ENUM = new ScriptTypeEnum(1, "TRIGO_APP", "Custom applications");

    /**
     * The catalog export scripts that exports run (kept in their own folder, /scripts/type_3/, and
     * chosen on the export page; not one of the kinds of the scripts console).
     */
    public static final ScriptTypeEnum CATALOG_EXPORT_ENUM = new ScriptTypeEnum(3, "CATALOG_EXPORT", "Catalog export scripts");

    private static final ScriptTypeEnum[] VALUES = {TRIGGER_ENUM, TRIGO_APP_ENUM};

    /** The stored names of the values, in their order. */
    public static final String[] dbNames = {TRIGGER_ENUM.db, TRIGO_APP_ENUM.db};

    private ScriptTypeEnum(int num, String db, String str)
    {
        super(num, db, str);
    }

    public static String[] getDbNames()
    {
        return dbNames.clone();
    }

    /** The texts of the values, in the order of getDbNames. */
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
    public static ScriptTypeEnum getEnumFromDbName(String db)
    {
        for (ScriptTypeEnum value : VALUES)
        {
            if (value.db.equals(db))
            {
                return value;
            }
        }
        return null;
    }
}
