/*
 * Holds one approval request row as plain fields, one for each column of tapp_req_request. The
 * fields are package-private, so GenAppReqRequestTable reads them directly when it builds its
 * update.
 */
package common.gendb;

import java.util.Date;

/**
 * A row of tapp_req_request: an approval request of a company (an import or an export waiting for
 * an approver): its type (RequestTypeEnum), status (RequestStatusEnum), who asked and who approves,
 * when each did, and their texts.
 */
public class GenAppReqRequest
{
    int req_id;
    int req_company_id;
    String req_type;
    String req_status;
    /**
     * Stays -1 until set, in the row and in the update written from it.
     */
    int req_requester_id = -1;
    /**
     * Stays -1 until an approver is set with setApproverId.
     */
    int req_approver_id = -1;
    /**
     * Both dates stay null until set, and updateAll writes them as they are.
     */
    Date req_request_date;
    Date req_response_date;
    String req_request_txt;
    String req_response_txt;

    public GenAppReqRequest()
    {
    }

    /**
     * The id within the company, taken from GenAppReqRequestTable.getSequence before insert.
     */
    public int getId()
    {
        return req_id;
    }

    public void setId(int id)
    {
        req_id = id;
    }

    /**
     * Not written by updateAll, which only uses it to pick the row.
     */
    public int getCmpId()
    {
        return req_company_id;
    }

    public void setCmpId(int cmpId)
    {
        req_company_id = cmpId;
    }

    public String getType()
    {
        return req_type;
    }

    public void setType(String type)
    {
        req_type = type;
    }

    public String getStatus()
    {
        return req_status;
    }

    public void setStatus(String status)
    {
        req_status = status;
    }

    public int getRequesterId()
    {
        return req_requester_id;
    }

    public void setRequesterId(int requesterId)
    {
        req_requester_id = requesterId;
    }

    public int getApproverId()
    {
        return req_approver_id;
    }

    public void setApproverId(int approverId)
    {
        req_approver_id = approverId;
    }

    public Date getRequestDate()
    {
        return req_request_date;
    }

    public void setRequestDate(Date requestDate)
    {
        req_request_date = requestDate;
    }

    public Date getResponseDate()
    {
        return req_response_date;
    }

    public void setResponseDate(Date responseDate)
    {
        req_response_date = responseDate;
    }

    public String getRequestTxt()
    {
        return req_request_txt;
    }

    public void setRequestTxt(String requestTxt)
    {
        req_request_txt = requestTxt;
    }

    public String getResponseTxt()
    {
        return req_response_txt;
    }

    public void setResponseTxt(String responseTxt)
    {
        req_response_txt = responseTxt;
    }
}
