package common.gendb;

import java.util.Date;

/** A row of tusg_evt_event: an event of the program (its EventXML name) in a company, by a user, when, with its message. */
public class GenUsgEvtEvent
{
    int evt_company_id;
    int evt_user_id;
    String evt_name;
    Date evt_date;
    String evt_desc;

    GenUsgEvtEvent()
    {
    }

    public int getCompanyId()
    {
        return evt_company_id;
    }

    public int getUserId()
    {
        return evt_user_id;
    }

    public String getName()
    {
        return evt_name;
    }

    public Date getDate()
    {
        return evt_date;
    }

    public String getDesc()
    {
        return evt_desc;
    }
}
