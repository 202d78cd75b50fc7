package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The user-defined logs of the catalogs and hierarchies, table tctg_udl_user_defined_log. */
public class GenCtgUdlUserDefinedLogTable extends GenTable
{
    public static int nextId(AustinContext ctx) throws SQLException
    {
        return nextId(ctx, "seq_ctg_udl");
    }

    public static int insert(AustinContext ctx, GenCtgUdlUserDefinedLog row) throws SQLException
    {
        return insertRow(ctx, "tctg_udl_user_defined_log", row);
    }

    /** Writes the row's name, description and running flag over the stored ones. */
    public static int update(AustinContext ctx, GenCtgUdlUserDefinedLog row) throws SQLException
    {
        return update(ctx, "update tctg_udl_user_defined_log set udl_name = ?, udl_description = ?, udl_running_log = ?"
            + " where udl_id = ?", row.udl_name, row.udl_description, row.udl_running_log, row.udl_id);
    }

    public static int delete(AustinContext ctx, int id) throws SQLException
    {
        return update(ctx, "delete from tctg_udl_user_defined_log where udl_id = ?", id);
    }

    /** The company's log of the id, or null. */
    public static GenCtgUdlUserDefinedLog getById(AustinContext ctx, int companyId, int id) throws SQLException
    {
        return selectOne(ctx, GenCtgUdlUserDefinedLog.class, "select * from tctg_udl_user_defined_log where udl_company_id = ?"
            + " and udl_id = ?", companyId, id);
    }

    /** The company's logs of the container, by name. */
    public static GenCtgUdlUserDefinedLog[] getByContainer(AustinContext ctx, int companyId, int containerId, String containerType)
        throws SQLException
    {
        return select(ctx, GenCtgUdlUserDefinedLog.class, "select * from tctg_udl_user_defined_log where udl_company_id = ?"
            + " and udl_container_id = ? and udl_container_type = ? order by udl_name, udl_id", companyId, containerId, containerType);
    }
}
