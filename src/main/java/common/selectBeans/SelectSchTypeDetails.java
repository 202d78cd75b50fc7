package common.selectBeans;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import com.ibm.ccd.scheduler.common.Schedule;

import common.context.AustinContext;
import common.context.DateContext;
import common.locale.ResourceList;

/**
 * The step that takes the details of a schedule's type into the schedule: the day it starts (as
 * users enter dates, MM-dd-yyyy). Unless the start is required, an empty field leaves it unset, so
 * the schedule starts when it is saved.
 */
public class SelectSchTypeDetails extends ISelectBeanAdapter
{
    private final Schedule schedule;
    private final boolean required;
    /** Whether the step has taken a value (an empty one where not required). */
    private boolean taken;

    public SelectSchTypeDetails(AustinContext ctx, Schedule schedule, boolean required)
    {
        super(ctx, ctx.getMessage(ResourceList.ITEM_INFO_START_TIME).toString() + " (" + DateContext.INPUT_DATE_PATTERN + ")");
        this.schedule = schedule;
        this.required = required;
    }

    public boolean isSelected()
    {
        return schedule != null && (schedule.getStartTime() != null || (taken && !required));
    }

    public String getSelectedText()
    {
        return (schedule == null || schedule.getStartTime() == null) ? ""
            : ctx.getDateContext().formatDateAsUserSpecified(schedule.getStartTime(), true);
    }

    public String getControl(String fieldName)
    {
        Date start = (schedule == null) ? null : schedule.getStartTime();
        return textField(fieldName, (start == null) ? "" : new java.text.SimpleDateFormat(DateContext.INPUT_DATE_PATTERN).format(start));
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        Date start = (value == null) ? null : ctx.getDateContext().parseCurrentDate(value);
        error = null;
        if (schedule == null || (start == null && (value != null || required)))
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null) + " (" + DateContext.INPUT_DATE_PATTERN + ")";
            return false;
        }
        schedule.setStartTime(start);
        taken = true;
        return true;
    }
}
