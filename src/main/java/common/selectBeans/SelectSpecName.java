package common.selectBeans;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.SpecTypeBean;
import common.context.AustinContext;

/**
 * The step that takes the name of a new spec into a SpecTypeBean: a name is required, and may not
 * hold '/', which splits the paths of the spec's nodes.
 */
public class SelectSpecName extends ISelectBeanAdapter
{
    private final SpecTypeBean bean;

    public SelectSpecName(AustinContext ctx, SpecTypeBean bean, String title)
    {
        super(ctx, title);
        this.bean = bean;
    }

    public boolean isSelected()
    {
        return bean.name != null && bean.name.length() > 0;
    }

    public String getSelectedText()
    {
        return bean.name;
    }

    public String getControl(String fieldName)
    {
        return textField(fieldName, bean.name);
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        error = null;
        if (value == null)
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
            return false;
        }
        if (value.indexOf('/') >= 0)
        {
            error = msg("SELECTBEANS_INFO_INVALID_CHARACTER", new Object[] {"/"});
            return false;
        }
        bean.name = value;
        return true;
    }
}
