/*
 * Renders one page of a servlet-based web application, the page identified by subMenu, through a
 * single _jspService call. The request first gets or creates a session-scoped AustinContext and
 * checks login, forwarding to the login page if the context is not valid. Next it checks view
 * rights and logs the visit. It then streams an HTML head with menu and session-timeout scripts, a
 * breadcrumb path, a body listing the attribute-group sections the user may view, and a timing
 * footer. The AustinContext carries security, GUI, locale, DB and perf-log state between these
 * steps. Its DB and perf log are committed or rolled back in a finally block, and any pending JSP
 * forward runs last.
 */
package pelbedex;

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
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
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
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspException;

public class attribute_groups_parent extends HttpJspBase {

    /**
     * Page key used for every lookup below: page URL and id, title, access checks, activity log,
     * perf-log labels and AustinPerformance statistics.
     */
    static int subMenu = ResourceList.PAGE_OBJ_ATTRIBUTE_GROUPS_PARENT;

    /**
     * Guards the one-time call of _jspx_init at the start of _jspService; it is set to true only
     * after that call returns.
     */
    private static boolean _jspx_inited = false;

    /**
     * Has an empty body, so the first-request step in _jspService only flips _jspx_inited.
     */
    public final void _jspx_init() throws JspException {
    }

    /**
     * Serves one request; any Throwable that escapes the page logic reaches the outer catch and
     * handlePageException, and the page context is released in the outer finally even on the early
     * returns.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;


        try {
            // Read once without the lock and again inside it, so later requests skip
            // synchronization and _jspx_init is not repeated once the flag is set.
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
            // No error page, session required, 8192-char buffer with autoflush; the buffer is what
            // lets out.clear() discard written text before the forwards below, as long as it has
            // not yet been flushed.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

    // Goes only into the buffer; on the login and JSP-forward paths it is cleared before
    // forwarding.
    out.write("<!---- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n -- restricted by GSA ADP Schedule Contract with Acme Inc.\n-->\n\n\n\n\n\n\n\n\n\n\n\n\n");

// expires the homepage cache
response.setHeader("Pragma", "no-cache");
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache");

    out.write("\n\n\n\n");
    // Set content type and other response header fields first
    response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

    out.write('\n');


AustinContext app = null;

/*
    Open the AustinContext stored in the session. If the attribute "ctx"
    already exists then another page within the current session has already
    created a context, so there is no need to create another one.
    The lookup is synchronized on the session so that only one thread
    creates the context.
 */
boolean newAustinContext = false;
// Locking on the session makes the get-or-create of the "ctx" attribute atomic for concurrent
// requests of one session, so they share one AustinContext.
synchronized (session) {
    app = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (app == null) {
      newAustinContext = true;
      // Creates the context by class name with this class's loader; any other failure is wrapped
      // in a ServletException and ends in handlePageException.
      try { app = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext"); }
      catch (ClassNotFoundException exc) {throw new InstantiationException(exc.getMessage());}
      catch (Exception exc) {
                throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
            }
      pageContext.setAttribute("ctx", app, PageContext.SESSION_SCOPE);
    }
}

    out.write('\n');

// this is where we read the HTTP context, process it, and populate the
// AustinContext
FuzaoRequest shell = new FuzaoRequest(request);
// When this parameter is present, the context is initialised from the request before the validity
// check; its presence also decides what forward URL is stored if the check fails.
String trigo_login = StringUtils.checkString(shell.getParameter("trigo_login"), null);

if (trigo_login != null) {
  ((AustinContext)app).initializeContextFromRequest(shell);
}

    // redirect to login page if invalid context
    if( ! ( (ISecurityAuthenticationHandler) (((AustinContext)app).getSecurityContext()) ).isValid())
    {
       String inputUrl = null;
       // inputUrl stays null unless this is the secure-invoker page or trigo_login was sent; then
       // it is the URI plus query, e.g. "/p.jsp" and "a=1" give "/p.jsp?a=1".
       if( (subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER) && (null == trigo_login) )
       {
           inputUrl =null;
       }
       else
       {
           inputUrl = shell.getRequestURI() + "?" + shell.getQueryString();
       }

      (((AustinContext)app).getGUIContext()).setJSPForwardURL(inputUrl);
    
    out.write("\n");

    // Discards the buffered banner so only the login page's output reaches the client; the return
    // skips the page body and the DB cleanup block, which has not been entered yet.
    out.clear();
    pageContext.forward(Tools.getURL((AustinContext)app,ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
    return;
  }

try
{
    // Registration is undone by FuzaoThread.unregisterThread in the finally block; likewise the
    // "Page::" perf-log begin is matched by the end call there.
    FuzaoThread.registerJSP(((AustinContext)app).getPageURL(subMenu));
    ((AustinContext)app).getPerfLog().reset();
    ((AustinContext)app).getPerfLog().begin("Page::"+((AustinContext)app).getPageURL(subMenu));

    boolean noPrivilege = false;
    // noPrivilege is set only when the "<pageId>__view" access check fails and the page is none of
    // the exempt pages listed; short-circuiting means hasAccess is not called for the no-privilege
    // and sign-out pages.
    if( subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
        && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
        && !((ISecurityAccessHandler) ((AustinContext)app).getSecurityContext()).hasAccess(
            ObjectActionInfo.getObjectActionId(((AustinContext)app).getPageId(subMenu)+"__view"))
        && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
        && subMenu != ResourceList.PAGE_OBJ_RENDERER
        && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
        && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
    {
      noPrivilege = true;
    }

    // Set when the page is flagged Austin-only and the context reports isAustin() as false.
    boolean austinOnly = false;
    if (((AustinContext)app).getPageAustinOnlyFlag(subMenu)) {
      if (!((AustinContext)app).isAustin()) {
        austinOnly = true;
      }
    }
    
    // help pages are never marked invalid
    if ((noPrivilege || austinOnly) && (((AustinContext)app).getPageId(subMenu)).indexOf("HELP_") != 0)
    {
      ((AustinContext)app).setValid(false);
    }
    (((AustinContext)app).getGUIContext()).setCurrentSubMenu(subMenu);
    // Read once here; the activity log uses it as the company for isAustin users.
    int companyId = ((AustinContext)app).getCompanyId();
    out.write("\n\n");
    out.write("\n");
    out.write("\n");
    out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Inc.\n--> \n");
    out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

    out.write("\n\n<!-- i18n_begin by jdoe, 2004-07-19 -->\n");
    out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by jdoe, 2004-07-19 -->\n\n");

    out.write("\n");
    out.write("\n");

// Empty by default; when the GB18030_enabled setting is "on" (default "off"), this style attribute
// is spliced into the popup table cell written below.
String fontLanguage = "";
if(Configuration.getValue("GB18030_enabled","off").equals("on")) {
	fontLanguage = "style=\"font-family:宋体-18030\"";
}

    out.write("\n");
    // initialTime is written again after the popup script; the footer measures client time from
    // the later assignment.
    out.write("\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
    // The show function renders the selected option's text in a popup: it first shows a zero-width
    // popup to read scrollWidth, hides it, then shows it at the event offset with that width.
    out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by rroe, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
    out.print(fontLanguage);
    out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n");
    out.write("\n<script>var initialTime = (new Date()).valueOf();</script>\n");
    // Stopped in the footer, where getDiff supplies the server time printed into sPerformance and
    // passed to AustinPerformance.update.
    AustinTimer timer = new AustinTimer();

{
  // support for RTL
  // Read the locale out of the request in order to switch the current page context.
  String sPlocale = shell.getParameter("locale");

  // Splits a locale parameter on "_" into language, country and variant, e.g. "fr_CA_x" gives
  // ("fr","CA","x") and "de" gives ("de","",""); tokens past the third are ignored, and the locale
  // is stored in the session-scoped context, so later pages see it too.
  if( sPlocale != null )
  {
      String sLanguage = "";
      String sCountry  = "";
      String sVariant  = "";
      StringTokenizer stLocale = new StringTokenizer( sPlocale, "_" );
      if( stLocale.hasMoreTokens() )
      {
          sLanguage = stLocale.nextToken();
          if( stLocale.hasMoreTokens() )
          {
              sCountry = stLocale.nextToken();
              if( stLocale.hasMoreTokens() )
              {
                   sVariant = stLocale.nextToken();
             }
          }
      }
      ((AustinContext)app).getLocaleContext().setLocale(new Locale(sLanguage, sCountry, sVariant));
  }
}
    // Logging screen view
    // this is where we store the info to know who viewed which page

     if ((1 & ((IUserData) (((AustinContext)app).getSecurityContext())).getLogFlag()) == 1) {
       // Only bit 0 of the log flag matters: flag 3 (3 & 1 = 1) logs the view, flag 2 (2 & 1 = 0)
       // does not.
       int userId = ((IUserData) (((AustinContext)app).getSecurityContext())).getUserId();

       // isAustin users are logged under the context's company id read earlier; other users are
       // logged under their own company id.
       int userCompanyId = 
        (((AustinContext)app).isAustin()) ? companyId: ((IUserData) (((AustinContext)app).getSecurityContext())).getCompanyId();

       GenSecLogUseractivity log = new GenSecLogUseractivity(
                              userId,  userCompanyId, 
                           subMenu, new Date());


       // Inserts one row per page view holding user id, company id, the subMenu page key and the
       // current time.
       GenSecLogUseractivityTable.insert((AustinContext)app, log);
    }

    // set the page id
    (((AustinContext)app).getLocalContext()).setPage(subMenu);
    ((AustinContext)app).getPerfLog().begin("Page::Header::"+((AustinContext)app).getPageURL(subMenu));
    // Rebuilding the look here, before any output that depends on it, makes the stylesheet and
    // paragraphs below use the requested look.
    String ppLook = shell.getParameter("display_look");
    if (null != ppLook) {
            (((AustinContext)app).getGUIContext()).buildLook(ppLook);
    }

    out.write("\n\n<html ");
    // Adds dir="RTL" to the html element when the current locale's region is bidirectional.
    if (LocaleUtils.isBidiRegion((((AustinContext)app).getLocaleContext()).getLocale())) {
      out.write(" dir=\"RTL\" ");
    }
    out.write(">\n<head>\n<title>");
    out.print(Tools.displayTitle(((AustinContext)app),subMenu));
    out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
    out.print(Const.CHARSET_VALUE);
    out.write("\">\n\n");
    out.print(UtilBean.getHeadFont());
    out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
    out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
    out.write("\n\n");
    out.print(((AustinContext)app).getGUIContext().getLook().getStyleSheet());
    out.write("\n\n");
    out.print(common.jspTools.UtilBean.getAppFont((((AustinContext)app))));
    out.write("\n\n");

    // Timeout in seconds, defaulting to 1800; the warning window is one sixth by integer division,
    // so 1800 gives 300, the checks fire after (1800 - 300) * 1000 = 1500000 ms, and the message
    // says 300 / 60 = 5 minutes.
    int iTrigoTimeout = StringUtils.checkInt(common.util.Configuration.getValue("max_inactive_interval"), 30*60);
    int warning_time = iTrigoTimeout/6;
    // resetTrigoSessionIE4 asks for confirmation once the time since the last post reaches the
    // threshold and submits the hidden reset form; otherwise it reschedules itself for the
    // remaining time.
    out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print((iTrigoTimeout-warning_time) * 1000);
    out.write(")\n        {\n            if (window.confirm(\"");
    out.print(((AustinContext)app).getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,new Object[] { (warning_time/60)+"" }));
    out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print((iTrigoTimeout-warning_time) * 1000);
    out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print((iTrigoTimeout-warning_time) * 1000);
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print((iTrigoTimeout-warning_time) * 1000);
    // The popup variant writes a reset form and a confirm script into a small centred window, then
    // closes that window; below the threshold it reschedules like the IE4 variant.
    out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
    out.print(((AustinContext)app).getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,new Object[] { (warning_time/60)+"" }));
    out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print((iTrigoTimeout-warning_time) * 1000);
    out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print((iTrigoTimeout-warning_time) * 1000);
    // The IE4 branch writes a hidden iframe and a form targeting it, so the reset request does not
    // replace this page; the other branch uses the popup variant.
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print((iTrigoTimeout-warning_time) * 1000);
    out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print((iTrigoTimeout-warning_time) * 1000);
    out.write(");\n    }\n</script>\n\n");
    out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
    out.print(UtilBean.getToolbarPos(((AustinContext)app)));
    out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n");
    out.write("<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    // Builds the breadcrumb HTML that is pushed into the parent frame below.
    java.lang.StringBuffer path = new java.lang.StringBuffer();
    java.lang.StringBuffer tempBuffer = new java.lang.StringBuffer();
    int iSubMenuNow = subMenu;
    TopMenu2 menu = app.getMenu(iSubMenuNow);
    // The menu's colour scheme supplies the separator image placed between breadcrumb cells.
    IColorScheme crA = app.getGUIContext().getColorScheme(menu.getColorSchemeName());
    path.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    // The current page's cell is bold, unlinked and takes the remaining width.
    tempBuffer.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    tempBuffer.append("<b><font color='#111111'>");
    tempBuffer.append(menu.getMainPageName(app));
    tempBuffer.append("</font></b></td>");
    // Each ancestor is prepended as a link plus separator before the cells built so far: for menu
    // C under B under root A, one pass gives [B][sep][C] and the next gives [A][sep][B][sep][C].
    while(menu.getParentMenu() != null)
    {
      menu = menu.getParentMenu();
      // The root menu is labelled with getName(); every other ancestor with its main page name.
      String sName = null==menu.getParentMenu()?menu.getName():menu.getMainPageName(app);
      java.lang.StringBuffer tempBuffer1 = tempBuffer;
      tempBuffer = new java.lang.StringBuffer();
      tempBuffer.append("<td valign='middle' nowrap style='font-size:7pt'>");
      tempBuffer.append("<a target=rightframe href='");
      tempBuffer.append(app.getPageURL(menu.getMainPageId()));
      tempBuffer.append("'><b><font color='#111111'>");
          tempBuffer.append(sName);
      tempBuffer.append("</font></b></a>");
      tempBuffer.append("</td>");
      tempBuffer.append("<td valign='middle'>"+crA.getSeparatorImgTag(app)+"</td>");
      tempBuffer.append(tempBuffer1);
    }
    path.append(tempBuffer);
    path.append("</tr></table>");
        


    out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n");
    out.write("<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
     // When the page may be added to the visited list, the script registers it with the left
     // frame's LastVisitedModule, checking each nested frame for null first.
     if (((AustinContext)app).getPageAddFlag(subMenu)) {
    out.write("\n   page_bookmark_mylinks_submenu_id = '");
    out.print(((AustinContext)app).getPageId(subMenu));
    out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
    out.print(subMenu);
    out.write("', '");
    // The link markup is escaped because it is embedded in a single-quoted JavaScript string.
    out.print(common.util.StringUtils.escapeForJS("<a class=popupMenu target=rightframe href=\"" + ((AustinContext)app).getPageURL(subMenu) +"\">"+"<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"+ ((AustinContext)app).getPageTitle(subMenu) +"</td></a>"));
    out.write("');\n           }\n        }\n    }\n");
     }   
   // The breadcrumb is shown only if the parent window has an element with id path_of_active_page.
   out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
    out.print(path.toString());
    out.write("\";\n    }\n}\n\n</script>\n\n");
    // Hidden fields expose both the numeric page key and its string page id.
    out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
    out.println("<input type=hidden name=pageStr value='" + ((AustinContext)app).getPageId(subMenu) + "'>");

    ((AustinContext)app).getPerfLog().end("Page::Header::"+((AustinContext)app).getPageURL(subMenu));

    ((AustinContext)app).getPerfLog().begin("Page::Body::"+((AustinContext)app).getPageURL(subMenu));
    // isValid is false when the privilege or Austin-only checks above failed; the warning then
    // replaces the whole body.
    if ((((AustinContext)app).isValid() == false)) {
      out.println(((AustinContext)app).getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
      out.println("You do not have privilege to access this page.<br>");
      out.println(((AustinContext)app).getGUIContext().getLook().endParagraph());

      // reset the flag so it does not stay set for the following pages
      ((AustinContext)app).setValid(true);
    }
    else {

      // Defines a SMARTRENDERER object carrying two localized messages, each escaped for a
      // double-quoted JavaScript string.
      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print(
                common.util.StringUtils.escapeForJS(((AustinContext)app).getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print(
                common.util.StringUtils.escapeForJS(((AustinContext)app).getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
      
              // Built from the request here and rendered as the back table at the end of the body.
              BackLink back = new BackLink(shell);
        
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');

      // Each section below appears only if its own "__view" action is allowed; with neither
      // allowed, the body holds only the back table.
      if (((ISecurityAccessHandler) (((AustinContext)app).getSecurityContext())).hasAccess(ObjectActionInfo.PAGE_OBJ_ATTRIBUTE_GROUP_CONSOLE__view)) { 

      out.write('\n');
     out.print(((AustinContext)app).getGUIContext().getLook().startParagraph(
      ResourceList.PAGE_OBJ_ATTRIBUTE_GROUP_CONSOLE, 
        ((AustinContext)app).getPageTitle(ResourceList.PAGE_OBJ_ATTRIBUTE_GROUP_CONSOLE), 
        ResourceList.PAGE_OBJ_ATTRIBUTE_GROUP_CONSOLE, shell));
     out.print(((AustinContext)app).getPageDescription(ResourceList.PAGE_OBJ_ATTRIBUTE_GROUP_CONSOLE));
      out.write('\n');
     out.print(((AustinContext)app).getGUIContext().getLook().endParagraph());
      out.write('\n');
      }

      out.write('\n');

      if (((ISecurityAccessHandler) (((AustinContext)app).getSecurityContext())).hasAccess(ObjectActionInfo.PAGE_OBJ_EDIT_ATTRIBUTE_GROUP__view)) { 

      out.write('\n');
     out.print(((AustinContext)app).getGUIContext().getLook().startParagraph(
      ResourceList.PAGE_OBJ_EDIT_ATTRIBUTE_GROUP, 
        ((AustinContext)app).getPageTitle(ResourceList.PAGE_OBJ_EDIT_ATTRIBUTE_GROUP), 
        ResourceList.PAGE_OBJ_EDIT_ATTRIBUTE_GROUP, shell));
     out.print(((AustinContext)app).getPageDescription(ResourceList.PAGE_OBJ_EDIT_ATTRIBUTE_GROUP));
      out.write('\n');
     out.print(((AustinContext)app).getGUIContext().getLook().endParagraph());
      out.write('\n');
      }
      out.write('\n');
     out.print(back.displayBackTable(((AustinContext)app)));
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n<!-- start footer -->\n\n");
}

    ((AustinContext)app).getPerfLog().end("Page::Body::"+((AustinContext)app).getPageURL(subMenu));

    // Client time is the time from initialTime until this script runs; the server time is appended
    // next.
    out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
 
    // Timer failures are printed and swallowed so the footer and bottom row are still written.
    try 
    {
      timer.stop();    
      out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
      AustinPerformance.update(subMenu,timer.getDiff());
    }
    catch (Throwable t) {t.printStackTrace();}
 
    out.write("\n// alert(sPerformance);\n</script>\n\n");
    // The look's bottom row closes the body for this page key.
    out.println(app.getGUIContext().getLook().displayBottomRow(subMenu));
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
    
}//end try
catch (Throwable e)
{
   // Default error output: a script sending the top window to the static error page.
   String strMsg = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL((AustinContext)app, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + 
                  "</script>\n";
   try
    {
        // Only exceptions that are not AustinException are logged with their stack trace.
        if (!(e instanceof AustinException))
        {
            Logger.getLogger("jsp.footer").error("Not an AustinException", e);
        }


        // The stack trace replaces the redirect only when the exception_visible setting is "true"
        // and the context reports isAustin().
        if ("true".equals(Configuration.getValue("exception_visible","")) &&
            ((AustinContext)app).isAustin())
        {           
             // Collects the stack trace as text; the 1000-char capacity is only a starting size.
             CharArrayWriter caw = new CharArrayWriter(1000);
             PrintWriter pw = new PrintWriter(caw);
             (e).printStackTrace(pw);
             strMsg = UtilBean.showError((AustinContext)app, caw.toString());
             pw.close();
        }
    }
    catch (Throwable ee){}
    finally
    {
        // Any error inside the handler is ignored, and this prints whichever message was built.
        out.println(strMsg);
    }
}
finally // release any resources obtained during this page
{
    // Cleans up the DB context, ends the page perf-log entry, then dumps the perf log between
    // useTransaction and commit; if any step throws, the transaction is rolled back and logged,
    // and cleanUp runs again in every case.
    try
    {
        ((AustinContext)app).getDBContext().cleanUp();
        ((AustinContext)app).getPerfLog().end("Page::"+((AustinContext)app).getPageURL(subMenu));
        ((AustinContext)app).getDBContext().useTransaction();
        ((AustinContext)app).getPerfLog().dump();
        ((AustinContext)app).getDBContext().commit();
    }
    catch(Throwable e)
    {
        ((AustinContext)app).getDBContext().rollback();
        e.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", e);
    }
    finally
    {
        ((AustinContext)app).getDBContext().cleanUp();
    }

    // Ends the thread registration made before the page body.
    FuzaoThread.unregisterThread();
}

// Runs after the body when a JSP forward URL has been set on the GUI context; the login-redirect
// path returned earlier and never reaches this.
if( null != ((AustinContext)app) && ( null != ((AustinContext)app).getGUIContext()) && (((AustinContext)app).getGUIContext()).isJSPForwardSet() )
{
  StringBuffer qry = new StringBuffer("");
  HashMap params = (((AustinContext)app).getGUIContext()).getJSPForwardParams();
  if(null != params && params.size() > 0 )
  {
    // The first parameter is prefixed with "?" and the rest with "&", e.g. {a=1, b=2} gives
    // "?a=1&b=2"; HashMap iteration order is unspecified, so parameter order may vary.
    int cnt=0;
    Iterator it = params.entrySet().iterator();
    while ( it.hasNext() )
    {
       Map.Entry entry = (Map.Entry) it.next();
       String key = (String) entry.getKey();
       String value = (String) entry.getValue();
       if( cnt==0 )
       {
         qry.append("?" + key + "=" + value + "");
       }
       else
       {
         qry.append("&" + key + "=" + value + "");
       }
       cnt++;
    }
  }
  
  // The UTF-8 bytes of the query are reread as ISO-8859-1, one char per byte, so "é" becomes the
  // two chars "Ã©".
  String forwardUrl = ((AustinContext)app).getGUIContext().getJSPForwardURL() + new String(qry.toString().getBytes("UTF-8"),"ISO8859-1");
  
    (((AustinContext)app).getGUIContext()).setJSPForwardURL(null);

    // The forward URL has already been reset to null so later pages do not forward again; the
    // buffered page output is discarded before forwarding.
    out.clear();
    pageContext.forward(forwardUrl);
    return;
}

    out.write('\n');
    out.write('\n');
    out.write("\n\n");
        } catch (Throwable t) {
            // The buffer is cleared only when the writer is buffered, then the error goes to the
            // container's page-exception handling.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
