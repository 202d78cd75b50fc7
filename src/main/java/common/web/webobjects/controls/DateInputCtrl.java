package common.web.webobjects.controls;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import common.context.AustinContext;
import common.util.StringUtils;
import common.web.webobjects.validators.IInputValidator;

/**
 * A date field, with or without the time. It posts its text as the parameter
 * &lt;name&gt;_date, in the input format MM-dd-yyyy (and HH:mm for a date with time). Its own rule
 * refuses text that is no such date, or a date outside the range it accepts (past or future).
 */
public class DateInputCtrl extends InputCtrl
{
    /** The format of a date without time, as typed and posted. */
    public static final SimpleDateFormat dateOnlyFormat = lenient(new SimpleDateFormat("MM-dd-yyyy"));
    /** The format of a date with its time. */
    public static final SimpleDateFormat dateTimeFormat = lenient(new SimpleDateFormat("MM-dd-yyyy HH:mm"));

    /** Mode 0: date and time; mode 1: date only. */
    public static final int MODE_DATE_TIME = 0;
    public static final int MODE_DATE_ONLY = 1;

    private final boolean dateOnly;
    private final int range;
    private boolean dateFieldValidator;

    private static SimpleDateFormat lenient(SimpleDateFormat f)
    {
        f.setLenient(false);
        return f;
    }

    public DateInputCtrl(AustinContext ctx, String name, Date date, int mode)
    {
        this(ctx, name, date, mode == MODE_DATE_ONLY, DATES_ALL);
    }

    public DateInputCtrl(AustinContext ctx, String name, Date date, int mode, int range)
    {
        this(ctx, name, date, mode == MODE_DATE_ONLY, range);
    }

    public DateInputCtrl(AustinContext ctx, String name, Date date, boolean dateOnly, int range)
    {
        super(ctx, name, "");
        this.dateOnly = dateOnly;
        this.range = range;
        this.value = (date == null) ? "" : format(date);
    }

    private SimpleDateFormat getFormat()
    {
        return dateOnly ? dateOnlyFormat : dateTimeFormat;
    }

    private String format(Date date)
    {
        synchronized (DateInputCtrl.class)
        {
            return getFormat().format(date);
        }
    }

    /** The date of a text in the date-only format, or null for empty or other text. */
    public static Date parseDateOnly(String text)
    {
        if (text == null || text.trim().length() == 0)
        {
            return null;
        }
        try
        {
            synchronized (DateInputCtrl.class)
            {
                return dateOnlyFormat.parse(text.trim());
            }
        }
        catch (ParseException e)
        {
            return null;
        }
    }

    /** The posted parameter's name. */
    public String getFieldName()
    {
        return name + "_date";
    }

    /** Sets the text of the field from the first of the values. */
    public void init(String[] values)
    {
        setValue((values == null || values.length == 0) ? "" : values[0]);
    }

    /** The date in the field, or null when it is empty or no date. */
    public Date getDate()
    {
        if (value.trim().length() == 0)
        {
            return null;
        }
        try
        {
            synchronized (DateInputCtrl.class)
            {
                return getFormat().parse(value.trim());
            }
        }
        catch (ParseException e)
        {
            return null;
        }
    }

    /** Checks the field as a date when the form is checked. */
    public void setDateFieldValidator(boolean on)
    {
        this.dateFieldValidator = on;
    }

    public void populate(HttpServletRequest request)
    {
        String posted = request.getParameter(getFieldName());
        if (posted != null)
        {
            value = posted;
        }
    }

    public String getJSHandle()
    {
        if (form != null && form.getName() != null)
        {
            return "document." + form.getName() + "." + getFieldName();
        }
        return "document.getElementsByName('" + getFieldName() + "')[0]";
    }

    public IInputValidator getCtrlValidator()
    {
        return dateFieldValidator ? new DateValidator() : null;
    }

    public String getHidden()
    {
        return "<input type=hidden name=\"" + StringUtils.escapeForHTML(getFieldName()) + "\" value=\""
            + StringUtils.escapeForHTML(value) + "\">";
    }

    public String toString()
    {
        String pattern = getFormat().toPattern();
        return "<input type=text class=form name=\"" + StringUtils.escapeForHTML(getFieldName()) + "\" value=\""
            + StringUtils.escapeForHTML(value) + "\" size=" + (pattern.length() + 2) + " maxlength=" + pattern.length()
            + " title=\"" + pattern + "\"" + getEventAttributes() + "> <font size=1>(" + pattern + ")</font>";
    }

    /**
     * The date control's own rule: an empty field passes; other text must be a date of the
     * control's format, in the past or the future when the control asks for it. The browser
     * check is written without double quotes, backslashes or line breaks, as pages put it into
     * a string they evaluate.
     */
    private class DateValidator implements IInputValidator
    {
        private String message()
        {
            return "'" + name + "' must be a date " + getFormat().toPattern()
                + (range == DATES_PAST ? " in the past" : range == DATES_FUTURE ? " in the future" : "");
        }

        public String validate(String text)
        {
            if (text == null || text.trim().length() == 0)
            {
                return null;
            }
            Date d = getDate();
            if (d == null)
            {
                return message();
            }
            long now = System.currentTimeMillis();
            if ((range == DATES_PAST && d.getTime() > now) || (range == DATES_FUTURE && d.getTime() < now))
            {
                return message();
            }
            return null;
        }

        public boolean isActive()
        {
            return true;
        }

        public void render(StringBuffer sb)
        {
            String re = dateOnly ? "/^[0-9]{2}-[0-9]{2}-[0-9]{4}$/" : "/^[0-9]{2}-[0-9]{2}-[0-9]{4} [0-9]{2}:[0-9]{2}$/";
            String msg = message().replace('\'', ' ').replace('"', ' ').replace('\\', ' ');
            sb.append("function () { var v = ").append(getJSHandle()).append(".value; if (v == '') { return ''; }")
                .append(" var bad = !").append(re).append(".test(v); if (!bad) {")
                .append(" var d = new Date(v.substring(6, 10), v.substring(0, 2) - 1, v.substring(3, 5),")
                .append(" v.length > 10 ? v.substring(11, 13) : 0, v.length > 10 ? v.substring(14, 16) : 0);")
                .append(" bad = d.getMonth() != v.substring(0, 2) - 1 || d.getDate() != v.substring(3, 5)");
            if (range == DATES_PAST)
            {
                sb.append(" || d.getTime() > new Date().getTime()");
            }
            else if (range == DATES_FUTURE)
            {
                sb.append(" || d.getTime() < new Date().getTime()");
            }
            sb.append("; } return bad ? '").append(msg).append("' + String.fromCharCode(10) : ''; }");
        }
    }
}
