/*
 * Names the three kinds of lockable object, catalog, category tree and item, with nums 0 to 2,
 * stored names and display texts.
 */
package common.enum_.gen;

import common.enum_.Enum;

/** The kinds of objects that can be locked. */
public class LockObjectEnum extends Enum
{
    public static final LockObjectEnum CATALOG_ENUM = new LockObjectEnum(0, "CATALOG", "Catalog");
    public static final LockObjectEnum CATEGORY_TREE_ENUM = new LockObjectEnum(1, "CATEGORY_TREE", "Category tree");
    public static final LockObjectEnum ITEM_ENUM = new LockObjectEnum(2, "ITEM", "Item");

    /**
     * Lists every constant in num order.
     */
    private static final LockObjectEnum[] VALUES = {CATALOG_ENUM, CATEGORY_TREE_ENUM, ITEM_ENUM};

    private LockObjectEnum(int num, String db, String str)
    {
        super(num, db, str);
    }
}
