package common.appsvr;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Test helper: starts the program once on a free port with a fresh database, and drives its pages
 * over HTTP as a browser does, keeping the session cookie.
 */
public class Browser
{
    private static int port;

    private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager())
        .followRedirects(HttpClient.Redirect.NEVER).build();

    public static synchronized int port() throws Exception
    {
        if (port == 0)
        {
            System.setProperty("port", "0");
            System.setProperty("db_dir", Files.createTempDirectory("pim-db").toString());
            port = new AppServer().start();
        }
        return port;
    }

    public HttpResponse<String> get(String path) throws Exception
    {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + port() + path)).build();
        return client.send(request, HttpResponse.BodyHandlers.ofString());
    }

    /** Posts a form: names and values alternate. */
    public HttpResponse<String> post(String path, String... form) throws Exception
    {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2)
        {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=')
                .append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + port() + path))
            .header("Content-Type", "application/x-www-form-urlencoded")
            .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
        return client.send(request, HttpResponse.BodyHandlers.ofString());
    }

    /** Logs in as the given user of the given company; returns the login page's answer. */
    public HttpResponse<String> login(String user, String password, String company) throws Exception
    {
        return post("/utils/enterLogin.jsp", "doit", "chk_login", "username", user, "password", password,
            "company_code", company);
    }

    /** Logs in as the first administrator of the settings. */
    public HttpResponse<String> loginAdmin() throws Exception
    {
        port();
        return login(common.util.Configuration.getValue("first_user_name"),
            common.util.Configuration.getValue("first_user_password"),
            common.util.Configuration.getValue("first_company_code"));
    }
}
