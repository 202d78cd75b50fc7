package common.gendb;

import java.sql.SQLException;
import java.util.Date;

import common.context.AustinContext;

/** The schedules of the jobs, table tsch_sch_schedule. */
public class GenSchSchScheduleTable extends GenTable
{
    public static GenSchSchSchedule getById(AustinContext ctx, int scheduleId) throws SQLException
    {
        return selectOne(ctx, GenSchSchSchedule.class, "select * from tsch_sch_schedule where sch_schedule_id = ?",
            scheduleId);
    }

    public static GenSchSchSchedule[] getByJobId(AustinContext ctx, int jobId) throws SQLException
    {
        return select(ctx, GenSchSchSchedule.class,
            "select * from tsch_sch_schedule where sch_job_id = ? order by sch_schedule_id", jobId);
    }

    /** The enabled schedules whose next running time has come, the earliest first. */
    public static GenSchSchSchedule[] getDue(AustinContext ctx, Date now) throws SQLException
    {
        return select(ctx, GenSchSchSchedule.class,
            "select * from tsch_sch_schedule where sch_enabled = 'E' and sch_next_running_time <= ? "
            + "order by sch_next_running_time, sch_schedule_id", now);
    }

    /** Inserts the row under a new id, which it stores in the row and returns. */
    public static int insert(AustinContext ctx, GenSchSchSchedule row) throws SQLException
    {
        row.sch_schedule_id = nextId(ctx, "seq_sch_sch");
        insertRow(ctx, "tsch_sch_schedule", new GenSchSchSchedule(row));
        return row.sch_schedule_id;
    }

    public static int update(AustinContext ctx, GenSchSchSchedule row) throws SQLException
    {
        return update(ctx, "update tsch_sch_schedule set sch_job_id = ?, sch_description = ?, sch_type = ?, "
            + "sch_enabled = ?, sch_start_time = ?, sch_next_running_time = ? where sch_schedule_id = ?",
            row.sch_job_id, row.sch_description, row.sch_type, row.sch_enabled, row.sch_start_time,
            row.sch_next_running_time, row.sch_schedule_id);
    }

    /**
     * Takes a due schedule for a run: sets its next running time (and enabled flag) only if the
     * schedule still has the next running time that was read; returns whether it did.
     */
    public static boolean claim(AustinContext ctx, int scheduleId, Date dueTime, Date nextTime, char enabled)
        throws SQLException
    {
        return update(ctx, "update tsch_sch_schedule set sch_next_running_time = ?, sch_enabled = ? "
            + "where sch_schedule_id = ? and sch_next_running_time = ?",
            nextTime, String.valueOf(enabled), scheduleId, dueTime) == 1;
    }

    public static int setEnabled(AustinContext ctx, int scheduleId, char enabled, Date nextTime) throws SQLException
    {
        return update(ctx, "update tsch_sch_schedule set sch_enabled = ?, sch_next_running_time = ? where sch_schedule_id = ?",
            String.valueOf(enabled), nextTime, scheduleId);
    }

    public static int delete(AustinContext ctx, int scheduleId) throws SQLException
    {
        return update(ctx, "delete from tsch_sch_schedule where sch_schedule_id = ?", scheduleId);
    }
}
