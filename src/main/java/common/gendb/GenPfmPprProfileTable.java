package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The performance profiles (tpfm_ppr_profile). */
public class GenPfmPprProfileTable extends GenTable
{
    public static final int PROFILE_ID_DEFAULT_VALUE = -1;

    /** The profiles kept by a purge: the latest ones. */
    static final int KEPT_BY_PURGE = 10000;

    /** Inserts the profile under the next id and returns the id. */
    public static int insert(AustinContext ctx, GenPfmPprProfile row) throws SQLException
    {
        row.ppr_profile_id = nextId(ctx, "seq_ppr_profile");
        insertRow(ctx, "tpfm_ppr_profile", row);
        return row.ppr_profile_id;
    }

    public static GenPfmPprProfile getById(AustinContext ctx, int profileId) throws SQLException
    {
        return selectOne(ctx, GenPfmPprProfile.class, "select * from tpfm_ppr_profile where ppr_profile_id = ?",
            Integer.valueOf(profileId));
    }

    /** The profile of the job run with the index, or null. */
    public static GenPfmPprProfile getByScheduleIndex(AustinContext ctx, int index) throws SQLException
    {
        return selectOne(ctx, GenPfmPprProfile.class,
            "select * from tpfm_ppr_profile where ppr_sch_index = ? order by ppr_profile_id desc", Integer.valueOf(index));
    }

    /**
     * The company's profiles that took at least the elapsed ms and whose names are like one of the
     * two patterns, the latest first.
     */
    public static GenPfmPprProfile[] getByCompanyNames(AustinContext ctx, int companyId, int elapsed, String pattern1,
        String pattern2) throws SQLException
    {
        return select(ctx, GenPfmPprProfile.class,
            "select ppr_profile_id, ppr_company_id, ppr_user_id, ppr_name, ppr_start_time, ppr_elapsed from tpfm_ppr_profile"
            + " where ppr_company_id = ? and ppr_elapsed >= ? and (ppr_name like ? or ppr_name like ?)"
            + " order by ppr_start_time desc, ppr_profile_id desc",
            Integer.valueOf(companyId), Integer.valueOf(elapsed), pattern1, pattern2);
    }

    /**
     * The durations of the profiles, the latest first: those of the name (or named like the pattern
     * where the name is null), of the company and user of the codes and started between the times
     * (any where null).
     */
    public static GenPfmPprProfile[] getElapsed(AustinContext ctx, String name, String pattern, String companyCode,
        String username, java.util.Date from, java.util.Date to) throws SQLException
    {
        StringBuilder sql = new StringBuilder("select ppr_elapsed from tpfm_ppr_profile where ");
        java.util.List<Object> params = new java.util.ArrayList<Object>();
        sql.append((name != null) ? "ppr_name = ?" : "ppr_name like ?");
        params.add((name != null) ? name : pattern);
        if (companyCode != null)
        {
            sql.append(" and ppr_company_id in (select cmp_id from tsec_cmp_company where cmp_code = ?)");
            params.add(companyCode);
        }
        if (username != null)
        {
            sql.append(" and ppr_user_id in (select scu_user_id from tsec_scu_user where scu_username = ?)");
            params.add(username);
        }
        if (from != null)
        {
            sql.append(" and ppr_start_time >= ?");
            params.add(new java.sql.Timestamp(from.getTime()));
        }
        if (to != null)
        {
            sql.append(" and ppr_start_time < ?");
            params.add(new java.sql.Timestamp(to.getTime()));
        }
        sql.append(" order by ppr_profile_id desc");
        return select(ctx, GenPfmPprProfile.class, sql.toString(), params.toArray());
    }

    /** Deletes the company's profiles whose names are like the pattern. */
    public static int deleteByCompanyName(AustinContext ctx, int companyId, String pattern) throws SQLException
    {
        return update(ctx, "delete from tpfm_ppr_profile where ppr_company_id = ? and ppr_name like ?",
            Integer.valueOf(companyId), pattern);
    }

    /** Deletes all but the latest profiles (KEPT_BY_PURGE of them). */
    public static int purge(AustinContext ctx) throws SQLException
    {
        return update(ctx, "delete from tpfm_ppr_profile where ppr_profile_id <="
            + " (select coalesce(max(ppr_profile_id), 0) from tpfm_ppr_profile) - ?",
            Integer.valueOf(KEPT_BY_PURGE));
    }
}
