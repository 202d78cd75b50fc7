/*
 * Serves a help page about catalog item search. It sets no-cache headers, fetches or creates a
 * context object kept in the session, and then either forwards an unauthenticated user to the
 * login page or writes static HTML help text. For an authenticated user the context drives a
 * per-request cycle: the page is registered with the thread, a performance timer starts, a
 * view-permission check may mark the context invalid, and the HTML is written. Finally the
 * database context is cleaned up, the timing is ended and dumped inside a transaction, and the
 * thread is unregistered. If a forward URL is stored on the context, it is then followed with its
 * parameters appended.
 */
package help.content;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.error.AustinException;
import common.help.HelpTools;
import common.locale.ResourceList;
import common.logger.Logger;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.beans.Beans;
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
import javax.servlet.jsp.tagext.Tag;

public class catalog_search extends HttpJspBase {

  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/content/catalog_search.jsp#1 $";
  static final String cvsTagName = "$Name$";
  /**
   * Page key passed to every ctx lookup below (page URL, page id, Austin-only flag, current
   * submenu) and compared against the exempt page constants in the login and privilege checks.
   */
  static int subMenu = 
     ResourceList.HELP_SYSTEM_CATALOG_SEARCH;

    public catalog_search( ) {
    }
    /**
     * Static flag guarding the one-time call to _jspx_init; the check is repeated inside the lock
     * so two threads arriving together run the init step only once.
     */
    private static boolean _jspx_inited = false;

    /**
     * Empty body, so the guarded init step only flips _jspx_inited.
     */
    public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
    }

    /**
     * Request flow: page context setup, headers, session bean lookup, then either a login forward
     * or the help page with its per-request bookkeeping, then an optional stored forward. Any
     * throwable not handled inside reaches the outer catch and is passed to handlePageException.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        ServletContext application = null;
        ServletConfig jspConfig = null;
        JspWriter out = null;
        Object page = this;
	Stack stack = new Stack();   // tags still to be released when the page is done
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
            // Arguments request a session and an 8192-character buffer with autoflush. out.clear()
            // further down can only discard what is still buffered; once more output than the
            // buffer holds has been flushed, JspWriter.clear throws an IOException.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            application = pageContext.getServletContext();
            jspConfig = pageContext.getServletConfig();
            // Never null here because the page context was created with a session, which the
            // synchronized block below relies on.
            session = pageContext.getSession();
            out = pageContext.getOut();

            out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Corp.\n--> \n\n");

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

//
// Keep browsers and proxies from caching the page, so that going back
// or returning to a bookmark always triggers a request to the server.
//

  response.setHeader("Pragma", "no-cache");
  // An Expires value of -1 is not a valid date, so HTTP caches treat the response as already
  // expired.
  response.setHeader("Expires", "-1");
  response.setHeader("Cache-Control","no-cache");

out.write("\n\n");
out.write("\n\n");

  // Replaces the content type set at the start of the method, so the charset actually sent is
  // Const.CHARSET_VALUE.
  response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

out.write("\n");
  {
    // Looks up the context under the session key "ctx" and creates it only when absent. Locking on
    // the session makes two parallel requests of one session share a single context instead of
    // each storing its own.
    String beanName = "ctx";
    common.context.AustinContext ctx =
      null;
    boolean created = false;
    // synchronize on the session object
    synchronized (session) {          

      // the context bean is kept in the session scope
      ctx = (common.context.AustinContext) 
              pageContext.getAttribute(beanName, PageContext.SESSION_SCOPE);
      if (ctx == null) {
        created = true;
        try {
          ctx = (common.context.AustinContext) Beans.instantiate (getClass().getClassLoader(), "common.context.AustinContext");
        } catch (ClassNotFoundException exc) {
            throw new InstantiationException (exc.getMessage());
        } catch (Exception exc) {
          // Any other creation failure becomes a ServletException, which the outer catch hands to
          // handlePageException.
          throw new ServletException (" Cannot create bean of class " + "common.context.AustinContext", exc);
        }
	pageContext.setAttribute(beanName, ctx, PageContext.SESSION_SCOPE);
      }
    }
out.write("\n");
{

    //
    // In regard to the current request handling in austin, the servlet
    // passes request parameters to JSPs in the application context.
    //
    FuzaoRequest fr = new FuzaoRequest( (HttpServletRequest) request);
    

    // A trigo_login parameter means the context has to be initialized from this request
    String jump_url = StringUtils.checkString( fr.getParameter("trigo_login"), null);
    // When trigo_login yields a value, the context is initialized from this request before
    // validity is checked. The same value also causes the requested URL to be remembered for after
    // login.
    if (null != jump_url) {
	ctx.initializeContextFromRequest( fr);        
    }
    
    if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
      
      // Stays null unless the page is the secure invoker or trigo_login was given. The null is
      // still stored on the next line, which clears any forward URL left on the context.
      String requestedUrl = null;
      // check if it was a secure invoker
      if ((subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER)
          || (null != jump_url)) {
          // prepare return information
          requestedUrl = fr.getRequestURI() + "?"
              + fr.getQueryString();
      }
      ctx.getGUIContext().setJSPForwardURL(requestedUrl);
      // The session is not valid, route the user to the login page


out.write("\n");


      out.clear();
      {
        // Only the outer finally runs after this forward. The database cleanup, performance log
        // and thread unregistration belong to the else branch and are skipped.
        pageContext.forward(common.menu.Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
      }
    } else {
      // Errors raised while rendering are caught below and turned into error output; the finally
      // block always runs the database and performance cleanup for this branch.
      try {
        //
        // Register page with the thread for debugging purposes,
        // initialize performance log structure for the current page visit and start
        // time measurement for complete page rendering cycle.
        //
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));            
        ctx.getPerfLog().reset();                   //  clean up the performance log structure
        // The label "Page::" plus the page URL must match the one passed to end() in the finally
        // block so both calls refer to the same measurement.
        ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu)); // and start a time measurement

        //
        // Check if the user lacks the permission to view the page.
        //
        // PAGE_OBJ_NO_PRIVILEGE, PAGE_OBJ_SIGN_OUT, PAGE_OBJ_ADM_EFF_COMPANY,
        // PAGE_OBJ_RENDERER and PAGE_OBJ_ITEM_WORKFLOW_STEP are never refused here
        //
        boolean noPrivilege = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
            && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
            && !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(
            ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) 
            && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
            && (subMenu != ResourceList.PAGE_OBJ_RENDERER)
            && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
            && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT); // all sessions must be able to log out

        //
        // Austin-only pages must only be visible on the austin environment
        //
        noPrivilege = noPrivilege | ( ctx.getPageAustinOnlyFlag(subMenu) &&
            (!ctx.isAustin() ));
        //if we failed in privilege check here...
        if (noPrivilege) {
            // HELP pages stay viewable by anyone
            if (ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
                // Don't forward back to page, since that was the problem in the first place
                ctx.setValid(false);
            }
        } // endIf noPrivilege
        
        
        //
        //  Most child JSPs want to know in which menu these pages are placed so they can
        //  set themselves active in the menu bar -> so indicate the current menu tab.
        //
        ctx.getGUIContext().setCurrentSubMenu(subMenu);
        // Return value is not used here.
        ctx.getCompanyId();


out.write("\n\n");
out.write("\n");
out.write("\n");
// The script rejects null or empty input with an alert; any other text is upper-cased before the
// form is submitted.
out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
// Page heading comes from the localized message for the help intro, rendered in bold in the title
// cell.
out.print(ctx.getMessage(ResourceList.GENERAL_INFO_HELP_INTRO).toString());
out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
// The search form posts to the help-search page URL built from the context.
out.print(HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
// Static help text with screenshots describing catalog selection, Attribute Search and Aggregate
// Search.
out.write("\n\n\n    <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\n      <tr>\n        <td span class=\"body\">\n          <br>\n          <p>\n            The Item Search module is a powerful tool to search for items in a given Globex Catalog.\n            The Search module lets you search for items based on their attribute's values\n            or their categorization (including uncategorized items); it lets you search for\n            data across all of an item's attribute's values using Aggregate Search, or, using Attribute Search,\n            for items whose attributes' data match a set of criterias.\n          </p>\n\n          <p>\n            You can access Catalog Search either from the Catalog Console page by selecting a\n            catalog from the console and clicking the search button below the console, or through the\n            Search entry in Content Management.\n          </p>\n        </td>\n      </tr>\n\n\n      <tr>\n        <td span class=\"subtitle\">\n          <br>\n          <p>Selecting a Catalog and the Search Type</p>\n          <br>\n        </td>\n      </tr>\n\n      <tr>\n        <td span class=\"body\">\n          <p>\n            Before performing a search you must first select the Catalog in which to search for items:\n          </p>\n\n\n          <center><img src=\"/help/images/content/search_select_catalog.gif\" border=\"0\"></center>\n\n\n          <p>\n            Having selected a catalog, you must decide what kind of search to perform on it. There are\n            two types of search to choose from: Attribute Search and Aggregate Search.\n          </p>\n\n          <center><img src=\"/help/images/content/select_search_type.gif\" border=\"0\"></center>\n\n\n          <p>You should choose the\n            former when you want to search for items by specifing specific values for specific attributes or\n            to search by category, and the latter when you want to perform a more coarsed grained search,\n            like searching for a strings or numbers  across all of an item's attributes.</p>\n        </td>\n      </tr>\n\n\n      <tr>\n        <td span class=\"subtitle\">\n          <br>\n          <p>Attribute Search</p>\n          <br>\n        </td>\n      </tr>\n\n      <tr>\n        <td span class=\"body\">\n          <p>\n            Attribute Search lets you search for various pieces of data in any number of an item's attributes all at\n            once. The Attribute Search widget is made up of six columns and contains a row for each of the master and\n            child attributes of the items of the selected catalog as well as an extra rows at the bottom to restrict the\n            search to certain categories in the child or master categorization.</p>\n\n\n          <center><img src=\"/help/images/content/attribute_search.gif\" border=\"0\"></center>\n\n          <p>\n            The first two columns of the search widget respectively list the name and type of an attribute. The third\n            column, 'Negation', is a checkbox to specify if the following search criteria should be negated.\n            The fourth column, 'Data',  lets you input data to look for this attribute,\n            and the fifth column, 'Predicate',  lets you choose an expression to predicate\n            the search data you specified in the 'Data' column. </p>\n\n          <p>The form and contents of both the Data and Predicate\n            columns is determined by the  attribute type.\n            For example in the above screenshot, data for the attribute\n            'Qty' of type STRING_ENUMERATION is entered using a drop down control, while data for\n            the 'Sku' attribute of type STRING is entered in a text box. Also notice the different choices of\n            predicates for these two attribute types.</p>\n\n          <p>The last column, 'Include', is a checkbox to indicate if the attribute should be\n            included in the search. If more than one attribute is included in the search, then the search\n            will only return items that match the search criteria given for all of the included attributes.</p>\n\n         <p>If you haven't yet interpreted the meaning of this search, here it is: the search will return all items in\n        the PartsStock catalog who have a 'Sku' value beginning with 23, are not 'ASTS Tested', having 'More that 100' in\n        stock and that are found in categories ending with 'misc'.</p>\n\n\n        <p>Notice in the above screanshot that there is a control to select category specific attributes. This lets\n        you choose category specific attributes for your catalog to add to the main search screen. Note that you will\n        not see this control if your catalog's category tree  has no category specific attributes.</p>\n\n\n                  <center><img src=\"/help/images/content/attribute_search_with_category_attribute.gif\" border=\"0\"></center>\n\n         <p>The screanshot above shows the same search being performed after the category specific attribute 'Price' has\n        been added to the search screen. This search is more even more discriminating than the first one and will only\n        return the items of the previous search that have either aren't in a category having the 'Price' attribute or having\n        a 'Price' less than 54.99.</p>\n\n\n        </td>\n      </tr>\n\n\n\n\n      <tr>\n        <td span class=\"subtitle\">\n          <br>\n          <p>Aggregate Search</p>\n          <br>\n        </td>\n      </tr>\n\n      <tr>\n        <td span class=\"body\">\n          <p>Aggregate Search is a tool that lets you search for a particular piece of data across\n            many item attributes at once; it will return any item for which any  of the item's attributes that are included\n            in the search, match the  search criteria given.</p>\n\n          <center><img src=\"/help/images/content/aggregate_search.gif\" border=\"0\"></center>\n\n          <p>The Aggregate Search Criteria Screen, is divided in 2 logical parts. The top\n            part contains a list of the item attributes for the catalog from which you can select which\n            attributes to include in the search. The first list contains master and child attributes of the\n            catalog while the second contains category specific attributes, if any. You can select more than one attribute,\n            by holding the 'ctrl key', and using the 'Select All' button.</p>\n\n           <p>In the bottom part of the search screen,  you specify the data to search for in the attributes you have selected in the top\n             part. You can search either for\n            character data or numeric data. The widget lets you enter the data to search for in texts fields, and\n            lets you choose from several predicates, as in attribute search, to qualify the search data. Be warned that attributes\n            of type STRING, STRING_ENUMERATION and the like can hold 'number strings'; these are not numbers per say and will not\n            return matches if you perform a numeric search agains them.\n          </p>\n\n        </td>\n      </tr>\n\n\n\n    </table>\n\n    ");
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
      // Default error output: a script that sends the top window to the static error page. It is
      // replaced only by the stack-trace view below.
      String printMe =

     "<script language=\"JavaScript\">"
       + "\ntop.document.location.href = \""
       + common.menu.Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR)
       + "\"\n"
       + "</script>\n"
      ;

      //
      // If there is an error, display the [technical] exception and it's stacktrace (only for austin)
      //
      try {
        // AustinException instances are not logged here; every other throwable is logged to
        // "jsp.footer" with its trace.
        if (! (t instanceof AustinException) ) {
          Logger.getLogger("jsp.footer").error("Not an AustinException",t);
        }
  
        // The stack trace is shown only when the configuration value exception_visible is exactly
        // "true" (a missing value defaults to "") and the context reports an Austin environment.
        if ( ("true".equals(common.util.Configuration.getValue("exception_visible","")))  && ctx.isAustin()) {
          // Initial capacity only; the writer grows to fit the whole stack trace.
          CharArrayWriter curWriter = new CharArrayWriter(1000);
          PrintWriter exceptionWriter = new PrintWriter(curWriter);
            t.printStackTrace(exceptionWriter);
            String stackTrace =
             curWriter.toString();

          printMe =
           common.jspTools.UtilBean.showError(ctx, stackTrace);
    
          // clean up
          exceptionWriter.close();
       }
     } catch (Throwable e) {
    
        // if some error occurs during writing to the printwriter, then we cannot do
        // anything about this
     } finally {
          // Runs even if building the trace view failed, so the client receives either the
          // redirect script or the trace view.
          out.println(printMe);
      }
    } finally  {
        // clean up the database context and close the performance log
        try {
          // Order matters: cleanup, end the timer, open a transaction, dump, commit. A throwable
          // from any of these steps triggers a rollback, and the finally cleanUp runs in both
          // outcomes.
          ctx.getDBContext().cleanUp();
          ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
          ctx.getDBContext().useTransaction();

          ctx.getPerfLog().dump();
          ctx.getDBContext().commit();
        } catch (Throwable t) {
          ctx.getDBContext().rollback();
          t.printStackTrace();
          Logger.getLogger("jsp.footer").error("Performance: rollback", t);
        }
        finally {
          ctx.getDBContext(). cleanUp();
        }
        // Releases the thread registration made by registerJSP at the start of the try.
        FuzaoThread.unregisterThread();
      }
      //
      // At the end of the processing, forward eventually to the
      // page indicated in the ctx JSP forwarding information.
      // Append the parameters if some were set
      //

      if ((null != ctx) 
          && (null != ctx.getGUIContext())
          && ctx.getGUIContext().isJSPForwardSet()) {

        // Builds the query string from the stored forward parameters. The first entry gets "?" and
        // later ones "&": for example {a=1, b=2} gives "?a=1&b=2", in HashMap iteration order.
        // Names and values are appended as they stand, and an empty or null map yields "".
        StringBuffer params = new StringBuffer("");
        HashMap parameters = ctx.getGUIContext().getJSPForwardParams();
        
        if (null != parameters && parameters.size() > 0) {
          // iterate and fill
          Iterator itParams = parameters.entrySet().iterator();
          int count =  0;
          while (itParams.hasNext()) {
            Map.Entry p = (Map.Entry) itParams.next();
            String paramName = (String) p.getKey();
            String paramValue = (String) p.getValue();

            if (count == 0) {            
              params.append("?" + paramName + "=" + paramValue + "");
            } else {
              params.append("&" + paramName + "=" + paramValue + "");
            }   
            ++count;
          }
        }

        // prepare forward
        String forwardUrl = ctx.getGUIContext().getJSPForwardURL();
        // append params, just in case some were set
        forwardUrl += new String(params.toString().getBytes("UTF-8"),"ISO8859-1");
        // reset information
        ctx.getGUIContext().setJSPForwardURL(null);

          out.clear();
          {
            pageContext.forward(forwardUrl);
          }
          // Returning skips the trailing output, since the forwarded page now owns the response.
          return;
      }

out.write("\n");
out.write("\n");
out.write("\n");
    }
}
  }
    }
    catch (Throwable t) {
      // Drops any buffered page output before the error page handling writes its own response.
      if (out != null && out.getBufferSize() != 0) out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    }
    finally {
	while (!stack.empty()) ((Tag)stack.pop()).release();
      // Gives the page context back to the factory; this runs on every exit path, including
      // forwards and errors.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
