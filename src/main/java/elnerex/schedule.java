/*
 * Serves an HTML page that lists every schedule of one job and carries out enable, disable or
 * delete on one selected schedule, posted back to the same page. Each request gets or creates the
 * session's AustinContext, forwards to the login page when the security context is invalid, and
 * checks page privilege. It logs user activity and writes the page head with session-timeout
 * script and a breadcrumb. The body then applies the requested action in its own transaction and
 * renders a job table, a schedule table with radio buttons, action buttons, and hidden forms
 * driven by client script. Finally it emits timing data and the footer, turns errors into a
 * redirect or stack trace, dumps the performance log in a separate transaction, and may forward to
 * a URL set on the GUI context.
 */
package elnerex;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ccd.scheduler.common.Job;
import com.ibm.ccd.scheduler.common.Schedule;
import com.ibm.ccd.scheduler.common.ScheduleStatus;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.ScheduleTypeEnum;
import common.error.AustinException;
import common.gendb.GenSchSccCompletedschedules;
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
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;
import common.web.webactions.gen.SchRunProgressForScheduleWA;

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
 * This page displays a list of all schedules for a particular job
 */
public class schedule extends HttpJspBase {

/**
 * Page id used everywhere on this page: for its URL, the privilege action name, menu highlighting,
 * the activity log, the breadcrumb and performance keys. It is static and not final, so every
 * request and instance reads the same value.
 */
static int subMenu = ResourceList.PAGE_OBJ_SCH_SCHEDULE_MAIN;
static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/scheduler/jsp/schedule.jsp#1 $";
static final String cvsTagName = "$Name$";
    /**
     * Static, so the one-time init at 83 runs once per class, not once per instance.
     */
    private static boolean _jspx_inited = false;

    /**
     * Empty hook; `_jspService` calls it once, guarded by `_jspx_inited`.
     */
    public final void _jspx_init() throws JspException {
    }

    /**
     * Handles one request from start to finish. The outer try (81) sends any Throwable to
     * handlePageException (814). The inner try (183) has its own error output and a finally that
     * cleans up the database and performance log. A later block can forward to another URL after
     * the whole page has been written.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
          throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;
        Stack _jspxTagObjects = new Stack();
        try {

            // The outer check avoids taking the lock once init has run. The inner check stops a
            // second thread that waited on the lock from running init again.
            if (_jspx_inited == false) {
                synchronized (this) {
                    if (_jspx_inited == false) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Asks for a session, an 8192-byte buffer and autoflush. Output stays buffered until
            // 8192 bytes build up, which lets the later `out.clear()` calls drop it before a
            // forward.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                        "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

// These first writes only fill the buffer, so the headers set at 128 and the content type set at
// 135 still reach the client.
out.write("<!--\n-- Example Works Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Works 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Example Works.\n-->\n\n");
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

                // Three no-cache headers make the browser fetch the list again after each action,
                // instead of showing a stale copy of the schedules.
                response.setHeader("Pragma", "no-cache");
                response.setHeader("Expires", "-1");
                response.setHeader("Cache-Control", "no-cache");

out.write("\n\n");
out.write("\n\n");

                // Replaces the ISO-8859-1 content type set at 92 with the charset from
                // `Const.CHARSET_VALUE`, which is also written into the meta tag at 303.
                response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

out.write("\n");

                AustinContext ctx = null;

                // Locking the session stops two concurrent requests of one session from each
                // creating a context, where one would overwrite the other's session attribute.
                synchronized(session) {
                	ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                	if (null == ctx) {
try {
    // Creates the context by class name through this class's loader. A missing class becomes an
    // InstantiationException and any other failure a ServletException; both reach the outer catch
    // at 810.
    ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
} catch (ClassNotFoundException exc) {
    throw new InstantiationException(exc.getMessage());
} catch (Exception exc) {
    throw new javax.servlet.ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
}

// Stored in session scope, so later requests of the same session reuse this context and all its
// sub-contexts.
pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                	}
                }

out.write("\n");

                /* If the user is requesting this JSP directly from the
                 * browser, then we will not have a context so we will need
                 * to initialize the context here.
                 */
                FuzaoRequest fuzaoReq = new FuzaoRequest(request);

                // A `trigo_login` parameter marks a direct request that carries its own login
                // data; only then is the context filled from the request before the validity check
                // at 169.
                String loginType = StringUtils.checkString(fuzaoReq.getParameter("trigo_login"), null);
                if (null != loginType) {
                	ctx.initializeContextFromRequest(fuzaoReq);
                }

                // An invalid security context sends the user to the login page. Nothing past this
                // block runs for that request.
                if (!ctx.getSecurityContext().isValid()) {

                	String returnURL2 = null;
                	// A return URL is kept only for the secure-invoker page or a request with
                	// `trigo_login`. Otherwise it is set to null, so the login page gets no
                	// forward target from this page.
                	if ( (ResourceList.PAGE_OBJ_SECURE_INVOKER == this.subMenu) || (null != loginType) ) {
                		returnURL2 = fuzaoReq.getRequestURI() + "?" + fuzaoReq.getQueryString();
                	}
                	ctx.getGUIContext().setJSPForwardURL(returnURL2);

                	out.write("\n");
                	// Clears the buffered output first, because `forward` needs a response with
                	// nothing sent yet; then `return` ends the request, leaving the outer finally
                	// to release the page context.
                	out.clear();
                	pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
                	return;
                }

                try {

                	// Registers this page URL with the current thread;
                	// `FuzaoThread.unregisterThread` at 771 in the matching finally undoes it.
                	FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

                    // Reset clears the session's performance log from earlier requests. The
                    // `Page::` section begun here is ended at 761 and then dumped at 762.
                    ctx.getPerfLog().reset();
                    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

                	/* First, we will set the valid flag to false if the current
                	 * user does not have privilege to access this page.
                	 */
                	boolean invalid = false;
                	boolean austinAllowed = true;
                	// The privilege check is skipped for the no-privilege and sign-out pages.
                	// Otherwise the user must hold the view action of this page, built as the page
                	// id plus `__view`: a page id `X` needs action `X__view`. Four page constants
                	// are exempt, which matters only if `subMenu` equals one of them.
                	if (   ( ResourceList.PAGE_OBJ_NO_PRIVILEGE != subMenu )
                		&& ( ResourceList.PAGE_OBJ_SIGN_OUT != subMenu ) )
                	{
                		if (   (!ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")))
                			&& ( ResourceList.PAGE_OBJ_ADM_EFF_COMPANY != subMenu )
                			&& ( ResourceList.PAGE_OBJ_RENDERER != subMenu )
                			&& ( ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP != subMenu )
                			&& ( ResourceList.PAGE_OBJ_SIGN_OUT != subMenu ) ) {
                			invalid = true;
                		}
                	}

                	// A page flagged for Austin users only is denied to anyone else, whatever
                	// their privileges.
                	if (   (ctx.getPageAustinOnlyFlag(subMenu))
                		&& (!ctx.isAustin()) ) {
                		austinAllowed = false;
                	}

                	// A page whose id starts with `HELP_` (indexOf 0 means prefix) is never marked
                	// invalid. The false flag is read at 395, which shows a warning instead of the
                	// body and then sets it true again.
                	if (   (   (invalid) || (!austinAllowed) )
                		&& (ctx.getPageId(subMenu).indexOf("HELP_") != 0) )
                    {
                    	ctx.setValid  (false);
                    }

                	/* Set current submenu so that it will be correctly highlighted
                	 * in the drop navigation.
                	 */
                	ctx.getGUIContext().setCurrentSubMenu(subMenu);

                	// Captured here for the activity-log branch at 285.
                	int currentCompanyId = ctx.getCompanyId();

out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("<!-- \n-- Example Works Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Works 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Works.\n--> \n");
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
out.write("\n\n<!-- i18n_begin by kwalker, 2004-07-19 -->\n");
out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by kwalker, 2004-07-19 -->\n\n");
out.write("\n");
out.write("\n");

                    // extra cell style for the GB18030 font
                    String fontStyle = "";
                    // Only the exact value `on` enables the extra font style; the default `off` or
                    // any other value leaves `fontStyle` empty. The style is inserted into the
                    // popup cell at 257.
                    if (Configuration.getValue("GB18030_enabled", "off").equals("on")) {
                        fontStyle = "style=\"font-family:\u5b8b\u4f53-18030\"";
                    }

out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
// Client function `show` puts the selected option's text in a popup. It shows the popup once at
// zero size to measure `scrollWidth`, hides it, then shows it at the event offset with that width
// and a height of 25.
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by mrossi, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
out.print(fontStyle);
out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

                	/* Performance timer */
                	AustinTimer at = new AustinTimer();

                    // a "locale" parameter has the form language_country_variant
                    if (null != fuzaoReq.getParameter("locale")) {
                        // Splits on underscores: `fr_CA` gives language `fr`, country `CA` and an
                        // empty variant, and `en` gives only a language. StringTokenizer skips
                        // empty tokens, so `_CA` yields language `CA` and an empty country.
                        String localeParam = fuzaoReq.getParameter("locale");
                        String country = "";
                        String language = "";
                        String variant = "";
                        StringTokenizer tokenizer = new StringTokenizer(localeParam, "_");
                        if (tokenizer.hasMoreTokens()) {
                            language = tokenizer.nextToken();
                            if (tokenizer.hasMoreTokens()) {
                                country = tokenizer.nextToken();
                                if (tokenizer.hasMoreTokens()) {
                                    variant = tokenizer.nextToken();
                                }
                            }
                        }
                        // The new locale affects the same request: the RTL check at 297 and the
                        // messages fetched afterwards use it.
                        ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
                    }

                	/* Log the user activity. */
                    if ((1 & ctx.getSecurityContext().getLogFlag()) == 1) {
                        int userId = ctx.getSecurityContext().getUserId();
                        // Austin users are logged under the current company from the context;
                        // other users are logged under the company of their security context.
                        int logCompanyId = ctx.isAustin() ? currentCompanyId : ctx.getSecurityContext().getCompanyId();
                        GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, logCompanyId, subMenu, new Date()));
                    }

                    // Records this page in the local context before the header section is timed.
                    ctx.getLocalContext().setPage(subMenu);
                    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

                    // A `display_look` parameter rebuilds the look before its stylesheet is
                    // written at 309, so the new look applies to this response.
                    if (null != fuzaoReq.getParameter("display_look")) {
                        ctx.getGUIContext().buildLook(fuzaoReq.getParameter("display_look"));
                    }

out.write("\n\n<html ");
// Right-to-left regions get `dir="RTL"` on the html element, based on the locale possibly changed
// at 279.
if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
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
                       out.print( ctx.getGUIContext().getLook().getStyleSheet() );
out.write("\n\n");
                       out.print( UtilBean.getAppFont(ctx) );
out.write("\n\n");

                        // The session limit is in seconds, with 1800 as the fallback.
                        int maxInactiveIntervalTime = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
                        // The warning window is one sixth of the limit. For 1800 that is 300, so
                        // the script warns after (1800 − 300) × 1000 = 1,500,000 ms, and the
                        // message says 300 / 60 = 5 minutes. Integer division truncates: a limit
                        // of 1000 gives 166 seconds, shown as 2 minutes.
                        int warnIntervalTime = maxInactiveIntervalTime / 6;

// `resetTrigoSessionIE4` compares the time since the last post with the threshold. Past it, a
// confirm submits the hidden `reset_session_form` to keep the server session alive and re-arms the
// timer. Before it, the timer is re-armed for the remaining milliseconds only.
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                        out.print((maxInactiveIntervalTime - warnIntervalTime) * 1000);
out.write(")\n        {\n            if (window.confirm(\"");
                        out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{""+(warnIntervalTime/60)} ));
out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
                        out.print((maxInactiveIntervalTime - warnIntervalTime) * 1000);
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
                        out.print((maxInactiveIntervalTime - warnIntervalTime) * 1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                        out.print((maxInactiveIntervalTime - warnIntervalTime) * 1000);
// The popup variant opens a small centered window, writes a form and a confirm script into it, and
// closes it. On confirm the popup submits its form and re-arms the opener's timer.
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
                        out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{""+(warnIntervalTime/60)} ));
// The final script picks the IE4 path, which writes a hidden iframe as the form target, or the
// popup path, and arms the first timer with the same threshold in both cases.
out.write( "\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", " +              ((maxInactiveIntervalTime - warnIntervalTime) * 1000) 
              + ");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", " +  ((maxInactiveIntervalTime - warnIntervalTime) * 1000) 
              + "-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", "
             + ((maxInactiveIntervalTime - warnIntervalTime) * 1000) + ");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", " +  ((maxInactiveIntervalTime - warnIntervalTime) * 1000) 
              + ");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");

                        /* Start generating the customizable images positioning code */
                         out.print( UtilBean.getToolbarPos(ctx) );

out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

                        // breadcrumb path: the current page last, each parent menu linked before it
                        StringBuffer div_text = new StringBuffer();
                        StringBuffer sb_col = new StringBuffer();
                        TopMenu2 toolbar_menu = ctx.getMenu(subMenu);
                        // The color scheme named by the page's menu supplies the separator image
                        // placed between breadcrumb entries.
                        IColorScheme colorScheme = ctx.getGUIContext().getColorScheme( toolbar_menu.getColorSchemeName() );
                           div_text.append(    "<table cellspacing=0 cellpadding=1 border=0> <tr> ");

// Starts with the current page's name as the last, unlinked cell, stretched to 100% width.
sb_col.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
sb_col.append("<b><font color='#111111'>");
sb_col.append(toolbar_menu.getMainPageName(ctx));
sb_col.append("</font></b></td>");

// Each pass prepends one linked parent cell and a separator to the cells built so far. For current
// page C under B under root A: first `[C]`, then `[B][sep][C]`, then `[A][sep][B][sep][C]`.
while (null != toolbar_menu.getParentMenu()) {
toolbar_menu = toolbar_menu.getParentMenu();
// The topmost menu, which has no parent, shows its own name; every other level shows its main page
// name.
String name = (null == toolbar_menu.getParentMenu()) ? toolbar_menu.getName(): toolbar_menu.getMainPageName(ctx);
StringBuffer previous_cols = sb_col;

sb_col = new StringBuffer();

sb_col.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
sb_col.append(ctx.getPageURL(toolbar_menu.getMainPageId()));
sb_col.append("'><b><font color='#111111'>");
sb_col.append(name);
sb_col.append("</font></b></a></td>");
sb_col.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
sb_col.append(previous_cols);
}

div_text.append(sb_col);
div_text.append("</tr></table>");
// This string is injected into the parent frame's `path_of_active_page` element at 387, when that
// element exists.
String div_text_string = div_text.toString();

out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

                       // Pages with the add flag push a link to themselves into the left frame's
                       // `LastVisitedModule`. The script walks `top.frames[0].frames[0].frames[0]`
                       // and checks each step for null, so it does nothing outside that frame
                       // layout. The link HTML is escaped for a JS string.
                       if ( ctx.getPageAddFlag(subMenu) ) {
                          String eventValue = new StringBuffer()
                              .append("<a class=popupMenu target=rightframe href=\"").append( ctx.getPageURL(subMenu) ).append("\">")
                              .append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">")
                              .append(ctx.getPageTitle(subMenu))
                              .append("</td></a>")
                              .toString();

out.write("\n   page_bookmark_mylinks_submenu_id = '"); out.print(ctx.getPageId( subMenu )); out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('"); out.print(subMenu); out.write("', '"); out.print(StringUtils.escapeForJS( eventValue )); out.write("');\n           }\n        }\n    }\n");

                       }

out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print(div_text_string);
out.write("\";\n    }\n}\n\n</script>\n\n");

                       // Writes the numeric page id and the page id string as hidden inputs on the
                       // page.
                       out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
                       out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

                       // Ends the header timing section and starts the body section; the body
                       // section ends at 697.
                       ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu)); ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

                        // Without privilege the user gets only a warning paragraph. Setting the
                        // flag back to true stops the next request in this session from starting
                        // out invalid.
                        if (!ctx.isValid()) {

out.println( ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1) );
out.println("You do not have privilege to access this page.<br>");
out.println( ctx.getGUIContext().getLook().endParagraph());

        ctx.setValid  (true);
                        }
        else {

// Defines a client object holding two localized, JS-escaped messages, for scripts that read
// `SMARTRENDERER`.
out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString() ));
out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString() ));
out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
out.write( "\n\n<script src=\"/js/tree.js\"></script>\n");


    int company_id = ctx.getCompanyId();
    int user_id = ctx.getSecurityContext().getUserId();

    // Missing or unknown values act like the default `-1`: only `delete`, `enable` and `disable`
    // change data, and anything else just lists the schedules.
    String doit = StringUtils.checkString(fuzaoReq.getParameter("doit"), "-1");

    int job_id = Checks.checkJobId(fuzaoReq.getParameter("job_id"));

    int sch_id = Checks.checkScheduleId(fuzaoReq.getParameter("sch_id"));

    // Each action runs in its own transaction: useTransaction, change, commit. An AustinException
    // rolls back and shows an error message. Other exceptions skip the listing and reach the catch
    // after 726.
    if ("delete".equals(doit))
    {
        try
        {
            ctx.getDBContext().useTransaction();
            
            Schedule.getById( ctx, sch_id ).delete();

            out.println( UtilBean.showResult(ctx, ctx.getMessage(ResourceList.SCHEDULER_INFO_SCHEDULE_DELETED_SUCCESSFULLY).toString() ) );
            ctx.getDBContext().commit();
        }
        catch (AustinException exception)
        {
            ctx.getDBContext().rollback();
            out.println( UtilBean.showResult(ctx, ctx.getMessage(ResourceList.SCHEDULER_INFO_ERROR_DELETING_SCHEDULE).toString() ) );
        }
    }
    else if ("enable".equals(doit))
    {
        try
        {
            ctx.getDBContext().useTransaction();
            
            Schedule schedule = Schedule.getById( ctx, sch_id );
            // Schedules of the IMMEDIATE type cannot be enabled, and the user is told so. The
            // transaction is still committed, though nothing changed.
            if ( ScheduleTypeEnum.IMMEDIATE_ENUM != schedule.getSchTypeEnum() )
            {
                // `E` enables and `D` (470) disables, the same letters `getEnabled` returns at
                // 567.
                Schedule.enableDisableSchedule( ctx, sch_id, 'E' );

                out.println( UtilBean.showResult(ctx, ctx.getMessage(ResourceList.SCHEDULER_INFO_SCHEDULE_ENABLED_SUCCESSFULLY).toString() ) );
            }
            else
            {
                out.println( UtilBean.showResult(ctx, ctx.getMessage(ResourceList.SCHEDULER_INFO_SCHEDULE_STATUS_CANNOT_BE_MODIFIED).toString() ) );
            }
            ctx.getDBContext().commit();
        }
        catch (AustinException exception)
        {
            ctx.getDBContext().rollback();
            out.println( UtilBean.showResult(ctx, ctx.getMessage(ResourceList.SCHEDULER_INFO_ERROR_ENABLING_SCHEDULE).toString() ) );
        }
    }
    else if ("disable".equals(doit))
    {
        try
        {
            ctx.getDBContext().useTransaction();

            // Unlike enable, disable is applied to any schedule type.
            Schedule.enableDisableSchedule( ctx, sch_id, 'D' );
            
            ctx.getDBContext().commit();

            out.println( UtilBean.showResult(ctx, ctx.getMessage(ResourceList.SCHEDULER_INFO_SCHEDULE_DISABLED_SUCCESSFULLY).toString() ) );
        }
        catch (AustinException exception)
        {
            ctx.getDBContext().rollback();
            out.println( UtilBean.showResult(ctx, ctx.getMessage(ResourceList.SCHEDULER_INFO_ERROR_DISABLING_SCHEDULE).toString() ) );
        }
    }

    // The first link comes from the request. `addNewLink` adds a link back to this page carrying
    // the current `job_id`, so pages opened from here can return to the same job's list.
    // `back_anchor_sch` feeds the edit and status forms; `back_anchor_sch_stat` feeds the change
    // form and the back button.
    BackLink back_anchor_sch_stat = new BackLink( fuzaoReq );
    BackLink back_anchor_sch = back_anchor_sch_stat.addNewLink(Tools.getURL(ctx, subMenu), ctx.getMessage(ResourceList.SCHEDULER_INFO_SCHEDULE_INFORMATION).toString(), new StringBuffer()
                                                                   .append("<input type=hidden name=job_id value=\"")
                                                                   .append(job_id)
                                                                   .append("\">")
                                                                   .toString()  );

    // Stays empty and is only passed to the scroller at 667.
    ButtonList list_buttons_for_scroller = new ButtonList();

    String title = ctx.getMessage(ResourceList.SCHEDULER_INFO_SCHEDULE_INFORMATION).toString();

    // Seven headers, matching the seven cells each row writes at indices 0 to 6 in the loop.
    String[] table1_header = new String[]
        {
            ctx.getMessage(ResourceList.SCHEDULER_INFO_SELECT).toString(),
            ctx.getMessage(ResourceList.SCHEDULER_INFO_CREATED_BY).toString(),
            ctx.getMessage(ResourceList.SCHEDULER_INFO_TYPE).toString(),
            ctx.getMessage(ResourceList.SCHEDULER_INFO_DESCRIPTION).toString(),
            ctx.getMessage(ResourceList.SCHEDULER_INFO_INFO).toString(),
            ctx.getMessage(ResourceList.SCHEDULER_INFO_NEXT_LAST_RUNNING_TIME).toString(),
            ctx.getMessage(ResourceList.SCHEDULER_INFO_COMPARE_PROGRESS_FOR_RUNS).toString(),
        };

    // The column count comes from the header array's length, so any new column needs both a header
    // here and a cell in the loop.
    TableBean table1 = new TableBean(fuzaoReq, ctx, subMenu, title, table1_header.length, table1_header,
                                     null,
                                    "");


    title = ctx.getMessage(ResourceList.SCHEDULER_INFO_JOBS_INFORMATION).toString();

    // Two columns: the job's creator and its description.
    String[] jobTable_header = new String[]
        {
            ctx.getMessage(ResourceList.SCHEDULER_INFO_CREATED_BY).toString(),
            ctx.getMessage(ResourceList.SCHEDULER_INFO_DESCRIPTION).toString()
        };

    TableBean jobTable = new TableBean(fuzaoReq, ctx, subMenu, title, jobTable_header.length, jobTable_header, null, null);


    // Index of the next row cell; reset to 0 for each schedule.
    int column = 0;

    try
    {
        // Any exception from here to 675, including an unknown job id, replaces the tables with
        // the generic message at 678. The hidden forms after it are still written.
        Job job = Job.getById( ctx, job_id );

        // the header arrays are reused as row buffers
        jobTable_header[0] = UtilBean.displayUser(ctx, job.getUserId());
        jobTable_header[1] = job.getDescription();

        jobTable.addRow(jobTable_header);

        // `R` marks a recurring job; only such jobs get the enable button at 623.
        boolean recurring = ( 'R' == job.getRecurring() );

        out.println( jobTable.displayTable() );
        out.println( "<p>" );

        // One row per schedule, with cells 0 to 6 filled in order.
        Schedule[] schedules = job.getSchedules();
        for (int i = 0; i < schedules.length; i++)
        {
                column = 0;

                boolean checked = false;

                // The schedule named by `sch_id` in the request is pre-selected, so after an
                // action the same schedule stays checked.
                if (schedules[i].getScheduleId() == sch_id) { checked = true; }

                // Cell 0 holds the radio plus a hidden `sch_type<id>` field with the type's
                // database code. `submit_update_schedule` reads that field to refuse schedules of
                // type `I`.
                table1_header[column++] = new StringBuffer()
                                             .append("<input type=radio name=sch_id value='")
                                             .append( schedules[i].getScheduleId() )
                                             .append("'")
                                             .append( checked ? " checked" : "" )
                                             .append(">")
                                             .append("<input type=hidden name=sch_type").append(schedules[i].getScheduleId())
                                             .append(" value='")
                                             .append( schedules[i].getSchTypeEnum().db )
                                             .append("'>")
                                             .toString();

                table1_header[column++] = UtilBean.displayUser(ctx, schedules[i].getUserId());

                table1_header[column++] = schedules[i].getSchTypeEnum().toString(ctx);

                table1_header[column++] = schedules[i].getDescription();

                table1_header[column++] = schedules[i].explainSchedule();

                // Enabled schedules show the next run time in cell 5. Disabled ones get a bold
                // disabled marker appended to cell 4 (`column - 1`), and cell 5 gets the
                // non-recurring text.
                if ( 'E' == ( schedules[i] ).getEnabled() )
                {
                    table1_header[column] = new StringBuffer()
                        .append(ctx.getMessage(ResourceList.SCHEDULER_INFO_NEXT_COLON).toString())
                        .append(ctx.getDateContext().formatDateAsUserSpecified(( schedules[i] ).getNextRunningTime(), true)).toString();
                }
                else
                {
                    StringBuffer sb = new StringBuffer();
                    table1_header[column-1] = sb.append(table1_header[column-1])
                        .append( "&nbsp;&nbsp; <b>(")
                        .append( ctx.getMessage(ResourceList.SCHEDULER_INFO_DISABLED).toString())
                        .append( ")</b>" )
                        .toString();

                    table1_header[column] = ctx.getMessage(ResourceList.SCHEDULER_INFO_NEXT_NON_RECURRING).toString();
                }

                // When a completed run exists, its start and end times are appended to cell 5,
                // each on a new line.
                GenSchSccCompletedschedules lastRun = ScheduleStatus.getLastRunByScheduleId(ctx, schedules[i].getScheduleId());

                if (null != lastRun)
                {
                    table1_header[column]  = new StringBuffer()
                        .append(table1_header[column])
                        .append("<br> ")
                        .append(ctx.getMessage(ResourceList.SCHEDULER_INFO_LAST_START).toString())
                        .append(ctx.getDateContext().formatDateAsUserSpecified(lastRun.getStartTime(), true)).toString();

                    table1_header[column]  = new StringBuffer()
                        .append(table1_header[column])
                        .append("<br> ")
                        .append(ctx.getMessage(ResourceList.SCHEDULER_INFO_LAST_END).toString())
                        .append(ctx.getDateContext().formatDateAsUserSpecified(lastRun.getCompletionTime(), true)).toString();
                }

                // Builds the per-schedule progress action from the job id, the schedule id and
                // `checkScheduleIndex(null)`; its submit control fills the last cell.
                SchRunProgressForScheduleWA getLast = new SchRunProgressForScheduleWA(ctx, job.getJobId(), schedules[i].getScheduleId(), Checks.checkScheduleIndex(null));
                // The pre-increment moves from cell 5 to cell 6, the seventh header.
                table1_header[++column] = getLast.getSubmit(true);

                table1.addRow(table1_header);
        } // end for loop
        
        
        
        // The selection form and buttons appear only when the job has at least one schedule;
        // otherwise a single message is shown.
        if ( schedules.length > 0 )
        {

            // The radios sit in `sch_sel_form`; the client functions at 689 read
            // `document.sch_sel_form.sch_id` from it.
            out.println(              "<form method=post name=sch_sel_form action='"
                            + Tools.getURL(ctx, subMenu)
                            + "'>" );
            out.println( table1.displayTable() );
            out.println(              "</form>" );

            ButtonList buttonlist = new ButtonList();

            // Button order: back, enable (recurring jobs only), disable, edit, view, delete. Each
            // onClick calls a client function and returns false so the button itself does not
            // submit.
            buttonlist.addButton(ctx, back_anchor_sch_stat);

            if ( (       recurring ) )
            {
                buttonlist.addButton( 
                          UtilBean.getSubmitButtonJS(ctx, 
                                   ctx.getImage(ResourceList.ALERTS_IMAGE_ALARM_ENABLED), ctx.getMessage(ResourceList.SCHEDULER_INFO_ENABLE_SELECTED_SCHEDULE).toString(),
                                   "onClick='submit_change_sch_form(\"enable\"); return false'", 
                                    true, null
                              )
                           );
            }


            buttonlist.addButton(
                          UtilBean.getSubmitButtonJS(ctx, 
                                   ctx.getImage(ResourceList.ALERTS_IMAGE_ALARM_DISABLED), ctx.getMessage(ResourceList.SCHEDULER_INFO_DISABLE_SELECTED_SCHEDULE).toString(),
                                   "onClick='submit_change_sch_form(\"disable\"); return false'", 
                                    true, null
                              )
                           );

            buttonlist.addButton(
                          UtilBean.getSubmitButtonJS(ctx, 
                                   ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON_LONG), ctx.getMessage(ResourceList.SCHEDULER_INFO_EDIT_SELECTED_SCHEDULE).toString(),
                                   "onClick='submit_update_schedule(); return false'", 
                                   true, null
                              )
                           );

            buttonlist.addButton(
                          UtilBean.getSubmitButtonJS(ctx, 
                                   ctx.getImage(ResourceList.COMMON_IMAGE_VIEW_BUTTON_LONG), ctx.getMessage(ResourceList.SCHEDULER_INFO_VIEW_SELECTED_SCHEDULE).toString(),
                                   "onClick='submit_schedule_status(); return false'", 
                                   true, null
                              )
                           );
                           
            buttonlist.addButton(
                          UtilBean.getSubmitButtonJS(ctx, 
                                   ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG), ctx.getMessage(ResourceList.SCHEDULER_INFO_DELETE_SELECTED_SCHEDULE).toString(),
                                   "onClick='submit_change_sch_form(\"delete\"); return false'", 
                                   true, null
                              )
                           );

            // The scroller gets the empty list from 490.
            out.println( ctx.getGUIContext().getLook().getScroller(subMenu, list_buttons_for_scroller ) );
            out.println( buttonlist.toString() );
        }
        else
        {
            out.println( ctx.getMessage(ResourceList.SCHEDULER_INFO_NO_SCHEDULE_INFORMATION_FOUND_FOR_JOBS).toString() );
        }

    }
    catch (Exception e)
    {
        // The error text replaces the tables, but processing goes on, so the forms and footer are
        // still written.
        out.println( ctx.getMessage(ResourceList.SCHEDULER_INFO_ERROR_PROCESSING).toString() );
    }

out.write("\n\n");
// Writes the form and script used by the progress actions of cell 6, carrying `back_anchor_sch`.
out.print( SchRunProgressForScheduleWA.getFormAndJS(ctx, back_anchor_sch ) );
// Three hidden forms start with an empty `sch_id` that the client functions fill in. The update
// form posts `edit=save` to the update page, the status form posts to the completed-status page,
// and the change form posts `job_id`, `sch_id` and `doit` back to this page.
out.write( "\n\n<form method=post name=update_schedule_form action=\"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_UPDATE_SCHEDULE )  + "\">\n<input type=hidden name=sch_id value=''>\n<input type=hidden name=edit value='save'>\n    ");
out.print( back_anchor_sch.getIntoForm() );
out.write( "\n</form>\n\n<form method=post name=schedule_status_form action=\"" + Tools.getURL( ctx, ResourceList.PAGE_OBJ_COMPLETE_STATUS )  + "\">\n     <input type=hidden name=sch_id value=''>\n    ");
out.print( back_anchor_sch.getIntoForm() );
out.write( "\n</form>\n\n<form  method=post name=change_sch_form action='" + Tools.getURL(ctx, subMenu) + "'>\n    <input type=hidden name=job_id value='" + job_id + "'>\n    <input type=hidden name=sch_id value=''>\n    <input type=hidden name=doit value=''>\n    ");
out.print( back_anchor_sch_stat.getIntoForm() );
// Each function shows an error when no radio is selected. `submit_change_sch_form` copies the
// action into `doit`, which the branches at 422 handle on the next request.
// `submit_update_schedule` also refuses type `I` schedules, using the hidden `sch_type` field.
out.write( "\n</form>\n\n<script language=\"JavaScript\">\n\nfunction submit_change_sch_form (doit) {\n    var f = document.change_sch_form;\n    var sel_radio = get_selected_radio(document.sch_sel_form.sch_id);\n    if (sel_radio == null) {\n        showError(\"" + ctx.getMessage(ResourceList.SCHEDULER_INFO_SELECT_SCHEDULE).toString() + "\");\n        return false;\n    }\n    else {\n        f.sch_id.value = sel_radio.value;\n        f.doit.value = doit;\n        f.submit();\n        return false;\n    }\n\n}\n\nfunction submit_update_schedule(id) {\n    var f = document.update_schedule_form;\n    var sel_radio = get_selected_radio(document.sch_sel_form.sch_id);\n    if (sel_radio == null) {\n        showError(\"" + ctx.getMessage(ResourceList.SCHEDULER_INFO_SELECT_SCHEDULE).toString() + "\");\n        return false;\n    }\n    var sel_type  = document.sch_sel_form.elements['sch_type' + sel_radio.value];\n    if (sel_type.value == 'I') {\n        showError( \"" + ctx.getMessage(ResourceList.SCHEDULER_INFO_CANNOT_EDIT_SCHEDULE).toString() + "\");\n        return false;\n    }\n    else {\n        f.sch_id.value = sel_radio.value;\n        f.submit();\n        return false;\n    }\n}\nfunction submit_schedule_status(id) {\n    var f = document.schedule_status_form;\n    var sel_radio = get_selected_radio(document.sch_sel_form.sch_id);\n    if (sel_radio == null) {\n        showError(\"" + ctx.getMessage(ResourceList.SCHEDULER_INFO_SELECT_SCHEDULE).toString() + "\");\n        return false;\n    }\n    else {\n        f.sch_id.value = sel_radio.value;\n        f.submit();\n        return false;\n    }\n}\n</script>\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");

        }

     ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

// Client time is measured from `initialTime`, set in the script written at 255.
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

// Stops the timer started at 263. Its difference is printed as server milliseconds and recorded
// per page. Any Throwable here is only printed, so the footer is still written.
try {
	at.stop();

out.println( "sPerformance += \"[Server (ms): " + at.getDiff() + "]\";" );
        AustinPerformance.update(subMenu, at.getDiff());

} catch (Throwable t) {
	t.printStackTrace();
}

out.write("\n// alert(sPerformance);\n</script>\n\n");

                       // The look writes the page's bottom row before the closing body tag.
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

                                    // redirect to the static error page unless the stack trace may be shown
                                    String sOut = 
                                        new StringBuffer()
                                            .append("<script language=\"JavaScript\">\n")
                                            .append("top.document.location.href = \"")
                                            .append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR))
                                            .append("\"\n")
                                            .append("</script>\n")
                                            .toString();
                                    // By default the output is a script that sends the top window
                                    // to the static error page. Throwables that are not
                                    // AustinExceptions are also logged.
                                    try {
                                 
           if (!(e instanceof AustinException)) {
               Logger.getLogger("jsp.footer").error("Not an AustinException", e);
           }
    
           // Only the exact value `true` and an Austin user replace the redirect with the full
           // stack trace. Anything thrown while building the output is swallowed, and the finally
           // writes whichever output was ready.
           if ("true".equals(Configuration.getValue("exception_visible", "")) && (ctx.isAustin())) {
               CharArrayWriter caw = new CharArrayWriter(1000);
               PrintWriter printWriter = new PrintWriter(caw);
               e.printStackTrace(printWriter);
     
               sOut = UtilBean.showError (ctx, caw.toString() );
               printWriter.close();
           }
                                    } catch (Throwable t) { } finally {
                               
                                    out.println(sOut);
           }
        } finally {
         // Runs for success and error alike. It cleans up the request's database state, closes the
         // `Page::` timing section, and writes the performance log in a fresh transaction. A
         // failure rolls that transaction back and is logged, and cleanup runs again either way.
         try {
             ctx.getDBContext().cleanUp();

            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction(); ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
		} catch(Throwable th) {
			ctx.getDBContext().rollback();
			th.printStackTrace();
			Logger.getLogger("jsp.footer").error("Performance: rollback", th);
		} finally {
            ctx.getDBContext().cleanUp();
		}
            // Pairs with `registerJSP` at 185 and runs even when the page body threw.
            FuzaoThread.unregisterThread();
        }

// A forward URL set on the GUI context during this request is followed after the page is rendered.
// For parameters a=1 and b=2 the suffix becomes `?a=1&b=2`, in HashMap iteration order, not
// insertion order.
if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
 // Create URL  with parameters: 
         StringBuffer parms_line = new StringBuffer("");
         
         HashMap parms = ctx.getGUIContext().getJSPForwardParams();
         if (null != parms && parms.size()>0) {

              int param_index = 0;
              for (Map.Entry p : (Set<Map.Entry>) parms.entrySet()) {
                  String key = (String)p.getKey();
                  String val = (String)p.getValue();
    
                  if (param_index == 0) {
                      parms_line.append("?" + key + "=" + val + "");
                  } else {
                      parms_line.append("&" + key + "=" + val + "");
                  }
                  
                  param_index++;
              }
         }
         
         // The query suffix's UTF-8 bytes are read back as ISO-8859-1. Each non-ASCII character
         // becomes one char per UTF-8 byte, so a two-byte character becomes two chars.
         String new_URL = ctx.getGUIContext().getJSPForwardURL() + new String(parms_line.toString().getBytes("UTF-8"), "ISO8859-1");

         // The forward URL is cleared before forwarding, so the next request of this session does
         // not forward again.
         ctx.getGUIContext().setJSPForwardURL(null);
         // Drops the page written so far. `clear` only works while nothing has been flushed, so
         // with more than the 8192-byte buffer already sent the forward cannot succeed.
         out.clear();
         
    pageContext.forward(new_URL);
         
    return;
}

out.write("\n");
out.write("\n");
out.write("\n");

            } catch (Throwable t) {
                // Discards any buffered partial page before the container's error handling writes
                // its own response.
                if ( out != null && out.getBufferSize() != 0 ) {
                    out.clearBuffer();
                }
                if ( pageContext != null ) pageContext.handlePageException(t);
            }
            finally {
                // Pops and releases any tag handlers on the stack, then returns the page context
                // to the factory. This also runs after the early returns at 180 and 803.
                while (!_jspxTagObjects.empty()) {
                    ((Tag) _jspxTagObjects.pop()).release();
                }
                if (_jspxFactory != null) {
                    _jspxFactory.releasePageContext(pageContext);
                }
            } // end of try-catch
        
        } // end _jspService()
        
       
    }
