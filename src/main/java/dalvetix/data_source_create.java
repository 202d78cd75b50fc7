/*
 * Serves the page that creates or edits a data source and saves it. Each request loads or creates
 * the session-scoped AustinContext, sends unauthenticated users to the login page, and checks page
 * access. It then writes a shared header with scripts, a session-timeout warning and a breadcrumb,
 * and drives a SelectBeanManager over three select beans that share one session DataSourceBean. On
 * sequence 4 it inserts or updates that bean and queues an event. A finally block always closes
 * the perf log and DB context, and a forward URL left on the GUI context is followed last.
 */
package dalvetix;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.DataSourceBean;
import common.context.AustinContext;
import common.enum_.gen.DataSourceEnum;
import common.error.AustinException;
import common.event.Enqueue;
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
import common.selectBeans.ISelectBean;
import common.selectBeans.SelectBeanManager;
import common.selectBeans.SelectDataSourceDetails;
import common.selectBeans.SelectDataSourceName;
import common.selectBeans.SelectDataSourceType;
import common.util.Checks;
import common.util.Configuration;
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
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;

public class data_source_create extends HttpJspBase {

  
  /**
   * Page id for this page. It is used for access checks, titles, URLs, perf-log labels, activity
   * logging and as the select-bean manager's page; the page-specific branches below compare it
   * against other page constants.
   */
  static int subMenu = ResourceList.PAGE_OBJ_DATA_SOURCE_CREATE;

        static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/connectivity/jsp/data_source_create.jsp#1 $";
        static final String cvsTagName = "$Name:  $";



  /**
   * Set once after _jspx_init has run for this class, so later requests skip the synchronized
   * block in _jspService.
   */
  static private boolean _jspx_inited = false;

  /**
   * Runs once per class, before the first request is served, under the double check in
   * _jspService; its body is empty.
   */
  public final void _jspx_init() throws JspException {
  }

  /**
   * Handles one request from start to finish. The outer try releases tag handlers and the page
   * context even on early returns such as the login forward. The inner try/finally around the page
   * body makes sure the DB context is cleaned up and the thread is unregistered before any forward
   * URL is followed.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
	throws IOException, ServletException {

      JspFactory _jspxFactory = null;
      PageContext pageContext = null;
      HttpSession session = null;
      JspWriter out = null;
      JspWriter _jspx_out = null;

      // Holds tag handlers pushed during rendering; the outer finally pops and releases every one
      // left on it.
      Stack _jspx_iHandler_stack = new Stack();
    
    try {
      // Double check: the unsynchronized test skips the lock once init is done, and the second
      // test inside the lock stops two first requests from both running init.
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
      // Opens a session-backed page context with an 8192-byte, auto-flushing buffer; out.clear()
      // before the forwards below relies on that buffer still holding the page text.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      out.write("<!-- \n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n\n");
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

  // These three headers keep browsers and proxies from caching the page, so it is rebuilt from
  // current session state on every visit.
  response.setHeader("Pragma", "no-cache");
  response.setHeader("Expires", "-1");
  response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");

	// Replaces the ISO-8859-1 type set above with the configured charset; this takes effect
	// because the response has not been committed yet.
	response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);

      out.write('\n');

      // The context bean lives in the session scope
      AustinContext austinContext = null;
      // Locking on the session stops two concurrent requests in one session from each creating a
      // context, which would leave them holding different objects.
      synchronized (session) {
        austinContext = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (austinContext == null){
          try {
            austinContext = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
          } catch (ClassNotFoundException exc) {
            // A missing class surfaces as an InstantiationException; any other creation failure is
            // wrapped in a ServletException.
            throw new InstantiationException(exc.getMessage());
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", austinContext, PageContext.SESSION_SCOPE);
        }
      }
      out.write('\n');

      FuzaoRequest fRequest = new FuzaoRequest(request);
      
// A non-null trigo_login parameter marks a login submission; only then is the context
// re-initialized from the request, before the validity check.
String login = StringUtils.checkString((String) fRequest.getParameter("trigo_login"), null);

 if (null != login)
 {
 	 austinContext.initializeContextFromRequest(fRequest);
  }
 ISecurityAuthenticationHandler authenticationHandler = (ISecurityAuthenticationHandler) austinContext.getSecurityContext();
 
 // Unauthenticated requests stop here and go to the login page.
 if (!authenticationHandler.isValid())
 {
     String jspUrl = null;
     // The current URL is kept as the post-login target only for a login submission or the
     // secure-invoker page; otherwise the stored target is cleared to null.
     if ( subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != login)
     {
         jspUrl = fRequest.getRequestURI() + "?" + fRequest.getQueryString();
     }
 	austinContext.getGUIContext().setJSPForwardURL(jspUrl);
 	
	  out.write("\n");
	  // Discards the buffered output so the forward starts from a clean response; the return then
	  // skips the rest of the page.
	  out.clear();
	  pageContext.forward( Tools.getURL(austinContext, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "" );
  return;
  }
  
  try {
  // Registers this page for the current thread; the inner finally calls
  // FuzaoThread.unregisterThread whether the body succeeds or fails.
  FuzaoThread.registerJSP(austinContext.getPageURL(subMenu));
    
  // Resets the per-request perf log, then opens the whole-page section, which is closed in the
  // inner finally.
  austinContext.getPerfLog().reset();
    
  austinContext.getPerfLog().begin("Page::" + austinContext.getPageURL(subMenu));

  int valAusOnly;
  int companyId;

  // 1 when the user lacks view access to a page that requires it
  ISecurityAccessHandler securityAccessHandler = (ISecurityAccessHandler) austinContext.getSecurityContext();
  // noAccess is 1 only when subMenu is none of the excluded pages and the user lacks the
  // "<pageId>__view" action; otherwise it is 0.
  int noAccess = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && 
                         subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                         !securityAccessHandler.hasAccess(ObjectActionInfo.getObjectActionId(austinContext.getPageId(subMenu) + "__view")) &&
                         subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY && 
                         subMenu != ResourceList.PAGE_OBJ_RENDERER && 
                         subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                         subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) ? 1 : 0;

   // valAusOnly is 1 when the page is flagged Austin-only and the context is not Austin.
   valAusOnly = ((austinContext.getPageAustinOnlyFlag(subMenu) && (((AustinContext) austinContext).isAustin() != true)) ? 1 : 0);
   // Either flag marks the context invalid unless the page id starts with "HELP_". The body later
   // shows a warning instead of content and then sets the flag back to valid.
   if ((noAccess == 1 || valAusOnly == 1) && (austinContext.getPageId(subMenu).indexOf("HELP_") != 0)) {
    austinContext.setValid(false);
   }

   austinContext.getGUIContext().setCurrentSubMenu(subMenu);
   companyId = austinContext.getCompanyId();

  out.write("\n\n");
  out.write("\n");
  out.write("\n");
  out.write("<!-- \n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n");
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

  out.write("\n\n<!-- i18n_begin by dev1, 2004-07-19 -->\n");

  out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by dev1, 2004-07-19 -->\n\n");
  out.write("\n");
  out.write("\n");
  String bodyStyle = "";
  // When GB18030_enabled is "on", bodyStyle adds a font-family style; otherwise it stays empty and
  // adds nothing to the popup cell below.
  String gb18030flag = Configuration.getValue("GB18030_enabled", "off");
  if( gb18030flag.equals("on") )
  {
    bodyStyle = "style=\"font-family:\u5b8b\u4f53-18030\"";
  }

  out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");


// Defines a client-side show(obj) that displays the selected option's text in a popup. It first
// shows the popup at width 0 to measure scrollWidth, hides it, and then shows it at the measured
// width near the mouse event.
String inlineCSS =   "\n<script language=\"JavaScript\">\n" +
    "    var pagectx = new Object();\n" +
    "    // i18n_begin by dev2, 2004-07-12\n" +
    "    var oPopup = window.createPopup();\n" +
    "function show(obj)\n" +
    "{   \n" +
    "    \n" +
    "    var display='<table><tr><td nowrap " + bodyStyle + " style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n" +    
    "    display+=obj.options[obj.selectedIndex].text;\n" +
    "    display+='</td></tr></table>';\n" +
    "    oPopup.document.body.innerHTML =display; \n" +
    "    var popupBody = oPopup.document.body; \n" +
        "    // The following popup object is used only to detect what height the\n" +
        "    // displayed popup object should be using the scrollHeight property.\n" +
        "    // This is important because the size of the popup object varies\n" +
        "    // depending on the length of the definition text. This first\n" +
        "    // popup object is not seen by the user.\n" +
    "    oPopup.show(0, 0, 0, 25); \n" +
    "    var realWidth= popupBody.scrollWidth;\n" +
        "    // Hides the dimension detector popup object.\n" +
    "    oPopup.hide(); \n" +
    "    \n" +
        "    var lefter2 = event.offsetY+0;\n" +
    	"    var topper2 = event.offsetX+0; \n" +
    "    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n" +
   "}\n" +
    "//i18n_end\n" +
   "</script>\n\n";
out.print(inlineCSS);

  out.write("\n<script>var initialTime = (new Date()).valueOf();</script>\n");


  // Started here and stopped near the end of the body; its difference is reported as server time
  // and fed to AustinPerformance.
  AustinTimer aTimer = new AustinTimer();
  // Splits the locale parameter on underscores into language, country and variant; missing parts
  // stay empty. For example "en_US" gives ("en", "US", ""), and "fr" gives ("fr", "", "").
  if ( null != fRequest.getParameter("locale"))  {
      String locale = (String) fRequest.getParameter("locale");
      String language = "";
      String country = "";
      String variant = "";
      StringTokenizer ts = new StringTokenizer(locale, "_");
      if ( ts.hasMoreTokens() ){
         language = ts.nextToken();
         if ( ts.hasMoreTokens() ){
            country = ts.nextToken();
            if ( ts.hasMoreTokens() ){
               variant = ts.nextToken();
            }
         }
      }
      ((AustinContext) austinContext).getLocaleContext().setLocale(new Locale(language, country, variant));
  }


    // Lowest bit of the log flag turns on page activity logging
    if (1 == (((IUserData) ((AustinContext) austinContext).getSecurityContext()).getLogFlag() & 1))
    {
      // Activity is logged under the page's company when the context is Austin, and under the
      // user's own company otherwise. Example log flags: 3 logs, 2 does not.
      int userId = ((IUserData) ((AustinContext) austinContext).getSecurityContext()).getUserId();
      int cId = (((AustinContext) austinContext).isAustin()) ? companyId : ((IUserData) ((AustinContext) austinContext).getSecurityContext()).getCompanyId();
      GenSecLogUseractivity genSecLogUseractivity = new GenSecLogUseractivity(userId, cId, subMenu, new Date());
      GenSecLogUseractivityTable.insert((AustinContext) austinContext,genSecLogUseractivity);
    }
  
     ((AustinContext) austinContext).getLocalContext().setPage(subMenu);
   
    ((AustinContext) austinContext).getPerfLog().begin("Page::Header::" + austinContext.getPageURL(subMenu));

    String displayLook  = null;
    // A display_look parameter rebuilds the GUI look before any stylesheet is written, so the
    // header below uses it.
    if ( (displayLook = (String) fRequest.getParameter("display_look")) != null )
    {
      ((AustinContext) austinContext).getGUIContext().buildLook(displayLook);
    }

  out.write("\n\n");
  out.write("<html ");

	// Bidi-region locales get dir="RTL" on the html element so the whole page lays out right to
	// left.
	if (LocaleUtils.isBidiRegion( ((AustinContext) austinContext).getLocaleContext().getLocale())){
		out.write(" dir=\"RTL\" ");
	}

  out.write(">\n<head>\n<title>");
  out.print(Tools.displayTitle((AustinContext) austinContext,subMenu));
  out.write("</title>\n");
  out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
  out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
  out.print( common.util.Const.CHARSET_VALUE );
  out.write("\">\n\n");

        out.print(UtilBean.getHeadFont());

		out.write( "\n<script src=\"/js/tools.js\"></script>\n\n" );

	  out.write("\n" +
      "<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n" +
      "<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n" +
      "<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n" +
      "\n" +
      "<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n" +
      "<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n" +
       "\n" +
      "<script>\n" +
      "function nyi() { alert('not yet implemented');}\n" +
      "Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n" +
      "//Menu.prototype.mouseHoverDisabled = true;\n" +
      "Menu.prototype.showTimeout = 250;\n" +
      "Menu.prototype.closeTimeout = 250;\n" +
      "</script>\n" +
      "\n\n");

  out.write("\n\n");
  out.print(((AustinContext) austinContext).getGUIContext().getLook().getStyleSheet());
  out.write("\n\n");
  out.print(UtilBean.getAppFont((AustinContext) austinContext));
  out.write("\n\n");

    // The session lifetime in seconds comes from configuration, with 1800 passed to checkInt as
    // the fallback.
    String max_inactive_interval = Configuration.getValue("max_inactive_interval");
    int in_max_period = StringUtils.checkInt(max_inactive_interval, 1800);

    // Warn the user one sixth of the session lifetime before it expires
    int in_warn_interval = (in_max_period / 6);
  
  out.write("\n<script language=\"JavaScript\">\n" +
      "\n" +
      "\n" +
      "    setLastPostTime();\n" +
      "    function resetTrigoSessionIE4()\n" +
      "    {\n" +
      "        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n" +
      "        if (timeSinceLastPost >= ");


  { String out_tmp = "" + (in_max_period-in_warn_interval)*1000;

  // The client timer delay is the lifetime minus the warn interval, in milliseconds. With 1800
  // that is 300 seconds of warning and (1800-300)*1000 = 1500000 ms.
  out.write(out_tmp); } 

  out.write(")\n" +
      "        {\n" +
      "            if (window.confirm(\"");
  // The warning text gets the warn interval in whole minutes; 300 seconds gives "5".
  out.print(((AustinContext) austinContext).getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{(in_warn_interval/60) + ""}));
  out.write("\"))\n" +
      "            {\n" +
      "                var f = document.reset_session_form;\n" +
      "                f.submit();\n" +
      "                window.setTimeout(\"resetTrigoSessionIE4()\", ");


  { String out_tmp = "" + (in_max_period-in_warn_interval)*1000;

  out.write(out_tmp); } 

  out.write(");\n" +
      "            }\n" +
      "        }\n" +
      "        else\n" +
      "        {\n" +
      "            window.setTimeout(\"resetTrigoSessionIE4()\", ");


  { String out_tmp = "" + (in_max_period-in_warn_interval)*1000;

  // The first timer is shortened by the time already passed since the last post, so the prompt
  // appears on schedule even if the page was loaded late.
  out.write(out_tmp); } 

  out.write("-timeSinceLastPost);\n" +
      "        }\n" +
      "    }\n" +
      "\n" +
      "    function resetTrigoSessionPopup(a) {\n" +
      "        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n" +
      "        if (timeSinceLastPost >= ");


  { String out_tmp = "" + (in_max_period-in_warn_interval)*1000;

  out.write(out_tmp); } 

  // Outside IE4, the prompt runs in a small centred popup window. That window writes its own reset
  // form and script and, if the user confirms, re-arms the opener's timer.
  out.write(")\n" +
      "        {\n" +
      "            h = 100;\n" +
      "            w = 100;\n" +
      "            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n" +
      "            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n" +
      "            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n" +
      "                \n" +
      "            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n" +
      "            reset_session_window.document.writeln('<html><body>');\n" +
      "            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n" +
      "            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n" +
      "            reset_session_window.document.writeln('    if (window.confirm(\"");
  out.print(((AustinContext) austinContext).getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{(in_warn_interval/60) + ""}));
  out.write("\"))');\n" +
      "            reset_session_window.document.writeln('    {');\n" +
      "            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n" +
      "            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");


  { String out_tmp = "" + (in_max_period-in_warn_interval)*1000;

  out.write(out_tmp); } 

  out.write(");');\n" +
      "            reset_session_window.document.writeln('    }');\n" +
      "            reset_session_window.document.writeln('<\\/script>');\n" +
      "            reset_session_window.document.writeln('</body></html>');\n" +
      "            reset_session_window.close();\n" +
      "        }\n" +
      "        else\n" +
      "        {\n" +
      "            window.setTimeout(\"resetTrigoSessionPopup()\", ");


  { String out_tmp = "" + (in_max_period-in_warn_interval)*1000;

  out.write(out_tmp); } 

  // IE4 gets a hidden iframe and a GET form targeting it, so confirming the reset refreshes the
  // session without leaving the page; other browsers use the popup variant.
  out.write("-timeSinceLastPost);\n" +
      "        }\n" +
      "    }\n" +
      "\n" +
      "    if (IE4)\n" +
      "    {\n" +
      "        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n" +
      "        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n" +
      "        document.writeln(\" action='/blank.jsp'></form>\");\n" +
      "        window.setTimeout(\"resetTrigoSessionIE4()\", ");


  { String out_tmp = "" + (in_max_period-in_warn_interval)*1000;

  out.write(out_tmp); } 

  out.write(");\n" +
      "    }\n" +
      "    else\n" +
      "    {\n" +
      "        window.setTimeout(\"resetTrigoSessionPopup()\", ");


  { String out_tmp = "" + (in_max_period-in_warn_interval)*1000;

  out.write(out_tmp); } 

  out.write(");\n" +
      "    }\n" +
      "</script>\n" +
      "\n" +
      "<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n" +
      "\n");
  out.print(UtilBean.getToolbarPos(((AustinContext) austinContext)));
  out.write("\n" +
      "\n" +
      "<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n" +
      "\n" +
      "<style type=\"text/css\">\n" +
      ".coolButton\t{width: 20; height: 20; margin: 1px;}\n" +
      "</style>\n" +
      "\n" +
      "</head>\n" +
      "\n" +
      "<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    StringBuffer path_of_active_page_sb = new StringBuffer();
    
    StringBuffer path_of_active_page_fragment = new StringBuffer();
    // theme comes from the starting menu's colour scheme and supplies the separator image for
    // every breadcrumb level.
    TopMenu2 topMenu = ((AustinContext) austinContext).getMenu(subMenu);
    IColorScheme theme = ((AustinContext) austinContext).getGUIContext().getColorScheme(topMenu.getColorSchemeName());
    path_of_active_page_sb.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

    // The current page is the innermost crumb: bold text with no link, in a cell that takes the
    // remaining width.
    path_of_active_page_fragment.append( "<td valign='middle' nowrap style='font-size:7pt' width='100%'>" );
    path_of_active_page_fragment.append( "<b><font color='#111111'>" + topMenu.getMainPageName((AustinContext) austinContext) + "</font></b></td>" );
    
    // Walk up the menu tree, prepending each parent to the breadcrumb
    while (topMenu.getParentMenu() != null)
    {
        // Each parent is put in front of the crumbs built so far. For menus R > P > M this builds
        // "R | P | M". P uses its main page name and R, the root with no parent, uses getName();
        // every parent links to its main page in rightframe.
        topMenu = topMenu.getParentMenu();
        String submenu_name = null;
        if (topMenu.getParentMenu() == null)
        {
            submenu_name = topMenu.getName();
        }
        else
        {
            submenu_name = topMenu.getMainPageName((AustinContext) austinContext);
        }
        StringBuffer new_path_of_active_page_fragment = new StringBuffer();
        new_path_of_active_page_fragment.append( "<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='" + ((AustinContext) austinContext).getPageURL(topMenu.getMainPageId()) + "'><b><font color='#111111'>" + submenu_name + "</font></b></a></td>");
        new_path_of_active_page_fragment.append( "<td valign='middle'>" + theme.getSeparatorImgTag(((AustinContext) austinContext)) + "</td>" );
        // Appending the old fragment after the new cell and separator is what puts parents on the
        // left.
        new_path_of_active_page_fragment.append( path_of_active_page_fragment );
        path_of_active_page_fragment = new_path_of_active_page_fragment;
    }
    
    path_of_active_page_sb.append(path_of_active_page_fragment);
    path_of_active_page_sb.append("</tr></table>");
 
  
  out.write("\n\n");
  out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n");

  out.write("\n<script language='JavaScript'>\n" +
      "\n" +
      "var page_bookmark_mylinks_extra = '';\n" +
      "var page_bookmark_mylinks_title = '';\n" +
      "var page_bookmark_mylinks_submenu_id = '';\n");

    // Only pages whose add flag is set offer a bookmark. The script adds a link to the left
    // frame's LastVisitedModule when the whole frame chain exists, and does nothing otherwise.
    if (((AustinContext) austinContext).getPageAddFlag(subMenu))
    {
  String bookmarkLink =  "<a class=popupMenu target=rightframe href=\"" + ((AustinContext) austinContext).getPageURL(subMenu) + "\">" +
                         "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + 
                         ((AustinContext) austinContext).getPageTitle(subMenu) + 
                         "</td></a>"; 
    
  out.write("\n   page_bookmark_mylinks_submenu_id = '");
  out.print(((AustinContext) austinContext).getPageId(subMenu));
  out.write("';\n" +
      "   var trigoframe = top.frames[0];\n" +
      "    if (trigoframe != null)\n" +
      "    {\n" +
      "        var contentframe = trigoframe.frames[0];\n" +
      "        if (contentframe != null)\n" +
      "        {\n" +
      "           var leftfrm = contentframe.frames[0];\n" +
      "           if (leftfrm != null\n" +
      "               && leftfrm.LastVisitedModule != null\n" +
      "               && leftfrm.LastVisitedModule.instance != null)\n" +
      "           {\n" +
      "               leftfrm.LastVisitedModule.instance.addLink('");
  out.print(subMenu);
  out.write("', '");
  // The link HTML is escaped for a single-quoted JavaScript string because it holds quotes and the
  // page title.
  out.print(StringUtils.escapeForJS(bookmarkLink));
  out.write("');\n" +
      "           }\n" +
      "        }\n" +
      "    }\n");

     }
  
  out.write("\n\n" +
      "if (window.parent)\n" +
      "{\n" +
      "    if (window.parent.document.getElementById(\"path_of_active_page\"))\n" +
      "    {\n" +
      "        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
  // The finished breadcrumb table is written into the parent document's path_of_active_page
  // element if that element exists.
  out.print(path_of_active_page_sb.toString());
  out.write("\";\n" +
      "    }\n" +
      "}\n" +
      "\n" +
      "</script>\n" +
      "\n");
out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
out.println("<input type=hidden name=pageStr value='" + austinContext.getPageId(subMenu) + "'>");

  
  ((AustinContext) austinContext).getPerfLog().end("Page::Header::" + austinContext.getPageURL(subMenu));
  ((AustinContext) austinContext).getPerfLog().begin("Page::Body::" + austinContext.getPageURL(subMenu));
  
    
    // An invalid context replaces the whole body with a warning. The flag is reset to valid so the
    // next page in this session is checked afresh.
    if (!austinContext.isValid())
    {
      out.println(austinContext.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
      out.println("You do not have privilege to access this page.<br>");
      out.println(austinContext.getGUIContext().getLook().endParagraph());
      ((AustinContext) austinContext).setValid(true);
    }
    else
    {

  out.write("\n\n");
  out.write("<script>\n" +
      "function smartrenderer()\n" +
      "{\n" +
      "  this.SYNC_FAIL_JS = \"");
  // Message strings are escaped before they go into the quoted JavaScript properties of
  // SMARTRENDERER.
  out.print(StringUtils.escapeForJS(((AustinContext) austinContext).getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
  out.write("\";\n" +
      "  this.ITEM_MODIFIED_JS = \"");
  out.print(StringUtils.escapeForJS(((AustinContext) austinContext).getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
  out.write("\";\n" +
      "  return this;\n" +
      "}\n" +
      "\n" +
      "var  SMARTRENDERER = smartrenderer();\n" +
      "</script>\n");
  out.write("\n\n");

      // The data source bean is held per session, so its field values carry across the steps of
      // the create/edit flow.
      DataSourceBean datasource  = (DataSourceBean) common.util.SessionBeanBasket.getDataSource((AustinContext) austinContext);

      // A doit value of "-1" means neither edit_source nor new_source, so the bean keeps its
      // session state and the manager keeps its current step.
      String doit  = StringUtils.checkString( (String) fRequest.getParameter("doit"), "-1" );
      String var_name = StringUtils.checkString( (String) fRequest.getParameter("source_name"), "" );
      int var_source_id = Checks.checkDataSourceId( (String) fRequest.getParameter("source_id") );
      StringUtils.checkString( (String) fRequest.getParameter("update"), "false" );

      int startIndex = -1;
      // Editing loads the bean by id and jumps to sequence 3. It happens only for a valid id and
      // the edit_source action; an invalid id falls through with startIndex -1.
      if ( doit.equals("edit_source") && Checks.isDataSourceIdValid(var_source_id) )
      {
         datasource.getById(var_source_id);
         startIndex = 3;
      }
      
      if ( doit.equals("new_source") )
      {
         // A new source resets the bean for the company and starts at sequence 1.
         datasource.init((AustinContext)austinContext, companyId);
         startIndex = 1;
      }

      SelectDataSourceName selectDataSourceName = new SelectDataSourceName((AustinContext) austinContext, datasource, ((AustinContext) austinContext).getMessage(ResourceList.DATASOURCE_INFO_DATA_SOURCE).toString());
      SelectDataSourceType selectDataSourceType = new SelectDataSourceType((AustinContext) austinContext, datasource);
      SelectDataSourceDetails selectDataSourceDetails = new SelectDataSourceDetails((AustinContext) austinContext, datasource);

      // The order of this array fixes the order of the steps the manager presents: name, then
      // type, then details.
      ISelectBean[] beans = { selectDataSourceName, selectDataSourceType, selectDataSourceDetails };

      SelectBeanManager selectBeanManager = new SelectBeanManager((AustinContext) austinContext ,fRequest, subMenu, " Data Sources", "add_new_feed", false, beans);
      // setSequence is only called for a new or edit action; other requests leave the manager on
      // the sequence it takes from the request.
      if (startIndex > 0)
         selectBeanManager.setSequence(startIndex);
      
      BackLink backlink = new BackLink(fRequest);
      // A name already held by the bean wins over the request parameter
      String tvar_source_name = StringUtils.checkString(datasource.get(DataSourceEnum.SOURCE_NAME_ENUM.db),"-1");
      if (!tvar_source_name.equals("-1")) {
         var_name = tvar_source_name;
      } else if (!var_name.equals("")) {
         datasource.set(DataSourceEnum.SOURCE_NAME_ENUM.db,var_name);
      }
      

  out.write("\n\n");
  // The manager renders the current step with the create title and the instructions text; it is
  // output before any save result.
  out.print( selectBeanManager.render(subMenu, 
    ((AustinContext) austinContext).getMessage(ResourceList.DATASOURCE_INFO_CREATE_DATA_SOURCE).toString(), 
    ((AustinContext) austinContext).getMessage(ResourceList.DATASOURCE_INFO_PROVIDE_THE_DETAILS).toString()) );
  out.write("\n\n");

      // Sequence 4 is the save point; other sequences only render the wizard.
      if ( selectBeanManager.isCurrentSequence(4) )
      {
           // The bean's edit flag chooses between updating an existing source and inserting a new
           // one.
           if (datasource.edit.equals("true"))
           {
              try
              {
                 // On success the result message links to the data source console, and a modified
                 // event is queued with the name. A failure shows an error that includes the
                 // exception.
                 datasource.update();
                 out.println(UtilBean.showResultWithLink((AustinContext) austinContext, ((AustinContext) austinContext).getMessage(ResourceList.DATASOURCE_INFO_DATA_SOURCE_UPDATED, new Object[]{var_name}).toString(), ResourceList.PAGE_OBJ_DATA_SRC_CONSOLE, ((AustinContext) austinContext).getMessage(ResourceList.DATASOURCE_INFO_SUMMARY_OF_DATA_SOURCES).toString() ));

                  Enqueue.enQueueDataSourceModified((AustinContext) austinContext,
                     ((AustinContext) austinContext).getMessage(ResourceList.DATASOURCE_INFO_DATA_SOURCE_MODIFIED, new Object[]{var_name}).toString(), 
                     var_name );
                                  
              }
              catch (Exception ex)
              {
                 String msg = ((AustinContext) austinContext).getMessage(ResourceList.DATASOURCE_ERROR_ERROR_UPDATING_DATA_SOURCE).toString();
                 out.println(UtilBean.showError((AustinContext) austinContext, msg, ex));
              }
           }
           else
           {

              try 
              {
                 // Insert follows the same pattern and queues an added event. On failure only the
                 // generic message is shown, without exception details.
                 datasource.insert();
                 out.println(UtilBean.showResultWithLink((AustinContext) austinContext, ((AustinContext) austinContext).getMessage(ResourceList.DATASOURCE_INFO_DATA_SOURCE_ADDED1, new Object[]{var_name}).toString(), ResourceList.PAGE_OBJ_DATA_SRC_CONSOLE, ResourceList.DATASOURCE_INFO_SUMMARY_OF_DATA_SOURCES1));

                  Enqueue.enQueueDataSourceAdded((AustinContext) austinContext,
                     ((AustinContext) austinContext).getMessage(ResourceList.DATASOURCE_INFO_DATA_SOURCE_ADDED, new Object[]{var_name}).toString(), 
                     var_name );

              }
              catch (Exception ex)
              {
                 String msg = ((AustinContext) austinContext).getMessage(ResourceList.DATASOURCE_ERROR_ERROR_ADDING_DATA_SOURCE).toString();
                 out.println(UtilBean.showResult((AustinContext) austinContext, msg));
              }

           } 
      }  
  
  out.write('\n');
  // The back table comes from the BackLink built from the request and closes the body on every
  // valid path.
  out.print( backlink.displayBackTable((AustinContext) austinContext) );
  out.write("\n");
  out.write("\n");
  out.write("\n");
  out.write("\n");
  out.write("\n\n\n<!-- start footer -->\n\n");
    }

    
    ((AustinContext) austinContext).getPerfLog().end("Page::Body::" + austinContext.getPageURL(subMenu));
  
  out.write("\n\n");
  out.write("<script>\n" +
      "if (null != initialTime)\n" +
      "{\n" +
      "  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n" +
      "}\n");

   // Timing and performance updates must not break the page, so any Throwable here is only
   // printed.
   try 
   { 
      aTimer.stop(); 
       // Adds the server time in milliseconds to the client-side performance string started from
       // initialTime.
       out.println("sPerformance += \"[Server (ms): "+aTimer.getDiff()+"]\";");
      AustinPerformance.update( subMenu , aTimer.getDiff() );
   } 
   catch (Throwable ignored) 
   { 
      ignored.printStackTrace(); 
   }


  out.write("\n// alert(sPerformance);\n" +
      "</script>\n\n");
out.println(((AustinContext) austinContext).getGUIContext().getLook().displayBottomRow(subMenu));

  out.write("       \n\n</body>\n" +
      "</html>\n");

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
 catch (Throwable t1) 
 {
     // The default error output is a script that sends the top window to the static error page.
     String errMsg = "<script language=\"JavaScript\">\n" +
                     "top.document.location.href = \"" + Tools.getURL( austinContext, ResourceList.PAGE_OBJ_STATIC_ERROR ) + "\"\n" +
                     "</script>\n";
     try
     {
         // AustinException is left unlogged here; any other Throwable is logged under
         // "jsp.footer".
         if (!(t1 instanceof AustinException))
         {
             Logger logger = Logger.getLogger("jsp.footer");
             logger.error("Not an AustinException", t1);
         }
         
         String bShowErr = Configuration.getValue("exception_visible", "");
         // When exception_visible is "true" and the context is Austin, the redirect is replaced by
         // the stack trace rendered as an error.
         if ("true".equals(bShowErr) && austinContext.isAustin() )
         {
             CharArrayWriter cw = new CharArrayWriter(1000);
             PrintWriter pw = new PrintWriter(cw);
             t1.printStackTrace(pw);
             errMsg = UtilBean.showError( austinContext, cw.toString() );
             pw.close();
         }
     }
     catch (Throwable tignored)
     {
     }
     finally
     {
         // Printing in finally means some error output is written even if logging or stack-trace
         // formatting fails.
         out.println(errMsg);
     }    
 }
 finally
 {
     try
     {
         // Cleans up before opening a transaction, so the perf-log dump runs inside the
         // transaction started by useTransaction. Commit follows the dump, and a failure anywhere
         // rolls back.
         austinContext.getDBContext().cleanUp();
         austinContext.getPerfLog().end("Page::" + austinContext.getPageURL(subMenu));
         austinContext.getDBContext().useTransaction();
         austinContext.getPerfLog().dump();
         austinContext.getDBContext().commit();
     }
     catch (Throwable t2)
     {
         austinContext.getDBContext().rollback();
         t2.printStackTrace();
         Logger logger = Logger.getLogger("jsp.footer");
         logger.error("Performance: rollback", t2);
     }
     finally
     {
         // Cleanup runs again whatever happened, so the DB context is released after commit or
         // rollback.
         austinContext.getDBContext().cleanUp();
     }
     FuzaoThread.unregisterThread();
 }

  // A forward URL left on the GUI context during the page is followed here, after DB cleanup.
  if (null != austinContext && null != austinContext.getGUIContext() && austinContext.getGUIContext().isJSPForwardSet())
  {
      StringBuffer additionalParams = new StringBuffer("");
    
      HashMap forwardParams = austinContext.getGUIContext().getJSPForwardParams();   
      
      if ( null != forwardParams && forwardParams.size() > 0 )
      {
          int start = 0;
          Iterator iter = forwardParams.entrySet().iterator();
          // The first entry is prefixed with "?" and the rest with "&"; {a=1, b=2} gives
          // "?a=1&b=2", in the HashMap's iteration order.
          for ( ; iter.hasNext(); ++start )
          {
             Map.Entry entry = (Map.Entry) iter.next();
             String key = (String) entry.getKey();
             String value = (String) entry.getValue();
             if ( start == 0 )
                 additionalParams.append("?" + key + "=" + value + "");
             else
                  additionalParams.append("&" + key + "=" + value + "");
          }
      }
      // The query string's UTF-8 bytes are reread as ISO8859-1 characters, so each non-ASCII
      // character becomes one character per byte in the forward URL.
      String gettingURL = austinContext.getGUIContext().getJSPForwardURL() + new String(additionalParams.toString().getBytes("UTF-8"),"ISO8859-1");
      // Clearing the stored URL stops a later page from following the same forward again.
      austinContext.getGUIContext().setJSPForwardURL(null);
      out.clear();
      pageContext.forward(gettingURL + "" );
      return;
  }

  out.write("\n");
  out.write("\n");
  out.write("\n");

    } catch (Throwable t) {
        // Restores the original writer, drops any buffered partial output, and lets the
        // container's error handling render the failure.
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      while (!_jspx_iHandler_stack.empty())
        ((Tag)_jspx_iHandler_stack.pop()).release();
      // Returns the page context to the factory on every path, including the early login forward.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
