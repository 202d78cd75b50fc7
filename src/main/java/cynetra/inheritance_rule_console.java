/*
 * Renders the inheritance rule console page as HTML, one request per call of _jspService. The
 * request first gets or creates the session-scoped context, then forwards users whose security
 * token is invalid to the login page. Otherwise it checks the view privilege, optionally logs the
 * visit, and writes the head: scripts, styles, the session-timeout warning and a breadcrumb trail
 * built by walking up the parent menus. It then writes the body, where InheritanceRulesConsole
 * draws the rule table inside a form, surrounded by a back link, New/Delete buttons and the forms
 * and scripts for the new-rule, edit-rule and edit-attribute-group actions. Errors in this page
 * logic are turned into a script that sends the browser to a static error page. A finally block
 * then cleans up the database context, commits the performance log in its own transaction and
 * unregisters the thread; if an action set a forward URL during the request, the page forwards
 * there with the collected parameters.
 */
package cynetra;

import com.ibm.ccd.console.inheritance.InheritanceRulesConsole;
import com.ibm.ccd.console.interfaces.IConsole;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;
import common.web.webactions.gen.EditAttributeGroupWA;
import common.web.webactions.gen.EditInheritanceRuleWA;
import common.web.webactions.gen.NewInheritanceRuleWA;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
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

public class inheritance_rule_console extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase {


  /**
   * Page constant that keys every per-page lookup on the context: URL, page id, title, menu,
   * privilege, the Austin-only flag, the activity-log entry and the performance statistics.
   */
  static int subMenu = ResourceList.PAGE_OBJ_INHERITANCE_RULE_CONSOLE;

  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/content/jsp/inheritance_rule_console.jsp#1 $";
  static final String cvsTagName = "$Name:  $";

  public inheritance_rule_console( ) {
  }

  /**
   * Static flag, so one-time initialisation runs once for the class and not once per instance;
   * _jspService reads it twice, once outside and once inside a lock.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }

  /**
   * The whole request runs inside the outer try, so its finally always releases the page context,
   * even when the login forward or the final forward returns early.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {
    JspFactory _jspxFactory = null;

    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;

        
      Stack _jspx_bodyContextStack = new Stack();

            try {
          // Double-checked so that later requests skip the lock once the flag is set; the second
          // test stops two threads that both passed the first test from both running the init.
          if (!_jspx_inited) {
            synchronized (this) {
              if (!_jspx_inited) {
                _jspx_init();
                _jspx_inited = true;
              }
            }
          }
          _jspxFactory = JspFactory.getDefaultFactory();
          // Only a first value; it is replaced further down with the configured charset, which
          // works because the 8192-byte buffer has not been flushed yet.
          response.setContentType("text/html;charset=ISO-8859-1");
          // Arguments: no error page, a session is required, an 8192-byte buffer and autoflush on.
          // The later out.clear() calls before a forward only succeed while nothing has been
          // flushed, so a forward must happen before more than one buffer's worth of output is
          // written.
          pageContext = _jspxFactory.getPageContext(this, request, response,
                                              "", true, 8192, true);
          application = pageContext.getServletContext();
          config = pageContext.getServletConfig();
          session = pageContext.getSession();
          out = pageContext.getOut();
          _jspx_out = out;
          out.write("<!--\n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n-->\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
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
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n");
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

      // The three headers together make browsers and proxies fetch the page again each time; an
      // Expires of -1 is not a valid date and counts as already expired.
      response.setHeader("Pragma","no-cache");
      response.setHeader("Expires","-1");
      response.setHeader("Cache-Control","no-cache");

      out.write("\n\n");
      out.write("\n\n");

// Replaces the content type set above; the charset here must match the one printed in the meta tag
// of the head.
response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

      out.write("\n");
  
AustinContext ctx = null;
// Locking on the session stops two requests of the same session from both creating a context,
// where one would overwrite the other. Creation failures become exceptions that reach the outer
// catch and handlePageException.
synchronized (session) {
    ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", pageContext.SESSION_SCOPE);
    if (ctx == null) {
        try {
            ctx = (common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
        } catch (ClassNotFoundException exc) {
            throw new InstantiationException(exc.getMessage());
        } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
        }
        pageContext.setAttribute("ctx", ctx, pageContext.SESSION_SCOPE);
    }
}

      out.write("\n");

// A request that carries trigo_login loads user and login data into the context before the token
// check below; a request without it uses the session's existing security context.
FuzaoRequest fRequest = new FuzaoRequest(request);
String loginFlag = StringUtils.checkString(fRequest.getParameter("trigo_login"), null);
if (null != loginFlag)
{
    ctx.initializeContextFromRequest(fRequest);
}

// IS TOKEN VALID
if (!ctx.getSecurityContext().isValid()) {
    // PLEASE LOGIN FIRST
    // if the invoker page requires secure context, pass the url query string
    // otherwise if the request is login, pass the url query string, too
    String jspReturnURL;

    // The return URL keeps the query string only for a login attempt or a secure-invoker page.
    // Example: a login to /x.jsp with query a=1 stores "/x.jsp?a=1". In every other case it is
    // null, so after logging in the user is not sent back here.
    if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != loginFlag)
        jspReturnURL = fRequest.getRequestURI() + "?" + fRequest.getQueryString();
    else
        jspReturnURL = null;
    
    ctx.getGUIContext().setJSPForwardURL(jspReturnURL);
    
      out.write("\n");
// The buffered output is dropped so that the login page starts clean; return leaves before the
// page logic, so registerJSP and the perf log begin never run on this path.
out.clear();pageContext.forward("" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
      return;

}
    // LOGIC

    try {
       // Paired with FuzaoThread.unregisterThread() in the finally below, which runs however the
       // page logic ends.
       FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

        // Reset clears earlier entries in this session's perf log; the "Page::" section opened
        // here is closed in the finally block just before the log is dumped.
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin( "Page::" + ctx.getPageURL( subMenu) );
        // CHECK PRIVILEGE BEFORE INVOKE
        boolean invalidAccess = (    subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
                                        && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                                        && ! ctx.getSecurityContext().hasAccess( ObjectActionInfo.getObjectActionId( 
                                                                               ctx.getPageId(subMenu) + "__view") )
                                        && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                                        && subMenu != ResourceList.PAGE_OBJ_RENDERER
                                        && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                    			            && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                                        );

        // Pages flagged Austin-only are refused unless ctx.isAustin() is true, whatever privileges
        // the user holds.
        boolean invalidAustinOnlyPage = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

        if (invalidAccess || invalidAustinOnlyPage) {
            // indexOf("HELP_") != 0 means the id does not start with "HELP_", so help pages stay
            // viewable. Marking the context invalid does not stop processing: the header is still
            // written and the body is replaced by a warning.
            if (ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
                ctx.setValid(false);
            }
        }

        ctx.getGUIContext().setCurrentSubMenu( subMenu );

        // Read before any rendering; the activity log uses it as the acting company when
        // ctx.isAustin() is true.
        int targetCompanyId = ctx.getCompanyId();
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
      out.write("\n\n");
      out.write("<!-- i18n_begin by jdoe, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n");
      out.write("<!-- i18n_end by jdoe, 2004-07-19 -->\n\n");
      out.write("\n");
      out.write("\n");
  // Stays empty unless the GB18030_enabled setting is "on"; the value is then placed into the td
  // of the option-text popup built by show() below.
  String styleSTT="";
  if ((Configuration.getValue("GB18030_enabled","off")).equals("on")) {
 	styleSTT="style=\"font-family:\u5b8b\u4f53-18030\"";
  }
  
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by rroe, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      out.print( styleSTT );
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
// TIMER
AustinTimer timer = new AustinTimer();

// Splits the locale parameter on underscores into at most three parts. Example: "fr_CA" gives
// language fr, country CA and an empty variant. StringTokenizer skips empty tokens, so "_US" gives
// language "US", and any fourth part is ignored.
if (null != fRequest.getParameter("locale")) {
    String paraLocale = fRequest.getParameter("locale");
    String language = "";
    String country = "";
    String variant = "";
    StringTokenizer st = new StringTokenizer(paraLocale, "_");
    if (st.hasMoreTokens()) {
        language = st.nextToken();
        if (st.hasMoreTokens()) {
            country = st.nextToken();
            if (st.hasMoreTokens()) {
                variant = st.nextToken();
            }
        }
    }
    ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
}

// Should Log
if (( 1 & ctx.getSecurityContext().getLogFlag( ) ) == 1)
{
    int userId = ctx.getSecurityContext().getUserId();
    // Austin users are logged against the company the context is working in; all other users are
    // logged against the company of their own security context.
    int actingCompanyId = (ctx.isAustin()) ? targetCompanyId : ctx.getSecurityContext().getCompanyId();

    GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, actingCompanyId, subMenu, new java.util.Date()));
}

 
ctx.getLocalContext().setPage(subMenu); 

 ctx.getPerfLog().begin( "Page::Header::" + ctx.getPageURL(subMenu) ); 
 // The look is rebuilt before the head is written, so the stylesheet and paragraphs printed later
 // already use the requested look.
 if (null != fRequest.getParameter("display_look")) ctx.getGUIContext().buildLook(fRequest.getParameter("display_look")); 
      out.write("\n\n<html ");

// Right-to-left locales get dir="RTL" on the html element, which mirrors the whole page layout.
if( LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale() ))
{
      out.write(" dir=\"RTL\" ");

 }

      out.write(">\n<head>\n<title>");
      out.print( Tools.displayTitle(ctx, subMenu )  );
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

    // warnInterval is number of seconds to remind user about pending logout due to inactivity
    int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
    int warnInterval = maxInactiveInterval/6;
    
      // IE4 browsers submit a form to a hidden iframe to keep the session alive, while other
      // browsers open a small popup that asks for confirmation. If the time is not yet up, each
      // function re-arms its timer for the time still left, which is the threshold minus the time
      // since the last post.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (maxInactiveInterval - warnInterval) * 1000 );
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(warnInterval / 60) + ""}) );
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxInactiveInterval - warnInterval) * 1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxInactiveInterval - warnInterval) * 1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (maxInactiveInterval - warnInterval) * 1000 );
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(warnInterval / 60) + ""}) );
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxInactiveInterval - warnInterval) * 1000 );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxInactiveInterval - warnInterval) * 1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxInactiveInterval - warnInterval) * 1000 );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxInactiveInterval - warnInterval) * 1000 );
      out.write(");\n    }\n</script>\n\n");
      out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( UtilBean.getToolbarPos(ctx) );
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
 
        // *** QUICK BREAD CRUMBS ***
        StringBuffer sbTemp = new StringBuffer();
        StringBuffer sbPathname = new StringBuffer();
        TopMenu2 topMenu = ctx.getMenu(subMenu);
        IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(topMenu.getColorSchemeName());
        sbTemp.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
        sbPathname.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
        sbPathname.append("<b><font color='#111111'>");
        sbPathname.append(topMenu.getMainPageName(ctx));
        sbPathname.append("</font></b></td>");
        while (topMenu.getParentMenu() != null)
        {
             topMenu = topMenu.getParentMenu();
             // The top-level menu is shown by its menu name, and intermediate menus by the name of
             // their main page.
             String parentMenuName = ((null == topMenu.getParentMenu()) ? topMenu.getName() : topMenu.getMainPageName(ctx));
             StringBuffer sbTempCurPathname = sbPathname;
             sbPathname = new StringBuffer();
             sbPathname.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
             sbPathname.append(ctx.getPageURL(topMenu.getMainPageId()));                                       
             sbPathname.append("'><b><font color='#111111'>");
             sbPathname.append(parentMenuName);
             sbPathname.append("</font></b></a></td>");
             sbPathname.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
             sbPathname.append(sbTempCurPathname);
        }

        sbTemp.append(sbPathname);
        sbTemp.append( "</tr></table>" );

    // DOCK BAR CONTENT CONTAINER; all content must go into this container DIV!
    
      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n");

    // Enable recently visited pages
    
      out.write("<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
      // Pages flagged as addable register themselves in the left frame's recently-visited list;
      // the script checks each frame level for null, so the page still works when it is not opened
      // inside the expected frameset.
      if (ctx.getPageAddFlag(subMenu))
        {
             StringBuffer sbPopup = new StringBuffer();
		                  sbPopup.append( "<a class=popupMenu target=rightframe href=\"" ).append( ctx.getPageURL(subMenu) ).append( "\">" );
                          sbPopup.append( "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>" );
    
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( ctx.getPageId( subMenu ) );
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu );
      out.write("', '");
      out.print( StringUtils.escapeForJS(sbPopup.toString()) );
      out.write("');\n           }\n        }\n    }\n");
    }
      // Pushes the breadcrumb HTML into the parent window's path element, if one exists; sbTemp is
      // built only from single-quoted attributes so that it fits inside this double-quoted script
      // string.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print( sbTemp.toString() );
      out.write("\";\n    }\n}\n\n");
      out.write("</script>\n\n");
      // These hidden fields sit outside any form and carry the numeric page constant and the
      // string page id.
      out.println( "<input type=hidden name=pageId value='" + subMenu + "'>" );
      out.println( "<input type=hidden name=pageStr value='" + ctx.getPageId( subMenu ) + "'>" );
      ctx.getPerfLog().end( "Page::Header::" + ctx.getPageURL(subMenu) );
      ctx.getPerfLog().begin( "Page::Body::" + ctx.getPageURL(subMenu) );
 
       // The flag is set back to true because the context lives in the session; if it stayed
       // false, the next page would also be refused.
       if ( !ctx.isValid() ) 
       {
          out.println( ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1) );
          out.println( "You do not have privilege to access this page.<br>");
          out.println( ctx.getGUIContext().getLook().endParagraph() );
          ctx.setValid( true );
       } 
       else 
       {
      out.write("\n\n");
      // Localised messages for client-side rendering scripts, escaped so that quotes in a
      // translation cannot end the JavaScript string.
      out.write("<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n<script src=\"/js/includefiles/cynetra/inheritance_rule_console_jsp_include.jsp\" ></script>\n");
      out.write("\n\n");
 {
          // The back link from the request becomes the first button. Its form fields are written
          // between display() and endTableForm(), so they are submitted together with the rule
          // table form.
          BackLink bl = new BackLink(fRequest);

          ButtonList sb = new ButtonList();
          sb.addButton(ctx, bl);

          IConsole cons = new InheritanceRulesConsole(ctx, fRequest, (JspWriter)_jspx_out, subMenu);
          cons.startTableForm(true);
          cons.display();
          out.write( bl.getIntoForm() );
          cons.endTableForm();

          // blNext points back to this console and is handed to the action forms below, so the
          // user returns here after creating or editing a rule.
          BackLink blNext = bl.addNewLink(Tools.getURL(ctx, subMenu), ctx.getMessage(ResourceList.INHERITANCE_INFO_INHERITANCE_RULE_CONSOLE).toString(), "");      

          sb.addButton(new NewInheritanceRuleWA(ctx).getSubmit(true));

          // The Delete button appears only when the console shows rows. Its onclick runs del() and
          // returns false, so the button does not submit the form on its own.
          if (cons.getTotalRows() > 0)
          {
            sb.addButton(
                UtilBean.getSubmitButtonJS(ctx,
                                           ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG),
                                           "onclick='del(); return false;'",
                                           true,
                                           ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_DELETE).toString()));
          }
          
          out.println(ctx.getGUIContext().getLook().getScroller(subMenu, sb));

      out.write("\n\n");
      out.print( sb );
      out.write("\n\n");
      out.print( NewInheritanceRuleWA.getFormAndJS(ctx, blNext) );
      out.write("\n");
      out.print( EditInheritanceRuleWA.getFormAndJS(ctx, blNext) );
      out.write("\n");
      out.print( EditAttributeGroupWA.getFormAndJS(ctx, blNext) );
      out.write("\n\n");
      // del() needs at least one del_grp_ids checkbox to be ticked and a confirmation, then sets
      // doit to "del" and submits table_bean_form, the form drawn by the console.
      out.write("<script language=JavaScript>\n    function del()\n    {\n        var f = document.table_bean_form;\n        //if (checkAtLeastOneCheckBoxIsCheckedOrPopError(f.del_grp_ids, INHERITANCE_INFO_CHECK_INHERITANCE_RULES_TO_DELETE_JS))\n        //i18n_begin\n        if (checkAtLeastOneCheckBoxIsCheckedOrPopError(f.del_grp_ids, INHERITANCE_RULE_CONSOLE.CHECK_INHERITANCE_RULES_TO_DELETE_JS))\n        //i18n_end\n        {\n            //if (confirm(INHERITANCE_INFO_DELETE_SELECTED_INHERITANCE_RULES_JS))\n            //i18n_begin\n            if (confirm(INHERITANCE_RULE_CONSOLE.DELETE_SELECTED_INHERITANCE_RULES_JS))\n            //i18n_end\n            {\n                f.doit.value='del';\n                f.submit();\n            }\n        }\n    }\n</script>\n\n\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
 } // end form tag boundary
 }//end if isValid block 
 ctx.getPerfLog().end( "Page::Body::" + ctx.getPageURL(subMenu) );
      out.write("\n\n");
      out.write("<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
 
// The timer started before locale handling, so the server time covers everything written since
// then. Errors are only printed, so timing can never break the finished page.
try 
{
    timer.stop();
    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
    AustinPerformance.update(subMenu, timer.getDiff());
}
catch (Throwable e)
{
    e.printStackTrace();
}

      out.write("\n// alert(sPerformance);\n</script>\n\n");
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
 
    } //try
    catch (Throwable t)
    {
       // The default error output makes the top window load the static error page, which replaces
       // the partly written page in the browser.
       String logic_error_script = "<script language=\"JavaScript\">\n"
                                    + "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
                                    + "</script>\n";

        // Normal Exception Handler
        try
        {
            // Errors that are not AustinExceptions are logged to the jsp.footer logger, so
            // unexpected failures keep their stack trace.
            if (t instanceof common.error.AustinException == false)
                common.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", t);

            // The stack trace is shown in the page only when exception_visible is "true" and
            // ctx.isAustin() is true. Any failure while building it is swallowed, and the finally
            // still prints whichever script is set.
            if ("true".equals( common.util.Configuration.getValue( "exception_visible", "" ) ) && ctx.isAustin() )
            {
                CharArrayWriter writ = new CharArrayWriter(1000);
                PrintWriter pw = new PrintWriter(writ);
                t.printStackTrace(pw);
                logic_error_script = UtilBean.showError(ctx, writ.toString());
                pw.close();
            }

        }
        catch (Throwable tt) {}
        finally
        {
            out.println(logic_error_script);
        }
    }
    finally
    {
        try
        {
            // Page work is cleaned up first; the perf log is then written in a transaction of its
            // own and committed, or rolled back on failure, and the final cleanUp releases that
            // transaction either way.
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end( "Page::" + ctx.getPageURL(subMenu) );

            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
        }
        catch (Throwable err)
        {
            ctx.getDBContext().rollback();
            err.printStackTrace();
            common.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", err);
        }
        finally
        {
            ctx.getDBContext().cleanUp();
        }

        FuzaoThread.unregisterThread();
    }

    // Actions may have set a forward URL during this request. Its parameters are appended in
    // HashMap iteration order, the first after "?" and the rest after "&", for example {a=1, b=2}
    // gives "?a=1&b=2" in either order.
    if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
    {
        StringBuffer forwardParams = new StringBuffer("");
        HashMap hmForward = ctx.getGUIContext().getJSPForwardParams();

        if (null != hmForward && hmForward.size() > 0)
        {

            Set setForward = hmForward.entrySet();

            int i = 0;
            for (Iterator iForward = setForward.iterator(); iForward.hasNext(); i++)
            {
                Map.Entry me = (Map.Entry) iForward.next();
                String key = (String)me.getKey();
                String value = (String)me.getValue();

                if (i == 0)
                    forwardParams.append("?" +  key + "=" + value + "");
                else
                    forwardParams.append("&" + key + "=" + value + "");
            }
        }

        // The UTF-8 bytes are read back as ISO-8859-1, one char per byte, so "é" becomes two
        // chars. The forward URL is then cleared so that the session context does not forward
        // again on the next request.
        String redirectStr = ctx.getGUIContext().getJSPForwardURL() + new String(forwardParams.toString().getBytes("UTF-8"), "ISO8859-1");
        ctx.getGUIContext().setJSPForwardURL(null);

// out.clear() only works if the buffer has not been flushed yet; if it throws, the outer catch
// hands the error to handlePageException.
out.clear();pageContext.forward("" + redirectStr + "");
      return;
   }

      out.write("\n");
      out.write("\n");
      out.write("\n");
            } catch (Throwable t) {
              // Unbuffered output cannot be cleared, so clearBuffer is only called when a buffer
              // exists; handlePageException then reports the error.
              if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
              if (pageContext != null) pageContext.handlePageException(t);
            } finally {
              // Any tags left on the body-content stack are released, and then the page context
              // goes back to the factory, on every path out of the request.
              while (!_jspx_bodyContextStack.empty()) {
                ((Tag)_jspx_bodyContextStack.pop()).release();
              }
              if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
            }
      }
}
