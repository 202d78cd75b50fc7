/*
 * Reads and writes the alert descriptions in tevt_ald_alert_description. An id is drawn with
 * getSequence and set on the row before insertAll stores it; reads go by id, by user and company,
 * or by company, event name and enabled value, and the lists come ordered by id. Every method
 * turns an SQLException into an AustinException naming the row class and keeping the original as
 * its cause.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;
import common.error.AustinException;

/** The alerts users defined on the program's events, table tevt_ald_alert_description. */
public class GenEvtAldAlertDescriptionTable extends GenTable
{
    /** The next id of an alert description. */
    public static int getSequence(AustinContext ctx) throws AustinException
    {
        try
        {
            // The id comes from the seq_ald_id sequence; callers fetch it here and put it in the
            // row before insertAll, which draws no id itself.
            return nextId(ctx, "seq_ald_id");
        }
        catch (SQLException e)
        {
            throw new AustinException("GenEvtAldAlertDescription: " + e.getMessage(), e);
        }
    }

    public static int insertAll(AustinContext ctx, GenEvtAldAlertDescription row) throws AustinException
    {
        try
        {
            // The row is stored with whatever id it carries, unlike the actionables insert, which
            // draws one when the id is 0.
            return insertRow(ctx, "tevt_ald_alert_description", row);
        }
        catch (SQLException e)
        {
            throw new AustinException("GenEvtAldAlertDescription: " + e.getMessage(), e);
        }
    }

    public static GenEvtAldAlertDescription getById(AustinContext ctx, int id) throws AustinException
    {
        try
        {
            // Not limited to a company, so the id alone picks the row.
            return selectOne(ctx, GenEvtAldAlertDescription.class,
                "select * from tevt_ald_alert_description where ald_id = ?", id);
        }
        catch (SQLException e)
        {
            throw new AustinException("GenEvtAldAlertDescription: " + e.getMessage(), e);
        }
    }

    /** The alerts the user defined in the company, by id. */
    public static GenEvtAldAlertDescription[] getByUserCmp(AustinContext ctx, int userId, int companyId) throws AustinException
    {
        try
        {
            return select(ctx, GenEvtAldAlertDescription.class,
                "select * from tevt_ald_alert_description where ald_user_id = ? and ald_company_id = ? order by ald_id",
                userId, companyId);
        }
        catch (SQLException e)
        {
            throw new AustinException("GenEvtAldAlertDescription: " + e.getMessage(), e);
        }
    }

    /** The enabled alerts of the company on the event. */
    public static GenEvtAldAlertDescription[] getEnabledByEvent(AustinContext ctx, int companyId, String eventName,
        String enabled) throws AustinException
    {
        try
        {
            // The enabled value is matched exactly as passed, so callers must pass the same stored
            // name the rows hold.
            return select(ctx, GenEvtAldAlertDescription.class, "select * from tevt_ald_alert_description"
                + " where ald_company_id = ? and ald_event_name = ? and ald_enabled = ? order by ald_id",
                companyId, eventName, enabled);
        }
        catch (SQLException e)
        {
            throw new AustinException("GenEvtAldAlertDescription: " + e.getMessage(), e);
        }
    }

    /** Sets whether the alert of the row's id is enabled; the row's other values are not used. */
    public static int updateEnabled(AustinContext ctx, GenEvtAldAlertDescription row) throws AustinException
    {
        try
        {
            // Only ald_enabled changes, and only the id limits the rows, not the company or the
            // user.
            return update(ctx, "update tevt_ald_alert_description set ald_enabled = ? where ald_id = ?",
                row.ald_enabled, row.ald_id);
        }
        catch (SQLException e)
        {
            throw new AustinException("GenEvtAldAlertDescription: " + e.getMessage(), e);
        }
    }

    public static int delById(AustinContext ctx, int id) throws AustinException
    {
        try
        {
            // As in getById, the id alone limits the delete.
            return update(ctx, "delete from tevt_ald_alert_description where ald_id = ?", id);
        }
        catch (SQLException e)
        {
            throw new AustinException("GenEvtAldAlertDescription: " + e.getMessage(), e);
        }
    }
}
