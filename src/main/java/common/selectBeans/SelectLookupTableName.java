/*
 * Collects the name of a new lookup table as free text into a LookupTableBean. isSelected requires
 * a non-empty name, while processRequest rejects only a missing value.
 */
package common.selectBeans;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.LookupTableBean;
import common.context.AustinContext;

/** The step that takes the name of a new lookup table into a LookupTableBean; a name is required. */
public class SelectLookupTableName extends ISelectBeanAdapter
{
    private final LookupTableBean bean;

    public SelectLookupTableName(AustinContext ctx, LookupTableBean bean, String title)
    {
        super(ctx, title);
        this.bean = bean;
    }

    public boolean isSelected()
    {
        // An empty string counts as not chosen, as does null.
        return bean.getName() != null && bean.getName().length() > 0;
    }

    public String getSelectedText()
    {
        return bean.getName();
    }

    public String getControl(String fieldName)
    {
        return textField(fieldName, bean.getName());
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        error = null;
        // Only null is refused, so an empty post is stored, and isSelected then still reports
        // nothing chosen.
        if (value == null)
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
            return false;
        }
        bean.setName(value);
        return true;
    }
}
