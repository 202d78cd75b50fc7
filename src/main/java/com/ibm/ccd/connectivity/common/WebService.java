package com.ibm.ccd.connectivity.common;

import java.sql.SQLException;
import java.util.Date;

import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenWbsWtrTransaction;
import common.gendb.GenWbsWtrTransactionTable;

/** The web services of a company and the HTTP transactions they (and the queues) recorded. */
public class WebService
{
    /**
     * The company's transactions of the web service with the id ("" for every transaction, those
     * of queues too) that arrived between the dates (as users enter or the database writes them;
     * "" or null for no bound), the latest first.
     */
    public static GenWbsWtrTransaction[] getTransactions(AustinContext ctx, String wbsId, String fromDate,
        String toDate) throws AustinException
    {
        String id = (wbsId == null) ? "" : wbsId.trim();
        try
        {
            return GenWbsWtrTransactionTable.getByCompanyWbsAndDates(ctx, ctx.getCompanyId(),
                (id.length() == 0) ? null : Integer.valueOf(common.util.StringUtils.checkInt(id, -1)),
                date(ctx, fromDate), date(ctx, toDate));
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The date the user entered, in the program's time; null for none. */
    private static Date date(AustinContext ctx, String value)
    {
        if (value == null || value.trim().length() == 0)
        {
            return null;
        }
        Date d = ctx.getDateContext().parseDate(value.trim());
        return (d == null) ? null : ctx.getDateContext().addDateForJava(d);
    }
}
