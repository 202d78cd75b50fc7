/*
 * Holds one visit record: user, company, page id and date. Only the page and date can be read
 * back.
 */
package common.gendb;

import java.util.Date;

/** A row of tsec_log_useractivity: a user opened a page. */
public class GenSecLogUseractivity
{
    int log_user_id;
    int log_company_id;
    int log_page_id;
    Date log_date;

    GenSecLogUseractivity()
    {
    }

    /**
     * Arguments come user first, then company, matching the field order rather than company first.
     */
    public GenSecLogUseractivity(int userId, int companyId, int pageId, Date date)
    {
        log_user_id = userId;
        log_company_id = companyId;
        log_page_id = pageId;
        log_date = date;
    }

    public int getPageId()
    {
        return log_page_id;
    }

    public Date getDate()
    {
        return log_date;
    }
}
