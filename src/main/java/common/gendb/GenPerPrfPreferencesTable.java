package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The module instances on the users' home pages; every statement is limited to the user's rows. */
public class GenPerPrfPreferencesTable extends GenTable
{
    /** The instance id of a request that names none. */
    public static final int INSTANCE_ID_DEFAULT_VALUE = -1;

    private static final String TABLE = "tper_prf_preferences";

    public static GenPerPrfPreferences[] getPageInstances(AustinContext ctx, int pageId, int userId)
        throws SQLException
    {
        return select(ctx, GenPerPrfPreferences.class, "select * from " + TABLE
            + " where prf_page_id = ? and prf_user_id = ? order by prf_order, prf_instance_id", pageId, userId);
    }

    /** The instance if it belongs to the user, else null. */
    public static GenPerPrfPreferences getInstance(AustinContext ctx, int instanceId, int userId)
        throws SQLException
    {
        return selectOne(ctx, GenPerPrfPreferences.class,
            "select * from " + TABLE + " where prf_instance_id = ? and prf_user_id = ?", instanceId, userId);
    }

    /** Inserts a new instance with the next id and returns the id. */
    public static int insert(AustinContext ctx, int pageId, int userId, int moduleId, int order)
        throws SQLException
    {
        int id = nextId(ctx, "seq_prf_instance_id");
        insertRow(ctx, TABLE, new GenPerPrfPreferences(id, pageId, userId, moduleId, order));
        return id;
    }

    public static int updateOrder(AustinContext ctx, int instanceId, int userId, int order) throws SQLException
    {
        return update(ctx, "update " + TABLE + " set prf_order = ? where prf_instance_id = ? and prf_user_id = ?",
            order, instanceId, userId);
    }

    public static int updateMinimized(AustinContext ctx, int instanceId, int userId, int minimized)
        throws SQLException
    {
        return update(ctx, "update " + TABLE
            + " set prf_minimized = ? where prf_instance_id = ? and prf_user_id = ?", minimized, instanceId, userId);
    }

    /** Deletes the instance and its parameters. */
    public static void delete(AustinContext ctx, int instanceId, int userId) throws SQLException
    {
        if (getInstance(ctx, instanceId, userId) != null)
        {
            GenPerIpaInstanceParamTable.deleteByInstance(ctx, instanceId);
            update(ctx, "delete from " + TABLE + " where prf_instance_id = ?", instanceId);
        }
    }
}
