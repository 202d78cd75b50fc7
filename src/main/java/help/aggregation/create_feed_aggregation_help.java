/*
 * Serves a help page that explains how to create a new feed, but only after checking that the
 * session holds a valid login. Each request fetches or creates a session-scoped AustinContext. It
 * forwards to the login page when the security context is not valid. It then checks view access
 * for the page's subMenu id and marks the context invalid on failure, unless the page id starts
 * with HELP_. The HTML body uses localized text, an image and links resolved through the context.
 * Afterwards the DB context is cleaned up, the perf log is dumped and committed, and any forward
 * requested through the GUI context is carried out.
 */
package help.aggregation;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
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

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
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

/**
 * The container calls _jspService once per request; the constructor and _jspx_init do no work of
 * their own.
 */
public class create_feed_aggregation_help extends HttpJspBase {


  public create_feed_aggregation_help( ) {
  }

  /**
   * Checked twice in _jspService, once outside and once inside a lock on this instance, so only
   * the first request to get through runs _jspx_init.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws JspException {
  }

    /**
     * Page id used for the URL, page id lookup, access check, perf log label and current sub-menu;
     * it is also compared against special page ids that skip or change the access checks.
     */
    static int subMenu = ResourceList.HELP_SYSTEM_CREATE_FEED;
    final static String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/aggregation/create_feed_aggregation_help.jsp#1 $";
    final static String cvsTagName = "$Name$";

  /**
   * Sets up the page context, authenticates, renders, cleans up and may forward. Any Throwable
   * escaping these steps has its buffer cleared and is passed to handlePageException.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;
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
      // Requests a page context with session support, an 8192-character buffer and auto-flush;
      // buffering is what lets the out.clear() calls below discard output before a forward.
      pageContext = _jspxFactory.getPageContext(this, request, response,
                        "", true, 8192, true);
      _jspx_page_context = pageContext;
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<!-- \n-- Examplesoft Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Examplesoft 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Examplesoft.\n--> \n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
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

  // Check if request contains a valid login. If not forward to login page


      response.setHeader("Pragma", "no-cache");
      // These three headers tell browsers and proxies not to cache the page, so a logged-out user
      // is not shown a stored copy.
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");

// Sets the content type again, this time with the charset from Const.CHARSET_VALUE instead of the
// literal ISO-8859-1 used above.
response.setContentType("text/html; charset=" + Const.CHARSET_VALUE );

      out.write("\n");
      AustinContext ctx = null;
      // Lookup and creation happen under a lock on the session, so concurrent requests of one
      // session share a single AustinContext instead of each storing its own.
      synchronized (session) {
        ctx = (common.context.AustinContext) _jspx_page_context.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          try {
            ctx = (common.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
          } catch (ClassNotFoundException exc) {
            throw new InstantiationException(exc.getMessage());
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
          }
          _jspx_page_context.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write("\n");

    FuzaoRequest myFRequest = new FuzaoRequest(request);

    // Check if a browsable link is used, then initialize ctx correspondingly.
    String isTrigoLinkString = StringUtils.checkString(myFRequest.getParameter("trigo_login"), null);
    // A non-null value means the trigo_login parameter was present; only then is the context
    // rebuilt from the request's parameters.
    if (null != isTrigoLinkString)
    {
        ctx.initializeContextFromRequest(myFRequest);
    }

    // For the secure invoker page or a trigo_login request, the current URI and query string are
    // kept as the forward URL so the user can come back after logging in. For any other page, the
    // forward URL is set to null.
    if ( !((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid() )
    {
        String redirect_url = null;

        if ((subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER) || (null != isTrigoLinkString) )
        {
            redirect_url = ((HttpServletRequest)myFRequest).getRequestURI() +
                    "?" + ((HttpServletRequest)myFRequest).getQueryString();
        }

        ctx.getGUIContext().setJSPForwardURL(redirect_url);
        out.write("\n");
        // Buffered output must be discarded before forwarding, because a forward cannot happen
        // once content is committed.
        out.clear();    // Reset the buffer before forwarding
        pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
      return;
    }
    try
      {

	// Register this page with the current thread.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

	// Reset perf log before beginning work for this JSP
	ctx.getPerfLog().reset ();
	// The end call with the same Page:: label is in the finally block, so the timing covers
	// rendering and error output.
	ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

        // The request is marked invalid only when the page is not one of the exempt ids and the
        // security context denies the view action. That action id is built by appending __view to
        // the page id; for a page id X it is X__view.
        boolean inValidRequest = false;
        if (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
            subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
            !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))){
       		if ((subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) && (subMenu != ResourceList.PAGE_OBJ_RENDERER)){
       			if ((subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)){
	                inValidRequest = true;
	        } 
       		} 
        }


	// Austin-only pages are invalid for users who are not austin.
	boolean systemPageNoPrivilege = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin ();

	// invalidate the context if there is no access
	if (inValidRequest || systemPageNoPrivilege){
	    // Help pages stay accessible
	    if(ctx.getPageId(subMenu).indexOf("HELP_") != 0)
		    ctx.setValid(false);
        }

        ctx.getGUIContext().setCurrentSubMenu (subMenu);
        ctx.getCompanyId();

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      // Header block showing the localized help intro title. search_text uppercases a non-empty
      // keyword before submitting and alerts on an empty one.
      out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_HELP_INTRO).toString() );
      out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
      out.print(HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
      out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
      // The button image and both links are resolved through the context and ResourceList page
      // ids, not fixed paths.
      out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><p>How can I create a new feed?</p><br>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\nTo create a new feed simply click on the  ");
      out.print( ctx.getImage(ResourceList.COMMON_IMAGE_NEW_BUTTON_LONG) );
      out.write("  button found on the <a href=\"");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_FEEDS_MAIN) );
      out.write("\">aggregation console</a> page. This will take you to\nthe <a href=\"");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADD_NEW_FEED) );
      out.write("\">New Feed</a> wizard that will guide you through all the necessary steps needed to create your Feed.\n\n<br>\n<br>\nNote: The wizard will not show all the possible steps initially, since the flow involved in creating a new feed is dependent on previous\nuser selections. The wizard dynamically the steps presented based on these selections.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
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
      }
      catch ( Throwable e )
      {
          // The default error output is a script that sets top.document.location, so the whole
          // window, not just this frame, goes to the static error page.
          String redirect_url = "<script language=\"JavaScript\">\n" +
                                "top.document.location.href = \"" +
                                Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                                "</script>\n";

	  try {
              // Only exceptions that are not an AustinException are logged here.
              if (!(e instanceof AustinException)){
                  Logger logger = Logger.getLogger("jsp.footer");
                  logger.error("Not an AustinException", e);
              }

              // The stack trace replaces the redirect script only when the exception_visible
              // setting equals "true" and the user is Austin; anyone else just gets the redirect.
              if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
              {
                  CharArrayWriter charArrayWriter = new CharArrayWriter(1000);
                  PrintWriter printWriter = new PrintWriter(charArrayWriter);
                  e.printStackTrace(printWriter);
                  String exceptionMsg = charArrayWriter.toString();
                  redirect_url = UtilBean.showError(ctx, exceptionMsg);
                  printWriter.close();

              }
          } catch (Throwable t) {
              // Do nothing....
          } finally {
              // Runs even if logging or formatting the trace throws, so the client always receives
              // either the redirect script or the error view.
              out.println(redirect_url);
          }
      }
      finally
      {
          try
          {
              // Ending and dumping the perf log happen inside a transaction that is committed
              // here. Any failure in these steps rolls that transaction back and is logged, and
              // the DB context is cleaned up either way.
              ctx.getDBContext().cleanUp();
              ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
              ctx.getDBContext().useTransaction();
              ctx.getPerfLog().dump();
              ctx.getDBContext().commit();
          }
          catch (Throwable e)
          {
              ctx.getDBContext().rollback();
              e.printStackTrace ();
              Logger logger = Logger.getLogger("jsp.footer");
              logger.error ("Performance: rollback", e);
          }
          finally
          {
              // Always clean up the db context.
              ctx.getDBContext().cleanUp () ;
          }
          // Undoes registerJSP from the start of rendering and runs after the DB cleanup.
          FuzaoThread.unregisterThread();
      }

    // Check if a forward action was chosen during JSP rendering.
    String redirect_url;

    // Runs after cleanup: if a forward URL was set on the GUI context, the page forwards there
    // instead of writing its trailing output.
    if ((ctx != null) && (ctx.getGUIContext() != null) && (ctx.getGUIContext().isJSPForwardSet())) {

        // Append the forward parameters as a query string.
        StringBuffer forwardParameters = new StringBuffer("");
        HashMap params = ctx.getGUIContext().getJSPForwardParams();
        if (null != params && params.size() > 0)
        {
            // The counter decides the separator: the first entry gets ? and later ones get &. For
            // params {a=1, b=2} this builds ?a=1&b=2, in the HashMap's iteration order.
            int i = 0;
            Iterator iter = params.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry pairs = (Map.Entry)iter.next();
                String con_name = (String)pairs.getKey();
                String con_value = (String)pairs.getValue();

                if (i == 0)
                {
                    forwardParameters.append("" + "?" + con_name + "=" + con_value + "");
                }
                else
                {
                    forwardParameters.append("" + "&" + con_name + "=" + con_value + "");
                }
                i++;
            }
        }

        // Put together the URL we are to forward to.
        redirect_url = ctx.getGUIContext().getJSPForwardURL() + new String(forwardParameters.toString().getBytes("UTF-8"),"ISO8859-1");

        // Reset the forward URL.
        ctx.getGUIContext().setJSPForwardURL(null);

        // The query string's UTF-8 bytes are reread as ISO8859-1 before being appended. The
        // forward URL is then reset to null, so a later request does not repeat the forward, and
        // the buffer is cleared before forwarding.
        out.clear();
        pageContext.forward( redirect_url );
        return;
    }
      out.write("\n");
      out.write("\n");
      out.write("\n");
    } catch (Throwable t) {
        // Any Throwable from the page ends up here, including one thrown by a forward. Buffered
        // output is discarded and the error goes to the container's page exception handling.
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
    } finally {
        while (!_jspx_tagStack.empty()) {
          ((Tag) _jspx_tagStack.pop()).release();
      }
      // Returns the page context to the factory; the null check covers a failure that happens
      // before the factory was obtained.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
