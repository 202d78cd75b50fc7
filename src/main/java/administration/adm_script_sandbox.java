/*
 * Serves an administration page where a signed-in user enters a script in an editor pane, posts it
 * back to the same page, and sees any compile errors, runtime error and captured output below the
 * form. Each request runs through _jspService. It gets or creates the session-scoped AustinContext
 * and forwards to the login page when the security context is invalid. Otherwise it checks page
 * access and writes the shared header, breadcrumb and session-timeout scripts. It then builds the
 * form and, when the editor holds text, compiles and runs that text inside a database transaction.
 * A finally block cleans up the database context and writes the performance log, and a forward
 * queued in the GUI context during the page is carried out last.
 */
package administration;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.interpreter.engine.Script;
import common.interpreter.engine.ScriptError;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;
import common.web.webobjects.Form;
import common.web.webobjects.JSEventHandler;
import common.web.webobjects.controls.EditorPaneCtrl;
import common.web.webobjects.controls.ExpressionBuilderCtrl;
import common.web.webobjects.controls.InputCtrl;

import java.beans.Beans;
import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspException;

public class adm_script_sandbox extends HttpJspBase {
    /**
     * Identifies this page to every ctx lookup (URL, id, title, menu, add and access flags), to
     * the activity log and to AustinPerformance. It is static and not final, so assigning it would
     * change all of these for every request.
     */
    static int subMenu = ResourceList.PAGE_OBJ_ADM_SCRIPT_SANDBOX;
	static final String cvsHeader  = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/administration/adm_script_sandbox.jsp#1 $";
	static final String cvsTagName = "$Name$";
    /**
     * Set once by the double-checked block at the top of _jspService; being static, it is shared
     * by all instances of this class.
     */
    private static boolean _jspx_inited = false;

    public final void _jspx_init() throws JspException {}

    /**
     * Replaces the five HTML-special characters with entities so that script text, errors and
     * output can be placed inside markup, e.g. "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;". All
     * other characters pass through unchanged.
     */
    private static String escapeHtml(String s) {
        // Capacity starts at the input length because entities only make the text longer. s must
        // not be null, since s.length() would throw; every caller here passes String.valueOf(...)
        // or a StringBuffer's toString().
        StringBuffer b = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&#39;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    /**
     * Handles every request to the page. The form posts back to this same URL, so one call both
     * shows the form and runs whatever script was posted with it.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
          throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;

        try {
            // Double-checked so that _jspx_init runs once even when the first requests arrive
            // together; the inner test repeats the outer one because another thread may have
            // finished the init while this one waited for the lock.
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
            // The page context is created with an 8192-byte buffer, and that buffer is what lets
            // out.clear() drop the text written so far before the login and queued forwards take
            // place.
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
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n");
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

// Tells browsers and proxies not to cache the response, so each visit fetches a fresh copy and
// shows results from the latest post rather than a stored page.
response.setHeader("Pragma","no-cache");
response.setHeader("Expires","-1");
response.setHeader("Cache-Control","no-cache");

            out.write("\n\n");
            out.write("\n\n");
             // Sets the content type again with the configured charset, matching the charset
             // declared in the meta tag of the head section.
             response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
            out.write("\n");
            AustinContext ctx = null;
   // Locks the session so two concurrent requests from one session cannot each create and store
   // their own context; the first request stores its context in session scope, and later requests
   // reuse it.
   synchronized ( session ) {
    ctx = (AustinContext) pageContext.getAttribute( "ctx",PageContext.SESSION_SCOPE );
    if ( ctx == null ) {
     try {
      ctx = (AustinContext)Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
     }
     catch (ClassNotFoundException exc) {
      // Rethrown as InstantiationException, which is not caught before the outermost Throwable
      // handler and ends in handlePageException.
      throw new InstantiationException(exc.getMessage());
     }
     catch (Exception exc) {
      throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
     }
     pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
   }
            out.write("\n");
 // trigo_login is taken from the request, with null as the default passed to checkString; when it
 // is non-null, the context is initialised from this request's parameters before the validity test
 // below.
 FuzaoRequest frequest = new FuzaoRequest(request); String trigo_login = StringUtils.checkString(frequest.getParameter("trigo_login"), null);

    if (null != trigo_login) {
        ctx.initializeContextFromRequest(frequest);
    }

    if (!ctx.getSecurityContext().isValid()) {
        // send to login page if session lost
        String targetURL = subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigo_login ? (frequest.getRequestURI() + "?" + frequest.getQueryString()) : null;
        ctx.getGUIContext().setJSPForwardURL(targetURL);
        out.write("\n");
 // The buffered whitespace is discarded before forwarding to the login page, and the method
 // returns so that nothing else is written.
 out.clear(); pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + ""); if (true) return; 
    } else {
        try {
            // Paired with FuzaoThread.unregisterThread in the finally block near the end, which
            // runs on every path through this branch.
            FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
            ctx.getPerfLog().reset();
            ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu) );

            // True only when the user lacks the "<pageId>__view" permission and this page is not
            // among the exempted ones (no-privilege, sign-out, effective company, renderer,
            // workflow step).
            boolean noAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                               subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                               !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId( ctx.getPageId(subMenu) + "__view" ) ) &&
                               subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
                               subMenu != ResourceList.PAGE_OBJ_RENDERER &&
                               subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                               subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

            boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
            // indexOf("HELP_") != 0 means the page id does not begin with "HELP_", so help pages
            // stay reachable. Marking ctx invalid does not stop the header from being written; it
            // only swaps the form in the body for a privilege warning.
            if ((noAccess || austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
                ctx.setValid(false);
            }

            ctx.getGUIContext().setCurrentSubMenu( subMenu );
            int companyId = ctx.getCompanyId();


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
            out.write("\n\n<!-- i18n_begin by dev_a, 2004-07-19 -->\n");
            out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by dev_a, 2004-07-19 -->\n\n");
            out.write("\n");
            out.write("\n");

	String fontStyle = "";
	// When the GB18030_enabled setting is "on", this inline font style is printed into the table
	// cell that the show() popup script builds.
	if(Configuration.getValue("GB18030_enabled", "off").equals("on"))
		fontStyle = "style=\"font-family:宋体-18030\"";

            out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
            // show() fills a popup with the selected option's text, shows it at zero size to
            // measure its scrollWidth, hides it, then shows it at that width near the mouse
            // offset.
            out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by dev_b, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
out.print(fontStyle);
            out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

   // Started here, so the server time reported in the footer leaves out the context, login and
   // access work done above.
   AustinTimer                      t = new AustinTimer();

// Splits the locale parameter on underscores into language, country and variant. For example,
// "en_US" gives "en", "US" and "", and a missing part stays "". StringTokenizer skips empty
// tokens, so "en__X" gives country "X".
if ( null != frequest.getParameter("locale") ) {
    String local = frequest.getParameter("locale");
    String lang = "";
    String country = "";
    String variant = "";
    StringTokenizer st = new StringTokenizer(local, "_");
    if (st.hasMoreTokens()) {
        lang = st.nextToken();
        if (st.hasMoreTokens()) {
            country = st.nextToken();
            if (st.hasMoreTokens()) {
               variant = st.nextToken();
            }
        }
    }
    ctx.getLocaleContext().setLocale(new Locale(lang,
						country,
						variant ));
}

        // Check if user is to be logged
if ( (ctx.getSecurityContext().getLogFlag() & 1) == 1 ) {
    // Reached only when bit 0 of the log flag is set: a flag of 3 gives 3 & 1 = 1 and logs the
    // visit, while a flag of 2 gives 0 and does not. Each logged row holds the user, a company,
    // this page's id and the current time.
    int logUserId = ctx.getSecurityContext().getUserId();
    int logCompanyId = 0;
    // For users for whom isAustin() is true, the company the page is working in is logged; for
    // other users, the company from their own security context is logged.
    if ( ctx.isAustin() ) {
        logCompanyId = companyId;
    } else {
        logCompanyId = ctx.getSecurityContext().getCompanyId();
    }
    GenSecLogUseractivity attribs = new GenSecLogUseractivity( logUserId,
	                                                           logCompanyId,
	                                                           subMenu,
	                                                           new Date() );
    GenSecLogUseractivityTable.insert( ctx, attribs );
}

        ctx.getLocalContext().setPage(subMenu);

        // Log guiHeader performance
        ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu) );

        // Check for change of look
if ( null != frequest.getParameter("display_look")) {
    // The look is rebuilt before its stylesheet is printed further down, so a new display_look
    // takes effect in this same response.
    ctx.getGUIContext().buildLook( frequest.getParameter("display_look") );
}


            out.write("\n\n<html ");
// Right-to-left locales get dir="RTL" on the html element so the whole page lays out from the
// right.
if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
            out.write(" dir=\"RTL\" ");
}
            out.write(">\n<head>\n<title>");
out.print( Tools.displayTitle(ctx,subMenu) );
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

    // Falls back to 1800 seconds. The warning fires one sixth of the timeout before expiry: with
    // 1800, checkInt is 300, the prompt comes after (1800 - 300) * 1000 = 1500000 ms, and the
    // message says 300 / 60 = 5 minutes.
    int sessionTimeout = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"),1800);

    // Warn the user x minutes before expiration
    // Warning interval is session_timeout / 6
    int checkInt = sessionTimeout / 6;

            out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
// The delay is converted to milliseconds for comparison with the browser's Date values; the same
// value is printed at each place a timer is scheduled.
out.print((sessionTimeout-checkInt)* 1000);
            out.write(")\n        {\n            if (window.confirm(\"");
out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {checkInt/60 + "" }) );
            out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((sessionTimeout-checkInt) * 1000);
            out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((sessionTimeout-checkInt)* 1000);
            // When a post happened more recently than the warning delay, the check is rescheduled
            // for just the time remaining, measured from the last post.
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((sessionTimeout-checkInt)* 1000);
            out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {checkInt/60 + "" }) );
            out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((sessionTimeout-checkInt)* 1000);
            out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((sessionTimeout-checkInt)* 1000);
            // The IE4 branch submits a hidden form into a hidden iframe to keep the session alive;
            // other browsers open a small popup window that asks the user and submits from inside
            // itself.
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((sessionTimeout-checkInt)* 1000);
            out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((sessionTimeout-checkInt)* 1000);
            out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
 out.print(UtilBean.getToolbarPos(ctx)); 
            out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    // Builds the breadcrumb as one table row. It starts with the current page's bold, unlinked
    // name and walks up the menu parents, putting each ancestor and a separator in front. For
    // menus A > B > C on page C, the result is A, separator, B, separator, C.
    StringBuffer strTree = new StringBuffer();
    StringBuffer tree1 = new StringBuffer();
    TopMenu2 parent = ctx.getMenu(subMenu);
    IColorScheme cs = ctx.getGUIContext().getColorScheme(parent.getColorSchemeName());
    strTree.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    tree1.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    tree1.append("<b><font color='#111111'>");
    tree1.append(parent.getMainPageName(ctx));
    tree1.append("</font></b></td>");
    while (parent.getParentMenu() != null) {
        parent = (TopMenu2)parent.getParentMenu();
        // The topmost menu, which has no parent, shows its own name; each lower ancestor shows the
        // name of its main page and links to that page's URL.
        String name1 = null == parent.getParentMenu() ?
                          parent.getName() :
                          parent.getMainPageName(ctx);
        StringBuffer tempSb = tree1;
        tree1 = new StringBuffer();
        tree1.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        tree1.append(ctx.getPageURL(parent.getMainPageId()));
        tree1.append("'><b><font color='#111111'>");
        tree1.append(name1);
        tree1.append("</font></b></a></td>");
        tree1.append("<td valign='middle'>" + cs.getSeparatorImgTag(ctx) + "</td>");
        // The crumbs built so far are appended after the new ancestor's cell, so the row always
        // reads from the root down to the current page.
        tree1.append(tempSb);
    }
    strTree.append(tree1);
    strTree.append("</tr></table>");

            out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
// Pages with the add flag are handed to the left frame's LastVisitedModule through addLink. Each
// frame level is checked for null first, so the script does nothing when the page is not inside
// the expected frameset. The link HTML is escaped for JavaScript because it sits in a
// single-quoted string.
if ( ctx.getPageAddFlag(subMenu) ) {
    String detail = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) +"\">"
                    + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" "
                    + "onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu)
                    + "</td></a>";
            out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print( ctx.getPageId(subMenu) );
            out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print( subMenu );
            out.write("', '");
out.print( StringUtils.escapeForJS(detail) );
            out.write("');\n           }\n        }\n    }\n");
}
            out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
 // The breadcrumb HTML is written into the parent window's path_of_active_page element, if that
 // element exists.
 out.print(strTree.toString()); 
            out.write("\";\n    }\n}\n\n</script>\n\n");
out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");
        // Write header
        ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
        ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));


        // Body start here
        // Write form
        if (!ctx.isValid()) {
            // Shown instead of the form when the access checks above marked the context invalid.
            out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
            out.println("You do not have privilege to access this page.<br>");
            out.println(ctx.getGUIContext().getLook().endParagraph());
            // The flag is reset because the context lives in the session; otherwise every later
            // page in the session would also show the warning.
            ctx.setValid( true );
        } else {

            out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
// The messages are escaped for JavaScript because they are printed inside double-quoted script
// strings.
out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
            out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
            out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
            out.write("\n\n\n");

	// The form holds three controls. The editor pane named "editor" supplies the script text that
	// is compiled and run below. The script_input pane supplies text for the script's "in" stream.
	// The expression builder can fill the editor.
	Form f = new Form(ctx, "sandbox");

	ExpressionBuilderCtrl builder = new ExpressionBuilderCtrl(ctx, "builder", "");
	f.addCtrl(builder);
	EditorPaneCtrl result = new EditorPaneCtrl(ctx, "editor", "");
	result.setRows(15);
	f.addCtrl(result);

	EditorPaneCtrl input = new EditorPaneCtrl(ctx, "script_input", "");
	input.setTitle(ctx.getMessage( ResourceList.CONSOLE_INFO_SCRIPT_INPUT_PANE).toString());
	input.setRows(4);
	f.addCtrl(input);


	// Registers a handler for the builder's event 2 that copies the builder's expression into the
	// editor pane.
	builder.addJSEventHandler(2,
	new JSEventHandler(result.setValueExp(builder.getValueExp())));

	// Runs after all three controls are added, so each one takes its value from the posted request
	// before any control is rendered or read.
	f.populateCtrls(frequest);

	// A one-column table with empty header arrays; each addRow below is a single cell holding one
	// control followed by its help text.
	TableBean t1 = new TableBean(frequest, ctx, ResourceList.PAGE_OBJ_ADM_SCRIPT_SANDBOX, ctx.getMessage(ResourceList.CATALOG_INFO_EDITOR).toString(), 1, Const.JAVA_LANG_STRING_EMPTY_ARRAY, Const.JAVA_LANG_STRING_EMPTY_ARRAY);
	t1.addRow(new String[] { builder.toString() });
	t1.addRow(new String[] { input.toString() + ctx.getMessage(ResourceList.CONSOLE_INFO_INPUT_BOUND).toString() });
	t1.addRow(new String[] { result.toString() + ctx.getMessage(ResourceList.CONSOLE_INFO_OUTPUT_SCRIPT_OBJECTS).toString() });

            out.write("\n\n<form name=sandbox method=post action=\"");
 out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_SCRIPT_SANDBOX) ); 
            out.write("\" onsubmit='return true'>\n");
out.print(t1.displayTable());
            out.write("\n\n<span id=result>\n");

	// The text to run comes from the editor pane. Null or empty text skips both compiling and
	// running, so a first visit shows only the form.
	String buf = ((InputCtrl)result).getValue();
	Script script = null;
	if (null != buf && buf.length() > 0) {
		StringReader in = new StringReader(buf);
		ArrayList errors = new ArrayList();
		try {
			// Compile problems are collected into errors as ScriptError entries, and getScript
			// reports a failure by throwing AustinException; script then stays null and nothing is
			// run.
			script = Script.getScript(ctx, in, false, errors);
		}
		catch (AustinException e) {
			out.println("<b>" + ctx.getMessage(ResourceList.CONSOLE_INFO_COMPILE_TIME_ERROR).toString() + ":</b><br><table border=1 width=\"100%\"><tr><td>");
			// Error text is HTML-escaped, because script source quoted in a message could
			// otherwise be read as markup.
			out.println(escapeHtml(String.valueOf(e)) + "<br>");
			ScriptError[] err = (ScriptError[])errors.toArray(new ScriptError[0]);
			for (int i = 0; i < err.length - 1; i++)
				out.println(escapeHtml(String.valueOf(err[i])) + "<br>");
			out.println("</td></tr></table>");
		}
	}

	if (null != script) {
		final StringBuffer sb = new StringBuffer();
		// Gives the running script its streams under the names out, in, err and wrn. PrintWriter
		// is created with autoflush, so each println is passed on at once.
		Map base = new HashMap();
		// script output is collected into sb
		base.put("out", new PrintWriter(new AdmScriptSandboxClosure(this, sb), true));
		// The script reads the script_input pane's text line by line, letting one posted form
		// carry both a script and its input data.
		base.put("in", new BufferedReader(new StringReader(((InputCtrl)input).getValue())));
		// err and wrn both go to Const.SYSTEM_ERR_PW rather than the page, so only what the script
		// writes to out shows up in the Output table.
		base.put("err", Const.SYSTEM_ERR_PW);
		base.put("wrn", Const.SYSTEM_ERR_PW);
		try {
			// The script's database work runs in one transaction that is committed only if run
			// returns normally. An AustinException rolls it back and is shown as a runtime error;
			// any other Throwable is not caught here and goes to the page-wide handler.
			ctx.getDBContext().useTransaction();
			ctx.getPerfLog().beginIteration("SandBox::Script::run");
			script.run(ctx, base);
			ctx.getPerfLog().endIteration("SandBox::Script::run");
			ctx.getDBContext().commit();
		}
		catch (AustinException e) {
			ctx.getDBContext().rollback();
			out.println("<b>" + ctx.getMessage(ResourceList.CONSOLE_INFO_RUNTIME_ERROR).toString() + ":</b><br><table border=1 width=\"100%\"><tr><td>");
			out.println(escapeHtml(String.valueOf(e)) + "<br>");
			out.println("</td></tr></table>");
		}
		// Printed after both success and a runtime error, so output written before a failure is
		// still shown, HTML-escaped inside a pre block.
		out.println("<br><b>" + ctx.getMessage(ResourceList.CONSOLE_INFO_OUTPUT).toString() + ":</b><br><table border=1 width=\"100%\"><tr><td>");
		out.println("<pre>" + escapeHtml(sb.toString()) + "</pre>");
		out.println("</td></tr></table>");
	}
	

            out.write("\n</span>\n\n");
 ButtonList bl = new ButtonList();
        // The Run button submits the sandbox form, which posts the editor and input panes back to
        // this page.
        bl.addButton(UtilBean.getSubmitButtonJS(ctx, 
                                          ctx.getMap( ResourceList.ADMINISTRATION_MAP_RUN_SCRIPT ),
                                          "onclick=\"document.sandbox.submit();return false;\"",
                                          true));
        out.println(ctx.getGUIContext().getLook().getScroller(subMenu, bl));

        out.println(bl.toString());
 
            out.write("\n\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n\n<!-- start footer -->\n\n");

        }

        // Body end here
        ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

            out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
// Stops the timer, adds the server time to the client timing script and records it per page. Any
// failure is only printed, so timing can never break the page.
try { t.stop(); out.println("sPerformance += \"[Server (ms): " + t.getDiff() + "]\";"); AustinPerformance.update( subMenu, t.getDiff() ); } catch ( Throwable t2 ) { t2.printStackTrace(); }
            out.write("\n// alert(sPerformance);\n</script>\n\n");
out.println( ctx.getGUIContext().getLook().displayBottomRow(subMenu) );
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

        } catch ( Throwable t1 ) {
            // The default error response is a script that sends the top window to the static error
            // page.
            String strError = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                              "</script>\n";

            try {
                if ( !( t1 instanceof AustinException ) ) {
                    // AustinException is not logged here; any other Throwable is logged to the
                    // jsp.footer logger with its stack trace.
                    Logger.getLogger( "jsp.footer" ).error( "Not an AustinException", t1 );
                }
                // The stack trace replaces the redirect only when the exception_visible setting is
                // "true" and ctx.isAustin() holds for the user.
                if ( "true".equals( Configuration.getValue( "exception_visible", "" ) ) &&  ctx.isAustin() ) {
                    CharArrayWriter charWriter = new CharArrayWriter( 1000 );
                    PrintWriter writer = new PrintWriter( charWriter );
                    t1.printStackTrace( writer );
                    strError = UtilBean.showError(ctx, charWriter.toString() );
                    writer.close();
                }
            } catch ( Throwable t19 ) {
                // ignored
            } finally {
                // Runs even if building the detailed error failed, in which case the default
                // redirect script is printed.
                out.println( strError );
            }
        } finally {
            try {
                // The page's database state is cleaned up first. The performance log is then
                // written in a transaction of its own, so the dump is committed apart from the
                // page's or script's work.
                ctx.getDBContext().cleanUp();
                ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                ctx.getDBContext().useTransaction();
                ctx.getPerfLog().dump();
                ctx.getDBContext().commit();
            } catch (Throwable t) {
                // If ending, dumping or committing the performance log fails, that transaction is
                // rolled back and the error is logged; cleanUp in the finally clause then runs
                // again either way.
                ctx.getDBContext().rollback();
                t.printStackTrace();
                Logger.getLogger("jsp.footer").error("Performance: rollback", t);
            } finally {
                ctx.getDBContext().cleanUp();
            }
            // Unregisters the thread that registerJSP recorded, on every path through this branch,
            // including errors.
            FuzaoThread.unregisterThread();
        }
        // Carries out a forward that code earlier in the page queued in the GUI context, after
        // cleanup, so the target page starts with released database state.
        if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {

            StringBuffer targetParams = new StringBuffer("");
            HashMap forwardParams = ctx.getGUIContext().getJSPForwardParams();
            if (null != forwardParams && forwardParams.size() > 0) {
                int idx = 0;
                Set es = forwardParams.entrySet();
                Iterator ei = es.iterator();
                while (ei.hasNext()) {
                    Map.Entry entry = (Map.Entry) ei.next();
                    String key = (String) entry.getKey();
                    String value = (String) entry.getValue();
                    // The first parameter is joined with "?" and the rest with "&", so entries a=1
                    // and b=2 give "?a=1&b=2"; the order follows HashMap iteration.
                    if (idx == 0) {
                        targetParams.append("?" + key + "=" + value + "");
                    } else {
                    	targetParams.append("&" + key + "=" + value + "");
                    }
                    ++idx;
                }
            }
            // The parameter string is encoded as UTF-8 bytes and then read back as ISO8859-1, one
            // character per byte. For example, a two-byte character such as "é" becomes two
            // characters in the forwarded URL.
            String targetURL = ctx.getGUIContext().getJSPForwardURL() + new String(targetParams.toString().getBytes("UTF-8"), "ISO8859-1");
            // The stored URL is cleared before forwarding so the next request on this session
            // context does not forward again.
            ctx.getGUIContext().setJSPForwardURL( null );
            out.clear();
            pageContext.forward(targetURL);
            if (true) return;
        }
    }


            out.write("\n");
            out.write("\n");
            out.write("\n");
        } catch (Throwable t) {
            // Drops any partly written page before handlePageException, so error output is not
            // mixed into half a page.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            // Returns the page context to the factory on every path, including the early returns
            // for the login and queued forwards.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
