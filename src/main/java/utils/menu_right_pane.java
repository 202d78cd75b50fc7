/*
 * Serves the right-hand pane of the menu frame set. It loads or creates the session's
 * AustinContext and sends unauthenticated users to the login page. It then checks view privilege
 * and the Austin-only flag for the page id tied to subMenu, and writes a body holding one iframe
 * that loads the home page. Three nested try blocks carry control: the outer hands any Throwable
 * to the page context, the middle turns page failures into a redirect script, and its finally
 * cleans up the database context, closes the performance log and commits. A forward URL stored in
 * the GUI context is followed only after that cleanup.
 */
package utils;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;

public class menu_right_pane extends HttpJspBase {

  /**
   * Selects this page's id, URL and privilege checks through the context lookups below; being
   * static, every request sees the same value.
   */
  static int subMenu = ResourceList.PAGE_OBJ_MENU_RIGHT_PANE;


    private static boolean _jspx_inited = false;
    public final void _jspx_init() throws JspException {
    }

  public void _jspService(HttpServletRequest request, HttpServletResponse  response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
   JspWriter out = null;
    JspWriter _jspx_out = null;

    menu_right_pane _jspx_sess = this;
    Object page = (Object)this;
   AustinContext ctx = null;
    Stack _jspx_tagStack25 = new Stack();


    try {
    // _jspx_init is called only while the static flag is false, inside a lock on this instance,
    // and the flag is set right after.
    if (!_jspx_inited) {
      synchronized (this) {
        if (!_jspx_inited) {
          _jspx_init();
          _jspx_inited = true;
        }
      }
    }

      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
       // Asks for a session (true), an 8192-character buffer and auto-flush; the buffer is what
       // lets out.clear() discard earlier output before a forward.
       pageContext = _jspxFactory.getPageContext(this, request, response,
            "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
       out = pageContext.getOut();

      out.write("<!-- \n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n\n");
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
 		// These three headers ask browsers and proxies not to cache the pane.
 		response.setHeader("Pragma","no-cache");
 		response.setHeader("Expires","-1");
 		response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
      // Replaces the ISO-8859-1 content type set above with the configured charset.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
      out.write("\n");
 
	{
		ctx = null;
		// Locking on the session keeps concurrent requests of one session from creating two
		// contexts; scope 3 is PageContext.SESSION_SCOPE.
		synchronized (session) {
			ctx = (AustinContext) pageContext.getAttribute("ctx", 3);
			if (ctx == null){
				try {
					ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
					}
				catch (ClassNotFoundException exc) {
					throw new InstantiationException(exc.getMessage());
					}
				catch (Exception exc) {
					throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
					}
				pageContext.setAttribute("ctx", ctx, 3);
				}
			}
		}
      out.write("\n");
// always initialize context if this is a login.
				FuzaoRequest req = new FuzaoRequest(request);
				// A non-null trigo_login parameter marks a login submit; the context is rebuilt
				// from the request before the authentication check so the same request can pass
				// it.
				String need_login = StringUtils.checkString(req.getParameter("trigo_login"), null);	
				if (null != need_login) { // this is a login, load the context.
					ctx.initializeContextFromRequest(req);
				}
	
			// check user authentication
			if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
				String previous_url = null;
				// The current URL and query string become the return target only for the secure
				// invoker page or a login attempt; otherwise the forward URL is set to null.
				if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != need_login) {
					previous_url = req.getRequestURI() + "?" + req.getQueryString();
				}
	
				// set forward parameters
				ctx.getGUIContext().setJSPForwardURL(previous_url);
	
				out.write("\n");
	
				// jump out of page
				out.clear();
	//forward
				pageContext.forward( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
				return;
				}
 
	try {
		// set thread user data
		FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

		// The log is reset and begun here and ended in the finally block below, so the timing
		// covers rendering and error handling alike.
		ctx.getPerfLog().reset();
		ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
		// check for privilege
int no_priv = 0;
// no_priv becomes 1 only when the user lacks "<pageId>__view" access and subMenu is none of the
// exempt pages: no privilege, sign out, effective company, renderer or workflow step.
if (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
		subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
		 !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(
			ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
		subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
		subMenu != ResourceList.PAGE_OBJ_RENDERER &&
		subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
		true &&
		subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) no_priv = 1;

		 	// check for page access
		int not_austin_only_page = 0;
		// Set to 1 when the page is not flagged Austin-only or the context reports an Austin user.
		if (!ctx.getPageAustinOnlyFlag(subMenu) ||
			ctx.isAustin())
			not_austin_only_page = 1;

		// Failing either check marks the context invalid instead of stopping the page, unless
		// indexOf returns 0, i.e. the id starts with "HELP_"; "HELP_MENU" stays valid,
		// "MENU_HELP_" does not.
		if ((no_priv != 0 || not_austin_only_page == 0) &&
				ctx.getPageId(subMenu).indexOf("HELP_") != 0) { // otherwise mark the context invalid
			ctx.setValid(false);
			}
		{
		ctx.getGUIContext().setCurrentSubMenu(subMenu);
		ctx.getCompanyId();
		
      out.write("\n\n");
      out.write("\n");
 //BEGIN HTML 
      out.write("\n<html>\n<head>\n\n</head>\n\n<body bgcolor=\"");
      out.print(ctx.getGUIContext().getLook().getBodyBackGround());
      out.write("\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\">\n\n<IFRAME name=rightframe application=yes scrolling=no frameborder=\"0\" width=100% height=100% src='");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_MY_HOME));
      out.write("' topmargin=0 leftmargin=0 rightmargin=0 bottommargin=0 marginheight=0 marginwidth=0 style='border-right:0'>\n</IFRAME>\n\n</body>\n</html>\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
 
		}

	} catch (Throwable e) {
		// error page
		String _error_script = "<script language=\"JavaScript\">\n" + 
"top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + 
"</script>\n";
		try {
			// Only throwables that are not AustinException are logged here.
			if (!(e instanceof AustinException)) Logger.getLogger("jsp.footer").error("Not an AustinException", e);
			// The stack trace replaces the redirect script only when configuration
			// "exception_visible" is "true" and the user is Austin; otherwise the script sends the
			// top window to the static error page.
			if ("true".equals(Configuration.getValue("exception_visible", "")) &&
				ctx.isAustin()) {
				CharArrayWriter _outs = new CharArrayWriter(1000);
				PrintWriter _pw = new PrintWriter(_outs);
				e.printStackTrace(_pw);
				_error_script = UtilBean.showError(ctx, _outs.toString());
				_pw.close();
				}
		} catch (Throwable _e) {
		} finally {
			// Printed in finally, so a script is written even if logging or formatting throws; the
			// empty catch swallows those failures.
			out.println(_error_script);
		}
	} finally {
		// clean up, write the performance log and commit
		try {
			// Order is cleanup, end the page timer, switch to a transaction, dump the log, commit;
			// any failure rolls back, and cleanup runs again in finally.
			ctx.getDBContext().cleanUp();
			ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
			ctx.getDBContext().useTransaction();
			ctx.getPerfLog().dump();
			ctx.getDBContext().commit();
		} catch (Throwable e) {
			ctx.getDBContext().rollback();
			e.printStackTrace();
			Logger.getLogger("jsp.footer").error("Performance: rollback", e);
		} finally {
			ctx.getDBContext().cleanUp();
		}
		// remove user from thread
		FuzaoThread.unregisterThread();
	}

	// check if forwarded
	if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
		// Parameters are joined unencoded, "?" before the first and "&" before the rest: {a=1,
		// b=2} gives "?a=1&b=2", in HashMap iteration order.
		StringBuffer _parameters = new StringBuffer("");
		HashMap _tmp_map = ctx.getGUIContext().getJSPForwardParams();
		if (null != _tmp_map && _tmp_map.size() > 0) {
			Set _set = _tmp_map.entrySet();
			Iterator it = _set.iterator();
			int i = 0;
			while(it.hasNext()) {
				Map.Entry entry =(Map.Entry)it.next();
				String skey = (String) entry.getKey();
				String sval = (String) entry.getValue();
				if (i == 0) {
					_parameters.append("?" + skey + "=" + sval + "");
				} else {
					_parameters.append("&" + skey + "=" + sval + "");
				}
				i++;
			}
		}
		// Re-reads the UTF-8 bytes as ISO8859-1 so each byte becomes one char; "é" turns into two
		// chars.
		String _forward = ctx.getGUIContext().getJSPForwardURL() + new String(_parameters.toString().getBytes("UTF-8"), "ISO8859-1");

		// Clearing the URL keeps the next request on this session from forwarding again.
		ctx.getGUIContext().setJSPForwardURL(null);
		out.clear();
//forward
		pageContext.forward(_forward);
		return;
	}
      out.write("\n");
      out.write("\n");
		
      out.write("\n");

    } catch (Throwable t) {
      // Drops buffered partial output so it is not sent ahead of the error handling.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      while (!_jspx_tagStack25.empty())
        ((Tag) _jspx_tagStack25.pop()).release();
      // Returns the page context to the factory on every path, including the early returns.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }


}
