/*
 * Renders the role administration page as a servlet whose every lookup is keyed by the page
 * constant subMenu. Each request gets or creates a session-scoped AustinContext, sends an
 * unauthenticated user to the login page, and checks view access, which only turns the body into a
 * warning. It then writes the HTML head, session-timeout scripts, breadcrumb path and a
 * RoleConsole-driven body with hidden forms posting to related role pages. The context carries the
 * shared state: validity flag, pending forward URL, perf log and DB context. An inner finally ends
 * the perf log and commits or rolls back, a pending forward set during rendering runs next, and an
 * outer finally releases the page context.
 */
package administration;

import com.ibm.ccd.console.role.RoleConsole;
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
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;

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
 * Servlet for a single page; the page it serves is fixed by subMenu, and all output is written
 * through the page context's JspWriter.
 */
public class sec_roles extends HttpJspBase
{
    /**
     * Page constant used for the URL, page id, title, menu, access check and activity-log row. It
     * is static and not final, so every instance of this class shares one value.
     */
    static int subMenu = ResourceList.PAGE_OBJ_ADM_SEC_ROLES;

    /**
     * Static once-only flag set under the double-checked lock in _jspService; with an empty
     * _jspx_init, flipping the flag is its only effect.
     */
    private static boolean _jspx_inited = false;
    
    /**
     * Empty init hook; _jspService calls it at most once per class, under a lock on the servlet
     * instance.
     */
    public final void _jspx_init()
        throws JspException
    {
    }

    /**
     * Handles one request. Failures after authentication become a client-side redirect to the
     * static error page. Failures before that, or while forwarding, go to handlePageException in
     * the outer catch.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {
        // These locals start as null so the outer catch and finally can tell which of them were
        // created before a failure.
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        Object application = null;
        Object obj = null;
        JspWriter out = null;
        sec_roles httpJspBase = this;
        // Tags pushed here are released in the outer finally; the shown body never pushes any, so
        // that loop finds it empty.
        Stack _jspx_tagstack = new Stack();
        try
        {
            // Unsynchronized first check keeps the lock off the common path; the second check
            // inside the lock stops two first requests from both running _jspx_init.
            if (!_jspx_inited)
                synchronized (this)
                {
                    if (!_jspx_inited)
                    {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            _jspxFactory = JspFactory.getDefaultFactory();
            // Initial content type; a later setContentType with Const.CHARSET_VALUE replaces it
            // while the response is still uncommitted.
            response.setContentType("text/html;charset=ISO-8859-1");
            // No error page URL, a session is required, an 8192-character buffer, and autoFlush
            // on; once more than a buffer of output has been written the response is committed and
            // can no longer be cleared or forwarded.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            application = pageContext.getServletContext();
            obj = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            // Fixed HTML comment banner written before any page logic runs; the login forward
            // below clears it again.
            out.write("<!-- \n" +
                      "-- Acme Confidential\n" +
                      "-- OCO Source Materials\n" +
                      "-- 5724-I68.\n" +
                      "-- (C) Copyright Acme Ltd. 2000, 2004 - All Rights Reserved.\n" +
                      "-- US Government Users Restricted Rights - Use, duplication or disclosure \n" +
                      "-- restricted by GSA ADP Schedule Contract with Acme Ltd.\n" +
                      "--> \n\n");
            out.write("\n" +
                      "\n" +
                      "\n" +
                      "\n" +
                      "\n" +
                      "\n" +
                      "\n" +
                      "\n" +
                      "\n" +
                      "\n" +
                      "\n" +
                      "\n" +
                      "\n" +
                      "\n" +
                      "\n" +
                      "\n\n" +
                      "\n\n" +
                      "\n\n" +
                      "\n" +
                      "\n" +
                      "\n" +
                      "\n" +
                      "\n" +
                      "\n" +
                      "\n" +
                      "\n" +
                      "\n");

            // Together these three headers stop browsers and proxies from reusing a cached copy;
            // Expires -1 marks the page as already expired.
            response.setHeader("Pragma", "no-cache"); // HTTP 1.0
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");

            out.write("\n" +
                      "\n" +
                      "\n\n");
            response.setContentType("text/html; charset="+Const.CHARSET_VALUE);

            out.write('\n');

            int ___jsp_flushtarget = 0;
            AustinContext ctx = null;

            // Locking on the session makes lookup and store one step, so two concurrent requests
            // in one session cannot each create and store their own context.
            synchronized (session) {
                // The context is session-scoped, so anything set on it here persists into later
                // requests: validity flag, locale, forward URL, current page.
                ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null){
                    ___jsp_flushtarget = 1;
                    try {
                        // Creates the bean through its no-argument constructor with this page's
                        // class loader.
                        ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
                    } catch (ClassNotFoundException exc) {
                        // Both failure branches leave the try and reach the outer catch, which
                        // hands them to handlePageException.
                        throw new InstantiationException(exc.getMessage());
                    } catch (Exception exc) {
                        throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
                    }
                    // Stored only when newly created, so a later request in the same session
                    // reuses this instance.
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }

            out.write('\n');

            // Every later parameter read goes through this wrapper, not the raw request.
            FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
            // checkString with a null default yields the login id or null; when it is non-null the
            // context is re-initialized from the request, so a login post sets up the security
            // context before the validity check just below.
            String loginId = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"),null);
            if (null != loginId)
                ctx.initializeContextFromRequest(fuzaoRequest);

            // The security context is cast to two interfaces here and below (authentication,
            // access, user data); the same object must implement all of them.
            if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid())
            {
                // Stays null unless this page is the secure invoker or a login id was posted;
                // otherwise it is the request URI plus "?" plus the query string, so the login
                // page can send the user back to this exact request.
                String forwardURL =
                    (subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER) && (null == loginId) ? null :
                    new StringBuffer().append(fuzaoRequest.getRequestURI())
                                      .append("?")
                                      .append(fuzaoRequest.getQueryString())
                                      .toString();

                // Kept in the session-scoped GUI context so the login page, served in a later
                // step, can read it.
                ctx.getGUIContext().setJSPForwardURL(forwardURL);

                out.write("\n");
                // Clearing drops the banner already buffered; the forward needs an uncommitted
                // response and should not carry this page's output.
                out.clear();
                // Returning straight after the forward skips the inner try, so no perf or DB
                // cleanup runs for an unauthenticated request; only the outer finally releases the
                // page context.
                pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");

                // the page context is released by the finally block below
                return;
            }
            else
            {
                // Everything after authentication runs here: it registers the page URL with the
                // thread, and any Throwable becomes an error-redirect script. The matching finally
                // always ends the perf log, commits or rolls back, and unregisters the thread.
                try
                {
                    // performance
                    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

                    // Resetting first drops entries left from the previous page in this session;
                    // the matching end for this "Page::" entry is in the finally below.
                    ctx.getPerfLog().reset();
                    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

                    // Has the user the privilege to access the page ?
                    // Page PAGE_OBJ_NO_PRIVILEGE for example does not need a privilege
                    boolean noAccess =
                        (
                            (
                                (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
                                (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
                                !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(
                                    ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
                            )
                            && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
                            && (subMenu != ResourceList.PAGE_OBJ_RENDERER)
                            && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
                            && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
                        );

                    // True when the page is flagged Austin-only and the context is not Austin.
                    boolean austinOnly =
                        (
                            ctx.getPageAustinOnlyFlag(subMenu) &&
                            !ctx.isAustin()
                        );

                    // noAccess is true only when the page is none of the exempt pages and the user
                    // lacks the object action "<pageId>__view"; hasAccess is not even called for
                    // the no-privilege and sign-out pages. Either flag marks the context invalid,
                    // unless the page id begins with HELP_ (indexOf returns 0 only for that
                    // prefix). Rendering still continues, and the body is replaced by a warning
                    // further down.
                    if (noAccess || austinOnly)
                    {
                        // Help pages are never flagged as invalid
                        if (ctx.getPageId(subMenu).indexOf("HELP_") != 0)
                            ctx.setValid(false);
                    }
                    // Recorded before any header output, because the look and menu calls below
                    // read the current submenu.
                    ctx.getGUIContext().setCurrentSubMenu(subMenu);
                    // Read once here and used only for the activity-log row.
                    int companyId = ctx.getCompanyId();

                    out.write("\n\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("<!-- \n" +
                          "-- Acme Confidential\n" +
                          "-- OCO Source Materials\n" +
                          "-- 5724-I68.\n" +
                          "-- (C) Copyright Acme Ltd. 2000, 2004 - All Rights Reserved.\n" +
                          "-- US Government Users Restricted Rights - Use, duplication or disclosure \n" +
                          "-- restricted by GSA ADP Schedule Contract with Acme Ltd.\n" +
                          "--> \n");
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
                    out.write("\n\n");
                    out.write("<!-- i18n_begin by pmarsh, 2004-07-19 -->\n");
                    out.write("\n"+
                    		  "<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n"+
                    		  "<!-- i18n_end by pmarsh, 2004-07-19 -->\n\n");

                    out.write("\n");
                    out.write("\n");

                    // Stays empty unless configuration GB18030_enabled is exactly "on" (default
                    // "off"); when set, the inline style is spliced into the td tag of the popup
                    // built by the show script.
                    String fontToUse = "";
                    String GB18030_enabled = Configuration.getValue("GB18030_enabled","off");
                    if (GB18030_enabled.equals("on"))
                    {
                        fontToUse = "style=\"font-family:\u5b8b\u4f53-18030\""; 
                    }    


                    // Client start time for the performance line in the footer; the same
                    // assignment is written again at the end of the next script, and that later
                    // value is the one the footer uses.
                    out.write("\n\n" +
                              "<script>var initialTime = (new Date()).valueOf();</script>\n\n");

                     
                    // The emitted show(obj) first displays a hidden popup at zero size to measure
                    // the selected option's text width. It then hides it and shows it again at the
                    // event offsets with that measured width and a fixed height of 25.
                    out.write("\n" +
                      "<script language=\"JavaScript\">\n" +
                      "    var pagectx = new Object();\n" +
                      "    // i18n_begin by kdoyle, 2004-07-12\n" +
                      "    var oPopup = window.createPopup();\n" +
                      "function show(obj)\n" +
                      "{   \n" +
                      "    \n" +
                      "    var display='<table><tr><td nowrap ");
                    out.print(fontToUse);
                    out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n" +
                      "    display+=obj.options[obj.selectedIndex].text;\n" +
                      "    display+='</td></tr></table>';\n" +
                      "    oPopup.document.body.innerHTML =display; \n" +
                      "    var popupBody = oPopup.document.body; \n" +
                      "    // The following popup object is used only to detect what height the\n" +
                      "    // displayed popup object should be using the scrollHeight property.\n" +
                      "    // This is important because the size of the popup object varies\n" +
                      "    // depending on the length of the definition text. This first\n" +
                      "    // popup object is not seen by the user.\n" +
                      "    oPopup.show(0, 0, 0, 25); \n" +
                      "    var realWidth= popupBody.scrollWidth;\n" +
                      "    // Hides the dimension detector popup object.\n" +
                      "    oPopup.hide(); \n" +
                      "    \n" +
                      "    var lefter2 = event.offsetY+0;\n" +
                      "    var topper2 = event.offsetX+0; \n" +
                      "    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n" +
                      "}\n" +
                      "//i18n_end\n" +
                      "</script>\n" +
                      "\n" +
                      "\n" +
                      "<script>var initialTime = (new Date()).valueOf();</script>\n");

                    // Initialize the body display timer
                    AustinTimer displayTimer = new AustinTimer();

                    // Set the locale parameter
                    if( null != fuzaoRequest.getParameter("locale") )
                    {
                        // A locale parameter replaces the session locale before the html tag is
                        // written, so the bidi check, title and messages below use it.
                        String l = fuzaoRequest.getParameter("locale");
                        String lang = "";
                        String country = "";
                        String variant = "";

                        // Splits on "_" into at most three parts and ignores the rest: "fr_CA"
                        // gives fr, CA, ""; "de" gives de, "", ""; "en_US_X_Y" gives en, US, X. An
                        // empty value has no tokens and yields Locale("", "", "").
                        StringTokenizer st = new StringTokenizer(l, "_");
                        if( st.hasMoreTokens() )
                        {
                            lang = st.nextToken();
                            if( st.hasMoreTokens() )
                            {
                                country = st.nextToken();
                                if( st.hasMoreTokens() )
                                    variant = st.nextToken();
                            }
                        }
                        ctx.getLocaleContext().setLocale( new Locale(lang, country, variant) );
                    }

                    // log the user's activity
                    if( (1&((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1)
                    {
                        // Runs when bit 0 of the user's log flag is set: flag 3 gives 3&1 = 1 and
                        // logs, flag 2 gives 0 and skips. One row is inserted per page view.
                        int contactId = ((IUserData)ctx.getSecurityContext()).getUserId();
                        // An Austin context logs under the context's company id; any other user
                        // logs under the user's own company.
                        int companyIdForContactId = ctx.isAustin() ? companyId : ((IUserData)ctx.getSecurityContext()).getCompanyId();

                        GenSecLogUseractivityTable.insert( ctx, new GenSecLogUseractivity(contactId, companyIdForContactId, subMenu, new Date()));
                    }


                    // Store the page in the local context before the header is built.
                    ctx.getLocalContext().setPage( subMenu );


                    // Header timing runs until the hidden page inputs are written; body timing
                    // starts after them.
                    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

                    {
                        // A display_look parameter rebuilds the look before its stylesheet is
                        // printed below.
                        if (null != fuzaoRequest.getParameter("display_look"))
                            ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
                        out.write("\n\n" +
                                  "<html ");
                        // Right-to-left regions get dir="RTL" on the html element itself.
                        if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()))
                        {
                            out.write(" dir=\"RTL\" ");
                        }
                        out.write(">\n" +
                                  "<head>\n" +
                                  "<title>");
                        out.print( Tools.displayTitle(ctx, subMenu) );
                        out.write("</title>\n");
                        out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">");
                        out.write("\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
                        out.print(Const.CHARSET_VALUE);
                        out.write("\">\n"+
                                  "\n" +
                                  "");
                        out.print( UtilBean.getHeadFont() );
                        out.write("\n<script src=\"/js/tools.js\"></script>\n");

                        out.write("\n" +
                                  "\n" +
                                  "<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n" +
                                  "<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n" +
                                  "<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n" +
                                  "\n" +
                                  "<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n" +
                                  "<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n" +
                                  "\n" +
                                  "<script>\n" +
                                  "function nyi() { alert('not yet implemented');}\n" +
                                  "Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n" +
                                  "//Menu.prototype.mouseHoverDisabled = true;\n" +
                                  "Menu.prototype.showTimeout = 250;\n" +
                                  "Menu.prototype.closeTimeout = 250;\n" +
                                  "</script>\n" +
                                  "\n" +
                                  "\n");

                        out.write("\n\n");
                        out.print(ctx.getGUIContext().getLook().getStyleSheet());
                        out.write("\n\n");
                        out.print( UtilBean.getAppFont(ctx) );
                        out.write("\n\n");
                        // Timeout in seconds from max_inactive_interval, default 1800. With 1800,
                        // timeOffset = 300, so the script warns after (1800 - 300) * 1000 =
                        // 1500000 ms and the message says 300/60 = 5 minutes. Integer division
                        // truncates: 1000 gives 166, 834000 ms and "2".
                        int sessionTimeoutDuration = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"),1800);
                            // Display the pop-up one sixth of the session time before the session ends.
                            int timeOffset = (sessionTimeoutDuration/6);
                        
                        // The emitted script calls setLastPostTime at load, then schedules a check
                        // at the warning threshold. With the IE4 flag it writes a hidden iframe
                        // and form; otherwise it opens a small popup window. Confirming submits a
                        // form to /blank.jsp, and either path reschedules itself for the threshold
                        // minus the time already elapsed.
                        out.write("\n" +
                                  "<script language=\"JavaScript\">\n" +
                                  "\n" +
                                  "\n" +
                                  "    setLastPostTime();\n" +
                                  "    function resetTrigoSessionIE4()\n" +
                                  "    {\n" +
                                  "        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n" +
                                  "        if (timeSinceLastPost >= ");
                        out.print( (sessionTimeoutDuration - timeOffset) * 1000 );
                        out.write(")\n" +
                                  "        {\n" +
                                  "            if (window.confirm(\"");
                        // The minutes argument is timeOffset/60 as text, so it matches the delay
                        // printed beside it.
                        out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{""+(timeOffset/60)}) );
                        out.write("\"))\n" +
                                  "            {\n" +
                                  "                var f = document.reset_session_form;\n" +
                                  "                f.submit();\n" +
                                  "                window.setTimeout(\"resetTrigoSessionIE4()\", ");
                        out.print( (sessionTimeoutDuration - timeOffset) * 1000 );
                        out.write(");\n" +
                                  "            }\n" +
                                  "        }\n" +
                                  "        else\n" +
                                  "        {\n" +
                                  "            window.setTimeout(\"resetTrigoSessionIE4()\", ");
                        out.print( (sessionTimeoutDuration - timeOffset) * 1000 );
                        out.write("-timeSinceLastPost);\n" +
                                  "        }\n" +
                                  "    }\n" +
                                  "\n" +
                                  "    function resetTrigoSessionPopup(a) {\n" +
                                  "        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n" +
                                  "        if (timeSinceLastPost >= ");
                        out.print( (sessionTimeoutDuration - timeOffset) * 1000 );
                        out.write(")\n" +
                                  "        {\n" +
                                  "            h = 100;\n" +
                                  "            w = 100;\n" +
                                  "            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n" +
                                  "            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n" +
                                  "            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n" +
                                  "                \n" +
                                  "            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n" +
                                  "            reset_session_window.document.writeln('<html><body>');\n" +
                                  "            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n" +
                                  "            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n" +
                                  "            reset_session_window.document.writeln('    if (window.confirm(\"");
                        out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{""+(timeOffset/60)}) );
                        out.write("\"))');\n" +
                                  "            reset_session_window.document.writeln('    {');\n" +
                                  "            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n" +
                                  "            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
                        out.print( (sessionTimeoutDuration - timeOffset) * 1000 );
                        out.write(");');\n" +
                                  "            reset_session_window.document.writeln('    }');\n" +
                                  "            reset_session_window.document.writeln('<\\/script>');\n" +
                                  "            reset_session_window.document.writeln('</body></html>');\n" +
                                  "            reset_session_window.close();\n" +
                                  "        }\n" +
                                  "        else\n" +
                                  "        {\n" +
                                  "            window.setTimeout(\"resetTrigoSessionPopup()\", ");
                        out.print( (sessionTimeoutDuration - timeOffset) * 1000 );
                        out.write("-timeSinceLastPost);\n" +
                                  "        }\n" +
                                  "    }\n" +
                                  "\n" +
                                  "    if (IE4)\n" +
                                  "    {\n" +
                                  "        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n" +
                                  "        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n" +
                                  "        document.writeln(\" action='/blank.jsp'></form>\");\n" +
                                  "        window.setTimeout(\"resetTrigoSessionIE4()\", ");
                        out.print( (sessionTimeoutDuration - timeOffset) * 1000 );
                        out.write(");\n" +
                                  "    }\n" +
                                  "    else\n" +
                                  "    {\n" +
                                  "        window.setTimeout(\"resetTrigoSessionPopup()\", ");
                        out.print( (sessionTimeoutDuration - timeOffset) * 1000 );
                        out.write(");\n" +
                                  "    }\n" +
                                  "</script>\n" +
                                  "\n" +
                                  "<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n" +
                                  "\n");
                        // Toolbar position markup from UtilBean is written between the coolbuttons
                        // and dockbar scripts.
                        out.print( UtilBean.getToolbarPos(ctx) );
                        out.write("\n\n" +
                                  "<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n" +
                                  "\n" +
                                  "<style type=\"text/css\">\n" +
                                  ".coolButton\t{width: 20; height: 20; margin: 1px;}\n" +
                                  "</style>\n" +
                                  "\n" +
                                  "</head>\n" +
                                  "\n" + 
                                  "<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
                        
                        // The breadcrumb is built from the innermost page outward: lastBar starts
                        // as the current page's name without a link, and each parent wraps it.
                        StringBuffer htmlPath = new StringBuffer(); /* this is the full HTML stuff */
                        StringBuffer lastBar = new StringBuffer();  /* this is the last bit of the HTML stuff */
                        TopMenu2 menu = ctx.getMenu(subMenu);
                        // The color scheme comes from the page's own menu, read before the loop
                        // moves menu up to its parents; only its separator image is used.
                        IColorScheme cs = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());

                        htmlPath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
                        lastBar.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
                        /**
                         * That is the last bar item
                         */
                        lastBar.append("<b><font color='#111111'>");
                        lastBar.append(menu.getMainPageName(ctx));
                        lastBar.append("</font></b></td>");

                        /** create the links */
                        while (menu.getParentMenu() != null)
                        {
                            // Each step moves up one level and prepends a linked cell and a
                            // separator to what was built so far. For C under B under root A:
                            // first [B][sep][C], then [A][sep][B][sep][C].
                            menu = menu.getParentMenu();
                            // Only the root, which has no parent, shows its menu name; every other
                            // level shows its main page name.
                            String label = (null == menu.getParentMenu() ? menu.getName() :
                                            menu.getMainPageName(ctx) );
                            // Keep the previously built cells so they can be appended after the
                            // new link cell.
                            StringBuffer newLastBar = lastBar; /* the old lastBar content */
                            lastBar = new StringBuffer();
                            lastBar.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
                            lastBar.append(ctx.getPageURL(menu.getMainPageId()));
                            lastBar.append("'><b><font color='#111111'>");
                            lastBar.append(label);
                            lastBar.append("</font></b></a></td>");
                            lastBar.append("<td valign='middle'>" + cs.getSeparatorImgTag(ctx) + "</td>");
                            lastBar.append(newLastBar.toString());
                        }

                        // Close the breadcrumb row after the cells are in place.
                        htmlPath.append(lastBar.toString());
                        htmlPath.append("</tr></table>");

                        
                        // The three bookmark variables are emitted empty; only the page id one is
                        // set below, and only for pages with the add flag.
                        out.write("\n\n" +
                                  "<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n" +
                                  "\n" +
                                  "<script language='JavaScript'>\n" +
                                  "\n" +
                                  "var page_bookmark_mylinks_extra = '';\n" +
                                  "var page_bookmark_mylinks_title = '';\n" +
                                  "var page_bookmark_mylinks_submenu_id = '';\n" +
                                  "");
                        // For pages with the add flag, the markup for a link to this page is
                        // escaped for a JavaScript literal. It is passed to addLink on the left
                        // frame's LastVisitedModule, reached through
                        // top.frames[0].frames[0].frames[0], and each step is checked for null
                        // first.
                        if (ctx.getPageAddFlag(subMenu))
                        {
                            StringBuffer buf = new StringBuffer();
                            buf.append("<a class=popupMenu target=rightframe href=\"");
                            buf.append(ctx.getPageURL(subMenu));
                            buf.append("\">");
                            buf.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
                            buf.append(ctx.getPageTitle(subMenu));
                            buf.append("</td></a>");

                            String strLink = buf.toString();
                            out.write("\n" +
                                      "   page_bookmark_mylinks_submenu_id = '");
                            out.print(ctx.getPageId(subMenu));
                            out.write("';\n" +
                                      "   var trigoframe = top.frames[0];\n" +
                                      "    if (trigoframe != null)\n" +
                                      "    {\n" +
                                      "        var contentframe = trigoframe.frames[0];\n" +
                                      "        if (contentframe != null)\n" +
                                      "        {\n" +
                                      "           var leftfrm = contentframe.frames[0];\n" +
                                      "           if (leftfrm != null\n" +
                                      "               && leftfrm.LastVisitedModule != null\n" +
                                      "               && leftfrm.LastVisitedModule.instance != null)\n" +
                                      "           {\n" +
                                      "               leftfrm.LastVisitedModule.instance.addLink('");
                            out.print(subMenu);
                            out.write("', '");
                            out.print( StringUtils.escapeForJS(strLink) );
                            out.write("');\n" +
                                      "           }\n" +
                                      "        }\n" +
                                      "    }\n" +
                                      "");
                        }
                        // The parent document's path_of_active_page element gets the breadcrumb;
                        // the attributes built here use single quotes, so they sit inside this
                        // double-quoted script literal.
                        out.write("\n\n" +
                                  "if (window.parent)\n" +
                                  "{\n" +
                                  "    if (window.parent.document.getElementById(\"path_of_active_page\"))\n" +
                                  "    {\n" +
                                  "        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
                        out.print( htmlPath.toString() );
                        out.write("\";\n" +
                                  "    }\n" +
                                  "}\n" +
                                  "\n" +
                                  "</script>\n" +
                                  "\n" +
                                  "");
                        
                        // The numeric page constant and its string page id are written as hidden
                        // inputs.
                        out.println("<input type=hidden name=pageId value='"+ subMenu +"'>");
                        out.println("<input type=hidden name=pageStr value='"+ ctx.getPageId(subMenu) +"'>");

                        ctx.getPerfLog().end( "Page::Header::" + ctx.getPageURL(subMenu));

                        /**
                         * That is the page body
                         */
                        ctx.getPerfLog().begin(  "Page::Body::" + ctx.getPageURL(subMenu));

                        // Set invalid by the access check above or left over in the session-scoped
                        // context; the body then holds only a warning paragraph.
                        if( !ctx.isValid() )
                        {
                            out.println( ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1 ) );
                            out.println( "You do not have privilege to access this page.<br>");
                            out.println( ctx.getGUIContext().getLook().endParagraph() );
                            // The flag is reset because the context lives in the session; left
                            // false, it would blank the body of the next page as well.
                            ctx.setValid(true); //Since a warning was sent we could set the flag back to true
                        }
                        else{
                            // Two localized messages are escaped for JavaScript and exposed as
                            // properties of the global SMARTRENDERER object.
                            out.write("\n\n" +
                                      "<script>\n" +
                                      "function smartrenderer()\n" +
                                      "{\n" +
                                      "  this.SYNC_FAIL_JS = \"");
                            out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
                            out.write("\";\n" +
                                      "  this.ITEM_MODIFIED_JS = \"");
                            out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
                            out.write("\";\n" +
                                      "  return this;\n" +
                                      "}\n" +
                                      "\n" +
                                      "var  SMARTRENDERER = smartrenderer();\n" +
                                      "</script>\n");

                    
                            out.write("\n\n");
                            // The console writes directly to out. startTableForm must come before
                            // display and before the back link fields, and endTableForm closes the
                            // form after them.
                            RoleConsole c = new RoleConsole( ctx, fuzaoRequest, out, subMenu );
                            c.startTableForm();
                            c.display();
                            // The back link points to this page with the administer-roles title
                            // and the console's parameters, read after display. Its hidden fields
                            // go into the console form and into each of the three extra forms, so
                            // the target pages can link back here.
                            BackLink bl = new BackLink(fuzaoRequest).addNewLink(
                                             Tools.getURL(ctx, subMenu),
                                             ctx.getMessage(ResourceList.SECURITY_INFO_ADMINISTER_ROLES).toString(),
                                             c.getBackLinkParameters()
                                          );
                    
                            out.write("\n\n");
                            out.print( bl.getIntoForm() );
                            out.write("\n\n");
                            c.endTableForm();
                    
                            // The hidden fields start empty; whatever submits view_role_form must
                            // fill them. obg_id carries the user's default object group id.
                            out.write("\n\n" +
                                      "<!-- Additonnal form to view/modify and add a role -->\n" +
                                      "<form method=\"post\" name=view_role_form action=\"");
                            out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ROLE_SECURITY_ACCESS) );
                            out.write("\" onsubmit='return true'>\n" +
                                      "<input type=hidden name=doit value=''>\n" +
                                      "<input type=hidden name=obg_id value='");
                            out.print( ((ISecurityAccessHandler)ctx.getSecurityContext()).getDefaultObjectGroupId() );
                            out.write("'>\n" +
                                      "<input type=hidden name=roleIDField value=''>\n" +
                                      "<input type=hidden name=roleNameField value=''>\n" +
                                      "<input type=hidden name=roleDescField value=''>\n" +
                                      "<input type=hidden name=role_chkbox value=''>\n");
                            out.print( bl.getIntoForm() );
                            out.write("\n" +
                                      "</form>\n" +
                                      "\n" +
                                      "</form>\n" +
                                      "\n" +
                                      "<!-- Additonnal form to display all users having a selected role -->\n" +
                                      "<form method=\"post\" name=display_users_for_role_form action=\"");
                            // This form posts doit=display_users_for_role with an empty role id
                            // and name to the users-for-role page.
                            out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_DISPLAY_USERS_FOR_ROLE) );
                            out.write("\" onsubmit='return true'>\n" +
                                      "<input type=hidden name=doit value='display_users_for_role'>\n" +
                                      "<input type=hidden name=role_id value=''>\n" +
                                      "<input type=hidden name=role_name value=''>\n");
                            out.print( bl.getIntoForm() );
                            out.write("\n" +
                                      "</form>\n" +
                                      "\n" +
                                      "<!-- Additonnal form to display the trigo applications associated with -->\n" +
                                      "<!-- one role -->\n" +
                                      "<form method=\"post\" name=custom_tools_map_form action=\"");
                            // This form posts doit=edit with the role id and name to the
                            // role-to-script map page.
                            out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ROLE_TO_SCRIPT_MAP) );
                            out.write("\" onsubmit='return true'>\n" +
                                      "<input type=hidden name=doit value='edit'>\n" +
                                      "<input type=hidden name=role_id>\n" +
                                      "<input type=hidden name=role_name>\n");
                            out.print( bl.getIntoForm() );
                            out.write("\n" +
                                      "</form>\n" +
                                      "\n");
                            // The scroller markup is built from the same ButtonList that is
                            // printed next through its toString.
                            ButtonList buttons = c.getButtons();
                            out.println( ctx.getGUIContext().getLook().getScroller(subMenu, buttons) );
                            out.println( buttons );
                    
                            out.write("\n\n");
                            // The console's script is written after its forms, then the reload
                            // form follows.
                            out.print( c.getJS() );
                            out.write("\n\n");
                            c.displayReloadForm();

                            out.write("\n\n\n" );
                            out.write("\n");
                            out.write("\n");
                            out.write("\n");
                            /*************************************
                             * Start the footer
                             */
                            out.write("\n\n\n" +
                                      "<!-- start footer -->\n\n");
                        }

                        // The body timing ends on both paths, the warning and the full console.
                        ctx.getPerfLog().end(  "Page::Body::" + ctx.getPageURL(subMenu) );

                        // sPerformance is set only when initialTime is non-null; the server part
                        // below is appended to it.
                        out.write("\n\n" +
                                  "<script>\n" +
                                  "if (null != initialTime)\n" +
                                  "{\n" +
                                  "  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n" +
                                  "}\n");
                        // displayTimer was started just after the popup script was written, so it
                        // measures the server time up to here. Any Throwable from timing is
                        // printed and swallowed, so a timing failure never triggers the error
                        // redirect.
                        try{
                            displayTimer.stop();
                            out.println( "sPerformance += \"[Server (ms): " + displayTimer.getDiff() + "]\";" );
                            AustinPerformance.update(subMenu, displayTimer.getDiff());
                        }catch (Throwable err){ 
                            err.printStackTrace(); 
                        }
                        out.write("\n" +
                                  "// alert(sPerformance);\n" +
                                  "</script>\n" +
                                  "\n");
                        // The look's bottom row is written before the closing body and html tags.
                        out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));

                        out.write("       \n\n" +
                                  "</body>\n" +
                                  "</html>\n");


                        out.write("\n" +
                                  "\n" +
                                  "\n" +
                                  "\n" +
                                  "\n" +
                                  "\n" +
                                  "\n" +
                                  "\n" +
                                  "\n");
                        out.write("\n\n");
                        out.write("\n");
                    }
                }
                catch(Throwable entireBody)
                {
                    // Default output on failure: a script sending the top window to the static
                    // error page. ctx is already set here, because this try is entered only after
                    // the context exists.
                    String strScript =
                        "<script language=\"JavaScript\">\n" +
                        "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                        "</script>\n";
                    try
                    {
                        // AustinException instances are not logged here; every other Throwable is
                        // logged to jsp.footer.
                        if( !(entireBody instanceof AustinException) )
                        {
                            Logger.getLogger("jsp.footer").error("Not an AustinException", entireBody);
                        }
                        // A stack trace is shown in the page only when configuration
                        // exception_visible is exactly "true" and the context is Austin; showError
                        // then replaces the redirect script.
                        if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
                        {
                            // Format the exception in HTML format
                            CharArrayWriter  cw = new CharArrayWriter(1000);
                            PrintWriter pw = new PrintWriter(cw);
                            entireBody.printStackTrace(pw);
                            strScript = UtilBean.showError(ctx, cw.toString());

                            pw.close();
                        }
                    }
                    catch (Throwable t){}
                    finally {
                        // Printed from a finally, so the redirect or error script still goes out
                        // even if logging or formatting throws, since that exception is swallowed.
                        out.println(strScript);
                    }
                }
                finally
                {
                    // Beans are cleaned up first, then the page timing ends. useTransaction opens
                    // the transaction that dump runs in, so commit keeps what dump did through the
                    // DB context, and any failure in the sequence rolls it back.
                    try
                    {
                        // Clean up all beans instantiated in this context
                        ctx.getDBContext().cleanUp();
                        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                        ctx.getDBContext().useTransaction();
                        ctx.getPerfLog().dump();
                        ctx.getDBContext().commit();
                    }
                    catch (Throwable t)
                    {
                        // Rollback and logging only; the failure does not reach the user, because
                        // the page output is already written.
                        ctx.getDBContext().rollback();
                        t.printStackTrace();
                        Logger.getLogger("jsp.footer").error("Performance: rollback", t);
                    }
                    finally{
                        // A second cleanUp runs whether the commit succeeded or not, releasing
                        // whatever the transaction step acquired.
                        ctx.getDBContext().cleanUp();   // always
                    }
                    // Pairs with the registerJSP call made when the inner try began; it runs on
                    // success and on error.
                    FuzaoThread.unregisterThread();
                }
            }

            // A forward URL may have been set during rendering, for example by the console; it is
            // carried out here after all output and cleanup.
            if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
            {
                 String forwardUrl = "";
                 StringBuffer queryString = new StringBuffer("");
                 HashMap params = ctx.getGUIContext().getJSPForwardParams();
                 // Empty or null params leave the query string empty, and the forward goes to the
                 // bare URL.
                 if (   params != null
                     && params.size() > 0 )
                 {
                     int i = 0;
                     for (Map.Entry entry : (Set<Map.Entry>) params.entrySet())
                     {
                         String paramName   = (String) entry.getKey();
                         String paramValue  = (String) entry.getValue();
                         // The first pair gets "?" and each later one "&": {a=1, b=2} gives
                         // "?a=1&b=2", in HashMap iteration order. Names and values are appended
                         // as given.
                         if (i == 0)
                         {
                             queryString.append("?" + paramName + "=" + paramValue + "");
                         }
                         else
                         {
                             queryString.append("&" + paramName + "=" + paramValue + "");
                         }
                         i++;
                     }
                 }
                 // The query string is encoded as UTF-8 and each byte is read back as one
                 // ISO-8859-1 character; ASCII is unchanged, while "é" becomes the two characters
                 // "Ã©".
                 forwardUrl  = ctx.getGUIContext().getJSPForwardURL()
                             + ( new String( queryString.toString().getBytes("UTF-8"), "ISO8859-1" ) );
                 // Cleared before forwarding so the session-scoped context does not forward again
                 // on the next request.
                 ctx.getGUIContext().setJSPForwardURL(null);

                 // The forward needs an uncommitted response. If autoFlush has already sent more
                 // than 8192 characters, clear and forward throw IllegalStateException, which the
                 // outer catch handles.
                 out.clear();
                 pageContext.forward(forwardUrl);

                 // the page context is released by the finally block below
                 return;
            }
            out.write("\n");
            out.write("\n");
            out.write("\n\n\n");
        }
        catch (Throwable t)
        {
            // Let the page context render the error page
            if (out != null && out.getBufferSize() != 0) out.clearBuffer();
            // Buffered output is discarded just above, and the Throwable is then passed to the
            // page context's exception handling; no error page was given to getPageContext.
            if (pageContext != null)
                pageContext.handlePageException(t);
        }
        finally
        {
            // Releases any tags still on the stack, so a tag left open by an early exit is still
            // released.
            while (!_jspx_tagstack .empty()) 
            {
                ((Tag) _jspx_tagstack.pop()).release();
            }
            // Checked because the factory stays null when a failure happens before
            // getDefaultFactory; releasing the page context also ends the writer for this request.
            if (_jspxFactory != null)
            {
                _jspxFactory.releasePageContext(pageContext);
            }
        }
    }
}
