/*
 * Renders and handles the work page of one step of a collaboration area. plug wraps show, which
 * resolves the area and step from the request and stops unless the user is a performer of the
 * step. show then runs the requested action (checkout or save), and only after that lists the
 * step's entries, so the list reflects the action. The entry named by item_id gets an edit form
 * while it sits in this step without an exit value, outside the Initial step. In the Initial step
 * of a catalog area, administrators also get the check-out form. Both actions run in a database
 * transaction committed at their end, and an AustinException rolls it back in plug and shows the
 * error.
 */
package com.ibm.ccd.rendering.common;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.jsp.JspWriter;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.element.common.AttrGroup;
import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.element.interfaces.ISpec;
import com.ibm.ccd.workflow.common.CollaborationArea;
import com.ibm.ccd.workflow.interfaces.IWorkflow;
import com.ibm.ccd.workflow.interfaces.IWorkflowStep;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.WorkflowStepTypeEnum;
import common.error.AustinException;
import common.gendb.GenCtgItmItem;
import common.gendb.GenCtgItmItemTable;
import common.gendb.GenWflCaeColAreaEntry;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.menu.Tools;
import common.util.StringUtils;

/**
 * The screen of a step of a collaboration area (request's col_area_id and step), where the step's
 * performers (and the area's administrators) work on its entries: the entries in the step, each
 * with the exit value chosen for it and a link to its differences with the source entry; the
 * entry of item_id opened to edit its values (ita_&lt;node id&gt;; only the nodes of the step's
 * attribute collections where it has any) and to choose its exit value (exit_value, with a
 * comment), which the workflow engine then acts on (doit=save). In the Initial step the area's
 * administrators check items of the source catalog out into the area (doit=checkout, src_item_id).
 */
public class ItemWorkflowStepScreen extends AbstractScreen
{
    public ItemWorkflowStepScreen(AustinContext ctx, String type, String name)
    {
        super(ctx, type, name);
    }

    /**
     * Writes the widget inside a div whose id is the widget name, preceded by a debug comment when
     * debug is on.
     */
    public void plug(FuzaoRequest request, JspWriter out) throws IOException
    {
        if (debug)
        {
            out.println("<!-- widget " + StringUtils.escapeForHTML(type) + " " + StringUtils.escapeForHTML(name) + " -->");
        }
        out.println("<div class=\"item_workflow_step\" id=\"" + StringUtils.escapeForHTML(name) + "\">");
        try
        {
            show(request, out);
        }
        catch (AustinException e)
        {
            // Undoes any uncommitted work of a failed save or check-out before the error is shown;
            // output written before the failure stays on the page.
            ctx.getDBContext().rollback();
            out.println(UtilBean.showError(ctx, StringUtils.escapeForHTML(e.getMessage())));
        }
        out.println("</div>");
    }

    private void show(FuzaoRequest request, JspWriter out) throws IOException, AustinException
    {
        // A missing or unparsable id becomes -1.
        int areaId = StringUtils.checkInt(request.getParameter("col_area_id"), -1);
        CollaborationArea area = (CollaborationArea) ctx.getWorkflowMgr().getCollaborationAreaById(areaId);
        IWorkflow workflow = (area == null) ? null : area.getWorkflow();
        String stepName = StringUtils.checkString(request.getParameter("step"), "");
        IWorkflowStep step = (workflow == null) ? null : workflow.getStep(stepName);
        // An unknown area, workflow or step all end here with the same message.
        if (step == null)
        {
            out.println(UtilBean.showError(ctx, "There is no step " + StringUtils.escapeForHTML(stepName)
                + " in the collaboration area " + areaId));
            return;
        }
        int userId = ctx.getSecurityContext().getUserId();
        out.println("<h3>" + StringUtils.escapeForHTML(area.getName()) + " : " + StringUtils.escapeForHTML(step.getName())
            + "</h3>");
        // Non-performers see only the heading and the message, and no action runs.
        if (!area.isPerformer(step, userId))
        {
            out.println(UtilBean.showError(ctx, "You are not a performer of the step " + StringUtils.escapeForHTML(step.getName())
                + " of the collaboration area " + StringUtils.escapeForHTML(area.getName())));
            return;
        }
        // In the Initial step, entries are not edited and check-out is offered instead.
        boolean initial = step.getStepType() == WorkflowStepTypeEnum.INITIAL_ENUM;
        String doit = StringUtils.checkString(request.getParameter("doit"), "");
        int itemId = StringUtils.checkInt(request.getParameter("item_id"), -1);
        // Check-out needs all three conditions; a checkout request that fails any of them just
        // shows the lists.
        if ("checkout".equals(doit) && initial && area.isAdmin(userId))
        {
            checkOut(request, out, area);
        }
        else if ("save".equals(doit))
        {
            // Save acts only on an entry currently in this step, so a form for an entry that has
            // since left the step changes nothing.
            GenWflCaeColAreaEntry entry = area.getEntry(itemId);
            if (entry != null && entry.getStepName().equals(step.getName()))
            {
                save(request, out, area, step, entry);
            }
        }
        // Listed after the action so the list shows the entries as they now stand.
        listEntries(out, area, step);
        GenWflCaeColAreaEntry open = area.getEntry(itemId);
        // Uses the same item_id as a save, so the form opens again after a save only while the
        // entry is still in the step without an exit value.
        if (open != null && open.getStepName().equals(step.getName()) && open.getExitValue() == null && !initial)
        {
            editForm(out, area, step, open);
        }
        // Offered only for catalog areas, because the form lists items of the source catalog.
        if (initial && area.isAdmin(userId) && area.isContainerTypeCatalog())
        {
            checkOutForm(out, area, step);
        }
    }

    /** Checks the chosen items of the source catalog out into the area. */
    private void checkOut(FuzaoRequest request, JspWriter out, CollaborationArea area) throws IOException, AustinException
    {
        // When the parameter is absent, nothing is checked out, but the transaction is still
        // opened and committed.
        String[] ids = request.getParameterValues("src_item_id");
        // All check-outs of one request commit together; a failure in any of them propagates to
        // plug, which rolls back all of them.
        ctx.getDBContext().useTransaction(true);
        StringBuffer keys = new StringBuffer();
        for (int i = 0; ids != null && i < ids.length; i++)
        {
            // Unparsable ids are passed as -1. The id that checkOut returns is then looked up as
            // an area entry to get its primary key.
            int copy = area.checkOut(StringUtils.checkInt(ids[i], -1));
            // Keys are joined with ", " for the result message, giving for example "K1, K2".
            keys.append(i == 0 ? "" : ", ").append(area.getEntry(copy).getPrimaryKey());
        }
        ctx.getDBContext().commit();
        if (keys.length() > 0)
        {
            out.println(UtilBean.showResult(ctx, "Checked out into " + StringUtils.escapeForHTML(area.getName()) + ": "
                + StringUtils.escapeForHTML(keys.toString())));
        }
    }

    /** Saves the performer's changes to the entry and records the exit value chosen. */
    private void save(FuzaoRequest request, JspWriter out, CollaborationArea area, IWorkflowStep step,
                      GenWflCaeColAreaEntry entry) throws IOException, AustinException
    {
        // Maps node id to submitted value, only for nodes the step lets performers change. A field
        // absent from the request leaves that value alone, while an empty field still passes "".
        Map changes = new LinkedHashMap();
        Set editable = editableNodes(area, step);
        for (Iterator it = editable.iterator(); it.hasNext();)
        {
            Integer nodeId = (Integer) it.next();
            String value = request.getParameter("ita_" + nodeId);
            if (value != null)
            {
                changes.put(nodeId, value);
            }
        }
        // Value changes and the exit value commit together.
        ctx.getDBContext().useTransaction(true);
        int changed = area.saveEntryValues(entry, changes);
        String exitValue = StringUtils.checkString(request.getParameter("exit_value"), "");
        // A blank exit value skips chooseExitValue through the short-circuit, so the entry stays
        // in the step. The comment defaults to "".
        boolean chosen = exitValue.length() > 0
            && area.chooseExitValue(entry, exitValue, StringUtils.checkString(request.getParameter("comment"), ""));
        ctx.getDBContext().commit();
        String key = StringUtils.escapeForHTML(entry.getPrimaryKey());
        // Example message: "K1: 2 value(s) changed; it leaves the step Review with the exit value
        // Approved", where the count is what saveEntryValues returned.
        out.println(UtilBean.showResult(ctx, key + ": " + changed + " value(s) changed"
            + (chosen ? "; it leaves the step " + StringUtils.escapeForHTML(step.getName()) + " with the exit value "
                + StringUtils.escapeForHTML(exitValue) : "")));
    }

    /** The entries in the step: primary key (to open it), since when, the exit value chosen, its differences. */
    private void listEntries(JspWriter out, CollaborationArea area, IWorkflowStep step) throws IOException, AustinException
    {
        // Only entries whose step is this one are listed.
        GenWflCaeColAreaEntry[] entries = area.getEntries(step.getName());
        // Times are formatted in the server's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy HH:mm");
        out.println("<table class=entries border=1 cellspacing=0 cellpadding=3><tr><th>Entry</th><th>In the step since</th><th>"
            + ctx.getMessage(ResourceList.WORKFLOW_INFO_EXIT_VALUE) + "</th><th>Differences</th></tr>");
        for (int i = 0; i < entries.length; i++)
        {
            GenWflCaeColAreaEntry e = entries[i];
            String key = StringUtils.escapeForHTML(e.getPrimaryKey());
            // The link reloads this page with item_id, which show uses to open the edit form.
            String open = "<a href='" + url(area, step) + "&item_id=" + e.getItemId() + "'>" + key + "</a>";
            // Opens the differences page in a new window, passing both the source item id and the
            // area item id.
            String diffs = "<a href='" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_COL_AREA_ITEM_DIFFERENCES)
                + "?doit=view_diffs&src_catalog_id=" + area.getSrcContainerId() + "&col_area_id=" + area.getId()
                + "&src_item_id=" + e.getSrcItemId() + "&col_area_item_id=" + e.getItemId() + "' target=_blank>&raquo;</a>";
            // A null exit value shows blank, meaning the entry has not been given one.
            out.println("<tr><td>" + open + "</td><td>" + format.format(e.getEntered()) + "</td><td>"
                + StringUtils.escapeForHTML(StringUtils.checkString(e.getExitValue(), "")) + "</td><td>" + diffs + "</td></tr>");
        }
        out.println("</table>");
    }

    /** The form of the opened entry: its values, the exit value and a comment. */
    private void editForm(JspWriter out, CollaborationArea area, IWorkflowStep step, GenWflCaeColAreaEntry entry)
        throws IOException, AustinException
    {
        // The cast requires the area's container to be a catalog.
        ISpec spec = ((ICatalog) area.getContainer()).getSpec();
        // Current values are keyed by Integer node id and read as strings.
        Map values = area.getEntryValues(entry.getItemId());
        Set editable = editableNodes(area, step);
        out.println("<form method=post name=item_workflow_step_form action='" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) + "'>");
        // Hidden fields send the area, step and item back with doit=save, so submitting goes
        // through save.
        out.println(hidden("col_area_id", String.valueOf(area.getId())) + hidden("step", step.getName())
            + hidden("item_id", String.valueOf(entry.getItemId())) + hidden("doit", "save"));
        out.println("<table><tr><th colspan=2>" + StringUtils.escapeForHTML(entry.getPrimaryKey()) + "</th></tr>");
        ArrayList order = spec.getOrderedAttributeList();
        for (int i = 0; i < order.size(); i++)
        {
            INode node = spec.getINode(StringUtils.checkInt(String.valueOf(order.get(i)), -1));
            if (node == null)
            {
                continue;
            }
            Integer id = Integer.valueOf(node.getId());
            String value = StringUtils.escapeForHTML(StringUtils.checkString((String) values.get(id), ""));
            // Editable nodes become text fields named ita_ plus the node id, which save reads
            // back; the other nodes show as plain text.
            String cell = editable.contains(id) ? "<input type=text name=ita_" + id + " value=\"" + value + "\" size=40>" : value;
            out.println("<tr><td>" + StringUtils.escapeForHTML(node.getPath()) + "</td><td>" + cell + "</td></tr>");
        }
        // The empty first option lets a performer save values without choosing an exit value.
        out.println("<tr><td>" + ctx.getMessage(ResourceList.WORKFLOW_INFO_EXIT_VALUE) + "</td><td><select name=exit_value>"
            + "<option value=''></option>");
        for (Iterator it = step.getExitValues().iterator(); it.hasNext();)
        {
            String v = StringUtils.escapeForHTML((String) it.next());
            out.println("<option value=\"" + v + "\">" + v + "</option>");
        }
        out.println("</select></td></tr><tr><td>" + ctx.getMessage(ResourceList.WORKFLOW_INFO_COMMENT)
            + "</td><td><textarea name=comment rows=3 cols=40></textarea></td></tr>");
        out.println("<tr><td colspan=2><input type=submit value=\"" + ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_SAVE)
            + "\"></td></tr></table></form>");
    }

    /** The form that checks items of the source catalog (those not in the area) out into the area. */
    private void checkOutForm(JspWriter out, CollaborationArea area, IWorkflowStep step) throws IOException, AustinException
    {
        GenCtgItmItem[] items;
        try
        {
            items = GenCtgItmItemTable.getByCatalog(ctx, area.getSrcContainerId());
        }
        catch (java.sql.SQLException e)
        {
            // Wrapped so that the handler in plug rolls back and shows it like any other failure.
            throw new AustinException(e);
        }
        // Holds the source item ids already in the area, in any step, not only this one.
        HashSet inArea = new HashSet();
        GenWflCaeColAreaEntry[] entries = area.getEntries();
        for (int i = 0; i < entries.length; i++)
        {
            inArea.add(Integer.valueOf(entries[i].getSrcItemId()));
        }
        out.println("<form method=post name=check_out_form action='" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) + "'>");
        out.println(hidden("col_area_id", String.valueOf(area.getId())) + hidden("step", step.getName()) + hidden("doit", "checkout"));
        out.println("<select name=src_item_id multiple size=8>");
        for (int i = 0; i < items.length; i++)
        {
            // Items already checked out into the area are left out of the list.
            if (!inArea.contains(Integer.valueOf(items[i].getId())))
            {
                out.println("<option value=" + items[i].getId() + ">" + StringUtils.escapeForHTML(items[i].getPrimaryKey())
                    + "</option>");
            }
        }
        // Submits the chosen ids as repeated src_item_id values with doit=checkout.
        out.println("</select> <input type=submit value=\"Check out\"></form>");
    }

    /** The node ids (Integer) performers may change in the step: those of its attribute collections, or all the spec's where it has none. */
    private Set editableNodes(CollaborationArea area, IWorkflowStep step) throws AustinException
    {
        Set ids = new HashSet();
        ArrayList groups = step.getAttributeGroups();
        for (int i = 0; groups != null && i < groups.size(); i++)
        {
            Object g = groups.get(i);
            // Groups may hold AttrGroup objects or Integer ids, and both resolve to a group id.
            int groupId = (g instanceof AttrGroup) ? ((AttrGroup) g).getId() : ((Integer) g).intValue();
            int[][] members = com.ibm.ccd.workflow.common.WorkflowMgr.getAttrGroupNodeIds(ctx, groupId);
            for (int j = 0; j < members.length; j++)
            {
                // The second column of each member row is taken as the node id.
                ids.add(Integer.valueOf(members[j][1]));
            }
        }
        // Also reached when groups exist but have no members, which makes every attribute of the
        // spec editable.
        if (ids.isEmpty())
        {
            ISpec spec = ((ICatalog) area.getContainer()).getSpec();
            ArrayList order = spec.getOrderedAttributeList();
            for (int i = 0; i < order.size(); i++)
            {
                // Unparsable entries add -1.
                ids.add(Integer.valueOf(StringUtils.checkInt(String.valueOf(order.get(i)), -1)));
            }
        }
        return ids;
    }

    private String url(CollaborationArea area, IWorkflowStep step)
    {
        try
        {
            // The step name is URL-encoded, so a space becomes "+".
            return Tools.getURL(ctx, ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) + "?col_area_id=" + area.getId() + "&step="
                + java.net.URLEncoder.encode(step.getName(), "UTF-8");
        }
        catch (java.io.UnsupportedEncodingException e)
        {
            // Every Java platform must support UTF-8, so this exception is not expected.
            throw new IllegalStateException(e);
        }
    }

    private static String hidden(String name, String value)
    {
        // The value is escaped for the quoted attribute, while the name is inserted as given.
        return "<input type=hidden name=" + name + " value=\"" + StringUtils.escapeForHTML(value) + "\">";
    }
}
