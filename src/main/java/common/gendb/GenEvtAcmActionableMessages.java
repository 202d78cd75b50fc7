package common.gendb;

import java.util.Date;

/**
 * A row of tevt_acm_actionable_messages: a message of a company's queue that asks for an action,
 * with its type (the event group it is counted under) and its state (ERR, INF, SYS, WAR or ACT).
 */
public class GenEvtAcmActionableMessages
{
    int acm_id;
    int acm_company_id;
    int acm_queue_id;
    String acm_type;
    String acm_state;
    Date acm_timestamp;

    GenEvtAcmActionableMessages()
    {
    }

    public String getType()
    {
        return acm_type;
    }

    public String getState()
    {
        return acm_state;
    }
}
