/*
 * Renders the scheduler job console as one HTML page. It finds or creates a session-scoped context
 * and forwards unauthenticated users to the login page. It then checks the view privilege and
 * writes the head, which holds the session-timeout scripts and a breadcrumb path. The job table,
 * its buttons and its scripts are left to a JobConsole that writes into the same output. Errors in
 * the page become a script sending the top window to a static error page. A finally block closes
 * the performance log and database work, and a pending forward URL on the GUI context can then
 * replace everything written.
 */
package elnerex;

import com.ibm.ccd.console.job.JobConsole;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ccd.scheduler.common.JobStatus;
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
import common.web.webactions.gen.SchRunProgressForJobWA;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspException;

/**
 * Servlet page whose whole response is produced by _jspService; it keeps only the page id and a
 * one-time init flag as static state.
 */
public class job_console

      extends HttpJspBase {

    /**
     * Page id used for every per-page lookup below: URL, string id, title, privilege check, menu,
     * activity log and performance totals.
     */
    static int subMenu = ResourceList.PAGE_OBJ_JOB_CONSOLE;


    public job_console( ) {
    }
    /**
     * Guards the one-time call to _jspx_init through the double-checked block at the start of
     * _jspService.
     */
    private static boolean _jspx_inited = false;

  /**
   * Empty, so the one-time initialisation only ends up setting _jspx_inited.
   */
  public final void _jspx_init() throws JspException {
  }

  /**
   * Handles one request end to end, writing markup straight to the JSP writer. It returns early
   * after forwarding to the login page or to a forward URL set during rendering.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

        PageContext _jspx_page_context = null;
        JspFactory _jspxFactory = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;
        Stack _jspx_tagStack = new Stack();


/*
 * Job console page.
 * Hidden field job_id : selected job id
 */

    try {

            // The unlocked check keeps later requests from taking the lock, and the check inside
            // the lock lets only one thread run _jspx_init.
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
            // The arguments give no error page URL, request a session, and set an 8192-char buffer
            // with autoflush. The later out.clear() and forward calls need the response to be
            // uncommitted. With autoflush, that holds only while the buffer has not yet been
            // flushed; otherwise clear throws IOException and the outer catch passes it to
            // handlePageException.
            _jspx_page_context = _jspxFactory.getPageContext(this, request, response,
            			"", true, 8192, true);

            _jspx_page_context.getServletContext();
            _jspx_page_context.getServletConfig();
            session = _jspx_page_context.getSession();
            out = _jspx_page_context.getOut();
        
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
        out.write("\n\n");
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
        // Tells browsers and proxies not to reuse a stored copy; an Expires value of -1 is not a
        // valid date, so it counts as already expired.
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "-1");
        response.setHeader("Cache-Control", "no-cache");
        out.write("\n\n");
        out.write("\n\n");
        ((ServletResponse)response).setContentType("text/html; charset=" + Const.CHARSET_VALUE);
        out.write('\n');

    AustinContext ctx = null;
    // Locking the session makes the look-up, create and store of "ctx" one step. Without it, two
    // parallel requests of the same session could each build and store their own context.
    synchronized (session) {
        ctx = (AustinContext) _jspx_page_context.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
            try {
                // Both failure paths leave ctx unset and escape to the outermost catch, which
                // hands them to handlePageException.
                ctx = (AustinContext)Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
            }
            catch (ClassNotFoundException exc) {
                throw new InstantiationException(exc.getMessage());
            }
            catch (Exception exc) {
                throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
            }
            _jspx_page_context.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
    }

    out.write('\n');
 FuzaoRequest myRequest = new FuzaoRequest(request); 
                
        // A trigo_login parameter re-initialises the context from this request before validity is
        // tested. Its presence also makes the login redirect below keep this URL and query as the
        // forward target.
        String trigo_login = StringUtils.checkString(myRequest.getParameter("trigo_login"), null);
        if (trigo_login != null)
        {   
            ctx.initializeContextFromRequest(myRequest); 
        }
        
        // A context that is not valid stores a return URL, discards the buffered output and
        // forwards to the login page. None of the inner try, including its finally cleanup, runs
        // in that case.
        if (((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid() == false)
        {
            String query_string=null;
            // The URI and query are kept only for the secure invoker page or a trigo_login
            // request; otherwise the stored forward URL is set to null.
            if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || trigo_login != null)
            {
                query_string=myRequest.getRequestURI() + "?" + myRequest.getQueryString();
            }
            ctx.getGUIContext().setJSPForwardURL(query_string);
            out.write('\n');
            // Buffered markup is thrown away because a forward must start from an empty,
            // uncommitted response.
            out.clear();
            _jspx_page_context.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
 return; 
        }

        // Failures in the page body are turned into a redirect script by the matching catch. The
        // finally always ends the page timing, runs the database cleanup and unregisters the
        // thread.
        try {

        // Paired with FuzaoThread.unregisterThread in the finally below.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        // Resetting first keeps timing entries from earlier requests of this session out of this
        // page's log. The "Page::" segment opened next is closed in the finally.
        ctx.getPerfLog().reset();

        ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));

        boolean noPrivilege = false;
        if(subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
           subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
        {
            // noPrivilege is true when the user lacks the "<pageId>__view" action. In that case the
            // body is replaced by the privilege warning.
            noPrivilege = !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view"));

            // These pages count as viewable even when the "__view" action check failed.
            if(subMenu==ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
            {
                noPrivilege = false;
            }

            if(subMenu==ResourceList.PAGE_OBJ_RENDERER)
            {
                noPrivilege = false;
            }

            if(subMenu==ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
            {
                noPrivilege = false;
            }

            if(subMenu==ResourceList.PAGE_OBJ_SIGN_OUT)
            {
                noPrivilege = false;
            }
        }

        // True when the page is flagged Austin-only and the current context is not Austin.
        boolean AustinOnlyErrorFlag = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

        // indexOf != 0 means the page id does not start with "HELP_", so help pages never get the
        // context marked invalid. The flag is read again before the body is written.
        if( noPrivilege || AustinOnlyErrorFlag )
        {
            if(ctx.getPageId(subMenu).indexOf("HELP_") != 0)
                ctx.setValid(false);
        }

        ctx.getGUIContext().setCurrentSubMenu( subMenu );

        // Used as the logged company when the user is Austin.
        int iCompanyId = ctx.getCompanyId();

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
        out.write("\n\n<!-- i18n_begin by jdoe, 2004-07-19 -->\n");
        out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by jdoe, 2004-07-19 -->\n\n");
        out.write("\n");
        out.write("\n");

	String sytleFontOnparens = "";
	// The setting defaults to "off" when missing, so the popup cell gets the GB18030 font style
	// only when it is set to exactly "on".
	if (Configuration.getValue("GB18030_enabled", "off").equals("on")) {
	    	sytleFontOnparens = "style=\"font-family:宋体-18030\"";
	}
        

        out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
        // The emitted show(obj) draws the selected option's text in a popup. It is shown once at
        // zero position to measure scrollWidth, then placed at the mouse offsets with that width.
        // sytleFontOnparens is spliced into the td tag's attributes.
        out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by rroe, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
 out.print(sytleFontOnparens); 
        out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

    // Measures server time for the page; it is stopped near the footer and its difference is
    // printed and recorded.
    AustinTimer tm = new AustinTimer();

        
        // Splits language_country_variant on "_". For example, "fr_CA" gives Locale("fr", "CA",
        // ""), "en" gives Locale("en", "", ""), and "a_b_c_d" gives variant "c" and drops "d". An
        // empty value yields no tokens and an all-empty Locale. This runs before the html tag, so
        // a switched locale already drives the RTL choice and title below.
        if (null != myRequest.getParameter("locale")){
            // by default
            String language = "";
            String country = "";
            String variant = "";
        
            String locale = myRequest.getParameter("locale");
            // locale parameter is language_country_variant
            StringTokenizer stLocale = new StringTokenizer(locale, "_");
            if (stLocale.hasMoreTokens())
            {
                language = stLocale.nextToken();
                if (stLocale.hasMoreTokens())
                {
                    country = stLocale.nextToken();
                    if (stLocale.hasMoreTokens())
                    {
                        variant = stLocale.nextToken();
                    }
                }
            }
        
            ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
        }  
        
        
        // Bit 0 of the user's log flag turns on activity logging. For example, flag 3 gives 3 & 1
        // = 1 and is logged, while flag 2 gives 0 and is not. One row is inserted per page view
        // with the user, company, page id and current time.
        if ((((IUserData) ctx.getSecurityContext()).getLogFlag() & 0x1) == 1) {
            int    iUserId    = ((IUserData)ctx.getSecurityContext()).getUserId();
            // Austin users are logged under the context's company; other users are logged under
            // their own company.
            int    iCompanyId2   = ctx.isAustin() ? iCompanyId : ((IUserData)ctx.getSecurityContext()).getCompanyId();
            java.util.Date dtCurDate  = new java.util.Date();
            GenSecLogUseractivity i = new GenSecLogUseractivity(iUserId, iCompanyId2, subMenu, dtCurDate);
            GenSecLogUseractivityTable.insert(ctx, i);
        }
        ctx.getLocalContext().setPage(subMenu);        
        // Performance logging

        ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));

        
        // The look is rebuilt before the head asks it for the stylesheet and before the body uses
        // it for paragraphs, scroller and bottom row.
        if (null != myRequest.getParameter("display_look"))
        {            
            ctx.getGUIContext().buildLook(myRequest.getParameter("display_look"));
        }
        
        
        out.write("\n\n<html ");
 if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())){out.write(" dir=\"RTL\" ");} 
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

    // The interval is in seconds, with 1800 as the default. For example, 1800 gives a
    // redirection_delay of 300. Each timer below then fires (1800-300)*1000 = 1,500,000 ms after
    // the last post, and the message says 300/60 = 5 minutes. Integer division means an interval
    // under 360 shows 0 minutes.
    int max_inactive_interval   = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
    int redirection_delay       = max_inactive_interval / 6;

        
        // IE4 browsers submit a reset form into a hidden iframe after a confirm. Other browsers
        // open a small popup that asks and submits its own form. Either way, when the limit is not
        // yet reached the timer is re-armed for the remaining time, the limit minus
        // timeSinceLastPost.
        out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
 out.print((max_inactive_interval - redirection_delay)*1000); 
        out.write(")\n        {\n            if (window.confirm(\"");
 out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{""+redirection_delay/60})); 
        out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
 out.print((max_inactive_interval - redirection_delay)*1000); 
        out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
 out.print((max_inactive_interval - redirection_delay)*1000); 
        out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
 out.print((max_inactive_interval - redirection_delay)*1000); 
        out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
 out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{""+redirection_delay/60})); 
        out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
 out.print((max_inactive_interval - redirection_delay)*1000); 
        out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
 out.print((max_inactive_interval - redirection_delay)*1000); 
        out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
 out.print((max_inactive_interval - redirection_delay)*1000); 
        out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
 out.print((max_inactive_interval - redirection_delay)*1000); 
        out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
 out.print(UtilBean.getToolbarPos(ctx)); 
        out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n");
        out.write("<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
 // Builds the breadcrumb by starting at the current menu and walking up to the root. The current
 // menu's main page name is plain bold text, and each ancestor is prepended as a link to its main
 // page followed by a separator. For menus A > B > C, the cells read A, separator, B, separator,
 // C. The root shows getName, while the other ancestors show their main page name.
 StringBuffer pathbuffer = new StringBuffer();
            StringBuffer submenubuffer = new StringBuffer();
            
            TopMenu2 menu = ctx.getMenu(subMenu);
            IColorScheme scheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());

            pathbuffer.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
            submenubuffer.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
            submenubuffer.append("<b><font color='#111111'>" + menu.getMainPageName(ctx) + "</font></b>" + "</td>");
            while(menu.getParentMenu() != null)            
            {
                menu = menu.getParentMenu();
                String title = null;
                if (null == menu.getParentMenu()) 
                    title = menu.getName();
                else
                    title = menu.getMainPageName(ctx);
                // Prepending works by starting a fresh buffer, writing the ancestor cells, then
                // appending the old buffer after them.
                StringBuffer oldsubmenubuffer = submenubuffer;                
                submenubuffer = new StringBuffer();                
                submenubuffer.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='" + ctx.getPageURL(menu.getMainPageId()) + "'><b><font color='#111111'>" + title + "</font></b></a>" + "</td>");
                submenubuffer.append("<td valign='middle'>" + scheme.getSeparatorImgTag(ctx) + "</td>");
                submenubuffer.append(oldsubmenubuffer);            
            }

            pathbuffer.append(submenubuffer);
            pathbuffer.append("</tr></table>");
        
        out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

    // For pages with the add flag, the page link is handed to LastVisitedModule.instance.addLink
    // in the frame top.frames[0].frames[0].frames[0]. Each frame level is null-checked, so a
    // different frame layout skips the call instead of failing. The link HTML is escaped before it
    // goes into the single-quoted JS string.
    if(ctx.getPageAddFlag(subMenu))
    {
        String strLink = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>";
        
        out.write("\n   page_bookmark_mylinks_submenu_id = '");
 out.print(ctx.getPageId(subMenu)); 
        out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
 out.print(subMenu); 
        out.write("', '");
 out.print(StringUtils.escapeForJS(strLink)); 
        out.write("');\n           }\n        }\n    }\n");
    }
    
        // Puts the breadcrumb markup into the parent window's path_of_active_page element when
        // that element exists.
        out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
 out.print(pathbuffer.toString()); 
        out.write("\";\n    }\n}\n\n</script>\n\n");
 
                 // Carries both the numeric page id and its string id in the page.
                 out.println("<input type=hidden name=pageId value='" + subMenu+"'>");
                 out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu)+"'>");
        
        // Performance logging
        ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));
        ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));

        
        // An invalid context gets only a warning paragraph in place of the console. The flag is
        // then set back to true because the context lives in the session and is shared with later
        // requests.
        if (ctx.isValid() == false)
        {
            out.println( ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1) );
            out.println( "You do not have privilege to access this page.<br>" );

            out.println( ctx.getGUIContext().getLook().endParagraph() );
            ctx.setValid(true);
        }
        else
        {
        
        // Exposes two localized messages, escaped for JS, on a global SMARTRENDERER object.
        out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
 out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString())); 
        out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
 out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString())); 
        out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
        out.write("\n\n");
 

                //Create a new instance of the job console
                JobConsole myConsole = new JobConsole(ctx,myRequest,out, subMenu);      
                // startTableForm must come before the hidden fields and back link written below,
                // and endTableForm after them, so they land inside the console's form. The three
                // forms that follow are written after endTableForm and so stand apart from it.
                myConsole.startTableForm();
                myConsole.display();

                // The back link points to this page with the schedule title and the console's own
                // parameters. Every form and helper below embeds it.
                BackLink bkLink = new BackLink(myRequest).addNewLink(Tools.getURL(ctx,subMenu), ctx.getMessage(ResourceList.SCHEDULER_INFO_JOBS_SCHEDULE).toString(), myConsole.getBackLinkParameters());
              
        
        out.write("\n\n<input type=hidden name=job_id value=''>\n<input type=hidden name=doit value=''>\n");
 out.print(bkLink.getIntoForm()); 
        out.write("\n\n");
 myConsole.endTableForm(); 
        // view_schedules_form posts job_id with doit=view to the schedule main page.
        // update_schedule_form sends edit=new to the update page, and search_stat_form goes to the
        // status page. Each carries the back-link fields.
        out.write("\n\n<!-- Additonnal form to view schedule status -->\n<form method=post name=view_schedules_form action=\"");
 out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SCH_SCHEDULE_MAIN)); 
        out.write("\">\n<input type=hidden name=job_id value=''>\n<input type=hidden name=doit value='view'>\n");
 out.print(bkLink.getIntoForm()); 
        out.write("\n</form>\n\n<!-- Additonnal form to view schedule status -->\n<form method=post name=update_schedule_form action=\"");
 out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_UPDATE_SCHEDULE)); 
        out.write("\">\n<input type=hidden name=job_id value=''>\n<input type=hidden name=edit value='new'>\n");
 out.print(bkLink.getIntoForm()); 
        out.write("\n</form>\n\n<!-- Additonnal form to view schedule status -->\n<form method=post name=search_stat_form action=\"");
 out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SCH_SCHEDULE_STATUS)); 
        out.write("\">\n");
 out.print(bkLink.getIntoForm()); 
        out.write("\n</form>\n\n\n\n");
 // The scroller is built from the console's buttons, and then the button list itself is printed.
 ButtonList buttonlist = myConsole.getButtons(); 
 out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttonlist)); 
 out.println(buttonlist); 
        out.write("\n\n\n");
 // The job form, the run-progress form and script, the console's own script and its reload form
 // all come after the buttons and share the same back link.
 out.print(JobStatus.getJobForm(ctx,bkLink)); 
        out.write("\n");
 out.print(SchRunProgressForJobWA.getFormAndJS(ctx,bkLink)); 
        out.write("\n");
 out.print(myConsole.getJS()); 
        out.write("\n\n");
 myConsole.displayReloadForm(); 
        out.write("\n\n\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n\n\n<!-- start footer -->\n\n");

        }

        
        // Performance logging
        ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));
        
        // The client time is filled in only when initialTime is set. Server time is appended from
        // the timer, and timer or statistics failures are printed and ignored so the footer still
        // renders.
        out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
 try { 
                tm.stop();            
                out.println("sPerformance += \"[Server (ms): " + tm.getDiff() + "]\";");
                AustinPerformance.update(subMenu, tm.getDiff());
        
        } catch(Throwable t){ t.printStackTrace(); } 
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

        } catch(Throwable e) {
            // The default output is a script that moves the top window to the static error page.
            // It is replaced by a stack-trace view only when exception_visible is exactly "true"
            // and the user is Austin.
            String redirectString = "<script language=\"JavaScript\">\n" +
                      		    "top.document.location.href = \"" +  Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) +
                      		    "\"\n" +
                      		    "</script>\n";

            // Errors raised while logging or formatting are swallowed, and the finally still
            // prints whichever redirectString was built.
            try {
                if (!(e instanceof AustinException)) {
                   Logger.getLogger("jsp.footer").error("Not an AustinException",e);
                }
                //if defined, show the exception in the jsp. Available only for Austin user
                if("true".equals(Configuration.getValue("exception_visible", ""))&&ctx.isAustin()){
                    // The stack trace is written into an in-memory character buffer, starting at
                    // 1000 chars, and then passed to showError as text.
                    CharArrayWriter cw = new CharArrayWriter(1000);
                    PrintWriter pw = new PrintWriter(cw);
                    e.printStackTrace(pw);
                    redirectString = UtilBean.showError(ctx,cw.toString());
                    pw.close();
                }

            } catch(Throwable ent) {

            } finally {
                out.println(redirectString);
        }

        } finally {
            // The page's database work is cleaned up first. The perf dump then runs in its own
            // transaction after the "Page::" segment is closed. A failure rolls back and is
            // logged, and cleanUp runs again either way.
            try {
                ctx.getDBContext().cleanUp();
                // Performance logging
                ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));

                ctx.getDBContext().useTransaction();
                ctx.getPerfLog().dump();
                ctx.getDBContext().commit();
            } catch (Throwable ent) {
                ctx.getDBContext().rollback();
                ent.printStackTrace();
                Logger.getLogger("jsp.footer").error("Performance: rollback",ent);
            } finally {
                ctx.getDBContext().cleanUp();
            }

            // Runs after the database cleanup and pairs with the registerJSP call made before
            // rendering.
            FuzaoThread.unregisterThread();

        }
            // Code that ran during the page may have set a forward URL on the GUI context. If so,
            // the page's output is discarded and the request is forwarded there.
            if (null != ctx && null!=ctx.getGUIContext()) {
                if (ctx.getGUIContext().isJSPForwardSet()) {
                String JSPParams = "";
                StringBuffer buffer = new StringBuffer("");
                HashMap params=ctx.getGUIContext().getJSPForwardParams();
                // Parameters become a query string, with "?" before the first pair and "&" before
                // each later one. For example, {a=1, b=2} gives "?a=1&b=2", but the order follows
                // HashMap iteration rather than insertion. An empty or null map adds nothing.
                if (null != params&&params.size()>0) {
                    Set set = params.entrySet();
                    int i = 0;
                    for (Iterator it = set.iterator(); it.hasNext(); i++) {
                    Map.Entry entry = (Map.Entry)it.next();
                    String key=(String)entry.getKey();
                    String value=(String)entry.getValue();
                    if(i==0){
                    buffer.append((new StringBuffer()).append("?").append(key).append("=").append(value).append("").toString());
                    } else
                    {
                    buffer.append((new StringBuffer()).append("&").append(key).append("=").append(value).append("").toString());
                    }
                }

                }
                JSPParams=buffer.toString();
                // Reads the UTF-8 bytes back as ISO-8859-1, one char per byte. For example, "é" (2
                // UTF-8 bytes) becomes two chars.
                JSPParams=new String(JSPParams.getBytes("UTF-8"),"ISO8859-1");
                String redirection = ctx.getGUIContext().getJSPForwardURL()+JSPParams;
                // Clearing the URL first keeps a session-scoped forward from firing again on the
                // next request.
                ctx.getGUIContext().setJSPForwardURL(null);
                out.clear();
                _jspx_page_context.forward(redirection);
                return;
                }
            }
        
        out.write('\n');
        out.write('\n');

        out.write("\n\n\n");
    } catch (Throwable t) {
            // Drops any unflushed output, then lets the page context handle the error; no error
            // page URL was given when it was created.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
    } finally {
        // Release and page-context cleanup sit in finally, so they also run after the
        // forward-and-return paths above.
        while (!_jspx_tagStack.empty()) {
            ((javax.servlet.jsp.tagext.Tag)_jspx_tagStack.pop()).release();
        }
        if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  
    }
}
