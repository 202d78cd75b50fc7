/*
 * Serves a popup dialog where a user picks the next workflow steps for one step's exit value, then
 * hands the choice back to the window that opened it through a JavaScript callback. _jspService
 * sets up the page context and the session-wide AustinContext, sends users who are not logged in
 * to the login page, checks view access, and writes the header, breadcrumb trail and
 * session-timeout script. It then builds a sorted multi-select list from the workflow held in the
 * session, preselecting the steps named in the "ids" parameter, or it shows a warning if access
 * was denied. A finally block dumps the performance log in a committed transaction. Any forward
 * URL still pending in the GUI context is then followed.
 */
package alretec;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ccd.workflow.common.Workflow;
import com.ibm.ccd.workflow.interfaces.IWorkflow;
import com.ibm.ccd.workflow.interfaces.IWorkflowStep;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.WorkflowStepTypeEnum;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
import common.util.AustinTokenizer;
import common.util.ButtonList;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.StringUtils;
import common.web.webobjects.Form;
import common.web.webobjects.controls.SelectInputCtrl;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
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

/**
 * Page servlet whose request handling is all in _jspService; the class itself keeps only the page
 * identifier and the one-time init flag.
 */
public class add_next_steps_for_wfl_exit_values extends HttpJspBase {


	/**
	 * Identifies this page in ResourceList; it drives the page URL, page id, access check,
	 * activity log entry, breadcrumb and performance statistics below.
	 */
	static int subMenu = ResourceList.PAGE_OBJ_ADD_NEXT_STEPS_FOR_WFL_EXIT_VALUES;

	static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/workflow/jsp/add_next_steps_for_wfl_exit_values.jsp#1 $";
	static final String cvsTagName = "$Name:  $";

	public add_next_steps_for_wfl_exit_values( ) {
	}

	/**
	 * Set once _jspx_init has run, so later requests skip the synchronized block in _jspService.
	 */
	private static boolean _jspx_inited = false;

	public final void _jspx_init() throws JspException {
	}

	// Escapes text for output inside HTML content or attribute values
	private static String escapeHtml(String s) {
		// A null input gives null, and printing that through JspWriter writes the text "null".
		if (s == null)
			return null;
		// The buffer starts at the input length; escaped characters make the result longer, and
		// the StringBuffer grows as needed.
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Each of the five HTML-special characters becomes an entity and everything else is
			// copied, e.g. a<'b becomes a&lt;&#39;b.
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

    /**
     * Handles a single request from start to finish. Login and access checks come first, then the
     * header, the body for the valid or denied case, and the footer, then database and performance
     * cleanup, and last any pending forward; every failure is routed to an error script or to
     * handlePageException.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        // Any Tag pushed here is released in the outermost finally block, even when the page
        // fails.
        Stack jspxTags = new Stack();


        try {
            // Double-checked so only the first request pays for the lock around _jspx_init.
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
            // Requests a session, an 8192-character buffer and autoflush; the out.clear calls
            // before each forward only work while this buffer has not yet been flushed.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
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
            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n");
            out.write("\n\n\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");

    // Stops browser caching, because the list shown depends on the workflow currently held in the
    // session.
    response.setHeader( "Pragma", "no-cache" );
    response.setHeader( "Expires", "-1" );
    response.setHeader( "Cache-Control", "no-cache" );

            out.write("\n\n");
            out.write("\n\n");

// Replaces the ISO-8859-1 content type set earlier; this works because nothing has been flushed to
// the client yet.
response.setContentType("text/html; charset="+common.util.Const.CHARSET_VALUE);

            out.write("\n");

		Object bean = null;
		AustinContext ctx = null;
// Locking on the session stops two concurrent requests from each creating a separate AustinContext
// and storing both.
synchronized (session) {
    ctx = (common.context.AustinContext) pageContext.getAttribute( "ctx", PageContext.SESSION_SCOPE);
    if ( ctx == null){
        try {
            // Creates the context through this class's own loader when the session has none yet,
            // then stores it in session scope so later pages share it.
            bean = Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
        } catch (ClassNotFoundException exc) {
            throw new InstantiationException(exc.getMessage());
        } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
        }
        pageContext.setAttribute("ctx", bean, PageContext.SESSION_SCOPE);
        ctx = (common.context.AustinContext) bean;
    }
}

            out.write("\n");

FuzaoRequest fRequest = new FuzaoRequest( request );

// A trigo_login parameter carries login data, so the context is initialized again from this
// request before the security check.
String trigo_login = StringUtils.checkString( fRequest.getParameter( "trigo_login" ), null);
if (null != trigo_login)
    ctx.initializeContextFromRequest( fRequest );

// When the session is not logged in, the original URL with its query string is kept as the
// post-login target only for the secure-invoker page or a login request; otherwise the target is
// set to null.
if( ! ctx.getSecurityContext().isValid()) {
    String url = null;
    if( subMenu == common.locale.ResourceList.PAGE_OBJ_SECURE_INVOKER ||
      ( null != trigo_login) )
        url = fRequest.getRequestURI() + "?"
               + fRequest.getQueryString();
    ctx.getGUIContext().setJSPForwardURL( url);

            out.write("\n");

                // Clears the buffered output so the login page renders alone; the return skips the
                // try block below, so its database cleanup does not run for this request.
                out.clear();
                pageContext.forward( common.menu.Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_ENTER_LOGIN) + "" );
                return;
            

}

try {

    // Registers this page on the current thread; unregisterThread in the finally block below
    // undoes it.
    common.util.FuzaoThread.registerJSP( ctx.getPageURL(subMenu) );
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin( "Page::"
                            + ctx.getPageURL(subMenu) );

    // Since && binds tighter than ||, this reads as (not an exempt page and no "__view" access) or
    // (an Austin-only page viewed by a non-Austin context). Page ids that begin with "HELP_" are
    // never invalidated.
    if (    subMenu != common.locale.ResourceList.PAGE_OBJ_NO_PRIVILEGE
            && subMenu != common.locale.ResourceList.PAGE_OBJ_SIGN_OUT
            && !ctx.getSecurityContext().hasAccess( common.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
            && subMenu != common.locale.ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
            && subMenu != common.locale.ResourceList.PAGE_OBJ_RENDERER
            && subMenu != common.locale.ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
            && subMenu != common.locale.ResourceList.PAGE_OBJ_SIGN_OUT
            || ctx.getPageAustinOnlyFlag(subMenu) && (!ctx.isAustin()) )

        if (ctx.getPageId(subMenu).indexOf("HELP_") != 0)
            ctx.setValid(false);

    // Records this page as the current submenu in the GUI context.
    ctx.getGUIContext().setCurrentSubMenu(subMenu);

    // Used as the logged company only when isAustin is true.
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
            out.write("\n\n<!-- i18n_begin by dev_a, 2004-07-19 -->\n");
            out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by dev_a, 2004-07-19 -->\n\n");
            out.write("\n");
            out.write("\n");

String gb18030Style = "";
// When GB18030 support is configured "on", the tooltip cells written by the show() script get an
// inline font style; otherwise the string stays empty and adds nothing.
if ( (common.util.Configuration.getValue("GB18030_enabled", "off")).equals("on"))  {
  gb18030Style = "style=\"font-family:宋体-18030\"";
}

            out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
            // show() fills a popup with the selected option's text and opens it once to read its
            // scrollWidth. It then hides the popup and reopens it at the mouse offset, at that
            // width. It depends on window.createPopup.
            out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by dev_b, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
            out.print( gb18030Style );
            out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
	

// Server timing starts here; the timer is stopped in the footer and its difference is reported to
// the client script and to AustinPerformance.
AustinTimer timer = new AustinTimer();

// Splits a locale parameter on "_" into language, country and variant; missing parts stay empty,
// so "fr_CA" gives ("fr","CA","") and "en_US_POSIX" fills all three.
if( fRequest.getParameter( "locale") != null) 
{
    String localeString = (String)fRequest.getParameter( "locale");
    String country = "";
    String variant = "";
    String lang = "";

    StringTokenizer st = new StringTokenizer(localeString, "_");
    if ( st.hasMoreTokens()) {
        lang = st.nextToken();
        if ( st.hasMoreTokens()) {
            country = st.nextToken();
            if ( st.hasMoreTokens())
                variant = st.nextToken();
        }
    }
    java.util.Locale l = new java.util.Locale(lang,country,variant);
    ctx.getLocaleContext().setLocale(l);            
    
}
 
// Bit 0 of the user's log flag turns on activity logging. The company recorded is the logged
// company for an Austin context and the user's own company otherwise.
if ( (((IUserData)ctx.getSecurityContext()).getLogFlag() & 0x1) == 0x1)
{
    // Write a entry into UserActivityTable for the user.
    int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
    int company = ctx.isAustin()?companyId:((IUserData)ctx.getSecurityContext()).getCompanyId();
    GenSecLogUseractivity bean2= new GenSecLogUseractivity( userId, company, subMenu, new Date() );
    GenSecLogUseractivityTable.insert( ctx, bean2 );
}

ctx.getLocalContext().setPage( subMenu );
// Header timing starts here and is closed after the hidden inputs, before the body begins.
ctx.getPerfLog().begin( "Page::Header::" + ctx.getPageURL(subMenu) );
 
    // A display_look parameter rebuilds the look before its stylesheet is written into the head.
    String look = fRequest.getParameter( "display_look");
    if (null != look)
        ctx.getGUIContext().buildLook(look);

            out.write("\n\n<html ");
 // Bidirectional-region locales get a right-to-left html element.
 if (common.util.LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())){
            out.write(" dir=\"RTL\" ");
}
            out.write(">\n<head>\n<title>");
            out.print( common.menu.Tools.displayTitle(ctx, subMenu) );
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

// sync the timers controlling when the session expires, and when the 'session expiring soon' popup window appears
    int max_inactive_interval = common.util.StringUtils.checkInt(common.util.Configuration.getValue("max_inactive_interval"), 1800 );
    int slush = max_inactive_interval/6;

            // On IE4 the script submits a hidden form into an iframe to keep the session alive.
            // Other browsers open a small popup that writes and submits its own form. Each path
            // re-arms its timer for the time left since the last post.
            out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print( (max_inactive_interval-slush)*1000 );
            out.write(")\n        {\n            if (window.confirm(\"");
            out.print( ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(slush/60)+""}  ));
            out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print( (max_inactive_interval-slush)*1000 );
            out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print( (max_inactive_interval-slush)*1000 );
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print( (max_inactive_interval-slush)*1000 );
            out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
            out.print( ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(slush/60)+""}  ));
            out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print( (max_inactive_interval-slush)*1000 );
            out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print( (max_inactive_interval-slush)*1000 );
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print( (max_inactive_interval-slush)*1000 );
            out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print( (max_inactive_interval-slush)*1000 );
            out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
            out.print( UtilBean.getToolbarPos(ctx) );
            out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
	
    // The breadcrumb starts with the current page name as an unlinked, full-width cell. Each step
    // up the parent chain prepends a linked cell and a separator. With page C under B under root
    // A, the loop yields A > B > C, where the root shows its name and the others show their main
    // page name.
    StringBuffer tmp = new StringBuffer();
    StringBuffer ret = new StringBuffer();
    TopMenu2 menu = ctx.getMenu(subMenu);

    // The color scheme comes from the page's own menu, taken before the loop walks menu up to the
    // root.
    IColorScheme cs = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());
    tmp.append("<table cellspacing=0 cellpadding=1 border=0> <tr> " );


    ret.append("<td valign='middle' nowrap " +
                    "style='font-size:7pt' width='100%'" +
                ">" );
    ret.append("<b><font color='#111111'>"
                + menu.getMainPageName(ctx) + "</font></b></td>");

    while (menu.getParentMenu() != null)
     {
        menu = menu.getParentMenu();
        String topnode= menu.getParentMenu() == null ? menu.getName() : menu.getMainPageName(ctx);
        StringBuffer prev = ret;
        ret = new StringBuffer();
        ret.append("<td valign='middle' nowrap " +
                        "style='font-size:7pt'" +
                ">" );

        ret.append("<a target=rightframe href='"
                       + ctx.getPageURL( menu.getMainPageId() )  + "'>"
                       + "<b><font color='#111111'>"
                       + topnode + "</font></b></a></td>"
                       + "<td valign='middle'>" + cs.getSeparatorImgTag(ctx) + "</td>"
                       + prev );
    }
    tmp.append( ret ).append( "</tr></table>" );

            out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
// For pages that allow bookmarking, a link cell is built and passed to the left frame's
// LastVisitedModule. That only happens when the nested frame chain
// top.frames[0].frames[0].frames[0] and the module instance exist.
if (ctx.getPageAddFlag(subMenu)) 
{ 
	String tmp2 = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">"+"<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"+ctx.getPageTitle(subMenu)+"</td></a>";

            out.write("\n   page_bookmark_mylinks_submenu_id = '");
            out.print( ctx.getPageId(subMenu) );
            out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
            out.print( subMenu );
            out.write("', '");
            out.print( StringUtils.escapeForJS(tmp2) );
            out.write("');\n           }\n        }\n    }\n");

 }

            // Writes the breadcrumb HTML into the parent window's path_of_active_page element, if
            // that element exists.
            out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
            out.print( tmp.toString() );
            out.write("\";\n    }\n}\n\n</script>\n\n");
            out.println( "<input type=hidden name=pageId value='" + subMenu + "'>" );
            out.println( "<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>" );



    ctx.getPerfLog().end( "Page::Header::" + ctx.getPageURL(subMenu) );
    ctx.getPerfLog().begin( "Page::Body::" + ctx.getPageURL(subMenu) );


	// The body depends on the validity decided by the access check; an invalid context gets only
	// the warning paragraph.
	if (ctx.isValid()) {

            // Puts localized sync-failure and item-modified messages on a global SMARTRENDERER
            // object for use by the page scripts.
            out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
            out.print( StringUtils.escapeForJS(ctx.getMessage(common.locale.ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
            out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
            out.print( StringUtils.escapeForJS(ctx.getMessage(common.locale.ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
            out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
            out.write("\n");
            out.write("\n");
            out.write("\n<script src=\"/js/includefiles/alretec/add_next_steps_for_wfl_exit_values_jsp_include.jsp\" ></script>\n");
            // check_list_step_form joins the values and texts of the selected options with "*", so
            // choosing a and b gives "a*b". It passes both strings to the opener's
            // postNextStepsRes_ function for the suffix and returns false, so the form is never
            // posted to the server.
            out.write("\n<script language='JavaScript'>\n\n    function isHere() {\n        if (opener == null || opener.closed)\n            return false;\n        return true;\n    }\n\nfunction check_list_step_form(suffix) {\n    var f = document.list_step_form;\n    var res_ids = \"\";\n    var res_names = \"\";\n    var first = true;\n\n    var next_steps = f.next_steps;\n    var first = true;\n    for (var i=0; i<next_steps.length; i++) {\n        if (next_steps.options[i].selected) {\n            var name = next_steps.options[i].text;\n            var id = next_steps.options[i].value;\n            if (!first) {\n                res_ids += \"*\";\n                res_names += \"*\";\n            }\n            res_ids += \"\" + id + \"\";\n            res_names += \"\" + name + \"\";\n            first = false;\n        }\n    }\n\n    returnToParent(suffix, res_ids, res_names);\n    return false;\n}\n\n    function returnToParent(suffix, res_ids, res_names) {\n        if (!isHere()) {\n            //alert(WORKFLOW_INFO_SRC_WINDOW_CLOSED_OPERATION_CANCELED_JS);\n            alert(ADD_NEXT_STEPS_FOR_WFL_EXIT_VALUES.SRC_WINDOW_CLOSED_OPERATION_CANCELED_JS);\n        } else\n        {\n            opener['postNextStepsRes_' + suffix](res_ids, res_names);\n        }\n    }\n\n</script>\n\n");
        
                // Buttons are collected here: the back link now and the submit button once the
                // list is built. They are printed after the form closes.
                ButtonList  buttons     = new ButtonList();

                BackLink   backLink = new BackLink(fRequest);
                buttons.addButton(ctx, backLink);

                Form form =  new Form(ctx, "list_step_form");



            // Request inputs for the dialog: "ids" is the current selection, "suffix" picks the
            // opener callback, and step_name and exit_val appear in the title. wfl_id falls back
            // to -1 when missing or not numeric.
            String ids = StringUtils.checkString(fRequest.getParameter("ids"));
            String suffix = StringUtils.checkString(fRequest.getParameter("suffix"));
            String wfl_name = StringUtils.checkString(fRequest.getParameter("wfl_name"));
            String step_name = StringUtils.checkString(fRequest.getParameter("step_name"));
            String exit_val = StringUtils.checkString(fRequest.getParameter("exit_val"));
            int wfl_id = StringUtils.checkInt(fRequest.getParameter("wfl_id"), -1);

            // The ids use the same "*" separator that check_list_step_form produces, so a previous
            // selection can be fed straight back in.
            AustinTokenizer tokenizer = new AustinTokenizer(ids, '*');

            String dialog_title;

            
            HashMap selected_steps = new HashMap();
            

            out.write("\n\n<form method=post name=list_step_form onsubmit='return check_list_step_form(\"");
            // The suffix sits in a double-quoted JavaScript string inside a single-quoted HTML
            // attribute. It is escaped for JavaScript first and HTML second, because the browser
            // decodes the entities before running the handler.
            out.print( escapeHtml(StringUtils.escapeForJS(suffix)) );
            out.write("\");'>\n<input type=hidden name=step value='");
            out.print( escapeHtml(StringUtils.checkString(fRequest.getParameter("step"))) );
            out.write("'>\n<input type=hidden name=wfl_name value='");
            out.print( escapeHtml(wfl_name) );
            out.write("'>\n<input type=hidden name=wfl_id value='");
            out.print( wfl_id );
            out.write("'>\n\n");


                String token = "";
                // Empty tokens are dropped, so "a**b" selects only a and b; the map is used as a
                // set of names.
                while (tokenizer.hasMoreTokens()) {
                    token = tokenizer.nextToken();
                    if (null != token && ! token.equals("") )
                        selected_steps.put(token, "");
                }

                // The workflow is read from the session under "workflow". If it is absent,
                // getSteps throws a NullPointerException, and the catch below turns that into the
                // error-page script.
                IWorkflow workflow = (IWorkflow)ctx.getSessionContext().getFromSession("workflow");
                Map st = workflow.getSteps();

                Workflow.getDefaultSteps();
                
                // Label and value arrays are filled in step order by the one counter cntr; steps
                // of type FIXIT are skipped and take no slot.
                String[] stArray = new String[st.size() - 1];
                String[] stNames = new String[st.size() - 1];
                int cntr = 0;

                IWorkflowStep step;
                String stName;
                
                HashMap selectedSteps = new HashMap();

                Iterator iter = st.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry tempElement = (Map.Entry)iter.next();
                    stName = (String)tempElement.getKey();
                    step = (IWorkflowStep)tempElement.getValue();
                    if (step.getStepType() == WorkflowStepTypeEnum.FIXIT_ENUM)
                        continue;

                    // Each step name serves as both option value and label. The match is against
                    // the name with spaces removed, so step "Review Step" is preselected by the
                    // token "ReviewStep".
                    stArray[cntr] = step.getName();
                    
                    // if selected step, preselect it
                    if (selected_steps.containsKey(StringUtils.removeSpaces(stArray[cntr])))
                        selectedSteps.put(stArray[cntr], stArray[cntr]);
                    stNames[cntr++] = step.getName();
                }

               

                // Builds the next_steps select from the collected names and adds it to
                // list_step_form before preselection is applied.
                SelectInputCtrl ctrl =
                  UtilBean.dropDownCtrl(ctx, "next_steps",stNames, stArray,
                                    "", "", false);
                form.addCtrl(ctrl);

                // Preselection runs after the control is created and added to the form, and it
                // takes the step names gathered in selectedSteps. An empty array leaves nothing selected.
                ctrl.init((String [])selectedSteps.values().toArray(new String[0]));
                // Shows ten rows, sorts the options and fixes the width, so long step lists scroll
                // inside the dialog.
                ctrl.setSize(10);
                ctrl.setSorted( true);
                ctrl.setStyle( 2 );



                String str = "300 px ";
                ctrl.setWidth(str);

                // The title mixes localized labels with the step name and exit value. Both are
                // HTML-escaped because the title is rendered as markup.
                dialog_title = ctx.getMessage(ResourceList.WORKFLOW_INFO_SELECT_NEXT_STEPS_FOR).toString() +
                               " <font color='#c1ded1'> " +
                                ctx.getMessage(ResourceList.WORKFLOW_INFO_STEP_COLON).toString() + escapeHtml(step_name) +
                                ctx.getMessage(ResourceList.WORKFLOW_INFO_EXITVALUE).toString() + escapeHtml(exit_val) +
                                "</font";


                TableBean table = null;
                String children[] = new String[1];


                // A single-column table with the given title and one row that holds the select
                // control's HTML.
                table = new TableBean( fRequest,
                                       ctx,
                                       subMenu,
                                       dialog_title,
                                       1,
                                       null,
                                       null, "" );
                children[0] = ctrl.toString();
                table.addRow( children );
    
    // The table is printed before the form closes, so next_steps is inside list_step_form when the
    // submit handler reads it.
    out.println(table.displayTable());


                // The submit button targets list_step_form, whose onsubmit handler returns the
                // selection to the opener instead of posting.
                buttons.addButton( UtilBean.getSubmitButton(ctx,
                                                ctx.getImage( ResourceList.COMMON_IMAGE_COMMIT_BUTTON),
                                                "list_step_form",
                                                true,
                                                null) );

            out.write("\n\n<br>\n</form>\n");
            // The scroller and buttons are written after the form closes.
            out.print( ctx.getGUIContext().getLook().getScroller(subMenu, buttons) );
            out.write("\n");
            out.print( buttons );
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n\n<!-- start footer -->\n\n");
 } else {
            // Denied path: only a warning paragraph is shown. Validity is then reset to true so
            // the next request starts from a valid context.
            out.println( ctx.getGUIContext().getLook()
                           .startParagraph(subMenu, "Warning", -1));

            out.println("You do not have privilege to access this page.<br>");
            out.println( ctx.getGUIContext().getLook().endParagraph());

            ctx.setValid( true);
        } 

    // Body timing ends here, in both the valid and the denied case.
    ctx.getPerfLog().end( "Page::Body::" + ctx.getPageURL(subMenu) );


            // The client time is the time since initialTime, set when the page head was parsed.
            out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

// Stops the timer and adds the server time to the script string and to the per-page statistics.
// Any failure is only printed, so the footer still renders.
try {
    timer.stop();
    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";" );
    
    AustinPerformance.update( subMenu, timer.getDiff());

} catch (Throwable t ) {
	t.printStackTrace();
}

            out.write("\n// alert(sPerformance);\n</script>\n\n");
            // The look's bottom row closes the page before the body and html tags.
            out.println( ctx.getGUIContext().getLook().displayBottomRow(subMenu));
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
 catch (Throwable error)
{
    // The default error output is a script that moves the top window to the static error page.
    String tmp2 = 
      "<script language=\"JavaScript\">\n" +
      "top.document.location.href = \"" + common.menu.Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
      "</script>\n";
    try {

        // Only errors that are not AustinException are logged here.
        if (! (error instanceof common.error.AustinException))
            Logger.getLogger( "jsp.footer").error( "Not an AustinException", error);
    
        // When exception_visible is "true" and the context is Austin, the redirect is replaced by
        // a rendered stack trace.
        if ("true".equals(common.util.Configuration.getValue("exception_visible", "")) && (ctx.isAustin())) {
            CharArrayWriter caw = new CharArrayWriter(1000);
            PrintWriter pw = new PrintWriter(caw);
            error.printStackTrace(pw);
            tmp2 = UtilBean.showError(ctx, caw.toString());
            pw.close();
        }
        
    } catch (Throwable t) {
    } finally {
        // Whatever is in tmp2 is printed, even if building the detailed message failed.
        out.println( tmp2 );
    }
}
finally
{
    // The first cleanUp closes the request's database work. The performance log is then dumped
    // inside a transaction that is committed. A failure rolls back and is logged, and the final
    // cleanUp runs either way.
    try
    {
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end( "Page::" + ctx.getPageURL(subMenu) );

        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
    }
    catch (Throwable e)
    {
        ctx.getDBContext().rollback();
        e.printStackTrace();
        Logger.getLogger( "jsp.footer").error( "Performance: rollback", e);
    }
    finally
    {
        ctx.getDBContext().cleanUp();
    }
    // Undoes registerJSP. It sits in the finally block so the thread is unregistered on success
    // and on error.
    FuzaoThread.unregisterThread();
}

        


	// A forward URL left in the GUI context is followed after all output. The ctx null check
	// covers failures that happened before the context was set.
	if(ctx != null && ctx.getGUIContext() != null && ctx.getGUIContext().isJSPForwardSet() ) 
	{
		StringBuffer sbForwardParams = new StringBuffer("");
		HashMap map = ctx.getGUIContext().getJSPForwardParams();
		if ( (map != null) && (map.size() > 0) )
		{
			Iterator it = map.entrySet().iterator();
			int i = 0;
			String urlParameter = "";
			// Query parameters are appended unencoded: the first gets "?" and the rest get "&". A
			// map holding a=1 and b=2 gives "?a=1&b=2", in HashMap iteration order.
			while (it.hasNext())
			{
				Map.Entry e = (Map.Entry)it.next();
				String k = (String)e.getKey();
				String v = (String)e.getValue();
				if ( i == 0 )
				{
					urlParameter = "?" + k + "=" + v + "";
				}
				else
				{
					urlParameter = "&" + k + "=" + v + "";
				}
				sbForwardParams.append( urlParameter );
				i++;
			}
		}
		
		// The parameters' UTF-8 bytes are read back as ISO-8859-1, so each non-ASCII character
		// becomes one character per byte; é becomes two characters.
		String sResult = ctx.getGUIContext().getJSPForwardURL() + new String( sbForwardParams.toString().getBytes("UTF-8"), "ISO8859-1");
			
		// The forward URL is cleared before forwarding, so the next request through this context
		// does not forward again.
		ctx.getGUIContext().setJSPForwardURL( null );
		
        out.clear();
		pageContext.forward( sResult );
		return;
	}

            out.write("\n");
            out.write("\n");
            out.write("\n");
        } catch ( Throwable t) {
            // Output written before the failure is discarded where possible, and then the
            // container's page-exception handling takes over.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            // Runs on every path, including the early returns for login and forward: it releases
            // the tags and then the page context.
            while (!jspxTags.empty())
                ((Tag) jspxTags.pop()).release();
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }

}
