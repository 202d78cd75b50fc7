/*
 * Serves the help page that describes the aggregation console by writing fixed HTML, plus a
 * localized title, to the response. Each request fetches or creates a session-scoped
 * AustinContext, forwards unauthenticated users to the login page, and marks the context invalid
 * when the page is denied or restricted to Austin users and its id lacks the HELP_ prefix. The
 * page body runs inside a try block: its catch writes a script that redirects to an error page,
 * and its finally closes the performance log, commits or rolls back the database context and
 * unregisters the thread. Only after that does it follow a pending forward URL held in the GUI
 * context, with that URL's parameters appended as a query string.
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

public class console_aggregation_help extends HttpJspBase {


  /**
   * Resource id of this page; the page URL, page id, access check, Austin-only flag and current
   * submenu are all looked up from it.
   */
  static int subMenu = ResourceList.HELP_SYSTEM_AGG_CONSOLE;
 
  // CVS data
  static final String cvsHeader =
    "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/aggregation/console_aggregation_help.jsp#1 $";
  static final String cvsTagName = "$Name$";

  public console_aggregation_help( ) {
  }

  /**
   * Static, so initialization runs once per class rather than per instance, guarded by the
   * check-lock-check in _jspService.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init()
    throws JspException
  {
  }

  /**
   * Handles every request; any Throwable not handled inside is passed to the page context's
   * exception handling.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
  	throws IOException, ServletException
  {

    // Kept null until set so the outer catch and finally can tell how far setup got before a
    // failure.
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;
    Object config = null;
    Stack tagStack = new Stack( );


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
      // Arguments are: no error page, a session is required, an 8192-character buffer, and
      // autoflush.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n\n");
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

	// These three headers stop browsers and proxies from caching the page, so a later visit reruns
	// the login and access checks.
	response.setHeader("Pragma", "no-cache");
	response.setHeader("Expires", "-1");
	response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
      // Replaces the ISO-8859-1 content type set above with the configured charset.
      response.setContentType(new StringBuffer().append("text/html; charset=").append(Const.CHARSET_VALUE).toString());
      out.write("\n");


  AustinContext ctx = null;
  boolean _jspxFlag4temp = false;
  // Locking the session stops two concurrent requests from the same session each creating and
  // storing a separate context.
  synchronized ( session ) {
    ctx = (AustinContext) pageContext.getAttribute( "ctx",
                                                    PageContext.SESSION_SCOPE );
    if (ctx == null) {
      _jspxFlag4temp = true;  // the bean was created for this request
      try {
        ctx =
          (AustinContext)
          Beans.instantiate(this.getClass( ).getClassLoader( ),
                                       "common.context.AustinContext" );
      } catch (ClassNotFoundException exc) {
        throw new InstantiationException(exc.getMessage( ));
      } catch (Exception exc) {
        throw new ServletException(" Cannot create bean of class " +
                                   "common.context.AustinContext", exc);
      }
      // Stored in session scope so later requests in this session reuse the same context and its
      // login state.
      pageContext.setAttribute( "ctx", ctx, PageContext.SESSION_SCOPE );
    }
    else {
      _jspxFlag4temp = false;
    }

  }
out.write("\n");

    // The context is re-initialized from the request only when trigo_login yields a non-null
    // value.
    FuzaoRequest request1 = new FuzaoRequest(request);
    String trigoLogin = StringUtils.checkString( request1.getParameter( "trigo_login" ), null );
  	if ( null != trigoLogin ) {
      ctx.initializeContextFromRequest( request1 );
  	}

    if ( ((ISecurityAuthenticationHandler) ctx.getSecurityContext( )).isValid( ) == false )
    {
      // not authenticated: forward to the login page
 	  String innerrurl = null;

      // the original URL is only kept for the secure invoker or a trigo_login request
      if ((subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER) || (null != trigoLogin)) {
          // Only in those two cases is the requested URI and query string kept as the forward
          // target, so the user can return to it after logging in.
          innerrurl = ((HttpServletRequest) request1).getRequestURI( ) +
              "?" + ((HttpServletRequest) request1).getQueryString( );
      }

      ctx.getGUIContext( ).setJSPForwardURL(innerrurl);

// this forward will lose all the request parameters
// except for the URL string
out.write("\n");
 // Forwarding needs an uncommitted response, so anything buffered so far is dropped.
 out.clear( );  // clear the buffer

      pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");

      // Nothing after this runs for an unauthenticated request, including the finally block of the
      // page try below.
      return;
    }

try {
  {
    // Paired with unregisterThread at the end of the finally block, so the thread is unregistered
    // even when the page fails.
    FuzaoThread.registerJSP( ctx.getPageURL( subMenu ) );
    ctx.getPerfLog( ).reset( );
    ctx.getPerfLog( ).begin( "Page::" + ctx.getPageURL( subMenu ) );

    // True only when the page is none of the listed exempt pages and the user lacks the view
    // action for it; for a page id X the action looked up is X__view.
    boolean noAccess = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
        && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
        && !((ISecurityAccessHandler) ctx.getSecurityContext( )).hasAccess( ObjectActionInfo.getObjectActionId( ctx.getPageId( subMenu ) + "__view" ))
        && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
        && (subMenu != ResourceList.PAGE_OBJ_RENDERER)
        && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
        && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
    // True when the page is flagged as Austin-only and the current context is not Austin.
    boolean austinOnly = ((ctx.getPageAustinOnlyFlag( subMenu ) == true) && (ctx.isAustin() == false )) ? true : false;

    
    // indexOf returns 0 only when the page id starts with HELP_, so any such page stays valid
    // whatever the two checks found.
    if ((noAccess || austinOnly) && ctx.getPageId( subMenu ).indexOf( "HELP_" ) != 0) {

      // HELP_xxxxx pages are exempt from this check

   	ctx.setValid( false );
    }

    ctx.getGUIContext( ).setCurrentSubMenu( subMenu );
    ctx.getCompanyId();
    
out.write("\n\n");
out.write("\n");
out.write("\n");
// The search form in the header is wrapped in an HTML comment, so its script functions have no
// visible control that calls them.
out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
// Title text comes from the localized message bundle; all other text on the page is fixed.
out.print( ctx.getMessage( ResourceList.GENERAL_INFO_HELP_INTRO ).toString() );
out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
out.print( HelpTools.getURL( ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH ) );
out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><p>What is the purpose of the aggregation console?</p><br>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\nThe Console acts as the command center for Aggregation within Trigo. From this screen, the user can view and\nmodify all previously defined feeds and can also create new feeds.\n<br>\n<br>\nAvailable for viewing are the type of feed, the feed name, the semantics of the feed, the data source name,\nthe script in use, the mapping, the catalog and category tree in which the feed will go into and the files fetched.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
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
}
catch (Throwable exception5Handle) {
  
  // Default error output is a script that sends the top window to the static error page.
  String errorScript =
    "<script language=\"JavaScript\">\n" +
    "top.document.location.href = \"" +
    Tools.getURL( ctx, ResourceList.PAGE_OBJ_STATIC_ERROR ) + "\"\n" +
    "</script>\n";
    
  try {

	  // AustinException is the expected failure type, so anything else is logged to make it stand
	  // out.
	  if (!(exception5Handle instanceof AustinException))
	  {
		  // Indicate when we catch a non AustinException to help
		  // expose bugs

		  Logger logger = Logger.getLogger( "jsp.footer" );
		  logger.error( "Not an AustinException", exception5Handle );
	  }

	// put out the exception on the screen
	if ( "true".equals( Configuration.getValue( "exception_visible", "" ) ) &&
	     ctx.isAustin( ) )
	{
		// The stack trace is shown only when exception_visible is configured as true and the
		// context is Austin; it then replaces the redirect script.
		CharArrayWriter cw = new CharArrayWriter( 1000 );
		PrintWriter pw = new PrintWriter( cw );
		exception5Handle.printStackTrace( pw );
		errorScript = UtilBean.showError( ctx, cw.toString( ) );
		pw.close( );
	}
  } catch (Throwable exception6Handle6) {

	  // ignore any exception while building the error output

	  ;
  } finally
  {
	  out.println( errorScript );
  }

} finally {


  try {

    // Runs whether the page succeeded or failed: the performance entry is closed and dumped inside
    // a transaction, which is then committed.
    ctx.getDBContext( ).cleanUp( );

    ctx.getPerfLog( ).end( "Page::" + ctx.getPageURL( subMenu ) );

    ctx.getDBContext( ).useTransaction( );
    ctx.getPerfLog( ).dump( );
    ctx.getDBContext( ).commit( );
  } catch (Throwable exception7Handle) {

    // If any step fails, the transaction is rolled back and the failure is logged; the cleanUp in
    // finally runs in both cases.
    ctx.getDBContext( ).rollback( );
    exception7Handle.printStackTrace( );

    // Log the rollback

    Logger logger = Logger.getLogger( "jsp.footer" );
    logger.error( "Performance: rollback", exception7Handle );

  } finally {

     ctx.getDBContext( ).cleanUp( );
  }

  // Remove the registered thread
  FuzaoThread.unregisterThread( );
}

	// A forward URL stored in the GUI context is followed here, after cleanup; for parameters a=1
	// and b=2 this builds ?a=1&b=2, in HashMap iteration order.
	if (ctx != null && ctx.getGUIContext( ) != null && ctx.getGUIContext( ).isJSPForwardSet()) {
	    StringBuffer sb = new StringBuffer( "" );
	    HashMap jspForwardParams = ctx.getGUIContext( ).getJSPForwardParams( );
	    if (jspForwardParams != null && jspForwardParams.size() > 0) {
		int i = 0;
		Set set = jspForwardParams.entrySet( );
		Iterator it = set.iterator( );
		while (it.hasNext( )) {
		    Map.Entry me = (Map.Entry)it.next( );
		    String paramName = (String)me.getKey( );
		    String paramValue = (String)me.getValue( );
		    if (i == 0) {
			sb.append( "?" + paramName + "=" + paramValue + "" );
		    } else {
			sb.append( "&" + paramName + "=" + paramValue + "" );
		    }
		    i++;
		}
	    }    
	    // The query string is encoded as UTF-8 bytes and each byte is read back as one ISO-8859-1
	    // character, so a non-ASCII character becomes several characters.
	    String targetServletURL = ctx.getGUIContext( ).getJSPForwardURL() + new String(sb.toString().getBytes("UTF-8"),"ISO8859-1");
	    // Clearing the stored URL means this forward happens only once and later requests in the
	    // session do not repeat it.
	    ctx.getGUIContext( ).setJSPForwardURL( null );
	    out.clear( );  // clear the buffer
// this forward will lose all the request parameters
// except for the URL string

	    pageContext.forward(targetServletURL);

	    return;

	}

      out.write("\n");
      out.write("\n");
      out.write("\n");
    } catch( Throwable exception4Handle ) {
      // Buffered output is discarded before exception handling so no partial page reaches the
      // client.
      if (out != null && out.getBufferSize( ) != 0) {
        out.clearBuffer( );
      }
      if (pageContext != null) {
        pageContext.handlePageException( exception4Handle );
      }
    } finally {
      // Any tag handlers left on the stack are released, and then the page context is returned to
      // the factory, whatever the outcome.
      while (!tagStack.empty( )) {
        ((Tag) tagStack.pop( )).release( );
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
