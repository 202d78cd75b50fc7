package common.context;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.ibm.icu.text.Collator;

import common.locale.AustinLocale;
import common.locale.AustinPage;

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

    /** The supported locales, as AustinLocale: English, the language of the message bundle. */
    public List getLocales()
    {
        List list = new ArrayList();
        list.add(new AustinLocale(Locale.US));
        return list;
    }

    /** Compares texts in the order of the user's locale. */
    public Collator getCollator()
    {
        return Collator.getInstance(locale);
    }

    /** A number written for the user's locale, with at most the given number of decimals. */
    public String getFormatedValue(double value, int precision)
    {
        NumberFormat nf = NumberFormat.getInstance(locale);
        nf.setGroupingUsed(false);
        nf.setMaximumFractionDigits(Math.min(precision, 340));
        return nf.format(value);
    }

    /** A number written for the user's locale, as the program writes it ("1234.5"). */
    public String getLocalizedValue(String value)
    {
        ParsePosition pos = new ParsePosition(0);
        Number n = NumberFormat.getInstance(locale).parse(value.trim(), pos);
        if (n == null || pos.getIndex() != value.trim().length())
        {
            throw new NumberFormatException(value);
        }
        return (n instanceof Long) ? n.toString() : Double.toString(n.doubleValue());
    }

    /** The page of a page id string. */
    public AustinPage getPage(String pageId)
    {
        return AustinPage.get(pageId);
    }
}
