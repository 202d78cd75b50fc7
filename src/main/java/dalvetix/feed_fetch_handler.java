/*
 * Renders the page for fetching one import feed. It first loads or creates the session context,
 * sends users who are not logged in to the login page, and checks view access for the page. It
 * then writes the common header: scripts, the session-keepalive timer and the breadcrumb path.
 * Next it reads the feed's data source. For document-store and pull-FTP sources it schedules an
 * immediate fetch job. For web-push sources it shows an upload form, and for any other type it
 * shows an error. One session-scoped context carries security, locale, GUI, database and
 * performance-log state through every step. Nested finally blocks clean up the database state,
 * save the performance log and release the page context, whether or not an error occurred.
 */
package dalvetix;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.scheduler.common.Job;
import com.ibm.ccd.scheduler.common.Schedule;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.DataSourceBean;
import common.context.AustinContext;
import common.enum_.gen.DataSourceEnum;
import common.enum_.gen.DataSourceTypeEnum;
import common.enum_.gen.ScheduleTypeEnum;
import common.error.AustinException;
import common.gendb.GenCtgFeeFeedTable;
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
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

/**
 * Servlet page class whose single request method builds the whole screen. The static fields
 * identify this page to the shared context helpers.
 */
public class feed_fetch_handler extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase {
	
	/**
	 * Page identifier passed to nearly every context call in this class: the access check, title,
	 * URL, performance-log keys, activity log, menu lookup and bookmark link.
	 */
	static int subMenu = ResourceList.PAGE_OBJ_FEED_FETCH_HANDLER;
	
	static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/connectivity/jsp/feed_fetch_handler.jsp#1 $";
	static final String cvsTagName = "$Name:  $";
	


  /**
   * Called once per class load from the guarded block at the start of _jspService. Its body is
   * empty, so the guard only ends up setting the flag.
   */
  public final void _jspx_init()
        throws org.apache.jasper.runtime.JspException {
  }

  /**
   * Produces the response in one pass over the page writer, which has an 8192-character buffer.
   * Any redirect to login or forward is done with out.clear() followed by forward and return, so
   * nothing written before it is sent. Two nested try blocks separate page-level errors, which end
   * in an error script, from servlet-level errors, which go to handlePageException.
   */
  public void _jspService(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {
    javax.servlet.jsp.JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    javax.servlet.http.HttpSession session = null;
    javax.servlet.ServletContext application = null;
    javax.servlet.ServletConfig config = null;
    javax.servlet.jsp.JspWriter out = null;
    Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    // Tags on this stack are popped and released in the outer finally block.
    java.util.Stack _jspx_bodyTagInstanceManager = new java.util.Stack();


    
    try {
      // Double-checked initialisation on the static flag. Only the first request runs _jspx_init,
      // and the synchronized block keeps two first requests from both running it.
      if (_jspx_inited == false) {
          synchronized (this) {
        if (_jspx_inited == false) {
          _jspx_init();
          _jspx_inited = true;
        }
          }
      }
      _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments: no error page URL, a session is required, an 8192-character buffer, and
      // auto-flush on. Because of the buffer, the header and content-type calls below still take
      // effect after the blank lines are written.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      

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
out.write("\n");
out.write("\n");
out.write("\n\n");
out.write("\n");
out.write("\n\n");
out.write("\n");
out.write("\n\n\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
        // Tells the browser and proxies not to cache the page, so each visit re-runs the access
        // check and reschedules nothing from a stale copy.
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "-1");
        response.setHeader("Cache-Control", "no-cache");
out.write("\n\n");
out.write("\n\n");
      
        // Replaces the content type set above with the configured charset. This works because the
        // buffered response has not been committed yet.
        response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

out.write("\n");
 
    AustinContext ctx = null;  
    // Locks on the session so two parallel requests from one user cannot each create a context.
    // The first one creates the context and stores it under "ctx" in session scope, and later
    // requests reuse it.
    synchronized (session) { 
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null) {
            try {
                ctx = (AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
            } catch (ClassNotFoundException exc) {
                throw new InstantiationException(exc.getMessage());
            } catch (Exception exc) {
                throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
            }
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
    }
out.write("\n");
  
    FuzaoRequest fuzaorequest = new FuzaoRequest(request);
    // When the trigo_login parameter yields a value, the context is re-initialised from this
    // request before the login check. This lets a link carry its own login data.
    String forceLogin = StringUtils.checkString(fuzaorequest.getParameter("trigo_login"), null);
    if (null != forceLogin) {
        ctx.initializeContextFromRequest(fuzaorequest);
    }
        
    
    // Not logged in. A return URL with the query string is stored only for the secure-invoker page
    // or a forced login; otherwise null is stored, so login will not return here. The request is
    // then forwarded to the login page.
    if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
        String urlWithParams = null;
        if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != forceLogin) {
            urlWithParams = ((javax.servlet.http.HttpServletRequest)fuzaorequest).getRequestURI() + "?" + ((javax.servlet.http.HttpServletRequest)fuzaorequest).getQueryString();
        }
        ctx.getGUIContext().setJSPForwardURL(urlWithParams);
        
out.write("\n");
 // The buffer is cleared so that only the login page's output is sent. The return makes the outer
 // finally release the page context.
 out.clear(); pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + ""); return;

    } 
    
    // Page-level work. Any Throwable from here on is turned into the error script in the catch
    // below, and the inner finally always saves the performance log.
    try {
        // Tied to FuzaoThread.unregisterThread() in the inner finally, so the thread registration
        // lasts exactly one request.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

        boolean accessDenied = false;
        boolean austinOnly = false;
                    
        // The view right is looked up as the page id plus "__view". The no-privilege and sign-out
        // pages skip the check. If the check fails, the admin effective-company, renderer and
        // workflow-step pages are still let through; for example, a user without the view right on
        // the renderer page keeps accessDenied false.
        if (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
            && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
            && !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")))
        {
        
            if (subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                || subMenu == ResourceList.PAGE_OBJ_RENDERER
                || subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT
               )
            {
                accessDenied = false;
            }
           else {
                accessDenied = true;
           }                    
        }
        
        // A page flagged Austin-only is blocked for any user whose context is not Austin, even
        // when the view right is held.
        austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
        // indexOf(...) == 0 means the page id starts with "HELP_". Such pages stay valid even when
        // access is denied. Otherwise the context is marked invalid, and the body below prints a
        // warning instead of the page.
        if ((accessDenied || austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) { // help pages stay open
            ctx.setValid(false);
        }
        ctx.getGUIContext().setCurrentSubMenu(subMenu);

        // Effective company of the context. It is used for the activity log of Austin users and to
        // scope the data-source lookup.
        int coId = ctx.getCompanyId();
        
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
            

  // With GB18030_enabled set to "on", the popup cell gets a GB18030 font-family attribute. With
  // any other value, or with the default "off", the attribute is left empty.
  String style=""; 
  String sCodeset = Configuration.getValue("GB18030_enabled","off");			
 
  if(sCodeset.equals("on")) 		
	style="style=\"font-family:宋体-18030\"";  

out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
out.write("\n<script language=\"JavaScript\">\n");
out.write("    var pagectx = new Object();\n");
out.write("    // i18n_begin by asmith, 2004-07-12\n");
// The popup shows the full text of the selected option of a select box. It is first shown at zero
// width only to read scrollWidth, then hidden, and shown again at that width next to the mouse
// position.
out.write("    var oPopup = window.createPopup();\n");
out.write("function show(obj)\n");
out.write("{   \n");
out.write("    \n");
out.write("    var display='<table><tr><td nowrap ");
out.print(style);
out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n");
out.write("    display+=obj.options[obj.selectedIndex].text;\n");
out.write("    display+='</td></tr></table>';\n");
out.write("    oPopup.document.body.innerHTML =display; \n");
out.write("    var popupBody = oPopup.document.body; \n");
out.write("    // The following popup object is used only to detect what height the\n");
out.write("    // displayed popup object should be using the scrollHeight property.\n");
out.write("    // This is important because the size of the popup object varies\n");
out.write("    // depending on the length of the definition text. This first\n");
out.write("    // popup object is not seen by the user.\n");
out.write("    oPopup.show(0, 0, 0, 25); \n");
out.write("    var realWidth= popupBody.scrollWidth;\n");
out.write("    // Hides the dimension detector popup object.\n");
out.write("    oPopup.hide(); \n");
out.write("    \n");
out.write("    var lefter2 = event.offsetY+0;\n");
out.write("    var topper2 = event.offsetX+0; \n");
out.write("    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n");
out.write("}\n");
out.write("//i18n_end\n");
out.write("</script>\n");
out.write("\n");
out.write("\n<script>var initialTime = (new Date()).valueOf();</script>\n");

    /*
     * Set current session language.
     */
    com.ibm.ccd.perf.common.AustinTimer timer = new com.ibm.ccd.perf.common.AustinTimer();
    // The session locale changes only when a locale parameter is present. Its tokens are split on
    // "_": for example, "fr_CA" gives language fr, country CA and an empty variant, and "de" gives
    // only the language. The timer created just above measures server time until the footer.
    String localeParam = fuzaorequest.getParameter("locale");
    if (null != localeParam) {
        String lang = "";
        String country = "";
        String var = "";
        StringTokenizer st = new StringTokenizer(localeParam, "_");
        if (st.hasMoreTokens()) {
            lang    = st.nextToken();
            if (st.hasMoreTokens()) {
                country = st.nextToken();
                if (st.hasMoreTokens()) {
                    var = st.nextToken();
                }
            }
        }
        ctx.getLocaleContext().setLocale(new Locale(lang, country, var));
    }
    

    // Only the lowest bit of the user's log flag turns on activity logging. For example, a flag of
    // 3 logs this page view and a flag of 2 does not.
    if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1) 
    {
        int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
        int sesLogCompanyId;
        // An Austin user is logged against the effective company they are working in; any other
        // user is logged against their own company.
        if (ctx.isAustin()) {
            sesLogCompanyId = coId;                         // when Austin person logs in, we should log it for the effective company;
        }
        else {
            sesLogCompanyId = ((IUserData)ctx.getSecurityContext()).getCompanyId();    // for regular user, we log it for his company;
        }
        GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, sesLogCompanyId, subMenu, new Date()));
    }

    ctx.getLocalContext().setPage(subMenu);

    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
    
    // The display_look parameter rebuilds the GUI look before the header is written, so the style
    // sheet and paragraph markup below use the new look.
    if (null != fuzaorequest.getParameter("display_look")) {
        ctx.getGUIContext().buildLook(fuzaorequest.getParameter("display_look"));
    }
    

out.write("\n\n<html ");
// Sets right-to-left direction on the html element when the session locale belongs to a bidi
// region.
if (common.util.LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())){
out.write(" dir=\"RTL\" ");
}
out.write(">\n");
out.write("<head>\n");
out.write("<title>");
out.print(Tools.displayTitle(ctx, subMenu));
out.write("</title>\n");
out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print(Const.CHARSET_VALUE);
out.write("\">\n");
out.write("\n");
out.print(UtilBean.getHeadFont());
out.write("\n");
out.write("<script src=\"/js/tools.js\"></script>\n");
out.write("\n");
out.write("\n");
out.write("<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n");
out.write("<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n");
out.write("<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n");
out.write("\n");
out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n");
out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n");
out.write("\n");
out.write("<script>\n");
out.write("function nyi() { alert('not yet implemented');}\n");
out.write("Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n");
out.write("//Menu.prototype.mouseHoverDisabled = true;\n");
out.write("Menu.prototype.showTimeout = 250;\n");
out.write("Menu.prototype.closeTimeout = 250;\n");
out.write("</script>\n");
out.write("\n");
out.write("\n");
out.write("\n\n");
out.print(ctx.getGUIContext().getLook().getStyleSheet());
out.write("\n\n");
out.print(UtilBean.getAppFont(ctx));
out.write("\n\n");

    /* display a dialog which will try and extend the server session */
                    
    int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800); /* in seconds */

    // The warning comes one sixth of the timeout before expiry. With the default 1800 seconds,
    // popupInterval is 300, so the script waits (1800-300)*1000 = 1,500,000 ms and the message
    // shows 300/60 = 5 minutes.
    int popupInterval = maxInactiveInterval/6; /* one sixth of the session timeout */
    


out.write("\n");
out.write("<script language=\"JavaScript\">\n");
out.write("\n");
out.write("\n");
out.write("    setLastPostTime();\n");
// IE4 variant. If the time since the last post has reached the threshold, it asks the user and
// submits the hidden form, then re-arms the timer for a full period. Otherwise it re-arms for only
// the remaining time.
out.write("    function resetTrigoSessionIE4()\n");
out.write("    {\n");
out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
out.write("        if (timeSinceLastPost >= ");
out.print((maxInactiveInterval-popupInterval)*1000);
out.write(")\n");
out.write("        {\n");
out.write("            if (window.confirm(\"");
out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {"" + (popupInterval/60)} ));
out.write("\"))\n");
out.write("            {\n");
out.write("                var f = document.reset_session_form;\n");
out.write("                f.submit();\n");
out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((maxInactiveInterval-popupInterval)*1000);
out.write(");\n");
out.write("            }\n");
out.write("        }\n");
out.write("        else\n");
out.write("        {\n");
out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((maxInactiveInterval-popupInterval)*1000);
out.write("-timeSinceLastPost);\n");
out.write("        }\n");
out.write("    }\n");
out.write("\n");
// Variant for other browsers. It opens a small popup window and writes into it a form posting to
// /blank.jsp plus a confirm script. On confirm, that script submits the form and re-arms the timer
// through opener.
out.write("    function resetTrigoSessionPopup(a) {\n");
out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
out.write("        if (timeSinceLastPost >= ");
out.print((maxInactiveInterval-popupInterval)*1000);
out.write(")\n");
out.write("        {\n");
out.write("            h = 100;\n");
out.write("            w = 100;\n");
out.write("            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n");
out.write("            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n");
out.write("            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n");
out.write("                \n");
out.write("            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n");
out.write("            reset_session_window.document.writeln('<html><body>');\n");
out.write("            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n");
out.write("            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n");
out.write("            reset_session_window.document.writeln('    if (window.confirm(\"");
out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {"" + (popupInterval/60)} ));
out.write("\"))');\n");
out.write("            reset_session_window.document.writeln('    {');\n");
out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((maxInactiveInterval-popupInterval)*1000);
out.write(");');\n");
out.write("            reset_session_window.document.writeln('    }');\n");
out.write("            reset_session_window.document.writeln('<\\/script>');\n");
out.write("            reset_session_window.document.writeln('</body></html>');\n");
out.write("            reset_session_window.close();\n");
out.write("        }\n");
out.write("        else\n");
out.write("        {\n");
out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((maxInactiveInterval-popupInterval)*1000);
out.write("-timeSinceLastPost);\n");
out.write("        }\n");
out.write("    }\n");
out.write("\n");
// Picks the variant from the IE4 flag. The IE4 branch first writes a hidden iframe and a form
// targeted at it, so the keepalive submit does not navigate the visible page.
out.write("    if (IE4)\n");
out.write("    {\n");
out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((maxInactiveInterval-popupInterval)*1000);
out.write(");\n");
out.write("    }\n");
out.write("    else\n");
out.write("    {\n");
out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((maxInactiveInterval-popupInterval)*1000);
out.write(");\n");
out.write("    }\n");
out.write("</script>\n");
out.write("\n");
out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n");
out.write("\n");
out.print(UtilBean.getToolbarPos(ctx));
out.write("\n");
out.write("\n");
out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n");
out.write("\n");
out.write("<style type=\"text/css\">\n");
out.write(".coolButton\t{width: 20; height: 20; margin: 1px;}\n");
out.write("</style>\n");
out.write("\n");
out.write("</head>\n");
out.write("\n");
out.write("<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    // Builds the breadcrumb from the current menu up to the root. Each parent is prepended to
    // pathRight, so the root ends up first and the current page name, bold and not a link, ends up
    // last.
    StringBuffer path = new StringBuffer();
    StringBuffer pathRight = new StringBuffer();
    TopMenu2 pathMenu = ctx.getMenu(subMenu);
    // The color scheme of the current page's menu supplies the separator image placed between
    // breadcrumb entries.
    IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(pathMenu.getColorSchemeName());
    
    path.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    pathRight.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    pathRight.append("<b><font color='#111111'>");
    pathRight.append(pathMenu.getMainPageName(ctx));
    pathRight.append("</font></b></td>");

    while (null != pathMenu.getParentMenu()) {
        pathMenu = pathMenu.getParentMenu();
        String menuLabel;
        // The root menu shows its own name, and every other ancestor shows the name of its main
        // page. For page C under B under root A, the result is link(A), separator, link(B),
        // separator, then C.
        if (null == pathMenu.getParentMenu()) {
            menuLabel = pathMenu.getName();
        } else {
            menuLabel = pathMenu.getMainPageName(ctx);
        }
        // Keeps the crumbs built so far and starts a new buffer, so this ancestor's cell and
        // separator come before them.
        StringBuffer sb = pathRight; pathRight = new StringBuffer();
        pathRight.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        pathRight.append(ctx.getPageURL(pathMenu.getMainPageId()));
        pathRight.append("'><b><font color='#111111'>");
        pathRight.append(menuLabel);
        pathRight.append("</font></b></a></td>");
        pathRight.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
        pathRight.append(sb);
    }
    path.append(pathRight);
    path.append("</tr></table>");
    
    out.write("\n");
out.write("\n");
out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n");
out.write("\n");
out.write("<script language='JavaScript'>\n");
out.write("\n");
out.write("var page_bookmark_mylinks_extra = '';\n");
out.write("var page_bookmark_mylinks_title = '';\n");
out.write("var page_bookmark_mylinks_submenu_id = '';\n");

    // For pages flagged as bookmarkable, the script tells the left frame's LastVisitedModule to
    // add a link to this page. It walks top.frames[0].frames[0].frames[0] and stops quietly if any
    // level is missing.
    if (ctx.getPageAddFlag(subMenu)) {
        String pageTitle = ctx.getPageTitle(subMenu);
        String link = ctx.getPageURL(subMenu);                                 
        String content = "<a class=popupMenu target=rightframe href=\"" + link + "\">" +
                              "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + pageTitle + "</td></a>";

out.write("\n");
out.write("   page_bookmark_mylinks_submenu_id = '");
out.print(ctx.getPageId(subMenu));
out.write("';\n");
out.write("   var trigoframe = top.frames[0];\n");
out.write("    if (trigoframe != null)\n");
out.write("    {\n");
out.write("        var contentframe = trigoframe.frames[0];\n");
out.write("        if (contentframe != null)\n");
out.write("        {\n");
out.write("           var leftfrm = contentframe.frames[0];\n");
out.write("           if (leftfrm != null\n");
out.write("               && leftfrm.LastVisitedModule != null\n");
out.write("               && leftfrm.LastVisitedModule.instance != null)\n");
out.write("           {\n");
out.write("               leftfrm.LastVisitedModule.instance.addLink('");
out.print(subMenu);
out.write("', '");
out.print(StringUtils.escapeForJS(content));
out.write("');\n");
out.write("           }\n");
out.write("        }\n");
out.write("    }\n");

    }
    


out.write("\n");
out.write("\n");
out.write("if (window.parent)\n");
out.write("{\n");
out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
out.write("    {\n");
// The breadcrumb HTML is placed into the parent document's path_of_active_page element, but only
// when the page has a parent window that contains that element.
out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print(path.toString());
out.write("\";\n");
out.write("    }\n");
out.write("}\n");
out.write("\n");
out.write("</script>\n");
out.write("\n");

    // These hidden fields carry the numeric page id and the page id string for the page's scripts.
    out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
    out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu)+ "'>");

    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

    /**************************************************************************************************************
     * Body
     **************************************************************************************************************/

    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

    // Shows the warning instead of the body when the checks above marked the context invalid.
    // Validity is then reset because the context lives in the session; otherwise the next page
    // would also be refused.
    if (!ctx.isValid()) {
        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
        out.println("You do not have privilege to access this page.<br>");
        out.println(ctx.getGUIContext().getLook().endParagraph());
        ctx.setValid(true);
    }
    else {
    

out.write("\n");
out.write("\n");
out.write("<script>\n");
// Exposes the localised sync-fail and item-modified messages to client scripts. They are escaped
// so they are safe inside double-quoted JavaScript strings.
out.write("function smartrenderer()\n");
out.write("{\n");
out.write("  this.SYNC_FAIL_JS = \"");
out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
out.write("\";\n");
out.write("  this.ITEM_MODIFIED_JS = \"");
out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
out.write("\";\n");
out.write("  return this;\n");
out.write("}\n");
out.write("\n");
out.write("var  SMARTRENDERER = smartrenderer();\n");
out.write("</script>\n");

/*********************************************************************************
 * Main page script.
 *********************************************************************************/

out.write("\n\n<script language=\"JavaScript\">\n");
// Puts the schedule id into status_sch_form, which is written after the branches below, and
// submits it to the schedule popup page. It returns true, so the calling link also returns false
// to cancel its own navigation.
out.write("function check_status_form(id) {\n");
out.write("    document.status_sch_form.sch_id.value = id;\n");
out.write("    document.status_sch_form.submit();\n");
out.write("    return true;\n");
out.write("}\n");
// Collects validation messages for the file field. An empty result allows the upload; otherwise
// the errors are shown and the submit is cancelled.
out.write("function check_upload_file() {\n");
out.write("\n");
out.write("    var s = \"\";\n");
out.write("    var f = document.upload_file;\n");
out.write("\n");
out.write("    s += checkText(f.file, \"");
out.print(ctx.getMessage(ResourceList.FILE_INFO_FILE).toString());
out.write("\");\n");
out.write("\n");
out.write("    if (s == \"\") {\n");
out.write("        return true;\n");
out.write("    } else {\n");
out.write("        showFormError(s);\n");
out.write("        return false;\n");
out.write("    }\n");
out.write("\n");
out.write("}\n");
out.write("</script>\n");

    // mainpageBackLink points to the feeds main page under the import-console label. Both forms
    // below embed it, so the pages they post to can link back.
    BackLink bl = new BackLink(fuzaorequest);
    BackLink mainpageBackLink = bl.addNewLink(Tools.getURL(ctx, ResourceList.PAGE_OBJ_FEEDS_MAIN), " " + ctx.getMessage(ResourceList.FILE_INFO_IMPORT_CONSOLE).toString(), "");

    StringUtils.checkString(fuzaorequest.getParameter("doit"), "-1");
    // feed_id, ds_id and job_id go through the Checks parsers. feed_name defaults to "-1" and is
    // HTML-escaped, because it is placed into paragraph titles.
    int feedId = Checks.checkFeedId(fuzaorequest.getParameter("feed_id"));
    String feedName = escapeHtml(StringUtils.checkString(fuzaorequest.getParameter("feed_name"), "-1"));
    int dataSourceId = Checks.checkDataSourceId(fuzaorequest.getParameter("ds_id"));
    int jobId = Checks.checkJobId(fuzaorequest.getParameter("job_id"));
    
    // The feed's file spec id is loaded here so the upload form can send it along with the feed
    // id.
    int fileSpecId = GenCtgFeeFeedTable.getById(ctx, feedId).getFileSpecId();
        
    DataSourceBean dsData = new DataSourceBean(ctx, coId);
    // If loading the data source fails, an error line is printed but the page goes on, and the
    // type and name are then read from the bean as it stands.
    try {
        dsData.getById(dataSourceId); // Get the feed associated datasource
    } catch (Exception e) {
        out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.DATASOURCE_INFO_ERROR_RETRIEVING_INFORMATION_ABOUT_THE_DATA_SOURCE).toString()));
    }
    String strDatasourceType = dsData.get(DataSourceEnum.SOURCE_TYPE_ENUM.db);
    String strDatasourceName = dsData.get(DataSourceEnum.SOURCE_NAME_ENUM.db);

    // Document-store and pull-FTP sources are fetched by the server, so a job run is scheduled.
    // Web-push sources need the user to upload the file, and other types are refused.
    if (strDatasourceType.equals(DataSourceTypeEnum.DOC_STORE_ENUM.db) || strDatasourceType.equals(DataSourceTypeEnum.PULL_FTP_ENUM.db) ) {
        
        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, feedName + ": " + strDatasourceName + ctx.getMessage(ResourceList.FILE_INFO_FETCH_FROM_DOCUMENT_STORE).toString(), -1));

        // Loading the job, adding an immediate "Automatic Fetch" schedule with id -1 and inserting
        // the job run in one transaction. Any exception rolls all of it back, and the finally
        // always cleans up the database state.
        ctx.getDBContext().useTransaction();
        try{ 
            Job job = Job.getById (ctx, jobId);
            Schedule sch = new Schedule(ctx, -1, "Automatic Fetch", ScheduleTypeEnum.IMMEDIATE_ENUM);
            job.addSchedule(sch);
            job.insertToDb();
        
            ctx.getDBContext().commit();
            
            // The three message arguments fill the resource message's placeholders: "/b", then an
            // opening link that calls check_status_form with the new schedule id, then the closing
            // tag.
            out.println(ctx.getMessage(ResourceList.FILE_INFO_FEED_FETCH_HAS_BEEN_SCHEDULED_FOR_AN_IMMEDIATE_FETCH, new Object[] {"/b", " <a href='' onClick='check_status_form(\"" + sch.getScheduleId() + "\");  return false'>", "</a>"}).toString());
        } catch (Exception e) {
            ctx.getDBContext().rollback();
            out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.FILE_ERROR_COULD_NOT_SCHEDULE_JOB_FOR_RUNNING_IMMEDIATELY).toString()));
        } finally {
            ctx.getDBContext().cleanUp();
        }
        out.println(ctx.getGUIContext().getLook().endParagraph());
    } else if (strDatasourceType.equals(DataSourceTypeEnum.PUSH_WWW_ENUM.db)) {
        
out.write("\n\n\n");
out.print(ctx.getGUIContext().getLook().startParagraph(subMenu, feedName + ":" + ctx.getMessage(ResourceList.FILE_INFO_MANUAL_WEB_BROWSER_CONTENT_PUSH, new Object[] {strDatasourceName}).toString(), -1));
out.write("\n");
// The form posts multipart data to the push-processing page with doit=upload_file, the file spec
// id, the feed id and the back link. check_upload_file must pass before the form is sent.
out.write("<form method=post name=\"upload_file\" action=\"");
out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_FETCH_PROCESS_PUSH_WWW));
out.write("\" enctype='multipart/form-data' onsubmit='return check_upload_file()'>\n");
out.write("   <table border=0>\n");
out.write("      <tr>\n");
out.write("         <td colspan=2>");
out.print(ctx.getMessage(ResourceList.FILE_INFO_SELECT_THE_FILE_TO_UPLOAD_THEN_PRESS_UPLOAD).toString());
out.write("</td>\n");
out.write("      </tr>\n");
out.write("      <tr>\n");
out.write("         <td>");
out.print(ctx.getMessage(ResourceList.FILE_INFO_FILE).toString());
out.write("</td>\n");
out.write("         <td><input type=file name=file>  </td>\n");
out.write("      </tr>\n");
out.write("   </table>\n");
out.write("   <input type=hidden name=doit value=\"upload_file\">\n");
out.write("   <input type=hidden name=file_spec_id value=\"");
out.print(fileSpecId);
out.write("\">\n");
out.write("   <input type=hidden name=feed_id value=\"");
out.print(feedId);
out.write("\">\n");
out.write("   ");
out.print(mainpageBackLink.getIntoForm());
out.write("\n");
out.write("   ");
out.print(UtilBean.getSubmitButton(ctx, ctx.getMap(ResourceList.CATALOG_MAP_UPLOAD), "upload_file", true));
out.write("\n");
out.write("</form>\n");
out.print(ctx.getGUIContext().getLook().endParagraph());
out.write("\n\n");

    } else {
        // Any other source type, including a type left unset after a failed lookup, gets only this
        // error message.
        out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.FILE_ERROR_CURRENTLY_THIS_FEED_IS_NOT_SUPPORTED).toString()));
    }

// Written for every data-source branch, because the scheduled-fetch message links to it through
// check_status_form.
out.write("\n\n<form method=post name=\"status_sch_form\" action=\"");
out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SCHEDULE_POPUP));
out.write("\" onsubmit='return true'>\n");
out.write("<input type=hidden name=sch_id value=\"\">\n");
out.print(mainpageBackLink.getIntoForm());
out.write("\n");
out.write("</form>\n\n");
out.print(bl.displayBackTable(ctx));
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n<!-- start footer -->\n\n");
 }  // end of if valid
                        
    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

    /**************************************************************************************************************
     * Footer - start
     **************************************************************************************************************/

out.write("\n\n");
out.write("<script>\n");
out.write("if (null != initialTime)\n");
out.write("{\n");
out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
out.write("}\n");

    // Adds the server time in milliseconds to the client script's sPerformance text and records it
    // against this page. Errors here are only printed, so the footer is still written.
    try {
        timer.stop();
        out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
    AustinPerformance.update(subMenu, timer.getDiff());
    } catch (Throwable t) {
        t.printStackTrace();
    }

out.write("\n");
out.write("// alert(sPerformance);\n");
out.write("</script>\n");
out.write("\n");

    out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));
    
out.write("       \n");
out.write("\n");
out.write("</body>\n");
out.write("</html>\n");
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
 } catch (Throwable t) 
    { 
        // By default the error response is a script that moves the top window to the static error
        // page.
        String errorScript = "<script language=\"JavaScript\">\n"
                + "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
                + "</script>\n";

        try {
            // Anything other than AustinException is logged to jsp.footer before the response is
            // chosen.
            if(!(t instanceof AustinException)) {
                // log the exception
                Logger.getLogger("jsp.footer").error("Not an AustinException", t);
            }

            // print to screen (this if statement separate from the one above
            // because we still need to log the exception in a prod env)

            // the stack trace is only shown when exception_visible is set and the user is Austin
            if ("true".equals(Configuration.getValue("exception_visible", ""))
                    && ctx.isAustin())
            {
                // The stack trace is written into a buffer and shown as an error message instead
                // of the redirect. This happens only when exception_visible is "true" and the user
                // is Austin.
                java.io.CharArrayWriter buffer = new java.io.CharArrayWriter(1000);
                java.io.PrintWriter pw = new java.io.PrintWriter(buffer);
                t.printStackTrace(pw);
                errorScript = UtilBean.showError(ctx, buffer.toString());
                pw.close();
            }
        }
        catch (Throwable t2) {
            // ignore
        }
        finally {
            // Runs even if logging or formatting failed, so the browser always gets some error
            // output.
            out.println(errorScript);
        }
    }
    finally {
        // Cleans up any database state left open by the page first. The performance log is then
        // ended and saved in its own transaction; if saving fails, that transaction is rolled back
        // and the error is logged.
        try {
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();    
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
        } catch (Throwable t) { 
            ctx.getDBContext().rollback();
            t.printStackTrace(); 
            Logger.getLogger("jsp.footer").error("Performance: rollback", t);
        }
        finally {
            ctx.getDBContext().cleanUp();
        }
        // Ends the registration made at the start of the page-level block, after all logging has
        // finished.
        FuzaoThread.unregisterThread();
    }

    /**************************************************************************************************************
     * FOOTER - END
     **************************************************************************************************************/

    if ((null != ctx) && (null != ctx.getGUIContext()) && (ctx.getGUIContext().isJSPForwardSet())) {
        // Builds the query string from the forward parameters: the first pair gets "?" and each
        // later pair gets "&". For example, {a=1, b=2} gives "?a=1&b=2", in the iteration order of
        // the HashMap.
        StringBuffer qParams = new StringBuffer("");
        HashMap params = ctx.getGUIContext().getJSPForwardParams();
        if (null != params && params.size() > 0) {
            int count = 0;
            Set set = params.entrySet();
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String name = (String) entry.getKey();
                String value = (String) entry.getValue();
                if (count == 0) {
                    qParams.append("?" + name + "=" + value + "");
                } else {
                    qParams.append("&" + name + "=" + value + "");
                }
                count++;
            }
        }
        
        StringBuffer dispatchURL = new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL());
        // Decodes the UTF-8 bytes as ISO8859-1, so each byte becomes one character. For example,
        // "é" turns into two characters, one for each of its UTF-8 bytes.
        String toAppend = new String((qParams.toString()).getBytes("UTF-8"), "ISO8859-1");
        dispatchURL.append(toAppend);
        // Cleared before forwarding because the context is session-scoped. Otherwise the next page
        // would forward to the same URL again.
        ctx.getGUIContext().setJSPForwardURL(null);
        
 out.clear(); pageContext.forward(dispatchURL.toString()); return;

    } 

out.write("\n");
out.write("\n");
out.write("\n");

      
    } catch (Throwable t) {
        // For errors not handled above, including the forwards, buffered output is dropped before
        // handing the error to the page context.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      
      // Releases any body tags still on the stack, then returns the page context to the factory on
      // every exit, including the returns after a forward.
      while (!_jspx_bodyTagInstanceManager.empty()) {
		Tag tag = (Tag) _jspx_bodyTagInstanceManager.pop();
		tag.release();
      }

      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
	
  }
  /**
   * Escapes the five HTML-special characters for text and quoted attributes. For example, a<b
   * becomes a&lt;b. Null comes back as null.
   */
  private static String escapeHtml(String s) {
    if (s == null) {
      return null;
    }
    // The buffer starts at the input length and grows as replacement entities are appended.
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Shared by every instance of this class. It is set only inside the synchronized block of
   * _jspService.
   */
  private static boolean _jspx_inited = false;
}
