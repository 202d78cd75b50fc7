package common.gendb;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import common.context.AustinContext;
import common.db.IRsProcessor;
import common.error.AustinException;

/**
 * The catalog to catalog exports, table tctg_cce_ctlg_ctlg_export. As a processor of a query's
 * result set it reads the rows of the exports (the columns of the table first) into an array.
 */
public class GenCtgCceCtlgCtlgExportTable extends GenTable implements IRsProcessor
{
    public static int nextId(AustinContext ctx) throws SQLException
    {
        return nextId(ctx, "seq_ctg_cce");
    }

    public static int insert(AustinContext ctx, GenCtgCceCtlgCtlgExport row) throws SQLException
    {
        return insertRow(ctx, "tctg_cce_ctlg_ctlg_export", row);
    }

    public static int updateJobId(AustinContext ctx, int id, int jobId) throws SQLException
    {
        return update(ctx, "update tctg_cce_ctlg_ctlg_export set cce_job_id = ? where cce_id = ?", jobId, id);
    }

    public static int delete(AustinContext ctx, int companyId, int id) throws SQLException
    {
        return update(ctx, "delete from tctg_cce_ctlg_ctlg_export where cce_company_id = ? and cce_id = ?", companyId, id);
    }

    /** The company's export of the id, or null. */
    public static GenCtgCceCtlgCtlgExport getById(AustinContext ctx, int companyId, int id) throws AustinException
    {
        try
        {
            return selectOne(ctx, GenCtgCceCtlgCtlgExport.class, "select * from tctg_cce_ctlg_ctlg_export where cce_company_id = ?"
                + " and cce_id = ?", companyId, id);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The company's export of the name, or null. */
    public static GenCtgCceCtlgCtlgExport getByName(AustinContext ctx, int companyId, String name) throws SQLException
    {
        return selectOne(ctx, GenCtgCceCtlgCtlgExport.class, "select * from tctg_cce_ctlg_ctlg_export where cce_company_id = ?"
            + " and cce_name = ?", companyId, name);
    }

    /** The export of the result set's current row (its columns named as the table's). */
    public static GenCtgCceCtlgCtlgExport processRecord(AustinContext ctx, ResultSet rs) throws SQLException
    {
        GenCtgCceCtlgCtlgExport row = new GenCtgCceCtlgCtlgExport();
        row.cce_company_id = rs.getInt("cce_company_id");
        row.cce_id = rs.getInt("cce_id");
        row.cce_name = rs.getString("cce_name");
        row.cce_type = rs.getString("cce_type");
        row.cce_src_catalog_id = rs.getInt("cce_src_catalog_id");
        row.cce_src_selection_id = rs.getInt("cce_src_selection_id");
        row.cce_src_version_id = rs.getInt("cce_src_version_id");
        row.cce_src_version2_id = rs.getInt("cce_src_version2_id");
        row.cce_dest_catalog_id = rs.getInt("cce_dest_catalog_id");
        row.cce_spec_map_id = rs.getInt("cce_spec_map_id");
        row.cce_diff_type = rs.getString("cce_diff_type");
        row.cce_job_id = rs.getInt("cce_job_id");
        row.cce_request_id = rs.getInt("cce_request_id");
        row.cce_script_path = rs.getString("cce_script_path");
        row.cce_params_doc_path = rs.getString("cce_params_doc_path");
        return row;
    }

    /** The exports of the rows, as GenCtgCceCtlgCtlgExport[]. */
    public Object process(AustinContext ctx, ResultSet rs) throws AustinException, SQLException
    {
        List<GenCtgCceCtlgCtlgExport> rows = new ArrayList<GenCtgCceCtlgCtlgExport>();
        while (rs.next())
        {
            rows.add(processRecord(ctx, rs));
        }
        return rows.toArray(new GenCtgCceCtlgCtlgExport[rows.size()]);
    }
}
