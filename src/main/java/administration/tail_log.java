/*
 * Builds an administration page that lists the files in the server's log directory and one level
 * of its subdirectories, with modification time and size, plus a form that opens a tail view of
 * the chosen file in a popup window. _jspService sets up the page context and a session-scoped
 * AustinContext, and forwards to login when the security context is not valid. It then checks view
 * rights, records user activity and writes the header scripts, breadcrumb and bookmark before the
 * body. The listing is gathered into a map keyed by directory path and printed in sorted order.
 * Afterwards the performance log is committed and any forward queued on the GUI context is
 * followed.
 */
package administration;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TreeSet;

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
 * A servlet page: one instance serves all requests, so only the static fields are shared state,
 * and everything per request lives in locals of _jspService.
 */
public class tail_log extends HttpJspBase {

    /**
     * Page identifier used for every lookup on this page: URL, page id, title, access checks, the
     * activity log row and the performance statistics.
     */
    static int      subMenu       = ResourceList.PAGE_OBJ_TAIL_LOG;

    static final String cvsHeader =
        "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/administration/tail_log.jsp#1 $";

    static final String cvsTagName = "$Name$";

    /**
     * Set once the first request has run _jspx_init; static, so every instance of this class sees
     * the same flag.
     */
    private static boolean _jspx_inited = false;

    /**
     * Empty one-time hook, run by _jspService before the first request is served.
     */
    public final void _jspx_init()
        throws JspException {
    }

    /**
     * Renders the whole response into the buffered JspWriter. Early returns happen for the login
     * forward and the queued forward; both still pass through the outer finally, which releases
     * the page context.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;
        // Pool of tag handlers that the outer finally pops and releases.
        Stack _jspx_tagPool0 = new Stack();

        try {
            // The flag is checked again inside the lock so that two concurrent first requests run
            // _jspx_init only once.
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
            // Session enabled, 8192-byte buffer, auto-flush on. Output stays in this buffer until
            // it fills, which is what lets the later out.clear calls drop what was written before
            // a forward.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;
            out.write("<!--\n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Acme Inc.\n-->\n\n");
            out.write('\n');
            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write('\n');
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
            // Disable the pages cache.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");
            out.write("\n\n");
            out.write("\n\n");
            ((javax.servlet.http.HttpServletResponse) response).setContentType("text/html; charset=" + Const.CHARSET_VALUE);
            out.write('\n');
            AustinContext ctx = null;
            boolean _jspx_specialCtx = true;
            // Locking the session keeps two concurrent requests of one session from each creating
            // and storing a different context.
            synchronized (session) {
                ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null) {
                    _jspx_specialCtx = false;
                    try {
                        // Built with this page's class loader only when the session has none yet;
                        // _jspx_specialCtx turns false to mark a fresh context.
                        ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(),
                            "common.context.AustinContext");
                    } catch (ClassNotFoundException exc) {
                        // Both failure paths leave the page through the outer catch, which hands
                        // the throwable to handlePageException.
                        throw new InstantiationException(exc.getMessage());
                    } catch (Exception exc) {
                        throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }
            out.write('\n');
            FuzaoRequest fzreq = new FuzaoRequest(request);
            // checkString yields null when the parameter is absent, so only a request that carries
            // trigo_login reinitializes the context from its parameters.
            String trigoLogin = StringUtils.checkString(fzreq.getParameter("trigo_login"), null);
            if (null != trigoLogin) {
                ctx.initializeContextFromRequest(fzreq);
            }
            // When the user is not signed in, the page stores a return URL and forwards to the
            // login page instead of rendering.
            if (!ctx.getSecurityContext().isValid()) {
                String redirectAfterValid = null;
                // A return URL is kept only for the secure invoker page or a request with
                // trigo_login. For example, a request to tail_log with query trigo_login=x stores
                // ".../tail_log?trigo_login=x". Otherwise the stored URL is null.
                if (subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER && null == trigoLogin) {
                    redirectAfterValid = null;
                } else {
                    redirectAfterValid = fzreq.getRequestURI() + "?" + fzreq.getQueryString();
                }
                ctx.getGUIContext().setJSPForwardURL(redirectAfterValid);
                out.write('\n');
                // Send us to the Login Page.
                out.clear();
                // The clear just before this empties the buffer, so the forward can still replace
                // the response. The return comes before the inner try, so its finally (DB cleanup,
                // unregisterThread) does not run on this path.
                pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
                return;
            }
            try {
                // Paired with FuzaoThread.unregisterThread in the inner finally, which runs
                // whether rendering succeeds or fails.
                FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
                // The reset drops timings left over in the session's perf log; the "Page::" span
                // begun here is ended in the inner finally just before dump.
                ctx.getPerfLog().reset();
                ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
                // Denied when the page is not one of the exempt pages and the user lacks the
                // action named page id plus "__view". For a page id "X", that is the action id for
                // "X__view".
                boolean deniedAccess = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
                    && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                    && (!ctx.getSecurityContext().hasAccess(
                        ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))));
                // Each &= clears the denial for a page that needs no view permission; with subMenu
                // fixed, these matter only if it holds one of those values.
                deniedAccess &= (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY); // Effective company
                                                                                    // page doesn't need
                                                                                    // 'view' permission
                deniedAccess &= (subMenu != ResourceList.PAGE_OBJ_RENDERER); // Renderer page doesn't
                                                                             // need 'view' permission
                deniedAccess &= (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP); // Item workflow
                                                                                       // step page
                                                                                       // doesn't need
                                                                                       // 'view'
                                                                                       // permission
                deniedAccess &= (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT); // Sign out page doesn't
                                                                             // need 'view' permission
                boolean austinOnlyPage = ((ctx.getPageAustinOnlyFlag(subMenu)) && (!ctx.isAustin()));

                // Pages whose id starts with "HELP_" are never marked. Rendering is not stopped
                // here: the flag makes the body print a no-privilege warning instead of the
                // listing.
                if ((deniedAccess || austinOnlyPage) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0)) {
                    ctx.setValid(false);
                }

                ctx.getGUIContext().setCurrentSubMenu(subMenu);
                // Used as the company of the activity log row when ctx.isAustin() is true.
                int company = ctx.getCompanyId();

                out.write("\n\n");
                out.write('\n');
                out.write('\n');
                out
                    .write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Inc.\n--> \n");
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
                out.write("\n\n");
                out.write("<!-- i18n_begin by asmith, 2004-07-19 -->\n");
                out
                    .write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by asmith, 2004-07-19 -->\n\n");
                out.write("\n");
                out.write("\n");
                // Empty unless the GB18030_enabled setting is exactly "on"; the style is spliced
                // into the popup cell of the show() script below.
                String strGB18030Style = "";
                if (Configuration.getValue("GB18030_enabled", "off").equals("on")) {
                    strGB18030Style = "style=\"font-family:宋体-18030\"";
                }
                out
                    .write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
                out
                    .write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by bjones, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
                out.print(strGB18030Style);
                out
                    .write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

                // Stopped near the end of the page; its getDiff goes into the client-side
                // performance string and into AustinPerformance.update for this page.
                AustinTimer perfTimer = new AustinTimer();

                // The parameter is split on "_" into language, country and variant. "fr_CA"
                // becomes Locale("fr","CA",""). Tokens past the third are ignored, and
                // StringTokenizer skips empty tokens, so "fr__X" gives language "fr" and country
                // "X".
                if (null != fzreq.getParameter("locale")) {

                    String localeName = fzreq.getParameter("locale");
                    String country = "";
                    String variation = "";
                    String language = "";
                    StringTokenizer tokens = new StringTokenizer(localeName, "_");
                    if (tokens.hasMoreTokens()) {
                        language = tokens.nextToken();
                        if (tokens.hasMoreTokens()) {
                            country = tokens.nextToken();
                            if (tokens.hasMoreTokens()) {
                                variation = tokens.nextToken();
                            }
                        }
                    }
                    ctx.getLocaleContext().setLocale(new Locale(language, country, variation));
                }

                // insert log data

                if ((1 & ctx.getSecurityContext().getLogFlag()) == 1) {
                    // Runs only when bit 0 of the user's log flag is set. Each view inserts one
                    // row holding the user id, the company, this page and the current time. The
                    // company is the context's company when ctx.isAustin() is true, else the
                    // user's own.
                    int usr = ctx.getSecurityContext().getUserId();
                    int usrC = (ctx.isAustin() ? company : ctx.getSecurityContext().getCompanyId());
                    GenSecLogUseractivity log_el = new GenSecLogUseractivity(usr, usrC, subMenu, new java.util.Date());
                    GenSecLogUseractivityTable.insert(ctx, log_el);
                }

                // Records this page as current in the local context before the header is built.
                ctx.getLocalContext().setPage(subMenu);

                // Times the header section; ended after the hidden page id fields are written.
                ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

                // Must run before getLook().getStyleSheet() is printed below, or the chosen look
                // would not affect this response.
                if (null != fzreq.getParameter("display_look")) {
                    ctx.getGUIContext().buildLook(fzreq.getParameter("display_look"));
                }

                out.write("\n\n<html ");
                // Uses the locale just set from the request parameter, if any, so a right-to-left
                // locale takes effect on the same page.
                if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
                    out.write(" dir=\"RTL\" ");
                }
                out.write(">\n<head>\n<title>");
                out.print(Tools.displayTitle(ctx, subMenu));
                out
                    .write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
                out.print(Const.CHARSET_VALUE);
                out.write("\">\n\n");
                out.print(UtilBean.getHeadFont());
                out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
                out
                    .write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
                out.write("\n\n");
                out.print(ctx.getGUIContext().getLook().getStyleSheet());
                out.write("\n\n");
                out.print(UtilBean.getAppFont(ctx));
                out.write("\n\n");
                // Session length in seconds from max_inactive_interval, 1800 when unset. The
                // warning fires one sixth before the end. With 1800: fudge is 300, timers fire at
                // (1800-300)*1000 = 1500000 ms, and the message shows 300/60 = 5 minutes.
                int update_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
                int fudge_factor = (int) (update_interval / 6);
                // The client script records the time of the last post and re-arms a timer for the
                // remaining time. Once the warning point is reached it asks the user and, on
                // consent, submits a form to /blank.jsp to keep the server session alive.
                out
                    .write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                out.print((update_interval - fudge_factor) * 1000);
                out.write(")\n        {\n            if (window.confirm(\"");
                out
                    .print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { fudge_factor / 60
                        + "" }));
                out
                    .write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((update_interval - fudge_factor) * 1000);
                out
                    .write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((update_interval - fudge_factor) * 1000);
                out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                out.print((update_interval - fudge_factor) * 1000);
                // In the popup variant the confirm dialog and reset form run inside a small window
                // written on the fly; on consent it re-arms the timer in the opener.
                out
                    .write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
                out
                    .print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { fudge_factor / 60
                        + "" }));
                out
                    .write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((update_interval - fudge_factor) * 1000);
                out
                    .write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((update_interval - fudge_factor) * 1000);
                // When the IE4 flag is true, a hidden iframe is the form's target, so the
                // keep-alive request does not navigate the page; otherwise the popup variant is
                // used.
                out
                    .write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((update_interval - fudge_factor) * 1000);
                out
                    .write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((update_interval - fudge_factor) * 1000);
                out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
                out.print(UtilBean.getToolbarPos(ctx));
                out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

                // The breadcrumb is built from the current menu outward. Each parent's linked cell
                // and separator are placed in a new buffer before the text so far. For menu C
                // under B under root A, the result reads A link, separator, B link, separator, C
                // in bold text.
                StringBuffer m_breadcrumb = new StringBuffer();
                StringBuffer m_subcrumb = new StringBuffer();
                TopMenu2 menu = ctx.getMenu(subMenu);
                // The scheme comes from the current menu before the loop moves menu up to its
                // parents, so every separator image uses this page's colour scheme.
                IColorScheme scheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());

                m_breadcrumb.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

                m_subcrumb.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");

                m_subcrumb.append("<b><font color='#111111'>");
                m_subcrumb.append(menu.getMainPageName(ctx));
                m_subcrumb.append("</font></b></td>");

                while (menu.getParentMenu() != null) {

                    menu = menu.getParentMenu();
                    // The topmost menu, with no parent, is labelled by getName; intermediate menus
                    // by their main page name.
                    String menuName = (null == menu.getParentMenu() ? menu.getName() : menu.getMainPageName(ctx));
                    StringBuffer before = m_subcrumb;
                    m_subcrumb = new StringBuffer();
                    m_subcrumb.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
                    m_subcrumb.append(ctx.getPageURL(menu.getMainPageId()));
                    m_subcrumb.append("'><b><font color='#111111'>");
                    m_subcrumb.append(menuName);
                    m_subcrumb.append("</font></b></a></td>");
                    m_subcrumb.append("<td valign='middle'>" + scheme.getSeparatorImgTag(ctx) + "</td>");
                    m_subcrumb.append(before);
                }

                // The finished row is wrapped in one table and written by script into the parent
                // document's path_of_active_page element, when both exist.
                m_breadcrumb.append(m_subcrumb);
                m_breadcrumb.append("</tr></table>");

                out
                    .write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

                // For pages with the add flag, the script offers a bookmark link to the left
                // frame's LastVisitedModule. Each frame level is null-checked, so the page also
                // works outside that frameset.
                if (ctx.getPageAddFlag(subMenu)) {
                    String bookmark =
                        "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">"
                            + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
                            + ctx.getPageTitle(subMenu) + "</td></a>";

                    out.write("\n   page_bookmark_mylinks_submenu_id = '");
                    out.print(ctx.getPageId(subMenu));
                    out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
                    out.print(subMenu);
                    out.write("', '");
                    out.print(StringUtils.escapeForJS(bookmark));
                    out.write("');\n           }\n        }\n    }\n");

                }

                out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
                out.print(m_breadcrumb.toString());
                out.write("\";\n    }\n}\n\n</script>\n\n");
                // Invisible page id tags
                out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
                out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");
                // Closes the header span begun before the html tag.
                ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

                ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

                // The invalid mark set by the access check produces only a warning. Resetting it
                // to true matters because ctx is session-scoped and would otherwise deny the next
                // page too.
                if (!ctx.isValid()) {
                    // Display no privileges.
                    out
                        .println(ctx.getGUIContext().getLook().startParagraph(subMenu,
                            "Warning", -1));
                    out.println("You do not have privilege to access this page.<br>");
                    out.println(ctx.getGUIContext().getLook().endParagraph());
                    ctx.setValid(true);
                } else {

                    // Messages placed in JavaScript strings are passed through escapeForJS.
                    out
                        .write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
                    out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL)
                        .toString()));
                    out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
                    out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED)
                        .toString()));
                    out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
                    out.write("\n\n");

                    // The trailing slash lets subdirectory names be appended directly when the
                    // second pass builds their paths.
                    final String fullLogDirName = Const.TOP + "/logs/";
                    String errMsg = "";

                    File filesDir = new File(fullLogDirName);
                    Date tmpDate = new Date(0);

                    // openTailWin opens the tail page with filename (the selected radio's value),
                    // num_lines and entire_file in the query. It reuses the window while it is
                    // still open and only focuses a new one.
                    out
                        .write("\n\n<script language=\"JavaScript\">\nvar win_tail_log = null;\n\nfunction openTailWin() {\n    if (win_tail_log == null || win_tail_log.closed)\n    {\n        var f = document.tailLog;\n        win_tail_log = window.open(\"");
                    out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_PROC_TAIL));
                    out
                        .write("?filename=\" + get_selected_radio(f.filename).value + \"&num_lines=\" + f.num_lines.value + \"&entire_file=\" + f.entire_file.checked, \"\", \"width=800,height=400,resizable=yes,scrollbars=yes\");\n        win_tail_log.focus();\n    }\n}\n\nfunction closeWin() {\n    if (win_tail_log != null && !win_tail_log.closed)\n        win_tail_log.close();\n}\n\n</script>\n<form method=\"post\"  name=\"tailLog\" action=\"");
                    out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_PROC_TAIL));
                    out
                        .write("\" onsubmit='return true'>\n<b><font size=3>");
                    out.print(ctx.getMessage(ResourceList.ADMINISTRATION_INFO_LOG_DIRECTORY_LISTING).toString());
                    out
                        .write("</font></b>\n<br><br>\n<table width=\"100%\" border=0 cellspacing=0 cellpadding=0>\n\n");

                    try {
                        File[] temp_dir_fil;
                        /** Group by subdirs**/
                        ArrayList topDirs = new ArrayList();

                        // this is used to sort an array of files by filename
                        Comparator comparator = new Comparator() {

                            // Compares full path strings; within one listing all entries share a
                            // parent, so this orders by file name, case-sensitively ("B.log"
                            // before "a.log").
                            public int compare(Object o1, Object o2) {

                                return (o1.toString()).compareTo(o2.toString());
                            }

                            public boolean equals(Object obj) {

                                return (obj.toString() == this.toString());
                            }
                        };

                        // this structure holds, key is path to files, data is the names for each file

                        HashMap fileSetMap = new HashMap();

                        try {
                            // listFiles gives null for a missing or unreadable directory, and
                            // sorting null throws; the catch then adds the could-not-retrieve
                            // message and nothing from this level is listed.
                            temp_dir_fil = filesDir.listFiles(); //get the list of dirs in the logs area
                            Arrays.sort(temp_dir_fil, comparator);
                            for (int t = 0; t < temp_dir_fil.length; t++) {

                                // Plain files go into the list keyed by this directory's path, and
                                // anything else is kept as a subdirectory name for the second
                                // pass.
                                if (temp_dir_fil[t].isFile()) {
                                    String mykey = temp_dir_fil[t].getName();
                                    ArrayList fileSet = (ArrayList) fileSetMap.get(filesDir.toString());

                                    if (null == fileSet) {
                                        fileSet = new ArrayList();
                                    }

                                    // The contains check keeps names unique in a list. Putting the
                                    // same list back under the same key each time is what stores
                                    // it the first time.
                                    if (!fileSet.contains(mykey)) {
                                        fileSet.add(mykey);
                                    }
                                    fileSetMap.put(filesDir.toString(), fileSet);
                                } else {
                                    topDirs.add(temp_dir_fil[t].getName());
                                }
                            }
                        } catch (Exception e) {
                            errMsg +=
                                ctx.getMessage(ResourceList.ADMINISTRATION_INFO_COULD_NOT_RETRIEVE_LOG_INFO)
                                    .toString();
                        }

                        // Now the files of the sub-directories, except db_pool
                        try {

                            // Second pass, one level deep: subdirectories whose path ends with
                            // "db_pool" are skipped, and directories inside subdirectories are
                            // ignored. An exception here stops the remaining subdirectories, since
                            // the try wraps the whole loop.
                            for (int i = 0; i < topDirs.size(); i++) {
                                File subDir = new File(fullLogDirName + topDirs.get(i));
                                if (!(subDir.toString().endsWith("db_pool"))) {
                                    temp_dir_fil = subDir.listFiles(); //get the list of dirs in the logs area
                                    Arrays.sort(temp_dir_fil, comparator);
                                    for (int t = 0; t < temp_dir_fil.length; t++) {

                                        if (temp_dir_fil[t].isFile()) {
                                            String mykey = temp_dir_fil[t].getName();
                                            ArrayList fileSet = (ArrayList) fileSetMap.get(subDir.toString());
                                            if (null == fileSet) {
                                                fileSet = new ArrayList();
                                            }
                                            if (!fileSet.contains(mykey)) {
                                                fileSet.add(mykey);
                                            }
                                            fileSetMap.put(subDir.toString(), fileSet);
                                        }
                                    }
                                }
                            }

                        } catch (Exception e) {
                            errMsg +=
                                ctx.getMessage(ResourceList.ADMINISTRATION_INFO_COULD_NOT_RETRIEVE_DB_POOL_INFO)
                                    .toString();
                        }

                        Date lastMod;
                        String lastModStr = "";

                        // display the files and directories, using ordered matchies 
                        // (files not in sub-dirs will be at the top always
                        SortedSet sortedDirNames = new TreeSet(fileSetMap.keySet());

                        Iterator myIter = sortedDirNames.iterator();

                        while (myIter.hasNext()) {
                            String dirName = (String) myIter.next();
                            if (dirName == null) {
                                continue;
                            }
                            ArrayList files = (ArrayList) fileSetMap.get(dirName);
                            if (files == null) {
                                continue;
                            }

                            // A grey heading row is printed only for a key that is still a
                            // directory on disk at render time.
                            if (new File(dirName).isDirectory()) {
                                out.println("<tr bgcolor='#d4d4d4'><td colspan='4'><b>" + dirName + "</b></td></tr>");
                            }

                            for (int m = 0; m < files.size(); m++) {
                                String fileName = (String) files.get(m);
                                File fil = new File(dirName, fileName);

                                // Rechecked because a file can vanish between listing and
                                // rendering. Each row shows name, modification time in the user's
                                // date format, size in bytes, and a radio whose value is the
                                // directory, separator and name, which openTailWin sends as
                                // filename.
                                if (fil.isFile()) {
                                    lastMod = new Date(fil.lastModified());
                                    lastModStr =
                                        ctx.getDateContext().formatDateAsUserSpecified(lastMod, true);

                                    out.println("<tr><td width='200'> " + fil.getName() + "</td>"
                                        + "<td width='180'> " + lastModStr + "</td>" + "<td width='100'>&nbsp;&nbsp;&nbsp; "
                                        + fil.length() + " " + ctx.getMessage(ResourceList.GENERAL_INFO_BYTES).toString()
                                        + "</td><td>" + " <input name='filename' checked type='radio' value=" + "'"
                                        + dirName + File.separator + fileName + "'" + "></td></tr>");
                                }
                            }
                        }

                    } catch (Exception e) {
                        // Any other failure while building the table prints a plain notice and
                        // adds the error text shown under the form.
                        out.println("Error rendering logs page; <br> Please view log files directly.");
                        errMsg += ctx.getMessage(ResourceList.ADMINISTRATION_INFO_ERROR_RETRIEVING_LOG_DATA).toString();
                    } // try

                    // The submit control calls openTailWin and returns false, so the form's own
                    // post to the tail page is not sent and the popup is used instead; num_lines
                    // defaults to 500.
                    out
                        .write("\n\n</table>\n\n\n<table border=0 cellspacing=0 cellpadding=0><tr>\n<td nowrap>");
                    out.print(ctx.getMessage(ResourceList.ADMINISTRATION_INFO_ENTIRE_LOG_FILE).toString());
                    out
                        .write("</td>\n<td><input type=\"checkbox\" name=\"entire_file\"></td>\n<td nowrap>");
                    out.print(ctx.getMessage(ResourceList.ADMINISTRATION_INFO_NUMBER_OF_LINES).toString());
                    out
                        .write("</td>\n<td><input name=\"num_lines\" size=\"10\" value=\"500\"></td>\n<td>");
                    out.print(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.COMMON_MAP_SUBMIT), ctx
                        .getMessage(ResourceList.ADMINISTRATION_INFO_VIEW_LOGS).toString(),
                        "onClick='openTailWin(); return false'", true, null));
                    out.write("\n</td>\n</tr>\n</form>\n</table>\n\n");
                    // if the errMsg is not empty, display it to the user
                    if (!("".equals(errMsg))) {
                        // errMsg collects one message per failed stage, so several can appear
                        // together.
                        out.println("<br> <br> <i> " + errMsg + "</i>");
                    }

                    out.write("\n\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("\n\n\n<!-- start footer -->\n\n");

                }
                // Closes the body span whether the listing or the warning was rendered.
                ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
                out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
                // A timing failure is only printed, so it cannot send the page to the error
                // redirect in the catch below.
                try {
                    perfTimer.stop();
                    out.println("sPerformance += \"[Server (ms): " + perfTimer.getDiff() + "]\";");
                    AustinPerformance.update(subMenu, perfTimer.getDiff());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                out.write("\n// alert(sPerformance);\n</script>\n\n");
                // If specified display the bottom row.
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
            } catch (Throwable t) {
                // Any throwable from rendering ends in a script that moves the top window to the
                // static error page. When exception_visible is "true" and ctx.isAustin() is true,
                // the stack trace shown by showError replaces it. Errors in this handling are
                // swallowed, and the finally still prints redirect.
                String redirect =
                    "<script language=\"JavaScript\">\n" + "top.document.location.href = \""
                        + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n";

                try {
                    if (!(t instanceof AustinException)) {
                        // Throwables other than AustinException are logged to the "jsp.footer"
                        // logger before the redirect is written.
                        Logger.getLogger("jsp.footer").error("Not an AustinException", t);
                    }
                    if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
                        CharArrayWriter cWriter = new CharArrayWriter(1000);
                        java.io.PrintWriter pWriter = new PrintWriter(cWriter);
                        t.printStackTrace(pWriter);
                        redirect = UtilBean.showError(ctx, cWriter.toString());
                        pWriter.close();
                    }
                } catch (Throwable f) {
                } finally {
                    out.println(redirect);
                }
            } finally {
                // cleanUp runs first, then the page span is ended and the perf log is dumped
                // inside a transaction that is committed. A failure rolls back, and the finally
                // cleans up again.
                try {
                    ctx.getDBContext().cleanUp();
                    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                    ctx.getDBContext().useTransaction();
                    ctx.getPerfLog().dump();
                    ctx.getDBContext().commit();
                } catch (Throwable t) {
                    ctx.getDBContext().rollback();
                    t.printStackTrace();
                    Logger.getLogger("jsp.footer").error("Performance: rollback", t);
                } finally {
                    ctx.getDBContext().cleanUp();
                }
                // Pairs with registerJSP; runs after both normal rendering and the error path.
                FuzaoThread.unregisterThread();
            }

            // Follows a forward queued on the GUI context during this request. Parameters are
            // appended as ?k=v&k2=v2 in HashMap iteration order, which has no fixed order.
            if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {

                StringBuffer redirectParams = new StringBuffer("");
                HashMap paramsMap = ctx.getGUIContext().getJSPForwardParams();
                if (null != paramsMap && paramsMap.size() > 0) {
                    int iterCount = 0;
                    Iterator iter = paramsMap.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry e = (Map.Entry) iter.next();
                        String key = (String) e.getKey();
                        String value = (String) e.getValue();
                        if (iterCount == 0) {
                            redirectParams
                                .append("?" + key + "=" + value + "");
                        } else {
                            redirectParams
                                .append("&" + key + "=" + value + "");
                        }
                        iterCount++;
                    }
                }

                // The parameter string is turned into UTF-8 bytes read back as ISO8859-1, so each
                // non-ASCII character becomes its UTF-8 byte values as separate characters: "é"
                // becomes two characters.
                String redirectString =
                    ctx.getGUIContext().getJSPForwardURL()
                        + (new String(redirectParams.toString().getBytes("UTF-8"), "ISO8859-1"));
                // Cleared before forwarding so the session-scoped GUI context does not repeat the
                // forward on a later request. out.clear throws if the buffer has already been
                // flushed.
                ctx.getGUIContext().setJSPForwardURL(null);
                out.clear();
                pageContext.forward(redirectString);
                return;
            }

            out.write('\n');
            out.write('\n');

            out.write('\n');

        } catch (Throwable t) {
            // Falls back to the writer first obtained, clears any buffered output and lets the
            // page context route the throwable to error handling.
            out = _jspx_out;
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null)
                pageContext.handlePageException(t);
        } finally {
            // Runs after every path, including both early returns: releases tag handlers still in
            // the pool, then returns the page context to the factory.
            while (!_jspx_tagPool0.empty())
                ((Tag) _jspx_tagPool0.pop()).release();
            if (_jspxFactory != null)
                _jspxFactory.releasePageContext(pageContext);
        }
    }

}
