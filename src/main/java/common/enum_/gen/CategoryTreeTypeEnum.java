package common.enum_.gen;

import common.enum_.Enum;

/** The kinds of category trees: plain category trees and organization trees. */
public class CategoryTreeTypeEnum extends Enum
{
    public static final CategoryTreeTypeEnum CATEGORY_TREE_ENUM = new CategoryTreeTypeEnum(0, "CATEGORY_TREE", "Category tree");
    public static final CategoryTreeTypeEnum ORGANIZATION_TREE_ENUM = new CategoryTreeTypeEnum(1, "ORGANIZATION_TREE", "Organization tree");

    private static final CategoryTreeTypeEnum[] VALUES = {CATEGORY_TREE_ENUM, ORGANIZATION_TREE_ENUM};

    private CategoryTreeTypeEnum(int num, String db, String str)
    {
        super(num, db, str);
    }

    /** The value stored under the name; null for an unknown name. */
    public static CategoryTreeTypeEnum getEnumFromDbName(String db)
    {
        return (CategoryTreeTypeEnum) findByDb(VALUES, db);
    }
}
