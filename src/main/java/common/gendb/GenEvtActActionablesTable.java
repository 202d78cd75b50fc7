package common.gendb;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import common.context.AustinContext;
import common.db.IRsProcessor;
import common.error.AustinException;

/**
 * The alerts (actionables) delivered to recipients, table tevt_act_actionables. The readers take a
 * status to leave out (the DELETED alerts); the newest alerts come first. inst() is the processor
 * that makes the rows of a query over the table into GenEvtActActionables[].
 */
public class GenEvtActActionablesTable extends GenTable implements IRsProcessor
{
    private static final GenEvtActActionablesTable INSTANCE = new GenEvtActActionablesTable();

    public static GenEvtActActionablesTable inst()
    {
        return INSTANCE;
    }

    public Object process(AustinContext ctx, ResultSet rs) throws SQLException
    {
        List<GenEvtActActionables> rows = new ArrayList<GenEvtActActionables>();
        while (rs.next())
        {
            GenEvtActActionables row = new GenEvtActActionables();
            row.act_id = rs.getInt("act_id");
            row.act_company_id = rs.getInt("act_company_id");
            row.act_type = rs.getString("act_type");
            row.act_desc_sub_id = rs.getInt("act_desc_sub_id");
            row.act_event_group_name = rs.getString("act_event_group_name");
            row.act_level = rs.getString("act_level");
            row.act_timestamp = rs.getTimestamp("act_timestamp");
            row.act_text = rs.getString("act_text");
            row.act_status = rs.getString("act_status");
            row.act_event_name = hasColumn(rs, "act_event_name") ? rs.getString("act_event_name") : null;
            rows.add(row);
        }
        return rows.toArray(new GenEvtActActionables[rows.size()]);
    }

    /** Whether the query's rows have the column (the queries that list alerts by group leave the topic out). */
    private static boolean hasColumn(ResultSet rs, String column) throws SQLException
    {
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
        {
            if (column.equalsIgnoreCase(rs.getMetaData().getColumnLabel(i)))
            {
                return true;
            }
        }
        return false;
    }

    private static final String BY_RECIPIENT = "select * from tevt_act_actionables where act_company_id = ?"
        + " and act_recipient_type = ? and act_recipient_id = ? and (act_status is null or act_status <> ?)";

    public static int insert(AustinContext ctx, GenEvtActActionables row) throws AustinException
    {
        try
        {
            if (row.act_id == 0)
            {
                row.act_id = nextId(ctx, "seq_act_id");
            }
            return insertRow(ctx, "tevt_act_actionables", row);
        }
        catch (SQLException e)
        {
            throw new AustinException("GenEvtActActionables: " + e.getMessage(), e);
        }
    }

    /** The alert of the company with the id, or null. */
    public static GenEvtActActionables getById(AustinContext ctx, int companyId, int id) throws AustinException
    {
        try
        {
            return selectOne(ctx, GenEvtActActionables.class,
                "select * from tevt_act_actionables where act_company_id = ? and act_id = ?", companyId, id);
        }
        catch (SQLException e)
        {
            throw new AustinException("GenEvtActActionables: " + e.getMessage(), e);
        }
    }

    /** The recipient's alerts but those of the status. */
    public static GenEvtActActionables[] getByRecipientStatus(AustinContext ctx, int companyId, String recipientType,
        int recipientId, String notStatus) throws AustinException
    {
        try
        {
            return select(ctx, GenEvtActActionables.class, BY_RECIPIENT + " order by act_timestamp desc, act_id desc",
                companyId, recipientType, recipientId, notStatus);
        }
        catch (SQLException e)
        {
            throw new AustinException("GenEvtActActionables: " + e.getMessage(), e);
        }
    }

    /** The recipient's alerts of the event group and level (its first three letters, as the alerts bar counts them) but those of the status. */
    public static GenEvtActActionables[] getByRecipientGrpLvlStatus(AustinContext ctx, int companyId,
        String recipientType, int recipientId, String group, String level, String notStatus) throws AustinException
    {
        try
        {
            return select(ctx, GenEvtActActionables.class, BY_RECIPIENT
                + " and act_event_group_name = ? and upper(substr(act_level, 1, 3)) = upper(substr(?, 1, 3)) order by act_timestamp desc, act_id desc",
                companyId, recipientType, recipientId, notStatus, group, level);
        }
        catch (SQLException e)
        {
            throw new AustinException("GenEvtActActionables: " + e.getMessage(), e);
        }
    }

    /** The recipient's alerts of the type from the alert description but those of the status. */
    public static GenEvtActActionables[] getByRecipientDescIdStatus(AustinContext ctx, int companyId,
        String recipientType, int recipientId, String type, int descId, String notStatus) throws AustinException
    {
        try
        {
            return select(ctx, GenEvtActActionables.class, BY_RECIPIENT
                + " and act_type = ? and act_desc_sub_id = ? order by act_timestamp desc, act_id desc",
                companyId, recipientType, recipientId, notStatus, type, descId);
        }
        catch (SQLException e)
        {
            throw new AustinException("GenEvtActActionables: " + e.getMessage(), e);
        }
    }

    /** The number of alerts from the description that are not of the status. */
    public static int countByDescIdStatus(AustinContext ctx, int companyId, int descId, String notStatus)
        throws AustinException
    {
        try
        {
            return select(ctx, GenEvtActActionables.class, "select act_id from tevt_act_actionables where act_company_id = ?"
                + " and act_desc_sub_id = ? and (act_status is null or act_status <> ?)", companyId, descId, notStatus).length;
        }
        catch (SQLException e)
        {
            throw new AustinException("GenEvtActActionables: " + e.getMessage(), e);
        }
    }

    /** Sets the status of the company's alert with the row's id. */
    public static int updStatusById(AustinContext ctx, GenEvtActActionables row) throws AustinException
    {
        try
        {
            return update(ctx, "update tevt_act_actionables set act_status = ? where act_company_id = ? and act_id = ?",
                row.act_status, row.act_company_id, row.act_id);
        }
        catch (SQLException e)
        {
            throw new AustinException("GenEvtActActionables: " + e.getMessage(), e);
        }
    }

    public static int delById(AustinContext ctx, int companyId, int id) throws AustinException
    {
        try
        {
            return update(ctx, "delete from tevt_act_actionables where act_company_id = ? and act_id = ?", companyId, id);
        }
        catch (SQLException e)
        {
            throw new AustinException("GenEvtActActionables: " + e.getMessage(), e);
        }
    }

    /** Deletes the company's alerts of the type that came from the alert description. */
    public static int delByTypeDescId(AustinContext ctx, int companyId, String type, int descId) throws AustinException
    {
        try
        {
            return update(ctx, "delete from tevt_act_actionables where act_company_id = ? and act_type = ? and act_desc_sub_id = ?",
                companyId, type, descId);
        }
        catch (SQLException e)
        {
            throw new AustinException("GenEvtActActionables: " + e.getMessage(), e);
        }
    }
}
