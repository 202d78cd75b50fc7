package common.gendb;

import java.sql.SQLException;
import java.util.Date;

import common.context.AustinContext;

/** The runs of the schedules, table tsch_scc_completedschedules. */
public class GenSchSccCompletedschedulesTable extends GenTable
{
    public static GenSchSccCompletedschedules getByIndex(AustinContext ctx, int index) throws SQLException
    {
        return selectOne(ctx, GenSchSccCompletedschedules.class,
            "select * from tsch_scc_completedschedules where scc_index = ?", index);
    }

    /** The runs of a schedule, the latest first. */
    public static GenSchSccCompletedschedules[] getByScheduleId(AustinContext ctx, int scheduleId) throws SQLException
    {
        return select(ctx, GenSchSccCompletedschedules.class,
            "select * from tsch_scc_completedschedules where scc_schedule_id = ? order by scc_index desc", scheduleId);
    }

    /** The runs of a job, the latest first. */
    public static GenSchSccCompletedschedules[] getByJobId(AustinContext ctx, int jobId) throws SQLException
    {
        return select(ctx, GenSchSccCompletedschedules.class,
            "select * from tsch_scc_completedschedules where scc_job_id = ? order by scc_index desc", jobId);
    }

    /**
     * The runs of a company started in the time range, the latest first; a user id of -1 stands
     * for every user, a null status for every status.
     */
    public static GenSchSccCompletedschedules[] search(AustinContext ctx, int userId, int companyId, String status,
        Date from, Date to) throws SQLException
    {
        return select(ctx, GenSchSccCompletedschedules.class,
            "select * from tsch_scc_completedschedules where scc_company_id = ? and (? = -1 or scc_user_id = ?) "
            + "and (cast(? as varchar) is null or scc_status = ?) and scc_start_time >= ? and scc_start_time <= ? "
            + "order by scc_index desc",
            companyId, userId, userId, status, status, from, to);
    }

    /** The runs that were left with the given status, e.g. running when the program stopped. */
    public static GenSchSccCompletedschedules[] getByStatus(AustinContext ctx, String status) throws SQLException
    {
        return select(ctx, GenSchSccCompletedschedules.class,
            "select * from tsch_scc_completedschedules where scc_status = ?", status);
    }

    /** Inserts the row under a new index, which it stores in the row and returns. */
    public static int insert(AustinContext ctx, GenSchSccCompletedschedules row) throws SQLException
    {
        row.scc_index = nextId(ctx, "seq_sch_scc");
        insertRow(ctx, "tsch_scc_completedschedules", new GenSchSccCompletedschedules(row));
        return row.scc_index;
    }

    /** Records the end of a run. */
    public static int update(AustinContext ctx, GenSchSccCompletedschedules row) throws SQLException
    {
        return update(ctx, "update tsch_scc_completedschedules set scc_completion_time = ?, scc_status = ?, "
            + "scc_return_value = ?, scc_progress = ?, scc_debug_log = ? where scc_index = ?",
            row.scc_completion_time, row.scc_status, row.scc_return_value, row.scc_progress, row.scc_debug_log,
            row.scc_index);
    }
}
