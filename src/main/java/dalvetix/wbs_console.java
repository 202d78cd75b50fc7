/*
 * Serves the web-service console page for the current company and handles delete requests posted
 * back to it. The page checks the session's login and page access, then renders HTML that lists
 * each web service with its name, description, protocol, transaction count and a delete button. A
 * session-scoped AustinContext, created on first use, carries security, locale, GUI, database and
 * performance state through every step. Control runs from authentication (forwarding to login if
 * invalid) through the access checks, the header and breadcrumb markup, the body or a no-privilege
 * warning, and then a footer that commits or rolls back the database context.
 */
package dalvetix;

import com.ibm.ccd.connectivity.common.WebService;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.db.QueryExec;
import common.enum_.gen.WebServiceProtocolEnum;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.gendb.GenWbsWbsWebservice;
import common.gendb.GenWbsWbsWebserviceTable;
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
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;

public class wbs_console extends HttpJspBase
  {

  /**
   * Page identifier used throughout the request: it picks the page URL, the access-check object
   * id, the activity-log entry, the menu for the breadcrumb, and the table and form targets, so
   * changing it re-targets every one of these together.
   */
  static int subMenu = ResourceList.PAGE_OBJ_WBS_CONSOLE;


   /**
    * Guards the one-time call to _jspx_init; it is read without a lock first and rechecked inside
    * synchronized(this), so only the first request pays for the lock.
    */
   private static boolean _jspx_inited = false;

/**
 * Runs once per servlet instance before the first request is served; the body is empty, so the
 * guard only records that it has run.
 */
public final void _jspx_init() throws JspException {
}

  /**
   * Handles one HTTP request end to end, and all request state lives in locals or the
   * session-scoped context. Any Throwable that escapes the inner page logic is passed to
   * handlePageException, and the page context is always released in the outer finally, including
   * after the early return for the login forward.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    Object page = null;
    JspWriter out = null;
    Object page1 = this;
    Object _jspx_out = null;
    // Holds tag handlers that must be released; the outer finally pops and releases every tag
    // still on it.
    Stack _jspx_tags = new Stack();
    try {
      // Double-checked initialisation: the second test inside the lock stops two threads that both
      // saw false from running _jspx_init twice.
      if (!_jspx_inited) {
        synchronized (this) {
          if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspxFactory = JspFactory.getDefaultFactory();
      ((ServletResponse)response).setContentType("text/html;charset=ISO-8859-1");
      // Creates the page context with session support, an 8192-character output buffer and
      // autoflush. The later out.clear() calls before forwarding work only while the buffer has
      // not yet been flushed to the client.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      out.write("<!--\n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Acme Inc.\n-->\n\n");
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
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      // These three headers together tell HTTP/1.0 and HTTP/1.1 browsers and proxies not to cache
      // the page, so each visit reloads the current list of web services.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
      ((ServletResponse) response).setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");
      Object ctx = null;
      int _jspx_eval_trigo_context_context_0 = 0;
      String _jspx_th_trigo_context_context_0_id = "ctx";
      String _jspx_th_trigo_context_context_0_class = "common.context.AustinContext";
      // Look up the session-scoped context bean, creating it on first use
      synchronized (session) {
        // Synchronizing on the session stops two concurrent requests from the same session from
        // each creating their own context and overwriting one another's attribute.
        ctx = (common.context.AustinContext) pageContext.getAttribute(_jspx_th_trigo_context_context_0_id, PageContext.SESSION_SCOPE);
        if (ctx == null) {
          _jspx_eval_trigo_context_context_0 = 1;
          try {
            // Beans.instantiate loads the class through this servlet's class loader and calls its
            // no-argument constructor; the new bean is stored back into session scope so later
            // requests reuse it.
            ctx = (common.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), _jspx_th_trigo_context_context_0_class);
          } catch (ClassNotFoundException exc) {
            // A missing class becomes an InstantiationException, which the outer catch passes to
            // handlePageException; any other creation failure is wrapped in a ServletException
            // that names the class.
            throw new InstantiationException(exc.getMessage());
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class " + _jspx_th_trigo_context_context_0_class, exc);
          }
          pageContext.setAttribute(_jspx_th_trigo_context_context_0_id, ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write("\n");
      FuzaoRequest req = new FuzaoRequest(request);
      // A non-null trigo_login parameter marks a login submission; only then is the context
      // re-initialised from the request's parameters.
      String sTrigoLogin = StringUtils.checkString(req.getParameter("trigo_login"), null);
      if (null != sTrigoLogin)
        ((AustinContext) ctx).initializeContextFromRequest(req);
      // When the security context is not valid, the user is sent to the login page and the rest of
      // the page is skipped.
      if (!((ISecurityAuthenticationHandler) ((AustinContext) ctx).getSecurityContext()).isValid())
      {
        // Remember where to return after login, then send the user to the login page
        String targetUrl = null;
        // A return URL is kept only for the secure-invoker page or for a login attempt. In every
        // other case null is stored, which clears any forward URL left over from an earlier
        // request.
        if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != sTrigoLogin)
          targetUrl = req.getRequestURI() + "?" + req.getQueryString();
        ((AustinContext) ctx).getGUIContext().setJSPForwardURL(targetUrl);
        out.write("\n");
        // Clears the markup already buffered above so that the forward sends only the login page's
        // output.
        out.clear();
        pageContext.forward(Tools.getURL(((AustinContext) ctx), ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
        // Returning here skips the page body, but the outer finally still runs and releases the
        // page context.
        return;
      }
      else
      {
        try
        {
          // Registers this page URL for the current thread; the matching unregisterThread call
          // sits in the finally block further down, so it runs even when rendering fails.
          FuzaoThread.registerJSP(((AustinContext) ctx).getPageURL(subMenu));
          ((AustinContext) ctx).getPerfLog().reset();
          ((AustinContext) ctx).getPerfLog().begin("Page::" + ((AustinContext) ctx).getPageURL(subMenu));
          // Access is denied when the user lacks the page's "<pageId>__view" action, unless the
          // page is one of the listed exempt pages such as no-privilege, sign-out, renderer or
          // item-workflow-step.
          boolean isInvalidAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT && !((ISecurityAccessHandler) ((AustinContext) ctx).getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(((AustinContext) ctx).getPageId(subMenu) + "__view")) && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY && subMenu != ResourceList.PAGE_OBJ_RENDERER && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
          boolean isAustinOnlyDenied = ((AustinContext) ctx).getPageAustinOnlyFlag(subMenu) && !((AustinContext) ctx).isAustin();
          // Page ids that begin with "HELP_" (indexOf returns 0) are never marked invalid, even
          // when either access check fails. Marking the context invalid switches the body below to
          // the no-privilege warning.
          if ((isInvalidAccess || isAustinOnlyDenied) && ((AustinContext) ctx).getPageId(subMenu).indexOf("HELP_") != 0)
          {
            ((AustinContext) ctx).setValid(false);
          }
          ((AustinContext) ctx).getGUIContext().setCurrentSubMenu(subMenu);
          // Company whose web services are listed; it is also the company written to the activity
          // log when isAustin() is true.
          int companyId = ((AustinContext) ctx).getCompanyId();
          out.write("\n\n");
          out.write("\n");
          out.write("\n");
          out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Inc.\n--> \n");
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
          // When the GB18030_enabled setting is "on", an extra font-family style attribute is
          // placed into the popup cell markup printed by the show() script. When the setting is
          // off, the string stays empty and nothing is added.
          String gb18030_style = "";
          if ( Configuration.getValue("GB18030_enabled", "off").equals("on") )
          {
            gb18030_style = "style=\"font-family:\u5b8b\u4f53-18030\"";
          }   
          out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
          // The client-side show() renders the selected option's text in a popup. It shows the
          // popup once at zero width to read scrollWidth, hides it, and then shows it again at
          // that measured width near the pointer.
          out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by kroe, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
          out.print( gb18030_style );
          out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
          // Server-side timer; it is stopped after the body, and its difference is both written
          // into the page script and passed to AustinPerformance.update for this page.
          AustinTimer timer = new AustinTimer();
          // Splits the locale parameter on underscores into at most language, country and variant.
          // For example, "fr_CA" gives Locale("fr","CA",""), and "de" gives Locale("de","","").
          // The result replaces the session locale, so it lasts beyond this request.
          if (null != req.getParameter("locale"))
          {
            String strCompleteLoc = req.getParameter("locale"); 
            StringTokenizer strTokenLoc = new StringTokenizer(strCompleteLoc,"_");
            String strLanguage = ""; 
            String strCountry = "";
            String strVariant = "";
            if (strTokenLoc.hasMoreTokens())
            {
              strLanguage  = strTokenLoc.nextToken();
              if (strTokenLoc.hasMoreTokens())
              {
                strCountry =  strTokenLoc.nextToken();
                if(strTokenLoc.hasMoreTokens())
                strVariant =  strTokenLoc.nextToken();
              }
            }
            ((AustinContext) ctx).getLocaleContext().setLocale(new Locale(strLanguage,strCountry,strVariant));        
          }
          // Bit 0 of the user's log flag turns on activity logging. A flag of 3 (binary 11) logs
          // this page view, and a flag of 2 (binary 10) does not.
          if ((((IUserData) ((AustinContext) ctx).getSecurityContext()).getLogFlag() & 1) == 1)
          {
            int userId = ((IUserData) ((AustinContext) ctx).getSecurityContext()).getUserId();
            // A user for whom isAustin() is true is logged against the context's current company;
            // any other user is logged against the company on their own security record.
            int cid =  ((AustinContext) ctx).isAustin()?companyId:((IUserData) ((AustinContext) ctx).getSecurityContext()).getCompanyId();
            GenSecLogUseractivityTable.insert(((AustinContext) ctx), new GenSecLogUseractivity(userId, cid, subMenu, new Date()));
          }
          ((AustinContext) ctx).getLocalContext().setPage(subMenu);
          ((AustinContext) ctx).getPerfLog().begin("Page::Header::" + ((AustinContext) ctx).getPageURL(subMenu));
          // A display_look parameter rebuilds the GUI look before any styled markup is printed, so
          // the new look's stylesheet below already applies.
          if (null != req.getParameter("display_look"))
          {
            ((AustinContext) ctx).getGUIContext().buildLook(req.getParameter("display_look"));
          }
          out.write("\n\n<html ");
          // Right-to-left locales get dir="RTL" on the html element, so the whole page lays out
          // right to left.
          if (LocaleUtils.isBidiRegion(((AustinContext) ctx).getLocaleContext().getLocale()))
          {
            out.write(" dir=\"RTL\" ");
          }
          out.write(">\n<head>\n<title>");
          out.print(Tools.displayTitle(((AustinContext) ctx), subMenu));
          out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
          out.print(Const.CHARSET_VALUE);
          out.write("\">\n\n");
          out.print(common.jspTools.UtilBean.getHeadFont());
          out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
          out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
          out.write("\n\n");
          out.print(((AustinContext) ctx).getGUIContext().getLook().getStyleSheet());
          out.write("\n\n");
          out.print(common.jspTools.UtilBean.getAppFont(((AustinContext) ctx)));
          out.write("\n\n");
          // Session-keepalive timing in seconds, defaulting to 1800. The warning fires one sixth
          // of the interval before expiry: with 1800, reset_interval is 300, the script timer is
          // (1800-300)*1000 = 1500000 ms, and the message argument is 300/60 = "5" minutes.
          int max_inactive = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
          int reset_interval = max_inactive/6;
          // The client-side functions compare the time since the last post with the same
          // threshold. Once it is reached, they ask the user to confirm and then submit a hidden
          // form to /blank.jsp to keep the session alive. Otherwise they re-arm the timer for the
          // remaining time.
          out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
          out.print((max_inactive - reset_interval)*1000);
          out.write(")\n        {\n            if (window.confirm(\"");
          out.print(((AustinContext) ctx).getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {reset_interval/60 + ""}));
          out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
          out.print((max_inactive - reset_interval)*1000);
          out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
          out.print((max_inactive - reset_interval)*1000);
          out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
          out.print((max_inactive - reset_interval)*1000);
          out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
          out.print(((AustinContext) ctx).getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {reset_interval/60 + ""}));
          out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
          out.print((max_inactive - reset_interval)*1000);
          out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
          out.print((max_inactive - reset_interval)*1000);
          // Script for IE4 uses a hidden iframe plus a form that targets it. Other browsers
          // instead open a small popup window that holds the form and its confirm script.
          out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
          out.print((max_inactive - reset_interval)*1000);
          out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
          out.print((max_inactive - reset_interval)*1000);
          out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
          out.print(common.jspTools.UtilBean.getToolbarPos(((AustinContext) ctx)));
          out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
          // Build the breadcrumb path by walking up the menu hierarchy
          StringBuffer sPathHtml = new StringBuffer();
          // The breadcrumb is built from the leaf outward: sPathRows starts as the current page's
          // name without a link, and each ancestor is placed in front of it.
          StringBuffer sPathRows = new StringBuffer();
          TopMenu2 menu = ((AustinContext) ctx).getMenu(subMenu);
          IColorScheme colorScheme = ((AustinContext) ctx).getGUIContext().getColorScheme(menu.getColorSchemeName());
          sPathHtml.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
          sPathRows.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
          sPathRows.append("<b><font color='#111111'>");
          sPathRows.append(menu.getMainPageName(((AustinContext) ctx)));
          sPathRows.append("</font></b></td>");
          // For a chain Leaf→Mid→Root, the loop first prepends a linked "Mid" cell and a
          // separator, then a linked Root cell and a separator, so the result reads Root › Mid ›
          // Leaf.
          while (menu.getParentMenu() != null)
          {
            menu = menu.getParentMenu();
            // The topmost menu, which has no parent, shows its menu name; intermediate menus show
            // the name of their main page.
            String strMenu = menu.getParentMenu() == null
                              ? menu.getName()
                              : menu.getMainPageName(((AustinContext) ctx));
            // Prepending works by saving the rows built so far, starting a new buffer with the
            // ancestor cell and separator, and then appending the saved rows after them.
            StringBuffer tempPathRows = sPathRows;
            sPathRows = new StringBuffer();
            sPathRows.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
            sPathRows.append(((AustinContext) ctx).getPageURL(menu.getMainPageId()));
            sPathRows.append("'><b><font color='#111111'>");
            sPathRows.append(strMenu);
            sPathRows.append("</font></b></a></td>");
            sPathRows.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(((AustinContext) ctx)) + "</td>");
            sPathRows.append(tempPathRows);
          }
          sPathHtml.append(sPathRows);
          sPathHtml.append("</tr></table>");
          out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
          // Only pages flagged as addable register a bookmark. The link markup is passed into the
          // left frame's LastVisitedModule when the frame chain top.frames[0].frames[0].frames[0]
          // exists, and the script does nothing when any frame is missing.
          if (((AustinContext) ctx).getPageAddFlag(subMenu))
          {
            String bookmarkLink = new StringBuffer()
                        .append("<a class=popupMenu target=rightframe href=\"")
                        .append(((AustinContext) ctx).getPageURL(subMenu))
                        .append("\">")
                        .append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">")
                        .append(((AustinContext) ctx).getPageTitle(subMenu))
                        .append("</td></a>")
                        .toString();
            out.write("\n   page_bookmark_mylinks_submenu_id = '");
            out.print(((AustinContext) ctx).getPageId(subMenu));
            out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
            out.print(subMenu);
            out.write("', '");
            // The link markup contains quotes, so it is escaped to fit inside the single-quoted
            // JavaScript argument.
            out.print(StringUtils.escapeForJS(bookmarkLink));
            out.write("');\n           }\n        }\n    }\n");
          }
          out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
          // Places the finished breadcrumb table into the parent window's path_of_active_page
          // element. Its hand-written attributes use single quotes so that they fit inside the
          // double-quoted script string.
          out.print(sPathHtml.toString());
          out.write("\";\n    }\n}\n\n</script>\n\n");
          // Hidden fields expose the numeric page id and the page's string id to scripts on the
          // page.
          out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
          out.println("<input type=hidden name=pageStr value='" + ((AustinContext) ctx).getPageId(subMenu) + "'>");
          ((AustinContext) ctx).getPerfLog().end("Page::Header::" + ((AustinContext) ctx).getPageURL(subMenu));
          ((AustinContext) ctx).getPerfLog().begin("Page::Body::" + ((AustinContext) ctx).getPageURL(subMenu));
          // Renders the console only when the access checks above left the context valid; the else
          // branch shows a warning instead.
          if (((AustinContext) ctx).isValid())
          {
            {
              // Provides localized synchronisation-failure and item-modified messages to client
              // scripts as properties of the SMARTRENDERER object.
              out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
              out.print(StringUtils.escapeForJS(((AustinContext) ctx).getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
              out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
              out.print(StringUtils.escapeForJS(((AustinContext) ctx).getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
              out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
            }
            // Each script function fills the hidden fields of one of the forms printed below and
            // submits it: view messages, edit, delete, or add with wbsId -1.
            out.write("\n\n\n<script language=\"JavaScript\">\n\nfunction submit_view_messages(wbs_id)\n{\n    document.wbs_messages.doit.value = \"view\";\n    document.wbs_messages.srch_by_wbs_id.value = wbs_id;\n    document.wbs_messages.submit();\n    return true;\n}\n\n\nfunction submit_edit_wbs(wbs_id)\n{\n    document.wbs_detail_form.doit.value = \"edit\";\n    document.wbs_detail_form.wbsId.value = wbs_id;\n    document.wbs_detail_form.submit();\n    return true;\n}\n\nfunction submit_wbs_delete_form(wbs_id)\n{\n    document.wbs_delete_form.wbs_id.value = wbs_id;\n    document.wbs_delete_form.submit();\n    return true;\n}\n\nfunction submit_add_wbs()\n{\n    document.wbs_detail_form.doit.value = \"add\";\n    document.wbs_detail_form.wbsId.value = -1;\n    document.wbs_detail_form.submit();\n    return true;\n}\n</script>\n\n");
            // A missing doit defaults to "-1", and a missing or non-numeric wbs_id defaults to -1,
            // so an ordinary page load matches neither delete nor any service.
            String doit = StringUtils.checkString(req.getParameter("doit"), "-1");
            int wbsId = StringUtils.checkInt(req.getParameter("wbs_id"), -1);
            // A delete runs only when the posted id matches one of the current company's web
            // services. An id from another company, or -1, finds no match and deletes nothing.
            if ("delete".equals(doit))
            {
              GenWbsWbsWebservice[] companyWebservices = GenWbsWbsWebserviceTable.getByCompany(((AustinContext) ctx), ((AustinContext) ctx).getCompanyId());
              for (int j = 0; j < companyWebservices.length; j++)
              {
                // Both ids are turned into strings before they are compared, so the match depends
                // on their decimal text. The loop stops after the first match.
                if (String.valueOf(companyWebservices[j].getId()).equals(String.valueOf(wbsId)))
                {
                  WebService.getWebServiceById((AustinContext)ctx, wbsId).delete();
                  break;
                }
              }
            }
            // backTo comes from the incoming request. backTo_0 adds a link back to this console,
            // so the detail and transaction pages it is embedded in can return here, while the
            // delete form posts back carrying the original backTo.
            BackLink backTo = new BackLink(req);
            BackLink backTo_0 = backTo.addNewLink(Tools.getURL(((AustinContext) ctx), subMenu), 
                                               ((AustinContext) ctx).getMessage(ResourceList.WBS_INFO_WEB_SERVICE_CONSOLE).toString(), "");
            ButtonList buttonList = new ButtonList();
            // The add button runs submit_add_wbs(), which opens the detail page in add mode with
            // wbsId -1.
            buttonList.addButton(
                common.jspTools.UtilBean.getSubmitButtonJS((AustinContext)ctx, ((AustinContext) ctx).getImage(ResourceList.COMMON_IMAGE_NEW_BUTTON_LONG),
                      ((AustinContext) ctx).getMessage(ResourceList.WBS_INFO_ADD_NEW_WEB_SERVICE).toString(),
                      "onclick='submit_add_wbs() ; return false'"
                      , true
                      ,((AustinContext) ctx).getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_NEW).toString()
                   )
           );    
            buttonList.addButton((AustinContext) ctx, backTo);
            // Five column headers, the last blank for the delete-button column. The same array is
            // later refilled with each row's cell contents.
            String[] tableButtons = new String[]{((AustinContext) ctx).getMessage(ResourceList.WBS_INFO_NAME).toString(),
                                                 ((AustinContext) ctx).getMessage(ResourceList.WBS_INFO_DESCRIPTION).toString(),
                                                 ((AustinContext) ctx).getMessage(ResourceList.WBS_INFO_PROTOCOL).toString(),
                                                 ((AustinContext) ctx).getMessage(ResourceList.WBS_INFO_TRANSACTIONS).toString(),
                                                 ""};
            String[] tableColumnNames = new String[tableButtons.length];
            boolean[] tableSortColumns = { true, true, true, true, true, true, true };
            // The table is sized to the header count, has the column-sort flags set on it, is
            // configurable, sorts by name (column 0) by default and shows a message when it has no
            // rows.
            TableBean tableBean = new TableBean(req, ((AustinContext) ctx), subMenu,
                                        ((AustinContext) ctx).getMessage(ResourceList.WBS_INFO_WEB_SERVICE_CONSOLE).toString(), 
                                        tableButtons.length, tableButtons, null, "");
            tableBean.setMsgIfEmpty(((AustinContext) ctx).getMessage(ResourceList.WBS_INFO_NO_WEB_SERVICES_FOUND).toString());
            tableBean.setSortColumns(tableSortColumns);
            tableBean.setConfigurable(true);
            tableBean.setDefaultSortColumn(0);
            // The list is fetched after any delete above, so a service deleted in this request no
            // longer appears in the table.
            GenWbsWbsWebservice[] wbsWebserviceArray = GenWbsWbsWebserviceTable.getByCompany(((AustinContext) ctx), ((AustinContext) ctx).getCompanyId());
            for (int i = 0; i < wbsWebserviceArray.length; i++)
            {
              // The service name is HTML-escaped before it is placed inside the edit link; the id
              // is embedded in the onClick call.
              tableButtons[0] = "<a href='' onClick='submit_edit_wbs(\"" + wbsWebserviceArray[i].getId() + "\"); return false'>" 
                         + StringUtils.escapeForHTML(wbsWebserviceArray[i].getName()) 
                         + "</a>";
              tableButtons[1] = StringUtils.escapeForHTML(wbsWebserviceArray[i].getDesc());
              // SOAP-over-HTTP services get a protocol icon. Every protocol, whether or not it has
              // an icon, is followed by a non-breaking space and its stored value.
              if (WebServiceProtocolEnum.SOAP_HTTP_ENUM.db.equals(wbsWebserviceArray[i].getProtocol()))
              {
                tableButtons[2] =  ((AustinContext)ctx).getImageString(ResourceList.NEWLOOK_IMAGE_MSG_PROTOCOL_HTTP, -1, -1, "absmiddle");
              }
              else
              {
                tableButtons[2] = "";
              }
              tableButtons[2] += "&nbsp;" + wbsWebserviceArray[i].getProtocol();
              // Runs one count query per listed service to fill the transactions column, so the
              // number of queries grows with the number of services.
              int numberOfTx = QueryExec.getTransactionCountForWbs((AustinContext) ctx, wbsWebserviceArray[i].getId(), ((AustinContext) ctx).getCompanyId()); 
              // Clicking the count opens the transaction console filtered to this service through
              // the wbs_messages form.
              tableButtons[3] = "<a href='' onClick='submit_view_messages(\"" + wbsWebserviceArray[i].getId() + "\"); return false'>" 
                         + numberOfTx
                         + "</a>";
              tableButtons[4] = common.jspTools.UtilBean.getSubmitButtonJS((AustinContext)ctx, ((AustinContext) ctx).getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON),
                                   ((AustinContext) ctx).getMessage(ResourceList.WBS_INFO_DELETE_WEB_SERVICE).toString(), "onclick='submit_wbs_delete_form(\"" + wbsWebserviceArray[i].getId() + "\") ; return false'", true
                        ,null
                        );
              tableBean.addRow(tableButtons);
            }
            // Prints the table once every row is added, with sorting and layout handled by
            // TableBean.
            out.println(tableBean.displayTable());
            out.write("\n\n");
            out.print(((AustinContext) ctx).getGUIContext().getLook().getScroller(subMenu, buttonList));
            out.write("\n");
            out.print(buttonList);
            // Three hidden forms follow, each submitted by one script function above: the
            // transaction console, the detail page, and a repost to this page that carries
            // doit=delete.
            out.write("\n\n\n<form method=post name=wbs_messages action='");
            out.print(Tools.getURL(((AustinContext) ctx), ResourceList.PAGE_OBJ_TRANSACTION_CONSOLE));
            out.write("'>\n<input type=hidden name=doit>\n<input type=hidden name=srch_by_wbs_id>\n");
            out.print(backTo_0.getIntoForm());
            out.write("\n</form>\n\n\n<form method=post name=wbs_detail_form action='");
            out.print(Tools.getURL(((AustinContext) ctx), ResourceList.PAGE_OBJ_WBS_DETAIL));
            out.write("'>\n<input type=hidden name=doit>\n<input type=hidden name=wbsId>\n");
            out.print(backTo_0.getIntoForm());
            out.write("\n</form>\n\n<form method=post name=wbs_delete_form action='");
            out.print(Tools.getURL(((AustinContext) ctx), subMenu));
            out.write("'>\n<input type=hidden name=doit value=delete>\n<input type=hidden name=wbs_id>\n");
            out.print(backTo.getIntoForm());
            out.write("\n</form>\n\n\n\n");
            // Prints TableBean's own form for this page, submitted with the request.
            out.print(TableBean.displayForm((AustinContext) ctx, req, subMenu));
            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n\n<!-- start footer -->\n\n");
          }
          else
          {
            // When access was denied, the page shows a warning paragraph instead of the console.
            // The context's valid flag is then set back to true so the next request is checked
            // afresh.
            out.println(((AustinContext) ctx).getGUIContext().getLook().startParagraph(subMenu,"Warning",-1));
            out.println("You do not have privilege to access this page.<br>");
            out.println(((AustinContext) ctx).getGUIContext().getLook().endParagraph());
            ((AustinContext) ctx).setValid(true);
          }
          ((AustinContext) ctx).getPerfLog().end("Page::Body::" + ((AustinContext) ctx).getPageURL(subMenu));
          // Client timing runs from initialTime, set at the top of the page, to this point in
          // parsing; the server time is appended to the same sPerformance string.
          out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
          // Timing failures are only printed, so a problem with performance reporting never sends
          // the page to the error handler.
          try
          {
            timer.stop();
            out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
            AustinPerformance.update(subMenu, timer.getDiff());
          }
          catch (Throwable t)
          {
            t.printStackTrace();
          }
          out.write("\n// alert(sPerformance);\n</script>\n\n");
          // Bottom row from the current look, printed before the closing body and html tags.
          out.println(((AustinContext) ctx).getGUIContext().getLook().displayBottomRow(subMenu));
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
        catch (Throwable t1)
        {
          // Because part of the page may already have been sent, an error is reported by a script
          // that moves the top window to the static error page, not by a forward.
          String errorHtml = "<script language=\"JavaScript\">\n" + 
                             "top.document.location.href = \"" + Tools.getURL(((AustinContext) ctx), ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                             "</script>\n";
          try
          {
            // Only exceptions outside the application's AustinException type are logged here.
            if (!(t1 instanceof AustinException))
            {
              Logger.getLogger("jsp.footer").error("Not an AustinException",t1);
            }
            // When exception_visible is "true" and isAustin() is true, the stack trace is written
            // into a buffer and shown in the page in place of the redirect script.
            if ("true".equals(Configuration.getValue("exception_visible","")) && ((AustinContext) ctx).isAustin())
            {
              CharArrayWriter caw = new CharArrayWriter(1000);
              PrintWriter pw = new PrintWriter(caw);
              t1.printStackTrace(pw);
              errorHtml = UtilBean.showError(((AustinContext) ctx), caw.toString());
              pw.close();
            }     
          }
          catch (Throwable t2)
          {
          }
          finally
          {
            // The finally ensures that some error markup is printed even if building the detailed
            // version throws; the empty catch above then discards that second failure.
            out.println(errorHtml);
          }
        }
        finally
        {
          // Closing sequence: clean up the database context, end the page timer, run the
          // performance-log dump inside a transaction and commit it. On failure the work is rolled
          // back and logged, and the context is cleaned up in every case.
          try
          {
            ((AustinContext) ctx).getDBContext().cleanUp();
            ((AustinContext) ctx).getPerfLog().end("Page::" + ((AustinContext) ctx).getPageURL(subMenu));
            ((AustinContext) ctx).getDBContext().useTransaction();
            ((AustinContext) ctx).getPerfLog().dump();
            ((AustinContext) ctx).getDBContext().commit();
          }
          catch (Throwable t)
          {
            ((AustinContext) ctx).getDBContext().rollback();
            t.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback",t);
          }
          finally
          {
            ((AustinContext) ctx).getDBContext().cleanUp();
          }
          // Pairs with registerJSP above; it runs whether the page body succeeded or failed.
          FuzaoThread.unregisterThread();
        }
        // A forward URL set on the GUI context during this request, for example by code called
        // from the page, is followed after rendering, with its stored parameters added as a query
        // string.
        if (null != ctx && null != ((AustinContext) ctx).getGUIContext()
            && ((AustinContext) ctx).getGUIContext().isJSPForwardSet())
        {
          StringBuffer strParams = new StringBuffer("");
          HashMap hm = ((AustinContext) ctx).getGUIContext().getJSPForwardParams();
          if (null != hm && hm.size() > 0)
          {
            // Parameters are joined in HashMap iteration order: {a=1, b=2} gives "?a=1&b=2", and
            // the first entry takes "?" while the rest take "&".
            int paraCount = 0;
            Set theKeys = hm.entrySet();
            Iterator iKeys = theKeys.iterator();
            while (iKeys.hasNext())
            {
              Map.Entry entry = (Map.Entry) iKeys.next();
              String key = (String) entry.getKey();
              String value = (String) entry.getValue();
              if (paraCount == 0)
              {
                strParams.append("?" + key + "=" + value + "");
              }
              else
              {
                strParams.append("&" + key + "=" + value + "");
              }
              paraCount++;
            }
          }
        // The forward URL is cleared from the context right after it is read, so a later request
        // does not forward to it again.
        String strForwardUrl = ((AustinContext) ctx).getGUIContext().getJSPForwardURL() + new String(strParams.toString().getBytes("UTF-8"),"ISO8859-1");
        ((AustinContext) ctx).getGUIContext().setJSPForwardURL(null);
        // Discards the rendered page so the forward target's output replaces it.
        out.clear();
        pageContext.forward(strForwardUrl);
        }
        else
        {
          out.write("\n");
          out.write("\n");
          out.write("\n");
        }
      }
    } catch (Throwable t) {
        // Errors that escape the page logic clear any buffered output and are passed to
        // handlePageException.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
    } finally 
    {
      while (!_jspx_tags.empty()) ((Tag) _jspx_tags.pop()).release();
      // Returns the page context to the factory even on the early return for the login forward and
      // on errors.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
