/*
 * Serves a static help page about consoles, with security checks, performance logging and a
 * possible forward around the HTML. Each request gets or creates a session-wide context object,
 * sends users whose security context is not valid to the login page, checks view access for the
 * page, then writes the page markup. Any error in that work is turned into a script that sends the
 * browser's top window to an error page, or into a shown stack trace under one configuration
 * setting. Afterwards the database context is cleaned up, the timing is written to the performance
 * log and committed, and a forward URL stored in the GUI context, if set, replaces the rendered
 * output.
 */
package help.home;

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

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspException;

public class consoles_home_help extends HttpJspBase {

public consoles_home_help() {

}

/**
 * Empty hook; _jspService calls it once, before the first request is served, under the
 * double-checked _jspx_inited flag.
 */
public final void _jspx_init() throws JspException {
}
/**
 * Resource-list key for this page; the page URL, page id, access check, restriction flag and
 * current submenu are all looked up from it.
 */
static int subMenu = ResourceList.HELP_SYSTEM_CONSOLES;
static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/home/consoles_home_help.jsp#1 $";
static final String cvsTagName = "$Name$";
public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
  JspFactory _jspxFactory = null;
  javax.servlet.jsp.PageContext pageContext = null;
  HttpSession session = null;
  JspWriter out = null;

  try {
    // The outer check skips the lock once set; the inner check under the lock stops two first
    // requests from both running _jspx_init.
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
    // auto-flush on.
    pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
    pageContext.getServletContext();
    pageContext.getServletConfig();
    session = pageContext.getSession();
    out = pageContext.getOut();

    out.write("<!-- \n");
    out.write("-- IBM Confidential\n");
    out.write("-- OCO Source Materials\n");
    out.write("-- 5724-I68.\n");
    out.write("-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n");
    out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
    out.write("-- restricted by GSA ADP Schedule Contract with IBM Corp.\n");
    out.write("--> \n\n");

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

    // These three headers stop the browser and proxies from caching the page, so a stale copy is
    // not shown after login or logout.
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");

    out.write("\n\n");

    out.write("\n\n");


    // Replaces the ISO-8859-1 content type set earlier, provided the response writer has not yet
    // been obtained.
    response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);



    out.write("\n");



    AustinContext ctx = null;
		// Locking the session stops two requests of one session from each creating and storing
		// their own context, one overwriting the other.
		synchronized (session) {
			ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
			if (ctx == null){
			    try {
					ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
				} catch (ClassNotFoundException exc) {
					// The InstantiationException is not caught here; it reaches the outermost
					// catch and is passed to handlePageException.
					throw new InstantiationException(exc.getMessage());
				} catch (Exception exc) {
					throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
				}
				pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
			}
		}

    out.write("\n");


	// The wrapped request is what initializeContextFromRequest and the login forward URL read
	// from.
	ServletRequest fuzaoRequest = new FuzaoRequest(request);

	// Retrieve posted trigo login parameter
	String trigoLogin = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);
	// A posted trigo_login reinitializes the context from this request before the validity check,
	// so the login can take effect on this page.
	if (null != trigoLogin)
		ctx.initializeContextFromRequest((FuzaoRequest) fuzaoRequest);


  /********************************************************
   * Check if user is valid.
   ********************************************************/
  if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
    // Stays null unless the condition below holds, so the login page then gets no URL to return
    // to.
    String jspForwardUrl=null;
    if(subMenu==ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigoLogin) {
      jspForwardUrl=(((HttpServletRequest)fuzaoRequest).getRequestURI())+"?"+(((HttpServletRequest)fuzaoRequest).getQueryString());
    }

    ctx.getGUIContext().setJSPForwardURL(jspForwardUrl);
    out.write("\n");
    // The buffer must be cleared before forwarding because the forward replaces the response;
    // returning here skips the measurement block and its cleanup.
    out.clear(); pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
    return;
  }
  try {
    // Paired with unregisterThread at the end of the measurement finally block.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

    // reset & begin measurement
    ctx.getPerfLog().reset();
    // The same "Page::" string is built again for end, so begin and end name one measurement.
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL((int)subMenu));


    /********************************************************
     * Check if user access to page.
     ********************************************************/
    boolean valid = (subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT
            || ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId((int)subMenu) + "__view")));

    // A second list of pages counts as valid even when the access lookup failed.
    if (!valid) {
      valid = subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
             || subMenu == ResourceList.PAGE_OBJ_RENDERER
             || subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
			 || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT;
    }

    // True only when the page is flagged restricted and ctx.isAustin() is false.
    boolean austin_only_page = (ctx.getPageAustinOnlyFlag((int)subMenu) && !ctx.isAustin());

    // help pages stay reachable even without access
    if((!valid || austin_only_page) && (ctx.getPageId(subMenu).indexOf("HELP_")!=0)) {
      // Only marks the context invalid; this page still renders its markup below.
      ctx.setValid(false);
    }

    // keep the submenu in the GUI context
    ctx.getGUIContext().setCurrentSubMenu((int)subMenu);

    // The returned company id is discarded.
    ctx.getCompanyId();


    out.write("\n\n");

    out.write("\n");
    out.write("\n");
    // search_text upper-cases the keyword before submitting and alerts on an empty one; the search
    // form it reads sits inside an HTML comment, so the browser does not render it.
    out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n");
    out.write("\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
    // Page title comes from the context's message lookup rather than fixed text.
    out.print(ctx.getMessage(ResourceList.GENERAL_INFO_HELP_INTRO).toString());
    out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
    out.print(HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
    out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
    out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><p>What can I do with the Consoles in Trigo?</p><br>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n\tTrigo uses the concept of Consoles throughout the application. As is explained further\nin many parts of this help system, a console allows to configure and save actions that are often repeated,\nhence providing the possibility to perform complex operations with the single click of the mouse.\nThis concept will be explained in details in the Aggregation and Syndication sections, and is\nadditionally used in the Order Gateway section.\n<br>\n<br>\nThe Consoles link on the home page allows quick access to all consoles of the application.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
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
  catch (Throwable exc) {
    // Default error output: a script that sends the whole browser window, not just this frame, to
    // the static error page.
    String strError=
    "<script language=\"JavaScript\">\n" +
      "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
      "</script>\n";

    try {
      // AustinException is left unlogged here; every other throwable is logged under "jsp.footer".
      if (!(exc instanceof AustinException)) {
        common.logger.Logger.getLogger("jsp.footer").error("Not an AustinException",exc);
      }


      // The stack trace is shown only when the exception_visible setting is exactly "true" and
      // ctx.isAustin() holds; otherwise the redirect script stays.
      if ("true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin()) {
        CharArrayWriter logString = new CharArrayWriter(1000);
        PrintWriter logPrint = new PrintWriter(logString);
        exc.printStackTrace(logPrint);

        strError = UtilBean.showError(ctx, logString.toString());
        logPrint.close();

      }
    }
    catch (Throwable th) {
    }

    finally {
      out.println(strError);
    }
  }

  finally {
    try {
    	// Cleanup runs before the perf log is written, so the log is saved in its own transaction.
    	ctx.getDBContext().cleanUp();
    	// end measurement and save values to log file
    	ctx.getPerfLog().end("Page::" + ctx.getPageURL((int)subMenu));
    	// The perf dump runs inside a transaction; a failure in any step here rolls it back and is
    	// logged, and cleanUp runs again either way.
    	ctx.getDBContext().useTransaction();
    	ctx.getPerfLog().dump();
    	ctx.getDBContext().commit();
    }
    catch (Throwable th) {
    	ctx.getDBContext().rollback();
    	th.printStackTrace();
    	Logger.getLogger("jsp.footer").error("Performance: rollback", th);
    }
    finally {
    	ctx.getDBContext().cleanUp();
    }
    FuzaoThread.unregisterThread();
  }

	    // Runs only after the page body and cleanup; a forward URL set in the GUI context, for
	    // example by code called above, replaces the rendered output.
	    if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
		    StringBuffer jspForwardURL=new StringBuffer("");
		    HashMap jspForwardParams=ctx.getGUIContext().getJSPForwardParams();

		    if(null != jspForwardParams && jspForwardParams.size()>0) {

				Iterator iter = jspForwardParams.entrySet().iterator();
				int i=0;
				while (iter.hasNext()) {

					Map.Entry el = (Map.Entry)iter.next();

					String key2 = (String)el.getKey();
					String value2 = (String)el.getValue();

					// The first parameter is prefixed with "?" and the rest with "&"; {a=1, b=2}
					// gives "?a=1&b=2", in HashMap iteration order.
					if(i==0) 
						jspForwardURL.append("?"+key2+"="+value2+"");
					else 
						jspForwardURL.append("&"+key2+"="+value2+"");

					i++;

				}
		    }

		    // Each UTF-8 byte of the query becomes one ISO-8859-1 character; "é", two bytes in
		    // UTF-8, becomes two characters.
		    String forwardUrl=ctx.getGUIContext().getJSPForwardURL()+new String(jspForwardURL.toString().getBytes("UTF-8"),"ISO8859-1");
		    // Clearing the stored URL keeps a later request from forwarding again.
		    ctx.getGUIContext().setJSPForwardURL(null);
		    out.clear();
		    pageContext.forward(forwardUrl);
		    return;
	    }

    out.write("\n");
    out.write("\n");
    out.write("\n");
  }
  catch (Throwable t) {
  	// Discards partial page output so handlePageException can write the error response cleanly.
  	if (out != null && out.getBufferSize() != 0){
          out.clearBuffer();
        }
      if (pageContext != null) pageContext.handlePageException(t);
  }
  finally {
    // Always returns the page context to the factory, including after the early returns for the
    // login forward and the stored forward.
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }

/* jsgen - end of generated code */
}

  /* jsgen - class specific data */
static private boolean _jspx_inited = false;


  /* end class specific data */
}
