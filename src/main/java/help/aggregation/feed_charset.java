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
 * Servlet page that renders a static help topic on choosing a feed's character set. Around that
 * content it resolves the session context, checks login and page access, times the request, shows
 * an error page on failure and may forward to a URL queued on the context.
 */
public class feed_charset extends HttpJspBase {

  
/**
 * Page key for this help topic; it drives the page URL, the page id used in the access check, the
 * perf-log label and the current sub-menu.
 */
static int subMenu = ResourceList.HELP_SYSTEM_FEED_CHARSET;
static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/aggregation/feed_charset.jsp#1 $";
static final String cvsTagName = "$Name$";



  /**
   * Shared by all instances; with the double-checked block in _jspService it makes _jspx_init run
   * once, and _jspx_init does nothing here.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws JspException {
  }

  /**
   * Runs per request: session context, then login check (forwarding to login if invalid), then
   * access check, page output, perf and DB cleanup, and finally any queued forward.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    Stack _jspx_TagStack = new Stack();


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
      // Session enabled, 8192-char buffer with autoflush. The headers set further down still take
      // effect because the output so far fits in the buffer and is not yet committed.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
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

  // Disables caching so each visit reaches the server and runs the login and access checks again.
  response.setHeader("Pragma", "no-cache");
  response.setHeader("Expires", "-1");
  response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
// Overrides the ISO-8859-1 content type set earlier; this works only while the response is
// uncommitted.
response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

      out.write("\n");

AustinContext ctx = null;
final String CURRENT_CONTEXT = "ctx";

// Locking the session makes the lookup and creation of the context one step, so parallel requests
// in one session share a single AustinContext.
synchronized (session) {
  ctx = (AustinContext) pageContext.getAttribute(CURRENT_CONTEXT, PageContext.SESSION_SCOPE);
  if (ctx == null){
                  
    try {
       Object objectf = Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
       ctx = (AustinContext) objectf;
    }
    catch (ClassNotFoundException c) {
       // Thrown from a catch clause, so the sibling catch below does not see it; it reaches the
       // outer Throwable handler and handlePageException.
       throw new InstantiationException(c.getMessage());
    }

    catch (Exception exc) {
       throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
    }

    // Stored in session scope so later pages in the same session reuse this context.
    pageContext.setAttribute(CURRENT_CONTEXT, ctx, PageContext.SESSION_SCOPE);
  }
}

      out.write("\n");

	FuzaoRequest tmpReq = new FuzaoRequest(request);

	// When a trigo_login value is present, the context is rebuilt from this request before its
	// validity is tested.
	String trigoLoginParam = StringUtils.checkString(tmpReq.getParameter("trigo_login"), null);

	if (null != trigoLoginParam) {         
	  ctx.initializeContextFromRequest(tmpReq);
	}

	if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) { 
	  
	  // Only for the secure-invoker page or a trigo_login request is the original URI and query
	  // kept, so the user can be returned there after login; otherwise any stored forward URL is
	  // cleared.
	  boolean specialConnection =  (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER) || (null != trigoLoginParam);

	  if (specialConnection) {
	    String originalUrl = tmpReq.getRequestURI() + "?" + tmpReq.getQueryString();		
	    ctx.getGUIContext().setJSPForwardURL(originalUrl);

	  } else {
	    ctx.getGUIContext().setJSPForwardURL(null);

	  }

	  out.write("\n");

	// Discards buffered output so the forward starts with an empty body. The return skips the page
	// body and the perf/DB block, since the inner try was never entered.
	out.clear();
	pageContext.forward( "" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN));

	  
	  return;
	}    

try {
  // Registration and perf timing are undone in the finally block below, which runs even if the
  // page body throws.
  FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
  ctx.getPerfLog().reset();
  ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

	// True only when the page is not one of the exempt pages and the security context denies the
	// "<pageId>__view" action. Example: a non-exempt page whose view action is denied gives true.
	boolean notAuthorized =      (!(subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE ||     subMenu == ResourceList.PAGE_OBJ_SIGN_OUT))
	                             &&
	                             !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
	                             &&
	                             (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY && subMenu != ResourceList.PAGE_OBJ_RENDERER && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
	                             &&
	                             (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
	                             ;

	boolean austinOnlyPage = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
	// indexOf(...) != 0 exempts any page id starting with "HELP_": a denied page "HELP_X" keeps
	// the context valid, while a denied page "ADMIN_X" sets it invalid.
	if ( (notAuthorized || austinOnlyPage) && (ctx.getPageId(subMenu)).indexOf("HELP_") != 0) { 
	  ctx.setValid(false);
	}

ctx.getGUIContext().setCurrentSubMenu(subMenu);
ctx.getCompanyId();

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
      // Title text comes from the message resources via the context, so it follows the user's
      // locale settings.
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_HELP_INTRO).toString());
      out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
      out.print(HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
      out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
      out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><p>Selecting a Feed's Charset</p><br>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n    <p>In order for Trigo to correctly interpret the character data it receives through a Feed, a charset for it must be specified.</p>\n\n      <p>\n      Character data that is loaded through a feed can be represented using various different character encodings, better known as <i>charsets</i>. The characters\n      of a particular language can encoded using one or more different charsets and a particular charset can be used to encode characters of\n      one or more languages. English character data is usally encoded using either the <tt>ASCII</tt> charset or the <tt>ISO-LATIN-1 (ISO-8859-1)</tt>\n      charset. The latter, also know as Extended ASCII, can be used to encode most western european dialects, and is selected by default by Trigo.<p>\n      Note that Trigo support numerous other charsets such as <tt>SJIS</tt> (Japanese) or <tt>ISO8859_5</tt> (Cyrillic) as well as Unicode through which the\n      vast majority characters used by contemporary languages can be encoded.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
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

	// Default error output is a script that sends the top window to the static error page. It is
	// replaced by a stack-trace view only when the exception_visible setting equals "true" and
	// ctx.isAustin() is true.
	String errorPage = "<script language=\"JavaScript\">\n"
                    +"top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
                    +"</script>\n";
	
	try {
	  if (!(ex instanceof AustinException)) {
            // Exceptions that are not AustinException are logged here as well as shown.
            Logger.getLogger("jsp.footer").error("Not an AustinException", ex);
          }
	  if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
	    CharArrayWriter caw = new CharArrayWriter(1000);
            PrintWriter outWriter = new PrintWriter(caw);
	    ex.printStackTrace(outWriter);
	    errorPage = UtilBean.showError(ctx, caw.toString()); 
            outWriter.close();
          }
        } catch (Throwable exc) {
	} finally {
          // In finally, so some error output is written even if logging or building the trace
          // fails; the empty catch above swallows those failures.
          out.println (errorPage);
        }
	
} finally {
  try {
    // The page's DB work is cleaned up first. The perf log is then written in its own transaction,
    // committed, or rolled back on failure; cleanUp runs again whatever the outcome.
    ctx.getDBContext().cleanUp();
    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
    ctx.getDBContext().useTransaction();
    ctx.getPerfLog().dump();
    ctx.getDBContext().commit();
  } catch (Throwable ex) {
    ctx.getDBContext().rollback();
    ex.printStackTrace ();
    Logger.getLogger("jsp.footer").error("Performance: rollback", ex);
  } finally {
    ctx.getDBContext().cleanUp();
  }
  // Pairs with registerJSP above; it runs after the DB steps whether they succeeded or not.
  FuzaoThread.unregisterThread();
}
/********************** Last thing to be common footer ***************************************/

 if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet() ) {

	// Builds the query string from the queued forward params: the first entry gets "?" and later
	// ones "&". Example: {a=1, b=2} gives "?a=1&b=2", but HashMap iteration order is not fixed, so
	// the order of pairs can vary.
	StringBuffer urlParams = new StringBuffer("");

	HashMap paramValues = ctx.getGUIContext().getJSPForwardParams();

	if (null != paramValues && paramValues.size() > 0 ) {

	  Set entrySet = paramValues.entrySet();
          Iterator i = entrySet.iterator();
	  int index = 0;
	  while(i.hasNext()) {     
            Map.Entry  e = (Map.Entry )i.next();
	    String key = (String) e.getKey();
	    String value = (String) e.getValue();

	    if (index == 0) {
	      urlParams.append(  "" + "?" + key + "=" + value + ""  );

	    } else {
	      urlParams.append(  "" + "&" + key + "=" + value + ""  );
            }
	    index++;
	  }
	}
	// Re-reads the UTF-8 bytes as ISO8859-1, so each UTF-8 byte becomes one char. Example: "é" is
	// two UTF-8 bytes and becomes two chars.
	String nextPageUrl = ctx.getGUIContext().getJSPForwardURL() + (new String(urlParams.toString().getBytes("UTF-8"), "ISO8859-1"));

	// Clears the queued URL so a later request on this session does not forward again.
	ctx.getGUIContext().setJSPForwardURL(null);

 out.clear(); 
 // Buffer is cleared first so the target page writes into an empty response; return skips the
 // trailing output.
 pageContext.forward(nextPageUrl); 
 return; 
 } 
      out.write("\n");
      out.write("\n");
      out.write("\n");

} catch (Throwable t) {
  // Unflushed page output is dropped before handing the failure to the container's page-exception
  // handling.
  if (out != null && out.getBufferSize() != 0)
     out.clearBuffer();
  if (pageContext != null) pageContext.handlePageException(t);
} finally {
  while (!_jspx_TagStack.empty()) ((Tag)_jspx_TagStack.pop()).release();
  // Returns the page context to the factory on every path, including the early returns for login
  // and forward.
  if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
}
    }
}
