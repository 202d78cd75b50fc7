/*
 * Fixes sixteen lower-case variable names, from ctg to xml_root, under which a script is given its
 * objects; each constant passes its name as both stored name and text, unlike the upper-case names
 * most classes here use.
 */
package common.enum_.gen;

import common.enum_.NonLocalizedEnum;

/**
 * The names under which a script finds the objects it is given (its variables); a value's db is the variable's
 * name.
 */
public class ScriptContextEnum extends NonLocalizedEnum
{
    /**
     * Nums run from 0 to 15 without gaps, in alphabetical order of the names, so each num equals
     * the constant's index in VALUES; ctg is 0 and xml_root is 15.
     */
    public static final ScriptContextEnum CTG_ENUM = new ScriptContextEnum(0, "ctg", "ctg");
    public static final ScriptContextEnum CTX_ENUM = new ScriptContextEnum(1, "ctx", "ctx");
    public static final ScriptContextEnum CURRENT_ENTRY_ENUM = new ScriptContextEnum(2, "current_entry", "current_entry");
    public static final ScriptContextEnum CURRENT_MESSAGE_ENUM = new ScriptContextEnum(3, "current_message", "current_message");
    public static final ScriptContextEnum ERR_ENUM = new ScriptContextEnum(4, "err", "err");
    public static final ScriptContextEnum HTTP_REQUEST_ENUM = new ScriptContextEnum(5, "http_request", "http_request");
    public static final ScriptContextEnum HTTP_RESPONSE_ENUM = new ScriptContextEnum(6, "http_response", "http_response");
    public static final ScriptContextEnum IN_ENUM = new ScriptContextEnum(7, "in", "in");
    public static final ScriptContextEnum ITEMS_ENUM = new ScriptContextEnum(8, "items", "items");
    public static final ScriptContextEnum MULTI_REQUEST_ENUM = new ScriptContextEnum(9, "multi_request", "multi_request");
    public static final ScriptContextEnum OUT_ENUM = new ScriptContextEnum(10, "out", "out");
    public static final ScriptContextEnum REQUEST_ENUM = new ScriptContextEnum(11, "request", "request");
    public static final ScriptContextEnum RULE_RESULT_ENUM = new ScriptContextEnum(12, "rule_result", "rule_result");
    public static final ScriptContextEnum SPECMAP_SCRIPT_DEST_ATTRIB_ENUM = new ScriptContextEnum(13, "specmap_script_dest_attrib", "specmap_script_dest_attrib");
    public static final ScriptContextEnum WRN_ENUM = new ScriptContextEnum(14, "wrn", "wrn");
    public static final ScriptContextEnum XML_ROOT_ENUM = new ScriptContextEnum(15, "xml_root", "xml_root");

    /**
     * Lists all sixteen constants in num order; adding one out of place would break the match
     * between index and num that the constants set up.
     */
    private static final ScriptContextEnum[] VALUES = {CTG_ENUM, CTX_ENUM, CURRENT_ENTRY_ENUM, CURRENT_MESSAGE_ENUM,
        ERR_ENUM, HTTP_REQUEST_ENUM, HTTP_RESPONSE_ENUM, IN_ENUM, ITEMS_ENUM, MULTI_REQUEST_ENUM, OUT_ENUM,
        REQUEST_ENUM, RULE_RESULT_ENUM, SPECMAP_SCRIPT_DEST_ATTRIB_ENUM, WRN_ENUM, XML_ROOT_ENUM};

    /**
     * Private, so the sixteen constants above are the only instances of this class.
     */
    private ScriptContextEnum(int num, String db, String str)
    {
        super(num, db, str);
    }
}
