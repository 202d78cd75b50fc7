/*
 * Builds a script input spec with one node through spec_tree.jsp, then opens, fills and saves its
 * input parameters document through edit_input_params.jsp and opens it again. The saved value is
 * checked in the document text, and the spec id in the document's attribute.
 */
package administration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import org.junit.jupiter.api.Test;

/** A script's input parameters document edited on edit_input_params, as the report console opens it. */
class EditInputParamsTest
{
    @Test
    void inputParametersAreSavedToTheDocumentAndShownAgain() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        String tree = "/cynetra/spec_tree.jsp";
        // The four spec tree requests must run in this order: a new spec of the input type, its
        // name, a new node, then the node renamed and the spec saved.
        admin.post(tree, "doit", "new_with_type", "specid", "-1", "spec_type", "SCRIPT_INPUT_SPEC");
        admin.post(tree, "sbm_step", "1", "sbm_doit", "select", "sbm_value", "EipSpec");
        admin.post(tree, "doit", "new_node", "node_path", "EipSpec");
        admin.post(tree, "detail_path", "EipSpec/NewAttribute", "detail_name", "eipregion", "doit", "save_spec");
        String spec = Browser.value("select spc_id from spc where spc_name = 'EipSpec'");
        // The node is stored under its full path, the spec name followed by the node name.
        String node = Browser.value("select nod_id from nod where nod_spec_id = " + spec + " and nod_name = 'EipSpec/eipregion'");

        String page = admin.post("/administration/edit_input_params.jsp", "doit", "edit", "params_doc_path", "/params/EipReport/EipWeekly",
            "input_spec_id", spec).body();
        assertTrue(page.contains("name=\"ita_" + node + "\" value=\"\""), page);
        // This request sends neither the document path nor the spec id, so it relies on the edit
        // request before it in the same session.
        page = admin.post("/administration/edit_input_params.jsp", "doit", "save", "ita_" + node, "North").body();
        assertTrue(page.contains("Successfully saved"), page);
        String text = Browser.value("select utf8tostring(dfl_content) from tdoc_dfl_docstore_file where dfl_path = '/params/EipReport/EipWeekly'");
        // The document stores each field as its node path, an equals sign and the value.
        assertTrue(text.contains("EipSpec/eipregion=North"), text);
        assertEquals(spec, Browser.value("select dat_value from tdoc_dat_doc_attribute where dat_path = '/params/EipReport/EipWeekly'"
            + " and dat_name = 'ATTR_SCRIPT_INPUT_SPEC_ID'"));

        page = admin.post("/administration/edit_input_params.jsp", "doit", "edit", "params_doc_path", "/params/EipReport/EipWeekly",
            "input_spec_id", spec).body();
        assertTrue(page.contains("name=\"ita_" + node + "\" value=\"North\""), page);
    }
}
