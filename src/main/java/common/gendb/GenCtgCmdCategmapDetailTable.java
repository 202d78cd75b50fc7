/*
 * Draws ids for, stores, reads and deletes the rule rows of tctg_cmd_categmap_detail. Every method
 * wraps a failing SQLException in an AustinException. getSequence draws the next value of
 * seq_ctg_cmd, which a caller puts into a new GenCtgCmdCategmapDetail before insertAll. Deleting
 * rules here leaves their rows in tctg_cmc_categmap_categories. Those are removed through
 * GenCtgCmcCategmapCategoriesTable, and its delByMapId must run before delByMapId here because it
 * looks up the rule ids in this table.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;
import common.error.AustinException;

/** The rules of the categorization maps, table tctg_cmd_categmap_detail. */
public class GenCtgCmdCategmapDetailTable extends GenTable
{
    /** A new rule id. */
    public static int getSequence(AustinContext ctx) throws AustinException
    {
        try
        {
            return nextId(ctx, "seq_ctg_cmd");
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /**
     * Writes the row as it stands, including its rule id, so that id must be set first, normally
     * from getSequence.
     */
    public static void insertAll(AustinContext ctx, GenCtgCmdCategmapDetail row) throws AustinException
    {
        try
        {
            insertRow(ctx, "tctg_cmd_categmap_detail", row);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The rules of the company's map, in the order they were made. */
    public static GenCtgCmdCategmapDetail[] getByMapId(AustinContext ctx, int companyId, int categmapId) throws AustinException
    {
        try
        {
            return select(ctx, GenCtgCmdCategmapDetail.class, "select * from tctg_cmd_categmap_detail"
                + " where cmd_company_id = ? and cmd_categmap_id = ? order by cmd_detail_id", companyId, categmapId);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The company's rule of the id, or null. */
    public static GenCtgCmdCategmapDetail getByDetailId(AustinContext ctx, int companyId, int detailId) throws AustinException
    {
        try
        {
            // Looks the rule up by company and rule id alone; the map id is not needed to find it.
            return selectOne(ctx, GenCtgCmdCategmapDetail.class, "select * from tctg_cmd_categmap_detail"
                + " where cmd_company_id = ? and cmd_detail_id = ?", companyId, detailId);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    public static int delByDetailId(AustinContext ctx, int companyId, int detailId) throws AustinException
    {
        try
        {
            // Deletes the rule row only; its categories must be deleted separately by rule id.
            return update(ctx, "delete from tctg_cmd_categmap_detail where cmd_company_id = ? and cmd_detail_id = ?", companyId,
                detailId);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /**
     * Removes all of a map's rules in one statement.
     */
    public static int delByMapId(AustinContext ctx, int companyId, int categmapId) throws AustinException
    {
        try
        {
            return update(ctx, "delete from tctg_cmd_categmap_detail where cmd_company_id = ? and cmd_categmap_id = ?", companyId,
                categmapId);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }
}
