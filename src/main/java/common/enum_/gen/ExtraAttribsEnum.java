/*
 * Names four extra import attributes as constants numbered 0 to 3, each using its stored name as
 * its text; this class declares no lookup method.
 */
package common.enum_.gen;

import common.enum_.NonLocalizedEnum;

/** The names of the extra attributes of an import. */
public class ExtraAttribsEnum extends NonLocalizedEnum
{
    public static final ExtraAttribsEnum WORKFLOW_STEP_PATH_ENUM = new ExtraAttribsEnum(0, "WORKFLOW_STEP_PATH", "WORKFLOW_STEP_PATH");
    public static final ExtraAttribsEnum ZIP_DOCSTORE_PATH_ENUM = new ExtraAttribsEnum(1, "ZIP_DOCSTORE_PATH", "ZIP_DOCSTORE_PATH");
    public static final ExtraAttribsEnum ZIP_FILE_ACTION_ENUM = new ExtraAttribsEnum(2, "ZIP_FILE_ACTION", "ZIP_FILE_ACTION");
    public static final ExtraAttribsEnum ZIP_KEEP_PATH_ENUM = new ExtraAttribsEnum(3, "ZIP_KEEP_PATH", "ZIP_KEEP_PATH");

    /**
     * In number order, so VALUES[2] is ZIP_FILE_ACTION_ENUM; no method of this class reads it.
     */
    private static final ExtraAttribsEnum[] VALUES = {WORKFLOW_STEP_PATH_ENUM, ZIP_DOCSTORE_PATH_ENUM,
        ZIP_FILE_ACTION_ENUM, ZIP_KEEP_PATH_ENUM};

    private ExtraAttribsEnum(int num, String db, String str)
    {
        super(num, db, str);
    }
}
