package common.gendb;

/** A row of tper_ucs_user_console_setting: how one user shows the table of one page. */
public class GenPerUcsUserConsoleSetting
{
    int ucs_company_id;
    int ucs_user_id;
    String ucs_page_id;
    int ucs_page_size = 20;
    String ucs_sort_data = "";
    String ucs_hide_columns = "";

    GenPerUcsUserConsoleSetting()
    {
    }

    public GenPerUcsUserConsoleSetting(int companyId, int userId, String pageId)
    {
        ucs_company_id = companyId;
        ucs_user_id = userId;
        ucs_page_id = pageId;
    }

    public int getPageSize()
    {
        return ucs_page_size;
    }

    public void setPageSize(int pageSize)
    {
        ucs_page_size = pageSize;
    }

    /** The sort column and order as "column|order". */
    public String getSortData()
    {
        return (ucs_sort_data == null) ? "" : ucs_sort_data;
    }

    public void setSortData(String sortData)
    {
        ucs_sort_data = sortData;
    }

    /** The hidden columns, separated by "|". */
    public String getHideColumns()
    {
        return (ucs_hide_columns == null) ? "" : ucs_hide_columns;
    }

    public void setHideColumns(String hideColumns)
    {
        ucs_hide_columns = hideColumns;
    }
}
