package common.enum_.gen;

import common.enum_.NonLocalizedEnum;

/** The folders of the document store; a value's str is the folder's path, ending with "/". */
public class DirectoriesEnum extends NonLocalizedEnum
{
    public static final DirectoriesEnum TRIGGER_SCRIPTS_DIR_ENUM = new DirectoriesEnum(0, "TRIGGER_SCRIPTS_DIR", "/scripts/triggers/");
    public static final DirectoriesEnum TRIGO_APP_SCRIPTS_DIR_ENUM = new DirectoriesEnum(1, "TRIGO_APP_SCRIPTS_DIR", "/scripts/trigo_app/");

    private DirectoriesEnum(int num, String db, String str)
    {
        super(num, db, str);
    }
}
