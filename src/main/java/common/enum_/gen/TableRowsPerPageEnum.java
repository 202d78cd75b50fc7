package common.enum_.gen;

import common.enum_.Enum;

/**
 * The tables whose number of rows per page a user sets (the user setting TABLE_ROWS_PER_PAGE), and the size of
 * text areas.
 */
public class TableRowsPerPageEnum extends Enum
{
    public static final TableRowsPerPageEnum MULTI_EDIT_ENUM = new TableRowsPerPageEnum(0, "MULTI_EDIT", "Multi-edit");
    public static final TableRowsPerPageEnum SCRIPTS_CONSOLE_ENUM = new TableRowsPerPageEnum(1, "SCRIPTS_CONSOLE", "Scripts console");
    public static final TableRowsPerPageEnum SPECS_CONSOLE_ENUM = new TableRowsPerPageEnum(2, "SPECS_CONSOLE", "Specs console");
    public static final TableRowsPerPageEnum ALERTS_DISPLAY_ENUM = new TableRowsPerPageEnum(3, "ALERTS_DISPLAY", "Alerts display");
    public static final TableRowsPerPageEnum TEXTAREA_ROWS_ENUM = new TableRowsPerPageEnum(4, "TEXTAREA_ROWS", "Text area rows");
    public static final TableRowsPerPageEnum TEXTAREA_COLS_ENUM = new TableRowsPerPageEnum(5, "TEXTAREA_COLS", "Text area columns");

    private static final TableRowsPerPageEnum[] VALUES = {MULTI_EDIT_ENUM, SCRIPTS_CONSOLE_ENUM, SPECS_CONSOLE_ENUM,
        ALERTS_DISPLAY_ENUM, TEXTAREA_ROWS_ENUM, TEXTAREA_COLS_ENUM};

    /** The stored names of the values, in their order. */
    public static final String[] dbNames = dbNamesOf(VALUES);

    private TableRowsPerPageEnum(int num, String db, String str)
    {
        super(num, db, str);
    }

    /** The value stored under the name; null for an unknown name. */
    public static TableRowsPerPageEnum getEnumFromDbName(String db)
    {
        return (TableRowsPerPageEnum) findByDb(VALUES, db);
    }
}
