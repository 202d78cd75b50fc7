package common.enum_.gen;

import common.enum_.NonLocalizedEnum;

/** The requests of the attribute selection server page (the request parameter doit); the page switches on num. */
public class AttributeSelectionServerEnum extends NonLocalizedEnum
{
    public static final AttributeSelectionServerEnum INIT_ENUM = new AttributeSelectionServerEnum(0, "INIT", "INIT");
    public static final AttributeSelectionServerEnum SEARCH_ENUM = new AttributeSelectionServerEnum(1, "SEARCH", "SEARCH");

    private static final AttributeSelectionServerEnum[] VALUES = {INIT_ENUM, SEARCH_ENUM};

    private AttributeSelectionServerEnum(int num, String db, String str)
    {
        super(num, db, str);
    }

    /** The value stored under the name; null for an unknown name. */
    public static AttributeSelectionServerEnum getEnumFromDbName(String db)
    {
        return (AttributeSelectionServerEnum) findByDb(VALUES, db);
    }
}
