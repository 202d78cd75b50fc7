/*
 * Reads and writes user rows. Users are found by id, by name within a company, or listed per
 * company in username order. Each update sets only its own columns, matched by user id, except the
 * activity-logging updates, which can cover a whole company or every user. insert writes every
 * field of the row, and delete removes one user row.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The users, table tsec_scu_user. */
public class GenSecScuUserTable extends GenTable
{
    public static final int COMPANY_ID_DEFAULT_VALUE = -1;

    public static GenSecScuUser getById(AustinContext ctx, int userId) throws SQLException
    {
        // Returns null when no user has the id.
        return selectOne(ctx, GenSecScuUser.class, "select * from tsec_scu_user where scu_user_id = ?", userId);
    }

    public static GenSecScuUser getByName(AustinContext ctx, int companyId, String username) throws SQLException
    {
        // The username is matched within one company, so the same name in two companies gives two
        // separate users.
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
        // Only the row's user id and log flag are used; the other fields may be empty.
        return update(ctx, "update tsec_scu_user set scu_log_flag = ? where scu_user_id = ?", user.scu_log_flag, user.scu_user_id);
    }

    /** Sets the log flag of every user of the row's company. */
    public static int setActivityLoggingForCompany(AustinContext ctx, GenSecScuUser user) throws SQLException
    {
        // Uses only the row's company id and log flag, and returns the number of that company's
        // users changed.
        return update(ctx, "update tsec_scu_user set scu_log_flag = ? where scu_company_id = ?", user.scu_log_flag, user.scu_company_id);
    }

    /** Sets the log flag of every user. */
    public static int setActivityLoggingForAll(AustinContext ctx, GenSecScuUser user) throws SQLException
    {
        // No where clause: the flag is written to every user of every company.
        return update(ctx, "update tsec_scu_user set scu_log_flag = ?", user.scu_log_flag);
    }

    public static int updNotifyEmail(AustinContext ctx, GenSecScuUser user) throws SQLException
    {
        return update(ctx, "update tsec_scu_user set scu_notify_email = ? where scu_user_id = ?", user.scu_notify_email, user.scu_user_id);
    }

    public static int insert(AustinContext ctx, GenSecScuUser user) throws SQLException
    {
        // Every field is written, the user id included; no sequence is drawn here, so the caller
        // must set the id first.
        return insertRow(ctx, "tsec_scu_user", user);
    }

    /** Writes the row's user name and profile (names, title, e-mail, address, phone, fax). */
    public static int updateProfile(AustinContext ctx, GenSecScuUser user) throws SQLException
    {
        // Password, disabled flag, log flag and notify e-mail are left as they are.
        return update(ctx, "update tsec_scu_user set scu_username = ?, scu_first_name = ?, scu_last_name = ?, scu_title = ?, "
            + "scu_email = ?, scu_address = ?, scu_phone = ?, scu_fax = ? where scu_user_id = ?", user.scu_username,
            user.scu_first_name, user.scu_last_name, user.scu_title, user.scu_email, user.scu_address, user.scu_phone,
            user.scu_fax, user.scu_user_id);
    }

    public static int updatePassword(AustinContext ctx, GenSecScuUser user) throws SQLException
    {
        // Writes the value exactly as the row holds it; no hashing happens here.
        return update(ctx, "update tsec_scu_user set scu_password = ? where scu_user_id = ?", user.scu_password, user.scu_user_id);
    }

    public static int updateDisabled(AustinContext ctx, GenSecScuUser user) throws SQLException
    {
        return update(ctx, "update tsec_scu_user set scu_disabled = ? where scu_user_id = ?", user.scu_disabled, user.scu_user_id);
    }

    public static int delete(AustinContext ctx, int userId) throws SQLException
    {
        // This touches only tsec_scu_user; the user's role and organization mappings have their
        // own delByUser methods.
        return update(ctx, "delete from tsec_scu_user where scu_user_id = ?", userId);
    }
}
