/*
 * Renders the alert list for one message queue as two switchable tabs, one for actionable entries
 * and one for informational entries, after first carrying out any action posted from that list. A
 * request runs in this order: find or create the session context, send users who are not logged in
 * to the login page, and check page rights. It then applies an optional locale, logs user
 * activity, writes the page header and a session keep-alive script, and builds the body. In the
 * body, a "delete" request removes the checked rows, while any other non-empty request value names
 * a trigger script that runs once per checked row before that row is deleted. The list is then
 * queried and split into two TableBean tables. The outer finally closes performance logging and
 * the database transaction, and a forward set on the GUI context during the request sends the
 * client on with its parameters appended.
 */
package alerts;

import com.ibm.ccd.connectivity.common.Message;
import com.ibm.ccd.docstore.interfaces.IDoc;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.db.QueryExec;
import common.enum_.gen.AlertLevelEnum;
import common.enum_.gen.DirectoriesEnum;
import common.enum_.gen.DocAttrsEnum;
import common.enum_.gen.MessageTypeAttrs;
import common.enum_.gen.ScriptContextEnum;
import common.error.AustinException;
import common.gendb.GenEvtActActionables;
import common.gendb.GenEvtActActionablesTable;
import common.gendb.GenQueMsdMessageDefinition;
import common.gendb.GenQueMsdMessageDefinitionTable;
import common.gendb.GenQueMsgMessage;
import common.gendb.GenQueMsgMessageTable;
import common.gendb.GenQueMtdQueueMsgTypeDetail;
import common.gendb.GenQueMtdQueueMsgTypeDetailTable;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.interpreter.engine.Script;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.selectBeans.BackLink;
import common.util.AustinTokenizer;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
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

/**
 * Servlet for the actionable-alerts page; all of the work happens in _jspService.
 */
public class alert_actionables extends HttpJspBase {

/**
 * Page identifier used throughout to look up this page's URL, page id, rights, title, menu and
 * performance-log labels. It is static and not final, so it is shared by every instance.
 */
static int subMenu = ResourceList.PAGE_OBJ_ALERT_ACTIONABLES;
static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/alerts/alert_actionables.jsp#1 $";
static final String cvsTagName = "$Name$";

  public  alert_actionables() {
  }

  /**
   * Splits the name at both '/' and '\' and returns false as soon as any segment is exactly "..",
   * otherwise true. For example, "a/../b" gives false, while "..x" and "a/b" give true. An empty
   * name yields no segments and so returns true. The trigger-script lookup calls this before
   * turning a request value into a document-store path.
   */
  private static boolean staysInsideFolder(String name) {
    StringTokenizer segments = new StringTokenizer(name, "/\\");
    while (segments.hasMoreTokens()) {
      if ("..".equals(segments.nextToken())) {
        return false;
      }
    }
    return true;
  }

  /**
   * Static flag recording that _jspx_init has run. It is tested twice around a lock on the
   * instance, so the init body runs at most once per lock holder.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }

  /**
   * Handles one request by writing the whole page into the buffered JspWriter. Errors raised
   * inside the page logic are turned into an error redirect or message. Anything that still
   * escapes reaches the outermost catch, which clears the buffer and passes the throwable to the
   * page context's exception handling.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;
    PageContext _jspx_page_context = null;
    // Tag handlers on this stack are popped and released in the outermost finally.
    Stack _jspxTagObjects = new Stack();


    try {
      // The flag is checked again inside the lock so that two threads arriving together do not
      // both run the init.
      if (!_jspx_inited) {
        synchronized (this) {
          if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspxFactory = JspFactory.getDefaultFactory();
      // This content type is replaced shortly afterwards by the one built from
      // Const.CHARSET_VALUE.
      response.setContentType("text/html;charset=ISO-8859-1");
      // The arguments request a session, an 8192-byte buffer and auto-flush. The later out.clear()
      // calls before a forward only succeed while nothing has been flushed yet, because
      // JspWriter.clear throws once the buffer has gone to the client.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      _jspx_page_context = pageContext;
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("<!--\n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Acme.\n-->\n\n");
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
      // These headers stop browsers from caching the page, so the list is fetched again after each
      // action.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
      (response).setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write('\n');
      common.context.AustinContext ctx = null;
      // Locking the session stops two concurrent requests from one session from each creating an
      // AustinContext. The context is kept in session scope and reused by every later request of
      // the session, so anything set on it, such as locale, look or forward URL, carries over.
      synchronized (session) {
        ctx = (common.context.AustinContext) _jspx_page_context.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          try {
            ctx = (common.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
          } catch (ClassNotFoundException exc) {
            // This exception escapes to the outermost catch, which hands it to
            // handlePageException.
            throw new InstantiationException(exc.getMessage());
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
          }
          _jspx_page_context.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write('\n');

// All request parameters below are read through this wrapper rather than the raw request.
FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

// A trigo_login parameter marks a request that arrives straight from the login form. The context
// is then rebuilt from the request before the validity check below.
String trigoLogin = StringUtils.checkString( fuzaoRequest.getParameter("trigo_login"), null );
if( null != trigoLogin )
{
    // Need to re-init the context if the user just logged in
    ctx.initializeContextFromRequest( fuzaoRequest );
}

// Without a valid security context the page stops here and forwards to the login page. The current
// URI and query string are saved as the post-login target only for the secure-invoker page or a
// fresh login; otherwise the saved target is set to null. The return skips the rest of the page,
// but the outermost finally still releases the page context.
if (!ctx.getSecurityContext().isValid()) {
    String forwardURL = ( subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigoLogin ) 
                        ? ( fuzaoRequest.getRequestURI() + "?" + fuzaoRequest.getQueryString() )
                        : null;
    ctx.getGUIContext().setJSPForwardURL( forwardURL );
    out.write('\n');
    out.clear();
    _jspx_page_context.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "" );
    return;
}





// Page logic runs inside this try. Its finally always cleans up the database context and
// unregisters the thread, even after an error or early output.
try
{
  // Paired with FuzaoThread.unregisterThread in the finally below.
  FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
  ctx.getPerfLog().reset();
  ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
  // True only when the user lacks the "<pageId>__view" access right and the page is none of the
  // exempt pages listed, such as no-privilege, sign-out, effective company, renderer and item
  // workflow step.
  boolean notHaveRight = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
						 && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
						 && ! ctx.getSecurityContext().hasAccess( ObjectActionInfo.getObjectActionId( ctx.getPageId(subMenu) + "__view" ) )
						 && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
						 && subMenu != ResourceList.PAGE_OBJ_RENDERER
						 && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
					     && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT ? true : false;
  boolean austinOnly = ctx.getPageAustinOnlyFlag( subMenu ) && ! ctx.isAustin();

  // Pages whose id starts with "HELP_" are never invalidated. Marking the context invalid makes
  // the body print a privilege warning instead of the list.
  if ((notHaveRight || austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0 ) {
     ctx.setValid(false);
  }
  ctx.getGUIContext().setCurrentSubMenu(subMenu);

  // Used only for the activity log, and only for users for whom ctx.isAustin() is true.
  int companyId = ctx.getCompanyId();
 
  out.write("\n\n");
  out.write("\n");
  out.write("\n");
  out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme.\n--> \n");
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
  out.write("<!-- i18n_begin by adoe, 2004-07-19 -->\n");
  out.write("\n");
  out.write("<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>");
  out.write("\t\n");
  out.write("<!-- i18n_end by adoe, 2004-07-19 -->\n\n");
  out.write("\n");
  out.write("\n");
	
	// When the GB18030_enabled setting is "on", the popup table cell written into the script below
	// gets a GB18030 font family; otherwise the attribute text is empty.
	String font = "";
	if( Configuration.getValue("GB18030_enabled", "off").equals("on") )
	{
		font = "style=\"font-family:宋体-18030\"";
	}
  out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
  // The show() script puts the selected option's text into a popup. It first shows the popup at
  // size zero to measure the content width, hides it, then shows it again at that width next to
  // the event position.
  out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by bpark, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
  out.print(font);
  out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
  
// Stopped near the end of the page; its difference is printed to the client as server time and
// passed to AustinPerformance.
AustinTimer timer = new AustinTimer();
// Splits a locale parameter at '_' into up to three parts. For example, "en_US" gives language
// "en", country "US" and variant "", and "fr" gives ("fr", "", ""). The locale is stored on the
// session context, so it stays in effect for later requests.
if( null != fuzaoRequest.getParameter("locale") )
{
	String locale = fuzaoRequest.getParameter("locale");
	String language = "";
	String country  = "";
	String variant  = "";
	StringTokenizer token = new StringTokenizer( locale, "_" );
	if ( token.hasMoreTokens() ) 
	{
		language = token.nextToken();
		if ( token.hasMoreTokens() ) 
		{
			country = token.nextToken();
			if ( token.hasMoreTokens() ) 
				variant = token.nextToken();
		}
	}
	ctx.getLocaleContext().setLocale( new java.util.Locale(language, country, variant) );
}

// Only bit 0 of the log flag is tested; when it is set, one activity row is written per page view.
// The company recorded is the page's company for users for whom ctx.isAustin() is true, and the
// user's own company otherwise.
if ((1 & ctx.getSecurityContext().getLogFlag()) == 1) {
	int usrId = ctx.getSecurityContext().getUserId();
	int usrCmp = ctx.isAustin() ? companyId : ctx.getSecurityContext().getCompanyId();
	GenSecLogUseractivityTable.insert(ctx,
		new GenSecLogUseractivity( usrId, usrCmp, subMenu, new java.util.Date() ));
}

ctx.getLocalContext().setPage(subMenu);


ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));


  // The look is rebuilt before its stylesheet is printed into the head, so a display_look
  // parameter takes effect on this same response.
  if( null != fuzaoRequest.getParameter("display_look") )
  {
    ctx.getGUIContext().buildLook( fuzaoRequest.getParameter("display_look") );
  }

  out.write("\n\n<html ");
  // Right-to-left locales get dir="RTL" on the html element.
  if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) { out.write(" dir=\"RTL\" "); }

  out.write(">\n<head>\n");
  out.write("<title>");
  out.print(Tools.displayTitle( ctx, subMenu ) );
  out.write("</title>\n");
  out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
  out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
  out.print( Const.CHARSET_VALUE );
  out.write("\">\n\n");
  out.print( UtilBean.getHeadFont() );
  out.write("\n");
  out.write("<script src=\"/js/tools.js\"></script>\n\n");
  out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
  out.write("\n\n");
  out.print( ctx.getGUIContext().getLook().getStyleSheet() );
  out.write("\n\n");
  out.print( UtilBean.getAppFont( ctx ) );
  out.write("\n\n");
  
// The session length defaults to 1800 seconds when the setting is missing or not an integer. One
// sixth of it, 300 seconds here, is the warning lead time. The scripts then wait (1800 - 300) *
// 1000 = 1500000 ms, which is 25 minutes, before asking to keep the session alive, and the message
// shows 300 / 60 = 5 minutes left.
int maxInactiveInterval  = StringUtils.checkInt( Configuration.getValue( "max_inactive_interval" ), 1800);
int updateIntervalSeconds =  maxInactiveInterval / 6;

  // Both keep-alive functions measure the time since the last post. Once the threshold has passed,
  // they ask the user and, on confirmation, submit a form to /blank.jsp and schedule the next
  // check. Before the threshold they reschedule themselves for only the remaining time. The IE4
  // path submits through a hidden iframe, and other browsers use a small popup window that writes
  // its own form and script.
  out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
  out.print( (maxInactiveInterval - updateIntervalSeconds) * 1000 );
  out.write(")\n        {\n            if (window.confirm(\"");
  out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {updateIntervalSeconds / 60 + ""}));
  out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print( (maxInactiveInterval - updateIntervalSeconds) * 1000 );
  out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print( (maxInactiveInterval - updateIntervalSeconds) * 1000 );
  out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
  out.print( (maxInactiveInterval - updateIntervalSeconds) * 1000 );
  out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
  out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {updateIntervalSeconds / 60 + ""}));
  out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print( (maxInactiveInterval - updateIntervalSeconds) * 1000 );
  out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print( (maxInactiveInterval - updateIntervalSeconds) * 1000 );
  out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print( (maxInactiveInterval - updateIntervalSeconds) * 1000 );
  out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print( (maxInactiveInterval - updateIntervalSeconds) * 1000 );
  out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
  out.print( UtilBean.getToolbarPos(ctx) );
  out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
  
    // Builds the breadcrumb trail. The current page's main name comes first, without a link. Each
    // parent menu is then put in front as a linked cell followed by a separator image. The
    // top-level menu shows its menu name, and the others show their main page name. For menus A >
    // B > current, the cells read A, separator, B, separator, current.
    StringBuffer pathOfActivePage = new StringBuffer();
	StringBuffer pathOfActivePageTD = new StringBuffer();
    TopMenu2  tmenu = ctx.getMenu(subMenu);
    IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(tmenu.getColorSchemeName());
    pathOfActivePage.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    pathOfActivePageTD.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
	pathOfActivePageTD.append("<b><font color='#111111'>");
    pathOfActivePageTD.append(tmenu.getMainPageName( ctx ));
	pathOfActivePageTD.append("</font></b></td>");
    while (tmenu.getParentMenu() != null)
    {
        tmenu = tmenu.getParentMenu();
 		String pageName; 
		if (null == tmenu.getParentMenu()) {
			pageName = tmenu.getName();
		} else {
			pageName = tmenu.getMainPageName( ctx );
		}
		// Putting the new cell in front is done by starting a fresh buffer and appending the old
		// trail after the new cell.
		StringBuffer oldPathOfActivePageTD = pathOfActivePageTD;
		pathOfActivePageTD = new StringBuffer();
		pathOfActivePageTD.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
		pathOfActivePageTD.append(ctx.getPageURL(tmenu.getMainPageId()));
		pathOfActivePageTD.append("'><b><font color='#111111'>");
		pathOfActivePageTD.append(pageName);
		pathOfActivePageTD.append("</font></b></a></td>");
		pathOfActivePageTD.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
		pathOfActivePageTD.append(oldPathOfActivePageTD);
    }
	pathOfActivePage.append(pathOfActivePageTD);
	pathOfActivePage.append("</tr></table>");

  out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
  // For pages with the add flag, the page id and a popup-menu link are registered with the left
  // frame's LastVisitedModule. This happens only when the expected nested frames and object all
  // exist.
  if (ctx.getPageAddFlag(subMenu) == true)
  {
  out.write("\n   page_bookmark_mylinks_submenu_id = '");
  out.print(ctx.getPageId(subMenu));
  out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
  out.print(subMenu);
  out.write("', '");
  // Escaped because the link markup is placed inside a single-quoted JavaScript string argument.
  out.print(StringUtils.escapeForJS("<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>"));
  out.write("');\n           }\n        }\n    }\n");
  }
  out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
  // The breadcrumb markup uses only single-quoted attributes, so it can sit inside this
  // double-quoted script string. The script copies it into the parent frame's path_of_active_page
  // element, if that element exists.
  out.print(pathOfActivePage.toString());
  out.write("\";\n    }\n}\n\n</script>\n\n");
// These hidden inputs are written before the form opens, so they are not part of
// submit_action_form.
out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");
ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));


  // For a page marked invalid, only a warning paragraph is written. The context is then set valid
  // again, so the denial affects this response only and not the next request of the session.
  if (!ctx.isValid()) {
      out.println( ctx.getGUIContext().getLook().startParagraph( subMenu, "Warning", -1));
      out.println( "You do not have privilege to access this page.<br>" );
      out.println( ctx.getGUIContext().getLook().endParagraph() );

      ctx.setValid(true);
  }
  else {
  // Exposes two localized messages to client script. Each is escaped because it is placed in a
  // double-quoted JavaScript string.
  out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
  out.print (StringUtils.escapeForJS (ctx.getMessage (ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
  out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
  out.print (StringUtils.escapeForJS (ctx.getMessage (ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
  out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");

// Posts back to this same page. The client's submit_action fills in the action name (doit), the
// checkbox group (cbx_handle) and the checked rows.
out.write("\n\n\n<form method=post name=submit_action_form action=\"");
out.print(Tools.getURL(ctx, subMenu));
out.write("\">\n");


HashMap imageMap = new HashMap();
imageMap.put(AlertLevelEnum.ERROR_ENUM.db, "alert_error_icon.gif");
imageMap.put(AlertLevelEnum.INFORMATION_ENUM.db, "alert_info_icon.gif");
imageMap.put(AlertLevelEnum.SYSTEM_ENUM.db, "alert_system_icon.gif");
imageMap.put(AlertLevelEnum.WARNING_ENUM.db, "alert_warning_icon.gif");
imageMap.put(AlertLevelEnum.ACTIONABLE_ENUM.db, "alert_actionable_icon.gif");

// -1 when queue_id is absent or not an integer.
int messageQueueId = StringUtils.checkInt( fuzaoRequest.getParameter("queue_id"), -1 );
String eventLevel  = StringUtils.checkString( fuzaoRequest.getParameter("event_level"), "" );
// event_level is echoed into the page, so every character that is not a letter, digit or '_' becomes an entity
StringBuffer safeEventLevel = new StringBuffer();
// Letters, digits and '_' are kept; every other character becomes a numeric character reference.
// For example, "INF" stays "INF" and "a b" becomes "a&#32;b".
for( int k = 0; k < eventLevel.length(); ++k )
{
	char c = eventLevel.charAt(k);
	if( Character.isLetterOrDigit(c) || c == '_' ) safeEventLevel.append(c);
	else safeEventLevel.append("&#").append((int) c).append(';');
}
eventLevel = safeEventLevel.toString();
// otherLevel holds the level of the hidden tab. It is swapped with event_level in the browser when
// the tabs are switched.
String otherLevel  = "INF";

// An empty doit means no action, "delete" removes the checked rows, and any other value is treated
// as a trigger script name.
String doit        = StringUtils.checkString( fuzaoRequest.getParameter("doit"), "" );
String cbxHandle   = StringUtils.checkString( fuzaoRequest.getParameter("cbx_handle"), "" );

// Rows of the n-th actionable group have checkboxes named sel_checkbox_n, and every informational
// row uses sel_checkbox_0. Because cbx_handle carries the group number, only the checked rows of
// the group whose button was pressed are read. When nothing is checked, the result is null and no
// action runs.
String[] actionableIDs = fuzaoRequest.getParameterValues("sel_checkbox_" + cbxHandle);

// These hidden fields carry the current level and queue into the back link and the TableBean form,
// so returning to or reloading the list keeps them.
String hidden =        "<input type=hidden name=event_level value=" + eventLevel + ">"
					+ "<input type=hidden name=queue_id value=" + messageQueueId + ">";
BackLink backLink = new BackLink( fuzaoRequest );
backLink.addNewLink(Tools.getURL(ctx, subMenu),
					ctx.getMessage(ResourceList.ALERTS_INFO_ALERT_ACTIONABLES).toString(),
					hidden );

// Set to 1 when doit names a script to run for each checked row.
int doRrd = 0;
String scriptName = "";
if ("delete".equals(doit)) 
{
	// An id that is not an integer becomes -1 and is still passed to delById. The delete is
	// limited to the current company.
	if( actionableIDs != null )
	{
		for( int i = 0; i < actionableIDs.length; ++i )
		{
			int actionableID = StringUtils.checkInt( actionableIDs[i], -1 );
			GenEvtActActionablesTable.delById(ctx, ctx.getCompanyId(), actionableID);
		}
	}
}
else if (!"".equals(doit)) 
{
	// The group buttons produce doit values of the form action_typeId_queueId. For example, action
	// "approve", type 12 and queue 3 give "approve_12_3", and that exact string is used as the
	// script's file name.
	scriptName = doit;
	doRrd = 1;
}

if( doRrd != 0 && actionableIDs != null )
{
	int cmpId = ctx.getCompanyId();
	String scriptURI = DirectoriesEnum.TRIGGER_SCRIPTS_DIR_ENUM.str + scriptName;
	// The document store is asked for the script only when its name has no ".." segment. Otherwise
	// scriptDoc stays null and the no-script error is shown.
	IDoc scriptDoc = staysInsideFolder(scriptName) ? ctx.getDocStoreMgr().get(scriptURI, false) : null;
	if (scriptDoc != null) 
	{
		// Each row has its own try, so a failure shows an error for that row and the loop goes on
		// with the next row.
		for( int i = 0; i < actionableIDs.length; ++i )
		{
			int actionableID = StringUtils.checkInt( actionableIDs[i], -1 );
			try 
			{
				// The actionable row supplies the message id through getDescSubId, and that
				// message is wrapped in a Message and handed to the script as the current message.
				GenEvtActActionables recoveredActionable = GenEvtActActionablesTable.getById(ctx, cmpId, actionableID);
				GenQueMsgMessage msg = GenQueMsgMessageTable.getByCompanyAndId(ctx, cmpId, recoveredActionable.getDescSubId());
				// A JSPLIKE attribute equal to "true" makes the script be parsed in JSP-like form.
				boolean isJspLiked = "true".equals(
							scriptDoc.getAttribute(DocAttrsEnum.ATTR_JSPLIKE_ENUM.toString(ctx)));
				// The script is parsed again for every row, from a fresh content reader.
				Script sc = Script.getScript(ctx, scriptDoc.getContentReader(), isJspLiked);
				if (sc != null) {
					// Bindings seen by the script: the context; output, error and warning streams
					// that all go to Const.SYSTEM_ERR_PW; the actionable's group name, event name
					// and text; and the current message.
					HashMap hm = new HashMap();
					hm.put(ScriptContextEnum.CTX_ENUM.db, ctx);
					hm.put(ScriptContextEnum.OUT_ENUM.db, Const.SYSTEM_ERR_PW);
					hm.put(ScriptContextEnum.ERR_ENUM.db, Const.SYSTEM_ERR_PW);
					hm.put(ScriptContextEnum.WRN_ENUM.db, Const.SYSTEM_ERR_PW);
					hm.put("actionableType", recoveredActionable.getEventGroupName());
					hm.put("actionableTopic", recoveredActionable.getEventName());
					hm.put("comment", recoveredActionable.getText());
					hm.put(ScriptContextEnum.CURRENT_MESSAGE_ENUM.db, new Message(ctx, msg));
					sc.run(ctx, ctx.getMessage(ResourceList.ALERTS_INFO_ENTRY_PREVIEW_SCRIPT).toString(), hm);
				}
				// The row is deleted once the script returns, and also when getScript returned
				// null. If anything before this throws, the row is kept and only the error is
				// shown.
				GenEvtActActionablesTable.delById(ctx, ctx.getCompanyId(), actionableID);
				out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.ALERTS_INFO_ACTION_PERFORMED_SUCCESSFULLY).toString()));
			} 
			catch (Exception ae) 
			{
				out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.ALERT_ERROR_RENDERING_PREVIEW).toString(), ae));
			}        
		}
	}
	else 
	{
		out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.ALERT_ERROR_NO_SCRIPT_ASSOCIATED).toString()));
	}
}


// The actionable tab is shown at first unless event_level is exactly "INF". An empty level
// therefore also opens on the actionable tab.
boolean setDivDisplay = true;
if( eventLevel.equals("INF") )
{
    setDivDisplay = false;
	otherLevel    = "ACT";
}

// The list is read for the effective company, while the delete and script actions above use
// ctx.getCompanyId().
int effCompanyId = ctx.getSecurityContext().getEffCmpId();

try
{
	// The grouping loop below starts a new header whenever the group name or level changes from
	// the previous row. It therefore depends on this query returning rows of the same group and
	// level next to each other.
	GenEvtActActionables[] datas = (GenEvtActActionables[])
		QueryExec.getOrderedActionablesForCompanyQueueQ(ctx, effCompanyId, messageQueueId).execute(GenEvtActActionablesTable.inst());

	String[] headers = { ctx.getMessage(ResourceList.ALERTS_INFO_SELECT).toString(),
						 ctx.getMessage(ResourceList.ALERTS_INFO_STATUS).toString(),
						 ctx.getMessage(ResourceList.ALERTS_INFO_TOPIC).toString(),
						 ctx.getMessage(ResourceList.ALERTS_INFO_NOTIFICATION_ID).toString(),
						 ctx.getMessage(ResourceList.ALERTS_INFO_INITIATING_PARTNER).toString(),
						 ctx.getMessage(ResourceList.ALERTS_INFO_DATE).toString(),
						 ctx.getMessage(ResourceList.ALERTS_INFO_DETAILS).toString() };

	// This one array is filled again for each row before it is passed to addRow.
	String[] newRow = new String[ headers.length ];

	for( int i = 0; i < headers.length; ++i )
	{
		newRow[i] = "";
	}

	// The select-checkbox and details columns are the two that cannot be sorted.
	boolean sortColumns[]   = { false, true, true, true, true, true, false };

	TableBean displayTableInf = new TableBean(fuzaoRequest, ctx, subMenu, "", headers.length, headers, null, "100%");
	TableBean displayTableAct = new TableBean(fuzaoRequest, ctx, subMenu, "", headers.length, headers, null, "100%");
	displayTableInf.setSortColumns( sortColumns );
	displayTableAct.setSortColumns( sortColumns );
	displayTableInf.setAlwaysShowFirstHeader( true );
	displayTableAct.setAlwaysShowFirstHeader( true );

	// Group name and level of the previous row; both are null before the first row, which forces a
	// header for it.
	String lastEventGroupName = null;
	String lastLevel          = null;
	int eventGroupCandidate   = 0;
	for( int i = 0; i < datas.length; ++i )
	{
		// Rows at level "ACT" go to the actionable table, and rows at every other level go to the
		// informational table.
		boolean isActionableLevel = datas[i].getLevel().equals("ACT");
		TableBean myDisplayTable  = isActionableLevel ? displayTableAct : displayTableInf;
	
		if( lastEventGroupName == null 
			|| ! lastEventGroupName.equals( datas[i].getEventGroupName() )
			|| lastLevel == null 
			|| ! lastLevel.equals( datas[i].getLevel() ) )
		{
			// Actionable groups are numbered from 1. This number becomes the checkbox suffix and
			// the cbx_handle value, and 0 stays reserved for informational rows, which matches the
			// delete button's submit_action("delete", 0).
			if( isActionableLevel == true ) ++ eventGroupCandidate;

			ButtonList buttons = new ButtonList();
			if( isActionableLevel == true )
			{
				// The message type is looked up by queue and group name. Only the first match is
				// used, and with no match the group header gets no buttons.
				GenQueMsdMessageDefinition[] generators = (GenQueMsdMessageDefinition[])
					QueryExec.getMessageTypeForQueueByNameQ(ctx, messageQueueId, datas[i].getEventGroupName(), 
															messageQueueId, datas[i].getEventGroupName()) .
													execute(GenQueMsdMessageDefinitionTable.inst());
				if ( generators.length > 0 ) 
				{	
					GenQueMsdMessageDefinition generator = generators[0]; 
					// The message-type detail holding the allowed actions is read as a
					// comma-separated list.
					GenQueMtdQueueMsgTypeDetail actions = GenQueMtdQueueMsgTypeDetailTable.getByIdAttrName(
								ctx,ctx.getCompanyId(), generator.getTypeId(), 
								MessageTypeAttrs.MESSAGE_ACTIONS_ENUM.db);

					if(actions != null)
					{
						// Duplicates are dropped through the set, and the remaining actions are
						// sorted alphabetically, so the buttons appear in a fixed order. Each
						// button submits "action_typeId_queueId" together with this group's
						// number.
						List list = new ArrayList(StringUtils.getSetForCSVString(actions.getValue()));
						Collections.sort(list);
						for (Iterator j = list.iterator(); j.hasNext(); /* handled in loop */) 
						{
								String action = ((String)j.next());
								buttons.addButton(UtilBean.getSubmitButtonJS(ctx, action,
												  "onclick='submit_action(\"" + 
													action + "_" + 
													generator.getTypeId() + "_" +
													messageQueueId + "\", " +
													eventGroupCandidate + "); return false;'",
												  true, null));
						}
					}
				}
			}				  

			// The group header spans all seven columns and shows the group name in bold, followed
			// by its buttons.
			myDisplayTable.addHeader(new String[] { "<b>" + datas[i].getEventGroupName() + "</b>" + buttons.toString() },
									 new String[] { "colspan=" + newRow.length });

			lastEventGroupName = datas[i].getEventGroupName();
			lastLevel          = datas[i].getLevel();
		}

        String eventText = datas[i].getText();
        
        // only the part before the first '|' is used; its comma separated fields fill the row
        AustinTokenizer type = new AustinTokenizer(eventText, "|");
        // With text such as "x,M1,y,z,SENT,d1,w,P9|..." the fields used are index 1 for the
        // message id (M1), index 4 for the status (SENT), index 5 for the date (d1) and index 7
        // for the initiating partner (P9). Missing fields stay empty strings.
        AustinTokenizer t = new AustinTokenizer(type.nextToken(), ",");
        int token = 0, totalToken = 0;

        String messageId = "", initiatingPartner="",status="",date="";

        while( t.hasMoreTokens() )
        {
            String text = t.nextToken();
            
            int anchor = 0;
			if( token == 1 )
			{
				messageId  = text;
			}
						
			if( token == 4 )
			{
				status  = text;
			}

			if( token == 5 )
			{
				date  = text;
			}

			if( token == 7 )
			{
				initiatingPartner  = text;
			}

			++token;
        }


		int col = 0;
		
		// The checkbox value is the actionable id. Its name ties it to this group's number, or to
		// 0 for informational rows.
		newRow[col++] = "<input type=checkbox value=" + datas[i].getId() + " name=sel_checkbox_" + (isActionableLevel ? eventGroupCandidate : 0) + ">";
		// The status is lowercased into an image file name; for example, "SENT" gives
		// uccnet_status_sent.gif. An empty status gives uccnet_status_.gif.
		newRow[col++] = "<img src=/images/retailer/uccnet_status_" + status.toLowerCase() + ".gif>";
		newRow[col++] = datas[i].getEventName();
		newRow[col++] = messageId;
		newRow[col++] = initiatingPartner;
		newRow[col++] = date;
		// The magnifier button calls show_message_detail with the row id. That function posts the
		// id to the entry-preview page in a new window.
		newRow[col++] = 
            UtilBean.getSubmitButtonJS(ctx,  
									   ctx.getImage(ResourceList.COMMON_IMAGE_MAGNIFIER_BUTTON),
									   ctx.getMessage(ResourceList.ALERTS_INFO_VIEW_MESSAGE_DETAILS).toString(),
									   "onclick='show_message_detail(" + datas[i].getId() + ") ; return false'",
									   true, null);

		myDisplayTable.addRow( newRow );
	}

// The actionable tab content is visible when setDivDisplay is true. The informational div below
// always gets the opposite display value.
out.println("<div id='actionable' style=' display:" + (setDivDisplay ? "\"\"" : "none") + "'>");

	// Tab strip with the actionable tab drawn as selected. The informational label calls swap_divs
	// when clicked.
	out.write("\n\n\n<table border='0' cellspacing='0' cellpadding='0'>\n  <tr>\n    <td id='tabs'>\n\n      <table width='100%' border='0' cellspacing='0' cellpadding='0' height='25'>\n        <tr>\n          <td width='5'>\n            <table width='5' height='25' border='0' cellspacing='0' cellpadding='0'>\n              <tr>\n                <td colspan=3 height='5' width='5'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_UCC_TAB_FIRST_SELECTED).toString());
	out.write("</td>\n              </tr>\n              <tr>\n                <td width=1 bgcolor='444444'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 1, -1, null));
	out.write("</td>\n                <td width=1 bgcolor='ffffff'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 1, -1, null));
	out.write("</td>\n                <td width=3 bgcolor='c4c4c4'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 3, -1, null));
	out.write("</td>\n              </tr>\n            </table>\n          </td>\n          <td width='250'>\n            <table width='100%' height='25' border='0' cellspacing='0' cellpadding='0'>\n              <tr>\n                <td bgcolor='444444'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 1, 1, null));
	out.write("</td>\n              </tr>\n              <tr>\n                <td bgcolor='ffffff'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 1, 1, null));
	out.write("</td>\n              </tr>\n              <tr>\n                <td bgcolor='c4c4c4'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 1, 3, null));
	out.write("</td>\n              </tr>\n              <tr>\n                <td bgcolor='c4c4c4' style='padding:2'>");
	out.print (ctx.getMessage(ResourceList.ALERTS_INFO_ACTIONABLE).toString());
	out.write("</td>\n              </tr>\n              <tr>\n                <td bgcolor='c4c4c4'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 1, 1, null));
	out.write("</td>\n              </tr>\n            </table>\n          </td>\n          <td width='6'>\n            <table width='6' height='25' border='0' cellspacing='0' cellpadding='0'>\n              <tr>\n                <td colspan=4 height='5' width='6'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_UCC_TAB_SELECTED));
	out.write("</td>\n              </tr>\n              <tr>\n                <td width=3 bgcolor='c4c4c4'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 3, -1, null));
	out.write("</td>\n                <td width=1 bgcolor='949494'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 1, -1, null));
	out.write("</td>\n                <td width=1 bgcolor='444444'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 1, -1, null));
	out.write("</td>\n                <td width=1 bgcolor='848484'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 1, -1, null));
	out.write("</td>\n              </tr>\n            </table>\n          </td>\n          <td width='250'>\n            <table width='100%' height='25' border='0' cellspacing='0' cellpadding='0'>\n              <tr>\n                <td>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 1, 2, null));
	out.write("</td>\n              </tr>\n              <tr>\n                <td bgcolor='444444'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 1, 1, null));
	out.write("</td>\n              </tr>\n              <tr>\n                <td bgcolor='ffffff'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 1, 1, null));
	out.write("</td>\n              </tr>\n              <tr>\n                <td bgcolor='a4a4a4'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 1, 1, null));
	out.write("</td>\n              </tr>\n              <tr>\n                <td id='informational_td' bgcolor='a4a4a4' style='padding:2; cursor:hand' onClick='swap_divs(this); return false'>");
	out.print (ctx.getMessage(ResourceList.ALERTS_INFO_INFORMATIONAL).toString());
	out.write("</td>\n              </tr>\n              <tr>\n                <td bgcolor='444444'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 1, 1, null));
	out.write("</td>\n              </tr>\n            </table>\n          </td>\n          <td width='5'>\n            <table width='5' height='25' border='0' cellspacing='0' cellpadding='0'>\n              <tr>\n                <td colspan=3 height='5' width='5'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_UCC_TAB_LAST_UNSELECTED));
	out.write("</td>\n              </tr>\n              <tr>\n                <td width=3 bgcolor='a4a4a4'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 3, -1, null));
	out.write("</td>\n                <td width=1 bgcolor='848484'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 1, -1, null));
	out.write("</td>\n                <td width=1 bgcolor='444444'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 1, -1, null));
	out.write("</td>\n              </tr>\n              <tr>\n                <td colspan=3 height='1' bgcolor='444444'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 5, 1, null));
	out.write("</td>\n              </tr>\n            </table>\n          </td>\n          <td width='100%'>\n            <table width='100%' height='25' border='0' cellspacing='0' cellpadding='0'>\n              <tr>\n                <td height='24'>&nbsp;</td>\n              </tr>\n              <tr>\n                <td bgcolor='444444'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 1, 1, null));
	out.write("</td>\n              </tr>\n            </table>\n          </td>\n        </tr>\n      </table>\n    </td>\n  </tr>\n\n  <tr>\n    <td style='padding:5; border-left:1px solid #444444; border-right:1px solid #444444; border-bottom:1px solid #444444;' bgcolor='#dddddd'>\n\n");

 // Prints the actionable table built in the loop above.
 out.println(displayTableAct.displayTable());

	out.write("\n\n    </td>\n  </tr>\n  <tr>\n    <td bgcolor='444444'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 1, 1, null));
	out.write("</td>\n  </tr>\n</table>\n");

out.write("</div>\n\n");

// Informational tab content, shown when the page opens on level "INF".
out.println("<div id='informational' style=' display:" + (setDivDisplay ? "none" : "\"\"") + "'>");

	// Mirror of the tab strip above, with the informational tab drawn as selected and the
	// actionable label clickable.
	out.write("\n\n<table border='0' cellspacing='0' cellpadding='0'>\n  <tr>\n    <td id='tabs'>\n\n      <table width='100%' border='0' cellspacing='0' cellpadding='0' height='25'>\n        <tr>\n          <td width='5'>\n            <table width='5' height='25' border='0' cellspacing='0' cellpadding='0'>\n              <tr>\n                <td colspan=3 height='5' width='5'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_UCC_TAB_FIRST_UNSELECTED));
	out.write("</td>\n              </tr>\n              <tr>\n                <td width=1 bgcolor='444444'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 1, -1, null));
	out.write("</td>\n                <td width=1 bgcolor='ffffff'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 1, -1, null));
	out.write("</td>\n                <td width=3 bgcolor='a4a4a4'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 3, -1, null));
	out.write("</td>\n              </tr>\n              <tr>\n                <td colspan=3 height='1' bgcolor='444444'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 5, 1, null));
	out.write("</td>\n              </tr>\n            </table>\n          </td>\n          <td width='250'>\n            <table width='100%' height='25' border='0' cellspacing='0' cellpadding='0'>\n              <tr>\n                <td>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 1, 2, null));
	out.write("</td>\n              </tr>\n              <tr>\n                <td bgcolor='444444'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 1, 1, null));
	out.write("</td>\n              </tr>\n              <tr>\n                <td bgcolor='ffffff'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 1, 1, null));
	out.write("</td>\n              </tr>\n              <tr>\n                <td bgcolor='a4a4a4'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 1, 1, null));
	out.write("</td>\n              </tr>\n              <tr>\n                <td id='actionable_td' bgcolor='a4a4a4' style='padding:2; cursor:hand' onClick='swap_divs(this); return false'>");
	out.print (ctx.getMessage(ResourceList.ALERTS_INFO_ACTIONABLE).toString());
	out.write("</td>\n              </tr>\n              <tr>\n                <td bgcolor='444444'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 1, 1, null));
	out.write("</td>\n              </tr>\n            </table>\n\t\t  </td>\n          <td width='6'>\n            <table width='6' height='25' border='0' cellspacing='0' cellpadding='0'>\n              <tr>\n                <td colspan=4 height='5' width='6'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_UCC_TAB_UNSELECTED));
	out.write("</td>\n              </tr>\n              <tr>\n                <td width=1 bgcolor='a4a4a4'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 1, -1, null));
	out.write("</td>\n                <td width=1 bgcolor='444444'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 1, -1, null));
	out.write("</td>\n                <td width=1 bgcolor='ffffff'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 1, -1, null));
	out.write("</td>\n                <td width=3 bgcolor='c4c4c4'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 3, -1, null));
	out.write("</td>\n              </tr>\n            </table>\n          </td>\n          <td width='250'>\n            <table width='100%' height='25' border='0' cellspacing='0' cellpadding='0'>\n              <tr>\n                <td bgcolor='444444'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 1, 1, null));
	out.write("</td>\n              </tr>\n              <tr>\n                <td bgcolor='ffffff'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 1, 1, null));
	out.write("</td>\n              </tr>\n              <tr>\n                <td bgcolor='c4c4c4'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 1, 3, null));
	out.write("</td>\n              </tr>\n              <tr>\n                <td bgcolor='c4c4c4' style='padding:2'>");
	out.print (ctx.getMessage(ResourceList.ALERTS_INFO_INFORMATIONAL).toString());
	out.write("</td>\n              </tr>\n              <tr>\n                <td bgcolor='c4c4c4'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 1, 1, null));
	out.write("</td>\n              </tr>\n            </table>\n          </td>\n          <td width='5'>\n            <table width='5' height='25' border='0' cellspacing='0' cellpadding='0'>\n              <tr>\n                <td colspan=3 height='5' width='5'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_UCC_TAB_LAST_SELECTED));
	out.write("</td>\n              </tr>\n              <tr>\n                <td width=3 bgcolor='c4c4c4'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 3, -1, null));
	out.write("</td>\n                <td width=1 bgcolor='848484'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 1, -1, null));
	out.write("</td>\n                <td width=1 bgcolor='444444'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 1, -1, null));
	out.write("</td>\n              </tr>\n            </table>\n          </td>\n          <td width='100%'>\n            <table width='100%' height='25' border='0' cellspacing='0' cellpadding='0'>\n              <tr>\n                <td height='24'>&nbsp;</td>\n              </tr>\n              <tr>\n                <td bgcolor='444444'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 1, 1, null));
	out.write("</td>\n              </tr>\n            </table>\n          </td>\n        </tr>\n      </table>\n    </td>\n  </tr>\n  <tr>\n    <td style='padding:5; border-left:1px solid #444444; border-right:1px solid #444444; border-bottom:1px solid #444444;' bgcolor='#dddddd'>\n\n");

 // Prints the informational table built in the loop above.
 out.println(displayTableInf.displayTable());

	out.write("\n\n    </td>\n  </tr>\n  <tr>\n    <td bgcolor='444444'>");
	out.print (ctx.getImageString(ResourceList.ALERTS_IMAGE_SPACER, 1, 1, null));
	out.write("</td>\n  </tr>\n</table>\n");

out.write("</div>\n\n");

} 
catch(AustinException ae) 
{
  // Only AustinException from reading or drawing the list is shown here as an error message. Other
  // throwables go to the page-level catch, which redirects to the error page.
  out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.ALERT_ERROR_RETRIEVING_ALERT).toString(), ae));
}

// doit and cbx_handle start empty and are filled by submit_action. The level, other level and
// queue fields keep the current view across the post.
out.write("\n\n<input type=hidden name=doit>\n<input type=hidden name=cbx_handle>\n");
out.print(TableBean.displayFormElements( fuzaoRequest ));
out.write("\n<input type=hidden name=event_level value='");
out.print( eventLevel );
out.write("'>\n<input type=hidden name=other_level value='");
out.print( otherLevel );
out.write("'>\n<input type=hidden name=queue_id value='");
out.print( messageQueueId );
// swap_divs swaps the display of the two table divs and the two button divs, exchanges event_level
// with other_level, and copies the new level into reload_table_form. submit_action sets doit and
// cbx_handle, then submits.
out.write("'>\n</form>\n\n<script language=\"JavaScript\">\n\n\nfunction show_message_detail(actionable_id)\n{\n    var f = document.show_message_detail_form;\n    f.actionable_id.value = actionable_id;\n    f.submit();\n\n}\n\nfunction swap_divs(elt)\n{\n    div1 = document.getElementById('informational');\n    div2 = document.getElementById('actionable');\n    f = div1.style.display;\n    div1.style.display = div2.style.display;\n    div2.style.display = f;\n\n    div1 = document.getElementById('informational_bottons');\n    div2 = document.getElementById('actionable_buttons');\n    f = div1.style.display;\n    div1.style.display = div2.style.display;\n    div2.style.display = f;\n\n    f = document.submit_action_form.event_level.value;\n    document.submit_action_form.event_level.value = document.submit_action_form.other_level.value;\n    document.submit_action_form.other_level.value = f;\n    document.reload_table_form.event_level.value = document.submit_action_form.event_level.value;\n}\n\nfunction submit_action(action, eventCounter)\n{\n    f = document.submit_action_form;\n    f.doit.value = action;\n    f.cbx_handle.value = eventCounter;\n    f.submit();\n}\n\n</script>\n\n<form method=post name=show_message_detail_form  target=_blank action=\"");
out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ACTIONABLE_ENTRY_PREVIEW));
out.write("\">\n<input type=hidden name=actionable_id>\n</form>\n\n");


// The delete buttons act on informational rows, and the authorize, pend and reject buttons appear
// under the actionable tab.
ButtonList buttonsDelete = new ButtonList();
ButtonList buttonsAct    = new ButtonList();

// These buttons pass only an action name, so doit becomes "authorize", "pend" or "reject". The
// server then treats that value as a trigger script name.
buttonsAct.addButton(UtilBean.getSubmitButtonJS(ctx,
					 ctx.getImage( ResourceList.ALERTS_IMAGE_ACTIONABLE_AUTHORIZE),
					 "onclick='submit_action(\"authorize\"); return false;'",
					 true,
					 ctx.getMessage(ResourceList.ADMIN_INFO_BUTTON_STRING_ACTIONABLE_AUTHORIZE).toString()));
					 
buttonsAct.addButton(UtilBean.getSubmitButtonJS(ctx,
								 ctx.getImage( ResourceList.ALERTS_IMAGE_ACTIONABLE_PEND),
								 "onclick='submit_action(\"pend\"); return false;'",
								 true,
								 ctx.getMessage(ResourceList.ADMIN_INFO_BUTTON_STRING_ACTIONABLE_PEND).toString()));
								 
buttonsAct.addButton(UtilBean.getSubmitButtonJS(ctx,
 								ctx.getImage( ResourceList.ALERTS_IMAGE_ACTIONABLE_REJECT),
								"onclick='submit_action(\"reject\"); return false;'",
								true,
								ctx.getMessage(ResourceList.ADMIN_INFO_BUTTON_STRING_ACTIONABLE_REJECT).toString()));

// Passes group 0, so only checked informational rows, named sel_checkbox_0, are deleted.
buttonsDelete.addButton( 
			UtilBean.getSubmitButtonJS(ctx,
									   ctx.getImage( ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG ),
									   "onclick='submit_action(\"delete\", 0); return false;'",
									   true,
									   ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_DELETE).toString()));

out.println( ctx.getGUIContext().getLook().getScroller(subMenu, buttonsDelete) );

// The element ids here must match the strings in swap_divs, including the spelling
// "informational_bottons", or switching tabs will not toggle these buttons.
out.println("<div id='informational_bottons' style=' display:" + (setDivDisplay ? "none" : "\"\"") + "'>");

out.println(buttonsDelete.toString() );

out.println( "</div>" );

out.println("<div id='actionable_buttons' style=' display:" + (setDivDisplay ? "\"\"" : "none") + "'>");
out.println(buttonsAct.toString() );
out.println( "</div>" );

  out.write("\n\n");
  // Prints the back link built earlier, then the TableBean form that carries the hidden level and
  // queue fields.
  out.print(backLink.displayBackTable( ctx ) );
  out.write("\n");
  out.print( TableBean.displayForm( ctx, subMenu, hidden ));
  out.write("\n\n");
  out.write("\n");
  out.write("\n");
  out.write("\n");
  out.write("\n\n\n<!-- start footer -->\n\n");
  
  }
// Closes the body timing that began after the header.
ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
  out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");



 // A failure while stopping or recording the timer is only printed, so the footer and bottom row
 // are still written.
 try
 {
  timer.stop();
  out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
  AustinPerformance.update(subMenu,timer.getDiff());
 }
 catch(Throwable t)
 {
    t.printStackTrace();
 }

  out.write("\n// alert(sPerformance);\n</script>\n\n");
  out.println(ctx.getGUIContext().getLook().displayBottomRow( subMenu ));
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
catch( Throwable e )
{
  // By default the error output is a script that sends the top window to the static error page.
  // Only when exception_visible is "true" and ctx.isAustin() is true does the stack trace replace
  // it.
  String text    = "<script language=\"JavaScript\">" + "\n" + 
				   "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"" + "\n" + 
				   "</script>" + "\n";
  try 
  {
	  // Only throwables that are not AustinException are logged here.
	  if (!(e instanceof AustinException)) 
	  {
		  Logger.getLogger( "jsp.footer" ).error("Not an AustinException", e);
	  }
	  if( "true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin() == true )
	  {
		  CharArrayWriter cw = new CharArrayWriter(1000);
		  PrintWriter pw = new PrintWriter(cw);
		  e.printStackTrace(pw);					 
		  text = UtilBean.showError(ctx, cw.toString());
		  pw.close();
	  }
  } 
  catch( Throwable ee )
  {
  } 
  finally 
  {
	  // Runs even if logging or building the stack trace failed, so some error output is always
	  // written.
	  out.println( text );
  }               
}
finally
{
  // Clean-up runs first, then a transaction is opened for dumping the performance log and
  // committed. Any failure rolls back and is logged, and clean-up runs again either way.
  try
  {
   ctx.getDBContext().cleanUp();
   ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
   ctx.getDBContext().useTransaction();
   ctx.getPerfLog().dump();
   ctx.getDBContext().commit();
  }
  catch( Throwable e )
  {
   ctx.getDBContext().rollback();
   e.printStackTrace();
   Logger.getLogger( "jsp.footer" ).error("Performance: rollback", e);
  }
  finally
  {
   ctx.getDBContext().cleanUp();
  }
  // Ends the registration made when page processing started.
  FuzaoThread.unregisterThread();
}

// A forward requested by code run during this page takes effect only after the finally above has
// committed or rolled back.
if( null != (ctx) && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet() )
{
    // Builds "?k1=v1&k2=v2" from the forward parameters. The order follows HashMap iteration, and
    // the keys and values are not URL-encoded here.
    StringBuffer paramString = new StringBuffer("");
    HashMap forwardParams = ctx.getGUIContext().getJSPForwardParams();
    if ( null != forwardParams && forwardParams.size() > 0 )
    {
        Set entrySet = forwardParams.entrySet();
        String key ;
        String value;
        int paramIndex = 0;
        Iterator entrySetIter = entrySet.iterator();
        while ( entrySetIter.hasNext() )
        {
            Map.Entry mapEntry = (Map.Entry)entrySetIter.next();
            key = (String)mapEntry.getKey();
            value = (String)mapEntry.getValue();
            if ( paramIndex == 0 )
            {
                paramString.append("?" + key + "=" + value + "");
            }
            else
            {
                paramString.append("&" + key + "=" + value + "");
            }
            paramIndex++;        
        }
    }

    // The parameter string is turned into UTF-8 bytes and read back as ISO8859-1 characters. For
    // example, "é" becomes the two characters "Ã©".
    String forwardURL = ctx.getGUIContext().getJSPForwardURL() 
                        + new String( paramString.toString().getBytes( "UTF-8" ), "ISO8859-1" );
    // The forward URL is cleared because the context lives in the session; otherwise the next
    // request would forward again.
    ctx.getGUIContext().setJSPForwardURL( null );
    out.clear();
    _jspx_page_context.forward( forwardURL );
    return;
}

  out.write("\n");
  out.write("\n");
  out.write("\n");
    } catch (Throwable t) {
      // The buffer is cleared only if it can be, and the throwable then goes to the page context's
      // error handling.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Tag handlers are released and the page context is returned to the factory on every path,
      // including the early returns after a forward.
      while (!_jspxTagObjects.empty()) {
        ((Tag) _jspxTagObjects.pop()).release();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
