/*
 * Renders a static help page, served as a servlet, that explains what a file specification is.
 * Each request first gets or creates the per-session context bean and forwards to the login page
 * when its security context is invalid. It then starts the performance log, works out page access,
 * and writes the HTML. Any error inside the body becomes a script redirect or a stack-trace view.
 * A finally block always closes out the database and performance state before any pending forward
 * is followed.
 */
package help.aggregation;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.help.HelpTools;
import common.locale.ResourceList;
import common.security.ObjectActionInfo;
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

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

/**
 * Help page explaining what a file specification is. Sets up the context
 * and common settings before rendering the help content.
 */

public class file_spec_aggregation_help extends HttpJspBase
{

  /**
   * Page identifier passed to every context lookup below: page URL, page id for the access check,
   * performance log label and current submenu.
   */
  static int subMenu = ResourceList.HELP_SYSTEM_FILE_SPEC;

  //Defines

  // tag name for Configuration Management (CVS)
  static final String cvsTagName = "$Name$";
  // unique header for tagged file, cvs verison, timestamp, name of file both full path and just file name
  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/aggregation/file_spec_aggregation_help.jsp#1 $";

  /**
   * Static, so it is shared by all instances. It is set to true only after _jspx_init returns, so
   * the init runs at most once per class load.
   */
  private static boolean _jspx_inited = false;

  //Methods
  public final void _jspx_init() throws JspException {
  }


    public void _jspService(HttpServletRequest request, HttpServletResponse response)
                throws java.io.IOException, javax.servlet.ServletException {

        // These locals are declared outside the try so the outer catch and finally can test them
        // for null, for example when getPageContext itself fails.
        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        ServletContext application = null;
        ServletConfig config = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;



        try {
            // The flag is checked again inside the lock so two first requests cannot both run
            // _jspx_init.
            if (_jspx_inited == false) {
                synchronized (this) {
                    if (_jspx_inited == false) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            // Temporary content type; it is replaced at the later setContentType call while the
            // response is still uncommitted.
            response.setContentType("text/html;charset=ISO-8859-1");
            // The arguments mean: no error page URL, a session is required, an 8192-character
            // buffer, and autoflush on.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                        "", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            // Keeps the original writer for the clear() calls before each forward and for the
            // outer catch.
            _jspx_out = out;

            out.write("<!-- \n-- Example Corp Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n\n");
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

/* Set HTTP 1.1 Nocaching header... */
response.setHeader("Pragma","no-cache");
response.setHeader("Expires","-1");
response.setHeader("Cache-Control", "no-cache");

          out.write("\n\n");
          out.write("\n\n");
          response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);
          out.write("\n"); /* Get the austin context specific to this invocation from user session */
          AustinContext ctx = null;
          // Locking on the session stops two concurrent requests from each creating and storing a
          // separate context.
          synchronized(session) {
          ctx = (AustinContext) pageContext.getAttribute( "ctx", PageContext.SESSION_SCOPE );
          if ( ctx == null ) {
            try { 
    ctx = (AustinContext)java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
  }
 catch (ClassNotFoundException exc) {
    // Both failure paths throw out to the outer catch at the end, which passes them to
    // handlePageException.
    throw new InstantiationException(exc.getMessage());
  }
 catch (Exception exc) {
    throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
  }
  ;
            // The context is stored in session scope, so later requests in the same session reuse
            // this instance.
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
          }
}
          out.write(
            "\n");
FuzaoRequest requestWrapper = new FuzaoRequest(request);
            // A login request is recognised by the trigo_login parameter. Only then is the context
            // reinitialised from the wrapped request.
            String selginURL = StringUtils.checkString(requestWrapper.getParameter("trigo_login"), null);
            if (null != selginURL)
            {
              ctx.initializeContextFromRequest(requestWrapper);
            }

            if (!ctx.getSecurityContext().isValid())
            {
                // The return URL keeps the query string only for the secure-invoker page or a
                // login request. Otherwise null is stored, so no return target is kept.
                String currentPageURL = (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != selginURL)?(requestWrapper.getRequestURI() + "?" + requestWrapper.getQueryString()):null;
                ctx.getGUIContext().setJSPForwardURL(currentPageURL);
                out.write("\n");
 // Discards the buffered newlines, because a forward needs an uncommitted response.
 _jspx_out.clear();
                
  pageContext.forward("" + common.menu.Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN) + "" );
                 // This return comes before the inner try, so its finally (database clean-up and
                 // thread unregister) does not run on this path.
                 return ;
            }


        try {
              // Registers the current thread under this page's URL. It is undone by
              // unregisterThread after the finally.
              FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
              ctx.getPerfLog().reset();
              // Begins timing under the label "Page::" plus the page URL. The finally ends it with
              // the same label.
              ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

        // Page access starts false and is granted below. Austin-only access starts true and is
        // withdrawn only for an Austin-only page viewed by a non-Austin user.
        boolean hasAustinOnlyPageAccess = true;
        boolean hasPageAccess = false;

        /**
         * Does the requestor have view privilege for this page?
         */
        if ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
            (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)) {
          // The view privilege id is the page id followed by "__view".
          if (ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))) {
            hasPageAccess = true;
          }
        }
        else
        {
            hasPageAccess = true;
        }
        // These four pages are allowed whatever the privilege check said.
        if((subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) ||
            (subMenu == ResourceList.PAGE_OBJ_RENDERER)||
            (subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)||
            (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT))
        {
            hasPageAccess = true;

        }
        // When either flag denies access, the context is made invalid only if the page id does not
        // start with "HELP_". This help page therefore stays viewable.
        if(ctx.getPageAustinOnlyFlag(subMenu) && (!ctx.isAustin() ))
          hasAustinOnlyPageAccess = false;
          
        /**
         * The security context will be set invalid if the requestor
         * does not have access to this page.
         */
        if ((!hasPageAccess) || (!hasAustinOnlyPageAccess)){
			// for help page let all company users see any help page
			if (ctx.getPageId(subMenu).indexOf("HELP_") != 0)
	            ctx.setValid(false);
        }
        // Records this page as the current submenu once the access check is done.
        ctx.getGUIContext().setCurrentSubMenu(subMenu);

        ctx.getCompanyId();

          out.write("\n\n");
          out.write("\n");
          out.write("\n");
          // Writes the page header. The search form markup lies inside an HTML comment, so
          // browsers do not render it, although its action URL is still computed below.
          out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
          // The header title is the localised help-intro message.
          out.print(ctx.getMessage(ResourceList.GENERAL_INFO_HELP_INTRO).toString());
          out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
          out.print(HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
          out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
          // Static body text of the page.
          out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><p>What is a file specification?</p><br>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\nIt is necessary to provide Acme with the exact format in which the file will reach it.\nSimply put, a file specification defines that, for instance, a file contains one item per line,\nthat all fields are separated by a TAB character, and that the first entry on every line is the item number,\nthe second is the price, the third is the unit of measure, and so on.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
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
    catch (Throwable handled)
    {

      // Report the exception in the footer. This code will
      // ultimately display the stack trace to the GUI developers.
      // but only if the exception_visible keys has been set to "true".
      String errorContent = "<script language=\"JavaScript\">\n"
        + "top.document.location.href = \""
        + common.menu.Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_STATIC_ERROR)
        + "\"\n" + "</script>\n";

      // A nested try makes sure a failure while building the detailed view cannot stop
      // errorContent from being written.
      try
      {
        // Only exceptions that are not AustinException are logged here.
        if (!(handled instanceof common.error.AustinException))
        {
          common.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", handled);
        }
        // The stack trace is shown only when the exception_visible setting is exactly "true" and
        // the user is Austin. A missing key defaults to "" and keeps the redirect script.
        if ("true".equals(common.util.Configuration.getValue("exception_visible", ""))
          && ctx.isAustin())
        {
          // The trace is captured in memory. The initial 1000-character capacity grows as needed.
          java.io.CharArrayWriter writer = new java.io.CharArrayWriter(1000);
          java.io.PrintWriter stape = new java.io.PrintWriter(writer);
          handled.printStackTrace(stape);
          errorContent = common.jspTools.UtilBean.showError(ctx, writer.toString());
          stape.close();
        }
      }
      catch (Throwable ouch)
      {
        // ignored; the error content is still written below
      }
      finally
      {
        // Writes either the redirect script to the static error page or the formatted stack trace.
        out.println(errorContent);
      }

    }
    finally
    {
      /**
       * The database context was being used by a view or update.
       * Finish it off.
       */
      try
      {
        // The database context is cleaned up and the timer ended before a transaction is opened.
        // The performance log is dumped inside that transaction so its writes are committed
        // together.
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
      }
      catch (Throwable e)
      {
        // Any failure in this sequence rolls back. The inner finally still cleans up the database
        // context.
        ctx.getDBContext().rollback();
        e.printStackTrace();
        common.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", e);
      }
      finally
      {
        ctx.getDBContext().cleanUp();
      }
      FuzaoThread.unregisterThread();
     }
     // A forward requested during the page body is carried out only after all clean-up.
     if(( null!= ctx ) && ( null!= ctx.getGUIContext() ) && (ctx.getGUIContext().isJSPForwardSet()))
     {
        StringBuffer  params=  new StringBuffer("");
        HashMap forwardParams = ctx.getGUIContext().getJSPForwardParams();
        if((null != forwardParams) && (forwardParams.size() > 0))
        { int count = 0;
            Iterator mapIterator = forwardParams.entrySet().iterator();
            while (mapIterator.hasNext())    
            {
               Map.Entry mapEntry = (Map.Entry)mapIterator.next();
                String key = (String)mapEntry.getKey();
                String value = (String)mapEntry.getValue();
                // The first entry gets "?" and later ones "&". For example, {a=1, b=2} gives
                // "?a=1&b=2" in HashMap iteration order, with keys and values appended as they
                // are.
                if(count == 0)
                   params.append("?"+key+"="+value + "");
                else 
                   params.append("&"+key+"="+value + "");
                ++count;
            }
        }
         
        // The UTF-8 bytes of the query string are reread as ISO-8859-1, so each byte becomes one
        // character of the forward URL.
        String currentPageURL = ctx.getGUIContext().getJSPForwardURL() + new String(params.toString().getBytes("UTF-8"),"ISO8859-1");
        // The forward URL is cleared so the next request in this session does not forward again.
        ctx.getGUIContext().setJSPForwardURL(null);
 // The buffer must be discarded because forwarding after output has been committed would fail.
 _jspx_out.clear();
        pageContext.forward("" + currentPageURL + "" );
        	 return ;
        
     }
    
          out.write("\n");
          out.write("\n");
          out.write("\n");

   }
    catch (Throwable t) {
        // Switches back to the original writer, drops any buffered output, and hands the throwable
        // to the page context's exception handling.
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
            out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
    } finally {
        // Always returns the page context to the factory, even after a forward or an error.
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
}
  
}
