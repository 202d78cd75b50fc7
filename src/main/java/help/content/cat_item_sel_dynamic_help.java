/*
 * Serves a help page that explains how to write advanced item and category selection rules, behind
 * the usual session, sign-on and access checks. Each request takes the session-scoped
 * AustinContext or creates it, may initialize it from request parameters, and forwards to the
 * login page when the security context is not valid. Otherwise it registers the page with the
 * thread, starts a performance timer, flags the context invalid if the page's view privilege is
 * missing, and writes the HTML. A failure is replaced by a script that redirects the top window to
 * the static error page. Cleanup then ends the timer, commits or rolls back, unregisters the
 * thread and follows any forward URL left on the GUI context.
 */
package help.content;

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
 * Renders the page from fixed markup plus a few context lookups, and keeps no per-request state in
 * fields.
 */
public class cat_item_sel_dynamic_help extends HttpJspBase {

        /**
         * Identifies this page to ResourceList-based lookups: page URL, page id, access check,
         * Austin-only flag and current submenu all use it.
         */
        static int subMenu = ResourceList.HELP_SYSTEM_CAT_ITEM_SEL_DYNAMIC; 
        static final
        String cvsHeader = "$" + "Header" + ": //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/content/cat_item_sel_dynamic_help.jsp#1 $";
        static final
        String cvsTagName = "$" + "Name" + "$";     

    /**
     * Holds no steps; the guarded block in _jspService calls it at most once per class load before
     * setting initialized.
     */
    public final void _jspx_init() throws JspException
    {
    }

    /**
     * Shared by every instance because it is static, so the first request to arrive runs
     * _jspx_init.
     */
    private static boolean initialized = false;

    public void _jspService(HttpServletRequest request,
		    HttpServletResponse response)
	throws IOException, ServletException
    {

        JspFactory _jspxFactory = null;
	PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;

        // The outer finally pops and releases every Tag left on this stack, whatever path the
        // request took.
        Stack tagStack = new Stack();


	try {

            // The unlocked check spares later requests the lock, and the re-check inside the lock
            // stops two first requests from both running init.
            if (!initialized) {
                synchronized(this) {
                    if (!initialized) {
                        _jspx_init();
                        initialized = true;
                    }
                }
            }

	    _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Asks for a session, an 8192-character buffer and auto-flush; the buffer lets
            // out.clear() below discard markup before a forward, as long as nothing has been
            // flushed yet.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

      out.write("<!-- \n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n\n");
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
        // All three headers ask browsers and proxies not to reuse a copy, since what the page does
        // depends on the session's sign-on state.
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "-1");
        response.setHeader("Cache-Control", "no-cache");
     out.write("\n\n");
     out.write("\n\n");
 // Sets the content type again, this time with the configured Const.CHARSET_VALUE rather than the
 // fixed ISO-8859-1.
 response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
      out.write("\n");
 AustinContext ctx = null; 
     // Locking the session keeps two concurrent requests in one session from each creating a
     // context and one overwriting the other's attribute.
     synchronized(session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null)
        {
            try { 
            // A missing class is rethrown as InstantiationException and any other failure as
            // ServletException; both leave through the outer catch, which hands them to
            // handlePageException.
            ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
            } catch (ClassNotFoundException ex) {
            throw new InstantiationException(ex.getMessage());
            } catch (Exception exc) {
                throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
            }
                pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
    }
 
      out.write("\n");
 // Wraps the servlet request; the trigo_login check and the forward-URL building below read
 // parameters and the URI through this wrapper.
 FuzaoRequest req = new FuzaoRequest(request); 

/** If the caller has provided a trigo_login parameter,
 * initialize context from the parameters in the request. Otherwise, assume that the context is already set. 
*/
boolean bLogin = StringUtils.checkString(req.getParameter("trigo_login"), null) != null;
// Reinitializes the context only when trigo_login is present, so a plain revisit keeps the
// session's existing context.
if (bLogin)
{
  ctx.initializeContextFromRequest(req);
}

/* Not signed on: remember the request where needed and forward to the login page.
 */
if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
// Remembers this URL for after sign-on only on a login request or when the page is the secure
// invoker; otherwise it stores null and clears any earlier forward.
String requestQueryString = ((!bLogin && subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER) ? null : req.getRequestURI() + "?" + req.getQueryString());
ctx.getGUIContext().setJSPForwardURL(requestQueryString);
      out.write("\n");
         // Drops the buffered markup so the login page starts clean; the return comes before the
         // try below, so no thread registration or perf timing runs on this path.
         out.clear();
        pageContext.forward(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
        return;
 }

    try { 
      // Registration here is paired with FuzaoThread.unregisterThread() in the finally, which runs
      // however the page body ends.
      FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
      ctx.getPerfLog().reset();
      ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
      // Set by either check below, but it only changes the context when the page id is not a help
      // id.
      boolean pageInvalid = false;

      /* Check the privilege of the page's 'view' action. */
      if(subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
        subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
        !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
        subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
        subMenu != ResourceList.PAGE_OBJ_RENDERER &&
        subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
        subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                                                ) {
        // Reached when the user lacks the "<pageId>__view" object action and the page is not one
        // of the exempt pages; e.g. a page id of "X" looks up the action "X__view".
        pageInvalid = true;
      }

      /* Austin-only pages are invalid for other users */
      if (ctx.getPageAustinOnlyFlag(subMenu)) {
        // Pages flagged Austin-only are denied to any user for whom isAustin() is false.
        if (!ctx.isAustin()) {
          pageInvalid = true;
        }
      }


      //help pages are never invalidated
      if (pageInvalid && (!ctx.getPageId(subMenu).startsWith("HELP_"))) {
        /* One of the above invalid states has been set. Tag the
         context as not valid. */
        ctx.setValid(false);
      }

      // Records this page as the current submenu in the GUI context; rendering continues whether
      // or not the context was just flagged invalid.
      ctx.getGUIContext().setCurrentSubMenu(subMenu);

      // result unused; called for its side effects
        ctx.getCompanyId();

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      // The script's search_text uppercases the keyword before submitting and alerts when it is
      // null or empty.
      out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
      // The banner title comes from the localized GENERAL_INFO_HELP_INTRO message; the rest of the
      // page text is fixed English.
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_HELP_INTRO).toString());
      out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
      // The search form's action comes from HelpTools.getURL, the help-system counterpart of
      // Tools.getURL used elsewhere in this page.
      out.print(HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
      out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
      // The help body has fixed rule syntax examples: bracketed attribute paths, CONTAINS and
      // comparison operators, AND/OR nesting, and "/" and "\" escaping in category paths.
      out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\"><br>\n      <p>How to create a Advanced Item Selection Rule.</p><br>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>When entering your advanced selection rule, use the attributes and operators\n      displayed in the table.\n      </p><br>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n       The attribute names should be selected from the list of attributes provided, and the 'Select'\n       button should be clicked to make the corresponding attribute text appear in the text area for entering\n       the rule.\n       The operators should be selected from the list of operators provided by clicking on the text for the operator you need.\n       Note that the string literals should be typed in manually and should be enclosed within double quotes (for example, <b>\"test\"</b>).\n       You can use backspace (<b>\"\\\"</b>) as an escape character within a string literal.\n       For example, if you want to select all the items containing a double quote in the <b>[Customer Catalog:Customer Catalog Spec/Long_Description]</b> attribute,\n       you would enter a rule like: <b>([Customer Catalog:Customer Catalog Spec/Long_Description] CONTAINS \"\\\"\")</b>.\n      </p><br>\n      </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>Selections can be done on Categories. You may reference categories in your rule.\n      For example, the rule <b>([Customer Catalog.UNSPSC:CATEGORY NAME] CONTAINS \"books\")</b> would select all the items within\n       categories with names containing the string \"books\".\n<p>You can access the full paths of categories as well.  In doing this, use \"/\" for the delimiter between categories.  Use \"\\\" as an escape character.  <ul>Examples:\n       <li>if you wanted to find a category named \"apple\\\" followed by a category named \"foo\", you would type \"apple\\\\/foo\" as your search string.</li>\n       <li>if you wanted to find a category named \"apple/\" followed by a category named \"foo\", you would type \"apple\\//foo\" as your search string.</li>\n       <li>if you wanted to find a category named \"apple/\\\" followed by a category named \"/foo\", you would type \"apple\\/\\\\/\\/foo\" as your search string.</li>\n       <li>if you wanted to find a category named \"ap\\ple\" followed by a category named \"foo\", you would type \"ap\\ple/foo\" as your search string.</li>\n</ul>\n<p>You can also mix category and item selection rules.\n       You can have a complex rule like: <b>(([Customer Catalog.UNSPSC:CATEGORY NAME] CONTAINS \"books\") AND ([Customer Catalog:Customer Catalog Spec/Keywords]\n       CONTAINS \"science\"))</b>. </p><br>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n      <ul>Here are some sample rules:\n      <b>\n      <li>([Customer Catalog:Customer Catalog Spec/List_Price] < 100)</li>\n      <li>(([Customer Catalog:Customer Catalog Spec/List_Price] > 50) AND ([Customer Catalog:Customer Catalog Spec/List_Price] < 200))</li>\n      <li>(([Customer Catalog.UNSPSC:CATEGORY NAME] CONTAINS \"books\") AND (([Customer Catalog:Customer Catalog Spec/Keywords] CONTAINS \"science\") OR ([Customer Catalog:Customer Catalog Spec/Keywords] CONTAINS \"story\")))\n      </b>\n</ul>\n</p><br>\n    </td>\n  </tr>\n</table>\n\n");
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

    } catch (Throwable e) {
        // Default error output: the script sets top.document.location so the whole window, not
        // just this frame, moves to the static error page.
        String strCommonJavaScriptWithMainFrameRedirect =    
        "<script language=\"JavaScript\">\n" +
        "top.document.location.href = \"" + Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"+
        "</script>\n";
        try {
            // Only exceptions other than AustinException are logged here; AustinException is not
            // logged in this block.
            if(!(e instanceof AustinException)) {
                Logger.getLogger("jsp.footer").error("Not an AustinException", e);
            }
        
            // Only the exact value "true" turns this on; the "" default and any other value keep
            // the plain redirect.
            String strException = Configuration.getValue("exception_visible", "");
        
            /**
             * Process Exception information
             * if the exception is configured to be reported AND the user is an Austin user
             */
            if ("true".equals(strException) && ctx.isAustin()) {
               //here 1000 is the initial buffer size
                CharArrayWriter cWriter = new CharArrayWriter(1000);
                //pass CharArrayWriter to PrintWriter
                PrintWriter pWriter = new PrintWriter(cWriter);
                //apply printStackTrace method to exception
                e.printStackTrace(pWriter);
                //obtain stack trace as a String object and store in String s
                String s = cWriter.toString();
            //extensive debugging
            strCommonJavaScriptWithMainFrameRedirect = UtilBean.showError(ctx, s);
               // The trace text has already been copied out by cWriter.toString(), so closing the
               // writer here loses nothing.
               pWriter.close();
            } 
        } catch (Throwable ignored) {
        } finally {
            // Runs even if building the debug output failed, so the client always gets either the
            // redirect script or the showError output.
            out.println(strCommonJavaScriptWithMainFrameRedirect);
        }
        }
    finally {
        /* Use the page context's perf log */
        try {
            // Clears the page's DB state first, then stops the timer and dumps the perf log inside
            // a transaction; any failure rolls that back, and cleanUp runs again either way.
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
            }
        catch (Throwable t) {
            ctx.getDBContext().rollback();
            t.printStackTrace();
            Logger.getLogger("jsp.footer").error
                ("Performance: rollback", t);
        } finally {
            ctx.getDBContext().cleanUp();
        }
	// Runs after any page-body outcome, since the body's exceptions were caught above.
	FuzaoThread.unregisterThread();
    }

    /* If we have any forwards set up ... go */
    if ((null != ctx) && (null != ctx.getGUIContext()) && ctx.getGUIContext().isJSPForwardSet()) {
        StringBuffer params = new StringBuffer("");
        HashMap forwardParamList = ctx.getGUIContext().getJSPForwardParams();
        if ((null != forwardParamList) && (forwardParamList.size() > 0)) {
            Iterator hmIter = forwardParamList.entrySet().iterator();
            Map.Entry objEntry = null;
            String sKeySelected = null;
            String sVal = null;
            int iIndex = 0;
            while (hmIter.hasNext()) {
                objEntry = (Map.Entry) hmIter.next();
                sKeySelected =  (java.lang.String) objEntry.getKey() ;
                sVal = (String) objEntry.getValue();
                // The first pair gets "?" and later ones "&"; e.g. entries a=1 and b=2 give
                // "?a=1&b=2", in the HashMap's iteration order.
                if (0 == iIndex) {
                    params.append("?" + sKeySelected + "=" + sVal + "");
                }
                else {
                    params.append("&" + sKeySelected + "=" + sVal + "");
                }
                iIndex++;
            }
        }
        // Re-reads the parameter string's UTF-8 bytes as ISO8859-1, so ASCII is unchanged and a
        // character such as "é" becomes the two characters "Ã©".
        String forwardURL = ctx.getGUIContext().getJSPForwardURL() + new String(params.toString()
          .getBytes("UTF-8"), "ISO8859-1");
        // Cleared before forwarding so a later request in this session does not forward again.
        ctx.getGUIContext().setJSPForwardURL(null);
        out.clear();
        pageContext.forward(forwardURL);
 return; }

      out.write("\n");
      out.write("\n");
      out.write("\n");
 
    } catch (Throwable t) {
        // Discards partial page output before the error page runs; a zero buffer size means there
        // is nothing to clear.
        if (out != null && out.getBufferSize() != 0) {
            out.clearBuffer();
        }
        if (pageContext != null) {
            pageContext.handlePageException(t);
        }
    }
    finally {
        // Releases leftover tags first, then returns the page context to the factory; the null
        // checks cover a failure before the factory or context was obtained.
        while (!tagStack.empty()) {
            ((Tag) tagStack.pop()).release();
        }
        if (_jspxFactory != null) {
            _jspxFactory.releasePageContext(pageContext);
        }
        }
	}
}
