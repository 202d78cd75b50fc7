/*
 * Renders the help introduction page as HTML from a servlet service method that runs once per
 * request. It gets or creates a session-scoped context object, sends unauthenticated users to the
 * login page, and works out whether the page may be shown. It then applies an optional locale
 * override, logs the user's activity and writes the head with its session-timeout scripts, a
 * breadcrumb path and either the help text or a no-privilege warning. Nested finally blocks close
 * the page's database work, write the performance log in its own transaction and unregister the
 * thread. After that, any forward that was requested during rendering is followed.
 */
package help;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.help.HelpTools;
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

/**
 * Serves a single page whose identity is the subMenu id; every ctx lookup for its URL, id, title,
 * flags and menu is keyed by that id.
 */
public class help_intro extends HttpJspBase
{
  /**
   * Page id that the page ctx lookups, the activity log row and the server timing update all use.
   */
  static int subMenu = ResourceList.PAGE_OBJ_HELP_INTRO;
  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/help_intro.jsp#1 $";
  static final String cvsTagName = "$Name$";

  /**
   * Static flag that is set once _jspx_init has run; it is checked before and inside a lock on
   * this instance so later requests skip the lock.
   */
  private static boolean _jspx_inited = false;

  /**
   * Has an empty body, so the one-time init guard only ends up setting the flag.
   */
  public final void _jspx_init() throws JspException {
  }

  /**
   * Builds the whole response in order: page context, session bean, login check, access flags,
   * head, breadcrumb, body, footer timing, cleanup and an optional forward. Any Throwable that
   * reaches the outer catch is passed to handlePageException after the buffer is cleared.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
          throws IOException, ServletException {

    // Starts as null so the outer catch and finally can tell how far setup got before a failure.
    JspFactory _jspFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;
    Stack _jspx_bodyContext = new Stack();  // tracks active body tags


    try {
      // Double-checked so the lock is taken only until the first request has finished init.
      if (!_jspx_inited) {
        synchronized (this) {
          if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // No error page URL, session required, an 8192-character output buffer and autoflush; the
      // buffer lets later header changes and out.clear() before a forward take effect while
      // nothing has been sent.
      pageContext = _jspFactory.getPageContext(this, request, response,
			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("<!-- \n-- Examplesoft Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Examplesoft Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Examplesoft Corp.\n--> \n\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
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

        // The page depends on per-session state and locale, so browsers and proxies are told not
        // to cache it.
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "-1");
        response.setHeader("Cache-Control","no-cache");
  
      out.write("\n\n");
      out.write("\n\n");
      // Replaces the earlier fixed charset with the configured one before any output can be
      // flushed.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");
      AustinContext ctx = null;
      // useBean: id=ctx, type=common.context.AustinContext, session scope
           synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
	    try {
              // Creates the bean through the page's own class loader when the session has none
              // yet.
              ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
            }
            catch (ClassNotFoundException exc) {
      	      // The outer catch at the end of the method hands this on to handlePageException.
      	      throw new InstantiationException(exc.getMessage());
            }
            catch (Exception exc) {
      	      throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
            }
          // Stored in session scope so every later page in this session reuses the same context,
          // its locale and its validity flag.
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        
        }
      }
      out.write("\n");

    // The wrapper is used for every parameter read below, and for the request URI and query when a
    // login forward is built.
    FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
    // A non-null value means the request carries the login parameter, and the context is rebuilt
    // from the request before the validity check.
    String bJspForwarded = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);
    if (null != bJspForwarded) {
      ctx.initializeContextFromRequest(fuzaoRequest);
    }

    // An unauthenticated context forwards to the login page, and nothing else on this page is
    // rendered or logged.
    if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {

      String jspForwardUrl = null;
      // A return URL is kept only for the secure invoker page or a login-parameter request. For
      // example, URI /help/help_intro.jsp with query x=1 gives /help/help_intro.jsp?x=1.
      if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != bJspForwarded) {
        jspForwardUrl = new StringBuffer().append(((HttpServletRequest)fuzaoRequest).getRequestURI()).append("?").append(((HttpServletRequest)fuzaoRequest).getQueryString()).toString();
      }

      // Stored even when null, so a return URL left from an earlier request is replaced.
      ctx.getGUIContext().setJSPForwardURL(jspForwardUrl);
      out.write("\n");
      // Buffered output has to be discarded before forwarding, because a forward needs a response
      // that has not been committed.
      out.clear();
      pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
      // Returning here skips the inner try, so no perf log or DB cleanup runs, but the outer
      // finally still releases the page context.
      return;
    }


    try {
      // The registration is undone by unregisterThread in the inner finally block, which runs
      // whatever happens while rendering.
      FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
      // Resetting drops entries from earlier pages in this session, because the perf log belongs
      // to the session-scoped context; the Page:: entry begun here is ended in the inner finally.
      ctx.getPerfLog().reset();
      ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

      // the page is marked invalid if the user may not view it
      boolean isInvalidAccess = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
      (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
      (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) +
                                                                               "__view")) == false) &&
      (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
      (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
      (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
      (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);

      // or if it is restricted to Austin and the user is not Austin; help pages are exempt
      boolean isAustinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

      // Denied or Austin-only pages are invalidated only when the page id does not start with
      // HELP_. For example, an id like HELP_X gives indexOf 0 and stays valid, while ADM_HELP_X
      // gives 4 and can be invalidated.
      if ((isInvalidAccess || isAustinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
         // The flag is read just before the body is written, which then shows a warning and sets
         // the flag back to true.
         ctx.setValid(false);
      }

      ctx.getGUIContext().setCurrentSubMenu(subMenu);
      // Used as the company in the activity log row when the user is an Austin user.
      int companyId = ctx.getCompanyId();

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("<!-- \n-- Examplesoft Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Examplesoft Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Examplesoft Corp.\n--> \n");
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
      out.write("\n\n<!-- i18n_begin by kmorris, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>	\n<!-- i18n_end by kmorris, 2004-07-19 -->\n\n");
      out.write("\n");
      out.write("\n");

        // Stays empty unless GB18030_enabled is "on", in which case a GB18030 font-family style is
        // printed into the popup's table cell markup.
        String specialFont = "";

if (common.util.Configuration.getValue("GB18030_enabled", "off").equals("on"))
{
    specialFont = "style=\"font-family:宋体-18030\"";
}

      // The browser records its start time here, and the footer script subtracts it to report
      // client milliseconds.
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by tpark, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      out.print(specialFont);
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

    // Stopped in the footer, where its difference is printed as server milliseconds and passed to
    // AustinPerformance.update.
    AustinTimer timer = new AustinTimer();

// The "locale" request parameter (e.g., en_US, es_ES, ...) forces the page
// to be displayed in the given language/country.

        String language  = "";
        String country   = "";
        String variant   = "";
        String delimiter = "_";

        // The value is split on underscores into at most language, country and variant. For
        // example, es_ES gives es and ES with an empty variant, en gives just en, and any tokens
        // after the third are ignored.
        if (null != fuzaoRequest.getParameter("locale")) {
            String aStr = fuzaoRequest.getParameter("locale");
            // StringTokenizer merges adjacent delimiters and drops a leading one, so _US gives
            // language US with an empty country.
            StringTokenizer st = new StringTokenizer(aStr, delimiter);

            if (st.hasMoreTokens()) { language = st.nextToken(); }
            
            if (    st.hasMoreTokens() ) {
                    country = st.nextToken();
                    // If there is more, then variant exists
                    if (    st.hasMoreTokens() ) { variant = st.nextToken(); }
            }

            Locale locale = new Locale(language, country, variant);
            
            // Set on the session-scoped context, so the override also applies to later pages in
            // the same session.
            ctx.getLocaleContext().setLocale(locale);
        }

      // Only the lowest bit of the log flag turns on activity logging. For example, a flag of 3
      // gives 3&1 = 1 and logs a row, while 2 gives 0 and skips it.
      if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1) {
        int adminId = ((IUserData) ctx.getSecurityContext()).getUserId();
        // Austin users are logged against the context's current company id; other users are logged
        // against their own company.
        int infoId = (ctx.isAustin())?  companyId : ((IUserData) ctx.getSecurityContext()).getCompanyId();

        // Writes one activity row with the user, the company, this page id and the current time.
        GenSecLogUseractivityTable.insert( ctx, new GenSecLogUseractivity(adminId, infoId, subMenu, new Date()) );
      }

      ctx.getLocalContext().setPage(subMenu);
      // This header timing entry is ended just before the body timing entry begins.
      ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

      // The look must be rebuilt before its stylesheet is printed in the head below, or the new
      // look would take effect only on the next page.
      if (null != fuzaoRequest.getParameter("display_look")) {
        ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
      }

      out.write("\n\n<html ");
  // Right-to-left locales get dir="RTL" on the html element.
  if(LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) { out.write(" dir=\"RTL\" ");};
      out.write(">\n<head>\n<title>");
      out.print(Tools.displayTitle(ctx, subMenu));
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print(common.jspTools.UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print(common.jspTools.UtilBean.getAppFont(ctx));
      out.write("\n\n");

    // Falls back to 1800 seconds when the setting is missing or not a number. With 1800, the
    // interval becomes 300 after the division, the warning delay is (1800-300)*1000 = 1500000 ms
    // and the message says 300/60 = 5 minutes.
    int maxInactiveInterval = common.util.StringUtils.checkInt(common.util.Configuration.getValue("max_inactive_interval"), 1800);
    int tmaxInactiveInterval = maxInactiveInterval;
    // Integer division: a setting of 100 gives 16, a delay of 84000 ms and a message of 16/60 = 0
    // minutes.
    maxInactiveInterval /= 6;

      // Each script checks how long it has been since the last post. Once that reaches the delay
      // it asks the user and resubmits a blank form to keep the session alive; otherwise it
      // reschedules itself for the time that is left.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((tmaxInactiveInterval - maxInactiveInterval) * 1000);
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { (maxInactiveInterval/60) + "" }));
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((tmaxInactiveInterval - maxInactiveInterval) * 1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((tmaxInactiveInterval - maxInactiveInterval) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((tmaxInactiveInterval - maxInactiveInterval) * 1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { (maxInactiveInterval/60) + "" }));
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((tmaxInactiveInterval - maxInactiveInterval) * 1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((tmaxInactiveInterval - maxInactiveInterval) * 1000);
      // IE4 browsers submit through a hidden iframe, while other browsers use a small popup window
      // that writes and submits its own form.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((tmaxInactiveInterval - maxInactiveInterval) * 1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((tmaxInactiveInterval - maxInactiveInterval) * 1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(common.jspTools.UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// The breadcrumb is built from the current page back to the top-level menu, and the finished row
// is wrapped in a one-row table.
StringBuffer path   = new StringBuffer();
StringBuffer result = new StringBuffer();

// The breadcrumb starts from this page's menu, which the loop below then replaces with each parent
// in turn.
TopMenu2 menu = ctx.getMenu(subMenu); // get the current page menu

// The colour scheme is taken from the current page's menu before the loop changes menu, and it
// supplies every separator image.
IColorScheme defaultScheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());  

path.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

result.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");

// Current link is not a link
result.append("<b><font color='#111111'>");
result.append(menu.getMainPageName(ctx));
result.append("</font></b></td>");

// Prepend a link and a separator for each parent menu
while (null != menu.getParentMenu()) {
  menu = menu.getParentMenu();

  String linkText;
  
  // The top-level menu is labelled by its name, while every level below it uses the name of its
  // main page.
  if (null == menu.getParentMenu()) {
    linkText = menu.getName();
  } else {
    linkText = menu.getMainPageName(ctx);
  }

  // Swapping buffers lets the parent's link and separator be written first, with the earlier text
  // appended after them, which puts the parent in front.
  StringBuffer tmp = result;
  result = new StringBuffer();
  
  result.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
  result.append(ctx.getPageURL(menu.getMainPageId()));
  result.append("'><b><font color='#111111'>"); 
  result.append(linkText);
  result.append("</font></b></a></td>");
  result.append("<td valign='middle'>" + defaultScheme.getSeparatorImgTag(ctx) + "</td>");

  result.append(tmp);
}

path.append(result);
path.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

// Pages that carry the add flag register a link to themselves with the left frame's last-visited
// module, if the nested frames exist.
if (ctx.getPageAddFlag(subMenu)) {

  // The anchor markup is escaped for JavaScript before it is printed inside the quoted addLink
  // argument.
  String title = new StringBuffer().append("<a class=popupMenu target=rightframe href=\"").append(ctx.getPageURL(subMenu)).append("\">").
                                      append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">").
                                      append(ctx.getPageTitle(subMenu)).
                                      append("</td></a>").toString();
  out.write("\n   page_bookmark_mylinks_submenu_id = '");
  out.print(ctx.getPageId(subMenu));
  out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
  out.print(subMenu);
  out.write("', '");
  out.print(common.util.StringUtils.escapeForJS(title));
  out.write("');\n           }\n        }\n    }\n");

}

      // The parent frame's path_of_active_page element, if there is one, receives the breadcrumb
      // HTML built above.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(path.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");

  // Hidden fields carry the numeric page id and its string id.
  out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
  out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

  ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
  ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

  // An invalidated page shows only a warning paragraph. Setting the flag back to true stops the
  // session-scoped context from carrying the denial over to the next page.
  if (!ctx.isValid()) {
    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
    out.println("You do not have privilege to access this page.<br>");
    out.println(ctx.getGUIContext().getLook().endParagraph());
    ctx.setValid(true);
  }
  else {

      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      // Both messages are escaped for JavaScript because they are printed inside double-quoted
      // script strings.
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString() ));
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
      out.write("\n");
      out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
      // The title, heading and body text all come from localized messages looked up through the
      // context.
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_HELP_INTRO).toString() );
      out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
      out.print(HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
      out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
      out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n\t  <p>");
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_HELP_WEBSPHERE).toString() );
      out.write("</p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n        <br>\n\t\t");
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_COMPLETE_DOCUMENT).toString() );
      out.write("\n\n\t\t<br><br>\n\t\t\t<b><a href=\"http://www.examplesoft.example/software/integration/wpc/library/\">http://www.examplesoft.example/software/integration/wpc/library/</a></b>\n        <br>\n        <br>\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n\n            <p>&nbsp;</p>\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");

  } // else

  // Ends the body timing entry whichever branch ran, warning or help text.
  ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

    // A timing failure is caught here, so the closing script and the bottom row are still written.
    try { 
      timer.stop();
      // Appends the server time to the client time the script computed, giving one performance
      // string in the page.
      out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
      AustinPerformance.update(subMenu, timer.getDiff());
    } catch(Throwable t) {
      t.printStackTrace();
    }

      out.write("\n// alert(sPerformance);\n</script>\n\n");
  
    // The look writes the bottom row for this page id before the body and html tags are closed.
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
  } // try()
  catch (Throwable e) {
    // By default the error script sends the top window to the static error page.
    String jspExpr = "<script language=\"JavaScript\">\n" +
    "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
    "</script>\n";

    try {
      // Only exceptions that are not AustinException are logged here.
      if (!(e instanceof AustinException)) {
        Logger.getLogger("jsp.footer").error("Not an AustinException", e);
      } // if

      // Only when exception_visible is "true" and the user is an Austin user is the stack trace
      // shown instead of the redirect.
      if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
        CharArrayWriter caw = new CharArrayWriter(1000);
        PrintWriter pw = new PrintWriter(caw);
        e.printStackTrace(pw);
        jspExpr = common.jspTools.UtilBean.showError(ctx, caw.toString());
        pw.close();
      } // if
    } // try()
    catch(Throwable t) {
      // do nothing
    } // catch
    finally {
      // Runs in finally so some error output is always printed, even if logging or formatting
      // fails and that failure is swallowed above.
      out.println(jspExpr);
    } // finally
  } // catch
  finally {
    try { 
      // Cleans up the page's own database work first. A new transaction is then started so the
      // perf log dump is committed on its own.
      ctx.getDBContext().cleanUp();
      ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
      ctx.getDBContext().useTransaction();
      ctx.getPerfLog().dump();
      ctx.getDBContext().commit();
    } // try()
    catch(Throwable t) {
      // If ending, dumping or committing fails, the transaction is rolled back and the error
      // logged, and cleanUp in the finally below still runs.
      ctx.getDBContext().rollback();
      t.printStackTrace();
      Logger.getLogger("jsp.footer").error("Performance: rollback", t);
    } // catch
    finally {
      ctx.getDBContext().cleanUp();
    } // finally
    // Pairs with registerJSP at the start of rendering and runs on success and on error alike.
    FuzaoThread.unregisterThread();
  } // finally

  // Code run during rendering may have asked for a forward; it is carried out only after cleanup
  // has finished.
  if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {

    StringBuffer paramStr = new StringBuffer("");
    HashMap jspForwardParams = ctx.getGUIContext().getJSPForwardParams();

    // For example, params a=1 and b=2 give ?a=1&b=2. The order follows HashMap iteration, not the
    // order the params were added.
    if (null != jspForwardParams && jspForwardParams.size() > 0) {
      int i = 0;
      Iterator entries = jspForwardParams.entrySet().iterator();

      while (entries.hasNext()) {
        Map.Entry entry = (Map.Entry) entries.next();
        String key = (String) entry.getKey();
        String value = (String) entry.getValue();
        if (0 == i) {
          paramStr.append(new StringBuffer("?").append(key).append("=").append(value).append("").toString());
        } // if
        else {
          paramStr.append(new StringBuffer("&").append(key).append("=").append(value).append("").toString());
        } // else
        i++;
      } // while
    } // if(jspForwardParams)

    // Each byte of the UTF-8 encoding becomes one character, so a two-byte character in the query
    // becomes two characters.
    String jspForwardUrl = ctx.getGUIContext().getJSPForwardURL() + new String(paramStr.toString().getBytes("UTF-8"), "ISO8859-1");
    // Cleared before forwarding so the next request in this session does not forward again.
    ctx.getGUIContext().setJSPForwardURL(null);
    out.clear();
    pageContext.forward(jspForwardUrl);
    return;
  }


      out.write("\n");
      out.write("\n");
      out.write("\n");

  } catch (Throwable __ex) { 
    // Anything buffered so far is dropped so the page exception handler starts with an empty
    // buffer.
    if ( out != null && ((JspWriter)out).getBufferSize() != 0 ) out.clearBuffer();
    if ( pageContext != null ) pageContext.handlePageException(__ex);
  } finally {
    // release body tags still on the stack
    while (!_jspx_bodyContext.empty()) {
      ((Tag)_jspx_bodyContext.pop()).release();
    }
    // Runs on every path, including the early login and forward returns, so the page context
    // always goes back to the factory.
    if (_jspFactory != null) _jspFactory.releasePageContext(pageContext);

  }
}
}
