package common.selectBeans;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.StringBean;
import common.context.AustinContext;
import common.util.LocaleUtils;
import common.util.StringUtils;

/**
 * A step choosing one or more of the offered locales (a text such as "en_US,de_DE") into a
 * StringBean, whose name holds the chosen ones in the same form.
 */
public class SelectLocales extends ISelectBeanAdapter
{
    private final String offered;
    private final StringBean bean;

    public SelectLocales(AustinContext ctx, String offered, StringBean bean)
    {
        super(ctx, null);
        this.offered = offered;
        this.bean = bean;
        this.title = msg("SELECTBEANS_INFO_LOCALES", null);
    }

    public boolean isSelected()
    {
        return bean.getName() != null && bean.getName().length() > 0;
    }

    public String getSelectedText()
    {
        return bean.getName();
    }

    public String getControl(String fieldName)
    {
        return LocaleUtils.getLocaleSelectionControl(ctx, LocaleUtils.getLocalesFromCSVLocaleString(StringUtils.checkString(offered)),
            LocaleUtils.getLocalesFromCSVLocaleString(StringUtils.checkString(bean.getName())), fieldName);
    }

    /** Takes the chosen locales that are among those offered; at least one is needed. */
    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        Set offeredSet = LocaleUtils.getLocalesFromCSVLocaleString(StringUtils.checkString(offered));
        Set chosen = LocaleUtils.getLocalesFromCSVLocaleString(StringUtils.checkString(LocaleUtils.getSelectedLocales(request)));
        chosen.retainAll(offeredSet);
        if (chosen.isEmpty())
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
            return false;
        }
        error = null;
        bean.setName(LocaleUtils.getCSVLocaleStringForLocales(chosen));
        return true;
    }
}
