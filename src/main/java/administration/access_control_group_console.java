/*
 * Renders the access control group console page as HTML. It fetches or creates the session-scoped
 * context and sends users whose security context is invalid to the login page. It then checks the
 * page's view right and writes the head, session-timeout scripts, breadcrumb path, console table,
 * buttons and hidden forms, then a footer with client and server timings. The same context object
 * carries security, GUI, locale, performance-log and database state through every step. A finally
 * block commits the performance log. Afterwards, if the GUI context holds a forward URL, the
 * request is forwarded there with its stored parameters appended.
 */
package administration;

import com.ibm.ccd.console.interfaces.IConsole;
import com.ibm.ccd.console.security.ACGConsole;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.StringUtils;
import common.web.webactions.gen.EditSystemWideAccessWA;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Date;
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
 * Servlet for one page, with all rendering done in _jspService on a single request thread per
 * call.
 */
public class access_control_group_console extends HttpJspBase {
    /**
     * Set once _jspx_init has run; it is tested before and again inside the lock so that
     * concurrent first requests on this instance do not both run the init.
     */
    private static boolean _jspx_inited = false;
    public final void _jspx_init() throws JspException  {
    }

    /**
     * Page id for this console, used for the URL, the view-right check, the menu lookup, activity
     * logging and every performance-log key.
     */
    static int subMenu = ResourceList.PAGE_OBJ_ACCESS_CONTROL_GROUP_CONSOLE;
    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/administration/access_control_group_console.jsp#1 $";
    static final String cvsTagName = "$Name:  $";
    /**
     * Builds the response in a fixed order: context, login check, access check, header, body,
     * footer, cleanup, optional forward. Any throwable escaping that order is passed to the page
     * context's error handling.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
                                    throws java.io.IOException, ServletException {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        access_control_group_console _jspx_page_context = this;

        // Drained in the outer finally, where each entry is released as a Tag.
        Stack _jspx_push_body_stack=new Stack();
        try {
            if (!_jspx_inited) {
                synchronized(this) {
                if (!_jspx_inited) {
                    _jspx_init();
                    _jspx_inited = true;
                }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Asks for a session and an 8192-char buffer with autoflush. The buffer is what lets
            // out.clear() before each forward discard output already written, as long as less than
            // a full buffer has been produced.
            pageContext = _jspxFactory.getPageContext(this, request, response,
	"", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            out.write("<!--\n-- Northwind Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Northwind Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Northwind Ltd.\n-->\n\n");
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
            out.write("\n\n");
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
 // Stops the browser and proxies from caching this page, so each visit re-runs the access check
 // and renders current data.
 response.setHeader("Pragma","no-cache");response.setHeader("Expires","-1");response.setHeader("Cache-Control","no-cache");            out.write("\n\n");
            out.write("\n\n");
            // Replaces the content type set at the start with the configured charset; this works
            // because the response is still buffered and uncommitted.
            response.setContentType("text/html;" + " charset=" + Const.CHARSET_VALUE);
            out.write("\n");
            
   
    AustinContext ctx = null;
    // Locks on the session so two concurrent requests from one user cannot each create a context
    // and overwrite the other's.
    synchronized (session) { 
	ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
	if (ctx == null){   
	    try {
	        // Creates the context bean through this class's loader when the session does not hold
	        // one yet.
	        ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
	    } catch (ClassNotFoundException ex) {
	        throw new InstantiationException(ex.getMessage());
	    } catch (Exception ex) {
	        throw new ServletException(" Cannot create bean of class common.context.AustinContext", ex);
	    }
        // Stores the new context in session scope so that later requests in the session reuse it
        // and its login state.
        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
    }
   
            out.write("\n");
            
// Wraps the raw request; this wrapper supplies every parameter read below.
FuzaoRequest req = new FuzaoRequest(request);
// A login parameter on the URL lets the request carry its own credentials; it is treated as absent
// when checkString yields null.
String trigo_login = StringUtils.checkString(req.getParameter("trigo_login"), null);
if(trigo_login!=null)
    ctx.initializeContextFromRequest(req);
// Without a valid security context nothing is rendered and the user is sent to the login page.
if(!ctx.getSecurityContext().isValid()){
    // A return URL is kept only for the secure-invoker page or a request that carried trigo_login.
    // For example, /x.jsp?trigo_login=1 keeps "/x.jsp?trigo_login=1", while any other page gets
    // null and login does not come back here.
    String whereToBack=( (subMenu==ResourceList.PAGE_OBJ_SECURE_INVOKER) || (trigo_login!=null) ) ? (((HttpServletRequest) req).getRequestURI()+"?"+((HttpServletRequest)req).getQueryString()) : null;
    ctx.getGUIContext().setJSPForwardURL(whereToBack);
    out.write("\n");
    // Discards the buffered output so the login page's content is not preceded by this page's
    // markup.
    out.clear();
    pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+ "");
    
    // Stops here, before the inner try, so the performance-log and database cleanup in its finally
    // do not run for this path.
    return;
}

try
{
        // Ties this page to the current thread; the registration is undone in the finally block
        // below.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        // The log is reset and the "Page::" timer opened; the timer is closed in the finally block
        // before the log is dumped.
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::"+ ctx.getPageURL(subMenu));

	 	// True when the page is not one of the listed exempt pages and the user lacks the
	 	// "<pageId>__view" right, that is when access is denied.
	 	boolean noAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
		subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
		!ctx.getSecurityContext().hasAccess(common.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view"))&&
		subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
		subMenu != ResourceList.PAGE_OBJ_RENDERER &&
		subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
		subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
        // A page flagged this way is shown only when ctx.isAustin() is true.
        boolean isAustinOnly=ctx.getPageAustinOnlyFlag(subMenu);
        // indexOf("HELP_") != 0 exempts page ids that start with HELP_. The page still renders its
        // header; setValid(false) only swaps the body for a warning further down.
        if (((noAccess) || ((isAustinOnly) && !ctx.isAustin()))
			&& (ctx.getPageId(subMenu)).indexOf("HELP_") != 0) 
        {
            ctx.setValid(false);
        }

        // Records this page as the current sub-menu in the session's GUI state.
        ctx.getGUIContext().setCurrentSubMenu(subMenu);

    	// Read here and used only to pick the company id written to the activity log.
    	int comp_id = ctx.getCompanyId();

            out.write("\n\n");
            out.write("\n");
            out.write("\n");
out.write("<!-- \n");
out.write("-- Northwind Confidential\n");
out.write("-- OCO Source Materials\n");
out.write("-- 5724-I68.\n");
out.write("-- (C) Copyright Northwind Ltd. 2000, 2004 - All Rights Reserved.\n");
out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
out.write("-- restricted by GSA ADP Schedule Contract with Northwind Ltd.\n");
out.write("--> \n");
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
String fontStyle = "";
// The configuration value defaults to "off", so the extra font style appears only when it is
// explicitly "on". It is inserted into the popup markup below.
if (Configuration.getValue("GB18030_enabled", "off").equals("on"))
{
    fontStyle = "style=\"font-family:\u5b8b\u4f53-18030\"";
}
out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
// show(obj) opens a popup with the selected option's text. It first shows the popup hidden, at
// zero width, to measure scrollWidth, then shows it at the measured width.
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by asmith, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
out.print(fontStyle);
out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
// Starts the server-side timer; it is stopped in the footer, and the elapsed time is printed and
// sent to AustinPerformance.
AustinTimer dbgTimer = new AustinTimer();

if (null != req.getParameter("locale"))
{
    String locale = req.getParameter("locale");
    String lang = "";
    String country = "";
    String variant = "";

    java.util.StringTokenizer tok = new java.util.StringTokenizer(locale, "_");

    if (tok.hasMoreTokens())
    {
	lang = tok.nextToken();
	if (tok.hasMoreTokens())
	{
	    country = tok.nextToken();
	    if (tok.hasMoreTokens())
	    {
		variant = tok.nextToken();
	    }
	}
    }

    ctx.getLocaleContext().setLocale( new java.util.Locale(lang, country, variant) );
}

    // Log accessing this page
    if ((1 & ctx.getSecurityContext().getLogFlag()) == 1)
    {
        int log_empl_id = ctx.getSecurityContext().getUserId();
	// When ctx.isAustin() is true, the context's company id is logged; otherwise the company from
	// the security context is used.
	int log_comp_id = (ctx.isAustin() ? comp_id : ctx.getSecurityContext().getCompanyId());
        int log_page = subMenu;
        common.gendb.GenSecLogUseractivityTable.insert(ctx, new common.gendb.GenSecLogUseractivity(log_empl_id, log_comp_id, log_page, new Date()));
    }

    // Records the page in the local context, separately from the GUI sub-menu set earlier.
    ctx.getLocalContext().setPage(subMenu);

    // The header timer opened here is closed just before the body timer starts.
    ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));


    // ==============================================================
    // Figure out which look we are displaying.
    // ==============================================================
    if (null != req.getParameter("display_look"))
    {
	ctx.getGUIContext().buildLook(req.getParameter("display_look"));
    }

    
            out.write("\n\n<html ");
            // Bidi locales get dir="RTL" on the html element so the whole page lays out right to
            // left.
            if ( common.util.LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
            out.write(" dir=\"RTL\" ");
            }
            out.write(">\n<head>\n<title>");
            out.print( Tools.displayTitle(ctx, subMenu) );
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
       // The timeout defaults to 1800 seconds and the warning lead time is one sixth of it. With
       // 1800, the offset is 300, scripts warn after (1800-300)*1000 = 1500000 ms, and the message
       // shows 300/60 = 5 minutes (integer division).
       int max_inactive_interval_sec = common.util.StringUtils.checkInt(Configuration.getValue("max_inactive_interval"),(60*30)); 
       int max_inactive_interval_sec_offset = max_inactive_interval_sec/6; 
            // Both script paths wait until that threshold has passed since the last post;
            // otherwise they reschedule for threshold minus elapsed time. The IE4 path submits a
            // form into a hidden iframe, and the other path opens a small popup whose own form
            // does the submit.
            out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print((max_inactive_interval_sec-max_inactive_interval_sec_offset)*1000);
            out.write(")\n        {\n            if (window.confirm(\"");
            out.print( ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{""+(max_inactive_interval_sec_offset/60)}) );
            out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((max_inactive_interval_sec-max_inactive_interval_sec_offset)*1000);
            out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((max_inactive_interval_sec-max_inactive_interval_sec_offset)*1000);
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print((max_inactive_interval_sec-max_inactive_interval_sec_offset)*1000);
            out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
            out.print( ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{""+(max_inactive_interval_sec_offset/60)}) );
            out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((max_inactive_interval_sec-max_inactive_interval_sec_offset)*1000);
            out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((max_inactive_interval_sec-max_inactive_interval_sec_offset)*1000);
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((max_inactive_interval_sec-max_inactive_interval_sec_offset)*1000);
            out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((max_inactive_interval_sec-max_inactive_interval_sec_offset)*1000);
            out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
            out.print(UtilBean.getToolbarPos(ctx));
            out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
        // pathbuff wraps the final breadcrumb table, and tempbuff collects its cells from the
        // current page upward.
        StringBuffer pathbuff = new StringBuffer();
        StringBuffer tempbuff = new StringBuffer();

        // Build the path to root menu.
        common.menu.TopMenu2 menu = ctx.getMenu(subMenu);

        common.menu.interfaces.IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(
                        menu.getColorSchemeName());

        pathbuff.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

        // The current page is the last cell, in bold and not linked; width 100% pushes it to take
        // the remaining row space.
        tempbuff.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
        tempbuff.append("<b><font color='#111111'>");
        tempbuff.append(menu.getMainPageName(ctx));
        tempbuff.append("</font></b></td>");

        // Walks up to the root menu, putting each parent's cells in front of what was built so
        // far. For C under B under A, the result reads A link, separator, B link, separator, C.
        while (menu.getParentMenu() != null)
        {
            menu = menu.getParentMenu();

            // The root menu shows its own name; other ancestors show the name of their main page.
            String name = (null == menu.getParentMenu()) ? menu.getName() : menu.getMainPageName(ctx);
            // Keeps the cells built so far so the new buffer can start with this ancestor's link
            // and separator and then append them, which puts the order root first.
            StringBuffer tmp = tempbuff;
            tempbuff = new StringBuffer();
            tempbuff.append("<td valign='middle' nowrap style='font-size:7pt'>");
            tempbuff.append("<a target=rightframe href='");
            tempbuff.append(ctx.getPageURL(menu.getMainPageId()));
            tempbuff.append("'");
            tempbuff.append("><b><font color='#111111'>");
            tempbuff.append(name).append("</font></b></a></td>");
            tempbuff.append("<td valign='middle'>")
	                          .append(colorScheme.getSeparatorImgTag(ctx)).append("</td>");
            tempbuff.append(tmp);
        }
        // The breadcrumb uses single-quoted attributes in its own markup so it can sit inside the
        // double-quoted JavaScript string written further down.
        pathbuff.append(tempbuff);
        pathbuff.append("</tr></table>");
            out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
            // Pages with the add flag register a bookmark link in the left frame's last-visited
            // module. The frame chain is checked for null at every level, so a page opened outside
            // the frameset skips this.
            if(ctx.getPageAddFlag(subMenu)){
        String extrastuff = "<a class=popupMenu target=rightframe href=\""+ctx.getPageURL(subMenu)+"\">" +
			        "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>";

            out.write("\n   page_bookmark_mylinks_submenu_id = '");
            out.print(ctx.getPageId(subMenu));
            out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
            out.print(subMenu);
            out.write("', '");
            // The link markup is escaped for a single-quoted JavaScript string argument.
            out.print( StringUtils.escapeForJS(extrastuff) );
            out.write("');\n           }\n        }\n    }\n");
}
            // Puts the breadcrumb into the parent document's path_of_active_page element when that
            // element exists.
            out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
            out.print(pathbuff.toString());
            out.write("\";\n    }\n}\n\n</script>\n\n");
// Hidden fields carry both the numeric page id and its string id.
out.println("<input type=hidden name=pageId value='"+subMenu+"'>");
out.println("<input type=hidden name=pageStr value='"+ctx.getPageId(subMenu)+"'>");
            ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));
	    ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));

            // When access was denied above, the body shows only a warning.
            if (false == ctx.isValid())
            {
                out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
                out.println("You do not have privilege to access this page.<br>");
                out.println(ctx.getGUIContext().getLook().endParagraph());
                // Resets the flag because the context lives in the session; left false, the next
                // page the user opened would also show the warning.
                ctx.setValid(true);
            }
            else
            {
                
            // Exposes two localized messages to client scripts through the global SMARTRENDERER
            // object.
            out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
            out.print( StringUtils.escapeForJS(ctx.getMessage(common.locale.ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
            out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
            out.print( StringUtils.escapeForJS(ctx.getMessage(common.locale.ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
            out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
            // submitObgForm fills doit and obg_id on obg_form and posts it to the
            // edit-access-control-group page set as that form's action below.
            out.write("\n\n<script language=\"JavaScript\">\nfunction submitObgForm(doit, obg_id) {\n    var f = document.obg_form;\n    f.doit.value = doit;\n    f.obg_id.value = obg_id;\n    f.submit();\n    return true;\n}\n</script>\n\n");
    {
        // The console writes straight to out, so startTableForm, display and endTableForm must run
        // in this order to produce one well-formed table form.
        IConsole console = new ACGConsole(ctx, req, out, subMenu);
		console.startTableForm();
		console.display();
		console.endTableForm();

		// The incoming back-link chain is extended with this page and the console's own
		// parameters. The edit forms carry the new chain so the next page can return here with the
		// same state.
		BackLink backlink = new BackLink(req);
		BackLink new_backlink = backlink.addNewLink(Tools.getURL(ctx, subMenu), ctx.getMessage(common.locale.ResourceList.ACG_INFO_ACCESS_CONTROL_GROUP_CONSOLE).toString(), console.getBackLinkParameters());

		ButtonList buttons = new ButtonList();
		buttons.addButton(ctx, backlink);
		// Only users holding the modify-roles right get the create button, which posts doit
		// "new_obg" with obg_id "-1".
		if (ctx.getSecurityContext().hasAccess(ObjectActionInfo.Security__modify_roles_access))
		{
		    buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_NEW_BUTTON_LONG), ctx.getMessage(common.locale.ResourceList.ACG_INFO_CREATE_NEW_ACCESS_CONTROL_GROUP).toString(), "onclick='submitObgForm(\"new_obg\", \"-1\"); return false'", true, ctx.getMessage(common.locale.ResourceList.CATALOG_INFO_BUTTON_STRING_NEW).toString()));
		}
		// The system-wide access button runs the web action's submit script; the form that script
		// targets is written by getFormAndJS below.
		buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMessage(ResourceList.ACG_INFO_EDIT_SYSTEM_WIDE_ACCESS).toString(), "onclick='"+(new EditSystemWideAccessWA(ctx).getJsSubmit())+"'", true, null));

            out.write("\n<p>\n\n");
	// The look's scroller is printed first, then the button row itself.
	out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));
	out.println(buttons.display());
            out.write("\n\n");
            out.print( EditSystemWideAccessWA.getFormAndJS(ctx, new_backlink) );
            out.write("\n\n<form method=post name=obg_form action='");
            out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_EDIT_ACCESS_CONTROL_GROUP) );
            out.write("'>\n    <input type=hidden name=doit value=''>\n    <input type=hidden name=obg_id value=''>\n    ");
            out.print( new_backlink.getIntoForm() );
            out.write("\n</form>\n\n");
		// The console's reload form is written after obg_form so both forms are on the page
		// together.
		console.displayReloadForm();
            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n\n<!-- start footer -->\n\n");
   }

            }
            // Closes the body timer; the outer "Page::" timer stays open until cleanup.
            ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));
            // Client time is measured from initialTime, which the head script set when the page
            // began to parse.
            out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
            // A failure while stopping or reporting the timer is printed and swallowed, so it
            // cannot reach the error handler and replace the rendered page.
            try
{
    dbgTimer.stop();

    out.println("sPerformance += \"[Server (ms): "+dbgTimer.getDiff()+"]\";");
    AustinPerformance.update(subMenu, dbgTimer.getDiff());
}        
catch(Throwable ignore){ignore.printStackTrace();}

            out.write("\n// alert(sPerformance);\n</script>\n\n");
		// The look's bottom row closes the visible page before the body and html tags.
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
catch(Throwable e)
{
    // By default an error becomes a script that sends the top window to the static error page.
    String errorHandler =  "<script language=\"JavaScript\">\n"+
                           "top.document.location.href = \""+Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)+"\"\n" +
                           "</script>\n";
    try
    {
        // Errors other than AustinException are also logged, with the throwable, to the jsp.footer
        // logger.
        if (!(e instanceof common.error.AustinException))
        {
            Logger.getLogger("jsp.footer").error("Not an AustinException", e);
        }

        // When exception_visible is "true" and ctx.isAustin() is true, the stack trace is shown
        // through showError instead of redirecting.
        if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
        {
            CharArrayWriter cw = new CharArrayWriter(1000);
            PrintWriter pw = new PrintWriter(cw);

            e.printStackTrace(pw);
            errorHandler = UtilBean.showError(ctx, cw.toString());
            pw.close();
        }
    }
    catch (Throwable ign)
    {
    }
    finally
    {
        // Runs in a finally so some error output is written even if logging or trace formatting
        // fails; the empty catch above keeps those failures from escaping.
        out.println(errorHandler);
    }
}
finally
{
    // The database context is cleaned up and the page timer closed. The dump then runs inside its
    // own transaction and is committed. A failure rolls that transaction back and is logged, and
    // cleanUp runs again in the inner finally.
    try
    {
        ctx.getDBContext().cleanUp();

        ctx.getPerfLog().end("Page::"+ ctx.getPageURL(subMenu));
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
    }
    catch (Throwable ignore)
    {
        ctx.getDBContext().rollback();
        ignore.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", ignore);
    }
    finally
    {
        ctx.getDBContext().cleanUp();
    }

    // Undoes the thread registration made when rendering began, after the database work above has
    // finished.
    FuzaoThread.unregisterThread();
}

// A forward URL set on the GUI context during rendering, for example by the console, sends the
// browser on to that page instead of showing this one.
if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
{
    String forwardURL = "";

    // Builds the query string from the stored parameters: the first gets "?" and the rest "&", so
    // {a=1, b=2} can give "?a=1&b=2". The order follows HashMap iteration, not the order they were
    // added.
    StringBuffer jspforwardparams = new StringBuffer("");
    HashMap jspForwardParamsHashMap = ctx.getGUIContext().getJSPForwardParams();
    if (null != jspForwardParamsHashMap)
    {
        if (jspForwardParamsHashMap.size() > 0)
        {
            int counter = 0;
            Set mapEntrySet = jspForwardParamsHashMap.entrySet();
            Iterator it = mapEntrySet.iterator();
            while (it.hasNext())
            {
                Map.Entry entry = (Map.Entry)it.next();
                String parameterKey = (String)entry.getKey();
                String parameterValue = (String)entry.getValue();

                if (0 == counter)
                {
                    jspforwardparams.append("?" + parameterKey+"="+parameterValue+"");
                }
                else
                {
                    jspforwardparams.append("&" + parameterKey+"="+parameterValue+"");
                }
                ++counter;
            }
        }
    }

    java.lang.StringBuffer urlbuffertmp = new java.lang.StringBuffer();
    urlbuffertmp.append(ctx.getGUIContext().getJSPForwardURL());
    // The query string is encoded as UTF-8 bytes and read back as ISO8859-1, so each byte becomes
    // one char; for example "é" becomes two chars.
    urlbuffertmp.append((new String(jspforwardparams.toString().getBytes("UTF-8"), "ISO8859-1")));
    forwardURL = urlbuffertmp.toString();

    // Clears the stored URL so later requests on this session do not forward again.
    ctx.getGUIContext().setJSPForwardURL(null);
    // Discards this page's buffered output so only the target page's content is sent.
    out.clear();
    pageContext.forward(forwardURL+ "");
    
    return;
}


 
            out.write("\n");
            out.write("\n");
            out.write("\n");
        } catch (Throwable t) {
            // Clears any buffered partial page before handing the throwable to the page context's
            // error handling.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            // Releases every tag left on the stack and then the page context, on both the normal
            // and the error path.
            while (!_jspx_push_body_stack.empty()) {
                ((Tag) _jspx_push_body_stack.pop()).release();
            }
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
