/*
 * A yes/no form step that shows a drop-down of "true" and "false" with labels in the user's
 * language, and writes the posted choice into the bean's name. processRequest stores the choice or
 * sets the error, and isSelected, getSelectedText and getControl then read the bean.
 */
package common.selectBeans;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.BooleanBean;
import common.context.AustinContext;
import common.locale.ResourceList;

/** A yes/no step into a BooleanBean ("true" or "false"), labelled by the bean's type (or the name given where it has none). */
public class SelectYesNo extends ISelectBeanAdapter
{
    private final BooleanBean bean;

    public SelectYesNo(AustinContext ctx, BooleanBean bean, String name)
    {
        super(ctx, name);
        this.bean = bean;
    }

    public String getTitle()
    {
        return (bean.getType() != null) ? bean.getType() : title;
    }

    public boolean isSelected()
    {
        return bean.getName() != null;
    }

    public String getSelectedText()
    {
        return ctx.getMessage(bean.getBooleanName() ? ResourceList.GENERAL_INFO_YES : ResourceList.GENERAL_INFO_NO).toString();
    }

    public String getControl(String fieldName)
    {
        return dropDown(fieldName, new String[] { "true", "false" },
            new String[] { ctx.getMessage(ResourceList.GENERAL_INFO_YES).toString(), ctx.getMessage(ResourceList.GENERAL_INFO_NO).toString() },
            bean.getBooleanName() ? "true" : "false");
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        // Only the exact lowercase strings pass; a missing field or "TRUE" sets the error and
        // leaves the bean unchanged.
        if (!"true".equals(value) && !"false".equals(value))
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
            return false;
        }
        // Clears an error left by an earlier bad post so that it is not shown again.
        error = null;
        bean.setName(value);
        return true;
    }
}
