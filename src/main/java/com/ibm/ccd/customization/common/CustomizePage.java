/*
 * Builds the customize screen's HTML for a home page. When pageId is not 0, it loads the user's
 * page and that page's module instances, and fails when no such page is found for the user. It
 * then writes the title field and two multi-select lists: the modules on offer and the page's
 * current instances. Small script functions move entries between the lists and reorder them. The
 * fragment belongs inside a form named per_form. It calls that form's onsubmit handler and a
 * deletePage function, neither of which it defines.
 */
package com.ibm.ccd.customization.common;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenPerPagPage;
import common.gendb.GenPerPagPageTable;
import common.gendb.GenPerPrfPreferences;
import common.gendb.GenPerPrfPreferencesTable;
import common.locale.ResourceList;

/**
 * The customize screen of a home page (page id 0 for a new one): its title, the list of modules
 * offered (availableList, values are module ids) and the list of the page's module instances
 * (userList, values are instance ids), inside the page's per_form.
 */
public class CustomizePage
{
    public static String getScreenHTML(HttpServletRequest request, AustinContext ctx, int pageId, int subMenu,
        int companyId, int userId) throws SQLException, AustinException
    {
        GenPerPagPage page = null;
        GenPerPrfPreferences[] instances = new GenPerPrfPreferences[0];
        // Page id 0 means a new page: there is no lookup and no instances, and the title defaults
        // to the localized "my page" text.
        if (pageId != 0)
        {
            page = GenPerPagPageTable.getPage(ctx, pageId, userId);
            if (page == null)
            {
                // No page of that id is found for this user, so fail with the not-saved message
                // instead of showing an empty screen.
                throw new AustinException(ctx.getMessage(ResourceList.CUSTOMIZATION_INFO_CHANGES_NOT_SAVED));
            }
            instances = GenPerPrfPreferencesTable.getPageInstances(ctx, pageId, userId);
        }
        // A posted page_name takes precedence over the stored or default title, so the form shows
        // again what the user typed.
        String title = request.getParameter("page_name");
        if (title == null)
        {
            title = (page == null) ? ctx.getMessage(ResourceList.GENERAL_INFO_MY_PAGE).toString() : page.getTitle();
        }

        StringBuilder sb = new StringBuilder();
        // removeAll is defined only if the window lacks one. perCopy appends copies of the
        // selected options, so the same module can be added more than once. perRemove walks
        // backwards because nulling an option shifts the later indexes. perMove swaps text and
        // value with the entry step places away and ignores a move past either end, e.g. step -1
        // at index 0.
        sb.append("<script language='JavaScript'>\n")
            .append("window.removeAll = window.removeAll || function(list) { list.options.length = 0; };\n")
            .append("function perCopy(from, to) { for (var i = 0; i < from.options.length; i++) {")
            .append(" var o = from.options[i]; if (o.selected) to.options[to.options.length] = new Option(o.text, o.value); } }\n")
            .append("function perRemove(list) { for (var i = list.options.length - 1; i >= 0; i--) {")
            .append(" if (list.options[i].selected) list.options[i] = null; } }\n")
            .append("function perMove(list, step) { var i = list.selectedIndex, j = i + step;")
            .append(" if (i < 0 || j < 0 || j >= list.options.length) return;")
            .append(" var a = list.options[i], b = list.options[j];")
            .append(" var t = a.text, v = a.value; a.text = b.text; a.value = b.value; b.text = t; b.value = v;")
            .append(" list.selectedIndex = j; }\n")
            .append("</script>\n");
        sb.append("<table border=0 cellspacing=0 cellpadding=4>");
        // encode escapes the apostrophe too, so a title such as "Bob's page" cannot end the
        // single-quoted value attribute.
        sb.append("<tr><td colspan=3>").append(ctx.getMessage(ResourceList.GENERAL_INFO_TITLE))
            .append(": <input type=text name='page_name' size=40 maxlength=255 value='").append(Modules.encode(title))
            .append("'></td></tr>");
        sb.append("<tr><td valign=top><select name='availableList' multiple size=8>");
        // Every module in Modules.ALL is offered, valued by module id. The userList options below
        // are valued by instance id instead, so the two lists carry different kinds of id.
        for (int moduleId : Modules.ALL)
        {
            sb.append("<option value='").append(moduleId).append("'>")
                .append(Modules.encode(Modules.getName(ctx, moduleId))).append("</option>");
        }
        sb.append("</select></td><td align=center valign=middle>")
            .append("<input type=button value='&gt;&gt;' onClick='perCopy(this.form.availableList, this.form.userList)'><br><br>")
            .append("<input type=button value='&lt;&lt;' onClick='perRemove(this.form.userList)'></td>");
        sb.append("<td valign=top><select name='userList' multiple size=8>");
        for (GenPerPrfPreferences inst : instances)
        {
            sb.append("<option value='").append(inst.getInstanceId()).append("'>")
                .append(Modules.encode(Modules.getName(ctx, inst.getModuleId()))).append("</option>");
        }
        sb.append("</select></td><td valign=middle>")
            .append("<a href='#' onClick='perMove(document.per_form.userList, -1); return false'>")
            .append(ctx.getImage(ResourceList.COMMON_IMAGE_UP_BUTTON)).append("</a><br><br>")
            .append("<a href='#' onClick='perMove(document.per_form.userList, 1); return false'>")
            .append(ctx.getImage(ResourceList.COMMON_IMAGE_DOWN_BUTTON)).append("</a></td></tr>");
        // The commit link submits per_form only when the form's onsubmit handler returns true.
        sb.append("<tr><td colspan=4 align=center>")
            .append("<a href='#' onClick='f=document.per_form; if (f.onsubmit()) f.submit(); return false'>")
            .append(ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON)).append("</a>");
        // The delete link is shown only for an existing page; a new page has nothing to delete.
        if (page != null)
        {
            sb.append(" <a href='#' onClick='deletePage(); return false'>")
                .append(ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON)).append("</a>");
        }
        return sb.append("</td></tr></table>").toString();
    }
}
