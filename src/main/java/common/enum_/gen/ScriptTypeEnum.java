package common.enum_.gen;

import common.context.AustinContext;
import common.enum_.Enum;

/**
 * The kinds of scripts the scripts console makes: trigger scripts, the custom applications of the
 * menu bar, and the scripts the program's pages and jobs read from their folders
 * (ScriptManager.getScriptDir).
 */
public class ScriptTypeEnum extends Enum
{
    public static final ScriptTypeEnum TRIGGER_ENUM = new ScriptTypeEnum(0, "TRIGGER", "Trigger scripts");
    public static final ScriptTypeEnum TRIGO_APP_ENUM = new ScriptTypeEnum(1, "TRIGO_APP", "Custom applications");

    /** The catalog export scripts that exports run (/scripts/type_3/, chosen on the export page). */
    public static final ScriptTypeEnum CATALOG_EXPORT_ENUM = new ScriptTypeEnum(3, "CATALOG_EXPORT", "Catalog export scripts");
    /** The numbered kinds are in /scripts/type_N/ (reports in /scripts/reports/), as ScriptBean names them. */
    public static final ScriptTypeEnum CATALOG_PREVIEW_ENUM = new ScriptTypeEnum(6, "CATALOG_PREVIEW", "Selection preview scripts");
    public static final ScriptTypeEnum HIERARCHY_IMPORT_ENUM = new ScriptTypeEnum(14, "HIERARCHY_IMPORT", "Hierarchy import scripts");
    public static final ScriptTypeEnum AGGREGATE_UPDATE_ENUM = new ScriptTypeEnum(16, "AGGREGATE_UPDATE", "Aggregate update scripts");
    public static final ScriptTypeEnum DISTRIBUTION_ENUM = new ScriptTypeEnum(17, "DISTRIBUTION", "Distribution scripts");
    public static final ScriptTypeEnum REPORT_ENUM = new ScriptTypeEnum(18, "REPORT", "Report scripts");
    public static final ScriptTypeEnum CATALOG_CATALOG_EXPORT_ENUM = new ScriptTypeEnum(23, "CATALOG_CATALOG_EXPORT", "Catalog to catalog export scripts");
    /** Kinds in the folders of DirectoriesEnum (imports in /scripts/type_0/). */
    public static final ScriptTypeEnum IMPORT_ENUM = new ScriptTypeEnum(2, "IMPORT", "Import scripts");
    public static final ScriptTypeEnum ENTRY_PREVIEW_ENUM = new ScriptTypeEnum(5, "ENTRY_PREVIEW", "Entry preview scripts");
    public static final ScriptTypeEnum ENTRY_BUILD_ENUM = new ScriptTypeEnum(7, "ENTRY_BUILD", "Entry build scripts");
    public static final ScriptTypeEnum QUEUE_MESSAGE_PROCESSOR_ENUM = new ScriptTypeEnum(8, "QUEUE_MESSAGE_PROCESSOR", "Queue message processor scripts");
    public static final ScriptTypeEnum SECURE_TRIGGER_ENUM = new ScriptTypeEnum(9, "SECURE_TRIGGER", "Secure invoker scripts");

    private static final ScriptTypeEnum[] VALUES = {TRIGGER_ENUM, TRIGO_APP_ENUM, CATALOG_EXPORT_ENUM, CATALOG_PREVIEW_ENUM,
        HIERARCHY_IMPORT_ENUM, AGGREGATE_UPDATE_ENUM, DISTRIBUTION_ENUM, REPORT_ENUM, CATALOG_CATALOG_EXPORT_ENUM, IMPORT_ENUM,
        ENTRY_PREVIEW_ENUM, ENTRY_BUILD_ENUM, QUEUE_MESSAGE_PROCESSOR_ENUM, SECURE_TRIGGER_ENUM};

    /** The stored names of the values, in their order. */
    public static final String[] dbNames = dbNamesOf(VALUES);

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

    /** The value of the number; null for an unknown number. */
    public static ScriptTypeEnum getEnumFromNum(int num)
    {
        return (ScriptTypeEnum) findByNum(VALUES, num);
    }
}
