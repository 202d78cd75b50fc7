/*
 * Renders a popup page where the user picks attribute groups of the general type for a workflow
 * step, then hands the chosen ids and names back to the window that opened it. The single service
 * method runs a fixed sequence. It gets or creates the session-scoped context bean and sends
 * invalid sessions to the login page. It then checks page access, writes the header, keep-alive
 * script and breadcrumb path, and writes either the selection table or a warning. Last come the
 * timing footer, database cleanup with commit or rollback, and any forward stored in the context's
 * GUI settings. Every step reads user, locale, menu and look data through that one shared context
 * object.
 */
package alretec;

import com.ibm.ccd.element.common.AttrGroup;
import com.ibm.ccd.element.common.AttrGroupHolder;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.AttributeGroupTypeEnum;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.jspTools.AttrGroupCtrl;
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
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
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
 * Page servlet on the container's JSP base class; the container calls _jspService once per
 * request, and the only instance state is the static init flag.
 */
public class select_attr_groups_for_wfl_step extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase {

  /**
   * Resource id of this page; every page URL, page id, access check, activity log entry and timing
   * key below is looked up with it.
   */
  static int subMenu = ResourceList.PAGE_OBJ_SELECT_ATTR_GROUPS_FOR_WFL_STEP;

  /**
   * Flips to true after the first request has run _jspx_init; since that method is empty, the flag
   * only records that the one-time step happened.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }

  // Escapes request text before it is placed into HTML markup
  private static String escapeHtml(String text) {
    // Null input returns null rather than an empty string, so callers concatenating the result get
    // the text "null".
    if (text == null) {
      return null;
    }
    // Sized to the input length as a starting capacity; each replaced character adds several
    // characters, e.g. "a<b" becomes "a&lt;b" (6 characters from 3).
    StringBuffer escaped = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '&': escaped.append("&amp;"); break;
        case '"': escaped.append("&quot;"); break;
        case '\'': escaped.append("&#39;"); break;
        default: escaped.append(c);
      }
    }
    return escaped.toString();
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {
    JspFactory factory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;
    java.util.Stack _jspx_TagStack = new java.util.Stack();

  try {
    // Checked again inside the lock so that two first requests arriving together run the init step
    // only once.
    if (!_jspx_inited) {
      synchronized (this) {
        if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
        }
      }
    }
    factory = JspFactory.getDefaultFactory();
    response.setContentType("text/html;charset=ISO-8859-1");
    // Session is enabled, the buffer is 8192 bytes and autoflush is on; the out.clear() calls
    // before each forward rely on nothing having been flushed yet.
    pageContext = factory.getPageContext(this, request, response, "", true, 8192, true);
    pageContext.getServletContext();
    pageContext.getServletConfig();
    session = pageContext.getSession();
    out = pageContext.getOut();
    _jspx_out = out;
      out.write("<!--\n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Example Corp.\n-->\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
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
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");

   		// No-cache headers make the browser refetch the picker each time it opens, so the
   		// selection always reflects the current request parameters.
   		response.setHeader("Pragma","no-cache");
   		response.setHeader("Expires","-1");
    	response.setHeader("Cache-Control","no-cache");

      out.write("\n\n");
      out.write("\n\n");


   // Replaces the ISO-8859-1 content type set earlier with the configured charset constant, which
   // the meta tag in the head repeats.
   response.setContentType("text/html; charset="+common.util.Const.CHARSET_VALUE); 

      out.write('\n');

// ### <jsp:useBean> BEGIN common.context.AustinContext
AustinContext ctx = null;
// Locks on the session so two concurrent requests in one session cannot each create a separate
// context; scope 3 is PageContext.SESSION_SCOPE, so the bean lives as long as the session.
synchronized (session) {
	ctx = (AustinContext) pageContext.getAttribute("ctx", 3);
	if (ctx == null) {
		try {
			// Created through the page's own class loader; a missing class is rethrown as
			// InstantiationException and any other failure is wrapped in a ServletException.
			ctx = (common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
		} catch (ClassNotFoundException exc) {
		    throw new InstantiationException(exc.getMessage());
		} catch (Exception exc) {
		    throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
		}
		pageContext.setAttribute("ctx", ctx, 3);
	}
}
// ### <jsp:useBean> END common.context.AustinContext

      out.write('\n');

// Handle requests with trigo_login parameter.
FuzaoRequest fuzao_request = new FuzaoRequest(request);
// The login branch below runs only when checkString yields a non-null value for trigo_login; the
// context is then filled from the request before the validity check reads it.
String trigo_login = common.util.StringUtils.checkString(fuzao_request.getParameter("trigo_login"), null);
if(trigo_login != null) // -----------> Is a Trigo login
{	
	// Initialize and get the context
	ctx.initializeContextFromRequest(fuzao_request);
}


/////////////////////////////////////////////////////////
// Secure Area
// THIS CHECKS ALERT
//
boolean valid = ((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid();
// An invalid security context ends the request here with a forward to the login page; the outer
// finally still releases the page context.
if(!valid)
{
	// forward to login
	String page = null;

	// subMenu is this page's fixed id, not the secure invoker, so the return URL is stored only
	// when the request carried trigo_login; otherwise login gets a null forward URL.
	if(subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER  &&
		trigo_login == null)
	{
		page = null;
	}
	else
	{
		page = fuzao_request.getRequestURI() + "?" + fuzao_request.getQueryString();
	}

	ctx.getGUIContext().setJSPForwardURL(page);

      out.write('\n');

	// Buffered output must be discarded before forwarding, or the forward would fail on an
	// already-committed response.
	out.clear();
    pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+""); return;
}
//
// THIS CHECKS ALERT
///////////////////////////////////////////////////////

try // jsp try block
{
// Registers this thread under the page URL; the matching unregisterThread call is in the finally
// block near the end, so it runs even when rendering throws.
FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
// The performance log is reset per request; the "Page::" timer opened next is ended in the finally
// block just before the log is dumped.
ctx.getPerfLog().reset();
ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));

// The page is off limits when the user lacks view access, except for the pages that are always reachable
boolean no_access = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
	&& !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view"))
	&&  subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY 
	&&  subMenu != ResourceList.PAGE_OBJ_RENDERER 
	&&  subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
	&&  subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

// Austin-only pages are refused to users for whom isAustin() is false.
boolean restrict_to_austin = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

// Help pages stay reachable
if( (no_access || restrict_to_austin) && ctx.getPageId(subMenu).indexOf("HELP_")!=0 )
{
	// A false valid flag makes the body print a warning instead of the table; the warning branch
	// sets it back to true so the refusal does not carry over to the next page in this session.
	ctx.setValid(false);
}

ctx.getGUIContext().setCurrentSubMenu(subMenu);

// Company id from the context; used for the activity log when the user is an Austin user.
int cid = ctx.getCompanyId();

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
      out.write("\n\n<!-- i18n_begin by adev, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by adev, 2004-07-19 -->\n\n");
      out.write("\n");
      out.write("\n");


// Empty unless the GB18030_enabled setting is "on"; it is printed into the popup cell markup of
// the script below.
String popup_font_family = "";

// If the system is enabled for GB18030, the use strongly encoded font for popup menus
if ((common.util.Configuration.getValue("GB18030_enabled","off")).equals("on")) {
			popup_font_family = "style=\"font-family:宋体-18030\"";	
}

      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      // show() first displays the popup off-screen only to measure scrollWidth, hides it, then
      // shows it again at the mouse offset with that measured width and a fixed height of 25.
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by bdev, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      out.print(popup_font_family);
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

  // Server timer started here; it is stopped in the footer, where the elapsed milliseconds are
  // printed into sPerformance and recorded per page.
  AustinTimer timer = new AustinTimer();
  // A locale parameter is split on underscores: "fr_CA" sets language "fr", country "CA", variant
  // ""; "de" sets only the language. The result replaces the context locale for this and later
  // pages.
  if(null != fuzao_request.getParameter("locale")) {
    String slocale = (String)(fuzao_request.getParameter("locale"));
    String language = "", country="", variant="";
    StringTokenizer tokenizer = new StringTokenizer(slocale, "_");
    if(tokenizer.hasMoreTokens())
      language = tokenizer.nextToken();
      if(tokenizer.hasMoreTokens()){
        country = tokenizer.nextToken();
        if(tokenizer.hasMoreTokens())
  	  variant = tokenizer.nextToken();
      }
      ctx.getLocaleContext().setLocale(new Locale(language, country, variant) );
    }

  // Only bit 0 of the user's log flag enables activity logging: a flag of 3 gives 3 & 1 = 1 and
  // logs, a flag of 2 gives 0 and skips.
  if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1) {
    //log the action.
    int lusrId = ((IUserData)ctx.getSecurityContext()).getUserId();
    // An Austin user is logged against the company currently selected in the context, anyone else
    // against their own company.
    int lcompId = ctx.isAustin()?cid:((IUserData)ctx.getSecurityContext()).getCompanyId();
    GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity
      (lusrId, lcompId, subMenu,new java.util.Date()));
  }

  ctx.getLocalContext().setPage(subMenu);
  // Header timer; it is ended just before the body timer begins.
  ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));

  // Use the display look given in the request, if any
  if (null != fuzao_request.getParameter("display_look")){
    // A display_look parameter rebuilds the look before any stylesheet or scroller is taken from
    // it.
    ctx.getGUIContext().buildLook(fuzao_request.getParameter("display_look"));
  }

      out.write("\n\n<html ");
 // Bidirectional-script locales get dir="RTL" on the html element.
 if (common.util.LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()))  { 
      out.write(" dir=\"RTL\" ");
 }  
      out.write(">\n<head>\n<title>");
      out.print(Tools.displayTitle(ctx, subMenu));
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(common.util.Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print(UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print(UtilBean.getAppFont(ctx));

// The user is asked to keep the session alive during the last sixth of the timeout
int sessionTimeoutSecs = common.util.StringUtils.checkInt(common.util.Configuration.getValue( "max_inactive_interval" ),1800);
// With 1800 seconds this is 300, so the keep-alive prompt is scheduled at (1800 - 300) * 1000 =
// 1500000 ms and its message shows 300 / 60 = 5 minutes; integer division shows 0 minutes for any
// timeout below 360 seconds.
int secsBeforeTimeoutToAskUser = sessionTimeoutSecs / 6;

      out.write("\n\n");
      // IE4 browsers answer the prompt by submitting a form into a hidden iframe; other browsers
      // get a tiny popup window that writes its own form and confirm dialog. Either way the timer
      // is rescheduled for the time still remaining.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((sessionTimeoutSecs - secsBeforeTimeoutToAskUser) * 1000);
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,new Object[]{secsBeforeTimeoutToAskUser/60+""}));
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((sessionTimeoutSecs - secsBeforeTimeoutToAskUser) * 1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((sessionTimeoutSecs - secsBeforeTimeoutToAskUser) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((sessionTimeoutSecs - secsBeforeTimeoutToAskUser) * 1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,new Object[]{secsBeforeTimeoutToAskUser/60+""}));
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((sessionTimeoutSecs - secsBeforeTimeoutToAskUser) * 1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((sessionTimeoutSecs - secsBeforeTimeoutToAskUser) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((sessionTimeoutSecs - secsBeforeTimeoutToAskUser) * 1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((sessionTimeoutSecs - secsBeforeTimeoutToAskUser) * 1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

	// The breadcrumb is built inside-out: the sub buffer starts with the active page and each
	// parent cell is placed in front of it.
	StringBuffer path_of_active_page_str_buff = new StringBuffer();
	StringBuffer path_of_active_page_str_buff_sub = new StringBuffer();


	TopMenu2 menu = ctx.getMenu( subMenu );
	// The colour scheme is taken from the active page's menu before the loop moves menu upward, so
	// every separator image comes from that one scheme.
	IColorScheme colorSchemeLite = (IColorScheme) ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());

	path_of_active_page_str_buff.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");


	path_of_active_page_str_buff_sub.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
	path_of_active_page_str_buff_sub.append("<b><font color='#111111'>");
	// The active page's cell is plain bold text without a link and takes the remaining table
	// width.
	path_of_active_page_str_buff_sub.append(menu.getMainPageName(ctx));
	path_of_active_page_str_buff_sub.append("</font></b></td>");

	// Each parent menu is put in front of the path built so far
	while(menu.getParentMenu() != null)
	{
		menu = menu.getParentMenu();
		// The topmost menu shows its menu name; intermediate menus show their main page name.
		String rootOrMenuName = null == menu.getParentMenu() ? menu.getName() : menu.getMainPageName(ctx);
	
		// Keeps the cells built so far, starts a fresh buffer, writes the parent link and
		// separator, then appends the kept cells. For Root > Admin > this page the cells end up as
		// Root, separator, Admin, separator, active page.
		StringBuffer path_of_child_pages = path_of_active_page_str_buff_sub;
		path_of_active_page_str_buff_sub = new StringBuffer();
		
		path_of_active_page_str_buff_sub.append("<td valign='middle' nowrap style='font-size:7pt'>");
		path_of_active_page_str_buff_sub.append("<a target=rightframe href='");
		path_of_active_page_str_buff_sub.append(ctx.getPageURL( menu.getMainPageId() ));
		path_of_active_page_str_buff_sub.append("'><b><font color='#111111'>");
		path_of_active_page_str_buff_sub.append(rootOrMenuName);
		path_of_active_page_str_buff_sub.append("</font></b></a></td>");
		path_of_active_page_str_buff_sub.append("<td valign='middle'>" + colorSchemeLite.getSeparatorImgTag(ctx) + "</td>");
		path_of_active_page_str_buff_sub.append(  path_of_child_pages   );


	}
	// Wraps the finished cells in the single-row table opened above.
	path_of_active_page_str_buff.append(path_of_active_page_str_buff_sub);



	path_of_active_page_str_buff.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 
// Pages flagged as addable register a bookmark link with the left frame's last-visited module. The
// frame chain is checked level by level so a missing frame skips the call instead of raising a
// script error.
if (ctx.getPageAddFlag(subMenu)){

	String extra_bookmark_info = "<a class=popupMenu target=rightframe href=\"" 
	+ ctx.getPageURL(subMenu) + "\">"  
	+ "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
	+ ctx.getPageTitle(subMenu)	+ "</td></a>";


      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      // The link markup is escaped for JavaScript because it is placed inside a single-quoted
      // string literal.
      out.print(common.util.StringUtils.escapeForJS(extra_bookmark_info));
      out.write("');\n           }\n        }\n    }\n");

}

      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
 // The breadcrumb markup is written into the parent document's path_of_active_page element, not
 // into this page.
 out.print(path_of_active_page_str_buff.toString()); 
      out.write("\";\n    }\n}\n\n</script>\n\n");
 out.println("<input type=hidden name=pageId value='" + subMenu + "'>"); 
 out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>"); 


// Ends the header timer and starts the body timer, which is ended after the valid and invalid
// branches join.
ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));
ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));


// Only a valid context renders the picker; the else branch prints the privilege warning instead.
if (ctx.isValid())
{

      // Exposes two localized messages to client scripts as SMARTRENDERER fields, escaped for use
      // inside double-quoted JavaScript strings.
      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print(common.util.StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print(common.util.StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n<script src=\"/js/includefiles/alretec/select_attr_groups_for_wfl_step_jsp_include.jsp\"></script>\n<script src=\"/js/includefiles/js/selectSearch_js_include.jsp\"></script>\n<script src=\"/js/includefiles/js/wfl_step_js_include.jsp\"></script>\n");
      // check_list_nodes_form sends every option in the user list, whether selected or not, joined
      // with '#': options (12,"A") and (15,"B") give ids "12#15" and names "A#B", passed to
      // opener.postAttrGroupsRes. When the opener is closed it only alerts. Both handlers return
      // false, so the form is never posted to the server.
      out.write("\n\n<script language='JavaScript'>\n\n    function isHere() {\n        if (opener == null || opener.closed)\n            return false;\n        return true;\n    }\n\nfunction check_list_nodes_form() {\n    var f = document.submit_nodes_form;\n    var res_ids = \"\";\n    var res_names = \"\";\n    var first = true;\n\n    var nodes = f.attrib_groups_userList;\n    var first = true;\n    for (var i=0; i<nodes.length; i++) {\n        var name = nodes.options[i].text;\n        var id = nodes.options[i].value;\n        var isSelected = nodes.options[i].selected;\n        if (!first) {\n            res_ids += \"#\";\n            res_names += \"#\";\n        }\n        res_ids += id + \"\";\n        res_names += name + \"\";\n        first = false;\n    }\n\n    returnToParent(res_ids, res_names);\n    return false;\n}\n\n    function returnToParent(res_ids, res_names) {\n        if (!isHere()) {\n            //alert(WORKFLOW_INFO_SRC_WINDOW_CLOSED_OPERATION_CANCELED_JS);\n            alert(SELECT_ATTR_GROUPS_FOR_WFL_STEP.SRC_WINDOW_CLOSED_OPERATION_CANCELED_JS);\n        } else\n        {\n            opener.postAttrGroupsRes(res_ids, res_names);\n        }\n    }\n\n// given formobject, setup the form for submit by getting the values from individual objects\nfunction setupForSubmit()\n{\n    var formObj = document.submit_nodes_form;\n\n    check_list_nodes_form();\n}\n\n</script>\n<script src=\"/js/perSelectListPlay.js\"></script>\n<script src=\"/js/selectSearch.js\"></script>\n\n");
 

StringUtils.checkString(fuzao_request.getParameter("doit"), "-1");
// The step name is shown only in the table title, and escapeHtml is applied to it there.
String step_name = StringUtils.checkString(fuzao_request.getParameter("step_name"));

/////////////////////////////////////////////////////////////
// COMMON

BackLink backLink = new BackLink(fuzao_request);
// The back link is added first and the commit button after the table, so the button bar shows
// back, then save.
ButtonList bl = new ButtonList();
bl.addButton(ctx, backLink);

/////////////////////////////////////////////////////////////
// TABLE

String title = ctx.getMessage(ResourceList.WORKFLOW_INFO_SELECT_ATTRIBUTE_COLLECTIONS_FOR).toString()
				  + " <font color='#c1ded1'>"
				  + ctx.getMessage(ResourceList.WORKFLOW_INFO_STEP_COLON).toString()
				  + escapeHtml(step_name)
				  + "</font";
TableBean table;
// The table takes its title from above; the step name in it is the only request text and is
// HTML-escaped.
table = new TableBean(fuzao_request, ctx, subMenu, title, 1, null, null, "");
String[] row = new String[2];

// attrib_group_ids
row = new String[1];
// attr_group_ids is a comma-separated id list. For "12,x,15" the ids 12 and 15 are kept and any
// token for which checkInt yields -1 is skipped. Keys are decimal strings, so "12,12" leaves a
// single entry.
String attrib_groups_str = StringUtils.checkString(fuzao_request.getParameter("attr_group_ids"));
StringTokenizer st = new StringTokenizer(attrib_groups_str, ",");
String currToken = "";
HashMap map = new HashMap();
int count_att_grps = 0;
while (st.hasMoreTokens()) {
	currToken = st.nextToken();
    	int id = StringUtils.checkInt(currToken, -1);
    	if (id != -1) {
    		String id_str = "" + id;
    	    	AttrGroupHolder attribGroupHolder = new AttrGroupHolder( id );
    	    	map.put(id_str, attribGroupHolder);
    	}
    	count_att_grps++;
}
// The ids already given in the request become the preselected set shown in the user list.
List availListSelectedSet = AttrGroupCtrl.buildSelecteAttrGroupsSet(ctx, map);
String attribTypes = "";
// The available list holds all general-type attribute groups. The form and list names must match
// the script above, since check_list_nodes_form reads attrib_groups_userList from
// submit_nodes_form.
row[0] = AttrGroupCtrl.getEntrySelectionCtrlForWflStep(ctx,
								       AttrGroup.getAllAttrGroupIdNameByType(ctx, AttributeGroupTypeEnum.GENERAL_ENUM),
								       availListSelectedSet,
								       "submit_nodes_form", 
								       "attrib_groups_availableList",
								       "attrib_groups_userList",
								       true,
								       false,
								       attribTypes);

String cssString3 = "colspan='2' align=center";

// The control goes into a single cell that spans two columns and is centred.
table.addRow(row ,new String[]{cssString3});


      out.write("\n\n<form method='post' name='submit_nodes_form'>\n<input type=hidden name=doit value='ctg_nodes_save'>\n<input type=hidden name='attrib_groups' value=''>\n");
 out.println(table.displayTable() + "<p>");
      out.write("\n\n");
 // The back link's fields are printed inside the form so they travel with it.
 out.print(backLink.getIntoForm());
      out.write("\n</form>\n\n");

// The save button runs setupForSubmit and returns false, so saving means handing the list back to
// the opener rather than posting.
bl.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), 
	ctx.getMessage(ResourceList.WORKFLOW_INFO_SAVE_ATTRIBUTE_COLLECTIONS_TO_WORKFLOW).toString(), "onclick='setupForSubmit(); return false'", true, null));

      out.write('\n');
      // The look's scroller and the button bar are rendered after the form, using the button list
      // completed above.
      out.print(ctx.getGUIContext().getLook().getScroller(subMenu, bl));
      out.write('\n');
      out.print(bl);
      out.write("\n\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");

} // if auth
else
{
	out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
	out.println("You do not have privilege to access this page.<br>");
	out.println(ctx.getGUIContext().getLook().endParagraph());
	// Reset here because the context lives in the session and would otherwise mark the next page
	// invalid too.
	ctx.setValid(true);
}

ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));

      // Client time is measured from initialTime, which the page set in its first script.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

// Timing failures are caught and printed so they cannot replace the finished page with the error
// redirect.
try
{
timer.stop();
out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
AustinPerformance.update(subMenu, timer.getDiff());
}
catch(Throwable e)
{
e.printStackTrace();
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
  } // end try
  catch(Throwable e)
  {
    // Default error response: a script that sends the top window to the static error page. It is
    // printed whatever the logging steps below do.
    String strJS = "<script language=\"JavaScript\">\n"
				   + "top.document.location.href = \"" 
				   + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)+"\"\n"
				   + "</script>\n";

    try
    {   
      // AustinException instances are not logged here; every other throwable is logged as an error
      // under "jsp.footer".
      if (!(e instanceof common.error.AustinException))
      {
        Logger logger = Logger.getLogger("jsp.footer");
        logger.error("Not an AustinException", e);
      }

	    // Are we to display the exception on the Web Page?
      String bActiveStatus = common.util.Configuration.getValue("exception_visible", "");
      // The stack trace is shown on the page only when exception_visible is "true" and the user is
      // an Austin user; it is captured into a CharArrayWriter and replaces the redirect script.
      if ( ("true".equals(bActiveStatus) ) && (ctx.isAustin()) )
	    {
		    CharArrayWriter caw = new CharArrayWriter (1000);
		    PrintWriter     pw = new PrintWriter (caw);
		
		    // Print all the exception and all the the stack information to get a nice and pretty page.
		    e.printStackTrace(pw);
        
        strJS = UtilBean.showError(ctx, caw.toString());
        
		    pw.close();
	    }
    }
    catch(Throwable e1)
    {
    }
    finally
    {
      out.println(strJS);
    }
  } // end catch
  finally
  {
    // Runs after success or failure: the context is cleaned up, the page timer ended, and the
    // performance log dumped and committed inside a transaction. Any failure rolls back and is
    // logged, and cleanup runs again in the inner finally.
    try
      {
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
      }
      catch(Throwable e)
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
      // Pairs with registerJSP at the start of the page.
      FuzaoThread.unregisterThread();
  }

// A forward URL stored in the GUI context during rendering is followed here, after the database
// finally block has already committed.
if(null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
{
        StringBuffer strBuf = new StringBuffer("");
        HashMap params = ctx.getGUIContext().getJSPForwardParams();
        String key = null;
        String value = null;
        if(null != params && params.size()>0)
        {
		int count = 0;
		// Parameters are appended as "?a=1" for the first entry and "&b=2" after it, in the
		// HashMap's iteration order.
		for (Iterator it = params.entrySet().iterator(); it.hasNext();) 
		{
			Map.Entry entry = (Map.Entry) it.next();
			key = (String)entry.getKey();
			value = (String)entry.getValue();
			if(count == 0)
			{
				// symbol '?'
				strBuf.append("?" + key+"="+value+"");
			}
			else
			{
				// symbol '&'
				strBuf.append("&" + key+"="+value+"");
			}
			count++;
		}
	}
        
        // The query string's UTF-8 bytes are reread as ISO8859-1 characters, so a character that
        // encodes to two bytes in UTF-8 becomes two characters.
        String JSPForwardURL = ctx.getGUIContext().getJSPForwardURL() + (new String ( strBuf.toString().getBytes("UTF-8"), "ISO8859-1") );

        // Cleared so the stored URL does not trigger a forward again on a later page using the
        // same session context.
        ctx.getGUIContext().setJSPForwardURL(null);

      out.write('\n');

	// Output written so far is discarded before forwarding, because the forwarded page produces
	// the whole response.
	out.clear();
   		 pageContext.forward(JSPForwardURL); return;
 
} // end of jsp forward block
 
      out.write('\n');
      out.write('\n');
      out.write('\n');
  } catch (Throwable t) {
      // Any throwable escaping the page clears buffered output and is passed to the page context's
      // exception handling.
      out = _jspx_out;
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
  } finally {
    // Releases any tags still on the stack, then returns the page context to the factory.
    while (!_jspx_TagStack.empty()) {
        ((javax.servlet.jsp.tagext.Tag)_jspx_TagStack.pop()).release();
    }
    if (factory != null) factory.releasePageContext(pageContext);
  }
}
}
