/*
 * Renders the page for rolling an item back to an earlier version, and optionally performs that
 * rollback. Each request first gets or creates the session's context, sends users who are not
 * logged in to the login page, and checks view privilege. It then writes the page header: scripts,
 * styles, a session keep-alive timer and a breadcrumb path. With valid catalog and item ids, a
 * post whose doit is ROLLBACK runs six SQL statements in one transaction, and the version list is
 * then shown as radio rows. Errors, performance logging, database cleanup and any pending forward
 * are handled in nested catch and finally blocks.
 */
package cynetra;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.IItem;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.enum_.gen.CtgVersionEnum;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.StringUtils;
import common.web.webobjects.controls.RadioInputCtrl;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public class item_rollback extends HttpJspBase {
    /**
     * Page id passed to every context lookup on this page: URL, title, menu, privilege id,
     * activity log and performance keys.
     */
    static int subMenu = ResourceList.PAGE_OBJ_ITEM_ROLLBACK;
    // commands...
    static String _NOOP = "NOOP";
    /**
     * The two values of the "doit" form field. The hidden field starts as NOOP, and only the
     * client script sets ROLLBACK, which is the single value that triggers database writes.
     */
    static String _ROLLBACK =  "ROLLBACK";

    /**
     * Set once, after _jspx_init has run inside the synchronized block below, so later requests
     * skip the lock.
     */
    private static boolean _jspx_inited = false;

    public final void _jspx_init() throws org.apache.jasper.runtime.JspException {    
    }
    
    /**
     * Handles each request. It builds the page context and runs the page body inside a try whose
     * catch hands failures to the page context and whose finally releases that context.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {
        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        javax.servlet.http.HttpSession session = null;
        javax.servlet.ServletContext application = null;
        javax.servlet.ServletConfig config = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;
        java.util.Stack _jspx_tags = new java.util.Stack();


        try {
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
            // Page context with session support, an 8192-character output buffer and autoflush, so
            // output goes to the client once the buffer fills.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                        "", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

            out.write("<!--\n");
            out.write("-- Acme Confidential\n");
            out.write("-- OCO Source Materials\n");
            out.write("-- 5724-I68.\n");
            out.write("-- (C) Copyright Acme Ltd. 2000, 2004 - All Rights Reserved.\n");
            out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure\n");
            out.write("-- restricted by GSA ADP Schedule Contract with Acme Ltd.\n");
            out.write("-->\n");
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

    // Disables browser caching so that rollback results and the version list are fetched fresh
    // each time.
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");
    
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            // Replaces the ISO-8859-1 content type set earlier with the configured charset, before
            // any body text leaves the buffer.
            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
            out.write('\n');
 common.context.AustinContext ctx = null;
  // Locking on the session makes concurrent requests of one session share a single context instead
  // of each creating and storing its own.
  synchronized (session) {
    ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (ctx == null){   
      try {
        ctx = (common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
      }
      catch (ClassNotFoundException exc) {
        throw new InstantiationException(exc.getMessage());
      }
    catch (Exception exc) {
        throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
      }
      pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
  } 
            out.write('\n');
 FuzaoRequest ccdRequest = new FuzaoRequest(request); 
 
    // The parameter is expected to be absent (null) on normal requests; only a login post carries
    // it.
    String sTrigoLogin = common.util.StringUtils.checkString(ccdRequest.getParameter("trigo_login"), null);
    if (null != sTrigoLogin)
    {
        // a login post carries trigo_login; initialise the context from it
        ctx.initializeContextFromRequest(ccdRequest);
    }

    // if not yet login or timeout, move to login page
    if (!((common.security.interfaces.ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid())
    {                                                                                          

        String trigo_quest_string = null;
        // The return URL is kept only for the secure-invoker page or a login post. Otherwise null
        // is stored, which clears any earlier forward URL. For example, URI "/p.jsp" with query
        // "a=1" is saved as "/p.jsp?a=1".
        if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != sTrigoLogin)
        {
            // save the current uri
            trigo_quest_string = ((HttpServletRequest)ccdRequest).getRequestURI() + "?" + ((HttpServletRequest)ccdRequest).getQueryString();
        }
        ctx.getGUIContext().setJSPForwardURL(trigo_quest_string);
        
            out.write('\n');
 // Buffered output is discarded before forwarding. Per the JSP writer contract, clear() fails if
 // the buffer has already been flushed.
 out.clear(); 
 pageContext.forward("" + common.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + ""); 
 return; 
    }

    // Everything from here to the page footer runs under the catch that redirects to the static
    // error page, and under the finally that cleans up the database and performance log.
    try {
    
    boolean noPrivilege = false;
    // Paired with FuzaoThread.unregisterThread in the finally block below, so the registration
    // ends even when the page fails.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
    
    // Starts a fresh performance log for this request. The "Page::" span opened here is closed and
    // dumped in the finally block.
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
    // noPrivilege is set when the user lacks view access to this page, unless the page is one of
    // the listed exempt pages.
    if (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
        subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
        !((common.security.interfaces.ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(common.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")) &&
        subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
        subMenu != ResourceList.PAGE_OBJ_RENDERER &&
        subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
        subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
        ) {
            noPrivilege = true;
    }

    // A page is made invalid when the user lacks privilege, or when it is a restricted page and
    // the user is not isAustin. Pages whose id starts with "HELP_" (indexOf returns 0) stay valid.
    // An invalid context makes the body print a warning instead of the rollback UI.
    if (noPrivilege || (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin()))
    {
        if (ctx.getPageId(subMenu).indexOf("HELP_") != 0)
            ctx.setValid(false);
    }

    ctx.getGUIContext().setCurrentSubMenu(subMenu);
    
    // Read once here; the activity log below uses it for isAustin users.
    int companyId = ctx.getCompanyId();
    
            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("<!-- \n");
            out.write("-- Acme Confidential\n");
            out.write("-- OCO Source Materials\n");
            out.write("-- 5724-I68.\n");
            out.write("-- (C) Copyright Acme Ltd. 2000, 2004 - All Rights Reserved.\n");
            out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
            out.write("-- restricted by GSA ADP Schedule Contract with Acme Ltd.\n");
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
            out.write("\n\n<!-- i18n_begin by pmorr, 2004-07-19 -->\n");
            out.write("\n");
            out.write("<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n");
            out.write("<!-- i18n_end by pmorr, 2004-07-19 -->\n");
            out.write("\n\n");
            out.write("\n");
            out.write("\n");
  
        String fontstyle = "";
        // When the "GB18030_enabled" setting is "on", a font style is inserted into the popup cell
        // the show() script builds; otherwise the attribute is empty.
        String GB18030_enabled = common.util.Configuration.getValue("GB18030_enabled", "off");
        if (GB18030_enabled.equals("on")) {
            fontstyle = "style=\"font-family:宋体-18030\"";
        }
    
            out.write("\n");
            out.write("\n");
            out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");
            out.write("\n");
            out.write("\n");
            out.write("<script language=\"JavaScript\">\n");
            out.write("    var pagectx = new Object();\n");
            out.write("    // i18n_begin by tvale, 2004-07-12\n");
            out.write("    var oPopup = window.createPopup();\n");
            out.write("function show(obj)\n");
            out.write("{   \n");
            out.write("    \n");
            out.write("    var display='<table><tr><td nowrap ");
            out.print(fontstyle);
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
            out.write("\n");
            out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");
  // Started here and stopped near the page end; the elapsed time goes to the client script and to
  // AustinPerformance.
  AustinTimer timer = new AustinTimer(); 
  // Splits the value on underscores into language, country and variant, in that order; missing
  // parts stay empty. For example, "fr_CA" gives Locale("fr", "CA", ""), and "de" gives
  // Locale("de", "", "").
  if (null != ccdRequest.getParameter("locale"))
  {
      // a specific locale can be requested as language_country_variant
      String sLocale = ccdRequest.getParameter("locale");
      String sVariant = "";
      String sCountry = "";
      String sLanguage = "";
      
      StringTokenizer st = new StringTokenizer(sLocale, "_");
      if (st.hasMoreTokens())
      {
          sLanguage = st.nextToken();
          if (st.hasMoreTokens())
          {
              sCountry = st.nextToken();
              if (st.hasMoreTokens())
              {
                  sVariant = st.nextToken();
              }
          }
      }
      
      ctx.getLocaleContext().setLocale(new Locale(sLanguage, sCountry, sVariant));
  }
  
  // Only bit 0 of the log flag decides whether the page visit is recorded. A flag of 3 gives 3 & 1
  // = 1 and logs; a flag of 2 gives 0 and does not.
  if (0 < (1 & ((common.security.interfaces.IUserData)ctx.getSecurityContext()).getLogFlag()))
  {
      int logCompanyId = -1;
      int logUserId = -1;
      
      logUserId = ((common.security.interfaces.IUserData)ctx.getSecurityContext()).getUserId();
      // isAustin users are logged under the context's company, and other users under their own
      // account's company.
      if (ctx.isAustin())
      {
          logCompanyId = companyId;
      }
      else
      {
          logCompanyId = ((common.security.interfaces.IUserData)ctx.getSecurityContext()).getCompanyId();
      }   
                                                                                                         
      GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(logUserId, logCompanyId, subMenu, new Date()));
  }

  // Records this page on the local context and opens the header timing span, which is closed after
  // the hidden page-id inputs are written.
  ctx.getLocalContext().setPage(subMenu);
  ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

  // Must run before the stylesheet is printed further down, so that a requested look takes effect
  // on this same response.
  if (null != ccdRequest.getParameter("display_look"))
      ctx.getGUIContext().buildLook(ccdRequest.getParameter("display_look"));
            out.write("\n");
            out.write("\n");
            out.write("<html ");
// Right-to-left locales get dir="RTL" on the html element, which mirrors the whole page layout.
if (common.util.LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()))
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
            out.print(common.jspTools.UtilBean.getHeadFont());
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
            out.write("\n");
            out.write("\n");
            out.print(ctx.getGUIContext().getLook().getStyleSheet());
            out.write("\n");
            out.write("\n");
            out.print(common.jspTools.UtilBean.getAppFont(ctx));
            out.write("\n");
            out.write("\n");
  // Session length in seconds, defaulting to 1800. With 1800, the refresh interval is 300, the
  // script warns after (1800 - 300) * 1000 = 1500000 ms without a post, and the timeout message
  // receives 300 / 60 = 5.
  int _trigo_max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
    int _trigo_refresh_interval = (_trigo_max_inactive_interval / 6);
            out.write("\n");
            out.write("<script language=\"JavaScript\">\n");
            out.write("\n");
            out.write("\n");
            out.write("    setLastPostTime();\n");
            out.write("    function resetTrigoSessionIE4()\n");
            out.write("    {\n");
            out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
            out.write("        if (timeSinceLastPost >= ");
            out.print((_trigo_max_inactive_interval-_trigo_refresh_interval)*1000);
            out.write(")\n");
            out.write("        {\n");
            out.write("            if (window.confirm(\"");
            out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { ((_trigo_refresh_interval / 60) + "") }));
            out.write("\"))\n");
            out.write("            {\n");
            out.write("                var f = document.reset_session_form;\n");
            out.write("                f.submit();\n");
            out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((_trigo_max_inactive_interval-_trigo_refresh_interval)*1000);
            out.write(");\n");
            out.write("            }\n");
            out.write("        }\n");
            out.write("        else\n");
            out.write("        {\n");
            out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((_trigo_max_inactive_interval-_trigo_refresh_interval)*1000);
            // While the warning time has not yet been reached, the timer is rescheduled for the
            // remaining time, which is the threshold minus the time already passed since the last
            // post.
            out.write("-timeSinceLastPost);\n");
            out.write("        }\n");
            out.write("    }\n");
            out.write("\n");
            out.write("    function resetTrigoSessionPopup(a) {\n");
            out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
            out.write("        if (timeSinceLastPost >= ");
            out.print((_trigo_max_inactive_interval-_trigo_refresh_interval)*1000);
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
            out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { ((_trigo_refresh_interval / 60) + "") }));
            out.write("\"))');\n");
            out.write("            reset_session_window.document.writeln('    {');\n");
            out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
            out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((_trigo_max_inactive_interval-_trigo_refresh_interval)*1000);
            out.write(");');\n");
            out.write("            reset_session_window.document.writeln('    }');\n");
            out.write("            reset_session_window.document.writeln('<\\/script>');\n");
            out.write("            reset_session_window.document.writeln('</body></html>');\n");
            out.write("            reset_session_window.close();\n");
            out.write("        }\n");
            out.write("        else\n");
            out.write("        {\n");
            out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((_trigo_max_inactive_interval-_trigo_refresh_interval)*1000);
            out.write("-timeSinceLastPost);\n");
            out.write("        }\n");
            out.write("    }\n");
            out.write("\n");
            // IE4 browsers submit the reset form into a hidden iframe. Other browsers use a small
            // popup window that asks for confirmation and reschedules its opener's timer.
            out.write("    if (IE4)\n");
            out.write("    {\n");
            out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
            out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
            out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
            out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((_trigo_max_inactive_interval-_trigo_refresh_interval)*1000);
            out.write(");\n");
            out.write("    }\n");
            out.write("    else\n");
            out.write("    {\n");
            out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((_trigo_max_inactive_interval-_trigo_refresh_interval)*1000);
            out.write(");\n");
            out.write("    }\n");
            out.write("</script>\n");
            out.write("\n");
            out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n");
            out.write("\n");
            out.print(common.jspTools.UtilBean.getToolbarPos(ctx));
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
  
    // build path info
    StringBuffer pathBuffer = new StringBuffer();
    // The breadcrumb is built right to left. It starts with the current menu's name in bold
    // without a link, and each loop pass wraps the path built so far behind a link to one more
    // parent and a separator.
    StringBuffer path = new StringBuffer();
    String pageTitle = null;
    
    TopMenu2 topMenu = ctx.getMenu(subMenu);
    IColorScheme csMenu = ctx.getGUIContext().getColorScheme(topMenu.getColorSchemeName());
    
    pathBuffer.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    
    path.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    path.append("<b><font color='#111111'>");
        
    path.append(topMenu.getMainPageName(ctx));
    path.append("</font></b></td>");
    
        // walk up the menu tree, prepending each parent as a link
        while (topMenu.getParentMenu() != null)
        {
            TopMenu2 parent = topMenu.getParentMenu(); 
            // The topmost menu, which has no parent of its own, is labelled with getName.
            // Intermediate menus use their main page name. For menus A > B > C, the result is link
            // A, separator, link B, separator, bold C.
            pageTitle = (parent.getParentMenu() == null ? parent.getName(): parent.getMainPageName(ctx));
            topMenu = parent;

            StringBuffer p = path;
            path = new StringBuffer();
            path.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
            path.append(ctx.getPageURL(topMenu.getMainPageId()));
            path.append("'><b><font color='#111111'>");
            path.append(pageTitle);
            path.append("</font></b></a></td>");
            
            path.append("<td valign='middle'>" + 
                                                                        csMenu.getSeparatorImgTag(ctx) +
                                                                        "</td>");
            
            path.append(p);
        }
           
    pathBuffer.append(path);
    pathBuffer.append("</tr></table>");
    
            out.write("\n");
            out.write("\n");
            out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); ");
            out.write("height:");
            out.write("100%; top:0; left:0; padding-left:5; padding-top:5;");
            out.write("'>\n");
            out.write("\n");
            out.write("<script language='JavaScript'>\n");
            out.write("\n");
            out.write("var page_bookmark_mylinks_extra = '");
            out.write("';\n");
            out.write("var page_bookmark_mylinks_title = '");
            out.write("';\n");
            out.write("var page_bookmark_mylinks_submenu_id = '");
            out.write("';\n");
 // Pages with the add flag build an HTML link to themselves. The script below passes it,
 // JS-escaped, with the page id to the left frame's last-visited list. It reaches that frame via
 // top.frames[0].frames[0].frames[0] and checks each step for null.
 if (ctx.getPageAddFlag(subMenu)) { 
 String bookmark = new StringBuffer("<a class=popupMenu target=rightframe href=\"").append(ctx.getPageURL(subMenu)).append("\">").
                                        append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">").append(ctx.getPageTitle(subMenu)). append ("</td></a>").toString(); 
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
            out.print(StringUtils.escapeForJS(bookmark));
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
            out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
            // The breadcrumb HTML is written inside a double-quoted JavaScript string without
            // escaping, so its markup has to avoid double quotes. The code above builds its own
            // attributes with single quotes.
            out.print(pathBuffer.toString());
            out.write("\";\n");
            out.write("    }\n");
            out.write("}\n");
            out.write("\n");
            out.write("</script>\n");
            out.write("\n");
 out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
 out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>"); 
 ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu)); 
 ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu)); 
 // An invalid context shows only a warning. The flag is then reset to valid, so the session's next
 // page is checked on its own terms.
 if(!ctx.isValid()) { out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1)); 
            out.println("You do not have privilege to access this page.<br>");
            out.println(ctx.getGUIContext().getLook().endParagraph());
 ctx.setValid(true); } else { 
            out.write("\n");
            out.write("\n");
            out.write("<script>\n");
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
            out.write("\n"); 
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\n");
            out.write("<script src=\"/js/tools.js\"></script>\n");
            out.write("<script>\n");
            // The script copies the checked radio's value into the hidden version_id field, sets
            // doit to ROLLBACK and posts. With no radios, or none checked, it shows the localized
            // "select a version" error and does not submit.
            out.write("   function submit_item_rollback_form()\n");
            out.write("   {\n");
            out.write("       var f = document.version_summary_form;\n");
            out.write("       if (null != f.selected_version)\n");
            out.write("       {\n");
            out.write("           var selected_radio = get_selected_radio(f.selected_version);\n");
            out.write("           if (null != selected_radio)\n");
            out.write("           {\n");
            out.write("               f.version_id.value = selected_radio.value;\n");
            out.write("               f.doit.value = '");
            out.print(_ROLLBACK);
            out.write("';\n");
            out.write("               f.submit();\n");
            out.write("               return true;\n");
            out.write("           }\n");
            out.write("       }\n");
            out.write("\n");
            out.write("       showError(\"");
            out.print(ctx.getMessage(ResourceList.CATEGORY_ERROR_SELECT_VERSION_FOR_ROLLBACK).toString());
            out.write("\");\n");
            out.write("       return false;\n");
            out.write("\n");
            out.write("   }\n");
            out.write("</script>\n");
            out.write("\n"); 
  
                                                                                                                                                                
// A missing doit falls back to NOOP, so a plain visit only lists versions.
String _doit = StringUtils.checkString(ccdRequest.getParameter("doit"), _NOOP);
int catalog_id = Checks.checkCatalogId(ccdRequest.getParameter("catalog_id"));
int item_id = Checks.checkItemId(ccdRequest.getParameter("item_id"));

BackLink back_link = new BackLink(ccdRequest);
ButtonList button_list = new ButtonList();
button_list.addButton(ctx,back_link);

// Both ids must pass validation. Otherwise the page shows only the "invalid item" message and the
// back button.
if (Checks.isItemIdValid(item_id) && Checks.isCatalogIdValid(catalog_id)) {
 
    ICatalog catalog = ctx.getCatalogMgr().getCatalogById(catalog_id);
    IItem item = catalog.getItemById(item_id);

    if (_doit.equals(_ROLLBACK)) {
 
        // The six statements below share one transaction. They are committed together, or rolled
        // back together on an AustinException. Any other throwable leaves this block and reaches
        // the page-level handler.
        ctx.getDBContext().useTransaction();
        try {
            
            String sql;
            int next_version = 999999999;

            // A missing or unparsable version_id becomes 999999999, the same value the UPDATE
            // statements write into next-version columns.
            int version_id = StringUtils.checkInt(ccdRequest.getParameter("version_id"), next_version);
        
            // Removes attribute rows that were created at or after the chosen version, for this
            // company, catalog and item only. Earlier rows stay.
            sql = "DELETE FROM tctg_ita_item_attributes                  \n"+ 
                  " WHERE ita_company_id =   " + ctx.getCompanyId() + "  \n"+
                  "   AND ita_version_id >=  " + version_id             + "  \n"+
                  "   AND ita_catalog_id =   " + catalog.getId()        + "  \n"+
                  "   AND ita_item_id =      " + item.getId()           + "  \n";
            ctx.getDBContext().executeUpdate(sql);

            // Rows whose next version is at or after the chosen version get next_version
            // (999999999) again. For example, with version_id 50, a row with version 40 and next
            // version 50 is kept and updated, while a row with version 55 was already deleted
            // above.
            sql = "UPDATE tctg_ita_item_attributes                             \n"+
                  "   SET ita_next_version_id  =   " + next_version     + " \n"+
                  " WHERE ita_company_id       =   " + ctx.getCompanyId()   +" \n"+
                  "   AND ita_next_version_id >=   " + version_id       +" \n"+
                  "   AND ita_catalog_id       =   " + catalog.getId()      + " \n"+
                  "   AND ita_item_id          =   " + item.getId()         + " \n";
            ctx.getDBContext().executeUpdate(sql);

            // Same rule for the category map: drop mappings created at or after the chosen version.
            sql = "DELETE FROM tctg_icm_item_category_map                \n"+ 
                  " WHERE icm_company_id =   " + ctx.getCompanyId() + " \n"+
                  "   AND icm_version_id >=  " + version_id             + " \n"+
                  "   AND icm_catalog_id =   " + catalog.getId()        + " \n"+
                  "   AND icm_item_id =      " + item.getId()           + " \n";
            ctx.getDBContext().executeUpdate(sql);

            // Same re-opening as for attributes. It is limited to mappings whose category row has
            // cat_next_version_id equal to next_version, or whose icm_category_id is -3.
            sql = "UPDATE tctg_icm_item_category_map                                \n"+
                  "   SET icm_next_version_id       =   " + next_version     + " \n"+    
                  " WHERE icm_company_id            =   " + ctx.getCompanyId()   +" \n"+
                  "   AND icm_next_version_id      >=   " + version_id       +" \n"+
                  "   AND icm_catalog_id            =   " + catalog.getId()      + " \n"+
                  "   AND icm_item_id               =   " + item.getId()         + " \n"+ 
                  "   AND exists (select                             \n"+
                  "               1                                  \n"+
                  "               from tctg_cat_category             \n"+
                  "               where (cat_id = icm_category_id    \n"+
                  "               or icm_category_id      = " + (-3) + ")\n"+
                  "               and cat_next_version_id = " + next_version  + ")\n";

            ctx.getDBContext().executeUpdate(sql);    

            // The item row is keyed by itm_container_id, not by a catalog column. Rows created at
            // or after the chosen version are removed first.
            sql = "DELETE FROM tctg_itm_item                            \n" +
                  " WHERE itm_company_id =   " + ctx.getCompanyId() + "\n" +
                  "   AND itm_version_id >=  " + version_id             + "\n" +
                  "   AND itm_container_id =   " + catalog.getId() + "\n" +
                  "   AND itm_id         =   " + item.getId()   + "\n";
            ctx.getDBContext().executeUpdate(sql);    

            // Makes the item row that was valid just before the chosen version current again.
            sql = "UPDATE tctg_itm_item                                        \n"+
                  "   SET itm_next_version_id  =   " + next_version     + " \n"+
                  " WHERE itm_company_id       =   " + ctx.getCompanyId()   +" \n"+
                  "   AND itm_next_version_id >=   " + version_id       +" \n"+
                  "   AND itm_container_id       =   " + catalog.getId()      + " \n"+
                  "   AND itm_id               =   " + item.getId()         + " \n";
            ctx.getDBContext().executeUpdate(sql);

            // Reached only when all six statements succeed; the success message is printed only
            // after the commit.
            ctx.getDBContext().commit();
            
            
            out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.CATEGORY_INFO_ITEM_ROLLBACK_SUCCESSFUL).toString()));
            
        } catch(AustinException ex) {
            ctx.getDBContext().rollback();
            // The exception's text is appended to the localized "transaction cancelled" message
            // shown to the user.
            out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATEGORY_ERROR_ERROR_DURING_ITEM_ROLLBACK_TRANSACTION_CANCELLED).toString() + ex));
        }
    }
    
    // Now display version summary...
    {
        // Lists the versions that appear as an item row's next version for this item id, newest id
        // first. The list runs after any rollback, so it shows the state just written.
        String sql = "select ver_id, ver_date, ver_type, ver_name from tctg_ver_version where ver_id in " + 
                     "(select distinct itm_next_version_id from tctg_itm_item where itm_id = " + item_id + ") " + 
                     "order by ver_id desc" ;
        
        String [][] rs = ctx.getDBContext().executeQuery(sql);
        
            // The form posts back to this page. Its hidden catalog_id, item_id, version_id and
            // doit fields are the inputs read at the top of this block, and version_id and doit
            // are filled in by submit_item_rollback_form.
            out.println("<form method='post' name='version_summary_form' action='" + Tools.getURL(ctx, subMenu) + "'>");
            out.println("<input type='hidden' name='catalog_id' value='" + catalog.getId() + "' >");
            out.println("<input type='hidden' name='item_id' value='" + item.getId() + "' >");
            out.println("<input type='hidden' name='version_id'>");
            out.println("<input type='hidden' name='doit' value='" + _NOOP + "' >");
  
            out.println(back_link.getIntoForm());

        String [] strData = {"", ctx.getMessage(ResourceList.GENERAL_INFO_DATE).toString(), 
                                          ctx.getMessage(ResourceList.GENERAL_INFO_TYPE).toString(), 
                                          ctx.getMessage(ResourceList.GENERAL_INFO_NAME).toString()};
        // The first column holds radio buttons and is not sortable; date, type and name are
        // sortable.
        boolean [] sortTable = {false, true, true, true};
        TableBean table = new TableBean(ccdRequest, ctx, subMenu, ctx.getMessage(ResourceList.CATEGORY_INFO_VERSION_SUMMARY_FOR_ITEM).toString() + item.getPrimaryKey(), 
                                                    strData.length,strData,null,"");
                                        
        table.setMsgIfEmpty(ctx.getMessage(ResourceList.CATEGORY_INFO_NO_PREVIOUS_VERSIONS_FOUND).toString());
                                        
        table.setSortColumns(sortTable);                                    
         
        // strData starts as the header captions and is then reused as the row buffer. Each pass
        // overwrites all four cells before calling addRow.
        for(int i=0; i < rs.length; i++) {
             // Each radio is named "selected_version", the name the client script reads, and its
             // value is the version id from column 0.
             RadioInputCtrl radioObj = new RadioInputCtrl(ctx, "selected_version", rs[i][0], false);
             
             java.util.Date versionDate = ctx.getDateContext().dateFromDB(rs[i][1]);
             strData[0] = radioObj.toString();
             // The version date from the database is adjusted for display and then formatted as
             // date and time.
             strData[1] = ctx.getDateContext().formatJava4DBDateTime(ctx.getDateContext().addDateForDisplay(versionDate));
             // The stored version type name is mapped to its enum and shown as localized text.
             strData[2] = ((common.enum_.Enum) CtgVersionEnum.getEnumFromDbName(rs[i][2])).toString(ctx);
             strData[3] = rs[i][3];

             table.addRow(strData);    
        }
                                                                       
                out.println(table.displayTable());
  
            out.println("</form>");
            
            // The rollback button is added only when at least one version exists, so an empty
            // table offers only the back button.
            if (rs.length  > 0) {
                button_list.addButton(UtilBean.getSubmitButtonJS(ctx,ctx.getMap(ResourceList.CATALOG_MAP_ROLLBACK_ITEM), ctx.getMessage(ResourceList.CATEGORY_INFO_ROLLBACK_ITEM_TO_PREVIOUS_VERSION).toString(),"onclick='submit_item_rollback_form(); return false;'",true,null));
            }
    }
    
    
 } else { 
            out.print(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.CATEGORY_INFO_INVALID_ITEM).toString()));
 } 
            out.write("\n");
            out.write("\n");
            // The scroller and button bar are built from button_list, so every addButton call has
            // to happen before this point.
            out.print(ctx.getGUIContext().getLook().getScroller(subMenu, button_list));
            out.write("\n");
            out.print(button_list.display());
            out.write('\n');
            out.print( TableBean.displayForm(ctx, ccdRequest, subMenu));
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
 
// Closes the body timing span opened after the hidden page-id inputs.
ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

            out.write("\n");
            out.write("\n");
            out.write("<script>\n");
            out.write("if (null != initialTime)\n");
            out.write("{\n");
            out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
            out.write("}\n");

    try
    {
        // The server time is appended to the client-side sPerformance string and recorded for this
        // page. Any failure here is printed and ignored, so timing cannot break the page.
        timer.stop();
        out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
        // save the time spent on this page
        AustinPerformance.update(subMenu, timer.getDiff());
    }
    catch (Throwable th)
    {
        th.printStackTrace();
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
            out.write("\n");
            out.write("\n");
            out.write("\n");
 }
catch (Throwable exc) { String s = "<script language=\"JavaScript\">\n" +
        "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
        "</script>\n";
try
{
    if (!(exc instanceof AustinException))
        Logger.getLogger("jsp.footer").error("Not an AustinException", exc);

    // when configured, show the stack trace instead of redirecting to the error page
    if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
    {
        CharArrayWriter traceBuffer = new CharArrayWriter(1000);
        PrintWriter traceWriter = new PrintWriter(traceBuffer);
        exc.printStackTrace(traceWriter);
        s = UtilBean.showError(ctx, traceBuffer.toString());
        traceWriter.close();
    }
}
catch (Throwable exc2) {}
finally
{
    out.println(s);
} }
finally
{
    try
    {
        // The database context is cleaned up first. The performance log is then written in its own
        // transaction, which is committed, or rolled back if writing fails. The inner finally
        // cleans up again in both cases.
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
    }
    catch (Throwable th)
    {
        ctx.getDBContext().rollback();
        th.printStackTrace(); // unlikely to write anything in the performance table
        Logger.getLogger("jsp.footer").error("Performance: rollback", th);
        
    } 
    finally
    {
        ctx.getDBContext().cleanUp();
    }
    // Ends the registration made by FuzaoThread.registerJSP at the start of the page.
    FuzaoThread.unregisterThread();
} if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) { 
 StringBuffer parameters = new StringBuffer(""); 
 HashMap params = ctx.getGUIContext().getJSPForwardParams(); 
 if (null != params && params.size() > 0) { 
 int i = 0; 
 for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) { 
 String n = (String)entry.getKey(); 
 String v = (String)entry.getValue(); 
 // The first entry is prefixed with "?" and later entries with "&". For example, entries a=1 and
 // b=2 give "?a=1&b=2", in the HashMap's iteration order.
 if (i == 0) { parameters.append("" + "?" + n + "=" + v + ""); } else { parameters.append("" + "&" + n + "=" + v + ""); } 
 i++; 
 } 
 } 

    // The query string's UTF-8 bytes are read back as ISO8859-1 characters, one per byte. A
    // two-byte character therefore turns into two characters.
    String forward_url = ctx.getGUIContext().getJSPForwardURL() + new String(parameters.toString().getBytes("UTF-8"), "ISO8859-1");
    // reset the forward URL so the forward is done only once
    ctx.getGUIContext().setJSPForwardURL(null);

    // Buffered output is dropped so that only the forward target's response reaches the client.
    out.clear();
    pageContext.forward(forward_url);    
    return;
 }
            out.write("\n");
            out.write("\n");
            out.write("\n");
          } catch (Throwable t) {
              // The original writer is restored, any buffered page output is discarded, and the
              // exception is passed to the page context for its error handling.
              out = _jspx_out;
              if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
              if (pageContext != null) pageContext.handlePageException(t);
          } finally {
            while (!_jspx_tags.empty()) {
                ((javax.servlet.jsp.tagext.Tag) _jspx_tags.pop()).release();
            }
            // The page context is always returned to the factory, whether the page finished,
            // forwarded or failed.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
          }
    }
}
