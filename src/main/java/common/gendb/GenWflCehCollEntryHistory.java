package common.gendb;

import java.util.Date;

/**
 * A row of twfl_ceh_coll_entry_history: one event of an entry of a collaboration area (checked
 * out, entered a step, left it with an exit value, checked in, dropped), by area, workflow and
 * entry primary key, with the step path, the user, the date and the event's data (flattened
 * attributes: the exit value, the comment, the entry's differences).
 */
public class GenWflCehCollEntryHistory
{
    int ceh_id;
    int ceh_company_id;
    String ceh_coa_name;
    String ceh_wfl_name;
    String ceh_entry_key;
    String ceh_step_path;
    String ceh_user_name;
    String ceh_event;
    Date ceh_date;
    String ceh_data;

    GenWflCehCollEntryHistory()
    {
    }

    public GenWflCehCollEntryHistory(int id, int companyId, String colAreaName, String wflName, String entryKey,
                                     String stepPath, String userName, String event, Date date, String data)
    {
        ceh_id = id;
        ceh_company_id = companyId;
        ceh_coa_name = colAreaName;
        ceh_wfl_name = wflName;
        ceh_entry_key = entryKey;
        ceh_step_path = stepPath;
        ceh_user_name = userName;
        ceh_event = event;
        ceh_date = date;
        ceh_data = data;
    }

    public int getId()
    {
        return ceh_id;
    }

    public int getCompanyId()
    {
        return ceh_company_id;
    }

    public String getColAreaName()
    {
        return ceh_coa_name;
    }

    public String getWflName()
    {
        return ceh_wfl_name;
    }

    public String getEntryKey()
    {
        return ceh_entry_key;
    }

    public String getStepPath()
    {
        return ceh_step_path;
    }

    public String getUserName()
    {
        return ceh_user_name;
    }

    public String getEvent()
    {
        return ceh_event;
    }

    public Date getDate()
    {
        return ceh_date;
    }

    /** The event's data, flattened attributes. */
    public String getData()
    {
        return ceh_data;
    }
}
