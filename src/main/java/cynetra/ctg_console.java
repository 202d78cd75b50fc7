/*
 * Serves the catalog console page as a JSP servlet. It loads or creates the session-scoped
 * AustinContext, sends users without a valid security context to the login page, and checks page
 * privileges. It then writes the page head, including the session-timeout scripts and the
 * breadcrumb, and has CatalogConsole render the catalog table. Next it builds the action buttons
 * and emits JavaScript that checks each catalog's object-action ids before pointing a shared form
 * at the chosen target page. Every request ends by closing the perf log inside a DB transaction
 * and, when the engine has set one, forwarding to a queued URL with parameters.
 */
package cynetra;

import com.ibm.ccd.console.catalog.CatalogConsole;
import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.element.interfaces.INamed;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.error.AustinException;
import common.gendb.GenCtgVerVersion;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * All per-request state lives in locals of _jspService; the static fields are shared by every
 * request and instance of this servlet.
 */
public class ctg_console extends HttpJspBase {

    /**
     * Page identifier passed to every context lookup on this page: URL, title, page id,
     * privileges, menu, perf labels and the user-activity log row.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CTG_CONSOLE;
    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/content/jsp/ctg_console.jsp#1 $";
    static final String cvsTagName = "$Name:  $";

    /**
     * Action tokens written into both the button onClick handlers and the type comparisons inside
     * do_submit_obg; both sides read these fields, so one edit changes them together.
     */
    static String sCTGVIEW = "new_ctg_view";
    static String sATTR = "attr_ctg";
    static String sDIFF = "diff_ctg";
    static String sROLL = "roll_ctg";
    static String sDELE = "dele_ctg";
    static String sSEARCH = "search_ctg";
    static String sRICH_SEARCH = "rich_search_ctg";
    static String sIMPORT = "ctg_import";
    static String sEXPORT = "ctg_export";

    static Logger logger = Logger.getLogger("jsp.ctg_console");

    /**
     * Static flag checked twice around a lock on this, so _jspx_init runs once even when the first
     * requests arrive together.
     */
    static private boolean _jspx_inited = false;

    public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
    }

    /**
     * Single request entry point: the outer catch hands any Throwable to handlePageException, and
     * the outer finally releases the page context even after the early returns used for
     * forwarding.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
	throws java.io.IOException, ServletException {

	JspFactory _jspxFactory = null;
	javax.servlet.jsp.PageContext pageContext = null;
	javax.servlet.http.HttpSession session = null;
	javax.servlet.ServletContext application = null;
	javax.servlet.ServletConfig config = null;
	JspWriter out = null;
	Object page = this;


	try {

	    // The unsynchronized first test avoids taking the lock on every request; the second test
	    // inside the lock stops two threads that both passed the first test from initializing
	    // twice.
	    if (!_jspx_inited) {
		synchronized (this) {
		    if (!_jspx_inited) {
			_jspx_init();
			_jspx_inited = true;
		    }
		}
	    }
	    _jspxFactory = JspFactory.getDefaultFactory();
	    // This ISO-8859-1 content type is provisional; it is replaced with Const.CHARSET_VALUE
	    // further down while the output still sits in the page buffer.
	    response.setContentType("text/html;charset=ISO-8859-1");
	    // Arguments request a session, an 8192-char output buffer and auto-flush; the buffer is
	    // what lets out.clear() discard text before a forward.
	    pageContext = _jspxFactory.getPageContext(this, request, response,
                                          "", true, 8192, true);
	    application = pageContext.getServletContext();
	    config = pageContext.getServletConfig();
	    session = pageContext.getSession();
	    out = pageContext.getOut();
    out.write("<!--\n-- Northwind Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Northwind Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Northwind Corp.\n-->\n\n");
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
    out.write("\n\n");
    out.write("\n");
    out.write("\n\n");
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
 	// Disable caching of this JSP page.
	response.setHeader("Pragma", "no-cache" );
	// Together these three headers make the browser fetch the console again instead of showing a
	// stored copy; an Expires of -1 is treated as already expired.
	response.setHeader("Expires", "-1");
	response.setHeader("Cache-Control", "no-cache");

    out.write("\n\n");
 String setcontenttype = "text/html; charset=" + Const.CHARSET_VALUE; 
    out.write("\n\n");
 // Second setContentType with the configured charset overrides the earlier ISO-8859-1 value for
 // everything written from here on.
 response.setContentType(setcontenttype); 
    out.write("\n");
      common.context.AustinContext ctx = null; 
      // Locking the session keeps two concurrent requests of the same session from each creating
      // their own AustinContext; the one stored under "ctx" in session scope is shared by every
      // page that uses that key.
      synchronized (session) {
        ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){   
          try {
            ctx = (common.context.AustinContext) Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
          } catch (ClassNotFoundException exc) {
            // A missing class becomes an InstantiationException; either failure escapes to the
            // outer catch, which passes it to handlePageException.
            throw new InstantiationException(exc.getMessage());
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
    out.write("\n");
  // Wrap the request; a login request initializes the context from it.
        common.appsvr.current.context.FuzaoRequest freq  = new common.appsvr.current.context.FuzaoRequest(request);
        // The context is rebuilt from the request only when checkString yields a non-null value
        // for trigo_login, so a login post sets up identity before the validity check below.
        String bFirstEntry = StringUtils.checkString(freq.getParameter("trigo_login"),null); 
        if (null != bFirstEntry){ ctx.initializeContextFromRequest(freq); } 
        // Check the user for validity.
        if (!(((common.security.interfaces.ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())) {
            // A return URL is kept only for the secure-invoker page or a login post; in every
            // other case null is stored, so after login there is no jump back to this page.
            String fullURL = (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER ||
                bFirstEntry != null ) ? freq.getRequestURI()+"?"+freq.getQueryString() : null;
            ctx.getGUIContext().setJSPForwardURL(fullURL);
 			
    out.write("\n");
 // Buffered output is dropped before forwarding to the login page, and the return skips the rest
 // of the page, including the inner finally with its DB commit.
 out.clear(); pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + ""); 
 return; 
        }

	try
	{
            // Registration is undone by FuzaoThread.unregisterThread in the finally block below;
            // the reset and the "Page::" segment begun next are closed there by the matching end
            // call.
            FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
	    ctx.getPerfLog().reset();
	    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
	    boolean invalidPrivilege = false;
	    // Access fails when the user lacks the "<pageId>__view" object action and the page is not
	    // one of the listed exempt pages; the exempt pages never get the privilege flag set.
	    if ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
		(subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
		(!((common.security.interfaces.ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(common.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view"))) &&
		(subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
                (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
		(subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
		(subMenu != ResourceList.PAGE_OBJ_SIGN_OUT))
	    {
		invalidPrivilege = true;
	    }
	    // A page flagged as Austin-only is refused to any context where isAustin() is false, even
	    // if the privilege check passed.
	    boolean invalidPageForUser = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
	    if (invalidPrivilege || invalidPageForUser)
	    {
		// Page ids starting with HELP_ stay valid: for "HELP_X" indexOf returns 0 and nothing
		// changes, while "CTG_CONSOLE" gives -1 and the context is marked invalid.
		if ((ctx.getPageId(subMenu).indexOf("HELP_"))!=0)
		{
		    // Marking the context invalid sends rendering into the warning branch further down,
		    // which sets it valid again so later pages in the session are not blocked.
		    ctx.setValid(false);
		}
	    }
	    ctx.getGUIContext().setCurrentSubMenu(subMenu);
	    // Captured here for the activity-log row written below when the user is an Austin user.
	    int companyId = ctx.getCompanyId();
    out.write("\n\n");
    out.write("\n");
    out.write("\n");
    out.write("<!-- \n-- Northwind Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Northwind Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Northwind Corp.\n--> \n");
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
    out.write("\n\n<!-- i18n_begin by rmarlow, 2004-07-19 -->\n");
    out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by rmarlow, 2004-07-19 -->\n\n");
    out.write("\n");
    out.write("\n");
 // When GB18030 is enabled, the option popup uses the GB18030 font.
    String sGB18030font = "";
    // Only the exact value "on" switches the popup cell to the configured font; any other value,
    // or an unset key, leaves the style string empty.
    if (Configuration.getValue("GB18030_enabled", "off").equals("on"))
       sGB18030font = "style=\"font-family:宋体-18030\"";
 
    out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
    // The client-side show() first opens the popup at zero width to measure the option text's
    // scrollWidth, then reopens it at that width next to the select element.
    out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by kfenn, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
    out.print( sGB18030font);
    out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

// Process request query parameters
    AustinTimer austinTimer = new AustinTimer();
    // The locale parameter is split on underscores into language, country and variant: "fr_CA"
    // gives fr/CA/"", and "de" gives de/""/"". StringTokenizer skips empty tokens, so "_US" makes
    // "US" the language.
    if (null != freq.getParameter("locale"))
    {
	String l = freq.getParameter("locale");
	
	String country = "";
	String variant = "";
	String language = "";
	StringTokenizer st = new StringTokenizer(l, "_");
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
	ctx.getLocaleContext().setLocale(new java.util.Locale(language, country, variant));
    }

    // Bit 0 of the user's log flag turns on activity logging: a flag of 3 gives 3&1 = 1 and logs,
    // while a flag of 2 gives 0 and does not.
    if ((1&((IUserData) ctx.getSecurityContext()).getLogFlag()) ==1)
    {
	int iUserId = ((IUserData) ctx.getSecurityContext()).getUserId();
	int iCompanyId;
	// Austin users are logged under the context's current company; other users are logged under
	// the company in their own user data.
	if (ctx.isAustin())
	    iCompanyId = companyId;
	else
	    iCompanyId = ((IUserData) ctx.getSecurityContext()).getCompanyId();

	GenSecLogUseractivity he = new GenSecLogUseractivity(iUserId, iCompanyId, subMenu, new Date());
	GenSecLogUseractivityTable.insert(ctx, he);
    }

    ctx.getLocalContext().setPage(subMenu);
    // Header timing segment, closed by the end call just before the body segment starts.
    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
    // A display_look parameter rebuilds the look before its stylesheet is written into the head a
    // few lines below, so the switch takes effect on this very response.
    if (null != freq.getParameter("display_look"))
	ctx.getGUIContext().buildLook(freq.getParameter("display_look"));
    
    out.write("\n\n<html ");

    // The html element gets RTL direction only for locales that LocaleUtils reports as bidi
    // regions.
    if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()))
        out.write(" dir=\"RTL\" ");
    
    out.write(">\n<head>\n<title>");
    out.print( Tools.displayTitle(ctx, subMenu));
    out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
    out.print( Const.CHARSET_VALUE);
    out.write("\">\n\n");
    out.print( UtilBean.getHeadFont());
    out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
    out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
    out.write("\n\n");
    out.print( ctx.getGUIContext().getLook().getStyleSheet());
    out.write("\n\n");
    out.print( UtilBean.getAppFont(ctx));
    out.write("\n\n");
 // The warning fires one sixth of the session timeout early. With the default 1800 s,
 // msdiffwarning is 300, the timers fire after (1800-300)*1000 = 1500000 ms, and the message says
 // 300/60 = 5 minutes. With a value below 6, the integer division leaves 0.
 int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"),1800); int msdiffwarning = maxInactiveInterval/6; 
    // Each generated timer function compares the time since the last post with the threshold. Past
    // it, the user is asked to confirm, a reset form is submitted to /blank.jsp and the timer is
    // re-armed; otherwise the timer is re-armed for the remaining time only.
    out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print( (maxInactiveInterval-msdiffwarning)*1000);
    out.write(")\n        {\n            if (window.confirm(\"");
    out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {msdiffwarning/60 + ""}));
    out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (maxInactiveInterval-msdiffwarning)*1000 );
    out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (maxInactiveInterval-msdiffwarning)*1000 );
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print( (maxInactiveInterval-msdiffwarning)*1000);
    out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
    out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {msdiffwarning/60 + ""}));
    out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (maxInactiveInterval-msdiffwarning)*1000 );
    out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (maxInactiveInterval-msdiffwarning)*1000 );
    // IE4 browsers submit the reset form into a hidden zero-size iframe; other browsers get a
    // small popup window that writes its own form and script, then closes.
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (maxInactiveInterval-msdiffwarning)*1000 );
    out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (maxInactiveInterval-msdiffwarning)*1000 );
    out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
    out.print( UtilBean.getToolbarPos(ctx));
    out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
 // Breadcrumb built bottom-up. It starts with the current page's bold, unlinked name, then walks
 // parent menus, each time putting a linked cell and a separator in front of the previous buffer.
 // For menus A > B > C this yields A, B, C in that order; the topmost menu shows getName() instead
 // of its main page name.
 StringBuffer path_text = new StringBuffer(); StringBuffer mainBuffer = new StringBuffer(); TopMenu2 topMenuCur = ctx.getMenu(subMenu); IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(topMenuCur.getColorSchemeName()); path_text.append("<table cellspacing=0 cellpadding=1 border=0> <tr> "); mainBuffer.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>"); mainBuffer.append("<b><font color='#111111'>"); mainBuffer.append(topMenuCur.getMainPageName(ctx)); mainBuffer.append("</font></b></td>"); while (topMenuCur.getParentMenu() != null) { topMenuCur = topMenuCur.getParentMenu(); String navName = (null == topMenuCur.getParentMenu()) ? topMenuCur.getName() : topMenuCur.getMainPageName(ctx); StringBuffer prevBuffer = mainBuffer; mainBuffer = new StringBuffer(); mainBuffer.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='"); mainBuffer.append(ctx.getPageURL(topMenuCur.getMainPageId())); mainBuffer.append("'><b><font color='#111111'>"); mainBuffer.append(navName); mainBuffer.append("</font></b></a></td>"); mainBuffer.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>"); mainBuffer.append(prevBuffer); } path_text.append(mainBuffer); path_text.append("</tr></table>"); 
    out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 // We're in a JSP, and a menu item belongs on the menu, so lets add it
        if (ctx.getPageAddFlag(subMenu)) {
            StringBuffer addbuffer = new StringBuffer();
            addbuffer.append("<a class=popupMenu target=rightframe href=\"");
            addbuffer.append(ctx.getPageURL(subMenu));
            addbuffer.append("\">");
	    addbuffer.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
            addbuffer.append(ctx.getPageTitle(subMenu));
	    addbuffer.append("</td></a>");
            out.write("\n   page_bookmark_mylinks_submenu_id = '");
    out.print( ctx.getPageId(subMenu) );
    out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
    out.print( subMenu );
    out.write("', '");
    out.print( StringUtils.escapeForJS(addbuffer.toString()) );
    out.write("');\n           }\n        }\n    }\n");
 
        } 
    // The breadcrumb HTML is placed into the parent window's path_of_active_page element when both
    // the parent and that element exist.
    out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
    out.print( path_text.toString());
    out.write("\";\n    }\n}\n\n</script>\n\n");
// Hidden fields carry both the numeric page id and its string id in the output.
out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");
	    // Header timing ends and body timing begins; the body segment is closed after both the
	    // valid and the warning branch.
	    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
	    ctx.getPerfLog().begin("Page::Body::" +ctx.getPageURL(subMenu));
	    if (ctx.isValid()) {
    // Messages are JS-escaped before going into double-quoted string literals of the SMARTRENDERER
    // object.
    out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
    out.print( StringUtils.escapeForJS( ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
    out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
    out.print( StringUtils.escapeForJS( ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
    out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
    out.write("\n\n");
    out.write("\n");
    out.write("\n<script src=\"/js/includefiles/cynetra/ctg_console_jsp_include.jsp\"></script>\n");
    out.write("\n\n");
    out.write("\n");
    // The row context menu calls do_submit_obg directly with the row's catalog id instead of
    // reading the radio selection, but still passes through the same permission checks.
    out.write("\n<script language=\"JavaScript\">\n\nfunction showContextMenu(ctgId)\n{\n    var menuItems = [new MenuItem('");
    out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SEARCH).toString());
    out.write("', function() { do_submit_obg('");
    out.print( sSEARCH );
    out.write("', \"\" + ctgId); }),\n                     new MenuItem('");
    out.print( ctx.getMessage(ResourceList.GENERAL_INFO_DIFFERENCES).toString());
    out.write("', function() { do_submit_obg('");
    out.print( sDIFF );
    out.write("', \"\" + ctgId); }),\n                     new MenuItem('");
    out.print( ctx.getMessage(ResourceList.GENERAL_INFO_ROLLBACK).toString());
    out.write("', function() { do_submit_obg('");
    out.print( sROLL );
    out.write("', \"\" + ctgId); }),\n                     new MenuSeparator(),\n                     new MenuItem('");
    out.print( ctx.getMessage(ResourceList.GENERAL_INFO_PROPERTIES).toString());
    out.write("', function() { do_submit_obg('");
    out.print( sATTR );
    out.write("', \"\" + ctgId); })];\n\n    showMenu(menuItems);\n}\n\n</script>\n\n\n");

	// Make a console
	CatalogConsole cc = new CatalogConsole(ctx, freq, out, subMenu);
	// The console writes straight to out; everything printed between startTableForm and
	// endTableForm, including the hidden fields below, lands inside the table form that the
	// scripts call table_bean_form.
	cc.startTableForm();

	// Display the HTML table and buttons.
	cc.display();

	// Per-catalog privileges and catalogs with children, used by the scripts below.
	Map hm = cc.getCatalogPrivileges();
	StringBuffer catalogsWithChildren = cc.getCatalogsWithChildren();

	BackLink bl = new BackLink(freq);
	// Registers this console as the return target with the console's current parameters; backLink,
	// not bl, is what gets written into the forms and passed to the web actions.
	BackLink backLink = bl.addNewLink(Tools.getURL(ctx, subMenu),
			  ctx.getMessage(ResourceList.GENERAL_INFO_CATALOG_CONSOLE).toString(),
			  cc.getBackLinkParameters());
	// The new-catalog button is added unconditionally; every other action button requires at least
	// one row, since each of them works on the selected radio.
	ButtonList bl2 = new ButtonList();
	bl2.addButton(new common.web.webactions.gen.NewCatalogWA(ctx).getSubmit(
	    ctx.getImage(ResourceList.COMMON_IMAGE_NEW_BUTTON_LONG), true));
        
	if (cc.getTotalRows() > 0)
	{
	    // Each button's onClick calls submit_action_form_obg with one action token; returning
	    // false stops the browser from submitting the form itself.
	    bl2.addButton(UtilBean.getSubmitButtonJS(ctx,
	    	ctx.getImage(ResourceList.CATALOG_IMAGE_EDIT_CTG_ATTRIBS),
	    	ctx.getMessage(ResourceList.CONSOLE_INFO_EDIT_CATALOG_ATTRIBUTES).toString(),
	    	new StringBuffer().append("onClick='submit_action_form_obg(\"").append(sATTR).append("\"); return false'").toString(),
	    	true, ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_ATTRIBUTES).toString()));
 
	    bl2.addButton(UtilBean.getSubmitButtonJS(ctx,
	    	ctx.getImage(ResourceList.COMMON_IMAGE_DIFFERENCE_BUTTON),
	    	ctx.getMessage(ResourceList.CONSOLE_INFO_COMPARE_TWO_CATALOG_VERSIONS).toString(),
	    	new StringBuffer().append("onClick='submit_action_form_obg(\"").append(sDIFF).append("\"); return false'").toString(),
	    	true, ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_DIFFERENCES).toString()));
 
	    bl2.addButton(UtilBean.getSubmitButtonJS(ctx,
	    	ctx.getImage(ResourceList.COMMON_IMAGE_ROLLBACK_BUTTON),
	    	ctx.getMessage(ResourceList.CONSOLE_INFO_ROLLBACK_TO_PREVIOUS_VERSION).toString(),
	    	new StringBuffer().append("onClick='submit_action_form_obg(\"").append(sROLL).append("\"); return false'").toString(),
	    	true, ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_ROLLBACK).toString()));
 
    	   bl2.addButton(UtilBean.getSubmitButtonJS(ctx,
		ctx.getImage(ResourceList.COMMON_IMAGE_SEARCH_BUTTON),
		ctx.getMessage(ResourceList.CONSOLE_INFO_SEARCH_SELECTED_CATALOG).toString(),
		new StringBuffer().append("onClick='submit_action_form_obg(\"").append(sSEARCH).append("\"); return false'").toString(),
		true, ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_SEARCH).toString()));
 
    	 bl2.addButton(UtilBean.getSubmitButtonJS(ctx,
        	ctx.getImage(ResourceList.COMMON_IMAGE_SEARCH_EXAMPLE_BUTTON),
        	ctx.getMessage(ResourceList.CONSOLE_INFO_SEARCH_BY_EXAMPLE_THE_SELECTED_CATALOG_IN_NEW_DATA_ENTRY_SCREEN).toString(),
        	new StringBuffer().append("onClick='submit_action_form_obg(\"").append(sRICH_SEARCH).append("\"); return false'").toString(),
        	true, ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_RICH_SEARCH).toString()));
 
	    bl2.addButton(UtilBean.getSubmitButtonJS(ctx, 
        	ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG),
        	ctx.getMessage(ResourceList.CONSOLE_INFO_DELETE_SELECTED_CATALOG).toString(),
        	new StringBuffer().append("onClick='submit_action_form_obg(\"").append(sDELE).append("\"); return false'").toString(),
        	true, ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_DELETE).toString()));

	    bl2.addButton(UtilBean.getSubmitButtonJS(ctx, 
        	ctx.getImage(ResourceList.COMMON_IMAGE_CAT_VIEWS_BUTTON),
        	ctx.getMessage(ResourceList.CONSOLE_INFO_CREATE_NEW_VIEW).toString(),
        	new StringBuffer().append("onClick='submit_action_form_obg(\"").append(sCTGVIEW).append("\"); return false'").toString(),
        	true, ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_VIEWS).toString()));

	    bl2.addButton(UtilBean.getSubmitButtonJS(ctx, 
        	ctx.getImage(ResourceList.CATALOG_IMAGE_CATALOG_CONSOLE_IMPORT),
        	ctx.getMessage(ResourceList.CONSOLE_INFO_IMPORT_INTO_SELECTED_CATALOG).toString(),
        	new StringBuffer().append("onClick='submit_action_form_obg(\"").append(sIMPORT).append("\"); return false'").toString(),
        	true, ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_IMPORT).toString()));

	    bl2.addButton(UtilBean.getSubmitButtonJS(ctx, 
        	ctx.getImage(ResourceList.CATALOG_IMAGE_CATALOG_CONSOLE_EXPORT),
        	ctx.getMessage(ResourceList.CONSOLE_INFO_EXPORT_FROM_SELECTED_CATALOG).toString(),
        	new StringBuffer().append("onClick='submit_action_form_obg(\"").append(sEXPORT).append("\"); return false'").toString(),
        	true, ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_EXPORT).toString()));


    out.write("\n\n");
    out.write("\n        ");
    out.print( backLink.getIntoForm());
    // Hidden inputs filled by do_submit_obg before submitting; the script refers to them by these
    // exact names.
    out.write("\n        <input type=hidden name=doit>\n        <input type=hidden name=catalog_id>\n        <input type=hidden name=ctg_id>\n        <input type=hidden name=ctr_id>\n        <input type=hidden name=ctg_version value='");
    out.print( 999999999);
    out.write("'>\n\n");
	}

	cc.endTableForm();
	
	// A version listing is shown when doit is "ver_view". With no selected catalog, the catalog_id
	// parameter is used, falling back to -1 when it is absent.
	if (cc.getStringParameter("doit", "").equals("ver_view"))
	{
	    out.print("<p>");
	    ICatalog c = cc.getSelectedCatalog();
	    if (c == null) // if nothing is selected
		c = ctx.getCatalogMgr().getCatalogById(cc.getIntParameter("catalog_id", -1));

	    String headerNames[] = { "Tag Name", "Type", "Date" };
	    TableBean versions = new TableBean(freq, ctx, subMenu,
				   ctx.getMessage(ResourceList.CONSOLE_INFO_VERSION_SUMMARY_CATALOG).toString() + "'" + ((INamed)c).getName() + "'",
				   headerNames.length, headerNames, null, "");
	    // Each version summary entry becomes one row of name, type and date text, in the order the
	    // catalog manager returns them.
	    ArrayList versionSummary = ctx.getCatalogMgr().getVersionSummaryForObject(c);
	    for (int i = 0; i < versionSummary.size(); i++)
	    {
		GenCtgVerVersion version = (GenCtgVerVersion)versionSummary.get(i);
		versions.addRow(new String[] { version.getName(), version.getType(), version.getDate().toString() });
	    }
	    out.println(versions.displayTable());
	}

	// Display backbutton, and spit out buttonlist
	bl2.addButton(ctx, bl);
	out.println(ctx.getGUIContext().getLook().getScroller(subMenu, bl2));

    out.write("\n\n");
    out.print( bl2);
    out.write("\n\n\n");
    // Each web action writes its own form and script, all bound to the same backLink, so their
    // target pages can return to this console.
    out.print( common.web.webactions.gen.ViewSpecWA.getFormAndJS(ctx, backLink));
    out.write("\n");
    out.print( common.web.webactions.gen.NewCatalogWA.getFormAndJS(ctx, backLink));
    out.write("\n");
    out.print( common.web.webactions.gen.EditCategoryTreeWA.getFormAndJS(ctx, backLink));
    out.write("\n");
    out.print( common.web.webactions.gen.EditObjectGroupWA.getFormAndJS(ctx, backLink));
    out.write("\n");
    out.print( common.web.webactions.gen.CatalogAttributeSearchWA.getFormAndJS(ctx, backLink));
    out.write("\n\n");
    out.print( common.web.webactions.gen.CatalogInheritanceRulesWA.getFormAndJS(ctx, backLink));
    out.write("\n");
    out.print( common.web.webactions.gen.EditCatalogViewWA.getFormAndJS(ctx, backLink));
    // The radio-selection helpers read radio group radio_ctg_id; with nothing selected they show
    // the select-catalog error and stop, and get_selected_catalog returns null.
    out.write("\n\n\n<script language=\"JavaScript\">\n\n// ===========================================================================\n// checkbox related stuff\n// ===========================================================================\n\nfunction get_selected_catalog() {\n    var f = document.table_bean_form;\n    var sel_radio = get_selected_radio(f.radio_ctg_id);\n\n    if (sel_radio == null)\n    {\n        showError(\"");
    out.print( ctx.getMessage(ResourceList.CATALOG_ERROR_SELECT_CATALOG).toString());
    out.write("\");\n        return null;\n    }\n    else\n    {\n        return sel_radio.value;\n    }\n}\n\nfunction submit_action_form(type)\n{\n    var f = document.table_bean_form;\n    var sel_radio = get_selected_radio(f.radio_ctg_id);\n\n    if (sel_radio == null)\n    {\n        showError(\"");
    out.print( ctx.getMessage(ResourceList.CATALOG_ERROR_SELECT_CATALOG).toString());
    out.write("\");\n        return;\n    }\n    do_submit(type, sel_radio.value);\n}\n\nfunction submit_action_form_obg(type)\n{\n    var f = document.table_bean_form;\n    var sel_radio = get_selected_radio(f.radio_ctg_id);\n\n    if (sel_radio == null)\n    {\n        showError(\"");
    out.print( ctx.getMessage(ResourceList.CATALOG_ERROR_SELECT_CATALOG).toString());
    out.write("\");\n        return;\n    }\n    //alert(\"oacId = \" + type);\n    do_submit_obg(type, sel_radio.value);\n}\n\nfunction getCtgOacs(ctg_id)\n{\n    switch (ctg_id)\n    {\n        ");
   // Each catalog id becomes a case returning its action ids wrapped in colons: the set {3, 7}
   // gives ":3::7:". The keys must be Strings and the values HashSets of Integer; any other type
   // throws a ClassCastException, which the catch below handles.
   for (Object oa: hm.keySet()) {
                   String s = (String)oa;
                   HashSet oacs = (HashSet)hm.get(oa);
            out.println("        case \"" + s + "\":\n");
                   String oac_s = "";
                   for (Object ii: oacs) {
                       oac_s = oac_s + ":" + ((Integer)ii).toString() + ":";
                   }
            out.println("            return \"" + oac_s + "\";");
           }
           
    // Membership is tested with ":" + oac + ":" so that id 7 does not match ":17:"; a catalog
    // missing from the switch gets "" and every check on it fails.
    out.write("\n        default:\n            return \"\";\n    }\n}\n\nfunction checkObjectActionAccess(ctg_id, oac)\n{\n    object_actions = getCtgOacs(ctg_id);\n    // alert(\"object_actions = \" + object_actions + \" oac = \" + oac);\n    if (object_actions.indexOf(\":\" + oac + \":\") < 0)\n    {\n        showError(\"");
    out.print( ctx.getMessage(ResourceList.CONSOLE_INFO_CATALOG_ACCESSCONTROLGROUP_NOT_PERMIT_PERFORM_OPERATION_ON_CATALOG).toString());
    // Resets doit, copies the catalog id into catalog_id and ctg_id, and replaces the @CTG_ID@
    // token in the sBackLink field so the target page returns to the chosen catalog. Then it picks
    // the form action by type and submits at the end.
    out.write("\");\n        return false;\n    }\n    else\n    {\n        return true;\n    }\n}\n\nfunction do_submit_obg(type, ctg_id, ctr_id)\n{\n    var f = document.table_bean_form;\n    f.doit.value = '';\n    f.catalog_id.value = ctg_id;\n    f.ctg_id.value = ctg_id;\n\n    f.");
    out.print("sBackLink");
    out.write(".value = f.");
    out.print("sBackLink");
    out.write(".value.replace(\"@CTG_ID@\", encodeForBackLink(ctg_id));\n    if (type == '");
    out.print( sCTGVIEW );
    out.write("')\n    {\n        if (checkObjectActionAccess(ctg_id, \"");
    out.print( ObjectActionInfo.Catalog__edit_catalog_views);
    // Differences and search each need both view_items and their own action id; attributes,
    // rollback and delete each need one action id.
    out.write("\") == false)\n        {\n            return false;\n        }\n        return new_viewform();\n    }\n    else if (type == '");
    out.print( sATTR );
    out.write("')\n    {\n        if (checkObjectActionAccess(ctg_id, \"");
    out.print( ObjectActionInfo.Catalog__attributes );
    out.write("\") == false)\n        {\n            return false;\n        }\n        f.action = '");
    out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CATALOG_DETAIL));
    out.write("';\n    }\n    else if (type == '");
    out.print( sDIFF );
    out.write("')\n    {\n        if ((checkObjectActionAccess(ctg_id, \"");
    out.print( ObjectActionInfo.Catalog__view_items);
    out.write("\") == false) || (checkObjectActionAccess(ctg_id, \"");
    out.print( ObjectActionInfo.Catalog__differences);
    out.write("\") == false))\n        {\n            return false;\n        }\n        f.action = '");
    out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_DIFFERENCES));
    out.write("';\n    }\n    else if (type == '");
    out.print( sROLL );
    out.write("')\n    {\n        if (checkObjectActionAccess(ctg_id, \"");
    out.print( ObjectActionInfo.Catalog__rollback);
    out.write("\") == false)\n        {\n            return false;\n        }\n        f.action = '");
    out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_ROLLBACK));
    out.write("';\n    }\n    else if (type == '");
    out.print( sDELE );
    out.write("')\n    {\n        if (checkObjectActionAccess(ctg_id, \"");
    out.print( ObjectActionInfo.Catalog__delete);
    out.write("\") == false)\n        {\n            return false;\n        }\n        f.action = '");
    out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_DELETE));
    // Delete additionally refuses catalogs listed as having children and asks for confirmation;
    // either refusal returns before f.submit().
    out.write("';\n        var s = checkIfChild(ctg_id);\n        if (s != \"\")\n        {\n            showError(s);\n            return;\n        }\n        //if (!confirm(CATALOG_INFO_DELETE_SELECTED_CATALOG_JS))\n        //i18n_begin by bvoss\n        if (!confirm(CTG_CONSOLE.DELETE_SELECTED_CATALOG_JS))\n        //i18n_end\n            return;\n    }\n    else if (type == '");
    out.print( sSEARCH );
    out.write("')\n    {\n        if ((checkObjectActionAccess(ctg_id, \"");
    out.print( ObjectActionInfo.Catalog__view_items);
    out.write("\") == false) || (checkObjectActionAccess(ctg_id, \"");
    out.print( ObjectActionInfo.Catalog__search);
    out.write("\") == false))\n        {\n            return false;\n        }\n        f.action = '");
    out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_FULL_SEARCH));
    out.write("';\n    }\n    else if (type == '");
    out.print( sRICH_SEARCH );
    out.write("')\n    {\n        if (checkObjectActionAccess(ctg_id, \"");
    out.print( ObjectActionInfo.Catalog__search);
    // Rich search refuses a catalog whose ctg_lock_<id> field exists in the form, and sets doit to
    // the data-entry search token before submitting.
    out.write("\") == false)\n        {\n            return false;\n        }\n\n        // if lock is defined, then do not allow rich search -> popup error msg\n        var lock_name = \"ctg_lock_\"+ctg_id;\n        if (f[lock_name] != f.UNDEFINED)\n        {\n            showError(\"Rich Search unavailable: Selected catalog is locked.\");\n            return false;\n        }\n\n        f.action = '");
    out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ITEM_DATA_ENTRY));
    out.write("';\n        f.doit.value = '");
    out.print( common.web.webactions.gen.SearchCatalogInDataEntryScreenWA.DOIT );
    out.write("';\n    }\n    else if (type == '");
    out.print( sIMPORT );
    // Import and export only set the target page here, with no object-action check inside this
    // function; an unknown type alerts and returns without submitting.
    out.write("')\n    {\n        f.action = '");
    out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_FEEDS_MAIN));
    out.write("';\n    }\n    else if (type == '");
    out.print( sEXPORT );
    out.write("')\n    {\n        f.action = '");
    out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_SYNDICATION_MAIN));
    // The child list is split on '|' and compared to the id; a match returns the child-catalog
    // message that the delete branch shows.
    out.write("';\n    }\n    else\n    {\n        alert (\"invalid type: \" + type);\n        return;\n    }\n    f.submit();\n}\nfunction checkIfChild(ctg_id)\n{\n\n    var catalogsWithChildren = \"");
    out.print( catalogsWithChildren.toString());
    out.write("\";\n    var catalogIdArray = new Array();\n    catalogIdArray = catalogsWithChildren.split('|');\n    for (var i = 0; i < catalogIdArray.length; ++i)\n    {\n        if (catalogIdArray[i] == ctg_id)\n            return '");
    out.print( ctx.getMessage(ResourceList.CONSOLE_INFO_CATALOG_CHILD_CATALOGS_DELETE_CHILD_CATALOGS).toString());
    // The view type ends up here: new_viewform submits views_form with sequence 2 and doit
    // new_view, not the table form.
    out.write("';\n    }\n\n    return \"\";\n}\n\nfunction new_viewform()\n{\n    var g = document.table_bean_form;\n    var sel_radio = get_selected_radio(g.radio_ctg_id);\n    if (sel_radio == null)\n    {\n        showError('You must select a catalog.');\n        return;\n    }\n    var f = document.views_form;\n    f.catalog_id.value = sel_radio.value;\n    f.sequence.value=2;\n    f.doit.value = 'new_view';\n    f.action = '");
    out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTG_VIEW));
    // view_sel fills defview_form, which posts back to this page with doit save_defaultview.
    out.write("';\n    f.submit();\n}\nfunction view_sel(ctgid,view_name,iViewId)\n{\n    var f = document.defview_form;\n    f.catalog_id.value=ctgid;\n    f.viewname.value=view_name;\n    f.viewid.value=iViewId;\n    f.doit.value = 'def_view';\n    f.submit();\n}\n\n</script>\n\n");
        cc.displayReloadForm(); 
    out.write("\n\n<form method=\"post\" name=\"views_form\">\n");
    out.print( backLink.getIntoForm() );
    out.write("\n<input type=hidden name=doit value=>\n<input type=hidden name=viewname value=>\n<input type=hidden name=viewid value=>\n<input type=hidden name=catalogname value=>\n<input type=hidden name=catalog_id value=>\n<input type=hidden name=sequence value=>\n</form>\n\n<form method=\"post\" name=\"defview_form\" action=\"");
    out.print( Tools.getURL(ctx, subMenu));
    out.write("\">\n<input type=hidden name=doit value=save_defaultview>\n<input type=hidden name=catalogname value=>\n<input type=hidden name=container_type value=''>\n<input type=hidden name=catalog_id value=>\n<input type=hidden name=viewname value=>\n<input type=hidden name=viewid value=>\n\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n\n\n<!-- start footer -->\n\n");
	    } // if ctx.isValid()
	    else {
		// Warning branch for invalid contexts; resetting valid afterwards keeps the refusal
		// limited to this request.
		out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
		out.println("You do not have privilege to access this page.<br>");
		out.println(ctx.getGUIContext().getLook().endParagraph());
		ctx.setValid(true);
	    } // if ctx.isvalid()
	    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
    // Client time is measured from initialTime, set in the head script; server time comes from
    // austinTimer, created before request parameters were processed.
    out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
 // Timing failures are caught and printed so they cannot break the rest of the footer.
 try {
                austinTimer.stop(); out.println("sPerformance += \"[Server (ms): " + austinTimer.getDiff() + "]\";"); AustinPerformance.update(subMenu,austinTimer.getDiff());
            } catch (Throwable gone) {
                gone.printStackTrace();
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
	}
	catch(Throwable t) {
	    // By default the error output is a script that sends the top window to the static error
	    // page.
	    String sStaticErrorLink = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)  +"\"\n</script>\n";
		try {
			// Only errors that are not AustinException are logged here.
			if (!(t instanceof AustinException)) {
			    Logger.getLogger("jsp.footer").error("Not an AustinException", t);
    		}
    		// When exception_visible is "true" and the user is an Austin user, the stack trace is
    		// rendered instead of the redirect; any failure while building it is swallowed, and
    		// the finally still prints whichever link was set.
    		if ("true".equals(Configuration.getValue("exception_visible","")) &&  ctx.isAustin()) {
	    		CharArrayWriter baos = new CharArrayWriter(1000);
    			PrintWriter pw = new PrintWriter(baos);
				t.printStackTrace(pw);
				String error = baos.toString();
			    sStaticErrorLink = UtilBean.showError(ctx,error);
    			pw.close();
    		}			
    	} catch (Throwable gone){
     	} finally {
		    out.println(sStaticErrorLink);
	    }
        }
        finally {
            // cleanUp is called before ending the perf log. The dump runs inside its own
            // transaction, which is committed on success and rolled back on failure. cleanUp runs
            // again in every case, and the thread registration made at the top is undone after.
            try {
                ctx.getDBContext().cleanUp();
                ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                ctx.getDBContext().useTransaction();
                ctx.getPerfLog().dump();
                ctx.getDBContext().commit();
            } catch (Throwable t) {
                ctx.getDBContext().rollback();
		t.printStackTrace();
                Logger.getLogger("jsp.footer").error("Performance: rollback", t);
            } finally {
		ctx.getDBContext().cleanUp();
           }
            FuzaoThread.unregisterThread();
        }    // forward to the URL set by the engine, with its parameters
    // After the page has been written, a forward URL set by the engine replaces it. Parameters are
    // joined as "?a=1&b=2", in whatever order the HashMap iterates, with no encoding applied.
    if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
	StringBuffer URLParams = new StringBuffer("");
	HashMap jspForwardParams = ctx.getGUIContext().getJSPForwardParams();
	if (null != jspForwardParams && jspForwardParams.size() > 0) {
	    int paramCounter = 0;
	    Iterator iter = jspForwardParams.entrySet().iterator();
	    while (iter.hasNext()) {
		Map.Entry entry = (Map.Entry) iter.next();
		String param = (String) entry.getKey();
		String val = (String) entry.getValue();
		if (paramCounter == 0) {
		    URLParams.append("?" +  param + "=" + val + "");
		} else {
		    URLParams.append("&" +  param + "=" + val + "");
		} paramCounter++;
	    }
	}
	// The parameter text is turned into UTF-8 bytes, and each byte is read back as one ISO-8859-1
	// character.
	String fullForwardURLWithParams = ctx.getGUIContext().getJSPForwardURL() + new String(URLParams.toString().getBytes("UTF-8"),"ISO8859-1");
	// The stored forward URL is cleared first, so the next request on this session does not
	// forward again.
	ctx.getGUIContext().setJSPForwardURL(null);
 out.clear(); pageContext.forward(fullForwardURLWithParams); 
 return; 
    }
    out.write("\n");
    out.write("\n");
    out.write("\n");
    } catch (Throwable t) {
	    // Buffered partial output is discarded before the container's error handling renders the
	    // exception.
	    if (out != null && out.getBufferSize() != 0)
		out.clearBuffer();
	    if (pageContext != null) pageContext.handlePageException(t);
    } finally {
	// Runs even after forwards and errors, returning the page context to the factory that created
	// it.
	if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
}
}
