/*
 * Serves a console page for queued messages. It checks the session's AustinContext for login and
 * view privilege, and writes a shared header with session-timeout scripts and a breadcrumb path.
 * It then renders a date-range search form and, when a search is active, a table of matching
 * messages linking to their stored documents and protocol responses. One _jspService call runs the
 * whole request in a fixed order: context lookup, security check, header, body, footer, cleanup in
 * finally blocks, then an optional pending forward. State that outlives a request is held in the
 * session-scoped "ctx" attribute, and the static subMenu id keys every page, menu and permission
 * lookup.
 */
package dalvetix;

import com.ibm.ccd.connectivity.common.QueueManager;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenQueMsgMessage;
import common.gendb.GenQueMsgMessageTable;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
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
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;
import common.web.webactions.gen.ViewDocStoreDocWA;
import common.web.webobjects.Form;
import common.web.webobjects.controls.DateInputCtrl;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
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
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;

/**
 * Page servlet whose only entry point is _jspService; escapeHtml is its helper for request values
 * echoed into markup.
 */
public class message_console extends HttpJspBase {

	/**
	 * Shared by every request on this servlet instance; once set, _jspx_init is not called again.
	 */
	private static boolean _jspx_inited;

	/**
	 * Does nothing, so the one-time initialisation in _jspService only flips the flag.
	 */
	public final void _jspx_init() throws JspException {
	}

	/**
	 * Page object id for this page; it is passed to ctx for the page URL, id, title, menu, flags,
	 * the view permission, activity logging and performance records.
	 */
	static int subMenu = ResourceList.PAGE_OBJ_MESSAGE_CONSOLE;

	static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/connectivity/jsp/message_console.jsp#1 $";

	static final String cvsTagName = "$Name$";

	/**
	 * Writes the whole response into a buffered JspWriter obtained from the page context. It
	 * returns early in two cases: after forwarding to the login page, or after forwarding to a
	 * pending URL set on the GUI context. Any Throwable that escapes is handed to
	 * pageContext.handlePageException after the buffer is cleared.
	 */
	public void _jspService(HttpServletRequest request,
			HttpServletResponse response) throws IOException,
			ServletException {

		JspFactory _jspxFactory = null;
		PageContext pageContext = null;
		HttpSession session = null;
		Object page = null;
		Object config = null;
		JspWriter out = null;
		message_console page_message_console = this;
		Object exception = null;
		// Tags pushed here are released in the outer finally block.
		Stack<Tag> _jspx_iTag = new Stack<Tag>();

		try {
			// Double-checked test: the unsynchronised read skips the lock on later requests, and
			// the second read inside the lock stops two first requests from both running the
			// initialiser.
			if (!_jspx_inited) {
				synchronized (this) {
					if (!_jspx_inited) {
						_jspx_init();
						_jspx_inited = true;
					}
				}
			}
			// Arguments: no error page, a session is needed, an 8192-character buffer, and
			// auto-flush. The buffer is what lets out.clear() discard output before the forwards
			// further down.
			_jspxFactory = JspFactory.getDefaultFactory();
			((ServletResponse) response).setContentType("text/html;charset=ISO-8859-1");

			pageContext = _jspxFactory.getPageContext(this, request, response,
					"", true, 8192, true);

			javax.servlet.ServletContext application = pageContext.getServletContext();
			javax.servlet.ServletConfig jspConfig = pageContext
					.getServletConfig();
			session = pageContext.getSession();
			out = pageContext.getOut();

			out.write("<!--\n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n-->\n\n");
			out
					.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

			out.write("\n\n");

			// These three headers stop browsers and proxies from caching the page, so every visit
			// re-runs the security check and the search.
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "-1");
			response.setHeader("Cache-Control", "no-cache");

			out.write("\n\n");

			// The content type set next replaces the ISO-8859-1 one set earlier, using the
			// application charset from Const.CHARSET_VALUE.
			out.write("\n\n");
			((ServletResponse) response)
					.setContentType(new StringBuffer()
							.append("text/html; charset=").append(
									Const.CHARSET_VALUE).toString());

			out.write("\n");

			AustinTimer timer = null;

			AustinContext ctx = null;
			// Locking the session stops two concurrent requests from the same browser from each
			// creating an AustinContext and overwriting each other's session attribute.
			synchronized (session) {
				ctx = (AustinContext) pageContext.getAttribute("ctx",
						PageContext.SESSION_SCOPE);
				if (ctx == null) {
					try {
						ctx = (AustinContext) Beans.instantiate(this
								.getClass().getClassLoader(),
								"common.context.AustinContext");
					} catch (ClassNotFoundException exc) {
						// A missing class is rethrown as InstantiationException. That comes from a
						// catch block, so the sibling catch does not take it and it reaches the
						// outer handler; any other creation failure becomes a ServletException.
						throw new InstantiationException(exc.getMessage());
					} catch (Exception exc) {
						throw new ServletException(
								" Cannot create bean of class "
										+ "common.context.AustinContext", exc);
					}
					pageContext.setAttribute("ctx", ctx,
							PageContext.SESSION_SCOPE);
				}
			}

			out.write("\n");

			// Every later parameter read goes through this wrapper rather than the raw request.
			FuzaoRequest req = new FuzaoRequest(
					request);
			// A non-empty trigo_login parameter makes the context rebuild itself from this request
			// before the validity check, so a login submitted to this page can authenticate it.
			String trigoLogin = StringUtils.checkString(
					req.getParameter("trigo_login"), null);
			if (null != trigoLogin) {
				ctx.initializeContextFromRequest(req);
			}
			// Without a valid security context the page forwards to the login page. The return URL
			// (request URI plus "?" plus the query string) is kept only for the secure-invoker
			// page or when trigo_login was sent. Otherwise null is stored, clearing any earlier
			// forward target.
			if (!ctx.getSecurityContext().isValid()) {
				{
					String returnURL = null;
					if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER
							|| null != trigoLogin) {
						returnURL = new StringBuffer().append(
								req.getRequestURI()).append("?").append(
								req.getQueryString()).toString();
					}
					ctx.getGUIContext().setJSPForwardURL(returnURL);

					out.write("\n");

					// Buffered output is thrown away so the login page starts from an empty
					// response.
					out.clear();
					pageContext.forward(
									new StringBuffer().append(
											Tools
													.getURL(
															ctx,
															ResourceList.PAGE_OBJ_ENTER_LOGIN))
											.append("").toString());

					return;
				}
			}

			// Everything from here is guarded: any Throwable is turned into an error-page
			// redirect, and the finally block always cleans up the DB context, the performance log
			// and the thread registration.
			try {
				/* Security Checks */
				FuzaoThread.registerJSP(ctx
						.getPageURL(subMenu));
				ctx.getPerfLog().reset();
				ctx.getPerfLog().begin(
						new StringBuffer().append("Page::").append(
								ctx.getPageURL(subMenu)).toString());
				// The view permission id is the page id with "__view" appended, so a page id P is
				// checked as "P__view". The no-privilege and sign-out pages pass without a check,
				// and so do the four pages named in the else-if. All other pages fail when the
				// user lacks that action.
				boolean privErrorCondition = true;
				if (subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE
						|| subMenu == ResourceList.PAGE_OBJ_SIGN_OUT
						|| ctx.getSecurityContext().hasAccess(
								ObjectActionInfo.getObjectActionId(new StringBuffer()
										.append(ctx.getPageId(subMenu)).append("__view").toString())))
					privErrorCondition = false;
				else if (subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
						|| subMenu == ResourceList.PAGE_OBJ_RENDERER
						|| subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
						|| subMenu == ResourceList.PAGE_OBJ_SIGN_OUT)
					privErrorCondition = false;
				else
					privErrorCondition = true;
				// Pages flagged as Austin-only are refused to contexts for which isAustin() is
				// false.
				boolean austinCondition = false;
				if (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin())
					austinCondition = true;
				if (privErrorCondition || austinCondition) {
					// A refused page whose id starts with "HELP_" stays valid. For any other page,
					// ctx is marked invalid, and the body section later prints a warning in place
					// of the console.
					if (ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
						ctx.setValid(false);
					}
				}

				ctx.getGUIContext().setCurrentSubMenu(subMenu);
				// Read before the activity log because, for Austin contexts, this company id is
				// billed rather than the user's own.
				int nCompanyId = ctx.getCompanyId();

				out.write("\n\n");

				out.write("\n\n");

				out.write(
						"<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n");

				out
						.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n<!-- i18n_begin by dev_a, 2004-07-19 -->\n");

				out.write("\n");
				out
						.write("<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>	\n<!-- i18n_end by dev_a, 2004-07-19 -->\n\n");

				out.write("\n\n");

				// Empty unless the GB18030_enabled setting is exactly "on"; it is printed as an
				// extra font-family style attribute inside the popup cell of the show() script.
				String translator = "";
				if (Configuration.getValue("GB18030_enabled", "off")
						.equals("on")) {
					translator = "style=\"font-family:宋体-18030\"";
				}

				out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");

				// Second name for the same writer; print() calls go through it and literal markup
				// goes through out.
				JspWriter t_out = out;

				out
						.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by dev_b, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
				t_out.print(translator);
				out
						.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n");
				out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");

				// Server time is measured from here to timer.stop() in the footer, so the context
				// lookup and security checks above are not counted.
				timer = new AustinTimer();

				// The locale parameter is split on "_" into language, country and variant. "en_US"
				// gives ("en","US",""), "fr" gives ("fr","",""). StringTokenizer skips empty
				// tokens, so "_US" gives language "US".
				if (null != req.getParameter("locale")) {
					String country = "";
					String language = "";
					String variant = "";
					StringTokenizer token = new StringTokenizer(req
							.getParameter("locale"), "_");
					if (token.hasMoreTokens()) {
						language = token.nextToken();
						if (token.hasMoreTokens()) {
							country = token.nextToken();
							if (token.hasMoreTokens()) {
								variant = token.nextToken();
							}
						}
					}
					ctx.getLocaleContext().setLocale(
							new Locale(language, country, variant));
				}

				// Only bit 0 of the user's log flag turns on activity logging: flag 3 logs, flag 2
				// does not.
				if ((1 & ctx.getSecurityContext().getLogFlag()) == 1) {
					// get the company info
					int nRequestUserId = ctx.getSecurityContext()
							.getUserId();
					// Austin users are billed to the current context company; others are billed to
					// the company in their security context.
					int nBillingCompanyId = ctx.isAustin()
							? nCompanyId
							: ctx.getSecurityContext().getCompanyId();
					GenSecLogUseractivityTable.insert(ctx,
							new GenSecLogUseractivity(nRequestUserId,
									nBillingCompanyId, subMenu, new java.util.Date()));
				}

				ctx.getLocalContext().setPage(subMenu);
				ctx.getPerfLog().begin(
						new StringBuffer().append("Page::Header::").append(
								ctx.getPageURL(subMenu)).toString());

				// A display_look parameter rebuilds the GUI look before its style sheet,
				// paragraphs and bottom row are printed.
				if (null != req.getParameter("display_look")) {
					ctx.getGUIContext().buildLook(
							req.getParameter("display_look"));
				}

				out.write("\n\n");
				out.write("<html ");
				// The whole page is laid out right-to-left for locales that LocaleUtils reports as
				// bidi regions.
				if (LocaleUtils.isBidiRegion(ctx.getLocaleContext()
						.getLocale())) {
					out.write(" dir=\"RTL\" ");
				}

				out.write(">\n<head>\n<title>");
				t_out.print(Tools.displayTitle(ctx, subMenu));
				out
						.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
				t_out.print(Const.CHARSET_VALUE);
				out.write("\">\n\n");
				t_out.print(UtilBean.getHeadFont());
				out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
				out
						.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
				out.write("\n\n");
				t_out.print(ctx.getGUIContext().getLook().getStyleSheet());
				out.write("\n\n");
				t_out.print(UtilBean.getAppFont(ctx));
				out.write("\n\n");

				// Session length in seconds comes from max_inactive_interval, with 60*30 passed as
				// the fallback. The warning period is one sixth of it. With 1800 seconds the
				// warning is 300 seconds, and every script timer below is (1800-300)*1000 =
				// 1,500,000 ms.
				int nSeconds = StringUtils.checkInt(Configuration
						.getValue("max_inactive_interval"),
						60 * 30 // 30 minutes
				);

				int warningPeriodSeconds = nSeconds / 6;

				out
						.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
				t_out.print((nSeconds - warningPeriodSeconds) * 1000);
				out.write(")\n        {\n            if (window.confirm(\"");
				// The warning text receives the warning period in whole minutes: 300/60 gives "5",
				// and 359 seconds would also show 5.
				t_out.print(ctx.getMessage(
						ResourceList.GENERAL_INFO_SESSION_TIME_OUT,
						new Object[]{new StringBuffer().append(
								warningPeriodSeconds / 60).append("")
								.toString()}));
				out
						.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
				t_out.print((nSeconds - warningPeriodSeconds) * 1000);
				out
						.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
				t_out.print((nSeconds - warningPeriodSeconds) * 1000);
				out
						.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
				t_out.print((nSeconds - warningPeriodSeconds) * 1000);
				// Browsers that are not IE4 get a small popup window. It holds its own reset form
				// posting to /blank.jsp, asks the same question, submits on confirm and re-arms
				// the timer in the opener.
				out
						.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
				t_out.print(ctx.getMessage(
						ResourceList.GENERAL_INFO_SESSION_TIME_OUT,
						new Object[]{new StringBuffer().append(
								warningPeriodSeconds / 60).append("")
								.toString()}));
				out
						.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
				t_out.print((nSeconds - warningPeriodSeconds) * 1000);
				out
						.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
				t_out.print((nSeconds - warningPeriodSeconds) * 1000);
				// IE4 browsers get a hidden iframe as the target of the reset form, so confirming
				// the prompt refreshes the server session without leaving the page.
				out
						.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
				t_out.print((nSeconds - warningPeriodSeconds) * 1000);
				out
						.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
				t_out.print((nSeconds - warningPeriodSeconds) * 1000);
				out
						.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
				t_out.print(UtilBean.getToolbarPos(ctx));
				out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton	{width: 20; height: 20; margin: 1px;}\n</style>\n\n");
				out.write("</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

				// sbHtml receives the finished breadcrumb table; sb holds the cells built so far,
				// starting with the current page as plain bold text.
				StringBuffer sbHtml = new StringBuffer();
				StringBuffer sb = new StringBuffer();
				{
					//
					// Get the page path.
					//
					TopMenu2 currMenu = ctx
							.getMenu(subMenu);
					IColorScheme scheme = ctx
							.getGUIContext().getColorScheme(
									currMenu.getColorSchemeName());
					sbHtml
							.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

					// Build the part of the path corresponding to the current page.
					sb.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
					sb.append("<b><font color='#111111'>");
					sb.append(currMenu.getMainPageName(ctx));
					sb.append("</font></b></td>");

					// Add the parent menu as long as we have one.
					while (true) {
						// Walks up the menu chain until a menu has no parent. Each parent's cell,
						// a link followed by a separator image cell, is placed in front of the
						// cells already built. For current C under B under root A, the result is
						// A-link, separator, B-link, separator, C.
						TopMenu2 parentMenu = currMenu
								.getParentMenu();
						if (parentMenu != null) {
							currMenu = parentMenu;
						} else {
							break;
						}
						// Only the top menu (no parent of its own) is labelled with getName();
						// intermediate menus use their main page name.
						String mainPageName = null == currMenu.getParentMenu() ? currMenu
								.getName()
								: currMenu.getMainPageName(ctx);
						StringBuffer sbTmp = sb;
						sb = new StringBuffer();
						sb
								.append("<td valign='middle' nowrap style='font-size:7pt'>");
						sb
								.append("<a target=rightframe href='"
										+ ctx.getPageURL(currMenu
												.getMainPageId()) + "'>");
						sb.append("<b><font color='#111111'>");
						sb.append(mainPageName);
						sb.append("</font></b></a></td>");
						sb
								.append("<td valign='middle'>"
										+ scheme.getSeparatorImgTag(ctx)
										+ "</td>");
						sb.append(sbTmp);
					}
					// The breadcrumb is written into the parent frame's path_of_active_page
					// element by the script below.
					sbHtml.append(sb);
					sbHtml.append("</tr></table>");

				}

				out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

				// Pages with the add flag offer themselves to the left frame's LastVisitedModule.
				// The link markup is escaped for JavaScript because it is embedded in a
				// single-quoted string literal.
				if (ctx.getPageAddFlag(subMenu)) {
					String linkStr = new StringBuffer().append("<a class=popupMenu target=rightframe href=\"")
							.append(ctx.getPageURL(subMenu)).append("\">")
							.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">")
							.append(ctx.getPageTitle(subMenu)).append("</td></a>").toString();
					out.write("\n   page_bookmark_mylinks_submenu_id = '");
					t_out.print(ctx.getPageId(subMenu));
					// Each frame level is checked for null, so the script does nothing when the
					// page is not inside the expected frame set.
					out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
					t_out.print(subMenu);
					out.write("', '");
					t_out.print(StringUtils.escapeForJS(linkStr));
					out.write("');\n           }\n        }\n    }\n");
				}

				out
						.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
				t_out.print(sbHtml.toString());
				out.write("\";\n    }\n}\n\n</script>\n\n");

				// The numeric page id and the page id string are written as hidden inputs.
				out
						.println(new StringBuffer().append(
								"<input type=hidden name=pageId value='")
								.append(subMenu).append("'>").toString());
				out.println(new StringBuffer().append(
						"<input type=hidden name=pageStr value='").append(
						ctx.getPageId(subMenu)).append("'>").toString());

				ctx.getPerfLog().end(
						new StringBuffer().append("Page::Header::").append(
								ctx.getPageURL(subMenu)).toString());

				ctx.getPerfLog().begin(
						new StringBuffer().append("Page::Body::").append(
								ctx.getPageURL(subMenu)).toString());

				// An invalid context gets the privilege warning instead of the console. Validity
				// is then set back to true so the session-held context does not carry the refusal
				// into the next page.
				if (!ctx.isValid()) {
					out.println(ctx.getGUIContext().getLook().startParagraph(
							subMenu, "Warning", -1));
					out.println("You do not have privilege to access this page.<br>");
					out.println(ctx.getGUIContext().getLook()
							.endParagraph());
					ctx.setValid(true);
				} else {

					// Defines the SMARTRENDERER object holding two localised messages, escaped so
					// quotes in the translations cannot end the JavaScript strings.
					out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
					t_out
							.print(StringUtils.escapeForJS(ctx.getMessage(
									ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL)
									.toString()));
					out
							.write("\";\n  this.ITEM_MODIFIED_JS = \"");
					t_out
							.print(StringUtils.escapeForJS(ctx.getMessage(
									ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED)
									.toString()));
					out
							.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");

					out.write("\n\n");

					out.write("\n");

					out.write("\n");

					out.write("\n\n");

					// Missing search parameters become empty strings, so the default-date test and
					// the hidden fields have no null values to handle.
					String srch_by_queue_id = StringUtils.checkString(req
							.getParameter("srch_by_queue_id"), "");
					String srch_from_date = StringUtils.checkString(req
							.getParameter("srch_from_date"), "");
					String srch_to_date = StringUtils.checkString(req
							.getParameter("srch_to_date"), "");

					String strDo = StringUtils.checkString(req
							.getParameter("doit"), "");

					// Posted by submit_request_response through local_action_form. The message
					// with this id in the current company is loaded, marked processable "TRUE" and
					// saved, before the search below runs again.
					if (strDo.equals("request_response")) {
						int messageId = StringUtils.checkInt(req
								.getParameter("message_id"), -1);

						GenQueMsgMessage queMess = GenQueMsgMessageTable
								.getByCompanyAndId(ctx, ctx.getCompanyId(),
										messageId);

						queMess.setProcessable("TRUE");
						GenQueMsgMessageTable.updateProcessed(ctx, queMess);
					}

					// True only when no srch_from_date parameter was sent, reload is not "true",
					// and a queue id is given. For example, opening the page with just
					// srch_by_queue_id=Q shows the form with default dates and no result table.
					boolean default_dates = (null == req.getParameter("srch_from_date")
							&& !"true".equals(req.getParameter("reload")) && !""
							.equals(srch_by_queue_id));

					// Carries the current search criteria as HTML-escaped hidden inputs; the same
					// markup goes into both the table form and the local action form, so their
					// posts keep the search.
					String hidden = new StringBuffer()
							.append("<input type=hidden name=srch_by_queue_id value=\"")
							.append(escapeHtml(srch_by_queue_id)).append("\">\n").append(
									"<input type=hidden name=srch_from_date value=\"").append(escapeHtml(srch_from_date))
							.append("\">\n").append(
									"<input type=hidden name=srch_to_date value=\"").append(escapeHtml(srch_to_date)).append(
									"\">\n").toString();

					//
					// the date controls
					//

					Calendar gCal = Calendar.getInstance();
					Date searchFrom = null;
					Date searchTo = null;

					// Default range: from seven days before now to now, each passed through
					// addDateForDisplay. The search strings are cleared so the hidden fields carry
					// no dates.
					if (default_dates) {
						gCal.setTime(new Date());
						gCal.add(Calendar.DATE, -7);
						searchFrom = ctx.getDateContext().addDateForDisplay(
								gCal.getTime());
						srch_from_date = "";
					}

					if (default_dates) {
						gCal.setTime(new Date());
						searchTo = ctx.getDateContext().addDateForDisplay(
								gCal.getTime());
						srch_to_date = "";
					}

					//
					// Search form
					//

					Form srch_form = new Form(
							ctx,
							"srch_form");
					// Both controls are added before populateCtrls(req), so values submitted in
					// the request can replace the defaults shown in them.
					DateInputCtrl dateFrom = new DateInputCtrl(ctx,
							"srch_from", searchFrom, 1,
							DateInputCtrl.DATES_PAST);
					srch_form.addCtrl(dateFrom);
					DateInputCtrl dateTo = new DateInputCtrl(ctx, "srch_to",
							searchTo, 1,
							DateInputCtrl.DATES_PAST);
					srch_form.addCtrl(dateTo);
					srch_form.populateCtrls(req);

					out
							.write("\n\n<form method=post name=srch_form action=\"");
					t_out.print(Tools.getURL(ctx, subMenu));
					out
							.write("\" onsubmit='return check_srch_form()'>\n\n");

					String sTableTitle = ctx
							.getMessage(
									ResourceList.QUEUE_INFO_QUEUE_MESSAGES_SEARCH)
							.toString();
					// Two-column table: a label cell and a date control cell for each bound, then
					// the search button.
					TableBean tableSearch = new TableBean(req, ctx, subMenu,
							sTableTitle, 2, null, null, "");

					String[] asRow = new String[2];
					asRow[0] = ctx.getMessage(
							ResourceList.QUEUE_INFO_ARRIVAL_DATE_FROM)
							.toString();

					asRow[1] = new StringBuffer().append(dateFrom).append(
							"").toString();
					tableSearch.addRow(asRow);

					asRow[0] = ctx.getMessage(
							ResourceList.QUEUE_INFO_ARRIVAL_DATE_TO).toString();

					asRow[1] = new StringBuffer().append(dateTo).append("")
							.toString();
					tableSearch.addRow(asRow);

					// The button row is a single cell spanning both columns.
					asRow = new String[1];
					asRow[0] = new StringBuffer().append("<center>").append(
							UtilBean.getSubmitButton(ctx, ctx
									.getImage(ResourceList.COMMON_IMAGE_SEARCH_BUTTON),
									"srch_form", true, null)).append("</center>")
							.toString();
					tableSearch.addRow(asRow, new String[]{"colspan=2"});

					// The search table is printed first, then the hidden queue id input and the
					// end of the form.
					out.println(tableSearch.displayTable());

					//
					// hidden field carrying the queue id
					//
					out
							.println(new StringBuffer()
									.append(
											"<input type='hidden' name='srch_by_queue_id' value='")
									.append(escapeHtml(srch_by_queue_id)).append("'>")
									.toString());
					out.println("</form>");

					//
					// Search results
					//
					if (!default_dates) {
						// Results are fetched only for an active search, using the queue id and
						// the raw date strings from the request.
						GenQueMsgMessage[] aqmMessages =
							QueueManager.getMessagesFromQueue(ctx,
									srch_by_queue_id, srch_from_date,
									srch_to_date);
						String[] resultTitles = {
								ctx
										.getMessage(
												ResourceList.QUEUE_INFO_ARRIVAL_TIME)
										.toString(),
								ctx.getMessage(ResourceList.QUEUE_INFO_MESSAGE)
										.toString(),
								ctx
										.getMessage(
												ResourceList.QUEUE_INFO_ACKNOWLEDGEMENT)
										.toString()};

						// Only the arrival time column is sortable, and it is also the default
						// sort column.
						boolean[] sortcols = {true, false, false};

						TableBean table = new TableBean(req, ctx, subMenu,
								ctx
										.getMessage(
												ResourceList.QUEUE_INFO_QUEUE_MESSAGES)
										.toString(), resultTitles.length,
								resultTitles, null, "");
						table.setSortColumns(sortcols);
						table.setConfigurable(true);
						table
								.setMsgIfEmpty(ctx
										.getMessage(
												ResourceList.QUEUE_INFO_NO_QUEUE_MESSAGES_FOUND)
										.toString());

						table.setDefaultSortColumn(0);

						// Each message becomes three cells: arrival time, a view link for the
						// message document, and a view link for the protocol response. Any of them
						// falls back to the "not available" text when empty.
						for (int i = 0; i < aqmMessages.length; i++) {

							GenQueMsgMessage msg = aqmMessages[i];

							String[] sRow = new String[3];

							//
							// get the arrival time
							//
							String arrivalTimeStr = ctx.getDateContext()
									.formatJava4DBDateTime(
											ctx.getDateContext()
													.addDateForDisplay(
															msg.getArrivalTime()));
							// An empty formatted arrival time is shown as the "not available"
							// text.
							if (arrivalTimeStr.length() == 0)
								arrivalTimeStr = ctx
										.getMessage(
												ResourceList.QUEUE_INFO_NOT_AVAILABLE)
										.toString();
							sRow[0] = arrivalTimeStr;

							// Format View link.
							sRow[1] = ctx.getMessage(
									ResourceList.QUEUE_INFO_NOT_AVAILABLE)
									.toString();
							String docPath = msg.getDocPath();
							// A null or empty document path leaves the "not available" text in
							// place of a link.
							if (docPath != null && docPath.length() > 0) {
								sRow[1] = new ViewDocStoreDocWA(ctx, docPath)
										.getSubmit(true);
							}

							// Format Protocol Response link.
							sRow[2] = ctx.getMessage(
									ResourceList.QUEUE_INFO_NOT_AVAILABLE)
									.toString();
							String protocolRspPath = msg.getProtocolRspPath();
							// The same rule applies to the protocol response path.
							if (protocolRspPath != null
									&& protocolRspPath.length() > 0) {
								sRow[2] = new ViewDocStoreDocWA(
										ctx, msg.getProtocolRspPath())
										.getSubmit(true);
							}

							table.addRow(sRow);
						}
						out.println(table.displayTable());
					}

					out.write("\n\n    ");

					// Form used by the table controls; it carries the hidden search fields so
					// sorting and paging keep the criteria.
					t_out.print(TableBean.displayForm(ctx, subMenu, hidden));

					out.write("\n    ");

					// Emits the form and script that the view links built by ViewDocStoreDocWA
					// submit through.
					t_out.print(ViewDocStoreDocWA.getFormAndJS(ctx, null));

					// The hidden doit and message_id fields are filled by submit_request_response,
					// which drives the request_response branch near the top of the body.
					out.write("\n\n    <form method=post name=local_action_form action='");
					t_out.print(Tools.getURL(ctx, subMenu));
					out.write("'>\n        <input type=hidden name=doit>\n        <input type=hidden name=message_id>\n        ");
					t_out.print(hidden);
					out.write("\n    </form>\n\n<script language=\"JavaScript\">\n\nfunction submit_request_response(message_id)\n{\n    document.local_action_form.doit.value = \"request_response\";\n    document.local_action_form.message_id.value = message_id;\n    document.local_action_form.submit();\n    return true;\n}\n\n\nfunction check_srch_form()\n{\n    // need to add date check to prevent \"search from date\" to be later than \"search to date\"\n    return true;\n    //        var f = document.srch_form;\n    //        var s = \"\"\n    //        + checkDate(f, \"srch_from\", \"\", \"");
					t_out.print(ctx.getMessage(
							ResourceList.QUEUE_INFO_DATE_FROM).toString());
					out.write("\")\n    //        + checkDate(f, \"srch_to\", \"\", \"");
					t_out.print(ctx.getMessage(ResourceList.QUEUE_INFO_DATE_TO)
							.toString());
					out.write("\");\n    //        if (s == \"\")\n    //        return true;\n    //        showFormError(s);\n    //        return false;\n}\n</script>\n\n");

					out.write("\n\n\n\n\n\n<!-- start footer -->\n\n");
				}
				ctx.getPerfLog().end(
						new StringBuffer().append("Page::Body::").append(
								ctx.getPageURL(subMenu)).toString());

				// Client time is the browser's elapsed time since initialTime was set in the head
				// script.
				out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

				// The server time in milliseconds is appended to the same script and recorded for
				// this page. A failure here is only printed, so the footer is still written.
				try {
					timer.stop();
					out
							.println(new StringBuffer().append(
									"sPerformance += \"[Server (ms): ")
									.append(timer.getDiff()).append("]\";")
									.toString());
					AustinPerformance.update(subMenu,
							timer.getDiff());
				} catch (Throwable t) {
					t.printStackTrace();
				}

				out.write("\n// alert(sPerformance);\n</script>\n\n");

				out.println(ctx.getGUIContext().getLook().displayBottomRow(
						subMenu));
				out.write("       \n\n</body>\n</html>\n");

				out.write("\n\n\n\n\n\n\n\n\n\n\n\n");
			} catch (Throwable t) {
				// Default error output is a script sending the top window to the static error
				// page. Throwables that are not AustinException are logged.
				String tmpoutstr = new StringBuffer()
						.append(
								"<script language=\"JavaScript\">\ntop.document.location.href = \"")
						.append(
								Tools.getURL(ctx,
										ResourceList.PAGE_OBJ_STATIC_ERROR))
						.append("\"\n").append("</script>\n").toString();
				try {
					if (!(t instanceof AustinException)) {
						Logger.getLogger("jsp.footer").error(
								"Not an AustinException", t);
					}

					// When exception_visible is "true" and the context is Austin, the stack trace
					// is shown instead of the redirect.
					if ("true".equals(Configuration.getValue(
							"exception_visible", "")) && ctx.isAustin()) {
						CharArrayWriter chWr = new CharArrayWriter(1000);
						PrintWriter pw = new PrintWriter(chWr);
						t.printStackTrace(pw);
						tmpoutstr = UtilBean.showError(ctx, chWr
								.toString());
						pw.close();
					}

				} catch (Throwable tt) {
				} finally {
					// Runs even if building the trace fails, so one of the two error outputs is
					// always written.
					out.println(tmpoutstr);
				}
			} finally {
				// The DB context is cleaned up first, then a new transaction stores the dumped
				// performance log and commits. A failure rolls back and logs, and cleanUp runs
				// again either way.
				try {
					ctx.getDBContext().cleanUp();
					ctx.getPerfLog().end(
							new StringBuffer().append("Page::").append(
									ctx.getPageURL(subMenu)).toString());

					ctx.getDBContext().useTransaction();
					ctx.getPerfLog().dump();
					ctx.getDBContext().commit();
				} catch (Throwable tt) {
					ctx.getDBContext().rollback();
					tt.printStackTrace();
					Logger.getLogger("jsp.footer").error("Performance: rollback",
							tt);

				} finally {
					ctx.getDBContext().cleanUp();
				}
				// Pairs with registerJSP at the start of the guarded block.
				FuzaoThread.unregisterThread();
			}

			// A forward URL can be left pending on the GUI context. Its parameters are appended as
			// "?k=v" for the first and "&k=v" for the rest, without URL encoding and in HashMap
			// iteration order. For {a=1}, "/x" becomes "/x?a=1".
			if (null != ctx
					&& null != ctx.getGUIContext()
					&& ctx.getGUIContext().isJSPForwardSet()) {
				StringBuffer sbForwardParam = new StringBuffer("");
				HashMap hmForwardParams = ctx.getGUIContext()
						.getJSPForwardParams();
				if (null != hmForwardParams && hmForwardParams.size() > 0) {
					int index = 0;
					Iterator iter = hmForwardParams.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry entry = (Map.Entry) iter.next();
						String sKey = (String) entry.getKey();
						String sValue = (String) entry.getValue();

						if (index == 0) {
							sbForwardParam.append(new StringBuffer().append(
									"?").append(sKey).append("=").append(sValue)
									.append("").toString());
						} else {
							sbForwardParam.append(new StringBuffer().append(
									"&").append(sKey).append("=").append(sValue)
									.append("").toString());
						}
						index++;
					}
				}
				// create the uri to forward the request
				String sForwardUrl = new StringBuffer().append(
						ctx.getGUIContext().getJSPForwardURL()).append(
						new String(
								sbForwardParam.toString().getBytes("UTF-8"),
								"ISO8859-1")).toString();
				{
					// clear the pending forward before forwarding
					ctx.getGUIContext().setJSPForwardURL(null);

					// Clears everything written so far so the forwarded page starts with an empty
					// buffer; the pending URL was reset just before, so the target does not
					// forward again.
					out.clear();
					pageContext.forward(
							sForwardUrl);

					return;
				}
			}
			out.write("\n");
			out.write("\n");
			out.write("\n");
		} catch (Throwable ex) {
			// Discards partial output before the page context's error handling runs.
			if (out != null && out.getBufferSize() != 0)
				out.clearBuffer();
			if (pageContext != null)
				pageContext.handlePageException(ex);
		} finally {
			// Any tags left on the stack are released, and the page context is returned to the
			// factory it came from.
			while (!_jspx_iTag.empty()) {
				Tag tag = (Tag) _jspx_iTag.pop();
				tag.release();
			}
			if (_jspxFactory != null)
				_jspxFactory.releasePageContext(pageContext);
		}
	}

	// Escapes request values echoed back into HTML attribute values.
	private static String escapeHtml(String value) {
		// Replaces the five characters that can end or open an HTML attribute or tag; every other
		// character is copied as is. For example, a"<b becomes a&quot;&lt;b and it's becomes
		// it&#39;s.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

}
