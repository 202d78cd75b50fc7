/*
 * Stores the companies' distribution targets and finds them by id, by company or by company and
 * name. insert draws an id from the sequence seq_dis_dst and writes it into the row before
 * inserting, so the caller's row carries the new id afterwards. delete first takes the
 * distribution out of the group lists in tdis_dgm_distribution_group_map, limited to groups of the
 * same company, and then removes the distribution row itself.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The distributions of the companies, table tdis_dst_distribution. */
public class GenDisDstDistributionTable extends GenTable
{
    /**
     * Matches on dst_id alone, not on the company.
     */
    public static GenDisDstDistribution getById(AustinContext ctx, int id) throws SQLException
    {
        return selectOne(ctx, GenDisDstDistribution.class, "select * from tdis_dst_distribution where dst_id = ?", id);
    }

    /** The company's distributions by name. */
    public static GenDisDstDistribution[] getByCompany(AustinContext ctx, int companyId) throws SQLException
    {
        return select(ctx, GenDisDstDistribution.class,
            "select * from tdis_dst_distribution where dst_company_id = ? order by dst_name", companyId);
    }

    public static GenDisDstDistribution getByName(AustinContext ctx, int companyId, String name) throws SQLException
    {
        // Matches on the company and the exact name.
        return selectOne(ctx, GenDisDstDistribution.class,
            "select * from tdis_dst_distribution where dst_company_id = ? and dst_name = ?", companyId, name);
    }

    /** Inserts the row under a new id, which it returns. */
    public static int insert(AustinContext ctx, GenDisDstDistribution row) throws SQLException
    {
        // The id is set on the row before insertRow so that the inserted row includes it.
        row.dst_id = nextId(ctx, "seq_dis_dst");
        insertRow(ctx, "tdis_dst_distribution", row);
        return row.dst_id;
    }

    /** Writes every column of the row. */
    public static void updateAll(AustinContext ctx, GenDisDstDistribution row) throws SQLException
    {
        // dst_company_id is not among the set columns, so this update cannot move a distribution
        // to another company; the row is found by dst_id alone.
        update(ctx, "update tdis_dst_distribution set dst_name = ?, dst_type = ?, dst_path = ?, dst_userid = ?, dst_password = ?,"
            + " dst_hostname = ?, dst_email = ? where dst_id = ?", row.dst_name, row.dst_type, row.dst_path, row.dst_userid,
            row.dst_password, row.dst_hostname, row.dst_email, row.dst_id);
    }

    /** Deletes the company's distribution and takes it out of the company's groups. */
    public static void delete(AustinContext ctx, int companyId, int id) throws SQLException
    {
        // The group-map rows go first so that no group list is left naming a distribution whose
        // row is gone; the subquery confines this to the groups owned by companyId.
        update(ctx, "delete from tdis_dgm_distribution_group_map where dgm_distribution_id = ? and dgm_group_id in"
            + " (select dgr_id from tdis_dgr_distribution_group where dgr_company_id = ?)", id, companyId);
        // For an id that belongs to another company this statement deletes nothing.
        update(ctx, "delete from tdis_dst_distribution where dst_company_id = ? and dst_id = ?", companyId, id);
    }
}
