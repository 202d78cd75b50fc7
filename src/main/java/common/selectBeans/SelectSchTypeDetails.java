package common.selectBeans;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import com.ibm.ccd.scheduler.common.Schedule;

import common.context.AustinContext;
import common.context.DateContext;
import common.locale.ResourceList;

/**
 * The step that takes the details of a schedule's type into the schedule: when it starts, in the
 * user's time (as users enter dates, MM-dd-yyyy, then HH:mm, seconds optional; a day alone starts
 * at its midnight). Unless the start is required, an empty field leaves it unset, so the schedule
 * starts when it is saved.
 */
public class SelectSchTypeDetails extends ISelectBeanAdapter
{
    /** How the start is entered. */
    static final String PATTERN = DateContext.INPUT_DATE_PATTERN + " HH:mm";

    private final Schedule schedule;
    private final boolean required;
    /** Whether the step has taken a value (an empty one where not required). */
    private boolean taken;

    public SelectSchTypeDetails(AustinContext ctx, Schedule schedule, boolean required)
    {
        super(ctx, ctx.getMessage(ResourceList.ITEM_INFO_START_TIME).toString() + " (" + PATTERN + ")");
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
        return textField(fieldName, (start == null) ? ""
            : new SimpleDateFormat(PATTERN + ":ss").format(ctx.getDateContext().addDateForDisplay(start)));
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        Date start = (value == null) ? null : parse(value);
        error = null;
        if (schedule == null || (start == null && (value != null || required)))
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null) + " (" + PATTERN + ")";
            return false;
        }
        schedule.setStartTime(start);
        taken = true;
        return true;
    }

    /** The start entered in the user's time, or null where it is none. */
    private Date parse(String value)
    {
        for (String pattern : new String[] {PATTERN + ":ss", PATTERN, DateContext.INPUT_DATE_PATTERN})
        {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            ParsePosition at = new ParsePosition(0);
            Date start = format.parse(value.trim(), at);
            if (start != null && at.getIndex() == value.trim().length())
            {
                return ctx.getDateContext().addDateForJava(start);
            }
        }
        return null;
    }
}
