/*
 * Reads a date typed in the fixed input pattern into a shared DateBean. The edit box shows the
 * date in that pattern, but the summary shows it in the user's own date format once chosen.
 */
package common.selectBeans;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.DateBean;
import common.context.DateContext;
import common.locale.ResourceList;
import common.context.AustinContext;

/** A step taking a date as users enter it (MM-dd-yyyy) into a DateBean. */
public class SelectDate extends ISelectBeanAdapter
{
    private final DateBean bean;

    public SelectDate(AustinContext ctx, DateBean bean)
    {
        super(ctx, ctx.getMessage(ResourceList.GENERAL_INFO_DATE).toString() + " (" + DateContext.INPUT_DATE_PATTERN + ")");
        this.bean = bean;
    }

    public boolean isSelected()
    {
        return bean.getDate() != null;
    }

    public String getSelectedText()
    {
        return ctx.getDateContext().formatDateAsUserSpecified(bean.getDate(), false);
    }

    public String getControl(String fieldName)
    {
        Date date = bean.getDate();
        // The edit box uses the fixed input pattern rather than the user's display format, so what
        // is shown back for editing matches the pattern the title asks for.
        String text = (date == null) ? "" : new java.text.SimpleDateFormat(DateContext.INPUT_DATE_PATTERN).format(date);
        return textField(fieldName, text);
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        // An absent post and an unparseable text both end as null, so both give the same message
        // with the expected pattern appended.
        Date date = (value == null) ? null : ctx.getDateContext().parseCurrentDate(value);
        if (date == null)
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null) + " (" + DateContext.INPUT_DATE_PATTERN + ")";
            return false;
        }
        error = null;
        bean.setDate(date);
        return true;
    }
}
