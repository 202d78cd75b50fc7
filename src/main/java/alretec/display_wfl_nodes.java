/*
 * Renders a pop-up HTML page that lists every node of one workflow, chosen by the wfl_id request
 * parameter, in a single multi-row drop-down, with a button that closes the window. A request
 * takes this path: it fetches or creates the session-wide AustinContext, forwards to the login
 * page if the user is not authenticated, and works out page access. It then applies any locale
 * change, records page visits and writes the header, with session-timeout scripts and a breadcrumb
 * path. After that it writes either the node list or a no-privilege warning, and finally the
 * timing footer. Errors become a redirect script, the database context is committed or rolled back
 * and cleaned up, and a forward URL set during the request is followed last.
 */
package alretec;

import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;
import common.web.webobjects.controls.SelectInputCtrl;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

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
 * Workflow nodes page -- lists the nodes of a workflow
 *
 */

public class display_wfl_nodes extends HttpJspBase
{
    /**
     * Page constant used for every per-page lookup below: URL, id, title, menu, access check,
     * activity log and performance statistics.
     */
    static int subMenu = ResourceList.PAGE_OBJ_DISPLAY_WFL_NODES;

    /**
     * Guard so that _jspx_init runs once per class load rather than once per request; it is
     * checked at the top of _jspService.
     */
    private static boolean _jspx_inited = false;

    /**
     * Has an empty body; it is reached only through the one-time guard in _jspService.
     */
    public final void _jspx_init()
        throws JspException
    {
    }

    /**
     * Handles one request end to end. Everything written before a forward must be cleared first,
     * which is why the login and end-of-page forwards call out.clear().
     */
    public void _jspService(HttpServletRequest request,
        HttpServletResponse response)
        throws IOException, ServletException
    {
        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;
        // Holds tag handlers to release in the outer finally; nothing is pushed onto it here, so
        // the release loop runs over an empty stack.
        Stack _jspx_iHelpers = new Stack();

        try
        {
            // Double-checked guard: the unsynchronized test skips the lock on later requests, and
            // the second test inside the lock stops two first requests from both running the init.
            if (!_jspx_inited)
            {
                synchronized (this)
                {
                    if (!_jspx_inited)
                    {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }

            _jspxFactory = JspFactory.getDefaultFactory(); 
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments: no error page URL, a session is required, an 8192-character buffer and
            // auto-flush. Because output is buffered, the forwards further down can still clear it
            // and forward as long as the buffer has not been flushed.
            pageContext =
                _jspxFactory.getPageContext(this, request, response, "", true,
                    8192, true);

            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

            // End om_common/TrigoPageTop.jsp

            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n");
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
            // These three headers keep browsers and proxies from caching the page, so each visit
            // reaches the server and sees current session and workflow state.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");
            out.write("\n\n");
            out.write("\n\n");
            // Charset taken from Const.CHARSET_VALUE, the same value written into the meta tag in
            // the head section.
            response.setContentType("text/html; charset=" +
                Const.CHARSET_VALUE);
            out.write("\n");

            AustinContext ctx = null;
            // Locking the session stops two concurrent requests of the same session from each
            // creating a context and overwriting the other's attribute.
            synchronized (session)
            {
                ctx = (AustinContext) pageContext.getAttribute("ctx",
                        PageContext.SESSION_SCOPE);

                // The first page of a session creates the context through Beans.instantiate and
                // stores it in session scope, so every later page of that session shares its
                // security, GUI, locale and database state.
                if (ctx == null)
                {
                    try
                    {
                        ctx = (AustinContext) Beans.instantiate(this
                            .getClass().getClassLoader(),
                            "common.context.AustinContext");
                    }
                    catch (ClassNotFoundException exc)
                    {
                        throw new InstantiationException(exc.getMessage());
                    }
                    catch (Exception exc)
                    {
                        throw new ServletException(
                            " Cannot create bean of class " +
                            "common.context.AustinContext", exc);
                    }

                    pageContext.setAttribute("ctx", ctx,
                        PageContext.SESSION_SCOPE);
                }
            }

            out.write("\n");

            // End om_common/TrigoPageTopCtx.jsp

            FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

            // Any supplied trigo_login value other than what checkString treats as absent makes
            // the context reinitialize itself from this request before the validity check below.
            String trigoLogin = StringUtils.checkString(fuzaoRequest
                .getParameter("trigo_login"), null);

            if (null != trigoLogin)
            {
                ctx.initializeContextFromRequest(fuzaoRequest);
            }

            // Unauthenticated users are sent to the login page, and this request produces no other
            // output.
            if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
            {
                String retUrl = null;

                // A return URL is kept only for the secure-invoker page or a request that carried
                // trigo_login; otherwise a null forward URL is stored.
                if ((subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER) ||
                        (null != trigoLogin))
                {
                    retUrl = fuzaoRequest.getRequestURI() + "?" +
                            fuzaoRequest.getQueryString();
                }

                ctx.getGUIContext().setJSPForwardURL(retUrl);
                out.write("\n");

                // Clears the newlines already buffered so the forward starts from an empty
                // response.
                out.clear();
                pageContext.forward("" +
                    Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");

                return;
            }

            try
            {
                // Registers this thread under the page URL; the matching unregisterThread call
                // sits in the finally block, so it runs even when the page fails.
                FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
                // Resets the performance log and opens the outer "Page::" section, which is closed
                // in the finally block just before the log is dumped.
                ctx.getPerfLog().reset();
                ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

                // True only when the user lacks the "<pageId>__view" action and the page is none
                // of the exempt pages: no-privilege, sign-out, effective company, renderer or item
                // workflow step.
                boolean restricted = ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
                        (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)) &&
                        (!((ISecurityAccessHandler) ctx.getSecurityContext())
                                 .hasAccess(ObjectActionInfo.getObjectActionId(
                            ctx.getPageId(subMenu) + "__view"))) &&
                        (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
                                (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
                        (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
                        (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);

                // Pages flagged as restricted to Austin users are denied to all other users.
                boolean austinOnlyDenied = ctx.getPageAustinOnlyFlag(subMenu) &&
                        (!ctx.isAustin());

                // Pages whose id begins with "HELP_" (indexOf == 0) are never marked invalid,
                // whatever the two flags say.
                if ((restricted || austinOnlyDenied) &&
                    (ctx.getPageId(subMenu).indexOf("HELP_") != 0))
                {
                    // The flag lives in the session context. The body branch below reads it to
                    // choose the warning, and the warning branch sets it back to true so the next
                    // page of the session starts valid.
                    ctx.setValid(false);
                }

                ctx.getGUIContext().setCurrentSubMenu(subMenu);

                int cid = ctx.getCompanyId();
                out.write("\n\n");
                out.write("\n");
                out.write("\n");
                out.write(" \n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write(
                    "\n\n<!-- i18n_begin -->\n");
                out.write(
                    "\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end -->\n\n");
                out.write("\n");
                out.write("\n");
                //  js:show START
                String style_css = "";

                // When GB18030 support is switched on in configuration, a font-family style
                // attribute is inserted into the popup cell markup written by the show() script
                // below.
                if (Configuration.getValue("GB18030_enabled", "off")
                                     .equals("on"))
                {
                    style_css = "style=\"font-family:宋体-18030\"";
                }

                out.write(
                    "\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
                // Client-side show(obj) shows the selected option's text in a popup. It measures
                // the needed width first with a hidden popup and then opens the real one at the
                // mouse offset.
                out.write(
                    "\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
                out.print(style_css);
                out.write(
                    " style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n");
                //  js:show END

                // Client side performance tracking
                out.write(
                    "\n<script>var initialTime = (new Date()).valueOf();</script>\n");
                // End Client side performance...
                // End za/om_common/TrigoPageHeader.jsp

                // Locale change
                AustinTimer timer = new AustinTimer();

                // A locale parameter is split on underscores into language, country and variant;
                // for example "en_US" gives language "en", country "US" and variant "".
                // StringTokenizer skips empty tokens, so "_US" yields language "US".
                if (null != fuzaoRequest.getParameter("locale"))
                {
                    String localeString = fuzaoRequest.getParameter("locale");
                    String country = "";
                    String variant = "";
                    String language = "";
                    StringTokenizer st = new StringTokenizer(localeString, "_");

                    if (st.hasMoreTokens())
                    {
                        language = st.nextToken();

                        if (st.hasMoreTokens())
                        {
                            country = st.nextToken();

                            if (st.hasMoreTokens())
                            {
                                variant = st.nextToken();
                            }
                        }
                    }

                    // Set before the html tag is written, so the RTL check below already uses the
                    // new locale in this same response.
                    ctx.getLocaleContext()
                       .setLocale(new Locale(language, country, variant));
                }

                // Log page visit based on security context logging flag
                if (1 == (1 & ((IUserData) ctx.getSecurityContext())
                                                  .getLogFlag()))
                {
                    int userId = ((IUserData) ctx.getSecurityContext())
                        .getUserId();
                    // Austin users' visits are recorded under the company they are currently
                    // working in (cid); other users' visits are recorded under their own company.
                    int recCompanyId = ctx.isAustin() ? cid : ((IUserData) ctx.getSecurityContext()).getCompanyId();

                    GenSecLogUseractivityTable.insert(ctx,
                        new GenSecLogUseractivity(userId,
                            recCompanyId,
                            subMenu, new Date()));
                }

                ctx.getLocalContext().setPage(subMenu);

                // End of logging of page visit
                ctx.getPerfLog().begin("Page::Header::" +
                    ctx.getPageURL(subMenu));

                // Any look named in display_look is built before the stylesheet is printed from
                // the look further down, so the change takes effect on this page.
                if (null != fuzaoRequest.getParameter("display_look"))
                {
                    ctx.getGUIContext()
                       .buildLook(fuzaoRequest.getParameter("display_look"));
                }

                // End Server side performance tracking
                // Add Head File
                out.write("\n\n<html ");

                // Bidirectional-region locales get dir="RTL" on the html element.
                if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()))
                {
                    out.write(" dir=\"RTL\" ");
                }

                out.write(">\n<head>\n<title>");
                out.print(Tools.displayTitle(ctx, subMenu));
                out.write(
                    "</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
                out.print(Const.CHARSET_VALUE);
                out.write("\">\n\n");
                out.print(UtilBean.getHeadFont());
                out.write("\n<script src=\"/js/tools.js\"></script>\n\n");

                out.write(
                    "\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
                out.write("\n\n");
                out.print(ctx.getGUIContext().getLook().getStyleSheet());
                out.write("\n\n");
                out.print(UtilBean.getAppFont(ctx));
                out.write("\n\n");
                // add session reset functionality

                int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue(
                            "max_inactive_interval"), 30 * 60);
                // One sixth of the timeout. With the default 1800 s it is
                // 300 s, so the client prompts after (1800-300)*1000 = 1500000 ms and the message
                // shows 300/60 = 5 minutes.
                int warningInterval = maxInactiveInterval / 6;
                // Client-side timeout prompt. Each scheduled check compares the time since the
                // last post with (max_inactive_interval - warningInterval) * 1000 ms. When that
                // time is reached, the user is asked to confirm, and confirming submits a form to
                // /blank.jsp to keep the session alive. Otherwise the check is rescheduled for the
                // remaining difference.
                out.write(
                    "\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                out.print((maxInactiveInterval - warningInterval) *
                    1000);
                out.write(")\n        {\n            if (window.confirm(\"");
                // The message argument is the warning in whole minutes, from integer division: 300
                // / 60 = 5, while a 100-second warning would show 1.
                out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,
                        new Object[] { (warningInterval / 60) + "" }));
                out.write(
                    "\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((maxInactiveInterval - warningInterval) *
                    1000);
                out.write(
                    ");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((maxInactiveInterval - warningInterval) *
                    1000);
                out.write(
                    "-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                out.print((maxInactiveInterval - warningInterval) *
                    1000);
                out.write(
                    ")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
                out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,
                        new Object[] { (warningInterval / 60) + "" }));
                out.write(
                    "\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((maxInactiveInterval - warningInterval) *
                    1000);
                out.write(
                    ");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((maxInactiveInterval - warningInterval) *
                    1000);
                // IE4 browsers get a hidden iframe and form in this page. Other browsers get a
                // small popup window that carries its own reset form and confirm prompt.
                out.write(
                    "-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((maxInactiveInterval - warningInterval) *
                    1000);
                out.write(
                    ");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((maxInactiveInterval - warningInterval) *
                    1000);
                out.write(");\n    }\n</script>\n\n");
                out.write(
                    "<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
                out.print(UtilBean.getToolbarPos(ctx));
                out.write(
                    "\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

                /* path stuff */
                StringBuffer pathTable = new StringBuffer();
                // Breadcrumb row, built from the current menu up to the root. Each parent's cell
                // and a separator image are placed in front of the row built so far.
                StringBuffer pathRow = new StringBuffer();
                TopMenu2 lastMenu = ctx.getMenu(subMenu);
                IColorScheme cs = ctx.getGUIContext()
                                     .getColorScheme(lastMenu.getColorSchemeName());

                // Cell markup uses single-quoted attributes so the finished table can be placed
                // inside the double-quoted JavaScript string further down.
                pathTable.append(
                    "<table cellspacing=0 cellpadding=1 border=0> <tr> ");

                // The current page's cell is plain bold text with width 100%; only ancestor cells
                // are links, and they load into rightframe.
                pathRow.append(
                    "<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
                pathRow.append("<b><font color='#111111'>");
                pathRow.append(lastMenu.getMainPageName(ctx));
                pathRow.append("</font></b></td>");

                // Example with menus A > B > C, where C is current: the first pass prepends B's
                // link, the second prepends A's link, which gives [A] sep [B] sep [C].
                while (lastMenu.getParentMenu() != null)
                {
                    lastMenu = lastMenu.getParentMenu();

                    // The topmost menu, which has no parent, is shown by its name; intermediate
                    // menus are shown by their main page name.
                    String lastMenuString = (null == lastMenu.getParentMenu()) ? lastMenu.getName()
                                                                               : lastMenu.getMainPageName(ctx);
                    // The old row is kept and appended after the new cell, which puts ancestors to
                    // the left.
                    StringBuffer previousRow = pathRow;
                    pathRow = new StringBuffer();

                    pathRow.append(
                        "<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
                    pathRow.append(ctx.getPageURL(lastMenu.getMainPageId()));
                    pathRow.append("'><b><font color='#111111'>");
                    pathRow.append(lastMenuString);
                    pathRow.append("</font></b></a></td>");
                    pathRow.append("<td valign='middle'>" +
                        cs.getSeparatorImgTag(ctx) + "</td>");
                    pathRow.append(previousRow);
                }

                pathTable.append(pathRow);
                pathTable.append("</tr></table>");

                /* end path stuff */
                out.write(
                    "\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

                // Add current page to  list of links if bookmarkable
                if (ctx.getPageAddFlag(subMenu))
                {
                    String bookmarkText = "<a class=popupMenu target=rightframe href=\"";
                    bookmarkText += ctx.getPageURL(subMenu);
                    bookmarkText += "\">";
                    bookmarkText += "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">";
                    bookmarkText += ctx.getPageTitle(subMenu) + "</td></a>";
                    out.write("\n   page_bookmark_mylinks_submenu_id = '");
                    out.print(ctx.getPageId(subMenu));
                    out.write(
                        "';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
                    out.print(subMenu);
                    out.write("', '");
                    // Escaped because the link markup contains double quotes and is placed inside
                    // a single-quoted JavaScript string literal.
                    out.print(StringUtils.escapeForJS(bookmarkText));
                    out.write("');\n           }\n        }\n    }\n");
                }

                out.write(
                    "\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
                // If the parent window has a path_of_active_page element, the breadcrumb table is
                // placed into it.
                out.print(pathTable.toString());
                out.write("\";\n    }\n}\n\n</script>\n\n");
                // Hidden fields carry both the numeric page constant and its string page id.
                out.println(
                    "<input type=hidden name=pageId value='" + subMenu + "'>");
                out.println(
                    "<input type=hidden name=pageStr value='" +
                    ctx.getPageId(subMenu) + "'>");
                // Closes the header timing section and opens the body section, which ends after
                // the valid/invalid branch whichever way it goes.
                ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
                ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

                // The validity flag was cleared above when access was denied; only valid requests
                // see the node list.
                if (ctx.isValid())
                {
                    // Include smartrenderer - main
                    out.write(
                        "\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
                    // SMARTRENDERER carries localized messages, escaped for JavaScript, for client
                    // scripts to use.
                    out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL)
                                        .toString()));
                    out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
                    out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED)
                                        .toString()));
                    out.write(
                        "\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
                    // End smartrenderer - main
                    out.write(
                        "\n\n<script language='JavaScript'>\n\n    function isHere() {\n        if (opener == null || opener.closed)\n            return false;\n        return true;\n    }\n\n    function returnToParent() {\n        if (!isHere())\n            alert(\"");
                    out.print(ctx.getMessage(ResourceList.WORKFLOW_INFO_SOURCE_WINDOW_CLOSED)
                                  .toString());
                    // returnToParent() calls postWflNodesRes() on the opener window, or alerts if
                    // the opener is closed. The close button below does not use it.
                    out.write(
                        "\");\n        else\n        {\n            opener.postWflNodesRes();\n        }\n    }\n\n</script>\n\n");

                    BackLink backLink = new BackLink(fuzaoRequest);
                    ButtonList buttonList = new ButtonList();

                    // Read with a default of "-1" but not used further on this page.
                    String doit = StringUtils.checkString(fuzaoRequest.getParameter(
                                "doit"), "-1");
                    // A missing or non-numeric wfl_id gives -1, which is passed unchanged to the
                    // workflow lookup.
                    int wfl_id = StringUtils.checkInt(fuzaoRequest.getParameter(
                                "wfl_id"), -1);
                    ctx.getCompanyId();
                    // Collects the nodes of the selected workflow through getUnionOfAllNodes.
                    ArrayList nodes = ctx.getWorkflowMgr().getWorkflowById(wfl_id).getUnionOfAllNodes();
                    // Two parallel arrays indexed by count: node paths in list_values and node
                    // ids, as strings, in list_items.
                    String[] list_values = new String[nodes.size()];
                    String[] list_items = new String[nodes.size()];
                    int count = 0;
                    for (INode node : (ArrayList<INode>) nodes)
                    {
                        list_values[count] = node.getPath();
                        list_items[count++] = node.getId() + "";
                    }

                    // One-column table with a localized title. Its empty message is set as well,
                    // though the single row added below is always present.
                    TableBean nodesList = new TableBean(fuzaoRequest, ctx, subMenu, ctx.getMessage(ResourceList.WORKFLOW_INFO_WORKFLOW_NODES)
                            .toString(), 1, null, null, "");

                    nodesList.setMsgIfEmpty(ctx.getMessage(ResourceList.WORKFLOW_INFO_NO_NODES_AVAILABLE)
                        .toString());

                    String[] currentRow = new String[1];
                    // Ids are passed as the item array and paths as the value array, with an empty
                    // selection.
                    SelectInputCtrl nodeListCtrl = UtilBean.dropDownCtrl(ctx, "nodes_userList",
                            list_items, list_values, "", "", true);
                    // Size 20 makes the drop-down show as a list box 20 rows tall.
                    nodeListCtrl.setSize(20);
                    nodeListCtrl.setStyle(2);

                    // With no nodes, the cell shows the no-nodes message in place of an empty
                    // control.
                    if (list_items.length > 0)
                    {
                        currentRow[0] = nodeListCtrl.toString();
                    }
                    else
                    {
                        currentRow[0] = ctx.getMessage(ResourceList.WORKFLOW_INFO_NO_NODES_AVAILABLE)
                            .toString();
                    }

                    nodesList.addRow(currentRow);

                    out.println(nodesList.displayTable() + "<p>");

                    // The only button closes the pop-up window on the client and returns false, so
                    // nothing is submitted.
                    buttonList.addButton(UtilBean.getSubmitButtonJS(ctx,
                            ctx.getMap(ResourceList.COMMON_MAP_CLOSE_WINDOW),
                            ctx.getMessage(ResourceList.WORKFLOW_INFO_RETURN_TO_MAIN_WINDOW)
                                .toString(), "onclick='self.close(); return false'",
                            true, null));
                    out.write("\n\n");
                    // Back-link state goes into the form, which is then closed; the scroller and
                    // buttons follow outside it.
                    out.print(backLink.getIntoForm());
                    out.write("\n</form>\n");
                    out.write("\n");
                    out.print(ctx.getGUIContext().getLook().getScroller(subMenu, buttonList));
                    out.write("\n");
                    out.print(buttonList);
                    out.write("\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("\n\n\n<!-- start footer -->\n\n");
                }
                else
                {
                    // User has no privilege to access the page
                    out.println(ctx.getGUIContext()
                                     .getLook()
                                     .startParagraph(subMenu, "Warning", -1));
                    // Warning shown in place of the body when access was denied above.
                    out.println(
                        "You do not have privilege to access this page.<br>");
                    out.println(ctx.getGUIContext().getLook().endParagraph());

                    // Resets the shared session flag so the denial applies only to this request.
                    ctx.setValid(true);
                }

                ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
                // Client time runs from the initialTime recorded in the header script up to this
                // point.
                out.write(
                    "\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

                // Logging for JSP logging
                try
                {
                    // The timer started just before the locale handling, so the server time covers
                    // the header and the body. Any failure here is only printed, so timing can
                    // never break the page.
                    timer.stop();
                    out.println(
                        "sPerformance += \"[Server (ms): " +
                        timer.getDiff() + "]\";");
                    // Adds this request's server time to the per-page performance statistics.
                    AustinPerformance.update(subMenu, timer.getDiff());
                }
                catch (Throwable all)
                {
                    all.printStackTrace();
                }

                out.write("\n// alert(sPerformance);\n</script>\n\n");
                out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));
                out.write("       \n\n</body>\n</html>\n");
                out.write("\n");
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
            catch (Throwable e)
            {
                // Default error output is a script that sends the whole window to the static error
                // page.
                String redirectJs = "<script language=\"JavaScript\">\ntop.document.location.href = \"" +
                    Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) +
                    "\"\n" + "</script>\n";

                try
                {
                    // Exceptions that are not AustinException are logged to the jsp.footer logger
                    // before output is built.
                    if (!(e instanceof AustinException))
                    {
                        Logger.getLogger("jsp.footer")
                              .error("Not an AustinException", e);
                    }

                    // Only when exception_visible is "true" and the user is an Austin user is the
                    // stack trace shown in the page in place of the redirect.
                    if (("true".equals(Configuration.getValue("exception_visible", ""))) &&
                            ctx.isAustin())
                    {
                        CharArrayWriter caw = new CharArrayWriter(1000);
                        PrintWriter pw = new PrintWriter(caw);

                        e.printStackTrace(pw);
                        redirectJs = UtilBean.showError(ctx, caw.toString());

                        pw.close();
                    }
                }
                catch (Throwable throwable)
                {
                    // Errors while building the error output are ignored.
                }
                finally
                {
                    // Runs in the finally block, so the redirect or the error display is printed
                    // even if logging or formatting failed.
                    out.println(redirectJs);
                }
            }
            finally
            {
                try
                {
                    // Cleanup order: clean the database context, close the outer timing section,
                    // start a transaction, dump the performance log and commit. A failure at any
                    // step rolls the transaction back.
                    ctx.getDBContext().cleanUp();
                    // End logging for JSP
                    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                    ctx.getDBContext().useTransaction();
                    ctx.getPerfLog().dump();
                    ctx.getDBContext().commit();
                }
                catch (Throwable t)
                {
                    ctx.getDBContext().rollback();
                    t.printStackTrace();
                    Logger.getLogger("jsp.footer")
                          .error("Performance: rollback", t);
                }
                finally
                {
                    // Runs after both the commit and rollback paths, so the database context is
                    // cleaned up in every case.
                    ctx.getDBContext().cleanUp();
                }

                // Pairs with registerJSP above; it runs whether the page body succeeded or failed.
                FuzaoThread.unregisterThread();
            }

            // Forward the request at the end if a forward URL was set.
            if (null != ctx && null != ctx.getGUIContext() &&
                    ctx.getGUIContext().isJSPForwardSet())
            {
                StringBuffer query = new StringBuffer("");
                HashMap params = ctx.getGUIContext().getJSPForwardParams();

                // Parameters are joined as "?k1=v1&k2=v2" in HashMap iteration order. The first
                // entry gets "?" and later entries get "&".
                if (null != params && params.size() > 0)
                {
                    int count = 0;

                    for (Map.Entry me : (Set<Map.Entry>) params.entrySet())
                    {
                        String key = (String) me.getKey();
                        String value = (String) me.getValue();

                        if (0 == count)
                        {
                            query.append("?" + key + "=" + value + "");
                        }
                        else
                        {
                            query.append("&" + key + "=" + value + "");
                        }

                        count++;
                    }
                }

                // Each character of the query is encoded as UTF-8 and every byte is read back as
                // one ISO8859-1 character. For example, "é" becomes two characters.
                String url = ctx.getGUIContext().getJSPForwardURL() +
                    new String(query.toString().getBytes("UTF-8"), "ISO8859-1");
                // Cleared before forwarding so the same forward is not triggered again by the next
                // page of the session.
                ctx.getGUIContext().setJSPForwardURL(null);

                // Drops the page already buffered so the forward target writes the whole response.
                out.clear();
                pageContext.forward(url);

                return;
            }

            out.write("\n");
            out.write("\n");
            out.write("\n");
        }
        catch (Throwable t)
        {
            // An unbuffered writer has size 0, so clearBuffer is called only when there is a
            // buffer to clear.
            if (out != null && out.getBufferSize() != 0)
            {
                out.clearBuffer();
            }

            // Passes failures from any stage, including the forward, to the container's page
            // exception handling.
            if (pageContext != null)
            {
                pageContext.handlePageException(t);
            }
        }
        finally
        {
            while (!_jspx_iHelpers.empty())
            {
                ((Tag) _jspx_iHelpers.pop()).release();
            }

            // The page context is returned to the factory in every case, including after forwards
            // and exceptions.
            if (_jspxFactory != null)
            {
                _jspxFactory.releasePageContext(pageContext);
            }
        }
    }
}
