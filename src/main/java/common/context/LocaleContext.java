package common.context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import common.locale.AustinLocale;

/** The user's locale and the locales the program supports. */
public class LocaleContext implements Serializable
{
    private Locale locale = Locale.US;

    public Locale getLocale()
    {
        return locale;
    }

    public void setLocale(Locale locale)
    {
        this.locale = locale;
    }

    /** The supported locales, as AustinLocale. */
    public List getLocales()
    {
        List list = new ArrayList();
        list.add(new AustinLocale(Locale.US));
        return list;
    }
}
