/*
 * Holds one row of tctg_epr_entry_processor_run, the record of a single entry processor run, with
 * getters for reading it. The public constructor fills only the values known when a run starts.
 * The digest and completion time stay null in an object built that way.
 */
package common.gendb;

import java.util.Date;

/** A row of tctg_epr_entry_processor_run: a run of an entry processor (an item save or macro over many items). */
public class GenCtgEprEntryProcessorRun
{
    /**
     * The run id, which the public constructor takes from its caller.
     */
    int epr_run_id;
    int epr_company_id;
    int epr_user_id;
    String epr_type;
    String epr_status;
    String epr_container_type;
    int epr_container_id;
    int epr_entry_cnt;
    /**
     * No constructor sets this; it is null unless the row was loaded with it filled.
     */
    String epr_digest;
    Date epr_start_time;
    /**
     * Stays null on a run built by the public constructor.
     */
    Date epr_completion_time;

    /**
     * Package-private, so only code in common.gendb can make an empty row.
     */
    GenCtgEprEntryProcessorRun()
    {
    }

    /** A run of the values: id, company, user, type (EntryProcessorTypeEnum), status (EntryProcessorStatusEnum), container, entries, start. */
    public GenCtgEprEntryProcessorRun(int runId, int companyId, int userId, String type, String status, String containerType,
        int containerId, int entryCnt, Date startTime)
    {
        epr_run_id = runId;
        epr_company_id = companyId;
        epr_user_id = userId;
        epr_type = type;
        epr_status = status;
        epr_container_type = containerType;
        epr_container_id = containerId;
        epr_entry_cnt = entryCnt;
        epr_start_time = startTime;
    }

    public int getRunId()
    {
        return epr_run_id;
    }

    public int getUserId()
    {
        return epr_user_id;
    }

    public String getType()
    {
        return epr_type;
    }

    public String getStatus()
    {
        return epr_status;
    }

    public String getContainerType()
    {
        return epr_container_type;
    }

    public int getContainerId()
    {
        return epr_container_id;
    }

    public int getEntryCnt()
    {
        return epr_entry_cnt;
    }

    public String getDigest()
    {
        return epr_digest;
    }

    public Date getStartTime()
    {
        return epr_start_time;
    }

    public Date getCompletionTime()
    {
        return epr_completion_time;
    }
}
