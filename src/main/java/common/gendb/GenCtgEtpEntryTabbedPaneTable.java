package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The tabs of the sub-views of catalog views, table tctg_etp_entry_tabbed_pane. */
public class GenCtgEtpEntryTabbedPaneTable extends GenTable
{
    /** A new tab id. */
    public static int nextId(AustinContext ctx) throws SQLException
    {
        return nextId(ctx, "seq_ctg_etp");
    }

    public static int insert(AustinContext ctx, GenCtgEtpEntryTabbedPane row) throws SQLException
    {
        return insertRow(ctx, "tctg_etp_entry_tabbed_pane", row);
    }

    /**
     * The company's tabs of the sub-view of the view, in their order. A view belongs to one
     * container, so the container's type and id (given by the callers) choose nothing more.
     */
    public static GenCtgEtpEntryTabbedPane[] getByViewIdContainerTypeId(AustinContext ctx, int companyId, int viewId, int subViewId,
        String containerType, int containerId) throws SQLException
    {
        return select(ctx, GenCtgEtpEntryTabbedPane.class, "select * from tctg_etp_entry_tabbed_pane where etp_company_id = ?"
            + " and etp_view_id = ? and etp_sub_view_id = ? order by etp_seq, etp_tab_id", companyId, viewId, subViewId);
    }

    /** Deletes the company's tabs of the sub-view of the view. */
    public static int deleteByViewSub(AustinContext ctx, int companyId, int viewId, int subViewId) throws SQLException
    {
        return update(ctx, "delete from tctg_etp_entry_tabbed_pane where etp_company_id = ? and etp_view_id = ? and etp_sub_view_id = ?",
            companyId, viewId, subViewId);
    }
}
