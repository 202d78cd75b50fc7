/*
 * Covers delivery through distributions, with a local HTTP receiver and a GreenMail SMTP server
 * standing in for the far ends. newExport inserts an export row straight into the table. The first
 * test runs it from the export console and expects one post and one mail, then points a
 * distribution at the stopped receiver's port and expects that run to end in ERROR with its file
 * still stored. The second defines a report on the report pages and checks that previews deliver
 * nothing while GO delivers once. receiver, mailServer and stop are shared with AlertDeliveryTest,
 * and stop must follow the other two, since it clears the global SMTP properties.
 */
package dalvetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;
import common.appsvr.Browser;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.mail.internet.MimeMessage;
import org.junit.jupiter.api.Test;

/**
 * An export needing no approval is delivered at once to the distributions of its group on this
 * machine: mailed and posted; one whose URL answers nobody fails its run, its file written. A report
 * is delivered by the run of its job, not by its preview.
 */
class DeliveryTest
{
    /** Stores an export of the catalog 9201 onto the spec 9202 with the script Lines, needing no approval. */
    private static String newExport(String name, String dists, String groups) throws Exception
    {
        // A fresh id from the sequence keys the row and is returned so the console can select it.
        String id = Browser.value("select nextval('seq_ctg_syn')");
        // One row per company coded acme; the name also names the folder '/exports/<name>/' that
        // the file lands in.
        Browser.update("insert into tctg_syn_syndication select " + id + ", cmp_id, '" + name + "', 'ITEMS', 9202,"
            + " '/scripts/type_3/Lines', 'Lines', 9201, 9201, 999999999, 9201, -1, '', -1, -1, '" + dists + "', '" + groups + "', -1,"
            + " 'UTF-8', '' from tsec_cmp_company where cmp_code = 'acme'");
        return id;
    }

    @Test
    void anExportIsMailedAndPostedToItsGroupAndAnUnreachableUrlFailsItsRun() throws Exception
    {
        // shoes returns at once when catalog 9201 already exists, so each test may call it.
        ExportsTest.shoes();
        Browser admin = new Browser();
        admin.loginAdmin();
        BlockingQueue<String> posted = new ArrayBlockingQueue<String>(5);
        HttpServer receiver = receiver("/in", posted);
        GreenMail mail = mailServer();
        try
        {
            String mailed = DistributionsTest.newDistribution(admin, "Outlet mail", "EMAIL", "dst_email", "outlet@localhost");
            // The dst_userid setting carries "text/csv", which the post below must arrive with as
            // its Content-Type.
            String post = DistributionsTest.newDistribution(admin, "Outlet post", "HTTP_POST",
                "dst_hostname", "http://127.0.0.1:" + receiver.getAddress().getPort() + "/in", "dst_userid", "text/csv");
            // The group's members are the two ids joined by '|'.
            admin.post("/dalvetix/distribution_group.jsp", "doit", "save", "group_name", "Outlets", "distributions", mailed + "|" + post);
            String group = Browser.value("select dgr_id from tdis_dgr_distribution_group where dgr_name = 'Outlets'");

            // The export names only the mail distribution itself, while its group holds both, so
            // the mail is reachable twice.
            String id = newExport("Outlet feed", mailed, group);
            assertTrue(admin.post("/dalvetix/syndication_main.jsp", "doit", "GO", "syn_checkbox", id).body().contains("Job scheduled"));
            String body = posted.poll(10, TimeUnit.SECONDS);
            // Each item becomes "sku;title", with the title upper-cased by the spec map's script:
            // Loafer gives LOAFER.
            assertEquals("text/csv|S-1;LOAFER\nS-2;BOOT\n", body);
            assertTrue(mail.waitForIncomingEmail(10000, 1));
            MimeMessage[] received = mail.getReceivedMessages();
            assertEquals(1, received.length, "mailed once, though both in the group and chosen alone");
            assertEquals("outlet@localhost", received[0].getAllRecipients()[0].toString());
            assertTrue(received[0].getSubject().startsWith("Outlet feed_"));
            // Trimmed and with CR LF turned into LF, so the mail's line ends don't affect the
            // comparison.
            assertEquals("S-1;LOAFER\nS-2;BOOT", GreenMailUtil.getBody(received[0]).trim().replace("\r\n", "\n"));

            // a URL that nobody answers: the run fails, the file stays written
            receiver.stop(0);
            String dead = DistributionsTest.newDistribution(admin, "Dead post", "HTTP_POST",
                "dst_hostname", "http://127.0.0.1:" + receiver.getAddress().getPort() + "/in");
            // An empty group string, so the dead distribution is its only route.
            String failing = newExport("Dead feed", dead, "");
            admin.post("/dalvetix/syndication_main.jsp", "doit", "GO", "syn_checkbox", failing);
            String job = Browser.value("select syn_job_id from tctg_syn_syndication where syn_id = " + failing);
            String status = null;
            // Polls every 100 ms, at most 100 times (about 10 s), for the job's finished row;
            // status stays null if none appears.
            for (int i = 0; i < 100 && status == null; i++)
            {
                Thread.sleep(100);
                status = Browser.value("select scc_status from tsch_scc_completedschedules where scc_job_id = " + job
                    + " and scc_status <> 'RUNNING'");
            }
            assertEquals("ERROR", status);
            // The file under '/exports/Dead feed/' exists though delivery failed.
            assertTrue(Browser.value("select dfl_path from tdoc_dfl_docstore_file where dfl_path like '/exports/Dead feed/%'") != null);
        }
        finally
        {
            stop(mail, receiver);
        }
    }

    @Test
    void aReportPreviewedTwiceIsShownAndNotDeliveredAndGoDeliversItOnce() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        BlockingQueue<String> posted = new ArrayBlockingQueue<String>(5);
        HttpServer receiver = receiver("/depot", posted);
        try
        {
            DistributionsTest.newDistribution(admin, "Depot post", "HTTP_POST",
                "dst_hostname", "http://127.0.0.1:" + receiver.getAddress().getPort() + "/depot");
            admin.post("/administration/edit_script.jsp", "doit", "save", "script_type", "18", "script_name", "DepotStock",
                "script_content", "out.println('Depot stock: 7');");
            // Opens the report page with no parameters before posting its steps.
            admin.post("/garvitix/report_def.jsp");
            admin.post("/garvitix/report_def.jsp", "sbm_step", "0", "sbm_doit", "select", "sbm_value", "DepotStock");
            String page = admin.post("/garvitix/report_def.jsp", "sbm_step", "1", "sbm_doit", "select", "sel_params_doc_name", "Depot daily").body();
            // Finds the id of the option labelled "Depot post", whether the value is in single
            // quotes, double quotes or none.
            Matcher option = Pattern.compile("<option value=['\"]?(\\d+)['\"]?[^>]*>Depot post<").matcher(page);
            assertTrue(option.find(), page);
            page = admin.post("/garvitix/report_def.jsp", "sbm_step", "2", "sbm_doit", "select", "sbm_value", option.group(1)).body();
            assertTrue(page.contains("Report created"), page);
            page = admin.get("/garvitix/report_console.jsp").body();
            // DOTALL lets the lazy .*? cross lines, so it takes the first view-form id after the
            // report's link.
            Matcher row = Pattern.compile(">Depot daily</a>.*?submit_view_report_form\\(\"(\\d+)\"\\)", Pattern.DOTALL).matcher(page);
            assertTrue(row.find(), page);

            // Two previews, each of which must end with the script's output.
            for (int i = 0; i < 2; i++)
            {
                assertTrue(admin.post("/garvitix/report_view.jsp", "report_id", row.group(1)).body().trim().endsWith("Depot stock: 7"));
            }
            // Waits one second for any post the previews might have caused.
            assertEquals(null, posted.poll(1, TimeUnit.SECONDS), "a preview delivers nothing");
            assertTrue(admin.post("/garvitix/report_console.jsp", "doit", "GO", "go_id", row.group(1)).body().contains("Job scheduled"));
            // println ends the output with a newline, hence the "\n" after "Depot stock: 7".
            assertEquals("text/plain; charset=UTF-8|Depot stock: 7\n", posted.poll(10, TimeUnit.SECONDS));
            assertEquals(null, posted.poll(1, TimeUnit.SECONDS), "delivered once");
        }
        finally
        {
            receiver.stop(0);
        }
    }

    /** An HTTP server on this machine that queues each post to the path as "Content-Type|body". */
    static HttpServer receiver(String path, BlockingQueue<String> posted) throws Exception
    {
        // Port 0 lets the system pick a free port, read back through getAddress.
        HttpServer receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        receiver.createContext(path, exchange ->
        {
            // Queues "Content-Type|body"; a missing header shows as "null".
            posted.add(exchange.getRequestHeaders().getFirst("Content-Type") + "|"
                + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        receiver.start();
        return receiver;
    }

    /** A GreenMail SMTP server on this machine, the program's settings pointed at it. */
    static GreenMail mailServer()
    {
        // Port 0 picks a free SMTP port, passed on through getSmtp().getPort().
        GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp"));
        mail.start();
        // System properties are global, so stop must clear them after each test.
        System.setProperty("smtp_address", "127.0.0.1");
        System.setProperty("smtp_port", String.valueOf(mail.getSmtp().getPort()));
        return mail;
    }

    /**
     * Clears both SMTP properties, then stops the mail server and the receiver, the latter at
     * once.
     */
    static void stop(GreenMail mail, HttpServer receiver)
    {
        System.clearProperty("smtp_address");
        System.clearProperty("smtp_port");
        mail.stop();
        receiver.stop(0);
    }
}
