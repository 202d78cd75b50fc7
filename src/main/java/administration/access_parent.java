/*
 * Renders the access administration page for one HTTP request. It loads or creates the
 * session-scoped AustinContext, sends users who are not signed in to the login page, and otherwise
 * checks the view privilege and writes a common header, the permitted access sections and a
 * footer. The context keeps state across requests and pages, such as the validity flag, the
 * forward URL, the locale and the perf log, so values set here affect later requests. Rendering is
 * timed in nested Page, Header and Body spans of the perf log, and database work is cleaned up and
 * committed in a finally block. A failure during rendering becomes a script that sends the top
 * window to a static error page, and a forward URL queued in the context is followed at the end.
 */
package administration;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.IUserData;
import common.util.Configuration;
import common.util.Const;
import common.util.LocaleUtils;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;

/**
 * Access administration page: shows the access console and privilege
 * sections the user may view, inside the common page header and footer.
 */


public class access_parent extends HttpJspBase {

    /**
    * PageId of this page.
    */
    static int subMenu = ResourceList.PAGE_OBJ_ACCESS_PARENT;

    /**
    * Flag to indicate whether the jsp is initialized yet.
    */
    static private boolean jspInited = false;

    /**
     * Called once, on the first request, under the jspInited guard in _jspService; its body is
     * empty, so that first call only leads to jspInited being set.
     */
    public final void _jspx_init() throws JspException {}

// Service method for this JSP
public  void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws java.io.IOException, javax.servlet.ServletException {
        // Declared before the try so the catch and finally at the end can test them for null when
        // setup fails part way.
        javax.servlet.jsp.JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        javax.servlet.jsp.JspWriter out = null;
        // Declaring page as Object according to the spec
        Object page = this;

        // Holds tag handlers to release in the outer finally; every entry must be a Tag, since
        // each popped element is cast to one.
        java.util.Stack _jspx_tagPool = new java.util.Stack();
        
    
        try {
            // Double-checked guard: the unsynchronized test skips the lock once init has run, and
            // the second test inside the lock stops two first requests from both running
            // _jspx_init; jspInited is static while the lock is on this instance.
            if (!jspInited) {
                synchronized (this) {
                    if (!jspInited) {
                        _jspx_init();
                        jspInited = true;
                    }
                }
            }

            // Get factory instance
            _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
            // This content type is replaced by the one built from Const.CHARSET_VALUE further
            // down, and the later call decides the header.
            response.setContentType("text/html;charset=ISO-8859-1");
            // Asks for a session (true), an 8192-character buffer and auto-flush, so session is
            // not null below and buffered output can still be cleared before a forward.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);

            // Both results are discarded.
            pageContext.getServletContext();
            pageContext.getServletConfig();

            javax.servlet.http.HttpSession session = pageContext.getSession();
            out = pageContext.getOut();
        
    


// Written as an HTML comment, so it reaches the browser but is not displayed.
out.write("<!---- Acme Confidential\n");
out.write("-- OCO Source Materials\n");
out.write("-- 5724-I68.\n");
out.write("-- (C) Copyright Acme Corp. 2000, 2004 - All Rights Reserved.\n");
out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure\n");
out.write(" -- restricted by GSA ADP Schedule Contract with Acme Corp.\n");
out.write("-->\n");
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
    
    // Prevent the page from caching.
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");
    
out.write("\n\n");
out.write("\n\n");
((javax.servlet.ServletResponse)response).setContentType(new StringBuffer().append("text/html; charset=").append(Const.CHARSET_VALUE).toString());
out.write("\n");

	// Initialize pagectx bean: Austin Context
	AustinContext ctx = null;
	// Locks the session so two concurrent requests of the same session cannot each create and
	// store their own context; both then use the one stored first.
	synchronized (session) {
		ctx = (AustinContext) 
			pageContext.getAttribute("ctx",javax.servlet.jsp.PageContext.SESSION_SCOPE);
		// If the bean doesn't exist, create a new one and put it in the session
		if (ctx == null) {
		try {
		// Beans.instantiate loads the class through this page's class loader; a missing class
		// becomes an InstantiationException and any other failure a ServletException, and both end
		// in the outer catch that passes them to handlePageException.
		ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
	} catch (ClassNotFoundException exc) {
		throw new InstantiationException(exc.getMessage());
	} catch (Exception exc) {
		throw new ServletException(" Cannot create bean of class "+"common.context.AustinContext", exc);
	}
			// Stored in session scope, so later requests and other pages of this session reuse the
			// same context and its state.
			pageContext.setAttribute("ctx", ctx, javax.servlet.jsp.PageContext.SESSION_SCOPE);
		}
	}
	
out.write("\n");
 
	// All parameter, URI and query reads below go through this wrapper rather than the raw
	// request.
	common.appsvr.current.context.FuzaoRequest wrappedRequest = new common.appsvr.current.context.FuzaoRequest(request);
	
		// trigo_login indicates whether or not this is a login
		String isLogin = StringUtils.checkString(wrappedRequest.getParameter("trigo_login"),null);
		// A login request first refreshes the context from the request, so the validity check
		// below already sees the result of that login.
		if (null != isLogin) {	
			ctx.initializeContextFromRequest(wrappedRequest);
		}		
		// An invalid security context means the user is not signed in; the page then writes
		// nothing of its own and forwards to the login page.
		if (!((common.security.interfaces.ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
		{
			String currentPageUrl = null;
			// The return URL is kept only for the secure invoker page or a login request, e.g. URI
			// /x.jsp with query a=1 gives /x.jsp?a=1; otherwise null is stored, which clears any
			// earlier forward target in the session context.
			if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != isLogin) {
				currentPageUrl = new StringBuffer().append(wrappedRequest.getRequestURI()).append("?").append(wrappedRequest.getQueryString()).toString();
			}
			ctx.getGUIContext().setJSPForwardURL(currentPageUrl);
			 
out.write("\n");
   

			// Drops the buffered banner and blank lines so the login page starts on an empty
			// response; the return below skips all rendering and the cleanup block further down.
			out.clear();
   		    pageContext.forward(new StringBuffer().append(common.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)).append("").toString());
   		    return;
    
		}
		else
		{
    	// user authenticated , check access 
		try {
			// for dump at end of page
			common.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
			// The perf log lives in the session context, so it is reset here to drop entries from
			// earlier requests before the outer Page span opens; that span is closed in the
			// finally block near the end.
			ctx.getPerfLog().reset();
			ctx.getPerfLog().begin(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());

			// noAccess is true only when the page is none of the exempt pages and the user lacks
			// the object action named by the page id plus "__view"; for a page id P the action
			// looked up is P__view.
			boolean noAccess = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) 
			           && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
			           && !((common.security.interfaces.ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(new StringBuffer().append(ctx.getPageId(subMenu)).append("__view").toString()))
					   && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
				       && (subMenu != ResourceList.PAGE_OBJ_RENDERER)
				       && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
					   && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
			// austinOnly is true when the page is flagged as Austin-only and the current user is
			// not an Austin user.
			boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) 
			           && !ctx.isAustin();
			// indexOf("HELP_") != 0 means the id does not start with HELP_, so a page such as
			// HELP_X stays valid without access. The false flag is read in the body, which then
			// writes a warning instead of the sections.
			if ((noAccess || austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0)  {// help pages are always accessible
			    ctx.setValid(false);  
			}
			// Save the pageId in GUIContext 
		    ctx.getGUIContext().setCurrentSubMenu(subMenu);
			// Read before the activity log below, which uses it as the company id when
			// ctx.isAustin() is true.
			int iCompanyId = ctx.getCompanyId();
			
out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("<!-- \n");
out.write("-- Acme Confidential\n");
out.write("-- OCO Source Materials\n");
out.write("-- 5724-I68.\n");
out.write("-- (C) Copyright Acme Corp. 2000, 2004 - All Rights Reserved.\n");
out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
out.write("-- restricted by GSA ADP Schedule Contract with Acme Corp.\n");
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

	// Empty by default, so nothing is added to the popup cell; only the exact value "on" of
	// GB18030_enabled inserts a font-family style attribute, and a missing key counts as "off".
	String GB18030_enabled = "";
	if (Configuration.getValue("GB18030_enabled","off").equals("on")){	
		GB18030_enabled = "style=\"font-family:\u5b8b\u4f53-18030\"";
	}
	

// The client timer starts here and is set again by the second copy further down; the footer
// subtracts the later value from the current time to report client milliseconds.
out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
out.write("\n<script language=\"JavaScript\">\n");
out.write("    var pagectx = new Object();\n");
out.write("    // i18n_begin by rroe, 2004-07-12\n");
out.write("    var oPopup = window.createPopup();\n");
// The written show function puts the selected option's text into a popup and shows it once at zero
// width to read its natural scrollWidth. It then hides it and shows it again at that width, 25
// pixels high, at the mouse offsets within obj.
out.write("function show(obj)\n");
out.write("{   \n");
out.write("    \n");
out.write("    var display='<table><tr><td nowrap ");
out.print(GB18030_enabled);
out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n");
out.write("    display+=obj.options[obj.selectedIndex].text;\n");
out.write("    display+='</td></tr></table>';\n");
out.write("    oPopup.document.body.innerHTML =display; \n");
out.write("    var popupBody = oPopup.document.body; \n");
out.write("    // The following popup object is used only to detect what height the\n");
out.write("    // displayed popup object should be using the scrollHeight property.\n");
out.write("    // This is important because the size of the popup object varies\n");
out.write("    // depending on the length of the definition text. This first\n");
out.write("    // popup object is not seen by the user.\n");
out.write("    oPopup.show(0, 0, 0, 25); \n");
out.write("    var realWidth= popupBody.scrollWidth;\n");
out.write("    // Hides the dimension detector popup object.\n");
out.write("    oPopup.hide(); \n");
out.write("    \n");
out.write("    var lefter2 = event.offsetY+0;\n");
out.write("    var topper2 = event.offsetX+0; \n");
out.write("    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n");
out.write("}\n");
out.write("//i18n_end\n");
out.write("</script>\n");
out.write("\n");
out.write("\n<script>var initialTime = (new Date()).valueOf();</script>\n");

	// performance logging
	AustinTimer timeKeeper = new AustinTimer();
	
	// Set the language
	if (null != wrappedRequest.getParameter("locale"))
	{
		String localeParam = wrappedRequest.getParameter("locale");
		String language="";
		String country="";
		String variant ="";
				
		// The parameter has the form language[_country[_variant]], e.g. "fr_CA" gives language fr,
		// country CA and an empty variant; StringTokenizer skips empty tokens, so "fr__X" yields
		// country X rather than an empty country.
		StringTokenizer tknz = new StringTokenizer(localeParam,"_");
		if (tknz.hasMoreTokens())
		{
			language = tknz.nextToken();
			if (tknz.hasMoreTokens())
			{
				country = tknz.nextToken();
				if (tknz.hasMoreTokens())
				{
					variant = tknz.nextToken();
				}
			}
		}
		// Kept in the session context, so the locale stays in force for later requests until
		// another locale parameter arrives.
		ctx.getLocaleContext().setLocale (new Locale(language,country,variant));
	}
	
	// Update the useractivity log when bit 0 of the log flag is set
	if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag())
	               == 1) {
		// Only bit 0 of the log flag matters: a flag of 3 logs and a flag of 2 does not. Each
		// logged view stores user, company, page id and the current time.
		int iExUserId = ((IUserData) ctx.getSecurityContext()).getUserId();
		// Austin users are logged under the context's current company (iCompanyId), and all others
		// under the company in their own user data.
		int iExCompanyId = ctx.isAustin() ? iCompanyId : ((IUserData) ctx.getSecurityContext()).getCompanyId();
		
		GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(iExUserId, iExCompanyId, subMenu, new java.util.Date()));
    }

	// Set the local context page
	ctx.getLocalContext().setPage(subMenu); 

	// The Header span opened here is closed after the hidden inputs, just before the Body span
	// begins.
	ctx.getPerfLog().begin(new StringBuffer().append("Page::Header::").append(ctx.getPageURL(subMenu)).toString());
	
	//This is to set up the look and feel
	if (null != wrappedRequest.getParameter("display_look"))
	{
		// A display_look parameter rebuilds the look in the session GUI context, so it applies
		// from this page on, including the style sheet printed in the head below.
		ctx.getGUIContext().buildLook(wrappedRequest.getParameter("display_look"));			
	}
	
out.write("\n");
out.write("\n<html ");

	  // Right-to-left locales get dir="RTL" on the html element.
	  boolean isBidi = LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale());
	  if (isBidi) {
		out.write(" dir=\"RTL\" ");
	  }
	
out.write(">\n<head>\n<title>");
out.print(common.menu.Tools.displayTitle(ctx, subMenu));
out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print(Const.CHARSET_VALUE);
out.write("\">\n\n");
out.print(UtilBean.getHeadFont());
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\n");
out.write("function nyi() { alert('not yet implemented');}\n");
out.write("Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n");
out.write("//Menu.prototype.mouseHoverDisabled = true;\n");
out.write("Menu.prototype.showTimeout = 250;\n");
out.write("Menu.prototype.closeTimeout = 250;\n");
out.write("</script>\n\n\n");
out.write("\n\n");
// Printed after the fixed menu skin links, so rules in the look's style sheet come later in the
// cascade.
out.print(ctx.getGUIContext().getLook().getStyleSheet());
out.write("\n\n");
out.print(UtilBean.getAppFont(ctx));
out.write("\n\n");

	// Session length in seconds, 1800 by default; the warning comes one sixth of it before expiry.
	// With 1800, prewarning is 300 s, every timer below is (1800-300)*1000 = 1500000 ms, and the
	// message shows 300/60 = 5 minutes.
	int session_expiration_time = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"),1800);
    int prewarning_time_in_seconds = session_expiration_time / 6;

out.write("\n");
out.write("<script language=\"JavaScript\">\n");
out.write("\n");
out.write("\n");
out.write("    setLastPostTime();\n");
out.write("    function resetTrigoSessionIE4()\n");
out.write("    {\n");
// When a check fires before the full delay since the last post has passed, it rearms itself for
// the remaining time (delay minus timeSinceLastPost) instead of prompting.
out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
out.write("        if (timeSinceLastPost >= ");
out.print((session_expiration_time-prewarning_time_in_seconds)*1000);
out.write(")\n");
out.write("        {\n");
out.write("            if (window.confirm(\"");
// The message gets the lead time in whole minutes; integer division drops seconds, so 330 s would
// show as 5.
out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,new Object[]{new StringBuffer().append(prewarning_time_in_seconds / 60).append("").toString()}));
out.write("\"))\n");
out.write("            {\n");
out.write("                var f = document.reset_session_form;\n");
out.write("                f.submit();\n");
out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((session_expiration_time-prewarning_time_in_seconds)*1000);
out.write(");\n");
out.write("            }\n");
out.write("        }\n");
out.write("        else\n");
out.write("        {\n");
out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((session_expiration_time-prewarning_time_in_seconds)*1000);
out.write("-timeSinceLastPost);\n");
out.write("        }\n");
out.write("    }\n");
out.write("\n");
out.write("    function resetTrigoSessionPopup(a) {\n");
out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
out.write("        if (timeSinceLastPost >= ");
out.print((session_expiration_time-prewarning_time_in_seconds)*1000);
out.write(")\n");
out.write("        {\n");
out.write("            h = 100;\n");
out.write("            w = 100;\n");
out.write("            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n");
out.write("            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n");
out.write("            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n");
out.write("                \n");
// In the popup variant, a small window is written with its own confirm and a form that submits to
// /blank.jsp, and on confirmation it rearms the timer in the opener.
out.write("            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n");
out.write("            reset_session_window.document.writeln('<html><body>');\n");
out.write("            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n");
out.write("            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n");
out.write("            reset_session_window.document.writeln('    if (window.confirm(\"");
out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,new Object[]{new StringBuffer().append(prewarning_time_in_seconds / 60).append("").toString()}));
out.write("\"))');\n");
out.write("            reset_session_window.document.writeln('    {');\n");
out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((session_expiration_time-prewarning_time_in_seconds)*1000);
out.write(");');\n");
out.write("            reset_session_window.document.writeln('    }');\n");
out.write("            reset_session_window.document.writeln('<\\/script>');\n");
out.write("            reset_session_window.document.writeln('</body></html>');\n");
out.write("            reset_session_window.close();\n");
out.write("        }\n");
out.write("        else\n");
out.write("        {\n");
out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((session_expiration_time-prewarning_time_in_seconds)*1000);
out.write("-timeSinceLastPost);\n");
out.write("        }\n");
out.write("    }\n");
out.write("\n");
// IE4 browsers submit the reset form into a hidden iframe, and all others use the popup variant;
// either way, the first check fires after the same delay.
out.write("    if (IE4)\n");
out.write("    {\n");
out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((session_expiration_time-prewarning_time_in_seconds)*1000);
out.write(");\n");
out.write("    }\n");
out.write("    else\n");
out.write("    {\n");
out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((session_expiration_time-prewarning_time_in_seconds)*1000);
out.write(");\n");
out.write("    }\n");
out.write("</script>\n");
out.write("\n");
out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n");
out.write("\n");
out.print(UtilBean.getToolbarPos(ctx));
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n");
out.write(".coolButton\t{width: 20; height: 20; margin: 1px;}\n");
out.write("</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

	StringBuffer pathOfActivePage = new StringBuffer();

	// Build the path of active pages (breadcrumb) shown beneath the page title.
		StringBuffer crumb = new StringBuffer(); 
		StringBuffer temp_crumb;
		String str_name;			
		TopMenu2 menu = ctx.getMenu(subMenu);
			
		// Obtain the object that contains all the mapping info
		IColorScheme look = ctx.getGUIContext ().getColorScheme(menu.getColorSchemeName());

		// Every crumb cell uses single-quoted attributes, so the finished HTML can be placed
		// inside the double-quoted JavaScript string written below.
		pathOfActivePage.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

		// The current page name is shown in bold
		crumb.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
		crumb.append("<b><font color='#111111'>");
		crumb.append(menu.getMainPageName(ctx));
		crumb.append("</font></b></td>");
		
		// Example: with menus A (top) > B > C, where C holds this page, the row starts as C's main
		// page name in bold. B's main page link and a separator are then put in front, then A's
		// own name and a separator, giving A > B > C, with each parent linking to its main page in
		// rightframe.
		while (menu.getParentMenu() != null)
		{
			// Walk up the menu tree; each parent links back to its main page.
			// The names are collected in reverse order, so each new one is prepended.

			menu = menu.getParentMenu();
			
			// The top-level menu shows its own name instead of its main page name.
			str_name = (null == menu.getParentMenu()) ? menu.getName() : menu.getMainPageName(ctx);

			// Prepend by starting a new buffer and appending the previous crumb at the end.
			temp_crumb = crumb;
			crumb = new StringBuffer();
			
			crumb.append("<td valign='middle' nowrap style='font-size:7pt'>");
			crumb.append("<a target=rightframe href='");
			crumb.append(ctx.getPageURL(menu.getMainPageId()));
			crumb.append("'><b><font color='#111111'>");
			crumb.append(str_name);
			crumb.append("</font></b></a></td>");
			crumb.append("<td valign='middle'>");
			// The separator image comes from the color scheme of the page's own menu, looked up
			// once before the loop.
			crumb.append(look.getSeparatorImgTag (ctx));
			crumb.append("</td>");
			crumb.append(temp_crumb);
		}
		pathOfActivePage.append(crumb.toString());
		pathOfActivePage.append("</tr></table>");
	
out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n");
out.write("<script language='JavaScript'>\n");
out.write("\n");
out.write("var page_bookmark_mylinks_extra = '';\n");
out.write("var page_bookmark_mylinks_title = '';\n");
out.write("var page_bookmark_mylinks_submenu_id = '';\n");

	// Pages with the add flag register a link to themselves in the left frame's last-visited list;
	// the link HTML is escaped because it sits in a single-quoted JavaScript string.
	if (ctx.getPageAddFlag(subMenu)) {
		String hrefBlockStr = 
	       new StringBuffer()
			.append("<a class=popupMenu target=rightframe href=\"")
	        .append(ctx.getPageURL(subMenu))
	        .append("\">")
			.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">")
			.append(ctx.getPageTitle(subMenu))
			.append("</td></a>").toString();

out.write("\n");
out.write("   page_bookmark_mylinks_submenu_id = '");
out.print(ctx.getPageId(subMenu));
out.write("';\n");
// Walks top.frames[0], then its frames[0], then that frame's frames[0], and stops without error at
// any missing frame or missing LastVisitedModule instance, so the page also loads outside that
// frame set.
out.write("   var trigoframe = top.frames[0];\n");
out.write("    if (trigoframe != null)\n");
out.write("    {\n");
out.write("        var contentframe = trigoframe.frames[0];\n");
out.write("        if (contentframe != null)\n");
out.write("        {\n");
out.write("           var leftfrm = contentframe.frames[0];\n");
out.write("           if (leftfrm != null\n");
out.write("               && leftfrm.LastVisitedModule != null\n");
out.write("               && leftfrm.LastVisitedModule.instance != null)\n");
out.write("           {\n");
out.write("               leftfrm.LastVisitedModule.instance.addLink('");
out.print(subMenu);
out.write("', '");
out.print(StringUtils.escapeForJS(hrefBlockStr));
out.write("');\n");
out.write("           }\n");
out.write("        }\n");
out.write("    }\n");

	} //ctx.getPageAddFlag(subMenu)
	
out.write("\n\n");
out.write("if (window.parent)\n");
out.write("{\n");
// Replaces the breadcrumb area of the parent document, but only if it has an element with id
// path_of_active_page.
out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
out.write("    {\n");
out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print( pathOfActivePage.toString() );
out.write("\";\n");
out.write("    }\n");
out.write("}\n");
out.write("\n");
out.write("</script>\n");
out.write("\n");

	// The two hidden inputs carry the numeric page id and its string page id.
	out.println(new StringBuffer().append("<input type=hidden name=pageId value='").append(subMenu).append("'>").toString());
	out.println(new StringBuffer().append("<input type=hidden name=pageStr value='").append(ctx.getPageId(subMenu)).append("'>").toString());

	ctx.getPerfLog().end(new StringBuffer().append("Page::Header::").append(ctx.getPageURL(subMenu)).toString());
	ctx.getPerfLog().begin(new StringBuffer().append("Page::Body::").append(ctx.getPageURL(subMenu)).toString());
	
	// The flag set by the access check is reset to true right after the warning, so the next
	// request on this session starts valid; when valid, the body with the access sections is
	// written.
	if (!ctx.isValid())
	{
		
		out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
		out.println("You do not have privilege to access this page.<br>");
		out.println(ctx.getGUIContext().getLook().endParagraph());		
		ctx.setValid(true);
		
	} 
	else {

out.write("\n\n");
out.write("<script>\n");
out.write("function smartrenderer()\n");
out.write("{\n");
out.write("  this.SYNC_FAIL_JS = \"");
// Messages are escaped for JavaScript because they go inside double-quoted strings of the
// SMARTRENDERER object.
out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
out.write("\";\n");
out.write("  this.ITEM_MODIFIED_JS = \"");
out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
out.write("\";\n");
out.write("  return this;\n");
out.write("}\n");
out.write("\n");
out.write("var  SMARTRENDERER = smartrenderer();\n");
out.write("</script>\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");

	// Built from the wrapped request and rendered as the back table after the sections.
	common.selectBeans.BackLink backlink = new common.selectBeans.BackLink(wrappedRequest);
	
out.write("\n");
// Each of the four sections below appears only when the user has its matching __view action, so a
// user with none of them sees just the back table. Each section shows the target page's title as a
// paragraph heading, followed by that page's description.
if(((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_CTG_ACCESS_CONSOLE__view)){
out.write("\n");
out.print(ctx.getGUIContext ().getLook().startParagraph (ResourceList.PAGE_OBJ_CTG_ACCESS_CONSOLE, ctx.getPageTitle (ResourceList.PAGE_OBJ_CTG_ACCESS_CONSOLE), ResourceList.PAGE_OBJ_CTG_ACCESS_CONSOLE, wrappedRequest));
out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_CTG_ACCESS_CONSOLE));
out.write("\n");
out.print(ctx.getGUIContext ().getLook().endParagraph ());
out.write("\n");
}
out.write("\n");
if(((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_CTG_ACCESS_PRV__view)){
out.write("\n");
out.print(ctx.getGUIContext ().getLook().startParagraph (ResourceList.PAGE_OBJ_CTG_ACCESS_PRV, ctx.getPageTitle (ResourceList.PAGE_OBJ_CTG_ACCESS_PRV), ResourceList.PAGE_OBJ_CTG_ACCESS_PRV, wrappedRequest));
out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_CTG_ACCESS_PRV));
out.write("\n");
out.print(ctx.getGUIContext ().getLook().endParagraph ());
out.write("\n");
}
out.write("\n");
if(((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_CTR_ACCESS_CONSOLE__view)){
out.write("\n");
out.print(ctx.getGUIContext ().getLook().startParagraph (ResourceList.PAGE_OBJ_CTR_ACCESS_CONSOLE, ctx.getPageTitle (ResourceList.PAGE_OBJ_CTR_ACCESS_CONSOLE), ResourceList.PAGE_OBJ_CTR_ACCESS_CONSOLE, wrappedRequest));
out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_CTR_ACCESS_CONSOLE));
out.write("\n");
out.print(ctx.getGUIContext ().getLook().endParagraph ());
out.write("\n");
}
out.write("\n");
if(((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_CTR_ACCESS_PRV__view)){
out.write("\n");
out.print(ctx.getGUIContext ().getLook().startParagraph (ResourceList.PAGE_OBJ_CTR_ACCESS_PRV, ctx.getPageTitle (ResourceList.PAGE_OBJ_CTR_ACCESS_PRV), ResourceList.PAGE_OBJ_CTR_ACCESS_PRV, wrappedRequest));
out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_CTR_ACCESS_PRV));
out.write("\n");
out.print(ctx.getGUIContext ().getLook().endParagraph ());
out.write("\n");
}
out.write("\n");
out.print(backlink.displayBackTable(ctx));
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");

	}
	// Closed outside the validity branch, so the Body span ends whether the warning or the
	// sections were written.
	ctx.getPerfLog().end(new StringBuffer().append("Page::Body::").append(ctx.getPageURL(subMenu)).toString());

	
out.write("\n\n");
out.write("<script>\n");
out.write("if (null != initialTime)\n");
out.write("{\n");
// Client time is the gap between the initialTime set in the head and the moment this footer script
// runs.
out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
out.write("}\n");


	// Timing and statistics failures are printed and swallowed, so the footer and bottom row are
	// still written.
	try {
		timeKeeper.stop();
		out.println(new StringBuffer().append("sPerformance += \"[Server (ms): ").append(timeKeeper.getDiff()).append("]\";").toString());
		// Records this page's server time in milliseconds under its page id.
		AustinPerformance.update(subMenu, timeKeeper.getDiff());

	} catch (Throwable t) {
		// just print the exception
		t.printStackTrace();
	}

	
out.write("\n// alert(sPerformance);\n");
out.write("</script>\n\n");
out.println(ctx.getGUIContext ().getLook().displayBottomRow(subMenu));
out.write("       \n\n");
out.write("</body>\n");
out.write("</html>\n");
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
  	  	 	} catch (Throwable e) {
  	  	 	// User get an error page if exception happens
	  	  	String sErrorPage = 
  	  	 		new StringBuffer()
  	  	 		.append("<script language=\"JavaScript\">\n")
  	  	 		.append("top.document.location.href = \"")
	  	 		.append(common.menu.Tools.getURL (ctx, ResourceList.PAGE_OBJ_STATIC_ERROR))
	  	 		.append("\"\n")
 				.append("</script>\n").toString();

 	  	  	// The default error output is a script that sends the whole window (top) to the static
 	  	  	// error page, not just this frame.
 	  	  	try {
  				// AustinException failures are not logged here; any other throwable is logged
  				// under jsp.footer with its stack trace.
  				if (!(e instanceof AustinException)) {
  			 		Logger.getLogger("jsp.footer").error("Not an AustinException", e);
  				}

 				// Comparing against the literal "true" first treats a missing or any other value
 				// as off; the stack trace page replaces the redirect only when this is on and the
 				// user is an Austin user.
 				if ("true".equals(Configuration.getValue("exception_visible", "")) 
 					 && ctx.isAustin()) {
 					CharArrayWriter chars = new CharArrayWriter(1000);
 					PrintWriter pwriter = new PrintWriter(chars);
 			  		e.printStackTrace(pwriter);
 			  		
 					// Give the details for debugging purpose
 					sErrorPage = common.jspTools.UtilBean.showError(ctx, chars.toString());
 					pwriter.close();
 				}
 	  	  	} catch (Throwable x) {
 	  	  	} finally {
    			// Printed in finally, so a failure while logging or formatting the trace still
    			// leaves an error page in the response.
    			out.println(sErrorPage);
 	  	  	}
    } finally {
		// Clean up any open connections
		try {
			// cleanUp runs here and again in the inner finally. The Page span is closed, then the
			// perf log is dumped inside the transaction opened by useTransaction and committed;
			// any failure here rolls back, is printed and is logged.
			ctx.getDBContext().cleanUp();
   			ctx.getPerfLog().end(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());
   			ctx.getDBContext().useTransaction();
   			ctx.getPerfLog().dump();
   			ctx.getDBContext().commit();
   		} catch (Throwable t) {
   			ctx.getDBContext().rollback();
   			t.printStackTrace();
			Logger.getLogger("jsp.footer").error("Performance: rollback", t);

   		} finally {
   			// Clean up any open connections
   			ctx.getDBContext().cleanUp();
   		}
   		// Report that I am done
   		common.util.FuzaoThread.unregisterThread();
   	}

	// Forward if any
	if ( null != ctx && 
		 null != ctx.getGUIContext () && 
		 ctx.getGUIContext ().isJSPForwardSet ()) {
    	
		StringBuffer sbParams = new StringBuffer("");
		HashMap hmParams = ctx.getGUIContext ().getJSPForwardParams ();
		
		// Forward parameters are appended as a query string: the first gets ? and the rest &, in
		// HashMap iteration order, which is not fixed. For example, {a=1, b=2} may give ?a=1&b=2
		// or ?b=2&a=1, and keys and values are appended as they are.
		if ((null != hmParams) && (hmParams.size() > 0)){
					
			int i=0;
			Iterator it = hmParams.entrySet ().iterator();
			while (it.hasNext()) {
			       Map.Entry e = (Map.Entry)it.next();

				String sParamKey = (String) e.getKey();
				String sParamValue = (String) e.getValue();

   	  	  	  	if ( i==0 ) { //first param in the list
					sbParams.append(new StringBuffer().append("?").append(sParamKey).append("=").append(sParamValue).append("").toString());
   	  	  	  	} else {
					sbParams.append(new StringBuffer().append("&").append(sParamKey).append("=").append(sParamValue).append("").toString());
   	  	  	  	}
   	  	  	  	
   	  	  	  	i++;
			}
		}		
		
		// The query string is turned into UTF-8 bytes and each byte is read back as one ISO8859-1
		// char, so ASCII stays the same and a two-byte character becomes two chars. With no
		// parameters, the forward URL is used as it is.
		String theUrl = new StringBuffer().append(ctx.getGUIContext ().getJSPForwardURL ()).append((new String (sbParams.toString().getBytes("UTF-8"),"ISO8859-1"))).toString();
   		//Reset the forward URL so that other pages does not forward retroactively.
		ctx.getGUIContext ().setJSPForwardURL (null);
   		//Clear it up
   		out.clear();
   		pageContext.forward (theUrl);
   		return;
    }
		}

out.write("\n");
out.write("\n");
out.write("\n\n");
  
             } catch( Throwable t ) {
                // Catches anything thrown outside the inner error handling, such as bean creation
                // or forward failures; buffered output is dropped before handlePageException takes
                // over.
                if( out != null && out.getBufferSize() != 0 )
                    out.clearBuffer();

                if( pageContext != null )
                    pageContext.handlePageException( t );
            } finally {
                // Releases any tag handlers left in the pool, even after an exception.
                while(!_jspx_tagPool.empty()) {
                    Tag _tag = (Tag)_jspx_tagPool.pop();
                    _tag.release();
                }

                // Returns the page context to the factory; this is skipped only when the factory
                // was never obtained.
                if( _jspxFactory != null )
                    _jspxFactory.releasePageContext( pageContext );
            }
    }
}
