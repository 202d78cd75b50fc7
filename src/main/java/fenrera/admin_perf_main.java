/*
 * Renders the performance administration menu page as HTML for a logged-in session. A request runs
 * in a fixed order: it gets or creates the session-scoped context, forwards to the login page when
 * that context's security state is invalid, and decides whether access is denied. It then writes
 * the page head with the session-timeout script and the breadcrumb path, and writes one paragraph
 * for each performance sub-page the user may view. A timer taken before the header gives the
 * server time, which is printed into the page and reported to the performance manager. Past the
 * login check, each request closes and stores the perf log, cleans up the database context,
 * unregisters the thread and may then forward to a URL the context queued.
 */
package fenrera;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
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
import common.selectBeans.BackLink;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

public class admin_perf_main extends HttpJspBase
{
    // define a static of objId for each jsp's
    static int subMenu = ResourceList.PAGE_OBJ_ADM_PERF_MAIN;
    
    
    public admin_perf_main() {
    }
    /**
     * Set once the one-time init has run. It is tested without a lock and again inside
     * synchronized(this), so concurrent first requests do not both call the init.
     */
    private static boolean _jspx_inited = false;
    /**
     * Empty body. It is called once, before the first request is served.
     */
    public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
    }

    /**
     * Returns early after forwarding to login. Inside the main body, failures become an error
     * script written into the page, while anything thrown outside it goes to
     * pageContext.handlePageException.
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
        JspWriter _jspx_out = null;

        java.util.Stack _jspx_tagStack = new java.util.Stack();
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
            // Requests a session, an 8192-char buffer and autoflush. Buffering is what lets
            // out.clear() drop text already written before a forward, as long as none of it has
            // been flushed.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

            out.write("<!---- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n -- restricted by GSA ADP Schedule Contract with Example Corp.\n-->\n\n");
            out.write("\n\n\n\n\n\n\n\n\n\n\n");

// Disable browser caching
response.setHeader("Pragma","no-cache");
response.setHeader("Expires","-1");
response.setHeader("Cache-Control","no-cache");

            out.write("\n\n");
            out.write("\n\n");

/*-- Use the configured charset for the content type */
response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

            out.write("\n");


AustinContext ctx = null;
boolean ctx__newAustinContext = false;

// <usebean id="ctx" scope="session" class="common.context.AustinContext">
synchronized(session) {
    ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if(ctx == null){
        ctx__newAustinContext = true;
        try {
            ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
        }
        catch (ClassNotFoundException exc) {
            throw new InstantiationException(exc.getMessage());
        }
        catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class "+"common.context.AustinContext", exc);
        }
        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
}

            out.write('\n');

FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
/** Check for login. If not logged in, then redirect to login page */
String trigoLogin = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);
String reloadURL = null;
if (null != trigoLogin)
{
    ctx.initializeContextFromRequest(fuzaoRequest);
}

if (!ctx.getSecurityContext().isValid())
{
    // reloadURL stays null unless this page is the secure invoker or a login was attempted, in
    // which case it holds the request URI plus its query string.
    if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER
        || null != trigoLogin)
    {
        reloadURL = fuzaoRequest.getRequestURI() + "?" + fuzaoRequest.getQueryString();
    }
    
    ctx.getGUIContext().setJSPForwardURL(reloadURL);
    out.write('\n');
    // Clearing the buffer drops the output written so far, because a forward needs an uncommitted
    // response. The return then skips the rest of the page, including the cleanup block further
    // down, whose try has not yet begun.
    out.clear();
    pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
    return;
}

/** reset the perf log and create a new one for this request */
try
{
    // Ties this thread to the page URL. It is paired with FuzaoThread.unregisterThread in the
    // cleanup block.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
    // Initialize PerfLog object
    ctx.getPerfLog().reset();
    // Opens the outer "Page::" section, which the cleanup block closes. The header and body
    // sections are nested inside it.
    ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));
    
    // check if access denied
    boolean denied = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) && (!ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+ "__view")))
		&& (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
		&& (subMenu != ResourceList.PAGE_OBJ_RENDERER)
		&& (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
		&& (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
	
		
    // Applies when the page is flagged for isAustin contexts only and the current context is not
    // one.
    boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

    if((denied || austinOnly))
    {
		// Is not necessary stop execution for page of help
		if (ctx.getPageId(subMenu).indexOf("HELP_") != 0)
		{
			// Pages whose id starts with "HELP_" (indexOf returns 0) stay valid even when denied.
			// The header still renders, and the body shows a warning instead of content.
			ctx.setValid(false);
		}
    }
    
    ctx.getGUIContext().setCurrentSubMenu(subMenu);

    // Captured here for the activity log entry written below.
    int companyId = ctx.getCompanyId();

            out.write("\n\n\n\n");
            out.write("<!-- \n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n");
            out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
            out.write("\n\n<!-- i18n_begin by jdoe, 2004-07-19 -->\n");
            out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by jdoe, 2004-07-19 -->\n\n");
            out.write("\n\n");

// Font style for the option popup when GB18030 is enabled
String fontStyle = "";
if (Configuration.getValue("GB18030_enabled", "off").equals("on"))
{
    // Adds a font-family attribute to the popup cell built by the show() script, only when
    // GB18030_enabled is "on" (default "off").
    fontStyle = "style=\"font-family:\u5b8b\u4f53-18030\"";
}

            out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
            // show() writes the selected option's text into a popup, shows it once at zero size to
            // read its scrollWidth, hides it, then shows it at the event offset with that width.
            out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by asmith, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
            out.print(fontStyle);
            out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

// The server time printed in the footer is read from this timer. Context setup and the login check
// before this point are not part of it.
AustinTimer timer = new AustinTimer();

// Locale given as language_country_variant
if (null != fuzaoRequest.getParameter("locale"))
{
    // Splits "language_country_variant" on "_". "fr_CA" gives fr, CA, "", and "de" gives de, "",
    // "". StringTokenizer skips empty tokens, so "en__X" gives country X, and "_CA" gives language
    // CA.
    String localeParam = fuzaoRequest.getParameter("locale");
    String country = "";
    String language = "";
    String variant = "";
    StringTokenizer tokenizer = new StringTokenizer(localeParam, "_");
    if (tokenizer.hasMoreTokens())
    {
        language = tokenizer.nextToken();
        if (tokenizer.hasMoreTokens())
        {
            country = tokenizer.nextToken();
            if (tokenizer.hasMoreTokens())
            {
                variant = tokenizer.nextToken();
            }
        }
    }
    ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
}

// Log the user activity when enabled for this user
if ((1 & ctx.getSecurityContext().getLogFlag()) == 1)
{
    int userId = ctx.getSecurityContext().getUserId();
    // An isAustin context logs the context's company id; any other context logs the user's own
    // company from the security context.
    int logCompanyId = ctx.isAustin() ? companyId : ctx.getSecurityContext().getCompanyId();
    GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, logCompanyId, subMenu, new Date()));
}

ctx.getLocalContext().setPage(subMenu);
 
// The header section is closed after the hidden page-id inputs are written.
ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));


/** Replaces the current look when display_look is given. */
if (null != fuzaoRequest.getParameter("display_look"))
    ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));    

            out.write("\n\n<html ");

            // Set RTL direction for bidi locales
            if(LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()) )
            {
                // Written inside the html start tag only for bidi locales, giving right-to-left
                // layout.
                out.write(" dir=\"RTL\" ");
            }
            
            out.write(">\n<head>\n<title>");
            out.print(Tools.displayTitle(ctx, subMenu));
            out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
            out.print(Const.CHARSET_VALUE);
            out.write("\">\n\n");
            out.print(UtilBean.getHeadFont());
            out.write("\n<script src=\"/js/tools.js\"></script>\n\n");

            // The menu scripts and skins come before the look's style sheet, with show and close
            // delays of 250 ms.
            out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");


/**
    Writes the style sheet of ctx's GUI look. */
    
            out.write("\n\n");
            // Reads the look after any display_look parameter has replaced it, so the style sheet
            // matches the requested look.
            out.print(ctx.getGUIContext().getLook().getStyleSheet());
            out.write("\n\n");
            out.print(UtilBean.getAppFont(ctx));
            out.write("\n\n");

/**
Calculate the interval in seconds when Trigo will warn the user that their
session is about to expire. The interval is subtracted from the maximum
allowed inactivity to warn the user when their logged in session is going
to expire. Trigo will give them the option to reset their session and
continue if they choose. */

int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
// Integer division. With the default 1800 s, warnInterval is 300 s, so the script fires after
// (1800 - 300) * 1000 = 1,500,000 ms and the message shows 300 / 60 = 5 minutes. With 1000 s, it
// shows 166 / 60 = 2 minutes.
int warnInterval = maxInactiveInterval / 6;


            // When the time since the last post has reached the threshold, the script asks the
            // user and submits the reset form, then re-arms with the full threshold. Otherwise it
            // re-arms for the remaining threshold minus elapsed time.
            out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print((maxInactiveInterval - warnInterval) * 1000);
            out.write(")\n        {\n            if (window.confirm(\"");
            out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(warnInterval/60) + ""}));
            out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((maxInactiveInterval - warnInterval) * 1000);
            out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((maxInactiveInterval - warnInterval) * 1000);
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print((maxInactiveInterval - warnInterval) * 1000);
            // The non-IE4 variant writes a small window containing its own reset form and confirm
            // script, whose confirm re-arms the timer on the opener.
            out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
            out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(warnInterval/60) + ""}));
            out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((maxInactiveInterval - warnInterval) * 1000);
            out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((maxInactiveInterval - warnInterval) * 1000);
            // IE4 gets a hidden iframe plus a form targeting it, so the reset submit leaves the
            // page in place. Other browsers use the popup variant.
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((maxInactiveInterval - warnInterval) * 1000);
            out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((maxInactiveInterval - warnInterval) * 1000);
            out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
            out.print(UtilBean.getToolbarPos(ctx));
            out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");


/**
Builds the breadcrumb path of the active page.
*/
StringBuffer pathStrHTML = new StringBuffer();
// The current page starts as an unlinked cell. Each ancestor cell, with its separator, is put in
// front of the cells already built, so the root ends up first. A chain Root > Admin > Perf yields
// Root, separator, Admin, separator, Perf.
StringBuffer linkHTML = new StringBuffer();
TopMenu2 menu = ctx.getMenu(subMenu);
// The color scheme is looked up from the current page's menu, before the loop walks up to its
// parents, and supplies the separator image.
IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());
pathStrHTML.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
linkHTML.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
linkHTML.append("<b><font color='#111111'>");
linkHTML.append(menu.getMainPageName(ctx));
linkHTML.append("</font></b></td>");
while (menu.getParentMenu() != null)
{
    menu = menu.getParentMenu();
    String name;
    // Ancestors that have a parent show their main page name. The topmost menu shows its own name
    // instead.
    if (menu.getParentMenu() != null)
    {
        name = menu.getMainPageName(ctx);
    }
    else
    {
        name = menu.getName();
    }
    // Keeps the cells built so far so they can be appended after the new ancestor cell.
    StringBuffer tmp = linkHTML;
    linkHTML = new StringBuffer();
    linkHTML.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe " + "href='");
    linkHTML.append(ctx.getPageURL(menu.getMainPageId()));
    linkHTML.append("'><b><font color='#111111'>");
    linkHTML.append(name);
    linkHTML.append("</font></b></a></td>");
    linkHTML.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
    linkHTML.append(tmp);
}
pathStrHTML.append(linkHTML);
pathStrHTML.append("</tr></table>");


            out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 

// Pages with the add flag register a link in the left frame's LastVisitedModule. The frame reached
// through top.frames[0].frames[0].frames[0] is checked for null at each step.
if (ctx.getPageAddFlag(subMenu))
{
    String mainURL = ctx.getPageURL(subMenu);
    String mainLink = "<a class=popupMenu target=rightframe href=\"" + mainURL + "\">";
    // The title is an anchor to this page wrapping a hover-highlighted cell. It is escaped for a
    // single-quoted JS string before being written.
    String myTitle = mainLink + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" " + "onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>";


            out.write("\n   page_bookmark_mylinks_submenu_id = '");
            out.print(ctx.getPageId(subMenu));
            out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
            out.print(subMenu);
            out.write("', '");
            out.print(StringUtils.escapeForJS(myTitle));
            out.write("');\n           }\n        }\n    }\n");
 } 

            // Puts the breadcrumb HTML into the parent document's path_of_active_page element when
            // that element exists.
            out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
            out.print(pathStrHTML.toString());
            out.write("\";\n    }\n}\n\n</script>\n\n");

            out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
            out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");
            ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));
            ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));
            
            // After showing the warning, the flag is set back to true. The context lives in the
            // session, so a false flag would otherwise carry into the next request.
            if (!ctx.isValid())
            {
                out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning",-1));
                out.println("You do not have privilege to access this page.<br>");
                out.println(ctx.getGUIContext().getLook().endParagraph());
                ctx.setValid(true);
            }
            else
            {
            
            // Message texts are escaped for JS before being placed into the SMARTRENDERER object's
            // strings.
            out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
            out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
            out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
            out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
            out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");

            out.write("\n\n\n\n\n\n");

//Prepare the back link form
BackLink backLink = new BackLink(fuzaoRequest);

            out.write("\n");

// Each of the five sub-page paragraphs is written only if the user has that sub-page's view
// action. A user with none of them sees only the back link table.
if (ctx.getSecurityContext().hasAccess (ObjectActionInfo.PAGE_OBJ_ADM_PERF_PROFILE__view))
{

            out.write("\n");
            out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_ADM_PERF_PROFILE, ctx.getPageTitle(ResourceList.PAGE_OBJ_ADM_PERF_PROFILE), ResourceList.PAGE_OBJ_ADM_PERF_PROFILE, fuzaoRequest));
            out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_ADM_PERF_PROFILE));
            out.write("\n");
            out.print(ctx.getGUIContext().getLook().endParagraph());
            out.write("\n");
}

            out.write("\n");

if (ctx.getSecurityContext().hasAccess (ObjectActionInfo.PAGE_OBJ_ADM_PERF_PROFILE_ANALYSIS__view))
{

            out.write("\n");
            out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_ADM_PERF_PROFILE_ANALYSIS, ctx.getPageTitle(ResourceList.PAGE_OBJ_ADM_PERF_PROFILE_ANALYSIS), ResourceList.PAGE_OBJ_ADM_PERF_PROFILE_ANALYSIS, fuzaoRequest));
            out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_ADM_PERF_PROFILE_ANALYSIS));
            out.write("\n");
            out.print(ctx.getGUIContext().getLook().endParagraph());
            out.write("\n");
}

            out.write("\n");

if (ctx.getSecurityContext().hasAccess (ObjectActionInfo.PAGE_OBJ_ADM_PERF_INFO__view))
{

            out.write("\n");
            out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_ADM_PERF_INFO, ctx.getPageTitle(ResourceList.PAGE_OBJ_ADM_PERF_INFO), ResourceList.PAGE_OBJ_ADM_PERF_INFO, fuzaoRequest));
            out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_ADM_PERF_INFO));
            out.write("\n");
            out.print(ctx.getGUIContext().getLook().endParagraph());
            out.write("\n");
}

            out.write("\n");

if (ctx.getSecurityContext().hasAccess (ObjectActionInfo.PAGE_OBJ_ADM_DB_PERF_INFO__view))
{

            out.write("\n");
            out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_ADM_DB_PERF_INFO, ctx.getPageTitle(ResourceList.PAGE_OBJ_ADM_DB_PERF_INFO), ResourceList.PAGE_OBJ_ADM_DB_PERF_INFO, fuzaoRequest));
            out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_ADM_DB_PERF_INFO));
            out.write("\n");
            out.print(ctx.getGUIContext().getLook().endParagraph());
            out.write("\n");
}

            out.write("\n");

if (ctx.getSecurityContext().hasAccess (ObjectActionInfo.PAGE_OBJ_SPEC_CACHE__view))
{

            out.write("\n");
            out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_SPEC_CACHE, ctx.getPageTitle(ResourceList.PAGE_OBJ_SPEC_CACHE), ResourceList.PAGE_OBJ_SPEC_CACHE, fuzaoRequest));
            out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_SPEC_CACHE));
            out.write("\n");
            out.print(ctx.getGUIContext().getLook().endParagraph());
            out.write("\n");
}

            out.write("\n");
            out.print(backLink.displayBackTable(ctx));
            out.write("\n\n\n\n\n\n\n<!-- start footer -->\n\n");

            }
            
 // Reached after both the warning branch and the content branch, so the body section always
 // closes.
 ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu)); 

            // Client time is the browser's time from initialTime to this script. sPerformance is
            // assigned only when initialTime is set.
            out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
  
try
{
    // The same server duration is printed into sPerformance and passed to
    // AustinPerformance.update.
    timer.stop();
    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");

    // update Trigo's performance mgr
    AustinPerformance.update(subMenu, timer.getDiff());
}
/** This is to make sure no exception prevent we from going further.
    An exception happened here must have not affected the whole page. */
catch (Throwable t)
{
    // Only the stack trace is printed, so the bottom row and closing tags are still written.
    t.printStackTrace();
}

            out.write("\n// alert(sPerformance);\n</script>\n\n");

out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));

            out.write("       \n\n</body>\n</html>\n");
            out.write("\n\n\n\n\n\n\n\n\n\n\n\n");

}
catch(Throwable t)
{
    // The default error output is a script that sends the top window to the static error page.
    String js = "<script language=\"JavaScript\">\n" +
                "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                "</script>\n";
    try
    {
        // Only exceptions that are not AustinException are logged to jsp.footer.
        if (!(t instanceof AustinException))
        {
            Logger.getLogger("jsp.footer").error("Not an AustinException", t);
        }
        
        // Only when exception_visible is "true" and the context is isAustin is the redirect
        // replaced by the stack trace shown through UtilBean.showError.
        if("true".equals(Configuration.getValue("exception_visible", ""))
           && ctx.isAustin())
        {
            // The buffer starts at 1000 chars and grows to fit the whole trace.
            CharArrayWriter cw = new CharArrayWriter(1000);
            PrintWriter pw = new PrintWriter(cw);
            t.printStackTrace(pw);
            String err = cw.toString();
            js = UtilBean.showError(ctx, err);
            pw.close();
        }
    }
    catch (Throwable th)
    {
        // Ignored; the error script is still written below.
    }
    finally
    {
        // Runs even when logging or formatting the trace failed, so some error output is always
        // written.
        out.println(js);
    }
}
finally
{

    /** perform cleanup operations */

    try
    {
        // The context is set before this try begins. The page section is closed before dumping,
        // and the dump runs inside the transaction opened just before it, so its work commits or
        // rolls back as one unit.
        ctx.getDBContext().cleanUp();

        ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));

        ctx.getDBContext().useTransaction();

        ctx.getPerfLog().dump();

        ctx.getDBContext().commit();
    }
    catch(Throwable t)
    {
        // Rolls back whatever the dump or commit left open, then logs the failure. The finally
        // block cleans up the database context in both cases.
        ctx.getDBContext().rollback();
        t.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", t);
    }
    finally
    {
        ctx.getDBContext().cleanUp();
    }
    
    // Unregisters the thread whether the cleanup succeeded or failed.
    FuzaoThread.unregisterThread();
}

 // A forward queued on the GUI context runs only after cleanup.
 if (null != ctx && null != ctx.getGUIContext()
    && ctx.getGUIContext().isJSPForwardSet())
{
    StringBuffer jspForwardParameters = new StringBuffer("");
    HashMap map = ctx.getGUIContext().getJSPForwardParams();
    if (null != map && map.size() > 0)
    {
        int i = 0;
        Set entrys = map.entrySet();
        Iterator iterator = entrys.iterator();
        while (iterator.hasNext())
        {
            Map.Entry entry = (Map.Entry)iterator.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            // The first entry adds "?key=value" and later entries add "&key=value". A map {a=1,
            // b=2} yields "?a=1&b=2" in HashMap iteration order, which is unspecified.
            if (i == 0)
            {
                jspForwardParameters.append("?" +
                    key + "=" + value + "");
            }
            else
            {
                jspForwardParameters.append("&" +
                    key + "=" + value + "");
            }
            i++;
        }
    }
    // The parameter string's UTF-8 bytes are reread as ISO-8859-1, one char per byte, so "é"
    // becomes two chars in the URL.
    String nurl = new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL())
        .append(new String(jspForwardParameters.toString().getBytes("UTF-8"),"ISO8859-1")).toString();
    
    // Forward to the requested URL with its parameters appended
    ctx.getGUIContext().setJSPForwardURL(null);
    // JspWriter.clear throws IOException if part of the buffer was already flushed. That exception
    // goes to the outer handler.
    out.clear();
    pageContext.forward(nurl);
}

            out.write('\n');
            out.write('\n');
            out.write("\n\n");

        } catch (Throwable t) {
            out = _jspx_out;
            // Clears buffered output before handlePageException, which forwards to the error page
            // or rethrows.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            while (!_jspx_tagStack.empty()) {
                ((Tag)_jspx_tagStack.pop()).release();
            }
            // Returns the page context to the factory on every exit, including after the login
            // forward.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
