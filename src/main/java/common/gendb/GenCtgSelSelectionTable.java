package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The selections of the catalogs, table tctg_sel_selection. */
public class GenCtgSelSelectionTable extends GenTable
{
    /** The id of no selection. */
    public static final int SELECTION_ID_DEFAULT_VALUE = -1;

    /** A new selection id. */
    public static int nextId(AustinContext ctx) throws SQLException
    {
        return nextId(ctx, "seq_ctg_sel");
    }

    public static int insert(AustinContext ctx, GenCtgSelSelection row) throws SQLException
    {
        return insertRow(ctx, "tctg_sel_selection", row);
    }

    /** Writes the row's name, hierarchy, object group, description and rule over the stored ones. */
    public static int update(AustinContext ctx, GenCtgSelSelection row) throws SQLException
    {
        return update(ctx, "update tctg_sel_selection set sel_name = ?, sel_ctr_id = ?, sel_object_group_id = ?, sel_desc = ?,"
            + " sel_rule = ? where sel_company_id = ? and sel_selection_id = ?", row.sel_name, row.sel_ctr_id,
            row.sel_object_group_id, row.sel_desc, row.sel_rule, row.sel_company_id, row.sel_selection_id);
    }

    public static int delete(AustinContext ctx, int companyId, int selectionId) throws SQLException
    {
        return update(ctx, "delete from tctg_sel_selection where sel_company_id = ? and sel_selection_id = ?", companyId, selectionId);
    }

    /** The company's selection of the id, or null. */
    public static GenCtgSelSelection getById(AustinContext ctx, int companyId, int selectionId) throws SQLException
    {
        return selectOne(ctx, GenCtgSelSelection.class, "select * from tctg_sel_selection where sel_company_id = ?"
            + " and sel_selection_id = ?", companyId, selectionId);
    }

    /** The company's selection of the name, or null. */
    public static GenCtgSelSelection getByName(AustinContext ctx, int companyId, String name) throws SQLException
    {
        return selectOne(ctx, GenCtgSelSelection.class, "select * from tctg_sel_selection where sel_company_id = ?"
            + " and sel_name = ?", companyId, name);
    }

    /** The company's selections of the catalog on the hierarchy. */
    public static GenCtgSelSelection[] getByCtgCtrId(AustinContext ctx, int companyId, int ctgId, int ctrId) throws SQLException
    {
        return select(ctx, GenCtgSelSelection.class, "select * from tctg_sel_selection where sel_company_id = ?"
            + " and sel_catalog_id = ? and sel_ctr_id = ?", companyId, ctgId, ctrId);
    }

    /** The company's selections that are not hidden, by name. */
    public static GenCtgSelSelection[] getVisibleByCompany(AustinContext ctx, int companyId) throws SQLException
    {
        return select(ctx, GenCtgSelSelection.class, "select * from tctg_sel_selection where sel_company_id = ?"
            + " and sel_hidden = 'N' order by sel_name", companyId);
    }
}
