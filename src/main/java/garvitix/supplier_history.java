/*
 * Serves the supplier history page as a servlet. It first checks the session's login and page
 * access. It then writes the shared page header, with session-timeout scripts and a breadcrumb
 * path, and renders an event calendar form whose month, year, selected event groups and doit mode
 * come from request parameters. A session-scoped AustinContext, created on first use, carries
 * security, locale, GUI, database and performance-log state through every step and across
 * requests. For a logged-in user, failures in the page become a script that redirects to the
 * static error page, and a finally block closes the performance log and commits or rolls back the
 * database context.
 */
package garvitix;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;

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
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * Page servlet built on the container's HttpJspBase. All work happens per request in _jspService;
 * only the static page id and the init flag are shared between requests.
 */
public class supplier_history
extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase {
    /**
     * Resource-list page id for this page. It keys the URL, title, menu, access check, activity
     * log and performance entry, and is compared against other page ids in the login and access
     * checks below.
     */
    static int subMenu = ResourceList.PAGE_OBJ_SUPPLIER_HISTORY;

    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/report/jsp/supplier_history.jsp#1 $";
    static final String cvsTagName = "$Name:  $";

  /**
   * Set once after _jspx_init runs and shared by every request on this servlet instance.
   */
  private static boolean _jspx_inited = false;

  /**
   * Empty one-time init hook, called once under the double-checked guard in _jspService.
   */
  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }

  /**
   * Handles one request. It sets up the JSP page context and writer, then runs the page logic. Any
   * Throwable that escapes clears the buffered output and goes to handlePageException before the
   * page context is released.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;


    try {
      // Double-checked so that only the first requests take the synchronized block; later ones see
      // the flag already true.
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
      // Arguments mean no error page URL, a session is required, and an 8192-character output
      // buffer with auto-flush. The buffer is what lets out.clear() discard output before the
      // forwards further down.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();


      out.write("<!--\n-- Example Vendor Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Vendor Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n-->\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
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
      // Three headers so that neither HTTP/1.0 nor HTTP/1.1 clients and proxies cache this
      // per-user page.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");
AustinContext ctx = null;


// init beans

if ((ctx = (common.context.AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE)) == null) {
// Locks the session so two concurrent requests in one session cannot each create and store a
// different context. The check is repeated inside the lock for the request that waited.
synchronized (session) {
	if ((ctx = (common.context.AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE)) == null) {
		try {
			ctx = (common.context.AustinContext)
				java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
		} catch (ClassNotFoundException ex) {
			throw new InstantiationException(ex.getMessage());
		} catch (Exception ex) {
			// Any other instantiation failure is wrapped in a ServletException, which the outer
			// catch passes to handlePageException.
			throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", ex);
		}
		pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
	}
}
}
out.write("\n");

	FuzaoRequest head_req = new FuzaoRequest(request);
	// A trigo_login parameter means the request carries its own login data, so the context is
	// initialized from it before the credential check below.
	String trigoLogin = StringUtils.checkString(head_req.getParameter("trigo_login"),null);
	if (null != trigoLogin) {
		ctx.initializeContextFromRequest(head_req);
	}

	/* check credentials */
	if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
		String reqParams = null;
		// The original URI and query are kept only for the secure invoker page or when trigo_login
		// was sent; otherwise a null forward URL is stored.
		if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigoLogin)
				reqParams = head_req.getRequestURI() + "?" + head_req.getQueryString();
		ctx.getGUIContext().setJSPForwardURL(reqParams);
		out.write("\n");
		// redirect to login page
		out.clear();
		pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
		// Returns before the inner try, so none of the cleanup in its finally block runs for an
		// unauthenticated request. The outer finally still releases the page context.
		return;
	} else {
		try {
			// Paired with FuzaoThread.unregisterThread in this try's finally block.
			FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
			// Reset before begin so each request's log starts empty. The matching end and dump
			// happen in the finally block.
			ctx.getPerfLog().reset();
			ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
			/* access control */
			boolean noaccess = (
				subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
				subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
				!((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
				subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
				subMenu != ResourceList.PAGE_OBJ_RENDERER &&
				subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
				subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
			// True when the page is flagged for Austin users only and the current user is not one.
			boolean notaustin = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
			// Page ids starting with HELP_ (indexOf returns 0) are never blocked. For other pages
			// a failed check only marks the context invalid, so the header still renders and the
			// body branch below prints the privilege warning instead.
			if ((noaccess || notaustin) && ctx.getPageId(subMenu).indexOf("HELP_")!=0)
				ctx.setValid(false);
			/* remember info about active menu item */
			ctx.getGUIContext().setCurrentSubMenu(subMenu);
			// Captured once and reused as the logged company for Austin users.
			int company_id = ctx.getCompanyId();

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("<!-- \n-- Example Vendor Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Vendor Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n--> \n");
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
      out.write("<!-- i18n_begin by asmith, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n");
      out.write("<!-- i18n_end by asmith, 2004-07-19 -->\n\n");
      out.write("\n");
      out.write("\n");

	 // Empty unless GB18030_enabled is configured as on. In that case an inline font-family
	 // attribute is injected into the popup cell markup written by the show() script.
	 String style="";
	 if(Configuration.getValue("GB18030_enabled", "off").equals("on"))
	 	style="style=\"font-family:宋体-18030\"";
		
      // initialTime lets the footer script report the client-side load time.
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by bjones, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      out.print(style);
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

// Read in the footer for the server time reported to the page and to AustinPerformance.
AustinTimer stopwatchATC = new AustinTimer();
java.util.Locale userLocale = null;


// set page parameters

if (null != head_req.getParameter("locale")) {
	String sloc = head_req.getParameter("locale");
	String sLanguage = "";
	String sCountry = "" ;
	String sVariant = "";
	StringTokenizer st = new StringTokenizer(sloc, "_");
	if (st.hasMoreTokens()) {
		sLanguage = st.nextToken();
		if (st.hasMoreTokens()) {
			sCountry = st.nextToken();
			if (st.hasMoreTokens()) {
				sVariant = st.nextToken();
			}
		}
	}
	userLocale = new java.util.Locale(sLanguage, sCountry, sVariant);
	ctx.getLocaleContext().setLocale(userLocale);
}


// log page

	if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1) {
		int luser = ((IUserData)ctx.getSecurityContext()).getUserId();
		// Austin users are logged under the context's company id; other users are logged under the
		// company id from their security context.
		int lcomp = ctx.isAustin() ? company_id : ((IUserData)ctx.getSecurityContext()).getCompanyId();
		GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(luser, lcomp, subMenu, new java.util.Date()));
	}
	ctx.getLocalContext().setPage(subMenu);

	
	// Header timing segment, closed after the hidden inputs below.
	ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

	/* display style */
	if (null != head_req.getParameter("display_look"))
		ctx.getGUIContext().buildLook(head_req.getParameter("display_look"));

      out.write("\n\n<html ");

	// Locales in right-to-left regions get dir=RTL on the html element.
	if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {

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

	// Timeout in seconds, with 1800 passed as the default; the warning window is one sixth of it.
	// With 1800 the reset interval is 300, so every timer below fires at (1800 - 300) * 1000 =
	// 1,500,000 ms and the message shows 300 / 60 = 5 minutes.
	int maxInactiveInterval = StringUtils.checkInt(
		common.util.Configuration.getValue("max_inactive_interval"), 1800); // in seconds
	// inactive interval to display reset session message to user
	int resetSessionMessageInterval = maxInactiveInterval/6;

      // The script compares the time since the last post with the threshold. Past it, the script
      // asks the user and on confirm submits the reset form to /blank.jsp, then re-arms; otherwise
      // it re-arms for the time still remaining.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((maxInactiveInterval-resetSessionMessageInterval) * 1000);
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {resetSessionMessageInterval / 60 + ""}));
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval-resetSessionMessageInterval) * 1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval-resetSessionMessageInterval) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((maxInactiveInterval-resetSessionMessageInterval) * 1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {resetSessionMessageInterval / 60 + ""}));
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval-resetSessionMessageInterval) * 1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval-resetSessionMessageInterval) * 1000);
      // IE4 clients post the reset form into a hidden iframe. Other clients get a small popup
      // window that writes and submits its own form and then closes.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval-resetSessionMessageInterval) * 1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval-resetSessionMessageInterval) * 1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

	// Breadcrumb built from the current menu up through its parents. higher_page_ids always holds
	// the row cells from the current level down to the page itself.
	StringBuffer higher_page_ids = new StringBuffer();
	StringBuffer path_html = new StringBuffer();
	TopMenu2 mnu = ctx.getMenu(subMenu);
	
	IColorScheme cs =ctx.getGUIContext().getColorScheme(mnu.getColorSchemeName());
	path_html.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
	/* start top menu page name */
	higher_page_ids.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
	higher_page_ids.append("<b><font color='#111111'>");
	higher_page_ids.append (mnu.getMainPageName(ctx));
	higher_page_ids.append( "</font></b></td>");		
	// Each pass wraps the cells built so far, putting a link to the parent menu's main page and a
	// separator in front of them. For a chain page -> A -> Root the result reads Root, separator,
	// A, separator, page, and only the page cell is unlinked.
	while (mnu.getParentMenu() != null) {
		mnu = mnu.getParentMenu();
		// The top-most menu shows its menu name; intermediate menus show their main page name.
		String l_sName = null == mnu.getParentMenu() ? mnu.getName() : mnu.getMainPageName(ctx);
		/*  separator*/
		
		StringBuffer toreplace = higher_page_ids;
			
		higher_page_ids = new StringBuffer();
		higher_page_ids.append("<td valign='middle' nowrap style='font-size:7pt'>");
		higher_page_ids.append("<a target=rightframe href='");
		higher_page_ids.append( ctx.getPageURL(mnu.getMainPageId()));
		higher_page_ids.append( "'><b><font color='#111111'>");
		higher_page_ids.append( l_sName);
		higher_page_ids.append("</font></b></a></td>");		
		// The separator comes from the color scheme looked up for the page's own menu before the
		// loop, so every level uses the same image.
		higher_page_ids.append("<td valign='middle'>"+cs.getSeparatorImgTag(ctx)+"</td>");

		higher_page_ids.append(""+toreplace+"");

		
	}
	/* page name */	
	path_html.append(higher_page_ids);
	path_html.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 // Pages with the add flag register a bookmark link in the left frame's LastVisitedModule, reached
 // through top.frames[0].frames[0].frames[0]. Each step is null-checked, so the script does
 // nothing outside that frame layout.
 if (ctx.getPageAddFlag(subMenu)) {
   String linkHtml = 
     "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + 
     "\">" + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
     ctx.getPageTitle(subMenu) + "</td></a>";

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      // Escaped because the link HTML is placed inside a single-quoted JavaScript string.
      out.print(StringUtils.escapeForJS(linkHtml));
      out.write("');\n           }\n        }\n    }\n");
 } 
      // Pushes the breadcrumb table into the parent window's path_of_active_page element when one
      // exists.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(path_html.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");

  // Hidden fields carrying the numeric page id and its string id.
  out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
  out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

	ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
	ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

	// False here when the access check near the top failed.
	if (ctx.isValid()) {

int doit = -1;

      // smartrenderer holds localized, JS-escaped messages for the client scripts.
      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
      out.write("\n\n");

BackLink backlink = new BackLink(head_req);

	// doit selects the mode, with -1 passed as its default. A value of -1 means a first visit,
	// which ignores month and year and uses the current month. Calendar.MONTH is zero based, so
	// March gives month 2.
	doit = StringUtils.checkInt(head_req.getParameter("doit"),-1);
	int month = StringUtils.checkInt(head_req.getParameter("month"),0);
	int year = StringUtils.checkInt(head_req.getParameter("year"),0);
	if (doit == -1) {
		GregorianCalendar today = new GregorianCalendar();
		month = today.get(Calendar.MONTH);
		year = today.get(Calendar.YEAR);
	}

	// Every group's "<abbr>_events" values are read. The set gives the checkbox state for the
	// selection form, while the list keeps request order and any repeats for rendering.
	HashSet selectedEvents = new HashSet();
	ArrayList listOfEvents = new ArrayList();
	for (int l_i=0; l_i<EventXML.groups.length; l_i++) {
		// check which checkbox has been tagged..
		String[] ee = head_req.getParameterValues(EventXML.groupsAbbr[l_i]+"_events");
		if (null != ee) {
			for (int eei=0; eei<ee.length; eei++) {
				selectedEvents.add(ee[eei]);
				listOfEvents.add(ee[eei]);
			}
		}
	}

  // Posts back to this same page, so a submitted form returns with doit, month, year and the event
  // parameters.
  out.println("<form method='post' action=" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_SUPPLIER_HISTORY) + " name=month_detail onsubmit='return setupForSubmit()'>");

	EventsCalendar eventCalendar = new EventsCalendar(ctx, subMenu, month, year);

  out.println(eventCalendar.getUserEventsSelectionForm(selectedEvents, "month_detail", doit)); 

	ButtonList btns = new ButtonList();

	// One search submit button bound to the month_detail form. The list is passed to the look's
	// scroller and is also printed directly.
	btns.addButton(UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_SEARCH_BUTTON), "month_detail", true, null));

  out.println(ctx.getGUIContext().getLook().getScroller(subMenu, btns));
  out.println(btns.toString());

	// Only doit 1 (events calendar) and 3 (summary table) add results; 0, 2 and other values show
	// just the form and the button.
	if (doit>0) {
		if (doit==1) {
			out.println(eventCalendar.displayEventsCalendar(listOfEvents));
		} else if (doit==3) {
			out.println(eventCalendar.getCalendarTableSummary(true, doit, listOfEvents));
		}
	}

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");

	} else {
		out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
		out.println("You do not have privilege to access this page.<br>");
		out.println(ctx.getGUIContext().getLook().endParagraph());
		// Resets the session-scoped flag so this denial does not carry over to the next page
		// requested in the session.
		ctx.setValid(true);
	}
	ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      // Client load time is measured from the initialTime set in the header script.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
 
  // Timing failures are printed and swallowed so they cannot disturb the page footer.
  try {
	stopwatchATC.stop();
      out.println("sPerformance += \"[Server (ms): " + stopwatchATC.getDiff() + "]\";");
	AustinPerformance.update(subMenu, stopwatchATC.getDiff());
  } catch (Throwable e) { e.printStackTrace(); }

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
 } catch (Throwable e) {

	// Default response for any failure in the page: a script that sends the top window to the
	// static error page.
	String forward_url = "<script language=\"JavaScript\">\n"+
		"top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
		"</script>\n";

	// handle error as it occured and redirect if needed

	try {
		if (!(e instanceof AustinException)) {
			Logger.getLogger("jsp.footer").error("Not an AustinException", e);
		}

		// Only when exception_visible is "true" and the user is an Austin user does the stack
		// trace, rendered through UtilBean.showError, replace the redirect.
		if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
			CharArrayWriter charWriter = new CharArrayWriter(1000);
			PrintWriter errorWriter = new PrintWriter(charWriter);
			e.printStackTrace(errorWriter);
			forward_url = UtilBean.showError(ctx, charWriter.toString());
			errorWriter.close();
		}
	} catch (Throwable t) {

	} finally {
		// Written from finally so a failure while logging or formatting still sends the error
		// script.
		out.println(forward_url);
	}
} finally {
	// using finally to execute as last as possible
	try {
		// Runs cleanup, ends the page timing, turns on transaction use before dump, then commits.
		// If any step throws, the context is rolled back and the error logged, and cleanUp runs
		// again in finally either way.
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
	// Runs after the database work even when it failed, pairing the earlier registerJSP.
	FuzaoThread.unregisterThread();
}
}
/* Handle jsp forwards/redirections */
if (null != ctx) {
	if (null != ctx.getGUIContext()) {
		if (ctx.getGUIContext().isJSPForwardSet()) {
			StringBuffer urlQueryParams = new StringBuffer("");
			HashMap jspForwardParams = ctx.getGUIContext().getJSPForwardParams();
			// Parameters are appended in HashMap iteration order, the first with "?" and the rest
			// with "&". For example, {a=1, b=2} may give "?a=1&b=2" or "?b=2&a=1".
			if (null != jspForwardParams && jspForwardParams.size() > 0) {
				Set pairs = jspForwardParams.entrySet();
 				int count = 0;
				for (Iterator i = pairs.iterator(); i.hasNext();) {
					Map.Entry me = (Map.Entry)i.next();
					String key = (String)me.getKey();
					String value = (String)me.getValue();
    					if (count == 0) {
						urlQueryParams.append("?" + key + "=" + value + "");
					} else {
						urlQueryParams.append("&" + key + "=" + value + "");
					}
					count++;
				}
			}
			// The query string is encoded as UTF-8 bytes and read back as ISO-8859-1, so each
			// non-ASCII character becomes one character per UTF-8 byte. An accented e, for
			// example, becomes two characters.
			String jspForwardURL = ctx.getGUIContext().getJSPForwardURL() + 
				new String(urlQueryParams.toString().getBytes("UTF-8"), "ISO8859-1");
			// clear the stored forward URL before forwarding
			ctx.getGUIContext().setJSPForwardURL(null);
			// Drops the page already buffered so only the forward target's output is sent.
			out.clear();
			pageContext.forward(jspForwardURL);
			return;
		}
	}
}
      out.write("\n");
      out.write("\n");
      out.write("\n");
    } catch (Throwable t) {
      // Clears unsent buffered output so the result of handlePageException is not mixed with
      // partial page content.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Hands the page context back to the factory on every path, including after the forwards and
      // returns above.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
