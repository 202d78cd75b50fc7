/*
 * Reads and writes approval requests through GenTable's helpers. A new request takes its id from
 * getSequence and is inserted with insertAll; it is then found by getById and rewritten by
 * updateAll. getById and updateAll include the company id in their condition. Each method wraps a
 * SQLException in an AustinException whose message names the row type.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;
import common.error.AustinException;

/** The approval requests of the companies, table tapp_req_request. */
public class GenAppReqRequestTable extends GenTable
{
    /** A new request id. */
    public static int getSequence(AustinContext ctx) throws AustinException
    {
        try
        {
            // The next value of seq_app_req, which the caller must set on the row before
            // insertAll.
            return nextId(ctx, "seq_app_req");
        }
        catch (SQLException e)
        {
            throw new AustinException("GenAppReqRequest: " + e.getMessage(), e);
        }
    }

    /** Inserts the row with the id it holds (from getSequence). */
    public static int insertAll(AustinContext ctx, GenAppReqRequest row) throws AustinException
    {
        try
        {
            // Returns what insertRow returns for the row.
            return insertRow(ctx, "tapp_req_request", row);
        }
        catch (SQLException e)
        {
            throw new AustinException("GenAppReqRequest: " + e.getMessage(), e);
        }
    }

    /** The company's request of the id, or null. */
    public static GenAppReqRequest getById(AustinContext ctx, int companyId, int id) throws AustinException
    {
        try
        {
            // The company is part of the condition, so an id belonging to another company gives
            // null.
            return selectOne(ctx, GenAppReqRequest.class,
                "select * from tapp_req_request where req_company_id = ? and req_id = ?", companyId, id);
        }
        catch (SQLException e)
        {
            throw new AustinException("GenAppReqRequest: " + e.getMessage(), e);
        }
    }

    /** Writes every column of the company's request with the row's id. */
    public static int updateAll(AustinContext ctx, GenAppReqRequest row) throws AustinException
    {
        try
        {
            // Sets every column but the two keys, which only select the row. Returns what update
            // returns, so a row whose id or company does not match updates nothing.
            return update(ctx, "update tapp_req_request set req_type = ?, req_status = ?, req_requester_id = ?,"
                + " req_approver_id = ?, req_request_date = ?, req_response_date = ?, req_request_txt = ?,"
                + " req_response_txt = ? where req_company_id = ? and req_id = ?", row.req_type, row.req_status,
                row.req_requester_id, row.req_approver_id, row.req_request_date, row.req_response_date,
                row.req_request_txt, row.req_response_txt, row.req_company_id, row.req_id);
        }
        catch (SQLException e)
        {
            throw new AustinException("GenAppReqRequest: " + e.getMessage(), e);
        }
    }
}
