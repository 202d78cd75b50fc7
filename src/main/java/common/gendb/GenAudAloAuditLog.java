/*
 * Holds one audit log entry. Rows are built by GenAudAloAuditLogTable.insert through the full
 * constructor and are read only through getters.
 */
package common.gendb;

import java.util.Date;

/** A row of taud_alo_audit_log: an event that happened in a company, when, by whom, with its message. */
public class GenAudAloAuditLog
{
    int alo_id;
    int alo_company_id;
    String alo_event_name;
    int alo_user_id;
    Date alo_timestamp;
    String alo_description;

    /**
     * The no-argument constructor is visible only inside the package.
     */
    GenAudAloAuditLog()
    {
    }

    /**
     * Used by GenAudAloAuditLogTable.insert with an id taken from seq_aud_alo.
     */
    public GenAudAloAuditLog(int id, int companyId, String eventName, int userId, Date timestamp, String description)
    {
        alo_id = id;
        alo_company_id = companyId;
        alo_event_name = eventName;
        alo_user_id = userId;
        alo_timestamp = timestamp;
        alo_description = description;
    }

    public int getId()
    {
        return alo_id;
    }

    public String getEventName()
    {
        return alo_event_name;
    }

    public int getUserId()
    {
        return alo_user_id;
    }

    public Date getTimestamp()
    {
        return alo_timestamp;
    }

    public String getDescription()
    {
        return alo_description;
    }
}
