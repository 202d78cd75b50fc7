package common.enum_.gen;

import common.enum_.Enum;

/**
 * The states of an approval request; the pages know them by num: 0 new, 1 rejected, 2 approved, 3 canceled, 4
 * pending (0 and 4 are not reviewed yet).
 */
public class RequestStatusEnum extends Enum
{
    public static final RequestStatusEnum NEW_ENUM = new RequestStatusEnum(0, "NEW", "New");
    public static final RequestStatusEnum REJECTED_ENUM = new RequestStatusEnum(1, "REJECTED", "Rejected");
    public static final RequestStatusEnum APPROVED_ENUM = new RequestStatusEnum(2, "APPROVED", "Approved");
    public static final RequestStatusEnum CANCELED_ENUM = new RequestStatusEnum(3, "CANCELED", "Canceled");
    public static final RequestStatusEnum PENDING_ENUM = new RequestStatusEnum(4, "PENDING", "Pending");

    private static final RequestStatusEnum[] VALUES = {NEW_ENUM, REJECTED_ENUM, APPROVED_ENUM, CANCELED_ENUM,
        PENDING_ENUM};

    private RequestStatusEnum(int num, String db, String str)
    {
        super(num, db, str);
    }

    /** The value stored under the name; null for an unknown name. */
    public static RequestStatusEnum getEnumFromDbName(String db)
    {
        return (RequestStatusEnum) findByDb(VALUES, db);
    }
}
