/*
 * Serves an authenticated HTML page that lists links to category tree map subpages. _jspService
 * gets or creates the session-scoped AustinContext and forwards unauthenticated users to the login
 * page. Otherwise it checks view privileges, writes the header (session-timeout scripts,
 * breadcrumb, left-frame bookmark) and then one paragraph for each subpage the user may view. The
 * static subMenu id keys the page URL, id, title, menu and performance lookups on the context.
 * Thread registration, the perf log and the DB context are opened in the authenticated branch and
 * closed in its finally block. After that, any forward URL stored on the GUI context is followed.
 */
package cynetra;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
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
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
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
 * Per-request state lives in locals and in the session's AustinContext; the only fields are the
 * static page id and the one-time init flag.
 */
public class category_tree_map_parent extends HttpJspBase
{
  /**
   * Page id passed to every ctx page lookup (URL, id, title, menu, flags), to the view-privilege
   * check, to the user-activity log row and to AustinPerformance.update.
   */
  static int subMenu = ResourceList.PAGE_OBJ_CATEGORY_TREE_MAP_PARENT;

  /**
   * Becomes true after the first _jspx_init call, so later requests skip the synchronized block
   * below.
   */
  private static boolean _jspx_inited = false;

  /**
   * Has no body; _jspService calls it at most once, guarded by _jspx_inited.
   */
  public final void _jspx_init() throws JspException
  {
  }

  /**
   * Writes the whole page to the JspWriter, or returns early after forwarding to the login page or
   * to a forward URL stored on the GUI context.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException
  {
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;
    AustinContext ctx;
    int sessionflag = 0;
    Stack tag_stack = new Stack();


    try
    {

      // The flag is tested once outside and once inside the lock, so only the first request pays
      // for synchronization and init runs a single time.
      if (!_jspx_inited)
      {
        synchronized (this)
        {
          if (!_jspx_inited)
          {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }

      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments: no error page, session required, an 8192-character buffer and autoflush. The
      // buffer lets out.clear() before a forward discard the short output written so far.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      // Written before authentication is checked; the login forward below clears it from the
      // buffer.
      out.write("<!---- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n -- restricted by GSA ADP Schedule Contract with Acme Ltd.\n-->\n\n");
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

      //
      //  Disable caching of the page.
      //

      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");

      // Replaces the ISO-8859-1 content type set above with the configured charset, the same value
      // the meta tag in the head announces.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

      out.write("\n");

      //
      //  Context
      //
      synchronized (session)
      {
        // Locking on the session keeps two concurrent requests of one session from each creating
        // and storing their own context.
        ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null)
        {
          sessionflag = 1;
          try
          {
            // A ClassNotFoundException is rethrown as InstantiationException and any other failure
            // as ServletException; both reach the outer catch and handlePageException.
            ctx = (AustinContext)Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
          }
          catch (ClassNotFoundException exc)
          {
            throw new InstantiationException(exc.getMessage());
          }
          catch (Exception exc)
          {
            throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }

      out.write("\n");

      FuzaoRequest fuzao_request = new FuzaoRequest(request);

      String trigo_login = null; 
      // Any non-null trigo_login value makes the context re-initialize itself from the request
      // before the authentication check reads it.
      trigo_login = StringUtils.checkString(fuzao_request.getParameter("trigo_login"), null); 
      if ((null != trigo_login))
      {
        ctx.initializeContextFromRequest(fuzao_request);
      }
      //
      // Check for a valid authentication Session.
      //
      ISecurityAuthenticationHandler securityContext = (ISecurityAuthenticationHandler)ctx.getSecurityContext();
      // When authentication is invalid, the page content is skipped entirely and the request goes
      // to the login page.
      boolean bvalid = securityContext.isValid();

      if (!bvalid)
      {
        String jsp_url = null; 
        // The current URL plus query string is kept as the return target only for the secure
        // invoker page or a trigo_login request; in every other case null is passed to
        // setJSPForwardURL.
        if ((subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER) || (null != trigo_login))
          jsp_url = fuzao_request.getRequestURI() + "?" + fuzao_request.getQueryString(); 
        ctx.getGUIContext().setJSPForwardURL(jsp_url); 

        // Forward to the login page
        {
          out.write("\n");
          // Discards the buffered output so the login page starts a clean response; the return
          // skips all later rendering and cleanup code.
          out.clear(); 
          pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + ""); 
          return;
        }
      }
      else
      {
        // Valid authentication exists.
        try
        {
          // Paired with FuzaoThread.unregisterThread in the finally block below, which runs even
          // when rendering throws.
          FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
          //
          //  Track JSP performance
          //
          ctx.getPerfLog().reset();

          // Opens the outer "Page::" timing section, which the finally block closes before dumping
          // the perf log.
          ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

          //
          // Validating access method for context (user) - verify that the user has
          // "view" privileges for every jsp page they may view.
          //
          boolean noViewAccess = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) && !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"));

          // A denied view is lifted for a few listed pages; for example, when subMenu equals
          // PAGE_OBJ_RENDERER, noViewAccess ends up false.
          if (noViewAccess)
            // Pages that are exempt from the view check
          {
            noViewAccess = subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY;
            noViewAccess = (noViewAccess) && (subMenu != ResourceList.PAGE_OBJ_RENDERER);
            noViewAccess = (noViewAccess) && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP);
            noViewAccess = (noViewAccess) && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
          }

          //
          // For AustinOnly Page, we only allow Austin.
          //
          boolean austinOnlyDenied = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

          // Denial does not stop rendering: it only marks the context invalid, the header is still
          // written, and the body prints a warning instead of content. A page id beginning with
          // "HELP_" (indexOf returns 0) keeps the context valid.
          if ((noViewAccess) || (austinOnlyDenied))
          {
            if (ctx.getPageId(subMenu).indexOf("HELP_") == 0)
            {
              // Help pages stay accessible
            }
            else
            {
              ctx.setValid(false);
            }
          }

          ctx.getGUIContext().setCurrentSubMenu(subMenu);
          // Used by the activity log below, where Austin users are logged under this context
          // company instead of their own.
          int companyId = ctx.getCompanyId();

          out.write("\n\n");
          out.write("\n");
          out.write("\n");
          out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Ltd.\n--> \n");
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

          // Defaults to "off"; only the exact value "on" adds a GB18030 font-family style to the
          // popup cell written by the show() script.
          String Value = Configuration.getValue("GB18030_enabled", "off");
          String style = "";
          if (Value.equals("on"))
          {
            style = "style=\"font-family:宋体-18030\"";
          }
          out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
          // The client show() popup displays the selected option's text. It is first shown at zero
          // size only to measure scrollWidth, then shown again with that width at the mouse
          // offset.
          out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by rroe, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
          out.print(style);
          out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

          // Server-side timer for this page; it is stopped after the body, and its elapsed
          // milliseconds go into the client script and into AustinPerformance.
          AustinTimer austinTimer = new AustinTimer();

          // The locale parameter splits on "_" into language, country and variant; extra tokens
          // are ignored. For example, "fr_CA" gives Locale("fr","CA","") and "de" gives
          // Locale("de","",""). StringTokenizer skips empty tokens, so "_US" gives language "US".
          if (null != fuzao_request.getParameter("locale"))
          {
            String tempLocale = fuzao_request.getParameter("locale");
            String langString = "";
            String countryString = "";
            String variantString = "";

            // locale parameter has the form language_country_variant
            StringTokenizer tokenizer = new StringTokenizer(tempLocale, "_");
            if (tokenizer.hasMoreTokens())
            {
              langString = tokenizer.nextToken();
            }
            if (tokenizer.hasMoreTokens())
            {
              countryString = tokenizer.nextToken();
              if (tokenizer.hasMoreTokens())
              {
                variantString = tokenizer.nextToken();
              }
            }

            ctx.getLocaleContext().setLocale(new Locale(langString, countryString, variantString));
          }

          IUserData iud = (IUserData)ctx.getSecurityContext();
          // Only bit 0 of the log flag enables the activity row; a flag of 3 logs and a flag of 2
          // does not.
          if ((iud.getLogFlag() & 1) == 1) // log flag
          {
            int userId = iud.getUserId();
            int iCompanyId = ctx.isAustin() ? companyId : iud.getCompanyId();
            GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, iCompanyId, subMenu, new Date()));
          }

          // Local Context pattern manipulation
          ctx.getLocalContext().setPage(subMenu);

          // Header timing section, closed just before the body section opens.
          ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
          {
            //
            // Builds a new GUI look from the request parameter
            //
            if (null != fuzao_request.getParameter("display_look"))
            {
              // Rebuilding the look here must come before getLook() is used for the stylesheet and
              // paragraphs further down.
              ctx.getGUIContext().buildLook(fuzao_request.getParameter("display_look"));
            }

            // The dir attribute is added only when the locale context's locale is a bidi region,
            // so the whole page renders right to left.
            out.write("\n\n<html ");

            // For BIDI languages (like arabic or hebrew), the page is displayed Right to left
            //
            if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) 
              out.write(" dir=\"RTL\" "); 

            out.write(">\n<head>\n<title>");
            out.print(Tools.displayTitle(ctx, subMenu));
            out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
            out.print(Const.CHARSET_VALUE);
            out.write("\">\n\n");
            out.print(UtilBean.getHeadFont());
            out.write("\n<script src=\"/js/tools.js\"></script>\n\n");

            out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");

            out.write("\n\n");
            out.print(ctx.getGUIContext().getLook().getStyleSheet());
            out.write("\n\n");
            out.print(UtilBean.getAppFont(ctx));
            out.write("\n\n");
            // The timeout defaults to 1800 seconds when the setting is missing, and the warning
            // comes one sixth earlier. With 1800, alertInterval is 300, scripts fire at
            // (1800-300)*1000 = 1,500,000 ms after the last post, and the message shows 300/60 = 5
            // minutes. Integer division applies: with 100, alertInterval is 16 and the message
            // shows 0.
            int session_expire = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
            //1/6th of time before session expires, WARN the user.
            int alertInterval = session_expire / 6;

            out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print((session_expire - alertInterval) * 1000);
            out.write(")\n        {\n            if (window.confirm(\"");
            // The same minute count is passed as a string argument to the localized timeout
            // message for both client variants.
            out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{ alertInterval / 60 + "" }));
            out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((session_expire - alertInterval) * 1000);
            out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((session_expire - alertInterval) * 1000);
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print((session_expire - alertInterval) * 1000);
            out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
            out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{ alertInterval / 60 + "" }));
            out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((session_expire - alertInterval) * 1000);
            out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((session_expire - alertInterval) * 1000);
            // The client picks the hidden-iframe form (resetTrigoSessionIE4) when IE4 is true,
            // otherwise a small popup window; both re-arm their timer with the same computed
            // delay.
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((session_expire - alertInterval) * 1000);
            out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((session_expire - alertInterval) * 1000);
            out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
            out.print(UtilBean.getToolbarPos(ctx));
            out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

            // Build the breadcrumb path from the current menu up to the top menu
            StringBuffer path = new StringBuffer();
            // path holds the cells of the breadcrumb and path2 wraps them in a one-row table. The
            // current page starts as bold plain text with no link.
            StringBuffer path2 = new StringBuffer();
            TopMenu2 tempMenu = ctx.getMenu(subMenu);

            // The color scheme named by the current menu supplies the separator image placed
            // between breadcrumb cells.
            IColorScheme cs = ctx.getGUIContext().getColorScheme(tempMenu.getColorSchemeName());
            path2.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
            path.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
            path.append("<b><font color='#111111'>");
            path.append(tempMenu.getMainPageName(ctx));
            path.append("</font></b></td>");

            String temporary;

            // Each parent is prepended as a linked cell plus a separator. For menus A > B > C with
            // C current, the result reads A, separator, B, separator, C. The root uses its menu
            // name and intermediate levels use their main page name.
            while (tempMenu.getParentMenu() != null)
            {
              tempMenu = tempMenu.getParentMenu();
              String name;
              if (tempMenu.getParentMenu() == null)
              {
                // the top of the tree uses the menu name
                name = tempMenu.getName();
              }
              else
              {
                name = tempMenu.getMainPageName(ctx);
              }
              // Prepending works by copying the current text, starting a fresh buffer, writing the
              // new cell and then appending the copy.
              temporary = path.toString();
              path = new StringBuffer();
              path.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
              path.append(ctx.getPageURL(tempMenu.getMainPageId()));
              path.append("'><b><font color='#111111'>");
              path.append(name);
              path.append("</font></b></a></td>");
              path.append("<td valign='middle'>" + cs.getSeparatorImgTag(ctx) + "</td>");
              path.append(temporary);
            }
            path2.append(path);
            path2.append("</tr></table>");
            // The three bookmark variables stay empty unless the page add flag sets the submenu id
            // below.
            out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

            //
            //  Register the page as a link in the left frame
            //
            if (ctx.getPageAddFlag(subMenu))
            {
              // Bookmark link HTML for the left frame. It is JS-escaped when printed and handed to
              // addLink, keyed by subMenu, only when the nested frames and LastVisitedModule
              // instance exist.
              String s = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>";

              out.write("\n   page_bookmark_mylinks_submenu_id = '");
              out.print(ctx.getPageId(subMenu));
              out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
              out.print(subMenu);
              out.write("', '");
              out.print(StringUtils.escapeForJS(s));
              out.write("');\n           }\n        }\n    }\n");

            }

            // The parent window's path_of_active_page element receives the breadcrumb table. The
            // breadcrumb uses single-quoted attributes, which is what lets it sit in this
            // double-quoted script string.
            out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
            out.print(path2.toString());
            out.write("\";\n    }\n}\n\n</script>\n\n");
            // Hidden inputs expose the numeric page id and the page id string to client scripts on
            // the page.
            out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
            out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

          }
          // Header and body are timed as separate sections nested inside the outer "Page::"
          // section.
          ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
          ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

          {
            // An invalid context shows only a warning paragraph, then is set valid again so the
            // next page in the session starts unmarked.
            if (!ctx.isValid())
            {
              out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
              out.println("You do not have privilege to access this page.<br>");
              out.println(ctx.getGUIContext().getLook().endParagraph());
              ctx.setValid(true);
            }
            else
            {

              // The SMARTRENDERER object carries two localized messages, each escaped for a
              // double-quoted JS string.
              out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
              out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
              out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
              out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
              out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
              out.write("\n");
              out.write("\n");
              out.write("\n");
              out.write("\n");
              out.write("\n");
              out.write("\n");

              BackLink backLink;
              // Built from the request here and rendered as the back table after the subpage
              // paragraphs.
              backLink = new BackLink(fuzao_request);

              out.write("\n");
              // Each of the three subpages is checked against its own view action, so a user
              // without any of them sees only the back table. Each paragraph opens with the page
              // id, title and request, prints the page description, then closes.
              if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_CATEGORY_TREE_MAP_CONSOLE__view))
              {
                out.write("\n");
                out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_CATEGORY_TREE_MAP_CONSOLE, ctx.getPageTitle(ResourceList.PAGE_OBJ_CATEGORY_TREE_MAP_CONSOLE), ResourceList.PAGE_OBJ_CATEGORY_TREE_MAP_CONSOLE, fuzao_request));
                out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_CATEGORY_TREE_MAP_CONSOLE));
                out.write("\n");
                out.print(ctx.getGUIContext().getLook().endParagraph());

                out.write("\n");
              }
              out.write("\n");
              if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_CAT_MAP_CAT_GENERIC__view))
              {
                out.write("\n");
                out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_CAT_MAP_CAT_GENERIC, ctx.getPageTitle(ResourceList.PAGE_OBJ_CAT_MAP_CAT_GENERIC), ResourceList.PAGE_OBJ_CAT_MAP_CAT_GENERIC, fuzao_request));
                out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_CAT_MAP_CAT_GENERIC));
                out.write("\n");
                out.print(ctx.getGUIContext().getLook().endParagraph());

                out.write("\n");
              }
              out.write("\n");
              if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_LOAD_CCM_MAP__view))
              {
                out.write("\n");
                out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_LOAD_CCM_MAP, ctx.getPageTitle(ResourceList.PAGE_OBJ_LOAD_CCM_MAP), ResourceList.PAGE_OBJ_LOAD_CCM_MAP, fuzao_request));
                out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_LOAD_CCM_MAP));
                out.write("\n");
                out.print(ctx.getGUIContext().getLook().endParagraph());

                out.write("\n");
              }
              out.write("\n");
              out.print(backLink.displayBackTable(ctx));
              out.write("\n");
              out.write("\n");

              out.write("\n");
              out.write("\n");
              out.write("\n\n\n<!-- start footer -->\n\n");

            }
          }
          // Closed only on normal completion; an exception jumps to the catch, leaving this
          // section open.
          ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

          // The client script computes the load time from initialTime; the server time is appended
          // as a second line of sPerformance.
          out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
          // A failure in stopping or recording the timer is printed and swallowed, so the page
          // still gets its footer.
          try
          {
            austinTimer.stop();
            out.println("sPerformance += \"[Server (ms): " + austinTimer.getDiff() + "]\";");
            AustinPerformance.update(subMenu, austinTimer.getDiff());
          }
          catch (Throwable th)
          {
            th.printStackTrace();
          }
          out.write("\n// alert(sPerformance);\n</script>\n\n");

          //
          //  Add the closure of HTML file
          //
          out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));
          // Closes the body and html elements opened in the header; the bottom row from the look
          // comes just before.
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
        catch (Throwable th)
        {
          // The default error output is a script that sends the top window to the static error
          // page.
          String exceptionWrapper = "<script language=\"JavaScript\">\n" + "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n";

          try
          {
            // Only exceptions that are not AustinException are logged to the "jsp.footer" logger.
            if (!(th instanceof AustinException))
            {
              Logger logger = Logger.getLogger("jsp.footer");
              logger.error("Not an AustinException", th);
            }

            // A stack trace replaces the redirect only when exception_visible is exactly "true"
            // and the user is an Austin user.
            if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
            {
              CharArrayWriter caw = new CharArrayWriter(1000);
              // Write exception to the char array writer 
              PrintWriter pw = new PrintWriter(caw);
              th.printStackTrace(pw);
              exceptionWrapper = UtilBean.showError(ctx, caw.toString());
              pw.close();
            }
          }
          catch (Throwable t)
          {
          }
          finally
          {
            // Runs even if logging or trace formatting failed, printing whichever wrapper was
            // assigned last.
            out.println(exceptionWrapper);
          }
        }
        finally
        {
          //
          // Release database resources and flush the performance log.
          //
          try
          {
            // The first cleanUp releases what the page used; a new transaction then carries the
            // perf dump and is committed, or rolled back on failure, and cleanUp runs again in the
            // finally.
            ctx.getDBContext().cleanUp();

            //
            //  service closure
            //
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();
            //
            //  Write list of performance collections
            //
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
          }
          catch (Throwable e)
          {
            ctx.getDBContext().rollback();
            e.printStackTrace();
            Logger logger = Logger.getLogger("jsp.footer");
            logger.error("Performance: rollback", e);
          }
          finally
          {
            ctx.getDBContext().cleanUp();
          }
          // Runs after the DB cleanup whether or not the perf dump succeeded.
          FuzaoThread.unregisterThread();
        }

        //
        //  Is there forward url set for execution?
        //
        if ((null != ctx) && (null != ctx.getGUIContext()) && (ctx.getGUIContext().isJSPForwardSet()))
        {
          // Runs after both normal and error rendering, since the inner catch swallows page
          // errors. Parameters are joined in HashMap iteration order, so {a=1, b=2} can give
          // "?a=1&b=2" or "?b=2&a=1".
          StringBuffer theParameters = new StringBuffer("");
          HashMap jspForwardParams = ctx.getGUIContext().getJSPForwardParams();
          if ((null != jspForwardParams) && (jspForwardParams.size() > 0))
          {
            int i = 0;
            Iterator iterator = jspForwardParams.entrySet().iterator();
            while (iterator.hasNext())
            {
              Map.Entry me = (Map.Entry)iterator.next();
              String pName = (String)me.getKey();
              String pValue = (String)me.getValue();
              if (i == 0)
                theParameters.append("?" + pName + "=" + pValue + "");
              else
                theParameters.append("&" + pName + "=" + pValue + "");
              i++;
            }
          }

          // re-read the UTF-8 bytes of the parameters as ISO8859-1
          String finalURL = ctx.getGUIContext().getJSPForwardURL() + new String(theParameters.toString().getBytes("UTF-8"), "ISO8859-1");
          // Clearing the URL before forwarding keeps the next request in this session from
          // forwarding again.
          ctx.getGUIContext().setJSPForwardURL(null);

          // Discards the buffered page so the forward target writes the response; the return skips
          // the trailing writes.
          out.clear(); 
          pageContext.forward(finalURL + ""); 
          return; 
        }
      }

      out.write("\n");
      out.write("\n");
      out.write("\n\n");

    }
    catch (Throwable t)
    {
      // Reached by failures outside the authenticated branch's own catch, such as context
      // creation, the login forward or the final forward. Buffered output is cleared before the
      // page context handles the exception.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    }
    finally
    {
      while(!tag_stack.empty())
      {
        ((Tag)tag_stack.pop()).release();
      }
      // Returns the page context to the factory whether the request ended normally, by forward or
      // by exception.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
