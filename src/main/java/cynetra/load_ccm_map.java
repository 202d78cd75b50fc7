/*
 * Handles one request that queues an immediate background job to update items from a source
 * category tree to a destination tree, and renders a page confirming it. The session-scoped
 * context under "ctx" is fetched or created first. Login validity is then checked, and an invalid
 * login forwards to the login page. Next come page access checks, an optional locale switch and
 * user activity logging, followed by the page header, breadcrumb and session keep-alive script.
 * The body builds a Job with one immediate Schedule from the src_ctr_id and dst_ctr_id parameters
 * and links to the job's status. Finally the performance timers are closed, the DB context is
 * committed or rolled back, and the page forwards if a forward URL was set.
 */
package cynetra;

import com.ibm.ccd.element.interfaces.INamed;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ccd.scheduler.common.Job;
import com.ibm.ccd.scheduler.common.Schedule;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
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
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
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

public class load_ccm_map extends HttpJspBase {

  /**
   * Page id used for every per-page lookup below: URL, page id string, access action, title, perf
   * labels, activity log rows and the bottom row. It is static and not final, so all requests
   * share one value.
   */
  static int subMenu = ResourceList.PAGE_OBJ_LOAD_CCM_MAP;

  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/content/jsp/load_ccm_map.jsp#1 $";
  static final String cvsTagName = "$Name$";

    /**
     * Flips to true once _jspx_init has run. The check, lock and re-check at 86-90 stop a thread
     * that waited on the lock from running the init a second time.
     */
    private static boolean _jspx_inited = false;

  /**
   * Empty, so the first-request guard only sets the flag.
   */
  public final void _jspx_init() throws JspException {
  }

   public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;
    Stack nestTags = new Stack();

    try {
      
      if(!_jspx_inited){
        synchronized(this){
          if(!_jspx_inited){
            _jspx_init();
            _jspx_inited = true;
          }
        }
            
      }
      
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Error page URL "", session required, 8192-char buffer, autoflush. The buffer is what lets
      // out.clear() at 185 and 809 throw away written output before forwarding, as long as it has
      // not been flushed yet.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<!-- \n");
      out.write("-- IBM Confidential\n");
      out.write("-- OCO Source Materials\n");
      out.write("-- 5724-I68.\n");
      out.write("-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n");
      out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
      out.write("-- restricted by GSA ADP Schedule Contract with IBM Corp.\n");
      out.write("--> \n");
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


   // These headers ask browsers and proxies not to cache the response. Showing the page again
   // therefore goes back to the server, and each such request schedules another job.
   response.setHeader( "Pragma", "no-cache" );
   response.setHeader( "Expires", "-1" );
   response.setHeader( "Cache-Control", "no-cache" );

      out.write("\n\n");
      out.write("\n\n");
      // Replaces the ISO-8859-1 content type set at 97 with the configured charset, which is also
      // written into the meta tag at 350.
      response.setContentType( "text/html; charset=" + Const.CHARSET_VALUE );

	FuzaoRequest fuzaoRequest;

      out.write("\n");
      AustinContext ctx = null;
      // Locking on the session keeps two concurrent requests of one session from each creating a
      // context and overwriting the other's. Every page of the session reads the same "ctx"
      // attribute.
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          try {
            ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
          }
          catch (ClassNotFoundException exc) {
            // Both failures leave this method through the outer catch at 819, which hands them to
            // handlePageException.
            throw new InstantiationException(exc.getMessage());
          }
          catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write("\n");
 fuzaoRequest = new FuzaoRequest(request); 

  // When trigo_login is present, the context is rebuilt from this request before the validity
  // check at 175, so that check sees the new state.
  String autolog = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"),null);
  if (autolog != null)
  {
    ctx.initializeContextFromRequest(fuzaoRequest);
  }

  if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid())
  {
    //only redirect after login if your page is the secure page for this app.
    String destinationURL = ( (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER ) || (null!= autolog) ) ?
                              fuzaoRequest.getRequestURI() + "?" + fuzaoRequest.getQueryString() : null;
    // The full URI plus query string is stored only for the secure invoker page or an auto-login
    // request. Otherwise null is stored.
    ctx.getGUIContext().setJSPForwardURL( destinationURL );
    

      out.write("\n");

    // The buffered output must be discarded before forwarding. Returning here also skips the try
    // at 191, so its finally (DB cleanup, perf dump, unregisterThread) does not run; registerJSP
    // has not been called yet either.
    out.clear();
    pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
    return;

  }

  try
  {
    //Does the user have authority to perform this action?
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
    // Reset clears earlier entries of this session's perf log. "Page::" is ended at 755 and
    // encloses "Page::Header::" (330-566) and "Page::Body::" (567-683).
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());


    // Access is granted for the listed special pages, or when the security handler allows the
    // action whose id comes from the page id plus "__view". For example, a page id P is checked as
    // the action for "P__view".
    boolean access =
      (subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE)
      || (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT)
      || ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
      // exclude default permission for effective company admin and renderer
      || (subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
      || (subMenu == ResourceList.PAGE_OBJ_RENDERER)
      // exclude workflow step
      || (subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
      // exclude sign out
      || (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT);


    // A page flagged for Austin users only is also denied to users for whom isAustin() is false,
    // even if access was granted above.
    boolean noaccess = !access || (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());

    // help pages stay accessible
     if (noaccess)
       if (ctx.getPageId(subMenu).indexOf("HELP_") == 0)
           noaccess = false;

    if (noaccess)
    {
      // Marking the context invalid does not stop rendering. The header is still written, and the
      // check at 569 swaps the body for a warning.
      ctx.setValid(false);
    }

    ctx.getGUIContext().setCurrentSubMenu(subMenu);

    // Used at 324 as the company in the activity log when the user is an Austin user.
    int companyId = ctx.getCompanyId();

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("<!-- \n");
      out.write("-- IBM Confidential\n");
      out.write("-- OCO Source Materials\n");
      out.write("-- 5724-I68.\n");
      out.write("-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n");
      out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
      out.write("-- restricted by GSA ADP Schedule Contract with IBM Corp.\n");
      out.write("--> \n");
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
	String mystyle = "";
	// The style is added only when the configuration value is exactly "on"; the default "off"
	// leaves mystyle empty, so the popup cell at 271 gets no extra attribute.
	if(Configuration.getValue("GB18030_enabled", "off").equals("on"))
		mystyle="style=\"font-family:宋体-18030\"";

      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n");
      out.write("    var pagectx = new Object();\n");
      out.write("    // i18n_begin by rroe, 2004-07-12\n");
      out.write("    var oPopup = window.createPopup();\n");
      // Shows the text of a select's chosen option in a popup near the mouse. The popup is first
      // shown at zero size to read its scrollWidth and is then re-shown at that width.
      out.write("function show(obj)\n");
      out.write("{   \n");
      out.write("    \n");
      out.write("    var display='<table><tr><td nowrap ");
      out.print(mystyle);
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
      // This second assignment overwrites the one at 262, so the client time at 690 is measured
      // from here.
      out.write("\n<script>var initialTime = (new Date()).valueOf();</script>\n");

  // Stopped at 694; its getDiff() is both printed as server time and passed to AustinPerformance.
  AustinTimer timer = new AustinTimer();

    // SEE HERE IF THE LOCALE WAS SUPPLIED IN THE REQUEST
    StringTokenizer WordsSplitter;
    // The locale parameter is split on "_" into at most language, country and variant; tokens
    // after the third are ignored. For example "fr_CA" gives Locale("fr","CA","") and "de" gives
    // Locale("de","","").
    if (null != fuzaoRequest.getParameter("locale")) {
      String locName = fuzaoRequest.getParameter("locale");
      String lang = "";
      String country = "";
      String var = "";
      WordsSplitter = new StringTokenizer(locName, "_");
      if (WordsSplitter.hasMoreTokens()) {
        lang = WordsSplitter.nextToken();
        if (WordsSplitter.hasMoreTokens()) {
          country = WordsSplitter.nextToken();
          if (WordsSplitter.hasMoreTokens()) {
            var = WordsSplitter.nextToken();
          }
        }
      }
      ctx.getLocaleContext().setLocale(new Locale(lang, country, var));
    }

  // lowest bit of the log flag turns on user activity logging
  if( (1
      &  ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1)

  {
    int userid = ((IUserData)ctx.getSecurityContext()).getUserId();
    int company = ctx.isAustin() ? companyId :  ((IUserData)ctx.getSecurityContext()).getCompanyId();  // for austin, use the current eff id of the austin rep
    // One row per request while the bit is set, including requests denied at 221, since logging
    // runs before the validity check at 569.
    GenSecLogUseractivityTable.insert(ctx,new GenSecLogUseractivity(userid,company,subMenu, new Date()));
  }

  ctx.getLocalContext().setPage(subMenu);

  ctx.getPerfLog().begin(new StringBuffer().append("Page::Header::").append(ctx.getPageURL(subMenu)).toString() );

  String s = fuzaoRequest.getParameter( "display_look");
  // Rebuilding the look here, before its stylesheet is printed at 373, makes the chosen look apply
  // to this same response.
  if (null != s)
    ctx.getGUIContext().buildLook( fuzaoRequest.getParameter( "display_look") );

      out.write("\n\n<html ");
// Right-to-left layout for locales that LocaleUtils reports as bidi regions.
if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()))
{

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
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n");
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
      out.write("\n\n");
      out.write("\n\n");
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print(UtilBean.getAppFont(ctx));
      out.write("\n\n");

   // Read as seconds (the script multiplies by 1000 for milliseconds), defaulting to 1800. One
   // sixth of it is the warning lead. With 1800, resetTimeInterval is 300, the script acts after
   // (1800-300)*1000 = 1500000 ms of inactivity, and the message shows 300/60 = 5 minutes.
   int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30*60);
   int resetTimeInterval = maxInactiveInterval / 6;

      out.write("\n");
      out.write("<script language=\"JavaScript\">\n");
      out.write("\n");
      out.write("\n");
      out.write("    setLastPostTime();\n");
      // When the time since the last post reaches the threshold, the user confirms and the hidden
      // form is submitted to keep the server session alive, then the check is rearmed. Otherwise
      // it re-runs once the remaining time is up.
      out.write("    function resetTrigoSessionIE4()\n");
      out.write("    {\n");
      out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
      out.write("        if (timeSinceLastPost >= ");
      out.print((maxInactiveInterval - resetTimeInterval) * 1000);
      out.write(")\n");
      out.write("        {\n");
      out.write("            if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {resetTimeInterval / 60 + ""}));
      out.write("\"))\n");
      out.write("            {\n");
      out.write("                var f = document.reset_session_form;\n");
      out.write("                f.submit();\n");
      out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval - resetTimeInterval) * 1000);
      out.write(");\n");
      out.write("            }\n");
      out.write("        }\n");
      out.write("        else\n");
      out.write("        {\n");
      out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval - resetTimeInterval) * 1000);
      out.write("-timeSinceLastPost);\n");
      out.write("        }\n");
      out.write("    }\n");
      out.write("\n");
      // Same check for the non-IE4 branch. It opens a small window centred on the screen, writes a
      // form and a confirm script into it, and then closes the window.
      out.write("    function resetTrigoSessionPopup(a) {\n");
      out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
      out.write("        if (timeSinceLastPost >= ");
      out.print((maxInactiveInterval - resetTimeInterval) * 1000);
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
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {resetTimeInterval / 60 + ""}));
      out.write("\"))');\n");
      out.write("            reset_session_window.document.writeln('    {');\n");
      out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
      out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval - resetTimeInterval) * 1000);
      out.write(");');\n");
      out.write("            reset_session_window.document.writeln('    }');\n");
      out.write("            reset_session_window.document.writeln('<\\/script>');\n");
      out.write("            reset_session_window.document.writeln('</body></html>');\n");
      out.write("            reset_session_window.close();\n");
      out.write("        }\n");
      out.write("        else\n");
      out.write("        {\n");
      out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval - resetTimeInterval) * 1000);
      out.write("-timeSinceLastPost);\n");
      out.write("        }\n");
      out.write("    }\n");
      out.write("\n");
      // The IE4 branch writes a zero-size iframe and a form targeting it, so the keep-alive submit
      // does not replace this page.
      out.write("    if (IE4)\n");
      out.write("    {\n");
      out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
      out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
      out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
      out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval - resetTimeInterval) * 1000);
      out.write(");\n");
      out.write("    }\n");
      out.write("    else\n");
      out.write("    {\n");
      out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval - resetTimeInterval) * 1000);
      out.write(");\n");
      out.write("    }\n");
      out.write("</script>\n");
      out.write("\n");
      out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n");
      out.write("\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n");
      out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n");
      out.write("<style type=\"text/css\">\n");
      out.write(".coolButton\t{width: 20; height: 20; margin: 1px;}\n");
      out.write("</style>\n");
      out.write("\n");
      out.write("</head>\n");
      out.write("\n");
      out.write("<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// Breadcrumb HTML. pages holds the table and parentMenus the cells, built from the current page
// outward.
StringBuffer pages = new StringBuffer();
StringBuffer parentMenus = new StringBuffer();

TopMenu2 currentMenu = ctx.getMenu(subMenu);
// Taken from the page's own menu before the loop climbs, so every separator image uses this page's
// color scheme.
IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(currentMenu.getColorSchemeName());

pages.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

parentMenus.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
parentMenus.append("<b><font color='#111111'>");
parentMenus.append(currentMenu.getMainPageName(ctx));
parentMenus.append("</font></b></td>");
// Each step wraps the parent's link and a separator in front of the existing cells, so the final
// order runs from root to current page. For menus A > B > C on page C, the result is A, separator,
// B, separator, then bold C.
for (; currentMenu.getParentMenu() != null;)
{
  currentMenu = currentMenu.getParentMenu();
  // The top menu (no parent) is shown by getName(); the levels in between use their main page
  // name.
  String more = currentMenu.getParentMenu() == null ? currentMenu.getName() : currentMenu.getMainPageName(ctx);
  StringBuffer buf = parentMenus;
  parentMenus = new StringBuffer();
  parentMenus.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
  parentMenus.append(ctx.getPageURL(currentMenu.getMainPageId()));
  parentMenus.append("'><b><font color='#111111'>");
  parentMenus.append(more);
  parentMenus.append("</font></b></a></td>");
  parentMenus.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
  parentMenus.append(buf);
}
pages.append(parentMenus);
pages.append("</tr></table>");

      out.write("\n");
      out.write("\n");
      out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n");
      out.write("\n");
      out.write("<script language='JavaScript'>\n");
      out.write("\n");
      out.write("var page_bookmark_mylinks_extra = '';\n");
      out.write("var page_bookmark_mylinks_title = '';\n");
      out.write("var page_bookmark_mylinks_submenu_id = '';\n");

// For pages with the add flag set, a script adds this page to the last-visited list in the left
// frame. The frame path is top.frames[0].frames[0].frames[0], and each step is null-checked.
if (ctx.getPageAddFlag(subMenu)) {
  String html =   "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
                  "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" " +
                  "onMouseOut=this.style.backgroundColor=\"\">" +
                  ctx.getPageTitle(subMenu) + "</td></a>";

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
      // escapeForJS is needed because the link HTML is placed inside a single-quoted JavaScript
      // string.
      out.print(StringUtils.escapeForJS(html));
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
      // The breadcrumb's own markup uses only single quotes, so it can sit inside this
      // double-quoted JavaScript string. It replaces the parent page's path_of_active_page element
      // when that element exists.
      out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(pages.toString());
      out.write("\";\n");
      out.write("    }\n");
      out.write("}\n");
      out.write("\n");
      out.write("</script>\n");
      out.write("\n");
      // Hidden fields carry the numeric page id and its string id.
      out.println( new StringBuffer().append("<input type=hidden name=pageId value='").append(subMenu).append("'>").toString() );
      out.println( new StringBuffer().append("<input type=hidden name=pageStr value='").append(ctx.getPageId(subMenu)).append("'>").toString() );

  ctx.getPerfLog().end(new StringBuffer().append("Page::Header::").append(ctx.getPageURL(subMenu)).toString());
  ctx.getPerfLog().begin(new StringBuffer().append("Page::Body::").append(ctx.getPageURL(subMenu)).toString());

  // The flag is reset after the warning because ctx lives in the session; otherwise the denial
  // would carry over to the next page.
  if (!ctx.isValid())
  {
    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
    out.println( "You do not have privilege to access this page." + "<br>");
    out.println( ctx.getGUIContext().getLook().endParagraph());
    ctx.setValid(true);
  }
  else
  {

      out.write("\n\n");
      out.write("<script>\n");
      out.write("function smartrenderer()\n");
      out.write("{\n");
      out.write("  this.SYNC_FAIL_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
      out.write("\";\n");
      out.write("  this.ITEM_MODIFIED_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
      out.write("\";\n");
      out.write("  return this;\n");
      out.write("}\n");
      out.write("\n");
      out.write("var  SMARTRENDERER = smartrenderer();\n");
      out.write("</script>\n");
      out.write("\n\n");
      out.write("<script language=\"JavaScript\">\n");
      out.write("\n");
      // Copies a schedule id into sch_id and posts the form at 664 to the schedule popup page. The
      // link built at 644 calls it.
      out.write("function submit_schedule_information_form(id)\n");
      out.write("{\n");
      out.write("    var f = document.schedule_information_form;\n");
      out.write("    f.sch_id.value = id;\n");
      out.write("    f.submit();\n");
      out.write("    return true;\n");
      out.write("}\n");
      out.write("\n");
      out.write("</script>\n");
      out.write("\n");

  // Used for the back table at 662 and for the hidden fields at 668, which carry the back link
  // into the schedule popup form.
  BackLink backLink = new BackLink(fuzaoRequest);

  // Both tree ids come from request parameters, run through Checks.checkCategoryTreeId. They
  // become the job's attributes and select the trees whose names appear in its description.
  int srcCatTreeId   = Checks.checkCategoryTreeId(fuzaoRequest.getParameter("src_ctr_id"));
  int dstCatTreeId   = Checks.checkCategoryTreeId(fuzaoRequest.getParameter("dst_ctr_id"));

  INamed srcTree = null;
  INamed dstTree = null;
  String scheduleMsg = "";

  try
  {
    srcTree = ctx.getCatalogMgr().getCategoryTreeById(srcCatTreeId);
    dstTree = ctx.getCatalogMgr().getCategoryTreeById(dstCatTreeId);

    int userId  = ((IUserData)ctx.getSecurityContext()).getUserId();
    // The executable named by the enum receives both tree ids through attrs, under the keys
    // src_cat_tree_id and dst_cat_tree_id.
    ExecutableEnum executeClass = ExecutableEnum.CCMUPDATEITEMS_ENUM;
    Attributes attrs = new Attributes();
    attrs.addToValues("src_cat_tree_id",srcCatTreeId);
    attrs.addToValues("dst_cat_tree_id",dstCatTreeId);

    Job job = new Job(ctx,
                      executeClass,
                      ctx.getMessage(ResourceList.HIERARCHY_INFO_UPDATING_ITEMS_TO_HIERARCHY_MAP, new Object[] { srcTree.getName(), dstTree.getName() }).toString(),
                      userId,
                      ((IUserData)ctx.getSecurityContext()).getEffCmpId(),
                      attrs,
                      'N' );
    // An IMMEDIATE schedule. It is attached to the job before insertToDb, and its id is read only
    // after the insert.
    Schedule schedule = new Schedule(ctx,
                                     -1,
                                     ctx.getMessage(ResourceList.HIERARCHY_INFO_HIERARCHY_MAP_ITEM_UPDATE).toString(),
                                     ScheduleTypeEnum.IMMEDIATE_ENUM );
    job.addSchedule(schedule);
    job.insertToDb();

    // The id is placed unquoted in the onClick call, so it is passed as a JavaScript number into
    // sch_id.
    String id = new StringBuffer().append("").append(((GenSchSchSchedule)schedule).getScheduleId()).toString();

    // Set only on success. After an AustinException, scheduleMsg stays "" and the paragraph at 656
    // holds only the error shown at 652. Other exceptions go to the catch at 723.
    scheduleMsg =   ctx.getMessage(ResourceList.HIERARCHY_INFO_REQUEST_FOR_UPDATING_ITEMS).toString() +
                    " <a href='' onClick='submit_schedule_information_form(" + id + "); return false'> " +
                    ctx.getMessage(ResourceList.HIERARCHY_INFO_CHECK_SCHEDULED_JOB_STATUS).toString() +
                    " </a>.";

  }
  catch(AustinException ae)
  {
    out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.HIERARCHY_INFO_FAILED_TO_SCHEDULE_ITEM).toString()));
  }

      out.write("\n        \n");
      out.print(ctx.getGUIContext().getLook().startParagraph(subMenu, ctx.getMessage(ResourceList.HIERARCHY_INFO_LOADING_HIERARCHY_MAP).toString(), -1));
      out.write("\n");
      out.print( scheduleMsg );
      out.write("\n");
      out.print( ctx.getGUIContext().getLook().endParagraph() );
      out.write("\n");
      out.print( backLink.displayBackTable(ctx) );
      out.write("\n\n");
      // The status link posts sch_id together with the back-link fields to the schedule popup
      // page.
      out.write("<form method=post name=schedule_information_form action='");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SCHEDULE_POPUP));
      out.write(" '>\n");
      out.write("<input type=hidden name=sch_id>\n");
      out.print(backLink.getIntoForm());
      out.write("\n");
      out.write("</form>\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("<!-- start footer -->\n");
      out.write("\n");
}
// Runs for both the warning and the normal body, closing the timer begun at 567.
ctx.getPerfLog().end(new StringBuffer().append("Page::Body::").append(ctx.getPageURL(subMenu)).toString());

      out.write("\n");
      out.write("\n");
      out.write("<script>\n");
      out.write("if (null != initialTime)\n");
      out.write("{\n");
      // Client time runs from the initialTime set at 294 to the moment this script runs.
      out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
      out.write("}\n");
      
  // A failure in timing or in the performance update is printed and ignored, so it cannot send the
  // user to the error page.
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
 // jsp footer 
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
        catch( Throwable t )
        {
          // The default output is a script that sends the whole window to the static error page.
          // It is replaced by a visible stack trace only when exception_visible is "true" and the
          // user is an Austin user.
          String stackTrace = "<script language=\"JavaScript\">\n";
          stackTrace +=  "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n";
          stackTrace +=  "</script>\n";
          try
          {
            // AustinException is not logged here; every other Throwable is logged under
            // "jsp.footer".
            if( !(t instanceof AustinException) )
                Logger.getLogger("jsp.footer").error("Not an AustinException", t );

             if ("true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin() )
             {
                CharArrayWriter c = new CharArrayWriter(1000) ;
                PrintWriter p     = new PrintWriter(c) ;
                t.printStackTrace(p);
                stackTrace = UtilBean.showError(ctx,c.toString());
                p.close();
             }

             
          }
          catch ( Throwable t2 ) { }
          finally
          {
            // The inner catch swallows failures in logging or trace formatting, so this print
            // always runs and the catch writes one of the two outputs.
            out.println( stackTrace );
          }
        }
        finally
        {
          try
          {
            // Order: clean up, close the page timer, start a transaction, dump the perf log,
            // commit. Anything the dump does through the DB context is committed, or rolled back
            // on failure, and cleanUp runs again in either case.
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString() );
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();

            ctx.getDBContext().commit();
          }
          catch( Throwable t1 )
          {
            ctx.getDBContext().rollback();
            t1.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", t1 );
          }
          finally
          {
            ctx.getDBContext().cleanUp();
          }

          // Pairs with registerJSP at 194.
          FuzaoThread.unregisterThread();
        } 

   //
  // The page can set a URL forward request into the GUIContext.
  //
  if(null != ctx
     && null != ctx.getGUIContext()
     && ctx.getGUIContext().isJSPForwardSet()
     )
  {
      StringBuffer sb = new StringBuffer("");
      HashMap m = ctx.getGUIContext().getJSPForwardParams();

      // add the parameters to the URL
     if (null != m && m.size() > 0)
     {
       // The first parameter is prefixed with "?" and the rest with "&". For {a=1, b=2} the result
       // is "?a=1&b=2", in whatever order the HashMap iterates.
       int pos = 0;
       Set s = m.entrySet();
       Iterator i = s.iterator();
     while (i.hasNext())
     {
         Map.Entry me = (Map.Entry)i.next();
         String name = (String)me.getKey();
         String value = (String)me.getValue();
       if (pos == 0)
             sb.append( new StringBuffer().append("?").append(name).append("=").append(value).append("").toString());
       else
             sb.append( new StringBuffer().append("&").append(name).append("=").append(value).append("").toString());

       pos++;
     }
     } // if parameters exist

     String qs = sb.toString();
     // The UTF-8 bytes of the query string are turned back into chars one byte each. For example
     // "é", two bytes in UTF-8, becomes two ISO-8859-1 chars.
     String url = ctx.getGUIContext().getJSPForwardURL() + new String(qs.getBytes("UTF-8"),"ISO8859-1");
     ctx.getGUIContext().setJSPForwardURL( null );          // null the url out, to make sure it doesnt show up twice
     // Clears this page's buffered output so the forward target writes the response.
     out.clear();

     pageContext.forward( url );
     return;

  }

      out.write("\n");
      out.write("\n");
      out.write("\n");
    } catch (Throwable t) {
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      while (!nestTags.empty()) ((Tag)nestTags.pop()).release();

      // Releases the page context obtained at 98 on every exit, including the forwards and the
      // return at 187.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
  
  
}
