/*
 * Serves a help page that explains how a user edits their profile, password and roles, as a
 * servlet built on HttpJspBase. Each request gets or creates the session's AustinContext. If the
 * security context is not valid, the request is forwarded to the login page. Otherwise the page is
 * registered with FuzaoThread and timed in the performance log, its view access is checked, and
 * the static HTML is written. A finally block commits or rolls back the performance log, then the
 * thread is unregistered. If the GUI context holds a forward URL, the request is then forwarded
 * there with its stored parameters.
 */
package help.admin;

import common.context.AustinContext;
import common.error.AustinException;
import common.jspTools.UtilBean;
import common.logger.Logger;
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

import org.apache.jasper.runtime.JspException;

public class update_profile_admin_help extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase {

  /**
   * Page key passed to every lookup below: page URL, page id, the Austin-only flag and the current
   * submenu.
   */
  static int subMenu = common.locale.ResourceList.HELP_SYSTEM_UPDATE_PROFILE;

  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/admin/update_profile_admin_help.jsp#1 $";
  static final String cvsTagName = "$Name$";

/**
 * Static flag, so _jspx_init runs only before the first request served by this class.
 */
private static boolean _jspx_inited = false;

public final void _jspx_init() throws JspException
{
}

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    JspWriter out = null;
    Object page = this;
	// Any tag on this stack is released in the outermost finally block.
	java.util.Stack _jspx_tagstack = new Stack();

    try {
	  // The flag is checked once outside and once inside the lock, so concurrent first requests
	  // skip the lock once it is set and still call _jspx_init only once.
	  if (!_jspx_inited) {
	    synchronized(this) {
	      if (!_jspx_inited) {
		    _jspx_init();
		    _jspx_inited = true;
	      }
	    }
	  }
		_jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Asks for a session, an 8192-character buffer and autoflush. Forwarding later works only
      // while this buffer has not been flushed.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      ServletContext application = pageContext.getServletContext();
      ServletConfig config = pageContext.getServletConfig();
      HttpSession session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("<!-- \n-- Acme Ltd. Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Ltd.\n--> \n\n");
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
      // These three headers tell browsers and proxies not to cache the page.
      response.setHeader ("Pragma", "no-cache");
      response.setHeader ("Expires", "-1");
      response.setHeader ("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
      // Replaces the ISO-8859-1 content type set above with the configured charset.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write('\n');
      AustinContext ctx = null;
      // Locking the session stops two concurrent requests from the same session from each creating
      // and storing a separate context.
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          try {
            ctx = (AustinContext) java.beans.Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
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
      out.write('\n');
      common.appsvr.current.context.FuzaoRequest fzreq = null;
      fzreq = new common.appsvr.current.context.FuzaoRequest(request);
      // requestParam is non-null only when checkString yields a value for trigo_login. In that
      // case the context is first initialized from this request, before validity is checked.
      String requestParam= StringUtils.checkString(fzreq.getParameter("trigo_login"), null);
      if( requestParam != null)
          ctx.initializeContextFromRequest(fzreq);
      // With an invalid security context, a return URL is saved in the GUI context. It is the URI
      // plus the query string, or null when neither condition below holds. The buffered output is
      // cleared, and the request is forwarded to the login page before anything else runs.
      if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
        String urlForward = null;
        if ((update_profile_admin_help.subMenu == common.locale.ResourceList.PAGE_OBJ_SECURE_INVOKER) || (requestParam != null)) {
          urlForward =  ((HttpServletRequest) fzreq).getRequestURI() + "?" +  ((HttpServletRequest) fzreq).getQueryString();
        }
        else
          urlForward =  null;
        ctx.getGUIContext().setJSPForwardURL(urlForward);
        out.write('\n');
        out.clear();
        pageContext.forward(common.menu.Tools.getURL( ctx, common.locale.ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
        return;
      }

try
{
  // Registration here is paired with unregisterThread in the finally block below, which runs even
  // if the page body throws.
  FuzaoThread
      .registerJSP(ctx.getPageURL(update_profile_admin_help.subMenu));
  // The log is reset before begin, so only this page's timing is dumped. The same "Page::" label
  // must be passed to end in the finally block.
  ctx.getPerfLog().reset();
  ctx.getPerfLog().begin("Page::" + ctx.getPageURL(update_profile_admin_help.subMenu));

      // True only when the user lacks the "<pageId>__view" permission and the page is none of the
      // excluded page objects.
      boolean accessFlag = (update_profile_admin_help.subMenu != common.locale.ResourceList.PAGE_OBJ_NO_PRIVILEGE) && (update_profile_admin_help.subMenu != common.locale.ResourceList.PAGE_OBJ_SIGN_OUT) &&
      !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(common.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(update_profile_admin_help.subMenu)+"__view"))
      &&
      (update_profile_admin_help.subMenu != common.locale.ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
      (update_profile_admin_help.subMenu != common.locale.ResourceList.PAGE_OBJ_RENDERER) &&
      (update_profile_admin_help.subMenu != common.locale.ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
      (update_profile_admin_help.subMenu != common.locale.ResourceList.PAGE_OBJ_SIGN_OUT);
      // True when the page is flagged Austin-only and the context is not Austin.
      boolean austinOnly = ctx.getPageAustinOnlyFlag(update_profile_admin_help.subMenu)&&(ctx.isAustin()==false);
      if ((accessFlag) || (austinOnly)) {
        // indexOf returns 0 only for a "HELP_" prefix, so help pages keep the context valid. For
        // example, a page id "HELP_X" gives 0 and setValid is skipped.
        if (ctx.getPageId(update_profile_admin_help.subMenu).indexOf("HELP_") != 0)
          ctx.setValid(false);
      }
      ctx.getGUIContext().setCurrentSubMenu(update_profile_admin_help.subMenu);
      ctx.getCompanyId();
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      // search_text upper-cases the keyword before submitting. An empty or null keyword shows an
      // alert instead.
      out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
      out.print( ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_HELP_INTRO).toString());
      out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
      out.print( common.help.HelpTools.getURL(ctx, common.locale.ResourceList.HELP_SYSTEM_HELP_SEARCH));
      out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
      out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><br><p>How can I modify my user information and profile?</p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n<br>\nLook into <b>Management | Users | My Profile</b>.\n<br>\n<br>\nA user is defined by three bits of information: the Profile, its Password and its\nRoles. Individual sections can be updated individually by using the corresponding\nModify button, and the entire profile can also be saved at once by clicking the\nSave User Info at the bottom of the screen.\n<br>\n<br>\n<b>User Profile</b><br>\nThe profile contains such information as the user first and last name,\nusername (used for authentication at login time), title, email, address, phone,\nfax, notification email and organization. Certain fields, such as the first and\nlast name, username, email and notification email, are mandatory, while others\ncan be left empty. The email entered in the notification email field will\nreceive such notices as application access, aggregation and syndication\ninformation.\n<br>\n<br>\n<b>Reset Password</b><br>\nThe password section is used to set a user password. It can also be used by\nthe Administrator to reset a lost password. Lost passwords cannot be\nretrieved and can only be reset.\n<br>\n<br>\nAs a general rule, passwords should be at least six characters in length and\nshould not correspond to words easily found in, for instance, a dictionary.\nIdeally, a password will contain at least a number and a special character\n(such as !, @, # or $).\n<br>\n<br>\n<b>Roles for current user</b><br>\nRoles is a powerful feature of Zentrix that allows to assign similar permissions\nto groups of users. Roles can be defined as explained in the next section of this\nguide, but roles can be assigned from this screen. If multiple roles are assigned\nto a user, the role with the most permissions will take precedence.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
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

} catch (Throwable exc) {
    // The default error output is a script that sends the top window to the static error page.
    String redirected = "<script language=\"JavaScript\">\n" +
                        "top.document.location.href = \"" +
                        common.menu.Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                        "</script>\n";
    try {
        // Exceptions that are not AustinException are logged with their stack trace before the
        // error output is chosen.
        if (!(exc instanceof AustinException))
	          Logger.getLogger("jsp.footer").error("Not an AustinException", exc);

        // A stack trace is shown only when the exception_visible setting is exactly "true" and the
        // context is Austin. Otherwise the redirect script stays.
        if ("true".equals(Configuration.getValue("exception_visible", "")) &&
            ctx.isAustin()) {
	          CharArrayWriter traceBuffer = new CharArrayWriter(1000);
	          PrintWriter traceWriter = new PrintWriter(traceBuffer);
	          exc.printStackTrace(traceWriter);
	          redirected = UtilBean.showError(ctx, traceBuffer.toString());
	          traceWriter.close();
        }
    } catch (Throwable exc2) {
    } finally {
        // Any failure while building the message is swallowed, so either the redirect script or
        // the rendered trace is always printed.
        out.println(redirected);
    }
} finally {
    /*
     *   Finish performance tracking and commit; roll back if anything fails.
     */
        try {
            // cleanUp runs before the commit and again in the inner finally, so the DB context is
            // cleaned even when the commit or rollback fails.
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(update_profile_admin_help.subMenu));
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
        }   catch(Throwable exc3){
            // Any failure in ending, dumping or committing the performance log rolls back the
            // transaction, prints the trace and logs it.
            ctx.getDBContext().rollback();
            exc3.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", exc3);
        } finally {
            ctx.getDBContext().cleanUp();
        }

    /*
     * remove jsp/thread entry from FuzaoThread
     */
    FuzaoThread.unregisterThread();
}
 /*
  * forward to new dest - according to ctx JSPForwardURL setting
  */
if(ctx != null
    && ctx.getGUIContext()!=null
    && ctx.getGUIContext().isJSPForwardSet()) {
   // Stored parameters become a query string: the first pair gets "?" and later pairs get "&". For
   // example, a map {a=1, b=2} gives "?a=1&b=2", in HashMap iteration order.
   StringBuffer sbParams = new StringBuffer("");
   HashMap dataMap = ctx.getGUIContext().getJSPForwardParams();
   if((dataMap != null) && (dataMap.size()>0)) {
      int paramCount = 0;
      Iterator entries = dataMap.entrySet().iterator();
      while (entries.hasNext()) {
        Map.Entry thisEntry = (Map.Entry) entries.next();
        String key = (String)thisEntry.getKey();
        String value = (String)thisEntry.getValue();
        if (paramCount == 0) {
           sbParams.append("?" + key + "=" + value + "");
        }
        else {
           sbParams.append("&" + key + "=" + value + "");
        }
        paramCount++;
      }
   }

   // The query string's UTF-8 bytes are read back as ISO8859-1, one character per byte. So an
   // ASCII value is unchanged, while "é" becomes two characters.
   String forwardDest = ctx.getGUIContext().getJSPForwardURL()
       + new String(sbParams.toString().getBytes("UTF-8") , "ISO8859-1");

   /*
    * reset the forward URL so it is used only once
    */
   ctx.getGUIContext().setJSPForwardURL(null);

   // Buffered page output is discarded so the forward target writes the whole response.
   out.clear();
   pageContext.forward(forwardDest);
   return;
}
      out.write("\n");
      out.write("\n");
      out.write("\n");
    } catch (Throwable t) {
        // Buffered output is cleared before handlePageException so a partial page is not sent with
        // the error handling.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
    } finally {
	    while (!_jspx_tagstack.empty()) ((javax.servlet.jsp.tagext.Tag)_jspx_tagstack.pop()).release();
      // Releasing the page context returns it to the factory. The null check covers a failure
      // before the factory was obtained.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
