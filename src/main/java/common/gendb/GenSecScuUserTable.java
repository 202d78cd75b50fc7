package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The users, table tsec_scu_user. */
public class GenSecScuUserTable extends GenTable
{
    public static final int COMPANY_ID_DEFAULT_VALUE = -1;

    public static GenSecScuUser getById(AustinContext ctx, int userId) throws SQLException
    {
        return selectOne(ctx, GenSecScuUser.class, "select * from tsec_scu_user where scu_user_id = ?", userId);
    }

    public static GenSecScuUser getByName(AustinContext ctx, int companyId, String username) throws SQLException
    {
        return selectOne(ctx, GenSecScuUser.class,
            "select * from tsec_scu_user where scu_company_id = ? and scu_username = ?", companyId, username);
    }

    public static GenSecScuUser[] getByCompanyOrderedUsername(AustinContext ctx, int companyId) throws SQLException
    {
        return select(ctx, GenSecScuUser.class,
            "select * from tsec_scu_user where scu_company_id = ? order by scu_username", companyId);
    }

    /** Sets the log flag of the row's user; returns the rows changed. */
    public static int setActivityLogging(AustinContext ctx, GenSecScuUser user) throws SQLException
    {
        return update(ctx, "update tsec_scu_user set scu_log_flag = ? where scu_user_id = ?", user.scu_log_flag, user.scu_user_id);
    }

    /** Sets the log flag of every user of the row's company. */
    public static int setActivityLoggingForCompany(AustinContext ctx, GenSecScuUser user) throws SQLException
    {
        return update(ctx, "update tsec_scu_user set scu_log_flag = ? where scu_company_id = ?", user.scu_log_flag, user.scu_company_id);
    }

    /** Sets the log flag of every user. */
    public static int setActivityLoggingForAll(AustinContext ctx, GenSecScuUser user) throws SQLException
    {
        return update(ctx, "update tsec_scu_user set scu_log_flag = ?", user.scu_log_flag);
    }

    public static int updNotifyEmail(AustinContext ctx, GenSecScuUser user) throws SQLException
    {
        return update(ctx, "update tsec_scu_user set scu_notify_email = ? where scu_user_id = ?", user.scu_notify_email, user.scu_user_id);
    }
}
