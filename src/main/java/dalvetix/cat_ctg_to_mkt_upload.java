/*
 * Serves one page of a web application in which a signed-in user builds a catalog upload (a
 * syndication) to a destination spec. Each request loads or creates the session context and checks
 * login and page rights, then writes the HTML head, a session keep-alive script and the navigation
 * path. A SelectBeanManager then walks the user through fifteen select beans in order, and once
 * the last one is chosen the page stores the syndication, plus an approval request when an
 * approver is given, in one transaction. Shared finally blocks write performance data, release
 * database resources and may forward to a URL queued in the context.
 */
package dalvetix;

import com.ibm.ccd.connectivity.common.Syndication;
import com.ibm.ccd.content.interfaces.ISelection;
import com.ibm.ccd.element.interfaces.IUnique;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.CatalogBean;
import common.austinBeans.CatalogVersionBean;
import common.austinBeans.CategoryTreeBean;
import common.austinBeans.DiffTypeBean;
import common.austinBeans.DistributionGroupBean;
import common.austinBeans.InputParamsDocBean;
import common.austinBeans.MapBean;
import common.austinBeans.NameValuePairBean;
import common.austinBeans.ScriptBean;
import common.austinBeans.SelectionBean;
import common.austinBeans.SpecBean;
import common.austinBeans.StringBean;
import common.austinBeans.SyndicationTypeBean;
import common.context.AustinContext;
import common.enum_.gen.DiffTypeEnum;
import common.enum_.gen.DocAttrsEnum;
import common.enum_.gen.RequestStatusEnum;
import common.enum_.gen.RequestTypeEnum;
import common.enum_.gen.SpecTypeEnum;
import common.error.AustinException;
import common.gendb.GenAppReqRequest;
import common.gendb.GenAppReqRequestTable;
import common.gendb.GenCtgSynSyndication;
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
import common.selectBeans.SelectCategoryTree;
import common.selectBeans.SelectCharset;
import common.selectBeans.SelectCtg;
import common.selectBeans.SelectCtgSelection;
import common.selectBeans.SelectCtgVersion;
import common.selectBeans.SelectDiffType;
import common.selectBeans.SelectDistributionGroup;
import common.selectBeans.SelectScript;
import common.selectBeans.SelectScriptInputParamsValues;
import common.selectBeans.SelectSpec;
import common.selectBeans.SelectSpecMap;
import common.selectBeans.SelectStringBean;
import common.selectBeans.SelectSyndicationType;
import common.selectBeans.SelectTextFieldBean;
import common.selectBeans.SelectUserID;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.SessionBeanBasket;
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

public class cat_ctg_to_mkt_upload extends HttpJspBase
{
  /**
   * Page identifier used as the key for every context lookup on this page (URL, page id, title,
   * menu, access flags, perf labels), so all rights checks and rendering follow from this one
   * value.
   */
  static int subMenu = ResourceList.PAGE_OBJ_CAT_CTG_TO_MKT_UPLOAD;
  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/connectivity/jsp/cat_ctg_to_mkt_upload.jsp#1 $" ;
  static final String cvsTagName = "$Name:  $" ;

  /**
   * Shared by all requests to this servlet; together with the synchronized check in the service
   * method it makes _jspx_init run once before the first request is served.
   */
  private static boolean _jspx_inited = false;

  /**
   * Called once under the servlet's lock from the service method; its body is empty, so setting
   * the init flag is its only effect.
   */
  public final void _jspx_init() throws JspException
  {
  }

  /**
   * Handles one request in four layers. The outermost try hands any Throwable to the page
   * context's error handling and always releases tags and the page context. The inner try renders
   * the page and turns render failures into an error script. Its finally writes the performance
   * log and unregisters the thread. After that, a queued forward URL, if set, replaces the page
   * output.
   */
  public void _jspService(final HttpServletRequest request, final HttpServletResponse response)
		throws IOException, ServletException
  {
    JspFactory _jspFactory = null;
    PageContext pageContext = null;
    JspWriter out = null;
    // Holds custom tags for release in the outer finally; nothing is pushed in the shown code, so
    // the release loop finds it empty.
    final Stack _tagStack = new Stack();

    try
    {
      // Double-checked initialization: the cheap unsynchronized test skips the lock on later
      // requests, and the second test inside the lock stops two first requests from both running
      // _jspx_init.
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
      _jspFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Creates the page context with a session, an 8192-byte buffer and auto-flush. Because
      // output is buffered, the later setContentType, out.clear and forward calls can still take
      // effect before anything reaches the client.
      pageContext = _jspFactory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      HttpSession session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("<!--\n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Example Corp.\n-->\n\n");
      out.write("\n\n\n\n\n\n\n\n\n\n");
      out.write("\n\n\n\n\n\n\n\n\n\n");
      out.write("\n\n\n\n\n\n\n\n\n\n");
      out.write("\n\n\n\n\n\n\n\n\n\n");
      out.write("\n\n\n\n\n\n\n\n\n\n");
      out.write("\n\n\n\n\n\n\n\n");

      // Three headers cover old and new caches so the browser refetches the page each time, which
      // the selection workflow depends on because its state lives in the session.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control","no-cache");

      out.write("\n\n\n\n");
      // Replaces the ISO-8859-1 content type set above with the configured charset; this works
      // only because nothing has been flushed yet.
      response.setContentType("text/html; charset="+Const.CHARSET_VALUE);
      out.write("\n");

      AustinContext ctx;
      // Locks on the session so two concurrent requests from the same user cannot each create
      // their own context and overwrite one another's session attribute.
      synchronized (session)
      {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null)
        {
          try
          {
            // Beans.instantiate builds the context by class name with this class's loader. A
            // missing class becomes an InstantiationException, and any other failure is wrapped in
            // a ServletException.
            ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
          }
          catch (ClassNotFoundException exc)
          {
            throw new InstantiationException(exc.getMessage());
          }
          catch (Exception exc)
          {
            throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
          } // end of try
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }

      out.write("\n");

      FuzaoRequest fzReq = new FuzaoRequest(request);
      // A non-null trigo_login parameter means the request carries login data, so the context is
      // rebuilt from the request before the security check below runs.
      String trigoLogin = StringUtils.checkString(fzReq.getParameter("trigo_login"), null);

      if (null != trigoLogin)
      {
        ctx.initializeContextFromRequest(fzReq);
      } // end of if ()

      // When the security context is not valid, the page forwards to the login page and returns
      // without writing the body. The current URL is kept as the return target only for the
      // secure-invoker page or a request with login data; otherwise the stored forward URL is
      // cleared to null.
      if (!ctx.getSecurityContext().isValid())
      {
        String referer;
        if (subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER &&
            null == trigoLogin)
        {
          referer = null;
        } // end of if ()
        else
        {
          referer = fzReq.getRequestURI()+"?"+fzReq.getQueryString();
        } // end of if else ()

        ctx.getGUIContext().setJSPForwardURL(referer);

        out.write("\n");
        // Throws away the buffered comment and blank lines so the forward target starts with an
        // empty response.
        out.clear();
        pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
        return;
      }

      try {

        // Registers this page's URL with the current thread for the length of the request; the
        // matching unregisterThread call sits in the finally block so it runs even on errors.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));

        // true when the user lacks the view privilege for an ordinary page
        boolean noAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
          subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
          !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
          subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
          subMenu != ResourceList.PAGE_OBJ_RENDERER &&
          subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
          subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

        // A page flagged for internal users only is hidden from users for whom ctx.isAustin() is
        // false, even if they hold the view privilege.
        boolean hiddenPage = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

        //if the page is not visible to current user, then it is invalid
        //however, people without permission can still access help pages
        if ( (noAccess || hiddenPage) && !ctx.getPageId(subMenu).startsWith("HELP_"))
        {
          //declare the user does not have permission to view
          ctx.setValid(false);
        } // end of if ()

        // INITIALIZE THE CURRENT SUBMENU
        ctx.getGUIContext().setCurrentSubMenu(subMenu);
        // Read once here; when isAustin() is true, this company id is the one written to the user
        // activity log below.
        int loggedInCompanyId = ctx.getCompanyId();

        out.write("\n\n\n\n");
        out.write("<!-- \n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n");
        out.write("\n\n\n\n\n\n\n\n\n\n");
        out.write("\n\n\n\n\n");
        out.write("\n\n<!-- i18n_begin by asmith, 2004-07-19 -->\n");
        out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by asmith, 2004-07-19 -->\n\n");
        out.write("\n\n");

        // language problem for double-byte charset
        String enabled = "";
        // Off by default; when the configuration value is exactly "on", a font-family style is
        // written into the popup table cell of the show() script for double-byte text.
        if (Configuration.getValue("GB18030_enabled", "off").equals("on"))
        {
          enabled = "style=\"font-family:宋体-18030\"";
        }

        // record the initial time on client side
        out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
        out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by bjones, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
        out.print(enabled);
        out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

        // measures the server time of this page
        AustinTimer timer = new AustinTimer();

        //check locale parameter
        if (null != fzReq.getParameter("locale"))
        {
          // Splits a value such as "fr_CA" on underscores into language "fr", country "CA" and an
          // empty variant, and "en" gives only a language. Tokens after the third are ignored, and
          // the locale stays in the session context for later requests.
          String locStr = fzReq.getParameter("locale");
          String country = "";
          String language = "";
          String variant = "";
          StringTokenizer st = new StringTokenizer(locStr,"_");
          if (st.hasMoreTokens())
          {
            language = st.nextToken();
            if (st.hasMoreTokens())
            {
              country = st.nextToken();
              if (st.hasMoreTokens())
              {
                variant = st.nextToken();
              } // end of if ()
            } // end of if ()
          } // end of if ()
          ctx.getLocaleContext().setLocale(new Locale(language,country,variant));
        } // end of if ()

        // log the user's visit of this page
        if ((1 & ctx.getSecurityContext().getLogFlag())==1)
        {
          int userId = ctx.getSecurityContext().getUserId();
          int companyId = 0;

          // When isAustin() is true the logged company is the context's company; otherwise it is
          // the security context's company.
          if (ctx.isAustin())
            companyId = loggedInCompanyId;
          else
            companyId = ctx.getSecurityContext().getCompanyId();

          GenSecLogUseractivityTable.insert(ctx,
            new GenSecLogUseractivity(userId, companyId,  subMenu, new Date()));
        } // end of if ()

        ctx.getLocalContext().setPage(subMenu);

        ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));

        // force a look refresh
        if (null != fzReq.getParameter("display_look"))
          ctx.getGUIContext().buildLook(fzReq.getParameter("display_look"));

        out.write("\n\n<html ");
        // Right-to-left locales get dir="RTL" on the html element so the whole page mirrors.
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

        /***********************************************************************
        ** This section asks the user to keep the session alive before it expires.
        ************************************************************************/
        int nMaxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30 * 60); // 1800 = 60 * 30
        // The keep-alive timers fire one sixth of the session lifetime before it ends. With the
        // default of 1800 seconds the margin is 300 seconds, each timer waits (1800 − 300) × 1000
        // = 1,500,000 ms, and the warning reports 300 / 60 = 5 minutes. Integer division
        // truncates, so an interval of 100 seconds gives a margin of 16 seconds and 0 minutes in
        // the message.
        int nWarningMarginInSeconds = (int) (nMaxInactiveInterval / 6);

        // In the IE4 path a confirmed warning submits a form into a hidden iframe to refresh the
        // server session. If the warning is not yet due, the timer is rearmed for the remaining
        // time: the full delay minus the time since the last post.
        out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
        out.print((nMaxInactiveInterval - nWarningMarginInSeconds) * 1000);
        out.write(")\n        {\n            if (window.confirm(\"");
        out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {""+(int)(nWarningMarginInSeconds / 60)}));
        out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((nMaxInactiveInterval - nWarningMarginInSeconds) * 1000);
        out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((nMaxInactiveInterval - nWarningMarginInSeconds) * 1000);
        out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
        out.print((nMaxInactiveInterval - nWarningMarginInSeconds) * 1000);
        // Outside IE4 the confirmation runs in a small popup window that submits its own form and
        // reschedules the check in the opener window.
        out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
        out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {""+(int)(nWarningMarginInSeconds / 60)}));
        out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((nMaxInactiveInterval - nWarningMarginInSeconds) * 1000);
        out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((nMaxInactiveInterval - nWarningMarginInSeconds) * 1000);
        out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((nMaxInactiveInterval - nWarningMarginInSeconds) * 1000);
        out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((nMaxInactiveInterval - nWarningMarginInSeconds) * 1000);
        out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
        out.print(UtilBean.getToolbarPos(ctx));
        out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

        // build the navigation path of the active page, from the top menu down
        StringBuffer pathBuf = new StringBuffer();
        StringBuffer content = new StringBuffer();
        TopMenu2 activeMenu = ctx.getMenu(subMenu);
        // The color scheme of the page's own menu supplies the separator image placed between
        // every pair of path entries.
        IColorScheme scheme = ctx.getGUIContext().getColorScheme(activeMenu.getColorSchemeName());

        pathBuf.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

        // The current page is the last path cell and is not a link; it takes the remaining width.
        content.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
        content.append("<b><font color='#111111'>");
        content.append(activeMenu.getMainPageName(ctx));
        content.append("</font></b></td>");

        // Walks up from the page's menu to the root, prepending a linked cell and a separator for
        // each parent, so the result reads from root to page. For a page C under menu B under root
        // A, the cells come out as A, separator, B, separator, C. The root shows its plain name
        // and every other level shows its main page name.
        while (null != activeMenu.getParentMenu())
        {
          activeMenu = activeMenu.getParentMenu();
          String key =
            (null == activeMenu.getParentMenu()) ? activeMenu.getName() : activeMenu.getMainPageName(ctx);

          StringBuffer buf = content;
          content = new StringBuffer();
          content.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
          content.append(ctx.getPageURL(activeMenu.getMainPageId()));
          content.append("'><b><font color='#111111'>");
          content.append(key);
          content.append("</font></b></a></td>");
          content.append("<td valign='middle'>" + scheme.getSeparatorImgTag(ctx) + "</td>");
          content.append(buf);
        }// while

        pathBuf.append(content);
        pathBuf.append("</tr></table>");

        out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
        // For pages with the add flag, a link to this page is sent to the left frame's list of
        // recently visited modules. The frame chain top → frame 0 → frame 0 → frame 0 is checked
        // at each step, so a page opened outside that frameset adds nothing.
        if (ctx.getPageAddFlag(subMenu)) {
          StringBuffer moduleBuf = new StringBuffer();
          moduleBuf.append("<a class=popupMenu target=rightframe href=\"");
          moduleBuf.append(ctx.getPageURL(subMenu));
          moduleBuf.append("\">");
          moduleBuf.append("<td onMouseOver=" + new StringBuffer("this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\"").append(">").toString());
          moduleBuf.append(ctx.getPageTitle(subMenu));
          moduleBuf.append("</td></a>");
          String moduleHTML = moduleBuf.toString();

          out.write("\n   page_bookmark_mylinks_submenu_id = '");
          out.print(ctx.getPageId(subMenu));
          out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
          out.print(subMenu);
          out.write("', '");
          out.print(StringUtils.escapeForJS(moduleHTML));
          out.write("');\n           }\n        }\n    }\n");
        }
        // Writes the path table into the parent window's path_of_active_page element when the page
        // sits inside a parent that has one.
        out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
        out.print(pathBuf.toString());
        out.write("\";\n    }\n}\n\n</script>\n\n");
        out.println("<input type=hidden name=pageId value='" + subMenu +
          "'>");
        out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) +
          "'>");

        ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));
        ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));

        // Set invalid by the rights check above; the warning replaces the whole form. The flag is
        // reset to true so the shared context does not block the next page the user opens.
        if (!ctx.isValid())
        {
          out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,
            "Warning", -1));
          out.println("You do not have privilege to access this page.<br>");
          out.println(ctx.getGUIContext().getLook().endParagraph());
          ctx.setValid(true);
        }
        else
        {
          out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
          out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
          out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
          out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
          out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
          out.write("\n\n");

          // Each bean comes from the session basket, so choices made on earlier submissions
          // survive across requests and drive which select beans count as chosen. getPkSpec is
          // called only for its effect on the basket; its result is not kept.
          SpecBean mktSpec = SessionBeanBasket.getMktSpec(ctx);
          SessionBeanBasket.getPkSpec(ctx);
          SelectionBean selBean = SessionBeanBasket.getSelectionBean(ctx);
          CatalogBean ctgBean = SessionBeanBasket.getCtg(ctx);
          MapBean mapBean = SessionBeanBasket.getSpecMap(ctx, ctgBean, mktSpec);
          SyndicationTypeBean synTypeBean = SessionBeanBasket.getSynType(ctx);
          CatalogVersionBean verBean = SessionBeanBasket.getCtgVer(ctx);
          // A second catalog version bean, keyed by a localized label, holds the version to
          // compare against; it is separate from the main version bean.
          CatalogVersionBean verBeanSyn = SessionBeanBasket.getCtgVer(ctx,
            ctx.getMessage(ResourceList.CATALOG_INFO_TWO).toString());
          DiffTypeBean diffBean = SessionBeanBasket.getDiffType(ctx);
          CategoryTreeBean treeBean = SessionBeanBasket.getCatTree(ctx);
          NameValuePairBean charset = SessionBeanBasket.getFeedCharset(ctx);
          StringBean exportBean = SessionBeanBasket.getStringBean(ctx, "Export Name");
          DistributionGroupBean distBean =
            SessionBeanBasket.getDistributionGroup(ctx);
          SelectDistributionGroup selDistGrp = new SelectDistributionGroup(ctx, true, distBean);

          // create scriptBean for the script type of the syndication type
          int type = Syndication.mapSyndicationTypeToScriptType(
            synTypeBean.getSyndicationType()).num;
          ScriptBean scriptBean = SessionBeanBasket.getScriptBean(ctx, type);
          InputParamsDocBean inputParams = SessionBeanBasket.getInputParamsDocBean(ctx);

          StringBean stringBean = SessionBeanBasket.getStringBean(ctx, "Request User");
          // The user-ID select bean reads and writes its value through this bean's type field. The
          // creation step later treats that field as the approver's user id.
          stringBean.setType(ctx.getMessage(ResourceList.FILE_INFO_APPROVING_AUTHORITY_GENERATED_FILE_DISTRIBUTION).toString());

          out.write("\n");

          Object catalogItemsObjectSecurityInfo = ctx.getSecurityContext()
              .getSelectBeanSecurityObject(
                ObjectActionInfo.Catalog__view_items);

          Object hierarchyNodesObjectSecurityInfo = ctx.getSecurityContext()
              .getSelectBeanSecurityObject(
                ObjectActionInfo.Hierarchy__view_hierarchy_nodes);

          SelectSpec selMktSpec = new SelectSpec(ctx, mktSpec,
            "Destination", SpecTypeEnum.MKT_SPEC_ENUM,
            ctx.getMessage(ResourceList.CATALOG_INFO_DESTINATION).toString());

          SelectSyndicationType selTypeBean =
            new SelectSyndicationType(ctx, synTypeBean, ctx.getMessage(ResourceList.SELECTBEANS_INFO_SYNDICATION_TYPE).toString());
          // The catalog selector only offers catalogs that the security object for the view-items
          // action allows, and the category tree selector below is limited the same way for
          // hierarchy nodes.
          SelectCtg selCtgBean = new SelectCtg(ctx, ctgBean,
            catalogItemsObjectSecurityInfo);

          selCtgBean.setLkpIncluded(true);
          selCtgBean.setCollaborationAreaIncluded(true);

          SelectCtgVersion selVerBean = new SelectCtgVersion(ctx, ctgBean, verBean);

          SelectCtgVersion selVerBeanSyn = new SelectCtgVersion(ctx, ctgBean, verBeanSyn,
            verBean);

          SelectDiffType selDiffBean =
            new SelectDiffType(ctx, diffBean, true);

          SelectCategoryTree selTreeBean =
            new SelectCategoryTree(ctx,  treeBean, ctgBean,
              hierarchyNodesObjectSecurityInfo);

          selTreeBean.setCollaborationAreaIncluded(true);

          SelectCtgSelection selCtgSelBean = new SelectCtgSelection(ctx, ctgBean,
            selBean);

          SelectSpecMap selMapBean = new SelectSpecMap(ctx, mapBean, ctgBean, mktSpec);

          SelectScript selScriptBean = new SelectScript(ctx, scriptBean, 1);
          SelectUserID selUserIDBean = new SelectUserID(ctx, stringBean);

          SelectCharset selCharsetBean = new SelectCharset(ctx, charset);
          SelectScriptInputParamsValues selInputScriptBean = new SelectScriptInputParamsValues(ctx, inputParams);
          // The export name selector is given a set of disallowed characters, which the
          // SelectStringBean receives along with its label.
          SelectTextFieldBean selExportNameBean = new SelectStringBean(ctx, exportBean, "[]{}:\\\\/\"'#@<>,*|", ctx.getMessage(ResourceList.DISTRIBUTION_INFO_EXPORT_NAME).toString());
          // Only scripts whose spec-id attribute equals the destination spec's id are listed, so a
          // script must match the chosen spec.
          selScriptBean.filterByAttributes(new String [] {DocAttrsEnum.ATTR_SPEC_ID_ENUM.db}, new String [] {Integer.toString(mktSpec.getSpecId())});

          selCtgBean.setShowNew(false);

          // The order sets both the on-screen sequence and the indexes used by hideBean and
          // showBean below: 0 export name, 1 spec, 2 catalog, 3 version, 4 selection, 5 tree, 6
          // type, 7 compared version, 8 diff type, 9 map, 10 charset, 11 distribution, 12 script,
          // 13 script inputs, 14 approver. Reordering this array requires changing every index
          // below.
          ISelectBean[] selects = new ISelectBean[]
            {
              selExportNameBean, selMktSpec, selCtgBean, selVerBean, selCtgSelBean, selTreeBean,
              selTypeBean, selVerBeanSyn, selDiffBean, selMapBean, selCharsetBean, selDistGrp,
              selScriptBean, selInputScriptBean, selUserIDBean
            };

          // Position the select beans in the box
          SelectBeanManager selMan = new SelectBeanManager(ctx, fzReq, subMenu,
            " " + ctx.getPageTitle(subMenu), "", false, selects );
          BackLink localBack = new BackLink(fzReq);

          // By default, hide the compared version, diff type, charset
          // and script input parameters (indexes into selects)
          selMan.hideBean(7);
          selMan.hideBean(8);
          selMan.hideBean(10);
          selMan.hideBean(13);

          // for LKP catalogs, hide the selection and the category tree
          if ((selMan.getSequence() > 3) && ctgBean.getBean().isLkp()){
            selMan.hideBean(4);
            selMan.hideBean(5);
          }

          // show the beans the chosen syndication type needs
          if (selMan.getSequence() >= 8) {
            switch (synTypeBean.getSyndicationType().num)
            {
              case 0:
                selMan.showBean(10);
                break;
              case 1:
              case 2:
                selMan.showBean(7);
                selMan.showBean(8);
                selMan.showBean(10);
                break;
              case 4:
              case 5:
                selMan.showBean(7);
                break;
              default:
                break;
            }
          }

          // show script input parameters only when the script needs them
          if (selMan.getSequence() >= 12 && scriptBean.needInputParameters())
          {
            selMan.showBean(13);
            inputParams.setForScript(ctx, scriptBean);
          }

          IUnique catalog = ctgBean.getBean();
          IUnique categoryTree = treeBean.getBean();
          ISelection selection = selBean.getBean();

          // Once the catalog is chosen, the destination spec's id is passed to both the input
          // parameters and the script bean.
          if (selMan.isBeanSelected(selCtgBean))
          {
            int scriptId = mktSpec.getSpecId();
            inputParams.setInputSpecId("" + scriptId);
            scriptBean.setSpecId(ctx, scriptId);
          }

          out.write("\n\n");
          // Renders the visible select beans; what is shown depends on which beans the manager
          // considers already chosen on this request.
          out.print(selMan.render(subMenu,
            ctx.getMessage(ResourceList.DISTRIBUTION_INFO_DESTINATION_UPLOAD).toString(), ""));
          out.write("\n\n\n");

          //if all beans are set, create the syndication
          if (selMan.isBeanSelected(selUserIDBean))
          {
            String syn_name = selExportNameBean.getElementValue();
            // Export names must be unique; when the name is already taken, an error is shown and
            // nothing is written.
            if (Syndication.getByName(ctx, syn_name) != null)
            {
              out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.FILE_ERROR_EXISTING_EXPORT_NAME_ERROR).toString()));
            }
            else
            {
              // The optional approval request and the syndication share this transaction: a
              // failure in either rolls both back in the catch below.
              ctx.getDBContext().useTransaction();
              try
              {
                String path = scriptBean.getPath();
                String innerPath = scriptBean.needInputParameters()? inputParams.getPath():"";
                int destVerId;
                String diffId;
                // Picks the compared version and diff ids by type. Types 1 and 2 use both the
                // compared version and the chosen diff ids, types 4 and 5 use the compared version
                // with no diff, and every other type uses whatever Checks returns for a null
                // version with no diff.
                switch (synTypeBean.getSyndicationType().num)
                {
                  case 1:
                  case 2:
                    destVerId = verBeanSyn.getId();
                    diffId = diffBean.diff_type_ids;
                    break;
                  case 4:
                  case 5:
                    destVerId = verBeanSyn.getId();
                    diffId = "";
                    break;
                  default:
                    destVerId = Checks.checkVersionId(null);
                    diffId = "";
                    break;
                }
                // The diff bean may hold the localized display text for "all"; this swaps it for
                // the database value before storing.
                if (diffId.equals(DiffTypeEnum.ALL_ENUM.toString(ctx)))
                  diffId = DiffTypeEnum.ALL_ENUM.db;
                String sCharset = StringUtils.checkString(charset.getValue(), "");
                // When no feed charset was chosen, the page's own charset is stored.
                if ("".equals(sCharset))
                  sCharset = Const.CHARSET_VALUE;
                // Starts from whatever Checks returns for a null request id; it is replaced only
                // when an approval request is created below.
                int requestId = Checks.checkRequestId(null);
                // When the approver field holds a valid user id, a new approval request is stored
                // first and its sequence id is saved on the syndication. Otherwise the default
                // request id is kept.
                if (Checks.isUserIdValid(stringBean.getType()))
                {
                  // NEW APPROVAL REQUEST
                  GenAppReqRequest appReq = new GenAppReqRequest();
                  appReq.setApproverId(Checks.checkUserId(stringBean.getType()));
                  appReq.setStatus(RequestStatusEnum.NEW_ENUM.db);
                  appReq.setType(RequestTypeEnum.SYNDICATION_ENUM.db);
                  appReq.setCmpId(ctx.getCompanyId());
                  requestId = GenAppReqRequestTable.getSequence(ctx);
                  appReq.setId(requestId);
                  GenAppReqRequestTable.insertAll(ctx, appReq);
                }

                // Arguments are positional: company, syndication id from Checks, type, spec,
                // script path and the name taken from that path, catalog, map, version, tree,
                // compared version, diff, selection, job id from Checks, distributions,
                // distribution groups, request, charset, input-parameter path and export name.
                // Their order must match the constructor's parameter order.
                GenCtgSynSyndication gcs = new GenCtgSynSyndication(
                    ctx.getCompanyId(),
                    Checks.checkSyndicationId(null),
                    synTypeBean.getSyndicationType().db,
                    mktSpec.getBean().getId(),
                    path, StringUtils.getNameFromPath(path),
                    catalog.getId(), mapBean.getBean().getId(), verBean.getId(),
                    categoryTree.getId(), destVerId, diffId,
                    selection.getId(),
                    Checks.checkJobId(null),
                    selDistGrp.getDists(),
                    selDistGrp.getDistGrps(),
                    requestId,
                    sCharset,
                    innerPath,
                    syn_name);

                Syndication synBean = new Syndication(ctx, gcs);

                synBean.insert(ctx);

                ctx.getDBContext().commit();

                out.println(UtilBean.showResultWithLink(ctx, ctx.getMessage(ResourceList.CATALOG_INFO_PROFILE_ADD_LIST_EXPORTS).toString(),
                  ResourceList.PAGE_OBJ_SYNDICATION_MAIN,
                  ctx.getMessage(ResourceList.CATALOG_INFO_CONSOLE_DETAILS_SUMMARY).toString()));
                out.write("\n");
              }
              catch (Exception e)
              {
                // Any failure undoes both inserts, and the page shows a could-not-schedule error
                // with the exception; the back link below is still written.
                ctx.getDBContext().rollback();
                out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.FILE_INFO_COULD_NOT_SCHEDULE_JOB).toString(), e));
              }
            }
          }

          out.write("\n");
          // The back link is built from the request and is written on every valid render, whether
          // or not a syndication was created.
          out.print(localBack.displayBackTable(ctx));
          out.write("\n<p>\n\n\n\n");
          out.write("\n\n\n<!-- start footer -->\n\n");
        }

        ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));

        // Reports the client load time measured from initialTime and the server time from the
        // timer. A failure in the timer or in the performance update is only printed, so the page
        // still finishes.
        out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
        try
        {
          timer.stop();
          out.println("sPerformance += \"[Server (ms): "+timer.getDiff()+"]\";");
          AustinPerformance.update(subMenu, timer.getDiff());
        }
        catch (Throwable t)
        {
          t.printStackTrace();
        }
        out.write("\n// alert(sPerformance);\n</script>\n\n");

        out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));

        out.write("       \n\n</body>\n</html>\n");
        out.write("\n\n\n\n\n\n\n\n\n\n\n\n");
      }
      catch (Throwable t)
      {
        // The default output on failure is a script that sends the whole browser window to the
        // static error page.
        String pageHandler =
          "<script language=\"JavaScript\">\n" +
          "top.document.location.href = \""+Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)+"\"\n"+
          "</script>\n";
        try
        {
          // AustinException is the expected error type; any other throwable is logged to the
          // jsp.footer logger before the error output is built.
          if (!( t instanceof AustinException))
          {
            Logger.getLogger("jsp.footer").error("Not an AustinException",t);
          }
          // When the configuration value exception_visible is "true" and isAustin() is true, the
          // full stack trace is shown in place of the redirect script.
          if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
          {
            CharArrayWriter oCAW = new CharArrayWriter(1000);
            PrintWriter oPW = new PrintWriter(oCAW);
            t.printStackTrace(oPW);

            pageHandler = UtilBean.showError(ctx, oCAW.toString());
            oPW.close();
          }
        }
        catch (Throwable t1)
        {
          // the error page is shown anyway
        }
        finally
        {
          // Runs in finally so the redirect or trace is written even if logging or building the
          // trace fails.
          out.println(pageHandler);
        }
      }
      finally
      {
        try
        {
          // Releases page database resources first, then closes the outer performance section and
          // stores the log in a new transaction. Any failure there is rolled back and logged, and
          // cleanUp runs again at the end so no connection stays held.
          ctx.getDBContext().cleanUp();
          ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
          ctx.getDBContext().useTransaction();
          ctx.getPerfLog().dump();
          ctx.getDBContext().commit();
        }
        catch (Throwable t)
        {
          ctx.getDBContext().rollback();
          t.printStackTrace();
          Logger.getLogger("jsp.footer").error("Performance: rollback", t);
        }
        finally
        {
          ctx.getDBContext().cleanUp();
        }

        // Undoes registerJSP from the start of the render, whether the page succeeded or failed.
        FuzaoThread.unregisterThread();
      } // end of finally

      // Code run during the request can queue a forward URL and parameters in the GUI context, and
      // this block runs that forward after the performance log is written.
      if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
      {
        StringBuffer queryString = new StringBuffer("");
        HashMap currentJSPParams = ctx.getGUIContext().getJSPForwardParams();

        if (null != currentJSPParams && currentJSPParams.size() > 0)
        {
          Iterator itrPars = currentJSPParams.entrySet().iterator();
          int i = 0;
          // Appends every parameter as key=value, beginning with "?" and joining with "&". For a
          // map of {a=1, b=2} the suffix becomes ?a=1&b=2, although the order follows the
          // HashMap's iteration order.
          while (itrPars.hasNext())
          {
            Map.Entry entry = (Map.Entry) itrPars.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            if (0 == i)
              queryString.append("?" + key + "=" + value + "");
            else
              queryString.append("&" + key + "=" + value + "");

            i = i + 1;
          } // end of while ()
        } // end of if ()
        String forwardURL = ctx.getGUIContext().getJSPForwardURL()
          + (new String(queryString.toString().getBytes("UTF-8"),  "ISO8859-1"));
        // Clears the queued URL so the next request through this context does not forward again.
        ctx.getGUIContext().setJSPForwardURL(null);
        out.clear();
        pageContext.forward(forwardURL);
        return;
      }

      out.write("\n\n\n");
    }
    catch (Throwable t)
    {
      // Drops any buffered partial output so the error page starts with an empty response; an
      // unbuffered writer has nothing to clear.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null)
        pageContext.handlePageException(t);
    }
    finally
    {
      // Releases any tags still on the stack, then returns the page context to the factory whether
      // the request succeeded or failed.
      while (!_tagStack.empty())
        ((Tag)_tagStack.pop()).release();
      if (_jspFactory != null)
        _jspFactory.releasePageContext(pageContext);
    }
  }
}
