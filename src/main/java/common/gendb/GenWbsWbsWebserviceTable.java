/*
 * Reads and writes twbs_wbs_webservice rows through GenTable's helpers with bound parameters, and
 * holds the defaults for a new web service. Reads by id or name are scoped to a company, while
 * updateAll and delete key on the id alone.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The web services of the companies, table twbs_wbs_webservice; the detail page's defaults. */
public class GenWbsWbsWebserviceTable extends GenTable
{
    /**
     * The id and flag defaults match an unsaved GenWbsWbsWebservice.
     */
    public static final int ID_DEFAULT_VALUE = -1;
    public static final String NAME_DEFAULT_VALUE = "";
    public static final String DESC_DEFAULT_VALUE = "";
    public static final String PROTOCOL_DEFAULT_VALUE = "SOAP_HTTP";
    public static final String STORE_INCOMING_DEFAULT_VALUE = "N";
    public static final String STORE_OUTGOING_DEFAULT_VALUE = "N";
    public static final String DEPLOYED_DEFAULT_VALUE = "N";

    /** Inserts the row under a new id, which it returns. */
    public static int insert(AustinContext ctx, GenWbsWbsWebservice row) throws SQLException
    {
        // The id is drawn before insertRow so that the written row carries it; the caller's object
        // keeps it too.
        row.wbs_id = nextId(ctx, "seq_wbs_wbs");
        insertRow(ctx, "twbs_wbs_webservice", row);
        return row.wbs_id;
    }

    /** Writes every column of the row. */
    public static void updateAll(AustinContext ctx, GenWbsWbsWebservice row) throws SQLException
    {
        // The company id is not in the set list, so a row cannot move to another company; the
        // where clause uses only the id.
        update(ctx, "update twbs_wbs_webservice set wbs_name = ?, wbs_desc = ?, wbs_protocol = ?, wbs_store_incoming = ?,"
            + " wbs_store_outgoing = ?, wbs_deployed = ?, wbs_impl_script_path = ?, wbs_wsdl_doc_path = ? where wbs_id = ?",
            row.wbs_name, row.wbs_desc, row.wbs_protocol, row.wbs_store_incoming, row.wbs_store_outgoing, row.wbs_deployed,
            row.wbs_impl_script_path, row.wbs_wsdl_doc_path, row.wbs_id);
    }

    public static void delete(AustinContext ctx, int id) throws SQLException
    {
        update(ctx, "delete from twbs_wbs_webservice where wbs_id = ?", id);
    }

    /** The company's web services by name. */
    public static GenWbsWbsWebservice[] getByCompany(AustinContext ctx, int companyId) throws SQLException
    {
        return select(ctx, GenWbsWbsWebservice.class,
            "select * from twbs_wbs_webservice where wbs_company_id = ? order by wbs_name", companyId);
    }

    /**
     * Both company and id must match, so the id of another company's service finds no row.
     */
    public static GenWbsWbsWebservice getById(AustinContext ctx, int companyId, int id) throws SQLException
    {
        return selectOne(ctx, GenWbsWbsWebservice.class,
            "select * from twbs_wbs_webservice where wbs_company_id = ? and wbs_id = ?", companyId, id);
    }

    public static GenWbsWbsWebservice getByName(AustinContext ctx, int companyId, String name) throws SQLException
    {
        return selectOne(ctx, GenWbsWbsWebservice.class,
            "select * from twbs_wbs_webservice where wbs_company_id = ? and wbs_name = ?", companyId, name);
    }

    /** The number of the company's transactions of the web service. */
    public static int countTransactions(AustinContext ctx, int companyId, int wbsId) throws SQLException
    {
        // Loads every transaction of the service with no date bounds and counts them in memory;
        // the id is boxed so that the wbs filter is applied rather than skipped, as it would be
        // for null.
        GenWbsWtrTransaction[] rows = GenWbsWtrTransactionTable.getByCompanyWbsAndDates(ctx, companyId, Integer.valueOf(wbsId),
            null, null);
        return rows.length;
    }
}
