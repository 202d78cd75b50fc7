package common.enum_.gen;

import common.enum_.Enum;

/** The kinds of requests: aggregations (imports) and syndications (exports). */
public class RequestTypeEnum extends Enum
{
    public static final RequestTypeEnum AGGREGATION_ENUM = new RequestTypeEnum(0, "AGGREGATION", "Aggregation");
    public static final RequestTypeEnum SYNDICATION_ENUM = new RequestTypeEnum(1, "SYNDICATION", "Syndication");

    private static final RequestTypeEnum[] VALUES = {AGGREGATION_ENUM, SYNDICATION_ENUM};

    private RequestTypeEnum(int num, String db, String str)
    {
        super(num, db, str);
    }

    /** The value stored under the name; null for an unknown name. */
    public static RequestTypeEnum getEnumFromDbName(String db)
    {
        return (RequestTypeEnum) findByDb(VALUES, db);
    }
}
