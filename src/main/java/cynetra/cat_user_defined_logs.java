/*
 * Renders a page that lists the user-defined logs of a chosen catalog, with the number of entries
 * each log holds between two chosen dates, and can list the items of one log. All of the work runs
 * in one request method. It finds or creates a session-scoped AustinContext and sends users who
 * are not logged in to the login page. It checks page privileges and writes the header: menu
 * breadcrumbs, a bookmark link and a session-timeout script. Three selection beans then collect a
 * catalog and two dates, and the summary table and optional item list follow. A footer reports
 * timing. Finally the database work is committed or rolled back, and a forward queued in the GUI
 * context runs if one is set. The AustinContext carries the security, GUI, locale, performance-log
 * and database state that every step reads and updates.
 */
package cynetra;

import com.ibm.ccd.content.common.ItemDataSource;
import com.ibm.ccd.content.common.UserDefinedLog;
import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.view.ItemAction;
import com.ibm.ccd.content.view.ItemSetView;
import com.ibm.ccd.element.interfaces.IContainer;
import com.ibm.ccd.element.interfaces.IUnique;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.CatalogBean;
import common.austinBeans.CatalogVersionBean;
import common.austinBeans.DateBean;
import common.context.AustinContext;
import common.enum_.gen.ContainerTypeEnum;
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
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
import common.selectBeans.ISelectBean;
import common.selectBeans.SelectBeanManager;
import common.selectBeans.SelectCtg;
import common.selectBeans.SelectDate;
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
 * Servlet whose only request entry point is _jspService; the class adds no instance state, and
 * _jspx_inited is shared by all instances.
 */
public class cat_user_defined_logs
    extends HttpJspBase
    {

  // ----- statics -----

  static int subMenu = ResourceList.PAGE_OBJ_CAT_USER_DEFINED_LOGS;
  static final String cvsHeader =
      "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/content/jsp/cat_user_defined_logs.jsp#1 $";
  static final String cvsTagName = "$Name$";
  
  //  ----- methods -----

  private static boolean _jspx_inited = false;
  
  /**
   * Runs once, inside the double-checked _jspx_inited guard in _jspService; with an empty body,
   * the guard's only effect is to set the flag.
   */
  public final void _jspx_init() throws JspException {
  }

  
  /**
   * Builds the whole response in order: context, login check, header, body, footer, commit, then
   * an optional forward. Inside the inner try, any Throwable becomes a script that moves the
   * browser to the static error page. Throwables raised outside that try reach the outer catch,
   * which hands them to the page context's exception handling.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    // The outer finally pops and releases any Tag left on this stack; nothing in this method
    // pushes onto it, so the loop ends at once.
    Stack _jspx_kb_stack = new Stack();


    try {
      // The flag is tested once without the lock and once inside it, so concurrent first requests
      // call _jspx_init only once per lock holder and later requests skip the lock entirely.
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
      // The 8192-character buffer with autoflush matters for the forwards below: out.clear()
      // throws an IOException once any part of the buffer has been flushed, so a forward only
      // works while the output written so far is still buffered.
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
      out.write("\n\n");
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

    // These three headers stop browsers and proxies from caching the page, so each visit re-runs
    // the privilege checks and shows current counts.
    response.setHeader("Pragma","no-cache");
    response.setHeader("Expires","-1");
    response.setHeader("Cache-Control","no-cache");

      out.write("\n\n");
      out.write("\n\n");

  // Replaces the ISO-8859-1 content type set above with the configured charset; the meta tag in
  // the head repeats the same value.
  response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

      out.write('\n');
 // Holds the session lock while looking up or creating the context, so two concurrent requests in
 // one session share a single AustinContext. A ClassNotFoundException is rethrown as
 // InstantiationException, and any other failure is wrapped in a ServletException.
 AustinContext ctx; synchronized (session) { ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE); if (ctx == null) { try { ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");}catch( ClassNotFoundException exc ) { throw new InstantiationException(exc.getMessage());}catch( Exception exc ) { throw new ServletException (" Cannot create bean of class " + "common.context.AustinContext", exc);} pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE); } }

      out.write('\n');

  FuzaoRequest fRequest = new FuzaoRequest(request);
  // StringUtils.checkString is given null as the default, so trigo_login stays null when the
  // parameter is absent and the context is kept as it is.
  String trigo_login = StringUtils.checkString (fRequest.getParameter ("trigo_login"), null);
  // If the request contains TrigoLogin parameter,
  // we should delete the previous user's contex info,
  // and initialize the new user's context info.
  if (null != trigo_login) {
    ctx.initializeContextFromRequest(fRequest);
  }
  // The return URL for after login is only recorded when the request carried trigo_login or this
  // page is the secure invoker; otherwise null is stored. For example, "/x?trigo_login=a" stores
  // "/x?trigo_login=a".
  if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
    String url = (null == trigo_login && subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER)
      ? null
      : fRequest.getRequestURI () + "?" + fRequest.getQueryString ();

    ctx.getGUIContext().setJSPForwardURL(url);

      out.write('\n');
      // Discards the newlines written so far so the forward starts with an empty buffer. The
      // return comes before the inner try, so its finally (commit and thread unregister) does not
      // run for this path.
      out.clear();
    pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
    return;
  }

	int companyId;
	try
	{
        // Paired with FuzaoThread.unregisterThread in the inner finally, which runs on both normal
        // and error exits from the try.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
            
        // Resets the per-request performance log and opens the "Page::" section, which is closed
        // in the inner finally just before the log is dumped.
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

        // True only when the user lacks the "<pageId>__view" action and the page is none of the
        // exempt pages (no-privilege, sign-out, effective company, renderer, workflow step). For
        // example, page id "CAT_X" checks the action "CAT_X__view".
        boolean bPageNoPrivilege = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) && 
                                   (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
                                   !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess (ObjectActionInfo.getObjectActionId (ctx.getPageId(subMenu) + "__view")) &&
                                   (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) && 
		    (subMenu != ResourceList.PAGE_OBJ_RENDERER) && 
		    (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) && 
                                   (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
        // Pages flagged as Austin-only are also denied to users for whom ctx.isAustin() is false.
        boolean austinOnly = ctx.getPageAustinOnlyFlag (subMenu) && (! ctx.isAustin ());
        if (bPageNoPrivilege || austinOnly)
        {
            //if this is not help page
            if (ctx.getPageId (subMenu).indexOf ("HELP_") != 0)
            {
                // Marks the context invalid so the body prints a privilege warning instead of the
                // page content; the body sets it back to valid afterwards. Page ids starting with
                // "HELP_" never reach this line.
                ctx.setValid (false);
            }
        }

        ctx.getGUIContext().setCurrentSubMenu (subMenu);
        // Read here so the activity log below can attribute Austin users to the company they are
        // currently working in.
        companyId = ctx.getCompanyId ();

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
      out.write("\n\n<!-- i18n_begin by jdoe, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by jdoe, 2004-07-19 -->\n\n");
      out.write("\n");
      out.write("\n");

 	    String displayFontStyle = "";
     // With the configuration value GB18030_enabled set to "on", the popup cell in the show()
     // script gets an extra font-family style; the default "off" leaves displayFontStyle empty.
     if ((Configuration.getValue("GB18030_enabled", "off")).equals("on")) {
 		displayFontStyle = "style=\"font-family:宋体-18030\"";
     }

      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      // The show() script displays the selected option text in a popup. It first shows the popup
      // off-screen-sized to measure scrollWidth, then shows it again at the event offset with that
      // width and a fixed height of 25.
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by rroe, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      out.print(displayFontStyle);
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n");
      out.write("\n<script>var initialTime = (new Date()).valueOf();</script>\n");

  // Timing starts here; the footer stops the timer and reports the difference as server
  // milliseconds.
  AustinTimer austinTimer = new AustinTimer();

	// Splits the locale parameter on "_": "fr_CA" gives language fr, country CA and an empty
	// variant. Missing parts stay empty, so "fr" alone yields language fr only.
	if ( null != fRequest.getParameter("locale") ) {
		String loc = fRequest.getParameter("locale");
		String lang = "";
		String country = "";
		String variant = "";
		StringTokenizer st = new StringTokenizer( loc , "_" );
		if (st.hasMoreTokens()) {
			lang = st.nextToken();
			if ( st.hasMoreTokens()) {
				country = st.nextToken();
				if ( st.hasMoreTokens() ) {
					variant = st.nextToken();
				}
			}
		}
		ctx.getLocaleContext().setLocale(new Locale(lang, country, variant));
	}

    // Log the user's activity
    if ((((IUserData) ctx.getSecurityContext ()).getLogFlag () & 1) == 1)
    {
        int iUserId    = ((IUserData) ctx.getSecurityContext ()).getUserId ();
        // Austin users are logged against the company held in the context, and other users against
        // their own company.
        int iCompanyId = ctx.isAustin () ? companyId : ((IUserData) ctx.getSecurityContext()).getCompanyId ();

        GenSecLogUseractivityTable.insert (ctx, new GenSecLogUseractivity (iUserId, iCompanyId, subMenu, new Date ()));
    }
    
 /* store page information in local context */
	ctx.getLocalContext().setPage(subMenu);
	// Opens the header timing section, which is closed after the hidden pageId and pageStr inputs
	// are written.
	ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

	// Rebuilds the GUI look only when display_look is present; otherwise the session's current
	// look is used for the style sheet below.
	if(null != fRequest.getParameter("display_look"))
	    ctx.getGUIContext().buildLook(fRequest.getParameter("display_look"));

      out.write("\n\n<html ");

// Right-to-left regions get dir="RTL" on the html element so the whole page mirrors.
if ( LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()) ) {
	out.write(" dir=\"RTL\" ");
}

      out.write(">\n<head>\n<title>");
      out.print(Tools.displayTitle(ctx,subMenu));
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

    // Seconds before the session expires, defaulting to 1800 when the configuration value is
    // missing or not an integer. The warning comes one sixth earlier: with 1800, the warning
    // interval is 300, the script timers use (1800-300)*1000 = 1500000 ms, and the message shows
    // 300/60 = 5 minutes.
    int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30 * 60);
    int timeoutWarningInterval = maxInactiveInterval/6; // warn one sixth of the interval before timeout

      // The client script records the last post time and re-arms a timer. When the threshold
      // passes, it asks whether to keep the session. IE4 submits a hidden form into a hidden
      // iframe; other browsers write and submit the form in a small popup. Either way, /blank.jsp
      // is requested to renew the session.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((maxInactiveInterval - timeoutWarningInterval) * 1000);
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print(ctx.getMessage (ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(timeoutWarningInterval/60)+""}));
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval - timeoutWarningInterval) * 1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval - timeoutWarningInterval) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((maxInactiveInterval - timeoutWarningInterval) * 1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print(ctx.getMessage (ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(timeoutWarningInterval/60)+""}));
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval - timeoutWarningInterval) * 1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval - timeoutWarningInterval) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval - timeoutWarningInterval) * 1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval - timeoutWarningInterval) * 1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

	//Present a path_of_active_page in the dockbar.
	StringBuffer pathOfActivePage = new StringBuffer();
	// The breadcrumb is built from right to left. It starts with the current page name, without a
	// link. Each ancestor then wraps the text so far with its own link and a separator in front.
	// For menus A > B > current C, the result is "A sep B sep C". The top menu shows getName, and
	// lower ones show their main page name.
	StringBuffer linkMenu = new StringBuffer();
	TopMenu2 parentMenu = ctx.getMenu(subMenu);
	IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(parentMenu.getColorSchemeName());
        pathOfActivePage.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

	linkMenu.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
	linkMenu.append ("<b><font color='#111111'>");
	linkMenu.append(parentMenu.getMainPageName(ctx));
	linkMenu.append("</font></b></td>");

	// Prepend a link for each ancestor menu, separated by the scheme's separator image
	while (parentMenu.getParentMenu() != null)
	{
	    parentMenu = parentMenu.getParentMenu();
	    String menuName = (null == parentMenu.getParentMenu()) ? parentMenu.getName() : parentMenu.getMainPageName(ctx);
	    // The accumulated links are kept aside and appended after the new ancestor cell, which
	    // places each parent to the left of its child.
	    StringBuffer previousLinks = linkMenu;
	    linkMenu = new StringBuffer();
	    linkMenu.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
	    linkMenu.append(ctx.getPageURL(parentMenu.getMainPageId()));
	    linkMenu.append("'><b><font color='#111111'>");
	    linkMenu.append(menuName);
	    linkMenu.append("</font></b></a></td>");
	    linkMenu.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
	    linkMenu.append(previousLinks);
	}

	pathOfActivePage.append(linkMenu);
	pathOfActivePage.append ("</tr></table>");


      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

	// Pages flagged for adding are reported to the left frame's LastVisitedModule as a bookmark.
	// The script walks top.frames[0].frames[0].frames[0] and checks each level for null, so other
	// frame layouts are skipped silently.
	if (ctx.getPageAddFlag (subMenu))
	{
	    String bookmarkLink = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">"
	        + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
	        + ctx.getPageTitle(subMenu) + "</td></a>";

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      // The link contains double quotes and is placed inside a single-quoted JavaScript string, so
      // it is escaped for JavaScript first.
      out.print(StringUtils.escapeForJS(bookmarkLink));
      out.write("');\n           }\n        }\n    }\n");

	} // End: addLink of a bookmark

      // The breadcrumb HTML is placed into the parent document's path_of_active_page element when
      // it exists; a page opened without a parent leaves it untouched.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(pathOfActivePage.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");

    out.println ("<input type=hidden name=pageId value='" + subMenu + "'>");
    out.println ("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

	ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
	ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

	// The invalid branch prints only the warning paragraph and restores the valid flag, so the
	// footer and later pages render normally.
	if (! ctx.isValid ())
	{
	    out.println (ctx.getGUIContext ().getLook ().startParagraph (subMenu, "Warning", -1));
	    out.println ("You do not have privilege to access this page.<br>");
	    out.println (ctx.getGUIContext ().getLook ().endParagraph ());
	    // Reset the flag, so that the footer can be displayed
	    ctx.setValid (true);
	}
	else
	{ /* do the normal thing  */

      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage (ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage (ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
      out.write("\n");
      // getListOfItems merges the page's checkboxes into the pipe-delimited ids already held in
      // action_items_form, adding checked and removing unchecked values. The remove, move, copy,
      // bulk and save-selection handlers all start from that list and refuse to act when it is
      // empty.
      out.write("\n<script language='JavaScript'>\n\n//return list of id_version, separated by |\n//-> id1_version1|id2_version2|id3_version3|...\nfunction getListOfItems() {\n    var f = document.itm_list_form;\n    var g = document.action_items_form;\n    var cb = f.itm_chkbox;\n    var length = (cb ? getLength(cb) : 0);\n    var itm_ids = g.pipe_delim_item_ids.value;\n    for (var i = 0; i < length; i++) {\n        var chkbox = getObject(cb, length, i);\n        if (chkbox.checked) {\n            itm_ids = addToDelimited(itm_ids, chkbox.value);\n        }\n        else {\n            itm_ids = deleteFromDelimited(itm_ids, chkbox.value);\n        }\n    }\n    return itm_ids;\n}\n\nfunction check_selected_items() {\n    var s = getListOfItems();\n    if (s == '') {\n        showError(\"");
      out.print(ctx.getMessage (ResourceList.CATEGORY_ERROR_SELECT_ATLEAST_ONE_ITEM).toString());
      out.write("\");\n    }\n    return s;\n}\n\n// submit rm\nfunction submit_rm_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.action_items_form;\n        f.action_doit.value = 'rm_items';\n        f.pipe_delim_item_ids.value = ids;\n        var msg = \"");
      out.print(ctx.getMessage (ResourceList.ITEM_INFO_DELETE_SELECTED_ITEMS).toString());
      out.write("\";\n        if (confirm(msg)) {\n            f.submit();\n        }\n    }\n}\n\n// submit bulk edit\nfunction submit_bulk_edit_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.bulk_edit_item_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (null != document.edit_form && document.edit_form.edit_option.checked)\n            f.doit.value='bulk_edit_icm';\n        else\n            f.doit.value='bulk_edit';\n\n        f.submit();\n    }\n}\n\nfunction submit_bulk_clone_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.bulk_edit_item_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (null != document.clone_form && document.clone_form.clone_option.checked)\n            f.doit.value='bulk_clone_icm';\n        else\n            f.doit.value='bulk_clone';\n        f.submit();\n    }\n}\n\nfunction submit_bulk_add_items_form() {\n    var f = document.bulk_edit_item_form;\n    var g = document.add_form;\n    f.pipe_delim_item_ids.value = 0;\n    f.items_to_add.value = g.add_option.value;\n    f.doit.value = 'bulk_add';\n    f.submit();\n}\n\nfunction submit_category_tree_edit_form()\n{\n    var f = document.category_tree_id_form;\n    var g = document.edit_category_tree_form;\n    var valueList = getSelectedValue(f.category_tree_id).value;\n    var valueArray = new Array();\n    valueArray = valueList.split('|');\n    g.ctr_id.value = valueArray[0];\n    g.submit();\n}\n\n// submit mv/cp\nfunction submit_mv_cp_items_form(sAction) {\n    var ids = check_selected_items();\n    var f = document.category_tree_id_form;\n    var g = document.action_items_form;\n    if (ids != '') {\n        action_name = sAction;\n        var ctr_id = getSelectedValue(f.category_tree_id).value;\n        g.category_tree_id.value = ctr_id;\n        openSelectCategoryWindow(ctr_id);\n    }\n}\n\n\nfunction submit_save_selections_form(allowAppend) {\n    var ids = check_selected_items();\n\n    var append_selection_form = document.append_selection_form;\n    var f = document.category_tree_id_form;\n    var g = document.action_items_form;\n    var h = document.save_as_static_selection_form;\n\n    if(allowAppend)\n    {\n      var appendCB = append_selection_form.checkForAppend;\n      if(null != appendCB && appendCB.checked)\n      {\n          var selectionIndex = append_selection_form.selectionDropDown.selectedIndex;\n\n          h.selection_id.value = append_selection_form.selectionDropDown[selectionIndex].value;\n          h.doit.value = 'append';\n      }\n    }\n\n    if (ids != '') {\n        var valueList = getSelectedValue(f.category_tree_id).value;\n        var valueArray = new Array();\n        valueArray = valueList.split('|');\n        h.catalog_id.value = g.catalog_id.value;\n        h.category_tree_id.value = valueArray[0];\n        h.version_id.value = g.version_id.value;\n        h.selected_item_ids.value = ids;\n        h.submit();\n    }\n}\n\n// submit edit/view\nfunction submit_edit_view_item_form(doit, item_id, version_id) {\n    var f = document.view_edit_item_form;\n    f.doit.value = doit;\n    f.item_id.value = item_id;\n    f.version_id.value = version_id;\n    f.submit();\n}\n\n// js for category selection\nvar select_categories_window = null;\nvar action_name = null;\n\nfunction openSelectCategoryWindow(dst_ctr_id)\n{\n   select_categories_window = openTrigoPopupWin('");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SELECT_MKT_CATEGORY));
      out.write("?dst_ctr_id=' + dst_ctr_id);\n}\n\nfunction closeWin()\n{\n    if (select_categories_window != null && !select_categories_window.closed)\n    {\n        select_categories_window.close();\n    }\n}\n\nfunction postRes(src_id, dst_category_ids)\n{\n    closeWin();\n    var ids = check_selected_items();\n    if (ids == '')\n        return;\n\n    //quit if its a copy and empty, 'cos it doesn't do anything then!\n    if ((dst_category_ids == '') && (action_name == 'copy')) {\n        alert(\"");
      out.print(ctx.getMessage (ResourceList.ITEM_INFO_NO_CATEGORIES_SELECTED).toString());
      out.write("\");\n        return;\n    }\n    var msg;\n    if ((dst_category_ids == '') && (action_name == 'move')) \n    {\n        msg = \"");
      out.print(ctx.getMessage (ResourceList.ITEM_INFO_UNCATEGORIZE_ITEMS_IN_HIERARCHY).toString());
      out.write("\";\n    } \n    else if (action_name == 'copy')\n    {\n        msg = \"");
      out.print(ctx.getMessage (ResourceList.ITEM_INFO_COPY_SELECTED_ITEMS).toString());
      out.write("\";\n    }\n    else if (action_name == 'recategorize')\n    {\n        msg = \"");
      out.print(ctx.getMessage (ResourceList.ITEM_INFO_RECATEGORIZE_SELECTED_ITEMS).toString());
      out.write("\";\n    }\n    else\n    {\n        msg = 'Are you sure you want to ' + action_name + ' the selected item(s) ?';\n    }\n\n    if (confirm(msg)) {\n        var f = document.action_items_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (action_name == 'copy')\n            f.action_doit.value = 'cp_items';\n        else if (action_name == 'move')\n            f.action_doit.value = 'mv_items';\n        else if (action_name == 'recategorize')\n            f.action_doit.value = 'recategorize_items';\n        else {\n            showError('Invalid operation \\\"' + action_name + '\\\"');\n                return;\n        }\n        f.category_id_list.value = dst_category_ids;\n        f.submit();\n    }\n}\n\nfunction check_bulk_edit_form(doit)\n{\n    var f = document.itm_list_form;\n    f.doit.value = doit;\n    if(f.onsubmit())\n        f.submit();\n}\n\nfunction check_bulk_add_form()\n{\n    var f = document.itm_list_form;\n    f.doit.value = 'bulk_add_submit';\n    f.pipe_delim_item_ids.value = '';\n\n    var checkboxes = f.itm_chkbox;\n\n    var length = getLength(checkboxes);\n    var errStr = '';\n\n    errStr += required_checkbox_validator(checkboxes, \"");
      out.print(ctx.getMessage (ResourceList.ITEM_INFO_SELECT_ITEM_TO_ADD).toString());
      out.write("\");\n\n    for (var i = 0; i < length; i++)\n    {\n        var obj = getObject(checkboxes,length, i);\n        if(obj.checked) {\n            errStr += check_item_by_row(i+1);\n        }\n    }\n\n    if(errStr == '')\n        f.submit();\n    else\n        showFormError(errStr);\n\n    return false;\n}\n\nfunction check_bulk_clone_form(doit)\n{\n    var f = document.itm_list_form;\n    f.doit.value = doit;\n\n    if(f.onsubmit())\n        f.submit();\n}\n\n</script>\n");
      out.write("\n\n");

	// Extract params
	CatalogBean selectCtg = SessionBeanBasket.getCtg (ctx);
	DateBean sDateBean1 = SessionBeanBasket.getDate (ctx, ctx.getMessage (ResourceList.CATALOG_INFO_ONE).toString());
	DateBean sDateBean2 = SessionBeanBasket.getDate (ctx, ctx.getMessage (ResourceList.CATALOG_INFO_TWO).toString());

	// Get the security object
	Object securityObject = ((ISecurityAccessHandler) ctx.getSecurityContext()).getSelectBeanSecurityObject (ObjectActionInfo.Catalog__differences);

	// Set up the form beans
	SelectCtg sCtgBean = new SelectCtg (ctx, selectCtg, securityObject);
	SelectDate sDateBean1Bean = new SelectDate (ctx, sDateBean1);
	SelectDate sDateBean2Bean = new SelectDate (ctx, sDateBean2);
	ISelectBean selectionBeanArray[] = 
			new ISelectBean[] {
				sCtgBean,
				sDateBean1Bean,
				sDateBean2Bean};
	
	// The manager steps through the three beans in array order; getSequence reports the current
	// step and isComplete reports whether all choices are made.
	SelectBeanManager selBeansManager1 = 
		new SelectBeanManager (	ctx, 
		                       	fRequest, 
					subMenu, 
					ctx.getMessage(ResourceList.CATALOG_INFO_CATALOG_DIFFERENCES).toString(), 
					"", 
					false,
					selectionBeanArray);
		

	// put the selected catalog into the bean.
	int selloadCatalogId = Checks.checkCatalogId (fRequest.getParameter ("catalog_id"));

	// A valid catalog_id parameter selects that catalog and jumps to step 2, but only before that
	// step is reached. A link carrying catalog_id therefore skips the catalog choice without
	// overriding later selections.
	if (Checks.isCatalogIdValid(selloadCatalogId) && selBeansManager1.getSequence () < 2)
	{
	    selectCtg.setBean (ctx.getCatalogMgr ().getCatalogById(selloadCatalogId));
	    selBeansManager1.setSequence (2);
	}

		ButtonList buttonList = new ButtonList ();

		BackLink backLink = new BackLink (fRequest);

		ICatalog catalog = selectCtg.getBean ();

		// canView is checked against the selected catalog's object group. reportsAllowed stays
		// true until a catalog has been chosen (sequence 2 or more), and only then is
		// Catalog__differences checked on that catalog's group.
		boolean canView = ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess (ObjectActionInfo.Catalog__view_items, ((IContainer) catalog).getObjectGroupId ());
		boolean reportsAllowed = true;

		if (selBeansManager1.getSequence () >= 2) {
		  int gpId = ((IContainer) catalog).getObjectGroupId ();
		  reportsAllowed = ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess (ObjectActionInfo.Catalog__differences, gpId);
		}
				
		if ((! canView) || (! reportsAllowed))
		{
	out.println (UtilBean.showResult(ctx, ctx.getMessage (ResourceList.CATALOG_INFO_YOU_DO_NOT_HAVE_ENOUGH_PRIVILEGES).toString()));
		}
		else
		{

      out.write("\n\n        ");
      // Renders the selection form for whichever bean is current, or the summary of choices
      // already made.
      out.print(selBeansManager1.render(
			  subMenu, 
			  ctx.getMessage(ResourceList.CATALOG_INFO_CATALOG_ACTIVITY).toString(), 
			  ""));
      out.write("\n\n\n\n        ");

	if (selBeansManager1.isComplete ()) { /* disp the result */
	  ICatalog cata = selectCtg.getBean ();

	  CatalogVersionBean version1 = new CatalogVersionBean(999999999, ctx.getMessage(ResourceList.CATALOG_INFO_ONE).toString(), ctx);
	  CatalogVersionBean version2 = new CatalogVersionBean(0, ctx.getMessage(ResourceList.CATALOG_INFO_TWO).toString(), ctx);
  
	  ctx.getCatalogMgr ().getCatalogDifferences (cata, version1, version2);

	  boolean pageOK5 = true;
	  boolean pageOK4 = true;
	  boolean pageOK3 = true;
	  boolean pageOK2 = true;
	  boolean pageOK1 = true;
	  HashMap customAttrIdMap = new HashMap();

	  // logId names the log whose items are listed; StringUtils.checkString returns null when the
	  // parameter is absent.
	  String quickLogId = StringUtils.checkString(fRequest.getParameter("logId"),null);
	  boolean showLog = (quickLogId != null);
	  UserDefinedLog log;

	  // Loads every user-defined log attached to this catalog's id with the CATALOG container
	  // type; the result drives both the summary table and the detail lookup below.
	  UserDefinedLog[] userDefinedLogs = UserDefinedLog.getLogByContainerIdContainerType(ctx, ((IUnique)catalog).getId(),ContainerTypeEnum.CATALOG_ENUM.db);

	  // Three columns: log name, entry count and a right-aligned detail button. The empty-table
	  // message below is shown when the catalog has no logs.
	  TableBean tb = new TableBean (fRequest, ctx, subMenu, ctx.getMessage(ResourceList.CATALOG_INFO_CATALOG_ACTIVITY_SUMMARY).toString(), 3,
	                                new String[] { ctx.getMessage(ResourceList.CATALOG_INFO_LOG_NAME_CAPITAL).toString(),
                               		               ctx.getMessage(ResourceList.CATALOG_INFO_ITEM_COUNT).toString(),
						       ""},
					new String [] { "", "", "align=right"}, 
		                        "");
	  tb.setMsgIfEmpty(ctx.getMessage (ResourceList.CATALOG_INFO_NO_USER_DEFINED_LOGS).toString());
	  for (int i=0; i< userDefinedLogs.length; i++)
	  {
		log = userDefinedLogs[i];

	 		// Each count covers the period between the two chosen dates. The button calls
	 		// submit_view_item_list with the log id; that function, written in the footer script,
	 		// puts the id into view_item_list_form and posts it back to this page.
	 		tb.addRow(new String[] {log.getName(),
	 	                       (log.getEntryCountForPeriod(sDateBean1.getDate(),sDateBean2.getDate()) + ""),
	 	                       UtilBean.getSubmitButtonJS(
					           ctx,
	 	                           ctx.getImage(ResourceList.COMMON_IMAGE_PREVIEW_BUTTON),
	 	                           ctx.getMessage(ResourceList.CATALOG_INFO_DISPLAY_DETAIL).toString(),
	 	                           "onClick='submit_view_item_list(" + log.getId() + "); return false'",
	 	                           true,
	 	                           null)});
	  }
	  out.println(tb.displayTable ());
		
	  StringBuffer hiddenfieldBuf = new StringBuffer();
	  // sequence is set to the bean count plus one (3 + 1 = 4), past the last bean, so a post back
	  // keeps the selection complete. logId carries the parsed id, -1 when it is not an integer,
	  // or the text "null" when absent.
	  hiddenfieldBuf.append ("<input type=hidden name=sequence value=" + (selectionBeanArray.length + 1) + ">");
	  hiddenfieldBuf.append ("<input type=hidden name=logId value=" + (quickLogId == null ? null : String.valueOf(StringUtils.checkInt(quickLogId, -1))) + ">");
					  
	  // Registers this view in the back-link trail with the same hidden fields, so returning here
	  // restores the chosen catalog, dates and log.
	  backLink.addNewLink (Tools.getURL(ctx, subMenu), ctx.getMessage(ResourceList.CATALOG_INFO_CATALOG_ACTIVITY).toString(), hiddenfieldBuf.toString ());

	  // Runs any item action posted with the request and prints its result above the item list.
	  out.println("<p>" + ItemAction.doAction(fRequest, ctx));

	  log = null;
	  // An absent or non-numeric logId gives -1, which skips the lookup. An id that matches none
	  // of this catalog's logs leaves log null, so no item list is shown.
	  int logId = StringUtils.checkInt(quickLogId, -1);

	  if(logId>0)
	  {
	   for (int i = 0; i < userDefinedLogs.length; i++)
	   {
	     if (userDefinedLogs[i].getId() == logId)
	     {
	       log = userDefinedLogs[i];
	       break;
	     }
	   }
	  }
	  
	  if(log != null)
	  {
	    
	    // Items with entries in the chosen period; the list is only drawn when at least one
	    // exists.
	    ItemDataSource entrySet = log.getEntrySetForPeriod(sDateBean1.getDate(),sDateBean2.getDate());
	    
	    if(entrySet.size() != 0)
	    {

	    String repaginate_start_at_row 
		= StringUtils.checkString (fRequest.getParameter ("repaginate_start_at_row"), "0");
	    
	    int itemCount = entrySet.size();
	    // The repaginate parameter is a zero-based row offset: "20" gives startRowNum 21. A
	    // non-numeric value makes parseInt throw, and the main catch turns that into the
	    // error-page script.
	    int startRowNum =  itemCount == 0 ? 0 : Integer.parseInt(repaginate_start_at_row)+1;
	    int rowPerPage = ItemSetView.getPageSize(ctx, cata); 

	    // Last row number for this page; the result is not used further
	    boolean notDisplayed = 
		(startRowNum + (itemCount - startRowNum < rowPerPage ? itemCount - startRowNum : rowPerPage - 1) < startRowNum);
	    if (notDisplayed) {
	        int temp = 1;
	        Math.min(rowPerPage, itemCount);
	    }

	    String title = " Items with activity for " + log.getName();


	    // Use the help StringBuffer as backup for option buttons
	    StringBuffer helpSB = new StringBuffer(hiddenfieldBuf);

	    StringBuffer divTags = new StringBuffer();
	    StringBuffer bottomButtons = new StringBuffer();
	    StringBuffer initScript = new StringBuffer();

     // For a catalog that is not a lookup, each flag follows its own permission. Modify gives core
     // buttons, and delete gives delete buttons, but only when the catalog is modifiable;
     // otherwise both fall back to single-item mode. View alone also gives single-item mode. A
     // lookup catalog always gets single-item mode, and both button sets when it is modifiable.
     boolean show_this_item_only = false;
     boolean show_core_buttons = false;
     boolean show_delete_buttons = false;

     if (!(cata.isLkp())) {
         if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Catalog__modify_items, ((IContainer) cata).getObjectGroupId()))
	 {
             if (cata.isModifiable()) {
		 show_core_buttons = true;
             }
             else {
                 show_this_item_only = true;
             }
         }

         if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Catalog__delete_items, ((IContainer) cata).getObjectGroupId()))
	 {
             if (cata.isModifiable()) {
		 show_delete_buttons = true;
             }
             else {
                 show_this_item_only = true;
             }
         }

         if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Catalog__view_items, ((IContainer) cata).getObjectGroupId()))
	 {
             show_this_item_only = true;
         }
     }
     else {
         if (cata.isModifiable()) {
	     show_core_buttons = true;
	     show_delete_buttons = true;
	 }
         show_this_item_only = true;
     }

     // Writes the item list and fills divTags, bottomButtons and initScript; these buffers are
     // printed right after, with initScript wrapped in a script element.
     ItemSetView.displayItemListAttributes (
						       fRequest, 
						       cata, 
						       null,
						       ctx,
						       entrySet,
						       null, 
						       subMenu,
						       title,
						       show_this_item_only,
						       show_core_buttons,
						       show_delete_buttons,
						       false,
						       false,
						       false,
						       Checks.checkVersionId(null),
						       null,
						       buttonList, 
						       divTags, 
						       bottomButtons,
						       helpSB,
						       initScript );
	out.println(divTags);
	out.println(bottomButtons);
	out.println("<script language='JavaScript'>");
	out.println(initScript);
	out.println("</script>");

	    }
	  }


      // The form that submit_view_item_list posts; its hidden fields include logId, which that
      // function overwrites before submitting.
      out.write("\n            <form method=post name=view_item_list_form action=\"");
      out.print(Tools.getURL(ctx, subMenu));
      out.write("\">\n            ");
      out.print(hiddenfieldBuf.toString());
      out.write("\n            ");
      out.print(backLink.getIntoForm());
      out.write("\n            </form>\n");
 	}

		} // end catalog is valid

		// Added on both the privilege-denied and normal paths, so the back button and scroller
		// always appear once the catalog check has run.
		buttonList.addButton(ctx, backLink);
		out.println (ctx.getGUIContext ().getLook ().getScroller (subMenu, buttonList));
		out.println (buttonList.toString());

      out.write("\n\n<script language=\"JavaScript\">\n\nfunction submit_view_item_list(log_id)\n{\n    var f = document.view_item_list_form;\n    f.logId.value = log_id;\n    f.submit();\n}\n\n</script>\n\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");

    } // end if else invalid

	    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      // The client time is measured from initialTime, which the header script sets when the page
      // starts to load; the server time is appended to the same sPerformance string.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

// A timing failure is only printed, so the rest of the footer still renders.
try {
  austinTimer.stop();
  out.println ("sPerformance += \"[Server (ms): " + austinTimer.getDiff() + "]\";");
  AustinPerformance.update (subMenu, austinTimer.getDiff());
}
catch (Throwable t) { t.printStackTrace(); }

      out.write("\n// alert(sPerformance);\n</script>\n\n");

						out.println (ctx.getGUIContext ().getLook ().displayBottomRow (subMenu));
					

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

		} // Main Catch
	catch (Throwable t)
	{
		// The default error output is a script that moves the top window to the static error page.
		String stringToShow = "<script language=\"JavaScript\">\n"
+ "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
+ "</script>\n";
		try {
			// Exceptions other than AustinException are also logged under "jsp.footer".
			if (!(t instanceof AustinException))
				Logger.getLogger("jsp.footer").error("Not an AustinException", t);
				// When exception_visible is "true" and the user is an Austin user, the stack trace
				// replaces the redirect script. Any failure while building it is swallowed, and
				// the finally prints whichever string is set.
				if ("true".equals (Configuration.getValue ("exception_visible", "")) && ctx.isAustin())
				{
					CharArrayWriter exceptionStringWriter = new CharArrayWriter (1000);
					PrintWriter writer = new PrintWriter (exceptionStringWriter);
					t.printStackTrace (writer);
					stringToShow = UtilBean.showError(ctx, exceptionStringWriter.toString());
					writer.close();
				}
		} 
		catch (Throwable t0)
		{
		} 
		finally
		{
			out.println(stringToShow);
		} 
	}
	finally
	{
	    // Cleans up the database context, closes the page timing section, dumps the performance
	    // log, then commits. If any of these throws, the work is rolled back and logged, and the
	    // context is cleaned up again in every case.
	    try {
	    ctx.getDBContext().cleanUp();

	    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

            // Commiting here
            ctx.getDBContext ().useTransaction ();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
} catch (Throwable t) {
    // Not much we can do here
    ctx.getDBContext().rollback();
    t.printStackTrace();
    Logger.getLogger("jsp.footer").error("Performance: rollback",t);
} finally {
    ctx.getDBContext().cleanUp();
}

		// Pairs with registerJSP at the start of the try and runs on both normal and error exits.
		FuzaoThread.unregisterThread();
	}
	
	// Runs after the inner try and finally, so a forward queued during rendering happens only
	// after the commit.
	if ((null != ctx)
	   &&(null != ctx.getGUIContext())
	   &&(ctx.getGUIContext().isJSPForwardSet()))
	{

	  StringBuffer urlParamsSb = new StringBuffer("");
	  HashMap forwardParams = ctx.getGUIContext().getJSPForwardParams();
	  if((forwardParams != null)&&(forwardParams.size()>0))
	  {
	    int i=0;
	    // Parameters are appended in HashMap order, which is unspecified: {a=1, b=2} gives
	    // "?a=1&b=2" or "?b=2&a=1".
	    for (Map.Entry entry : (Set<Map.Entry>) forwardParams.entrySet())
	    {
		String key = (String)entry.getKey();
		String value = (String)entry.getValue();
	      if(i==0)
	      {
		urlParamsSb.append("?"+key+"="+value+"");
	      }
	      else
	      {
		urlParamsSb.append("&"+key+"="+value+"");
	      }
	      i++;
	    }
	  }
	  // The parameter string is encoded as UTF-8 bytes and decoded back as ISO8859-1, so each byte
	  // becomes one char in the forward URL.
	  String url = ctx.getGUIContext().getJSPForwardURL()+
	    new String(urlParamsSb.toString().getBytes("UTF-8"),"ISO8859-1");
	  // The stored URL is cleared first, so later requests do not forward again.
	  ctx.getGUIContext().setJSPForwardURL(null);
	  // Discard the buffered output before forwarding.
	  out.clear();
	  pageContext.forward(url);
	  return;

	}

      out.write('\n');
      out.write('\n');
      out.write('\n');
    } catch (Throwable t) {
      // Discards any buffered output before the page context's exception handling runs, so the
      // handler's output is not mixed with partial page content.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      while(!_jspx_kb_stack.empty()) ((Tag)_jspx_kb_stack.pop()).release();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }

}
