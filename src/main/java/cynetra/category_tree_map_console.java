/*
 * Renders the hierarchy mapping console page. It gets or creates the session's AustinContext and
 * forwards users who are not authenticated to the login page. It then checks view access and
 * writes the HTML head, including the session-timeout warning script and a breadcrumb path. For a
 * valid user, a request with doit=delete_map first deletes one source/destination map. The
 * company's maps are then listed in a table with edit, go and delete buttons, whose JavaScript
 * fills and submits hidden forms written at the end of the body. A finally block commits the
 * performance log, cleans up the database context and unregisters the thread, after which a
 * forward URL stored in the GUI context replaces the output.
 */
package cynetra;

import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.element.common.DbContainer;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.db.QueryExec;
import common.error.AustinException;
import common.gendb.GenCtgCtrCategoryTreeTable;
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
import common.util.ButtonList;
import common.util.Configuration;
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Set;
import java.util.Stack;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

public class category_tree_map_console extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase {


      // Some local statics.
      static int subMenu = ResourceList.PAGE_OBJ_CATEGORY_TREE_MAP_CONSOLE;


/**
 * Guards the one-time call to _jspx_init, which the double check under a lock at the start of
 * _jspService performs at most once per instance.
 */
static private boolean _jspx_inited = false;

final public void _jspx_init() throws org.apache.jasper.runtime.JspException {
}

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
	throws java.io.IOException, ServletException {

	JspFactory _jspxFactory = null;
	javax.servlet.jsp.PageContext pageContext = null;
	HttpSession session = null;
	ServletContext application = null;
	ServletConfig config = null;
	JspWriter out = null;
	Object page = this;
	JspWriter _jspx_out = null;
	Stack _jspx_TagLibPushBody = new Stack();


	try {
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
	    // Session-enabled page context with an 8192-character auto-flushing buffer; the forwards
	    // below clear this buffer, which only works while nothing has been flushed to the client
	    // yet.
	    pageContext = _jspxFactory.getPageContext(this, request, response, 
	      "", true, 8192, true);
	    application = pageContext.getServletContext();
	    config = pageContext.getServletConfig();
	    session = pageContext.getSession();
	    out = pageContext.getOut();
	    _jspx_out = out;
			out.write("<!--\n-- Examplesoft Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Examplesoft Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Examplesoft Inc.\n-->\n\n");
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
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

// Need to instruct the browser not to cache the page.
response.setHeader("Pragma", "no-cache");
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache");
			out.write("\n\n");
			out.write("\n\n");
			((ServletResponse)response).setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);
			out.write("\n");
	  AustinContext ctx = null; 
	  // Locking on the session makes concurrent requests of one session find or create a single
	  // shared AustinContext instead of each storing its own.
	  synchronized (session) {
	    ctx = (  common.context.AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
	    if( ctx == null ) {
	      
	      try {
	        ctx = (  common.context.AustinContext)java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
	      } catch (ClassNotFoundException exc) {
	          // Thrown inside the outer try, so it reaches the final catch and handlePageException
	          // rather than escaping the method.
	          throw new InstantiationException(exc.getMessage());
	      } catch (Exception exc) {
	          throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
	      }
	      pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
	      
	    }
	  }
			out.write('\n');
	  // create FuzaoRequest from the original HTTPServletRequest
	  FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
	  // A non-null value here makes the context rebuild its login from request parameters, and it
	  // also decides below whether the requested URL is kept for after login.
	  String trigoLogin = common.util.StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);
	  if (null != trigoLogin)
	  {
	      // Auto login so build context from the request
	      ctx.initializeContextFromRequest(fuzaoRequest);
	  }
	  if ( !((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid() )
	  {
	      // Keep the requested URL only for the secure invoker page or an auto login
	      String sTargetURL = null;
	      // Otherwise the stored forward URL is set to null, clearing any earlier target before
	      // the login page is shown.
	      if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigoLogin)
	      {
	          sTargetURL = fuzaoRequest.getRequestURI() + "?" + fuzaoRequest.getQueryString();
	      }
	      ctx.getGUIContext().setJSPForwardURL(sTargetURL);
			out.write('\n');
	        // The buffer must be empty for the forward to the login page; the return stops all
	        // further rendering for this request.
	        _jspx_out.clear();
	      pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
	    return;
	  }
	  try
	  {
	    // Ties this page to the current thread; the matching unregisterThread call is the last
	    // step of the finally block below.
	    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
	    ctx.getPerfLog().reset();
	    // Opens the whole-page timer that the finally block closes before dumping the performance
	    // log.
	    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
	    // True only when the page is none of the exempt pages listed and the user lacks the action
	    // built from the page id plus "__view"; for a page id "X" the action looked up is
	    // "X__view".
	    boolean noAccess = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) && !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) && (subMenu != ResourceList.PAGE_OBJ_RENDERER) && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
	    boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
	    // Pages whose id starts with "HELP_" (indexOf returns 0) are never marked invalid. The
	    // flag is read in the body to show a warning instead of the content.
	    if ((noAccess || austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
	      ctx.setValid(false);
	    }
	    ctx.getGUIContext().setCurrentSubMenu(subMenu);
	    int companyId = ctx.getCompanyId();
			out.write("\n\n");
			out.write("\n");
			out.write("\n");
			out.write("<!-- \n-- Examplesoft Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Examplesoft Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Examplesoft Inc.\n--> \n");
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write("\n\n<!-- i18n_begin by jdoe, 2004-07-19 -->\n");
			out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by jdoe, 2004-07-19 -->\n\n");
			out.write('\n');
			out.write('\n');

// Empty unless the GB18030_enabled setting is exactly "on"; it is then inserted as a font-family
// style into the popup cell built by the show script.
String taskCssStyle = "";
if (Configuration.getValue("GB18030_enabled", "off").equals("on")) {
	taskCssStyle = "style=\"font-family:宋体-18030\"";
}

			out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
			// The show script puts the selected option's text into a popup, opens it once at the
			// corner to measure its scrollWidth, hides it, and reopens it at the event offset with
			// that width and a fixed height of 25.
			out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by rroe, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
   out.print(taskCssStyle);
			out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n");
			out.write("\n<script>var initialTime = (new Date()).valueOf();</script>\n");

// Measures server time for this page; it is stopped near the end, and the difference is written
// into the page script and passed to AustinPerformance.
AustinTimer austinTimer = new AustinTimer();

if (null != fuzaoRequest.getParameter("locale")) {
	String localeStr = fuzaoRequest.getParameter("locale");
	String language = "";
	String country = "";
	String variant = "";
	// Splits the locale parameter on underscores: "fr_CA" gives language fr and country CA with an
	// empty variant, "en" gives only a language, and tokens after the third are ignored.
	java.util.StringTokenizer tokenizer = new java.util.StringTokenizer(localeStr, "_");
	if (tokenizer.hasMoreTokens()) {
		language = tokenizer.nextToken();
		if (tokenizer.hasMoreTokens()) {
			country = tokenizer.nextToken();
			if (tokenizer.hasMoreTokens()) {
				variant = tokenizer.nextToken();
			}
		}
	}
	ctx.getLocaleContext().setLocale(new java.util.Locale(language, country, variant));
}

// Bit 1 of the log flag turns on user activity logging
if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1) {
       // Austin users are logged against the context's current company and other users against
       // their own company. For example, a log flag of 3 logs the visit and a flag of 2 does not.
       int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
       int companyIdForLog = ctx.isAustin()? companyId : ((IUserData)ctx.getSecurityContext()).getCompanyId();
       GenSecLogUseractivityTable.insert(ctx,new GenSecLogUseractivity( userId,companyIdForLog, subMenu,new Date()));
}
ctx.getLocalContext().setPage(subMenu);
// Header timer, closed after the hidden page inputs are written, just before the body timer
// starts.
ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
// Rebuilding the look here, before its stylesheet is printed a few lines below, lets display_look
// change the styling of this same response.
if (null != fuzaoRequest.getParameter("display_look")) {
	ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
}
			out.write("\n\n<html ");

// Right-to-left locales get dir="RTL" on the html element so the whole page is mirrored.
if (common.util.LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
	out.write(" dir=\"RTL\" ");
}

			out.write(">\n<head>\n<title>");
   out.print(Tools.displayTitle(ctx, subMenu));
			out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
   out.print(common.util.Const.CHARSET_VALUE);
			out.write("\">\n\n");
   out.print( UtilBean.getHeadFont() );
			out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
			out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
			out.write("\n\n");
   out.print(ctx.getGUIContext().getLook().getStyleSheet());
			out.write("\n\n");
   out.print( UtilBean.getAppFont(ctx));
			out.write("\n\n");

			// Warn the user one sixth of the session timeout before it expires
			final int sessionTimeoutSecs   = StringUtils.checkInt(common.util.Configuration.getValue("max_inactive_interval"),
                                                              1800);
			// With the default of 1800 seconds the warning is 300 seconds, so the scripts fire
			// after (1800-300)*1000 = 1,500,000 ms and the message shows 300/60 = 5 minutes.
			// Integer division rounds down, so a 100-second timeout gives 16 seconds and shows 0
			// minutes.
			final int sessionWarningSecs   = sessionTimeoutSecs / 6;

			// Each check compares the time since the last post with the threshold. Once it is
			// reached, the user is asked and a confirmation submits a form to /blank.jsp to keep
			// the session alive and re-arms the timer. Before it is reached, the timer is re-armed
			// for only the remaining time.
			out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
   out.print((sessionTimeoutSecs - sessionWarningSecs) * 1000);
			out.write(")\n        {\n            if (window.confirm(\"");
   out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { (sessionWarningSecs/60) + "" }));
			out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
   out.print((sessionTimeoutSecs - sessionWarningSecs) * 1000);
			out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
   out.print((sessionTimeoutSecs - sessionWarningSecs) * 1000);
			out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
   out.print((sessionTimeoutSecs - sessionWarningSecs) * 1000);
			out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
   out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { (sessionWarningSecs/60) + "" }));
			out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
   out.print((sessionTimeoutSecs - sessionWarningSecs) * 1000);
			out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
   out.print((sessionTimeoutSecs - sessionWarningSecs) * 1000);
			// IE4 submits through a hidden iframe target; other browsers open a small popup window
			// that writes its own form and confirm dialog and re-arms the check through its
			// opener.
			out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
   out.print((sessionTimeoutSecs - sessionWarningSecs) * 1000);
			out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
   out.print((sessionTimeoutSecs - sessionWarningSecs) * 1000);
			out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
   out.print( UtilBean.getToolbarPos(ctx));
			out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");


	// The breadcrumb starts with the current menu's page name as plain text and is then rebuilt on
	// each step up the menu tree.
	StringBuffer sbTitle = new StringBuffer();
	StringBuffer sbPath = new StringBuffer();
	TopMenu2 topMenu = ctx.getMenu(subMenu);
	IColorScheme cs = ctx.getGUIContext().getColorScheme(topMenu.getColorSchemeName());

	sbTitle.append( "<table cellspacing=0 cellpadding=1 border=0> <tr> " );
    sbPath.append( "<td valign='middle' nowrap style='font-size:7pt' width='100%'>" );
	sbPath.append("<b><font color='#111111'>");
	sbPath.append( topMenu.getMainPageName(ctx) );
	sbPath.append("</font></b></td>");

	// Each parent is prepended as a link plus separator image cell. For C under B under A, the
	// first pass gives B > C and the second gives A > B > C, with only C left unlinked.
	while ( null != topMenu.getParentMenu() )
	{
		topMenu = topMenu.getParentMenu();
        // Only the root menu shows its own name; intermediate menus show their main page name.
        String zPageStr = ( null == topMenu.getParentMenu() ) ? topMenu.getName() : topMenu.getMainPageName(ctx);

		StringBuffer sb = sbPath;
		sbPath = new StringBuffer();
		sbPath.append( "<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='" );
		sbPath.append( ctx.getPageURL(topMenu.getMainPageId()) );
		sbPath.append("'>");
		sbPath.append("<b><font color='#111111'>");
		sbPath.append( zPageStr );
		sbPath.append("</font></b></a></td>");
        sbPath.append("<td valign='middle'>" + cs.getSeparatorImgTag(ctx) + "</td>" );
		sbPath.append( sb );
	}

    sbTitle.append(sbPath);
    sbTitle.append("</tr></table>");


			out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");


		// For pages that can be bookmarked, the script adds a link to this page to
		// LastVisitedModule in the left frame. Each frame level is checked for null because the
		// page may be shown outside that frameset.
		if ( ctx.getPageAddFlag(subMenu) ) {

			 String sContentHTML = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
					       "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
					       ctx.getPageTitle(subMenu) + "</td></a>";

			out.write("\n   page_bookmark_mylinks_submenu_id = '");
   out.print(ctx.getPageId(subMenu));
			out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
   out.print(subMenu);
			out.write("', '");
   out.print(StringUtils.escapeForJS(sContentHTML));
			out.write("');\n           }\n        }\n    }\n");

		}

			// Copies the breadcrumb into the parent window's path_of_active_page element when that
			// element exists.
			out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
   out.print(sbTitle.toString());
			out.write("\";\n    }\n}\n\n</script>\n\n");
			// These hidden inputs carry the numeric page id and its string id in the page output.
			out.println( "<input type=hidden name=pageId value='" + subMenu + "'>" );
			out.println( "<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>" );
    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
    // The invalid flag set by the access check shows a warning instead of the content. The flag is
    // reset at once because the context lives in the session and would otherwise block the next
    // page too.
    if (!ctx.isValid()) 
    {
      out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
      out.println("You do not have privilege to access this page.<br>");
      out.println(ctx.getGUIContext().getLook().endParagraph());
      ctx.setValid(true);
    } 
    else
    {
	
			// Exposes two escaped messages to client scripts through the SMARTRENDERER object.
			out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
   out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
			out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
   out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
			out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
			out.write("\n\n");
			out.write("\n\n");


	// Define objects common to all modules.
	BackLink back = new BackLink(fuzaoRequest);
	ButtonList buttons = new ButtonList();

	// Adds this console to the back-link chain. The add, edit and go forms carry currentLink so
	// their target pages can return here, while the delete form posts back to this page with the
	// incoming back link.
	BackLink currentLink = back.addNewLink(Tools.getURL(ctx, subMenu), ctx.getMessage(ResourceList.HIERARCHY_INFO_HIERARCHY_MAPPING_CONSOLE).toString() + " ", "");

			// Each function copies its ids into the hidden fields of one of the forms written at
			// the end of the body and submits it. The delete function asks for confirmation and
			// returns false in both branches, so the link itself never navigates.
			out.write("\n\n<script language=\"JavaScript\">\nfunction submit_category_tree_edit_form(id)\n{\n    var f = document.edit_category_tree_form;\n    f.ctr_id.value = id;\n    f.submit();\n}\n\nfunction submit_category_tree_map_edit_form(from, to)\n{\n    var f = document.edit_category_tree_map_form;\n    f.src_ctr_id.value = from;\n    f.dst_ctr_id.value = to;\n    f.submit();\n}\n\nfunction submit_category_tree_map_go_form(from, to)\n{\n    var f = document.go_category_tree_map_form;\n    f.src_ctr_id.value = from;\n    f.dst_ctr_id.value = to;\n    f.submit();\n}\n\n\nfunction submit_category_tree_map_delete_form(from, to)\n{\n    if (confirm(\"Are you sure you want to delete this hierarchy mapping?\"))\n    {\n        var f = document.delete_category_tree_map_form;\n        f.src_ctr_id.value = from;\n        f.dst_ctr_id.value = to;\n        f.submit();\n        return false;\n    }\n    else\n    {\n        return false;\n    }\n}\n\n</script>\n\n");


	// Only "delete_map", sent by the delete form, triggers an action; with no parameter the page
	// only lists the maps.
	String doit = StringUtils.checkString(fuzaoRequest.getParameter("doit"), "");
	if (doit.equals("delete_map"))
	{
		try
		{
			// Any failure from here to the delete is caught below and shown as an error message,
			// so the listing still renders after a failed delete.
			int src_ctr_id = common.util.Checks.checkCategoryTreeId(fuzaoRequest.getParameter("src_ctr_id"));
			int dst_ctr_id = common.util.Checks.checkCategoryTreeId(fuzaoRequest.getParameter("dst_ctr_id"));

			ICategoryTree src_ctr = (ICategoryTree)ctx.getCatalogMgr().getCategoryTreeById(src_ctr_id);
			ICategoryTree dst_ctr = (ICategoryTree)ctx.getCatalogMgr().getCategoryTreeById(dst_ctr_id);

			// The deletion event is queued with both tree names and ids before delete() is called
			// on the map.
			common.event.Enqueue.enQueueCategoryTreeMapDeleted(ctx, ctx.getMessage(ResourceList.HIERARCHY_INFO_HIERARCHY_MAPPING_DELETED).toString(), src_ctr.getName(), dst_ctr.getName(), Integer.toString(src_ctr.getId()), Integer.toString(dst_ctr.getId()));

			src_ctr.getCategoryTreeMap(dst_ctr).delete();
        	out.println( UtilBean.showResult(ctx, ctx.getMessage(ResourceList.HIERARCHY_INFO_HIERARCHY_MAPPING_WAS_DELETED).toString()) );
		}
		catch (Throwable e)
		{
        	out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.HIERARCHY_ERROR_AN_ERROR_OCCURRED).toString(), e));
		}
		finally
		{
			// Cleans up the database context whether the delete succeeded or not.
			ctx.getDBContext().cleanUp();
		}
	}

    buttons.addButton(ctx, back); 
    // The new button submits the add_category_tree_map form, which goes to the generic map page
    // with an empty doit.
    buttons.addButton(UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_NEW_BUTTON_LONG), "add_category_tree_map", true, ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_NEW).toString()));


	ButtonList buttonlist = new ButtonList();

	// By its use below, each row holds the source tree id in column 0 and the destination tree id
	// in column 1, as strings.
	String[][] results = QueryExec.getCcmByCompany(ctx, ctx.getCompanyId(), 999999999, 999999999);

	if (results.length == 0)
	{
		// With no maps, a one-column table shows only the "no hierarchy maps" message.
		TableBean table = new TableBean(null, ctx, subMenu, ctx.getMessage(ResourceList.HIERARCHY_INFO_HIERARCHY_MAPPING_CONSOLE).toString(), 1, null, null);
		table.setMsgIfEmpty(ctx.getMessage(ResourceList.HIERARCHY_INFO_NO_HIERARCHY_MAPS_AVAILABLE).toString());
		out.println( table.displayTable() );
	}
	else
	{
		// After being passed to the table as column titles, this array is reused as the cell
		// buffer for every row, and its three entries are overwritten on each pass.
		String headers[] = { ctx.getMessage(ResourceList.HIERARCHY_INFO_SOURCE_HIERARCHY).toString(), ctx.getMessage(ResourceList.HIERARCHY_INFO_DESTINATION_HIERARCHY).toString(), "" };
		String widths[] = { "45%", "45%", "10%" };

		TableBean table = new TableBean(fuzaoRequest, ctx, subMenu, ctx.getMessage(ResourceList.HIERARCHY_INFO_HIERARCHY_MAPPING_CONSOLE).toString(), headers.length, headers, widths, "");
	    table.setConfigurable(true);

		String onClickEdit;
		String onClickGo;
		String onClickDel;

		DbContainer dbc_src_ctr;
		DbContainer dbc_dst_ctr;

		// For each map, the handlers quote both ids and the trees are loaded by id. A non-numeric
		// id makes parseInt throw, which the page-level catch turns into the error-page redirect.
		for (int i = 0; i < results.length; ++i)
		{
			onClickEdit = "onClick='submit_category_tree_map_edit_form(\"" + results[i][0] + "\", \"" + results[i][1] + "\"); return false;'";
			onClickGo = "onClick='submit_category_tree_map_go_form(\"" + results[i][0] + "\", \"" + results[i][1] + "\"); return false;'";
			onClickDel = "onClick='submit_category_tree_map_delete_form(\"" + results[i][0] + "\", \"" + results[i][1] + "\"); return false;'";

			dbc_src_ctr = GenCtgCtrCategoryTreeTable.getById(ctx, Integer.parseInt(results[i][0]));
			dbc_dst_ctr = GenCtgCtrCategoryTreeTable.getById(ctx, Integer.parseInt(results[i][1]));

			// Tree names link to edit_category_tree_form with the tree's own id, leading to the
			// tree detail page.
			headers[0] = "<a href='' onclick='submit_category_tree_edit_form(\"" + dbc_src_ctr.getId() + "\"); return false;'>" + dbc_src_ctr.getName() + "</a>";
			headers[1] = "<a href='' onclick='submit_category_tree_edit_form(\"" + dbc_dst_ctr.getId() + "\"); return false;'>" + dbc_dst_ctr.getName() + "</a>";

			// setup button list
			buttonlist = new ButtonList();
			// Row buttons in order: edit the map, open the map through the load page, and delete
			// after confirmation.
			buttonlist.addFirstButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON), ctx.getMessage(ResourceList.HIERARCHY_INFO_EDIT_THIS_MAP).toString(), onClickEdit, true, null));
			buttonlist.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_GO_BUTTON), onClickGo, true, null));
			buttonlist.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON), ctx.getMessage(ResourceList.HIERARCHY_INFO_DELETE_THIS_MAPPING).toString(), onClickDel, true, null));
			headers[2] = buttonlist.toString();

			table.addRow(headers);
		}

		out.println( table.displayTable() );
	}

			// The add, edit and go forms post to other pages with currentLink; the delete form
			// posts back to this page with doit=delete_map.
			out.write("\n\n<form method=\"post\" name=add_category_tree_map action=\"");
   out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_MAP_CAT_GENERIC) );
			out.write("\" onsubmit='return true;'>\n<input type=hidden name=doit value=\"\">\n");
   out.print( currentLink.getIntoForm() );
			out.write("\n</form>\n\n<form method=\"post\" name=edit_category_tree_form action=\"");
   out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CATEGORY_TREE_DETAIL) );
			out.write("\" onsubmit='return true;'>\n<input type=hidden name=doit value=\"edit\">\n<input type=hidden name=ctr_id value=\"\">\n");
   out.print( currentLink.getIntoForm() );
			out.write("\n</form>\n\n<form method=\"post\" name=edit_category_tree_map_form action=\"");
   out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_MAP_CAT_GENERIC) );
			out.write("\" onsubmit='return true;'>\n<input type=hidden name=doit value=\"edit\">\n<input type=hidden name=src_ctr_id value=\"\">\n<input type=hidden name=dst_ctr_id value=\"\">\n");
   out.print( currentLink.getIntoForm() );
			out.write("\n</form>\n\n<form method=\"post\" name=go_category_tree_map_form action=\"");
   out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_LOAD_CCM_MAP) );
			out.write("\" onsubmit='return true;'>\n<input type=hidden name=src_ctr_id value=\"\">\n<input type=hidden name=dst_ctr_id value=\"\">\n");
   out.print( currentLink.getIntoForm() );
			out.write("\n</form>\n\n<form method=\"post\" name=delete_category_tree_map_form action=\"");
   out.print( Tools.getURL(ctx, subMenu) );
			out.write("\" onsubmit='return true;'>\n<input type=hidden name=src_ctr_id value=\"\">\n<input type=hidden name=dst_ctr_id value=\"\">\n<input type=hidden name=doit value=delete_map>\n");
   out.print( back.getIntoForm() );
			out.write("\n</form>\n\n");
    // The button list is passed to the look's scroller and then printed again as HTML.
    out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttons)); 
			out.write("\n\n");
   out.print(buttons);
			out.write("\n\n");
   out.print( TableBean.displayForm(ctx, fuzaoRequest, subMenu) );
			out.write("\n\n");
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write("\n\n\n<!-- start footer -->\n\n");


    } // END of VALID USER
    // Closes the body timer on both the warning and the content path.
    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
			out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

		// Failures while reporting timing are printed and ignored so the footer and closing tags
		// are still written.
		try {
			austinTimer.stop();
			out.println("sPerformance += \"[Server (ms): " + austinTimer.getDiff() + "]\";");
			AustinPerformance.update(subMenu, austinTimer.getDiff());
		} catch (Throwable eignore) {
			eignore.printStackTrace();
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
			out.write("\n");
    }
    catch (Throwable e)
    {
    	// By default the error output is a script that moves the top window to the static error
    	// page.
    	String visibleDetails = "<script language=\"JavaScript\">\n" +
                                "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                                "</script>\n";

      	try
      	{
			// Exceptions other than AustinException are also written to the jsp.footer log.
			if (!(e instanceof AustinException))
			{
				Logger.getLogger("jsp.footer").error("Not an AustinException", e);
			}

			// A stack trace replaces the redirect only when exception_visible is "true" and the
			// user is an Austin user.
			if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
			{
	          	// Pass this back to the jsp and output it to the user.
	          	CharArrayWriter caw = new CharArrayWriter(1000);
 	          	PrintWriter pw = new PrintWriter(caw);
	          	e.printStackTrace(pw);
          
    	      	visibleDetails = common.jspTools.UtilBean.showError(ctx, caw.toString());
    	      	pw.close();
      		}
    	}
    	catch (Throwable e2)
    	{
    		/** One error occured while trying to process another, so we do nothing here. */
    	}
    	finally
    	{
    		// Printed in finally so that some error output is written even if building the details
    		// failed.
    		out.println(visibleDetails);
    	}
    }
    finally
    {
    	try
    	{
			// Order matters: the page's database work is cleaned up and the page timer closed,
			// then a fresh transaction is opened so the performance dump is committed on its own.
			// Any failure rolls it back, and the context is cleaned up again either way.
			ctx.getDBContext().cleanUp();
			ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
			ctx.getDBContext().useTransaction();
			ctx.getPerfLog().dump();
			ctx.getDBContext().commit();
    	}
		catch (Throwable e3)
		{
      		ctx.getDBContext().rollback();
			e3.printStackTrace();
			Logger.getLogger("jsp.footer").error("Performance: rollback", e3);
		}
		finally
		{
	    	ctx.getDBContext().cleanUp();
	    }

      	// Must be the last thing called.
      	FuzaoThread.unregisterThread();
    }
    // Reached after normal rendering and after a caught page error; a forward URL stored in the
    // GUI context during the request takes over the response.
    if (null != ctx)
    {
      if (null != ctx.getGUIContext()) 
      {
		// if set, forward to requested URL
		if (ctx.getGUIContext().isJSPForwardSet())
		{
			StringBuffer zForwardParams = new StringBuffer("");
			java.util.HashMap hash = ctx.getGUIContext().getJSPForwardParams();				
			if ((null != hash) && (hash.size() > 0))
			{
			    boolean bFirst = true;
			    // Joins the parameters as "?k=v&k2=v2" in the map's iteration order; for example,
			    // {a=1} gives "?a=1".
			    for(java.util.Map.Entry pair : (Set<java.util.Map.Entry>)hash.entrySet())
			    {
					String sKey = (String)pair.getKey();
					String sValue = (String)pair.getValue();					
			        if ( bFirst == true )
			        {
			            zForwardParams.append ( "?" + sKey + "=" + sValue +"" );
			            bFirst = false;
			        }
			        else
			        {
			            zForwardParams.append( "&" + sKey + "=" + sValue +"" );
			        }
			    }
	        }
			StringBuffer sbForwardURL = new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL());
			// Can't have anything in the output buffer at this stage
			sbForwardURL.append(new String(zForwardParams.toString().getBytes("UTF-8"),"ISO8859-1"));
			String zForwardURL = sbForwardURL.toString();
			// Clearing the stored URL keeps the next request in this session from forwarding
			// again; the buffer is then emptied because a forward needs it empty.
			ctx.getGUIContext().setJSPForwardURL(null);
		  	_jspx_out.clear();
		  	pageContext.forward(zForwardURL);
		  	return;
		}
      }
    }
			out.write('\n');
			out.write('\n');
			out.write('\n');
	} catch (Throwable t) {
	    // Any remaining error discards the buffered output and goes to the container's page
	    // exception handling. The finally block then releases pushed tags and the page context.
	    if (out != null && out.getBufferSize() != 0)
	      out.clearBuffer();
	    if (pageContext != null) pageContext.handlePageException(t);
	} finally {
	    while (!_jspx_TagLibPushBody.empty())
	      ((Tag) _jspx_TagLibPushBody.pop()).release();
	    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
	}
    }
}
