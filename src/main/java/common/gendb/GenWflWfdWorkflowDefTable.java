package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The workflow definitions of the companies, table twfl_wfd_workflow_def. */
public class GenWflWfdWorkflowDefTable extends GenTable
{
    /** A new workflow id. */
    public static int getSequence(AustinContext ctx) throws SQLException
    {
        return nextId(ctx, "seq_wfl_wfd");
    }

    public static int insert(AustinContext ctx, GenWflWfdWorkflowDef row) throws SQLException
    {
        return insertRow(ctx, "twfl_wfd_workflow_def", row);
    }

    /** Writes the row's name, description, container type, access group and graph. */
    public static int update(AustinContext ctx, GenWflWfdWorkflowDef row) throws SQLException
    {
        return update(ctx, "update twfl_wfd_workflow_def set wfd_name = ?, wfd_desc = ?, wfd_container_type = ?,"
            + " wfd_object_group_id = ?, wfd_gui_available = ?, wfd_gui_html = ? where wfd_id = ?",
            row.wfd_name, row.wfd_desc, row.wfd_container_type, row.wfd_object_group_id, row.wfd_gui_available,
            row.wfd_gui_html, row.wfd_id);
    }

    /** The workflow of the id, or null. */
    public static GenWflWfdWorkflowDef getById(AustinContext ctx, int id) throws SQLException
    {
        return selectOne(ctx, GenWflWfdWorkflowDef.class, "select * from twfl_wfd_workflow_def where wfd_id = ?", id);
    }

    /** The company's workflow of the name, or null. */
    public static GenWflWfdWorkflowDef getByName(AustinContext ctx, int companyId, String name) throws SQLException
    {
        return selectOne(ctx, GenWflWfdWorkflowDef.class,
            "select * from twfl_wfd_workflow_def where wfd_company_id = ? and wfd_name = ?", companyId, name);
    }

    /** The company's workflows, by name. */
    public static GenWflWfdWorkflowDef[] getByCompany(AustinContext ctx, int companyId) throws SQLException
    {
        return select(ctx, GenWflWfdWorkflowDef.class,
            "select * from twfl_wfd_workflow_def where wfd_company_id = ? order by upper(wfd_name)", companyId);
    }

    /** The company's workflows for containers of the type (a ContainerTypeEnum's stored name), by name. */
    public static GenWflWfdWorkflowDef[] getByType(AustinContext ctx, int companyId, String containerType)
        throws SQLException
    {
        return select(ctx, GenWflWfdWorkflowDef.class, "select * from twfl_wfd_workflow_def where wfd_company_id = ?"
            + " and wfd_container_type = ? order by upper(wfd_name)", companyId, containerType);
    }

    public static int delete(AustinContext ctx, int id) throws SQLException
    {
        return update(ctx, "delete from twfl_wfd_workflow_def where wfd_id = ?", id);
    }
}
