/*
 * Serves a static help page on building category trees, and only to a session whose security
 * context is valid. Each request gets or creates a session-scoped AustinContext under the session
 * lock and forwards unauthenticated users to the login page. Otherwise it registers the page with
 * FuzaoThread and starts a performance-log entry before writing the HTML. A failure while
 * rendering is replaced by a script that moves the top window to the static error page. Afterwards
 * the database context is cleaned up, the performance log is closed and dumped inside a committed
 * or rolled-back transaction, and any pending forward stored on the GUI context is followed.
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

public class build_cat_tree_content extends HttpJspBase {

    public build_cat_tree_content( ) {
    }

    /**
     * Static, so one flag is shared by every instance of this class. _jspService sets it once,
     * after _jspx_init has run under a double-checked lock on the instance.
     */
    private static boolean _jspx_inited = false;

    /**
     * Empty hook, but the first request still calls it once before the flag is set.
     */
    public final void _jspx_init() throws JspException {
    }
    /**
     * Page resource id. It drives the page URL and page id lookups, the "__view" access check, the
     * performance-log label and the current submenu recorded in the GUI context.
     */
    static int subMenu = ResourceList.HELP_SYSTEM_CATEGORY_TREE_BUILD;
    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/content/build_cat_tree_content.jsp#1 $";
    static final String cvsTagName = "$Name:  $";

    /**
     * Handles one request in a fixed order: page context and headers, session context,
     * authentication, access flags, page body, error handling, database and performance cleanup,
     * then an optional forward. Returning early after the login forward skips the cleanup block,
     * but the outer finally still releases the page context.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        // tag handlers still to be released when the page is done
        Stack stack = new Stack();


        try {
            // The unsynchronized read skips the lock on every request after the first. The second
            // read inside the lock stops two concurrent first requests from both running
            // _jspx_init.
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
            // Arguments: no error page URL, session required, an 8192-character buffer and
            // autoflush. The buffer is what lets out.clear() discard the text written so far
            // before a forward, as long as nothing has been flushed yet.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            // Both results are discarded; neither call changes state used later in this method.
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            out.write("<!-- \n-- Examplesoft Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Examplesoft 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Examplesoft.\n--> \n\n");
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

			// Expires "-1" is not a valid date, so HTTP clients treat the page as already expired.
			// Together with the two no-cache headers, this covers both HTTP/1.0 and HTTP/1.1
			// caches.
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "-1");
			response.setHeader("Cache-Control", "no-cache");

            out.write("\n\n");
            out.write("\n\n");
            // Replaces the content type set at the top, using the configured charset constant.
            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
            out.write("\n");
            AustinContext _jspx_th_core_AustinContext_0;
            // Locking on the session keeps two concurrent requests from the same session from each
            // creating a context and the later one overwriting the first in session scope.
            synchronized (session) {
                _jspx_th_core_AustinContext_0 = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (_jspx_th_core_AustinContext_0 == null) {
                    try {
                        // The bean is loaded through this page's class loader. A missing class
                        // becomes an InstantiationException and any other failure a
                        // ServletException. The outer catch then passes either one to
                        // handlePageException.
                        _jspx_th_core_AustinContext_0 = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
                    } catch (ClassNotFoundException e) {
                        throw new InstantiationException(e.getMessage());
                    } catch (Exception e) {
                        throw new ServletException(" Cannot create bean of class common.context.AustinContext", e);
                    }
                    pageContext.setAttribute("ctx", _jspx_th_core_AustinContext_0, PageContext.SESSION_SCOPE);
                }
            }
            out.write("\n");
            FuzaoRequest request2 = new FuzaoRequest(request);
            // When a trigo_login parameter is present, the session context is rebuilt from the
            // request before the validity check below. That lets a single request both log in and
            // pass the check.
            if (StringUtils.checkString(request2.getParameter("trigo_login"), null) != null) {
                // support additional way to log in
                _jspx_th_core_AustinContext_0.initializeContextFromRequest(request2);
            }

            // An invalid session gets a return URL only for the secure invoker page or a
            // trigo_login request. Any other page, this one included unless its id equals
            // PAGE_OBJ_SECURE_INVOKER, stores null as the forward URL.
            if (!((ISecurityAuthenticationHandler) _jspx_th_core_AustinContext_0.getSecurityContext()).isValid()) {
                // user not authenticated - redirect to the login page
                String rollUrl = null;
				if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || StringUtils.checkString(request2.getParameter("trigo_login"), null) != null)
					rollUrl = request2.getRequestURI() + "?" + request2.getQueryString();
                _jspx_th_core_AustinContext_0.getGUIContext().setJSPForwardURL(rollUrl);
                out.write("\n");
                // Discards the buffered banner and newlines; a forward needs an uncommitted
                // response.
                out.clear();
                pageContext.forward("" + Tools.getURL(_jspx_th_core_AustinContext_0, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
                return;
            }

            try {
                // Registered with FuzaoThread here, then unregistered after the database cleanup
                // in the finally block below.
                FuzaoThread.registerJSP(_jspx_th_core_AustinContext_0.getPageURL(subMenu));

                // Resetting first keeps earlier timings from the same session context out of this
                // page's entry. The label "Page::" plus the page URL must match the one passed to
                // end() in the finally block.
                _jspx_th_core_AustinContext_0.getPerfLog().reset();
                _jspx_th_core_AustinContext_0.getPerfLog().begin("Page::" + _jspx_th_core_AustinContext_0.getPageURL(subMenu));

                // True only when the user lacks the "<pageId>__view" permission and the page is
                // not one of the listed exempt pages. Because && short-circuits, hasAccess is not
                // called for the no-privilege and sign-out pages.
                boolean noSeoAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                                      subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                                      !((ISecurityAccessHandler) _jspx_th_core_AustinContext_0.getSecurityContext()).hasAccess(
                                              ObjectActionInfo.getObjectActionId(_jspx_th_core_AustinContext_0.getPageId(subMenu) + "__view")) &&
                                      subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
                                      subMenu != ResourceList.PAGE_OBJ_RENDERER &&
                                      subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                                      subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
                // True when the page is flagged Austin-only and the current user is not an Austin
                // user.
                boolean noAustinAccess = _jspx_th_core_AustinContext_0.getPageAustinOnlyFlag(subMenu) && 
                                         !_jspx_th_core_AustinContext_0.isAustin();
                // Ids that begin with "HELP_" are exempt. "HELP_X" gives indexOf 0 and keeps the
                // context valid, while "ADMIN_HELP_X" gives 6 and is invalidated when either flag
                // is set. Even then, this request still renders the page below.
                if ((noSeoAccess || noAustinAccess) && _jspx_th_core_AustinContext_0.getPageId(subMenu).indexOf("HELP_") != 0) {
                    _jspx_th_core_AustinContext_0.setValid(false);
                }

                _jspx_th_core_AustinContext_0.getGUIContext().setCurrentSubMenu(subMenu);

                // The return value is discarded. An exception thrown here still sends control to
                // the catch below.
                _jspx_th_core_AustinContext_0.getCompanyId();

                out.write("\n\n");
                out.write("\n");
                out.write("\n");
                // Inline script for the search link. It rejects null or empty text with an alert,
                // and otherwise upper-cases the keyword and submits search_form.
                out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n");
                out.write("\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n");
                out.write("    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n");
                out.write("\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
                // Localized page title taken from the session context's message resources.
                out.print(_jspx_th_core_AustinContext_0.getMessage(ResourceList.GENERAL_INFO_HELP_INTRO).toString());
                out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
                // The search form posts to the help-search URL resolved for this session context.
                out.print(HelpTools.getURL(_jspx_th_core_AustinContext_0, ResourceList.HELP_SYSTEM_HELP_SEARCH));
                out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
                // Fixed help text. Its screenshots are loaded relative to this page from
                // ../images/content.
                out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><br><p>Building Category Trees</p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n<br>\nCategory Trees (or Taxonomies) are used in Catalogix with catalogs as a way to classify the items that are stored within it.\nYou might think of it the same way that the library has books placed in certain areas of the building, such as \"Non-Fiction\",\n\"Reference\" and \"Periodicals.\"  The books are classified in a way that makes them easier to browse, both for the library\npatrons and for the librarians.  In the same way that a librarian uses this categorization scheme, Catalogix provides users with\nthe tools to build and modify multiple category trees to help them organize the items stored within their catalogs.\n<br>\n<br>\nTo build a category tree, follow these simple steps:\n      <ul>\n\t    <li>Click on the Content Mgmt module tab</li>\n      \t<li>Click on the Content component</li>\n      \t<li>Click on the Category Tree Console link</li>\n      \t<li>Click on the \"new\" button</li>\n      \t<li>Type in the name of the new tree in the space provided and click on \"create category tree.\"</li>\n      </ul>\nTo begin adding to the new category tree, go back to the Category Tree Console and click on the modify icon next to the\nname of category tree you just created.  After having followed those steps, you should see something similar to the screen\nshown below.\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <img src='../images/content/Cat_Tree_Build1.jpg' width=\"640\" height=\"754\">\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\nThe top portion of the Category Tree Modification screen provides the user with 6 different functions to manipulate the\ncategory tree structure.  The functions and their effects are:\n      <ul>\n\t    <li>Add - adds a new category</li>\n      \t<li>Move - moves an existing category to a new location within the category tree</li>\n      \t<li>Copy - copies an existing category to a new location within the category tree</li>\n      \t<li>Delete - deletes an existing category</li>\n      \t<li>Delink - deletes a category that exists as a copy from one of the locations to which it was copied</li>\n      </ul>\nUsing the functions listed above, a category tree can be manipulated as the user sees fit.  For each of these functions,\nplease note that the names of selected category names cannot be entered manually.  Only by clicking on the text next\nto the empty field where the category name should be entered will allow the user to populate these fields.  By clicking\non the text next to the empty field, such as the link \"parent category\" for the \"add\" function, for example, the user can\nselect the name of an existing category that the new category will be added to, and this name will be automatically\npopulated in the field in question.  From there, the user would enter the name of the new category in the \"name\" field,\nand click on the add icon to add the new category.\n<br>\n<br>\nThe bottom portion of this screen is dedicated to giving the user a good overview and feel as to what a category tree\nlooks like and how the entire category tree is structured. The view of the category tree is initially collapsed, meaning\nthat any categories underneath the root categories cannot be viewed. The user can view all of the subcategories found\ndirectly underneath a category by clicking the expand button which can be found immediately to the left of the category\nname itself. The expand button will not appear next to a category name if there aren't any subcategories underneath\nthat category. Please refer to the figure below for more detail.\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <img src='../images/content/Cat_Tree_Build2.jpg' width=\"469\" height=\"522\">\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\nBy clicking on the view details icon next to any of the category names, the user can view and create new category\nspecifications, as well as view and create category-specific attributes for that category. When clicking on this icon,\nthe user would see the screen found in the figure below. For more information on category attributes and category-specific\nattributes, <a href=\"category_attributes_content_help.jsp\">click here</a>.\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <img src='../images/content/Cat_Tree_Build3.jpg' width=\"783\" height=\"408\">\n    </td>\n  </tr>\n</table>\n\n");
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
                // Default error output is a script that sends the top window to the static error
                // page. It is built before the inner try, so the finally there can print it even
                // if logging fails.
                String exceptionErrorScript =
                    "<script language=\"JavaScript\">\n" +
                    "top.document.location.href = \"" + Tools.getURL(_jspx_th_core_AustinContext_0, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n";

                try {
                    // Exceptions that are not AustinException are logged to "jsp.footer";
                    // AustinException is not logged here.
                    if (!(t instanceof AustinException))
                        Logger.getLogger("jsp.footer").error("Not an AustinException", t);

                    // Shows the stack trace only when the configuration value exception_visible is
                    // exactly "true" (the default "" turns it off) and the user is an Austin user.
                    // The trace is collected in a CharArrayWriter whose initial capacity is 1000
                    // characters.
                    if (Configuration.getValue("exception_visible", "").equals("true") && _jspx_th_core_AustinContext_0.isAustin()) {
                        CharArrayWriter caw = new CharArrayWriter(1000);
                        PrintWriter pw = new PrintWriter(caw);
                        t.printStackTrace(pw);
                        exceptionErrorScript = UtilBean.showError(_jspx_th_core_AustinContext_0, caw.toString());
                        pw.close();
                    }
                } catch (Throwable th) {
                } finally {
                    // Runs even when logging or trace rendering throws, because the empty catch
                    // above drops that failure. Whichever script is current at that point is
                    // printed.
                    out.println(exceptionErrorScript);
                }
            } finally {
                try {
                    // cleanUp runs first so the performance dump starts its own transaction from a
                    // cleaned-up DB context. The dump then happens between useTransaction and
                    // commit, so its writes are committed together.
                    _jspx_th_core_AustinContext_0.getDBContext().cleanUp();
                    _jspx_th_core_AustinContext_0.getPerfLog().end("Page::" + _jspx_th_core_AustinContext_0.getPageURL(subMenu));
                    _jspx_th_core_AustinContext_0.getDBContext().useTransaction();
                    _jspx_th_core_AustinContext_0.getPerfLog().dump();
                    _jspx_th_core_AustinContext_0.getDBContext().commit();
                } catch (Throwable t) {
                    // When ending, dumping or committing fails, the transaction is rolled back and
                    // the failure is printed and logged. The finally still runs cleanUp whether or
                    // not the rollback succeeds.
                    _jspx_th_core_AustinContext_0.getDBContext().rollback();
                    t.printStackTrace();
                    Logger.getLogger("jsp.footer").error("Performance: rollback", t);
                } finally {
                    _jspx_th_core_AustinContext_0.getDBContext().cleanUp();
                }
                // Reached only when the DB block completes. A rollback or cleanUp that throws
                // skips it and goes to the outer catch.
                FuzaoThread.unregisterThread();
            }
            // A forward URL may have been stored on the GUI context while this request ran. Its
            // parameters are appended as a query string: the first entry gets "?", the rest "&".
            // For example, {a=1, b=2} becomes "?a=1&b=2", in HashMap iteration order, and keys and
            // values are not URL-encoded here.
            if (_jspx_th_core_AustinContext_0 != null && _jspx_th_core_AustinContext_0.getGUIContext() != null && _jspx_th_core_AustinContext_0.getGUIContext().isJSPForwardSet()) {
                StringBuffer sb = new StringBuffer("");
                int i =0;
                HashMap hm = _jspx_th_core_AustinContext_0.getGUIContext().getJSPForwardParams();
                if(hm != null && hm.size()>0){
                    for (Iterator it = hm.entrySet().iterator(); it.hasNext();){
                        Map.Entry entry= (Map.Entry) it.next();
                        String key = (String) entry.getKey();
                        String value = (String) entry.getValue();
                        if(i==0){
                            sb.append("?"+key+"="+value+"");
                        }else{
                            sb.append("&"+key+"="+value+"");
                        }
                        i++;
                    }
                }
                // Re-reads the UTF-8 bytes as ISO-8859-1. ASCII is unchanged, but "é" (bytes C3
                // A9) becomes the two characters "Ã©", one per byte.
                String urlToForward = _jspx_th_core_AustinContext_0.getGUIContext().getJSPForwardURL()
                    + new String(sb.toString().getBytes("UTF-8"), "ISO8859-1");
                // The GUI context lives in the session, so the URL is cleared to keep a later
                // request from forwarding again.
                _jspx_th_core_AustinContext_0.getGUIContext().setJSPForwardURL(null);
                // JspWriter.clear throws IOException if the 8192-character buffer has already been
                // flushed by autoflush. The outer catch then handles that exception.
                out.clear();
                pageContext.forward(urlToForward);
                return;
            }
            out.write("\n");
            out.write("\n");
            out.write("\n");
        } catch (Throwable t) {
            // Buffered output is discarded only when a buffer exists, so the page-exception
            // handling starts from an empty response.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            // Pops and releases each tag handler still on the stack. The page context is then
            // returned to the factory, whether the request ended normally, by forward or by
            // exception.
            while (!stack.empty()) {
                ((Tag) stack.pop()).release();
            }
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
