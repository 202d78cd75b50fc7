package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The collaboration areas of the companies, table twfl_coa_collaboration_area. */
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
}
