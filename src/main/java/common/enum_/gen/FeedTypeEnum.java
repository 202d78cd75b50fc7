/*
 * Names the four kinds of import feed, with nums 0 to 3, stored names and display texts, and turns
 * a stored name back into its constant through getEnumFromDbName, which searches VALUES.
 */
package common.enum_.gen;

import common.enum_.Enum;

/** The kinds of import feeds. */
public class FeedTypeEnum extends Enum
{
    public static final FeedTypeEnum BINARY_FEED_ENUM = new FeedTypeEnum(0, "BINARY_FEED", "Binary feed");
    public static final FeedTypeEnum CATEGORY_TREE_FEED_ENUM = new FeedTypeEnum(1, "CATEGORY_TREE_FEED", "Category tree feed");
    public static final FeedTypeEnum ITEM_FEED_ENUM = new FeedTypeEnum(2, "ITEM_FEED", "Item feed");
    public static final FeedTypeEnum ITEM_TO_CATEGORY_MAP_FEED_ENUM = new FeedTypeEnum(3, "ITEM_TO_CATEGORY_MAP_FEED", "Item to category map feed");

    /**
     * The lookup is given only this array, so a new feed kind must be listed here as well to be
     * found by its name.
     */
    private static final FeedTypeEnum[] VALUES = {BINARY_FEED_ENUM, CATEGORY_TREE_FEED_ENUM, ITEM_FEED_ENUM,
        ITEM_TO_CATEGORY_MAP_FEED_ENUM};

    private FeedTypeEnum(int num, String db, String str)
    {
        super(num, db, str);
    }

    /** The value stored under the name; null for an unknown name. */
    public static FeedTypeEnum getEnumFromDbName(String db)
    {
        return (FeedTypeEnum) findByDb(VALUES, db);
    }
}
