package common.appsvr;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;

import org.apache.jasper.runtime.JspFactoryImpl;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ErrorPageErrorHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.resource.Resource;
import org.h2.jdbcx.JdbcConnectionPool;

import com.ibm.ccd.admin.common.RootAdmin;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.context.DBContext;
import common.locale.AustinPage;
import common.locale.ResourceList;
import common.util.Configuration;

/**
 * Starts the program: opens the database (creating the schema and the first company and
 * administrator on first start), sets the JspFactory and serves every page class at
 * /&lt;package path&gt;/&lt;class&gt;.jsp and the static files of public_html.
 */
public class AppServer
{
    private Server server;

    public static void main(String[] args) throws Exception
    {
        AppServer app = new AppServer();
        app.start();
        app.server.join();
    }

    /** Starts the server on the port of the settings; returns the port it listens on. */
    public int start() throws Exception
    {
        openDatabase();
        if (JspFactory.getDefaultFactory() == null)
        {
            JspFactory.setDefaultFactory(new JspFactoryImpl());
        }

        server = new Server(Integer.parseInt(Configuration.getValue("port", "8080")));
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/");
        context.setBaseResource(Resource.newClassPathResource("/public_html"));
        context.setWelcomeFiles(new String[] {"index.html"});
        for (Class<?> page : pageClasses())
        {
            context.addServlet(new ServletHolder((javax.servlet.Servlet) page.getDeclaredConstructor().newInstance()), pagePath(page));
        }
        context.addServlet(new ServletHolder(new BlankImageServlet()), "/images/*");
        context.addServlet(new ServletHolder(new BlankImageServlet()), "/help/images/*");
        // The files the program writes under the supplier base (e.g. documents fetched from the
        // document store into a company's tmp folder) are served at their web path.
        ServletHolder supplierFiles = new ServletHolder("suppliers", DefaultServlet.class);
        supplierFiles.setInitParameter("resourceBase", common.util.FileUtils.getSupplierBaseDir());
        supplierFiles.setInitParameter("pathInfoOnly", "true");
        supplierFiles.setInitParameter("dirAllowed", "false");
        String supplierWeb = Configuration.getValue("supplier_base_dir", "suppliers/");
        supplierWeb = (supplierWeb.startsWith("/") ? "" : "/") + supplierWeb + (supplierWeb.endsWith("/") ? "" : "/");
        context.addServlet(supplierFiles, supplierWeb + "*");
        // the web services answer their calls at /services/<name>
        context.addServlet(new ServletHolder(new com.ibm.ccd.connectivity.common.WebServiceServlet()), "/services/*");
        context.addServlet(new ServletHolder("default", DefaultServlet.class), "/");
        // An error that a page hands on (handlePageException, no error page of its own) shows the
        // static error page, as the pages' own error handling does.
        ErrorPageErrorHandler errorPages = new ErrorPageErrorHandler();
        errorPages.addErrorPage(Throwable.class, AustinPage.get(ResourceList.PAGE_OBJ_STATIC_ERROR).getURL());
        context.setErrorHandler(errorPages);
        // A request starts with its page valid (pages mark it invalid and many never restore it), and the
        // connection a page leaves open (many call no cleanUp of their own) is closed when its request ends.
        context.addEventListener(new javax.servlet.ServletRequestListener()
        {
            public void requestInitialized(javax.servlet.ServletRequestEvent event)
            {
                common.context.AustinContext.startRequest();
            }

            public void requestDestroyed(javax.servlet.ServletRequestEvent event)
            {
                javax.servlet.http.HttpSession session = ((HttpServletRequest) event.getServletRequest()).getSession(false);
                try
                {
                    Object ctx = (session == null) ? null : session.getAttribute("ctx");
                    if (ctx instanceof common.context.AustinContext)
                    {
                        ((common.context.AustinContext) ctx).getDBContext().cleanUp();
                    }
                }
                catch (IllegalStateException signedOut)
                {
                }
            }
        });
        server.setHandler(context);
        com.ibm.ccd.report.common.ReportMgr.registerRunner();
        com.ibm.ccd.connectivity.common.Syndication.registerRunner();
        server.start();
        com.ibm.ccd.content.common.ContainerDeleteJobs.register();
        com.ibm.ccd.content.common.VersionJobs.register();
        com.ibm.ccd.connectivity.common.Aggregation.registerRunner();
        com.ibm.ccd.content.common.CatalogToCatalogExport.register();
        com.ibm.ccd.content.impexp.CompanyEnvImport.registerRunner();
        RootAdmin.startServices(server);
        int listening = ((org.eclipse.jetty.server.ServerConnector) server.getConnectors()[0]).getLocalPort();
        com.ibm.ccd.connectivity.common.WebService.setServerPort(listening);
        common.logger.Logger.getLogger("appsvr").info("Started, listening on port " + listening);
        return listening;
    }

    public void stop() throws Exception
    {
        RootAdmin.stopServices();
        server.stop();
    }

    /** The path a page class is served at: its package as folders, its name with .jsp. */
    static String pagePath(Class<?> page)
    {
        return "/" + page.getName().replace('.', '/') + ".jsp";
    }

    // ------------------------------------------------------------------ database

    private static void openDatabase() throws SQLException, IOException
    {
        String dir = new File(Configuration.getValue("db_dir", "data")).getAbsolutePath();
        JdbcConnectionPool pool = JdbcConnectionPool.create(
            "jdbc:h2:file:" + dir + "/pim;MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH", "sa", "");
        pool.setMaxConnections(50);
        DBContext.setDataSource(pool);
        try (Connection conn = pool.getConnection(); Statement st = conn.createStatement())
        {
            ResultSet rs = st.executeQuery(
                "select count(*) from information_schema.tables where table_name = 'TSEC_CMP_COMPANY'");
            rs.next();
            if (rs.getInt(1) == 0)
            {
                runScript(st, "/schema.sql");
                FirstData.create(conn);
            }
        }
    }

    /** Runs a script of the resources, statements ending with ';' at a line end. */
    private static void runScript(Statement st, String name) throws SQLException, IOException
    {
        String text;
        try (InputStream in = AppServer.class.getResourceAsStream(name))
        {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String sql : text.split(";\\s*(\\r?\\n|$)"))
        {
            if (sql.replaceAll("(?m)^\\s*--.*$", "").trim().length() > 0)
            {
                st.execute(sql);
            }
        }
    }

    // ------------------------------------------------------------------ pages

    /** Every compiled class that extends the JSP base class, from the classes folder or jar. */
    static java.util.List<Class<?>> pageClasses() throws IOException, ClassNotFoundException
    {
        java.util.List<Class<?>> pages = new java.util.ArrayList<Class<?>>();
        URL base = HttpJspBase.class.getProtectionDomain().getCodeSource().getLocation();
        java.util.List<String> names = new java.util.ArrayList<String>();
        File f;
        try
        {
            f = new File(base.toURI());
        }
        catch (java.net.URISyntaxException e)
        {
            throw new IOException(e);
        }
        if (f.isDirectory())
        {
            collect(f, "", names);
        }
        else
        {
            try (JarFile jar = new JarFile(f))
            {
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();)
                {
                    names.add(e.nextElement().getName());
                }
            }
        }
        for (String name : names)
        {
            if (name.endsWith(".class") && !name.contains("$"))
            {
                Class<?> c = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false,
                    AppServer.class.getClassLoader());
                if (HttpJspBase.class.isAssignableFrom(c) && !java.lang.reflect.Modifier.isAbstract(c.getModifiers()))
                {
                    pages.add(c);
                }
            }
        }
        return pages;
    }

    private static void collect(File dir, String prefix, java.util.List<String> names)
    {
        for (File f : dir.listFiles())
        {
            if (f.isDirectory())
            {
                collect(f, prefix + f.getName() + "/", names);
            }
            else
            {
                names.add(prefix + f.getName());
            }
        }
    }

    /** Serves an image of public_html, or the blank placeholder where it has none. */
    static class BlankImageServlet extends HttpServlet
    {
        protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
        {
            String path = request.getRequestURI();
            InputStream in = path.contains("..") ? null : AppServer.class.getResourceAsStream("/public_html" + path);
            if (in == null)
            {
                path = "/images/blank.gif";
                in = AppServer.class.getResourceAsStream("/public_html" + path);
            }
            try (InputStream body = in)
            {
                String type = getServletContext().getMimeType(path);
                response.setContentType((type == null) ? "image/gif" : type);
                response.getOutputStream().write(body.readAllBytes());
            }
        }
    }
}
