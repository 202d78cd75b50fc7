/*
 * Lists every character set the Java runtime reports, each labelled with its display name in the
 * user's locale, and stores the posted one in the bean: the canonical Java name as its value,
 * which isSelected tests, and the localized display name, which getSelectedText shows.
 */
package common.selectBeans;

import java.nio.charset.Charset;
import java.util.SortedMap;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.NameValuePairBean;
import common.context.AustinContext;

/** A step choosing a character set (of those the Java runtime has) into a NameValuePairBean: its display name and its Java name. */
public class SelectCharset extends ISelectBeanAdapter
{
    private final NameValuePairBean bean;

    public SelectCharset(AustinContext ctx, NameValuePairBean bean)
    {
        // msg reads the context that super sets, so the title can only be filled in after the
        // super call.
        super(ctx, null);
        this.bean = bean;
        this.title = msg("SELECTBEANS_INFO_CHARSET", null);
    }

    public boolean isSelected()
    {
        return bean.getValue() != null;
    }

    public String getSelectedText()
    {
        return bean.getName();
    }

    public String getControl(String fieldName)
    {
        SortedMap<String, Charset> all = Charset.availableCharsets();
        String[] names = all.keySet().toArray(new String[all.size()]);
        String[] labels = new String[names.length];
        for (int i = 0; i < names.length; i++)
        {
            labels[i] = all.get(names[i]).displayName(ctx.getLocaleContext().getLocale());
        }
        // Until a value is chosen, UTF-8 is preselected; the map's keys are canonical names, so it
        // matches its option.
        return dropDown(fieldName, names, labels, (bean.getValue() != null) ? bean.getValue() : "UTF-8");
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        if (value == null || !Charset.isSupported(value))
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
            return false;
        }
        error = null;
        // forName turns an alias into the canonical name, so the stored value matches an option
        // key when the control is drawn again.
        bean.setValue(Charset.forName(value).name());
        bean.setName(Charset.forName(value).displayName(ctx.getLocaleContext().getLocale()));
        return true;
    }
}
