/*
 * Gives nine document store folders as constants numbered 0 to 8; this class keeps no array of its
 * values and has no lookup method, so a folder is reached only through its field.
 */
package common.enum_.gen;

import common.enum_.NonLocalizedEnum;

/** The folders of the document store; a value's str is the folder's path, ending with "/". */
public class DirectoriesEnum extends NonLocalizedEnum
{
    /**
     * Each path both starts and ends with "/", so a file name can be appended to it as it stands;
     * for example "/tmp/" followed by "a.txt" gives "/tmp/a.txt".
     */
    public static final DirectoriesEnum TRIGGER_SCRIPTS_DIR_ENUM = new DirectoriesEnum(0, "TRIGGER_SCRIPTS_DIR", "/scripts/triggers/");
    public static final DirectoriesEnum TRIGO_APP_SCRIPTS_DIR_ENUM = new DirectoriesEnum(1, "TRIGO_APP_SCRIPTS_DIR", "/scripts/trigo_app/");
    public static final DirectoriesEnum CATALOG_DIR_ENUM = new DirectoriesEnum(2, "CATALOG_DIR", "/catalogs/");
    public static final DirectoriesEnum CATALOG_PREVIEW_SCRIPTS_DIR_ENUM = new DirectoriesEnum(3, "CATALOG_PREVIEW_SCRIPTS_DIR", "/scripts/catalog_preview/");
    public static final DirectoriesEnum ENTRY_BUILD_SCRIPTS_DIR_ENUM = new DirectoriesEnum(4, "ENTRY_BUILD_SCRIPTS_DIR", "/scripts/entry_build/");
    public static final DirectoriesEnum ENTRY_PREVIEW_SCRIPTS_DIR_ENUM = new DirectoriesEnum(5, "ENTRY_PREVIEW_SCRIPTS_DIR", "/scripts/entry_preview/");
    public static final DirectoriesEnum QMSG_PROCESSOR_SCRIPTS_DIR_ENUM = new DirectoriesEnum(6, "QMSG_PROCESSOR_SCRIPTS_DIR", "/scripts/queue_message_processor/");
    public static final DirectoriesEnum SECURE_TRIGGER_SCRIPTS_DIR_ENUM = new DirectoriesEnum(7, "SECURE_TRIGGER_SCRIPTS_DIR", "/scripts/secure_triggers/");
    public static final DirectoriesEnum TMP_DIR_ENUM = new DirectoriesEnum(8, "TMP_DIR", "/tmp/");

    /**
     * The constructor is private, so these nine folders are the only instances of this class.
     */
    private DirectoriesEnum(int num, String db, String str)
    {
        super(num, db, str);
    }
}
