/*
 * Lists the company's exports as an HTML table and runs or deletes the checked ones in bulk. The
 * syn_ctg_id and syn_ctr_id request parameters can narrow the list to one catalog and hierarchy.
 * display first applies any posted GO or RM action through act, then queries the exports and
 * builds each row with row. row looks up the catalog, spec, spec map, distribution groups,
 * distributions, job status and approval request. totalRows is set only by display, so
 * getTotalRows reads 0 before it runs, and getBackLinkParameters repeats both filters so a return
 * trip shows the same selection.
 */
package com.ibm.ccd.console.export;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import com.ibm.ccd.connectivity.common.Distribution;
import com.ibm.ccd.connectivity.common.DistributionGroup;
import com.ibm.ccd.connectivity.common.Syndication;
import com.ibm.ccd.console.common.AbstractConsole;
import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.element.interfaces.ISpec;
import com.ibm.ccd.scheduler.common.JobStatus;
import com.ibm.ccd.scheduler.common.ScheduleStatus;

import common.context.AustinContext;
import common.enum_.gen.RequestStatusEnum;
import common.enum_.gen.SyndicationTypeEnum;
import common.error.AustinException;
import common.gendb.GenAppReqRequest;
import common.gendb.GenAppReqRequestTable;
import common.gendb.GenCtgSynSyndication;
import common.gendb.GenCtgSynSyndicationTable;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.MessageBundle;
import common.locale.ResourceList;
import common.menu.Tools;
import common.per.modules.ApprovalModule;
import common.util.Checks;
import common.util.StringUtils;

/**
 * The export console (page syndication_main): the company's exports (of one catalog and hierarchy
 * where syn_ctg_id and syn_ctr_id say so), each with a check box (syn_checkbox, the export's id),
 * its catalog, destination spec, spec map, script, distributions and groups, and the status of its
 * job and of its approval request (a button that opens the request). Posted with doit GO it runs
 * the checked exports, with RM it deletes them.
 */
public class ExportConsole extends AbstractConsole
{
    /** The action that runs the checked exports. */
    public static final String sGO = "GO";
    /** The action that deletes the checked exports. */
    public static final String sRM = "RM";

    /**
     * Row count of the last display call; it stays 0 until display runs.
     */
    private int totalRows;

    public ExportConsole(AustinContext ctx, HttpServletRequest request, JspWriter out, int subMenu)
    {
        super(ctx, request, out, subMenu);
    }

    public String getTitle()
    {
        return ctx.getMessage(ResourceList.DISTRIBUTION_INFO_EXPORT_CONSOLE).toString();
    }

    public void startTableForm(boolean multipart) throws IOException
    {
        // Unlike the table_bean_form of the other consoles, this form is named main_export_form;
        // the syn_checkbox boxes and doit must be posted inside it.
        out.println("<form method=post name=main_export_form action='" + Tools.getURL(ctx, subMenu) + "'"
            + (multipart ? " enctype='multipart/form-data'" : "") + " onsubmit='return true'>");
    }

    /** The catalog the console shows the exports of (syn_ctg_id), -1 for all. */
    public int getChosenCatalog()
    {
        // Without syn_ctg_id the default -1 applies, which means exports of all catalogs.
        return StringUtils.checkInt(request.getParameter("syn_ctg_id"), -1);
    }

    /** The hierarchy the console shows the exports of (syn_ctr_id), -1 for all. */
    public int getChosenCategoryTree()
    {
        return StringUtils.checkInt(request.getParameter("syn_ctr_id"), -1);
    }

    public int getTotalRows()
    {
        return totalRows;
    }

    /** Runs or deletes the checked exports as posted, then writes the table of the exports. */
    public void display() throws Exception
    {
        String doit = StringUtils.checkString(request.getParameter("doit"), "");
        String[] checked = request.getParameterValues("syn_checkbox");
        // Acts only when a known action comes with at least one checked box, so an action posted
        // with nothing checked is ignored. The action runs before the query below, so deleted
        // exports are already gone from the table.
        if ((sGO.equals(doit) || sRM.equals(doit)) && checked != null)
        {
            act(doit, checked);
        }
        String[] headers = {"", ctx.getMessage(ResourceList.DISTRIBUTION_INFO_EXPORT_NAME).toString(),
            ctx.getMessage(ResourceList.GENERAL_INFO_CATALOG).toString(),
            ctx.getMessage(ResourceList.CATALOG_INFO_DESTINATION).toString(),
            ctx.getMessage(ResourceList.SPEC_INFO_MAP_NAME).toString(),
            ctx.getMessage(ResourceList.DISTRIBUTION_INFO_SCRIPT).toString(),
            ctx.getMessage(ResourceList.ALERTS_INFO_DISTRIBUTIONS).toString(),
            ctx.getMessage(ResourceList.GENERAL_INFO_STATUS).toString()};
        TableBean table = new TableBean(request, ctx, subMenu, getTitle(), headers.length, headers, null);
        table.setMsgIfEmpty(ctx.getMessage(ResourceList.GENERAL_INFO_NONE_AVAILABLE).toString());
        // The query takes the same two filters that the back-link fields carry; -1 in either one
        // means no narrowing.
        GenCtgSynSyndication[] rows = GenCtgSynSyndicationTable.getByCompany(ctx, ctx.getCompanyId(), getChosenCatalog(),
            getChosenCategoryTree());
        totalRows = rows.length;
        for (int i = 0; i < rows.length; i++)
        {
            table.addRow(row(rows[i]));
        }
        out.println(table.displayTable());
    }

    private void act(String doit, String[] checked) throws IOException, AustinException
    {
        try
        {
            // All checked exports share one transaction: any AustinException rolls back every
            // change made so far in this call, and an error message is shown instead of the
            // success message.
            ctx.getDBContext().useTransaction();
            for (int i = 0; i < checked.length; i++)
            {
                // Ids that find no export are skipped rather than failing the batch.
                Syndication syn = Syndication.getById(ctx, StringUtils.checkInt(checked[i], -1));
                if (syn != null && sGO.equals(doit))
                {
                    // GO schedules the export's job to run now; any other doit that reaches here
                    // is RM, since display calls act only for these two.
                    syn.scheduleNow();
                }
                else if (syn != null)
                {
                    syn.delete();
                }
            }
            ctx.getDBContext().commit();
            out.println(UtilBean.showResult(ctx, ctx.getMessage(sGO.equals(doit) ? ResourceList.REPORT_INFO_JOB_SCHEDULED
                : ResourceList.DISTRIBUTION_INFO_EXPORTS_DELETED_SUCCESSFULLY).toString()));
        }
        catch (AustinException e)
        {
            ctx.getDBContext().rollback();
            String message = ctx.getMessage(sGO.equals(doit) ? ResourceList.REPORTS_ERROR_COULD_NOT_RUN_JOB
                : ResourceList.DISTRIBUTION_INFO_EXPORTS_CANNOT_DELETE).toString();
            // Showing the error with its exception detail can itself throw; the plain message is
            // then printed instead, so the user still sees what failed.
            try
            {
                out.println(UtilBean.showError(ctx, message, e));
            }
            catch (AustinException notShown)
            {
                out.println(UtilBean.showError(ctx, message));
            }
        }
    }

    private String[] row(GenCtgSynSyndication syn) throws AustinException
    {
        ICatalog catalog = ctx.getCatalogMgr().getCatalogById(syn.getCatalogId());
        ISpec spec = ctx.getCatalogMgr().getSpecById(syn.getMktSpecId());
        com.ibm.ccd.content.interfaces.ISpecMap map = ctx.getCatalogMgr().getSpecMapById(syn.getMapId());
        StringBuffer dists = new StringBuffer();
        // Distribution groups and distributions are both pipe-separated id lists: "4||9" gives the
        // pieces 4, empty and 9, and only 4 and 9 are looked up. Groups are listed first, then
        // distributions, in the same cell.
        for (String id : StringUtils.checkString(syn.getDistGrps(), "").split("\\|"))
        {
            DistributionGroup group = (id.length() == 0) ? null : DistributionGroup.getById(ctx, Checks.checkGroupId(id));
            if (group != null)
            {
                dists.append("<a href='' onclick='submit_edit_distribution_group(\"").append(group.getDistributionGroupId())
                    .append("\"); return false;'>").append(StringUtils.escapeForHTML(group.getDistributionGroupName())).append("</a><br>");
            }
        }
        for (String id : StringUtils.checkString(syn.getDists(), "").split("\\|"))
        {
            Distribution dist = (id.length() == 0) ? null : Distribution.getById(ctx, Checks.checkDistId(id));
            if (dist != null)
            {
                dists.append("<a href='' onclick='submit_edit_distribution(\"").append(dist.getDistributionId())
                    .append("\"); return false;'>").append(StringUtils.escapeForHTML(dist.getName())).append("</a><br>");
            }
        }
        String status = "";
        // Job status appears only for a valid job id; the last run's status is appended when one
        // exists.
        if (Checks.isJobIdValid(syn.getJobId()))
        {
            status = JobStatus.getHTMLforJob(ctx, syn.getJobId(), ctx.getMessage(ResourceList.SCHEDULER_INFO_SCHEDULE_STATUS).toString(),
                JobStatus.getRunningByJobId(syn.getJobId()));
            ScheduleStatus last = ScheduleStatus.getLastRunByJobId(ctx, syn.getJobId());
            if (last != null && last.getStatusEnum() != null)
            {
                status += " " + last.getStatusEnum().toString(ctx);
            }
        }
        // This local request is the export's approval request; it hides the servlet request field
        // for the rest of this method.
        GenAppReqRequest request = GenAppReqRequestTable.getById(ctx, ctx.getCompanyId(), syn.getRequestId());
        MessageBundle.Image image = (request == null) ? null
            : ApprovalModule.getStatusImage(ctx, RequestStatusEnum.getEnumFromDbName(request.getStatus()));
        // The approval button appears only when the request exists and its status maps to an
        // image; it opens the request through submit_request_detail_form.
        if (image != null)
        {
            status += " " + UtilBean.getSubmitButtonJS(ctx, image,
                "onClick='submit_request_detail_form(\"" + request.getId() + "\"); return false'", true, null);
        }
        SyndicationTypeEnum type = SyndicationTypeEnum.getEnumFromDbName(syn.getType());
        // Cell order follows the headers built in display, starting with the unlabelled checkbox
        // column; the name cell adds the export type in italics when the type is known.
        return new String[] {
            "<input type=checkbox name=syn_checkbox value='" + syn.getId() + "'>",
            StringUtils.escapeForHTML(syn.getName()) + ((type == null) ? "" : "<br><i>" + type.toString(ctx) + "</i>"),
            (catalog == null) ? "" : StringUtils.escapeForHTML(catalog.getName()),
            (spec == null) ? "" : "<a href='' onclick='submit_view_spec_form(\"" + spec.getId() + "\"); return false;'>"
                + StringUtils.escapeForHTML(spec.getName()) + "</a>",
            (map == null) ? "" : "<a href='' onclick='submit_ctg_mkt_map_form(\"" + map.getId() + "\", \"" + syn.getCatalogId() + "\", \""
                + syn.getCatalogId() + "\", \"" + syn.getMktSpecId() + "\"); return false;'>" + StringUtils.escapeForHTML(map.getName()) + "</a>",
            StringUtils.escapeForHTML(StringUtils.checkString(syn.getScriptName(), "")),
            dists.toString(),
            status};
    }

    /** The hidden fields that bring the console back as it is (its filters, its table's sort and page). */
    public String getBackLinkParameters()
    {
        // Carries the catalog and hierarchy filters as well as the table state, so returning to
        // the console shows the same exports.
        return hiddenParameters("syn_ctg_id", "syn_ctr_id") + hiddenParameters(TABLE_STATE);
    }
}
