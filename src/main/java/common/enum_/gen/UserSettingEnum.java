/*
 * Names the 35 user settings as constants numbered 0 to 34, in alphabetical order of stored name;
 * each pairs the name its rows are stored under with a display text. The class keeps no array of
 * them and offers no lookup by name, so code reaches a setting only through these constants and
 * their db names.
 */
package common.enum_.gen;

import common.enum_.Enum;

/**
 * The settings of a user; a value's db is the name the setting is stored under
 * (tsec_ust_user_setting.ust_name).
 */
public class UserSettingEnum extends Enum
{
    /**
     * The db string is the stored key, so changing it would stop matching rows already saved under
     * the old name; a new setting can take number 35 at the end without renumbering the others.
     */
    public static final UserSettingEnum ALERT_EMAIL_NOTIFY_ENUM = new UserSettingEnum(0, "ALERT_EMAIL_NOTIFY", "Alert email notify");
    public static final UserSettingEnum ALWAYS_DISPLAY_HELP_TEXT_ENUM = new UserSettingEnum(1, "ALWAYS_DISPLAY_HELP_TEXT", "Always display help text");
    public static final UserSettingEnum ATTRIB_DISPLAY_TYPE_ENUM = new UserSettingEnum(2, "ATTRIB_DISPLAY_TYPE", "Attribute display type");
    public static final UserSettingEnum BASE_FONT_SIZE_ENUM = new UserSettingEnum(3, "BASE_FONT_SIZE", "Base font size");
    /**
     * The two DATAENTRY thresholds spell DATAENTRY as one word while USE_DATA_ENTRY splits it;
     * each name is used exactly as written.
     */
    public static final UserSettingEnum DATAENTRY_SAVE_THRESHOLD_ENUM = new UserSettingEnum(4, "DATAENTRY_SAVE_THRESHOLD", "Data entry save threshold");
    public static final UserSettingEnum DATAENTRY_SYNC_THRESHOLD_ENUM = new UserSettingEnum(5, "DATAENTRY_SYNC_THRESHOLD", "Data entry sync threshold");
    public static final UserSettingEnum DATEINPUTFORMAT_ENUM = new UserSettingEnum(6, "DATEINPUTFORMAT", "Date input format");
    public static final UserSettingEnum DATETIMEOUTPUTFORMAT_ENUM = new UserSettingEnum(7, "DATETIMEOUTPUTFORMAT", "Date and time output format");
    public static final UserSettingEnum GROUPED_ATTRIBUTE_DISPLAY_ENUM = new UserSettingEnum(8, "GROUPED_ATTRIBUTE_DISPLAY", "Grouped attribute display");
    public static final UserSettingEnum HIDE_EMPTY_CAS_ON_CA_CONSOLE_ENUM = new UserSettingEnum(9, "HIDE_EMPTY_CAS_ON_CA_CONSOLE", "Hide empty collaboration areas on the collaboration console");
    public static final UserSettingEnum HIDE_EMPTY_STEPS_ON_CA_CONSOLE_ENUM = new UserSettingEnum(10, "HIDE_EMPTY_STEPS_ON_CA_CONSOLE", "Hide empty steps on the collaboration console");
    public static final UserSettingEnum HIDE_INACCESSIBLE_STEPS_ON_CA_CONSOLE_ENUM = new UserSettingEnum(11, "HIDE_INACCESSIBLE_STEPS_ON_CA_CONSOLE", "Hide inaccessible steps on the collaboration console");
    public static final UserSettingEnum HIDE_LEFT_NAV_PANE_ENUM = new UserSettingEnum(12, "HIDE_LEFT_NAV_PANE", "Hide left navigation pane");
    public static final UserSettingEnum ITEM_CATEGORY_DISPLAY_LOCALE_ENUM = new UserSettingEnum(13, "ITEM_CATEGORY_DISPLAY_LOCALE", "Item category display locale");
    /**
     * LOCALE, ITEM_CATEGORY_DISPLAY_LOCALE and RESTRICT_ITEM_CATEGORY_DISPLAY_TO_SELECTED_LOCALE
     * are three separate settings, each with its own stored name.
     */
    public static final UserSettingEnum LOCALE_ENUM = new UserSettingEnum(14, "LOCALE", "Locale");
    /**
     * The stored names keep the spelling THRESHHOLD, here and in TEXT_FIELD_THRESHHOLD; they must
     * match saved rows letter for letter.
     */
    public static final UserSettingEnum MULTIEDIT_DROPDOWN_THRESHHOLD_ENUM = new UserSettingEnum(15, "MULTIEDIT_DROPDOWN_THRESHHOLD", "Multi-edit dropdown threshold");
    public static final UserSettingEnum MULTIEDIT_SORT_IN_PAGE_ENUM = new UserSettingEnum(16, "MULTIEDIT_SORT_IN_PAGE", "Multi-edit sort in page");
    public static final UserSettingEnum MULTIVALUED_ATTRIBUTE_DISPLAY_ENUM = new UserSettingEnum(17, "MULTIVALUED_ATTRIBUTE_DISPLAY", "Multivalued attribute display");
    public static final UserSettingEnum REMEMBER_LOOKUP_TABLE_SORTS_ENUM = new UserSettingEnum(18, "REMEMBER_LOOKUP_TABLE_SORTS", "Remember lookup table sorting");
    public static final UserSettingEnum RESTRICT_ITEM_CATEGORY_DISPLAY_TO_SELECTED_LOCALE_ENUM = new UserSettingEnum(19, "RESTRICT_ITEM_CATEGORY_DISPLAY_TO_SELECTED_LOCALE", "Restrict item category display to selected locale");
    public static final UserSettingEnum SHOW_CATEGORY_SPECS_MULTI_EDIT_ENUM = new UserSettingEnum(20, "SHOW_CATEGORY_SPECS_MULTI_EDIT", "Show category specs in multi-edit");
    public static final UserSettingEnum SHOW_LOADING_ENUM = new UserSettingEnum(21, "SHOW_LOADING", "Show loading");
    public static final UserSettingEnum SHOW_LOCK_ICON_ON_CONSOLES_ENUM = new UserSettingEnum(22, "SHOW_LOCK_ICON_ON_CONSOLES", "Show lock icon on consoles");
    public static final UserSettingEnum SHOW_UOM_BROWSER_ENUM = new UserSettingEnum(23, "SHOW_UOM_BROWSER", "Show unit of measure browser");
    public static final UserSettingEnum SORT_ITEM_LIST_BY_DEFAULT_ENUM = new UserSettingEnum(24, "SORT_ITEM_LIST_BY_DEFAULT", "Sort item list by default");
    public static final UserSettingEnum SPEC_ATTRIBUTE_DISPLAY_ENUM = new UserSettingEnum(25, "SPEC_ATTRIBUTE_DISPLAY", "Spec attribute display");
    public static final UserSettingEnum SPEC_DISPLAY_FANCY_ENUM = new UserSettingEnum(26, "SPEC_DISPLAY_FANCY", "Spec display fancy");
    public static final UserSettingEnum SPEC_DISPLAY_TYPE_ENUM = new UserSettingEnum(27, "SPEC_DISPLAY_TYPE", "Spec display type");
    /**
     * The tables this one setting covers, and the text area sizes it also holds, are the values of
     * TableRowsPerPageEnum.
     */
    public static final UserSettingEnum TABLE_ROWS_PER_PAGE_ENUM = new UserSettingEnum(28, "TABLE_ROWS_PER_PAGE", "Table rows per page");
    public static final UserSettingEnum TEXT_FIELD_THRESHHOLD_ENUM = new UserSettingEnum(29, "TEXT_FIELD_THRESHHOLD", "Text field threshold");
    /**
     * Holds the stored name of a TimezoneEnum zone, such as GMT_PLUS_05_30, whose offset the date
     * context adds to the times it shows.
     */
    public static final UserSettingEnum TIMEZONE_ENUM = new UserSettingEnum(30, "TIMEZONE", "Timezone");
    public static final UserSettingEnum TOOLBAR_POS_ENUM = new UserSettingEnum(31, "TOOLBAR_POS", "Toolbar position");
    public static final UserSettingEnum TRIGO_APPLICATIONS_AS_START_PAGE_ENUM = new UserSettingEnum(32, "TRIGO_APPLICATIONS_AS_START_PAGE", "Application as start page");
    public static final UserSettingEnum USE_DATA_ENTRY_ENUM = new UserSettingEnum(33, "USE_DATA_ENTRY", "Use data entry");
    public static final UserSettingEnum USE_ONE_ITEM_LIST_ENUM = new UserSettingEnum(34, "USE_ONE_ITEM_LIST", "Use one item list");

    /**
     * The private constructor means no other setting can be created at run time; adding one takes
     * a new constant here.
     */
    private UserSettingEnum(int num, String db, String str)
    {
        // Enum keeps db and str as the fields other code reads, as with
        // UserSettingEnum.TIMEZONE_ENUM.db.
        super(num, db, str);
    }
}
