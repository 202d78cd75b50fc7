/*
 * Serves the page that creates or edits an inheritance rule and then links the rule to target
 * containers and attribute groups. _jspService checks that the session's AustinContext is logged
 * in and allowed to view the page, then writes the shared header, breadcrumb and session-timeout
 * script. The rule is chosen through a SelectBeanManager wizard of four select beans, seeded from
 * the rule_id, ctg_id or ctr_id request parameters. A post with doit=save replaces the rule's
 * targets and groups inside one database transaction. The target and group pickers are written as
 * a form whose hidden fields the saveTargets script fills before posting back to this page.
 */
package cynetra;

import com.ibm.ccd.content.common.InheritanceRulesMgr;
import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.content.view.InheritanceView;
import com.ibm.ccd.element.common.AttrGroup;
import com.ibm.ccd.element.common.InheritanceRule;
import com.ibm.ccd.element.interfaces.IAttrGroup;
import com.ibm.ccd.element.interfaces.IContainer;
import com.ibm.ccd.element.interfaces.IUnique;
import com.ibm.ccd.element.interfaces.IVersioned;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.CatalogBean;
import common.austinBeans.CategoryTreeBean;
import common.austinBeans.ContainerTypeBean;
import common.austinBeans.StringBean;
import common.context.AustinContext;
import common.enum_.gen.ContainerTypeEnum;
import common.enum_.gen.DatabaseActionEnum;
import common.error.AustinException;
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
import common.selectBeans.ISelectBean;
import common.selectBeans.SelectBeanManager;
import common.selectBeans.SelectContainerType;
import common.selectBeans.SelectInheritanceCtg;
import common.selectBeans.SelectInheritanceCtr;
import common.selectBeans.SelectStringBean;
import common.util.AustinTokenizer;
import common.util.ButtonList;
import common.util.Checks;
import common.util.DelimitedStringTools;
import common.util.FuzaoThread;
import common.util.IdName;
import common.util.LocaleUtils;
import common.util.SessionBeanBasket;
import common.util.StringUtils;
import common.web.webactions.gen.ViewInheritanceRulesForCtgIdWA;
import common.web.webactions.gen.ViewInheritanceRulesForCtrIdWA;
import common.web.webobjects.JSEventHandler;
import common.web.webobjects.controls.SelectInputCtrl;

import java.beans.Beans;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspException;

/*************************************************************************
 * This JSP is used to create a new inheritance rule for a catalog/category
 * hierarchy and to associate attribute groups with that rule.
 *************************************************************************/
public class create_inheritance_rule extends HttpJspBase {

    // CVS Information 
    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/content/jsp/create_inheritance_rule.jsp#1 $";
    static final String cvsTagName = "$Name:  $";

    /**
     * Logs exceptions from the save step that are not validation failures, before the error
     * message is shown.
     */
    static Logger logger = Logger.getLogger("jsp.create_inheritance_rule"); 
    /**
     * This page's id drives every lookup below: access check, menu and breadcrumb, page URL,
     * performance-log keys and user-activity logging.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CREATE_INHERITANCE_RULE;

    // Cross-JSP Constants
    static final String sDOIT_SAVE="save";

    /**
     * Guards _jspx_init so that it runs once per class, using the double-checked block at the
     * start of _jspService.
     */
    private static boolean _jspx_inited = false;

    /**
     * Empty, so the one-time init step does no work, though the flag is still set.
     */
    public final void _jspx_init() throws JspException {
    }

	/**
	 * Handles each GET or POST. Steps run in this order: build the page context, find or create
	 * the session context, authenticate, authorize, render header and body, save if asked, write
	 * the footer, clean up, then apply any pending forward.
	 */
	public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response) throws java.io.IOException, javax.servlet.ServletException {
            javax.servlet.jsp.JspFactory _jspxFactory = null;
            javax.servlet.jsp.PageContext pageContext = null;
            javax.servlet.http.HttpSession session = null;
            javax.servlet.ServletContext application = null;
            javax.servlet.ServletConfig config = null;
            javax.servlet.jsp.JspWriter out = null;
            final create_inheritance_rule page = this;
            final java.lang.Object _jspx_page = null;
            // Holds tag handlers to release in the outermost finally; nothing in this page pushes
            // onto it, so the release loop finds it empty.
            final java.util.Stack _jspx_beanStack = new Stack();

            try {
                // The flag is checked again inside the lock so that two first requests arriving
                // together cannot both run the init.
                if (!_jspx_inited) {
                    synchronized(this) {
                        if (!_jspx_inited) {
                            _jspx_init();
                            _jspx_inited = true;
                        }
                    }
                }

                _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
                response.setContentType("text/html;charset=ISO-8859-1");
                // Requests a session, an 8192-byte output buffer and autoflush; the buffer is what
                // lets out.clear() discard output before a forward.
                pageContext = _jspxFactory.getPageContext(this, request, response,
                			"", true, 8192, true);
                application = pageContext.getServletContext();
                config = pageContext.getServletConfig();
                session = pageContext.getSession();
                out = pageContext.getOut();

                out.write("<!--\n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Acme Ltd.\n-->\n\n");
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
                out.write("\n\n");
                out.write("\n");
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
                // The three headers stop browsers and proxies from caching the page, so every
                // visit reaches the server and runs the checks below again.
                response.setHeader("Pragma","no-cache");
                response.setHeader("Expires","-1");
                response.setHeader("Cache-Control","no-cache");

                out.write("\n\n");
                out.write("\n\n");

    response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);
    out.write('\n');

AustinContext ctx = null;
// build the context
synchronized (session) {
    ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (ctx == null){
        //  The bean wasn't in the session; instantiate it
        try { 
            ctx = (common.context.AustinContext) Beans.instantiate(getClass().getClassLoader(), 
							      "common.context.AustinContext");
        }
        catch (ClassNotFoundException exc) {
            // The rethrown exception is caught by the outermost catch, which passes it to
            // handlePageException.
            throw new InstantiationException(exc.getMessage());
        }
        catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
        }
        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
}
	out.write('\n');
// All parameter reads below go through this wrapper instead of the raw request.
FuzaoRequest fReq = new FuzaoRequest(request);
// With null as the default, a missing trigo_login leaves the value null, so the context is
// re-initialised only when the parameter is present.
String trigoLogin = StringUtils.checkString(fReq.getParameter("trigo_login"),null);
if (null != trigoLogin) {
	ctx.initializeContextFromRequest( fReq);
}
// not authenticated: remember where to return and go to the login page
if ( !((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
    String nextURL = null;

    // save next url only for the secure invoker page or a trigo login
    if ( subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigoLogin) {
        nextURL = fReq.getRequestURI() + "?" + fReq.getQueryString();
    }
    // A null value clears any previously stored forward URL.
    ctx.getGUIContext().setJSPForwardURL( nextURL);
    out.write('\n');
    // Buffered output must be discarded before forwarding, because a forward fails once the
    // response has been committed.
    out.clear();
	pageContext.forward("" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
	return;
}
else {
    try {
    FuzaoThread.registerJSP( ctx.getPageURL(subMenu)) ;
    // Resets the per-request performance log and opens the "Page::" span that the finally block
    // closes and dumps.
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

    // Allow everyone to see sign out page.
    boolean hasAccess = subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE ||
        subMenu == ResourceList.PAGE_OBJ_SIGN_OUT  ||
	  	((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess( ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) ||
		subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY ||
		subMenu == ResourceList.PAGE_OBJ_RENDERER || subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT  ;

        // True when the page is flagged for Austin-only use and the current context is not Austin.
        boolean notCorrectlyLabeledAustinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

        // A page whose id begins with "HELP_" (indexOf returns 0) is never marked invalid, even
        // without access.
        if (( (!hasAccess) || notCorrectlyLabeledAustinOnly) &&
            ctx.getPageId(subMenu).indexOf("HELP_") !=0) {
	   ctx.setValid( false);
        }

             ctx.getGUIContext().setCurrentSubMenu( subMenu);

    int remoteCompanyId = ctx.getCompanyId();

	out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Ltd.\n--> \n");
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
out.write("\n\n<!-- i18n_begin by jdoe, 2004-07-19 -->\n");
out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by jdoe, 2004-07-19 -->\n\n");
out.write("\n");
out.write("\n");
// GB18030 font for the popup
String spmzf=common.util.Configuration.getValue("GB18030_enabled","off");
String fontFamily="";
if ((spmzf.equals("on"))){
	// The style attribute is printed into the popup's table cell by the show() script below.
	fontFamily="style=\"font-family:宋体-18030\"";
	}

out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by asmith, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
out.print(fontFamily);
out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
// Init performance module
AustinTimer austinTimer = new AustinTimer();

// initialize locale
if ( null != fReq.getParameter("locale")) {
    // Splits the value on "_" into language, country and variant; for example "fr_CA" gives
    // language "fr", country "CA" and an empty variant, while "de" sets only the language.
    String localStr = fReq.getParameter("locale");
    String language = "", country="", variant= "";
    StringTokenizer st = new StringTokenizer( localStr, "_");
    if ( st.hasMoreTokens()) {
        language = st.nextToken();

        if ( st.hasMoreTokens()) {
            country = st.nextToken();
            if ( st.hasMoreTokens()) {
                variant = st.nextToken();
            }
        }
    }

    java.util.Locale newLocale = new java.util.Locale( language, country, variant);
    ctx.getLocaleContext().setLocale( newLocale);
}
// Activity is logged only when bit 0 of the user's log flag is set; a flag of 3 gives 3 & 1 = 1
// and is logged, a flag of 2 gives 0 and is not.
if ((((IUserData)ctx.getSecurityContext()).getLogFlag() & 1) == 1) {
    int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
    // Austin sessions log against the company held in the context; others log against the user's
    // own company.
    int logCompanyId = ctx.isAustin() ? remoteCompanyId : ((IUserData)ctx.getSecurityContext()).getCompanyId();
    common.gendb.GenSecLogUseractivityTable.insert( ctx, new common.gendb.GenSecLogUseractivity( userId, logCompanyId, subMenu, new Date()));
}

// Records which page the local context is currently serving.
ctx.getLocalContext().setPage( subMenu);
// prepare page to render

ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
// initialize look
if ( null != fReq.getParameter("display_look")) {
    // Rebuilds the visual look only when display_look is posted; otherwise the session's existing
    // look and stylesheet are kept.
    ctx.getGUIContext().buildLook( (String)fReq.getParameter("display_look"));
}

out.write("\n\n<html ");
// Right-to-left locales get dir="RTL" on the html element so the whole page mirrors.
if ( LocaleUtils.isBidiRegion( ctx.getLocaleContext().getLocale())) out.write(" dir=\"RTL\" ");
out.write(">\n<head>\n<title>");
out.print( Tools.displayTitle(ctx, subMenu));
out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print( common.util.Const.CHARSET_VALUE);
out.write("\">\n\n");
out.print( UtilBean.getHeadFont() );
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
out.write("\n\n");
out.print( ctx.getGUIContext().getLook().getStyleSheet() );
out.write("\n\n");
out.print( UtilBean.getAppFont(ctx) );
out.write("\n\n");

// Falls back to 1800 seconds when the setting is missing or not a number.
int maxInactiveInterval = StringUtils.checkInt(common.util.Configuration.getValue("max_inactive_interval"), 1800); /*seconds*/
// With the default, 1800 / 6 = 300 seconds, so the warning comes at (1800 - 300) * 1000 =
// 1,500,000 ms, and the message reports 300 / 60 = 5 minutes left.
int infoMsgInterval = maxInactiveInterval / 6; // set message interval at 1/6 of total.

// The generated script checks the time since the last post and, if the user confirms, submits
// reset_session_form to keep the session alive; otherwise it reschedules for the remaining time.
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (maxInactiveInterval - infoMsgInterval) * 1000);
out.write(")\n        {\n            if (window.confirm(\"");
out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(infoMsgInterval/60) + ""}));
out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxInactiveInterval - infoMsgInterval) * 1000);
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxInactiveInterval - infoMsgInterval) * 1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (maxInactiveInterval - infoMsgInterval) * 1000);
// Variant for browsers without IE4 support: the confirmation runs in a small popup window that
// holds its own reset form.
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(infoMsgInterval/60) + ""}));
out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxInactiveInterval - infoMsgInterval) * 1000);
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxInactiveInterval - infoMsgInterval) * 1000);
// IE4 browsers get a hidden iframe as the form's target; others use the popup path. Both start the
// timer at the warning interval.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxInactiveInterval - infoMsgInterval) * 1000);
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxInactiveInterval - infoMsgInterval) * 1000);
out.write(");\n    }\n</script>\n\n");
out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print( UtilBean.getToolbarPos(ctx) );
out.write("\n\n");
out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n");
out.write("<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
// set up page title labels
    StringBuffer thispath = new StringBuffer();
    // The breadcrumb is built from the current menu outward, so each parent's cell is placed in
    // front of what has been built so far.
    StringBuffer path = new StringBuffer();
    TopMenu2 containingMenu = ctx.getMenu(subMenu);
    IColorScheme cs = ctx.getGUIContext().getColorScheme(containingMenu.getColorSchemeName());

    thispath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    path.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    path.append("<b><font color='#111111'>");
    path.append(containingMenu.getMainPageName(ctx));
    path.append("</font></b></td>");
    // For menus A > B > C, where C is current, the loop first wraps C's cell with B's link and a
    // separator, then wraps that with A's, giving A, separator, B, separator, C.
    while (containingMenu.getParentMenu() != null)
	{
	containingMenu = containingMenu.getParentMenu();
        // The top-level menu shows its plain name; intermediate menus show their main page name.
        String containingName = (containingMenu.getParentMenu() == null ? containingMenu.getName() : containingMenu.getMainPageName(ctx));
	// Keeps the path built so far so it can be appended after the new parent cell, which puts the
	// parent first.
	StringBuffer childPath = path;

	path = new StringBuffer();
	path.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
	path.append(ctx.getPageURL(containingMenu.getMainPageId()));
	path.append("'><b><font color='#111111'>");
	path.append(containingName);
	path.append("</font></b></a></td>");

	path.append("<td valign='middle'>" + cs.getSeparatorImgTag(ctx) + "</td>");

	path.append(childPath);
	}
    thispath.append(path);
    thispath.append("</tr></table>");
out.write("\n\n");
out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
// Only pages flagged as addable register a bookmark link with the left frame's LastVisitedModule.
if( ctx.getPageAddFlag(subMenu ) ) {
     String cord = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
        "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
        ctx.getPageTitle(subMenu) + "</td></a>";

out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print(ctx.getPageId(subMenu));
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print(subMenu);
out.write("', '");
// The link HTML is escaped because it is written inside a JavaScript string literal.
out.print(StringUtils.escapeForJS(cord));
out.write("');\n           }\n        }\n    }\n");
}
// Pushes the breadcrumb into the parent document's path_of_active_page element when that element
// exists.
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print(thispath.toString());
out.write("\";\n    }\n}\n\n</script>\n\n");

// These hidden inputs sit outside any form; they expose the page id and id string to the page's
// scripts.
out.println("<input type=hidden name=pageId value='" + subMenu + "'>" );
out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>" );

ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
// Set when the authorization step above failed.
if ( !ctx.isValid()) {
    out.println( ctx.getGUIContext().getLook().startParagraph( subMenu, "Warning", -1));
	out.println( "You do not have privilege to access this page.<br>");
    out.println( ctx.getGUIContext().getLook().endParagraph());
    ctx.setValid( true); // done for footer gen
}
else {
    /**********************************************************************************
    *                               Begin Authorized Section                          *
    ***********************************************************************************/

	out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
	// Messages are JS-escaped because they become string literals in the SMARTRENDERER object.
	out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
	out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
	out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
	out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
out.write("\n<!--i18n_begin-->\n");
// saveTargets alerts when no target or no group is selected; otherwise it joins option values with
// "@" into the hidden fields and submits. For example, selected groups 12 and 15 post
// attr_groups=12@15.
out.write("\n<script src=\"/js/includefiles/js/perSelectListPlay_js_include.jsp\"></script>\n<!--i18n_end-->\n\n\n<script language='JavaScript' src=\"/js/perSelectListPlay.js\"></script>\n\n\n<script language='JavaScript'>\n\n\nfunction saveTargets()\n{\n\n    save_form=document.per_form;\n    selectedList = save_form.selectedList;\n    selectedGroups = save_form.selectedGroups;\n    if(selectedList && selectedList.length <= 0)\n    {\n        alert( \"");
	out.print(ctx.getMessage(ResourceList.INHERITANCE_INFO_MUST_SELECT_TARGET).toString());
	out.write("\" );\n    }\n    else if(selectedGroups.length <= 0)\n    {\n        alert( \"");
	out.print(ctx.getMessage(ResourceList.INHERITANCE_INFO_MUST_SELECT_COLLECTION).toString());
	out.write("\" );\n    }\n    else\n    {\n        var save_form;\n        save_form.doit.value=\"save\";\n\n        if(selectedList)\n        {\n            targets = \"\";\n            var targets=selectedList.options[0].value;\n            for(i = 1; i < selectedList.length; i++)\n            {\n                targets= targets + \"@\" + selectedList.options[i].value;\n            }\n            save_form.targets.value=targets.toString();\n        }\n\n\n        groups = \"\";\n        var groups=selectedGroups.options[0].value;\n        for(i = 1; i < selectedGroups.length; i++)\n        {\n            groups= groups + \"@\" + selectedGroups.options[i].value;\n        }\n        save_form.attr_groups.value=groups.toString();\n\n        save_form.submit();\n    }\n}\n\n\n</script>\n\n");
	// The back link is added to the button bar now and also embedded in the per_form form later.
	BackLink backLink = new BackLink(fReq);
	ButtonList buttons = new ButtonList();
	buttons.addButton(ctx, backLink);

	// Render elements.
	CatalogBean ctgBean = SessionBeanBasket.getCtg(ctx);
	// These beans carry the catalog, category tree, container type and rule name across the wizard
	// steps, and the save step reads them.
	CategoryTreeBean ctr = SessionBeanBasket.getCatTree(ctx);
	ContainerTypeBean ctnrBean = SessionBeanBasket.getContainerTypeBean(ctx);
	StringBean ruleBean = SessionBeanBasket.getStringBean(ctx, "Rule Name");

	// Defaults of "-1" and -1 mean that absent parameters match neither the save branch nor the id
	// checks below.
	String doit = StringUtils.checkString(fReq.getParameter("doit"),"-1");
	int ctgId = StringUtils.checkInt(fReq.getParameter("ctg_id"),-1);
	int ctrId = StringUtils.checkInt(fReq.getParameter("ctr_id"),-1);
	String targets = StringUtils.checkString(fReq.getParameter("targets"),"");
	String attr_groups = StringUtils.checkString(fReq.getParameter("attr_groups"),"");
	int ruleId = StringUtils.checkInt(fReq.getParameter("rule_id"),-1);
	int id = -1;
	InheritanceRule rule = null;
	String hidden = "";
	int selectedBeanIndex = -1;

	// An explicit rule_id takes priority over ctg_id and ctr_id; the rule's source container fills
	// the beans.
	if (-1 != ruleId) {
		rule = ctx.getInheritanceRulesMgr().getInheritanceRuleById(ruleId, 999999999); // get latest version
		if (null != rule) {
			// Any source type other than catalog is treated as a category tree.
			if (ContainerTypeEnum.CATALOG_ENUM == rule.getSourceType()) {
				ctgBean.setBean((ICatalog)ctx.getCatalogMgr().getCatalogById(rule.getSourceId()));
				ctnrBean.setBean(ContainerTypeEnum.CATALOG_ENUM);
				ctnrBean.setName(ContainerTypeEnum.CATALOG_ENUM.toString(ctx));
			} else {
				ctr.setBean((ICategoryTree)ctx.getCatalogMgr().getCategoryTreeById(rule.getSourceId()));
				ctnrBean.setBean(ContainerTypeEnum.CATEGORY_TREE_ENUM);
				ctnrBean.setName(ContainerTypeEnum.CATEGORY_TREE_ENUM.toString(ctx));
			}
			// Carried into redirectBackLink so that returning to this page reopens the same rule.
			hidden = "<input type=hidden name=rule_id value=" + ruleId + ">";
			selectedBeanIndex = 5;
		} else {
			// Reached when rule_id names no rule; the beans keep whatever values they held before.
			UtilBean.showResult(ctx, ctx.getMessage(ResourceList.INHERITANCE_INFO_NO_RULE_EXIST).toString());
		}
	} else if (Checks.isCatalogIdValid(ctgId)) {
		ICatalog ctlgTmp = ctx.getCatalogMgr().getCatalogById(ctgId);
		if (null != ctlgTmp) {
			ctgBean.setBean(ctlgTmp);
			selectedBeanIndex = 2;
		}
		hidden = "<input type=hidden name=ctg_id value=" + ctgId + ">";
	} else if (Checks.isCategoryTreeIdValid(ctrId)) {
		ICategoryTree ctrTmp = ctx.getCatalogMgr().getCategoryTreeById(ctrId);
		if (null != ctrTmp) {
			ctr.setBean(ctrTmp);
			selectedBeanIndex = 2;
		}
		hidden = "<input type=hidden name=ctr_id value=" + ctrId + ">";
	}

	// The order of the beans array fixes their indexes: container type 0, catalog 1, tree 2, rule
	// name 3.
	SelectContainerType selectCtnrs = new SelectContainerType(ctx, ctnrBean, ctx.getMessage(ResourceList.CATALOG_INFO_CONTAINER_TYPE).toString());
	SelectInheritanceCtg selectCtgs = new SelectInheritanceCtg(ctx, ctgBean);
	SelectInheritanceCtr selectCtrs = new SelectInheritanceCtr(ctx, ctr);
	if (null != rule) {
		// Pre-fills the rule-name bean when editing, so isComplete can be reached without typing a
		// name.
		ruleBean.setName(rule.getName());
	}
	// The character string passed here includes '@' and '|', which the save step uses as
	// delimiters in the targets and attr_groups parameters.
	SelectStringBean ruleSelect = new SelectStringBean(ctx, ruleBean, "[]{}:\\\\/\"'#@<>,*|",
		ctx.getMessage(ResourceList.CATALOG_INFO_RULE_NAME).toString());
	ISelectBean [] beans = { selectCtnrs, selectCtgs, selectCtrs, ruleSelect };

	SelectBeanManager selectBeanManager = new SelectBeanManager(ctx, fReq, subMenu, ctx.getMessage(ResourceList.INHERITANCE_INFO_CHOOSE_CONTAINER).toString(), "", false, beans);
        // Only overrides the wizard position when one of the branches above chose one.
        if ( selectedBeanIndex != -1)
            selectBeanManager.setSequence(selectedBeanIndex);

        int maxBeans = beans.length;
        // Once the wizard is complete, or on save, the rule is looked up by name; if none exists,
        // a new InheritanceRule is built from the chosen container type and the id of the chosen
        // catalog or tree.
        if ( selectBeanManager.isComplete() || doit.equals( sDOIT_SAVE)) {
	    String ruleName = ruleBean.getName();
	    rule = ctx.getInheritanceRulesMgr().getInheritanceRuleByName( ruleName, 999999999); // get latest version
	    if ( null == rule) {
		ContainerTypeEnum container = ctnrBean.getBean();
		int sourceId = -1;

		// The container-type bean decides which bean supplies the source id; anything not a
		// catalog reads the category-tree bean.
		if (container == ContainerTypeEnum.CATALOG_ENUM)
			sourceId = ((IUnique)ctgBean.getBean()).getId();
		else
			sourceId = ((IUnique)ctr.getBean()).getId();
		ctr.getBean();
		rule = new InheritanceRule( ctx, ruleName, sourceId, container);

	    } else if (selectBeanManager.isBeanSelected( ruleSelect)) {
		    out.println( UtilBean.showError(ctx, ctx.getMessage(ResourceList.INHERITANCE_INFO_ANOTHER_RULE_EXISTS, new Object[] {ruleName}).toString()));
		    selectBeanManager.setSequence(3);
	    }
	    id = rule.getId();
	}
	// The transaction covers clearing and re-adding the targets and groups plus the database
	// write; the finally commits only when doCommit was reached.
	if (doit.equals("save")) {
		ctx.getDBContext().useTransaction();
		boolean doCommit = false;
		try {
		    //now get the targets and groups and add them to the rule
 		    rule.clearAllTargets();
		    AustinTokenizer atszer = new AustinTokenizer(targets,"@");
		    while( atszer.hasMoreTokens()) {
			String tokenstr = (String) atszer.nextToken();
			// Skips empty pieces, such as those from an empty targets string.
			if ("".equals(tokenstr)) continue;
			// Each token has the form type|id; for example, the catalog type's db code followed by
			// "|42" yields type and id 42. Tokens that do not split into exactly two parts are
			// ignored.
			java.util.ArrayList targetValues = DelimitedStringTools.delimStringToStringArrayList(tokenstr,"|");
			if (targetValues.size() == 2) {
				String targetType = (String) targetValues.get(0);
				// A non-numeric id throws NumberFormatException, which the generic catch turns
				// into an error message and a rollback.
				int targetId = Integer.parseInt((String)targetValues.get(1));
				ContainerTypeEnum cte = null;
				// Any type code that does not match the catalog's db value is taken as a category
				// tree.
				if (targetType.equals(ContainerTypeEnum.CATALOG_ENUM.db))
					cte = ContainerTypeEnum.CATALOG_ENUM;
				else
					cte = ContainerTypeEnum.CATEGORY_TREE_ENUM;
                            if ( targetId != -1 && null != cte) {
				rule.addTarget(targetId, cte);
                            }
                        }
		    }

		    // Groups are replaced the same way; each token must be a whole group id, for example
		    // "12@15" adds groups 12 and 15.
		    rule.clearAllGroups();
		    AustinTokenizer atszer2 = new AustinTokenizer(attr_groups,"@");
		    while( atszer2.hasMoreTokens()) {
			String tokenstr = (String) atszer2.nextToken();
			if ("".equals(tokenstr)) continue;
			int groupId = Integer.parseInt(tokenstr);
			rule.addGroup(groupId);
		    }
		    // save it to the db 
				if (null != rule) {
					// Writes the rule with the update action inside the open transaction.
					rule.toDB(DatabaseActionEnum.UPDATE_ENUM);
		    }
		    out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.INHERITANCE_INFO_RULE_SAVED).toString()));
		    // Sequence 5 exceeds maxBeans, so the forms are shown again with the saved state.
		    selectBeanManager.setSequence(5); // page successfully processed.
		    doCommit = true;
		} catch (InheritanceRule.ValidationException e) {
		    // Sequence 4 alone would not pass the "> maxBeans" test, but doit is still "save", so
		    // the forms are shown again for correction.
		    selectBeanManager.setSequence(4); // problem saving ruleGroup.
		    out.println(UtilBean.showResult(ctx, "" + e));
		} catch (Exception e) {
		    logger.error(e);
		    out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.HIERARCHY_ERROR_ERROR_SAVING_RULE).toString(), e));
		} finally {
		    if (doCommit) {
			ctx.getDBContext().commit();
		    } else {
			ctx.getDBContext().rollback();
		    }
		    // Clean-up runs after both commit and rollback.
		    ctx.getDBContext().cleanUp();
		}
	}
	// Only the bean for the chosen container type stays visible; when no container type is chosen
	// yet, the catalog bean is the one hidden.
	if ( ctnrBean.getBean() != null && ctnrBean.getBean() == ContainerTypeEnum.CATALOG_ENUM) {
	    selectBeanManager.hideBean( selectBeanManager.getIndexForBean(selectCtrs));
	} else {
	    selectBeanManager.hideBean( selectBeanManager.getIndexForBean(selectCtgs));
	}
	out.println(selectBeanManager.render(subMenu, ctx.getMessage(ResourceList.INHERITANCE_INFO_INHERIT_RULE).toString(), ""));

        //  Define another backlink to carry forward the ruleId and ctgId/ctrId parm values
	BackLink redirectBackLink = backLink.addNewLink(Tools.getURL(ctx, subMenu), ctx.getMessage(ResourceList.INHERITANCE_INFO_INHERIT_RULE_DETAIL).toString(), hidden);

	// Three columns: available targets, selected targets and the up/down buttons.
	TableBean targetBean = new TableBean(fReq, ctx, subMenu, ctx.getMessage(ResourceList.INHERITANCE_INFO_CHOOSE_TARGETS).toString(), 3, null, null, "");

	// The pickers appear only after the wizard is past its last bean or after a save attempt.
	if (selectBeanManager.getSequence() > maxBeans || "save".equals(doit)) {
		// Set up view targets form
		ContainerTypeEnum container = ctnrBean.getBean();
		IVersioned parent = null;
                if ( container == ContainerTypeEnum.CATALOG_ENUM) {
		    parent = ctgBean.getBean();
                } else {
		    parent = ctr.getBean();
                }
               // Current Targets, Available Targets and Selected Targets
		if (container == ContainerTypeEnum.CATALOG_ENUM) {
			// Each row holds a value in type|id form and a display label.
			String [][] potentialTargets = ctx.getInheritanceRulesMgr().getContainerTargets((IContainer)parent);
			String [] row = new String[3];
			int columnId = 0;

			String [] targetValues = {};
			String [] targetLabels = {};
			String [] currentTargetValues = {};
			String [] currentTargetLabels = {};
			Set currentTargetSet  = new HashSet();
		        if (rule != null) {
				java.util.ArrayList currentTargets = rule.getTargets();
				if (currentTargets != null && currentTargets.size() > 0) {
					currentTargetLabels = new String[currentTargets.size()];
					currentTargetValues = new String[currentTargets.size()];

					for (int i = 0; i < currentTargets.size(); ++i) {
						InheritanceRule.InheritanceTarget currentTarget = (InheritanceRule.InheritanceTarget) currentTargets.get(i);
						// Add current targets to set.
						currentTargetSet.add(currentTarget.getContainerType().db + "|" + currentTarget.getContainerId());
						// For example, a catalog target named Shoes gets the label "Shoes
						// (Catalog)"; any other type gets "(Hierarchy)".
						currentTargetLabels[i] = currentTarget.getTargetName(ctx) + " (" + ((currentTarget.getContainerType() == ContainerTypeEnum.CATALOG_ENUM) ? "Catalog" : "Hierarchy") + ")";
						currentTargetValues[i] = currentTarget.getContainerType().db + "|" + currentTarget.getContainerId();
					}
				}
                        }

                        if (potentialTargets != null && potentialTargets.length != 0) {
				ArrayList selLabels = new ArrayList();
				ArrayList selValues = new ArrayList();
                            for (int i = 0; i < potentialTargets.length; ++i) {
                                // Iterate over potential targets and leave out all current targets.
				if (!currentTargetSet.contains(potentialTargets[i][0])) {
					selValues.add(potentialTargets[i][0]);
					selLabels.add(potentialTargets[i][1]);
				}
			    }
			    targetValues = (String []) selValues.toArray( new String [ 0]);
			    targetLabels = (String []) selLabels.toArray( new String [ 0]);
			}

			// Handler type 1 moves the chosen options into selectedList; sorting is switched off
			// so options keep the order they were given.
			SelectInputCtrl si = new SelectInputCtrl(ctx, "availableList", targetLabels, targetValues);
			si.setSorted(false);
			si.setDisplayNoOptionsMessage(false);
			si.setWidth("200");
			si.setStyle(2);
			si.setSize(5);
			si.addJSEventHandler(1, new JSEventHandler("moveSelection(document.per_form.availableList," +
			    		"document.per_form.selectedList);return false;"));
			row[columnId++] = "<center><b>" + ctx.getMessage(ResourceList.INHERITANCE_INFO_AVAILABLE_TARGETS).toString() + "</b></center>" +
				si.toString();

			// The selected list starts with the rule's current targets, so saving without changes
			// submits them again rather than clearing them.
			si = new SelectInputCtrl(ctx, "selectedList", currentTargetLabels, currentTargetValues);
		        si.setDisplayNoOptionsMessage(false);
			si.setWidth("200");
			si.setSorted(false);
			si.setStyle(2);
			si.setSize(5);
			si.addJSEventHandler(1, new JSEventHandler("moveSelection(document.per_form.selectedList," +
				    "document.per_form.availableList); return false;"));
			row[columnId++] = "<center><b>" + ctx.getMessage(ResourceList.INHERITANCE_INFO_SELECTED_TARGETS).toString() + "</b></center>" +
				si.toString();

			// The up and down buttons reorder selectedList, and saveTargets joins its options in
			// that order.
			row[columnId++] = "<center>" +
			    UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_UP_BUTTON), "onclick='moveOver(document.per_form.selectedList, \"up\"); return false'", true,  null) +
			    "<br>" +
			    UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DOWN_BUTTON), "onclick='moveOver(document.per_form.selectedList, \"down\"); return false'", true,  null) +
			    "</center>";

			targetBean.addRow(row);

			// A single cell spans all three columns and holds the add and remove buttons.
			String [] lastRow = new String[1];
			lastRow[0] = "<center><table><tr><td>" + 
				UtilBean.getSubmitButtonJS(ctx,ctx.getMap(ResourceList.PER_MAP_ADD),
					"onclick='moveSelection(document.per_form.availableList, document.per_form.selectedList); return false'", true) +
				"</td><td>" + 
				UtilBean.getSubmitButtonJS(ctx,ctx.getMap(ResourceList.PER_MAP_REMOVE),
					"onclick='moveSelection(document.per_form.selectedList,document.per_form.availableList); return false'", true) + 
				"</td></tr></table></center>";
			int [] spanLength = {3};
			targetBean.addRow(lastRow, spanLength);
		} else {
			targetBean.setMsgIfEmpty(ctx.getMessage(ResourceList.INHERITANCE_INFO_NO_TARGETS_NEEDED).toString());
                }
		// Trim groups to include only Attribute Groups associated with this 
		// existing rule or this catalog/category.
		Set availableGroups = InheritanceRulesMgr.getContainerAttrGroupsForInheritance(ctx, (IContainer)parent);
		String [] row = {};
		String [] currentGroupValues = {};
		String [] currentGroupLabels = {};
		Set currentGroupSet  = new HashSet();
		// The rule stores group ids as strings; each one is parsed and looked up for its name.
		if (rule != null) {
			java.util.ArrayList currentGroups = rule.getAttrGroups();
			currentGroupValues = new String[currentGroups.size()];
			currentGroupLabels = new String[currentGroups.size()];
			if (currentGroups != null && currentGroups.size() > 0) {
				for (int i = 0; i < currentGroups.size(); ++i) {
					int currentGroupId = Integer.parseInt((String)currentGroups.get(i));
					IAttrGroup currentGroup = AttrGroup.getById(ctx, currentGroupId);
					// Add current groups to set.
					currentGroupSet.add(currentGroupId + "");
					currentGroupValues[i] = currentGroupId + "";
					currentGroupLabels[i] = currentGroup.getName();
				}
			}
                }

		java.util.ArrayList allGroupLabels, allGroupValues;
		allGroupLabels = new ArrayList();
		allGroupValues = new ArrayList();
		// Groups already attached to the rule are left out of the available list, so no group
		// appears in both lists.
		for (Iterator iter = availableGroups.iterator(); iter.hasNext(); ) {
		    IdName currentElement = (IdName) iter.next();
		    if (!currentGroupSet.contains(currentElement.getId() + "")) {
			    allGroupLabels.add(currentElement.getName());
			    allGroupValues.add(currentElement.getId() + "");
		    }
		}
		String [] availGroupLabels = (String [])allGroupLabels.toArray(new String[0]);
		String [] availGroupValues = (String [])allGroupValues.toArray(new String[0]);

		// Two columns: available groups and selected groups; no reorder buttons here.
		row = new String[2];
		int columnId = 0;
		SelectInputCtrl si = new SelectInputCtrl(ctx, "availableGroups", availGroupLabels, availGroupValues);
		si.setSorted(false);
		si.setDisplayNoOptionsMessage(false);
		si.setWidth("200");
		si.setStyle(2);
		si.setSize(5);
		si.addJSEventHandler(1, new JSEventHandler("moveSelection(document.per_form.availableGroups," +
			    	"document.per_form.selectedGroups);return false;"));
		row[columnId++] = "<center><b>" + ctx.getMessage(ResourceList.INHERITANCE_INFO_AVAILABLE_COLLECTION).toString() + "</b></center>" +
    	    			    si.toString();

		si = new SelectInputCtrl(ctx, "selectedGroups", currentGroupLabels, currentGroupValues);
		si.setDisplayNoOptionsMessage(false);
		si.setWidth("200");
		si.setSorted(false);
		si.setStyle(2);
		si.setSize(5);
		si.addJSEventHandler(1, new JSEventHandler("moveSelection(document.per_form.selectedGroups," +
			    "document.per_form.availableGroups); return false;"));
		row[columnId++] = "<center><b>" + ctx.getMessage(ResourceList.INHERITANCE_INFO_SELECTED_COLLECTION).toString() + "</b></center>" +
				si.toString();

		// Render.
		TableBean ag = new TableBean(fReq, ctx, subMenu, ctx.getMessage(ResourceList.INHERITANCE_INFO_CHOOSE_ATTR_COLLECTION).toString(), 2, null, null, "");
		ag.addRow(row);
		String [] lastRow = new String[1];
			lastRow[0] = "<center><table><tr><td>" + 
				UtilBean.getSubmitButtonJS(ctx,ctx.getMap(ResourceList.PER_MAP_ADD),
					"onclick='moveSelection(document.per_form.availableGroups, document.per_form.selectedGroups); return false'", true) +
				"</td><td>" + 
				UtilBean.getSubmitButtonJS(ctx,ctx.getMap(ResourceList.PER_MAP_REMOVE),
					"onclick='moveSelection(document.per_form.selectedGroups,document.per_form.availableGroups); return false'", true) + 
				"</td></tr></table></center>";
			int [] spanLength = {2};
		ag.addRow(lastRow, spanLength);

		// Posts back to this page; doit, targets and attr_groups start empty and are filled only
		// by saveTargets.
		out.println("<form method='post' name='per_form' action='" + Tools.getURL(ctx, subMenu) + "' onSubmit='return true'>");
		out.println("<input type='hidden' name='doit' value=''>");
		out.println("<input type='hidden' name='targets'>");
		out.println("<input type='hidden' name='attr_groups'>");
		out.println("<p>");
		out.println(targetBean.displayTable());
		out.println("<p>");
		out.println(ag.displayTable());
		out.println("<p>");
		// Embeds the back link's state into the form so it survives the post.
		out.println(backLink.getIntoForm());
		out.println("</form>");

	    	// The inheritance path view is shown only for catalog sources whose rule has a valid
	    	// id.
	    	if ( ctnrBean.getBean() == ContainerTypeEnum.CATALOG_ENUM && Checks.isRuleIdValid(rule.getId()) ) {
		    out.println( ctx.getGUIContext().getLook().startParagraph( subMenu, ctx.getMessage(ResourceList.INHERITANCE_INFO_INHERIT_PATH).toString(), -1));
		    out.println( InheritanceView.getHierarchicalViewForRuleVersion(ctx, rule.getId(), parent.getVersionId()));
		    out.println( ctx.getGUIContext().getLook().endParagraph());
		}
		// The save button exists only when the pickers are rendered, because saveTargets needs
		// per_form.
		buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), ctx.getMessage(ResourceList.GENERAL_INFO_SAVE_CHANGES).toString(), "onClick='saveTargets(); return false'", true, null));
	}
	// Writes the scroller and the button bar, including the back link and, when added, the save
	// button.
	out.println( ctx.getGUIContext().getLook().getScroller( subMenu, buttons));
	out.println( buttons.display());


    // draw page to the screen

	out.write("\n\n\n<p>\n");
out.print( TableBean.displayForm(ctx, fReq, subMenu ));
out.write("\n\n");
// Both view-rule forms get the redirect back link, so leaving from them can return to this rule.
out.print( ViewInheritanceRulesForCtgIdWA.getFormAndJS( ctx, redirectBackLink));
out.write("\n");
out.print( ViewInheritanceRulesForCtrIdWA.getFormAndJS( ctx, redirectBackLink));
out.write("\n\n");
out.write("\n");
out.write('\n');
out.write('\n');
out.write("\n\n\n<!-- start footer -->\n\n");

    /**********************************************************************************
    *                                End Authorized Section                          *
    ***********************************************************************************/
} // else of valid content section

        // Closes the body span whether the page rendered content or the no-privilege warning.
        ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

    // The client time is measured from the initialTime set in the header script.
    out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
    try {
        austinTimer.stop();

        // Writes the server elapsed time into the same script and records it for this page.
        out.println("sPerformance += \"[Server (ms): " + austinTimer.getDiff() + "]\";");

        // record the server time for this page
        AustinPerformance.update( subMenu, austinTimer.getDiff());
    }
    catch (Throwable t) {
       // Timing failures are printed and swallowed so they cannot replace the rendered page with
       // the error page.
       t.printStackTrace();
    }

    out.write("\n// alert(sPerformance);\n</script>\n\n");

// Writes the look's bottom row for this page.
out.println( ctx.getGUIContext().getLook().displayBottomRow( subMenu));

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

        } catch (Throwable t2) {
	    // if any exceptions occur other than a forward, 'goto error' page.
            String ERROR_PAGE =  
                    "<script language=\"JavaScript\">\n" +
                    "top.document.location.href = \"" + Tools.getURL( ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                    "</script>\n";
           try {
                // AustinException is treated as already reported; any other throwable is logged as
                // unexpected.
                if( !( t2 instanceof AustinException) ) {
                    Logger.getLogger( "jsp.footer").error( "Not an AustinException", t2);
                }

                // if server config says to show error to screen && server is Austin, then print exception to screen.
                if ( "true".equals( common.util.Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
                    java.io.CharArrayWriter caw = new java.io.CharArrayWriter( 1000);
                    java.io.PrintWriter pw = new java.io.PrintWriter(caw);
                    t2.printStackTrace(pw);

                    ERROR_PAGE = UtilBean.showError( ctx, caw.toString());
                    pw.close();
                }

	      } catch (Throwable ignore) {
	      }
		// always send back the error page.

              out.println( ERROR_PAGE);

	} finally {
		// Runs for every authenticated request: ends the page span, then writes the performance
		// log in a transaction of its own.
		try {
                ctx.getDBContext().cleanUp();
                ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                ctx.getDBContext().useTransaction();
	        ctx.getPerfLog().dump();
	        ctx.getDBContext().commit();
		} catch (Throwable keepQuiet) {
	        // If dumping fails, the performance transaction is rolled back and the failure is
	        // logged, without affecting the response.
	        ctx.getDBContext().rollback();
		keepQuiet.printStackTrace();
	        Logger.getLogger( "jsp.footer").error( "Performance: rollback", keepQuiet);

		} finally {
	            	// Clean-up runs again whatever happened to the commit or rollback.
	            	ctx.getDBContext().cleanUp();
	    }

		FuzaoThread.unregisterThread();
        }
    }

    // if page has forward url
	if ( null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
    		StringBuffer fwdParameters = new StringBuffer("");
    		HashMap params = ctx.getGUIContext().getJSPForwardParams();
    		if (null != params && params.size() > 0) {
    			Set entries = params.entrySet();
    			Iterator iter = entries.iterator();
			int counter = 0;

			// The first parameter is prefixed with "?" and the rest with "&"; for entries a=1 and
			// b=2 this gives "?a=1&b=2", in HashMap iteration order.
			for (; iter.hasNext(); ++counter) {
				Map.Entry entry = (Map.Entry)iter.next();
				String key = (String)entry.getKey();
				String value = (String)entry.getValue();
				if (counter == 0) {
					fwdParameters.append("?" + key + "=" + value + "");
				} else {
					fwdParameters.append("&" + key + "=" + value + "");
				}
			}
		}
		// The parameters' UTF-8 bytes are read back as ISO8859-1 characters, so each non-ASCII
		// character becomes one character per byte; "é" becomes two characters.
		String fwdPath = ctx.getGUIContext().getJSPForwardURL() + new String(fwdParameters.toString().getBytes("UTF-8"),"ISO8859-1");
		// Clears the stored URL so the next request does not forward again.
		ctx.getGUIContext().setJSPForwardURL(null);
		// Discards everything rendered so far, because the forwarded page supplies the whole
		// response.
		out.clear();
		pageContext.forward("" + fwdPath + "");
		return;
	}

	out.write("\n");
	out.write("\n");
	out.write("\n\n");

            } catch (Throwable t) {
                // Clears the partial output before the container's error handling writes its own
                // response.
                if (out != null && out.getBufferSize() != 0) {
                    out.clearBuffer();
                }
                if (pageContext != null) pageContext.handlePageException(t);
    } finally {
        while (!_jspx_beanStack.empty()) {
            ((javax.servlet.jsp.tagext.Tag)_jspx_beanStack.pop()).release();
        }
        // Returns the page context to the factory, also after a forward or an exception.
        if (_jspxFactory != null)
            _jspxFactory.releasePageContext(pageContext);
    }
}

}
