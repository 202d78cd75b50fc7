package common.gendb;

import java.util.Date;

/**
 * A row of twbs_wtr_transaction: one request that came in over HTTP (to a web service, or to a
 * queue, with no web service: wbs id -1) and the response that went out, both documents of the
 * document store.
 */
public class GenWbsWtrTransaction
{
    protected int wtr_id = -1;
    protected int wtr_company_id;
    protected int wtr_wbs_id;
    protected Date wtr_arrival_time;
    protected String wtr_incoming_path;
    protected String wtr_outgoing_path;

    protected GenWbsWtrTransaction()
    {
    }

    public GenWbsWtrTransaction(int companyId, int wbsId, Date arrivalTime, String incomingPath, String outgoingPath)
    {
        wtr_company_id = companyId;
        wtr_wbs_id = wbsId;
        wtr_arrival_time = arrivalTime;
        wtr_incoming_path = incomingPath;
        wtr_outgoing_path = outgoingPath;
    }

    public Date getArrivalTime()
    {
        return wtr_arrival_time;
    }

    public String getIncomingPath()
    {
        return wtr_incoming_path;
    }

    public String getOutgoingPath()
    {
        return wtr_outgoing_path;
    }
}
