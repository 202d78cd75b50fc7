/*
 * Holds the two attribute names of a data source, numbered 0 and 1, each with its stored name
 * repeated as its text; this class declares no lookup method.
 */
package common.enum_.gen;

import common.enum_.NonLocalizedEnum;

/** The names of the attributes of a data source. */
public class DataSourceEnum extends NonLocalizedEnum
{
    public static final DataSourceEnum SOURCE_NAME_ENUM = new DataSourceEnum(0, "SOURCE_NAME", "SOURCE_NAME");
    public static final DataSourceEnum SOURCE_TYPE_ENUM = new DataSourceEnum(1, "SOURCE_TYPE", "SOURCE_TYPE");

    private static final DataSourceEnum[] VALUES = {SOURCE_NAME_ENUM, SOURCE_TYPE_ENUM};

    private DataSourceEnum(int num, String db, String str)
    {
        super(num, db, str);
    }
}
