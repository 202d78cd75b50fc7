/*
 * Serves the page where a signed-in user subscribes to alerts, from the session context check to
 * the final database insert. A request first gets or creates the session-scoped AustinContext,
 * which every later step reads; without a valid login it is forwarded to the login page. Otherwise
 * it checks page access, writes the header, the session-timeout scripts and the breadcrumb path,
 * then hands six chained selectors (event group, type, conditions, description, distribution
 * groups, user ids) to a SelectBeanManager. When the manager reaches sequence 7, the selections
 * held in the session beans are saved as an alert description plus a subscription in one
 * transaction. Footer timing, error output, database cleanup, the performance dump and an optional
 * forward to another URL close the request.
 */
package alerts;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.DistributionGroupBean;
import common.austinBeans.EventConditionsBean;
import common.austinBeans.EventGroupBean;
import common.austinBeans.EventTypeBean;
import common.austinBeans.StringBean;
import common.austinBeans.UserIdsBean;
import common.context.AustinContext;
import common.enum_.gen.AlertEnum;
import common.error.AustinException;
import common.event.EventXML;
import common.gendb.GenEvtAdsAlertSubscription;
import common.gendb.GenEvtAdsAlertSubscriptionTable;
import common.gendb.GenEvtAldAlertDescription;
import common.gendb.GenEvtAldAlertDescriptionTable;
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
import common.selectBeans.ISelectBean;
import common.selectBeans.SelectBeanManager;
import common.selectBeans.SelectDistributionGroup;
import common.selectBeans.SelectEventConditions;
import common.selectBeans.SelectEventGroup;
import common.selectBeans.SelectEventType;
import common.selectBeans.SelectStringBean;
import common.selectBeans.SelectUserIds;
import common.util.ButtonList;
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
import java.util.Set;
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
 * JSP page class whose whole behavior lives in _jspService; the only per-class state is the static
 * page constant and the init flag.
 */
public class subs_alerts extends HttpJspBase
{
  /**
   * Page constant for every lookup on this page: its URL, its string id, the access check, its top
   * menu, the activity log entry and the performance-log labels. Because it is static and never
   * reassigned in the shown code, the checks that compare it with other page constants give the
   * same answer on every request.
   */
  static int subMenu = ResourceList.PAGE_OBJ_SUBSCRIBE_ALERTS;
  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/alerts/subs_alerts.jsp#1 $";
  static final String cvsTagName = "$Name:  $";
  /**
   * Guards _jspx_init so that it runs before the first request is served; it is set only after
   * init returns.
   */
  private static boolean _jspx_inited = false;
  public final void _jspx_init() throws JspException {
  }
  /**
   * Handles one request: it writes the HTML response through the page writer and may forward to
   * the login page, the static error page or a URL set on the GUI context. Every Throwable not
   * handled inside is passed to handlePageException, and the page context is released in the last
   * finally.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    subs_alerts _jspx_page = this;

    // Holds tag handlers to release in the last finally; the shown code pushes none, so that loop
    // ends at once.
    Stack _jspx_iList = new Stack();
    try {
      // Checked once without the lock and again inside it, so the lock is taken only while init
      // may still be pending.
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
      // Arguments follow JspFactory.getPageContext: no error page URL, a session is required, an
      // 8192-byte buffer and autoflush on. The buffer is what lets out.clear() discard output
      // before the later forwards.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"" , true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n\n");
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
      out.write("\n\n");
      out.write("\n");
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

      // keep the browser from caching this page
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");

      // Sets the content type again, this time with the configured charset, replacing the
      // ISO-8859-1 value set when the page context was created.
      response.setContentType("text/html; charset="+ Const.CHARSET_VALUE);

      out.write("\n");

        AustinContext ctx =null;
        // Locking on the session stops two concurrent requests of one session from each creating
        // and storing their own context.
        synchronized(session) {
          ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
          if (ctx == null){
            try {
              // Creates the bean through the page's class loader. A missing class becomes an
              // InstantiationException and any other failure a ServletException; both end in the
              // outermost Throwable handler.
              ctx = (AustinContext) Beans.instantiate(_jspx_page.getClass().getClassLoader(), "common.context.AustinContext");
            }
            catch (ClassNotFoundException exc) {
              throw new InstantiationException(exc.getMessage());
            }
            catch (Exception exc) {
              throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
            }
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
          }
        }

      out.write("\n");

      FuzaoRequest fa_request = new FuzaoRequest(request);
      // Null unless the request carries a trigo_login parameter, which marks a login attempt.
      String login = StringUtils.checkString(fa_request.getParameter("trigo_login"), null);
      
      if (null != login)
      {
          // On a login attempt the context is rebuilt from the request before the security check
          // below, so fresh credentials are judged on this same request.
          ctx.initializeContextFromRequest(fa_request);
      }
      // An invalid security context ends the request here, before the thread registration and the
      // performance timing begin.
      if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
      {
          String return_url = null;
          // A return URL is kept only for a login attempt or the secure-invoker page; in all other
          // cases null is stored, so the login page gets no return target.
          if ((subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER) || (null != login))
          {
              return_url = fa_request.getRequestURI()+"?"+fa_request.getQueryString();
          }
          ctx.getGUIContext().setJSPForwardURL(return_url);

          out.write("\n");
          // Clears the buffered output so the forward starts with an empty response.
          out.clear();
          pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
          return;
      }
      
      
      try {
          // Registers the page URL with the current thread; the matching unregisterThread runs in
          // the finally of this try, even if the page fails.
          FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
          // Resets the performance log and opens the page-level timer, which the finally closes
          // just before the log is dumped.
          ctx.getPerfLog().reset();
          ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));
          
          boolean valid = true;
          
          // Marks the page invalid only when the user lacks the page id plus "__view" action and
          // the page is none of the listed exempt pages. For this page those comparisons are
          // constants, so the outcome rests on hasAccess alone.
          if ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
              && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
              && (!((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")))
              && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
              && (subMenu != ResourceList.PAGE_OBJ_RENDERER)
              && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
              && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT))
          {
              valid = false;
          }
          // Pages flagged as Austin-only are also refused to any context for which isAustin() is
          // false.
          if (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin())
          {
              valid = false;
          }
          // indexOf returning 0 means the id starts with "HELP_". Such help pages stay viewable
          // even without privilege, and every other refused page clears the context's valid flag.
          if (!valid && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
          {
              ctx.setValid(false);
          }
          ctx.getGUIContext().setCurrentSubMenu(subMenu);
          
          // Effective company id, used below as the company of the activity log row when
          // isAustin() is true.
          int effComId = ctx.getCompanyId();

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
          out.write("\n\n<!-- i18n_begin by tmorrow, 2004-07-19 -->\n");
          out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by tmorrow, 2004-07-19 -->\n\n");
          out.write("\n");
          out.write("\n");
          
          String fontStr = "";
          // The extra font style is used only when the configuration value is exactly "on"; the
          // default is "off", so an unset key gives an empty style string.
          if (Configuration.getValue("GB18030_enabled", "off").equals("on"))
          {
              fontStr = "style=\"font-family:\u5b8b\u4f53-18030\"";
          }

          out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
          out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by kdale, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
          // Inserted into the popup cell markup of the show() script, so the option-text popup
          // uses the same font as the page when the setting is on.
          out.print( fontStr );
          out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
          
          // Starts the server-side timer whose difference is written into the footer script and
          // passed to AustinPerformance.
          AustinTimer timer = new AustinTimer();
          
          if (null != fa_request.getParameter("locale"))
          {
              // Splits the parameter on underscores into language, country and variant, leaving
              // missing parts empty. For example "en_US" gives language "en", country "US" and
              // variant "", while "fr" gives only the language. Anything past a third token is
              // ignored.
              String localeString = fa_request.getParameter("locale");
          
              String language = "";
              String country = "";
              String variant = "";
              StringTokenizer tokenizer = new StringTokenizer(localeString, "_");
              if (tokenizer.hasMoreTokens())
              {
                  language = tokenizer.nextToken();
                  if (tokenizer.hasMoreTokens())
                  {
                      country = tokenizer.nextToken();
                      if (tokenizer.hasMoreTokens())
                      {
                          variant = tokenizer.nextToken();
                      }
                  }
              }
          
              ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
          }
          
          // Only bit 0 of the log flag controls activity logging. For example a flag of 3 gives 3
          // & 1 = 1 and logs a row, while 2 gives 0 and does not.
          if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1)
          {
              int userId = ((IUserData) ctx.getSecurityContext()).getUserId();
              // When isAustin() is true the row records the effective company chosen in the
              // context; otherwise it records the user's own company.
              int companyId = ctx.isAustin() ? effComId : ((IUserData) ctx.getSecurityContext()).getCompanyId();
          
              GenSecLogUseractivity activityLine = new GenSecLogUseractivity(userId, companyId, subMenu, new Date());
              GenSecLogUseractivityTable.insert(ctx, activityLine);
          }
          
          ctx.getLocalContext().setPage(subMenu);
          
          ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));
          // The look is rebuilt before the stylesheet is printed from getLook() further down, so a
          // new display_look takes effect on this same response.
          if (null != fa_request.getParameter("display_look"))
          {
              ctx.getGUIContext().buildLook(fa_request.getParameter("display_look"));
          }

          out.write("\n\n<html ");
          // Right-to-left direction is added to the html element only for bidirectional locales.
          if(LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())){
          out.write(" dir=\"RTL\" ");
           }
          out.write(">\n<head>\n<title>");
          out.print( Tools.displayTitle(ctx, subMenu) );
          out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
          out.print( Const.CHARSET_VALUE );
          out.write("\">\n\n");
          out.print( UtilBean.getHeadFont() );
          out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
          out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
          out.write("\n\n");
          out.print( ctx.getGUIContext().getLook().getStyleSheet() );
          out.write("\n\n");
          out.print( UtilBean.getAppFont(ctx) );
          out.write("\n\n");
          
          	// Falls back to 1800 seconds when the setting is absent. The margin is a sixth of the
          	// interval: with 1800 it is 300, so the scripts fire after (1800 - 300) * 1000 =
          	// 1,500,000 ms, and the warning message receives 300 / 60 = 5.
          	int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
          	int inactive_margin = max_inactive_interval / 6;

          // The IE4 branch reposts a hidden form into an invisible iframe; other browsers open a
          // small popup window whose own form does the repost. Both reschedule themselves, and
          // when the timeout has not been reached yet they wait only for the remaining time.
          out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
          out.print( ((max_inactive_interval - inactive_margin) * 1000) );
          out.write(")\n        {\n            if (window.confirm(\"");
          // Integer division gives the warning margin in whole minutes, so a margin under 60
          // seconds is shown as 0.
          out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { inactive_margin / 60 + "" }) );
          out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
          out.print( ((max_inactive_interval - inactive_margin) * 1000) );
          out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
          out.print( ((max_inactive_interval - inactive_margin) * 1000) );
          out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
          out.print( ((max_inactive_interval - inactive_margin) * 1000) );
          out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
          out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { inactive_margin/60 + "" }) );
          out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
          out.print( ((max_inactive_interval - inactive_margin) * 1000) );
          out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
          out.print( ((max_inactive_interval - inactive_margin) * 1000) );
          out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
          out.print( ((max_inactive_interval - inactive_margin) * 1000) );
          out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
          out.print( ((max_inactive_interval - inactive_margin) * 1000) );
          out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
          out.print( UtilBean.getToolbarPos(ctx) );
          out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
          
          	// Builds the breadcrumb of menu names from the top menu down to the current page,
          	// which the script below writes into the parent frame's path_of_active_page element.
          	StringBuffer path = new StringBuffer();
          	StringBuffer stack = new StringBuffer();
          	    
          	TopMenu2 currentTopMenu = ctx.getMenu(subMenu);
          	// The colour scheme comes from the current page's top menu and supplies the separator
          	// image between crumbs.
          	IColorScheme cs = ctx.getGUIContext().getColorScheme(currentTopMenu.getColorSchemeName());
          	    
          	path.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
          
          	// The current page's cell holds no link and takes the remaining width.
          	stack.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
          	stack.append("<b><font color='#111111'>");
          	stack.append(currentTopMenu.getMainPageName(ctx));
          	stack.append("</font></b></td>");	
          
          
          	// Each pass climbs one menu level and puts a linked cell plus a separator in front of
          	// what is built so far. For example page C under B under A ends as A, separator, B,
          	// separator, C, with only C unlinked. The root menu shows getName(), while lower
          	// levels show their main page name.
          	while (currentTopMenu.getParentMenu() != null)
          	{
          		currentTopMenu = currentTopMenu.getParentMenu();
          
          		String name = null == currentTopMenu.getParentMenu() ? 
          						currentTopMenu.getName() : currentTopMenu.getMainPageName(ctx);
          
          		StringBuffer tmp = stack;
          		stack = new StringBuffer();
          		stack.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
          		stack.append(ctx.getPageURL(currentTopMenu.getMainPageId()));
          		stack.append("'><b><font color='#111111'>");
          		stack.append(name);
          		stack.append("</font></b></a></td>");
          
          		String separator = cs.getSeparatorImgTag(ctx);
          		stack.append("<td valign='middle'>" + separator + "</td>");
          		stack.append(tmp);
          	}
          
          	path.append(stack);
          	path.append("</tr></table>");

          out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
          
          // For pages with the add flag, the script offers a link to this page to the left frame's
          // last-visited list, but only when that frame chain and its LastVisitedModule instance
          // exist.
          if (ctx.getPageAddFlag(subMenu))
          {
              String link = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) +
                              "\">" +
                              "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" "+
                              "onMouseOut=this.style.backgroundColor=\"\">" +
                              ctx.getPageTitle(subMenu) +
                              "</td></a>";

          out.write("\n   page_bookmark_mylinks_submenu_id = '");
          out.print( ctx.getPageId(subMenu) );
          out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
          out.print( subMenu );
          out.write("', '");
          // The link HTML is escaped for JavaScript because it is placed inside a single-quoted
          // script string.
          out.print( StringUtils.escapeForJS(link) );
          out.write("');\n           }\n        }\n    }\n");
          }

          out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
          out.print( path.toString() );
          out.write("\";\n    }\n}\n\n</script>\n\n");
          
          // Hidden fields carry both the numeric page constant and its string id.
          out.println("<input type=hidden name=pageId value='"+subMenu+"'>");
          out.println("<input type=hidden name=pageStr value='"+ctx.getPageId(subMenu)+"'>");
          
          ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));
          
          ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));
          
          // A refused page shows only a warning paragraph and then sets the flag back to true, so
          // the next request starts out valid.
          if (!ctx.isValid())
          {
              out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
              out.println("You do not have privilege to access this page.<br>");
              out.println(ctx.getGUIContext().getLook().endParagraph());
              ctx.setValid(true);
          }
          else
          {

          // Defines a script object holding the sync-fail and item-modified messages, escaped for
          // embedding in double-quoted strings.
          out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
          out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
          out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
          out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
          out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
          
          ISelectBean[] beans = null;

          out.write("\n\n\n");
          
            StringUtils.checkString( fa_request.getParameter("pos"), "-1");
                // Records this page with its display title as a back link; it becomes the last
                // button under the page.
                BackLink backlink = new BackLink(fa_request); 
                backlink.addNewLink(Tools.getURL(ctx, subMenu),
                                            ctx.getMessage(ResourceList.ALERTS_INFO_ALERTS_DISPLAY).toString(),
                                                                                        "");
          
              ButtonList buttons = new ButtonList();
          
                // These session beans are given to the selectors below and read again when saving.
                // The description, type, conditions, distribution groups and user ids that get
                // written are whatever the selectors left in them.
                EventTypeBean   eventTypeBean = SessionBeanBasket.getEventTypeBean(ctx);
              EventGroupBean  eventGroupBean = SessionBeanBasket.getEventGroupBean(ctx);
              EventConditionsBean eventConditionBean = SessionBeanBasket.getEventConditionBean(ctx);
            StringBean      stringBean = SessionBeanBasket.getStringBean(ctx,"Alert Description");
                DistributionGroupBean distGrpBean =
                  SessionBeanBasket.getDistributionGroup(ctx);
                UserIdsBean userIdsBean = SessionBeanBasket.getUserIdsBean(ctx);
          
              SelectEventGroup selectEventGroup = new SelectEventGroup(ctx, eventGroupBean,ctx.getMessage(ResourceList.SELECTBEANS_INFO_EVENT_GROUP).toString());
                // The type selector also receives the group bean, and the conditions selector the
                // type bean, so each choice depends on the one before it.
                SelectEventType  selectEventType  = new SelectEventType(ctx, eventTypeBean, eventGroupBean, ctx.getMessage(ResourceList.SELECTBEANS_INFO_EVENT_TYPE).toString());
              SelectEventConditions selectEventConditions  = new SelectEventConditions(ctx, eventConditionBean, eventTypeBean, ctx.getMessage(ResourceList.SELECTBEANS_INFO_EVENT_CONDITIONS).toString());
              SelectStringBean selStringBean     = new SelectStringBean(ctx, stringBean,"\'\"<>/", ctx.getMessage(ResourceList.ALERTS_INFO_ALERT_DESCRIPTION).toString());
                  SelectDistributionGroup selectDistGrps  = new SelectDistributionGroup(ctx, true,distGrpBean);
                  SelectUserIds selectUserIds = new SelectUserIds(ctx, userIdsBean);
          
              // The manager receives the selectors in this array order.
              beans = new ISelectBean[6];
                beans[0] = selectEventGroup;
                beans[1] = selectEventType;
              beans[2] = selectEventConditions;
              beans[3] = selStringBean;
                beans[4] = selectDistGrps;
                beans[5] = selectUserIds;
          
          					SelectBeanManager mgr = new SelectBeanManager(ctx, fa_request,
                                              subMenu,
                                              ctx.getMessage(ResourceList.ALERTS_INFO_ALERT_SUBSCRIPTION).toString(),
                                              "", false, beans);
          
          					// Defaults to "-1" when the request has no sel_event_group parameter,
          					// and "-1" skips the block.
          					String eventGroup = StringUtils.checkString( fa_request.getParameter("sel_event_group"), "-1");
          
          					if (!"-1".equals(eventGroup))
                    {
          							    // update the bean with the id:
          							    eventGroupBean.getById(eventGroup, ctx);
                          // Once a group id arrives, the group bean is loaded with it and the
                          // manager is set to sequence 2.
                          mgr.setSequence(2);
                    }

          out.write("\n\n");
          // Renders the selector pages for the current sequence; it comes before the save step, so
          // any result or error message is printed below it.
          out.print( mgr.render(subMenu, ctx.getMessage(ResourceList.ALERTS_INFO_ADD_ALERT_SUBSCRIPTION).toString(),"") );
          out.write("\n\n");
          
                // Only when the manager reports sequence 7 are the selections written; at any
                // other sequence just the back button is added.
                if (mgr.isCurrentSequence(7))
                {
                    try
                    {
                        ctx.getDBContext().useTransaction();
          
                        GenEvtAldAlertDescription alertDescription =
                                            new GenEvtAldAlertDescription(Checks.checkAlertDescId(null),
                                                AlertEnum.ENABLED_ENUM.db,
                          ((IUserData) ctx.getSecurityContext()).getUserId(),
                                                ((IUserData) ctx.getSecurityContext()).getEffCmpId(),
                                                EventXML.eventName[Integer.parseInt(eventTypeBean.eventTypeId)],
                                                eventConditionBean.cond,
                                                stringBean.getName());
                                // The description id comes from a sequence and is set before the
                                // insert, because the subscription row below must carry the same
                                // id.
                                int arl_desc_id = GenEvtAldAlertDescriptionTable.getSequence(ctx);
                  alertDescription.setArlDescId(arl_desc_id);
                  GenEvtAldAlertDescriptionTable.insertAll(ctx, alertDescription);
          
                                int userId = ((IUserData) ctx.getSecurityContext()).getUserId();
                  GenEvtAdsAlertSubscription  subscription=
                    new GenEvtAdsAlertSubscription(arl_desc_id,userIdsBean.userIds,
                                  ((IUserData) ctx.getSecurityContext()).getEffCmpId(),
                                  distGrpBean.getDistGrpsString(),
                                  distGrpBean.getDistsString()
                                  );
          
                  // Saves the chosen user ids and distribution data against the new description
                  // id, inside the same transaction as the description.
                  GenEvtAdsAlertSubscriptionTable.insert(ctx, subscription);
          
                        // The commit covers both inserts, and only a successful commit adds the
                        // button leading to the subscribed-alerts page.
                        ctx.getDBContext().commit();
          
                        out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.ALERTS_INFO_SELECTION_COMMITTED).toString()));
                        
                        buttons.addButton(UtilBean.getURLButton(ctx,
                            ctx.getMap(ResourceList.ALERTS_MAP_VIEW_SUBSCRIBED_ALERTS),
                            Tools.getURL(ctx, ResourceList.PAGE_OBJ_SHOW_ALERT_SUBS),true));
                    }
                    catch (AustinException e)
                    {
                      // The rollback undoes the description insert as well when the subscription
                      // insert fails, so neither row remains.
                      ctx.getDBContext().rollback();
          
                      out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.ALERT_ERROR_ENTER_ALERT_DEFINITION).toString(), e));
          
                      Logger.getLogger("jsp.subscribe_alerts").error("Could not enter Alert Definition", e);
                    }                               
                }
          			// Added on every valid render, after the view button when one exists.
          			buttons.addButton(ctx, backlink);

          out.write("\n");
          out.print( buttons );
          out.write("\n");
          out.write("\n");
          out.write("\n");
          out.write("\n");
          out.write("\n\n\n<!-- start footer -->\n\n");
          
            }
          
          ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));

          out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
          
          // Timing failures are printed and swallowed so they cannot replace the page with the
          // error redirect.
          try {
            timer.stop();
          // Appends the server time in milliseconds to the client time already held in
          // sPerformance.
          out.println("sPerformance += \"[Server (ms): "+ timer.getDiff()+"]\";" );
          AustinPerformance.update(subMenu, timer.getDiff());
          
          }
          catch (Throwable t)
          {
            t.printStackTrace();
          }

          out.write("\n// alert(sPerformance);\n</script>\n\n");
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
          
          } // try
          catch (Throwable t)
          {
            // By default the error output is a script that sends the top window to the static
            // error page.
            String output = "<script language=\"JavaScript\">\n" +
                "top.document.location.href = \"" +
                Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) +
                "\"\n" +
                "</script>\n";
            try
            {
              // Only throwables that are not an AustinException are logged here.
              if (!(t instanceof AustinException))
              {
                Logger.getLogger("jsp.footer").error("Not an AustinException", t);
              }
          
              // The stack trace replaces the redirect only when exception_visible is exactly
              // "true" and isAustin() is true; an empty default leaves the redirect in place.
              if ("true".equals(Configuration.getValue("exception_visible", "")))
              {
                if (ctx.isAustin())
                {
                  CharArrayWriter out1 = new CharArrayWriter(1000);
                  PrintWriter out2 = new PrintWriter(out1);
                  t.printStackTrace(out2);
                  output = UtilBean.showError(ctx, out1.toString());
                  out2.close();
                }
              }
            }
            catch (Throwable ignoreThis)
            {
            }
            finally
            {
              out.println(output);
            }
          }
          finally
          {
            try
            {
              // The page's own database work is cleaned up first; the performance log is then
              // dumped in a transaction of its own.
              ctx.getDBContext().cleanUp();
          
              ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
          
              ctx.getDBContext().useTransaction();
              ctx.getPerfLog().dump();
              ctx.getDBContext().commit();
            }
            catch (Throwable t)
            {
              // A failed dump is rolled back and logged, and cleanUp runs again in the finally
              // either way.
              ctx.getDBContext().rollback();
              t.printStackTrace();
              Logger.getLogger("jsp.footer").error("Performance: rollback", t);
            }
            finally
            {
              ctx.getDBContext().cleanUp();
            }
            // Unregisters the thread after cleanup on every path that entered the outer try.
            FuzaoThread.unregisterThread();
          }

          
          
          // Runs after the page body and the cleanup: when some code set a forward URL on the GUI
          // context, the request is sent there instead of completing here.
          if ((null != ctx)
           && (null != ctx.getGUIContext())
           && (ctx.getGUIContext().isJSPForwardSet()))
          {
              // Build the query string
              StringBuffer queryString = new StringBuffer("");
              HashMap params = ctx.getGUIContext().getJSPForwardParams();
              if ((null != params)
                  && (params.size() > 0))
              {
                  // The first parameter is prefixed with "?" and each later one with "&"; for
                  // example {a=1, b=2} gives "?a=1&b=2". The order follows the HashMap iteration
                  // order and values are appended as they are, without URL encoding.
                  int i = 0;
                  Set set = params.entrySet();
                  Iterator iter = set.iterator();
                  while(iter.hasNext())
                  {
                      Map.Entry me = (Map.Entry)(iter.next());
                        String name = (String) me.getKey();
                        String value = (String) me.getValue();
          
                        if (i == 0)
                        {
                            queryString.append("?"+name+"="+value+"");
                        }
                        else
                        {
                            queryString.append("&"+name+"="+value+"");
                        }
                        i++;
                    }
                }
          
                // Re-reads the query string's UTF-8 bytes as ISO-8859-1, so every byte becomes one
                // character; a character that takes two bytes in UTF-8 turns into two characters.
                String urlString = ctx.getGUIContext().getJSPForwardURL() +
                                    new String(queryString.toString().getBytes("UTF-8"),"ISO8859-1");
          
                // The forward URL is cleared before forwarding so a later request on this session
                // does not forward again.
                ctx.getGUIContext().setJSPForwardURL(null);
                out.clear();
                pageContext.forward(urlString);
                return;
          }

      out.write("\n");
      out.write("\n");
      out.write("\n");
      
    } catch (Throwable t) {
      // A non-empty buffer is discarded so the error page does not follow partial output.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      // A null page context means setup itself failed, and the Throwable is then dropped without
      // being handled.
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      while (!_jspx_iList.empty()) ((Tag) _jspx_iList.pop()).release();
      // Returns the page context to the factory on every path, including the early returns after
      // forwarding.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
