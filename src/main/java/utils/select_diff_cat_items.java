/*
 * Renders a popup page that offers two category-difference display options as checkboxes and, on
 * submit, hands the checked choices back to the window that opened it through client-side script.
 * A request first gets or creates the session-scoped context, forwards to the login page when
 * authentication is not valid, then checks view access before writing the HTML. Any failure while
 * rendering is turned into a redirect script or, for some users, a visible stack trace. The inner
 * finally block always closes out the database context and performance log, and only afterwards
 * does the page either forward to a pending URL or close the html element.
 */
package utils;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.context.AustinContext;
import common.enum_.gen.CatDifferenceEnum;
import common.error.AustinException;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.util.Configuration;
import common.util.FuzaoThread;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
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

public class select_diff_cat_items extends HttpJspBase {


  public select_diff_cat_items( ) {
  }

	/**
	 * Page key used for the page URL, page id, access check and performance label; the enter-login
	 * forward at the end of the login check is chosen by comparing it too.
	 */
	static int subMenu = ResourceList.PAGE_OBJ_SELECT_DIFF_CAT_ITEMS;

	final static String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/utils/select_diff_cat_items.jsp#1 $";
	final static String cvsTagName = "$Name$";

/**
 * Builds one checkbox whose value is the int value, a pipe and the enum's num field, labelled with
 * the enum's localized text; for val 1 the value is "1|" followed by the num of the enum for 1,
 * which the page script splits at the first pipe into id and name.
 */
public String createCb(AustinContext ctx, int val) {
	return "<input type=checkbox name=cb_diff_cat_items value='"+
		val+"|"+((common.enum_.Enum)CatDifferenceEnum.getEnumFromIntValue(val)).num+"'>"+
		((common.enum_.Enum)CatDifferenceEnum.getEnumFromIntValue(val)).toString(ctx);
}

  private static boolean _jspx_inited = false;

  public final void _jspx_init()
    throws JspException
  {

  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException
  {
  // Declare and retrieve page-scoped attributes.

    javax.servlet.jsp.JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;

    Stack _jspx_iState = new Stack();
    Object _jspx_uObj = null;

    try {
      // Double-checked flag so the init hook runs once per class even with concurrent first
      // requests; the hook itself is empty.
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
      // Page context with a session, an 8192-character buffer and autoflush; the buffer is what
      // lets later code clear output before forwarding.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      out.write("<!--\n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n-->\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      // Three headers together keep browsers and proxies from caching the page.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
      // Replaces the content type set earlier with the application's charset constant; it must
      // come before any buffered output is flushed.
      response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);
      out.write("\n");
      common.context.AustinContext ctx = null;
      // Locking on the session keeps two concurrent requests of one session from each creating and
      // storing their own context.
      synchronized (session) {
        ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          try {
            ctx = (common.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
          } catch (ClassNotFoundException exc) {
            // This exception is not a ServletException, so it reaches the outermost catch and is
            // passed to handlePageException.
            throw new InstantiationException(exc.getMessage());
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write("\n");

	common.appsvr.current.context.FuzaoRequest fuzaoRequest = new common.appsvr.current.context.FuzaoRequest(request);
	// A non-null value here means the request carries the login parameter, which re-initializes
	// the context from the request.
	String trigoLogin = common.util.StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);

	if (null != trigoLogin) {
		// login parameter present: initialize the context from the request
		ctx.initializeContextFromRequest(fuzaoRequest);
	}

	// if request is not valid, forward to login page 
	if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {

		// the current request URL is kept as the forward target only for the
		// secure invoker page or when a login parameter was passed
		String retUrl = null;
		// The double negation keeps the return URL only when this page is the secure invoker or
		// the login parameter was sent; for a request with trigo_login set the URL becomes request
		// URI, "?", query string, and otherwise the stored forward URL is null.
		if (!((subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER) && (null == trigoLogin))) {
			retUrl = fuzaoRequest.getRequestURI() + "?" + fuzaoRequest.getQueryString();
		}

		ctx.getGUIContext().setJSPForwardURL(retUrl);

      out.write("\n");
		// Drops buffered markup so the forward starts from an uncommitted, empty response.
		out.clear();
		pageContext.forward(common.menu.Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");

		// Returning here still runs the outermost finally, so the page context is released.
		return;
	}
try {

		// register this page with the current thread
		common.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

		// Performance: start of work
		ctx.getPerfLog().reset();
		// The same label is ended in the finally block, so begin and end always pair up for this
		// page.
		ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));
		boolean notValid = false;
		// Access fails only for pages outside the exempt list that lack the "<page id>__view"
		// action, e.g. page id X needs X__view.
		if ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
			(subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
			(!((ISecurityAccessHandler)ctx.getSecurityContext()).
				hasAccess(common.security.ObjectActionInfo.getObjectActionId(
					ctx.getPageId(subMenu)+"__view"))) &&
			(subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
			(subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
			(subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
			(subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
		)
			notValid = true;
		if (notValid ||
			(ctx.getPageAustinOnlyFlag(subMenu) &&
				!ctx.isAustin())
		) {
			// Pages whose id starts with HELP_ are never marked invalid; marking does not stop
			// rendering within this method.
			if (!(ctx.getPageId(subMenu).indexOf("HELP_") == 0))
				ctx.setValid(false);
		}
		ctx.getGUIContext().setCurrentSubMenu(subMenu);
		ctx.getCompanyId();
      out.write("\n\n");
      out.write("\n");
      out.write("\n<!--i18n_begin by jdoe, 2004-07-17 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\n<!--i18n_end                            -->\n");
      out.write("\n\n<html>\n<head>\n<title>Trigo</title>\n");
      out.print(UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n");
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n");
      out.print(UtilBean.getAppFont(ctx));
      out.write("\n</head>\n<body bgcolor=\"");
      out.print(ctx.getGUIContext().getLook().getMainCellBackGround());
      // Script collects checked boxes into quoted, comma-separated id and name lists; nothing
      // checked shows the localized error, every box checked sends "All" for both, and the master
      // box is excluded because its name differs.
      out.write("\">\n<script language='JavaScript'>\nfunction isHere() {\n    if (opener == null || opener.closed)\n        return false;\n    return true;\n}\n\nfunction check_list_diff_cat_items_form() {\n    var f = document.list_diff_cat_items_form;\n    var cb = f.cb_diff_cat_items;\n    var res_ids = \"\";\n    var res_names = \"\";\n    var first = true;\n    var all = true;\n    for (var i=0; i<cb.length; i++) {\n        if (cb[i].checked) {\n            var both = cb[i].value;\n            var diff_cat_itemsPipe = both.indexOf('|');\n            var id = both.substring(0, diff_cat_itemsPipe);\n            var name = both.substring(diff_cat_itemsPipe+1, both.length);\n            if (!first) {\n                res_ids += \", \";\n                res_names += \", \";\n            }\n            res_ids += \"'\" + id + \"'\";\n            res_names += \"'\" + name + \"'\";\n            first = false;\n        }\n        else\n            all = false;\n    }\n    if (res_ids == \"\")\n        showError(\"");
      out.print(ctx.getMessage(ResourceList.CATALOG_ERROR_SELECT_ONE_DISPLAY_ITEM).toString());
      out.write("\");\n    else {\n        if (all) {\n            res_ids = \"All\";\n            res_names = \"All\";\n        }\n        returnToParent(res_ids, res_names);\n    }\n    return false;\n}\nfunction returnToParent(res_ids, res_names) {\n    if (!isHere())\n        alert(\"Source window closed. Operation canceled\");\n    else\n        opener.postRes(res_ids, res_names);\n}\n\nfunction checkAll() {\n    var f = document.list_diff_cat_items_form;\n    var cb = f.cb_diff_cat_items;\n    for (var i=0; i<cb.length; i++) {\n        cb[i].checked = f.cb_diff_cat_items_master.checked;\n    }\n}\n</script>\n\n<form method=post name=list_diff_cat_items_form onsubmit='return check_list_diff_cat_items_form()'>\n");
      out.print(ctx.getGUIContext().getLook().startParagraph(subMenu,"Select display option",-1));
      out.write("\n<input type=checkbox name=cb_diff_cat_items_master onclick='checkAll()'>All<br><br>\n");
      // Option 1 is listed before option 0.
      out.print(createCb(ctx, 1));
      out.write("<br>\n");
      out.print(createCb(ctx, 0));
      out.write("<br>\n<br>\n");
      out.print(UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON),"list_diff_cat_items_form",true,null));
      out.write("\n");
      out.print(ctx.getGUIContext().getLook().endParagraph());
      out.write("\n</form>\n</body>\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");

} catch (Throwable t) {

	// common error handling
	String sError = "<script language=\"JavaScript\">\n" + 
		"top.document.location.href = \"" +
		common.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) +
		"\"\n" +
		"</script>\n";
	try {

		// AustinException is treated as expected; anything else is logged with its trace.
		if (!(t instanceof AustinException)) {
			Logger.getLogger("jsp.footer").error("Not an AustinException", t);
		}
		// The stack trace replaces the redirect only when exception_visible is configured as
		// "true" and the context reports isAustin.
		if ("true".equals(Configuration.getValue("exception_visible", ""))
				&& ctx.isAustin()) {
			CharArrayWriter cw = new CharArrayWriter(1000);
			PrintWriter pw = new PrintWriter(cw);
			t.printStackTrace(pw);
			sError = UtilBean.showError(ctx, cw.toString());
			pw.close();
		}
	}
	catch(Throwable th) {}
	finally {
		out.println(sError);
	}

} finally {

		// Performance: ending work
		try {
			// Order matters: clean up, end the timer, open a transaction, dump the log inside it,
			// then commit; any failure rolls back, and cleanUp runs again either way.
			ctx.getDBContext().cleanUp();
			ctx.getPerfLog().end("Page::"
				+ ctx.getPageURL(subMenu));
			ctx.getDBContext().useTransaction();
			ctx.getPerfLog().dump();
			ctx.getDBContext().commit();
		}
		catch(Throwable t) {
			ctx.getDBContext().rollback();
			t.printStackTrace();
			Logger.getLogger("jsp.footer").error("Performance: rollback"
				, t);
		}
		finally {
			// release the connection-bound resources if
			// not already done so by commit or rollback
			ctx.getDBContext().cleanUp();
		}

	// Pairs with the registerJSP call at the start of rendering.
	FuzaoThread.unregisterThread();

	}

	// A forward URL set during rendering wins over closing the page; all output so far is cleared.
	if ((null != ctx) && (null != ctx.getGUIContext()) && (ctx.getGUIContext().isJSPForwardSet())) {
		StringBuffer sbParams = new StringBuffer("");
		// create the parameter strings for the forward
		HashMap hmReqParams = ctx.getGUIContext().getJSPForwardParams();
		if ((null != hmReqParams) && (hmReqParams.size() > 0))
		{
			int nCount = 0;
			// First pair gets "?" and later ones "&", so a map holding a=1 and b=2 gives
			// "?a=1&b=2" in the map's iteration order, with values appended unencoded.
			for (Iterator iParams = hmReqParams.entrySet().iterator(); iParams.hasNext(); nCount++) {
				Map.Entry paramPair = (Map.Entry)iParams.next();
				String sName = (String)paramPair.getKey();
				String sValue = (String)paramPair.getValue();

				if (0 == nCount) {
				    sbParams.append ("?" + sName + "=" + sValue + "");
				} else {
				    sbParams.append ("&" + sName + "=" + sValue + "");
				}
			}
		}
		// Re-reads the UTF-8 bytes of the parameter string as ISO8859-1, so each UTF-8 byte
		// becomes one character, e.g. a two-byte character turns into two characters.
		String retUrl = ctx.getGUIContext().getJSPForwardURL() + new String(sbParams.toString().getBytes("UTF-8"), "ISO8859-1");
		// Cleared before forwarding so the next request in the same session does not forward
		// again.
		ctx.getGUIContext().setJSPForwardURL(null);

		out.clear();
		pageContext.forward(retUrl);
	} else {
      out.write("\n");
      out.write("\n");
      // Closing tag is written only when the page was not forwarded.
      out.write("\n</html>\n");

	}

			} catch (Throwable t) {
				// Discards partial output so the error page is not appended to half a page.
				if (out != null && out.getBufferSize() != 0)
					out.clearBuffer();
				if (pageContext != null) pageContext.handlePageException(t);
			} finally {
				while (!_jspx_iState.empty()) {
					((Tag)_jspx_iState.pop()).release();
				}
				// Returns the page context to the factory on every path, including the early login
				// forward.
				if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
			}    }
}
