/*
 * Serves a page that lets a user choose a category hierarchy and schedule its deletion as a
 * background job. Each request first gets or creates a session-scoped context and sends users
 * without a valid security context to the login page. It then checks view privilege and writes the
 * shared header: scripts, a session keep-alive timer and the breadcrumb path. Next it drives a
 * select-bean sequence: sequence 2 shows the chosen hierarchy with either a blocking warning or a
 * delete button, and sequence 5, which the delete form posts, rechecks access and inserts an
 * immediate job carrying the tree id. A finally block closes performance logging and commits or
 * rolls back the database context, and a forward URL left on the GUI context is followed after
 * rendering.
 */
package cynetra;

import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.element.interfaces.IContainer;
import com.ibm.ccd.element.interfaces.INamed;
import com.ibm.ccd.element.interfaces.IUnique;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ccd.scheduler.common.Job;
import com.ibm.ccd.scheduler.common.Schedule;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.CategoryTreeBean;
import common.austinBeans.UniqueBean;
import common.context.AustinContext;
import common.enum_.gen.ExecutableEnum;
import common.enum_.gen.ScheduleTypeEnum;
import common.error.AustinException;
import common.gendb.GenSchSchSchedule;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
import common.selectBeans.ISelectBean;
import common.selectBeans.SelectBeanManager;
import common.selectBeans.SelectCategoryTree;
import common.util.ButtonList;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.SessionBeanBasket;
import common.util.StringUtils;
import common.util.common.Attributes;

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

/**
 * Page servlet whose whole behavior lives in _jspService; the static fields below are shared by
 * every request it handles.
 */
public class ctr_delete extends HttpJspBase {

/**
 * Page identifier passed to every context lookup on this page: menu, privilege check, URLs, title
 * and performance-log keys all derive from it.
 */
static int subMenu = ResourceList.PAGE_OBJ_CTR_DELETE;
/**
 * Logger named after the page class, used when loading the requested hierarchy fails.
 */
static Logger logger = Logger.getLogger("jsp."+ctr_delete.class.getSimpleName());
/**
 * One-time initialization flag, set on the first request and read by every later one.
 */
private static boolean _jspx_inited = false;

    /**
     * Empty initialization hook; its only effect is through the flag set after it runs once.
     */
    public final void _jspx_init() throws JspException {
    }
    
    /**
     * Outer try hands any Throwable to the page context's exception handling; its finally releases
     * pushed tags and the page context even after an early return.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse  response)
          throws IOException, ServletException {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;    
        JspWriter _jspx_out = null;
        Stack _jspx_iTagStack = new Stack();
        try {
            // Double-checked flag so the initialization hook runs once; the inner check stops a
            // second thread that waited on the lock from running it again.
            if (!_jspx_inited) {
                synchronized(this) {
                    if (!_jspx_inited) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Page context with session support, an 8192-character buffer and autoflush; buffering
            // is what lets out.clear() discard output before the forwards below.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                        "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();        
            out = pageContext.getOut();
            out.write("<!--\n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Example Corp.\n-->\n\n" );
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
      out.write('\n');
      out.write("\n\n");
      out.write("\n\n\n");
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
      // These three headers tell the browser and proxies not to cache, so each visit reflects the
      // current hierarchy and job state.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
      // Declares the configured charset for the response, the same value written into the meta tag
      // in the head.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write('\n');
      // session-scoped context bean
      AustinContext ctx = null;
      // Locking on the session keeps two concurrent requests of one session from each creating and
      // storing their own context object.
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null) {
          try {
            // Creates the bean through the page's own class loader; a missing class and any other
            // creation failure are rethrown as different exceptions.
            ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
          } catch (ClassNotFoundException exc) {
            throw new InstantiationException(exc.getMessage());
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write('\n');
      FuzaoRequest request1 = null;
      request1 = new FuzaoRequest(request);
      // A trigo_login parameter makes the context reinitialize from this request before the
      // validity check below, so that check sees the state it sets.
      String trigo_login = StringUtils.checkString(request1.getParameter("trigo_login"), null);
      if (null != trigo_login) {
        ctx.initializeContextFromRequest(request1);
      }
      // Without a valid security context the page does no work at all: the inner try, its
      // performance logging and its database cleanup are never entered.
      if (!ctx.getSecurityContext().isValid()) {
        String url = null;
        // The return URL is kept only for the secure-invoker page or login requests; otherwise
        // null is stored, clearing any earlier forward target.
        if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigo_login) {
          // For a request URI of /page with query a=1 this yields /page?a=1, the address the login
          // page can send the user back to.
          url = request1.getRequestURI() + "?" + request1.getQueryString();
        }
        ctx.getGUIContext().setJSPForwardURL(url);
      out.write('\n');
        // Discards everything buffered so far so that only the login page's output reaches the
        // client.
        out.clear();
        pageContext.forward("" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
        return;
      }
      try {
      // Registers the current thread under this page's URL; the finally block near the end
      // unregisters it.
      FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
      // Resets the per-request performance log; the Page:: entry begun here is ended in the
      // finally block before the log is dumped.
      ctx.getPerfLog().reset();
      ctx.getPerfLog().begin( "Page::" + ctx.getPageURL(subMenu) );
      boolean noPrivilege = false;
      boolean austinOnly = false;
      // noPrivilege is set when the page is not one of the exempt pages and the user lacks the
      // "<pageId>__view" action, so a page id P checks the action P__view.
      if ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
          (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
          !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
            subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
            subMenu != ResourceList.PAGE_OBJ_RENDERER &&
            subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
          subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) noPrivilege = true;
      if ( ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin() ) austinOnly = true;
      // indexOf returning 0 means the id starts with HELP_, so help pages are never invalidated;
      // for other pages the body later prints a warning instead of its content.
      if ((noPrivilege || austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
        ctx.setValid(false);
      ctx.getGUIContext().setCurrentSubMenu( subMenu );
      // Session company id, captured before logging so Austin users' activity is recorded against
      // the company they are working in.
      int sessCompanyId = ctx.getCompanyId();
      out.write("\n\n");
      out.write('\n');
      out.write('\n');
      out.write("<!-- \n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n");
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
      out.write("\n\n<!-- i18n_begin by devA, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t");
      out.write("\n<!-- i18n_end by devA, 2004-07-19 -->\n\n");
      out.write('\n');
      out.write('\n');
  
  // When GB18030 support is configured on, a specific font-family style is inserted into the
  // option popup's table cell; otherwise the string stays empty and adds nothing.
  String popup_font_style = "";
  if (Configuration.getValue("GB18030_enabled", "off").equals("on")) {
     popup_font_style = "style=\"font-family:\u5b8b\u4f53-18030\"";
  }  
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      // The show(obj) script displays the selected option's text in a popup, showing it once
      // off-screen to measure its scroll width, then again at the event position with that width.
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by devB, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      out.print( popup_font_style );
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n");
      out.write("\n<script>var initialTime = (new Date()).valueOf();</script>\n");
      AustinTimer austin_jsp_timer;
      // Server-side timer started here and stopped in the footer, where its difference is reported
      // to the client script and the performance statistics.
      austin_jsp_timer = new AustinTimer();
   // Splits a locale parameter on underscores into language, country and variant; "en_US" gives
   // en, US and an empty variant, and any tokens after the third are ignored.
   if (null != request1.getParameter("locale")) { 
        String strStringLocale = request1.getParameter("locale");
        String strLanguage = "";
        String strCountry = "";
        String strVariant = "";
				 
        StringTokenizer st = new StringTokenizer(strStringLocale, "_");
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
  // bit 1 of the log flag enables user activity logging
  if( (1 & ctx.getSecurityContext().getLogFlag()) == 1 ) {
    int effUserId = ctx.getSecurityContext().getUserId();
    // Austin users are recorded against the session company id, other users against the company of
    // their security context.
    int effCmpId  = ctx.isAustin() ? sessCompanyId : ctx.getSecurityContext().getCompanyId();
    // Each logged visit stores user id, company id, page id and the current time.
    GenSecLogUseractivity activity = new GenSecLogUseractivity( effUserId, effCmpId, subMenu, new Date() );
    GenSecLogUseractivityTable.insert( ctx, activity );
  }
  // Records this page as the current one and starts timing the header section, which is ended just
  // before the body begins.
  ctx.getLocalContext().setPage(subMenu) ;
  ctx.getPerfLog().begin( "Page::Header::" + ctx.getPageURL(subMenu) );
     
// A display_look parameter rebuilds the GUI look before any look-dependent markup, such as its
// style sheet, is written.
if (null != request1.getParameter("display_look")) ctx.getGUIContext().buildLook(request1.getParameter("display_look"));
      out.write('\n');
      out.write('\n');
      out.write("<html ");
  // Right-to-left regions get dir="RTL" on the html element so the whole page mirrors.
  if(LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())){ 
      out.write(" dir=\"RTL\" ");
  } 
      out.write(">\n<head>\n<title>");
      out.print( Tools.displayTitle(ctx, subMenu) );
      out.write("</title>\n" + "<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n" + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( Const.CHARSET_VALUE );
      out.write("\">");
      out.write('\n');
      out.write('\n');
      out.print( UtilBean.getHeadFont() );
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print( ctx.getGUIContext().getLook().getStyleSheet() );
      out.write("\n\n");
      out.print( UtilBean.getAppFont(ctx) );
      out.write("\n\n");

// Falls back to 1800 seconds when the setting is absent or not an integer; the refresh interval is
// one sixth of it using integer division.
int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
int refresh_interval = max_inactive_interval / 6;
      // With 1800 seconds the prompt fires after (1800 - 300) * 1000 = 1,500,000 ms and its
      // message shows 300 / 60 = 5 minutes; each script function reschedules itself for the
      // remaining time when the last post is more recent.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (max_inactive_interval-refresh_interval) * 1000 );
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {refresh_interval/60 + ""}) );
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (max_inactive_interval-refresh_interval) * 1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (max_inactive_interval-refresh_interval) * 1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (max_inactive_interval-refresh_interval) * 1000 );
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {refresh_interval/60 + ""}) );
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (max_inactive_interval-refresh_interval) * 1000 );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (max_inactive_interval-refresh_interval) * 1000 );
      // Browsers flagged IE4 refresh the session through a hidden iframe form; others use a small
      // popup window that writes and submits its own form.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (max_inactive_interval-refresh_interval) * 1000 );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (max_inactive_interval-refresh_interval) * 1000 );
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( UtilBean.getToolbarPos(ctx) );
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
 // The breadcrumb is built right to left: temp_buffer starts with the current page's unlinked
 // name, and each parent is prepended as a link followed by a separator.
 StringBuffer path_of_active_page_buffer = new StringBuffer();
  StringBuffer temp_buffer = new StringBuffer();
  TopMenu2 active_menu = ctx.getMenu(subMenu);
  String head_color_scheme_name = active_menu.getColorSchemeName();
  IColorScheme scheme = ctx.getGUIContext().getColorScheme(head_color_scheme_name);
  
  path_of_active_page_buffer.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
  temp_buffer.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
  temp_buffer.append("<b><font color='#111111'>");
  temp_buffer.append(active_menu.getMainPageName(ctx));
  temp_buffer.append("</font></b></td>");
  // Example: for a root menu R, a child M and the current page C, the loop produces R, separator,
  // M, separator, C.
  while (active_menu.getParentMenu() != null) {
      active_menu = active_menu.getParentMenu();
      String menu_name = null;
      // The top menu shows its own name, while intermediate menus show the name of their main
      // page.
      if (null == active_menu.getParentMenu()) menu_name = active_menu.getName();
      else menu_name = active_menu.getMainPageName(ctx);
      // Holds the path built so far so it can be appended after the new parent's cell, which puts
      // the parent in front.
      StringBuffer new_temp_buffer = temp_buffer;
      temp_buffer = new StringBuffer();
      temp_buffer.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
      temp_buffer.append(ctx.getPageURL(active_menu.getMainPageId()));
      temp_buffer.append("'><b><font color='#111111'>");
      temp_buffer.append(menu_name);
      temp_buffer.append("</font></b></a></td>");
      
      temp_buffer.append("<td valign='middle'>" + scheme.getSeparatorImgTag(ctx) + "</td>");
      temp_buffer.append(new_temp_buffer);
  }
  path_of_active_page_buffer.append(temp_buffer);
  path_of_active_page_buffer.append("</tr></table>");
      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

  // For pages allowed in the bookmark list, adds a link to this page into the left frame's
  // LastVisitedModule, checking each nested frame for null before descending.
  if (ctx.getPageAddFlag(subMenu))
  {
      String bookmark_link =  "<a class=popupMenu target=rightframe href=\"" +
           ctx.getPageURL(subMenu) + "\">" +
           "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
           ctx.getPageTitle(subMenu) + "</td></a>";
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( ctx.getPageId(subMenu) );
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu );
      out.write("', '");
      // The link HTML is escaped because it sits inside a single-quoted JavaScript string literal.
      out.print( StringUtils.escapeForJS(bookmark_link) );
      out.write("');\n           }\n        }\n    }\n");
   }
      // Writes the finished breadcrumb into the parent window's path_of_active_page element, if
      // that element exists.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print( path_of_active_page_buffer.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");
      out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
      out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");
	  ctx.getPerfLog().end( "Page::Header::" + ctx.getPageURL(subMenu) );
// Labeled block so that an invalid context can skip the whole page body with break while the body
// timing and footer still run.
l2: {
  ctx.getPerfLog().begin( "Page::Body::" + ctx.getPageURL(subMenu) );
  if (!ctx.isValid()) {
      out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning",-1));
      out.println("You do not have privilege to access this page.<br>");
      out.println(ctx.getGUIContext().getLook().endParagraph());
      // Restores validity after the warning so the next request starts from a valid context and is
      // checked again on its own.
      ctx.setValid(true);
      break l2;
  }
      // Client-side object holding localized messages for synchronization failure and item
      // modification, escaped for JavaScript strings.
      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
      // submit_schedule_information_form posts a schedule id to the schedule page;
      // submit_delete_ctr_form posts the delete form only after the user confirms, and otherwise
      // shows the cancellation message.
      out.write("\n\n\n<script language=\"JavaScript\">\n\nfunction submit_schedule_information_form(id)\n{\n    var f = document.schedule_information_form;\n    f.sch_id.value = id;\n    f.submit();\n    return true;\n}\n\n\nfunction submit_delete_ctr_form()\n{\n    var f = document.delete_ctr_form;\n    //var msg = 'Are you sure you wish to delete the selected hierarchy ? This operation is NOT REVERSIBLE.';\n\tvar msg = \"");
      out.print( ctx.getMessage(ResourceList.CATEGORY_INFO_DELETE_SELECTED_HIERARCHY).toString() );
      out.write("\";\n    if (confirm(msg))\n    {\n        f.submit();\n    }\n    else\n    {\n        //alert('Delete operation canceled. No modification has been made to the hierarchy.');\n\t\talert(\"");
      out.print( ctx.getMessage(ResourceList.CATEGORY_INFO_DELETE_OPERATION_CANCELLED).toString() );
      out.write("\");\n    }\n}\n\n</script>\n\n");
 
      // The hierarchy bean comes from the session basket, so a tree chosen on an earlier request
      // is still selected here.
      CategoryTreeBean ctrb0 = SessionBeanBasket.getCatTree(ctx);
      ICategoryTree catTree0 = ctrb0.getBean();
      UniqueBean ub0 = new UniqueBean(catTree0);
      String str_id0 = request1.getParameter("ctr_id");
      // Parses the optional ctr_id parameter; only an id that passes the validity check below
      // selects a tree directly.
      int ctr_id0 = Checks.checkCategoryTreeId(str_id0);
      // BL0 carries the incoming back-link trail, and selectBL0 extends it with a link back to
      // this page for the schedule form.
      BackLink BL0 = new BackLink(request1);
      ButtonList buttons = new ButtonList();
      BackLink selectBL0 = BL0.addNewLink(Tools.getURL(ctx, subMenu),
                                          ctx.getMessage(ResourceList.CATEGORY_INFO_HIERARCHY_DELETE).toString(), "");

      // The select bean lists only hierarchies allowed by the Hierarchy__delete security object.
      Object secObject0 = ctx.getSecurityContext().getSelectBeanSecurityObject(ObjectActionInfo.Hierarchy__delete);
      SelectCategoryTree sb0 = new SelectCategoryTree(ctx, ctrb0, secObject0);
      ISelectBean[] beans = new ISelectBean[] { sb0 };

      boolean seqOk0 = true;
      SelectBeanManager sbm  = null;
      try {
          // The manager's constructor can throw AustinException; in that case sbm stays null, but
          // seqOk0 is then false so the manager is never used.
          sbm = new SelectBeanManager(ctx, request1, subMenu, " " + ctx.getMessage(
                  ResourceList.CATEGORY_INFO_HIERARCHY_DELETE).toString(), "", false, beans);
          buttons.addButton(ctx, BL0);
          // A valid ctr_id loads that tree into both beans and jumps to sequence 2, skipping the
          // selection step; if the tree cannot be loaded the "no longer exists" message is shown
          // instead.
          if (Checks.isCategoryTreeIdValid(ctr_id0)) {
              ICategoryTree incomingTree = ctx.getCatalogMgr().getCategoryTreeById(ctr_id0);
              ctrb0.setBean( incomingTree );
              ub0.setBean( incomingTree );
              sbm.setSequence(2);
          }
      } catch (AustinException X) {
          seqOk0 = false;
          logger.error("Error when deleting category " + ctr_id0 + ", exception " + X );
          out.println(ctx.getMessage(ResourceList.CATEGORY_INFO_HIERARCHY_NO_LONGER_EXISTS).toString());
      }
      // Read again because setBean may have replaced the tree fetched before the try block.
      catTree0 = ctrb0.getBean();

      // Render
      if (seqOk0) {
      out.write("\n\n");
      // Renders the selection UI for the current sequence; the sequence checks below then append
      // the step-specific content.
      out.print( sbm.render( subMenu, ctx.getMessage(ResourceList.CATEGORY_INFO_CHOOSE_HIERARCHY_TO_DELETE).toString(), "" ));
      out.write("\n\n");

            // Sequence 2 is the confirmation step; access is checked again against the selected
            // tree's own object group, not just the select bean's filter.
            if (sbm.getSequence() == 2) {

                int category_tree_object_group_id = ((IContainer)catTree0).getObjectGroupId();
                if (!ctx.getSecurityContext().hasAccess(ObjectActionInfo.Hierarchy__delete, category_tree_object_group_id))
                {
                    out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATEGORY_INFO_OPERATION_NOT_PERMITTED).toString()));
                }
                else {
                    // Check deletion validity
                    String warning_msg = catTree0.checkIfCanDelete(1);
                    if (warning_msg != null) { 
      out.write("\n<table width='100%' border='0' cellspacing='1' cellpadding='0' bgcolor='#000000'><tr><td>\n<table width='100%' border='0' cellspacing='0' cellpadding='3' bgcolor='#dddddd'><tr><td>\n<!--<img src='/images/newlook/warning_icon.gif' border='0'>-->\n");
      out.println(ctx.getImageString(ResourceList.CATEGORY_IMAGE_HIERARCHY_WARNING_ICON,null, 0));
      out.write("\n<font color='DD0000'><b>\n");
      out.write(warning_msg);
      out.write("\n\n</b></font>\n</td></tr></table></td></tr></table>\n\n");
                    
                    } else {
                    
      out.write("\n\n<table width='100%' border='0' cellspacing='1' cellpadding='0' bgcolor='#000000'><tr><td>\n<table width='100%' border='0' cellspacing='0' cellpadding='3' bgcolor='#dddddd'><tr><td>\n     <!-- <img src='/images/newlook/warning_icon.gif' border='0'> -->\n");
      out.println(ctx.getImageString(ResourceList.CATEGORY_IMAGE_HIERARCHY_WARNING_ICON,null, 0));
      out.write("\n\n     <font color='DD0000'><b>&nbsp;\n\n");
// No blocking reason: the caution note names the tree, and the delete button added below runs the
// confirming script.
out.println(ctx.getMessage(ResourceList.CATEGORY_INFO_CAUTION_NOTE_FOR_DELETE
                                                    ,new Object[] {((INamed)catTree0).getName()}).toString());
      out.write("\n</b></font>\n</td></tr></table></td></tr></table>\n\n");
buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG), "onClick='submit_delete_ctr_form(); return false'", true, ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_DELETE).toString()));
                    }
                }
            } else if (sbm.getSequence() == 5) {
                int category_tree_object_group_id = ((IContainer)catTree0).getObjectGroupId();
                if (!ctx.getSecurityContext().hasAccess(ObjectActionInfo.Hierarchy__delete, category_tree_object_group_id))
                {
                    out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATEGORY_INFO_OPERATION_NOT_PERMITTED).toString()));
                }
                else {
                try {
                    int id_user_submit = ((IUserData)ctx.getSecurityContext()).getUserId();
                    ExecutableEnum ce = ExecutableEnum.CTR_DELETE_ENUM;
                    Attributes atts = new Attributes();
                    // The job's only attribute is the tree id under ctr_id.
                    atts.addToValues("ctr_id", ((IUnique)catTree0).getId());
                    // create new schedule job and schedule job item
                    Job job = new Job(ctx, ce,
                                      ctx.getMessage(ResourceList.CATEGORY_INFO_DELETING).toString() +" <b>" + ((INamed)catTree0).getName(),
                                      id_user_submit, ((IUserData)ctx.getSecurityContext()).getEffCmpId(), atts, 'N');
                    // A schedule with id -1 and immediate type is attached to the job; inserting
                    // the job stores both, after which the schedule id is read back.
                    Schedule schedule = new Schedule(ctx, -1, ctx.getMessage(ResourceList.CATEGORY_INFO_HIERARCHY_DELETE).toString(),
                                                     ScheduleTypeEnum.IMMEDIATE_ENUM);
                    job.addSchedule(schedule);
                    job.insertToDb();
                    int sch_id = ((GenSchSchSchedule)schedule).getScheduleId();
                    String str_sch_id = sch_id + "";
                    // Builds a button that sends the parent window to the schedule popup page for
                    // the new schedule id; it is embedded in the success message.
                    String Str = UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_SCHEDULE_VIEW),
                                                            "onClick=\"parent.location='" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_SCHEDULE_POPUP) + "?sch_id=" + str_sch_id + "';" +
                                                            " return false;\"",true , null);
                    out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.CATEGORY_INFO_HIERARCHY_DELETE_HAS_BEEN_SCHEDULED,new Object[] {Str}).toString()));
                } catch (AustinException X) {
                    out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATEGORY_INFO_FAILED_TO_SCHEDULE_HIERARCHY_DELETE).toString()));
                }
                }
            }
      // Form posted by submit_delete_ctr_form: its fixed sequence value 5 selects the scheduling
      // branch on the next request, and the back-link trail keeps navigation history.
      out.write("\n<form method='post' name='delete_ctr_form' action=\"");
      out.print( Tools.getURL(ctx, subMenu) );
      out.write("\">\n<input type='hidden' name='sequence' value='5'>\n");
      out.print( BL0.getIntoForm() );
      // Posted by submit_schedule_information_form, which fills sch_id, with the trail that leads
      // back to this page.
      out.write("\n</form>\n\n\n<form method=post name=schedule_information_form action='");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_SCHEDULE_POPUP) );
      out.write(" '>\n<input type=hidden name=sch_id>\n");
      out.print( selectBL0.getIntoForm() );
      out.write("\n</form>\n\n");
}
      // Writes the scroller and the buttons collected above, including the back link and any
      // delete button.
      out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));
      out.write("\n\n");
      out.print( buttons );
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n<!-- start footer -->\n\n");
}  
    	 ctx.getPerfLog().end( "Page::Body::" + ctx.getPageURL(subMenu) );
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
// Failures while stopping or reporting the timer are printed and swallowed so performance
// reporting cannot break the page.
try { austin_jsp_timer.stop(); out.println("sPerformance += \"[Server (ms): " + austin_jsp_timer.getDiff() + "]\";"); AustinPerformance.update(subMenu, austin_jsp_timer.getDiff()); } catch(Throwable trash) {trash.printStackTrace();}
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
  } catch (Throwable X) {
      String jsFooter =
        "<script language=\"JavaScript\">\n" +
        "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
        "</script>\n";
      
      try {
          if (!(X instanceof AustinException)) Logger.getLogger("jsp.footer").error("Not an AustinException", X);
          // Only Austin users, and only when exception_visible is "true", get the stack trace
          // shown in place of the redirect.
          if( "true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin() ) {
              CharArrayWriter cw = new CharArrayWriter(1000);
              PrintWriter pw = new PrintWriter(cw);
              X.printStackTrace(pw);
              jsFooter = UtilBean.showError(ctx, cw.toString());
              pw.close();
          }
      } catch (Throwable t) {}
      finally {
          // The footer is written even if logging or stack-trace formatting failed, because that
          // catch is empty.
          out.println(jsFooter);
      }
      
  } finally {
      // Cleanup runs first, then the page timing ends, and the performance dump runs inside the
      // newly opened transaction so it is committed together; any failure rolls back and cleans up
      // again.
      try {
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end( "Page::" + ctx.getPageURL(subMenu) );
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
      } catch (Throwable Ttr) {
          ctx.getDBContext().rollback();
          Ttr.printStackTrace();
          Logger.getLogger("jsp.footer").error("Performance: rollback", Ttr);
      } finally {
          ctx.getDBContext().cleanUp();
      }
    // Pairs with the registration at the start of the inner try.
    FuzaoThread.unregisterThread();
  }   
  

// Follows a forward URL left on the GUI context during this request, appending its parameters as a
// query string.
if ((null != ctx)
      && (null != ctx.getGUIContext())
      && (ctx.getGUIContext().isJSPForwardSet())) {
  StringBuffer params = new StringBuffer("");
  String jspforwardurl = null;
  HashMap jspforwardparams = ctx.getGUIContext().getJSPForwardParams();
  if ((null != jspforwardparams)
      && (jspforwardparams.size() > 0)) {			
        Set entries_set = jspforwardparams.entrySet();       
        Iterator iter = entries_set.iterator();
        int index = 0;
        while(iter.hasNext()) {
          Map.Entry entry = (Map.Entry)iter.next();
          String key = (String)entry.getKey();
          String value = (String)entry.getValue();
          // The first parameter gets "?" and the rest "&", so {a=1, b=2} gives "?a=1&b=2" in
          // whatever order the map iterates.
          if (index == 0) params.append( "?" + key + "=" + value + "");
          else params.append( "&" + key + "=" + value + "");
          index++;            
        }
  }
  // Re-reads the query's UTF-8 bytes as ISO8859-1, one character per byte, so a character encoded
  // in two UTF-8 bytes becomes two characters.
  jspforwardurl = ctx.getGUIContext().getJSPForwardURL() + new String(params.toString().getBytes("UTF-8"), "ISO8859-1");
  // Clears the stored URL so the next request does not forward again.
  ctx.getGUIContext().setJSPForwardURL(null);
  out.clear();
  pageContext.forward("" + jspforwardurl + "");
  return;
} 

    
      out.write('\n');
      out.write('\n');
      out.write('\n');
      } catch (Throwable t) {
        // Discards buffered output so that only the page context's error handling writes the
        // response.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
      } finally {
        while (!_jspx_iTagStack.empty()) ((Tag)_jspx_iTagStack.pop()).release();
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
      }
}
}
