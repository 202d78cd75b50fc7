/*
 * Renders an administration page that lets a user pick companies, a maximum slash level and a
 * document path filter, then lists subtree size, document count and average document size for each
 * level in a table. _jspService first finds or creates the session-scoped context and sends the
 * user to the login page when its security context is not valid. Otherwise it writes the shared
 * header and breadcrumb, then the selection form. When the form comes back with doit=list and at
 * least one company selected, it runs one query per level until a level returns no rows. The
 * footer reports timings, commits or rolls back the DB context, and may forward to a URL the GUI
 * context asked for.
 */
package administration;

import common.error.AustinException;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;
import common.web.webobjects.Form;
import common.web.webobjects.controls.InputCtrl;
import common.web.webobjects.controls.SelectInputCtrl;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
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

/**
 * Page servlet whose static fields set the page id and form name that _jspService uses for its
 * menu, access checks, logging and URLs.
 */
public class blob_size_dist extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase {

	/**
	 * Page id used for the access check, menu and breadcrumb lookup, activity log, perf-log labels
	 * and the form's post URL. It is static but not final, so a change to it affects every
	 * request.
	 */
	static int subMenu = ResourceList.PAGE_OBJ_ADM_BLOB_SIZE_DIST;
	static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/administration/blob_size_dist.jsp#1 $";
	static final String cvsTagName = "$Name:  $";
	/**
	 * Names both the HTML form and the Form object, and is passed to the submit button so the
	 * button targets this form.
	 */
	static String FORM_NAME="blob_size_dist";

    /**
     * Handles every request in one pass: context setup, the login or access gate, header, form,
     * optional result table, footer, then an optional forward. The outer try hands any Throwable
     * to the page context's error handling and always releases the page context.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
          throws java.io.IOException, ServletException {


        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        JspWriter _jspx_out = null;

        // Any Tag still on this stack is popped and released in the outer finally.
        java.util.Stack _jspx_servletMappingStack = new java.util.Stack();

        try {
            // Checks the flag again inside the lock so that two threads arriving together call
            // _jspx_init only once.
            if (_jspx_inited == false) {
                    synchronized (this) {
                        if (_jspx_inited == false) {
                            _jspx_init();
                            _jspx_inited = true;
                        }
                    }
                }
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments are this servlet, no error page, a session is required, an 8192-character
            // buffer and autoflush on; the buffer is what lets out.clear() drop output before a
            // forward.
            pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;


			out.write( "<!--\n-- Example Vendor Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Vendor 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Example Vendor.\n-->\n\n" );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
			out.write( "\n\n" );
			out.write( "\n\n" );
			out.write( '\n' );
			out.write( "\n\n" );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
		// Set page to "don't cache"
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Expires", "-1");
		response.setHeader("Cache-Control", "no-cache");

			out.write( "\n\n" );
			out.write( "\n\n" );
				response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
			out.write( '\n' );
			Object ctx1=null;
			boolean __ctx1_newObject_ = false;

			/* ---- id = ctx ---- */
			synchronized (session) {
				ctx1 = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
				if (ctx1 == null){
					__ctx1_newObject_ = true;
					try {
						ctx1 = (common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
					} catch (ClassNotFoundException exc) {
						throw new InstantiationException(exc.getMessage());
					} catch (Exception exc) {
						throw new ServletException(" Cannot create bean of class "+"common.context.AustinContext", exc);
					}
					pageContext.setAttribute("ctx", ctx1, PageContext.SESSION_SCOPE);
				}
			}
			out.write( '\n' );
common.appsvr.current.context.FuzaoRequest fuzaoRequest1 = new common.appsvr.current.context.FuzaoRequest(request);
			// When trigo_login is present, the context is re-initialised from this request's
			// parameters before the validity check below.
			String trigo_login = common.util.StringUtils.checkString(fuzaoRequest1.getParameter("trigo_login"), null);
			if (null != trigo_login){
				((common.context.AustinContext) ctx1).initializeContextFromRequest(fuzaoRequest1);
			}
			// If the security context is not valid, the page body is skipped and the request is
			// forwarded to the login page.
			if (!((common.security.interfaces.ISecurityAuthenticationHandler)((common.context.AustinContext) ctx1).getSecurityContext()).isValid()){
				String forwardURL = null;
				// The return URL is kept only for the secure invoker page or a login request;
				// otherwise null is stored, which clears any earlier forward URL.
				if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigo_login)
				{
					// return to the requested page after login
					forwardURL = fuzaoRequest1.getRequestURI() + "?" + fuzaoRequest1.getQueryString();
				}
				((common.context.AustinContext) ctx1).getGUIContext().setJSPForwardURL(forwardURL);
			out.write( '\n' );
				// Drops the markup buffered so far so that the login page's output is not mixed
				// with it; forwarding needs a response that has not been committed.
				out.clear();
				pageContext.forward(Tools.getURL((common.context.AustinContext) ctx1, common.locale.ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
			}  else {
				try{

				// Registers the page with the thread; the matching unregisterThread call sits in
				// this branch's finally, so it runs even when rendering fails.
				FuzaoThread.registerJSP(((common.context.AustinContext) ctx1).getPageURL(subMenu));
				((common.context.AustinContext) ctx1).getPerfLog().reset();
				((common.context.AustinContext) ctx1).getPerfLog().begin("Page::"+((common.context.AustinContext) ctx1).getPageURL(subMenu));
				// Denied when the user lacks the page's "__view" action, unless this is the
				// no-privilege or sign-out page; the next line exempts several more pages.
				boolean deniedPage = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
						&& ! ((common.security.interfaces.ISecurityAccessHandler)((common.context.AustinContext) ctx1).getSecurityContext()).hasAccess(common.security.ObjectActionInfo.getObjectActionId(((common.context.AustinContext) ctx1).getPageId(subMenu)+"__view"));
				deniedPage = deniedPage && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY && subMenu != ResourceList.PAGE_OBJ_RENDERER
					&& subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

				// Also flagged when the page is marked Austin-only and the context is not an
				// Austin one.
				boolean austinPage = ((common.context.AustinContext) ctx1).getPageAustinOnlyFlag(subMenu) && !((common.context.AustinContext) ctx1).isAustin();
				// Either flag marks the context invalid, except for pages whose id starts with
				// "HELP_". An invalid context later renders the warning paragraph instead of the
				// form.
				if ((deniedPage || austinPage) && ((common.context.AustinContext) ctx1).getPageId(subMenu).indexOf("HELP_") != 0) {
					((common.context.AustinContext) ctx1).setValid(false);
				}
				((common.context.AustinContext) ctx1).getGUIContext().setCurrentSubMenu(subMenu);
				int cid = ((common.context.AustinContext) ctx1).getCompanyId();

			out.write( "\n\n" );
			out.write( '\n' );
			out.write( '\n' );
			out.write( "<!-- \n-- Example Vendor Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Vendor 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Vendor.\n--> \n" );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
			out.write( "\n\n<!-- i18n_begin by devuser1, 2004-07-19 -->\n" );
			out.write( "\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by devuser1, 2004-07-19 -->\n\n" );
			out.write( '\n' );
			out.write( '\n' );
java.lang.String cmpandstyle = "";
// With GB18030_enabled set to "on" in configuration, a font-family style is added to the popup
// cell written into the script below; otherwise cmpandstyle stays empty.
if (common.util.Configuration.getValue("GB18030_enabled", "off").equals("on"))
	cmpandstyle = "style=\"font-family:\u5b8b\u4f53-18030\"";
			out.write( "\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n" );
			out.write( "\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by devuser2, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap " );
			out.print( cmpandstyle );
			out.write( " style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n" );
com.ibm.ccd.perf.common.AustinTimer timer = new com.ibm.ccd.perf.common.AustinTimer();

                       // A locale parameter replaces the session's locale for this and later
                       // requests.
                       if(null != fuzaoRequest1.getParameter("locale")){
                               String localeStr = fuzaoRequest1.getParameter("locale");
                               String localeCountry = "";
                               String localeLanguage = "";
                               String localeVariance = "";
                               // StringTokenizer drops empty tokens, so "en_US" gives language
                               // "en", country "US" and variant "", and "de" gives language "de"
                               // with the other two parts empty.
                               StringTokenizer tokens = new StringTokenizer(localeStr, "_");
                               if(tokens.hasMoreTokens()){
                                       localeLanguage = tokens.nextToken();
                                       if(tokens.hasMoreTokens()){
                                               localeCountry = tokens.nextToken();
                                               if(tokens.hasMoreTokens()){
                                                       localeVariance= tokens.nextToken();
                                               }
                               }
                               }
                               ((common.context.AustinContext) ctx1).getLocaleContext().setLocale(new java.util.Locale(localeLanguage, localeCountry, localeVariance));
                       }

			// Bit 1 of the user's log flag turns on activity logging: one row per page view with
			// user, company, page id and time.
			if ((1 & ((common.security.interfaces.IUserData)((common.context.AustinContext) ctx1).getSecurityContext()).getLogFlag()) == 1){
				int userId = ((common.security.interfaces.IUserData)((common.context.AustinContext) ctx1).getSecurityContext()).getUserId();
				// Austin users are logged under the context's current company id; other users are
				// logged under their own company.
				int logCmp = ((common.context.AustinContext) ctx1).isAustin() ? cid : ((common.security.interfaces.IUserData)((common.context.AustinContext) ctx1).getSecurityContext()).getCompanyId();
				common.gendb.GenSecLogUseractivityTable.insert(((common.context.AustinContext) ctx1),
					new common.gendb.GenSecLogUseractivity(userId,logCmp,subMenu,new Date()));
			}

			((common.context.AustinContext) ctx1).getLocalContext().setPage(subMenu);
			((common.context.AustinContext) ctx1).getPerfLog().begin("Page::Header::"+((common.context.AustinContext) ctx1).getPageURL(subMenu));
			// if display_look is set, we'll look for that look)
			if (null != fuzaoRequest1.getParameter("display_look")){
				((common.context.AustinContext) ctx1).getGUIContext().buildLook(fuzaoRequest1.getParameter("display_look"));
			}
			out.write( "\n\n<html " );
			// Bidirectional-region locales get dir="RTL" on the html element.
			if (LocaleUtils.isBidiRegion (((common.context.AustinContext) ctx1).getLocaleContext().getLocale())){
			out.write( " dir=\"RTL\" " );
			}
			out.write( ">\n<head>\n<title>" );
			out.print( Tools.displayTitle((common.context.AustinContext) ctx1, subMenu) );
			out.write( "</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=" );
			out.print( Const.CHARSET_VALUE );
			out.write( "\">\n\n" );
			out.print( UtilBean.getHeadFont());
			out.write( "\n<script src=\"/js/tools.js\"></script>\n\n" );
			out.write( "\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n" );
			out.write( '\n' );
			out.write( '\n' );
			out.print( ((common.context.AustinContext) ctx1).getGUIContext().getLook().getStyleSheet());
			out.write( '\n' );
			out.write( '\n' );
			out.print( UtilBean.getAppFont((common.context.AustinContext) ctx1));
			out.write( '\n' );
			out.write( '\n' );
	// The fallback 1800 is passed to checkInt and applies when max_inactive_interval gives no
	// number.
	int maxInactiveInterval = common.util.StringUtils.checkInt(common.util.Configuration.getValue("max_inactive_interval"),1800);
	int second = maxInactiveInterval/6; // if maxInactiveInterval = 1800 then this second will be 300
			// The client script prompts for a session refresh once the time since the last post
			// reaches the threshold; otherwise it re-arms its timer for the remaining time. IE4
			// submits a hidden form into an iframe; other browsers use a small popup window.
			out.write( "\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= " );
			// Threshold in milliseconds: with 1800 it is (1800 - 300) * 1000 = 1500000, so the
			// prompt appears after 25 idle minutes. The message passes second/60 = 5 as its minute
			// count.
			out.print( (maxInactiveInterval-second)*1000 );
			out.write( ")\n        {\n            if (window.confirm(\"" );
			out.print( ((common.context.AustinContext) ctx1).getMessage(common.locale.ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {second/60 + ""} ) );
			out.write( "\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", " );
			out.print( (maxInactiveInterval-second)*1000 );
			out.write( ");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", " );
			out.print( (maxInactiveInterval-second)*1000 );
			out.write( "-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= " );
			out.print( (maxInactiveInterval-second)*1000 );
			out.write( ")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"" );
			out.print( ((common.context.AustinContext) ctx1).getMessage(common.locale.ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {second/60 + ""} ) );
			out.write( "\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", " );
			out.print( (maxInactiveInterval-second)*1000 );
			out.write( ");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", " );
			out.print( (maxInactiveInterval-second)*1000 );
			out.write( "-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", " );
			out.print( (maxInactiveInterval-second)*1000 );
			out.write( ");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", " );
			out.print( (maxInactiveInterval-second)*1000 );
			out.write( ");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n" );
			out.print( UtilBean.getToolbarPos((common.context.AustinContext) ctx1));
			out.write( "\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n" );
String pageLocationStr = null;
java.lang.StringBuffer mainMenuBuffer = new java.lang.StringBuffer();
java.lang.StringBuffer subMenuBuffer  = new java.lang.StringBuffer();

// The breadcrumb is built from the current page's menu up through its parent menus.
TopMenu2 curMenu = ((common.context.AustinContext) ctx1).getMenu(subMenu);
common.menu.interfaces.IColorScheme colorScheme = ((common.context.AustinContext) ctx1).getGUIContext().getColorScheme(curMenu.getColorSchemeName());

// mainMenuBuffer opens the table row; the breadcrumb cells are appended after the loop finishes.
mainMenuBuffer.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
subMenuBuffer.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
subMenuBuffer.append("<b><font color='#111111'>");
subMenuBuffer.append(curMenu.getMainPageName((common.context.AustinContext) ctx1));
subMenuBuffer.append("</font></b></td>");

// show all the main page name until there is only one menuing level
while (curMenu.getParentMenu() != null)
{
	// Each pass moves one level up and puts that level's link and a separator in front of
	// everything built so far. For a chain A > B > C on page C, the cells go from "C" to "B | C"
	// to "A | B | C".
	curMenu = curMenu.getParentMenu();
	// The top-most menu shows its own name; intermediate menus show their main page name.
	pageLocationStr = (null == curMenu.getParentMenu()) ? curMenu.getName() :
	curMenu.getMainPageName((common.context.AustinContext) ctx1);
	// Keeps the cells built so far so they can be re-appended after the new link, which gives the
	// root-first order.
	java.lang.StringBuffer oldSubMenu = subMenuBuffer;
	subMenuBuffer = new java.lang.StringBuffer();
	subMenuBuffer.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
	subMenuBuffer.append(((common.context.AustinContext) ctx1).getPageURL(curMenu.getMainPageId()));
	subMenuBuffer.append("'><b><font color='#111111'>");
	subMenuBuffer.append(pageLocationStr);
	subMenuBuffer.append("</font></b></a></td>");
	subMenuBuffer.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag((common.context.AustinContext) ctx1) + "</td>");
	subMenuBuffer.append(oldSubMenu);
}

// add the link and the tab of the layout
mainMenuBuffer.append(subMenuBuffer);
mainMenuBuffer.append("</tr></table>");

			out.write( "\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n" );
// Pages with the add flag push a bookmark link into the left frame's LastVisitedModule, but only
// when each frame in the chain exists.
boolean add = ((common.context.AustinContext) ctx1).getPageAddFlag(subMenu);
if (add){
	// this should be the link that is used to create a menu when the bookmark is used
	StringBuffer pageBuff = new StringBuffer();
	pageBuff.append("<a class=popupMenu target=rightframe href=\"" + ((common.context.AustinContext) ctx1).getPageURL(subMenu) + "\">");
	pageBuff.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
	pageBuff.append(((common.context.AustinContext) ctx1).getPageTitle(subMenu));
	pageBuff.append("</td></a>");
			out.write( "\n   page_bookmark_mylinks_submenu_id = '" );
			out.print( ((common.context.AustinContext) ctx1).getPageId(subMenu) );
			out.write( "';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('" );
			out.print( subMenu );
			out.write( "', '" );
			// The link markup is escaped with escapeForJS because it is placed inside a
			// single-quoted JavaScript string.
			out.print( StringUtils.escapeForJS(pageBuff.toString()) );
			out.write( "');\n           }\n        }\n    }\n" );

} // if (add)
			// The breadcrumb HTML replaces the contents of the parent document's
			// path_of_active_page element, if that element exists.
			out.write( "\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"" );
			out.print( mainMenuBuffer.toString() );
			out.write( "\";\n    }\n}\n\n</script>\n\n" );
			// Hidden fields carry the numeric page id and its string id in the page.
			out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
			out.println("<input type=hidden name=pageStr value='" + ((common.context.AustinContext) ctx1).getPageId(subMenu) + "'>");

			((common.context.AustinContext) ctx1).getPerfLog().end("Page::Header::"+((common.context.AustinContext) ctx1).getPageURL(subMenu));
			((common.context.AustinContext) ctx1).getPerfLog().begin("Page::Body::"+((common.context.AustinContext) ctx1).getPageURL(subMenu));
			// Only a context still valid after the access check renders the form. The else branch
			// prints a warning and sets the context valid again, because the session-scoped
			// context would otherwise stay invalid for the next page.
			if (((common.context.AustinContext) ctx1).isValid())	{
			out.write( "\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"" );
			out.print( StringUtils.escapeForJS(((common.context.AustinContext) ctx1).getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
			out.write( "\";\n  this.ITEM_MODIFIED_JS = \"" );
			out.print( StringUtils.escapeForJS(((common.context.AustinContext) ctx1).getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
			out.write( "\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n" );
			out.write( "\n\n" );
			out.write( "\n\n" );
			out.write( "\n\n" );

		// Defaults: doit is "select_cmp", so the first visit shows only the form; the level count
		// is 2; the path filter is "".
		String actionStr = common.util.StringUtils.checkString(fuzaoRequest1.getParameter("doit"), "select_cmp");
		int maxSlashLevels=StringUtils.checkInt(fuzaoRequest1.getParameter("max_slash_levels"),2);
		String docPathLike=StringUtils.checkString(fuzaoRequest1.getParameter("doc_path_like"),"");
		// The two lists are filled in parallel, so index i pairs a company's display name with its
		// id string; setSorted(false) keeps the order the query returned.
		common.gendb.GenSecCmpCompany[] companies = common.gendb.GenSecCmpCompanyTable.getAllOrderByTypeName(((common.context.AustinContext) ctx1));
		java.util.ArrayList cmpNames = new java.util.ArrayList();
		java.util.ArrayList cmpIds = new java.util.ArrayList();
		for (int i=0; i< companies.length; i++){
			cmpNames.add(companies[i].getCompanyName());
			cmpIds.add (companies[i].getCompanyId()+"");
		}
		SelectInputCtrl cmpList = new SelectInputCtrl(((common.context.AustinContext) ctx1), "cmp", cmpNames, cmpIds, false, true);
		cmpList.setSize(5);
		cmpList.setSorted(false);
		// On the first visit every company option is selected at start.
		if (actionStr.equals("select_cmp")) cmpList.init(cmpList.getOptionValues());
		InputCtrl[] inputCtrls = new InputCtrl[]{ cmpList};
		Form form = new Form(((common.context.AustinContext) ctx1), fuzaoRequest1, FORM_NAME, inputCtrls);
		// Renders the controls as returned by the Form rather than the original array.
		InputCtrl[] ctrls = (InputCtrl[])form.getCtrls ().toArray (new InputCtrl[0]);
		ButtonList buttonList = new ButtonList();
		out.println("<form method=post name='"+FORM_NAME+"' action='" + Tools.getURL(((common.context.AustinContext) ctx1), subMenu) + "' onsubmit='return true;'>");
		// Every submit of this form sets doit to list, which is the only action that runs the
		// queries below.
		out.println("<input type=hidden name=doit value=list>");
		//display the selection
		out.println("<table cellspacing=0 cellpadding=0 border=0 style=\"border-style:solid; border-width:1; border-color:#343434\">");
		out.println("<tr bgcolor='#b4b4b4'>");
		out.println("<td><b>&nbsp;"+((common.context.AustinContext) ctx1).getMessage(ResourceList.GENERAL_INFO_SELECT_COMP).toString()+ "&nbsp;</b></td><td bgcolor='#747474' width=1></td>");
		out.println("<td><b>&nbsp;"+((common.context.AustinContext) ctx1).getMessage(ResourceList.GENERAL_INFO_MAX_SLASH_LEVEL).toString()+ "&nbsp;</b></td><td bgcolor='#747474' width=1></td>");
		out.println("<td><b>&nbsp;"+((common.context.AustinContext) ctx1).getMessage(ResourceList.GENERAL_INFO_DOC_PATH_LIKE).toString()+ "&nbsp;</b></td>");

		out.println("</tr><tr bgcolor='#ffffff'>");
		out.println("<td>");
		for (int i=0; i<ctrls.length;i++){
			out.println(ctrls[i].toString());
		}
		out.println("</td><td bgcolor='#747474' width=1></td>");
		out.println("<td valign='top'>&nbsp;");
		// The level count is echoed back unescaped as a number; the free-text path filter on the
		// next input goes through escapeHtmlAttr because it sits inside a double-quoted attribute.
		out.println("<input class=\"form\" type=text size=2 name=max_slash_levels value="+maxSlashLevels+">");
		out.println("&nbsp;</td><td bgcolor='#747474' width=1></td>");
		out.println("<td valign='top'>&nbsp;");
		out.println("<input class=\"form\" type=text size=30 name=doc_path_like value=\""+escapeHtmlAttr(docPathLike)+"\">");
		out.println("&nbsp;</td>");

		out.println("</tr></table>");
		out.println("<br>");
		buttonList.addButton(UtilBean.getSubmitButton(((common.context.AustinContext) ctx1), ((common.context.AustinContext) ctx1).getImage(ResourceList.COMMON_IMAGE_SEARCH_BUTTON),FORM_NAME, true, null));


		// Selected company ids as strings; an empty array skips the table even when doit is list.
		String[] selectedOptions = cmpList.getSelectedValues();
		if (actionStr.equals("list") && selectedOptions.length>0) {
			// Four columns (path, subtree size, subtree count, average size) with widths 85/5/5/5
			// percent; only the path column is sortable.
			TableBean tb = new TableBean(fuzaoRequest1, ((common.context.AustinContext) ctx1), subMenu,((common.context.AustinContext) ctx1).getMessage(ResourceList.GENERAL_INFO_DOC_SIZE_DIST).toString(),4,
				new String[] {((common.context.AustinContext) ctx1).getMessage(ResourceList.GENERAL_INFO_DOC_PATH).toString(),
					((common.context.AustinContext) ctx1).getMessage(ResourceList.GENERAL_INFO_SUBTREE_SIZE).toString(),
					((common.context.AustinContext) ctx1).getMessage(ResourceList.GENERAL_INFO_SUBTREE_NUMBER).toString(),
					((common.context.AustinContext) ctx1).getMessage(ResourceList.GENERAL_INFO_AVG_SUBTREE_DOC_SIZE).toString()},
				new String[] {"85%","5%","5%","5%"},
				"");
				tb.setSortColumns(new boolean[]{true,false,false,false});
			String cmpIdStrInSQL="";
			StringBuffer cmpList2=new StringBuffer();
			for (int i=0;i<selectedOptions.length;i++){
				// Each id is prefixed with a comma and appended, then the first comma is cut off.
				// Ids "3" and "7" give ",3,7" and then "3,7". The length > 0 guard above keeps
				// substring(1) from running on an empty buffer.
				cmpIdStrInSQL=","+selectedOptions[i];
				cmpList2.append(cmpIdStrInSQL);
			}
			cmpIdStrInSQL=cmpList2.substring(1);

			    // dbTable and the "@@" marker are handed to SQLConstJSP, which builds the SQL for
			    // each level; their meaning lives there.
			    String dbTable="1";
			    String dbTableVar="@@";
			boolean foundResult=true;
			NumberFormat fmt=new DecimalFormat();

				// The base query for the selected companies and path filter is built once, then
				// adapted for each level inside the loop.
				String sqlToExecute=common.util.SQLConstJSP.getBlobDistQueryString(dbTableVar, cmpIdStrInSQL, docPathLike);
			   // Levels run from 1 to maxSlashLevels and stop early at the first level whose query
			   // returns no rows. A maxSlashLevels of 0 or less runs no query and shows an empty
			   // table.
			   for (int jj=1; foundResult && jj<=maxSlashLevels;jj++){
				// Each level adds its own header row, labelled with the level number, before its
				// data rows.
				tb.addHeader(new String[] {((common.context.AustinContext) ctx1).getMessage(ResourceList.GENERAL_INFO_NO_OF_SLASH_LEVEL).toString()+jj,
				((common.context.AustinContext) ctx1).getMessage(ResourceList.GENERAL_INFO_SUBTREE_SIZE).toString(),
				((common.context.AustinContext) ctx1).getMessage(ResourceList.GENERAL_INFO_SUBTREE_NUMBER).toString(),
				((common.context.AustinContext) ctx1).getMessage(ResourceList.GENERAL_INFO_AVG_SUBTREE_DOC_SIZE_WITHOUT_BYTES).toString()
				});
				// The per-level SQL uses the current dbTable and the level number jj as text.
				String sqlToExe= common.util.SQLConstJSP.getBlobDistQueryToExecute(dbTable, sqlToExecute, dbTableVar, jj+"");
		   // dbTable is replaced by what getCurrentPlaceHolder returns for it, so the next level's
		   // query is built with the new value.
		   dbTable=common.util.SQLConstJSP.getCurrentPlaceHolder(dbTable);
					// Each result row is read as path, subtree size, subtree count and average
					// size, in that column order.
					String myRsQuery[][]=((common.context.AustinContext) ctx1).getDBContext().executeQuery(sqlToExe);
					if (myRsQuery.length>0){
						for (int k=0;k<myRsQuery.length;k++){
							// Rows with an empty path are skipped, but they still count as a found
							// result, so the loop goes on to the next level.
							String dp =common.util.StringUtils.checkString(myRsQuery[k][0],"");
							if (dp.equals("")) continue;
							// Values that do not parse become 0. The default DecimalFormat uses
							// the JVM locale's grouping, so 1234567 shows as "1,234,567" in a US
							// locale.
							String ss=fmt.format(common.util.StringUtils.checkLong(myRsQuery[k][1],0));
							String sn=fmt.format(common.util.StringUtils.checkLong(myRsQuery[k][2],0));
							String as=fmt.format(common.util.StringUtils.checkDouble(myRsQuery[k][3],0));
							tb.addRow(new String[] {dp,ss,sn,as});
						}
					}else foundResult=false;
			   }
				out.println("<p>");
				out.println(tb.displayTable());
		}
		// The scroller wraps the button list and is written inside the form, before the form
		// closes; TableBean's own form is written after it.
		out.println(((common.context.AustinContext) ctx1).getGUIContext().getLook().getScroller(subMenu, buttonList));
		out.println(buttonList);
		out.println("</form>");
		out.println(TableBean.displayForm(((common.context.AustinContext) ctx1), fuzaoRequest1, subMenu, true));

	out.write( "\n\n" );
	out.write( '\n' );
	out.write( '\n' );
	out.write( '\n' );
	out.write( "\n\n\n<!-- start footer -->\n\n" );
	} else  { // not valid
		out.println(((common.context.AustinContext) ctx1).getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
		out.println("You do not have privilege to access this page.<br>");
		out.println(((common.context.AustinContext) ctx1).getGUIContext().getLook().endParagraph());
		((common.context.AustinContext) ctx1).setValid(true);
	}
	((common.context.AustinContext) ctx1).getPerfLog().end("Page::Body::"+((common.context.AustinContext) ctx1).getPageURL(subMenu));
			// Client time is measured from initialTime, set in the first inline script; server
			// time is appended from the timer created before the header.
			out.write( "\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n" );
			// A failure while stopping the timer or recording performance is only printed, so the
			// rest of the footer still renders.
			try {
				timer.stop();
		out.println("sPerformance += \"[Server (ms): "+timer.getDiff()+"]\";");
				com.ibm.ccd.perf.common.AustinPerformance.update(subMenu, timer.getDiff());
			} catch(Throwable e) {
				e.printStackTrace();
			}
			out.write( "\n" );
			out.write( "// alert(sPerformance);\n</script>\n\n" );
			out.println(((common.context.AustinContext) ctx1).getGUIContext().getLook().displayBottomRow(subMenu));
			out.write( "       \n\n</body>\n</html>\n" );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );
			out.write( "\n\n" );
			out.write( '\n' );
			} catch  (Throwable e) {
				// By default the error script sends the top window to the static error page.
				String eScript = "<script language=\"JavaScript\">\n" +
					  "top.document.location.href = \""+ Tools.getURL(((common.context.AustinContext) ctx1), ResourceList.PAGE_OBJ_STATIC_ERROR) +"\"\n" +
					  "</script>\n";
			  try {
				  // Only exceptions that are not AustinException are logged here.
				  if (!(e instanceof AustinException)) Logger.getLogger("jsp.footer").error("Not an AustinException", e);
				  // When exception_visible is "true" and the context is an Austin one, the stack
				  // trace is shown through showError instead of the redirect.
				  if ("true".equals(Configuration.getValue("exception_visible", "")) && ((common.context.AustinContext) ctx1).isAustin() ) {
					  CharArrayWriter cw = new CharArrayWriter(1000);
					  PrintWriter pw = new PrintWriter(cw);
					  e.printStackTrace(pw);
					  eScript = UtilBean.showError(((common.context.AustinContext) ctx1), cw.toString());
					  pw.close();
				  }
			  } catch(Throwable ee) {
			  } finally{
			// Printed in a finally, so whichever script is ready goes out even if logging or
			// building the trace fails.
			out.println(eScript);
			  }
			} finally {
				// Performance logging ends, useTransaction is called, the perf log is dumped and
				// the DB context is committed, in that order. Any failure rolls back and is
				// logged, and cleanUp runs again either way.
				try {
					((common.context.AustinContext) ctx1).getDBContext().cleanUp();
					((common.context.AustinContext) ctx1).getPerfLog().end("Page::"+((common.context.AustinContext) ctx1).getPageURL(subMenu));
					((common.context.AustinContext) ctx1).getDBContext().useTransaction();
					((common.context.AustinContext) ctx1).getPerfLog().dump();
					((common.context.AustinContext) ctx1).getDBContext().commit();
				} catch (Throwable e){
				((common.context.AustinContext) ctx1).getDBContext().rollback();
				e.printStackTrace();
				Logger.getLogger("jsp.footer").error("Performance: rollback", e);
				} finally {
					((common.context.AustinContext) ctx1).getDBContext().cleanUp();
				}
				// Pairs with registerJSP at the start of this branch.
				FuzaoThread.unregisterThread();

			}
			// A forward URL set on the GUI context during the page, or left from an earlier
			// request, sends this request there after the page has rendered.
			if (null != ctx1 && null != ((common.context.AustinContext) ctx1).getGUIContext() && ((common.context.AustinContext) ctx1).getGUIContext().isJSPForwardSet()){

				StringBuffer sb = new StringBuffer("");
				HashMap jspForwardParams = ((common.context.AustinContext) ctx1).getGUIContext().getJSPForwardParams();
				// Parameters are joined as "?a=1&b=2", with "?" before the first and "&" before
				// the rest, in HashMap iteration order; values are appended as they are.
				if (null != jspForwardParams && jspForwardParams.size() > 0){
					Iterator itr = jspForwardParams.entrySet().iterator();
					int cnt = 0;
					while (itr.hasNext())
					{
						Map.Entry entry = (Map.Entry)itr.next();
						String paramName = (String)entry.getKey();
						String paramValue = (String)entry.getValue();
						if (cnt == 0)
							sb.append("?" + paramName + "=" + paramValue + "");
						else
							sb.append("&" + paramName + "=" + paramValue + "");
						cnt++;
					}
				}
				String urlToForward = ((common.context.AustinContext) ctx1).getGUIContext().getJSPForwardURL() +
					// the parameter string's UTF-8 bytes are passed on read as ISO8859-1
					new String(sb.toString().getBytes("UTF-8"), "ISO8859-1");
				((common.context.AustinContext) ctx1).getGUIContext().setJSPForwardURL(null);		//set the JSP forward URL to null
				// Clears the URL before forwarding so that the next request in this session does
				// not forward again, and drops the buffered page so only the target's output is
				// sent.
				out.clear();
				pageContext.forward(urlToForward);
				// Returns right after the forward so no more markup is written.
				return;
			}

			out.write( '\n' );
			out.write( '\n' );
			out.write( '\n' );

				}
            } catch (Throwable t) {
                    // Restores the page's original writer and clears its buffer, if there is one,
                    // before the page context handles the exception.
                    out = _jspx_out;
                    if (out != null && out.getBufferSize() != 0)
                        out.clearBuffer();
                    if (pageContext != null) pageContext.handlePageException(t);
            } finally {

                while (!_jspx_servletMappingStack.empty())((Tag)_jspx_servletMappingStack.pop()).release();
                // The page context is released in every case, including after a forward.
                if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
            }
    }

  // escapes text for use inside a quoted HTML attribute value
  private static String escapeHtmlAttr(String value) {
    // String.valueOf turns null into the text "null", so a null input is written as that word
    // rather than failing.
    String text = String.valueOf(value);
    StringBuffer escaped = new StringBuffer();
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // Replaces the five characters that could end or break a quoted attribute; for example,
      // a"b<c becomes a&quot;b&lt;c, and every other character is copied as it is.
      switch (c) {
        case '&': escaped.append("&amp;"); break;
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '"': escaped.append("&quot;"); break;
        case '\'': escaped.append("&#39;"); break;
        default: escaped.append(c);
      }
    }
    return escaped.toString();
  }

  // Initialize global variables
  private static boolean _jspx_inited = false;
  /**
   * Has an empty body; _jspService calls it under a lock the first time, before it sets
   * _jspx_inited.
   */
  public final void _jspx_init() throws JspException {
    }

  }
