/*
 * Lists the container access privileges of one container kind, chosen once from the page id:
 * catalogs on the catalog page, category trees otherwise. display loads the company's privilege
 * entries of that kind and merges adjacent entries that share a container and a role into one row.
 * For each row it looks up the container and the role and adds edit and delete buttons built by
 * web actions. The row count that display records is what getTotalRows returns afterwards.
 */
package com.ibm.ccd.console.security;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import com.ibm.ccd.console.common.AbstractConsole;
import com.ibm.ccd.element.common.AttrGroup;

import common.context.AustinContext;
import common.enum_.gen.ContainerTypeEnum;
import common.gendb.GenCtgCtgCatalog;
import common.gendb.GenCtgCtgCatalogTable;
import common.gendb.GenCtgCtrCategoryTree;
import common.gendb.GenCtgCtrCategoryTreeTable;
import common.gendb.GenSecCapCtgAccessPrv;
import common.gendb.GenSecCapCtgAccessPrvTable;
import common.gendb.GenSecRolRole;
import common.gendb.GenSecRolRoleTable;
import common.jspTools.AttrGroupCtrl;
import common.jspTools.TableBean;
import common.locale.ResourceList;
import common.menu.Tools;
import common.util.StringUtils;
import common.web.webactions.gen.DeleteCtgAccessPrvWA;
import common.web.webactions.gen.DeleteCtrAccessPrvWA;
import common.web.webactions.gen.EditCtgAccessPrvWA;
import common.web.webactions.gen.EditCtrAccessPrvWA;

/**
 * The hierarchy access privileges console (page ctr_access_console), and the catalog one (page
 * ctg_access_console): for each container and role with privileges, the attribute collections the
 * role may see or edit (view only ones marked " (V)"). The container's name opens the privileges
 * (EditCtrAccessPrvWA, EditCtgAccessPrvWA); each row has its Delete (DeleteCtrAccessPrvWA, DeleteCtgAccessPrvWA).
 */
public class CatalogAccessConsole extends AbstractConsole
{
    private static final String FORM = "ctr_access_console_form";

    /**
     * -1 until counted; display sets it to the number of rows it wrote.
     */
    private int totalRows = -1;

    private final boolean catalogs;

    public CatalogAccessConsole(AustinContext ctx, HttpServletRequest request, JspWriter out, int subMenu)
    {
        super(ctx, request, out, subMenu);
        // Any page id other than the catalog page shows category trees.
        catalogs = subMenu == ResourceList.PAGE_OBJ_CTG_ACCESS_CONSOLE;
    }

    private String containerType()
    {
        // The kind's database value selects which privilege entries are read.
        return (catalogs ? ContainerTypeEnum.CATALOG_ENUM : ContainerTypeEnum.CATEGORY_TREE_ENUM).db;
    }

    public String getTitle()
    {
        return ctx.getMessage(catalogs ? ResourceList.CATALOG_INFO_CATALOG_ACCESS_PRIVILEGES : ResourceList.GENERAL_INFO_HIERARCHY_ACCESS_PRIVILEGES).toString();
    }

    public void startTableForm(boolean multipart) throws IOException
    {
        // The same form name serves both kinds.
        out.println("<form method=post name=" + FORM + " action='" + Tools.getURL(ctx, subMenu) + "'"
            + (multipart ? " enctype='multipart/form-data'" : "") + " onsubmit='return true'>");
    }

    public void display() throws Exception
    {
        GenSecCapCtgAccessPrv[] prvs = GenSecCapCtgAccessPrvTable.getByType(ctx, ctx.getCompanyId(), containerType());
        String[] headers = { ctx.getMessage(catalogs ? ResourceList.GENERAL_INFO_CATALOG : ResourceList.GENERAL_INFO_HIERARCHY).toString(),
            ctx.getMessage(ResourceList.GENERAL_INFO_ROLE).toString(), ctx.getMessage(ResourceList.ATTRIBUTE_INFO_ATTRIBUTE_COLLECTION).toString(), "" };
        TableBean table = new TableBean(request, ctx, subMenu, getTitle(), headers.length, headers, null);
        int rows = 0;
        int i = 0;
        // i advances only in the inner loop, so each pass takes one run of entries with the same
        // container and role; entries for the same pair that are not adjacent become separate
        // rows.
        while (i < prvs.length)
        {
            int ctrId = prvs[i].getContainerId();
            int roleId = prvs[i].getRoleId();
            StringBuilder groups = new StringBuilder();
            for (; i < prvs.length && prvs[i].getContainerId() == ctrId && prvs[i].getRoleId() == roleId; i++)
            {
                // For example, entries for container 5 and role 2 with group A to edit and group B
                // to view give "A, B (V)".
                groups.append(groups.length() == 0 ? "" : ", ").append(StringUtils.escapeForHTML(AttrGroup.getNameById(ctx, prvs[i].getAttrGroupId())))
                    .append("V".equals(prvs[i].getPermission()) ? AttrGroupCtrl.VIEW_ONLY_MARK : "");
            }
            GenCtgCtrCategoryTree tree = catalogs ? null : GenCtgCtrCategoryTreeTable.getById(ctx, ctrId);
            GenCtgCtgCatalog catalog = catalogs ? GenCtgCtgCatalogTable.getById(ctx, ctrId) : null;
            GenSecRolRole role = GenSecRolRoleTable.getById(ctx, roleId);
            // A row whose container or role no longer loads is skipped; i has already moved past
            // its entries, so the loop still ends. Only one of tree and catalog is looked up, so
            // the check rests on that one.
            if ((tree == null && catalog == null) || role == null)
            {
                continue;
            }
            String name = StringUtils.escapeForHTML(catalogs ? catalog.getName() : tree.getName());
            // The edit button's label is the container's escaped name.
            String edit = catalogs ? new EditCtgAccessPrvWA(ctx, ctrId, roleId, role.getRoleName()).getSubmit(name)
                : new EditCtrAccessPrvWA(ctx, ctrId, roleId, role.getRoleName()).getSubmit(name);
            String delete = catalogs ? new DeleteCtgAccessPrvWA(ctx, ctrId, roleId).getSubmit(true) : new DeleteCtrAccessPrvWA(ctx, ctrId, roleId).getSubmit(true);
            table.addRow(new String[] { edit, StringUtils.escapeForHTML(role.getRoleName()), groups.toString(), delete });
            rows++;
        }
        totalRows = rows;
        out.println(table.displayTable());
    }

    public int getTotalRows()
    {
        if (totalRows < 0)
        {
            try
            {
                // Before display runs, this counts privilege entries rather than merged rows; a
                // failed query counts as zero.
                totalRows = GenSecCapCtgAccessPrvTable.getByType(ctx, ctx.getCompanyId(), containerType()).length;
            }
            catch (SQLException e)
            {
                totalRows = 0;
            }
        }
        return totalRows;
    }

    public String getBackLinkParameters()
    {
        return "";
    }

    public void startReloadForm() throws IOException
    {
        // The reload form posts back to this page.
        out.println("<form method=post name=reload_form action='" + Tools.getURL(ctx, subMenu) + "'>");
    }

}
