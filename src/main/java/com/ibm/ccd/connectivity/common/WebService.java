package com.ibm.ccd.connectivity.common;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.ibm.ccd.docstore.interfaces.IDoc;

import common.context.AustinContext;
import common.enum_.gen.DocAttrsEnum;
import common.enum_.gen.ScriptContextEnum;
import common.enum_.gen.WebServiceProtocolEnum;
import common.error.AustinException;
import common.gendb.GenWbsWbsWebservice;
import common.gendb.GenWbsWbsWebserviceTable;
import common.gendb.GenWbsWtrTransaction;
import common.gendb.GenWbsWtrTransactionTable;
import common.interpreter.engine.Script;
import common.util.StringUtils;

/**
 * A web service of a company (twbs_wbs_webservice): its name, protocol and implementation script
 * (a document under /webservices/<name>/). Once deployed it answers the calls posted to its URL
 * (/services/<name>, see WebServiceServlet) with what its script writes to out; requests and
 * replies are stored as documents when the service says so, and every call is recorded as a
 * transaction. Also the company's transactions, which the transaction console lists.
 */
public class WebService
{
    /** The document store folder of the web services' scripts, WSDL and stored messages. */
    static final String DIR = "/webservices/";

    /** The port the program listens on, for the services' URLs (set at start). */
    private static int serverPort = -1;

    private final AustinContext ctx;
    private final GenWbsWbsWebservice row;

    private WebService(AustinContext ctx, GenWbsWbsWebservice row)
    {
        this.ctx = ctx;
        this.row = row;
    }

    /** Tells the services the port the program listens on (the start class, once it listens). */
    public static void setServerPort(int port)
    {
        serverPort = port;
    }

    /** Makes a web service of the context's company; its name must be given and new in the company. */
    public static WebService createWebService(AustinContext ctx, String name, String desc, String protocol,
        boolean storeIncoming, boolean storeOutgoing, boolean deployed) throws AustinException
    {
        String trimmed = StringUtils.checkString(name, "").trim();
        check(ctx, -1, trimmed, protocol);
        try
        {
            GenWbsWbsWebservice row = new GenWbsWbsWebservice(ctx.getCompanyId(), trimmed, desc, protocol);
            row.setStoreIncoming(storeIncoming ? "Y" : "N");
            row.setStoreOutgoing(storeOutgoing ? "Y" : "N");
            row.setDeployed(deployed ? "Y" : "N");
            row.setImplScriptPath(DIR + trimmed + "/implementation");
            row.setWsdlDocPath(DIR + trimmed + "/wsdl");
            GenWbsWbsWebserviceTable.insert(ctx, row);
            return new WebService(ctx, row);
        }
        catch (SQLException e)
        {
            throw new AustinException("Cannot store the web service " + trimmed, e);
        }
    }

    /** The context's company's web service of the id; null when it has none. */
    public static WebService getWebServiceById(AustinContext ctx, int id) throws AustinException
    {
        try
        {
            GenWbsWbsWebservice row = GenWbsWbsWebserviceTable.getById(ctx, ctx.getCompanyId(), id);
            return (row == null) ? null : new WebService(ctx, row);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The context's company's web service of the name; null when it has none. */
    public static WebService getWebServiceByName(AustinContext ctx, String name) throws AustinException
    {
        try
        {
            GenWbsWbsWebservice row = GenWbsWbsWebserviceTable.getByName(ctx, ctx.getCompanyId(), name);
            return (row == null) ? null : new WebService(ctx, row);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    private static void check(AustinContext ctx, int id, String name, String protocol) throws AustinException
    {
        if (name.length() == 0)
        {
            throw new AustinException("A web service needs a name");
        }
        if (!WebServiceProtocolEnum.SOAP_HTTP_ENUM.db.equals(protocol))
        {
            throw new AustinException("Unknown protocol " + protocol);
        }
        WebService same = getWebServiceByName(ctx, name);
        if (same != null && same.getId() != id)
        {
            throw new AustinException("There is a web service " + name + " already");
        }
    }

    public int getId()
    {
        return row.getId();
    }

    public String getName()
    {
        return row.getName();
    }

    public void setName(String name)
    {
        row.setName(StringUtils.checkString(name, "").trim());
    }

    public String getDesc()
    {
        return row.getDesc();
    }

    public void setDesc(String desc)
    {
        row.setDesc(desc);
    }

    public String getProtocol()
    {
        return row.getProtocol();
    }

    public void setProtocol(String protocol)
    {
        row.setProtocol(protocol);
    }

    public boolean getStoreIncoming()
    {
        return "Y".equals(row.getStoreIncoming());
    }

    public void setStoreIncoming(boolean store)
    {
        row.setStoreIncoming(store ? "Y" : "N");
    }

    public boolean getStoreOutgoing()
    {
        return "Y".equals(row.getStoreOutgoing());
    }

    public void setStoreOutgoing(boolean store)
    {
        row.setStoreOutgoing(store ? "Y" : "N");
    }

    public boolean isDeployed()
    {
        return "Y".equals(row.getDeployed());
    }

    public void setDeployed(boolean deployed)
    {
        row.setDeployed(deployed ? "Y" : "N");
    }

    public String getImplScriptPath()
    {
        return row.getImplScriptPath();
    }

    public String getWsdlDocPath()
    {
        return row.getWsdlDocPath();
    }

    /** The address the service answers at. */
    public String getUrl()
    {
        return "http://localhost:" + serverPort + "/services/" + row.getName();
    }

    /** The address of the service's WSDL document. */
    public String getWsdlUrl()
    {
        return getUrl() + "?wsdl";
    }

    /** Stores the service's values; its name must be given and be no other service's. */
    public void save() throws AustinException
    {
        check(ctx, row.getId(), StringUtils.checkString(row.getName(), ""), row.getProtocol());
        try
        {
            GenWbsWbsWebserviceTable.updateAll(ctx, row);
        }
        catch (SQLException e)
        {
            throw new AustinException("Cannot store the web service " + row.getName(), e);
        }
    }

    /** Deletes the service and its documents. */
    public void delete() throws AustinException
    {
        try
        {
            GenWbsWbsWebserviceTable.delete(ctx, row.getId());
        }
        catch (SQLException e)
        {
            throw new AustinException("Cannot delete the web service " + row.getName(), e);
        }
        ctx.getDocStoreMgr().delete(DIR + row.getName() + "/", true);
    }

    /**
     * Answers a call: runs the implementation script with the request's body as in, its
     * parameters as request (and each as a variable), the HTTP request and response, and writes
     * what the script wrote to out as the answer. Stores the request and the reply where the
     * service says so, and records the call as a transaction.
     */
    public String invoke(HttpServletRequest request, HttpServletResponse response, String body) throws AustinException
    {
        Date arrival = new Date();
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(arrival);
        String inPath = null;
        if (getStoreIncoming())
        {
            inPath = DIR + getName() + "/requests/" + stamp;
            ctx.getDocStoreMgr().create(inPath, true).setContent(body);
        }
        IDoc doc = ctx.getDocStoreMgr().get(getImplScriptPath(), false);
        if (doc == null)
        {
            throw new AustinException("The web service " + getName() + " has no implementation script");
        }
        boolean jspLike = "true".equals(doc.getAttribute(DocAttrsEnum.ATTR_JSPLIKE_ENUM.db));
        Script script = Script.getScript(ctx, doc.getContentReader(), jspLike);
        Map context = new HashMap();
        Map params = new HashMap();
        for (Object name : request.getParameterMap().keySet())
        {
            String value = request.getParameter((String) name);
            params.put(name, value);
            context.put(name, value);
        }
        StringWriter sw = new StringWriter();
        PrintWriter out = new PrintWriter(sw);
        context.put(ScriptContextEnum.REQUEST_ENUM.db, params);
        context.put(ScriptContextEnum.HTTP_REQUEST_ENUM.db, request);
        context.put(ScriptContextEnum.HTTP_RESPONSE_ENUM.db, response);
        context.put(ScriptContextEnum.IN_ENUM.db, new BufferedReader(new StringReader(body)));
        context.put(ScriptContextEnum.OUT_ENUM.db, out);
        script.run(ctx, getImplScriptPath(), context);
        out.flush();
        String answer = sw.toString();
        String outPath = null;
        if (getStoreOutgoing())
        {
            outPath = DIR + getName() + "/replies/" + stamp;
            ctx.getDocStoreMgr().create(outPath, true).setContent(answer);
        }
        try
        {
            GenWbsWtrTransactionTable.insert(ctx, new GenWbsWtrTransaction(ctx.getCompanyId(), getId(), arrival, inPath, outPath));
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
        return answer;
    }

    /**
     * The company's transactions of the web service with the id ("" for every transaction, those
     * of queues too) that arrived between the dates (as users enter or the database writes them;
     * "" or null for no bound), the latest first.
     */
    public static GenWbsWtrTransaction[] getTransactions(AustinContext ctx, String wbsId, String fromDate,
        String toDate) throws AustinException
    {
        String id = (wbsId == null) ? "" : wbsId.trim();
        try
        {
            return GenWbsWtrTransactionTable.getByCompanyWbsAndDates(ctx, ctx.getCompanyId(),
                (id.length() == 0) ? null : Integer.valueOf(common.util.StringUtils.checkInt(id, -1)),
                date(ctx, fromDate), date(ctx, toDate));
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The date the user entered, in the program's time; null for none. */
    private static Date date(AustinContext ctx, String value)
    {
        if (value == null || value.trim().length() == 0)
        {
            return null;
        }
        Date d = ctx.getDateContext().parseDate(value.trim());
        return (d == null) ? null : ctx.getDateContext().addDateForJava(d);
    }
}
