/*
 * Reads and writes role privileges on catalogs and hierarchies through GenTable's select,
 * insertRow and update helpers, with each row a GenSecCapCtgAccessPrv. getByContainerRole and
 * deleteByContainerRole match the same three keys, so the rows one finds are the rows the other
 * removes.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The access privileges of roles to catalogs and hierarchies, table tsec_cap_ctg_access_prv. */
public class GenSecCapCtgAccessPrvTable extends GenTable
{
    public static GenSecCapCtgAccessPrv[] getByContainerRole(AustinContext ctx, String containerType, int containerId, int roleId)
        throws SQLException
    {
        // Not filtered by company; with no order by, rows come back in whatever order the database
        // gives.
        return select(ctx, GenSecCapCtgAccessPrv.class, "select * from tsec_cap_ctg_access_prv where cap_container_type = ?"
            + " and cap_container_id = ? and cap_role_id = ?", containerType, containerId, roleId);
    }

    /** The company's privileges on containers of the type, by container and role. */
    public static GenSecCapCtgAccessPrv[] getByType(AustinContext ctx, int companyId, String containerType) throws SQLException
    {
        // For example, container 5 with roles 1 and 2 comes before container 7 with role 1.
        return select(ctx, GenSecCapCtgAccessPrv.class, "select * from tsec_cap_ctg_access_prv where cap_company_id = ?"
            + " and cap_container_type = ? order by cap_container_id, cap_role_id", companyId, containerType);
    }

    public static void insert(AustinContext ctx, GenSecCapCtgAccessPrv row) throws SQLException
    {
        insertRow(ctx, "tsec_cap_ctg_access_prv", row);
    }

    public static void deleteByContainerRole(AustinContext ctx, String containerType, int containerId, int roleId) throws SQLException
    {
        // Removes every attribute collection the role has on the container, whatever its
        // permission.
        update(ctx, "delete from tsec_cap_ctg_access_prv where cap_container_type = ? and cap_container_id = ? and cap_role_id = ?",
            containerType, containerId, roleId);
    }
}
