package common.gendb;

/** A row of tsch_scj_job: a job of the scheduler, the executable it runs and who made it. */
public class GenSchScjJob
{
    protected int scj_job_id = -1;
    protected int scj_company_id;
    protected int scj_user_id;
    protected String scj_description;
    protected String scj_executable;
    protected String scj_recurring;
    protected String scj_run_on_svc;

    protected GenSchScjJob()
    {
    }

    /** A copy of another row. */
    protected GenSchScjJob(GenSchScjJob row)
    {
        scj_job_id = row.scj_job_id;
        scj_company_id = row.scj_company_id;
        scj_user_id = row.scj_user_id;
        scj_description = row.scj_description;
        scj_executable = row.scj_executable;
        scj_recurring = row.scj_recurring;
        scj_run_on_svc = row.scj_run_on_svc;
    }

    public int getJobId()
    {
        return scj_job_id;
    }

    public int getCompanyId()
    {
        return scj_company_id;
    }

    public int getUserId()
    {
        return scj_user_id;
    }

    public String getDescription()
    {
        return scj_description;
    }

    /** 'R' for a recurring job, 'N' for one that runs once. */
    public char getRecurring()
    {
        return (scj_recurring == null || scj_recurring.length() == 0) ? 'N' : scj_recurring.charAt(0);
    }
}
