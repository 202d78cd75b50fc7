/*
 * Keeps the set of event names each company shows in its calendar, listed by name. The set is
 * changed by deleteByCompany followed by one insert per name; unlike most tables here, these
 * methods pass SQLException straight to the caller.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The event types each company shows in its events calendar, table tevt_cep_company_event_pref. */
public class GenEvtCepCompanyEventPrefTable extends GenTable
{
    public static GenEvtCepCompanyEventPref[] getByCompany(AustinContext ctx, int companyId) throws SQLException
    {
        return select(ctx, GenEvtCepCompanyEventPref.class,
            "select * from tevt_cep_company_event_pref where cep_company_id = ? order by cep_event_name", companyId);
    }

    public static int insert(AustinContext ctx, GenEvtCepCompanyEventPref row) throws SQLException
    {
        return insertRow(ctx, "tevt_cep_company_event_pref", row);
    }

    public static int deleteByCompany(AustinContext ctx, int companyId) throws SQLException
    {
        return update(ctx, "delete from tevt_cep_company_event_pref where cep_company_id = ?", companyId);
    }
}
