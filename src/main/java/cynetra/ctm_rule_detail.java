/*
 * Serves the page that edits one categorization rule detail. It first loads or creates the
 * session-scoped context and checks the user's security state. It then writes a shared page
 * header: the session time-out script, an optional bookmark hook and a breadcrumb path. If the
 * user may view the page, it applies the action named by the doit parameter (save the rule, or add
 * or remove a mapped category). After that it redraws the rule's file attributes, keywords,
 * regular-expression flag and mapped categories, plus a drill-down tree of the chosen category
 * hierarchy. The context object carries security, locale, GUI, database and performance-log state
 * through every step. The cleanup block commits or rolls back database work and unregisters the
 * thread before any forward the page requested is followed.
 */
package cynetra;

import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.element.interfaces.INamed;
import com.ibm.ccd.element.interfaces.ISpec;
import com.ibm.ccd.element.interfaces.IUnique;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenCtgCmcCategmapCategories;
import common.gendb.GenCtgCmcCategmapCategoriesTable;
import common.gendb.GenCtgCmdCategmapDetail;
import common.gendb.GenCtgCmdCategmapDetailTable;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.jspTools.CategoryTreeView;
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

public class ctm_rule_detail extends HttpJspBase
{

    /**
     * Page identifier in the ResourceList page-object space; every page-level lookup below keys on
     * it: access check, page id, URL, title, menu, activity log and performance statistics.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CTM_RULE_DETAIL;

    /**
     * Set once by the first request, after _jspx_init has run; the double check at the top of
     * _jspService keeps later requests from taking the lock.
     */
    private static boolean _jspx_inited = false;

    /**
     * Performs no setup; _jspService calls it exactly once, guarded by _jspx_inited.
     */
    public final void _jspx_init() throws JspException
    {
    }

    /**
     * Builds the whole response in one pass over the buffered JspWriter, so output written before
     * a forward can still be discarded with out.clear(). Control runs through login check, header,
     * body action handling, footer, database cleanup and finally an optional forward; every
     * Throwable ends in handlePageException.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {
        JspFactory factory = null;
        PageContext pageContext = null;
        JspWriter out = null;
        // Any tag handlers still on this stack are released in the outer finally before the page
        // context is returned to the factory.
        Stack tagStack = new Stack();
        try {
            // Double-checked test: the unsynchronized read skips the lock on the common path, and
            // the second read inside the lock stops two first requests from both running
            // _jspx_init.
            if (!_jspx_inited) {
                synchronized (this) {
                    if (!_jspx_inited) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            factory = JspFactory.getDefaultFactory();
            // Provisional content type; it is replaced at the later setContentType call with the
            // configured charset, which is allowed because nothing has been committed yet.
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments: no error page URL, the page takes part in a session, an 8192-byte output
            // buffer, and auto-flush on. Later out.clear() calls before forwarding rely on this
            // buffer not yet having been flushed to the client.
            pageContext = factory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            HttpSession session = pageContext.getSession();
            out = pageContext.getOut();
            out.write("<!--\n-- Example Corp Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Example Corp.\n-->\n\n");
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
            out.write("\n");
            out.write("\n\n");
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
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");
            out.write("\n\n");
            out.write("\n\n");
            // Final content type uses the application's charset constant, matching the meta tag
            // written into the head later.
            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
            out.write("\n");
            AustinContext ctx;
            // Locking on the session keeps two concurrent requests from the same user from each
            // creating and storing a separate context; the first stores it and later ones reuse
            // it.
            synchronized (session) {
                ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null) {
                    try {
                        // The bean is loaded by class name through this page's class loader. A
                        // missing class becomes an InstantiationException and any other failure a
                        // ServletException; both reach the outer catch and handlePageException.
                        ctx = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
                    } catch (ClassNotFoundException e) {
                        throw new InstantiationException(e.getMessage());
                    } catch (Exception e) {
                        throw new ServletException(" Cannot create bean of class common.context.AustinContext", e);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }
            out.write("\n");
            FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
            // checkString falls back to null here, so trigoLogin stays null unless the request
            // carries a usable trigo_login value.
            String trigoLogin = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);
            if (null != trigoLogin) {
                // A request carrying trigo_login sets up the session context from its own
                // parameters before the validity check below runs.
                ctx.initializeContextFromRequest(fuzaoRequest);
            }
            // An invalid security context sends the user to the login page instead of rendering
            // anything.
            if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
                // remember the requested page so that the login page can return to it
                String forwardUrl = subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER && null == trigoLogin ? null
                        : fuzaoRequest.getRequestURI() + "?" + fuzaoRequest.getQueryString();
                ctx.getGUIContext().setJSPForwardURL(forwardUrl);
                out.write("\n");
                // Discards the buffered header text; a forward requires that the response not yet
                // be committed.
                out.clear();
                pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
                // This return comes before the inner try, so its perf-log end, database cleanup
                // and thread unregistration do not run on the login path.
                return;
            }
            try {
                // Registration is paired with FuzaoThread.unregisterThread in the inner finally
                // block.
                FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
                // Resets the session's performance log for this request and opens the outer
                // "Page::" section, which the inner finally closes.
                ctx.getPerfLog().reset();
                ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
                // True only when the page is not one of the exempt pages and the user lacks the
                // page's view action. That action id is the page id plus "__view", so a page id of
                // "P" is checked as "P__view".
                boolean noViewAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
                        && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                        && !((ISecurityAccessHandler) ctx.getSecurityContext())
                                .hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
                        && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                        && subMenu != ResourceList.PAGE_OBJ_RENDERER
                        && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                        && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
                // Pages flagged as isAustin-only are denied to users whose context reports
                // isAustin() false.
                boolean austinOnlyDenied = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
                // Page ids starting with "HELP_" are never marked invalid. Other denied pages
                // still render header and footer, but the body is replaced by a warning further
                // down.
                if ((noViewAccess || austinOnlyDenied) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
                    ctx.setValid(false);
                }
                ctx.getGUIContext().setCurrentSubMenu(subMenu);
                // Company id of the context; used as the activity-log company for isAustin users.
                int companyId = ctx.getCompanyId();
                out.write("\n\n");
                out.write("\n");
                out.write("\n");
                out.write("<!-- \n-- Example Corp Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n");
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
                out.write("\n\n<!-- i18n_begin by kwalker, 2004-07-19 -->\n");
                out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by kwalker, 2004-07-19 -->\n\n");
                out.write("\n");
                out.write("\n");
                // Stays empty unless the configuration value GB18030_enabled is "on" (default
                // "off"). When empty, the popup cell written below gets no extra style attribute.
                String gb18030Style = "";
                if (Configuration.getValue("GB18030_enabled", "off").equals("on")) {
                    gb18030Style = "style=\"font-family:\u5b8b\u4f53-18030\"";
                }
                out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
                // Client-side show(obj) puts the selected option's text in a popup. It first shows
                // the popup at zero size to read its scrollWidth, then redisplays it at that width
                // beside the mouse position.
                out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by mreed, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
                out.print(gb18030Style);
                out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
                // Stopped near the footer; its getDiff value is written into the page's timing
                // script and recorded through AustinPerformance.update.
                AustinTimer timer = new AustinTimer();
                // Splits the locale parameter on underscores into language, country and variant,
                // leaving missing parts empty. "en_US_WIN" gives ("en","US","WIN") and "fr" gives
                // ("fr","",""). StringTokenizer skips empty tokens, so "_US" gives language "US".
                if (null != fuzaoRequest.getParameter("locale")) {
                    String localeParam = fuzaoRequest.getParameter("locale");
                    String country = "";
                    String language = "";
                    String variant = "";
                    StringTokenizer localeTokens = new StringTokenizer(localeParam, "_");
                    if (localeTokens.hasMoreTokens()) {
                        language = localeTokens.nextToken();
                        if (localeTokens.hasMoreTokens()) {
                            country = localeTokens.nextToken();
                            if (localeTokens.hasMoreTokens()) {
                                variant = localeTokens.nextToken();
                            }
                        }
                    }
                    ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
                }
                // Only the lowest bit of the user's log flag controls activity logging: a flag of
                // 3 logs (3 & 1 = 1), a flag of 2 does not.
                if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1) {
                    int userId = ((IUserData) ctx.getSecurityContext()).getUserId();
                    // isAustin users are logged against the context company; everyone else against
                    // the company stored in their own user data.
                    int logCompanyId = ctx.isAustin() ? companyId
                            : ((IUserData) ctx.getSecurityContext()).getCompanyId();
                    GenSecLogUseractivityTable.insert(ctx,
                            new GenSecLogUseractivity(userId, logCompanyId, subMenu, new Date()));
                }
                ctx.getLocalContext().setPage(subMenu);
                ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
                // A display_look parameter rebuilds the look before the header below reads its
                // style sheet and paragraph helpers.
                if (null != fuzaoRequest.getParameter("display_look")) {
                    ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
                }
                out.write("\n\n<html ");
                // Right-to-left locales get dir="RTL" on the html element so the whole page
                // mirrors.
                if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
                    out.write(" dir=\"RTL\" ");
                }
                out.write(">\n<head>\n<title>");
                out.print(Tools.displayTitle(ctx, subMenu));
                out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
                out.print(Const.CHARSET_VALUE);
                out.write("\">\n\n");
                out.print(UtilBean.getHeadFont());
                out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
                out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
                out.write("\n\n");
                out.print(ctx.getGUIContext().getLook().getStyleSheet());
                out.write("\n\n");
                out.print(UtilBean.getAppFont(ctx));
                out.write("\n\n");
                // Falls back to 1800 seconds when the setting is missing or not an integer. With
                // 1800 the lead is 300 seconds, so every timer below fires after (1800 - 300) *
                // 1000 = 1,500,000 ms and the message reports 300 / 60 = 5 minutes. Integer
                // division truncates: 1000 gives a lead of 166 seconds and a message of 2 minutes.
                int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
                // the session time-out warning appears this many seconds before the session expires
                int warningLead = maxInactiveInterval / 6;
                // The IE4 handler compares the time since the last post with the warning
                // threshold. Past it, a confirm dialog submits the hidden reset form to
                // /blank.jsp, renewing the session, and re-arms the timer. Before it, the timer is
                // re-armed for only the time remaining.
                out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                out.print((maxInactiveInterval - warningLead) * 1000);
                out.write(")\n        {\n            if (window.confirm(\"");
                out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,
                        new Object[]{(warningLead / 60) + ""}));
                out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((maxInactiveInterval - warningLead) * 1000);
                out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((maxInactiveInterval - warningLead) * 1000);
                out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                out.print((maxInactiveInterval - warningLead) * 1000);
                // The non-IE4 handler opens a small centred window, writes a reset form and a
                // confirm script into it, and closes it. The confirm runs while the document is
                // being written, before close. The popup's script re-arms the timer on the opener.
                out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
                out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,
                        new Object[]{(warningLead / 60) + ""}));
                out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((maxInactiveInterval - warningLead) * 1000);
                out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((maxInactiveInterval - warningLead) * 1000);
                // IE4 browsers get a hidden iframe and a form targeting it, so the session reset
                // post leaves the page untouched; other browsers use the popup route.
                out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((maxInactiveInterval - warningLead) * 1000);
                out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((maxInactiveInterval - warningLead) * 1000);
                out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
                out.print(UtilBean.getToolbarPos(ctx));
                out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
                // breadcrumb path from the top-level menu down to this page
                StringBuffer pathTable = new StringBuffer();
                // Holds the cells accumulated so far; each parent menu is prepended in front of
                // them, so the finished row reads from the top-level menu down to this page.
                StringBuffer pathCells = new StringBuffer();
                TopMenu2 menu = ctx.getMenu(subMenu);
                // The colour scheme named by this page's menu supplies the separator image placed
                // between breadcrumb entries.
                IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());
                pathTable.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
                // The innermost cell is this page's own main page name, bold and unlinked, and
                // takes the remaining width.
                pathCells.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
                pathCells.append("<b><font color='#111111'>");
                pathCells.append(menu.getMainPageName(ctx));
                pathCells.append("</font></b></td>");
                // Each pass builds a new buffer holding a link to the parent's main page and a
                // separator, then appends the previous cells. For a chain Top > Sub > this page
                // the result is Top, separator, Sub, separator, this page. Only the top-level
                // menu, with no parent of its own, shows getName(); intermediate menus show their
                // main page name.
                while (menu.getParentMenu() != null) {
                    menu = menu.getParentMenu();
                    String menuName = null == menu.getParentMenu() ? menu.getName() : menu.getMainPageName(ctx);
                    StringBuffer previousCells = pathCells;
                    pathCells = new StringBuffer();
                    pathCells.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
                    pathCells.append(ctx.getPageURL(menu.getMainPageId()));
                    pathCells.append("'><b><font color='#111111'>");
                    pathCells.append(menuName);
                    pathCells.append("</font></b></a></td>");
                    pathCells.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
                    pathCells.append(previousCells);
                }
                pathTable.append(pathCells);
                pathTable.append("</tr></table>");
                out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
                // Pages with the add flag register a link to themselves in the left frame's
                // LastVisitedModule list. The script checks each nested frame and the module
                // instance for null, so the call is skipped when that frame layout is absent.
                if (ctx.getPageAddFlag(subMenu)) {
                    // The link markup is passed through escapeForJS before being placed inside the
                    // single-quoted JavaScript argument below.
                    String bookmarkLink = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">"
                            + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
                            + ctx.getPageTitle(subMenu) + "</td></a>";
                    out.write("\n   page_bookmark_mylinks_submenu_id = '");
                    out.print(ctx.getPageId(subMenu));
                    out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
                    out.print(subMenu);
                    out.write("', '");
                    out.print(StringUtils.escapeForJS(bookmarkLink));
                    out.write("');\n           }\n        }\n    }\n");
                }
                // Copies the breadcrumb table into the parent window's path_of_active_page element
                // when that element exists. The table's own attributes are single-quoted, which
                // lets it sit inside this double-quoted JavaScript string.
                out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
                out.print(pathTable.toString());
                out.write("\";\n    }\n}\n\n</script>\n\n");
                // These hidden inputs are written before the rule form opens, so they are not part
                // of rule_detail_form's submission.
                out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
                out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");
                // Closes the header timing section and opens the body section; both names carry
                // the page URL so header and body times are logged separately.
                ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
                ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
                // The invalid flag set by the access check replaces the body with a warning.
                // Because the context lives in the session, the flag is reset to true here so the
                // next page starts from a valid state.
                if (!ctx.isValid()) {
                    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
                    out.println("You do not have privilege to access this page.<br>");
                    out.println(ctx.getGUIContext().getLook().endParagraph());
                    ctx.setValid(true);
                } else {
                    // Exposes two localized messages to client scripts as SMARTRENDERER
                    // properties; escapeForJS keeps them valid inside the double-quoted literals.
                    out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
                    out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
                    out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
                    out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
                    out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
                    out.write("\n\n<script src=\"/js/tree.js\"></script>\n\n\n");
                    // Every numeric id falls back to -1 when missing or not an integer. A cmd_id
                    // of -1 marks a rule detail not yet saved, which the client-side add_category
                    // and del_category also test before submitting.
                    String action = StringUtils.checkString(fuzaoRequest.getParameter("doit"), "");
                    int ctmId = StringUtils.checkInt(fuzaoRequest.getParameter("ctm_id"), -1);
                    int cmdId = StringUtils.checkInt(fuzaoRequest.getParameter("cmd_id"), -1);
                    int catModId = StringUtils.checkInt(fuzaoRequest.getParameter("cat_mod_id"), -1);
                    int fileSpecId = StringUtils.checkInt(fuzaoRequest.getParameter("file_spec_id"), -1);
                    int catTreeId = StringUtils.checkInt(fuzaoRequest.getParameter("cat_tree_id"), -1);
                    String fileAttribute = StringUtils.checkString(fuzaoRequest.getParameter("file_attribute"), "");
                    String expression = StringUtils.checkString(fuzaoRequest.getParameter("expr_entry"), "");
                    String regexpFlag = StringUtils.checkString(fuzaoRequest.getParameter("regexp_flag"), "FALSE");
                    String[] selectedFileAttributes = fuzaoRequest.getParameterValues("cmd_file_attributes");
                    String fileAttributes = "";
                    // The root category's id is the default for both refocus_ids and recenter_on,
                    // so a first visit shows the tree opened and centred at its root.
                    ICategoryTree categoryTree = ctx.getCatalogMgr().getCategoryTreeById(catTreeId);
                    String refocusIds = StringUtils.checkString(fuzaoRequest.getParameter("refocus_ids"),
                            ((IUnique) categoryTree.getRootCategory()).getId() + "");
                    String recenterOn = StringUtils.checkString(fuzaoRequest.getParameter("recenter_on"),
                            ((IUnique) categoryTree.getRootCategory()).getId() + "");
                    // Saving a rule: a new rule (cmd_id -1) draws a fresh id from the table's
                    // sequence. An existing one that belongs to a known ctm_id has its stored row
                    // deleted first, so the insert below acts as an update.
                    if ("submit_cmd".equals(action)) {
                        boolean added = false;
                        if (cmdId == -1) {
                            added = true;
                            cmdId = GenCtgCmdCategmapDetailTable.getSequence(ctx);
                        } else if (ctmId != -1) {
                            GenCtgCmdCategmapDetailTable.delByDetailId(ctx, ctx.getCompanyId(), cmdId);
                        }
                        if (ctmId != -1) {
                            // Joins the checked attribute ids with "|": checked values 12, 15 and
                            // 20 become "12|15|20". With no box checked the parameter array is
                            // null and the string stays empty.
                            if (selectedFileAttributes != null) {
                                fileAttributes = fileAttributes + selectedFileAttributes[0];
                                for (int i = 1; i < selectedFileAttributes.length; i++) {
                                    fileAttributes = fileAttributes + "|" + selectedFileAttributes[i];
                                }
                            }
                            GenCtgCmdCategmapDetailTable.insertAll(ctx,
                                    new GenCtgCmdCategmapDetail(ctx.getCompanyId(), ctmId, cmdId, fileAttributes,
                                            regexpFlag, expression));
                            out.println(UtilBean.showResult(ctx,
                                    "Categorization Rule successfully " + (added ? "added." : "updated.")));
                            // Switching the action to edit_ctm keeps the add and delete branches
                            // from running in this request. It also makes the detail just stored
                            // be read back below.
                            action = "edit_ctm";
                        } else {
                            out.println(UtilBean.showError(ctx,
                                    ctx.getMessage(ResourceList.CATEGORY_INFO_INS_UPD_FOR_CATEGORIZATION_FAILED).toString()));
                        }
                    }
                    // Adding a category needs both the rule detail id and the chosen category id.
                    // An existing mapping for the same pair is reported instead of inserted, so a
                    // category is never mapped twice to one rule through this path.
                    if ("add_categ".equals(action)) {
                        if (cmdId != -1 && catModId != -1) {
                            if (GenCtgCmcCategmapCategoriesTable.getByCategoryId(ctx, ctx.getCompanyId(), cmdId,
                                    catModId) == null) {
                                GenCtgCmcCategmapCategoriesTable.insert(ctx,
                                        new GenCtgCmcCategmapCategories(ctx.getCompanyId(), cmdId, catModId));
                                out.println(UtilBean.showResult(ctx,
                                        ctx.getMessage(ResourceList.CATEGORY_INFO_CATEGORY_SUCCESS_ADDED_TO_RULE).toString()));
                                action = "edit_cmd";
                            } else {
                                out.println(UtilBean.showError(ctx,
                                        ctx.getMessage(ResourceList.CATEGORY_INFO_CATEGORY_ALREADY_EXIST).toString()));
                            }
                        } else {
                            out.println(UtilBean.showError(ctx,
                                    ctx.getMessage(ResourceList.CATEGORY_INFO_CATEGORY_INSERT_FAILED).toString()));
                        }
                    }
                    // Removes the mapping of the chosen category from this rule detail. Any
                    // exception from the delete is caught and shown as an error with its cause, so
                    // the rest of the page still renders.
                    if ("del_categ".equals(action)) {
                        try {
                            GenCtgCmcCategmapCategoriesTable.delByCategoryId(ctx, ctx.getCompanyId(), cmdId, catModId);
                            out.println(UtilBean.showResult(ctx,
                                    ctx.getMessage(ResourceList.CATEGORY_INFO_CATEGORY_NOT_PRESENT_IN_RULE).toString()));
                            action = "edit_cmd";
                        } catch (Exception e) {
                            out.println(UtilBean.showError(ctx,
                                    ctx.getMessage(ResourceList.CATEGORY_ERROR_DELETE_CATEGORY_FAIL).toString(), e));
                        }
                    }
                    // The back link to the calling page is the first button on the page's button
                    // row; the save button is appended after the table is drawn.
                    BackLink backLink = new BackLink(fuzaoRequest);
                    ButtonList buttons = new ButtonList();
                    buttons.addButton(ctx, backLink);
                    // The form posts back to this same page; the hidden fields written later carry
                    // the rule's ids and tree state into the next request.
                    out.println("<form method=post name=rule_detail_form action='"
                            + Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTM_RULE_DETAIL) + "'>");
                    // For any action except inse_cmd, when a ctm_id is known the stored detail
                    // replaces the expression, flag and attributes taken from the request. The
                    // form therefore shows what is saved, including just after a save.
                    if (!action.equals("inse_cmd") && ctmId > -1) {
                        GenCtgCmdCategmapDetail detail = GenCtgCmdCategmapDetailTable.getByDetailId(ctx,
                                ctx.getCompanyId(), cmdId);
                        expression = detail.getExpression();
                        regexpFlag = detail.getIsregexp();
                        fileAttributes = detail.getFileAttr();
                    }
                    // The same array first supplies the column headings (name, value, empty third
                    // column) and is then refilled for each data row added below.
                    String[] row = {ctx.getMessage(ResourceList.GENERAL_INFO_NAME).toString(),
                            ctx.getMessage(ResourceList.GENERAL_INFO_VALUE).toString(),
                            ""};
                    TableBean table = new TableBean(fuzaoRequest, ctx, subMenu,
                            ctx.getMessage(ResourceList.CATEGORY_INFO_CATEGORIZATION_RULE_DETAIL).toString(),
                            row.length, row, null, "");
                    int col = 0;
                    row[col++] = "File Attributes";
                    // With no file_attribute parameter the user chooses attributes from
                    // checkboxes; otherwise the given "|"-separated names are only listed,
                    // read-only.
                    if ("".equals(fileAttribute)) {
                        // offer every attribute of the file spec as a checkbox, three per row
                        StringTokenizer attributeTokens = new StringTokenizer(fileAttributes, "|");
                        HashMap checkedAttributes = new HashMap();
                        while (attributeTokens.hasMoreTokens()) {
                            String attributeId = attributeTokens.nextToken();
                            checkedAttributes.put(attributeId, attributeId);
                        }
                        ISpec fileSpec = ctx.getCatalogMgr().getSpecById(fileSpecId);
                        // Attribute ids come back as strings; each is parsed to an int to fetch
                        // its node and display name from the file spec.
                        ArrayList attributeIds = fileSpec.getOrderedAttributeList();
                        new TableBean(null, ctx, subMenu, "", 6, null, null).setType(1);
                        int cellIndex = 0;
                        String html = "<table cellspacing=4>";
                        for (int i = 0; i < attributeIds.size(); i++) {
                            // Three checkbox cells per table row: cellIndex 0, 3, 6 open a row and
                            // 2, 5, 8 close one, so six attributes fill exactly two rows.
                            if (cellIndex % 3 == 0) {
                                html = html + "<tr>";
                            }
                            String attributeId = (String) attributeIds.get(i);
                            html = html + "<td>" + "<input type=checkbox name=cmd_file_attributes value=" + attributeId
                                    + (checkedAttributes.containsKey(attributeId) ? " checked>" : ">");
                            html = html + "</td><td width=60>"
                                    + ((INamed) fileSpec.getINode(Integer.parseInt(attributeId))).getName() + "</td>";
                            if ((cellIndex + 1) % 3 == 0) {
                                html = html + "</tr>";
                            }
                            cellIndex++;
                        }
                        row[col++] = html + "</table>";
                        row[col] = "";
                    } else {
                        // Each "|"-separated name becomes a row of a one-column table. A parameter
                        // holding only separators yields no tokens and shows the "none selected"
                        // message instead.
                        StringTokenizer attributeTokens = new StringTokenizer(fileAttribute, "|");
                        if (attributeTokens.hasMoreTokens()) {
                            TableBean attributeTable = new TableBean(null, ctx, subMenu, "", 1, null, null,
                                    "width=\"60%\"");
                            attributeTable.setType(1);
                            while (attributeTokens.hasMoreTokens()) {
                                attributeTable.addRow(new String[]{attributeTokens.nextToken()});
                            }
                            row[col++] = attributeTable.displayTable();
                        } else {
                            row[col++] = ctx.getMessage(ResourceList.SELECTBEANS_INFO_NONE_SELECTED).toString();
                        }
                        row[col] = "";
                    }
                    table.addRow(row);
                    col = 0;
                    row[col++] = "Keywords";
                    // The expression is escaped so characters such as < or & typed into the rule
                    // show up literally inside the textarea instead of ending it.
                    row[col++] = "<textarea name=expr_entry rows=5 cols=50>" + escapeHtml(expression) + "</textarea>";
                    row[col] = "";
                    table.addRow(row);
                    col = 0;
                    row[col++] = "Regular Expression";
                    // The comparison ignores case, so a stored "true" also checks the box. An
                    // unchecked box sends no regexp_flag at all, which is why the request default
                    // is "FALSE".
                    if ("TRUE".equals(regexpFlag.toUpperCase())) {
                        row[col++] = "<input type=checkbox name=regexp_flag value='TRUE' checked>";
                    } else {
                        row[col++] = "<input type=checkbox name=regexp_flag value='TRUE'>";
                    }
                    row[col] = "";
                    table.addRow(row);
                    col = 0;
                    row[col++] = ctx.getMessage(ResourceList.CATEGORY_INFO_CATEGORIES_MAPPED_TO).toString();
                    // Lists the names of every category mapped to this rule detail, looked up in
                    // the currently selected category tree by id.
                    GenCtgCmcCategmapCategories[] mappedCategories = GenCtgCmcCategmapCategoriesTable.getByDetailId(ctx,
                            ctx.getCompanyId(), cmdId);
                    if (mappedCategories.length >= 1) {
                        TableBean categoryTable = new TableBean(null, ctx, subMenu, "", 1, null, null);
                        categoryTable.setType(1);
                        for (int i = 0; i < mappedCategories.length; i++) {
                            int categoryId = mappedCategories[i].getCategoryId();
                            categoryTable.addRow(new String[]{((INamed) categoryTree.getCategory(categoryId)).getName()});
                        }
                        row[col++] = categoryTable.displayTable();
                    } else {
                        row[col++] = ctx.getMessage(ResourceList.GENERAL_INFO_NONE_SELECTED).toString();
                    }
                    // The text box shows the category picked in the tree; the hidden cat_mod input
                    // holds its id. Client-side sel_category fills both.
                    String selectedCategoryHtml = ctx.getMessage(ResourceList.CATEGORY_INFO_SELECTED_CATEGORY).toString()
                            + "<br><input type=hidden name=cat_mod> <input name=cat_mod_name type=text width=40 value='' blur() onClick=blur()>";
                    // Both buttons call client-side functions that check for a saved rule and a
                    // selection before setting doit and submitting; they never submit directly.
                    ButtonList categoryButtons = new ButtonList();
                    categoryButtons.addFirstButton(UtilBean.getSubmitButtonJS(ctx,
                            ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON),
                            "add category", "onClick='add_category(); return false'", true, null));
                    categoryButtons.addSpace();
                    categoryButtons.addButton(UtilBean.getSubmitButtonJS(ctx,
                            ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON),
                            "delete category", "onClick='del_category(); return false'", true, null));
                    row[col] = selectedCategoryHtml + "<br>" + categoryButtons.toString();
                    table.addRow(row);
                    out.println(table.displayTable());
                    // The save button calls submit_update_form, which sets doit to submit_cmd
                    // after checking attributes and keywords on the client.
                    buttons.addButton(UtilBean.getSubmitButtonJS(ctx,
                            ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON),
                            ctx.getMessage(ResourceList.CATEGORY_INFO_SAVE_RULE).toString(),
                            "onClick='submit_update_form(); return false'", true, null));
                    out.write("\n\n    ");
                    // String-valued hidden fields go through escapeHtml so quotes in them cannot
                    // end the single-quoted value attributes; the int fields are written directly.
                    out.print(backLink.getIntoForm());
                    out.write("\n        <input type=hidden name=doit value='");
                    out.print(escapeHtml(action));
                    out.write("'>\n        <input type=hidden name=cmd_id value='");
                    out.print(cmdId);
                    out.write("'>\n        <input type=hidden name=ctm_id value='");
                    out.print(ctmId);
                    out.write("'>\n        <input type=hidden name=file_attribute value='");
                    out.print(escapeHtml(fileAttribute));
                    // cat_mod_id starts empty; add_category and del_category copy the selected
                    // cat_mod value into it just before submitting.
                    out.write("'>\n        <input type=hidden name=cat_mod_id>\n        <input type=hidden name=file_spec_id value='");
                    out.print(fileSpecId);
                    out.write("'>\n        <input type=hidden name=cat_tree_id value='");
                    out.print(catTreeId);
                    out.write("'>\n        <input type=hidden name=recenter_on value='");
                    out.print(escapeHtml(recenterOn));
                    out.write("'>\n        <input type=hidden name=refocus_ids value='");
                    out.print(escapeHtml(refocusIds));
                    out.write("'>\n        </form>\n\n        ");
                    // Splits the open-node list for the tree view: "1|7|9" becomes {"1","7","9"};
                    // the array is sized from countTokens so every token has a slot.
                    StringTokenizer refocusTokens = new StringTokenizer(refocusIds, "|");
                    String[] refocusIdArray = new String[refocusTokens.countTokens()];
                    int refocusCount = 0;
                    if (refocusTokens.hasMoreTokens()) {
                        while (refocusTokens.hasMoreTokens()) {
                            refocusIdArray[refocusCount] = refocusTokens.nextToken();
                            refocusCount++;
                        }
                    }
                    // CatNode objects are the client-side tree nodes. The node whose id matches
                    // recenter_on is given the anchor name selected_category, which
                    // submit_refocus_form jumps to by adding "#selected_category" to the form
                    // action. Opening or closing a node edits refocus_ids and reposts the form;
                    // closing also removes every descendant's id.
                    out.write("\n\n    <script language=\"JavaScript\">\n\n\n        //================================================================================\n        //\n        // CatNode\n        //\n        //================================================================================\n\n        var cnList = new Array();\n\nfunction CatNode_toString()\n{\n    var s;\n\n\n    if (this.id == ");
                    // A recenter_on that is not an integer becomes -1 here, so no node gets the
                    // anchor.
                    out.print(StringUtils.checkInt(recenterOn, -1));
                    out.write(")\n        s=\"<a href='' name=selected_category \"\n            else\n                s=\"<a href='' \";\n    s += \"onclick='sel_category(\\\"\"+this.id+\"\\\",\\\"\"+this.name+\"\\\"); return false'>\"+ this.name;\n    //alert(s);\n    return s;\n}\n\nfunction sel_category(id, name)\n{\n    var f = document.rule_detail_form;\n    f.cat_mod.value = id;\n    f.cat_mod_name.value = name;\n}\n\nfunction CatNode(flattened_attribs)\n{\n    var attribs_array = unflattenAttribs(flattened_attribs);\n\n    this.id               = attribs_array[\"id\"];\n    this.name             = attribs_array[\"name\"];\n    this.hasChildren      = attribs_array[\"hasChildren\"];\n    this.isLatest         = attribs_array[\"isLatest\"];\n\n    cnList[this.id] = this;\n\n    this.nbItems = 0;\n    this.parents = new Array();\n    this.children = new Array();\n    this.addChild = Node_addChild;\n    this.toString = CatNode_toString;\n    this.isLatest = (\"true\" == this.isLatest);\n    this.hasChildren = (\"true\" == this.hasChildren);\n}\n\n//\n//drill down category tree stuff\n//\nfunction submit_get_items_form(cnid)\n{\n    var f = document.rule_detail_form;\n    f.selected_category.value = cnid;\n    f.submit();\n}\n\nfunction submit_add_item_form(cnid)\n{\n    var cn = cnList[cnid];\n    var f = document.rule_detail_form;\n    f.add_item_to_category.value = cn.id;\n    f.submit();\n}\n\nfunction submit_refocus_form(cnId)\n{\n    var cn = cnList[cnId];\n    var f = document.rule_detail_form;\n\n    f.action+=\"#selected_category\";\n    f.recenter_on.value = cnId;\n    if (cn.hasChildren && (cn.children.length != 0))\n        deleteFromList(cnId);\n    else\n        addToList(cnId);\n    f.submit();\n}\n\n\nfunction addToList(cnId)\n{\n    var f = document.rule_detail_form;\n    var refocus_ids = f.refocus_ids.value;\n\n    f.refocus_ids.value = addToDelimited(refocus_ids, cnId);\n}\n\n\nfunction deleteFromList(cnId)\n{\n    var f = document.rule_detail_form;\n    var refocus_ids = f.refocus_ids.value;\n    f.refocus_ids.value = deleteFromDelimited(refocus_ids, cnId);\n\n    var cn = cnList[cnId];\n    for (var i = 0; i < cn.children.length; ++i)\n    {\n        deleteFromList(cn.children[i].id);\n    }\n}\n\n</script>\n\n\n    <p>\n    ");
                    out.print(ctx.getGUIContext().getLook().startParagraph(subMenu,
                            ctx.getMessage(ResourceList.CATEGORY_INFO_HIERARCHY_NODE_LIST_FOR_HIERARCHY).toString()
                                    + "'" + ((INamed) categoryTree).getName() + "'", -1));
                    out.write("\n    ");
                    out.print(ctx.getGUIContext().getLook().endParagraph());
                    out.write("\n\n    ");
                    // Builds the JavaScript for the tree with the given nodes expanded; it is
                    // emitted just before the document.write calls that draw cnroot.
                    String drillDownScript = CategoryTreeView.displayDrillDown(ctx, categoryTree, refocusIdArray);
                    out.write("\n\n    <script language=\"JavaScript\">\n        ");
                    out.print(drillDownScript);
                    out.write("\n        document.write(\"<table cellspacing=0 cellpadding=0 border=0>\");\ndocument.write(displayDrillDownNode(cnroot, \"\", true, true));\ndocument.write(\"</table>\");\n</script>\n    <p>\n\n\n\n\n    <p>\n    ");
                    out.print(buttons);
                    // Client-side save check: when attributes are chosen by checkbox at least one
                    // must be ticked, and the keyword field must not be empty; a failure shows an
                    // error without submitting.
                    out.write("\n\n\n\n    <script language=\"JavaScript\">\n    // checkbox related stuff\n    function submit_update_form()\n    {\n        var f = document.rule_detail_form;\n        f.doit.value = 'submit_cmd';\n        if (f.file_attribute.value == \"\" && !isAtLeastOneCheckBoxChecked(f.cmd_file_attributes))\n        {\n            showError(\"");
                    out.print(ctx.getMessage(ResourceList.CATEGORY_ERROR_ENTER_FILE_ATTRBS_FOR_RULE_APPLN).toString());
                    out.write("\");\n            return;\n        }\n        if (f.expr_entry.value == \"\")\n        {\n            showError(\"");
                    out.print(ctx.getMessage(ResourceList.CATEGORY_INFO_ENTER_EXPR_RULE).toString());
                    // add_category refuses while cmd_id is still -1, since a category can only be
                    // mapped to a saved rule, and also when no category has been picked.
                    out.write("\");\n            return;\n        }\n\n        f.submit();\n    }\n\nfunction add_category()\n{\n\n    var f = document.rule_detail_form;\n    if (f.cmd_id.value == -1)\n    {\n        showError(\"");
                    out.print(ctx.getMessage(ResourceList.CATALOG_ERROR_RULE_NOT_SAVED).toString());
                    out.write("\");\n        return;\n    }\n    if (f.cat_mod.value == \"\")\n    {\n        showError(\"");
                    out.print(ctx.getMessage(ResourceList.CATEGORY_INFO_MUST_SELECT_CATEGORY).toString());
                    out.write("\");\n        return;\n    }\n    f.doit.value = 'add_categ';\n    f.cat_mod_id.value = f.cat_mod.value;\n    f.submit();\n}\n\nfunction del_category()\n{\n\n    var f = document.rule_detail_form;\n    if (f.cmd_id.value == -1)\n    {\n        showError(\"");
                    out.print(ctx.getMessage(ResourceList.CATALOG_ERROR_RULE_NOT_SAVED).toString());
                    out.write("\");\n        return;\n    }\n    f.doit.value = 'del_categ';\n    f.cat_mod_id.value = f.cat_mod.value;\n    f.submit();\n}\n\n\n\n</script>\n\n    ");
                    // Appends the table bean's form markup for this page after the rule form and
                    // scripts.
                    out.print(TableBean.displayForm(ctx, fuzaoRequest, subMenu));
                    out.write("\n\n    ");
                    out.write("\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("\n\n\n<!-- start footer -->\n\n");
                }
                // Closes the body timing section whichever branch ran, the privilege warning or
                // the rule editor.
                ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
                out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
                // A failure while stopping or recording the server timer is printed and ignored,
                // so the footer and closing tags are still written.
                try {
                    timer.stop();
                    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
                    AustinPerformance.update(subMenu, timer.getDiff());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                out.write("\n// alert(sPerformance);\n</script>\n\n");
                // The look's bottom row is written after the timing script, just before the body
                // and html elements close.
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
            } catch (Throwable pageError) {
                String errorHtml = "<script language=\"JavaScript\">\ntop.document.location.href = \""
                        + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n";
                try {
                    if (!(pageError instanceof AustinException)) {
                        Logger.getLogger("jsp.footer").error("Not an AustinException", pageError);
                    }
                    // Only when exception_visible is "true" and the user is an isAustin user is
                    // the stack trace shown instead of the redirect. The finally prints whichever
                    // HTML was chosen, even if building the trace failed.
                    if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
                        // The 1000-character size is only the initial capacity; the writer grows
                        // to hold a longer trace.
                        CharArrayWriter traceBuffer = new CharArrayWriter(1000);
                        PrintWriter traceWriter = new PrintWriter(traceBuffer);
                        pageError.printStackTrace(traceWriter);
                        errorHtml = UtilBean.showError(ctx, traceBuffer.toString());
                        traceWriter.close();
                    }
                } catch (Throwable ignored) {
                } finally {
                    out.println(errorHtml);
                }
            } finally {
                // Cleanup order: release database resources, close the outer timing section, start
                // a transaction, dump the performance log, then commit. Any failure rolls back and
                // is logged, and the last cleanUp runs either way.
                try {
                    ctx.getDBContext().cleanUp();
                    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                    ctx.getDBContext().useTransaction();
                    ctx.getPerfLog().dump();
                    ctx.getDBContext().commit();
                } catch (Throwable e) {
                    ctx.getDBContext().rollback();
                    e.printStackTrace();
                    Logger.getLogger("jsp.footer").error("Performance: rollback", e);
                } finally {
                    ctx.getDBContext().cleanUp();
                }
                // Pairs with FuzaoThread.registerJSP at the start of the page body.
                FuzaoThread.unregisterThread();
            }
            // Code run during the page may have asked for a forward; it is followed only after the
            // database work above has been committed.
            if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
                // Builds the query string from the forward parameters: {a=1, b=2} becomes
                // "?a=1&b=2". The first entry gets "?" and the rest "&", in the map's iteration
                // order.
                StringBuffer query = new StringBuffer("");
                HashMap jspForwardParams = ctx.getGUIContext().getJSPForwardParams();
                if (null != jspForwardParams && jspForwardParams.size() > 0) {
                    int paramCount = 0;
                    for (Map.Entry entry : (Set<Map.Entry>) jspForwardParams.entrySet()) {
                        String key = (String) entry.getKey();
                        String value = (String) entry.getValue();
                        if (paramCount == 0) {
                            query.append("?" + key + "=" + value + "");
                        } else {
                            query.append("&" + key + "=" + value + "");
                        }
                        paramCount++;
                    }
                }
                // Re-reads the UTF-8 bytes of the query as ISO8859-1, one char per byte: "é", two
                // bytes in UTF-8, becomes two chars.
                String forwardUrl = ctx.getGUIContext().getJSPForwardURL()
                        + new String(query.toString().getBytes("UTF-8"), "ISO8859-1");
                // Clears the stored URL so later requests on the same session do not repeat the
                // forward.
                ctx.getGUIContext().setJSPForwardURL(null);
                // Drops the buffered page output; the forward target then writes the response from
                // scratch.
                out.clear();
                pageContext.forward(forwardUrl);
                return;
            }
            out.write("\n");
            out.write("\n");
            out.write("\n");
        } catch (Throwable t) {
            // Clears any buffered partial output so the error page is not mixed with it, then lets
            // the page context dispatch the error.
            if (out != null && out.getBufferSize() != 0) {
                out.clearBuffer();
            }
            if (pageContext != null) {
                pageContext.handlePageException(t);
            }
        } finally {
            // Releases any tag handlers still on the stack and returns the page context to the
            // factory, whether the request completed, forwarded or failed.
            while (!tagStack.empty()) {
                ((Tag) tagStack.pop()).release();
            }
            if (factory != null) {
                factory.releasePageContext(pageContext);
            }
        }
    }

    // Escapes text for use inside HTML attribute values and element content.
    private static String escapeHtml(String text)
    {
        // A null input returns null. Otherwise each of the five characters becomes an entity: a<b
        // & 'c' becomes a&lt;b &amp; &#39;c&#39;. The single-quote entity matters because the
        // hidden fields above use single-quoted values.
        if (text == null) {
            return null;
        }
        StringBuffer escaped = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&#39;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
