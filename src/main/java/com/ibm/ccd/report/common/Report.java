package com.ibm.ccd.report.common;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import com.ibm.ccd.connectivity.common.Distribution;
import com.ibm.ccd.docstore.interfaces.IDoc;
import com.ibm.ccd.report.interfaces.IReport;
import com.ibm.ccd.scheduler.common.Job;
import com.ibm.ccd.scheduler.common.RunningInfoPlus;
import com.ibm.ccd.scheduler.common.Schedule;

import common.austinBeans.InputParamsDocBean;
import common.austinBeans.ScriptBean;
import common.context.AustinContext;
import common.enum_.gen.DocAttrsEnum;
import common.enum_.gen.ExecutableEnum;
import common.enum_.gen.ScheduleTypeEnum;
import common.enum_.gen.ScriptContextEnum;
import common.error.AustinException;
import common.gendb.GenRptRpiReportInstance;
import common.gendb.GenRptRpiReportInstanceTable;
import common.interpreter.engine.Script;
import common.interpreter.util.ScriptUtils;
import common.util.Checks;
import common.util.Const;
import common.util.StringUtils;

/**
 * A report: its script (a document of the report scripts' folder, named by the report's type)
 * runs with the values of the report's input parameters document as its variables, and what it
 * writes to "out" becomes a document of the store under /reports/&lt;report name&gt;/. A run is a
 * scheduler job (ExecutableEnum REPORT) made on the first run and given a new immediate schedule
 * on each later one.
 */
public class Report extends GenRptRpiReportInstance implements IReport
{
    /** The folder of the reports' output documents. */
    public static final String OUTPUT_DIR = "/reports/";
    /** The job parameter naming the report the job runs. */
    public static final String JOB_PARAM_REPORT_ID = "report_id";

    private final transient AustinContext ctx;

    Report(AustinContext ctx, GenRptRpiReportInstance row)
    {
        super(row);
        this.ctx = ctx;
    }

    public String getParamsPath()
    {
        return InputParamsDocBean.getDirForScript(getType()) + getName();
    }

    public int getSpecId()
    {
        try
        {
            IDoc script = ctx.getDocStoreMgr().get(ScriptBean.getScriptDir(ScriptBean.REPORT_SCRIPT_TYPE) + getType(), false);
            return (script == null) ? -1
                : StringUtils.checkInt(script.getAttribute(DocAttrsEnum.ATTR_SCRIPT_INPUT_SPEC_ID_ENUM), -1);
        }
        catch (AustinException e)
        {
            return -1;
        }
    }

    public int getDestinationId()
    {
        return getDistributionId();
    }

    public String getDestinationName()
    {
        try
        {
            Distribution dist = Distribution.getById(ctx, getDistributionId());
            return (dist == null) ? "" : dist.getDistributionName();
        }
        catch (AustinException e)
        {
            return "";
        }
    }

    public void insert() throws AustinException
    {
        try
        {
            rpi_id = GenRptRpiReportInstanceTable.insert(ctx, this);
        }
        catch (SQLException e)
        {
            throw new AustinException("Cannot store the report " + getName(), e);
        }
    }

    /**
     * The report's input parameters document; refused (AustinException) where it is not set, none
     * (null) where the report's script has no input spec.
     */
    private IDoc paramsDoc() throws AustinException
    {
        IDoc params = ctx.getDocStoreMgr().get(getParamsPath(), false);
        if (params == null && getSpecId() != -1)
        {
            throw new AustinException("The input parameters of the report " + getName() + " are not set (" + getParamsPath() + ")");
        }
        return params;
    }

    public void scheduleNow() throws AustinException
    {
        paramsDoc();
        String description = "Report " + getName();
        if (Checks.isJobIdValid(getJobId()))
        {
            Schedule schedule = new Schedule(ctx, getJobId(), description, ScheduleTypeEnum.IMMEDIATE_ENUM);
            schedule.insertToDb();
            return;
        }
        Job job = new Job(ctx, ExecutableEnum.REPORT_ENUM, description, ctx.getSecurityContext().getUserId(),
            ctx.getCompanyId(), 'N');
        job.addParam(JOB_PARAM_REPORT_ID, String.valueOf(getId()));
        job.addSchedule(new Schedule(ctx, -1, description, ScheduleTypeEnum.IMMEDIATE_ENUM));
        job.insertToDb();
        try
        {
            GenRptRpiReportInstanceTable.setJobId(ctx, getId(), job.getJobId());
            rpi_job_id = job.getJobId();
        }
        catch (SQLException e)
        {
            throw new AustinException("Cannot store the job of the report " + getName(), e);
        }
    }

    public IDoc[] generate(RunningInfoPlus run) throws AustinException
    {
        IDoc params = paramsDoc();
        IDoc scriptDoc = ctx.getDocStoreMgr().get(ScriptBean.getScriptDir(ScriptBean.REPORT_SCRIPT_TYPE) + getType());
        boolean jspLike = "true".equals(scriptDoc.getAttribute(DocAttrsEnum.ATTR_JSPLIKE_ENUM));
        Script script = Script.getScript(ctx, scriptDoc.getContentReader(), jspLike);
        HashMap input = new HashMap();
        if (params != null)
        {
            ScriptUtils.readParamsDoc(ctx, params.getPath(), input);
        }
        StringWriter text = new StringWriter();
        input.put(ScriptContextEnum.OUT_ENUM.db, new PrintWriter(text, true));
        input.put(ScriptContextEnum.ERR_ENUM.db, Const.SYSTEM_ERR_PW);
        input.put(ScriptContextEnum.CTX_ENUM.db, ctx);
        if (run != null)
        {
            run.log("Running report " + getName() + " (script " + getType() + ")");
        }
        script.run(ctx, "Report " + getName(), input);
        String path = OUTPUT_DIR + getName() + "/" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + ".txt";
        IDoc output = ctx.getDocStoreMgr().create(path, true);
        output.setContent(text.toString());
        if (run != null)
        {
            run.log("Output: " + path);
        }
        // the output of a run of the report's job is delivered to the report's distribution; a preview (no run) only shows it
        Distribution dist = (run == null) ? null : Distribution.getById(ctx, getDistributionId());
        if (dist != null)
        {
            dist.distribute(ctx, output, getName() + "_" + path.substring(path.lastIndexOf('/') + 1));
            run.log("Delivered to " + dist.getName());
        }
        return new IDoc[] {output};
    }
}
