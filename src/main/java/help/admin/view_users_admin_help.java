/*
 * Serves a static help page on how to see a company's users, wrapped in the application's usual
 * session, security and cleanup handling. Each request takes the session-scoped AustinContext, or
 * creates it, and may rebuild it from a trigo_login parameter. If the security context is invalid,
 * the request is forwarded to the login page. Otherwise the page is registered with the thread
 * registry and the performance log, access rules may flag the context invalid, and the help HTML
 * is written. A finally block ends and commits the performance log through the DB context and
 * unregisters the thread. Last, a pending forward URL stored on the GUI context is followed, with
 * its stored parameters appended as a query string.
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
import java.util.Stack;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;

public class view_users_admin_help extends HttpJspBase
  {

          /**
           * Resource id of this page; it keys the page URL, the page id, the Austin-only flag and
           * the view-access check below, so changing it changes which rules apply to the page.
           */
          static int     subMenu   = ResourceList.HELP_SYSTEM_VIEW_USERS;

          static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/admin/view_users_admin_help.jsp#1 $"; 
          static final String cvsTagName = "$Name$";

      /**
       * Set to true after _jspx_init has run once, so later requests skip the synchronized block
       * in _jspService.
       */
      private static boolean _jspx_inited = false;

      /**
       * Has no body, so the one-time init step does nothing for this page.
       */
      public final void _jspx_init() throws JspException
      {
      }

      /**
       * Renders one request inside a single outer try, so any Throwable that escapes the inner
       * handling reaches handlePageException, and the page context is released in every case.
       */
      public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
      {

        JspFactory __jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        @SuppressWarnings("unused")
        javax.servlet.ServletContext application = null;
        JspWriter out = null;
        view_users_admin_help jsp_view_users_admin_help_page = this;
        // Holds Tag handlers that are popped and released in the outer finally.
        Stack zz_stack = new Stack();

        try {
          if (!_jspx_inited) {
            synchronized (this) {
              if (!_jspx_inited) {
                _jspx_init();
                _jspx_inited = true;
              }
            }
          }


          __jspxFactory = JspFactory.getDefaultFactory();
          response.setContentType("text/html;charset=ISO-8859-1");
          // Asks for a session and an 8192-character buffer with autoflush; this buffer is what
          // lets out.clear() discard output written so far before a forward.
          pageContext = __jspxFactory.getPageContext(this, request, response, "" , true, 8192, true);
          
          application = pageContext.getServletContext();
          pageContext.getServletConfig();
          session = pageContext.getSession();
          out = pageContext.getOut();

      out.write("<!-- \n");
      out.write("-- Acme Confidential\n");
      out.write("-- OCO Source Materials\n");
      out.write("-- 5724-I68.\n");
      out.write("-- (C) Copyright Acme Ltd. 2000, 2004 - All Rights Reserved.\n");
      out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
      out.write("-- restricted by GSA ADP Schedule Contract with Acme Ltd.\n");
      out.write("--> \n");
      out.write("\n");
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

             // These headers keep browsers from caching a page whose content depends on the
             // session and its rights.
             response.setHeader("Pragma","no-cache");
             response.setHeader("Expires","-1");
             response.setHeader("Cache-Control","no-cache");
             
      // The content type set next uses Const.CHARSET_VALUE and replaces the ISO-8859-1 type set
      // earlier, so it must come before any output is flushed.
      out.write("\n\n");
      out.write("\n\n");
   
            ((ServletResponse) response)
                .setContentType( new StringBuffer("text/html; charset=")
                    .append( Const.CHARSET_VALUE).toString());
        
      out.write("\n");
		AustinContext ctx = null;
        

        // Locks the session so that two concurrent requests of one session cannot each create an
        // AustinContext and overwrite each other's attribute.
        synchronized (session) {
          boolean instantiated = false;
            ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
            if (ctx == null){
              instantiated = true;
              try { 
                 // A ClassNotFoundException is rethrown as InstantiationException and other
                 // failures as ServletException; both reach the outer catch and
                 // handlePageException.
                 ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
              } catch (ClassNotFoundException exc) {
                throw new InstantiationException(exc.getMessage());
              } catch (Exception exc) {
                throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
              } 
              pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
          }
        } // sync
      out.write("\n");

		// Wraps the servlet request; parameters and the URI are read from this wrapper from here
		// on.
		FuzaoRequest fuzaoRequest = new FuzaoRequest(request); // to prepare the customized request objects
        
		// strTrigoLogin is null unless checkString passes the trigo_login parameter through; when
		// it is set, the context is rebuilt from the request before validity is checked.
		String strTrigoLogin = StringUtils.checkString(((ServletRequest) fuzaoRequest).getParameter("trigo_login"), null);
		if (null != strTrigoLogin) {
			ctx.initializeContextFromRequest(fuzaoRequest);
		}  // if login through TrigoLogin

        // With no valid security context, the user is sent to the login page; a return URL is kept
        // only for the secure-invoker page or a trigo_login request, otherwise null is stored,
        // clearing any earlier one.
        if (!ctx.getSecurityContext().isValid()) {
            String jspFwdURL = null;
            if( (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER) || (null != strTrigoLogin) ){
                jspFwdURL = new StringBuffer()
                    .append(((HttpServletRequest) fuzaoRequest).getRequestURI()) 
                    .append( "?")
                    .append( ((HttpServletRequest) fuzaoRequest).getQueryString()).toString();
            }
            ctx.getGUIContext().setJSPForwardURL(jspFwdURL);
      out.write("\n");
      // Discards the buffered banner and blank lines so the forward starts from an empty response.
      out.clear();
      pageContext.forward(new StringBuffer()
                 .append (Tools.getURL (ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)).append("").toString());
        }
        else {
        
             // Everything from here to the page body runs under this try, so the finally below
             // always ends the performance log, commits or rolls back, and unregisters the thread.
             try {
            // Paired with FuzaoThread.unregisterThread in the finally; the perf log is reset, then
            // begun under the label "Page::" plus the page URL, which end uses again.
            FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
            ctx.getPerfLog().reset();
          ctx.getPerfLog().begin(new StringBuffer().append("Page::")
              .append(ctx.getPageURL (subMenu)).toString());

      // True only when three things hold: subMenu is not the no-privilege or sign-out page, the
      // user lacks the "<pageId>__view" action, and subMenu is not one of the four exempt pages.
      boolean deniedAccess = ((( subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) && 
         ( subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) && 
          !ctx.getSecurityContext().hasAccess(
              ObjectActionInfo.getObjectActionId(
                  new StringBuffer().append (ctx.getPageId ( subMenu))
                      .append( "__view").toString())))) &&
      (( subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY  ) &&
       ( subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
       ( subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&      
       ( subMenu != ResourceList.PAGE_OBJ_SIGN_OUT ));
       
      // Flags pages marked Austin-only when the current user is not Austin.
      boolean doNotDisplayForNonAustin = ctx.getPageAustinOnlyFlag (subMenu) && !ctx.isAustin();
      	
      // help pages stay reachable even when access is denied
      if(  (deniedAccess || doNotDisplayForNonAustin) && (( ctx.getPageId(subMenu)).indexOf("HELP_") != 0) ) {
	     // Only flags the context; the rest of this page still renders.
	     ctx.setValid (false);
      }
   	
      // Records this page as the current submenu on the GUI context.
      ctx.getGUIContext().setCurrentSubMenu (subMenu);
        
      ctx.getCompanyId();    
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      // The inline script treats only null or empty input as invalid, uppercases the keyword
      // before submitting, and alerts otherwise.
      out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
      // The title comes from the localized message resource, so it follows the user's locale.
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_HELP_INTRO).toString());
      out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
      // The search form posts to the help search page URL built by HelpTools.
      out.print(HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
      out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
      out.write("\n");
      // Static help text on where to administer users and on enabling, sorting and editing them.
      out.write("\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><br><p>How can I see all the users associated with a company?</p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n<br>\nLook into <b>Management | Users | Administer Users</b>.\n<br>\n<br>\nThe Administer Users screen lists all existing company users. Users can be enabled\nand disabled by the simple click of a mouse button, by clicking on the icon in\nthe Enabled column. A red cross means that the selected user will not be able\nto log into the application, while a green check mark means that the user has\nbeen granted access.\n<br>\n<br>\nThe user list can be sorted by any of the displayed fields by clicking on the\nappropriate column header.\n<br>\n<br>\nAdditionally, the user profile can be updated by clicking on the username hyperlink.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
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
        catch (Throwable e) {
          // Default error output is a script that sends the top window to the static error page;
          // it is built first so something can be printed even if logging fails.
          String errorMessage = new StringBuffer()
                .append( "<script language=\"JavaScript\">\n")
                .append( "top.document.location.href = \"")
                .append( Tools.getURL (ctx, ResourceList.PAGE_OBJ_STATIC_ERROR))
                .append( "\"\n")
                .append( "</script>\n").toString();
          try {
            // AustinException is assumed already reported, so only other throwables are logged
            // with their stack trace under "jsp.footer".
            if (!(e instanceof AustinException)) {
              Logger.getLogger("jsp.footer").error("Not an AustinException", e);
            }

            // The stack trace is shown only when the exception_visible setting is exactly "true"
            // and the user is Austin; a missing setting defaults to "" and keeps the redirect.
            if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
              // Displays exceptions but only for Austin
            
              // Convert an exception to the string
              CharArrayWriter caw = new CharArrayWriter (1000);
              // The stack trace is printed into a CharArrayWriter that starts at 1000 characters
              // and grows, then is passed as a String to showError.
              PrintWriter pw = new PrintWriter (caw);
              e.printStackTrace(pw);
              errorMessage = UtilBean.showError (ctx, caw.toString());
              pw.close();
            }
          } 
          catch (Throwable ignore) {
              //ignore don't care about that
          }
          finally {
            // Runs even if logging or formatting threw, so the response always gets either the
            // redirect script or the shown trace.
            out.println (errorMessage);
          }
        } // catch (Throwable e)
        finally {
          // cleanUp runs before useTransaction, so the performance dump is written in a
          // transaction of its own, committed only after end and dump succeed.
          try {
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end(new StringBuffer().append("Page::")
                .append( ctx.getPageURL (subMenu)).toString());
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
          }
          catch(Throwable t){
            // Any failure in the sequence rolls the transaction back and is logged, and the page
            // output is left as it is.
            ctx.getDBContext().rollback();
            t.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", t);            
          }
          finally {
            // Runs after both commit and rollback, so the DB context is always cleaned up.
            ctx.getDBContext().cleanUp();
          }
           // Runs even when registerJSP or the page body threw, so the thread registration never
           // outlives the request.
           FuzaoThread.unregisterThread();
        } // finally
    // Follows a forward URL that the page or its calls stored on the GUI context, after all
    // cleanup is done.
    if (null != ctx) {
        if ((null != ctx.getGUIContext()) && (ctx.getGUIContext().isJSPForwardSet())) {
            String fwdURI = ctx.getGUIContext().getJSPForwardURL();
            StringBuffer params = new StringBuffer("");
            // count picks the separator: the first parameter gets "?" and each later one "&", so
            // {a=1, b=2} gives "?a=1&b=2", in HashMap iteration order, not insertion order.
            int count = 0;
            String paramName = null;
            String paramValue = null;
            HashMap hmParams = ctx.getGUIContext().getJSPForwardParams();
            if ((null != hmParams) && (hmParams.size() > 0)) {
                Set setParams = hmParams.entrySet();
                for (Iterator iter = setParams.iterator(); iter.hasNext();) {
                    Map.Entry nextParam = (Map.Entry) iter.next();
                    paramName = (String) nextParam.getKey();
                    paramValue = (String) nextParam.getValue();
                    if (count == 0) {
                        params.append (new StringBuffer ("?")
                           .append(paramName)
                           .append("=")
                           .append(paramValue)
                           .append("").toString());
                    }
                    else {
                        params.append (new StringBuffer ("&")
                               .append(paramName)
                               .append("=")
                               .append(paramValue)
                               .append("").toString());
                    }
                    count ++;
                }
            }
            
        	// The query string's UTF-8 bytes are read back as ISO8859-1, so each non-ASCII
        	// character becomes several characters; for example "é" becomes the two characters
        	// "Ã©"; fwdURI is appended unchanged.
        	StringBuffer encodedPage = new StringBuffer(new StringBuffer ("").append(fwdURI))
                .append(new String (params.toString().getBytes("UTF-8"), "ISO8859-1"));
            // Cleared before forwarding so that a later request does not forward to the same URL
            // again.
            ctx.getGUIContext().setJSPForwardURL(null);
      // Clearing drops the page already buffered; the forward then fails with
      // IllegalStateException if the response has already been committed.
      out.clear();
      pageContext.forward(encodedPage + "");
        }
        else { 
      out.write("\n");
      out.write("\n");
      out.write("\n");
   
        } 
    } 
   
        } // end if is valid

          }catch( Throwable t ){
              // Drops any partial page still in the buffer so it is not mixed with the error page.
              if( out != null && out.getBufferSize() != 0 ){
                    out.clearBuffer();
              }
              // Passes the failure to the container's page exception handling when a page context
              // exists.
              if(pageContext != null)
                    pageContext.handlePageException(t);
          } finally {
              // Releases every Tag handler left on the stack, whether or not the page failed.
              while(!zz_stack.empty()){
                   ((Tag) zz_stack.pop()).release();
          }
          // Skipped when getDefaultFactory was never reached, so there is no page context to
          // release.
          if(__jspxFactory != null){
              __jspxFactory.releasePageContext(pageContext);
          }
      }
      }
    }
