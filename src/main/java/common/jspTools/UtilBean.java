package common.jspTools;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import common.context.AustinContext;
import common.locale.AustinLocale;
import common.locale.MessageBundle;
import common.locale.ResourceList;
import common.logger.Logger;
import common.util.Configuration;
import common.util.StringUtils;

/** The small pieces of HTML that every page writes: messages, buttons, lists, fonts. */
public class UtilBean
{
    /** The size of the page text, in points. */
    public static final int BASE_FONT_SIZE = 8;

    // ------------------------------------------------------------------ head of the page

    /** The fonts of the page, for its head. */
    public static String getHeadFont()
    {
        return "<style type='text/css'>\nbody, td, th, p, div, font, input, select, textarea { font-family: Verdana, Arial, Helvetica, sans-serif; }\n</style>";
    }

    /** The size of the page text, for its head; right to left where the user's language is written so. */
    public static String getAppFont(AustinContext ctx)
    {
        String dir = common.util.LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()) ? " direction: rtl;" : "";
        return "<style type='text/css'>\nbody, td, th, p, div, input, select, textarea { font-size: " + BASE_FONT_SIZE + "pt;" + dir + " }\n</style>";
    }

    /** Where the page's toolbar goes ("top" or "bottom"), for the page's scripts. */
    public static String getToolbarPos(AustinContext ctx)
    {
        return "<script language='JavaScript'>var toolbarPos = 'top';</script>";
    }

    // ------------------------------------------------------------------ messages

    /** An error message, with a warning sign. */
    public static String showError(AustinContext ctx, Object message)
    {
        return "<table border=0 cellspacing=0 cellpadding=4><tr><td valign=top>" + ctx.getImage(ResourceList.COMMON_IMAGE_WARNING)
            + "</td><td><font color='#CC0000'><b>" + lines(message) + "</b></font></td></tr></table>\n";
    }

    /**
     * An error message and its cause; the cause's trace is shown only where exception_visible is
     * "true" and the user is a vendor user. It declares AustinException as the pages' callers
     * expect (a page's catch of it shows the plain error instead).
     */
    public static String showError(AustinContext ctx, Object message, Throwable cause) throws common.error.AustinException
    {
        Logger.getLogger("jsp.UtilBean").error(String.valueOf(message), cause);
        String text = lines(message);
        if (cause != null)
        {
            text += "<br>" + StringUtils.escapeForHTML(String.valueOf(cause.getMessage()));
            if ("true".equals(Configuration.getValue("exception_visible")) && ctx.isAustin())
            {
                StringWriter trace = new StringWriter();
                cause.printStackTrace(new PrintWriter(trace));
                text += "<pre>" + StringUtils.escapeForHTML(trace.toString()) + "</pre>";
            }
        }
        return showError(ctx, text);
    }

    /** The result of an action. */
    public static String showResult(AustinContext ctx, Object message)
    {
        return "<table border=0 cellspacing=0 cellpadding=4><tr><td><b>" + lines(message) + "</b></td></tr></table>\n";
    }

    /** The result of an action followed by a link to a page, named by its title, and a closing text. */
    public static String showResultWithLink(AustinContext ctx, Object message, int page, Object afterLink)
    {
        return showResult(ctx, message + " <a href='" + ctx.getPageURL(page) + "'>" + ctx.getPageTitle(page) + "</a>" + afterLink);
    }

    public static String showResultWithLink(AustinContext ctx, Object message, int page, int afterLink)
    {
        return showResultWithLink(ctx, message, page, ctx.getMessage(afterLink));
    }

    public static String showResultWithLink(AustinContext ctx, int message, int page, int afterLink)
    {
        return showResultWithLink(ctx, ctx.getMessage(message), page, ctx.getMessage(afterLink));
    }

    /** A message box that opens as the page loads. */
    public static String showAlert(Object message)
    {
        return "<script language='JavaScript'>alert('" + StringUtils.escapeForJS(String.valueOf(message)) + "');</script>";
    }

    /** What is wrong with the values of a form. */
    public static String showFormError(Object message)
    {
        return "<p><font color='#CC0000'><b>" + lines(message) + "</b></font></p>\n";
    }

    private static String lines(Object message)
    {
        return StringUtils.replaceString(String.valueOf(message), "\n", "<br>");
    }

    // ------------------------------------------------------------------ buttons

    /**
     * A button that runs a script. The image and its title make the button; text, where given, is
     * written after the image. asLink puts the button into a link (else the script is on the image).
     */
    public static String getSubmitButtonJS(AustinContext ctx, MessageBundle.Image image, String script, boolean asLink, String text)
    {
        return getSubmitButtonJS(ctx, image, image.getAlt(), script, asLink, text);
    }

    public static String getSubmitButtonJS(AustinContext ctx, MessageBundle.Image image, String title, String script, boolean asLink, String text)
    {
        return button(image.toString(), title, script, asLink, text);
    }

    /** A button of an image of the given size and alignment (-1 keeps the image's own). */
    public static String getSubmitButtonJS(AustinContext ctx, MessageBundle.Image image, String title, int width, int height, String align,
        String script, boolean asLink, String text)
    {
        String img = "<img src='" + image.getSrc() + "' alt='" + StringUtils.escapeForHTML(image.getAlt()) + "' border=0"
            + (width > 0 ? " width=" + width : "") + (height > 0 ? " height=" + height : "")
            + (StringUtils.isEmpty(align) ? "" : " align='" + align + "'") + ">";
        return button(img, title, script, asLink, text);
    }

    /** A button of text only (no picture), e.g. a link that runs the script. */
    public static String getSubmitButtonJS(AustinContext ctx, String label, String script, boolean asLink, String text)
    {
        return button(StringUtils.escapeForHTML(label), null, script, asLink, text);
    }

    /** A button of a picture given as HTML by its toString() (an image map of the look). */
    public static String getSubmitButtonJS(AustinContext ctx, Object picture, String script, boolean asLink)
    {
        return button(String.valueOf(picture), null, script, asLink, null);
    }

    /** A button that submits the named form, running its onsubmit check first. */
    public static String getSubmitButton(AustinContext ctx, MessageBundle.Image image, String formName, boolean asLink, String text)
    {
        return getSubmitButton(ctx, image, image.getAlt(), formName, asLink, text);
    }

    public static String getSubmitButton(AustinContext ctx, MessageBundle.Image image, String title, String formName, boolean asLink, String text)
    {
        return button(image.toString(), title, submit(formName), asLink, text);
    }

    /** A button with a title (its tool tip) that submits the named form. */
    public static String getSubmitButton(AustinContext ctx, MessageBundle.Image image, String title, String formName, boolean asLink)
    {
        return getSubmitButton(ctx, image, title, formName, asLink, null);
    }

    public static String getSubmitButton(AustinContext ctx, Object picture, String formName, boolean asLink)
    {
        return button(String.valueOf(picture), null, submit(formName), asLink, null);
    }

    /** A button that opens a URL. */
    public static String getURLButton(AustinContext ctx, Object picture, String url, boolean asLink)
    {
        return button(String.valueOf(picture), null, "onclick=\"document.location.href='" + StringUtils.escapeForHTML(StringUtils.escapeForJS(url)) + "'; return false;\"", asLink, null);
    }

    private static String submit(String formName)
    {
        String form = "document.forms['" + StringUtils.escapeForHTML(StringUtils.escapeForJS(formName)) + "']";
        return "onclick=\"var f = " + form + "; if (!f.onsubmit || f.onsubmit() != false) { f.submit(); } return false;\"";
    }

    private static String button(String img, String title, String script, boolean asLink, String text)
    {
        String t = StringUtils.isEmpty(title) ? "" : " title='" + StringUtils.escapeForHTML(title) + "'";
        String content = img + (StringUtils.isEmpty(text) ? "" : "&nbsp;" + text);
        String s = script == null ? "" : " " + script;
        if (asLink)
        {
            return "<a href='#'" + t + s + ">" + content + "</a>";
        }
        return "<span style='cursor:pointer'" + t + s + ">" + content + "</span>";
    }

    /** A check box that checks or clears every check box of the given name in its form. */
    public static String getAllCheckBox(String label, String fieldName)
    {
        String name = StringUtils.escapeForHTML(StringUtils.escapeForJS(fieldName));
        return "<input type=checkbox name='" + name + "_all' onclick=\"var c = this.form.elements['" + name
            + "']; if (c) { if (c.length == null) { c.checked = this.checked; } else { for (var i = 0; i < c.length; i++) { c[i].checked = this.checked; } } }\">"
            + label;
    }

    // ------------------------------------------------------------------ lists

    /** A drop-down list; labels default to the values, extra is added to the tag (e.g. onchange). */
    public static String dropDown(AustinContext ctx, String name, String[] values, String[] labels, String selected, String extra)
    {
        return dropDown(ctx, name, values, labels, selected, extra, false);
    }

    /** A drop-down list, or with multiple a list to pick several of. */
    public static String dropDown(AustinContext ctx, String name, String[] values, String[] labels, String selected, String extra, boolean multiple)
    {
        StringBuilder sb = new StringBuilder("<select class=form name='").append(StringUtils.escapeForHTML(name)).append("'")
            .append(multiple ? " multiple" : "").append(StringUtils.isEmpty(extra) ? "" : " " + extra).append(">\n");
        for (int i = 0; values != null && i < values.length; i++)
        {
            String label = (labels != null && i < labels.length && labels[i] != null) ? labels[i] : values[i];
            sb.append("<option value='").append(StringUtils.escapeForHTML(values[i])).append("'")
                .append(values[i] != null && values[i].equals(selected) ? " selected" : "").append(">")
                .append(StringUtils.escapeForHTML(label)).append("</option>\n");
        }
        return sb.append("</select>").toString();
    }

    /**
     * A drop-down control of the values with their labels (labels default to the values), the
     * selected value chosen; extra is added to the tag (e.g. onchange); multiple makes a list to
     * pick several from.
     */
    public static common.web.webobjects.controls.SelectInputCtrl dropDownCtrl(AustinContext ctx, String name, String[] values,
        String[] labels, String selected, String extra, boolean multiple)
    {
        common.web.webobjects.controls.SelectInputCtrl ctrl = new common.web.webobjects.controls.SelectInputCtrl(ctx, name,
            labels, values);
        ctrl.setValue(selected);
        ctrl.setExtra(extra);
        if (multiple)
        {
            ctrl.setStyle(common.web.webobjects.controls.SelectInputCtrl.STYLE_MULTIPLE);
        }
        return ctrl;
    }

    /**
     * A drop-down list of the application pages a user may take as start page: the pages of the
     * menus that the user may view, by their URLs. withDefault adds a first, empty choice for
     * the default start page.
     */
    public static String dropDownTrigoApplications(AustinContext ctx, String name, String selected, boolean withDefault, String extra)
    {
        ArrayList values = new ArrayList();
        ArrayList labels = new ArrayList();
        if (withDefault)
        {
            values.add("");
            labels.add("");
        }
        for (Iterator i = common.menu.TopMenu2.getTopMenus().iterator(); i.hasNext();)
        {
            addApplications(ctx, (common.menu.TopMenu2) i.next(), "", values, labels);
        }
        return dropDown(ctx, name, (String[]) values.toArray(new String[0]), (String[]) labels.toArray(new String[0]), selected, extra);
    }

    private static void addApplications(AustinContext ctx, common.menu.TopMenu2 menu, String path, ArrayList values, ArrayList labels)
    {
        String label = path + menu.getMainPageName(ctx);
        int page = menu.getMainPageId();
        String url = ctx.getPageURL(page);
        if (url != null && url.endsWith(".jsp") && ctx.getPageAddFlag(page) && !values.contains(url)
            && ctx.getSecurityContext().hasAccess(common.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(page) + "__view")))
        {
            values.add(url);
            labels.add(label);
        }
        for (Iterator i = menu.getSubMenus().iterator(); i.hasNext();)
        {
            addApplications(ctx, (common.menu.TopMenu2) i.next(), label + " > ", values, labels);
        }
    }

    /** A drop-down list of the program's locales, by their names in the user's language. */
    public static String dropDownLocales(AustinContext ctx, String name, String selected, boolean multiple, String extra)
    {
        ArrayList values = new ArrayList();
        ArrayList labels = new ArrayList();
        for (Iterator i = ctx.getLocaleContext().getLocales().iterator(); i.hasNext();)
        {
            Locale locale = ((AustinLocale) i.next()).getLocale();
            values.add(locale.toString());
            labels.add(locale.getDisplayName(ctx.getLocaleContext().getLocale()));
        }
        return dropDown(ctx, name, (String[]) values.toArray(new String[0]), (String[]) labels.toArray(new String[0]), selected, extra, multiple);
    }

    /** A drop-down list of the locales that item data is shown in. */
    public static String dropDownEntryLocales(AustinContext ctx, String name, String selected, boolean multiple, String extra)
    {
        return dropDownLocales(ctx, name, selected, multiple, extra);
    }

    /** The locale that item data is shown in: the user's. */
    public static Locale getEntryDisplayLocale(AustinContext ctx)
    {
        return ctx.getLocaleContext().getLocale();
    }

    /** The numbers from..to by step, as texts. */
    public static ArrayList getNumberDropDownValues(int from, int to, int step)
    {
        ArrayList list = new ArrayList();
        for (int i = from; i <= to; i += step)
        {
            list.add(String.valueOf(i));
        }
        return list;
    }

    // ------------------------------------------------------------------ users and progress

    /** The user's name, "first last", or the id where there is no such user. */
    public static String displayUser(AustinContext ctx, int userId)
    {
        try
        {
            Connection conn = ctx.getDBContext().getConnection();
            try (PreparedStatement ps = conn.prepareStatement("select scu_first_name, scu_last_name from tsec_scu_user where scu_user_id = ?"))
            {
                ps.setInt(1, userId);
                try (ResultSet rs = ps.executeQuery())
                {
                    if (rs.next())
                    {
                        return displayUser(ctx, userId, rs.getString(1), rs.getString(2));
                    }
                }
            }
        }
        catch (SQLException e)
        {
            Logger.getLogger("jsp.UtilBean").error("displayUser: " + userId, e);
        }
        return String.valueOf(userId);
    }

    public static String displayUser(AustinContext ctx, int userId, String firstName, String lastName)
    {
        return StringUtils.escapeForHTML((StringUtils.checkString(firstName, "") + " " + StringUtils.checkString(lastName, "")).trim());
    }

    /** A bar showing how much of a run is done, with the percentage. */
    public static String displayPercentComplete(double percent)
    {
        int p = (int) Math.max(0, Math.min(100, Math.round(percent)));
        return "<table border=1 cellspacing=0 cellpadding=0 width=200><tr>"
            + (p > 0 ? "<td width='" + p + "%' bgcolor='#3366CC'>&nbsp;</td>" : "")
            + (p < 100 ? "<td width='" + (100 - p) + "%'>&nbsp;</td>" : "")
            + "</tr></table>" + p + "%";
    }
}
