package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/**
 * The distribution groups of the companies (tdis_dgr_distribution_group) and the distributions of
 * each, in their order (tdis_dgm_distribution_group_map).
 */
public class GenDisDgrDistributionGroupTable extends GenTable
{
    public static GenDisDgrDistributionGroup getById(AustinContext ctx, int companyId, int id) throws SQLException
    {
        return selectOne(ctx, GenDisDgrDistributionGroup.class,
            "select * from tdis_dgr_distribution_group where dgr_company_id = ? and dgr_id = ?", companyId, id);
    }

    /** The company's groups by name. */
    public static GenDisDgrDistributionGroup[] getByCompany(AustinContext ctx, int companyId) throws SQLException
    {
        return select(ctx, GenDisDgrDistributionGroup.class,
            "select * from tdis_dgr_distribution_group where dgr_company_id = ? order by dgr_name", companyId);
    }

    /** Inserts the row under a new id, which it returns. */
    public static int insert(AustinContext ctx, GenDisDgrDistributionGroup row) throws SQLException
    {
        row.dgr_id = nextId(ctx, "seq_dis_dgr");
        insertRow(ctx, "tdis_dgr_distribution_group", row);
        return row.dgr_id;
    }

    public static void rename(AustinContext ctx, int id, String name) throws SQLException
    {
        update(ctx, "update tdis_dgr_distribution_group set dgr_name = ? where dgr_id = ?", name, id);
    }

    /** Deletes the company's group with its list of distributions. */
    public static void delete(AustinContext ctx, int companyId, int id) throws SQLException
    {
        if (getById(ctx, companyId, id) != null)
        {
            update(ctx, "delete from tdis_dgm_distribution_group_map where dgm_group_id = ?", id);
            update(ctx, "delete from tdis_dgr_distribution_group where dgr_id = ?", id);
        }
    }

    /** The ids of the group's distributions, in their order. */
    public static int[] getDistributionIds(AustinContext ctx, int id) throws SQLException
    {
        Member[] rows = select(ctx, Member.class,
            "select dgm_distribution_id from tdis_dgm_distribution_group_map where dgm_group_id = ? order by dgm_position", id);
        int[] ids = new int[rows.length];
        for (int i = 0; i < rows.length; i++)
        {
            ids[i] = rows[i].dgm_distribution_id;
        }
        return ids;
    }

    /** Makes the distributions of the ids, in their order, the group's list. */
    public static void setDistributionIds(AustinContext ctx, int id, int[] distributionIds) throws SQLException
    {
        update(ctx, "delete from tdis_dgm_distribution_group_map where dgm_group_id = ?", id);
        for (int i = 0; i < distributionIds.length; i++)
        {
            update(ctx, "insert into tdis_dgm_distribution_group_map (dgm_group_id, dgm_distribution_id, dgm_position)"
                + " values (?, ?, ?)", id, distributionIds[i], i);
        }
    }

    /** A row of the group's list as read. */
    static class Member
    {
        int dgm_distribution_id;
    }
}
