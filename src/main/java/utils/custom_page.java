/*
 * Serves a custom page whose body is a stored script. It gets or creates the session-scoped
 * context, sends unauthenticated users to the login page, and checks view access for the page. It
 * then writes an HTML header with a menu breadcrumb and a session-timeout script. Next it loads
 * the script named by the script_name parameter from the app scripts directory in the document
 * store and runs it with a map built from the request, so the script's output lands in the page.
 * Afterwards the performance log is saved in a database transaction, and any forward URL left on
 * the GUI context is followed with its parameters appended.
 */
package utils;

import com.ibm.ccd.docstore.interfaces.IDoc;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.NonLocalizedEnum;
import common.enum_.gen.DirectoriesEnum;
import common.enum_.gen.DocAttrsEnum;
import common.enum_.gen.ScriptContextEnum;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.interpreter.engine.Script;
import common.interpreter.util.ScriptUtils;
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

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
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

public class custom_page extends HttpJspBase
{
    //constants
    static int subMenu = ResourceList.PAGE_OBJ_CUSTOM_PAGE;

    /**
     * Set once _jspx_init has run; _jspService checks it, then checks again under a lock on this
     * instance, so init runs only once.
     */
    private static boolean _jspx_inited = false;

    /**
     * Splits on both '/' and '\' and reports whether any segment is exactly "..". For
     * "reports/../x.js" the tokens are reports, .., x.js, so the result is true. For "a..b/c" it
     * is false, because "a..b" is not exactly "..". An empty name has no tokens and gives false.
     */
    private static boolean hasParentSegment(String name) {
        StringTokenizer segments = new StringTokenizer(name, "/\\");
        while (segments.hasMoreTokens()) {
            if ("..".equals(segments.nextToken())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Has no body; _jspService calls it once before serving the first request.
     */
    public final void _jspx_init() throws JspException {
    }

    //special methods
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
    	throws IOException, ServletException
    {

	JspFactory _jspxFactory = null;
	PageContext pageContext = null;
	HttpSession session = null;
	javax.servlet.ServletContext application = null;
	javax.servlet.ServletConfig config = null;
	JspWriter out = null;
	Object page = this;
	JspWriter _jspx_out = null;
	String __extraInfo = "";
    // Holds Tag objects that are released in the outer finally. Nothing in this method pushes onto
    // it, so the release loop pops whatever is there.
    Stack _jspx_iaustin = new Stack();

	try {
	    // The flag is checked outside the lock for speed and again inside it, so two first
	    // requests do not both run init.
	    if (!_jspx_inited) {
	       synchronized (this) {
		if (!_jspx_inited) {
		    _jspx_init();
		    _jspx_inited = true;
		}
	       }
	    }
	    _jspxFactory = JspFactory.getDefaultFactory();
	    // Applies only until the content type is set again further down, after the page context
	    // exists.
	    response.setContentType("text/html;charset=ISO-8859-1");
	    // Arguments: no error page URL, a session is required (ctx lives in session scope), an
	    // 8192-char buffer, and autoflush on. Because of the buffer, out.clear() can discard
	    // earlier output before a forward, but only while nothing has been flushed yet.
	    pageContext = _jspxFactory.getPageContext(this, request, response,
			__extraInfo, true, 8192, true);
	    application = pageContext.getServletContext();
	    config = pageContext.getServletConfig();
	    session = pageContext.getSession();
	    out = pageContext.getOut();
	    _jspx_out = out;

    // First output of the page is a fixed HTML comment block; the newline writes that follow only
    // add blank lines.
    out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Inc.\n--> \n\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n\n");
    out.write("\n");
    out.write("\n\n");
    out.write("\n\n");
    out.write("\n\n\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");

        //no cache
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "-1");
        response.setHeader("Cache-Control","no-cache");

    out.write("\n\n");
    out.write("\n\n");
    // Replaces the ISO-8859-1 content type set earlier with the charset the application uses
    // everywhere.
    response.setContentType("text/html; charset="+ Const.CHARSET_VALUE);
    out.write("\n");
    AustinContext ctx  = null;
    // Locking on the session means two concurrent requests in one session cannot each create and
    // store their own AustinContext; the read and the possible creation happen under the same
    // lock.
    synchronized (session) {

	ctx = (AustinContext) pageContext.getAttribute("ctx",
	    PageContext.SESSION_SCOPE);
	if (ctx == null){
	    try {
		ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
	    }
	    catch (ClassNotFoundException exc) {
		// A missing class turns into InstantiationException; the outer catch passes it to
		// handlePageException.
		throw new InstantiationException(exc.getMessage());
	    }
	    catch (Exception exc) {
		throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
	    }
	    // Stored in session scope, so every later request in this session reuses this context and
	    // whatever state is set on it.
	    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
	}
    }

    out.write("\n");

// All later parameter, URI and address reads go through this wrapper rather than the raw request.
FuzaoRequest fcRequest = new FuzaoRequest(request);

String trigoLoginParam = StringUtils.checkString(fcRequest.getParameter("trigo_login"), null);

// If a login parameter is present, the context is initialized from the request parameters.
if (null != trigoLoginParam)
{
	// Runs before the isValid check below, so that check sees the context as reinitialized from
	// this request.
	ctx.initializeContextFromRequest(fcRequest);
}

//Show login if we aren't authenticated
if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {

       String JSPForwardURL = null;

       // The URL of this request is remembered for after login only when this is the
       // secure-invoker page or trigo_login was sent. Otherwise null is stored, which clears any
       // earlier value. For "/p.jsp" with query "script_name=a" the stored value is
       // "/p.jsp?script_name=a".
       if ((subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER) && (null == trigoLoginParam))
       {
           JSPForwardURL = null;
       }
       else
       {
           JSPForwardURL = new StringBuffer()
                           .append(fcRequest.getRequestURI())
                           .append("?")
                           .append(fcRequest.getQueryString())
                           .toString();
       }

       ctx.getGUIContext().setJSPForwardURL(JSPForwardURL);
       
       out.write("\n");

        // Drops the buffered output so the login page starts clean. This return comes before the
        // inner try, so the perf-log and DB cleanup in its finally never run; registerJSP has not
        // run yet either.
        out.clear();
        pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");

        return;
}

try
{

    // Paired with FuzaoThread.unregisterThread in the finally of the try that starts here.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

    // The log is reset, and the outermost "Page::" span begins here. It is ended and dumped in the
    // finally below; the Header and Body spans nest inside it.
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
    //Check for access
    boolean noAccess = false;
    boolean blnAusOnly = false;

    // Neither the no-privilege page nor the sign-out page is access-checked, so noAccess stays
    // false for them.
    if (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
        subMenu != ResourceList.PAGE_OBJ_SIGN_OUT )
    {

        // noAccess is true here when the user lacks the view privilege for this page; the lines
        // below clear it for the pages that are always reachable.
        boolean access = ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"));

        noAccess = (!access);

        //These pages are always accessible
        if (noAccess) noAccess = !( subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY );
        if (noAccess) noAccess = !( subMenu == ResourceList.PAGE_OBJ_RENDERER );
        if (noAccess) noAccess = !( subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP );
        if (noAccess) noAccess = !( subMenu == ResourceList.PAGE_OBJ_SIGN_OUT );
    }


    // True only when the page is marked as Austin-only and the current user is not an Austin user.
    blnAusOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

    // indexOf == 0 means the page id starts with "HELP_". For "HELP_INDEX" the result is 0 and the
    // context stays valid; for "MY_HELP_X" it is 3, so a denied user is marked invalid. An invalid
    // context makes the body print a warning instead of running the script.
    if ((noAccess || blnAusOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
    {
        ctx.setValid(false);
    }

    //Assign this as the submenu
    ctx.getGUIContext().setCurrentSubMenu(subMenu);

    // Captured here and used later as the logged company for Austin users.
    int nCompanyId = ctx.getCompanyId();

    out.write("\n\n");
    out.write("\n");
    out.write("\n");
    out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Inc.\n--> \n");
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
    out.write("\n\n<!-- i18n_begin by asmith, 2004-07-19 -->\n");
    out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by asmith, 2004-07-19 -->\n\n");
    out.write("\n");
    out.write("\n");

String fontStyle = "";
// When GB18030 support is "on", the popup cell built by the show() script gets a font-family
// style; otherwise the empty string adds nothing.
if(Configuration.getValue("GB18030_enabled", "off").equals("on"))
{
	fontStyle = "style=\"font-family:宋体-18030\"";
}

    out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
    out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by bjones, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
    out.print( fontStyle );
    out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
 
// Stopped after the body is written; its getDiff value is printed as the server time and passed to
// AustinPerformance.
AustinTimer timer = new AustinTimer();

	//*****************************************************************************************************//
	//-- Locale Interceptor                                                                              --//
	//*****************************************************************************************************//
	if(null != fcRequest.getParameter("locale"))
	{
	    // Parsed as language_country_variant. "fr_CA" gives fr, CA and an empty variant;
	    // "en_US_POSIX" gives variant POSIX; tokens after the third are ignored. A value with no
	    // tokens builds a locale with all three parts empty.
	    String localeValue = fcRequest.getParameter("locale");
	    String language = "";
	    String country = "";
	    String variant = "";
	    StringTokenizer token = new StringTokenizer(localeValue, "_");
	    if (token.hasMoreTokens())
	    {
	        language = token.nextToken();
	        if (token.hasMoreTokens())
		{
		     country = token.nextToken();
		     if (token.hasMoreTokens())
		     {
			variant = token.nextToken();
		     }
		}
	    }
	    Locale locale = new Locale(language, country, variant);
	    // Set before the title, messages and the bidi check below, so they already use the new
	    // locale on this request.
	    ctx.getLocaleContext().setLocale(locale);
	}

	// If logging is turned on for this user, log it
	//
	if ( (1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1 )
	{
		// Get a user id 
		int id = ((IUserData) ctx.getSecurityContext()).getUserId();

		// Get a company id that is involved.
		int companyId;
		
		// Austin users are logged against the company held in the context; all other users against
		// their own company.
		if ( ctx.isAustin() ) {
		
			companyId = nCompanyId;
		}
		else {
			companyId = ((IUserData) ctx.getSecurityContext()).getCompanyId();
		}

		// User performed an action on this page, so log into user activity.
		// 
		GenSecLogUseractivity logEntry;
		logEntry = new GenSecLogUseractivity(id, companyId, subMenu, new Date());

		GenSecLogUseractivityTable.insert(ctx, logEntry);

	}	

	

	//*****************************************************************************************************//
	//-- Base variable and context information                                                           --//
	//*****************************************************************************************************//
	ctx.getLocalContext().setPage(subMenu);
	

	ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

	// Rebuilt before the header asks getLook() for its style sheet, so a new look shows on this
	// response.
	if (null != fcRequest.getParameter("display_look")){
	    ctx.getGUIContext().buildLook(fcRequest.getParameter("display_look"));
	}

	//*****************************************************************************************************//
	//-- HTML OUTPUT                                                                                     --//
	//*****************************************************************************************************//

	boolean isBidi=false;
	// Bidi locales get dir="RTL" on the html element.
	isBidi = LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale());
     out.write("\n\n<html ");
	if(isBidi){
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


    
    
    // Timeout in seconds, 1800 by default; the warning fires one sixth of it before expiry. With
    // 1800, iWarn is 300, the script timers run every (1800-300)*1000 = 1500000 ms, and the
    // message shows 300/60 = 5 minutes. Integer division means a timeout of 100 gives iWarn 16 and
    // a message of 0 minutes.
    int iTimeout = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
    int iWarn = iTimeout / 6;
    
    // The emitted script checks how long ago the last post was. Once the warning point is reached
    // it asks the user whether to keep the session. If the user agrees, it submits a form to
    // /blank.jsp through a hidden iframe on IE4 or through a small popup window on other browsers,
    // then schedules the next check. Otherwise the check is rescheduled for the time that remains.
    out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print( (iTimeout - iWarn) * 1000 );
    out.write(")\n        {\n            if (window.confirm(\"");
    out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{(iWarn / 60)+""}) );
    out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (iTimeout - iWarn) * 1000 );
    out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (iTimeout - iWarn) * 1000 );
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print( (iTimeout - iWarn) * 1000 );
    out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
    out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{(iWarn / 60)+""}) );
    out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (iTimeout - iWarn) * 1000 );
    out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (iTimeout - iWarn) * 1000 );
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (iTimeout - iWarn) * 1000 );
    out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (iTimeout - iWarn) * 1000 );
    out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
    out.print(UtilBean.getToolbarPos(ctx));
    out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    // Build the path of the active page from the menu hierarchy
    StringBuffer sbPath = new StringBuffer();
    // sbLinks holds the breadcrumb cells and grows at the front as the loop climbs the menu tree.
    // sbPath wraps those cells in a one-row table.
    StringBuffer sbLinks = new StringBuffer();
    TopMenu2 menu = ctx.getMenu(subMenu);
    IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());

    sbPath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    sbLinks.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    sbLinks.append("<b><font color='#111111'>");
    sbLinks.append(menu.getMainPageName(ctx));
    sbLinks.append("</font></b></td>");

    // Walk up to the top menu, putting a link for each parent in front
    while (menu.getParentMenu() != null)
    {
        menu = menu.getParentMenu();
        // The top menu shows its own name; the menus between it and the current page show their
        // main page name.
        String menuName = (null == menu.getParentMenu()) ? menu.getName() : menu.getMainPageName(ctx);
        // The old buffer is kept so it can be appended after the new parent cells, which is how
        // each parent ends up in front.
        StringBuffer sbPrevious = sbLinks;
        sbLinks = new StringBuffer();
        sbLinks.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        sbLinks.append(ctx.getPageURL(menu.getMainPageId()));
        sbLinks.append("'><b><font color='#111111'>");
        sbLinks.append(menuName);
        sbLinks.append("</font></b></a></td>");
        sbLinks.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
        sbLinks.append(sbPrevious);
    }
    sbPath.append(sbLinks);
    sbPath.append("</tr></table>");

    out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

    // Only pages flagged for adding are reported to the left frame's LastVisitedModule as a recent
    // link. The generated script checks each nested frame for null first, so a page opened outside
    // the frame set does nothing.
    if (ctx.getPageAddFlag(subMenu))
    {
        String pageLink = new StringBuffer()
                          .append("<a class=popupMenu target=rightframe href=\"")
                          .append(ctx.getPageURL(subMenu))
                          .append("\">")
                          .append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">")
                          .append(ctx.getPageTitle(subMenu))
                          .append("</td></a>")
                          .toString();

    out.write("\n   page_bookmark_mylinks_submenu_id = '");
    out.print(ctx.getPageId(subMenu));
    out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
    out.print(subMenu);
    out.write("', '");
    // The link HTML is escaped for JavaScript because it is written inside a single-quoted string
    // literal.
    out.print(StringUtils.escapeForJS(pageLink));
    out.write("');\n           }\n        }\n    }\n");
    }

    // Puts the breadcrumb table into the parent window's element path_of_active_page, when that
    // element exists.
    out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
    out.print(sbPath.toString());
    out.write("\";\n    }\n}\n\n</script>\n\n");

    // Hidden fields carry both the numeric page id and its string id for client-side scripts.
    out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
    out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

    // For an invalid context, a warning is shown in place of the script output, and valid is set
    // back to true so the session-scoped flag does not carry over to the next page.
    if (!ctx.isValid())
    {
        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
        out.println("You do not have privilege to access this page.<br>");
        out.println(ctx.getGUIContext().getLook().endParagraph());
        ctx.setValid(true);
    }
    else
    {

    out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
    // Message text is passed to the client renderer through JavaScript string literals, so it is
    // escaped the same way as the bookmark link.
    out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
    out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
    out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
    out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
    out.write("\n\n");

        String scriptName = StringUtils.checkString(fcRequest.getParameter("script_name"), null);
        String scriptPath = null;

        // A name with a ".." segment is treated like a missing name, so the path stays null and
        // the "Required information" message is shown. For "reports/sales.js" the path becomes the
        // scripts directory followed by "reports/sales.js".
        if (scriptName != null && !hasParentSegment(scriptName))
        {
            scriptPath = ((NonLocalizedEnum) DirectoriesEnum.TRIGO_APP_SCRIPTS_DIR_ENUM).str + scriptName;
        }

        if (scriptPath != null)
        {
            try
            {
                // When no document exists at the path, nothing is written and no message is shown.
                IDoc doc = ctx.getDocStoreMgr().get(scriptPath);
                if (doc != null)
                {
                    // The document's jsp-like attribute must be exactly "true" for the script to
                    // be parsed in JSP-like mode.
                    boolean jspLike = "true".equals(doc.getAttribute(((NonLocalizedEnum) DocAttrsEnum.ATTR_JSPLIKE_ENUM).toString(ctx)));
                    Script script = Script.getScript(ctx, doc.getContentReader(), jspLike);
                    if (script != null)
                    {
                        // Build the context the script runs with
                        HashMap hmContext = new HashMap();
                        hmContext.put(((common.enum_.Enum) ScriptContextEnum.HTTP_REQUEST_ENUM).db, fcRequest);
                        hmContext.put(((common.enum_.Enum) ScriptContextEnum.CTX_ENUM).db, ctx);
                        // Wraps the page writer with autoflush on, so the script's output lands in
                        // the page stream in the order it is written.
                        hmContext.put(((common.enum_.Enum) ScriptContextEnum.OUT_ENUM).db, new PrintWriter(out, true));
                        // Errors and warnings from the script go to one writer.
                        PrintWriter errWriter = ScriptUtils.getPrintWriter(new StringBuffer(), "Custom Page", "Name of page");
                        hmContext.put(((common.enum_.Enum) ScriptContextEnum.ERR_ENUM).db, errWriter);
                        hmContext.put(((common.enum_.Enum) ScriptContextEnum.WRN_ENUM).db, errWriter);
                        hmContext.put("remote_addr", fcRequest.getRemoteAddr());
                        hmContext.put("remote_host", fcRequest.getRemoteAddr());
                        hmContext.put("scheme", fcRequest.getScheme());
                        hmContext.put("protocol", fcRequest.getProtocol());
                        hmContext.put("is_secure", new Boolean(fcRequest.isSecure()));

                        // Request parameters, multiple values as a map
                        HashMap hmRequest = new HashMap();
                        Enumeration paramNames = fcRequest.getParameterNames();
                        while (paramNames.hasMoreElements())
                        {
                            String paramName = (String) paramNames.nextElement();
                            String[] paramValues = fcRequest.getParameterValues(paramName);
                            // A single value is stored as a String and several values as a map
                            // built by ScriptUtils. For ?a=1&b=2&b=3, a maps to "1" and b maps to
                            // a map of its two values.
                            Object paramValue = (paramValues.length == 1)
                                                ? paramValues[0]
                                                : ScriptUtils.buildHashMapFromArray(paramValues);
                            hmRequest.put(paramName, paramValue);
                            // Each parameter is also copied into the top-level script context
                            // under its own name, unless an entry of that name is already there.
                            // This happens before the response, request map
                            // and HTTP request entries are put, so those later puts replace any
                            // parameter with a matching key.
                            if (!hmContext.containsKey(paramName))
                            {
                                hmContext.put(paramName, paramValue);
                            }
                        }

                        hmContext.put(((common.enum_.Enum) ScriptContextEnum.HTTP_RESPONSE_ENUM).db, response);
                        hmContext.put(((common.enum_.Enum) ScriptContextEnum.REQUEST_ENUM).db, hmRequest);
                        hmContext.put(((common.enum_.Enum) ScriptContextEnum.HTTP_REQUEST_ENUM).db, fcRequest);

                        // Any exception from loading, parsing or running the script is caught
                        // below and replaced by one generic message; its details are not shown.
                        script.run(ctx, "Custom Page Script", hmContext);
                    }
                }
            }
            catch (Exception e)
            {
                out.println(UtilBean.showResult(ctx, "Error in rendering the custom page"));
            }
        }
        else
        {
            out.println(UtilBean.showResult(ctx, "Required information is not available to render the custom page"));
        }

    out.write("\n\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n\n\n<!-- start footer -->\n\n");

    }

        // Closes the Body span opened after the header.
        ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
        // The client time is measured from the initialTime variable set near the top of the page
        // until this script runs.
        out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
 
        // Any failure while stopping or reporting the timer is printed and dropped, so the footer
        // is still written.
        try
        {
        timer.stop();

            out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");

            AustinPerformance.update(subMenu, timer.getDiff()); 
        }
        catch (Throwable t)
        {
            t.printStackTrace();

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
    } catch (Throwable t)
        {
            String szError = new StringBuffer()
                                .append("<script language=\"JavaScript\">\n")
                                .append("top.document.location.href = \"")
                                .append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR))
                                .append("\"\n")
                                .append("</script>\n")
                                .toString();
    // Anything thrown while logging or formatting is ignored; the finally still prints szError,
    // either the redirect script or the stack trace.
    try {
        //Log the error
        if (!(t instanceof AustinException))
        {
            Logger.getLogger("jsp.footer").error("Not an AustinException", t);
        }

        //Print the error if exception visible flag is on
        if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
        {
            CharArrayWriter cw = new CharArrayWriter(1000);;
            PrintWriter pw = new PrintWriter(cw);
            t.printStackTrace(pw);
            szError = UtilBean.showError(ctx, cw.toString());
            pw.close();
        }
    }
    catch (Throwable e) { } 
    finally
    {
        out.println(szError);
    }
    
    
    } finally {
    
    // The first cleanUp clears database state left by the page. A transaction is then opened so
    // the perf log can be dumped and committed. If any step fails, the work is rolled back and
    // logged, and cleanUp runs again either way.
    try
    {


        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
    }
    catch (Throwable tt)
    {
        ctx.getDBContext().rollback();
        tt.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", tt);
    }
    finally
    { 
        ctx.getDBContext().cleanUp();
    }
    // Ends the thread registration made by registerJSP at the start of the inner try.
    FuzaoThread.unregisterThread();

}
    
// A forward URL can be set on the session's GUI context at any point during this request; it is
// followed only after the page and cleanup have finished.
if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())

   {

        StringBuffer tokens = new StringBuffer("");
        HashMap params = ctx.getGUIContext().getJSPForwardParams();

        if (null != params && params.size() > 0)
        {
          Iterator iterator = params.entrySet().iterator();
          int items = 0;

          while (iterator.hasNext())
          {
              Map.Entry entry = (Map.Entry) iterator.next();
              String key = (String) entry.getKey();
              String value = (String) entry.getValue();

              // The first entry starts the query with "?" and the rest use "&". For {id=5,
              // mode=edit} the result is "?id=5&mode=edit", in the HashMap's own iteration order.
              if (items == 0)
              {
                tokens.append("?")
                      .append(key)
                      .append("=")
                      .append(value)
                      .append("");
              }
              else
              {
                tokens.append("&")
                      .append(key)
                      .append("=")
                      .append(value)
                      .append("");
              }

              items = items + 1;
          }

        }
        // The query string's UTF-8 bytes are read back as ISO-8859-1, one char per byte, so "é"
        // (two UTF-8 bytes) becomes two chars. The stored base URL is not converted.
        String JSPForwardURL = new StringBuffer()
                               .append(ctx.getGUIContext().getJSPForwardURL())
                               .append(new String(tokens.toString().getBytes("UTF-8"), "ISO8859-1"))
                               .toString();
        // Cleared so the session-scoped context does not forward again on the next request.
        ctx.getGUIContext().setJSPForwardURL(null);

        // Drops the buffered page before forwarding. If the buffer has already been flushed,
        // clear() throws IOException, which the outer catch handles.
        out.clear();
        pageContext.forward(JSPForwardURL);


        return;

   }
    out.write("\n");
    out.write("\n");
    out.write("\n");
    } catch (Throwable t) {
	    // Clears any unflushed output and passes the error to the container's page exception
	    // handling.
	    out = _jspx_out;
	    if (out != null && out.getBufferSize() != 0)
		out.clearBuffer();
	    if (pageContext != null) pageContext.handlePageException(t);
    } finally {
    while (!_jspx_iaustin.empty()) ((Tag)_jspx_iaustin.pop()).release();
	// Always returns the page context to the factory, including after a forward or an early
	// return.
	if(_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
}
}
