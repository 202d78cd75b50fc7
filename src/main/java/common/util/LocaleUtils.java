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

    // ------------------------------------------------------------------ company locales and currencies

    /** The text of a message that the program names at run time. */
    private static String text(AustinContext ctx, String name)
    {
        return ctx.getMessage(common.locale.ResourceList.getId(name)).toString();
    }

    /** The cells' HTML; the cells that are controls join the form, which the page writes around the table. */
    private static String[] cells(common.web.webobjects.Form form, Object[] cells)
    {
        String[] html = new String[cells.length];
        for (int i = 0; i < cells.length; i++)
        {
            if (cells[i] instanceof common.web.webobjects.controls.InputCtrl)
            {
                form.addCtrl((common.web.webobjects.controls.InputCtrl) cells[i]);
            }
            html[i] = String.valueOf(cells[i]);
        }
        return html;
    }

    private static boolean contains(String[] values, String value)
    {
        return values != null && Arrays.asList(values).contains(value);
    }

    /**
     * The company's locales, with check boxes for item data, user interface, restricted access
     * and deletion, and a last row to add a locale; the controls join the form.
     */
    public static common.jspTools.TableBean displayLocalizationTable(AustinContext ctx, HttpServletRequest request,
        common.web.webobjects.Form form) throws common.error.AustinException
    {
        common.gendb.GenSecLclLocalization[] rows;
        try
        {
            rows = common.gendb.GenSecLclLocalizationTable.getByCompany(ctx, ctx.getCompanyId());
        }
        catch (java.sql.SQLException e)
        {
            throw new common.error.AustinException(e);
        }
        Locale user = ctx.getLocaleContext().getLocale();
        String[] headers = {text(ctx, "GENERAL_INFO_LOCALE"), ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_LOCALE_ITEM).toString(),
            ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_LOCALE_UI).toString(),
            ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_LOCALE_RESTRICT).toString(), text(ctx, "GENERAL_INFO_DELETE")};
        common.jspTools.TableBean tb = new common.jspTools.TableBean(request, ctx, ctx.getLocalContext().getPage(),
            text(ctx, "GENERAL_INFO_LOCALIZATION"), headers.length, headers, null);
        Set used = new LinkedHashSet();
        for (int i = 0; i < rows.length; i++)
        {
            String l = rows[i].getLocale();
            used.add(l);
            tb.addRow(cells(form, new Object[] {StringUtils.escapeForHTML(parse(l).getDisplayName(user) + " (" + l + ")"),
                new common.web.webobjects.controls.CheckboxInputCtrl(ctx, "lcl_item", l, rows[i].isItem()),
                new common.web.webobjects.controls.CheckboxInputCtrl(ctx, "lcl_ui", l, rows[i].isUI()),
                new common.web.webobjects.controls.CheckboxInputCtrl(ctx, "lcl_restrict", l, rows[i].isRestrict()),
                new common.web.webobjects.controls.CheckboxInputCtrl(ctx, "lcl_delete", l, false)}));
        }
        Locale[] all = Locale.getAvailableLocales();
        Arrays.sort(all, new Comparator<Locale>()
        {
            public int compare(Locale a, Locale b)
            {
                return a.toString().compareTo(b.toString());
            }
        });
        ArrayList values = new ArrayList();
        ArrayList labels = new ArrayList();
        for (int i = 0; i < all.length; i++)
        {
            String l = all[i].toString();
            if (all[i].getCountry().length() > 0 && all[i].getVariant().length() == 0 && all[i].getScript().length() == 0
                && !used.contains(l))
            {
                values.add(l);
                labels.add(l + " - " + all[i].getDisplayName(user));
            }
        }
        common.web.webobjects.controls.SelectInputCtrl newLocale = new common.web.webobjects.controls.SelectInputCtrl(ctx,
            "new_locale", (String[]) labels.toArray(new String[0]), (String[]) values.toArray(new String[0]));
        newLocale.setNoneOptionIncluded(true);
        tb.addRow(cells(form, new Object[] {newLocale,
            new common.web.webobjects.controls.CheckboxInputCtrl(ctx, "new_locale_item", "1", true),
            new common.web.webobjects.controls.CheckboxInputCtrl(ctx, "new_locale_ui", "1", false),
            new common.web.webobjects.controls.CheckboxInputCtrl(ctx, "new_locale_restrict", "1", false), ""}));
        return tb;
    }

    /**
     * Saves the posted locale table: deletes the locales marked for deletion, sets the flags of
     * the others, and adds the chosen new locale.
     */
    public static void handleLocalizationTable(AustinContext ctx, HttpServletRequest request) throws common.error.AustinException
    {
        try
        {
            int company = ctx.getCompanyId();
            String[] item = request.getParameterValues("lcl_item");
            String[] ui = request.getParameterValues("lcl_ui");
            String[] restrict = request.getParameterValues("lcl_restrict");
            String[] delete = request.getParameterValues("lcl_delete");
            common.gendb.GenSecLclLocalization[] rows = common.gendb.GenSecLclLocalizationTable.getByCompany(ctx, company);
            Set used = new LinkedHashSet();
            for (int i = 0; i < rows.length; i++)
            {
                String l = rows[i].getLocale();
                used.add(l);
                if (contains(delete, l))
                {
                    common.gendb.GenSecLclLocalizationTable.delete(ctx, company, l);
                }
                else
                {
                    common.gendb.GenSecLclLocalizationTable.updateFlags(ctx, company, l, contains(item, l), contains(ui, l),
                        contains(restrict, l));
                }
            }
            String newLocale = StringUtils.checkString(request.getParameter("new_locale"), "").trim();
            if (newLocale.length() > 0 && !used.contains(newLocale))
            {
                common.gendb.GenSecLclLocalizationTable.insert(ctx, new common.gendb.GenSecLclLocalization(company, newLocale,
                    request.getParameter("new_locale_item") != null, request.getParameter("new_locale_ui") != null,
                    request.getParameter("new_locale_restrict") != null));
            }
        }
        catch (java.sql.SQLException e)
        {
            throw new common.error.AustinException(e);
        }
    }

    /**
     * The company's currencies with their symbols to edit and a check box to delete them, and a
     * last row to add a currency; the controls join the form.
     */
    public static common.jspTools.TableBean displayCurrencySymbolTable(AustinContext ctx, HttpServletRequest request,
        common.web.webobjects.Form form) throws common.error.AustinException
    {
        common.gendb.GenSecCcyCurrency[] rows;
        try
        {
            rows = common.gendb.GenSecCcyCurrencyTable.getByCompany(ctx, ctx.getCompanyId());
        }
        catch (java.sql.SQLException e)
        {
            throw new common.error.AustinException(e);
        }
        Locale user = ctx.getLocaleContext().getLocale();
        String[] headers = {text(ctx, "GENERAL_INFO_CURRENCY"), text(ctx, "GENERAL_INFO_CURRENCY_SYMBOL"), text(ctx, "GENERAL_INFO_DELETE")};
        common.jspTools.TableBean tb = new common.jspTools.TableBean(request, ctx, ctx.getLocalContext().getPage(),
            text(ctx, "GENERAL_INFO_CURRENCIES"), headers.length, headers, null);
        Set used = new LinkedHashSet();
        for (int i = 0; i < rows.length; i++)
        {
            String code = rows[i].getCode();
            used.add(code);
            tb.addRow(cells(form, new Object[] {StringUtils.escapeForHTML(code + " - " + currencyName(code, user)),
                new common.web.webobjects.controls.TextInputCtrl(ctx, "ccy_symbol_" + code, rows[i].getSymbol(), 5),
                new common.web.webobjects.controls.CheckboxInputCtrl(ctx, "ccy_delete", code, false)}));
        }
        ArrayList all = new ArrayList();
        for (Iterator i = java.util.Currency.getAvailableCurrencies().iterator(); i.hasNext();)
        {
            String code = ((java.util.Currency) i.next()).getCurrencyCode();
            if (!used.contains(code))
            {
                all.add(code);
            }
        }
        java.util.Collections.sort(all);
        String[] labels = new String[all.size()];
        for (int i = 0; i < labels.length; i++)
        {
            labels[i] = all.get(i) + " - " + currencyName((String) all.get(i), user);
        }
        common.web.webobjects.controls.SelectInputCtrl newCurrency = new common.web.webobjects.controls.SelectInputCtrl(ctx,
            "new_currency", labels, (String[]) all.toArray(new String[0]));
        newCurrency.setNoneOptionIncluded(true);
        tb.addRow(cells(form, new Object[] {newCurrency, new common.web.webobjects.controls.TextInputCtrl(ctx, "new_currency_symbol", "", 5), ""}));
        return tb;
    }

    private static String currencyName(String code, Locale locale)
    {
        try
        {
            return java.util.Currency.getInstance(code).getDisplayName(locale);
        }
        catch (IllegalArgumentException e)
        {
            return code;
        }
    }

    /**
     * Saves the posted currency table: deletes the currencies marked for deletion, sets the
     * symbols of the others (a blank symbol becomes the currency's own), and adds the chosen new
     * currency. Returns the codes of the currencies that could not be deleted, or "".
     */
    public static String handleCurrencyTable(AustinContext ctx, HttpServletRequest request) throws common.error.AustinException
    {
        StringBuffer failed = new StringBuffer();
        try
        {
            int company = ctx.getCompanyId();
            Locale user = ctx.getLocaleContext().getLocale();
            String[] delete = request.getParameterValues("ccy_delete");
            common.gendb.GenSecCcyCurrency[] rows = common.gendb.GenSecCcyCurrencyTable.getByCompany(ctx, company);
            Set used = new LinkedHashSet();
            for (int i = 0; i < rows.length; i++)
            {
                String code = rows[i].getCode();
                used.add(code);
                if (contains(delete, code))
                {
                    if (common.gendb.GenSecCcyCurrencyTable.delete(ctx, company, code) != 1)
                    {
                        failed.append(failed.length() > 0 ? ", " : "").append(code);
                    }
                }
                else if (request.getParameter("ccy_symbol_" + code) != null)
                {
                    common.gendb.GenSecCcyCurrencyTable.updateSymbol(ctx, company, code,
                        symbol(code, request.getParameter("ccy_symbol_" + code), user));
                }
            }
            String newCurrency = StringUtils.checkString(request.getParameter("new_currency"), "").trim();
            if (newCurrency.length() > 0 && !used.contains(newCurrency))
            {
                common.gendb.GenSecCcyCurrencyTable.insert(ctx, new common.gendb.GenSecCcyCurrency(company, newCurrency,
                    symbol(newCurrency, request.getParameter("new_currency_symbol"), user)));
            }
        }
        catch (java.sql.SQLException e)
        {
            throw new common.error.AustinException(e);
        }
        return failed.toString();
    }

    private static String symbol(String code, String posted, Locale locale)
    {
        String s = StringUtils.checkString(posted, "").trim();
        if (s.length() > 0)
        {
            return s;
        }
        try
        {
            return java.util.Currency.getInstance(code).getSymbol(locale);
        }
        catch (IllegalArgumentException e)
        {
            return code;
        }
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

    // ------------------------------------------------------------------ locales of the roles

    /** The name of a role's attribute that holds its locales for all containers. */
    private static final String ROLE_LOCALES = "ROLE_LOCALES";

    /** The name of the role attribute of the locales for one catalog or hierarchy (or all, for none). */
    private static String roleLocalesName(com.ibm.ccd.element.interfaces.IContainer container)
    {
        if (container == null)
        {
            return ROLE_LOCALES;
        }
        boolean catalog = container.getContainerType() == common.enum_.gen.ContainerTypeEnum.CATALOG_ENUM;
        return ROLE_LOCALES + (catalog ? "_CATALOG_" : "_CATEGORY_TREE_") + container.getId();
    }

    /** Gives the role the locales (a list such as "en_US,de_DE") for all catalogs and hierarchies. */
    public static void setRoleLocales(AustinContext ctx, int roleId, String csvLocales) throws java.sql.SQLException
    {
        setRoleLocales(ctx, roleId, csvLocales, null);
    }

    /** Gives the role the locales for the catalog or hierarchy (for all of them when it is null). */
    public static void setRoleLocales(AustinContext ctx, int roleId, String csvLocales, com.ibm.ccd.element.interfaces.IContainer container)
        throws java.sql.SQLException
    {
        common.gendb.GenSecRatRoleAttributesTable.set(ctx,
            new common.gendb.GenSecRatRoleAttributes(ctx.getCompanyId(), roleId, roleLocalesName(container), StringUtils.checkString(csvLocales, "")));
    }

    /** Takes from the role its locales of the name (ROLE_LOCALES_CATALOG_&lt;id&gt;, ...). */
    public static void deleteRoleLocales(AustinContext ctx, int roleId, String name) throws java.sql.SQLException
    {
        common.gendb.GenSecRatRoleAttributesTable.delete(ctx, roleId, name);
    }

    /**
     * The role's locales (Locale) for the catalog: its own for the catalog, else the role's locales
     * for all containers (those alone for the id -1); empty where it has none.
     */
    public static Set getRoleLocalesForCatalog(AustinContext ctx, int roleId, int catalogId) throws java.sql.SQLException
    {
        return roleLocales(ctx, roleId, (catalogId == -1) ? ROLE_LOCALES : ROLE_LOCALES + "_CATALOG_" + catalogId);
    }

    /** The role's locales for the hierarchy, as getRoleLocalesForCatalog. */
    public static Set getRoleLocalesForCategoryTree(AustinContext ctx, int roleId, int categoryTreeId) throws java.sql.SQLException
    {
        return roleLocales(ctx, roleId, (categoryTreeId == -1) ? ROLE_LOCALES : ROLE_LOCALES + "_CATEGORY_TREE_" + categoryTreeId);
    }

    private static Set roleLocales(AustinContext ctx, int roleId, String name) throws java.sql.SQLException
    {
        common.gendb.GenSecRatRoleAttributes rat = common.gendb.GenSecRatRoleAttributesTable.get(ctx, roleId, name);
        if (rat == null && !ROLE_LOCALES.equals(name))
        {
            rat = common.gendb.GenSecRatRoleAttributesTable.get(ctx, roleId, ROLE_LOCALES);
        }
        return getLocalesFromCSVLocaleString((rat == null) ? "" : rat.getAttrValue());
    }
}
