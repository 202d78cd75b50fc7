/*
 * Lets the user pick one event of the group already chosen in an EventGroupBean, storing its index
 * and name in an EventTypeBean. events() filters the parallel EventXML arrays (eventName,
 * eventGroup, eventDesc) by groupBean.eventGroupName. Both the drop-down and the check in
 * processRequest use that same filtered list, so only indexes of the current group are offered or
 * accepted. The stored id is the array index, which getSelectedText parses back to build the
 * label.
 */
package common.selectBeans;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.EventGroupBean;
import common.austinBeans.EventTypeBean;
import common.context.AustinContext;
import common.event.EventXML;
import common.locale.ResourceList;
import common.util.StringUtils;

/** A step choosing one of the events of the chosen group (EventXML) into an EventTypeBean. */
public class SelectEventType extends ISelectBeanAdapter
{
    private final EventTypeBean bean;
    private final EventGroupBean groupBean;

    public SelectEventType(AustinContext ctx, EventTypeBean bean, EventGroupBean groupBean, String title)
    {
        super(ctx, title);
        this.bean = bean;
        this.groupBean = groupBean;
    }

    /** The indexes of the events of the chosen group. */
    private List<Integer> events()
    {
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < EventXML.eventName.length; i++)
        {
            // Matching is by group name, not id, and every eventGroup entry must be non-null since
            // equals is called on it.
            if (EventXML.eventGroup[i].equals(groupBean.eventGroupName))
            {
                list.add(Integer.valueOf(i));
            }
        }
        return list;
    }

    private String eventText(int i)
    {
        int id = ResourceList.getId(EventXML.eventDesc[i]);
        // Same fallback as the group step: a negative message id shows the raw event name.
        return (id < 0) ? EventXML.eventName[i] : ctx.getMessage(id).toString();
    }

    public boolean isSelected()
    {
        return bean.eventTypeId != null;
    }

    public String getSelectedText()
    {
        // parseInt needs a numeric eventTypeId; ids stored by processRequest come from
        // Integer.toString, so they always parse.
        return isSelected() ? eventText(Integer.parseInt(bean.eventTypeId)) : "";
    }

    public String getControl(String fieldName)
    {
        List<Integer> events = events();
        String[] values = new String[events.size()];
        String[] labels = new String[values.length];
        for (int i = 0; i < values.length; i++)
        {
            values[i] = events.get(i).toString();
            labels[i] = eventText(events.get(i).intValue());
        }
        return dropDown(fieldName, values, labels, StringUtils.checkString(bean.eventTypeId, ""));
    }

    /** Takes an event of the chosen group. */
    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        // A missing or non-numeric post becomes -1, which is never an index in events(), so it
        // fails the check below; for example "abc" gives -1 and the value-required message.
        int chosen = StringUtils.checkInt(posted(request, fieldName), -1);
        if (!events().contains(Integer.valueOf(chosen)))
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
            return false;
        }
        error = null;
        // Id and name are written only after validation, so a rejected post leaves the previous
        // choice untouched.
        bean.eventTypeId = Integer.toString(chosen);
        bean.eventTypeName = EventXML.eventName[chosen];
        return true;
    }
}
