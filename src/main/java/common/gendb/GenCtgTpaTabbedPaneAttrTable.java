package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The attribute collections on the tabs of catalog views, table tctg_tpa_tabbed_pane_attr. */
public class GenCtgTpaTabbedPaneAttrTable extends GenTable
{
    public static int insert(AustinContext ctx, GenCtgTpaTabbedPaneAttr row) throws SQLException
    {
        return insertRow(ctx, "tctg_tpa_tabbed_pane_attr", row);
    }

    /** The company's collections on the tab, in their order. */
    public static GenCtgTpaTabbedPaneAttr[] getByTabId(AustinContext ctx, int companyId, int tabId) throws SQLException
    {
        return select(ctx, GenCtgTpaTabbedPaneAttr.class, "select * from tctg_tpa_tabbed_pane_attr where tpa_company_id = ?"
            + " and tpa_tab_id = ? order by tpa_seq", companyId, tabId);
    }

    public static int deleteByTabId(AustinContext ctx, int companyId, int tabId) throws SQLException
    {
        return update(ctx, "delete from tctg_tpa_tabbed_pane_attr where tpa_company_id = ? and tpa_tab_id = ?", companyId, tabId);
    }
}
