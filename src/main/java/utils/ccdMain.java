/*
 * Serves the application's top-level frame page. It finds or creates the session's AustinContext
 * and forwards to the login page when the security context is not valid. Otherwise it writes an
 * HTML page whose script builds a menu bar and loads the main content into an iframe. The menu bar
 * is produced in Java as JavaScript text: renderSubmenus walks each top menu's submenus
 * recursively, filtering every item through getPageAddFlag and the two hasPageAccess overloads,
 * and the result is wrapped in MenuButton calls, followed by custom app scripts, a Window menu and
 * a Help menu. The page registration and perf log begun before rendering are ended, dumped and
 * committed in a finally block, after which a forward URL set on the GUI context, if any, forwards
 * the request.
 */
package utils;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.gendb.GenSecRolRole;
import common.gendb.GenSecRsmRoleToScriptMap;
import common.gendb.GenSecRsmRoleToScriptMapTable;
import common.interpreter.util.ScriptManager;
import common.logger.Logger;
import common.menu.Tools;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

/*
 * This is the main page.
 * In this page, the heavy lifting all happens in the javascript
 */

public class ccdMain extends HttpJspBase {

    // the page object this page renders
    static int subMenu = common.locale.ResourceList.PAGE_OBJ_MENU_RIGHT_PANE;

    // static method for checking page access for a top menu item
    public static boolean hasPageAccess(common.context.AustinContext ctx, common.menu.TopMenu2 theTopMenu) {
        // Top menu ids get a PAGE_OBJ_ prefix and a __view suffix to form the object checked, so
        // an id of REPORTS is checked as PAGE_OBJ_REPORTS__view. The DEFAULT_LAYOUT_HOME_TAB menu
        // is shown without any check. Any exception from the lookup is printed and counted as no
        // access.
        String strObjectToCheck = new StringBuffer().append("PAGE_OBJ_").append(theTopMenu.getId()).append("__view").toString();
        try {
            return ((theTopMenu.getId().equals("DEFAULT_LAYOUT_HOME_TAB")) || ((common.security.interfaces.ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(
                    common.security.ObjectActionInfo.getObjectActionId(strObjectToCheck))) ? true : false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    // static method for checking page access for a submenu item
    // checks both auth and the case where a page is only accessible by austin
    public static boolean hasPageAccess(common.context.AustinContext ctx, common.menu.SubMenu2 theSubMenu) {
        // Unlike the top-menu overload, no PAGE_OBJ_ prefix is added, because the submenu id is
        // used as is (the sign-out test below compares it with PAGE_OBJ_SIGN_OUT), so PAGE_OBJ_X
        // is checked as PAGE_OBJ_X__view. Java picks the overload from the static type of the
        // argument, which is why renderSubmenus casts to SubMenu2.
        String strObjectToCheck = new StringBuffer().append(((common.menu.TopMenu2) theSubMenu).getId()).append("__view").toString();

        // page is not austin only, or the user's company id is 1 - check role, then show action if they have it
        if (!ctx.getPageAustinOnlyFlag(((common.menu.TopMenu2) theSubMenu).getId()) || ((common.security.interfaces.IUserData) ctx.getSecurityContext()).getCompanyId() == 1) {
            // The Austin-only flag and company id lookups sit outside this try, so an exception
            // there reaches the caller instead of becoming false; only the role check is caught.
            try {
                return (((common.menu.TopMenu2) theSubMenu).getId().equals("PAGE_OBJ_SIGN_OUT")) || ((common.security.interfaces.ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(
                        common.security.ObjectActionInfo.getObjectActionId(strObjectToCheck));
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }

        // page is austin only and the user's company id is not 1 - don't show the action
        else {
            return false;
        }
    }

    // recursive method to render out the submenus for a top level menu to javascript
    private static String renderSubmenus(common.context.AustinContext ctx, common.menu.TopMenu2 theTopMenu, common.menu.TopMenu2 theNode) throws Exception {
        // Returns an empty string when no submenu passes the filters. Otherwise it returns a
        // JavaScript fragment of the form ", (function () { var menu = new Menu(); ... return
        // menu; })()", whose leading comma lets callers append it directly as the last constructor
        // argument after a label. theNode is null for a top-level call and is the parent menu for
        // a nested call.
        StringBuffer sb = new StringBuffer(500);
        boolean bHasAnyViewableSubMenuItems = false;
        Vector subMenuVector = theTopMenu.getSubMenus();

        // work on a copy of the submenus when rendering a nested node
        if (theNode != null) {
            // Iterating over a new Vector that holds the same items keeps the nested walk separate
            // from theTopMenu's own vector.
            Vector fauxNode = new Vector(subMenuVector.size() + 1);
            fauxNode.addAll(subMenuVector);
            subMenuVector = fauxNode;
        }
        for (Iterator k = subMenuVector.iterator(); k.hasNext(); ) {
            common.menu.SubMenu2 theSubMenu = (common.menu.SubMenu2) k.next();
            // only include this menu item if these things are true
            if (ctx.getPageAddFlag(theSubMenu.getPageId()) // menu catalog table
                    && hasPageAccess(ctx, (common.menu.SubMenu2) theSubMenu)) // is user allowed?
            {
                // if there is something to say, then fire up this function table
                if (!bHasAnyViewableSubMenuItems) {
                    // The function header is written only when the first visible item is found, so
                    // a menu with no visible items produces no text at all and the caller can drop
                    // it.
                    sb.append(", (function () {\n");
                    sb.append("var menu = new Menu();\n");
                    bHasAnyViewableSubMenuItems = true;
                }

                // add some items to the function table if there have items and this is not the menu node
                if ((theSubMenu != theNode) && ((common.menu.TopMenu2) theSubMenu).getSubMenus() != null && ((common.menu.TopMenu2) theSubMenu).getSubMenus().size() > 0 &&
                        ((common.menu.TopMenu2) theSubMenu).getPage().getShowFlag()) {
                    // A branch item is written without its closing parenthesis; the nested
                    // fragment becomes RPMI's fourth argument oSubMenu, and ");" is appended after
                    // the recursion. If the nested call finds nothing visible, it returns an empty
                    // string and the result is a plain three-argument RPMI. Passing theTopMenu as
                    // theNode makes the child loop render an entry that is this same parent object
                    // as a leaf, so it is not expanded again.
                    sb.append(new StringBuffer().append("var menuItem = new RPMI('").append(common.util.StringUtils.escapeForJS(((common.menu.TopMenu2) theSubMenu).getMainPageName(ctx))) .append("', '").append(ctx.getPageURL(theSubMenu.getPageId())).append("', ''").toString());

                    // add additional function table(s) and the recursive call here
                    sb.append(renderSubmenus(ctx, theSubMenu, theTopMenu));
                    sb.append(");\n");
                    sb.append("menuItem.target='rightframe';\n");
                    sb.append("menu.add(menuItem);\n");
                } else {
                    // Leaf items are complete RPMI calls. These include items with no submenus,
                    // items whose page show flag is false, and the parent node itself.
                    sb.append(new StringBuffer().append("var menuItem = new RPMI('").append(common.util.StringUtils.escapeForJS(((common.menu.TopMenu2) theSubMenu).getMainPageName(ctx))) .append("', '").append(ctx.getPageURL(theSubMenu.getPageId())).append("', '');\n").toString());
                    sb.append("menuItem.target='rightframe';\n");
                    sb.append("menu.add(menuItem);\n");
                    // The emitted script compares the item's label with the localized sign-out
                    // message in the browser. When they match, it adds a separator and an Exit
                    // item bound to exitApp right after the item. The separator ms is declared in
                    // loadMenus, in whose scope this fragment runs.
                    sb.append(new StringBuffer().append("var exitNext = \"").append(common.util.StringUtils.escapeForJS(((common.menu.TopMenu2) theSubMenu).getMainPageName(ctx))) .append("\";\n").toString());
                    sb.append(new StringBuffer().append("if (exitNext==\"").append(ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_SIGNOUT).toString()) .append("\"){\n").toString());
                    sb.append("    var menuItem = new MenuItem();\n");
                    sb.append("    menu.add(ms);\n");
                    sb.append(new StringBuffer().append("    var menuItem = new MenuItem('") .append(ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_EXIT).toString()) .append("', exitApp,'") .append("../images/menu/menu_exit_app.gif") .append("');\n").toString());
                    sb.append("    menu.add(menuItem);\n");
                    sb.append("}\n");
                    sb.append("\n");
                }
            }
        }

        // if items got added to the function table, then close the table off
        if (bHasAnyViewableSubMenuItems) {
            // Closing the function only when it was opened keeps the output balanced: an opened
            // fragment always ends with return menu and the immediate call ().
            sb.append("return menu;\n");
            sb.append("})()\n");
        }

        // return the generated script
        return sb.toString();
    }

    // ----------- BEGIN WEBSPHERE JSP SUPPORT CODE ----------------
    private static boolean _jspx_inited = false;

    /**
     * Runs before the first request, from the guarded block in _jspService, and does no work here.
     */
    public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException, ServletException {
        // All page objects start as null so the outer catch and finally can tell how far setup got
        // before a failure.
        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        javax.servlet.http.HttpSession session = null;
        JspWriter out = null;
        java.util.Stack _jspx_tagStack = new java.util.Stack();
        try {
            // The flag is checked again inside the lock so that two first requests arriving
            // together run _jspx_init only once.
            if (!_jspx_inited) {
                synchronized (this) {
                    if (!_jspx_inited) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            // A later call replaces this content type; by then the output is still within the
            // 8192-char buffer, so the later call takes effect.
            response.setContentType("text/html;charset=ISO-8859-1");
            // The arguments mean: no error page URL, a session is required, an 8192-char output
            // buffer, and autoflush on.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Corp.\n--> \n\n");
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
            // The menus depend on the user's roles and settings, so these three headers ask
            // browsers and proxies not to reuse a cached copy.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");
            out.write("\n\n");
            out.write("\n\n");

            response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);
            out.write("\n");
            common.context.AustinContext ctx = null;
            // Locking on the session makes the lookup and the creation one step, so two parallel
            // requests from one session end with a single AustinContext stored under "ctx".
            synchronized (session) {
                ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null) {
                    try {
                        ctx = (common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
                    } catch (ClassNotFoundException exc) {
                        // Both failures end in the outer catch, which hands them to
                        // handlePageException.
                        throw new InstantiationException(exc.getMessage());
                    } catch (Exception exc) {
                        throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }
            out.write("\n");
            {
                common.appsvr.current.context.FuzaoRequest requestWrapper = new common.appsvr.current.context.FuzaoRequest(request);
                // log in from the request when trigo_login is given
                String sTrigoLogin = common.util.StringUtils.checkString(requestWrapper.getParameter("trigo_login"), null);

                if (null != sTrigoLogin) {
                    ctx.initializeContextFromRequest(requestWrapper);
                }
                /*
                 * If the security context is not valid, remember the requested URL when needed
                 * and forward to the login page
                 */
                if (!((common.security.interfaces.ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
                    String sCurURL = null;

                    // The requested URI and query string are kept only for the secure-invoker page
                    // object or a trigo_login request; otherwise the forward URL is set to null.
                    // For a request to /a.jsp with query x=1, the stored URL is /a.jsp?x=1.
                    if (subMenu == common.locale.ResourceList.PAGE_OBJ_SECURE_INVOKER || null != sTrigoLogin) {
                        sCurURL = new StringBuffer().append(requestWrapper.getRequestURI()).append("?").append(requestWrapper.getQueryString()).toString();
                    }
                    ctx.getGUIContext().setJSPForwardURL (sCurURL);
                    out.write("\n");
                    // Clearing the buffer drops the output written so far, so the forward starts
                    // from an empty response. The return skips the rendering, the perf log and the
                    // finally below, but the outer finally still releases the page context.
                    out.clear();
                    pageContext.forward(new StringBuffer().append(Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_ENTER_LOGIN)) .append("").toString());
                    return;
                }
                /*
                 * Put the new page's name into the JSP thread.
                 */
                try {
                    // The registration and the perf entry begun here are closed in the finally
                    // block of this try, so every path out of rendering ends them.
                    common.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
                    ctx.getPerfLog().reset();
                    ctx.getPerfLog().begin(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());

                    // checks for accessing the page
                    boolean bInvalidNoRole = subMenu != common.locale.ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != common.locale.ResourceList.PAGE_OBJ_SIGN_OUT && !((common.security.interfaces.ISecurityAccessHandler) ctx.getSecurityContext()) .hasAccess(common.security.ObjectActionInfo.getObjectActionId(new StringBuffer().append(ctx.getPageId(subMenu)).append("__view").toString()));
                    bInvalidNoRole = bInvalidNoRole && subMenu != common.locale.ResourceList.PAGE_OBJ_ADM_EFF_COMPANY && subMenu != common.locale.ResourceList.PAGE_OBJ_RENDERER && subMenu != common.locale.ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP && subMenu != common.locale.ResourceList.PAGE_OBJ_SIGN_OUT;
                    boolean bInvalidForAustin = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

                    // we should not show any page from TL menu to those users without this role.

                    if (bInvalidNoRole || bInvalidForAustin) {
                        // indexOf("HELP_") != 0 means the page id does not start with HELP_, so
                        // pages whose id starts with HELP_ are not marked invalid here. Other
                        // pages are marked invalid, but the rendering below still goes on.
                        if (ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
                            ctx.setValid(false);
                        }
                    }

                    ctx.getGUIContext().setCurrentSubMenu(subMenu);
                    out.write("\n\n");
                    ctx.getCompanyId();
                    out.write("\n");
                    out.write("\n\n<!-- i18n_begin by jdoe, 2004-07-17 -->\n");
                    out.write("\n\n");
                    out.write("\n\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\n\n<script src=\"/js/includefiles/utils/ccdMain_jsp_include.jsp\"></script>\n\n<!--referesh js include files -->\n<!-- the scenario is that user changes its locale, but the js include files are still cached.-->\n<script src=\"/js/includefiles/cynetra/ctg_console_jsp_include.jsp\"></script>\n<script src=\"/js/includefiles/fenrera/adm_perf_profile_jsp_include.jsp\"></script>\n<script src=\"/js/includefiles/cynetra/ctg_left_nav_pane_jsp_include.jsp\"></script>\n<script src=\"/js/includefiles/cynetra/data_entry_exit_js_include.jsp\"></script>\n<script src=\"/js/includefiles/garvitix/report_console_jsp_include.jsp\"></script>\n<script src=\"/js/includefiles/pelbedex/subspec_popup_jsp_include.jsp\"></script>\n<script src=\"/js/includefiles/utils/expression_editor_jsp_include.jsp\"></script>\n<script src=\"/js/includefiles/cynetra/cat_add_mod_item_jsp_include.jsp\"></script>\n<script src=\"/js/includefiles/cynetra/inheritance_rule_console_jsp_include.jsp\"></script>\n<script src=\"/js/includefiles/alretec/collaboration_console_jsp_include.jsp\"></script>\n<script src=\"/js/includefiles/alretec/add_next_steps_for_wfl_exit_values_jsp_include.jsp\"></script>\n<script src=\"/js/includefiles/cynetra/select_spec_attrib_jsp_include.jsp\"></script>\n<script src=\"/js/includefiles/cynetra/cat_full_aggregate_search_criteria_widget_jsp_include_include.jsp\"></script>\n<script src=\"/js/includefiles/dalvania/smartrenderer_js_include.jsp\"></script>\n<script src=\"/js/includefiles/administration/adm_db_query_detail_jsp_include.jsp\"></script>\n<script src=\"/js/includefiles/cynetra/cat_full_search_criteria_widget_jsp_include_include.jsp\"></script>\n<script src=\"/js/includefiles/pelbedex/attribute_group_console_jsp_include.jsp\"></script>\n<script src=\"/js/includefiles/dalvania/abstractbuttonwidget_js_include.jsp\"></script>\n<script src=\"/js/includefiles/utils/configure_table_jsp_include.jsp\"></script>\n<script src=\"/js/includefiles/pelbedex/attribute_group_jsp_include.jsp\"></script>\n<script src=\"/js/includefiles/alneren/customize_jsp_include.jsp\"></script>\n<script src=\"/js/includefiles/alretec/select_approvers_jsp_include.jsp\"></script>\n<script src=\"/js/includefiles/cynetra/select_mkt_category_jsp_include.jsp\"></script>\n<script src=\"/js/includefiles/cynetra/categorypicker_js_include.jsp\"></script>\n<script src=\"/js/includefiles/cynetra/spec_map_jsp_include.jsp\"></script>\n<script src=\"/js/includefiles/alretec/select_attr_groups_for_wfl_step_jsp_include.jsp\"></script>\n<script src=\"/js/includefiles/cynetra/organizationpicker_js_include.jsp\"></script>\n<script src=\"/js/includefiles/alretec/workflow_console_jsp_include.jsp\"></script>\n\n<!-- i18n_end  -->\n\n");
                    out.write("\n\n");
                    try {
                        boolean bPortalMode = true;
                        /* check to see if the left nav pane should be hidden */
                        boolean bHideLeftNavPane = common.util.StringUtils.checkBoolean(((common.security.interfaces.IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(((common.enum_.Enum) common.enum_.gen.UserSettingEnum.HIDE_LEFT_NAV_PANE_ENUM).db, "DEFAULT_INSTANCE"), false);

                        out.write("\n\n<html ");
                        // Bidi locales get dir=RTL on the html element, so the whole page lays out
                        // right to left.
                        if (common.util.LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
                            out.write(" dir=\"RTL\" ");
                        }
                        out.write(">\n<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");

                        out.print(common.util.Const.CHARSET_VALUE);

                        out.write("\">\n<script language=\"JavaScript\" src=\"/js/tools.js\"></script>\n<script language=\"JavaScript\" src=\"/js/rightpane.jsp\"></script>\n<script type=\"text/javascript\" src=\"/js/controller.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n<script language=\"JavaScript\" src=\"/js/modules/utils.js\"></script>\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<style>\n body {\n     border: 0;\n     margin: 0;\n     overflow: hidden;\n     background: ButtonFace;\n}\n</style>\n</head>\n");

                        // render the menu options
                        if (bHideLeftNavPane) {
                            // hideLeftNavPane saves the content frameset's cols in the global
                            // left_frame_col and sets them to "0,*", collapsing the first column;
                            // showLeftNavPane later puts the saved value back.
                            out.write("\n          <body onLoad=\"hideLeftNavPane()\">\n          ");
                        } else {
                            out.write("\n          <body>\n          ");
                        }
                        out.write("\n<table width=\"100%\" height=\"36\" border=\"0\" cellspacing=\"0\" cellpadding=\"3\">\n  <tr>\n     <td width=\"100%\">\n\n<table width=\"100%\" height=\"30\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n     <td width=\"160\" bgcolor=\"#000000\">");

                        // Each banner image is sized to its table cell: the 160x30 logo on the
                        // left and the 665x30 graphic on the right, with a filler cell between
                        // them.
                        int nWidth = 160;
                        int nHeight = 30;
                        out.print(ctx.getImageString(common.locale.ResourceList.COMMON_IMAGE_MENU_BANNER_LOGO, nWidth, nHeight, 0) .toString());
                        out.write("</td>\n     <td width=\"100%\" bgcolor=\"#000000\">&nbsp;</td>\n     <td width=\"665\" bgcolor=\"#000000\">");
                        nWidth = 665;
                        nHeight = 30;
                        out.print(ctx.getImageString(common.locale.ResourceList.COMMON_IMAGE_MENU_BANNER_GRAPHIC, nWidth, nHeight, 0) .toString());
                        out.write("</td>\n  </tr>\n</table>\n\n    </td>\n  </tr>\n<form id=sign_out_form action=\"");
                        // The form has no fields. submitSignout, set as window.onbeforeunload in
                        // the script that follows, submits it to the sign-out page when the top
                        // window unloads. trigoReload removes that handler before reloading, so
                        // its reload does not submit the form.
                        out.print(Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_SIGN_OUT));
                        // The splash popup is centred in the body: for a 1024x768 client area, x =
                        // 512 - 258 = 254 and y = 384 - 220.5 = 163.5. splashWin is a global so
                        // the iframe's onload handler can hide it once the content has loaded.
                        out.write("\"></form>\n</table>\n\n<script>\nwindow.onbeforeunload =  submitSignout;\ndocument.body.onclick=null;\n\nfunction trigoReload()\n{\n    var handler = window.onbeforeunload;\n    window.onbeforeunload = null;\n    window.location.reload();\n}\n\nfunction submitSignout()\n{\n    document.forms[\"sign_out_form\"].submit();\n}\n\nfunction showSplashScreen()\n    {\n        var splashWidth = 516; // wide\n        var splashHeight = 441; // high\n        var splashX = (document.body.clientWidth/2)-(splashWidth/2);\n        var splashY = (document.body.clientHeight/2)-(splashHeight/2);\n        \n        splashWin = window.createPopup();\n        splashWinDoc = splashWin.document;\n        \n        ");
                        String sLocale = "";
                        sLocale = ctx.getLocaleContext().getLocale().toString();
                        // If isG1Languages accepts the locale string, the splash image is named
                        // after it, so a locale fr_FR would give
                        // /images/menu/WSPC5-splash_fr_FR.jpg. Every other locale falls back to
                        // the en_US image.
                        if (common.util.LocaleUtils.isG1Languages(sLocale)) {
                            sLocale = new StringBuffer().append("/images/menu/WSPC5-splash_").append(sLocale).append(".jpg").toString();
                        } else {
                            sLocale = "/images/menu/WSPC5-splash_en_US.jpg";
                        }

                        out.write("\n        \n        var splashString=\"\"+\n            \"<html>\\n\"+\n            \"<head>\\n\"+\n            \"</head>\\n\"+\n            \"<body marginwidth=0 marginheight=0 leftmargin=0 topmargin=0 rightmargin=0 bottommargin=0 scroll=no bgcolor='#ffffff' text='#000000'>\\n\"+\n            \"\\n\"+\n            \"<table border='0' width='516' height='441' cellspacing='0' cellpadding='0'>\\n\"+\n            \"  <tr height='441'>\\n\"+\n            \"    <td valign='top'><img border=0 src=");

                        out.print(sLocale);

                        out.write("  height=442  width=516  border=516></td>\\n\"+\n            \"  </tr>\\n\"+\n            \"</table>\\n\"+\n            \"</body>\\n\"+\n            \"</html>\\n\";\n        splashWinDoc.open('text/html', 'replace');\n        splashWinDoc.write(splashString);\n        splashWinDoc.close();\n\n        splashWinBody = splashWinDoc.body;\n        splashWinBody.style.backgroundColor = '#ffffff';\n        splashWinBody.style.border = '0px solid #000000';\n        splashWin.show(splashX, splashY, splashWidth, splashHeight, document.body);\n    }\n\nshowSplashScreen();\n\n// i18n_begin by asmith, Jul 1, 2004\nfunction showPageInfo()\n{\n\tvar trigoframe = top.frames[0];\n    if (trigoframe != null)\n    { \n        var contentframe = trigoframe;\n        if (contentframe != null)\n        {   \n        \tvar versionString = '");
                        // The text is HTML-escaped and placed inside a single-quoted JavaScript
                        // string used by showPageInfo's alert; the configured version_info value
                        // follows the fixed prefix after a space.
                        out.print(common.util.StringUtils.escapeForHTML("5.1.0.3#04" + " " + common.util.StringUtils.checkString(common.util.Configuration.getValue("version_info"))));
                        out.write("';\n            id = contentframe.rightframe.window.document.getElementById(\"pageId\");\n            str = contentframe.rightframe.window.document.getElementById(\"pageStr\");\n            //alert(\"PageId is: \" + id.value + \" , Page Object is: \" + str.value);\n          \n            alert(\"");
                        // showPageInfo reads the pageId and pageStr elements of the document in
                        // the right frame and shows them after the localized labels, as "<label>
                        // <pageStr> (#<pageId>)".
                        out.print(ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_FULL_VERSION).toString());
                        out.write("\" + versionString + \"\\n\\n\" + \"");
                        out.print(ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_PAGEID).toString());
                        // This window is the top one, so its first frame (top.frames[0]) is the content frame whose frameset holds
                        // the left pane and the right frame; showPageInfo, hideLeftNavPane and showLeftNavPane use that frame itself.
                        out.write(" \" + str.value + \" (#\" + id.value + \")\");     \n                        \n        }\n        \n    }\n}\n// i18n_end\n\n// right pane menu item\n// right pane menu item\nfunction RPMI(text, url, sIconSrc, oSubMenu)\n{\n    this.text = text;\n    this.url = url;\n    this.icon = sIconSrc;\n    this.subMenu = oSubMenu;\n}\n\nRPMI.prototype = new MenuItem('', function () {\n    openInRightPane(this.url);\n});\n\nfunction hideLeftNavPane()\n{\n    // alert(\"called hideLeftNavPane\");\n    var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe;\n        if (contentframe != null)\n        {\n            var contentframeset = contentframe.document.getElementById(\"topframeset\");\n            if (contentframeset != null)\n            {\n                left_frame_col = contentframeset.cols;\n                contentframeset.cols = \"0,*\";\n            }\n        }\n        \n    }\n}\n\nfunction showLeftNavPane()\n{\n    var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe;\n        if (contentframe != null)\n        {\n            var contentframeset = contentframe.document.getElementById(\"topframeset\");\n            if (contentframeset != null)\n            {\n                contentframeset.cols = left_frame_col;\n            }\n        }\n        \n    }\n}\n\nfunction onToggle()\n{\n    if (!this.checked)\n    {\n        showLeftNavPane();\n    }\n    else\n    {\n        hideLeftNavPane();\n    }\n\n    var server = XmlHttp.create();\n    var page_to_submit_to = \"");

                        // onToggle, the Window menu checkbox handler, shows or hides the left pane
                        // based on this.checked. It then sends an asynchronous GET to the user
                        // settings page with doit=submit_just_one,
                        // property_to_submit=HIDE_LEFT_NAV_PANE and the new value, naming the same
                        // setting read above. RPMI, defined just before, inherits from a MenuItem
                        // whose action opens this.url in the right pane.
                        out.print(Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_USER_SETTINGS));

                        // loadMenus picks the winxp skin when the lowercased user agent contains
                        // "xp" and the classic skin otherwise. It declares mb and ms, which every
                        // fragment below, including those from renderSubmenus, refers to by name.
                        out.write("\";\n    var query_string = \"?doit=submit_just_one&property_to_submit=HIDE_LEFT_NAV_PANE&property_to_submit_value=\" + this.checked;\n    server.Open(\"GET\", page_to_submit_to + query_string, true);\n    server.send();\n}\n\nfunction exitApp()\n{\n    top.parent.opener=top;\n    top.parent.window.close();\n}\n\n</script>\n\n<script>\nfunction loadMenus(){\n\ncontroller = new Controller();\n\nvar agt = navigator.userAgent.toLowerCase();\n\nif (agt.indexOf(\"xp\") != -1)\n{\n    Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n}\nelse\n{\n    Menu.prototype.cssFile = \"/menu4/skins/winclassic.css\";\n}\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n\nvar mb = new MenuBar();\nvar ms = new MenuSeparator();\n\n");
                        //****************************************************
                        //Begin menubar loop
                        //****************************************************
                        for (Iterator i = ctx.getTopMenus().iterator(); i.hasNext(); ) {
                            common.menu.TopMenu2 theTopMenu = (common.menu.TopMenu2) i.next();

                            // does this user have access?
                            if (hasPageAccess(ctx, (common.menu.TopMenu2) theTopMenu)) {
                                // The TopMenu2 cast selects the top-menu overload of
                                // hasPageAccess, and null as theNode marks a top-level call. A top
                                // menu whose fragment is empty gets no button, so only menus with
                                // at least one visible item appear.
                                String szStr = renderSubmenus(ctx, (common.menu.TopMenu2) theTopMenu, null);

                                if (!(szStr == null || szStr.length() == 0)) {
                                    // For a top menu named Catalog with one visible leaf, this
                                    // prints new MenuButton("Catalog", (function () { var menu =
                                    // new Menu(); ... return menu; })()); and the next line adds
                                    // it to mb.
                                    out.println(new StringBuffer().append( "var menuButton = new MenuButton(\"" ) .append( theTopMenu.getName() ) .append( "\"" ) .append( szStr ) .append( ");\n" ).toString());
                                    out.println("mb.add(menuButton);\n");
                                }
                            }
                        }
                        //****************************************************
                        //End of menubar loop
                        //****************************************************

                        int nUserId = ((common.security.interfaces.IUserData) ctx.getSecurityContext()).getUserId();
                        // Roles are read for this user in the context's company. Any role with
                        // Admin__access makes every custom app visible. For the other roles, the
                        // names of the scripts mapped to them are gathered into set, where
                        // duplicates from several roles collapse.
                        int nCompanyId = ctx.getCompanyId();
                        boolean bShowAdminMenuItem = false;
                        HashSet set = new HashSet();
                        GenSecRolRole[] roles = ((common.security.interfaces.ISecurityAccessHandler) ctx.getSecurityContext()).getRolesForUser(nUserId, nCompanyId);

                        if (roles != null) {
                            int nRoles = roles.length;

                            for (int j = 0; j < nRoles; j++) {
                                int nRoleId = roles[j].getRoleId();
                                if (((common.security.interfaces.ISecurityAccessHandler) ctx.getSecurityContext()).hasAccessToObjectActionForRole(nRoleId, common.security.ObjectActionInfo.Admin__access)) {
                                    bShowAdminMenuItem = true;
                                } else {
                                    //loop over the scripts that this role has access to
                                    GenSecRsmRoleToScriptMap[] genTrigoPageRoleMap = GenSecRsmRoleToScriptMapTable.getByRoleId(ctx, nCompanyId, nRoleId);
                                    // A role with no script map contributes nothing to set.
                                    if (genTrigoPageRoleMap != null) {
                                        int nTrigoPages = genTrigoPageRoleMap.length;
                                        for (int k = 0; k < nTrigoPages; k++) {
                                            set.add(genTrigoPageRoleMap[k].getScriptName());
                                        }
                                    }
                                }
                            }
                        }

                        // custom TRIGO apps
                        ScriptManager manager = new ScriptManager(ctx);
                        // Only scripts of the TRIGO_APP type are listed; a null or empty result
                        // skips the whole menu.
                        String[] scripts = manager.getScriptNames(common.enum_.gen.ScriptTypeEnum.TRIGO_APP_ENUM);

                        if (scripts != null && scripts.length > 0) {
                            boolean bHasMenuItems = false;
                            StringBuffer sb = new StringBuffer();
                            String sTrigoApps = new StringBuffer().append("").append(ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_TRIGO_APPS, null)).toString();
                            for (int i = 0; i < scripts.length; i++) {
                                // A script is listed if the user has an admin role or one of the
                                // user's roles maps to that exact name. For example, a script
                                // named My App gets the label My App and the URL
                                // custom_page.jsp?script_name=My+App, since URLEncoder turns a
                                // space into a plus.
                                if (bShowAdminMenuItem || set.contains(scripts[i])) {
                                    bHasMenuItems = true;
                                    // Script names are escaped for the JavaScript string and
                                    // URL, like the menu labels above.
                                    sb.append(new StringBuffer() .append("var menuItem = new RPMI('") .append(common.util.StringUtils.escapeForJS(scripts[i])) .append("', 'custom_page.jsp?script_name=") .append(java.net.URLEncoder.encode(scripts[i], common.util.Const.CHARSET_VALUE)) .append("', '');").toString());
                                    sb.append("menuItem.target='rightframe';");
                                    sb.append("menu.add(menuItem);");
                                }
                            }
                            // The button is written only when at least one script passed, so users
                            // without any mapped script see no custom apps menu; its label comes
                            // from GENERAL_INFO_TRIGO_APPS.
                            if (bHasMenuItems) {
                                out.println(new StringBuffer() .append("var menuButton = new MenuButton(\"") .append(sTrigoApps) .append("\", (function() {").toString());
                                out.println("var menu = new Menu();");
                                out.println(sb.toString());
                                out.println("return menu;");
                                out.println("})()");
                                out.println(");");
                                out.println("mb.add(menuButton);");
                            }
                        }

                        out.write("\n\n");
                        String sWindow = new StringBuffer().append("") .append(ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_WINDOW, null)).toString();
                        String sHideLeftPane = new StringBuffer().append("") .append(ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_HIDE_LEFT, null)).toString();
                        String sNavMap = new StringBuffer().append("") .append(ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_NAV_MAP, null)).toString();

                        // The Window menu holds three entries. The first is a checkbox item that
                        // starts in the saved hide state (printed as true or false) and is wired
                        // to onToggle. A separator follows, then the navigation map page, which
                        // opens in the right frame.
                        out.write("\n\nvar menuButton = new MenuButton(\"");
                        out.print(sWindow);
                        out.write("\", (function() {\n    var menu = new Menu();\n    var menuItem = new CheckBoxMenuItem('");
                        out.print(sHideLeftPane);
                        out.write("', ");
                        out.print(bHideLeftNavPane);
                        out.write(", onToggle);\n    menu.add(menuItem);\n    var menuItem = new MenuItem();\n    menu.add(ms);\n    var menuItem = new MenuItem(\"");
                        out.print(sNavMap);
                        out.write("\", '/site_map.jsp', '../images/menu/menu_navigation_map.gif');\n    menuItem.target='rightframe';\n    menu.add(menuItem);\n    return menu;\n})()\n);\nmb.add(menuButton);\n\n");

                        String sHelp = new StringBuffer().append("") .append(ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_HELP, null)).toString();
                        String sAboutTrigo = new StringBuffer().append("") .append(ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_ABOUT_TRIGO, null)).toString();
                        String sAboutPage = new StringBuffer().append("") .append(ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_ABOUT_PAGE, null)).toString();

                        // The Help menu offers the help intro page, the splash screen again
                        // through showSplashScreen, and showPageInfo. mb.write() then renders the
                        // finished bar, and loadMenus is called at once as the script is parsed.
                        out.write("\n\n    var menuButton = new MenuButton(\"");
                        out.print(sHelp);
                        out.write("\", (function() {\n    var menu = new Menu();\n    // i18n_begin by asmith, Jul 17, 2004\n    var menuItem = new RPMI(CCDMAIN.MENU_HELP_JS,  '../help/help_intro.jsp', '../images/menu/menu_help.gif');\n    // i18n_end\n    menu.add(menuItem);\n    // i18n_begin by asmith, Jul 17, 2004\n    // var menuItem = new RPMI(CCDMAIN.MENU_RELEASE_NOTES_JS, '../help/help_release_notes.jsp', '../images/menu/menu_release_notes.gif');\n    // i18n_end\n    // menuItem.target='rightframe';\n    // menu.add(menuItem);\n    // var menuItem = new MenuItem(\"< %=jsStringSupport % >\", 'mailto:support@vendor.example', '../images/menu/menu_email_support.gif'); \n    // menu.add(menuItem);\n    var menuItem = new MenuItem();\n    menu.add(ms);\n    var menuItem = new MenuItem(\"");
                        out.print(sAboutTrigo);
                        out.write("\", showSplashScreen);\n    menu.add(menuItem);\n\t// i18n_begin by asmith, Jul 1, 2004\n\tvar menuItem = new MenuItem(\"");
                        out.print(sAboutPage);
                        // The iframe loads the enterprise page below the menu bar; its onload
                        // hides the splash popup and resets document.body.onclick.
                        out.write("\", showPageInfo);\n    menu.add(menuItem);\n    // i18n_end\n    return menu;\n})()\n);\nmb.add(menuButton);\n\nmb.write();\n\n}\n\nloadMenus();\n</script>\n\n<IFRAME name=contentmain id=\"content_main\" application=yes scrolling=no frameborder=\"0\" width=100% height=90% src='/cynetra/ccd_enterprise.jsp' topmargin=0 leftmargin=0 rightmargin=0 bottommargin=0 marginheight=0 marginwidth=0 style='border-right:0' onload=\"document.body.onclick=''; splashWin.hide();\">\n</IFRAME>\n\n</body>\n</html>\n\n\n");
                    } catch (Exception ex) {
                        // errors while rendering the page body are ignored
                    }
                    out.write("\n\n\n");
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
                    {
                        // by default only redirect to the static error page
                        String s1 = new StringBuffer().append("<script language=\"JavaScript\">\ntop.document.location.href = \"") .append(Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_STATIC_ERROR)) .append("\"\n").append("</script>\n").toString();

                        // errors while reporting the error are ignored; the message is always written
                        try {
                            // s1 is set before this try, so the finally prints the redirect script
                            // to the static error page even when logging or building the detailed
                            // view fails. Throwables that are not AustinException are also logged
                            // to jsp.footer.
                            if (!(ex instanceof common.error.AustinException)) {
                                Logger.getLogger("jsp.footer").error("Not an AustinException", ex);
                            }

                            // The stack trace replaces the redirect only when the
                            // exception_visible setting is exactly "true" and ctx.isAustin()
                            // holds. The trace is captured through a PrintWriter over a
                            // CharArrayWriter with 1000 chars of initial room.
                            if ("true".equals(common.util.Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
                                CharArrayWriter w = new CharArrayWriter(1000);
                                PrintWriter pw = new PrintWriter(w);
                                ex.printStackTrace(pw);
                                s1 = common.jspTools.UtilBean.showError(ctx, w.toString());
                                pw.close();
                            }
                        } catch (Throwable t) {} finally {
                            out.println(s1);
                        }
                    }
                } finally {
                    /**
                     * Perf Logging
                     */
                    try {
                        // The page's DB context is cleaned up first. The perf entry is then ended
                        // and dumped in a new transaction, which is committed, or rolled back and
                        // logged if any step throws. cleanUp runs once more whichever way the
                        // block ends.
                        ctx.getDBContext().cleanUp();
                        ctx.getPerfLog().end(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());
                        ctx.getDBContext().useTransaction();
                        ctx.getPerfLog().dump();

                        ctx.getDBContext().commit();
                    } catch (Throwable t) {
                        //Rolling Back
                        ctx.getDBContext().rollback();
                        t.printStackTrace();
                        Logger.getLogger("jsp.footer").error("Performance: rollback", t);

                    } finally {
                        ctx.getDBContext().cleanUp();
                    }

                    // Ends the registration made before rendering, after the perf block, whether
                    // rendering succeeded or failed.
                    common.util.FuzaoThread.unregisterThread();
                }
                // Check the GUIContext to determine if we want to forward the
                // browser to a new URL
                if ((null != (ctx)) && (null != (ctx.getGUIContext())) && (ctx.getGUIContext().isJSPForwardSet())) {
                    StringBuffer sbParams = new StringBuffer("");
                    HashMap map = (ctx.getGUIContext()).getJSPForwardParams();
                    if (null != map && map.size() > 0) {
                        // i counts entries, so the first parameter gets ? and the rest get &. A
                        // map {a=1, b=2} gives ?a=1&b=2, though the order follows HashMap
                        // iteration, not insertion. Keys and values are appended as they are.
                        int i = 0;
                        Iterator iter = map.entrySet().iterator();

                        while (iter.hasNext()) {
                            java.util.Map.Entry entry = (java.util.Map.Entry) iter.next();
                            String key = (String) entry.getKey();
                            String val = (String) entry.getValue();
                            if (i == 0) {
                                sbParams.append(new StringBuffer() .append("?") .append(key) .append("=") .append(val) .append("").toString());
                            } else {
                                sbParams.append(new StringBuffer() .append("&") .append(key) .append("=") .append(val) .append("").toString());
                            }
                            i++;
                        }
                    }
                    // The parameter text is turned into UTF-8 bytes and read back as ISO8859-1,
                    // one char per byte: ASCII stays the same, while é becomes the two chars Ã©.
                    String sUrl = new StringBuffer() .append((ctx.getGUIContext()).getJSPForwardURL()) .append(new String(sbParams.toString().getBytes("UTF-8"), "ISO8859-1")).toString();
                    //reset the JSP forward URL
                    (ctx.getGUIContext()).setJSPForwardURL(null);
                    // Clearing drops the buffered menu page, so the response carries only the
                    // forward target's output. The forward URL was reset just before so later
                    // requests do not forward again.
                    out.clear();
                    pageContext.forward(sUrl);
                    return;
                }
            }
            out.write("\n");
            out.write("\n");
            out.write("\n\n\n");
            out.write("\n");
        } catch (Throwable t) {
            // Any failure not handled above reaches this catch, including a ServletException from
            // bean creation. Buffered output is dropped when a buffer exists, and the failure goes
            // to the container's page exception handling. The null checks cover failures before
            // the page context or writer existed.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null)
                pageContext.handlePageException(t);
        } finally {
            // Releases any tag handlers and, whenever the factory was obtained, returns the page
            // context to it, including after the early returns of both forwards.
            while (!_jspx_tagStack.empty())
                ((Tag) _jspx_tagStack.pop()).release();
            if (_jspxFactory != null)
                _jspxFactory.releasePageContext(pageContext);
        }
    }
}
