/*
 * Stores, updates, reads and deletes the feed data sources in tctg_dso_data_source. Each failing
 * SQL call is rethrown as an AustinException that keeps the cause, with a message of
 * "GenCtgDsoDataSource: " followed by the SQL message. Both reads go through the private helper
 * all. getById and delById take the company from ctx.getCompanyId(), while update takes it from
 * the row and getDataSourcesList from its argument. So getById finds only sources of the context's
 * company.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;
import common.error.AustinException;

/** The data sources of the companies' feeds, table tctg_dso_data_source. */
public class GenCtgDsoDataSourceTable extends GenTable
{
    /** A new data source id. */
    public static int getSequence(AustinContext ctx) throws AustinException
    {
        try
        {
            return nextId(ctx, "seq_ctg_dso");
        }
        catch (SQLException e)
        {
            // For example, an SQL message "x" becomes "GenCtgDsoDataSource: x".
            throw new AustinException("GenCtgDsoDataSource: " + e.getMessage(), e);
        }
    }

    /**
     * Returns what insertRow gives; the row's id must already be set, normally from getSequence.
     */
    public static int insert(AustinContext ctx, GenCtgDsoDataSource row) throws AustinException
    {
        try
        {
            return insertRow(ctx, "tctg_dso_data_source", row);
        }
        catch (SQLException e)
        {
            throw new AustinException("GenCtgDsoDataSource: " + e.getMessage(), e);
        }
    }

    /** Writes the name, protocol and details of the company's data source with the row's id. */
    public static int update(AustinContext ctx, GenCtgDsoDataSource row) throws AustinException
    {
        try
        {
            // Binds the three new values first, then the company and id for the where clause. If
            // the row's id does not belong to its company, nothing is changed.
            return update(ctx, "update tctg_dso_data_source set dso_name = ?, dso_protocol_id = ?, dso_details = ?"
                + " where dso_company_id = ? and dso_id = ?", row.dso_name, row.dso_protocol_id, row.dso_details,
                row.dso_company_id, row.dso_id);
        }
        catch (SQLException e)
        {
            throw new AustinException("GenCtgDsoDataSource: " + e.getMessage(), e);
        }
    }

    /** The context's company's data source of the id, or null. */
    public static GenCtgDsoDataSource getById(AustinContext ctx, int id) throws AustinException
    {
        // The company comes from the context, not from an argument.
        GenCtgDsoDataSource[] rows = all(ctx, "select * from tctg_dso_data_source where dso_company_id = ? and dso_id = ?",
            ctx.getCompanyId(), id);
        // An empty result gives null; if several rows match, only the first is returned.
        return (rows.length == 0) ? null : rows[0];
    }

    /** The company's data sources, by name. */
    public static GenCtgDsoDataSource[] getDataSourcesList(AustinContext ctx, int companyId) throws AustinException
    {
        // upper(dso_name) makes the order ignore case, so "alpha" comes before "Beta".
        return all(ctx, "select * from tctg_dso_data_source where dso_company_id = ? order by upper(dso_name)", companyId);
    }

    /** Deletes the context's company's data source of the id. */
    public static int delById(AustinContext ctx, int id) throws AustinException
    {
        try
        {
            // The delete is limited to the context's company, so an id belonging to another
            // company removes nothing.
            return update(ctx, "delete from tctg_dso_data_source where dso_company_id = ? and dso_id = ?",
                ctx.getCompanyId(), id);
        }
        catch (SQLException e)
        {
            throw new AustinException("GenCtgDsoDataSource: " + e.getMessage(), e);
        }
    }

    /**
     * Shared by both reads so that their SQLException wrapping matches the other methods.
     */
    private static GenCtgDsoDataSource[] all(AustinContext ctx, String sql, Object... params) throws AustinException
    {
        try
        {
            return select(ctx, GenCtgDsoDataSource.class, sql, params);
        }
        catch (SQLException e)
        {
            throw new AustinException("GenCtgDsoDataSource: " + e.getMessage(), e);
        }
    }
}
