/*
 * Runs a stored script named by the "script" request parameter, after loading a session-scoped
 * context and checking the login and page access. The script gets a map holding the request
 * parameters, connection details, the raw body (also parsed as XML when it can be) and an output
 * writer. The script runs inside a database transaction, and each invocation is logged and
 * enqueued. With bUserOutput=true the script's output is captured and shown in HTML tables next to
 * the request details. Once the access checks pass, a finally block ends performance logging and
 * cleans up database state, and a forward URL left on the GUI context redirects the request
 * afterwards.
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
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.util.AustinNode;
import common.util.AustinReader;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.MultipartRequest;
import common.util.StringUtils;
import common.util.XMLUtils;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;
import org.w3c.dom.Document;

public class secure_invoker extends HttpJspBase
  {
    /**
     * Page identifier passed to every context lookup on this page (page id, URL, access flags),
     * and compared below against other page constants.
     */
    static int subMenu = ResourceList.PAGE_OBJ_SECURE_INVOKER;

    static Logger logger = Logger.getLogger("jsp.invoker");

    /**
     * Set once by the check-lock-check sequence at the top of _jspService, so _jspx_init runs a
     * single time per class rather than per request.
     */
    private static boolean _jspx_inited = false;

    public final void _jspx_init()
      throws JspException
    {
    }

    /**
     * Turns backslashes into slashes, splits on "/", and returns true if any trimmed segment
     * equals "..". For example "a\\..\\b.js" gives segments a, "..", b.js and returns true, while
     * "a..b/c.js" returns false because ".." must be a whole segment. An empty path yields one
     * empty segment and returns false.
     */
    private static boolean hasParentSegment(String path) {
      String[] segments = path.replace('\\', '/').split("/");
      for (int i = 0; i < segments.length; i++) {
        if ("..".equals(segments[i].trim())) {
          return true;
        }
      }
      return false;
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException
    {

      JspFactory _jspxFactory = null;
      javax.servlet.jsp.PageContext pageContext = null;
      HttpSession session = null;
      ServletContext application = null;
      ServletConfig config = null;
      javax.servlet.jsp.JspWriter out = null;
      Object page = this;
      Object httpSessionValue = null;

      JspWriter _jspx_out = null;
      Stack _jspx_tagStack = new Stack();


      try {
        if (_jspx_inited == false) {
          synchronized (this) {
            if (_jspx_inited == false) {
              _jspx_init();
              _jspx_inited = true;
            }
          }
        }
        _jspxFactory = JspFactory.getDefaultFactory();
        response.setContentType("text/html;charset=ISO-8859-1");
        // The page context is created with a session, an 8192-byte buffer and autoflush. Buffering
        // is what lets _jspx_out.clear() drop the text written so far before each forward.
        pageContext = _jspxFactory.getPageContext(this, request, response,
        			"", true, 8192, true);
        application = pageContext.getServletContext();
        config = pageContext.getServletConfig();
        session = pageContext.getSession();
        out = pageContext.getOut();
        _jspx_out = out;

out.write( "<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Corp.\n--> \n\n");
out.write( "\n");
out.write( "\n");
out.write( "\n");
out.write( "\n");
out.write( "\n");
out.write( "\n");
out.write( "\n");
out.write( "\n");
out.write( "\n");
out.write( "\n");
out.write( "\n");
out.write( "\n");
out.write( "\n");
out.write( "\n");
out.write( "\n");
out.write( "\n");
out.write( "\n");
out.write( "\n");
out.write( "\n");
out.write( "\n");
out.write( "\n");
out.write( "\n\n");
out.write("\n");
out.write("\n");
out.write("\n\n");
out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
 // These headers stop browsers from reusing a cached response, because every request runs the
 // script again.
 response.setHeader("Pragma", "no-cache"); response.setHeader("Expires", "-1"); response.setHeader("Cache-Control", "no-cache"); 
out.write( "\n\n");
out.write( "\n\n");
 response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
out.write( "\n");

	AustinContext ctx;

	// Locking on the session keeps two concurrent requests of one session from each creating and
	// storing their own context under "ctx".
	synchronized (session) {
		ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
		if (ctx == null) {
			try {
				ctx = (common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
			} catch (ClassNotFoundException exc) {
				throw new InstantiationException(exc.getMessage());
			} catch (Exception exc) {
				throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
			}
			pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
		}
	}

out.write("\n");

	HttpServletRequest secReq = new FuzaoRequest(request);
	// A non-null trigo_login parameter makes the context reinitialize itself from this request
	// before the login check.
	String trigoLogin = StringUtils.checkString(secReq.getParameter("trigo_login"), null);
	if (null != trigoLogin) {
		ctx.initializeContextFromRequest(secReq);
	}
	
	if (!ctx.getSecurityContext().isValid()) {
		// subMenu is this page's constant, so the condition holds and the current URI plus query
		// string is saved for the login page to return to.
		String pageRef = (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigoLogin) ? secReq.getRequestURI() + "?" + secReq.getQueryString() : null;
		ctx.getGUIContext().setJSPForwardURL(pageRef);	
			
out.write("\n");
 // Clears buffered output and forwards to the login page. The return comes before the try at 193,
 // so no performance or DB cleanup runs on this path.
 _jspx_out.clear();pageContext.forward("" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
                  
        
        return;
	}

	try {
		// Registers the page with the current thread; it is unregistered in the finally block at
		// 458.
		FuzaoThread.registerJSP(ctx.getPageURL(subMenu));	
		ctx.getPerfLog().reset();
		ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

		// Access is granted for the no-privilege and sign-out pages, or when the security context
		// allows the view action whose id is the page id plus "__view".
		boolean hasAccess = (
                    (subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE) || 
                    (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT) || 
                    ctx.getSecurityContext().hasAccess(
                        common.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")
                    )
                );

                //exceptions to the above rule
		if (!hasAccess) {				
                    if (
                            (subMenu==ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) ||
                            (subMenu==ResourceList.PAGE_OBJ_RENDERER) ||
                            (subMenu==ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) ||
                            (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT)
                      )
                    {
					hasAccess = true;
                    }
		}

		boolean pageFlagAustinOnly = ctx.getPageAustinOnlyFlag(subMenu);


		boolean isAustin = ctx.isAustin();

		// Denies the page when access is missing, or when the page is flagged Austin-only and the
		// user is not, unless the page id starts with "HELP_". The context is marked invalid
		// before forwarding to the no-privilege page.
		if ((!hasAccess || (pageFlagAustinOnly && !isAustin)) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0)) {
		    ctx.setValid(false);
		    _jspx_out.clear();pageContext.forward("" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_NO_PRIVILEGE) + "");
		    return;
		}
		
		ctx.getGUIContext().setCurrentSubMenu(subMenu);		
		

		ctx.getCompanyId();



out.write("\n\n");
out.write("\n");
out.write("\n\n");
out.write("\n");

	HttpServletRequest realRequest = null;
	// Declared outside the inner try so the catch at 391 knows whether to wrap its exception table
	// in row markup.
	boolean isUserOutput = false;
	try {
		String content_type = secReq.getContentType();
		boolean isMultipart = false;
		if (null != content_type) {
			content_type = content_type.toLowerCase();
			// For multipart bodies, secReq is replaced by a MultipartRequest using the tmp_dir
			// setting, so every later parameter read goes through that wrapper.
			if (content_type.startsWith("multipart/form-data")) {
				isMultipart = true;
				String tmpDir = Configuration.getValue("tmp_dir");
				secReq = new MultipartRequest(secReq, ctx, tmpDir, true);
			}
		}
		
		// Only the exact string "true" turns on captured output; any other value or a missing
		// parameter means "false".
		isUserOutput = ("true".equals(StringUtils.checkString(secReq.getParameter("bUserOutput"), "false")));
		String script = StringUtils.checkString(secReq.getParameter("script"), "");
		// Rejects any script path with a ".." segment before it is appended to the secure trigger
		// scripts directory. The exception is caught at 391 and shown in the Exception table.
		if (hasParentSegment(script)) {
			throw new IllegalArgumentException("Invalid script path");
		}
		String scriptPath = DirectoriesEnum.SECURE_TRIGGER_SCRIPTS_DIR_ENUM.str + script;
		IDoc scriptDoc = ctx.getDocStoreMgr().get(scriptPath);
		// The document attribute picks JSP-like syntax only when it is exactly "true".
		boolean isJspSyntax = "true".equals(scriptDoc.getAttribute(DocAttrsEnum.ATTR_JSPLIKE_ENUM.db));
		Script scriptObj = Script.getScript(ctx, scriptDoc.getContentReader(), isJspSyntax);
		HashMap scriptContext = new HashMap();		
		
		scriptContext.put("remote_addr", secReq.getRemoteAddr());
		scriptContext.put("remote_host", secReq.getRemoteAddr());
		scriptContext.put("scheme", secReq.getScheme());
		scriptContext.put("protocol", secReq.getProtocol());
		scriptContext.put("is_secure", new Boolean(secReq.isSecure()));

		HashMap requestParameters = new HashMap();
		Enumeration enumParameterNames = secReq.getParameterNames();
		while (enumParameterNames.hasMoreElements()) {
			String parmName = (String) enumParameterNames.nextElement();
			String parmValues[] = secReq.getParameterValues(parmName);
			Object dataObj = null;
			// A parameter with one value is stored as its String, and one with several values as
			// the map built from the array. For example ?b=x stores "x", while ?a=1&a=2 stores the
			// map built from ["1","2"].
			if (parmValues.length == 1) {			
				dataObj = parmValues[0];
			} else {
				dataObj = ScriptUtils.buildHashMapFromArray(parmValues);
			}			
			requestParameters.put(parmName, dataObj);
			// Parameters are copied to the top level only when the key is free, so the connection
			// entries above win over a parameter of the same name. The ScriptContextEnum entries
			// put afterwards overwrite a parameter with the same key.
			if (!scriptContext.containsKey(parmName)) scriptContext.put(parmName, dataObj);	
		}

		
		scriptContext.put(ScriptContextEnum.HTTP_RESPONSE_ENUM.db, response);
		scriptContext.put(ScriptContextEnum.REQUEST_ENUM.db, requestParameters);
		scriptContext.put(ScriptContextEnum.HTTP_REQUEST_ENUM.db, secReq);
		if (isMultipart)
			scriptContext.put(ScriptContextEnum.MULTI_REQUEST_ENUM.db, secReq);
				
		// The body is read only for non-multipart requests with a positive content length. Each
		// line read gets a "\n" after it, so the text always ends with a newline unless it is
		// empty.
		if (!isMultipart) {
			StringBuffer fileData = new StringBuffer();
			String fileLine = "";			
			if (secReq.getContentLength() > 0) {
				BufferedReader reader = new AustinReader(secReq.getInputStream());
				while (null != (fileLine = reader.readLine())) {
					fileData.append(fileLine).append("\n");
				}
			}
			fileLine = fileData.toString();
			// The same text goes into two separate readers, so parsing the XML does not use up the
			// reader the script gets under IN.
			scriptContext.put(ScriptContextEnum.IN_ENUM.db, new BufferedReader(new StringReader(fileLine)));
			try {
				// If parsing fails, the error is printed and ignored, and XML_ROOT is simply left
				// out of the context.
				Document doc = XMLUtils.read(new BufferedReader(new StringReader(fileLine)), false, true);
				if (doc != null) {
					AustinNode xmlRoot = new AustinNode(doc.getDocumentElement());
					scriptContext.put(ScriptContextEnum.XML_ROOT_ENUM.db, xmlRoot);
				}
			} 
			catch(Throwable t) {t.printStackTrace();}
		} 		
		
		StringWriter swOut = null;		
		// OUT is a StringWriter when output is captured for the tables below; otherwise the script
		// writes straight to the page.
		if (isUserOutput) {
			swOut = new StringWriter();
			scriptContext.put(ScriptContextEnum.OUT_ENUM.db, swOut);
		} else {
			scriptContext.put(ScriptContextEnum.OUT_ENUM.db, out);
		}
		
		// If the script throws, commit is skipped and control passes to the catch at 391. The
		// finally at 445 then cleans up the DB context.
		ctx.getDBContext().useTransaction();
		ctx.getPerfLog().beginIteration("INVOKER_SCRIPT::" + scriptPath);
		scriptObj.run(ctx, scriptPath, scriptContext);
		ctx.getPerfLog().endIteration("INVOKER_SCRIPT::" + scriptPath);
		ctx.getDBContext().commit();

		// The audit message takes the script path, "user@host:addr" and the current date, and is
		// both logged and enqueued.
		String userName = ((common.security.interfaces.IUserData) ctx.getSecurityContext()).getUsername();
		String userInfo = userName + "@" + secReq.getRemoteHost() + ":" + secReq.getRemoteAddr();		
		String concat = (new Date()) + ""; 
		Object args[] = {scriptPath, userInfo, concat};
		String message = ctx.getMessage(ResourceList.ENQUEUE_INFO_TRIGGERSCRIPTINVOKED, args);
		logger.info(message);
		Enqueue.enQueueTriggerScriptInvoked(ctx, message, userInfo, scriptPath, concat, null);		
		
		if (isUserOutput) {

out.write("\n<html>\n<body>\n<table border=0 with=\"100%\">\n<tr>\n<td>\n");

	TableBean mainTable = new TableBean(null, ctx, subMenu, "Client", 2, null, null, "width=\"100%\"");
		mainTable.addRow(new String[]{"Remote Addr", secReq.getRemoteAddr()});
		mainTable.addRow(new String[]{"Remote Host", secReq.getRemoteHost()});	
	out.println(mainTable.displayTable());

out.write("\n</td>\n</tr>\n\n<tr>\n<td>\n");

	mainTable = new TableBean(null, ctx, subMenu, "Server", 2, null, null, "width=\"100%\"");
		mainTable.addRow(new String[]{"Server Name", secReq.getServerName()});
		mainTable.addRow(new String[]{"Server Port", "" + secReq.getServerPort()});	
	out.println(mainTable.displayTable());

out.write("\n</td>\n</tr>\n\n<tr>\n<td>\n");

	mainTable = new TableBean(null, ctx, subMenu, "Request", 2, null, null, "width=\"100%\"");
		mainTable.addRow(new String[]{"Protocol", secReq.getProtocol()});
		mainTable.addRow(new String[]{"Scheme", secReq.getScheme()});
		mainTable.addRow(new String[]{"IsSecure", "" + secReq.isSecure()});	
	out.println(mainTable.displayTable());

out.write("\n</td>\n</tr>\n\n<tr>\n<td>\n");

	mainTable = new TableBean(null, ctx, subMenu, "Parameters", 2, null, null, "width=\"100%\"");
		// getParameter gives only the first value, so this table shows one value per multi-valued
		// parameter.
		enumParameterNames = secReq.getParameterNames();
		while (enumParameterNames.hasMoreElements()) {
			String name = (String) enumParameterNames.nextElement();
			mainTable.addRow(new String[]{name, secReq.getParameter(name)});
		}
	out.println(mainTable.displayTable());

out.write("\n</td>\n</tr>\n\n<tr>\n<td>\n<tr>\n<td>\n");

	mainTable = new TableBean(null, ctx, subMenu, "Script Context", 2, null, null, "width=\"100%\"");
		Set set = scriptContext.keySet();
		for (Iterator iter = set.iterator(); iter.hasNext();) {
			Object key = iter.next();
			// Entries are built by string concatenation, so a null value shows as "null".
			mainTable.addRow(new String[]{"" + key, "" + scriptContext.get(key)});
		}
	out.println(mainTable.displayTable());

out.write("\n</td>\n</tr>\n\n<tr>\n<td>\n\n");

	mainTable = new TableBean(null, ctx, subMenu, "Script Output", 1, null, null, "width=\"100%\"");
		// swOut is non-null here because this branch only runs when isUserOutput set it.
		mainTable.addRow(new String[]{swOut.toString()});
	out.println(mainTable.displayTable());

out.write("\n</td>\n</tr>\n");

		}
	} catch (Throwable t2) {
		if (isUserOutput) out.write("\n<tr>\n<td>\n");

		if (null != ctx) {

	TableBean exception = new TableBean(null, ctx, subMenu, "Exception", 1, null, null, "width=\"100%\"");
		exception.addRow(new String[]{"" + t2});
	out.println(exception.displayTable());

		}

		if (isUserOutput) out.write("\n</td>\n</tr>\n");

		t2.printStackTrace();
	}

	if (isUserOutput) 

out.write("\n</td>\n</tr>\n</body>\n</html>\n");

out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n");
out.write("\n");
}
	catch (Throwable t) {
		// The default footer is a script that sends the top window to the static error page. It is
		// replaced with the stack trace only when exception_visible is "true" and ctx.isAustin()
		// returns true.
		String footer = "<script language=\"JavaScript\">\n" + "top.document.location.href = \""
			+ Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)
			+ "\"\n"
			+ "</script>\n";

		try {
			if (!(t instanceof AustinException))
				Logger.getLogger("jsp.footer").error("Not an AustinException", t);
			if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {

				CharArrayWriter caw = new CharArrayWriter(1000);
				PrintWriter pw = new PrintWriter(caw);
				t.printStackTrace(pw);
				footer = UtilBean.showError(ctx, caw.toString());
				pw.close();
			}
		} catch (Throwable ignored) { 
			// ignored; the footer is printed regardless
		} finally {
			// In the finally, so the footer is printed even if logging or building the stack trace
			// fails.
			out.println(footer);
		}

	} finally {
		// Closes the page's DB state, ends the page timer, then dumps the performance log in its
		// own transaction. That transaction is rolled back on failure, and the DB context is
		// cleaned up either way.
		try {
			ctx.getDBContext().cleanUp();
			ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
			ctx.getDBContext().useTransaction();
			ctx.getPerfLog().dump();
			ctx.getDBContext().commit();
		} catch (Throwable t2) {
			ctx.getDBContext().rollback();
			t2.printStackTrace();
			Logger.getLogger("jsp.footer").error("Performance: rollback", t2);
		} finally {
			ctx.getDBContext().cleanUp();
		}
		FuzaoThread.unregisterThread();
	}

	// A script can set a forward URL and parameters on the GUI context. The first parameter is
	// prefixed with "?" and the rest with "&", so {a=1, b=2} gives "?a=1&b=2", in the map's
	// iteration order.
	if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
		StringBuffer sb = new StringBuffer("");
		HashMap params = ctx.getGUIContext().getJSPForwardParams();
		if (null != params && params.size() > 0) {			
			Set set = params.entrySet();
			int i = 0;
			for (Iterator entries = set.iterator(); entries.hasNext(); i++) {
				Map.Entry map = (Map.Entry) entries.next();
				String key = (String) map.getKey();
				String val = (String) map.getValue();
				if (i == 0) {
					sb.append("?" + key + "=" + val + "");
				} else {
					sb.append("&" + key + "=" + val + "");
				}
			}	
		}
		
		// The query bytes are encoded as UTF-8 and read back as ISO-8859-1, so each byte becomes
		// one character; "é" becomes two. The forward URL is cleared so a later request with this
		// context is not forwarded again.
		String targetUrl = ctx.getGUIContext().getJSPForwardURL() + new String(sb.toString().getBytes("UTF-8"), "ISO8859-1");
		ctx.getGUIContext().setJSPForwardURL(null);
		_jspx_out.clear();pageContext.forward("" + targetUrl + "");
        
		return;
	}

out.write("\n");
out.write("\n");
out.write("\n\n");
      } catch (Throwable t) {
        // Drops any buffered page text before handing the error to the page context's error
        // handling.
        if (out != null && out.getBufferSize() != 0)
            out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
      } finally {
        while (!_jspx_tagStack.empty()) {
          ((Tag) _jspx_tagStack.pop()).release();
        }
        // Returns the page context to the factory on every path, including the early forwards.
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
      }
    }

  }
