package common.gendb;

/**
 * A row of trpt_rpi_report_instance: a report of a company, its type (the name of the report
 * script), its name (also the name of its input parameters document), the distribution it is
 * delivered to and the scheduler job that runs it (-1 before its first run).
 */
public class GenRptRpiReportInstance
{
    protected int rpi_id;
    protected int rpi_company_id;
    protected String rpi_type;
    protected String rpi_name;
    protected int rpi_distribution_id;
    protected int rpi_job_id;

    GenRptRpiReportInstance()
    {
    }

    public GenRptRpiReportInstance(int companyId, int id, String type, String name, int distributionId, int jobId)
    {
        rpi_company_id = companyId;
        rpi_id = id;
        rpi_type = type;
        rpi_name = name;
        rpi_distribution_id = distributionId;
        rpi_job_id = jobId;
    }

    protected GenRptRpiReportInstance(GenRptRpiReportInstance row)
    {
        this(row.rpi_company_id, row.rpi_id, row.rpi_type, row.rpi_name, row.rpi_distribution_id, row.rpi_job_id);
    }

    public int getId()
    {
        return rpi_id;
    }

    public int getCompanyId()
    {
        return rpi_company_id;
    }

    public String getType()
    {
        return rpi_type;
    }

    public String getName()
    {
        return rpi_name;
    }

    public int getDistributionId()
    {
        return rpi_distribution_id;
    }

    public int getJobId()
    {
        return rpi_job_id;
    }
}
