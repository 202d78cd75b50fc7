package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;
import common.error.AustinException;

/** The feeds (imports) of the companies, table tctg_fee_feed. */
public class GenCtgFeeFeedTable extends GenTable
{
    /** A new feed id. */
    public static int getSequence(AustinContext ctx) throws AustinException
    {
        try
        {
            return nextId(ctx, "seq_ctg_fee");
        }
        catch (SQLException e)
        {
            throw new AustinException("GenCtgFeeFeed: " + e.getMessage(), e);
        }
    }

    /** Inserts the row with the id it holds (from getSequence). */
    public static int insert(AustinContext ctx, GenCtgFeeFeed row) throws AustinException
    {
        try
        {
            return insertRow(ctx, "tctg_fee_feed", row);
        }
        catch (SQLException e)
        {
            throw new AustinException("GenCtgFeeFeed: " + e.getMessage(), e);
        }
    }

    /** The context's company's feed of the id, or null. */
    public static GenCtgFeeFeed getById(AustinContext ctx, int id) throws AustinException
    {
        return one(ctx, "select * from tctg_fee_feed where fee_company_id = ? and fee_id = ?", ctx.getCompanyId(), id);
    }

    /** The company's feed of the name, or null. */
    public static GenCtgFeeFeed getByName(AustinContext ctx, int companyId, String name) throws AustinException
    {
        return one(ctx, "select * from tctg_fee_feed where fee_company_id = ? and fee_name = ?", companyId, name);
    }

    /** The company's feeds, by name. */
    public static GenCtgFeeFeed[] getByCompany(AustinContext ctx, int companyId) throws AustinException
    {
        return all(ctx, "select * from tctg_fee_feed where fee_company_id = ? order by upper(fee_name)", companyId);
    }

    /** The company's feeds that fetch from the data source. */
    public static GenCtgFeeFeed[] getByDataSrcId(AustinContext ctx, int companyId, int dataSourceId) throws AustinException
    {
        return all(ctx, "select * from tctg_fee_feed where fee_company_id = ? and fee_data_source_id = ? order by fee_id",
            companyId, dataSourceId);
    }

    /** The company's feed that the scheduler job runs, or null. */
    public static GenCtgFeeFeed getByJobId(AustinContext ctx, int companyId, int jobId) throws AustinException
    {
        return one(ctx, "select * from tctg_fee_feed where fee_company_id = ? and fee_job_id = ?", companyId, jobId);
    }

    /** Records the document the feed fetched last. */
    public static int updDocStorePath(AustinContext ctx, int companyId, int id, String path) throws AustinException
    {
        return upd(ctx, "update tctg_fee_feed set fee_doc_store_path = ? where fee_company_id = ? and fee_id = ?", path,
            companyId, id);
    }

    public static int delById(AustinContext ctx, int companyId, int id) throws AustinException
    {
        return upd(ctx, "delete from tctg_fee_feed where fee_company_id = ? and fee_id = ?", companyId, id);
    }

    /** Deletes the company's feeds into the catalog that go by the hierarchy (a secondary hierarchy taken off the catalog). */
    public static int delByCtgIdCatTreeId(AustinContext ctx, int companyId, int catalogId, int categoryTreeId)
        throws AustinException
    {
        return upd(ctx, "delete from tctg_fee_feed where fee_company_id = ? and fee_catalog_id = ? and fee_category_tree_id = ?",
            companyId, catalogId, categoryTreeId);
    }

    private static GenCtgFeeFeed one(AustinContext ctx, String sql, Object... params) throws AustinException
    {
        GenCtgFeeFeed[] rows = all(ctx, sql, params);
        return (rows.length == 0) ? null : rows[0];
    }

    private static GenCtgFeeFeed[] all(AustinContext ctx, String sql, Object... params) throws AustinException
    {
        try
        {
            return select(ctx, GenCtgFeeFeed.class, sql, params);
        }
        catch (SQLException e)
        {
            throw new AustinException("GenCtgFeeFeed: " + e.getMessage(), e);
        }
    }

    private static int upd(AustinContext ctx, String sql, Object... params) throws AustinException
    {
        try
        {
            return update(ctx, sql, params);
        }
        catch (SQLException e)
        {
            throw new AustinException("GenCtgFeeFeed: " + e.getMessage(), e);
        }
    }
}
