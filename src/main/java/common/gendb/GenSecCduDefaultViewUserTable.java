/*
 * Keeps each user's default view per catalog or hierarchy, keyed by company, user, object type and
 * object id. No update statement is given, so changing a default means a delete followed by an
 * insert with the same keys. deleteByView clears one view from every user's choices.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The users' default views, table tsec_cdu_default_view_user. */
public class GenSecCduDefaultViewUserTable extends GenTable
{
    public static GenSecCduDefaultViewUser[] getByUser(AustinContext ctx, int companyId, int userId) throws SQLException
    {
        // With no order by, rows come in whatever order the database returns.
        return select(ctx, GenSecCduDefaultViewUser.class,
            "select * from tsec_cdu_default_view_user where cdu_company_id = ? and cdu_user_id = ?", companyId, userId);
    }

    /** Removes the user's default view of the object. */
    public static void delete(AustinContext ctx, int companyId, int userId, String objectType, int objectId) throws SQLException
    {
        // Matches all four keys, so the same user's defaults for other objects stay.
        update(ctx, "delete from tsec_cdu_default_view_user where cdu_company_id = ? and cdu_user_id = ? and cdu_object_type = ?"
            + " and cdu_object_id = ?", companyId, userId, objectType, objectId);
    }

    public static void insert(AustinContext ctx, int companyId, int userId, String objectType, int objectId, int viewId)
        throws SQLException
    {
        update(ctx, "insert into tsec_cdu_default_view_user (cdu_company_id, cdu_user_id, cdu_object_type, cdu_object_id, cdu_view_id)"
            + " values (?, ?, ?, ?, ?)", companyId, userId, objectType, objectId, viewId);
    }

    /** Removes every user's choice of the view as default. */
    public static void deleteByView(AustinContext ctx, int viewId) throws SQLException
    {
        // Not limited to a company; it matches the view id alone.
        update(ctx, "delete from tsec_cdu_default_view_user where cdu_view_id = ?", viewId);
    }
}
