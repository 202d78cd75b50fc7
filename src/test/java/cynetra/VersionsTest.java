package cynetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import org.junit.jupiter.api.Test;

/**
 * Versions of catalogs and hierarchies: differences between versions, item and hierarchy
 * rollback, version statistics; hierarchy maps applied to items by a job.
 */
class VersionsTest
{
    @Test
    void hierarchyIsRolledBackToATaggedVersionByAJob() throws Exception
    {
        Browser b = new Browser();
        b.loginAdmin();
        String ctrId = hierarchy(b, "RollTree");
        String detail = "/cynetra/category_tree_detail.jsp";
        b.post(detail, "doit", "add_attribute", "ctr_id", ctrId, "attribute_name", "season", "attribute_value", "summer");
        b.post(detail, "doit", "insert_new_version", "ctr_id", ctrId, "attribute_value", "v1");
        String tag = Browser.value("select ver_id from tctg_ver_version where ver_container_id = " + ctrId + " and ver_name = 'v1'");
        b.post(detail, "doit", "delete_attribute", "ctr_id", ctrId, "attribute_name", "season");
        b.post(detail, "doit", "add_attribute", "ctr_id", ctrId, "attribute_name", "season", "attribute_value", "winter");
        assertEquals("winter", currentAttribute(ctrId));

        // a new session chooses the hierarchy in the rollback's first step
        b = new Browser();
        b.loginAdmin();
        b.get("/cynetra/ctr_rollback.jsp");
        String choose = b.post("/cynetra/ctr_rollback.jsp", "sbm_step", "0", "sbm_doit", "select", "sbm_value", ctrId).body();
        assertTrue(choose.contains("value='" + tag + "'") && choose.contains(" v1</option>"), choose);
        String chosen = b.post("/cynetra/ctr_rollback.jsp", "sbm_step", "1", "sbm_doit", "select", "sbm_value", tag).body();
        assertTrue(chosen.contains("submit_rollback_ctr_form()"), chosen);
        String scheduled = b.post("/cynetra/ctr_rollback.jsp", "sequence", "5").body();
        assertTrue(scheduled.contains("sch_id="), scheduled);
        for (int i = 0; i < 100 && !"summer".equals(currentAttribute(ctrId)); i++)
        {
            Thread.sleep(100);
        }
        assertEquals("summer", currentAttribute(ctrId));
        assertEquals("COMPLETED", Browser.value("select scc_status from tsch_scc_completedschedules c join tsch_scj_job j"
            + " on j.scj_job_id = c.scc_job_id where j.scj_executable = 'CTR_ROLLBACK'"));
    }

    @Test
    void hierarchyMapPutsTheItemsOfMappedCategoriesIntoTheirDestinationsByAJob() throws Exception
    {
        Browser b = new Browser();
        b.loginAdmin();
        String from = hierarchy(b, "MapFrom");
        String to = hierarchy(b, "MapTo");
        String cmp = Browser.value("select cmp_id from tsec_cmp_company where cmp_code = 'acme'");
        String fromRoot = Browser.value("select cat_id from tctg_cat_category where cat_ctr_id = " + from);
        String toRoot = Browser.value("select cat_id from tctg_cat_category where cat_ctr_id = " + to);
        Browser.update("insert into tctg_cat_category (cat_id, cat_company_id, cat_ctr_id, cat_parent_id, cat_name, cat_code) values"
            + " (94101, " + cmp + ", " + from + ", " + fromRoot + ", 'Boots', 'Boots'),"
            + " (94102, " + cmp + ", " + to + ", " + toRoot + ", 'Footwear', 'Footwear')");
        String ctgId = catalog(b, "MapCat", from);
        Browser.update("insert into tctg_itm_item values (94111, " + cmp + ", " + ctgId + ", 'B-1', 1, 999999999)");
        Browser.update("insert into tctg_icm_item_category_map values (" + cmp + ", " + ctgId + ", 94111, " + from + ", 94101, 1, 999999999)");
        Browser.update("insert into tctg_ccm_cat_cat_map values (" + cmp + ", " + from + ", 94101, " + to + ", 94102, 1, 999999999)");

        String console = b.get("/cynetra/category_tree_map_console.jsp").body();
        assertTrue(console.contains(">MapFrom</a>") && console.contains(">MapTo</a>"), console);
        String scheduled = b.post("/cynetra/load_ccm_map.jsp", "src_ctr_id", from, "dst_ctr_id", to).body();
        assertTrue(scheduled.contains("submit_schedule_information_form("), scheduled);
        String sql = "select icm_category_id from tctg_icm_item_category_map where icm_item_id = 94111 and icm_next_version_id = 999999999"
            + " and icm_category_tree_id = " + to;
        for (int i = 0; i < 100 && Browser.query(sql).length == 0; i++)
        {
            Thread.sleep(100);
        }
        assertEquals("94102", Browser.value(sql));
        assertEquals(1, Browser.query("select 1 from tctg_icm_item_category_map where icm_item_id = 94111 and icm_next_version_id = 999999999"
            + " and icm_category_id = 94101").length, "the item stays in its source category");

        String deleted = b.post("/cynetra/category_tree_map_console.jsp", "doit", "delete_map", "src_ctr_id", from, "dst_ctr_id", to).body();
        assertTrue(deleted.contains("No hierarchy maps available"), deleted);
    }

    /** The current label of the item. */
    private static String label(String itemId) throws Exception
    {
        return Browser.value("select ita_value from tctg_ita_item_attributes where ita_item_id = " + itemId + " and ita_node_id = 94013"
            + " and ita_next_version_id = 999999999");
    }

    /** The text of a page without its scripts and tags. */
    private static String text(String html)
    {
        return html.replaceAll("(?s)<script.*?</script>", "").replaceAll("<[^>]*>", " ").replaceAll("&nbsp;", " ").replaceAll("\\s+", " ");
    }

    private static String currentAttribute(String ctrId) throws Exception
    {
        return Browser.value("select cta_value from tctg_cta_categ_tree_attribute where cta_cat_tree_id = " + ctrId
            + " and cta_name = 'season' and cta_next_version_id = 999999999");
    }

    /**
     * The id of the primary spec VerSpec with the nodes code (its primary key), label and maker (which
     * may link to a catalog), stored once under ids of its own (9401, nodes 94011 to 94014).
     */
    static String spec() throws Exception
    {
        if (Browser.query("select 1 from spc where spc_id = 9401").length == 0)
        {
            String cmp = Browser.value("select cmp_id from tsec_cmp_company where cmp_code = 'acme'");
            Browser.update("insert into tctg_spc_specification values (9401, " + cmp + ", 'VerSpec', 1, 999999999)");
            Browser.update("insert into tctg_spa_spec_attribute values (9401, 'TYPE', 'PRIMARY_SPEC', 1, 999999999)");
            Browser.update("insert into tctg_spa_spec_attribute values (9401, 'PRIMARY_KEY', '94012', 1, 999999999)");
            Browser.update("insert into tctg_nod_node values (94011, 9401, " + cmp + ", 'VerSpec', 'ROOTNODE', 1, 999999999)");
            Browser.update("insert into tctg_nod_node values (94012, 9401, " + cmp + ", 'VerSpec/code', 'TYPE', 1, 999999999)");
            Browser.update("insert into tctg_nod_node values (94013, 9401, " + cmp + ", 'VerSpec/label', 'TYPE', 1, 999999999)");
            Browser.update("insert into tctg_noa_node_attribute values (94012, 'TYPE', 'STRING', 1, 999999999)");
            Browser.update("insert into tctg_noa_node_attribute values (94013, 'TYPE', 'STRING', 1, 999999999)");
            Browser.update("insert into tctg_noh_node_hierarchy values (9401, 94011, 94012, 0, 1, 999999999)");
            Browser.update("insert into tctg_noh_node_hierarchy values (9401, 94011, 94013, 1, 1, 999999999)");
            Browser.update("insert into tctg_nod_node values (94014, 9401, " + cmp + ", 'VerSpec/maker', 'TYPE', 1, 999999999)");
            Browser.update("insert into tctg_noa_node_attribute values (94014, 'TYPE', 'STRING', 1, 999999999)");
            Browser.update("insert into tctg_noa_node_attribute values (94014, 'LINK_TO_CATALOG', 'yes', 1, 999999999)");
            Browser.update("insert into tctg_noh_node_hierarchy values (9401, 94011, 94014, 2, 1, 999999999)");
        }
        return "9401";
    }

    /** A new hierarchy of the name on VerSpec, made through the steps of its wizard; its id. */
    static String hierarchy(Browser b, String name) throws Exception
    {
        String[] values = {name, "false", spec(), "94012", "-1", "CATEGORY_TREE", "1"};
        b.post("/cynetra/ctr_create.jsp");
        for (int i = 0; i < values.length; i++)
        {
            b.post("/cynetra/ctr_create.jsp", "sbm_step", "" + i, "sbm_doit", "select", "sbm_value", values[i]);
        }
        return Browser.value("select ctr_id from tctg_ctr_category_tree where ctr_name = '" + name + "'");
    }

    /** A new catalog of the name on VerSpec and the hierarchy, made through the steps of its wizard; its id. */
    static String catalog(Browser b, String name, String ctrId) throws Exception
    {
        String[][] steps = {{"0", spec()}, {"1", "94013"}, {"3", "1"}, {"4", name}, {"5", ctrId}};
        b.post("/cynetra/cat_create.jsp");
        for (String[] step : steps)
        {
            b.post("/cynetra/cat_create.jsp", "sbm_step", step[0], "sbm_doit", "select", "sbm_value", step[1]);
        }
        return Browser.value("select ctg_id from tctg_ctg_catalog where ctg_name = '" + name + "' and ctg_next_version_id = 999999999");
    }
}
