/*
 * Serves the catalog aggregate ("mass") update page as a JSP servlet. It takes the AustinContext
 * from the session, sends users without a valid login to the login page, and checks the page's
 * view privilege. It then writes the HTML header, a session-timeout warning script and a menu
 * breadcrumb, and drives a four-step SelectBeanManager wizard: catalog, selection, script, then
 * script input parameters. When the wizard passes its last step, the page builds an Attributes set
 * and inserts an aggregate-update Job, then shows a button that opens the job details page.
 * Finally it cleans up and commits the DB context, records timing, and follows any JSP forward URL
 * left on the GUI context.
 */
package cynetra;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.element.interfaces.ISpec;
import com.ibm.ccd.element.interfaces.ISpecDriven;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ccd.scheduler.common.Job;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.CatalogBean;
import common.austinBeans.InputParamsDocBean;
import common.austinBeans.ScriptBean;
import common.austinBeans.SelectionBean;
import common.context.AustinContext;
import common.enum_.gen.ExecutableEnum;
import common.error.AustinException;
import common.gendb.GenSchScjJob;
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
import common.selectBeans.ISelectBean;
import common.selectBeans.SelectBeanManager;
import common.selectBeans.SelectCtg;
import common.selectBeans.SelectCtgSelection;
import common.selectBeans.SelectScript;
import common.selectBeans.SelectScriptInputParamsValues;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.SessionBeanBasket;
import common.util.StringUtils;
import common.util.common.Attributes;
import common.web.webactions.gen.ViewJobInforationWA;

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

public class cat_aggregate_update extends HttpJspBase {

    /**
     * Page id for this screen. Every lookup of URL, page id, title, menu, privilege and timing is
     * keyed by it, and the login branch at 190 and the privilege test at 208 compare it against
     * other page ids.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CAT_AGGREGATE_UPDATE;


  /**
   * Records whether _jspx_init has run. It is set once and never reset, so the init hook runs once
   * per servlet class.
   */
  private static boolean _jspx_inited = false;

  /**
   * Init hook run once before the first request is served; it has nothing to set up.
   */
  public final void _jspx_init() throws JspException {
  }

  /**
   * Handles one request in a fixed order: context lookup, login check, privilege check, header,
   * wizard body, footer, DB commit, then an optional forward. A Throwable from the body is turned
   * into an error page, and the outer handler passes anything else to the container.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;


    try {
      // The flag is tested again inside the lock, so two requests arriving together cannot both
      // run _jspx_init.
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
      // Opens the page context with a session and an 8192-character auto-flushing buffer. Output
      // stays in that buffer until it fills or the page ends, which is what lets out.clear() at
      // 196 and 611 drop text before forwarding.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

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
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");

        // Modify caching directive - don't cache this page.
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "-1");
        response.setHeader("Cache-Control", "no-cache");

        out.write("\n\n");
        out.write("\n\n");

      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

      out.write("\n");

        AustinContext ctx = null;
        // Locking the session means two concurrent requests from one user cannot each create and
        // store their own context; the second one finds the first one's bean.
        synchronized (session) {
          ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
          if (ctx == null) {
            try {
              // The context is created through java.beans.Beans, so the class is loaded by this
              // servlet's class loader. A missing class or a failure while creating it ends the
              // request with an exception.
              ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
            } catch (ClassNotFoundException exc) {
              throw new InstantiationException(exc.getMessage());
            } catch (Exception exc) {
              throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
            }
            // The new context is stored in session scope, so later pages of the same session reuse
            // it along with its security, GUI and DB state.
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
          }
        }

      out.write("\n");

      FuzaoRequest re = new FuzaoRequest(request);
      // A trigo_login parameter means the login data arrive on the URL. When it is present, the
      // context is filled from the request before the validity check below.
      String strLoginEncoded = StringUtils.checkString(re.getParameter("trigo_login"), null);
      if (strLoginEncoded != null) {
        ctx.initializeContextFromRequest(re);
      }

      String strParameters = null;
      if (!ctx.getSecurityContext().isValid()) {
      
        if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || strLoginEncoded != null) {
          // The current URL is remembered only for the secure invoker page or when a login
          // parameter was given. Otherwise the forward URL is set to null, so login does not
          // return to this page.
          strParameters = re.getRequestURI() + "?"  + re.getQueryString();
        }

        ctx.getGUIContext().setJSPForwardURL(strParameters);
        out.write("\n");
        // The buffer is cleared because a forward needs an uncommitted response; any header text
        // already buffered would otherwise reach the client ahead of the login page.
        out.clear();
        pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");

        return;
      }
    
      try {

        // Registers this page on the current thread. FuzaoThread.unregisterThread in the finally
        // block at 581 undoes it on every path through the body.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        ctx.getPerfLog().reset();
        // Opens the outer performance section. It is closed at 567 in the finally block, and
        // reset() above discards entries left over from earlier requests.
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

        // Pages other than the exempt ones require the "__view" privilege.
        boolean noPrivilege = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
            && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
            && !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
            && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
            && subMenu != ResourceList.PAGE_OBJ_RENDERER
            && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
            && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
        // A page flagged for AustinContext-only use is refused to any user for whom ctx.isAustin()
        // is false.
        boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
        // indexOf(...) != 0 means the page id does not start with "HELP_", so help pages are never
        // refused. A refused page is only marked invalid here; the body still renders, and the
        // warning is chosen at 381.
        if ((noPrivilege || austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
          ctx.setValid(false);
        }
        ctx.getGUIContext().setCurrentSubMenu(subMenu);

          // Used for the activity log at 280 when the user is an Austin user; other users are
          // logged under their own company.
          int companyId = ctx.getCompanyId();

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
          out.write("\n");
          out.write("\n");
          out.write("\n");
          out.write("\n");
          out.write("\n");
          out.write("\n");
          out.write("\n");
          out.write("\n");
          out.write("\n");
          out.write("\n\n<!-- i18n_begin by pmorgan, 2004-07-19 -->\n");
          out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by pmorgan, 2004-07-19 -->\n\n");
          out.write("\n");
          out.write("\n");

        String fontStyle = "";
        // The font style is empty unless the GB18030_enabled setting is exactly "on". A missing
        // setting defaults to "off".
        if (Configuration.getValue("GB18030_enabled", "off").equals("on")) {
          fontStyle = "style=\"font-family:\u5b8b\u4f53-18030\"";
        }
        out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
        // Writes a client script with a show(obj) function. It pops up the selected option text of
        // a select element in a window.createPopup popup. The popup is shown once at size zero to
        // measure its width and is then shown again at that width.
        out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by kdavis, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
        out.print(fontStyle);
        out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

        // Starts the server-side timer before the header is written. It is stopped at 518, so the
        // reported time covers header and body.
        AustinTimer timer = new AustinTimer();

        // The "locale" parameter has the form language_country_variant.
        if (null != re.getParameter("locale")) {
          String localeParam = re.getParameter("locale");
          String country = "";
          String language = "";
          String variant = "";
          // Empty fields are skipped by StringTokenizer, so "fr_CA" gives language fr, country CA
          // and no variant, while "_CA" gives language CA. A value with no tokens builds a Locale
          // with all three parts empty.
          StringTokenizer tokenizer = new StringTokenizer(localeParam, "_");
          if (tokenizer.hasMoreTokens()) {
            language = tokenizer.nextToken();
            if (tokenizer.hasMoreTokens()) {
              country = tokenizer.nextToken();
              if (tokenizer.hasMoreTokens()) {
                variant = tokenizer.nextToken();
              }
            }
          }
          ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
        }

        // Only bit 0 of the log flag turns on activity logging. For example, a flag of 3 logs the
        // visit and a flag of 2 does not.
        if ((1 & ctx.getSecurityContext().getLogFlag()) == 1) {
          int userId = ctx.getSecurityContext().getUserId();
          int logCompanyId = ctx.isAustin() ? companyId : ctx.getSecurityContext().getCompanyId();
          GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, logCompanyId, subMenu, new Date()));
        }
        // Sets the page on the local context before the header section starts.
        ctx.getLocalContext().setPage(subMenu);
        ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
        // A display_look parameter rebuilds the look, and getLook() at 302 and later then reads
        // the new style sheet and layout.
        if (null != re.getParameter("display_look")) {
          ctx.getGUIContext().buildLook(re.getParameter("display_look"));
        }

        out.write("\n\n<html ");
        // For bidirectional-script locales, the html element gets dir="RTL" so the whole page is
        // laid out right to left.
        if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
          out.write(" dir=\"RTL\" ");
        }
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

        // The session warning appears one sixth of the inactivity timeout before it expires.
        int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
        // Integer arithmetic: with the default of 1800 s, warningInterval is 300. The script
        // timers below then fire after (1800-300)*1000 = 1500000 ms, and the message shows 300/60
        // = 5 minutes. With a 100 s timeout, the warning would be 16 s and the message would show
        // 0 minutes.
        int warningInterval = maxInactiveInterval / 6;
        // Two timer paths are written, one for IE4 and one for other browsers. Each checks the
        // time since the last post and, when the threshold is reached, asks the user to confirm.
        // On confirmation it submits reset_session_form to /blank.jsp to keep the server session
        // alive and restarts its timer. If the threshold has not been reached, it waits only the
        // remaining time.
        out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
        out.print((maxInactiveInterval - warningInterval) * 1000);
        out.write(")\n        {\n            if (window.confirm(\"");
        out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{warningInterval / 60 + ""}));
        out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((maxInactiveInterval - warningInterval) * 1000);
        out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((maxInactiveInterval - warningInterval) * 1000);
        out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
        out.print((maxInactiveInterval - warningInterval) * 1000);
        out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
        out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{warningInterval / 60 + ""}));
        out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((maxInactiveInterval - warningInterval) * 1000);
        out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((maxInactiveInterval - warningInterval) * 1000);
        // IE4 gets a hidden iframe and form written into this page. The other path opens a small
        // popup window and writes its own form and confirm script into that window.
        out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((maxInactiveInterval - warningInterval) * 1000);
        out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((maxInactiveInterval - warningInterval) * 1000);
        out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
        out.print(UtilBean.getToolbarPos(ctx));
        out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

        // Breadcrumb of the menu path, built from the current page up to the root menu.
        StringBuffer pagePath = new StringBuffer();
        StringBuffer pathCells = new StringBuffer();
        // Each pass of the loop wraps the cells built so far in the parent's linked cell and a
        // separator. For menu C under B under A, the row reads A, B, C from left to right, and
        // only the current page's own cell has no link.
        TopMenu2 menu = ctx.getMenu(subMenu);
        IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());
        pagePath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
        pathCells.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
        pathCells.append("<b><font color='#111111'>");
        pathCells.append(menu.getMainPageName(ctx));
        pathCells.append("</font></b></td>");
        while (menu.getParentMenu() != null) {
          menu = menu.getParentMenu();
          // The topmost menu shows its menu name; intermediate menus show the name of their main
          // page.
          String menuName = null == menu.getParentMenu() ? menu.getName() : menu.getMainPageName(ctx);
          StringBuffer childCells = pathCells;
          pathCells = new StringBuffer();
          pathCells.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
          pathCells.append(ctx.getPageURL(menu.getMainPageId()));
          pathCells.append("'><b><font color='#111111'>");
          pathCells.append(menuName);
          pathCells.append("</font></b></a></td>");
          pathCells.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
          pathCells.append((Object) childCells);
        }
        pagePath.append((Object) pathCells);
        pagePath.append("</tr></table>");

        out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
        // For pages with the add flag, the script offers a bookmark link to the left frame's
        // LastVisitedModule. It does this only when the nested frames and that module instance
        // exist, so pages opened outside the frameset skip it.
        if (ctx.getPageAddFlag(subMenu)) {
          String link = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">"
              + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
              + ctx.getPageTitle(subMenu) + "</td></a>";
          out.write("\n   page_bookmark_mylinks_submenu_id = '");
          out.print(ctx.getPageId(subMenu));
          out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
          out.print(subMenu);
          out.write("', '");
          out.print(StringUtils.escapeForJS(link));
          out.write("');\n           }\n        }\n    }\n");
        }
        out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
        // The breadcrumb HTML goes inside a double-quoted JavaScript string. It replaces the
        // parent window's path_of_active_page element, if that element exists.
        out.print(pagePath.toString());
        out.write("\";\n    }\n}\n\n</script>\n\n");
        // Hidden fields carry both the numeric page id and its string id for client scripts.
        out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
        out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");
        ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
        ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

        // A page marked invalid at 218 shows only a warning instead of the wizard. The flag is
        // then set back to true so the next request starts out valid.
        if (!ctx.isValid()) {
          out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
          out.println("You do not have privilege to access this page.<br>");
          out.println(ctx.getGUIContext().getLook().endParagraph());
          ctx.setValid(true);
        } else {

      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      // Messages are escaped for JavaScript before they are placed inside the quoted strings of
      // the SMARTRENDERER object.
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
      // submit_schedule_information_form(id) fills the sch_id field of schedule_information_form
      // and submits that form.
      out.write("\n\n    <script language=\"JavaScript\">\nfunction submit_schedule_information_form(id)\n{\n    var f = document.schedule_information_form;\n    f.sch_id.value = id;\n    f.submit();\n    return true;\n}\n</script>\n\n");

        SelectionBean selBean = SessionBeanBasket.getSelectionBean(ctx);
        CatalogBean ctgBean = SessionBeanBasket.getCtg(ctx);
        // The catalog can be null before one has been chosen; the checks at 403 and 417 guard
        // against that.
        ICatalog ctg = (ICatalog) ctgBean.getBean();
        SessionBeanBasket.getPkSpec(ctx);
        StringUtils.checkString(re.getParameter("doit"), "-1");

        boolean isModifiable = true;
        ISpec spec = null;
        if (ctg != null) {
           // The spec is reached through ISpecDriven. It is needed at 418 to put the script
           // selection into aggregate-update mode.
           spec = ((ISpecDriven)ctg).getSpec();
        }

        // Passed to the catalog selector as the security object for the Catalog__modify_items
        // action.
        Object selectSecurityObject = ctx.getSecurityContext().getSelectBeanSecurityObject(ObjectActionInfo.Catalog__modify_items);
    
        ScriptBean scrBean = SessionBeanBasket.getScriptBean(ctx, 16);
        InputParamsDocBean inParDocBean = SessionBeanBasket.getInputParamsDocBean(ctx);

        SelectCtg ctgSelBean = new SelectCtg(ctx, ctgBean, selectSecurityObject);
        SelectCtgSelection ctgSelSelection = new SelectCtgSelection(ctx, ctgBean, selBean);
        SelectScript selScr = new SelectScript(ctx, scrBean, 1);
        SelectScriptInputParamsValues inputParamsBean = new SelectScriptInputParamsValues(ctx, inParDocBean);

        if(ctg != null && spec != null) {
            // Script selection switches to aggregate-update mode only when both a catalog and its
            // spec are known; the spec id is passed as a string.
            selScr.setAggregateUpdateMode(ctg.getName(), spec.getId() + "");
        }

        // The order of this array sets the step numbers. Index 3 is the input-parameter step
        // hidden at 438, and the array length of 4 is what the sequence test at 458 counts from.
        ISelectBean[] selectBeans = new ISelectBean[] {ctgSelBean, ctgSelSelection, selScr, inputParamsBean};

        ButtonList btnLst = new ButtonList();

        BackLink backLink = new BackLink(re);
        // The back link is registered as a button first; the link back to this page is added to it
        // afterwards.
        btnLst.addButton(ctx, backLink);

        backLink.addNewLink(Tools.getURL(ctx, subMenu), ctx.getMessage(ResourceList.CATALOG_INFO_MASS_UPDATE).toString(), "");

        // The manager receives the request and the four beans and renders their steps at 456. The
        // boolean argument is false.
        SelectBeanManager beanManager = new SelectBeanManager(ctx, re,
          subMenu, " " + ctx.getMessage(ResourceList.CATALOG_INFO_MASS_UPDATE).toString(), "", false, selectBeans);

        if (beanManager.isBeanSelected(selScr)) {
          // Once a script is chosen, the input-parameter document is tied to that script, so the
          // fourth step offers that script's parameters.
          inParDocBean.setForScript(ctx, scrBean);
        }
        // Hide the input parameter values step when the script takes none.
        if (!scrBean.needInputParameters()) {
          beanManager.hideBean(3);
        }

        // The catalog is read again after the manager is built, so the checks below use the
        // catalog bean's current value instead of the one read at 397.
        ctg = (ICatalog) ctgBean.getBean();

        if (beanManager.isBeanSelected(ctgSelSelection)) {
          // After a selection has been chosen, the catalog counts as modifiable only if the user
          // may modify items in the catalog's object group and the catalog itself reports
          // isModifiable(). Before that step, isModifiable stays true.
          if (ctx.getSecurityContext().hasAccess(ObjectActionInfo.Catalog__modify_items, ctg.getObjectGroupId())) {
            isModifiable = ctg.isModifiable();
          } else {
            isModifiable = false;
          }
        }

        if (!isModifiable) {
          
          // When the catalog cannot be modified, only a message naming the catalog is shown, in
          // place of the wizard.
          out.println(  UtilBean.showResult(ctx,  ctx.getMessage(ResourceList.CATALOG_INFO_NO_PRIVILEGE_TO_DELETE_CATALOG, new Object[]{ctg.getName()}).toString() ));
        
        } else {
          out.println(beanManager.render(subMenu, ctx.getMessage(ResourceList.CATALOG_INFO_MASS_UPDATE).toString(), ctx.getMessage(ResourceList.CATALOG_INFO_CHANGE_ATTRIBUTE_FOR_CATALOG).toString()));
          // All selection steps are done: schedule the aggregate update job.
          if (beanManager.isCurrentSequence(selectBeans.length + 1) || (beanManager.isCurrentSequence(selectBeans.length) && !scrBean.needInputParameters())) {
          
          try {
    
            int sel_id = selBean.getBean().getId();
            int user_id = ctx.getSecurityContext().getUserId();
            String scrPath = scrBean.getPath();
            String parmsPath = inParDocBean.getPath();
            ExecutableEnum job_type =  ExecutableEnum.AGGREGATEUPDATEITEMS_ENUM;
            Attributes jobPars = new Attributes();
            

            // Job parameters are named values. Company and user ids are turned into strings here,
            // while catalog_id and sel_id are passed as returned by getId().
            jobPars.addToValues("eff_comp_id", Integer.toString(ctx.getSecurityContext().getEffCmpId()));
            jobPars.addToValues("catalog_id", ctg.getId());
            jobPars.addToValues("sel_id", sel_id);
            jobPars.addToValues("scriptPath", scrPath);
            jobPars.addToValues("user_id", Integer.toString(user_id));
            jobPars.addToValues("params_path", parmsPath);

            // The job description is built from the catalog name and script path. The job runs
            // under the effective company id.
            Job job = new Job(ctx, job_type, ctx.getMessage(ResourceList.CATALOG_INFO_MASS_UPDATE_CATALOG_USING, new Object[]{ctg.getName(), scrPath}).toString(), user_id, ctx.getSecurityContext().getEffCmpId(), jobPars, 'R');
            // The row is written through the context's DB connection; the outer finally block at
            // 571 later commits the DB context, or rolls it back if that step fails.
            job.insertToDb();

            
            
            if (job != null) {
              // The job is cast to GenSchScjJob to read its new id. That id builds a button that
              // moves the parent window to the job details page with job_id set.
              new ViewJobInforationWA(ctx, ((GenSchScjJob)job).getJobId());
              String sJobID = "" + ((GenSchScjJob)job).getJobId();
              String s = UtilBean.getSubmitButtonJS(ctx,
                ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_COMPARE_SCHEDULES),
                "onClick=\"parent.location='" +
                Tools.getURL(ctx, ResourceList.PAGE_OBJ_JOB_DETAILS) +
                "?job_id=" + sJobID + "'; return false;\"", true, null);

              out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.CATALOG_INFO_NEW_MASS_UPDATE_CREATED, new Object[] {s}).toString()));
            }
          
          } catch (Exception exc2) {

            // Any failure while building or inserting the job is shown as an error message inside
            // the page, so the rest of the page and the footer still render.
            out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATALOG_ERROR_ERROR_UPDATING_CATALOG).toString(), exc2));

          }
          }
        }

        // Form and script from ViewJobInforationWA, built with the back link, are written after
        // the wizard. The scroller and the button list follow them.
        out.println(ViewJobInforationWA.getFormAndJS(ctx, backLink));

        out.println(ctx.getGUIContext().getLook().getScroller(subMenu, btnLst));

          out.write("\n\n");
        out.print(btnLst);
          out.write("\n\n");
          out.write("\n");
          out.write("\n");
          out.write("\n");
          out.write("\n\n\n<!-- start footer -->\n\n");
        }

        ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
        // The client script starts sPerformance with the browser time measured from initialTime,
        // which was set in the header.
        out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
        // Server time is appended to the client string and recorded per page. Any Throwable here
        // is only printed, so timing problems never break the page.
        try {
          timer.stop();
          out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
          AustinPerformance.update(subMenu, timer.getDiff());
        } catch (Throwable t) {
          t.printStackTrace();
        }
        out.write("\n// alert(sPerformance);\n</script>\n\n");

          // The look writes the bottom row before the document is closed.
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

        } catch (Throwable e) {
          // Default error output: a script that moves the top window to the static error page.
          String result = "<script language=\"JavaScript\">\n"
            + "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
            + "</script>\n";

          try {
            // AustinException is not logged here; any other Throwable is logged to jsp.footer.
            if (!(e instanceof AustinException)) {
              Logger.getLogger("jsp.footer").error("Not an AustinException", e);
            }

            // A stack trace replaces the redirect only when exception_visible is "true" and the
            // user is an Austin user.
            if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
              CharArrayWriter caw = new CharArrayWriter(1000);
              PrintWriter pw = new PrintWriter(caw);

              e.printStackTrace(pw);
              result = UtilBean.showError(ctx, caw.toString());
              pw.close();
            }

          } catch (Throwable t) {
          } finally {        
            // Printed from finally, so the redirect or trace is written even if logging or trace
            // formatting throws; that inner Throwable is ignored.
            out.println(result);
          }
        
        } finally {
          // Runs after both success and failure. It cleans up, closes the page performance
          // section, and dumps the performance log inside a transaction, then commits. On any
          // failure it rolls back and logs, and cleanUp runs again either way.
          try {
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();

            ctx.getDBContext().commit();

          } catch (Throwable t) {
            ctx.getDBContext().rollback();
            t.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", t);

          } finally {
            ctx.getDBContext().cleanUp();
          }
          // Matches registerJSP at 204.
          FuzaoThread.unregisterThread();
        }
        // A forward URL set on the GUI context during this request is followed after the page has
        // been built. This is separate from the login forward at 197.
        if (ctx != null && ctx.getGUIContext() != null && ctx.getGUIContext().isJSPForwardSet()) {
          String forwardURL = null;
          String encodedURLIso=null;
          StringBuffer sCompleteURL = new StringBuffer("");
          HashMap forwardParams = ctx.getGUIContext().getJSPForwardParams();
          Map jspForwardParams = (HashMap)forwardParams;
          if ( (forwardParams != null) && ( forwardParams.size() > 0 )) {
              Set paramSet = jspForwardParams.entrySet();
              Iterator iterParamsSet = paramSet.iterator();
              int _i = 0;
              while(iterParamsSet.hasNext()) {
                  Map.Entry mapEntry = (Map.Entry)iterParamsSet.next();
                  String key = (String)mapEntry.getKey();
                  String value = (String)mapEntry.getValue();
                  if( _i == 0 ) {
                      // Parameters become a query string: the first pair starts with "?" and the
                      // rest with "&", so {a=1, b=2} gives "?a=1&b=2". HashMap iteration fixes no
                      // order.
                      sCompleteURL.append("?" + key + "=" + value + "");
                  } else {
                      sCompleteURL.append("&" + key + "=" + value + "");
                  }
                  _i++;
              } // loop over paramSet
          } // forwardParams != null
          // Reinterpret the UTF-8 bytes of the parameters as ISO8859-1.
          byte[] isoArray = sCompleteURL.toString().getBytes("UTF-8");
          // For example, a character that is two bytes in UTF-8 becomes two ISO-8859-1 characters
          // in the forwarded URL.
          encodedURLIso = new String(isoArray, "ISO8859-1");
          forwardURL = ctx.getGUIContext().getJSPForwardURL() + encodedURLIso;
          // The stored URL is cleared before forwarding, so the same forward is not taken again on
          // a later request.
          ctx.getGUIContext().setJSPForwardURL(null);
          
            // Buffered page text is discarded so the forward target writes the response.
            out.clear();
            pageContext.forward(forwardURL);
            
          return;
        }
        
      
        out.write("\n");
        out.write("\n");
        out.write("\n");

    } catch (Throwable t) {
      // Any Throwable not handled above clears buffered output and is passed to the container's
      // page-exception handling.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // The page context is always released, including after the early returns at 199 and 614.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
