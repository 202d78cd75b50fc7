package common.gendb;

/** A row of tctg_tpa_tabbed_pane_attr: an attribute collection on a tab of a catalog view, at its place on the tab. */
public class GenCtgTpaTabbedPaneAttr
{
    int tpa_company_id;
    int tpa_tab_id;
    int tpa_attr_group_id;
    int tpa_seq;

    GenCtgTpaTabbedPaneAttr()
    {
    }

    /** A row of the values: company, tab, attribute collection, place. */
    public GenCtgTpaTabbedPaneAttr(int companyId, int tabId, int attrGroupId, int seq)
    {
        tpa_company_id = companyId;
        tpa_tab_id = tabId;
        tpa_attr_group_id = attrGroupId;
        tpa_seq = seq;
    }

    public int getTabId()
    {
        return tpa_tab_id;
    }

    public int getAttrGroupId()
    {
        return tpa_attr_group_id;
    }

    public int getSeq()
    {
        return tpa_seq;
    }
}
