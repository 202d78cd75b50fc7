/*
 * Serves the feed import console page as a JSP page servlet. It finds or creates a per-session
 * AustinContext, sends users who are not logged in to the login page, and checks view access. It
 * then writes the page head (scripts, styles, session-timeout warning), a breadcrumb path, and a
 * body in which a FeedConsole renders the feed table, followed by hidden forms that the page's
 * JavaScript fills in and submits to other pages. A finally block then cleans up the database
 * context, commits the performance log and unregisters the thread. Only after that cleanup is a
 * pending JSP forward on the GUI context carried out.
 */
package dalvetix;

import com.ibm.ccd.console.feed.FeedConsole;
import com.ibm.ccd.console.interfaces.IConsole;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ccd.scheduler.common.JobStatus;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.DataSourceBean;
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
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;
import common.web.webactions.gen.BrowseLookupTableWA;
import common.web.webactions.gen.EditObjectGroupWA;
import common.web.webactions.gen.ViewDocStoreDocWA;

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
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

public class feeds_main extends HttpJspBase {
	/**
	 * Page identifier used for every per-page lookup below: URL, page id, title, menu, access
	 * check, activity record and performance keys. It is static, so all requests share it.
	 */
	static int subMenu=ResourceList.PAGE_OBJ_IMPORT_CENTER;
	
	static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/connectivity/jsp/feeds_main.jsp#1 $";
	static final String cvsTagName = "$Name:  $";
	
    public feeds_main( ) {
    }

	/**
	 * Set once _jspx_init has run, so later requests skip both the unsynchronized check and the
	 * synchronized one.
	 */
	private static boolean _jspx_inited = false;

	
	/**
	 * The body is empty, so the one-time initialization amounts to setting _jspx_inited.
	 */
	public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
	}
    /**
     * basic JSP service method
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws java.io.IOException, ServletException {
        // These start as null so the outer catch and finally can tell which resources were
        // obtained before a failure.
        JspFactory _jspxFactory = null;
		PageContext pageContext = null;
        HttpSession session = null;
		JspWriter out = null;
		feeds_main that = this;
        // Any Tag objects on this stack are released in the outer finally block.
        Stack _tagStack = new Stack();
        try {
            // Double-checked test: the cheap unsynchronized read skips the lock once initialized,
            // and the second read inside the lock stops two concurrent first requests from both
            // running _jspx_init.
            if (!_jspx_inited) {
            	synchronized(this) {
            		if (!_jspx_inited) {
            			_jspx_init();
            			_jspx_inited = true;
            		}
            	}
            }

            // initialize
            _jspxFactory = JspFactory.getDefaultFactory();

            // Initial content type; the later setContentType with Const.CHARSET_VALUE replaces the
            // charset given here.
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments follow the JspFactory contract: no error page URL, a session is required,
            // an 8192-character output buffer and auto-flush enabled.
            pageContext     = _jspxFactory.getPageContext(this, request, response,
			            "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session         = pageContext.getSession();
            out             = pageContext.getOut();

			// start JSP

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
out.write("\n");
out.write("\n\n");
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
 
    // The three headers together stop HTTP 1.0 and 1.1 clients and proxies from caching the page,
    // so each visit rebuilds the console from current data.
    response.setHeader("Pragma","no-cache"); //HTTP 1.0
    response.setHeader("Expires","-1"); //Does not expire
    response.setHeader("Cache-Control", "no-cache"); //HTTP 1.1


/*#   BEGIN COPY TO ALL ISOLATED PAGES  */

out.write("\n\n");
out.write("\n\n");
 // This call sets the charset actually sent for the page.
 response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 


out.write("\n");

// start variable declaration section
AustinContext austinContext=null;
// end variable declaration section

		synchronized (session) {
			// Looking up and creating the context under the session lock means concurrent requests
			// in one session end up sharing a single AustinContext instead of each storing its
			// own.
			austinContext = (AustinContext)
					pageContext.getAttribute(
							"ctx", PageContext.SESSION_SCOPE);
			if (austinContext == null) {

				try {
					austinContext = 
						(AustinContext)java.beans.Beans.instantiate(that.getClass().getClassLoader(), "common.context.AustinContext");
				}
				catch (ClassNotFoundException exc) {
					// Neither exception escapes the page; both reach the outer catch, which hands
					// them to pageContext.handlePageException.
					throw new InstantiationException(exc.getMessage());
				}
				catch (Exception exc) {
					throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
				}

				// Stored in session scope under "ctx", which is the key the lookup above reads on
				// later requests.
				pageContext.setAttribute("ctx", austinContext, PageContext.SESSION_SCOPE);
			}
		}



out.write("\n");

// All request parameters below are read through this wrapper rather than the raw request.
FuzaoRequest fuzaoRequest=new FuzaoRequest(request);
// tl stays null unless a trigo_login parameter is given, and only then is the context rebuilt from
// the request.
String tl=StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"),null);
/* initialize austinContext from the FuzaoRequest if come from stage 2 login,or external (client secure invoker) login request. */
if(null!=tl) austinContext.initializeContextFromRequest(fuzaoRequest);

/* if not logged in  --> forward to login page (and ask for login info and remember where to forward to) */
ISecurityAuthenticationHandler sah=(ISecurityAuthenticationHandler)(austinContext.getSecurityContext());
// Not logged in: remember where to go after login, then forward to the login page.
if(!sah.isValid()) {
	String strRedirect=
		null;
	// The original URI and query string are kept only for the secure-invoker page or an explicit
	// login request; in every other case null is stored as the forward URL.
	if(subMenu==ResourceList.PAGE_OBJ_SECURE_INVOKER || null!=tl)
		strRedirect=fuzaoRequest.getRequestURI()+"?"+fuzaoRequest.getQueryString();
	austinContext.getGUIContext().setJSPForwardURL(strRedirect);	
	out.write("\n");

	// Buffered output is discarded before forwarding, and the return that follows skips the rest
	// of the page, including the cleanup finally block that belongs to the try below.
	out.clear();
	pageContext.forward(Tools.getURL(austinContext, 
				ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
	return;
}



try {

// Registration is undone by FuzaoThread.unregisterThread in the finally block of this try. The
// "Page::" timing begun here is ended there too.
FuzaoThread.registerJSP(austinContext.getPageURL(subMenu));
austinContext.getPerfLog().reset();
austinContext.getPerfLog().begin("Page::"+austinContext.getPageURL(subMenu));

/*#   END COPY TO ALL ISOLATED PAGES  */


/*
 * Security test
 */
if (
	(subMenu!=ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
	subMenu!=ResourceList.PAGE_OBJ_SIGN_OUT &&
	!((ISecurityAccessHandler)austinContext.getSecurityContext()).hasAccess(
	ObjectActionInfo.getObjectActionId(
	austinContext.getPageId(subMenu) + 
	"__view"
	)
	) &&
	subMenu!=ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
	subMenu!=ResourceList.PAGE_OBJ_RENDERER &&
	subMenu!=ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
	subMenu!=ResourceList.PAGE_OBJ_SIGN_OUT
	)
	||
	(austinContext.getPageAustinOnlyFlag(subMenu) && !austinContext.isAustin())
	)
	{
	// indexOf returning 0 means the page id begins with "HELP_"; help pages stay valid even when
	// the test above fails.
	if (austinContext.getPageId(subMenu).indexOf("HELP_") != 0) {
		//not help page
		austinContext.setValid(false);
	}
}

austinContext.getGUIContext().setCurrentSubMenu(subMenu);

// Captured once here and reused when recording user activity for Austin users.
int companyId = austinContext.getCompanyId();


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
out.write("\n\n<!-- i18n_begin by mvance, 2004-07-19 -->\n");
out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by mvance, 2004-07-19 -->\n\n");
out.write("\n");
out.write("\n");
// Stays empty unless the GB18030_enabled setting is "on". It is inserted as an attribute into the
// table cell of the popup that the script's show() builds.
String strTmp = "";
 if (Configuration.getValue("GB18030_enabled", "off").equals("on")) 
       strTmp = "style=\"font-family:宋体-18030\"";// GB18030 font
out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by rholt, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
out.print(strTmp);
out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n");
out.write("\n<script>var initialTime = (new Date()).valueOf();</script>\n");

// Started here and stopped just before the footer, so the server time it reports covers header and
// body generation.
AustinTimer timer =new AustinTimer();

// The locale value is split on "_" into at most language, country and variant. For example,
// "en_US" gives ("en", "US", "") and "fr" gives ("fr", "", ""); tokens after the third are
// ignored.
if (null != fuzaoRequest.getParameter("locale")) {
	// bean <locale>
	String locale = fuzaoRequest.getParameter("locale");
	String language = "";
	String country = "";
	String variant = "";
	StringTokenizer st = new StringTokenizer(locale, "_");
	if (st.hasMoreTokens()) {
		language = st.nextToken();
		if (st.hasMoreTokens()) {
			country = st.nextToken();
			if (st.hasMoreTokens()) {
				variant = st.nextToken();
			}
		}
	}
	austinContext.getLocaleContext().setLocale(new Locale(language, country, variant));
}
// add to track user activities
if ((0x1 & ((IUserData)austinContext.getSecurityContext()).getLogFlag()) == 1) {
	int userId = ((IUserData)austinContext.getSecurityContext()).getUserId();
	// Austin users are recorded under the context's current company; other users are recorded
	// under their own company from the security context.
	int aCompanyId = (austinContext.isAustin()) ? companyId : ((IUserData)austinContext.getSecurityContext())
	.getCompanyId();
	Date date = new Date();
	GenSecLogUseractivity record = new GenSecLogUseractivity(userId, aCompanyId, subMenu, date);
	GenSecLogUseractivityTable.insert(austinContext, record);
}

austinContext.getLocalContext().setPage(subMenu);
		
// Header timing ends just before the body begins, under the matching "Page::Header::" key.
austinContext.getPerfLog().begin("Page::Header::"+austinContext.getPageURL(subMenu));


/*
 * Apply the display look requested by the page parameter.
 */
if (null != fuzaoRequest.getParameter("display_look")) {
	// A display_look parameter rebuilds the GUI look before any styles are written, so the new
	// look's stylesheet is used below.
	austinContext.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
}




out.write("\n\n<html ");
// Right-to-left regions get dir="RTL" on the html element; all other locales get no dir attribute.
if (LocaleUtils.isBidiRegion(austinContext.getLocaleContext().getLocale())) { out.write(" dir=\"RTL\" "); } out.write(">\n<head>\n<title>");
out.print(Tools.displayTitle(austinContext, subMenu));
out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print(Const.CHARSET_VALUE);
out.write("\">\n\n");
out.print(UtilBean.getHeadFont());
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
out.write("\n\n");
out.print(austinContext.getGUIContext().getLook().getStyleSheet());
out.write("\n\n");
out.print(UtilBean.getAppFont(austinContext));
out.write("\n\n");

// Session length in seconds, with 1800 as the fallback. The warning lead is one sixth of it: with
// 1800, nWarningSeconds is 300.
int nMaxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
int nWarningSeconds = nMaxInactiveInterval / 6;

// The script waits for the session length minus the warning lead, then asks the user whether to
// keep the session. Confirming submits reset_session_form to /blank.jsp and schedules the next
// check; if a post happened more recently, it only re-arms for the remaining time.
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
// With the 1800-second default, (1800 - 300) * 1000 gives 1500000 ms, the idle time after which
// the prompt appears.
out.print( (nMaxInactiveInterval - nWarningSeconds) * 1000 );
out.write(")\n        {\n            if (window.confirm(\"");
// The message receives the warning lead in whole minutes; 300 / 60 gives "5".
out.print(austinContext.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { nWarningSeconds/60 + "" }));
out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (nMaxInactiveInterval - nWarningSeconds) * 1000 );
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (nMaxInactiveInterval - nWarningSeconds) * 1000 );
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (nMaxInactiveInterval - nWarningSeconds) * 1000 );
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
out.print(austinContext.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { nWarningSeconds/60 + "" }));
out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (nMaxInactiveInterval - nWarningSeconds) * 1000 );
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (nMaxInactiveInterval - nWarningSeconds) * 1000 );
// When the IE4 flag is true, the reset form targets a hidden iframe; otherwise a small popup
// window holds the confirm prompt and reschedules its opener.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (nMaxInactiveInterval - nWarningSeconds) * 1000 );
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (nMaxInactiveInterval - nWarningSeconds) * 1000 );
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print(UtilBean.getToolbarPos(austinContext));
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

/*
 * path and breadcrumbs.
 */

StringBuffer sbPath = new StringBuffer();
// Crumbs are built from the current menu upward and each ancestor is prepended, so the finished
// row reads from root to current page.
StringBuffer sbBreadCrumbs = new StringBuffer();
TopMenu2 tm = austinContext.getMenu(subMenu);
// The colour scheme of the current menu supplies the separator image placed between crumbs.
IColorScheme cs = austinContext.getGUIContext().getColorScheme(tm.getColorSchemeName());

sbPath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
sbBreadCrumbs.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
sbBreadCrumbs.append("<b><font color='#111111'>");
sbBreadCrumbs.append(tm.getMainPageName(austinContext));
sbBreadCrumbs.append("</font></b></td>");
// For a chain C under B under A, the loop produces A-link, separator, B-link, separator, then C as
// bold text without a link. The root uses its menu name, and intermediate menus use their main
// page name.
while (tm.getParentMenu() != null) {
	tm = tm.getParentMenu();
	String txtName = (null == tm.getParentMenu()) ? tm.getName() 
													: tm.getMainPageName(austinContext);
	// The crumbs built so far are kept aside, and a new buffer starts with the parent's cell so
	// the earlier crumbs come after it.
	StringBuffer sbTemp = sbBreadCrumbs;
	sbBreadCrumbs = new StringBuffer();
	sbBreadCrumbs.append("<td valign='middle' nowrap style='font-size:7pt'>");
	sbBreadCrumbs.append("<a target=rightframe href='");
	sbBreadCrumbs.append(austinContext.getPageURL(tm.getMainPageId()));
	sbBreadCrumbs.append("'><b><font color='#111111'>");
	sbBreadCrumbs.append(txtName);
	sbBreadCrumbs.append("</font></b></a></td>");
	sbBreadCrumbs.append("<td valign='middle'>" + cs.getSeparatorImgTag(austinContext) + "</td>");
	sbBreadCrumbs.append(sbTemp);
}
sbPath.append(sbBreadCrumbs);
sbPath.append("</tr></table>");


out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

// Pages flagged for adding get a bookmark link pushed into the left frame's recently visited list.
if (austinContext.getPageAddFlag(subMenu))
{
	String strId = austinContext.getPageId(subMenu);
	String strBookMark =
		"<a class=popupMenu target=rightframe href=\"" +
		austinContext.getPageURL(subMenu) + "\">" +
		"<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
		austinContext.getPageTitle(subMenu) +
		"</td>" +
		"</a>";


out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print(strId );
// Each frame level is checked for null, so the script does nothing outside the expected frame
// nesting.
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print(subMenu);
out.write("', '");
// The bookmark HTML is escaped for JavaScript because it is embedded in a single-quoted script
// string.
out.print( StringUtils.escapeForJS(strBookMark) );
out.write("');\n           }\n        }\n    }\n");

}

// The breadcrumb table is written into the parent document's path_of_active_page element when that
// element exists.
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print( sbPath.toString() );
out.write("\";\n    }\n}\n\n</script>\n\n");

// Numeric and string page identifiers are written as hidden inputs so the page's scripts can read
// them.
out.println("<input type=hidden name=pageId value='"
  + subMenu + "'>");
  
out.println("<input type=hidden name=pageStr value='"
    + austinContext.getPageId(subMenu) + "'>");
    
// Body timing is ended after the footer script under the matching "Page::Body::" key.
austinContext.getPerfLog().end("Page::Header::"+austinContext.getPageURL(subMenu));
austinContext.getPerfLog().begin("Page::Body::"+austinContext.getPageURL(subMenu));

// When the security test failed, a warning replaces the whole console body. Valid is then reset to
// true so the next request is judged afresh.
if (!austinContext.isValid()) {
	out.println(austinContext.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
	out.println("You do not have privilege to access this page.<br>");
	out.println(austinContext.getGUIContext().getLook().endParagraph());
	austinContext.setValid(true);
}
else {
	

// Message strings are escaped for JavaScript because they sit inside double-quoted script
// literals.
out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
out.print(StringUtils.escapeForJS(austinContext.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
out.print(       StringUtils.escapeForJS(austinContext.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");

 /* Begin PageSource code */   



out.write("\n\n\n<script language=\"JavaScript\">\n\nfunction submit_request_detail_form(request_id)\n{\n     var f = document.request_detail_form;\n     f.request_id.value = request_id;\n     f.submit();\n     return true;\n}\n\nfunction submit_view_script_form(name, type)\n{\n    document.view_script_form.sel_script_name.value = name;\n    document.view_script_form.");
// Field names printed here must match the hidden input names written later into view_script_form
// and view_params_form, or the scripts would set fields that do not exist.
out.print("script_type");
out.write(".value = type;\n    document.view_script_form.submit();\n}\n\nfunction submit_view_params_form(path, spec_id)\n{\n    document.view_params_form.");
out.print("params_doc_path");
out.write(".value = path;\n    document.view_params_form.");
out.print("input_spec_id");
out.write(".value = spec_id;\n    document.view_params_form.submit();\n}\n\nfunction add_new_feed()\n{\n    var f = document.add_new_feed_form;\n    f.doit.value = \"add_new_feed\";\n    f.submit();\n    return true;\n}\n\nfunction delete_feed(feed_id, feed_name)\n{\n    var f = document.delete_feed_form;\n    f.feed_id.value = feed_id;\n    f.feed_name.value = feed_name;\n\n    var msg = \"");
// The delete confirmation is built from this localized message followed by the quoted feed name.
out.print(austinContext.getMessage(ResourceList.FILE_INFO_SURE_WANNA_DELETE_FEED).toString());
out.write(" '\" + feed_name + \"' ?\";\n\n    if (confirm(msg))\n    {\n        f.submit();\n    }\n\n    return true;\n}\n\nfunction submit_schedule_information_form(id)\n{\n    var f = document.schedule_information_form;\n    f.sch_id.value = id;\n    f.submit();\n    return true;\n}\n\nfunction submit_view_spec_form(spec_id)\n{\n    var f = document.view_spec_form;\n    f.specid.value = spec_id;\n    f.submit();\n    return true;\n}\n\nfunction submit_ctr_edit_form(ctr_id)\n{\n    var f = document.ctr_edit_form;\n    f.ctr_id.value = ctr_id;\n    f.submit();\n    return true;\n}\n\nfunction submit_ctg_file_spec_map_form(specmap_id, ctgspec_id, filespec_id)\n{\n    var f = document.edit_ctg_file_spec_map_form;\n    f.spec_map_id.value = specmap_id;\n    f.srcspec_id.value = filespec_id;\n    f.dstspec_id.value = ctgspec_id;\n    f.submit();\n}\n\nfunction display_ds_details(ds_id)\n{\n    var f = document.edit_data_source_form;\n    f.ds_id.value = ds_id;\n    f.submit();\n}\n\nfunction go_fetch(feed_id, feed_name, ds_id, job_id)\n{\n    var f = document.go_fetch_form;\n    f.feed_id.value = feed_id;\n    f.feed_name.value = feed_name;\n    f.ds_id.value = ds_id;\n    f.job_id.value = job_id;\n    f.submit();\n}\n\nfunction go_load(feed_id, doc_store_path, params_doc_path, request_id, job_id)\n{\n    var f = document.go_load_form;\n    f.doc_store_path.value = doc_store_path;\n    f.params_doc_path.value = params_doc_path;\n    f.feed_id.value = feed_id;\n    f.request_id.value = request_id;\n    f.job_id.value = job_id;\n    f.submit();\n}\n\n</script>\n\n");
out.print(DataSourceBean.getDataSourceJS());
out.write("\n\n");

// The console writes to the same JspWriter as the page. The calls must stay in this order so its
// table is enclosed in the main_feeds_form form.
IConsole console = new FeedConsole(austinContext, fuzaoRequest, (JspWriter)out, subMenu);

console.startTableForm("main_feeds_form");
console.display();
console.endTableForm();

BackLink backLink = new BackLink(fuzaoRequest);
// The back link points at this page with the console's own parameters. Each hidden form below
// embeds it, so the target pages can return to the console in the same state.
BackLink link = backLink.addNewLink(Tools.getURL(austinContext, subMenu), 
			austinContext.getMessage(ResourceList.CATALOG_INFO_IMPORT_CONSOLE).toString(), console.getBackLinkParameters());
			
ButtonList buttons = new ButtonList();
// Button row: back link, a spacer, then the new-feed button, whose onclick calls add_new_feed()
// and cancels the default action.
buttons.addButton(austinContext, backLink);

buttons.addSpace();
buttons.addButton(UtilBean.getSubmitButtonJS(austinContext, 
	austinContext.getImage(ResourceList.COMMON_IMAGE_NEW_BUTTON_LONG), 
	austinContext.getMessage(ResourceList.CATALOG_INFO_ADD_NEW_FEED).toString(), 
		"onclick='add_new_feed() ; return false'", true, austinContext.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_NEW).toString()));

// The look's scroller is built from the same button list before the list itself is printed.
out.println(austinContext.getGUIContext().getLook().getScroller(subMenu, buttons));

out.println(buttons.toString());

out.write("\n\n");
out.write("\n");
// Adds the job form used by the scheduler-related scripts, carrying the same back link.
out.print(JobStatus.getJobForm(austinContext, link));
// Each script function above fills one of these hidden forms and submits it to the page given by
// its action URL.
out.write("\n\n\n<form method=\"post\" name=add_new_feed_form action=\"");
out.print( Tools.getURL(austinContext, ResourceList.PAGE_OBJ_ADD_NEW_FEED) );
out.write("\" onsubmit='return true'>\n    <input type=hidden name=doit value=''>\n    ");
out.print( link.getIntoForm() );
out.write("\n</form>\n\n<form method=post name=delete_feed_form action='");
// The delete_feed_form and edit_data_source_form forms post to the PAGE_OBJ_FEEDS_MAIN URL with
// doit set to delete_feed and sel_data_source respectively.
out.print( Tools.getURL(austinContext, ResourceList.PAGE_OBJ_FEEDS_MAIN) );
out.write("'>\n    <input type=hidden name=doit value=delete_feed>\n    <input type=hidden name=feed_id>\n    <input type=hidden name=feed_name>\n    ");
out.print( link.getIntoForm() );
out.write("\n</form>\n\n<form method=post name=view_spec_form action=");
out.print( Tools.getURL(austinContext, ResourceList.PAGE_OBJ_SPEC_TREE) );
out.write(">\n    <input type=hidden name=doit value=view>\n    <input type=hidden name=specid>\n    ");
out.print( link.getIntoForm() );
out.write("\n</form>\n\n<form method=post name=ctr_edit_form action=");
out.print( Tools.getURL(austinContext, ResourceList.PAGE_OBJ_CATEGORY_TREE_DETAIL) );
out.write(">\n    <input type=hidden name=doit value=edit>\n    <input type=hidden name=ctr_id>\n    ");
out.print( link.getIntoForm() );
out.write("\n</form>\n\n<form method=post name=edit_ctg_file_spec_map_form action='");
out.print( Tools.getURL(austinContext, ResourceList.PAGE_OBJ_SPEC_MAP) );
out.write("'>\n    <input type=hidden name=doit value=edit_map>\n    <input type=hidden name=spec_map_id>\n    <input type=hidden name=srcspec_id>\n    <input type=hidden name=dstspec_id>\n    ");
out.print( link.getIntoForm() );
out.write("\n</form>\n\n<form method=post name=edit_data_source_form action='");
out.print( Tools.getURL(austinContext, ResourceList.PAGE_OBJ_FEEDS_MAIN) );
out.write("'>\n    <input type=hidden name=doit value=sel_data_source>\n    <input type=hidden name=ds_id>\n    ");
out.print( link.getIntoForm() );
out.write("\n</form>\n\n<form method=post name=schedule_information_form action='");
out.print( Tools.getURL(austinContext, ResourceList.PAGE_OBJ_SCHEDULE_POPUP) );
out.write(" '>\n    <input type=hidden name=sch_id>\n    ");
out.print( link.getIntoForm() );
out.write("\n</form>\n\n<form method=post name=go_fetch_form action='");
out.print( Tools.getURL(austinContext, ResourceList.PAGE_OBJ_FEED_FETCH_HANDLER) );
out.write("'>\n    <input type=hidden name=feed_id>\n    <input type=hidden name=feed_name>\n    <input type=hidden name=ds_id>\n    <input type=hidden name=job_id>\n    ");
out.print( link.getIntoForm() );
out.write("\n</form>\n\n<form method=post name=go_load_form action='");
out.print( Tools.getURL(austinContext, ResourceList.PAGE_OBJ_LOAD_PROCESS) );
out.write("'>\n    <input type=hidden name=job_id>\n    <input type=hidden name=feed_id>\n    <input type=hidden name=doc_store_path>\n    <input type=hidden name=params_doc_path>\n    <input type=hidden name=request_id>\n    ");
out.print( link.getIntoForm() );
out.write("\n</form>\n\n<form method=post name=view_script_form action='");
out.print( Tools.getURL(austinContext, ResourceList.PAGE_OBJ_EDIT_SCRIPT) );
out.write("'>\n    <input type=hidden name=doit value=edit>\n    <input type=hidden name=");
out.print("script_type");
out.write(">\n    <input type=hidden name=");
out.print("new_script");
out.write(" value='false'>\n    <input type=hidden name=sel_script_name>\n    ");
out.print( link.getIntoForm() );
out.write("\n</form>\n\n<form method=post name=view_params_form action='");
out.print( Tools.getURL(austinContext, ResourceList.PAGE_OBJ_EDIT_INPUT_PARAMS) );
out.write("'>\n    <input type=hidden name=doit value=edit>\n    <input type=hidden name=");
out.print("params_doc_path");
out.write(">\n    <input type=hidden name=");
out.print("input_spec_id");
out.write(">\n    ");
out.print( link.getIntoForm() );
out.write("\n</form>\n\n<form method=post name=request_detail_form action='");
out.print( Tools.getURL(austinContext, ResourceList.PAGE_OBJ_REQUEST_DETAIL) );
out.write("'>\n    <input type=hidden name=doit value=\"get_by_id\">\n    <input type=hidden name=request_id>\n    ");
out.print( link.getIntoForm() );
out.write("\n</form>\n\n\n");
// These web actions supply both their forms and their scripts, all linked back through the same
// back link.
out.print( ViewDocStoreDocWA.getFormAndJS(austinContext, link) );
out.write("\n");
out.print( EditObjectGroupWA.getFormAndJS(austinContext, link) );
out.write("\n");
out.print( DataSourceBean.getDataSourceForm(austinContext, link) );
out.write("\n");

// The console's reload form is written after all the other forms.
console.displayReloadForm();

out.write("\n\n");
out.print( BrowseLookupTableWA.getFormAndJS(austinContext, link) );
out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");

}
austinContext.getPerfLog().end("Page::Body::"+austinContext.getPageURL(subMenu));

// Client time is measured from the initialTime set near the top of the page to the moment this
// script runs.
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

try {

	// A failure while stopping the timer or updating AustinPerformance is only printed, so the
	// footer still renders.
	timer.stop();
	out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
    AustinPerformance.update(subMenu, timer.getDiff());
} 
catch (Throwable t) {
	t.printStackTrace();
}

out.write("\n// alert(sPerformance);\n</script>\n\n");

out.println(austinContext.getGUIContext().getLook().displayBottomRow(subMenu));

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

} catch (Throwable firesempt_e) {
	// The default error output is a script that sends the top window to the static error page.
	String url = Tools.getURL(austinContext, ResourceList.PAGE_OBJ_STATIC_ERROR);
	String srExceptionInfo=new StringBuffer("<script language=\"JavaScript\">\n"+"top.document.location.href = \"").append(url).append("\"\n").
	append("</script>\n").toString();
	// Any error while building the detailed output is swallowed, and the finally prints whatever
	// srExceptionInfo holds by then.
	try {

	/* 
	 * for any exceptions while building the error output, just use the default 
	 * */
		if (!(firesempt_e instanceof AustinException)) {
			// Only exceptions that are not AustinException are logged here.
			Logger exlogger = Logger.getLogger("jsp.footer");
			exlogger.error("Not an AustinException", firesempt_e);	
		}
		// The stack trace is shown only when exception_visible is exactly "true" and the user is
		// Austin; in that case it replaces the redirect script.
		if (("true".equals(Configuration.getValue("exception_visible","")))
			&& (austinContext.isAustin())) {
		   CharArrayWriter cw=new CharArrayWriter(1000);
		   PrintWriter pw=new PrintWriter(cw);
		   firesempt_e.printStackTrace(pw);
		   srExceptionInfo=UtilBean.showError(austinContext, cw.toString());
		   pw.close();
		}
	}catch(Throwable e){
	}
	finally{
		out.println(srExceptionInfo);
	}
} finally {
		// The order matters: pending database work is cleaned up first. The page timing is then
		// closed and the performance log is dumped inside a fresh transaction that is committed.
		try {
			austinContext.getDBContext().cleanUp();
			austinContext.getPerfLog().end("Page::"+austinContext.getPageURL(subMenu));
			austinContext.getDBContext().useTransaction();
			austinContext.getPerfLog().dump();
			austinContext.getDBContext().commit();
		}
		catch (Throwable exc) {
			// If any cleanup or commit step fails, the transaction is rolled back and the error is
			// logged under "jsp.footer".
			austinContext.getDBContext().rollback();
			exc.printStackTrace();
			Logger exlogger = Logger.getLogger("jsp.footer");
			exlogger.error("Performance: rollback", exc);
		}
		finally {
			// Runs whether or not the commit succeeded, so no database state from this request is
			// left on the context.
			austinContext.getDBContext().cleanUp();
		}
		// Matches the registerJSP call at the start of the guarded block.
		FuzaoThread.unregisterThread();
}

/*
 * Support Local JSP Forwarding
 */

if (null != austinContext && null != austinContext.getGUIContext() && 
		austinContext.getGUIContext().isJSPForwardSet()) {
		
	// Forward parameters are turned into a query string. The first key gets "?" and the rest get
	// "&": a map of a=1 and b=2 yields "?a=1&b=2", in the map's iteration order.
	StringBuffer paramAttr = new StringBuffer("");
	HashMap hm = austinContext.getGUIContext().getJSPForwardParams();
	if (null != hm && hm.size() > 0) {
		int i = 0;
		for (Iterator iter = hm.entrySet().iterator(); iter.hasNext();) {
			Map.Entry e = (Map.Entry)iter.next();
			String attr = (String)e.getKey();
			String value = (String)e.getValue();
			if (i == 0) {
				paramAttr.append("?" + attr + "=" + value + "");
			} else {
				paramAttr.append("&" + attr + "=" + value + "");
			}
			i++;
		}
	}
		
	String url = austinContext.getGUIContext().getJSPForwardURL();
	// The query string's UTF-8 bytes are reinterpreted as ISO8859-1 characters before being
	// appended to the forward URL.
	url += (new String(paramAttr.toString().getBytes("UTF-8"), "ISO8859-1"));

	// The forward URL is cleared before forwarding, so the next request on this session does not
	// forward again.
	austinContext.getGUIContext().setJSPForwardURL(null);

		// Buffered output is discarded because the target page produces the response.
		out.clear();
		pageContext.forward(url);
		return;
}

out.write("\n");
out.write("\n");
out.write("\n");

        } catch (Throwable t) {
            // Any buffered output is discarded before the container's page-exception handling
            // runs.
            if (out != null && out.getBufferSize() != 0) {
                out.clearBuffer();
            }
            if (pageContext != null) {
                pageContext.handlePageException(t);
            }
		} finally {
        	// Runs on every exit, including the early returns: tags are released and the page
        	// context goes back to the factory if it was obtained.
        	while (!_tagStack.empty()) {
            	((Tag)_tagStack.pop()).release();
			}

			if (_jspxFactory != null) {
				_jspxFactory.releasePageContext(pageContext);
			}

        }
    }
}
