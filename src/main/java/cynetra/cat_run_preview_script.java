/*
 * Serves the page on which a signed-in user chooses a catalog, a selection, a preview script and,
 * when needed, the script's input parameters, then opens a container preview in a new window. Each
 * request reuses or creates the session's "ctx" context and sends users without a valid security
 * context to the login page. It then checks page access, logs activity and writes the header, the
 * session-timeout scripts and the breadcrumb, and lets a SelectBeanManager render the selection
 * steps. A finally block cleans up the database context, commits the performance log and
 * unregisters the thread. Afterwards the request may be forwarded to a URL stored in the GUI
 * context.
 */
package cynetra;

import com.ibm.ccd.element.interfaces.IUnique;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.CatalogBean;
import common.austinBeans.DocBean;
import common.austinBeans.InputParamsDocBean;
import common.austinBeans.ScriptBean;
import common.austinBeans.SelectionBean;
import common.context.AustinContext;
import common.enum_.gen.DocAttrsEnum;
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
import common.selectBeans.BackLink;
import common.selectBeans.ISelectBean;
import common.selectBeans.SelectBeanManager;
import common.selectBeans.SelectCtg;
import common.selectBeans.SelectCtgSelection;
import common.selectBeans.SelectScript;
import common.selectBeans.SelectScriptInputParamsValues;
import common.util.ButtonList;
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
 * cat_run_preview_script.jsp
 * 
 **/

public class cat_run_preview_script extends HttpJspBase 
{

    /**
     * Page key for this servlet, shared by all requests. It is passed to the context to get the
     * page URL, id, title, menu and Austin-only flag, and it is used for the access check, the
     * activity log row and the performance statistics.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CAT_RUN_PREVIEW_SCRIPT;
    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/content/jsp/cat_run_preview_script.jsp#1 $";
    static final String cvsTagName = "$Name$";

    /**
     * Set once _jspx_init has run. _jspService tests it before and again inside a synchronized
     * block, so concurrent first requests call the init hook only once.
     */
    private static boolean _jspx_inited = false;

    public final void _jspx_init() throws JspException
    {
    }

    /**
     * The outer try sends any Throwable to pageContext.handlePageException after clearing the
     * buffer. Its finally releases pooled tags and the page context on every path, including the
     * early returns for the login and GUI forwards.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;

        // Tags pushed on this stack are popped and released in the outer finally block.
        Stack _jspx_iFilterStack = new Stack();



        try
        {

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
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Creates the page context with a session and an 8192-character auto-flushing buffer.
            // The later out.clear() and forward calls only drop output that is still held in this
            // buffer.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();





out.write("<!--\n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Acme Corp.\n-->\n\n");
out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
 
// These three headers stop browsers and proxies from caching the page, so every visit runs the
// login and access checks again.
response.setHeader("Pragma", "no-cache");
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache");
 
out.write("\n\n\n\n");
 
	// Replaces the content type set above with the configured charset, the same value later
	// written into the meta tag.
	response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
out.write("\n");
AustinContext ctx = null;

// Locking the session stops two concurrent requests from the same session from each creating a
// context and replacing the other's.
synchronized (session)
{
	ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
 
	if (ctx == null) //create an instance
	{
		try {
			// Any failure here ends in the outer catch and reaches handlePageException, so the
			// page body is never rendered without a context.
			ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
		} catch (ClassNotFoundException exc) {
			throw new java.lang.InstantiationException(exc.getMessage());
		} catch (Exception exc) {
			throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
		}
		pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);

	} //if bean doesn't exist
}

 
out.write('\n');
 		// handle the trigo_login request parameter
		FuzaoRequest fr = new FuzaoRequest(request);
		// trigo_login stays null unless the request carries that parameter, after normalisation by
		// StringUtils.checkString with a null default.
		String trigo_login = StringUtils.checkString(
		                               fr.getParameter("trigo_login"), null);
		//  only login with new user/password if new user/password is entered
		if (null != trigo_login)
		{
			// Rebuilds the session context from the request's parameters, so a login submitted to
			// this page takes effect before the validity check below.
			ctx.initializeContextFromRequest(fr);
		}

		 
		// send users without a valid session to the login page
		if (!ctx.getSecurityContext().isValid() )
		{
			// save the current URI so that after a valid login the user can come back to this page directly
			String jspForwardURL = null;
			// The current URI and query string are kept only for the secure-invoker page or a
			// login attempt. Otherwise null is stored, which clears any earlier return target.
			if (ResourceList.PAGE_OBJ_SECURE_INVOKER == cat_run_preview_script.subMenu || null != trigo_login)
			{
				jspForwardURL = fr.getRequestURI() + "?" + fr.getQueryString();
			}
			
			ctx.getGUIContext().setJSPForwardURL(jspForwardURL);
						
 
out.write("\n");

	// Discards everything buffered so far so that only the login page's output reaches the client.
	// The return that follows happens before the inner try, so only the outer finally runs.
	out.clear();
	pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");

	return;
 
		}  // direct to login page
 

  	// From here on, any Throwable is turned into a script that sends the browser to the error
  	// page. The inner finally always closes the database work and the performance log and
  	// unregisters the thread.
  	try
	{
	// Registers the page with the current thread. This is undone by FuzaoThread.unregisterThread
	// in the inner finally.
	FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
	// Clears earlier entries before opening the "Page::" span, which is closed just before the log
	// is dumped.
	ctx.getPerfLog().reset();
	ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
	
		// True when the user lacks the "<pageId>__view" object action and the page is not one of
		// the excluded ones. For page id "X", access is tested for "X__view".
		boolean checkValidFlag = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
					&& subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
					&& !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view"))
					&& subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
					&& subMenu != ResourceList.PAGE_OBJ_RENDERER
					&& subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
					&& subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
		// Also marks the page invalid when it is flagged Austin-only and the current user is not
		// an Austin user.
		boolean checkAustinValidFlag = (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());
		if(checkValidFlag || checkAustinValidFlag)
		{
		// help pages are always shown
			if(0!=ctx.getPageId(subMenu).indexOf("HELP_"))
				ctx.setValid(false);
		}

	ctx.getGUIContext().setCurrentSubMenu(subMenu);
	// Read once here and used as the company for Austin users in the activity log below.
	int companyId = ctx.getCompanyId();
 
out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Corp.\n--> \n");
out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
out.write("\n\n<!-- i18n_begin by jdoe, 2004-07-19 -->\n");
out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by jdoe, 2004-07-19 -->\n\n");
out.write("\n\n");
 
	String gbstfStyle = "";
	// Defaults to "off" when the setting is absent. Only the exact value "on" adds the font style
	// to the popup cell in the script below.
	if (Configuration.getValue("GB18030_enabled", "off").equals("on"))
	{
		gbstfStyle = "style=\"font-family:宋体-18030\"";
	} 

 
out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
// The popup script writes the chosen option's text into a hidden popup to measure its width, then
// shows it at that width next to the select element.
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by rroe, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
 out.print(gbstfStyle);
out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
// Server time is measured from here until austinTimer.stop() in the footer script.
AustinTimer austinTimer = new AustinTimer();
	
// Splits the parameter on "_" into language, country and variant. "en_US" gives ("en","US",""),
// "fr" gives ("fr","",""), and a fourth token is ignored. This runs before the header, so the
// direction and messages below already use the new locale.
if (null != fr.getParameter("locale"))
{
	String fullLocaleStr = fr.getParameter("locale");
	String countryStr = "";
	String languageStr = "";
	String variantStr = "";
	
	StringTokenizer st2 = new StringTokenizer(fullLocaleStr, "_");
	if (st2.hasMoreTokens())
	{
		languageStr = st2.nextToken();
		if (st2.hasMoreTokens())
		{
			countryStr = st2.nextToken();
			if (st2.hasMoreTokens())
			{
				variantStr = st2.nextToken();
			}
		}
	}
	ctx.getLocaleContext().setLocale(new Locale(languageStr, countryStr, variantStr));
}
	
// log the page even if the user is not valid (just means no permission to the page)
	if (1 == (1 & ctx.getSecurityContext().getLogFlag()))
	{
		int userId = ctx.getSecurityContext().getUserId();
		int aCompanyId;
		// Austin users are logged under the context's company id, and all other users under the
		// company of their security context.
		if (ctx.isAustin())
		{
			aCompanyId = companyId;
		} 
		else
		{
			aCompanyId = ctx.getSecurityContext().getCompanyId();
		} 
		Date theDate = new Date();
		GenSecLogUseractivityTable.insert(ctx, 
									 new GenSecLogUseractivity(userId, aCompanyId, subMenu, theDate));
	} 
	
	ctx.getLocalContext().setPage(subMenu);
	ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
	
	// Rebuilds the look from the request before its stylesheet and paragraph helpers are used
	// below.
	if (null != fr.getParameter("display_look"))
	{
		ctx.getGUIContext().buildLook(fr.getParameter("display_look"));
	} 
 
out.write("\n\n<html ");

	// Adds dir="RTL" for bidirectional locales, using the locale possibly just set from the
	// request.
	if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())){
 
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
 			// session timeout in seconds; the user is warned during the last sixth of it
			int maxInactiveInterval = StringUtils.checkInt(
										Configuration.getValue("max_inactive_interval"), 1800);
			final int seconds = 60;
			int leadTime = maxInactiveInterval / 6;
 
// resetTrigoSessionIE4 compares the time since the last post with the warning threshold. Once it
// is reached, a confirmed prompt submits a hidden form to /blank.jsp and checks again after the
// full threshold. Before that, it reschedules itself for the time still left.
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
 out.print((maxInactiveInterval - leadTime) * 1000);
 
out.write(")\n        {\n            if (window.confirm(\"");
 out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(leadTime / seconds) + ""})); 
 
out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
 out.print((maxInactiveInterval - leadTime) * 1000);
 
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
 out.print((maxInactiveInterval - leadTime) * 1000);
 
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
 out.print((maxInactiveInterval - leadTime) * 1000);
 
// Outside IE4, a small centred popup window writes its own form and confirm script. It submits
// from there, asks the opener to check again later, and then closes itself.
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
 out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(leadTime / seconds) + ""})); 
 
out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
 out.print((maxInactiveInterval - leadTime) * 1000);
 
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
 out.print((maxInactiveInterval - leadTime) * 1000);
 
// The IE4 branch first writes the hidden iframe and the form that resetTrigoSessionIE4 submits
// into. Each branch schedules only its own check function.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
 out.print((maxInactiveInterval - leadTime) * 1000);
 
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
 out.print((maxInactiveInterval - leadTime) * 1000);
 
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
 out.print(UtilBean.getToolbarPos(ctx)); 
 
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
 
	// breadcrumb path of the current page, built from the menu up to the top
	StringBuffer sb = new StringBuffer();
	StringBuffer sb1 = new StringBuffer();
	// Builds the breadcrumb right to left. It starts with the current page's bold, unlinked name,
	// and each loop step puts a parent link and a separator in front. For menus A > B > C the row
	// ends as A, separator, B, separator, C.
	TopMenu2 mm = ctx.getMenu(subMenu);
	IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(mm.getColorSchemeName());
	sb.append(	"<table cellspacing=0 cellpadding=1 border=0> <tr> ");
	sb1.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
	sb1.append("<b><font color='#111111'>");
	sb1.append(mm.getMainPageName(ctx));
	sb1.append("</font></b></td>");
	while (mm.getParentMenu() != null)
	{
	
		mm = mm.getParentMenu();
		// The topmost menu shows its own name, while intermediate menus show the name of their
		// main page.
		String linkName = (mm.getParentMenu() == null) ? mm.getName() : mm.getMainPageName(ctx);
		// Keeps the cells built so far, so that the new parent cell can be written before them.
		StringBuffer b1 = sb1;
		sb1 = new StringBuffer();
		sb1.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
		sb1.append(ctx.getPageURL(mm.getMainPageId()));
		sb1.append("'><b><font color='#111111'>");
		sb1.append(linkName);
		sb1.append("</font></b></a></td>");
		sb1.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
		sb1.append(b1);
	}
	sb.append(sb1);
	sb.append("</tr></table>");
	
 
out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
	// For pages that may be bookmarked, adds a link to the left frame's last-visited list. This is
	// reached through top.frames[0].frames[0].frames[0], and every level is checked for null
	// first.
	if (ctx.getPageAddFlag(subMenu)) {
		String link = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) +"\">" +
					"<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + 
					ctx.getPageTitle(subMenu) + "</td>"+ "</a>";
 
out.write("\n   page_bookmark_mylinks_submenu_id = '");
 out.print(ctx.getPageId(subMenu)); 
 
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
 out.print(subMenu); 
 
out.write("', '");
 // The link HTML contains quotes, so it is escaped before being placed inside a JavaScript string
 // literal.
 out.print(StringUtils.escapeForJS(link)); 
 
out.write("');\n           }\n        }\n    }\n");
 
	}
 
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
 // Sends the breadcrumb into the parent document's path_of_active_page element, if that element
 // exists.
 out.print(sb.toString()); 
 
out.write("\";\n    }\n}\n\n</script>\n\n");
 out.println(new StringBuffer().append("<input type=hidden name=pageId value='").append(subMenu).append("'>").toString()); 
 		out.println(new StringBuffer().append("<input type=hidden name=pageStr value='").append(ctx.getPageId(subMenu)).append("'>").toString());
		// Closes the header timing span and opens the body span, which is closed after either
		// branch below.
		ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
		ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
	
		// The context lives in the session, so the flag is reset after the warning to keep later
		// pages from inheriting it.
		if (!ctx.isValid()) { 
			out.println (ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning",-1));	
			out.println ("You do not have privilege to access this page.<br>"); 
			out.println (ctx.getGUIContext().getLook().endParagraph());
			
			ctx.setValid(true);
		}
		else 
		{
 
// Exposes localized sync-failure and item-modified messages to client scripts through the
// SMARTRENDERER object.
out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
 out.print( 
							StringUtils.escapeForJS(
								ctx.getMessage(
										ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString())); 
 
out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
 out.print( 
							StringUtils.escapeForJS(
								ctx.getMessage(
										ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString())); 
 
out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
 
	
out.write("\n\n\n\n\n");
	SelectionBean selection = SessionBeanBasket.getSelectionBean(ctx);
    CatalogBean ctgBean = SessionBeanBasket.getCtg(ctx);
    IUnique ctg = ctgBean.getBean(); 

	ScriptBean scriptBean = SessionBeanBasket.getScriptBean(ctx, 6);
	InputParamsDocBean inputParamsBean = SessionBeanBasket.getInputParamsDocBean(ctx);
	// The catalog list is restricted by the security object for the Catalog__run_preview_script
	// action.
	SelectCtg catalog = new SelectCtg(ctx, ctgBean, ctx.getSecurityContext().getSelectBeanSecurityObject(
			ObjectActionInfo.Catalog__run_preview_script));
	SelectCtgSelection dummyGroup = new SelectCtgSelection(ctx, ctgBean, selection);
	SelectScript script = new SelectScript(ctx, scriptBean, 1);
	// Once a catalog is chosen, only scripts whose catalog id attribute matches it are offered.
	if (ctg != null)
	script.filterByAttributes(new String[] { DocAttrsEnum.CATALOG_ID_ENUM.db }, 
                                     new String[] { ctg.getId() + "" });
	SelectScriptInputParamsValues scriptInputValues = new SelectScriptInputParamsValues(ctx, inputParamsBean);
	// The array order sets the step order. Index 3 is the input-parameter step hidden below, and
	// sbArray.length + 1 (5) is the step after the last bean.
	ISelectBean[]	sbArray = new ISelectBean[] {
			catalog, dummyGroup, script, scriptInputValues
	};

	ButtonList buttonList = new ButtonList();
  
	BackLink backLink = new BackLink(fr);
	buttonList.addButton(ctx, backLink);
	// Adds this page as an entry in the back-link list under the run-preview-script title.
	backLink.addNewLink(Tools.getURL(ctx, subMenu), 
											ctx.getMessage(ResourceList.CATALOG_INFO_RUN_CATALOG_PREVIEW_SCRIPT).toString(), "");
	

	// The manager reads the request to find the current step and to update the beans' selections.
	SelectBeanManager sbm = new SelectBeanManager(ctx, fr, subMenu, ctx.getMessage(ResourceList.CATALOG_INFO_RUN_CATALOG_PREVIEW_SCRIPT).toString(),
								"", false, sbArray);

	// Loads the chosen script's parameter definitions before rendering, so that the parameter step
	// matches that script.
	if (sbm.isBeanSelected(script)) {
		inputParamsBean.setForScript(ctx, scriptBean);
	}
	// Hides index 3 in sbArray, the input-parameter step, for scripts that need no input.
	if (!scriptBean.needInputParameters()) {
		// hide the input parameters bean (index 3 in sbArray)
		sbm.hideBean(3);
	}

	out.println(sbm.render(subMenu, 
	ctx.getMessage(ResourceList.CATALOG_INFO_CATALOG_PREVIEW).toString(), 
	"" +
		ctx.getMessage(ResourceList.CATALOG_INFO_LONG_MESSAGE).toString())); 
		
	// Shows the preview once the sequence has passed all four beans, or as soon as a script
	// without input parameters is chosen.
	if (sbm.isCurrentSequence(sbArray.length + 1) ||
				(sbm.isBeanSelected(script) && !scriptBean.needInputParameters())) {
		
		
		// build the container preview link
			int container_id = selection.getBean().getId();
			int ctg_id = ctg.getId();
			// Both beans are read as DocBeans to obtain the document paths that are passed to the
			// preview page.
			String script_path = 		( (DocBean)scriptBean).getPath();
			String input_params_path = ( (DocBean)inputParamsBean).getPath();
		
 
// Sets the empty form's action to the container-preview URL with the catalog, selection, script
// path and parameter path, then submits it. Because the form's target is _blank, the preview opens
// in a new window.
out.write("\n\n<script language=\"JavaScript\">\n\nfunction submit_preview_container_form()\n{\n    var f = document.preview_container_form;\n    f.action = '");
 out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CONTAINER_PREVIEW)); 
 
out.write("?catalog_id=");
 out.print(ctg_id); 
 
out.write("&selection_id=");
 out.print(container_id); 
 
out.write("&preview_script_path=");
 out.print(script_path); 
 
out.write("&input_params_path=");
 out.print(input_params_path); 
 
out.write("';\n    f.submit();\n    return false;\n}\n\n</script>\n\n           <form method=\"post\" name=preview_container_form\n");
 
out.write("\n                onsubmit='return true;' TARGET='_blank'>\n              </form>\n\n<table><tr><td>");
 out.print(ctx.getMessage(ResourceList.CATALOG_INFO_RUN_CATALOG_PREVIEW_SCRIPT).toString()); 
 
out.write("</td><td>\n\n\n");

		// The button calls submit_preview_container_form and returns false, so the click runs only
		// the script submission.
		out.println(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(
		    ResourceList.COMMON_IMAGE_PREVIEW_BUTTON),
		    ctx.getMessage(ResourceList.CATALOG_INFO_PREVIEW_IN_A_POPUP_WINDOW).toString(),
		    "onClick='submit_preview_container_form(); return false;'",
		    true,
		    null));
	
		
 
out.write("\n</td></tr></table>\n        ");
}
 
out.write("\n\n");
 // Writes the button list, which holds the back link built above.
 out.print(buttonList); 
 
out.write("\n\n\n\n\n");
out.write("\n\n\n<!-- start footer -->\n\n");

	}
		
	ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
 
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
 // Timer errors are only printed, so performance reporting never aborts the page. The server time
 // is shown in the client script and recorded per page by AustinPerformance.update.
 try {
	austinTimer.stop();
	
	out.println(new StringBuffer().append("sPerformance += \"[Server (ms): ").append(austinTimer.getDiff()).append("]\";").toString());
	AustinPerformance.update(subMenu, austinTimer.getDiff());
} catch (Throwable t) {
	t.printStackTrace();
}
 
out.write("\n// alert(sPerformance);\n</script>\n\n");
 

	out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));
 
out.write("       \n\n</body>\n</html>\n");
 
out.write("\n\n\n\n\n\n\n\n\n\n\n\n");

		}
	    catch (Throwable ae)
		{
			// By default the error output is a script that moves the top window to the static
			// error page.
			String redirection = "<script language=\"JavaScript\">\n" +
				    "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
				    "</script>\n";
		    
		    try
		    {
			    // Exceptions that are not AustinExceptions are also logged to "jsp.footer".
			    if (!(ae instanceof AustinException))
				{
					Logger logger = Logger.getLogger("jsp.footer");
					logger.error("Not an AustinException", ae);
			    }

				// The stack trace replaces the redirect only when exception_visible is exactly
				// "true" and the user is an Austin user.
				String exceptionVisibleString = Configuration.getValue("exception_visible", "");
				if ("true".equals(exceptionVisibleString) && ctx.isAustin()) {
	
			    	CharArrayWriter cw = new CharArrayWriter(1000);
			    	PrintWriter pw = new PrintWriter(cw);
			    	ae.printStackTrace(pw);
				    redirection = UtilBean.showError(ctx, cw.toString());
					pw.close();
		    	}
		    } 
		    catch(Throwable e) 
			{
				// ignore, the redirection is written anyway
		    }
		    finally
		    {
		    	// The chosen output is written even if building the stack trace or logging failed.
		    	out.println(redirection);
		    } 
		}
		finally
		{
			try
			{
				// Cleans up the page's database work first, then closes the page timing span and
				// dumps the performance log inside a new transaction and commits it. On failure
				// the transaction is rolled back and the error is logged, and cleanUp runs once
				// more either way.
				ctx.getDBContext().cleanUp();
				ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu) );
				ctx.getDBContext().useTransaction();
				ctx.getPerfLog().dump();
				ctx.getDBContext().commit();
			} 
			catch (Throwable t)
			{
				ctx.getDBContext().rollback();
				t.printStackTrace();
				Logger logger = Logger.getLogger("jsp.footer");
				logger.error("Performance: rollback", t);
			}
			finally
			{
				ctx.getDBContext().cleanUp();
			}
			// Matches registerJSP and runs after the database cleanup, whether or not that cleanup
			// succeeded.
			FuzaoThread.unregisterThread();
		}
			
		// process GUIContext
		if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
				StringBuffer paramAll = new StringBuffer("");
				// if parameter(s) set use them
				HashMap forwardParam = ctx.getGUIContext().getJSPForwardParams();
				if ((null != forwardParam) && (forwardParam.size() > 0)) {
					int counter = 0;
					java.util.Iterator keysIt = forwardParam.entrySet().iterator();

					while (keysIt.hasNext()) {
						Map.Entry entry = (Map.Entry) keysIt.next();
						String paramKey = (String) entry.getKey();
						String paramValue = (String) entry.getValue();
						if (counter == 0) {
							paramAll.append("?" + paramKey + "=" + paramValue + "");
						} else {
							paramAll.append("&" + paramKey + "=" + paramValue + "");
						}

						counter++;
					}
				}
				// The query string is encoded to UTF-8 bytes and read back as ISO-8859-1, so each
				// byte becomes one character. For example, "é" turns into two characters.
				String forwardURL = ctx.getGUIContext().getJSPForwardURL() + new String(paramAll.toString().getBytes("UTF-8"), "ISO8859-1");
				
				// reset the URL so it won't be used again
				ctx.getGUIContext().setJSPForwardURL(null);
 // Discards the buffered page so that only the target's output is sent to the client.
 out.clear(); 
pageContext.forward(forwardURL); 	
				return;
		}
	
 
out.write("\n");
 
out.write("\n");
 
out.write("\n");
 } 
 catch( Throwable throwable ) 
 {
	// Clears any buffered partial output before the page context handles the error.
	if( out != null && out.getBufferSize() != 0 )
		out.clearBuffer();
	if( pageContext != null ) pageContext.handlePageException( throwable );
} finally
{
    while (!_jspx_iFilterStack.empty()) {
        ((Tag)_jspx_iFilterStack.pop()).release();
    }
    if( _jspxFactory != null ) _jspxFactory.releasePageContext( pageContext );
}

}
}
