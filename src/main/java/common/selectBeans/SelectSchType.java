/*
 * Offers the schedule types in TYPES as a drop-down keyed by each type's db name and writes the
 * posted name into the schedule; type() maps a name back to its TYPES entry, so only listed types
 * are accepted.
 */
package common.selectBeans;

import javax.servlet.http.HttpServletRequest;

import com.ibm.ccd.scheduler.common.Schedule;

import common.context.AustinContext;
import common.enum_.gen.ScheduleTypeEnum;
import common.locale.ResourceList;

/** The step that chooses the type of a schedule (when it runs) into the schedule. */
public class SelectSchType extends ISelectBeanAdapter
{
    /** The types a schedule can have. */
    private static final ScheduleTypeEnum[] TYPES = {ScheduleTypeEnum.IMMEDIATE_ENUM, ScheduleTypeEnum.ONE_TIME_ENUM};

    private final Schedule schedule;

    public SelectSchType(AustinContext ctx, Schedule schedule)
    {
        super(ctx, ctx.getMessage(ResourceList.SCHEDULER_INFO_TYPE).toString());
        this.schedule = schedule;
    }

    public boolean isSelected()
    {
        return schedule != null && schedule.getSchTypeEnum() != null;
    }

    public String getSelectedText()
    {
        return isSelected() ? schedule.getSchTypeEnum().toString(ctx) : "";
    }

    public String getControl(String fieldName)
    {
        // A schedule with no type preselects nothing.
        return dropDown(fieldName, TYPES, isSelected() ? schedule.getSchTypeEnum().db : null);
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        error = null;
        // A null schedule or an unlisted value, such as a missing parameter, gives the
        // value-required error and leaves the schedule unchanged.
        if (schedule == null || type(value) == null)
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
            return false;
        }
        // The posted text itself is stored, and it equals the db name of the matched type.
        schedule.setType(value);
        return true;
    }

    /** The type of the db name, or null. */
    private static ScheduleTypeEnum type(String db)
    {
        for (ScheduleTypeEnum type : TYPES)
        {
            if (type.db.equals(db))
            {
                return type;
            }
        }
        return null;
    }
}
