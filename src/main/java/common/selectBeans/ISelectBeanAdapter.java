package common.selectBeans;

import java.io.Serializable;

import common.context.AustinContext;
import common.locale.MessageBundle;
import common.util.StringUtils;

/**
 * The base of the select beans: the context, the step's title and the last error, and a drop-down
 * control of values and labels.
 */
public abstract class ISelectBeanAdapter implements ISelectBean, Serializable
{
    protected final transient AustinContext ctx;
    protected String title;
    protected String error;
    private transient MessageBundle.Image buttonText;

    protected ISelectBeanAdapter(AustinContext ctx, String title)
    {
        this.ctx = ctx;
        this.title = title;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    /** "select_", the class's simple name and the title, so that two steps of one class differ. */
    public String getSelectBeanString()
    {
        return "select_" + getClass().getSimpleName() + (StringUtils.isEmpty(title) ? "" : "_" + title.trim());
    }

    /** The image of the step's submit button, or null for the plain button. */
    public MessageBundle.Image getButtonText()
    {
        return buttonText;
    }

    public void setButtonText(MessageBundle.Image buttonText)
    {
        this.buttonText = buttonText;
    }

    public String getError()
    {
        return error;
    }

    /** The text of a message that has a text in the bundle but no constant. */
    protected String msg(String name, Object[] args)
    {
        int id = common.locale.ResourceList.getId(name);
        return (args == null) ? ctx.getMessage(id).toString() : ctx.getMessage(id, args);
    }

    /** A drop-down of the values with their labels, the selected value marked. */
    protected static String dropDown(String fieldName, String[] values, String[] labels, String selected)
    {
        StringBuffer sb = new StringBuffer("<select class=form name='").append(StringUtils.escapeForHTML(fieldName)).append("'>");
        for (int i = 0; i < values.length; i++)
        {
            sb.append("<option value='").append(StringUtils.escapeForHTML(values[i])).append("'")
                .append(values[i].equals(selected) ? " selected" : "").append(">")
                .append(StringUtils.escapeForHTML(labels[i])).append("</option>");
        }
        return sb.append("</select>").toString();
    }

    /** A drop-down of the enum values (their stored names), each shown in the user's language. */
    protected String dropDown(String fieldName, common.enum_.Enum[] choices, String selected)
    {
        String[] values = new String[choices.length];
        String[] labels = new String[choices.length];
        for (int i = 0; i < choices.length; i++)
        {
            values[i] = choices[i].db;
            labels[i] = choices[i].toString(ctx);
        }
        return dropDown(fieldName, values, labels, selected);
    }

    /** A text field with the value. */
    protected static String textField(String fieldName, String value)
    {
        return "<input class=form type=text size=40 name='" + StringUtils.escapeForHTML(fieldName) + "' value='"
            + StringUtils.escapeForHTML((value == null) ? "" : value) + "'>";
    }

    /** The posted value of the field, trimmed, or null where it is missing or blank. */
    protected static String posted(javax.servlet.http.HttpServletRequest request, String fieldName)
    {
        String value = request.getParameter(fieldName);
        return StringUtils.isEmpty(value) ? null : value.trim();
    }
}
