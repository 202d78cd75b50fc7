/*
 * Serves a static help page about setting up alerts as HTML through a buffered JspWriter. A
 * session-scoped AustinContext is fetched or created first, and then checked for a valid login. If
 * there is no valid login, the request is forwarded to the login page. Otherwise the page body
 * runs between FuzaoThread.registerJSP and unregisterThread, with a performance log measuring it.
 * Throwables from the body become a script that sends the browser to an error page. A later block
 * honours any pending forward stored in the GUI context, and the outer handler releases the page
 * context.
 */
package help.admin;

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
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspException;

public class setup_alerts_admin_help extends HttpJspBase {


  public setup_alerts_admin_help( ) {
  }
  /**
   * Static flag shared by every instance, checked twice around a lock so that _jspx_init runs once
   * however many requests arrive together.
   */
  private static boolean _jspx_inited = false;
  public final void _jspx_init() throws JspException {
  }
  /**
   * Page identifier passed to every ctx lookup below: page URL, page id, the Austin-only flag and
   * the current submenu.
   */
  static int subMenu = ResourceList.HELP_SYSTEM_SETUP_ALERTS;

  static final String cvsHeader =  "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/admin/setup_alerts_admin_help.jsp#1 $";
  static final String cvsTagName = "$Name$";
    /**
     * The order of steps matters: context, then login check, then body, then cleanup, then pending
     * forward. Forwarding needs the buffered output cleared, so each forward is preceded by
     * out.clear().
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {
        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;


        try {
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
            // The arguments ask for a session, an 8192-character buffer and auto-flush. Output
            // stays uncommitted while it fits the buffer, which is what lets the later
            // setContentType and forward calls still take effect.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

out.write("\n\n");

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

		// Prevent caching
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Expires", "-1");
		response.setHeader("Cache-Control", "no-cache");

out.write("\n\n");

out.write("\n\n");

// Replaces the content type set earlier; this only takes effect because nothing has been flushed
// to the client yet.
response.setContentType("text/html; charset=" + Const.CHARSET_VALUE );

out.write("\n");

  AustinContext ctx = null;
  // Locking the session makes concurrent requests of one session see a single context. Without the
  // lock, two requests could each create and store their own.
  synchronized(session) {
    ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (ctx == null ){
      try {
        // Beans.instantiate loads the class by name through this class's loader. A missing class
        // is rethrown as InstantiationException; any other failure is wrapped in a
        // ServletException.
        ctx = (AustinContext)Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
        }
      catch (ClassNotFoundException exc) {
        throw new InstantiationException(exc.getMessage());
      }
      catch (Exception exc) {
        throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
      }
      pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
  }

out.write("\n");

	FuzaoRequest fuzaoRequest = new FuzaoRequest (request);

	// A non-null value re-initializes the context from this request before the validity check, so
	// a login carried on the same request can pass that check.
	String trigoLogin = StringUtils.checkString (fuzaoRequest.getParameter("trigo_login"), null);
	if (null != trigoLogin) {
		// login requested through the trigo_login parameter
		ctx.initializeContextFromRequest (fuzaoRequest);
	}	

	// On an invalid login, the forward URL is stored so the login page can return here. For
	// example, with trigo_login on "/help/x.jsp" and query "a=1", the stored URL is
	// "/help/x.jsp?a=1". The request is then forwarded to the login page and the method returns.
	if (!ctx.getSecurityContext().isValid()) {
		// only the secure invoker and trigo logins keep the current URL as target.
		String lcTargetURL = (subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER && null == trigoLogin)
							 ? null
							 : ((HttpServletRequest)fuzaoRequest).getRequestURI() + "?" +
								((HttpServletRequest)fuzaoRequest).getQueryString();
		ctx.getGUIContext().setJSPForwardURL ( lcTargetURL );

out.write("\n");
 out.clear();
					pageContext.forward( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
		return;
	}
	// errors in the page body are reported in the catch below
    try {

	    // register JSP with the thread
	    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));


//
//  Check if authorized
//



    ctx.getPerfLog().reset();

    // Begins a timed section whose label must match the one passed to end() in the finally block
    // below.
    ctx.getPerfLog().begin( "Page::" + ctx.getPageURL(subMenu) );

    // True only when subMenu is none of the exempt pages and the user lacks the view action. That
    // action id is the page id plus "__view"; for example, page id "P" is checked as "P__view".
    boolean noPrivileges = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                            subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                           !ctx.getSecurityContext().hasAccess (
              ObjectActionInfo.getObjectActionId( ctx.getPageId(subMenu) + "__view") ) &&
                            subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
                            subMenu != ResourceList.PAGE_OBJ_RENDERER &&
                            subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
							subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;


    // True when the page is flagged Austin-only and the current user is not Austin.
    boolean austinOnlyProhibit = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
    // help pages are accessible to all
    if ( (noPrivileges || austinOnlyProhibit) && ctx.getPageId(subMenu).indexOf("HELP_") != 0 ) {
      ctx.setValid (false);
    }
      ctx.getGUIContext().setCurrentSubMenu (subMenu);
      int privileged_cid = ctx.getCompanyId();

out.write("\n\n");
out.write("\n");
out.write("\n");
// Writes the search script and the banner. search_text uppercases a non-empty keyword and submits
// search_form; for an empty or null keyword it shows an alert instead.
out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
// The banner title comes from the context's message lookup for the help-intro resource key.
out.print(ctx.getMessage(ResourceList.GENERAL_INFO_HELP_INTRO).toString());
out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
out.print(HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
// Fixed help text describing the alert subscription steps; nothing in it depends on request data.
out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><br><p>Where can I setup alerts?</p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n<br>\nLook into <b>Management | Alerts | Alerts Subscribe</b>.\n<br>\n<br>\nAlerts can be individually set up for each users through the Alerts Subscribe\nscreen. The steps involved in setting up an alert are outlined below.\n<br>\n<br>\nFirst, an event group must be selected. Groups available correspond to the\nfunctional areas of the application, including:\n<ul>\n<li>Aggregation\n<li>Catalog Management\n<li>Syndication\n<li>Order Management\n<li>Util\n</ul>\nSecond, an event type defines the precise nature of the alert to be configured.\nThe list of event types is dependent upon the group selected in the first step.\n<br>\n<br>\nThe third step allows to specify additional parameters that will make an alert\nbe triggered only under very specific circumstances. In this example, it is\npossible to alert on all items added, but it is also possible to alert only\nif a specific or a group of SKU is added, or only on those that are added\nto a specific or a group of catalogs, or only those whose price corresponds\nto the rule entered.\n<br>\n<br>\nOne or multiple rules can be used, and the entire step can also be skipped\nif no parameters are necessary.\n<br>\n<br>\nThe following steps is used to provide an easy to locate alert description.\nThis is useful when reviewing a long list of pre-configured alerts and\nallows to rapidly locate the desired alert.\n<br>\n<br>\nFinally, the last two step allow to complete the alert configuration by\nspecifying which groups of users or which specific users should be notified\nwhen the alert is triggered.\n<br><br>\nNote: The user setting up the alert is automatically subscribed for that alert,\nand therefore a user who selects their own name from the user list while\nsubscribing to an alert will get that alert twice!\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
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
      // Default error output is a script that moves the top window to the static error page. It is
      // printed in the inner finally, so it reaches the client even if logging or formatting
      // fails.
      String jsScriptTag = "<script language=\"JavaScript\">\n" +
                           "top.document.location.href = \"" +
                              Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                           "</script>\n";
      try {
        // Only exceptions that are not AustinException are logged here.
        if (!(ex instanceof AustinException)) {
            Logger logger = Logger.getLogger( "jsp.footer");
            logger.error("Not an AustinException", ex);
        }

        // show error on html if property is in configuration
        // - show for Austin only!
        if ("true".equals(Configuration.getValue("exception_visible",""))
          && ctx.isAustin()) {
            // The stack trace is captured into memory through a PrintWriter, so it can be passed
            // to UtilBean.showError as one string.
            CharArrayWriter cw = new CharArrayWriter(1000);
            PrintWriter pw = new PrintWriter(cw);
            ex.printStackTrace(pw);
            jsScriptTag = UtilBean.showError( ctx, cw.toString());
            pw.close();
        }
      }
      catch ( Throwable t ) {
      }
      finally  {
        out.println(jsScriptTag);
      }
    }
    finally  {
      // Runs after success or failure. The DB context is cleaned, the timing is closed, and then
      // the performance log is written and committed inside its own transaction.
      try {
        // Cleanup the context in case an exception was thrown.
        ctx.getDBContext().cleanUp();
        // End the performance measurement of this page.
        ctx.getPerfLog().end( "Page::" + ctx.getPageURL( subMenu ));
        // Start a transaction for the log.
        ctx.getDBContext().useTransaction();
        // Dump the log.
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
      }
      catch ( Throwable e ) {
        // Any failure while writing the log rolls back that transaction and is logged. It is not
        // rethrown, so page output is unaffected.
        ctx.getDBContext().rollback();
        e.printStackTrace();
        Logger logger = Logger.getLogger( "jsp.footer");
        logger.error("Performance: rollback", e);

      } finally {
        // A second cleanUp, so the transaction opened for the log is not left attached to the
        // context.
        ctx.getDBContext().cleanUp();
      }
    // Pairs with registerJSP at the start of the body, and runs whatever the body did.
    FuzaoThread.unregisterThread();
    }

     String jspForwardURL = null;
     // A forward may have been requested through the GUI context during this request. The null
     // checks cover a context without a GUI context.
     if (null != ctx &&
         null != ctx.getGUIContext() &&
         ctx.getGUIContext().isJSPForwardSet()) {

        StringBuffer forwardURLStringBuf = new StringBuffer ("");

        HashMap jspForwardParams = ctx.getGUIContext().getJSPForwardParams();
        // Builds the query string from the stored parameters: the first pair gets "?" and the rest
        // "&", e.g. {a=1, b=2} gives "?a=1&b=2". Pair order follows HashMap iteration, and values
        // are appended without encoding.
        if (null != jspForwardParams &&
            jspForwardParams.size() > 0) {
            Set keys = jspForwardParams.entrySet();
            Iterator iter = keys.iterator();
            int count = 0;
            while (iter.hasNext()) {
                Map.Entry e = (Map.Entry)iter.next();
                String key = (String)e.getKey();
                String value = (String)e.getValue();
                if (count == 0) {
                    forwardURLStringBuf.append ("?" + key + "=" + value + "");
                } else {
                    forwardURLStringBuf.append ("&" + key + "=" + value + "");
                }
                count++;
            }
        }

        // utf8
        jspForwardURL = ctx.getGUIContext().getJSPForwardURL() + new String(forwardURLStringBuf.toString().getBytes("UTF-8"), "ISO8859-1");
        // Clearing the stored URL keeps the same forward from firing again on a later page using
        // this session's context.
        ctx.getGUIContext().setJSPForwardURL(null);

        // fwd
        out.clear();
        pageContext.forward (jspForwardURL);
        return;
     }

out.write("\n");
out.write("\n");
out.write("\n");
        } catch (Throwable t) {
            // Output already buffered is discarded before the error goes to handlePageException,
            // so partial HTML is not mixed with the error page.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            // Always returns the page context to the factory, including after a forward or a
            // return.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
