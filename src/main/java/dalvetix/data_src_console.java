/*
 * Renders a company's data-source console and deletes a data source when the request asks for it.
 * One pass of _jspService gets a page context and a session-scoped AustinContext, sends invalid
 * sessions to the login page, checks page access and writes the page head: a session-timeout
 * warning script and a breadcrumb path. Before the list is built, a post with doit=delete_data_src
 * removes every feed tied to the named source and then the source itself. The list table gives
 * each source's type, the feeds that use it, and edit and delete buttons; three hidden forms post
 * back here or to the data-source create page. A finally block writes the performance log in its
 * own transaction and unregisters the thread, and afterwards any forward URL left in the GUI
 * context is followed with its parameters.
 */
package dalvetix;

import com.ibm.ccd.connectivity.common.Feed;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.db.QueryExec;
import common.enum_.gen.DataSourceTypeEnum;
import common.error.AustinException;
import common.gendb.GenCtgDsoDataSource;
import common.gendb.GenCtgDsoDataSourceTable;
import common.gendb.GenCtgFeeFeed;
import common.gendb.GenCtgFeeFeedTable;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspException;

/**
 * view all data sources
 */

public class data_src_console extends HttpJspBase { 

    /**
     * Page id behind every lookup in this class: URL, title, page id string, access check, menu,
     * and the perf-log keys such as "Page::" plus the page URL.
     */
    static int subMenu = ResourceList.PAGE_OBJ_DATA_SRC_CONSOLE;
    /**
     * Version-control keyword strings; nothing in this class reads them.
     */
    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/connectivity/jsp/data_src_console.jsp#1 $";
    static final String cvsTagName = "$Name:  $";



  /**
   * One-time init flag; it is static, so all instances share it, while the lock that guards it is
   * taken on the instance.
   */
  private static boolean _jspx_inited = false;

  /**
   * Init hook run once before the first request is served; it has no body.
   */
  public final void _jspx_init() throws JspException {
  }

  /**
   * Replaces the five HTML-special characters with entities so names and messages show as text and
   * cannot close an attribute, e.g. a<b "x" becomes a&lt;b &quot;x&quot;; s must be non-null
   * because its length is read first, and since each character is handled once, the ampersands of
   * added entities are not escaped again.
   */
  private static String escapeHtml(String s) {
      // Sized to the input length as a starting capacity; the buffer grows when entities lengthen
      // the text.
      StringBuffer sb = new StringBuffer(s.length());
      for (int i = 0; i < s.length(); i++) {
          char c = s.charAt(i);
          switch (c) {
              case '<': sb.append("&lt;"); break;
              case '>': sb.append("&gt;"); break;
              case '&': sb.append("&amp;"); break;
              case '"': sb.append("&quot;"); break;
              case '\'': sb.append("&#39;"); break;
              default: sb.append(c);
          }
      }
      return sb.toString();
  }

  /**
   * Serves one request from start to end; output goes through the buffered JspWriter, so a forward
   * is only possible while nothing has yet been flushed.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;


      try {

        // Double-checked test: the outer check skips the lock once init has run, and the inner one
        // keeps two threads that both passed the outer check from running init twice.
        if (!_jspx_inited) {
          synchronized (this) {
            if (!_jspx_inited) {
              _jspx_init();
              _jspx_inited = true;
            }
          }
        }
        _jspxFactory = JspFactory.getDefaultFactory();
        // Initial content type; it is replaced further down by one built from Const.CHARSET_VALUE,
        // which is possible because the response has not been committed yet.
        response.setContentType("text/html;charset=ISO-8859-1");
        // Arguments are no error page, session required, an 8192-character buffer and autoflush;
        // the clear() calls before each forward only work while less than that buffer has been
        // written out.
        pageContext = _jspxFactory.getPageContext(this, request, response,
                    "", true, 8192, true);
        pageContext.getServletContext();
        pageContext.getServletConfig();
        session = pageContext.getSession();
        out = pageContext.getOut();
        out.write("<!--\n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n-->\n\n");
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
        out.write("\n\n\n");
        out.write("\n\n");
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
        // Three headers ask browsers and proxies not to cache the page, so after a delete the list
        // is fetched again rather than shown from cache.
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "-1");
        response.setHeader("Cache-Control", "no-cache");
        out.write("\n\n");
        out.write("\n\n");
        response.setContentType(new StringBuffer("text/html; charset=").append(Const.CHARSET_VALUE).toString());
        out.write("\n");
        AustinContext ctx = null;
        // Locking the session keeps two concurrent requests of one user from each creating a
        // context and overwriting the other's.
        synchronized (session) {
            ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
            if (ctx == null){
                try {
                    // On failure the ClassNotFoundException is turned into an
                    // InstantiationException and other errors into a ServletException; both reach
                    // the outermost catch, which passes them to handlePageException.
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
        final FuzaoRequest fj2_fuzaorequest = new FuzaoRequest(request);
        // A non-null value means the request is a login submission, so the context is rebuilt from
        // the request before the validity test below.
        final String strUserName = StringUtils.checkString(fj2_fuzaorequest.getParameter("trigo_login"), null);
        if (null != strUserName)
        {
            // login submit
            ctx.initializeContextFromRequest(fj2_fuzaorequest);
        }
        // Without a valid security context the page forwards to the login page and writes nothing
        // of its own.
        if (!ctx.getSecurityContext().isValid())
        {
            // only for /adm/sec/invoker.jsp, we need to return the same page
            String sLastAttempt = null;
            // The URI and query are stored only for the secure-invoker page or a login attempt; in
            // every other case a null forward URL is stored, which clears any earlier one.
            if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != strUserName) {
                // we need to remember the page which we want to access
                sLastAttempt =  new StringBuffer().append(fj2_fuzaorequest.getRequestURI()).append("?").append(fj2_fuzaorequest.getQueryString()).toString();
            }
            ctx.getGUIContext().setJSPForwardURL(sLastAttempt);
            out.write("\n");
            // Discards the newline text already buffered so the login page starts a clean
            // response.
            out.clear();
            pageContext.forward(new StringBuffer().append(common.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)).append("").toString());
            return;
        }
        try
        {

            // Registers this request's thread under the page URL; the matching unregister call is
            // in the finally block below.
            FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
            // Resets the perf log and opens the whole-page entry, which the finally block closes
            // before the log is dumped.
            ctx.getPerfLog().reset();
            ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

            // Access is granted for a handful of page ids, or when the security handler allows the
            // object action named after the page id plus "__view", e.g. page id X needs X__view.
            boolean hasSubMenuAccess = 
                    subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE || 
                    subMenu == ResourceList.PAGE_OBJ_SIGN_OUT || 
                    ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view") ) ||         
                    subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY || 
                    subMenu == ResourceList.PAGE_OBJ_RENDERER || 
                    subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP || 
                    subMenu == ResourceList.PAGE_OBJ_SIGN_OUT;
            // True only when the page is flagged for Austin users and the current user is not one.
            boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
            if (!hasSubMenuAccess || austinOnly)
            {
                // indexOf == 0 means the id starts with "HELP_"; only other pages are marked
                // invalid, and an invalid page still gets its header but a warning in place of its
                // body.
                if (ctx.getPageId(subMenu).indexOf("HELP_") != 0)
                    ctx.setValid(false);
            }
            ctx.getGUIContext().setCurrentSubMenu(subMenu);
            // Read once here; the activity log uses it for Austin users instead of the user's own
            // company.
            final int companyId = ctx.getCompanyId();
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
            out.write("\n\n<!-- i18n_begin by akim, 2004-07-19 -->\n");
            out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by akim, 2004-07-19 -->\n\n");
            out.write("\n");
            out.write("\n");
    // When the GB18030_enabled setting is "on" (default "off"), a font-family style is put into
    // the popup cell built by the show() script.
    String gdFont = "";
    if(common.util.Configuration.getValue("GB18030_enabled", "off").equals("on")){
        gdFont ="style=\"font-family:宋体-18030\"";
    }
            out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
            out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by rlee, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
            out.print(gdFont);
            out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
            // Server-side timer; it is stopped near the end, and its difference is printed as
            // server time and passed to AustinPerformance.update.
            com.ibm.ccd.perf.common.AustinTimer perfTimer = new com.ibm.ccd.perf.common.AustinTimer();

                    /*!! ONLY IF we have request parameter of locale */
           if (null != fj2_fuzaorequest.getParameter("locale")) {
            // Set the locale according to the request parameter "locale"
            String strLocale = fj2_fuzaorequest.getParameter("locale");
            String language = "";
            String country = "";
            String variant = "";

            // Splits the locale on underscores into at most three parts, e.g. "fr_CA" gives
            // language fr, country CA and an empty variant, "de" gives only a language, and any
            // tokens after the third are ignored.
            java.util.StringTokenizer st = new java.util.StringTokenizer(strLocale, "_");

			if(st.hasMoreTokens()) {
				language = st.nextToken();
				if(st.hasMoreTokens()) {
					country = st.nextToken();
					if(st.hasMoreTokens()) {
						variant = st.nextToken();
					}
				}
			}
                    ctx.getLocaleContext().setLocale (new java.util.Locale (language, country, variant));
            }

            // make a log entry if user activity logging is enabled
            if ((1 & ctx.getSecurityContext().getLogFlag()) == 1) {
                    int userid = ctx.getSecurityContext().getUserId();
                    // Austin users are logged against the company they are working in, other users
                    // against their own company.
                    int companyid = (ctx.isAustin() ? companyId : ctx.getSecurityContext().getCompanyId());
                    common.gendb.GenSecLogUseractivityTable.insert(ctx, new common.gendb.GenSecLogUseractivity(userid, companyid, subMenu, new java.util.Date ()));
            }
            ctx.getLocalContext().setPage(subMenu);
            ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
                    // A display_look parameter rebuilds the look before its stylesheet is written
                    // into the head.
                    if (null != fj2_fuzaorequest.getParameter("display_look")) {
            ctx.getGUIContext().buildLook(fj2_fuzaorequest.getParameter("display_look"));
            }
            out.write("\n\n<html ");
            // For BIDI support:  Modify the html tag to set the
            // direction of the page if an RTL language locale
            // is being used.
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
            // Timeout in seconds from the max_inactive_interval setting, with 1800 as the fallback
            // that checkInt returns; the warning comes one sixth early, e.g. 1800 gives prewarn
            // 300, a timer of (1800 - 300) * 1000 = 1500000 ms and a message of 300 / 60 = 5
            // minutes.
            int session_timeout = StringUtils.checkInt(common.util.Configuration.getValue("max_inactive_interval"), 1800);
            // Integer division: a 100-second timeout gives prewarn 16, and the message then states
            // 16 / 60 = 0 minutes.
            int prewarn = session_timeout / 6;
            // When the warning time has passed, both scripts ask the user and submit a form to
            // /blank.jsp to keep the session alive; otherwise they wait for the time that is left.
            // IE4 submits through a hidden iframe, and other browsers through a small popup
            // window.
            out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print((session_timeout - prewarn) * 1000);
            out.write(")\n        {\n            if (window.confirm(\"");
            out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(prewarn / 60) + ""} ));
            out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((session_timeout - prewarn) * 1000);
            out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((session_timeout - prewarn) * 1000);
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print((session_timeout - prewarn) * 1000);
            out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
            out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(prewarn / 60) + ""} ));
            out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((session_timeout - prewarn) * 1000);
            out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((session_timeout - prewarn) * 1000);
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((session_timeout - prewarn) * 1000);
            out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((session_timeout - prewarn) * 1000);
            out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
            out.print(UtilBean.getToolbarPos(ctx));
            out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
            // Builds the breadcrumb from the current menu up to the root, each parent cell being
            // put in front of the text built so far.
            java.lang.StringBuffer sbPathMetroHTML = new StringBuffer();
            java.lang.StringBuffer sbTmp = new StringBuffer();
        final TopMenu2 menu2 = ctx.getMenu(subMenu);
        final IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(menu2.getColorSchemeName());
            sbPathMetroHTML.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
            sbTmp.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
            sbTmp.append("<b><font color='#111111'>");
                    sbTmp.append(menu2.getMainPageName(ctx));
            sbTmp.append("</font></b></td>");
        // The loop moves to the parent before naming it, so the root is included, e.g. Root > A >
        // Page gives cells Root, A, Page. The root shows its own name, and the menus in between
        // show their main page names.
        for (TopMenu2 menu = menu2; menu.getParentMenu() != null;)
        {
            menu = menu.getParentMenu();
            String strMenuName = (null == menu.getParentMenu()) ? menu.getName() : menu.getMainPageName(ctx);

                    // Puts the new cell in front by starting a fresh buffer, writing the parent's
                    // link and a separator into it, and then adding the old text after them.
                    StringBuffer sbTmp2 = sbTmp;
                    sbTmp = new StringBuffer();
                    sbTmp.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
                    sbTmp.append(ctx.getPageURL(menu.getMainPageId()));

                    sbTmp.append("'><b><font color='#111111'>");
                    sbTmp.append(strMenuName);

                    sbTmp.append("</font></b></a></td>");

                    sbTmp.append(new StringBuffer().append("<td valign='middle'>").append(colorScheme.getSeparatorImgTag(ctx)).append("</td>").toString());

            sbTmp.append(sbTmp2.toString());
        }
        // Closes the single table row once every cell, from the root to this page, is in place.
        sbPathMetroHTML.append(sbTmp.toString()); 
        sbPathMetroHTML.append("</tr></table>");
            out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
      // Pages flagged for adding register a link to themselves with the left frame's
      // LastVisitedModule, if the nested frames and that object exist.
      if (ctx.getPageAddFlag(subMenu))
        {
            // Anchor markup that the left frame's addLink receives; it is escaped for JavaScript
            // because it is written inside a single-quoted script string.
            String targetLink = new StringBuffer().append("<a class=popupMenu").append(
                    " target=rightframe href=\"").append(ctx.getPageURL(subMenu)).append("\">").append(
                    "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">").append(
                    ctx.getPageTitle(subMenu)).append("</td></a>").toString();
            out.write("\n   page_bookmark_mylinks_submenu_id = '");
        out.print(ctx.getPageId(subMenu));
            out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
        out.print(subMenu);
            out.write("', '");
        out.print(StringUtils.escapeForJS(targetLink));
            out.write("');\n           }\n        }\n    }\n");
        }
            // Puts the breadcrumb into the parent window's path_of_active_page element; the cells
            // built above use single-quoted attributes, which lets them sit inside this
            // double-quoted script string.
            out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
            out.print(sbPathMetroHTML.toString());
            out.write("\";\n    }\n}\n\n</script>\n\n");
            // Hidden fields carry both the numeric page id and its string id.
            out.println(new StringBuffer().append("<input type=hidden name=pageId value='").append(subMenu).append("'>").toString());
            out.println(new StringBuffer().append("<input type=hidden name=pageStr value='").append(ctx.getPageId(subMenu)).append("'>").toString());
            ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
            ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
            // A denied page shows only a warning, and the flag is then set back to true so the
            // denial does not carry over to the next request on the same session context.
            if (!ctx.isValid())
            {
                out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
                out.println("You do not have privilege to access this page.<br>");
                out.println(ctx.getGUIContext().getLook().endParagraph());

                ctx.setValid(true);
            }
            else
            {
            // Defines SMARTRENDERER, holding the sync-failure and item-modified messages escaped
            // for use in JavaScript strings.
            out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
            out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
            out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
            out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
            out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
            // delete_data_src fills the hidden delete form and submits it only after the user
            // confirms; edit_data_src puts the id into the edit form and submits at once.
            out.write("\n\n\n\n<script language=\"JavaScript\">\n\nfunction delete_data_src(data_src_id, data_src_name)\n{\n    var f = document.delete_data_src_form;\n    f.data_src_id.value = data_src_id;\n    f.data_src_name.value = data_src_name;\n\n    var msg = \"");
            out.print(ctx.getMessage(ResourceList.DATASOURCE_INFO_SURE_DELETE_DATASOURCE).toString());
            out.write("\" +\" '\" + data_src_name + \"'?\";\n\n    if (confirm(msg))\n        f.submit();\n\n    return true;\n}\n\nfunction edit_data_src(data_src_id)\n{\n    var f = document.edit_data_src_form;\n    f.source_id.value= data_src_id;\n    f.submit();\n    return true;\n}\n\n</script>\n\n\n\n\n");

                    // Gathers the buttons shown below the table; it is filled after the table is
                    // built.
                    ButtonList bl = new ButtonList();

                    // Back link to this console; it is written into each of the three forms below,
                    // so pages reached through them can link back.
                    BackLink bl1 = new BackLink(fj2_fuzaorequest).addNewLink(Tools.getURL(ctx, subMenu), new StringBuffer().append(" ").append(ctx.getMessage(ResourceList.DATASOURCE_INFO_DATA_SOURCE_CONSOLE).toString()).toString(), "");

                    // doit defaults to an empty string; only "delete_data_src" triggers a delete,
                    // and any other value just shows the list.
                    String sAction = StringUtils.checkString(fj2_fuzaorequest.getParameter("doit"), "");
                    int dataSrcId = Checks.checkDataSourceId(fj2_fuzaorequest.getParameter("data_src_id"));
                    String strDataSrcName = StringUtils.checkString(fj2_fuzaorequest.getParameter("data_src_name"), "");
                    // Feeds that use the source within this company are deleted first, then the
                    // source by id. The name from the request is used only in the HTML-escaped
                    // result message. Any failure is logged and its message shown, and the list is
                    // still built afterwards.
                    if (sAction.equals("delete_data_src")) {
                     try 
                     {
                        GenCtgFeeFeed[] gensFeed = GenCtgFeeFeedTable.getByDataSrcId(ctx, ctx.getCompanyId(), dataSrcId);
                        for (int i = 0; i < gensFeed.length; i++)
                        {
                         Feed.deleteById(ctx, gensFeed[i].getFeedId());
                        }
                        GenCtgDsoDataSourceTable.delById(ctx, dataSrcId);    
                        out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.DATASOURCE_INFO_DATA_SOURCE_DELETED, new Object[] { escapeHtml(strDataSrcName) } ).toString()));
                    }
                    catch (Exception ex)
                    {
                        Logger.getLogger("jsp.data_src_console").error("Data source delete failed", ex);
                        // String.valueOf turns a null exception message into the text "null"
                        // instead of failing inside escapeHtml.
                        out.println(UtilBean.showError(ctx, escapeHtml(String.valueOf(ex.getMessage()))));
                    }
                    }
        /**
         * Display list of Data Sources
         */
        GenCtgDsoDataSource arrGens[] = GenCtgDsoDataSourceTable.getDataSourcesList(ctx, ctx.getCompanyId());
        // The list is read after any delete, so a deleted source is no longer shown; with no rows,
        // a one-column table showing the no-data-sources message is printed instead.
        if (arrGens.length != 0)
        {

                    // Holds the four header labels and is then refilled with the cells of each
                    // row; the action cell always goes in the last slot.
                    String[] jstr = {ctx.getMessage(ResourceList.CONSOLE_INFO_NAME).toString(), ctx.getMessage(ResourceList.GENERAL_INFO_TYPE).toString(), ctx.getMessage(ResourceList.DATASOURCE_INFO_USED_BY).toString(), ctx.getMessage(ResourceList.CATALOG_INFO_ACTION).toString()};
                    TableBean at = new TableBean(fj2_fuzaorequest, ctx, subMenu, ctx.getMessage(ResourceList.DATASOURCE_INFO_DATE_SOURCE_CONSOLE).toString(), jstr.length, jstr, null, "");




                    // Only the first two columns, name and type, are marked sortable, and sorting
                    // starts on the name column.
                    at.setSortColumns(new boolean[] {true, true});
                    at.setConfigurable(true);
                    at.setDefaultSortColumn(0); // start with 0 as the default sort column

                    for (int i = 0 ; i < arrGens.length; i++) {


                        common.enum_.Enum enumDataSrc = DataSourceTypeEnum.STAGING_AREA_ENUM;
                        // Staging-area sources are recognised by the protocol id matching the
                        // enum's database name; their names are plain text and they get no edit or
                        // delete buttons.
                        boolean staging = enumDataSrc.db.equals(arrGens[i].getProtocolId());
        
                                String editDataSrcOnClickJS = new StringBuffer().append("onClick='edit_data_src(").append(arrGens[i].getId()).append(");return false;'").toString();        
                        // The name is escaped for JavaScript first and HTML second, because the
                        // browser decodes entities in the attribute before the handler's script
                        // runs; a quote in a name therefore becomes &#39; and cannot end the
                        // single-quoted onClick early.
                        String deleteDataSrcOnClickJS = new StringBuffer().append("onClick='delete_data_src(").append(arrGens[i].getId()).append(", \"").append(escapeHtml(StringUtils.escapeForJS(arrGens[i].getName()))).append("\");return false;'").toString();
                        if (staging)
                        {
                            jstr[0] = (escapeHtml(arrGens[i].getName()));
                        }
                        else
                        {
                            // Other sources link their name to edit_data_src with their id, the
                            // same action as the edit button.
                            jstr[0] = new StringBuffer().append("<a href=\"javascript:edit_data_src(").append(arrGens[i].getId()).append(")\">").append(escapeHtml(arrGens[i].getName())).append("</a>").toString();
        }
                                        // Type label for the column, looked up by the protocol
                                        // id's database name and shown in the user's language.
                                        common.enum_.Enum ctg = DataSourceTypeEnum.getEnumFromDbName(arrGens[i].getProtocolId());
                                   jstr[1] = ctg.toString(ctx);
        
                                // Only the first column of each result row is shown, one
                                // HTML-escaped feed name per line.
                                String[][] res = QueryExec.getFeedsUsingDataSrc(ctx, ctx.getCompanyId(), arrGens[i].getId());
                        StringBuffer sb = new StringBuffer(64);
        
                        for (int j = 0; j < res.length; j++) {
                            sb.append(new StringBuffer().append(escapeHtml(res[j][0].toString())).append("<br>").toString());
                        }
                        jstr[2] = sb.toString();

                            // A row with buttons holds an edit cell and a delete cell; a staging
                            // row holds an empty table.
                            jstr[jstr.length - 1] = new StringBuffer().append("<table><tr>")
                                .append((!staging)?(new StringBuffer().append("<td>").append(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON), editDataSrcOnClickJS, true, null)).append("</td>").append("<td>").append(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON), deleteDataSrcOnClickJS, true, null)).append("</td>").toString()):"")
                                .append("</tr></table>").toString();

                                at.addRow(jstr);
                    }
        
                    out.println(new StringBuffer().append(at.displayTable()).append("<p>").toString());
        }
        else
        {
                    TableBean rft = new TableBean(null, ctx, subMenu, ctx.getMessage(ResourceList.DATASOURCE_INFO_DATA_SOURCES_CONSOLE).toString(), 1, null, null);
                    rft.setMsgIfEmpty(ctx.getMessage(ResourceList.DATASOURCE_INFO_NO_DATA_SOURCES).toString());
                    out.println(new StringBuffer().append(rft.displayTable()).append("<p>").toString());

        }
            out.write("\n\n");
            

                                            // The New button submits the form named
                                            // add_new_data_source, whose name appears in this call
                                            // and in that form's name attribute.
                                            bl.addButton(UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_NEW_BUTTON_LONG), "add_new_data_source", true, ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_NEW).toString()));
            out.write("\n\n");
            // The scroller for this page comes before the button list itself.
            out.println(ctx.getGUIContext().getLook().getScroller(subMenu, bl));
            out.write("\n\n");
            out.print(bl);
            // New posts doit=new_source to the create page, delete posts back to this page, and
            // edit posts doit=edit_source and source_id to the create page.
            out.write("\n\n                    <form method=\"post\" name=add_new_data_source action=\"");
            out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_DATA_SOURCE_CREATE));
            out.write("\" onsubmit='return true'>\n                    <input type=hidden name=doit value='new_source'>\n                    ");
            out.print(bl1.getIntoForm());
            out.write("\n                    </form>\n\n\n                    <form method=post name=delete_data_src_form action='");
            out.print(Tools.getURL(ctx, subMenu));
            out.write("'>\n                    <input type=hidden name=doit value='delete_data_src' >\n                    <input type=hidden name=data_src_id>\n                    <input type=hidden name=data_src_name>\n                    ");
            out.print(bl1.getIntoForm());
            out.write("\n                    </form>\n\n                    <form method=post name=edit_data_src_form action=\"");
            out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_DATA_SOURCE_CREATE));
            out.write("\" onsubmit='return true'>\n                    <input type=hidden name=doit value='edit_source' >\n                    <input type=hidden name=source_id>\n                    ");
            out.print(bl1.getIntoForm());
            out.write("\n                    </form>\n\n                    ");
            out.print(TableBean.displayForm(ctx, fj2_fuzaorequest, subMenu));
            out.write("\n\n                    ");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n\n<!-- start footer -->\n\n");
            }




            // Closes the body entry whether the page showed the list or the warning.
            ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

            // Client time is measured from initialTime, which the head set when the page began to
            // load.
            out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
     // Any error from the timer or from AustinPerformance is caught and printed here, so the rest
     // of the page is still written.
     try
    {
        perfTimer.stop();
        out.println(new StringBuffer().append("sPerformance += \"[Server (ms): ").append(perfTimer.getDiff()).append(  "]\";").toString());
        com.ibm.ccd.perf.common.AustinPerformance.update(subMenu, perfTimer.getDiff());
    }
    catch(Throwable perfError)
    {
        perfError.printStackTrace();
    }
            out.write("\n// alert(sPerformance);\n</script>\n\n");
            // The look's bottom row for this page closes the body.
            out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));
            out.write("       \n\n</body>\n</html>\n");
            out.write("\n");
            out.write("\n                    ");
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
                            // The default error output is a script that sends the top window to
                            // the static error page; an Austin user sees the stack trace instead
                            // when the exception_visible setting is "true".
                            String err = new StringBuffer().append("<script language=\"JavaScript\">\n").append(
                                    "top.document.location.href = \"").append(
                                    Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)).append("\"\n").append(
                                    "</script>\n").toString();
                            try
                            {
                                // Exceptions other than AustinException are also written to the
                                // log.
                                if (!(e instanceof AustinException))
                                    Logger.getLogger("jsp.footer").error("Not an AustinException", e);
                                if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
                                {
                                    CharArrayWriter caw = null;
                                    PrintWriter pw = null;
                                    // The stack trace is printed into an in-memory buffer that
                                    // starts at 1000 characters, so it can be shown as an error
                                    // message.
                                    caw = new CharArrayWriter(1000);
                                    pw = new PrintWriter(caw);
                                    e.printStackTrace(pw);
                                    err = UtilBean.showError(ctx, caw.toString());
                                    pw.close();
                                }
                            }
                            catch (Throwable crap)
                            {
                            }
                            finally
                            {
                                // Written in a finally block, so the error output appears even if
                                // logging or building the trace fails.
                                out.println(err);
                            }
                        } finally {
                        // After the DB context has been cleaned up, the perf log is closed and
                        // written in its own transaction and committed, or rolled back on any
                        // failure; cleanUp then runs once more, and last the thread is
                        // unregistered.
                        try
                        {
                        ctx.getDBContext().cleanUp();
                        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                        ctx.getDBContext().useTransaction();
                        ctx.getPerfLog().dump();
                        ctx.getDBContext().commit();
                        }
                    catch(Throwable e)
                        {
                        ctx.getDBContext().rollback();
                                e.printStackTrace();
                                Logger.getLogger("jsp.footer").error("Performance: rollback", e);
                        }
                        finally
                        {
                        ctx.getDBContext().cleanUp();
                        }
                        // Now unregister thread
                    FuzaoThread.unregisterThread();

                        } 
                            
                                    // Runs after the page when something set a forward URL in the
                                    // GUI context; the parameters are joined as ?k=v&k2=v2 in the
                                    // map's iteration order, which need not be the order they were
                                    // added in.
                                    if (ctx != null && ctx.getGUIContext() != null && ctx.getGUIContext().isJSPForwardSet())
            {
                StringBuffer strbfForwardParam = new StringBuffer("");
                HashMap urlForwardParams = ctx.getGUIContext().getJSPForwardParams();
                if (null != urlForwardParams && urlForwardParams.size() > 0)
                {
                    int j = 0;
                    for (Iterator it = urlForwardParams.entrySet().iterator();it.hasNext();j++)
                    {
                        Map.Entry mentry = (Map.Entry)it.next();
                        String key = (String) mentry.getKey();
                        String value = (String) mentry.getValue();
                        if (j == 0)
                        {
                            strbfForwardParam.append(new StringBuffer().append("?").append(key).append("=").append(value).append("").toString());
                        }
                        else
                        {
                            strbfForwardParam.append(new StringBuffer().append("&").append(key).append("=").append(value).append("").toString());
                        }
                    }
                }
                // The parameter text is encoded as UTF-8 and those bytes read back as ISO8859-1,
                // so each non-ASCII character becomes one character per byte, e.g. é, with UTF-8
                // bytes C3 A9, becomes "Ã©".
                String strForwardPage = new StringBuffer().append("").append(ctx.getGUIContext().getJSPForwardURL()).append(new String(strbfForwardParam.toString().getBytes("UTF-8"), "ISO8859-1")).toString();
                // Cleared before forwarding so a later request on the same context does not
                // forward again.
                ctx.getGUIContext().setJSPForwardURL(null);
                // Discards the page already buffered; this only works if none of it has been
                // flushed, that is while it still fits the 8192-character buffer.
                out.clear();
                pageContext.forward(strForwardPage);
                return;
            }

            out.write("\n");
            out.write("\n");
            out.write("\n\n");

        } catch (Throwable t) {
            // On an uncaught error, buffered output is dropped so the error page starts clean; a
            // buffer size of 0 means nothing is held back to drop.
            if (out != null && out.getBufferSize() != 0) {
		out.clearBuffer();
            }
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            // The page context is always handed back to the factory, including after a forward or
            // a return.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
