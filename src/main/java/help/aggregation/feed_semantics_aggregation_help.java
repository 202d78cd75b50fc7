/*
 * Serves a static help page explaining data feed semantics: Update, Replace and Delete. Each
 * request first gets or creates the per-session AustinContext under the "ctx" attribute, then
 * forwards to the login page if the security context is not valid. Otherwise it registers the
 * thread, starts a performance log and runs page-access and Austin-only checks, which pages whose
 * id starts with "HELP_" pass. It then writes the header and help body. A finally block always
 * closes the database context, ends and dumps the performance log, commits or rolls back, and
 * unregisters the thread. A forward URL queued on the GUI context replaces the page output.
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

/**
 * Help page describing data feed semantics.
 */
public class feed_semantics_aggregation_help extends HttpJspBase  {
  /**
   * Page key passed to every context lookup below: page URL, page id, Austin-only flag and current
   * submenu, so changing it changes how this page is logged and checked.
   */
  static int subMenu = ResourceList.HELP_SYSTEM_FEED_SEMANTICS;
  final static String cvsHeader="$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/aggregation/feed_semantics_aggregation_help.jsp#1 $";
  final static String cvsTagName="$Name$";
  /**
   * Static, so the one-time init guard is shared by all instances; it is tested once without a
   * lock and again inside the lock so _jspx_init runs only once.
   */
  private static boolean _jspx_inited = false;

  /**
   * Called once, before the first request, through the guard in _jspService; its body is empty, so
   * the guard only flips the flag.
   */
  public final void _jspx_init()
    throws JspException
  {
  }

  /**
   * Handles one request: context setup, login check, security flags, body output, transaction
   * close, then an optional forward. The outer catch and finally hand any escaping Throwable to
   * the page context and always release it.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException
  {
      // These locals start as null so the outer catch and finally can tell how far setup got
      // before a failure.
      JspFactory __jspxFactory = null;
      PageContext pageContext = null;
      HttpSession session = null;
      JspWriter out = null;
      Stack jspx_bodyControlStack = new Stack();

    try 
    {
      if (!_jspx_inited) {
        synchronized (this)
        {
          if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
          }
        }

      }
      __jspxFactory = JspFactory.getDefaultFactory();
    // This is replaced below by the charset from Const once the page context exists.
    response.setContentType("text/html;charset=ISO-8859-1");
      // No error page URL, a session is required, an 8192-character buffer and auto-flush. Because
      // output is buffered, later forwards can still clear what was written before them.
      pageContext = __jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      // needsSession was true above, so a session exists here and can be locked below.
      session = pageContext.getSession();
      out = pageContext.getOut();
      


//=============================================================================
// DISPLAY HEADER
//
out.write("<!-- \n-- Exampleco Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Exampleco Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Exampleco Corp.\n--> \n\n");
out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");


//=============================================================================
// Header Protection
//
response.setHeader("Pragma", "no-cache");
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache");
out.write("\n\n\n\n");

//=============================================================================
// Initialize server, session, requesest variables
//  - 1.) austinContext created and saved in session data
//


// Be sure to set the content type.
response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
out.write("\n");




  // Creates an instance of the austin context 
  //  or grabs session copy.
  AustinContext austinContext;
  boolean newAustinContext = false;
  // Locks the session so two concurrent requests from one user cannot each create and store a
  // separate AustinContext.
  synchronized (session)
  {
    // The context is shared with other pages of the session under the "ctx" key; a missing key
    // means this is the session's first page.
    austinContext = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if(austinContext == null)
    {
      newAustinContext = true;
      try
      {
        austinContext = (AustinContext)Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
      }
      catch (ClassNotFoundException exc) {  throw new InstantiationException(exc.getMessage());}
      catch (Exception exc)              {  throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc); }
      // Stored only after creation succeeds; a failure above throws out to the outer catch with
      // nothing stored.
      pageContext.setAttribute("ctx",austinContext,PageContext.SESSION_SCOPE);
    }
      }
  out.write("\n");

  //=============================================================================
  // Wrap the request
  //
  // This wrapper lets us handle the trigo_login parameter and initialize
  // the context to stateless request or not
  FuzaoRequest greq = new FuzaoRequest(request);
  
  //=============================================================================
  // Determine if this is a stateless request
  // If so, force the context to stateless mode
  String trigo_login = (String)greq.getParameter("trigo_login");
  // The null test below treats the result as "no stateless login requested".
  trigo_login = StringUtils.checkString(trigo_login, null);
  if (null != trigo_login) {
    // A trigo_login parameter makes the context load its settings from the wrapped request before
    // validity is checked.
    austinContext.initializeContextFromRequest(greq);
  }
  
  //=============================================================================
  // Lets check for a missing or invalid session
  // if null, set it to start at login   
  boolean valid = ((ISecurityAuthenticationHandler) austinContext.getSecurityContext()).isValid();   
  // An invalid security context ends the request here with a forward to login. The outer finally
  // still releases the page context, but the database cleanup in the inner finally is not reached.
  if ( !valid ) {   
    String forwardURL  = null;
    
    //=============================================================================
    // Stateless Connect Hack
    // If a stateless login was requested or if current submenu is the secure invoker page
    //  then set request uri forward parameter of log in page so that the 
    //  log in code can forward the connection back to the original request
    if ( subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigo_login) {
      // Gives the login code the full original URI and query so it can send the user back after
      // logging in; it stays null for ordinary requests.
      forwardURL = ((HttpServletRequest)greq).getRequestURI() + "?" + ((HttpServletRequest)greq).getQueryString();
    }
    
    // If there is a problem with the session, return to Login Page
    austinContext.getGUIContext().setJSPForwardURL(forwardURL);
    
    out.write("\n");

    // Clears the buffered header comment so the forward starts from an empty, uncommitted
    // response.
    out.clear();    
    // Appending "" turns the URL returned by Tools.getURL into a String for forward.
    pageContext.forward( Tools.getURL(austinContext,ResourceList.PAGE_OBJ_ENTER_LOGIN) + "" ); 
   return;
  }
  
  
  

  
//=============================================================================
// BEGIN PERFORMANCE
//
try
{
  
  
//=============================================================================
// Set registration thread
//
FuzaoThread.registerJSP( austinContext.getPageURL(subMenu) );



  
//=============================================================================
// Reset and START PERFORMANCE LOG
//
austinContext.getPerfLog().reset();
// Reset first so entries from an earlier request in this session are not mixed in; the matching
// end call is in the finally below.
austinContext.getPerfLog().begin("Page::" + austinContext.getPageURL(subMenu));




	
//=============================================================================
// Security check
//
boolean isNoPrivilege = false;
// Sets the no-privilege flag when the user lacks the "<pageId>__view" action and the page is not
// one of the excluded objects. For a page id "X", the checked action id is "X__view".
if ( (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)  
  && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
  && !((ISecurityAccessHandler) austinContext.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(austinContext.getPageId(subMenu)+"__view"))
  && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
  && (subMenu != ResourceList.PAGE_OBJ_RENDERER)
  && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
  && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) )
{
  isNoPrivilege = true;
}


//=============================================================================
// Austin Only flag
// All pages with protection flag set (via security panel) can only be accessed by 
// users of type AUSTIN.
//
// NOTE: ALL help pages bypass both checks so customers can see them
//
boolean isNeedAustinOnlyError = false;
// Pages marked Austin-only in the security panel need an Austin-type user; the result is acted on
// in the combined test below.
if ( austinContext.getPageAustinOnlyFlag(subMenu) )
{
  if ( !austinContext.isAustin() )
  {
    isNeedAustinOnlyError = true;
  }
}

// indexOf("HELP_")==0 means the page id starts with "HELP_". Such ids skip invalidation even when
// a flag is set, so any user can read help; another id with a flag set marks the context invalid.
if ( (isNoPrivilege || isNeedAustinOnlyError) &&  (austinContext.getPageId(subMenu).indexOf("HELP_")!=0) )
{
  // render no privilege page
  austinContext.setValid(false);
}



	
//=============================================================================
// Tell the austin context which object (submenu) is currently served by this JSP
//
austinContext.getGUIContext().setCurrentSubMenu( subMenu );  






	
	  // Grab the current company id
austinContext.getCompanyId();

//=============================================================================
// DISPLAY HEADER
//
out.write("\n\n\n\n\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
// The heading text comes from the locale resource list, so it follows the user's language.
out.print( austinContext.getMessage(ResourceList.GENERAL_INFO_HELP_INTRO).toString() );
out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
// The search form built around this URL lies inside the HTML comment opened above, so the browser
// does not render it.
out.print( HelpTools.getURL(austinContext,ResourceList.HELP_SYSTEM_HELP_SEARCH) );
out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
// Fixed help content; no request data is written into it.
out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><p>What does data feed semantics mean?</p><br>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n\nRecall that the general concept of a Feed in Vendora is that of modifying a Vendora Object (i.e. the target of the feed)\nusing some external source of data. 'Data Feed Semantics' specify <b>how</b> the external data is to be interpreted in\nmofifying the feed's target.\n\nDifferent data feed semantics each specify a different behavior or course of action that is to be taken when processing a feed's data.\nFor example you might want to define one feed to delete entries in the target\nand another to update existing entries of target whose new values are specified in the feed. These two feeds would\ndiffer in the value of their respective Data  Feed Semantics qualifier: the first would specify  'Delete' as  it's semantics, while\nthe second would specify 'Update'. We would refer to the former as a 'delete feed' and the latter as an 'update feed'.\n\nThere are currently 3 different feed semantics to choose from when defining a data feed:\n</p>\n\n<dl>\n  <dt>Update</dt>\n        <dd>This is the most commonly used qualifier. An 'update' feed will add to the target entries that previously did not exist and update existing\n        entries with their corresponding values as found in the feed. Entries already present in the target but not in the feed will be left\n        unchanged.</dd>\n\n  <dt>Replace</dt>\n        <dd>This specifies that all existing entries of a the target are to be be deleted or replaced by the entries found in the replace feed. This\n        is equivalent to manually deleting all the target's entries and then running an 'update feed' using the same feed data.</dd>\n\n  <dt>Delete</dt>\n        <dd>This specifies that all the feed's target's  entries that are listed in the feed's data, are to be deleted. Thus you can\n        use a 'delete feed' to specify a set of entries to remove from a feed's target.\n        </dd>\n</dl>\n\n\nThus data feed semantics lets you specify different actions to perform on the feed's target using data external to Vendora.\n\n\n    </td>\n  </tr>\n</table>\n\n\n");
out.write("\n\n\n\n\n\n\n");
out.write("\n\n\n\n            <p>&nbsp;</p>\n");
out.write("\n\n\n\n\n\n\n\n\n\n\n");
}
catch (Throwable t)
{
     // The default error output is a script that sends the top window to the static error page. It
     // is replaced only when the stack trace may be shown.
     StringBuffer sb=new StringBuffer();
    sb.append("<script language=\"JavaScript\">\n");
    sb.append("top.document.location.href = \"");
    sb.append( Tools.getURL(austinContext,ResourceList.PAGE_OBJ_STATIC_ERROR) );
    sb.append("\"\n");
    sb.append("</script>\n");
    String errorTxt=sb.toString();

    try
    {
      // Anything that is not an AustinException is logged with its stack trace.
      if (!(t instanceof AustinException)) Logger.getLogger("jsp.footer").error("Not an AustinException", t);

      // We will display if the following are true:
      // 1. configuration flag is set and 
      // 2. austin user
      if( "true".equals(Configuration.getValue("exception_visible", "")) 
          && (austinContext.isAustin() ) )
      {
        // The stack trace is collected in memory (1000 chars initially, growing as needed) so it
        // can be wrapped as HTML by showError.
        CharArrayWriter cw= new CharArrayWriter(1000);
        PrintWriter pw = null;
        try
        {
          pw= new PrintWriter(cw);
          t.printStackTrace(pw);
          errorTxt = UtilBean.showError(austinContext, cw.toString());
        }
        finally
        {
          // Closing the PrintWriter also closes the CharArrayWriter; the text was already copied
          // out by toString above.
          if (null != pw) pw.close();
        }

      }
    }
    catch (Throwable t2)
    {}
    finally
    {
      // In finally, so the redirect script or trace is written even if logging or formatting
      // failed; those failures are swallowed by the empty catch.
      out.println(errorTxt);
    }
}
finally
{
  //=============================================================================
  // HANDLE TRANSACTION
  try
  {
    // Runs on success and on error. Order: close the connection, end the timer, switch to
    // transactional use, dump the performance log, commit. Any failure there rolls back, and the
    // connection is closed again either way.
    austinContext.getDBContext().cleanUp();


//=============================================================================
// STOP PERFORMANCE LOG
//
austinContext.getPerfLog().end("Page::" + austinContext.getPageURL(subMenu));


    
    //=============================================================================
    // Lets commit the transaction, and log the performance messages
    austinContext.getDBContext().useTransaction();
    
//=============================================================================
// DUMP PERFORMANCE LOG
//
austinContext.getPerfLog().dump();


    
    // Commits only if every step above succeeded; otherwise the catch rolls back.
    austinContext.getDBContext().commit();
  }
  catch ( Throwable e)
  {
    // =============================================================================
    // If there is a problem, lets rollback the transaction 
    austinContext.getDBContext().rollback();
    // The failure is printed to the standard error stream and logged, so it appears in both
    // places.
    e.printStackTrace();
    Logger.getLogger("jsp.footer").error("Performance: rollback", e);
  }
  finally
  {
    //=============================================================================
    // At the end, lets close the connection always so that we can 
    // avoid DB connection leaks.
    austinContext.getDBContext().cleanUp();
  }

  
  
  //=============================================================================
  // CLEAR REGISTRATION THREAD
  //
  FuzaoThread.unregisterThread();



  
  
}

//======================================================================
// Forward Back To JSP if needed
if (null != austinContext && null != austinContext.getGUIContext() && austinContext.getGUIContext().isJSPForwardSet()) {

  
  // Obtain forward parameters
  StringBuffer fwd_param = new StringBuffer("");
  // Parameters queued by page code for the forward; a null or empty map gives an empty query
  // string.
  HashMap fwd_params = austinContext.getGUIContext().getJSPForwardParams();
  if (null != fwd_params && fwd_params.size() > 0) {
  
    // Generate forward parameter string 
    Set set = fwd_params.entrySet();
    Iterator i = set.iterator();
    int ii = 0;
    // The first entry gets "?" and the rest get "&". For {a=1, b=2} the result is "?a=1&b=2", with
    // entry order following HashMap iteration.
    while(i.hasNext()){
      Map.Entry me = (Map.Entry)i.next();
      
      // Read value added to map
      String key = (String)me.getKey();
      String value = (String)me.getValue();
      if (ii == 0) { 
        fwd_param.append("?" + key + "=" + value + "");
      } else {
        fwd_param.append("&" + key + "=" + value + "");
      }
      ii++;
    }
  }
  
  // Clear forward info and clear page and forward
  String forwardToJSP = austinContext.getGUIContext().getJSPForwardURL() + new String(fwd_param.toString().getBytes("UTF-8"), "ISO8859-1");
  // The forward URL was read above with its parameter string's UTF-8 bytes re-read as ISO8859-1,
  // so "é" (two bytes) becomes two characters. It is now cleared so the next request does not
  // forward again.
  austinContext.getGUIContext().setJSPForwardURL(null);
  // Drops the rendered help body so only the forward target's output reaches the client.
  out.clear();
  pageContext.forward(forwardToJSP);
  // Returns before the footer write, since the target page now owns the response.
  return;
}


//=============================================================================
// DISPLAY FOOTER
//
out.write("\n\n\n");
} catch (Throwable t) {
        // The buffer is cleared only when buffering is active, so partial page output does not
        // precede the error output.
        if ((out != null) && (out.getBufferSize() != 0))
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);

    } finally {

      // Releases any tag handlers still on the body stack before the page context goes back to the
      // factory.
      while (!jspx_bodyControlStack.empty()) {
        ((Tag)jspx_bodyControlStack.pop()).release();
      }
      // The factory is null only if setup failed before getDefaultFactory, and then there is no
      // page context to release.
      if (__jspxFactory != null) {
        __jspxFactory.releasePageContext(pageContext);
      }
    }

  }
}
