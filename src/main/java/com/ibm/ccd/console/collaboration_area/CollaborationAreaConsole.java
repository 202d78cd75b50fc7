package com.ibm.ccd.console.collaboration_area;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import com.ibm.ccd.console.common.AbstractConsole;
import com.ibm.ccd.element.interfaces.IContainer;
import com.ibm.ccd.element.interfaces.INamed;
import com.ibm.ccd.workflow.common.CollaborationArea;
import com.ibm.ccd.workflow.interfaces.ICollaborationArea;
import com.ibm.ccd.workflow.interfaces.IWorkflow;
import com.ibm.ccd.workflow.interfaces.IWorkflowStep;

import common.context.AustinContext;
import common.enum_.gen.WorkflowStepTypeEnum;
import common.error.AustinException;
import common.fastcollections.FastIntObjectHashMap;
import common.gendb.GenSecObgObjectGroup;
import common.gendb.GenSecObgObjectGroupTable;
import common.gendb.GenWflCaeColAreaEntry;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.security.ObjectTypeInfo;
import common.selectBeans.BackLink;
import common.util.StringUtils;
import common.web.webactions.gen.EditColAreaWA;
import common.web.webactions.gen.EditObjectGroupWA;
import common.web.webactions.gen.EditWorkflowWA;

/**
 * The collaboration console (page collaboration_console): the table of the company's
 * collaboration areas the user may list, each with a radio (radio_coa_id) to choose it for the
 * page's buttons, its name (to its setup), workflow (with its graph), source container, access
 * control group, and its steps with the entries in each (a step opens the step's page where its
 * performers work on the entries), in the form table_bean_form. Empty steps, steps the user does
 * not work in and areas without entries are left out as the user chose. The console also carries
 * out the page's delete (doit=delete_col_area), shows one area alone for its items
 * (doit=view_col_area_items), and gives the page each area's permitted object
 * actions and the areas' source containers for its scripts.
 */
public class CollaborationAreaConsole extends AbstractConsole
{
    public static final String FORM = "table_bean_form";

    private final FastIntObjectHashMap privileges = new FastIntObjectHashMap();
    private final List areas = new ArrayList();
    private final StringBuffer extraJs = new StringBuffer();
    private boolean hideEmptySteps;
    private boolean hideInaccessibleSteps;
    private boolean hideEmptyCA;
    private BackLink backLink;
    private String message;

    public CollaborationAreaConsole(AustinContext ctx, HttpServletRequest request, JspWriter out, int subMenu)
        throws AustinException
    {
        super(ctx, request, out, subMenu);
        if ("delete_col_area".equals(request.getParameter("doit")))
        {
            delete(StringUtils.checkInt(request.getParameter("col_area_id"), -1));
        }
        boolean admin = ctx.getSecurityContext().isAdmin();
        List actions = (List) ObjectTypeInfo.getObjectActionsForObjectType(ObjectTypeInfo.Catalog);
        ICollaborationArea[] all = ctx.getWorkflowMgr().getCollaborationAreas();
        // the items of one area (EditColAreaItemsWA): that area only
        int only = "view_col_area_items".equals(request.getParameter("doit"))
            ? StringUtils.checkInt(request.getParameter("col_area_id"), -1) : -1;
        for (int i = 0; i < all.length; i++)
        {
            if (only > 0 && all[i].getId() != only)
            {
                continue;
            }
            int group = all[i].getObjectGroupId();
            if (!admin && !ctx.getSecurityContext().hasAccess(ObjectActionInfo.Catalog__list, group))
            {
                continue;
            }
            areas.add(all[i]);
            HashSet permitted = new HashSet();
            for (Iterator it = actions.iterator(); it.hasNext();)
            {
                Integer oac = (Integer) it.next();
                if (admin || ctx.getSecurityContext().hasAccess(oac.intValue(), group))
                {
                    permitted.add(oac);
                }
            }
            privileges.put(all[i].getId(), permitted);
        }
    }

    /** Deletes the company's area of the id where the user may delete it. */
    private void delete(int id) throws AustinException
    {
        CollaborationArea area = (CollaborationArea) ctx.getWorkflowMgr().getCollaborationAreaById(id);
        if (area == null)
        {
            return;
        }
        if (!ctx.getSecurityContext().isAdmin()
            && !ctx.getSecurityContext().hasAccess(ObjectActionInfo.Catalog__delete, area.getObjectGroupId()))
        {
            message = UtilBean.showError(ctx,
                ctx.getMessage(ResourceList.WORKFLOW_INFO_ACG_DOES_NOT_PERMIT_TO_PERFORM_THIS_OPERATION).toString());
            return;
        }
        String name = area.getName();
        area.delete();
        ctx.getDBContext().commit();
        message = UtilBean.showResult(ctx, "The collaboration area " + StringUtils.escapeForHTML(name) + " is deleted");
    }

    public void setHideEmptyStepsFlag(boolean hide)
    {
        hideEmptySteps = hide;
    }

    public void setHideInaccessibleStepsFlag(boolean hide)
    {
        hideInaccessibleSteps = hide;
    }

    public void setbHideEmptyCAFlag(boolean hide)
    {
        hideEmptyCA = hide;
    }

    public void setBackLink(BackLink backLink)
    {
        this.backLink = backLink;
    }

    public void startTableForm(boolean multipart) throws IOException
    {
        if (message != null)
        {
            out.println(message);
        }
        out.println("<form method=post name=" + FORM + " action='" + Tools.getURL(ctx, subMenu) + "'"
            + (multipart ? " enctype='multipart/form-data'" : "") + ">");
        String[] fields = {"doit", "doit2", "col_area_id", "catalog_id", "ctg_id", "ctr_id"};
        for (int i = 0; i < fields.length; i++)
        {
            out.println("<input type=hidden name=" + fields[i] + " value=''>");
        }
    }

    /** Writes the table of the areas. */
    public void display() throws Exception
    {
        String[] headers = {
            ctx.getMessage(ResourceList.CATALOG_INFO_SELECT).toString(),
            ctx.getMessage(ResourceList.CONSOLE_INFO_NAME).toString(),
            ctx.getMessage(ResourceList.WORKFLOW_INFO_WORKFLOW).toString(),
            ctx.getMessage(ResourceList.WORKFLOW_INFO_CONTAINER).toString(),
            ctx.getMessage(ResourceList.WORKFLOW_INFO_ACCESS_CONTROL_GROUP).toString(),
            ctx.getMessage(ResourceList.WORKFLOW_INFO_ALL_STEPS).toString()};
        TableBean table = new TableBean(request, ctx, subMenu, getTitle(), headers.length, headers, null);
        table.setMsgIfEmpty(ctx.getMessage(ResourceList.CONSOLE_INFO_NO_FOUND,
            new Object[] {ctx.getMessage(ResourceList.WORKFLOW_INFO_COLLABORATION_AREAS).toString()}));
        // its Configure table link (utils/configure_table) also holds the hide-empty choices
        table.setConfigurable(true);
        extraJs.append("var srcCatalogs = new Array();\nvar srcCtrs = new Array();\n");
        int userId = ctx.getSecurityContext().getUserId();
        for (Iterator it = areas.iterator(); it.hasNext();)
        {
            CollaborationArea area = (CollaborationArea) it.next();
            GenWflCaeColAreaEntry[] entries = area.getEntries();
            if (hideEmptyCA && entries.length == 0)
            {
                continue;
            }
            IWorkflow workflow = area.getWorkflow();
            IContainer src = area.getSrcContainer();
            GenSecObgObjectGroup group = GenSecObgObjectGroupTable.getById(ctx, area.getObjectGroupId());
            String id = String.valueOf(area.getId());
            extraJs.append("srcCatalogs[\"").append(id).append("\"] = \"")
                .append(area.isContainerTypeCatalog() ? area.getSrcContainerId() : -1).append("\";\n");
            extraJs.append("srcCtrs[\"").append(id).append("\"] = \"")
                .append(area.isContainerTypeCatalog() ? -1 : area.getSrcContainerId()).append("\";\n");
            table.addRow(new String[] {
                "<input type=radio name=radio_coa_id value='" + id + "'>",
                new EditColAreaWA(ctx, area.getId()).getSubmit(StringUtils.escapeForHTML(area.getName())),
                (workflow == null) ? "" : new EditWorkflowWA(ctx, workflow.getId(), workflow.getName())
                    .getSubmit(StringUtils.escapeForHTML(workflow.getName()))
                    + " <a href='' onclick='view_ca_gui(" + id + "); return false;'>&raquo;</a>",
                (src == null) ? "" : StringUtils.escapeForHTML(((INamed) src).getName()),
                (group == null) ? "" : new EditObjectGroupWA(ctx, group.getId()).getSubmit(StringUtils.escapeForHTML(group.getName())),
                steps(area, workflow, entries, userId)});
        }
        out.println(table.displayTable());
    }

    /** The area's steps (not the end steps) with the entries in each, as the user chose to see them. */
    private String steps(CollaborationArea area, IWorkflow workflow, GenWflCaeColAreaEntry[] entries, int userId)
        throws AustinException
    {
        if (workflow == null)
        {
            return "";
        }
        StringBuffer sb = new StringBuffer("<table>");
        for (Iterator it = workflow.getSteps().values().iterator(); it.hasNext();)
        {
            IWorkflowStep step = (IWorkflowStep) it.next();
            WorkflowStepTypeEnum type = step.getStepType();
            if (type == WorkflowStepTypeEnum.SUCCESS_ENUM || type == WorkflowStepTypeEnum.FAILURE_ENUM)
            {
                continue;
            }
            StringBuffer keys = new StringBuffer();
            int n = 0;
            for (int i = 0; i < entries.length; i++)
            {
                if (entries[i].getStepName().equals(step.getName()))
                {
                    keys.append(n++ == 0 ? "" : ", ").append(StringUtils.escapeForHTML(entries[i].getPrimaryKey()));
                }
            }
            boolean accessible = area.isPerformer(step, userId);
            if ((hideEmptySteps && n == 0) || (hideInaccessibleSteps && !accessible))
            {
                continue;
            }
            String name = StringUtils.escapeForHTML(step.getName());
            String link = accessible
                ? "<a href='" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) + "?col_area_id=" + area.getId()
                    + "&step=" + encode(step.getName()) + "'>" + name + "</a>"
                : name;
            sb.append("<tr><td nowrap>").append(link).append(" (").append(n).append(")</td><td>").append(keys)
                .append("</td></tr>");
        }
        return sb.append("</table>").toString();
    }

    private static String encode(String s)
    {
        try
        {
            return java.net.URLEncoder.encode(s, "UTF-8");
        }
        catch (java.io.UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** The object actions (Integer) the user has on each listed area, by area id. */
    public FastIntObjectHashMap getColAreaPrivileges()
    {
        return privileges;
    }

    /** The script the page's functions use: each area's source catalog (srcCatalogs) and hierarchy (srcCtrs). */
    public StringBuffer getExtraJavaScript()
    {
        return extraJs;
    }

    /** The hidden fields that bring the console back as it is (its table's sort and page). */
    public String getBackLinkParameters()
    {
        return hiddenParameters(TABLE_STATE);
    }

    public String getTitle()
    {
        return ctx.getMessage(ResourceList.WORKFLOW_INFO_COLLABORATION_CONSOLE).toString();
    }

    public int getTotalRows()
    {
        return areas.size();
    }
}
