package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The scheduler's jobs, table tsch_scj_job, and their parameters, table tsch_scp_job_param. */
public class GenSchScjJobTable extends GenTable
{
    public static GenSchScjJob getById(AustinContext ctx, int jobId) throws SQLException
    {
        return selectOne(ctx, GenSchScjJob.class, "select * from tsch_scj_job where scj_job_id = ?", jobId);
    }

    /** The company's jobs, of one user (-1 for every user), the latest first. */
    public static GenSchScjJob[] getByCompany(AustinContext ctx, int companyId, int userId) throws SQLException
    {
        return select(ctx, GenSchScjJob.class, "select * from tsch_scj_job where scj_company_id = ? "
            + "and (? = -1 or scj_user_id = ?) order by scj_job_id desc", companyId, userId, userId);
    }

    /** Inserts the row under a new id, which it stores in the row and returns. */
    public static int insert(AustinContext ctx, GenSchScjJob row) throws SQLException
    {
        row.scj_job_id = nextId(ctx, "seq_sch_scj");
        insertRow(ctx, "tsch_scj_job", new GenSchScjJob(row));
        return row.scj_job_id;
    }

    public static int update(AustinContext ctx, GenSchScjJob row) throws SQLException
    {
        return update(ctx, "update tsch_scj_job set scj_description = ?, scj_executable = ?, scj_recurring = ?, "
            + "scj_run_on_svc = ? where scj_job_id = ?",
            row.scj_description, row.scj_executable, row.scj_recurring, row.scj_run_on_svc, row.scj_job_id);
    }

    /** The job's parameters as name/value pairs, by name. */
    public static String[][] getParams(AustinContext ctx, int jobId) throws SQLException
    {
        Param[] rows = select(ctx, Param.class,
            "select scp_name, scp_value from tsch_scp_job_param where scp_job_id = ? order by scp_name", jobId);
        String[][] params = new String[rows.length][];
        for (int i = 0; i < rows.length; i++)
        {
            params[i] = new String[] {rows[i].scp_name, rows[i].scp_value};
        }
        return params;
    }

    /** Replaces the job's parameters. */
    public static void setParams(AustinContext ctx, int jobId, String[][] params) throws SQLException
    {
        update(ctx, "delete from tsch_scp_job_param where scp_job_id = ?", jobId);
        for (String[] param : params)
        {
            update(ctx, "insert into tsch_scp_job_param (scp_job_id, scp_name, scp_value) values (?, ?, ?)",
                jobId, param[0], param[1]);
        }
    }

    /** A row of tsch_scp_job_param. */
    static class Param
    {
        String scp_name;
        String scp_value;
    }
}
