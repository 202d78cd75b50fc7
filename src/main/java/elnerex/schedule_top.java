/*
 * Builds the schedule area's top page as HTML. It loads or creates a context bean kept in the
 * session and sends users whose login is not valid to the login page. It checks view access for
 * this page, then writes the head (scripts, a session-timeout warning and a breadcrumb path). The
 * body holds one paragraph for each of the job console, entry processor runs and schedule status
 * pages that the user may view. A performance log section opened near the start is closed in a
 * finally block, which also commits or rolls back the DB context and cleans it up. If the GUI
 * context holds a forward URL afterwards, the request is forwarded there with its stored
 * parameters appended.
 */
package elnerex;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;

import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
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
import javax.servlet.jsp.tagext.Tag;

public class schedule_top extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase
{


/**
 * Page id that keys every per-page lookup below: URL, page id string, menu, title, access check,
 * usage log and timing statistics.
 */
static int subMenu = ResourceList.PAGE_OBJ_SCHEDULE_MAIN_PAGE;

/**
 * Static, so it is shared by all requests; it guards the one-time call to _jspx_init in
 * _jspService.
 */
private static boolean _jspx_inited = false;

/**
 * Has an empty body, so the guard in _jspService only ends up setting the flag.
 */
public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
}

/**
 * Handles one request end to end. An early forward to login returns before the inner try, so that
 * path skips the performance log and DB cleanup and runs only the outer finally. Every other path
 * runs the inner finally, then the optional JSP forward.
 */
public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;
    // Any Tag still on this stack is popped and released in the outer finally.
    java.util.Stack _spaceParserStack = new java.util.Stack();

	
    try {

	// Double-checked test: the unlocked read skips the lock on later requests, and the second read
	// inside the lock stops two first requests from both running the init.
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

	jspxFactory = JspFactory.getDefaultFactory();
	// Replaced further down by the configured charset, which the meta tag in the head also uses.
	response.setContentType("text/html;charset=ISO-8859-1");
	// Arguments: no error page URL, a session is required, an 8192-char buffer and autoflush. The
	// out.clear() calls before each forward work only while that buffer has not yet been flushed.
	pageContext = jspxFactory.getPageContext(this, request, response,
				"", true, 8192, true);
	pageContext.getServletContext();
	pageContext.getServletConfig();
	session = pageContext.getSession();
	out = pageContext.getOut();

out.write("<!---- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n -- restricted by GSA ADP Schedule Contract with Example Corp.\n-->\n\n");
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

    // Set all kinds of cache's to 'never cache'
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");

out.write("\n\n");
out.write("\n\n");
response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);

out.write("\n");

////////////////////////// PARAMETER (Variables that could be used in the jsp page) /////////////////////////////

      common.context.AustinContext ctx = null;
      
      // Get the AustinContext from the session object
      synchronized (session) {
        // The lock keeps concurrent requests that share this session object from each creating and
        // storing a separate context.
        ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        
        if (ctx == null) {
          try {
		ctx = (common.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
          } catch (ClassNotFoundException e) {
            // Wraps the missing-class case in java.lang.InstantiationException. The outer catch
            // passes it to handlePageException.
            throw new InstantiationException(e.getMessage());
          } catch (Exception e) {
            throw new ServletException(" Cannot create bean of class common.context.AustinContext", e);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      
      
out.write("\n");
////////////////////////// REINITIALIZE THE CONTEXT /////////////////////////////

      common.appsvr.current.context.FuzaoRequest _fuzaoreq_7 = new common.appsvr.current.context.FuzaoRequest(request);
      
      // The context is re-initialised from this request only when checkString yields a non-null
      // value for trigo_login.
      String _trigo_login_7 = common.util.StringUtils.checkString(_fuzaoreq_7.getParameter("trigo_login"), null);
      if (null != _trigo_login_7) {
          ctx.initializeContextFromRequest(_fuzaoreq_7);
      }
      
////////////////////////// BLOCK FILL-IN /////////////////////////////

      if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
        
        // Stays null unless the condition below holds, and storing null clears any forward URL
        // left from an earlier request.
        String _forward = null;
        
        // Remember the requested URL only for the secure invoker page or when
        // the trigo_login parameter was given.
        
        if (common.locale.ResourceList.PAGE_OBJ_SECURE_INVOKER == subMenu || null != _trigo_login_7) {
            
            // For example, URI /a/b.jsp with query x=1 gives /a/b.jsp?x=1, which the login flow
            // can come back to.
            _forward = _fuzaoreq_7.getRequestURI() + "?" + _fuzaoreq_7.getQueryString();
            
        }
        
        ctx.getGUIContext().setJSPForwardURL(_forward);
    



out.write("\n");

	// Drops the header comment already buffered, so the login page's output starts clean.
	out.clear();
	pageContext.forward(Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
	// Returns before the inner try. Perf logging has not begun yet, and the outer finally still
	// releases the page context.
	return;

      }

      try {
        
        // Paired with FuzaoThread.unregisterThread in the inner finally, which runs on every path
        // out of this block.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
    
        // The log is reset for each request. The "Page::" section opened here is closed in the
        // finally, and the Header and Body sections nest inside it.
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
        
        // True only when this page is not one of the listed exempt pages and the user lacks the
        // action named by the page id plus "__view". For example, page id X is checked as X__view.
        boolean noAccess = subMenu != common.locale.ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
            subMenu != common.locale.ResourceList.PAGE_OBJ_SIGN_OUT &&
            !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(common.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
            subMenu != common.locale.ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
            subMenu != common.locale.ResourceList.PAGE_OBJ_RENDERER &&
            subMenu != common.locale.ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
            subMenu != common.locale.ResourceList.PAGE_OBJ_SIGN_OUT;
        
        // Restricts pages flagged this way to contexts whose isAustin() is true.
        boolean austinOnly = (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());
            
        // indexOf(...)==0 means the page id starts with "HELP_", and such pages are never marked
        // invalid here.
        if ((noAccess || austinOnly)&&
            !(ctx.getPageId(subMenu).indexOf("HELP_")==0)) {
            
            // The body then shows a warning instead of content and sets the flag back to true, so
            // it does not carry over to the next request on this session's context.
            ctx.setValid(false);
            
        }
    
        ctx.getGUIContext().setCurrentSubMenu(subMenu);
        
        // Read once here and used as the company id for the usage log when isAustin() is true.
        int companyId = ctx.getCompanyId();
        
    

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
out.write("\n\n<!-- i18n_begin by jdoe, 2004-07-19 -->\n");
out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by jdoe, 2004-07-19 -->\n\n");
out.write("\n");
out.write("\n");

	// Stays empty unless the configuration value GB18030_enabled is "on"; the default is "off". It
	// is spliced into the popup cell markup of the script below.
	String _popUpStyle = "";
	if (common.util.Configuration.getValue("GB18030_enabled", "off").equals("on"))
	{
		_popUpStyle = "style=\"font-family:宋体-18030\"";	
	}

// initialTime is assigned again later in the head. The footer computes client time from the last
// assignment.
out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
// show(obj) puts the selected option text into a popup. It first shows the popup at 0,0 to read
// its scrollWidth, hides it, then shows it again at the event offset with that width.
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by asmith, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
out.print( _popUpStyle );
out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n");
out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");

	// Stopped in the footer; its difference is printed as server time and passed to
	// AustinPerformance.update.
	AustinTimer timer = new AustinTimer();

////////////////////////// REINITIALIZE THE CONTEXT /////////////////////////////

	if (null != _fuzaoreq_7.getParameter("locale")) {
		String _locale = _fuzaoreq_7.getParameter("locale");
		String _langauge = "";
		String _country = "";
		String _variant = "";
		// Splits on "_". For example "fr_CA" gives fr, CA and an empty variant, and "de" gives de
		// with an empty country and variant. Tokens past the third are ignored. Empty tokens are
		// skipped, so "en__X" yields country X. An empty parameter gives Locale("","","").
		StringTokenizer _st = new StringTokenizer(_locale, "_");
		
		if (_st.hasMoreTokens()) {
			_langauge = _st.nextToken();
		
			if (_st.hasMoreTokens()) {
				_country = _st.nextToken();
				
				if (_st.hasMoreTokens()) {
					_variant = _st.nextToken();
				}
			}
		}

		// Set before the title and messages are rendered, so this response already uses the new
		// locale.
		ctx.getLocaleContext().setLocale(new Locale(_langauge, _country, _variant));
	}

// BEGIN: Save the usage of this page
if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1) {
	  int _private_user_id = ((IUserData)ctx.getSecurityContext()).getUserId();
	  // Users for whom isAustin() is true are logged under the context company id read earlier;
	  // the rest are logged under their own user-data company id.
	  int _private_company_id = ctx.isAustin() ? companyId : ((IUserData)ctx.getSecurityContext()).getCompanyId();
	  common.gendb.GenSecLogUseractivityTable.insert(ctx, new common.gendb.GenSecLogUseractivity(_private_user_id, _private_company_id,  subMenu, new java.util.Date()));
}
// END

ctx.getLocalContext().setPage(subMenu);

        // Closed just before the body section begins.
        ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));

////////////////////////// REINITIALIZE THE CONTEXT /////////////////////////////

      if (null != _fuzaoreq_7.getParameter("display_look")) {
          // Rebuilt before the stylesheet and paragraphs are written, so they use the requested
          // look.
          ctx.getGUIContext().buildLook(_fuzaoreq_7.getParameter("display_look"));
      }
      

out.write("\n\n<html ");

    // Bidi locales get a right-to-left html element.
    if(common.util.LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()))
    {
        out.write(" dir=\"RTL\" ");
    }

out.write(">\n<head>\n<title>");
out.print( Tools.displayTitle(ctx, subMenu));
out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print(common.util.Const.CHARSET_VALUE);
out.write("\">\n\n");
out.print( UtilBean.getHeadFont() );
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
out.write("\n\n");
out.print( ctx.getGUIContext().getLook().getStyleSheet() );
out.write("\n\n");
out.print( UtilBean.getAppFont(ctx));
out.write("\n\n");

    // Seconds; used when checkInt cannot use the configured max_inactive_interval.
    int default_timeout = 1800;
    int session_timeout = 
        (StringUtils.checkInt(common.util.Configuration.getValue("max_inactive_interval"), default_timeout));
    // One sixth of the timeout. With 1800 s the warning comes after (1800-300)*1000 = 1500000 ms
    // and the message says 300/60 = 5 minutes. With 600 s it is 100 s, and integer division shows
    // 1 minute.
    int default_pre_warning_time = (int)(session_timeout/6);
    
// Each timer compares the time since the last post with the threshold. If the threshold has
// passed, it asks the user and submits a small form to /blank.jsp to keep the session alive, then
// re-arms for the full interval. Otherwise it re-arms for the time that remains.
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((session_timeout-default_pre_warning_time)*1000);
out.write(")\n        {\n            if (window.confirm(\"");
out.print( ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{(default_pre_warning_time/60)+""}));
out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((session_timeout-default_pre_warning_time)*1000);
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((session_timeout-default_pre_warning_time)*1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((session_timeout-default_pre_warning_time)*1000);
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
out.print( ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{(default_pre_warning_time/60)+""}));
out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((session_timeout-default_pre_warning_time)*1000);
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((session_timeout-default_pre_warning_time)*1000);
// IE4 submits the form into a hidden iframe. Other browsers open a small popup that writes its own
// form and confirm script, then close it.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((session_timeout-default_pre_warning_time)*1000);
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((session_timeout-default_pre_warning_time)*1000);
out.write(");\n    }\n</script>\n\n");
out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print( UtilBean.getToolbarPos(ctx));
out.write("\n\n");
out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    // Builds the breadcrumb by walking up the parent menus and prepending one link cell and a
    // separator at each step. With page C under B under root A, the result is A › B › C. A is
    // shown by getName because it has no parent, B by its main page name, and C in bold without a
    // link.
    StringBuffer path = new StringBuffer();
    StringBuffer loop = new StringBuffer();
    common.menu.TopMenu2 oTopMenu = ctx.getMenu(subMenu);
    common.menu.interfaces.IColorScheme colorScheme =
        ctx.getGUIContext().getColorScheme(oTopMenu.getColorSchemeName());
    
    path.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
                
    loop.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    loop.append("<b><font color='#111111'>");
    loop.append(oTopMenu.getMainPageName(ctx));
    loop.append("</font></b></td>");
    
    while(oTopMenu.getParentMenu() != null)
    {
		oTopMenu = oTopMenu.getParentMenu();
		
		String menuName = null;
		
		// Use the topmost parent that doesn't have a parent menu of its own for displaying purposes.
		
		if (null == oTopMenu.getParentMenu()) {
			
			menuName = oTopMenu.getName();
			
		} else {
			
			menuName = oTopMenu.getMainPageName(ctx);
		
       	}
       	
		// The running cells are kept aside so the new parent cell can be written in front of them.
		StringBuffer tempSB = loop;
		loop = new StringBuffer();
		
		loop.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
		loop.append(ctx.getPageURL(oTopMenu.getMainPageId()));
		loop.append("'><b><font color='#111111'>");
		loop.append(menuName);
		loop.append("</font></b></a></td>");

		loop.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
		loop.append(tempSB);
    }
    
    path.append(loop);
    path.append("</tr></table>");
    


// The bookmark variables are declared for every page; only pages with the add flag fill in the
// submenu id.
out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

    // Pages with the add flag register a link with the left frame's LastVisitedModule. This
    // happens only when every frame and object in that chain exists.
    if (ctx.getPageAddFlag(subMenu)) {

        // Passed through escapeForJS below because it is embedded in a single-quoted JavaScript
        // argument.
        String _add_script = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" + 
                    "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + 
                    ctx.getPageTitle(subMenu) + "</td></a>";

out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print(ctx.getPageId(subMenu));
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print(subMenu);
out.write("', '");
out.print(StringUtils.escapeForJS(_add_script));
out.write("');\n           }\n        }\n    }\n");

    }

// The path markup uses only single quotes, so it can sit inside this double-quoted string. It is
// written into the parent window's path_of_active_page element when that element exists.
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print(path.toString());
out.write("\";\n    }\n}\n\n</script>\n\n");

// Hidden fields carrying the numeric and string page id
out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
out.println("<input type=hidden name=pageStr value='" +  ctx.getPageId(subMenu) + "'>");

        // Ends the header timing; the body section opened next ends after the body is written.
        ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));
        ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));

        // Set false by the access check above; the warning replaces all body paragraphs.
        if (!ctx.isValid()) { 

              out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
              out.println("You do not have privilege to access this page.<br>");
              out.println(ctx.getGUIContext().getLook().endParagraph());

            ctx.setValid(true);
            
        } else {

    


// Exposes two localized messages to client scripts as SMARTRENDERER fields, escaped for a
// double-quoted string.
out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
out.print(StringUtils.escapeForJS(ctx.getMessage(common.locale.ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
out.print(StringUtils.escapeForJS(ctx.getMessage(common.locale.ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");

    // Built from the request and rendered after the paragraphs.
    BackLink backLink = new BackLink(_fuzaoreq_7);

out.write("\n");

    // Each paragraph has its own view permission, apart from the page-level check. A user without
    // any of the three sees only the back link.
    if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_JOB_CONSOLE__view)) {

out.write("\n");
out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_JOB_CONSOLE, ctx.getPageTitle(ResourceList.PAGE_OBJ_JOB_CONSOLE), ResourceList.PAGE_OBJ_JOB_CONSOLE, _fuzaoreq_7));
out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_JOB_CONSOLE));
out.write("\n");
out.print(ctx.getGUIContext().getLook().endParagraph());
out.write("\n");

    }

out.write("\n");

    if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_ENTRY_PROCESSOR_RUNS__view)) {

out.write("\n");
out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_ENTRY_PROCESSOR_RUNS, ctx.getPageTitle(ResourceList.PAGE_OBJ_ENTRY_PROCESSOR_RUNS), ResourceList.PAGE_OBJ_ENTRY_PROCESSOR_RUNS, _fuzaoreq_7));
out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_ENTRY_PROCESSOR_RUNS));
out.write("\n");
out.print(ctx.getGUIContext().getLook().endParagraph());
out.write("\n");

    }

out.write("\n");

    if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_SCH_SCHEDULE_STATUS__view)) {

out.write("\n");
out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_SCH_SCHEDULE_STATUS, ctx.getPageTitle(ResourceList.PAGE_OBJ_SCH_SCHEDULE_STATUS), ResourceList.PAGE_OBJ_SCH_SCHEDULE_STATUS, _fuzaoreq_7));
out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_SCH_SCHEDULE_STATUS));
out.write("\n");
out.print(ctx.getGUIContext().getLook().endParagraph());
out.write("\n");

    }

out.write("\n");
out.print(backLink.displayBackTable(ctx));
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");

        }

        ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));

        

// Client time is measured from the last initialTime assignment in the head.
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");


        // Failures in timing or statistics are printed and swallowed, so the footer still closes
        // the script.
        try {
            timer.stop();
            out.println("sPerformance += \"[Server (ms): " + timer.getDiff() +"]\";");
            
            AustinPerformance.update(subMenu, timer.getDiff());
            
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

    
    } catch (Throwable e) {
        // By default the page sends the top window to the static error page. When
        // exception_visible is "true" and isAustin() holds, it shows the stack trace instead. The
        // finally block always writes whichever script was chosen, even if building the detailed
        // one failed.
        String errorScript = null;
        
        errorScript = "<script language=\"JavaScript\">\n" + 
            "top.document.location.href = \"" + Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
            "</script>\n";
        
        try {

            // Only log if not an AustinException.
            if (!(e instanceof common.error.AustinException)) {
                
                // AustinException errors are not logged here; all others are logged on the
                // jsp.footer logger.
                common.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", e);
                
            }
            
            if ("true".equals(common.util.Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
                // 1000 is only the initial capacity; the writer grows to fit the whole trace.
                CharArrayWriter cWriter = new CharArrayWriter(1000);
                
                PrintWriter pWriter = new PrintWriter(cWriter);
                e.printStackTrace(pWriter);
                
                errorScript = UtilBean.showError(ctx, cWriter.toString());
                
                pWriter.close();
            }

        } catch (Throwable e2) {
        } finally {
            out.println(errorScript);
        }
        
        
    } finally {

        // The first cleanUp runs before the "Page::" section ends and the log is dumped. The dump
        // happens after useTransaction and before commit. If any step throws, rollback runs, and
        // the last cleanUp runs either way.
        try { 

            ctx.getDBContext().cleanUp();
            
            ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            
            ctx.getDBContext().commit();
            
        } catch (Throwable e) {
            
            ctx.getDBContext().rollback();
            
            e.printStackTrace();
            
            common.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", e);
        } finally {

            ctx.getDBContext().cleanUp();
            
        }
        
        // Undoes FuzaoThread.registerJSP on both the normal and the error path.
        FuzaoThread.unregisterThread();
        
    }

		// Runs after the page and its DB work finish. It forwards only when the GUI context holds
		// a forward URL.
		if (        null != ctx
		    &&      null != ctx.getGUIContext()
		    &&      ctx.getGUIContext().isJSPForwardSet())  {
		    
			StringBuffer sSBParams = new StringBuffer("");

			HashMap hmForwardParams = ctx.getGUIContext().getJSPForwardParams();
            
			if (null != hmForwardParams
                && hmForwardParams.size() > 0) {
    		
				Iterator it = hmForwardParams.entrySet().iterator();
                
                // Only the first pair gets "?" and later pairs get "&". With pairs a=1 and b=2
                // this gives ?a=1&b=2, in HashMap iteration order.
                int iCount = 0;
                
				while (it.hasNext()) {

					Map.Entry me = (Map.Entry) it.next();

					String sKey = (String) me.getKey();
					String sValue = (String) me.getValue();

                    if (iCount == 0) {
                        sSBParams.append("?" + sKey + "=" + sValue + "");
                    } else {
                        sSBParams.append("&" + sKey + "=" + sValue + "");
                    }
                    
                    iCount++;
                    
				}
			}

            // Forwarding to a new URL, with the parameters re-read from UTF-8 bytes as ISO8859-1
            String redirect_url = ctx.getGUIContext().getJSPForwardURL() + (new String(sSBParams.toString().getBytes("UTF-8"), "ISO8859-1"));
            // Cleared so the next request using this session's context does not forward again.
            ctx.getGUIContext().setJSPForwardURL(null);
            
			// Discards the whole rendered page. clear() throws IOException if autoflush has
			// already sent part of it, and the outer catch then handles that.
			out.clear();
			pageContext.forward(redirect_url);
			return;
		}

out.write("\n");
out.write("\n");
out.write("\n\n");
} catch(Throwable t) {
      // Buffered output is dropped before the container renders the exception.
      if ((out != null) && (out.getBufferSize() != 0))
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    }finally {
    
      // Release all tags that are left on the stack.
      
      while (!_spaceParserStack.empty()) {
          Tag tp = (Tag)_spaceParserStack.pop();
          tp.release();
      }

      // Returns the page context to the factory. jspxFactory is still null if the failure came
      // before it was obtained.
      if (jspxFactory != null) jspxFactory.releasePageContext(pageContext);
    }
  }
}
