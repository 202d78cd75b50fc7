/*
 * Tests one web service end to end. The admin page creates Greeter with an inline script and WSDL
 * document, and call posts raw bodies to /services/Greeter. The test checks the answer, the WSDL,
 * the recorded transaction and the console's call count. It then saves the service without the
 * deployed flag and expects 404 with a login and 401 without one. Last, a second service of the
 * same name must be refused.
 */
package dalvetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import org.junit.jupiter.api.Test;

/** A web service bound to its implementation script, called over HTTP. */
class WebServicesTest
{
    /**
     * path carries its own query string; a fresh client per call, with the body read as a string.
     */
    private static HttpResponse<String> call(String path, String body) throws Exception
    {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + Browser.port() + path))
            .header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString(body)).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void aDeployedWebServiceAnswersWhatItsScriptWritesAndRecordsTheCall() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        // The script prints the first body line and the lang request parameter; wbsStoreIncoming
        // keeps the request as a document, whose path the transaction row records.
        String page = admin.post("/dalvetix/wbs_detail.jsp", "doit", "submit_add", "wbsName", "Greeter", "wbsDesc", "Says hello",
            "wbsProtocol", "SOAP_HTTP", "wbsDeployed", "on", "wbsStoreIncoming", "on",
            "wbsImplScript", "out.print('<hello>' + in.readLine() + ' ' + request.get('lang') + '</hello>');",
            "wbsWsdlDoc", "<definitions name='Greeter'/>").body();
        assertTrue(page.contains("Successfully added"), page);
        // The confirmation shows the service's public URL, built from the test server's port.
        String url = "http://localhost:" + Browser.port() + "/services/Greeter";
        assertTrue(page.contains(url), page);
        String id = Browser.value("select wbs_id from twbs_wbs_webservice where wbs_name = 'Greeter'");
        assertTrue(admin.get("/dalvetix/wbs_console.jsp").body().contains("submit_edit_wbs(\"" + id + "\"); return false'>Greeter</a>"));

        String login = "username=Admin&password=admin&company_code=acme";
        HttpResponse<String> answer = call("/services/Greeter?lang=en&" + login, "World\n");
        assertEquals(200, answer.statusCode());
        // readLine drops the newline of "World\n", so the answer is exactly <hello>World
        // en</hello>.
        assertEquals("<hello>World en</hello>", answer.body());
        // A wsdl query parameter returns the stored WSDL document rather than the script's output.
        assertEquals("<definitions name='Greeter'/>", call("/services/Greeter?wsdl&" + login, "").body());
        String in = Browser.value("select wtr_incoming_path from twbs_wtr_transaction where wtr_wbs_id = " + id);
        assertTrue(in.startsWith("/webservices/Greeter/requests/"), in);
        // The count link reads 1 after two requests, so the wsdl fetch is not counted as a call.
        assertTrue(admin.get("/dalvetix/wbs_console.jsp").body().contains("submit_view_messages(\"" + id + "\"); return false'>1</a>"));

        // not deployed, it does not answer; without a login nothing runs
        page = admin.post("/dalvetix/wbs_detail.jsp", "doit", "submit_edit", "wbsId", id, "wbsName", "Greeter", "wbsProtocol", "SOAP_HTTP",
            "wbsImplScript", "out.print('changed');", "wbsWsdlDoc", "").body();
        // The edit leaves out wbsDeployed, which turns deployment off for the checks below.
        assertTrue(page.contains("Successfully saved"), page);
        assertEquals(404, call("/services/Greeter?" + login, "x").statusCode());
        // With no credentials in the query the request is refused with 401.
        assertEquals(401, call("/services/Greeter", "x").statusCode());
        // a second service of the same name is refused
        page = admin.post("/dalvetix/wbs_detail.jsp", "doit", "submit_add", "wbsName", "Greeter", "wbsProtocol", "SOAP_HTTP",
            "wbsImplScript", "", "wbsWsdlDoc", "").body();
        assertTrue(page.contains("Unable to save web service") && page.contains("There is a web service Greeter already"), page);
    }
}
