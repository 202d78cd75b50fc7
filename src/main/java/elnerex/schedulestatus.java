/*
 * Serves the scheduler's schedule-status page as a JSP servlet. It takes the session-scoped
 * AustinContext, which carries security, locale, GUI, DB and performance-log state, and sends
 * users who are not signed in to the login page. It then flags pages the user may not view, writes
 * the shared page header (session-timeout scripts and a breadcrumb path), and builds a search form
 * that filters job runs by state, date range, creator and system runs. Running and completed jobs
 * that match are listed in a paged table. A finally block always cleans up the DB context, dumps
 * the performance log and unregisters the thread, after which a forward URL left in the GUI
 * context is followed.
 */
package elnerex;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ccd.scheduler.common.ScheduleStatus;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.db.QueryExec;
import common.enum_.gen.ScheduleStatusEnum;
import common.error.AustinException;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.logger.Logger;
import common.menu.Tools;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.StringUtils;
import common.web.webobjects.Form;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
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
 * Page servlet whose identity is fixed by subMenu; that id drives the page URL, page id, title,
 * menu path, access check, activity log and performance statistics.
 */
public class schedulestatus extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase
{

	/**
	 * Resource id of this page, shared by all requests; the access check builds its action id from
	 * it as "<pageId>__view", and the performance-log keys are built from its page URL.
	 */
	static int subMenu = (int) common.locale.ResourceList.PAGE_OBJ_SCH_SCHEDULE_STATUS;

	static final String cvsHeader =   "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/scheduler/jsp/schedulestatus.jsp#1 $"; 
	static final String cvsTagName =   "$Name$"; 

	/**
	 * Database value posted by the "all" entry of the state dropdown; comparing against it decides
	 * whether a specific state enum is looked up from the posted value.
	 */
	static String _ALL_STATES = "ALL";
	/**
	 * Localized label for the "all" state entry; it is an instance field reassigned on every
	 * request that reaches the page body, just before the label array is built from it.
	 */
	String _ALL = null;

	/**
	 * One-time init hook, empty here; it is run once, under the double-checked lock at the start
	 * of the service method.
	 */
	public final void _jspx_init() throws JspException
	{
	}

	/**
	 * Handles one request from start to end; any Throwable that escapes the inner handling is
	 * passed to pageContext.handlePageException, and the page context is always released to the
	 * factory.
	 */
	public void _jspService(HttpServletRequest request, HttpServletResponse response)
			throws java.io.IOException, ServletException
	{

		JspFactory factory = null;
		PageContext pageContext = null;
		HttpSession session = null;
		AustinContext ctx = null;
		JspWriter out = null;
		Object page = this;
		Stack jspContexts = new Stack();

		try
		{
			// _jspx_inited is static, so the first request for any instance runs _jspx_init(); the
			// second check inside the lock stops two threads that both saw false from running it
			// twice.
			if (!_jspx_inited)
			{
				synchronized (this)
				{
					if (!_jspx_inited)
					{
						_jspx_init();
						_jspx_inited = true;
					}
				}
			}
			factory = JspFactory.getDefaultFactory();
			response.setContentType("text/html;charset=ISO-8859-1");
			// No error-page URL, a session is required, output goes through an 8192-byte buffer
			// with autoflush; the later out.clear() calls before forwarding only work while that
			// buffer has not been flushed yet.
			pageContext = factory.getPageContext(this, request, response, "", true, 8192, true);
			pageContext.getServletContext();
			pageContext.getServletConfig();
			session = pageContext.getSession();
			out = pageContext.getOut();
			out.write("<!--\n"
					+ "-- IBM Confidential\n"
					+ "-- OCO Source Materials\n"
					+ "-- 5724-I68.\n"
					+ "-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n"
					+ "-- US Government Users Restricted Rights - Use, duplication or disclosure\n"
					+ "-- restricted by GSA ADP Schedule Contract with IBM Corp.\n"
					+ "-->\n\n");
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
			out.write("\n");
			out.write("\n");
			out.write("\n\n");
			out.write("\n\n");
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
			// Three headers turn off browser and proxy caching, so each visit asks the server
			// again for the current job status instead of showing a stored page.
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "-1");
			response.setHeader("Cache-Control", "no-cache");
			out.write("\n\n");
			out.write("\n\n");
			// Replaces the ISO-8859-1 content type set earlier with the configured charset; it
			// takes effect because output is still buffered and the response is not yet committed.
			response.setContentType(new StringBuffer().append("text/html; charset=").append(Const.CHARSET_VALUE).toString());
			out.write("\n");

			// The context bean lives in session scope under "ctx", so every page of the same
			// session sees the same security, locale and GUI state.
			String contextId = "ctx";
			boolean isJspCtxInitialized = false;

			// Locking on the session makes sure two concurrent requests of one session end with a
			// single context bean rather than each creating its own.
			synchronized (session)
			{
				ctx = (AustinContext) pageContext.getAttribute(contextId, PageContext.SESSION_SCOPE);

				if (null == ctx)
				{
					isJspCtxInitialized = true;
					try
					{
						// Beans.instantiate loads the bean through this class's loader; a missing
						// class becomes an InstantiationException and any other failure a
						// ServletException, and both reach handlePageException in the outer catch.
						ctx = (AustinContext) java.beans.Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
					}
					catch (ClassNotFoundException exc)
					{
						throw new InstantiationException(exc.getMessage());
					}
					catch (Exception exc)
					{
						throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
					}
					pageContext.setAttribute(contextId, ctx, PageContext.SESSION_SCOPE);
				}
			}

			out.write("\n");

			// When a trigo_login parameter is present, the context is re-initialized from the
			// request parameters, and the same flag makes the login step below remember the
			// requested URL.
			FuzaoRequest req = new FuzaoRequest(request);
			String trigoLogin = StringUtils.checkString(req.getParameter("trigo_login"), null);
			if (null != trigoLogin)
			{
				ctx.initializeContextFromRequest(req);
			}

			// ---------------------------------------------------------
			// step 1:
			// not signed in: remember the requested URL if needed and
			// forward to the login page
			// ---------------------------------------------------------

			if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
			{
				String forwardStr = null;
				// The full request URI plus query string is kept only for the secure-invoker page
				// or a trigo_login request; in every other case null is stored, which clears any
				// forward URL left from before.
				if ((subMenu == (int) common.locale.ResourceList.PAGE_OBJ_SECURE_INVOKER) || (null != trigoLogin))
				{
					forwardStr = new StringBuffer().append(req.getRequestURI()).append("?").append(req.getQueryString()).toString();
				}
				ctx.getGUIContext().setJSPForwardURL(forwardStr);
				out.write("\n");
				// Drops whatever is buffered so that only the login page's output reaches the
				// client.
				out.clear();
				pageContext.forward(new StringBuffer()
						.append(Tools.getURL(ctx, (int) common.locale.ResourceList.PAGE_OBJ_ENTER_LOGIN))
						.append("")
						.toString());
				// Leaves before the inner try, so the DB cleanup, perf-log end and thread
				// unregister in its finally are not run on this path; the outer finally still
				// releases the page context.
				return;
			}

			// ---------------------------------------------------------
			// step 2
			// access check: pages the user may not view, or Austin-only
			// pages for other users, are flagged invalid
			// ---------------------------------------------------------
			try
			{

				// Ties this page URL to the current thread; the inner finally calls
				// unregisterThread, so the pair stays balanced even when the page body fails.
				FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

				// The log is reset and then opened with "Page::<url>"; the matching end call is in
				// the finally block, so the outer section is closed on success and on error alike.
				ctx.getPerfLog().reset();
				ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

				// pages requiring authorization checks
				boolean deny_flag = subMenu != (int) common.locale.ResourceList.PAGE_OBJ_NO_PRIVILEGE
						&& subMenu != (int) common.locale.ResourceList.PAGE_OBJ_SIGN_OUT 
						&& !((common.security.interfaces.ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(common.security.ObjectActionInfo.getObjectActionId(new StringBuffer().append(ctx.getPageId(subMenu)).append("__view").toString()))
						// special cases
						&& subMenu != (int) common.locale.ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
						&& subMenu != (int) common.locale.ResourceList.PAGE_OBJ_RENDERER
						&& subMenu != (int) common.locale.ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
						&& subMenu != (int) common.locale.ResourceList.PAGE_OBJ_SIGN_OUT;

				// pages requiring isAustin() checks
				boolean austin_only_flag = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

				// deny_flag is true only when the user lacks the "<pageId>__view" action and the
				// page is none of the exempt pages listed; austin_only_flag is true for pages
				// marked that way when ctx.isAustin() is false. Page ids starting with "HELP_"
				// (indexOf returns 0) are never flagged.
				if ((deny_flag || austin_only_flag) && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
				{
					// The page still renders its header; the body shows a privilege warning
					// instead of content, then sets the flag back to true.
					ctx.setValid(false);
				}

				// ---------------------------------------------------------
				// step 3: set up the GUI context for the current page
				// ---------------------------------------------------------
				ctx.getGUIContext().setCurrentSubMenu(subMenu);

				// for pages which call ctx.getCompanyId()
				int cid = ctx.getCompanyId();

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
				out.write("\n\n<!-- i18n_begin by devuser1, 2004-07-19 -->\n");
				out
						.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by devuser1, 2004-07-19 -->\n\n");
				out.write("\n");
				out.write("\n");
				// Stays empty unless the configuration value GB18030_enabled is "on" (default
				// "off"); when set, its font-family style is placed into the popup cell markup.
				String gb18030StyleStr = "";
				if (Configuration.getValue("GB18030_enabled", "off").equals("on"))
					gb18030StyleStr = "style=\"font-family:\u5b8b\u4f53-18030\"";

				out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
				// Client-side show(obj) puts the text of a dropdown's selected option into a
				// window.createPopup popup: it first shows the popup at zero size to read
				// scrollWidth, hides it, then shows it again at the measured width.
				out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by devuser2, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
				out.print(gb18030StyleStr);
				out
						.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
				// Created before the rest of the header is written and stopped after the body, so
				// the server time it reports covers header and body generation.
				AustinTimer stopWatch = new AustinTimer();
				if (null != req.getParameter("locale"))
				{
					String localeStr = req.getParameter("locale");
					String language = "";
					String country = "";
					String variant = "";
					// Splits the locale parameter on underscores: "fr_CA" gives language "fr",
					// country "CA", variant ""; "de" gives only a language. StringTokenizer skips
					// empty tokens, so "_US" yields language "US", and tokens past the third are
					// ignored.
					java.util.StringTokenizer st = new java.util.StringTokenizer(localeStr, "_");
					if (st.hasMoreTokens())
					{
						language = st.nextToken();
						if (st.hasMoreTokens())
						{
							country = st.nextToken();
							if (st.hasMoreTokens())
								variant = st.nextToken();
						}
					}
					// The locale is stored in the session context, so it stays in force for later
					// pages of the session, not just this response.
					ctx.getLocaleContext().setLocale(new java.util.Locale(language, country, variant));
				}
				// Bit 0 of the user's log flag turns on activity logging: a flag of 3 logs the
				// visit, a flag of 2 does not. isAustin users are logged under the context's
				// current company id, all others under their own company id.
				if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1)
				{
					int logUserId = ((IUserData) ctx.getSecurityContext()).getUserId();
					int logCompanyId = ctx.isAustin() ? cid : ((IUserData) ctx.getSecurityContext()).getCompanyId();
					common.gendb.GenSecLogUseractivityTable.insert(ctx,
							new common.gendb.GenSecLogUseractivity(logUserId, logCompanyId, subMenu, new java.util.Date()));
				}

				ctx.getLocalContext().setPage(subMenu);

				// Opens the header timing section, which is closed just before the body section
				// starts.
				ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
				// A display_look parameter rebuilds the GUI look before its stylesheet is written
				// below, so the new look already applies to this response.
				if (null != req.getParameter("display_look"))
				{
					ctx.getGUIContext().buildLook(req.getParameter("display_look"));
				}

				out.write("\n\n<html ");

				// Locales of a bidi region get dir="RTL" on the html element, which mirrors the
				// whole page layout.
				if (common.util.LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()))
				{
					out.write(" dir=\"RTL\" ");
				}

				out.write(">\n<head>\n<title>");
				out.print(common.menu.Tools.displayTitle(ctx, subMenu));
				out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
				out.print(common.util.Const.CHARSET_VALUE);
				out.write("\">\n\n");
				out.print(common.jspTools.UtilBean.getHeadFont());
				out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
				out
						.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
				out.write("\n\n");

				out.print(ctx.getGUIContext().getLook().getStyleSheet());
				out.write("\n\n");
				out.print(common.jspTools.UtilBean.getAppFont(ctx));
				out.write("\n\n");

				// Get the max inactive interval.
				int maxInactiveInterval = common.util.StringUtils.checkInt(common.util.Configuration.getValue("max_inactive_interval"), 1800);
				// The inactive interval falls back to 1800 seconds; the warning fires one sixth
				// before it ends. With 1800: offset 300, timer (1800-300)*1000 = 1500000 ms, and
				// the message says 300/60 = 5 minutes. Integer division matters: an interval of
				// 100 gives offset 16, a timer of 84000 ms and a message of 0 minutes.
				int iOffset = maxInactiveInterval / 6;

				// The browser script records the last post time; resetTrigoSessionIE4 checks the
				// time since then, and past the threshold it asks for confirmation, submits the
				// hidden reset form to /blank.jsp and re-arms itself; otherwise it re-arms for the
				// time still remaining.
				out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
				out.print((maxInactiveInterval - iOffset) * 1000);
				out.write(")\n        {\n            if (window.confirm(\"");

				out.print(ctx.getMessage((int) common.locale.ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]
				{
					iOffset / 60 + ""
				}));

				out
						.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
				out.print((maxInactiveInterval - iOffset) * 1000);
				out
						.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
				out.print((maxInactiveInterval - iOffset) * 1000);
				out
						.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
				out.print((maxInactiveInterval - iOffset) * 1000);
				// Popup variant: opens a 100x100 window centered on screen, writes into it a form
				// and a confirm script that submits the form and re-arms the opener's timer, then
				// closes the window once its document is written.
				out
						.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");

				out.print(ctx.getMessage((int) common.locale.ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]
				{
					iOffset / 60 + ""
				}));

				out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
				out.print((maxInactiveInterval - iOffset) * 1000);
				out
						.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
				out.print((maxInactiveInterval - iOffset) * 1000);
				// Under IE4 a zero-size iframe and a form aimed at it are written, so submitting
				// the reset form does not navigate the visible page; other browsers use the popup
				// route. Both start the first timer at the full threshold.
				out
						.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
				out.print((maxInactiveInterval - iOffset) * 1000);
				out
						.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
				out.print((maxInactiveInterval - iOffset) * 1000);
				out.write(");\n    }\n</script>\n\n");

				out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
				out.print(common.jspTools.UtilBean.getToolbarPos(ctx));
				out.write("\n\n");
				out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n");

				out.write("<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n");

				out
						.write("</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

				// Builds the breadcrumb from the current menu up to the root, putting each
				// parent's link and a separator in front of the cells built so far. For menu C
				// with parent B under root A: "C", then "B > C", then "A > B > C", where A, the
				// root, shows getName() and the others getMainPageName().
				StringBuffer pathOfActivePage = new StringBuffer();
				StringBuffer innerTes = new StringBuffer();
				common.menu.TopMenu2 currentTopMenu2 = ctx.getMenu(subMenu);
				common.menu.interfaces.IColorScheme pathColorScheme = ctx.getGUIContext().getColorScheme(currentTopMenu2.getColorSchemeName());
				pathOfActivePage.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
				innerTes.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
				innerTes.append("<b><font color='#111111'>");
				innerTes.append(currentTopMenu2.getMainPageName(ctx));
				innerTes.append("</font></b></td>");

				while (currentTopMenu2.getParentMenu() != null)
				{
					currentTopMenu2 = currentTopMenu2.getParentMenu();
					String tempTitle = (currentTopMenu2.getParentMenu() == null ? currentTopMenu2.getName() : currentTopMenu2.getMainPageName(ctx));
					StringBuffer innerTesParent = innerTes;
					innerTes = new StringBuffer();

					innerTes.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
					innerTes.append(ctx.getPageURL(currentTopMenu2.getMainPageId()));
					innerTes.append("'><b><font color='#111111'>");
					innerTes.append(tempTitle);
					innerTes.append("</font></b></a></td>");
					// add path separator
					innerTes.append("<td valign='middle'>").append(pathColorScheme.getSeparatorImgTag(ctx)).append("</td>");
					innerTes.append(innerTesParent);
				}
				pathOfActivePage.append(innerTes);
				pathOfActivePage.append("</tr></table>");

				out
						.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

				// For pages flagged as addable, the script walks top.frames[0].frames[0].frames[0]
				// and adds this page to LastVisitedModule; each step is null-checked, so a missing
				// frame skips the call without a script error. The link markup is escaped for a
				// JavaScript string literal.
				if (ctx.getPageAddFlag(subMenu))
				{
					String link_str = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">"
							+
							"<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
							+ ctx.getPageTitle(subMenu) + "</td></a>";

					out.write("\n   page_bookmark_mylinks_submenu_id = '");
					out.print(ctx.getPageId(subMenu));
					out
							.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
					out.print(subMenu);
					out.write("', '");
					out.print(common.util.StringUtils.escapeForJS(link_str));
					out.write("');\n           }\n        }\n    }\n");

				}

				// Copies the breadcrumb into the parent window's path_of_active_page element when
				// the page runs inside a parent that has one.
				out
						.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
				out.print(pathOfActivePage.toString());
				out.write("\";\n    }\n}\n\n</script>\n\n");

				// Writes the numeric page id and its string id as hidden inputs.
				out.println(new StringBuffer().append("<input type=hidden name=pageId value='").append(subMenu).append("'>").toString());
				out.println(new StringBuffer().append("<input type=hidden name=pageStr value='").append(ctx.getPageId(subMenu)).append("'>").toString());

				// Closes header timing and opens body timing; the body section ends just before
				// the client/server timing script.
				ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
				ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
				// The invalid flag set during the access check ends here: a warning is shown, and
				// resetting it to true keeps the shared session context from carrying the denial
				// into the next page.
				if (!ctx.isValid())
				{
					out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
					out.println("You do not have privilege to access this page." + "<br>");
					out.println(ctx.getGUIContext().getLook().endParagraph());
					ctx.setValid(true);
				}
				else
				{
					// Creates a client-side SMARTRENDERER object holding two localized messages,
					// escaped so they fit inside JavaScript string literals.
					out
							.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
					out.print(common.util.StringUtils.escapeForJS(
							ctx.getMessage((int) common.locale.ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
					out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
					out.print(common.util.StringUtils.escapeForJS(
							ctx.getMessage((int) common.locale.ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
					out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
					out.write("\n\n    ");
					_ALL = ctx.getMessage((int) common.locale.ResourceList.SCHEDULER_INFO_ALL).toString();
					// The back link is built from the request and this page is added to it;
					// scheduleStatusLink goes to the job form so job pages can link back here, and
					// getIntoForm carries the back-link state inside search submissions.
					BackLink backLink = new BackLink(req);
					BackLink scheduleStatusLink = backLink.addNewLink(
							common.menu.Tools.getURL(ctx, subMenu),
							ctx.getMessage((int) common.locale.ResourceList.SCHEDULER_INFO_SCHEDULE_STATUS).toString(), "");
					java.util.Calendar dateFrom = null;
					dateFrom = java.util.Calendar.getInstance();
					String doit = common.util.StringUtils.checkString(req.getParameter("doit"), "-1");
					//////////////////////////////////////////////////
					// Security Check
					//////////////////////////////////////////////////
					boolean canViewAllJobs = false;
					// This one permission decides both whether the "created by" dropdown row is
					// shown and whether queries use the chosen user or always the current user.
					if (((common.security.interfaces.ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(
							common.security.ObjectActionInfo.Scheduler__view_company_jobs))
					{
						canViewAllJobs = true;
					}
					// The default search range runs from 7 days before now to 1 day after now: a
					// page opened at noon on day 10 starts at noon on day 3 and ends at noon on
					// day 11, before addDateForDisplay adjusts each value for display.
					dateFrom.setTime(new java.util.Date());
					// default value
					dateFrom.add(java.util.Calendar.DATE, -7);
					java.util.Date dFrom = ctx.getDateContext().addDateForDisplay(dateFrom.getTime());
					java.util.Date dTo = null;
					dateFrom.setTime(new java.util.Date());
					dateFrom.add(java.util.Calendar.DATE, 1);
					dTo = ctx.getDateContext().addDateForDisplay(dateFrom.getTime());
					// The time shown is read from the database (first column of the first row)
					// rather than the app server clock.
					String[][] results = QueryExec.getCurrentDbTime(ctx);
					java.util.Date db_date = ctx.getDateContext().dateFromDB(results[0][0]);
					out.println(UtilBean.showResult(ctx, 
							new StringBuffer().append(ctx.getMessage((int) common.locale.ResourceList.SCHEDULER_INFO_CURRENT_TIME).toString()).append(ctx.getDateContext().formatDateAsUserSpecified(db_date, true)).toString()));

					out.write("\n\n");
					Form form = null;
					form = new Form(ctx, "srch_form");
					// Labels and database values are parallel arrays: entry i of one must match
					// entry i of the other, with the localized "all" label paired with "ALL" last,
					// so any reordering must be done in both.
					String[] StateTextStr = new String[]
					{
							((common.enum_.Enum) common.enum_.gen.ScheduleStatusEnum.COMPLETED_ENUM).toString(ctx),
							((common.enum_.Enum) common.enum_.gen.ScheduleStatusEnum.RUNNING_ENUM).toString(ctx),
							((common.enum_.Enum) common.enum_.gen.ScheduleStatusEnum.SYSTEM_ENUM).toString(ctx),
							((common.enum_.Enum) common.enum_.gen.ScheduleStatusEnum.ERROR_ENUM).toString(ctx),
							_ALL
					};

					String[] StateDbStr = new String[]
					{
							((common.enum_.Enum) common.enum_.gen.ScheduleStatusEnum.COMPLETED_ENUM).db,
							((common.enum_.Enum) common.enum_.gen.ScheduleStatusEnum.RUNNING_ENUM).db,
							((common.enum_.Enum) common.enum_.gen.ScheduleStatusEnum.SYSTEM_ENUM).db,
							((common.enum_.Enum) common.enum_.gen.ScheduleStatusEnum.ERROR_ENUM).db,
							_ALL_STATES
					};

					common.web.webobjects.controls.SelectInputCtrl ctrlStateDate = new common.web.webobjects.controls.SelectInputCtrl(
							ctx, "srch_by_state", StateTextStr, StateDbStr);
					// The state starts out empty; an empty posted value selects the combined
					// running-plus-completed query below, which matches the "completed and
					// running" label given later through setSelectStr.
					ctrlStateDate.setValue("");
					form.addCtrl(ctrlStateDate);
					// The from control is built with DATES_PAST, the to control with DATES_ALL;
					// both start at the default range computed above.
					common.web.webobjects.controls.DateInputCtrl ctrlFrom = new common.web.webobjects.controls.DateInputCtrl(ctx, "srch_from", dFrom,
							1, (int) common.web.webobjects.controls.DateInputCtrl.DATES_PAST);
					form.addCtrl(ctrlFrom);
					common.web.webobjects.controls.DateInputCtrl ctrlTo = new common.web.webobjects.controls.DateInputCtrl(ctx, "srch_to", dTo, 1,
							(int) common.web.webobjects.controls.DateInputCtrl.DATES_ALL);
					form.addCtrl(ctrlTo);
					// The user dropdown starts on the current user's id, with an "all" label and a
					// default id of -1.
					common.web.webobjects.controls.SelectIdCtrl ctrlUser = common.security.ctrls.SecurityCtrls.newDropDownUsers(ctx, "selected_user_id",
							((common.security.interfaces.IUserData) ctx.getSecurityContext()).getUserId());
					((common.web.webobjects.controls.SelectInputCtrl) ctrlUser).setSelectStr(ctx.getMessage(
							(int) common.locale.ResourceList.SEARCH_INFO_ALL)
							.toString());

					ctrlUser.setIdDefaultValue(-1);
					form.addCtrl(ctrlUser);

					// Unchecked by default; its checked state is passed to showCompletedStatus,
					// and its label asks whether system job runs are shown.
					common.web.webobjects.controls.CheckboxInputCtrl viewall = new common.web.webobjects.controls.CheckboxInputCtrl(ctx, "viewall", "yes", false);
					form.addCtrl(viewall);

					// Overwrites the defaults with the posted values; it must come after every
					// addCtrl and before any getValue, getDate or getId read.
					form.populateCtrls(req);

					out.write("\n\n<form method=post name=srch_form action=\"");
					out.print(common.menu.Tools.getURL(ctx, subMenu));
					out.write("\" onsubmit='return check_srch_form()'>\n<input type=hidden name=doit value=srch_stat>\n");
					out.println(backLink.getIntoForm());

					common.jspTools.TableBean tbrSrchBox = new common.jspTools.TableBean(req, ctx, subMenu, ctx.getMessage((int) common.locale.ResourceList.SCHEDULER_INFO_SCHEDULE_STATUS_SEARCH).toString(), 5, null, null, "");

					String[] trSrchBox = new String[2];

					((common.web.webobjects.controls.SelectInputCtrl) ctrlStateDate).setSelectStr(
							ctx.getMessage((int) common.locale.ResourceList.SCHEDULER_INFO_COMPLETED_AND_RUNNING).toString());

					trSrchBox[0] = ctx.getMessage((int) common.locale.ResourceList.SCHEDULER_INFO_BY_CURRENT_STATE).toString();
					trSrchBox[1] = ctrlStateDate.toString();
					tbrSrchBox.addRow(trSrchBox);
					trSrchBox[0] = ctx.getMessage((int) common.locale.ResourceList.SCHEDULER_INFO_DATE_FROM).toString();
					trSrchBox[1] = new StringBuffer().append(ctrlFrom).append("").toString();
					tbrSrchBox.addRow(trSrchBox, new String[]
					{
							"", "colspan=2"
					});

					trSrchBox[0] = ctx.getMessage((int) common.locale.ResourceList.SCHEDULER_INFO_DATE_TO).toString();
					trSrchBox[1] = new StringBuffer().append(ctrlTo).append("").toString();
					tbrSrchBox.addRow(trSrchBox, new String[]
					{
							"", "colspan=2"
					});
					if (canViewAllJobs)
					{
						trSrchBox[0] = ctx.getMessage((int) common.locale.ResourceList.SCHEDULER_INFO_CREATED_BY_COLON).toString();
						trSrchBox[1] = ((common.web.webobjects.controls.SelectInputCtrl) ctrlUser).toString();
						tbrSrchBox.addRow(trSrchBox, new String[]
						{
								"", "colspan=2"
						});
					}
					trSrchBox[0] = new StringBuffer().append(ctx.getMessage((int) common.locale.ResourceList.SCHEDULER_INFO_VIEW_SYSTEM_JOB_RUNS).toString()).append(viewall).toString();
					trSrchBox[1] = new StringBuffer().append("<center>").append(UtilBean.getSubmitButton(ctx, ctx.getImage((int) common.locale.ResourceList.COMMON_IMAGE_SEARCH_BUTTON), "srch_form", true, null)).append("</center>").toString();
					tbrSrchBox.addRow(trSrchBox, new String[]
					{
							"", "colspan=2"
					});
					out.println(tbrSrchBox.displayTable());
					out.write("\n</form>\n\n\n\n");

					try
					{

						// Five localized column headings for the result table, which shows 15 rows
						// per page.
						String[] headings = {
								ctx.getMessage((int) common.locale.ResourceList.SCHEDULER_INFO_JOB_INFORMATION).toString(),
								ctx.getMessage((int) common.locale.ResourceList.SCHEDULER_INFO_SCHEDULE_INFORMATION).toString(),
								ctx.getMessage((int) common.locale.ResourceList.SCHEDULER_INFO_RUNNING_TIME).toString(),
								ctx.getMessage((int) common.locale.ResourceList.SCHEDULER_INFO_STATUS).toString(),
								ctx.getMessage((int) common.locale.ResourceList.SCHEDULER_INFO_RETURN_VALUE).toString() };
						String[] style = { "width=\"30%\"", "width=\"15%\"", "width=\"25%\"", "width=\"8%\"", "width=\"22%\"" };

						TableBean table = new TableBean(req, ctx, subMenu, ctx.getMessage((int) common.locale.ResourceList.SCHEDULER_INFO_SCHEDULE_STATUS_INFORMATION).toString(), headings.length, headings, null);
						table.setPageSize(15);

						com.ibm.ccd.scheduler.common.RunningInfo[] runningJobs = null;
						com.ibm.ccd.scheduler.common.ScheduleStatus[] completedJobs = null;
						Date jobStartFrom = null;
						Date jobStartTo = null;

						// users without view_company_jobs only see their own jobs
						int jobUserId = canViewAllJobs ? ctrlUser.getId()
								: ((common.security.interfaces.IUserData) ctx.getSecurityContext()).getUserId();

						// How the posted state is handled: "" fetches running jobs plus completed
						// jobs in the date range; "ALL" fetches running jobs plus a date-range
						// query with en left null; the running value fetches only running jobs;
						// any other value queries that state within the date range.
						ScheduleStatusEnum en = null;
						if (!_ALL_STATES.equals(((common.web.webobjects.controls.InputCtrl) ctrlStateDate).getValue()))
						{
							en = ScheduleStatusEnum.getEnumFromDbName(((common.web.webobjects.controls.InputCtrl) ctrlStateDate).getValue());
						}
						else
						{
							runningJobs = com.ibm.ccd.scheduler.common.JobStatus.getRunningByUserCmpId(jobUserId, ctx.getCompanyId());
						}
						if ("".equals(((common.web.webobjects.controls.InputCtrl) ctrlStateDate).getValue()))
						{
							runningJobs = com.ibm.ccd.scheduler.common.JobStatus.getRunningByUserCmpId(jobUserId, ctx.getCompanyId());
							// A date left empty in the form falls back to the default; each date
							// is passed through addDateForJava before querying, as the defaults
							// went through addDateForDisplay for the form.
							jobStartFrom = ctrlFrom.getDate() == null ? dFrom : ctrlFrom.getDate();
							jobStartFrom = ctx.getDateContext().addDateForJava(jobStartFrom);
							jobStartTo = ctrlTo.getDate() == null ? dTo : ctrlTo.getDate();
							jobStartTo = ctx.getDateContext().addDateForJava(jobStartTo);
							completedJobs = ScheduleStatus.getScheduleStatus(ctx, jobUserId, ctx.getCompanyId(),
									ScheduleStatusEnum.COMPLETED_ENUM, jobStartFrom, jobStartTo);
						}
						else if (ScheduleStatusEnum.RUNNING_ENUM == ScheduleStatusEnum
								.getEnumFromDbName(((common.web.webobjects.controls.InputCtrl) ctrlStateDate).getValue()))
						{
							runningJobs = com.ibm.ccd.scheduler.common.JobStatus.getRunningByUserCmpId(jobUserId, ctx.getCompanyId());
						}
						else
						{
							jobStartFrom = ctrlFrom.getDate() == null ? dFrom : ctrlFrom.getDate();
							jobStartFrom = ctx.getDateContext().addDateForJava(jobStartFrom);
							jobStartTo = ctrlTo.getDate() == null ? dTo : ctrlTo.getDate();
							jobStartTo = ctx.getDateContext().addDateForJava(jobStartTo);
							completedJobs = ScheduleStatus.getScheduleStatus(ctx, jobUserId, ctx.getCompanyId(), en, jobStartFrom, jobStartTo);
						}
						// Null results become empty arrays, so the length check and the view calls
						// below never see null.
						if (runningJobs == null)
						{
							runningJobs = new com.ibm.ccd.scheduler.common.RunningInfo[0];
						}
						if (completedJobs == null)
						{
							completedJobs = new com.ibm.ccd.scheduler.common.ScheduleStatus[0];
						}
						// Shows a "no results" message only when both lists are empty; otherwise
						// running rows are added to the table before completed rows.
						if ((runningJobs.length + completedJobs.length) == 0)
						{
							out.println(ctx.getMessage((int) common.locale.ResourceList.SCHEDULER_INFO_NO_RESULTS_FOUND).toString());
						}
						else
						{
							com.ibm.ccd.scheduler.view.ViewStatus vj = new com.ibm.ccd.scheduler.view.ViewStatus(ctx);
							vj.showRunningStatus(table, runningJobs);
							vj.showCompletedStatus(table, completedJobs, viewall.isChecked());
							out.println(table.displayTable());
							out.println("<p>");
						}
					}
					catch (Exception excep)
					{
						// A failure while querying or rendering is shown inside the page, so the
						// back table, job form and footer are still written.
						out.println(UtilBean.showError(ctx, ctx.getMessage((int) common.locale.ResourceList.SCHEDULER_ERROR_PROCESS_REQUEST).toString(), excep));
					}

					out.write("\n\n\n");
					out.print(backLink.displayBackTable(ctx));
					out.write("\n");
					out.print(TableBean.displayForm(ctx, req, subMenu, true));
					out.write("\n");
					// Adds the job form, given the back link to this page.
					out.print(com.ibm.ccd.scheduler.common.JobStatus.getJobForm(ctx, scheduleStatusLink));
					// check_srch_form validates both date fields in the browser and blocks
					// submission with showFormError when either is bad.
					out
							.write("\n\n<script language=\"JavaScript\">\nfunction check_srch_form() {\n    var f = document.srch_form;\n    var s = \"\"\n        + checkDate(f, \"srch_from\", \"\", \"date from\")\n        + checkDate(f, \"srch_to\", \"\", \"date to\");\n    if (s == \"\")\n        return true;\n    showFormError(s);\n    return false;\n}\n</script>\n\n");
					out.write("\n");

					out.write("\n");
					out.write("\n");
					out.write("\n\n\n<!-- start footer -->\n\n");
				}

				// Closes body timing; the script then works out client milliseconds since
				// initialTime and appends the server time from the stop watch.
				ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
				out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
				try
				{
					// Stopping the watch and recording per-page time in AustinPerformance are
					// wrapped so a failure only prints a stack trace and the footer is still
					// written.
					stopWatch.stop();
					out.println(new StringBuffer().append("sPerformance += \"[Server (ms): ").append(stopWatch.getDiff()).append("]\";").toString());
					AustinPerformance.update(subMenu, stopWatch.getDiff());
				}
				catch (Throwable e)
				{
					e.printStackTrace();
				}
				out.write("\n// alert(sPerformance);\n</script>\n\n");

				// Writes the look's bottom row for this page before the closing body and html
				// tags.
				out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));
				out.write("       \n\n");

				out.write("</body>\n</html>\n");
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
				out.write("\n");

			}
			catch (Throwable fuzao_t_thrown)
			{
				// on any error, redirect to the static error page, or show the
				// stack trace when exceptions are configured visible
				String fuzao_str = new StringBuffer().append("<script language=\"JavaScript\">\n").append("top.document.location.href = \"").append(Tools.getURL(ctx, (int) common.locale.ResourceList.PAGE_OBJ_STATIC_ERROR)).append("\"\n").append("</script>\n").toString();

				// The default output is a script that sends the top window to the static error
				// page. A throwable that is not an AustinException is logged, and when
				// exception_visible is "true" and ctx.isAustin() holds, the stack trace is shown
				// instead. Failures here are swallowed, and the finally prints whichever string
				// was set.
				try
				{
					if (!(fuzao_t_thrown instanceof AustinException))
					{
						Logger.getLogger("jsp.footer").error("Not an AustinException", fuzao_t_thrown);
					}
					if ("true".equals(Configuration.getValue("exception_visible", ""))
							&& ctx.isAustin())
					{
						CharArrayWriter cw = new CharArrayWriter(1000);
						PrintWriter pw = new PrintWriter(cw);
						fuzao_t_thrown.printStackTrace(pw);
						fuzao_str = UtilBean.showError(ctx, cw.toString());

						pw.close();
					}
				}
				catch (Throwable irrelevent_t)
				{
				}
				finally
				{
					out.println(fuzao_str);
				}
			}
			finally
			{
				// release the DB connection and dump the performance log
				try
				{
					// Cleans up the DB context, closes the outer perf section, then dumps the log
					// between useTransaction and commit so whatever it writes through the DB
					// context is committed as one unit; any failure rolls back and is logged, and
					// cleanUp runs again in every case.
					ctx.getDBContext().cleanUp();
					ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
					ctx.getDBContext().useTransaction();
					ctx.getPerfLog().dump();
					ctx.getDBContext().commit();
				}
				catch (Throwable irrelevent_t)
				{
					ctx.getDBContext().rollback();
					irrelevent_t.printStackTrace();
					Logger.getLogger("jsp.footer").error("Performance: rollback", irrelevent_t);
				}
				finally
				{
					ctx.getDBContext().cleanUp();
				}

				// Removes this thread's page registration, balancing the registerJSP call made
				// before the page body.
				FuzaoThread.unregisterThread();
			}

			// forward to a page requested through the GUI context, if any
			if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
			{
				// Forward parameters are joined as "?k=v" for the first entry and "&k=v" for the
				// rest: {a=1, b=2} gives "?a=1&b=2", though HashMap iteration order is not fixed.
				StringBuffer arg = new StringBuffer("");
				int cntr = 0;
				HashMap map = ctx.getGUIContext().getJSPForwardParams();
				if (null != map)
				{
					if (map.size() > 0)
					{
						Set set = map.entrySet();
						java.util.Iterator i = set.iterator();
						while (i.hasNext())
						{
							Map.Entry me1 = (Map.Entry) i.next();
							String me1key = (String) me1.getKey();
							String me1value = (String) me1.getValue();
							if (cntr == 0)
								arg.append(new StringBuffer().append("?").append(me1key).append("=").append(me1value).append("").toString());
							else
								arg.append(new StringBuffer().append("&").append(me1key).append("=").append(me1value).append("").toString());
							cntr++;
						}
					}
				}
				StringBuffer URL = new StringBuffer();
				URL.append(ctx.getGUIContext().getJSPForwardURL());
				// The query string's UTF-8 bytes are read back as ISO-8859-1 characters, one
				// character per byte: "é" becomes the two characters "Ã©".
				byte[] utf = arg.toString().getBytes("UTF-8");
				String s_arg = new String(utf, "ISO8859-1");
				URL.append(s_arg);
				// The stored URL is cleared before forwarding so the next request of this session
				// is not forwarded again.
				ctx.getGUIContext().setJSPForwardURL(null);
				// Drops this page's buffered output so that only the target page's output is sent.
				out.clear();
				pageContext.forward(URL.toString());
				return;
			}
			out.write("\n");
			out.write("\n");
			out.write("\n");
		}
		catch (Throwable t)
		{
			// Clears buffered output only when the writer is buffered, then hands the throwable to
			// the page context's handler.
			if (out != null && out.getBufferSize() != 0)
				out.clearBuffer();
			if (pageContext != null)
				pageContext.handlePageException(t);
		}
		finally
		{
			// Releases any tags left on the stack, then always returns the page context to the
			// factory, including after the early returns for login and forwarding.
			while (!jspContexts.empty())
			{
				((Tag) jspContexts.pop()).release();
			}

			if (factory != null)
			{
				factory.releasePageContext(pageContext);
			}
		}
	}

	/**
	 * Static, so it is shared by every instance of this class; after the first request sets it,
	 * _jspx_init() is not called again.
	 */
	static private boolean _jspx_inited = false;
}
