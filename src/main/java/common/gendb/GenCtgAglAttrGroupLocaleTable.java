package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/**
 * The locales of the attribute collections, table tctg_agl_attr_group_locale. Saving a
 * collection's locales closes its current rows with the save's version id and writes new ones.
 */
public class GenCtgAglAttrGroupLocaleTable extends GenTable
{
    public static final int CURRENT_VERSION = 999999999;

    public static int insert(AustinContext ctx, GenCtgAglAttrGroupLocale row) throws SQLException
    {
        return insertRow(ctx, "tctg_agl_attr_group_locale", row);
    }

    /** The collection's locales as of the version. */
    public static GenCtgAglAttrGroupLocale[] getByGroup(AustinContext ctx, int groupId, int versionId) throws SQLException
    {
        return select(ctx, GenCtgAglAttrGroupLocale.class,
            "select * from tctg_agl_attr_group_locale where agl_attr_group_id = ? and agl_version_id <= ? and (agl_next_version_id > ? or agl_next_version_id = ?)"
            + " order by agl_locale", groupId, versionId, versionId, CURRENT_VERSION);
    }

    /** Closes the collection's current rows with the version id. */
    public static int close(AustinContext ctx, int groupId, int versionId) throws SQLException
    {
        return update(ctx, "update tctg_agl_attr_group_locale set agl_next_version_id = ? where agl_attr_group_id = ? and agl_next_version_id = ?",
            versionId, groupId, CURRENT_VERSION);
    }

    public static int deleteByGroup(AustinContext ctx, int groupId) throws SQLException
    {
        return update(ctx, "delete from tctg_agl_attr_group_locale where agl_attr_group_id = ?", groupId);
    }
}
