/*
 * Holds one bookmark row: company, user, link text and date. Only the link can be read back
 * through a getter.
 */
package common.gendb;

import java.util.Date;

/** A row of tsec_lnk_mylinks: a link a user bookmarked. */
public class GenSecLnkMylinks
{
    int lnk_company_id;
    int lnk_user_id;
    String lnk_link;
    Date lnk_date;

    GenSecLnkMylinks()
    {
    }

    public GenSecLnkMylinks(int companyId, int userId, String link, Date date)
    {
        lnk_company_id = companyId;
        lnk_user_id = userId;
        lnk_link = link;
        // GenSecLnkMylinksTable.getByUser orders a user's bookmarks by this date.
        lnk_date = date;
    }

    public String getLink()
    {
        return lnk_link;
    }
}
