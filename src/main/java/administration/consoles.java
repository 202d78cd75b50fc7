/*
 * Serves a console index page. It first makes sure the session has a context and that the user is
 * logged in, then checks page access, writes the page head with session-timeout scripts and a
 * breadcrumb path, and lists one link per console the user may view. The session-scoped
 * AustinContext carries all state between these steps: security data, the GUI look, locale, the
 * performance log and the database context. getConsoleSubMenu turns a page id into a list item
 * only when the user holds that page's view action. A Throwable raised while rendering becomes a
 * redirect script to the static error page, and the main block always ends by committing the
 * performance log and removing the thread registration. A forward URL set on the GUI context
 * during rendering is followed afterwards, replacing the rendered output.
 */
package administration;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.jspTools.UtilBean;
import common.locale.AustinPage;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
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

public class consoles extends HttpJspBase
{

  /**
   * Page object id of this page. It keys the access check, the page URL, the title, the menu, the
   * perf-log segment names and the activity log entry. It is static and not final, so every
   * instance shares one value.
   */
  static int subMenu = ResourceList.PAGE_OBJ_CONSOLES;
  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/administration/consoles.jsp#1 $";
  static final String cvsTagName = "$Name:  $";

  /**
   * Convenience overload that labels the link with the page's own title from the context.
   */
  StringBuffer getConsoleSubMenu(AustinContext ctx, int id) throws AustinException
  {
      return getConsoleSubMenu(ctx, id, ctx.getPageTitle(id));
  }

  /**
   * Returns "<li><a href='URL'>label</a></li>" for the page with the given id when the security
   * context grants its view action, and an empty buffer otherwise, so printing the result adds
   * nothing for pages the user may not see. The action key is the page id joined to "view" by two
   * underscores; a page id of ADM gives "ADM__view". The label is written exactly as given.
   */
  StringBuffer getConsoleSubMenu(AustinContext ctx, int id, String label) throws AustinException
  {
      StringBuffer result = new StringBuffer(200);

      AustinPage p = ctx.getPage(id);

      if (((ISecurityAccessHandler)(ctx.getSecurityContext())).hasAccess(ObjectActionInfo.getObjectActionId(p.getId() + "__" + "view")))
      {
          result.append("<li><a href='");
          result.append(p.getURL());
          result.append("'>");
          result.append(label);
          result.append("</a></li>");
      }
      return result;
  }

  /**
   * Guards the one-time call of _jspx_init. It is static, so it is set once per class, and it is
   * checked again inside the lock so two simultaneous first requests do not both run the init.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init()
    throws JspException
  {
  }

  /**
   * Handles one request. Control leaves early in two places, the login forward and the context-set
   * forward, and both return through the outermost finally that releases the page context.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException
  {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    Object page = this;

    JspWriter _jspx_out = null;

    consoles consoles_jsp = this;

    Object config = null;

    Stack _jspx_tagStack = new Stack();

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
      // Requests a page context with a session, an 8192-character output buffer and auto-flush;
      // the buffer is what lets the later clear calls discard output before a forward.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      _jspx_out = pageContext.getOut();
      _jspx_out.write("<!-- \n");
      _jspx_out.write("-- Example Corp Confidential\n");
      _jspx_out.write("-- OCO Source Materials\n");
      _jspx_out.write("-- 5724-I68.\n");
      _jspx_out.write("-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n");
      _jspx_out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
      _jspx_out.write("-- restricted by GSA ADP Schedule Contract with Example Corp.\n");
      _jspx_out.write("--> \n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      // These three headers tell browsers and proxies not to cache the page, so each visit reaches
      // the server and its access checks.
      response.setHeader("Pragma","no-cache");
      response.setHeader("Expires","-1");
      response.setHeader("Cache-Control","no-cache");
      _jspx_out.write("\n\n");
      _jspx_out.write("\n\n");
      // Replaces the ISO-8859-1 content type set above with the application charset; this works
      // while the response is still uncommitted.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      _jspx_out.write("\n");
        common.context.AustinContext ctx = null;
          // Locks the session so that concurrent requests from one session create at most one
          // context. The first request instantiates it and stores it under "ctx" in session scope,
          // and later requests reuse it.
          synchronized (session) {
            ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
            if (ctx == null){
              try {
                ctx = (common.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
              } catch (ClassNotFoundException exc) {
                // A missing class is rethrown as java.lang.InstantiationException, which the
                // outermost catch passes to handlePageException.
                throw new InstantiationException(exc.getMessage());
              } catch (Exception exc) {
                throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
              }
              pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
            }
          }
      
      _jspx_out.write("\n");


// reset the context if trigo_login exists
FuzaoRequest fzReq = new FuzaoRequest(request);
// A non-null trigo_login value marks a login request. The context is re-initialised from the
// request parameters before the validity check, so the same request can pass that check.
String trigoLogin = StringUtils.checkString(fzReq.getParameter("trigo_login"),null);
if (null != trigoLogin)
{
    ctx.initializeContextFromRequest(fzReq);
}

// When the session is not authenticated, the page records where to return after login and forwards
// to the login page. The return URL is the request URI plus "?" plus the query string, built only
// for the secure-invoker page or a login request; otherwise null is stored, which clears any
// earlier target.
if (!((ISecurityAuthenticationHandler)(ctx.getSecurityContext())).isValid())
{
    // mark the page being accessed to return to after login
    String fwdURL = null;
    if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigoLogin) // null != trigoLogin means that it's a login operation
    {
        // assume the parameters are in the query string
        fwdURL = fzReq.getRequestURI();
        fwdURL = fwdURL + "?" + fzReq.getQueryString();
    }
    ctx.getGUIContext().setJSPForwardURL(fwdURL);

      _jspx_out.write("\n");


    // Discards the buffered banner comment so the login page starts with a clean response.
    _jspx_out.clear();
    pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
    return;
}

    boolean goodPage = true;
    try
    {
        // Registers this thread under the page URL. The matching FuzaoThread.unregisterThread runs
        // in the finally below, so the registration is undone even if rendering throws.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        // Clears the per-request performance log and opens the outer "Page::" segment, which is
        // closed in the finally just before the log is dumped.
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

        // goodPage becomes false when the user lacks this page's view action and the page is not
        // one of the exempt ones (no-privilege, sign-out, effective company, renderer, workflow
        // step). It also becomes false when the page is flagged Austin-only and the context is not
        // Austin. A false result marks the context invalid unless the page id starts with "HELP_",
        // and an invalid context later swaps the page body for a warning.
        goodPage = goodPage && !(subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT && !((ISecurityAccessHandler)(ctx.getSecurityContext())).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__" + "view"))
                                 && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY && subMenu != ResourceList.PAGE_OBJ_RENDERER && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
        goodPage = !(ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin()) && goodPage;
        if (!goodPage && ctx.getPageId(subMenu).indexOf("HELP_") != 0) ctx.setValid(false);
        // Records this page as the current submenu in the GUI context, even when access was
        // denied.
        ctx.getGUIContext().setCurrentSubMenu(subMenu);

        // Company of the context, used as the log company when an Austin context records the
        // visit.
        int COMPANY_ID = ctx.getCompanyId();

      _jspx_out.write("\n\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("<!-- \n");
      _jspx_out.write("-- Example Corp Confidential\n");
      _jspx_out.write("-- OCO Source Materials\n");
      _jspx_out.write("-- 5724-I68.\n");
      _jspx_out.write("-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n");
      _jspx_out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
      _jspx_out.write("-- restricted by GSA ADP Schedule Contract with Example Corp.\n");
      _jspx_out.write("--> \n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n\n<!-- i18n_begin by jdoe, 2004-07-19 -->\n");
      _jspx_out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by jdoe, 2004-07-19 -->\n\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
// When the configuration value GB18030_enabled is "on", a font-family style attribute is inserted
// into the popup cell written by the show script; otherwise nothing is inserted.
String styleGB18030 = "";  
if(Configuration.getValue("GB18030_enabled", "off").equals("on"))
    styleGB18030 = "style=\"font-family:宋体-18030\"";

      _jspx_out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      // show(obj) builds a table holding the selected option's text. It shows the table once at
      // zero width to read its scrollWidth, hides it, then shows it again at that width at the
      // mouse offset.
      _jspx_out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by asmith, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      _jspx_out.print( styleGB18030);
      _jspx_out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

// Starts the server-side timer. It is stopped in the footer, so the reported server time covers
// header and body rendering but not the context and login checks that ran earlier.
AustinTimer timer = new AustinTimer();

// switch the locale if one is requested, given as language_country_variant
if (null != fzReq.getParameter("locale"))
{
    // The locale parameter is split on underscores into language, country and variant, and missing
    // parts stay empty. "fr_CA" gives language fr, country CA and variant "", while "de" gives
    // only a language. StringTokenizer merges repeated delimiters, so "fr__EURO" yields country
    // EURO. Tokens beyond the third are ignored.
    String localeParam = fzReq.getParameter("locale");
    String country = "";
    String language = "";
    String variant = "";
    StringTokenizer tokens = new StringTokenizer(localeParam, "_");
    if (tokens.hasMoreTokens())
    {
        language = tokens.nextToken();
        if (tokens.hasMoreTokens())
        {
            country = tokens.nextToken();
            if (tokens.hasMoreTokens())
            {
                variant = tokens.nextToken();
            }
        }
    }
    ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
}

// log the page visit if activity logging is enabled for the user
if ((1 & ((IUserData)(ctx.getSecurityContext())).getLogFlag()) == 1)
{
    // Bit 0 of the user's log flag enables activity logging. A flag of 3 gives 3 & 1 = 1 and logs
    // the visit; a flag of 2 gives 0 and does not.
    int userId = ((IUserData)(ctx.getSecurityContext())).getUserId();
    // An Austin context logs under the context's company id; any other context logs under the
    // user's own company.
    int logCompanyId = ctx.isAustin() ? COMPANY_ID : ((IUserData)(ctx.getSecurityContext())).getCompanyId();
    GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, logCompanyId, subMenu, new Date()));
}

ctx.getLocalContext().setPage(subMenu);
// Opens the header perf segment, which is closed once the breadcrumb and the hidden fields are
// written.
ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

if (null != fzReq.getParameter("display_look"))
{
    // A display_look parameter rebuilds the session's look before any styled output is written, so
    // the stylesheet printed below already reflects it.
    ctx.getGUIContext().buildLook(fzReq.getParameter("display_look"));
}

      _jspx_out.write("\n\n<html ");


// Bidirectional locales get dir="RTL" on the html element.
if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) 
{
  _jspx_out.write(" dir=\"RTL\" ");
}

      _jspx_out.write(">\n<head>\n<title>");
      _jspx_out.print(Tools.displayTitle(ctx, subMenu));
      _jspx_out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      _jspx_out.print(Const.CHARSET_VALUE);
      _jspx_out.write("\">\n\n");
      _jspx_out.print( UtilBean.getHeadFont() );
      _jspx_out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      _jspx_out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      _jspx_out.write("\n\n");
      _jspx_out.print(ctx.getGUIContext().getLook().getStyleSheet());
      _jspx_out.write("\n\n");
      _jspx_out.print( UtilBean.getAppFont(ctx) );
      _jspx_out.write("\n\n");



        // get the necessary config parameters
        int invalidate = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
        // we will ask the user if they want to continue when a sixth of the session time is left
        int signalAt = invalidate / 6;


      // Session length is read in seconds from max_inactive_interval, with 1800 passed as the
      // fallback, and the warning comes when a sixth is left. With 1800, signalAt is 300, the
      // timers fire after (1800 - 300) * 1000 = 1500000 ms, and the message receives 300 / 60 =
      // "5". The emitted script compares the time since the last post with that threshold. Once
      // the threshold is reached it asks the user and submits reset_session_form to /blank.jsp;
      // otherwise it reschedules itself for the remaining time.
      _jspx_out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      _jspx_out.print(  (invalidate - signalAt) * 1000 );
      _jspx_out.write(")\n        {\n            if (window.confirm(\"");
      _jspx_out.print(  ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,new Object[]{signalAt/60+""}) );
      _jspx_out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      _jspx_out.print(  (invalidate - signalAt) * 1000 );
      _jspx_out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      _jspx_out.print(  (invalidate - signalAt) * 1000 );
      _jspx_out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      _jspx_out.print(  (invalidate - signalAt) * 1000 );
      _jspx_out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      _jspx_out.print(  ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,new Object[]{signalAt/60+""}) );
      _jspx_out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      _jspx_out.print(  (invalidate - signalAt) * 1000 );
      _jspx_out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      _jspx_out.print(  (invalidate - signalAt) * 1000 );
      // Browsers flagged IE4 submit the reset form through a hidden iframe. Others get a small
      // popup window that writes its own form and confirm prompt, then closes.
      _jspx_out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      _jspx_out.print(  (invalidate - signalAt) * 1000 );
      _jspx_out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      _jspx_out.print(  (invalidate - signalAt) * 1000 );
      _jspx_out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      _jspx_out.print( UtilBean.getToolbarPos(ctx) );
      _jspx_out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");


// The breadcrumb grows from the current page outward, with each parent's linked cell and a
// separator placed in front of what is already there. For page C under B under top-level menu A,
// the row reads A, separator, B, separator, C. A and B link to their main pages, and C is plain
// bold text.
StringBuffer pPageName = new StringBuffer();
StringBuffer pPageNameTemp = new StringBuffer();

// start at the current menu page - child
TopMenu2 currentMenu = ctx.getMenu(subMenu);

// now get the colour scheme from the rendered menu
IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(currentMenu.getColorSchemeName());

pPageName.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
// we assume the name of the child menu is the page name
pPageNameTemp.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'><b><font color='#111111'>" 
                     + currentMenu.getMainPageName(ctx) 
                     + "</font></b></td>");

// loop through all parent menu items
while (currentMenu.getParentMenu() != null)
{
  StringBuffer navLink = null;

  currentMenu = currentMenu.getParentMenu();
  String pageName = null; 
  
  // if current menu has no parent, its NOT a header item so use menu name
  // else use the localised main page name
  if (null == currentMenu.getParentMenu())
  {
      pageName = currentMenu.getName();
  }
  else
  {
      pageName = currentMenu.getMainPageName(ctx);
  }
  
  // build the link
  navLink = pPageNameTemp;
  // The old buffer is kept in navLink and appended after the new parent cell; this is how each
  // parent ends up in front of its children.
  pPageNameTemp = new StringBuffer();
  pPageNameTemp.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
  pPageNameTemp.append(ctx.getPageURL(currentMenu.getMainPageId()));
  pPageNameTemp.append("'><b><font color='#111111'>");
  pPageNameTemp.append(pageName);
  pPageNameTemp.append("</font></b></a></td>");
  // add the separator
  pPageNameTemp.append("<td valign='middle'>"+colorScheme.getSeparatorImgTag(ctx)+"</td>");
  pPageNameTemp.append(navLink);
}
pPageName.append(pPageNameTemp);
pPageName.append("</tr></table>");

      _jspx_out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 // When the add flag is set, the script passes this page's id and an escaped link to the
 // LastVisitedModule object in the left frame. It reaches that frame through
 // top.frames[0].frames[0].frames[0], checking each level for null first.
 if (ctx.getPageAddFlag(subMenu)) { 
   
   // link to this page for the last visited module
   String addLink = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
                        "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
                        ctx.getPageTitle(subMenu) +
                        "</td></a>";

      _jspx_out.write("\n   page_bookmark_mylinks_submenu_id = '");
      _jspx_out.print( ctx.getPageId(subMenu) );
      _jspx_out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      _jspx_out.print( subMenu  );
      _jspx_out.write("', '");
      _jspx_out.print( StringUtils.escapeForJS(addLink) );
      _jspx_out.write("');\n           }\n        }\n    }\n");
 } 
      // The finished breadcrumb table is written into the parent window's path_of_active_page
      // element, but only when that element exists.
      _jspx_out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      _jspx_out.print(pPageName.toString());
      _jspx_out.write("\";\n    }\n}\n\n</script>\n\n");

// Hidden fields carry the page's numeric id and its string id.
_jspx_out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
_jspx_out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

        // Closes the header segment and opens the body segment, which ends after either the
        // console list or the warning is written.
        ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
        ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
        // An invalid context, set by the access check above, shows a warning in place of the
        // console list. Validity is then set back to true, so the session's next page is judged
        // afresh.
        if (!ctx.isValid())
        {
            _jspx_out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
            _jspx_out.println("You do not have privilege to access this page.<br>");
            _jspx_out.println(ctx.getGUIContext().getLook().endParagraph());
            // Restore the context validity
            ctx.setValid(true);
        }
        else
        {


      // smartrenderer exposes two JS-escaped localised messages as properties of SMARTRENDERER.
      _jspx_out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      _jspx_out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
      _jspx_out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      _jspx_out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
      _jspx_out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n\n");
      _jspx_out.print(ctx.getGUIContext().getLook().startParagraph(subMenu, ctx.getMessage(ResourceList.GENERAL_INFO_CONSOLES).toString(), -1));

      _jspx_out.write("\n");
      _jspx_out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SELECT_CONSOLE).toString());
      _jspx_out.write("\n<p>\n<ul>\n");
      // Console links are grouped by <p> breaks, and pages the user cannot view leave no entry.
      // The alerts, jobs, reports, users and roles entries pass their own localised labels instead
      // of the page title.
      _jspx_out.print( getConsoleSubMenu(ctx,ResourceList.PAGE_OBJ_COLLABORATION_CONSOLE) );
      _jspx_out.write("\n");
      _jspx_out.print( getConsoleSubMenu(ctx,ResourceList.PAGE_OBJ_WORKFLOW_CONSOLE) );
      _jspx_out.write("\n<p>\n");
      _jspx_out.print( getConsoleSubMenu(ctx,ResourceList.PAGE_OBJ_CTG_CONSOLE) );
      _jspx_out.write("\n");
      _jspx_out.print( getConsoleSubMenu(ctx,ResourceList.PAGE_OBJ_SELECTIONS_CONSOLE) );
      _jspx_out.write("\n");
      _jspx_out.print( getConsoleSubMenu(ctx,ResourceList.PAGE_OBJ_DATA_SRC_CONSOLE) );
      _jspx_out.write("\n");
      _jspx_out.print( getConsoleSubMenu(ctx,ResourceList.PAGE_OBJ_STAGING_AREA_CONSOLE) );
      _jspx_out.write("\n");
      _jspx_out.print( getConsoleSubMenu(ctx,ResourceList.PAGE_OBJ_DISTRIBUTION_TABLE) );
      _jspx_out.write("\n<p>\n");
      _jspx_out.print( getConsoleSubMenu(ctx,ResourceList.PAGE_OBJ_CATEGORY_TREE_CONSOLE) );
      _jspx_out.write("\n");
      _jspx_out.print( getConsoleSubMenu(ctx,ResourceList.PAGE_OBJ_CATEGORY_TREE_MAP_CONSOLE) );
      _jspx_out.write("\n");
      _jspx_out.print( getConsoleSubMenu(ctx,ResourceList.PAGE_OBJ_SPECS_CONSOLE) );
      _jspx_out.write("\n");
      _jspx_out.print( getConsoleSubMenu(ctx,ResourceList.PAGE_OBJ_MAPPING_CONSOLE) );
      _jspx_out.write("\n");
      _jspx_out.print( getConsoleSubMenu(ctx,ResourceList.PAGE_OBJ_ATTRIBUTE_GROUP_CONSOLE) );
      _jspx_out.write("\n<p>\n");
      _jspx_out.print( getConsoleSubMenu(ctx,ResourceList.PAGE_OBJ_FEEDS_MAIN) );
      _jspx_out.write("\n");
      _jspx_out.print( getConsoleSubMenu(ctx,ResourceList.PAGE_OBJ_SYNDICATION_MAIN) );
      _jspx_out.write("\n<p>\n");
      _jspx_out.print( getConsoleSubMenu(ctx,ResourceList.PAGE_OBJ_SCRIPTS_CONSOLE) );
      _jspx_out.write("\n");
      _jspx_out.print( getConsoleSubMenu(ctx,ResourceList.PAGE_OBJ_SHOW_ALERT_SUBS, ctx.getMessage(ResourceList.ALERTS_INFO_ALERTS_CONSOLE).toString()) );
      _jspx_out.write("\n");
      _jspx_out.print( getConsoleSubMenu(ctx,ResourceList.PAGE_OBJ_JOB_CONSOLE, ctx.getMessage(ResourceList.SCHEDULER_INFO_JOBS_SCHEDULE).toString()) );
      _jspx_out.write(" \n");
      _jspx_out.print( getConsoleSubMenu(ctx,ResourceList.PAGE_OBJ_REPORT_CONSOLE, ctx.getMessage(ResourceList.REPORT_INFO_REPORT_CONSOLE).toString()) );
      _jspx_out.write("\n<p>\n");
      _jspx_out.print( getConsoleSubMenu(ctx,ResourceList.PAGE_OBJ_ADM_SEC_USERS, ctx.getMessage(ResourceList.GENERAL_INFO_USER_CONSOLE).toString()) );
      _jspx_out.write("\n");
      _jspx_out.print( getConsoleSubMenu(ctx,ResourceList.PAGE_OBJ_ADM_SEC_ROLES, ctx.getMessage(ResourceList.GENERAL_INFO_ROLE_CONSOLE).toString()) );
      _jspx_out.write("\n");
      _jspx_out.print( getConsoleSubMenu(ctx,ResourceList.PAGE_OBJ_ACCESS_CONTROL_GROUP_CONSOLE) );
      _jspx_out.write("\n");
      _jspx_out.print( getConsoleSubMenu(ctx,ResourceList.PAGE_OBJ_CTG_ACCESS_CONSOLE) );
      _jspx_out.write("\n\n\n</ul>\n");
      _jspx_out.print(ctx.getGUIContext().getLook().endParagraph());

      _jspx_out.write("\n\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n\n\n<!-- start footer -->\n\n");

        }
        ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));


      // Client time is the milliseconds since initialTime was set in the head; the server time
      // from the timer is appended to the same sPerformance string.
      _jspx_out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

// The server time is also reported to AustinPerformance.update under this page id. Any failure
// here is only printed, so the bottom row and closing tags are still written.
try
{
  timer.stop();
  _jspx_out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
  AustinPerformance.update(subMenu, timer.getDiff());
}
catch (Throwable ix)
{
   ix.printStackTrace();
}

      _jspx_out.write("\n// alert(sPerformance);\n</script>\n\n");
// Bottom row of the look for this page, written before the closing body and html tags.
_jspx_out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));

      _jspx_out.write("       \n\n</body>\n</html>\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n\n");
      _jspx_out.write("\n");
     
     
     
    }
    catch (Throwable ex)
    {
        // The default error response is a script that sends the top window to the static error
        // page. It is printed in the finally, so it is written even if the logging or the trace
        // rendering fails.
        String forwardScript = "<script language=\"JavaScript\">" + "\n" + 
                               "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"" + "\n" +
                               "</script>" + "\n";
   
        try
        {

            // Only throwables that are not AustinException are logged to "jsp.footer".
            if (!(ex instanceof AustinException))
            {
                Logger.getLogger("jsp.footer").error("Not an AustinException", ex);
            }

            // When exception_visible is "true" and the context is Austin, the redirect script is
            // replaced by UtilBean.showError output carrying the full stack trace.
            if ("true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin())
            {
                CharArrayWriter wout = new CharArrayWriter(1000);
                PrintWriter out = new PrintWriter(wout);
                ex.printStackTrace(out);
                forwardScript =  UtilBean.showError(ctx, wout.toString());
                out.close();
            }
        }
        catch (Throwable t) 
        {
        
        }
        finally
        {
            _jspx_out.println(forwardScript);
        }
    } 
    finally 
    {
        // Closing sequence: clean up the DB context, close the outer perf segment, start a
        // transaction, dump the perf log and commit. Any failure rolls back and is logged, cleanUp
        // runs again in every case, and the thread registration is removed afterwards.
        try
        {
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
        }
        catch (Throwable ex)
        {
            ctx.getDBContext().rollback();
            ex.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", ex);
        }
        finally
        {
            ctx.getDBContext().cleanUp();
        }
        FuzaoThread.unregisterThread();
    }

    // check to see if the forward global variable was set, and forward if necessary
    if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
    {
      StringBuffer params = new StringBuffer("");
      HashMap jspParams = ctx.getGUIContext().getJSPForwardParams();
      if (null != jspParams && jspParams.size() > 0)
      {
        int i = 0;
        String key = null;
        String val = null;
        Set set = jspParams.entrySet();

          for (Iterator iter = set.iterator(); iter.hasNext();)
          {
            Map.Entry entry = (Map.Entry)iter.next();
            key = (String) entry.getKey();
            val = (String) entry.getValue();
            if (i == 0)
            {
              params.append("?" + key + "=" + val + "");
            }
            else
            {
              params.append("&" + key + "=" + val + "");
            }
            i++;
          }
      }

      // The parameter string is encoded to UTF-8 bytes and read back as ISO8859-1 characters, one
      // character per byte, so "é" becomes the two characters "Ã©". The stored URL is then reset
      // to null so the next request does not forward again.
      String fwdURL = ctx.getGUIContext().getJSPForwardURL() + new String(params.toString().getBytes("UTF-8"), "ISO8859-1");
      ctx.getGUIContext().setJSPForwardURL(null);

      // Buffered page output is discarded so the forward target writes the whole response.
      _jspx_out.clear();
      pageContext.forward(fwdURL);
      return;
    }


      _jspx_out.write("\n");
      _jspx_out.write("\n");
      _jspx_out.write("\n");
    } catch (Throwable t) {
      // Any throwable that escapes the page, including one from context creation, clears unflushed
      // output and goes to handlePageException. The finally releases any tags left on the stack
      // and the page context.
      if (_jspx_out != null && _jspx_out.getBufferSize() != 0)
        _jspx_out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      while (!_jspx_tagStack.empty())
        ((Tag)_jspx_tagStack.pop()).release();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
