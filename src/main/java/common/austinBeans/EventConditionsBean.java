package common.austinBeans;

import java.io.Serializable;

/**
 * The condition chosen for an alert, kept in the session basket: the text the event's message must
 * contain ("" for none; null before a choice).
 */
public class EventConditionsBean implements Serializable
{
    public String cond;
}
