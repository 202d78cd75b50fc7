/*
 * Names twelve document attributes as constants whose text repeats their stored name, numbered 0
 * to 11 in the alphabetical order of those names; VALUES lists them in the same order.
 */
package common.enum_.gen;

import common.enum_.NonLocalizedEnum;

/** The names of the attributes of documents in the document store. */
public class DocAttrsEnum extends NonLocalizedEnum
{
    public static final DocAttrsEnum ATTR_JSPLIKE_ENUM = new DocAttrsEnum(0, "ATTR_JSPLIKE", "ATTR_JSPLIKE");
    public static final DocAttrsEnum ATTR_SCRIPT_INPUT_SPEC_ID_ENUM = new DocAttrsEnum(1, "ATTR_SCRIPT_INPUT_SPEC_ID", "ATTR_SCRIPT_INPUT_SPEC_ID");
    public static final DocAttrsEnum ATTR_SPEC_ID_ENUM = new DocAttrsEnum(2, "ATTR_SPEC_ID", "ATTR_SPEC_ID");
    public static final DocAttrsEnum ATTR_TYPE_ENUM = new DocAttrsEnum(3, "ATTR_TYPE", "ATTR_TYPE");
    /**
     * The two catalog to catalog export names carry the destination and the source catalog ids;
     * DEST sorts before SOURCE, which gives the destination number 4 and the source number 5.
     */
    public static final DocAttrsEnum CATALOG_CATALOG_EXPORT_DEST_CATALOG_ID_ENUM = new DocAttrsEnum(4, "CATALOG_CATALOG_EXPORT_DEST_CATALOG_ID", "CATALOG_CATALOG_EXPORT_DEST_CATALOG_ID");
    public static final DocAttrsEnum CATALOG_CATALOG_EXPORT_SOURCE_CATALOG_ID_ENUM = new DocAttrsEnum(5, "CATALOG_CATALOG_EXPORT_SOURCE_CATALOG_ID", "CATALOG_CATALOG_EXPORT_SOURCE_CATALOG_ID");
    public static final DocAttrsEnum CATALOG_ID_ENUM = new DocAttrsEnum(6, "CATALOG_ID", "CATALOG_ID");
    public static final DocAttrsEnum CHARSET_ENUM = new DocAttrsEnum(7, "CHARSET", "CHARSET");
    public static final DocAttrsEnum CONTENT_TYPE_ENUM = new DocAttrsEnum(8, "CONTENT_TYPE", "CONTENT_TYPE");
    public static final DocAttrsEnum DOCUMENT_PERMISSION_ENUM = new DocAttrsEnum(9, "DOCUMENT_PERMISSION", "DOCUMENT_PERMISSION");
    public static final DocAttrsEnum GENERATED_ENUM = new DocAttrsEnum(10, "GENERATED", "GENERATED");
    public static final DocAttrsEnum LAST_MODIFIED_TIMESTAMP_ENUM = new DocAttrsEnum(11, "LAST_MODIFIED_TIMESTAMP", "LAST_MODIFIED_TIMESTAMP");

    /**
     * Holds all twelve in number order, so VALUES[i] is the attribute numbered i; for example
     * VALUES[7] is CHARSET_ENUM. No method of this class reads it.
     */
    private static final DocAttrsEnum[] VALUES = {ATTR_JSPLIKE_ENUM, ATTR_SCRIPT_INPUT_SPEC_ID_ENUM, ATTR_SPEC_ID_ENUM,
        ATTR_TYPE_ENUM, CATALOG_CATALOG_EXPORT_DEST_CATALOG_ID_ENUM, CATALOG_CATALOG_EXPORT_SOURCE_CATALOG_ID_ENUM,
        CATALOG_ID_ENUM, CHARSET_ENUM, CONTENT_TYPE_ENUM, DOCUMENT_PERMISSION_ENUM, GENERATED_ENUM,
        LAST_MODIFIED_TIMESTAMP_ENUM};

    /**
     * The constructor is private, so these twelve constants are the only instances of this class.
     */
    private DocAttrsEnum(int num, String db, String str)
    {
        super(num, db, str);
    }
}
