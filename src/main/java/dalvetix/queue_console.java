/*
 * Renders the queue console page. It checks the session and the page privilege, handles an
 * optional delete of one message queue, then lists the current company's queues in a sortable
 * table with links to edit a queue, view its messages or delete it. _jspService does all of this
 * in one pass: it gets or creates the session-scoped AustinContext, forwards to login when the
 * security context is invalid, writes the header, breadcrumb and session-timeout script, then the
 * table body. The shared AustinContext carries company, locale, the validity flag, the performance
 * log and the DB context through every step. A finally block commits the performance log and
 * cleans up the DB context, and afterwards a forward URL pending on the GUI context redirects the
 * request.
 */
package dalvetix;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.db.QueryExec;
import common.enum_.gen.MsgQueueProtocolEnum;
import common.error.AustinException;
import common.gendb.GenQueMquQueue;
import common.gendb.GenQueMquQueueTable;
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
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.beans.Beans;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

public class queue_console extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase {

    /**
     * Identifies this page in every ResourceList and ctx lookup made below: URL, page id, title,
     * menu, permission check, activity log and performance statistics.
     */
    static int subMenu = ResourceList.PAGE_OBJ_QUEUE_CONSOLE;
    static final String cvsHeader="$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/connectivity/jsp/queue_console.jsp#1 $";
    static final String cvsTagName = "$Name$"; 

  /**
   * Static flag used by the double-checked block at the start of _jspService, so _jspx_init is
   * called until the flag is first set.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }

  /**
   * Runs in three nested try levels. The inner one builds the page, writes an error redirect if
   * the page throws, and cleans up the DB context in its finally. The middle level then performs
   * any pending forward. The outer level passes any remaining failure to handlePageException and
   * always releases the page context.
   */
  public void _jspService(HttpServletRequest request,
                          HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    Object page = null;
    Object config = null;
    JspWriter out = null;
    Object exception = null;
    queue_console _jspx_this = this;
    Stack  _jspx_tagStack = new Stack();

    try {
      // The check is repeated inside the lock so that two first requests arriving together do not
      // both run the init step.
      if ( !_jspx_inited ) {
        synchronized (this) {
          if ( !_jspx_inited ) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Requests a session, an 8192-character output buffer and auto-flush; the out.clear calls
      // before each forward only work while that buffer has not yet been flushed.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("<!--\n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Example Corp.\n-->\n\n");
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
      // Three no-cache headers keep the browser from showing a stale queue list, for example after
      // a delete.
      response.setHeader("Pragma","no-cache");
      response.setHeader("Expires","-1");
      response.setHeader("Cache-Control","no-cache");
      out.write("\n\n");
      out.write("\n\n");

	// Replaces the ISO-8859-1 content type set above with the configured charset; this works
	// because nothing has been committed to the response yet.
	response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

      out.write('\n');
      AustinContext ctx = null;
      // Locks on the session so that concurrent requests from one session share a single
      // AustinContext instead of each creating and storing its own.
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){   
          try {
            ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
          } catch (ClassNotFoundException exc) {
            throw new InstantiationException(exc.getMessage());
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write('\n');

/** Get the new FuzaoRequest **/
FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
// Defaults to null, so the context is reinitialized from the request only when a trigo_login
// parameter is present.
String trigo_login = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);

/** Initialize Context from the latest request **/
if (null != trigo_login) ctx.initializeContextFromRequest(fuzaoRequest);
        
/** check if the session is still valid **/
if (!ctx.getSecurityContext().isValid())
{
    String url = null;
    // A return URL is kept only for a login request or for the secure-invoker page; otherwise null
    // is stored and no return URL is remembered.
    if ((subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER) && (null == trigo_login)) 
    {
        url = null;
    }
    else
    {
        // Not valid - maybe the session is expired ? 
        // Pass on requested URL as http post parameter, so it can be used for
        // forwarding the user to the originally requested page/action after a successful re-login
        url = fuzaoRequest.getRequestURI() + "?" + fuzaoRequest.getQueryString();
    }
    ctx.getGUIContext().setJSPForwardURL(url);
    out.write('\n');
    
    /* clear output buffer */
    out.clear();
    /* forward to login */
    pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
    return;
}

        try {

/** initialize internal OID for current JSP page */
FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

// Resets the log for this request; the outer "Page::" section opened here is closed in the
// finally, with the header and body sections nested inside it.
ctx.getPerfLog().reset();
ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
        
/** check if user has the privilege to view this page */
boolean noPerm = 
      (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
      (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
      !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) && 
      (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) && 
      (subMenu != ResourceList.PAGE_OBJ_RENDERER) && 
      (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
      (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);

// Blocks users for whom ctx.isAustin() is false when the page is flagged as Austin-only.
boolean austinOnly = 
    ctx.getPageAustinOnlyFlag(subMenu) && 
    !ctx.isAustin();

// indexOf equal to 0 means the page id starts with "HELP_", so such pages never lose validity
// here; the false flag is read by the body check further down and reset there.
if ((noPerm || austinOnly) && (ctx.getPageId(subMenu).indexOf("HELP_")!=0)) 
    ctx.setValid(false);
ctx.getGUIContext().setCurrentSubMenu(subMenu);
// Company id from the context, used below when logging the activity of Austin users.
int comId = ctx.getCompanyId();

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("<!-- \n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n");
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
      out.write("\n\n<!-- i18n_begin by dev_a, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by dev_a, 2004-07-19 -->\n\n");
      out.write("\n");
      out.write("\n");
// Stays empty unless the GB18030_enabled setting is "on"; when set, it is inserted into the popup
// cell markup of the show() script written below.
String fontStyle = ""; 
if (Configuration.getValue("GB18030_enabled", "off").equals("on")) 
	fontStyle = "style=\"font-family:宋体-18030\""; 

      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by dev_b, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      out.print( fontStyle );
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

java.util.StringTokenizer st = null;
String s =  null;

// Started here and stopped near the end of the page, so the reported server time covers locale,
// logging, header and body work.
AustinTimer timer = new AustinTimer();
//initialize context from request
if (null != fuzaoRequest.getParameter("locale"))
{
    s = fuzaoRequest.getParameter("locale");
    String country = "";
    String language = "";
    String variant = "";
    // Splits on "_" into language, country and variant, in that order: "en_US" gives language
    // "en", country "US", variant ""; a value with no tokens leaves all three empty; tokens after
    // the third are ignored.
    st = new java.util.StringTokenizer(s, "_");
    if (st.hasMoreTokens())
    {
        language = st.nextToken();
        if (st.hasMoreTokens())
        {
            country = st.nextToken();
            if (st.hasMoreTokens())
            {
                variant = st.nextToken();
            }
         }
     }
    ctx.getLocaleContext().setLocale(new Locale(language, country, variant));

}

//Log into the User activity if applicable
if (1 == (1 & ctx.getSecurityContext().getLogFlag()))
{
    int userId = ctx.getSecurityContext().getUserId();
    // Austin users are logged against the company currently chosen in the context, all others
    // against their own company from the security context.
    int companyId  = ctx.isAustin() ? comId : ctx.getSecurityContext().getCompanyId();
    GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, companyId, subMenu, new Date() ));
}

ctx.getLocalContext().setPage(subMenu);

ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

// Rebuilds the look before the header writes the look's stylesheet, so a changed look applies to
// this very response.
if (null != fuzaoRequest.getParameter("display_look"))
{
    ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
}

      out.write("\n\n<html ");

// Right-to-left regions get dir="RTL" on the html element.
if( common.util.LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()) )  
	out.write(" dir=\"RTL\" ");

      out.write(">\n<head>\n<title>");
      out.print( common.menu.Tools.displayTitle(ctx,subMenu) );
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( Const.CHARSET_VALUE );
      out.write("\">\n\n");
      out.print( UtilBean.getHeadFont() );
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print( ctx.getGUIContext().getLook().getStyleSheet() );
      out.write("\n\n");
      out.print( UtilBean.getAppFont(ctx));
      out.write("\n\n");

// Timeout in seconds, 1800 when the setting is missing or not an integer; the margin is a sixth of
// it. With 1800 the margin is 300, the warning fires after (1800-300)*1000 = 1,500,000 ms without
// a post, and the message says 300/60 = 5 minutes. Integer division means an interval of 100 gives
// a margin of 16 and a message of 0 minutes.
int maximumInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
int maximumInactiveIntervalMargin = maximumInactiveInterval / 6;
      // The IE4 branch submits a hidden form into a hidden iframe after confirmation; other
      // browsers open a small popup that asks and submits. When less time has elapsed, each
      // function reschedules itself for the threshold minus the elapsed time.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (maximumInactiveInterval - maximumInactiveIntervalMargin) * 1000 );
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{maximumInactiveIntervalMargin / 60 + ""}) );
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maximumInactiveInterval - maximumInactiveIntervalMargin) * 1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maximumInactiveInterval - maximumInactiveIntervalMargin) * 1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (maximumInactiveInterval - maximumInactiveIntervalMargin) * 1000 );
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{maximumInactiveIntervalMargin / 60 + ""}) );
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maximumInactiveInterval - maximumInactiveIntervalMargin) * 1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maximumInactiveInterval - maximumInactiveIntervalMargin) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maximumInactiveInterval - maximumInactiveIntervalMargin) * 1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maximumInactiveInterval - maximumInactiveIntervalMargin) * 1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( UtilBean.getToolbarPos(ctx) );
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// path wraps the breadcrumb table; innerPath holds its cells and grows leftward as parent menus
// are visited.
StringBuffer path = new StringBuffer();
StringBuffer innerPath = new StringBuffer();
TopMenu2 tm2 = ctx.getMenu(subMenu);

// get the color scheme for the menu page
IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(tm2.getColorSchemeName());
String colorTag = null;
String hrefTag = null;

path.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
innerPath.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");

// The current page forms the rightmost cell, bold, unlinked and 100% wide so it takes the
// remaining space.
colorTag = "<b><font color='#111111'>";
innerPath.append(colorTag);
innerPath.append(tm2.getMainPageName(ctx));
innerPath.append("</font></b></td>");

// Each step moves to the parent menu and places its linked cell and a separator before all cells
// built so far; for a chain A > B > this page the result reads A, separator, B, separator, page
// name.
while (tm2.getParentMenu() != null) { 
	tm2 = tm2.getParentMenu(); 
	
	String title = null;
	/* display Name instead of mainpagename for the top menu */
	if (tm2.getParentMenu() == null) { // this is top menu
		title = tm2.getName();
	} else {
		title = tm2.getMainPageName(ctx);
	}
	
	String url = ctx.getPageURL(tm2.getMainPageId());
	
	// Keeping the old buffer and appending it after the new cell is what puts each parent to the
	// left of its children.
	StringBuffer tempPath = innerPath;
	innerPath = new StringBuffer();
	
	colorTag = "<b><font color='#111111'>";
	hrefTag = "<a target=rightframe href='" + url + "'>";
	innerPath.append("<td valign='middle' nowrap style='font-size:7pt'>" + hrefTag + colorTag);
	innerPath.append(title);
	innerPath.append("</font></b></a></td>");
	innerPath.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
	innerPath.append(tempPath);
} 

path.append(innerPath);
path.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");


// For pages flagged for adding, the script registers this page in the left frame's
// LastVisitedModule through addLink, and only when that whole frame chain exists; the title markup
// is escaped for a JavaScript string.
boolean isAddToMyLinks = ctx.getPageAddFlag(subMenu);
// buildup mylinks with current page		
if (isAddToMyLinks)
{
  StringBuffer title = new StringBuffer();
  title.append("<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">");
  title.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
  title.append(ctx.getPageTitle(subMenu));
  title.append("</td></a>");

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( ctx.getPageId(subMenu) );
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu );
      out.write("', '");
      out.print( StringUtils.escapeForJS(title.toString()) );
      out.write("');\n           }\n        }\n    }\n");

}

      // Pushes the breadcrumb into the parent document's path_of_active_page element, when there
      // is one, instead of showing it inside this frame.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print( path.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");

	// Writes this page's numeric id and its string page id as hidden inputs.
	out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
	out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

// ctx.isValid() is false only when the permission or Austin-only checks above turned it off.
if (ctx.isValid())
{

      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");

      out.write("\n\n\n<script language=\"JavaScript\">\n\nfunction submit_view_messages(queue_id)\n{\n    document.queue_messages.doit.value = \"view\";\n    document.queue_messages.srch_by_queue_id.value = queue_id;\n    document.queue_messages.submit();\n    return true;\n}\n\n\nfunction submit_edit_queue(queue_id)\n{\n    document.queue_detail_form.doit.value = \"edit\";\n    document.queue_detail_form.queueId.value = queue_id;\n    document.queue_detail_form.submit();\n    return true;\n}\n\nfunction submit_queue_delete_form(queue_id)\n{\n    document.queue_delete_form.queue_id.value = queue_id;\n    document.queue_delete_form.submit();\n    return true;\n}\n\nfunction submit_add_queue()\n{\n    document.queue_detail_form.doit.value = \"add\";\n    document.queue_detail_form.queueId.value = -1;\n    document.queue_detail_form.submit();\n    return true;\n}\n</script>\n\n");

// Without parameters, doit is "-1" and queue_id is -1, so no delete happens.
String doit = StringUtils.checkString(fuzaoRequest.getParameter("doit"), "-1");
int queue_id = StringUtils.checkInt(fuzaoRequest.getParameter("queue_id"), -1);

// The delete runs before the queue list is read below, so a deleted queue is already gone from
// this response; it is limited to the current company.
if ("delete".equals(doit)) {
    GenQueMquQueueTable.delByCompanyAndId(ctx, ctx.getCompanyId(), queue_id);
}

// bl is rebuilt from the request's back-link parameters. blConsole extends it with this console,
// so the message and detail pages receive a link back here. The delete form posts to this page
// with the unextended bl, so reloading the console does not add itself to the chain again.
BackLink bl = new BackLink(fuzaoRequest);
// back link that includes this console page, handed on to the message and detail pages
BackLink blConsole = bl.addNewLink(Tools.getURL(ctx, subMenu), 
                   " " + ctx.getMessage(ResourceList.QUEUE_INFO_QUEUE_CONSOLE).toString(), 
                   "");

// Toolbar with a New button, whose script posts doit "add" and queueId -1 to the detail page, plus
// the back-link button built from bl.
ButtonList bl2 = new ButtonList();
String buttonNew = UtilBean.getSubmitButtonJS(
		        ctx,
		        ctx.getImage(ResourceList.COMMON_IMAGE_NEW_BUTTON_LONG),
		        ctx.getMessage(ResourceList.QUEUE_INFO_ADD_NEW_QUEUE).toString(),
		        "onclick='submit_add_queue() ; return false'",
		        true,
		        ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_NEW).toString());
bl2.addButton(buttonNew);

bl2.addButton(ctx, bl);

// Five columns; the last has an empty header and holds the delete button. The array length sets
// the TableBean column count.
String[] rowheaders = {
	ctx.getMessage(ResourceList.QUEUE_INFO_NAME).toString(),
	ctx.getMessage(ResourceList.QUEUE_INFO_DESCRIPTION).toString(),
	ctx.getMessage(ResourceList.QUEUE_INFO_PROTOCOL).toString(),
	ctx.getMessage(ResourceList.QUEUE_INFO_MESSAGES).toString(),
	"" // delete button column
	};
String[] rowstemplate = new String[rowheaders.length];
boolean[] sortMap = {true,true,true,true,true,true,true};
TableBean tb = new TableBean(fuzaoRequest, ctx, subMenu, ctx.getMessage(ResourceList.QUEUE_INFO_QUEUE_CONSOLE).toString(), rowheaders.length, rowheaders, null, "");
tb.setMsgIfEmpty(ctx.getMessage(ResourceList.QUEUE_INFO_NO_QUEUES_FOUND).toString());
tb.setSortColumns(sortMap);
tb.setConfigurable(true);
// Column 0, the queue name, is the default sort column.
tb.setDefaultSortColumn(0); // sort on the queue name on first request

GenQueMquQueue[] queue = GenQueMquQueueTable.getByCompany(ctx, ctx.getCompanyId());
// rowheaders is reused as the row buffer: each iteration overwrites all five cells before passing
// the same array to addRow.
for (int i=0; i<queue.length; i++) {
	// linkify the queue name
	rowheaders[0] = "<a href='' onClick='submit_edit_queue(\"" + queue[i].getQueueId() + "\"); return false'>" + StringUtils.escapeForHTML(queue[i].getName()) + "</a>";
	rowheaders[1] = StringUtils.escapeForHTML(queue[i].getDesc());

	// show the protocol image
	if (((common.enum_.Enum) (Object) MsgQueueProtocolEnum.JMS_PUBLISH_SUBSCRIBE_ENUM).db.equals(queue[i].getProtocol())) {
	    rowheaders[2] = ctx.getImageString(ResourceList.NEWLOOK_IMAGE_MSG_PROTOCOL_JMS, -1, -1, "absmiddle");
	} else if (((common.enum_.Enum) (Object) MsgQueueProtocolEnum.JMS_POINT_TO_POINT_ENUM).db.equals(queue[i].getProtocol())) {
	    rowheaders[2] = ctx.getImageString(ResourceList.NEWLOOK_IMAGE_MSG_PROTOCOL_MQ, -1, -1, "absmiddle");
	} else if (((common.enum_.Enum) (Object) MsgQueueProtocolEnum.HTTP_ENUM).db.equals(queue[i].getProtocol())) {
	    rowheaders[2] = ctx.getImageString(ResourceList.NEWLOOK_IMAGE_MSG_PROTOCOL_HTTP, -1, -1, "absmiddle");
	} else if (((common.enum_.Enum) (Object) MsgQueueProtocolEnum.HTTPS_ENUM).db.equals(queue[i].getProtocol())) {
	    rowheaders[2] = ctx.getImageString(ResourceList.NEWLOOK_IMAGE_MSG_PROTOCOL_HTTPS, -1, -1, "absmiddle");
	} else {
		// fall-back solution		
		rowheaders[2] = "&nbsp;" + (String)queue[i].getProtocol();
	}

	// One count query runs per queue row, scoped to the current company.
	int msgs = QueryExec.getMessageCountForQueue(ctx, queue[i].getQueueId(), ctx.getCompanyId());

	// display the number of messages, and link to the messages of a particular queue
	rowheaders[3] = "<a href='' onClick='submit_view_messages(\"" + queue[i].getQueueId() + "\"); return false'>" + msgs + "</a>";

	// The delete button posts this queue id through queue_delete_form back to this page, where the
	// delete branch above handles it on the next request.
	rowheaders[4] = UtilBean.getSubmitButtonJS(
				ctx,
				ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON),
				ctx.getMessage(ResourceList.QUEUE_INFO_DELETE_QUEUE).toString(),
				"onclick='submit_queue_delete_form(\""+ queue[i].getQueueId() +"\") ; return false'",
				true,
				null);

	tb.addRow(rowheaders);
}

      out.println(tb.displayTable());


      out.write("\n\n");
      out.print( ctx.getGUIContext().getLook().getScroller(subMenu, bl2));
      out.write("\n");
      out.print( bl2 );
      // The hidden doit, srch_by_queue_id, queueId and queue_id fields are filled in by the script
      // functions above just before each form is submitted.
      out.write("\n\n\n<form method=post name=queue_messages action='");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_MESSAGE_CONSOLE) );
      out.write("'>\n<input type=hidden name=doit>\n<input type=hidden name=srch_by_queue_id>\n");
      out.print( blConsole.getIntoForm() );
      out.write("\n</form>\n\n\n<form method=post name=queue_detail_form action='");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_QUEUE_DETAIL) );
      out.write("'>\n<input type=hidden name=doit>\n<input type=hidden name=queueId>\n");
      out.print( blConsole.getIntoForm() );
      out.write("\n</form>\n\n<form method=post name=queue_delete_form action='");
      out.print( Tools.getURL(ctx, subMenu) );
      out.write("'>\n<input type=hidden name=doit value=delete>\n<input type=hidden name=queue_id>\n");
      out.print( bl.getIntoForm() );
      out.write("\n</form>\n\n\n\n");
      out.print( TableBean.displayForm(ctx, fuzaoRequest, subMenu) );
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");

}
else
{
    // After the warning, validity is set back to true so the next request on this session context
    // starts valid again.
    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
    out.println("You do not have privilege to access this page.<br>");
    out.println(ctx.getGUIContext().getLook().endParagraph());
    ctx.setValid(true);
}
ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      // Client time runs from initialTime, set by the head script, to the point where this script
      // executes.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

// Timer or statistics failures are only printed, so the page footer is still written.
try
{
  timer.stop();
  out.println("sPerformance += \"[Server (ms): " + timer.getDiff()  + "]\";");
  AustinPerformance.update(subMenu,timer.getDiff());
} catch (Throwable e) { e.printStackTrace();}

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

} catch (Throwable body)
{
    // Default error output: a script that sends the top window to the static error page.
    String hrefPage = "<script language=\"JavaScript\">\n" +
                      "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                      "</script>\n";
    try {
        // An AustinException is not logged here; any other throwable is logged with its stack
        // trace.
        if (!(body instanceof AustinException))
        {
            Logger logger = Logger.getLogger("jsp.footer");
            logger.error("Not an AustinException", body);            
        }

        // Only when exception_visible is "true" and the user is Austin does the stack trace page
        // replace the redirect.
        if ("true".equals(common.util.Configuration.getValue("exception_visible", "")) && ctx.isAustin())
        {
            java.io.CharArrayWriter charArr = new java.io.CharArrayWriter(1000);
            java.io.PrintWriter p = new java.io.PrintWriter(charArr);
            body.printStackTrace(p);
            String s = charArr.toString();
            hrefPage = UtilBean.showError(ctx, s);            
            p.close();
        }
    } catch (Throwable c)
    {        
    } finally {
    	out.println(hrefPage);
    }
} finally {
    // After cleanup, the outer performance section is closed and a fresh transaction is opened so
    // the dump gets committed on its own; any failure rolls it back.
    try
    {
        // Clean up the DB context
        ctx.getDBContext().cleanUp();

        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

        /** this will force a transaction pipe that will be closed with the next commit for good **/
        ctx.getDBContext().useTransaction();

        /** Now - once again - dump the perflog with a new transaction **/
        ctx.getPerfLog().dump();

        ctx.getDBContext().commit();

    } catch (Throwable e111) {        
        ctx.getDBContext().rollback();
        e111.printStackTrace();
        Logger logger = Logger.getLogger("jsp.footer");
        logger.error("Performance: rollback", e111);
        
    } finally {
        // close the DB Context AFTER the transaction has been rolled back !!!
        ctx.getDBContext().cleanUp();
    }

    // Unregister thread info
    FuzaoThread.unregisterThread();
}

/* forwarding JSP after context is cleared due to session time-out */
        if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
        {
            StringBuffer strAdd = new StringBuffer("");
            HashMap params = ctx.getGUIContext().getJSPForwardParams();
            if (null != params && params.size() > 0)
            {
                // The first parameter is prefixed with "?" and every later one with "&", so {a=1,
                // b=2} becomes "?a=1&b=2", in HashMap iteration order.
                int index = 0;
                // assume the params are there: ?param_name1=param_value1&param_name2=param_value2&...
                for (Iterator i = params.entrySet().iterator(); i.hasNext(); )
                {
                    Map.Entry me = (Map.Entry) i.next();
                    String fp_name = (String) me.getKey();
                    String fp_value = (String) me.getValue();
                    if (index == 0) strAdd.append("?" + fp_name + "=" + fp_value + "");
                    else strAdd.append("&" + fp_name + "=" + fp_value + "");
                    index++;
                }
            }
            // Reads the UTF-8 bytes of the query as ISO8859-1 characters, one character per byte,
            // so a two-byte character becomes two characters.
            String s1 = ctx.getGUIContext().getJSPForwardURL() + new String(strAdd.toString().getBytes("UTF-8"), "ISO8859-1");
            // Cleared before forwarding so the stored URL is used only once.
            ctx.getGUIContext().setJSPForwardURL(null);
            /* clear output buffer */
            out.clear();
            pageContext.forward(s1);
            return;
        }

      out.write('\n');
      out.write('\n');
      out.write('\n');
    } catch (Throwable t) {   
      // Drops buffered output only when the writer has a buffer, then hands the throwable to the
      // page context's exception handling.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    }
    finally {
  
        // Releases any tag handlers left on the stack, then returns the page context to the
        // factory, even after a failure.
        while (!_jspx_tagStack.empty()) {
          ((Tag) _jspx_tagStack.pop()).release();
        }
        if ( _jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
