package common.enum_.gen;

import common.context.AustinContext;
import common.enum_.Enum;
import common.jspTools.UtilBean;
import common.web.webobjects.controls.SelectInputCtrl;

/** The protocols of message queues. */
public class MsgQueueProtocolEnum extends Enum
{
    public static final MsgQueueProtocolEnum HTTP_ENUM = new MsgQueueProtocolEnum(0, "HTTP", "HTTP");
    public static final MsgQueueProtocolEnum HTTPS_ENUM = new MsgQueueProtocolEnum(1, "HTTPS", "HTTPS");
    public static final MsgQueueProtocolEnum JMS_POINT_TO_POINT_ENUM = new MsgQueueProtocolEnum(2, "JMS_POINT_TO_POINT", "JMS point to point");
    public static final MsgQueueProtocolEnum JMS_PUBLISH_SUBSCRIBE_ENUM = new MsgQueueProtocolEnum(3, "JMS_PUBLISH_SUBSCRIBE", "JMS publish and subscribe");

    private static final MsgQueueProtocolEnum[] VALUES = {HTTP_ENUM, HTTPS_ENUM, JMS_POINT_TO_POINT_ENUM,
        JMS_PUBLISH_SUBSCRIBE_ENUM};

    private MsgQueueProtocolEnum(int num, String db, String str)
    {
        super(num, db, str);
    }

    /** The value stored under the name; null for an unknown name. */
    public static MsgQueueProtocolEnum getEnumFromDbName(String db)
    {
        return (MsgQueueProtocolEnum) findByDb(VALUES, db);
    }

    /** A drop-down of the protocols by their texts, named name, with the protocol stored under selected chosen. */
    public static SelectInputCtrl newDropDown(AustinContext ctx, String name, String selected)
    {
        String[] labels = new String[VALUES.length];
        for (int i = 0; i < VALUES.length; i++)
        {
            labels[i] = VALUES[i].toString(ctx);
        }
        return UtilBean.dropDownCtrl(ctx, name, dbNamesOf(VALUES), labels, selected, "", false);
    }
}
