/*
 * Serves the alerts help page: it finds or creates the session context, forwards users whose
 * security context is not valid to the login page, then writes an HTML page with a session
 * keep-alive script, a breadcrumb path to the menu root and a described paragraph for each of
 * three alert pages the user may view. The shared ctx object carries state through the whole
 * request, including validity, locale, performance timers, database context and any pending
 * forward URL. After rendering, or after a failure, the inner finally block cleans up and commits
 * the performance log. Only after that does a forward URL set on the GUI context take effect,
 * replacing the buffered output.
 */
package alerts;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.util.LocaleUtils;
import common.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.io.Writer;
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

public class alerts_help extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase
{
    /**
     * Page object id used for every context lookup on this page: title, URL, page id, menu,
     * privilege checks and the activity log entry.
     */
    static int subMenu = ResourceList.PAGE_OBJ_ALERTS;

    /**
     * Hook called once before the first request is served; it has no body here.
     */
    public final void _jspx_init() throws JspException {
    }

    /**
     * Set after _jspx_init has run; it is checked once outside and once inside the lock so that
     * concurrent first requests call the init hook only once.
     */
    private static boolean _jspx_inited = false;

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

        JspFactory factory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;
        // Tag handlers left on this stack are released in the outer finally block.
        Stack _jspx_iState = new Stack();


        try {
            if (!_jspx_inited) {
                synchronized (this) {
                    if (!_jspx_inited) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            factory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Page context that joins the session and has an 8192-byte auto-flushing buffer; the
            // buffer is what lets out.clear() discard written content before a forward.
            pageContext = factory.getPageContext(this, request, response,
                        			"", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

out.write("<!---- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n -- restricted by GSA ADP Schedule Contract with IBM Corp.\n-->\n\n");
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
    // the page must not be cached
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");
             
out.write("\n\n");
out.write("\n\n");
            // Replaces the ISO-8859-1 content type set above with the configured character set
            // before any page content goes out.
            response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);
out.write("\n");

	// if ctx has been defined previously, don't create another for this page
	AustinContext ctx = null;
	// Locking on the session stops two concurrent requests in the same session from each creating
	// and storing a separate context.
	synchronized (session) {
	    ctx = (AustinContext) pageContext.getAttribute("ctx",PageContext.SESSION_SCOPE);
	    if (ctx == null) {
		try { 
		    // Beans.instantiate loads the class through this page's class loader and creates an
		    // instance with its public no-argument constructor.
		    ctx = (common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
		} catch (ClassNotFoundException exc) {
		    // A missing class surfaces as an InstantiationException, which the outer catch passes
		    // to the page exception handler.
		    throw new InstantiationException(exc.getMessage());
		} catch (Exception exc) {
		    throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
		}
		pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
	}
out.write("\n");

	// Wraps the raw request; every parameter read below goes through this wrapper.
	FuzaoRequest fzRequest = new FuzaoRequest(request); 
	// to get the login info these must be in if this is trigo.jsp call. 
	String trigoLogin = (String) StringUtils.checkString(fzRequest.getParameter("trigo_login"), null);
		
	// if this is a login, we'll initialize the context to read right userid & co_id		
	if (null != trigoLogin)
	{
		// Reloads user and company identity from the request, so it must run before the validity
		// check below.
		ctx.initializeContextFromRequest(fzRequest);
	}

    boolean authorized = ctx.getSecurityContext().isValid();
    if (!authorized)
    {
        // normally pages are redirected to enterlogin.jsp, but if
        // page is secure (secure invokation) we remember the destination
        // for future redirection
        String redirectURL = (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigoLogin) ? (fzRequest).getRequestURI() + "?" + (fzRequest).getQueryString() : null;
        // save destination
        ctx.getGUIContext().setJSPForwardURL(redirectURL);
out.write("\n");

        // redirect to login
        out.clear();
        // Tools.getURL resolves the login page URL; out.clear() first drops the newlines already
        // written, so only the login page's output is sent.
        pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
        // Returning here skips the inner try, so an unauthenticated request has no thread
        // registration, performance log or database cleanup; the outer finally still releases the
        // page context.
        return;
	}

	try { // errors in above are not intercepted
	    // Registers the thread under this page's URL; the matching unregisterThread call sits in
	    // the inner finally so it runs even when rendering throws.
	    common.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
	    // The performance log is reset for each request, then a Page:: timer is opened that the
	    // inner finally closes before dumping and committing the log.
	    ctx.getPerfLog().reset();
	    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
	    
        // True when the user lacks the view action named by this page's id plus the __view suffix
        // and subMenu is none of the exempt page ids listed.
        boolean noPrivilege = !(subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
		    !(subMenu == ResourceList.PAGE_OBJ_SIGN_OUT) && 
	        !ctx.getSecurityContext().hasAccess(common.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
		    !(subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
		    !(subMenu == ResourceList.PAGE_OBJ_RENDERER) &&
		    !(subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
		    !(subMenu == ResourceList.PAGE_OBJ_SIGN_OUT);
		
        // True when the page is flagged as isAustin-only and the current user is not isAustin.
        boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

        // help pages are never marked invalid
    	if ((noPrivilege || austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0 )
	    {
		    // Marks the context invalid so the body writes a no-privilege warning instead of
		    // content; an id starting with HELP_ (indexOf returns 0) stays valid, while an id with
		    // HELP_ later in it, or not at all, is invalidated.
		    ctx.setValid(false);
	    }               
        ctx.getGUIContext().setCurrentSubMenu(subMenu);
  	    // Used below to choose the company an activity log entry belongs to.
  	    int companyId = ctx.getCompanyId();
	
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
out.write("\n\n<!-- i18n_begin by pnorth, 2004-07-19 -->\n");
out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by pnorth, 2004-07-19 -->\n\n");
out.write("\n");
out.write("\n");
	// Configuration parameter "GB18030_enabled" set to "on" selects the
	// GB18030 font for the popup text
	String GB18030 = "";
	// Any value other than exactly "on", including the "off" default, leaves GB18030 empty, so the
	// popup cell gets no extra font style.
	if ((common.util.Configuration.getValue("GB18030_enabled","off")).equals("on"))
	{
		GB18030 = "style=\"font-family:宋体-18030\"";
	}
	
    // The following defines the function show() that is used to display the
    // hover definition.
out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by rvale, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
// GB18030 is spliced into the opening tag of the popup table cell that the script's show()
// function builds.
out.print(GB18030);
out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
// Measures server time until the footer, where the difference is written into the client script
// and passed to AustinPerformance.
AustinTimer pageTimer = new AustinTimer();

if(null != fzRequest.getParameter("locale")) {
	String locale_str=fzRequest.getParameter("locale");
	// The input locale is given in the format language_country_variant
	String country="";
	String language="";
	String variant="";
	// Splitting on underscores, "fr_CA" gives language fr, country CA and an empty variant; an
	// empty value gives three empty parts, and tokens after the third are ignored.
	StringTokenizer st=new StringTokenizer(locale_str,"_");
	if (st.hasMoreTokens()) {
		language= (String) st.nextToken();
		if (st.hasMoreTokens()) {
			country= (String) st.nextToken();
			if (st.hasMoreTokens()) {
				variant= (String) st.nextToken();
			}
		}
	}
	 
	// The locale is stored in the session context, so it also applies to later requests and to the
	// right-to-left check below.
	ctx.getLocaleContext().setLocale(new Locale(language,country,variant));
}
//-----------------------------------------
// Enter an entry to the useractivities log
//-----------------------------------------
if (( ctx.getSecurityContext().getLogFlag() & 1) == 1)	// bit value 1 in log-flag means that class activities must be logged
{
	// Example: a log flag of 3 has bit value 1 set and is logged, while a flag of 2 is not; each
	// rendered view adds one row with the user, the chosen company, this page id and the current
	// time.
	int userId=ctx.getSecurityContext().getUserId();

	// Activities of Austin users are logged to the current company,
	// those of other users to their own company.
	int activitiesCompanyId= ctx.isAustin() ? companyId : ctx.getSecurityContext().getCompanyId();
	GenSecLogUseractivityTable.insert(ctx,new GenSecLogUseractivity(userId,activitiesCompanyId,subMenu, new Date()));	
}
// Records this page as the current page in the local context.
ctx.getLocalContext().setPage(subMenu);

// Header timer; it is ended before the body timer starts.
ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

	// set the look if one is requested
	if(null != fzRequest.getParameter("display_look")) { 
		// buildLook changes the session's look, which later supplies the stylesheet, the
		// paragraphs and the bottom row.
		ctx.getGUIContext().buildLook(fzRequest.getParameter("display_look")); 
	}

out.write("\n");
out.write("\n");
out.write("<html ");
	// check if input locale is RTL and set the page to be RTL as well 
	if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) { 
// Right-to-left layout when the locale's region is bidirectional.
out.write(" dir=\"RTL\" ");
} 
out.write(">\n<head>\n<title>");
out.print(Tools.displayTitle(ctx, subMenu));
out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print(common.util.Const.CHARSET_VALUE);
out.write("\">\n\n");
out.print(UtilBean.getHeadFont());
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
out.write("\n\n");
out.print(ctx.getGUIContext().getLook().getStyleSheet());
out.write("\n\n");
out.print(UtilBean.getAppFont(ctx));
out.write("\n\n");
//
// Configure the keep alive script.
//
// The warning is shown maxInactiveWarning seconds before the session timeout.
//
final int maxInactiveInterval = StringUtils.checkInt(
     common.util.Configuration.getValue("max_inactive_interval"),
     1800);// provides a default of 30 minutes.

// With the 1800-second default the warning lead is 300 seconds, the scripts below are scheduled at
// (1800-300)*1000 = 1500000 ms and the message shows 300/60 = 5; integer division truncates, so
// 1000 gives 166 seconds and 2 minutes.
final int maxInactiveWarning = maxInactiveInterval/6;  // 1/6, i.e. 5 minutes by default

// Once at least the threshold has passed since the last post, the user is asked to confirm; a
// confirm submits a form to /blank.jsp and schedules the next check a full threshold later, a
// decline schedules nothing, and an early call waits for the rest of the threshold.
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((maxInactiveInterval - maxInactiveWarning)*1000);
out.write(")\n        {\n            if (window.confirm(\"");
out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { ((maxInactiveWarning/60) + "") } ));
out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((maxInactiveInterval - maxInactiveWarning)*1000);
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((maxInactiveInterval - maxInactiveWarning)*1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((maxInactiveInterval - maxInactiveWarning)*1000);
// For browsers other than IE4 the same confirm runs inside a small popup window written on the
// fly, whose script submits the form and reschedules the check through opener.
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { ((maxInactiveWarning/60) + "") } ));
out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((maxInactiveInterval - maxInactiveWarning)*1000);
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((maxInactiveInterval - maxInactiveWarning)*1000);
// Under IE4 the form targets a hidden zero-size iframe, so the renewal request leaves the current
// page in place.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((maxInactiveInterval - maxInactiveWarning)*1000);
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((maxInactiveInterval - maxInactiveWarning)*1000);
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print(UtilBean.getToolbarPos(ctx));
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

//--------------------------------------------------------------
// Get the menu tree of the current and compute the path to root
//--------------------------------------------------------------
StringBuffer path_html = new StringBuffer();
StringBuffer path = new StringBuffer();
String name = "";
IColorScheme theColorScheme = null;
// Menu node for this page; the loop below walks its parent chain up to the root.
TopMenu2 Menu = ctx.getMenu(subMenu);
theColorScheme = ctx.getGUIContext().getColorScheme(Menu.getColorSchemeName());
path_html.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
path.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
path.append("<b><font color='#111111'>");
// First cell: the current page's main page name, bold and without a link.
path.append(Menu.getMainPageName(ctx));
path.append("</font></b></td>");

// Each pass puts a linked parent cell and a separator in front of the cells built so far, so for a
// page under parent P under root R the row reads R, separator, P, separator, current page; the
// root shows getName, the other ancestors getMainPageName.
while (Menu.getParentMenu() != null ) {
	{		
		Menu = Menu.getParentMenu();
		name = (Menu.getParentMenu() == null) ? Menu.getName() : Menu.getMainPageName(ctx);
		// Holds the cells built so far, so they can be appended after the new parent cell.
		StringBuffer temp = path; // store path string in temp
		path = new StringBuffer();
		path.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
		path.append(ctx.getPageURL(Menu.getMainPageId()));
		path.append("'><b><font color='#111111'>");
		path.append(name);
		path.append("</font></b></a></td>");
		path.append("<td valign='middle'>" + theColorScheme.getSeparatorImgTag(ctx) + "</td>");
		path.append(temp.toString());
	}
}
path_html.append(path.toString());
path_html.append("</tr></table>");

out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

// add this page to the last visited links of the left frame
if (ctx.getPageAddFlag(subMenu))
{
    // Link markup for the left frame's last-visited list; escapeForJS below makes it fit inside a
    // single-quoted JavaScript string.
    String temp = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>";
out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print(ctx.getPageId(subMenu));
// Each nested frame is checked for null before addLink is called, so the script does nothing when
// the page is shown outside that frame set.
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print(subMenu);
out.write("', '");
out.print(StringUtils.escapeForJS(temp));
out.write("');\n           }\n        }\n    }\n");
}

out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
// Copies the breadcrumb row into the parent window's path_of_active_page element when that element
// exists.
out.print(path_html.toString());
out.write("\";\n    }\n}\n\n</script>\n\n");

	String currentPageStrId = ctx.getPageId(subMenu);
	// Hidden fields carry the numeric page id and its string id.
	out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
	out.println("<input type=hidden name=pageStr value='" + currentPageStrId + "'>");

ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

	// False only when the privilege or isAustin check above failed; the warning then replaces all
	// body content.
	if (!ctx.isValid())
	{
		    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
		    out.println("You do not have privilege to access this page.<br>");
    		out.println(ctx.getGUIContext().getLook().endParagraph());
            // Validity is reset, so the flag stored in the session context does not carry over to
            // the next page.
            ctx.setValid(true);
    } else {
	
// Defines SMARTRENDERER with two localized messages, escaped for use in JavaScript string
// literals.
out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
// Built from the request; its back table is written after the three paragraphs.
common.selectBeans.BackLink backLink = new common.selectBeans.BackLink(fzRequest);
out.write("\n");
// Each of the three blocks writes a linked page's title and description only when the user has
// that page's view action, so a user with none of these actions sees just the back table.
if (ctx.getSecurityContext().hasAccess(common.security.ObjectActionInfo.PAGE_OBJ_SHOW_ALERT_SUBS__view)) { 
out.write("\n");
out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_SHOW_ALERT_SUBS,
                                                  ctx.getPageTitle(ResourceList.PAGE_OBJ_SHOW_ALERT_SUBS), 
                                                  ResourceList.PAGE_OBJ_SHOW_ALERT_SUBS, fzRequest));
out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_SHOW_ALERT_SUBS));
out.write("\n");
out.print(ctx.getGUIContext().getLook().endParagraph());
out.write("\n");
} 
out.write("\n");
if (ctx.getSecurityContext().hasAccess(common.security.ObjectActionInfo.PAGE_OBJ_SUBSCRIBE_ALERTS__view)) { 
out.write("\n");
out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_SUBSCRIBE_ALERTS,
                                                  ctx.getPageTitle(ResourceList.PAGE_OBJ_SUBSCRIBE_ALERTS), 
                                                  ResourceList.PAGE_OBJ_SUBSCRIBE_ALERTS, fzRequest));
out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_SUBSCRIBE_ALERTS));
out.write("\n");
out.print(ctx.getGUIContext().getLook().endParagraph());
out.write("\n");
} 
out.write("\n");
if (ctx.getSecurityContext().hasAccess(common.security.ObjectActionInfo.PAGE_OBJ_ALERTS_DISPLAY__view)) { 
out.write("\n");
out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_ALERTS_DISPLAY,
                                                  ctx.getPageTitle(ResourceList.PAGE_OBJ_ALERTS_DISPLAY), 
                                                  ResourceList.PAGE_OBJ_ALERTS_DISPLAY, fzRequest));
out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_ALERTS_DISPLAY));
out.write("\n");
out.print(ctx.getGUIContext().getLook().endParagraph());
out.write("\n");
} 
out.write("\n");
out.print(backLink.displayBackTable(ctx));
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");

	}

// Ends the body timer opened before the validity check, on both the warning and the content path.
ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
// performance measure
try{
   // A failure in timing or reporting is printed and swallowed, so it cannot send the page to the
   // error handling below.
   pageTimer.stop();
      out.println("sPerformance += \"[Server (ms): " + pageTimer.getDiff() + "]\";");
   AustinPerformance.update(subMenu, pageTimer.getDiff()); 
}catch(Throwable t ){
   t.printStackTrace();
}
out.write("\n// alert(sPerformance);\n</script>\n\n");

	// Bottom row from the session's look, written after the timing script.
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
	        // Default error output: a script that sends the top window to the static error page.
	        String errorstr = "<script language=\"JavaScript\">\n" +
		        		  "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
			        	  "</script>\n";

   		       try{
                  // Only throwables that are not an AustinException are logged here.
                  if (!(t instanceof common.error.AustinException)) {
                     common.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", t);
                  }
                   // When exception_visible is "true" and ctx.isAustin(), the redirect script is
                   // replaced with the stack trace formatted by UtilBean.showError.
                   if("true".equals(common.util.Configuration.getValue("exception_visible", ""))&&ctx.isAustin()) {
                // The writer starts with room for 1000 characters and grows as the trace needs.
                Writer writer = new CharArrayWriter(1000);
                PrintWriter printWriter = new PrintWriter(writer);
                t.printStackTrace(printWriter);
                
                errorstr = UtilBean.showError(ctx, writer.toString());
                
                printWriter.close();	
		        }
		       } catch(Throwable t2) {
		       } finally {
		          // Printed in finally, so error output is written even when logging or formatting
		          // throws; errors from those steps are dropped.
		          out.println(errorstr);
		       }  
		} finally {
		    try {
	            // Database state left by the page is cleaned up before useTransaction, so the
	            // performance dump is committed in the transaction opened here; any failure rolls
	            // it back.
	            ctx.getDBContext().cleanUp();
	            // Closes the Page:: timer opened after registration, before the log is dumped.
	            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
			    ctx.getDBContext().useTransaction();
	            ctx.getPerfLog().dump();
		    	ctx.getDBContext().commit();
		    } catch (Throwable t) {
		    	ctx.getDBContext().rollback();
				t.printStackTrace();
                common.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", t);
		    } finally {
			    // Runs whether the commit or the rollback path was taken.
			    ctx.getDBContext().cleanUp();
		    }
		    // Pairs with registerJSP above and runs even when the database steps fail.
		    common.util.FuzaoThread.unregisterThread();
		}
// A forward URL set on the GUI context during rendering replaces the written page: stored
// parameters are appended and the buffer is cleared.
if(null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
	// forward to the URL set by the page, with its parameters
    StringBuffer sbuf = new StringBuffer("");
    HashMap parameters = ctx.getGUIContext().getJSPForwardParams();
    // Builds the query string in HashMap iteration order, so {id=5, x=2} can give ?id=5&x=2 or
    // ?x=2&id=5; keys and values must be Strings for the casts and are appended without URL
    // encoding.
    if(null != parameters && parameters.size()>0){
        Iterator i = parameters.entrySet().iterator();
        Map.Entry entry = null;
        int index = 0;
        while (i.hasNext()) {
            entry = (Map.Entry) i.next();
	        String param = (String) entry.getKey();
            String value = (String) entry.getValue();
            if (index == 0){
                sbuf.append("" +"?"+ param+"="+ value);
            } else {
                sbuf.append("" +"&"+ param+"="+ value);
            }
            index ++;
            // Example of a valid requestString:  
            // requestString = "?id=5&x=2&y=4&w=10&h=10"; 
        }
    }
String forwardURL = null;
    
    // The query string's UTF-8 bytes are reread as ISO-8859-1 characters, one per byte, so a
    // two-byte character such as é becomes two characters in the forward URL.
    forwardURL = ctx.getGUIContext().getJSPForwardURL() + new String(sbuf.toString().getBytes("UTF-8"), "ISO8859-1");
    
    // Clearing the stored URL keeps the forward from happening again on the session's next page.
    ctx.getGUIContext().setJSPForwardURL(null);

// Drops everything buffered so far, since the forward target writes the response.
out.clear();
pageContext.forward(forwardURL );
	
	
	} else {
out.write('\n');
out.write('\n');
out.write("\n\n");
        }
    } catch (Throwable t) {
        // Discards buffered output, then lets the page context handle the exception; failures from
        // the inner section reach here only if they escape its own catch and finally blocks.
        if (out != null && out.getBufferSize() != 0)
            out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
    } finally {
        while (!_jspx_iState.empty()) {
            ((Tag) _jspx_iState.pop()).release();
        }
        if (factory != null) {
            // Returns the page context to the factory on every path, including the early login
            // forward.
            factory.releasePageContext(pageContext);
        }
    }
}
}
