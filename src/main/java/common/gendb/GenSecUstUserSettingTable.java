/*
 * Stores per-user settings keyed by user, name and instance. get returns the matching row or null,
 * and set deletes any row with that key before inserting the new value.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The users' settings, table tsec_ust_user_setting. */
public class GenSecUstUserSettingTable extends GenTable
{
    public static GenSecUstUserSetting get(AustinContext ctx, int userId, String name, String instance) throws SQLException
    {
        return selectOne(ctx, GenSecUstUserSetting.class,
            "select * from tsec_ust_user_setting where ust_user_id = ? and ust_name = ? and ust_instance = ?", userId, name, instance);
    }

    /** Replaces the setting's value. */
    public static void set(AustinContext ctx, int userId, String name, String instance, String value) throws SQLException
    {
        // Deleting first means a new setting is simply added and an existing one is replaced
        // rather than duplicated by the insert.
        update(ctx, "delete from tsec_ust_user_setting where ust_user_id = ? and ust_name = ? and ust_instance = ?", userId, name, instance);
        update(ctx, "insert into tsec_ust_user_setting (ust_user_id, ust_name, ust_instance, ust_value) values (?, ?, ?, ?)",
            userId, name, instance, value);
    }
}
