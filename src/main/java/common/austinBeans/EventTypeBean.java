package common.austinBeans;

import java.io.Serializable;

/** The chosen event type (its index among EventXML's event names, null before a choice), kept in the session basket. */
public class EventTypeBean implements Serializable
{
    public String eventTypeId;
    public String eventTypeName;
}
