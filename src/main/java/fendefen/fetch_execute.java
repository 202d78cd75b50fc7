/*
 * Renders a page that takes an uploaded file and, when the upload handler accepts it, stores a job
 * that imports the company environment from that file on an immediate schedule, then reports the
 * stored file and the schedule. One request runs through a fixed order. It fetches or creates the
 * session-scoped context, sends unauthenticated users to the login page, and checks the page
 * privilege. It then writes the header with locale, activity log, session-timeout scripts and
 * breadcrumb path, writes the body (either a privilege warning or the upload result), and ends
 * with a timing footer. A finally block cleans up the database context, dumps the performance log
 * and commits, and a forward URL left in the GUI context can then replace the output. Most state
 * flows through the one session-scoped context object `ctx`, whose performance log expects its
 * begin and end labels to be nested as Page, Header and Body.
 */
package fendefen;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ccd.scheduler.common.Job;
import com.ibm.ccd.scheduler.common.Schedule;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.ExecutableEnum;
import common.enum_.gen.ScheduleTypeEnum;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.screen.UploadHandler;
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
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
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

public class fetch_execute
    extends HttpJspBase
    {

    /**
     * Page id constant that every lookup keys on: title, URL, privilege, menu, performance labels
     * and activity log. It is static, so all requests to this page share it.
     */
    static int subMenu = ResourceList.PAGE_OBJ_FETCH_EXECUTE;
    /**
     * One-time initialization flag, read without the lock first and again under it in
     * `_jspService`.
     */
    private static boolean _jspx_inited = false;

    /**
     * Empty init hook. `_jspService` calls it once, before the first request is handled.
     */
    public final void _jspx_init()
        throws JspException
    {
    }

    /**
     * Handles one request end to end. Nested try blocks ensure that database cleanup, thread
     * unregistration and page-context release run however the rendering ends.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {
JspFactory _jspxFactory = null;
PageContext pageContext = null;
Tag activeTag = null;
Object page = this;
JspWriter _jspx_out = null;
fetch_execute _jspx_page_context = this;
Object globalValue = null;
Stack tagPool = new Stack();
try {
    // Double-checked: the outer test skips locking on every later request, and the inner test
    // stops two racing first requests from both running init.
    if(!_jspx_inited)
        synchronized(this)
    {
        if(!_jspx_inited)
        {
            _jspx_init();
            _jspx_inited = true;
        }
    }
    _jspxFactory = JspFactory.getDefaultFactory();
    response.setContentType("text/html;charset=ISO-8859-1");
    // No error page, session required, an 8192-character buffer and autoflush. Because output is
    // buffered, the `clear()` calls before each forward can still discard what was written, as
    // long as the buffer has not been flushed yet.
    pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
    pageContext.getServletContext();
    pageContext.getServletConfig();
    HttpSession httpsession = pageContext.getSession();
    _jspx_out = pageContext.getOut();
    _jspx_out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    // These three headers stop browsers and proxies from caching the page, so each visit reruns
    // the login, privilege and upload handling.
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");
    _jspx_out.write("\n\n");
    _jspx_out.write("\n\n");
                // Replaces the content type set above with the configured charset; it has to
                // happen before any output is flushed to take effect.
                response.setContentType(new StringBuffer("text/html; charset=").append(common.util.Const.CHARSET_VALUE).toString());
    
    _jspx_out.write("\n");
    Object scopeObject = null;
    int beanCreated = 0;
    AustinContext ctx = null;
    // Locking on the session keeps two concurrent requests from each creating a context; scope 3
    // is PageContext.SESSION_SCOPE, so the bean lives for the whole session.
    synchronized(httpsession)
    {
        ctx = (AustinContext)pageContext.getAttribute("ctx", 3);
        if(ctx == null)
        {
            beanCreated = 1;
            try
            {
                ctx = (AustinContext)Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
            }
            catch(ClassNotFoundException notFoundException)
            {
                throw new InstantiationException(notFoundException.getMessage());
            }
            catch(Exception createException)
            {
                throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", createException);
            }
            // Stores the new context in the session so later requests, and later pages, reuse the
            // same object.
            pageContext.setAttribute("ctx", ctx, 3);
        }
    }
    
    _jspx_out.write("\n");
    // All later parameter reads go through this wrapper rather than the raw request.
    FuzaoRequest trigo_request = new FuzaoRequest(request);
    String trigo_login = StringUtils.checkString(trigo_request.getParameter("trigo_login"), null);
    // A login parameter on the request makes the context rebuild itself from that request before
    // the validity check below.
    if(null != trigo_login)
    {
        ctx.initializeContextFromRequest(trigo_request);
    }
    // For an invalid security context, a return URL (request URI plus query string) is kept only
    // when a login parameter came in or this page is the secure-invoker page; otherwise null is
    // stored so login does not come back here.
    if(!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid())
    {
        String jsp_url = subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigo_login ? new StringBuffer().append(trigo_request.getRequestURI()).append("?").append(trigo_request.getQueryString()).toString() : null;
        ctx.getGUIContext().setJSPForwardURL(jsp_url);
    
    _jspx_out.write("\n");
    // Drops the buffered header output so the forward to the login page starts from an empty
    // response.
    _jspx_out.clear();
    pageContext.forward(new StringBuffer().append(common.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)).append("").toString());
    return;
    }
    try
    {
        // Registration here is paired with `FuzaoThread.unregisterThread()` in the inner finally
        // block, which runs on every path past this point.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        // The reset clears entries left from the session's previous page; the "Page::" label
        // opened here is closed in the finally block.
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());
        boolean hasPageAccess = subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT;
        // Access is granted for a few fixed pages, or for the action id built from the page id
        // plus "__view"; for a page id "X", the privilege checked is "X__view".
        hasPageAccess = hasPageAccess || ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(new StringBuffer().append(ctx.getPageId(subMenu)).append("__view").toString())) || subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY || subMenu == ResourceList.PAGE_OBJ_RENDERER || subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT;
        // A failed check does not stop rendering. It only clears the context's valid flag, and the
        // body section reads that flag to print a warning instead of the upload result.
        boolean austinOnlyDenied = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
        // help pages stay viewable even without the page privilege
        if((!hasPageAccess || austinOnlyDenied) && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
            ctx.setValid(false);
        ctx.getGUIContext().setCurrentSubMenu(subMenu);
        // Kept for the activity log, which uses the context's company for users where
        // `ctx.isAustin()` is true.
        int companyId = ctx.getCompanyId();
    
    _jspx_out.write("\n\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    
        String fontAreaStyle = "";
    
    _jspx_out.write("\n\n<!-- i18n_begin by adoe, 2004-07-19 -->\n");
    _jspx_out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by adoe, 2004-07-19 -->\n\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    
        // The setting defaults to "off", and only the exact value "on" adds the font-family style,
        // which is injected into the popup markup written by the script below.
        String szGB18030_enabled = Configuration.getValue("GB18030_enabled", "off");
        if (szGB18030_enabled.equals("on")) 
        { 
            fontAreaStyle="style=\"font-family:宋体-18030\"";
        }
    
    _jspx_out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
    _jspx_out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by bdoe, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
    _jspx_out.print(fontAreaStyle);
    _jspx_out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
    // Server timing starts here rather than at request entry; the footer stops it and reports the
    // difference.
    AustinTimer timer = new AustinTimer();
    // The locale parameter is split on "_" into language, country and variant. For "fr_CA" this
    // gives language "fr", country "CA" and variant "". StringTokenizer skips empty tokens, so
    // "en__X" yields language "en" and country "X". An empty value gives the empty locale.
    if(null != trigo_request.getParameter("locale"))
    {
        String localeParam = trigo_request.getParameter("locale");
        String language = "";
        String country = "";
        String variant = "";
        StringTokenizer stringtokenizer = new StringTokenizer(localeParam, "_");
        if(stringtokenizer.hasMoreTokens())
        {
            language = stringtokenizer.nextToken();
            if(stringtokenizer.hasMoreTokens())
            {
                country = stringtokenizer.nextToken();
                if(stringtokenizer.hasMoreTokens())
                    variant = stringtokenizer.nextToken();
            }
        }
        ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
    }
    // Only bit 0 of the user's log flag matters: odd values store one activity row per page view,
    // holding user, company, page id and the current time.
    if((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1)
    {
        int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
        // Users where `ctx.isAustin()` is true are logged against the company currently selected
        // in the context; all others are logged against their own company.
        int logCompanyId = ctx.isAustin() ? companyId : ((IUserData)ctx.getSecurityContext()).getCompanyId();
        GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, logCompanyId, subMenu, new Date()));
    }
    ctx.getLocalContext().setPage(subMenu);
    ctx.getPerfLog().begin(new StringBuffer().append("Page::Header::").append(ctx.getPageURL(subMenu)).toString());
    // The look is rebuilt before the style sheet, paragraphs and bottom row below read it.
    if(null != trigo_request.getParameter("display_look"))
        ctx.getGUIContext().buildLook(trigo_request.getParameter("display_look"));
    _jspx_out.write("\n\n<html ");
    // Bidirectional locales get right-to-left page direction.
    if(LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()))
        _jspx_out.write(" dir=\"RTL\" ");
    _jspx_out.write(">\n<head>\n<title>");
    _jspx_out.print(Tools.displayTitle(ctx, subMenu));
    _jspx_out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
    _jspx_out.print(Const.CHARSET_VALUE);
    _jspx_out.write("\">\n\n");
    _jspx_out.print(UtilBean.getHeadFont());
    
    _jspx_out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
    _jspx_out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
    _jspx_out.write("\n\n");
    _jspx_out.print(ctx.getGUIContext().getLook().getStyleSheet());
    _jspx_out.write("\n\n");
    _jspx_out.print(UtilBean.getAppFont(ctx));
    
    _jspx_out.write("\n\n");
    // Times are in seconds, with 1800 as the default. At 1800, the warning interval is 300, the
    // scripts prompt after (1800-300)*1000 = 1500000 ms, and the message shows 300/60 = 5 minutes.
    // Integer division applies: a value of 100 gives 16, so the prompt comes after 84000 ms and
    // the message reads 0 minutes.
    int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
    int warningInterval = maxInactiveInterval / 6;
    
    // Two client variants share one timing rule. Under IE4, a hidden iframe and form resubmit in
    // place; elsewhere, a small popup window asks and submits. Each re-arms its timer for the time
    // remaining since the last post.
    _jspx_out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    _jspx_out.print((maxInactiveInterval - warningInterval) * 1000);
    _jspx_out.write(")\n        {\n            if (window.confirm(\"");
    _jspx_out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {
    new StringBuffer().append(warningInterval / 60).append("").toString()
}
));
    _jspx_out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
    _jspx_out.print((maxInactiveInterval - warningInterval) * 1000);
    _jspx_out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
    _jspx_out.print((maxInactiveInterval - warningInterval) * 1000);
    _jspx_out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    _jspx_out.print((maxInactiveInterval - warningInterval) * 1000);
    _jspx_out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
    _jspx_out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {
    new StringBuffer().append(warningInterval / 60).append("").toString()
}
));
    _jspx_out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
    _jspx_out.print((maxInactiveInterval - warningInterval) * 1000);
    _jspx_out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
    _jspx_out.print((maxInactiveInterval - warningInterval) * 1000);
    _jspx_out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
    _jspx_out.print((maxInactiveInterval - warningInterval) * 1000);
    _jspx_out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
    _jspx_out.print((maxInactiveInterval - warningInterval) * 1000);
    _jspx_out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
    _jspx_out.print(UtilBean.getToolbarPos(ctx));
    _jspx_out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
    // The breadcrumb starts with the current page as a plain, full-width cell. Each loop pass then
    // puts the next parent in front as a link plus a separator. For page C under B under A, the
    // result is A, sep, B, sep, C.
    StringBuffer curPath = new StringBuffer();
    int menuPage = subMenu;
    StringBuffer sb1 = new StringBuffer();
    TopMenu2 topmenu2 = ctx.getMenu(menuPage);
    IColorScheme ics = ctx.getGUIContext().getColorScheme(topmenu2.getColorSchemeName());
    curPath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    sb1.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    sb1.append("<b><font color='#111111'>");
    sb1.append(topmenu2.getMainPageName(ctx));
    sb1.append("</font></b></td>");
    while(topmenu2.getParentMenu() != null) 
    {
        topmenu2 = topmenu2.getParentMenu();
        // Only the topmost menu, the one with no parent, shows its menu name; intermediate menus
        // show their main page name.
        String title = null == topmenu2.getParentMenu() ? topmenu2.getName() : topmenu2.getMainPageName(ctx);
        // Keeps the chain built so far, so the new parent cell can be written in front of it.
        StringBuffer sb2 = sb1;
        sb1 = new StringBuffer();
        sb1.append("<td valign='middle' nowrap style='font-size:7pt'>");
        sb1.append("<a target=rightframe href='");
        sb1.append(ctx.getPageURL(topmenu2.getMainPageId()));
        sb1.append("'>");
        sb1.append("<b><font color='#111111'>");
        sb1.append(title);
        sb1.append("</font></b></a></td>");
        sb1.append(new StringBuffer().append("<td valign='middle'>").append(ics.getSeparatorImgTag(ctx)).append("</td>").toString());
        sb1.append(sb2);
    }
    curPath.append(sb1);
    curPath.append("</tr></table>");
    
    _jspx_out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
    // For pages flagged as addable, the page link is handed to the left frame's LastVisitedModule,
    // escaped for a JavaScript string, but only when every frame in that chain exists.
    if(ctx.getPageAddFlag(subMenu))
    {
        String bookmarkLink = new StringBuffer().append("<a class=popupMenu target=rightframe href=\"").append(ctx.getPageURL(subMenu)).append("\">").append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">").append(ctx.getPageTitle(subMenu)).append("</td></a>").toString();
    
    _jspx_out.write("\n   page_bookmark_mylinks_submenu_id = '");
    _jspx_out.print(ctx.getPageId(subMenu));
    _jspx_out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
    _jspx_out.print(subMenu);
    _jspx_out.write("', '");
    _jspx_out.print(StringUtils.escapeForJS(bookmarkLink));
    _jspx_out.write("');\n           }\n        }\n    }\n");
    }
    
    // The breadcrumb uses single-quoted attributes, so it can sit inside this double-quoted script
    // string written into the parent's path element.
    _jspx_out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
    _jspx_out.print(curPath.toString());
    _jspx_out.write("\";\n    }\n}\n\n</script>\n\n");
    // Hidden fields expose both the numeric page id and the string page id to client scripts.
    _jspx_out.println(new StringBuffer().append("<input type=hidden name=pageId value='").append(subMenu).append("'>").toString());
    _jspx_out.println(new StringBuffer().append("<input type=hidden name=pageStr value='").append(ctx.getPageId(subMenu)).append("'>").toString());
    // This closes the Header label and opens Body, keeping the performance labels nested inside
    // "Page::".
    ctx.getPerfLog().end(new StringBuffer().append("Page::Header::").append(ctx.getPageURL(subMenu)).toString());
    ctx.getPerfLog().begin(new StringBuffer().append("Page::Body::").append(ctx.getPageURL(subMenu)).toString());
    // The warning replaces the whole body. The flag is then set back to true so the next page in
    // the same session starts out valid.
    if(!ctx.isValid())
    {
        _jspx_out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
        _jspx_out.println("You do not have privilege to access this page.<br>");
        _jspx_out.println(ctx.getGUIContext().getLook().endParagraph());
        ctx.setValid(true);
    } 
    else
    {
    
    _jspx_out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
    _jspx_out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
    _jspx_out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
    _jspx_out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
    _jspx_out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
    _jspx_out.write("\n\n\n<script language=\"JavaScript\">\nfunction check_status_form(id) {\n    document.status_sch_form.sch_id.value = id;\n    document.status_sch_form.submit();\n    return true;\n}\n</script>\n\n\n");
    
                    // The back link to the import main page is the only button shown.
                    BackLink back = new BackLink(Tools.getURL(ctx, ResourceList.PAGE_OBJ_IMPORT_ENV_MAIN));
                    UploadHandler handler = new UploadHandler(ctx);
                    // The handler reads the upload from the request and returns true when a file
                    // was processed; after that, it supplies the display file name and
                    // `docStorePath`.
                    boolean bFileUpload = handler.processRequest(trigo_request); 
                    String fileName = handler.getDisplayFileName();
                    String schMessage = null;
                    ButtonList buttons = new ButtonList();
                    buttons.addButton(ctx, back);
    
                    if (bFileUpload)
                    {
                    
                        // Adding the formatted current date to "envexpimp" gives each job a
                        // distinct description, which also goes to the job as a parameter.
                        String currentDate = ctx.getDateContext().formatAustinFilename(new Date());
                        String jobDesc =new StringBuffer().append("envexpimp").append(currentDate).toString();
                        Job job = new Job(ctx, ExecutableEnum.IMPORTCOMPANYENV_ENUM, jobDesc, ((IUserData)ctx.getSecurityContext()).getUserId(), ctx.getCompanyId(), 'R');
                        // This schedule is built with id -1 and the immediate type; the job
                        // carries it and the two parameters into the database when `insertToDb`
                        // runs.
                        Schedule schedule = new Schedule(ctx, -1, "Logenvexpimp", ScheduleTypeEnum.IMMEDIATE_ENUM);
                        job.addSchedule(schedule);
                        job.addParam("doc_store_path", handler.docStorePath);
                        job.addParam("job_desc", jobDesc);
                    
                        // The schedule id for the status link is read only after this insert.
                        job.insertToDb();
    
                        // The message arguments are the file name without its path, a
                        // document-store browse URL with the URL-encoded store path, and the
                        // schedule status popup URL for this schedule.
                        Object parms[] = new Object[] {
                            StringUtils.getNameFromPath(fileName),
                            new StringBuffer().append(ctx.getPageURL(ResourceList.PAGE_OBJ_ADM_BROWSE_DOCSTORE)).append("?docstore_selected_path=").append(URLEncoder.encode(handler.docStorePath)).toString(),
                            new StringBuffer().append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SCHEDULE_POPUP)).append("?sch_id=").append(schedule.getScheduleId()).toString()
                        };
                        schMessage = ctx.getMessage(ResourceList.ENVEXPIMP_INFO_ENVIRONMENT_IMPORT_SCHEDULED, parms);
                    
    
                        }
                    
    
    
    
    _jspx_out.write("\n");
    // `schMessage` goes out inside a titled paragraph, followed by the scroller and button list
    // built from the back button.
    _jspx_out.print(ctx.getGUIContext().getLook().startParagraph(subMenu, ctx.getMessage(ResourceList.ENVEXPIMP_INFO_IMPORT_COMP_ENV).toString(), -1));
    
    _jspx_out.write("\n");
    _jspx_out.print(schMessage);
    
    _jspx_out.write("  \n");
    _jspx_out.print(ctx.getGUIContext().getLook().endParagraph());
    
    _jspx_out.write("\n");
    _jspx_out.print(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));
    
    _jspx_out.write("\n");
    _jspx_out.print(buttons);
    
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n\n\n<!-- start footer -->\n\n");
    }
    // Closes the Body label; on the privilege-warning path this still runs, so the labels stay
    // balanced.
    ctx.getPerfLog().end(new StringBuffer().append("Page::Body::").append(ctx.getPageURL(subMenu)).toString());
    // The client-side total is measured from `initialTime`, which the scripts in the head set.
    _jspx_out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
    // Timer errors are only printed, so the footer and bottom row still render.
    try
    {
        timer.stop();
        _jspx_out.println(new StringBuffer().append("sPerformance += \"[Server (ms): ").append(timer.getDiff()).append("]\";").toString());
        // Records this page's server time under its page id.
        AustinPerformance.update(subMenu, timer.getDiff());
    }
    catch(Throwable timerException) { 
        timerException.printStackTrace();
    }
    _jspx_out.write("\n// alert(sPerformance);\n</script>\n\n");
    _jspx_out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));
    _jspx_out.write("       \n\n</body>\n</html>\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n\n");
    _jspx_out.write("\n");
    }
    catch(Throwable pageException) {
    // The default error output is a script that sends the top window to the static error page.
    String errorScript = new StringBuffer().append("<script language=\"JavaScript\">\ntop.document.location.href = \"").
                append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)).append("\"\n").append("</script>\n").toString();
    try
    {
        // Only exceptions that are not AustinException get logged here.
        if(!(pageException instanceof AustinException))
        {
            Logger.getLogger("jsp.footer").error("Not an AustinException", pageException);
        }
        String exceptionVisible = Configuration.getValue("exception_visible", "");
        // The stack trace replaces the redirect only when the exception_visible setting is exactly
        // "true" and `ctx.isAustin()` is true.
        if("true".equals(exceptionVisible) && ctx.isAustin())
        {
            CharArrayWriter _tmpCharArrayWriter = new CharArrayWriter(1000);
            PrintWriter _tmpWriter = new PrintWriter(_tmpCharArrayWriter);
            pageException.printStackTrace(_tmpWriter);
            errorScript = UtilBean.showError(ctx, _tmpCharArrayWriter.toString());
            _tmpWriter.close();
        }
    }
    catch(Throwable ignored) { }
    finally
    {
        // Whatever script was chosen is always printed, even when logging or building the trace
        // throws.
        _jspx_out.println(errorScript);
    }
    } finally {
    try {
        // `dump` runs between `useTransaction` and `commit`, so what it writes through the
        // database context is committed together with the closing "Page::" label, or rolled back
        // if any step throws.
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
        }
    catch(Throwable cleanupException) {
        ctx.getDBContext().rollback();
        cleanupException.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", cleanupException);
        } finally {
        // Cleanup and thread unregistration run after both commit and rollback, pairing with
        // `registerJSP` above.
        ctx.getDBContext().cleanUp();
        FuzaoThread.unregisterThread();
    } // end of finally
    } // end of finally
    
    
    // A forward URL left in the GUI context during the request replaces this page's output.
    if(null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet() )
    {
    
    // The parameters become a query string in HashMap iteration order, with "?" before the first
    // and "&" before the rest: {a=1, b=2} gives "?a=1&b=2".
    StringBuffer queryString = new StringBuffer("");
    HashMap queryParams = ctx.getGUIContext().getJSPForwardParams();
    if(null != queryParams && queryParams.size() > 0 ) {
        int n = 0;
        for (Iterator iter = queryParams.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            String val = (String) entry.getValue();
            if(n == 0) {
                queryString.append(new StringBuffer().append("?").append(key).append("=").append(val).append("").toString());
            } else {
                queryString.append(new StringBuffer().append("&").append(key).append("=").append(val).append("").toString());
            }
            n++;
        }
    }
    
    // The UTF-8 bytes are re-read as ISO8859-1, so each byte becomes one char; "é" turns into two
    // chars, which the container sends back out as the original UTF-8 bytes.
    String url = new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL()).append(new String(queryString.toString().getBytes("UTF-8"), "ISO8859-1")).toString();
    // Cleared so the next request in this session does not forward again.
    ctx.getGUIContext().setJSPForwardURL(null);
    
    // The rendered page is discarded, and the forward target produces the whole response.
    _jspx_out.clear();
    pageContext.forward(url);
    return;
    }
    
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    }
    catch(Throwable serviceException) {
    // For any failure outside the inner handling, partial output is dropped and the page context's
    // error handling takes over.
    if(_jspx_out != null && _jspx_out.getBufferSize() != 0)
        _jspx_out.clearBuffer();
    if(pageContext != null)
        pageContext.handlePageException(serviceException);
    }
    finally {
    // The tag pool is emptied and the page context is returned to its factory on every path,
    // including the early login forward.
    while(!tagPool.empty()) 
        ((Tag)tagPool.pop()).release(); 
    if(_jspxFactory != null)
        _jspxFactory.releasePageContext(pageContext);
    }
}
}
