/*
 * Serves a fixed help page about the syndication module to a session whose login is valid. Each
 * request gets or creates the session's context bean, may initialise it from login parameters, and
 * forwards to the login page when its security context is not valid. Otherwise it registers the
 * page with the thread and the performance log, checks view access, and writes the HTML with a
 * localized title. A finally block then commits the performance log in a database transaction and
 * unregisters the thread. Errors become a redirect script, and a forward URL left on the GUI
 * context triggers a forward with its parameters.
 */
package help.syndication;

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

/**
 * The container may run one instance for many concurrent requests, so all per-request state lives
 * in locals of _jspService; the only fields are the static init flag and page key.
 */
public class syndication_help
    extends HttpJspBase
{


  /**
   * Static, so one-time initialisation is shared by every instance; read and set by the
   * double-checked block in _jspService.
   */
  private static boolean _jspx_inited = false;

  /**
   * Has no body; _jspService calls it at most once through the _jspx_inited flag.
   */
  public final void _jspx_init()
    throws JspException
  {
  }

  /**
   * Has two early returns, after the login forward and after a pending GUI forward; in both cases
   * the outer finally still releases the page context.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException
  {
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;
    Stack classCache = new Stack();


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
      // Passes no error page URL, requests a session, and uses an 8192-char buffer with autoflush;
      // the buffer is what lets later clear() calls drop written output before a forward.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
        out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Corp.\n--> \n\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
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
        // These three headers keep browsers and proxies from caching the page, so each view
        // reaches the login check again.
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "-1");
        response.setHeader("Cache-Control", "no-cache");
        out.write("\n\n");
        out.write("\n\n");
        // Resets the content type with the configured charset, replacing the ISO-8859-1 value set
        // before the page context was made.
        response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
        out.write("\n");
        AustinContext ctx_Id_6 = null;
        boolean _jspx_new_6 = false;
        // Locking on the session stops two concurrent requests of one session from each creating
        // and storing a separate context.
        synchronized(session) {
          // session-scoped context bean, created on first use
          ctx_Id_6 = (AustinContext) pageContext.getAttribute("ctx" , PageContext.SESSION_SCOPE);
          // A null context means this session has not used it yet, so one is instantiated and
          // stored under "ctx" for later requests.
          if (ctx_Id_6 == null){
            _jspx_new_6 = true;
            try {
              ctx_Id_6 = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
            }
            catch (ClassNotFoundException exc) {
              throw new InstantiationException(exc.getMessage());
            }
            catch (Exception exc) {
              throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
            }
            pageContext.setAttribute("ctx", ctx_Id_6, PageContext.SESSION_SCOPE);
          } // end if
        }
        out.write("\n");

    FuzaoRequest fzRequest_Id_7 = new FuzaoRequest(request);
    // A request counts as a login when StringUtils.checkString returns non-null for the
    // trigo_login parameter; only then is the context rebuilt from the request.
    boolean _jspx_isAustinLogin_Id_7 = (StringUtils.checkString(fzRequest_Id_7.getParameter("trigo_login"),null) != null) ? true : false; 

    if(_jspx_isAustinLogin_Id_7) {
      (ctx_Id_6).initializeContextFromRequest(fzRequest_Id_7);
    }

    // An invalid authentication state sends the user to the login page instead of rendering
    // anything.
    if (!((ISecurityAuthenticationHandler) (ctx_Id_6).getSecurityContext()).isValid()) {
      // A URL to come back to after login is kept only for the secure-invoker page or a login
      // request; otherwise null clears any earlier value.
      String invokedUrl_7 =  ((subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER) || _jspx_isAustinLogin_Id_7) ? fzRequest_Id_7.getRequestURI() + "?" + fzRequest_Id_7.getQueryString() : null;
      ((ctx_Id_6).getGUIContext()).setJSPForwardURL(invokedUrl_7);
      out.write("\n");
        _jspx_out.clear();
        // Clearing first drops the buffered header comment so only the login page is sent; the
        // return skips rendering and the commit in the inner finally.
        pageContext.forward("" + Tools.getURL((ctx_Id_6), ResourceList.PAGE_OBJ_ENTER_LOGIN ));
        return ;
    }
    else {
      try {
        // Paired with unregisterThread in the inner finally, so the registration is undone even
        // when the page throws.
        FuzaoThread.registerJSP((ctx_Id_6).getPageURL(subMenu));
        (ctx_Id_6).getPerfLog().reset();
        (ctx_Id_6).getPerfLog().begin("Page::" + (ctx_Id_6).getPageURL(subMenu));
        boolean noAccess = false;
        // noAccess is true only when the page is neither the no-privilege page, nor sign-out, nor
        // viewable through the action id built as pageId plus "__view", and is not one of four
        // exempt pages.
        noAccess = !(subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT || ((ISecurityAccessHandler) (ctx_Id_6).getSecurityContext()).hasAccess( ObjectActionInfo.getObjectActionId( ((ctx_Id_6).getPageId(subMenu)+"__view") ) ) ) && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY && subMenu != ResourceList.PAGE_OBJ_RENDERER && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
        // A page flagged as Austin-only is denied when the context does not report an Austin user.
        boolean austinOnlyDenied = (ctx_Id_6).getPageAustinOnlyFlag(subMenu) && !(ctx_Id_6).isAustin();
        // Only page ids not starting with HELP_ are marked invalid; an id beginning with HELP_
        // gives indexOf 0 and leaves the context valid, and the content below is written either
        // way.
        if ((noAccess || austinOnlyDenied) && (ctx_Id_6).getPageId(subMenu).indexOf("HELP_")!=0)
          (ctx_Id_6).setValid(false);
        (ctx_Id_6).getGUIContext().setCurrentSubMenu(subMenu);
        (ctx_Id_6).getCompanyId();
        out.write("\n\n");
        out.write("\n");
        out.write("\n");
        // The script upper-cases a non-empty keyword before submitting and shows an alert when it
        // is empty or null.
        out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
          // The heading is the only localized text; it comes from the context's message lookup.
          out.print((ctx_Id_6).getMessage(ResourceList.GENERAL_INFO_HELP_INTRO).toString());
        out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
          out.print( HelpTools.getURL( (ctx_Id_6), ResourceList.HELP_SYSTEM_HELP_SEARCH ) );
        out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
        out.write("\n");
        out.write("\n\n");
        out.write("\n");
        // The body text is fixed English, written the same for every locale.
        out.write("\n\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"body\">\n      <p>\n<br><br>\nSyndication is the method that a supplier uses to distribute their product catalog to\ncustomers. Catalogix allows the supplier to connect to multiple marketplaces with multiple\ncatalogs using a single repository of data within Catalogix.\n<br>\n<br>\nThe syndication module is composed of 3 different components:\n<br>\n<br>\n<b>Console</b><br>\nThe console in the Syndication module, similar to its role in the Aggregation module,\nprovides a general view of all previously created syndications and allows viewing of\nseveral of the steps.  The console also permits the user to add new syndications.\n<br>\n<br>\n<b>Generated files</b><br>\nThis component of Syndication allows the user to search all catalog files that were generated\nfor syndication to marketplaces.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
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
      } catch (Throwable t) {
        // The default error output is a script that sends the top window to the static error page,
        // replacing any enclosing frames.
        StringBuffer sb = new StringBuffer();
        sb.append("<script language=\"JavaScript\">\n");
        sb.append("top.document.location.href = \"" + Tools.getURL((ctx_Id_6), ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n");
        sb.append("</script>\n");
        String returnstring = sb.toString();
        try {
          // Only exceptions other than AustinException are logged here, under the "jsp.footer"
          // logger.
          boolean ex = (t instanceof AustinException);
          if (!ex) Logger.getLogger("jsp.footer").error("Not an AustinException", t);
          // The stack trace replaces the redirect only when the exception_visible setting is
          // exactly "true" (absent gives "") and the context reports an Austin user.
          String val = Configuration.getValue("exception_visible", "");
          // Austin users may see the error stack trace
          boolean result = "true".equals(val);
          if (result && ((ctx_Id_6).isAustin())) {
            CharArrayWriter caw = new CharArrayWriter(1000);
            PrintWriter pw = new PrintWriter(caw);
            t.printStackTrace(pw);
            returnstring = UtilBean.showError((ctx_Id_6), caw.toString());
            pw.close();
          }
        }
        catch (Throwable t1) {
        }
        finally {
          // Runs even if building the trace failed, so the user always gets either the trace page
          // or the redirect script.
          _jspx_out.println(returnstring);
        }
      }
      finally {
        // Whatever the outcome, the timing is ended and the performance log is dumped and
        // committed in a transaction; any failure rolls back, and cleanUp runs before and after.
        try {
          (ctx_Id_6).getDBContext().cleanUp();
          (ctx_Id_6).getPerfLog().end("Page::" + (ctx_Id_6).getPageURL(subMenu));
          (ctx_Id_6).getDBContext().useTransaction();
          (ctx_Id_6).getPerfLog().dump();
          (ctx_Id_6).getDBContext().commit();
        }
        catch (Throwable t) {
          (ctx_Id_6).getDBContext().rollback();
          t.printStackTrace();
          Logger.getLogger("jsp.footer").error("Performance: rollback", t);
        } finally {
          (ctx_Id_6).getDBContext().cleanUp();
        }
        // Runs after the database work, whether the page succeeded or not.
        FuzaoThread.unregisterThread();
      }
    }
    // A forward URL set on the GUI context during the request is honoured here, after rendering
    // and the commit.
    if ((null != ctx_Id_6) && (null != (ctx_Id_6).getGUIContext()) && ((ctx_Id_6).getGUIContext()).isJSPForwardSet() )
    {
        StringBuffer queryString = new StringBuffer("");
        // Entries are appended as given, the first with "?" and the rest with "&", so {a=1, b=2}
        // becomes "?a=1&b=2" in the map's iteration order.
        HashMap queryParams = ((ctx_Id_6).getGUIContext()).getJSPForwardParams();
        if((null != queryParams) && (queryParams.size() > 0))
        {
            String key = null;
            String value = null;
            int index = 0;
            Set forwardParams = queryParams.entrySet();
            for(Iterator iter = forwardParams.iterator(); iter.hasNext(); )
            {
                Map.Entry entry = (Map.Entry)iter.next();
                key = (String)entry.getKey();
                value = (String)entry.getValue();
                if(index == 0)
                {
                    queryString.append(new StringBuffer().append("?").append(key).append("=").append(value).append("").toString());
                } else
                {
                    queryString.append(new StringBuffer().append("&").append(key).append("=").append(value).append("").toString());
                }
                index++;
            }

        }
        // The query string's UTF-8 bytes are reread as ISO-8859-1, one char per byte, so ASCII
        // stays as it was; the URL is then cleared so the forward is not repeated on a later
        // request.
        String newInvokedUrl = ((ctx_Id_6).getGUIContext()).getJSPForwardURL() + new String(queryString.toString().getBytes("UTF-8"), "ISO8859-1");
        ((ctx_Id_6).getGUIContext()).setJSPForwardURL(null);
        // Drops the page already buffered so only the forward target's output is sent.
        _jspx_out.clear();
        pageContext.forward(newInvokedUrl);
        return ;
    }
    out.write("\n");
    out.write("\n");
    out.write("\n");
    } catch (Throwable t) {
      // Any buffered partial output is discarded before the container's page exception handling
      // takes over.
      if (_jspx_out != null && _jspx_out.getBufferSize() != 0)
        _jspx_out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Releases any tag handlers pushed on classCache during the request.
      while (!classCache.empty()) {
        ((Tag)classCache.pop()).release();
      }
      // Releases the page context on every path, including both early returns.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }




    /**
     * Page key for this help page; every per-page lookup above (URL, id, Austin-only flag, current
     * submenu) uses it.
     */
    static int subMenu = common.locale.ResourceList.HELP_SYSTEM_SYNDICATION  ;

  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/syndication/syndication_help.jsp#1 $";

static final String cvsTagName = "$Name$";

}
