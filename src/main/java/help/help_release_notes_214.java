/*
 * Renders an HTML page of version 2.1.4 release notes inside the application's shared page header
 * and footer. One request runs through _jspService. It gets a page context and fetches or creates
 * the session-scoped AustinContext. It sends unauthenticated users to the sign-on page and checks
 * view access. It then writes the head (scripts, stylesheets, session-timeout warning, breadcrumb
 * path), the body and the footer. The performance log is reset and timed in nested sections, the
 * DB context is committed or rolled back in a finally block, and a forward URL stored in the GUI
 * context during the request is followed once output is done. Errors in the page body become a
 * redirect script, and anything escaping to the outer handler goes to the page context's exception
 * handling.
 */
package help;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.help.HelpTools;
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
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspException;

public class help_release_notes_214 extends HttpJspBase
{

  /**
   * Page identifier used for every lookup below: URL, page id, title, menu, access checks,
   * activity logging and performance records. It is static and not final, so one value is shared
   * by all requests to this page.
   */
  static int subMenu = ResourceList.PAGE_OBJ_HELP_INTRO;

/**
 * Version control information.
 */
static final String
   cvsHeader  = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/help_release_notes_214.jsp#1 $",
   cvsTagName = "$Name:  $";


    /**
     * Static flag set by the double-checked block at the top of _jspService, so _jspx_init runs at
     * most once for the class.
     */
    static private boolean _jspx_inited = false;

    /**
     * Empty one-time initialisation hook, called under the instance lock the first time
     * _jspService runs.
     */
    public final void _jspx_init() throws JspException {
    }

  /**
   * Handles one request in a fixed order. It obtains the page context and writer, then the session
   * context, then authentication and access checks. It writes the head and the body, and prints
   * timing data in the footer. A finally block cleans up the DB context and the performance log. A
   * pending JSP forward is followed after that. Every throwable is caught at the end, the buffered
   * output is cleared and the error goes to handlePageException, while the page context is always
   * released.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
  {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;


    try {
      // Double-checked test: the unsynchronized check skips the lock once the flag is set, and the
      // second check inside the lock stops two first requests from both running the init.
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
      // Arguments are the servlet, request and response, no error page URL, a session required, an
      // 8192-byte buffer and autoflush on; the buffer is what lets out.clear() and forward work
      // later while nothing is committed.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("<!-- \n"
        + "-- Acme Confidential\n"
        + "-- OCO Source Materials\n"
        + "-- 5724-I68.\n"
        + "-- (C) Copyright Acme Inc. 2000, 2004 - All Rights Reserved.\n"
        + "-- US Government Users Restricted Rights - Use, duplication or disclosure \n"
        + "-- restricted by GSA ADP Schedule Contract with Acme Inc.\n"
        + "--> \n"
        + "\n");
      out.write("\n\n\n\n\n"
        + "\n\n" + "\n\n" + "\n" + "\n\n"
        + "\n\n\n\n\n\n\n\n\n");



      // Set cache control to prevent cached HTML content.

      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n"
        + "\n\n");

// The charset comes from Const.CHARSET_VALUE, the same value written into the Content-Type meta
// tag in the head.
String charset = "; charset=" + Const.CHARSET_VALUE;
response.setContentType ("text/html" + charset);

      out.write("\n");
 AustinContext ctx = null;
      // Locking on the session means two concurrent requests in one session cannot each create a
      // context; the second waits and then finds the attribute stored by the first.
      synchronized (session) {
        ctx = ( AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
            try {
                ctx = ( AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
            } catch (ClassNotFoundException exc) {
                // Thrown from inside a catch clause, so the sibling catch below does not see it;
                // it reaches the outer Throwable handler and is passed to handlePageException.
                throw new InstantiationException(exc.getMessage());
            } catch (Exception exc) {
                throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
            }
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write('\n');

    FuzaoRequest req = new FuzaoRequest((HttpServletRequest)request);

    // A non-null value here makes the context reinitialize itself from this request before the
    // validity check and, on failure, keeps the request URI and query as the post-login target.
    String trigoLogin = StringUtils.checkString(req.getParameter("trigo_login"), null);
        if(null != trigoLogin)
        {
            ctx.initializeContextFromRequest(req);
        }
    
    // The one security context object is cast to three interfaces in this method (authentication
    // handler here, access handler and IUserData later), so it must implement all of them.
    ISecurityAuthenticationHandler  authHdl = (ISecurityAuthenticationHandler) ctx.getSecurityContext();
    
    // For an invalid session the forward target is kept only for the secure-invoker page or a
    // login request; in every other case null is stored, which replaces any earlier target.
    if(!authHdl.isValid()){
        String targetURL = null;
        
        if(subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || 
            null != trigoLogin){
            targetURL = (  req).getRequestURI() + "?" + (  req).getQueryString();
        }
        
        ctx.getGUIContext().setJSPForwardURL(targetURL);
        //redirect to enter sign on page
        
        out.write('\n');
 // Buffered output is discarded so the forward starts with a clean response; the return comes
 // before the try that registers the thread and opens the DB-cleanup finally, so only the outer
 // finally, which releases the page context, runs on this path.
 out.clear(); pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+ "" );
        return;
    }
    
    try
    {
        // Registered under this page's URL; the matching FuzaoThread.unregisterThread call sits in
        // the finally block after the page is written.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        // The log is cleared first so that this request's outer "Page::" section, closed in the
        // finally block before dump, holds only this request's timings.
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));    
    
        // true when the user lacks the view privilege for this page
        boolean noAccess = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                         subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
            !((ISecurityAccessHandler) authHdl).hasAccess(
                 ObjectActionInfo.getObjectActionId(
                     ctx.getPageId(subMenu) + "__view")));
                     
        // noAccess is true when the user lacks the view privilege. The sign-out and no-privilege
        // pages, plus the company, renderer and workflow-step pages, are never flagged.
        noAccess = 
          (noAccess && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY && 
                        subMenu != ResourceList.PAGE_OBJ_RENDERER && 
            subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP && 
                        subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
    
        // Pages flagged as Austin-only are also refused to users for whom isAustin() is false,
        // even when they hold the view privilege.
        if (noAccess || (ctx.getPageAustinOnlyFlag(subMenu) && ! ctx.isAustin())) {
            // A page id beginning with HELP_ gives indexOf 0 and leaves the context valid, so help
            // pages stay readable without the privilege; any other id, including one holding HELP_
            // later in the string, is marked invalid.
            if (ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
                // The invalid flag is read when the body starts: a warning replaces the content
                // and the flag is set back to true.
                ctx.setValid(false);
            }
        }
        ctx.getGUIContext().setCurrentSubMenu(subMenu);
        // Read once here and used only for activity logging, when the signed-in user passes
        // isAustin().
        int iCompanyId = ctx.getCompanyId();
        out.write("\n"
          + "\n"
          + "\n"
          + "\n");
 out.write("<!-- \n"
        + "-- Acme Confidential\n"
        + "-- OCO Source Materials\n"
        + "-- 5724-I68.\n"
        + "-- (C) Copyright Acme Inc. 2000, 2004 - All Rights Reserved.\n"
        + "-- US Government Users Restricted Rights - Use, duplication or disclosure \n"
        + "-- restricted by GSA ADP Schedule Contract with Acme Inc.\n"
        + "--> \n"
        + "");

    // session is always not null cause of <%@ page session="true" %>
    out.write("\n\n\n\n\n"
        + "\n\n\n\n\n"
        + "\n\n\n\n\n"
        + "");
 out.write("\n\n<!-- i18n_begin by asmith, 2004-07-19 -->\n"
        + "\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n"
        + "<!-- i18n_end by asmith, 2004-07-19 -->\n"
        + "\n"
        + "\n"
        + "\n"
        + "");


// Stays empty unless the configuration value GB18030_enabled equals "on" (default "off"). Then it
// holds a font style attribute that is written into the popup cell of the show() script.
String fontDefination = "";

if (  Configuration.getValue("GB18030_enabled","off").equals("on"))
{
fontDefination = "style=\"font-family:宋体-18030\"";
}

// The page sets initialTime twice; the later assignment, after the popup script, is the one the
// footer script uses to compute client render time.
out.write("\n"
        + "\n"
        + "<script>var initialTime = (new Date()).valueOf();</script>\n"
        + "\n"
        + "");
 // show(obj) puts the selected option text of a select element into an IE popup. A first hidden
 // show measures the text width, and the second, visible show reuses that width at the mouse event
 // offsets.
 out.write("\n"
        + "<script language=\"JavaScript\">\n"
        + "    var pagectx = new Object();\n"
        + "    // i18n_begin by bjones, 2004-07-12\n"
        + "    var oPopup = window.createPopup();\n"
        + "function show(obj)\n"
        + "{   \n"
        + "    \n"
        + "    var display='<table><tr><td nowrap ");
 // Writes either nothing or the style attribute picked above, directly into the table cell tag
 // inside the JavaScript string.
 out.print(fontDefination);
 out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; "
        + "BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: "
        + "progid:DXImageTransform.Microsoft.Gradient(GradientType=0, "
        + "StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; "
        + "PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid; "
        + " PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: "
        + "absolute; TOP: 0px; \"/>';     \n"
        + "    display+=obj.options[obj.selectedIndex].text;\n"
        + "    display+='</td></tr></table>';\n"
        + "    oPopup.document.body.innerHTML =display; \n"
        + "    var popupBody = oPopup.document.body; \n"
        + "    // The following popup object is used only to detect what height the\n"
        + "    // displayed popup object should be using the scrollHeight property.\n"
        + "    // This is important because the size of the popup object varies\n"
        + "    // depending on the length of the definition text. This first\n"
        + "    // popup object is not seen by the user.\n"
        + "    oPopup.show(0, 0, 0, 25); \n"
        + "    var realWidth= popupBody.scrollWidth;\n"
        + "    // Hides the dimension detector popup object.\n"
        + "    oPopup.hide(); \n"
        + "    \n"
        + "    var lefter2 = event.offsetY+0;\n"
        + "    var topper2 = event.offsetX+0; \n"
        + "    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n"
        + "}\n"
        + "//i18n_end\n"
        + "</script>\n"
        + "\n"
        + "");
 out.write("\n"
        + "<script>var initialTime = (new Date()).valueOf();</script>\n"
        + "");

// Server-side timer for this page; it is stopped in the footer, where its difference is printed
// into sPerformance and passed to AustinPerformance.update.
AustinTimer stimer = new AustinTimer();


    // Change the Locale
        if(null != req.getParameter("locale"))
        {
        // The locale parameter is split on underscores into at most three parts. "fr_CA" gives
        // language fr, country CA and an empty variant, and "en_US_X_Y" ignores the fourth token.
        // A value made only of underscores leaves all three parts empty.
        String fullLocale = req.getParameter("locale");
        String language = "", country="", variant="";
        StringTokenizer lTokenizer = new StringTokenizer(fullLocale, "_");
        if(lTokenizer.hasMoreTokens()){
            language = lTokenizer.nextToken();
            if(lTokenizer.hasMoreTokens()){
                country = lTokenizer.nextToken();
                if(lTokenizer.hasMoreTokens()){
                    variant = lTokenizer.nextToken();
                }
            }
        }
        Locale newLocale = new Locale(language, country, variant);
        ctx.getLocaleContext().setLocale(newLocale);
    }
    
    // Log the Request
    if ((1 &
         ((IUserData)authHdl).getLogFlag()) ==
        1) 
    {
        // Reached only when bit 0 of the user's log flag is set. A flag of 3 gives 3 & 1 = 1 and
        // is logged, while a flag of 2 gives 0 and is skipped.
        int iUserId = ((IUserData)authHdl).getUserId();
        // Users for whom isAustin() is true are logged under the company of the current context,
        // and all others under the company stored with their own user data.
        int iLogCompanyId = ctx.isAustin() ? iCompanyId :
                (((IUserData)authHdl).getCompanyId());
                
	    // new User Activity
	    GenSecLogUseractivity ua = new GenSecLogUseractivity(iUserId, 
	                                                         iLogCompanyId,     
	                                                         subMenu, new Date());
	    // One activity row per logged request, holding the user, the chosen company, this page's
	    // identifier and the current server time.
	    GenSecLogUseractivityTable.insert(ctx, ua);
    }
    ctx.getLocalContext().setPage(subMenu);
    
    // Header timing section; it is closed just before the body section opens, after the hidden
    // page-id inputs are written.
    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
    
    // A display_look parameter rebuilds the look here, before its stylesheet and paragraph helpers
    // are used, so the new look applies to this same response.
    String display_look = req.getParameter("display_look");
    if (null != display_look) {
        ctx.getGUIContext().buildLook(display_look);
    }

    out.write("\n"
        + "\n"
        + "<html ");
 // Right-to-left locales get dir="RTL" on the html element, so the whole document lays out from
 // the right.
 if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
            out.write(" "
            + "dir=\"RTL\" "
            + "");

         }
        
        out.write(">\n"
        + "<head>\n"
        + "<title>");
 out.print(Tools.displayTitle(ctx, subMenu));
        out.write("</title>\n"
        + "<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n"
        + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
 out.print(Const.CHARSET_VALUE);
        out.write("\">\n"
        + "\n"
        + "");
 out.print(UtilBean.getHeadFont());
        out.write("\n"
        + "<script src=\"/js/tools.js\"></script>\n"
        + "\n"
        + "");
        out.write("\n"
        + "<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n"
        + "<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n"
        + "<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n"
        + "\n"
        + "<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n"
        + "<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n"
        + "\n"
        + "<script>\n"
        + "function nyi() { alert('not yet implemented');}\n"
        + "Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n"
        + "//Menu.prototype.mouseHoverDisabled = true;\n"
        + "Menu.prototype.showTimeout = 250;\n"
        + "Menu.prototype.closeTimeout = 250;\n"
        + "</script>\n"
        + "\n"
        + "\n"
        + "");
        out.write("\n"
        + "\n"
        + "");
 out.print(ctx.getGUIContext().getLook().getStyleSheet());
        out.write("\n"
        + "\n"
        + "");
 out.print(UtilBean.getAppFont(ctx));
        out.write("\n"
        + "\n"
        + "");
   // the session warning is shown one sixth of the inactive interval before it expires

int iMaxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
// Warning lead time is a sixth of the configured inactive interval (default 1800 s): 1800 / 6 =
// 300 s, so the warning fires at (1800 - 300) * 1000 = 1,500,000 ms and the message shows 300 / 60
// = 5 minutes. Integer division means an interval below 360 s shows 0 minutes.
int iTimeoutBuffer = iMaxInactiveInterval / 6;

        out.write("\n"
        + "<script language=\"JavaScript\">\n"
        + "\n"
        + "\n"
        + "    setLastPostTime();\n"
        + "    function resetTrigoSessionIE4()\n"
        + "    {\n"
        + "        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n"
        + "        if (timeSinceLastPost >= ");
 // Elapsed client time since the last recorded post is compared with the warning delay in
 // milliseconds. Only when it has passed is the user asked to extend the session.
 out.print((iMaxInactiveInterval - iTimeoutBuffer) * 1000);
        out.write(")\n"
        + "        {\n"
        + "            if (window.confirm(\"");
 // The message gets the lead time in whole minutes as a string argument.
 out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{iTimeoutBuffer/60 + ""}));
        out.write("\"))\n"
        + "            {\n"
        + "                var f = document.reset_session_form;\n"
        + "                f.submit();\n"
        + "                window.setTimeout(\"resetTrigoSessionIE4()\", ");
 out.print((iMaxInactiveInterval - iTimeoutBuffer) * 1000);
        out.write(");\n"
        + "            }\n"
        + "        }\n"
        + "        else\n"
        + "        {\n"
        + "            window.setTimeout(\"resetTrigoSessionIE4()\", ");
 // When the delay has not yet passed, the check is rescheduled for the remaining time, so a recent
 // post pushes the warning further out.
 out.print((iMaxInactiveInterval - iTimeoutBuffer) * 1000);
        out.write("-timeSinceLastPost);\n"
        + "        }\n"
        + "    }\n"
        + "\n"
        + "    function resetTrigoSessionPopup(a) {\n"
        + "        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n"
        + "        if (timeSinceLastPost >= ");
 // The non-IE4 variant opens a small centered popup that writes its own form and confirm script.
 // On confirm, the popup submits a request to the server page and schedules the next check on its
 // opener before it is closed.
 out.print((iMaxInactiveInterval - iTimeoutBuffer) * 1000);
        out.write(")\n"
        + "        {\n"
        + "            h = 100;\n"
        + "            w = 100;\n"
        + "            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n"
        + "            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n"
        + "            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n"
        + "                \n"
        + "            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n"
        + "            reset_session_window.document.writeln('<html><body>');\n"
        + "            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n"
        + "            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n"
        + "            reset_session_window.document.writeln('    if (window.confirm(\"");
 out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{iTimeoutBuffer/60 + ""}));
        out.write("\"))');\n"
        + "            reset_session_window.document.writeln('    {');\n"
        + "            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n"
        + "            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
 out.print((iMaxInactiveInterval - iTimeoutBuffer) * 1000);
        out.write(");');\n"
        + "            reset_session_window.document.writeln('    }');\n"
        + "            reset_session_window.document.writeln('<\\/script>');\n"
        + "            reset_session_window.document.writeln('</body></html>');\n"
        + "            reset_session_window.close();\n"
        + "        }\n"
        + "        else\n"
        + "        {\n"
        + "            window.setTimeout(\"resetTrigoSessionPopup()\", ");
 out.print((iMaxInactiveInterval - iTimeoutBuffer) * 1000);
        out.write("-timeSinceLastPost);\n"
        + "        }\n"
        + "    }\n"
        + "\n"
        + "    if (IE4)\n"
        + "    {\n"
        + "        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n"
        + "        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n"
        + "        document.writeln(\" action='/blank.jsp'></form>\");\n"
        + "        window.setTimeout(\"resetTrigoSessionIE4()\", ");
 // IE4 browsers get a hidden zero-size iframe as the target of the reset form, so the session is
 // refreshed without leaving the page; other browsers use the popup function above.
 out.print((iMaxInactiveInterval - iTimeoutBuffer) * 1000);
        out.write(");\n"
        + "    }\n"
        + "    else\n"
        + "    {\n"
        + "        window.setTimeout(\"resetTrigoSessionPopup()\", ");
 out.print((iMaxInactiveInterval - iTimeoutBuffer) * 1000);
        out.write(");\n"
        + "    }\n"
        + "</script>\n"
        + "\n"
        + "<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n"
        + "\n"
        + "");
 // Emits the toolbar position markup supplied by UtilBean for this context, ahead of the dockbar
 // script.
 out.print(UtilBean.getToolbarPos(ctx));
        out.write("\n"
        + "\n"
        + "<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n"
        + "\n"
        + "<style type=\"text/css\">\n"
        + ".coolButton\t{width: 20; height: 20; margin: 1px;}\n"
        + "</style>\n"
        + "\n"
        + "</head>\n"
        + "\n"
        + "<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n"
        + "");
 
  // build the path for the selected menu item
  StringBuffer tmpPath = new StringBuffer();
  StringBuffer bodyPath = new StringBuffer();
  // Menu object for this page; its chain of parent menus supplies the breadcrumb, and its color
  // scheme supplies the separator image.
  TopMenu2 subMenuObj = ctx.getMenu(subMenu);
  String colorSchemeName = subMenuObj.getColorSchemeName();
  IColorScheme pageColorScheme = ctx.getGUIContext().getColorScheme(colorSchemeName);

  tmpPath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
  // The current page is the rightmost breadcrumb cell: bold text without a link, taking the
  // remaining width.
  bodyPath.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
  bodyPath.append("<b><font color='#111111'>");
  bodyPath.append(subMenuObj.getMainPageName(ctx));
  bodyPath.append("</font></b></td>");
 
  // Each pass prepends one ancestor link and a separator in front of the cells built so far. For
  // page C under B under A the result reads A, separator, B, separator, C.
  while (subMenuObj.getParentMenu() != null) 
  {
    // add parent
    subMenuObj = subMenuObj.getParentMenu();
    // The topmost menu shows its plain name, while intermediate menus show their main page name.
    String menuName = (null == subMenuObj.getParentMenu())?
        subMenuObj.getName() : subMenuObj.getMainPageName(ctx);
    // Holds the cells built so far, the part to the right of this ancestor, so they can be
    // appended after the new link and separator.
    StringBuffer leftBodyPath = bodyPath;
    bodyPath = new StringBuffer();
  
    bodyPath.append("<td valign='middle' nowrap style='font-size:7pt'>");
    bodyPath.append("<a target=rightframe href='");
    // Each ancestor links to its main page and opens in the rightframe target.
    bodyPath.append(ctx.getPageURL(subMenuObj.getMainPageId()));
    bodyPath.append("'><b><font color='#111111'>");
    bodyPath.append(menuName);
    bodyPath.append("</font></b></a></td>");
    bodyPath.append
       ("<td valign='middle'>" + 
         pageColorScheme.getSeparatorImgTag(ctx) + "</td>");

    bodyPath.append(leftBodyPath);
  }
  tmpPath.append(bodyPath);
  tmpPath.append("</tr></table>");

  
    out.write("\n"
        + "\n"
        + "<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n"
        + "\n"
        + "<script language='JavaScript'>\n"
        + "\n"
        + "var page_bookmark_mylinks_extra = '';\n"
        + "var page_bookmark_mylinks_title = '';\n"
        + "var page_bookmark_mylinks_submenu_id = '';\n"
        + "");
 // Pages flagged as addable register a link with the left frame's LastVisitedModule, reached
 // through top.frames[0] and its nested frames. Each level is checked for null, so a missing frame
 // skips the call without a script error.
 if(ctx.getPageAddFlag(subMenu)) { 
    String page_bookmark_mylinks_title = ctx.getPageTitle(subMenu);
    // Link markup handed to addLink; it is escaped for JavaScript when printed, because it is
    // embedded in a single-quoted script string.
    String page_bookmark_mylinks_extra = "<a class=popupMenu " +  
                                "target=rightframe " + 
                                "href=\"" + 
                                ctx.getPageURL(subMenu) +
                                "\">" + 
                                "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\"" +
                                " onMouseOut=this.style.backgroundColor=\"\">" + 
                                page_bookmark_mylinks_title +
                                "</td></a>"; 
out.write("\n"
        + "   page_bookmark_mylinks_submenu_id = '");
 out.print(ctx.getPageId(subMenu));
        out.write("';\n"
        + "   var trigoframe = top.frames[0];\n"
        + "    if (trigoframe != null)\n"
        + "    {\n"
        + "        var contentframe = trigoframe.frames[0];\n"
        + "        if (contentframe != null)\n"
        + "        {\n"
        + "           var leftfrm = contentframe.frames[0];\n"
        + "           if (leftfrm != null\n"
        + "               && leftfrm.LastVisitedModule != null\n"
        + "               && leftfrm.LastVisitedModule.instance != null)\n"
        + "           {\n"
        + "               leftfrm.LastVisitedModule.instance.addLink('");
 out.print(subMenu);
        out.write("', '");
 out.print(StringUtils.escapeForJS(page_bookmark_mylinks_extra));
        out.write("');\n"
        + "           }\n"
        + "        }\n"
        + "    }\n"
        + "");
 } 
        out.write("\n"
        + "\n"
        + "if (window.parent)\n"
        + "{\n"
        + "    if (window.parent.document.getElementById(\"path_of_active_page\"))\n"
        + "    {\n"
        + "        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
 // The breadcrumb markup, built with single-quoted attributes, is placed in a double-quoted script
 // string. The string fills the parent frame's path_of_active_page element when that element
 // exists.
 out.print(tmpPath.toString());
        out.write("\";\n"
        + "    }\n"
        + "}\n"
        + "\n"
        + "</script>\n"
        + "\n"
        + "");
  // Hidden inputs expose both the numeric page identifier and its string page id to client
  // scripts.
  out.println( "<input type=hidden name=pageId" + " value='" + subMenu + "'>" );
  out.println( "<input type=hidden name=pageStr" + " value='" + ctx.getPageId(subMenu) + "'>" );
    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));


    // Set invalid by the access check earlier in this request; the warning replaces the whole
    // body, and resetting the flag keeps the session-scoped context from refusing the next page
    // too.
    if (!ctx.isValid()) {
        out.println
          (ctx.getGUIContext().getLook().startParagraph 
             (subMenu, "Warning", -1));
        out.println("You do not have privilege to access this page.<br>");
        out.println
          (ctx.getGUIContext().getLook().endParagraph());
        ctx.setValid(true);
        
    }
    else{
    
    // Javascript for synchronization checking

        out.write("\n"
        + "\n"
        + "<script>\n"
        + "function smartrenderer()\n"
        + "{\n"
        + "  this.SYNC_FAIL_JS = \"");
 // Both messages are escaped because they are placed inside double-quoted JavaScript strings on
 // the smartrenderer object.
 out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
        out.write("\";\n"
        + "  this.ITEM_MODIFIED_JS = \"");
 out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
        out.write("\";\n"
        + "  return this;\n"
        + "}\n"
        + "\n"
        + "var  SMARTRENDERER = smartrenderer();\n"
        + "</script>\n"
        + "");

        out.write('\n');
 out.write("\n"
        + "\n"
        + "<script>\n"
        + "// check if string has a space in it!\n"
        + "// returns true if sText is a valid string\n"
        + "function isStringValid(sText) {\n"
        + "\tif (sText == null || sText == \"\")\n"
        + "        return false;\n"
        + "\n"
        + "    //    for (var i=0; i<sText.length; i++) {\n"
        + "    //        var c = sText.charAt(i);\n"
        + "    //        if (c == '')\n"
        + "    //            return false;\n"
        + "    //    }\n"
        + "    return true;\n"
        + "}\n"
        + "\n"
        + "function search_text() {\n"
        + "    var f = document.search_form;\n"
        + "    var text = f.input_text.value;\n"
        + "    if (isStringValid(text)) {\n"
        + "        f.input_text.value = text.toUpperCase();\n"
        + "        f.submit();\n"
        + "    }\n"
        + "    else {\n"
        + "        alert(\"Please provide a keyword to perform a search\");;\n"
        + "    }\n"
        + "    return false;\n"
        + "\n"
        + "}\n"
        + "</script>\n"
        + "\n"
        + "      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n"
        + "        <tr>\n"
        + "          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n"
        + "            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n"
        + "              <tr>\n"
        + "\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n"
        + "                <td valign='middle' span class='title' width='100%' height='41'><b>");
 // Title bar text is the localized GENERAL_INFO_HELP_INTRO message.
 out.print(ctx.getMessage(ResourceList.GENERAL_INFO_HELP_INTRO).toString());
        out.write("</b><br></td>\n"
        + "                <td>\n"
        + "<!--\n"
        + "                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n"
        + "                  <tr>\n"
        + "                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n"
        + "                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n"
        + "                    <td valign='middle' width='10' nowrap>\n"
        + "                        <form name='search_form' method=post action='");
 out.print(HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
        out.write("'>\n"
        + "                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n"
        + "                    </td>\n"
        + "                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n"
        + "\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n"
        + "                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n"
        + "                  </tr>\n"
        + "                </table>\n"
        + "\n"
        + "-->\n"
        + "                </td>\n"
        + "              </tr>\n"
        + "            </table>\n"
        + "<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n"
        + "          </td>\n"
        + "        </tr>\n"
        + "      </table>\n"
        + "<br>");
    
        // Static release-notes content: a back link to the current notes, anchored sections for
        // new features and additional notes, and a link to the version 2.1 notes.
        out.write("\n"
        + "\n"
        + "<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n"
        + "  <tr>\n"
        + "    <td span class=\"body\">\n"
        + "    <br><br>\n"
        + "      <a href=help_release_notes.jsp>[Back to Current Release Notes]</a>\n"
        + "    </td>\n"
        + "  </tr>\n"
        + "  <tr>\n"
        + "    <td span class=\"subtitle\">\n"
        + "      <br><br><p>Trigo Enterprise Version 2.1.4 Release Notes</p>\n"
        + "    </td>\n"
        + "  </tr>\n"
        + "  <tr>\n"
        + "    <td span class=\"body\">\n"
        + "      <p>\n"
        + "<br>\n"
        + "We\n"
        + "are pleased to introduce Trigo Enterprise version 2.1.4. This document contains\n"
        + "information about new features introduced in this release, as well as\n"
        + "additional notes to assist with ongoing use of the application.\n"
        + "<br>\n"
        + "<br>\n"
        + "<b>Table of Contents</b><br>\n"
        + "<ul>\n"
        + "<li><a href=#new_features>New Features in Trigo Enterprise Version 2.1.4</a>\n"
        + "<li><a href=#notes>Additional Notes</a>\n"
        + "</ul>\n"
        + "<br>\n"
        + "<b><a name=\"new_features\"></a><u>New Features in Trigo Enterprise Version 2.1.4</u></b>\n"
        + "<br>\n"
        + "<br>\n"
        + "New\n"
        + "features in Trigo Enterprise v2.1.4 include implementation of data encryption\n"
        + "for secure connections to the application, support for purchase order\n"
        + "attachments, and enhanced company activity history reporting.\n"
        + "<br>\n"
        + "<br>\n"
        + "<b><i>*New* - Secured Communications</i></b><br>\n"
        + "In this release, user connections and transactions via HTTP and FTP with Trigo\n"
        + "Applications are encrypted using the SSL protocol for secure communication over\n"
        + "the network. This enhancement to the application does not alter any functional\n"
        + "flows that existed previously in the product.\n"
        + "<br>\n"
        + "<br>\n"
        + "<b><i>*New* - Purchase Order Attachments</i></b><br>\n"
        + "Purchase order attachments may\n"
        + "be received from CommerceOne into the Trigo Application. These attachments may\n"
        + "be viewed in the purchase order detail screen, and may also be exported from\n"
        + "the application.\n"
        + "<br>\n"
        + "<br>\n"
        + "<b><i>*Enhanced* - Company Activity History</i></b><br>\n"
        + "The Company Activity History feature has been enhanced to incorporate over 40 types of events.\n"
        + "Administrators may select events that are of general interest to all users.\n"
        + "Individual users may also select and view a subset of these events in the\n"
        + "Analysis | Company Activity screen.\n"
        + "<br>\n"
        + "<br>\n"
        + "<br>\n"
        + "<b><a name=\"notes\"></a><u>Additional Notes</u></b>\n"
        + "<br>\n"
        + "<br>\n"
        + "<b><i>Uploading Images</i></b><br>\n"
        + "Image feeds are not fully automated in the 2.1.4 release. In the interim, before this enhancement is made,\n"
        + "please contact customer support for assistance with uploading images.\n"
        + "<br>\n"
        + "<br>\n"
        + "<br>\n"
        + "<a href=help_release_notes_21.jsp><b><i>Release Notes for v2.1</i></b></a>\n"
        + "<br>\n"
        + "      </p>\n"
        + "    </td>\n"
        + "  </tr>\n"
        + "</table>\n"
        + "\n"
        + "");
        out.write("\n\n\n\n\n\n\n"
        + "");
 out.write("\n"
        + "\n"
        + "\n"
        + "\n"
        + "            <p>&nbsp;</p>\n"
        + "");
        out.write("\n\n\n\n"
        + "");
 out.write("\n"
        + "\n"
        + "\n"
        + "<!-- start footer -->\n"
        + "\n"
        + "");
 } 
        // Runs on both the warning path and the normal path, so the body section is always closed.
        ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
    
        out.write("\n"
        + "\n"
        + "<script>\n"
        + "if (null != initialTime)\n"
        + "{\n"
        + "  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n"
        + "}\n"
        + "");

        // Timing failures are caught and printed so they cannot stop the footer from being
        // written.
        try {
            stimer.stop();
            // Adds server milliseconds to the client figure already in sPerformance, which the
            // script keeps for display.
            out.println("sPerformance += \"[Server (ms): " + stimer.getDiff() + "]\";");
            AustinPerformance.update(subMenu, stimer.getDiff());
        }catch(Throwable t){
	        t.printStackTrace();
        }
    
        out.write("\n"
        + "// alert(sPerformance);\n"
        + "</script>\n"
        + "\n"
        + "");

// The look supplies the footer row for this page before the body and html tags are closed.
out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));

        out.write("       \n"
        + "\n"
        + "</body>\n"
        + "</html>\n"
        + "");
        out.write("\n\n\n\n\n\n\n\n\n"
        + "\n\n"
        + "\n");

    }
    catch(Throwable err) {
        // Default error output is a script that sends the top window to the static error page.
        String error = "<script language=\"JavaScript\">\n" +
          "top.document.location.href = \"" +
          Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
          "</script>\n";
        try {
            // Only throwables that are not AustinException are logged here, under the jsp.footer
            // logger.
            if (! (err instanceof AustinException)) {
                Logger.getLogger("jsp.footer").error
                  ("Not an AustinException", err);
            }
            // The stack trace replaces the redirect only when exception_visible is exactly "true"
            // and the user passes isAustin(); other users always get the redirect.
            if("true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin()){
                CharArrayWriter writer = new CharArrayWriter(1000);
                PrintWriter pwriter = new PrintWriter(writer);
                err.printStackTrace(pwriter);
                error = UtilBean.showError(ctx, writer.toString());
                pwriter.close();
            }
        }
        catch(Throwable ignoreErr) {
            /* Ignore anything thrown here, */
            /* we still display the original error.  */
        }
        finally{
            // Printed from finally, so the redirect or trace is written even when logging or
            // formatting the trace fails.
            out.println(error);
        }
    }
    finally{
        try{
            // Cleans up first, closes the outer page timer, then dumps the perf log between
            // useTransaction and commit, so whatever dump writes through the DB context is
            // committed with it or rolled back on failure.
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
        }
        catch(Throwable err) 
        {
            ctx.getDBContext().rollback();
            err.printStackTrace();
            //system error to report
            Logger.getLogger("jsp.footer").error("Performance: rollback", err);
        }
        finally{
            // Cleanup runs again whether the commit succeeded or was rolled back, leaving the
            // context ready for the next request in the session.
            ctx.getDBContext().cleanUp();
        }
        // Pairs with the registerJSP call made before the timing started.
        FuzaoThread.unregisterThread();
    }
    // A forward URL stored in the GUI context during the page is followed only now, after the DB
    // work is committed.
    if(null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
    {
        StringBuffer params = new StringBuffer("");
        HashMap paramMap = ctx.getGUIContext().getJSPForwardParams();
        if(null != paramMap && paramMap.size() > 0)
        {
            // The first pair gets "?" and the rest get "&". Map {a=1, b=2} gives "?a=1&b=2", in
            // whatever order the HashMap iterates.
            int idx = 0;
            Set st = paramMap.entrySet();
            String key, value;
            for (Iterator it = st.iterator(); it.hasNext();)
            {
                Map.Entry me = (Map.Entry) it.next();
                key = (String) me.getKey();
                value = (String) me.getValue();
                if (idx == 0)
                    params.append("" + "?" + key + "=" + value + "");
                else
                    params.append("" + "&" + key + "=" + value + "");
                idx++;
            }
        }
        // The query is encoded as UTF-8 bytes and read back as ISO-8859-1, one char per byte; "é"
        // becomes the two chars "Ã©" in the forward URL.
        String finalURL = ctx.getGUIContext().getJSPForwardURL() + new String(params.toString().getBytes("UTF-8"), "ISO8859-1");
        // Clearing the stored URL stops a later request on the same session context from
        // forwarding again.
        ctx.getGUIContext().setJSPForwardURL(null);
        out.clear(); pageContext.forward(finalURL);
        
        return;
    }
    
        out.write('\n');
        out.write('\n');
        out.write('\n');

  } catch (Throwable t) {
      // Buffered partial output is dropped so the error handling starts on an empty buffer.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
  } finally {
    // Runs on every path, including the early sign-on and post-page forwards, returning the page
    // context to the factory.
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
}
}
