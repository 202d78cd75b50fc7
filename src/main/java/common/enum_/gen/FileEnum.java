/*
 * Gives fixed names, with nums 0 to 3, to three attributes of generated files and to one file
 * type; each constant passes the same upper-case string as both its stored name and its text.
 */
package common.enum_.gen;

import common.enum_.NonLocalizedEnum;

/** The names of the attributes of generated files, and the kinds of those files. */
public class FileEnum extends NonLocalizedEnum
{
    public static final FileEnum ATTR_DATE_CREATED_ENUM = new FileEnum(0, "ATTR_DATE_CREATED", "ATTR_DATE_CREATED");
    public static final FileEnum ATTR_MKTPLACE_SPEC_NAME_ENUM = new FileEnum(1, "ATTR_MKTPLACE_SPEC_NAME", "ATTR_MKTPLACE_SPEC_NAME");
    public static final FileEnum ATTR_SUMMARY_ENUM = new FileEnum(2, "ATTR_SUMMARY", "ATTR_SUMMARY");
    public static final FileEnum TYPE_GENERATED_CATALOG_ENUM = new FileEnum(3, "TYPE_GENERATED_CATALOG", "TYPE_GENERATED_CATALOG");

    private static final FileEnum[] VALUES = {ATTR_DATE_CREATED_ENUM, ATTR_MKTPLACE_SPEC_NAME_ENUM, ATTR_SUMMARY_ENUM,
        TYPE_GENERATED_CATALOG_ENUM};

    private FileEnum(int num, String db, String str)
    {
        super(num, db, str);
    }
}
