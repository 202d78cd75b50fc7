/*
 * Renders a web-service transaction search page. The handler checks the session's security context
 * and writes a page header with a breadcrumb path and session keep-alive scripts. It then writes a
 * date-range search form and, except on a first visit that carries only a WBS id, a sortable table
 * of the transactions returned by WebService.getTransactions. A session-scoped AustinContext,
 * reused or created under a lock on the session, supplies the login state, locale, permissions,
 * performance log and DB context to every step. After rendering, a finally block closes and dumps
 * the performance log in a transaction. Any forward URL stored in the GUI context during the
 * request is then followed with its parameters appended.
 */
package dalvetix;

import com.ibm.ccd.connectivity.common.WebService;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.gendb.GenWbsWtrTransaction;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;
import common.web.webactions.gen.ViewDocStoreDocWA;
import common.web.webobjects.Form;
import common.web.webobjects.controls.DateInputCtrl;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspException;

/**
 * One instance serves all requests at once, so per-request state is kept in local variables of
 * _jspService; the two static fields below are seen by every request.
 */
public class transaction_console extends HttpJspBase {

  /**
   * Page identifier passed to every ctx lookup (URL, title, page id, menu, flags) and recorded in
   * the activity log and the performance statistics. It is static and not final, so assigning it
   * would affect every request.
   */
  static int subMenu = ResourceList.PAGE_OBJ_TRANSACTION_CONSOLE;

  /**
   * Set after _jspx_init has run once, so later requests skip the synchronized block in
   * _jspService.
   */
  private static boolean _jspx_inited = false;

  /**
   * Does nothing; it is invoked once, by the first request that finds _jspx_inited false.
   */
  public final void _jspx_init() throws JspException {
  }

  // Escapes a request value for use inside a quoted HTML attribute
  private static String escapeAttr(String value) {
    // A null parameter is written as an empty value, so a missing date field round-trips as empty.
    String s = (value == null) ? "" : value;
    StringBuffer buf = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // Each of the five HTML-significant characters becomes an entity, so a value cannot end the
      // double-quoted attribute it is placed in; for example a"b<c becomes a&quot;b&lt;c.
      switch (c) {
        case '&': buf.append("&amp;"); break;
        case '<': buf.append("&lt;"); break;
        case '>': buf.append("&gt;"); break;
        case '"': buf.append("&quot;"); break;
        case '\'': buf.append("&#39;"); break;
        // Every other character, including non-ASCII ones, is copied unchanged; the response
        // character set decides how it is encoded.
        default: buf.append(c);
      }
    }
    return buf.toString();
  }

  /**
   * The outer try ensures that the page context is released on every exit and that any Throwable
   * escaping the page goes to handlePageException after buffered output is discarded.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    AustinContext ctx = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;

    // Used both for the response Content-Type set below and for the meta tag in the head, so the
    // two name the same character set.
    String formInputCharSet = Const.CHARSET_VALUE;

    try {
      // The flag is checked again after taking the lock, so two first requests arriving together
      // still run _jspx_init only once.
      if (!_jspx_inited) {
        synchronized (this) {
          if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspxFactory = JspFactory.getDefaultFactory();
      // Initial content type; it is set again below with formInputCharSet.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Asks for a session (true) and an 8192-character buffer with autoflush. Output below that
      // size is held in the buffer, so out.clear() can still discard it before a forward.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("<!--\n");
      out.write("-- Examplesoft Confidential\n");
      out.write("-- OCO Source Materials\n");
      out.write("-- 5724-I68.\n");
      out.write("-- (C) Copyright Examplesoft 2000, 2004 - All Rights Reserved.\n");
      out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure\n");
      out.write("-- restricted by GSA ADP Schedule Contract with Examplesoft.\n");
      out.write("-->\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n");
      out.write("\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');

// Asks browsers and proxies not to cache the page, since its contents depend on the session and
// the search parameters.
response.setHeader("Pragma","no-cache");
response.setHeader("Expires","-1");
response.setHeader("Cache-Control","no-cache");

      out.write("\n\n");
      out.write("\n\n");
      ((ServletResponse)response).setContentType("text/html; charset="+formInputCharSet+"");
      out.write('\n');
      // The lookup and the creation of the ctx attribute happen under one lock. Two concurrent
      // requests in the same session therefore end up sharing a single AustinContext rather than
      // each storing its own.
      synchronized(session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          try {
            ctx = (AustinContext)
              Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
          } catch (ClassNotFoundException exc) {
            // A missing class is rethrown as InstantiationException and any other failure as
            // ServletException. Both reach the outermost catch and handlePageException, because
            // this code lies outside the page's inner try.
            throw new InstantiationException(exc.getMessage());
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write('\n');
// All parameters below are read through this wrapper, not through the raw request.
FuzaoRequest fReq = new FuzaoRequest( request );
String trigoLogin = StringUtils.checkString(fReq.getParameter("trigo_login"), null);
// A non-null trigo_login makes the context initialise itself from this request before the validity
// check. A login submitted directly to this page can therefore take effect within the same
// request.
if(null != trigoLogin)
{
    ctx.initializeContextFromRequest(fReq);
}
// Without a valid security context, nothing else is rendered and the request is forwarded to the
// login page. The current URI and query are stored as the forward URL only when trigo_login was
// sent or the page is the secure invoker. Otherwise null is stored, which clears any earlier
// forward URL.
if(!ctx.getSecurityContext().isValid())
{
    String url = null;
    if( ResourceList.PAGE_OBJ_SECURE_INVOKER == subMenu
        || null != trigoLogin)
    {
        url = fReq.getRequestURI()+"?"+fReq.getQueryString();
    }

    ctx.getGUIContext().setJSPForwardURL(url);

      out.write('\n');
        // Discards the banner text already buffered, so the login page starts from an empty
        // response; this needs the buffer to be unflushed, which holds because little has been
        // written yet.
        out.clear();
        pageContext.forward(""+Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
      

      // Returning here skips the inner try. Its finally (DB cleanup, perf dump, thread
      // unregistration) and the forward block do not run; the outer finally still releases the
      // page context.
      return;
}

try {
    // Paired with FuzaoThread.unregisterThread in this try's finally, so the registration is
    // undone even when rendering throws.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

    // Resets the performance log and opens the whole-page section, which is ended and dumped in
    // the finally below.
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

    // noAccess is true only when the user lacks the "<page id>__view" action and the page is none
    // of the listed exempt pages: no-privilege, sign-out, effective company, renderer or workflow
    // step.
    boolean noAccess = ( ResourceList.PAGE_OBJ_NO_PRIVILEGE != subMenu
                   && ResourceList.PAGE_OBJ_SIGN_OUT != subMenu
                   && !ctx.getSecurityContext().hasAccess( ObjectActionInfo.getObjectActionId( ctx.getPageId(subMenu) + "__view" ) )
                   && ResourceList.PAGE_OBJ_ADM_EFF_COMPANY != subMenu
                   && ResourceList.PAGE_OBJ_RENDERER != subMenu
                   && ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP != subMenu
                   && ResourceList.PAGE_OBJ_SIGN_OUT != subMenu );

    // A page flagged as Austin-only is denied whenever ctx.isAustin() is false.
    boolean austinOnlyDenied = ( ctx.getPageAustinOnlyFlag(subMenu)
                   && !ctx.isAustin() );

    // Pages whose id starts with HELP_ are never denied. Denial does not stop rendering: it marks
    // the context invalid, so the header still renders and the body shows a warning instead of the
    // search form.
    if( (noAccess
         ||austinOnlyDenied)
        && (ctx.getPageId(subMenu).indexOf("HELP_") != 0))
    {
        ctx.setValid(false);
    }

    ctx.getGUIContext().setCurrentSubMenu(subMenu);
    // Company of the current context; the activity log uses it when ctx.isAustin() holds.
    int companyId = ctx.getCompanyId();
      out.write("\n\n");
      out.write('\n');
      out.write('\n');
      out.write("<!-- \n");
      out.write("-- Examplesoft Confidential\n");
      out.write("-- OCO Source Materials\n");
      out.write("-- 5724-I68.\n");
      out.write("-- (C) Copyright Examplesoft 2000, 2004 - All Rights Reserved.\n");
      out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
      out.write("-- restricted by GSA ADP Schedule Contract with Examplesoft.\n");
      out.write("--> \n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n<!-- i18n_begin by jdoe, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by jdoe, 2004-07-19 -->\n\n");
      out.write('\n');
      out.write('\n');

// Extra attribute for the popup cell built by the show script. It stays empty unless the
// GB18030_enabled setting is exactly "on", so by default the popup keeps its normal font.
String gb18030ChecKFont = "";
if (Configuration.getValue("GB18030_enabled","off").equals("on")) {
	// GB18030 feature
	gb18030ChecKFont = "style=\"font-family:宋体-18030\"";
}

      out.write("\n");
      out.write("\n<script>var initialTime = (new Date()).valueOf();</script>\n");
      out.write("\n");
      out.write("\n<script language=\"JavaScript\">\n");
      out.write("    var pagectx = new Object();\n");
      out.write("    // i18n_begin by asmith, 2004-07-12\n");
      out.write("    var oPopup = window.createPopup();\n");
      // show(obj) puts the selected option's text in a popup. It first shows the popup at zero
      // width to read scrollWidth, hides it, then shows it again at that width beside the event
      // offset.
      out.write("function show(obj)\n");
      out.write("{   \n");
      out.write("    \n");
      out.write("    var display='<table><tr><td nowrap ");
      out.print(gb18030ChecKFont);
      out.write(" style=\"BORDER-RIGHT: black 1px solid; ");
      out.write("PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; ");
      out.write("FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, ");
      out.write("StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; ");
      out.write("FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; ");
      out.write("POSITION: absolute; TOP: 0px; \"/>';     \n");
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
      out.write("</script>\n\n");
      out.write("\n");
      out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");

// Server-side time for the page is measured with this timer up to its stop() call in the footer
// script.
AustinTimer timer = new AustinTimer();

// A locale parameter replaces the locale in the session's context, so it also applies to later
// pages. The value is split on underscores into language, country and variant: fr_CA gives
// Locale("fr","CA",""), and a fourth part is ignored. StringTokenizer skips empty tokens, so en__X
// yields country X, not variant X.
if (null != fReq.getParameter("locale"))
{
    String locale = fReq.getParameter("locale");
    String language = "";
    String country = "";
    String variant = "";
    StringTokenizer st = new StringTokenizer(locale,"_");
    if(st.hasMoreTokens())
    {
        language = st.nextToken();
        if(st.hasMoreTokens())
        {
            country = st.nextToken();
            if(st.hasMoreTokens())
            {
                variant = st.nextToken();
            }
        }
    }
    ctx.getLocaleContext().setLocale(new Locale(language,country,variant));
}

// If user wants to remember the event, insert a log line in the DB
if ( (1 & ctx.getSecurityContext().getLogFlag()) == 1 )
{
    int logUserId = ctx.getSecurityContext().getUserId();
    // Austin contexts log the company currently selected in the context; all others log the
    // company of their security context.
    int logCompanyId = (ctx.isAustin())?companyId:ctx.getSecurityContext().getCompanyId();

    GenSecLogUseractivityTable.insert(ctx,
                                      new GenSecLogUseractivity(logUserId,
                                                                logCompanyId,
                                                                subMenu,
                                                                new Date()));
}

// set current transaction for page loaded
ctx.getLocalContext().setPage(subMenu);

// Header section of the performance log; it is ended after the hidden page fields are written.
ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
// display_look rebuilds the GUI look before anything that depends on it (style sheet, paragraphs,
// bottom row) is written.
if (null != fReq.getParameter("display_look"))
{
    ctx.getGUIContext().buildLook(fReq.getParameter("display_look"));
}

      out.write("\n\n<html ");

// Bidi-region locales get dir="RTL" on the html element; a locale given in this request has
// already been applied at this point.
if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
	out.write(" dir=\"RTL\" ");
}

      out.write(">\n");
      out.write("<head>\n");
      out.write("<title>");
      out.print(Tools.displayTitle(ctx, subMenu));
      out.write("</title>\n");
      out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
      out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(formInputCharSet);
      out.write("\">\n\n");
      out.print( UtilBean.getHeadFont() );
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n");
      out.write("<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n");
      out.write("<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n");
      out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n");
      out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n");
      out.write("<script>\n");
      out.write("function nyi() { alert('not yet implemented');}\n");
      out.write("Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n");
      out.write("//Menu.prototype.mouseHoverDisabled = true;\n");
      out.write("Menu.prototype.showTimeout = 250;\n");
      out.write("Menu.prototype.closeTimeout = 250;\n");
      out.write("</script>\n\n\n");
      out.write('\n');
      out.write('\n');
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print(UtilBean.getAppFont(ctx));
      out.write("\n\n");

// Session timeout in seconds, defaulting to 1800. The warning is due when one-sixth of the timeout
// remains: with 1800 the countdown is 300, so the scripts wait (1800-300)*1000 = 1,500,000 ms
// after the last post, and the message shows 300/60 = 5 minutes. Integer division truncates: a
// timeout of 1000 gives 166 seconds and a message of 2 minutes.
int sessionTimeout = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
int sessionCountdownTime = sessionTimeout / 6; // warn when one-sixth of the timeout is left

      out.write("\n<script language=\"JavaScript\">\n\n");

//set last post time when page is opened
      out.write("\n    setLastPostTime();\n");
      // IE4 variant: once the interval since the last post has passed, it asks for confirmation,
      // submits reset_session_form into the hidden iframe and schedules itself again. Before that
      // point it reschedules for the time still remaining.
      out.write("    function resetTrigoSessionIE4()\n");
      out.write("    {\n");
      out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
      out.write("        if (timeSinceLastPost >= ");
      out.print((sessionTimeout - sessionCountdownTime) * 1000);
      out.write(")\n");
      out.write("        {\n");
      out.write("            if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{sessionCountdownTime/60+""}));
      out.write("\"))\n");
      out.write("            {\n");
      out.write("                var f = document.reset_session_form;\n");
      out.write("                f.submit();\n");
      out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((sessionTimeout - sessionCountdownTime) * 1000);
      out.write(");\n");
      out.write("            }\n");
      out.write("        }\n");
      out.write("        else\n");
      out.write("        {\n");
      out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((sessionTimeout - sessionCountdownTime) * 1000);
      out.write("-timeSinceLastPost);\n");
      out.write("        }\n");
      out.write("    }\n\n");

// add a popup window to reset session running in the background for non-IE4 browsers
      out.write("    function resetTrigoSessionPopup(a) {\n");
      // Non-IE4 variant: once the interval has passed, it opens a small popup. The popup's written
      // script asks for confirmation, submits its own form to /blank.jsp and schedules the next
      // check through opener.
      out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
      out.write("        if (timeSinceLastPost >= ");
      out.print((sessionTimeout - sessionCountdownTime) * 1000);
      out.write(")\n");
      out.write("        {\n");
      out.write("            h = 100;\n");
      out.write("            w = 100;\n");
      out.write("            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n");
      out.write("            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n");
      out.write("            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n");
      out.write("                \n            ");
      out.write("reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n");
      out.write("            reset_session_window.document.writeln('<html><body>');\n");
      out.write("            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n");
      out.write("            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n");
      out.write("            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{sessionCountdownTime/60+""}));
      out.write("\"))');\n");
      out.write("            reset_session_window.document.writeln('    {');\n");
      out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
      out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((sessionTimeout - sessionCountdownTime) * 1000);
      out.write(");');\n");
      out.write("            reset_session_window.document.writeln('    }');\n");
      out.write("            reset_session_window.document.writeln('<\\/script>');\n");
      out.write("            reset_session_window.document.writeln('</body></html>');\n");
      out.write("            reset_session_window.close();\n");
      out.write("        }\n");
      out.write("        else\n");
      out.write("        {\n");
      out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((sessionTimeout - sessionCountdownTime) * 1000);
      out.write("-timeSinceLastPost);\n");
      out.write("        }\n");
      out.write("    }\n\n");
      // The client-side IE4 flag picks the variant; only the IE4 branch writes the hidden iframe
      // and the form that resetTrigoSessionIE4 submits.
      out.write("    if (IE4)\n");
      out.write("    {\n");
      out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
      out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
      out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
      out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((sessionTimeout - sessionCountdownTime) * 1000);
      out.write(");\n");
      out.write("    }\n");
      out.write("    else\n");
      out.write("    {\n");
      out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((sessionTimeout - sessionCountdownTime) * 1000);
      out.write(");\n");
      out.write("    }\n");
      out.write("</script>\n\n");
      out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n");
      out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n");
      out.write("<style type=\"text/css\">\n");
      out.write(".coolButton\t{width: 20; height: 20; margin: 1px;}\n");
      out.write("</style>\n\n");
      out.write("</head>\n\n");
      out.write("<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" ");
      out.write("MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// create a new local buffer to hold the route text
StringBuffer sbFull = new StringBuffer();
// sb holds the breadcrumb cells. It starts with the current page's bold, unlinked name, and each
// parent is inserted in front of it.
StringBuffer sb = new StringBuffer();

// Menu entry for this page; its colour scheme supplies the separator image placed between
// breadcrumb cells.
TopMenu2 thisPage = ctx.getMenu(subMenu);
IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(thisPage.getColorSchemeName());

sbFull.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

sb.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
sb.append("<b><font color='#111111'>").append(thisPage.getMainPageName(ctx)).append("</font></b></td>");

// loop up until we run out of parent menus
while(  thisPage.getParentMenu() != null )
{
    // get the next parent menu
    thisPage = thisPage.getParentMenu();
    // name link
    String mainPageName = (thisPage.getParentMenu()==null) ? thisPage.getName() : thisPage.getMainPageName(ctx);
    // insert name and link into text item 1 level before the current one, prepend to sb
    StringBuffer sbtemp = sb;
    // Building a fresh buffer and appending the old one after it prepends the cells. For a chain
    // Home > Admin > Console, the output order is Home, separator, Admin, separator, Console.
    sb = new StringBuffer();
    // Each ancestor becomes a link to its main page in the right frame. The topmost ancestor,
    // having no parent, is labelled with getName() rather than its main page name.
    sb.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='"+ctx.getPageURL(thisPage.getMainPageId())+"'><b><font color='#111111'>"+mainPageName+"</font></b></a></td>");

    // the separator img
    sb.append("<td valign='middle'>").append(colorScheme.getSeparatorImgTag(ctx)).append("</td>");

    sb.append(sbtemp);
}

// The finished one-row table is written into the parent document's path_of_active_page element by
// the script below.
sbFull.append(sb);
sbFull.append("</tr></table>");

      out.write("\n\n");
      out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n");
      out.write("\n");
      out.write("<script language='JavaScript'>\n");
      out.write("\n");
      out.write("var page_bookmark_mylinks_extra = '';\n");
      out.write("var page_bookmark_mylinks_title = '';\n");
      out.write("var page_bookmark_mylinks_submenu_id = '';\n");

// Only pages with the add flag register themselves. The script passes the page id and an escaped
// link snippet to LastVisitedModule in the nested first frames, and only if each frame level and
// the module instance exist.
if (ctx.getPageAddFlag(subMenu))
{

String addrBookURL = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu)+"\">"+
                     "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
                     ctx.getPageTitle( subMenu ) + "</td></a>";
                     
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
      out.print(StringUtils.escapeForJS(addrBookURL));
      out.write("');\n");
      out.write("           }\n");
      out.write("        }\n");
      out.write("    }\n");
 }
      out.write("\n\n");
      out.write("if (window.parent)\n");
      out.write("{\n");
      out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
      out.write("    {\n");
      out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(sbFull.toString());
      out.write("\";\n");
      out.write("    }\n");
      out.write("}\n\n");
      out.write("</script>\n\n");
      // Writes both the numeric page id and its string id into the document as hidden fields.
      out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
      out.println("<input type=hidden name=pageStr value='" + ctx.getPageId( subMenu ) + "'>");

ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

// if user is not valid, display no privilege; otherwise, display page contents
if (!ctx.isValid())
{
    // Shown when the access checks above marked the context invalid. Validity is then reset to
    // true, so the denial does not carry over to the session's next page.
    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
    out.println ("You do not have privilege to access this page.<br>");
    out.println(ctx.getGUIContext().getLook().endParagraph());
    ctx.setValid(true);
}
else
{

      out.write("\n\n<script>\n");
      // SMARTRENDERER holds two localised messages, escaped so that they can sit inside JavaScript
      // string literals.
      out.write("function smartrenderer()\n");
      out.write("{\n");
      out.write("  this.SYNC_FAIL_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
      out.write("\";\n");
      out.write("  this.ITEM_MODIFIED_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
      out.write("\";\n");
      out.write("  return this;\n");
      out.write("}\n\n");
      out.write("var  SMARTRENDERER = smartrenderer();\n");
      out.write("</script>\n");
      out.write("\n\n");
      out.write('\n');


// WBS id defaults to empty; the two date strings are kept raw and may be null.
String searchByWbsId = StringUtils.checkString(fReq.getParameter("srch_by_wbs_id"), "");
String searchFromDate = fReq.getParameter("srch_from_date");
String searchToDate = fReq.getParameter("srch_to_date");

String doIt = StringUtils.checkString(fReq.getParameter("doit"), "");

// A first visit is a request with a non-empty WBS id, no srch_from_date and no reload=true, for
// example a link carrying only srch_by_wbs_id=7. It prefills the last seven days and skips the
// query. An empty WBS id is never a first visit, so the query runs even when both dates are null.
boolean isFirstVisit =   null == searchFromDate
                      && !"true".equals(fReq.getParameter("reload"))
                      && !"".equals(searchByWbsId);

// Built from the values as received, so a null date becomes an empty value through escapeAttr. The
// table form and local_action_form below both repost these fields.
String hiddenFields = "<input type=hidden name=srch_by_wbs_id value=\""+escapeAttr(searchByWbsId)+"\">\n"
                      +"<input type=hidden name=srch_from_date value=\""+escapeAttr(searchFromDate)+"\">\n"
                      +"<input type=hidden name=srch_to_date value=\""+escapeAttr(searchToDate)+"\">\n";

Calendar cal = Calendar.getInstance();

Date srchFrom = null;
Date srchTo = null;

if (isFirstVisit)
{
    // Default range starts seven days before now: a request at noon on the 10th starts at noon on
    // the 3rd, converted by the date context for display.
    cal.setTime(new Date());
    cal.add(Calendar.DAY_OF_MONTH, -7);
    srchFrom = ctx.getDateContext().addDateForDisplay(cal.getTime());
    searchFromDate = "";
}

if (isFirstVisit)
{
    cal.setTime(new Date());
    // Default end of the range is the current time, converted the same way.
    srchTo = ctx.getDateContext().addDateForDisplay(cal.getTime());
    searchToDate = "";

}

// Both controls are added before populateCtrls is given the request, so it sees both of them.
Form srchForm = new Form(ctx, "srch_form");

// The two controls share the same settings and differ only in name and initial date. The initial
// date is null unless this is a first visit.
DateInputCtrl srchFrmCtrl = new DateInputCtrl
    (ctx, "srch_from", srchFrom, 1, DateInputCtrl.DATES_PAST);
srchForm.addCtrl(srchFrmCtrl);

DateInputCtrl srchToCtrl = new DateInputCtrl
    (ctx, "srch_to", srchTo, 1, DateInputCtrl.DATES_PAST);
srchForm.addCtrl(srchToCtrl);

srchForm.populateCtrls(fReq);

      out.write("\n\n");
      // Posts back to this page; whether submission proceeds depends on check_srch_form, written
      // further down.
      out.write("<form method=post name=srch_form action=\"");
      out.print(Tools.getURL(ctx, subMenu));
      out.write("\" onsubmit='return check_srch_form()'>\n\n");

// Two-column layout: a localised label on the left, the rendered control on the right.
String[] cols = new String[2];
TableBean tb = new TableBean(fReq, ctx, subMenu, ctx.getMessage(ResourceList.TRANSACTION_INFO_WEB_SERVICE_TRANSACTION_SEARCH).toString(), cols.length, null, null, "");


cols[0] = ctx.getMessage(ResourceList.QUEUE_INFO_ARRIVAL_DATE_FROM).toString();
// Concatenation with an empty string renders the control through its toString.
cols[1] = srchFrmCtrl + "";
tb.addRow(cols);

cols[0] = ctx.getMessage(ResourceList.QUEUE_INFO_ARRIVAL_DATE_TO).toString();
cols[1] = srchToCtrl + "";
tb.addRow(cols);

// The search button submits srch_form and sits centred in a single row that spans both columns.
String searchBtn = UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_SEARCH_BUTTON), "srch_form", true, null);

String[] searchBtnStr = new String[1];
searchBtnStr[0] = "<center>" + searchBtn + "</center>";
tb.addRow(searchBtnStr, new String[]{"colspan=2"});

out.println(tb.displayTable());

// Carries the WBS id into the search post, since the visible form holds only the two date
// controls.
out.println("<input type='hidden' name='srch_by_wbs_id' value=\"" + escapeAttr(searchByWbsId) + "\">");

out.println("</form>");

// Runs for every request except a first visit; the date strings are passed to the query as
// received.
if (!isFirstVisit)
{
    GenWbsWtrTransaction[] transactions = WebService.getTransactions(ctx, searchByWbsId, searchFromDate, searchToDate);

    String colSag[] = new String[3];

    colSag[0] = ctx.getMessage(ResourceList.QUEUE_INFO_ARRIVAL_TIME).toString();
    colSag[1] = ctx.getMessage(ResourceList.QUEUE_INFO_REQUEST).toString();
    colSag[2] = ctx.getMessage(ResourceList.QUEUE_INFO_RESPONSE).toString();

    // Only arrival time is sortable, and it is also set as the default sort column.
    boolean[] sortCols = {true, false, false};

    TableBean qtb = new TableBean(fReq, ctx, subMenu, ctx.getMessage(ResourceList.TRANSACTION_INFO_WEB_SERVICE_TRANSACTIONS).toString(), colSag.length, colSag, null, "");
    qtb.setSortColumns(sortCols);
    qtb.setConfigurable(true);
    qtb.setMsgIfEmpty(ctx.getMessage(ResourceList.TRANSACTION_INFO_NO_TRANSACTIONS_FOUND).toString());
    qtb.setDefaultSortColumn(0);
    for (int i = 0; i < transactions.length; i++)
    {
        GenWbsWtrTransaction ht = transactions[i];

        // Arrival time is converted for display and formatted; an empty result shows the
        // not-available message instead.
        String arrivalTimeStr = ctx.getDateContext().formatJava4DBDateTime(
                ctx.getDateContext().addDateForDisplay(ht.getArrivalTime()));

        if (arrivalTimeStr.length() == 0)
        {
            arrivalTimeStr = ctx.getMessage(ResourceList.QUEUE_INFO_NOT_AVAILABLE).toString();
        }

        // The request and response cells default to the not-available message. Each becomes a
        // document-view submit control only when its stored path is non-null and non-empty.
        String  requestStr = ctx.getMessage(ResourceList.QUEUE_INFO_NOT_AVAILABLE).toString();
        String requestPath = ht.getIncomingPath();
        if(requestPath != null && requestPath.length() > 0)
        {
            ViewDocStoreDocWA wa = new ViewDocStoreDocWA(ctx, requestPath);
            requestStr = wa.getSubmit(true);
        }

        String responseStr = ctx.getMessage(ResourceList.QUEUE_INFO_NOT_AVAILABLE).toString();
        String responsePath = ht.getOutgoingPath();
        if(responsePath != null && responsePath.length() > 0)
        {
            ViewDocStoreDocWA wa = new ViewDocStoreDocWA(ctx, ht.getOutgoingPath());
            responseStr = wa.getSubmit(true);
        }

        qtb.addRow(new String[]{arrivalTimeStr, requestStr, responseStr});
    }
    out.println(qtb.displayTable());
}

      out.write("\n\n    ");
      // The table's own form gets hiddenFields, so its posts repeat the current search values.
      out.print(TableBean.displayForm(ctx, subMenu, hiddenFields));
      out.write("\n    ");
      // Form and script used by the document-view controls in the request and response cells.
      out.print(ViewDocStoreDocWA.getFormAndJS(ctx, null));
      // submit_request_response fills doit with request_response and sets message_id, then posts
      // this form back to the page together with the search fields.
      out.write("\n\n    <form method=post name=local_action_form action='");
      out.print(Tools.getURL(ctx, subMenu));
      out.write("'>\n        <input type=hidden name=doit>\n        <input type=hidden name=message_id>\n        ");
      out.print(hiddenFields);
      out.write("\n    </form>\n\n");
      out.write("<script language=\"JavaScript\">\n\n");
      out.write("function submit_request_response(message_id)\n");
      out.write("{\n");
      out.write("    document.local_action_form.doit.value = \"request_response\";\n");
      out.write("    document.local_action_form.message_id.value = message_id;\n");
      out.write("    document.local_action_form.submit();\n");
      out.write("    return true;\n");
      out.write("}\n\n\n");
      out.write("function check_srch_form()\n");
      out.write("{\n");
      out.write("    // need to add date check to prevent \"search from date\" to be later than \"search to date\"\n");
      out.write("    return true;\n");
      out.write("    //        var f = document.srch_form;\n");
      out.write("    //        var s = \"\"\n");
      out.write("    //        + checkDate(f, \"srch_from\", \"\", \"Date From\")\n");
      out.write("    //        + checkDate(f, \"srch_to\", \"\", \"Date To\");\n");
      out.write("    //        if (s == \"\")\n");
      out.write("    //        return true;\n");
      out.write("    //        showFormError(s);\n");
      out.write("    //        return false;\n");
      out.write("}\n");
      out.write("</script>\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n<!-- start footer -->\n\n");

} // end else (valid)

// Body section ends here for valid and invalid contexts alike.
ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      out.write("\n\n");
      // Client time is measured from the first initialTime script to this point; server time is
      // appended from the timer.
      out.write("<script>\n");
      out.write("if (null != initialTime)\n");
      out.write("{\n");
      out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
      out.write("}\n");

// Any failure while stopping or reporting the timer is printed and swallowed, so the footer and
// closing tags are still written.
try
{
timer.stop();
out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
// Adds this page's server time to the per-page performance statistics keyed by subMenu.
AustinPerformance.update(subMenu, timer.getDiff());
}
catch(Throwable t)
{
t.printStackTrace();
}

      out.write("\n");
      out.write("// alert(sPerformance);\n");
      out.write("</script>\n\n");
      out.println( ctx.getGUIContext().getLook().displayBottomRow(subMenu) );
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
catch (Throwable t)
{
    // By default the error output is a script that sends the top window to the static error page.
    // A stack trace replaces it only when exception_visible is "true" and ctx.isAustin() holds.
    String errorPage = "<script language=\"JavaScript\">\n"
        + "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
        + "</script>\n";
    try
    {
        // Throwables other than AustinException are logged with their stack; AustinExceptions are
        // not logged here.
        if (!(t instanceof AustinException))
        {
            Logger.getLogger("jsp.footer").error("Not an AustinException", t);
        }
        if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
        {
            CharArrayWriter caw = new CharArrayWriter(1000);
            PrintWriter pw = new PrintWriter(caw);
            t.printStackTrace(pw);
            errorPage = UtilBean.showError(ctx, caw.toString());
            pw.close();
        }
    }
    catch (Throwable tException)
    {
    }
    finally
    {
        // Runs even when logging or formatting failed, whose exceptions are ignored, and writes
        // whatever errorPage holds at that point.
        out.println(errorPage);
    }
}
finally
{
    try
    {
        // DB cleanup runs before the perf log is ended and dumped inside its own transaction,
        // which is then committed. Any failure rolls that transaction back, and the final cleanUp
        // runs either way.
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
        // The dump runs between useTransaction and commit, so anything it stores through the DB
        // context is committed or rolled back as one unit.
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
    }
    catch(Throwable t)
    {
        ctx.getDBContext().rollback();
        t.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", t);
    }
    finally
    {
        ctx.getDBContext().cleanUp();
    }
    // Pairs with registerJSP at the start of the page; it runs whether or not the page itself
    // threw.
    FuzaoThread.unregisterThread();
}

// forward to the URL set during the page, if any

if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet() )
{
    // Parameters are appended in HashMap iteration order, which is unspecified. The first gets "?"
    // and the rest "&", so {a=1, b=2} can give ?a=1&b=2. Keys and values are appended exactly as
    // stored.
    StringBuffer fwdParameters = new StringBuffer("");
    HashMap fwdParms = ctx.getGUIContext().getJSPForwardParams();
    if( null != fwdParms && fwdParms.size() > 0 ){
        int pos=0;
        Iterator it = fwdParms.entrySet().iterator();
        while(it.hasNext())
        {
            Map.Entry e = (Map.Entry)it.next();
            String key=(String)e.getKey();
            String value=(String)e.getValue();
            if( pos == 0 )
            {
                fwdParameters.append("?"+key+"="+value+"");
            }else{
                fwdParameters.append("&"+key+"="+value+"");
            }
            pos++;
        }
    }

    // The query string is encoded as UTF-8 and the bytes reread as ISO-8859-1, giving one char per
    // UTF-8 byte: é, two bytes, becomes two chars.
    String url = ctx.getGUIContext().getJSPForwardURL() +
                    new String(fwdParameters.toString().getBytes("UTF-8"),"ISO8859-1");
    // clean up, so that it won't be forward again.
    ctx.getGUIContext().setJSPForwardURL(null);

        // Discards buffered output before forwarding; clear() requires that nothing has been
        // flushed yet.
        out.clear();
        pageContext.forward(""+url+"");
      

      return;
}
      out.write('\n');
      out.write('\n');
      out.write('\n');

  
       return;
    } catch (Throwable t) {
        //
        // Handle any exceptions.
        //
        if (out != null
        &&  out.getBufferSize() != 0)
        {
            // A writer with no buffer has nothing to discard; otherwise pending page output is
            // dropped before error handling writes its own.
            out.clearBuffer();
        }
        // When no page context was obtained, the Throwable is not passed on and the method returns
        // normally.
        if (pageContext != null) pageContext.handlePageException(t);
    } finally {
        // Runs after every exit once the factory was obtained, including the early returns for
        // login and forward.
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }

}
