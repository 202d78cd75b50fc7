/*
 * Serves a help page on creating a catalog report. It gets or creates the session's AustinContext.
 * A request without a valid security context is forwarded to the login page. For a valid session
 * the page registers itself with FuzaoThread, starts a performance log entry and checks view
 * access, then writes the help header and a static topic body; any failure there is replaced by a
 * script that redirects to the static error page. The finally block then ends the performance
 * entry and commits or rolls back the DB context, and any JSP forward stored on the GUI context is
 * followed with its parameters appended.
 */
package help.analysis;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.help.HelpTools;
import common.locale.ResourceList;
import common.menu.Tools;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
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

public class catalog_report_analysis_help extends HttpJspBase
{
/**
 * Every per-page lookup (page URL, page id, access check, Austin-only flag, current sub-menu) is
 * keyed by this value; because it is not PAGE_OBJ_SECURE_INVOKER, the login redirect keeps a
 * return URL only when trigo_login was supplied.
 */
static int subMenu = ResourceList.HELP_SYSTEM_CATALOG_REPORT;
/**
 * CVS Header
 */
static final String cvsHeader="$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/analysis/catalog_report_analysis_help.jsp#1 $";
static final String cvsTagName="$Name$";
    public catalog_report_analysis_help( ) {
    }
    /**
     * Flag for the one-time call to _jspx_init; it is tested again inside the synchronized block
     * so two concurrent first requests cannot both run the init.
     */
    private static boolean _jspx_inited = false;
    public final void _jspx_init() throws JspException {
    }
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {
    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    // Holds tag handlers; the outer finally pops and releases each one still on it.
    Stack _jspx_stack = new Stack();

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
      // Arguments are the servlet, request, response, error page URL "", a session, an
      // 8192-character buffer and auto-flush; the buffer is what lets out.clear() discard output
      // before a forward.
      pageContext = _jspxFactory.getPageContext((javax.servlet.Servlet)this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n\n");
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
// Three headers so HTTP/1.0 and HTTP/1.1 clients and caches do not reuse a stored copy of the
// page.
response.setHeader("Pragma","no-cache");  //HTTP 1.0
           response.setHeader("Expires","-1");       //Prevents caching
           response.setHeader("Cache-Control","no-cache");
      out.write("\n\n");
      out.write("\n\n");
      // Replaces the ISO-8859-1 content type set earlier with the charset from
      // Const.CHARSET_VALUE.
      response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);
      out.write("\n");
      common.context.AustinContext ctx = null;
      // Locking on the session keeps two concurrent requests in one session from each creating and
      // storing their own AustinContext.
      synchronized (session) {
        ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          try {
            ctx = (common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
          } catch (ClassNotFoundException exc) {
            throw new InstantiationException(exc.getMessage());
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write("\n");

    common.appsvr.current.context.FuzaoRequest req = new common.appsvr.current.context.FuzaoRequest(request);

    // a "trigo_login" parameter makes the context initialize itself from the request

   java.lang.String trigoLogin = common.util.StringUtils.checkString(req.getParameter("trigo_login"), null);

    if (null != trigoLogin) {
          ctx.initializeContextFromRequest(req);
    }

   // Without a valid security context the return URL is the request URI plus "?" plus the query
   // string, e.g. "/help/x.jsp?trigo_login=y"; otherwise null is stored, and the request goes to
   // the login page.
   if(!ctx.getSecurityContext().isValid())
    {
      String urlToVisit = ((subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER) || (null != trigoLogin)) ? req.getRequestURI() + "?" + req.getQueryString() : null;
      ctx.getGUIContext().setJSPForwardURL(urlToVisit);

      out.write("\n");
       // Drops the buffered markup so the forwarded login page starts from an empty response body.
       out.clear();
       pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
    }
    else
    {
      try
      {
         common.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
         ctx.getPerfLog().reset();
         ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
         boolean invalidStore = false;
         // True when the user lacks the "<pageId>__view" action and the page is not one of the
         // exempt page objects listed here.
         invalidStore = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
                         (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
                         (!ctx.getSecurityContext().hasAccess(common.security.ObjectActionInfo.getObjectActionId((ctx.getPageId(subMenu) + "__" + "view")))) &&
                         (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) && (subMenu != ResourceList.PAGE_OBJ_RENDERER) && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
         boolean invalidPage = false;
         // True when the page is flagged Austin-only and the current user is not Austin.
         invalidPage = ((ctx.getPageAustinOnlyFlag(subMenu)) && !ctx.isAustin());
         if (invalidStore || invalidPage) {
           // indexOf("HELP_") is 0 only when the page id starts with "HELP_", so such ids, e.g.
           // "HELP_X", never mark the context invalid.
           if (ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
             ctx.setValid(false);
           }
         }
         ctx.getGUIContext().setCurrentSubMenu(subMenu);
         ctx.getCompanyId();

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      // Writes a script that upper-cases the keyword and submits search_form, or alerts when it is
      // empty; the search form markup it uses is written inside an HTML comment further on.
      out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
      // Header title comes from the localized GENERAL_INFO_HELP_INTRO message.
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_HELP_INTRO).toString() );
      out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
      out.print( HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH) );
      out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      // Topic question and body are fixed text, not looked up in the resources.
      out.write("\n\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><br><p>How can I create a catalog report?</p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n<br>\nHelp on this topic is in construction.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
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
      out.write("\n\n");
      out.write("\n");

       }
       catch(Throwable exception)
       {
         // Default error output is a script moving the top window to the static error page; it is
         // replaced by a formatted stack trace only when the exception_visible setting is exactly
         // "true" and ctx.isAustin() holds.
         String sError = "<script language=\"JavaScript\">\n" +
                         "top.document.location.href = \"" +
                         common.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) +
                         "\"\n" +
                         "</script>\n" ;

         try
         {
            // AustinException instances are not logged here; every other throwable is logged with
            // its stack trace.
            if (!(exception instanceof common.error.AustinException))
            {
               common.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", exception);
            }
            boolean bVisibleException = common.util.Configuration.getValue("exception_visible", "").equals("true");
            if(bVisibleException && ctx.isAustin())
            {
               CharArrayWriter cw = new CharArrayWriter(1000);
               PrintWriter pw = new PrintWriter(cw);

               exception.printStackTrace(pw);

               // Stack trace is printed into an in-memory writer so UtilBean.showError can render
               // it as page markup.
               sError = common.jspTools.UtilBean.showError(ctx, cw.toString());

               pw.close();
            }
         }
         catch(Throwable t) {}
         finally
         {
            // Runs even when logging or formatting fails, so the browser receives either the
            // redirect script or the formatted trace.
            out.println(sError);
         }
       }
       finally
       {
         try
         {
            // Cleans up, closes this page's performance entry, opens a transaction, dumps the
            // performance log and commits; any failure rolls back, prints and logs the error.
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
         }
         catch(Throwable t)
         {
            ctx.getDBContext().rollback();
            t.printStackTrace();
            common.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", t);
         }
         finally
         {
            // Runs after both the commit path and the rollback path.
            ctx.getDBContext().cleanUp();
         }
         // Matches the registerJSP call at the start of the page body.
         common.util.FuzaoThread.unregisterThread();
       }

       // A flag is set on the AustinContext when the page wants to do a JSP forward;
       // forward to the stored URL with its parameters appended.

      if(null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
      {
        // Builds a query string from the stored forward parameters: the first entry gets "?" and
        // later ones "&", with keys and values appended unencoded; {a=1, b=2} gives "?a=1&b=2" in
        // HashMap iteration order.
        StringBuffer paramsToAdd = new StringBuffer("");
        HashMap forwardParams = ctx.getGUIContext().getJSPForwardParams();

        if( null != forwardParams  &&  (forwardParams.size() > 0) )
        {
          int i=0;

          for( java.util.Iterator iter = forwardParams.entrySet().iterator(); iter.hasNext();)
          {
            java.util.Map.Entry entry = (java.util.Map.Entry) iter.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();

            if(i==0)
              paramsToAdd.append("?" + key + "=" + value + "");
            else
              paramsToAdd.append("&" + key + "=" + value + "");
            i++;
          }
        }

        // Encodes the parameters as UTF-8 and reads the bytes back as ISO8859-1, so each byte
        // becomes one char; "é" becomes two chars.
        String newUrl = ctx.getGUIContext().getJSPForwardURL() +
                 (new String(paramsToAdd.toString().getBytes("UTF-8"), "ISO8859-1"));
        // Stored forward URL is reset to null before forwarding.
        ctx.getGUIContext().setJSPForwardURL(null);


        out.clear();
        pageContext.forward( newUrl );
      }
      else
      {
      out.write("\n");
      out.write("\n");
      out.write("\n");
      }}
    } catch (Throwable t) {
      // Any throwable discards the buffered output and is handed to the page context's exception
      // handling.
      out = _jspx_out;
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      while(!_jspx_stack.empty()) {
        ((Tag)_jspx_stack.pop()).release();
      }
      // Page context goes back to the factory only if one was obtained, i.e. the factory lookup
      // succeeded.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
