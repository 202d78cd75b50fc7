/*
 * Serves a help page of fixed release notes inside the application's common page frame. A
 * session-scoped context bean is fetched or created first, an invalid security context forwards
 * the user to the login page, and page access is checked before anything is drawn. The header
 * applies an optional locale and display look from request parameters, logs the visit when
 * enabled, and emits scripts for the session-timeout warning, a breadcrumb path and bookmarking.
 * The body prints either a privilege warning or the notes, then client and server timing figures.
 * Any failure after the login check becomes an error-redirect script, and a finally block commits
 * or rolls back the context's database work and unregisters the page from the thread before any
 * pending forward is followed.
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
import java.util.Stack;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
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
 * Servlet class whose single service method renders the whole page; state carried across requests
 * sits in the static fields below and in the session-scoped context bean.
 */
public class help_release_notes_23 extends HttpJspBase {
    /**
     * Page object id for this page. It becomes pageObjectId and keys the URL, title, menu node,
     * access check and activity log row, and it is compared with the secure-invoker id when the
     * login return URL is built. Being static and non-final, it is shared by every request this
     * class serves.
     */
    static int subMenu = ResourceList.PAGE_OBJ_HELP_INTRO;
    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/help_release_notes_23.jsp#1 $";
    static final String cvsTagName = "$Name:  $";
  /**
   * Guards the one-time call to _jspx_init; as a static field it is set once for the loaded class,
   * while the lock that protects it is taken on the instance.
   */
  private static boolean _jspx_inited = false;

  /**
   * One-time hook run before the first request is served; its body is empty, so the guard only
   * records that it has run.
   */
  public final void _jspx_init() throws JspException {
  }

  /**
   * Each request ends in one of four ways: a forward to the login page when the security context
   * is invalid, a rendered page with a privilege warning or the release notes, an error-redirect
   * script when something throws after the login check, or a forward to a URL the GUI context
   * holds at the end.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
                throws IOException, ServletException {
    // These locals start as null so the outermost catch and finally can test them; if anything
    // fails before the factory hands out a page context, those null checks skip the calls that
    // need it.
    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    Object additionalPageContext = null;
    
    // Tag handlers on this stack are popped and released in the outermost finally, so each one
    // pushed is released whether the page completes or throws.
    Stack _jspx_resourceStack = new Stack();
    try {
      // Double-checked flag: the unlocked test skips synchronization on every request after the
      // first, and the second test inside the lock keeps two simultaneous first requests from both
      // running the init hook.
      if (!_jspx_inited) {
        synchronized (this) {
          if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspxFactory = JspFactory.getDefaultFactory();
      // First content type; a later setContentType call with the configured charset replaces it,
      // which still takes effect because the buffered response has not been committed by then.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments after the response mean: no error page URL, a session is required, an
      // 8192-character buffer, and auto-flush on. The session therefore exists below, and
      // out.clear can drop what was written as long as the buffer has not been flushed.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      // Every write below goes through this buffered writer, so nothing reaches the client until
      // the buffer fills or the page ends.
      out = pageContext.getOut();
      // Writes a fixed legal notice as an HTML comment at the top of the response; the newline
      // writes that follow only add whitespace.
      out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n\n");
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
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
      // Final content type uses the charset from Const.CHARSET_VALUE; the same constant is echoed
      // in the meta tag of the head, so the declared and actual encodings agree.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");
      AustinContext ctx = null;
      // the context bean lives in the session scope
      synchronized (session)
      {
        // Looks up the bean stored as ctx in session scope. Lookup, creation and store all run
        // under the session lock, so two concurrent requests of one session share one bean rather
        // than each storing its own.
        ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null)
        {
          try
          {
            // Beans.instantiate creates a fresh AustinContext through this class's loader; storing
            // it in the session below lets later pages of the same session reuse it.
            ctx = (AustinContext)Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
          }
          catch (ClassNotFoundException exc)
          {
            // A missing class is rethrown as InstantiationException; like the ServletException
            // below, it is not inside the page's inner try, so it reaches the outermost catch and
            // the page context's exception handling.
            throw new InstantiationException(exc.getMessage());
          }
          catch (Exception exc)
          {
            throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
          }
          // The bean is stored only after creation succeeded, so a failed instantiation leaves no
          // attribute and the next request tries again.
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write("\n");
      // Wraps the raw request; the parameter reads below go through this wrapper, while the page
      // context and forwards keep using the original request.
      FuzaoRequest request1 = new FuzaoRequest(request);
      // With null as the fallback, trigo_login stays null when the parameter is absent; the value
      // itself is used only in presence tests.
      String trigo_login = StringUtils.checkString(request1.getParameter("trigo_login"), null);
      if (null != trigo_login)
      {
        // When trigo_login is present, the context is first initialised from the request, so
        // whatever that call sets is already in place for the validity check that follows.
        ctx.initializeContextFromRequest(request1);
      }

      // An invalid security context sends the user to the login page. The return below happens
      // before the inner try starts, so the database settlement and thread unregistering further
      // down do not run for this request; only the outermost finally does.
      if(!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid())
      {
        String backURL = null;

        // The return URL is kept only when this page is the secure invoker or the request carried
        // trigo_login; otherwise backURL stays null and setJSPForwardURL stores null. Example: a
        // request to /help/help_release_notes_23.jsp with query trigo_login=1 stores
        // /help/help_release_notes_23.jsp?trigo_login=1.
        if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER ||
            null != trigo_login)
        {
        backURL = request1.getRequestURI() + "?" +request1.getQueryString();
        }
        ctx.getGUIContext().setJSPForwardURL(backURL);
        out.write("\n");
        
  // Discards the markup buffered so far, so the forward starts from an empty response; this works
  // only because the buffer has not been flushed yet.
  out.clear();
  // The empty-string concatenation turns whatever Tools.getURL returns into a String path for the
  // forward; the return then ends the request without rendering the page.
  pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
  return;

      }

      // From here on the page is identified by pageObjectId, a copy of the static subMenu.
      int pageObjectId = subMenu;
      // Everything inside this try is covered by the catch that writes an error-redirect script
      // and by the finally that settles the database context, closes the performance log's page
      // span and unregisters the page registered just below.
      try{
      // register this page with the current thread
      FuzaoThread.registerJSP(ctx.getPageURL(pageObjectId));

      // The performance log is reset per request and then opened with a Page:: span. That span is
      // closed in the finally block, and Header and Body spans nest inside it.
      ctx.getPerfLog().reset();
      ctx.getPerfLog().begin("Page::" + ctx.getPageURL(pageObjectId));

      // Check if we have access to this page.
      boolean privilegeError = pageObjectId != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                               pageObjectId != ResourceList.PAGE_OBJ_SIGN_OUT &&
                               !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(pageObjectId) + "__view")) &&
                               pageObjectId != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
                               pageObjectId != ResourceList.PAGE_OBJ_RENDERER &&
                               pageObjectId != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                               pageObjectId != ResourceList.PAGE_OBJ_SIGN_OUT;
      // A page flagged Austin-only is refused whenever isAustin() is false; for such a page and
      // context pageErrorAustinOnly is true, and for any unflagged page it is false.
      boolean pageErrorAustinOnly = ctx.getPageAustinOnlyFlag(pageObjectId) && !ctx.isAustin();

      // privilegeError is true only when the user lacks the page's <pageId>__view action and the
      // page is none of the exempt ones (no-privilege, sign-out, effective company, renderer, item
      // workflow step). Either error marks the context invalid, except for page ids starting with
      // HELP_, where indexOf returns 0. An invalid context makes the body print a warning instead
      // of the content.
      if ((privilegeError || pageErrorAustinOnly) && ctx.getPageId(pageObjectId).indexOf("HELP_") != 0)
        ctx.setValid(false);

      // Records this page as the current sub-menu in the GUI context, which lives on with the
      // session bean.
      ctx.getGUIContext().setCurrentSubMenu(pageObjectId);

      // Company id read here is the one booked for the visit when isAustin() is true.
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
      out.write("\n\n<!-- i18n_begin by devuser, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by devuser, 2004-07-19 -->\n\n");
      out.write("\n");
      out.write("\n");
      // Stays empty unless the GB18030_enabled setting is exactly on (off when unset); when set, a
      // font style attribute is printed into the popup cell of the script below.
      String gb18030Font = "";
      if (Configuration.getValue("GB18030_enabled","off").equals("on"))
      {
        gb18030Font = "style=\"font-family:宋体-18030\"";
      }
      
      // Client start time; it is assigned again at the end of the next script, and the footer
      // measures client time from the last assignment.
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      // Client function that shows the selected option text of a list in a floating popup; the
      // server's only part is the optional font style injected into the popup's table cell.
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by devuser2, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      out.print(gb18030Font);
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
      // Timer created here and stopped in the footer; the difference it reports is shown as server
      // time and recorded for this page.
      AustinTimer timer = new AustinTimer();

      // the locale parameter has the form language_country_variant
      if (request1.getParameter("locale") != null)
      {
        // Example: locale=fr_CA gives language fr, country CA and an empty variant; locale=en
        // gives only a language; an empty value yields no tokens and so a Locale of three empty
        // parts. Tokens after the third are ignored.
        String localeStr = request1.getParameter("locale");
        String country = "";
        String language = "";
        String variant = "";
        StringTokenizer st = new StringTokenizer(localeStr, "_");
        if (st.hasMoreTokens())
        {
          language = st.nextToken();
          if (st.hasMoreTokens())
          {
            country = st.nextToken();
            if (st.hasMoreTokens())
              variant = st.nextToken();
          }
        }
        // The locale is set before the html tag is written, so the right-to-left check below
        // already uses the requested locale.
        ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
      }

      // log the page visit when activity logging is on for this user
      if ((((IUserData)ctx.getSecurityContext()).getLogFlag() & 1) == 1)
      {
        // Reached only when bit 0 of the user's log flag is set; other bits are not examined.
        // Example: flags 1 and 3 log the visit, flag 2 does not.
        int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
        // When isAustin() is true the visit is booked to the context's company id read earlier,
        // otherwise to the user's own company.
        int logCompanyId = ctx.isAustin() ? companyId : ((IUserData)ctx.getSecurityContext()).getCompanyId();
        // One activity row per page view, holding the user, the chosen company, the page id and
        // the current server time.
        GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, logCompanyId, pageObjectId, new Date()));
      }

      // Tells the local context which page is being built.
      ctx.getLocalContext().setPage(pageObjectId);
      // Opens the Header span; it is closed just before the body starts.
      ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(pageObjectId));

 // A display_look parameter rebuilds the session's look before any look-dependent output, so the
 // stylesheet, paragraph helpers and bottom row used below reflect the request's choice.
 if(request1.getParameter("display_look")!=null)
   {
    ctx.getGUIContext().buildLook(request1.getParameter("display_look"));
   }
      out.write("\n\n");
      out.write("<html ");
      // Regions whose locale reads right to left get dir=RTL on the html element.
      if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) { 
      out.write(" dir=\"RTL\" ");
      }
      out.write(">\n");
      out.write("<head>\n");
      out.write("<title>");
      // The title text comes from Tools.displayTitle for this page id.
      out.print(Tools.displayTitle(ctx, pageObjectId));
      out.write("</title>\n");
      out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
      out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(Const.CHARSET_VALUE);
      out.write("\">\n\n");
      // Head font markup from UtilBean; the application font printed after the look's stylesheet
      // depends on the context.
      out.print(UtilBean.getHeadFont());
      out.write("\n");
      out.write("<script src=\"/js/tools.js\"></script>\n\n");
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
      out.write("</script>\n\n\n");
      out.write("\n\n");
 // Stylesheet of the current look, possibly just rebuilt from display_look.
 out.print(ctx.getGUIContext().getLook().getStyleSheet()); 
      out.write("\n\n");
 out.print(UtilBean.getAppFont(ctx)); 
      out.write("\n\n");


      // The setting is read as seconds, since every browser timer below multiplies by 1000;
      // checkInt receives 60*30 = 1800 as its fallback.
      String maxINTStr = Configuration.getValue("max_inactive_interval");
      int maxInactiveInterval = StringUtils.checkInt(maxINTStr, 60*30); // 30 minutes default

      // Integer division. With the 1800-second default, leadTime is 300, so the warning fires
      // after (1800 - 300) * 1000 = 1,500,000 ms without a post and the message says 300/60 = 5
      // minutes. A limit below 6 seconds gives a leadTime of 0.
      int leadTime = maxInactiveInterval/6; // 1/6 of the inactive time is used for notification to user before logging the user out.

      // Emits the client keep-alive logic. Each check compares the time since the last post with
      // the threshold; past it, the user is asked to confirm and a form is submitted to a blank
      // page to refresh the server session, otherwise the check is rescheduled.
      out.write("\n<script language=\"JavaScript\">\n\n\n");
      out.write("    setLastPostTime();\n");
      out.write("    function resetTrigoSessionIE4()\n");
      out.write("    {\n");
      out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
      out.write("        if (timeSinceLastPost >= ");
      // Threshold in milliseconds, computed on the server and pasted into the script as a literal;
      // every timer below uses the same value.
      out.print((maxInactiveInterval-leadTime)*1000);
      out.write(")\n");
      out.write("        {\n");
      out.write("            if (window.confirm(\"");
      // The timeout message gets the lead time in whole minutes as its one argument and is placed
      // inside a double-quoted JavaScript string.
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,new Object[]{"" + ((int)(leadTime/60))}));
      out.write("\"))\n");
      out.write("            {\n");
      out.write("                var f = document.reset_session_form;\n");
      out.write("                f.submit();\n");
      out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval-leadTime)*1000);
      out.write(");\n");
      out.write("            }\n");
      out.write("        }\n");
      out.write("        else\n");
      out.write("        {\n");
      // Before the threshold, the next check is scheduled for the remaining milliseconds, the
      // threshold minus the time since the last post, so a post in between pushes the warning
      // back.
      out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval-leadTime)*1000);
      out.write("-timeSinceLastPost);\n");
      out.write("        }\n");
      out.write("    }\n");
      out.write("\n");
      // Popup variant: opens a small window, writes into it a form and a confirm prompt that
      // submits the form and reschedules the opener's check, and closes the window afterwards.
      out.write("    function resetTrigoSessionPopup(a) {\n");
      out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
      out.write("        if (timeSinceLastPost >= ");
      out.print((maxInactiveInterval-leadTime)*1000);
      out.write(")\n");
      out.write("        {\n");
      out.write("            h = 100;\n");
      out.write("            w = 100;\n");
      // Centres the 100 by 100 popup on the available screen area, or places it at 0,0 when the
      // screen size is unavailable.
      out.write("            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n");
      out.write("            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n");
      out.write("            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n");
      out.write("                \n");
      out.write("            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n");
      out.write("            reset_session_window.document.writeln('<html><body>');\n");
      out.write("            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n");
      out.write("            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n");
      out.write("            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,new Object[]{"" + ((int)(leadTime/60))}));
      out.write("\"))');\n");
      out.write("            reset_session_window.document.writeln('    {');\n");
      out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
      out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval-leadTime)*1000);
      out.write(");');\n");
      out.write("            reset_session_window.document.writeln('    }');\n");
      out.write("            reset_session_window.document.writeln('<\\/script>');\n");
      out.write("            reset_session_window.document.writeln('</body></html>');\n");
      out.write("            reset_session_window.close();\n");
      out.write("        }\n");
      out.write("        else\n");
      out.write("        {\n");
      out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval-leadTime)*1000);
      out.write("-timeSinceLastPost);\n");
      out.write("        }\n");
      out.write("    }\n");
      out.write("\n");
      // Chooses the keep-alive variant. The IE4 path writes a hidden zero-size iframe and a GET
      // form targeting it, so the refresh happens without leaving the page; other browsers use the
      // popup variant. Both first fire after the threshold.
      out.write("    if (IE4)\n");
      out.write("    {\n");
      out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
      out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
      out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
      out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval-leadTime)*1000);
      out.write(");\n");
      out.write("    }\n");
      out.write("    else\n");
      out.write("    {\n");
      out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval-leadTime)*1000);
      out.write(");\n");
      out.write("    }\n");
      out.write("</script>\n");
      out.write("\n");
      out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n");
      out.write("\n");
 // Toolbar position markup comes from UtilBean for this context.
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

// Breadcrumb built on the server: pageTitle becomes the finished one-row table, while
// parentPageStr is the growing row of cells.
StringBuffer pageTitle = new StringBuffer();
StringBuffer parentPageStr = new StringBuffer();

// Menu node of this page; the loop below climbs from it through getParentMenu.
TopMenu2 menuItem = ctx.getMenu(pageObjectId);

// Color scheme named by the menu node; here it supplies only the separator image between
// breadcrumb entries.
IColorScheme clr = ctx.getGUIContext().getColorScheme(menuItem.getColorSchemeName());

pageTitle.append(
"<table cellspacing=0 cellpadding=1 border=0>"+ 
" <tr> "
);

// The current page is the rightmost cell, bold and not linked, and takes 100% width so the crumbs
// stay packed to the left.
parentPageStr.append("<td valign=\'middle\' nowrap style=\'font-size:7pt\' width=\'100%\'>");
parentPageStr.append(
  "<b><font color=\'#111111\'>"+
  menuItem.getMainPageName(ctx) +
  "</font></b></td>");

// Climbs the menu tree, prepending each ancestor as a link plus a separator. Example: for page C
// under B under root A, after the first pass the row is B-link, separator, C; after the second it
// is A-link, separator, B-link, separator, C, and the loop stops because A has no parent.
while(menuItem.getParentMenu() != null)
{
  menuItem = menuItem.getParentMenu();
  String thisPageName;
  // The root menu shows its own name, while inner ancestors show the name of their main page.
  if(menuItem.getParentMenu() == null)
    thisPageName = menuItem.getName();
  else
    thisPageName = menuItem.getMainPageName(ctx);

      // Prepending by swap: the old row is kept aside, a fresh buffer receives the ancestor's
      // cells, and the old row is appended after them.
      StringBuffer newParentPageStr = parentPageStr;
      parentPageStr = new StringBuffer();

      // Each ancestor links to its main page and opens in the frame named rightframe.
      parentPageStr.append("<td valign=\'middle\' nowrap style=\'font-size:7pt\'>" + 
      "<a target=rightframe href=\'"+ctx.getPageURL(menuItem.getMainPageId())+"\'>"+
      "<b><font color=\'#111111\'>"+thisPageName+"</font></b></a></td>");

      // A separator cell follows every ancestor link, so n ancestors give n separators.
      parentPageStr.append(
      "<td valign=\'middle\'>" +
      clr.getSeparatorImgTag(ctx) +
      "</td>" );
      parentPageStr.append(newParentPageStr);
}
// pageTitle now holds the complete table; the script further down sends it to the parent window.
pageTitle.append(parentPageStr);
pageTitle.append("</tr></table>");

      out.write("\n");
      out.write("\n");
      // Content container whose width is a browser-side expression following the body's client
      // width.
      out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n");
      out.write("\n");
      out.write("<script language='JavaScript'>\n");
      out.write("\n");
      // The bookmark variables start empty on every page; only the submenu id is filled in, and
      // only for pages with the add flag.
      out.write("var page_bookmark_mylinks_extra = '';\n");
      out.write("var page_bookmark_mylinks_title = '';\n");
      out.write("var page_bookmark_mylinks_submenu_id = '';\n");

// Pages with the add flag register themselves in the last-visited links of the navigation frame.
if (ctx.getPageAddFlag(pageObjectId))
{
   // Link markup for the last-visited list; it is escaped for JavaScript before being passed to
   // addLink as a single-quoted string.
   String linkText =
    "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(pageObjectId)  + "\">" +
    "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
    ctx.getPageTitle(pageObjectId)+"</td></a>";
    
   out.write("\n   page_bookmark_mylinks_submenu_id = '");
   out.print(ctx.getPageId(pageObjectId));
   out.write("';\n");
   // Walks top.frames[0], its first frame and that frame's first frame, testing each for null, so
   // the script does nothing when the page is opened outside the expected frameset or the links
   // module is missing.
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
   // addLink receives the numeric page id and the escaped link markup.
   out.write("               leftfrm.LastVisitedModule.instance.addLink('");
   out.print(pageObjectId);
   out.write("', '");
   out.print(StringUtils.escapeForJS(linkText));
   out.write("');\n");
   out.write("           }\n");
   out.write("        }\n");
   out.write("    }\n");

}

      out.write("\n\n");
      // Pushes the breadcrumb into the parent window when that window has a path_of_active_page
      // element; otherwise nothing happens. The literal parts of the breadcrumb quote their
      // attributes with single quotes, which lets it sit inside this double-quoted string.
      out.write("if (window.parent)\n");
      out.write("{\n");
      out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
      out.write("    {\n");
      out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(pageTitle.toString());
      out.write("\";\n");
      out.write("    }\n");
      out.write("}\n");
      out.write("\n");
      out.write("</script>\n");
      out.write("\n");

// Hidden fields give client scripts the numeric page id and the page's string id.
out.println("<input type=hidden name=pageId value='" + pageObjectId + "'>");
out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(pageObjectId) + "'>");
// The Header span ends and the Body span begins; the Body span is closed after the if/else, so it
// ends on either branch.
ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(pageObjectId));
ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(pageObjectId));
       // An invalid context, as set by the access checks above, replaces the release notes with a
       // warning paragraph.
       if (!ctx.isValid())
       {
            out.println(ctx.getGUIContext().getLook().startParagraph(pageObjectId, "Warning", -1));
            out.println("You do not have privilege to access this page.<br>");
            out.println(ctx.getGUIContext().getLook().endParagraph());
            // Resets the flag because the context is session-scoped; without it the flag would
            // stay false for the next page of the session.
            ctx.setValid(true);
       }
else
{

      // Branch for users with access: helper scripts, a title bar and the fixed release-notes
      // markup.
      out.write("\n\n");
      out.write("<script>\n");
      // Client object exposing two localized messages, each escaped for a double-quoted JavaScript
      // string.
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
      out.write("\n\n");
      out.write("<script>\n");
      out.write("// check if string has a space in it!\n");
      out.write("// returns true if sText is a valid string\n");
      // isStringValid rejects only null and the empty string; any other text counts as valid.
      out.write("function isStringValid(sText) {\n");
      out.write("\tif (sText == null || sText == \"\")\n");
      out.write("        return false;\n");
      out.write("\n");
      out.write("    //    for (var i=0; i<sText.length; i++) {\n");
      out.write("    //        var c = sText.charAt(i);\n");
      out.write("    //        if (c == '')\n");
      out.write("    //            return false;\n");
      out.write("    //    }\n");
      out.write("    return true;\n");
      out.write("}\n");
      out.write("\n");
      // search_text upper-cases the keyword before submitting search_form and always returns
      // false, so the calling link's default navigation is suppressed.
      out.write("function search_text() {\n");
      out.write("    var f = document.search_form;\n");
      out.write("    var text = f.input_text.value;\n");
      out.write("    if (isStringValid(text)) {\n");
      out.write("        f.input_text.value = text.toUpperCase();\n");
      out.write("        f.submit();\n");
      out.write("    }\n");
      out.write("    else {\n");
      out.write("        alert(\"Please provide a keyword to perform a search\");;\n");
      out.write("    }\n");
      out.write("    return false;\n");
      out.write("\n");
      out.write("}\n");
      out.write("</script>\n");
      out.write("\n");
      // Title bar: a bordered table holding a grey 41-pixel band with the localized help-intro
      // heading.
      out.write("      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n");
      out.write("        <tr>\n");
      out.write("          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n");
      out.write("            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n");
      out.write("              <tr>\n");
      out.write("\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n");
      out.write("                <td valign='middle' span class='title' width='100%' height='41'><b>");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_HELP_INTRO).toString());
      out.write("</b><br></td>\n");
      out.write("                <td>\n");
      out.write("<!--\n");
      out.write("                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n");
      out.write("                  <tr>\n");
      out.write("                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n");
      out.write("                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n");
      out.write("                    <td valign='middle' width='10' nowrap>\n");
      out.write("                        <form name='search_form' method=post action='");
      out.print(HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
      out.write("'>\n");
      out.write("                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n");
      out.write("                    </td>\n");
      out.write("                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n");
      out.write("\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n");
      out.write("                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n");
      out.write("                  </tr>\n");
      out.write("                </table>\n");
      out.write("\n");
      out.write("-->\n");
      out.write("                </td>\n");
      out.write("              </tr>\n");
      out.write("            </table>\n");
      out.write("<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n");
      out.write("          </td>\n");
      out.write("        </tr>\n");
      out.write("      </table>\n");
      out.write("<br>");

      // Fixed content follows: a back link, a section heading, a table of contents and numbered
      // sections whose figures load from images/release relative to this page.
      out.write("\n\n");
      out.write("<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n");
      out.write("  <tr>\n");
      out.write("    <td span class=\"body\">\n");
      out.write("    <br><br>\n");
      // Relative link back to the current release-notes page in the same help directory.
      out.write("      <a href=help_release_notes.jsp>[Back to Current Release Notes]</a>\n");
      out.write("    </td>\n");
      out.write("  </tr>\n");
      out.write("  <tr>\n");
      out.write("    <td span class=\"subtitle\">\n");
      out.write("      <br><br><p>Trigo Enterprise Version 2.3 Release Notes</p>\n");
      out.write("    </td>\n");
      out.write("  </tr>\n");
      out.write("  <tr>\n");
      out.write("    <td span class=\"body\">\n");
      out.write("\n");
      out.write("<br>\n");
      out.write("<p>Last Updated: 11/09/01</p>\n");
      out.write("<p> <br>\n");
      out.write("<u>Table of Contents</u></p>\n");
      out.write("<p>1. OVERVIEW <br>\n");
      out.write("  1.1 FOCUS OF RELEASE <br>\n");
      out.write("  2. TRIGO PLATFORM <br>\n");
      out.write("  2.1 USER INTERFACE <br>\n");
      out.write("  2.1.1 Login Screen <br>\n");
      out.write("  2.1.2 The Business Display Style <br>\n");
      out.write("  2.2 LAYOUT CHANGES <br>\n");
      out.write("  2.3 SPECIFICATION ENHANCEMENTS <br>\n");
      out.write("  2.3.1 User Interface for Specs <br>\n");
      out.write("  2.3.2 Specs Console Toolbar <br>\n");
      out.write("  2.3.3 Import/Export for Specs <br>\n");
      out.write("  2.3.4 New Types of Specifications <br>\n");
      out.write("  2.3.5 Hierarchical Specs <br>\n");
      out.write("  2.3.6 Deleting Specs <br>\n");
      out.write("  2.3.7 Binary Data Type <br>\n");
      out.write("  2.3.8 Sequence Data Type <br>\n");
      out.write("  2.3.9 Lookup Table Data Type <br>\n");
      out.write("  2.3.10 Period Data Type <br>\n");
      out.write("  2.3.11 New Node Attributes <br>\n");
      out.write("  2.3.12 Validation Rule <br>\n");
      out.write("  2.3.13 Value Rule <br>\n");
      out.write("  2.3.14 Attribute Validation <br>\n");
      out.write("  2.4 LOOKUP TABLES <br>\n");
      out.write("  2.5 SCHEDULER AUTO-REFRESH <br>\n");
      out.write("  2.6 SPEC TO SPEC MAPPING ENHANCEMENTS <br>\n");
      out.write("  2.7 AUTHENTICATION AND AUTHORIZATION <br>\n");
      out.write("  2.8 USER SETTINGS <br>\n");
      out.write("  2.9 ORGANIZATION MANAGEMENT <br>\n");
      out.write("  2.10 EVENT LOGGING <br>\n");
      out.write("  2.11 SCRIPTLET EDITOR <br>\n");
      out.write("  2.12 SCRIPTING OPERATIONS <br>\n");
      out.write("  2.13 SCRIPT EDITING <br>\n");
      out.write("  2.14 INPUT PARAMETERS FOR SCRIPTS <br>\n");
      out.write("  2.15 SYNDICATION INFRASTRUCTURE <br>\n");
      out.write("  2.15.1 Asynchronous File Generation and Syndication <br>\n");
      out.write("  2.15.2 Alerts/Events Enhancement <br>\n");
      out.write("  2.15.3 Management of Temporary Files <br>\n");
      out.write("  2.16 HTTP POST AS A DISTRIBUTION TYPE <br>\n");
      out.write("  2.17 DISTRIBUTION TYPE CUSTOM <br>\n");
      out.write("  2.18 ATTRIBUTES FOR DISTRIBUTIONS <br>\n");
      out.write("  2.19 ONLINE HELP <br>\n");
      out.write("  2.20 REPORTS INFRASTRUCTURE <br>\n");
      out.write("  2.21 INTERNATIONALIZATION AND LOCALIZATION SUPPORT <br>\n");
      out.write("  2.22 ACTIVITY LOG <br>\n");
      out.write("  3. CATALOG AGGREGATION <br>\n");
      out.write("  3.1 IMAGE FEED GENERALIZED TO BINARY FEED <br>\n");
      out.write("  3.2 VIEWING A FILE IN THE RETRIEVED FILES LIST <br>\n");
      out.write("  3.3 CATEGORY TREE AND ITEM-TO-CATEGORY-MAP AGGREGATIONS <br>\n");
      out.write("  3.4 ERRORS AND WARNINGS <br>\n");
      out.write("  3.5 GENERATION OF ERRORED-OUT LINES <br>\n");
      out.write("  4. CATALOG MANAGEMENT <br>\n");
      out.write("  4.1 CATALOG VIEWS <br>\n");
      out.write("  4.2 CATALOG SCRIPTS <br>\n");
      out.write("  4.3 CATALOG DIFFERENCES <br>\n");
      out.write("  4.4 GENERALIZED LINKED CATALOGS <br>\n");
      out.write("  4.5 CATALOG VERSIONS <br>\n");
      out.write("  4.6 RICH ITEM DETAIL <br>\n");
      out.write("  4.7 ENHANCEMENTS TO ITEM AND CATEGORY MANIPULATION <br>\n");
      out.write("  4.8 CATEGORY CODES <br>\n");
      out.write("  4.9 CATEGORY TREE ROLLBACK <br>\n");
      out.write("  4.10 CATEGORY TREE DELETE <br>\n");
      out.write("  4.11 CATALOG DELETE/ROLLBACK <br>\n");
      out.write("  4.12 CATALOG UPDATE SCRIPT <br>\n");
      out.write("  4.13 AGGREGATE UPDATE <br>\n");
      out.write("  4.14 ENHANCED SEARCH FUNCTION <br>\n");
      out.write("  4.15 BOOKMARK CATALOG SEARCH <br>\n");
      out.write("  5. CATALOG SYNDICATION <br>\n");
      out.write("  5.1 LOOKUP TABLE VERSION SELECTION <br>\n");
      out.write("  5.2 CHARACTER SET SPECIFICATION FOR CATALOG SYNDICATION <br>\n");
      out.write("  6. CHANGES IN SCRIPTING OPERATIONS <br>\n");
      out.write("  6.1 MODIFIED OPERATIONS <br>\n");
      out.write("  6.2 NEW OPERATIONS <br>\n");
      out.write("  6.3 REMOVED OPERATIONS </p>\n");
      out.write("<p> <br>\n");
      out.write("        <b>1. Overview</b><br>\n");
      out.write("  The release notes cover all feature enhancements that are shipped in 2.3. Since\n");
      out.write("  the intermediate 2.2.2 release was not pushed out to all customers, these release\n");
      out.write("  notes are inclusive of changes in 2.2.2.</p>\n");
      out.write("<p>Broadly, the enhancements are broken into the following areas:<br>\n");
      out.write("  &middot; Trigo Platform<br>\n");
      out.write("  &middot; Catalog Aggregation<br>\n");
      out.write("  &middot; Catalog Management<br>\n");
      out.write("  &middot; Catalog Syndication<br>\n");
      out.write("</p>\n");
      out.write("<p>1.1 Focus of Release<br>\n");
      out.write("  Since the release of Trigo Enterprise 2.0 in February 2001, there have been\n");
      out.write("  dramatic changes made in release 2.3. Trigo's product information management\n");
      out.write("  capabilities are taken to the next level, adding critical functionalities to\n");
      out.write("  the Trigo platform that positions Trigo as the best-of-breed product in enterprise\n");
      out.write("  product information management. </p>\n");
      out.write("<p>Enhancements made in the following areas have improved infrastructure support:\n");
      out.write("  reporting, organization modeling, attribute-level access control, and hierarchical\n");
      out.write("  specifications with grouped, multi-valued attributes. Catalog enhancements such\n");
      out.write("  as generalization of linked catalogs, item-to-item relationships, bulk cloning;\n");
      out.write("  editing and adding of items supplement the, already rich feature, catalog management\n");
      out.write("  functionality of the Content Suite.</p>\n");
      out.write("<p>In summary:<br>\n");
      out.write("  &middot; Enhanced specifications to allow for richer content within Trigo<br>\n");
      out.write("  &middot; Enhanced mapping to allow object-to-object mappings<br>\n");
      out.write("  &middot; Attribute level access control on catalogs<br>\n");
      out.write("  &middot; Organization modeling<br>\n");
      out.write("  &middot; Enhanced reporting infrastructure<br>\n");
      out.write("</p>\n");
      out.write("      <p><b>2. Trigo Platform</b><br>\n");
      out.write("</p>\n");
      out.write("<p>2.1 User Interface<br>\n");
      out.write("</p>\n");
      out.write("<p>2.1.1 Login Screen<br>\n");
      out.write("  Trigo has refined the login screen in 2.3.</p>\n");
      out.write("<p>Figure 2.1: Trigo Login Screen</p>\n");
      out.write("<p><img src=\"images/release/RN_01.gif\"></p>\n");
      out.write("<p>2.1.2 The Business Display Style<br>\n");
      out.write("  The Business display is the fourth display style added to the three available\n");
      out.write("  in Release 2.2. The new display style was developed to address issues with Netscape\n");
      out.write("  compliance. Using the other three display styles with Netscape may result in\n");
      out.write("  slow rendering and incorrect functionality. Note: Currently, the business display\n");
      out.write("  style cannot be maximized.</p>\n");
      out.write("<p>Figure 2.2: The Four Trigo Display Styles<br>\n");
      out.write("  <img src=\"images/release/RN_02.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>Figure 2.3: Sample - Business Display Style<br>\n");
      out.write("</p>\n");
      out.write("<p>The Business Display Style positions the top-level modules as icons and the\n");
      out.write("  second level menu is underneath. The overall layout is very similar to the other\n");
      out.write("  display styles. Note: View the difference between the default and business styles\n");
      out.write("  in Figures 2-3 and 2-4.<br>\n");
      out.write("</p>\n");
      out.write("<p>Figure 2.4: Forest Style Toolbar<br>\n");
      out.write("  <img src=\"images/release/RN_03.gif\"> </p>\n");
      out.write("<p>Figure 2.5: Business Style Toolbar<br>\n");
      out.write("  <img src=\"images/release/RN_04.gif\"> </p>\n");
      out.write("<p>For a description of the icons, position the mouse over the icon to view the\n");
      out.write("  icon's label. (Icons from left to right: Home, Aggregation, Content Management,\n");
      out.write("  Syndication, Order Management, Analysis and Management, Help, and Logout.)<br>\n");
      out.write("</p>\n");
      out.write("<p>2.2 Layout Changes<br>\n");
      out.write("</p>\n");
      out.write("<p>Listed below is a list of changes made to the layout/navigation of 2.3.</p>\n");
      out.write("<p>2.2 &gt; 2.3<br>\n");
      out.write("  Admin - Users &gt; Combined under Admin - Organizations and Users<br>\n");
      out.write("  Admin - Distributions &gt; Combined with queue manager under Admin - Queues<br>\n");
      out.write("  Admin - Usage Reports &gt; Now under Analysis - Usage Reports<br>\n");
      out.write("  Home - Language &gt; Under new concept of user settings under Admin - Organizations<br>\n");
      out.write("  Aggregation - Data Source Console &gt; Under queue manager Admin - Queues<br>\n");
      out.write("</p>\n");
      out.write("<p>2.3 Specification Enhancements<br>\n");
      out.write("  The most prevalent change in 2.3 has been with the use of creating and managing\n");
      out.write("  specifications. The following list summarizes these changes:</p>\n");
      out.write("<p>&middot; User interface for creating/editing/viewing specs<br>\n");
      out.write("  &middot; Import/export for specifications<br>\n");
      out.write("  &middot; New types of specifications<br>\n");
      out.write("  &middot; Hierarchical specifications<br>\n");
      out.write("  &middot; Multi-valued nodes<br>\n");
      out.write("  &middot; Addition of new data types<br>\n");
      out.write("</p>\n");
      out.write("<p>2.3.1 User Interface for Specs<br>\n");
      out.write("  In the previous release, specs were edited in a popup window that was cumbersome\n");
      out.write("  to use. Now, spec editing and viewing has been moved to the main Trigo window\n");
      out.write("  with several enhancements. This includes better display of node attributes and\n");
      out.write("  better navigation when editing specs.</p>\n");
      out.write("<p>Figure 2.6: Spec Create/Edit Screen<br>\n");
      out.write("  <img src=\"images/release/RN_06.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  2.3.2 Specs Console Toolbar<br>\n");
      out.write("  A new toolbar has been added to the Specs Console. This allows the view of different\n");
      out.write("  spec types and a selection to view them in alphabetical order. From the tool\n");
      out.write("  bar, selecting &quot;A&quot; would show all specs names starting with &quot;A&quot;.<br>\n");
      out.write("</p>\n");
      out.write("<p>Figure 2.7: Spec Create/Edit Screen<br>\n");
      out.write("  <img src=\"images/release/RN_55.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  2.3.3 Import/Export for Specs<br>\n");
      out.write("  Although spec import and export was available in 2.2, it was only accessible\n");
      out.write("  to Trigo administrators. This functionality is now available to the users of\n");
      out.write("  the Trigo application from the Specs Console. Select any number of specs using\n");
      out.write("  the checkboxes to the right of the spec name and select the Import Spec or Export\n");
      out.write("  Spec buttons. <br>\n");
      out.write("</p>\n");
      out.write("<p>Figure 2.8: Spec Import/Export<br>\n");
      out.write("  <img src=\"images/release/RN_07.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>2.3.4 New Types of Specifications</p>\n");
      out.write("<p>Two kinds of specifications have been added:</p>\n");
      out.write("<ul>\n");
      out.write("  <li>Organization Specs: Trigo 2.3 allows the user to build and maintain information\n");
      out.write("    about other organizations, which might be external trading partners or internal\n");
      out.write("    organizations. The attributes for these organizations conform to an Organization\n");
      out.write("    Specification</li>\n");
      out.write("  <li>Script Input Specs: Trigo 2.3 also enhances the advantages of the scripting\n");
      out.write("    engine by allowing input parameters for scripts. These input parameters conform\n");
      out.write("    to a Script Input Specification.</li>\n");
      out.write("  <li>Lookup Specs: These input parameter conforms to a Lookup Specification</li>\n");
      out.write("  <li>Category Specs: These input parameters conform to a Category Specification<br>\n");
      out.write("  </li>\n");
      out.write("</ul>\n");
      out.write("<p>2.3.5 Hierarchical Specs<br>\n");
      out.write("  Previously, specs were a linear list of nodes, which could not be used to correctly\n");
      out.write("  capture more complicated structures for files, catalogs or destination formats.\n");
      out.write("  Also, nodes could not be grouped to create more advanced types such as a period\n");
      out.write("  (with both a starting and ending date). All of these issues have been addressed\n");
      out.write("  in 2.3 with the addition of hierarchical nodes within specs.</p>\n");
      out.write("<p>Figure 2.9: Advanced Spec with Grouped Nodes<br>\n");
      out.write("  <img src=\"images/release/RN_08.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  2.3.6 Deleting Specs<br>\n");
      out.write("  Specs and spec maps can now be deleted from the corresponding console, if they\n");
      out.write("  are not being used by an aggregation, syndication, catalog, aggregate update,\n");
      out.write("  etc. An attempt to delete a spec or spec map when in use will cause an error\n");
      out.write("  message stating the entity is in use.<br>\n");
      out.write("</p>\n");
      out.write("<p>2.3.7 Binary Data Type<br>\n");
      out.write("  Besides the continued enhancements being made in support of images in the product\n");
      out.write("  (tracking and syndicating changed images for example), Trigo can be used to\n");
      out.write("  manage other binary documents such as PDF files. Currently, binary objects can\n");
      out.write("  be uploaded individually, as can be done in the item detail screen. Support\n");
      out.write("  for aggregation and syndication of binary objects will be added in future releases.<br>\n");
      out.write("</p>\n");
      out.write("<p>2.3.8 Sequence Data Type<br>\n");
      out.write("  The selection &quot;Sequence&quot; can be made as a data type for an attribute.\n");
      out.write("  This allows specifying a starting and incremental value, which can be useful\n");
      out.write("  if the primary key of a catalog of is made into a sequence.</p>\n");
      out.write("<p>The sequence data type has the following semantics:</p>\n");
      out.write("<ul>\n");
      out.write("  <li>Sequences are specific to catalog instances. Thus, a newly created catalog's\n");
      out.write("    sequence attributes will, by default, start at '1'. Thus, when the first item\n");
      out.write("    is added to a catalog the sequence attributes will all take the value 1. Specifying\n");
      out.write("    a Default value for the sequence start attribute at spec creation time can\n");
      out.write("    overwrite this start value. (Note: Modifying this attribute after a catalog\n");
      out.write("    is created will not have any effect on existing catalogs, only on future ones\n");
      out.write("    that have that spec.)</li>\n");
      out.write("  <li>In the application GUI, item attributes of type sequence are not editable.\n");
      out.write("    When adding a new item, the appropriate sequence values are automatically\n");
      out.write("    generated by the system.</li>\n");
      out.write("  <li>When doing an aggregation, you should NOT map a file spec attribute to a\n");
      out.write("    catalog sequence attribute (except for primary key sequences). All non-primary\n");
      out.write("    key catalog attributes that are sequences will not receive a value through\n");
      out.write("    aggregation (they remain blank, as like any unmapped attribute). The exception\n");
      out.write("    is a catalog that has a sequence as a primary key. In this case the system\n");
      out.write("    will auto-generate the values for the keys. Also (to support updates and such),\n");
      out.write("    you CAN map a file spec attribute to the primary key of type sequence of the\n");
      out.write("    catalog. However, this is possible only to reference existing catalog items,\n");
      out.write("    and not to specify a new item, that is if no item is found for the sequence\n");
      out.write("    value mapped to the primary key, the aggregation will log an error.</li>\n");
      out.write("</ul>\n");
      out.write("<p>Figure 2.10: Sequence Data Type<br>\n");
      out.write("  <img src=\"images/release/RN_09.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  2.3.9 Lookup Table Data Type<br>\n");
      out.write("  When creating a specification, you can now select a lookup table type, which\n");
      out.write("  is defined in the Lookup Table Specifications. <br>\n");
      out.write("</p>\n");
      out.write("<p>Figure 2.11: Lookup Table Type<br>\n");
      out.write("  <img src=\"images/release/RN_10.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  2.3.10 Period Data Type<br>\n");
      out.write("  The new period data type can be used to implement such things as contract effective\n");
      out.write("  dates, or any other interval. The period type is a grouping of two date fields\n");
      out.write("  - START_DATE and END_DATE.</p>\n");
      out.write("<p>Figure 2.12: Period Data Type<br>\n");
      out.write("  <img src=\"images/release/RN_56.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  2.3.11 New Node Attributes<br>\n");
      out.write("  Several new spec node attributes have been added to the drop-down menu selections.</p>\n");
      out.write("<p>Figure 2.13: New Node Attributes<br>\n");
      out.write("  <img src=\"images/release/RN_11.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  2.3.12 Validation Rule<br>\n");
      out.write("  At the spec level, a validation rule can be specified to validate the value\n");
      out.write("  of a particular attribute of an item, before that value is saved to the db.\n");
      out.write("  An item will only be saved if all of the item's attributes validate. This validation\n");
      out.write("  process occurs whenever an item is added/saved (i.e. in aggregation, aggregate\n");
      out.write("  update, and modify an item through the GUI.)</p>\n");
      out.write("<p>Figure 2.14: New Validation Rule<br>\n");
      out.write("  <img src=\"images/release/RN_12.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>2.3.13 Value Rule<br>\n");
      out.write("  Nodes of a spec can now also be calculated by the system based on an expression\n");
      out.write("  entered by the user. For example, the catalog manager might want to set up a\n");
      out.write("  particular attribute, for example sale price, as a field that is calculated\n");
      out.write("  from two other fields, for example list price and discount.</p>\n");
      out.write("<p>Figure 2.15: Value Rules for Calculating Node Values<br>\n");
      out.write("  <img src=\"images/release/RN_13.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  2.3.14 Attribute Validation<br>\n");
      out.write("  Validation rules can be established on attributes, which can be defined using\n");
      out.write("  the Validation Rule Editor.<br>\n");
      out.write("</p>\n");
      out.write("<p>2.4 Lookup Tables<br>\n");
      out.write("  Lookup tables have been completely redesigned for 2.3. The lookup tables in\n");
      out.write("  2.2 were limited in the types of fields allowed both for lookup and the values\n");
      out.write("  that were returned. Also, other functions such as lookup table import, auto-calculation\n");
      out.write("  of lookup table values, and validation for lookup tables were not available.\n");
      out.write("  With 2.3, the absence of these functionalities has been addressed. Lookup tables\n");
      out.write("  are now spec driven and share the same underlying implementation as catalogs.\n");
      out.write("  They therefore benefit from most of the enhancements in 2.3 around specs.</p>\n");
      out.write("<p>Enhancements include the ability to:<br>\n");
      out.write("  &middot; Have multiple column lookup tables<br>\n");
      out.write("  &middot; Edit lookup tables<br>\n");
      out.write("  &middot; Import data into lookup tables<br>\n");
      out.write("  &middot; Expose lookup table as a type for an item attribute<br>\n");
      out.write("  &middot; Track versions of lookup tables</p>\n");
      out.write("<p>There are three kinds of lookup tables:<br>\n");
      out.write("  1. Number Range Key<br>\n");
      out.write("  2. Single String Key<br>\n");
      out.write("  3. String Range Key</p>\n");
      out.write("<p>The following screens show the lookup table console and the spec associated\n");
      out.write("  with each lookup table.</p>\n");
      out.write("<p>Figure 2.16: Lookup Table Console<br>\n");
      out.write("  <img src=\"images/release/RN_14.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>Figure 2.17: Lookup Table Spec<br>\n");
      out.write("  <img src=\"images/release/RN_15.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>Similar to catalog aggregation, data can be imported into lookup tables from\n");
      out.write("  files or lookup tables can be edited in place.</p>\n");
      out.write("<p>The following screen shows the remaining steps in lookup table import. Note\n");
      out.write("  that other features like character set for import were missing previously from\n");
      out.write("  lookup table import.<br>\n");
      out.write("  Figure 2.19: Lookup Table Import Steps Continued<br>\n");
      out.write("</p>\n");
      out.write("<p><br>\n");
      out.write("  Figure 2.20: Lookup Table Detail<br>\n");
      out.write("  <img src=\"images/release/RN_17.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>2.5 Scheduler Auto-Refresh<br>\n");
      out.write("  The scheduler job status page will now auto-refresh every few seconds instead\n");
      out.write("  of continually hitting the Refresh button.<br>\n");
      out.write("</p>\n");
      out.write("<p>2.6 Spec to Spec Mapping Enhancements<br>\n");
      out.write("  Expressions have been introduced spec mappings to reduce the need for scripting\n");
      out.write("  in aggregation and syndication.</p>\n");
      out.write("<p>Figure 2.21: Mapping Allows Expressions<br>\n");
      out.write("  <img src=\"images/release/RN_16.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>2.7 Authentication and Authorization<br>\n");
      out.write("  The security infrastructure for 2.3 was enhanced to set the stage for more prevalent\n");
      out.write("  use of data access control. All along Trigo had supported functional authorization\n");
      out.write("  where users could be restricted to a certain set of actions. With 2.2, Trigo\n");
      out.write("  added the concept of Access Control Lists (ACLs), which allowed the administrator\n");
      out.write("  to limit access to certain catalogs. This functionality is now generalized as\n");
      out.write("  Access Groups, which can now be extended to other types of objects besides catalogs.\n");
      out.write("  In future releases, Trigo will begin to support UI customization. Access groups\n");
      out.write("  will allow the management and access control for the pages that Trigo customers\n");
      out.write("  can create while customizing Trigo.<br>\n");
      out.write("</p>\n");
      out.write("<p>2.8 User Settings<br>\n");
      out.write("  Trigo 2.3 also introduces the concept of user settings. In previous releases,\n");
      out.write("  concepts such as the user's local time zone, the user's selected locale and\n");
      out.write("  the user's selected display look were specified in separate places. With 2.3,\n");
      out.write("  all of the settings have been consolidated under User Settings (Available under\n");
      out.write("  Management - Organizations and Users - User Settings.)</p>\n");
      out.write("<p>Figure 2.22: User Settings<br>\n");
      out.write("  <img src=\"images/release/RN_21.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>User Settings also allow the user to set the number of rows that they want\n");
      out.write("  to see in a table (item sets, specs console, scripts console, alerts display,\n");
      out.write("  jobs console.) Note: that this does not affect bulk operations since in those\n");
      out.write("  cases the number of rows is set by the data, or is requested by the user.</p>\n");
      out.write("<p>The Timezone field from the User Profile screen has been eliminated, as well\n");
      out.write("  as the Home - Change Language screen.</p>\n");
      out.write("<p>The setting Email upon Alert allows a user to specify whether an email is to\n");
      out.write("  be sent when an alert occurs. It also allows the selection of alert recipients\n");
      out.write("  and whether the alert is received when logged into the product or proactively\n");
      out.write("  notified via email.<br>\n");
      out.write("</p>\n");
      out.write("<p>2.9 Organization Management<br>\n");
      out.write("  Release 2.3 includes the initial implementation of organization modeling and\n");
      out.write("  management within the product, which will be rolled out to all modules. Currently,\n");
      out.write("  organization types can be created and organizations managed in a hierarchy,\n");
      out.write("  but links are not present to catalogs, aggregations, and syndications or to\n");
      out.write("  orders. Linkages between organizations and authorization/access control, as\n");
      out.write("  well as integration with workflow are added functions.</p>\n");
      out.write("<p>To support this organization infrastructure, organization specifications were\n");
      out.write("  added as another type of spec in the Spec Console. Organization specs drive\n");
      out.write("  the information that can be entered for an organization of a particular type.</p>\n");
      out.write("<p>Infrastructure improvements have been made for an organization which currently\n");
      out.write("  allows the association of images, users, and spec-driven attributes with specific\n");
      out.write("  organizations. These attributes are designed to include the organization-wide\n");
      out.write("  reports of an entity's interaction with the customer. Infrastructure is present\n");
      out.write("  to make future changes such as grouping all potentially organization-specific\n");
      out.write("  attributes (like aggregation/syndication location, PO's, etc) by organization,\n");
      out.write("  thereby making the interaction of a Trigo customer with its entities more intuitive\n");
      out.write("  and cohesive.</p>\n");
      out.write("<p>Figure 2.23: Organization Type Detail<br>\n");
      out.write("  <img src=\"images/release/RN_19.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>An icon can also be uploaded for each organization type. This icon will be\n");
      out.write("  used where organizations of this type are displayed in aggregation consoles,\n");
      out.write("  and other screens within the product to indicate feeds or other entities that\n");
      out.write("  are related to organizations of this type.</p>\n");
      out.write("<p>Figure 2.24: Organization Type Console<br>\n");
      out.write("  <img src=\"images/release/RN_20.gif\"><br>\n");
      out.write("</p>\n");
      out.write("<p>Figure 2.25: Organization Explorer<br>\n");
      out.write("  <img src=\"images/release/RN_21.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>Figure 2.26: Organization Detail<br>\n");
      out.write("  <img src=\"images/release/RN_22.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>An icon can also be uploaded for each organization. This icon will be used\n");
      out.write("  to display entities within the product linked to this organization.</p>\n");
      out.write("<p>Please note that with the Trigo 2.3 release, organization-modeling infrastructure\n");
      out.write("  is being provided. Several of the enhancements will be included in the Trigo\n");
      out.write("  2.3 release where objects such as catalogs, aggregations, and purchase orders\n");
      out.write("  will be linked to organizations. Also, modules will be developed that allow\n");
      out.write("  information or reports to be displayed for each of these organizations.<br>\n");
      out.write("</p>\n");
      out.write("<p>2.10 Event Logging<br>\n");
      out.write("  The events infrastructure has also been enhanced. An administrator of a company\n");
      out.write("  can come in and select the set of events that should be logged in the events\n");
      out.write("  table. Individual users can then select a subset of these administrator-approved\n");
      out.write("  events for viewing in their event calendar (which is a module that can be added\n");
      out.write("  to a user's home page).</p>\n");
      out.write("<p>Figure 2.27: Admin Selection Of Logged Events<br>\n");
      out.write("  <img src=\"images/release/RN_24.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>Figure 2.28: User Configuring Event Calendar<br>\n");
      out.write("  <img src=\"images/release/RN_25.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>Figure 2.29: User Viewing Event Calendar<br>\n");
      out.write("  <img src=\"images/release/RN_25.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  2.11 Scriptlet Editor<br>\n");
      out.write("  Trigo 2.3 has a scriptlet editor that provides a library of predefined expressions.\n");
      out.write("  <br>\n");
      out.write("</p>\n");
      out.write("<p>Figure 2.30: Validation Rule Editor<br>\n");
      out.write("  <img src=\"images/release/RN_57.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  2.12 Scripting Operations<br>\n");
      out.write("  Several new scripting operations were added. The table below gives a list of\n");
      out.write("  the new operations. Please note that the list of scripting operations is available\n");
      out.write("  in the new scriptlet editor. The scriptlet editor also includes the prototype\n");
      out.write("  as well as a brief comment about the operation.</p>\n");
      out.write("<p>Please note in particular scripting operations available for organization management,\n");
      out.write("  manipulation of catalogs, category trees, category tree to category tree maps,\n");
      out.write("  and catalog versions.</p>\n");
      out.write("<p>VIEW SECTION 6 FOR A LIST OF MODIFIED, NEW AND REMOVED OPERATIONS.</p>\n");
      out.write("<p>Note: More detail on these scripting operations, including all previously available\n");
      out.write("  scripting operations, will be available in the online help with release 2.3.<br>\n");
      out.write("</p>\n");
      out.write("<p>2.13 Script Editing<br>\n");
      out.write("  Users of Internet Explorer can use a much fancier script editor available in\n");
      out.write("  the product. The parse tree of the script is highlighted and individual constructs\n");
      out.write("  can be edited.</p>\n");
      out.write("<p>Figure 2.31: Rich script editing<br>\n");
      out.write("  <img src=\"images/release/RN_26.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  2.14 Input Parameters for Scripts<br>\n");
      out.write("  Users can create input parameters for scripts, defined in the Script Input Parameters\n");
      out.write("  Specification.<br>\n");
      out.write("  <br>\n");
      out.write("  2.15 Syndication Infrastructure<br>\n");
      out.write("</p>\n");
      out.write("<p>2.15.1 Asynchronous File Generation and Syndication<br>\n");
      out.write("  Syndication file generation and file distribution are done asynchronously. For\n");
      out.write("  example, one or more files could be generated via syndication and placed in\n");
      out.write("  the Trigo ftp server. Then a second system can be notified to kick off a process\n");
      out.write("  to fetch the file from the Trigo ftp server. Upon distribution of a generated\n");
      out.write("  file to a specific destination (e.g. our ftp server), an alert is sent to the\n");
      out.write("  foreign http listener, which will in turn kick off a process to fetch the generated\n");
      out.write("  file from our ftp server. Useful when http post is the only port open for transactions\n");
      out.write("  with the supplier, however the file is large enough such that posting it takes\n");
      out.write("  too long, and ftp fetch would be a better approach ... and yet the entire process\n");
      out.write("  remains automated.<br>\n");
      out.write("</p>\n");
      out.write("<p>2.15.2 Alerts/Events Enhancement<br>\n");
      out.write("  There have been a few events and alerts added for notifying the completion of\n");
      out.write("  a document distribution (since syndication file generation and distribution\n");
      out.write("  are done asynchronously now.) This can be useful when multiple files are generated\n");
      out.write("  and then one notification might be sent to the receiving system via another\n");
      out.write("  mechanism such as an HTTP post.</p>\n");
      out.write("<p>Alerts are helpful in notifying the user whether the file was distributed successfully\n");
      out.write("  to a specific destination. Syndication completion will only indicate the successful\n");
      out.write("  completion of a file generation.<br>\n");
      out.write("</p>\n");
      out.write("<p>2.15.3 Management of Temporary Files<br>\n");
      out.write("  It is also possible to specify certain files to be deleted after they have been\n");
      out.write("  syndicated. This is particularly applicable to image tar files that can be huge.\n");
      out.write("  These files can now be deleted right after syndication completes. <br>\n");
      out.write("</p>\n");
      out.write("<p>2.16 HTTP Post as a Distribution Type<br>\n");
      out.write("  A new HTTP post distribution type has been added. This allows documents to be\n");
      out.write("  posted to a URL entered by the user.<br>\n");
      out.write("</p>\n");
      out.write("<p>Figure 2.32: HTTP Post distribution<br>\n");
      out.write("  <img src=\"images/release/RN_27.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>2.17 Distribution Type Custom<br>\n");
      out.write("  Along with the HTTP Post distribution type mentioned above, a Custom distribution\n");
      out.write("  type has also been added. This allows the use of a script to solve such problems\n");
      out.write("  as generation of multiple files, and access to scripting operations such as\n");
      out.write("  sendFtp(). Trigo customers are using this to syndicate catalogs via webMethods,\n");
      out.write("  for example.</p>\n");
      out.write("<p>Figure 2.33: Distribution type custom<br>\n");
      out.write("  <img src=\"images/release/RN_28.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>2.18 Attributes for Distributions<br>\n");
      out.write("  Attributes have been added for distributions to be able to specify such things\n");
      out.write("  as Network ID or other details for more complex syndication targets such as\n");
      out.write("  Ariba Catalog Upload.</p>\n");
      out.write("<p>Figure 2.34: Attributes for distributions<br>\n");
      out.write("  <img src=\"images/release/RN_29.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>Figure 2.35: Attributes of an Ariba catalog upload<br>\n");
      out.write("  <img src=\"images/release/RN_30.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  2.19 Online Help<br>\n");
      out.write("  The online help content is also significantly expanded in release 2.3. In particular\n");
      out.write("  there is a chapter on scripting, including details for all scripting operations\n");
      out.write("  available. To access the online help, click on the Help Icon.<br>\n");
      out.write("</p>\n");
      out.write("<p>2.20 Reports Infrastructure<br>\n");
      out.write("  Release 2.3 includes a reports infrastructure that allows for the development\n");
      out.write("  of custom reports in the field. These reports can then be scheduled to run periodically\n");
      out.write("  and can be distributed in a manner similar to catalog syndications.</p>\n");
      out.write("<p>The implementation of the reports infrastructure utilizes the power of the\n");
      out.write("  scripting engine and the 2.3 enhancements of script input parameters.</p>\n");
      out.write("<p>Figure 2.36: Report creation<br>\n");
      out.write("  <img src=\"/RN_31.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  Figure 2.37: Report console<br>\n");
      out.write("  <img src=\"images/release/RN_32.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  2.21 Internationalization and Localization Support<br>\n");
      out.write("  Enhancements for internationalization and localization are being developed for\n");
      out.write("  future releases of Trigo. Currently, the product includes a resource bundle\n");
      out.write("  for US English.<br>\n");
      out.write("</p>\n");
      out.write("<p>2.22 Activity Log<br>\n");
      out.write("</p>\n");
      out.write("<p>2.3 also allow administrators to keep track of user activity in the application.\n");
      out.write("  This is available under Admin - Organizations and Users - Activity Log.</p>\n");
      out.write("<p>Users who have access to this screen can:</p>\n");
      out.write("<ul>\n");
      out.write("  <li>View users that are logged in</li>\n");
      out.write("  <li>View an email to the logged in users, or all users</li>\n");
      out.write("  <li>Set email notification on for when a particular user logs in</li>\n");
      out.write("  <li>View a particular user's login sessions, the log of the pages that they\n");
      out.write("    have visited and a summary of the pages that they have visited</li>\n");
      out.write("  <li>Clear the logs</li>\n");
      out.write("</ul>\n");
      out.write("<p>Figure 2.38: Activity log<br>\n");
      out.write("  <img src=\"images/release/RN_33.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>Figure 2.39: Session details for a user<br>\n");
      out.write("  <img src=\"images/release/RN_34.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  Figure 2.40: Log of page hits for a user<br>\n");
      out.write("  <img src=\"images/release/RN_35.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  Figure 2.41: Summary of page hits for a user<br>\n");
      out.write("  <img src=\"images/release/RN_36.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("        <b>3. Catalog Aggregation</b><br>\n");
      out.write("</p>\n");
      out.write("<p>3.1 Image Feed Generalized to Binary Feed<br>\n");
      out.write("  The image feed type in 2.2 has now been generalized to binary feed since Trigo\n");
      out.write("  customers are aggregating and managing binary data that is more than images.\n");
      out.write("  This includes such things as PDF files, design documents in a variety of different\n");
      out.write("  formats.<br>\n");
      out.write("</p>\n");
      out.write("<p>3.2 Viewing a File in the Retrieved Files List<br>\n");
      out.write("  A view button is provided to quickly be able to look at the contents of a retrieved\n");
      out.write("  file in the aggregation console.</p>\n");
      out.write("<p>Figure 3.1: Aggregation console with view button<br>\n");
      out.write("  <img src=\"images/release/RN_37.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  3.3 Category Tree and Item-To-Category-Map Aggregations<br>\n");
      out.write("  Category tree and ICM aggregations are significantly faster in the Trigo 2.3\n");
      out.write("  release due to code optimizations. Sample benchmarks on loading the UNSPSC tree,\n");
      out.write("  which used to take 8 minutes are now less than 3 minutes.</p>\n");
      out.write("<p>Technical Note: Users no longer need to call saveCategoryOperation() in aggregation\n");
      out.write("  scripts. All category modifications are committed automatically in aggregation.<br>\n");
      out.write("</p>\n");
      out.write("<p>3.4 Errors and Warnings<br>\n");
      out.write("  With the 2.3 Release, errors and warnings are no longer printed as XML records,\n");
      out.write("  but one per line in the error and warnings file. This improves ease of use and\n");
      out.write("  diagnosis of problems.<br>\n");
      out.write("</p>\n");
      out.write("<p>3.5 Generation of Errored-Out Lines<br>\n");
      out.write("  One of the key features missed in 2.2 was the ability to separate the error\n");
      out.write("  and warning lines from the lines that were processed correctly. In 2.3, the\n");
      out.write("  system generates a link to a file that contains all the lines that caused errors\n");
      out.write("  in the aggregation. The following screen shot shows an aggregation schedule\n");
      out.write("  job screen with the bottom link being the lines that caused errors. The user\n");
      out.write("  can save that file, fix any issues and re-run the aggregation.</p>\n");
      out.write("<p>Figure 3.2: Aggregation job showing link to errored out lines<br>\n");
      out.write("  <img src=\"images/release/RN_38.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("        <b>4. Catalog Management</b><br>\n");
      out.write("</p>\n");
      out.write("<p>4.1 Catalog Views<br>\n");
      out.write("  One of the most important changes in 2.3 is the introduction of catalog views.\n");
      out.write("  Two new concepts are added:<br>\n");
      out.write("</p>\n");
      out.write("<p>1. Provide the administrator the ability to limit access to certain attributes.\n");
      out.write("  This ability is restricted at the role level, and the administrator can decide\n");
      out.write("  whether users of a particular role have no access, view only access, or view\n");
      out.write("  plus edit access to attributes of an item.<br>\n");
      out.write("  2. Provide the individual user the ability to set views on the attributes that\n");
      out.write("  he has been allowed access to. The individual user can decide what attributes\n");
      out.write("  he wants to see in item detail; item popup, item list and bulk edit screens.</p>\n");
      out.write("<p>Figure 4.1: Catalog Access Privilege Console<br>\n");
      out.write("  <img src=\"images/release/RN_39.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  4.2 Catalog Scripts<br>\n");
      out.write("  Trigo 2.3 introduces the concept of catalog scripts. A catalog script is a sequence\n");
      out.write("  of operations that the user specifies to be run at the time of item creation\n");
      out.write("  and edit. Catalog scripts provide another layer of functionality over the attribute\n");
      out.write("  level operations available via catalog specs. Now not only can the catalog manager\n");
      out.write("  specify validation patterns, validation rules and/or value rules for item attributes\n");
      out.write("  at the spec level, but also specify a script that is specific to a catalog for\n");
      out.write("  calculating attributes of an item, or performing other operations whenever an\n");
      out.write("  item is modified or added.</p>\n");
      out.write("<p>Note: There has been two catalog script types added: a Pre-Processing Script\n");
      out.write("  and Post-Processing Script. See Figure 4-2.<br>\n");
      out.write("</p>\n");
      out.write("<p>Figure 4.2: Catalog detail screen showing option to add catalog script<br>\n");
      out.write("  <img src=\"images/release/RN_58.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  4.3 Catalog Differences<br>\n");
      out.write("  The catalog differences functionality has been enhanced in 2.3.</p>\n");
      out.write("<p>When selecting the type of differences, a new option Unchanged has been added\n");
      out.write("  to the popup. This covers all the items that have not changed between the two\n");
      out.write("  versions.</p>\n");
      out.write("<p>Figure 4.3: New Unchanged option in catalog differences<br>\n");
      out.write("  <img src=\"images/release/RN_59.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("</p>\n");
      out.write("<p>Also, the results of the differences are displayed differently from before.</p>\n");
      out.write("<p>Figure 4.4: Catalog differences<br>\n");
      out.write("  <img src=\"images/release/RN_42.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>The user can access the list of items added, deleted, modified and unchanged\n");
      out.write("  by clicking on the view button.<br>\n");
      out.write("</p>\n");
      out.write("<p>4.4 Generalized Linked Catalogs<br>\n");
      out.write("  The master-child concept in 2.2, had been replaced by the more generalized concept\n");
      out.write("  of linked catalogs. Now it is possible to link any two catalog specs via any\n");
      out.write("  attribute. T");
      out.write("his allows for multiple links and the modeling of more complicated\n");
      out.write("  relationships between catalogs than were allowed in the master-child concept\n");
      out.write("  of 2.2.<br>\n");
      out.write("</p>\n");
      out.write("<p>4.5 Catalog Versions<br>\n");
      out.write("  In earlier releases, clicking on the Attributes button from the catalog console\n");
      out.write("  accessed catalog versions. This functionality is the same in the Trigo 2.3 release,\n");
      out.write("  with the following two changes:<br>\n");
      out.write("  1. The versions list does not include the number of items for each version for\n");
      out.write("  all versions.<br>\n");
      out.write("  2. Instead a Statistics button is available which displays more detailed information\n");
      out.write("  about a selected catalog version.</p>\n");
      out.write("<p>Figure 4.6: Status Details for a Particular Version<br>\n");
      out.write("  <img src=\"images/release/RN_45.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>The more detailed information for a particular catalog version includes besides\n");
      out.write("  the total item count, the unassigned and assigned items for each of the category\n");
      out.write("  trees associated with the catalog.<br>\n");
      out.write("</p>\n");
      out.write("<p>4.6 Rich Item Detail<br>\n");
      out.write("  The following screen shots show some of the richness now available in the item\n");
      out.write("  detail and other screens because of the enhancements to specs.</p>\n");
      out.write("<p>The first screen shows the concept of multiple valued attributes. For the item\n");
      out.write("  description, the spec specifies a minimum occurrence of three; so three values\n");
      out.write("  are available for input. Also, the Cost Table field is a grouped attribute made\n");
      out.write("  up of Buyer Category, Volume and Discount attributes.</p>\n");
      out.write("<p>The item detail screen now shows the parent nodes, as wide headers of a darker\n");
      out.write("  color, while all children of the group are bordered on the left by a bar of\n");
      out.write("  the same color but much narrower than before. This allows for specs that are\n");
      out.write("  7 or 8 levels deep that are still displayed on a page width of 1024 x 768.</p>\n");
      out.write("<p>Note: A Catalog item can be assigned as a unique key, which is unique to the\n");
      out.write("  specific catalog.</p>\n");
      out.write("<p><br>\n");
      out.write("  Figure 4.7: Item Detail Showing Multi-Value Attributes and Grouped Attributes<br>\n");
      out.write("  <img src=\"images/release/RN_46.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>Figure 4.8: Item Detail Showing Period and Sequence Types<br>\n");
      out.write("  <img src=\"images/release/RN_47.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  4.7 Enhancements to Item and Category Manipulation<br>\n");
      out.write("  Several enhancements have been made to the manipulation of items and categories.\n");
      out.write("  This includes bulk editing and adding of items, as well as cloning of individual\n");
      out.write("  and multiple items. Also, cloning of categories has been added.<br>\n");
      out.write("</p>\n");
      out.write("<p>4.8 Category Codes<br>\n");
      out.write("  Trigo supports the concept of categories having separate category codes and\n");
      out.write("  display names. For example, the UNSPSC tree has categories that are accessed\n");
      out.write("  via their code, and not their display names.</p>\n");
      out.write("<p>Whether a category tree uses a code or not is specified at category tree creation\n");
      out.write("  time and cannot be changed thereafter.</p>\n");
      out.write("<p>Figure 4.9: Category Tree Create and Option to Use Code<br>\n");
      out.write("  <img src=\"images/release/RN_48.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>Figure 4.10: Category Tree With Category Code Turned On<br>\n");
      out.write("  <img src=\"images/release/RN_49.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  4.9 Category Tree Rollback<br>\n");
      out.write("  Category trees can be rolled back to a particular version. If any category gets\n");
      out.write("  removed as a consequence of the rollback, items in that category are disassociated\n");
      out.write("  from the category. Category tree mappings are also affected similarly.</p>\n");
      out.write("<p>Figure 4.11: Category Tree Console With Rollback/Delete<br>\n");
      out.write("  <img src=\"images/release/RN_50.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>Figure 4.12: Category Tree Rollback Process<br>\n");
      out.write("  <img src=\"images/release/RN_51.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  4.10 Category Tree Delete<br>\n");
      out.write("  Category trees can now be deleted in the product. A category tree that is the\n");
      out.write("  primary category tree of a catalog cannot be deleted. This delete will remove\n");
      out.write("  all feeds/syndications that use this tree. The delete operation will also delete\n");
      out.write("  any category tree to category tree mappings, as well as disassociate all item\n");
      out.write("  mappings to this category tree from catalogs where this category tree was a\n");
      out.write("  secondary category tree.<br>\n");
      out.write("</p>\n");
      out.write("<p>4.11 Catalog Delete/Rollback<br>\n");
      out.write("  Catalog deletes and rollbacks now will also lock all category trees associated\n");
      out.write("  with the catalog.<br>\n");
      out.write("</p>\n");
      out.write("<p>4.12 Catalog Update Script<br>\n");
      out.write("  A catalog can now have a 'Catalog Update Script' as an attribute. When items\n");
      out.write("  are added/modified in the catalog, this script will be run on the set of items\n");
      out.write("  that have been added/modified. If the script modifies these items again, validation\n");
      out.write("  on the resulting values will be performed before the items are saved.<br>\n");
      out.write("</p>\n");
      out.write("<p>4.13 Aggregate Update<br>\n");
      out.write("  Aggregate update is now script based. The aggregate update console has been\n");
      out.write("  changed to let you specify a script instead of an expression, and a step has\n");
      out.write("  been added to schedule the aggregate update.<br>\n");
      out.write("</p>\n");
      out.write("<p>4.14 Enhanced Search Function<br>\n");
      out.write("  The search screen has been changed to allow users to save search parameters.\n");
      out.write("  When using the search screen from the catalog console, all the attributes of\n");
      out.write("  the catalog spec are viewable.<br>\n");
      out.write("</p>\n");
      out.write("<p>Figure 4.13: Enhanced Search Function<br>\n");
      out.write("  <img src=\"images/release/RN_60.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("</p>\n");
      out.write("<p>Underneath these attributes, along with the search button, they can see a text\n");
      out.write("  box labeled &quot;Name&quot; and a new button &quot;Save selected search parameters&quot;.\n");
      out.write("  If they enter a name in the text box and press the button, all attributes for\n");
      out.write("  which the &quot;Include&quot; checkbox is checked will be saved. The users can\n");
      out.write("  then go to the third step in the screen to select a set of saved search parameters.\n");
      out.write("  Once a particular set is selected, only the attributes saved in that set of\n");
      out.write("  search parameters is displayed on the screen.</p>\n");
      out.write("<p>Users can add more attributes to the search by selecting from the dropdowns\n");
      out.write("  for all attributes of the catalog selected and all catalogs linked to it. This\n");
      out.write("  is the case even when working with saved search parameters. Adding an attribute\n");
      out.write("  to the search criteria does not modify the saved search parameters unless the\n");
      out.write("  &quot;Save selected search parameters&quot; is pressed.</p>\n");
      out.write("<p>Note: If the name provided for the set of search parameters exists, its contents\n");
      out.write("  are updated with the current set.<br>\n");
      out.write("</p>\n");
      out.write("<p>4.15 Bookmark Catalog Search<br>\n");
      out.write("  One can bookmark the search page (and the selected catalog and search parameters)\n");
      out.write("  are remembered.<br>\n");
      out.write("</p>\n");
      out.write("      <p><b>5. Catalog Syndication</b><br>\n");
      out.write("  Several enhancements have been made to catalog syndication in 2.3. Several of\n");
      out.write("  these are around improving syndication of catalog differences.</p>\n");
      out.write("<p>Figure 5.1: Syndication Console<br>\n");
      out.write("  <img src=\"images/release/RN_52.gif\"> <br>\n");
      out.write("</p>\n");
      out.write("<p>The new types of syndications are as follows:</p>\n");
      out.write("<ul>\n");
      out.write("  <li>All items of a particular version syndicated</li>\n");
      out.write("  <li>Item differences between two versions syndicated</li>\n");
      out.write("  <li>Item differences between current and last syndication</li>\n");
      out.write("  <li>All binary files syndicated</li>\n");
      out.write("  <li>Binary file updates between two versions syndicated</li>\n");
      out.write("  <li>Binary file updates between current and last syndication<br>\n");
      out.write("  </li>\n");
      out.write("</ul>\n");
      out.write("<p>Figure 5.2: Different Types Of Syndications<br>\n");
      out.write("  <img src=\"images/release/RN_53.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  5.1 Lookup Table Version Selection<br>\n");
      out.write("  When syndicating, different versions can be selected from a defined lookup table.<br>\n");
      out.write("</p>\n");
      out.write("<p>5.2 Character Set Specification for Catalog Syndication<br>\n");
      out.write("  A character set can be specified at the time of creating new catalog syndication.</p>\n");
      out.write("<p>Figure 5.4: Character Set Selection<br>\n");
      out.write("  <img src=\"images/release/RN_61.gif\"> <br>\n");
      out.write("  <br>\n");
      out.write("  <br>\n");
      out.write("</p>\n");
      // Section 6 is only a link to a PDF beside this page; the three links after it lead to the
      // notes of earlier versions, with the labels printed as literals.
      out.write("      <p><b>6.0 <a href=\"Changes_in_Operations.pdf\">Changes\n");
      out.write("        in Scripting Operations</a></b><br>\n");
      out.write("\n");
      out.write("\n");
      out.write("<br>\n");
      out.write("<br>\n");
      out.write("<a href=help_release_notes_22.jsp><b><i>Release Notes for ");
      out.print("v2.2");
      out.write("</i></b></a>\n");
      out.write("<br>\n");
      out.write("<a href=help_release_notes_214.jsp><b><i>Release Notes for ");
      out.print("v2.1.4");
      out.write("</i></b></a>\n");
      out.write("<br>\n");
      out.write("<a href=help_release_notes_21.jsp><b><i>Release Notes for ");
      out.print("v2.1");
      out.write("</i></b></a>\n");
      out.write("<br>\n");
      out.write("      </p>\n");
      out.write("\n");
      out.write("\n");
      out.write("    </td>\n");
      out.write("  </tr>\n");
      out.write("</table>\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n\n            <p>&nbsp;</p>\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
 }
// Closes the Body span after the if/else, so it ends whichever branch ran.
ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(pageObjectId));

      out.write("\n\n");
      // Footer script: sPerformance first gets the client time elapsed since initialTime, and the
      // server time is appended below.
      out.write("<script>\n");
      out.write("if (null != initialTime)\n");
      out.write("{\n");
      out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
      out.write("}\n");

        // Timing failures are printed and swallowed so the footer and bottom row are still
        // written.
        try
        {
          timer.stop();
          // The same timer difference goes into the client string and into AustinPerformance under
          // this page id.
          out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
          AustinPerformance.update(pageObjectId, timer.getDiff());
        }
        catch(Throwable ex)
        {
          ex.printStackTrace();
        }
         

      out.write("\n");
      out.write("// alert(sPerformance);\n");
      out.write("</script>\n");
      out.write("\n");
 // The look's bottom row is the last visible markup before the body and html tags close.
 out.println(ctx.getGUIContext().getLook().displayBottomRow(pageObjectId)); 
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

    }
    catch (Throwable ee)
    {
      {
        
        // Default error output is a script sending the top window to the static error page. It is
        // built before the inner try, so it can still be printed if logging or trace formatting
        // fails.
        StringBuffer errorScript = new StringBuffer("<script language=\"JavaScript\">\n" +
                                      "top.document.location.href = \"" + Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + 
                                      "</script>\n");
                                      
        try
        {
          // Only exceptions that are not AustinException are logged to jsp.footer; an
          // AustinException goes straight to the error output.
          if (!(ee instanceof AustinException))
          {
            Logger.getLogger("jsp.footer").error("Not an AustinException",ee);
          }

          // The trace is shown only when the exception_visible setting is exactly true and
          // isAustin() is true; then UtilBean.showError with the full trace replaces the redirect
          // script.
          if ("true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin())
          {
            // The trace is captured through a PrintWriter into a character buffer that starts at
            // 1000 characters and grows as needed.
            CharArrayWriter caw = new CharArrayWriter(1000);
            PrintWriter eOut = new PrintWriter(caw);
            
            ee.printStackTrace(eOut);
            errorScript = new StringBuffer(UtilBean.showError(ctx, caw.toString()));
            eOut.close();
          }
          
        }
        catch (Throwable ignore)
        {
        }
        finally
        {
        // Printed in finally, so some error output is written even when logging or trace
        // formatting threw; that failure itself is ignored.
        out.println(errorScript);
        }
      }
        
    } finally {
    	
				// Settles the database context for every request that got past the login check:
				// cleanUp, close the Page span, start a transaction, dump the performance log,
				// then commit. The dump sits between useTransaction and commit, so any database
				// writes it makes through the context are committed here.
				try{
								
						ctx.getDBContext().cleanUp();
						
						// Closes the span opened under the same Page:: name after thread
						// registration, before the dump so the dump includes it.
						ctx.getPerfLog().end("Page::" + ctx.getPageURL(pageObjectId));
						
						ctx.getDBContext().useTransaction();
						
						ctx.getPerfLog().dump();
						
						ctx.getDBContext().commit();
						
						}	catch(Throwable e){
					
								// Any failure in the sequence is rolled back, printed and logged
								// under jsp.footer; it is not rethrown, so the page output stands.
								ctx.getDBContext().rollback();
								
								e.printStackTrace();
								
								Logger.getLogger("jsp.footer").error("Performance: rollback", e);
								
						
						}	finally {
    		
    								// The second cleanUp in finally leaves the context cleaned
    								// whether the commit succeeded or a rollback ran.
    								ctx.getDBContext().cleanUp();
    								
    						}
    						
    		  // unregister this page from the current thread
            FuzaoThread.unregisterThread();
							
					}


     // After the page has been written, a forward target still set in the GUI context takes over:
     // its parameters become a query string and the request is forwarded there.
     if(null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
     {
       // Starts empty, so with no parameters the stored forward URL is used as it is.
       StringBuffer strProps = new StringBuffer("");
       // Parameters come from a HashMap, so their order in the query string follows the map's
       // iteration order, not insertion order.
       HashMap hashProps = (HashMap) ctx.getGUIContext().getJSPForwardParams();
       if(null != hashProps && hashProps.size() > 0)
       {
         int iTempCount = 0;
         Set fb = hashProps.entrySet();
   
         for (Iterator iter = fb.iterator(); iter.hasNext();)
         {
           Map.Entry entry = (Map.Entry)iter.next();
           String pk = (String)entry.getKey();
           String pv = (String)entry.getValue();
           // The first pair gets ? and later pairs get &. Example: {a=1, b=2} gives ?a=1&b=2 or
           // ?b=2&a=1 depending on map order.
           if (iTempCount == 0)
           {
             strProps.append("?" + pk + "=" + pv + "");
           }
           else
           {
             strProps.append("&" + pk + "=" + pv + "");
           }
           iTempCount++;
         }
       }

       // Re-encodes the query string: its UTF-8 bytes are read back as ISO-8859-1 characters, so
       // ASCII text is unchanged and each non-ASCII character becomes two or more one-byte
       // characters, e.g. é (bytes C3 A9) becomes Ã followed by ©.
       String temp = new String(strProps.toString().getBytes("UTF-8"), "ISO8859-1");
       // The target is the stored forward URL followed by the query string.
       String fwdurl = ctx.getGUIContext().getJSPForwardURL() + temp;
       // Cleared before forwarding so the next request through this session context does not
       // forward again.
       ctx.getGUIContext().setJSPForwardURL(null);

	   // Drops the buffered page so only the forward target's output reaches the client.
	   out.clear();
	   pageContext.forward(fwdurl);
	   return;
     }


      out.write("\n");
      out.write("\n");
      out.write("\n");
      
    } catch (Throwable t) {
      // Last-resort handler: discards any buffered output and lets the page context apply the
      // container's error handling; it also covers failures from the context creation and login
      // steps, which lie outside the inner try.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Pops and releases every tag handler on the stack, then returns the page context to the
      // factory; the null check covers a failure before the factory was obtained.
      while (!_jspx_resourceStack.empty())
        ((Tag) _jspx_resourceStack.pop()).release();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }

}
