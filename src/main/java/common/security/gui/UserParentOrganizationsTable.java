/*
 * Lists organizations as a one-column table, one row per path from
 * CategoryTree.getDisplayPathsForCategories. Both public methods gather organization ids as
 * strings and pass them to the shared table method: for a new user the list holds only the given
 * organization id, for an existing user one id per stored user-organization mapping.
 */
package common.security.gui;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.ibm.ccd.content.common.CategoryTree;

import common.context.AustinContext;
import common.gendb.GenSecUomUserOrganizationMap;
import common.gendb.GenSecUomUserOrganizationMapTable;
import common.jspTools.TableBean;
import common.locale.ResourceList;
import common.util.StringUtils;

/** The organizations a user belongs to, in the user view: each by its path in the organization hierarchy. */
public class UserParentOrganizationsTable
{
    public UserParentOrganizationsTable()
    {
    }

    /** The organization a new user is added to (the form's organization_id). */
    public String getHtmlforNewUser(HttpServletRequest request, AustinContext ctx, int subMenu, int organizationId, int organizationTreeId)
        throws SQLException
    {
        List ids = new ArrayList();
        // The id is added as a string, the same form getHtml builds, so both callers pass one kind
        // of list to table.
        ids.add(String.valueOf(organizationId));
        return table(ctx, subMenu, ids, 999999999);
    }

    /** The organizations of the user. */
    public String getHtml(HttpServletRequest request, AustinContext ctx, int subMenu, int userId, int versionId) throws SQLException
    {
        List ids = new ArrayList();
        // A user with no mappings yields an empty list, so no rows are added.
        for (GenSecUomUserOrganizationMap uom : GenSecUomUserOrganizationMapTable.getByUser(ctx, userId))
        {
            ids.add(String.valueOf(uom.getCategoryId()));
        }
        return table(ctx, subMenu, ids, versionId);
    }

    private static String table(AustinContext ctx, int subMenu, List ids, int versionId) throws SQLException
    {
        TableBean table = new TableBean(null, ctx, subMenu, ctx.getMessage(ResourceList.GENERAL_INFO_ORGANIZATION), 1, null, null);
        table.dontSort();
        for (Object path : CategoryTree.getDisplayPathsForCategories(ctx, ids, versionId, ctx.getCategoryDisplayPathDelimiter(), "/", "/"))
        {
            // Each element is cast to String[]; only its first entry is shown, escaped for HTML.
            table.addRow(new String[] { StringUtils.escapeForHTML(((String[]) path)[0]) });
        }
        return table.displayTable() + "<br>\n";
    }
}
