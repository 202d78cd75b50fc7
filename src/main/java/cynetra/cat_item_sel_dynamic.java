/*
 * Renders the advanced item selection page, where a user picks a catalog and an object group
 * through a stepped selector and then writes, validates and saves a dynamic selection rule. Each
 * request runs through _jspService. It gets or creates the session-scoped AustinContext and
 * forwards to login when the security context is invalid. It then checks page privilege and writes
 * the common header, breadcrumb and session-timeout script before the body. The body takes catalog
 * and object group beans from the session basket, checks view-item access, builds or loads an
 * IDynamicSelection, and on step 3 validates or saves it and renders the rule form and a preview
 * form. A finally block commits the performance log and releases database resources, after which
 * any forward queued in the GUI context is followed.
 */
package cynetra;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.IDynamicSelection;
import com.ibm.ccd.element.interfaces.IUnique;
import com.ibm.ccd.element.interfaces.IVersioned;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.austinBeans.CatalogBean;
import common.austinBeans.ObjectGroupBean;
import common.austinBeans.ObjectTypeBean;
import common.context.AustinContext;
import common.enum_.gen.DynamicRuleTypeEnum;
import common.enum_.gen.SelectionTypeEnum;
import common.error.AustinException;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.security.ObjectTypeInfo;
import common.selectBeans.BackLink;
import common.selectBeans.ISelectBean;
import common.selectBeans.SelectBeanManager;
import common.selectBeans.SelectCtg;
import common.selectBeans.SelectObjectGroup;
import common.util.ButtonList;
import common.util.Checks;
import common.util.Configuration;
import common.util.FuzaoThread;
import common.util.SessionBeanBasket;
import common.util.StringUtils;
import common.view.DynamicRuleTable;
import common.web.webobjects.Form;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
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
 * Page servlet for one fixed page; every page-specific lookup (URL, id, title, menu, privilege)
 * goes through the static subMenu value.
 */
public class cat_item_sel_dynamic extends HttpJspBase {
	/**
	 * Resource id of this page, set once in the static block and passed to nearly every ctx call
	 * so they resolve to this page's entries.
	 */
	static int subMenu;
	static final String cvsHeader;
	static final String cvsTagName;
	static {
		subMenu = ResourceList.PAGE_OBJ_CAT_ITEM_SEL_DYNAMIC;
		cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/content/jsp/cat_item_sel_dynamic.jsp#1 $";
		cvsTagName = "$Name:  $";
	}

	/**
	 * Shared by all instances; together with the synchronized block in _jspService it makes
	 * _jspx_init run once before the first request is served.
	 */
	private static boolean _jspx_inited = false;

	public final void _jspx_init() throws JspException {
	}

	
	/**
	 * Writes the whole page for one request in a fixed order: context and login check, header,
	 * body, performance footer, database cleanup, then an optional deferred forward. Any Throwable
	 * that escapes is passed to the page context's error handling after the partly written buffer
	 * is discarded.
	 */
	public void _jspService(HttpServletRequest request, HttpServletResponse response)
			throws java.io.IOException, ServletException {

		JspFactory _jspxFactory = null;
		PageContext pageContext = null;
		HttpSession session = null;
		ServletContext application = null;
		ServletConfig config = null;
		JspWriter out = null;
		Object page = this;
		JspWriter _jspx_out = null;
		Stack _jspx_exceptionStack = new Stack();

		try {
			// Double-checked test: the unsynchronized read skips locking once init has run, and
			// the second read inside the lock stops two first requests from both calling
			// _jspx_init.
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
			// Page context with session support and an 8192-character buffer with auto-flush; the
			// clear() calls before each forward below rely on output still being held in that
			// buffer.
			pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
			application = pageContext.getServletContext();
			config = pageContext.getServletConfig();
			session = pageContext.getSession();
			out = pageContext.getOut();
			_jspx_out = out;
			out.write("<!--\n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Acme Corp.\n-->\n\n");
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
			out.write("\n\n\n\n");
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');

			// Three headers for different caches so the browser asks for the page again and does
			// not show a stale rule form or step.
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "-1");
			response.setHeader("Cache-Control", "no-cache");

			out.write("\n\n");
			out.write("\n\n");
			// Sets the content type again, this time with the charset from Const.CHARSET_VALUE,
			// which is also written into the meta tag further down.
			response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);
			out.write('\n');
			Object user_bean = null;
			AustinContext ctx = null;
			boolean _jspx_th_H_USER_00262 = false;
			// Locks the session so two concurrent requests from the same user cannot each create
			// their own AustinContext and overwrite each other's session attribute.
			synchronized (session) {
				ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
				if (ctx == null) {
					_jspx_th_H_USER_00262 = true;
					try {
						ctx = (common.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(),
								"common.context.AustinContext");
					} catch (ClassNotFoundException exc) {
						throw new InstantiationException(exc.getMessage());
					} catch (Exception exc) {
						throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext",
								exc);
					}
					pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
				}
			}
			out.write('\n');

			common.appsvr.current.context.FuzaoRequest fuzao_request = new common.appsvr.current.context.FuzaoRequest(
					request);
			{
				// A trigo_login parameter makes the context re-initialise itself from the request
				// before the security check below, so a request that carries it can be checked
				// with the context it sets up.
				String trigo_login = common.util.StringUtils.checkString(fuzao_request.getParameter("trigo_login"), null);
				if (null != trigo_login) {
					ctx.initializeContextFromRequest(fuzao_request);
				}

				if (!ctx.getSecurityContext().isValid()) {
					String file_name = null;
					// The original URI and query are kept as the post-login target only in these
					// cases; otherwise the forward URL is cleared to null.
					if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigo_login) {
						file_name = ((HttpServletRequest) fuzao_request).getRequestURI() + "?" + ((HttpServletRequest) fuzao_request).getQueryString();
					}

					ctx.getGUIContext().setJSPForwardURL(file_name);
					out.write('\n');
					// Discards everything buffered so far, since a forward needs an uncommitted
					// response; the return right after the forward stops the page from rendering
					// anything further.
					out.clear();
					pageContext.forward(common.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
					
					if (true) {
						return;
					}
				}
			}

			try {
				// Paired with FuzaoThread.unregisterThread in the finally block below, so the
				// registration lasts only as long as this request.
				FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
				ctx.getPerfLog().reset();
				// Opens the outer timing section that the finally block closes with
				// end("Page::...") before the log is dumped.
				ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

				// Access is granted by the page's "__view" object action or by a fixed list of
				// page ids that need no privilege. For this page the result comes down to the
				// hasAccess call unless subMenu matches one of the listed ids.
				boolean hasPriviledge = (subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE
						|| subMenu == ResourceList.PAGE_OBJ_SIGN_OUT
						|| ctx.getSecurityContext().hasAccess(common.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
						|| subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY || subMenu == ResourceList.PAGE_OBJ_RENDERER
						|| subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT);

				boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
				// indexOf(...) != 0 means the page id does not start with "HELP_"; help pages are
				// never marked invalid here. The flag is read again at the start of the body.
				if ((!hasPriviledge || austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
					ctx.setValid(false);
				}
				ctx.getGUIContext().setCurrentSubMenu(subMenu);
	
				// For Austin users this company id, not the security context's own, is what the
				// activity log records below.
				int companyID = ctx.getCompanyId();
			
			
			
			
			
			
			
			
			
				out.write("\n\n");
				out.write('\n');
				out.write('\n');
				out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Corp.\n--> \n");

			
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
				out.write("\n\n<!-- i18n_begin by pmoss, 2004-07-19 -->\n");
				out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n");
				out.write("<!-- i18n_end by pmoss, 2004-07-19 -->\n\n");

			
		
		
		
		
		
		
		
		
		
		
		
		

				out.write("\n");
				out.write("\n");
				
				//For gb18030 support in JS pop window.
				String gb18030style     = "";	
				// The style attribute is empty unless the GB18030_enabled setting is exactly "on";
				// it is spliced into the popup table cell of the show() script.
				if ( Configuration.getValue("GB18030_enabled","off").equals("on") ) {
					gb18030style = "style=\"font-family:宋体-18030\"";
				}
				
				out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
				out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by kward, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
				out.print(gb18030style);
				out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

				// Started before the header is written, so the server time reported in the footer
				// covers the header and body but not the login check above.
				com.ibm.ccd.perf.common.AustinTimer timer = new com.ibm.ccd.perf.common.AustinTimer();

				if (null != fuzao_request.getParameter("locale")) {
					String parameter = fuzao_request.getParameter("locale");
					String language = "";
					String country = "";
					String variant = "";
					// Splits the locale parameter on underscores into at most three parts. For
					// example "en_US" gives language "en", country "US", variant ""; "fr" gives
					// only a language; an empty value yields no tokens and an all-empty Locale.
					StringTokenizer tokenizer = new StringTokenizer(parameter, "_");
					if (tokenizer.hasMoreTokens()) {
						language = tokenizer.nextToken();
						if (tokenizer.hasMoreTokens()) {
							country = tokenizer.nextToken();
							if (tokenizer.hasMoreTokens()) {
								variant = tokenizer.nextToken();
							}
						}
					}
					ctx.getLocaleContext().setLocale(new java.util.Locale(language, country, variant));
				}

				// log the page visit when user activity logging is on
				if ((1 & ctx.getSecurityContext().getLogFlag()) == 1) {
					int logUserId = ctx.getSecurityContext().getUserId();
					// Austin users are logged against the context's current company, others
					// against the company of their own security context.
					int logCompanyId = (ctx.isAustin()) ? companyID : ctx.getSecurityContext().getCompanyId();
					common.gendb.GenSecLogUseractivityTable.insert(ctx, new common.gendb.GenSecLogUseractivity(logUserId, logCompanyId, subMenu, new java.util.Date()));
				}

				
				ctx.getLocalContext().setPage(subMenu);
	
	
				
				// Header timing section, closed after the hidden pageId and pageStr inputs are
				// written.
				ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
	
				// A display_look parameter rebuilds the look before the stylesheet and the
				// paragraph helpers below use it.
				if (null != fuzao_request.getParameter("display_look")) {
					ctx.getGUIContext().buildLook(fuzao_request.getParameter("display_look"));
				}
	
			
			
			
			
			
				out.write("\n\n<html ");

				// Bidirectional locales get dir="RTL" on the html element.
				if (common.util.LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {

					out.write(" dir=\"RTL\" ");
				}
				out.write(">\n<head>\n<title>");
				out.print(common.menu.Tools.displayTitle(ctx, subMenu));
				out.write(
						"</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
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
	
			
				// Session length in seconds from configuration, with 1800 as the fallback; the
				// warning fires one sixth of that time before expiry.
				int maxInactive = common.util.StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
				int warnPeriod = maxInactive / 6;
	
				out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
				// Delay in milliseconds before the timeout prompt. With the default 1800 seconds,
				// warnPeriod is 300, so this prints (1800 - 300) * 1000 = 1500000 and the message
				// below says 300 / 60 = 5 minutes.
				out.print((maxInactive - warnPeriod) * 1000);
				out.write(")\n        {\n            if (window.confirm(\"");
				// The minutes value uses integer division, so a warnPeriod below 60 seconds shows
				// as 0.
				out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { (warnPeriod / 60) + "" }));
				out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
				out.print((maxInactive - warnPeriod) * 1000);
				out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
				out.print((maxInactive - warnPeriod) * 1000);
				out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
				out.print((maxInactive - warnPeriod) * 1000);
				out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
				out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { (warnPeriod / 60) + "" }));
				out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
				out.print((maxInactive - warnPeriod) * 1000);
				out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
				out.print((maxInactive - warnPeriod) * 1000);
				out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
				out.print((maxInactive - warnPeriod) * 1000);
				out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
				out.print((maxInactive - warnPeriod) * 1000);
				out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
				out.print(UtilBean.getToolbarPos(ctx));
				out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
	
			
				// buffer1 holds the breadcrumb table wrapper; buffer2 holds the cells, built from
				// this page back to the root menu.
				StringBuffer buffer1 = new StringBuffer();
				StringBuffer buffer2 = new StringBuffer();

				TopMenu2 topmenu2 = ctx.getMenu(subMenu);
				IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(topmenu2.getColorSchemeName());

				buffer1.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

				buffer2.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
				buffer2.append("<b><font color='#111111'>");
				// The current page is the last cell, shown in bold without a link and given the
				// remaining width.
				buffer2.append(topmenu2.getMainPageName(ctx));
				buffer2.append("</font></b></td>");

				// Walks up the parent menus and puts each one in front of the cells built so far,
				// separated by the color scheme's separator image. For page C under B under root A
				// the result reads A, separator, B, separator, C. Only the root uses getName; the
				// others use their main page name, and every parent links to its main page in
				// rightframe.
				while (topmenu2.getParentMenu() != null) {
					topmenu2 = topmenu2.getParentMenu();
					String str = "";
					if (null == topmenu2.getParentMenu()) {
						str = topmenu2.getName();
					} else {
						str = topmenu2.getMainPageName(ctx);
					}

					// A new buffer is needed because the parent's cell must come before the
					// existing content, and StringBuffer only appends; the old buffer is appended
					// after the new cell.
					StringBuffer tempbuffer = buffer2;
					buffer2 = new StringBuffer();
					buffer2.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
					buffer2.append(ctx.getPageURL(topmenu2.getMainPageId()));
					buffer2.append("'><b><font color='#111111'>");
					buffer2.append(str);
					buffer2.append("</font></b></a></td>");

					buffer2.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");

					buffer2.append(tempbuffer);

				}

				buffer1.append(buffer2);
				buffer1.append("</tr></table>");
			
			
			
			
				out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

				// Pages flagged as addable register a link with the left frame's last-visited
				// module, if that nested frame chain exists.
				if (ctx.getPageAddFlag(subMenu)) {
					String extraString = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">"
							+ "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
							+ ctx.getPageTitle(subMenu) + "</td></a>";
					out.write("\n   page_bookmark_mylinks_submenu_id = '");
					out.print(ctx.getPageId(subMenu));
					out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
					out.print(subMenu);
					out.write("', '");
					// The link HTML is escaped for JavaScript because it is embedded inside a
					// single-quoted JS string literal.
					out.print(common.util.StringUtils.escapeForJS(extraString));
					out.write("');\n           }\n        }\n    }\n");
				}

			
				out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
				// The breadcrumb HTML is put into a double-quoted JS string; it uses only
				// single-quoted attributes, so it does not end the literal.
				out.print(buffer1.toString());
				out.write("\";\n    }\n}\n\n</script>\n\n");
			
				out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
				out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");
	
				ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
	
			
			
			
			
			
				ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
			
			
			
			
			
				// ctx is session-scoped, so the invalid mark is reset to true right after the
				// warning; otherwise the next page in the session would also show it.
				if (!ctx.isValid()) {
					out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
					out.println("You do not have privilege to access this page.<br>");
					out.println(ctx.getGUIContext().getLook().endParagraph());
					ctx.setValid(true);
				} else {
				
				
				
				
				
				
				
				
				
					out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
					out.print(common.util.StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
					out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
					out.print(common.util.StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
					out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
					out.write("\n\n");
				
					// The catalog, object group and object type beans come from the session basket
					// and outlive this request; setBean calls on them below change what later
					// requests see.
					CatalogBean catalogBean = SessionBeanBasket.getCtg(ctx);
					ICatalog prodCatalog = catalogBean.getBean();
				
					ObjectGroupBean objectGroupBean = SessionBeanBasket.getObgBean(ctx);
				
					ObjectTypeBean objectTypeBean = SessionBeanBasket.getObtBean(ctx);
					// The object type is fixed to Selection, so the object group chooser lists
					// selection groups.
					objectTypeBean.setBean(ObjectTypeInfo.getObjectType(ObjectTypeInfo.Selection));
				
					Object sec_obj = ctx.getSecurityContext().getSelectBeanSecurityObject(ObjectActionInfo.Catalog__view_items);
					// setup select beans
					SelectCtg selectCtgBean = new SelectCtg(ctx, catalogBean, sec_obj);
					SelectObjectGroup selectObjectGroupBean = new SelectObjectGroup(ctx, objectGroupBean, objectTypeBean);
					ISelectBean[] beans = {
						selectCtgBean,
						selectObjectGroupBean
					};
				
					// The manager drives the stepped selection over the two beans; its sequence
					// value decides which step is current, and step 3 is the rule editor below.
					SelectBeanManager sbm1 = new SelectBeanManager(ctx, fuzao_request, subMenu, ctx.getMessage(ResourceList.CATALOG_INFO_ADVANCED_SELECTION).toString(), "", false, beans);
				
					String formName 			= "rule_edit_form";
					String rule_field_name		= "d_rule";
					Form theForm 	    		= new Form(ctx, formName);
					// Request values fall back when absent: doit, rule_name and the rule default
					// to empty strings, and the ids go through Checks.
					int catalog_id 				= Checks.checkCatalogId(fuzao_request.getParameter("ctg_id"));
					String doit 				= StringUtils.checkString(fuzao_request.getParameter("doit"), "");
					String rule_name 			= StringUtils.checkString(fuzao_request.getParameter("rule_name"), "");
					String rule 				= StringUtils.checkString(fuzao_request.getParameter(rule_field_name), "");
					int preview_id 	    		= Checks.checkSelectionId(fuzao_request.getParameter("selection_id"));
					IDynamicSelection selection	= null;
					BackLink theBackLink 		= new BackLink(fuzao_request);

					// From step 3 on, and when editing, the user needs view access
					// to the items of the catalog's access group.
					boolean authorized = true;
					// Access is checked only when the editor can be reached: at step 3 or later,
					// or when doit asks to edit or to save a search. The catalog checked is the
					// stored selection's catalog for edit, the catalog named by ctg_id for
					// save_search_as_selection, and otherwise the session catalog.
					if ((sbm1.getSequence() >= 3) || (doit.equals("edit")) || (doit.equals("save_search_as_selection"))) {
						ICatalog access_catalog = prodCatalog;
						if (doit.equals("edit")) {
							access_catalog = ((IDynamicSelection)ctx.getCatalogMgr().getSelection(ctx, preview_id)).getCatalog();
						} else if ("save_search_as_selection".equals(doit) && Checks.isCatalogIdValid(catalog_id)) {
							access_catalog = ctx.getCatalogMgr().getCatalogById(catalog_id);
						}
						int access_group_id = access_catalog.getObjectGroupId();
						if (!ctx.getSecurityContext().hasAccess(common.security.ObjectActionInfo.Catalog__view_items, access_group_id)) {
							authorized = false;
						} 
						// A plain step 3 post naming a stored selection also needs access to
						// that selection's catalog, since a save updates it.
						if (authorized && !doit.equals("edit") && !doit.equals("save_search_as_selection") && sbm1.getSequence() == 3 && preview_id > 0) {
							IDynamicSelection stored_selection = (IDynamicSelection)ctx.getCatalogMgr().getSelection(ctx, preview_id);
							if (stored_selection != null && !ctx.getSecurityContext().hasAccess(common.security.ObjectActionInfo.Catalog__view_items, stored_selection.getCatalog().getObjectGroupId())) {
								authorized = false;
							}
						}
					}
				
					// Created before the authorization branch so the scroller and button output
					// near the end always has a list, even an empty one.
					ButtonList buttonList = new ButtonList();

					if (!authorized) {
						// The message names the session catalog, even when the access check used
						// the edited selection's catalog.
						out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.CATALOG_INFO_NOT_ENOUGH_PRIVILEGES_TO_CREATE_EDIT_ADVANCE_SELECTION).toString() + "(" + prodCatalog.getName() + ").") );
					} else {
					
						if (doit.equals("edit") || doit.equals("save_search_as_selection")) {
						
							// Saving a search builds a new selection from the posted name and rule
							// on the catalog from ctg_id. Editing loads the stored selection and
							// takes its name, rule and catalog, which replace the posted values
							// for the form below.
							if ("save_search_as_selection".equals(doit) && Checks.isCatalogIdValid(catalog_id)) {
								prodCatalog = ctx.getCatalogMgr().getCatalogById(catalog_id);
								selection = ctx.getCatalogMgr().buildDynamicSelection(ctx, prodCatalog, rule_name, rule);
								selection.setObjectGroupId(objectGroupBean.getBean().getId());
							} else {
								selection = (IDynamicSelection)ctx.getCatalogMgr().getSelection(ctx, preview_id);
								rule_name = selection.getName();
								rule = selection.getRule();
								prodCatalog = selection.getCatalog();
							}
						
							// Writes the catalog back into the session bean so the selector and
							// later requests stay on the selection's catalog.
							catalogBean.setBean(prodCatalog);
						
							// Jumps straight to step 3 so the manager renders the editor step and
							// the rule form below is shown.
							sbm1.setSequence(3);
						
						} else { 
								// On a plain step-3 post the selection is rebuilt from the posted
								// name and rule; setId with the posted selection_id ties it to the
								// stored selection, so a later save targets that one.
								if (sbm1.getSequence() == 3) {
								prodCatalog = catalogBean.getBean();
								selection = ctx.getCatalogMgr().buildDynamicSelection(ctx, prodCatalog, rule_name, rule);
								selection.setId(preview_id);
								selection.setObjectGroupId(objectGroupBean.getBean().getId());
							}
						}
					
					
					
					
					
					
					
					
					
					
					
					
					
					
					
					
					
					
					
				
					
				
				
					
					
					
					
				
					
				
					
					
									
				
				
			
		
		
			
					
					out.write("\n\n        ");
					// Prints the selector steps; the rule editor below is added only from step 3
					// on.
					out.print(sbm1.render(subMenu, ctx.getMessage(ResourceList.LOOKUP_INFO_ADVANCED_ITEM_SELECTION).toString(), ctx.getMessage(ResourceList.LOOKUP_INFO_INFO_ABOUT_SCREEN).toString()));
					out.write("\n\n        ");
	
					if (sbm1.getSequence() >= 3) {
						boolean saveSuccessful = false;
						// doit carries the form name plus a suffix, so "rule_edit_form_validate"
						// and "rule_edit_form_save" are the two actions set by the JavaScript
						// functions written below.
						if (doit.equals(formName + "_validate") || doit.equals(formName + "_save")) {
							int rc = -1;
							// An empty rule, or one whose trimmed text ends with ';' (for example
							// "a; b;"), shows an error message; validation below still runs.
							if (selection.getRule().trim().length() == 0 || selection.getRule().trim().charAt(selection.getRule().trim().length()-1) == ';') {
								out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATALOG_ERROR_RULE_EMPTY_ENDS_WITH).toString() + " \";\".") );
							}
						
							try {
								// A non-negative return means the rule is valid; that number is
								// put into the result messages. Any exception is turned into -1 so
								// the invalid-rule branch is taken.
								rc = selection.validate();
							} catch (Exception e) {
								rc = -1;
								new common.error.AustinException(
										"Exception caught during validation of select rule.", e);
							}
						
							try {
								if (rc >= 0) {
									if ( doit.equals(formName + "_save")) {
										try {
											selection.save();
											// After a save the id assigned by save() replaces the
											// posted one, so the form's hidden selection_id and
											// the preview form point at the saved selection.
											preview_id = selection.getId();
											saveSuccessful = true;
											out.println(UtilBean.showResultWithLink(ctx, 
													ctx.getMessage(ResourceList.LOOKUP_INFO_VALID_RULE1, new Object[]{new Integer(rc).toString(), rule_name} ).toString(),
													ResourceList.PAGE_OBJ_SELECTIONS_CONSOLE, ResourceList.LOOKUP_INFO_PAGE_FOR_DETAILS_SUMMARY_FOR_ALL_SELECTIONS1));
										} catch (AustinException e) {
											saveSuccessful = false;
											out.println(UtilBean.showError(ctx, 
													ctx.getMessage(ResourceList.CATALOG_ERROR_ERROR_SAVING_SELECTION).toString(), e));
										}
									} else {
										out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.LOOKUP_INFO_VALID_RULE_RETURN, new Object[]{new Integer(rc).toString()} ).toString()));
									}
								} else {	out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATALOG_ERROR_INVALID_RULE).toString()));		}
							} catch (common.error.AustinException e) {
								out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATALOG_ERROR_INVALID_RULE).toString(), e));
							} 
						}
					
					
					
						// Both generated functions check the rule name and rule text on the
						// client, set doit to the matching action, and submit only when no error
						// text was collected and onsubmit allows it.
						out.write("\n                <script language=\"JavaScript\">\n                function ");
						out.print(formName);
						out.write("_save()\n                {\n                    var f = document.");
						out.print(formName);
						out.write(";\n                    var s = \"\";\n                   s += checkInvalidString(f.rule_name, '");
						out.print(ctx.getMessage(ResourceList.LOOKUP_INFO_RULE_NAME).toString());
						out.write("', null, null, true)\n                        + checkText(f.");
						out.print(rule_field_name);
						out.write(",'");
						out.print(ctx.getMessage(ResourceList.CATALOG_INFO_CURRENT_RULE).toString());
						out.write("');\n                    f.doit.value='");
						out.print(formName);
						out.write("_save';\n                    if (s != \"\")\n                    {\n                        showFormError(s);\n                        return false;\n                    }\n                    if (f.onsubmit())\n                        f.submit();\n                }\n\n            function ");
						out.print(formName);
						out.write("_validate()\n            {\n                var f = document.");
						out.print(formName);
						out.write(";\n                var s = \"\";\n                s += checkInvalidString(f.rule_name, '");
						out.print(ctx.getMessage(ResourceList.LOOKUP_INFO_RULE_NAME).toString());
						out.write("', null, null, true)\n                    + checkText(f.");
						out.print(rule_field_name);
						out.write(", '");
						out.print(ctx.getMessage(ResourceList.CATALOG_INFO_CURRENT_RULE).toString());
						out.write("');\n                f.doit.value='");
						out.print(formName);
						out.write("_validate';\n                if (s != \"\")\n                {\n                    showFormError(s);\n                    return false;\n                }\n                if (f.onsubmit())\n                    f.submit();\n            }\n\n            function check_");
						out.print(formName);
						out.write("()\n            {\n                var f = document.");
						out.print(formName);
						out.write(";\n                var doit = f.doit.value;\n                return true;\n            }\n\n            </script>\n\n\n\n                <form method=post name=\"");
						out.print(formName);
						out.write("\" action=\"");
						out.print(Tools.getURL(ctx, subMenu));
						out.write("\" onsubmit='return check_");
						out.print(formName);
						out.write("()'>\n                <table><tr>\n                <td><b>");
						out.print(ctx.getMessage(ResourceList.CATALOG_INFO_ENTER_RULE_NAME).toString());
						out.write("</b>&nbsp;<input type=text name=\"rule_name\" size=30 value=\"");
						// escaped for use inside the quoted attribute value
						out.print(null == rule_name ? rule_name : rule_name.replace("&", "&amp;").replace("\"", "&quot;")
								.replace("<", "&lt;").replace(">", "&gt;"));
						out.write("\"></td>\n                </tr></table>\n\n                ");

						// One-cell table holding the rule editor HTML for the catalog, built from
						// the current rule text.
						TableBean rulesTable = new TableBean(null, ctx, subMenu, DynamicRuleTypeEnum.SELECTION_RULE_ENUM.toString(ctx), 1, null, null);
						rulesTable.addRow(new String[] { DynamicRuleTable.getHTML(ctx, theForm, fuzao_request, rule_field_name, 20, prodCatalog, "[#s]", null, null,
								DynamicRuleTypeEnum.SELECTION_RULE_ENUM, rule, null, null, false, null).toString() });
						out.println(rulesTable.displayTable());

						// sequence=3 keeps the next post on the editor step, and selection_id
						// carries preview_id so the rebuilt selection keeps its id.
						out.write("\n\n                <input type=hidden name=doit>\n                <input type=hidden name=sequence value=3>\n                <input type=hidden name=selection_id value='");
						out.print(preview_id);
						out.write("'>\n                ");
						out.print(theBackLink.getIntoForm());
						out.write("\n                </form>\n\n");

						// Button order: back link, validate, commit, and preview only after this
						// request saved successfully.
						buttonList.addButton(ctx, theBackLink);
						buttonList.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.CATALOG_MAP_VALIDATE_RULE), "onclick='" + formName + "_validate(); return false'", true));
						buttonList.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "onclick='" + formName + "_save(); return false'", true, null));

						if (saveSuccessful) {
							// The preview button submits cat_preview_form, which is written
							// further down with the same preview_id.
							buttonList.addButton(UtilBean.getSubmitButton(ctx, ctx.getMap(ResourceList.CATALOG_MAP_PREVIEW_CURRENT_SELECTION),
									"cat_preview_form", true));
						}
					
					
					
						
					}
				
				
				
				
				
					// build backlink for preview
					if (prodCatalog != null) {
					// Back link added for the preview page; its fields post doit=edit, sequence 3
					// and the selection id, so returning reopens this selection in the editor.
					BackLink theBackLink2 = theBackLink.addNewLink(Tools.getURL(ctx, subMenu), " Advanced Item Selection",
							"<input type=hidden name=sequence value=3><input type=hidden name=version_id value=" + ((IVersioned) prodCatalog).getVersionId() + ">" +
							"<input type=hidden name=catalog_id value=" + ((IUnique) prodCatalog).getId() + ">" + "<input type=hidden name=doit value=edit>"
									+ "<input type=hidden name=selection_id value=\"" + preview_id + "\">");
					// Form sent to the selection preview page with the selection id, the dynamic
					// selection type and the catalog's version and id.
					out.write("\n        <form method=\"post\" action=\"");
					out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_PREVIEW_SELECT));
					out.write("\" name=cat_preview_form onsubmit='return true'>\n        <input type=hidden name=selection_id value=\"");
					out.print(preview_id);
					out.write("\">\n        <input type=hidden name=selection_type value=\"");
					out.print(SelectionTypeEnum.DYNAMICSELECTION_ENUM.db);
					out.write("\">\n        <input type=hidden name=version_id value=\"");
					out.print(((IVersioned) prodCatalog).getVersionId());
					out.write("\">\n        <input type=hidden name=catalog_id value=\"");
					out.print(((IUnique) prodCatalog).getId());
					out.write("\">\n        ");
					out.print(theBackLink2.getIntoForm());
					out.write("\n        </form>\n\n        ");
					}
				}
				
				
				
				
					// Runs for authorized and unauthorized users alike; in the unauthorized case
					// or before step 3 the list holds no buttons.
					out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttonList));
				
					out.println(buttonList.toString());
				
				
				
					out.write("\n\n");
				
					out.write('\n');
					out.write('\n');
					out.write('\n');
					out.write("\n\n\n<!-- start footer -->\n\n");
				}
			
				// Closes the body timing section whether the privilege warning or the editor was
				// rendered.
				ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

			
				out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n"); 
				try {
					timer.stop();
					// Adds the server time in milliseconds to the client-side sPerformance string;
					// any failure here is only printed so it cannot stop the footer.
					out.println("sPerformance += \"[Server (ms): ".concat(String.valueOf(timer.getDiff())).concat("]\";"));
					// Records this request's server time against the page id.
					AustinPerformance.update(subMenu, timer.getDiff());
				} catch ( Throwable e ) {
					e.printStackTrace();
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
			
			
				out.write('\n');

			} catch (Throwable e) {
				// Default output on failure is a script that sends the top window to the static
				// error page.
				String errorMessage = "<script language=\"JavaScript\">" + "\n" + "top.document.location.href = \""
						+ Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"" + "\n" + "</script>" + "\n";
				try {
					if (!(e instanceof AustinException)) {
						// AustinException instances are not logged here; any other Throwable is
						// logged to the "jsp.footer" logger.
						Logger.getLogger("jsp.footer").error("Not an AustinException", e);
					}
					String exceptionVisible = Configuration.getValue("exception_visible", "");
					// When exception_visible is "true" and the user is an Austin user, the stack
					// trace is shown in place of the redirect.
					if ("true".equals(exceptionVisible) && ctx.isAustin()) {
						CharArrayWriter caw = new CharArrayWriter(1000);
						PrintWriter pw = new PrintWriter(caw);
						e.printStackTrace(pw);
						errorMessage = UtilBean.showError(ctx, caw.toString());
						pw.close();
					}
				} catch (Throwable frde) {
				} finally {
					out.println(errorMessage);
				}

			} finally {
				try {
					// Database resources are cleaned up first, then a transaction is opened just
					// for dumping the performance log and committed.
					ctx.getDBContext().cleanUp();
	
					ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
					ctx.getDBContext().useTransaction();
					ctx.getPerfLog().dump();
					ctx.getDBContext().commit();
				} catch ( Throwable e ) {
					// If closing or dumping the log fails, the transaction is rolled back and the
					// error logged; cleanUp runs again either way.
					ctx.getDBContext().rollback();
					e.printStackTrace();
					Logger.getLogger("jsp.footer").error("Performance: rollback", e);
				} finally {
					ctx.getDBContext().cleanUp();
				}
			
				// Ends the thread registration made by registerJSP at the start of the page.
				FuzaoThread.unregisterThread();
			}
			
			// A forward can be queued on the GUI context during the request; it is followed only
			// here, after the output and database work above are finished.
			if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {

				StringBuffer jspFwURL = new StringBuffer("");
				HashMap hmJSPForwardParams = ctx.getGUIContext().getJSPForwardParams();

				if (null != hmJSPForwardParams && hmJSPForwardParams.size() > 0) {
					int iIndex = 0;
					Set set = hmJSPForwardParams.entrySet();
					// Builds a query string from the map in its iteration order: the first entry
					// gets "?", the rest "&". For {a=1, b=2} this gives "?a=1&b=2". Names and
					// values are appended without URL encoding.
					for (Iterator iter = set.iterator(); iter.hasNext(); iIndex++) {
						Map.Entry entry = (Map.Entry) iter.next();
						String name = (String) entry.getKey();
						String value = (String) entry.getValue();
						if (iIndex == 0) {
							jspFwURL.append("?" + name + "=" + value + "");
						} else {
							jspFwURL.append("&" + name + "=" + value + "");
						}
					}
				}
				// The query string's UTF-8 bytes are read back as ISO8859-1, one character per
				// byte, so a non-ASCII character such as "é" turns into two characters in the
				// forward URL.
				String jspFwURLString = ctx.getGUIContext().getJSPForwardURL() + new String(jspFwURL.toString().getBytes("UTF-8"), "ISO8859-1").toString();
	
				// Clears the queued URL so the forward is not repeated on the next page in the
				// session.
				ctx.getGUIContext().setJSPForwardURL(null);
				out.clear();
				pageContext.forward(jspFwURLString);
				return;
			}
			out.write('\n');
			out.write('\n');
			out.write('\n');
		} catch (Throwable t) {
			// Any Throwable reaching here discards the buffered output and is passed to the page
			// context's error handling, if a page context was obtained.
			out = _jspx_out;
			if (out != null && out.getBufferSize() != 0)
				out.clearBuffer();
			if (pageContext != null)
				pageContext.handlePageException(t);
		} finally {
			// Releases any tag handlers left on the stack and returns the page context to the
			// factory, including after a forward or an error.
			while (!_jspx_exceptionStack.empty())
				((Tag) _jspx_exceptionStack.pop()).release();
			if (_jspxFactory != null)
				_jspxFactory.releasePageContext(pageContext);
		}
	}
}
