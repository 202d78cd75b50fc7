package common.selectBeans;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.EventConditionsBean;
import common.austinBeans.EventTypeBean;
import common.context.AustinContext;
import common.event.Alerts;

/**
 * A step giving the condition of an alert on the chosen event type into an EventConditionsBean: a
 * text the event's message must contain; left empty, every event of the type raises the alert.
 */
public class SelectEventConditions extends ISelectBeanAdapter
{
    private final EventConditionsBean bean;
    private final EventTypeBean typeBean;

    public SelectEventConditions(AustinContext ctx, EventConditionsBean bean, EventTypeBean typeBean, String title)
    {
        super(ctx, title);
        this.bean = bean;
        this.typeBean = typeBean;
    }

    public boolean isSelected()
    {
        return bean.cond != null;
    }

    public String getSelectedText()
    {
        return Alerts.displayCondition(ctx, bean.cond);
    }

    public String getControl(String fieldName)
    {
        return textField(fieldName, bean.cond);
    }

    /** Takes the posted text (none is no condition); a condition needs an event type chosen. */
    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        if (typeBean.eventTypeId == null)
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
            return false;
        }
        String value = posted(request, fieldName);
        bean.cond = (value == null) ? "" : value;
        error = null;
        return true;
    }
}
