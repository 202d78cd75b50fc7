package com.ibm.ccd.connectivity.common;

import java.sql.SQLException;

import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenAppReqRequest;
import common.gendb.GenCtgSynSyndication;
import common.gendb.GenCtgSynSyndicationTable;

/**
 * The completion of exports that wait for their approval: once the approval request of an export
 * is approved, the file its last run wrote is delivered to its distributions and groups.
 */
public class DbToMkt
{
    /** Delivers the last file of the export of the approved request (nothing where no export waits for it). */
    public static void sendCompletionMessages(AustinContext ctx, GenAppReqRequest request) throws AustinException
    {
        try
        {
            GenCtgSynSyndication row = GenCtgSynSyndicationTable.getByRequest(ctx, request.getCmpId(), request.getId());
            if (row != null)
            {
                new Syndication(ctx, row).deliverLatest();
            }
        }
        catch (SQLException e)
        {
            throw new AustinException("Cannot read the export of the request " + request.getId(), e);
        }
    }
}
