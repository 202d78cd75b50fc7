/*
 * Renders the export listing page for a signed-in user and queues the export actions the user
 * picks from it. Each request gets or creates the per-session context `ctx`, which every later
 * step reads. If `ctx` is not authenticated, the request is forwarded to the login page. Otherwise
 * the page checks access, applies the locale and look parameters, logs user activity and writes
 * the header. An ExportConsole then draws the export table, and the page adds buttons and hidden
 * helper forms. Finally it cleans up the database context, stores the performance log and, if a
 * forward URL was queued during rendering, forwards there instead.
 */
package dalvetix;

import com.ibm.ccd.console.export.ExportConsole;
import com.ibm.ccd.console.interfaces.IConsole;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ccd.scheduler.common.JobStatus;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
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
import common.selectBeans.BackLink;
import common.util.ButtonList;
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
 * Servlet whose only request entry point is _jspService; all per-user state lives in the session's
 * context object rather than in fields.
 */
public class syndication_main extends HttpJspBase
{
	/**
	 * Page identifier used for every per-page lookup below: URL, page id, title, menu, access
	 * flags and performance keys. It starts as the export center page.
	 */
	static int subMenu     = ResourceList.PAGE_OBJ_EXPORT_CENTER;
static final String cvsHeader 		= "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/connectivity/jsp/syndication_main.jsp#1 $"; 
static final  String cvsTagName	        = "$Name$";

    /**
     * Records whether _jspx_init has already run. It is shared by all requests to this servlet
     * instance.
     */
    static private boolean _jspx_inited = false;

/**
 * One-time initialization hook, run before the first request is served; it has no body.
 */
public final void _jspx_init() throws JspException {
  
}
 
/**
 * Handles one request. Any Throwable from the page body reaches the outer catch, which hands it to
 * the page context's error handling. The outer finally then releases the page context.
 */
public void _jspService(HttpServletRequest request, HttpServletResponse  response) throws IOException, ServletException {
	JspFactory _jspxFactory = null;
	PageContext pageContext = null;
	HttpSession session = null;
	ServletContext applicationContext = null;
	ServletConfig config = null;
	JspWriter out = null;
	Object page = this;
	JspWriter _jspx_out = null;
	// Holds tag handlers that must be released in the outer finally block.
	Stack _jspx_tagStack = new Stack();

try {
    // Checks the flag once without locking and again inside the lock, so _jspx_init runs once even
    // when the first requests arrive concurrently.
    if(!_jspx_inited) {
    synchronized(this) {
      if(!_jspx_inited) {
        _jspx_init();
        _jspx_inited = true;
      }
    }
  }
 _jspxFactory = JspFactory.getDefaultFactory();
 response.setContentType("text/html;charset=ISO-8859-1");
 // Creates the page context with no error page, a session, an 8192-character buffer and autoflush.
 // The buffer is what lets out.clear() discard output before the forwards further down.
 pageContext = _jspxFactory.getPageContext(this, request, response,"", true, 8192, true);
 applicationContext = pageContext.getServletContext();
 config = pageContext.getServletConfig();
 session = pageContext.getSession();
 out = pageContext.getOut();
 _jspx_out = out;

out.write("<!--\n-- Examplesoft Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Examplesoft Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Examplesoft Ltd.\n-->\n\n");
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
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');

response.setHeader("Pragma","no-cache");
response.setHeader("Expires","-1");
response.setHeader("Cache-Control", "no-cache");

out.write("\n\n");
out.write("\n\n");

// Sets the content type again with the configured charset constant in place of the ISO-8859-1
// value used when the page context was created.
response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
// Stays 0 until a valid session supplies the context's company id. The activity log below reads
// it.
int companyId = 0;

out.write('\n');

common.context.AustinContext ctx = null;
// Locks on the session so two concurrent requests from one user cannot each create and store a
// different context.
synchronized (session) {
	ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", pageContext.SESSION_SCOPE);
	if (ctx == null) {
		try {
			// Creates the context bean through the servlet's own class loader.
			ctx = (common.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
		} catch (ClassNotFoundException exc) {
			// Rethrown as InstantiationException, which the outer catch passes to
			// handlePageException like any other failure.
			throw new InstantiationException(exc.getMessage());
		} catch (Exception exc) {
			throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
		}
		// Stored in session scope so later requests from the same session find and reuse this
		// context.
		pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
	}
}
out.write('\n');

FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

// Non-null only when the request carries a trigo_login parameter. In that case the context is
// re-initialized from the request before the validity check.
String trigo_login = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);
if(trigo_login != null)
{
    ctx.initializeContextFromRequest(fuzaoRequest);
}

// An unauthenticated context sends the user to the login page. The URL to return to after login is
// stored in the GUI context first.
if (!ctx.getSecurityContext().isValid()) { //wait for authentication
    String forwardURL = null;
    // A return URL is kept only for the secure invoker page or for a login-carrying request. For
    // this page's starting subMenu, only trigo_login can trigger it. Otherwise null is stored,
    // which clears any earlier URL.
    if((subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER)  || (trigo_login != null))
    {
        forwardURL = fuzaoRequest.getRequestURI() + "?" + fuzaoRequest.getQueryString();
    }                                  
    ctx.getGUIContext().setJSPForwardURL(forwardURL);

out.write('\n');
// Discards buffered output so the forward can proceed; this works because nothing has been flushed
// yet.
out.clear();
pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
// Returning here skips the inner try, so its DB cleanup and thread unregistering do not run. The
// outer finally still releases the page context.
return;
}
else
{

try {
    // Registers this page with the current thread. The matching unregisterThread call sits at the
    // end of the inner finally block.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
    // Resets and opens the whole-page timing entry, which is closed in the inner finally before
    // the log is dumped.
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
    // Starts false, so the no-privilege and sign-out pages, which skip the check below, are never
    // denied by it.
    boolean accessDenied = false;
    // Access is denied when the user lacks the page's "<pageId>__view" action. The
    // no-privilege and sign-out pages skip this check so they can always render.
    if ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)) {
        // The required action id is the page id with "__view" appended. For example, page id
        // "EXPORT" needs the action "EXPORT__view".
        if (ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))) {
            accessDenied = false;
        } else {
            accessDenied = true;
        }
    }
    // These three pages are always allowed, whatever the privilege check decided.
    if ((subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
        || (subMenu == ResourceList.PAGE_OBJ_RENDERER) 
        || (subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)) {
        accessDenied=false;
    }
    if ( subMenu == ResourceList.PAGE_OBJ_SIGN_OUT ) {
        accessDenied=false;
    }
    // Austin-only page?
    boolean isAustinOnly = ctx.getPageAustinOnlyFlag(subMenu);
    // Pages flagged this way are denied unless ctx.isAustin() is true, even if the privilege check
    // passed.
    if ((isAustinOnly) && !(ctx.isAustin())) {
        accessDenied=true;
    }
    // Pages whose id starts with "HELP_" are exempt: for "HELP_X", indexOf returns 0, so the
    // context stays valid. For any other id, a denial marks the context invalid.
    if( (accessDenied) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0) ) {
        // The invalid flag is read when the body starts, where it shows a warning instead of the
        // export table and resets the flag to true.
        ctx.setValid(false);
    } 
     ctx.getGUIContext().setCurrentSubMenu(subMenu);
    // Taken after the access checks so the activity log can use it when ctx.isAustin() is true.
    companyId = ctx.getCompanyId();
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write("<!-- \n-- Examplesoft Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Examplesoft Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Examplesoft Ltd.\n--> \n");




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
out.write("\n\n<!-- i18n_begin by jdoe, 2004-07-19 -->\n");
out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by jdoe, 2004-07-19 -->\n\n");




out.write('\n');
out.write('\n');

	// Extra style for the popup table cell written into the show() script below. It is non-empty
	// only when the GB18030_enabled setting is "on"; the setting defaults to "off".
	String add_style = "";
	if (Configuration.getValue("GB18030_enabled", "off").equals("on"))
	    add_style = "style=\"font-family:宋体-18030\"";

out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
// The show() script first opens the popup at zero width to measure the text's scrollWidth, hides
// it, then reopens it at that width next to the select element.
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by asmith, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
out.print(add_style);
out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

  // Variable to facilitate the measurement of performance.
  AustinTimer cTimer = new AustinTimer();
  // Splits the locale parameter on underscores into language, country and variant. "fr_CA" gives
  // fr, CA and an empty variant; "en" gives only the language. StringTokenizer skips empty tokens,
  // so "_CA" puts CA in the language slot.
  if (null != fuzaoRequest.getParameter("locale")) {
     String locale = fuzaoRequest.getParameter("locale");
     String language = "";
     String country = "";
     String variant = "";
     StringTokenizer localeToken = new StringTokenizer(locale, "_");
     if (localeToken.hasMoreTokens()) {
         language = localeToken.nextToken();
         if (localeToken.hasMoreTokens()) {
             country = localeToken.nextToken();
             if (localeToken.hasMoreTokens()) {
                 variant = localeToken.nextToken();
             }
         }
     }
     Locale setLocale = new Locale(language, country, variant);
     // The locale is applied before any text is written, so the title and messages below use it.
     ctx.getLocaleContext().setLocale(setLocale);
  }
  // Only bit 0 of the log flag turns on activity logging. A flag of 3 logs (3 & 1 = 1); a flag of
  // 2 does not.
  if ( (1 & ctx.getSecurityContext().getLogFlag()) == 1 ) {
    int userId = ctx.getSecurityContext().getUserId();
    // When ctx.isAustin() is true, the row uses the context's company id; otherwise it uses the
    // security context's own company id.
    int logCompanyId = ctx.isAustin()?companyId:ctx.getSecurityContext().getCompanyId();
    GenSecLogUseractivity logRow = new GenSecLogUseractivity(userId, logCompanyId, subMenu, new Date());
    GenSecLogUseractivityTable.insert(ctx, logRow);
  }

  ctx.getLocalContext().setPage(subMenu);

  // Header timing opened here is closed after the hidden page id fields are written.
  ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

  // The new look has to be built before its stylesheet is printed further down, or the old look's
  // stylesheet would appear in this response.
  if ( null != fuzaoRequest.getParameter("display_look") ) {
  	// loads new Look
  	ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
  }


out.write("\n\n<html ");
 // Right-to-left layout is used for bidirectional-script locales.
 if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) { out.write(" dir=\"RTL\" "); } 
out.write(">\n<head>\n<title>");
out.print( Tools.displayTitle(ctx, subMenu) );
out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print(Const.CHARSET_VALUE);
out.write("\">\n\n");
out.print( UtilBean.getHeadFont() );
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");

/**
 * The menu lib.
 */

out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");


out.write("\n\n");
out.print( ctx.getGUIContext().getLook().getStyleSheet() );
out.write("\n\n");
out.print( UtilBean.getAppFont(ctx) );
out.write("\n\n");

    // Session timeout in seconds, falling back to 1800. The warning fires one sixth before expiry.
    // For 1800: delta is 300, the timer is (1800 - 300) * 1000 = 1,500,000 ms, and the message
    // shows 300 / 60 = 5 minutes. Integer division means 100 gives delta 16 and shows 0 minutes.
    int max_inactive_interval = (common.util.StringUtils.checkInt(common.util.Configuration.getValue("max_inactive_interval"), 1800));
    int delta_for_reset_session = max_inactive_interval / 6;
// Once the last post is old enough, the script asks for confirmation and submits a blank form to
// keep the server session alive, then re-arms the timer. IE4 uses a hidden iframe target; other
// browsers use a short-lived popup window.
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (max_inactive_interval - delta_for_reset_session) * 1000 );
out.write(")\n        {\n            if (window.confirm(\"");
out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {delta_for_reset_session / 60 + ""}) );
out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (max_inactive_interval - delta_for_reset_session) * 1000 );
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (max_inactive_interval - delta_for_reset_session) * 1000 );
// When it is not yet time, the next check is scheduled for only the remaining time (the threshold
// minus the time already elapsed), not the full interval.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (max_inactive_interval - delta_for_reset_session) * 1000 );
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {delta_for_reset_session / 60 + ""}) );
out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (max_inactive_interval - delta_for_reset_session) * 1000 );
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (max_inactive_interval - delta_for_reset_session) * 1000 );
// The hidden iframe and reset_session_form are written only for IE4, since only
// resetTrigoSessionIE4 submits document.reset_session_form.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (max_inactive_interval - delta_for_reset_session) * 1000 );
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (max_inactive_interval - delta_for_reset_session) * 1000 );
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");

out.print( UtilBean.getToolbarPos(ctx) );
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

  // These are string for page navigation
  StringBuffer pageNavStr = new StringBuffer();
  StringBuffer pageNavStrBrief = new StringBuffer();
  // The color scheme comes from the page's own menu and supplies the separator image at every
  // level of the path.
  TopMenu2 cMenu = ctx.getMenu(subMenu);
  IColorScheme cs = ctx.getGUIContext().getColorScheme(cMenu.getColorSchemeName());

  pageNavStr = new StringBuffer("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
  // The current page's cell has no link and takes the remaining width; it ends up as the last cell
  // of the path.
  pageNavStrBrief.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
  pageNavStrBrief.append("<b><font color='#111111'>");
  pageNavStrBrief.append( cMenu.getMainPageName(ctx) );
  pageNavStrBrief.append("</font></b></td>");

  // Walks up the parent menus, putting each ancestor's linked cell and a separator in front of
  // what was built so far. For page P in menu M under root R, it goes from [P] to [M][sep][P] to
  // [R][sep][M][sep][P].
  while (cMenu.getParentMenu() != null) {

    cMenu = cMenu.getParentMenu();

    // The root menu is labelled with its name; intermediate menus use their main page name.
    String midMenuLabel = (cMenu.getParentMenu()==null)
                          ? cMenu.getName()
                          : cMenu.getMainPageName(ctx) ;

    // Builds a new buffer and appends the previous one after it, which places this ancestor first.
    StringBuffer prevPageNavStrBrief = pageNavStrBrief;
    pageNavStrBrief = new StringBuffer();
    pageNavStrBrief.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
    pageNavStrBrief.append( ctx.getPageURL(cMenu.getMainPageId()) );
    pageNavStrBrief.append("'><b><font color='#111111'>");
    pageNavStrBrief.append( midMenuLabel );
    pageNavStrBrief.append("</font></b></a></td>");

      pageNavStrBrief.append("<td valign='middle'>" + cs.getSeparatorImgTag(ctx) + "</td>");

    pageNavStrBrief.append(prevPageNavStrBrief);
  }

  // The brief path goes inside the single table row opened when pageNavStr was created.
  pageNavStr.append(pageNavStrBrief);
  pageNavStr.append("</tr></table>");

out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
// For pages flagged as bookmarkable, the script adds an escaped link to the left frame's
// last-visited list, reached through the top frame, its first subframe and that frame's first
// subframe. Each frame in that chain is checked for null first.
if(ctx.getPageAddFlag(subMenu)) {
    String bookmarkLink = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" 
                        + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" 
                        + ctx.getPageTitle(subMenu) + "</td></a>";
out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print( ctx.getPageId(subMenu) );
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print( subMenu );
out.write("', '");
out.print( StringUtils.escapeForJS(bookmarkLink) );
out.write("');\n           }\n        }\n    }\n");
}
// Writes the navigation path into the parent window's path_of_active_page element if that element
// exists.
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print( pageNavStr.toString() );
out.write("\";\n    }\n}\n\n</script>\n\n");

  out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
  out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

  // Closes header timing and opens body timing. Body timing is closed after either body branch
  // finishes.
  ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
  ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

  // A context marked invalid by the access checks gets a warning paragraph instead of the export
  // table. Setting it valid again stops the denial from carrying into the next request.
  if (ctx.isValid() == false) {
    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
    out.println("You do not have privilege to access this page.<br>");
    out.println(ctx.getGUIContext().getLook().endParagraph());
    ctx.setValid(true);
  } else {	


	

// Messages exposed to client scripts through the SMARTRENDERER object. They are escaped because
// they sit inside double-quoted script strings.
out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");


// Client helpers for the forms written further down. submit_go_del_form sets doit to the start or
// remove code and magic_number to a random value, and requires at least one checked syn_checkbox.
// It picks the plural message with the count as argument 0, or the single message when only one is
// selected.
out.write("\n\n<script language=\"JavaScript\">\n\nfunction submit_request_detail_form(request_id)\n{\n     var f = document.request_detail_form;\n     f.request_id.value = request_id;\n     f.submit();\n     return true;\n}\n\n// checkbox related stuff\nfunction submit_go_del_form(type)\n{\n    var f = document.main_export_form;\n    f.doit.value = type;\n    f.magic_number.value = Math.random();\n\n    var cb = f.syn_checkbox;\n    var length = getLength(cb);\n    var nb_sel = 0;\n\n    // count how many selected syn\n    for (var i = 0; i < length; i++)\n    {\n        if (getObject(cb, length, i).checked)\n        {\n            nb_sel++;\n        }\n    }\n\n    // we need at least one\n    if (nb_sel == 0)\n    {\n        showError(\"");
out.print( ctx.getMessage(ResourceList.CATALOG_ERROR_SHOW_ONE_EXPORT).toString() );
out.write("\");\n        return;\n    }\n\n     var message = \"\";\n     var args_arr = new Array();\n     args_arr[0] = nb_sel;\n\n     if (type == '");
out.print( ExportConsole.sGO );
out.write("') {\n         if (nb_sel > 1) {\n             message = formatMessage(\"");
out.print( ctx.getMessage(ResourceList.SYNDICATION_INFO_CONFIRM_START_SELECTED_EXPORT) );
out.write("\", args_arr);\n         } else {\n             message = \"");
out.print( ctx.getMessage(ResourceList.SYNDICATION_INFO_CONFIRM_START_THE_EXPORT) );
out.write("\";\n         }\n     } else if (type == '");
out.print( ExportConsole.sRM );
out.write("') {\n         if (nb_sel > 1) {\n             message = formatMessage(\"");
out.print( ctx.getMessage(ResourceList.SYNDICATION_INFO_CONFIRM_REMOVE_SELECTED_EXPORT) );
out.write("\", args_arr);\n         } else {\n             message = \"");
out.print( ctx.getMessage(ResourceList.SYNDICATION_INFO_CONFIRM_REMOVE_THE_EXPORT) );
out.write("\";\n         }\n     } else {\n         alert(\"");
out.print( ctx.getMessage(ResourceList.SYNDICATION_INFO_INVALID_TYPE).toString() );
out.write("\" + type);\n         return;\n     }\n\n    if (confirm(message))\n    {\n        f.submit();\n    }\n}\n\n\nfunction submit_ctg_mkt_map_form(spec_map_id, ctg_id, srcobj_id, mktspec_id)\n{\n    var f = document.edit_ctg_mkt_map_form;\n    f.spec_map_id.value = spec_map_id;\n    f.sel_ctg_id.value = ctg_id;\n    f.srcspec_id.value = srcobj_id;\n    f.dstspec_id.value = mktspec_id;\n    f.submit();\n}\n\nfunction submit_view_spec_form(spec_id)\n{\n    var f = document.view_spec_form;\n    f.specid.value = spec_id;\n    f.submit();\n    return true;\n}\n\nfunction submit_view_script_form(name, scriptTypeNum)\n{\n    formObj = document.view_script_form;\n    formObj.sel_script_name.value = name;\n    formObj.");
out.print( "script_type" );
out.write(".value = scriptTypeNum;\n    formObj.submit();\n}\n\nfunction submit_view_params_form(path, spec_id)\n{\n    document.view_params_form.");
out.print( "params_doc_path" );
out.write(".value = path;\n    document.view_params_form.");
out.print( "input_spec_id" );
out.write(".value = spec_id;\n    document.view_params_form.submit();\n}\n\nfunction submit_ctr_edit_form(ctr_id)\n{\n    var f = document.ctr_edit_form;\n    f.ctr_id.value = ctr_id;\n    f.submit();\n}\n\nfunction submit_schedule_information_form(id) {\n    document.schedule_information_form.sch_id.value = id;\n    document.schedule_information_form.submit();\n}\n\nfunction submit_edit_distribution(dist_id)\n{\n    var formObj = document.edit_distribution_form;\n    formObj.selected_distribution_id.value = dist_id;\n    formObj.sequence.value = 3;\n    formObj.submit();\n}\n\nfunction submit_edit_distribution_group(dist_group_id)\n{\n    var formObj = document.edit_distribution_group_form;\n    formObj.groupId.value = dist_group_id;\n    formObj.sequence.value = 2;\n    formObj.submit();\n}\n</script>\n\n");
	
		
			// The console writes into the same output stream. Its table form stays open until
			// endTableForm, so the hidden fields written before that call are submitted with
			// main_export_form.
			IConsole console = new ExportConsole(ctx, fuzaoRequest, out, subMenu);
			console.startTableForm("main_export_form");
			
				console.display();
			

					   // Back link built from the incoming request. Every hidden form below
					   // carries a new link to this page, with the console's parameters, so target
					   // pages can return here with the same view.
					   BackLink orgLink = new BackLink(fuzaoRequest);
					     
					   ButtonList buttons = new ButtonList();	
					     
					   BackLink addExportLink =
					       orgLink.addNewLink(Tools.getURL(ctx, subMenu), ctx.getPageTitle(subMenu), console.getBackLinkParameters());
					   // Button order is back, a space, then new export. The start and delete
					   // buttons are appended later, only when rows exist.
					   buttons.addButton(ctx, orgLink);
					   buttons.addSpace();
					   
					   // The new-export button submits add_syndication_form, which is written
					   // after the button bar.
					   buttons.addButton(
					     UtilBean.getSubmitButtonJS(ctx, 
					            ctx.getImage(ResourceList.COMMON_IMAGE_NEW_BUTTON_LONG),
					            ctx.getMessage(ResourceList.DISTRIBUTION_INFO_CREATE_NEW_EXPORT).toString(), 
					            "onclick='document.add_syndication_form.submit(); return false;'",
					            true,
					            ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_NEW).toString()                    
					     )
					   );

					   
out.write("\n\n");
out.print( orgLink.getIntoForm() );
out.write("\n<input type=hidden name=syn_ctg_id value='");
// The chosen catalog and category tree ride in the main form, so a start or remove request keeps
// the same selection.
out.print(((ExportConsole)console).getChosenCatalog());
out.write("'>\n<input type=hidden name=syn_ctr_id value='");
out.print(((ExportConsole)console).getChosenCategoryTree());
out.write("'>\n<input type=hidden name=doit>\n<input type=hidden name=magic_number>\n\n");

			// Closes main_export_form after the hidden doit and magic_number fields that
			// submit_go_del_form fills.
			console.endTableForm();
			// The start and delete buttons appear only when the console showed at least one row.
			// With zero rows, only the back and new buttons remain.
			if (console.getTotalRows() > 0) {
			  buttons.addButton(
			     UtilBean.getSubmitButtonJS(ctx, 
			            ctx.getImage(ResourceList.COMMON_IMAGE_GO_BUTTON),
			            ctx.getMessage(ResourceList.DISTRIBUTION_INFO_START_SELECTED_EXPORT).toString(), 
			            new StringBuffer().append("onClick='submit_go_del_form(\"").append(ExportConsole.sGO).append("\"); return false'").toString(),
			            true,
			            null
			     )
			  );
			  buttons.addButton(
			     UtilBean.getSubmitButtonJS(ctx, 
			            ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG),
			            ctx.getMessage(ResourceList.DISTRIBUTION_INFO_DELETE_SELECTED_EXPORT).toString(), 
			            new StringBuffer().append("onClick='submit_go_del_form(\"").append(ExportConsole.sRM).append("\"); return false'").toString(),
			            true,
			            ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_DELETE).toString()
			     )
			  );
			}

out.write("\n\n<p>\n\n");
		   // The scroller is built from the finished button list, so every button has to be added
		   // before this line.
		   out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));	
out.write("\n\n");
out.print( buttons );
out.write("\n\n");
// Job form prints with the back link to this page.
out.print( JobStatus.getJobForm(ctx, addExportLink) );
// Each hidden form below targets a related page and carries the back link to this page. The script
// helpers defined earlier fill their empty fields before submitting.
out.write("\n\n<form method=post name=add_syndication_form action='");
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_CTG_TO_MKT_UPLOAD) );
out.write("'>\n");
out.print( addExportLink.getIntoForm() );
out.write("\n</form>\n\n<form method=post name=edit_ctg_mkt_map_form action='");
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_SPEC_MAP) );
out.write("'>\n<input type=hidden name=sequence value=5>\n<input type=hidden name=doit value=edit_map>\n<input type=hidden name=spec_map_id>\n<input type=hidden name=sel_ctg_id>\n<input type=hidden name=srcspec_id>\n<input type=hidden name=dstspec_id>\n");
out.print( addExportLink.getIntoForm() );
out.write("\n</form>\n\n<form method=post name=schedule_information_form action='");
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_SCHEDULE_POPUP) );
out.write("'>\n<input type=hidden name=sch_id>\n");
out.print( addExportLink.getIntoForm() );
out.write("\n</form>\n\n<form method=post name=view_spec_form action=");
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_SPEC_TREE) );
out.write(">\n<input type=hidden name=doit value=view>\n<input type=hidden name=specid>\n");
out.print( addExportLink.getIntoForm() );
out.write("\n</form>\n\n<form method=post name=view_script_form action='");
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_EDIT_SCRIPT) );
out.write("'>\n<input type=hidden name=doit value=edit>\n<input type=hidden name=");
out.print( "script_type" );
out.write(">\n<input type=hidden name=");
out.print( "new_script" );
out.write(" value='false'>\n<input type=hidden name=sel_script_name>\n");
out.print( addExportLink.getIntoForm() );
out.write("\n</form>\n\n<form method=post name=view_params_form action='");
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_EDIT_INPUT_PARAMS) );
out.write("'>\n<input type=hidden name=doit value=edit>\n<input type=hidden name=");
out.print( "params_doc_path" );
out.write(">\n<input type=hidden name=");
out.print( "input_spec_id" );
out.write(">\n");
out.print( addExportLink.getIntoForm() );
out.write("\n</form>\n\n<form method=post name=ctr_edit_form action=");
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CATEGORY_TREE_DETAIL) );
out.write(">\n<input type=hidden name=doit value=edit>\n<input type=hidden name=ctr_id>\n");
out.print( addExportLink.getIntoForm() );
out.write("\n</form>\n\n<form method=post name=request_detail_form action='");
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_REQUEST_DETAIL) );
out.write("'>\n<input type=hidden name=doit value=\"get_by_id\">\n<input type=hidden name=request_id>\n");
out.print( addExportLink.getIntoForm() );
out.write("\n</form>\n\n<form method=post name=edit_distribution_form action='");
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_DISTRIBUTION) );
out.write("'>\n<input type=hidden name='selected_distribution_id'>\n<input type=hidden name='sequence'>\n");
out.print( addExportLink.getIntoForm() );
out.write("\n</form>\n\n<form method=post name=edit_distribution_group_form action='");
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_DISTRIBUTION_GROUP) );
out.write("'>\n<input type=hidden name='groupId'>\n<input type=hidden name='sequence'>\n");
out.print( addExportLink.getIntoForm() );
out.write("\n</form>\n\n");
// Reload form from the console, written last in the body.
console.displayReloadForm();
out.write("\n\n");




out.write('\n');
out.write('\n');
out.write('\n');
out.write("\n\n\n<!-- start footer -->\n\n");

    }
    // Runs for both the warning branch and the export table branch.
    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
// Client and server timings are combined into sPerformance. Any failure while stopping or
// reporting the timer is printed and ignored, so the bottom row and closing tags are still
// written.
try {
    cTimer.stop();
    out.println("sPerformance += \"[Server (ms): " + cTimer.getDiff() + "]\";");
    AustinPerformance.update(subMenu, cTimer.getDiff());
} catch (Throwable t) {t.printStackTrace();}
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
out.write('\n');
out.write('\n');
out.write('\n');


  } catch ( Throwable ex) {
  // Default response to a failure: a script that sends the top window to the static error page.
  String errorJS = "<script language=\"JavaScript\">\n" +
  			"top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
  			"</script>\n";
  try {
    // AustinException failures are not logged here; any other Throwable is logged with its stack
    // trace.
    if (!(ex instanceof AustinException)) {
      Logger.getLogger("jsp.footer").error("Not an AustinException", ex);
    }
    // Only when exception_visible is "true" and ctx.isAustin() is true, the stack trace is shown
    // in place of the redirect script.
    if ("true".equals(common.util.Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
      CharArrayWriter caw = new CharArrayWriter(1000);
      PrintWriter pw1 = new PrintWriter(caw);
      ex.printStackTrace(pw1);
      errorJS = UtilBean.showError(ctx, caw.toString());
      pw1.close();
    }
  } catch (Throwable t) {
  } finally {
    // Written in finally so the user gets the redirect or trace even if logging or formatting
    // throws, which the empty catch above swallows.
    out.println( errorJS );
  }
  } finally {
    try {
      // The DB context is cleaned both before and after the performance log is stored. The log
      // gets its own transaction: committed on success, rolled back and logged on any failure.
      ctx.getDBContext().cleanUp();

      ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
          ctx.getDBContext().useTransaction();
      ctx.getPerfLog().dump();
      ctx.getDBContext().commit();
    } catch (Throwable t) {
      ctx.getDBContext().rollback();
      t.printStackTrace();
      Logger.getLogger("jsp.footer").error("Performance: rollback" , t);
    } finally {
      ctx.getDBContext().cleanUp();
    }
	// Runs on every path through the inner try, including failures, pairing with the earlier
	// registerJSP.
	FuzaoThread.unregisterThread();

}

  // A forward URL queued during rendering replaces the rendered page. Its parameters become a
  // query string: for a=1 and b=2, this gives "?a=1&b=2", with the order set by HashMap iteration.
  if(null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
      StringBuffer paramStr = new StringBuffer("");
      HashMap forwardParams = ctx.getGUIContext().getJSPForwardParams();
      if((null != forwardParams) && (forwardParams.size() > 0)) {
          int i = 0;
          Iterator iter = forwardParams.entrySet().iterator();
          while(iter.hasNext()) {
              Map.Entry entry = (Map.Entry)iter.next();
              String key = (String)entry.getKey();
              String value = (String)entry.getValue();
              if(i == 0) {
                  paramStr.append("?" + key + "=" + value + "");
              }
              else {
                  paramStr.append("&" + key + "=" + value + "");
              }
              i++;
          }
      }
      // Re-reads the query string's UTF-8 bytes as ISO8859-1, one character per byte. For example,
      // "é" becomes the two characters "Ã©".
      String jspForwardURL = ctx.getGUIContext().getJSPForwardURL() + new String((paramStr.toString()).getBytes("UTF-8"),"ISO8859-1");
      // Cleared so the same forward is not repeated on the next request.
      ctx.getGUIContext().setJSPForwardURL(null);

// Discards the rendered page before forwarding. If the 8192-character buffer has already been
// flushed, clear throws an IOException, which the outer catch handles.
out.clear();
pageContext.forward(jspForwardURL);
return;
}

out.write('\n');
out.write('\n');
out.write('\n');


  }
 
	} catch( Throwable t ) {
		// Drops any partial output before the page context reports the failure.
		if (out != null && out.getBufferSize() != 0)
			out.clearBuffer();
		if (pageContext != null) pageContext.handlePageException( t );
	} finally {
		// Releases any tag handlers left on the stack, then returns the page context to the
		// factory if one was obtained.
		while (!_jspx_tagStack.empty()) {
			((Tag)_jspx_tagStack.pop()).release();
		}
		if(_jspxFactory != null) 
			_jspxFactory.releasePageContext(pageContext);
	}
}
}
