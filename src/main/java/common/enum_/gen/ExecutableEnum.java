/*
 * Lists eleven schedulable jobs as constants numbered 0 to 10, each with a stored name and a
 * readable text; the class holds a VALUES array but declares no lookup method.
 */
package common.enum_.gen;

import common.enum_.Enum;

/** The jobs the scheduler can run. */
public class ExecutableEnum extends Enum
{
    /**
     * Stored names and texts differ here: AGGREGATEUPDATEITEMS has the text "Import" and
     * SYNDICATION has "Export", so a job's text does not give its stored name.
     */
    public static final ExecutableEnum AGGREGATEUPDATEITEMS_ENUM = new ExecutableEnum(0, "AGGREGATEUPDATEITEMS", "Import");
    public static final ExecutableEnum CATALOG_DELETE_ENUM = new ExecutableEnum(1, "CATALOG_DELETE", "Delete catalog");
    public static final ExecutableEnum CCMUPDATEITEMS_ENUM = new ExecutableEnum(2, "CCMUPDATEITEMS", "Update items");
    public static final ExecutableEnum CTR_DELETE_ENUM = new ExecutableEnum(3, "CTR_DELETE", "Delete container");
    public static final ExecutableEnum CTR_ROLLBACK_ENUM = new ExecutableEnum(4, "CTR_ROLLBACK", "Roll back container");
    public static final ExecutableEnum IMPORTCOMPANYENV_ENUM = new ExecutableEnum(5, "IMPORTCOMPANYENV", "Import company environment");
    public static final ExecutableEnum ROLLBACK_ENUM = new ExecutableEnum(6, "ROLLBACK", "Roll back");
    public static final ExecutableEnum REPORT_ENUM = new ExecutableEnum(7, "REPORT", "Report");
    public static final ExecutableEnum FEED_ENUM = new ExecutableEnum(8, "FEED", "Feed");
    public static final ExecutableEnum SYNDICATION_ENUM = new ExecutableEnum(9, "SYNDICATION", "Export");
    public static final ExecutableEnum CTG_TO_CTG_EXPORT_ENUM = new ExecutableEnum(10, "CTG_TO_CTG_EXPORT", "Catalog to catalog export");

    /**
     * Keeps all eleven in number order, so VALUES[i] holds the job numbered i; for example
     * VALUES[9] is SYNDICATION_ENUM.
     */
    private static final ExecutableEnum[] VALUES = {AGGREGATEUPDATEITEMS_ENUM, CATALOG_DELETE_ENUM, CCMUPDATEITEMS_ENUM,
        CTR_DELETE_ENUM, CTR_ROLLBACK_ENUM, IMPORTCOMPANYENV_ENUM, ROLLBACK_ENUM, REPORT_ENUM, FEED_ENUM, SYNDICATION_ENUM,
        CTG_TO_CTG_EXPORT_ENUM};

    private ExecutableEnum(int num, String db, String str)
    {
        super(num, db, str);
    }
}
