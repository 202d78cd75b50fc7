/*
 * Serves a static help page explaining why an item-to-category-map feed asks for one category
 * tree. A request first gets or creates the session's context bean, may re-initialise it from the
 * request, and is forwarded to the login page if its security context is invalid. Otherwise the
 * thread is registered, a performance timer starts, view access is checked, and the help HTML is
 * written. Any failure in the body prints an error-page redirect instead. A cleanup block then
 * commits or rolls back the database context, and a pending forward URL stored in the GUI context
 * is followed last.
 */
package help.aggregation;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.error.AustinException;
import common.help.HelpTools;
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

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspException;

/**
 * Each request runs through _jspService; the static fields below are shared by every request to
 * this page.
 */
public class category_tree_aggregation_help extends HttpJspBase {

  /**
   * Page identifier passed to every ctx lookup here: URL, page id, access flags and current
   * submenu.
   */
  static int subMenu = ResourceList.HELP_SYSTEM_CATEGORY_TREE;
  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/aggregation/category_tree_aggregation_help.jsp#1 $";
  static final String cvsTagName = "$Name$";

  /**
   * Set once after _jspx_init has run, so later requests skip the synchronized block.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws JspException {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;


    try {
      // Checked once outside the lock and again inside it, so only the first request takes the
      // lock to run _jspx_init.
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
      // Session enabled, 8192-character buffer, autoflush on; the buffer lets out.clear() drop
      // output before a forward.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("<!-- \n");
      out.write("-- Northwind Confidential\n");
      out.write("-- OCO Source Materials\n");
      out.write("-- 5724-I68.\n");
      out.write("-- (C) Copyright Northwind Ltd. 2000, 2004 - All Rights Reserved.\n");
      out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
      out.write("-- restricted by GSA ADP Schedule Contract with Northwind Ltd.\n");
      out.write("--> \n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
// Disables caching so a browser does not reuse a page that depended on the login state at render
// time.
response.setHeader ("Pragma", "no-cache");  response.setHeader ("Expires", "-1");  response.setHeader ("Cache-Control", "no-cache"); 
      out.write("\n\n");
      out.write("\n\n");
      ((ServletResponse)        response).setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write('\n');
      // Initialize Austin context and pass in the request

      common.context.AustinContext ctx = null;
      // Locking the session stops two concurrent requests in a new session from each creating and
      // storing their own context bean.
      synchronized (session) {
        ctx = (common.context.AustinContext) pageContext.getAttribute( "ctx", PageContext.SESSION_SCOPE );
        if (ctx == null){
          try {
            ctx =(common.context.AustinContext) java.beans.Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
          }
          catch (ClassNotFoundException exc) {
            throw new InstantiationException(exc.getMessage());
          }
          catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
          }          pageContext.setAttribute( "ctx", ctx, PageContext.SESSION_SCOPE );
        }
      }
      out.write('\n');
     
      FuzaoRequest req = new FuzaoRequest((HttpServletRequest) request);
      // Only a non-null trigo_login parameter makes the context re-read its state from this
      // request.
      String trigoLogin = StringUtils.checkString(req.getParameter("trigo_login"), null);
      if (null != trigoLogin) {
        ctx.initializeContextFromRequest(req);
      }
      // Unauthenticated requests leave here, before the thread is registered and the timer starts,
      // so the cleanup block below does not run for them.
      if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) 
      { 
        String forwardUrl = null;
        // The original URI plus query is kept for the post-login return only on this condition;
        // otherwise null is stored as the forward URL.
        if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigoLogin) {
          forwardUrl = req.getRequestURI() + "?" + req.getQueryString();
        }
        ctx.getGUIContext().setJSPForwardURL(forwardUrl);

      out.write('\n');
 // Buffered output is cleared so the login page is the only content sent.
 out.clear(); pageContext.forward("" + Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
        return;
      }

    try {
      // Registers the thread under this page's URL; the outer finally unregisters it on every path
      // through this try.
      FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
      ctx.getPerfLog().reset();
      // Resetting the performance log first makes the dump in the finally cover only this request.
      ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));
      
      // Verify the access permissions before the code to print the page
      boolean noAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
          && !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view"))
          && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY && subMenu != ResourceList.PAGE_OBJ_RENDERER
          && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
      // Blocks pages flagged as restricted for users for whom ctx.isAustin() is false.
      boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

      // Help pages stay valid regardless of the checks above
      if ((noAccess || austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
        ctx.setValid(false);
      }
      ctx.getGUIContext().setCurrentSubMenu(subMenu);
      ctx.getCompanyId();

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
      // The page heading is taken from the message resources for the user's locale instead of
      // being fixed text.
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_HELP_INTRO).toString());
      out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
      out.print(HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
      out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
      // The body text is fixed HTML and does not depend on ctx or the request.
      out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><p>Why do I have to choose a category tree during an aggregation?</p><br>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\nThis only occurs if you chose to do an \"Item to category map feed\". While this step may seem confusing,\nit is actually quite intuitive. Since multiple category trees can be used for one catalog, it is necessary to\nspecify which of the category trees currently associated to the catalog should be used during this\nspecific import (feed). This means that the feed, when executed, will update all the items in the\ncatalog and make any necessary modification to the categorization of the items using the selected\ncategory tree (and none other).\n<br>\n<br>\nFor example, if an update was to modify the short description of all the items in a catalog that uses\ntwo category trees, the feed would update the short description of all the items, and modify the\ncategorization of the items relative the selected category tree only, leaving the categorization\nusing the other category trees untouched. Since in our example, no category tree has been specified\nfor this catalog, only the default category tree is available for selection.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n\n            <p>&nbsp;</p>\n");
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
	} catch (Throwable ex) {
		// The default error output is a script that points the top window at the static error
		// page.
		StringBuffer sbuff = new StringBuffer();

		sbuff.append("<script language=\"JavaScript\">\n");
		sbuff.append("top.document.location.href = \"").append(Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR)).append("\"\n");
		sbuff.append("</script>\n");
		String errorPage_flat = sbuff.toString();
		try 
		{
		if (! (ex instanceof AustinException))
 	           		Logger.getLogger("jsp.footer").error("Not an AustinException", ex);

		// Only when the configuration value is exactly "true" and ctx.isAustin() holds is the
		// redirect replaced by the formatted stack trace.
		if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
			CharArrayWriter cw = new CharArrayWriter(1000);
			PrintWriter pw = new PrintWriter(cw);
			String err;
			ex.printStackTrace(pw);
			err = UtilBean.showError(ctx, cw.toString());
			pw.close();
            		errorPage_flat = err;
		} 
		} catch(Throwable foox) {  //Fizzle quietly -- don't let any problems in the error reporting interfere with the page
		} finally {
        	out.println(errorPage_flat);
		}
	} finally {
        
              	/*
		* Commit or roll back the page transaction and clean up.       */
		try {
          	// Runs after the body on success or failure: clean up, stop the timer, switch to a
          	// transaction, dump timings, then commit.
          	ctx.getDBContext().cleanUp();

          	// The timer stops before dump() so the dumped figures include the whole page.
          	ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));

          	ctx.getDBContext().useTransaction();
          	ctx.getPerfLog().dump();
          	ctx.getDBContext().commit();
        	} catch (Throwable ex) {
          	// If any of these steps throws, the transaction is rolled back; cleanUp then runs
          	// again whatever the outcome.
          	ctx.getDBContext().rollback();
		ex.printStackTrace();
          	Logger.getLogger("jsp.footer").error("Performance: rollback", ex);
        	} finally {
			ctx.getDBContext().cleanUp();
        	}
        	FuzaoThread.unregisterThread();
      }
      		
      // Check for a forward
      if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
        StringBuffer sbParam = new StringBuffer("");
        HashMap params = ctx.getGUIContext().getJSPForwardParams();
        if (null != params && params.size() > 0) {
          int ii=0;
          Iterator iter = params.entrySet().iterator();
          while (iter.hasNext()){
            Map.Entry entry= (Map.Entry) iter.next();
            String key = (String)entry.getKey();
            String value = (String)entry.getValue();
            // The first pair gets "?" and the rest "&", e.g. {a=1, b=2} gives "?a=1&b=2", in the
            // map's iteration order.
            if (ii==0) { 
              sbParam.append("?" + key + "=" + value + "");
            }
            else {
              sbParam.append("&" + key + "=" + value + "");
            }
            ii++;
          }
        }
        // The UTF-8 bytes of the query are read back as ISO-8859-1, one char per byte, so "é"
        // becomes two chars.
        String forwardUrl = ctx.getGUIContext().getJSPForwardURL() + new String(sbParam.toString().getBytes("UTF-8"), "ISO8859-1");
        // The stored URL is cleared before forwarding so the target page does not forward again.
        ctx.getGUIContext().setJSPForwardURL(null);
        out.clear(); 
        pageContext.forward(forwardUrl);
        return;
      } 
      out.write('\n');
      out.write("\n");
      out.write("\n");

} catch (Throwable t) {
  // Partial output is discarded before the container's page exception handling takes over.
  if (out != null && out.getBufferSize() != 0)
    out.clearBuffer();
  if (pageContext != null) pageContext.handlePageException(t);
} finally {
  // Releases the page context on every path, including the early login and forward returns.
  if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
}
  }
}
