/*
 * Serves the collaboration top-level menu page as a servlet. It loads or creates the per-session
 * context and sends users without a valid security context to the login page. It then checks the
 * page's view right and writes the HTML head, a session keep-alive script, the breadcrumb trail
 * and one section for each collaboration page the user may view. A performance log in the context
 * opens at the start, splits into header and body spans, and is closed and dumped in a database
 * transaction in the finally block, which also unregisters the thread. If a forward URL was stored
 * in the GUI context during rendering, the request is forwarded there instead.
 */
package alretec;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.error.AustinException;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.util.Configuration;

import java.io.CharArrayWriter;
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
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

/**
 * Collaboration console top level menu (colltop.jsp)
 */
public class colltop extends HttpJspBase
{
	/**
	 * Page object id that drives every lookup here: title, URL, page id, access check, menu, audit
	 * entry and performance keys. It is static and not final, so all instances of this class share
	 * it.
	 */
	static int subMenu = ResourceList.PAGE_OBJ_COLLABORATION_TOP;


  /**
   * Empty one-time init hook, called at most once under the _jspx_inited guard before the first
   * request is served.
   */
  public final void _jspx_init()
    throws org.apache.jasper.runtime.JspException
  {
  }


	public colltop( ) {
	}

	/**
	 * Becomes true once _jspx_init has run. It is tested both outside and inside the lock, so
	 * after the first completed init no request takes the lock.
	 */
	private static boolean _jspx_inited = false;

	/**
	 * Handles each request. The outer catch discards buffered output and passes any uncaught
	 * throwable to handlePageException, and its finally always releases the page context.
	 */
	public void _jspService(HttpServletRequest request, HttpServletResponse response)
		throws java.io.IOException, ServletException
  {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
		javax.servlet.http.HttpSession session = null;
		javax.servlet.ServletContext application = null;
		javax.servlet.ServletConfig config = null;
		JspWriter out = null;
		Object page = this;


		// Tags pushed here are popped and released in the outermost finally.
		Stack _jspx_iHandlerStack = new Stack();
		try {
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
			// The arguments mean: no error page, session required, an 8192-character buffer and
			// autoflush on. Because of the buffer, out.clear() can still discard output before a
			// forward, as long as less than that has been flushed.
			pageContext = _jspxFactory.getPageContext(this, request, response,
				"", true, 8192, true);
			application = pageContext.getServletContext();
			config = pageContext.getServletConfig();
			session = pageContext.getSession();
			out = pageContext.getOut();

      out.write("<!---- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n -- restricted by GSA ADP Schedule Contract with IBM Corp.\n-->\n\n");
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
// These three headers ask browsers and proxies not to cache the page, so each visit re-runs the
// logon and access checks rather than showing a stored copy.
response.setHeader("Pragma","no-cache");
response.setHeader("Expires","-1");
response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");

// ---- setup content
response.setContentType( "text/html; charset=" + common.util.Const.CHARSET_VALUE );

      out.write('\n');
		
	common.context.AustinContext ctx = null;
	// Locking on the session stops two concurrent requests that share this session object from
	// each creating and storing their own context.
	synchronized(session) {
		ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
		if (ctx == null) {
			try {				
				// The context class is loaded by name with this class's loader. A
				// ClassNotFoundException is rethrown as InstantiationException, and any other
				// failure is wrapped in a ServletException.
				ctx =  (common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
			} catch (ClassNotFoundException exc) {
				throw new InstantiationException(exc.getMessage());
			} catch (Exception exc) {
				throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
			}
			// Session scope lets every later request in this session reuse the same context.
			pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
		}
	}
	
      out.write('\n');

	// All request parameters below are read through this wrapper, not through the raw request.
	FuzaoRequest fRequest = new FuzaoRequest(request);

	// on sign-in, bring the context up to date with the parameters in the request
	String sTrigoLogin = common.util.StringUtils.checkString(fRequest.getParameter("trigo_login"), null);

	// A non-null trigo_login marks a sign-in request. Only then is the context refreshed from the
	// request parameters, which happens before the validity test below.
	if (null != sTrigoLogin)
	{
		ctx.initializeContextFromRequest(fRequest);
	}

	// Only the security context's validity decides this redirect; the page-level view right is
	// checked later.
	boolean logonRequired = !ctx.getSecurityContext().isValid();
	if (logonRequired)
	{
		String sUrl = null;
		// The current URI plus query is kept as the return target only for a sign-in request or
		// when this page is the secure invoker. In every other case the stored forward URL is set
		// to null.
		if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != sTrigoLogin)
		{
			// sign-in
			sUrl = new StringBuffer().append(fRequest.getRequestURI()).append("?").append(fRequest.getQueryString()).toString();
		}
		ctx.getGUIContext().setJSPForwardURL(sUrl);
      out.write("\n");

		// Everything written so far is discarded, because the forward needs an uncommitted
		// response. The return skips the rest of the page and its finally blocks.
		out.clear();
    	
		pageContext.forward(new StringBuffer().append(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN)).append("").toString());
		return;
	}

try {
	// register the identifier of the current jsp
	common.util.FuzaoThread.registerJSP( ctx.getPageURL(subMenu) );

	// capture transaction performance
	ctx.getPerfLog().reset();
	// The log is reset so that entries from an earlier request in this session are not mixed in.
	// This "Page::" span is closed in the finally block further down.
	ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

	// check security
	boolean restrictedAccess =
		!(subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE
		|| subMenu == ResourceList.PAGE_OBJ_SIGN_OUT)
			&& !ctx.getSecurityContext().hasAccess(common.security.ObjectActionInfo.getObjectActionId(
				new StringBuffer().append(ctx.getPageId(subMenu)).append("__view").toString()))
			&& subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
			&& subMenu != ResourceList.PAGE_OBJ_RENDERER
			&& subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
			&& subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
		;
	// Access is denied when restrictedAccess holds, meaning the page is not exempt and the user
	// lacks the "<pageId>__view" action. It is also denied when the page is flagged for isAustin()
	// users only and this user is not one.
	boolean isNotAustinPrivileged = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
	// indexOf(...) != 0 is a starts-with test, so pages whose id begins with HELP_ are never
	// marked invalid. Marking the context invalid does not stop processing; the body below shows a
	// warning instead of content.
	if ((restrictedAccess || isNotAustinPrivileged)
	 && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
		ctx.setValid(false);
	}

	ctx.getGUIContext().setCurrentSubMenu(subMenu);

	int nCompanyId = ctx.getCompanyId();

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
      out.write("\n\n<!-- i18n_begin by tmorris, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by tmorris, 2004-07-19 -->\n\n");
      out.write('\n');
      out.write('\n');

// This stays empty unless the GB18030_enabled setting is "on". In that case it adds an inline font
// style to the popup cell in the script below.
String gbFontStyle = "";
if( common.util.Configuration.getValue("GB18030_enabled","off").equals("on") ){
    gbFontStyle = "style=\"font-family:\u5b8b\u4f53-18030\"";
}

      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      // The emitted show() fills an IE popup with the selected option's text. It shows the popup
      // once at zero width only to read its scrollWidth, hides it, then shows it again at that
      // width near the mouse.
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by rfield, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      out.print( gbFontStyle );
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n");
      out.write("\n<script>var initialTime = (new Date()).valueOf();</script>\n");

	// The timer starts here and is stopped near the end of the body to report server time to the
	// page script and to AustinPerformance.
	AustinTimer timer = new AustinTimer();

		// switch the locale if one is requested (language_country_variant)
		if (null != fRequest.getParameter("locale"))
		{
			String loc = fRequest.getParameter("locale");
			String lang = "";
			String cntry = "";
			String vrnt = "";
			// StringTokenizer skips empty tokens. So "fr_CA" gives language fr, country CA and an
			// empty variant, and "de" gives only a language. "en__X" gives country X, because
			// repeated underscores count as one. Tokens past the third are ignored.
			StringTokenizer st = new StringTokenizer(loc, "_");
			if ( st.hasMoreTokens() )
			{
				lang = st.nextToken();
				if ( st.hasMoreTokens() )
					{
						cntry = st.nextToken();
						if ( st.hasMoreTokens() )
							{
								vrnt = st.nextToken();
							}
					}
			}		
			Locale locale = new Locale(lang,cntry,vrnt);
			// The new locale is kept in the session's context, so later requests in this session
			// use it as well.
			ctx.getLocaleContext().setLocale(locale);
		}

	// --------------------------------------------------------------------------------
	// 	audit logging (bit 1 of the log flag)
	// --------------------------------------------------------------------------------
		if ((1 & ctx.getSecurityContext().getLogFlag()) == 1) {
			// This block runs only when the lowest bit of the log flag is set: a flag of 3 logs, a
			// flag of 2 does not.
			int nUserId = ctx.getSecurityContext().getUserId();
			// Users for whom isAustin() holds are logged under the context's company id, and
			// others under their security context's company id.
			int nLogCompanyId = ctx.isAustin()?nCompanyId : ctx.getSecurityContext().getCompanyId();
			common.gendb.GenSecLogUseractivityTable.insert(ctx,
				new common.gendb.GenSecLogUseractivity(nUserId, nLogCompanyId, subMenu, new Date()));
		}

	ctx.getLocalContext().setPage( subMenu );
	
	// header performance info
	ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
	// update the display look
	if (null != fRequest.getParameter("display_look"))
	{
		// The look is rebuilt before any head output, so the style sheet written below already
		// reflects the requested display_look.
		ctx.getGUIContext().buildLook(fRequest.getParameter("display_look"));
	}
	
      out.write("\n\n<html ");

      // Locales of a bidi region get dir="RTL" on the html element.
      if(common.util.LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
      out.write(" dir=\"RTL\" ");
}

      out.write(">\n<head>\n<title>");
      out.print( Tools.displayTitle(ctx, subMenu) );
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( common.util.Const.CHARSET_VALUE );
      out.write("\">\n\n");
      out.print( UtilBean.getHeadFont() );
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write('\n');
      out.write('\n');
      out.print( ctx.getGUIContext().getLook().getStyleSheet() );
      out.write('\n');
      out.write('\n');
      out.print( UtilBean.getAppFont(ctx));
      out.write('\n');
      out.write('\n');




	// refresh trigo session by posting to dummy jsp periodically in order to
	// avoid session timeout due to inactivity
	final int MAX_INACTIVE_INTERVAL =
		common.util.StringUtils.checkInt(
			common.util.Configuration.getValue("max_inactive_interval"), 1800);

	// One sixth of the session lifetime is kept as the warning margin. With the 1800-second
	// fallback given to checkInt, the margin is 300 s. Every timer below is then (1800-300)*1000 =
	// 1,500,000 ms, and the message says 300/60 = 5 minutes.
	int nWarningInterval = MAX_INACTIVE_INTERVAL / 6; // seconds
      // The emitted script checks how long it has been since the last post. Once the threshold
      // passes, it asks the user and, on confirm, submits a form to /blank.jsp to refresh the
      // server session and re-arms itself. Otherwise it waits only for the time still left before
      // checking again.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((MAX_INACTIVE_INTERVAL - nWarningInterval) * 1000);
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{new StringBuffer().append((nWarningInterval / 60)).append("").toString()} ));
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((MAX_INACTIVE_INTERVAL - nWarningInterval) * 1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((MAX_INACTIVE_INTERVAL - nWarningInterval) * 1000);
      out.write("-timeSinceLastPost);");
      out.write("\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((MAX_INACTIVE_INTERVAL - nWarningInterval) * 1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{new StringBuffer().append((nWarningInterval / 60)).append("").toString()} ));
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((MAX_INACTIVE_INTERVAL - nWarningInterval) * 1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((MAX_INACTIVE_INTERVAL - nWarningInterval) * 1000);
      out.write("-timeSinceLastPost);");
      // Under IE4 the reset form is submitted into a hidden zero-size iframe. Other browsers get a
      // small popup window that writes its own form and confirm dialog and re-arms the timer
      // through its opener.
      out.write("\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((MAX_INACTIVE_INTERVAL - nWarningInterval) * 1000);
      out.write(");\n    }\n    else\n    {");
      out.write("\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((MAX_INACTIVE_INTERVAL - nWarningInterval) * 1000);
      out.write(");");
      out.write("\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
// set up the url line (bread crumbs)
	StringBuffer html = new StringBuffer();
	StringBuffer urlBuf = new StringBuffer();
	// The breadcrumb trail starts from this page's menu. Its colour scheme supplies the separator
	// image placed between crumbs.
	TopMenu2 theMenu = ctx.getMenu(subMenu);
	IColorScheme theScheme = ctx.getGUIContext().getColorScheme( theMenu.getColorSchemeName() );

	html.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

	// append first item (special case because no separator img is needed)
	urlBuf.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
	urlBuf.append("<b><font color='#111111'>");
	urlBuf.append(theMenu.getMainPageName(ctx));
	urlBuf.append("</font></b></td>");

	// next build up level by level
	while (theMenu.getParentMenu() != null) {
		// get the next menu up
		theMenu = theMenu.getParentMenu();

		// the top level menu shows its own name, the others the name of their main page
		String name = null == theMenu.getParentMenu()? theMenu.getName() : theMenu.getMainPageName(ctx);

		// add this menu to the left of the crumbs
		StringBuffer temp = urlBuf;
		// Each ancestor is prepended: a new buffer gets the ancestor's link and a separator,
		// followed by the old crumbs. For menus A (top) > B > C (current), the result is A's link,
		// a separator, B's link, a separator, then plain bold C.
		urlBuf = new StringBuffer();

		// part 1 - add link bit for this menu item
		urlBuf.append("<td valign='middle' nowrap style='font-size:7pt'>");
		urlBuf.append("<a target=rightframe href='");
		urlBuf.append(ctx.getPageURL(theMenu.getMainPageId()));
		urlBuf.append("'><b><font color='#111111'>");
		urlBuf.append(name);
		urlBuf.append("</font></b></a></td>");

		// part two - add separator img link
		urlBuf.append("<td valign='middle'>");
		urlBuf.append(theScheme.getSeparatorImgTag(ctx));
		urlBuf.append("</td>");

		// part three - add the crumbs built so far to the right
		urlBuf.append(temp);
	}
	html.append(urlBuf);
	html.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

	// check the add flag
	if (ctx.getPageAddFlag(subMenu)) {
		// create a personalised bookmark link
		String mylinks_bookmark =
			new StringBuffer()
				.append("<a class=popupMenu target=rightframe href=\"")
				.append(ctx.getPageURL(subMenu))
				.append("\">")
				.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">")
				.append(ctx.getPageTitle(subMenu))
				.append("</td></a>")
				.toString();

      // The bookmark is handed to the left frame's LastVisitedModule only when the top window's
      // nested frames and that module instance all exist. The markup is JS-escaped because it is
      // placed inside a single-quoted script string.
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( ctx.getPageId(subMenu) );
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu );
      out.write("', '");
      out.print( common.util.StringUtils.escapeForJS(mylinks_bookmark.toString()) );
      out.write("');\n           }\n        }\n    }\n");
	}
      // The crumb markup uses only single-quoted attributes, which keeps it inside this
      // double-quoted script string. It is written into the parent document's path_of_active_page
      // element only if that element exists.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print( html.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");

	// also provide this attr for other purposes
	out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
	// The numeric page object id goes in pageId and the string page id in pageStr, so client code
	// can read either.
	out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

	// header done, body starts
	ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
	// The header span closes before the body span opens, so their times do not overlap in the
	// performance log.
	ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));


	// A context marked invalid above gets a warning paragraph instead of the content.
	// setValid(true) resets the flag so it does not carry over to the next request that uses this
	// session's context.
	if (!ctx.isValid()) {
		out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
		out.println("You do not have privilege to access this page.<br>");
		out.println(ctx.getGUIContext().getLook().endParagraph());
		ctx.setValid(true);
	} else {

      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      // Both messages are JS-escaped because they are placed in double-quoted strings of the
      // SMARTRENDERER object.
      out.print( common.util.StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print( common.util.StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');

	common.selectBeans.BackLink backLink = new common.selectBeans.BackLink(fRequest);

      out.write('\n');

		// Each section is shown only if the user holds that section's own view right,
		// independently of the page-level check. A user with neither right sees only the back
		// link.
		if ( ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_COLLABORATION_CONSOLE__view) ) { 
      out.write('\n');

		out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_COLLABORATION_CONSOLE, ctx.getPageTitle(ResourceList.PAGE_OBJ_COLLABORATION_CONSOLE), ResourceList.PAGE_OBJ_COLLABORATION_CONSOLE, fRequest));
		out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_COLLABORATION_CONSOLE));
      out.write('\n');	out.print(ctx.getGUIContext().getLook().endParagraph());
      out.write('\n');
 } 
      out.write('\n');
		if ( ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_COLLABORATION_AREA_SETUP__view) ) { 
      out.write('\n');

		out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_COLLABORATION_AREA_SETUP, ctx.getPageTitle(ResourceList.PAGE_OBJ_COLLABORATION_AREA_SETUP), ResourceList.PAGE_OBJ_COLLABORATION_AREA_SETUP, fRequest));
		out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_COLLABORATION_AREA_SETUP));
      out.write('\n');	out.print(ctx.getGUIContext().getLook().endParagraph());
      out.write("\n");
 } 
      out.write('\n');



      // The back link table is built from the request wrapper passed to BackLink above.
      out.print( backLink.displayBackTable(ctx) );
      out.write("\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n<!-- start footer -->\n\n");
 } 

	// end page transaction
	ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      // Client time is measured from initialTime, which is set in the page head. Server time is
      // appended by the Java code that follows.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
		try {
			// A failure while stopping or recording the timer is only printed, so the footer still
			// renders.
			timer.stop();
			out.println( new StringBuffer().append("sPerformance += \"[Server (ms): ").append(timer.getDiff()).append("]\";").toString());
			AustinPerformance.update(subMenu, timer.getDiff());
		}
		catch (Throwable t)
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
} catch (Throwable e) {
		// The default error output is a script that sends the top window to the static error page.
		String displayError =
			new StringBuffer()
				.append("<script language=\"JavaScript\">\ntop.document.location.href = \"")
				.append(Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR))
				.append("\"\n")
				.append("</script>\n")
			.toString();
		try {
			if (!(e instanceof AustinException))
				Logger.getLogger("jsp.footer").error("Not an AustinException", e);
			// The redirect is replaced by a stack trace rendered through UtilBean.showError only
			// when exception_visible is exactly "true" and isAustin() holds.
			if ("true".equals(Configuration.getValue("exception_visible", "")) && (ctx.isAustin())) {
				CharArrayWriter cw = new CharArrayWriter(1000);
				PrintWriter pw = new PrintWriter(cw);
				e.printStackTrace(pw);
				displayError = UtilBean.showError(ctx, cw.toString());
				pw.close();
			}
		} // ignore exception occured in getting error message
		catch (Throwable throwable) {}
		finally {
			// Printing in finally ensures the redirect or the trace is written even if logging or
			// formatting the error fails.
			out.println(displayError);
		}
	} finally {
		try {
			// cleanup if no commit before
			ctx.getDBContext().cleanUp();
			// This closes the span opened at the start of the page. The log is then dumped inside
			// a fresh transaction and committed, and any failure rolls that transaction back.
			ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
			ctx.getDBContext().useTransaction(); // transaction for performance update
			ctx.getPerfLog().dump();
			ctx.getDBContext().commit();
		} catch (Throwable t) {
			ctx.getDBContext().rollback();
			t.printStackTrace();
			Logger.getLogger("jsp.footer").error("Performance: rollback", t);
		} finally {
			// cleanUp runs again whatever happened, after either the commit or the rollback.
			ctx.getDBContext().cleanUp();
		}
		// unregister the thread
		common.util.FuzaoThread.unregisterThread();
	}
// If a forward URL was set in the GUI context during rendering, the rendered page is discarded and
// the request is forwarded there. If the 8192-character buffer has already been flushed,
// out.clear() throws an IOException, which the outermost catch then handles.
if ( null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet() ) { 

	StringBuffer forwardParams = new StringBuffer("");
	HashMap mapParams = ctx.getGUIContext().getJSPForwardParams();
	if( mapParams != null && mapParams.size() > 0 )
	{
		// The first entry adds "?key=value" and each later one adds "&key=value", so {a=1, b=2}
		// gives "?a=1&b=2" in whatever order the HashMap yields. Keys and values are appended
		// without encoding.
		int count = 0;
		for (Iterator it = mapParams.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry)it.next();
			String key   = (String)entry.getKey();
			String value = (String)entry.getValue();
			if( 0 == count )
			{
				forwardParams.append( new StringBuffer().append("?").append(key).append("=").append(value).append("").toString());
			}
			else
			{
				forwardParams.append( new StringBuffer().append("&").append(key).append("=").append(value).append("").toString());
			}
			count++;
		}
	}
	// The parameter string is turned into UTF-8 bytes and each byte is read back as one ISO8859-1
	// character. For example, a single "é" becomes two characters.
	String forwardUrl = new StringBuffer()
		.append(ctx.getGUIContext().getJSPForwardURL())
		.append(new String(forwardParams.toString().getBytes("UTF-8"),"ISO8859-1"))
		.toString();
	// The stored URL is cleared so that a later request of this session does not repeat the same
	// forward.
	ctx.getGUIContext().setJSPForwardURL(null);

	out.clear();
    	
	pageContext.forward( new StringBuffer().append(forwardUrl).append("").toString());
	return;
 }

      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      } catch (Throwable t) {
        // Buffered output is dropped before the page exception is handled.
        if (out != null && out.getBufferSize() != 0) {
          out.clearBuffer();
        }
        if (pageContext != null) {
          pageContext.handlePageException(t);
        }
      } finally {
        Tag tag;
        // Every tag left on the handler stack is released, whether or not the request failed.
        while(!_jspx_iHandlerStack.empty()) {
          tag = (Tag)_jspx_iHandlerStack.pop();
          tag.release();
        }
        if (_jspxFactory != null) {
          // The page context is returned to the factory only if the factory was obtained; it is
          // skipped when setup failed earlier.
          _jspxFactory.releasePageContext(pageContext);
        }
    }
  }
}
