package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The alerts users defined on the program's events, table tevt_ald_alert_description. */
public class GenEvtAldAlertDescriptionTable extends GenTable
{
    /** The next id of an alert description. */
    public static int getSequence(AustinContext ctx) throws SQLException
    {
        return nextId(ctx, "seq_ald_id");
    }

    public static int insertAll(AustinContext ctx, GenEvtAldAlertDescription row) throws SQLException
    {
        return insertRow(ctx, "tevt_ald_alert_description", row);
    }

    public static GenEvtAldAlertDescription getById(AustinContext ctx, int id) throws SQLException
    {
        return selectOne(ctx, GenEvtAldAlertDescription.class,
            "select * from tevt_ald_alert_description where ald_id = ?", id);
    }

    /** The alerts the user defined in the company, by id. */
    public static GenEvtAldAlertDescription[] getByUserCmp(AustinContext ctx, int userId, int companyId) throws SQLException
    {
        return select(ctx, GenEvtAldAlertDescription.class,
            "select * from tevt_ald_alert_description where ald_user_id = ? and ald_company_id = ? order by ald_id",
            userId, companyId);
    }

    /** The enabled alerts of the company on the event. */
    public static GenEvtAldAlertDescription[] getEnabledByEvent(AustinContext ctx, int companyId, String eventName,
        String enabled) throws SQLException
    {
        return select(ctx, GenEvtAldAlertDescription.class, "select * from tevt_ald_alert_description"
            + " where ald_company_id = ? and ald_event_name = ? and ald_enabled = ? order by ald_id",
            companyId, eventName, enabled);
    }

    /** Sets whether the alert of the row's id is enabled; the row's other values are not used. */
    public static int updateEnabled(AustinContext ctx, GenEvtAldAlertDescription row) throws SQLException
    {
        return update(ctx, "update tevt_ald_alert_description set ald_enabled = ? where ald_id = ?",
            row.ald_enabled, row.ald_id);
    }

    public static int delById(AustinContext ctx, int id) throws SQLException
    {
        return update(ctx, "delete from tevt_ald_alert_description where ald_id = ?", id);
    }
}
