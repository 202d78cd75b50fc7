/*
 * Serves an administration overview page: it gets or creates the session-scoped AustinContext,
 * sends users who are not logged in to the login page, checks view privilege, and then writes an
 * HTML page with header scripts, a breadcrumb path and one paragraph for each sub-page the user
 * may view. The ctx object carries all state through these steps: security, locale, GUI look,
 * performance log and database context. Inside the rendering try block, any throwable is turned
 * into a script that sends the top window to a static error page. Its finally block always closes
 * the performance span, stores the log in a transaction and unregisters the thread. After that, if
 * a JSP forward URL is set on the GUI context, the page forwards there with the stored parameters.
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
import java.util.Stack;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;

public class adm_org_user extends HttpJspBase {

    /**
     * Page identifier used for every ctx lookup below: URL, page id, title, access check, menu,
     * activity log row and performance span names.
     */
    static int subMenu = ResourceList.PAGE_OBJ_ADM_ORG_USER;

  /**
   * Guard for the one-time _jspx_init call in _jspService, which checks it once before and once
   * inside the synchronized block.
   */
  private static boolean _jspx_inited = false;

  /**
   * Initialization hook run once, the first time the page is served; its body is empty.
   */
  public final void _jspx_init() throws JspException {
  }

  /**
   * All markup goes through the page-context writer out, which has an 8192 character buffer, so
   * out.clear() before each forward discards what the page has written so far.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {
 
    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    javax.servlet.ServletContext application = null;
    javax.servlet.ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    // Any tag handlers on this stack are released in the outermost finally block.
    Stack _jspx_tags = new Stack();     

  
    try {
      if (_jspx_inited == false) {
          synchronized (this) {
              if (_jspx_inited == false) {
                  _jspx_init();
                  _jspx_inited = true;
              }
          }
      }
      // getPageContext arguments: no error page URL, session required, 8192 character buffer,
      // auto-flush on.
      _jspxFactory = JspFactory.getDefaultFactory();
      // The later setContentType call replaces this charset with Const.CHARSET_VALUE, which is the
      // same value the meta tag in the head uses.
      response.setContentType("text/html;charset=ISO-8859-1");
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();



    out.write("<!---- Example Vendor Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Vendor Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n -- restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n-->\n\n");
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

    // Headers that stop the browser from caching the page, so each view is built again against the
    // current session and privileges.
    response.setHeader("Pragma","no-cache"); 
    response.setHeader("Expires","-1"); 
    response.setHeader("Cache-Control","no-cache"); 

    out.write("\n\n");
    out.write("\n\n");
    ((ServletResponse) response).setContentType("text/html; charset=" + Const.CHARSET_VALUE);

    out.write("\n");

AustinContext ctx;
// Locking on the session stops two concurrent requests of one session from each creating a context
// and one overwriting the other. The new context is stored under "ctx" in session scope so later
// requests reuse it.
synchronized (session) {
  ctx = (AustinContext)pageContext.getAttribute("ctx",PageContext.SESSION_SCOPE);

  if (ctx == null){
    try {
      ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
    } catch (ClassNotFoundException exc) {
      throw new InstantiationException(exc.getMessage());
    } catch (Exception exc) {
      throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext" , exc);
    }
    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
  }
}

    out.write("\n");

// Every request parameter below is read through this wrapper.
FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

// Null when the request carries no trigo_login parameter; its presence means the request carries
// login data.
String trigo_login = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);

if (null != trigo_login) {
  // Rebuilds the context from the request parameters before the validity check below, so a login
  // request can make the security context valid.
  ctx.initializeContextFromRequest(fuzaoRequest);
}

// For an invalid session, a return URL is kept only for the secure-invoker page or for a login
// request. For example, /p.jsp?trigo_login=x stores "/p.jsp?trigo_login=x". In every other case
// null is stored, which clears any earlier target.
if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
  String login_forward = null;
  if ((subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER) || (null != trigo_login)) {
    login_forward = fuzaoRequest.getRequestURI() +
                    "?" +
                    fuzaoRequest.getQueryString();
  }
  ctx.getGUIContext().setJSPForwardURL(login_forward);

    out.write('\n');
    // The buffer must be cleared before the forward, or the markup already written would go out
    // ahead of the login page.
    out.clear();
      pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
   return;
}

// This try block covers all rendering. Its catch replaces failures with a redirect script, and its
// finally ends the performance span and commits the performance log.
try {




// Pairs with FuzaoThread.unregisterThread in the finally block, which runs on both success and
// failure.
FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

// The log is reset so only this request's spans are dumped. The outer "Page::" span opened here is
// closed in the finally block, around the header and body spans.
ctx.getPerfLog().reset();

ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

// True only for a page outside the exempt list whose user lacks the "<pageId>__view" object
// action. Because && short-circuits, hasAccess is not called for the no-privilege and sign-out
// pages.
boolean invalid = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE 
	          && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT 
	          && !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
		  && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY 
		  && subMenu != ResourceList.PAGE_OBJ_RENDERER
		  && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
		  && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT; 
		  
// True when the page is flagged as Austin-only and this context is not an Austin context.
boolean austinPage = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();  

// Page ids starting with "HELP_" (indexOf equals 0) are never marked invalid. setValid(false) does
// not stop the header; it makes the body print a warning instead of the content.
if ((invalid || austinPage) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
  ctx.setValid(false);
}

ctx.getGUIContext().setCurrentSubMenu(subMenu); 
// Company id taken here so Austin users can log activity under the context's company instead of
// the user record's company.
int companyId = ctx.getCompanyId();

    out.write("\n\n");
    out.write("\n");
    out.write("\n");
    out.write("<!-- \n-- Example Vendor Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Vendor Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n--> \n");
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
    out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>");
    out.write("\t\n<!-- i18n_end by jdoe, 2004-07-19 -->\n\n");
    out.write("\n");
    out.write("\n");
    
    // Stays empty unless configuration key GB18030_enabled is "on" (default "off"). When set, a
    // font-family attribute is written into the popup cell markup at the next out.print.
    String strfontstyle = "";
    if(Configuration.getValue("GB18030_enabled", "off").equals("on"))
    {
            strfontstyle = "style=\"font-family:宋体-18030\"";
    }

    out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
    // The script's show() first draws the selected option's text in a hidden popup to measure its
    // scrollWidth, then shows the popup again at that width next to the mouse position.
    out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by asmith, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
    out.print(strfontstyle);
    out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");






    // Started here and stopped near the end of the body, so the server time reported excludes the
    // login and context work above.
    AustinTimer timer = new AustinTimer();
    String locale_stri;
    // locale parameter has the form language_country_variant
    if (null != fuzaoRequest.getParameter("locale")) {
       locale_stri = fuzaoRequest.getParameter("locale");

       StringTokenizer tokenizer = null;
       String country = "", language = "", variant = "";

       // Tokens fill language, country and variant in that order; missing parts stay empty and
       // extra tokens are ignored. For example, "fr_CA" gives Locale("fr", "CA", ""), and an empty
       // string gives Locale("", "", "").
       tokenizer = new StringTokenizer(locale_stri, "_");
       if (tokenizer.hasMoreTokens()) {

          language = tokenizer.nextToken();
          if (tokenizer.hasMoreTokens()) {
              country = tokenizer.nextToken();
              if (tokenizer.hasMoreTokens()) {
                 variant = tokenizer.nextToken();
              }

          }

        }

        // Set before any header output, so the title, messages and text direction use the
        // requested locale.
        ctx.getLocaleContext().
             setLocale(
                new Locale(language, country, variant));
    }


    // Bit 0 of the user's log flag turns activity logging on: flag 3 logs, flag 2 does not. Each
    // page view inserts one row with user, company, page id and the current time.
    if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1) {
      int  userid = ((IUserData) ctx.getSecurityContext()).getUserId();
      // Austin contexts use the context's company id; other users use the company id from their
      // own user data.
      int  compId = ctx.isAustin() ? companyId : ((IUserData) ctx.getSecurityContext()).getCompanyId();
      GenSecLogUseractivity obj = new GenSecLogUseractivity(userid, compId,subMenu,new Date()) ;
      GenSecLogUseractivityTable.insert(ctx, obj);
    }

    // Records this page on the local context before any menu or look output that may read it.
    ctx.getLocalContext().setPage(subMenu);

// Header span; closed just before the body span opens.
ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

// A display_look parameter rebuilds the look before its stylesheet and paragraphs are written
// below.
if (null != fuzaoRequest.getParameter("display_look")) {
  ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
}

    out.write("\n\n<html ");
// Right-to-left direction is set for locales whose region LocaleUtils reports as bidi.
if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
    out.write(" dir=\"RTL\" ");
}
    out.write(">\n<head>\n<title>");
    out.print( Tools.displayTitle(ctx, subMenu) );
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
 
    // Session length in seconds, falling back to 1800 when the configured value is not usable. The
    // warning comes one sixth of that length before the end: 1800 gives a 300 s lead, timers at
    // (1800 - 300) * 1000 = 1,500,000 ms, and a message saying 300 / 60 = 5 minutes. Integer
    // division truncates, so 100 gives 16 s and the message says 0 minutes.
    int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30 * 60);
    int expiredSessionWarnTime = max_inactive_interval / 6;
 

    // The script keeps the session alive. On IE4 a confirm dialog submits a hidden form into a
    // hidden iframe. Other browsers get a small popup window that writes and submits its own form.
    // Until the warning time is reached, each function reschedules itself for the time that
    // remains.
    out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print( (max_inactive_interval - expiredSessionWarnTime) * 1000 );
    out.write(")\n        {\n            if (window.confirm(\"");
    out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{"" + (expiredSessionWarnTime / 60)}));
    out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (max_inactive_interval - expiredSessionWarnTime) * 1000 );
    out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (max_inactive_interval - expiredSessionWarnTime) * 1000 );
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print( (max_inactive_interval - expiredSessionWarnTime) * 1000 );
    out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
    out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{"" + (expiredSessionWarnTime / 60)}));
    out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (max_inactive_interval - expiredSessionWarnTime) * 1000 );
    out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (max_inactive_interval - expiredSessionWarnTime) * 1000 );
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (max_inactive_interval - expiredSessionWarnTime) * 1000 );
    out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (max_inactive_interval - expiredSessionWarnTime) * 1000 );
    out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
    out.print( UtilBean.getToolbarPos(ctx) );
    out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");


// build submenu path table
StringBuffer pn = new StringBuffer();
// ct holds the breadcrumb cells from the current menu up to the root. The current page comes last,
// in bold and without a link.
StringBuffer ct = new StringBuffer();
TopMenu2 menu = ctx.getMenu(subMenu);
String menuName = null;
// The color scheme of the current menu supplies the separator image placed between breadcrumb
// cells.
IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());

pn.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
ct.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
ct.append("<b><font color='#111111'>");
ct.append(menu.getMainPageName(ctx));
ct.append("</font></b></td>");

while (menu.getParentMenu() != null) {
  menu = menu.getParentMenu();
  // The root menu shows its own name; intermediate menus show their main page name.
  menuName = (null == menu.getParentMenu()) ? menu.getName() : menu.getMainPageName(ctx); 
  // Each pass puts the parent's linked cell and a separator in front of the cells built so far.
  // For root A, then B, then current page C, the result reads A > B > C.
  StringBuffer t = ct;
  ct = new StringBuffer(); 
  ct.append("<td valign='middle' nowrap style='font-size:7pt'>");
  ct.append("<a target=rightframe href='");
  ct.append(ctx.getPageURL(menu.getMainPageId()));
  ct.append("'>");
  ct.append("<b><font color='#111111'>");
  ct.append(menuName);
  ct.append("</font></b></a></td>");
  ct.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
  ct.append(t);
}
pn.append(ct);
pn.append("</tr></table>");

    out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

     // For pages with the add flag set, the script records the page id and adds a link to the left
     // frame's last-visited list. It checks each level of top.frames[0].frames[0].frames[0] for
     // null, so the page still works outside that frameset.
     if (ctx.getPageAddFlag(subMenu)) 
     {
	  String pValue = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) +"\">" 
                      + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" 
                      + ctx.getPageTitle(subMenu) + "</td>"
                      + "</a>";
                      
	  // add this page to the last visited links of the left frame

       out.write("\n   page_bookmark_mylinks_submenu_id = '");
       out.print( ctx.getPageId(subMenu) );
       out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
       out.print( subMenu );
       out.write("', '");
       // pValue contains quotes and markup, so it is escaped before going inside the single-quoted
       // JavaScript argument.
       out.print( StringUtils.escapeForJS(pValue) );
       out.write("');\n           }\n        }\n    }\n");

     }


    // Copies the breadcrumb into the parent document's path_of_active_page element. The table and
    // cell markup built above uses single-quoted attributes, so it does not end the double-quoted
    // JavaScript string.
    out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
    out.print( pn.toString() );
    out.write("\";\n    }\n}\n\n</script>\n\n");

    // Hidden fields give client scripts both the numeric and the string id of the page.
    out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
    out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");
 
ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));


// A context marked invalid above gets only a warning paragraph and skips the page content.
if (!ctx.isValid()) {
  out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1 ));
  out.println("You do not have privilege to access this page.<br>");
  out.println(ctx.getGUIContext().getLook().endParagraph());
  ctx.setValid(true); // set back for footer
  // Stop processing!
} else {


    // SMARTRENDERER gives client scripts two localized messages, each escaped so it fits in a
    // double-quoted string.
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
 // Built from the request here and rendered after the sub-page paragraphs.
 BackLink backLink = new BackLink(fuzaoRequest); 
    out.write("\n");
 // Each of the eight blocks from here on renders a titled paragraph with the description of one
 // sub-page, and only if the user has that sub-page's view action. startParagraph and endParagraph
 // must stay paired. A user with none of these actions sees only the back link.
 if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_ADM_DISPLAY_USERS__view)) { 
    out.write("\n");
    out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_ADM_DISPLAY_USERS, ctx.getPageTitle(ResourceList.PAGE_OBJ_ADM_DISPLAY_USERS), ResourceList.PAGE_OBJ_ADM_DISPLAY_USERS, fuzaoRequest));
    out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_ADM_DISPLAY_USERS) );
    out.write("\n");
    out.print( ctx.getGUIContext().getLook().endParagraph() );
    out.write("\n");
 } 
    out.write("\n");
 if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_ADM_SEC_ROLES__view)) { 
    out.write("\n");
    out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_ADM_SEC_ROLES, ctx.getPageTitle(ResourceList.PAGE_OBJ_ADM_SEC_ROLES), ResourceList.PAGE_OBJ_ADM_SEC_ROLES, fuzaoRequest));
    out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_ADM_SEC_ROLES) );
    out.write("\n");
    out.print( ctx.getGUIContext().getLook().endParagraph() );
    out.write("\n");
 } 
    out.write("\n");
 if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_ADM_COMPANY_ATTRIBUTES__view)) { 
    out.write("\n");
    out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_ADM_COMPANY_ATTRIBUTES, ctx.getPageTitle(ResourceList.PAGE_OBJ_ADM_COMPANY_ATTRIBUTES), ResourceList.PAGE_OBJ_ADM_COMPANY_ATTRIBUTES, fuzaoRequest));
    out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_ADM_COMPANY_ATTRIBUTES) );
    out.write("\n");
    out.print( ctx.getGUIContext().getLook().endParagraph() );
    out.write("\n");
 } 
    out.write("\n");
 if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_ACG_PARENT__view)) { 
    out.write("\n");
    out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_ACG_PARENT, ctx.getPageTitle(ResourceList.PAGE_OBJ_ACG_PARENT), ResourceList.PAGE_OBJ_ACG_PARENT, fuzaoRequest));
    out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_ACG_PARENT) );
    out.write("\n");
    out.print( ctx.getGUIContext().getLook().endParagraph() );
    out.write("\n");
 } 
    out.write("\n");
 if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_ACCESS_PARENT__view)) { 
    out.write("\n");
    out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_ACCESS_PARENT, ctx.getPageTitle(ResourceList.PAGE_OBJ_ACCESS_PARENT), ResourceList.PAGE_OBJ_ACCESS_PARENT, fuzaoRequest));
    out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_ACCESS_PARENT) );
    out.write("\n");
    out.print( ctx.getGUIContext().getLook().endParagraph() );
    out.write("\n");
 } 
    out.write("\n");
 if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_ADM_ALG_PARENT__view)) { 
    out.write("\n");
    out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_ADM_ALG_PARENT, ctx.getPageTitle(ResourceList.PAGE_OBJ_ADM_ALG_PARENT), ResourceList.PAGE_OBJ_ADM_ALG_PARENT, fuzaoRequest));
    out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_ADM_ALG_PARENT) );
    out.write("\n");
    out.print( ctx.getGUIContext().getLook().endParagraph() );
    out.write("\n");
 } 
    out.write("\n");
 if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_CAL_COMPANY_PREFERENCE__view)) { 
    out.write("\n");
    out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_CAL_COMPANY_PREFERENCE, ctx.getPageTitle(ResourceList.PAGE_OBJ_CAL_COMPANY_PREFERENCE), ResourceList.PAGE_OBJ_CAL_COMPANY_PREFERENCE, fuzaoRequest));
    out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_CAL_COMPANY_PREFERENCE) );
    out.write("\n");
    out.print( ctx.getGUIContext().getLook().endParagraph() );
    out.write("\n");
 } 
    out.write("\n");
 if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_SITE_MAP__view)) { 
    out.write("\n");
    out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_SITE_MAP, ctx.getPageTitle(ResourceList.PAGE_OBJ_SITE_MAP), ResourceList.PAGE_OBJ_SITE_MAP, fuzaoRequest));
    out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_SITE_MAP) );
    out.write("\n");
    out.print( ctx.getGUIContext().getLook().endParagraph() );
    out.write("\n");
 } 
    out.write("\n");
    out.print( backLink.displayBackTable(ctx) );
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n\n\n<!-- start footer -->\n\n");



}
// The body span closes whether the content or the warning was rendered.
ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

    // Client load time is measured from the initialTime set in the head scripts until this point
    // runs in the browser.
    out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");


// A failure while stopping the timer or recording it is only printed, so page statistics can never
// send the user to the error page.
try {
    timer.stop();
    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() +"]\";");    
    AustinPerformance.update(subMenu, timer.getDiff());
} catch (Throwable e) {
    e.printStackTrace();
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

} catch (Throwable e) {
  // By default the error output is a script that sends the top window to the static error page. A
  // stack trace is shown instead only when exception_visible is "true" and the context is an
  // Austin context.
  String msg = "<script language=\"JavaScript\">\n" +
               "top.document.location.href = \"" +  Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
               "</script>\n";
  try {
    // AustinException failures are not logged here; every other throwable is logged on the
    // jsp.footer logger.
    if (!(e instanceof AustinException)) {
      Logger.getLogger("jsp.footer").error("Not an AustinException", e);
    }
    if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
      CharArrayWriter cw = new CharArrayWriter(1000);
      PrintWriter pw = new PrintWriter(cw);
      e.printStackTrace(pw);
      msg = UtilBean.showError(ctx, cw.toString());
      pw.close();
    }
  } catch (Throwable e2) {
  } finally {
    // Printed in finally, so some error output is written even if logging or formatting the trace
    // fails.
    out.println(msg);
  }
} finally {
    // The order is: clean up the page's database use, close the outer span, then dump the
    // performance log inside its own transaction and commit. Any failure rolls back, and the
    // database context is cleaned up in every case.
    try {
      ctx.getDBContext().cleanUp();
      ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
      ctx.getDBContext().useTransaction();
      ctx.getPerfLog().dump();
      ctx.getDBContext().commit();
    } catch (Throwable e) {
      ctx.getDBContext().rollback();
      e.printStackTrace();
      Logger.getLogger("jsp.footer").error("Performance: rollback", e);
    } finally {
      ctx.getDBContext().cleanUp();
    }
  // Unregisters the thread registered at the start of rendering, on both success and failure.
  FuzaoThread.unregisterThread();
}

  // Runs after rendering. It only applies when a forward URL is set on the session-held GUI
  // context.
  if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {

    StringBuffer wholeforward = new StringBuffer("");
    HashMap params = ctx.getGUIContext().getJSPForwardParams();
    String paramName = null;
    String paramValue = null;
    if (null != params) {
      Iterator iter = params.entrySet().iterator();
      // i counts the parameters so the first gets "?" and the rest "&". For example, {a=1, b=2}
      // gives "?a=1&b=2", in HashMap iteration order.
      int i = 0;
      while (iter.hasNext()) {
        Map.Entry entry = (Map.Entry) iter.next();
        paramName = (String) entry.getKey();
        paramValue = (String) entry.getValue();
        
	if (0 == i) {
	  wholeforward.append("?" + paramName + "=" + paramValue + "");  // first param
	} else {
	  wholeforward.append("&" + paramName + "=" + paramValue + "");
	}

	i++;
      }
    }
    
    String forwardFileName = ctx.getGUIContext().getJSPForwardURL();

    // query string bytes are re-read as ISO8859-1
    String toJSP2Forward = forwardFileName + 
                           new String(wholeforward.toString().getBytes("UTF-8"), "ISO8859-1");

    // Cleared because the context is held in the session; otherwise the next request would forward
    // again.
    ctx.getGUIContext().setJSPForwardURL(null);

    // Drops the buffered page output so only the forward target's response reaches the client.
    out.clear();
      pageContext.forward(toJSP2Forward + "");
   return;
  } 

    out.write("\n");
    out.write("\n");
    out.write("\n\n");
  } catch (Throwable t) {
    // Handler for failures outside the inner blocks: it empties any buffered output, then passes
    // the throwable to the page context's exception handling.
    if (out != null && out.getBufferSize() != 0)
      out.clearBuffer();
    if (pageContext != null) pageContext.handlePageException(t);
  } finally {
    // Runs on every exit, including the early returns after forwards. It releases tags and then
    // hands the page context back to the factory.
    while (!_jspx_tags.empty()) {
        ((Tag) _jspx_tags.pop()).release();
    }
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
  }

}
