package common.enum_.gen;

import common.enum_.Enum;

/** The values of request status. */
public class RequestStatusEnum extends Enum
{
    public static final RequestStatusEnum APPROVED_ENUM = new RequestStatusEnum(0, "APPROVED", "Approved");
    public static final RequestStatusEnum CANCELED_ENUM = new RequestStatusEnum(1, "CANCELED", "Canceled");
    public static final RequestStatusEnum NEW_ENUM = new RequestStatusEnum(2, "NEW", "New");
    public static final RequestStatusEnum PENDING_ENUM = new RequestStatusEnum(3, "PENDING", "Pending");
    public static final RequestStatusEnum REJECTED_ENUM = new RequestStatusEnum(4, "REJECTED", "Rejected");

    private static final RequestStatusEnum[] VALUES = {APPROVED_ENUM, CANCELED_ENUM, NEW_ENUM, PENDING_ENUM, REJECTED_ENUM};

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
