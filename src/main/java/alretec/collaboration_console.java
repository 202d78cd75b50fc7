/*
 * Serves the collaboration-area console page as a servlet. `_jspService` takes the session-scoped
 * `AustinContext` and forwards to the login page when its security context is not valid. Otherwise
 * it checks the page's view privilege and writes the HTML header: the session-timeout script, the
 * breadcrumb path and the bookmark hooks. While the context stays valid it works out the three
 * hide flags for the target user, either saving them from the posted form or reading them from
 * user settings. It then lets `CollaborationAreaConsole` render the table and adds the action
 * buttons, web-action forms and the client script that checks per-area object actions before
 * submitting. The finally blocks end and commit the performance log and unregister the thread;
 * after that, any forward URL set on the GUI context redirects the request.
 */
package alretec;

import com.ibm.ccd.console.collaboration_area.CollaborationAreaConsole;
import com.ibm.ccd.console.interfaces.IConsole;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.enum_.gen.UserSettingEnum;
import common.error.AustinException;
import common.fastcollections.FastIntObjectHashMap;
import common.fastcollections.FastIntObjectIterator;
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
import common.security.interfaces.IUserSettingMgr;
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;
import common.web.webactions.gen.CatalogAttributeSearchWA;
import common.web.webactions.gen.CatalogInheritanceRulesWA;
import common.web.webactions.gen.EditCategoryTreeWA;
import common.web.webactions.gen.EditColAreaItemsWA;
import common.web.webactions.gen.EditColAreaWA;
import common.web.webactions.gen.EditObjectGroupWA;
import common.web.webactions.gen.EditWorkflowWA;
import common.web.webactions.gen.NewCollaborationAreaWA;
import common.web.webobjects.Form;
import common.web.webobjects.controls.CheckboxInputCtrl;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;

public class  collaboration_console extends HttpJspBase {
    
    /**
     * Page identifier behind every context lookup on this page: URL, page id, title, menu, add
     * flag, activity log and performance statistics. It is static, so changing it changes which
     * page all the access checks and lookups refer to.
     */
    static int subMenu = ResourceList.PAGE_OBJ_COLLABORATION_CONSOLE;
    /**
     * Action type tokens for the client script. Each token is printed both into the onClick
     * handlers of the buttons and into the comparisons inside the emitted do_submit_obg, so
     * editing one string here changes both sides together.
     */
    static String sVIEW = "view_col";
    static String sDELE = "dele_col";    
    static String sIMPORT = "col_import";
    static String sEXPORT = "col_export";

    //start performance measurement   
    long lastTime;   

    /**
     * Sets the baseline for processTime to the current clock reading and returns 0.
     */
    public long initializeTime()    
    {       
        this.lastTime = System.currentTimeMillis();
        return 0;   
    }   

    /**
     * Returns the milliseconds since the previous call, or since initializeTime, prefixed with
     * "<br>", and moves the baseline forward. For example, with lastTime 1000 and a clock of 1250
     * it returns "<br>250" and the next call measures from 1250. If no baseline was ever set,
     * lastTime is 0 and the difference is the whole epoch time.
     */
    public String processTime()   
    {     
        long newTime = System.currentTimeMillis();
        long diff = newTime - lastTime;
        lastTime = newTime;
        return ("<br>"+diff);   
    }  
    //end performance measurement   
    public   collaboration_console( ) {
    }
    /**
     * Static flag that lets the one-time init in `_jspService` run once for the class, not once
     * per request.
     */
    private static boolean _jspx_inited = false;
    public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
    }
    /**
     * Writes the whole page to the buffered JspWriter and may replace it by a forward. Forwarding
     * is possible only because output is buffered and cleared first. The outermost catch and
     * finally hand any error to the page context and always release it.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)

        throws java.io.IOException, ServletException {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        java.lang.Object page = null;
        java.lang.Object config = null;
        javax.servlet.jsp.PageContext pageContext1 = null;
        HttpSession session = null;
        javax.servlet.jsp.JspWriter out = null;
        java.lang.Object page1 = this;
        java.util.Stack _jspx_tagStack = new java.util.Stack();

        try {
            // Double-checked initialisation: the outer test avoids taking the lock on every
            // request, and the inner test stops a second thread that passed the outer test from
            // running `_jspx_init` again.
            if (!_jspx_inited) {
                synchronized (this) {
                    if (!_jspx_inited) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            ((javax.servlet.http.HttpServletResponse)response).setContentType("text/html;charset=ISO-8859-1");
            // Creates a page context with a session, an 8192-byte output buffer and autoflush on.
            // Because the output is buffered, `out.clear()` can still discard written text before
            // a forward to the login page or another target.
            pageContext = _jspxFactory.getPageContext(this, request, response,
            			"", true, 8192, true);
            pageContext1 = pageContext;
            config = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            out.write("<!--\n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Acme Ltd.\n-->\n\n");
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
            out.write("\n\n");
            out.write("\n\n");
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
            // These three headers tell browsers and proxies not to cache the response, so each
            // visit shows the current area list and settings.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");
            out.write("\n\n");
            out.write("\n\n");
            // Replaces the ISO-8859-1 content type set at the start with the configured charset,
            // so the header and the meta tag written later name the same encoding.
            response.setContentType("text/html; charset="+Const.CHARSET_VALUE);
            out.write("\n");
            common.context.AustinContext ctx = null;
            // Locks on the session so that two concurrent requests from one session cannot each
            // create their own context bean. The lookup and the store must happen together.
            synchronized (session) {
                ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null) {
                    try {
                        // Creates the bean through `java.beans.Beans` with this class's loader. A
                        // missing class becomes an `InstantiationException`; any other failure
                        // becomes a `ServletException` naming the class.
                        ctx = (common.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
                    }
                    catch (ClassNotFoundException exc) {
                        throw new InstantiationException(exc.getMessage());
                    }
                    catch (Exception exc) {
                        throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
                    }
                    // Stored in session scope so that later requests reuse the same context, with
                    // its security, locale, GUI, database and performance-log state.
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }
            out.write("\n");
            FuzaoRequest fzrequest = new FuzaoRequest(request);
                    // The default is null, so only a request that carries a trigo_login value
                    // re-initialises the context from the request parameters.
                    String sTrigoLogin = StringUtils.checkString(
                            fzrequest.getParameter("trigo_login"), null);

                    if ( null != sTrigoLogin )
                    {   
                        // login parameter given: initialize the context from the request
                        ctx.initializeContextFromRequest(fzrequest);
                    }
        
                    // An invalid security context means nobody is logged in. The page stores where
                    // to come back to and forwards to the login page.
                    if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid())
                    {                                   
                        String sRedirectToURL;
                        
                        // come back to this page after the login
                        if ( subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != sTrigoLogin )
                        {
                            // Rebuilt from the request URI and query string so that the login page
                            // can send the user back to exactly this request, login parameters
                            // included.
                            sRedirectToURL = 
                                fzrequest.getRequestURI() + "?" + fzrequest.getQueryString();
                        }
                        else {
                            // normal case
                            sRedirectToURL = null;
                        }

                        ctx.getGUIContext().setJSPForwardURL(sRedirectToURL);
                        out.write("\n");
                        // Discards the newline already buffered so that the forwarded login page
                        // starts with an empty body.
                        out.clear();
                        pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
                        // Stops rendering here. The outer finally still releases the page context,
                        // and the thread registration below has not happened yet.
                        return;
                    }
             
            try {
                // Registers the current thread under this page's URL. The matching
                // unregisterThread call sits in the finally block below, so it runs on errors too.
                FuzaoThread.registerJSP( ctx.getPageURL(subMenu) );
        
                // Clears any leftover entries, then opens the "Page::" span. That span is closed
                // in the finally block just before the log is dumped and committed.
                ctx.getPerfLog().reset();   
                ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu) );
            
                // The user lacks access when this page is none of the exempt pages and the
                // security handler refuses the object action named page id plus "__view". For page
                // id X, the looked-up action is the id of "X__view".
                boolean bUserDoesNotHaveAccess = false;
                if ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
                    (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
                    (!((ISecurityAccessHandler)ctx.getSecurityContext())
                    .hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))) &&
                    (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
                    (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
                    (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
                    (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT))
                    bUserDoesNotHaveAccess = true;

                // A page flagged for `ctx.isAustin()` users only is also denied to any user for
                // whom `isAustin()` is false.
                boolean bDisplayAustinPageForNonAustinUser = 
                                        ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
                // Only page ids that start with "HELP_" (indexOf equal to 0) escape the denial.
                // setValid(false) makes the body print a warning instead of the console, and the
                // warning branch sets it back to true.
                if ( (bUserDoesNotHaveAccess||bDisplayAustinPageForNonAustinUser) &&
                        ctx.getPageId(subMenu).indexOf("HELP_") != 0)
                    // help pages stay accessible to everyone
                {
                    ctx.setValid(false);
                }
        
                // save current page id
                ctx.getGUIContext().setCurrentSubMenu( subMenu );
                // The context's current company. It is used for the activity log when
                // `ctx.isAustin()` is true, and nowhere else below.
                int iCompanyId = ctx.getCompanyId();
        
                out.write("\n\n");
                out.write("\n");
                out.write("\n");
                out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Ltd.\n--> \n");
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
    String sStyle = "";
    // The configuration key defaults to "off". Only the exact value "on" adds a font-family style
    // to the popup cell of the emitted `show()` function.
    if (Configuration.getValue("GB18030_enabled", "off").equals("on")){
        sStyle = "style=\"font-family:\u5b8b\u4f53-18030\"";
    }
    out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
    // The emitted `show()` function puts the selected option's text into a popup. It first shows
    // it at 0,0 to measure scrollWidth, hides it, then shows it at the event offsets with the
    // measured width.
    out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by rroe, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
    out.print(sStyle);
    out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n");
    out.write("\n<script>var initialTime = (new Date()).valueOf();</script>\n");
            // The server-side timer starts here, after authentication and the header preamble. The
            // footer stops it, prints the difference and passes it to `AustinPerformance`.
            AustinTimer timer = new AustinTimer();

            // The locale parameter is split on "_" into at most three parts, and any further parts
            // are ignored. "fr_CA" gives language fr, country CA and an empty variant.
            // StringTokenizer skips empty tokens, so "en__POSIX" gives country POSIX rather than
            // variant POSIX, and an empty value gives an all-empty Locale.
            if (null != fzrequest.getParameter("locale"))
            {
                String sUserLocale = fzrequest.getParameter("locale");

                String sLanguage = "";
                String sCountry = "";
                String sVariant = "";

                StringTokenizer st = new StringTokenizer(sUserLocale, "_");
                if (st.hasMoreTokens()) {
                    sLanguage = st.nextToken();
                    if (st.hasMoreTokens()) {
                        sCountry = st.nextToken();
                        if (st.hasMoreTokens()) {
                            sVariant = st.nextToken();
                        }
                    }
                }

                ctx.getLocaleContext().setLocale(new Locale(sLanguage, sCountry, sVariant));
            }


            // Only bit 0 of the user's log flag decides activity logging. A flag of 3 gives 3 & 1
            // = 1 and a row is inserted; a flag of 2 gives 0 and no row.
            if ( (1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1)
            {
                int nUserId = ((IUserData)ctx.getSecurityContext()).getUserId();
                // When `ctx.isAustin()` is true, the activity is booked against the context's
                // current company; for other users it goes to the company of their own user data.
                int nCompanyId = ctx.isAustin() ? iCompanyId : ((IUserData)ctx.getSecurityContext()).getCompanyId();
                GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity( nUserId, nCompanyId, subMenu, new Date() ));
            }
            ctx.getLocalContext().setPage(subMenu);
            // Opens the header span, which is closed after the hidden page inputs, just before the
            // body span starts.
            ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu) );

            // A display_look value rebuilds the GUI look before the header uses it for the
            // stylesheet, the scroller and the bottom row.
            if (null != fzrequest.getParameter("display_look"))
            {
                ctx.getGUIContext().buildLook(fzrequest.getParameter("display_look"));
            }

        
        
        
        // **************** HEADER BEGIN *********************************************************************************
        
        
        
        out.write("\n\n<html ");
        // Right-to-left direction depends on the context locale, which the locale parameter above
        // may just have changed. That is why locale handling must come before this line.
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
        out.write("\n\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
        out.write("\n\n");
        out.print(ctx.getGUIContext().getLook().getStyleSheet());
        out.write("\n\n");
        out.print(UtilBean.getAppFont(ctx));
        out.write("\n\n");
                // Session length in seconds from configuration, defaulting to 60 * 30 = 1800. The
                // warning starts one sixth before the end: 1800 / 6 = 300, so the script waits
                // (1800 - 300) * 1000 = 1,500,000 ms and the message shows 300 / 60 = 5 minutes.
                // Integer division rounds down, so an interval of 100 gives 16 seconds and a
                // message of 0 minutes.
                int nMaxInactiveInterval =
                    StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 60 * 30);
                int nIntervalToStartPopup = nMaxInactiveInterval / 6;
                // The emitted script compares the time since the last post with the threshold.
                // Once it is reached, the user is asked and, on confirming, a request is sent to
                // /blank.jsp to keep the session alive. Otherwise the timer is re-armed for the
                // remaining time. IE4 submits through a hidden iframe; other browsers use a small
                // popup window.
                out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                out.print((nMaxInactiveInterval-nIntervalToStartPopup)*1000); 
                out.write(")\n        {\n            if (window.confirm(\"");
                out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { (nIntervalToStartPopup/60) + "" })); 
                out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((nMaxInactiveInterval-nIntervalToStartPopup)*1000); 
                out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((nMaxInactiveInterval-nIntervalToStartPopup)*1000); 
                out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                out.print((nMaxInactiveInterval-nIntervalToStartPopup)*1000); 
                out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
                out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { (nIntervalToStartPopup/60) + "" })); 
                out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((nMaxInactiveInterval-nIntervalToStartPopup)*1000); 
                out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((nMaxInactiveInterval-nIntervalToStartPopup)*1000); 
                out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((nMaxInactiveInterval-nIntervalToStartPopup)*1000); 
                out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((nMaxInactiveInterval-nIntervalToStartPopup)*1000); 
                out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
                out.print(UtilBean.getToolbarPos(ctx));
                out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n"); 
        // Builds the breadcrumb by prepending. sbPath starts as the current page's main page name,
        // and each ancestor adds a link and a separator in front of it. With menus A, then B, then
        // C, the result is link A, separator, link B, separator, plain C.
        java.lang.StringBuffer sbPathTmp = new java.lang.StringBuffer( );
        java.lang.StringBuffer sbPath    = new java.lang.StringBuffer( );

        TopMenu2 parentMenu = ctx.getMenu(subMenu);
        IColorScheme csh = ctx.getGUIContext().getColorScheme(parentMenu.getColorSchemeName());
        sbPathTmp.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

        sbPath.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>" );
        sbPath.append("<b><font color='#111111'>"+parentMenu.getMainPageName(ctx)+"</font></b></td>");

        // prepend one link per parent menu
        while ( parentMenu.getParentMenu() != null ) 
        {
            parentMenu = parentMenu.getParentMenu();
            // The topmost ancestor (one without a parent) is labelled with its menu name; every
            // other ancestor is labelled with its main page name.
            String sPathTmp = 
                (null == parentMenu.getParentMenu()
                ? parentMenu.getName()
                : parentMenu.getMainPageName(ctx));

            // Keeps the text built so far so the new ancestor cell can go in front of it: a fresh
            // buffer receives the link and then appends the old one.
            java.lang.StringBuffer sbPrevPath = sbPath;
            sbPath = new java.lang.StringBuffer( );
            sbPath.append("<td valign='middle' nowrap style='font-size:7pt'>");
            sbPath.append("<a target=rightframe href='");
            sbPath.append(ctx.getPageURL(parentMenu.getMainPageId()));
            sbPath.append("'><b><font color='#111111'>");
            sbPath.append(sPathTmp);
            sbPath.append("</font></b></a></td>");
            sbPath.append("<td valign='middle'>" + csh.getSeparatorImgTag(ctx) + "</td>");
            sbPath.append(sbPrevPath);
           }

        sbPathTmp.append(sbPath);
        sbPathTmp.append("</tr></table>" );
        out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
    // For pages with the add flag, the script hands the left frame's LastVisitedModule a link to
    // this page. It checks each frame level for null first, because the page may be shown outside
    // the expected frameset.
    if (ctx.getPageAddFlag(subMenu)) {

    String sTBProNetTmp = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu)+"\">" + 
                          "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"+ 
                          ctx.getPageTitle(subMenu) + "</td></a>";

        out.write("\n   page_bookmark_mylinks_submenu_id = '");
        out.print( ctx.getPageId(subMenu) );
        out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
        out.print( subMenu );
        out.write("', '");
        // Escaped because the link HTML is printed inside a single-quoted JavaScript string
        // literal.
        out.print( StringUtils.escapeForJS(sTBProNetTmp) );
        out.write("');\n           }\n        }\n    }\n");
     }
        // Shows the breadcrumb table in the parent window's path_of_active_page element, if the
        // parent has one.
        out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
        out.print( sbPathTmp.toString());
        out.write("\";\n    }\n}\n\n</script>\n\n");
 
        // Plain hidden inputs with the numeric page identifier and its string page id.
        out.println( "<input type=hidden name=pageId value='" + subMenu + "'>" );
        out.println( "<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>" );
            // Closes the header span and opens the body span, which is closed after the valid or
            // warning branch.
            ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu) );
            ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu) );

        
        
        
        // **************** BODY BEGIN *********************************************************************************
        
        
        if (ctx.isValid())
        {
        
        // Body content is written only while the context is valid. The SMARTRENDERER object holds
        // two localised messages, escaped because they sit in double-quoted script strings.
        out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
        out.print( StringUtils.escapeForJS( ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString() ) );
        out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
        out.print( StringUtils.escapeForJS( ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString() ) );
        out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");

        out.write("\n\n");
        out.write("\n");
        out.write("\n<script src=\"/js/includefiles/alretec/collaboration_console_jsp_include.jsp\" ></script>\n<script src=\"/js/includefiles/js/menu_jsp_include.jsp\" ></script>\n");
        out.write("\n\n<script language=\"JavaScript\" src=\"/js/colAreaItems.js\"></script>\n<script language=\"JavaScript\" src=\"/js/menu.jsp\"></script>\n\n");
        out.write("\n\n");
        // Request parameters for this render. A missing doit is the empty string, so the save
        // branch below depends only on the marker value or on checkbox values.
        String sDoIt = StringUtils.checkString(fzrequest.getParameter("doit"), "");        
        String sColAreaName = StringUtils.checkString(fzrequest.getParameter("viewname"), "");
        int nColAreaId = StringUtils.checkInt(fzrequest.getParameter("viewid"), -1);
        String sCatalogId = "" + Checks.checkCatalogId(fzrequest.getParameter("catalog_id"));
        String sColAreaId = "" + Checks.checkCatalogId(fzrequest.getParameter("col_area_id"));
        String sCatalogName = StringUtils.checkString(fzrequest.getParameter("catalog_name"), "");
        int nStep = StringUtils.checkInt(fzrequest.getParameter("steps_choice"), 1);  // see below ! do not forget to update !!!
        String sHideEmptySteps = StringUtils.checkString(fzrequest.getParameter("display_choice1"), "");
        String sHideInaccessibleSteps = StringUtils.checkString(fzrequest.getParameter("display_choice2"), "");    
        String sHideEmptyCA  = StringUtils.checkString(fzrequest.getParameter("display_choice3"), "");    
        // Each flag is true only when its checkbox posted its own value. Unchecked boxes post
        // nothing, so their strings stay empty and the flags false.
        boolean bHideEmptySteps = sHideEmptySteps.equals("cb_hide_empty_steps");
        boolean bHideInaccessibleSteps = sHideInaccessibleSteps.equals("cb_hide_inaccessible_steps");
        boolean bHideEmptyCA = sHideEmptyCA.equals("cb_hide_empty_ca");
        // -1 stands for "no user_id given" and is replaced below by the current user.
        int UserId = StringUtils.checkInt(fzrequest.getParameter("user_id"), -1);
        // another user's settings only for those who may modify users (as on the user console); the others get their own
        if ( UserId == -1
             || !common.security.gui.UserView.mayAdminister(ctx) )
        {
            // Another user's console settings are used only when a user_id was given and the
            // current user may administer users. In every other case the current user's own id is
            // used.
            UserId = ((IUserData)ctx.getSecurityContext()).getUserId();
        }
        
        // Save path. It is taken when the display form's hidden doit=ca_display_choice arrives or
        // when any checkbox value is present. The doit marker matters because clearing all three
        // boxes posts no checkbox values, and without it that choice could not be stored as three
        // "false" values.
        if (sDoIt.equals("ca_display_choice") || 
            !sHideEmptySteps.equals("") || 
            !sHideInaccessibleSteps.equals("") ||
            !sHideEmptyCA.equals("")) 
        {
            // update settings
            try {
                // The current user's own settings go through setUserSettingValue. Another user's
                // settings go through the direct setter with an explicit user id. Both store the
                // flags as "true" or "false" strings under instance "DEFAULT_INSTANCE".
                if (UserId == ((IUserData)ctx.getSecurityContext()).getUserId())
                {
                    ((IUserSettingMgr)ctx.getSecurityContext()).setUserSettingValue(
                        UserSettingEnum.HIDE_EMPTY_STEPS_ON_CA_CONSOLE_ENUM.db, 
                        "DEFAULT_INSTANCE", 
                        bHideEmptySteps + "");
                    ((IUserSettingMgr)ctx.getSecurityContext()).setUserSettingValue(
                        UserSettingEnum.HIDE_INACCESSIBLE_STEPS_ON_CA_CONSOLE_ENUM.db, 
                        "DEFAULT_INSTANCE", 
                        bHideInaccessibleSteps + "");
                    ((IUserSettingMgr)ctx.getSecurityContext()).setUserSettingValue(
                        UserSettingEnum.HIDE_EMPTY_CAS_ON_CA_CONSOLE_ENUM.db, 
                        "DEFAULT_INSTANCE", 
                        bHideEmptyCA + "");                
                }
                else
                {
                    ((IUserSettingMgr)ctx.getSecurityContext()).directSetUserSettingValue(
                        UserId,
                        UserSettingEnum.HIDE_EMPTY_STEPS_ON_CA_CONSOLE_ENUM.db, 
                        "DEFAULT_INSTANCE", 
                        bHideEmptySteps + "");
                    ((IUserSettingMgr)ctx.getSecurityContext()).directSetUserSettingValue(
                        UserId,
                        UserSettingEnum.HIDE_INACCESSIBLE_STEPS_ON_CA_CONSOLE_ENUM.db, 
                        "DEFAULT_INSTANCE", 
                        bHideInaccessibleSteps + "");
                    ((IUserSettingMgr)ctx.getSecurityContext()).directSetUserSettingValue(
                        UserId,
                        UserSettingEnum.HIDE_EMPTY_CAS_ON_CA_CONSOLE_ENUM.db, 
                        "DEFAULT_INSTANCE", 
                        bHideEmptyCA + "");                
                }
            }catch(Exception e) {
                // Any failure while saving is printed and rethrown as an `AustinException`, which
                // reaches the outer catch and shows the error page without the "Not an
                // AustinException" log entry.
                System.out.println(e);
                e.printStackTrace();
                throw new AustinException(e);            
            }
        }
        else
        {
            // get setting value
            if (UserId == ((IUserData)ctx.getSecurityContext()).getUserId())
            {
                // Read path: checkBoolean defaults to true, so a user with no stored value gets
                // all three hide options switched on.
                bHideEmptySteps = StringUtils.checkBoolean(
                    ((IUserSettingMgr)ctx.getSecurityContext()).getUserSettingValue(
                        UserSettingEnum.HIDE_EMPTY_STEPS_ON_CA_CONSOLE_ENUM.db, 
                        "DEFAULT_INSTANCE"), 
                    true);
                bHideInaccessibleSteps = StringUtils.checkBoolean(
                    ((IUserSettingMgr)ctx.getSecurityContext()).getUserSettingValue(
                        UserSettingEnum.HIDE_INACCESSIBLE_STEPS_ON_CA_CONSOLE_ENUM.db, 
                        "DEFAULT_INSTANCE"), 
                    true);
                bHideEmptyCA = StringUtils.checkBoolean(
                    ((IUserSettingMgr)ctx.getSecurityContext()).getUserSettingValue(
                        UserSettingEnum.HIDE_EMPTY_CAS_ON_CA_CONSOLE_ENUM.db, 
                        "DEFAULT_INSTANCE"), 
                    true);
            }
            else
            {
                // Same defaults as above, but read by explicit user id for the administered user.
                bHideEmptySteps = StringUtils.checkBoolean(
                    ((IUserSettingMgr)ctx.getSecurityContext()).directGetUserSettingValue(
                        UserId,
                        UserSettingEnum.HIDE_EMPTY_STEPS_ON_CA_CONSOLE_ENUM.db, 
                        "DEFAULT_INSTANCE"), 
                    true);            
                bHideInaccessibleSteps = StringUtils.checkBoolean(
                    ((IUserSettingMgr)ctx.getSecurityContext()).directGetUserSettingValue(
                        UserId,
                        UserSettingEnum.HIDE_INACCESSIBLE_STEPS_ON_CA_CONSOLE_ENUM.db, 
                        "DEFAULT_INSTANCE"), 
                    true);
                bHideEmptyCA = StringUtils.checkBoolean(
                    ((IUserSettingMgr)ctx.getSecurityContext()).directGetUserSettingValue(
                        UserId,
                        UserSettingEnum.HIDE_EMPTY_CAS_ON_CA_CONSOLE_ENUM.db, 
                        "DEFAULT_INSTANCE"), 
                    true);
            }
        }

        // The console writes straight to `out`, so its flags and back link must be set before
        // `display()` renders the table.
        IConsole console = new CollaborationAreaConsole( ctx, fzrequest, out, subMenu );    
        // collaboration console settings
        ((CollaborationAreaConsole) console).setHideEmptyStepsFlag( bHideEmptySteps );
        ((CollaborationAreaConsole) console).setHideInaccessibleStepsFlag( bHideInaccessibleSteps );
        ((CollaborationAreaConsole) console).setbHideEmptyCAFlag( bHideEmptyCA );    
        // collaboration area console    
        BackLink link =
            new BackLink(fzrequest).addNewLink( 
                Tools.getURL(ctx, subMenu), 
                ctx.getMessage(ResourceList.WORKFLOW_INFO_COLLABORATION_CONSOLE).toString(), 
                console.getBackLinkParameters() );
        ((CollaborationAreaConsole) console).setBackLink( link );
        // startTableForm opens the console's form. The hidden fields written further down come
        // before endTableForm, so they are inside it for the emitted submit script.
        console.startTableForm();
        console.display();
        
        // object actions allowed per collaboration area
        FastIntObjectHashMap colAreaPrivileges = ((CollaborationAreaConsole) console).getColAreaPrivileges();
        int nUserId = ((IUserData)ctx.getSecurityContext()).getUserId();
        int nCompanyId = ctx.getCompanyId();
        
        // The new-collaboration-area button is always added. The edit, delete, import and export
        // buttons are added only when the console shows at least one row.
        ButtonList buttons = new ButtonList();
        
        NewCollaborationAreaWA newColAreaAction = new NewCollaborationAreaWA(ctx);
        newColAreaAction.setAlt( ctx.getMessage(ResourceList.WORKFLOW_INFO_NEW_COLLABORATION).toString() );
        buttons.addButton(newColAreaAction.getSubmit(true));
    
    if (console.getTotalRows() > 0)
    {            
        ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_EDIT_ACCESS_CONTROL_GROUP__view );
        
        int nPos = 1;
    
        String strAllSteps = ctx.getMessage(ResourceList.WORKFLOW_INFO_ALL_STEPS).toString();
        String strStepsHaveItems = ctx.getMessage(ResourceList.WORKFLOW_INFO_STEPS_HAVE_ITEMS).toString();
        String strStepsIPerformer = ctx.getMessage(ResourceList.WORKFLOW_INFO_STEPS_I_PERFORMER).toString();
        String strStepsHaveItemsIPerformer = ctx.getMessage(ResourceList.WORKFLOW_INFO_STEPS_HAVE_ITEMS_I_PERFORMER).toString();
    
        boolean bPreselect = false;  
        
        buttons.addSpace();
        // Each button's onClick passes its type token to submit_action_form_obg. That function
        // needs a selected radio button and then calls do_submit_obg with the selected area id.
        buttons.addButton(UtilBean.getSubmitButtonJS(ctx,
            ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON_LONG), 
            "" + ctx.getMessage(ResourceList.WORKFLOW_INFO_EDIT_COLLABORATION), 
            "onClick='submit_action_form_obg(" + '"' + sVIEW + '"' + "); return false'", 
            true,
            ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_EDIT).toString()));

        buttons.addButton(UtilBean.getSubmitButtonJS(ctx, 
            ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG), 
            "" + ctx.getMessage(ResourceList.WORKFLOW_INFO_DELETE_COLLABORATION), 
            "onClick='submit_action_form_obg(" + '"' + sDELE + '"' + "); return false'", 
            true, 
            ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_DELETE).toString()));

        buttons.addButton(UtilBean.getSubmitButtonJS(ctx, 
            ctx.getImage(ResourceList.CATALOG_IMAGE_CATALOG_CONSOLE_IMPORT), 
            "" + ctx.getMessage(ResourceList.WORKFLOW_INFO_IMPORT_COLLABORATION), 
            "onClick='submit_action_form_obg(" + '"' + sIMPORT + '"' + "); return false'", 
            true,
            ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_IMPORT).toString()));

        buttons.addButton(UtilBean.getSubmitButtonJS(ctx, 
            ctx.getImage(ResourceList.CATALOG_IMAGE_CATALOG_CONSOLE_EXPORT), 
            "" + ctx.getMessage(ResourceList.WORKFLOW_INFO_EXPORT_COLLABORATION), 
            "onClick='submit_action_form_obg(" + '"' + sEXPORT + '"' + "); return false'", 
            true,
            ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_EXPORT).toString()));
            
    }

                // check boxes for hide empty steps, hide inaccessible steps and hide empty CAs
                String displayChoice;

                Form form = null;
                CheckboxInputCtrl checkbox1 = null;
                CheckboxInputCtrl checkbox2 = null;
                CheckboxInputCtrl checkbox3 = null;                
                                
                    // The display form holds three checkboxes that start from the resolved flags.
                    // Each is given the value that the parsing above compares against, so a posted
                    // box turns back into a true flag.
                    form = new Form(ctx, "col_area_display_form");
                                        
                    checkbox1 = new CheckboxInputCtrl(ctx, "display_choice1", 
                                               "cb_hide_empty_steps",
                                               bHideEmptySteps);
                    form.addCtrl(checkbox1);
                    checkbox1.getJSHandle();
                    // Each checkbox gets a handler of event type 3, built from its own closure
                    // object that receives this page instance.
                    checkbox1.addJSEventHandler(3, new CollaborationConsoleClosure(this));

                    checkbox2 = new CheckboxInputCtrl(ctx, "display_choice2", 
                                               "cb_hide_inaccessible_steps", 
                                               bHideInaccessibleSteps);
                    form.addCtrl(checkbox2);
                    checkbox2.getJSHandle();
                    checkbox2.addJSEventHandler(3, new CollaborationConsoleClosure2(this));

                    checkbox3 = new CheckboxInputCtrl(ctx, "display_choice3", "cb_hide_empty_ca", bHideEmptyCA );
                    form.addCtrl(checkbox3);
                    checkbox3.getJSHandle();
                    checkbox3.addJSEventHandler(3, new CollaborationConsoleClosure3(this));

                    String sHideEmptyStepsLabel = "" + ctx.getMessage(ResourceList.WORKFLOW_INFO_HIDE_EMPTY_STEPS);
                    String sHideInaccessibleStepsLabel = "" + ctx.getMessage(ResourceList.WORKFLOW_INFO_HIDE_INACCESSIBLE_STEPS);
                    String sHideEmptyCALabel = "" + ctx.getMessage(ResourceList.WORKFLOW_INFO_HIDE_EMPTY_COLLABORATIONS);
                    
                    // Markup that wraps the three checkboxes and labels in a form posting back to
                    // this console, with doit=ca_display_choice so the save path runs on submit.
                    displayChoice = 
                            "<table><tr>" +
                            "<form name=col_area_display_form" + 
                            " method=post action='" + 
                                Tools.getURL(ctx, ResourceList.PAGE_OBJ_COLLABORATION_CONSOLE) + 
                            "' onsubmit='return true'>\n";

                    displayChoice += "<td>" + checkbox1.toString() + "</td><td nowrap>" + sHideEmptyStepsLabel + "</td>";
                    displayChoice += "<td>" + checkbox2.toString() + "</td><td nowrap>" + sHideInaccessibleStepsLabel + "</td>";
                    displayChoice += "<td>" + checkbox3.toString() + "</td><td nowrap>" + sHideEmptyCALabel + "</td>";
                    
                    displayChoice +=
                            "<input type=hidden name=doit value='ca_display_choice'>\n";
                    displayChoice +=
                            "</form>" +
                            "</tr></table>\n";
        
        buttons.addSpace();

        out.write("\n\n    ");
        out.print(link.getIntoForm());
        out.write("\n    <input type=hidden name=doit>\n    <input type=hidden name=doit2>\n    <input type=hidden name=col_area_id>\n    <input type=hidden name=catalog_id>\n    <input type=hidden name=ctg_id>\n    <input type=hidden name=ctr_id>\n    <input type=hidden name=ctg_version value='");
        out.print(999999999);
        // steps_choice is posted as 1, matching the default used when the parameter is read.
        out.write("'>\n    <input type=hidden name=steps_choice value='1'>\n\n");
        console.endTableForm();
        out.write("\n\n<p>\n\n");
        // The look's scroller receives the button list, which holds the buttons and spacers added
        // above.
        out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));
        console.displayReloadForm();
        out.write("\n\n\n");
        out.print(buttons);
        out.write("\n\n");
        // Every web action gets the same back link, so forms submitted from them return to this
        // console.
        out.print(EditColAreaWA.getFormAndJS(ctx, link));
        out.write("\n");
        out.print(EditColAreaItemsWA.getFormAndJS(ctx, link));
        out.write("\n");
        out.print(EditWorkflowWA.getFormAndJS(ctx, link));
        out.write("\n");
        out.print(NewCollaborationAreaWA.getFormAndJS(ctx, link));
        out.write("\n");
        out.print(EditCategoryTreeWA.getFormAndJS(ctx, link));
        out.write("\n");
        out.print(EditObjectGroupWA.getFormAndJS(ctx, link));
        out.write("\n");
        out.print(CatalogAttributeSearchWA.getFormAndJS(ctx, link));
        out.write("\n");
        out.print(CatalogInheritanceRulesWA.getFormAndJS(ctx, link));
        out.write("\n\n<script language=\"JavaScript\">\n\n");
        out.print( ((CollaborationAreaConsole)console).getExtraJavaScript().toString() );
        // The emitted helpers find the selected area radio in table_bean_form. When nothing is
        // selected they show the localised "select a collaboration area" error and do not submit.
        out.write("\n// checkbox related stuff\n\n\nfunction setup_display_choice()\n{\n    var g = document.col_area_display_form;\n    g.submit();\n}\n\nfunction get_selected_catalog()\n{\n    var f = document.table_bean_form;\n    if (null == f.radio_coa_id)\n    {\n        return null;\n    }\n    var sel_radio = get_selected_radio(f.radio_coa_id);\n\n    if (sel_radio == null)\n    {\n\t\tshowError(\"");
        out.print(ctx.getMessage(ResourceList.WORKFLOW_INFO_SELECT_COLLABORATION_AREA).toString());
        out.write("\");\n        return null;\n    }\n    else\n    {\n        return sel_radio.value;\n    }\n}\n\n\nfunction submit_action_form_obg(type)\n{\n    var f = document.table_bean_form;\n    if (null == f.radio_coa_id) return;\n    var sel_radio = get_selected_radio(f.radio_coa_id);\n\n    if (sel_radio == null)\n    {\n\t\tshowError(\"");
        out.print(ctx.getMessage(ResourceList.WORKFLOW_INFO_SELECT_COLLABORATION_AREA).toString());
        out.write("\");\n\t\treturn;\n    }\n    //alert(\"oacId = \" + type);\n    do_submit_obg(type, sel_radio.value);\n}\n\nfunction getCtgOacs(ctg_id)\n{\n    switch (ctg_id)\n    {\n        ");

            // Emits one switch case per area with its allowed action ids wrapped in colons. Area
            // 12 with actions {3, 7} becomes case "12" returning ":3::7:". checkObjectActionAccess
            // searches for ":7:", so id 7 cannot match inside 17. The set's order does not matter,
            // and areas without a case return the empty string, which denies every action.
            FastIntObjectIterator iter = new FastIntObjectIterator(colAreaPrivileges);
            for (int i = 0, size = colAreaPrivileges.size(); i < size; i++)
            {    
            iter.advance();
            int ctgId = iter.key();
            HashSet oacs = (HashSet) iter.value();
            out.println("        case \"" + ctgId + "\":\n");
            String sOacsString = "";
            for (Iterator iterOacs = oacs.iterator(); iterOacs.hasNext();)
            {
                Integer oacId = (Integer) iterOacs.next();
                sOacsString += (":" + oacId.toString() + ":");
            }
            out.println("            return " + '"' + sOacsString + '"' + ";");
            }
            out.write("\n        default:\n            return \"\";\n    }\n}\n\n\nfunction checkObjectActionAccess(col_id, oac)\n{\n    object_actions = getCtgOacs(col_id);\n    //alert(\"object_actions = \" + object_actions + \" oac = \" + oac);\n    if (object_actions.indexOf(\":\" + oac + \":\") < 0)\n    {\n\t\tshowError(\"");
        out.print(ctx.getMessage(ResourceList.WORKFLOW_INFO_ACG_DOES_NOT_PERMIT_TO_PERFORM_THIS_OPERATION).toString());
        out.write("\");\n        return false;\n    }\n    else\n    {\n        return true;\n    }\n}\n\n\nfunction do_submit_obg(type, col_id, ctr_id)\n{\n    var f = document.table_bean_form;\n    f.doit.value = '';\n    f.col_area_id.value = col_id;\n\n    f.");
        // The back-link field's @COL_AREA_ID@ placeholder is replaced by the encoded area id, so
        // the target page can return to the area it came from.
        out.print("sBackLink");
        out.write(".value = f.");
        out.print("sBackLink");
        out.write(".value.replace(\"@COL_AREA_ID@\", encodeForBackLink(col_id));\n    if (type == '");
        out.print(sVIEW);
        // View needs Catalog__view_items and goes to collaboration-area setup with doit
        // edit_col_area. Delete needs Catalog__delete plus a confirmation and posts back here.
        // Import only fills catalog and container ids before going to the feeds page. Export needs
        // Catalog__export and goes to syndication.
        out.write("')\n    {\n        if (checkObjectActionAccess(col_id, \"");
        out.print(ObjectActionInfo.Catalog__view_items);
        out.write("\") == false)\n        {\n            return false;\n        }\n        f.doit.value = 'edit_col_area';\n        f.doit2.value = 'edit';\n        f.action = '");
        out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_COLLABORATION_AREA_SETUP));
        out.write("';\n    }\n    else if (type == '");
        out.print(sDELE);
        out.write("')\n    {\n        if (checkObjectActionAccess(col_id, \"");
        out.print(ObjectActionInfo.Catalog__delete);
        out.write("\") == false)\n        {\n            return false;\n        }\n        f.doit.value = 'delete_col_area';\n        f.action = '");
        out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_COLLABORATION_CONSOLE));
        out.write("';\n        if (!confirm(\"");
        out.print(ctx.getMessage(ResourceList.WORKFLOW_INFO_CONFIRM_DELETE_COLLABORATION_AREA).toString());
        out.write("\"))\n        {\n            return;\n        }\n    }\n    else if (type == '");
        out.print(sIMPORT);
        out.write("')\n    {\n        f.catalog_id.value = srcCatalogs[col_id];\n        f.ctg_id.value = srcCatalogs[col_id];\n        f.ctr_id.value = srcCtrs[col_id];\n        f.action = '");
        out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_FEEDS_MAIN));
        out.write("';\n    }\n    else if (type == '");
        out.print(sEXPORT);
        out.write("')\n    {\n        f.catalog_id.value = srcCatalogs[col_id];\n        f.ctg_id.value = srcCatalogs[col_id];\n        f.ctr_id.value = srcCtrs[col_id];\n        if ((checkObjectActionAccess(col_id, \"");
        out.print(ObjectActionInfo.Catalog__export);
        out.write("\") == false))\n        {\n            return false;\n        }\n        f.action = '");
        out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SYNDICATION_MAIN));
        // Any other type token only shows an "invalid type" alert and does not submit.
        out.write("';\n    }\n    else\n    {\n        //alert (WORKFLOW_INFO_INVALID_TYPE_COLON_JS + type);\n        //i18n_begin\n        alert (COLLABORATION_CONSOLE.INVALID_TYPE_COLON_JS + type);\n        //i18n_end\n        \n        return;\n    }\n    f.submit();\n}\n\nfunction view_ca_gui(ca_id)\n{\n    window.open('");
        out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_WORKFLOW_VIEW_GUI));
        out.write("?doit=view_ca&ca_id=' + ca_id,\n                'guiviewer',\n                'scrollbars=no resizable=yes menubar=no toolbars=no directories=no height=750 width=980');\n}\n\nfunction submit_view_items_in_step(spt_id, ca_id)\n{\n    ");
        // Opens all records in one step through the collaboration-area items web action, passing
        // the step id, the area id and mode VIEW_ALL_RECORDS_IN_STEP.
        out.print("editcolareaitems_webaction");
        out.write("(document.");
        out.print("editcolareaitems_webaction_form");
        // findCellParent climbs from the clicked element to the nearest ancestor with an onclick
        // handler and runs it, so clicks on inner elements act like clicks on the cell.
        out.write(", ca_id, spt_id, 'VIEW_ALL_RECORDS_IN_STEP');\n}\n\n// find first parent that has an onclick function\nfunction findCellParent(elt)\n{\n    elt = elt.parentElement;\n    while (elt != null && elt.onclick == null)\n    {\n        elt = elt.parentElement;\n    }\n    if (elt != null)\n        elt.onclick();\n}\n\n</script>\n\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n\n\n<!-- start footer -->\n\n");
    
        } 
        else
        {
            // Denied branch: a warning paragraph replaces the console. setValid(true) restores the
            // session-wide flag so the next page in this session is checked afresh.
            out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1 ));
            out.println("You do not have privilege to access this page." + "<br>");
            out.println(ctx.getGUIContext().getLook().endParagraph());
            ctx.setValid(true);
        }
        
            ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu) );        
        
        
        
        
            // **************** FOOTER BEGIN ******************************************************************************
        
        
        out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
    
    // Timer and statistics errors are caught and printed so that a failure here cannot stop the
    // footer and bottom row from being written.
    try {
            timer.stop();
            // Server milliseconds are appended to the client-side sPerformance string, after the
            // client milliseconds measured from initialTime.
            out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
            AustinPerformance.update(subMenu, timer.getDiff());
        }
        catch (Throwable ex) {
            ex.printStackTrace();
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
        } catch (Throwable ex) {
            // redirect to the error page, or show the stack trace if enabled
            String sError = "<script language=\"JavaScript\">\n" +
                            "top.document.location.href = " + '"' +
                            Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + '"' + "\n" +
                            "</script>\n";
            // By default the error output is a script that sends the top window to the static
            // error page. Only when exception_visible is "true" and `ctx.isAustin()` is true does
            // a stack trace view replace it. Errors other than `AustinException` are logged first.
            try {
                if (!(ex instanceof AustinException)) {
                    Logger.getLogger("jsp.footer").error("Not an AustinException", ex);
                }
                if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
                    CharArrayWriter caw = new CharArrayWriter(1000);
                    PrintWriter pw = new PrintWriter(caw);
                    ex.printStackTrace(pw);
                    sError = UtilBean.showError(ctx, caw.toString());
                    pw.close();
                }
            } catch(Throwable e) { 
                // ignore    
            } finally {
                // Runs even when logging or formatting the trace fails, so the client always gets
                // either the redirect script or the trace.
                out.println(sError);
            }
        } finally {
            // Order of teardown: clean up, close the page span, start a transaction, dump the
            // performance log, commit. If any of this fails, it rolls back and logs. The last
            // cleanUp always runs.
            try {
                ctx.getDBContext().cleanUp();
                ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu) );
                ctx.getDBContext().useTransaction();
                ctx.getPerfLog().dump();
                ctx.getDBContext().commit();
            }
            catch (Throwable th) {
                ctx.getDBContext().rollback();
                th.printStackTrace();
                Logger.getLogger("jsp.footer").error("Performance: rollback", th);
            }
            finally {
                ctx.getDBContext().cleanUp();
            }

            // Matches the registration at the start of the body. It is reached after errors too,
            // but not after the early forward to login, which never registered.
            FuzaoThread.unregisterThread();
        }
    
    // check to see whether to forward user to another page
    
    if (null != ctx 
        && null != ctx.getGUIContext()
        && ctx.getGUIContext().isJSPForwardSet() 
        ) 
    {
        
        // Builds the query string from the forward parameters: "?" before the first pair, "&"
        // before the rest. {a=1, b=2} gives "?a=1&b=2", in the HashMap's unspecified order.
        StringBuffer sbParam = new StringBuffer("");
        java.util.HashMap hmpParams = ctx.getGUIContext().getJSPForwardParams();
        if (null != hmpParams)
        {
            if (hmpParams.size() > 0)
            {
                int i = 0;
                for (java.util.Iterator it = hmpParams.entrySet().iterator(); it.hasNext();)
                {
                    Map.Entry next = (Map.Entry) it.next();
                    String sName = (String) next.getKey();
                    String sValue = (String) next.getValue();
                    if (i == 0)
                    {
                        sbParam.append("?" + sName + "=" + sValue + "");    
                    }
                    else
                    {
                        sbParam.append("&" + sName + "=" + sValue + "");
                    }
                    i++;
                }           
            }
        }
        
        // parameters are passed on as UTF-8 bytes read as ISO8859-1
        String strForward = 
            ctx.getGUIContext().getJSPForwardURL() + 
            new String(
                sbParam.toString().getBytes("UTF-8"),"ISO8859-1");
        // Clearing the stored URL stops the next request on this session from forwarding again.
        ctx.getGUIContext().setJSPForwardURL(null);  
        // Discards the page already buffered so that only the target page's output reaches the
        // client.
        out.clear();
        pageContext.forward(strForward); 
        return;
    }

        out.write("\n");
        out.write("\n");
        out.write("\n");
        } catch (Throwable t) {
            // Last-resort handler: clears whatever is buffered and hands the throwable to the page
            // context's error handling.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            // Releases any tags still on the stack, then returns the page context to the factory,
            // on success and on failure alike.
            while (!_jspx_tagStack.empty())
              ((javax.servlet.jsp.tagext.Tag)_jspx_tagStack.pop()).release();
          if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
