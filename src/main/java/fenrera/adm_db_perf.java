/*
 * Builds an administrative HTML page of database query and page timing statistics, with a
 * session-scoped context bean supplying security, locale, menus, database access and the perf log.
 * Each request gets or creates that context and sends unauthenticated users to the login page. It
 * then checks the view privilege and writes the shared header, including session-timeout scripts
 * and a breadcrumb path. The body is either a no-privilege warning or the statistics tables chosen
 * by the doit parameter. Hidden forms post back here to sort, expand a row or reset, or post to a
 * query detail page. A finally block closes the perf log, commits or rolls back the database
 * context and unregisters the thread, after which any forward queued on the GUI context is
 * followed.
 */
package fenrera;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;

import common.context.AustinContext;
import common.error.AustinException;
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
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

public class adm_db_perf extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase
{

  /**
   * Page identifier passed to every context lookup on this page: URL, title, page id, menu, access
   * check and usage log.
   */
  static int subMenu = ResourceList.PAGE_OBJ_ADM_DB_PERF_INFO;
  final static String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/perf/jsp/adm_db_perf.jsp#1 $";
  final static String cvsTagName = "$Name:  $";

    /**
     * Guards the one-time call to _jspx_init; it is checked again inside the synchronized block so
     * two first requests do not both run the init.
     */
    static private boolean _jspx_inited = false;

    public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
    }

  /**
   * Handles one request: sets up the page context and writes the whole page through the buffered
   * writer, so out.clear() can still discard output before a forward.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    Stack _jspx_bodyStack = new Stack();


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
      // The arguments request a session, an 8192-character buffer and auto-flush; a forward after
      // clear() only works while nothing has been flushed.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;


    out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Inc.\n--> \n\n");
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
    out.write("\n\n");
    out.write('\n');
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
// These three headers stop browsers and proxies from caching the page, so each visit shows current
// statistics.
response.setHeader("Pragma","no-cache");
    response.setHeader("Expires","-1");
    response.setHeader("Cache-Control","no-cache");
    out.write("\n\n");
    out.write("\n\n");
    // Replaces the content type set at the start, so the response uses the configured charset
    // rather than ISO-8859-1.
    response.setContentType("text/html; charset=" +
    	Const.CHARSET_VALUE);
    out.write('\n');

      Object beanInstance = null;
      // Locking the session keeps two parallel requests from one user from each creating their own
      // context and one overwriting the other's.
      synchronized (session)
      {
        beanInstance = pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (beanInstance == null){
          try {
            beanInstance = Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
          }
          catch (ClassNotFoundException exc) {
            throw new InstantiationException(exc.getMessage());
          }
          catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class " +  "common.context.AustinContext",
              exc);
          }
          pageContext.setAttribute("ctx", beanInstance, PageContext.SESSION_SCOPE);
        }
      }
      AustinContext ctx = (AustinContext)beanInstance;
      out.write('\n');
      common.appsvr.current.context.FuzaoRequest austinRequest = new common.appsvr.current.context.FuzaoRequest(request);
      // A trigo_login parameter means the request carries login data, so the context is
      // initialised from the request before validity is checked.
      String trigoLogin = common.util.StringUtils.checkString(austinRequest.getParameter("trigo_login"), null);

      if(null != trigoLogin)
      {
        ctx.initializeContextFromRequest(austinRequest);
      }
      if (((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid() == false)
      {
        String returnURL;
        // The return URL is kept only for the secure invoker page or a login request; otherwise it
        // is null and no page is restored after login.
        if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigoLogin)
        {
          returnURL = austinRequest.getRequestURI()+"?"+
            austinRequest.getQueryString();
        }
        else
          returnURL = null;
        ctx.getGUIContext().setJSPForwardURL(returnURL);
        out.write('\n');

              // Buffered output is discarded so the login page is forwarded to cleanly, and return
              // stops the rest of this page.
              out.clear();
              pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
        return;
      }

 try
 {

  // The registration here is undone by FuzaoThread.unregisterThread in the finally block further
  // down.
  FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
  // The perf log is reset and opened with a Page entry; the matching end call sits in the finally
  // block, so the entry closes even after an error.
  ctx.getPerfLog().reset();
  ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));
  boolean invalid = false;
  // A page is invalid when the user lacks the view action for "<pageId>__view", unless the page is
  // one of the listed exempt ones; a page flagged as internal-only is also invalid for users that
  // are not isAustin.
  if (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
      subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
      ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(
        ctx.getPageId(subMenu) + "__view")) == false &&
      subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
      subMenu != ResourceList.PAGE_OBJ_RENDERER &&
      subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
      subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
  {
    invalid = true;
  }
  if (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin())
  {
    invalid = true;
  }
  // A page id that starts with HELP_ (indexOf returns 0) is never marked invalid; for any other
  // page the context flag is cleared and read again when the body is written.
  if (invalid && (ctx.getPageId(subMenu).indexOf ("HELP_") != 0))
  {
    ctx.setValid(false);
  }
  ctx.getGUIContext().setCurrentSubMenu(subMenu);
  int compId = ctx.getCompanyId();
  out.write("\n\n");
  out.write('\n');
  out.write('\n');
  out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Inc.\n--> \n");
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

  String fontStyle = "";

  // With GB18030 support switched on, fontStyle adds a font-family attribute to the popup cell in
  // the script below; otherwise it stays empty.
  if (Configuration.getValue("GB18030_enabled", "off").equals("on"))
  {
     fontStyle = "style=\"font-family:宋体-18030\"";
   }

  out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
  out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by rroe, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
  out.print(fontStyle);
  out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
  // The timer starts here; it is stopped in the footer script, so the reported server time covers
  // header, body and statistics rendering.
  AustinTimer timer = new AustinTimer();

  // A locale parameter is split on underscores into language, country and variant: "fr_CA" gives
  // fr, CA and an empty variant, and "en" gives only a language. Tokens past the third are
  // ignored, and an empty value yields an all-empty Locale.
  if (null != austinRequest.getParameter("locale"))
  {
    String locale = austinRequest.getParameter("locale");
    String country = "";
    String language = "";
    String variant = "";
    StringTokenizer st = new StringTokenizer(locale, "_");
    if( st.hasMoreTokens() )
    {
      language = st.nextToken();
      if( st.hasMoreTokens() )
      {
        country = st.nextToken();
        if( st.hasMoreTokens() )
          variant = st.nextToken();
      }
    }
    Locale aLocale = new Locale(language, country, variant);
    ctx.getLocaleContext().setLocale(aLocale);
  }

  // Only bit 0 of the user's log flag counts: a flag of 3 logs this visit, a flag of 2 does not.
  if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1)
  {
    int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
    int companyId = 0;

    // For isAustin users the activity is logged under the company in the current context; for
    // other users it is logged under the user's own company.
    if (ctx.isAustin())
      companyId = compId;
    else
      companyId = ((IUserData)ctx.getSecurityContext()).getCompanyId();
    GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(
      userId, companyId, subMenu, new java.util.Date()));
  }

  ctx.getLocalContext().setPage(subMenu);

  // Opens the Header perf entry; it is closed once the hidden page inputs have been written.
  ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));
  if (null != austinRequest.getParameter("display_look"))
    ctx.getGUIContext().buildLook(austinRequest.getParameter("display_look"));

  out.write("\n\n");
  out.write("<html ");
  // Bidirectional locales get dir="RTL" on the html element, so the whole page lays out right to
  // left.
  if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()))
  {
    out.write(" dir=\"RTL\" ");
  }
  out.write(">\n<head>\n");
  out.write("<title>");
  out.print(Tools.displayTitle(ctx, subMenu));
  out.write("</title>\n");
  out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
  out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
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

  // Session timeout in seconds, defaulting to 1800. The warning window is one sixth of it: 300
  // seconds for the default. The scripts below therefore fire after (1800 - 300) * 1000 =
  // 1,500,000 ms, and the message shows 300 / 60 = 5 minutes.
  int max_inact_int = common.util.StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30 * 60);
  int pop_window = max_inact_int / 6;

  // Each script compares the time since the last post with the threshold. When the threshold is
  // reached it asks the user and, on consent, submits reset_session_form to keep the session
  // alive. Otherwise it rearms the timer for the remaining milliseconds.
  out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
  out.print((max_inact_int - pop_window) * 1000);
  out.write(")\n        {\n            if (window.confirm(\"");
  out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(pop_window / 60) + ""}));
  out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print((max_inact_int - pop_window) * 1000);
  out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print((max_inact_int - pop_window) * 1000);
  out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
  out.print((max_inact_int - pop_window) * 1000);
  out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
  out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(pop_window / 60) + ""}));
  out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print((max_inact_int - pop_window) * 1000);
  out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print((max_inact_int - pop_window) * 1000);
  // IE4 gets a hidden iframe and form in this page for the reset; other browsers open a small
  // popup window that writes its own form and reschedules the check on its opener.
  out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print((max_inact_int - pop_window) * 1000);
  out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print((max_inact_int - pop_window) * 1000);
  out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
  out.print(UtilBean.getToolbarPos(ctx));
  out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

  StringBuffer pathSummary = new StringBuffer();
  StringBuffer pathPart = new StringBuffer();


  // The breadcrumb is built from the leaf menu upward. Each parent's link and a separator image
  // are prepended to the cells built so far. For leaf C under B under root A, the result is A,
  // sep, B, sep, C. The root shows its menu name and other levels show their main page name.
  TopMenu2 thisMenu = ctx.getMenu(subMenu);
  IColorScheme cs = ctx.getGUIContext().getColorScheme(thisMenu.getColorSchemeName());

  pathSummary.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

  String leafLabel;
  leafLabel = thisMenu.getMainPageName(ctx);

  pathPart.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
  pathPart.append("<b><font color='#111111'>");
  pathPart.append(leafLabel);
  pathPart.append("</font></b></td>");

  while (thisMenu.getParentMenu() != null)
  {
    thisMenu = thisMenu.getParentMenu();

    String label;

    if (null == thisMenu.getParentMenu())
      label = thisMenu.getName();
    else
      label = thisMenu.getMainPageName(ctx);

    // The previous cells are kept aside so the new parent cells can be written first and the older
    // path appended after them.
    StringBuffer newPathPart = pathPart;
    pathPart = new StringBuffer();

    pathPart.append("<td valign='middle' nowrap style='font-size:7pt'>"+
      "<a target=rightframe href='"+
      ctx.getPageURL(thisMenu.getMainPageId())+"'><b><font color='#111111'>"+
      label +"</font></b></a></td>");
    pathPart.append("<td valign='middle'>"+
      cs.getSeparatorImgTag(ctx)+"</td>");
    pathPart.append(newPathPart);
  }

  pathSummary.append(pathPart);
  pathSummary.append("</tr></table>");

  out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

      // Pages flagged for adding send their id and an escaped menu anchor to the left frame's
      // LastVisitedModule. This only happens when that nested frame chain exists.
      if (ctx.getPageAddFlag(subMenu))
      {
        String jsintotrigomenu = "<a class=popupMenu target=rightframe href=\"" +
          ctx.getPageURL(subMenu) + "\">" +
          "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
          ctx.getPageTitle(subMenu) + "</td></a>";

        out.write("\n   page_bookmark_mylinks_submenu_id = '");
        out.print(ctx.getPageId(subMenu));
        out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
        out.print(subMenu);
        out.write("', '");
        out.print(StringUtils.escapeForJS(jsintotrigomenu));
        out.write("');\n           }\n        }\n    }\n");
      }

      // The finished breadcrumb table is written into the parent window's path_of_active_page
      // element, if the parent has one.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print( pathSummary.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");
  // The numeric page id and its string id are exposed as hidden inputs for the page's scripts and
  // forms.
  out.println("<input type=hidden name=pageId value='"+ subMenu + "'>");
  out.println("<input type=hidden name=pageStr value='"+ ctx.getPageId(subMenu) + "'>");
  ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));
  ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));


    // The no-privilege warning replaces the whole body, and the flag is set back to true so the
    // next page using this session context starts valid.
    if (ctx.isValid() == false)
    {
	    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
	    out.println("You do not have privilege to access this page.<br>");
	    out.println(ctx.getGUIContext().getLook().endParagraph());
      ctx.setValid(true);
    }
    else
    {
      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
      out.write("\n\n<script language=\"JavaScript\">\n\nfunction queryListSortForm(sort_by, order)\n{\n    var f = document.sort_form;\n    f.sort_by.value = sort_by;\n    f.order.value = order;\n    f.doit.value = 'sort_queries';\n    f.submit();\n}\n\n\nfunction pageListSortForm(sort_by, order)\n{\n    var f = document.sort_form;\n    f.sort_by.value = sort_by;\n    f.order.value = order;\n    f.doit.value = 'sort_pages';\n    f.submit();\n}\n\n\nfunction queryDetailForm(query_id, slowest_args1, slowest_args2, slowest_args3)\n{\n    var f = document.query_detail_form;\n    f.query_id.value = query_id;\n    f.slowest_args1.value = slowest_args1;\n    f.slowest_args2.value = slowest_args2;\n    f.slowest_args3.value = slowest_args3;\n    f.submit();\n}\n\nfunction submitExpandDetail(expand_row)\n{\n    var f = document.expand_detail_form;\n    f.expand_row.value = expand_row;\n    f.submit();\n}\n\n</script>\n");

      // Each parameter falls back to the second argument: doit -1, sort_by 1, order 0, expand_row
      // -2.
      String doit = common.util.StringUtils.checkString(austinRequest.getParameter("doit"), "-1");
      String sort_by = common.util.StringUtils.checkString(austinRequest.getParameter("sort_by"), "1");
      String order = common.util.StringUtils.checkString(austinRequest.getParameter("order"), "0");
      String expand_row = common.util.StringUtils.checkString(austinRequest.getParameter("expand_row"), "-2");
      // link carries the back-link trail from the request; bl, the target of the back button,
      // stays empty unless a sort request reuses the incoming trail.
      BackLink link = new BackLink(austinRequest);
      BackLink bl = new BackLink("");
      int iSortBy = 1;
      int iOrder = 0;

      // Reset clears the statistics and matches neither sort branch, so it falls through to the
      // default view showing both tables.
      if ( "reset".equals(doit) )
        AustinPerformance.reset(ctx);

      if ( "sort_queries".equals(doit) )
      {
        bl = link;
        // A non-numeric sort_by or order makes parseInt throw, and the outer catch then writes the
        // error-page redirect instead of the tables.
        iSortBy = Integer.parseInt(sort_by);
        iOrder = Integer.parseInt(order);
        out.println(AustinPerformance.displayQueryStatistics(austinRequest, ctx,
            subMenu, iSortBy, iOrder));
      }
      else if ( "sort_pages".equals(doit) )
      {
        bl = link;
        iSortBy = Integer.parseInt(sort_by);
        iOrder = Integer.parseInt(order);
        // Sorting pages also passes expand_row, so an expanded row stays open after the re-sort;
        // new Integer throws on a non-numeric value just like parseInt.
        out.println(AustinPerformance.displayDbPerf(austinRequest, ctx,
            subMenu, iSortBy, iOrder, new Integer(expand_row)));
      }
      else
      {
        // The first visit adds this page as the main statistics entry to the back-link trail, then
        // shows page statistics followed by query statistics with the default sort of column 1 and
        // order 0.
        link = link.addNewLink(Tools.getURL(ctx, subMenu),
            ctx.getMessage(ResourceList.PERFORMANCE_INFO_MAIN_STATS).toString(), "");

        out.println(AustinPerformance.displayDbPerf(austinRequest, ctx,
            subMenu, iSortBy, iOrder, new Integer(expand_row)));

        out.println("<P>");
        out.println(AustinPerformance.displayQueryStatistics(austinRequest,
            ctx, subMenu, iSortBy, iOrder));
      }

      // sort_form is filled in by the queryListSortForm and pageListSortForm scripts, which set
      // doit to sort_queries or sort_pages along with the column and direction.
      out.write("\n\n\n<form method=post name=sort_form action='");
      out.print(Tools.getURL(ctx, subMenu));
      out.write("'>\n<input type=hidden name=doit>\n<input type=hidden name=sort_by>\n<input type=hidden name=order>\n");
      out.print(link.getIntoForm());
      // expand_detail_form resends the current doit, sort column and order with the chosen row. A
      // reset doit is replaced by -1 so that expanding a row does not clear the statistics again.
      out.write("\n</form>\n\n\n\n<form method=post name=expand_detail_form action='");
      out.print(Tools.getURL(ctx, subMenu));
      out.write("'>\n<input type=hidden name=doit value='");
      // the request value is echoed into an HTML attribute, so it is escaped
      out.print(("reset".equals(doit) ? "-1" : doit).replace("&", "&amp;").replace("'", "&#39;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;"));
      out.write("'>\n<input type=hidden name=sort_by value='");
      out.print( iSortBy );
      out.write("'>\n<input type=hidden name=order value='");
      out.print( iOrder );
      out.write("'>\n<input type=hidden name=expand_row>\n");
      out.print(link.getIntoForm());
      // query_detail_form posts the query id and the three slowest argument sets to the query
      // detail page, together with the current back-link trail.
      out.write("\n</form>\n\n\n\n<form method=post name=query_detail_form action='");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_DB_QUERY_DETAIL));
      out.write("'>\n<input type=hidden name=query_id>\n<input type=hidden name=slowest_args1>\n<input type=hidden name=slowest_args2>\n<input type=hidden name=slowest_args3>\n");
      out.print(link.getIntoForm());
      // reset_form posts doit=reset back to this page; the Clear button submits it.
      out.write("\n<input type=hidden name=order>\n</form>\n\n<form method=post name=reset_form action='");
      out.print(Tools.getURL(ctx, subMenu));
      out.write("' onSubmit='return true'>\n<input type=hidden name=doit value='reset'>\n");
      out.print(link.getIntoForm());
      out.write("\n</form>\n\n");

    // The button bar holds Clear, which submits reset_form, and a back button built from bl, which
    // is empty except after a sort.
    ButtonList buttons = new ButtonList();
    buttons.addButton(UtilBean.getSubmitButton (ctx,
        ctx.getMap(ResourceList.SCHEDULER_MAP_CLEAR), "reset_form", true));
    buttons.addButton(ctx, bl);
    out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));
    out.println(buttons);
    out.write("\n");
    out.print(TableBean.displayForm(ctx, austinRequest, subMenu));
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n\n\n<!-- start footer -->\n\n");

}

  // The Body perf entry is closed only on the normal path; after an error only the outer Page
  // entry is closed in the finally block.
  ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
  out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

// Recording the server time is wrapped so a timer or statistics failure only prints a trace and
// the footer still renders.
try
{
 timer.stop();
 out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
 // Feeds this request's elapsed time into the per-page statistics, so the page measures its own
 // rendering too.
 AustinPerformance.update(subMenu, timer.getDiff());
}
catch(Throwable t)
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
 }
 catch(Throwable usererror)
  {
  // By default the error output is a script that sends the top window to the static error page.
  String error = "<script language=\"JavaScript\">\n" +
    "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"+
    "</script>\n";

   try{
     if (!(usererror instanceof AustinException)) Logger.getLogger("jsp.footer").error("Not an AustinException", usererror);
     // When exception_visible is "true" and the user isAustin, the stack trace is shown in the
     // page instead of the redirect.
     if("true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin())
     {
        CharArrayWriter cw = new CharArrayWriter(1000);
        PrintWriter pw = new PrintWriter(cw);
        usererror.printStackTrace(pw);
        error = UtilBean.showError(ctx, cw.toString());
        pw.close();
     }
   }
   catch(Throwable t)
   {
   }
   finally
   {
    // The chosen error text is printed in the finally block, so it appears even if logging or
    // building the trace fails.
    out.println(error);
   }
 }
 finally
 {
 try {
    // The database context is cleaned up, then a transaction is opened so the perf log dump is
    // written and committed. Any failure rolls back and is logged, and cleanUp runs once more in
    // every case.
    ctx.getDBContext().cleanUp();
    ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
    ctx.getDBContext().useTransaction();
    ctx.getPerfLog().dump();
    ctx.getDBContext().commit();
 }
 catch(Throwable te1) {
	      ctx.getDBContext().rollback();
	      te1.printStackTrace();
	      Logger perfLogger = Logger.getLogger("jsp.footer");
              perfLogger.error("Performance: rollback", te1);
 }
 finally {
    ctx.getDBContext().cleanUp();
 }
 FuzaoThread.unregisterThread();
 }

      if (null != ctx)
      {
        // A forward URL queued on the GUI context during rendering is followed here. The
        // parameters are appended as ?k1=v1&k2=v2 in HashMap iteration order, with no URL
        // encoding.
        if (null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
        {
          StringBuffer sb = new StringBuffer("");
          HashMap forwardParams = ctx.getGUIContext().getJSPForwardParams();
          if (null != forwardParams && forwardParams.size() > 0)
          {
            int streamNum = 0;

            for (Iterator iter = forwardParams.entrySet().iterator(); iter.hasNext();)
            {
              Map.Entry entry = (Map.Entry) iter.next();
              String pKey = (String)entry.getKey();
              String pValue = (String)entry.getValue();

              if(streamNum == 0)
              {
                sb.append("?"+ pKey + "=" + pValue+ "");
              }
              else
              {
                sb.append("&" + pKey + "=" + pValue+ "");
              }
              streamNum = streamNum + 1;
            }
          }

          // The query string is encoded as UTF-8 and read back as ISO-8859-1, so each byte becomes
          // one character: é, two bytes in UTF-8, turns into two characters.
          String forwardString = ctx.getGUIContext().getJSPForwardURL() + 
          	new String(sb.toString().getBytes("UTF-8"), "ISO8859-1");

          // The queued URL is cleared before forwarding so the next request using this session
          // context is not forwarded again.
          ctx.getGUIContext().setJSPForwardURL(null);

              out.clear();
              pageContext.forward(forwardString);
          return;
        }

      }

      out.write('\n');
      out.write('\n');
      out.write('\n');
    } catch (Throwable t) {
      // On an uncaught error, buffered output is dropped and the container's page error handling
      // takes over.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Any tags left on the body stack are released and the page context is returned to the
      // factory, whether or not the request succeeded.
      while (!_jspx_bodyStack.empty())
        ((Tag)_jspx_bodyStack.pop()).release();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
