package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The collaboration areas of the companies, table twfl_coa_collaboration_area, and their administrators (twfl_cap_col_area_admin). */
public class GenWflCoaCollaborationAreaTable extends GenTable
{
    /** The collaboration area of the id, or null. */
    public static GenWflCoaCollaborationArea getById(AustinContext ctx, int id) throws SQLException
    {
        return selectOne(ctx, GenWflCoaCollaborationArea.class,
            "select * from twfl_coa_collaboration_area where coa_id = ?", id);
    }

    /** The company's collaboration area of the name, or null. */
    public static GenWflCoaCollaborationArea getByName(AustinContext ctx, int companyId, String name)
        throws SQLException
    {
        return selectOne(ctx, GenWflCoaCollaborationArea.class,
            "select * from twfl_coa_collaboration_area where coa_company_id = ? and coa_name = ?", companyId, name);
    }

    /** The collaboration areas that use the workflow, by name. */
    public static GenWflCoaCollaborationArea[] getByWflId(AustinContext ctx, int wflId) throws SQLException
    {
        return select(ctx, GenWflCoaCollaborationArea.class,
            "select * from twfl_coa_collaboration_area where coa_wfd_id = ? order by upper(coa_name)", wflId);
    }

    /** The company's collaboration areas, by name. */
    public static GenWflCoaCollaborationArea[] getByCompany(AustinContext ctx, int companyId) throws SQLException
    {
        return select(ctx, GenWflCoaCollaborationArea.class,
            "select * from twfl_coa_collaboration_area where coa_company_id = ? order by upper(coa_name)", companyId);
    }

    /** The collaboration areas whose source or own container is the container of the type and id, by name. */
    public static GenWflCoaCollaborationArea[] getByContainer(AustinContext ctx, String containerType, int containerId)
        throws SQLException
    {
        return select(ctx, GenWflCoaCollaborationArea.class,
            "select * from twfl_coa_collaboration_area where coa_container_type = ? and (coa_src_container_id = ?"
            + " or coa_container_id = ?) order by upper(coa_name)", containerType, containerId, containerId);
    }

    public static int insert(AustinContext ctx, GenWflCoaCollaborationArea row) throws SQLException
    {
        return insertRow(ctx, "twfl_coa_collaboration_area", row);
    }

    /** Writes the row's values over the stored row of its id. */
    public static int update(AustinContext ctx, GenWflCoaCollaborationArea row) throws SQLException
    {
        return update(ctx, "update twfl_coa_collaboration_area set coa_name = ?, coa_wfd_id = ?, coa_desc = ?,"
            + " coa_container_type = ?, coa_src_container_id = ?, coa_container_id = ?, coa_object_group_id = ?,"
            + " coa_del_on_exit = ?, coa_add_entries = ?, coa_deadline_type = ?, coa_deadline_date = ?,"
            + " coa_deadline_duration = ? where coa_id = ?", row.coa_name, row.coa_wfd_id, row.coa_desc,
            row.coa_container_type, row.coa_src_container_id, row.coa_container_id, row.coa_object_group_id,
            row.coa_del_on_exit, row.coa_add_entries, row.coa_deadline_type, row.coa_deadline_date,
            row.coa_deadline_duration, row.coa_id);
    }

    /** Deletes the area with its administrators. */
    public static void delete(AustinContext ctx, int id) throws SQLException
    {
        update(ctx, "delete from twfl_cap_col_area_admin where cap_coa_id = ?", id);
        update(ctx, "delete from twfl_coa_collaboration_area where coa_id = ?", id);
    }

    /** The administrators of the area: {type, id, name} per user or role, in the order written. */
    public static String[][] getAdmins(AustinContext ctx, int id) throws SQLException
    {
        Admin[] rows = select(ctx, Admin.class,
            "select cap_type, cap_ref_id, cap_name from twfl_cap_col_area_admin where cap_coa_id = ?", id);
        String[][] admins = new String[rows.length][];
        for (int i = 0; i < rows.length; i++)
        {
            admins[i] = new String[] {rows[i].cap_type, String.valueOf(rows[i].cap_ref_id), rows[i].cap_name};
        }
        return admins;
    }

    /** Replaces the administrators of the type (a WorkflowPerformerTypeEnum's stored name) of the area. */
    public static void setAdmins(AustinContext ctx, int id, String type, int[] refIds, String[] names)
        throws SQLException
    {
        update(ctx, "delete from twfl_cap_col_area_admin where cap_coa_id = ? and cap_type = ?", id, type);
        for (int i = 0; i < refIds.length; i++)
        {
            update(ctx, "insert into twfl_cap_col_area_admin (cap_coa_id, cap_type, cap_ref_id, cap_name)"
                + " values (?, ?, ?, ?)", id, type, refIds[i], names[i]);
        }
    }

    /** A row of twfl_cap_col_area_admin. */
    static class Admin
    {
        String cap_type;
        int cap_ref_id;
        String cap_name;
    }
}
