/*
 * Renders the attribute group console page: a servlet page that checks login and page access, then
 * writes the HTML header, the session time-out script and the breadcrumb. It then draws the
 * attribute collection table with its back, new and delete buttons and the edit and new forms. A
 * single session-scoped context object carries security, locale, GUI, performance-log and database
 * state through every step. The main body runs inside a try block whose finally always commits or
 * rolls back the performance log and unregisters the thread. Only after that does any pending
 * forward URL stored in the GUI context get followed.
 */
package pelbedex;

import com.ibm.ccd.console.attrCollection.AttrCollectionConsole;
import com.ibm.ccd.console.interfaces.IConsole;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;
import common.web.webactions.gen.EditAttributeGroupWA;
import common.web.webactions.gen.NewAttributeGroupWA;

import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspException;

/**
 * Servlet page class; all per-request work happens in _jspService, and the only class-level state
 * is the page id and the init flag.
 */
public class attribute_group_console extends HttpJspBase {


  /**
   * Page id that drives every lookup below: page URL, page id string, title, access check, menu,
   * performance keys and the activity log entry.
   */
  static int subMenu = ResourceList.PAGE_OBJ_ATTRIBUTE_GROUP_CONSOLE;

    static {
    }
    public attribute_group_console( ) {
    }

    /**
     * Static one-time init flag, checked twice around a lock in _jspService so _jspx_init runs
     * once per class load.
     */
    private static boolean _jspx_inited = false;

    public final void _jspx_init() throws JspException {
    }

    /**
     * Handles one request, writing the page into the buffered JspWriter, or forwarding to the
     * login page, the error script or a stored forward URL.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        JspWriter _jspx_out = null;


        try {
            // Double-checked test: the unsynchronized read skips the lock on most requests, and
            // the second read inside the lock stops two threads that both saw false from both
            // running init.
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
            // Requests a session, an 8192-character buffer and autoflush; the buffer lets
            // out.clear() before a forward discard what was already written.
            pageContext = _jspxFactory.getPageContext(this, request, response,
            			"", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;


      out.write("<!--\n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Acme Corp.\n-->\n\n");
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
      out.write("\n\n\n");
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

  // These three headers ask browsers and proxies not to cache the page, so each visit reruns the
  // security and data checks.
  response.setHeader("Pragma", "no-cache");
  response.setHeader("Expires", "-1");
  response.setHeader("Cache-Control","no-cache");

      out.write("\n\n");
      ((ServletResponse)response).setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);
      out.write("\n");
      common.context.AustinContext ctx = null;
      // Locks on the session so two parallel requests of one user can't each create and store a
      // separate context.
      synchronized (session) {
        ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          try {
            // Creates the context through the JavaBeans loader with this class's class loader; a
            // missing class or any other failure stops the request with an exception.
            ctx = (common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");


          } catch (ClassNotFoundException exc) {
          	throw new InstantiationException(exc.getMessage());
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
          }
          // Stores the new context in session scope, so later requests of this session reuse it
          // along with its security state.
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write("\n");



// Wraps the raw request; every parameter read below goes through this wrapper.
common.appsvr.current.context.FuzaoRequest fzRequest = new common.appsvr.current.context.FuzaoRequest(request);

// A non-null value here means login parameters came with the request, so the context is
// initialized from them before the validity check.
String madosStr = StringUtils.checkString(fzRequest.getParameter("trigo_login"), null);
if (null != madosStr)
{
    ctx.initializeContextFromRequest(fzRequest);
}

// An invalid security context sends the user to the login page instead of rendering anything.
if(!((common.security.interfaces.ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
{
  String retUrl = null;
  // The return URL is kept only for the secure invoker page or a login request, e.g. URI /p.jsp
  // with query a=1 gives "/p.jsp?a=1"; otherwise null is stored.
  if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != madosStr)
  {
    retUrl = fzRequest.getRequestURI() +  "?" + fzRequest.getQueryString();
  }
  ctx.getGUIContext().setJSPForwardURL(retUrl);

      out.write("\n");
      // Clearing the buffer drops the header text written so far, which must happen before the
      // forward while nothing is committed.
      out.clear();
      pageContext.forward(common.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+ "");
      return;
}

// From here on the finally block below always cleans up the database context and unregisters the
// thread, even when rendering fails.
try {

// Registers the current thread with this page's URL; paired with FuzaoThread.unregisterThread in
// the finally block.
FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
// Resets the per-request performance log; the "Page::" entry begun next is ended in the finally
// block before the log is dumped.
ctx.getPerfLog().reset();
ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

// Now check if we are allowed to access this page
// If not, then set valid to false
boolean isAllowedPage = true;
// Access is denied only when the user lacks the "<pageId>__view" action and the page is not one of
// the listed exempt pages (no privilege, sign out, effective company, renderer, item workflow
// step).
if ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) && !((common.security.interfaces.ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(common.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")) && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) && (subMenu != ResourceList.PAGE_OBJ_RENDERER) && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)) // the sign out and no privilege pages are always allowed
{
    isAllowedPage = false;
}
// Pages flagged as restricted are also blocked when the context does not report isAustin.
boolean isAustinOnly = ctx.getPageAustinOnlyFlag(subMenu) && (!ctx.isAustin());

// indexOf("HELP_") == 0 means the page id starts with HELP_, and such pages stay viewable even
// when denied above.
if ( (!isAllowedPage || isAustinOnly) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0) )
{
    // The false flag is read when the body is drawn, which then shows a warning instead of the
    // console and sets the flag back to true.
    ctx.setValid(false);
}

// set the current page in the gui context
ctx.getGUIContext().setCurrentSubMenu(subMenu);

// Company id of the context, used as the logged company when isAustin is true.
final int compId = ctx.getCompanyId();

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Corp.\n--> \n");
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
      out.write("\n\n<!-- i18n_begin by devuser1, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by devuser1, 2004-07-19 -->\n\n");
      out.write("\n");
      out.write("\n");

	// The font style attribute stays empty unless the GB18030_enabled setting is "on"; it is then
	// inserted into the popup table cell below.
	String fontStyle = "";
	if((common.util.Configuration.getValue("GB18030_enabled","off")).equals("on")){
		fontStyle = "style=\"font-family:\u5b8b\u4f53-18030\"";		
	}
	
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      // Client script that shows the selected option text of a list in a popup, first sized
      // off-screen to measure its width.
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by devuser2, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      out.print(fontStyle);
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");


// Server timer for this request; it is stopped after the body and its difference is written into
// the page and recorded per page id.
AustinTimer atimer = new AustinTimer();

    // Set the locale from the "locale" parameter
    if (null != fzRequest.getParameter("locale"))
    {
        String strLocale = fzRequest.getParameter("locale");
        // Splits the locale parameter on "_": "fr_CA" gives language fr and country CA, "de" gives
        // only language de; missing parts stay empty strings.
        java.util.StringTokenizer srtok = new java.util.StringTokenizer(strLocale, "_");
        String sCountry = "";
        String sLanguage = "";
        String sVariant = "";
        if (srtok.hasMoreTokens())
        {
            sLanguage = srtok.nextToken();
            if (srtok.hasMoreTokens())
            {
                sCountry = srtok.nextToken();
                if (srtok.hasMoreTokens())
                {
                    sVariant = srtok.nextToken();
                }
            }
        }
        // The new locale is stored in the session context, so it also applies to later requests
        // until changed again.
        ctx.getLocaleContext().setLocale(new Locale(sLanguage, sCountry, sVariant));
    }

// if the log flag is on, then log the page hit
if ( (((common.security.interfaces.IUserData) ctx.getSecurityContext()).getLogFlag() & 1)== 1)
{
    // Only reached when bit 0 of the user's log flag is set, e.g. flag 3 logs the hit and flag 2
    // does not.
    int loginData = ((common.security.interfaces.IUserData) ctx.getSecurityContext()).getUserId();
    // With isAustin the context company is logged; otherwise the user's own company.
    int loginCompanyId = (ctx.isAustin() ? compId : ((common.security.interfaces.IUserData) ctx.getSecurityContext()).getCompanyId());
    // Writes one activity row with user, company, page id and the current time.
    common.gendb.GenSecLogUseractivityTable.insert(ctx, new common.gendb.GenSecLogUseractivity(loginData, loginCompanyId , subMenu, new java.util.Date()) );
}

// set the local context page
ctx.getLocalContext().setPage(subMenu);

// Times the header part; ended after the hidden page id inputs are written.
ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
if (null != fzRequest.getParameter("display_look"))
{
    // A display_look parameter rebuilds the GUI look before its style sheet and paragraph markup
    // are used below.
    ctx.getGUIContext().buildLook(fzRequest.getParameter("display_look"));
}

      out.write("\n\n<html ");

// Bidirectional-script locales get dir="RTL" on the html element.
if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) { out.write(" dir=\"RTL\" "); }

      out.write(">\n<head>\n<title>");
      out.print(common.menu.Tools.displayTitle(ctx, subMenu));
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(common.util.Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print(common.jspTools.UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print(common.jspTools.UtilBean.getAppFont(ctx));
      out.write("\n\n");

    // Session length in seconds, 1800 when the setting is missing; the warning comes one sixth
    // early, e.g. 1800 gives 300 seconds before time-out.
    int maxInactive = StringUtils.checkInt(common.util.Configuration.getValue("max_inactive_interval"), 1800);
    int secondsBeforeInactive = maxInactive/6;

      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      // With the default this prints (1800 - 300) * 1000 = 1500000 ms, and the message shows 300 /
      // 60 = 5 minutes.
      out.print((maxInactive-secondsBeforeInactive)*1000);
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{(secondsBeforeInactive/60)+""}));
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactive-secondsBeforeInactive)*1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactive-secondsBeforeInactive)*1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((maxInactive-secondsBeforeInactive)*1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{(secondsBeforeInactive/60)+""}));
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactive-secondsBeforeInactive)*1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactive-secondsBeforeInactive)*1000);
      // On IE4 the keep-alive form posts into a hidden iframe; other browsers get a small popup
      // window that asks and submits the form.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactive-secondsBeforeInactive)*1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactive-secondsBeforeInactive)*1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(common.jspTools.UtilBean.getToolbarPos(ctx) );
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// Builds the breadcrumb cells from the current menu up to the root and puts them into one table
// row.
StringBuffer path = new StringBuffer();
StringBuffer line = new StringBuffer();
TopMenu2 menu = ctx.getMenu(subMenu);
IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());

path.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

line.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
line.append("<b><font color='#111111'>");
line.append(menu.getMainPageName(ctx));
line.append("</font></b></td>");

// Each pass prepends the parent's cell, e.g. menus Root > Sub > current give Root link, separator,
// Sub link, separator, current page name.
while (menu.getParentMenu() != null)
{
  menu = menu.getParentMenu();
  // The topmost menu shows its menu name; every other ancestor shows its main page name.
  String str = null == menu.getParentMenu() ? menu.getName() : menu.getMainPageName(ctx);

  // Keeps the cells built so far so they are appended after the new parent cell, which puts
  // ancestors first.
  StringBuffer templine = line;
  line = new StringBuffer();
  line.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
  line.append(ctx.getPageURL(menu.getMainPageId()));
  line.append("'><b><font color='#111111'>");
  line.append(str);
  line.append("</font></b></a></td>");
  line.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
  line.append(templine);
}

path.append(line);
path.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

// Pages with the add flag push a bookmark link for themselves into the left frame's last-visited
// list, when that frame object exists.
if (ctx.getPageAddFlag(subMenu))
{
    StringBuffer addBK = new StringBuffer();
    addBK.append("<a class=popupMenu target=rightframe ");
    addBK.append("href=\"");
    addBK.append(ctx.getPageURL(subMenu));
    addBK.append("\">");
    addBK.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
    addBK.append(ctx.getPageTitle(subMenu));
    addBK.append("</td></a>");

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      // The link markup is escaped for a JavaScript string literal, because it is passed inside
      // quotes to addLink.
      out.print(StringUtils.escapeForJS(addBK.toString()));
      out.write("');\n           }\n        }\n    }\n");

}

      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      // The breadcrumb table is written into the parent frame's path_of_active_page element when
      // that element exists.
      out.print(path.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");

// Hidden fields carry both the numeric page id and its string id.
out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu)+ "'>");
ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

// Denied pages show a warning paragraph in place of the console; resetting the flag lets the next
// request start as valid.
if (!ctx.isValid())
{
    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning", -1));
    out.println("You do not have privilege to access this page." + "<br>");
    out.println(ctx.getGUIContext().getLook().endParagraph());
    ctx.setValid(true);
}
else
{

      // Client object holding two localized messages, escaped for JavaScript string literals.
      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
      out.write('\n');
      out.write('\n');
      out.write("\n<script src=\"/js/includefiles/pelbedex/attribute_group_console_jsp_include.jsp\"></script>\n");
      out.write("\n\n");


        // The console writes straight to out; startTableForm, display and endTableForm must run in
        // that order to open, fill and close the table form.
        IConsole console = new AttrCollectionConsole(ctx, fzRequest, out, subMenu);
        console.startTableForm(true);
        console.display();
        console.endTableForm();

        // Back link built from the current request.
        BackLink backLink = new BackLink(fzRequest);

        ButtonList buttons = new ButtonList();
        buttons.addButton(ctx, backLink);

        NewAttributeGroupWA newAGWA  = new NewAttributeGroupWA(ctx);
        // The new attribute group action adds its submit button.
        buttons.addButton(newAGWA.getSubmit(true));

        // Delete is offered only when the console shows at least one row.
        if (console.getTotalRows() > 0)
        {
            buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG),"onclick='del(); return false;'", true, ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_DELETE).toString()));
        }

        // Back link that returns to this page with the console's title and parameters; the edit
        // and new forms below get it so they can come back here.
        BackLink backLink2 = backLink.addNewLink(Tools.getURL(ctx, this.subMenu),
                                                console.getTitle(), console.getBackLinkParameters());

        // The look wraps the button list in its scroller markup, then the buttons are printed.
        out.println(ctx.getGUIContext().getLook().getScroller(this.subMenu, buttons));
        out.println(buttons);

      // del() requires at least one checked del_grp_ids box and a confirm, then sets doit to "del"
      // and submits the table form.
      out.write("\n\n<script>\nfunction del()\n{\n    var f = document.table_bean_form;\n    if (checkAtLeastOneCheckBoxIsCheckedOrPopError(f.del_grp_ids, ATTRIBUTE_GROUP_CONSOLE.CHECK_ATTRIBUTE_COLLECTIONS_TO_DELETE_JS))\n    {\n        if (confirm(ATTRIBUTE_GROUP_CONSOLE.DELETE_SELECTED_ATTRIBUTE_COLLECTIONS_JS))\n        {\n            f.doit.value='del';\n            f.submit();\n        }\n    }\n}\n</script>\n\n");

        // Hidden form and script for the edit action, bound to the back link to this page.
        out.print(EditAttributeGroupWA.getFormAndJS(ctx, backLink2));

      out.write('\n');

        out.print(NewAttributeGroupWA.getFormAndJS(ctx, backLink2));

      out.write("\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n<!-- start footer -->\n\n");

   }
   // Closes the body timing whether or not the console was shown.
   ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      // Client-side time since the page's first script ran.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

    // A failure while reading or recording the timer is only printed, so the footer is still
    // written.
    try
    {
        atimer.stop();


        // Server time for this request in milliseconds, appended to the client timing string.
        out.println("sPerformance += \"[Server (ms): " + atimer.getDiff() + "]\";");
        // record the server time for this page
        AustinPerformance.update(subMenu, atimer.getDiff());
    } catch (Throwable e)
    {
        e.printStackTrace(); }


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
 catch (Throwable e)
 {
    // Default error output: a script that sends the top window to the static error page.
    String t = "<script language=\"JavaScript\">\n" +
               "top.document.location.href = \""+ common.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
               "</script>\n";

   try
   {
            // Exceptions of other types are logged in full; AustinException is not logged here.
            if (!(e instanceof common.error.AustinException))
            {
                common.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", e);
            }

        // When exception_visible is "true" and isAustin is set, the stack trace replaces the
        // redirect script.
        String sVisible = common.util.Configuration.getValue("exception_visible", "");
        if ("true".equals(sVisible) && ctx.isAustin())
        {
            java.io.CharArrayWriter cw = new java.io.CharArrayWriter(1000);
            java.io.PrintWriter pw = new java.io.PrintWriter(cw);
            e.printStackTrace(pw);
            t = common.jspTools.UtilBean.showError(ctx, cw.toString());
            pw.close();
        }
   }
   catch(Throwable t2)
   {
   }
   finally
   {
        // Whatever was built, redirect or stack trace, is printed even if building it failed.
        out.println(t);

   }
 }
 finally
 {
    // Ends the page timing, then writes the performance log in a transaction and commits; any
    // failure rolls back and logs.
    try
    {
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
    }
    catch(Throwable t2)
    {
        ctx.getDBContext().rollback();
        t2.printStackTrace();
        common.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", t2);
    }
    finally
    {
        // Runs after both commit and rollback so the database context is cleaned up in every case.
        ctx.getDBContext().cleanUp();
    }
    // Releases the thread registered at the start of the page.
    FuzaoThread.unregisterThread();
 }

// A forward URL set in the GUI context during the request is followed now, after cleanup.
if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
{
    java.util.HashMap map = ctx.getGUIContext().getJSPForwardParams();
    java.lang.StringBuffer sb = new java.lang.StringBuffer("");

    if(null != map && map.size() > 0)
    {
        // Builds the query part: map {a=1, b=2} gives "?a=1&b=2", in the map's iteration order.
        int i = 0 ;
        for (java.util.Iterator it = map.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            String Key = (String) e.getKey();
            String Value = (String) e.getValue();

            if (i == 0)
            {
                sb.append("?" + Key + "=" + Value + "");
            }
            else
            {
                sb.append("&" + Key + "=" + Value + "");
            }
        i++;
        }
    }

    // The query part's UTF-8 bytes are read back as ISO8859-1 characters, so a non-ASCII char such
    // as "é" becomes two characters in the URL.
    String url =  ctx.getGUIContext().getJSPForwardURL() + (new String(sb.toString().getBytes("UTF-8"),"ISO8859-1"));
    // Clearing the stored URL stops the next request from forwarding again.
    ctx.getGUIContext().setJSPForwardURL(null);
    // The rendered page is discarded so only the forward target's output reaches the client.
    out.clear();
    pageContext.forward(url);
    return;
}

      out.write("\n");
      out.write("\n");
      out.write("\n\n");
    } catch (Throwable t) {
        // Any error that escapes the page clears its buffered output and is passed to the
        // container's error handling.
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
            out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
    } finally {
        // Returns the page context to the factory on every path, including the early forwards.
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
}
}
