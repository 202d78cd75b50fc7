package common.gendb;

import java.util.Date;

/** A row of tctg_ule_user_log_entry: an entry of a user-defined log about one item or category. */
public class GenCtgUleUserLogEntry
{
    int ule_id;
    int ule_udl_id;
    int ule_company_id;
    Date ule_date;
    String ule_container_type;
    int ule_container_id;
    String ule_entry_type;
    int ule_entry_id;
    String ule_log;

    GenCtgUleUserLogEntry()
    {
    }

    /**
     * An entry of the values: id, date, the container (type and id) and the entry (EntryTypeEnum
     * name and id) it is about, and its text; the log takes it in insertLogEntry.
     */
    public GenCtgUleUserLogEntry(int id, Date date, String containerType, int containerId, String entryType, int entryId, String log)
    {
        ule_id = id;
        ule_date = date;
        ule_container_type = containerType;
        ule_container_id = containerId;
        ule_entry_type = entryType;
        ule_entry_id = entryId;
        ule_log = log;
    }

    public int getId()
    {
        return ule_id;
    }

    public int getUdlId()
    {
        return ule_udl_id;
    }

    public void setUdlId(int udlId)
    {
        ule_udl_id = udlId;
    }

    public void setCompanyId(int companyId)
    {
        ule_company_id = companyId;
    }

    public Date getDate()
    {
        return ule_date;
    }

    public String getContainerType()
    {
        return ule_container_type;
    }

    public int getContainerId()
    {
        return ule_container_id;
    }

    public String getEntryType()
    {
        return ule_entry_type;
    }

    public int getEntryId()
    {
        return ule_entry_id;
    }

    public String getLog()
    {
        return ule_log;
    }
}
