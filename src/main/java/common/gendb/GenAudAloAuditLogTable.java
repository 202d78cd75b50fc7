package common.gendb;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import common.context.AustinContext;

/** The audit log of the events, table taud_alo_audit_log. */
public class GenAudAloAuditLogTable extends GenTable
{
    /** The event of the user's company by its id, or null. */
    public static GenAudAloAuditLog getById(AustinContext ctx, int id) throws SQLException
    {
        return selectOne(ctx, GenAudAloAuditLog.class, "select * from taud_alo_audit_log where alo_id = ? and alo_company_id = ?",
            id, ctx.getCompanyId());
    }

    /** The company's events of the given names from (inclusive) to (exclusive), oldest first. */
    public static GenAudAloAuditLog[] getByEventsAndPeriod(AustinContext ctx, int companyId, List names, Date from, Date to)
        throws SQLException
    {
        if (names.isEmpty())
        {
            return new GenAudAloAuditLog[0];
        }
        StringBuffer sql = new StringBuffer("select * from taud_alo_audit_log where alo_company_id = ?"
            + " and alo_timestamp >= ? and alo_timestamp < ? and alo_event_name in (");
        List<Object> params = new ArrayList<Object>();
        params.add(Integer.valueOf(companyId));
        params.add(from);
        params.add(to);
        for (int i = 0; i < names.size(); i++)
        {
            sql.append(i == 0 ? "?" : ", ?");
            params.add(names.get(i));
        }
        sql.append(") order by alo_timestamp, alo_id");
        return select(ctx, GenAudAloAuditLog.class, sql.toString(), params.toArray());
    }

    /** Adds an entry under the next id of seq_aud_alo; returns the id. */
    public static int insert(AustinContext ctx, int companyId, String eventName, int userId, Date timestamp, String description)
        throws SQLException
    {
        int id = nextId(ctx, "seq_aud_alo");
        insertRow(ctx, "taud_alo_audit_log", new GenAudAloAuditLog(id, companyId, eventName, userId, timestamp, description));
        return id;
    }

    /**
     * The company's entries from (inclusive) to (exclusive), oldest first; of the user where the
     * user id is not -1, of the named events where names are given (null: all).
     */
    public static GenAudAloAuditLog[] getByUserEventsAndPeriod(AustinContext ctx, int companyId, int userId, String[] names,
        Date from, Date to) throws SQLException
    {
        StringBuffer sql = new StringBuffer("select * from taud_alo_audit_log where alo_company_id = ?"
            + " and alo_timestamp >= ? and alo_timestamp < ?");
        List<Object> params = new ArrayList<Object>();
        params.add(Integer.valueOf(companyId));
        params.add(from);
        params.add(to);
        if (userId != -1)
        {
            sql.append(" and alo_user_id = ?");
            params.add(Integer.valueOf(userId));
        }
        if (names != null)
        {
            sql.append(" and alo_event_name in (''");
            for (int i = 0; i < names.length; i++)
            {
                sql.append(", ?");
                params.add(names[i]);
            }
            sql.append(")");
        }
        sql.append(" order by alo_timestamp, alo_id");
        return select(ctx, GenAudAloAuditLog.class, sql.toString(), params.toArray());
    }
}
