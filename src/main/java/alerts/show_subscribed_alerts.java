/*
 * Renders the signed-in user's alert subscriptions as a table grouped by event group, and applies
 * delete, enable and disable requests that the page posts back to itself. _jspService runs the
 * empty _jspx_init on the first request and gets or creates the session-scoped AustinContext. If
 * that context's security handler is not valid, it forwards to the login page. Otherwise it writes
 * the header and breadcrumb, performs any requested change that isOwnAlert allows, lists the
 * alerts, and writes the hidden forms that the client script submits. Once past the login check,
 * it always cleans up the database context, dumps the perf log and unregisters the thread, then
 * follows any forward URL stored on the GUI context.
 */
package alerts;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.ActionableTypeEnum;
import common.enum_.gen.AlertEnum;
import common.enum_.gen.AlertLevelEnum;
import common.error.AustinException;
import common.event.Alerts;
import common.event.EventXML;
import common.gendb.GenEvtActActionablesTable;
import common.gendb.GenEvtAdsAlertSubscription;
import common.gendb.GenEvtAdsAlertSubscriptionTable;
import common.gendb.GenEvtAldAlertDescription;
import common.gendb.GenEvtAldAlertDescriptionTable;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.gendb.GenSecScuUser;
import common.gendb.GenSecScuUserTable;
import common.jspTools.TableBean;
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
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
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

/**
 * Handles one page request per _jspService call; the only state shared across requests is the
 * static page id and the init flag.
 */
public class show_subscribed_alerts extends HttpJspBase
{
	/**
	 * Page id that keys this page's menu entry, access check, title, URLs, activity log record and
	 * performance timings; it is also posted back in hidden fields.
	 */
	static int subMenu = ResourceList.PAGE_OBJ_SHOW_ALERT_SUBS;

	static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/alerts/show_subscribed_alerts.jsp#1 $";
	static final String cvsTagName = "$Name$";

	/**
	 * Becomes true once _jspx_init has run; it is checked both outside and inside the synchronized
	 * block, so requests after the first skip the lock.
	 */
	private static boolean _jspx_inited = false;

	/**
	 * Init hook run once before the first request is served; it has nothing to set up.
	 */
	public final void _jspx_init() throws JspException
	{
	}

	/**
	 * Returns true only when alert_id is among the alert descriptions owned by the current user in
	 * the effective company. Every call runs a fresh lookup and a linear scan. Each mutating
	 * action calls this first, so an alert_id posted by the client changes nothing unless it
	 * belongs to the user. Example: the user owns descriptions 12 and 40, so 40 returns true and
	 * 41 returns false.
	 */
	private static boolean isOwnAlert(AustinContext ctx, int alert_id) throws AustinException
	{
		GenEvtAldAlertDescription[] own = GenEvtAldAlertDescriptionTable.getByUserCmp(ctx, ((IUserData) ctx.getSecurityContext()).getUserId(), ((IUserData) ctx.getSecurityContext()).getEffCmpId());
		// The null check lets a null lookup result behave like an empty one, which returns false.
		for (int i = 0; own != null && i < own.length; i++)
		{
			if (own[i].getArlDescId() == alert_id)
				return true;
		}
		return false;
	}

	/**
	 * Any Throwable that escapes the page body is cleared from the output buffer and passed to
	 * handlePageException. The outer finally always releases the page context.
	 */
	public void _jspService(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException
	{

		JspFactory factory = null;
		PageContext context = null;
		JspWriter out = null;
		java.util.Stack stack;

		stack = new Stack();

		try
		{
			// Double-checked test so that concurrent first requests run _jspx_init only once on
			// this instance.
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
			// Set before the page context exists. The content type is set again further down with
			// the configured charset.
			response.setContentType("text/html;charset=ISO-8859-1");
			// Opens the page context with a session and an 8192-byte buffer. The buffer is what
			// lets out.clear() drop written output before a forward, provided the buffer has not
			// been flushed yet.
			context = factory.getPageContext(this, request, response, "", true, 8192, true);
			context.getServletContext();
			context.getServletConfig();
			HttpSession session = context.getSession();
			out = context.getOut();

			out.write("<!--\n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n-->\n\n");
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write("\n\n");
			out.write("\n\n");
			out.write('\n');
			out.write("\n\n");
			out.write('\n');
			out.write("\n\n");
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			// The three no-cache headers make the browser fetch the list again after each delete,
			// enable or disable post instead of showing a stale copy.
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "-1");
			response.setHeader("Cache-Control", "no-cache");

			out.write("\n\n");
			out.write("\n\n");
			// Replaces the earlier content type so that the response header matches the charset in
			// the meta tag written later.
			response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
			out.write('\n');

			AustinContext ctx = null;

			// Locking the session keeps two concurrent requests from the same session from each
			// creating and storing their own context.
			synchronized (session)
			{
				ctx = (AustinContext) context.getAttribute("ctx", PageContext.SESSION_SCOPE);
				if (ctx == null)
				{
					try
					{
						// Bean creation failures turn into exceptions that reach the outermost
						// catch, which hands them to handlePageException.
						ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
					}
					catch (ClassNotFoundException ex)
					{
						throw new InstantiationException(ex.getMessage());
					}
					catch (Exception ex)
					{
						throw new ServletException(" Cannot create bean of class common.context.AustinContext", ex);
					}
					context.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
				}
			}
			out.write('\n');
			FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
			// A non-null trigo_login parameter makes the context initialize itself from this
			// request before the validity check below.
			String __trigo_login = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"),null);
			if ( null != __trigo_login)
			{
				ctx.initializeContextFromRequest(fuzaoRequest);
			}

			if(!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
			{
				String afterLogin = null;

				// A return URL is kept only for the secure-invoker page or when trigo_login was
				// sent. In every other case null is stored, which clears any earlier forward URL.
				if(subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != __trigo_login )
				{
					afterLogin = fuzaoRequest.getRequestURI() + "?" + fuzaoRequest.getQueryString();
				}

				ctx.getGUIContext().setJSPForwardURL(afterLogin);

				out.write('\n');
				// Discards buffered output so that the forward can proceed. The return comes
				// before the inner try, so the database cleanup and perf-log steps in its finally
				// do not run on this path.
				out.clear();
				context.forward(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
				return;
			}

			try
			{
				// Registers this page URL for the current thread; the unregister call sits at the
				// end of the cleanup finally.
				FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

				// Clears earlier timings and opens the "Page::" span, which the cleanup finally
				// closes before dumping the log.
				ctx.getPerfLog().reset();
				ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

				// no need to check login for no privilege page.
				boolean noAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
					&& subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
					&& !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))

					&& subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
					&& subMenu != ResourceList.PAGE_OBJ_RENDERER
					&& subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
					&& subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

				// Verify if the page is for austin only
				boolean austinonly = (ctx.getPageAustinOnlyFlag(subMenu)
					&& (!ctx.isAustin()));

				// Pages whose id starts with HELP_ are exempt. For any other page, a failed access
				// or austin-only check marks the context invalid, and the body then shows a
				// warning instead of the table.
				if((noAccess || austinonly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
				{
					ctx.setValid(false);
				}

				ctx.getGUIContext().setCurrentSubMenu(subMenu);
				// Used only by the activity-log step below, for users where ctx.isAustin() is
				// true.
				int companyid = ctx.getCompanyId();

				out.write("\n\n");
				out.write('\n');
				out.write('\n');
				out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n");
				out.write('\n');
				out.write('\n');
				out.write('\n');
				out.write('\n');
				out.write('\n');
				out.write('\n');
				out.write('\n');
				out.write('\n');
				out.write('\n');
				out.write('\n');
				out.write('\n');
				out.write('\n');
				out.write('\n');
				out.write('\n');
				out.write('\n');
				out.write("\n\n<!-- i18n_begin by tdoe, 2004-07-19 -->\n");
				out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by tdoe, 2004-07-19 -->\n\n");
				out.write('\n');
				out.write('\n');

				String gbView = "";
				// The GB18030 font style is added to the popup cell only when the setting is "on";
				// the default is "off".
				if(Configuration.getValue("GB18030_enabled","off").equals("on")){
					gbView = "style=\"font-family:\u5b8b\u4f53-18030\"";
				}

				out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
				out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by mroe, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
				out.print(gbView);
				out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

				// Measures server time for this request; it is stopped near the footer and its
				// value is written into the client script.
				AustinTimer timer = new AustinTimer();
				// Splits the locale parameter on underscores. "fr_CA" gives language "fr", country
				// "CA" and an empty variant. StringTokenizer skips empty tokens, so "_CA" gives
				// language "CA" and an empty country.
				if (null != fuzaoRequest.getParameter("locale"))
				{
					String locale = (String) (fuzaoRequest.getParameter("locale"));
					String country = "";
					String variant = "";
					String language = "";
					StringTokenizer tokenizer = new StringTokenizer(locale,"_");
					if (tokenizer.hasMoreTokens())
					{
						language = tokenizer.nextToken();
						if (tokenizer.hasMoreTokens())
						{
							country = tokenizer.nextToken();
							if (tokenizer.hasMoreTokens())
							{
								variant = tokenizer.nextToken();
							}
						}
					}
					ctx.getLocaleContext().setLocale(new Locale(language,country,variant));
				}

				// Only bit 1 of the log flag turns on activity logging. A flag of 3 logs this
				// visit; a flag of 2 does not.
				if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1 )
				{
					int uid= ((IUserData) ctx.getSecurityContext()).getUserId();
					// Austin users are logged under the company id taken from the context; other
					// users are logged under their own company id.
					int companyId = ctx.isAustin() ? companyid : ((IUserData) ctx.getSecurityContext()).getCompanyId();
					GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(uid, companyId, subMenu, new Date()));
				}

				ctx.getLocalContext().setPage(subMenu);

				ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

				// A display_look parameter rebuilds the look before its style sheet is printed
				// into the head.
				if(null != fuzaoRequest.getParameter("display_look"))
				{
					ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
				}

				out.write("\n\n<html ");
				// Bidi locales get a right-to-left html element.
				if((LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())))
				{
					out.write(" dir=\"RTL\" ");
				}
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

				// Falls back to 1800 seconds. The warning comes at five sixths of the timeout:
				// with 1800, the popup time is 300 s, the script fires after (1800-300)*1000 =
				// 1500000 ms, and the message says 300/60 = 5 minutes. Integer division truncates,
				// so 1000 gives 166 s and "2" minutes.
				int maxInactiveInterval = common.util.StringUtils.checkInt(common.util.Configuration.getValue("max_inactive_interval"), 30*60);
				int numSecondsToWaitForWarnPopup = maxInactiveInterval/6;

				// Two keep-alive paths follow. When IE4 is true, a confirm submits a hidden-iframe
				// form. Otherwise a small popup window writes its own form and confirm. Each path
				// re-arms its timer for the time still left before the warning point.
				out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
				out.print((maxInactiveInterval - numSecondsToWaitForWarnPopup ) * 1000);
				out.write(")\n        {\n            if (window.confirm(\"");
				out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,new Object [] {new StringBuffer().append(numSecondsToWaitForWarnPopup/60).append("").toString()} ));
				out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
				out.print((maxInactiveInterval - numSecondsToWaitForWarnPopup ) * 1000);
				out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
				out.print((maxInactiveInterval - numSecondsToWaitForWarnPopup ) * 1000);
				out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
				out.print((maxInactiveInterval - numSecondsToWaitForWarnPopup ) * 1000);
				out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
				out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,new Object [] {new StringBuffer().append(numSecondsToWaitForWarnPopup/60).append("").toString()} ));
				out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
				out.print((maxInactiveInterval - numSecondsToWaitForWarnPopup ) * 1000);
				out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
				out.print((maxInactiveInterval - numSecondsToWaitForWarnPopup ) * 1000);
				out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
				out.print((maxInactiveInterval - numSecondsToWaitForWarnPopup ) * 1000);
				out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
				out.print((maxInactiveInterval - numSecondsToWaitForWarnPopup ) * 1000);
				out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
				out.print(UtilBean.getToolbarPos(ctx));
				out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

				// Only header, add breadcrumb navigation to ROOT Node
				StringBuffer htmlsb = new StringBuffer();
				// Builds the breadcrumb from the current page up to the root. sb starts with the
				// current page's cell, and each parent's linked cell and a separator are put in
				// front of it. For Root > Alerts > this page, the cells read Root, separator,
				// Alerts, separator, current page.
				StringBuffer sb = new StringBuffer();
				TopMenu2 tempmenu = ctx.getMenu(subMenu);

				// The menu's color scheme supplies the separator image placed between breadcrumb
				// cells.
				IColorScheme color = ctx.getGUIContext().getColorScheme(tempmenu.getColorSchemeName());

				htmlsb.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

				// current page
				sb.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
				sb.append("<b><font color='#111111'>");
				sb.append(tempmenu.getMainPageName(ctx));
				sb.append("</font></b></td>");


				// Walks parent links until a menu with no parent is reached; that last menu is the
				// root.
				while(tempmenu.getParentMenu() != null)
				{
					tempmenu = tempmenu.getParentMenu();


					String title;
					// The root shows its menu name; every other level shows its main page name.
					if(null == tempmenu.getParentMenu())
					{
						//root
						title = tempmenu.getName();
					}
					else
					{
						title = tempmenu.getMainPageName(ctx);
					}

					// Prepends by starting a new buffer with the parent cell and then appending
					// the cells built so far.
					StringBuffer jsb = sb;
					sb = new StringBuffer();

					sb.append("<td valign='middle' nowrap style='font-size:7pt'>");
					sb.append("<a target=rightframe href='");
					sb.append(ctx.getPageURL(tempmenu.getMainPageId()));
					sb.append("'>");
					sb.append("<b><font color='#111111'>");
					sb.append(title);
					sb.append("</font></b>");
					sb.append("</a>");
					sb.append("</td>");

					sb.append("<td valign='middle'>" + color.getSeparatorImgTag(ctx) + "</td>");

					sb.append(jsb);
				}

				htmlsb.append(sb);

				htmlsb.append("</tr></table>");
				out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
				// When the page may be added to the user's links, the script adds it to the
				// last-visited list in the left frame. It does this only if that nested frame and
				// its instance exist.
				if(ctx.getPageAddFlag(subMenu))
				{
					String page_title = ctx.getPageTitle(subMenu);
					String url = ctx.getPageURL(subMenu);

					StringBuffer html = new StringBuffer("<a class=popupMenu target=rightframe href=\"")
						.append(url)
						.append("\">")
						.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">")
						.append(page_title)
						.append("</td></a>");

					out.write("\n   page_bookmark_mylinks_submenu_id = '");
					out.print(ctx.getPageId(subMenu));
					out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
					out.print(subMenu);
					out.write("', '");
					// Escaped because the link HTML is placed inside a single-quoted JavaScript
					// argument.
					out.print(StringUtils.escapeForJS(html.toString()));
					out.write("');\n           }\n        }\n    }\n");
				}
				out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
				// Puts the breadcrumb into the parent window's path_of_active_page element. The
				// breadcrumb markup uses single-quoted attributes so that it can sit inside this
				// double-quoted string.
				out.print(htmlsb.toString());
				out.write("\";\n    }\n}\n\n</script>\n\n");

				// Hidden fields carry the numeric page id and its string id for client scripts.
				out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
				out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

				ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
				ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

				// An invalid context shows only a warning paragraph. It is then set back to valid
				// so that the flag does not carry over to the next page using this session
				// context.
				if(!ctx.isValid())
				{
					out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
					out.println("You do not have privilege to access this page.<br>");

					out.println(ctx.getGUIContext().getLook().endParagraph());
					ctx.setValid(true);
				}
				else
				{
					out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
					out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
					out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
					out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
					out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
					// Each client function copies an id into one of the hidden forms written after
					// the table and submits that form.
					out.write("\n\n\n<script language=\"JavaScript\">\n\nfunction delete_alert(alert_id)\n{\n    var f = document.delete_alert_form;\n    f.alert_id.value = alert_id;\n    f.submit();\n    return true;\n}\nfunction add_alert(grp)\n{\n    var f = document.add_alert_form;\n    f.sel_event_group.value = grp;\n    f.submit();\n    return true;\n}\nfunction detail_alert(alert_desc_id)\n{\n    var f = document.detail_alert_form;\n    f.alert_desc_id.value = alert_desc_id;\n    f.submit();\n    return true;\n}\n\nfunction show_alert(alert_desc_id)\n{\n    var f = document.show_alert_form;\n    f.alert_desc_id.value = alert_desc_id;\n    f.submit();\n    return true;\n}\nfunction enable_alert(alert_desc_id)\n{\n    var f = document.enable_alert_form;\n    f.alert_id.value = alert_desc_id;\n    f.submit();\n    return true;\n}\n\nfunction disable_alert(alert_desc_id)\n{\n    var f = document.disable_alert_form;\n    f.alert_id.value = alert_desc_id;\n    f.submit();\n    return true;\n}\n</script>\n\n");
					// The default "-1" matches no action, so a plain page load only lists the
					// alerts.
					String doit = StringUtils.checkString(fuzaoRequest.getParameter("doit"), "-1");
					StringUtils.checkString(fuzaoRequest.getParameter("srch"), "-1");

					// pageLink adds this page to the back-link chain. The show, add and detail
					// forms embed it so that those pages can return here.
					BackLink backLink = new BackLink(fuzaoRequest);
					BackLink pageLink = backLink.addNewLink(Tools.getURL(ctx, subMenu), " "+ctx.getMessage(ResourceList.ALERTS_INFO_ALERTS_SUBSCRIPTION_CONSOLE).toString(), "");

					int alert_id = Checks.checkActionableId(fuzaoRequest.getParameter("alert_id"));

					// Deletes in one transaction: first the actionables of the alert type, then
					// the subscription, then the description. Any AustinException rolls all three
					// back and shows an error box in place of the success message.
					if (doit.equals("delete_alert") && isOwnAlert(ctx, alert_id))
					{
						try
						{
							ctx.getDBContext().useTransaction();
							GenEvtActActionablesTable.delByTypeDescId(ctx, ctx.getCompanyId(), ActionableTypeEnum.TRIGO_EVENT_ALERT_ENUM.db,alert_id);
							GenEvtAdsAlertSubscriptionTable.delById(ctx, alert_id, ctx.getCompanyId());
							GenEvtAldAlertDescriptionTable.delById(ctx, alert_id);
							out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.ALERTS_INFO_ALERT_SUBSCRIPTION_DELETED_SUCCESSFULLY).toString()));

							ctx.getDBContext().commit();
						}
						catch(AustinException ex)
						{
							ctx.getDBContext().rollback();
							out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.ALERT_ERROR_DELETING_ALERT_SUBSCRIPTION).toString(), ex));
						}
					}

					// Enable and disable differ only in the value passed to updateEnabled. Each
					// runs in its own transaction and is guarded by the same ownership check.
					if (doit.equals("enable_alert") && isOwnAlert(ctx, alert_id))
					{
						try
						{
							ctx.getDBContext().useTransaction();

							GenEvtAldAlertDescriptionTable.updateEnabled(ctx, new GenEvtAldAlertDescription(alert_id, AlertEnum.ENABLED_ENUM.db,Checks.checkUserId(null),GenSecScuUserTable.COMPANY_ID_DEFAULT_VALUE,"","",""));
							out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.ALERTS_INFO_ALERT_SUBSCRIPTION_ENABLED_SUCCESSFULLY).toString()));

							ctx.getDBContext().commit();
						}
						catch(AustinException ex)
						{
							ctx.getDBContext().rollback();
							out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.ALERT_ERROR_ENABLING_ALERT_SUBSCRIPTION).toString(), ex));
						}
					}

					if (doit.equals("disable_alert") && isOwnAlert(ctx, alert_id))
					{
						try
						{
							ctx.getDBContext().useTransaction();

							GenEvtAldAlertDescriptionTable.updateEnabled(ctx, new GenEvtAldAlertDescription(alert_id, AlertEnum.DISABLE_ENUM.db,Checks.checkUserId(null),GenSecScuUserTable.COMPANY_ID_DEFAULT_VALUE,"","",""));
							out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.ALERTS_INFO_ALERT_SUBSCRIPTION_DISABLED_SUCCESSFULLY).toString()));

							ctx.getDBContext().commit();
						}
						catch(AustinException ex)
						{
							ctx.getDBContext().rollback();
							out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.ALERT_ERROR_DISABLING_ALERT_SUBSCRIPTION).toString(), ex));
						}
					}

					GenEvtAldAlertDescription[] alerts = null;
					// Maps each alert level's database value to its icon file name, which is used
					// for the level column.
					HashMap icons = new HashMap(4);


					icons.put(AlertLevelEnum.ERROR_ENUM.db,"alert_error_icon.gif");
					icons.put(AlertLevelEnum.INFORMATION_ENUM.db,"alert_info_icon.gif");
					icons.put(AlertLevelEnum.SYSTEM_ENUM.db,"alert_system_icon.gif");
					icons.put(AlertLevelEnum.WARNING_ENUM.db,"alert_warning_icon.gif");
					try
					{

						// Loaded after any delete, enable or disable has committed, so the table
						// already reflects the change made in this request.
						alerts = GenEvtAldAlertDescriptionTable.getByUserCmp(ctx,((IUserData) ctx.getSecurityContext()).getUserId(),((IUserData) ctx.getSecurityContext()).getEffCmpId());

						String[] columnNames = { ctx.getMessage(ResourceList.GENERAL_INFO_ENABLED).toString(),
							ctx.getMessage(ResourceList.WORKFLOW_INFO_EVENT).toString() + " " + ctx.getMessage(ResourceList.GENERAL_INFO_TYPE).toString(),
							ctx.getMessage(ResourceList.WIDGETS_INFO_LEVEL).toString(),
							ctx.getMessage(ResourceList.ALERTS_INFO_ALERT_DESCRIPTION).toString(),
							ctx.getMessage(ResourceList.ALERTS_INFO_DISTRIBUTIONS).toString(),
							ctx.getMessage(ResourceList.ALERTS_INFO_SUBSCRIBED).toString() + " " + ctx.getMessage(ResourceList.GENERAL_INFO_USERS).toString(),
							ctx.getMessage(ResourceList.GENERAL_INFO_ALERTS).toString(),
							ctx.getMessage(ResourceList.CATALOG_INFO_ACTION).toString() };

						String[] row=null;

						// Company users ordered by username, used below to turn subscriber ids
						// into display names.
						GenSecScuUser[] users = GenSecScuUserTable.getByCompanyOrderedUsername(ctx,ctx.getCompanyId());

						// A single array sized to the eight columns is refilled for every alert
						// row.
						row = new String[(int)columnNames.length];
						TableBean t = new TableBean(null, ctx, subMenu, ctx.getMessage(ResourceList.ALERTS_INFO_ALERTS_SUBSCRIPTION_CONSOLE).toString(), (int) columnNames.length, columnNames,null);

						t.startTable(false);

						int j;  // Counter
						int m;  // Counter
						boolean first_alert;

						// For each event group, writes a heading row with an add button, then
						// scans every alert and lists those whose event falls in that group. With
						// 3 groups and 10 alerts, that makes 30 group checks.
						for(int t_i=0; t_i<EventXML.groups.length; t_i++)
						{
							first_alert = true;

							String type_desc = "";
							try
							{
								// If the group's message lookup throws, the raw group name is used
								// instead.
								type_desc = ctx.getMessage(ResourceList.getId(EventXML.groupsIndex[t_i])).toString();
							}
							catch (Exception ex)
							{
								type_desc = EventXML.groups[t_i];
							}

							// The span array makes the heading cell cover columns.length-1 = 7
							// columns and the add button cover the last column.
							t.addRow(new String[] { " <b><font size=2>" + type_desc + "</font></b>", "<center>" + UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON), "onclick='add_alert("+t_i+"); return false'",true,null) + "</center>"},
								new int[] { (int)(columnNames.length-1), 1 });

							for(m=0; m<alerts.length; m++)
							{
								j=0;

								// The event id indexes the parallel arrays eventGroup, eventDesc
								// and eventLevel in EventXML.
								int id=EventXML.getEventId(alerts[m].getEventName());
								if (EventXML.eventGroup[id].equals(EventXML.groups[t_i]))
								{
									first_alert = false;

									// An enabled alert shows the enabled alarm image, and clicking
									// it disables the alert; a disabled alert shows the other
									// image, which enables it.
									if(alerts[m].getEnabled().equals(AlertEnum.ENABLED_ENUM.db))
										row[j++] = "<center>" + UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.ALERTS_IMAGE_ALARM_ENABLED), "onclick='disable_alert("+alerts[m].getArlDescId()+") ; return false'",true,null) + "</center>";
									else
										row[j++] = "<center>" + UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.ALERTS_IMAGE_ALARM_DISABLED), "onclick='enable_alert("+alerts[m].getArlDescId()+") ; return false'",true,null) + "</center>";
									row[j++] = ctx.getMessage(ResourceList.getId(EventXML.eventDesc[id])).toString();
									row[j++] = "<center><img src='/images/newlook/"+icons.get(EventXML.eventLevel[id])+"' border=0 align=center>" + "</center>";
									// The free-text description is HTML-escaped before it goes
									// into the detail link.
									row[j++] = "<a href=\"\" onclick='detail_alert("+alerts[m].getArlDescId()+"); return false'>" + StringUtils.escapeForHTML(alerts[m].getAlertDescription()) + "</a>";

									GenEvtAdsAlertSubscription subscr = null;
									subscr = GenEvtAdsAlertSubscriptionTable.getById(ctx, alerts[m].getArlDescId(), ctx.getCompanyId());

									// Counts entries in pipe-separated lists. "3|7" gives 2 and an
									// empty string gives 0. StringTokenizer skips empty tokens, so
									// "3||7" also gives 2.
									StringTokenizer st2 = new StringTokenizer(subscr.getDistGrps(),"|");
									StringTokenizer st3 = new StringTokenizer(subscr.getDists(),"|");

									row[j++] = "<center>"+
										"<img src='/images/newlook/distribution_group_icon.gif' border=0 align=center> " + st2.countTokens() +
										"&nbsp;" + "&nbsp;" +
										"<img src='/images/newlook/distribution_single_icon.gif' border=0 align=center> " + (st3.countTokens()) +
										"</center>";

									StringTokenizer st = new StringTokenizer(subscr.getUserIdList(),"|");

									String users_str = "";
									// The post-decrement caps the names at three. With five ids,
									// the loop runs at cnt 3, 2 and 1; the fourth test leaves cnt
									// at -1, so "....." is appended. With exactly three ids,
									// hasMoreTokens ends the loop first, cnt stays 0, and no dots
									// are added.
									int cnt=3;

									// show at most three subscribed users
									while(st.hasMoreTokens() && cnt-->0)
									{
										String s = st.nextToken();

										// A linear search of the company users. Setting s_i to
										// users.length ends the search after a match. Ids with no
										// matching user add no text.
										for(int s_i=0; s_i<users.length; s_i++)
										{
											if(s.equals(Integer.toString(users[s_i].getUserId())))
											{
												users_str += UtilBean.displayUser(ctx, users[s_i].getUserId(), users[s_i].getFirstName(),users[s_i].getLastName());
												// A separator follows a name only when more ids
												// remain and the matched user is not the first entry
												// of the users array.
												users_str += (s_i>0 && st.hasMoreTokens())?", ":"";
												s_i=users.length;
											}
										}
									}
									if(cnt<0)
									{
										users_str+=".....";
									}

									row[j++] = users_str;

									// A positive count shows an icon linking to the alert display
									// page, followed by the number; zero shows a dash.
									int cnt_alerts = Alerts.checkAlertForDescriptionID(ctx,alerts[m].getArlDescId());

									if(cnt_alerts>0)
										row[j++] = "<center><a href=\"\" onclick='show_alert("+alerts[m].getArlDescId()+"); return false'>" + ctx.getImageString(ResourceList.COMMON_IMAGE_ALERT_ICON,-1,-1,"absmiddle") + "</a>&nbsp;" + cnt_alerts + "</center>";
									else
										row[j++] = "<center> - </center>";

									row[j++] = "<center>" + UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON), "onclick='delete_alert("+alerts[m].getArlDescId()+") ; return false'",true,null) + "</center>";

									t.addRow(row);
								}
							}
						}

						// The table is printed only after every group has been processed, followed
						// by the back button in the look's scroller.
						out.println( t.displayTable() );

						ButtonList bl = new ButtonList();
						bl.addButton(ctx, backLink);

						out.println( ctx.getGUIContext().getLook().getScroller(subMenu, bl) );
						out.println( bl.toString() );
					}
					catch(AustinException ex)
					{
						// A failure while listing replaces the table with an error box; the hidden
						// forms below are still written.
						out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.ALERT_ERROR_CANNOT_VIEW_USER_SUBSCRIBED_ALERTS).toString(), ex));
					}

					// The show, add and detail forms post to other pages and carry pageLink. The
					// delete, enable and disable forms post back to this page with a fixed doit
					// value.
					out.write("\n\n<form method=post name=show_alert_form action='");
					out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ALERTS_DISPLAY));
					out.write("'>\n<input type=hidden name=alert_desc_id>\n");
					out.print(pageLink.getIntoForm());
					out.write("\n</form>\n\n<form method=post name=add_alert_form action='");
					out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SUBSCRIBE_ALERTS));
					out.write("'>\n<input type=hidden name=sel_event_group>\n");
					out.print(pageLink.getIntoForm());
					out.write("\n</form>\n\n<form method=post name=delete_alert_form action='");
					out.print(Tools.getURL(ctx, subMenu));
					out.write("'>\n<input type=hidden name=doit value=delete_alert>\n<input type=hidden name=alert_id>\n</form>\n\n<form method=post name=enable_alert_form action='");
					out.print(Tools.getURL(ctx, subMenu));
					out.write("'>\n<input type=hidden name=doit value=enable_alert>\n<input type=hidden name=alert_id>\n</form>\n\n\n<form method=post name=disable_alert_form action='");
					out.print(Tools.getURL(ctx, subMenu));
					out.write("'>\n<input type=hidden name=doit value=disable_alert>\n<input type=hidden name=alert_id>\n</form>\n\n<form method=post name=detail_alert_form action='");
					out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ALERT_SUB_DETAIL));
					out.write("'>\n<input type=hidden name=alert_desc_id>\n");
					out.print(pageLink.getIntoForm());
					out.write("\n</form>\n\n");
					out.print(TableBean.displayForm(ctx, fuzaoRequest, subMenu));
					out.write("\n\n");
					out.write("\n");
					out.write("\n");
					out.write('\n');
					out.write("\n\n\n<!-- start footer -->\n\n");
				}

				ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

				// client-side render time
				out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
				try
				{
					timer.stop();

					out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");

					// Records this request's server time for the page. Any Throwable here is only
					// printed, so the footer is still written.
					AustinPerformance.update(subMenu,
						timer.getDiff());
				}
				catch (Throwable t )
				{
					t.printStackTrace();
				}
				out.write("\n// alert(sPerformance);\n</script>\n\n");

				out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));

				out.write("       \n\n</body>\n</html>\n");

				out.write('\n');
				out.write('\n');
				out.write('\n');
				out.write('\n');
				out.write('\n');
				out.write('\n');
				out.write('\n');
				out.write('\n');
				out.write('\n');
				out.write("\n\n");
				out.write('\n');
			}
			catch(Throwable ex)
			{
				// By default the error output is a script that sends the top window to the static
				// error page. Exceptions that are not AustinException are logged. When
				// exception_visible is "true" and ctx.isAustin() is true, the stack trace is shown
				// instead. Failures inside this handler are swallowed, and val is always printed.
				String val = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n";

				try
				{
					if(!(ex instanceof AustinException))
					{
						Logger.getLogger("jsp.footer").error("Not an AustinException", ex);
					}

					if ("true".equals(common.util.Configuration.getValue("exception_visible", ""))
						&& ctx.isAustin())
					{
						CharArrayWriter caw = new CharArrayWriter(1000);
						PrintWriter pw = new PrintWriter(caw);

						ex.printStackTrace(pw);

						val = UtilBean.showError(ctx, caw.toString());

						pw.close();
					}


				}
				catch (Throwable thr)
				{}
				finally
				{
					out.println(val);
				}
			}
			finally
			{
				try
				{
					// Releases the page's database work, closes the page span, and then writes the
					// perf log in a separate transaction that is rolled back if anything fails.
					// The context is cleaned up once more in either case.
					ctx.getDBContext().cleanUp();

					ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

					ctx.getDBContext().useTransaction();
					ctx.getPerfLog().dump();
					ctx.getDBContext().commit();
				}
				catch(Throwable ex)
				{
					ctx.getDBContext().rollback();
					ex.printStackTrace();

					Logger.getLogger("jsp.footer").error("Performance: rollback", ex);
				}
				finally
				{
					ctx.getDBContext().cleanUp();
				}

				// Pairs with the registerJSP call made before the page body.
				FuzaoThread.unregisterThread();
			}

			// A forward URL left on the GUI context by the page is followed after cleanup. The
			// parameters are appended in map iteration order: for a=1 and b=2 the query is
			// "?a=1&b=2" or "?b=2&a=1". The values are appended as they are, without URL encoding.
			if(null != ctx
				&& null != ctx.getGUIContext()
				&& ctx.getGUIContext().isJSPForwardSet())
			{
				StringBuffer query = new StringBuffer("");
				HashMap forward_params = ctx.getGUIContext().getJSPForwardParams();
				if(null != forward_params && forward_params.size()>0)
				{
					int t=0;
					for(Iterator i=forward_params.entrySet().iterator(); i.hasNext(); t++)
					{
						Map.Entry me = (Map.Entry)i.next();
						String key = (String)me.getKey();
						String value = (String)me.getValue();
						if(t==0)
							query.append("?"+key+"="+value+"");
						else
							query.append("&"+key+"="+value+"");
					}
				}
				// The query's UTF-8 bytes are reread as ISO8859-1, so each byte becomes one
				// character; "é" becomes two characters.
				String jsp_forward_url = ctx.getGUIContext().getJSPForwardURL() + new String(query.toString().getBytes("UTF-8"),"ISO8859-1");
				// Cleared before forwarding so that the next page using this context does not
				// forward again.
				ctx.getGUIContext().setJSPForwardURL(null);
				out.clear();
				context.forward(jsp_forward_url);
				return;
			}

			out.write('\n');
			out.write('\n');
			out.write('\n');
		}
		catch(Throwable t)
		{
			// Drops partial output before handlePageException renders the error.
			if (out != null && out.getBufferSize() != 0) out.clearBuffer();
			if (context != null)
			{
				context.handlePageException(t);
			}
		}
		finally
		{
			// Releases any tags left on the stack before the page context is returned to the
			// factory.
			while (!stack.empty())
			{
				((Tag) stack.pop()).release();
			}
			if (factory != null)
			{
				factory.releasePageContext(context);
			}
		}
	}

}
