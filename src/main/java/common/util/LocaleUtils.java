package common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import common.context.AustinContext;
import common.locale.AustinLocale;

/** Locales: writing direction, lists of locales as text, and their selection on forms. */
public class LocaleUtils
{
    /** The request parameter of the locale selections written here. */
    public static final String SELECTED_LOCALES = "selected_locales";

    /** The languages written right to left. */
    private static final List<String> BIDI_LANGUAGES = Arrays.asList("ar", "he", "iw", "fa", "ur", "yi", "ji");

    /** The locales of the first group of translated languages. */
    private static final List<String> G1_LOCALES = Arrays.asList("de_DE", "es_ES", "fr_FR", "it_IT", "ja_JP", "ko_KR", "pt_BR", "zh_CN", "zh_TW");

    /** True where the locale's language is written right to left. */
    public static boolean isBidiRegion(Locale locale)
    {
        return locale != null && BIDI_LANGUAGES.contains(locale.getLanguage());
    }

    /** True for a locale (as text, e.g. "fr_FR") of the first group of translated languages. */
    public static boolean isG1Languages(String locale)
    {
        return G1_LOCALES.contains(locale);
    }

    /** The locales (Locale or AustinLocale) as text, e.g. "en_US,de_DE". */
    public static String getCSVLocaleStringForLocales(Collection locales)
    {
        StringBuilder sb = new StringBuilder();
        if (locales != null)
        {
            for (Iterator i = locales.iterator(); i.hasNext();)
            {
                sb.append(sb.length() == 0 ? "" : ",").append(toLocale(i.next()));
            }
        }
        return sb.toString();
    }

    /** The locales of a text such as "en_US,de_DE". */
    public static Set getLocalesFromCSVLocaleString(String csv)
    {
        Set locales = new LinkedHashSet();
        for (Iterator i = StringUtils.getSetForCSVString(csv).iterator(); i.hasNext();)
        {
            locales.add(parse((String) i.next()));
        }
        return locales;
    }

    /** The locales selected on a form of this class, as text such as "en_US,de_DE", or null. */
    public static String getSelectedLocales(HttpServletRequest request)
    {
        String[] values = request.getParameterValues(SELECTED_LOCALES);
        return values == null ? null : String.join(",", values);
    }

    /** The locales sorted by their names in the user's language. */
    public static Locale[] convertLocaleSetToSortedArray(Collection locales, AustinContext ctx)
    {
        final Locale userLocale = ctx.getLocaleContext().getLocale();
        List<Locale> list = new ArrayList<Locale>();
        for (Iterator i = locales.iterator(); i.hasNext();)
        {
            list.add(toLocale(i.next()));
        }
        list.sort(Comparator.comparing((Locale l) -> l.getDisplayName(userLocale)));
        return list.toArray(new Locale[list.size()]);
    }

    /** The names of the locales of a text such as "en_US,de_DE", one a line. */
    public static String viewLocalesForUserSetting(AustinContext ctx, String csv)
    {
        StringBuilder sb = new StringBuilder();
        Locale[] locales = convertLocaleSetToSortedArray(getLocalesFromCSVLocaleString(csv), ctx);
        for (int i = 0; i < locales.length; i++)
        {
            sb.append(i == 0 ? "" : "<br>").append(StringUtils.escapeForHTML(locales[i].getDisplayName(ctx.getLocaleContext().getLocale())));
        }
        return sb.toString();
    }

    /** A list of the program's locales to pick several of, those of the text selected. */
    public static String selectLocalesForUserSetting(AustinContext ctx, String formName, String csv)
    {
        return getLocaleSelectionControl(ctx, ctx.getLocaleContext().getLocales(), getLocalesFromCSVLocaleString(csv), formName);
    }

    /** A list of the given locales to pick several of, the selected ones marked; its id is the given name. */
    public static String getLocaleSelectionControl(AustinContext ctx, Collection locales, Collection selected, String name)
    {
        Set chosen = getLocalesFromCSVLocaleString(getCSVLocaleStringForLocales(selected));
        Locale[] all = convertLocaleSetToSortedArray(locales, ctx);
        StringBuilder sb = new StringBuilder("<select class=form multiple size=").append(Math.min(Math.max(all.length, 2), 8))
            .append(" name=").append(SELECTED_LOCALES).append(" id='").append(StringUtils.escapeForHTML(name)).append("'>\n");
        for (int i = 0; i < all.length; i++)
        {
            sb.append("<option value='").append(all[i]).append("'").append(chosen.contains(all[i]) ? " selected" : "").append(">")
                .append(StringUtils.escapeForHTML(all[i].getDisplayName(ctx.getLocaleContext().getLocale()))).append("</option>\n");
        }
        return sb.append("</select>").toString();
    }

    private static Locale toLocale(Object o)
    {
        return o instanceof AustinLocale ? ((AustinLocale) o).getLocale() : o instanceof Locale ? (Locale) o : parse(String.valueOf(o));
    }

    private static Locale parse(String s)
    {
        String[] parts = s.trim().split("_", 3);
        return parts.length == 1 ? new Locale(parts[0]) : parts.length == 2 ? new Locale(parts[0], parts[1]) : new Locale(parts[0], parts[1], parts[2]);
    }
}
