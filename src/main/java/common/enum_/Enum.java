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

    /** The value among the given ones that is stored under the name; null if none is. */
    protected static Enum findByDb(Enum[] values, String db)
    {
        for (Enum value : values)
        {
            if (value.db.equals(db))
            {
                return value;
            }
        }
        return null;
    }

    /** The value among the given ones that has the number; null if none has. */
    protected static Enum findByNum(Enum[] values, int num)
    {
        for (Enum value : values)
        {
            if (value.num == num)
            {
                return value;
            }
        }
        return null;
    }

    /** The value among the given ones that has the text; null if none has. */
    protected static Enum findByStr(Enum[] values, String str)
    {
        for (Enum value : values)
        {
            if (value.str.equals(str))
            {
                return value;
            }
        }
        return null;
    }

    /** The stored names of the given values, in their order. */
    protected static String[] dbNamesOf(Enum[] values)
    {
        String[] names = new String[values.length];
        for (int i = 0; i < values.length; i++)
        {
            names[i] = values[i].db;
        }
        return names;
    }
}
