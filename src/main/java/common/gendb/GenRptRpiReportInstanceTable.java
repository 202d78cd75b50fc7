/*
 * Stores, reads and deletes the companies' reports. Reads and deletes also match on the company
 * id, while setJobId matches on the report id alone. insert writes a copy of the row under an id
 * from seq_rpt_rpi.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The reports of the companies, table trpt_rpi_report_instance. */
public class GenRptRpiReportInstanceTable extends GenTable
{
    /** Stores the report's values (of a row or a subclass) under the next id of seq_rpt_rpi; returns the id. */
    public static int insert(AustinContext ctx, GenRptRpiReportInstance row) throws SQLException
    {
        // The copy is an exact GenRptRpiReportInstance, so only the base-class fields of a
        // subclass row are given to insertRow.
        GenRptRpiReportInstance values = new GenRptRpiReportInstance(row);
        // The new id is set on the copy only, so the caller's row keeps its old rpi_id and the
        // caller must use the returned id.
        values.rpi_id = nextId(ctx, "seq_rpt_rpi");
        insertRow(ctx, "trpt_rpi_report_instance", values);
        return values.rpi_id;
    }

    public static int setJobId(AustinContext ctx, int id, int jobId) throws SQLException
    {
        // Replaces the -1 job id a report has before its first run; it has no company check.
        return update(ctx, "update trpt_rpi_report_instance set rpi_job_id = ? where rpi_id = ?", jobId, id);
    }

    public static int delete(AustinContext ctx, int companyId, int id) throws SQLException
    {
        return update(ctx, "delete from trpt_rpi_report_instance where rpi_id = ? and rpi_company_id = ?", id, companyId);
    }

    public static GenRptRpiReportInstance getById(AustinContext ctx, int companyId, int id) throws SQLException
    {
        return selectOne(ctx, GenRptRpiReportInstance.class,
            "select * from trpt_rpi_report_instance where rpi_id = ? and rpi_company_id = ?", id, companyId);
    }

    public static GenRptRpiReportInstance getByName(AustinContext ctx, int companyId, String name) throws SQLException
    {
        return selectOne(ctx, GenRptRpiReportInstance.class,
            "select * from trpt_rpi_report_instance where rpi_name = ? and rpi_company_id = ?", name, companyId);
    }

    /** The company's reports by name. */
    public static GenRptRpiReportInstance[] getByCompany(AustinContext ctx, int companyId) throws SQLException
    {
        return select(ctx, GenRptRpiReportInstance.class,
            "select * from trpt_rpi_report_instance where rpi_company_id = ? order by rpi_name", companyId);
    }
}
