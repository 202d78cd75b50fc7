package common.enum_.gen;

import common.enum_.NonLocalizedEnum;

/** The names of the attributes of a queue message type. */
public class MessageTypeAttrs extends NonLocalizedEnum
{
    public static final MessageTypeAttrs MESSAGE_ACTIONS_ENUM = new MessageTypeAttrs(0, "MESSAGE_ACTIONS", "MESSAGE_ACTIONS");

    private static final MessageTypeAttrs[] VALUES = {MESSAGE_ACTIONS_ENUM};

    private MessageTypeAttrs(int num, String db, String str)
    {
        super(num, db, str);
    }
}
