/*
 * Renders an administration page that lists the services found through RMIUtils, shows the status
 * of each one, and lets the user stop, abort or start services. _jspService gets or creates the
 * session-scoped context bean and sends unvalidated users to the login page. It then checks page
 * access and writes the shared header: the session keep-alive script, the breadcrumb path and the
 * bookmark link. The "doit" request parameter picks an action that runs before the service table
 * is built, and a hidden expand field for each service chooses between a STATUS and a CHECK query
 * for that row. When the page is done, timing is reported and logged, the DB context is committed
 * or rolled back, and any pending JSP forward is followed.
 */
package brirono;

import com.ibm.ccd.admin.common.RootAdmin;
import com.ibm.ccd.admin.util.RMIUtils;
import com.ibm.ccd.admin.util.RemoteValue;
import com.ibm.ccd.admin.util.SvcProxy;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.enum_.gen.AdminCmdEnum;
import common.enum_.gen.AdminSvcTypeEnum;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.MessageBundle;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.Legend;
import common.util.LocaleUtils;
import common.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

public class adm_system_status extends HttpJspBase {

  /**
   * Set to true once _jspx_init has run; _jspService tests it before and again inside a lock on
   * this servlet, so init runs once per class load.
   */
  private static boolean _jspx_inited = false;

  /**
   * Does nothing; it is still called exactly once through the _jspx_inited guard.
   */
  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }


  /**
   * Page id that every lookup on this page uses: URL, title, menu, access check, perf log labels
   * and user-activity logging.
   */
  static int subMenu = common.locale.ResourceList.PAGE_OBJ_ADM_SYSTEM_STATUS;

   static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/admin/jsp/adm_system_status.jsp#1 $";
   static final String cvsTagName = "$Name:  $";

/**
 * Builds the name of the hidden input that holds one service's "on"/"off" expand state, e.g. short
 * name svcA gives "sel_expand_svcA". The same name is written into the row and read back from the
 * next post, so both sides must use this method.
 */
String getExpandFieldName(String svcShortName)
{
  return "sel_expand_" + svcShortName;
}

/**
 * Turns a command result into HTML: the status text as is when getStatus() is true, otherwise the
 * same text wrapped in red font markup. Action results and table cells both go through here, so
 * failures look the same everywhere.
 */
String getRvStatus(RemoteValue rv)
{
  String sStatus = null;
  if (rv.getStatus())
  {
    sStatus = rv.getStringStatus();
  }
  else
  {
    StringBuffer sb = new StringBuffer();
    sb.append("<font color=red>").append(rv.getStringStatus()).append("</font>");
    sStatus = sb.toString();
  }
  return sStatus;
}

public void _jspService(HttpServletRequest request, HttpServletResponse  response)
      throws java.io.IOException, ServletException {

        JspFactory _jspFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        javax.servlet.http.HttpSession session = null;
        JspWriter out = null;
        // Tags pushed onto this stack are released in the outer finally, whatever way the request
        // ends.
        Stack _jspx_beanStack = new Stack();

  try {
    // Double-checked guard: the unsynchronized test skips the lock on normal requests, and the
    // second test inside the lock stops two first requests from both running init.
    if (!_jspx_inited) {
      synchronized (this) {
        if (!_jspx_inited) {
          _jspx_init();
          _jspx_inited = true;
        }
      }
    }
    _jspFactory = JspFactory.getDefaultFactory();
    response.setContentType("text/html;charset=ISO-8859-1");    
    // Asks for a page context with a session, an 8192-byte buffer and autoflush. out.clear()
    // before a forward only works while this buffer has not yet been flushed to the client.
    pageContext = _jspFactory.getPageContext(this, request, response, "", true, 8192, true);
    pageContext.getServletContext();
    pageContext.getServletConfig();
    session = pageContext.getSession();
    out = pageContext.getOut();

    out.write("<!--\n");
    out.write("-- Acme Confidential\n");
    out.write("-- OCO Source Materials\n");
    out.write("-- 5724-I68.\n");
    out.write("-- (C) Copyright Acme Corp. 2000, 2004 - All Rights Reserved.\n");
    out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure\n");
    out.write("-- restricted by GSA ADP Schedule Contract with Acme Corp.\n");
    out.write("-->\n\n");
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
    out.write("\n");
    out.write("\n\n");
    out.write("\n\n");
    out.write("\n");
    out.write("\n\n");
    out.write("\n\n\n\n\n\n\n\n\n");
    // These three headers keep the browser from caching the page, so each visit queries the
    // services again.
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");

    out.write("\n\n");
    out.write("\n\n");
    // Replaces the ISO-8859-1 content type set earlier with the configured charset; the meta tag
    // in the head prints the same value.
    response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
    out.write('\n');
    common.context.AustinContext ctx = null;
    // Locking on the session stops two concurrent requests in one session from each creating a
    // separate context bean; the first one creates it and stores it under "ctx", and later
    // requests reuse it.
    synchronized (session) {
      ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
      if (ctx == null){
        try {
          ctx = (common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
        } catch (ClassNotFoundException exc) {
          // Both failures become exceptions that the outer Throwable catch hands to
          // handlePageException.
          throw new InstantiationException(exc.getMessage());
        } catch (Exception exc) {
          throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
        }
        
        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
      }
    }
    out.write('\n');

FuzaoRequest frequest = new FuzaoRequest(request);
// A non-null "trigo_login" parameter marks a login-integration request, and the context is
// initialized from that request's parameters before the validity check.
String loginIntegration = common.util.StringUtils.checkString(frequest.getParameter("trigo_login"), null);
if (null != loginIntegration)
{
  ctx.initializeContextFromRequest(frequest);
}


  // User is not validated without a trigo login
  if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
  {
    // Only a secure-invoker page or a login-integration request records its own URI and query
    // string as the place to return to after login; otherwise null is stored.
    String sUrlParam = null;
    if (subMenu == common.locale.ResourceList.PAGE_OBJ_SECURE_INVOKER
        || null != loginIntegration)
    {
      sUrlParam = new StringBuffer().append(((HttpServletRequest) frequest).getRequestURI()).append("?").append(((HttpServletRequest) frequest).getQueryString()).toString();
    }
    ctx.getGUIContext().setJSPForwardURL(sUrlParam);
    out.write('\n');
    // Buffered output is dropped so the forward to the login page can still take effect; return
    // skips the rest of the page.
    out.clear();
    pageContext.forward("" + Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
    return;
  }
  else
  {
    try
    {
      // Registration is paired with FuzaoThread.unregisterThread in the finally block, which runs
      // however the body ends.
      FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
      // The perf log is reset and then the "Page::" section is opened; the finally block closes it
      // and dumps the log.
      ctx.getPerfLog().reset();
      ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

  // The company, renderer, workflow-step and sign-out pages are exempt from the view-privilege
  // check.
  boolean checkedPage = (subMenu != common.locale.ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
    && (subMenu != common.locale.ResourceList.PAGE_OBJ_RENDERER)
    && (subMenu != common.locale.ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
    && (subMenu != common.locale.ResourceList.PAGE_OBJ_SIGN_OUT);
  // The no-privilege and sign-out pages are always open.
  boolean openPage = (subMenu == common.locale.ResourceList.PAGE_OBJ_NO_PRIVILEGE
    || subMenu == common.locale.ResourceList.PAGE_OBJ_SIGN_OUT);
  // Access is denied only when all three hold: the page is not open, the user lacks the
  // "<pageId>__view" action, and the page is checked.
  boolean noAccess = !openPage
    && !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(
                                                         ctx.getPageId(subMenu) + "__view"))
    && checkedPage;
  // Pages flagged as Austin-only may be viewed only when ctx.isAustin() is true; pages without the
  // flag are allowed for everyone.
  boolean austinAllowed = !ctx.getPageAustinOnlyFlag(subMenu) || ctx.isAustin();

  // indexOf(...) != 0 means the page id does not start with "HELP_", so help pages are never
  // blocked. A blocked page still renders its header, but the body shows a warning in place of its
  // content.
  if ((noAccess || !austinAllowed) && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
  {
    ctx.setValid(false);
  }

  ctx.getGUIContext().setCurrentSubMenu(subMenu);
  int companyID = ctx.getCompanyId();


    out.write("\n\n");
    out.write("\n");
    out.write("\n");
    out.write("<!-- \n");
    out.write("-- Acme Confidential\n");
    out.write("-- OCO Source Materials\n");
    out.write("-- 5724-I68.\n");
    out.write("-- (C) Copyright Acme Corp. 2000, 2004 - All Rights Reserved.\n");
    out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
    out.write("-- restricted by GSA ADP Schedule Contract with Acme Corp.\n");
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
    out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n");
    out.write("<!-- i18n_end by dev_a, 2004-07-19 -->\n\n");
    out.write("\n");
    out.write("\n");

String mystyle = "";
// When "GB18030_enabled" is "on", the popup cell in show() gets a font-family style; otherwise
// mystyle stays empty and adds nothing.
String gb18030_enabled = Configuration.getValue("GB18030_enabled", "off");
if (gb18030_enabled.equals("on"))
mystyle = "style=\"font-family:宋体-18030\"";

    out.write("\n\n");
    out.write("<script>var initialTime = (new Date()).valueOf();</script>\n\n");
    out.write("\n");
    out.write("<script language=\"JavaScript\">\n");
    out.write("    var pagectx = new Object();\n");
    out.write("    // i18n_begin by dev_b, 2004-07-12\n");
    // show() first displays the popup at zero width so it can read scrollWidth, hides it, and then
    // shows it again at that measured width at the mouse offset.
    out.write("    var oPopup = window.createPopup();\n");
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
    out.write("\n\n");
    out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");
    // Server-side timer for this request; it is stopped near the end of the page to report and
    // record the server time.
    AustinTimer austinTimer = new AustinTimer();


// A "locale" parameter switches the context locale. Missing parts stay empty: "fr_CA" gives
// language fr, country CA and an empty variant. StringTokenizer skips empty tokens, so "_CA" gives
// language "CA".
if (null != ((ServletRequest) frequest).getParameter("locale"))
{
      String localeString = ((ServletRequest) frequest).getParameter("locale");
      // format of locale is [language code]_[country code]_[variant]

      // defaults if not present
      String language = "";
      String country = "";
      String variant = "";
      StringTokenizer st = new StringTokenizer(localeString, "_");
      if (st.hasMoreTokens())
      {
        language = st.nextToken();
        if (st.hasMoreTokens())
        {
          country = st.nextToken();
          if (st.hasMoreTokens())
          {
            variant = st.nextToken();
          }
        }
      }
      ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
}

// Bit 0 of the user's log flag turns on one user-activity row for each page view. An Austin user
// is logged under the company the context is working in, and any other user under their own
// company.
if ((((IUserData) ctx.getSecurityContext()).getLogFlag() & 0x0000001) == 1)
{
  int userId = ((IUserData) ctx.getSecurityContext()).getUserId();
  int companyId = ctx.isAustin() ? companyID :
                    ((IUserData) ctx.getSecurityContext()).getCompanyId();

  GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, companyId,
                                                                subMenu, new Date()));
}

// Opens the header perf section; it is closed just before the body section starts.
ctx.getLocalContext().setPage(subMenu);
ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

// A "display_look" parameter rebuilds the GUI look before the head writes its style sheet.
if (null != ((ServletRequest) frequest).getParameter("display_look"))
{
      ctx.getGUIContext().buildLook(((ServletRequest) frequest).getParameter("display_look"));
}


    out.write("\n\n");
    out.write("<html ");

  // Right-to-left locales get dir="RTL" on the html element.
  if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()))
  {
    out.write(" dir=\"RTL\" ");
  }

    out.write(">\n");
    out.write("<head>\n");
    out.write("<title>");
    out.print(Tools.displayTitle(ctx,subMenu));
    out.write("</title>\n");
    out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
    out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
    out.print( Const.CHARSET_VALUE );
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
    out.write("\n");
    out.write("\n");
    out.write("\n\n");
    out.print(ctx.getGUIContext().getLook().getStyleSheet());
    out.write("\n\n");
    out.print(UtilBean.getAppFont(ctx));
    out.write("\n\n");

// Session length in seconds, with 1800 as the fallback given to checkInt. The refresh margin is
// one sixth of it. For 1800, refreshTimeout is 300, the scripts check after (1800-300)*1000 =
// 1500000 ms, and the prompt names 300/60 = 5 minutes.
int sessionTimeout = common.util.StringUtils.checkInt(common.util.Configuration.getValue("max_inactive_interval"), 1800);
int refreshTimeout = sessionTimeout / 6;

    out.write("\n");
    out.write("<script language=\"JavaScript\">\n");
    out.write("\n");
    out.write("\n");
    out.write("    setLastPostTime();\n");
    out.write("    function resetTrigoSessionIE4()\n");
    out.write("    {\n");
    out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
    // Once the time since the last post reaches the threshold, the user is asked to confirm;
    // confirming submits the hidden reset form and restarts the timer. Otherwise the check is
    // rescheduled for the remaining time, so it fires right at the threshold.
    out.write("        if (timeSinceLastPost >= ");
    out.print((sessionTimeout - refreshTimeout) * 1000);
    out.write(")\n");
    out.write("        {\n");
    out.write("            if (window.confirm(\"");
    out.print(ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {String.valueOf(refreshTimeout/60)}));
    out.write("\"))\n");
    out.write("            {\n");
    out.write("                var f = document.reset_session_form;\n");
    out.write("                f.submit();\n");
    out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print((sessionTimeout - refreshTimeout) * 1000);
    out.write(");\n");
    out.write("            }\n");
    out.write("        }\n");
    out.write("        else\n");
    out.write("        {\n");
    out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print((sessionTimeout - refreshTimeout) * 1000);
    out.write("-timeSinceLastPost);\n");
    out.write("        }\n");
    out.write("    }\n");
    out.write("\n");
    // Browsers other than IE4 get a small centred popup. Its document is given the reset form and
    // a confirm script, which on confirmation submits the form and restarts the timer in the
    // opener.
    out.write("    function resetTrigoSessionPopup(a) {\n");
    out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
    out.write("        if (timeSinceLastPost >= ");
    out.print((sessionTimeout - refreshTimeout) * 1000);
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
    out.print(ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {String.valueOf(refreshTimeout/60)}));
    out.write("\"))');\n");
    out.write("            reset_session_window.document.writeln('    {');\n");
    out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
    out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print((sessionTimeout - refreshTimeout) * 1000);
    out.write(");');\n");
    out.write("            reset_session_window.document.writeln('    }');\n");
    out.write("            reset_session_window.document.writeln('<\\/script>');\n");
    out.write("            reset_session_window.document.writeln('</body></html>');\n");
    out.write("            reset_session_window.close();\n");
    out.write("        }\n");
    out.write("        else\n");
    out.write("        {\n");
    out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print((sessionTimeout - refreshTimeout) * 1000);
    out.write("-timeSinceLastPost);\n");
    out.write("        }\n");
    out.write("    }\n");
    out.write("\n");
    // IE4 uses a hidden iframe as the target of the reset form so the page does not reload; other
    // browsers use the popup path.
    out.write("    if (IE4)\n");
    out.write("    {\n");
    out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
    out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
    out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
    out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print((sessionTimeout - refreshTimeout) * 1000);
    out.write(");\n");
    out.write("    }\n");
    out.write("    else\n");
    out.write("    {\n");
    out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print((sessionTimeout - refreshTimeout) * 1000);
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

// Builds the breadcrumb. It starts with the current page name in bold with no link, then walks up
// the parent menus and puts a linked cell and a separator in front each time. For a chain Root >
// Admin > this page the result is Root | sep | Admin | sep | page name.
StringBuffer path = new StringBuffer();
StringBuffer cur_link = new StringBuffer();
TopMenu2 top = ctx.getMenu(subMenu);
// The colour scheme comes from the current page's own menu and is used for every separator, even
// after top moves up to the parents.
IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(top.getColorSchemeName());
path.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
cur_link.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
cur_link.append("<b><font color='#111111'>");
cur_link.append(top.getMainPageName(ctx));
cur_link.append("</font></b></td>");
while (top.getParentMenu() != null) {
       top = top.getParentMenu();
  // The topmost menu, which has no parent, shows its menu name; every other level shows its main
  // page name.
  String name = (top.getParentMenu() == null) ? top.getName() : top.getMainPageName(ctx);
  StringBuffer tmp = cur_link;
  cur_link = new StringBuffer();
  cur_link.append("<td valign='middle' nowrap style='font-size:7pt'>") 
             .append("<a target=rightframe href='")
             .append(ctx.getPageURL(top.getMainPageId()))
             .append("'>")
             .append("<b><font color='#111111'>")
             .append(name)
             .append("</font></b></a></td>")
;
  cur_link.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
  cur_link.append(tmp);
}
path.append(cur_link);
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

// Pages with the add flag register themselves in the left frame's recently-visited list. The frame
// chain is walked with null checks, so nothing happens when the page is not inside the expected
// frameset.
if (ctx.getPageAddFlag(subMenu))
{
  // The link markup is escaped for JavaScript before it is printed into the addLink call.
  StringBuffer alink = new StringBuffer().append("<a class=popupMenu target=rightframe href=\"").append(ctx.getPageURL(subMenu)).append("\">").append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">").append(ctx.getPageTitle(subMenu)).append("</td></a>");

    out.write("\n   ");
    out.write("page_bookmark_mylinks_submenu_id = '");
    out.print(ctx.getPageId(subMenu));
    out.write("';\n");
    out.write("   ");
    out.write("var trigoframe = top.frames[0];\n");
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
    out.print(common.util.StringUtils.escapeForJS(alink.toString()));
    out.write("');\n");
    out.write("           }\n");
    out.write("        }\n");
    out.write("    }\n");

}

    out.write("\n");
    out.write("\n");
    // Copies the breadcrumb into the parent document's "path_of_active_page" element when it
    // exists. The markup in path single-quotes its attribute values, so they don't end the
    // double-quoted JavaScript string.
    out.write("if (window.parent)\n");
    out.write("{\n");
    out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
    out.write("    {\n");
    out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
    out.print(path.toString());
    out.write("\";\n");
    out.write("    }\n");
    out.write("}\n");
    out.write("\n");
    out.write("</script>\n");
    out.write("\n");

out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

// Header timing ends and body timing begins here; the body section is closed after the
// valid/invalid branch.
ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

  // A page blocked by the access check shows only a warning. The valid flag is set back to true so
  // the next page in this session starts valid.
  if (!ctx.isValid())
  {
    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
    out.println("You do not have privilege to access this page.<br>");
    out.println(ctx.getGUIContext().getLook().endParagraph());
    ctx.setValid(true);
  }
  else
  {

    out.write("\n\n");
    out.write("<script>\n");
    // The two renderer messages are escaped for JavaScript because they are placed inside
    // double-quoted string literals.
    out.write("function smartrenderer()\n");
    out.write("{\n");
    out.write("  this.SYNC_FAIL_JS = \"");
    out.print(common.util.StringUtils.escapeForJS(ctx.getMessage(common.locale.ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
    out.write("\";\n");
    out.write("  this.ITEM_MODIFIED_JS = \"");
    out.print(common.util.StringUtils.escapeForJS(ctx.getMessage(common.locale.ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
    out.write("\";\n");
    out.write("  return this;\n");
    out.write("}\n");
    out.write("\n");
    out.write("var  SMARTRENDERER = smartrenderer();\n");
    out.write("</script>\n");
    out.write("\n");
    out.write("\n");
    out.write("\n\n");
    out.write("<script language=\"JavaScript\">\n");
    out.write("\n");
    // Every action posts admin_form back to this page with doit set. The URL fragment is the
    // anchor to scroll to: "top", or a service's short name, which each row writes as its own
    // anchor.
    out.write("function submit_action(doit, anchor)\n");
    out.write("{\n");
    out.write("    var f = document.admin_form;\n");
    out.write("    f.doit.value = doit;\n");
    out.write("    f.action = '");
    out.print(Tools.getURL(ctx, subMenu));
    out.write("#' + anchor;\n");
    out.write("    f.submit();\n");
    out.write("}\n");
    out.write("\n");
    out.write("function submit_svcs_function(doit)\n");
    out.write("{\n");
    out.write("    submit_action(doit, \"top\");\n");
    out.write("}\n");
    out.write("\n");
    out.write("</script>\n");
    out.write("\n\n");
    out.write("\n");
    out.write("\n");



// When doit is missing it becomes "-1", which matches no branch, so the page only displays status.
final String doit = StringUtils.checkString(((ServletRequest) frequest).getParameter("doit"), "-1");
final String plus = "<img align=absmiddle src='/images/newlook/tree_plus.gif'  border=0  width=13 height=25>";
final String minus = "<img align=absmiddle src='/images/newlook/tree_minus.gif' border=0  width=13 height=25>";

String longState = plus + ctx.getMessage(common.locale.ResourceList.ADMIN_INFO_LONG_STATUS);
String shortState = minus + ctx.getMessage(common.locale.ResourceList.ADMIN_INFO_SHORT_STATUS);

// Holds the short names of the checked service rows, or null when none are checked; stop and abort
// do nothing in that case.
final String[] checkboxSelections = ((ServletRequest) frequest).getParameterValues("svc_checkbox");

boolean long_status = false;
boolean short_status = false;

// short_status or long_status forces every row into one mode for this request. stop and abort run
// the command on each selected service and collect one status line per service. new_svc starts a
// service from the fields of the create form.
if      ("short_status".equals(doit))   short_status = true;
else if ("long_status".equals(doit))    long_status = true;
else if ("stop".equals(doit) && null != checkboxSelections)
{
  StringBuffer sb = new StringBuffer(5000);
  for (int i = 0; i < checkboxSelections.length; i++)
  {
    RemoteValue rv = RootAdmin.execCmdOnSvc(checkboxSelections[i], AdminCmdEnum.STOP_ENUM);
    sb.append(getRvStatus(rv) + "<br>");
  }
  out.println(UtilBean.showResult(ctx, sb.toString()));
}
else if ("abort".equals(doit) && null != checkboxSelections)
{
  StringBuffer sb = new StringBuffer(5000);
  for (int i = 0; i < checkboxSelections.length; i++)
  {
    RemoteValue rv = RootAdmin.execCmdOnSvc(checkboxSelections[i], AdminCmdEnum.ABORT_ENUM);
    sb.append(getRvStatus(rv) + "<br>");
  }
  out.println(UtilBean.showResult(ctx, sb.toString()));
}
else if ("new_svc".equals(doit))
{
  final String svcHost = ((ServletRequest) frequest).getParameter("svc_host");
  final String type = ((ServletRequest) frequest).getParameter("svc_type");
  final String svcName = ((ServletRequest) frequest).getParameter("svc_name");

  // Turns the selected type string from the svc_type dropdown back into its enum.
  final AdminSvcTypeEnum typeEnum = AdminSvcTypeEnum.getEnumFromStrValue(type);

  int portNr = -1;
  RemoteValue rv = RootAdmin.execCmdOnSvc(svcName, AdminCmdEnum.START_ENUM, svcHost, typeEnum, portNr);
  out.println(UtilBean.showResult(ctx, getRvStatus(rv)));
}

    // Column headers. The same array is refilled for each service row further down, with k
    // indexing the three cells.
    String[] cols = {"", ctx.getMessage(common.locale.ResourceList.ADMIN_INFO_PROCESS).toString(),
			"<a href='' onClick='submit_action(\"short_status\", \"top\"); return false;'>" + longState + "</a>" + "&nbsp;/&nbsp;" +
			"<a href='' onClick='submit_action(\"long_status\", \"top\"); return false;'>" + shortState + "</a>"
		    };
    boolean[] disabled = {true, true, false};
    TableBean tb = new TableBean(frequest, ctx, subMenu, ctx.getMessage(common.locale.ResourceList.ADMIN_INFO_SERVICES_STATUS).toString(), cols.length, cols, null, "");
    tb.setSortColumns(disabled);
    // Maps a service type string to its status image. The workflow engine reuses the scheduler
    // image, and a type missing from the map is shown as "unknown type".
    HashMap<String, MessageBundle.Image> images = new HashMap<String, MessageBundle.Image>(20);
    images.put(AdminSvcTypeEnum.ADMIN_ENUM.getNonLocalizedString(), ctx.getImage(common.locale.ResourceList.ADMINISTRATION_IMAGE_ADMIN_SERVICES_STATUS));
    images.put(AdminSvcTypeEnum.SCHEDULER_ENUM.getNonLocalizedString(), ctx.getImage(common.locale.ResourceList.ADMINISTRATION_IMAGE_SCHEDULER_STATUS));
    images.put(AdminSvcTypeEnum.EVENTPROCESSOR_ENUM.getNonLocalizedString(), ctx.getImage(common.locale.ResourceList.ADMINISTRATION_IMAGE_EVENT_PROC_STATUS));
    images.put(AdminSvcTypeEnum.QUEUEMANAGER_ENUM.getNonLocalizedString(), ctx.getImage(common.locale.ResourceList.ADMINISTRATION_IMAGE_QUEUE_MGR_STATUS));
    images.put(AdminSvcTypeEnum.WORKFLOWENGINE_ENUM.getNonLocalizedString(), ctx.getImage(common.locale.ResourceList.ADMINISTRATION_IMAGE_SCHEDULER_STATUS));
    images.put(AdminSvcTypeEnum.APPSVR_ENUM.getNonLocalizedString(), ctx.getImage(common.locale.ResourceList.ADMINISTRATION_IMAGE_APP_SERVER_STATUS));

    // Setup Legend
    String[] legendTagNames =
    {
      ctx.getImageAlt(common.locale.ResourceList.ADMINISTRATION_IMAGE_ADMIN_SERVICES_STATUS),
      ctx.getImageAlt(common.locale.ResourceList.ADMINISTRATION_IMAGE_SCHEDULER_STATUS),
      ctx.getImageAlt(common.locale.ResourceList.ADMINISTRATION_IMAGE_EVENT_PROC_STATUS),
      ctx.getImageAlt(common.locale.ResourceList.ADMINISTRATION_IMAGE_QUEUE_MGR_STATUS),
      ctx.getImageAlt(common.locale.ResourceList.ADMINISTRATION_IMAGE_APP_SERVER_STATUS)
    };
    MessageBundle.Image[] legendTagImages =
    {
      ctx.getImage(common.locale.ResourceList.ADMINISTRATION_IMAGE_ADMIN_SERVICES_STATUS),
      ctx.getImage(common.locale.ResourceList.ADMINISTRATION_IMAGE_SCHEDULER_STATUS),
      ctx.getImage(common.locale.ResourceList.ADMINISTRATION_IMAGE_EVENT_PROC_STATUS),
      ctx.getImage(common.locale.ResourceList.ADMINISTRATION_IMAGE_QUEUE_MGR_STATUS),
      ctx.getImage(common.locale.ResourceList.ADMINISTRATION_IMAGE_APP_SERVER_STATUS)
    };
    // The legend lists five images; the workflow engine shares the scheduler image, so it has no
    // entry of its own.
    Legend legendTag = new Legend(ctx, legendTagNames, legendTagImages, 5 , subMenu);

    out.write("\n\n");
    out.write("<form method=post name=admin_form action='");
    out.print(Tools.getURL(ctx, subMenu));
    out.write("'>\n");
    out.write("<input type=hidden name=doit>\n");
    out.write("<a name=top></a>\n");
    out.write("\n");
    // When the lookup returns null, the page shows only the "no services found" message, with no
    // table, create form or action buttons.
    ArrayList<String> list = RMIUtils.findSvcFullNames();
    if ((null != list))
    {
    out.println("<p>" + legendTag + "<p>");
    for (int i = 0; i < list.size(); i++)
    {
      int k = 0;
      // Each full name is wrapped in a proxy. Its short name is the checkbox value, the row anchor
      // and the name passed to execCmdOnSvc.
      SvcProxy proxy = new SvcProxy(list.get(i));
      String shortName = proxy.getShortName();
      cols[k++] = "<input type='checkbox' name='svc_checkbox' value='" + shortName + "'>";

      MessageBundle.Image image = images.get(proxy.getType());
      String typeString = (null == image) ? "unknown type" : image.toString();
      cols[k++] = "<center>" + typeString + "<br>[" + shortName + "]</center>";

      String expand_field = getExpandFieldName(shortName);
      String actClient, actClientTxt, actServer;
      actClient = actClientTxt = actServer = null;
      RemoteValue rv = null;

      // A row gets the short STATUS query when short_status is forced, or when long_status is not
      // forced and the row's expand field came back "on"; every other row gets CHECK. Example:
      // doit=refresh with sel_expand_svcA=on gives STATUS for svcA, while doit=long_status gives
      // CHECK for all rows.
      if (short_status || (!long_status && "on".equals(common.util.StringUtils.checkString(((ServletRequest) frequest).getParameter(expand_field), null))))
      {
        actClient = "on";
        actClientTxt = shortState;

        actServer = "off";
        rv = RootAdmin.execCmdOnSvc(shortName, AdminCmdEnum.STATUS_ENUM);
      }
      else
      {
        // actClient is written into the row's hidden field as its current state, and actServer is
        // the value the toggle link writes before resubmitting, so each click flips the row's
        // mode.
        actClient = "off";
        actClientTxt = longState;

        actServer = "on";
        rv = RootAdmin.execCmdOnSvc(shortName, AdminCmdEnum.CHECK_ENUM);
      }

      ////////////////////////////////////////////////////////////////////////////
      // Switch between long and short status for this service...
      String switchAct = ctx.getMessage(common.locale.ResourceList.ADMIN_INFO_EXPAND_IMAGE_STRING, new Object[] {
			"<a href='' onClick='document.admin_form." + expand_field + ".value = \""+ actServer +"\"; submit_action(\"refresh\", \"" + shortName + "\"); return false'>" + actClientTxt + "</a>",
		    proxy.getFullName()}).toString();
      // The toggle link set up in switchAct writes actServer into this row's hidden expand field
      // and posts doit "refresh" anchored at this row. The anchor, the hidden field, the link and
      // the command result together make up the third cell.
      cols[k++] = "<a name=" + shortName + "></a>" +
                  "<input type=hidden name='" + expand_field + "' value='" + actClient + "'>" + switchAct + "</br>" +
                  getRvStatus(rv);

      tb.addRow(cols);
    }

    // Stop and abort go through submit_svcs_function, which always anchors at "top"; refresh keeps
    // every row's current expand state because each hidden field is posted again.
    ButtonList buttons = new ButtonList();
    buttons.addButton(UtilBean.getSubmitButtonJS (ctx, ctx.getMap(common.locale.ResourceList.COMMON_MAP_STOP), "onClick='submit_svcs_function(\"stop\"); return false;' ", true));
    buttons.addButton(UtilBean.getSubmitButtonJS (ctx, ctx.getMap(common.locale.ResourceList.COMMON_MAP_ABORT), "onClick='submit_svcs_function(\"abort\"); return false;' ", true));
    buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(common.locale.ResourceList.SCHEDULER_MAP_REFRESH), "onClick='submit_action(\"refresh\", \"top\"); return false;' ", true));

    out.write("\n");
    out.print( tb.displayTable() );
    out.write("\n");
    out.write("</form>\n");
    out.write("<p>\n");
    out.write("\n");
    String[] cols1 = {ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_NAME).toString(),
			ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_TYPE).toString(),
			ctx.getMessage(common.locale.ResourceList.ADMIN_INFO_HOST).toString(),
			""
		    };
    TableBean tb1 = new TableBean(frequest, ctx, subMenu, ctx.getMessage(common.locale.ResourceList.ADMIN_INFO_CREATE_NEW_SERVICE).toString(), cols1.length, cols1, null, "");

    String[] hosts = RMIUtils.getListOfHosts();
    // With no host list, the create form offers only "localhost".
    if (null == hosts) hosts = new String[] {"localhost"};
    // New services can be created for five types; the admin service type is not offered here.
    String[] types =
    {
      AdminSvcTypeEnum.SCHEDULER_ENUM.getNonLocalizedString(),
      AdminSvcTypeEnum.EVENTPROCESSOR_ENUM.getNonLocalizedString(),
      AdminSvcTypeEnum.QUEUEMANAGER_ENUM.getNonLocalizedString(),
      AdminSvcTypeEnum.WORKFLOWENGINE_ENUM.getNonLocalizedString(),
      AdminSvcTypeEnum.APPSVR_ENUM.getNonLocalizedString()
    };

    cols1[0] = "<input type='textfield' name='svc_name'>";
    cols1[1] = UtilBean.dropDown(ctx, "svc_type", types, types, null, null);
    cols1[2] = UtilBean.dropDown(ctx, "svc_host", hosts, hosts, null, null);
    // This button submits new_svc_form, whose hidden doit is fixed to "new_svc", so the create
    // branch reads svc_name, svc_type and svc_host from that form.
    cols1[3] = UtilBean.getSubmitButton(ctx, ctx.getImage(common.locale.ResourceList.COMMON_IMAGE_ADD_BUTTON), "new_svc_form", true, null);

    tb1.addRow(cols1);

    out.write("\n<form method=post name=new_svc_form action='");
    out.print(Tools.getURL(ctx, subMenu));
    out.write("' onsubmit='return true'>\n");
    out.write("<input type=hidden name=doit value='new_svc'>\n");
    out.write("\n");
    out.print( tb1.displayTable() );
    out.write("\n");
    out.write("\n");
    out.write("</form>\n");
    out.write("<p>\n");
    out.write("\n");
    // The scroller is built from the same button list, and the button list is then printed after
    // it.
    out.println( ctx.getGUIContext().getLook().getScroller(subMenu, buttons) );
    out.write("\n");
    out.print(buttons);
    out.write("\n");
    } else out.println(ctx.getMessage(common.locale.ResourceList.ADMIN_INFO_NO_SERVICES_FOUND));

    out.write('\n');
    out.print( TableBean.displayForm(ctx, frequest, subMenu) );
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write("\n\n\n<!-- start footer -->\n\n");

  } // valid ctx

    // Closes the body section opened after the header, whether the page was blocked or shown in
    // full.
    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

    out.write("\n\n");
    out.write("<script>\n");
    // Client time is measured from the initialTime value set at the top of the page. Server time
    // comes from austinTimer and is also recorded per page through AustinPerformance.
    out.write("if (null != initialTime)\n");
    out.write("{\n");
    out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
    out.write("}\n");
    // Any error in the timing step is printed and swallowed, so the footer still renders.
    try {
      austinTimer.stop();
      out.println("sPerformance += \"[Server (ms): " + austinTimer.getDiff() + "]\";");
      AustinPerformance.update(subMenu, austinTimer.getDiff());
    } catch (Throwable ex) {
      ex.printStackTrace();
    }
    out.write("\n");
    out.write("// alert(sPerformance);\n");
    out.write("</script>\n");
    out.write("\n");
    out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));
    out.write("       \n\n");
    out.write("</body>\n");
    out.write("</html>\n");
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write("\n\n");
    out.write('\n');
 
    }
    catch (Throwable ex) 
    {
      // By default the error output is a script that sends the top window to the static error
      // page.
      String errorOutput = "<script language=\"JavaScript\">\n" +
		  "top.document.location.href = \"" + Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
		  "</script>\n";
      try
      {
        // Only exceptions that are not AustinException are logged here.
        if (!(ex instanceof AustinException))
        {
          Logger.getLogger("jsp.footer").error("Not an AustinException", ex);
        }
        // Show the stack trace instead of redirecting when configured to
        if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
        {
          // The stack trace is captured into a string and shown in place of the redirect.
          CharArrayWriter traceBuffer = new CharArrayWriter(1000);
          PrintWriter traceWriter = new PrintWriter(traceBuffer);
          ex.printStackTrace(traceWriter);
          errorOutput = UtilBean.showError(ctx, traceBuffer.toString());
          traceWriter.close();
        }
      }
      catch (Throwable ignored)
      {
      }
      finally
      {
        // Whatever errorOutput holds at this point is printed, even when building the trace itself
        // failed.
        out.println(errorOutput);
      }
    }
    finally 
    {
      // After the page: clean up the DB context and close the "Page::" perf section, then dump the
      // perf log inside a transaction that is committed.
      try {
	ctx.getDBContext().cleanUp();
	ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
	ctx.getDBContext().commit();
      } catch (Throwable ex) 
      {
        // If the dump or commit fails, the transaction is rolled back and the error is printed and
        // logged; the page itself is not affected.
        ctx.getDBContext().rollback();
        ex.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", ex);
      } finally 
      {
        // cleanUp runs again whether the dump succeeded or not.
        ctx.getDBContext().cleanUp();
      }
      // Matches registerJSP at the start of the page body.
      FuzaoThread.unregisterThread();

    }
  }

  // Redirect the page if needed for JSP forwarding
  if (null != ctx
      && null != ctx.getGUIContext()
      && ctx.getGUIContext().isJSPForwardSet())
  {
    // A forward URL set in the GUI context during the page is followed here, after the page has
    // rendered into the buffer.
    StringBuffer paramString = new StringBuffer("");

    HashMap params = ctx.getGUIContext().getJSPForwardParams();
    if (null != params && params.size() > 0)
    {
      // Parameters are joined with "?" before the first and "&" before the rest, e.g. {a=1, b=2}
      // gives "?a=1&b=2"; the order follows the HashMap and is not fixed.
      int count = 0;
      java.util.Iterator entries = params.entrySet().iterator();
      while (entries.hasNext()) 
      {
            java.util.Map.Entry entry = (java.util.Map.Entry) entries.next();
            String key = (String)entry.getKey();
            String value = (String)entry.getValue();
            if (count == 0)
            {
              paramString.append("?" + key + "=" + value + "");
            }
            else
            {
              paramString.append("&" + key + "=" + value + "");
            }     
            count++;
      }
    }
    // If you forward to a different page, ensure if you need to pass 
    // query parameters, you escape it.
    String ret_page = ctx.getGUIContext().getJSPForwardURL() + 
                      new String(paramString.toString().getBytes("UTF-8"), "ISO8859-1") ;
    // ret_page rebuilds the joined parameters from their UTF-8 bytes read as ISO-8859-1, one
    // character per byte. The stored URL is then cleared so the next request does not forward
    // again.
    ctx.getGUIContext().setJSPForwardURL(null);
    // Clear out any text so that the forward will take effect
    out.clear();
    // out.clear() above drops the rendered page so the forward can take effect, and return skips
    // the trailing output.
    pageContext.forward(ret_page);
    return;
  }

    out.write('\n');
    out.write('\n');
    out.write('\n');
  } catch (Throwable t) {
    // Unhandled errors drop any buffered output before the page context's exception handling takes
    // over.
    if (out != null && out.getBufferSize() != 0)
      out.clearBuffer();
    if (pageContext != null) pageContext.handlePageException(t);
  } finally {
    // Tags are released and the page context is returned to the factory on every path, including
    // the early returns after a forward.
    while (!_jspx_beanStack.empty()) {
      ((Tag) _jspx_beanStack.pop()).release();
    }
    if (_jspFactory != null) _jspFactory.releasePageContext(pageContext);
  }
}
}
