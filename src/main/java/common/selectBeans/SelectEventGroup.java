/*
 * Binds a choice of event group to an EventGroupBean. getControl lists every entry of
 * EventXML.groups in a drop-down whose values are the array indexes. processRequest hands the
 * posted index to the bean's getById and then judges success by whether the bean's id is no longer
 * "-1". getSelectedText turns the stored id back into a label through groupText, which is static
 * and package-private.
 */
package common.selectBeans;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.EventGroupBean;
import common.context.AustinContext;
import common.event.EventXML;
import common.locale.ResourceList;

/** A step choosing one of the groups of the program's events (EventXML) into an EventGroupBean. */
public class SelectEventGroup extends ISelectBeanAdapter
{
    private final EventGroupBean bean;

    public SelectEventGroup(AustinContext ctx, EventGroupBean bean, String title)
    {
        super(ctx, title);
        this.bean = bean;
    }

    /** The text of the group of the index. */
    static String groupText(AustinContext ctx, int i)
    {
        // A negative message id is taken as "no localized text", so the raw name from
        // EventXML.groups is shown instead. i must be a valid index into both groupsIndex and
        // groups.
        int id = ResourceList.getId(EventXML.groupsIndex[i]);
        return (id < 0) ? EventXML.groups[i] : ctx.getMessage(id).toString();
    }

    public boolean isSelected()
    {
        // "-1" is the unselected marker. Since equals is called on the literal, a null
        // eventGroupId does not throw here and counts as selected.
        return !"-1".equals(bean.eventGroupId);
    }

    public String getSelectedText()
    {
        int i = common.util.StringUtils.checkInt(bean.eventGroupId, -1);
        // Any negative result, such as the -1 default passed to checkInt, yields an empty label
        // rather than an array lookup.
        return (i < 0) ? "" : groupText(ctx, i);
    }

    public String getControl(String fieldName)
    {
        String[] values = new String[EventXML.groups.length];
        String[] labels = new String[values.length];
        for (int i = 0; i < values.length; i++)
        {
            // Option values are indexes as text, so the third group posts "2", the same form
            // getSelectedText parses back.
            values[i] = Integer.toString(i);
            labels[i] = groupText(ctx, i);
        }
        return dropDown(fieldName, values, labels, bean.eventGroupId);
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        // The bean resolves the posted text itself; whether that produced a valid group is decided
        // afterwards by isSelected, not here.
        bean.getById(posted(request, fieldName), ctx);
        if (!isSelected())
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
            return false;
        }
        // The message is cleared on success so a failure from an earlier post does not linger.
        error = null;
        return true;
    }
}
