/*
 * Holds one page row; the fields are package-private so the table classes here can set them
 * directly.
 */
package common.gendb;

/** A row of tper_pag_page: one personal home page of a user. */
public class GenPerPagPage
{
    int pag_id;
    int pag_company_id;
    int pag_user_id;
    String pag_title;
    /**
     * Sort key of the user's pages; getUserPages breaks ties by id.
     */
    int pag_order;

    GenPerPagPage()
    {
    }

    public GenPerPagPage(int id, int companyId, int userId, String title, int order)
    {
        pag_id = id;
        pag_company_id = companyId;
        pag_user_id = userId;
        pag_title = title;
        pag_order = order;
    }

    public int getId()
    {
        return pag_id;
    }

    public String getTitle()
    {
        return pag_title;
    }

    public int getOrder()
    {
        return pag_order;
    }
}
