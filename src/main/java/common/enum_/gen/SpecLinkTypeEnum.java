/*
 * Defines one kind of link between specs, master, with num 0, stored name MASTER and text Master.
 */
package common.enum_.gen;

import common.enum_.Enum;

/** The kinds of links between specs. */
public class SpecLinkTypeEnum extends Enum
{
    public static final SpecLinkTypeEnum MASTER_ENUM = new SpecLinkTypeEnum(0, "MASTER", "Master");

    private static final SpecLinkTypeEnum[] VALUES = {MASTER_ENUM};

    private SpecLinkTypeEnum(int num, String db, String str)
    {
        super(num, db, str);
    }
}
