/*
 * Keeps the name-value parameters of a module instance in tper_ipa_instance_param, read and
 * removed all at once by instance id.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The parameters of the module instances. */
public class GenPerIpaInstanceParamTable extends GenTable
{
    private static final String TABLE = "tper_ipa_instance_param";

    public static GenPerIpaInstanceParam[] getParams(AustinContext ctx, int instanceId) throws SQLException
    {
        return select(ctx, GenPerIpaInstanceParam.class,
            "select * from " + TABLE + " where ipa_instance_id = ?", instanceId);
    }

    public static void insert(AustinContext ctx, GenPerIpaInstanceParam param) throws SQLException
    {
        insertRow(ctx, TABLE, param);
    }

    /**
     * GenPerPrfPreferencesTable.delete calls this before removing the instance row itself, after
     * checking the instance belongs to the user.
     */
    public static void deleteByInstance(AustinContext ctx, int instanceId) throws SQLException
    {
        update(ctx, "delete from " + TABLE + " where ipa_instance_id = ?", instanceId);
    }
}
