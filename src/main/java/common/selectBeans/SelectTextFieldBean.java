package common.selectBeans;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.StringBean;
import common.context.AustinContext;

/**
 * A step that takes a text into a StringBean (its name): the text may not be empty nor hold any of
 * the refused characters. The step's label is the bean's type unless a title is given; the field
 * is the bean's own where a field name is given, the manager's otherwise.
 */
public class SelectTextFieldBean extends ISelectBeanAdapter
{
    protected final StringBean bean;
    private final String fieldName;
    private final String invalidChars;

    public SelectTextFieldBean(AustinContext ctx, StringBean bean, String fieldName, String invalidChars)
    {
        this(ctx, bean, fieldName, invalidChars, null);
    }

    protected SelectTextFieldBean(AustinContext ctx, StringBean bean, String fieldName, String invalidChars, String title)
    {
        super(ctx, title);
        this.bean = bean;
        this.fieldName = fieldName;
        this.invalidChars = (invalidChars == null) ? "" : invalidChars;
    }

    public String getTitle()
    {
        return (title != null) ? title : bean.getType();
    }

    public boolean isSelected()
    {
        return bean.getName() != null && bean.getName().length() > 0;
    }

    public String getSelectedText()
    {
        return bean.getName();
    }

    /** The text of the field: the bean's value. */
    public String getElementValue()
    {
        return bean.getName();
    }

    public void setElementValue(String value)
    {
        bean.setName(value);
    }

    public String getControl(String managerField)
    {
        return textField((fieldName != null) ? fieldName : managerField, bean.getName());
    }

    public boolean processRequest(HttpServletRequest request, String managerField)
    {
        String value = posted(request, (fieldName != null) ? fieldName : managerField);
        error = null;
        if (value == null)
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
            return false;
        }
        for (int i = 0; i < value.length(); i++)
        {
            if (invalidChars.indexOf(value.charAt(i)) >= 0)
            {
                error = msg("SELECTBEANS_INFO_INVALID_CHARACTER", new Object[] { String.valueOf(value.charAt(i)) });
                return false;
            }
        }
        bean.setName(value);
        return true;
    }
}
