/*
 * Runs a stored trigger script named by the request and optionally renders an HTML report about
 * the call. The request is wrapped, with multipart form uploads wrapped again. A context is built
 * from the default Admin login or from the caller-named user or company. The script document is
 * loaded, and a script context map is filled from request data, the body and any parsed XML. The
 * script runs inside a database transaction, then the run is logged and enqueued. A finally block
 * always closes the performance log and database context.
 */
package utils;

import com.ibm.ccd.docstore.interfaces.IDoc;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.DirectoriesEnum;
import common.enum_.gen.DocAttrsEnum;
import common.enum_.gen.ScriptContextEnum;
import common.error.AustinException;
import common.event.Enqueue;
import common.interpreter.engine.Script;
import common.interpreter.util.ScriptUtils;
import common.jspTools.TableBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.util.AustinNode;
import common.util.AustinReader;
import common.util.AustinTokenizer;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.MultipartRequest;
import common.util.StringUtils;
import common.util.XMLUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;
import org.w3c.dom.Document;

public class invoker extends HttpJspBase {

    public invoker( ) {
    }

	/**
	 * Set by the double-checked block in _jspService so that _jspx_init runs once before the first
	 * request is served.
	 */
	private static boolean _jspx_inited = false;

	public final void _jspx_init() throws JspException {
	}

	/**
	 * Logs the summary message of each successful invocation.
	 */
	static	Logger logger = Logger.getLogger("jsp.invoker");
    /**
     * Passed to every TableBean this page builds for its report tables.
     */
    static int subMenu = ResourceList.PAGE_OBJ_INVOKER;
    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/utils/invoker.jsp#1 $";
    static final String cvsTagName = "$Name:  $";

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    JspWriter out = null;
    Object page = this;

  // Tags still held by the page; released when the request is done.
  Stack tagStack = new Stack();

    try {
      if (!_jspx_inited) {
        synchronized (this) {
          if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      // getPageContext below uses no error page URL, requires a session, and uses an
      // 8192-character buffer with autoflush.
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();

////////////////////////////////////////////////////
out.write("<!-- \n-- Example Corp. Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n");

ServletResponse X_response = response;

// Replaces the ISO-8859-1 content type set earlier. Only newlines have been written so far, and
// they are still in the 8192-character buffer, so the response is not yet committed.
X_response.setContentType("text/html; charset="+Const.CHARSET_VALUE);


////////////////////////////////////////////////////
out.write("\n\n");
out.write("\n\n");
out.write("\n\n");
out.write("\n\n");
out.write("\n");
out.write("\n\n\n");

	AustinContext ac = null;
	// Read again after the inner try and in its catch, so it is declared outside it; when false,
	// the closing HTML tags are never written.
	boolean userOutput = false;

AustinContext austinContext = null;

try {
    // Paired with FuzaoThread.unregisterThread in the inner finally block, which runs whether the
    // script succeeds or fails.
    FuzaoThread.registerJSP("invoker.jsp");

    boolean isMultipart = false;

    HttpServletRequest wrRequest = new FuzaoRequest(request);
    // Starts from the context for company "trigo" and user "Admin". Later steps either replace
    // this context or change its effective company.
    austinContext = AustinContext.getInitializedContext("trigo","Admin");

    //Determine if file being uploaded
    String contentType = wrRequest.getContentType();
    if ((null != contentType) && contentType.toLowerCase().startsWith("multipart/form-data")) {
        String sTmpPath = Configuration.getValue("tmp_dir");
        wrRequest = new MultipartRequest(wrRequest, austinContext, sTmpPath, true);
        isMultipart = true;
    }

    // Only the exact string "true" enables the HTML report; "true" is also the fallback passed to
    // checkString when the parameter is not given.
    userOutput = "true".equals(StringUtils.checkString(wrRequest.getParameter("bUserOutput"),"true"));
    ((IUserData)austinContext.getSecurityContext()).setCompanyId(1);
    String remoteUser = ((IUserData)austinContext.getSecurityContext()).getUsername();
    String remoteCode = ((IUserData)austinContext.getSecurityContext()).getCompanyCode();

    String cmp_code = StringUtils.checkString(wrRequest.getParameter("company_code"),"");
    String invoking_user = StringUtils.checkString(wrRequest.getParameter("invoking_user"),"");
    // A named invoking user rebuilds the whole context for that user. Otherwise, company_code only
    // switches the effective company of the Admin context.
    if ((null != invoking_user) && !invoking_user.equals("")) {
        AustinTokenizer tok = new AustinTokenizer(invoking_user,"/");
        // For example, "user1/CMP1" gives user "user1" and company "CMP1". A value without exactly
        // one slash keeps the Admin context's user and company, but the context is still rebuilt
        // at the next step.
        if (tok.countTokens() == 2) {
            remoteUser = tok.nextToken();
            remoteCode = tok.nextToken();
        }

        austinContext = AustinContext.getInitializedContext(remoteCode,remoteUser);
    } else {
        // If the company code is rejected, an AustinException is thrown and shown in the Exception
        // table by the catch block below.
        if (!((ISecurityAuthenticationHandler)austinContext.getSecurityContext()).setEffCmpUsingCode(cmp_code)) {
            throw new AustinException(austinContext.getMessage(ResourceList.SECURITY_ERROR_INVALID_COMPANY,new Object[] {cmp_code}));
        }

    }

    austinContext.getPerfLog().reset();
    austinContext.getPerfLog().begin("Page::/utils/invoker.jsp");

    String scriptName = StringUtils.checkString(wrRequest.getParameter("script"),"");
    // The script parameter is appended directly to the trigger-scripts directory; an empty
    // parameter leaves just the directory path.
    String invokerPath = DirectoriesEnum.TRIGGER_SCRIPTS_DIR_ENUM.str + scriptName;

    IDoc doc = austinContext.getDocStoreMgr().get(invokerPath);

    Object jspLikeVal = doc.getAttribute(DocAttrsEnum.ATTR_JSPLIKE_ENUM.db);
    // Comparing with "true".equals also treats a missing attribute as false.
    boolean isJspLike = "true".equals(jspLikeVal);

    Script script = Script.getScript(austinContext, doc.getContentReader(), isJspLike);

    HashMap context = new HashMap();

    HashMap hmReqParams = new HashMap();

    context.put("remote_addr", wrRequest.getRemoteAddr());
    context.put("remote_host", wrRequest.getRemoteAddr());
    context.put("scheme", wrRequest.getScheme());
    context.put("protocol", wrRequest.getProtocol());
    context.put("is_secure", new Boolean(wrRequest.isSecure()));

    Enumeration ePrm = wrRequest.getParameterNames();
    while (ePrm.hasMoreElements()) {
        String param = (String)ePrm.nextElement();
        String[] vals = wrRequest.getParameterValues(param);

        // For example, ?a=1 stores the string "1", while ?a=1&a=2 stores the map built by
        // ScriptUtils from both values.
        Object val = (vals.length==1?(Object)vals[0]:(Object)ScriptUtils.buildHashMapFromArray(vals));
        hmReqParams.put(param,val);
        // Request parameters never overwrite keys already in the context, so a parameter named
        // "scheme" appears only in the request map.
        if (!context.containsKey(param)) context.put(param,val);
    }

    // These entries are put after the parameters, so they replace any parameter with the same key.
    context.put(ScriptContextEnum.HTTP_RESPONSE_ENUM.db, response);
    context.put(ScriptContextEnum.REQUEST_ENUM.db, hmReqParams);
    context.put(ScriptContextEnum.HTTP_REQUEST_ENUM.db, wrRequest);

    if (isMultipart) {
        context.put(ScriptContextEnum.MULTI_REQUEST_ENUM.db,wrRequest);
    }

    // Only non-multipart requests get the IN reader and the XML root entries.
    if (!isMultipart) {
        //xml input, get it

        String reqStr = "";
        // The body is read once into a string, each line ending in "\n", so the IN reader and the
        // XML parser each get their own reader over the same text.
        if (wrRequest.getContentLength() > 0) {
            BufferedReader reader = new AustinReader(wrRequest.getInputStream());
            StringBuffer bfStr = new StringBuffer();
            String line = "", bigString = "";
            while (null != (line = reader.readLine())) {
                bfStr.append(line);
                bfStr.append("\n");
            }

            reqStr = bfStr.toString();
        }

        context.put(ScriptContextEnum.IN_ENUM.db,new BufferedReader(new StringReader(reqStr)));

        // A body that is not XML is only printed as a stack trace. The script still runs, just
        // without the XML root entry.
        try {
            Document doc2 = XMLUtils.read(new BufferedReader(new StringReader(reqStr)),false,true);
            if (doc2 != null) {
                AustinNode node = new AustinNode(doc2.getDocumentElement());
                context.put(ScriptContextEnum.XML_ROOT_ENUM.db,node);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    StringWriter sw = null;
    // In report mode, script output is captured so it can be shown later in the Script Output
    // table; otherwise the script writes straight to the page.
    if (userOutput) {
        sw = new StringWriter();
        context.put(ScriptContextEnum.OUT_ENUM.db,sw);
    } else {
        context.put(ScriptContextEnum.OUT_ENUM.db,out);
    }

    // The transaction opened here is committed only if run returns normally. If the script throws,
    // the catch block below rolls it back, and endIteration is skipped.
    austinContext.getDBContext().useTransaction();
    austinContext.getPerfLog().beginIteration("INVOKER_SCRIPT::" + invokerPath);

    script.run(austinContext, invokerPath, context);

    austinContext.getPerfLog().endIteration("INVOKER_SCRIPT::" + invokerPath);
    austinContext.getDBContext().commit();

    // Builds an "invokedBy" value of the form "name@host:address", falling back to "Remote User"
    // when no name is found.
    String userName = StringUtils.checkString(invoking_user,wrRequest.getRemoteUser());
    userName = (userName != null) ? userName : "Remote User";
    String invokedBy = userName+"@"+wrRequest.getRemoteHost()+":"+wrRequest.getRemoteAddr();
    String invokedAt = new Date().toString();
    Object[] args = {invokerPath,invokedBy,invokedAt};
    String msg = austinContext.getMessage(ResourceList.ENQUEUE_INFO_TRIGGERSCRIPTINVOKED, args);
    logger.info(msg);
    // Logging and enqueueing happen only after the commit, so a failed run is not recorded here.
    Enqueue.enQueueTriggerScriptInvoked(austinContext,msg,invokedBy,invokerPath,invokedAt,null);


    if (userOutput) {
        // heres the tables of the objects we used
         out.write("\n<html>\n<body>\n<table border=0 with=\"100%\">\n<tr>\n<td>\n");
 TableBean table = new TableBean(null,
            austinContext,			 // austin context
            subMenu, 			     // submenu
            "Client",             // header
            2,                       // columns
            null,
            null,
            "width=\"100%\"");
table.addRow(new String[] {
                "Remote Addr",
                wrRequest.getRemoteAddr()
            });

table.addRow(new String[] {
                "Remote Host",
                wrRequest.getRemoteHost()
            });
out.println(table.displayTable());
         out.write("\n</td>\n</tr>\n\n<tr>\n<td>\n");
 table = new TableBean(null,
austinContext,			 // austin context
subMenu, 			     // submenu
"Server",             // header
2,                       // columns
null,
null,
"width=\"100%\"");
table.addRow(new String[] {
                "Server Name",
                wrRequest.getServerName()
            });

table.addRow(new String[] {
                "Server Port",
                "" + wrRequest.getServerPort()
            });
out.println(table.displayTable());
         out.write("\n</td>\n</tr>\n\n<tr>\n<td>\n");
 table = new TableBean(null,
austinContext,			 // austin context
subMenu, 			     // submenu
"Request",             // header
2,                       // columns
null,
null,
"width=\"100%\"");
table.addRow(new String[] {
                "Protocol",
                wrRequest.getProtocol()
            });

table.addRow(new String[] {
                "Scheme",
                wrRequest.getScheme()
            });

table.addRow(new String[] {
                "IsSecure",
                "" + wrRequest.isSecure()
            });
out.println(table.displayTable());
         out.write("\n</td>\n</tr>\n\n<tr>\n<td>\n");
 table = new TableBean(null,
austinContext,			 // austin context
subMenu, 			     // submenu
"Parameters",             // header
2,                       // columns
null,
null,
"width=\"100%\"");
// getParameter shows only the first value of a parameter that has several.
Enumeration e = wrRequest.getParameterNames();
while (e.hasMoreElements()) {
  String p = (String)e.nextElement();
  table.addRow(new String[] {
                p,
                wrRequest.getParameter(p),
            });
}
out.println(table.displayTable());
         out.write("\n</td>\n</tr>\n\n<tr>\n<td>\n<tr>\n<td>\n");
 table = new TableBean(null,
austinContext,			 // austin context
subMenu, 			     // submenu
"Script Context",             // header
2,                       // columns
null,
null,
"width=\"100%\"");
// Values are turned into text by string concatenation, so a null value prints as "null" and
// objects print through toString.
Iterator itt = context.keySet().iterator();
while (itt.hasNext()) {
  Object k = itt.next();
  table.addRow(new String[] {
                "" + k,
                "" + context.get(k),
            });
}
out.println(table.displayTable());
         out.write("\n</td>\n</tr>\n\n<tr>\n<td>\n\n");
 table = new TableBean(null,
austinContext,			 // austin context
subMenu, 			     // submenu
"Script Output",             // header
1,                       // columns
null,
null,
"width=\"100%\"");
// sw is non-null here because this block runs only in report mode, which is also when sw was
// created.
table.addRow(new String[] {
                sw.toString()
            });
out.println(table.displayTable());
         out.write("\n</td>\n</tr>\n");

    }

} catch (Throwable t) {
    // In report mode, the Exception table is wrapped in a row and cell so it fits inside the
    // report table already being written.
    if (userOutput) {
         out.write("\n<tr>\n<td>\n");

    }
    // The exception table is shown whether or not report mode is on, as long as a context was
    // created.
    if (null != austinContext) {
         TableBean table = new TableBean(null,
austinContext,			 // austin context
subMenu, 			     // submenu
"Exception",             // header
1,                       // columns
null,
null,
"width=\"100%\"");
table.addRow(new String[] {
                "" + t
            });
out.println(table.displayTable());

    }
    if (userOutput) {
         out.write("\n</td>\n</tr>\n");

    }
    t.printStackTrace();
    if (null != austinContext) {
        austinContext.getDBContext().rollback();
    }
} finally {
    try {
        // Ends the page timing, cleans up the database context, then opens a separate transaction
        // just to store the performance log dump.
        austinContext.getPerfLog().end("Page::/utils/invoker.jsp");

        austinContext.getDBContext().cleanUp();
        austinContext.getDBContext().useTransaction();
        austinContext.getPerfLog().dump();
        austinContext.getDBContext().commit();

    } catch (Throwable t) {
        austinContext.getDBContext().rollback();
        t.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback",t);
    } finally {
        // Cleans up a second time here so the database context is released even if the dump or
        // commit throws.
        austinContext.getDBContext().cleanUp();
    }

    FuzaoThread.unregisterThread();
}

	// Closes the HTML opened at the start of report mode, for both successful and failed runs.
	if (userOutput) {
		 out.write("\n</td>\n</tr>\n</body>\n</html>\n");
	}

 out.write("\n");
    } catch (Throwable _jspx_ex) {
      // For any exception that escapes the inner handling, buffered output is cleared and the
      // exception is passed to the page context; the finally block then releases the tags and the
      // page context.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(_jspx_ex);
    } finally {
      // Empty the stack and release the tags.
      while (!tagStack.empty()) {
          ((Tag) tagStack.pop()).release();
      }

      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
