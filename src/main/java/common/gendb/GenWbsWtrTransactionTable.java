package common.gendb;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import common.context.AustinContext;

/** The HTTP transactions of the companies, table twbs_wtr_transaction. */
public class GenWbsWtrTransactionTable extends GenTable
{
    /** Inserts the row under a new id, which it returns. */
    public static int insert(AustinContext ctx, GenWbsWtrTransaction row) throws SQLException
    {
        row.wtr_id = nextId(ctx, "seq_wbs_wtr");
        insertRow(ctx, "twbs_wtr_transaction", row);
        return row.wtr_id;
    }

    /**
     * The company's transactions of a web service (null for all) that arrived between the dates
     * (null for no bound), the latest first.
     */
    public static GenWbsWtrTransaction[] getByCompanyWbsAndDates(AustinContext ctx, int companyId, Integer wbsId,
        Date from, Date to) throws SQLException
    {
        StringBuilder sql = new StringBuilder("select * from twbs_wtr_transaction where wtr_company_id = ?");
        List<Object> params = new ArrayList<Object>();
        params.add(Integer.valueOf(companyId));
        if (wbsId != null)
        {
            sql.append(" and wtr_wbs_id = ?");
            params.add(wbsId);
        }
        if (from != null)
        {
            sql.append(" and wtr_arrival_time >= ?");
            params.add(from);
        }
        if (to != null)
        {
            sql.append(" and wtr_arrival_time < ?");
            params.add(new Date(to.getTime() + 24L * 60 * 60 * 1000)); // the "to" day itself is searched too
        }
        sql.append(" order by wtr_arrival_time desc, wtr_id desc");
        return select(ctx, GenWbsWtrTransaction.class, sql.toString(), params.toArray());
    }
}
