/*
 * Serves a fixed HTML help page about data sources, but only to a session whose security context
 * is valid. Each request gets a page context, then finds or creates the per-session context bean.
 * If a login parameter is present, that bean is initialized from the request. A session that still
 * fails the validity check is forwarded to the login page. For a valid session the method
 * registers the thread, starts a performance timer, runs the page access checks and writes the
 * header and help body. It then tears down in a fixed order: database cleanup, timing, commit,
 * thread unregistration. Finally it follows any forward URL left on the GUI context, appending its
 * parameters as a query string.
 */
package help.aggregation;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.help.HelpTools;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.util.Configuration;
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

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

public class data_source_aggregation_help extends HttpJspBase {
    /**
     * Page identifier passed to every ctx lookup (page URL, page id, Austin-only flag) and stored
     * as the current submenu, so changing it changes which page's access rules and performance
     * label apply.
     */
    static int subMenu = ResourceList.HELP_SYSTEM_DATA_SOURCE;

    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/aggregation/data_source_aggregation_help.jsp#1 $";
    static final String cvsTagName = "$Name:  $";

    /**
     * Static flag, shared by every instance, that guards the one-time call to _jspx_init through
     * the double-checked block at the start of _jspService.
     */
    private static boolean _jspx_inited = false;

    /**
     * Empty init hook; _jspService calls it at most once per class load, before the flag is set.
     */
    public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
    }

    /**
     * Any Throwable escaping the body lands in the outer catch and goes to handlePageException;
     * the outer finally always returns the page context to the factory.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
            throws java.io.IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        JspWriter _jspx_out = null;
        Stack _jspx_tags = new Stack();

        try {
            if (!_jspx_inited) {
                synchronized (this) {
                    // Second check inside the lock stops two threads that both saw false from
                    // running the init twice.
                    if (!_jspx_inited) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }

            _jspxFactory = JspFactory.getDefaultFactory();

            // First content type; it is replaced further down with Const.CHARSET_VALUE, which
            // still takes effect because earlier output only sits in the page buffer.
            response.setContentType("text/html;charset=ISO-8859-1");

            // Arguments: no error page URL, session required, 8192-character buffer, autoflush on;
            // headers set later only apply while fewer than 8192 characters have been written.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                    "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

            out.write("<!-- \n-- Northwind Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Northwind Systems 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Northwind Systems.\n--> \n\n");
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

            // Three headers so browsers and proxies do not serve a cached copy of this
            // session-dependent page.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");

            out.write("\n\n");
            out.write("\n\n");

            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

            out.write("\n");

            common.context.AustinContext ctx = null;
            // Locking on the session makes concurrent requests of one session agree on a single
            // context bean instead of each creating and storing its own under "ctx".
            synchronized (session) {
                ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null) {
                    try {
                        // Creates the bean through this page's class loader; the result is stored
                        // in session scope so later pages in the session reuse it.
                        ctx = (common.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
                    } catch (ClassNotFoundException exc) {
                        // Rethrown as InstantiationException, which the outermost catch passes to
                        // handlePageException.
                        throw new InstantiationException(exc.getMessage());
                    } catch (Exception exc) {
                        throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }
            out.write("\n");

            FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
            // When a trigo_login value is present the context is initialized from this request,
            // which is how a login submission can make the security context valid before the check
            // below.
            String loginParam = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);
            if (null != loginParam) {
                ctx.initializeContextFromRequest(fuzaoRequest);
            }

            if (!ctx.getSecurityContext().isValid()) {
                String targetURL = null;
                // The return URL is kept only for the secure invoker page or a login attempt; in
                // every other case null is stored, clearing any earlier forward URL.
                if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != loginParam) {
                    StringBuffer url = new StringBuffer();
                    url.append(fuzaoRequest.getRequestURI()).append("?").append(fuzaoRequest.getQueryString());
                    targetURL = url.toString();
                }
                ctx.getGUIContext().setJSPForwardURL(targetURL);
                out.write("\n");
                // Buffered output is discarded so the forward can proceed; the return skips the
                // try block below, so no thread registration, timing or database teardown happens
                // on this path.
                out.clear();
                pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
                return;
            }

            // valid login

            try {
                // Registration is undone by unregisterThread at the end of the teardown finally
                // block.
                FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
                // Reset before begin so the dump at teardown holds only this request's timing,
                // labelled with this page's URL.
                ctx.getPerfLog().reset();
                ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

                // Users with no privilege are not allowed to see any page
                boolean noAccess = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
                        !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"));

                // no privilege check for the select company page
                noAccess = noAccess && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY);

                // no privilege check for renderer
                noAccess = noAccess && (subMenu != ResourceList.PAGE_OBJ_RENDERER);

                // Workflow step pages are exempt from the view-privilege check, like the company
                // selection and renderer pages above.
                noAccess = noAccess && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP);

                noAccess = noAccess && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);

                // Austin-only pages require an Austin user.
                boolean austinOnlyDenied = false;
                // Austin-only pages are denied to a context that is not Austin, independent of the
                // privilege check.
                if (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin()) {
                    austinOnlyDenied = true;
                }

                // A page whose id starts with "HELP_" never marks the context invalid even when
                // access is denied; this request keeps rendering either way.
                if ((noAccess || austinOnlyDenied) && !ctx.getPageId(subMenu).startsWith("HELP_")) {
                    ctx.setValid(false);
                }

                ctx.getGUIContext().setCurrentSubMenu(subMenu);
                ctx.getCompanyId();

                out.write("\n\n");
                out.write("\n");
                out.write("\n");
                // Writes the script block and the start of the title bar; the script's search_text
                // uppercases the keyword before submitting or shows an alert when it is empty.
                out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
                // Title text comes from the localized GENERAL_INFO_HELP_INTRO message rather than
                // a fixed string.
                out.print(ctx.getMessage(ResourceList.GENERAL_INFO_HELP_INTRO).toString());
                out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
                // HelpTools builds the action URL of the search form from the context and the help
                // search page id.
                out.print(HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
                out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");


                // The help body itself is fixed English text written as one literal, not read from
                // the message resources.
                out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><p>What is a data source?</p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p><br>\nA data source is a WPC Entity that defines how data will be imported into WPC.\nExternal data can originate from various locations or databases and be accessed in a number of different ways.\n    From example you might want to import data from a database, a file found on an FTP server, or data from your local\n    file system. Each of these options require specific configuration parameters in order to access the data.\n    A Data Source encapsulates these parameters, and lets them be manipulated as a single named entity so that\n    once the source details are setup it can be re-used throughout the product.\n\n\n<br>\n<br>\nTo create a new data source, click on the New button on the rightmost part of the line (existing data sources can also be\nmodified using the edit tool button).<br>\n<br>\nThe steps of creating a new data source include specifying a name for the data source.\nAs in the case of a feed, the name should be as explanatory as possible. ex: \"<i>Upload through Browser</i>\" or \"<i>Retrieve by FTP</i>\".\n<br>\n<br>\nThe following step identifies the data source type. Possible data sources include the following:<br><br>\n      </p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n<b>Have WPC retrieve via FTP</b><br>\nBy selecting this option, the user is telling WPC to connect to a specified FTP server to\nretrieve the data file to be uploaded. WPC requires the user to specify the following\n    additional information so that it can connect to the FTP server and retrieve the correct file:\nthe server address and port number, the username and password, the file name\nand directory in which it is located.\n<br><br>\n<b>Upload via Web Browser</b><br>\nThis option is used to manually import a file into WPC using the \"Browse\" function of the browser\nto explore and select a file residing on your hard disk or on any network accessible drive.\n<br>\n<br>\n<b>Take from Document Store (including FTP)</b><br>\nAs described in Management section of this help engine, the Document Store is an area of WPC\nthat stores every single document that has either been imported into WPC or that has been\ngenerated by WPC for export. It is therefore possible to fetch files from that document store into a feed.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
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
                // Default error output: a script that moves the top window to the static error
                // page.
                String message = "<script language=\"JavaScript\">\n" +
                        "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                        "</script>\n";
                try {
                    // AustinException instances are not logged here; any other Throwable is logged
                    // under "jsp.footer".
                    if (!(t instanceof common.error.AustinException)) {
                        common.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", t);
                    }
                    // A stack trace replaces the redirect only when the configuration value
                    // exception_visible is exactly "true" and the context is Austin; e.g. "TRUE"
                    // or a missing value keeps the redirect.
                    String tmp = Configuration.getValue("exception_visible", "");
                    if ("true".equals(tmp) && ctx.isAustin()) {
                        CharArrayWriter cw = new CharArrayWriter(1000);
                        PrintWriter pw = new PrintWriter(cw);
                        t.printStackTrace(pw);
                        message = UtilBean.showError(ctx, cw.toString());
                        pw.close();
                    }
                } catch (Throwable t2) {
                    // keep the default error redirect
                } finally {
                    out.println(message);
                }
            } finally {
                // Runs after both the normal and the error path: cleanUp releases page database
                // work, then the timer ends, then a transaction is opened so the performance dump
                // can be committed.
                try {
                    ctx.getDBContext().cleanUp();
                    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                    ctx.getDBContext().useTransaction();
                    ctx.getPerfLog().dump();
                    ctx.getDBContext().commit();
                } catch (Throwable t2) {
                    // Any failure in the teardown rolls back the dump transaction; the inner
                    // finally runs cleanUp again on both outcomes.
                    ctx.getDBContext().rollback();
                    t2.printStackTrace();
                    common.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", t2);
                } finally {
                    ctx.getDBContext().cleanUp();
                }
                FuzaoThread.unregisterThread();
            }
            // A forward URL set on the GUI context during the page is followed only after
            // teardown, so the database work is already committed or rolled back.
            if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
                StringBuffer temp = new StringBuffer("");
                HashMap map = ctx.getGUIContext().getJSPForwardParams();
                if (null != map && map.size() > 0) {
                    int index = 0;
                    Iterator iter = map.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        String key = (String) entry.getKey();
                        String val = (String) entry.getValue();
                        // The first entry gets "?" and later ones "&"; e.g. entries a=1 and b=2
                        // give "?a=1&b=2", in HashMap iteration order, with keys and values
                        // appended as stored.
                        if (index == 0) {
                            temp.append("?" + key + "=" + val + "");
                        }
                        else {
                            temp.append("&" + key + "=" + val + "");
                        }
                        index++;
                    }
                }
                // The query string's UTF-8 bytes are reread as ISO8859-1, one character per byte;
                // e.g. "é", two UTF-8 bytes, becomes two characters before being appended to the
                // forward URL.
                String forwardURL = ctx.getGUIContext().getJSPForwardURL() + new String(temp.toString().getBytes("UTF-8"), "ISO8859-1");
                // The stored URL is cleared first so the next request in this session does not
                // forward again.
                ctx.getGUIContext().setJSPForwardURL(null);
                // Clearing the buffer drops the page body already written, leaving only the
                // forward target's output.
                out.clear();
                pageContext.forward(forwardURL);
                return;
            }
            out.write("\n");
            out.write("\n");
            out.write("\n");
        } catch (Throwable t) {
            // Restores the original writer, drops buffered output when there is a buffer, then
            // lets the page context handle the exception.
            out = _jspx_out;
            if (out != null && out.getBufferSize() != 0) {
                out.clearBuffer();
            }
            if (pageContext != null) {
                pageContext.handlePageException(t);
            }
        } finally {
            // Releases any tag handlers still on the stack, then returns the page context whether
            // or not the request failed.
            while (!_jspx_tags.empty()) {
                ((Tag) _jspx_tags.pop()).release();
            }
            if (_jspxFactory != null) {
                _jspxFactory.releasePageContext(pageContext);
            }
        }
    }
}
