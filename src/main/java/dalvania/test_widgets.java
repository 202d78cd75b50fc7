/*
 * Renders a test page that builds one stand-alone widget from request parameters and plugs its
 * output into the response, wrapped in the application's standard header, session keep-alive
 * script, breadcrumb dock bar and footer. A session-scoped AustinContext is fetched or created
 * first, and an invalid security context forwards to the login page before anything else runs. The
 * page then checks view privilege, optionally switches locale and look, writes an audit row, and
 * times the header and body in the context's perf log. Errors redirect the browser to a static
 * error page; the finally block commits or rolls back the DB context and unregisters the thread; a
 * forward URL set on the GUI context during rendering is honoured last.
 */
package dalvania;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ccd.rendering.interfaces.IStandAloneWidget;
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
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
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

public class test_widgets extends HttpJspBase {

    /**
     * Identifies this page to every context lookup below (URL, page id, title, menu, privilege,
     * audit row and performance statistics).
     */
    static int subMenu = ResourceList.PAGE_OBJ_TEST_WIDGETS;
    Logger logger = Logger.getLogger("jsp.renderer");
  
    /**
     * Guard for the one-time _jspx_init call, checked twice in _jspService so the lock is only
     * taken while the flag is still false.
     */
    private static boolean _jspx_inited = false;

    /**
     * Empty init hook; the guarded call in _jspService runs it once per class load.
     */
    public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
    }

    // Escapes text for inclusion in HTML markup
    private static String escapeHtml(String text) {
        // String.valueOf turns a null argument into the text "null". The ampersand is replaced
        // first so the ampersands of the entities added by the later replacements are not escaped
        // again, e.g. "<a&b>" becomes "&lt;a&amp;b&gt;".
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Writes the whole page into the buffered JspWriter; each early exit or forward clears that
     * buffer first, which only works while the response is uncommitted.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {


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
            // Arguments are error page URL "", session required, 8 KB buffer and auto-flush; the
            // buffer is what lets out.clear() before a forward drop the text already written.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                                                      "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

            out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Ltd.\n--> \n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n");

// No-cache headers keep the browser from showing a stale copy of the page or its widget.
response.setHeader("Pragma", "No-Cache");
response.setDateHeader("Expires", 0);
response.setHeader("Cache-Control", "no-Cache");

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
out.write("\n");
// setHeader replaces earlier values of the same name, so these three values are the ones sent.
response.setHeader("Pragma", "no-cache");
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache");
out.write("\n\n");
out.write("\n\n");
// Replaces the earlier content type with the configured charset, which the meta tag written at the
// head repeats.
response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);
out.write("\n");
AustinContext ctx = null;
// Locking on the session makes concurrent requests of one session share a single context bean
// instead of each creating its own.
synchronized (session) {
    ctx = (AustinContext) pageContext.getAttribute("ctx", javax.servlet.jsp.PageContext.SESSION_SCOPE);
    if (ctx == null){   
        try {
            ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
        } catch (ClassNotFoundException exc) {
            // Both instantiation failures propagate to the outermost catch, which hands them to
            // handlePageException.
            throw new InstantiationException(exc.getMessage());
        } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
        }
        pageContext.setAttribute("ctx", ctx, javax.servlet.jsp.PageContext.SESSION_SCOPE);
    }
}
out.write("\n");

FuzaoRequest reRequest = new FuzaoRequest(request);
// A trigo_login parameter (null when absent) marks a login-bearing request, which re-initialises
// the context from the request.
String trigo_login =  StringUtils.checkString(reRequest.getParameter("trigo_login"), null);
if( null != trigo_login )
    ctx.initializeContextFromRequest(reRequest);

if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
    // The current URI and query are remembered as forward target only for the secure invoker page
    // or a login-bearing request, so after login the user returns to it; otherwise null clears any
    // old target.
    String j_context = subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigo_login ? reRequest.getRequestURI() + "?" +  reRequest.getQueryString() : null;
    ctx.getGUIContext().setJSPForwardURL(j_context);

out.write("\n");

// Discards buffered output so the forward starts with an empty body; the return still runs the
// outer finally that releases the page context.
out.clear();
pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");

 return; }


try {
	// Paired with unregisterThread at the end of the finally block below, so the registration does
	// not outlive the request.
	FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

// The "Page::" section opened here is closed in the finally block, after all header and body
// sections.
ctx.getPerfLog().reset();
ctx.getPerfLog().begin( "Page::" + ctx.getPageURL(subMenu) );

// True only when the page is none of the listed exempt pages and the security context lacks the
// "<pageId>__view" action.
boolean disallowed = (   subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
	                  && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
	                  && !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
	                  && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
	                  && subMenu != ResourceList.PAGE_OBJ_RENDERER
	                  && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
	                  && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
	                 );
	                   
// A page flagged Austin-only is invalid for a context that is not Austin.
boolean invaildAustinPage = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

if (  (disallowed || invaildAustinPage)
     ) {
	// indexOf not being 0 means the page id does not start with "HELP_", so help pages stay valid;
	// otherwise the body prints a privilege warning instead of the widget.
	if (0 != ctx.getPageId(subMenu).indexOf("HELP_"))
		ctx.setValid(false);
}

ctx.getGUIContext().setCurrentSubMenu(subMenu);


// Used as the audit company when the context is Austin.
int companyId = ctx.getCompanyId();      


out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Ltd.\n--> \n");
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
out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by jdoe, 2004-07-19 -->\n\n");
out.write("\n");
out.write("\n");



// Non-empty only when the GB18030 setting is "on"; it is spliced into the popup cell's tag in the
// script below.
String font = "";
if (Configuration.getValue("GB18030_enabled", "off").equals("on")) {
   font = "style=\"font-family:宋体-18030\"";
}

out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by rroe, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
out.print( font );
out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
 
    // Stopped in the footer, where its difference is printed as server time and recorded against
    // subMenu.
    AustinTimer timer = new AustinTimer();

    //
    // locale support
    //
    if (null != reRequest.getParameter("locale")) {
        String token = reRequest.getParameter("locale");

        String country = "";
        String variant = "";
        String lang = "";

        // Splits on underscores into language, country and variant, e.g. "fr_CA_X" gives fr, CA, X
        // and "de" gives de with empty country and variant; tokens after the third are ignored.
        StringTokenizer st = new StringTokenizer( token, "_" );

        if (st.hasMoreTokens()){
            lang = st.nextToken();

            if (st.hasMoreTokens()){
                country = st.nextToken();

                if (st.hasMoreTokens()){
                    variant = st.nextToken();
                }
            }
        }

        ctx.getLocaleContext().setLocale(new Locale(lang, country, variant));                   
    }           

    //
    // user audit
    //
    if ((1 & (( (IUserData)ctx.getSecurityContext() ).getLogFlag())) == 1 ) {
        int userId = ((IUserData)ctx.getSecurityContext() ).getUserId();
        // Austin users are logged under the context's company, others under their own user
        // company.
        int cId = ctx.isAustin() ? companyId : ((IUserData)ctx.getSecurityContext() ).getCompanyId();

        GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, cId, subMenu, new Date() ));
    }

    ctx.getLocalContext().setPage(subMenu);

    // Closed after the hidden page inputs, before the body section begins.
    ctx.getPerfLog().begin( "Page::Header::" + ctx.getPageURL(subMenu) );

    //
    // look support
    //
    if (null != reRequest.getParameter("display_look")) {
        String look = reRequest.getParameter("display_look");
        // Built before the stylesheet is printed below, so the requested look already applies to
        // this page.
        ctx.getGUIContext().buildLook( look );
    }              

out.write("\n\n<html ");
// Bidi-region locales get a right-to-left document.
if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
 out.write(" dir=\"RTL\" "); 
}
out.write(">\n<head>\n<title>");
out.print( Tools.displayTitle(ctx, subMenu) );
out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print ( Const.CHARSET_VALUE );
out.write("\">\n\n");
out.print( UtilBean.getHeadFont() );
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
out.write("\n\n");
out.print( ctx.getGUIContext().getLook().getStyleSheet() );
out.write("\n\n");
out.print( UtilBean.getAppFont(ctx) ); 
out.write("\n\n");

 // Seconds, 1800 by default. With 1800, reset_time is 300, the script prompts after (1800 - 300) *
 // 1000 = 1,500,000 ms and the message shows 300 / 60 = 5 minutes.
 int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"),1800);
 int reset_time = max_inactive_interval / 6;
 
// IE4 submits a form into a hidden iframe; other browsers open a small popup that submits the form
// and re-arms the opener's timer. When the last post is more recent than the threshold, the check
// is rescheduled for the remaining time only.
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( ( max_inactive_interval - reset_time ) * 1000 );
out.write(")\n        {\n            if (window.confirm(\"");
out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{(reset_time / 60) + ""}) );
out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( ( max_inactive_interval - reset_time ) * 1000 );
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( ( max_inactive_interval - reset_time ) * 1000 );
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( ( max_inactive_interval - reset_time ) * 1000 );
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{(reset_time / 60) + ""}) );
out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( ( max_inactive_interval - reset_time ) * 1000 );
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( ( max_inactive_interval - reset_time ) * 1000 );
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( ( max_inactive_interval - reset_time ) * 1000 );
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( ( max_inactive_interval - reset_time ) * 1000 );
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print( UtilBean.getToolbarPos(ctx) );
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");


  // Logic for cool dock bar  
  StringBuffer dockBarHTML = new StringBuffer();
  // The breadcrumb is built leaf first: each ancestor's link and a separator are prepended to what
  // already exists.
  StringBuffer separatorHTML = new StringBuffer();
  TopMenu2 currentMenu;

  // The menu of this page starts the walk toward the root.
  currentMenu = ctx.getMenu(subMenu);   

  // Taken from the leaf menu before the loop moves currentMenu, so every separator uses the leaf's
  // color scheme.
  IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(currentMenu.getColorSchemeName());          
  
  dockBarHTML.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");  
  separatorHTML.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
  separatorHTML.append("<b><font color='#111111'>");
  // The leaf name is plain bold text without a link; only ancestors become links.
  separatorHTML.append(currentMenu.getMainPageName(ctx));
  separatorHTML.append ("</font></b></td>");      

  while (currentMenu.getParentMenu() != null){
      currentMenu = currentMenu.getParentMenu();                        

      // The root menu (no parent) shows its own name, intermediate menus their main page name.
      String name = (null == currentMenu.getParentMenu() ? currentMenu.getName() : currentMenu.getMainPageName(ctx));
      // Holds the trail built so far so the new ancestor cell and separator can be placed in front
      // of it; a chain root > admin > page yields root, separator, admin, separator, page.
      StringBuffer separatorHTML_old = separatorHTML;

      separatorHTML = new StringBuffer();
      separatorHTML.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
      separatorHTML.append(ctx.getPageURL(currentMenu.getMainPageId()));
      separatorHTML.append ("'><b><font color='#111111'>");
      separatorHTML.append (name);
      separatorHTML.append ("</font></b></a></td>");
                                  
      separatorHTML.append("<td valign='middle'>" +
          colorScheme.getSeparatorImgTag(ctx) + "</td>");

      separatorHTML.append(separatorHTML_old);
  }

  dockBarHTML.append(separatorHTML);


  // Print out dock bar HTML
  dockBarHTML.append("</tr></table>");

  
out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

        // Pages flagged as addable register a link in the left frame's last-visited module; every
        // frame on the path top.frames[0].frames[0].frames[0] is null-checked in the script.
        if( ctx.getPageAddFlag(subMenu) )
        {
            String addto_str =  "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" + 
                                "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + 
                                ctx.getPageTitle(subMenu) + "</td></a>";


            out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print( ctx.getPageId(subMenu) );
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print( subMenu );
out.write("', '");
// The link markup contains double quotes and is escaped for the single-quoted JavaScript argument.
out.print( StringUtils.escapeForJS(addto_str) );
out.write("');\n           }\n        }\n    }\n");
        } 
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
// The breadcrumb replaces the content of the parent window's path_of_active_page element, when
// that element exists.
out.print( dockBarHTML.toString() );
out.write("\";\n    }\n}\n\n</script>\n\n");
 // Hidden fields expose the numeric page and its page id string to the page's scripts.
 out.println("<input type=hidden name=pageId value='" + subMenu + "'>"); 
 out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>"); 

    ctx.getPerfLog().end( "Page::Header::" + ctx.getPageURL(subMenu) );  
    ctx.getPerfLog().begin( "Page::Body::" + ctx.getPageURL(subMenu) );

    //
    // Page script starts here
    //


if (!ctx.isValid()) {                                                              
   

// Shown when privilege or the Austin-only check cleared the valid flag above.
out.println( ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1) ); 
out.println( "You do not have privilege to access this page.<br>" ); 
out.println( ctx.getGUIContext().getLook().endParagraph() ); 
 // Restored so the next request of this session is judged on its own checks.
 ctx.setValid(true); 

   
} else {

// SMARTRENDERER carries localized messages that widget scripts can show on sync failure or
// modified items.
out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
out.print( StringUtils.escapeForJS(ctx.getMessage(  ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL ).toString()) );
out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
out.print( StringUtils.escapeForJS(ctx.getMessage(  ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED ).toString()) );
out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
out.write("\n\n");
out.write("\n");



/*
************************************
This page creates a widget from request parameters
in order to test it.
************************************
*/
   
   
   String type = reRequest.getParameter("type");
   // The widget's property path is "/" joined with the name parameter, which defaults to empty.
   String propPath = StringUtils.concatPath("/", StringUtils.checkString(reRequest.getParameter("name"), ""));

   // Type, property path and page select and configure the widget; a null result means the type
   // was not recognised.
   IStandAloneWidget widget = 
         ctx.getRenderingMgr().getNewStandAloneWidget(reRequest, type, propPath, subMenu);
         
   if (widget != null) {
   		  // The widget writes its markup straight into this page's writer, with renderer debug
   		  // output off.
   		  widget.getRenderer().setDebug(false);
   		  widget.plug(reRequest, out);
   } else {
   		  // The raw type is escaped before it is echoed next to the invalid-type message.
   		  out.write(ctx.getMessage(ResourceList.RENDER_INFO_INVALID_WIDGET_TYPE).toString() + escapeHtml(type)); 
   }

   
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");



out.write("\n\n\n<!-- start footer -->\n\n");
 
}

    //
    // Page script ends here
    //   

    ctx.getPerfLog().end( "Page::Body::" + ctx.getPageURL(subMenu) );
	
// Client time is measured from the initialTime set near the top of the head script.
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
// Timing failures are only printed, so the footer and page end are still written.
try {
    timer.stop();
    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
    AustinPerformance.update(subMenu, timer.getDiff());
} catch (Throwable e) {
    e.printStackTrace();
}
out.write("\n// alert(sPerformance);\n</script>\n\n");
// The look supplies the footer row for this page.
out.println( ctx.getGUIContext().getLook().displayBottomRow(subMenu) );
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
// Default reply for any failure in the page body: a script sending the top window to the static
// error page.
String sErrorScript = "<script language=\"JavaScript\">\n" +
                      "top.document.location.href = \"" + 
                      Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) +
                      "\"\n" +
                      "</script>\n";

try {
    // Only errors that are not AustinException are logged here.
    if (!(e instanceof AustinException))
        Logger.getLogger("jsp.footer").error("Not an AustinException", e);
    
    // The stack trace replaces the redirect only when exception_visible is "true" and the context
    // is Austin.
    if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
        CharArrayWriter cw = new CharArrayWriter(1000);
        java.io.PrintWriter pw = new java.io.PrintWriter(cw);
        e.printStackTrace(pw);
        sErrorScript = UtilBean.showError(ctx, cw.toString());
        pw.close();
    }
}
catch (Throwable f) {}
finally {
	out.println(sErrorScript);
}
} finally {
	try {
	    // Cleans up, ends the page timing, then opens a transaction so the perf log dump is
	    // committed as one unit; any failure rolls it back and is logged.
	    ctx.getDBContext().cleanUp();

	    ctx.getPerfLog().end( "Page::" + ctx.getPageURL(subMenu) ); 
	                          
	    ctx.getDBContext().useTransaction();
	    
	    ctx.getPerfLog().dump();
	    
	    ctx.getDBContext().commit();
}
catch( Throwable t )
{
       	ctx.getDBContext().rollback();
        t.printStackTrace();
       	Logger.getLogger("jsp.footer").error("Performance: rollback", t);
} 
finally {
       // Runs after both commit and rollback, leaving the DB context clean for the next request of
       // the session.
       ctx.getDBContext().cleanUp();
}


	// Ends the registration made at the start of the body.
	FuzaoThread.unregisterThread();
	
}

// A forward target set during rendering, or by the login check, is followed after the page has
// been written.
if( null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet() )
{
    StringBuffer link = new StringBuffer("");
	HashMap jsp_fw_params = ctx.getGUIContext().getJSPForwardParams();
	if( null != jsp_fw_params && jsp_fw_params.size() > 0 )
    {
       int cnt = 0;
       Iterator iter = jsp_fw_params.entrySet().iterator();
       while( iter.hasNext() )
       {
          Map.Entry entry = (Map.Entry) iter.next();
          String param_name  = (String) entry.getKey();
          String param_value = (String) entry.getValue();
          
          // The first pair gets "?", later ones "&", e.g. a=1 and b=2 give "?a=1&b=2"; the order
          // follows HashMap iteration.
          if( cnt == 0 )
              link.append("?"+ param_name +"=" + param_value + "");         
          else
              link.append("&" + param_name +"=" + param_value + "");         
		
          cnt++;
       }
    }
    // Each UTF-8 byte of the query string becomes one ISO-8859-1 character, so a character such as
    // "é" turns into two characters in the URL.
    String fwUrl = ctx.getGUIContext().getJSPForwardURL() + new String(link.toString().getBytes("UTF-8"), "ISO8859-1");
    // Cleared so the next request of the session does not forward again.
    ctx.getGUIContext().setJSPForwardURL(null);

// Drops the rendered page so only the forward target reaches the client.
out.clear();
pageContext.forward(fwUrl + "");

}
else
{

out.write("\n");
out.write("\n");
out.write("\n\n\n");
}

        } catch (Throwable t) {
            // Any remaining failure discards buffered output before the container's page exception
            // handling runs.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            // Releases the page context on every path, including the early return after the login
            // forward.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
