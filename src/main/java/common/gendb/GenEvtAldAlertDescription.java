package common.gendb;

/**
 * A row of tevt_ald_alert_description: an alert a user defined on an event type of the program
 * (EventXML's event name), with its condition on the event, its description, and whether it is
 * enabled (an AlertEnum's stored name).
 */
public class GenEvtAldAlertDescription
{
    int ald_id;
    String ald_enabled;
    int ald_user_id;
    int ald_company_id;
    String ald_event_name;
    String ald_condition;
    String ald_description;

    GenEvtAldAlertDescription()
    {
    }

    public GenEvtAldAlertDescription(int id, String enabled, int userId, int companyId, String eventName,
        String condition, String description)
    {
        ald_id = id;
        ald_enabled = enabled;
        ald_user_id = userId;
        ald_company_id = companyId;
        ald_event_name = eventName;
        ald_condition = condition;
        ald_description = description;
    }

    public int getArlDescId()
    {
        return ald_id;
    }

    public void setArlDescId(int id)
    {
        ald_id = id;
    }

    public String getEnabled()
    {
        return ald_enabled;
    }

    public int getCompanyId()
    {
        return ald_company_id;
    }

    public String getEventName()
    {
        return ald_event_name;
    }

    public String getCondition()
    {
        return ald_condition;
    }

    public String getAlertDescription()
    {
        return ald_description;
    }

    /** The user who subscribed. */
    public int getUserId()
    {
        return ald_user_id;
    }
}
