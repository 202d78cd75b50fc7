/*
 * Serves the administration page that shows, and optionally changes, the access control group of
 * one document in the document store, writing the full HTML page to the response. Each request
 * runs in this order: restore or create the session's AustinContext, check login and page
 * privilege, then write the shared header. The body then handles the doit action: "edit" or "view"
 * loads the document, while "submit_edit" or "submit_add" creates the document and stores the
 * chosen group in one transaction. It then renders a detail table and form, and writes the footer
 * with timing data. The finally blocks release database and performance-log resources, and an
 * optional forward set on the GUI context is followed at the end.
 */
package administration;

import com.ibm.ccd.docstore.interfaces.IDoc;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.gendb.GenSecObgObjectGroup;
import common.gendb.GenSecObgObjectGroupTable;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.security.ctrls.SecurityCtrls;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;
import common.web.webobjects.Form;
import common.web.webobjects.controls.SelectIdCtrl;
import common.web.webobjects.controls.SelectInputCtrl;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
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

public class edit_doc_access extends HttpJspBase
{

	/**
	 * Page identifier used for every page-specific lookup on the context: URL, page id, title,
	 * menu, view permission, activity logging and performance statistics.
	 */
	static int subMenu = ResourceList.PAGE_OBJ_EDIT_DOC_ACCESS;

	static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/administration/edit_doc_access.jsp#1 $";
	static final String cvsTagName = "$Name:  $";

	/**
	 * Shared by all requests to this class; set once after the first successful call to
	 * _jspx_init.
	 */
	private static boolean _jspx_inited = false;

	/**
	 * Replaces the five HTML-special characters with entities and returns "" for null; for example
	 * "a<b'c" becomes "a&lt;b&#39;c". Used for doit and docPath when they go into attribute values
	 * or table cells.
	 */
	private static String escapeHtml(String s)
	{
		if (s == null)
			return "";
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

	public final void _jspx_init() throws JspException
	{
	}

	/**
	 * Writes the whole page in one pass. Any Throwable that escapes the inner handler reaches the
	 * outer catch, which clears the buffer and passes it to the page context's exception handling.
	 */
	public void _jspService(HttpServletRequest request, HttpServletResponse response)
		throws java.io.IOException, ServletException
	{

		JspFactory _jspxFactory = null;
		PageContext pageContext = null;
		HttpSession session = null;
		JspWriter out = null;
		Stack _jspxTagObjects = new Stack();


		try
		{
			// Double-checked test: the unsynchronized read skips the lock once initialized, and
			// the second read inside the lock stops two first requests from both running
			// _jspx_init.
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
			_jspxFactory = JspFactory.getDefaultFactory();
			response.setContentType("text/html;charset=ISO-8859-1");
			// Requests a session, an 8192-character output buffer and auto-flush. The buffer is
			// what lets out.clear() discard header markup before a forward.
			pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
			pageContext.getServletContext();
			pageContext.getServletConfig();
			session = pageContext.getSession();
			out = pageContext.getOut();
			out.write("<!--\n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Example Corp.\n-->\n\n");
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
			out.write("\n");
			out.write("\n");
			out.write("\n");
			out.write("\n");
			out.write("\n");
			out.write("\n");
			out.write("\n");
			out.write("\n");
			out.write("\n");
			//  reset header
			response.setHeader("Pragma","no-cache");
			response.setHeader("Expires","-1");
			response.setHeader("Cache-Control","no-cache");
			out.write("\n\n");
			out.write("\n\n");
			// Replaces the ISO-8859-1 content type set above with the configured charset; this
			// must happen before the response is committed.
			response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
			out.write("\n");
			AustinContext ctx = null;
			// Locking the session lets concurrent requests from the same browser session see a
			// single AustinContext instead of each creating and storing its own.
			synchronized(session)
			{
				ctx = (AustinContext)pageContext.getAttribute("ctx", pageContext.SESSION_SCOPE);
				if(ctx == null) {
					try {
						ctx =  (AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
					} catch (ClassNotFoundException exc) {
						throw new InstantiationException(exc.getMessage());
					} catch (Exception exc) {
						throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
					}
					pageContext.setAttribute("ctx", ctx, pageContext.SESSION_SCOPE);
				}
			}
			out.write("\n");
			// start init:

			// Check login, the trigo_login  will be setted while login
			FuzaoRequest fr = new FuzaoRequest(request);

			// The trigo_login parameter is checked with a null default. When it is present, the
			// context is rebuilt from the request before the validity check below, so a login
			// submission can make the security context valid on this same request.
			String sTrigoLogin = StringUtils.checkString( fr.getParameter( "trigo_login"), null ) ;

			if( null != sTrigoLogin ) {
				ctx.initializeContextFromRequest( fr ) ;
			}

			if (! ctx.getSecurityContext().isValid()) {
				String uri = null;
				// A return URL is kept only for the secure-invoker page or a login submission.
				// Otherwise null is stored, so the login page has no page to return to.
				if (subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER && null == sTrigoLogin) {
					uri = null;
				} else {
					uri = fr.getRequestURI() + "?" + fr.getQueryString();
				}
				ctx.getGUIContext().setJSPForwardURL(uri);
				
				
				out.write("\n");
				
				// Discards the markup buffered so far; the forward needs an uncommitted response.
				out.clear();

				pageContext.forward( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
				
				

				// Stops processing here. No page body, footer or cleanup runs for a forwarded
				// unauthenticated request, because this return sits before the try block.
				return;
			}

			// Register JSP to Fuzao
			try {
				// Paired with FuzaoThread.unregisterThread in the finally block below, so the
				// registration is removed even when the page throws.
				FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

				ctx.getPerfLog().reset();
				ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

				boolean nopriv = false;

				boolean austinOnlyRestriction = false;

				// The view permission id is built from the page id plus "__view". The no-privilege
				// and sign-out pages are never checked, so they cannot send a user into a loop of
				// denial pages.
				if (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
						subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
						!((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))) {
					nopriv = true;
				}

				// These pages always count as permitted, whatever the check above found.
				if (subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) {
					nopriv = false;
				}

				if (subMenu == ResourceList.PAGE_OBJ_RENDERER) {
					nopriv = false;
				}

				if (subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) {
					nopriv = false;
				}

				if (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT) {
					nopriv = false;
				}

				if (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin()) {
					austinOnlyRestriction = true;
				}

				// Pages whose id starts with "HELP_" stay visible even when denied. Otherwise the
				// context is marked invalid, and the body below then shows a warning instead of
				// the page content.
				if ((nopriv || austinOnlyRestriction) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
					ctx.setValid(false);
				}


				ctx.getGUIContext().setCurrentSubMenu(subMenu);

				// end early init

				// for all pages
				int companyID = ctx.getCompanyId();

				out.write("\n\n");
				out.write("\n");
				out.write("\n");
				out.write("<!-- \n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n");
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
				out.write("\n\n<!-- i18n_begin by dev1, 2004-07-19 -->\n");
				out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n");
				out.write("<!-- i18n_end by dev1, 2004-07-19 -->\n\n");
				out.write("\n");
				out.write("\n");

	// Empty unless the GB18030_enabled setting is "on". In that case, an inline font-family style
	// attribute is injected into the popup markup of the show() script.
	String fontStyle="";
	if(Configuration.getValue("GB18030_enabled","off").equals("on"))
	{
		fontStyle="style=\"font-family:宋体-18030\"";
	}

				out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
				out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by dev2, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
				out.print(fontStyle);
				out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
				

	// Started here and stopped in the footer, so the reported server time covers header, body and
	// footer rendering.
	com.ibm.ccd.perf.common.AustinTimer timer = new com.ibm.ccd.perf.common.AustinTimer();
	// apply the locale passed as language_country_variant
	if (null != fr.getParameter("locale"))
	{
		String comboString = fr.getParameter("locale");
		String language = "";
		String country = "";
		String variant = "";
		// Splits a locale string on underscores. For example, "fr_CA" gives language "fr", country
		// "CA" and variant "". StringTokenizer skips empty tokens, so "_CA" gives language "CA".
		StringTokenizer st = new StringTokenizer(comboString, "_");
		if (st.hasMoreTokens()) {
			language = st.nextToken();
			if (st.hasMoreTokens()) {
				country= st.nextToken();
				if (st.hasMoreTokens()) {
					variant = st.nextToken();
				}
			}
		}
		ctx.getLocaleContext().setLocale(new java.util.Locale(language,country,variant));
	}

	// Logging use Activity
	if( ( 1 & ((IUserData)ctx.getSecurityContext()).getLogFlag() ) == 1  )
	{
		int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
		// Austin users are logged under the context's current company; other users are logged
		// under their own company from the security data.
		int companyId = ctx.isAustin()?companyID:((IUserData)ctx.getSecurityContext()).getCompanyId();
		GenSecLogUseractivityTable.insert( ctx, new GenSecLogUseractivity( userId, companyId, subMenu, new Date() ) );
	}

	ctx.getLocalContext().setPage(subMenu);


				ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
				// An optional display_look parameter rebuilds the look before its style sheet is
				// printed into the head below.
				if( null != fr.getParameter( "display_look"))
					ctx.getGUIContext().buildLook(fr.getParameter("display_look"));
				out.write("\n\n<html ");
				// Right-to-left regions get dir="RTL" on the html element, so the whole page
				// mirrors.
				if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
					out.write( " dir=\"RTL\" ") ;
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

	// The session timeout defaults to 1800 seconds, and the warning comes one sixth earlier. For
	// example, 1800 gives warnLeadSeconds 300, so the script timers fire after (1800 - 300) * 1000
	// = 1500000 ms and the message shows 300 / 60 = 5 minutes.
	int timeoutInSecond = StringUtils.checkInt( common.util.Configuration.getValue( "max_inactive_interval"), 1800 ); // by default, 30 minutes
	int warnLeadSeconds = timeoutInSecond / 6;
	// post interval is returned in milliseconds

				out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
				out.print((timeoutInSecond - warnLeadSeconds) * 1000);
				out.write(")\n        {\n            if (window.confirm(\"");
				out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {warnLeadSeconds/60 + ""}));
				out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
				out.print((timeoutInSecond - warnLeadSeconds) * 1000);
				out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
				out.print((timeoutInSecond - warnLeadSeconds) * 1000);
				out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
				out.print((timeoutInSecond - warnLeadSeconds) * 1000);
				out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
				out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {warnLeadSeconds/60 + ""}));
				out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
				out.print((timeoutInSecond - warnLeadSeconds) * 1000);
				out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
				out.print((timeoutInSecond - warnLeadSeconds) * 1000);
				out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
				out.print((timeoutInSecond - warnLeadSeconds) * 1000);
				out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
				out.print((timeoutInSecond - warnLeadSeconds) * 1000);
				out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
				out.print(UtilBean.getToolbarPos(ctx));
				out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

	// Builds the breadcrumb HTML from the current menu up to its root. The result is later written
	// into the parent frame's path_of_active_page element.
	StringBuffer path = new StringBuffer();
	StringBuffer tdCell = new StringBuffer();
	TopMenu2 menu = ctx.getMenu(subMenu);
	
	IColorScheme scheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());
	
	path.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

	tdCell.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
	tdCell.append("<b><font color='#111111'>");
	tdCell.append(menu.getMainPageName(ctx));
	tdCell.append("</font></b></td>");

	// Each pass wraps the cells built so far behind a linked cell for the parent and a separator
	// image, so the root ends up leftmost. For menus A > B > C, the result reads A, separator, B,
	// separator, then C. Only C is unlinked and stretched to 100% width. The root uses getName,
	// and the others use getMainPageName.
	while (menu.getParentMenu() != null) {
		menu = menu.getParentMenu();
		String name = null == menu.getParentMenu()?menu.getName():menu.getMainPageName(ctx);
		StringBuffer oldtdCell = tdCell;
		tdCell = new StringBuffer();
		tdCell.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
		tdCell.append(ctx.getPageURL(menu.getMainPageId()));
		tdCell.append("'><b><font color='#111111'>");
		tdCell.append(name);
		tdCell.append("</font></b></a></td>");
		tdCell.append("<td valign='middle'>" + scheme.getSeparatorImgTag(ctx) + "</td>");
		tdCell.append(oldtdCell);
	}

	path.append(tdCell);
	path.append("</tr></table>");

				out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

					// For pages flagged as addable, this asks the left frame's last-visited
					// module, if all nested frames exist, to add a link to this page. The link
					// markup is escaped for a JavaScript string literal.
					if (ctx.getPageAddFlag(subMenu)) {

	String extra = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) +  "\">" +
			"<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=" + "\"\"" + ">";

	extra += ctx.getPageTitle(subMenu) + "</td></a>";



				out.write("\n   page_bookmark_mylinks_submenu_id = '");
				out.print(ctx.getPageId(subMenu) );
				out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
				out.print(subMenu);
				out.write("', '");
				out.print(StringUtils.escapeForJS(extra));
				out.write("');\n           }\n        }\n    }\n");
					}
				out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
				out.print( path.toString() );
				out.write("\";\n    }\n}\n\n</script>\n\n");
 // These hidden inputs sit outside any form, so they are never submitted; they only carry the page
 // ids in the markup.
 out.println("<input type=hidden name=pageId value='" + subMenu +"'>" );
	out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) +"'>" );   ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

// Resets validity after showing the warning; ctx lives in the session, so otherwise the next page
// would also be denied.
if (! ctx.isValid()) { // permission denied

	out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
	out.println("You do not have privilege to access this page.<br>");
	out.println(ctx.getGUIContext().getLook().endParagraph());
	ctx.setValid(true);

} else { // permission granted

				out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
				out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
				out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
				out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
				out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
				out.write("\n\n");
				out.write("\n\n");
				out.write("\n");
				out.write("\n\n\n");
/*===========================================================
	edit_doc_access.jsp
===========================================================*/

	String doit = StringUtils.checkString( fr.getParameter("doit"), "");
	// View mode suppresses the form tags, the editable group control and the commit button.
	boolean flgViewOnly = "view".equals(doit);
	// The path is URL-decoded because the form and back link below send it URL-encoded. A missing
	// object_group_id becomes -1, which the group checks further down treat as invalid unless
	// Checks says otherwise.
	String docPath = java.net.URLDecoder.decode(StringUtils.checkString( fr.getParameter("doc_path"), ""));
	int objectGroupId = StringUtils.checkInt( fr.getParameter("object_group_id"), -1);

	IDoc doc = null;

	// For "edit" and "view", the document is only read. A missing document prints an error, but
	// the page still renders the table with the submitted path and group.
	if ("edit".equals(doit) || "view".equals(doit)) {

		IDoc tmpDoc = ctx.getDocStoreMgr().get(docPath, false);
		if( null == tmpDoc )
			out.println( UtilBean.showError(ctx, ctx.getMessage( ResourceList.DOCSTORE_ERROR_NO_DOC_DB ).toString() ) );
		else {
			// Takes the stored path and group so the form shows what the document store holds, not
			// what was typed.
			docPath = StringUtils.checkString( tmpDoc.getPath(), "");
			objectGroupId = tmpDoc.getObjectGroupId();
		}
		
	} else

	if ("submit_edit".equals(doit) || "submit_add".equals(doit)) {

		try {

			// The document creation and the group change are committed together at the end of this
			// block or rolled back in the catch below.
			ctx.getDBContext().useTransaction();

			try {
				doc = ctx.getDocStoreMgr().create(docPath, false);
			} catch (Exception exc) {
				// ignore creation failure
			}

			// The group changes only on an edit, with a valid id, when the user holds the
			// modify-roles permission. An add keeps whatever group the created document starts
			// with.
			if ("submit_edit".equals(doit)) {
				if (Checks.isObjectGroupIdValid(objectGroupId)
						&& ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(common.security.ObjectActionInfo.Security__modify_roles_access)) {
					doc.setObjectGroupId(objectGroupId);
				}
			}

			if( "submit_edit".equals(doit) )
				out.println(UtilBean.showResult( ctx, ctx.getMessage( ResourceList.DOCSTORE_INFO_DOCSTORE_MODIFIED).toString() ) );
			else
				out.println(UtilBean.showResult( ctx, ctx.getMessage( ResourceList.DOCSTORE_INFO_DOCSTORE_ADDED).toString() ) );

			// After success the page re-renders as an edit, so the next submit updates the same
			// document instead of adding it again. The displayed group is read back from the
			// document.
			doit = "submit_edit";
			objectGroupId = doc.getObjectGroupId();

			// Committed only after the result message is written. Any exception before this point
			// goes to the catch, which rolls the transaction back.
			ctx.getDBContext().commit();

		} catch (Exception exc) {
			// The message is chosen from doit. On this path doit still holds the submitted action,
			// because the reassignment to "submit_edit" happens only after a successful update.
			ctx.getDBContext().rollback();

			if( "submit_edit".equals(doit) )
				out.println( UtilBean.showResult( ctx , ctx.getMessage( ResourceList.DOCSTORE_INFO_DOCSTORE_NOT_MODIFIED).toString() ) );
			else
				out.println( UtilBean.showResult( ctx , ctx.getMessage( ResourceList.DOCSTORE_INFO_DOCSTORE_NOT_ADDED).toString() ) );
		}

	}

	BackLink bl = new BackLink(fr);	
	String sDoit = doit ;
	// The detail back link must reload, not resubmit. For this reason "submit_edit" is mapped to
	// "edit" before it goes into the link's hidden fields.
	if( sDoit.equals( "submit_edit" ) ) {
		sDoit = "edit" ;
	}  
	// The object-group forms written near the end receive blDetail, so the user can return to this
	// detail page from them.
	BackLink blDetail = bl.addNewLink( Tools.getURL(ctx, subMenu), 
						" " + ctx.getMessage( ResourceList.DOCSTORE_INFO_DOCSTORE_DETAIL ).toString(),
						"<input type=hidden name=doit value='" + escapeHtml(sDoit) + "'>" +
						"<input type=hidden name=doc_path value='" +  java.net.URLEncoder.encode(docPath) + "'>"
						);
	ButtonList bl2 = new ButtonList();
	bl2.addFirstButton(bl.displayBackButton(ctx));

	Form frm = new Form(ctx, "doc_access_detail_form");

				// begin header :
	if (!flgViewOnly) {

				// The form posts back to this same page. The hidden doit carries the current
				// action, which the submit script converts to submit_add or submit_edit.
				out.println( "<form method='post' name='doc_access_detail_form' action='" + Tools.getURL(ctx, subMenu) + "' " +
					"onsubmit='return check_organization_detail_form();'>" );
				out.println( "<input type=hidden name=doit value='" + escapeHtml(doit) + "'>" +
					"<input type=hidden name=doc_path value=" +  java.net.URLEncoder.encode(docPath) + ">" +
					bl.getIntoForm());
	}

	String[] newLine = {};

	TableBean tb = null;
	// The two header captions size the table, and the same array is then refilled for each data
	// row after the previous addRow call.
	newLine = new String[] {

			ctx.getMessage(ResourceList.CATALOG_INFO_NAME).toString(),					// 0
			ctx.getMessage(ResourceList.GENERAL_INFO_VALUE).toString()					// 1
		};

		tb = new common.jspTools.TableBean(fr, ctx, subMenu,
			ctx.getMessage(ResourceList.DOCSTORE_INFO_DOCSTORE_DETAILS).toString(), newLine.length, newLine, null, "" );

		newLine[0] = ctx.getMessage(ResourceList.DOCSTORE_INFO_DOC_NAME).toString();
		newLine[1] = escapeHtml(docPath);
		tb.addRow(newLine);

		newLine[0] = ctx.getMessage(ResourceList.WORKFLOW_INFO_ACCESS_CONTROL_GROUP).toString();

		// An invalid or missing group id falls back to the user's default object group. This gives
		// the drop-down and the displayed name a real group to show.
		int theOgId = objectGroupId ;
		if (!Checks.isObjectGroupIdValid(theOgId))
			theOgId = ((ISecurityAccessHandler)ctx.getSecurityContext()).getDefaultObjectGroupId();

		GenSecObgObjectGroup theOg = null ;
		// Any lookup failure is swallowed. theOg then stays null, and the group cell shows an
		// empty name.
		try{
			theOg = GenSecObgObjectGroupTable.getById(ctx, theOgId);
		}catch( Exception e ){};

		String objectGroup = "";
		if( null != theOg )
			objectGroup= theOg.getName() ;

		String theValue ;

		// Editing is allowed only outside view mode and with the modify-roles permission.
		// Otherwise the plain group name is shown.
		if (!flgViewOnly && ( ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(common.security.ObjectActionInfo.Security__modify_roles_access ) ) ) {
			SelectIdCtrl obgCtrl ;

 		String slctObgStr = "";				// select string for insert OBG
 		String btnObgStr = "";			// button string that call new form for inserting new OBG

 		// drop_list for selecting existed OBG.
 		obgCtrl = SecurityCtrls.newDropDownObgs(ctx, "object_group_id",
 				theOgId);

 		frm.addCtrl(obgCtrl);

		// button calls new OBG form
 		btnObgStr = (new common.web.webactions.gen.NewObjectGroupWA(ctx) ).getSubmit(true) ;

		// button calls edit OBG form for currently selected object group
		common.web.webactions.gen.EditObjectGroupWA editObgAction = new common.web.webactions.gen.EditObjectGroupWA(ctx, -1 ) ;
		// The edit button's group id is a JavaScript expression on the drop-down's value, so it
		// uses whatever group is selected when the button is clicked.
		editObgAction.setObgId(new common.web.webactions.Exp( obgCtrl.getJSHandle() + ".value" ));
		String btnEditObgStr = editObgAction.getSubmit(true);

		theValue =
		"<table border=0><tr>"+
                "<td>" + ((SelectInputCtrl)obgCtrl).toString() + "</td>" +
                " <td>" + btnObgStr + "</td>" +
                " <td>" + btnEditObgStr + "</td>" +
                "</tr></table>";
		} else {

			theValue = "" + objectGroup;

		}

		newLine[1] = theValue;
		tb.addRow(newLine);

		// end form fields

		// add buttons
		if (!flgViewOnly) {
		// The commit row spans three columns and calls the submit script instead of submitting
		// directly.
		newLine = new String[] {"colspan=3"};
		theValue = "";

		theValue += "<center>" + UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON),
						"onclick='submit_doc_access_detail_form(); return false'", true, null) + "</center>";

		tb.addRow(new String[] {theValue}, newLine);
		}
		// done
		out.println(tb.displayTable());

	// Closes the form only when it was opened above.
	if (!flgViewOnly) {
		out.println("</form>");
	}

		out.println(bl2.toString());

				// Any doit other than "add" is sent as "submit_edit"; so "edit", and also a page
				// re-rendered after a successful add, post as edits.
				out.write("\n\n<script language=\"JavaScript\">\n\n    function submit_doc_access_detail_form()\n    {\n        var f = document.doc_access_detail_form;\n\n        if(f.doit.value == 'add')\n            f.doit.value = 'submit_add';\n        else\n            f.doit.value = 'submit_edit';\n\n        f.submit();\n    }\n\n");
				// frm holds the group drop-down only when it was added in the editable branch, so
				// its validation code covers just that control.
				out.print(frm.getJSValidationCode());
				out.write("\n\n</script>\n\n\n");
				out.print(common.web.webactions.gen.NewObjectGroupWA.getFormAndJS(ctx, blDetail ));
				out.write("\n");
				out.print(common.web.webactions.gen.EditObjectGroupWA.getFormAndJS(ctx, blDetail ));
				out.write("\n\n");
				out.write("\n");
				out.write("\n");
				out.write("\n");
				out.write("\n\n\n<!-- start footer -->\n\n");
				}
				

	// Closes the body section opened after the header.
	ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

				out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

	// Failures while stopping the timer or updating statistics are only printed, so the footer and
	// closing tags are still written.
	try {
		timer.stop();
		out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
		com.ibm.ccd.perf.common.AustinPerformance.update(subMenu, timer.getDiff());
	} catch (Throwable tttt) {
		tttt.printStackTrace( );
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
			} catch (Throwable __ex5) {
				// The default output is a script that sends the whole window to the static error
				// page.
				String s = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
				"</script>\n";
				try {
					// log unexpected exceptions; show the stack trace only when exception_visible is on
					if (! (__ex5 instanceof AustinException) ) {
						// AustinException instances are not logged here; every other Throwable is
						// logged.
						common.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", __ex5);
					}
					// The stack trace replaces the redirect only when exception_visible is "true"
					// and the user is an Austin user.
					if ("true".equals(common.util.Configuration.getValue("exception_visible", "")) &&
							ctx.isAustin()) {
						CharArrayWriter cw = new CharArrayWriter(1000);
						PrintWriter pw = new PrintWriter(cw);
						__ex5.printStackTrace(pw);
						s = UtilBean.showError(ctx, cw.toString());
						pw.close();
					}
				} catch (Throwable ex) {
				} finally {
					// Written in finally, so either the redirect or the trace reaches the page
					// even if the logging above throws.
					out.println(s);
				}
			} finally {
				try {
					// The first cleanUp releases the page's database work. A new transaction is
					// then opened just to persist the performance log, and a failure there is
					// rolled back and logged.
					ctx.getDBContext().cleanUp();
					ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
					// Get DBConnection, just for using ctx.getPerfLog(), dump and commit it
					ctx.getDBContext().useTransaction();
					ctx.getPerfLog().dump();
					ctx.getDBContext().commit();
				} catch (Throwable aaaa) {
					ctx.getDBContext().rollback();
					aaaa.printStackTrace();
					common.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", aaaa);
				} finally {
					ctx.getDBContext().cleanUp();
				}

				// Unregister JSP from Fuzao
				FuzaoThread.unregisterThread();
			}

/* Forward begin */
// JSPForward is set, forward to other page
if (null != ctx &&
	null != ctx.getGUIContext() &&
	ctx.getGUIContext().isJSPForwardSet())
{
	// Runs after all cleanup, when some code set a forward URL on the GUI context.
	StringBuffer forwardStringBuf = new StringBuffer("");

	HashMap hmForwardParameter = ctx.getGUIContext().getJSPForwardParams();
	if (null != hmForwardParameter &&
		hmForwardParameter.size() > 0)
	{
		int i = 0;
		Iterator it = hmForwardParameter.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			String strKey = (String)entry.getKey();
			String strValue = (String)entry.getValue();

			if (0 == i) { // first entry
				// Parameters are joined as a query string. For example, {a=1, b=2} gives
				// "?a=1&b=2", but the order follows HashMap iteration.
				forwardStringBuf.append("?" + strKey + "=" + strValue + "");
			} else {
				forwardStringBuf.append("&" + strKey + "=" + strValue + "");
			}
			i++;
		}
	}

	// reinterpret the UTF-8 bytes of the query string as ISO8859-1
	String queryString = new String(forwardStringBuf.toString().getBytes ("UTF-8"), "ISO8859-1");
	// Each non-ASCII character becomes several characters here, one per UTF-8 byte. For example,
	// "é" turns into two characters.
	String fullString = ctx.getGUIContext().getJSPForwardURL() + queryString;

	// Clearing the forward URL before forwarding keeps the session's context from forwarding again
	// on the next page.
	ctx.getGUIContext().setJSPForwardURL(null);
	out.clear();		
	pageContext.forward(fullString);

	return;
}
/* Forward end */ 
			out.write("\n");
			out.write("\n");
			out.write("\n");
		}
		catch (Throwable t)
		{
			// Buffered output is discarded before the page context handles the exception, so the
			// error output does not follow a partly rendered page.
			if (out != null && out.getBufferSize() != 0)
				out.clearBuffer();
			if (pageContext != null)
				pageContext.handlePageException(t);
		}
		finally
		{
			// Releases any tag handlers left on the stack, then returns the page context to the
			// factory.
			while (!_jspxTagObjects.empty())
				((Tag) _jspxTagObjects.pop()).release();
			if (_jspxFactory != null)
				_jspxFactory.releasePageContext(pageContext);
		}
	}
}
