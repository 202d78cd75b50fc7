package common.enum_.gen;

import common.enum_.Enum;

/** The ways an item feed treats the items it loads. */
public class ItmFeedSemanticsEnum extends Enum
{
    public static final ItmFeedSemanticsEnum FEED_UPDATE_ENUM = new ItmFeedSemanticsEnum(0, "FEED_UPDATE", "Feed update");

    private static final ItmFeedSemanticsEnum[] VALUES = {FEED_UPDATE_ENUM};

    private ItmFeedSemanticsEnum(int num, String db, String str)
    {
        super(num, db, str);
    }

    /** The value stored under the name; null for an unknown name. */
    public static ItmFeedSemanticsEnum getEnumFromDbName(String db)
    {
        return (ItmFeedSemanticsEnum) findByDb(VALUES, db);
    }
}
