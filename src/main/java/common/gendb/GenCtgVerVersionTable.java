/*
 * Reads and writes the version rows of catalogs and hierarchies through the inherited GenTable
 * helpers, keyed by container type and id or by version id. insert takes the version id from the
 * caller rather than from a sequence, so the caller must supply a fresh one. The lookups by
 * container match on type and id alone, not on company.
 */
package common.gendb;

import java.sql.SQLException;
import java.util.Date;

import common.context.AustinContext;

/** The versions of the catalogs and hierarchies, table tctg_ver_version. */
public class GenCtgVerVersionTable extends GenTable
{
    /** The versions of the container (a ContainerTypeEnum's stored name and its id), newest first. */
    public static GenCtgVerVersion[] getByContainer(AustinContext ctx, String containerType, int containerId) throws SQLException
    {
        // Newest first holds only as long as version ids grow with each insert, since the order is
        // by ver_id and not by ver_date.
        return select(ctx, GenCtgVerVersion.class, "select * from tctg_ver_version where ver_container_type = ?"
            + " and ver_container_id = ? order by ver_id desc", containerType, containerId);
    }

    public static void insert(AustinContext ctx, int id, int companyId, String containerType, int containerId, String name,
        String type) throws SQLException
    {
        // The version's date is the application's clock at the moment of the call, not a value the
        // caller passes.
        update(ctx, "insert into tctg_ver_version (ver_id, ver_company_id, ver_container_type, ver_container_id, ver_name, ver_type,"
            + " ver_date) values (?, ?, ?, ?, ?, ?, ?)", id, companyId, containerType, containerId, name, type, new Date());
    }

    public static void rename(AustinContext ctx, int id, String name) throws SQLException
    {
        // Matches on ver_id alone.
        update(ctx, "update tctg_ver_version set ver_name = ? where ver_id = ?", name, id);
    }

    public static void deleteByContainer(AustinContext ctx, String containerType, int containerId) throws SQLException
    {
        // Removes every version of the container in one statement.
        update(ctx, "delete from tctg_ver_version where ver_container_type = ? and ver_container_id = ?", containerType, containerId);
    }
}
