/*
 * Serves a page that lets a signed-in user search for files by creation date range and destination
 * spec, then lists the matches in a table. _jspService first gets or creates a session-scoped
 * context, sends the user to the login page if the session is not valid, and checks the view
 * privilege. It then writes the page header (scripts, styles, session keep-alive timers,
 * breadcrumb path), the search form and/or the results, and a footer with timing data. The context
 * object carries state through every step: locale, look, performance log, database context and a
 * pending forward URL. After the body, the database work is committed or rolled back, and any
 * forward set during the request replaces the buffered output.
 */
package dalvetix;

import com.ibm.ccd.connectivity.common.FileEntry;
import com.ibm.ccd.content.controls.SpecsCtrl;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.context.interfaces.IDateContext;
import common.enum_.gen.FileEnum;
import common.enum_.gen.SpecTypeEnum;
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
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;
import common.web.webobjects.controls.DateInputCtrl;
import common.web.webobjects.controls.SelectInputCtrl;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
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

public class generated_files extends HttpJspBase {


  /**
   * Page id used to look up this page's URL, string id, title, menu, flags and privileges. It is
   * static, so every instance and request shares it.
   */
  static int subMenu = ResourceList.PAGE_OBJ_GENERATED_FILES;
  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/connectivity/jsp/generated_files.jsp#1 $";
  static final String cvsTagName = "$Name:  $";

    public generated_files( ) {
    }
    /**
     * Set once _jspx_init has run. It is guarded by the double-checked lock at the top of
     * _jspService.
     */
    private static boolean _jspx_inited = false;

    /**
     * Has no body. It runs at most once per instance, through the guarded block in _jspService.
     */
    public final void _jspx_init() throws JspException {
    }

  /**
   * Handles one request and writes the whole page to the buffered JspWriter. Errors thrown after
   * the session check are turned into an error-page script by the inner catch. Anything that
   * escapes that catch reaches the outer catch and handlePageException.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    javax.servlet.ServletContext application = null;
    javax.servlet.ServletConfig config = null;
    JspWriter out = null;

    // Drained in the outermost finally, where each entry is released as a Tag.
    Stack _jspx_resourceInjectionStack = new Stack();


    try {
      // The outer test skips the lock after the first request. The inner test stops two threads
      // that both passed the outer test from initializing twice.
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
      // The arguments are: no error page URL, a session required, an 8192-character buffer and
      // autoflush. The later forwards call out.clear(), which only works while nothing has been
      // flushed yet, so they depend on the output still fitting in this buffer.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");


// disable caching
response.setHeader("Pragma", "no-cache");
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control","no-cache");

// Later holds either the URL to come back to after login, or null when no return URL is built.
String errorHeader = ""; 


      out.write("\n\n\n\n");
      // Replaces the ISO-8859-1 content type set above with Const.CHARSET_VALUE. The meta tag in
      // the head prints the same value.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write('\n');

  /* Initialize context object */
  AustinContext ctx = null;
  // Locking on the session stops two parallel requests from the same session from each creating
  // and storing their own context. The second request to enter sees the context the first one
  // stored.
  synchronized (session) {
    ctx = (AustinContext) pageContext.getAttribute( "ctx",PageContext.SESSION_SCOPE);
    if (ctx == null){
      try {
        ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(),  "common.context.AustinContext");
      }
      catch (ClassNotFoundException exc) {
        throw new InstantiationException(exc.getMessage());
      }
      catch (Exception exc) {
        // Both failures abort the request. They are thrown inside the outer try, so the outermost
        // catch passes them to handlePageException.
        throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
      }
      pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
  }

  // Initialize request parameters and initial variables
  out.write('\n');

  // Initialize context with data
  FuzaoRequest my_request = new FuzaoRequest(request);
  // Non-null only when a trigo_login parameter came with the request. In that case the context is
  // loaded from the request before the validity check below.
  String trigoLogin = common.util.StringUtils.checkString(my_request.getParameter("trigo_login"), null);
  if (null != trigoLogin) {
      ctx.initializeContextFromRequest(my_request);
  }
  // check if the session is valid
  if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
  {
    // When neither condition allows a return URL, the forward URL is null. Otherwise it is the
    // request URI plus the query string; for example, a query of doit=display gives
    // "<uri>?doit=display".
    if (  (subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER) && (null == trigoLogin))
    {
      // Valid parameters to generate the after logon forwarding URL aren't there..fail
      errorHeader = null;
    } else {
        String returnURL = my_request.getRequestURI() + "?" + my_request.getQueryString();
        errorHeader = returnURL;
    }
    ctx.getGUIContext().setJSPForwardURL(errorHeader);
    out.write('\n');
     // Discards what has been buffered so far, so the login page starts on an empty response. The
     // return then skips the rest of the page, but the outermost finally still releases the page
     // context.
     out.clear();
    pageContext.forward( (Tools.getURL( ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "") );

    return;
  }

  /* Initialize security object */
  try {
    /*
    ** Login header has been generated
    ** and user is already signed on
    */

  /* check privileges */
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
    // The whole-page timer starts here and ends in the finally block, where the log is dumped. The
    // Header and Body sections are timed separately, nested inside it.
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

    /* set flag for no privileges */
    boolean noPrivilege = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) && !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) && (subMenu != ResourceList.PAGE_OBJ_RENDERER) && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
    boolean NotAustin = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
    // For a page id P, the privilege checked is the object action P + "__view", and the listed
    // pages are exempt from it. The NotAustin test marks a page flagged as Austin-only when the
    // context is not Austin. Page ids starting with "HELP_" are never marked invalid. An invalid
    // flag does not stop rendering: the body shows a warning instead of its content.
    if ((noPrivilege || NotAustin) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0) ) {
      ctx.setValid( false );
    }

    ctx.getGUIContext().setCurrentSubMenu(subMenu);
    // Read again only when the activity-log entry picks its company id.
    int companyId = ctx.getCompanyId(); // make local variable shortcut for fast access
    out.write("\n\n");
    out.write("\n");
    out.write("\n");
    out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
  out.write("\n\n<!-- i18n_begin by mlopez, 2004-07-19 -->\n");
  out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by mlopez, 2004-07-19 -->\n\n");
  out.write("\n");

  out.write("\n");
   String GB18030_enabled = "";
   // With the setting "on", a font-family style attribute is added to the popup cell written by
   // show(). The default is "off", which leaves the attribute empty.
   if (Configuration.getValue("GB18030_enabled","off").equals("on")) {
     GB18030_enabled = "style=\"font-family:\u5b8b\u4f53-18030\"";
   }
   String gb18030enabled = GB18030_enabled; 
  out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
  // show() writes the selected option's text into a popup. It shows the popup once at zero width
  // to measure scrollWidth, then shows it again at that width.
  out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by tnguyen, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
out.print(gb18030enabled);
  out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n");
  // Overwrites the initialTime set above. The footer script measures client render time from this
  // later value.
  out.write("\n<script>var initialTime = (new Date()).valueOf();</script>\n");

    // Stopped in the footer. Its difference is printed as server time and passed to
    // AustinPerformance.update.
    AustinTimer tmr = new AustinTimer();

    /*
    ** locale
    */
    if (null != my_request.getParameter( "locale") ) {
      // The locale is split on "_" into language, country and variant, and missing parts stay
      // empty. "en_US_WIN" gives Locale("en","US","WIN") and "fr" gives Locale("fr","","").
      // Because the context lives in the session, the new locale also applies to later pages.
      String aUsStr = my_request.getParameter("locale" );
      String aLing = "";
      String aCountry = "";
      String aVarient = "";
      StringTokenizer st = new StringTokenizer(aUsStr, "_");
      if (st.hasMoreTokens()) {
        aLing = st.nextToken();
        if (st.hasMoreTokens()) {
          aCountry = st.nextToken();
          if (st.hasMoreTokens()) {
            aVarient = st.nextToken();
          }
        }
      }
      ctx.getLocaleContext().setLocale(new Locale( aLing, aCountry, aVarient ));
    }

    /* Log this data if enabled */
    if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1) {
      int sessionUserId = ((IUserData) ctx.getSecurityContext()).getUserId();
      // Austin contexts log the context's current company; all other users log their own company.
      int sessionCompanyId = ( ctx.isAustin() ? companyId : ((IUserData) ctx.getSecurityContext()).getCompanyId());
      GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(sessionUserId, sessionCompanyId, subMenu, new Date()));
    }

    ctx.getLocalContext().setPage(subMenu);
    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
    // Must run before the look's stylesheet is printed below, so a display_look on this request
    // already styles this page.
    if ( null != my_request.getParameter("display_look")) {
      ctx.getGUIContext().buildLook( my_request.getParameter("display_look"));
    }


  out.write("\n\n<html ");
 // Uses the locale already updated above, so a locale parameter on this request switches direction
 // right away.
 if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) { 
  out.write(" dir=\"RTL\" ");
   } 
  out.write(">\n<head>\n<title>");
out.print(Tools.displayTitle( ctx, subMenu) );
  out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print(Const.CHARSET_VALUE);
  out.write("\">\n\n");
out.print( UtilBean.getHeadFont() );
  out.write("\n<script src=\"/js/tools.js\"></script>\n\n");


  out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
  out.write("\n\n");
out.print( ctx.getGUIContext().getLook().getStyleSheet() );
  out.write("\n\n");
out.print( UtilBean.getAppFont(ctx) );
  out.write("\n\n");

    // determine when to reset the session
    int iMaxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800); // default 30 min
      int iShortTimeout = iMaxInactiveInterval/6;
      int iTimeoutForPopup = iMaxInactiveInterval - iShortTimeout;
    // generate scripts to keep session alive
  out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print(iTimeoutForPopup*1000);
  // If the time since the last post has reached the threshold and the user confirms, the hidden
  // form is submitted to /blank.jsp and the check is scheduled again. Otherwise the check waits
  // only for the time left.
  out.write(")\n        {\n            if (window.confirm(\"");
out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {"" + (iShortTimeout/60)} ));
  out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print(iTimeoutForPopup*1000);
  out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print(iTimeoutForPopup*1000);
  out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print(iTimeoutForPopup*1000);
  // Same check as the IE4 version, but the form and the confirm prompt are written into a small
  // centered popup window. The popup is closed again right after they are written.
  out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {"" + (iShortTimeout/60)} ));
  out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print(iTimeoutForPopup*1000);
  out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print(iTimeoutForPopup*1000);
  out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
// IE4 gets a hidden iframe as the target of the reset form; other browsers use the popup version.
out.print(iTimeoutForPopup*1000);
  out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print(iTimeoutForPopup*1000);
  out.write(");\n    }\n</script>\n\n");

  out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print(UtilBean.getToolbarPos(ctx));
  out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>");

  out.write("\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

        /////// menu path processing
        StringBuffer html = new StringBuffer();
        StringBuffer puretext = new StringBuffer();
        StringBuffer previousHtml = null;
        TopMenu2 currentMenu = ctx.getMenu(subMenu);
        // The scheme is taken from the current page's menu before the loop. Every separator in the
        // path therefore uses this page's scheme, even for parent menus.
        IColorScheme scheme = ctx.getGUIContext().getColorScheme( currentMenu.getColorSchemeName() );
        
        html.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
        
        // The current page's cell is plain bold text with no link. It takes width 100% so it fills
        // the rest of the row.
        puretext.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
        puretext.append("<b><font color='#111111'>");        
        puretext.append( currentMenu.getMainPageName( ctx ) );
        puretext.append("</font></b></td>");
        
        // Walks up to the root, wrapping the text built so far with the new parent's link and a
        // separator on its left. For C under B under A: "C", then "B > C", then "A > B > C". The
        // root shows getName and the menus in between show their main page name.
        while (currentMenu.getParentMenu() != null) {          
          currentMenu = currentMenu.getParentMenu();
                                    
          String name = null;
          if (null == currentMenu.getParentMenu()) {            
            name = currentMenu.getName();
          }
          else {            
            name = currentMenu.getMainPageName( ctx );
          }
          
          previousHtml = puretext;
          
          puretext = new StringBuffer();
          
          puretext.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
          
          puretext.append( ctx.getPageURL(currentMenu.getMainPageId()) );          
          
          puretext.append("'><b><font color='#111111'>");
          puretext.append(name);
          puretext.append("</font></b></a></td>");
          
          
          
          puretext.append("<td valign='middle'>");
          puretext.append( scheme.getSeparatorImgTag(ctx) );
          puretext.append("</td>");
          
          puretext.append(previousHtml);
          
        }
        html.append(puretext);
        html.append("</tr></table>");
        
        

  // The bookmark variables are declared empty here so the script below can read them even when the
  // page cannot be bookmarked.
  out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

 // Only for pages flagged as addable. A link cell for this page is added to the left frame's
 // LastVisitedModule, reached through top.frames[0].frames[0].frames[0]. Each step is
 // null-checked, so a different frame layout simply skips it.
 if ( ctx.getPageAddFlag(subMenu)) {
        // add bookmark
        String myRecord = "<a class=popupMenu target=rightframe href=\"" +
          ctx.getPageURL(subMenu) +
          "\">" +
          "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
          ctx.getPageTitle(subMenu) +
          "</td></a>";

  out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print(ctx.getPageId(subMenu));
  out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print(subMenu);
  out.write("', '");
// The record contains quotes and markup, so it is escaped to fit inside the single-quoted
// JavaScript argument.
out.print(common.util.StringUtils.escapeForJS(myRecord));
  out.write("');\n           }\n        }\n    }\n");

}

  out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
// Puts the breadcrumb markup into the parent window's path_of_active_page element, if that element
// exists.
out.print(html.toString());
  out.write("\";\n    }\n}\n\n</script>\n\n");


  // Writes the numeric page id and the string page id as hidden inputs.
  out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
  out.println("<input type=hidden name=pageStr value='"+ ctx.getPageId(subMenu) + "'>");
  ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL( subMenu ) );

  /* start body section */
  ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL( subMenu ) );

  /* if not valid show the no privilege warning */
  if (!ctx.isValid()) {
    // Shown instead of the page body. The flag is then reset to true because the context is shared
    // across the session's later pages.
    out.println(ctx.getGUIContext().getLook().startParagraph( subMenu, "Warning", -1 ));
    out.println( "You do not have privilege to access this page.<br>" );
    out.println(ctx.getGUIContext().getLook().endParagraph());
    ctx.setValid( true );
  } else {  // Main body logic occurs here

    


  out.write("\n\n");
  out.write("<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
// Messages are escaped because they are placed inside double-quoted JavaScript strings.
out.print(common.util.StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
  out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
out.print(common.util.StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
  out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
  out.write("\n\n\n");

// With no doit, the default "-1" shows only the search form. "display" shows only the results.
// "display_results", which the form posts, shows both the form and the results.
String action   = common.util.StringUtils.checkString( my_request.getParameter("doit"), "-1" );
String srchFromDate  = common.util.StringUtils.checkString( my_request.getParameter("srch_from_date"), "" );
String srchToDate  = common.util.StringUtils.checkString( my_request.getParameter("srch_to_date"), "" );
int mktSpecId = common.util.StringUtils.checkInt( my_request.getParameter("mktspec_id"), -1 );


if ( !action.equals("display") ) {
  out.println(ctx.getGUIContext().getLook().displayParagraph(subMenu, ctx.getMessage(ResourceList.SYNDICATION_INFO_SEARCH_GENERATED_FILES,null), ctx.getMessage( ResourceList.SYNDICATION_INFO_GEN_FILES_SEARCH_INSTRUCTIONS, null)));


  // check_srch_form joins the error text from both date checks. An empty result lets the form
  // submit; otherwise the errors are shown and submission is blocked.
  out.write("\n\n        <script language=\"JavaScript\">\n        function check_srch_form()\n        {\n            var f = document.srch_form;\n            var s = \"\"\n                + checkDate(f, \"srch_from\", \"\", \"date from\")\n                + checkDate(f, \"srch_to\", \"\", \"date to\");\n            if (s == \"\")\n            {\n                return true;\n            }\n            showFormError(s);\n            return false;\n        }\n        </script>\n\n        <form method=post name=srch_form action=\"");
out.print(Tools.getURL( ctx, ResourceList.PAGE_OBJ_GENERATED_FILES ));
  out.write("\" OnSubmit='return check_srch_form()'>\n            <input type=hidden name=doit value=\"display_results\">\n\n            ");

                TableBean tbsp = new TableBean( my_request, ctx, subMenu, ctx.getMessage ( ResourceList.SYNDICATION_INFO_SEARCH_GENERATED_FILES, null ), 2, null, null, "" );
                String[] col = new String[2];
                String[] tdparams = new String[1];

                col[0] = ctx.getMessage( ResourceList.SYNDICATION_INFO_DATE_FROM, null);
                // Only the date part of the submitted text is used to prefill the field. The + ""
                // turns the control into its markup.
                col[1] = new DateInputCtrl( ctx, "srch_from", DateInputCtrl.parseDateOnly( srchFromDate ), 1 ) + "";
                tbsp.addRow(col);
                col[0] = ctx.getMessage( ResourceList.SYNDICATION_INFO_DATE_TO, null);
                col[1] = new DateInputCtrl( ctx, "srch_to", DateInputCtrl.parseDateOnly( srchToDate ), 1 ) + "";
                tbsp.addRow(col);

                // A spec picker limited to market specs, with the submitted id pre-selected. The
                // id -1 means nothing was chosen.
                SelectInputCtrl si = new SpecsCtrl( ctx, "mktspec_id",  mktSpecId+"" , SpecTypeEnum.MKT_SPEC_ENUM);
                
                col[0] = ctx.getMessage( ResourceList.SYNDICATION_LEXICON_DESTINATION_SPEC, null);
                col[1] = si.toString();
                tbsp.addRow(col);


                tdparams[0] = UtilBean.getSubmitButton( ctx, ctx.getImage( ResourceList.COMMON_IMAGE_SEARCH_BUTTON ), "srch_form", true, null);

                // The submit button sits alone on a row that spans both columns.
                tbsp.addRow(tdparams, new String [] {"colspan='2' align=center"});

                out.println(tbsp.displayTable());
            
  out.write("\n\n        </form>\n");

}

if ((action.equals("display_results") || action.equals("display")) ) {


  out.write("\n\n");

    // validation of date ranges
    boolean bRangeError = false;
    // Collects one message line for each invalid date, so both errors can be shown together.
    String sError = "";
    {
      // Empty search dates fall back to these fixed bounds before validation, so the query always
      // gets both ends of the range. An empty to-date is then searched up to the current date.
      String aFromDate = common.util.StringUtils.checkString( srchFromDate, "01-01-2000" );
      String aToDate = common.util.StringUtils.checkString( srchToDate, "01-01-2020" );

      IDateContext aDCtx = ctx.getDateContext();
      Date aFromDt = null;
      Date aToDt = null;

      // Both dates are checked before anything else, so one bad date does not hide the other.
      if ( !aDCtx.isValid( aFromDate )) {
        bRangeError = true;
        sError = sError + ctx.getMessage( ResourceList.FILE_INFO_DATE_FROM_IS_NOT_VALID ) + "\n";
      }
      if ( !aDCtx.isValid( aToDate )) {
        bRangeError = true;
        sError = sError + ctx.getMessage( ResourceList.FILE_INFO_DATE_TO_IS_NOT_VALID ) + "\n";
      }
      if ( bRangeError ) {
		  out.println(UtilBean.showResult(ctx, "<p>"+sError+"</p>"));
		} else {
		  // After parsing, each date is adjusted with addDateForJava and reformatted for the
		  // database. srchFromDate and srchToDate are overwritten with these strings, which are
		  // what the query below receives.
		  aFromDt = aDCtx.parseCurrentDate( aFromDate );
		  aToDt = "".equals( srchToDate ) ? aDCtx.addDateForDisplay( new Date() ) : aDCtx.parseCurrentDate( aToDate );
		  aToDt = ctx.getDateContext().addDateForJava( aToDt );
		  aFromDt = aDCtx.addDateForJava( aFromDt );
		  srchFromDate = ctx.getDateContext().formatJava4DBDate( aFromDt );
		  srchToDate = ctx.getDateContext().formatJava4DBDate( aToDt );
		}
    }


  out.write("\n\n");

      if ( !bRangeError) {
        // Fetches file entries of the generated-catalog type for the chosen spec and date range.
        // Each entry is a HashMap keyed by FileEnum database names.
        ArrayList lst = FileEntry.getEntries(ctx, mktSpecId, FileEnum.TYPE_GENERATED_CATALOG_ENUM.db, srchFromDate, srchToDate);

        if ( 0 != lst.size()) {

          String[] head = {
                          ctx.getMessage( ResourceList.SYNDICATION_LEXICON_DESTINATION_SPEC, null),
                          ctx.getMessage( ResourceList.SYNDICATION_INFO_SEARCH_GENERATED_FILES, null ),
                          ctx.getMessage( ResourceList.SYNDICATION_INFO_DATE_CREATED, null )
                          };
          String[] line = new String[head.length];

          TableBean tb = new TableBean( my_request, ctx, subMenu, ctx.getMessage(ResourceList.SYNDICATION_INFO_SEARCH_RESULTS, null), head.length, head, null);
          for (int i=0; i<lst.size(); i++) {
            HashMap hm = (HashMap) lst.get(i);
            // String concatenation turns a missing map value into the text "null" rather than
            // throwing.
            String spec_name = "" + hm.get( FileEnum.ATTR_MKTPLACE_SPEC_NAME_ENUM.db );
            // The stored creation date is parsed, then formatted in the user's date format.
            Date tmpDate = ctx.getDateContext().parseDate( ""+hm.get(FileEnum.ATTR_DATE_CREATED_ENUM.db) );
            String dcr = ctx.getDateContext().formatDateAsUserSpecified(  tmpDate , true);
            String filename =  "" + hm.get( FileEnum.ATTR_SUMMARY_ENUM.db );

            line[0] = "<center>" + spec_name + "</center>";
            line[1] = filename;
            line[2] = "<center>" + dcr + "</center>";

            tb.addRow(line);

          }

          out.println(tb.displayTable());

        } else {
          // An empty list gives a "no files found" message instead of a table.
          String s = "<p>" + ctx.getMessage( ResourceList.SYNDICATION_INFO_NO_FILES_FOUND, null)  + "</p>";
          out.println( UtilBean.showResult ( ctx, s ));
        }
    }

}


  out.write("\n\n<br>\n\n");
// Writes the form markup built by TableBean for this request and page.
out.print(TableBean.displayForm(ctx, my_request, subMenu));
  out.write("\n\n");

  out.write("\n");

  out.write("\n");

  out.write("\n");

  out.write("\n\n\n<!-- start footer -->\n\n");

  } // end invalid user check
  ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL( subMenu ) );

  out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

  // Any failure while timing is only printed, so it cannot turn a finished page into the error
  // page.
  try {
	  tmr.stop();
	  out.println("sPerformance += \"[Server (ms): " + tmr.getDiff() + "]\";");
	  AustinPerformance.update(subMenu, tmr.getDiff());
	} catch (Throwable t) {
	  t.printStackTrace();
    }

  out.write("\n// alert(sPerformance);\n</script>\n\n");

out.println( ctx.getGUIContext().getLook().displayBottomRow( subMenu ) );

  out.write("       \n\n</body>\n</html>\n");
  out.write("\n\n\n\n\n\n\n\n\n");
  out.write("\n\n");
  out.write("\n");
  } catch (Throwable t) {
    // By default the response becomes a script that sends the top window to the static error page.
    // Only when exception_visible is "true" and the context is Austin is the stack trace shown
    // instead. Errors during logging are swallowed, and the finally block always prints the
    // result.
    String result = "<script language=\"JavaScript\">\n" +
          "top.document.location.href = \"" + Tools.getURL ( ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
          "</script>\n";

    try {
      if (!(t instanceof AustinException)) {
        // AustinException is skipped here; every other throwable is logged to "jsp.footer".
        Logger.getLogger("jsp.footer").error("Not an AustinException", t);
      }
      if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
        CharArrayWriter caw = new CharArrayWriter(1000);
        PrintWriter pw = new PrintWriter(caw);
        t.printStackTrace(pw);
        result = UtilBean.showError (ctx, caw.toString());
        pw.close();
      }
    } catch (Throwable logging) {
      // do nothing
    } finally {
      out.println(result);
    }
  } finally {
    // Runs on both the normal path and the error path, but not on the early login forward, which
    // returns before this try. The perf log is ended and dumped inside a transaction that is then
    // committed. Any failure rolls back, and cleanUp runs either way.
    try {
      ctx.getDBContext().cleanUp();
      ctx.getPerfLog().end("Page::" + ctx.getPageURL( subMenu ) );
      ctx.getDBContext().useTransaction();
      ctx.getPerfLog().dump();
      ctx.getDBContext().commit();
    } catch (Throwable t) {
      ctx.getDBContext().rollback();
      t.printStackTrace();
      Logger.getLogger("jsp.footer").error("Performance: rollback", t);
    } finally {
      ctx.getDBContext().cleanUp();
    }
    // Undoes the registerJSP call made at the start of the privilege check.
    FuzaoThread.unregisterThread();
  }

  /* Forward part */
  if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
    StringBuffer argList = new StringBuffer("");
    
    HashMap argMap = ctx.getGUIContext().getJSPForwardParams();
    
    if (null != argMap && argMap.size() > 0) {
      int counter = 0;
      for (Iterator entries=argMap.entrySet().iterator();entries.hasNext();) {
        Map.Entry entry = (Map.Entry)entries.next();
        String key = (String)entry.getKey();
        String value = (String)entry.getValue();
        if (0 == counter) {
          argList.append("?"+key+"="+value+"");
        } else {
          argList.append("&"+key+"="+value+"");
	    }	
	    counter ++;
	  }
    }

    // Reads the UTF-8 bytes of the arguments back as ISO-8859-1, so each non-ASCII character
    // becomes one character per UTF-8 byte. The forward URL is cleared before forwarding so it
    // fires only once.
    String realForwardStr = ctx.getGUIContext().getJSPForwardURL()+ (new String(argList.toString().getBytes("UTF-8"),"ISO8859-1") );
    ctx.getGUIContext().setJSPForwardURL(null);
    out.clear();
    pageContext.forward(realForwardStr );
    
    return;
  }

  out.write("\n");
  out.write("\n");
  out.write("\n");

    } catch (Throwable t) {
      // Drops any partial page before passing the error to the container's page-exception
      // handling.
      if (out != null && out.getBufferSize() != 0) {
        out.clearBuffer();
      }
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Releases any tags still on the stack, then returns the page context to the factory, even
      // when the request failed or forwarded.
      while (!_jspx_resourceInjectionStack.empty()) {
        ((Tag) _jspx_resourceInjectionStack.pop()).release();
      }      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
