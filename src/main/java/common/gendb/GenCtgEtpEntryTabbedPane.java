package common.gendb;

/** A row of tctg_etp_entry_tabbed_pane: a tab of a sub-view of a catalog view, at its place among the sub-view's tabs. */
public class GenCtgEtpEntryTabbedPane
{
    int etp_company_id;
    int etp_tab_id;
    String etp_tab_name;
    int etp_view_id;
    int etp_sub_view_id;
    int etp_seq;

    GenCtgEtpEntryTabbedPane()
    {
    }

    /** A row of the values: company, tab id, name, view, sub-view (a CatalogViewEnum's number), place. */
    public GenCtgEtpEntryTabbedPane(int companyId, int tabId, String tabName, int viewId, int subViewId, int seq)
    {
        etp_company_id = companyId;
        etp_tab_id = tabId;
        etp_tab_name = tabName;
        etp_view_id = viewId;
        etp_sub_view_id = subViewId;
        etp_seq = seq;
    }

    public int getCompanyId()
    {
        return etp_company_id;
    }

    public int getTabId()
    {
        return etp_tab_id;
    }

    public String getTabName()
    {
        return etp_tab_name;
    }

    public int getViewId()
    {
        return etp_view_id;
    }

    public int getSubViewId()
    {
        return etp_sub_view_id;
    }

    public int getSeq()
    {
        return etp_seq;
    }
}
