/*
 * Serves a signed-in index page that links to widget test screens; each link puts a widget path
 * into a hidden "type" field and submits a form to the test widgets page. A request finds or
 * creates a session-scoped AustinContext, may reinitialize it from a login parameter, and then
 * either forwards to the login page when the security context is invalid or checks view access and
 * renders the links. Rendering errors become an error script. A finally block always cleans up the
 * database context and the performance log. A forward URL stored in the GUI context is then
 * followed, and any remaining Throwable goes to handlePageException.
 */
package dalvania;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.error.AustinException;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.selectBeans.BackLink;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public class widgets_unit_tests extends HttpJspBase {

	/**
	 * Page identifier used for every page id, URL, access check and performance-log label below.
	 */
	static int subMenu = ResourceList.PAGE_OBJ_WIDGETS_UNIT_TESTS;

      private static boolean 	_jspx_inited = false;
  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;


    try {
      // The outer test skips locking once init has run; the inner test under the lock stops two
      // first requests from both running init.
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
      // Arguments are: no error page URL, a session is required, an 8192-character buffer, and
      // autoflush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("<!-- \n");
      out.write("-- Examplesoft Confidential\n");
      out.write("-- OCO Source Materials\n");
      out.write("-- 5724-I68.\n");
      out.write("-- (C) Copyright Examplesoft Ltd. 2000, 2004 - All Rights Reserved.\n");
      out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
      out.write("-- restricted by GSA ADP Schedule Contract with Examplesoft Ltd.\n");
      out.write("--> \n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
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
      	

//------ Prevent client-side caching
response.setHeader( "Pragma", "no-cache" ); 
// An invalid date such as -1 is treated by browsers as already expired, which adds to the no-cache
// headers.
response.setHeader( "Expires", "-1" ); 
response.setHeader( "Cache-Control", "no-cache" );

      out.write("\n\n");
      out.write("\n\n");
      ((javax.servlet.http.HttpServletResponse)response).setContentType( "text/html; charset=" +Const.CHARSET_VALUE);
      out.write("\n");
 //------ Bean Initialization ------
// Try and find the context bean in the session.
// If it is not there, then create a new context bean.
 
common.context.AustinContext ctx = null;
// Lookup and creation share one lock on the session, so concurrent requests of one session reuse a
// single context bean.
synchronized (session) {
 // Search for preexisting context bean
  ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);

  // Don't find one, so create new if not available
  if (ctx == null){
    try {
      // Builds a fresh context by class name, using this page's class loader.
      ctx = (common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
     }
    catch (ClassNotFoundException exc) {
      throw new InstantiationException(exc.getMessage());
     }
   catch (Exception exc) {
      throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
     }
   // Stored in session scope so later requests in the same session find it at the lookup above.
   pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
     }
                
 }
out.write('\n');
 
FuzaoRequest fuzaoRequest = new FuzaoRequest(request);


// A login submission initializes the context before the validity check, so the same request can
// pass it.
String __login = StringUtils.checkString( fuzaoRequest.getParameter("trigo_login") , null );
if ( null != __login )
  ctx.initializeContextFromRequest(fuzaoRequest);

if(!ctx.getSecurityContext().isValid() ) {
  
  String jspURL = null;
  // jspURL is the page to return to after login; in all other cases null is stored, which clears
  // any earlier target.
  if (subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER && null == __login)
    jspURL = null;
   else jspURL = fuzaoRequest.getRequestURI() + "?" + fuzaoRequest.getQueryString();

   ctx.getGUIContext().setJSPForwardURL(jspURL);
  
   out.write('\n');
  // Discards buffered output so the login page is not mixed with text already written.
  out.clear();
  pageContext.forward(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
  
 } else // if(ctx.getSecurityContext().isValid()) - BEGIN
 {

try {
  //------ Start performance log
   FuzaoThread.registerJSP(ctx.getPageURL(subMenu));  // thread::lifetime = JSP
   ctx.getPerfLog().reset();
   ctx.getPerfLog().begin( "Page::" + ctx.getPageURL(subMenu) );
   
  //------ end startup
   
 boolean noAccess = false; // objectAccess permission violation - default false

// the user needs view access to the page, except on the no privilege,
// sign out and a few other pages

if(subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
 {
 // noAccess is true only when the user lacks the "<pageId>__view" action and the page is not
 // exempt; for a page id X the check is "X__view".
 noAccess = subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
    !ctx.getSecurityContext().hasAccess((ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view") ))&&
    subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
    subMenu != ResourceList.PAGE_OBJ_RENDERER &&
    subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
    subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
 }
//turn on invalid to get to no privilege page when needed
if ( (noAccess | (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin())) && !ctx.getPageId(subMenu).startsWith("HELP_"))
 
  ctx.setValid(false);

// At this point only the valid flag may have been cleared, for missing view access or an
// Austin-only page seen by a non-Austin user (HELP_ pages excepted); this request still renders
// the page.
ctx.getGUIContext().setCurrentSubMenu(subMenu);
ctx.getCompanyId();

        
      out.write("\n\n");
      out.write("\n");
      // Each link calls goTo with a widget path; the script at the end copies it into the hidden
      // field and submits mainForm.
      out.write("\n\n<table border=0 width='100%'>\n<thead bgcolor=\"#bbbbbb\"><th>Rendering Widgets</th></thead>\n<tr><td>\n<ul>\n<li><a href=\"javascript:goTo('");
      out.print("rendering/test/BasicTest");
      out.write("')\">Basic widgets</a>\n<li><a href=\"javascript:goTo('");
      out.print("rendering/test/DetachableBasicTest");
      out.write("')\">Basic widgets in a detachable widget</a>\n<li><a href=\"javascript:goTo('");
      out.print("rendering/test/TabbedPaneTest");
      out.write("')\">Tabbed pane widget</a>\n");
      out.write("\n</ul>\n</td></tr>\n</table>\n\n<table border=0 width='100%'>\n<thead bgcolor=\"#bbbbbb\"><th>Data Entry</th></thead>\n<tr><td>\n<ul>\n<li><a href=\"javascript:goTo('");
      out.print("content/test/SingleEntryTest");
      out.write("')\">Basic content widgets</a>\n<li><a href=\"javascript:goTo('");
      out.print("content/test/PopupsTest");
      out.write("')\">The data entry popups</a>\n<li><a href=\"javascript:goTo('");
      out.print("content/test/TopBarBreakDown");
      out.write("')\">The data entry top bar broken apart</a>\n<li><a href=\"javascript:goTo('");
      out.print("content/test/BottomBarBreakDown");
      out.write("')\">The data entry bottom bar broken apart</a>\n<li><a href=\"javascript:goTo('");
      out.print("content/test/SearchItemTest");
      out.write("')\">The item rich search screen broken apart</a>\n<li><a href=\"javascript:goTo('");
      out.print("content/test/SearchCategoryTest");
      out.write("')\">The category rich search screen broken apart</a>\n<li><a href=\"javascript:goTo('");
      out.print("content/test/ItemSingleEditBreakDown");
      out.write("')\">The item single edit screen broken apart</a>\n<li><a href=\"javascript:goTo('");
      out.print("content/test/ItemMultiEditBreakDown");
      out.write("')\">The item multi edit screen broken apart</a>\n<li><a href=\"javascript:goTo('");
      out.print("content/test/StandAloneItemEditTest");
      out.write("')\">The stand alone item edit screen introspected</a>\n<li><a href=\"javascript:goTo('");
      out.print("content/test/ItemDataEntryWidgetTest");
      out.write("')\">The item data entry screen introspected</a>\n</ul>\n</td></tr>\n</table>\n\n<table border=0 width='100%'>\n<thead bgcolor=\"#bbbbbb\"><th>DocStore/Scripts</th></thead>\n<tr><td>\n<ul>\n<li><a href=\"javascript:goTo('");
      out.print("docstore/test/DocWidgetsTest");
      out.write("')\">DocStore Widgets</a>\n</ul>\n</td></tr>\n</table>\n\n<form name=\"mainForm\" action=\"");
      // The form has no method attribute, so browsers submit it as GET, with type in the query
      // string.
      out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_TEST_WIDGETS));
      out.write("\" >\n<input type=hidden name=type value=\"\">\n");
      // Registers this page as a back-link entry and writes that entry into the form.
      out.print(new BackLink(fuzaoRequest).addNewLink(Tools.getURL(ctx, subMenu),"Widgets Unit Test","").getIntoForm());
      out.write("\n</form>\n\n<script>\nfunction goTo(widgetType)\n{\n  var f = document.forms[\"mainForm\"];\n  f.elements[\"type\"].value = widgetType;\n  f.submit();\n}\n</script>\n\n\n");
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
        // Default error output is a script that sends the top-level window to the static error
        // page.
        String universalExceptionHandler = "<script language=\"JavaScript\">\n"
        				+ "top.document.location.href = \""
        				+ Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)
        				+ "\"\n" + "</script>\n";
        try{
           if (! (ex instanceof AustinException) )
              Logger.getLogger("jsp.footer").error("Not an AustinException",ex);

          // Only when the exception_visible setting is "true" and the user is an Austin user does
          // the stack-trace text replace the redirect script.
          if("true".equals(common.util.Configuration.getValue("exception_visible", "")))
          if (ctx.isAustin())
          { 
            java.io.CharArrayWriter cwout = new java.io.CharArrayWriter(1000);
            java.io.PrintWriter pout = new java.io.PrintWriter(cwout);
            ex.printStackTrace(pout);
            universalExceptionHandler = UtilBean.showError(ctx, cwout.toString());
            pout.close();
            }
          }
        catch(Throwable thex) 
  	  	  {// errors while reporting are ignored; the error page script is still written
  	  	  }
  	  finally 
  	  	{
           // Runs even if logging or formatting threw, so the browser always gets either the
           // redirect or the error text.
           out.println(universalExceptionHandler);
  	  	  }
           
          } finally {
       //----- Cleanup
          
          try {
                 // Cleanup order is: release connections, end the perf entry, open a transaction,
                 // dump the perf log, then commit. On failure it rolls back and logs, and a final
                 // cleanUp releases what the dump used.
                 ctx.getDBContext().cleanUp();  // makes sure to clean up all connections
                      ctx.getPerfLog().end( "Page::" + ctx.getPageURL(subMenu) );
                      ctx.getDBContext().useTransaction();
                      ctx.getPerfLog().dump();
                      ctx.getDBContext().commit(); 
             }
          catch(Throwable thex2) 
             {
                      ctx.getDBContext().rollback();
                      thex2.printStackTrace();
                      Logger.getLogger("jsp.footer").error("Performance: rollback",thex2);
             }
          finally
             {
                       ctx.getDBContext().cleanUp();
              } 
          // Pairs with registerJSP at the start of the page.
          FuzaoThread.unregisterThread(); // thread::lifetime = JSP
      }


String forwardURL = "";
HashMap args = null;
// Runs after cleanup, so a forward requested during rendering is followed with the output
// discarded.
if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
  {
    // Parameters become a query string, with "?" before the first pair and "&" before the rest:
    // {a=1, b=2} gives "?a=1&b=2", in the HashMap's iteration order.
    StringBuffer sb  = new StringBuffer("");
    args = ctx.getGUIContext().getJSPForwardParams();
    if (null != args && args.size() > 0){
        Iterator entries = args.entrySet().iterator();
        int x = 0;
        while ( entries.hasNext() ){
          Map.Entry e = (Map.Entry) entries.next();
          String key = (String) e.getKey();
          String value = (String) e.getValue();
          if (x==0)
              sb.append("?" + key + "=" + value + "");
          else sb.append("&" + key + "=" + value + "");
          x++ ;
        }
      }
    // The UTF-8 bytes are re-read as ISO-8859-1, one character per byte; "é" becomes the two
    // characters "Ã©".
    forwardURL = ctx.getGUIContext().getJSPForwardURL() +
                      new String(sb.toString().getBytes("UTF-8"),"ISO8859-1"); 
    
    // Cleared so the next request on this session does not forward again.
    ctx.getGUIContext().setJSPForwardURL(null);
    out.clear();
    pageContext.forward(forwardURL);
  }
else {
      out.write('\n');
      out.write('\n');
      out.write('\n');
 } 

   } // if(ctx.getSecurityContext().isValid()) - END 

    } catch (Throwable t) {
      // Drops partial page output before the error page is produced.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Always returns the page context to the factory, including after a forward or an error.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
