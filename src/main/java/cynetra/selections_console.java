/*
 * Renders the item-selection console page, listing basic and advanced selections. It gets or
 * creates the session-wide context bean and forwards users without a valid security context to the
 * login page. It then checks the page's view privilege and writes the HTML head, the
 * session-timeout scripts and the breadcrumb path. An ItemSelectionConsole draws the selection
 * table, followed by buttons and hidden forms for the new, open, preview and delete actions. The
 * context `ctx` is shared through the whole request: its perf log brackets the page, header and
 * body, its DB context is cleaned and the perf data committed in the inner finally block, and its
 * GUI context may hold a forward URL that is followed once rendering ends.
 */
package cynetra;

import com.ibm.ccd.console.interfaces.IConsole;
import com.ibm.ccd.console.item.ItemSelectionConsole;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.SelectionTypeEnum;
import common.error.AustinException;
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
import common.util.StringUtils;
import common.web.webactions.gen.EditObjectGroupWA;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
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

/**
 *     This JSP displays the listing of item selections.  These selections
 * may be basic or advanced.
 *
 * The JSP begins the HTML document and then adds the item selection console
 * to display those selections with the form.
 */
public class selections_console extends HttpJspBase {
  /**
   * Page id used throughout the request: for the menu and breadcrumb, the `__view` access check,
   * perf log labels, activity logging and the hidden pageId input. It is static and shared by
   * every instance and request.
   */
  static int subMenu = ResourceList.PAGE_OBJ_SELECTIONS_CONSOLE;

  public selections_console( ) {
  }

  /**
   * Guards the one-time call to `_jspx_init`, using the double-checked block at the start of
   * `_jspService`.
   */
  private static boolean _jspx_inited = false;

  /**
   * Init hook run once before the first request is served; its body is empty.
   */
  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }

  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/content/jsp/selections_console.jsp#1 $";
        static final String cvsTagName = "$Name$";

  /**
   * Serves one request. It runs a login check, then the page body inside an inner
   * try/catch/finally, then an optional forward. Any Throwable escaping all of that reaches the
   * outermost catch and is passed to handlePageException.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;


    // Any tag handlers left on this stack are popped and released in the outermost finally block.
    Stack _jspx_push = new Stack();

        try {
          // Checked twice so that only the first request takes the lock and runs the init hook;
          // later requests skip the synchronized block.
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
          // Creates the page context with session support, an 8192-char buffer and auto-flush. The
          // later `out.clear()` calls before forwarding depend on this buffer still holding all
          // output written so far.
          pageContext = _jspxFactory.getPageContext(this, request, response,
                        "", true, 8192, true);
          pageContext.getServletContext();
          pageContext.getServletConfig();
          session = pageContext.getSession();
          out = pageContext.getOut();

      // Static template text written before any logic runs, so it lands in the buffer that
      // `out.clear()` discards on a forward.
      out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n\n");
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
      out.write("\n\n\n");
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

// disable browser caching
response.setHeader("Pragma", "no-cache");
// These three headers together keep browsers and proxies from caching the page, so it is always
// fetched fresh.
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");

  // Replaces the ISO-8859-1 content type set earlier with the configured charset. This only takes
  // effect while the response is still uncommitted, which the buffered writer ensures at this
  // point.
  response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

      out.write("\n");

  AustinContext ctx = null;
  // Locking on the session stops two concurrent requests in one session from each creating and
  // storing their own context bean.
  synchronized (session) {
    ctx = (AustinContext)
        pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (ctx == null){
      try {
	// Created through the page's own class loader. Both failure paths throw, and the outer catch
	// hands the exception to handlePageException.
	ctx = (AustinContext)
            java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
      }
      catch (ClassNotFoundException exc) {
	throw new InstantiationException(exc.getMessage());
      }
      catch (Exception exc) {
	throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
      }
      // Kept in session scope so every later page in the session reuses the same context,
      // including its valid flag and forward URL.
      pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
  }

      out.write("\n");

  FuzaoRequest request2 = new FuzaoRequest(request);
  // A value here marks a request that carries login data, so the context is re-initialised from
  // the request parameters before the security check.
  String trigo_login = StringUtils.checkString(request2.getParameter("trigo_login"), null);
  if (null != trigo_login)
  {
    ctx.initializeContextFromRequest(request2);
  }
  
  // Without a valid security context, the page stops here and forwards to the login page. This
  // happens before the inner try, so no perf logging or DB cleanup runs on this path.
  if (!ctx.getSecurityContext().isValid()) {
    String fwdURL = null; // initially null forward URL

    // For this page the secure-invoker comparison is false, so the current URL plus query string
    // is remembered only when `trigo_login` was sent.
    if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigo_login) {
      fwdURL = new StringBuffer().append(request2.getRequestURI()).append("?").
          append(request2.getQueryString()).toString();
    }

    // Setting null clears any forward URL left in the GUI context by an earlier request.
    ctx.getGUIContext().setJSPForwardURL(fwdURL);

      out.write("\n");
      // Discards everything buffered so far, because a forward after committed output would fail.
      out.clear();
      pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
      return;
  }

/* process page request */
  try {
    // Registers this page against the current thread; the inner finally block unregisters it.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
    // Reset before the outer "Page::" entry begins, so earlier requests' timings are not mixed in;
    // the matching end call is in the inner finally.
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

    // True when the user lacks the `<pageId>__view` object action and this page is not one of the
    // listed exempt pages. For example, a user without that action on this console gets invalid =
    // true.
    boolean invalid = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
        && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
        && !ctx.getSecurityContext().hasAccess(ObjectActionInfo.
        getObjectActionId(ctx.getPageId(subMenu)+"__view"))
        && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
        && subMenu != ResourceList.PAGE_OBJ_RENDERER
        && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
        && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

    // invalidate page when it has an Austin Only flag but is not access by an Austin
    boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
    // Pages whose id starts with "HELP_" are never invalidated. Otherwise the valid flag is
    // cleared here and checked again before the body is rendered.
    if ((invalid || austinOnly) && !(ctx.getPageId(subMenu).indexOf("HELP_")==0) )
      ctx.setValid(false);

    // Records this page as the current submenu in the GUI context, and the company id is kept for
    // the activity log below.
    ctx.getGUIContext().setCurrentSubMenu(subMenu);
    int company_id = ctx.getCompanyId();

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
      out.write("\n\n<!-- i18n_begin by asmith, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by asmith, 2004-07-19 -->\n\n");
      out.write("\n");
      out.write("\n");

	// Empty by default. When the configuration value GB18030_enabled is "on", a font-family style
	// attribute is injected into the popup cell that `show()` builds.
	String tempgx = "";
	if (Configuration.getValue("GB18030_enabled","off").equals("on"))
		tempgx = "style=\"font-family:宋体-18030\"";

      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      // Client-side `show(obj)` displays the selected option's text in a popup. It first shows the
      // popup at zero width to read its scrollWidth, hides it, then reopens it at that width
      // beside the mouse offset.
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by bkent, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      out.print( tempgx );
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

  // measure the server time of this page
  AustinTimer t = new AustinTimer();

  // See if locale string was passed
  if (null != request2.getParameter("locale"))
  {
      // Splits the locale on underscores into at most three parts. For example, "fr_CA" gives
      // language "fr", country "CA" and variant "". An empty value gives three empty parts, and
      // any tokens past the third are ignored.
      String locale = request2.getParameter("locale");
      String language = "";
      String country = "";
      String variant = "";
      StringTokenizer st = new StringTokenizer(locale,"_");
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
      // Stored in the session's locale context, so the locale chosen here also applies to later
      // pages.
      ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
  }

  // log user activity (page-visits) based upon flag stored in the securityContext
  if (1 == (1 & ctx.getSecurityContext().getLogFlag()))
  {
      // Reached only when bit 0 of the log flag is set. For example, flag 3 (binary 11) logs a
      // visit and flag 2 does not.
      int userId = ctx.getSecurityContext().getUserId();
      // Austin users are logged against the context's current company, and other users against
      // their own security-context company.
      int userActivityCompanyId = ctx.isAustin() ? company_id : ctx.getSecurityContext().getCompanyId();
      common.gendb.GenSecLogUseractivity gsl = new common.gendb.GenSecLogUseractivity(userId, userActivityCompanyId, subMenu, new java.util.Date());
      common.gendb.GenSecLogUseractivityTable.insert(ctx, gsl);
    }

  // set subMenu
  ctx.getLocalContext().setPage(subMenu);

    // Header timing begins here and ends after the hidden page inputs are written.
    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
      // Allow lookandfeel to be changed here
    if (null != request2.getParameter("display_look"))
      ctx.getGUIContext().buildLook(request2.getParameter("display_look"));

      out.write("\n\n<html ");
      // Right-to-left direction is added only for locales the locale utilities treat as
      // bidirectional.
      if (common.util.LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()))  {  out.write(" dir=\"RTL\" ");  } 
      out.write(">\n<head>\n<title>");
      out.print( Tools.displayTitle (ctx, subMenu) );
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( Const.CHARSET_VALUE );
      out.write("\">\n\n");
      out.print( UtilBean.getHeadFont() );
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print( ctx.getGUIContext().getLook().getStyleSheet() );
      out.write("\n\n");
      out.print( UtilBean.getAppFont(ctx) );
      out.write("\n\n");
      

    // Values are in seconds, with a default of 1800. The warning comes one sixth of the timeout
    // early: 1800 gives warn 300, a script timer of 1000*(1800-300) = 1,500,000 ms (25 minutes),
    // and a message quoting 300/60 = 5 minutes.
    int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
    int warn_interval = max_inactive_interval / 6;

      // Each check measures the time since the last post. Past the threshold, it asks the user and
      // submits a tiny form to keep the server session alive, then re-arms the timer. Otherwise it
      // re-arms the timer for only the remaining time.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( 1000*(max_inactive_interval-warn_interval) );
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(warn_interval/60)+""}) );
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( 1000*(max_inactive_interval-warn_interval) );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( 1000*(max_inactive_interval-warn_interval) );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( 1000*(max_inactive_interval-warn_interval) );
      // The non-IE4 variant writes the confirm prompt and keep-alive form into a small centred
      // popup window instead of a hidden iframe.
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(warn_interval/60)+""}) );
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( 1000*(max_inactive_interval-warn_interval) );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( 1000*(max_inactive_interval-warn_interval) );
      // The IE4 path first writes the hidden iframe and the GET form that targets it, so the
      // keep-alive submit does not navigate the page.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( 1000*(max_inactive_interval-warn_interval) );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( 1000*(max_inactive_interval-warn_interval) );
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( UtilBean.getToolbarPos(ctx) );
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

        // The breadcrumb starts with the current page's name, bold and not linked, and the loop
        // prepends each ancestor's link and a separator.
        StringBuffer sbPath = new StringBuffer();
        StringBuffer sbLinks = new StringBuffer();
        TopMenu2 menu2 = ctx.getMenu(subMenu);
       	IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(menu2.getColorSchemeName());

        sbPath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

        sbLinks.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
        sbLinks.append("<b><font color='#111111'>" + menu2.getMainPageName(ctx) + "</font></b></td>");
        // Walks up to the root menu. The root shows its own name and other ancestors show their
        // main page name. With root R and parent P, the result is R, sep, P, sep, current.
        while(menu2.getParentMenu() != null){
            menu2 = menu2.getParentMenu();
            String text = (menu2.getParentMenu() == null) ? 
                          menu2.getName() :
                          menu2.getMainPageName(ctx);
            // Swapping in a fresh buffer and appending the old content afterwards is how each
            // ancestor ends up to the left of what was built so far.
            StringBuffer sbTemp = sbLinks;
            sbLinks = new StringBuffer();
            sbLinks.append("<td valign='middle' nowrap style='font-size:7pt'>" +
                           "<a target=rightframe " +
                           "href='" + ctx.getPageURL(menu2.getMainPageId()) + "'>" + 
                           "<b><font color='#111111'>" + text + "</font></b></a></td>"); 
            sbLinks.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
            sbLinks.append(sbTemp);
        }
        sbPath.append(sbLinks);
        sbPath.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
      // For pages flagged as addable, the page link is passed to the left frame's
      // LastVisitedModule. Each nested frame is null-checked, so a missing frame just skips
      // registration.
      if (ctx.getPageAddFlag(subMenu))
      {
          // The link markup is escaped for JavaScript when it is printed, because it is embedded
          // in a single-quoted script string.
          String str = "<a class=popupMenu target=rightframe " +
                       "href=\"" + ctx.getPageURL(subMenu) + "\">" +
                       "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
                       ctx.getPageTitle(subMenu) + "</td></a>";
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( ctx.getPageId(subMenu) );
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu );
      out.write("', '");
      out.print( StringUtils.escapeForJS(str) );
      out.write("');\n           }\n        }\n    }\n");
      
    }

      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      // The breadcrumb table is placed into the parent document's path_of_active_page element, but
      // only when that element exists.
      out.print( sbPath.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");
      // These hidden inputs carry both the numeric page id and its string id into the rendered
      // page.
      out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
    out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

    /****  JSP page content goes here ****/
    ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));
    /*
     * Validation
     */
    if ( !ctx.isValid()) {
      out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning",-1));
      out.println("You do not have privilege to access this page.<br>");
      out.println(ctx.getGUIContext().getLook().endParagraph());
	ctx.setValid(true);
    } else 
    {

      // Localised messages are escaped for JavaScript before being placed in double-quoted script
      // strings.
      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
      // Fills the hidden selection_form fields and picks the target page by type: static goes to
      // the browse-select page and dynamic to the dynamic item-selection page. Any other type
      // returns false without submitting. Delete posts `del_sel` back to this same console page.
      out.write("\n\n<script language=JavaScript>\n    function submitSelectionsForm(doit, selectionType, selectionId, selectionName, catalogId, versionId)\n    {\n        var formObj = document.selection_form;\n        formObj.doit.value = doit;\n        formObj.selection_id.value = selectionId;\n        formObj.selection_name.value = selectionName;\n        formObj.ctg_id.value = catalogId;\n        formObj.ctg_version.value = versionId;\n        if (selectionType == '");
      out.print( SelectionTypeEnum.STATICSELECTION_ENUM.db );
      out.write("')\n        {\n            formObj.action = '");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_BROWSE_SELECT) );
      out.write("';\n        }\n        else if (selectionType == '");
      out.print( SelectionTypeEnum.DYNAMICSELECTION_ENUM.db );
      out.write("')\n        {\n            formObj.action = '");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_ITEM_SEL_DYNAMIC) );
      out.write("';\n        }\n        else\n        {\n            return false;\n        }\n        formObj.submit();\n        return true;\n    }\n\n    function submitSelectionDelete(selectionId)\n    {\n        var formObj = document.sel_del_form;\n        formObj.selection_id.value = selectionId;\n        formObj.doit.value = 'del_sel';\n        formObj.submit();\n        return true;\n    }\n\n    function catPreviewForm(selectionId)\n    {\n        var formObj = document.cat_preview_form;\n        formObj.selection_id.value = selectionId;\n        formObj.submit();\n        return true;\n    }\n\n</script>\n\n");


      /* MAIN PAGE CONTENT BEGIN */


      IConsole console = new ItemSelectionConsole(ctx,request2,out,subMenu);
      // The console writes straight to `out`, and its table must be opened before display and
      // closed after it.
      console.startTableForm();
      console.display();
      console.endTableForm();
      // Builds a back link to this console carrying the console's own parameters. It is copied
      // into each form below so that target pages can return here in the same state.
      BackLink link = new BackLink(request2)
          .addNewLink(Tools.getURL(ctx,subMenu),ctx.getMessage(ResourceList.ITEM_INFO_SELECTION_CONSOLE).toString(),console.getBackLinkParameters());
      ButtonList buttons = new ButtonList();
      // Each button passes only the selection type with empty ids, so the target page opens a new
      // selection. The trailing `return false` stops the default button submit.
      buttons.addButton(
          UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.CATALOG_MAP_NEW_BASIC_SELECTION),
                                 "onclick=\"submitSelectionsForm('new', '" + common.enum_.gen.SelectionTypeEnum.STATICSELECTION_ENUM.db + "','','', '', ''); return false\"", true));

      buttons.addButton(
          UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.CATALOG_MAP_NEW_ADVANCED_SELECTION),
                                 "onclick=\"submitSelectionsForm('new', '" + common.enum_.gen.SelectionTypeEnum.DYNAMICSELECTION_ENUM.db + "','','', '', ''); return false\"", true));

      // The scroller row is printed before the button list itself.
      out.println(ctx.getGUIContext().getLook().getScroller(subMenu,buttons) );
      out.println(buttons.display());

      out.write("\n\n");
      out.print( EditObjectGroupWA.getFormAndJS(ctx,link));
      // The field names here must match those set by `submitSelectionsForm`. The empty action is
      // filled in by that function before it submits.
      out.write("\n\n<form method=post name=selection_form action=''>\n    <input type=hidden name=doit>\n    <input type=hidden name=selection_name>\n    <input type=hidden name=selection_id>\n    <input type=hidden name=ctg_id>\n    <input type=hidden name=ctg_version>\n    ");
      out.print( link.getIntoForm());
      out.write("\n</form>\n\n<form method=\"post\" action=\"");
      out.print( Tools.getURL(ctx,ResourceList.PAGE_OBJ_CAT_PREVIEW_SELECT) );
      out.write("\" name=cat_preview_form >\n    <input type=hidden name=selection_id value=\"\">\n    ");
      out.print( link.getIntoForm());
      out.write("\n</form>\n\n<form method=\"post\" action=\"");
      // Deletes post back to this console, which receives `doit=del_sel` and the chosen selection
      // id.
      out.print( Tools.getURL(ctx,ResourceList.PAGE_OBJ_SELECTIONS_CONSOLE)  );
      out.write("\" name=sel_del_form >\n    <input type=hidden name=selection_id value=\"\">\n    <input type=hidden name=doit value=\"\">\n</form>\n\n<p>\n\n");

      // Written after the forms so that the console's reload form also ends up in the page.
      console.displayReloadForm();

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");

      /* MAIN PAGE CONTENT END */
    }

    // Closes the body timing that began before the validation check.
    ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));

    // show performance info
    out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
      // The timer was started before the header, so the difference covers header plus body
      // rendering. Any failure here is only printed, so the page still finishes.
      try {
        // get elapsed time since the creation of the AustinTimer object
        t.stop();

        // now print the performance info
        out.println("sPerformance += \"[Server (ms): " + t.getDiff() + "]\";");
        // Records this page's server time under its page id.
        AustinPerformance.update(subMenu, t.getDiff());
      } catch(Throwable t2) {
         t2.printStackTrace();
      }

      out.write("\n// alert(sPerformance);\n</script>\n\n");
// The bottom row is drawn for both valid and invalid pages, after the performance script.
out.println(ctx.getGUIContext().getLook().
                displayBottomRow(subMenu));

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

  } catch (Throwable ex) {
    // By default an error becomes a script that sends the whole top window to the static error
    // page.
    String sError = new StringBuffer()
        .append("<script language=\"JavaScript\">\n")
        .append("top.document.location.href = \"")
        .append(Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR))
        .append("\"\n")
        .append("</script>\n")
        .toString();
    try {
      // Only exceptions that are not AustinException are logged here.
      if (!(ex instanceof AustinException)) {
        Logger.getLogger("jsp.footer").error("Not an AustinException", ex);
      }

      String exceptionVisible = Configuration.getValue("exception_visible","");

      // The stack trace is shown on the page instead of redirecting only when exception_visible is
      // "true" and the user is an Austin user.
      if ("true".equals(exceptionVisible) && ctx.isAustin()) {
        CharArrayWriter cw = new CharArrayWriter(1000);
        PrintWriter pw = new PrintWriter(cw);
        ex.printStackTrace(pw);
        sError = UtilBean.showError(ctx,cw.toString());
        pw.close();
      }
    } catch (Throwable t2){ // ignore error in error handling
    } finally {
      // In finally, so some error output is written even when the error handling above fails.
      out.println(sError);
    }
  } finally {
    try {
      // Cleans up the page's DB work first, then writes the perf log in a separate transaction. A
      // failure rolls back only that write, and cleanUp runs again in either case.
      ctx.getDBContext().cleanUp();
      ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
      ctx.getDBContext().useTransaction();
      // log the performance data in its own transaction
      ctx.getPerfLog().dump();
      ctx.getDBContext().commit();

    } catch ( Throwable t2) {
      ctx.getDBContext().rollback();
      t2.printStackTrace();
      Logger.getLogger("jsp.footer").error("Performance: rollback",t2);
    } finally {
      ctx.getDBContext().cleanUp();
    }
    // Pairs with registerJSP, and runs even when the body threw.
    FuzaoThread.unregisterThread();
  }
  // After rendering, a forward URL stored in the GUI context (for example by the console) replaces
  // the page output with a forward.
  if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
  {
    // prepare the forward URL and any optional forward parameters
    StringBuffer params =  new StringBuffer( "" );

    // Entries become a query string in HashMap iteration order. For example, {a=1, b=2} could give
    // "?a=1&b=2", with the first pair taking "?" and the rest "&".
    HashMap forwardMap = ctx.getGUIContext().getJSPForwardParams();

    if ((null != forwardMap) && (forwardMap.size() > 0) )
    {
      int i=0;
      for (Iterator itr = forwardMap.entrySet().iterator(); itr.hasNext(); )
      {
        Map.Entry e = (Map.Entry) itr.next();
        String lhs = (String) e.getKey();
        String rhs = (String) e.getValue();

        if (i == 0)
        {
          params.append( "?" + lhs + "=" + rhs + "" );
        }
        else
        {
          params.append( "&" + lhs + "=" + rhs + "" );
        }
        i++;
      }
    }

    // The parameters are turned into UTF-8 bytes and read back as ISO8859-1, so each non-ASCII
    // character becomes several single-byte characters; for example, "é" becomes two characters.
    String forwardTo =
    ctx.getGUIContext().getJSPForwardURL() +
    (new String( params.toString().getBytes("UTF-8"), "ISO8859-1"));

    // unset the FORWARD requests
    ctx.getGUIContext().setJSPForwardURL(null);

    // do the forward
    out.clear();
    // The forward URL is cleared first so it is not reused on the next request, and the buffer is
    // cleared so the forward can proceed.
    pageContext.forward(forwardTo);
  }
  else
  {
      out.write("\n");
      out.write("\n");
      out.write("\n");
  }
} catch (Throwable t) {
        // Discards any partial page output before handing the Throwable to the page context's
        // exception handling.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Always releases any pushed tags and the page context, whether the request returned early,
      // forwarded or failed.
      while (!_jspx_push.empty()) {
        ((javax.servlet.jsp.tagext.Tag)_jspx_push.pop()).release();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
