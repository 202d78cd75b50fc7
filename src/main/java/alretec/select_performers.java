/*
 * Renders a performer picker page: a session-scoped context object is fetched or created, and
 * unauthenticated users are forwarded to the login page. Otherwise the page writes a shared header
 * with session-timeout scripts and a breadcrumb, then two multi-select lists of the company's
 * users and roles, preselecting any ids passed in the "ids" request parameter. On submit,
 * client-side script joins the selected ids and names with '*' and hands them to the opener
 * window's postPerfRes instead of posting. Performance sections are opened and closed around
 * header and body, and the context's database work is committed or rolled back in a final block. A
 * forward requested through the GUI context is performed last.
 */
package alretec;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.gendb.GenSecRolRole;
import common.gendb.GenSecScuUser;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.selectBeans.BackLink;
import common.util.AustinTokenizer;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.StringUtils;
import common.web.webobjects.Form;
import common.web.webobjects.controls.SelectInputCtrl;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;

import org.apache.jasper.runtime.JspException;

public class select_performers extends HttpJspBase
    {
        /**
         * Page identifier for this screen; it keys the page URL, page id, menu, access check,
         * audit row and every performance-log section name below.
         */
        static int subMenu = common.locale.ResourceList.PAGE_OBJ_SELECT_PERFORMERS;
        static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/workflow/jsp/select_performers.jsp#1 $";
        static final String cvsTagName = "$Name:  $";
    /**
     * Shared by all instances; checked once without a lock and again inside synchronized (this) so
     * _jspx_init runs at most once even when the first requests arrive concurrently.
     */
    private static boolean _jspx_inited = false;

    public final void _jspx_init()
      throws JspException
    {
    }

  /**
   * Serves one request. The outer try hands any throwable to handlePageException, and its finally
   * always releases the page context.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException
  {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;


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
      // Requests a page context with a session, an 8192-character output buffer and auto-flush on;
      // the buffer lets out.clear() later discard output before a forward.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("<!--\n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n-->\n\n");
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
      out.write("\n\n\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      // Disables caching so the user and role lists are fetched fresh on each visit instead of
      // replayed from a browser or proxy cache.
      response.setHeader("Pragma",        "no-cache");
    response.setHeader("Expires",       "-1");
    response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
      // Overrides the ISO-8859-1 content type set earlier with the configured charset; this only
      // takes effect because nothing has been committed to the response yet.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");

  AustinContext austinContext;
  // Locks the session so two concurrent requests of one user cannot each create and store their
  // own context; scope 3 is PageContext.SESSION_SCOPE, so the context lives as long as the
  // session.
  synchronized (session) {
    austinContext = (common.context.AustinContext) pageContext.getAttribute("ctx", 3);
    if (austinContext == null) {
      try {
        austinContext = (common.context.AustinContext) java.beans.Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
      }
      catch (ClassNotFoundException exc) {
        // A missing context class surfaces as an InstantiationException, while any other creation
        // failure is wrapped in a ServletException; both leave the page before anything is stored
        // in the session.
        throw new InstantiationException(exc.getMessage());
      }
      catch (Exception exc) {
        throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
      }
      pageContext.setAttribute("ctx", austinContext, 3);
    }

  }
      out.write("\n");

  FuzaoRequest fuzao_request = null;
  String trigoLogin = null;

  fuzao_request = new FuzaoRequest(request);
  // An empty or absent trigo_login yields null here; only a present value makes the context
  // initialise itself from the request, such as logging in from request parameters.
  trigoLogin = StringUtils.checkString(fuzao_request.getParameter("trigo_login"), null);

  if (trigoLogin != null) {
    austinContext.initializeContextFromRequest(fuzao_request);
  }

  // check if user is NOT logged in
  if (!austinContext.getSecurityContext().isValid()) {

      String jspForwardURL = null;

      // The original URI plus query string is remembered only for the secure invoker page or a
      // login-carrying request; in every other case null is stored, clearing any earlier forward
      // target.
      if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigoLogin) {
        jspForwardURL = fuzao_request.getRequestURI() + "?" + fuzao_request.getQueryString();
      }
      austinContext.getGUIContext().setJSPForwardURL(jspForwardURL);

      out.write('\n');
      // Buffered output is discarded first because a forward needs an uncommitted response; the
      // return skips all page rendering and the final cleanup blocks.
      out.clear();
      pageContext.forward(Tools.getURL(austinContext, common.locale.ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
      return;
  }

    try {

    // Registers this page with the current thread; the matching unregisterThread call sits in the
    // finally block below so it runs even when rendering fails.
    FuzaoThread.registerJSP(austinContext.getPageURL(subMenu));
  
    austinContext.getPerfLog().reset();
    // Opens the outermost performance section; the reset above drops entries left from an earlier
    // request, and this section is ended in the finally block before the log is dumped.
    austinContext.getPerfLog().begin("Page::" + austinContext.getPageURL(subMenu));

    // True only when the user lacks the page's "__view" action and the page is none of the listed
    // exempt pages; for example, a user without that right on this page yields true.
    boolean nonUserPage =  (subMenu          != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
                           (subMenu          != ResourceList.PAGE_OBJ_SIGN_OUT) &&
                           !austinContext.getSecurityContext().hasAccess(common.security.ObjectActionInfo.getObjectActionId(austinContext.getPageId(subMenu) + "__view")) &&
                           (subMenu          != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
                           (subMenu          != ResourceList.PAGE_OBJ_RENDERER) &&
						   (subMenu          != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
                           (subMenu          != ResourceList.PAGE_OBJ_SIGN_OUT);

    boolean austinOnlyPage = (austinContext.getPageAustinOnlyFlag(subMenu)) && (!austinContext.isAustin());
    // Either condition marks the context invalid, except for pages whose id starts with "HELP_",
    // which stay viewable; the body later checks isValid and prints a warning instead of the
    // lists.
    if ((nonUserPage || austinOnlyPage) && austinContext.getPageId(subMenu).indexOf("HELP_") != 0) {
      austinContext.setValid(false);
    }

    austinContext.getGUIContext().setCurrentSubMenu(subMenu);
    int companyId = austinContext.getCompanyId();
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n");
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
      out.write("\n\n<!-- i18n_begin by dev_a, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by dev_a, 2004-07-19 -->\n\n");
      out.write("\n");
      out.write("\n");
	// When the GB18030_enabled setting is "on", a font-family style is inserted into the popup
	// cell that the client-side show() function builds; otherwise an empty string is inserted.
	String GB18030Style="";
	if(Configuration.getValue("GB18030_enabled", "off").equals("on")) {
		GB18030Style="style=\"font-family:\u5b8b\u4f53-18030\"";
	}
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      // The emitted show() draws the selected option text in a popup, first showing it off-screen
      // at zero width to read its scrollWidth, then reopening it with that width at the mouse
      // offset.
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by dev_b, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      out.print(GB18030Style);
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

  // Starts timing server-side rendering here; it is stopped at the footer and its difference is
  // both printed to the client script and recorded per page.
  AustinTimer austintimer = null;
  austintimer = new AustinTimer();

  // Splits a locale parameter on '_' into at most three parts; "en_US" gives language "en",
  // country "US" and an empty variant, and "de" gives only a language.
  if (fuzao_request.getParameter("locale") != null) {
    String locale_to_set = fuzao_request.getParameter("locale");

    String language = "";
    String country = "";
    String variant = "";

    java.util.StringTokenizer otkn = new java.util.StringTokenizer(locale_to_set, "_");

    if (otkn.hasMoreTokens()) {
      language = otkn.nextToken();
      if (otkn.hasMoreTokens()) {
        country = otkn.nextToken();
        if (otkn.hasMoreTokens()) {
          variant = otkn.nextToken();
        }
      }
    }
    austinContext.getLocaleContext().setLocale(new java.util.Locale(language, country, variant));
  }

  /* audit */

  if ((1 & austinContext.getSecurityContext().getLogFlag()) == 1) {

    int user_id     = austinContext.getSecurityContext().getUserId();
    // Users for whom isAustin() holds are audited under the company they are currently working in,
    // others under the company of their own security context.
    int businessId  = austinContext.isAustin() ? companyId : austinContext.getSecurityContext().getCompanyId();
    GenSecLogUseractivityTable.insert(austinContext, new GenSecLogUseractivity(user_id, businessId, subMenu, new java.util.Date()));

  }

  austinContext.getLocalContext().setPage(subMenu);

  // Header section of the performance log, ended once the breadcrumb and hidden page fields have
  // been written.
  austinContext.getPerfLog().begin("Page::Header::" + austinContext.getPageURL(subMenu));

    if (fuzao_request.getParameter("display_look") != null) {
      austinContext.getGUIContext().buildLook(fuzao_request.getParameter("display_look"));
    }

      out.write("\n\n<html ");

  // For right-to-left locales the html element gets dir="RTL" so the whole page lays out mirrored.
  if (common.util.LocaleUtils.isBidiRegion(austinContext.getLocaleContext().getLocale())) {

      out.write(" dir=\"RTL\" ");

  }

      out.write(">\n<head>\n<title>");
      out.print(Tools.displayTitle(austinContext, subMenu));
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print(UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print(austinContext.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print(UtilBean.getAppFont(austinContext));
      out.write("\n\n");

  /*
  //  if a trigo session is idle for this time (in seconds), refresh the session
  */
  int max_inactive_interval = common.util.StringUtils.checkInt(common.util.Configuration.getValue("max_inactive_interval"), 30 * 60);
  // divide the max inactive interval by 6 as to warn user when his session will time out
  int warn_time_for_timeout = max_inactive_interval / 6;

      // The client timers fire at max_inactive_interval minus one sixth of it, in milliseconds;
      // with the 30-minute default, 1800 - 300 = 1500 s, so 1,500,000 ms, and the confirm message
      // is given 300 / 60 = 5 minutes.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (max_inactive_interval - warn_time_for_timeout) * 1000 );
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print(austinContext.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{warn_time_for_timeout / 60 + ""}));
      // Accepting the prompt submits the hidden reset form to refresh the server session and
      // rearms the timer for a full period.
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (max_inactive_interval - warn_time_for_timeout) * 1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (max_inactive_interval - warn_time_for_timeout) * 1000 );
      // When the last post is more recent than the threshold, the timer is rearmed only for the
      // remaining time (threshold minus time since the last post).
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (max_inactive_interval - warn_time_for_timeout) * 1000 );
      // Browsers not matching the IE4 check get a small centred popup window that writes its own
      // reset form and confirm prompt, then closes itself.
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print(austinContext.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{warn_time_for_timeout / 60 + ""}));
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (max_inactive_interval - warn_time_for_timeout) * 1000 );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (max_inactive_interval - warn_time_for_timeout) * 1000 );
      // Depending on the IE4 check, the client uses either the hidden-iframe form written here or
      // the popup-based reset in the else branch.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (max_inactive_interval - warn_time_for_timeout) * 1000 );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (max_inactive_interval - warn_time_for_timeout) * 1000 );
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(austinContext));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

StringBuffer breadcrumb = new StringBuffer();
StringBuffer breadcrumb_inner = new StringBuffer();

// Builds the breadcrumb from the current menu up to the root by walking getParentMenu; the current
// page's name is the last cell and is not a link.
TopMenu2 m = austinContext.getMenu(subMenu);
IColorScheme colorscheme = austinContext.getGUIContext().getColorScheme(m.getColorSchemeName());
        
breadcrumb.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");


breadcrumb_inner.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
breadcrumb_inner.append("<b><font color='#111111'>");

breadcrumb_inner.append(m.getMainPageName(austinContext));

breadcrumb_inner.append("</font></b></td>");

// Each step prepends the parent's linked cell and a separator to the cells built so far; for a
// chain C, B, A (root), the result reads A, separator, B, separator, C. The root shows its menu
// name, the others their main page name.
while (m.getParentMenu() != null) {
  m = m.getParentMenu();
  String itemname = (null == m.getParentMenu()) ? m.getName() : m.getMainPageName(austinContext);

  StringBuffer tmpbuf = breadcrumb_inner;
  breadcrumb_inner = new StringBuffer();
  breadcrumb_inner.append("<td valign='middle' nowrap style='font-size:7pt'>");
  breadcrumb_inner.append("<a target=rightframe href='");
  breadcrumb_inner.append(austinContext.getPageURL(m.getMainPageId()));
  breadcrumb_inner.append("'>");
breadcrumb_inner.append("<b><font color='#111111'>");
  breadcrumb_inner.append(itemname);
breadcrumb_inner.append("</font></b></a></td>");

  breadcrumb_inner.append("<td valign='middle'>").append(colorscheme.getSeparatorImgTag(austinContext)).append("</td>");
  breadcrumb_inner.append(tmpbuf);
}
breadcrumb.append(breadcrumb_inner);

breadcrumb.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 
      // For pages flagged as addable, a link to this page is pushed into the left frame's
      // LastVisitedModule, reached through top.frames[0].frames[0].frames[0]; every frame along
      // the path is null-checked before use.
      if (austinContext.getPageAddFlag(subMenu)) { 
          String addlink = new StringBuffer().append("<a class=popupMenu target=rightframe href=\"").append(austinContext.getPageURL(subMenu)).append("\">")
           .append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">")
           .append(austinContext.getPageTitle(subMenu))
           .append("</td></a>").toString();

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(austinContext.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      // The link contains double quotes and markup, so it is escaped for a JavaScript string
      // before being placed between single quotes in the emitted call.
      out.print(StringUtils.escapeForJS(addlink));
      out.write("');\n           }\n        }\n    }\n");
 } 
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      // The breadcrumb HTML is placed inside a double-quoted JavaScript string; the attributes
      // appended above use single quotes, so they do not end that string.
      out.print(breadcrumb.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");

  out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
  out.println("<input type=hidden name=pageStr value='" + austinContext.getPageId(subMenu) + "'>");
  austinContext.getPerfLog().end("Page::Header::" + austinContext.getPageURL(subMenu));
  // The body section ends after the valid or warning branch, whichever ran.
  austinContext.getPerfLog().begin("Page::Body::" + austinContext.getPageURL(subMenu));

  // A context marked invalid by the access check above takes the else branch, which prints a
  // warning and resets the flag for later requests in this session.
  if ( austinContext.isValid() ) {

      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print(StringUtils.escapeForJS(austinContext.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print(StringUtils.escapeForJS(austinContext.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");

      // The emitted check joins selected user ids and then role ids with '*', and the matching
      // names with '*' plus a localised user or role suffix, then passes both to
      // opener.postPerfRes. It returns false, so the form itself is never posted.
      out.write("\n\n<script language='JavaScript'>\n\n    function isHere() {\n        if (opener == null || opener.closed)\n            return false;\n        return true;\n    }\n\nfunction check_list_appr_form() {\n    var f = document.list_appr_form;\n    var res_ids = \"\";\n    var res_names = \"\";\n    var first = true;\n\n    var users = f.user_performers;\n    var roles = f.role_performers;\n    var first = true;\n    for (var i=0; i<users.length; i++) {\n        if (users.options[i].selected) {\n            var name = users.options[i].text;\n            var id = users.options[i].value;\n            if (!first) {\n                res_ids += \"*\";\n                res_names += \"*\";\n            }\n            res_ids += \"\" + id + \"\";\n            res_names += \"\" + name + \" [\"+\"");
      out.print(austinContext.getMessage(ResourceList.CONSOLE_INFO_USER).toString());
      out.write("\"+\"]\";\n            first = false;\n        }\n    }\n    for (var i=0; i<roles.length; i++) {\n        if (roles.options[i].selected) {\n            var name = roles.options[i].text;\n            var id = roles.options[i].value;\n            if (!first) {\n                res_ids += \"*\";\n                res_names += \"*\";\n            }\n            res_ids += \"\" + id + \"\";\n            res_names += \"\" + name + \" [\"+\"");
      out.print(austinContext.getMessage(ResourceList.GENERAL_INFO_ROLE).toString());
      out.write("\"+\"]\";\n            first = false;\n        }\n    }\n\n    returnToParent(res_ids, res_names);\n    return false;\n}\n\n    function returnToParent(res_ids, res_names) {\n        if (!isHere())\n            alert(\"Source window closed. Operation canceled\");\n        else\n        {\n            opener.postPerfRes(res_ids, res_names);\n        }\n    }\n\n</script>\n\n<form method=post name=list_appr_form onsubmit='return check_list_appr_form()'>\n");
      out.print(austinContext.getGUIContext().getLook().startParagraph(subMenu, austinContext.getMessage(ResourceList.WORKFLOW_INFO_SELECT_PERFORMERS).toString(), -1));
      out.write("\n<input type=hidden name=step value='");
      // the request value is HTML-escaped before it is echoed into the attribute
      String stepParam = StringUtils.checkString(fuzao_request.getParameter("step"));
      // Ampersands are replaced first so the entities produced by later replacements are not
      // escaped again; for example "a<b" becomes "a&lt;b" rather than "a&amp;lt;b".
      out.print(stepParam == null ? null : stepParam.replace("&", "&amp;").replace("'", "&#39;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;"));
      out.write("'>\n\n");

  BackLink backLink = new BackLink(fuzao_request);
  ButtonList buttonlist = new ButtonList();
  // Back is added to the button list first and Commit near the end, which fixes their order when
  // the list is printed.
  buttonlist.addButton(austinContext, backLink);

  Form form = new Form(austinContext, "list_appr_form");

  GenSecScuUser[] users = austinContext.getSecurityContext().getUsersInCompany(austinContext.getCompanyId());
  GenSecRolRole[] roles = austinContext.getSecurityContext().getAllRolesForCompany(austinContext.getCompanyId());

  // The ids parameter uses the same '*' separator that the client script produces, so a returned
  // selection can be passed straight back in to preselect it.
  String paramIds = StringUtils.checkString(fuzao_request.getParameter("ids"));

  AustinTokenizer tk = new AustinTokenizer(paramIds, '*');
  int id = 0;
  HashMap idHash1 = new HashMap();
  HashMap idHash2 = new HashMap();
  while (tk.hasMoreTokens()) {
    String oTmp = tk.nextToken();
    // Empty tokens, such as the one between "**", are skipped; "user_5*role_2" puts "user_5" into
    // the user set and "role_2" into the role set.
    if (oTmp != null && !oTmp.equals("")) {
      id = 0;
      // The test is a substring match, so a token is put into the user set, the role set or both
      // depending on which prefixes it contains.
      if (oTmp.indexOf("user_") >= 0) {
        idHash1.put(oTmp, "");
      }
      if (oTmp.indexOf("role_") >= 0) {
        idHash2.put(oTmp, "");
      }
    }
  }



  // INFO: have one dropdown control

  String[] values = new String[users.length] ;
  String[] labels = new String[users.length] ;

  // INFO: build out controls
  HashMap hSel = new HashMap();

  // DISPLAY CONTROLS

  if (users != null) {

    values = new String[users.length] ;
    labels = new String[users.length] ;

    for (int userIndex = 0; userIndex < users.length; userIndex++) {

      GenSecScuUser user = users[userIndex];

      // The key is rebuilt as "user_" plus the id to match the tokens stored above; a match
      // records the option value to preselect, keyed by user name.
      if (idHash1.containsKey(new StringBuffer().append("").append("user_").append(user.getUserId()).append("").toString())) {
        hSel.put(user.getUsername(), new StringBuffer().append("").append("user_").append(user.getUserId()).append("").toString());
      }
      // The label reads like "jdoe (John, Doe)" and the option value like "user_12", which is what
      // the client script later collects as the id.
      labels[userIndex] = new StringBuffer().append(user.getUsername()).append(" (").append(user.getFirstName()).append(", ").append(user.getLastName()).append(")").toString();
      values[userIndex] = new StringBuffer().append("").append("user_").append(user.getUserId()).toString();

    }
  }

  SelectInputCtrl userPicks = UtilBean.dropDownCtrl(austinContext, "user_performers", values, labels, "", "", false);
  form.addCtrl(userPicks);

  // Preselects the options whose values were matched from the ids parameter; the list shows 10
  // rows and is sorted.
  userPicks.init((String[]) hSel.values().toArray(new String[0]));
  userPicks.setSize(10);
  userPicks.setSorted(true);

  // We need to slightly modify the width
  userPicks.setStyle(2);
  userPicks.setWidth("300 px ");
  userPicks.getJSHandle();

  // INFO: have two dropdown controls

  hSel = new HashMap();

  // DISPLAY CONTROLS

  if (roles != null) {
    
    // The same two arrays are reused for the role list, now sized to the number of roles.
    values = new String[roles.length] ;
    labels = new String[roles.length] ;
    
    for (int roleIndex = 0; roleIndex < roles.length; roleIndex++) {
      
      GenSecRolRole role = roles[roleIndex];
      String display_text = "";
      if (idHash2.containsKey(new StringBuffer().append("").append("role_").append(role.getRoleId()).append("").toString())) {
        hSel.put(role.getRoleName(), new StringBuffer().append("").append("role_").append(role.getRoleId()).append("").toString());
      }
      // Builds the count suffix: 3 users gives "3" plus the plural message, exactly 1 uses the
      // singular message, and 0 replaces the number with the no-users message.
      int total = austinContext.getSecurityContext().getNumberOfUsersForRole(role.getRoleId());
      display_text = total + austinContext.getMessage(ResourceList.SECURITY_INFO_ASSIGNED_USERS).toString();
      if (total == 1) {
        display_text = "1" + austinContext.getMessage(ResourceList.SECURITY_INFO_ASSIGNED_USER).toString();
      }
      else if (total == 0) {
        display_text = austinContext.getMessage(ResourceList.SECURITY_INFO_NO_USERS).toString();
      }
      labels[roleIndex] = new StringBuffer().append(role.getRoleName()).append(" (").append(display_text).append(")").toString();
      // Role option values carry the "role_" prefix, so the ids returned to the opener can be told
      // apart from user ids.
      values[roleIndex] = new StringBuffer().append("").append("role_").append(role.getRoleId()).toString();

    }
  }

  SelectInputCtrl assRoles = UtilBean.dropDownCtrl(austinContext, "role_performers", values, labels, "", "", false);
  form.addCtrl(assRoles);

  assRoles.init((String[]) hSel.values().toArray(new String[0]));
  assRoles.setSize(10);
  assRoles.setSorted(true);

  // We need to slightly modify the width
  assRoles.setStyle(2);
  assRoles.setWidth("300 px ");
  assRoles.getJSHandle();

  String[] hdrCloms = {
    austinContext.getMessage(ResourceList.WORKFLOW_INFO_SELECT_USERS).toString(), 
    austinContext.getMessage(ResourceList.WORKFLOW_INFO_SELECT_ROLES).toString()
  };
  // A two-column table holds a single row with the user list on the left and the role list on the
  // right, under the localised column headings.
  TableBean ctbl = new TableBean(fuzao_request, austinContext, subMenu,
    null, 2, hdrCloms, null, "");
  String[] row = new String[2];
  row[0] = userPicks.toString();
  row[1] = assRoles.toString();
  ctbl.addRow(row);
  out.println( ctbl.displayTable());
    

  // The Commit button submits list_appr_form, whose onsubmit handler returns selections to the
  // opener and cancels the real post.
  buttonlist.addButton(UtilBean.getSubmitButton(austinContext, austinContext.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "list_appr_form", true, null));

      out.write("\n\n<br>\n");
      out.print(austinContext.getGUIContext().getLook().endParagraph());
      out.write("\n</form>\n");
      out.print(austinContext.getGUIContext().getLook().getScroller(subMenu, buttonlist));
      out.write("\n");
      out.print(buttonlist);
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");

} else {
  // Shown when the access check failed; setValid(true) restores the session-scoped flag so the
  // next page is checked afresh.
  out.println(austinContext.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
  out.println("You do not have privilege to access this page.<br>");
  out.println(austinContext.getGUIContext().getLook().endParagraph());
  austinContext.setValid(true);
}

  austinContext.getPerfLog().end("Page::Body::" + austinContext.getPageURL(subMenu));

      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
 // Any failure while stopping the timer or recording the timing is printed and swallowed, so the
 // footer still renders.
 try { austintimer.stop(); out.println("sPerformance += \"[Server (ms): " + austintimer.getDiff() + "]\";"); AustinPerformance.update(subMenu, austintimer.getDiff()); } catch (Throwable tx) { tx.printStackTrace(); } 
      out.write("\n// alert(sPerformance);\n</script>\n\n");
      out.println( austinContext.getGUIContext().getLook().displayBottomRow(subMenu));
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
    catch( Throwable t0 ) {

      // Default error output redirects the top window to the static error page; it is only
      // replaced by a stack trace when the block below succeeds.
      String error = "<script language=\"JavaScript\">\n" +
                     "top.document.location.href = \"" + Tools.getURL(austinContext, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                     "</script>\n";
      
      try {
        
        if (!(t0 instanceof AustinException)) {
          Logger.getLogger("jsp.footer").error("Not an AustinException", t0);
        }

        // Stack traces are shown in the page only when the exception_visible setting is "true" and
        // isAustin() holds for this user; everyone else gets the redirect.
        if ("true".equals(Configuration.getValue("exception_visible", "")) && (austinContext.isAustin())) {

          CharArrayWriter pst = new CharArrayWriter(1000);
          PrintWriter spw = new PrintWriter(pst);
          t0.printStackTrace(spw);
          error = UtilBean.showError(austinContext, pst.toString());
          spw.close();

        }

      } catch (Throwable t) {}
      finally {
        // Printed in finally so the error script is written even if logging or formatting the
        // trace throws.
        out.println(error);
      }
    }
    finally {

      // Closes the outer performance section, then dumps the log inside a transaction that is
      // committed; a failure rolls back, and cleanUp runs again either way.
      try {
        austinContext.getDBContext().cleanUp();
        austinContext.getPerfLog().end("Page::" + austinContext.getPageURL(subMenu));
        austinContext.getDBContext().useTransaction();
        austinContext.getPerfLog().dump();
        austinContext.getDBContext().commit();
        
      } catch (Throwable t) {

        austinContext.getDBContext().rollback();
        t.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", t);

      } finally {
        austinContext.getDBContext().cleanUp();
      }
      
      // Pairs with registerJSP above and runs whether the page body succeeded or failed.
      FuzaoThread.unregisterThread();

}
      // A forward requested during rendering is honoured after cleanup; its parameters are
      // appended as "?k=v&k=v", for example {a=1, b=2} gives "?a=1&b=2" in the map's iteration
      // order.
      if (null != austinContext &&
          null != austinContext.getGUIContext() &&
          austinContext.getGUIContext().isJSPForwardSet()) {

          int counter = 0;
          StringBuffer url_params_sb = new StringBuffer("");
          HashMap jsp_forward_params = austinContext.getGUIContext().getJSPForwardParams();
          if (null != jsp_forward_params && jsp_forward_params.size() > 0) {
            for (Map.Entry m : (Set<Map.Entry>) jsp_forward_params.entrySet()) {
              String k = (String) m.getKey();
              String v = (String) m.getValue();
              if (counter == 0) {
                url_params_sb.append("?" + k + "=" + v + "");
              } else {
                url_params_sb.append("&" + k + "=" + v + "");
              }
              counter++;
            }
          }
          // The query string's UTF-8 bytes are reread as ISO-8859-1, one character per byte, so a
          // non-ASCII character such as "é" becomes two characters.
          String forward_url = austinContext.getGUIContext().getJSPForwardURL() +
                               new String(url_params_sb.toString().getBytes("UTF-8"), "ISO8859-1");
          // The stored target is cleared before forwarding, so the next request in this session
          // does not forward again.
          austinContext.getGUIContext().setJSPForwardURL(null);
          out.clear();
          pageContext.forward(forward_url);
          return;
      }

      out.write("\n");
      out.write("\n");
      out.write("\n");

    }
    catch(Throwable t ){
      // Discards any buffered partial output before the page exception handler renders its error.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    }
    finally {
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
