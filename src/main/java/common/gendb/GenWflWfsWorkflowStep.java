/*
 * Holds one step row as plain fields that the constructor fills once and the getters only read. No
 * setter or check exists, so each value is kept exactly as passed, nulls included.
 * GenWflWfsWorkflowStepTable writes it with insert and reads it back with getByWflId, ordered by
 * wfs_id.
 */
package common.gendb;

import java.util.Date;

/**
 * A row of twfl_wfs_workflow_step: a step of a workflow definition (its id unique within the
 * workflow), its type, script, notifications, flags and deadline (a date or a duration in ms).
 */
public class GenWflWfsWorkflowStep
{
    /**
     * Id of the owning workflow, under the same name as the column wfs_wfd_id that the table's
     * queries select and delete by.
     */
    int wfs_wfd_id;
    /**
     * Step number within the workflow; getByWflId sorts by it, and each step detail points to it
     * through wsd_wfs_id.
     */
    int wfs_id;
    String wfs_name;
    String wfs_desc;
    String wfs_type;
    String wfs_script_path;
    String wfs_entry_notif;
    String wfs_deadline_notif;
    boolean wfs_add_entries;
    boolean wfs_recategorize;
    boolean wfs_reserve_entries;
    /**
     * Deadline kind, read with the two fields below. The constructor takes both a date and a
     * duration for any kind, so the one not used keeps whatever the caller passed, such as null or
     * 0.
     */
    String wfs_deadline_type;
    Date wfs_deadline_date;
    /**
     * Milliseconds kept in a long, so spans past the int limit of about 24.8 days still fit.
     */
    long wfs_deadline_duration;

    /**
     * Package-private; leaves every field at its Java default (0, false or null) for code in this
     * package.
     */
    GenWflWfsWorkflowStep()
    {
    }

    public GenWflWfsWorkflowStep(int wflId, int id, String name, String desc, String type, String scriptPath,
                                 String entryNotif, String deadlineNotif, boolean addEntries, boolean recategorize,
                                 boolean reserveEntries, String deadlineType, Date deadlineDate, long deadlineDuration)
    {
        wfs_wfd_id = wflId;
        wfs_id = id;
        wfs_name = name;
        wfs_desc = desc;
        wfs_type = type;
        wfs_script_path = scriptPath;
        wfs_entry_notif = entryNotif;
        wfs_deadline_notif = deadlineNotif;
        wfs_add_entries = addEntries;
        wfs_recategorize = recategorize;
        wfs_reserve_entries = reserveEntries;
        wfs_deadline_type = deadlineType;
        wfs_deadline_date = deadlineDate;
        wfs_deadline_duration = deadlineDuration;
    }

    public int getWflId()
    {
        return wfs_wfd_id;
    }

    public int getId()
    {
        return wfs_id;
    }

    public String getName()
    {
        return wfs_name;
    }

    public String getDesc()
    {
        return wfs_desc;
    }

    public String getType()
    {
        return wfs_type;
    }

    public String getScriptPath()
    {
        return wfs_script_path;
    }

    public String getEntryNotif()
    {
        return wfs_entry_notif;
    }

    public String getDeadlineNotif()
    {
        return wfs_deadline_notif;
    }

    public boolean getAddEntries()
    {
        return wfs_add_entries;
    }

    public boolean getRecategorize()
    {
        return wfs_recategorize;
    }

    public boolean getReserveEntries()
    {
        return wfs_reserve_entries;
    }

    public String getDeadlineType()
    {
        return wfs_deadline_type;
    }

    public Date getDeadlineDate()
    {
        return wfs_deadline_date;
    }

    public long getDeadlineDuration()
    {
        return wfs_deadline_duration;
    }
}
