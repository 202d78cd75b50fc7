package common.austinBeans;

import java.io.Serializable;

import common.context.AustinContext;
import common.event.EventXML;

/** The chosen event group (its index among EventXML's groups, "-1" before a choice), kept in the session basket. */
public class EventGroupBean implements Serializable
{
    public String eventGroupId = "-1";
    public String eventGroupName;

    /** Takes the group of the index; an index of no group leaves no choice. */
    public void getById(String id, AustinContext ctx)
    {
        int i = common.util.StringUtils.checkInt(id, -1);
        if (i >= 0 && i < EventXML.groups.length)
        {
            eventGroupId = Integer.toString(i);
            eventGroupName = EventXML.groups[i];
        }
        else
        {
            eventGroupId = "-1";
            eventGroupName = null;
        }
    }
}
