/*
 * Renders a category content page for a signed-in session and streams it as HTML. It finds or
 * creates the session-scoped AustinContext (ctx), and forwards to the login page when ctx's
 * security context is invalid. Otherwise it writes a header with session-timeout script, a
 * breadcrumb built from the menu hierarchy, and a body with one titled paragraph for each related
 * page the user may view. ctx carries locale, look, performance log and database state for the
 * whole request. Performance sections are begun and ended in nested pairs. After rendering, a
 * forward URL left on the GUI context discards the buffered output and forwards the request there.
 */
package cynetra;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.selectBeans.BackLink;
import common.util.Configuration;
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

public class cat_content extends HttpJspBase {


	/**
	 * Page id of this page; every lookup of URL, title, page id, menu, access flag and performance
	 * label below is keyed on it.
	 */
	static int subMenu = ResourceList.PAGE_OBJ_CAT_CONTENT;

    /**
     * Static, so the one-time init runs once per class load, not once per instance; checked twice
     * around a lock in _jspService.
     */
    private static boolean _jspx_inited = false;

    /**
     * Has no work to do; it exists only to be called once through the _jspx_inited guard.
     */
    public final void _jspx_init() throws JspException {
    }

    /**
     * Ends in one of four ways: a forward to login, a rendered page, a rendered page followed by a
     * forward to a stored URL, or the container's page-exception handling when anything escapes.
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
        // Popped and released in the outer finally; the shown code pushes nothing onto it.
        Stack _jspx_nStack = new Stack();


        try {
            // The flag is tested again inside the lock, so two first requests arriving together
            // cannot both run _jspx_init.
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
            // Buffered at 8192 bytes with autoflush. The out.clear() calls before each forward
            // only work while nothing has been flushed, so output written before a forward must
            // stay under the buffer size.
            pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

            out.write("<!---- Examplesoft Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Examplesoft Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n -- restricted by GSA ADP Schedule Contract with Examplesoft Ltd.\n-->\n\n");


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
      // No-cache headers make the browser fetch the page again each time, since its content
      // depends on session state and access rights.
      out.write("\n"); response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
      // Replaces the fixed ISO-8859-1 type set earlier with the charset configured in
      // Const.CHARSET_VALUE.
      response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);
      out.write("\n");



AustinContext ctx = null;
// Locking on the session keeps two concurrent requests from the same session from each creating
// and storing their own context.
synchronized (session)
{
ctx = (AustinContext) pageContext.getAttribute( "ctx", PageContext.SESSION_SCOPE );
if ( ctx == null )
{
	try
	{
		// Creates the context by class name through this servlet's class loader.
		ctx = (common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
	}
	catch (ClassNotFoundException exc) {
		throw new InstantiationException(exc.getMessage());
	}
	catch (Exception exc) {
		throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
	}
	// Stored in session scope, so later requests in the same session reuse this context and
	// everything it caches.
	pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
}
}
      out.write("\n");


common.appsvr.current.context.FuzaoRequest requestm = new common.appsvr.current.context.FuzaoRequest(request);
// A trigo_login parameter marks a sign-in request; only then is the context re-initialised from
// the request parameters.
String strTrigoLogin = StringUtils.checkString(requestm.getParameter("trigo_login"),null);

if ( strTrigoLogin != null ) {
   ctx.initializeContextFromRequest(requestm);
}

// An invalid security context means the user is not signed in; the page forwards to login instead
// of rendering.
if (! ctx.getSecurityContext().isValid() ) {

    String redirectStr = null;

    // The return URL is kept only for the secure invoker page or a sign-in request. In every other
    // case null is stored, which clears any earlier forward URL.
    if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || strTrigoLogin != null) {
	redirectStr = new StringBuffer().append(((HttpServletRequest)requestm).getRequestURI()).append("?").append(((HttpServletRequest)requestm).getQueryString()).toString();
    }

    ctx.getGUIContext().setJSPForwardURL(redirectStr);
    

      out.write("\n");

    // Drops the blank lines already buffered; a forward needs a response that has not been
    // committed.
    out.clear();
    pageContext.forward(new StringBuffer().append(common.menu.Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_ENTER_LOGIN)).append("").toString());
    return;

} else {


// Failures from here to the end of rendering are caught below and turned into a script that sends
// the top window to the static error page.
try {

// Paired with FuzaoThread.unregisterThread() in the finally block below, which runs even when
// rendering fails.
FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
// *** PERFORMANCE
ctx.getPerfLog().reset();
// Opens the outermost "Page::" section; it is closed in the finally block, after the header and
// body sections nested inside it.
ctx.getPerfLog().begin(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());

// *** SECURITY CHECK
boolean bInvalidAccess =
(subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
! ctx.getSecurityContext().hasAccess( ObjectActionInfo.getObjectActionId(new StringBuffer().append(ctx.getPageId(subMenu)).append("__view").toString())) &&
subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
subMenu != ResourceList.PAGE_OBJ_RENDERER &&
subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);

// Access is denied when the user lacks the page's "<pageId>__view" action, unless the page is one
// of the exempt pages listed above. It is also denied when the page is flagged Austin-only and the
// user is not an Austin user.
bInvalidAccess = bInvalidAccess || (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());

// indexOf(...) != 0 means the page id does not start with "HELP_", so help pages are never marked
// invalid. For example, "HELP_X" gives 0 and stays valid.
if ((bInvalidAccess) && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
{
	// Rendering is not stopped here. The header is still written, and the body check further down
	// prints a warning instead of the content.
	ctx.setValid(false);
}

ctx.getGUIContext().setCurrentSubMenu(subMenu);

// Used by the audit log for Austin users, who act on the context's company rather than their own.
int companyId = ctx.getCompanyId();

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("<!-- \n-- Examplesoft Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Examplesoft Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Examplesoft Ltd.\n--> \n");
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
      out.write("\n\n<!-- i18n_begin by ptaylor, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by ptaylor, 2004-07-19 -->\n\n");
      out.write("\n");
      out.write("\n");

// Stays empty unless configuration value GB18030_enabled is "on". It is then written into the
// popup cell below as an extra font-family style attribute.
String EncodeBBS="";
if(Configuration.getValue("GB18030_enabled", "off").equals("on")){EncodeBBS="style=\"font-family:宋体-18030\"";}

      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by mgreen, 2004-07-12");
      // Client function that shows the selected option's text of a select box in a popup next to
      // the mouse.
      out.write("\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      out.print(EncodeBBS);
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n");
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");


		// Measures server time for the page; stopped near the footer, where the difference is
		// printed and passed to AustinPerformance.
		AustinTimer austimer = new AustinTimer();

		/* if user passed in locale parameter then set ctx locale */
		if (null != requestm.getParameter("locale"))
		{
			// Splits the value on "_" into language, country and variant. "en_US_POSIX" gives
			// ("en","US","POSIX") and "fr" gives ("fr","",""). StringTokenizer skips empty tokens,
			// so "_US" gives language "US".
			String strLocaleParam = requestm.getParameter("locale");
			String country = "";
			String variant = "";
			String language = "";
			StringTokenizer st = new StringTokenizer(strLocaleParam, "_");
			if (st.hasMoreTokens())
			{
				language = st.nextToken();
				if (st.hasMoreTokens())
				{
					country = st.nextToken();
					if (st.hasMoreTokens())
					{
						variant = st.nextToken();
					}
				}
			}
			ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
		}

// *** AUDIT LOG
if ((1 & ctx.getSecurityContext().getLogFlag()) == 1)
{
	// Only bit 0 of the log flag enables the audit row. A flag of 3 gives 3&1=1 and logs; a flag
	// of 2 gives 0 and does not.
	int sc_userId = ctx.getSecurityContext().getUserId();
	// Austin users are logged against the context's company; all other users against the company
	// of their security context.
	int sc_companyId = (ctx.isAustin() ? companyId : ctx.getSecurityContext().getCompanyId());
	GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(sc_userId, sc_companyId, subMenu, new Date()));
}

/* Update Local User Context - Update current page */
ctx.getLocalContext().setPage(subMenu);

// *** PERFORMANCE
ctx.getPerfLog().begin(new StringBuffer().append("Page::Header::").append(ctx.getPageURL(subMenu)).toString());

// *** CHANGE RENDERER
if (null != requestm.getParameter("display_look"))
{
	// Rebuilt before the head is written, so the look's stylesheet printed below already reflects
	// the requested look.
	ctx.getGUIContext().buildLook(requestm.getParameter("display_look"));
}

      out.write("\n\n<html ");

// Right-to-left locales get dir="RTL" on the html element.
if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()))
{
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

	// Session timeout in seconds, falling back to 1800, with the warning given one sixth of it
	// before expiry. With 1800 the warning time is 300 s. The script timers fire at
	// (1800-300)*1000 = 1,500,000 ms, and the message shows 300/60 = 5 minutes.
	int max_inactive_interval = common.util.StringUtils.checkInt(common.util.Configuration.getValue("max_inactive_interval"), 1800);
	int iWarnTime = max_inactive_interval / 6;

      out.write("\n<script language=\"JavaScript\">\n\n");
      // Client check. If the time since the last post has reached the threshold, ask the user and
      // submit the hidden reset form to keep the session alive. Otherwise reschedule for the time
      // that remains.
      out.write("\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((max_inactive_interval - iWarnTime)*1000);
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { new StringBuffer().append(iWarnTime / 60).append("").toString() }));
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval - iWarnTime)*1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval - iWarnTime)*1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((max_inactive_interval - iWarnTime)*1000);
      // For browsers other than IE4, the confirm runs in a small popup window that submits its own
      // reset form and rearms the timer through its opener.
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { new StringBuffer().append(iWarnTime / 60).append("").toString() }));
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval - iWarnTime)*1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval - iWarnTime)*1000);
      // IE4 gets a hidden iframe as the target of the reset form, so submitting it does not
      // replace the page.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval - iWarnTime)*1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval - iWarnTime)*1000);
      out.write(");\n    }\n");
      out.write("</script>\n\n");
      out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n");
      out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");


// Breadcrumb markup; attributes use single quotes because the markup is later written inside a
// double-quoted JavaScript string.
StringBuffer oPathOfActivePage = new StringBuffer();

StringBuffer trailPath = new StringBuffer();

// The page's menu drives the trail, and its colour scheme supplies the separator image between
// links.
TopMenu2 mnu = ctx.getMenu(subMenu);
IColorScheme oColor = ctx.getGUIContext().getColorScheme(mnu.getColorSchemeName());

oPathOfActivePage.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

// The innermost cell is the current page, shown bold and not as a link.
trailPath.append("<td valign=\'middle\' nowrap style=\'font-size:7pt\' width=\'100%\'>");
trailPath.append("<b><font color=\'#111111\'>");
trailPath.append(mnu.getMainPageName(ctx));
trailPath.append("</font></b></td>");

// prepend each parent menu as a link, separated by the color scheme's separator image
while (mnu.getParentMenu() != null) {
	// Each step up prepends the parent as a link. The top-level menu shows its own name instead of
	// a main page name. For root R, menu M and page P the trail reads R, separator, M, separator,
	// P.
	mnu = mnu.getParentMenu();

	String mainPageName = null;

	if (null == mnu.getParentMenu()) {
		mainPageName = mnu.getName();
	} else {
		mainPageName = mnu.getMainPageName(ctx);
	}
		
	// Prepending is done by starting a new buffer and appending the earlier trail after the new
	// cell and separator.
	StringBuffer prevTrailPath = trailPath;
	trailPath = new StringBuffer();
	trailPath.append("<td valign=\'middle\' nowrap style=\'font-size:7pt\'><a target=rightframe href=\'");
	trailPath.append(ctx.getPageURL(mnu.getMainPageId()));
	trailPath.append("\'><b><font color=\'#111111\'>");
	trailPath.append(mainPageName);
	trailPath.append("</font></b></a></td>");

	String imgTag = new StringBuffer().append("<td valign=\'middle\'>").append(oColor.getSeparatorImgTag(ctx)).append("</td>").toString();

	trailPath.append(imgTag);
	trailPath.append(prevTrailPath);
} 

oPathOfActivePage.append(trailPath);
oPathOfActivePage.append("</tr></table>");

      out.write("\n\n");
      out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n");
      out.write("<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

// For pages with the add flag, the page link is registered with the left frame's
// LastVisitedModule. The nested frame checks skip this when that frame layout is absent.
if (ctx.getPageAddFlag(subMenu)) {

String strLink = new StringBuffer().append("<a class=popupMenu target=rightframe href=\"").append(ctx.getPageURL(subMenu)).append("\">").append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">").append(ctx.getPageTitle(subMenu)).append("</td></a>").toString();

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      out.print(StringUtils.escapeForJS(strLink));
      out.write("');\n           }\n        }\n    }\n");

}

      // Copies the breadcrumb into the parent document's path_of_active_page element, when that
      // element exists.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(oPathOfActivePage.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");
// Hidden fields carry both the numeric page id and the page id string.
pageContext.getOut().println(new StringBuffer().append("<input type=hidden name=pageId value='").append(subMenu).append("'>").toString());
pageContext.getOut().println(new StringBuffer().append("<input type=hidden name=pageStr value='").append(ctx.getPageId(subMenu)).append("'>").toString());

ctx.getPerfLog().end(new StringBuffer().append("Page::Header::").append(ctx.getPageURL(subMenu)).toString());

// *** PERFORMANCE
ctx.getPerfLog().begin(new StringBuffer().append("Page::Body::").append(ctx.getPageURL(subMenu)).toString());

/* Check whether the user had access to the page */ 
if (! ctx.isValid())
{
	// The warning replaces the whole body for a page failing the access check above.
	pageContext.getOut().println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
	pageContext.getOut().println("You do not have privilege to access this page.<br>");
	pageContext.getOut().println(ctx.getGUIContext().getLook().endParagraph());
	// Reset because ctx lives in the session; otherwise the next page would also show the warning.
	ctx.setValid(true);
} else {


      // Messages are escaped for JavaScript because they are placed inside double-quoted string
      // literals.
      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");

// used for all backlink buttons on this page.
BackLink bl = new BackLink(requestm);

      out.write("\n");

// The eight blocks from here all follow one pattern: a paragraph with the target page's title and
// description, shown only when the user holds that page's view action. A new entry needs its own
// access check, start and end.
if  (ctx.getSecurityContext().hasAccess(ObjectActionInfo.PAGE_OBJ_CATEGORY_TREE_CONSOLE__view))
{

      out.write("\n");
      // The page id is passed twice, once as the paragraph id and once as the link target,
      // together with the request.
      out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_CATEGORY_TREE_CONSOLE, ctx.getPageTitle(ResourceList.PAGE_OBJ_CATEGORY_TREE_CONSOLE), ResourceList.PAGE_OBJ_CATEGORY_TREE_CONSOLE, requestm));
      out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_CATEGORY_TREE_CONSOLE));
      out.write("\n");
      out.print(ctx.getGUIContext().getLook().endParagraph());
      out.write("\n");
}

      out.write("\n");

if  (ctx.getSecurityContext().hasAccess(ObjectActionInfo.PAGE_OBJ_CTR_CREATE__view))
{

      out.write("\n");
      out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_CTR_CREATE, ctx.getPageTitle(ResourceList.PAGE_OBJ_CTR_CREATE), ResourceList.PAGE_OBJ_CTR_CREATE, requestm));
      out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_CTR_CREATE));
      out.write("\n");
      out.print(ctx.getGUIContext().getLook().endParagraph());
      out.write("\n");
}

      out.write("\n");

if  (ctx.getSecurityContext().hasAccess(ObjectActionInfo.PAGE_OBJ_CTR_ROLLBACK__view))
{

      out.write("\n");
      out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_CTR_ROLLBACK, ctx.getPageTitle(ResourceList.PAGE_OBJ_CTR_ROLLBACK), ResourceList.PAGE_OBJ_CTR_ROLLBACK, requestm));
      out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_CTR_ROLLBACK));
      out.write("\n");
      out.print(ctx.getGUIContext().getLook().endParagraph());
      out.write("\n");
}

      out.write("\n");

if  (ctx.getSecurityContext().hasAccess(ObjectActionInfo.PAGE_OBJ_CTR_DELETE__view))
{

      out.write("\n");
      out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_CTR_DELETE, ctx.getPageTitle(ResourceList.PAGE_OBJ_CTR_DELETE), ResourceList.PAGE_OBJ_CTR_DELETE, requestm));
      out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_CTR_DELETE));
      out.write("\n");
      out.print(ctx.getGUIContext().getLook().endParagraph());
      out.write("\n");
}

      out.write("\n");

if  (ctx.getSecurityContext().hasAccess(ObjectActionInfo.PAGE_OBJ_CATEGORY_TREE_DETAIL__view))
{

      out.write("\n");
      out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_CATEGORY_TREE_DETAIL, ctx.getPageTitle(ResourceList.PAGE_OBJ_CATEGORY_TREE_DETAIL), ResourceList.PAGE_OBJ_CATEGORY_TREE_DETAIL, requestm));
      out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_CATEGORY_TREE_DETAIL));
      out.write("\n");
      out.print(ctx.getGUIContext().getLook().endParagraph());
      out.write("\n");
}

      out.write("\n");

if  (ctx.getSecurityContext().hasAccess(ObjectActionInfo.PAGE_OBJ_SELECT_MKT_CATEGORY__view))
{

      out.write("\n");
      out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_SELECT_MKT_CATEGORY, ctx.getPageTitle(ResourceList.PAGE_OBJ_SELECT_MKT_CATEGORY), ResourceList.PAGE_OBJ_SELECT_MKT_CATEGORY, requestm));
      out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_SELECT_MKT_CATEGORY));
      out.write("\n");
      out.print(ctx.getGUIContext().getLook().endParagraph());
      out.write("\n");
}

      out.write("\n");

if  (ctx.getSecurityContext().hasAccess(ObjectActionInfo.PAGE_OBJ_SELECT_SPEC_ATTRIB__view))
{

      out.write("\n");
      out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_SELECT_SPEC_ATTRIB, ctx.getPageTitle(ResourceList.PAGE_OBJ_SELECT_SPEC_ATTRIB), ResourceList.PAGE_OBJ_SELECT_SPEC_ATTRIB, requestm));
      out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_SELECT_SPEC_ATTRIB));
      out.write("\n");
      out.print(ctx.getGUIContext().getLook().endParagraph());
      out.write("\n");
}

      out.write("\n");

if  (ctx.getSecurityContext().hasAccess(ObjectActionInfo.PAGE_OBJ_CATEGORY_TREE_MAP_PARENT__view))
{

      out.write("\n");
      out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_CATEGORY_TREE_MAP_PARENT, ctx.getPageTitle(ResourceList.PAGE_OBJ_CATEGORY_TREE_MAP_PARENT), ResourceList.PAGE_OBJ_CATEGORY_TREE_MAP_PARENT, requestm));
      out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_CATEGORY_TREE_MAP_PARENT));
      out.write("\n");
      out.print(ctx.getGUIContext().getLook().endParagraph());
      out.write("\n");
}

      out.write("\n");
      // Renders the back links built from the request, after all paragraphs and in both access
      // cases.
      out.print(bl.displayBackTable(ctx));
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
 }

// Closes the body section opened after the header; it runs whether or not the warning was shown.
ctx.getPerfLog().end(new StringBuffer().append("Page::Body::").append(ctx.getPageURL(subMenu)).toString());

      // Client time is measured from initialTime, set by an earlier script in the page, to this
      // point in parsing.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

try
{
	// A failure while timing or recording is only printed, so the footer is still written.
	austimer.stop();
	pageContext.getOut().println(new StringBuffer().append("sPerformance += \"[Server (ms): ").append(austimer.getDiff()).append("]\";").toString());
	AustinPerformance.update(subMenu, austimer.getDiff());
}
catch (Throwable t)
{
	t.printStackTrace();
}

      out.write("\n// alert(sPerformance);\n</script>\n\n");

// Written after the timing script, just before the closing body tag.
pageContext.getOut().println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));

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
catch (Throwable e)
{
	// Default error output is a script that sends the top window to the static error page. Austin
	// users see the stack trace instead when exception_visible is "true".
	String wrapper_cmd;

	wrapper_cmd = new StringBuffer().append("<script language=\"JavaScript\">\ntop.document.location.href = \"").
		append(common.menu.Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_STATIC_ERROR)).
		append("\"\n").
		append("</script>\n").toString();

	try
	{
		if (! (e instanceof AustinException))
		{
			// AustinExceptions are not logged here; any other Throwable is logged under
			// "jsp.footer".
			common.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", (Throwable) e);
		}
		if ("true".equals(Configuration.getValue("exception_visible", "")) &&
			ctx.isAustin())
		{
			CharArrayWriter cw = new CharArrayWriter(1000);
			PrintWriter pw  = new PrintWriter(cw);
			e.printStackTrace(pw);
			wrapper_cmd = UtilBean.showError(ctx, cw.toString());
			pw.close();
		}
	}
	catch (Throwable excp)
	{
		// ignored; the error output is still written below
	}
	finally
	{
		// Written in finally, so the error script reaches the client even if logging or building
		// the trace fails.
		out.println(wrapper_cmd);
	}
}
finally
{
	try
	{
		// Database state is cleaned before the performance log is closed. The dump then runs in
		// its own transaction, committed on success and rolled back on any failure. cleanUp runs
		// again whatever happens.
		ctx.getDBContext().cleanUp();
		// *** PERFORMANCE
		ctx.getPerfLog().end(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());

		ctx.getDBContext().useTransaction();
		ctx.getPerfLog().dump();
		ctx.getDBContext().commit();
	}
	catch (Throwable e)
	{
		ctx.getDBContext().rollback();
		e.printStackTrace();
		common.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", (Throwable) e);
	}
	finally
	{
		ctx.getDBContext().cleanUp();
	}

	// Balances registerJSP, on success and on failure alike.
	FuzaoThread.unregisterThread();
}


} // end if else secured



	// Only reached after a full render, since the sign-in branch returns earlier. A forward URL
	// set during rendering wins over the page just written.
	if (null != ctx && null != ctx.getGUIContext() &&
		ctx.getGUIContext().isJSPForwardSet())
	{
		StringBuffer sbfForwardParams = new StringBuffer("");

		HashMap hmForwardParams = ctx.getGUIContext().getJSPForwardParams();

		// Parameters follow HashMap iteration order; the first gets "?" and the rest "&". For
		// example {a=1, b=2} gives "?a=1&b=2", possibly in the other order.
		if (null != hmForwardParams && hmForwardParams.size() > 0)
		{
			Set sEntrySet = hmForwardParams.entrySet();

			Iterator it = sEntrySet.iterator();
			int iCounter = 0;

			while (it.hasNext()) {
				Map.Entry <String, String> me = (Map.Entry <String, String>)it.next();

				String strKey = me.getKey();
				String strValue = me.getValue();

				if (iCounter == 0)
				{
					sbfForwardParams.append(new StringBuffer().append("?").append(strKey).append("=").append(strValue).append("").toString());
				}
				else
				{
					sbfForwardParams.append(new StringBuffer().append("&").append(strKey).append("=").append(strValue).append("").toString());
				}

				iCounter++;
			}
		}

		// The query part is encoded as UTF-8 bytes and read back as ISO8859-1, so each UTF-8 byte
		// becomes one character; "é" becomes two.
		String strForwardURL = new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL()).append(new String(sbfForwardParams.toString().
			getBytes("UTF-8"), "ISO8859-1")).toString();

		// Cleared before forwarding so the next request on this session does not forward again.
		ctx.getGUIContext().setJSPForwardURL(null);

		// Discards the rendered page; this works only while the 8192-byte buffer has not yet been
		// flushed.
		out.clear();
		pageContext.forward(strForwardURL);

		return;
	}

      out.write("\n");
      out.write("\n");
      out.write("\n\n");

    } catch (Throwable t) {
      // Last resort: buffered output is dropped and the container's page-exception handling takes
      // over.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      while (!_jspx_nStack.empty()) ((Tag)_jspx_nStack.pop()).release();
      // Returns the page context to the factory, on every path including the early returns.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
