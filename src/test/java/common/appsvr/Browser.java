package common.appsvr;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;

import common.context.DBContext;
import common.context.SecurityContext;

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

    /**
     * Adds a user of the first company with the password "secret" and the log flag set; with rights,
     * also a role of the same id granting them in the company's default object group.
     */
    public static void addUser(int id, String name, String... rights) throws Exception
    {
        port();
        DBContext db = new DBContext();
        try
        {
            try (PreparedStatement insert = db.getConnection().prepareStatement("insert into tsec_scu_user (scu_user_id, scu_company_id,"
                + " scu_username, scu_password, scu_log_flag) select ?, cmp_id, ?, ?, 1 from tsec_cmp_company where cmp_code = 'acme'"))
            {
                insert.setInt(1, id);
                insert.setString(2, name);
                insert.setString(3, SecurityContext.hashPassword("secret"));
                insert.executeUpdate();
            }
            if (rights.length > 0)
            {
                db.executeUpdate("insert into tsec_rol_role (rol_role_id, rol_company_id, rol_role_name) select " + id + ", scu_company_id,"
                    + " scu_username from tsec_scu_user where scu_user_id = " + id);
                db.executeUpdate("insert into tsec_urm_user_role_map (urm_user_id, urm_role_id) values (" + id + ", " + id + ")");
            }
            for (String right : rights)
            {
                db.executeUpdate("insert into tsec_rac_role_access (rac_company_id, rac_role_id, rac_obg_id, rac_oac_name)"
                    + " select obg_company_id, " + id + ", obg_id, '" + right + "' from tsec_obg_object_group o join tsec_cmp_company c"
                    + " on c.cmp_id = o.obg_company_id where c.cmp_code = 'acme' and o.obg_name = 'Default'");
            }
        }
        finally
        {
            db.cleanUp();
        }
    }

    /** The rows of a query on the program's database, each column as text. */
    public static String[][] query(String sql) throws Exception
    {
        port();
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

    /** The first column of the first row of a query, or null where there is none. */
    public static String value(String sql) throws Exception
    {
        String[][] rows = query(sql);
        return (rows.length == 0) ? null : rows[0][0];
    }

    /** Runs an insert, update or delete on the program's database. */
    public static void update(String sql) throws Exception
    {
        port();
        DBContext db = new DBContext();
        try
        {
            db.executeUpdate(sql);
        }
        finally
        {
            db.cleanUp();
        }
    }
}
