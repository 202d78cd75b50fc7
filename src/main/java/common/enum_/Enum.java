package common.enum_;

import common.context.AustinContext;

/**
 * The base of the program's enumerations (the classes of common.enum_.gen): each value has its
 * number, the name it is stored under in the database, and its text.
 */
public class Enum
{
    /** The value's number. */
    public final int num;
    /** The name the value is stored under. */
    public final String db;
    /** The value's text. */
    public final String str;

    protected Enum(int num, String db, String str)
    {
        this.num = num;
        this.db = db;
        this.str = str;
    }

    public String toString()
    {
        return str;
    }

    /** The text shown to the user of the context. */
    public String toString(AustinContext ctx)
    {
        return str;
    }
}
