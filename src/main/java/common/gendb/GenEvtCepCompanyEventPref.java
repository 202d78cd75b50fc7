package common.gendb;

/** A row of tevt_cep_company_event_pref: an event type a company shows in its events calendar. */
public class GenEvtCepCompanyEventPref
{
    int cep_company_id;
    String cep_event_name;

    GenEvtCepCompanyEventPref()
    {
    }

    public GenEvtCepCompanyEventPref(int companyId, String eventName)
    {
        cep_company_id = companyId;
        cep_event_name = eventName;
    }

    public String getEventName()
    {
        return cep_event_name;
    }
}
