/*
 * Shows the current input-parameter values in a text field and stores whatever is posted back into
 * the InputParamsDocBean, without validation. The step counts as done once the bean holds any
 * values string, even an empty one.
 */
package common.selectBeans;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.InputParamsDocBean;
import common.context.AustinContext;
import common.locale.ResourceList;

/** The step that takes the values of a script's input parameters (as typed) into an InputParamsDocBean. */
public class SelectScriptInputParamsValues extends ISelectBeanAdapter
{
    private final InputParamsDocBean bean;

    public SelectScriptInputParamsValues(AustinContext ctx, InputParamsDocBean bean)
    {
        super(ctx, ctx.getMessage(ResourceList.SELECTBEANS_INFO_MODIFY_INPUT_PARAMETERS).toString());
        this.bean = bean;
    }

    public boolean isSelected()
    {
        return bean.getValues() != null;
    }

    public String getSelectedText()
    {
        return bean.getValues();
    }

    public String getControl(String fieldName)
    {
        return textField(fieldName, bean.getValues());
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        // The raw request parameter is read, and a missing field is stored as the empty string. So
        // processRequest never fails, and after one submit isSelected is always true.
        String value = request.getParameter(fieldName);
        bean.setValues((value == null) ? "" : value);
        error = null;
        return true;
    }
}
