/*
 * Renders the hierarchy console page for the signed-in user. After it checks the session context
 * and the page privilege, it lists the category trees returned as accessible for the user's object
 * groups that hold the hierarchy list action, both company trees and the trees looked up with
 * company id -2. Each tree gets one table row with a radio button, a type icon, a name link, its
 * access control group and a view selector. Chosen actions are checked in the browser against a
 * per-tree action list written into JavaScript, then posted to other pages through hidden forms.
 * Choosing a view posts back here with doit=def_view, which stores the user's default view.
 * Closing blocks clean up the database context, write the performance log and may forward to a
 * pending URL.
 */
package cynetra;

import com.ibm.ccd.content.common.CatalogMgr;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.CategoryTreeAttributeEnum;
import common.enum_.gen.CategoryTreeTypeEnum;
import common.enum_.gen.LockObjectEnum;
import common.enum_.gen.SessionBeanEnum;
import common.enum_.gen.UserSettingEnum;
import common.error.AustinException;
import common.gendb.GenCtgCtaCategTreeAttribute;
import common.gendb.GenCtgCtaCategTreeAttributeTable;
import common.gendb.GenCtgCtrCategoryTree;
import common.gendb.GenSecCduDefaultViewUser;
import common.gendb.GenSecCduDefaultViewUserTable;
import common.gendb.GenSecCviCtgView;
import common.gendb.GenSecCviCtgViewTable;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.gendb.GenSecObgObjectGroup;
import common.gendb.GenSecObgObjectGroupTable;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.security.ObjectTypeInfo;
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.DelimitedStringTools;
import common.util.FuzaoThread;
import common.util.StringUtils;
import common.web.webactions.Exp;
import common.web.webactions.gen.CategoryTreeInheritanceRulesWA;
import common.web.webactions.gen.EditCategoryTreeViewWA;
import common.web.webactions.gen.EditObjectGroupWA;
import common.web.webactions.gen.SearchCategoryTreeInDataEntryScreenWA;
import common.web.webobjects.Form;
import common.web.webobjects.JSEventHandler;
import common.web.webobjects.controls.SelectInputCtrl;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * Servlet page class driven by the JSP runtime base class. All request work happens in
 * _jspService, and the static fields below are shared by every request.
 */
public class category_tree_console extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase
{
    /**
     * Page id of this console. It selects the menu entry, page URL, title, privilege check and
     * performance bucket throughout the request, and it is posted back as the pageId hidden field.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CATEGORY_TREE_CONSOLE;
    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/content/jsp/category_tree_console.jsp#1 $";
    static final String cvsTagName = "$Name:  $";

    public category_tree_console( )
    {
    }

    /**
     * Guards the one-time _jspx_init call in _jspService; it is set after init runs under a lock
     * on this instance.
     */
    private static boolean _jspx_inited = false;

    public final void _jspx_init()
        throws org.apache.jasper.runtime.JspException
    {
    }
    
    /**
     * Action type codes. Each value is written into a button's submit_action_form call and also
     * into the matching branch of the client-side do_submit, so both sides must stay equal or the
     * action silently does nothing.
     */
    static String	sATTR = "attr";
	static String	sDELETE = "delete";
	static String	sEXPORT = "export";
	static String	sIMPORT	= "import";
	static String	sNEWVIEW	= "new_view";
	static String   sRICH_SEARCH = "rich_search_ctr";
	static String   sROLL = "roll";
	/**
	 * Used to log a failure while saving the default view.
	 */
	static Logger logger = Logger.getLogger("jsp.category_tree_console");

    /**
     * This escapes the five HTML-special characters so tree and group names can be put in markup
     * and attributes. Null gives "" rather than "null". For example, a<b&"c" becomes
     * a&lt;b&amp;&quot;c&quot;.
     */
    private static String escapeHtml(String s)
    {
        if (s == null)
            return "";
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // Each character is mapped on its own, so text that is already escaped gets escaped
            // again: &amp; becomes &amp;amp;. Pass raw names only.
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
	
    /**
     * Handles one request from start to end. It sets up the page context, makes sure the session
     * context exists, checks authentication and privilege, writes the header and breadcrumbs,
     * builds the console body or a warning, and then finishes in the finally blocks. A Throwable
     * that escapes the inner blocks goes to the page context's exception handling.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException
    {
        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        javax.servlet.ServletContext application = null;
        javax.servlet.ServletConfig config = null;
        JspWriter out = null;
        Object page = this;


        try
        {
            // Double-checked flag, so _jspx_init runs once even when the first requests arrive
            // together.
            if (!_jspx_inited) {
          synchronized (this) {
              if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
              }
          }
      }
            _jspxFactory = JspFactory.getDefaultFactory();
            ((javax.servlet.ServletResponse)response).setContentType("text/html;charset=ISO-8859-1");
            // Page context with a session, an 8192 character output buffer and auto flush. Because
            // output is buffered, out.clear() can discard what was written before each forward
            // below.
            pageContext = _jspxFactory.getPageContext(this, request, response,
            			"", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

            out.write("<!--\n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Example Inc.\n-->\n\n");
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
            out.write("\n\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n\n");
 /* html headers that we don't want cached - used whenever
 	sending a page that should never be cached locally */
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
 
	// These three headers keep HTTP 1.0 and 1.1 clients from caching the console, whose content
	// depends on the user and the session.
	response.setHeader("Pragma","no-cache"); //HTTP 1.0 
	response.setHeader("Expires", "-1");
	response.setHeader("Cache-Control","no-cache"); //HTTP 1.1 
 
            out.write("\n\n");
            out.write("\n\n");
            ((javax.servlet.ServletResponse)response).setContentType("text/html; charset=" + Const.CHARSET_VALUE);
            out.write("\n");
      AustinContext ctx;
      // Locks the session so that concurrent requests from one session create at most one
      // AustinContext. The first request instantiates it and stores it in session scope under ctx,
      // and later requests reuse it.
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          
          try {
            ctx = (AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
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
      out.write('\n');
      // Wraps the servlet request; every parameter below is read through this wrapper.
      FuzaoRequest fuzao_request = new FuzaoRequest(request);
        // A trigo_login parameter makes the context initialize itself from the request. When the
        // parameter is absent the value is null and the context is left as it is.
        String trigoLoginValue = StringUtils.checkString((fuzao_request.getParameter("trigo_login")), null);
        if (trigoLoginValue != null)
        {
            ctx.initializeContextFromRequest(fuzao_request);
        }    
      // The session is not authenticated, so remember where to return after login, forward to the
      // login page and stop. out.clear() drops the text written so far, which lets the forward go
      // ahead.
      if (!ctx.getSecurityContext().isValid()) {
        // A return URL is kept only for the secure invoker page or for a trigo_login request, with
        // the query string appended as it came. In every other case null clears any earlier
        // forward target.
        String page_url = subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || trigoLoginValue != null?
            fuzao_request.getRequestURI() + "?" + fuzao_request.getQueryString() : null;
        ctx.getGUIContext().setJSPForwardURL(page_url);
      out.write('\n');
      out.clear();
      pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
        return;
      }
      try {
		// Registers this thread under the page URL and starts a fresh performance log for the
		// whole page. The matching end, dump and unregister calls are in the outer finally block.
		FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
		ctx.getPerfLog().reset();
		ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
        // Because && binds tighter than ||, the page is marked invalid in two cases. One is when
        // the user lacks the page's __view action and the page is not one of the listed exempt
        // pages. The other is when the page is limited to Austin users and this user is not one.
        // An invalid page shows a privilege warning instead of the console.
        if (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT && !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")) && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY && subMenu != ResourceList.PAGE_OBJ_RENDERER && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT || ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin()){
          // Page ids that begin with HELP_ stay valid even when the checks above fail.
          if (ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
            ctx.setValid(false);
          }
        }
        ctx.getGUIContext().setCurrentSubMenu(subMenu);
        // The current working company, used for the activity log entry below.
        int cur_comp_id = ctx.getCompanyId();

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("<!-- \n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Inc.\n--> \n");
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
      out.write("\n\n<!-- i18n_begin by rvoss, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by rvoss, 2004-07-19 -->\n\n");
      out.write("\n");
      out.write("\n");

    String include_string_ChineseSim = "";
    // When GB18030 is on, a font style is inserted into the popup cell markup of the JavaScript
    // show() function below. Otherwise the string is empty and nothing is added.
    if (common.util.Configuration.getValue("GB18030_enabled","off").equals("on")) 
        include_string_ChineseSim = "style=\"font-family:宋体-18030\"" ;

      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by kmb, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      out.print(include_string_ChineseSim);
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n");
      out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");

  // Measures server-side time. Its difference is written into the footer script and reported to
  // AustinPerformance.
  AustinTimer timer = new AustinTimer();

  // overrides the locale of this request from the "locale" parameter (language_country_variant)
  if (null != fuzao_request.getParameter("locale")) {
    // Splits the locale parameter on underscores into language, country and variant, and any
    // missing part stays empty. For example, fr_CA gives Locale(fr, CA, "") and de gives
    // Locale(de, "", ""). Tokens after the third are ignored.
    String locale = fuzao_request.getParameter("locale");

    String country = "";
    String language = "";
    String variant = "";
    StringTokenizer st = new StringTokenizer(locale, "_");
    if (st.hasMoreTokens()) {
      language = st.nextToken();
      if (st.hasMoreTokens()) {
        country = st.nextToken();

        if (st.hasMoreTokens()) {
          variant = st.nextToken();
        }
      }
    }
    // The locale is set on the session-scoped context object, not on this request alone.
    ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
  }

  // security activity logging
  if ((1 & ctx.getSecurityContext().getLogFlag()) == 1) {
    // Reached only when the bit with value 1 is set in the user's log flag. The page view is
    // stored with the user, company, page id and time. Non-Austin users are logged under their own
    // security company instead of the current working company.
    int userId = ctx.getSecurityContext().getUserId();
    int user_cur_cmp_id = cur_comp_id;
    if (!ctx.isAustin())
      user_cur_cmp_id = ctx.getSecurityContext().getCompanyId();
    GenSecLogUseractivityTable.insert(ctx, 
        new GenSecLogUseractivity(userId, user_cur_cmp_id, subMenu, new Date()));
  }


      ctx.getLocalContext().setPage(subMenu);
      ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
      // display_look, when present, rebuilds the GUI look before the style sheet, scroller and
      // bottom row are taken from it.
      if (null != fuzao_request.getParameter("display_look"))
        ctx.getGUIContext().buildLook(fuzao_request.getParameter("display_look"));

      out.write("\n\n<html ");
 // Right-to-left locales get dir="RTL" on the html element.
 if (common.util.LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) { 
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
 
// Session timeout in seconds from configuration, 1800 when missing or not numeric. The warning
// comes one sixth of that time before expiry. With 1800, alert_interval is 300, the script timers
// use (1800 - 300) * 1000 = 1500000 ms and the message reports 300 / 60 = 5 minutes.
int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
int alert_interval = max_inactive_interval /6;

      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      // The client timers compare the time since the last post with this threshold. If the user
      // confirms, a hidden form posts to /blank.jsp to keep the session alive and the timer
      // restarts. Otherwise the timer is set again for the time that remains.
      out.print((max_inactive_interval - alert_interval)*1000);
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{alert_interval/60+""}));
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval - alert_interval)*1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval - alert_interval)*1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((max_inactive_interval - alert_interval)*1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{alert_interval/60+""}));
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval - alert_interval)*1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval - alert_interval)*1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval - alert_interval)*1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval - alert_interval)*1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
 //BEGIN BREADCRUMBS

	// determine colorScheme
	StringBuffer row1 = new StringBuffer();
  	// Breadcrumb cells are built innermost first, starting with the current page's name in bold
  	// and with no link.
  	StringBuffer breadcrumbs = new StringBuffer();
  	TopMenu2 curMenu = ctx.getMenu(subMenu); // current page's menu object
  	IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(curMenu.getColorSchemeName());

	row1.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
	breadcrumbs.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    breadcrumbs.append("<b><font color='#111111'>");
    breadcrumbs.append(curMenu.getMainPageName(ctx));
	breadcrumbs.append("</font></b></td>");

	// Walks up the parent menus. Each step puts a new linked cell and a separator in front of the
	// cells built so far, so the root ends up leftmost. For page C under B under A the row reads A
	// > B > C, where A is shown by getName and B by its main page name.
	while (curMenu.getParentMenu() != null)
	{
		curMenu = curMenu.getParentMenu();
		String menuName = null == curMenu.getParentMenu() ? curMenu.getName() : curMenu.getMainPageName(ctx);
			
		// sb keeps the cells built so far so they can be appended after the new ancestor cell.
		StringBuffer sb = breadcrumbs;
		breadcrumbs = new StringBuffer();
            
		breadcrumbs.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
		breadcrumbs.append(ctx.getPageURL(curMenu.getMainPageId()));
		breadcrumbs.append("'><b><font color='#111111'>");
		breadcrumbs.append(menuName);
		breadcrumbs.append("</font></b></a></td>");
		breadcrumbs.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
		breadcrumbs.append(sb);
	}
	// row1 is later written into the parent frame's path_of_active_page element.
	row1.append(breadcrumbs);
	row1.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
  // For pages with the add flag, a link to this page is passed to the left frame's
  // LastVisitedModule, but only if that frame chain exists. The link markup is escaped for a
  // JavaScript string.
  if (ctx.getPageAddFlag(subMenu)) { 
    String rightframe_link_str = "<a class=popupMenu " 
        + "target=rightframe "
        + "href=\""  + ctx.getPageURL(subMenu) +  "\">"; 
	String bookmark_link_str = rightframe_link_str 
        + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
		+ ctx.getPageTitle(subMenu) + "</td>" 
		+ "</a>";


      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      out.print(StringUtils.escapeForJS(bookmark_link_str));
      out.write("');\n           }\n        }\n    }\n");
 } 
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      // When this page sits inside a parent document that has an element with id
      // path_of_active_page, the breadcrumb table replaces that element's content.
      out.print(row1.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");
 
        out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
        out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");
        // Closes the header timing and opens the body timing. The body timing is closed after the
        // valid/invalid branch.
        ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
        ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

 
        // Valid here means the authentication and privilege checks above passed. The else branch
        // prints a warning instead.
        if ( ctx.isValid() ) { 
        
      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
      out.write("\n\n");
      out.write("\n\n");
// Body begins here
	String doit = StringUtils.checkString(fuzao_request.getParameter("doit"), "");
    // viewid and container_id arrive from defview_form when a view is chosen. A viewid of -1 means
    // the system default.
    int viewid = StringUtils.checkInt(fuzao_request.getParameter("viewid"), -1);
    int ctr_id = Checks.checkCatalogId(fuzao_request.getParameter("container_id")); 
	int userId = ctx.getSecurityContext().getUserId();
    int cmpId = ctx.getCompanyId();

    BackLink backlink = new BackLink(fuzao_request);

    ButtonList buttonlist;
    buttonlist = new ButtonList();

    // the master back link
    BackLink master_backlink;
    // Back link to this console. Each hidden form below carries it so the target pages can return
    // here.
    master_backlink = backlink.addNewLink(Tools.getURL(ctx,subMenu), ctx.getMessage(ResourceList.CATEGORY_INFO_HIERARCHY_CONSOLE).toString(), "");

	//Build the ctr list so we know which to display
	int oac = ObjectActionInfo.Hierarchy__list;
    // Comma list of the object groups in which the user holds the hierarchy list action.
    // checkString falls back to "-1" when no list comes back.
    String og_ids = DelimitedStringTools.arrayListToDelim(ctx.getSecurityContext().getObjectGroupsWithObjectAction(oac), ",");
	og_ids = StringUtils.checkString(og_ids, "-1");
	// Trees accessible under those groups, fetched twice: once for the current company and once
	// with company id -2. Each row is an array of string columns, and the admin flag is passed to
	// the lookup.
	String[][] hierDataDefCompCtr = CatalogMgr.getHierarchiesAccessible(ctx,cmpId, og_ids, ctx.getSecurityContext().isAdmin());
	String[][] hierDataDefGlbalCtr = CatalogMgr.getHierarchiesAccessible(ctx,-2, og_ids, ctx.getSecurityContext().isAdmin());
	// Holds both result sets in order, company trees first and then the -2 trees. idx carries on
	// from the first loop into the second, so every slot gets filled.
	GenCtgCtrCategoryTree[] permitted_ctr_objs = new GenCtgCtrCategoryTree[hierDataDefCompCtr.length + hierDataDefGlbalCtr.length];
	int idx = 0;

	ArrayList ctr_view_assignments = new ArrayList();

    // get acls
    HashMap acls = new HashMap();

    // Build the tree objects and, keyed on the tree id, the set of object actions permitted on each tree
    for (int i = 0; i < hierDataDefCompCtr.length; i++)
    {
		// Columns 0, 1 and 4 are parsed as ints, giving -1 when not numeric. Columns 2 and 3 are
		// passed through as strings.
		GenCtgCtrCategoryTree hier = new GenCtgCtrCategoryTree(StringUtils.checkInt(hierDataDefCompCtr[i][0],-1),
																	StringUtils.checkInt(hierDataDefCompCtr[i][1],-1),
																	hierDataDefCompCtr[i][2],
																	hierDataDefCompCtr[i][3],
																	StringUtils.checkInt(hierDataDefCompCtr[i][4],-1));
		permitted_ctr_objs[idx++] = hier;
		// Starts from a copy of every object action defined for hierarchies, so removing entries
		// leaves the list from ObjectTypeInfo unchanged. Actions the user lacks on this tree's
		// object group are then removed.
		ArrayList acl_temp = (ArrayList)((ArrayList)ObjectTypeInfo.getObjectActionsForObjectType(ObjectTypeInfo.Hierarchy)).clone();
        int obgId = hier.getObjectGroupId();
        Iterator iter = acl_temp.iterator();
        while (iter.hasNext())
        {
            Integer ii = (Integer)iter.next();
            int oac1 = ii.intValue();
            if (!ctx.getSecurityContext().hasAccess(oac1, obgId))
            {
                iter.remove();
            }
        }

        // eliminate duplicates
        HashSet temp_set = new HashSet();
        // The remaining actions are stored under the tree id string. If the same id shows up
        // again, for example among the -2 trees, its set replaces the earlier one.
        temp_set.addAll(acl_temp);
		acls.put(hier.getId()+"",temp_set);

    }

	// Same construction for the trees fetched with company id -2.
	for (int i = 0; i < hierDataDefGlbalCtr.length; i++)
    {
		GenCtgCtrCategoryTree hier = new GenCtgCtrCategoryTree(StringUtils.checkInt(hierDataDefGlbalCtr[i][0],-1),
																	StringUtils.checkInt(hierDataDefGlbalCtr[i][1],-1),
																	hierDataDefGlbalCtr[i][2],
																	hierDataDefGlbalCtr[i][3],
																	StringUtils.checkInt(hierDataDefGlbalCtr[i][4],-1));
		permitted_ctr_objs[idx++] = hier;
		ArrayList acl_temp = (ArrayList)((ArrayList)ObjectTypeInfo.getObjectActionsForObjectType(ObjectTypeInfo.Hierarchy)).clone();
        int obgId = hier.getObjectGroupId();
        Iterator iter = acl_temp.iterator();
        while (iter.hasNext())
        {
            Integer ii = (Integer)iter.next();
            int oac1 = ii.intValue();
            if (!ctx.getSecurityContext().hasAccess(oac1, obgId))
            {
                iter.remove();
            }
        }

        // eliminate duplicates
        HashSet temp_set = new HashSet();
        temp_set.addAll(acl_temp);
		acls.put(hier.getId()+"",temp_set);

    }


      // Client flow: submit_action_form needs a selected radio button. do_submit then checks the
      // action against getCtrOacs for that tree before posting the matching hidden form.
      out.write("\n\n<script language=\"JavaScript\">\nfunction submit_action_form(type)\n{\n    var f = document.ctr_sel_form;\n    var sel_radio = get_selected_radio(f.radio_ctr_id);\n\n    if (sel_radio == null)\n    {\n        showError(\"");
      out.print(ctx.getMessage(ResourceList.CATEGORY_ERROR_MUST_SELECT_A_HIERARCHY).toString());
      out.write("\");\n        return;\n    }\n    do_submit(type, sel_radio.value);\n}\n\nfunction getCtrOacs(ctr_id)\n{\n    switch (ctr_id)\n    {\n        ");

                    // Writes one switch case per tree id, returning that tree's permitted action
                    // ids.
                    Iterator itr = acls.keySet().iterator();
                    while (itr.hasNext())
                    {
                        String taxo_id = (String)itr.next();
                        HashSet hs = (HashSet)acls.get(taxo_id);

      out.println(
                        "        case \"" + taxo_id + "\":\n");
                        String temp = ""; 
                        Iterator itr1 = hs.iterator();
                        while (itr1.hasNext())
                        {
                            Integer ii = (Integer)itr1.next();
                            // Each id is wrapped in colons, so the set {3, 17} gives ":3::17:", in
                            // set order. checkObjectActionAccess searches for ":" + oac + ":", so
                            // a request for 7 does not match 17.
                            temp += ":" + ii.toString() + ":";
                        }
      out.println("            return \"" + temp + "\";");
                    }

      // Tree ids with no case fall to the default branch, which returns an empty string, so every
      // checked action is refused.
      out.write("\n        default:\n            return \"\";\n    }\n}\n\nfunction checkObjectActionAccess(ctr_id, oac)\n{\n    object_actions = getCtrOacs(ctr_id);\n    if (object_actions.indexOf(\":\" + oac + \":\") < 0)\n    {\n        showError(\"");
      out.print(ctx.getMessage(ResourceList.CATEGORY_INFO_OPERATION_NOT_PERMITTED).toString());
      // attr, roll, delete and new_view are checked against their Hierarchy object actions. Rich
      // search, import and export post without that check.
      out.write("\");\n        return false;\n    }\n    else\n    {\n        return true;\n    }\n}\n\nfunction do_submit(type, ctr_id)\n{\n    if (type == '");
      out.print(sATTR);
      out.write("')\n    {\n        if (checkObjectActionAccess(ctr_id, \"");
      out.print(ObjectActionInfo.Hierarchy__attributes);
      out.write("\") == false)\n        {\n            return false;\n        }\n        submit_category_tree_attribute_form(ctr_id);\n    }\n    else if (type == '");
      out.print(sRICH_SEARCH);
      out.write("')\n    {\n        submit_category_tree_rich_search_form(ctr_id);\n    }\n    else if (type == '");
      out.print(sROLL);
      out.write("')\n    {\n        if (checkObjectActionAccess(ctr_id, \"");
      out.print(ObjectActionInfo.Hierarchy__rollback);
      out.write("\") == false)\n        {\n            return false;\n        }\n        submit_rollback_ctr_form(ctr_id);\n    }\n    else if (type == '");
      out.print(sDELETE);
      out.write("')\n    {\n        if (checkObjectActionAccess(ctr_id, \"");
      out.print(ObjectActionInfo.Hierarchy__delete);
      out.write("\") == false)\n        {\n            return false;\n        }\n        submit_delete_ctr_form(ctr_id);\n    }\n    else if (type == '");
      out.print(sIMPORT);
      out.write("')\n    {\n        submit_ctr_import_form(ctr_id);\n    }\n    else if (type == '");
      out.print(sEXPORT);
      out.write("')\n    {\n        // there's no real export functionality for category tree so not doing any security/permissions check\n        submit_ctr_export_form(ctr_id);\n    }\n    else if (type == '");
      out.print(sNEWVIEW);
      out.write("')\n    {\n        if (checkObjectActionAccess(ctr_id, \"");
      out.print(ObjectActionInfo.Hierarchy__edit_hierarchy_views);
      out.write("\") == false)\n        {\n            return false;\n        }\n        submit_new_viewform(ctr_id);\n    }\n}\n\nfunction submit_ctr_import_form(id)\n{\n    var f = document.ctr_import_form;\n    f.ctr_id.value = id;\n    f.submit();\n}\n\nfunction submit_ctr_export_form(id)\n{\n    var f = document.ctr_export_form;\n    f.ctr_id.value = id;\n    f.submit();\n}\n\nfunction submit_category_tree_rich_search_form(id)\n{\n    var f = document.category_tree_rich_search_form;\n    f.ctr_id.value = id;\n    f.submit();\n}\n\nfunction submit_delete_ctr_form(id)\n{\n    var f = document.delete_category_tree_form;\n    f.ctr_id.value = id;\n    f.submit();\n}\n\nfunction submit_rollback_ctr_form(id)\n{\n    var f = document.rollback_category_tree_form;\n    f.ctr_id.value = id;\n    f.submit();\n}\n\nfunction submit_category_tree_attribute_form(id)\n{\n    var f = document.category_tree_attribute_form;\n    f.ctr_id.value = id;\n    f.submit();\n}\n\nfunction submit_new_viewform(ctrid)\n{\n    var f = document.views_form;\n    f.container_id.value = ctrid;\n    f.submit();\n}\n\nfunction view_sel(ctrid,view_name,iViewId)\n{\n    var f = document.defview_form;\n    f.container_id.value=ctrid;\n");
      // view_sel posts defview_form back to this page and overwrites its doit with def_view. That
      // is what triggers the default view branch further down on the next request.
      out.write("\n    f.viewid.value=iViewId;\n    f.doit.value = 'def_view';\n    f.submit();\n}\n\n</script>\n\n");

    // Decides whether a group name becomes a link to the group editor or stays plain escaped text.
    boolean show_acl = ctx.getSecurityContext().hasAccess(ObjectActionInfo.PAGE_OBJ_EDIT_ACCESS_CONTROL_GROUP__view);
    // inheritance flag of each category tree
    GenCtgCtaCategTreeAttribute[] aAtsCtr = GenCtgCtaCategTreeAttributeTable.getByCompanyNameVersion(ctx,
                                                                         ctx.getCompanyId(),
                                                                         ((common.enum_.Enum) (Object) CategoryTreeAttributeEnum.INHERITANCE_ON_ENUM).db,
                                                                         999999999,999999999);
    // Maps each tree id string to its inheritance attribute value for the current company.
    HashMap hmInheritAttr = new HashMap();
    for(int i=0;i<aAtsCtr.length;i++)
    {
        GenCtgCtaCategTreeAttribute tmp = aAtsCtr[i];
        hmInheritAttr.put(tmp.getCatTreeId()+"",tmp.getValue());
    }

    buttonlist.addButton(ctx, master_backlink);
    String addNewButtonStr = ctx.getMessage(ResourceList.CATEGORY_INFO_CREATE_NEW_HIERARCHY).toString();

    String img_str = UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_NEW_BUTTON_LONG), addNewButtonStr,
        "add_category_tree", true, ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_NEW).toString());
    buttonlist.addButton(img_str);
    String msg = "";

    // Request posted by view_sel. The chosen default view for container ctr_id is stored in its
    // own transaction, committed on success, and rolled back with an error message on any
    // exception. Cleanup runs in every case, and the message is shown above the table.
    if (doit.equals("def_view"))
    {
        // set the default view
        ctx.getDBContext().useTransaction(true);
        try
        {

            // A viewid of -1 selects the system default, which gets its own success message.
            ctx.getCtgViewMgr().setDefault(SessionBeanEnum.CATTREE_ENUM, ctr_id, viewid);

            // says that the default view has been set
            if (viewid != -1)
                msg = ctx.getMessage(ResourceList.CATEGORY_ERROR_DEFAULT_VIEW_SET_SUCCESSFULLY).toString();
            else
                msg = ctx.getMessage(ResourceList.CATEGORY_ERROR_SYSTEM_DEFAULT_VIEW_SET_SUCCESSFULLY).toString();

            ctx.getDBContext().commit();
        }
        catch(Exception exc)
        {
            logger.error("Error setting the system default view: cmpid="+cmpId+" userId="+userId+" containerId="+ctr_id, exc);
            ctx.getDBContext().rollback();
            msg = ctx.getMessage(ResourceList.CATEGORY_ERROR_ERROR_SETTING_DEFAULT_VIEW).toString();
        }
        finally
        {
            ctx.getDBContext().cleanUp();
        }

        out.println(UtilBean.showResult(ctx, msg));
    }

        // show the lock icon depending on the user setting show_lock_icon_on_consoles
        boolean bShowLockIcons = StringUtils.checkBoolean( 
            ctx.getSecurityContext().getUserSettingValue( ((common.enum_.Enum) UserSettingEnum.SHOW_LOCK_ICON_ON_CONSOLES_ENUM).db, 
                                                          "DEFAULT_INSTANCE" ), 
            false);

        // form holding the view selection controls
        Form control_form = new Form(ctx, "ctr_sel_form");
        
        // With no accessible trees, only an empty table with a message is shown, and none of the
        // per-selection action buttons are added.
        if( permitted_ctr_objs.length == 0 )
            {
                TableBean tb = new TableBean(null, ctx, subMenu, ctx.getMessage(ResourceList.CATEGORY_INFO_HIERARCHY_CONSOLE).toString(), 1, null, null);
                tb.setMsgIfEmpty(ctx.getMessage(ResourceList.CATEGORY_INFO_NO_HIERARCHY_AVAILABLE).toString());
                out.println( tb.displayTable() );        
            }
        else 
        {
            String strTitle = ctx.getMessage(ResourceList.CATEGORY_INFO_HIERARCHY_CONSOLE).toString();
            String strHeaders[] = {
                ctx.getMessage(ResourceList.CATEGORY_INFO_SELECT).toString(),
                ctx.getMessage(ResourceList.CATEGORY_INFO_TYPE).toString(),
                ctx.getMessage(ResourceList.CATEGORY_INFO_NAME).toString(),
                ctx.getMessage(ResourceList.CATEGORY_INFO_ACG).toString(),
                ctx.getMessage(ResourceList.CATEGORY_INFO_VIEWS).toString()};
        
            // Sort direction flags for the first three columns.
            boolean bAscend[] = {false, true, true};
            TableBean tb = new TableBean(fuzao_request, ctx, subMenu, strTitle, strHeaders.length, strHeaders, null, "");
        
            tb.setSortColumns(bAscend);
            tb.setConfigurable(true);
            // Column index 2 is the name column.
            tb.setDefaultSortColumn(2); // sort by "name"
        
            // Every view defined for the company; each row below keeps only those for its own
            // tree.
            GenSecCviCtgView catviewtmp[] = GenSecCviCtgViewTable.getByCmp(ctx, cmpId);
            
            // get the current default view settings for the user
            GenSecCduDefaultViewUser[] duvs = GenSecCduDefaultViewUserTable.getByUser(ctx, cmpId,userId);

            // we need to figure out what the current default view for each taxo is
            // build a hashmap of objId -> duv obj -- we'll need this for the drop down
            HashMap curUserDefaultViews = new HashMap();
            // Keeps only the default view records whose object type is the category tree type,
            // keyed by tree id. A null array or null entries are skipped, and a later record for
            // the same tree replaces an earlier one.
            if (duvs != null)
            {
                for (int i = 0; i < duvs.length; i++)
                {
                    GenSecCduDefaultViewUser duv = duvs[i];
                    if (duv != null)
                    {
                        if (((common.enum_.Enum) (Object) SessionBeanEnum.CATTREE_ENUM).db.equals(duv.getObjectType()))
                        {
                            curUserDefaultViews.put(new Integer(duv.getObjectId()), duv);
                        }
                    }
                }
            }
            
            // strHeaders is reused as the row buffer. cellIdx fills five cells in order (select,
            // type, name, group, views) before addRow receives the array.
            for (int i = 0; i < permitted_ctr_objs.length; i++)
    		{
                int cellIdx = 0;
                String lockIcon = "";
                if (bShowLockIcons)
                {
                    // The lock icon appears only when the user setting is on and the tree is
                    // master-locked.
                    if (ctx.getLockMgr().isMasterLocked(LockObjectEnum.CATEGORY_TREE_ENUM, permitted_ctr_objs[i].getId()))
                    {
                        lockIcon = ctx.getImage(ResourceList.CATALOG_IMAGE_LOCKED).toString(-1, -1, "absmiddle");
                    }
                }
                // inheritance rules
                String inheritIcon = ctx.getImage(ResourceList.CATALOG_IMAGE_ITEM_INHERIT).toString(-1, -1, "absmiddle") + "&nbsp;";
                String inheritance = "";
                Object inherit_attrib = hmInheritAttr.get(""+permitted_ctr_objs[i].getId());
                // Only the value "Y" adds the inheritance rules link. A missing entry or any other
                // value leaves it out.
                if ("Y".equals(inherit_attrib))
                {
                    // has inheritance rules
                    CategoryTreeInheritanceRulesWA w = new CategoryTreeInheritanceRulesWA(ctx, permitted_ctr_objs[i].getId());
	                inheritance = w.getSubmit(inheritIcon);
                }

				// The radio value is the tree id, which submit_action_form reads.
				img_str = "<input type=radio name=radio_ctr_id value='" + permitted_ctr_objs[i].getId() + "'" + ">";
                strHeaders[cellIdx++] = img_str;
                // Organization trees get the organization icon, and any other type gets the
                // category icon; the type name becomes the icon's title text.
                common.enum_.Enum type = CategoryTreeTypeEnum.getEnumFromDbName(permitted_ctr_objs[i].getType());
				String name = "";
                String type_string = type.toString(ctx);
                if (type == CategoryTreeTypeEnum.ORGANIZATION_TREE_ENUM)
                    img_str = ctx.getImageString(ResourceList.CATEGORY_IMAGE_HIERARCHY_ICON_ORG, "absmiddle", type_string, 0);
                else            
                    img_str = ctx.getImageString(ResourceList.CATEGORY_IMAGE_HIERARCHY_ICON_CAT, "absmiddle", type_string, 0);

                strHeaders[cellIdx++] = "<center>" + img_str + "</center>";

                // Clicking the name runs do_submit with the attribute action, so it goes through
                // the same Hierarchy__attributes check as the button. The tree name is
                // HTML-escaped.
                String hierarchy_name_link = "<a href='' onclick='do_submit(\"" + sATTR + "\",\"" + permitted_ctr_objs[i].getId() + "\"); return false;'>" + escapeHtml(permitted_ctr_objs[i].getName())+"</a>";
                strHeaders[cellIdx++] = hierarchy_name_link + lockIcon + inheritance;


                // access control group column
				int eg_id= permitted_ctr_objs[i].getObjectGroupId();
				// Looks up the group name from the tree's object group id. If the lookup returns
				// nothing or throws, the name stays null and the cell shows the no-access-control
				// message.
				EditObjectGroupWA objectGroupWA = new EditObjectGroupWA(ctx, eg_id);
                String strGroupName = null;
			    try
                {
                    GenSecObgObjectGroup obj = GenSecObgObjectGroupTable.getById(ctx, objectGroupWA.getObgId());
                    if(obj!=null)
                        strGroupName = obj.getName();
                }
                catch(Exception e)
                {
                }

                if (strGroupName != null)
                {
                    if( show_acl)
                    {
                        strHeaders[cellIdx++] = objectGroupWA.getSubmit(strGroupName);
                    }
                    else
                    {
                        strHeaders[cellIdx++] = escapeHtml(strGroupName);
                    }
                }
                else
                {
                    strHeaders[cellIdx++] = ctx.getMessage(ResourceList.CATEGORY_INFO_NO_ACCESS_CONTROL_AVAILABLE).toString();
                }
                // Views_col

                //Build an arraylist of labels/values and stuff them into the
				//control...
                ArrayList fl = new ArrayList();
                ArrayList fv = new ArrayList();

				// The option list always starts with the system default at value -1. This tree's
				// category tree views follow, with labels and values kept in parallel lists.
				fl.add(ctx.getMessage(ResourceList.CATALOG_INFO_SYSTEM_DEFAULT).toString());
                fv.add("-1");

                if( catviewtmp.length != 0)
                {
                    int ii, id;
                    String n;
                    for(ii = 0; ii < catviewtmp.length; ii++)
                    {
                        if( catviewtmp[ii].getObjectId() == permitted_ctr_objs[i].getId())
                        {
                            if( ((common.enum_.Enum) (Object) SessionBeanEnum.CATTREE_ENUM).db.equals(catviewtmp[ii].getObjectType())) 
                            {
                                n = catviewtmp[ii].getViewName();
                                id = catviewtmp[ii].getViewId();
                                fl.add(n);
                                fv.add(id+"");
                            }
                        }
                    }
                }

                // Controls are named by row index (select_view_0, select_view_1, ...) and
                // registered on control_form.
                SelectInputCtrl select_ctrl = new SelectInputCtrl(ctx, "select_view_"+i, (String[]) fl.toArray(Const.JAVA_LANG_STRING_EMPTY_ARRAY), (String[]) fv.toArray(Const.JAVA_LANG_STRING_EMPTY_ARRAY));
                control_form.addCtrl(select_ctrl);
                
                
                // Changing the selection calls view_sel with this tree id, the option text and the
                // view id.
                select_ctrl.addJSEventHandler(0, new JSEventHandler("view_sel('"+permitted_ctr_objs[i].getId()+"', this.options[this.selectedIndex].text, this.options[this.selectedIndex].value)"));
                
                // Preselects the user's stored default view for this tree, or -1 (system default)
                // when none is stored.
                GenSecCduDefaultViewUser duv = (GenSecCduDefaultViewUser)curUserDefaultViews.get(new Integer(permitted_ctr_objs[i].getId()));
                
                // this is the default selection
                String select_value;
                if (duv != null)
                    select_value = duv.getViewId() + "";
                else
                    select_value = "-1";

                select_ctrl.setValue(select_value);

                // An edit button for the selected view is added only when a stored default exists
                // and the user holds the edit views action on this tree's object group.
                if (duv != null && ((common.enum_.Enum) (Object) SessionBeanEnum.CATTREE_ENUM).db.equals(duv.getObjectType()) &&
                    ctx.getSecurityContext().hasAccess(ObjectActionInfo.Hierarchy__edit_hierarchy_views, eg_id))
                    
                {
                    EditCategoryTreeViewWA defaultSel = new EditCategoryTreeViewWA(ctx, permitted_ctr_objs[i].getName(), "", -1, 3);
                    // The view name and id are JavaScript expressions read from the select when
                    // clicked. The button therefore edits whatever view is selected at that
                    // moment, not the one preselected on load.
                    defaultSel.setViewname(new Exp("(function () {var ctrl = " + select_ctrl.getJSHandle() + ";return ctrl.options[ctrl.selectedIndex].text;})()"));
                    defaultSel.setViewid(new Exp(select_ctrl.getJSHandle() + ".value"));

                    strHeaders[cellIdx++] = "<table border=0 cellspacing=0 cellpadding=0><tr><td>" + select_ctrl + "</td><td>" +
                        defaultSel.getSubmit(true)+"</td></tr></table>";
                }
                else
                {
                    strHeaders[cellIdx++] = select_ctrl + "";
                }
        
                tb.addRow(strHeaders);
           }

            //Surround the table with a 'form' so we can use javascript to decide
			//what the onclick action should be
            out.println("<form method=post name=ctr_sel_form action='" + Tools.getURL(ctx, subMenu) + "'>");

            //now output the table:
            out.println( tb.displayTable() );

            // carry around the backlink
            out.println(master_backlink.getIntoForm());


            // The per-selection action buttons are added to buttonlist, which is printed further
            // down next to the scroller.
            out.println("</form>");

            // action buttons for the selected hierarchy
            img_str = UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.CATALOG_IMAGE_EDIT_CTG_ATTRIBS),
                ctx.getMessage(ResourceList.CATEGORY_INFO_EDIT_HIERARCHY_ATTRIBUTES).toString(),
                "onClick='submit_action_form(\"" + sATTR + "\"); return false'", true, ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_ATTRIBUTES).toString());
            buttonlist.addButton(img_str);

            img_str = UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_SEARCH_EXAMPLE_BUTTON),
                ctx.getMessage(ResourceList.CATEGORY_INFO_SEARCH_SELECTED_HIERARCHY_IN_DATA_ENTRY).toString(),
                "onClick='submit_action_form(\"" + sRICH_SEARCH + "\"); return false'", true, ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_RICH_SEARCH).toString());
            buttonlist.addButton(img_str);

            img_str = UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_ROLLBACK_BUTTON), 
                ctx.getMessage(ResourceList.CATEGORY_INFO_ROLLBACK_HIERARCHY).toString(),
                "onClick='submit_action_form(\"" + sROLL + "\"); return false'", true, ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_ROLLBACK).toString());
            buttonlist.addButton(img_str);

            img_str = UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG),
                ctx.getMessage(ResourceList.CATEGORY_INFO_DELETE_SELECTED_HIERARCHY).toString(),
                "onClick='submit_action_form(\"" + sDELETE + "\"); return false'", true, ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_DELETE).toString());
            buttonlist.addButton(img_str);


            img_str = UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_CAT_VIEWS_BUTTON), 
                ctx.getMessage(ResourceList.CATEGORY_INFO_CREATE_NEW_VIEW).toString(),
                "onClick='submit_action_form(\"" + sNEWVIEW + "\"); return false'", true, ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_VIEWS).toString());
            buttonlist.addButton(img_str);


            img_str = UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.CATALOG_IMAGE_CATALOG_CONSOLE_IMPORT),
                ctx.getMessage(ResourceList.CATEGORY_INFO_IMPORT_INTO_SELECTED_HIERARCHY).toString(),
                "onClick='submit_action_form(\"" + sIMPORT + "\"); return false'", true, ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_IMPORT).toString());
            buttonlist.addButton(img_str);


            img_str = UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.CATALOG_IMAGE_CATALOG_CONSOLE_EXPORT),
                ctx.getMessage(ResourceList.CATEGORY_INFO_EXPORT_FROM_SELECTED_HIERARCHY).toString(),
                "onClick='submit_action_form(\"" + sEXPORT + "\"); return false'", true, ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_EXPORT).toString());
            buttonlist.addButton(img_str);

        }

      out.write("\n\n");
      // Forms and scripts behind the three web actions used in the rows, each tied to the master
      // back link.
      out.print(CategoryTreeInheritanceRulesWA.getFormAndJS(ctx, master_backlink));
      out.write('\n');
      out.print(EditCategoryTreeViewWA.getFormAndJS(ctx, master_backlink));
      out.write('\n');
      out.print(EditObjectGroupWA.getFormAndJS(ctx, master_backlink));
      // Hidden forms used by the client submit functions. Each has a ctr_id or container_id field
      // that its submit function fills before posting.
      out.write("\n\n<form method=\"post\" name=add_category_tree action=\"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTR_CREATE));
      out.write("\" onsubmit='return true;'>\n<input type=hidden name=doit value=\"new\">\n");
      out.print(master_backlink.getIntoForm());
      out.write("\n</form>\n\n\n<form method=\"post\" name=rollback_category_tree_form action=\"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTR_ROLLBACK));
      out.write("\" onsubmit='return true;'>\n<input type=hidden name=ctr_id value=\"\">\n");
      out.print(master_backlink.getIntoForm());
      out.write("\n</form>\n\n<form method=\"post\" name=category_tree_rich_search_form action=\"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CATEGORY_DATA_ENTRY));
      out.write("\" onsubmit='return true;'>\n<input type=hidden name=doit value=");
      out.print(SearchCategoryTreeInDataEntryScreenWA.DOIT);
      out.write(">\n<input type=hidden name=ctr_id value=\"\">\n");
      out.print(master_backlink.getIntoForm());
      out.write("\n</form>\n\n<form method=\"post\" name=delete_category_tree_form action=\"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTR_DELETE));
      out.write("\" onsubmit='return true;'>\n<input type=hidden name=ctr_id value=\"\">\n");
      out.print(master_backlink.getIntoForm());
      out.write("\n</form>\n\n<form method=\"post\" name=ctr_import_form action=\"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_FEEDS_MAIN));
      out.write("\" onsubmit='return true;'>\n<input type=hidden name=ctr_id value=\"\">\n");
      out.print(master_backlink.getIntoForm());
      out.write("\n</form>\n\n<form method=\"post\" name=ctr_export_form action=\"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SYNDICATION_MAIN));
      out.write("\" onsubmit='return true;'>\n<input type=hidden name=ctr_id value=\"\">\n");
      out.print(master_backlink.getIntoForm());
      out.write("\n</form>\n\n<form method=\"post\" name=category_tree_attribute_form action=\"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CATEGORY_TREE_DETAIL));
      out.write("\" onsubmit='return true;'>\n<input type=hidden name=doit value=\"edit\">\n<input type=hidden name=ctr_id value=\"\">\n");
      out.print(master_backlink.getIntoForm());
      out.write("\n</form>\n\n<form method=\"post\" name=\"views_form\" action=\"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTR_VIEW));
      out.write("\">\n");
      out.print(master_backlink.getIntoForm());
      out.write("\n<input type=hidden name=doit value='new_view'>\n<input type=hidden name=category_tree_name>\n<input type=hidden name=container_id>\n<input type=hidden name=container_type value='SessionBeanEnum.CATTREE_ENUM.db'>\n<input type=hidden name=sequence value='2'>\n</form>\n\n<form method=\"post\" name=\"defview_form\" action=\"");
      out.print(Tools.getURL(ctx, subMenu));
      out.write("\">\n<input type=hidden name=doit value=save_defaultview>\n<input type=hidden name=category_tree_name value=>\n<input type=hidden name=container_type value='SessionBeanEnum.CATTREE_ENUM.db'>\n<input type=hidden name=container_id value=>\n");
      out.write("\n<input type=hidden name=viewid value=>\n</form>\n\n");

      // Scroller built from the look and the collected buttons.
      out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttonlist));

      out.write("\n\n");
      out.print(buttonlist);
      out.write("\n<p>\n");
      out.print(TableBean.displayForm(ctx, fuzao_request, subMenu));
      out.write("\n\n");
// Body ends here
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
 } else { 
        // Privilege warning shown in place of the console body.
        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
        out.println("You do not have privilege to access this page.<br>");
        out.println(ctx.getGUIContext().getLook().endParagraph());
        // Reset so that the invalid flag does not carry over to the next request on this session
        // context.
        ctx.setValid(true);
 } 
      ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
      // Footer script that adds the client time since initialTime and the server timer's
      // difference to sPerformance.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
      try
        {
            // Timing failures are printed and ignored so they cannot break the footer.
            timer.stop();
            out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
            AustinPerformance.update(subMenu, timer.getDiff()); 
        }
        catch (Throwable t) 
        { 
            t.printStackTrace(); 
        }
      out.write("\n// alert(sPerformance);\n</script>\n\n");
      out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu)); 
      out.write("       \n\n</body>\n</html>\n");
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
        // On any failure, the reply by default is a script that sends the top window to the static
        // error page.
        String alt_page = "<script language=\"JavaScript\">\n" 
                            + "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
                            + "</script>\n";
        try
        {
        	// Anything other than an AustinException is also logged with its stack trace.
        	if (!(t instanceof AustinException))
            	Logger.getLogger("jsp.footer").error("Not an AustinException", t);
        	// The stack trace is shown in place of the redirect only when exception_visible is
        	// "true" and the user is an Austin user.
        	if ("true".equals(Configuration.getValue("exception_visible", "")) && 
        	    ctx.isAustin())
        	{
				CharArrayWriter caw = new CharArrayWriter(1000);
				PrintWriter pw = new PrintWriter(caw);
				t.printStackTrace(pw);
				alt_page = UtilBean.showError(ctx, caw.toString());
                pw.close();
            }
        }
        catch (Throwable t2)
        {
        	// in case something allocating a stringbuffer/writer fails
        }
        finally
        {
		    // Printed in finally, so the redirect or the error text is written even if building
		    // the trace failed.
		    out.println(alt_page);
        }
    }
    finally
    {
        try
        {
			// Runs after success or failure. It cleans up the database context, closes the page
			// timing, and writes the performance log in a new transaction that is then committed.
			// If that fails, it rolls back and logs, and the context is cleaned up again either
			// way.
			ctx.getDBContext().cleanUp();
			ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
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

		// Pairs with registerJSP at the start of the page.
		FuzaoThread.unregisterThread();
	}
	// code to forward the JSP to the user after the page has been created
	if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
	{
		// Follows a forward target that was set during the request. The parameters become a query
		// string, the first prefixed with ? and the rest with &, in HashMap order, so {a=1, b=2}
		// may give ?a=1&b=2.
		StringBuffer sb = new StringBuffer("");
		
		HashMap hm = ctx.getGUIContext().getJSPForwardParams();
		if (null != hm && hm.size() > 0)
		{
			int param_index = 0;
			Iterator it = hm.entrySet().iterator();
			while (it.hasNext())
			{
				Map.Entry de = (Map.Entry) it.next();
				String key = (String) de.getKey();
				String val = (String) de.getValue();
				if (param_index == 0)
					sb.append("?" + key + "=" + val + "");
				else
					sb.append("&" + key + "=" + val + "");
				++param_index;
			}
		}
		// The query string's UTF-8 bytes are read back as ISO-8859-1 characters, so each non-ASCII
		// character becomes two or more characters in the URL.
		String forward_url = ctx.getGUIContext().getJSPForwardURL() 
				+ new String(sb.toString().getBytes("UTF-8"), "ISO8859-1") ;
				
		// Cleared before forwarding so the target is followed once and not again on a later page.
		ctx.getGUIContext().setJSPForwardURL(null);
		// Discards the page output buffered so far, since the forward replaces it.
		out.clear();

		pageContext.forward(forward_url);
		return;
	}
      out.write("\n");
      out.write("\n");
      out.write("\n");
    }
	catch(Throwable t)
	{
		// Outer failure: drops any buffered output and lets the page context's exception handling
		// build the response.
		if (out != null && out.getBufferSize() != 0)
            out.clearBuffer();
		if (pageContext != null) pageContext.handlePageException(t);
	}
    finally {
        // Returns the page context to the factory whether the request succeeded, forwarded or
        // failed.
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
    }
}
