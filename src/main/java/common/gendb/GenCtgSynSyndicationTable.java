package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The exports of the companies, table tctg_syn_syndication. */
public class GenCtgSynSyndicationTable extends GenTable
{
    /** Inserts the row under a new id, which it returns. */
    public static int insert(AustinContext ctx, GenCtgSynSyndication row) throws SQLException
    {
        row.syn_id = nextId(ctx, "seq_ctg_syn");
        insertRow(ctx, "tctg_syn_syndication", row);
        return row.syn_id;
    }

    public static GenCtgSynSyndication getById(AustinContext ctx, int companyId, int id) throws SQLException
    {
        return selectOne(ctx, GenCtgSynSyndication.class,
            "select * from tctg_syn_syndication where syn_company_id = ? and syn_id = ?", companyId, id);
    }

    public static GenCtgSynSyndication getByName(AustinContext ctx, int companyId, String name) throws SQLException
    {
        return selectOne(ctx, GenCtgSynSyndication.class,
            "select * from tctg_syn_syndication where syn_company_id = ? and syn_name = ?", companyId, name);
    }

    /** The company's exports by name; of one catalog and hierarchy where those ids are not -1. */
    public static GenCtgSynSyndication[] getByCompany(AustinContext ctx, int companyId, int catalogId, int ctrId)
        throws SQLException
    {
        return select(ctx, GenCtgSynSyndication.class, "select * from tctg_syn_syndication where syn_company_id = ?"
            + " and (? = -1 or syn_catalog_id = ?) and (? = -1 or syn_ctr_id = ?) order by syn_name",
            companyId, catalogId, catalogId, ctrId, ctrId);
    }

    public static void setJobId(AustinContext ctx, int id, int jobId) throws SQLException
    {
        update(ctx, "update tctg_syn_syndication set syn_job_id = ? where syn_id = ?", jobId, id);
    }

    /** Deletes the company's exports of the catalog with the hierarchy (taken off the catalog). */
    public static int delByCtgIdCatTreeId(AustinContext ctx, int companyId, int catalogId, int ctrId) throws SQLException
    {
        return update(ctx, "delete from tctg_syn_syndication where syn_company_id = ? and syn_catalog_id = ? and syn_ctr_id = ?",
            companyId, catalogId, ctrId);
    }

    public static void delete(AustinContext ctx, int companyId, int id) throws SQLException
    {
        update(ctx, "delete from tctg_syn_syndication where syn_company_id = ? and syn_id = ?", companyId, id);
    }

    /** The company's export waiting for the approval request of the id, or null. */
    public static GenCtgSynSyndication getByRequest(AustinContext ctx, int companyId, int requestId) throws SQLException
    {
        return selectOne(ctx, GenCtgSynSyndication.class,
            "select * from tctg_syn_syndication where syn_company_id = ? and syn_request_id = ?", companyId, requestId);
    }
}
