/*
 * Renders an HTML page that lists the login sessions of one user in the caller's company. The page
 * first makes sure the session-scoped ctx bean holds a valid login, and forwards to the login page
 * if it does not. It then checks view access, writes the page head with a breadcrumb trail and a
 * session-timeout warning script, and reads the login-times table, filtered to application-server
 * services. Each row it reads becomes a table row showing login time, logout time, logout status,
 * session minutes and service name. All shared state is carried by ctx: the security, GUI, locale,
 * DB and perf-log contexts, plus a valid flag that the access check clears and the warning branch
 * restores. Once the body try block has been entered, its finally block closes the perf scope,
 * commits or rolls back the DB work and unregisters the thread; afterwards, any forward URL left
 * on the GUI context redirects the request.
 */
package administration;

import com.ibm.ccd.admin.util.RMIUtils;
import com.ibm.ccd.admin.util.SvcProxy;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.AdminSvcTypeEnum;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.gendb.GenSecLotLoginTimes;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.util.Configuration;
import common.util.Const;
import common.util.DelimitedStringTools;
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

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;

public class login_history_view extends HttpJspBase {
  /**
   * Page id of this screen; it keys the menu lookup, the page URL used in perf labels, the
   * view-access check, the activity log entry and the timing statistics.
   */
  static int  subMenu = ResourceList.PAGE_OBJ_ADM_LOGIN_HISTORY_VIEW;
  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/administration/login_history_view.jsp#1 $";

    static final String cvsTagName   = "$Name$";
    /**
     * Set once by the first request, so that the empty init hook runs a single time for the class.
     */
    private static boolean _jspx_inited = false;

  public final void _jspx_init()
    throws JspException {
  }

  /**
   * Handles every request: it sets up the page context, runs the login gate, then the body inside
   * its own try/catch/finally, and finally an optional forward; any escaping Throwable goes to
   * handlePageException.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    Stack _jspx_iHelperStack = new Stack();
  
    try {
      // Double-checked test: the unsynchronized read skips locking after initialisation, and the
      // second read inside the lock stops two first requests from both running the init.
      if (!_jspx_inited) {
        synchronized (this) {
          if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspxFactory = JspFactory.getDefaultFactory();
      // Preliminary content type; the charset is replaced further down with Const.CHARSET_VALUE
      // before any body text is sent.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments are the error page (empty), session required, an 8192-character buffer and
      // autoflush; output stays in the buffer until it fills, which lets the later out.clear()
      // calls discard it before a forward.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      out.write("<!-- \n-- Northwind Ltd. Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Northwind Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Northwind Ltd.\n--> \n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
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
      // Three headers are sent so that browsers and proxies do not cache the history, which
      // changes with every login.
      response.setHeader("Pragma", "no-cache"); 
        response.setHeader("Expires", "-1"); 
        response.setHeader("Cache-Control", "no-cache"); 
      out.write("\n\n");
      out.write("\n\n");

response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

      out.write("\n");

      // the context bean lives in session scope and is created on first use
      AustinContext ctx = null;
      // Locking on the session stops two concurrent requests of the same session from each
      // creating and storing their own context bean.
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null) {
          try {
            ctx = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
          } catch (ClassNotFoundException exc) {
            // A missing bean class becomes an InstantiationException, which the outer catch passes
            // to handlePageException.
            throw new InstantiationException(exc.getMessage());
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write("\n");


        FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
        // A non-null trigo_login value makes the context initialise itself from this request
        // before validity is checked, and also makes the current URL the place to come back to
        // after login.
        String trigoLogin = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);

        if (null != trigoLogin)
        {
            ctx.initializeContextFromRequest(fuzaoRequest);
        }
        
        if (false == ctx.getSecurityContext().isValid())
        {
            String requestURL = null;

            // The return URL is kept only for the secure-invoker page or when trigo_login was
            // given, e.g. "/p.jsp?trigo_login=x"; otherwise null is stored, which clears any
            // earlier forward URL.
            if ((subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER) 
                || (null != trigoLogin)) {
                requestURL = fuzaoRequest.getRequestURI() + "?" + fuzaoRequest.getQueryString();
            }
            ctx.getGUIContext().setJSPForwardURL(requestURL);
        

      out.write("\n");

          // Discards the buffered output so far, so that the forward to the login page starts from
          // an empty response.
          out.clear();
          pageContext.forward(Tools.getURL(ctx, ResourceList.
                                PAGE_OBJ_ENTER_LOGIN) +
                                ""
                             );
          // Returning here skips the try/finally below, so no perf scope, DB cleanup or thread
          // registration takes place for an unauthenticated request.
          return;    
        }

        try
        {


            // Ties the current thread to this page URL; the finally block undoes this with
            // unregisterThread.
            FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

            // Resets the perf log so that the "Page::" scope opened here is the outermost one; it
            // is closed in the finally block before the log is dumped.
            ctx.getPerfLog().reset();
            ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

            // pages the user has no view access to are rendered with a warning instead of the body
            boolean noPrivilege = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
                    && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                    && !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
                    && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                    && subMenu != ResourceList.PAGE_OBJ_RENDERER
                    && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                    && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
            // Pages flagged as restricted are hidden from any context whose isAustin() is false.
            boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
            // indexOf(...) == 0 means the page id starts with "HELP_", so help pages are never
            // blocked: "HELP_X" stays valid, while "ADM_HELP_X" (index 4) can be blocked.
            if ((noPrivilege || austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
                // Clearing the flag makes the body branch below print a privilege warning instead
                // of the history table.
                ctx.setValid(false);
            }
            ctx.getGUIContext().setCurrentSubMenu(subMenu);
            // The page's company id, used as the logged company only when isAustin() is true.
            int companyId = ctx.getCompanyId();
            

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("<!-- \n-- Northwind Ltd. Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Northwind Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Northwind Ltd.\n--> \n");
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
      out.write("\n\n<!-- i18n_begin by mbauer, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by mbauer, 2004-07-19 -->\n\n");
      out.write("\n");
      out.write("\n");

    String tmp = "";
// With the GB18030_enabled setting "on", the popup cell gets a font-family style; the default
// "off" leaves tmp empty.
if(Configuration.getValue("GB18030_enabled","off").equals("on")){
    tmp="style=\"font-family:宋体-18030\"";
}

      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      // Client-side show(obj) renders the selected option's text in a gradient popup; tmp is
      // inserted into the popup cell markup.
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by kdoyle, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      out.print(tmp); 
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

            // Starts server-side timing; it is stopped near the footer and the result is both
            // printed into the page script and passed to AustinPerformance.
            AustinTimer timer = new AustinTimer();
            
            // The below block of code will allow the front end to set
            // the locale.
            if (null != fuzaoRequest.getParameter("locale"))
            {
                String sLocale = fuzaoRequest.getParameter("locale");
                String sCountry = "";
                String sLanguage = "";
                String sVariant = "";

                // Splits the locale parameter on "_" into language, country and variant, in that
                // order: "en_US_WIN" gives ("en","US","WIN") and "fr" gives ("fr","",""); an empty
                // value gives three empty parts.
                StringTokenizer st = new StringTokenizer(sLocale, "_");
                if (st.hasMoreTokens())
                {
                    sLanguage = st.nextToken();
                    if (st.hasMoreTokens())
                    {
                        sCountry = st.nextToken();
                        if (st.hasMoreTokens())
                            sVariant = st.nextToken();
                    }
                }
                ctx.getLocaleContext().setLocale(new Locale(sLanguage, sCountry, sVariant));
            }
            
            // bit 0 of the log flag turns on user activity logging
            if ((1 & ctx.getSecurityContext().getLogFlag())
                  == 1) {
                int subjectId = ctx.getSecurityContext().getUserId();
                // When isAustin() is true, the entry is logged under the page's company; otherwise
                // it is logged under the user's own company.
                int subCompanyId = ctx.isAustin() ? companyId : ctx.getSecurityContext().getCompanyId();

                GenSecLogUseractivity logActivity = new GenSecLogUseractivity(
                          subjectId,
                          subCompanyId,
                          subMenu,
                          new Date()
                        );
                // One activity row is written for each page view while bit 0 of the log flag is
                // set.
                GenSecLogUseractivityTable.insert(ctx, logActivity);
            }
                ctx.getLocalContext().setPage(subMenu);

                // Opens the header perf scope, which is closed after the breadcrumb and hidden
                // fields are written.
                ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

                
                        // A display_look parameter rebuilds the look before its stylesheet and,
                        // later, the paragraph and bottom-row markup are produced from it.
                        if ((null != fuzaoRequest.getParameter("display_look"))) {
                            ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
                        }

      out.write("\n\n<html ");
      // Right-to-left locales get dir="RTL" on the html element.
      if (LocaleUtils.isBidiRegion( ctx.getLocaleContext().getLocale() )) {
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
      out.print( ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print( UtilBean.getAppFont(ctx));
      out.write("\n\n");

    // The session length falls back to 1800 seconds, and the warning comes at one sixth of it:
    // 1800/6 = 300 s, so the check fires after (1800-300)*1000 = 1,500,000 ms and the message says
    // 300/60 = 5 minutes.
    int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 60*30);
    int warn_before = max_inactive_interval / 6;

      // The client script compares the time since the last post with the threshold; under it, the
      // check is re-armed for the remaining time, and over it, the user is asked to confirm and
      // /blank.jsp is requested to keep the session alive.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((max_inactive_interval - warn_before) * 1000);
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,
                                                    new Object[]{ (warn_before/60) + "" }));
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval - warn_before) * 1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval - warn_before) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((max_inactive_interval - warn_before) * 1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,
                                                    new Object[]{ (warn_before/60) + "" }));
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval - warn_before) * 1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval - warn_before) * 1000);
      // IE4 submits a hidden form into a zero-size iframe; other browsers write and submit the
      // same form from a small popup window that is then closed.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval - warn_before) * 1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval - warn_before) * 1000);
      out.write(");\n    }\n</script>\n\n");
      out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( UtilBean.getToolbarPos(ctx));
      out.write("\n\n");
      out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    // html collects the breadcrumb table, and str collects its cells, built leaf first with each
    // parent added in front.
    StringBuffer html = new StringBuffer();
    StringBuffer str = new StringBuffer();

    TopMenu2 menu = ctx.getMenu(subMenu);
    // The menu's colour scheme supplies the separator image placed between breadcrumb cells.
    IColorScheme scheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());

    html.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

    //leaf menu
    str.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    str.append("<b><font color='#111111'>");
    str.append(menu.getMainPageName(ctx));
    str.append("</font></b></td>");

    //parent menus
    while (menu.getParentMenu() != null) {
        menu = menu.getParentMenu();
        String name = (menu.getParentMenu() == null ? menu.getName() : menu.getMainPageName(ctx));

        // The trail built so far is saved, so it can be appended after the new parent cell and
        // separator.
        StringBuffer str2 = str;
        str = new StringBuffer();
        str.append("<td valign='middle' nowrap style='font-size:7pt'>");
        str.append("<a target=rightframe href='");
        str.append(ctx.getPageURL(menu.getMainPageId()));
        str.append("'>");
        str.append("<b><font color='#111111'>");
        str.append(name);
        str.append("</font></b></a></td>");

        str.append("<td valign='middle'>");
        str.append(scheme.getSeparatorImgTag(ctx));
        str.append("</td>");
        str.append(str2);
    }

    html.append(str);   
    html.append("</tr></table>");
    
      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

        // Pages with the add flag register a link with the left frame's last-visited list; tmp is
        // reused here, so the font style string is overwritten.
        if (ctx.getPageAddFlag(subMenu)) {
            tmp = "<a class=popupMenu target=rightframe href=\"" +
                  ctx.getPageURL(subMenu) + "\">" +
                  "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
                  ctx.getPageTitle(subMenu) + "</td></a>";

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      // Follows top.frames[0].frames[0].frames[0], checking each level for null, so the script
      // does nothing when the page is shown outside that frame set.
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      out.print(StringUtils.escapeForJS(tmp));
      out.write("');\n           }\n        }\n    }\n");

        }

      // The breadcrumb markup is written into the parent window's path_of_active_page element, if
      // there is one; it uses single quotes only, so it fits inside the double-quoted script
      // string.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(html.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");
      // Hidden fields with the numeric page id and the page id string.
      out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
      out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

                // Closes the header perf scope and opens the body scope, which is closed after the
                // body or the warning.
                ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

                ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

                // False when the access check above failed; then only the warning is shown.
                if (ctx.isValid())
                {
                    

      // Client-side message strings are escaped for JavaScript, because they are embedded in
      // double-quoted literals.
      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print(StringUtils.escapeForJS( ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString() ));
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print(StringUtils.escapeForJS( ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString() ));
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
      out.write("\n\n\n\n\n");

int full_user_id = ctx.getSecurityContext().getUserId();
// The user_id parameter selects whose history is shown and falls back to the logged-in user; the
// SQL always restricts the rows to the caller's own company id.
int logonUserId = StringUtils.checkInt(fuzaoRequest.getParameter("user_id"), full_user_id);
String companyCode = ctx.getSecurityContext().getCompanyCode();

// Header labels for the five columns; the same array is then refilled for every result row, in the
// same column order.
String[] strCols = new String[5];
strCols[0] = ctx.getMessage(ResourceList.ACTIVITYLOG_INFO_LOGIN_TIME).toString();
strCols[1] = ctx.getMessage(ResourceList.ACTIVITYLOG_INFO_LOGOUT_TIME).toString();
strCols[2] = ctx.getMessage(ResourceList.ACTIVITYLOG_INFO_LOGOUT_STATUS).toString();
strCols[3] = ctx.getMessage(ResourceList.ACTIVITYLOG_INFO_SESSION_LENGTH).toString();
strCols[4] = ctx.getMessage(ResourceList.ACTIVITYLOG_INFO_SERVICE_NAME).toString();

// title of the login history table
String strTitleUser[] = new String[1];
strTitleUser[0] = ctx.getMessage(ResourceList.ACTIVITYLOG_INFO_LOGIN_HISTORY_FOR, new Object[]{UtilBean.displayUser(ctx, logonUserId), companyCode}).toString();
	  
TableBean tableBeanForUser = new TableBean(null, 
                                           ctx, 
                                           subMenu,
                                           strTitleUser[0],
                                           3,
                                           strCols,
                                           null);
                                           
// Keeps only services whose proxy reports the application-server type, each in single quotes, for
// the SQL IN list; e.g. with svcA an app server and svcB not, cnStr becomes 'svcA'.
ArrayList serviceNames = RMIUtils.findSvcFullNames();
    
// Construct a list of appservice service names
ArrayList nameList = new ArrayList(serviceNames.size());
for (int i=0; i<serviceNames.size(); i++) 
{
    String serviceName = (String) serviceNames.get(i);
    SvcProxy proxy = new SvcProxy(serviceName);
    
    if (AdminSvcTypeEnum.APPSVR_ENUM.getNonLocalizedString().equals(proxy.getType())) 
    {
        nameList.add( "'" + serviceName + "'");
    }
}
String cnStr = DelimitedStringTools.buildCSV(nameList);

// The column order of the select fixes the indexes read below: 0 session id, 1 user id, 2 company
// id, 3 login, 4 logout, 5 logout method, 6 service name.
String sql = "\nselect lot_session_id,\n       lot_user_id,\n       lot_company_id,\n       lot_login_time,\n       lot_logout_time,\n       lot_logout_method,\n       lot_service_name\nfrom tsec_lot_login_times\nwhere lot_service_name in (" +             
              cnStr +
              ")" +
              "\n  and lot_user_id = " + logonUserId +
              "\n  and lot_company_id = " + ctx.getSecurityContext().getCompanyId();
String results[][] = ctx.getDBContext().executeQuery(sql);
    			
for(int i = 0; i < results.length; i++)
{
    // Non-numeric ids become -1, and both timestamps are converted from the DB format by the date
    // context.
    GenSecLotLoginTimes loginTimes = new GenSecLotLoginTimes(
            							StringUtils.checkInt(results[i][0], -1),
				            			StringUtils.checkInt(results[i][1], -1),          
				            			StringUtils.checkInt(results[i][2], -1),            
                                        ctx.getDateContext().dateFromDB(results[i][3]),
                                        ctx.getDateContext().dateFromDB(results[i][4]),
				            			results[i][5],
			            				results[i][6]);  
	  					 
	// subscript moves through columns 0 to 4 in header order.
	int subscript = 0;
	Date loginTime = loginTimes.getLoginTime();
	strCols[subscript++] = ctx.getDateContext().formatDateAsUserSpecified(loginTime, true);
	
	Date logoutTime = loginTimes.getLogoutTime();
	// A null logout time marks a session still open; it shows a centred dash and the "still logged
	// in" status.
	strCols[subscript++] = (logoutTime == null ? "<center>-</center>" : 
	                           ctx.getDateContext().formatDateAsUserSpecified(logoutTime, true));
	                           
	if (logoutTime == null) 
	{
	    strCols[subscript++] = ctx.getMessage(ResourceList.ACTIVITYLOG_INFO_STILL_LOGGED_IN).toString();
	} 
	else 
	{	        
	    String logoutMethod = loginTimes.getLogoutMethod();
	    // Logout method "T" maps to session timeout, "U" to manual logout, and any other code to
	    // system error.
	    if (logoutMethod.equals("T")) 
	    {
	        strCols[subscript++] = ctx.getMessage(ResourceList.ACTIVITYLOG_INFO_SESSION_TIMEOUT).toString();
	    } 
	    else if (logoutMethod.equals("U")) 
	    {
	        strCols[subscript++] = ctx.getMessage(ResourceList.ACTIVITYLOG_INFO_MANUAL_USER_LOGOUT).toString();
	    } 
	    else 
	    {
	        strCols[subscript++] = ctx.getMessage(ResourceList.ACTIVITYLOG_INFO_SYSTEM_ERROR).toString();
	    }	        
	}
	
	if (logoutTime == null) 
	{
	    // An open session is measured up to now, and "+" marks it as ongoing: a login 5,445,000 ms
	    // ago gives 5445000/60000 = 90, shown as "90+".
	    long sessionTime = (new Date()).getTime() - loginTime.getTime();
	    strCols[subscript++] = ( sessionTime / (60 * 1000) ) + "+";
	} 
	else 
	{
	    long sessionTime = logoutTime.getTime() - loginTime.getTime();
	    // Integer division truncates to whole minutes, so a closed session of 59 seconds shows 0.
	    strCols[subscript++] = "" + ( sessionTime / (60 * 1000) );
	}	        
								
    
	String cn = loginTimes.getServiceName();
	strCols[subscript++] = cn;

    tableBeanForUser.addRow(strCols);
}

// The table is printed only when there is at least one row; otherwise an empty-history message is
// shown.
if (results.length > 0) 
{
    out.println(tableBeanForUser.displayTable());
}
else
{
    out.println(ctx.getMessage(ResourceList.ACTIVITYLOG_INFO_LOGIN_HISTORY_EMPTY).toString());
}
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
 		}
else
{
    // Warning paragraph shown in place of the body when the access check failed.
    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
    out.println("You do not have privilege to access this page.<br>");
    out.println(ctx.getGUIContext().getLook().endParagraph());

    // reset the flag cleared by the access check above
    ctx.setValid(true);
}

                ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
      // Stops the timer and reports the server time; any failure here is only printed, so the
      // footer is still written.
      try { timer.stop(); out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";"); AustinPerformance.update(subMenu, timer.getDiff()); } catch (Throwable perfException) { perfException.printStackTrace();  }
      out.write("\n// alert(sPerformance);\n</script>\n\n");
      // The look's bottom row closes the visible layout before the body and html end tags.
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
        catch (Throwable t) {

            // Default error output: a script that sends the top window to the static error page.
            String text = new StringBuffer("<script language=\"JavaScript\">\n")
                     .append("top.document.location.href = \"")
                     .append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)) 
                     .append("\"\n")
                     .append("</script>\n")
                     .toString();
            try
            {
                // Only non-AustinException failures are logged, under the "jsp.footer" logger.
                if (!(t instanceof AustinException)) {
                    Logger.getLogger("jsp.footer").error("Not an AustinException", t);
                }
                // The stack trace replaces the redirect only when exception_visible is "true" and
                // ctx.isAustin() is true.
                if ("true".equals(Configuration.getValue("exception_visible", ""))
                         && ctx.isAustin())
                {
                    CharArrayWriter w  = new CharArrayWriter(1000);
                    PrintWriter pw = new PrintWriter(w);
                    t.printStackTrace(pw);
                    text = UtilBean.showError(ctx, w.toString());
                    pw.close();     
                }
            }
            catch (Throwable tt) {   
            }
            finally
            {            out.println(text);
            }
        }
        finally {

            // Cleans up DB resources, closes the outer perf scope, then dumps the perf log between
            // useTransaction and commit; any failure rolls the transaction back, and cleanUp runs
            // again either way.
            try {
                ctx.getDBContext().cleanUp();
                ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                ctx.getDBContext().useTransaction();
                ctx.getPerfLog().dump(); 
                ctx.getDBContext().commit();
            }
            catch (Throwable t) {
                 ctx.getDBContext().rollback();
                t.printStackTrace(); 
                Logger.getLogger("jsp.footer").error("Performance: rollback", t);
            }
            finally {                    
                 ctx.getDBContext().cleanUp();
            }

            // Pairs with registerJSP at the start of the body.
            FuzaoThread.unregisterThread();
        }
    // Code run during the page can set a forward target on the GUI context; it is followed here,
    // after cleanup has finished.
    if (null != ctx &&
          null != ctx.getGUIContext() &&
          ctx.getGUIContext().isJSPForwardSet()) {

	        StringBuffer strRequestParams = new StringBuffer("");
            HashMap map = ctx.getGUIContext().getJSPForwardParams();
            if (null != map && map.size() > 0) {
                int interator = 0;
                Set set = map.entrySet();
                Object obj[] = set.toArray();

                // Rebuilds a query string from the map: the first entry is prefixed with "?", the
                // rest with "&", e.g. {a=1, b=2} gives "?a=1&b=2" in the map's iteration order.
                for (int i = 0; i < obj.length; i++) {
                    Map.Entry me = (Map.Entry)obj[i];
                    String sname = (String)me.getKey();
                    String sValue = (String)me.getValue();

                    if (interator == 0) {
                        strRequestParams.append("?" + sname + "=" + sValue + "");
                    }
                    else {
                        strRequestParams.append("&" + sname + "=" + sValue + "");
                    }
                    interator ++;
                }
            }

            // The query string is turned into UTF-8 bytes and read back as ISO8859-1, so each
            // non-ASCII character becomes one character per UTF-8 byte, e.g. "é" becomes two
            // characters.
            String forwardUrl = ctx.getGUIContext().getJSPForwardURL() + 
                                new String(strRequestParams.toString().getBytes("UTF-8"),"ISO8859-1");

            // Clearing the stored URL stops the next request of this session from forwarding
            // again.
            ctx.getGUIContext().setJSPForwardURL(null);
            // Buffered page output is discarded so that only the forward target's output reaches
            // the client.
            out.clear();
            pageContext.forward(forwardUrl);
            return;
        }
        

      out.write("\n");
      out.write("\n");
      out.write("\n");
    } catch (Throwable pageException) {
      // Clears any partial output, so that the page exception handler does not write after
      // half-rendered HTML.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(pageException);
    } finally {
      while (!_jspx_iHelperStack.empty()) {
        ((Tag) _jspx_iHelperStack.pop()).release();
      }
      // Returns the page context to the factory, whether the request ended normally or not.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
