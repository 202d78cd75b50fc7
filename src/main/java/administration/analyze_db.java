/*
 * Renders an administration page that runs analysis statements on database tables and indexes the
 * user picked, then lists every table and index name as checkboxes for the next submission. A
 * request first passes a session-scoped context check, which forwards users without a valid login
 * to the login page. A privilege check then swaps the page body for a warning. In the body, posted
 * names are validated against the USER_TABLES and USER_INDEXES catalogs through loadNames and
 * checkName before any statement is built. The closing phase ends the performance logs, commits or
 * rolls back the context's database work, and may forward to a URL the context recorded.
 */
package administration;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.error.AustinException;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.util.Configuration;
import common.util.LocaleUtils;
import common.util.SQLConstJSP;
import common.util.StringUtils;

import java.beans.Beans;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public class analyze_db extends HttpJspBase {

  /**
   * Page identifier for this page; every page id, URL, title, menu and access lookup below is
   * keyed by it.
   */
  static int subMenu = ResourceList.PAGE_OBJ_ANALYZE_DB;
  static final String cvsHeader ="$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/administration/analyze_db.jsp#1 $";
  static final String cvsTagName = "$Name:  $";



  /**
   * Set once after _jspx_init runs; it is shared by all requests because it is static.
   */
  private static boolean _jspx_inited = false;

  /**
   * Collects column 1 of every row of the query into a set, so duplicate names collapse into one
   * entry. The result set is closed even when reading fails, but the statement belongs to the
   * caller and stays open for its next query.
   */
  private static java.util.Set loadNames(Statement stmt, String sql) throws java.sql.SQLException {
    java.util.Set names = new java.util.HashSet();
    ResultSet rs = stmt.executeQuery(sql);
    try {
      while (rs.next()) {
        names.add(rs.getString(1));
      }
    } finally {
      rs.close();
    }
    return names;
  }

  /**
   * Returns the name unchanged only when it is an exact, case-sensitive member of the set. A null
   * name or any name missing from the set raises SQLException, which the caller's catch turns into
   * the failure message.
   */
  private static String checkName(java.util.Set names, String name) throws java.sql.SQLException {
    if (name == null || !names.contains(name)) {
      throw new java.sql.SQLException("Unknown object name");
    }
    return name;
  }

  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {



    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;

    JspWriter out = null;

    // initialize tag handler stack
    java.util.Stack _jspx_tagHandlerStack = new java.util.Stack();

    try {
      // The second test inside the lock stops two threads that both saw false from running the
      // init step twice.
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
      // Output is buffered up to 8192 characters with autoflush, so the out.clear() calls before
      // each forward work only while nothing has been flushed yet.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();


    out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n\n");
    out.write("\n\n");
    out.write("\n");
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

  // freezing caching.
  response.setHeader("Pragma","no-cache");  // HTTP 1.0
  response.setHeader("Expires","-1");
  response.setHeader("Cache-Control", "no-cache");  // HTTP 1.1

    out.write("\n\n\n\n");
    // Replaces the ISO-8859-1 content type set above with the configured charset; this works
    // because the response is still buffered and not committed.
    response.setContentType(new StringBuffer().append("text/html; charset=").append(common.util.Const.CHARSET_VALUE).toString());

    out.write('\n');

   /*
    * Inject ctx bean
    */

    common.context.AustinContext ctx = null;
    // Locking on the session stops two concurrent requests of one session from each creating and
    // storing a separate context bean.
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

   /*
    * This depends on ctx bean from previous section
    */

    FuzaoRequest trigoRequest = new FuzaoRequest(request);

    // trigo_login stays null when the parameter is absent, which skips re-initializing the context
    // from the request.
    String trigo_login = StringUtils.checkString(trigoRequest.getParameter("trigo_login"), null);


    if (null != trigo_login)
    {
      ctx.initializeContextFromRequest(trigoRequest);
    }

    if (!ctx.getSecurityContext().isValid())
    {
        String trigo_request_url = null;

        // The original URL is kept only for the secure-invoker page or an explicit login request;
        // otherwise null is stored, so the login page has no page to return to.
        if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigo_login)
        {
            trigo_request_url = trigoRequest.getRequestURI()+"?"+trigoRequest.getQueryString();
        }

        ctx.getGUIContext().setJSPForwardURL(trigo_request_url);

        out.write('\n');
 // Discards the buffered header output so the forwarded login page starts from an empty response.
 out.clear();
       pageContext.forward(""+Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
        return;
    }

   /*
    * Proprietary execution checking
    */
    try
    {
      // Registration is paired with unregisterThread in the finally at the end. The early login
      // forward returns before this point, so it never needs unregistering.
      common.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

      /*
       * page performance log
       */
      ctx.getPerfLog().reset();
      // The log is reset for each request, and this "Page::" span is closed in the final cleanup
      // block.
      ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));

    /*
     * Security checking
     */

    int pageAccess = subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT || ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view"))||subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY?1:0;
    // the renderer and item workflow step pages are always accessible
    pageAccess = subMenu == ResourceList.PAGE_OBJ_RENDERER || subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP ?1:pageAccess;

    boolean pageAustin = ctx.getPageAustinOnlyFlag(subMenu);
    // austinFlag is 1 only when getPageAustinOnlyFlag marks the page and ctx.isAustin() is false.
    int austinFlag = ( pageAustin && !ctx.isAustin()) ?1:0;

    // pageAccess is 1 when any of the four tests in its ternary holds, and the renderer and
    // workflow-step pages force it to 1. On a failure, only ids starting with "HELP_" stay valid:
    // "HELP_X" gives indexOf 0, but "ADMIN_HELP_X" gives 6 and is marked invalid.
    if (( pageAccess == 0)||(austinFlag == 1))
    {
      // help pages stay accessible
      if (ctx.getPageId(subMenu).indexOf("HELP_")!=0)
      {
        // Marking the context invalid does not stop processing; the header is still rendered, and
        // the body check further down shows the warning instead of the page content.
        ctx.setValid(false);
      }
    }

    /*
     * Secondary initializations
     */

    ctx.getGUIContext().setCurrentSubMenu(subMenu);
    int companyId = ctx.getCompanyId();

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
String fontStyle = "";
    // The font style is set only when the configuration value is exactly "on"; a missing key
    // defaults to "off".
    if (Configuration.getValue("GB18030_enabled", "off").equals("on")) {
      fontStyle="style=\"font-family:宋体-18030\"";
    }
    out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
    out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by dev_b, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
    out.print(fontStyle);
    out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

    // Performance log initialization
    AustinTimer timer = new AustinTimer();

    // check for locale
    if (null != trigoRequest.getParameter("locale"))
    {
      // The value is split on underscores, so "fr_CA" gives language fr, country CA and an empty
      // variant, and "de" gives only the language.
      String tmpLocale = trigoRequest.getParameter("locale");

      String lang = "";
      String country = "";
      String variant = "";

      java.util.StringTokenizer t = new java.util.StringTokenizer(tmpLocale, "_");

      if (t.hasMoreTokens())
      {
        lang = t.nextToken();

        if (t.hasMoreTokens())
        {
          country = t.nextToken();

          if (t.hasMoreTokens())
          {
            variant = t.nextToken();
          }
        }
      }

      // The locale is stored in the session-scoped context, so it stays in effect for later
      // requests without the parameter.
      ctx.getLocaleContext().setLocale(new Locale(lang, country, variant));
    }

    // Log page usage activity
    if ( (1) == (1 & ((common.security.interfaces.IUserData)ctx.getSecurityContext()).getLogFlag()) )
    {
      /*
       * Back end operations when a page is loaded.
       */
      int userId = ((common.security.interfaces.IUserData)ctx.getSecurityContext()).getUserId();

      // Reached only when bit 0 of getLogFlag is set (a flag of 3 logs, 2 does not). The activity
      // row takes the context's companyId when isAustin() holds, otherwise the user's own company.
      int useCompanyId = ctx.isAustin()?companyId:((common.security.interfaces.IUserData)ctx.getSecurityContext()).getCompanyId();

      common.gendb.GenSecLogUseractivity Entry = new common.gendb.GenSecLogUseractivity(userId, useCompanyId, subMenu, new java.util.Date());
      common.gendb.GenSecLogUseractivityTable.insert(ctx, Entry);
    }

    // Set page that was asked for in context
    ctx.getLocalContext().setPage(subMenu);

    // Start Performance Log for web page elements
    ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));

    // apply the custom look if needed
    if (null != trigoRequest.getParameter("display_look"))
    {
      // Must run before getLook().getStyleSheet() is printed below, so the chosen look's
      // stylesheet appears in this same response.
      ctx.getGUIContext().buildLook(trigoRequest.getParameter("display_look"));
    }

    out.write("\n\n<html ");
    // Bidirectional locales get a right-to-left document direction.
    if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()))
    {
    out.write(" dir=\"RTL\" ");
    }
    out.write(">\n<head>\n<title>");
    out.print(Tools.displayTitle(ctx, subMenu));
    out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
    out.print(common.util.Const.CHARSET_VALUE);
    out.write("\">\n\n");
    out.print(UtilBean.getHeadFont());
    out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
    out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
    out.write("\n\n");
    out.print(ctx.getGUIContext().getLook().getStyleSheet());
    out.write("\n\n");
    out.print(UtilBean.getAppFont(ctx));
    out.write("\n\n");

// Get trigo session timeout from the config file
int max_inactive_interval = StringUtils.checkInt(common.util.Configuration.getValue("max_inactive_interval"), 1800);
// With the default interval of 1800 s, the warning comes 300 s early. The script timers below then
// fire after (1800-300)*1000 = 1,500,000 ms, and the message reports 300/60 = 5 minutes.
int pop_up_advance_warning_sec = max_inactive_interval/6; // in seconds

    out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print((max_inactive_interval-pop_up_advance_warning_sec)*1000);
    out.write(")\n        {\n            if (window.confirm(\"");
    // Integer division truncates the minutes: an interval of 1000 s gives 166 s of warning, shown
    // as 2 minutes.
    out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {""+(pop_up_advance_warning_sec/60)+""}));
    out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print((max_inactive_interval-pop_up_advance_warning_sec)*1000);
    out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print((max_inactive_interval-pop_up_advance_warning_sec)*1000);
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print((max_inactive_interval-pop_up_advance_warning_sec)*1000);
    out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
    out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {""+(pop_up_advance_warning_sec/60)+""}));
    out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print((max_inactive_interval-pop_up_advance_warning_sec)*1000);
    out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print((max_inactive_interval-pop_up_advance_warning_sec)*1000);
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print((max_inactive_interval-pop_up_advance_warning_sec)*1000);
    out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print((max_inactive_interval-pop_up_advance_warning_sec)*1000);
    out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
    out.print(UtilBean.getToolbarPos(ctx));
    out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    StringBuffer path_of_active_page = new StringBuffer();
    StringBuffer sub_part_of_path_of_active_page = new StringBuffer();
    // The breadcrumb starts at this page's menu and walks up through getParentMenu, using the
    // menu's color scheme for the separator images.
    common.menu.TopMenu2 menu = ctx.getMenu(subMenu);

    common.menu.interfaces.IColorScheme scheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());

    path_of_active_page.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

    sub_part_of_path_of_active_page.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");

    sub_part_of_path_of_active_page.append("<b><font color='#111111'>");
    sub_part_of_path_of_active_page.append(menu.getMainPageName(ctx));
    sub_part_of_path_of_active_page.append("</font></b></td>");

    // Each step prepends the parent's cell to the cells built so far. For root A, B and current C,
    // the result is A, separator, B, separator, C. Only the root uses getName; the others use
    // their main page name, and only C has no link.
    while (null != menu.getParentMenu())
    {
      menu = menu.getParentMenu();

      String menuName = null;
      if (null == menu.getParentMenu())
      {
        menuName = menu.getName();
      }
      else
      {
        menuName = menu.getMainPageName(ctx);
      }

      // The previous cells are kept aside so the new parent cell can be written first and the old
      // content appended after it.
      StringBuffer current_sub_part_of_path_of_active_page = sub_part_of_path_of_active_page;
      sub_part_of_path_of_active_page = new StringBuffer();

      sub_part_of_path_of_active_page.append(
        "<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='"
           +ctx.getPageURL(menu.getMainPageId())+"'><b><font color='#111111'>");
      sub_part_of_path_of_active_page.append(
           menuName+"</font></b></a></td>");
      sub_part_of_path_of_active_page.append(
           ""+"<td valign='middle'>"+scheme.getSeparatorImgTag(ctx)+"</td>"+"");
      sub_part_of_path_of_active_page.append(current_sub_part_of_path_of_active_page);
    }

    path_of_active_page.append(sub_part_of_path_of_active_page);

    path_of_active_page.append("</tr></table>");

    out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

    // Pages flagged for adding pass a link entry to the left frame's LastVisitedModule, but only
    // if that frame chain exists in the browser.
    if (ctx.getPageAddFlag(subMenu)) {
      String target_tag = "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">";
      String target_frame = "rightframe";
      String page_link_tag = "<a class=popupMenu target="+target_frame+" href=\""+ctx.getPageURL(subMenu)+"\">";
      String page_content_tag = ctx.getPageTitle(subMenu);
      String abc = ""+page_link_tag+target_tag+page_content_tag+"</td></a>"+"";

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      // The link markup contains quotes, so it is escaped before being placed inside the
      // single-quoted script argument.
      out.print(StringUtils.escapeForJS(abc));
      out.write("');\n           }\n        }\n    }\n");

    }

    // Updating the top path of active page
    out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
    // Places the breadcrumb into the parent frame's path_of_active_page element when that element
    // exists.
    out.print(path_of_active_page.toString());
    out.write("\";\n    }\n}\n\n</script>\n\n");


                      out.println( new StringBuffer().append("<input type=hidden name=pageId value='").append(subMenu).append("'>").toString());
                      out.println( new StringBuffer().append("<input type=hidden name=pageStr value='").append(ctx.getPageId(subMenu)).append("'>").toString());

    // The header span closes here and the body span opens; the body span is closed after the page
    // content, whichever branch runs.
    ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));
    ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));

    /*
     * If there is a security issue then abort processing and show a nice message instead.
     */

    if (!ctx.isValid())
    {
      out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning",-1));
      out.println("You do not have privilege to access this page."+"<br>");
      out.println(ctx.getGUIContext().getLook().endParagraph());

      // The context lives in the session, so the flag is reset here so that later requests are
      // checked afresh.
      ctx.setValid(true);
    }
    /*
     * Main JSP code, ALL business comes at this stage
     ******************  All JSP Logics sit Between This *************************
     */

    else
    {

    out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
    out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
    out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
    out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
    out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");





    out.write("\n");
    out.write("\n\n");

  Connection conn = null;
  // Each array holds the checked checkbox values of one kind; it is null when none of that kind
  // was submitted, such as on a first visit.
  String[] tables = trigoRequest.getParameterValues("table_names");
  String[] indexes = trigoRequest.getParameterValues("index_names");

    int i;
    int result_count;
    Statement conn_stmt = null;

    try
    {
      conn = ctx.getDBContext().getConnection();

      conn_stmt = conn.createStatement();

      java.util.Set knownTables = null;
      // The table catalog is read only when something was submitted. Index checks need it too, to
      // validate each index's table.
      if (tables != null || indexes != null)
      {
        knownTables = loadNames(conn_stmt, "SELECT TABLE_NAME FROM USER_TABLES");
      }

      if (tables != null)
      {
        result_count = tables.length;

        for (i = 0; i < result_count; i++) {
          // Names are validated and run one by one. If the third of five tables is unknown, the
          // first two have already been analyzed before the exception skips the rest.
          conn_stmt.execute(SQLConstJSP.getAnalyzeTableSQL(checkName(knownTables, tables[i])));
        }

        out.println(UtilBean.showResult(ctx, "Analyze Table Successful. "+result_count+" Table(s) Analyzed."));
      }

      if (indexes != null)
      {
        result_count = indexes.length;
        // Index names are matched against the user's index catalog, just as table names are
        // matched against the table catalog.
        java.util.Set knownIndexes = loadNames(conn_stmt, "SELECT INDEX_NAME FROM USER_INDEXES");

        for (i = 0; i < result_count; i++) {
          // The index's table is looked up from the database, not from the checked tables, which are
          // empty when only indexes are checked.
          conn_stmt.execute(SQLConstJSP.getAnalyzeIndexSQL(checkName(knownTables, SQLConstJSP.getIndexTable(conn, indexes[i])), checkName(knownIndexes, indexes[i])));
        }

        out.println(UtilBean.showResult(ctx, "Analyze Index Successful. "+result_count+" Index(es) Analyzed."));

        out.println(UtilBean.showResult(ctx, "Alter Index Successful. "+result_count+" Index(es) Altered."));
      }

    }
    catch (Exception e)
    {
      // Any failure, including an unknown name, replaces the success lines with one generic
      // failure message.
      out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.ADMINISTRATION_INFO_ANALYZE_FAIL).toString()));
    }
    finally
    {
      if (conn_stmt != null)
      {
        conn_stmt.close();
      }
      // Runs whether analysis succeeded or not, before the same variable takes a fresh connection
      // for the name listing.
      ctx.getDBContext().releaseConnection(conn);
    }

    out.write("\n\n<form method=\"post\" name=\"analyze_db_frm\" action=\"");
    out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ANALYZE_DB));
    out.write("\" onSubmit='return true'>\n");

  String table_sql_string = "SELECT TABLE_NAME FROM USER_TABLES ORDER BY TABLE_NAME";
  String index_sql_string = "SELECT INDEX_NAME FROM USER_INDEXES ORDER BY INDEX_NAME";
  int column_length = 4;
  Statement table_stmt = null;
  ResultSet table_rs = null;

  try
  {
    conn = ctx.getDBContext().getConnection();

    table_stmt = conn.createStatement();

    table_stmt.execute(table_sql_string);
    table_rs = table_stmt.getResultSet();

    String[] HEADERS_TABLE = { "235", "235", "235", "235" };
    String tmpVar;

    if(table_rs != null) {
      // Each row has column_length cells. The first row holds only the select-all checkbox, which
      // targets the table_names inputs.
      TableBean t = new TableBean(trigoRequest, ctx, subMenu, "Table Names", column_length, null, HEADERS_TABLE, "");
      String[] tableFields = new String[column_length];

      tableFields[0] = UtilBean.getAllCheckBox("Select All Tables", "table_names");

      t.addRow(tableFields);

       // Four names are packed into each row by advancing the cursor inside the loop. With 6
       // tables: row 1 holds 1 to 4; row 2 holds 5 and 6; the next call leaves the cursor after
       // the last row, so cells 3 and 4 stay null, and the loop's own next() then ends the loop.
       while(table_rs.next()) {
        tableFields = new String[column_length];
        tmpVar = "";

        tmpVar = "<input type='checkbox' name='table_names' value='"+table_rs.getString(1)+"'>&nbsp";
        tmpVar += ""+table_rs.getString(1)+"";

        tableFields[0] = tmpVar;
        tmpVar = "";

        table_rs.next();

        if(!table_rs.isAfterLast()) {
          tmpVar = "<input type='checkbox' name='table_names' value='"+table_rs.getString(1)+"'>&nbsp";
          tmpVar += ""+table_rs.getString(1)+"";

          tableFields[1] = tmpVar;
          tmpVar = "";

          table_rs.next();

          if(!table_rs.isAfterLast()) {
            tmpVar = "<input type='checkbox' name='table_names' value='"+table_rs.getString(1)+"'>&nbsp";
            tmpVar += ""+table_rs.getString(1)+"";

            tableFields[2] = tmpVar;
            tmpVar = "";

            table_rs.next();

            if(!table_rs.isAfterLast()) {
              tmpVar = "<input type='checkbox' name='table_names' value='"+table_rs.getString(1)+"'>&nbsp";
              tmpVar += ""+table_rs.getString(1)+"";

              tableFields[3] = tmpVar;
              tmpVar = "";
            }
          }
        }

        t.addRow(tableFields);
      }

      out.println(t.displayTable());
    }

    out.write("<br><br>");
    // for index names

    table_stmt.execute(index_sql_string);
    // Re-executing the same statement closes the table list's result set, which has already been
    // read in full at this point.
    table_rs = table_stmt.getResultSet();

    if(table_rs != null)
    {
      TableBean t = new TableBean(trigoRequest, ctx, subMenu, "Index Names", column_length, null, HEADERS_TABLE, "");

      String[] indexFields = new String[column_length];

      // The index list is built the same way as the table list, with four names per row after a
      // select-all row.
      indexFields[0] = UtilBean.getAllCheckBox("Select All Indexes", "index_names");

      t.addRow(indexFields);

      while(table_rs.next())
      {
        indexFields = new String[column_length];
        tmpVar = "";

        tmpVar = "<input type='checkbox' name='index_names' value='"+table_rs.getString(1)+"'>&nbsp";
        tmpVar += ""+table_rs.getString(1)+"";

        indexFields[0] = tmpVar;
        tmpVar = "";

        table_rs.next();

        if(!table_rs.isAfterLast())
        {
          tmpVar = "<input type='checkbox' name='index_names' value='"+table_rs.getString(1)+"'>&nbsp";
          tmpVar += ""+table_rs.getString(1)+"";

          indexFields[1] = tmpVar;
          tmpVar = "";

          table_rs.next();

          if(!table_rs.isAfterLast())
          {
            tmpVar = "<input type='checkbox' name='index_names' value='"+table_rs.getString(1)+"'>&nbsp";
            tmpVar += ""+table_rs.getString(1)+"";

            indexFields[2] = tmpVar;
            tmpVar = "";

            table_rs.next();

            if(!table_rs.isAfterLast())
            {
              tmpVar = "<input type='checkbox' name='index_names' value='"+table_rs.getString(1)+"'>&nbsp";
              tmpVar += ""+table_rs.getString(1)+"";

              indexFields[3] = tmpVar;
              tmpVar = "";
            }
          }
        }

        t.addRow(indexFields);

      }

      out.println(t.displayTable());
    }

  }
  catch (Exception e) {
    // A failure in either listing stops the rest of the form contents and shows a generic
    // exception message.
    out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.GENERAL_INFO_EXCEPTION_OCCURED).toString()));
  }
  finally
  {
    // Runs after either listing outcome, and returns the listing connection to the context.
    if (table_rs != null)
    {
      table_rs.close();
    }
    if (table_stmt != null)
    {
      table_stmt.close();
    }
    ctx.getDBContext().releaseConnection(conn);
  }

    out.write("\n<br>\n");
    // The form posts back to this same page, where the checked names arrive as table_names and
    // index_names.
    out.print(UtilBean.getSubmitButton(ctx, ctx.getMap(ResourceList.COMMON_MAP_SUBMIT), "Analyze Selected Tables and Indexes", "analyze_db_frm", true));
    out.write("\n</form>\n<br><br>\n\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n\n\n<!-- start footer -->\n\n");
    }

    // Runs for both the warning branch and the normal page body.
    ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));

    out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
  try
  {
    // The server time is written into the client script next to the client-side time. Errors here
    // are only printed, so the rest of the page is still written.
    timer.stop();
    out.println( new StringBuffer().append("sPerformance += \"[Server (ms): ").append(timer.getDiff()).append("]\";").toString());

    // updating AustinPerformance
    AustinPerformance.update(subMenu, timer.getDiff());
  }
  catch (java.lang.Throwable t)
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
  catch (java.lang.Throwable t)
  {
    // By default the error output is a script that sends the top window to the static error page.
    String stack_trace_visible = "<script language=\"JavaScript\">\ntop.document.location.href = \""
      +Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)+"\""+"\n"
      +"</script>\n";

    /*
     * Standard logging
     */
    try
    {
      // Failures that are not AustinException are logged before the output is chosen.
      if (!(t instanceof AustinException))
      {
        Logger.getLogger("jsp.footer").error("Not an AustinException", t);
      }

      // The stack trace replaces the redirect only when the configuration value is exactly "true"
      // and ctx.isAustin() holds.
      if ("true".equals(common.util.Configuration.getValue("exception_visible", ""))
          && (ctx.isAustin()))
      {
        java.io.CharArrayWriter c_array = new java.io.CharArrayWriter(1000);
        java.io.PrintWriter p_writer = new java.io.PrintWriter(c_array);

        t.printStackTrace(p_writer);

        stack_trace_visible = UtilBean.showError(ctx, c_array.toString());

        p_writer.close();
      }
    }
    catch (java.lang.Throwable t2)
    {
    }
    finally
    {
      // Printed even if the logging above throws, since that inner failure is swallowed.
      out.println(stack_trace_visible);
    }
  }
  finally
  {
    try
    {
      /*
       * Back end manipulation of the database for page done here.
       */
      ctx.getDBContext().cleanUp();
      // The page span ends before the log is dumped. The commit runs after the dump, and a failure
      // in any of these steps rolls back instead.
      ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
      ctx.getDBContext().useTransaction();

      ctx.getPerfLog().dump();

      ctx.getDBContext().commit();
    }
    catch (java.lang.Throwable t)
    {
       ctx.getDBContext().rollback();
       t.printStackTrace();
       Logger.getLogger("jsp.footer").error("Performance: rollback", t);
    }
    finally
    {
       // Runs after both the commit and the rollback path.
       ctx.getDBContext().cleanUp();
    }
    // Runs even when the page body failed, pairing with registerJSP above.
    common.util.FuzaoThread.unregisterThread();
  }

  // A forward URL recorded in the context during this request is followed here, after the cleanup
  // above has run.
  if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
  {
    StringBuffer httpParamBuffer = new StringBuffer("");
    HashMap forwardParams = ctx.getGUIContext().getJSPForwardParams();
    if (null != forwardParams && forwardParams.size() > 0)
    {
      int paramKeyCount = 0;   // for ? &
      for (Iterator iter = forwardParams.entrySet().iterator(); iter.hasNext();)
      {
        Map.Entry entry = (Map.Entry) iter.next();
        String key = (String) entry.getKey();
        String value = (String) entry.getValue();

        // Only the first parameter gets "?"; for entries a=1 and b=2 this gives "?a=1&b=2". The
        // order follows the HashMap's iteration order, and values are appended unencoded.
        if (paramKeyCount == 0)
        {
          httpParamBuffer.append(""+"?"+key+"="+value+""+"");
        }
        else
        {
          httpParamBuffer.append(""+"&"+key+"="+value+""+"");
        }
        paramKeyCount++;
      }

    }

    // The UTF-8 bytes are re-read as ISO8859-1, one character per byte, so "é" becomes two
    // characters in the forward URL.
    String forwardForm = ctx.getGUIContext().getJSPForwardURL()+new String(httpParamBuffer.toString().getBytes("UTF-8"), "ISO8859-1");
    // The URL is cleared so the next request of this session does not forward again.
    ctx.getGUIContext().setJSPForwardURL(null);

    out.clear();
    pageContext.forward(""+forwardForm+"");
    return;
  }
 else
 {
  out.write("\n");
  out.write("\n");
  out.write("\n");
 }
 }
      catch( Throwable t ) {
          // Buffered output is dropped before the container's page exception handling takes over.
          if( out != null && out.getBufferSize() != 0 )
            out.clearBuffer();
          if( pageContext != null ) pageContext.handlePageException( t );
      }
      finally {
          // cleanup tag handler stack
          while (!_jspx_tagHandlerStack.empty())
              ((javax.servlet.jsp.tagext.Tag)_jspx_tagHandlerStack.pop()).release();

          // Returns the page context to the factory on every path, including the early forwards
          // and returns.
          if( _jspxFactory != null ) _jspxFactory.releasePageContext(pageContext);
      }
  }
}
