/*
 * Defines two kinds of file a file spec can describe, delimited files with num 0 and files
 * generated during a feed with num 1, each with a stored name and text.
 */
package common.enum_.gen;

import common.enum_.Enum;

/** The kinds of files a file spec describes. */
public class SpecFileTypeEnum extends Enum
{
    public static final SpecFileTypeEnum DELIMITED_ENUM = new SpecFileTypeEnum(0, "DELIMITED", "Delimited");
    public static final SpecFileTypeEnum GENERATED_DURING_FEED_ENUM = new SpecFileTypeEnum(1, "GENERATED_DURING_FEED", "Generated during feed");

    private static final SpecFileTypeEnum[] VALUES = {DELIMITED_ENUM, GENERATED_DURING_FEED_ENUM};

    private SpecFileTypeEnum(int num, String db, String str)
    {
        super(num, db, str);
    }
}
