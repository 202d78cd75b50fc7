package common.selectBeans;

import common.austinBeans.StringBean;
import common.context.AustinContext;

/** A text step with its own title, posting in the manager's field (see SelectTextFieldBean). */
public class SelectStringBean extends SelectTextFieldBean
{
    public SelectStringBean(AustinContext ctx, StringBean bean, String invalidChars, String title)
    {
        super(ctx, bean, null, invalidChars, title);
    }

    /** Puts the value in the field (the text the step starts with). */
    public void setInitialValue(String value)
    {
        bean.setName(value);
    }
}
