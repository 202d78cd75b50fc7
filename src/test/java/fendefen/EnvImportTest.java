/*
 * Logs in through the login page with an HttpClient that keeps cookies, then posts multipart
 * uploads to the import action. It checks the scheduled import's end state in the schedule tables
 * and its effect on the document store and specification tables. The page returned by an upload
 * names its schedule in an sch_id parameter. scheduleId extracts that id and await polls on it, so
 * both helpers take the upload's response page rather than a bare id.
 */
package fendefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import common.appsvr.Browser;
import org.junit.jupiter.api.Test;

/** The environment import: an uploaded zip's entries go into the document store and its spec XML becomes a spec. */
class EnvImportTest
{
    @Test
    void zipOfAScriptAndASpecIsImportedAndANonZipIsRefused() throws Exception
    {
        // The CookieManager keeps the session cookie from the login post, so later requests on
        // this client run as the logged-in administrator.
        HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        send(client, form("/utils/enterLogin.jsp", "doit=chk_login&username=Admin&password=admin&company_code=acme"));
        String form = send(client, HttpRequest.newBuilder(uri("/fendefen/import_env_main.jsp")).build());
        // The import page's form posts to fetch_execute.jsp with doit set to upload_file, which
        // upload reproduces by hand.
        assertTrue(form.contains("/fendefen/fetch_execute.jsp") && form.contains("name=doit value=\"upload_file\""), form);

        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip))
        {
            // The checks below find each entry at its zip path under the store's root, so
            // scripts/triggers/EnvHello becomes /scripts/triggers/EnvHello.
            out.putNextEntry(new ZipEntry("scripts/triggers/EnvHello"));
            out.write("out.println('hello');".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("specs/EnvHat.xml"));
            out.write("<spec name=\"EnvHat\" type=\"PRIMARY_SPEC\" primaryKey=\"sku\"><node name=\"sku\" type=\"STRING\"/></spec>"
                .getBytes(StandardCharsets.UTF_8));
        }
        // The upload only schedules the import. Its outcome is read once the schedule has
        // finished.
        String page = upload(client, "env.zip", zip.toByteArray());
        assertTrue(page.contains("The environment import of env.zip was scheduled"), page);
        assertEquals("COMPLETED", await(page));
        assertEquals("out.println('hello');", Browser.value("select utf8tostring(dfl_content) from tdoc_dfl_docstore_file"
            + " where dfl_path = '/scripts/triggers/EnvHello'"));
        assertTrue(Browser.value("select dfl_path from tdoc_dfl_docstore_file where dfl_path = '/specs/EnvHat.xml'") != null);
        assertTrue(Browser.value("select spc_id from tctg_spc_specification where spc_name = 'EnvHat'") != null);

        // A body that is not a zip is still accepted and scheduled. The run then ends in ERROR,
        // with its reason kept as the schedule's return value.
        page = upload(client, "notes.zip", "just text".getBytes(StandardCharsets.UTF_8));
        assertEquals("ERROR", await(page));
        assertEquals("The file is not a zip file", Browser.value("select scc_return_value from tsch_scc_completedschedules"
            + " where scc_schedule_id = " + scheduleId(page)));
    }

    private static URI uri(String path) throws Exception
    {
        return URI.create("http://localhost:" + Browser.port() + path);
    }

    private static HttpRequest form(String path, String body) throws Exception
    {
        return HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/x-www-form-urlencoded")
            .POST(HttpRequest.BodyPublishers.ofString(body)).build();
    }

    private static String send(HttpClient client, HttpRequest request) throws Exception
    {
        return client.send(request, HttpResponse.BodyHandlers.ofString()).body();
    }

    /** Posts the import page's upload form with the file. */
    private static String upload(HttpClient client, String fileName, byte[] content) throws Exception
    {
        // The boundary includes System.nanoTime, which makes it unlikely to appear inside the
        // uploaded bytes.
        String b = "----env" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
            + "Content-Type: application/zip\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(content);
        // The file part comes first and the doit field after it. The final boundary ends with two
        // dashes to close the body.
        body.write(("\r\n--" + b + "\r\nContent-Disposition: form-data; name=\"doit\"\r\n\r\nupload_file\r\n--" + b + "--\r\n")
            .getBytes(StandardCharsets.UTF_8));
        return send(client, HttpRequest.newBuilder(uri("/fendefen/fetch_execute.jsp"))
            .header("Content-Type", "multipart/form-data; boundary=" + b).POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build());
    }

    private static String scheduleId(String page)
    {
        // Takes the first sch_id number on the page and fails the test if there is none.
        Matcher m = Pattern.compile("sch_id=(\\d+)").matcher(page);
        assertTrue(m.find(), page);
        return m.group(1);
    }

    /** Waits (up to 15 s) for the run of the page's schedule to end; its status. */
    private static String await(String page) throws Exception
    {
        String id = scheduleId(page);
        for (int i = 0; i < 150; i++)
        {
            // Rows still marked RUNNING are skipped, so a status is returned only after the run
            // has ended.
            String status = Browser.value("select scc_status from tsch_scc_completedschedules where scc_schedule_id = " + id
                + " and scc_status <> 'RUNNING'");
            if (status != null)
            {
                return status;
            }
            Thread.sleep(100);
        }
        // After 150 polls of 100 ms with no finished row, the result is null, which fails the
        // caller's assertEquals.
        return null;
    }
}
