/*
 * Renders an administration page where a signed-in user picks an object type, an object of that
 * type and an access control group, and stores the group's id on the chosen object. Each request
 * gets or creates a context kept in the session. It checks the login and page access, writes the
 * HTML head, the session-timeout script and the breadcrumb path, then lets three selection beans
 * render the choices. Once a group is selected, the mapping is saved and committed in a single
 * transaction, and a success or failure message is shown. A performance footer, error handling,
 * database cleanup and an optional forward requested through the GUI context run at the end.
 */
package administration;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.content.interfaces.ISelection;
import com.ibm.ccd.content.interfaces.IStaticSelection;
import com.ibm.ccd.element.interfaces.INamed;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ccd.workflow.interfaces.ICollaborationArea;
import com.ibm.ccd.workflow.interfaces.IWorkflow;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.ObjectBean;
import common.austinBeans.ObjectGroupBean;
import common.austinBeans.ObjectTypeBean;
import common.context.AustinContext;
import common.enum_.gen.SaveEventTypeEnum;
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
import common.security.ObjectTypeInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
import common.selectBeans.ISelectBean;
import common.selectBeans.SelectBeanManager;
import common.selectBeans.SelectObject;
import common.selectBeans.SelectObjectGroup;
import common.selectBeans.SelectObjectType;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.SessionBeanBasket;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;

public class map_object_to_access_control_group extends HttpJspBase {

    /**
     * Shared by all requests; it is only used to log failures of the mapping save.
     */
    static Logger logger = Logger.getLogger("map_object_to_access_control_group");

    /**
     * Page constant used throughout the request: for the page URL and id, for the access action
     * name, for the menu lookup, for activity logging and for performance keys.
     */
    static int subMenu = ResourceList.PAGE_OBJ_MAP_OBJECT_TO_ACCESS_CONTROL_GROUP;

    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/administration/map_object_to_access_control_group.jsp#1 $";
    static final String cvsTagName = "$Name$";

    /**
     * Static flag that makes _jspx_init run once; the service method tests it twice around a lock
     * so that later requests skip the synchronized block.
     */
    private static boolean _jspx_inited = false;

    public final void _jspx_init() throws JspException {
    }

    /**
     * Handles every request in a fixed order: set up the page context, get the session context,
     * check the login, render the page, clean up in finally, then maybe forward. Any Throwable
     * that escapes is passed to the page context's exception handler.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        JspFactory factory = null;
        PageContext pageContext = null;
        Object session = null;
        Object application = null;
        Object config = null;
        JspWriter out = null;
        Object page = this;
        Object exception = null;
        // Released entry by entry in the outermost finally; the shown code pushes nothing onto it.
        Stack<Tag> tagStack = new Stack<Tag>();

        try {
            // The flag is checked again inside the lock, so two requests arriving together cannot
            // both run _jspx_init.
            if (!_jspx_inited) {
                synchronized (this) {
                    if (!_jspx_inited) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }

            factory = JspFactory.getDefaultFactory();

            // This first content type is replaced at the later setContentType call with the
            // configured charset before any page content depends on it.
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments: no error page, a session is required, an 8192-character buffer and
            // autoflush. The out.clear() calls before each forward only discard what is still in
            // that buffer.
            pageContext = factory.getPageContext(this, request, response, "", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

            out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n\n");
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
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n\n");
            out.write("\n\n");
            out.write("\n\n");
            out.write("\n");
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
            // or mapping result comes from the server.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");
            out.write("\n\n");
            out.write("\n\n");

            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
            out.write("\n");

            AustinContext context = null;

            // Locking on the session keeps two concurrent requests of one session from each
            // creating and storing their own context.
            synchronized (session) {
                // Scope 3 is PageContext.SESSION_SCOPE, so one context lives for the whole HTTP
                // session and carries selections, security and locale between requests.
                context = (AustinContext) pageContext.getAttribute("ctx", 3);
                if (context == null) {
                    try {
                        context = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
                    } catch (ClassNotFoundException exc) {
                        // Both failure kinds leave the method as exceptions that the outermost
                        // catch hands to handlePageException.
                        throw new InstantiationException(exc.getMessage());
                    } catch (Exception exc) {
                        throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
                    }
                    pageContext.setAttribute("ctx", context, 3);
                }
            }

            out.write("\n");

            // The wrapper is used for every parameter read below. A non-empty trigo_login
            // parameter re-initializes the context from the request, for example to log in
            // straight from a URL.
            FuzaoRequest reqWrapper = new FuzaoRequest(request);
            String trigoLogin = StringUtils.checkString(reqWrapper.getParameter("trigo_login"), null);
            if (null != trigoLogin) {
                context.initializeContextFromRequest(reqWrapper);
            }

            // If the security context is not valid, the user is sent to the login page and this
            // method returns before thread registration and the inner try, so the inner cleanup is
            // not needed.
            if (!((ISecurityAuthenticationHandler) context.getSecurityContext()).isValid()) {
                String forwardURL = null;
                // The current URL and query are stored as the return target only for the
                // secure-invoker page or a trigo_login request; in every other case null is
                // stored, which clears any earlier target.
                if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || trigoLogin != null) {
                    forwardURL = reqWrapper.getRequestURI() + "?" + reqWrapper.getQueryString();
                }
                context.getGUIContext().setJSPForwardURL(forwardURL);
                out.write("\n");

                // Discards the markup written so far, because a forward needs an uncommitted
                // response.
                out.clear();
                pageContext.forward(Tools.getURL(context, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
                return;
            }

            try {
                // Registers this thread for the page; the inner finally unregisters it whether
                // rendering succeeds or fails.
                FuzaoThread.registerJSP(context.getPageURL(subMenu));
                context.getPerfLog().reset();
                context.getPerfLog().begin("Page::" + context.getPageURL(subMenu));

                // The page is marked invalid when the user lacks the action named
                // "<pageId>__view", unless subMenu is one of the excluded pages. For a page id
                // "X", the action id is looked up for "X__view".
                boolean invalid = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
                        && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                        && !((ISecurityAccessHandler) context.getSecurityContext()).hasAccess(
                                ObjectActionInfo.getObjectActionId(context.getPageId(subMenu) + "__" + "view")) && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                        && subMenu != ResourceList.PAGE_OBJ_RENDERER
                        && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                        && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) ? true : false;

                // An Austin-only page also becomes invalid for a user whose context is not Austin.
                invalid = (invalid || (context.getPageAustinOnlyFlag(subMenu) && !context.isAustin())) ? true : false;
                // indexOf(...) != 0 means the page id does not start with "HELP_", so help pages
                // are never blocked. The false flag is read when the body is rendered, and set
                // back to true there.
                if (invalid && context.getPageId(subMenu).indexOf("HELP_") != 0) {
                    context.setValid(false);
                }

                context.getGUIContext().setCurrentSubMenu(subMenu);
                // Read after the access check; the activity log uses it only for Austin users.
                int companyId = context.getCompanyId();
                out.write("\n\n");
                out.write("\n");
                out.write("\n");

                out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n");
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
                out.write("\n\n<!-- i18n_begin by dev_a, 2004-07-19 -->\n");
                out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by dev_a, 2004-07-19 -->\n\n");
                out.write("\n\n");

                // When GB18030 support is on, this font style is put into the popup's table cell
                // so the selected option text shows in that font; otherwise the string is empty
                // and adds nothing.
                String s_ff = "";
                if (Configuration.getValue("GB18030_enabled","off").equals("on")) {
                    s_ff = "style=\"font-family:\u5b8b\u4f53-18030\"";
                }

                out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");

                // show(obj) displays the selected option's text of a select box in a popup. A
                // first hidden show measures the text width, and the second show uses that width
                // at the mouse offset.
                out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by dev_b, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
                out.print(s_ff);
                out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
                // Starts the server-side timer that is stopped in the performance footer to give
                // the "Server (ms)" figure.
                AustinTimer overall = new AustinTimer();

                // The locale parameter is split on underscores into language, country and variant.
                // For example "fr_CA" gives fr, CA and an empty variant; tokens after the third
                // are ignored, and an empty value gives a locale with all three parts empty.
                if (null != reqWrapper.getParameter("locale")) {
                    String inLocale = reqWrapper.getParameter("locale");
                    String inCountry = "", inLanguage = "", inVariant = "";

                    StringTokenizer st = new StringTokenizer(inLocale, "_");
                    if (st.hasMoreTokens()) {
                        inLanguage = st.nextToken();
                        if (st.hasMoreTokens()) {
                            inCountry = st.nextToken();
                            if (st.hasMoreTokens()) {
                                inVariant = st.nextToken();
                            }
                        }
                    }
                    context.getLocaleContext().setLocale(new java.util.Locale(inLanguage, inCountry, inVariant));
                }

                // Only bit 0 of the user's log flag turns on activity logging. Austin users are
                // logged with the context's company id; others are logged with the company id from
                // their own user data.
                if ((1 & ((IUserData) context.getSecurityContext()).getLogFlag()) == 1) {
                    int userId = ((IUserData) context.getSecurityContext()).getUserId();
                    int companyIdLoc = 0;

                    if (context.isAustin())
                        companyIdLoc = companyId;
                    else
                        companyIdLoc = ((IUserData) context.getSecurityContext()).getCompanyId();

                    GenSecLogUseractivityTable.insert(context, new GenSecLogUseractivity(userId, companyIdLoc, subMenu, new java.util.Date()));
                }

                // Records this page in the local context before the header is built.
                context.getLocalContext().setPage(subMenu);

                context.getPerfLog().begin("Page::Header::" + context.getPageURL(subMenu));

                // A display_look parameter rebuilds the look before the stylesheet and paragraphs
                // are rendered from it.
                if (null != reqWrapper.getParameter("display_look"))
                    context.getGUIContext().buildLook(reqWrapper.getParameter("display_look"));

                out.write("\n\n<html ");

                // Right-to-left locales get dir="RTL" on the html element, so the whole page
                // mirrors.
                if (LocaleUtils.isBidiRegion(context.getLocaleContext().getLocale())) {
                    out.write(" dir=\"RTL\" ");
                }

                out.write(">\n<head>\n<title>");
                out.print(Tools.displayTitle(context, subMenu));
                out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
                out.print(Const.CHARSET_VALUE);
                out.write("\">\n\n");
                out.print(UtilBean.getHeadFont());
                out.write("\n<script src=\"/js/tools.js\"></script>\n\n");

                out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");

                out.write("\n\n");
                out.print(context.getGUIContext().getLook().getStyleSheet());
                out.write("\n\n");
                out.print(UtilBean.getAppFont(context));
                out.write("\n\n");

                // This javascript warns before the session times out and resets it on confirmation
                int tmp_max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
                // The warning lead is one sixth of the inactivity limit in seconds. With the
                // default 1800, the lead is 300, every timer below fires at (1800 - 300) * 1000 =
                // 1,500,000 ms, and the message says 300 / 60 = 5 minutes. Integer division
                // truncates, so a limit of 100 gives a lead of 16 and shows 0 minutes.
                int tmp_warning_minutes = tmp_max_inactive_interval / 6;
                // On confirmation, the IE4 variant resets the server session by submitting a
                // hidden form into an invisible iframe, then re-arms itself. If the user posted
                // recently, it only waits for the remaining time.
                out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                out.print((tmp_max_inactive_interval - tmp_warning_minutes) * 1000);
                out.write(")\n        {\n            if (window.confirm(\"");
                out.print(context.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{(tmp_warning_minutes / 60) + ""}));
                out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((tmp_max_inactive_interval - tmp_warning_minutes) * 1000);
                out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((tmp_max_inactive_interval - tmp_warning_minutes) * 1000);
                // The non-IE4 variant writes a small confirmation page into a popup window. That
                // page submits the reset form and re-arms the opener's timer through
                // opener.setTimeout.
                out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                out.print((tmp_max_inactive_interval - tmp_warning_minutes) * 1000);
                out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
                out.print(context.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{(tmp_warning_minutes / 60) + ""}));
                out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((tmp_max_inactive_interval - tmp_warning_minutes) * 1000);
                out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((tmp_max_inactive_interval - tmp_warning_minutes) * 1000);
                // The hidden iframe and form are only written for IE4; all other browsers use the
                // popup path.
                out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((tmp_max_inactive_interval - tmp_warning_minutes) * 1000);
                out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((tmp_max_inactive_interval - tmp_warning_minutes) * 1000);
                out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
                out.print(UtilBean.getToolbarPos(context));
                out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
                // The breadcrumb is built from the current menu up to the root. Each ancestor is
                // put in front of the buffer as a link to its main page, followed by a separator
                // image. The current page itself stays plain bold text.
                StringBuffer path_buffer = new StringBuffer();
                StringBuffer title_buffer = new StringBuffer();
                // Build the "path" of the active page from the menu hierarchy
                TopMenu2 last_visited_menu = context.getMenu(subMenu);
                IColorScheme scheme = context.getGUIContext().getColorScheme(last_visited_menu.getColorSchemeName());
                path_buffer.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
                title_buffer.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");

                title_buffer.append("<b><font color='#111111'>");
                title_buffer.append(last_visited_menu.getMainPageName(context));
                title_buffer.append("</font></b></td>");
                // For a chain A, then B, then C, where C is this page's menu, the loop first puts
                // a B link in front of C and then an A link in front of B. The result reads A > B
                // > C, and the root uses getName instead of getMainPageName.
                while (last_visited_menu.getParentMenu() != null) {
                    last_visited_menu = last_visited_menu.getParentMenu();
                    String main_page_name = null;
                    if (null == last_visited_menu.getParentMenu()) {
                        main_page_name = last_visited_menu.getName();
                    } else {
                        main_page_name = last_visited_menu.getMainPageName(context);
                    }
                    // The old buffer is saved and appended after the new ancestor cell; this is
                    // what builds the path from the root outward.
                    StringBuffer temp_buf = title_buffer;

                    title_buffer = new StringBuffer();

                    title_buffer.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
                    title_buffer.append(context.getPageURL(last_visited_menu.getMainPageId()));

                    title_buffer.append("'><b><font color='#111111'>");
                    title_buffer.append(main_page_name);
                    title_buffer.append("</font></b></a></td>");
                    title_buffer.append("<td valign='middle'>" + scheme.getSeparatorImgTag(context) + "</td>");
                    title_buffer.append(temp_buf);

                }
                path_buffer.append(title_buffer);
                path_buffer.append("</tr></table>");
                // End path of the active page related code

                out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

                // Pages that allow bookmarking add a link to the left frame's last-visited list.
                // The nested frame checks stop the script quietly when that frame layout is not
                // present.
                if (context.getPageAddFlag(subMenu)) {
                    String bookmarke_link_extra = "<a class=popupMenu target=rightframe href=\"" + context.getPageURL(subMenu) + "\">"
                            + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + context.getPageTitle(subMenu) + "</td></a>";
                    out.write("\n   page_bookmark_mylinks_submenu_id = '");
                    out.print(context.getPageId(subMenu));
                    out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
                    out.print(subMenu);
                    out.write("', '");
                    // The link HTML is escaped because it is printed inside a single-quoted
                    // JavaScript string literal.
                    out.print(StringUtils.escapeForJS(bookmarke_link_extra));
                    out.write("');\n           }\n        }\n    }\n");
                }
                // The breadcrumb HTML replaces the contents of the parent window's
                // "path_of_active_page" element, if that element exists.
                out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
                out.print(path_buffer.toString());
                out.write("\";\n    }\n}\n\n</script>\n\n");
                // End JS update of active page
                out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
                out.println("<input type=hidden name=pageStr value='" + context.getPageId(subMenu) + "'>");

                context.getPerfLog().end("Page::Header::" + context.getPageURL(subMenu));
                context.getPerfLog().begin("Page::Body::" + context.getPageURL(subMenu));
                // ************** Beginning of selectbean ****************

                if (!context.isValid()) {
                    // A user without access only gets a warning paragraph. The valid flag is then
                    // set back to true, so the session context does not stay blocked for the next
                    // page.
                    out.println(context.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
                    out.println("You do not have privilege to access this page.<br>");
                    out.println(context.getGUIContext().getLook().endParagraph());
                    context.setValid(true);
                } else {

                    // Exposes two localized messages as SMARTRENDERER properties; they are escaped
                    // so that quotes inside them cannot end the JavaScript strings.
                    out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
                    out.print(StringUtils.escapeForJS(context.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
                    out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
                    out.print(StringUtils.escapeForJS(context.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
                    out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
                    out.write("\n\n");

                    // The back link is built from the request and is added as the only button
                    // below the selection area.
                    BackLink back = new BackLink(reqWrapper);
                    ButtonList buttons = new ButtonList();
                    StringUtils.checkString(reqWrapper.getParameter("doit"), "-1");
                    // The three beans come from the session basket, so the type, object and group
                    // chosen on earlier requests stay available while the user moves through the
                    // selection steps.
                    ObjectTypeBean obt = SessionBeanBasket.getObtBean(context);
                    ObjectBean ob = SessionBeanBasket.getObjectBean(context);
                    ObjectGroupBean og = SessionBeanBasket.getObgBean(context);

                    // The selectors are listed in order: type, then object, then group. The object
                    // and group selectors also receive the type bean, so their choices can depend
                    // on the chosen type.
                    SelectObjectType soById = new SelectObjectType(context, obt);
                    SelectObject soId = new SelectObject(context, obt, ob);
                    SelectObjectGroup sog = new SelectObjectGroup(context, og, obt);
                    ISelectBean[] selectbeans = {soById, soId, sog};
                    // The manager reads the request parameters into these beans and renders the
                    // selection area. isBeanSelected below tells whether a group has been chosen
                    // in the current state.
                    SelectBeanManager sbm = new SelectBeanManager(context, reqWrapper, subMenu, context.getMessage(ResourceList.ACG_INFO_OBJECT_TO_ACG_MAP)
                            .toString(), "", false,selectbeans);
                    out.write("\n\n");
                    out.print(sbm.render(subMenu, context.getMessage(ResourceList.ACG_INFO_OBJECT_TO_ACG_MAP_HYPHEN).toString(), ""));
                    out.write("\n\n");

                    //Mapping process
                    if (sbm.isBeanSelected(sog)) {
                        // Use a single transaction for the save; it is committed or rolled back below
                        context.getDBContext().useTransaction(true); // true -> single transaction

                        // The chosen object type picks the branch. Each branch sets the group id
                        // on the object, saves it, commits, and then prints a success message with
                        // the object's name. If obt is null or its id matches no branch, nothing
                        // is saved or printed, and the finally block still cleans up.
                        try {
                            if (null != obt) {
                                int obtId = obt.getBean().getId();
                                // A catalog is saved with toDB(2); its name is read through INamed
                                // for the message.
                                if (obtId == ObjectTypeInfo.Catalog) {
                                    ICatalog cat = (ICatalog) ob.getBean();
                                    cat.setObjectGroupId(og.getBean().getId());
                                    cat.toDB(2);
                                    context.getDBContext().commit();
                                    out.println(UtilBean.showResult(context,
                                            context.getMessage(ResourceList.ACG_INFO_CATALOG_SUCCESSFULLY_MAPPED_TO_ACG, new Object[]{((INamed) cat).getName()}).toString()));

                                } else if (obtId == ObjectTypeInfo.Hierarchy) {
                                    // A hierarchy save passes an empty list and the OTHER save
                                    // event type along with the level 2 argument.
                                    ICategoryTree ch = (ICategoryTree) ob.getBean();
                                    ch.setObjectGroupId(og.getBean().getId());
                                    ch.toDB(2, new ArrayList<>(), SaveEventTypeEnum.OTHER_ENUM);
                                    context.getDBContext().commit();
                                    out.println(UtilBean.showResult(context,
                                            context.getMessage(ResourceList.ACG_INFO_HIERARCHY_SUCCESSFULLY_MAPPED_TO_ACG, new Object[]{((INamed) ch).getName()}).toString()));

                                } else if (obtId == ObjectTypeInfo.Selection) {
                                    // The bean is cast to IStaticSelection to save it, and to
                                    // ISelection to set the group id and read the name.
                                    IStaticSelection selection = (IStaticSelection) ob.getBean();
                                    ((ISelection) selection).setObjectGroupId(og.getBean().getId());
                                    selection.toDB();
                                    context.getDBContext().commit();
                                    out.println(UtilBean.showResult(context,
                                            context.getMessage(ResourceList.ACG_INFO_SELECTION_SUCCESSFULLY_MAPPED_TO_ACG, new Object[]{((ISelection) selection).getName()}).toString()));

                                } else if (obtId == ObjectTypeInfo.Import) {
                                    // An import is cast to ICategoryTree and saved exactly like
                                    // the hierarchy branch, with only a different success message.
                                    ICategoryTree ch = (ICategoryTree) ob.getBean();
                                    ch.setObjectGroupId(og.getBean().getId());
                                    ch.toDB(2, new ArrayList<>(), SaveEventTypeEnum.OTHER_ENUM);
                                    context.getDBContext().commit();
                                    out.println(UtilBean.showResult(context,
                                            context.getMessage(ResourceList.ACG_INFO_IMPORT_SUCCESSFULLY_MAPPED_TO_ACG, new Object[]{((INamed) ch).getName()}).toString()));

                                } else if (obtId == ObjectTypeInfo.DocStore) {
                                    // A document store follows the same ICategoryTree save path as
                                    // the hierarchy and import branches.
                                    ICategoryTree ch = (ICategoryTree) ob.getBean();
                                    ch.setObjectGroupId(og.getBean().getId());
                                    ch.toDB(2, new ArrayList<>(), SaveEventTypeEnum.OTHER_ENUM);
                                    context.getDBContext().commit();
                                    out.println(UtilBean.showResult(context,
                                            context.getMessage(ResourceList.ACG_INFO_DOCSTORE_SUCCESSFULLY_MAPPED_TO_ACG, new Object[]{((INamed) ch).getName()}).toString()));

                                } else if (obtId == ObjectTypeInfo.Workflow) {
                                    // Like the other branches, this one commits before showing
                                    // success.
                                    IWorkflow wf = (IWorkflow) ob.getBean();
                                    wf.setObjectGroupId(og.getBean().getId());
                                    wf.toDB(2);
                                    context.getDBContext().commit(); // cleanUp rolls back what is not committed
                                    out.println(UtilBean.showResult(context,
                                            context.getMessage(ResourceList.ACG_INFO_WORKFLOW_SUCCESSFULLY_MAPPED_TO_ACG, new Object[]{((INamed) wf).getName()}).toString()));

                                } else if (obtId == ObjectTypeInfo.CollaborationArea) {
                                    // The collaboration area exposes getName itself, so this
                                    // branch does not cast to INamed.
                                    ICollaborationArea ca = (ICollaborationArea) ob.getBean();
                                    ca.setObjectGroupId(og.getBean().getId());
                                    ca.toDB(2);
                                    context.getDBContext().commit();
                                    out.println(UtilBean.showResult(context,
                                            context.getMessage(ResourceList.ACG_INFO_COLLABORATION_SUCCESSFULLY_MAPPED_TO_ACG, new Object[]{ca.getName()}).toString()));

                                }
                            }
                        } catch (Exception e) {
                            // Any exception from the cast, the save or the commit is logged and
                            // rolled back, and a general failure message replaces the success
                            // message.
                            logger.error("Error when trying to map object to access control group " + e);
                            context.getDBContext().rollback();
                            out.println(UtilBean.showResult(context, context.getMessage(ResourceList.ACG_INFO_PROBLEM_MAPPING_OBJECT_TO_ACG).toString()));
                        } finally {
                            // Runs after both success and failure, so the single-transaction mode
                            // ends before the footer starts its own transaction.
                            context.getDBContext().cleanUp();
                        }
                    }
                    // The back button is rendered whether or not a mapping was attempted or
                    // succeeded.
                    buttons.addButton(context, back);
                    out.write("\n");
                    out.print(buttons);
                    out.write("\n");

                    // ************** End of SelectBean ****************
                    out.write("\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("\n\n\n<!-- start footer -->\n\n");
                }

                // Closes the body timing started after the header.
                context.getPerfLog().end("Page::Body::" + context.getPageURL(subMenu));

                // *** beginning of performance measurement
                out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
                // Adds the server time in milliseconds to the client-side sPerformance string and
                // records it per page. Any Throwable is caught, so a timing failure cannot replace
                // the page with the error output.
                try {
                    overall.stop();
                    out.println("sPerformance += \"[Server (ms): " + overall.getDiff() + "]\";");
                    AustinPerformance.update(subMenu, overall.getDiff());
                } catch (Throwable e) {
                    // timing failures must not break the page
                    e.printStackTrace();
                }
                out.write("\n// alert(sPerformance);\n</script>\n\n");
                // *** end of performance measurement

                out.println(context.getGUIContext().getLook().displayBottomRow(subMenu));

                // Closes the document; the body rows above are written first.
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
            } catch (Throwable th) {
                // Redirect to the static error page, or show the stack trace if configured
                String errorOutput = "<script language=\"JavaScript\">\ntop.document.location.href = \""
                        + Tools.getURL(context, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n";
                // For any failure while rendering, the default output is a script that sends the
                // top window to the static error page. Failures that are not AustinException are
                // also logged.
                try {
                    if (!(th instanceof AustinException)) {
                        Logger.getLogger("jsp.footer").error("Not an AustinException", th);
                    }
                    // Only when exception_visible is exactly "true" and the user is Austin is the
                    // redirect replaced by the formatted stack trace.
                    if ("true".equals(Configuration.getValue("exception_visible", "")) && context.isAustin()) {
                        // The writer starts with room for 1000 characters and grows as the trace
                        // needs.
                        CharArrayWriter traceChars = new CharArrayWriter(1000);
                        PrintWriter traceWriter = new PrintWriter(traceChars);
                        th.printStackTrace(traceWriter);
                        errorOutput = UtilBean.showError(context, traceChars.toString());
                        traceWriter.close();
                    }
                } catch (Throwable ignored) {
                } finally {
                    // Printed in finally, so the redirect or trace reaches the page even if
                    // logging or formatting the trace throws.
                    out.println(errorOutput);
                }
            } finally {
                // Cleanup always runs, even after an error: the open database work is closed, the
                // whole-page timing ends, and the performance log is written and committed in a
                // fresh transaction. If any of these steps fails, it is rolled back and logged.
                try {
                    context.getDBContext().cleanUp();
                    context.getPerfLog().end("Page::" + context.getPageURL(subMenu));
                    context.getDBContext().useTransaction();
                    context.getPerfLog().dump();
                    context.getDBContext().commit();
                } catch (Throwable th) {
                    context.getDBContext().rollback();
                    th.printStackTrace();
                    Logger.getLogger("jsp.footer").error("Performance: rollback", th);
                } finally {
                    // A final cleanUp releases the transaction even if the commit or rollback
                    // threw.
                    context.getDBContext().cleanUp();
                }
                // Pairs with registerJSP and runs on every path that got past the login check.
                FuzaoThread.unregisterThread();
            }

            // Code that ran during the page can request a forward through the GUI context. The
            // stored parameters are appended as a query string, with "?" before the first pair and
            // "&" before the rest, so a={1}, b={2} gives "?a=1&b=2". The order of the pairs
            // follows the HashMap's iteration.
            if (null != context && null != context.getGUIContext() && context.getGUIContext().isJSPForwardSet()) {
                StringBuffer forwardParams = new StringBuffer("");
                HashMap jspForwardParams = context.getGUIContext().getJSPForwardParams();
                if (null != jspForwardParams && jspForwardParams.size() > 0) {
                    int paramCount = 0;
                    for (Map.Entry entry : (Set<Map.Entry>) jspForwardParams.entrySet()) {
                        String key = (String) entry.getKey();
                        String value = (String) entry.getValue();
                        if (paramCount == 0) {
                            forwardParams.append("?" + key + "=" + value + "");
                        } else {
                            forwardParams.append("&" + key + "=" + value + "");
                        }
                        paramCount++;
                    }
                }
                // The query is encoded as UTF-8 bytes and read back as ISO-8859-1, one character
                // per byte. ASCII text stays the same, while a character such as "é" becomes two
                // characters.
                String forwardURL = context.getGUIContext().getJSPForwardURL()
                        + new String(forwardParams.toString().getBytes("UTF-8"), "ISO8859-1");
                // The stored target is cleared before forwarding, so it does not trigger another
                // forward on a later request.
                context.getGUIContext().setJSPForwardURL(null);
                out.clear();
                pageContext.forward(forwardURL);
                return;
            }

            out.write("\n");
            out.write("\n");
            out.write("\n");
        } catch (Throwable th) {
            // The buffer is cleared only when the writer is buffered, so a partial page is not
            // sent together with the error output.
            if (out != null && out.getBufferSize() != 0) {
                out.clearBuffer();
            }
            if (pageContext != null) {
                pageContext.handlePageException(th);
            }
        } finally {
            while (!tagStack.empty()) ((Tag) tagStack.pop()).release();

            // The page context is always handed back to the factory, including after a forward or
            // an early return.
            if (factory != null) {
                factory.releasePageContext(pageContext);
            }
        }
    }

}
