/*
 * Renders the item data entry page as a servlet: it gets or creates a session-scoped context,
 * forwards requests whose security context is not valid to the login page, then writes the HTML
 * head (scripts, styles, session-timeout warning, breadcrumb path) and a body that shows either a
 * no-privilege warning or a plugged-in stand-alone rendering widget. Timing runs through the
 * context's perf log in nested Page, Header and Body sections. Inner finally blocks close those
 * sections and clean up and commit the context's database work. Errors are turned into a script
 * that sends the top window to an error page. A forward URL stored in the GUI context, if set,
 * finally replaces the output with a server-side forward.
 */
package cynetra;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ccd.rendering.interfaces.IStandAloneWidget;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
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
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;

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

public class item_data_entry extends HttpJspBase 
{
    /**
     * Page identifier behind every context lookup in this page: URL, id, title, menu, access
     * check, activity log, perf statistics and widget creation. Being static, it is shared by all
     * instances.
     */
    static int subMenu = ResourceList.PAGE_OBJ_ITEM_DATA_ENTRY;

    Logger logger = Logger.getLogger("jsp.renderer");
    /**
     * Static flag for the one-time call to _jspx_init; the second check inside the synchronized
     * block stops two concurrent first requests from both running it.
     */
    private static boolean _jspx_inited = false;

    public final void _jspx_init() throws JspException {
    }

    public void _jspService(HttpServletRequest request,HttpServletResponse response)
	throws IOException, ServletException {

		JspFactory _jspxFactory = null;
		PageContext pageContext = null;
		HttpSession session = null;
		JspWriter out = null;
		Object page = this;
		Stack _jspx_tagStack = new Stack();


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
			// The page context buffers output in 8192 characters with autoflush, which lets the
			// later out.clear() calls drop already written markup before a forward, as long as the
			// buffer has not been flushed.
			pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
			pageContext.getServletContext();
			pageContext.getServletConfig();
			session = pageContext.getSession();
			out = pageContext.getOut();
			out.write("<!-- \n");
			out.write("-- Northwind Confidential\n");
			out.write("-- OCO Source Materials\n");
			out.write("-- 5724-I68.\n");
			out.write("-- (C) Copyright Northwind Ltd. 2000, 2004 - All Rights Reserved.\n");
			out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
			out.write("-- restricted by GSA ADP Schedule Contract with Northwind Ltd.\n");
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
			// Caching is turned off twice, once with a date header of 0 and once with the string
			// "-1", so the browser always asks for a fresh page.
			response.setHeader("Pragma", "No-Cache");
			response.setDateHeader("Expires", 0);
			response.setHeader("Cache-Control", "no-Cache");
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
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", 		"-1");
			response.setHeader("Cache-Control", "no-cache");
			out.write("\n\n");
			out.write("\n\n");
			// Resets the content type with the configured charset; the meta tag written in the
			// head uses the same Const.CHARSET_VALUE, so header and markup agree.
			response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
			out.write('\n');
	
	AustinContext ctx = null;
	// Locking on the session stops two concurrent requests of one session from each creating and
	// storing their own context.
	synchronized(session) { 
		  ctx = (AustinContext ) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE); 
	  if (ctx == null ) { 
				boolean isSession = true;	
	   try{ 
			ctx = (AustinContext )java.beans.Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
	  } catch (ClassNotFoundException exc) { 
		throw new InstantiationException(exc.getMessage());
      } catch (Exception exc) { 
			throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
      }
                  pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
	}
	}
	out.write('\n');

	FuzaoRequest freq = new FuzaoRequest(request);
	// A trigo_login parameter makes the context initialise itself from this request before the
	// validity check below, and also makes the login forward keep the current URL.
	String trigoLogin = StringUtils.checkString(freq.getParameter("trigo_login"), null);
	if(null != trigoLogin) {
		ctx.initializeContextFromRequest(freq);
	}
	
    if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid() )
	{
    String urlToExecute = null;
    
	// The return URL is kept only for the secure-invoker page or a trigo_login request; otherwise
	// null is stored, clearing any earlier forward URL.
	if ( subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigoLogin)
	{	    
            urlToExecute = new StringBuffer()
			.append(freq.getRequestURI())
			.append("?")
			.append(freq.getQueryString())
			.toString();
	}
    
	ctx.getGUIContext().setJSPForwardURL(urlToExecute);
    
    out.write('\n');
     // Clearing drops the buffered preamble so only the login page's output reaches the client.
     out.clear(); 
     pageContext.forward(new StringBuffer()
			.append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN))
			.append("")
			.toString()); 
	// Returns before the inner try, so no perf sections, database cleanup or thread unregistering
	// run for this request; the outer finally still releases the page context.
	return;
	}
	else
	{
    try
    {
		// register current JSP to the thread
		FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

		// Reset before the outermost "Page::" section so timings from an earlier request on the
		// same session context do not leak in.
		ctx.getPerfLog().reset();
		ctx.getPerfLog().begin(new StringBuffer()
			.append("Page::")
			.append(ctx.getPageURL(subMenu))
			.toString());

		// Access is granted for the no-privilege and sign-out pages, a few fixed pages, or when
		// the security context allows the "<pageId>__view" action; for example page id X needs the
		// action "X__view".
		boolean isGuestMode = subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE ||
					subMenu == ResourceList.PAGE_OBJ_SIGN_OUT ||
			((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess( ObjectActionInfo.getObjectActionId( new StringBuffer()
					.append(ctx.getPageId( subMenu)).append("__view").toString())) || 
			subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY ||
			subMenu == ResourceList.PAGE_OBJ_RENDERER ||
			subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP ||
			subMenu == ResourceList.PAGE_OBJ_SIGN_OUT ;

		// A page flagged by getPageAustinOnlyFlag is treated as unpublished unless ctx.isAustin()
		// is true, and then stays blocked even with view access.
		boolean isUnpublishedModule = ctx.getPageAustinOnlyFlag(subMenu) 
										&& !ctx.isAustin();

		// indexOf(...) == 0 means the page id starts with "HELP_", so help pages are never
		// blocked. Marking the context invalid does not stop rendering; the body section checks
		// the flag and shows a warning instead of the widget.
		if ( ( !isGuestMode || isUnpublishedModule ) && ctx.getPageId(subMenu).indexOf("HELP_") != 0 )
		{
			ctx.setValid( false);
		}

		ctx.getGUIContext().setCurrentSubMenu( subMenu);

		// Used as the company id in the activity log when ctx.isAustin() is true.
		int company = ctx.getCompanyId();

 
	out.write("\n\n");
	out.write("\n");
	out.write("\n");
	out.write("<!-- \n");
	out.write("-- Northwind Confidential\n");
	out.write("-- OCO Source Materials\n");
	out.write("-- 5724-I68.\n");
	out.write("-- (C) Copyright Northwind Ltd. 2000, 2004 - All Rights Reserved.\n");
	out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
	out.write("-- restricted by GSA ADP Schedule Contract with Northwind Ltd.\n");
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
	out.write("\n\n<!-- i18n_begin by kmorrow, 2004-07-19 -->\n");
	out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by kmorrow, 2004-07-19 -->\n\n");
	out.write("\n");
	out.write("\n");

	// for GB18030 support
	String styleFontChineseGB = "";
	// With the GB18030_enabled setting "on" (default "off"), a font-family style is added to the
	// popup cell written below; otherwise the string stays empty and adds nothing.
	if ( Configuration.getValue( "GB18030_enabled", "off").equals( "on") )
	{
		styleFontChineseGB="style=\"font-family:宋体-18030\"";
	}
	
	out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
	out.write("\n<script language=\"JavaScript\">\n");
	out.write("    var pagectx = new Object();\n");
	out.write("    // i18n_begin by tpell, 2004-07-12\n");
	out.write("    var oPopup = window.createPopup();\n");
	out.write("function show(obj)\n");
	out.write("{   \n");
	out.write("    \n");
	// The client-side show() puts the selected option's text in a popup, first shown at zero size
	// only to read its scrollWidth, then shown again at that width at the mouse offset.
	out.write("    var display='<table><tr><td nowrap ");
	out.print(styleFontChineseGB);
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
	out.write("</script>\n\n");
	out.write("\n<script>var initialTime = (new Date()).valueOf();</script>\n");

// Started here and stopped in the footer, so the reported server time covers locale, logging,
// header and body work.
AustinTimer timer = new AustinTimer();

	// The locale parameter is split on underscores into language, country and variant; "en_US"
	// gives Locale("en", "US", ""), and missing parts stay empty strings.
	if (null != freq.getParameter("locale")) {
		String s = freq.getParameter("locale");
		String sLanguage = "";
		String sCountry = "";
		String sVariant = "";
		StringTokenizer t = new StringTokenizer( s, "_");
		if (t.hasMoreTokens() ){
			sLanguage = t.nextToken();
			if (t.hasMoreTokens()) {
				sCountry = t.nextToken();
				if (t.hasMoreTokens()){
					sVariant = t.nextToken();
				}
			}
		}
		ctx.getLocaleContext().setLocale( new Locale( sLanguage, sCountry, sVariant));

	}

	// Only bit 0 of the user's log flag matters: a flag of 3 logs the page view, a flag of 2 does
	// not.
	if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1 ) {
		// log which module is rendered
		int iSCompanyId = -1;
		int iSUserId = ((IUserData) ctx.getSecurityContext()).getUserId();

		if (!ctx.isAustin()) {
			// A user of a normal session is logged under their own company; when ctx.isAustin() is
			// true the context's current company is used instead.
			iSCompanyId = ((IUserData) ctx.getSecurityContext()).getCompanyId();
		}
		else iSCompanyId = company;
		
		GenSecLogUseractivity data = new GenSecLogUseractivity( iSUserId,
				iSCompanyId, subMenu, new Date());
		GenSecLogUseractivityTable.insert( ctx, data);
	}

	ctx.getLocalContext().setPage( subMenu);

		ctx.getPerfLog().begin( new StringBuffer()
		.append("Page::Header::")
		.append(ctx.getPageURL(subMenu))
		.toString());
    // A display_look parameter rebuilds the look before its style sheet and bottom row are
    // written.
    if (null != freq.getParameter("display_look"))
	{
		ctx.getGUIContext().buildLook( freq.getParameter("display_look"));
	}

	out.write("\n\n<html ");
	// Adds dir="RTL" to the html element for locales that LocaleUtils reports as bidirectional.
	if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
		out.write(" dir=\"RTL\" ");
	}
	out.write(">\n<head>\n<title>");
	out.print(Tools.displayTitle( ctx, subMenu));
	out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
	out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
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
 
// With no usable max_inactive_interval setting the timeout is 1800 seconds; the warning interval
// is a sixth, 300 seconds, so the client timers fire after (1800 - 300) * 1000 = 1500000 ms and
// the message receives 300 / 60 = 5.
int iMax_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
int iWarn_interval = iMax_inactive_interval / 6;

	out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n");
	out.write("    function resetTrigoSessionIE4()\n");
	out.write("    {\n");
	out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
	out.write("        if (timeSinceLastPost >= ");
	out.print( (iMax_inactive_interval - iWarn_interval ) * 1000);
	out.write(")\n");
	out.write("        {\n");
	out.write("            if (window.confirm(\"");
	// Integer division gives whole minutes for the message argument.
	out.print( ctx.getMessage( ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{ new StringBuffer().append(iWarn_interval/60).append( "").toString() }) );
	out.write("\"))\n");
	out.write("            {\n");
	out.write("                var f = document.reset_session_form;\n");
	out.write("                f.submit();\n");
	out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
	out.print( (iMax_inactive_interval - iWarn_interval ) * 1000);
	out.write(");\n");
	out.write("            }\n");
	out.write("        }\n");
	out.write("        else\n");
	out.write("        {\n");
	out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
	out.print( (iMax_inactive_interval - iWarn_interval ) * 1000);
	// When the timer fires early, it is re-armed for only the time still left until the warning
	// point.
	out.write("-timeSinceLastPost);\n");
	out.write("        }\n");
	out.write("    }\n\n");
	out.write("    function resetTrigoSessionPopup(a) {\n");
	out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
	out.write("        if (timeSinceLastPost >= ");
	out.print( (iMax_inactive_interval - iWarn_interval ) * 1000);
	out.write(")\n");
	out.write("        {\n");
	out.write("            h = 100;\n");
	out.write("            w = 100;\n");
	out.write("            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n");
	out.write("            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n");
	out.write("            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n");
	out.write("                \n");
	// Outside IE4 a small popup window holds the reset form; it confirms, submits to /blank.jsp to
	// keep the session alive, and re-arms the opener's timer.
	out.write("            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n");
	out.write("            reset_session_window.document.writeln('<html><body>');\n");
	out.write("            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n");
	out.write("            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n");
	out.write("            reset_session_window.document.writeln('    if (window.confirm(\"");
	out.print( ctx.getMessage( ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{ new StringBuffer().append(iWarn_interval/60).append( "").toString() }) );
	out.write("\"))');\n");
	out.write("            reset_session_window.document.writeln('    {');\n");
	out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
	out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
	out.print( (iMax_inactive_interval - iWarn_interval ) * 1000);
	out.write(");');\n");
	out.write("            reset_session_window.document.writeln('    }');\n");
	out.write("            reset_session_window.document.writeln('<\\/script>');\n");
	out.write("            reset_session_window.document.writeln('</body></html>');\n");
	out.write("            reset_session_window.close();\n");
	out.write("        }\n");
	out.write("        else\n");
	out.write("        {\n");
	out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
	out.print( (iMax_inactive_interval - iWarn_interval ) * 1000);
	out.write("-timeSinceLastPost);\n");
	out.write("        }\n");
	out.write("    }\n\n");
	// On IE4 the reset form posts into a hidden zero-size iframe, so confirming does not reload
	// the page.
	out.write("    if (IE4)\n");
	out.write("    {\n");
	out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
	out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
	out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
	out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
	out.print( (iMax_inactive_interval - iWarn_interval ) * 1000);
	out.write(");\n");
	out.write("    }\n");
	out.write("    else\n");
	out.write("    {\n");
	out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
	out.print( (iMax_inactive_interval - iWarn_interval ) * 1000);
	out.write(");\n");
	out.write("    }\n");
	out.write("</script>\n");
	out.write("\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
	out.print(UtilBean.getToolbarPos(ctx));
	out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n");
	out.write("\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n");
	out.write("\n</head>\n");
	out.write("\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
	out.write("\n");
	out.write("\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n");

		// Builds the breadcrumb table shown in the parent frame; path holds the cells from the
		// current menu's ancestors down to the current page.
		StringBuffer path_of_active_page = new StringBuffer();

		StringBuffer path = new StringBuffer();
		TopMenu2 pm = ctx.getMenu( subMenu);
		IColorScheme colorScheme =  ctx.getGUIContext().getColorScheme(pm.getColorSchemeName());
		path_of_active_page.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
		path.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
		path.append("<b><font color='#111111'>");
		path.append(pm.getMainPageName(ctx));
		path.append("</font></b></td>");
		// Each pass prepends a parent's link and a separator. For menus A > B > C, starting at C:
		// path is C; then link B, separator, C; then link A, separator, link B, separator, C.
		while( pm.getParentMenu() != null)
		{
			pm = pm.getParentMenu();
			// The root menu shows its own name; other ancestors show their main page name. Only
			// the current page's cell stays unlinked.
			String name = null == pm.getParentMenu() ? pm.getName() : pm.getMainPageName(ctx);
			StringBuffer childPath = path;
			path = new StringBuffer();

			path.append("<td valign='middle' nowrap style='font-size:7pt'>");
			path.append("<a target=rightframe href='");
			path.append(ctx.getPageURL(pm.getMainPageId()));
			path.append("'>");
			path.append("<b><font color='#111111'>");
			path.append(name);
			path.append("</font></b></a></td>");
			path.append( new StringBuffer().append("<td valign='middle'>").append(colorScheme.getSeparatorImgTag(ctx)).append("</td>").toString());
			path.append(childPath);
		}
		path_of_active_page.append(path);
		path_of_active_page.append("</tr></table>");
	out.write("\n<script language='JavaScript'>\n\n");
	out.write("var page_bookmark_mylinks_extra = '';\n");
	out.write("var page_bookmark_mylinks_title = '';\n");
	out.write("var page_bookmark_mylinks_submenu_id = '';\n");

// Pages with the add flag register a link to themselves in the left frame's LastVisitedModule
// list, found through top.frames[0].frames[0].frames[0]; any missing frame or object skips it
// silently.
if (ctx.getPageAddFlag( subMenu)) {
	StringBuffer tmpsb = new StringBuffer();
	tmpsb.append("<a class=popupMenu target=rightframe href=\"").append(ctx.getPageURL( subMenu)).append("\">");
	tmpsb.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
	tmpsb.append(ctx.getPageTitle( subMenu));
	tmpsb.append("</td></a>");
	String sLinkTMP = tmpsb.toString();

	out.write("\n   page_bookmark_mylinks_submenu_id = '");
	out.print(ctx.getPageId( subMenu));
	out.write("';\n");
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
	// Escaped because the link HTML is placed inside a single-quoted JavaScript string.
	out.print(StringUtils.escapeForJS(sLinkTMP));
	out.write("');\n");
	out.write("           }\n");
	out.write("        }\n");
	out.write("    }\n");

}

	out.write("\n\n");
	out.write("if (window.parent)\n");
	out.write("{\n");
	out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
	out.write("    {\n");
	out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
	// The markup built above quotes its attributes with single quotes so it can sit inside this
	// double-quoted JavaScript string.
	out.print(path_of_active_page.toString());
	out.write("\";\n");
	out.write("    }\n");
	out.write("}\n\n");
	out.write("</script>\n\n");
 			// The numeric page id and its string id are written as hidden inputs.
 			out.println( new StringBuffer().append("<input type=hidden name=pageId value='").append(subMenu).append("'>").toString());
			out.println( new StringBuffer().append("<input type=hidden name=pageStr value='").append(ctx.getPageId( subMenu)).append("'>").toString());
		ctx.getPerfLog().end(	new StringBuffer()
 		.append("Page::Header::")
		.append(ctx.getPageURL(subMenu))
		.toString() );

ctx.getPerfLog().begin(	new StringBuffer()
		.append("Page::Body::")
		.append(ctx.getPageURL(subMenu))
		.toString());

		// The flag set to false earlier only switches the body to this warning; it is then set
		// back to true so the session context starts the next request valid.
		if ( !ctx.isValid())
		{
				out.println( ctx.getGUIContext().getLook().startParagraph( subMenu, "Warning", -1));
			out.println( "You do not have privilege to access this page.<br>");
				out.println( ctx.getGUIContext().getLook().endParagraph());
			ctx.setValid( true);
		}
		else {
	out.write("\n\n");
 
	out.write("<script>\n");
	// Localized messages for client scripts, escaped for use inside double-quoted JavaScript
	// strings.
	out.write("function smartrenderer()\n");
	out.write("{\n");
	out.write("  this.SYNC_FAIL_JS = \"");
	out.print( StringUtils.escapeForJS( ctx.getMessage( ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
	out.write("\";\n");
	out.write("  this.ITEM_MODIFIED_JS = \"");
	out.print(StringUtils.escapeForJS( ctx.getMessage( ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
	out.write("\";\n");
	out.write("  return this;\n");
	out.write("}\n\n");
	out.write("var  SMARTRENDERER = smartrenderer();\n");
	out.write("</script>\n");
	out.write("\n\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n\n");
	out.write("<script src=\"/js/includefiles/dalvania/smartrenderer_js_include.jsp\" ></script>\n");
	out.write("<script src=\"/js/includefiles/cynetra/data_entry_exit_js_include.jsp\" ></script>\n");
	out.write("<script src=\"/js/includefiles/dalvania/abstractbuttonwidget_js_include.jsp\"></script>\n");
	out.write("<script src=\"/js/includefiles/cynetra/categorypicker_js_include.jsp\" ></script>\n");
	out.write("\n\n");
	out.write("\n");

			// alternate the default widget name between two values per session
			String seqKey = "item_data_entry_top_widget_seq";
			// The session counter flips between 0 and 1: a first request reads 0, stores 1 and
			// names the widget ITEM0; the next reads 1, stores 0 and uses ITEM1, so consecutive
			// pages do not share a default name.
			int seq = StringUtils.checkInt((String)ctx.getSessionContext().getFromSession(seqKey),0);
			ctx.getSessionContext().saveIntoSession(seqKey, new StringBuffer().append("").append((seq+1)%2).toString());
			String defaultName = new StringBuffer().append("ITEM").append(seq).toString();

			// A name request parameter overrides the alternating default.
			String name = StringUtils.checkString(freq.getParameter("name"), defaultName);

			String standAloneWidgetClass = "content/ItemDataEntryScreen";
			// The name is joined onto "/" to form the widget path passed to the rendering manager.
			name = StringUtils.concatPath( "/", name);

			// Creates the item data entry screen widget for this request, name and page; plug then
			// writes its markup into the same output buffer.
			IStandAloneWidget standAloneWidget = 
					ctx.getRenderingMgr().getNewStandAloneWidget(freq,
									standAloneWidgetClass,
									name, 
									subMenu); 
			
			// Enable this if you want to debug the rendering engine
			standAloneWidget.getRenderer().setDebug(false);
						
			standAloneWidget.plug(freq,out);
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n\n\n<!-- start footer -->\n\n");

		}
		ctx.getPerfLog().end(new StringBuffer()
		.append("Page::Body::")
		.append(ctx.getPageURL(subMenu))
		.toString());


	out.write("\n\n<script>\n");
	out.write("if (null != initialTime)\n");
	out.write("{\n");
	out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
	out.write("}\n");
	// Failures while timing are only printed, so they never stop the footer and closing tags from
	// being written.
	try {
		timer.stop();

                out.println( new StringBuffer()
                        .append("sPerformance += \"")
                        .append("[Server (ms): ").append( timer.getDiff()).append( "]\";").toString() );

                // Records the server duration for this page's performance statistics.
                AustinPerformance.update( subMenu, timer.getDiff());
        } catch (Throwable t) {
                t.printStackTrace();
        }

	out.write("\n");
	out.write("// alert(sPerformance);\n");
	out.write("</script>\n\n");
 
	out.println( ctx.getGUIContext().getLook().displayBottomRow( subMenu));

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
 

	} catch (Throwable ex) {
		// The default error output is a script that sends the top window to the static error page.
		StringBuffer sbURL
			= new StringBuffer()
			.append("<script language=\"JavaScript\">\n" )
			.append("top.document.location.href = \"" )
			.append(Tools.getURL(ctx, 
					 ResourceList.PAGE_OBJ_STATIC_ERROR))
			.append("\"\n" )
			.append("</script>\n" );
                                
		String sURL = sbURL.toString();
				 	
		try {
			// Only exceptions that are not AustinException are logged here.
			if (!(ex instanceof AustinException)) {
				Logger logger = Logger.getLogger("jsp.footer");
				logger.error("Not an AustinException", ex);
			}

			// When exception_visible is "true" and ctx.isAustin() is true, the redirect is
			// replaced with the stack trace shown through UtilBean.showError.
			if ( "true".equals( 
                    Configuration.getValue( "exception_visible", "")) 
                    && ctx.isAustin() )
			{
				CharArrayWriter caw = 
										new CharArrayWriter(1000);
				PrintWriter pw = new PrintWriter( caw);
				ex.printStackTrace( pw);
				sURL = UtilBean.showError(
                            ctx, caw.toString());
				pw.close();
			}
		} catch (Throwable t){
		} finally {

			// Printed in finally so the redirect or error text reaches the client even when
			// logging or formatting fails.
			out.println( sURL);
		}
	} finally {
		try {
			// Cleanup ends the outer "Page::" perf section, then dumps the perf log between
			// useTransaction and commit, so a failure there rolls back with the rest of the
			// transaction.
			ctx.getDBContext().cleanUp();
			ctx.getPerfLog().end( new StringBuffer()
					.append("Page::")
					.append(ctx.getPageURL(subMenu))
					.toString());
					ctx.getDBContext().useTransaction();  
			ctx.getPerfLog().dump();
			ctx.getDBContext().commit();
		} catch (Throwable t) {
            // On any failure the transaction is rolled back and logged, and cleanUp runs again in
            // the inner finally either way.
            ctx.getDBContext().rollback();
            t.printStackTrace();

            Logger logger = Logger.getLogger("jsp.footer");
            logger.error( "Performance: rollback", t);

        } finally {
            ctx.getDBContext().cleanUp();
        }
		
		// unregister current JSP from the thread
		FuzaoThread.unregisterThread();
	}
    }

    // A forward URL stored in the GUI context during rendering makes the page forward there
    // instead of sending its output; the login path above has already returned.
    if (ctx != null && ctx.getGUIContext() != null && ctx.getGUIContext().isJSPForwardSet()) 
	{
		StringBuffer sbParams = new StringBuffer("");
		HashMap hmParams = ctx.getGUIContext().getJSPForwardParams();

        if (null != hmParams && hmParams.size() > 0) 
		{
			boolean bFirstParam = true;
			for (Iterator it = hmParams.entrySet().iterator() ; it.hasNext() ;)
			{
				Map.Entry entry = (Map.Entry)it.next();
				String key = (String) entry.getKey();
				String val = (String) entry.getValue();

          		if (bFirstParam) 
				{
					bFirstParam = false;
					// Parameters are appended in the map's iteration order; {a=1, b=2} can become
					// "?a=1&b=2", with no URL encoding of keys or values.
					sbParams.append(new StringBuffer().append("?").append(key).append("=").append(val).append("").toString());
				} 
				else 
				{
					sbParams.append(new StringBuffer().append("&").append(key).append("=").append(val).append("").toString());
				}
			}
        }
    
		// The query string's UTF-8 bytes are turned into characters one byte each through
		// ISO8859-1, so a two-byte character becomes two characters.
		String urlToExecute = new StringBuffer()
							.append(ctx.getGUIContext().getJSPForwardURL())
							.append(new String (sbParams.toString().getBytes("UTF-8"), "ISO8859-1"))
							.toString();

		// Clearing the URL keeps the next request on this session context from forwarding again.
		ctx.getGUIContext().setJSPForwardURL(null);
    
		out.clear(); 
		pageContext.forward(urlToExecute); 
		return;
	} 

			out.write("\n");
			out.write("\n");
			out.write("\n");
		} catch (Throwable t) {
			// Buffered output is dropped before the container's error handling takes over.
			if (out != null && out.getBufferSize() != 0) {
				out.clearBuffer();
			}
			if (pageContext != null) {
				pageContext.handlePageException(t);
			}
		} finally {
			// Releases any tags left on the stack, then returns the page context to the factory,
			// whatever the outcome.
			while (!_jspx_tagStack.empty()) {
				((Tag) _jspx_tagStack.pop()).release();
			}
			if (_jspxFactory != null) {
				_jspxFactory.releasePageContext(pageContext);
			}
		}
	}
}
