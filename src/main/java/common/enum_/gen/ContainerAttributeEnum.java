package common.enum_.gen;

import common.enum_.NonLocalizedEnum;

/**
 * The names of the attributes a container (catalog or category tree) stores beside its columns, such as its
 * scripts.
 */
public class ContainerAttributeEnum extends NonLocalizedEnum
{
    public static final ContainerAttributeEnum ENTRY_BUILD_SCRIPT_ENUM = new ContainerAttributeEnum(0, "ENTRY_BUILD_SCRIPT", "ENTRY_BUILD_SCRIPT");
    public static final ContainerAttributeEnum POST_SAVE_SCRIPT_NAME_ENUM = new ContainerAttributeEnum(1, "POST_SAVE_SCRIPT_NAME", "POST_SAVE_SCRIPT_NAME");
    public static final ContainerAttributeEnum PRE_SCRIPT_NAME_ENUM = new ContainerAttributeEnum(2, "PRE_SCRIPT_NAME", "PRE_SCRIPT_NAME");
    public static final ContainerAttributeEnum SCRIPT_NAME_ENUM = new ContainerAttributeEnum(3, "SCRIPT_NAME", "SCRIPT_NAME");
    public static final ContainerAttributeEnum USER_DEFINED_CORE_ATTRIBUTE_GROUP_ENUM = new ContainerAttributeEnum(4, "USER_DEFINED_CORE_ATTRIBUTE_GROUP", "USER_DEFINED_CORE_ATTRIBUTE_GROUP");

    private static final ContainerAttributeEnum[] VALUES = {ENTRY_BUILD_SCRIPT_ENUM, POST_SAVE_SCRIPT_NAME_ENUM,
        PRE_SCRIPT_NAME_ENUM, SCRIPT_NAME_ENUM, USER_DEFINED_CORE_ATTRIBUTE_GROUP_ENUM};

    private ContainerAttributeEnum(int num, String db, String str)
    {
        super(num, db, str);
    }

    /** The value stored under the name; null for an unknown name. */
    public static ContainerAttributeEnum getEnumFromDbName(String db)
    {
        return (ContainerAttributeEnum) findByDb(VALUES, db);
    }
}
