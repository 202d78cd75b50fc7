/*
 * Drives the import pages over raw HTTP with a cookie-keeping HttpClient and reads results back
 * through Browser.value SQL. The helpers build what a feed needs in a fixed order: catalog and
 * file specs, a hierarchy on the catalog spec, a catalog on that hierarchy, a map between the
 * specs, then a data source. Each helper returns the new row's id looked up by its name, which is
 * why every test uses names of its own. The tests cover an upload feed that loads only after
 * approval, a pull feed whose address fails, the uploader, the image uploader's refusal of a file
 * URL, and a feed made in a new session.
 */
package dalvetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import common.appsvr.Browser;
import org.junit.jupiter.api.Test;

/**
 * Imports: a data source and a feed on a file spec, a spec map and a catalog; a file uploaded to
 * the feed is loaded by the feed's job once its approval request is approved; the uploader.
 */
class ImportsTest
{
    @Test
    void uploadedFileIsLoadedIntoTheCatalogByTheFeedJobAndItsBadRowIsReported() throws Exception
    {
        // The client keeps the login cookie, so each later post on it runs as the admin user.
        HttpClient client = loggedIn();
        // Qty is an INTEGER in the catalog spec but a STRING in the file spec, so the value 'many'
        // reads from the file and then fails when saved into the catalog.
        String ctgSpec = spec(client, "PRIMARY_SPEC", "ImpProducts", "INTEGER");
        String fileSpec = spec(client, "FILE_SPEC", "ImpFile", "STRING");
        // The hierarchy comes first because the catalog step takes its id.
        String ctrId = hierarchy(client, "ImpShelves", ctgSpec);
        String ctgId = catalog(client, "ImpCatalog", ctgSpec, ctrId);
        String mapId = map(client, "ImpFile to ImpProducts", fileSpec, ctgSpec);

        // the data source (an upload), listed on its console
        String page = uploadSource(client, "ImpUploads");
        assertTrue(page.contains("Data source added: ImpUploads"), page);
        String dsId = Browser.value("select dso_id from tctg_dso_data_source where dso_name = 'ImpUploads'");
        // The console's link carries the source id in its script call and the name as the link
        // text.
        assertTrue(post(client, "/dalvetix/data_src_console.jsp").contains("edit_data_src(" + dsId + ")\">ImpUploads</a>"));

        page = feed(client, "ImpFeed", dsId, fileSpec, ctgId, mapId);
        assertTrue(page.contains("The feed was added"), page);
        String feedId = Browser.value("select fee_id from tctg_fee_feed where fee_name = 'ImpFeed'");
        String jobId = Browser.value("select fee_job_id from tctg_fee_feed where fee_id = " + feedId);
        String requestId = Browser.value("select fee_request_id from tctg_fee_feed where fee_id = " + feedId);
        // Creating the feed opens an approval request with status NEW.
        assertEquals("NEW", Browser.value("select req_status from tapp_req_request where req_id = " + requestId));
        // The fetch link passes the feed id, name, source id and job id in this order, which are
        // the values posted to the fetch handler next.
        assertTrue(post(client, "/dalvetix/feeds_main.jsp").contains("go_fetch(" + feedId + ", \"ImpFeed\", " + dsId + ", " + jobId + ")"));

        // the fetch of an upload feed is its upload form; the file goes to the document store
        page = post(client, "/dalvetix/feed_fetch_handler.jsp", "feed_id", feedId, "feed_name", "ImpFeed", "ds_id", dsId, "job_id", jobId);
        // For an upload source the fetch answer is a form, and it must carry the feed id as a
        // field.
        assertTrue(page.contains("name=feed_id value=\"" + feedId + "\""), page);
        // The file has three data rows and no header; only the second has a non-numeric Qty.
        page = upload(client, "/dalvetix/fetch_process_push_www.jsp", feedId, "items.csv",
            "A1,Apple,3\nB2,Banana,many\nC3,Cherry,12\n");
        assertTrue(page.contains("items.csv"), page);
        String path = Browser.value("select fee_doc_store_path from tctg_fee_feed where fee_id = " + feedId);
        // The stored path sits under a folder named by the feed id and ends with the uploaded
        // name; the part between them is not checked.
        assertTrue(path.startsWith("/feed_files/" + feedId + "/") && path.endsWith("items.csv"), path);
        // Uploading alone leaves the request untouched.
        assertEquals("NEW", Browser.value("select req_status from tapp_req_request where req_id = " + requestId));

        // the load waits for the approver (the load page refuses it meanwhile); approving it runs the feed's job
        page = post(client, "/dalvetix/load_process.jsp", "feed_id", feedId, "job_id", jobId, "doc_store_path", path,
            "params_doc_path", "", "request_id", requestId);
        // Until approval the load page refuses the load, so nothing runs yet.
        assertTrue(page.contains("The feed cannot be loaded before its request is approved"), page);
        page = post(client, "/alerts/request_detail.jsp", "doit", "get_by_id", "request_id", requestId);
        assertTrue(page.contains("ImpFeed: ") && page.contains("items.csv - Pending approval") && page.contains("approve_request"), page);
        // Approval takes a response text; this post is what starts the feed's job.
        page = post(client, "/alerts/request_detail.jsp", "doit", "approve_request", "request_id", requestId, "response_txt", "fine");
        assertTrue(page.contains("Request status changed"), page);
        assertEquals("APPROVED", Browser.value("select req_status from tapp_req_request where req_id = " + requestId));

        // jobEnd waits until the job's latest run is no longer RUNNING.
        assertEquals("COMPLETED", jobEnd(jobId));
        // Each current item of the catalog is joined to its Label and Qty attribute rows through
        // the nodes' names and then joined in key order. Only A1 and C3 are expected, so the
        // Banana row must be missing.
        assertEquals("A1|Apple|3,C3|Cherry|12", Browser.value("select listagg(itm_primary_key || '|' || l.ita_value || '|' || q.ita_value, ',')"
            + " within group (order by itm_primary_key) from tctg_itm_item, tctg_ita_item_attributes l, tctg_ita_item_attributes q,"
            + " nod ln, nod qn where itm_catalog_id = " + ctgId + " and itm_next_version_id = 999999999"
            + " and l.ita_item_id = itm_id and l.ita_next_version_id = 999999999 and l.ita_node_id = ln.nod_id and ln.nod_name = 'ImpProducts/Label'"
            + " and q.ita_item_id = itm_id and q.ita_next_version_id = 999999999 and q.ita_node_id = qn.nod_id and qn.nod_name = 'ImpProducts/Qty'"
            + " and ln.nod_next_version_id = 999999999 and qn.nod_next_version_id = 999999999"));
        // The rows are ordered by descending index, as in jobEnd, so that the latest run's log is
        // read.
        String log = Browser.value("select scc_debug_log from tsch_scc_completedschedules where scc_job_id = " + jobId
            + " order by scc_index desc");
        assertTrue(log.contains("ERROR line 2: ImpProducts/Qty: 'many' is not a valid integer"), log);
        assertTrue(log.contains("2 items loaded into ImpCatalog, 1 lines in error"), log);
        // each line is an entry of an item save run, the bad one failed
        page = post(client, "/cynetra/item_processor_runs.jsp", "reload", "true", "srch_by_status", "ALL", "srch_by_type", "ITEM_SAVE",
            "srch_from_date", "", "srch_to_date", "", "srch_by_userid", "ALL");
        // The run has one entry per line: 3 entries, 2 processed and 1 failed, which gives the run
        // an Error status.
        assertTrue(page.contains("<td>Item save</td><td>Error</td><td>Catalog [ImpCatalog]</td><td>3</td><td>2 of 3 entries processed, 1 failed</td>"),
            page);

        // a file an export generated is listed among the generated files
        String cmp = Browser.value("select cmp_id from tsec_cmp_company where cmp_code = 'acme'");
        // The file and its attributes are inserted straight into the document store, so the
        // listing is tested without running an export.
        String doc = "/generated/ImpProducts.csv";
        Browser.update("insert into tdoc_dfl_docstore_file (dfl_company_id, dfl_path) values (" + cmp + ", '" + doc + "')");
        String[][] attrs = {{"ATTR_TYPE", "TYPE_GENERATED_CATALOG"}, {"ATTR_MKTPLACE_SPEC_NAME", "ImpProducts"},
            {"ATTR_SUMMARY", "ImpProducts.csv"}, {"ATTR_DATE_CREATED", "2026-03-04 10:00:00"}};
        // Each pair becomes one attribute row of the document: a name and a value, keyed by
        // company and path.
        for (String[] a : attrs)
        {
            Browser.update("insert into tdoc_dat_doc_attribute values (" + cmp + ", '" + doc + "', '" + a[0] + "', '" + a[1] + "')");
        }
        // The searched range holds the creation attribute's date, given month-day-year like the
        // other searches.
        page = post(client, "/dalvetix/generated_files.jsp", "doit", "display", "srch_from_date", "03-01-2026", "srch_to_date", "03-31-2026");
        assertTrue(page.contains("<center>ImpProducts</center>") && page.contains("ImpProducts.csv"), page);
    }

    @Test
    void feedWhoseAddressDoesNotAnswerEndsItsJobInErrorAndLoadsNothing() throws Exception
    {
        // This test uses a pull source whose address points at a path the test server does not
        // serve.
        HttpClient client = loggedIn();
        String ctgSpec = spec(client, "PRIMARY_SPEC", "PullProducts", "STRING");
        String fileSpec = spec(client, "FILE_SPEC", "PullFile", "STRING");
        String ctgId = catalog(client, "PullCatalog", ctgSpec, hierarchy(client, "PullShelves", ctgSpec));
        String mapId = map(client, "PullFile to PullProducts", fileSpec, ctgSpec);
        String address = "http://localhost:" + Browser.port() + "/no/such/file.csv";
        post(client, "/dalvetix/data_source_create.jsp", "doit", "new_source");
        post(client, "/dalvetix/data_source_create.jsp", "sbm_step", "0", "sbm_doit", "select", "sbm_value", "PullSource");
        post(client, "/dalvetix/data_source_create.jsp", "sbm_step", "1", "sbm_doit", "select", "sbm_value", "PULL_FTP");
        // The third step of a pull source takes the address that the job fetches.
        post(client, "/dalvetix/data_source_create.jsp", "sbm_step", "2", "sbm_doit", "select", "sbm_value", address);
        String dsId = Browser.value("select dso_id from tctg_dso_data_source where dso_name = 'PullSource'");
        feed(client, "PullFeed", dsId, fileSpec, ctgId, mapId);
        String feedId = Browser.value("select fee_id from tctg_fee_feed where fee_name = 'PullFeed'");
        String jobId = Browser.value("select fee_job_id from tctg_fee_feed where fee_id = " + feedId);

        String page = post(client, "/dalvetix/feed_fetch_handler.jsp", "feed_id", feedId, "feed_name", "PullFeed", "ds_id", dsId,
            "job_id", jobId);
        // For a pull source the fetch handler schedules the job at once instead of showing an
        // upload form.
        assertTrue(page.contains("The import has been scheduled for an immediate fetch"), page);
        assertEquals("ERROR", jobEnd(jobId));
        String returned = Browser.value("select scc_return_value from tsch_scc_completedschedules where scc_job_id = " + jobId);
        // The run's return value begins with "Cannot fetch " followed by the address.
        assertTrue(returned.startsWith("Cannot fetch " + address), returned);
        // A failed fetch leaves the approval request NEW and loads no item.
        assertEquals("NEW", Browser.value("select req_status from tapp_req_request where req_id ="
            + " (select fee_request_id from tctg_fee_feed where fee_id = " + feedId + ")"));
        assertEquals("0", Browser.value("select count(*) from tctg_itm_item where itm_catalog_id = " + ctgId));

        // a second feed of the name is refused; deleting the data source deletes its feed
        String page2 = feed(client, "PullFeed", dsId, fileSpec, ctgId, mapId);
        // A second feed with the same name is refused, so one row with the name remains.
        assertTrue(page2.contains("Import already exists error"), page2);
        assertEquals("1", Browser.value("select count(*) from tctg_fee_feed where fee_name = 'PullFeed'"));
        // Deleting the source also removes its feed row, as the two counts below check.
        page = post(client, "/dalvetix/data_src_console.jsp", "doit", "delete_data_src", "data_src_id", dsId, "data_src_name", "PullSource");
        assertTrue(page.contains("Data source deleted"), page);
        assertEquals("0", Browser.value("select count(*) from tctg_fee_feed where fee_name = 'PullFeed'"));
        assertEquals("0", Browser.value("select count(*) from tctg_dso_data_source where dso_id = " + dsId));
    }

    @Test
    void uploaderStoresTheBodyForACompanyAndRefusesAnUnknownCompany() throws Exception
    {
        // No login is made: the uploader takes the company from its query, and the path is
        // URL-encoded, so %2F becomes '/'.
        HttpClient client = HttpClient.newHttpClient();
        String answer = raw(client, "/dalvetix/uploader.jsp?company_code=acme&upload_path=%2Fuploads%2Fnote.txt", "hello");
        assertTrue(answer.contains("<success>true</success>"), answer);
        String cmp = Browser.value("select cmp_id from tsec_cmp_company where cmp_code = 'acme'");
        // The stored content is converted back to text and must equal the posted body.
        assertEquals("hello", Browser.value("select utf8tostring(dfl_content) from tdoc_dfl_docstore_file where dfl_company_id = "
            + cmp + " and dfl_path = '/uploads/note.txt'"));

        answer = raw(client, "/dalvetix/uploader.jsp?company_code=nosuch&upload_path=%2Fuploads%2Fother.txt", "hello");
        // An unknown company code is answered with success false, and no file row is written under
        // the path.
        assertTrue(answer.contains("<success>false</success>"), answer);
        assertEquals("0", Browser.value("select count(*) from tdoc_dfl_docstore_file where dfl_path = '/uploads/other.txt'"));
    }

    @Test
    void theImageUploaderFetchesNoFileOfTheServerByAFileUrl() throws Exception
    {
        // A temporary file that starts with a GIF header is offered by its file: URI as the image
        // URL.
        java.nio.file.Path file = java.nio.file.Files.createTempFile("f4image", ".gif");
        java.nio.file.Files.writeString(file, "GIF89a");
        String page = post(loggedIn(), "/dalvetix/image_uploader.jsp", "doit", "upload", "upload_type", "url", "url", file.toUri().toString());
        // The page must refuse the URL and must not report an upload.
        assertTrue(page.contains("Invalid URL provided") && !page.contains("uploaded successfully"), page);
    }

    /** The steps of a new item feed: name, group, type, semantics, data source, charset, file spec, catalog, map, approver (Admin). */
    private static String feed(HttpClient client, String name, String dsId, String fileSpec, String ctgId, String mapId) throws Exception
    {
        // The approver chosen at step 15 is the admin user of the test company, found by name and
        // company code.
        String admin = Browser.value("select scu_user_id from tsec_scu_user where scu_username = 'Admin'"
            + " and scu_company_id = (select cmp_id from tsec_cmp_company where cmp_code = 'acme')");
        post(client, "/dalvetix/add_new_feed.jsp", "doit", "add_new_feed");
        // Step numbers follow the wizard; steps 8, 9 and 11 to 14 are not sent. The page returned
        // is the answer to the last step.
        String[][] steps = {{"0", name}, {"1", "1"}, {"2", "ITEM_FEED"}, {"3", "FEED_UPDATE"}, {"4", dsId}, {"5", "UTF-8"},
            {"6", fileSpec}, {"7", ctgId}, {"10", mapId}, {"15", admin}};
        String page = "";
        for (String[] step : steps)
        {
            page = post(client, "/dalvetix/add_new_feed.jsp", "sbm_step", step[0], "sbm_doit", "select", "sbm_value", step[1]);
        }
        return page;
    }

    /** The status of the last run of the job once it ended (waits up to 20 s). */
    private static String jobEnd(String jobId) throws Exception
    {
        // status starts null, so the loop runs at least once.
        String status = null;
        // This tries up to 200 times with a 100 ms pause before each read, about 20 s. It stops at
        // the first status that exists and is not RUNNING. It returns null if the job never
        // recorded a run, or RUNNING if it is still running at the time-out.
        for (int i = 0; i < 200 && (status == null || "RUNNING".equals(status)); i++)
        {
            Thread.sleep(100);
            status = Browser.value("select scc_status from tsch_scc_completedschedules where scc_job_id = " + jobId
                + " order by scc_index desc");
        }
        return status;
    }

    /** A spec of the type with the attributes Code (its primary key), Label and Qty (of the type given). */
    static String spec(HttpClient client, String type, String name, String qtyType) throws Exception
    {
        // other tests insert spec rows under fixed ids (below 10000); the sequence is moved past them first
        while (Integer.parseInt(Browser.value("select nextval('seq_ctg_spc')"))
            < Integer.parseInt(Browser.value("select greatest(nvl(max(spc_id), 0), 9999) from tctg_spc_specification")))
        {
            // Each test of the condition draws one value from the sequence, so the loop ends at
            // the first value not below the larger of 9999 and the table's highest id. With an
            // empty table nvl gives 0, so the bound is 9999.
            continue;
        }
        // The spec type is chosen in the first request; the name follows as step 1.
        post(client, "/cynetra/spec_tree.jsp", "doit", "new_with_type", "spec_type", type);
        post(client, "/cynetra/spec_tree.jsp", "sbm_step", "1", "sbm_doit", "select", "sbm_value", name);
        if ("FILE_SPEC".equals(type))
        {
            // Only file specs get the step-2 format, a comma-delimited one.
            post(client, "/cynetra/spec_tree.jsp", "sbm_step", "2", "sbm_doit", "select", "sbm_value", "DELIMITED", "sbm_value_delim", ",");
        }
        // New nodes appear under the spec with the default name NewAttribute. The detail fields
        // sent with the next request name and type the node at that path, so the posts give Code,
        // Label and then Qty of the given type.
        String node = name + "/NewAttribute";
        post(client, "/cynetra/spec_tree.jsp", "doit", "new_node", "node_path", "");
        post(client, "/cynetra/spec_tree.jsp", "doit", "detail", "node_path", node, "detail_path", node, "detail_name", "Code",
            "detail_type", "STRING");
        post(client, "/cynetra/spec_tree.jsp", "doit", "new_node", "node_path", "");
        post(client, "/cynetra/spec_tree.jsp", "doit", "new_node", "node_path", "", "detail_path", node, "detail_name", "Label",
            "detail_type", "STRING");
        post(client, "/cynetra/spec_tree.jsp", "doit", "save_spec", "node_path", "", "detail_path", node, "detail_name", "Qty",
            "detail_type", qtyType);
        // The key is set after the nodes are named, since it is addressed by the path ending in
        // /Code.
        post(client, "/cynetra/spec_tree.jsp", "doit", "set_pk", "node_path", name + "/Code");
        post(client, "/cynetra/spec_tree.jsp", "doit", "save_spec", "node_path", "");
        // The spec's id is read back by name, so each test must use a spec name of its own.
        return Browser.value("select spc_id from tctg_spc_specification where spc_name = '" + name + "'");
    }

    private static String node(String specId, String path) throws Exception
    {
        // Nodes are matched by spec and full path, such as 'ImpProducts/Qty', and by the
        // next-version value that the other queries here also use.
        return Browser.value("select nod_id from nod where nod_spec_id = " + specId + " and nod_name = '" + path + "'"
            + " and nod_next_version_id = 999999999");
    }

    private static String hierarchy(HttpClient client, String name, String specId) throws Exception
    {
        // The hierarchy's step 3 value is the spec's Code node, found by a name ending in '/Code'.
        String display = Browser.value("select nod_id from nod where nod_spec_id = " + specId + " and nod_name like '%/Code'");
        String[] values = {name, "false", specId, display, "-1", "CATEGORY_TREE", "1"};
        post(client, "/cynetra/ctr_create.jsp");
        // The seven values are posted as steps 0 to 6 in array order.
        for (int i = 0; i < values.length; i++)
        {
            post(client, "/cynetra/ctr_create.jsp", "sbm_step", "" + i, "sbm_doit", "select", "sbm_value", values[i]);
        }
        return Browser.value("select ctr_id from tctg_ctr_category_tree where ctr_name = '" + name + "'");
    }

    private static String catalog(HttpClient client, String name, String specId, String ctrId) throws Exception
    {
        // The catalog's step 1 value is the Label node; steps 2 and above 5 are not sent.
        String display = Browser.value("select nod_id from nod where nod_spec_id = " + specId + " and nod_name like '%/Label'");
        String[][] steps = {{"0", specId}, {"1", display}, {"3", "1"}, {"4", name}, {"5", ctrId}};
        post(client, "/cynetra/cat_create.jsp");
        for (String[] step : steps)
        {
            post(client, "/cynetra/cat_create.jsp", "sbm_step", step[0], "sbm_doit", "select", "sbm_value", step[1]);
        }
        return Browser.value("select ctg_id from tctg_ctg_catalog where ctg_name = '" + name + "' and ctg_next_version_id = 999999999");
    }

    /** A map of the file spec's Code, Label and Qty onto the catalog spec's. */
    private static String map(HttpClient client, String name, String src, String dst) throws Exception
    {
        // Node paths start with the spec's name, so both names are read first.
        String srcName = Browser.value("select spc_name from spc where spc_id = " + src);
        String dstName = Browser.value("select spc_name from spc where spc_id = " + dst);
        post(client, "/cynetra/spec_map.jsp", "doit", "new_map_with_type", "sequence", "2", "map_type", "FILE_SPEC_CATALOG_SPEC_MAP");
        post(client, "/cynetra/spec_map.jsp", "sbm_step", "1", "sbm_doit", "select", "sbm_value", src);
        post(client, "/cynetra/spec_map.jsp", "sbm_step", "3", "sbm_doit", "select", "sbm_value", dst);
        // Each attribute adds four entries to the form: the target field named 'ita_' plus the
        // catalog node id, with the value '-1|' followed by the file spec id, '|' and the file
        // node id, and an empty script field. For example, target node 51, file spec 12 and file
        // node 40 give ita_51=-1|12|40.
        String[] form = {"doit", "spec_map", "sequence", "5", "spec_map_id", "-1", "map_name", name};
        for (String attr : new String[] {"Code", "Label", "Qty"})
        {
            String d = node(dst, dstName + "/" + attr);
            String[] more = {"ita_" + d, "-1|" + src + "|" + node(src, srcName + "/" + attr), "ita_" + d + "_script", ""};
            String[] all = new String[form.length + more.length];
            System.arraycopy(form, 0, all, 0, form.length);
            // The array is copied into a longer one, so the form grows by four per attribute, and
            // one post at the end sends all three mappings.
            System.arraycopy(more, 0, all, form.length, more.length);
            form = all;
        }
        post(client, "/cynetra/spec_map.jsp", form);
        return Browser.value("select smp_id from tctg_smp_spec_map where smp_name = '" + name + "'");
    }

    private static HttpClient loggedIn() throws Exception
    {
        // The CookieManager keeps the session cookie from the login post, so the returned client
        // is logged in.
        HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        post(client, "/utils/enterLogin.jsp", "doit", "chk_login", "username", "Admin", "password", "admin", "company_code", "acme");
        return client;
    }

    static String post(HttpClient client, String path, String... form) throws Exception
    {
        StringBuilder body = new StringBuilder();
        // form must alternate names and values. Only the values are URL-encoded, so ("a", "x y")
        // gives a=x+y.
        for (int i = 0; i < form.length; i += 2)
        {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + Browser.port() + path))
            .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
        return client.send(request, HttpResponse.BodyHandlers.ofString()).body();
    }

    /** Posts the feed's upload form with the file. */
    private static String upload(HttpClient client, String path, String feedId, String fileName, String content) throws Exception
    {
        // A new boundary string is made for each call from the clock; it separates the doit field,
        // the feed id field and the file part.
        String b = "----imports" + System.nanoTime();
        String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"doit\"\r\n\r\nupload_file\r\n"
            + "--" + b + "\r\nContent-Disposition: form-data; name=\"feed_id\"\r\n\r\n" + feedId + "\r\n"
            + "--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
            + "Content-Type: text/csv\r\n\r\n" + content + "\r\n--" + b + "--\r\n";
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + Browser.port() + path))
            .header("Content-Type", "multipart/form-data; boundary=" + b).POST(HttpRequest.BodyPublishers.ofString(body)).build();
        return client.send(request, HttpResponse.BodyHandlers.ofString()).body();
    }

    /** Posts the text as the request's body. */
    private static String raw(HttpClient client, String path, String content) throws Exception
    {
        // The body is sent as plain text with no form encoding, so the uploader receives it as
        // given.
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + Browser.port() + path))
            .header("Content-Type", "text/plain").POST(HttpRequest.BodyPublishers.ofString(content)).build();
        return client.send(request, HttpResponse.BodyHandlers.ofString()).body();
    }

    /** Makes an upload data source of the name through its steps; the last step's answer. */
    private static String uploadSource(HttpClient client, String name) throws Exception
    {
        post(client, "/dalvetix/data_source_create.jsp", "doit", "new_source");
        post(client, "/dalvetix/data_source_create.jsp", "sbm_step", "0", "sbm_doit", "select", "sbm_value", name);
        post(client, "/dalvetix/data_source_create.jsp", "sbm_step", "1", "sbm_doit", "select", "sbm_value", "PUSH_WWW");
        // An upload source's third step takes '-' where a pull source takes its address.
        return post(client, "/dalvetix/data_source_create.jsp", "sbm_step", "2", "sbm_doit", "select", "sbm_value", "-");
    }

    /** A new item feed made in a session that opened no hierarchy page takes the chosen catalog's hierarchy. */
    @Test
    void itemFeedIsMadeInAFreshSession() throws Exception
    {
        // The setup client creates everything the feed needs. The feed itself is made on a second
        // logged-in client that opened none of those pages.
        HttpClient setup = loggedIn();
        String ctgSpec = spec(setup, "PRIMARY_SPEC", "FreshProducts", "INTEGER");
        String fileSpec = spec(setup, "FILE_SPEC", "FreshFile", "STRING");
        String ctrId = hierarchy(setup, "FreshShelves", ctgSpec);
        String ctgId = catalog(setup, "FreshCatalog", ctgSpec, ctrId);
        String mapId = map(setup, "FreshFile to FreshProducts", fileSpec, ctgSpec);
        uploadSource(setup, "FreshUploads");
        String dsId = Browser.value("select dso_id from tctg_dso_data_source where dso_name = 'FreshUploads'");

        String page = feed(loggedIn(), "FreshFeed", dsId, fileSpec, ctgId, mapId);
        assertTrue(page.contains("The feed was added"), page);
        // The feed must store the chosen catalog and that catalog's hierarchy, even though its
        // session never opened the hierarchy page.
        assertEquals(ctgId + "|" + ctrId, Browser.value("select fee_catalog_id || '|' || fee_category_tree_id from tctg_fee_feed"
            + " where fee_name = 'FreshFeed'"));
        // the file spec the wizard generates carries the suffix that the spec lists leave out
        assertEquals("1", Browser.value("select count(*) from tctg_spc_specification where spc_name = 'FreshFeed (generated during feed)'"));
    }
}
