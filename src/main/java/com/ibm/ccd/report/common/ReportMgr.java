/*
 * Turns rows of the report table, always filtered by the context's company, into Report objects,
 * and wraps each SQLException in an AustinException. It also registers with the scheduler the
 * runner of report jobs. That runner reads the report id from the job parameter written by
 * Report.scheduleNow and looks the report up again through the context's report manager. It then
 * runs generate with the run for progress lines, and returns the output document's path as the
 * run's return value.
 */
package com.ibm.ccd.report.common;

import java.sql.SQLException;

import com.ibm.ccd.docstore.interfaces.IDoc;
import com.ibm.ccd.report.interfaces.IReport;
import com.ibm.ccd.report.interfaces.IReportMgr;
import com.ibm.ccd.scheduler.common.ExecutableCache;
import com.ibm.ccd.scheduler.common.Job;
import com.ibm.ccd.scheduler.common.JobRunner;
import com.ibm.ccd.scheduler.common.RunningInfoPlus;

import common.context.AustinContext;
import common.enum_.gen.ExecutableEnum;
import common.error.AustinException;
import common.gendb.GenRptRpiReportInstance;
import common.gendb.GenRptRpiReportInstanceTable;
import common.util.StringUtils;

/** The reports of the context's company, in table trpt_rpi_report_instance; and the scheduler's runner of reports. */
public class ReportMgr implements IReportMgr
{
    private final AustinContext ctx;

    public ReportMgr(AustinContext ctx)
    {
        this.ctx = ctx;
    }

    /** Registers with the scheduler the runner of the report jobs (done once at start). */
    public static void registerRunner()
    {
        // A later registration for the same executable replaces this runner.
        ExecutableCache.register(ExecutableEnum.REPORT_ENUM, new JobRunner()
        {
            public String run(AustinContext ctx, Job job, RunningInfoPlus run) throws Exception
            {
                // A missing or non-numeric parameter gives the id -1.
                int id = StringUtils.checkInt(job.getParam(Report.JOB_PARAM_REPORT_ID), -1);
                // The lookup uses the company of the context the scheduler passes in.
                IReport report = ctx.getReportMgr().getReportById(id);
                if (report == null)
                {
                    // Throwing marks the run as failed.
                    throw new AustinException("No report " + id);
                }
                IDoc[] docs = report.generate(run);
                // generate returns one document, so its path is the run's return value.
                return docs[0].getPath();
            }
        });
    }

    public IReport getReportByName(String name) throws AustinException
    {
        try
        {
            GenRptRpiReportInstance row = GenRptRpiReportInstanceTable.getByName(ctx, ctx.getCompanyId(), name);
            return (row == null) ? null : new Report(ctx, row);
        }
        catch (SQLException e)
        {
            throw new AustinException("Cannot read the report " + name, e);
        }
    }

    public IReport getReportById(int id) throws AustinException
    {
        try
        {
            GenRptRpiReportInstance row = GenRptRpiReportInstanceTable.getById(ctx, ctx.getCompanyId(), id);
            return (row == null) ? null : new Report(ctx, row);
        }
        catch (SQLException e)
        {
            throw new AustinException("Cannot read the report " + id, e);
        }
    }

    public IReport[] getAllReports() throws AustinException
    {
        try
        {
            GenRptRpiReportInstance[] rows = GenRptRpiReportInstanceTable.getByCompany(ctx, ctx.getCompanyId());
            // A company without reports gives an empty array, not null.
            IReport[] reports = new IReport[rows.length];
            for (int i = 0; i < rows.length; i++)
            {
                reports[i] = new Report(ctx, rows[i]);
            }
            return reports;
        }
        catch (SQLException e)
        {
            throw new AustinException("Cannot read the reports", e);
        }
    }

    public void delReportById(int id) throws AustinException
    {
        try
        {
            // Zero deleted rows means no report of this id in the company, reported as an error;
            // the AustinException passes through, since only SQLException is caught.
            if (GenRptRpiReportInstanceTable.delete(ctx, ctx.getCompanyId(), id) == 0)
            {
                throw new AustinException("No report " + id);
            }
        }
        catch (SQLException e)
        {
            throw new AustinException("Cannot delete the report " + id, e);
        }
    }

    public IReport buildReport(GenRptRpiReportInstance row)
    {
        // The report is not stored here; its insert stores it and assigns its id.
        return new Report(ctx, row);
    }
}
