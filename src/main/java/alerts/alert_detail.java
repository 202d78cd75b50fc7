/*
 * Serves the alert detail page. It looks up an alert by the alert_id parameter and shows its
 * group, time, level icon, event description, condition and message text in a two-column table.
 * Every step works through the session-scoped context bean "ctx": first login is checked, then
 * page privileges. After that the shared header is written, with the breadcrumb path and the
 * session-timeout script, then the body and a footer with timing script. The inner finally block
 * always ends the performance log, commits or rolls back the database context and unregisters the
 * thread. After that a pending forward set on the GUI context is followed.
 */
package alerts;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.error.AustinException;
import common.event.Alerts;
import common.event.EventXML;
import common.gendb.GenEvtActActionables;
import common.gendb.GenEvtActActionablesTable;
import common.gendb.GenEvtAldAlertDescription;
import common.gendb.GenEvtAldAlertDescriptionTable;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.selectBeans.BackLink;
import common.util.Checks;
import common.util.Const;
import common.util.LocaleUtils;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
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

public class alert_detail extends HttpJspBase {

	/**
	 * Page id for this screen. It selects the page URL, the page id string, the menu, the
	 * privilege check and the performance statistics.
	 */
	static int subMenu = ResourceList.PAGE_OBJ_ALERT_DETAIL;
	static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/alerts/alert_detail.jsp#1 $";
	static final String cvsTagName = "$Name$";

	/**
	 * Set to true once _jspx_init has run. It is tested twice in _jspService so that the lock is
	 * only taken until the first request finishes initialising.
	 */
	static private boolean _jspx_inited = false;

	/**
	 * This function replaces the five HTML-special characters with entities so that stored text
	 * shows as literal text; for example <b> becomes &lt;b&gt;. A null input is returned as null.
	 */
	private static String escapeHtml(String s) {
		// A null input is returned unchanged, so callers may pass database fields that can be
		// null.
		if (s == null) {
			return null;
		}
		// The capacity starts at the input length. The buffer grows when entities expand the text,
		// for example a single '&' becomes five characters.
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	/**
	 * Initialisation hook with no body. _jspService calls it at most once, guarded by
	 * _jspx_inited.
	 */
	public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
	}

	/**
	 * Handles each request. It obtains the page context and the session bean, then writes the
	 * whole page into the buffered JspWriter. It may instead forward to the login page or to a
	 * forward URL stored on the GUI context.
	 */
	public void _jspService(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException, ServletException {

		JspFactory _jspxFactory = null;
		javax.servlet.jsp.PageContext pageContext = null;
		HttpSession session = null;
		JspWriter out = null;


		try {
			// Double-checked test: the unsynchronised check skips the lock after initialisation,
			// and the inner check stops two threads that both waited from running _jspx_init
			// twice.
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
			// The page context is created with a session, an 8192-byte buffer and autoflush.
			// Because output is buffered, the later out.clear() calls can drop the text written so
			// far before a forward, as long as the buffer has not yet been flushed.
			pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
			pageContext.getServletContext();
			pageContext.getServletConfig();
			session = pageContext.getSession();
			out = pageContext.getOut();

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
			out.write("\n\n\n");
			out.write("\n\n");



			out.write("\n");
			out.write("\n\n");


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
			// These three headers stop browsers and proxies from caching the page, so alert data
			// is fetched fresh each time.
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "-1");
			response.setHeader("Cache-Control", "no-cache");
			out.write("\n\n");
			out.write("\n\n");
			// This replaces the ISO-8859-1 content type set above with the configured character
			// set. It has to run before any output is committed to take effect.
			response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
			out.write("\n");

			//  bean
			common.context.AustinContext ctx = null;
			// Locking on the session means two parallel requests from one user cannot each create
			// a separate context bean; the second one finds the bean the first stored.
			synchronized (session) {
				ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
				if (ctx == null) {
					try {
						ctx = (common.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
					} catch (ClassNotFoundException exc) {
						// A missing class becomes an InstantiationException. Like the
						// ServletException below, it reaches the outer catch and goes to
						// handlePageException.
						throw new InstantiationException(exc.getMessage());
					} catch (Exception exc) {
						throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
					}
					pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
				}
			}
			out.write("\n");

			common.appsvr.current.context.FuzaoRequest fuzao_request = new common.appsvr.current.context.FuzaoRequest(request);
			// The default null makes trigo_login null when checkString falls back to its default,
			// and the tests below rely on that.
			String trigo_login = StringUtils.checkString(fuzao_request.getParameter("trigo_login"), null);

			if (null != trigo_login)
			{
				// When a login parameter arrives with the request, the context is rebuilt from it
				// before validity is checked, so the same request can log the user in.
				ctx.initializeContextFromRequest(fuzao_request);
			}

			// An unauthenticated user is sent to the login page, and none of the page work, thread
			// registration or performance logging below takes place.
			if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
			{
				String forwardURL = null;
				// A return URL is kept only for a login request or the secure invoker page.
				// Otherwise null is stored, which clears any earlier forward URL.
				if((subMenu==ResourceList.PAGE_OBJ_SECURE_INVOKER)||(null != trigo_login))
				{
					forwardURL = fuzao_request.getRequestURI() + "?" + fuzao_request.getQueryString();
				}
				ctx.getGUIContext().setJSPForwardURL(forwardURL);
				out.write("\n");

				// Discards the buffered header output. A forward needs a response whose body has
				// not been committed.
				out.clear();
				pageContext.forward(common.menu.Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
				return;
			}

			try
			{
				// Registers this page with the thread helper. The inner finally block undoes this
				// with unregisterThread.
				common.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
				// The "Page::" timing begun here ends in the inner finally block, so it covers the
				// header, the body and the error handling.
				ctx.getPerfLog().reset();
				ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));
				boolean invalid_privilege = false;
				// Access is denied when the user lacks the "<pageId>__view" action and the page is
				// not in the exempt list, for example the no-privilege or sign-out pages.
				if((subMenu!=ResourceList.PAGE_OBJ_NO_PRIVILEGE)&&(subMenu!=ResourceList.PAGE_OBJ_SIGN_OUT)
					&&(!((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")))
					&&(subMenu!=ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
					&&(subMenu!=ResourceList.PAGE_OBJ_RENDERER)
					&&(subMenu!=ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
					&&(subMenu!=ResourceList.PAGE_OBJ_SIGN_OUT))
				{
					invalid_privilege = true;
				}
				boolean invalid_ic = false;
				// Pages flagged Austin-only are refused to any context where isAustin() is false.
				if ((ctx.getPageAustinOnlyFlag(subMenu))&&(!ctx.isAustin()))
				{
					invalid_ic = true;
				}
				if ((invalid_privilege) || invalid_ic) {
					// A page id starting with "HELP_" gives indexOf 0, so help pages keep the
					// context valid. Any other denied page sets it invalid, which selects the
					// warning branch further down.
					if(ctx.getPageId(subMenu).indexOf("HELP_") != 0) {   // HELP pages do not display error messages
						ctx.setValid(false);
					}
				}
				ctx.getGUIContext().setCurrentSubMenu(subMenu);
				// The company id is read here so the activity log below can use it for users for
				// whom isAustin() is true.
				int i_com_id = ctx.getCompanyId();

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
				out.write("\n\n<!-- i18n_begin by devone, 2004-07-19 -->\n");
				out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by devone, 2004-07-19 -->\n\n");
				out.write("\n");
				out.write("\n");

				String sGB = "";
				// When the GB18030_enabled setting is "on", sGB holds a font-family style
				// attribute that is inserted into the popup table cell of the show() script.
				// Otherwise nothing is inserted.
				if (common.util.Configuration.getValue("GB18030_enabled", "off").equals("on"))
				{
					sGB = "style=\"font-family:\u5b8b\u4f53-18030\"";
				}

				out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
				// show() renders the selected option text twice in a popup. The first render
				// measures the text's scroll width; the popup is then shown again at that width
				// near the mouse position.
				out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by devtwo, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
				out.print( sGB  );
				out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

				//  Perfomance Timer
				AustinTimer timer = new AustinTimer();

				// Splits a locale parameter on underscores into language, country and variant,
				// with missing parts left empty. For example "fr_CA" gives language "fr", country
				// "CA" and variant "". StringTokenizer skips empty tokens, so "_CA" gives language
				// "CA".
				if (null != fuzao_request.getParameter("locale"))
				{
					String newLocale = fuzao_request.getParameter("locale");
					String country = "";
					String lang = "";
					String variant = "";
					StringTokenizer st  = new StringTokenizer(newLocale, "_");
					if (st.hasMoreElements())
					{
						lang = st.nextToken();
						if (st.hasMoreElements())
						{
							country = st.nextToken();
							if (st.hasMoreElements())
							{
								variant = st.nextToken();
							}
						}
					}
					ctx.getLocaleContext().setLocale(new Locale(lang, country, variant));
				}

				// Bit 0 of the user's log flag turns on activity logging. A user for whom
				// isAustin() is true is logged under the context's company, and any other user
				// under their own company.
				if((((common.security.interfaces.IUserData)ctx.getSecurityContext()).getLogFlag()&1)==1)
				{
					int userId = ((common.security.interfaces.IUserData)ctx.getSecurityContext()).getUserId();
					int cmpId;
					if(ctx.isAustin())
						cmpId = i_com_id;
					else
						cmpId = ((common.security.interfaces.IUserData)ctx.getSecurityContext()).getCompanyId();
					common.gendb.GenSecLogUseractivityTable.insert(ctx, new common.gendb.GenSecLogUseractivity(userId, cmpId, subMenu, new Date()));
				}
				ctx.getLocalContext().setPage(subMenu);
				ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));
				// A display_look parameter rebuilds the GUI look before the header and stylesheet
				// are written from it.
				if (null != fuzao_request.getParameter("display_look"))
				{
					ctx.getGUIContext().buildLook(fuzao_request.getParameter("display_look"));
				}

				out.write("\n\n<html ");
				// Locales from bidirectional regions get dir="RTL" on the html element.
				if(LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) { out.write(" dir=\"RTL\" "); }
				out.write(">\n<head>\n<title>");
				out.print(common.menu.Tools.displayTitle(ctx, subMenu));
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

				// The inactivity limit is in seconds, and the warning comes one sixth of it early.
				// With the default 1800 the warning time is 300, and each timer fires after
				// (1800-300)*1000 = 1500000 ms, with the message showing 300/60 = 5 minutes.
				// Integer division truncates: a limit of 100 gives 16 seconds and shows 0 minutes.
				int iMaxInactive = StringUtils.checkInt(common.util.Configuration.getValue("max_inactive_interval"), 1800);
				int iTimeToWarn = iMaxInactive/6;
				// If the idle time has passed the threshold, the script asks the user and submits
				// a form to keep the session alive; otherwise it schedules itself again for the
				// remaining time. IE4 uses a hidden iframe form, other browsers a small popup
				// window.
				out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
				out.print((iMaxInactive-iTimeToWarn)*1000 );
				out.write(")\n        {\n            if (window.confirm(\"");
				out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{Integer.toString(iTimeToWarn/60)}));
				out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
				out.print((iMaxInactive-iTimeToWarn)*1000);
				out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
				out.print((iMaxInactive-iTimeToWarn)*1000);
				out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
				out.print((iMaxInactive-iTimeToWarn)*1000);
				out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
				out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{Integer.toString(iTimeToWarn/60)}));
				out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
				out.print((iMaxInactive-iTimeToWarn)*1000);
				out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
				out.print((iMaxInactive-iTimeToWarn)*1000);
				out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
				out.print((iMaxInactive-iTimeToWarn)*1000);
				out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
				out.print((iMaxInactive-iTimeToWarn)*1000);
				out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
				out.print(UtilBean.getToolbarPos(ctx));
				out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");


				// Builds the breadcrumb as one table row. suffix starts with the current page's
				// name in bold, in a cell that takes the remaining width.
				StringBuffer pathBuffer = new StringBuffer();
				StringBuffer suffix = new StringBuffer();
				common.menu.TopMenu2 parentMenu = ctx.getMenu(subMenu);
				common.menu.interfaces.IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(parentMenu.getColorSchemeName());

				pathBuffer.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
				suffix.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
				suffix.append("<b><font color='#111111'>");
				suffix.append(parentMenu.getMainPageName(ctx));
				suffix.append("</font></b></td>");

				// Each pass moves one menu up and puts that ancestor's link and a separator in
				// front of what was built so far, so the final row reads from the root downwards.
				// For the path Root > Sub > this page the cells are Root, separator, Sub,
				// separator, this page.
				while (parentMenu.getParentMenu()!=null)
				{
					parentMenu = parentMenu.getParentMenu();
					// The topmost menu shows its own name, while intermediate menus show the name
					// of their main page.
					String name = (parentMenu.getParentMenu()==null) ? parentMenu.getName() : parentMenu.getMainPageName(ctx);
					// temp keeps the cells already built so they can be appended after the newly
					// prepended ancestor cell.
					StringBuffer temp = suffix;
					suffix = new StringBuffer();
					suffix.append("<td valign='middle' nowrap style='font-size:7pt'>");
					suffix.append("<a target=rightframe href='");
					suffix.append(ctx.getPageURL(parentMenu.getMainPageId()));
					suffix.append("'>");
					suffix.append("<b><font color='#111111'>");
					suffix.append(name);
					suffix.append("</font></b></a></td>");
					suffix.append(new StringBuffer().append("<td valign='middle'>").append(colorScheme.getSeparatorImgTag(ctx)).append("</td>").toString());
					suffix.append(temp);
				}
				pathBuffer.append(suffix);

				pathBuffer.append("</tr></table>");

				out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

				// For pages with the add flag, a script adds a link to this page to the
				// last-visited list in the left navigation frame, if the nested frames and list
				// exist. The link is escaped so it can sit inside a single-quoted JavaScript
				// string.
				if (ctx.getPageAddFlag(subMenu))
				{
					String new_link = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) +
										"\">" + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
										ctx.getPageTitle(subMenu) + "</td></a>";
					out.write("\n   page_bookmark_mylinks_submenu_id = '");
					out.print(ctx.getPageId(subMenu) );
					out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
					out.print(subMenu);
					out.write("', '");
					out.print(StringUtils.escapeForJS(new_link));
					out.write("');\n           }\n        }\n    }\n");
				}

				// Copies the breadcrumb HTML into the parent window's path_of_active_page element.
				// The breadcrumb uses single-quoted attributes so that it fits inside this
				// double-quoted JavaScript string.
				out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
				out.print(pathBuffer.toString());
				out.write("\";\n    }\n}\n\n</script>\n\n");


				// Writes both the numeric page id and its string id into the page as hidden
				// fields.
				out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
				out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

				ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));
				ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));
				// An invalid context shows only a privilege warning in place of the alert. The
				// flag is then set back to true because the context lives in the session and would
				// otherwise affect the next page.
				if (!ctx.isValid())
				{
					out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
					out.println("You do not have privilege to access this page.<br>");
					out.println(ctx.getGUIContext().getLook().endParagraph());
					ctx.setValid(true);
				}
				else
				{

					// Localised messages are escaped for JavaScript before being placed in
					// double-quoted script strings.
					out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
					out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
					out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
					out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
					out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
					out.write("\n\n\n");

	// Icon file per alert level
	HashMap alertLevelHash = new HashMap();
    alertLevelHash.put(common.enum_.gen.AlertLevelEnum.ERROR_ENUM.db, "alert_error_icon.gif");
    alertLevelHash.put(common.enum_.gen.AlertLevelEnum.INFORMATION_ENUM.db, "alert_info_icon.gif");
    alertLevelHash.put(common.enum_.gen.AlertLevelEnum.SYSTEM_ENUM.db, "alert_system_icon.gif");
    alertLevelHash.put(common.enum_.gen.AlertLevelEnum.WARNING_ENUM.db, "alert_warning_icon.gif");

	// initialize GUI Stuff
	BackLink backLink = new BackLink(fuzao_request);
	// Converts the alert_id request parameter to an int through Checks.checkActionableId. That
	// value is used for the database lookup and the hidden field below.
	int alert_id = Checks.checkActionableId(fuzao_request.getParameter("alert_id"));

	// Adds a back link to this page that carries the alert id as a hidden field. backLinkWithId
	// writes that trail into the document form below, while the original backLink renders the back
	// table.
	BackLink backLinkWithId = backLink.addNewLink(common.menu.Tools.getURL(ctx,subMenu), ctx.getMessage(ResourceList.ALERTS_INFO_ALERT_DETAIL).toString(), "<input type=hidden name=alert_id value=" + alert_id + ">");
	((common.security.interfaces.IUserData)ctx.getSecurityContext()).getEffCmpId();

    try
	{
		// The actionable is looked up within the context company, and its description is found
		// through the description sub-id. An AustinException from either lookup shows an error in
		// place of the table; any other exception reaches the outer Throwable handler.
		GenEvtActActionables actionable = GenEvtActActionablesTable.getById(ctx, ctx.getCompanyId(), alert_id);
		GenEvtAldAlertDescription alertDesc = GenEvtAldAlertDescriptionTable.getById(ctx, actionable.getDescSubId());
        // An index of -1 from EventXML.getEventId gives the "none available" message. Otherwise
        // the localised description is resolved through EventXML.eventDesc at that index.
        int index = EventXML.getEventId(alertDesc.getEventName());
        String eventDescription = (index == -1 ? ctx.getMessage(ResourceList.ALERTS_INFO_NONE_AVAILABLE).toString() : ctx.getMessage(ResourceList.getId(EventXML.eventDesc[index])).toString());
		// Two-column table whose title is the HTML-escaped alert description.
		TableBean table = new TableBean(fuzao_request,
									    ctx,
					  				    subMenu,
									    escapeHtml(alertDesc.getAlertDescription()),
									    2,
									    null,
									    null,
									    "");
        // The raw group name is shown escaped unless it matches an entry in EventXML.groups. In
        // that case the first match is replaced by the localised text found through the
        // groupsIndex entry at the same position.
        String group = actionable.getEventGroupName();
		String groupDesc = escapeHtml(group);
		for(int i=0; i<EventXML.groups.length; i++)  {
			if(group.equals(EventXML.groups[i])) {
				groupDesc = ctx.getMessage(ResourceList.getId(EventXML.groupsIndex[i])).toString();
				break;
			}
		}

		// First row: the group name in bold, with the alert time formatted by the user's date
		// settings.
		table.addRow(new String[] {"<b><font size=3>" + groupDesc + "</font></b>", ctx.getDateContext().formatDateAsUserSpecified(actionable.getTimeStamp(), true)});
		table.addRow(new String[] {ctx.getMessage(ResourceList.ALERTS_INFO_LEVEL).toString(), ctx.getMessage(ResourceList.ALERTS_INFO_SYSTEM_DESCRIPTION).toString()});
        String alertLevelImg = null;
		// The level is lower-cased and then compared with each enum's db value, so the check
		// ignores case. Each match picks the image string for that level.
		if(actionable.getLevel().toLowerCase().equals(common.enum_.gen.AlertLevelEnum.ERROR_ENUM.db))	{
			alertLevelImg = ctx.getImageString(ResourceList.ALERTS_IMAGE_ALERT_ERROR_NEW_ICON, "center", 0);
		}
		else if(actionable.getLevel().toLowerCase().equals(common.enum_.gen.AlertLevelEnum.INFORMATION_ENUM.db))	{
			alertLevelImg = ctx.getImageString(ResourceList.ALERTS_IMAGE_ALERT_INFO_NEW_ICON, "center", 0);
		}
		else if(actionable.getLevel().toLowerCase().equals(common.enum_.gen.AlertLevelEnum.SYSTEM_ENUM.db))	{
			alertLevelImg = ctx.getImageString(ResourceList.ALERTS_IMAGE_ALERT_SYSTEM_ICON, "center", 0);
		}
		else if(actionable.getLevel().toLowerCase().equals(common.enum_.gen.AlertLevelEnum.WARNING_ENUM.db))	{
			alertLevelImg = ctx.getImageString(ResourceList.ALERTS_IMAGE_ALERT_WARNING_ICON, "center", 0);
		}
		table.addRow(new String[] {"<center>" + alertLevelImg + "</center>",
								   "<b><font>" + eventDescription + "</font></b>"});
		// The condition text takes both columns, as the span array {2} requests.
		table.addRow(new String[] {"" + Alerts.displayCondition(ctx, alertDesc.getCondition())}, new int[] {2});
		// The event message is escaped so that stored text cannot add markup to the page.
		table.addRow(new String[] {ctx.getMessage(ResourceList.ALERTS_INFO_EVENT_MESSAGE).toString(), escapeHtml(actionable.getText())});
    	out.println(table.displayTable());
	} catch (AustinException shm) {
		// A failed lookup replaces the table with an error message, and the back link and forms
		// below are still written.
		out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.ALERT_ERROR_RETRIEVING_ALERT).toString(), shm));
	}

					out.write("\n\n");
					out.print(backLink.displayBackTable(ctx));
					out.write("\n");
					out.print(TableBean.displayForm(ctx, fuzao_request, subMenu));
					// This form posts to the document-viewing page with an empty
					// docstore_selected_path field and the back-link trail for this alert.
					out.write("\n\n<form method=post name=sel_file_form action='");
					out.print(common.menu.Tools.getURL(ctx,ResourceList.PAGE_OBJ_ADM_VIEW_DOCUMENT));
					out.write("' onsubmit='return true'>\n<input type=hidden name=docstore_selected_path>\n");
					out.print(backLinkWithId.getIntoForm());
					out.write("\n</form>\n\n");

					out.write("\n");
					out.write("\n");
					out.write("\n");
					out.write("\n\n\n<!-- start footer -->\n\n");
				}
				// Ends the body timing started after the header, in both the warning and the
				// detail branches.
				ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));

				// Client time is measured from initialTime, which is set near the top of the page,
				// to the time this script runs.
				out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

				try
				{

					// Server time covers the span from the timer's creation to here. Any failure
					// while stopping the timer or recording the value is printed, and the page
					// goes on.
					timer.stop();
					out.println("sPerformance += \"[Server (ms): " + timer.getDiff()+ "]\";");
					AustinPerformance.update(subMenu, timer.getDiff());
				}
				catch (Throwable e1)
				{
					e1.printStackTrace();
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
			}
			catch (Throwable exc)
			{
				// By default an unexpected failure writes a script that sends the top window to
				// the static error page.
				String errorHtml = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + common.menu.Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
									+ "</script>\n";
				try {
					// AustinException failures are not logged here; any other Throwable is logged
					// under "jsp.footer".
					if (!(exc instanceof AustinException))
					{
						Logger.getLogger("jsp.footer").error("Not an AustinException", exc);
					}

					// When exception_visible is "true" and isAustin() is true, the stack trace is
					// shown on the page in place of the redirect.
					if( ("true".equals(common.util.Configuration.getValue("exception_visible", ""))) &&
						(ctx.isAustin())) {
						CharArrayWriter err_line = new CharArrayWriter(1000);
						PrintWriter traceWriter = new PrintWriter(err_line);
						exc.printStackTrace(traceWriter);
						errorHtml = UtilBean.showError(ctx, err_line.toString());
						traceWriter.close();
					}
				}
				catch (Throwable t)
				{
				}
				finally
				{

					// Runs in finally so that errorHtml, either the redirect or the trace, is
					// written even if logging or trace formatting throws.
					out.println(errorHtml);
				}
			}
			finally
			{
                try
                {
                	// Cleans up the database context, ends the page timing, then writes the
                	// performance log in a new transaction and commits it. A failure rolls back
                	// and is logged, and cleanUp runs again in either case.
                	ctx.getDBContext().cleanUp();
    				ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
					ctx.getDBContext().useTransaction();
					ctx.getPerfLog().dump();
					ctx.getDBContext().commit();
                }
                catch(Throwable t)
                {
					ctx.getDBContext().rollback();
					t.printStackTrace();
					Logger.getLogger("jsp.footer").error("Performance: rollback", t);
                }
                finally
                {
                	ctx.getDBContext().cleanUp();
                }
                // Matches the registerJSP call at the start of the inner try, and runs whether the
                // page succeeded or failed.
                common.util.FuzaoThread.unregisterThread();
            }



			// A forward URL set on the GUI context while the page was being processed replaces
			// this response. Its parameters are joined as a query string: the first gets "?" and
			// the rest "&", for example "?a=1&b=2". The order follows HashMap iteration.
			if (null!=ctx && null!=ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
			{
				String param="";
				java.util.HashMap fpar=ctx.getGUIContext().getJSPForwardParams();
				if (null!=fpar && fpar.size()>0)
				{
					int i=0;
					for(Map.Entry entry : (Set<Map.Entry>) fpar.entrySet())
					{
                        String key = (String) entry.getKey();
                        String value = (String) entry.getValue();
						if (i==0)
							param=param+"?"+key+"="+value+"";
						else
							param=param+"&"+key+"="+value+"";
						i++;
					}
				}
				// The query string's UTF-8 bytes are read back as ISO-8859-1, one character per
				// byte. For example "é" becomes the two characters "Ã©".
				String passID=ctx.getGUIContext().getJSPForwardURL()+new String((param.getBytes("UTF-8")),"ISO8859-1");
				// The forward URL is cleared before forwarding so that the next request in this
				// session does not forward again.
				ctx.getGUIContext().setJSPForwardURL(null);
				out.clear();
				pageContext.forward(passID);
				return;
			}

			out.write("\n");
			out.write("\n");
			out.write("\n");
			return;
		}
		catch (Throwable t)
		{
			// Drops any partial page output before handlePageException shows the error.
			if (out != null && out.getBufferSize() != 0)
				out.clearBuffer();
			if (pageContext != null) pageContext.handlePageException(t);
		}
		finally
		{
			// Releases the page context on every path, including early returns and forwards.
			if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
		}
	}
}
