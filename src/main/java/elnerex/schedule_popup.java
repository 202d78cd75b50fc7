/*
 * Renders the status popup for one scheduled job as an HTML page, writing the whole response from
 * _jspService. Each request gets or creates a session-scoped AustinContext and sends users without
 * a valid security context to the login page. It then checks page access and writes the shared
 * header: session keep-alive script, breadcrumb and bookmark link. The body uses job_id, sch_id
 * and scc_index to pick the job and the completed run shown beside any running instances. A footer
 * reports timings, the finally block cleans up and commits or rolls back the context's database
 * work, and a forward URL left in the GUI context replaces the page output.
 */
package elnerex;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ccd.scheduler.common.Job;
import com.ibm.ccd.scheduler.common.JobStatus;
import com.ibm.ccd.scheduler.common.RunningInfo;
import com.ibm.ccd.scheduler.common.Schedule;
import com.ibm.ccd.scheduler.common.ScheduleStatus;
import com.ibm.ccd.scheduler.view.ViewStatus;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenSchSchSchedule;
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
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Checks;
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
 * All per-request state lives in locals of _jspService; the static fields hold only constant or
 * configuration-derived values shared by every request.
 */
@SuppressWarnings("all")
public class schedule_popup extends HttpJspBase {

  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/scheduler/jsp/schedule_popup.jsp#1 $";static final String cvsTagName = "$Name$";

    /**
     * Seconds between automatic reloads while the job has running instances, read once when the
     * class loads from job_status_refresh, with 3 as the default handed to checkInt; being static
     * final, a changed setting takes effect only when the class is loaded again.
     */
    private static final int REFRESH =
                            StringUtils.checkInt(Configuration.getValue( "job_status_refresh"),3);



  /**
   * Page id of this screen; it keys every per-page lookup below: URL, title, page id string, view
   * action, menu, activity log entry and performance labels.
   */
  static int subMenu = ResourceList.PAGE_OBJ_SCHEDULE_POPUP;



  private static boolean _jspx_inited = false;

  /**
   * Empty body, so the first-request initialisation in _jspService only sets _jspx_inited.
   */
  public final void _jspx_init() throws JspException {
  }

  /**
   * Writes the response in a single pass; the order matters because later steps read context state
   * set earlier (locale, look, validity flag), and because each forward needs the buffered output
   * still uncommitted so it can be cleared.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    Stack _jspx_bodyStack = new Stack();


    try {
      if (!_jspx_inited) {
        synchronized (this) {
          // Checked again inside the lock so two first requests on this instance do not both run
          // _jspx_init.
          if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Requests a session and an 8192-character buffer with autoflush; the buffer is what lets
      // out.clear() discard already written text before a forward, provided less than a full
      // buffer has been written.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<!-- \n");
      out.write("-- Example Confidential\n");
      out.write("-- OCO Source Materials\n");
      out.write("-- 5724-I68.\n");
      out.write("-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n");
      out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
      out.write("-- restricted by GSA ADP Schedule Contract with Example Corp.\n");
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
      out.write("\n");
      out.write("\n\n");
      out.write("\n\n");
      out.write("\n\n");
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
      // No-cache headers make each opening of the popup fetch fresh job status instead of a cached
      // copy.
      response.setHeader("Pragma", "no-cache");
                        response.setHeader("Expires", "-1");
                        response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");

      AustinContext ctx = null;
      // HEADER

      synchronized (session) {
        // Synchronising on the session keeps two concurrent requests of one user from each
        // creating and storing a separate context.
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          try {
            // A missing class becomes an InstantiationException and any other failure a
            // ServletException wrapping the cause; both reach the outer catch, which hands them to
            // handlePageException.
            ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
          } catch (ClassNotFoundException exc) {
            throw new InstantiationException(exc.getMessage());
          } catch (Exception exc2) {
            throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc2);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write("\n");

      FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

      // A non-null trigo_login makes the context re-initialise itself from the request before
      // validity is checked, so login data on the URL can make an invalid context valid.
      String doesTrigoLoginExist = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"),null);

      if (null != doesTrigoLoginExist)
      {
        ctx.initializeContextFromRequest(fuzaoRequest);
      }

      if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
      {
        String pageAfterLogin = null;

        if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != doesTrigoLoginExist)
        {
          // Only for the secure invoker page or a trigo_login request is the return address kept,
          // as URI plus "?" plus query string; in every other case pageAfterLogin stays null.
          pageAfterLogin = fuzaoRequest.getRequestURI() + "?" + fuzaoRequest.getQueryString();
        }

        // Set the page after login
        ctx.getGUIContext().setJSPForwardURL(pageAfterLogin);

      out.write("\n");
 // Discards the header text already buffered so only the login page reaches the client; the return
 // also skips everything after it, including the cleanup finally block that belongs to the later
 // try.
 out.clear();
      pageContext.forward(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
 return;
      } /* end if-does user have a valid security context*/

      try
      {
        // Performance logging making sure the page fully
        // executes

 FuzaoThread.registerJSP(ctx.getPageURL(subMenu)); 
 // The performance log belongs to the session-scoped context, so it is reset before the page timer
 // starts to keep earlier requests' entries out of this page's figures.
 ctx.getPerfLog().reset();
 ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));

        /* Check whether the page can be accessed: apart from a few exempt
         * pages, the user needs the "__view" action of the page.
         */
        boolean denyAccess = ((subMenu!=ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
                          (subMenu!=ResourceList.PAGE_OBJ_SIGN_OUT) &&
                          !((ISecurityAccessHandler) ctx.getSecurityContext()).
                          hasAccess(ObjectActionInfo.
                                    getObjectActionId(ctx.getPageId(subMenu) +
                                                      "__view")) &&
                          (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
                          (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
                          (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
                          && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT));

        // Check for Austin-only pages
        boolean austinOnlyPage = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

        // denyAccess is true only when the page is not in the exempt list and the user lacks the
        // "<pageId>__view" action; austinOnlyPage when the page is flagged and the context is not
        // Austin; pages whose id starts with "HELP_" are never invalidated.
        if ( (denyAccess || austinOnlyPage) 

        && !ctx.getPageId(subMenu).startsWith("HELP_")
        ) {
          // The body reads this flag to show a warning instead of the status table, and sets it
          // back to true there because the context outlives the request.
          ctx.setValid(false);
        }

        /* keep the current sub_menu */
        ctx.getGUIContext().setCurrentSubMenu(subMenu);

        // Used as the company of the activity log entry when the context is Austin.
        int companyId = ctx.getCompanyId();

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("<!-- \n");
      out.write("-- Example Confidential\n");
      out.write("-- OCO Source Materials\n");
      out.write("-- 5724-I68.\n");
      out.write("-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n");
      out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
      out.write("-- restricted by GSA ADP Schedule Contract with Example Corp.\n");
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
      out.write("\n\n<!-- i18n_begin by dev_a, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by dev_a, 2004-07-19 -->\n\n");
      out.write("\n");
      out.write("\n");
   
  String cssStyle = "";
  // Use the GB18030 font when it is switched on in the configuration
  if (Configuration.getValue("GB18030_enabled", "off").equals("on"))
  {
    cssStyle = "style=\"font-family:宋体-18030\"";
  }
  
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      // show() writes the selected option's text into the popup, shows it once at zero width to
      // measure scrollWidth, hides it, then shows it at the mouse offset with the measured width;
      // cssStyle goes into the cell attributes.
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by dev_b, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      out.print(cssStyle);
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
 
  // Server-side page timer, stopped in the footer, where its difference is printed into
  // sPerformance and passed to AustinPerformance.update.
  AustinTimer timer = new AustinTimer();
 if (null != fuzaoRequest.getParameter("locale"))
    {
      String tmpLocale = fuzaoRequest.getParameter("locale");
      String language = "";
      String country = "";
      String variant = "";

      // Splits on underscores: "en_US" gives language "en", country "US", variant ""; "de" gives
      // "de", "", ""; tokens after the third are ignored.
      StringTokenizer tok = new StringTokenizer(tmpLocale, "_");
      if (tok.hasMoreTokens())
      {
        language = tok.nextToken();
        if (tok.hasMoreTokens())
        {
          country = tok.nextToken();
          if (tok.hasMoreTokens())
          {
            variant = tok.nextToken();
          }
        }
      }

      Locale newLocale = new Locale(language, country, variant);

      // Set before any header output, so the title, messages and text direction of this same
      // request already use the new locale.
      ctx.getLocaleContext().setLocale(newLocale);
    }
    
// bit 1 of the log flag turns on user activity logging
if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1)
        {
          // The flag is tested by its lowest bit: a log flag of 3 gives 3 & 1 = 1 and an entry is
          // inserted; 2 gives 0 and nothing is logged.
          int uid = ((IUserData) ctx.getSecurityContext()).getUserId();
  // An Austin context logs against its current company, any other against the user's own company.
  int useCompanyId = ctx.isAustin() ? companyId : ((IUserData) ctx.getSecurityContext()).getCompanyId();
          GenSecLogUseractivity userAct = new GenSecLogUseractivity(uid,useCompanyId
                                                                  ,subMenu
                                                                  ,new Date());
          GenSecLogUseractivityTable.insert(ctx,userAct);
        }
    
 ctx.getLocalContext().setPage(subMenu);
 ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));

  if (null != fuzaoRequest.getParameter("display_look")) 
  {
    // Must run before the stylesheet is written from getLook() below, or the new look would apply
    // only from the next request.
    ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
  }

      out.write("\n\n<html ");
// Bidirectional locales get dir="RTL" on the html element.
if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())){
      out.write(" dir=\"RTL\" ");
}
      out.write(">\n");
      out.write("<head>\n");
      out.write("<title>");
      out.print( Tools.displayTitle(ctx,subMenu) );
      out.write("</title>\n");
      out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
      out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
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
      // The script warns before the server session expires: once the time since the last post
      // reaches the threshold it asks for confirmation and submits reset_session_form, through a
      // hidden iframe on IE4 or a small popup otherwise; before that it re-arms for the remaining
      // time.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");

  int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"),1800); //set a default in case env variable is not in configuration.
  // The warning comes one sixth of the timeout early; the default 1800 s gives range 300, a
  // threshold of (1800 - 300) * 1000 = 1500000 ms and "5" minutes in the message, while 1000 s
  // gives range 166, 834000 ms and "2" through integer division.
  int range = maxInactiveInterval / 6;
        
      out.print( (maxInactiveInterval - range) * 1000 );
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,new Object[]{(range/60)+""}) );
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxInactiveInterval - range) * 1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxInactiveInterval - range) * 1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (maxInactiveInterval - range) * 1000 );
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,new Object[]{(range/60)+""}) );
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxInactiveInterval - range) * 1000 );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxInactiveInterval - range) * 1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxInactiveInterval - range) * 1000 );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxInactiveInterval - range) * 1000 );
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( UtilBean.getToolbarPos(ctx) );
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

StringBuffer pathOfActivePage = new StringBuffer();
StringBuffer path = new StringBuffer();
// The breadcrumb is built from the current page's menu up through its parents, colored by that
// menu's color scheme.
TopMenu2 menu = ctx.getMenu(subMenu);
IColorScheme cs = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());

    pathOfActivePage.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    path.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    path.append("<b><font color='#111111'>");
    path.append(menu.getMainPageName(ctx));
    path.append("</font></b></td>");
    
    // Each pass prepends the parent's link and a separator to the text so far; for page C under B
    // under A, path grows from C to B > C to A > B > C, and stops once a menu has no parent.
    while (menu.getParentMenu() != null)
    {
      menu = menu.getParentMenu();

      // Only the top menu shows its own name; intermediate menus show the name of their main page.
      String menuName = (menu.getParentMenu() == null) ? menu.getName() : menu.getMainPageName(ctx);

      StringBuffer oldPath = path;
      path = new StringBuffer();
      path.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
      path.append(ctx.getPageURL(menu.getMainPageId()));
      path.append("'>");
      path.append("<b><font color='#111111'>");
      path.append(menuName);
      path.append("</font></b></a></td>");
      
      path.append("<td valign='middle'>" + cs.getSeparatorImgTag(ctx) + "</td>");
      
      path.append(oldPath);
    }
    pathOfActivePage.append(path);
    pathOfActivePage.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
      // Pages flagged for adding get a script that registers a link to this page in the left
      // frame's last visited module, null-checking each nested frame and the module instance
      // before calling addLink.
      if (ctx.getPageAddFlag(subMenu))
    {
      String page_bookmark_link = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>";
    
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( ctx.getPageId(subMenu) );
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu );
      out.write("', '");
      // Escaped because the link is placed inside a single-quoted JavaScript string.
      out.print( StringUtils.escapeForJS(page_bookmark_link) );
      out.write("');\n           }\n        }\n    }\n");
    }
      // Pushes the breadcrumb table into the parent document's path_of_active_page element when
      // that element exists.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print( pathOfActivePage.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");
      // Hidden fields carry both the numeric page id and its string id.
      out.println("<input type=hidden name=pageId value='"+subMenu+"'>");
      out.println("<input type=hidden name=pageStr value='"+ctx.getPageId(subMenu)+"'>");
      ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));
      ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));

  // Reached when the access check above invalidated the context; only the warning is shown, with
  // no job lookup and no buttons.
  if (!ctx.isValid())
  {
    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
    out.println("You do not have privilege to access this page.<br>" );
    out.println(ctx.getGUIContext().getLook().endParagraph());
    ctx.setValid(true);
  }
  else
  {
    /* This snippet prints out the table in the sub menu page */
    

    out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      // Localised messages are escaped for use inside double-quoted JavaScript strings of the
      // smartrenderer object.
      out.print( StringUtils.escapeForJS ( ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString() ) );
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print( StringUtils.escapeForJS( ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString() ) );
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
      out.write("\n\n");
      out.write("\n\n");


  BackLink backLink = new BackLink(fuzaoRequest);

  // The three request parameters are parsed through Checks; each value's validity is tested
  // separately below with the matching isValid method.
  int jobId = Checks.checkJobId(fuzaoRequest.getParameter("job_id"));
  int scheduleId = Checks.checkScheduleId(fuzaoRequest.getParameter("sch_id"));
  int scheduleIndex = Checks.checkScheduleIndex(fuzaoRequest.getParameter("scc_index"));
  
  // Hidden fields attached to the back link so that returning to this page restores the same job,
  // schedule and run index.
  String formStr = "<input type=hidden name=job_id value="+jobId+">" +
                   "<input type=hidden name=sch_id value="+scheduleId+">" +
                   "<input type=hidden name=scc_index value="+scheduleIndex+">";

  BackLink jobBackLink = backLink.addNewLink(Tools.getURL(ctx, subMenu),
                                 ctx.getMessage(ResourceList.SCHEDULER_INFO_SCHEDULE_STATUS).toString(),
                                 formStr);

  boolean showJobRuns = false;

  // Back and refresh buttons are always present; job details and job runs are added only after the
  // job has been loaded.
  ButtonList buttons = new ButtonList();
  buttons.addButton(ctx,backLink);

  // Refresh posts page_refresh_form instead of reloading the URL, so the ids and back-link fields
  // survive the reload.
  buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.SCHEDULER_MAP_REFRESH), "onClick='document.page_refresh_form.submit(); return false'", true));

  // if we got a scheduleId, then get the associated job id
  // (overwrite the jobId from the parameter, to make sure it matches the scheduleId)
  if (Checks.isScheduleIdValid(scheduleId))
  {
    try {
      // A valid schedule id wins: its job id replaces the parameter. If the lookup throws
      // AustinException, the parameter's job id is kept and showJobRuns stays false, so the last
      // run by job is shown instead.
      GenSchSchSchedule sch = (GenSchSchSchedule) Schedule.getById(ctx, scheduleId);
      jobId = sch.getJobId();
      showJobRuns = true;
    } catch(AustinException ae) {
    }
  }

  if (!Checks.isJobIdValid(jobId))
  {
    // Without a valid job id only this message is printed, but the job form, buttons and refresh
    // form below are still written.
    out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.SCHEDULER_INFO_NO_INFORMATION_FOR_JOB).toString()));
  }
  else
  {
    try
    {
      // lookup fails when the job cannot be retrieved
      Job.getById(ctx, jobId);

      // Five column titles; the TableBean receives headers.length as its column count.
      String[] headers = {ctx.getMessage(ResourceList.SCHEDULER_INFO_JOB_INFORMATION).toString(), ctx.getMessage(ResourceList.SCHEDULER_INFO_SCHEDULE_INFORMATION).toString(), ctx.getMessage(ResourceList.SCHEDULER_INFO_RUNNING_TIME).toString(), ctx.getMessage(ResourceList.SCHEDULER_INFO_STATUS).toString(), ctx.getMessage(ResourceList.SCHEDULER_INFO_RETURN_VALUE).toString()};
      String[] headerAttr = {"width=\"30%\"", "width=\"15%\"", "width=\"25%\"", "width=\"8%\"", "width=\"22%\""};
      TableBean table = new TableBean(fuzaoRequest, ctx, subMenu,
                                      ctx.getMessage(ResourceList.SCHEDULER_INFO_SCHEDULE_STATUS_INFORMATION).toString(),
                                      headers.length, headers, null);

      table.setMsgIfEmpty(ctx.getMessage(ResourceList.SCHEDULER_INFO_NO_JOBS_FOUND).toString());

      ViewStatus viewStatus = new ViewStatus(ctx);

      /* Running */
      RunningInfo[] runningList = JobStatus.getRunningByJobId(jobId);
      // A null list means nothing is running and prints the message; an empty non-null list is
      // passed to the view but adds no refresh below.
      if (runningList != null)
      {
        viewStatus.showRunningStatus(table, runningList);
      }
      else
      {
        out.println(ctx.getMessage(ResourceList.SCHEDULER_INFO_JOB_NOT_RUNNING).toString());
      }

      out.println("<p>");

      // The META refresh submits page_refresh_form every REFRESH seconds, and only while at least
      // one instance of the job is running.
      if (runningList != null && runningList.length > 0)
      {
      
      out.write("<META HTTP-EQUIV=\"refresh\" CONTENT=\"");
      out.print( REFRESH );
      out.write(";URL='javascript:document.page_refresh_form.submit();'\">");

      }

      // Stays empty when a schedule is given but no matching run is found.
      ScheduleStatus[] completedList = ScheduleStatus.EMPTY_ARRAY;

      if (showJobRuns)
      {
        ScheduleStatus status;
        // A valid index selects that particular run of the schedule; otherwise the schedule's last
        // run is used.
        if (Checks.isScheduleIndexValid(scheduleIndex))
        {
          status = ScheduleStatus.getByIdIndex(ctx, scheduleId, scheduleIndex);
        }
        else
        {
          status = ScheduleStatus.getLastRunByScheduleId(ctx, scheduleId);
        }
        if (status != null)
        {
          completedList = new ScheduleStatus[] {status};
        }
      }
      else
      {
        // The last run of the job may be null, leaving a one-element array holding null; the check
        // below covers this.
        completedList = new ScheduleStatus[] {ScheduleStatus.getLastRunByJobId(ctx, jobId)};
      }

      // Completed rows are added only when a real status exists; with neither running nor
      // completed rows the table shows the empty message set above.
      if (completedList != null && completedList.length > 0 && completedList[0] != null)
      {
        viewStatus.showCompletedStatus(table, completedList, true);
      }

      out.println(table.displayTable());

      // The job id is written into the JavaScript calls; these buttons are added after the table
      // is printed but before the button bar is, so they still appear.
      buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.SCHEDULER_MAP_JOBDETAILS), "onClick='submit_job_detail_form(\"" + jobId + "\"); return false'", true));
      buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.SCHEDULER_MAP_JOBRUNS), "onClick='submit_job_run_form(\"" + jobId  + "\"); return false'", true));
      }
      catch (Exception e)
      {
        // Any failure while loading the job or its status replaces the table with this message,
        // and the job details and job runs buttons are not added.
        out.println(ctx.getMessage(ResourceList.SCHEDULER_INFO_ERROR_RETRIEVING_JOB_INFORMATION).toString());
        e.printStackTrace();
      }
    }
    // Written whether or not the job loaded, with the back link carrying this page's selection.
    out.println(JobStatus.getJobForm(ctx, jobBackLink));
    
      out.write("\n<p>\n\n");
      out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));
      out.write("\n\n");
      out.print(buttons.toString());
      out.write("\n");
      out.print(TableBean.displayForm(ctx, fuzaoRequest, subMenu));
      out.write("\n\n");
      // Posts back to this page with the same job, schedule and index plus the back-link fields;
      // both the refresh button and the META refresh submit it.
      out.write("<form method=post name=page_refresh_form action='");
      out.print(Tools.getURL(ctx, subMenu));
      out.write("'>\n     ");
      out.write("<input type=hidden name=job_id value='");
      out.print(jobId);
      out.write("'>");
      out.write("\n     ");
      out.write("<input type=hidden name=sch_id value='");
      out.print(scheduleId);
      out.write("'>");
      out.write("\n     ");
      out.write("<input type=hidden name=scc_index value='");
      out.print(scheduleIndex);
      out.write("'>");
      out.write("\n     ");
      out.print( backLink.getIntoForm());
      out.write("\n");
      out.write("</form>\n\n\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");

  }

      // Ends the body timer on both the warning path and the status path.
      ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));

      // Client time is measured from the initialTime set when the header script first ran in the
      // browser.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

  try
  {
    // Kept in its own try so a timing failure is printed but does not abort the footer.
    timer.stop();
    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");

    AustinPerformance.update(subMenu, timer.getDiff());
  }
  catch (Throwable t)
  {
    t.printStackTrace();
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
      }
        catch (Throwable page_ex)
        {
            // By default any page failure sends the top window to the static error page.
            String errorStr = "<script language=\"JavaScript\">\n" +
                              "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                              "</script>\n";
            try
            {
                // Only exceptions that are not AustinException are logged here.
                if (!(page_ex instanceof AustinException))
                    Logger.getLogger("jsp.footer").error("Not an AustinException", page_ex);

                // The stack trace replaces the redirect only when exception_visible is "true" and
                // the context is Austin.
                if ("true".equals(Configuration.getValue("exception_visible", "")))
                {
                    if (ctx.isAustin())
                    {
                        CharArrayWriter caw = new CharArrayWriter(1000);
                        PrintWriter pw = new PrintWriter(caw);
                        page_ex.printStackTrace(pw);
                        errorStr = UtilBean.showError(ctx, caw.toString());
                        pw.close();
                    }
                }
            }
            catch (Throwable t)
            {
            }
            finally
            {
                // Printed in finally, so the redirect or error text is written even if logging or
                // formatting failed.
                out.println(errorStr);
            }
        }
        finally
        {
            try
            {
                // clean up cached data
                ctx.getDBContext().cleanUp();

                // stop the page timer before committing
                ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));

                // The performance dump is written inside the transaction that the following commit
                // ends.
                ctx.getDBContext().useTransaction();

                ctx.getPerfLog().dump();

                // commit
                ctx.getDBContext().commit();
            }
            catch (Throwable t)
            {
                // Any failure during cleanup, dump or commit rolls the context's database work
                // back and is logged.
                ctx.getDBContext().rollback();
                t.printStackTrace();
                Logger.getLogger("jsp.footer").error("Performance: rollback", t);
            }
            finally
            {
                // Runs after commit or rollback, so cached data is cleared either way.
                ctx.getDBContext().cleanUp();
            }
            
            // Runs for the status page and for the error path alike, since it follows the inner
            // try's finally.
            FuzaoThread.unregisterThread();
        }

        // A forward URL set in the GUI context during this request takes over the response,
        // carrying any stored forward parameters.
        if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
        {
          StringBuffer sb = new StringBuffer("");

          HashMap forwardParams = ctx.getGUIContext().getJSPForwardParams();

          if (null != forwardParams && forwardParams.size() > 0)
          {
            // Parameters become a query string, for example {a=1, b=2} gives "?a=1&b=2", in the
            // map's iteration order.
            int i = 0;
            Set set = forwardParams.entrySet();

            for(Iterator iter=set.iterator(); iter.hasNext();)
            {
              Map.Entry entry = (Map.Entry) iter.next();

              String name = (String) entry.getKey();
              String value = (String) entry.getValue();

              if (i == 0)
              {
                sb.append("?" + name + "=" + value + "");
              }
              else
              {
                sb.append("&" + name + "=" + value + "");
              }

              i++;
            }
          }

	  // The UTF-8 bytes of the query string are turned into one ISO-8859-1 character per byte, so
	  // a two-byte character becomes two characters in the forward URL.
	  String forwardURL = ctx.getGUIContext().getJSPForwardURL()+new String(sb.toString().getBytes("UTF-8"),"ISO8859-1");

          ctx.getGUIContext().setJSPForwardURL(null);    // clear the forward URL because it has been used!!
      
 // Clearing the buffer drops the rendered page so only the forward target's output is sent.
 out.clear();
      pageContext.forward(forwardURL);

    return;
  }
      out.write("\n");
      out.write("\n");
      out.write("\n");
      } catch (Throwable t) {
      // Any throwable not handled above clears buffered output and is passed to the page context's
      // exception handling.
      out = _jspx_out;
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      while (!_jspx_bodyStack.empty()) ((Tag) _jspx_bodyStack.pop()).release();
      // Returns the page context to the factory on every path, including forwards and errors.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
