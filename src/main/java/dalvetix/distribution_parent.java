/*
 * Renders the distribution parent page, which lists the distribution child pages the current user
 * may view, inside the application's frame layout. The session-scoped context is reused or created
 * first, and a request without a valid login is forwarded to the login page. Otherwise the page
 * starts timers, checks view access and licensing, and writes the head with session-timeout
 * scripts. It then writes a breadcrumb built by walking up the menu hierarchy, followed by the
 * body paragraphs. Once past the login check, a finally block cleans up database resources, dumps
 * the performance log in its own transaction and unregisters the thread. If a forward URL was
 * stored in the GUI context while rendering, the buffered output is discarded and the request is
 * forwarded there.
 */
package dalvetix;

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

public class distribution_parent extends HttpJspBase
{
  /**
   * Resource id of this page. Every lookup of its URL, id, title and menu uses it, as do the
   * activity logging and the performance statistics. The login-redirect and access checks compare
   * it against other page ids.
   */
  static int subMenu = ResourceList.PAGE_OBJ_DISTRIBUTION_PARENT;

  /**
   * Static flag so that _jspx_init runs once per class, not once per request; _jspService reads it
   * before and after taking the lock.
   */
  private static boolean _jspx_inited = false;

  /**
   * Empty one-time initialisation hook, called under the lock in _jspService the first time the
   * flag is unset.
   */
  public final void _jspx_init() throws JspException
  {
  }

  /**
   * Writes the whole response in one pass. Any Throwable that escapes the inner handlers reaches
   * the outer catch, which clears the buffer and hands it to the page context's error handling.
   * The outer finally always returns the page context to the factory.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws IOException,ServletException
  {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
      AustinContext ctx = null;
    HttpSession session = null;
    JspWriter out = null;
    Stack tagHandlerPool = new Stack();


    try {
      // Double-checked so that only the first request takes the lock; later requests see the flag
      // already set and skip synchronisation.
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
      // No error page, a session is required, an 8192-byte buffer and autoflush. The buffer is
      // what lets out.clear() before each forward discard the markup already written, which works
      // only while nothing has been flushed.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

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

  // HTTP 1.0
  response.setHeader("Pragma", "no-cache");
  // Prevents caching at the proxy server
  response.setHeader("Expires", "-1");
  // HTTP 1.1: forces caches to obtain a new copy of the page from the origin server
  response.setHeader("Cache-Control", "no-cache");
  
      


out.write("\n\n");
out.write("\n\n");
 // Replaces the earlier ISO-8859-1 content type with the configured charset, and must run before
 // any output is committed.
 response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
out.write("\n");
      boolean bNeedToReleaseEverything = false;
 
     // check the scope of the bean before doing anything else
      synchronized (session) {
        ctx= (AustinContext)
            pageContext.getAttribute(
                "ctx",
                PageContext.SESSION_SCOPE);
        if (ctx== null) {
            bNeedToReleaseEverything = true;
            try {
	            // Loads the context class through this class's loader and builds it with its
	            // no-argument constructor; it is then stored in session scope so later requests
	            // reuse it.
	            ctx= (AustinContext)
	                java.beans.Beans.instantiate(
	                    getClass().getClassLoader(),
	                    "common.context.AustinContext");
            }
            catch (ClassNotFoundException exc) {
                throw new InstantiationException(exc.getMessage());
            } catch (Exception exc) {
                throw new ServletException(
                  " Cannot create bean of class " + "common.context.AustinContext", exc);
            }

            pageContext.setAttribute(
                "ctx",
                ctx,
                 PageContext.SESSION_SCOPE);
        }
      }
      

out.write("\n");

    FuzaoRequest req = new FuzaoRequest(request);
    
    // A non-empty trigo_login parameter means the request carries login data, so the context is
    // rebuilt from the request before validity is checked.
    String trigo_login = StringUtils.checkString(req.getParameter("trigo_login"), null);
    if (null != trigo_login) {
        ctx.initializeContextFromRequest(req);
    }
    
    if( !ctx.getSecurityContext().isValid() ) {
        String requestURL;
        // The URL is remembered only for the secure invoker page or a request that carried login
        // data. For example, /page.jsp?trigo_login=x is stored as "/page.jsp?trigo_login=x"; in
        // every other case it is null, and nothing resumes after login.
        if ( subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigo_login ) {
            requestURL = req.getRequestURI() + "?" + req.getQueryString();
        } else {
            requestURL = null;
        }
        
        //
        // Remember the requested URL so that processing of this
        // request can continue after login.
        // 
        ctx.getGUIContext().setJSPForwardURL(requestURL);
   
      
out.write("\n");


        // Discards buffered output before forwarding. The return happens before the try below, so
        // its finally (database cleanup, perf dump, thread unregistration) does not run on this
        // path.
        out.clear();
        pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");

        return;
    }
    try {
        // Paired with FuzaoThread.unregisterThread in the finally block below, which runs on every
        // path after this point.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        // Capture Performance timer
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
        
        //----------------------------
        // Validation testing
        //----------------------------
        boolean bAccessError = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) ?
            !ctx.getSecurityContext().hasAccess(
                ObjectActionInfo.getObjectActionId( 
                    ctx.getPageId(subMenu) + "__view")) &&
                subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
                subMenu != ResourceList.PAGE_OBJ_RENDERER && 
                subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
            : false;
        // Set when the page is flagged as Austin-only and the context is not Austin.
        boolean bLicenseError = (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());

        // Ids starting with "HELP_" (indexOf returns 0) are exempt. Marking the context invalid
        // does not stop rendering; the body later shows the privilege warning instead of the
        // content.
        if ( ( bAccessError || bLicenseError ) && ctx.getPageId(subMenu).indexOf("HELP_") != 0 ) {
          ctx.setValid(false);
        }


        ctx.getGUIContext().setCurrentSubMenu(subMenu);
        
        int iCompanyId = ctx.getCompanyId();

      
out.write("\n\n");
out.write("\n");
out.write("\n");
out.write(" \n");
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
 
// When the configuration value GB18030_enabled is "on" (default "off"), a font style attribute is
// inserted into the popup cell markup built by show() below; otherwise the string stays empty.
String gb18030Style = ""; 
 if (Configuration.getValue("GB18030_enabled","off").equals("on")) {
 gb18030Style = "style=\"font-family:宋体-18030\""; 
 }

out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
// show() puts the text of a select's chosen option into a popup. The popup is shown once at zero
// width to measure its scrollWidth, then hidden and shown again at the event offset with the
// measured width.
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by asmith, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
 out.print( gb18030Style); 
out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
 
    // Measures server time for this page. It is stopped near the footer, and the difference is
    // both printed into the client script and recorded per page.
    AustinTimer timer = new AustinTimer();

    // The locale parameter is split on "_" into at most language, country and variant. For
    // example, "fr_CA" gives ("fr", "CA", ""), while "en_US_X_Y" gives variant "X" and drops "Y".
    if (null != req.getParameter("locale")) {
        String strLocale = req.getParameter("locale");
        String strLanguage = "";
        String strCountry = "";
        String strVariant = "";
        StringTokenizer st = new StringTokenizer(strLocale, "_")
            ;

        if (st.hasMoreTokens()) {
            strLanguage = st.nextToken();
            if (st.hasMoreTokens()) {
                strCountry = st.nextToken();
                if (st.hasMoreTokens()) {
                    strVariant = st.nextToken();
                }
            }
        }

        ctx.getLocaleContext().setLocale(new Locale(strLanguage, strCountry, strVariant));
    }


    // Only the lowest bit of the log flag enables activity logging: a flag of 3 logs, a flag of 2
    // does not.
    if ( (1 & ctx.getSecurityContext().getLogFlag()) == 1 ) {
        boolean Austin = ctx.isAustin();
        int userId = ctx.getSecurityContext().getUserId();
        // Austin users are logged against the company currently selected in the context, and other
        // users against their own security company.
        int userCompanyId = (Austin) ? iCompanyId : ctx.getSecurityContext().getCompanyId();

        // For Austin users, log the company from which the user
        // tries to use this page.
        GenSecLogUseractivityTable.insert(
            ctx, 
            new GenSecLogUseractivity(userId, userCompanyId, subMenu, new Date()));
    }

    ctx.getLocalContext().setPage(subMenu);
    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

    // Rebuilding the look here, before the head is written, means the stylesheet printed from
    // getLook() below already uses the requested look.
    if (null != req.getParameter("display_look")) {
        ctx.getGUIContext().buildLook(req.getParameter("display_look"));
    }

      
out.write("\n\n<html ");
// Bidirectional locales get dir="RTL" on the html element so the whole page lays out right to
// left.
if (common.util.LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) { out.write(" dir=\"RTL\" "); }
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
 // Seconds before the server session expires, with 1800 as the fallback. The warning lead is a
 // sixth of that in integer division, so 1800 gives 300 seconds, and the message shows 300/60 = 5
 // minutes.
 int TRIGO_SESSION_TIMEOUT_INTERVAL = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800); /* default to 30 minutes */
    int TRIGO_SESSION_TIMEOUT_WARNING = TRIGO_SESSION_TIMEOUT_INTERVAL / 6; /* seconds to warn user before timeout */

out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
// Milliseconds after the last post at which the user is asked to extend the session: (1800 - 300)
// * 1000 = 1,500,000, that is 25 minutes.
out.print((TRIGO_SESSION_TIMEOUT_INTERVAL - TRIGO_SESSION_TIMEOUT_WARNING)*1000);
out.write(")\n        {\n            if (window.confirm(\"");
out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {TRIGO_SESSION_TIMEOUT_WARNING/60 + ""}));
out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((TRIGO_SESSION_TIMEOUT_INTERVAL - TRIGO_SESSION_TIMEOUT_WARNING)*1000);
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((TRIGO_SESSION_TIMEOUT_INTERVAL - TRIGO_SESSION_TIMEOUT_WARNING)*1000);
// If the threshold has not been reached yet, each function reschedules itself for the remaining
// time, threshold minus timeSinceLastPost, so the check fires exactly when the warning is due.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((TRIGO_SESSION_TIMEOUT_INTERVAL - TRIGO_SESSION_TIMEOUT_WARNING)*1000);
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {TRIGO_SESSION_TIMEOUT_WARNING/60 + ""}));
out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((TRIGO_SESSION_TIMEOUT_INTERVAL - TRIGO_SESSION_TIMEOUT_WARNING)*1000);
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((TRIGO_SESSION_TIMEOUT_INTERVAL - TRIGO_SESSION_TIMEOUT_WARNING)*1000);
// IE4 submits the reset form into a hidden iframe. Other browsers open a small popup that writes
// its own form and confirm dialog, and that popup reschedules the check on its opener.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((TRIGO_SESSION_TIMEOUT_INTERVAL - TRIGO_SESSION_TIMEOUT_WARNING)*1000);
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((TRIGO_SESSION_TIMEOUT_INTERVAL - TRIGO_SESSION_TIMEOUT_WARNING)*1000);
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print(UtilBean.getToolbarPos(ctx));
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    StringBuffer htmlPath = new StringBuffer ();
    StringBuffer buffer = new StringBuffer();

    // The current page's menu node; the loop below climbs its parent links to build the
    // breadcrumb.
    TopMenu2 menu = ctx.getMenu(subMenu);
    IColorScheme customerColorScheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());

    htmlPath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

    // The current page comes first and is not a link, since the user is already on it.
    buffer.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    buffer.append("<b><font color='#111111'>");
    buffer.append(menu.getMainPageName(ctx));
    buffer.append("</font></b></td>");

    // Each pass wraps the path built so far: it writes a linked cell for the parent and a
    // separator, then appends the old buffer. Three levels A > B > C therefore end as
    // [A][sep][B][sep][C], root first.
    while (menu.getParentMenu() != null)
    {
        menu = menu.getParentMenu();

        String menuStr;
        // The root menu is labelled by its own name, and intermediate menus by their main page
        // name.
        if (null == menu.getParentMenu()) {
            menuStr = menu.getName();
        } else {
            menuStr = menu.getMainPageName(ctx);
        }

        StringBuffer childPath = buffer;
        buffer = new StringBuffer();

        buffer.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        buffer.append(ctx.getPageURL(menu.getMainPageId()));
        buffer.append("'><b><font color='#111111'>");
        buffer.append(menuStr);
        buffer.append("</font></b></a></td>");

        buffer.append("<td valign='middle'>" + customerColorScheme.getSeparatorImgTag(ctx) + "</td>");

        buffer.append(childPath);
    }

    // Only the fully wrapped buffer is added, after the loop has reached the root.
    htmlPath.append(buffer);
    htmlPath.append("</tr></table>");

out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

    // For pages that can be bookmarked, the link markup is escaped for JavaScript and handed to
    // the LastVisitedModule of the nested left frame. Each frame level is checked for null, so a
    // page opened outside the frameset skips this step.
    if (ctx.getPageAddFlag(subMenu)) {
        String extra = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" + 
            "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
            ctx.getPageTitle(subMenu) +
            "</td></a>";

out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print( ctx.getPageId(subMenu));
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print( subMenu);
out.write("', '");
out.print( StringUtils.escapeForJS(extra));
out.write("');\n           }\n        }\n    }\n");

    }

// Writes the breadcrumb into the parent document's path_of_active_page element, if there is one.
// The breadcrumb cells written above use single-quoted attributes, so they fit inside this
// double-quoted script string.
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print( htmlPath.toString());
out.write("\";\n    }\n}\n\n</script>\n\n");

// Exposes the numeric page id and its string id as hidden inputs for client scripts.
out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");
// Closes the header timer and opens the body timer, so the two sections are timed separately
// inside the overall page timer.
ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

        // After the warning, valid is set back to true so the flag does not carry over to the next
        // request that uses this session context.
        if (!ctx.isValid()) {
            out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
            out.println("You do not have privilege to access this page.<br>");
            out.println(ctx.getGUIContext().getLook().endParagraph());
            ctx.setValid(true);
        } else {
  
      
// Gives client scripts two localised messages as properties of SMARTRENDERER, escaped so that they
// are safe inside double-quoted JavaScript strings.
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
      
   // Built from the request and rendered after the child paragraphs as the back navigation table.
   BackLink backLink = new BackLink (req);
  
      
out.write("\n");
 // Each child page gets a titled paragraph with its description only if the user has view access
 // to it. If the user can view none of them, the body holds only the back link.
 if (ctx.getSecurityContext().hasAccess(ObjectActionInfo.PAGE_OBJ_DISTRIBUTION_TABLE__view)) { 
out.write("\n");
out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_DISTRIBUTION_TABLE,
                ctx.getPageTitle(ResourceList.PAGE_OBJ_DISTRIBUTION_TABLE),
                ResourceList.PAGE_OBJ_DISTRIBUTION_TABLE, req));
out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_DISTRIBUTION_TABLE));
out.write("\n");
out.print( ctx.getGUIContext().getLook().endParagraph());
out.write("\n");
 } 
out.write("\n");
 if (ctx.getSecurityContext().hasAccess(ObjectActionInfo.PAGE_OBJ_DISTRIBUTION__view)) { 
out.write("\n");
out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_DISTRIBUTION,
                ctx.getPageTitle(ResourceList.PAGE_OBJ_DISTRIBUTION),
                ResourceList.PAGE_OBJ_DISTRIBUTION, req));
out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_DISTRIBUTION));
out.write("\n");
out.print( ctx.getGUIContext().getLook().endParagraph());
out.write("\n");
 } 
out.write("\n");
 if (ctx.getSecurityContext().hasAccess(ObjectActionInfo.PAGE_OBJ_DISTRIBUTION_GROUP__view)) { 
out.write("\n");
out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_DISTRIBUTION_GROUP,
                ctx.getPageTitle(ResourceList.PAGE_OBJ_DISTRIBUTION_GROUP),
                ResourceList.PAGE_OBJ_DISTRIBUTION_GROUP, req));
out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_DISTRIBUTION_GROUP));
out.write("\n");
out.print( ctx.getGUIContext().getLook().endParagraph());
out.write("\n");
 } 
out.write("\n");
out.print( backLink.displayBackTable(ctx));
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");

        }

        ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
    
// Client-side load time is measured from initialTime, which a script near the top of the page
// sets.
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
 
    // Errors from stopping or recording the timer are only printed, so they cannot reach the page
    // error handler and replace the page.
    try {
    timer.stop();
    out.println("sPerformance += \"[Server (ms): " + timer.getDiff()+ "]\";");
    AustinPerformance.update(subMenu, timer.getDiff());
    } catch (Throwable ignore) {
        ignore.printStackTrace();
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

    } catch (Throwable perr) {
        // By default the error output is a script that sends the top window to the static error
        // page.
        String errHTML = 
            "<script language=\"JavaScript\">\n" +
            "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + 
            "</script>\n";

        try {
            // Only unexpected exception types are logged here.
            if (!(perr instanceof AustinException)) {
                Logger.getLogger("jsp.footer").error("Not an AustinException", perr);
            }

            /*
             * Show the error if exception_visible is set to true
             * and the user is Austin
             */
            if ( "true".equals( Configuration.getValue("exception_visible", "") ) &&
                ctx.isAustin() ) {
                // show the exception
                CharArrayWriter caw = new CharArrayWriter( 1000 );
                // Visible only when the configuration value exception_visible is "true" and the
                // user is Austin: the stack trace is rendered into the page in place of the
                // redirect script.
                PrintWriter pw = new PrintWriter(caw);
                perr.printStackTrace(pw);
                errHTML = UtilBean.showError(ctx, caw.toString());
                pw.close();
            }
        } catch (Throwable ignore) {
        } finally {
            // Printed in finally, so one of the two error outputs is still written even if logging
            // or formatting throws, because the inner catch swallows that failure.
            out.println(errHTML);
        }
    } finally {
        // Runs after both success and failure of the page body. Database resources are released
        // first, and then the page timer is closed before the log is dumped.
        try {
            // unbind any DB ressources in case 
            // something went wrong
            ctx.getDBContext().cleanUp();

            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            //----------------------------------------------------------------
            // Dump the performance log for the Page.
            //----------------------------------------------------------------
            ctx.getDBContext().useTransaction();
            // The dump is written inside its own transaction and committed. On failure it is
            // rolled back, and cleanUp runs on both paths.
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
        } catch (Throwable perr) {
            ctx.getDBContext().rollback();
            perr.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", perr);
        } finally {
            // make sure no DB ressources are hanging open.
            ctx.getDBContext().cleanUp();
        }
        // unregister page from our thread monitor to signal 
        // that we're done.
        FuzaoThread.unregisterThread();
    }

    // Code run during the page may have requested a forward. It is honoured only after the
    // performance log is written and the thread is unregistered.
    if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
        StringBuffer sbParams = new StringBuffer("");
        HashMap hmParams = ctx.getGUIContext().getJSPForwardParams();
        if (null != hmParams && hmParams.size() > 0) {
            int i = 0;
            // The first parameter gets "?" and the rest get "&". For example, {a=1, b=2} gives
            // "?a=1&b=2", in the HashMap's iteration order.
            for (Iterator it = hmParams.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry mapName = (Map.Entry)it.next();
                String name = (String)mapName.getKey();
                String value = (String)mapName.getValue();

                if (i == 0) {
                    sbParams.append("?" + name + "=" + value + "");
                } else {
                    sbParams.append("&" + name + "=" + value + "");
                }

                i++;
            }
        }

        // The UTF-8 bytes of the query are read back as ISO-8859-1, one character per byte; for
        // example "é" (bytes C3 A9) becomes the two characters "Ã©".
        String requestURL = ctx.getGUIContext().getJSPForwardURL() + 
            new String(sbParams.toString().getBytes("UTF-8"), "ISO8859-1");
        // Cleared before forwarding, so the next request on this session does not forward again.
        ctx.getGUIContext().setJSPForwardURL(null);

        // Drops the markup written so far, which works only while the buffer has not yet been
        // flushed.
        out.clear();
        pageContext.forward(requestURL);

        return;
    }

out.write("\n");
out.write("\n");
out.write("\n\n");
} catch (Throwable t) {
  // Clears any partial markup before the page context's error handling writes its own response.
  if (out != null && out.getBufferSize() != 0)
    out.clearBuffer();
  if (pageContext != null) pageContext.handlePageException(t);
  } finally {
    // Releases any tag handlers left in the pool, then returns the page context to the factory,
    // even on failure.
    while(!tagHandlerPool.empty())
      ((Tag)tagHandlerPool.pop()).release();
    if (_jspxFactory != null) {
      _jspxFactory.releasePageContext(pageContext);
    }
  }
  }
}
