/*
 * Renders a popup page that lists the users of the current company with checkboxes, so that one or
 * more can be picked and their ids and names handed back to the window that opened it.
 * `_jspService` first makes sure a session-scoped `AustinContext` exists and, when login
 * parameters are present, initializes it from the request. If the security context is not valid it
 * forwards to the login page. Otherwise it registers the page, times it, evaluates access and
 * writes the HTML, the script and a `TableBean` of users. A `finally` block then stores the
 * performance log, and any pending forward set on the GUI context is followed afterwards.
 */
package utils;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenSecScuUser;
import common.gendb.GenSecScuUserTable;
import common.jspTools.TableBean;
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
 *  page to select user_ids 
 *  in user management, the page check box to select one or more users 
 *
 */
public class select_user_ids extends HttpJspBase {

    /**
     * Identifies this page in every `ResourceList`-keyed lookup below: the page URL, the page id,
     * the access check and the comparisons against special page constants.
     */
    static int subMenu = ResourceList.PAGE_OBJ_SELECT_USER_IDS;

    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/utils/select_user_ids.jsp#1 $";

    static final String cvsTagName = "$Name$";

    /**
     * Runs once, guarded by the static `_jspx_inited` flag checked in `_jspService`.
     */
    public final void _jspx_init() throws JspException {
    }

    public void _jspService(HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        Throwable exception = null;
        JspWriter out = null;
        Object page = this;
        Object _jspx_page = null;

        // Tag handlers pushed on this stack are released in the outermost `finally`.
        Stack _jspx_stack = new Stack();

        try {

            // Double-checked lazy init: the unsynchronized test skips the lock on most requests,
            // and the second test inside the lock keeps two racing requests from both running
            // `_jspx_init`.
            if (!_jspx_inited) {
                synchronized (this) {
                    if (!_jspx_inited) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            // The `setContentType` call further down replaces this content type with the
            // configured charset.
            response.setContentType("text/html;charset=ISO-8859-1");
            // Session enabled, 8192-byte buffer, autoflush on; the buffer is what lets
            // `out.clear()` discard output before the forwards below, as long as nothing has been
            // flushed yet.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                    "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            out.write("<!--\n-- IBM Confidential\n"
                    + "-- OCO Source Materials\n" + "-- 5724-I68.\n"
                    + "-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n"
                    + "-- US Government Users Restricted Rights - Use, duplication or disclosure\n"
                    + "-- restricted by GSA ADP Schedule Contract with IBM Corp.\n"
                    + "-->\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n");
            out.write("\n\n\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            // No-cache headers make the user list be fetched fresh each time the popup opens.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");
            out.write("\n\n");

            out.write("\n\n");

            response.setContentType("text/html; charset="
                    + common.util.Const.CHARSET_VALUE);

            out.write("\n");
            AustinContext ctx = null;
            // Locking the session makes two concurrent requests of one session see a single
            // context, instead of each creating one and the later overwriting the attribute.
            synchronized (session) {
                if ((ctx = (AustinContext) pageContext.getAttribute("ctx",
                        PageContext.SESSION_SCOPE)) == null) {

                    try {
                        ctx = (AustinContext) Beans.instantiate(this
                                .getClass().getClassLoader(),
                                "common.context.AustinContext");
                    } catch (ClassNotFoundException exc) {
                        // Both failure paths end in the outer `catch`, which hands the error to
                        // `handlePageException`.
                        throw new InstantiationException(exc.getMessage());
                    } catch (Exception exc) {
                        throw new ServletException(
                                " Cannot create bean of class "
                                        + "common.context.AustinContext",
                                exc);
                    }

                    pageContext.setAttribute("ctx", ctx,
                            PageContext.SESSION_SCOPE);
                }

            }
            out.write("\n");
            // on first load, set context and security context from parameters
            FuzaoRequest fReq = new FuzaoRequest(request);
            // `aValue` is non-null only when `checkString` yields a value for `trigo_login`; it
            // then triggers context initialization and also decides whether the requested URL is
            // kept for after login.
            String aValue = StringUtils.checkString(fReq
                            .getParameter("trigo_login"), null);
            if (aValue != null) {
                ctx.initializeContextFromRequest(fReq);
            }

            // if not authenticated, forward to the login page
            final ISecurityAuthenticationHandler security = (ISecurityAuthenticationHandler) ctx
                    .getSecurityContext();
            // When the URL is not kept, `setJSPForwardURL(null)` clears any earlier forward
            // target. When kept, it is the request URI plus the query string, e.g.
            // `/utils/select_user_ids.jsp?trigo_login=x`.
            if (!security.isValid()) {
                String url = null;
                if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER
                        || null != aValue) {
                    url = (new StringBuffer()).append(
                            fReq.getRequestURI()).append("?").append(
                            ((HttpServletRequest) fReq)
                                    .getQueryString()).toString();
                }
                ((AustinContext) ctx).getGUIContext().setJSPForwardURL(url);

                out.write("\n");
                // The buffer must be cleared and the response uncommitted for `forward` to
                // succeed; nothing rendered so far reaches the client.
                out.clear();
                pageContext.forward((new StringBuffer()).append(Tools
                        .getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN))
                        .append("").toString());
                return;
            }
            // initial processing of the page has been completed.
            try {

                // Paired with `unregisterThread` after the `finally` below, so the registration is
                // undone on both success and caught errors.
                FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
                // The label passed to `begin` is rebuilt identically for `end` in the `finally`
                // block, so the two must stay in step.
                ctx.getPerfLog().reset();
                ctx.getPerfLog().begin(
                        (new StringBuffer()).append("Page::").append(
                                ctx.getPageURL(subMenu)).toString());

                // True only when the page is not one of the exempt pages and the security context
                // lacks the `<pageId>__view` action. For a page id `P` the action checked is
                // `P__view`. `hasAccess` is only reached when the first two tests pass, because
                // `&&` short-circuits.
                boolean bDenyAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
                        && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                        && !((ISecurityAccessHandler) ctx.getSecurityContext())
                                .hasAccess(ObjectActionInfo.getObjectActionId((new StringBuffer())
                                        .append(ctx.getPageId(subMenu)).append(
                                                "__view").toString()))
                        && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                        && subMenu != ResourceList.PAGE_OBJ_RENDERER
                        && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                        && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
                // Pages flagged Austin-only are denied to contexts where `isAustin()` is false.
                boolean bAustinOnly = ctx
                        .getPageAustinOnlyFlag(subMenu)
                        && !ctx.isAustin();
                // A denial only marks the context invalid via `setValid(false)`; rendering below
                // still runs. Page ids starting with `HELP_` (`indexOf` returns 0) are never
                // marked.
                if ((bDenyAccess || bAustinOnly)
                        && ctx.getPageId(subMenu)
                                .indexOf("HELP_") != 0) {
                    ctx.setValid(false);
                }

                // The result of `getCompanyId` on the next line is discarded.
                ctx.getGUIContext().setCurrentSubMenu(subMenu);
                ctx.getCompanyId();

                out.write("\n\n");
                out
                        .write("\n");
                out
                        .write("\n<!--i18n_begin by jdoe, 2004-07-17 -->\n");
                out
                        .write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\n");
                out
                        .write("<!--i18n_end                            -->\n<html>\n<head>\n<title>Trigo</title>\n");
                out.print(UtilBean.getHeadFont());
                out
                        .write("\n<script src=\"/js/tools.js\"></script>\n");
                out.print(ctx.getGUIContext().getLook().getStyleSheet());
                out.write("\n");
                out.print(UtilBean.getAppFont(ctx));
                out.write("\n</head>\n<body bgcolor=\"");
                out.print(ctx.getGUIContext().getLook()
                        .getMainCellBackGround());
                // `check_user_list_form` splits each checked box value at its first pipe into id
                // and name. It joins ids with `|` and quoted names with commas: boxes `12|Ann Lee`
                // and `7|Bo Wu` give `12|7` and `'Ann Lee','Bo Wu'`. It then calls
                // `opener.setupNames`, closes the window and returns false, so the form itself
                // never posts.
                out
                        .write("\">\n<script language='JavaScript'>\n\nfunction isHere() {\n    if (opener == null || opener.closed)\n        return false;\n    return true;\n}\n\nfunction check_user_list_form() {\n    var f = document.user_list_form;\n    var first = true;\n    var userids = \"\";\n    var usernames = \"\";\n    var u_lst = f.elements;\n    for (var i=0; i<u_lst.length; i++) {\n        if ((u_lst[i].name =='user_list') && (u_lst[i].checked)) {\n            var both = u_lst[i].value;\n            var posPipe = both.indexOf('|');\n            var id = both.substring(0, posPipe);\n            var name = both.substring(posPipe+1, both.length);\n            if (!first) {\n                userids += \"|\";\n                usernames += \",\";\n                    }\n            userids += \""
                                + "" + ""
                                + "\" + id + \""
                                + "" + "\";\n"
                                + "            usernames += \"'\" + name + \"'\";\n"
                                + "            first = false;\n"
                                + "        }\n"
                                + "    }\n"
                                + "    returnToParent(userids, usernames);\n"
                                + "    self.close();\n"
                                + "    return false;\n"
                                + "}\n\nfunction returnToParent(ids, names) {\n"
                                + "    if (!isHere())\n"
                                + "        alert(\"");
                // The localized message is placed inside a double-quoted JavaScript string literal
                // as returned by `getMessage`.
                out
                        .print(ctx
                                .getMessage(
                                        ResourceList.SEARCH_ERROR_SOURCE_WINDOW_CLOSED)
                                .toString());
                // `checkAll` only sets boxes when the master box is checked; unchecking the master
                // leaves every row checked.
                out
                        .write("\");\n"
                                + "    else\n"
                                + "        opener.setupNames(ids, names);\n"
                                + "}\n\nfunction checkAll() {\n"
                                + "    var f = document.user_list_form;\n"
                                + "    var u = f.elements;\n"
                                + "    for (var i=0; i<u.length; i++) {\n"
                                + "        if (u[i].name == 'user_list') {\n"
                                + "\t  if (f.user_list_master.checked == 1)\n"
                                + "\t    u[i].checked = 1;\n"
                                + "            //u[i].checked = f.user_list_master.checked;\n"
                                + "\t}\n"
                                + "    }\n"
                                + "\n"
                                + "}\n"
                                + "\n"
                                + "</script>\n" + "");
                // The `onsubmit` handler always returns false, so submitting only runs the script
                // above.
                out
                        .println("<form method=post name=user_list_form onsubmit='return check_user_list_form()'>");
                // Users of the context's company, ordered by username; with none, the table below
                // has headers only.
                GenSecScuUser aUser[] = (GenSecScuUser[]) GenSecScuUserTable
                        .getByCompanyOrderedUsername(ctx, ctx
                                .getCompanyId());
                // The first header carries the master checkbox that drives `checkAll`; the second
                // is the localized user-name title.
                String[] strColHdrs = new String[2];
                strColHdrs[0] = (new StringBuffer())
                        .append(
                                "<input type=checkbox name=user_list_master onclick='checkAll()'><font color=#000000> ")
                        .append(
                                ctx
                                        .getMessage(
                                                ResourceList.SEARCH_INFO_ALL)
                                        .toString()).append("</font>")
                        .toString();
                strColHdrs[1] = ctx.getMessage(
                        ResourceList.GENERAL_INFO_USER_NAME).toString();
                // The column count passed here is taken from the header array, so headers and row
                // width stay equal.
                TableBean tmpTbl = new TableBean(fReq, ctx, subMenu,
                        ctx.getMessage(
                                ResourceList.WORKFLOW_INFO_SELECT_USERS)
                                .toString(), strColHdrs.length, strColHdrs,
                        null, "");
                // One array is refilled for every user and passed to `addRow` each time.
                String[] values = new String[strColHdrs.length];
                for (int i = 0; i < aUser.length; i++) {
                    // The value format `id|First Last` is what the script splits at the first
                    // pipe. Escaping keeps a quote in a name from ending the single-quoted
                    // attribute, e.g. `O'Neil` becomes `O&#39;Neil`. A null name part appends the
                    // text `null`, because `escapeHtml` returns null and `StringBuffer.append`
                    // writes that.
                    values[0] = (new StringBuffer())
                            .append(
                                    "<input type=checkbox name=user_list value='")
                            .append(aUser[i].getUserId()).append("|")
                            .append(escapeHtml(aUser[i].getFirstName())).append(" ")
                            .append(escapeHtml(aUser[i].getLastName())).append("'>")
                            .toString();
                    values[1] = (new StringBuffer()).append(
                            escapeHtml(aUser[i].getFirstName())).append(" ").append(
                            escapeHtml(aUser[i].getLastName())).toString();
                    tmpTbl.addRow(values);
                }
                out.println(tmpTbl.displayTable());
                out.println("<br>");
                // The submit button is tied to `user_list_form`, so pressing it runs
                // `check_user_list_form` through the form's `onsubmit`.
                out
                        .println(UtilBean.getSubmitButton(
                                ctx,
                                ctx
                                        .getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON),
                                "user_list_form", true, null));
                out.println("</form>");

                out.write("\n\n");
                // Output of `TableBean.displayForm` follows the user form inside the body.
                out.print(TableBean.displayForm(ctx, fReq, subMenu));
                out.write("\n</body>\n");

                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n\n");
                out.write("\n");
            } catch (Throwable reRaise) {

                // Default error output: a script that sends the top window to the static error
                // page.
                String msg = "<script language=\"JavaScript\">\n"
                        + "top.document.location.href = \""
                        + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)
                        + "\"\n" + "</script>\n";
                try {
                    // Only errors that are not an `AustinException` are logged here.
                    if ((reRaise instanceof AustinException) == false)
                        Logger.getLogger("jsp.footer").error(
                                "Not an AustinException", reRaise);

                    // The stack trace replaces the redirect only when configuration
                    // `exception_visible` is exactly `"true"` and the context `isAustin()`.
                    final String value = Configuration.getValue(
                            "exception_visible", "");
                    if ("true".equals(value) && (ctx.isAustin())) {
                        CharArrayWriter caw = new CharArrayWriter(1000);
                        PrintWriter pw = new PrintWriter(caw);
                        reRaise.printStackTrace(pw);
                        msg = UtilBean.showError(ctx, caw.toString());
                        pw.close();
                    }
                } catch (Throwable t) {
                } finally {
                    out.println(msg);
                }
            } finally {
                try {
                    // The page's database work is cleaned up first. The performance log is then
                    // written in a fresh transaction and committed; on failure it is rolled back.
                    // `cleanUp` runs once more either way.
                    ctx.getDBContext().cleanUp();

                    ctx
                            .getPerfLog()
                            .end(
                                    (new StringBuffer())
                                            .append("Page::")
                                            .append(
                                                    ctx
                                                            .getPageURL(subMenu))
                                            .toString());
                    ctx.getDBContext().useTransaction();
                    ctx.getPerfLog().dump();
                    ctx.getDBContext().commit();
                } catch (Throwable t) {
                    ctx.getDBContext().rollback();
                    t.printStackTrace();
                    Logger.getLogger("jsp.footer").error(
                            "Performance: rollback", t);
                } finally {
                    ctx.getDBContext().cleanUp();
                }
                FuzaoThread.unregisterThread();
            }

            // Honours a forward target stored on the GUI context, by this request or an earlier
            // one, once the page has run.
            if (ctx != null && ctx.getGUIContext() != null
                    && ctx.getGUIContext().isJSPForwardSet()) {
                StringBuffer strForward = new StringBuffer("");

                HashMap nvPairs = ((AustinContext) ctx).getGUIContext()
                        .getJSPForwardParams();

                // Builds the query string: the first pair gets `?` and later ones `&`, in
                // `HashMap` iteration order, e.g. `{a=1,b=2}` gives `?a=1&b=2`; with no pairs the
                // string stays empty.
                if (nvPairs != null && nvPairs.size() > 0) {
                    Set set = nvPairs.entrySet();
                    Iterator iterator = set.iterator();
                    int i = 0;

                    while (iterator.hasNext()) {
                        Map.Entry me = (Map.Entry) iterator.next();
                        String key = (String) me.getKey();
                        String value = (String) me.getValue();

                        if (i == 0) {
                            strForward
                                    .append((new StringBuffer()).append(
                                            "?").append(key).append("=")
                                            .append(value).append("")
                                            .toString());
                        } else {
                            strForward
                                    .append((new StringBuffer()).append(
                                            "&").append(key).append("=")
                                            .append(value).append("")
                                            .toString());
                        }
                        i++;
                    }
                }

                // The UTF-8 bytes are read back as ISO-8859-1, one char per byte, so `é` becomes
                // the two chars `Ã©`.
                String strOut = new String(strForward.toString().getBytes(
                        "UTF-8"), "ISO8859-1");
                strForward = new StringBuffer((new StringBuffer()).append(
                        ((AustinContext) ctx).getGUIContext()
                                .getJSPForwardURL()).append(strOut)
                        .toString());
                ((AustinContext) ctx).getGUIContext()
                        .setJSPForwardURL(null);
                // All rendered output is discarded so the forward starts on an uncommitted
                // response.
                out.clear();
                pageContext.forward(strForward.toString());
                return;
            }
            out.write("\n");
            out.write("\n");
            out.write("\n</html>\n");
        } catch (Throwable t) {
            // On any error left unhandled above, buffered output is dropped when buffering is on,
            // and the error goes to the container's page-exception handling.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null)
                pageContext.handlePageException(t);
        } finally {
            // Runs on every exit, including the early returns after a forward: releases the tags,
            // then returns the page context to the factory.
            while (!_jspx_stack.empty())
                ((Tag) _jspx_stack.pop()).release();
            if (_jspxFactory != null)
                _jspxFactory.releasePageContext(pageContext);
        }
    }

    // escapes text for use in HTML content and single-quoted attribute values
    private static String escapeHtml(String text) {
        // A null input stays null; callers appending the result then write the text `null`.
        if (text == null) {
            return null;
        }
        // Sized to the input; each of the five special characters grows the buffer, e.g. `A&B<'>`
        // becomes `A&amp;B&lt;&#39;&gt;`.
        StringBuffer escaped = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&':
                escaped.append("&amp;");
                break;
            case '<':
                escaped.append("&lt;");
                break;
            case '>':
                escaped.append("&gt;");
                break;
            case '"':
                escaped.append("&quot;");
                break;
            case '\'':
                escaped.append("&#39;");
                break;
            default:
                escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * Static, so the flag is shared by every instance of this class, while the lock that guards it
     * is taken on the instance.
     */
    private static boolean _jspx_inited = false;

}
