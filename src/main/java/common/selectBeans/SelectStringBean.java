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
}
