package cynetra;

import common.appsvr.Browser;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

class ScratchSearchTest
{
    static void dump(String name, String body) throws Exception
    {
        Files.writeString(Path.of("/tmp/sx/" + name + ".html"), body);
    }

    static void data() throws Exception
    {
        String cmp = Browser.value("select cmp_id from tsec_cmp_company where cmp_code = 'acme'");
        String obg = Browser.value("select obg_id from tsec_obg_object_group where obg_company_id = " + cmp + " and obg_name = 'Default'");
        String[] sql = {
            "insert into tctg_spc_specification values (9401, " + cmp + ", 'ShoeSpec', 1, 999999999)",
            "insert into tctg_spa_spec_attribute values (9401, 'TYPE', 'PRIMARY_SPEC', 1, 999999999)",
            "insert into tctg_spa_spec_attribute values (9401, 'PRIMARY_KEY', '94012', 1, 999999999)",
            "insert into tctg_nod_node values (94011, 9401, " + cmp + ", 'ShoeSpec', 'ROOTNODE', 1, 999999999)",
            "insert into tctg_nod_node values (94012, 9401, " + cmp + ", 'ShoeSpec/code', 'TYPE', 1, 999999999)",
            "insert into tctg_nod_node values (94013, 9401, " + cmp + ", 'ShoeSpec/colour', 'TYPE', 1, 999999999)",
            "insert into tctg_noa_node_attribute values (94012, 'TYPE', 'STRING', 1, 999999999)",
            "insert into tctg_noa_node_attribute values (94013, 'TYPE', 'STRING', 1, 999999999)",
            "insert into tctg_noh_node_hierarchy values (9401, 94011, 94012, 0, 1, 999999999)",
            "insert into tctg_noh_node_hierarchy values (9401, 94011, 94013, 1, 1, 999999999)",
            "insert into tctg_ctr_category_tree (ctr_id, ctr_company_id, ctr_name, ctr_type, ctr_object_group_id, ctr_spec_id) values (9401, " + cmp + ", 'ShoeTree', 'CATEGORY_TREE', " + obg + ", 9401)",
            "insert into tctg_cat_category (cat_id, cat_company_id, cat_ctr_id, cat_parent_id, cat_name) values (9401, " + cmp + ", 9401, null, 'ShoeTree')",
            "insert into tctg_cat_category (cat_id, cat_company_id, cat_ctr_id, cat_parent_id, cat_name) values (9402, " + cmp + ", 9401, 9401, 'Boots')",
            "insert into tctg_cat_category (cat_id, cat_company_id, cat_ctr_id, cat_parent_id, cat_name) values (9403, " + cmp + ", 9401, 9402, 'Winter')",
            "insert into tctg_ctg_catalog values (9401, " + cmp + ", 'Shoes', 'CATALOG', 9401, 9401, " + obg + ", 94012, null, 1, 999999999)",
            "insert into tctg_itm_item values (94001, " + cmp + ", 9401, 'S-1', 1, 999999999)",
            "insert into tctg_itm_item values (94002, " + cmp + ", 9401, 'S-2', 1, 999999999)",
            "insert into tctg_itm_item values (94003, " + cmp + ", 9401, 'S-3', 1, 999999999)",
            "insert into tctg_ita_item_attributes values (" + cmp + ", 9401, 94001, 94012, 'S-1', 1, 999999999)",
            "insert into tctg_ita_item_attributes values (" + cmp + ", 9401, 94001, 94013, 'red', 1, 999999999)",
            "insert into tctg_ita_item_attributes values (" + cmp + ", 9401, 94002, 94012, 'S-2', 1, 999999999)",
            "insert into tctg_ita_item_attributes values (" + cmp + ", 9401, 94002, 94013, 'blue', 1, 999999999)",
            "insert into tctg_ita_item_attributes values (" + cmp + ", 9401, 94003, 94012, 'S-3', 1, 999999999)",
            "insert into tctg_ita_item_attributes values (" + cmp + ", 9401, 94003, 94013, 'dark red', 1, 999999999)",
            "insert into tctg_icm_item_category_map values (" + cmp + ", 9401, 94001, 9401, 9403, 1, 999999999)",
            "insert into tctg_icm_item_category_map values (" + cmp + ", 9401, 94002, 9401, 9402, 1, 999999999)",
        };
        for (String s : sql)
        {
            Browser.update(s);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : "var it = items[0].getIterator(); while (it.hasNext()) { out.println('item:' + it.next().getPrimaryKey()); }".getBytes("UTF-8"))
        {
            hex.append(String.format("%02X", b));
        }
        Browser.update("insert into tdoc_dfl_docstore_file (dfl_company_id, dfl_path, dfl_content) values (" + cmp + ", '/scripts/type_6/ListShoes', X'" + hex + "')");
        Browser.update("insert into tdoc_dat_doc_attribute values (" + cmp + ", '/scripts/type_6/ListShoes', 'CATALOG_ID', '9401')");
    }

    @Test
    void explore() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        data();
        String[] steps = System.getProperty("steps", "").split(";;");
        int n = 0;
        for (String step : steps)
        {
            if (step.isBlank())
            {
                continue;
            }
            String[] parts = step.split("\\|\\|", -1);
            String body = admin.post(parts[0], java.util.Arrays.copyOfRange(parts, 1, parts.length)).body();
            dump("step" + (n++), body);
        }
    }
}
