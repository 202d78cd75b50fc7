/*
 * Lists the company's catalogs of type CATALOG and writes them as an HTML table. A non-admin sees
 * only catalogs whose access control group grants the list action; an admin sees all of them. The
 * constructor does the filtering and records the catalog object actions the user holds on each
 * listed catalog. display then writes one row per catalog and collects the ids of catalogs with
 * child catalogs as it goes. So getCatalogsWithChildren is filled only after display has run,
 * while getCatalogPrivileges and getTotalRows are ready right after construction.
 */
package com.ibm.ccd.console.catalog;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import com.ibm.ccd.console.common.AbstractConsole;
import com.ibm.ccd.content.interfaces.ICatalog;

import common.context.AustinContext;
import common.enum_.gen.CatalogAttributeEnum;
import common.enum_.gen.SessionBeanEnum;
import common.error.AustinException;
import common.gendb.GenCtgCtgCatalog;
import common.gendb.GenCtgCtgCatalogTable;
import common.gendb.GenCtgCtrCategoryTree;
import common.gendb.GenCtgCtrCategoryTreeTable;
import common.gendb.GenCtgSpcSpecification;
import common.gendb.GenCtgSpcSpecificationTable;
import common.gendb.GenSecCduDefaultViewUser;
import common.gendb.GenSecCduDefaultViewUserTable;
import common.gendb.GenSecCviCtgView;
import common.gendb.GenSecCviCtgViewTable;
import common.gendb.GenSecObgObjectGroup;
import common.gendb.GenSecObgObjectGroupTable;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.security.ObjectTypeInfo;
import common.util.DelimitedStringTools;
import common.util.StringUtils;
import common.web.webactions.gen.EditCategoryTreeWA;
import common.web.webactions.gen.EditObjectGroupWA;
import common.web.webactions.gen.ViewSpecWA;

/**
 * The catalog console (page ctg_console): the table of the company's catalogs the user may list,
 * each with a radio (radio_ctg_id) to choose it for the page's buttons, its name (to its
 * attributes), spec, primary hierarchy, access control group and the drop-down of its views that
 * chooses the user's default view (ctg_console's view_sel), in the form table_bean_form. It
 * also gives the page each catalog's permitted object actions and the catalogs with child
 * catalogs, which the page's scripts check before an action.
 */
public class CatalogConsole extends AbstractConsole
{
    /**
     * Name of the form that startTableForm opens; the rows' radios and view drop-downs sit inside
     * it, so the page's scripts find them under this name.
     */
    public static final String FORM = "table_bean_form";

    /**
     * Maps a catalog id, as text, to the HashSet of Integer object-action codes the user holds on
     * that catalog; filled once in the constructor.
     */
    private final Map privileges = new HashMap();
    /**
     * Only display appends to this buffer, so it is empty until display has run.
     */
    private final StringBuffer withChildren = new StringBuffer();
    /**
     * The listed catalogs in the order getByCompany returns them; display draws its rows from this
     * list and getTotalRows counts it.
     */
    private final List<GenCtgCtgCatalog> catalogs = new ArrayList<GenCtgCtgCatalog>();

    public CatalogConsole(AustinContext ctx, HttpServletRequest request, JspWriter out, int subMenu) throws SQLException
    {
        super(ctx, request, out, subMenu);
        // The groups that grant Catalog__list, joined into one comma-separated string that
        // inGroups splits again for each catalog.
        String groups = DelimitedStringTools.arrayListToDelim(
            ctx.getSecurityContext().getObjectGroupsWithObjectAction(ObjectActionInfo.Catalog__list), ",");
        boolean admin = ctx.getSecurityContext().isAdmin();
        // Every object action defined for the catalog type; each one is tested against the
        // catalog's group below to build its permitted set.
        List actions = (List) ObjectTypeInfo.getObjectActionsForObjectType(ObjectTypeInfo.Catalog);
        GenCtgCtgCatalog[] all = GenCtgCtgCatalogTable.getByCompany(ctx, ctx.getCompanyId());
        for (int i = 0; i < all.length; i++)
        {
            GenCtgCtgCatalog ctg = all[i];
            // Entries whose type is not CATALOG are always skipped; a non-admin also needs the
            // catalog's object group among the listing groups, while an admin sees every CATALOG
            // entry.
            if (!"CATALOG".equals(ctg.getType()) || (!admin && !inGroups(groups, ctg.getObjectGroupId())))
            {
                continue;
            }
            catalogs.add(ctg);
            HashSet permitted = new HashSet();
            for (Iterator it = actions.iterator(); it.hasNext();)
            {
                Integer oac = (Integer) it.next();
                // Admins get no shortcut here, unlike the listing check: the permitted set holds
                // only the actions hasAccess grants for the catalog's group.
                if (ctx.getSecurityContext().hasAccess(oac.intValue(), ctg.getObjectGroupId()))
                {
                    permitted.add(oac);
                }
            }
            privileges.put(String.valueOf(ctg.getId()), permitted);
        }
    }

    private static boolean inGroups(String groups, int groupId)
    {
        // Compares ids as trimmed text: for groups "3, 7" and groupId 7 the pieces are "3" and
        // "7", the second matches, so the result is true.
        String[] ids = StringUtils.checkString(groups, "").split(",");
        for (int i = 0; i < ids.length; i++)
        {
            if (ids[i].trim().equals(String.valueOf(groupId)))
            {
                return true;
            }
        }
        return false;
    }

    public void startTableForm(boolean multipart) throws IOException
    {
        // The form posts back to this console's own menu URL; multipart adds the file-upload
        // encoding.
        out.println("<form method=post name=" + FORM + " action='" + Tools.getURL(ctx, subMenu) + "'"
            + (multipart ? " enctype='multipart/form-data'" : "") + ">");
    }

    /** Sets the catalog's default view first when asked (doit=def_view), then writes the table of the catalogs. */
    public void display() throws Exception
    {
        // Stores the new default before the table is built, so viewSelect below already reads and
        // preselects the changed default, and the result message prints above the table; a missing
        // catalog_id or viewid is passed on as the default -1.
        if ("def_view".equals(request.getParameter("doit")))
        {
            setDefaultView(getIntParameter("catalog_id", -1), getIntParameter("viewid", -1));
        }
        String[] headers = {
            ctx.getMessage(ResourceList.CATALOG_INFO_SELECT).toString(),
            ctx.getMessage(ResourceList.CONSOLE_INFO_NAME).toString(),
            ctx.getMessage(ResourceList.CATEGORY_INFO_SPEC).toString(),
            ctx.getMessage(ResourceList.CONSOLE_INFO_HIERARCHY).toString(),
            ctx.getMessage(ResourceList.CATEGORY_INFO_ACG).toString(),
            ctx.getMessage(ResourceList.CATEGORY_INFO_VIEWS).toString()};
        TableBean table = new TableBean(request, ctx, subMenu, getTitle(), headers.length, headers, null);
        table.setMsgIfEmpty(ctx.getMessage(ResourceList.CONSOLE_INFO_NO_FOUND,
            new Object[] {ctx.getMessage(ResourceList.GENERAL_INFO_CATALOG).toString()}));
        for (GenCtgCtgCatalog ctg : catalogs)
        {
            // Each of these lookups may find nothing; a null spec, tree or group leaves its cell
            // empty instead of failing the row.
            GenCtgSpcSpecification spec = GenCtgSpcSpecificationTable.getById(ctx, ctg.getSpecId());
            GenCtgCtrCategoryTree tree = GenCtgCtrCategoryTreeTable.getById(ctx, ctg.getCategoryTreeId());
            GenSecObgObjectGroup group = GenSecObgObjectGroupTable.getById(ctx, ctg.getObjectGroupId());
            String id = String.valueOf(ctg.getId());
            // Cell order must match the headers: radio, name link to the catalog's attributes
            // through do_submit_obg, spec, hierarchy, group, then the view drop-down.
            table.addRow(new String[] {
                "<input type=radio name=radio_ctg_id value='" + id + "'>",
                "<a href='' onclick='do_submit_obg(\"attr_ctg\", \"" + id + "\"); return false;'>"
                    + StringUtils.escapeForHTML(ctg.getName()) + "</a>",
                (spec == null) ? "" : new ViewSpecWA(ctx, spec.getId(), null).getSubmit(StringUtils.escapeForHTML(spec.getName())),
                (tree == null) ? "" : new EditCategoryTreeWA(ctx, tree.getId()).getSubmit(StringUtils.escapeForHTML(tree.getName())),
                (group == null) ? "" : new EditObjectGroupWA(ctx, group.getId()).getSubmit(StringUtils.escapeForHTML(group.getName())),
                viewSelect(ctg.getId())});
            if (hasChildren(ctg))
            {
                // The ids are bar-separated with no leading bar: catalogs 12 and 40 with children
                // give "12|40".
                withChildren.append(withChildren.length() == 0 ? "" : "|").append(id);
            }
        }
        out.println(table.displayTable());
    }

    /** The drop-down of the catalog's views (the system default first), the user's default chosen; a choice posts it to view_sel. */
    private String viewSelect(int ctgId) throws SQLException
    {
        // -1 stands for the system default, which is the value of the first option.
        int chosen = -1;
        // Loads the user's default-view records for every catalog row; if several match this
        // catalog, the last one found wins.
        GenSecCduDefaultViewUser[] defaults = GenSecCduDefaultViewUserTable.getByUser(ctx, ctx.getCompanyId(), ctx.getSecurityContext().getUserId());
        for (int i = 0; i < defaults.length; i++)
        {
            if (defaults[i].getObjectId() == ctgId && SessionBeanEnum.CTG_ENUM.db.equals(defaults[i].getObjectType()))
            {
                chosen = defaults[i].getViewId();
            }
        }
        // The select is named per catalog, and its onchange hands the catalog id, the chosen
        // view's text and its id to the page's view_sel script. When chosen stays -1 no option is
        // marked selected, so the browser shows the first one, the system default.
        StringBuilder sb = new StringBuilder("<select name=select_view_" + ctgId + " onchange='view_sel(\"" + ctgId
            + "\", this.options[this.selectedIndex].text, this.options[this.selectedIndex].value)'><option value='-1'>"
            + ctx.getMessage(ResourceList.CATALOG_INFO_SYSTEM_DEFAULT) + "</option>");
        GenSecCviCtgView[] views = GenSecCviCtgViewTable.getByObject(ctx, SessionBeanEnum.CTG_ENUM.db, ctgId);
        for (int i = 0; i < views.length; i++)
        {
            sb.append("<option value='" + views[i].getViewId() + "'" + (views[i].getViewId() == chosen ? " selected" : "") + ">"
                + StringUtils.escapeForHTML(views[i].getViewName()) + "</option>");
        }
        return sb.append("</select>").toString();
    }

    /** Makes the view (-1: the system default) the user's default view of the catalog and says so. */
    private void setDefaultView(int ctgId, int viewId) throws IOException
    {
        String msg;
        try
        {
            // setDefault runs in its own transaction, committed on success and rolled back on
            // AustinException; either way a result or error message is printed.
            ctx.getDBContext().useTransaction();
            ctx.getCtgViewMgr().setDefault(SessionBeanEnum.CTG_ENUM, ctgId, viewId);
            ctx.getDBContext().commit();
            msg = ctx.getMessage((viewId != -1) ? ResourceList.CATEGORY_ERROR_DEFAULT_VIEW_SET_SUCCESSFULLY
                : ResourceList.CATEGORY_ERROR_SYSTEM_DEFAULT_VIEW_SET_SUCCESSFULLY).toString();
        }
        catch (AustinException e)
        {
            ctx.getDBContext().rollback();
            msg = ctx.getMessage(ResourceList.CATEGORY_ERROR_ERROR_SETTING_DEFAULT_VIEW).toString();
        }
        out.println(UtilBean.showResult(ctx, msg));
    }

    private boolean hasChildren(GenCtgCtgCatalog ctg)
    {
        try
        {
            // Any AustinException while loading the catalog counts as having no children, so the
            // catalog is simply left out of that list and the table is still written.
            ICatalog catalog = ctx.getCatalogMgr().getCatalogById(ctg.getId());
            // A catalog has children when its child-catalog-ids attribute holds at least one
            // value.
            return ((com.ibm.ccd.element.interfaces.IContainer) catalog).getAttributeValues(
                CatalogAttributeEnum.CHILD_CATALOG_IDS_ENUM.db).size() > 0;
        }
        catch (AustinException e)
        {
            return false;
        }
    }

    /** The object actions (Integer) the user has on each listed catalog, by catalog id (as text). */
    public Map getCatalogPrivileges()
    {
        return privileges;
    }

    /** The ids of the listed catalogs that have child catalogs, joined by '|'. */
    public StringBuffer getCatalogsWithChildren()
    {
        return withChildren;
    }

    /** The catalog of the request's radio_ctg_id, or null. */
    public ICatalog getSelectedCatalog() throws AustinException
    {
        // A missing radio_ctg_id gets the default -1, so with nothing selected the method returns
        // null without a lookup.
        int id = getIntParameter("radio_ctg_id", -1);
        return (id < 0) ? null : ctx.getCatalogMgr().getCatalogById(id);
    }

    public String getStringParameter(String name, String defaultValue)
    {
        return StringUtils.checkString(request.getParameter(name), defaultValue);
    }

    public int getIntParameter(String name, int defaultValue)
    {
        return StringUtils.checkInt(request.getParameter(name), defaultValue);
    }

    /** The hidden fields that bring the console back as it is (its table's sort and page). */
    public String getBackLinkParameters()
    {
        // Only the table state is carried, because this console has no filters of its own.
        return hiddenParameters(TABLE_STATE);
    }

    public String getTitle()
    {
        return ctx.getMessage(ResourceList.GENERAL_INFO_CATALOG_CONSOLE).toString();
    }

    public int getTotalRows()
    {
        // Counts the catalogs kept by the constructor, so the count is valid before display.
        return catalogs.size();
    }
}
