/*
 * Serves the job details page as one servlet whose service method writes the whole HTML response.
 * A request first gets or creates the session's AustinContext. It is forwarded to the login page
 * when the security context is invalid, and otherwise checked for view privilege before the
 * header, breadcrumb and session-timeout scripts are written. The body may act on the doit
 * parameter inside a database transaction: it can stop all schedules of a job or set the scheduler
 * the job must run on. It then shows a month calendar of the job's scheduled times and a one-row
 * job table, followed by hidden forms and script functions that post back to this or related
 * pages. Performance log sections wrap the header, body and whole page, and the outer finally
 * dumps the log and releases the database context before any pending forward is followed.
 */
package elnerex;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ccd.scheduler.common.ExecutableCache;
import com.ibm.ccd.scheduler.common.Job;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenSchScjJob;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.jspTools.CalendarBean;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Checks;
import common.util.Configuration;
import common.util.DateUtils;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;
import common.web.webactions.gen.SchRunProgressForJobWA;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Calendar;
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

/**
 * Page servlet; all work happens in _jspService, which reads only static fields of this class, so
 * one instance can serve concurrent requests.
 */
public class job_details extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase
{

/**
 * Page id passed to every per-page lookup below: URL, title, privilege check, menu, activity log
 * entry and performance labels.
 */
static int subMenu = ResourceList.PAGE_OBJ_JOB_DETAILS;
static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/scheduler/jsp/job_details.jsp#1 $";
static final String cvsTagName = "$Name:  $";

    public job_details( )
    {
    }

/**
 * Static guard so _jspx_init runs once per class; it is checked, then rechecked under a lock,
 * before being set.
 */
private static boolean _jspx_inited = false;

/**
 * Replaces the five HTML-special characters with entities and copies every other character
 * unchanged, so "a<b's" becomes "a&lt;b&#39;s"; null returns null. It is applied to the
 * user-supplied run_on_svc value. Escaping the single quote keeps that value from ending the
 * value='...' attribute it is written into.
 */
private static String escapeHtml(String s)
{
    if (null == s)
        return null;
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++)
    {
        char c = s.charAt(i);
        switch (c)
        {
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '&': sb.append("&amp;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
        }
    }
    return sb.toString();
}

/**
 * Empty; _jspService calls it once, guarded by _jspx_inited.
 */
public final void _jspx_init() throws org.apache.jasper.runtime.JspException
{
}

  /**
   * Writes the page in a fixed order: context and login check, privilege check, header and
   * scripts, body actions and tables, footer timing. The inner finally then does database and log
   * cleanup, any pending forward is followed, and the outer finally releases the page context.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse  response)
        throws java.io.IOException, javax.servlet.ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    Object page = this;
    JspWriter out = null;
    Object _jspx_page = null;
    // Holds tags pushed during includes; the outer finally pops and releases each one.
    Stack _jspx_IncludeStack = new Stack();

    try {
      // Unlocked first check avoids taking the lock on every request; the second check inside the
      // lock stops two first requests from both running init.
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
      // Asks for a session and an 8192-character buffer with autoflush. Buffering is what lets the
      // later out.clear() calls throw away page output before a forward, which only works while
      // nothing has been flushed yet.
      pageContext = _jspxFactory.getPageContext(this, request, response,
            		"", true, 8192, true);
      javax.servlet.ServletContext application = pageContext.getServletContext();
      javax.servlet.ServletConfig config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_page = this;

      out.write("<!--\n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n-->\n\n");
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

// Disable caching!
response.setHeader("Pragma", "no-cache");
response.setHeader("Expires", "-1");  
response.setHeader("Cache-Control", "no-cache");  

      out.write("\n\n");
      out.write("\n\n");
      response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);

      out.write("\n");
 // Looks up "ctx" in session scope under the session lock, so concurrent requests of one session
 // share a single AustinContext instead of each creating and storing its own.
 AustinContext ctx; synchronized (session) { if ((ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE)) == null){ try { ctx = (common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext"); } catch (ClassNotFoundException exc) { throw new InstantiationException(exc.getMessage()); } catch (Exception exc) { throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc); } pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE); }} 
      out.write("\n");


    // All request parameters below are read through this wrapper rather than the raw request.
    FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

    // if initialize context from request, the we now that it is a trigo login
	String trigo_login = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);
	// Only a request carrying trigo_login reinitialises the context from the request; others keep
	// the session's existing context.
	if (null != trigo_login)
	{
	    ctx.initializeContextFromRequest(fuzaoRequest);
	}

    // Without a valid security context nothing of the page is rendered; the user is sent to the
    // login page.
    if (!ctx.getSecurityContext().isValid())
    {
        String urlBeforeLogin = null;
        // The return URL is kept only for the secure-invoker page or a trigo_login request. In
        // every other case null is stored, which clears any earlier return URL.
        if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigo_login)
        {
			urlBeforeLogin = fuzaoRequest.getRequestURI() + "?" + fuzaoRequest.getQueryString();
	    }
	    ctx.getGUIContext().setJSPForwardURL(urlBeforeLogin);

      out.write("\n");
 // The clear drops the comments already buffered so only the login page is sent. Because this
 // return comes before the inner try, the database cleanup and log dump in its finally do not run
 // here; the outer finally still releases the page context.
 out.clear(); pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)  + ""); return; 
    }

    try
    {
        // Registered here and unregistered at the end of the inner finally, so the registration
        // spans exactly the page's work.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        // The log is reset and then filled with nested sections: Page, then Header and Body inside
        // it; the inner finally closes Page and dumps it.
        ctx.getPerfLog().reset(); // reset performance log
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

        // True only when the user lacks the action id "<pageId>__view" and the page is none of the
        // exempt pages listed.
        boolean invalidPrivilege = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
                                   (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
                                   (!ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__" + "view"))) &&
                                   (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
                                   (subMenu != ResourceList.PAGE_OBJ_RENDERER)  &&
                                   (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)  &&
                                   (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);


        // Blocks pages flagged for isAustin() users when the current user is not one.
        boolean notAustinWithMenuAccessFlag =    (ctx.getPageAustinOnlyFlag(subMenu) &&
                                                         !ctx.isAustin());

        // A page id starting with "HELP_" (indexOf returns 0) is never invalidated; for any other
        // id either failed check marks the context invalid, which the body checks before rendering
        // content.
        if ((invalidPrivilege | notAustinWithMenuAccessFlag) &&
            ctx.getPageId(subMenu).indexOf("HELP_") != 0)
        {
            ctx.setValid(false);
        }

        // Records this page as current in the GUI context before the menu and header use it.
        ctx.getGUIContext().setCurrentSubMenu(subMenu);
        // Company id stored with the activity log entry when ctx.isAustin() is true; otherwise the
        // security context's company id is used.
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
      out.write("\n\n<!-- i18n_begin by mkoval, 2004-07-19 -->\n");
 // Only when the GB18030_enabled setting is "on" does the popup cell get a font-family style;
 // otherwise an empty string is inserted.
 String gb18030_style = ""; if(Configuration.getValue("GB18030_enabled", "off").equals("on")) { gb18030_style = "style=\"font-family:宋体-18030\""; } 
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by mkoval, 2004-07-19 -->\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      // Script function show() puts the selected option's text in a popup, showing it once at zero
      // size to measure the text width before showing it at that width.
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by trenner, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      out.print( gb18030_style );
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

   // Server-side timer whose difference is reported in the footer script and to AustinPerformance.
   AustinTimer perfTimerXYZ = new AustinTimer();

   // get the locale from the request and set it for the session
   String slocale = null;
   // Splits the locale parameter on underscores into language, country and variant. "en_US" gives
   // Locale("en","US",""), "de" gives Locale("de","",""), and an empty string gives all three
   // empty; missing parts stay "".
   if (null != (slocale = fuzaoRequest.getParameter("locale")))
   {
       String language = "";
       String country = "";
       String variant = "";
       StringTokenizer st = new StringTokenizer(slocale, "_");
       if (st.hasMoreTokens())
       {
           language = (String)st.nextToken();
           if (st.hasMoreTokens())
           {
               country = (String)st.nextToken();
               if (st.hasMoreTokens())
               {
                   variant = (String)st.nextToken();
               }
           }
       }
       ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
   }

   // Only bit 0 of the log flag matters: a flag of 3 logs the visit, a flag of 2 does not.
   if ((1 & (int)(long)ctx.getSecurityContext().getLogFlag()) == 1)
   {
       // Record this page visit in the user activity log
       GenSecLogUseractivityTable.insert(ctx,
       new GenSecLogUseractivity((int)(long)ctx.getSecurityContext().getUserId(),
                                ((ctx.isAustin())?
                                     (int)(long)companyId :
                                     (int)(long)ctx.getSecurityContext().getCompanyId()),
                                subMenu,
                                new Date()));
    }


    // Stores the page in the local context before the header is built.
    ctx.getLocalContext().setPage(subMenu);

// Header section of the performance log; it ends after the hidden page-id inputs.
ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

      String dispLook;

   // Check for new display look
   if (null != (dispLook = fuzaoRequest.getParameter("display_look")))
       ctx.getGUIContext().buildLook(dispLook);

      out.write("\n\n");
      out.write("<html ");
 // Right-to-left direction is added only for locales that LocaleUtils reports as bidi regions.
 if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) { 
      out.write(" dir=\"RTL\" ");
 } 
      out.write(">\n<head>\n<title>");
      out.print( Tools.displayTitle(ctx, subMenu) );
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( common.util.Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print( UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print( UtilBean.getAppFont(ctx) );
      out.write("\n\n");
      // Trigotracker session reset variable

	// Get session timeout interval; the warning comes when a sixth of it is left
	int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
	// With the default of 1800 seconds, refresh_time is 300, so the warning is due after
	// (1800-300)*1000 = 1,500,000 ms without a post.
	int refresh_time = maxInactiveInterval / 6;

      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      // Threshold in milliseconds since the last post; the script either warns now or sets a timer
      // for the remaining time.
      out.print( (maxInactiveInterval - refresh_time)*1000 );
      out.write(")\n        {\n            if (window.confirm(\"");
      // The message gets the minutes left, refresh_time/60, which is 5 with the default interval.
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { (refresh_time/60) + "" }) );
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxInactiveInterval - refresh_time)*1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxInactiveInterval - refresh_time)*1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (maxInactiveInterval - refresh_time)*1000 );
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { (refresh_time/60) + "" }) );
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxInactiveInterval - refresh_time)*1000 );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxInactiveInterval - refresh_time)*1000 );
      // Browsers flagged as IE4 reset the session through a hidden iframe form; other browsers
      // open a small popup window that holds its own reset form.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxInactiveInterval - refresh_time)*1000 );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxInactiveInterval - refresh_time)*1000 );
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( UtilBean.getToolbarPos(ctx) );
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

  // Outer buffer wraps the breadcrumb table; the inner buffer is rebuilt at each menu level so
  // that ancestors end up in front.
  StringBuffer    path_of_active_page_tmp = new StringBuffer();
  StringBuffer path_of_active_page_inner_tmp = new StringBuffer();


   // Color scheme comes from the page's own menu and supplies the separator image used between
   // every pair of breadcrumb entries.
   TopMenu2 menu = ctx.getMenu(subMenu);
   IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());

   path_of_active_page_tmp.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
   path_of_active_page_inner_tmp.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
   path_of_active_page_inner_tmp.append("<b><font color='#111111'>");
   path_of_active_page_inner_tmp.append(menu.getMainPageName(ctx));
   path_of_active_page_inner_tmp.append("</font></b></td>");

   // Walks from the page's menu up to the root, putting each ancestor in front. For page C under
   // menu B under root A, the result is A, separator, B, separator, C; only C has no link.
   while (menu.getParentMenu() != null)
   {
      menu = menu.getParentMenu();
      String menu_title = menu.getName();

      // The root menu is labelled with getName(); any menu that has a parent uses its main page
      // name.
      if (null != menu.getParentMenu())
         menu_title = menu.getMainPageName(ctx);

      // The previous cells are kept aside, the new ancestor's cell and separator are written
      // first, and the old cells are appended after them.
      StringBuffer before_path_of_active_page_inner_tmp = path_of_active_page_inner_tmp;
      path_of_active_page_inner_tmp = new StringBuffer();
      path_of_active_page_inner_tmp.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
      path_of_active_page_inner_tmp.append(ctx.getPageURL(menu.getMainPageId()));
      path_of_active_page_inner_tmp.append("'><b><font color='#111111'>");
      path_of_active_page_inner_tmp.append(menu_title);
      path_of_active_page_inner_tmp.append("</font></b></a></td>");
      path_of_active_page_inner_tmp.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
      path_of_active_page_inner_tmp.append(before_path_of_active_page_inner_tmp);
   }
   path_of_active_page_tmp.append(path_of_active_page_inner_tmp);
   path_of_active_page_tmp.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 // When the page may be bookmarked, the script adds a link to the left frame's LastVisitedModule.
 // It checks every frame and object on the way and does nothing if any is missing.
 if (ctx.getPageAddFlag(subMenu)) {
   StringBuffer bookmark_addition = new StringBuffer();
   bookmark_addition.append("<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">");
   bookmark_addition.append( "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>" );

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu);
      out.write("', '");
      // The link HTML is escaped for JavaScript because it is written into a single-quoted script
      // string.
      out.print(StringUtils.escapeForJS(bookmark_addition.toString()));
      out.write("');\n           }\n        }\n    }\n");
 } 
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      // Breadcrumb HTML becomes the innerHTML of the parent window's path_of_active_page element,
      // if one exists. Its own attributes are single-quoted, so they do not close the
      // double-quoted script string.
      out.print( path_of_active_page_tmp.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");

    // Hidden inputs carry the numeric page id and its string id.
    out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
    out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");
   ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
   ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));


   // Exit from the inner need not to interfere with the outer ctx.isValid flag
   if (!ctx.isValid())
   {
       // A context marked invalid by the privilege check gets only this warning in place of the
       // page body.
       out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
       out.println("You do not have privilege to access this page.<br>");
       out.println(ctx.getGUIContext().getLook().endParagraph());
       // Valid is set back to true so the session's shared context does not stay invalid for the
       // next page it serves.
       ctx.setValid(true);
   }
   else
   {

      // Localized messages for the smartrenderer object are escaped for JavaScript before being
      // placed in double-quoted strings.
      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
 out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString())); 
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
 out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString())); 
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
      out.write("\n<script src=\"/js/tree.js\"></script>\n");

    int catalog_id = ctx.getCompanyId();
    int user_id=(int)(long)ctx.getSecurityContext().getUserId();
    // Parsed job id; later code tests it with Checks.isJobIdValid before loading the job.
    int job_id = Checks.checkJobId( fuzaoRequest.getParameter("job_id") );
    // -1 is the default for a missing month and means the current month; other values are
    // zero-based Calendar months.
    int month = StringUtils.checkInt(fuzaoRequest.getParameter("month"), -1);
    String run_on_svc = StringUtils.checkString( fuzaoRequest.getParameter("run_on_svc"), null);

    String stop = "stop";
    // The default "-1" matches neither action, so a plain request only displays.
    String doit = StringUtils.checkString(fuzaoRequest.getParameter("doit"), "-1");
    // Stopping runs in its own transaction, and the count of stopped schedules is put in front of
    // the message: a count of 3 gives "3" plus the message text.
    if (stop.equals(doit))
    {
        try
        {
           ctx.getDBContext().useTransaction();
           int count = Job.stopAllSchedules(ctx, job_id);
           out.println(UtilBean.showResult(ctx, count + ctx.getMessage(ResourceList.SCHEDULER_INFO_SCHEDULES_FOR_JOB_SUCCESSFULLY_STOPPED, null).toString()));
           ctx.getDBContext().commit();
        }
        catch (AustinException ex)
        {
           // Only AustinException is handled here; any other throwable skips the rollback and
           // reaches the page's catch-all handler.
           ctx.getDBContext().rollback();
           out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.SCHEDULER_INFO_ERROR_STOPPING_SCHEDULE, null).toString()));
        }
    }
    else if ("change_run_on_svc".equals(doit) && Checks.isJobIdValid(job_id))
    {
        try
        {

          ctx.getDBContext().useTransaction();

          Job job = Job.getById(ctx, job_id);

          // A null value is allowed and means the job may run on any scheduler, as the message
          // choice below shows.
          job.setRunOnSvc(run_on_svc);

          // Written back within the transaction begun above; commit only follows a successful
          // write.
          job.insertToDb();
          ctx.getDBContext().commit();


          if(null == run_on_svc)
            out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.SCHEDULER_INFO_JOB_RESET_TO_RUN_ON_ANY_SCHEDULER, null).toString()));
          else
            out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.SCHEDULER_INFO_JOB_SET_TO_ONLY_RUN_ON_SCHEDULER).toString(new String[] {escapeHtml(run_on_svc)})));

        }

        catch(Exception sap)
        {
          ctx.getDBContext().rollback();
          out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.SCHEDULER_INFO_ERROR_TRYING_TO_SET_PARAMETER, new Object[] {"run on scheduler parameter"}).toString()));
        }
        finally
        {
          // Runs after commit or rollback alike, so the database context is cleaned up on both
          // paths.
          ctx.getDBContext().cleanUp();
        }
    }

    // bl is the back link from the request. bl_local adds this page with its job_id input, so
    // pages reached from the forms below can return to the same job.
    BackLink bl = new BackLink(fuzaoRequest);
    BackLink bl_local =
        bl.addNewLink(
            Tools.getURL(ctx, subMenu),
            ctx.getMessage(ResourceList.CATALOG_INFO_JOB_DETAILS).toString(),
            "<input type=hidden name=job_id value=" + job_id + ">");


    // Filled with the back button just before the scroller is printed.
    ButtonList bl_buttons = new ButtonList();

    // Create a calendar object
    Calendar calendar = Calendar.getInstance();
    // Calendar is lenient by default, so month 12 rolls over to January of the next year and
    // get(MONTH) then returns 0.
    if (-1 != month)
        calendar.set(Calendar.MONTH, month);

    String Month_element = "";
    String temp="";
    DateUtils dt= new DateUtils(ctx);


    temp += (ctx.getMessage(ResourceList.SCHEDULER_INFO_SCHEDULED_TIMES_IN).toString());

    // The previous-month button posts the current month minus one; in April (3) it submits "2".
    Month_element = UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_PREVIOUS_MONTH), "",
                                                            -1, -1, "absmiddle", "onClick='submit_change_month(\"" + (calendar.get(Calendar.MONTH) - 1) + "\"); return false'", false, null);
    temp += Month_element;

    // dt.months is indexed by the zero-based Calendar month.
    Month_element = "<font color='#ffc948' size='2'>" + dt.months[calendar.get(Calendar.MONTH)] + "</font>";
    temp += Month_element;

    Month_element = UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_NEXT_MONTH), "",
                                                            -1, -1, "absmiddle", "onClick='submit_change_month(\"" + (calendar.get(Calendar.MONTH) + 1) + "\"); return false'", false, null);
    temp += Month_element;

    // A single-element array: its one string serves first as the table title and is then replaced
    // by the calendar row.
    String[] months = new String[] {temp};

    // The title passed here is the navigation HTML built above, and the column count is 1.
    TableBean schedule = new TableBean(fuzaoRequest, ctx, subMenu, months[0], months.length, null, null);

    try
    {
    if (Checks.isJobIdValid(job_id))
    {
        Job job =  Job.getById(ctx, job_id);
        // Only the recurring value 'R' counts as recurring; every other value is treated as
        // one-time.
        boolean onetime = ('R' != ((GenSchScjJob)job).getRecurring());
        boolean recurring = !onetime;
        // Replaces the title string with the calendar of this month, marked with the job's
        // scheduled activity for the same month and year.
        months[0] = new CalendarBean( ctx, subMenu ).
                                CalendarTableDetail(calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR),
                                        job.getScheduledActivityString(calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR)));

         schedule.addRow(months);

         out.println(schedule.displayTable());

    //Array of strings for schedule table
    String[] scheduleHeader = new String[]{
        ctx.getMessage(ResourceList.CATALOG_INFO_CREATED_BY).toString(),
        ctx.getMessage(ResourceList.CATALOG_INFO_DESCRIPTION).toString(),
        ctx.getMessage(ResourceList.CATALOG_INFO_SCHEDULE_INFORMATION).toString(),
        ctx.getMessage(ResourceList.CATALOG_INFO_ACTION).toString(),
        ctx.getMessage(ResourceList.CATALOG_INFO_RUN_ON_SCHEDULER).toString(),
    };
    // Five columns, one for each header string.
    TableBean tbSchedules = new TableBean(fuzaoRequest, ctx, subMenu, ctx.getMessage(ResourceList.CATALOG_INFO_JOB_INFORMATION).toString(), scheduleHeader.length, scheduleHeader, null, null);

        // The row values are written into the header array
        String[] scheduleRow = scheduleHeader;
        int col = 0;

        // col runs from 0 to 4: creator, description, schedules, action buttons, run-on form. Each
        // branch writes exactly one value into column 2.
        scheduleRow[col++] = UtilBean.displayUser(ctx, ((GenSchScjJob)job).getUserId()); // Created by
        // Description is followed by the description of the job's executable, looked up in
        // ExecutableCache.
        scheduleRow[col++] = ((GenSchScjJob)job).getDescription() + "<br>" + ctx.getMessage(ResourceList.CONSOLE_INFO_RUNNING).toString() + ExecutableCache.getDescription(job.getExecutableEnum(), ctx); // Description

        ButtonList bl_schedule_buttons = new ButtonList();
        
        // Adding a schedule is offered only for recurring jobs.
        if (recurring)
        {
            bl_schedule_buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON), "onClick='submit_update_schedule(\"" + ((GenSchScjJob)job).getJobId() + "\"); return false'", true, null));
        }

        // Count of schedules linked to the job; zero takes the no-schedules message.
        int scheduleCount = job.getSchedules().length;
        if(scheduleCount > 0)
        {
           // Link text is the count followed by the message, so 2 schedules gives "2" plus the
           // text; clicking posts view_schedules_form.
           scheduleRow[col++] = "<a href='' onClick='submit_view_schedules_form(\"" +
                ((GenSchScjJob)job).getJobId() +
                "\"); return false;'>" + scheduleCount +
                ctx.getMessage(ResourceList.SCHEDULER_INFO_ASSOCIATED_SCHEDULES).toString() +
                "</a>";
           // The disable-all button is added only when schedules exist and the job is recurring.
           if (recurring)
           {
                bl_schedule_buttons.addButton(UtilBean.getSubmitButtonJS( ctx, ctx.getImage(ResourceList.ALERTS_IMAGE_ALARM_DISABLED), ctx.getMessage(ResourceList.SCHEDULER_INFO_DISABLE_ALL_SCHEDULES).toString(), "onClick='submit_stop_schedules_form(\"" + ((GenSchScjJob)job).getJobId() + "\"); return false'", true, null));
           }
        }
        else
        {
                                              //No associated schedules
            scheduleRow[col++] = ctx.getMessage(ResourceList.SCHEDULER_INFO_NO_ASSOCIATED_SCHEDULES, null).toString();
        }

        // The run-progress button is added for every job, with the schedule id and index taken
        // from null.
        bl_schedule_buttons.addButton(
           new SchRunProgressForJobWA(ctx, ((GenSchScjJob)job).getJobId(),
                    Checks.checkScheduleId(null),
                    Checks.checkScheduleIndex(null)).getSubmit(true));

        scheduleRow[col++] = bl_schedule_buttons.toString();
        
        ButtonList bl_run_on_buttons = new ButtonList();  

        // The form opened here encloses the text field, the go button and the back-link fields,
        // and is closed by the last button added; it posts doit=change_run_on_svc back to this
        // page.
        bl_run_on_buttons.addButton("<form method=post name=change_run_on_svc_form action="+Tools.getURL(ctx, subMenu)+">"
            + "<input type=hidden name=doit value=change_run_on_svc>"
            + "<input type=textfield name='run_on_svc' value='"+escapeHtml(StringUtils.checkString(job.getRunOnSvc(),""))+"'>"
            + "<input type=hidden name=job_id value='"+((GenSchScjJob)job).getJobId()+"'>");
            
        bl_run_on_buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_GO_BUTTON), "onClick='document.change_run_on_svc_form.submit(); return false'", true, null));
        // The back-link fields go inside the form so that the page returned after the change keeps
        // its way back.
        bl_run_on_buttons.addButton(bl.getIntoForm());
        bl_run_on_buttons.addButton("</form>");
            
        scheduleRow[col++] = bl_run_on_buttons.toString();

        tbSchedules.addRow(scheduleRow);
        
        out.println("<p>");
        out.println(tbSchedules.displayTable());
    }
    else
    {
      // Shown when the job id fails validation; no tables are written.
      out.println(ctx.getMessage( ResourceList.SCHEDULER_INFO_NO_JOBS_WERE_FOUND, null ).toString());
    }
    }
    catch (Exception ex)
    {
        // Any failure while loading or rendering the job is reported inside the page instead of
        // reaching the catch-all handler.
        out.println( UtilBean.showError(ctx, ctx.getMessage(ResourceList.SCHEDULER_INFO_ERROR_PROCESSING_REQUEST, null).toString(), ex) );
    }

      out.write("\n\n");

// Display buttons

bl_buttons.addButton(ctx, bl);

      out.write("\n<p>\n\n");
      // Scroller built by the look from the button list, which is also printed on its own right
      // after.
      out.println(ctx.getGUIContext().getLook().getScroller(subMenu, bl_buttons));
      out.write("\n\n");
      out.print( bl_buttons);
      // Posts doit=stop to this page; submit_stop_schedules_form fills job_id and submits only
      // after the user confirms.
      out.write("\n\n<form method=post name=stop_schedules_form action=\"");
      out.print( Tools.getURL(ctx, subMenu));
      out.write("\">\n<input type=hidden name=job_id value=''>\n<input type=hidden name=doit value='stop'>\n    ");
      out.print( bl_local.getIntoForm());
      // Posts to the schedule main page with doit=view; job_id is filled in by
      // submit_view_schedules_form.
      out.write("\n</form>\n\n<form method=post name=view_schedules_form action=\"");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_SCH_SCHEDULE_MAIN));
      out.write("\">\n<input type=hidden name=job_id value=''>\n<input type=hidden name=doit value='view'>\n    ");
      out.print( bl_local.getIntoForm());
      // Posts edit=new to the update-schedule page so a schedule can be added for the job.
      out.write("\n</form>\n\n<form method=post name=update_schedule_form action=\"");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_UPDATE_SCHEDULE));
      out.write("\">\n<input type=hidden name=job_id value=''>\n<input type=hidden name=edit value='new'>\n    ");
      out.print( bl_local.getIntoForm());
      // Reposts this page with the same job_id and the month chosen by the arrow buttons.
      out.write("\n</form>\n<form method=post name=change_month_form action=\"");
      out.print( Tools.getURL(ctx, subMenu));
      out.write("\">\n<input type=hidden name=job_id value=\"");
      out.print( job_id );
      out.write("\">\n<input type=hidden name=month value=\"\">\n");
      out.print( bl.getIntoForm());
      out.write("\n</form>\n\n<script language=\"JavaScript\">\nfunction submit_change_month(month)\n{\n    var f = document.change_month_form;\n    f.month.value = month;\n    f.submit();\n    return false;\n}\n\nfunction submit_update_schedule(id) {\n    var f = document.update_schedule_form;\n    f.job_id.value = id;\n    f.submit();\n    return false;\n}\n\n\nfunction submit_stop_schedules_form(id) {\n    var f = document.stop_schedules_form;\n    f.job_id.value = id;\n    if (!confirm(\"");
      out.print( ctx.getMessage( ResourceList.SCHEDULER_INFO_SURE_WANTING_STOP_ALL_SCHEDULES_FOR_JOB ).toString() );
      out.write("\")) {\n        return false;\n    }\n    f.submit();\n    return false;\n}\n\nfunction submit_view_schedules_form(id) {\n    var f = document.view_schedules_form;\n    f.job_id.value = id;\n    f.submit();\n    return false;\n}\n</script>\n\n");
      // Form and script used by the run-progress button added to the action column.
      out.print( SchRunProgressForJobWA.getFormAndJS(ctx, bl_local) );
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
 }
   // Closes the Body section opened after the header; the warning branch also reaches this line.
   ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));


      // Client time is measured from initialTime, set in the head, to the point where this script
      // runs.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

// Stops the server timer, appends its difference to the script and records it under this page id.
// Failures are only printed, so timing never breaks the page.
try { perfTimerXYZ.stop(); 
      out.println("sPerformance += \"[Server (ms): " +  perfTimerXYZ.getDiff() + "]\";");
AustinPerformance.update(subMenu, perfTimerXYZ.getDiff()); } catch (Throwable t) { t.printStackTrace(); }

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
  }
  catch (Throwable t)
  {
      // The default output on failure is a script that sends the top window to the static error
      // page.
      String perfMetrics =  ("<script language=\"JavaScript\">\n" +
                            "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                            "</script>\n" );
       try
       {
           // An AustinException is not logged here; any other throwable is logged with its stack
           // trace.
           if (!(t instanceof AustinException))
           {
			   Logger.getLogger("jsp.footer").error("Not an AustinException", t);
           }

           // A stack trace takes the place of the redirect only when exception_visible is "true"
           // and ctx.isAustin() is true.
           if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
           {
               CharArrayWriter caw = new CharArrayWriter(1000);
               PrintWriter out2 = new PrintWriter(caw);
               t.printStackTrace(out2);
               perfMetrics = UtilBean.showError(ctx, caw.toString());
               out2.close();
           }
       }
       catch (Throwable th) { }
       finally
       {
           // Printed in finally, so either the redirect or the trace is written even if the error
           // handling itself throws.
           out.println(perfMetrics);
       }
  }
  finally
  {

      // Finally called always
      try
      {
         // Cleans up the page's database context first, then the dump of the performance log gets
         // a fresh transaction of its own.
         ctx.getDBContext().cleanUp();

         ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
         ctx.getDBContext().useTransaction();
         ctx.getPerfLog().dump();

         ctx.getDBContext().commit();
      }
      catch (Throwable t)
      {
         // A failure while ending or dumping the log rolls back only the dump's transaction and is
         // logged; it does not reach the page.
         ctx.getDBContext().rollback();
         t.printStackTrace();
         Logger.getLogger("jsp.footer").error("Performance: rollback", t);
      }
      finally
      {
          // Cleanup runs again here, so the database context is released whether the dump commits
          // or fails.
          ctx.getDBContext().cleanUp();
      }


      // Pairs with registerJSP at the start of the inner try.
      FuzaoThread.unregisterThread();
  }


    // Forward to the requested page, passing the collected parameters in the query string
    if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
    {
        // Collects the forward parameters into a query string; with {a=1, b=2} it becomes
        // "?a=1&b=2", in the map's iteration order.
        StringBuffer sb = new StringBuffer("");
        HashMap parameters = ctx.getGUIContext().getJSPForwardParams();
        if (null != parameters && parameters.size() > 0)
        {
            int i = 0;
            for (Iterator iter = parameters.entrySet().iterator(); iter.hasNext(); )
            {
                Map.Entry entry = (Map.Entry)iter.next();
                String key = (String)entry.getKey();
                String value = (String)entry.getValue();
                if (0 == i)
                    sb.append("?" + key + "=" + value + "");
                else
                    sb.append("&" + key + "=" + value + "");
                i++;
            }
        }
        // Converts the query string to UTF-8 bytes and reads them back as ISO-8859-1, so each
        // non-ASCII character turns into several single-byte characters; "é" becomes two.
        String forward_url = ctx.getGUIContext().getJSPForwardURL() + new String(sb.toString().getBytes("UTF-8"), "ISO8859-1");
        // Cleared before forwarding so a later request on the same session does not forward again.
        ctx.getGUIContext().setJSPForwardURL(null);// clean up
        // Drops the page already buffered so only the target page is sent.
        out.clear();
        pageContext.forward(forward_url);
        return;
    }

      out.write("\n");
      out.write("\n");
      out.write("\n");
    } catch (Throwable t) {
      // Discards buffered output before the error page is produced.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      // Hands any throwable left over to the container's error page handling.
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Releases every tag still on the include stack, even after an error.
      while (!_jspx_IncludeStack.empty()) {
        ((Tag) _jspx_IncludeStack.pop()).release();
      }
      // Returns the page context to the factory whether or not the request succeeded.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
