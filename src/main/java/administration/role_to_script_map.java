/*
 * Serves a role-administration page that shows two list boxes and saves which named scripts are
 * mapped to one security role of the current company. Each request first obtains the
 * session-scoped AustinContext, sends unauthenticated users to the login page, and records whether
 * the user may view the page. It then writes a shared header, which includes a session-timeout
 * warning script and a breadcrumb path, and a body that differs by the "doit" parameter. With
 * "save", the body replaces the role's mappings in one transaction; otherwise it only renders the
 * lists. A footer then reports timings, writes the performance log, and performs any pending
 * forward.
 */
package administration;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.ScriptTypeEnum;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.gendb.GenSecRsmRoleToScriptMap;
import common.gendb.GenSecRsmRoleToScriptMapTable;
import common.interpreter.util.ScriptManager;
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
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;
import common.web.webobjects.controls.SelectInputCtrl;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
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

/**  role_to_script_map.jsp
*/

public class role_to_script_map extends HttpJspBase
    {


  public role_to_script_map( ) {
  }
  /**
   * Page resource id that keys every per-page lookup here: URL, page id, permission check, menu,
   * activity log and performance statistics.
   */
  static int subMenu =  ResourceList.PAGE_OBJ_ROLE_TO_SCRIPT_MAP ;

  /**
   * Shared by all requests to this servlet instance; set once by the guarded block in _jspService.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init()
        throws JspException {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Stack _jspxTagObjects = new Stack();


    try {
      // The unsynchronized test skips the lock on every later request, and the second test under
      // the lock stops two first requests from both running _jspx_init.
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
      // Standard JspFactory arguments: no error page URL, session required, an 8192-character
      // output buffer, and autoflush on. The buffer is what lets out.clear() discard earlier
      // output before a forward.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      out.write("<!--\n-- Northwind Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Northwind Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Northwind Ltd.\n-->\n\n");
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
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n");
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

      // These three headers keep browsers and proxies from caching the page, so each view re-reads
      // the mappings from the database.
      response.setHeader("Pragma","no-cache"); // HTTP 1.0
      response.setHeader("Expires","-1"); // HTTP 1.0
      response.setHeader("Cache-Control","no-cache"); // HTTP 1.1                                               

      out.write("\n\n");
      out.write("\n\n");

	  // Replaces the ISO-8859-1 content type set above with the configured charset. Output written
	  // so far is only buffered, so the new charset still applies.
	  response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);

      out.write("\n");
 // Assigned inside the session lock below. The error handler and the forward logic further down
 // also use it.
 AustinContext ctx = null; 
          {
            // Scope 3 is the session scope, so one AustinContext persists across every request of
            // a session. The lock stops two concurrent requests from each creating and storing a
            // separate context.
            synchronized (session) {
              ctx = (AustinContext) pageContext.getAttribute("ctx", 3);
              if (ctx == null){   
                try {
                  ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
                } catch (ClassNotFoundException exc) {
                  throw new InstantiationException(exc.getMessage());
                } catch (Exception exc) {
                  throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
                }
                        pageContext.setAttribute("ctx", ctx, 3);
              }
            }
          }
  out.write('\n');
 // ctx is persistent in session
          FuzaoRequest localrequest = new FuzaoRequest(request);
          // Yields null when the parameter is absent. Only a request carrying trigo_login
          // reinitializes the login data held in the context.
          String trigo_login = StringUtils.checkString(localrequest.getParameter("trigo_login"), null);
          if(null!=trigo_login)
          {
              //initialize the login context from the request
              ctx.initializeContextFromRequest(localrequest);
          }
          ISecurityAuthenticationHandler secCtx = (ISecurityAuthenticationHandler) ctx.getSecurityContext();
          // Unauthenticated requests never reach the page body. They are forwarded to the login
          // page instead.
          if (! secCtx.isValid())
          {
                  String forwardUrl = null;
              // A re-entry URL is kept only for the secure-invoker page or a login request. For
              // other cases the forward URL is reset to null, which clears any URL stored by an
              // earlier request.
              if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || trigo_login != null)
              {
                  // build a url that can be used to re-enter this page after login
                  forwardUrl = localrequest.getRequestURI() + "?" + localrequest.getQueryString();
              }
              ctx.getGUIContext().setJSPForwardURL(forwardUrl);
              out.write("\n");
              // Drops the buffered output, since a forward cannot follow content that has already
              // been written. The return then skips the rest of the page, but the outer finally
              // still releases the page context.
              out.clear();

              pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) +"");
              return;
          }

          try
          {
                  // Paired with FuzaoThread.unregisterThread in the footer finally block, so the
                  // registration is removed even when the page body throws.
                  FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
                  // The performance log lives in the session context. Resetting it clears entries
                  // left by an earlier request before the "Page::" timer starts; that timer is
                  // ended in the footer.
                  ctx.getPerfLog().reset();
                  ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

                  /**
                   * If this is not the set of exemptions, then privileged check
                   */
                  boolean permissionError =
                     subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE /* accesses NO_PRIVILEGE page requires login */
                  && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT	/* allow all users to access signout page */
                  && !(((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")))
                  /*  allows user to access their own company page */
                  &&  subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                  && subMenu != ResourceList.PAGE_OBJ_RENDERER
                  /* by pass in case user access item workflow step */
                  && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                              && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

                  /** Check for the page is accessible or not from Austin using Austin user only */
                  boolean austinOnlyError = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

                   //for special help page, all users can access

                  if ((permissionError || austinOnlyError)
                      && ctx.getPageId(subMenu).indexOf("HELP_") != 0 )
                  {
                      // The user stays on the page but is flagged invalid when the view permission
                      // is missing or the page is restricted to Austin users. A page id that
                      // starts with "HELP_" (indexOf == 0) is exempt from both checks. The body
                      // later shows a warning instead of the form.
                      ctx.setValid(false);
                  }
                      
          // Records this page as the current submenu in the GUI context. The menus drawn elsewhere
          // read this value.
          ctx.getGUIContext().setCurrentSubMenu( subMenu );

              // Used for the activity log below and reread before the save. The value comes from
              // the session context, not from the request.
              int companyId = ctx.getCompanyId(); 


      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("<!-- \n-- Northwind Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Northwind Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Northwind Ltd.\n--> \n");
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
      out.write("\n\n<!-- i18n_begin by rmarsh, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by rmarsh, 2004-07-19 -->\n\n");
      out.write("\n");
      out.write("\n");

///////////////////////////////////////////////////////////////////////////////
// JavaScript
// Font style for the popup shown by the JavaScript show() function
String fontstyle = "";
// The setting defaults to "off". Only the exact value "on" adds an inline font-family style to the
// cell of the popup built by the show() script.
if (Configuration.getValue("GB18030_enabled", "off").equals("on"))
{
	fontstyle = "style=\"font-family:宋体-18030\"";
}

      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by pwren, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      out.print(fontstyle);
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n");
      out.write("\n<script>var initialTime = (new Date()).valueOf();</script>\n");

    // Times the server-side work. It is stopped in the footer, where its difference is printed and
    // recorded per page.
    AustinTimer stopWatch = new AustinTimer();
        
    /**
     * Language
     */

    if(null != localrequest.getParameter("locale"))
    {
        // Splits the parameter on underscores into language, country and variant. For example,
        // "fr_CA" gives Locale("fr", "CA", ""). Missing parts stay empty, and tokens after the
        // third are ignored.
        String locstring = localrequest.getParameter("locale");
        String lang = "";
        String country ="";
        String variant="";
        StringTokenizer st = new StringTokenizer(locstring, "_");
        if(st.hasMoreTokens())
        {
            lang = st.nextToken();
            if(st.hasMoreTokens())
            {
                country = st.nextToken();
                if(st.hasMoreTokens())
                {
                    variant = st.nextToken();
                }
            }
        }
        // Changes the locale for the rest of the session, not just this request, because the
        // context is session-scoped.
        ctx.getLocaleContext().setLocale(new Locale(lang, country, variant));
    }

        
    /**
     * Log User Activity Info if needed
     */
    if((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1)
    {
        // Bit 0 of the user's log flag turns on activity logging. Each such request then inserts
        // one row naming this page and the current time.
        int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
        // For Austin users the company comes from the context's current company. For all other
        // users it is the company stored in their own user data.
        int companyId_p = ctx.isAustin() ? companyId : ((IUserData)ctx.getSecurityContext()).getCompanyId();
        GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity( userId, companyId_p, subMenu, new Date() ));
    }
    /**
     * Update the submenu
     */
    ctx.getLocalContext().setPage(subMenu);
    // This header timer is ended just before the body timer starts. Both are nested inside the
    // outer "Page::" timer.
    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

	// An optional display_look parameter rebuilds the look in the GUI context. The look's style
	// sheet is printed into the head just below.
	if( null != localrequest.getParameter("display_look"))
	{
		ctx.getGUIContext().buildLook(localrequest.getParameter("display_look"));
	}
		
      out.write("\n\n<html ");
      // For a bidirectional-script locale the html element gets dir="RTL", so the page lays out
      // right to left.
      if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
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
	// The interval is in seconds and defaults to 1800 when not configured. The warning window is
	// one sixth of it, so the default gives 300 seconds.
	int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
	int warning_interval = maxInactiveInterval/6;
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      // The script timers are in milliseconds. With the defaults, (1800 - 300) * 1000 = 1,500,000
      // ms, so the prompt comes 25 minutes after the last post, and the message shows 300 / 60 = 5
      // minutes. If the timer fires early, it is re-armed for the remaining time.
      out.print((maxInactiveInterval-warning_interval)*1000);
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(warning_interval/60) + ""}));
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval-warning_interval)*1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval-warning_interval)*1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((maxInactiveInterval-warning_interval)*1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(warning_interval/60) + ""}));
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval-warning_interval)*1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval-warning_interval)*1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval-warning_interval)*1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval-warning_interval)*1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

/////////////////////////////////////////////////////////////////////////////////////////

    StringBuffer pageTitle = new StringBuffer();
    StringBuffer menuPath = new StringBuffer();
    // The menu entry for this page is the starting point for both the page title cell and the
    // breadcrumb path built by the loop below.
    TopMenu2 trigoActiveMenu = ctx.getMenu( subMenu );
    IColorScheme color_scheme;
    color_scheme = ctx.getGUIContext().getColorScheme(trigoActiveMenu.getColorSchemeName());

    // The opening table tag goes first, and the finished title and path cells are appended to it
    // after the loop.
    menuPath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    /**
     * Print Page Title
     */
    pageTitle.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    pageTitle.append("<b><font color='#111111'>");
    pageTitle.append(trigoActiveMenu.getMainPageName(ctx));
    pageTitle.append("</font></b></td>");
        
    /**
     * Print Menu path
     */
    while(trigoActiveMenu.getParentMenu() != null)
    {
        // Each pass moves one level up the menu tree. The loop ends at the top menu, which has no
        // parent.
        trigoActiveMenu = trigoActiveMenu.getParentMenu();

        // The top menu is labelled by its name. Every intermediate menu is labelled by its main
        // page name.
        String theTitle = null == trigoActiveMenu.getParentMenu() ? trigoActiveMenu.getName():trigoActiveMenu.getMainPageName(ctx);
        // The cells gathered so far are kept, and each parent's link and separator are put in
        // front of them. For a page C under B under A, the result reads A, separator, B,
        // separator, C.
        StringBuffer newString = pageTitle;
        pageTitle = new StringBuffer();
        pageTitle.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='").append(ctx.getPageURL(trigoActiveMenu.getMainPageId())).
        append("'><b><font color='#111111'>")
        .append(theTitle)
        .append("</font></b></a></td>")
        .append("<td valign='middle'>"+ color_scheme.getSeparatorImgTag(ctx)+"</td>")
        .append(newString);
    }

    // The finished path is later written into the parent window's "path_of_active_page" element by
    // the script below.
    menuPath.append(pageTitle);
    menuPath.append("</tr></table>");


    
      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
    /**
     *  if trigo bookmarks page exists
     */
    if(ctx.getPageAddFlag(subMenu)){
        // Only pages flagged for adding get this link. It is handed to the left frame's
        // last-visited module after being escaped for JavaScript, but only if that nested frame
        // chain exists.
        String page_to_add_str =  "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>";
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      out.print(StringUtils.escapeForJS(page_to_add_str));
      out.write("');\n           }\n        }\n    }\n");
} // if(ctx.getPageAddFlag(subMenu))
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(menuPath.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");
      // Both hidden fields sit outside any form, so they are not submitted with the mapping form.
      out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
      out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");
    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
  // Resets the flag after printing the warning. The context is session-scoped, so an invalid flag
  // would otherwise carry over to the next page the user opens.
  if(!ctx.isValid()) { 
      out.println( ctx.getGUIContext().getLook().startParagraph( subMenu,"Warning",  -1 ));
      out.println("You do not have privilege to access this page.<br>");
      out.println( ctx.getGUIContext().getLook().endParagraph() );

// SET CTX BACK TO VALID
      ctx.setValid(true);
  }
  else {
      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
      // The submit script skips option 0 of the selected list, which is the header entry. It then
      // joins the remaining option values with commas into selected_script_names, so a selection
      // of x and y is sent as "x,y".
      out.write("\n\n<script language=\"JavaScript\">\n\n// given formobject, setup the form for submit by getting the values from individual objects\nfunction setupForSubmit()\n{\n    var formObj = document.submit_trigo_app_map_form;\n\n    var pos = 0;\n    var selected = new Array(formObj['selected_apps'].length - 1);\n\n    // go through the selected list of attributes\n    for (i=1; i < formObj['selected_apps'].length; i++)\n    {\n        selected[i-1] = formObj['selected_apps'].options[i].value;\n    }\n\n    formObj.selected_script_names.value = selected.toString();\n\n    formObj.submit();\n    return true;\n}\n\n</script>\n\n<!-- i18n_begin by rmarsh, 2004-07-17 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/perSelectListPlay_js_include.jsp\"></script>\n\n<!-- i18n_end -->\n\n<script src=\"/js/perSelectListPlay.js\">\n</script>\n\n");


    // Any value other than "save", including the "edit" default, only displays the current
    // mappings.
    String doit = StringUtils.checkString(localrequest.getParameter("doit"), "edit");
    String roleName = StringUtils.checkString(localrequest.getParameter("role_name"));
    int roleId = Checks.checkRoleId(localrequest.getParameter("role_id"));

    // The back link is the first button in the list. The commit button is added after the form is
    // written.
    BackLink backLink = new BackLink(localrequest);
    ButtonList buttons = new ButtonList();    
    buttons.addButton( ctx, backLink);


    // Refreshes the company id from the context before the save and the queries below use it.
    companyId = ctx.getCompanyId();


    // The save replaces the role's whole mapping set. It deletes every row for the company and
    // role, then inserts one row per comma-separated name. An empty selection therefore leaves the
    // role with no mappings.
    if ("save".equals(doit))
    {
        String msg = "";
        // The delete and all inserts share one transaction, so a failure in any insert also undoes
        // the delete through the rollback in the catch.
        ctx.getDBContext().useTransaction(true);
        try
        {
            String selected_script_names = StringUtils.checkString(localrequest.getParameter("selected_script_names"));
            StringTokenizer st = new StringTokenizer(selected_script_names, ",");

            companyId = ctx.getCompanyId();

            GenSecRsmRoleToScriptMapTable.delByRoleId(ctx, companyId, roleId);

            // Batch mode is switched on after the delete and before the insert loop.
            ctx.getDBContext().useBatch();

            while(st.hasMoreTokens())
            {

                String  script_name = st.nextToken();

                    GenSecRsmRoleToScriptMapTable.insert(ctx, new GenSecRsmRoleToScriptMap(companyId, roleId, script_name));

            }

            // Commits the delete and the inserts together. The success message and reload prompt
            // are built only after this succeeds.
            ctx.getDBContext().commit();

            msg = ctx.getMessage(ResourceList.SPEC_INFO_MAPPING_SUCCESSFULLY_UPDATED).toString();
            // Asks whether to reload the whole frameset. The new mappings may change what the rest
            // of the application shows for this role.
            out.println("<script>");
            out.println("if(confirm(\"" +ctx.getMessage(ResourceList.SECURITY_INFO_ROLE_TO_SCRIPT_MAP_MODIFIED).toString() +"\"))");
            out.println("{");
            out.println("  top.trigoReload();");
            out.println("}");
            out.println("</script>");
        }
        catch(Exception ex)
        {
            // Any failure during the save rolls back the transaction and sets the error message
            // instead of the success message.
            ctx.getDBContext().rollback();
            msg = ctx.getMessage(ResourceList.SECURITY_INFO_ERROR_SAVING_MAPPING).toString();
            ex.printStackTrace();
        }
        finally
        {
            // Runs after both success and failure, releasing the database context used by the
            // save.
            ctx.getDBContext().cleanUp();
        }
        // Prints whichever message the save produced, success or error.
        out.println(UtilBean.showResult(ctx, msg));
    }


      // The hidden fields make the next post a save for the same role. The role name is escaped
      // because it is written into a quoted attribute value.
      out.write("\n\n    <form method='post' name='submit_trigo_app_map_form'>\n    <input type=hidden name='doit' value='save'>\n    <input type=hidden name='selected_script_names'>\n    <input type=hidden name='role_name' value='");
      out.print(escapeHtml(roleName));
      out.write("'>\n    <input type=hidden name='role_id' value='");
      out.print(roleId);
      out.write("'>\n\n    ");

        // build arrays for dropdowns
        ScriptManager scriptManager = new ScriptManager(ctx);
        // Script names of the single type listed here. A null result just leaves this list empty
        // apart from the header entry added below.
        ArrayList avail_arr = new ArrayList();
        String[] scripts = scriptManager.getScriptNames(ScriptTypeEnum.TRIGO_APP_ENUM);
        if (scripts != null)
        {
            for (int i = 0; i < scripts.length; i++)
            {
                // add each script name to list
                avail_arr.add(scripts[i]);
            }
        }
        // The names are sorted before the header is inserted, so the header stays first and the
        // names follow in alphabetical order.
        Collections.sort(avail_arr);
        avail_arr.add(0, ctx.getMessage( ResourceList.SECURITY_INFO_AVAILABLE_APPLICATIONS ).toString() );
        String[] availlabels = (String[])avail_arr.toArray(Const.JAVA_LANG_STRING_EMPTY_ARRAY);
        // The labels array is copied before slot 0 is overwritten, so labels keep the header text
        // while values get "-1". For scripts "b" and "a", the labels are [header, a, b] and the
        // values are [-1, a, b].
        avail_arr.set(0, "-1");
        String[] availvalues = (String[])avail_arr.toArray(Const.JAVA_LANG_STRING_EMPTY_ARRAY);

        // Reads the scripts currently mapped to the role. The available list built above is not
        // filtered against these names.
        GenSecRsmRoleToScriptMap[] app_maps = GenSecRsmRoleToScriptMapTable.getByRoleId(ctx, ctx.getCompanyId(), roleId);
        ArrayList selected_arr = new ArrayList();
        if (app_maps != null)
        {
            for (int i = 0; i < app_maps.length; i++)
            {
                // add each mapped script name to list
                selected_arr.add(app_maps[i].getScriptName());
            }
        }
        // Same layout as the available list: sorted names behind a header entry whose value is
        // "-1".
        Collections.sort(selected_arr);
        selected_arr.add(0, ctx.getMessage( ResourceList.SECURITY_INFO_SELECTED_APPLICATIONS ).toString() );
        String[] selectedlabels = (String[])selected_arr.toArray(Const.JAVA_LANG_STRING_EMPTY_ARRAY);
        selected_arr.set(0, "-1");
        String[] selectedvalues = (String[])selected_arr.toArray(Const.JAVA_LANG_STRING_EMPTY_ARRAY);




    String[] oneRow;
    // The table caption includes the role name, which is escaped before it is placed into the
    // message.
    TableBean table = new TableBean(localrequest, ctx, subMenu,
            ctx.getMessage( ResourceList.SECURITY_INFO_APP_MAPPED_TO_ROLE, new Object[] {escapeHtml(roleName)} ).toString()
    ,1, null, null, "");

    // Holds one row with two cells, the available list and the selected list side by side.
    String [] allowArr = new String[2];
    SelectInputCtrl  ctrl1 = UtilBean.dropDownCtrl(ctx,
            "available_apps",
            availvalues,
            availlabels,
            "",
            "",
            false);
    // Size 15 makes the control a 15-row list box rather than a one-line drop-down.
    ctrl1.setSize(15);
    ctrl1.setStyle( 2 );

    SelectInputCtrl  ctrl2 = UtilBean.dropDownCtrl(ctx,
            "selected_apps",
            selectedvalues,
            selectedlabels,
            "",
            "",
            false);
    ctrl2.setSize(15);
    ctrl2.setStyle( 2 );

    allowArr[0] = ctrl1.toString();
    allowArr[1] = ctrl2.toString();
    // Adds the row holding the two list boxes to the table.
    table.addRow(allowArr);


    // The Add and Remove buttons run client-side list scripts and return false, so clicking them
    // moves options without submitting the form.
    StringBuffer strTemp = new StringBuffer();
    strTemp.append("<table><tr><td>");
    strTemp.append(  UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.PER_MAP_ADD),
        "onclick='copyOptionHorizUnique(document.submit_trigo_app_map_form." + "available_apps"+ ", document.submit_trigo_app_map_form." + "selected_apps"+", true); return false'", true));
    strTemp.append("</td>");
    strTemp.append("<td>");
    strTemp.append( UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.PER_MAP_REMOVE), "onclick='removeMultipleSelectedOption(document.submit_trigo_app_map_form." + "selected_apps" +"); return false'", true) );
    strTemp.append("</td></tr></table>");
    oneRow = new String [1];
    oneRow[0] = strTemp.toString();
    // The button row spans both list columns and is centered.
    table.addRow(oneRow, new String[] { "colspan='2' align=center" });


    // Printed inside the mapping form, so the selected_apps list that setupForSubmit reads belongs
    // to that form.
    out.println(
            table.displayTable()+"<p>");

      out.write("\n    ");
      // Writes the back link's own form fields before the form is closed.
      out.print(backLink.getIntoForm());
      out.write("\n    </form>\n    ");


    // The commit button submits nothing directly. It calls setupForSubmit, which fills
    // selected_script_names and then submits the form.
    buttons.addButton( UtilBean.getSubmitButtonJS(ctx, ctx.getImage( ResourceList.COMMON_IMAGE_COMMIT_BUTTON), ctx.getMessage( ResourceList.SECURITY_INFO_SAVE_APP_MAPPINGS ).toString(), "onclick='setupForSubmit(); return false'" , true, null ));


      out.write("\n   ");
      // The scroller is built from the same button list that is printed below it.
      out.print(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));
      out.write("\n   ");
      out.print(buttons);
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
  } // body

            // Ends the body timer started after the header. This runs for both the warning branch
            // and the mapping form.
            ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      // The client time is measured from the initialTime variable set in the page head up to this
      // point in the page.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

    try
    {
        // Timing failures are caught and only printed, so the footer and the closing tags are
        // still written.
        stopWatch.stop();
        out.println( "sPerformance += \"[Server (ms): " + stopWatch.getDiff() + "]\";"   );
        // Records this request's server time under the page id.
        AustinPerformance.update(subMenu, stopWatch.getDiff());
    }
    catch(Throwable tx)
    {
        tx.printStackTrace();
    }

      out.write("\n// alert(sPerformance);\n</script>\n\n");
      out.println( ctx.getGUIContext().getLook().displayBottomRow(subMenu));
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

          } catch (Throwable t) {
      // The default error output is a script that sends the top window to the static error page.
      // It is written in the finally block below even if building a detailed message fails.
      StringBuffer errorMessage = new StringBuffer();
      errorMessage.append("<script language=\"JavaScript\">\n");
      errorMessage.append("top.document.location.href = \"");
      errorMessage.append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR));
      errorMessage.append("\"\n");
      errorMessage.append("</script>\n");

      try {
        // Exceptions that are not AustinException are logged with their stack trace.
        if( !(t instanceof AustinException ) )
        {
            Logger.getLogger("jsp.footer").error("Not an AustinException", t);
        }

        // Only when exception_visible is "true" and the user is an Austin user is the redirect
        // replaced by the formatted stack trace.
        if( "true".equals(Configuration.getValue("exception_visible", "")) &&  ctx.isAustin() )
        {

            CharArrayWriter caw = new CharArrayWriter (1000);
            PrintWriter pw = new PrintWriter(caw);
            t.printStackTrace(pw);
            errorMessage = new StringBuffer();
            errorMessage.append( UtilBean.showError(ctx, caw.toString()) );
            pw.close();
        }
      } catch (Throwable tt) {
      } finally {

    // Write the error output.
    out.println(errorMessage.toString());
      }
    } finally {

    try
    {
        // Footer cleanup that runs whether or not the page body threw. It ends the outer timer and
        // dumps the performance log inside its own transaction, which is committed, or rolled back
        // if any step fails.
        ctx.getDBContext().cleanUp();
      ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
        ctx.getDBContext().useTransaction();
      ctx.getPerfLog().dump();
          ctx.getDBContext().commit();
    }
    catch(Throwable ex)
    {
        ctx.getDBContext().rollback();
        ex.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", ex);
    }
    finally
    {
        ctx.getDBContext().cleanUp();
    }

  // Removes the registration made by registerJSP before the page body started.
  FuzaoThread.unregisterThread();

    }

      // A forward requested through the GUI context is performed after the page has rendered. The
      // buffered output is discarded and the request goes to the stored URL.
      if (null!=ctx && null!=ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
      {
          StringBuffer queryString = new StringBuffer("");
          // The parameters are joined in HashMap iteration order, so their order is not fixed. For
          // {a=1, b=2} the result may be "?a=1&b=2" or "?b=2&a=1".
          HashMap parms = ctx.getGUIContext().getJSPForwardParams();
          if (null != parms && parms.size() > 0)
          {
              int i = 0;
              Iterator it = parms.entrySet().iterator();
              while(it.hasNext())
              {
                  Map.Entry me = (Map.Entry)it.next();
                  String nam = (String) me.getKey();
                  String val = (String) me.getValue();
                  if (i == 0)
                  { queryString.append("?" + nam + "=" + val + ""); }
                  else
                  { queryString.append("&" + nam + "=" + val + ""); }
                  i++;
              } // while(it.hasNext())
          }
          // The query string's UTF-8 bytes are reread as ISO8859-1 characters, so non-ASCII
          // parameter values are passed on as raw byte values.
          String forwardUrl = ctx.getGUIContext().getJSPForwardURL()
              + new String(queryString.toString().getBytes("UTF-8"),"ISO8859-1") ;
          // Clears the stored URL so the next request through this context does not forward again.
          ctx.getGUIContext().setJSPForwardURL(null);
          out.clear();
          pageContext.forward(forwardUrl);
          return;
      }
      out.write("\n");
      out.write("\n");
      out.write("\n");

    } catch (Throwable t) {
      // Discards any partial output and hands the throwable to the JSP runtime's page exception
      // handling.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Releases any tag handlers left on the stack and returns the page context to the factory,
      // including after the early returns for login and forward.
      while (!_jspxTagObjects.empty()) {
        ((Tag) _jspxTagObjects.pop()).release();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
     
  

  //////////////////////////////////////////////////////////////////////////////
  // FUNCTIONS
  //
  //////////////////////////////////////////////////////////////////////////////

  // Escapes a value for use inside an HTML attribute.
  private static String escapeHtml(String value) {
      // A null input returns null. Each of & < > " ' is replaced by its entity, so a'b& becomes
      // a&#39;b&amp; and can sit inside a single- or double-quoted attribute.
      if (value == null) {
          return null;
      }
      // Starts with capacity for the input length and grows as entities make the output longer.
      StringBuffer escaped = new StringBuffer(value.length());
      for (int i = 0; i < value.length(); i++) {
          char c = value.charAt(i);
          switch (c) {
              case '&': escaped.append("&amp;"); break;
              case '<': escaped.append("&lt;"); break;
              case '>': escaped.append("&gt;"); break;
              case '"': escaped.append("&quot;"); break;
              case '\'': escaped.append("&#39;"); break;
              default: escaped.append(c);
          }
      }
      return escaped.toString();
  }
}
