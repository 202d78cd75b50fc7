/*
 * Collects the name of a new data feed as free text and stores it in a DataFeedBean through
 * setFeedName. A missing value or one containing '/' is rejected with a message and leaves the
 * bean unchanged.
 */
package common.selectBeans;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.DataFeedBean;
import common.context.AustinContext;
import common.locale.ResourceList;

/** The step that takes the name of a new feed into a DataFeedBean; a name is required and may not hold '/'. */
public class SelectFeedName extends ISelectBeanAdapter
{
    private final DataFeedBean bean;

    public SelectFeedName(AustinContext ctx, DataFeedBean bean)
    {
        super(ctx, ctx.getMessage(ResourceList.CONSOLE_INFO_NAME).toString());
        this.bean = bean;
    }

    public boolean isSelected()
    {
        return bean.getFeedName() != null;
    }

    public String getSelectedText()
    {
        return bean.getFeedName();
    }

    public String getControl(String fieldName)
    {
        return textField(fieldName, bean.getFeedName());
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        // The message is reset first, so each branch leaves error either null or set to its own
        // failure text.
        error = null;
        // Only null is rejected here; any other text, even a single space, goes on to the '/'
        // check.
        if (value == null)
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
            return false;
        }
        // For example "sales/eu" is refused, with "/" passed as the message argument.
        if (value.indexOf('/') >= 0)
        {
            error = msg("SELECTBEANS_INFO_INVALID_CHARACTER", new Object[] {"/"});
            return false;
        }
        bean.setFeedName(value);
        return true;
    }
}
