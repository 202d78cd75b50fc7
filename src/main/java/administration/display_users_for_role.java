/*
 * Renders the administration page that lists the users holding a role. It first loads or creates
 * the session-wide context and sends a user who is not logged in to the login page. It then checks
 * page access, writes the HTML head (session-timeout scripts, breadcrumb path, bookmark link) and,
 * when access holds, has UserRoleConsole draw the table form and two hidden-field forms that carry
 * the organization and role ids. A Throwable in the body becomes a script that moves the browser
 * to the static error page. A finally block then flushes the performance log, commits or rolls
 * back the DB context, and follows any forward URL left on the GUI context.
 */
package administration;

import com.ibm.ccd.console.user.UserRoleConsole;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;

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
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

public class display_users_for_role extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase
{
    /**
     * Page id that keys everything page-specific below: menu lookup, URL, title, view privilege,
     * activity logging and performance figures.
     */
    static int subMenu = ResourceList.PAGE_OBJ_ADM_DISPLAY_USERS_FOR_ROLE;

    /**
     * One-time init guard, read without a lock first and checked again under the lock so the init
     * hook runs at most once.
     */
    private static boolean _jspx_inited = false;

    /**
     * Init hook with no work to do; it exists so the guarded block in _jspService has something to
     * call.
     */
    public final void _jspx_init() throws org.apache.jasper.runtime.JspException { }

    /**
     * Escapes the five HTML-special characters for use inside a quoted attribute. For example, a"b
     * becomes a&quot;b. Other characters pass through unchanged.
     */
    private static String escapeHtmlAttribute(String value) {
        // The input length is only a starting capacity; the buffer grows when an entity is longer
        // than the character it replaces. Every caller passes "" + value, so value is never null,
        // because concatenation turns a null into the text null.
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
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
    /**
     * Handles one request. It writes the whole page to the buffered JspWriter, and inner
     * try/catch/finally blocks keep error output, DB cleanup and thread unregistration apart. Any
     * Throwable that escapes those blocks goes to handlePageException.
     */
    public void _jspService(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse  response)
        throws java.io.IOException, javax.servlet.ServletException {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        javax.servlet.http.HttpSession session = null;
        final javax.servlet.ServletContext application;
        final javax.servlet.ServletConfig config;
        javax.servlet.jsp.JspWriter out = null;
        Stack __tagStack = new Stack();

        try {
            // Double-checked guard: the unlocked test skips the monitor on every later request,
            // and the second test stops two first requests from both running init.
            if (!_jspx_inited) {
                synchronized (this) {
                    if (!_jspx_inited) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            // This charset is only provisional. The header is set again further down from
            // Const.CHARSET_VALUE, before any body output is flushed, so the configured charset is
            // the one sent.
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments are: no error page, a session required, an 8192-byte buffer and autoflush
            // on. The later out.clear() calls before a forward work only while the page is still
            // inside this buffer; once a flush has happened, JspWriter.clear throws.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

            // Emits a fixed licence banner as an HTML comment at the top of the response.
            out.write("<!-- \n" +
"-- Example Inc. Confidential\n" +
"-- OCO Source Materials\n" +
"-- 5724-I68.\n" +
"-- (C) Copyright Example Inc. 2000, 2004 - All Rights Reserved.\n" +
"-- US Government Users Restricted Rights - Use, duplication or disclosure \n" +
"-- restricted by GSA ADP Schedule Contract with Example Inc.\n" +
"--> \n" +
"\n");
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

            // Disable Cache
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");

            out.write("\n\n");
            out.write("\n\n");

            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

            out.write('\n');

            // The context bean lives in session scope and is built once per session. Locking on
            // the session keeps two concurrent requests from one browser from each creating and
            // storing their own copy.
            common.context.AustinContext ctx = null;
            synchronized (session) {
                ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null){
                    try {
                        ctx = (common.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
                    } catch (ClassNotFoundException exc) {
                        throw new InstantiationException(exc.getMessage());
                    } catch (Exception exc) {
                        throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }
            out.write('\n');

///////////////////////////////////////////////////////////////////////////////
//               Pre Process 
///////////////////////////////////////////////////////////////////////////////
FuzaoRequest fuzaoRequest = new FuzaoRequest(request); 

// checkString with a null default leaves trigoLogin null when the parameter is absent. When the
// parameter is present, the context is rebuilt from this request before the login check.
String trigoLogin = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);
if (null != trigoLogin)
{
    ctx.initializeContextFromRequest(fuzaoRequest);
}

///////////////////////////////////////////////////////////////////////////////
//                Check Authentication 
///////////////////////////////////////////////////////////////////////////////
if (!ctx.getSecurityContext().isValid())
{
    // The requested URL is remembered only for the secure-invoker page or a request that carried
    // trigo_login. Otherwise oldUrl stays null, and storing it clears any earlier forward target.
    String oldUrl = null;
    if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigoLogin)
    {
        oldUrl = fuzaoRequest.getRequestURI() + "?" + fuzaoRequest.getQueryString();
    }
    ctx.getGUIContext().setJSPForwardURL(oldUrl); 

    out.write('\n');
    // Discards the buffered banner so the login page's output starts clean. The return skips the
    // inner try, so no performance or DB cleanup runs for this path.
    out.clear();
    pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
    return;
} 

try
{
    // Registers the request thread under this page URL and starts a fresh performance log. The
    // outer finally undoes both with unregisterThread and the log dump.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

///////////////////////////////////////////////////////////////////////////////
//          Check General Access
///////////////////////////////////////////////////////////////////////////////

boolean NO_ACCESS = !(subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE
    || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT
    || ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
    || subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
    || subMenu == ResourceList.PAGE_OBJ_RENDERER
    || subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
    || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT);

boolean AUSTIN_ONLY = ctx.getPageAustinOnlyFlag(subMenu)
		 && !ctx.isAustin();

// The page is marked invalid when the user lacks the "<pageId>__view" action and the page is not
// exempt, or when the page is limited to Austin users and the user is not one. Ids that begin with
// HELP_ (indexOf == 0) are never marked invalid. The flag is read later to print a warning in
// place of the body.
if ((NO_ACCESS
     || AUSTIN_ONLY)
    && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
{
    ctx.setValid(false);
}

ctx.getGUIContext().setCurrentSubMenu(subMenu);

// Company id of the context, used below for the activity log when the user is an Austin user.
int companyId = ctx.getCompanyId();

            out.write("\n\n");
            out.write('\n');
            out.write('\n');
            out.write("<!-- \n" +
"-- Example Inc. Confidential\n" +
"-- OCO Source Materials\n" +
"-- 5724-I68.\n" +
"-- (C) Copyright Example Inc. 2000, 2004 - All Rights Reserved.\n" +
"-- US Government Users Restricted Rights - Use, duplication or disclosure \n" +
"-- restricted by GSA ADP Schedule Contract with Example Inc.\n" +
"--> \n");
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

// Empty unless the GB18030_enabled setting is "on"; when set, it adds a font-family style to the
// popup cell in the script below.
String fontStyle = "";

if (Configuration.getValue("GB18030_enabled", "off").equals("on"))
{
    fontStyle = "style=\"font-family:宋体-18030\"";
}	


            out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
            // Defines show(obj), which puts the selected option's text into a popup. The popup is
            // first shown at size zero only to read its scroll width, then hidden and shown again
            // at that width beside the mouse.
            out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by asmith, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
out.print( fontStyle);
            out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");


// Server-side timing starts here, not at request start. The timer is stopped in the footer, where
// the time is printed into the page and recorded for this page id.
AustinTimer timer = new AustinTimer();
{
// Override the locale from the "locale" request parameter (language_country_variant).
if (null != fuzaoRequest.getParameter("locale"))
{
	String localeStr = fuzaoRequest.getParameter("locale");
	String language = "";
	String country = "";
	String variant = "";
	
	// "_" splits language, country and variant: "fr_CA" gives ("fr", "CA", ""), and "en" gives
	// ("en", "", ""). StringTokenizer drops empty tokens, so "en__X" gives country "X", not
	// variant "X". An empty parameter gives an all-empty Locale.
	StringTokenizer st = new StringTokenizer(localeStr, "_");
	if (st.hasMoreTokens())
	{
		language = st.nextToken();
		if(st.hasMoreTokens())
		{
			country = st.nextToken();
			if(st.hasMoreTokens())
				variant = st.nextToken();
		}
	}
	ctx.getLocaleContext().setLocale(new java.util.Locale(language, country, variant));
}
}

///////////////////////////////////////////////////////////////////
//  Log User
///////////////////////////////////////////////////////////////////
if ((1 &
    ctx.getSecurityContext().getLogFlag()) == 1)
{
    int userId = ctx.getSecurityContext().getUserId();
    // Austin users are logged under the context's company id; all others are logged under the
    // company in their security context.
    int logCompanyId = ctx.isAustin() ? companyId
                                  : ctx.getSecurityContext().getCompanyId();
    // One activity row per page view, holding user, company, this page id and the current time.
    GenSecLogUseractivityTable.insert(ctx
      , new GenSecLogUseractivity(userId
                                 , logCompanyId
                                 , subMenu
                                 , new Date()
      )
    );
}

ctx.getLocalContext().setPage(subMenu);

ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

{
// A display_look parameter rebuilds the look before the head is written, so the stylesheet printed
// below already reflects it.
String display_look = fuzaoRequest.getParameter("display_look");
if (null != display_look)
	ctx.getGUIContext().buildLook(display_look);
}


            out.write("\n\n<html ");
// Right-to-left direction is set on the html element for bidi locales, so the whole page flips.
if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()))
{
            out.write(" dir=\"RTL\" ");
}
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

  // Timeout is in seconds, 1800 when the setting is missing or not a number. The warning comes one
  // sixth before expiry: 1800 gives 300, so the scripts wait (1800 - 300) * 1000 = 1500000 ms and
  // the message says 300/60 = 5 minutes. Integer division truncates, so 100 gives 16, and 16/60
  // shows as 0.
  int maxInactiveInterval = StringUtils.checkInt(
    Configuration.getValue("max_inactive_interval"), 1800);
  int showDialogInterval = maxInactiveInterval/6;

            // Each check compares the time since the last post with the threshold. Once it is
            // reached, the user is asked to confirm and a reset form is submitted, in a hidden
            // iframe for IE4 or a small popup window otherwise, and the check is scheduled again.
            // Before that, the check is rescheduled for the time left.
            out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (maxInactiveInterval-showDialogInterval) * 1000 );
            out.write(")\n        {\n            if (window.confirm(\"");
out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(showDialogInterval/60)+""}) );
            out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxInactiveInterval-showDialogInterval) * 1000 );
            out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxInactiveInterval-showDialogInterval) * 1000 );
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (maxInactiveInterval-showDialogInterval) * 1000 );
            out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(showDialogInterval/60)+""}) );
            out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxInactiveInterval-showDialogInterval) * 1000 );
            out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxInactiveInterval-showDialogInterval) * 1000 );
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxInactiveInterval-showDialogInterval) * 1000 );
            out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxInactiveInterval-showDialogInterval) * 1000 );
            out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print( UtilBean.getToolbarPos(ctx));
            out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");


// path of the page

StringBuffer path_html = new StringBuffer();
// Breadcrumb is built from the current page outward. The current page is a plain bold cell, and
// each loop step prepends a linked cell and a separator for the next parent.
StringBuffer path = new StringBuffer();

TopMenu2 page = ctx.getMenu(subMenu);
IColorScheme defaultScheme = ctx.getGUIContext().getColorScheme(page.getColorSchemeName());

path.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
path.append("<b><font color='#111111'>");
path.append(page.getMainPageName(ctx));
path.append("</font></b></td>");

// With C under B under root A, the first pass gives B-link|sep|C and the second gives
// A-link|sep|B-link|sep|C. Only the root uses getName(); every other level uses its main page
// name.
while (page.getParentMenu() != null)
{
    page = page.getParentMenu();
    String name = "";
    if (page.getParentMenu() != null)
        name = page.getMainPageName(ctx);
    else
        name = page.getName();
    
    // Keeps what has been built so far, so the new parent cell can go in front of it.
    StringBuffer buf = path;
    path = new StringBuffer();
    path.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
    path.append(ctx.getPageURL(page.getMainPageId()));
    path.append("'><b><font color='#111111'>");
    path.append(name);
    path.append("</font></b></a></td>");
    path.append("<td valign='middle'>").append(defaultScheme.getSeparatorImgTag(ctx)).append("</td>");
    path.append(buf);
}

// Wraps the cells in a one-row table. The client script below puts this table into the parent
// window's path_of_active_page element.
path_html.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
path_html.append(path);
path_html.append("</tr></table>");

            out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '");
out.print( "");
            out.write("';\nvar page_bookmark_mylinks_title = '");
out.print( "");
            out.write("';\nvar page_bookmark_mylinks_submenu_id = '");
out.print( "");
            out.write("';\n");

// For pages flagged as addable, the script passes the page id and a ready-made anchor to the left
// frame's LastVisitedModule.addLink. Each frame step is null-checked, so nothing happens when the
// page is not inside the expected frameset.
if (ctx.getPageAddFlag(subMenu))
{
  String href ="<a "
    +"class=popupMenu target=rightframe "
    +"href=\""+ ctx.getPageURL(subMenu)+"\">"
    +"<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
    +ctx.getPageTitle(subMenu)
    +"</td></a>";
  out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print( ctx.getPageId(subMenu));
            out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print( subMenu );
            out.write("', '");
out.print( StringUtils.escapeForJS(href));
            out.write("');\n           }\n        }\n    }\n");

}
            out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
 out.print(path_html.toString()); 
            out.write("\";\n    }\n}\n\n</script>\n\n");

	// Hidden fields give client scripts the numeric page id and its string id.
	out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
	out.println("<input type=hidden name=pageStr value='"+ctx.getPageId(subMenu)+"'>");

ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

// The context is session-scoped, so valid is set back to true after the warning. Without that, the
// next page in the session would still start out invalid.
if (!ctx.isValid())
{
    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
    out.println("You do not have privilege to access this page.<br>");
    out.println(ctx.getGUIContext().getLook().endParagraph());
    ctx.setValid(true);
}
else
{
            // Puts localized sync-failure and item-modified messages into a global client object,
            // escaped for use inside JavaScript string literals.
            out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
            out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
            out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
            out.write("\n\n\n");

    // The console writes straight to this page's writer. startTableForm opens the form that the
    // hidden inputs below belong to, and endTableForm must come after them to close it.
    UserRoleConsole console = new UserRoleConsole(ctx, fuzaoRequest, out, subMenu);
    console.startTableForm();
    console.display();

    BackLink backLinkResponse = new BackLink(fuzaoRequest);

    // Adds this page as a back-link target with the console's current parameters. getIntoForm then
    // writes that chain into both forms below.
    backLinkResponse = backLinkResponse.addNewLink(
        Tools.getURL(ctx, subMenu), ctx.getMessage(ResourceList.GENERAL_INFO_USERS_FOR_ROLE).toString(), 
        console.getBackLinkParameters());

            // doit, userIDField and userNameField are written empty. The organization and role
            // values are escaped before they go into the quoted attributes.
            out.write("\n\n\n<input type=hidden name=doit value=''>\n<input type=hidden name=userIDField value=''>\n<input type=hidden name=userNameField value=''>\n<input type=hidden name=organization_tree_id value='");
out.print( escapeHtmlAttribute("" + console.getOrganizationTreeId()));
            out.write("'>\n<input type=hidden name=organization_id value='");
out.print( escapeHtmlAttribute("" + console.getOrganizationId()));
            out.write("'>\n<input type=hidden name=role_id value='");
out.print( escapeHtmlAttribute("" + console.getRoleId()));
            out.write("'>\n<input type=hidden name=role_name value='");
out.print( escapeHtmlAttribute("" + console.getRoleName()));
            out.write("'>\n");
out.print( backLinkResponse.getIntoForm());
            out.write("\n\n");

    console.endTableForm();

            // A second form posts to the user-role map page. It carries the same organization
            // fields and back link but no role fields.
            out.write("\n\n<!-- Additonnal form to view/modify and add user -->\n<form method=\"post\" name=view_user_form action=\"");
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_SEC_USER_ROLE_MAP));
            out.write("\" onsubmit='return true'>\n<input type=hidden name=doit value=''>\n<input type=hidden name=userIDField value=''>\n<input type=hidden name=userNameField value=''>\n<input type=hidden name=organization_tree_id value='");
out.print( escapeHtmlAttribute("" + console.getOrganizationTreeId()));
            out.write("'>\n<input type=hidden name=organization_id value='");
out.print( escapeHtmlAttribute("" + console.getOrganizationId()));
            out.write("'>\n");
out.print( backLinkResponse.getIntoForm());
            out.write("\n</form>\n\n\n");

    // The look wraps the button list in its scroller, and the list is printed once more right
    // after.
    ButtonList bl = console.getButtons();
    out.println( ctx.getGUIContext().getLook().getScroller(subMenu, bl));
    out.println(bl);
    
            
    out.write("\n\n");
out.print( console.getJS());
            out.write("\n\n");

    console.displayReloadForm();
    

            out.write("\n\n\n");
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write("\n\n\n<!-- start footer -->\n\n");
}


ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

            // Client time runs from the initialTime set at the top of the page's scripts; server
            // time comes from the timer. Any Throwable here is only printed, so the footer and
            // closing tags are still written.
            out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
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
 } // of Try 
catch (Throwable e)
{
  // Default error output is a script that moves the top window to the static error page.
  // Exceptions that are not AustinException are also logged.
  String ecode = "<script language=\"JavaScript\">\n"+
                 "top.document.location.href = \""
                 + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) +"\"\n"+
                 "</script>\n";
  try {
    if (!(e instanceof AustinException)) {
	    Logger.getLogger("jsp.footer").error("Not an AustinException",e);
    }
    // Only when exception_visible is "true" and the user is an Austin user is the redirect
    // replaced by a page showing the stack trace.
    if ("true".equals(Configuration.getValue("exception_visible", ""))
          && ctx.isAustin()) 
    {
      CharArrayWriter data = new CharArrayWriter(1000);
      PrintWriter pw = new PrintWriter(data);
      e.printStackTrace(pw);
      ecode = UtilBean.showError(ctx,data.toString());
      pw.close();
    }
  } 
  catch (Throwable t2) 
  {
  } 
  finally 
  {
	  // Runs even when logging or stack-trace formatting fails, so the browser always gets one of
	  // the two error outputs.
	  out.println(ecode);
  }
} // of catch
finally 
{
  try
  {
    // DB work is cleaned up first. The page timer is ended, and a transaction is opened just
    // before the log dump so the dump and commit go together. Any failure rolls back, and cleanUp
    // runs in every case.
    ctx.getDBContext().cleanUp();
    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
    ctx.getDBContext().useTransaction();
    ctx.getPerfLog().dump();
    ctx.getDBContext().commit();
  } 
  catch (Throwable t2) 
  {
    ctx.getDBContext().rollback();
    t2.printStackTrace();
    Logger.getLogger("jsp.footer").error("Performance: rollback", t2);
  }	
  finally
  {
    ctx.getDBContext().cleanUp(); 
  }
  // Pairs with registerJSP at the start of the page and runs after every outcome of the body.
  FuzaoThread.unregisterThread();
}

// A forward URL left on the GUI context, for example by the console, is followed after the page is
// done. Its parameters become the query string.
if (null != ctx 
    && null != ctx.getGUIContext() 
    && ctx.getGUIContext().isJSPForwardSet())
{
    StringBuffer query = new StringBuffer("");
    HashMap params = ctx.getGUIContext().getJSPForwardParams();

    if (null != params && params.size() > 0)
    {
        int cnt = 0;
        Map.Entry entry = null;
        String key = null, value = null;
        for(java.util.Iterator it = params.entrySet().iterator(); it.hasNext();)
        {
            entry = (Map.Entry)it.next();
            key = (String)entry.getKey();
            value = (String)entry.getValue();
            // The first pair gets "?" and later pairs get "&": {a=1, b=2} gives "?a=1&b=2", in
            // HashMap iteration order, which is not fixed.
            if (0 == cnt)
                query.append("?" + key + "=" + value + "");
            else
                query.append("&" + key + "=" + value + "");
            cnt++;
        }
    }
    // Only the query part is recoded: its UTF-8 bytes are read back as ISO-8859-1, one char per
    // byte, so "é" becomes the two chars "Ã©".
    query = new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL()).append(
            new String(query.toString().getBytes("UTF-8"), "ISO8859-1"));
    // The stored URL is cleared so the next request in this session does not forward again. The
    // clear needs the page output to still be unflushed.
    ctx.getGUIContext().setJSPForwardURL(null);
    out.clear();
    pageContext.forward(query.toString());
    return;
}

            out.write('\n');
            out.write('\n');
            out.write('\n');

        } catch (Throwable t) {
            // Discards partial output when possible before passing the error to the container's
            // page-exception handling.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            // Releases any tag handlers left on the stack, then gives the page context back to the
            // factory.
            for (;!__tagStack.empty(); ((Tag) __tagStack.pop()).release() );
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
