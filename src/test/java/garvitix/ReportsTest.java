/*
 * Builds reports through the report definition wizard and the report console, runs them as
 * scheduled jobs, and checks the stored output, its delivery and the view page. Setup that goes
 * around the pages, namely a distribution and a ready-made report instance, is written directly to
 * the tables through DBContext. The query helper reads results the same way. Job results appear
 * asynchronously, so each run is followed by polling the document store for the report's output
 * folder.
 */
package garvitix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import common.context.DBContext;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

class ReportsTest
{
    /**
     * Opens a DBContext for a single query and releases it with cleanUp in the finally block, so
     * it is released even when the query throws. No rows give a zero-length array, which the
     * polling loops check for.
     */
    private static String[][] query(String sql) throws Exception
    {
        DBContext db = new DBContext();
        try
        {
            return db.executeQuery(sql);
        }
        finally
        {
            db.cleanUp();
        }
    }

    @Test
    void aReportOnAScriptWithAnInputParameterRunsOnlyWithItsInputAndItsOutputIsViewed() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        // an input spec with a region, and the report script on it made on the scripts console
        String tree = "/cynetra/spec_tree.jsp";
        // The spec tree is a multi-step form. The new input-type spec is named StockIn at step 1.
        // A node added under it arrives as NewAttribute, and saving with detail_name renames it to
        // region, giving the path StockIn/region.
        admin.post(tree, "doit", "new_with_type", "specid", "-1", "spec_type", "SCRIPT_INPUT_SPEC");
        admin.post(tree, "sbm_step", "1", "sbm_doit", "select", "sbm_value", "StockIn");
        admin.post(tree, "doit", "new_node", "node_path", "StockIn");
        admin.post(tree, "detail_path", "StockIn/NewAttribute", "detail_name", "region", "doit", "save_spec");
        String spec = query("select spc_id from spc where spc_name = 'StockIn'")[0][0];
        // Opening a new type 18 script lists the input specs to choose from, and StockIn must be
        // among them.
        String made = admin.post("/administration/edit_script.jsp", "doit", "new", "script_type", "18", "sequence", "0").body();
        assertTrue(made.contains("<option value=\"" + spec + "\">StockIn</option>"), made);
        // The script reads its input at StockIn/region, so an input of North prints Stock of
        // North.
        admin.post("/administration/edit_script.jsp", "doit", "save", "script_type", "18", "script_name", "Stock",
            "ATTR_SCRIPT_INPUT_SPEC_ID", spec, "script_content", "out.println('Stock of ' + this['StockIn/region']);");
        DBContext db = new DBContext();
        try
        {
            // Distribution 501 is a staging area named Stock box, created directly in the table.
            db.executeUpdate("insert into tdis_dst_distribution (dst_id, dst_company_id, dst_name, dst_type) select 501, cmp_id,"
                + " 'Stock box', 'STAGING_AREA' from tsec_cmp_company where cmp_code = 'acme'");
        }
        finally
        {
            db.cleanUp();
        }

        // The wizard's first page offers the saved scripts as report types. Step 0 picks the
        // script, step 1 names the report's parameters document Weekly, and step 2 picks
        // distribution 501, which creates the report.
        String page = admin.post("/garvitix/report_def.jsp", "doit", "new_report").body();
        assertTrue(page.contains("<option value='Stock'>Stock</option>"), page);
        admin.post("/garvitix/report_def.jsp", "sbm_step", "0", "sbm_doit", "select", "sbm_value", "Stock");
        admin.post("/garvitix/report_def.jsp", "sbm_step", "1", "sbm_doit", "select", "sel_params_doc_name", "Weekly");
        page = admin.post("/garvitix/report_def.jsp", "sbm_step", "2", "sbm_doit", "select", "sbm_value", "501").body();
        assertTrue(page.contains("Report created"), page);
        String id = query("select rpi_id from trpt_rpi_report_instance where rpi_name = 'Weekly' and rpi_type = 'Stock'"
            + " and rpi_distribution_id = 501")[0][0];
        page = admin.get("/garvitix/report_console.jsp").body();
        assertTrue(page.contains(">Weekly</a>") && page.contains(">Stock box</a>"), page);

        // without its input parameters document the run is refused
        page = admin.post("/garvitix/report_console.jsp", "doit", "GO", "go_id", id).body();
        // No parameters have been saved for Weekly yet, so the run is refused and the instance's
        // job id stays -1.
        assertTrue(page.contains("Could not run job") && page.contains("The input parameters of the report Weekly are not set"), page);
        assertEquals("-1", query("select rpi_job_id from trpt_rpi_report_instance where rpi_id = " + id)[0][0]);

        // the console's script link opens the script; its report's link opens the input parameters of the script's input spec
        Matcher link = Pattern.compile("submit_view_script_form\\(\"(\\w+)\"\\)").matcher(page);
        // The script link carries the script's name, and that name opens the saved Stock script in
        // the editor.
        assertTrue(link.find(), page);
        assertTrue(admin.post("/administration/edit_script.jsp", "doit", "edit", "script_type", "18", "new_script", "false",
            "sel_script_name", link.group(1)).body().contains("Stock of "));
        // The parameters link carries the parameters document path and the input spec id, and the
        // id must be StockIn's.
        link = Pattern.compile("submit_view_params_form\\(\"([^\"]+)\",\"(\\d+)\"\\)").matcher(page);
        assertTrue(link.find() && link.group(2).equals(spec), page);
        String params = admin.post("/administration/edit_input_params.jsp", "doit", "edit", "params_doc_path", link.group(1),
            "input_spec_id", link.group(2)).body();
        // The parameters form names its fields ita_ followed by a number. The first such field
        // receives North, which the job's output must then contain.
        Matcher field = Pattern.compile("name=\"(ita_\\d+)\"").matcher(params);
        assertTrue(field.find(), params);
        assertTrue(admin.post("/administration/edit_input_params.jsp", "doit", "save", field.group(1), "North").body().contains("Successfully saved"));
        page = admin.post("/garvitix/report_console.jsp", "doit", "GO", "go_id", id).body();
        assertTrue(page.contains("Job scheduled"), page);
        String[][] output = new String[0][];
        String[][] delivered = new String[0][];
        // the job stores the output, then delivers it to the report's distribution, the staging area Stock box
        for (int i = 0; i < 100 && delivered.length == 0; i++)
        {
            // Polls every 100 ms, up to 100 times, until a delivered copy appears in the Stock box
            // folder. At that point exactly one output under /reports/Weekly/ and one delivered
            // copy are expected.
            Thread.sleep(100);
            output = query("select dfl_path from tdoc_dfl_docstore_file where dfl_path like '/reports/Weekly/%'");
            delivered = query("select dfl_path from tdoc_dfl_docstore_file where dfl_path like '/staging_areas/Stock box/%'");
        }
        assertEquals(1, output.length);
        assertEquals(1, delivered.length);
        assertTrue(admin.post("/evlabex/adm_view_document_content.jsp", "docstore_selected_path", output[0][0]).body()
            .contains("Stock of North"));
        page = admin.post("/garvitix/report_view.jsp", "report_id", id).body();
        // The view page returns the report's output as its whole body.
        assertEquals("Stock of North", page.trim());
    }

    @Test
    void aSecondReportOfTheSameNameIsRefusedAndAReportIsDeleted() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        // This script has no input spec, so its report needs no parameters.
        admin.post("/administration/edit_script.jsp", "doit", "save", "script_type", "18", "script_name", "Count", "script_content", "out.println('1');");
        DBContext db = new DBContext();
        try
        {
            // Report 901, named Daily, is created directly in the table with distribution and job
            // both set to -1.
            db.executeUpdate("insert into trpt_rpi_report_instance (rpi_id, rpi_company_id, rpi_type, rpi_name, rpi_distribution_id,"
                + " rpi_job_id) select 901, cmp_id, 'Count', 'Daily', -1, -1 from tsec_cmp_company where cmp_code = 'acme'");
        }
        finally
        {
            db.cleanUp();
        }
        admin.post("/garvitix/report_def.jsp", "doit", "new_report");
        admin.post("/garvitix/report_def.jsp", "sbm_step", "0", "sbm_doit", "select", "sbm_value", "Count");
        String page = admin.post("/garvitix/report_def.jsp", "sbm_step", "1", "sbm_doit", "select", "sel_params_doc_name", "Daily").body();
        // A new report named Daily is refused at step 1, before any distribution is chosen.
        assertTrue(page.contains("Report name already exists") && !page.contains("Report created"), page);
        // a report whose script has no input spec runs without input parameters
        page = admin.post("/garvitix/report_console.jsp", "doit", "GO", "go_id", "901").body();
        assertTrue(page.contains("Job scheduled"), page);
        String[][] output = new String[0][];
        // The sleep sits in the update clause, so the first check runs immediately and each later
        // one after 100 ms, for at most 100 checks.
        for (int i = 0; i < 100 && output.length == 0; i++, Thread.sleep(100))
        {
            output = query("select dfl_path from tdoc_dfl_docstore_file where dfl_path like '/reports/Daily/%'");
        }
        assertEquals(1, output.length);

        // Deleting removes both the instance row and its console link.
        page = admin.post("/garvitix/report_console.jsp", "doit", "DELETE", "delete_id", "901").body();
        assertTrue(page.contains("Report deleted") && !page.contains(">Daily</a>"), page);
        assertEquals(0, query("select rpi_id from trpt_rpi_report_instance where rpi_id = 901").length);
    }
}
