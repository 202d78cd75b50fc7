/*
 * Renders a page that lists the current company's distributions and distribution groups with edit
 * and delete buttons, and handles delete requests posted back to itself. One service method gets
 * or creates a session-scoped context, checks authentication and page access, then writes in order
 * the page head, session keep-alive scripts, breadcrumb trail, body table and the hidden forms the
 * row buttons submit. Deletes named by the "doit" and "doitGroup" parameters run before the lists
 * are fetched, so the table shows the result. After the body, a finally block closes database and
 * timing work, then any forward stored in the GUI context replaces the output. Requests without a
 * valid security context are forwarded to the login page.
 */
package dalvetix;

import com.ibm.ccd.connectivity.common.Distribution;
import com.ibm.ccd.connectivity.common.DistributionGroup;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.enum_.gen.LocModeEnum;
import common.error.AustinException;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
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
import common.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

public class distribution_table extends HttpJspBase {


    /**
     * Page constant passed to every context call for this page: URL, title, menu, page id, access
     * check, activity log and timing. It is static and not final, so its value is shared by all
     * instances of this class.
     */
    static int subMenu = ResourceList.PAGE_OBJ_DISTRIBUTION_TABLE;
    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/connectivity/jsp/distribution_table.jsp#1 $";
    static final String cvsTagName = "$Name:  $";

    /**
     * Guards the one-time call to _jspx_init. The service method reads it, then checks it again
     * inside a lock before it sets it, so concurrent first requests run the init only once.
     */
    private static boolean _jspx_inited = false;

    /**
     * Called once, from the double-checked block in the service method, before the first request
     * is handled. Its body is empty, so that call does no work here.
     */
    public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
    }

    /**
     * Replaces the five HTML-special characters with entities so values from the database can be
     * placed in table cells and attributes as text. For example, a<b & 'c' becomes a&lt;b &amp;
     * &#39;c&#39;. A null input gives back null rather than an empty string.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        // The input length is only the starting capacity; the buffer grows when an entity longer
        // than one character is appended.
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
     * Handles one request from start to end. Authenticated requests get the whole page. Errors
     * inside the page body become a redirect script or a stack trace, and the database and timing
     * work is closed in a finally block. A forward stored in the GUI context is honoured once the
     * page is written. Other requests are forwarded to login. Any Throwable that escapes goes to
     * the page context's exception handler.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
            throws java.io.IOException, ServletException {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        javax.servlet.http.HttpSession session = null;
        javax.servlet.ServletContext application = null;
        javax.servlet.ServletConfig config = null;
        JspWriter out = null;
        Object page = this;
        // Tag handlers on this stack are released in the outer finally block, whether the request
        // ends normally or by an exception.
        java.util.Stack tags = new java.util.Stack();
        try {
            // Double-checked initialization: the first test avoids taking the lock on each
            // request, and the second test inside the lock stops two threads that both passed the
            // first test from both running the init.
            if (_jspx_inited == false) {
                synchronized (this) {
                    if (_jspx_inited == false) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            // Sets a first content type. The charset is set again further down to the configured
            // value, while the output is still buffered.
            response.setContentType("text/html;charset=ISO-8859-1");
            // The page context asks for a session, an 8192-byte buffer and auto-flush. The buffer
            // is what lets the later out.clear() calls throw away page output before a forward.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();


            out.write("<!--\n-- ExampleSoft Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright ExampleSoft Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with ExampleSoft Inc.\n-->\n\n");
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
        
	// These three headers stop browsers and proxies from caching the page. This is needed because
	// the same URL shows a different table after a delete posts back to it.
	response.setHeader("Pragma", "no-cache");	//HTTP 1.0

	response.setHeader("Expires", "-1");		//Prevents caching at the proxy server

	response.setHeader("Cache-Control", "no-cache");	//HTTP 1.1

            out.write("\n\n");
            out.write("\n\n");
            // Replaces the content type set above with the configured charset. Nothing has been
            // flushed yet, so the header can still change.
            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
            out.write("\n");

        // The context bean is looked up and, if absent, created while holding the session lock.
        // Two concurrent requests from one session therefore share one context instead of each
        // storing its own.
        common.context.AustinContext ctx = null;
        boolean ctx_jspx_th_online_getBeanFromContext_1_isNew = false;
        synchronized (session) {
            ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
            if (ctx == null) {
                ctx_jspx_th_online_getBeanFromContext_1_isNew = true;
                try {
                    // Beans.instantiate with this class's loader builds the context by class name.
                    // The new instance is then stored in session scope so later requests reuse it.
                    ctx = (common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
                } catch (ClassNotFoundException exc) {
                    // A missing class is rethrown as InstantiationException. Other failures are
                    // wrapped in ServletException. Both reach the outer catch and the page
                    // exception handler.
                    throw new InstantiationException(exc.getMessage());
                } catch (Exception exc) {
                    throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
                }

                pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
            }
        }
            out.write("\n");

            // Every request parameter below is read through this wrapper rather than from the raw
            // servlet request.
            FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

            // Null when the parameter is absent. It also decides below whether the request URL is
            // saved for return after login.
            String trigoLogin = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);

            // A login submission first rebuilds the context from the request, so the validity
            // check that follows sees the new credentials.
            if (null != trigoLogin) {
                ctx.initializeContextFromRequest(fuzaoRequest);
            }

            // Only a valid security context gets the page. Otherwise the else branch at the end
            // stores a return URL and forwards to the login page.
            if (((common.security.interfaces.ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
                try {
                    // Registers this thread with the page URL. The unregisterThread call in the
                    // finally block below undoes it even when the body fails.
                    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
                    // The performance log is reset for each request. The "Page::" entry begun here
                    // is ended in the finally block, so timings from earlier requests do not mix
                    // in.
                    ctx.getPerfLog().reset();
                    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
                    boolean noPrivilege = true;
                    boolean austinFlag = false;
                    // noPrivilege is true only when the user lacks the view action for this page
                    // and the page is none of the exempt pages listed. The action id is the page
                    // id plus "__view"; a page id of ABC checks ABC__view.
                    if (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                            && !((common.security.interfaces.ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
                            && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                            && subMenu != ResourceList.PAGE_OBJ_RENDERER
                            && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                            && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) {
                        noPrivilege = true;
                    } else {
                        noPrivilege = false;
                    }

                    // Set only when the page is marked for Austin users and the current user is
                    // not one.
                    austinFlag = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
                    boolean noAccess = false;

                    noAccess = noPrivilege || austinFlag;
                    // indexOf("HELP_") != 0 means the page id does not start with HELP_, so help
                    // pages are never marked invalid. Marking the context invalid makes the body
                    // print a warning instead of the table.
                    if (noAccess && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
                        ctx.setValid(false);
                    }

                    // Records this page as the current sub-menu in the GUI context.
                    ctx.getGUIContext().setCurrentSubMenu(subMenu);

                    // Kept for the activity log below, where it is the logged company for Austin
                    // users.
                    int cmpy_id = ctx.getCompanyId();
                    out.write("\n\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("<!-- \n-- ExampleSoft Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright ExampleSoft Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with ExampleSoft Inc.\n--> \n");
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
                    out.write("\n\n<!-- i18n_begin by tmorgan, 2004-07-19 -->\n");
                    out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by tmorgan, 2004-07-19 -->\n\n");
                    out.write("\n");
                    out.write("\n");
                    // Left empty unless the GB18030_enabled setting is exactly "on"; the default
                    // "off" leaves the popup cell without an extra font style.
                    String currentFontStyle = "";
                    if (Configuration.getValue("GB18030_enabled", "off").equals("on")) {
                        currentFontStyle = "style=\"font-family:宋体-18030\"";
                    }

                    // Records client load start time. The footer script subtracts it from the time
                    // at the end of parsing to report client milliseconds; the same variable is
                    // assigned again just below.
                    out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");

                    // The emitted show(obj) function puts the selected option text of a list into
                    // a popup. It first shows the popup at zero width to read scrollWidth, hides
                    // it, then shows it again at the event offsets with that measured width and a
                    // fixed height of 25.
                    out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by rkeller, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
                    out.print(currentFontStyle);
                    out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n");

                    out.write("\n<script>var initialTime = (new Date()).valueOf();</script>\n");

        // Server-side timer. It runs from here until it is stopped in the footer, so the reported
        // time covers header and body rendering.
        AustinTimer timer = new AustinTimer();

        // A locale parameter is split on underscores into language, country and variant; missing
        // parts stay empty. For example, fr_CA gives language fr, country CA and an empty variant.
        // StringTokenizer skips empty tokens, so _CA gives language CA.
        if (null != fuzaoRequest.getParameter("locale")) {
            String p_locale = fuzaoRequest.getParameter("locale");
            String p_language = ""; // default value for parameters
            String p_country = "";  // default value for parameters
            String p_variant = "";  // default value for parameters
            StringTokenizer st = new StringTokenizer(p_locale, "_");
            if (st.hasMoreTokens()) {
                p_language = st.nextToken();
                if (st.hasMoreTokens()) {
                    p_country = st.nextToken();
                    if (st.hasMoreTokens()) {
                        p_variant = st.nextToken();
                    }
                }
            }
            // The locale is changed before the html tag is written, so the right-to-left check
            // below and every localized message use the requested locale.
            ctx.getLocaleContext().setLocale(new java.util.Locale(p_language, p_country, p_variant));
        }
        // Bit 0 of the log flag turns on activity logging: a flag of 3 logs a row, a flag of 2
        // does not.
        int log_flag = ((common.security.interfaces.IUserData) ctx.getSecurityContext()).getLogFlag();
        if ((log_flag & 0x01) == 1) {
            int user_id = ((common.security.interfaces.IUserData) ctx.getSecurityContext()).getUserId();
            // Austin users are logged against the context's company id. Other users are logged
            // against the company in their own user data.
            int effcmp_id = cmpy_id;
            if (!ctx.isAustin()) {
                effcmp_id = ((common.security.interfaces.IUserData) ctx.getSecurityContext()).getCompanyId();
            }
            common.gendb.GenSecLogUseractivity e = new common.gendb.GenSecLogUseractivity(
                    user_id, effcmp_id, subMenu, new java.util.Date());
            // Inserts one activity row with user, company, page constant and the current time.
            common.gendb.GenSecLogUseractivityTable.insert(ctx, e);
        }
        // Records this page in the local context.
        ctx.getLocalContext().setPage(subMenu);
        // Header timing starts here and ends once the breadcrumb and hidden page inputs are
        // written. The body timing that follows is a separate entry.
        ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
        // A display_look parameter rebuilds the look before its stylesheet is printed in the head
        // below.
        if (null != fuzaoRequest.getParameter("display_look")) {
            ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
        }

        out.write("\n\n<html ");
        // Bidi locales get dir="RTL" on the html element, so the whole page lays out right to
        // left.
        if (common.util.LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
            out.write(" dir=\"RTL\" ");
        }
        out.write(">\n");
        out.write("<head>\n");
        out.write("<title>");
        out.print(common.menu.Tools.displayTitle(ctx, subMenu));
        out.write("</title>\n");
        out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
        out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
        out.print(Const.CHARSET_VALUE);
        out.write("\">\n\n");
        out.print(common.jspTools.UtilBean.getHeadFont());
        out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
        out.write("\n");
        out.write("<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n");
        out.write("<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n");
        out.write("<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n");
        out.write("\n");
        out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n");
        out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n");
        out.write("\n");
        out.write("<script>\n");
        out.write("function nyi() { alert('not yet implemented');}\n");
        out.write("Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n");
        out.write("//Menu.prototype.mouseHoverDisabled = true;\n");
        out.write("Menu.prototype.showTimeout = 250;\n");
        out.write("Menu.prototype.closeTimeout = 250;\n");
        out.write("</script>\n");
        out.write("\n\n");
        out.write("\n\n");
        out.print(ctx.getGUIContext().getLook().getStyleSheet());
        out.write("\n\n");
        out.print(common.jspTools.UtilBean.getAppFont(ctx));
        out.write("\n\n");

	// Session length in seconds, 1800 if the setting is missing or not a number. The warning comes
	// one sixth of that before the end: 1800 gives 300 seconds, so the scripts fire after
	// (1800-300)*1000 = 1500000 ms and the message says 300/60 = 5 minutes. The division is
	// integer division, so 100 seconds gives a 16-second warning shown as 0 minutes.
	int max_inactive = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);

	int warn_seconds = max_inactive / 6;

        out.write("\n");
        out.write("<script language=\"JavaScript\">\n");
        out.write("\n");
        out.write("\n");
        // Stores the load time on the client. Both reset functions measure elapsed time from this
        // value through getLastPostTime.
        out.write("    setLastPostTime();\n");

        // Emitted IE4 handler. When the threshold has passed and the user confirms, it submits the
        // hidden reset form into a hidden iframe and schedules itself for a full interval again.
        // When the threshold has not passed yet, it schedules itself for the time that remains.
        out.write("    function resetTrigoSessionIE4()\n");
        out.write("    {\n");
        out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
        out.write("        if (timeSinceLastPost >= ");
        out.print((max_inactive-warn_seconds)*1000);
        out.write(")\n");
        out.write("        {\n");
        out.write("            if (window.confirm(\"");
        out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,
			new Object[] {(warn_seconds/60)+""}) );
        out.write("\"))\n");
        out.write("            {\n");
        out.write("                var f = document.reset_session_form;\n");
        out.write("                f.submit();\n");
        out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((max_inactive-warn_seconds)*1000);
        out.write(");\n");
        out.write("            }\n");
        out.write("        }\n");
        out.write("        else\n");
        out.write("        {\n");
        out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((max_inactive-warn_seconds)*1000);
        out.write("-timeSinceLastPost);\n");
        out.write("        }\n");
        out.write("    }\n");
        out.write("\n");
        // Emitted handler for other browsers. Once the threshold has passed it opens a small
        // popup, writes a reset form and a confirm script into it, and closes it. On confirm, that
        // script submits the form and schedules this handler again through the opener window.
        out.write("    function resetTrigoSessionPopup(a) {\n");
        out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
        out.write("        if (timeSinceLastPost >= ");
        out.print((max_inactive-warn_seconds)*1000);
        out.write(")\n");
        out.write("        {\n");
        out.write("            h = 100;\n");
        out.write("            w = 100;\n");
        // Centers the 100-by-100 popup: an available height of 800 gives a top of (800-100)/2 =
        // 350. When the screen size is unknown it uses 0.
        out.write("            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n");
        out.write("            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n");
        out.write("            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n"); 
        out.write("                \n");
        out.write("            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n");
        out.write("            reset_session_window.document.writeln('<html><body>');\n");
        out.write("            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n");
        out.write("            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n");
        out.write("            reset_session_window.document.writeln('    if (window.confirm(\"");
        out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,
			new Object[] {(warn_seconds/60)+""}));
        out.write("\"))');\n");
        out.write("            reset_session_window.document.writeln('    {');\n");
        out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
        out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((max_inactive-warn_seconds)*1000);
        out.write(");');\n");
        out.write("            reset_session_window.document.writeln('    }');\n");
        out.write("            reset_session_window.document.writeln('<\\/script>');\n");
        out.write("            reset_session_window.document.writeln('</body></html>');\n");
        out.write("            reset_session_window.close();\n");
        out.write("        }\n");
        out.write("        else\n");
        out.write("        {\n");
        out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((max_inactive-warn_seconds)*1000);
        out.write("-timeSinceLastPost);\n");
        out.write("        }\n");
        out.write("    }\n");
        out.write("\n");
        // IE4 gets a hidden iframe and a form that targets it, so the session reset needs no
        // window; other browsers use the popup handler. Both first fire after the full warning
        // threshold.
        out.write("    if (IE4)\n");
        out.write("    {\n");
        out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
	out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
        out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
        out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((max_inactive-warn_seconds)*1000);
        out.write(");\n");
        out.write("    }\n");
        out.write("    else\n");
        out.write("    {\n");
        out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((max_inactive-warn_seconds)*1000);
        out.write(");\n");
        out.write("    }\n");
        out.write("</script>\n");
        out.write("\n");
        out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n");
        out.write("\n");
        // Writes the toolbar position markup for this user's context ahead of the dock bar script.
        out.print(common.jspTools.UtilBean.getToolbarPos(ctx));
        out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n");
        out.write("</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
                    // Builds the breadcrumb shown in the parent frame. It starts with the current
                    // page's name as plain text; each parent menu is then put in front as a linked
                    // cell followed by a separator image. For menus A, then B, then this page, the
                    // order is A, separator, B, separator, this page.
                    StringBuffer currentPathTrail = new StringBuffer("");
                    StringBuffer currentPathTrailEarly = new StringBuffer("");
                    // The page's own menu also supplies the color scheme whose separator image is
                    // placed between breadcrumb cells.
                    TopMenu2 tm = ctx.getMenu(subMenu);
                    IColorScheme pageColors = ctx.getGUIContext().getColorScheme(tm.getColorSchemeName());
                    currentPathTrail.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
                    currentPathTrailEarly.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
                    currentPathTrailEarly.append("<b><font color='#111111'>");
                    currentPathTrailEarly.append(tm.getMainPageName(ctx));
                    currentPathTrailEarly.append("</font></b>");
                    currentPathTrailEarly.append("</td>");
                    String mts = "";
                    // each parent menu is put in front of the trail built so far
                    while (tm.getParentMenu() != null) {
                        tm = tm.getParentMenu();
                        // The top menu, which has no parent, is labelled by its menu name. Menus
                        // in between are labelled by their main page name, and each links to its
                        // main page in the right frame.
                        if (null == tm.getParentMenu()) {
                            mts = tm.getName();
                        } else {
                            mts = tm.getMainPageName(ctx);
                        }
                        // Prepending is done by starting a new buffer and appending the old trail
                        // after the new cell. Appending a StringBuffer copies its characters, so
                        // the old buffer is not shared afterwards.
                        StringBuffer previousTrail = currentPathTrailEarly;
                        currentPathTrailEarly = new StringBuffer();
                        currentPathTrailEarly.append("<td valign='middle' nowrap style='font-size:7pt'>");
                        currentPathTrailEarly.append("<a target=rightframe href='");
                        currentPathTrailEarly.append(ctx.getPageURL(tm.getMainPageId()));
                        currentPathTrailEarly.append("'>");
                        currentPathTrailEarly.append("<b><font color='#111111'>");
                        currentPathTrailEarly.append(mts);
                        currentPathTrailEarly.append("</font></b></a></td>");
                        currentPathTrailEarly.append("<td valign='middle'>" + pageColors.getSeparatorImgTag(ctx) + "</td>");
                        currentPathTrailEarly.append(previousTrail);
                    }
                    // Wraps the cells in a single table row. Attributes in the trail are
                    // single-quoted, which lets the finished markup sit inside the double-quoted
                    // script string written below.
                    currentPathTrail.append(currentPathTrailEarly);
                    currentPathTrail.append("</tr></table>");
                    out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n");
                    out.write("<script language='JavaScript'>\n\n");
                    out.write("var page_bookmark_mylinks_extra = '';\n");
                    out.write("var page_bookmark_mylinks_title = '';\n");
                    out.write("var page_bookmark_mylinks_submenu_id = '';\n");
                    // Only pages with the add flag build a bookmark link and push it to the left
                    // frame. The script walks frames[0] three levels down and checks each step for
                    // null, so it does nothing when the page is not inside that frame layout.
                    String link = "";
                    if (ctx.getPageAddFlag(subMenu)) {
                        link = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) +
                                "\">" + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
                                ctx.getPageTitle(subMenu) + "</td></a>";
                        out.write("\n");
                        out.write("   page_bookmark_mylinks_submenu_id = '");
                        out.print(ctx.getPageId(subMenu));
                        out.write("';\n");
                        out.write("   var trigoframe = top.frames[0];\n");
                        out.write("    if (trigoframe != null)\n");
                        out.write("    {\n");
                        out.write("        var contentframe = trigoframe.frames[0];\n");
                        out.write("        if (contentframe != null)\n");
                        out.write("        {\n");
                        out.write("           var leftfrm = contentframe.frames[0];\n");
                        out.write("           if (leftfrm != null\n");
                        out.write("               && leftfrm.LastVisitedModule != null\n");
                        out.write("               && leftfrm.LastVisitedModule.instance != null)\n");
                        out.write("           {\n");
                        out.write("               leftfrm.LastVisitedModule.instance.addLink('");
                        out.print(subMenu);
                        out.write("', '");
                        // The link contains quotes and markup, so it is escaped for JavaScript
                        // before it is placed inside a single-quoted script string.
                        out.print(StringUtils.escapeForJS(link));
                        out.write("');\n");
                        out.write("           }\n");
                        out.write("        }\n");
                        out.write("    }\n");

                    }

                    out.write("\n\n");
                    out.write("if (window.parent)\n");
                    out.write("{\n");
                    out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
                    out.write("    {\n");
                    // Writes the breadcrumb into the parent document's path_of_active_page element
                    // when the parent window has one.
                    out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
                    out.print(currentPathTrail.toString());
                    out.write("\";\n");
                    out.write("    }\n");
                    out.write("}\n\n");
                    out.write("</script>\n");
                    out.write("\n");
                    // Hidden inputs with the numeric page constant and the page id string are
                    // written outside the forms.
                    out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
                    out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");
                    // Header timing ends here and body timing begins. The body entry is ended
                    // after the table or the warning, before the footer script.
                    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
                    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

                    // An invalid context gets only a warning paragraph. Validity is then set back
                    // to true on the session context, so the flag does not carry into the next
                    // request.
                    if (!ctx.isValid()) {
                        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
                        out.println("You do not have privilege to access this page.<br>");
                        out.println(ctx.getGUIContext().getLook().endParagraph());
                        ctx.setValid(true);

                    } else {
                        // Emits localized sync-failure and item-modified messages, escaped for
                        // JavaScript, as fields of a global SMARTRENDERER object.
                        out.write("\n\n<script>\n");
                        out.write("function smartrenderer()\n");
                        out.write("{\n");
                        out.write("  this.SYNC_FAIL_JS = \"");
                        out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
                        out.write("\";\n");
                        out.write("  this.ITEM_MODIFIED_JS = \"");
                        out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
                        out.write("\";\n");
                        out.write("  return this;\n");
                        out.write("}\n\n");
                        out.write("var  SMARTRENDERER = smartrenderer();\n");
                        out.write("</script>\n");
                        out.write("\n\n");

                        out.write("\n\n<script language=\"javascript\">\n");
                        // Emitted edit1 fills edit_form and posts it to the distribution page. An
                        // empty id sets sequence -1, which is how the New Distribution button
                        // calls it; an existing id sets sequence 3. The New button passes one
                        // argument, so distTypesPSV is undefined, undefined != null is false in
                        // JavaScript, and dist_types stays empty.
                        out.write("    function edit1(paramVal, distTypesPSV)\n");
                        out.write("    {\n");
                        out.write("        var edit_form;\n");
                        out.write("        edit_form= document.edit_form;\n");
                        out.write("        edit_form.selected_distribution_id.value = paramVal;\n");
                        out.write("        if(paramVal == \"\")\n");
                        out.write("            edit_form.sequence.value = '-1';\n");
                        out.write("        else\n");
                        out.write("            edit_form.sequence.value = '3';\n");
                        out.write("        if (distTypesPSV != null)\n");
                        out.write("        {\n");
                        out.write("            edit_form.dist_types.value=distTypesPSV;\n");
                        out.write("        }\n");
                        out.write("\n");
                        out.write("        edit_form.submit();\n");
                        out.write("    }\n");
                        out.write("\n");
                        // Emitted delete1 puts the id into delete_form and posts it back to this
                        // page only if the user confirms. The form's fixed doit=delete value
                        // starts the delete on the next request.
                        out.write("    function delete1(sdf)\n");
                        out.write("    {\n");
                        out.write("        var del_form;\n");
                        out.write("        del_form= document.delete_form;\n");
                        out.write("        del_form.selected_distribution_id.value = sdf;\n");
                        out.write("        if (!confirm(\"");
                        out.print(ctx.getMessage(ResourceList.DISTRIBUTION_INFO_DO_YOU_WANT_TO_DELETE_DISTRIBUTION).toString());
                        out.write("\"))\n");
                        out.write("        {\n");
                        out.write("            return;\n");
                        out.write("        }\n");
                        out.write("        del_form.submit();\n");
                        out.write("    }\n");
                        out.write("\n\n");

                        // Emitted editGroup posts edit_group_form to the group page: sequence -1
                        // for an empty id (the New Group button) and 2 for an existing group.
                        out.write("    function editGroup(groupId)\n");
                        out.write("    {\n");
                        out.write("        var edit_form;\n");
                        out.write("        edit_form= document.edit_group_form;\n");
                        out.write("        edit_form.groupId.value = groupId;\n");
                        out.write("        if(groupId == \"\")\n");
                        out.write("            edit_form.sequence.value = '-1';\n");
                        out.write("        else\n");
                        out.write("            edit_form.sequence.value = '2';\n");
                        out.write("\n");
                        out.write("        edit_form.submit();\n");
                        out.write("    }\n");
                        out.write("\n");
                        // Emitted deleteGroup asks for confirmation, then posts delete_group_form
                        // back here with doitGroup=deleteGroup and the group id.
                        out.write("    function deleteGroup(groupId)\n");
                        out.write("    {\n");
                        out.write("        var del_form;\n");
                        out.write("        del_form= document.delete_group_form;\n");
                        out.write("        del_form.selected_distribution_group_id.value = groupId;\n");
                        out.write("        if (!confirm(\"");
                        out.print(ctx.getMessage(ResourceList.DISTRIBUTION_INFO_DO_YOU_WANT_TO_DELETE_DISTRIBUTION_GROUP).toString());
                        out.write("\"))\n");
                        out.write("        {\n");
                        out.write("            return;\n");
                        out.write("        }\n");
                        out.write("        del_form.submit();\n");
                        out.write("    }\n");
                        out.write("</script>\n");
                        out.write("\n\n");

                        int selected_dir_id;
                        // Both ids are parsed by Checks.checkDistId on every request. Each one is
                        // used only when its action parameter asks for a delete.
                        selected_dir_id = Checks.checkDistId(fuzaoRequest.getParameter("selected_distribution_id"));

                        int selected_group_id;
                        selected_group_id = Checks.checkDistId(fuzaoRequest.getParameter("selected_distribution_group_id"));

                        String distribution_action;
                        String distribution_group_action;


                        // Missing action parameters default to "-1", which matches neither
                        // "delete" nor "deleteGroup", so a plain page view deletes nothing.
                        distribution_action = StringUtils.checkString(fuzaoRequest.getParameter("doit"), "-1");

                        distribution_group_action = StringUtils.checkString(fuzaoRequest.getParameter("doitGroup"), "-1");

                        // Deletes run before the lists are fetched below, so a removed
                        // distribution or group no longer appears in the table shown with the
                        // success message.
                        if (distribution_action.equals("delete")) {
                            Distribution.deleteById(ctx, selected_dir_id);
                            out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.DISTRIBUTION_INFO_COMMIT_SUCCESSFUL).toString()));
                        }

                        if (distribution_group_action.equals("deleteGroup")) {
                            DistributionGroup.deleteById(ctx, selected_group_id);
                            out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.DISTRIBUTION_INFO_COMMIT_SUCCESSFUL).toString()));
                        }

                        // bl holds the incoming back-link chain. bl_table_bean is bl with a link
                        // back to this console added; it goes into the edit forms so the edit
                        // pages can link back here.
                        ButtonList b = new ButtonList();
                        BackLink bl = new BackLink(fuzaoRequest);

                        BackLink bl_table_bean = bl.addNewLink(Tools.getURL(ctx, subMenu), " " + ctx.getMessage(ResourceList.DISTRIBUTION_INFO_ROUTING_CONSOLE).toString(), "");

                        // Distributions are read for the effective company in the user's security
                        // data; groups are read through the context alone.
                        Distribution[] pl = Distribution.getByCompany(ctx, ((common.security.interfaces.IUserData) ctx.getSecurityContext()).getEffCmpId());
                        DistributionGroup[] plg = DistributionGroup.getByCompany(ctx);
                        // Only when both lookups return null is the empty table with its no-routes
                        // message shown. If just one is null, the other still fills the table.
                        if (pl == null && plg == null) {
                            TableBean bt = new TableBean(null, ctx, subMenu, ctx.getMessage(ResourceList.DISTRIBUTION_INFO_ROUTING_CONSOLE).toString(),
                                    1, null, null);
                            bt.setMsgIfEmpty(ctx.getMessage(ResourceList.DISTRIBUTION_INFO_NO_DISTRIBUTION_ROUTES_AVAILABLE).toString());
                            out.println(bt.displayTable() + "<p>");
                        } else {

                            // Five columns: icon, name, type, attributes and controls. Sorting is
                            // set up for the first four with name, index 1, as the default sort,
                            // and the table is marked configurable.
                            String header[] = {"", ctx.getMessage(ResourceList.DISTRIBUTION_INFO_NAME).toString(), ctx.getMessage(ResourceList.DISTRIBUTION_INFO_TYPE).toString(), ctx.getMessage(ResourceList.DISTRIBUTION_INFO_ATTRIBUTES).toString(), ctx.getMessage(ResourceList.DISTRIBUTION_INFO_CONTROL).toString()};
                            boolean sortable[] = {false, true, true, false};
                            TableBean bt = new TableBean(fuzaoRequest, ctx, subMenu, ctx.getMessage(ResourceList.DISTRIBUTION_INFO_ROUTING_CONSOLE).toString(),
                                    header.length, header, null, "");

                            bt.setSortColumns(sortable);
                            bt.setConfigurable(true);
                            bt.setDefaultSortColumn(1);

                            Distribution pl_temp;
                            DistributionGroup plg_temp;
                            // One five-cell array is filled again for each row and passed to
                            // addRow.
                            String tableData[] = new String[5];
                            if (pl == null) {
                            } else {

                                for (int i = 0; i < pl.length; ++i) {
                                    pl_temp = pl[i];
                                    tableData[0] = ctx.getImageString(ResourceList.DISTRIBUTION_IMAGE_DISTRIBUTION_SINGLE_ICON, "center", 0);
                                    tableData[1] = escapeHtml(pl_temp.getName());
                                    // The stored type name is mapped to an enum. Its num picks
                                    // which distribution fields fill the attributes cell, and the
                                    // same fields stand for different things per type.
                                    common.enum_.Enum pt = LocModeEnum.getEnumFromDbName(pl_temp.getDistributionType());
                                    String html_text;
                                    // Type 0 or 4 shows user, host and path. Type 1 shows the
                                    // email. Type 2 shows hostname as URL and userid as content
                                    // type. Type 3 shows hostname, userid and email as catalog
                                    // name, upload type and file type. Type 5 shows path as the
                                    // script. Any other type gets an empty table.
                                    switch (pt.num) {

                                        case 0:
                                        case 4:
                                            html_text = "<table><tr>";
                                            html_text = html_text + "<td><b> " + ctx.getMessage(ResourceList.DISTRIBUTION_INFO_USER).toString() + " </b></td><td> " + escapeHtml(pl_temp.getUserid()) + "</td></tr>";
                                            html_text = html_text + "<tr><td> <b>" + ctx.getMessage(ResourceList.DISTRIBUTION_INFO_HOST).toString() + " </b></td><td> " + escapeHtml(pl_temp.getHostname()) + "</td></tr>";
                                            html_text = html_text + "<tr><td> <b>" + ctx.getMessage(ResourceList.DISTRIBUTION_INFO_PATH).toString() + " </b></td><td> " + escapeHtml(pl_temp.getPath()) + "</td></tr>";
                                            break;

                                        case 1:
                                            html_text = "<table><tr>";
                                            html_text = html_text + "<td><b>" + ctx.getMessage(ResourceList.DISTRIBUTION_INFO_EMAIL).toString() + "</b></td> <td>" + escapeHtml(pl_temp.getEmail()) + "</td></tr>";
                                            break;

                                        case 2:
                                            html_text = "<table><tr>";
                                            html_text = html_text + "<td><b>" + ctx.getMessage(ResourceList.DISTRIBUTION_INFO_URL).toString() + "</b></td> <td>" + escapeHtml(pl_temp.getHostname()) + "</td></tr>";
                                            html_text = html_text + "<td><b>" + ctx.getMessage(ResourceList.DISTRIBUTION_INFO_CONTENT_TYPE).toString() + "</b></td> <td>" + escapeHtml(pl_temp.getUserid()) + "</td></tr>";
                                            break;
                                        case 3:
                                            html_text = "<table><tr>";
                                            html_text = html_text + "<td><b>" + ctx.getMessage(ResourceList.DISTRIBUTION_INFO_CATALOG_NAME).toString() + "</b></td> <td>" + escapeHtml(pl_temp.getHostname()) + "</td></tr>";
                                            html_text = html_text + "<td><b>" + ctx.getMessage(ResourceList.DISTRIBUTION_INFO_UPLOAD_TYPE).toString() + "</b></td> <td>" + escapeHtml(pl_temp.getUserid()) + "</td></tr>";
                                            html_text = html_text + "<td><b>" + ctx.getMessage(ResourceList.DISTRIBUTION_INFO_FILE_TYPE).toString() + "</b></td> <td>" + escapeHtml(pl_temp.getEmail()) + "</td></tr>";
                                            break;
                                        case 5:
                                            html_text = "<table><tr>";
                                            html_text = html_text + "<td><b>" + ctx.getMessage(ResourceList.DISTRIBUTION_INFO_SCRIPT).toString() + "</b></td> <td>" + escapeHtml(pl_temp.getPath()) + "</td></tr>";
                                            break;
                                        default:
                                            html_text = "<table><tr>";
                                            html_text = html_text + "" + "";
                                            break;
                                    }

                                    // Every branch opens a table, so the closing tag is added once
                                    // here.
                                    html_text = html_text + "</table>";
                                    // The type column shows the enum's localized text, and the
                                    // attributes column shows the table built above.
                                    tableData[2] = pt.toString(ctx);
                                    tableData[3] = html_text;
                                    // psv stays empty unless the localized type text equals
                                    // "Incoming Ftp"; then the type's database name goes to edit1
                                    // and on to the dist_types field.
                                    String psv = "";
                                    if (pt.toString(ctx).equals("Incoming Ftp"))
                                        psv = pt.db;
                                    tableData[4] = "";
                                    // Staging-area distributions get no edit or delete buttons;
                                    // their control cell stays empty.
                                    if (!((common.enum_.Enum) LocModeEnum.STAGING_AREA_ENUM).db.equals(pl_temp.getDistributionType())) {
                                        tableData[4] += "<table border=0 cellspacing=0><tr><td>";
                                        // Each button's onclick passes the row's id as a quoted
                                        // string: id 42 with an empty psv gives edit1("42", "").
                                        // The handler returns false so the button itself submits
                                        // nothing.
                                        tableData[4] += UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON), "onclick='edit1(\"" + pl_temp.getDistributionId() + "\", \"" + psv + "\");return false;'", true, null);
                                        tableData[4] += "</td><td>";
                                        tableData[4] += UtilBean.getSubmitButtonJS(ctx,ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON), "onclick='delete1(\"" + pl_temp.getDistributionId() + "\");return false;'", true, null);
                                        tableData[4] += "</tr></table>";
                                    }
                                    bt.addRow(tableData);
                                }
                            }

                            if (plg != null) {
                                for (int i = 0; i < plg.length; ++i) {
                                    plg_temp = plg[i];
                                    // Group rows fill the same five columns differently: icon and
                                    // escaped name in the first, the literal "Group" in the name
                                    // column, member names in the type column, and both buttons in
                                    // the attributes column. The control column is left empty.
                                    tableData[0] = ctx.getImageString(ResourceList.DISTRIBUTION_IMAGE_DISTRIBUTION_GROUP_ICON, "center", 0) + "&nbsp; " + escapeHtml(plg_temp.getDistributionGroupName());
                                    tableData[1] = "Group";
                                    Distribution pl_list[] = plg_temp.getDistributions(ctx);
                                    String tmp_pl = "";
                                    // At most four member names are listed: a group with six
                                    // members shows its first four, each followed by a line break.
                                    for (int j = 0; j < pl_list.length && j < 4; j++) {
                                        tmp_pl += escapeHtml(pl_list[j].getName()) + "<br>";
                                    }
                                    tableData[2] = tmp_pl;
                                    tableData[4] = "";
                                    tableData[3] = UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON), "onclick='editGroup(\"" + plg_temp.getDistributionGroupId() + "\");return false;'", true, null) + " " + UtilBean.getSubmitButtonJS(ctx,ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON), "onclick='deleteGroup(\"" + plg_temp.getDistributionGroupId() + "\");return false;'", true, null);
                                    bt.addRow(tableData);

                                }

                            }
                            // Prints the table of distribution rows followed by group rows, with
                            // sorting as configured above.
                            out.println(bt.displayTable());
                        }
                        // New buttons call the edit handlers with an empty id, which makes them
                        // send sequence -1 to the edit pages.
                        b.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.CATALOG_MAP_NEW_DISTRIBUTION_GROUP), "onclick='editGroup(\"\");return false;'", true));
                        b.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.CATALOG_MAP_NEW_DISTRIBUTION), "onclick='edit1(\"\");return false;'", true));
                        // Adds a button for the back link this page was entered with.
                        b.addButton(ctx, bl);

                        // The look's scroller and the button bar are both printed from the same
                        // ButtonList.
                        out.println(ctx.getGUIContext().getLook().getScroller(subMenu, b));
                        out.println(b.display());

                        // edit_form posts to the distribution page and carries the back-link chain
                        // that ends at this console, so that page can return here.
                        out.write("\n\n<form method=post name=edit_form action=\"");
                        out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_DISTRIBUTION));
                        out.write("\" onSubmit='return true'>\n");
                        out.write("<input type=hidden name=sequence >\n");
                        out.write("<input type=hidden name=selected_distribution_id >\n");
                        out.write("<input type=hidden name=dist_types>\n");
                        out.print(bl_table_bean.getIntoForm());

                        out.write("\n");
                        out.write("</form>\n\n");
                        // delete_form posts back to this page. Its fixed doit value and the
                        // incoming back links keep the user's navigation the same after a delete.
                        out.write("<form method=post name=delete_form action=\"");
                        out.print(Tools.getURL(ctx, subMenu));
                        out.write("\" onSubmit='return true'>\n");
                        out.write("<input type=hidden name=selected_distribution_id >\n");
                        out.print(bl.getIntoForm());

                        out.write("\n");
                        out.write("<input type=hidden name=doit value=delete >\n");
                        out.write("</form>\n\n");
                        out.write("\n");
                        // edit_group_form posts to the group page and carries the same back link
                        // to this console as edit_form.
                        out.write("<form method=post name=edit_group_form action=\"");
                        out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_DISTRIBUTION_GROUP));
                        out.write("\" onSubmit='return true'>\n");
                        out.write("<input type=hidden name=sequence >\n");
                        out.write("<input type=hidden name=groupId >\n");
                        out.print(bl_table_bean.getIntoForm());

                        out.write("\n");
                        out.write("</form>\n\n");
                        // delete_group_form posts back here with the fixed doitGroup action and
                        // the incoming back links.
                        out.write("<form method=post name=delete_group_form action=\"");
                        out.print(Tools.getURL(ctx, subMenu));
                        out.write("\" onSubmit='return true'>\n");
                        out.write("<input type=hidden name=selected_distribution_group_id >\n");
                        out.print(bl.getIntoForm());

                        out.write("\n");
                        out.write("<input type=hidden name=doitGroup value=deleteGroup >\n");
                        out.write("</form>\n");

                        // Appends the form markup TableBean builds for this page after the table
                        // and the hidden forms.
                        out.print(TableBean.displayForm(ctx, fuzaoRequest, subMenu));

                        out.write("\n\n");
                        out.write("\n");
                        out.write("\n");
                        out.write("\n");
                        out.write("\n\n\n<!-- start footer -->\n\n");

                    }
                    // Body timing ends whether the table or the privilege warning was written.
                    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
                    // Emitted script computes client time from initialTime into sPerformance. The
                    // server time is appended by the next step.
                    out.write("\n\n<script>\nif (null != initialTime)\n");
                    out.write("{\n");
                    out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
                    out.write("}\n");

                    // The timer is stopped and the server milliseconds are appended to the script
                    // and stored per page. Any failure is printed and ignored, so the footer and
                    // closing tags are still written.
                    try {
                        timer.stop();
                        out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
                        AustinPerformance.update(subMenu, timer.getDiff());
                    } catch (Throwable err) {
                        err.printStackTrace();
                    }

                    out.write("\n// alert(sPerformance);\n");
                    out.write("</script>\n\n");

                    // The look's bottom row is written just before the body and html tags close.
                    out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));

                    out.write("       \n\n");
                    out.write("</body>\n");
                    out.write("</html>\n");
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
                } catch (Throwable err) {
                    // The default error output is a script that sends the top window to the static
                    // error page. It is printed in the finally clause even if building a better
                    // message fails.
                    String errScript = "<script language=\"JavaScript\">\n" +
                            "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                            "</script>\n";
                    try {
                        // Only errors that are not AustinException are logged here, under the
                        // jsp.footer logger.
                        if (!(err instanceof AustinException)) {
                            common.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", err);
                        }

                        // When the exception_visible setting is exactly "true" and the user is an
                        // Austin user, the redirect is replaced by the stack trace shown through
                        // UtilBean.showError. The writer's 1000 characters are a starting capacity
                        // only.
                        if ("true".equals(common.util.Configuration.getValue("exception_visible", ""))
                                && ctx.isAustin()) {
                            java.io.CharArrayWriter chWr = new java.io.CharArrayWriter(1000);
                            java.io.PrintWriter prWr = new java.io.PrintWriter(chWr);
                            err.printStackTrace(prWr);
                            errScript = UtilBean.showError(ctx, chWr.toString());
                            prWr.close();
                        }
                    } catch (Throwable err1) {
                        // failures while building the error message are ignored
                    } finally {
                        out.println(errScript);
                    }
                } finally {
                    // Runs whether the body succeeded or failed. The context is cleaned up and the
                    // page timing ended, then the performance log is dumped inside a transaction
                    // that is committed, or rolled back on any error, and cleaned up again.
                    try {
                        ctx.getDBContext().cleanUp();
                        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                        ctx.getDBContext().useTransaction();
                        ctx.getPerfLog().dump();
                        ctx.getDBContext().commit();
                    } catch (Throwable err) {
                        ctx.getDBContext().rollback();
                        err.printStackTrace();
                        common.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", err);
                    } finally {
                        ctx.getDBContext().cleanUp();
                    }
                    // Undoes the thread registration made when the page began, after all database
                    // work for the request is finished.
                    FuzaoThread.unregisterThread();
                }
                // A forward stored in the GUI context is followed once the page is done. Its
                // parameters become a query string, first with "?" and then with "&": entries a=1
                // and b=2 give ?a=1&b=2, in HashMap order, which is not fixed.
                if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
                    StringBuffer uriQueryString = new StringBuffer("");
                    HashMap jspForwardParams = ctx.getGUIContext().getJSPForwardParams();
                    if (null != jspForwardParams && jspForwardParams.size() > 0) {
                        int loopCount = 0;
                        for (Map.Entry e : (Set<Map.Entry>) jspForwardParams.entrySet()) {
                            String tmpKey = (String) e.getKey();
                            String tmpVal = (String) e.getValue();
                            if (loopCount == 0) {
                                uriQueryString.append("?" + tmpKey + "=" + tmpVal + "");
                            } else {
                                uriQueryString.append("&" + tmpKey + "=" + tmpVal + "");
                            }
                            loopCount++;
                        }
                    }
                    // The query string's UTF-8 bytes are read back as ISO8859-1 characters. ASCII
                    // passes through unchanged, while a character such as é becomes two
                    // characters, one per byte.
                    String fullJSPForwardURL = ctx.getGUIContext().getJSPForwardURL()
                            + new String(uriQueryString.toString().getBytes("UTF-8"), "ISO8859-1");
                    // The stored URL is cleared before forwarding so the next request on this
                    // session does not forward again. Buffered page output is thrown away so only
                    // the target's output is sent.
                    ctx.getGUIContext().setJSPForwardURL(null);
                    out.clear();
                    pageContext.forward(fullJSPForwardURL);
                    return;
                }
                out.write("\n");
                out.write("\n");
                out.write("\n");
            } else {
                // after login the user is sent back to this request
                String forwardURL = subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER && null == trigoLogin ? null
                        : fuzaoRequest.getRequestURI() + "?" + fuzaoRequest.getQueryString();
                ctx.getGUIContext().setJSPForwardURL(forwardURL);
                out.write("\n");
                out.clear();
                // Buffered output is cleared above so the login page's response replaces anything
                // written so far.
                pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
                return;
            }

    } catch (Throwable t) {
        // The buffer is cleared only when the writer is buffered, then the page context's
        // exception handler takes the error. A failure before the page context exists skips both
        // steps.
        if (out != null && out.getBufferSize() != 0)
            out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
    } finally {
        while (!tags.empty()) ((Tag) tags.pop()).release();
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
}
}
