/*
 * Fixes five upper-case attribute names, with nums 0 to 4 in alphabetical order, that a spec keeps
 * beside its columns; each name serves as both stored name and text.
 */
package common.enum_.gen;

import common.enum_.NonLocalizedEnum;

/** The names of the attributes a spec stores beside its columns. */
public class SpecAttributeEnum extends NonLocalizedEnum
{
    public static final SpecAttributeEnum DELIMITER_ENUM = new SpecAttributeEnum(0, "DELIMITER", "DELIMITER");
    public static final SpecAttributeEnum FILE_TYPE_ENUM = new SpecAttributeEnum(1, "FILE_TYPE", "FILE_TYPE");
    public static final SpecAttributeEnum IGNORE_HEADER_ENUM = new SpecAttributeEnum(2, "IGNORE_HEADER", "IGNORE_HEADER");
    public static final SpecAttributeEnum LINK_TYPE_ENUM = new SpecAttributeEnum(3, "LINK_TYPE", "LINK_TYPE");
    /**
     * This TYPE is a separate constant from the TYPE of NodeTypeEnum, even though both use the
     * stored name TYPE.
     */
    public static final SpecAttributeEnum TYPE_ENUM = new SpecAttributeEnum(4, "TYPE", "TYPE");

    private static final SpecAttributeEnum[] VALUES = {DELIMITER_ENUM, FILE_TYPE_ENUM, IGNORE_HEADER_ENUM,
        LINK_TYPE_ENUM, TYPE_ENUM};

    private SpecAttributeEnum(int num, String db, String str)
    {
        super(num, db, str);
    }
}
