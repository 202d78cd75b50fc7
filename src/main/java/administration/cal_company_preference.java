/*
 * Renders and saves a company's choice of calendar event types as one servlet page extending
 * HttpJspBase. A single _jspService call gets or creates the session AustinContext, sends
 * unauthenticated users to login, checks page permission and applies an optional locale. It then
 * writes the header, keep-alive script and breadcrumb. On a post carrying doit=submit_pref it
 * saves the checked event names in a transaction, then redraws a checkbox grid per event group
 * with the stored names checked. Errors become a redirect or a stack trace, and cleanup writes the
 * performance log before any forward that the context asks for.
 */
package administration;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.event.EventXML;
import common.event.EventsCalendar;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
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

public class cal_company_preference extends HttpJspBase {
  /**
   * Page identifier used for every lookup on this page: URL, page id, menu, permission id,
   * performance keys and activity-log entries.
   */
  static int subMenu = ResourceList.PAGE_OBJ_CAL_COMPANY_PREFERENCE;
  final static String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/administration/cal_company_preference.jsp#1 $";
  final static String cvsTagName = "$Name:  $";
  /**
   * Guards the one-time call to _jspx_init; it is checked outside a lock and rechecked inside it
   * in _jspService.
   */
  private static boolean _jspx_inited = false;

  /**
   * Init hook with an empty body, run once before the first request is served.
   */
  public final void _jspx_init() throws JspException {
  }



  /**
   * Serves every request from start to end: context setup, authentication, permission, header,
   * body, footer, cleanup, then an optional forward.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;

    // Stack of Tag objects; whatever is on it is popped and released in the outermost finally
    // block.
    Stack exception = new Stack();
            try
            {
                // Check, lock, then check again, so that concurrent first requests run _jspx_init
                // only once.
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
                // Gets a buffered page context with a session, an 8192-char buffer and autoflush
                // on. The later out.clear() calls before forwards depend on output still sitting
                // unflushed in this buffer.
                pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
                pageContext.getServletContext();
                pageContext.getServletConfig();

                session = pageContext.getSession();
                out = pageContext.getOut();

    out.write("<!--\n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Acme Ltd.\n-->\n\n");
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
    // These three headers stop browsers from caching the page, so a reload always shows the stored
    // preferences.
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");
    out.write("\n\n");
    out.write("\n\n");
    // Replaces the ISO-8859-1 content type set earlier with the configured charset.
    response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
    out.write("\n");
    //  jsp:useBean, kept in session scope
    AustinContext ctx = null;
    // Locks the session so two concurrent requests in one session cannot each create and store a
    // separate AustinContext.
    synchronized (session) {
      ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
      if (ctx == null) {
        try {
          ctx = (AustinContext) Beans.instantiate(
            this.getClass().getClassLoader(),
            "common.context.AustinContext");
        } catch (ClassNotFoundException exc) {
          // This checked exception is not declared by the method. It is caught by the outermost
          // catch and passed to handlePageException.
          throw new InstantiationException(exc.getMessage());
        } catch (Exception exc) {
          throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
        }
        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
      }
    }

    out.write("\n");

    FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
    // When the request carries trigo_login, the context is rebuilt from the request before the
    // validity check below.
    String trigoLogin = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);
    if (null != trigoLogin) {
        ctx.initializeContextFromRequest(fuzaoRequest);
    }
    // For an unauthenticated user the page stops here and forwards to the login page.
    if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
    {
        // save requested URL to be forwarded to after login
        String forwardUrl = ((subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER) &&
                             null == trigoLogin ) ? null : fuzaoRequest.getRequestURI() + "?" + fuzaoRequest.getQueryString();
        // For this page, the URL to return to after login is the request URI plus query string
        // only when trigo_login was sent; otherwise null is stored.
        ctx.getGUIContext().setJSPForwardURL(forwardUrl);
        out.write("\n");
        // Drops what has been buffered so far, so only the login page's output reaches the client.
        out.clear();
        pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
        return;
    }

    try
    {
        // Registers the page with the thread helper. The finally block pairs this with
        // FuzaoThread.unregisterThread().
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        // Starts a fresh performance log for this request. The "Page::" entry begun here is ended
        // in the cleanup block.
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
        //--- permission check

        boolean denyPageByAccessFlag = false;
        boolean denyPageByAustinFlag = false;
        // The no-privilege and sign-out pages skip the check. Elsewhere, denial needs both a
        // missing "<pageId>__view" permission and a page outside the listed exempt pages.
        if ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) && !(subMenu == ResourceList.PAGE_OBJ_SIGN_OUT))
        {
            denyPageByAccessFlag = !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(
              ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view") ) &&
             // access check does not apply for these pages
              (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
              (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
              (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
              (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
        }

        // Pages flagged as Austin-only are denied to any context where isAustin() is false.
        denyPageByAustinFlag = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();


        // Denial does not stop rendering. It marks the context invalid, and the body then prints a
        // warning instead of the form. Page ids starting with HELP_ are never invalidated.
        if (denyPageByAccessFlag || denyPageByAustinFlag)
        {
            //no access to this object
            if (ctx.getPageId(subMenu).indexOf("HELP_")==0)
            {
                // access to help pages stays allowed
            }
            else
            {
                // invalidate the security context
                ctx.setValid(false);
            }
        }

        // set current menu
        ctx.getGUIContext().setCurrentSubMenu( subMenu );

    // Read once here; the activity log uses it as the company for Austin users.
    int companyId = ctx.getCompanyId();

    out.write("\n\n");

        out.write("\n");
        out.write("\n");
        out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Ltd.\n--> \n");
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
        out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n");
        out.write("<!-- i18n_end by dev_a, 2004-07-19 -->\n\n");
        out.write("\n");
        out.write("\n");

// Empty unless configuration GB18030_enabled is "on" (default "off"). When on, the font style is
// inserted into the popup cell markup of the show() script below.
String fontStyle = "";
if (Configuration.getValue("GB18030_enabled", "off").equals("on"))
  fontStyle = "style=\"font-family:宋体-18030\"";

        out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
        out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by dev_b, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
        out.print(fontStyle);
        out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n");

        out.write("\n<script>var initialTime = (new Date()).valueOf();</script>\n");

        // Server-side timer for the page; it is stopped in the footer and its difference is
        // reported to the client and to AustinPerformance.
        AustinTimer timer = new AustinTimer();

        // A locale parameter is split on "_" into language, country and variant; for example
        // "fr_CA" gives Locale("fr", "CA", ""). Tokens past the third are ignored.
        if (null != fuzaoRequest.getParameter("locale"))
        {
            String aLang = fuzaoRequest.getParameter("locale");
            String aCountry = "";
            String aVariant = "";

            StringTokenizer st = new StringTokenizer(aLang, "_");
            String tmpLang = "";

            if (st.hasMoreTokens())
            {
                tmpLang = st.nextToken();
                if (st.hasMoreTokens())
                {
                    aCountry = st.nextToken();
                    if (st.hasMoreTokens())
                    {
                        aVariant = st.nextToken();
                    }
                }
            }

            // The whole parameter is replaced by its first token, so the language never contains
            // the country part.
            aLang = tmpLang;
            Locale aLocale = new Locale(aLang, aCountry, aVariant);
            ctx.getLocaleContext().setLocale(aLocale);
        }

        // log the user access when activity logging is enabled
        if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1)
        {

            // Only runs when bit 0 of the user's log flag is set. Austin users are logged against
            // the context's current company, everyone else against their own company.
            int loggedUserId = ((IUserData) ctx.getSecurityContext()).getUserId();
            int loggedCompanyId = (ctx.isAustin()) ? companyId : ((IUserData) ctx.getSecurityContext()).getCompanyId();
            GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(loggedUserId, loggedCompanyId, subMenu, new Date()));
        }


    // Records this page as the current one in the local context.
    ctx.getLocalContext().setPage(subMenu);

    // Times the header section; ended right after the hidden pageId inputs.
    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

    // view/hide tags
    if (null != fuzaoRequest.getParameter("display_look"))
    {
        // A display_look parameter rebuilds the GUI look before any look-based markup is written.
        ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
    }


    out.write("\n\n<html ");

    // check for RTL languages
    if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()))
    {
        // Right-to-left locales get dir="RTL" on the html element.
        out.write(" dir=\"RTL\" ");
    }

    out.write(">\n<head>\n<title>");
    out.print(Tools.displayTitle(ctx, subMenu));
    out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
    out.print(Const.CHARSET_VALUE);
    out.write("\">\n\n");
    out.print(UtilBean.getHeadFont());
    out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
    // menu4 support ---
    out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
    // menu4 support end ---
    out.write("\n\n");
        out.print(ctx.getGUIContext().getLook().getStyleSheet());
    out.write("\n\n");
        out.print(UtilBean.getAppFont(ctx));
    out.write("\n\n");

    // session keep-alive: prompt one sixth of the inactivity interval before it expires
    int mInactive = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
    // The keep-alive prompt fires one sixth of the inactivity interval before expiry. With the
    // default 1800 s this gives 300 s, a threshold of (1800-300)*1000 = 1500000 ms, and a message
    // saying 300/60 = 5 minutes. Integer division turns an interval under 6 s into 0.
    int refreshInterval = mInactive/6;

    // Writes two client timers. Each one either asks the user and resubmits reset_session_form, or
    // reschedules itself for the time left until the threshold.
    out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print((mInactive - refreshInterval)*1000);
    out.write(")\n        {\n            if (window.confirm(\"");
    out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{(refreshInterval/60)+""}));
    out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print((mInactive - refreshInterval)*1000);
    out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print((mInactive - refreshInterval)*1000);
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print((mInactive - refreshInterval)*1000);
    out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
    out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{(refreshInterval/60)+""}));
    out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print((mInactive - refreshInterval)*1000);
    out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print((mInactive - refreshInterval)*1000);
    // Clients where IE4 is true get a hidden iframe and form plus the IE4 timer. All other clients
    // get the popup-window variant.
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print((mInactive - refreshInterval)*1000);
    out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print((mInactive - refreshInterval)*1000);
    out.write(");\n    }\n</script>\n\n");
    // coolbuttons support ---
    out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
    // toolbar position
    out.print(UtilBean.getToolbarPos(ctx));
    out.write("\n\n");
    // dockbar script
    out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n");

    out.write("</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    // build the path of the active page
    StringBuffer firstCol = new StringBuffer();
    StringBuffer secondCol = new StringBuffer();
    // The breadcrumb starts with the current page as bold text without a link. It then walks up
    // the parent menus, prepending a linked cell and a separator for each parent.
    TopMenu2 subMenuObj = ctx.getMenu(subMenu);
    IColorScheme  colorScheme = ctx.getGUIContext().getColorScheme(subMenuObj.getColorSchemeName());

    firstCol.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");   // generate the <table><tr><td></td></tr></table>

    secondCol.append( ("<td valign='middle' nowrap style='font-size:7pt' width='100%'>") );
    secondCol.append( ("<b><font color='#111111'>"));  //set color of font for active second tab bar.
    secondCol.append(subMenuObj.getMainPageName(ctx));
    secondCol.append("</font></b></td>");

    // Ends when a menu has no parent. For a chain A > B > C, where C is this page, the result is
    // A, separator, B, separator, then unlinked C.
    while (subMenuObj.getParentMenu() != null)
    {
        subMenuObj = subMenuObj.getParentMenu();
        // The topmost menu is labelled by its name; intermediate menus use their main page name.
        String curName = (null == subMenuObj.getParentMenu() ? subMenuObj.getName() : subMenuObj.getMainPageName(ctx) );
        // Keeps the cells built so far so they can be appended after the new parent cell. This is
        // how each parent ends up in front of its children.
        StringBuffer secColBackup = secondCol;
        secondCol = new StringBuffer();
        secondCol.append( ("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='") );
        secondCol.append( ctx.getPageURL( subMenuObj.getMainPageId() ));
        secondCol.append( ("'>") );
        secondCol.append( ("<b><font color='#111111'>") );   //set color of font for second tab bar.
        secondCol.append( curName );
        secondCol.append( ("</font></b></a></td>") );
        secondCol.append( "<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");

        secondCol.append(secColBackup);
    }

    firstCol.append(secondCol);
    firstCol.append("</tr></table>");


    out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

    // for sub level pages register the page in myhome links
    if (ctx.getPageAddFlag(subMenu))
    {
        // Builds a link to this page for the left frame's LastVisitedModule list. The markup is
        // escaped for JavaScript before it goes into the addLink call.
        StringBuffer b = new StringBuffer();
        b.append("<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">");
        b.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>");
        String bookmarkTab = b.toString();

        out.write("\n   page_bookmark_mylinks_submenu_id = '");
        out.print(ctx.getPageId(subMenu));
        out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
        out.print(subMenu);
        out.write("', '");
        out.print(StringUtils.escapeForJS(bookmarkTab));
        out.write("');\n           }\n        }\n    }\n");
    }

    // Puts the breadcrumb HTML into the parent window's path_of_active_page element when that
    // element exists.
    out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
    out.print(firstCol.toString());
    out.write("\";\n    }\n}\n\n</script>\n\n");
    // Hidden fields carrying the numeric page id and the page id string.
    out.println("<input type=hidden name=pageId value='"+subMenu+"'>");
    out.println("<input type=hidden name=pageStr value='"+ctx.getPageId(subMenu)+"'>");
    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

    // body
    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

    // False only when the permission checks above invalidated the context.
    if (ctx.isValid())
    {

    // Localized sync-failure and item-modified messages are escaped for JavaScript and exposed as
    // SMARTRENDERER.
    out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
    out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
    out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
    out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
    out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
    // The commit button calls this to post calendar_cmp_pref_form.
    out.write("\n\n<script language='JavaScript'>\n    function submitSelection() {\n\n        var f = document.calendar_cmp_pref_form;\n        f.submit();\n\n    }\n\n</script>\n\n");

    // The form always posts doit=submit_pref through its hidden field. A request without that
    // value only displays the current preferences.
    String doit = StringUtils.checkString(fuzaoRequest.getParameter("doit"));

    // Gathers every checked value from each group's "<abbr>_events" parameter, in group order.
    // Groups with nothing checked add nothing, so unchecking every box saves an empty array.
    if ("submit_pref".equals(doit)) {

        ArrayList arrayList = new ArrayList();

        for (int grpIndx = 0; grpIndx < EventXML.groups.length; grpIndx++) {
            String[] checked = fuzaoRequest.getParameterValues(EventXML.groupsAbbr[grpIndx] + "_events");
            if (null != checked) {
                for (int x = 0; x < checked.length; x++) {
                    arrayList.add(checked[x]);
                }
            }
        }

        // Copies the collected names into the String[] that setCompanyPreference takes.
        String[] groups = new String[arrayList.size()];
        for (int y = 0; y < arrayList.size(); y++) {
            groups[y] = (String) arrayList.get(y);
        }

        // Saves inside a transaction. On AustinException it rolls back and shows an error. Any
        // other Throwable reaches the outer catch, which writes the error HTML.
        try {
            ctx.getDBContext().useTransaction();
            EventsCalendar c = new EventsCalendar(ctx, subMenu);
            c.setCompanyPreference(groups);
            ctx.getDBContext().commit();

            // Success message, shown only after the commit returns.
            out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.EVENTS_INFO_EVENTS_SELECTION_SAVED).toString()));

        } catch (AustinException ae) {
            ctx.getDBContext().rollback();

            out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.EVENTS_ERROR_PROBLEM_SELECTING_EVENTS).toString()));
        }

    }

 // begin main section
    out.write("\n\n<form method=post name=calendar_cmp_pref_form action=\"");
    // The form posts back to this same page.
    out.print(Tools.getURL(ctx, subMenu));
    out.write("\">\n");
    out.print(ctx.getGUIContext().getLook().startParagraph(subMenu, ctx.getMessage(ResourceList.EVENTS_INFO_SELECT_EVENT_TYPES).toString(), -1));
    out.write("\n\n");

// The stored preference is read after any save, so the grid reflects what was just committed. A
// HashSet makes each checkbox lookup constant time.
ArrayList arr = new EventsCalendar(ctx, subMenu).getCompanyPreference();
HashSet hs = new HashSet();
for (int x = 0; x < arr.size(); x++)
{
    hs.add(arr.get(x));
}

// For each group, every event entry is scanned. Events count only when they belong to the group,
// are not listed in non_fired_events, and the group is not the localized workflow group name.
for (int i = 0; i < EventXML.groups.length; i++) {
    boolean firstEventForThisGroup = true;
    int checkBoxesDisplayed = 0;
    for (int j = 0; j < EventXML.eventGroup.length; j++) {
	//do not list the non-implemented events
	if ( (EventXML.eventGroup[j].equals(EventXML.groups[i]))
		&& (!EventsCalendar.non_fired_events.contains(EventXML.eventName[j]))
	    && (!EventXML.groups[i].equals(ctx.getMessage(ResourceList.WORKFLOW_INFO_WORKFLOW).toString()))
	    ) {

	    // The first qualifying event of a group writes a "select all" checkbox bound to the
	    // group's field name, then opens the group's table.
	    if (firstEventForThisGroup) {
            out.println(UtilBean.getAllCheckBox("&nbsp;&nbsp;<b>"+ctx.getMessage(ResourceList.EVENTS_INFO_SELECT_ALL_EVENTS, new Object[]{(ctx.getMessage(ResourceList.getId(EventXML.groupsIndex[i]))).toString()}).toString()+"</b>", EventXML.groupsAbbr[i]+"_events"));
            out.println("<br>");
	    	out.println("<table cellpadding=0 cellspacing=0 border=0><tr><td colspan='4'><hr></td></tr>");
	    	firstEventForThisGroup = false;
	    }

	    // Two events per row: a row opens at an even count and closes at an odd one. Four events
	    // make two full rows.
	    if ((checkBoxesDisplayed % 2) == 0) {
	    	out.println("<tr>");
	    }
        // A checkbox is pre-checked when its event name is among the stored preferences.
        if (hs.contains(EventXML.eventName[j])) {
	        out.println("<td bgcolor='#c4c4c4'><input type=checkbox name="+ EventXML.groupsAbbr[i] +"_events value="+EventXML.eventName[j]+" checked></td><td bgcolor='#c4c4c4' width=240>&nbsp;"+(ctx.getMessage(ResourceList.getId(EventXML.eventDesc[j]))).toString()+"</td>");
        } else {
	        out.println("<td bgcolor='#c4c4c4'><input type=checkbox name="+ EventXML.groupsAbbr[i] +"_events value="+EventXML.eventName[j]+"></td><td bgcolor='#c4c4c4' width=240>&nbsp;"+(ctx.getMessage(ResourceList.getId(EventXML.eventDesc[j]))).toString()+"</td>");
        }
	    if ((checkBoxesDisplayed % 2) == 1) {
	    	out.println("</tr>");
	    }
        checkBoxesDisplayed++;
	}
    }

    // A table was opened only when the group had a qualifying event, so only then is it closed.
    // Empty groups write nothing.
    if (firstEventForThisGroup == false) {
        out.println("</table><br>");
    }
}

    // Makes every post of this form a save request.
    out.write("\n<input type=hidden name=doit value='submit_pref'>\n");
    out.print(ctx.getGUIContext().getLook().endParagraph());
    out.write("\n<br>\n\n");

    // A single commit button. Its onclick submits through submitSelection() and returns false, so
    // the default action does not also run.
    ButtonList buttonList = new ButtonList();
    buttonList.addButton(UtilBean.getSubmitButtonJS(
        ctx,
        ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON),
        "onclick='submitSelection();return false'", true, null));
    // Writes the scroller for the button bar, then the buttons.
    out.println( ctx.getGUIContext().getLook().getScroller(subMenu, buttonList) );
    out.println(buttonList.toString());

    out.write("\n\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n\n\n<!-- start footer -->\n\n");


    }         // end of "if (ctx.isValid())"
    else   // else of " if (ctx.isValid())"
    {
        // Permission was denied, so a warning replaces the form.
        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
        out.println("You do not have privilege to access this page.<br>");
        out.println(ctx.getGUIContext().getLook().endParagraph());
    // switch back to valid
        ctx.setValid(true);
    }

    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

    // Client script that adds the browser's load time to sPerformance when initialTime is set.
    out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");


        try
        {
            // Stops the timer and adds the server time to the same client string. A failure here
            // is only printed, so the page still completes.
            timer.stop();
            out.println("sPerformance += \"[Server (ms): "+timer.getDiff()+"]\";");
            // Records this page's server time under its page id.
            AustinPerformance.update(subMenu, timer.getDiff());
      }
        catch (Throwable ex)
        {
            ex.printStackTrace();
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
  } catch (Throwable t) {

    // The default error output is a script that sends the top window to the static error page.
    String errorHtml = new StringBuffer().append("<script language=\"JavaScript\">\n").append("top.document.location.href = \"").append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)).append("\"\n").append("</script>\n").toString();

    try {

        // Only throwables other than AustinException are written to the jsp.footer logger.
        if (!(t instanceof AustinException)) {
            Logger.getLogger("jsp.footer").error("Not an AustinException", t);
        }

        // When exception_visible is "true" and the context is Austin, the stack trace is shown on
        // the page instead of the redirect.
        if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
        {
            CharArrayWriter caw = new CharArrayWriter(1000);
            PrintWriter pw = new PrintWriter(caw);
            t.printStackTrace(pw);
            errorHtml = UtilBean.showError(ctx, caw.toString());
            pw.close();
        }

    } catch (Throwable ex) {

    } finally {
        // Runs even when building the detail fails, so some error output is always written.
        out.println(errorHtml);
    }
  } finally {

    // clean up
    try
    {
        // Releases database resources and closes the page timing. It then writes the performance
        // log in its own transaction, rolling back and logging if that fails.
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();

    }
    catch (Throwable ex)
    {
        ctx.getDBContext().rollback();
        ex.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", ex);
    }
    finally
    {
        // Runs cleanUp again whether or not the log write succeeded.
        ctx.getDBContext().cleanUp();
    }
    // Pairs with the registerJSP call at the start of the page.
    FuzaoThread.unregisterThread();
  }

    // forwarding
    if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
    {
        // Appends the forward parameters as a query string in the map's iteration order. For
        // example, a=1 and b=2 give "?a=1&b=2" or "?b=2&a=1", since HashMap order is not fixed.
        StringBuffer tmpForward = new StringBuffer("");

        // retrieve the list of params from Context
        HashMap params = ctx.getGUIContext().getJSPForwardParams();

        if (null != params && params.size() > 0)
        {
            int cnt = 0;
            for (Iterator it = params.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry entry = (Map.Entry) it.next();

                String variable = (String) entry.getKey();
                String value = (String) entry.getValue();

                // build the request string
                if (cnt == 0)
                    tmpForward.append( "?" + variable + "=" + value + "" );
                else
                    tmpForward.append( "&" + variable + "=" + value + "" );

                cnt++;
            }
        }

        // if parameters present append to destination
        String finalForward = ctx.getGUIContext().getJSPForwardURL() +
                              new String(tmpForward.toString().getBytes("UTF-8"), "ISO8859-1");

        // Clears the stored forward URL so a later request on this session does not forward again.
        ctx.getGUIContext().setJSPForwardURL(null);
        // Discards this page's buffered output so only the target's output is sent.
        out.clear();
        // forward request invoking the target JSP
        pageContext.forward(finalForward);
        return;
    }

    out.write("\n");
    out.write("\n");
    out.write("\n");
            }
            catch (Throwable t)
            {
                // Last-resort handler: clears any buffered output and passes the throwable to the
                // page context's exception handling.
                if (out != null && out.getBufferSize() != 0) {
                    out.clearBuffer();
                }
                if (pageContext != null) {
                    pageContext.handlePageException(t);
                }
            }
            finally
            {
                // Releases any tags left on the stack, then returns the page context to the
                // factory.
                while (!exception.empty()) {
                    ((Tag) exception.pop()).release();
                }
                if (_jspxFactory != null) {
                    _jspxFactory.releasePageContext(pageContext);
                }
            }
  }

}
