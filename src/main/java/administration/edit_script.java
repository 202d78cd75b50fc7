/*
 * Renders the script-editing administration page as a servlet. It fetches or creates the
 * session-scoped AustinContext, authenticates the user, checks view privilege, and then writes the
 * page head, the session-timeout script, the breadcrumb path and the body, with EditScriptHelper
 * producing the body content. The static subMenu page id keys every per-page lookup: URL, title,
 * id, menu, logging and timing. Performance-log sections wrap the whole page, the header and the
 * body, and the outer one is closed and dumped in a DB transaction from a finally block. A forward
 * URL left in the GUI context, set either by the login check or during rendering, makes the page
 * drop its buffered output and forward instead.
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
import common.jspTools.EditScriptHelper;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

/**
 * Single-page servlet whose only entry point is _jspService; all per-request state lives in its
 * locals or in the session-scoped context.
 */
public class edit_script extends HttpJspBase {

    /**
     * Page id for this page; every lookup below (page URL, string id, title, menu, add flag,
     * access check, activity log row, timing bucket) is keyed by it, so changing it makes the page
     * act as a different menu entry.
     */
    static int subMenu = ResourceList.PAGE_OBJ_EDIT_SCRIPT;
    static final java.lang.String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/administration/edit_script.jsp#1 $";
    static final java.lang.String cvsTagName = "$Name:  $";

    /**
     * Static, so it is shared by every request; once true, later requests skip the _jspx_init
     * call.
     */
    private static boolean _jspx_inited = false;

    /**
     * Empty initializer, reached only through the _jspx_inited guard in _jspService.
     */
    public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
    }

    /**
     * Handles one request. The context must be obtained and authenticated before anything reads
     * security data, output is buffered so out.clear can drop it before a forward, and the inner
     * finally closes the perf log and unregisters the thread even when rendering throws.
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
        javax.servlet.jsp.PageContext _jspx_page_context = null;
        // Emptied in the final finally, where each popped tag is released.
        Stack _jspx_TagStack = new Stack();


        try {
            // The flag is checked again inside the lock so that only the first request to get
            // there runs the init.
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
            // Requires a session and buffers 8192 characters with autoflush; the forward paths
            // below depend on that buffer to clear what was already written.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_page_context = pageContext;
            out.write("<!-- \n");
            out.write("-- IBM Confidential\n");
            out.write("-- OCO Source Materials\n");
            out.write("-- 5724-I68.\n");
            out.write("-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n");
            out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
            out.write("-- restricted by GSA ADP Schedule Contract with IBM Corp.\n");
            out.write("--> \n\n");
            out.write("\n");
            out.write("\n\n");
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

            // Forbid caching so each visit re-renders with the current privilege and session data.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");


            out.write("\n\n");
            out.write("\n\n");
            // Sets the content type again, this time with the configured charset value.
            response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);
            out.write("\n");
            common.context.AustinContext ctx = null;
            // Locking on the session makes look-up-or-create atomic, so two concurrent requests in
            // one session share a single AustinContext instead of each storing its own.
            synchronized (session) {
                ctx = (common.context.AustinContext) _jspx_page_context.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null) {
                    try {
                        ctx = (common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
                    } catch (ClassNotFoundException exc) {
                        // A missing class becomes a java.lang.InstantiationException and any other
                        // failure a ServletException; both reach the outer catch and
                        // handlePageException.
                        throw new InstantiationException(exc.getMessage());
                    } catch (Exception exc) {
                        throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
                    }
                    _jspx_page_context.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }
            out.write("\n");
            AustinContext fuz_ctx;
            fuz_ctx = null;
            FuzaoRequest fuz_req;
            String fuz_remote = null;
            fuz_req = null;
            // Wraps the raw request; every parameter below is read through this wrapper.
            fuz_req = new FuzaoRequest(request);
            // A trigo_login parameter that checkString does not reduce to null re-initializes the
            // context from the request, and fuz_remote stays non-null so a failed authentication
            // below keeps the URL to return to.
            if ((fuz_remote = StringUtils.checkString(fuz_req.getParameter("trigo_login"), null)) != null) {
                ctx.initializeContextFromRequest(fuz_req);
            }
            fuz_ctx = ctx;

            ISecurityAuthenticationHandler auth_handler = null;
            auth_handler = ((ISecurityAuthenticationHandler) fuz_ctx.getSecurityContext());
            // Unauthenticated users are forwarded to the login page. The return URL (request URI
            // plus "?" plus query string) is recorded only for the secure-invoker page or a
            // trigo_login request; otherwise null is stored, which clears any earlier value.
            if (!auth_handler.isValid()) {
                String fuz_forward_url = null;
                if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != fuz_remote) {
                    fuz_forward_url = new StringBuffer().append(((HttpServletRequest) fuz_req).getRequestURI()).append("?").append(((HttpServletRequest) fuz_req).getQueryString()).toString();
                }
                fuz_ctx.getGUIContext().setJSPForwardURL(fuz_forward_url);
                out.write("\n");
                // Clears the buffered preamble so the forward starts from an empty response. The
                // return skips all rendering, and the outer finally still releases the page
                // context.
                out.clear();
                pageContext.forward(new StringBuffer().append(common.menu.Tools.getURL(fuz_ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)).append("").toString());
                return;
            }
            try {
                // Registers the page URL for this thread; unregisterThread in the finally below
                // undoes this whether or not rendering succeeds.
                FuzaoThread.registerJSP(fuz_ctx.getPageURL(subMenu));
                // Resets the log and opens the outermost Page:: section; the nested Header and
                // Body sections open and close inside it, and it is ended and dumped in the
                // finally.
                fuz_ctx.getPerfLog().reset();
                fuz_ctx.getPerfLog().begin(new StringBuffer().append("Page::").append(fuz_ctx.getPageURL(subMenu)).toString());

                ISecurityAccessHandler access_handler = null;
                access_handler = ((ISecurityAccessHandler) fuz_ctx.getSecurityContext());


                // True only when the page is not one of the exempt ids and the user lacks the
                // "<pageId>__view" action. The first two exclusions short-circuit before
                // hasAccess, so no privilege lookup is made for the no-privilege and sign-out
                // pages.
                boolean no_access_flag = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                        subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                        access_handler.hasAccess(ObjectActionInfo.getObjectActionId(new StringBuffer().append(fuz_ctx.getPageId(subMenu)).append("__view").toString())) == false &&
                        subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
                        subMenu != ResourceList.PAGE_OBJ_RENDERER &&
                        subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                        subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

                // Set when the page is marked for isAustin contexts only and the current context
                // is not one.
                boolean austin_only_flag = ctx.getPageAustinOnlyFlag(subMenu) && ctx.isAustin() == false;

                // Page ids starting with HELP_ (indexOf returns 0) are never invalidated. Any
                // other page failing either check is marked invalid and later shows the warning
                // instead of its body.
                if ((no_access_flag == true || austin_only_flag == true) &&
                        fuz_ctx.getPageId(subMenu).indexOf("HELP_") != 0) //HelpSystem exception
                {
                    fuz_ctx.setValid(false);
                }

                fuz_ctx.getGUIContext().setCurrentSubMenu(subMenu);
                // The company id is read once here and used only as the logged company for
                // isAustin contexts.
                int company_id = fuz_ctx.getCompanyId();

                out.write("\n\n");
                out.write("\n");
                out.write("\n");
                out.write("<!-- \n");
                out.write("-- IBM Confidential\n");
                out.write("-- OCO Source Materials\n");
                out.write("-- 5724-I68.\n");
                out.write("-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n");
                out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
                out.write("-- restricted by GSA ADP Schedule Contract with IBM Corp.\n");
                out.write("--> \n");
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
                out.write("\n<!-- i18n_begin by asmith, 2004-07-19 -->\n");

                out.write("\n");
                out.write("<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n");
                out.write("<!-- i18n_end by asmith, 2004-07-19 -->\n\n");
                out.write("\n");
                out.write("\n");
                // Empty unless GB18030_enabled is "on", in which case the popup cell below gets a
                // font-family style. A missing setting or any other value leaves it off.
                java.lang.String i18nLabelFont = ""; //GB18030 awareness
                if(Configuration.getValue("GB18030_enabled", "off").equals("on")) {
                    i18nLabelFont = "style=\"font-family:\u5b8b\u4f53-18030\"";
                }
                // Client start time used for the sPerformance figure in the footer script; a
                // second copy of this script further on assigns it again.
                out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
                out.write("\n<script language=\"JavaScript\">\n");
                out.write("    var pagectx = new Object();\n");
                out.write("    // i18n_begin by bjones, 2004-07-12\n");
                // show(obj) displays the selected option's text in a popup at the mouse offset. It
                // first shows the popup hidden at zero size to read scrollWidth, then shows it at
                // that width.
                out.write("    var oPopup = window.createPopup();\n");
                out.write("function show(obj)\n");
                out.write("{   \n");
                out.write("    \n");
                out.write("    var display='<table><tr><td nowrap ");
                out.print(i18nLabelFont);
                out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n");
                out.write("    display+=obj.options[obj.selectedIndex].text;\n");
                out.write("    display+='</td></tr></table>';\n");
                out.write("    oPopup.document.body.innerHTML =display; \n");
                out.write("    var popupBody = oPopup.document.body; \n");
                out.write("    // The following popup object is used only to detect what height the\n");
                out.write("    // displayed popup object should be using the scrollHeight property.\n");
                out.write("    // This is important because the size of the popup object varies\n");
                out.write("    // depending on the length of the definition text. This first\n");
                out.write("    // popup object is not seen by the user.\n");
                out.write("    oPopup.show(0, 0, 0, 25); \n");
                out.write("    var realWidth= popupBody.scrollWidth;\n");
                out.write("    // Hides the dimension detector popup object.\n");
                out.write("    oPopup.hide(); \n");
                out.write("    \n");
                out.write("    var lefter2 = event.offsetY+0;\n");
                out.write("    var topper2 = event.offsetX+0; \n");
                out.write("    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n");
                out.write("}\n");
                out.write("//i18n_end\n");
                out.write("</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
                // The server timer starts here, so the reported server time excludes
                // authentication and the context setup above.
                AustinTimer thistimer = new AustinTimer();
                // Splits an optional locale parameter on underscores into at most three parts,
                // leaving missing parts empty: "en_US" gives language en and country US, and "fr"
                // gives language fr only. Tokens after the third are ignored. The locale is set
                // before any localized text is written, so this response already uses it.
                if (null != fuz_req.getParameter("locale")) {
                    java.lang.String locale_str = fuz_req.getParameter("locale");
                    java.lang.String language_str = "";
                    java.lang.String country_str = "";
                    java.lang.String variant_str = "";

                    java.util.StringTokenizer token = new java.util.StringTokenizer(locale_str, "_");
                    if (token.hasMoreTokens()) {
                        language_str = token.nextToken();
                        if (token.hasMoreTokens()) {
                            country_str = token.nextToken();
                            if (token.hasMoreTokens()) {
                                variant_str = token.nextToken();
                            }
                        }
                    }
                    fuz_ctx.getLocaleContext().setLocale(new java.util.Locale(language_str, country_str, variant_str));
                }

                // Bit 0 of the user's log flag turns on activity logging: a flag of 3 gives 3 & 1
                // = 1 and logs, while 2 gives 0 and does not. Each logged view inserts one row
                // with user, company, page id and the current time.
                if ((1 & ((IUserData) fuz_ctx.getSecurityContext()).getLogFlag()) == 1) {
                    int user_id = ((IUserData) fuz_ctx.getSecurityContext()).getUserId();
                    // For isAustin contexts the context's company id is logged; otherwise the
                    // user's own company is logged.
                    int log_company_id = ctx.isAustin() ? company_id : ((IUserData) fuz_ctx.getSecurityContext()).getCompanyId();

                    GenSecLogUseractivityTable.insert(fuz_ctx, new GenSecLogUseractivity(user_id, log_company_id, subMenu, new Date()));
                }

                fuz_ctx.getLocalContext().setPage(subMenu);

                fuz_ctx.getPerfLog().begin(new StringBuffer().append("Page::Header::").append(fuz_ctx.getPageURL(subMenu)).toString());

                // A display_look parameter rebuilds the look before the stylesheet and bottom row
                // are written, so the change shows in this same response.
                if (null != fuz_req.getParameter("display_look")) {
                    fuz_ctx.getGUIContext().buildLook(fuz_req.getParameter("display_look"));
                }

                out.write("\n\n");
                out.write("<html ");
                // Right-to-left regions get a dir attribute of RTL on the html element.
                if (common.util.LocaleUtils.isBidiRegion(fuz_ctx.getLocaleContext().getLocale())) {
                    out.write(" ");
                    out.write("dir=\"RTL\"");
                    out.write(" ");
                }
                out.write(">\n");
                out.write("<head>\n");
                out.write("<title>");
                out.print(Tools.displayTitle(fuz_ctx, subMenu));
                out.write("</title>\n");
                out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
                out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
                out.print(Const.CHARSET_VALUE);
                out.write("\">\n");
                out.write("\n");
                out.print(UtilBean.getHeadFont());
                out.write("\n");
                out.write("<script src=\"/js/tools.js\"></script>\n");
                out.write("\n");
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
                out.write("\n");
                out.write("\n");
                out.print(fuz_ctx.getGUIContext().getLook().getStyleSheet());
                out.write("\n");
                out.write("\n");
                out.print(UtilBean.getAppFont(fuz_ctx));
                out.write("\n");
                out.write("\n");
                // Session inactivity limit in seconds, with 1800 as the fallback passed to
                // checkInt. The warning fires one sixth of it before expiry: with 1800,
                // warn_diff_time is 300, the script timers use (1800 - 300) * 1000 = 1500000 ms,
                // and the message argument is 300 / 60 = 5.
                int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
                int warn_diff_time = max_inactive_interval / 6;
                out.write("\n");
                out.write("<script language=\"JavaScript\">\n");
                out.write("\n\n");
                out.write("    setLastPostTime();\n");
                out.write("    function resetTrigoSessionIE4()\n");
                out.write("    {\n");
                out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
                // Both keep-alive functions compare the time since the last post against the same
                // threshold. Below it, they re-arm for the remainder (threshold minus elapsed). At
                // or above it, they ask the user and, on confirm, submit a form to /blank.jsp and
                // re-arm for a full interval.
                out.write("        if (timeSinceLastPost >= ");
                out.print((max_inactive_interval - warn_diff_time) * 1000);
                out.write(")\n");
                out.write("        {\n");
                out.write("            if (window.confirm(\"");
                out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{new StringBuffer().append(warn_diff_time / 60).append("").toString()}));
                out.write("\"))\n");
                out.write("            {\n");
                out.write("                var f = document.reset_session_form;\n");
                out.write("                f.submit();\n");
                out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((max_inactive_interval - warn_diff_time) * 1000);
                out.write(");\n");
                out.write("            }\n");
                out.write("        }\n");
                out.write("        else\n");
                out.write("        {\n");
                out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((max_inactive_interval - warn_diff_time) * 1000);
                out.write("-timeSinceLastPost);\n");
                out.write("        }\n");
                out.write("    }\n");
                out.write("\n");
                out.write("    function resetTrigoSessionPopup(a) {\n");
                out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
                out.write("        if (timeSinceLastPost >= ");
                out.print((max_inactive_interval - warn_diff_time) * 1000);
                out.write(")\n");
                out.write("        {\n");
                out.write("            h = 100;\n");
                out.write("            w = 100;\n");
                out.write("            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n");
                out.write("            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n");
                out.write("            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n");
                out.write("                \n");
                // Non-IE4 variant: the confirm prompt and the form are written into a small popup
                // centered on the screen, whose script re-arms the opener's timer on confirm.
                out.write("            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n");
                out.write("            reset_session_window.document.writeln('<html><body>');\n");
                out.write("            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n");
                out.write("            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n");
                out.write("            reset_session_window.document.writeln('    if (window.confirm(\"");
                out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{new StringBuffer().append(warn_diff_time / 60).append("").toString()}));
                out.write("\"))');\n");
                out.write("            reset_session_window.document.writeln('    {');\n");
                out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
                out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((max_inactive_interval - warn_diff_time) * 1000);
                out.write(");');\n");
                out.write("            reset_session_window.document.writeln('    }');\n");
                out.write("            reset_session_window.document.writeln('<\\/script>');\n");
                out.write("            reset_session_window.document.writeln('</body></html>');\n");
                out.write("            reset_session_window.close();\n");
                out.write("        }\n");
                out.write("        else\n");
                out.write("        {\n");
                out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((max_inactive_interval - warn_diff_time) * 1000);
                out.write("-timeSinceLastPost);\n");
                out.write("        }\n");
                out.write("    }\n");
                out.write("\n");
                // IE4 gets a zero-size hidden iframe as the form target, so the keep-alive request
                // does not navigate the page; other browsers use the popup variant.
                out.write("    if (IE4)\n");
                out.write("    {\n");
                out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
                out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
                out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
                out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((max_inactive_interval - warn_diff_time) * 1000);
                out.write(");\n");
                out.write("    }\n");
                out.write("    else\n");
                out.write("    {\n");
                out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((max_inactive_interval - warn_diff_time) * 1000);
                out.write(");\n");
                out.write("    }\n");
                out.write("</script>\n");
                out.write("\n");
                out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n");
                out.write("\n");
                out.print(UtilBean.getToolbarPos(fuz_ctx));
                out.write("\n");
                out.write("\n");
                out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n");
                out.write("\n");
                out.write("<style type=\"text/css\">\n");
                out.write(".coolButton\t{width: 20; height: 20; margin: 1px;}\n");
                out.write("</style>\n");
                out.write("\n");
                out.write("</head>\n");
                out.write("\n");
                out.write("<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

                // breadcrumb path: walk up the menu hierarchy, prepending each parent
                StringBuffer header_path = new StringBuffer();
                // Breadcrumb cells are built right to left. cells starts with the current page's
                // unlinked name, and each loop pass puts a linked parent cell and a separator in
                // front of what was built so far. For menus Root > Admin > Script this yields
                // Root, separator, Admin, separator, Script. The topmost menu shows getName, every
                // other level its main page name.
                StringBuffer cells = new StringBuffer();
                TopMenu2 topmenu = fuz_ctx.getMenu(subMenu);
                // The color scheme of the page's own menu supplies the separator image at every
                // level.
                IColorScheme colors = fuz_ctx.getGUIContext().getColorScheme(topmenu.getColorSchemeName());

                header_path.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
                java.lang.String name = null;

                cells.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
                cells.append("<b><font color='#111111'>"); //text color
                cells.append(topmenu.getMainPageName(fuz_ctx));
                cells.append("</font></b></td>");

                while (topmenu.getParentMenu() != null) {
                    topmenu = topmenu.getParentMenu();
                    name = (null == topmenu.getParentMenu()) ? topmenu.getName() : topmenu.getMainPageName(fuz_ctx);

                    // ptr holds the cells built so far so they can be appended after the new
                    // parent cell, which puts the parent first.
                    StringBuffer ptr = cells;
                    cells = new StringBuffer();
                    cells.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
                    cells.append(fuz_ctx.getPageURL(topmenu.getMainPageId()));
                    cells.append("'><b><font color='#111111'>"); //text color
                    cells.append(name);
                    cells.append("</font></b></a></td>");

                    cells.append(new StringBuffer().append("<td valign='middle'>").append(colors.getSeparatorImgTag(fuz_ctx)).append("</td>").toString());

                    cells.append(ptr);
                }
                // The finished table is written into a script string that fills the parent
                // document's path_of_active_page element when the parent has one.
                header_path.append(cells);
                header_path.append("</tr></table>");

                out.write("\n\n");
                out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n");
                out.write("<script language='JavaScript'>\n\n");
                out.write("var page_bookmark_mylinks_extra = '';\n");
                out.write("var page_bookmark_mylinks_title = '';\n");
                out.write("var page_bookmark_mylinks_submenu_id = '';\n");
                // Pages with the add flag push a bookmark link into the left frame's
                // LastVisitedModule, keyed by the numeric page id. The nested null checks skip
                // this silently when that frame layout is absent. The link markup goes through
                // escapeForJS because it is placed inside a single-quoted script string.
                if (fuz_ctx.getPageAddFlag(subMenu)) {
                    java.lang.String add_link = new StringBuffer().append("<a class=popupMenu target=rightframe href=\"")
                            .append(fuz_ctx.getPageURL(subMenu)).append("\">")
                            .append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">")
                            .append(fuz_ctx.getPageTitle(subMenu)).append("</td></a>")
                            .toString();
                    out.write("\n");
                    out.write("   page_bookmark_mylinks_submenu_id = '");
                    out.print(fuz_ctx.getPageId(subMenu));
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
                    out.print(StringUtils.escapeForJS(add_link));
                    out.write("');\n");
                    out.write("           }\n");
                    out.write("        }\n");
                    out.write("    }\n");
                }
                out.write("\n");
                out.write("\n");
                out.write("if (window.parent)\n");
                out.write("{\n");
                out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
                out.write("    {\n");
                out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
                out.print(header_path.toString());
                out.write("\";\n");
                out.write("    }\n");
                out.write("}\n");
                out.write("\n");
                out.write("</script>\n");
                out.write("\n");

                // Hidden fields carry the numeric page id and its string id.
                out.println(new StringBuffer().append("<input type=hidden name=pageId value='").append(subMenu).append("'>").toString());
                out.println(new StringBuffer().append("<input type=hidden name=pageStr value='").append(fuz_ctx.getPageId(subMenu)).append("'>").toString());

                // Closes the header timing section and opens the body one; the body section is
                // closed after either the warning branch or the normal branch.
                fuz_ctx.getPerfLog().end(new StringBuffer().append("Page::Header::").append(fuz_ctx.getPageURL(subMenu)).toString());
                fuz_ctx.getPerfLog().begin(new StringBuffer().append("Page::Body::").append(fuz_ctx.getPageURL(subMenu)).toString());

                // For an invalid context, prints the no-privilege warning and resets the flag. The
                // context lives in the session, so without the reset the next page would also be
                // treated as invalid.
                if (!fuz_ctx.isValid()) {
                    out.println(fuz_ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
                    out.println("You do not have privilege to access this page.<br>");
                    out.println(fuz_ctx.getGUIContext().getLook().endParagraph());
                    fuz_ctx.setValid(true);
                } else {
                    out.write("\n");
                    out.write("\n");
                    // SMARTRENDERER carries two localized messages, escaped for use in client
                    // scripts.
                    out.write("<script>\n");
                    out.write("function smartrenderer()\n");
                    out.write("{\n");
                    out.write("  this.SYNC_FAIL_JS = \"");
                    out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
                    out.write("\";\n");
                    out.write("  this.ITEM_MODIFIED_JS = \"");
                    out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
                    out.write("\";\n");
                    out.write("  return this;\n");
                    out.write("}\n");
                    out.write("\n");
                    out.write("var  SMARTRENDERER = smartrenderer();\n");
                    out.write("</script>\n");

                    // The body content comes from EditScriptHelper, built from the context,
                    // request, writer and page id. Anything it throws skips the footer and goes to
                    // the error handling below.
                    out.write("\n\n");
                    out.write("\n");

                    (new EditScriptHelper(fuz_ctx, fuz_req, out, subMenu)).display();

                    out.write("\n\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("\n\n\n");
                    out.write("<!-- start footer -->\n\n");
                }

                fuz_ctx.getPerfLog().end(new StringBuffer().append("Page::Body::").append(fuz_ctx.getPageURL(subMenu)).toString());

                out.write("\n\n");

                // Footer script: sPerformance gets the client time since initialTime and then the
                // server time from thistimer.
                out.write("<script>\n");
                out.write("if (null != initialTime)\n");
                out.write("{\n");
                out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
                out.write("}\n");
                // Timer failures are printed and swallowed so they never reach the error page.
                // AustinPerformance records the same elapsed value under this page id.
                try {
                    thistimer.stop();
                    out.println(new StringBuffer().append("sPerformance += \"[Server (ms): ").append(thistimer.getDiff()).append("]\";").toString());
                    AustinPerformance.update(subMenu, thistimer.getDiff());
                } catch (Throwable t_thistimer) {
                    t_thistimer.printStackTrace();
                }
                out.write("\n// alert(sPerformance);\n");
                out.write("</script>\n\n");

                // Bottom row comes from the current look, keyed by page id.
                out.println(fuz_ctx.getGUIContext().getLook().displayBottomRow(subMenu));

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
            } catch (Throwable t_output) {
                StringBuffer m_output = new StringBuffer();
                m_output.append("<script language=\"JavaScript\">\n");
                m_output.append("top.document.location.href = \"");
                m_output.append(Tools.getURL(fuz_ctx, ResourceList.PAGE_OBJ_STATIC_ERROR));
                m_output.append("\"\n");
                m_output.append("</script>\n");
                try {
                    // Failures other than AustinException are logged to the jsp.footer logger.
                    if (!(t_output instanceof AustinException)) {
                        common.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", t_output);
                    }

                    // With exception_visible set to "true" and an isAustin context, the redirect
                    // is replaced by the stack trace rendered through showError, so the page stays
                    // and shows the trace.
                    if ("true".equals(common.util.Configuration.getValue("exception_visible", "")) && fuz_ctx.isAustin()) {
                        CharArrayWriter caw = new CharArrayWriter(1000);
                        PrintWriter pw = new PrintWriter(caw);
                        t_output.printStackTrace(pw);
                        java.lang.String error_html = common.jspTools.UtilBean.showError(fuz_ctx, caw.toString());
                        m_output = new StringBuffer();
                        m_output.append(error_html);
                        pw.close();
                    }
                } catch (Throwable t_error2) {
                } finally {
                    // Printed even when logging or trace rendering failed, since errors from those
                    // steps are swallowed by the empty catch.
                    out.println(m_output.toString());
                }
            } finally {
                // Runs whether or not rendering failed. It releases the page's DB resources,
                // closes the outer timing section, then dumps the perf log inside a transaction
                // and commits it. Any failure in these steps rolls back and is logged, cleanUp
                // runs again either way, and then the thread is unregistered.
                try {
                    fuz_ctx.getDBContext().cleanUp();
                    fuz_ctx.getPerfLog().end(new StringBuffer().append("Page::").append(fuz_ctx.getPageURL(subMenu)).toString());
                    fuz_ctx.getDBContext().useTransaction();
                    fuz_ctx.getPerfLog().dump();
                    fuz_ctx.getDBContext().commit();
                } catch (Throwable t_perf_dump) {
                    fuz_ctx.getDBContext().rollback();
                    t_perf_dump.printStackTrace();
                    common.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", t_perf_dump);
                } finally {
                    fuz_ctx.getDBContext().cleanUp();
                }
                FuzaoThread.unregisterThread();
            }

            // A forward URL set during rendering takes priority over the rendered page. Its
            // parameters are joined into a query string, the URL is cleared in the session context
            // so it fires only once, the buffer is discarded and the request is forwarded.
            if (null != fuz_ctx && null != fuz_ctx.getGUIContext() && fuz_ctx.getGUIContext().isJSPForwardSet()) {
                StringBuffer fuz_forward_query = new StringBuffer("");
                HashMap fuz_forward_query_map = fuz_ctx.getGUIContext().getJSPForwardParams();
                if (null != fuz_forward_query_map && fuz_forward_query_map.size() > 0) {
                    Set keys = fuz_forward_query_map.entrySet();
                    Iterator it = keys.iterator();
                    int i = 0;
                    java.lang.String fuz_forward_param_key = null;
                    java.lang.String fuz_forward_param_value = null;
                    Map.Entry me = null;
                    while (it.hasNext()) {
                        me = (Map.Entry) it.next();
                        fuz_forward_param_key = (java.lang.String) me.getKey();
                        fuz_forward_param_value = (java.lang.String) me.getValue();
                        // The first pair gets "?" and later ones "&": a map of a=1 and b=2 gives
                        // "?a=1&b=2", in HashMap iteration order.
                        if (i == 0) {
                            fuz_forward_query.append(new StringBuffer().append("?").append(fuz_forward_param_key).append("=").append(fuz_forward_param_value).append("").toString());
                        } else {
                            fuz_forward_query.append(new StringBuffer().append("&").append(fuz_forward_param_key).append("=").append(fuz_forward_param_value).append("").toString());
                        }
                        ++i;
                    }
                }
                // The query is encoded to UTF-8 bytes and read back as ISO8859-1, one char per
                // byte, so a character with a two-byte UTF-8 form becomes two chars in the URL.
                java.lang.String fuz_forward_url = new StringBuffer().append(fuz_ctx.getGUIContext().getJSPForwardURL()).append(new String(fuz_forward_query.toString().getBytes("UTF-8"), "ISO8859-1")).toString();
                fuz_ctx.getGUIContext().setJSPForwardURL(null);
                // If output beyond the buffer has already been flushed, JspWriter.clear throws
                // IOException, which the outer catch hands to handlePageException.
                out.clear();
                pageContext.forward(fuz_forward_url);
                return;
            }
            out.write("\n");
            out.write("\n");
            out.write("\n");
        } catch (Throwable t) {
            // Discards partial output when the writer is buffered, then lets the page context
            // produce the error response.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            while (!_jspx_TagStack.empty())
                ((Tag) _jspx_TagStack.pop()).release();

            // Returns the page context to the factory on every path, including after the forward's
            // return.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }

}
