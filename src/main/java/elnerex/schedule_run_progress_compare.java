/*
 * Renders a schedule run progress comparison page as HTML in a single request pass. The page gets
 * or creates a session-scoped context and sends unauthenticated users to the login page. It then
 * checks the view privilege, applies an optional locale or look change, logs user activity and
 * writes the shared header. The header holds the session timeout reminder script and a breadcrumb
 * built from the menu hierarchy. Finally it writes either a privilege warning or the comparison
 * table with its action forms, then timing script and the footer. Error handling, timed database
 * cleanup and an optional forward to a URL requested during rendering run last, in that order.
 */
package elnerex;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ccd.perf.view.ScheduleDetailViewer;
import com.ibm.ccd.scheduler.common.JobStatus;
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
import common.selectBeans.BackLink;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;
import common.web.webactions.gen.SchRunProgressForJobCurrentCompareWA;
import common.web.webactions.gen.SchRunProgressForJobHistoricalCompareWA;
import common.web.webactions.gen.SchRunProgressForScheduleCurrentCompareWA;
import common.web.webactions.gen.SchRunProgressForScheduleHistoricalCompareWA;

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

/**
 * Servlet class for one page. All per-request state lives in locals of _jspService, and the only
 * static state is the page constant and the init flag.
 */
public class schedule_run_progress_compare extends HttpJspBase
{

    /**
     * Page constant used as the key for this page's URL, menu, privilege id, title, activity log
     * entry, timing labels and performance statistics.
     */
    static int subMenu = ResourceList.PAGE_OBJ_SCHEDULE_RUN_PROGRESS_COMPARE;
	static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/scheduler/jsp/schedule_run_progress_compare.jsp#1 $";
	static final String cvsTagName = "$Name:  $";

      /**
       * Set once _jspx_init has run, guarded by double-checked locking in _jspService. It is
       * static, but the lock is taken on the servlet instance.
       */
      private static boolean _jspx_inited = false;

/**
 * Empty one-time init hook, run before the first request is served.
 */
public final void _jspx_init()
  throws JspException
{
}

  // escape a value for use inside an HTML attribute
  private static String escapeHtml(String value)
  {
    // Null comes back as null. Each of the five characters special in HTML becomes an entity, so
    // "a<b's" turns into "a&lt;b&#39;s". Escaping the single quote matters because the hidden
    // inputs below put values inside single-quoted attributes.
    if (value == null) return value;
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

  /**
   * Builds the whole response. The outer try and finally own the page context. The inner try,
   * catch and finally own the page logic, error display and database cleanup.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
  {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    Object page = this;
    Object config = null;
    Object application = null;
    JspWriter out = null;
    schedule_run_progress_compare _jspx_page_context = this;

    // Holds tag handlers; the outer finally pops each one and calls release on it.
    Stack _jspx_push_body_count_Stack = new Stack();

    try {
      // The flag is checked again inside the lock, so two first requests racing here run
      // _jspx_init only once.
      if (!_jspx_inited) {
        synchronized (this) {
          if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspxFactory = JspFactory.getDefaultFactory();
      /* get the content type and encoding */
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments are no error page URL, a session required, an 8192-character buffer and
      // auto-flush on. Because output is buffered, the out.clear calls before forwards can discard
      // what was already written.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("<!-- \n"
+"-- Examplesoft Confidential\n"
+"-- OCO Source Materials\n"
+"-- 5724-I68.\n"
+"-- (C) Copyright Examplesoft Ltd. 2000, 2004 - All Rights Reserved.\n"
+"-- US Government Users Restricted Rights - Use, duplication or disclosure \n"
+"-- restricted by GSA ADP Schedule Contract with Examplesoft Ltd.\n"
+"--> \n"
+"\n");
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
 
// Three headers tell browsers and proxies not to cache, so the page is rebuilt on every visit.
response.setHeader("Pragma", "no-cache");
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache"); 

      out.write("\n\n");
      out.write("\n\n");
 /*------------------------------------------------------------------------------
--------------------------- LOCALE SECTION -----------------------------------
------------------------------------------------------------------------------*/
     response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

      out.write("\n");

      // look up the session scoped context bean, create it if missing
      AustinContext ctx = null;
      // Locks the session so two concurrent requests of one session cannot each create and store a
      // separate context bean.
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null) {
          try {
            // Creates the bean through java.beans.Beans with this class's loader. Either failure
            // is thrown out to the outer catch, which passes it to handlePageException.
            ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
          } catch (ClassNotFoundException exc) {
            throw new InstantiationException(exc.getMessage());
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write("\n");

	// Wraps the servlet request. Every later parameter read and the login forward URL go through
	// this wrapper.
	FuzaoRequest request2 = new FuzaoRequest (request);

// re-initialize the context from the request when trigo_login is given
String trigo_login = StringUtils.checkString(request2.getParameter("trigo_login"), null);
// A trigo_login parameter makes the context re-initialize from the request, for example when
// credentials arrive in the URL.
if (trigo_login != null) {
   ctx.initializeContextFromRequest(request2);
}

// Without a valid security context the page renders nothing of its own. The forward URL is kept
// only for the secure invoker page or when trigo_login was sent. For example,
// "?trigo_login=x&job_id=5" stores the request URI plus that query string, so the user can come
// back here after login.
if (!ctx.getSecurityContext().isValid()) {

   ctx.getGUIContext().setJSPForwardURL ((schedule_run_progress_compare.subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || trigo_login != null) ? request2.getRequestURI() + "?" + request2.getQueryString() : null);

      out.write("\n");
      // Drops the buffered output so the forward to the login page starts with an empty response.
      // The return skips the inner try and its database cleanup.
      out.clear();
      String redirectURL = Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN);
      pageContext.forward (redirectURL + "");
      return;
}

try
{
  // Registers the thread for this page URL, undone in the inner finally. The performance log is
  // reset, and the whole-page timer opened here is closed in that finally.
  FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
  ctx.getPerfLog().reset();
  ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));

  // no privilege to view this page (some pages are always allowed)
  boolean noPrivilege = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
                        && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                        && !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
                        && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                        && subMenu != ResourceList.PAGE_OBJ_RENDERER
                        && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                        && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
  // noPrivilege is true only when the user lacks the object action named by the page id plus
  // "__view" and the page is none of the exempt pages listed. austinOnly is true when the page is
  // flagged Austin-only and the user is not Austin.
  boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
  // indexOf(...) != 0 means the page id does not start with "HELP_", so help pages are exempt. A
  // denied page still gets its header, but the body is replaced by a warning at the isValid check.
  if ((noPrivilege || austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
  {
     ctx.setValid(false);
  }
  ctx.getGUIContext().setCurrentSubMenu(subMenu);
  // Company used for the activity log entry when the user is Austin.
  int companyId = ctx.getCompanyId();

  out.write("\n\n");
  out.write("\n");
  out.write("\n");
  out.write("<!-- \n"
+"-- Examplesoft Confidential\n"
+"-- OCO Source Materials\n"
+"-- 5724-I68.\n"
+"-- (C) Copyright Examplesoft Ltd. 2000, 2004 - All Rights Reserved.\n"
+"-- US Government Users Restricted Rights - Use, duplication or disclosure \n"
+"-- restricted by GSA ADP Schedule Contract with Examplesoft Ltd.\n"
+"--> \n");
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
  out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n"
+"<!-- i18n_end by jdoe, 2004-07-19 -->\n\n");
  out.write("\n");
  out.write("\n");

	// When the GB18030_enabled setting is "on" (default "off"), a font style attribute is inserted
	// into the popup cell written by the show script below.
	String fontStyle="";
	if ( Configuration.getValue("GB18030_enabled","off").equals("on")){	    
		 fontStyle="style=\"font-family:宋体-18030\"";
	   } 
	

  out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
  // show(obj) puts the selected option's text in a popup table. It first shows the popup at 0,0
  // only to read its scrollWidth, hides it, and then shows it at the mouse offset with that width
  // and a height of 25.
  out.write("\n<script language=\"JavaScript\">\n"
+"    var pagectx = new Object();\n"
+"    // i18n_begin by rroe, 2004-07-12\n"
+"    var oPopup = window.createPopup();\n"
+"function show(obj)\n"
+"{   \n"
+"    \n"
+"    var display='<table><tr><td nowrap ");
 out.print( fontStyle);
  out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n"
+"    display+=obj.options[obj.selectedIndex].text;\n"
+"    display+='</td></tr></table>';\n"
+"    oPopup.document.body.innerHTML =display; \n"
+"    var popupBody = oPopup.document.body; \n"
+"    // The following popup object is used only to detect what height the\n"
+"    // displayed popup object should be using the scrollHeight property.\n"
+"    // This is important because the size of the popup object varies\n"
+"    // depending on the length of the definition text. This first\n"
+"    // popup object is not seen by the user.\n"
+"    oPopup.show(0, 0, 0, 25); \n"
+"    var realWidth= popupBody.scrollWidth;\n"
+"    // Hides the dimension detector popup object.\n"
+"    oPopup.hide(); \n"
+"    \n"
+"    var lefter2 = event.offsetY+0;\n"
+"    var topper2 = event.offsetX+0; \n"
+"    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n"
+"}\n"
+"//i18n_end\n"
+"</script>\n"
+"\n"
+"\n"
+"<script>var initialTime = (new Date()).valueOf();</script>\n");

// The server time printed in the footer and added to the page statistics is t.getDiff() after
// t.stop() near the end of the body.
AustinTimer t=new AustinTimer();
// Splits the locale parameter on underscores into language, country and variant. "fr_CA" gives fr,
// CA, "" and "de" gives de, "", "". StringTokenizer skips empty tokens, so "_US" gives language
// US. Tokens after the third are ignored.
if ( null != request2.getParameter("locale")  )
{
   String localeParm = request2.getParameter("locale");
   // split locale parm in the form langCode_countryCode_variant
   String langCode = "";
   String countryCode = "";
   String variant = "";
   StringTokenizer tok = new StringTokenizer(localeParm, "_");
   if ( tok.hasMoreTokens() )
   {
      langCode = tok.nextToken();
      if ( tok.hasMoreTokens() )
      {
         countryCode = tok.nextToken();
         if ( tok.hasMoreTokens() )
         {
            variant = tok.nextToken();
	 }
      }
   }
   ctx.getLocaleContext().setLocale( new Locale(langCode, countryCode, variant) );
}


/**
 * log the user activity if the user's log flag is set
 */
if ( (1 & ctx.getSecurityContext().getLogFlag()) == 1 )
{
   int userId = ctx.getSecurityContext().getUserId();
   // Austin users are logged under the context company, others under their own security context
   // company.
   int logCompanyId = ctx.isAustin()?companyId : ctx.getSecurityContext().getCompanyId();
   GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId,logCompanyId,subMenu,new Date()));
}

// Records this page in the local context before the header is built. The header timer opened here
// closes after the hidden inputs.
ctx.getLocalContext().setPage(subMenu);
ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));

// A display_look parameter rebuilds the GUI look, so the stylesheet printed below already reflects
// the change.
if (null != request2.getParameter("display_look") )
{
   // user wants to change the look
   ctx.getGUIContext().buildLook(request2.getParameter("display_look"));
}

  out.write("\n\n<html ");

   /**
    * i18n: bidi enablement
    */
   if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {

  // The dir attribute is added only for bidirectional locales, which flips the whole page layout.
  out.write(" dir=\"RTL\" ");

   }

  out.write(">\n"
+"<head>\n"
+"<title>");
out.print( Tools.displayTitle(ctx,subMenu) );
  out.write("</title>\n"
+"<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n"
+"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print( Const.CHARSET_VALUE);
  out.write("\">\n"
+"\n");
out.print( UtilBean.getHeadFont() );
  out.write("\n"
+"<script src=\"/js/tools.js\"></script>\n"
+"\n");
  out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n"
+"<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n"
+"<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n"
+"\n"
+"<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n"
+"<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n"
+"\n"
+"<script>\n"
+"function nyi() { alert('not yet implemented');}\n"
+"Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n"
+"//Menu.prototype.mouseHoverDisabled = true;\n"
+"Menu.prototype.showTimeout = 250;\n"
+"Menu.prototype.closeTimeout = 250;\n"
+"</script>\n"
+"\n"
+"\n");
  out.write("\n\n");
out.print( ctx.getGUIContext().getLook().getStyleSheet() );
  out.write("\n\n");
out.print( UtilBean.getAppFont(ctx) );
  out.write("\n\n");

	// Session length in seconds, defaulting to 1800. The reminder lead time is one sixth of it
	// with integer division. With 1800, the reminder fires at (1800 - 300) * 1000 = 1500000 ms and
	// the message says 300 / 60 = 5.
	int max_inactive_time=StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
	int max_inactive_time_remind=max_inactive_time/6;

  // Each timer function compares the time since the last post with the threshold. When it is due,
  // the user is asked and, on consent, a GET to /blank.jsp keeps the server session alive and the
  // timer is rescheduled. Otherwise the timer waits only for the remaining time. The IE4 path
  // submits a hidden form into a zero-size iframe, while other browsers open a small popup that
  // submits and closes.
  out.write("\n"
+"<script language=\"JavaScript\">\n"
+"\n"
+"\n"
+"    setLastPostTime();\n"
+"    function resetTrigoSessionIE4()\n"
+"    {\n"
+"        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n"
+"        if (timeSinceLastPost >= ");
out.print( (max_inactive_time-max_inactive_time_remind)*1000 );
  out.write(")\n"
+"        {\n"
+"            if (window.confirm(\"");
out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {max_inactive_time_remind/60 + ""}) );
  out.write("\"))\n"
+"            {\n"
+"                var f = document.reset_session_form;\n"
+"                f.submit();\n"
+"                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (max_inactive_time-max_inactive_time_remind)*1000 );
  out.write(");\n"
+"            }\n"
+"        }\n"
+"        else\n"
+"        {\n"
+"            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (max_inactive_time-max_inactive_time_remind)*1000 );
  out.write("-timeSinceLastPost);\n"
+"        }\n"
+"    }\n"
+"\n"
+"    function resetTrigoSessionPopup(a) {\n"
+"        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n"
+"        if (timeSinceLastPost >= ");
out.print( (max_inactive_time-max_inactive_time_remind)*1000 );
  out.write(")\n"
+"        {\n"
+"            h = 100;\n"
+"            w = 100;\n"
+"            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n"
+"            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n"
+"            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n"
+"                \n"
+"            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n"
+"            reset_session_window.document.writeln('<html><body>');\n"
+"            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n"
+"            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n"
+"            reset_session_window.document.writeln('    if (window.confirm(\"");
out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {max_inactive_time_remind/60 + ""}) );
  out.write("\"))');\n"
+"            reset_session_window.document.writeln('    {');\n"
+"            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n"
+"            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (max_inactive_time-max_inactive_time_remind)*1000 );
  out.write(");');\n"
+"            reset_session_window.document.writeln('    }');\n"
+"            reset_session_window.document.writeln('<\\/script>');\n"
+"            reset_session_window.document.writeln('</body></html>');\n"
+"            reset_session_window.close();\n"
+"        }\n"
+"        else\n"
+"        {\n"
+"            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (max_inactive_time-max_inactive_time_remind)*1000 );
  out.write("-timeSinceLastPost);\n"
+"        }\n"
+"    }\n"
+"\n"
+"    if (IE4)\n"
+"    {\n"
+"        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n"
+"        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n"
+"        document.writeln(\" action='/blank.jsp'></form>\");\n"
+"        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (max_inactive_time-max_inactive_time_remind)*1000 );
  out.write(");\n"
+"    }\n"
+"    else\n"
+"    {\n"
+"        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (max_inactive_time-max_inactive_time_remind)*1000 );
  out.write(");\n"
+"    }\n"
+"</script>\n"
+"\n"
+"<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n"
+"\n");
out.print( UtilBean.getToolbarPos(ctx) );
  out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n"
+"<style type=\"text/css\">\n"
+".coolButton\t{width: 20; height: 20; margin: 1px;}\n"
+"</style>\n"
+"\n"
+"</head>\n"
+"\n"
+"<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n"
);

// The breadcrumb is assembled right to left. The current page name is bold and unlinked, and each
// ancestor is prepended as a link plus separator. For menus A (root), B and C (current), the first
// pass gives "B > C" and the second gives "A > B > C". The root shows getName, and the others show
// their main page name.
StringBuffer title2 = new StringBuffer();
StringBuffer extraButton = new StringBuffer();
TopMenu2 thisMenu = ctx.getMenu(subMenu);
// The color scheme of this page's menu supplies the separator image between breadcrumb entries.
IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(thisMenu.getColorSchemeName());

title2.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
extraButton.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
extraButton.append("<b><font color='#111111'>");
extraButton.append(thisMenu.getMainPageName(ctx));
extraButton.append("</font></b></td>");

while(thisMenu.getParentMenu() != null)
{
   thisMenu = thisMenu.getParentMenu();
   String title = thisMenu.getParentMenu() == null ? thisMenu.getName() : thisMenu.getMainPageName(ctx);

   // Keeps the part built so far so the new ancestor cell can be written before it.
   StringBuffer tmpButton = extraButton;
   extraButton = new StringBuffer();
   extraButton.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
   extraButton.append(ctx.getPageURL(thisMenu.getMainPageId()));
   extraButton.append("'><b><font color='#111111'>");
   extraButton.append(title);
   extraButton.append("</font></b></a></td>");

   extraButton.append("<td valign='middle'>"+colorScheme.getSeparatorImgTag(ctx)+"</td>");
   extraButton.append(tmpButton);
}

title2.append(extraButton);
title2.append("</tr></table>");

  out.write("\n\n"
+"<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n"
+"\n"
+"<script language='JavaScript'>\n"
+"\n"
+"var page_bookmark_mylinks_extra = '';\n"
+"var page_bookmark_mylinks_title = '';\n"
+"var page_bookmark_mylinks_submenu_id = '';\n");
 // For pages flagged as addable, the script looks three frames down from top for the left frame's
 // LastVisitedModule. If every level exists, it adds a link to this page, with the HTML escaped
 // for a JavaScript string.
 if (ctx.getPageAddFlag(subMenu)) { 
       String link = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
                     "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
                     ctx.getPageTitle(subMenu) +
                     "</td></a>";

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print( ctx.getPageId(subMenu) );
  out.write("';\n"
+"   var trigoframe = top.frames[0];\n"
+"    if (trigoframe != null)\n"
+"    {\n"
+"        var contentframe = trigoframe.frames[0];\n"
+"        if (contentframe != null)\n"
+"        {\n"
+"           var leftfrm = contentframe.frames[0];\n"
+"           if (leftfrm != null\n"
+"               && leftfrm.LastVisitedModule != null\n"
+"               && leftfrm.LastVisitedModule.instance != null)\n"
+"           {\n"
+"               leftfrm.LastVisitedModule.instance.addLink('");
out.print( subMenu);
  out.write("', '");
out.print( StringUtils.escapeForJS(link));
  out.write("');\n"
+"           }\n"
+"        }\n"
+"    }\n");
 } 
  out.write("\n\n"
+"if (window.parent)\n"
+"{\n"
+"    if (window.parent.document.getElementById(\"path_of_active_page\"))\n"
+"    {\n"
+"        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
// Replaces the content of the parent frame's path_of_active_page element with the breadcrumb
// table, if that element exists.
out.print( title2.toString() );
  out.write("\";\n"
+"    }\n"
+"}\n"
+"\n"
+"</script>\n"
+"\n");

// write out hidden header info
out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
// Hidden fields expose the numeric page constant and the page id string to client scripts.
out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

// The header timer closes and the body timer opens, so the two parts are measured separately.
ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));
ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));


// ctx lives in the session, so without the reset below a denial would carry into the next page of
// this session.
if ( ctx.isValid() == false )
{
   out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
   out.println("You do not have privilege to access this page." + "<br>");
   out.println(ctx.getGUIContext().getLook().endParagraph());
   // reset the valid flag, the problem has already been shown
   ctx.setValid(true);
}
else
{

  // Localized sync-failure and item-modified messages are escaped for JavaScript and stored on a
  // global object for client scripts.
  out.write("\n"
+"\n"
+"<script>\n"
+"function smartrenderer()\n"
+"{\n"
+"  this.SYNC_FAIL_JS = \"");
out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
  out.write("\";\n"
+"  this.ITEM_MODIFIED_JS = \"");
out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
  out.write("\";\n"
+"  return this;\n"
+"}\n"
+"\n"
+"var  SMARTRENDERER = smartrenderer();\n"
+"</script>\n");
  out.write("\n"
+"\n");

    // Built from the request and passed to each form generator below and to detail_form, so the
    // follow-up pages can carry the way back.
    BackLink bl = new BackLink(request2);
    
    // Writes the run progress comparison content itself, chosen from the request parameters.
    out.println(ScheduleDetailViewer.getRunProgressComparision(ctx, request2, subMenu));

  out.write("\n"
+"\n");
// Job status form plus form-and-script pairs for the four compare actions: job or schedule, each
// in historical and current mode.
out.print(JobStatus.getJobForm(ctx, bl));
  out.write("\n");
out.print(SchRunProgressForJobHistoricalCompareWA.getFormAndJS(ctx, bl));
  out.write("\n");
out.print(SchRunProgressForScheduleHistoricalCompareWA.getFormAndJS(ctx, bl));
  out.write("\n");
out.print(SchRunProgressForJobCurrentCompareWA.getFormAndJS(ctx, bl));
  out.write("\n");
out.print(SchRunProgressForScheduleCurrentCompareWA.getFormAndJS(ctx, bl));
  out.write("\n"
+"<form method=post name=detail_form action='");
// detail_form posts back to this same page. The hidden fields echo the incoming doit, job_id,
// schedule_id and schedule_index, escaped for the attribute. submitDetailForm overwrites the last
// two and submits, which reloads the page for another schedule run.
out.print( Tools.getURL(ctx, subMenu) );
  out.write("'>\n"
+"    <input type=hidden name=doit value='");
out.print( escapeHtml(StringUtils.checkString(request2.getParameter("doit"))) );
  out.write("'>\n"
+"    <input type=hidden name=job_id value='");
out.print( escapeHtml(StringUtils.checkString(request2.getParameter("job_id"))) );
  out.write("'>\n"
+"    <input type=hidden name=schedule_id value='");
out.print( escapeHtml(StringUtils.checkString(request2.getParameter("schedule_id"))) );
  out.write("'>\n"
+"    <input type=hidden name=schedule_index value='");
out.print( escapeHtml(StringUtils.checkString(request2.getParameter("schedule_index"))) );
  out.write("'>\n"
+"    ");
out.print( bl.getIntoForm() );
  out.write("\n"
+"</form>\n"
+"\n"
+"<script language=\"JavaScript\">\n"
+"function submitDetailForm(schedule_id, schedule_index)\n"
+"{\n"
+"    formObj = document.detail_form;\n"
+"    formObj.schedule_id.value = schedule_id;\n"
+"    formObj.schedule_index.value = schedule_index;\n"
+"    formObj.submit();\n"
+"}\n"
+"</script>\n"
+"\n");
  out.write("\n");
  out.write("\n");
  out.write("\n");
  out.write("\n\n\n<!-- start footer -->\n\n");
}

// Closes the body timer on both paths, the warning and the full page.
ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));

  // Client time counts from the last initialTime assignment. That variable is set twice in the
  // head, so the later assignment is the one measured.
  out.write("\n"
+"\n"
+"<script>\n"
+"if (null != initialTime)\n"
+"{\n"
+"  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n"
+"}\n");
// A failure while stopping the timer or updating statistics is printed to standard error and does
// not break the page.
try
{
   t.stop();
   out.println ("sPerformance += \"[Server (ms): " + t.getDiff() + "]\";");
   AustinPerformance.update(subMenu, t.getDiff());
}
catch (Throwable tt)
{
    tt.printStackTrace();
}

  out.write("\n"
+"// alert(sPerformance);\n"
+"</script>\n"
+"\n");

  // The look writes the page's bottom row before the closing tags.
  out.println (ctx.getGUIContext().getLook().displayBottomRow(subMenu));


  out.write("       \n"
+"\n"
+"</body>\n"
+"</html>\n");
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
   // This is the default error handling.  Most pages should create a trycatch block
   // around their code segment to try to give smarter error messages
   String errorJavascript = "<script language=\"JavaScript\">\n"
                          + "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
                          + "</script>\n";
   // The default errorJavascript moves the top window to the static error page. Exceptions other
   // than AustinException are logged. The stack trace replaces the redirect only when
   // exception_visible is "true" and the user is Austin. The inner finally writes whichever script
   // remains, even if building the trace failed.
   try
   {
      if (!(t instanceof AustinException)) Logger.getLogger("jsp.footer").error("Not an AustinException", t);

      // only put exception errors in ui if 'they' set the 'exception_visible' property
      if ("true".equals(Configuration.getValue("exception_visible",""))
          && ctx.isAustin())
      {
         // Collects the stack trace as text for display.
         CharArrayWriter cw = new CharArrayWriter(1000);
         PrintWriter pw = new PrintWriter(cw);
         t.printStackTrace(pw);

         errorJavascript = UtilBean.showError(ctx, cw.toString());

         pw.close();
      }
   }
   catch (Throwable tt) {}
   finally {
      out.println(errorJavascript);
   }
}
finally
{
   // Releases the page's database work first, then closes the whole-page timer. The performance
   // log is then written in its own transaction and committed. A failure rolls that transaction
   // back and logs it, and the connection is cleaned up again either way.
   try
   {
      ctx.getDBContext().cleanUp();

      ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));

      ctx.getDBContext().useTransaction();
      ctx.getPerfLog().dump();
      ctx.getDBContext().commit();
   }
   catch (Throwable t0)
   {
      ctx.getDBContext().rollback();
      t0.printStackTrace();
      Logger error = Logger.getLogger("jsp.footer");
      error.error("Performance: rollback", t0);
   }
   finally
   {
      // cleanup the connection...
      ctx.getDBContext().cleanUp();
   }
   // Pairs with registerJSP at the start of the page.
   FuzaoThread.unregisterThread();
}

// forward to a URL requested during the page, with its parameters appended
if ( null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet() )
{
   // Builds a query string from the stored forward parameters. {a=1, b=2} gives "?a=1&b=2", with
   // the order set by HashMap iteration, not insertion. Names and values are appended as stored.
   StringBuffer params = new StringBuffer("");
   HashMap hmParams = ctx.getGUIContext().getJSPForwardParams();
   
   if ( null != hmParams && hmParams.size() > 0 )
   {
      int i = 0;
      for (Iterator iterator1 = hmParams.entrySet().iterator(); iterator1.hasNext();) {
         Map.Entry entry1 = (Map.Entry) iterator1.next();
         String name = (String) entry1.getKey();
         String val = (String) entry1.getValue();
         
         if ( i == 0 )
            params.append("?" + name +"="+ val +"");
         else
            params.append("&" + name +"="+ val +"");
         ++i;
      }
   }
   // The parameter string is encoded as UTF-8 bytes, and each byte becomes one ISO-8859-1
   // character. So "é" ends up as two characters after the forward URL.
   String redirectURL = ctx.getGUIContext().getJSPForwardURL() + new String (params.toString().getBytes("UTF-8"), "ISO8859-1");
   
   // Clearing the forward URL keeps a later request of this session from forwarding again.
   ctx.getGUIContext().setJSPForwardURL(null);

// Discards the rendered page so only the forward target's output is sent. This runs after the
// database cleanup above has finished.
out.clear();
pageContext.forward (redirectURL + "");

return;
}

      out.write("\n");
      out.write("\n");
      out.write("\n\n");
    } catch (Throwable t) {
      // Any error escaping the page logic clears the pending buffer and is passed to the page
      // context's exception handling.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Tag handlers and the page context are released on every path, including the early returns
      // after forwards.
      while (!_jspx_push_body_count_Stack.empty())
        ((Tag) _jspx_push_body_count_Stack.pop()).release();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
