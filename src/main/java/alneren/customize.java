/*
 * Renders a page-customization screen as a servlet. It fetches or creates a session-scoped
 * AustinContext, sends unauthenticated users to the login page, and checks the view privilege for
 * the page. It then writes the page header: title, styles, session-timeout script and breadcrumb
 * path. After that it writes either a no-privilege warning or a form of available and chosen
 * modules whose changes post to the save-customize page. The AustinContext carries security,
 * locale, GUI, database and performance-log state through each step. After the page body, a
 * finally block closes database work and the performance log, and a forward URL left in the GUI
 * context then redirects the request instead of finishing the output.
 */
package alneren;

import com.ibm.ccd.customization.common.CustomizePage;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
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
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;

import org.apache.jasper.runtime.JspException;

/**
 * The container calls _jspService once per request; the static fields below are shared by every
 * request this class serves.
 */
public class customize extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase {


    /**
     * Every page lookup in the request (URL, id, title, menu, privilege, add flag, activity log,
     * performance key) is keyed by this value.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CUSTOMIZE;
    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/customization/jsp/customize.jsp#1 $";
    static final String cvsTagName = "$Name:  $";
    /**
     * Flips to true after the first request runs the double-checked block at the start of
     * _jspService, so later requests skip the lock.
     */
    private static boolean _jspx_inited = false;

  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }

  /**
   * Escapes the five HTML-significant characters so the text can sit inside element content or a
   * quoted attribute. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. Other characters
   * are copied unchanged. A null argument throws NullPointerException from s.length().
   */
  private static String encodeHtml(String s) {
    // The input length is only a starting capacity; each escaped character adds four to five more
    // characters, and the buffer grows as needed.
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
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
   * Sets up the page context and session-scoped AustinContext, authenticates, then renders inside
   * an inner try whose catch prints an error script and whose finally closes database and timing
   * work. A forward URL set during rendering replaces the output afterwards. Anything that escapes
   * is handed to the page context's exception handling.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    Stack _jspx_iHelperStack = new java.util.Stack();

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
      // The arguments ask for a session, an 8192-character buffer and autoflush; the out.clear()
      // calls before each forward depend on output still sitting in that buffer.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n\n");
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

	 // clear browser cache
	 response.setHeader("Pragma", "no-cache");
	 // An unparsable Expires value such as -1 is treated by HTTP caches as a date already past, so
	 // the page is never served fresh from cache.
	 response.setHeader("Expires", "-1");
	 response.setHeader("Cache-Control", "no-cache");

out.write("\n\n");
out.write("\n\n");

    response.setContentType(new StringBuffer().append("text/html; charset=").append(Const.CHARSET_VALUE).toString());

out.write("\n");

AustinContext ctx = null;
{
	// Locking the session keeps two concurrent requests of one user from each creating a context
	// and overwriting the other's attribute.
	Object synchTarget0 = session;
	synchronized(synchTarget0){
		// Scope 3 is the session scope of the JSP PageContext constants, so one AustinContext
		// lives for the whole user session.
		ctx = (AustinContext)pageContext.getAttribute("ctx", 3);

		if (ctx == null) {
			try {
				ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
			} catch (ClassNotFoundException exc) {
				// Bean creation failures end up in the outermost catch, which passes them to
				// handlePageException.
				throw new InstantiationException(exc.getMessage());
			} catch (Exception exc) {
				throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
			}
			pageContext.setAttribute("ctx", ctx, 3);
		} 
	}
}

out.write("\n");

FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
// A present trigo_login parameter means the request carries login data, so the context is rebuilt
// from the request before the validity check below.
String trigo_login = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);
if (null != trigo_login)
{
	ctx.initializeContextFromRequest(fuzaoRequest);
}

    if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
        String returnURL = null;

        // A return URL is kept only for the secure-invoker page or a login attempt; for example
        // /p.jsp?a=1 is stored whole so the login page can send the user back.
        if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || (null != trigo_login)) {
            returnURL = ((HttpServletRequest) fuzaoRequest).getRequestURI() + "?" + ((HttpServletRequest) fuzaoRequest).getQueryString();
        } else {
            returnURL = null;
        }

	    ctx.getGUIContext().setJSPForwardURL(returnURL);

out.write("\n");
	    // Clearing the buffer drops the markup written so far, so the forward delivers only the
	    // login page. The inner try has not started yet, so its database cleanup and thread
	    // unregistration do not run on this path.
	    out.clear();
	    /**
	     * Just do forward request for invalid requests
	     */
	    pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+ "");
	    return;
	}

	try 
	{
	
	  // Paired with FuzaoThread.unregisterThread() in the inner finally, so the registration lasts
	  // exactly as long as the page rendering.
	  FuzaoThread.registerJSP(
	      ctx.getPageURL(subMenu));

		// performance logging
		ctx.getPerfLog().reset();
	  // This outer timer ends in the inner finally; the Header and Body timers below are nested
	  // inside it.
	  ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
		
		// Check for user privileges
		boolean shouldBeValid =
			(subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE) ||
			(subMenu == ResourceList.PAGE_OBJ_SIGN_OUT) ||
			((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) ||
			(subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) ||
			(subMenu == ResourceList.PAGE_OBJ_RENDERER) ||
			(subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) ||
			(subMenu == ResourceList.PAGE_OBJ_SIGN_OUT);
		// Access is refused when the user lacks the right named "<pageId>__view" (for a page id X,
		// X__view) and the page is not exempt, or when the page is flagged internal-only and the
		// context is not. Page ids starting with HELP_ stay valid either way. A false valid flag
		// makes the body print a warning instead of the form.
		if ((!shouldBeValid) || (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin()))
		{
			if (!(ctx.getPageId(subMenu).indexOf("HELP_") == 0))
				ctx.setValid(false);
		}
		
		ctx.getGUIContext().setCurrentSubMenu(subMenu);
    
    // Read once here; the activity log below uses it as the company for internal users.
    int companyId = ctx.getCompanyId();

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
out.write("\n\n<!-- i18n_begin by devone, 2004-07-19 -->\n");
out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by devone, 2004-07-19 -->\n\n");
out.write("\n");
out.write("\n");

	String fontFamily = "";
	// Only when the configuration value is exactly "on" is the font attribute injected into the
	// option popup's table cell; otherwise an empty string is printed.
	if (Configuration.getValue("GB18030_enabled", "off").equals("on"))
		fontFamily = "style=\"font-family:宋体-18030\"";

out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by devtwo, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
out.print(fontFamily);
out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n");
out.write("\n<script>var initialTime = (new Date()).valueOf();</script>\n");

	// The difference read after t.stop() in the footer is reported as server time, both in the
	// page script and to AustinPerformance.
	AustinTimer t = new AustinTimer();
		
	 // The locale parameter is split on underscores into language, country and variant. For
	 // example, fr_CA gives Locale("fr","CA","") and en_US_POSIX fills all three. Tokens past the
	 // third are ignored, and an empty value yields all-empty parts.
	 if (null != fuzaoRequest.getParameter("locale"))
       {
         String locale = fuzaoRequest.getParameter("locale");
         String language = "";
         String country = "";
         String variant = "";
         StringTokenizer st = new StringTokenizer(locale, "_");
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

	
// logging part
    if ((((IUserData) ctx.getSecurityContext()).getLogFlag() & 0x01) == 0x01) {
    	
      // Runs only when the lowest bit of the user's log flag is set, writing one row of user,
      // company, page and current time. Non-internal users are logged under their own company
      // rather than the context's company.
      int user_id = ((IUserData) ctx.getSecurityContext()).getUserId();
    	int log_company_id = companyId;
    	if (!ctx.isAustin())
    		log_company_id = ((IUserData) ctx.getSecurityContext()).getCompanyId();
    	GenSecLogUseractivity usr = new GenSecLogUseractivity(user_id, log_company_id, subMenu, new Date());
    	
        GenSecLogUseractivityTable.insert(ctx, usr);
       }
	
	ctx.getLocalContext().setPage(subMenu);

	
		// Ends right after the hidden page inputs, so header time excludes the body.
		ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
	  
	// Rebuilding the look here, before the stylesheet and bottom row are printed, lets one request
	// switch the display look for all of that output.
	if (null != fuzaoRequest.getParameter("display_look"))
	ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));

out.write("\n\n<html ");

// Right-to-left regions get dir="RTL" on the html element so the whole page mirrors.
if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()))
{

out.write(" dir=\"RTL\" ");

}

out.write(">\n<head>\n<title>");
out.print(Tools.displayTitle(ctx, subMenu));
out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print(Const.CHARSET_VALUE);
out.write("\">\n\n");
out.print( UtilBean.getHeadFont() );
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
out.write("\n\n");
out.print(ctx.getGUIContext().getLook().getStyleSheet());
out.write("\n\n");
out.print(UtilBean.getAppFont(ctx));
out.write("\n\n");

	// the user is warned a sixth of the session lifetime before the session expires
	int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
	// With the default of 1800 seconds, the warning is 300 seconds: the browser timers fire after
	// (1800-300)*1000 = 1500000 ms, and the message states 300/60 = 5 minutes. Integer division
	// truncates, so 100 seconds gives a 16-second warning and a message of 0 minutes.
	int warningInterval = maxInactiveInterval / 6;

// Each client check compares the time since the last post with the threshold. At or above it, the
// user is asked to confirm and a form is submitted to keep the session alive. Below it, the check
// is rescheduled for the remaining milliseconds.
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((maxInactiveInterval - warningInterval) * 1000);
out.write(")\n        {\n            if (window.confirm(\"");
out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{(warningInterval / 60) + ""}));
out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((maxInactiveInterval - warningInterval) * 1000);
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((maxInactiveInterval - warningInterval) * 1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((maxInactiveInterval - warningInterval) * 1000);
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{(warningInterval / 60) + ""}));
out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((maxInactiveInterval - warningInterval) * 1000);
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((maxInactiveInterval - warningInterval) * 1000);
// IE4 browsers submit the keep-alive form into a hidden iframe, while other browsers open a small
// popup window that holds the form and the confirm prompt.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((maxInactiveInterval - warningInterval) * 1000);
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((maxInactiveInterval - warningInterval) * 1000);
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print(UtilBean.getToolbarPos(ctx));
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

	// build the path of the active page, from the current menu up to the root menu
	StringBuffer pathHtml = new StringBuffer();
	// Built from the current page upward. Each parent's linked cell and a separator are placed
	// before the cells gathered so far, so the result reads root first, current page last. For
	// menus R > M with current page P, the cells go P, then M,P, then R,M,P.
	StringBuffer pathCells = new StringBuffer();
	TopMenu2 menu = ctx.getMenu(subMenu);
	IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());
	pathHtml.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
	pathCells.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
	pathCells.append("<b><font color='#111111'>");
	pathCells.append(menu.getMainPageName(ctx));
	pathCells.append("</font></b></td>");
	while (menu.getParentMenu() != null)
	{
		menu = menu.getParentMenu();
		// The topmost menu shows its own name, while intermediate menus show the name of their
		// main page.
		String menuName = null == menu.getParentMenu() ? menu.getName() : menu.getMainPageName(ctx);
		StringBuffer childCells = pathCells;
		pathCells = new StringBuffer();
		pathCells.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
		pathCells.append(ctx.getPageURL(menu.getMainPageId()));
		pathCells.append("'><b><font color='#111111'>");
		pathCells.append(menuName);
		pathCells.append("</font></b></a></td>");
		pathCells.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
		pathCells.append(childCells);
	}
	pathHtml.append(pathCells);
	pathHtml.append("</tr></table>");

out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

	// For pages with the add flag, the script walks top.frames[0].frames[0].frames[0] and, if each
	// frame and LastVisitedModule.instance exist, registers a link to this page there.
	if (ctx.getPageAddFlag(subMenu))
	{
		String link = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">"
				+ "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
				+ ctx.getPageTitle(subMenu) + "</td></a>";

out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print(ctx.getPageId(subMenu));
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print(subMenu);
out.write("', '");
// The link markup contains double quotes and is placed inside a single-quoted JavaScript argument,
// hence the JavaScript escaping.
out.print(StringUtils.escapeForJS(link));
out.write("');\n           }\n        }\n    }\n");

	}

out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
// The breadcrumb uses only single-quoted attributes so it can sit inside the double-quoted
// JavaScript string that fills the parent's path_of_active_page element.
out.print(pathHtml.toString());
out.write("\";\n    }\n}\n\n</script>\n\n");

	out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
	out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

		ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
		ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

	// The valid flag lives in the session-scoped context, so it is reset to true after the warning
	// to keep it from carrying over to the next page request.
	if (!ctx.isValid())
	{
		out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
		out.println("You do not have privilege to access this page.<br>");
		out.println(ctx.getGUIContext().getLook().endParagraph());
		ctx.setValid(true);
	}
	else
	{

out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
// Messages are escaped because they are placed inside double-quoted JavaScript string literals.
out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("\n<script src=\"/js/includefiles/alneren/customize_jsp_include.jsp\"></script>\n<script src=\"/js/includefiles/js/perSelectListPlay_js_include.jsp\" ></script>\n");
out.write("\n\n<script language='JavaScript' src=\"/js/perSelectListPlay.js\"></script>\n\n");

//---------------------------------------------------------------------------------------------------------------------------
//				CUSTOMIZE PAGE SPECIFIC PAGE OBJECT START
//---------------------------------------------------------------------------------------------------------------------------
	final String MAX_MOD_INSTANCES_ON_PAGE_JS	= "5";
	
	// get the parameters from the request
	int	page_id_param_requested 				= StringUtils.checkInt(fuzaoRequest.getParameter("page_id"), 0);
	// Fallbacks: page_id becomes 0 and errorMsg becomes an empty string when the parameters are
	// absent.
	String	msg										= StringUtils.checkString(fuzaoRequest.getParameter("errorMsg"), "");
	
	// safety against picking an invalid valid page to display
	if (!Checks.isPageIdValid(page_id_param_requested) )
	{
		// The replacement 0 then flows into the hidden page_id field and into
		// CustomizePage.getScreenHTML.
		page_id_param_requested = 0;
	}
	
	if(!"".equals(msg.toString()))
	{
		// The message comes from the request, so it is HTML-escaped first; a value of <b> is shown
		// as the literal text.
		out.println(UtilBean.showError(ctx, encodeHtml(msg.toString())));
	}

// validateForm blocks submission when the user list holds more than five entries; with seven, the
// message asks the user to remove 7 - 5 = 2. deletePage calls onsubmit() itself because
// form.submit() does not fire that handler.
out.write("\n\n<script language='JavaScript'>\n    // confirm that the user really wants to delete the page; if so, delete all module instances from user list and submit the form\n    function deletePage() {\n        var formObj = document.per_form;\n        \n        //i18n_begin\n        //if (confirm(\"\\n\"+CUSTOMIZATION_INFO_CONFIRM_DELETE_PAGE_JS+\"\\n\")) {\n\t\tif (confirm(\"\\n\"+CUSTOMIZE.CONFIRM_DELETE_PAGE_JS+\"\\n\")) {\n        //i18n_end\n            removeAll(formObj.userList);\n            if (formObj.onsubmit() == true) {\n                formObj.submit();\n            }\n        }\n    }\n\n    // validate that the user is not attempting to insert more than the max number of allowed module instances per page\n    function validateForm() {\n        var formObj = document.per_form;\n        var numOfModules = formObj.userList.length;\n\n        if ( numOfModules > ");
out.print(MAX_MOD_INSTANCES_ON_PAGE_JS);
out.write(" ) {\n\t\t\t\t\t\tshowFormError(\"\"\n\t\t\t\t\t\t\t\t\t\t\t\t+ \"");
out.print(ctx.getMessage(ResourceList.CUSTOMIZATION_ERROR_ATTEMPTING_TO_INSERT).toString());
out.write("\" + numOfModules \n\t\t\t\t\t\t\t\t\t\t\t\t+ \"");
out.print(ctx.getMessage(ResourceList.CUSTOMIZATION_INFO_NO_OF_MODULE_INSTANCES_ON_PAGE).toString());
out.write("\" \n\t\t\t\t\t\t\t\t\t\t\t\t+ ");
out.print(MAX_MOD_INSTANCES_ON_PAGE_JS);
out.write(" + \"\\n\"\n\t\t\t\t\t\t\t\t\t\t\t\t+ \"");
out.print(ctx.getMessage(ResourceList.CUSTOMIZATION_INFO_PLEASE_REMOVE).toString());
out.write("\" \n\t\t\t\t\t\t\t\t\t\t\t\t+ (numOfModules - ");
out.print(MAX_MOD_INSTANCES_ON_PAGE_JS);
out.write(") \n\t\t\t\t\t\t\t\t\t\t\t\t+ \"");
out.print(ctx.getMessage(ResourceList.CUSTOMIZATION_INFO_INSTANCES_FROM_SELECTION_LIST).toString());
// setupForSubmit compares the current user list with the ulorig snapshot taken on load. Suppose
// the list started as [a,b,c] and is now [c,a,d]. Then remove is "b" and move is "0,c,1,a"
// (position, then value). Add is "d,2" (value, then position). An empty list also sets delete_page
// to 1.
out.write("\"\n\t\t\t\t\t\t);\n\n\t\n            return false;\n        }\n        return true;\n    }\n\n    // This will setup strings to send back to the server, to tell it which modules have been added and removed by the user\n    function setupForSubmit() {\n        var formObj = document.per_form;\n\n        var al = new Array(formObj.availableList.length);\n        var ul = new Array(formObj.userList.length);\n        var remove = new Array();\n        var move = new Array();\n        var add = new Array();\n        var found = new Boolean();\n\n        for (i=0; i < formObj.availableList.length; i++) {\n            al[i] = formObj.availableList.options[i].value;\n        }\n        for (i=0; i < formObj.userList.length; i++) {\n            ul[i] = formObj.userList.options[i].value;\n        }\n\n        // create array of prf_instance_id rows to remove from the database for the user + page\n        for (i=0; i < ulorig.length; i++) {\n            found = false;\n            for (j=0; j < ul.length; j++) {\n                if (ulorig[i] == ul[j]) {\n                    found = true;\n                }\n            }\n            if (found == false) {\n                remove[remove.length] = ulorig[i];\n            }\n        }\n\n        // create array of (prf_module_id + prf_order) pairs to add to the database for the user + page\n        for (j=0; j < ul.length; j++) {\n            found = false;\n            for (i=0; i < ulorig.length; i++) {\n                if (ul[j] == ulorig[i]) {\n                    found = true;\n                    // hey now ! the user kept this module's instance ... however did the order on the page change ? (prf_order + prf_instance_id) pairs\n                    if (j != i) {\n                        move[move.length] = j;\n                        move[move.length] = ul[j];\n                    }\n                }\n            }\n            if (found == false) {\n                // (prf_module_id + prf_order) pairs\n                add[add.length] = ul[j];\n                add[add.length] = j;\n            }\n        }\n\n        // delete the whole page if the userList is empty !\n        if (formObj.userList.length == 0) {\n            formObj.delete_page.value = \"1\";\n        }\n\n        formObj.remove.value = remove.toString();\n        formObj.move.value = move.toString();\n        formObj.add.value = add.toString();\n\n        return true;\n    }\n</script>\n\n<form method=\"post\" name=\"per_form\" action=\"");
// The form posts to the save-customize page, which receives page_id plus the remove, move, add and
// delete_page strings filled by setupForSubmit.
out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SAVE_CUSTOMIZE));
out.write("\" onSubmit='return (validateForm() && setupForSubmit())'>\n    <input type=\"hidden\" name=\"page_id\" value=\"");
out.print(page_id_param_requested);
out.write("\">\n    <input type=\"hidden\" name=\"remove\" value=\"\">\n    <input type=\"hidden\" name=\"move\" value=\"\">\n    <input type=\"hidden\" name=\"add\" value=\"\">\n    <input type=\"hidden\" name=\"delete_page\" value=\"0\">\n    <p>\n        ");
// The scripts on this page read selects named availableList and userList from per_form, so the
// markup returned here must provide both.
out.println(CustomizePage.getScreenHTML(fuzaoRequest, ctx, page_id_param_requested, subMenu, ctx.getCompanyId(), ((IUserData) ctx.getSecurityContext()).getUserId()));
// This snapshot script must follow the form markup so the lists exist when it runs; setupForSubmit
// diffs against ulorig at submit time.
out.write("\n    </p>\n</form>\n<br>\n\n<script language='JavaScript'>\n    // setup variables upon load, that will be used for calculations upon the form's submission\n    var formObj = document.per_form;\n    var alorig = new Array(formObj.availableList.length);\n    var ulorig = new Array(formObj.userList.length);\n\n    for (i=0; i < formObj.availableList.length; i++) {\n        alorig[i] = formObj.availableList.options[i].value;\n    }\n    for (i=0; i < formObj.userList.length; i++) {\n        ulorig[i] = formObj.userList.options[i].value;\n    }\n</script>\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");

}
	
		// If the body throws, this end call is skipped and the inner catch runs instead.
		ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");


// Timing failures are only printed, so they never replace the finished page with the error script.
try {
	t.stop();
	// Written into the footer script, so the server time is appended to the client time already
	// stored in sPerformance.
	out.println("sPerformance += \"[Server (ms): " + t.getDiff() + "]\";");
	AustinPerformance.update(subMenu, t.getDiff());
} catch (Throwable e) {
	e.printStackTrace();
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
}
      catch (Throwable t) { 

        // The default error output is a script that sends the top window to the static error page.
        String errorURL = "<script language=\"JavaScript\">\n" +
                "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                "</script>\n";

        try {
            // AustinException is not logged here; every other throwable is logged with its stack
            // trace.
            if (!(t instanceof AustinException)) {
              Logger.getLogger("jsp.footer").error("Not an AustinException", t);
	      	}

			String exception_visible = Configuration.getValue("exception_visible", "");
			// Only when exception_visible is exactly "true" and the context is internal is the
			// stack trace shown in place of the redirect script.
			if ("true".equals(exception_visible) && ctx.isAustin()) 
			{
	        	CharArrayWriter _Writer = new CharArrayWriter(1000);
	        	PrintWriter _PrintWriter = new PrintWriter(_Writer);
	        	t.printStackTrace(_PrintWriter);
	        	errorURL = UtilBean.showError(ctx, _Writer.toString());
	        	_PrintWriter.close();
	      	}
        	} catch (Throwable e) {
        	} finally {
          		// Any failure while preparing the error output is swallowed, and this finally
          		// prints whichever errorURL is set at that point.
          		out.println(errorURL);
        	}
    	} finally {
         try {
            // The first cleanUp closes the page's database work. The performance log is then
            // dumped inside its own transaction and committed, or rolled back on failure, and
            // cleanUp runs again either way.
            ctx.getDBContext().cleanUp();

            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
          } catch (Throwable e) {
            ctx.getDBContext().rollback();
            e.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", e);
          } finally {
            ctx.getDBContext().cleanUp();
          }

		// Runs even when rendering failed, matching the registerJSP call at the start of the inner
		// try.
		FuzaoThread.unregisterThread();
		}
		
		// A forward URL set in the GUI context during rendering takes over after cleanup. Its
		// parameters are joined as ?k=v&k=v; for {a=1,b=2} that gives ?a=1&b=2, in HashMap
		// iteration order.
		if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
		{
		  StringBuffer paramStr = new StringBuffer("");
		  HashMap hm = ctx.getGUIContext().getJSPForwardParams();
		  if(null != hm && hm.size() > 0)
		  {
		    int i =0;
		    for (Iterator it = hm.entrySet().iterator(); it.hasNext(); ) 
		    {
		      Map.Entry entry = (Map.Entry) it.next();
		      String key = (String) entry.getKey();
		      String value = (String) entry.getValue();
		      if(i==0)
		      {
		        paramStr.append("?" + key + "=" + value + "");  
		      }
		      else
		      {
		        paramStr.append("&" + key + "=" + value + "");
		      }
		      i++;	
		    }
		  }
		  String userPath = (String)ctx.getGUIContext().getJSPForwardURL();
		  // Re-reading the UTF-8 bytes as ISO-8859-1 turns each byte into one char; a value é
		  // becomes the two chars Ã©.
		  String userPath2 = new String(paramStr.toString().getBytes("UTF-8"), "ISO8859-1");
		  String forward_url = userPath + userPath2;
		  // The forward URL is cleared before forwarding, because the context is session-scoped
		  // and the next request would otherwise forward again.
		  ctx.getGUIContext().setJSPForwardURL(null);
	 	  out.clear();
		  pageContext.forward(forward_url);
		  
		  return;
		}

out.write("\n");
out.write("\n");
out.write("\n");
    } catch (Throwable t) {
      // Pending output is discarded so the page-exception handler starts from an empty buffer.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      while (!_jspx_iHelperStack.empty()) {
          ((javax.servlet.jsp.tagext.Tag) _jspx_iHelperStack.pop()).release();
      }
      // Releasing the page context returns it to the factory; the null check covers a failure
      // before getPageContext returned.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
    }
}
