package com.ibm.ccd.customization.common;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import common.context.AustinContext;
import common.gendb.GenPerPagPage;
import common.gendb.GenPerPagPageTable;
import common.gendb.GenPerPrfPreferences;
import common.gendb.GenPerPrfPreferencesTable;
import common.locale.ResourceList;
import common.security.interfaces.IUserData;

/** The home page: the user's personal pages and the modules on them. */
public class MyHome
{
    /** The user's pages in their order, each {page id, title, order}. */
    public static String[][] getUserPages(AustinContext ctx, int userId) throws SQLException
    {
        GenPerPagPage[] pages = GenPerPagPageTable.getUserPages(ctx, userId);
        String[][] rows = new String[pages.length][];
        for (int i = 0; i < pages.length; i++)
        {
            rows[i] = new String[] {String.valueOf(pages[i].getId()), pages[i].getTitle(),
                String.valueOf(pages[i].getOrder())};
        }
        return rows;
    }

    /**
     * The modules of the user's page as table rows: each with its title, a button to edit its
     * parameters, one to minimise or maximise it, and its body unless minimised. The buttons post
     * the page's my_home_form and edit_form.
     */
    public static String getModulesHTML(HttpServletRequest request, AustinContext ctx, int pageId, int subMenu,
        int companyId, int userId) throws SQLException
    {
        StringBuilder sb = new StringBuilder();
        for (GenPerPrfPreferences inst : GenPerPrfPreferencesTable.getPageInstances(ctx, pageId, userId))
        {
            int id = inst.getInstanceId();
            int minimized = inst.isMinimized() ? 1 : 0;
            sb.append("<tr><td><table id='module_").append(id)
                .append("' border=1 cellspacing=0 cellpadding=3 width='100%'><tr><td bgcolor='#dddddd'><b>")
                .append(Modules.encode(Modules.getName(ctx, inst.getModuleId()))).append("</b></td>")
                .append("<td bgcolor='#dddddd' align=right nowrap>")
                .append("<a href='#' onClick='f=document.edit_form;f.instance_id.value=").append(id)
                .append(";f.submit();return false'>").append(ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON))
                .append("</a> <a href='#' onClick='f=document.my_home_form;f.instance_id.value=").append(id)
                .append(";f.minimized.value=").append(minimized).append(";f.submit();return false'>")
                .append(minimized == 1 ? "[+]" : "[-]").append("</a></td></tr>");
            if (minimized == 0)
            {
                sb.append("<tr><td colspan=2>")
                    .append(Modules.render(ctx, inst.getModuleId(), Modules.getParams(ctx, id), companyId))
                    .append("</td></tr>");
            }
            sb.append("</table></td></tr>\n");
        }
        return sb.toString();
    }

    /** Sets the minimised flag ("1" or "0") of one of the user's module instances. */
    public static void updateMinimizeValue(AustinContext ctx, String value, int instanceId) throws SQLException
    {
        GenPerPrfPreferencesTable.updateMinimized(ctx, instanceId,
            ((IUserData) ctx.getSecurityContext()).getUserId(), "1".equals(value) ? 1 : 0);
    }
}
