/*
 * Renders the HTML page that shows the run status of one scheduled job: either its currently
 * running instance or, when a schedule id and run index are both valid, one completed run. A
 * single request method works in sequence. It fetches or creates the session-scoped context and
 * sends unauthenticated users to the login page. It then checks page privileges, writes a shared
 * header with session-timeout scripts and a breadcrumb, renders the status table and action
 * buttons, and writes a footer with timing figures. The shared context carries validity, the
 * performance log, the database context and any pending forward between these steps; its database
 * work is committed or rolled back in a finally block before a pending forward is followed.
 */
package elnerex;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ccd.perf.view.ScheduleDetailViewer;
import com.ibm.ccd.scheduler.common.JobStatus;
import com.ibm.ccd.scheduler.common.RunningInfo;
import com.ibm.ccd.scheduler.common.RunningInfoPlus;
import com.ibm.ccd.scheduler.common.ScheduleStatus;
import com.ibm.ccd.scheduler.view.ViewStatus;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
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
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;
import common.web.webactions.WebAction;
import common.web.webactions.gen.SchRunProgressForJobCurrentCompareWA;
import common.web.webactions.gen.SchRunProgressForJobHistoricalCompareWA;
import common.web.webactions.gen.SchRunProgressForScheduleCurrentCompareWA;
import common.web.webactions.gen.SchRunProgressForScheduleHistoricalCompareWA;

import java.beans.Beans;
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

public class schedule_run_info extends HttpJspBase {

    /**
     * Page object id for this page. Every lookup of URL, page id, title, menu, privilege flags,
     * activity log entry and performance figure below is keyed by it.
     */
    static int subMenu = ResourceList.PAGE_OBJ_SCHEDULE_RUN_INFO;
    
    
    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/scheduler/jsp/schedule_run_info.jsp#1 $";
    static final String cvsTagName = "$Name:  $";
    /**
     * Guards the one-time call to _jspx_init. It is tested before the lock and again inside it, so
     * concurrent first requests run the init only once.
     */
    private static boolean _jspx_inited = false;
    public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
    }
    
        /**
         * Handles one request from start to end. All output goes through the page context's
         * buffered writer, which lets the login and forward paths clear what was written before
         * forwarding.
         */
        public void _jspService(HttpServletRequest request, HttpServletResponse response)
                throws java.io.IOException, ServletException {

                JspFactory _jspxFactory = null;
                javax.servlet.jsp.PageContext pageContext = null;
                HttpSession session = null;
                Object page = null;
                JspWriter out = null;
                schedule_run_info pageObject = this;
                Object config = null;
                // Any tag handler left on this stack is released in the outer finally.
                Stack _tagStack = new Stack();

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
                // Asks for a session, an 8192-character buffer and auto-flush. Once more than that
                // has been written, the buffer flushes and a later out.clear() can no longer
                // discard it.
                pageContext = _jspxFactory.getPageContext(this, request, response,
                    "", true, 8192, true);
                pageContext.getServletContext();
                pageContext.getServletConfig();
                session = pageContext.getSession();
                out = pageContext.getOut();
                out.write("<!--\n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Acme Inc.\n-->\n\n");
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
                out.write("\n");
                out.write("\n");
                out.write("\n\n");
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
                // expire any madcap view from cache
                response.setHeader("Pragma", "no-cache");
                response.setHeader("Expires", "-1");
                response.setHeader("Cache-Control", "no-cache");
                out.write("\n\n");
                out.write("\n\n");

    // Overrides the content type set above, so the charset sent is Const.CHARSET_VALUE rather than
    // ISO-8859-1.
    response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
                out.write("\n");

            /*
        *  AustinContext Object definition
        */
        AustinContext _jspx_th_bean_AustinContext_ctx_1 = null;
        boolean _jspx_resourceInjected = false;
        // Locking on the session makes lookup and creation of the "ctx" bean one step, so two
        // concurrent requests in one session cannot each create and store their own context.
        synchronized(session) {
            _jspx_th_bean_AustinContext_ctx_1 = (AustinContext)pageContext.getAttribute( "ctx" ,PageContext.SESSION_SCOPE );
            if( _jspx_th_bean_AustinContext_ctx_1 == null ) {
                _jspx_resourceInjected = true;
                try {
                    // Beans.instantiate creates the context through this page's class loader. A
                    // missing class is rethrown as InstantiationException and any other failure as
                    // ServletException; both reach the outer catch.
                    _jspx_th_bean_AustinContext_ctx_1 = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(),"common.context.AustinContext");
                } catch (ClassNotFoundException exc) {
                    throw new InstantiationException(exc.getMessage());
                } catch (Exception exc) {
                    throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
                }
                pageContext.setAttribute("ctx", _jspx_th_bean_AustinContext_ctx_1 , PageContext.SESSION_SCOPE );
            } // if
        } // synchronized
        out.write("\n");

        FuzaoRequest freq = new FuzaoRequest(request);
        // Null unless the request carries a trigo_login parameter that checkString accepts.
        String trigologin = StringUtils.checkString(freq.getParameter("trigo_login"),null);

        // With trigo_login present, the session context is initialised from this request before
        // the validity check below, so that check sees the state built from this request.
        if(trigologin!=null) {
            AustinContext newCtx =_jspx_th_bean_AustinContext_ctx_1;
            newCtx.initializeContextFromRequest(freq);
        }

        if(!((ISecurityAuthenticationHandler)_jspx_th_bean_AustinContext_ctx_1.getSecurityContext()).isValid()) {
            String forwardURL = null;
            // Only the secure-invoker page, or a request carrying trigo_login, keeps its own URI
            // and query as the forward target. For every other page the stored forward URL is set
            // to null. For example, "/x.jsp" with query "trigo_login=1&job_id=5" is stored as
            // "/x.jsp?trigo_login=1&job_id=5".
            if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null !=trigologin) {
                forwardURL = (new StringBuffer()).append(((HttpServletRequest) freq).getRequestURI()).append("?").append(((HttpServletRequest) freq).getQueryString()).toString();
            }
            _jspx_th_bean_AustinContext_ctx_1.getGUIContext().setJSPForwardURL(forwardURL);

            out.write("\n");
            // Discards the header markup already buffered before forwarding to the login page. The
            // return skips the inner try, so its database clean-up and thread unregistration do
            // not run on this path, while the outer finally still releases the page context.
            out.clear();
            pageContext.forward(Tools.getURL(_jspx_th_bean_AustinContext_ctx_1, ResourceList.PAGE_OBJ_ENTER_LOGIN ) + "");
            return;
        }

            try {
                // Registers this page with the current thread and starts the whole-page timer. The
                // inner finally closes both, with unregisterThread and the "Page::" end call.
                FuzaoThread.registerJSP(_jspx_th_bean_AustinContext_ctx_1.getPageURL(subMenu));
                _jspx_th_bean_AustinContext_ctx_1.getPerfLog().reset();
                _jspx_th_bean_AustinContext_ctx_1.getPerfLog().begin( (new StringBuffer()).append("Page::").append(_jspx_th_bean_AustinContext_ctx_1.getPageURL(subMenu)).toString() );

                // True when this page is not one of the listed exempt pages and the user lacks the
                // view action built from the page id. For a page id P, the action looked up is
                // "P__view".
                boolean bAccessError = (
                                        (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
                                        (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
                                        (!((ISecurityAccessHandler)_jspx_th_bean_AustinContext_ctx_1.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId( (new StringBuffer()).append(_jspx_th_bean_AustinContext_ctx_1.getPageId(subMenu)).append("__view").toString() ))) &&
                                        (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
                                        (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
                                        (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
                                        (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
                                       ) ? true : false;
                    // Pages flagged as Austin-only are refused when isAustin() is false for the
                    // context.
                    boolean bAdminError = (_jspx_th_bean_AustinContext_ctx_1.getPageAustinOnlyFlag(subMenu) && !_jspx_th_bean_AustinContext_ctx_1.isAustin()) ? true : false;
                    // A page whose id starts with "HELP_" is never marked invalid. For any other
                    // page, either error clears the context's valid flag, which the body branch
                    // further down reads and then resets.
                    if ((bAccessError || bAdminError) && _jspx_th_bean_AustinContext_ctx_1.getPageId(subMenu).indexOf("HELP_") != 0) {
                    _jspx_th_bean_AustinContext_ctx_1.setValid(false);
                }

                _jspx_th_bean_AustinContext_ctx_1.getGUIContext().setCurrentSubMenu(subMenu);

                // Company id of the context. Below, it is used only as the logged company when
                // isAustin() is true.
                int iCompanyId=_jspx_th_bean_AustinContext_ctx_1.getCompanyId();

    
                out.write("\n\n");
                out.write("\n");
                out.write("\n");
                out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Inc.\n--> \n");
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
                                     
                String strFont="";
                // When the configuration key GB18030_enabled is "on", a font-family style is
                // inserted into the popup cell of the show() script below. Otherwise strFont stays
                // empty and adds nothing.
                if (Configuration.getValue("GB18030_enabled", "off").equals("on")){
                    strFont="style=\"font-family:宋体-18030\"";
                }
                                
    
                out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
                // show() puts the selected option's text into a popup. It first shows the popup at
                // zero width to read its scrollWidth, hides it, then shows it again at that
                // measured width at the event's offsets.
                out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by asmith, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
                out.print( strFont );
                out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

    // The footer calls stop() and getDiff() on this timer to get the server milliseconds it prints
    // and passes to AustinPerformance.update.
    AustinTimer austinTimer = new AustinTimer();

    
                // A "locale" parameter is split on "_" into language, country and variant. "fr_CA"
                // gives Locale("fr","CA",""), "de" gives Locale("de","",""), and tokens past the
                // third are ignored. An empty value yields no tokens, so all three parts stay
                // empty.
                if (null != freq.getParameter("locale")){
                    String sLocale = freq.getParameter("locale");
                    String sCountry = "";
                    String sLang = "";
                    String sVariant = "";
                    StringTokenizer st = new StringTokenizer(sLocale, "_");

                    if (st.hasMoreTokens()){
                        sLang = st.nextToken();
                        if (st.hasMoreTokens()){
                            sCountry = st.nextToken();
                            if (st.hasMoreTokens()){
                                sVariant = st.nextToken();
                            }
                        }
                    }
                                    
                    _jspx_th_bean_AustinContext_ctx_1.getLocaleContext().setLocale(new java.util.Locale(sLang, sCountry, sVariant));
                }
                                                   

                // Bit 0 of the user's log flag turns on activity logging: a flag of 3 logs, a flag
                // of 2 does not. Each logged view inserts one row with user, company, page id and
                // the current time.
                if( ( 1 & ((IUserData)_jspx_th_bean_AustinContext_ctx_1.getSecurityContext()).getLogFlag() ) == 1 )
                {
                    int iLogUser = ((IUserData)_jspx_th_bean_AustinContext_ctx_1.getSecurityContext()).getUserId();
                    // When isAustin() is true, the view is logged against the context's company.
                    // Otherwise it is logged against the company on the user's own record.
                    int iLogCompany = ( _jspx_th_bean_AustinContext_ctx_1.isAustin()) ? iCompanyId : ((IUserData)_jspx_th_bean_AustinContext_ctx_1.getSecurityContext()).getCompanyId();
                    GenSecLogUseractivity record =  new GenSecLogUseractivity( iLogUser , iLogCompany , subMenu, new Date() ) ;
                    GenSecLogUseractivityTable.insert( _jspx_th_bean_AustinContext_ctx_1, record );
                }
                // Records the current page and opens the header timer. That timer is closed once
                // the breadcrumb and hidden inputs have been written.
                _jspx_th_bean_AustinContext_ctx_1.getLocalContext().setPage( subMenu );
                _jspx_th_bean_AustinContext_ctx_1.getPerfLog().begin( (new StringBuffer()).append("Page::Header::").append(_jspx_th_bean_AustinContext_ctx_1.getPageURL(subMenu)).toString() );

                
                // A display_look parameter rebuilds the GUI look before its stylesheet is printed.
                // The same look object later supplies the scroller, the warning paragraph and the
                // bottom row.
                if (null != freq.getParameter("display_look"))
                    _jspx_th_bean_AustinContext_ctx_1.getGUIContext().buildLook(freq.getParameter("display_look"));
                   

                out.write("\n\n<html ");
                // Locales in right-to-left regions get dir="RTL" on the html element.
                if (LocaleUtils.isBidiRegion(_jspx_th_bean_AustinContext_ctx_1.getLocaleContext().getLocale())){
                    out.write(" dir=\"RTL\" ");
                }
                out.write(">\n<head>\n<title>");
                out.print(Tools.displayTitle(_jspx_th_bean_AustinContext_ctx_1, subMenu));
                out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
                out.print(Const.CHARSET_VALUE);
                out.write("\">\n\n");
                out.print( UtilBean.getHeadFont() );
                out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
                out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
                out.write("\n\n");
                out.print(_jspx_th_bean_AustinContext_ctx_1.getGUIContext().getLook().getStyleSheet());
                out.write( "\n\n" );
                out.print( UtilBean.getAppFont(_jspx_th_bean_AustinContext_ctx_1) );

                out.write("\n\n");

    // Configured session lifetime, treated as seconds by the multiplication by 1000 below, with
    // 1800 passed as the fallback to checkInt.
    int trigo_max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);

    // The warning is due when a sixth of the lifetime remains. With 1800, count is 300, the
    // scripts wait (1800 - 300) * 1000 = 1,500,000 ms, and the message is given count/60 = 5.
    // Because of integer division, a lifetime below 6 gives a count of 0, so the warning comes
    // only at the full lifetime.
    int count = trigo_max_inactive_interval / 6;  
    
                // Both script variants compare the time since the last post with the warning
                // delay. If the delay has passed, they ask the user and, on confirmation, submit a
                // form to /blank.jsp and rearm the timer; declining leaves no timer set. If it has
                // not passed, they rearm for the remaining gap. IE4 submits into a hidden iframe,
                // while other browsers write the form and prompt into a small popup window.
                out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                out.print((trigo_max_inactive_interval - count) * 1000);
                out.write(")\n        {\n            if (window.confirm(\"");
                out.print(_jspx_th_bean_AustinContext_ctx_1.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {""+(count/60)}));
                out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((trigo_max_inactive_interval - count) * 1000);
                out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((trigo_max_inactive_interval - count) * 1000);
                out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                out.print((trigo_max_inactive_interval - count) * 1000);
                out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
                out.print(_jspx_th_bean_AustinContext_ctx_1.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {""+(count/60)}));
                out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((trigo_max_inactive_interval - count) * 1000);
                out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((trigo_max_inactive_interval - count) * 1000);
                out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((trigo_max_inactive_interval - count) * 1000);
                out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((trigo_max_inactive_interval - count) * 1000);
                out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
                out.print(UtilBean.getToolbarPos(_jspx_th_bean_AustinContext_ctx_1));
                out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    // breadcrumb path of the current page, shown in the parent frame
    StringBuffer topLevelHtml = new StringBuffer();
    // sb collects the breadcrumb cells. It starts with the current page's main name in bold,
    // without a link, in a cell stretched to full width.
    StringBuffer sb = new StringBuffer();
    TopMenu2 topMenu2 = _jspx_th_bean_AustinContext_ctx_1.getMenu( subMenu );
    IColorScheme theme=_jspx_th_bean_AustinContext_ctx_1.getGUIContext().getColorScheme(topMenu2.getColorSchemeName());

    topLevelHtml.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

    sb.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    sb.append("<b><font color='#111111'>");
    sb.append(topMenu2.getMainPageName(_jspx_th_bean_AustinContext_ctx_1));
    sb.append("</font></b></td>");

    // Walks up the menu tree, putting a linked cell and a separator in front of the cells built so
    // far for each ancestor. For a chain Root > Sub > this page, the cells read Root, separator,
    // Sub, separator, this page. The topmost ancestor shows its menu name, other ancestors their
    // main page name, and every link targets rightframe.
    while (topMenu2.getParentMenu() != null)
    {
        topMenu2 = topMenu2.getParentMenu();

        String n = null;
        if(topMenu2.getParentMenu() == null)
        {
            n = topMenu2.getName();
        }
        else
        {
            n = topMenu2.getMainPageName(_jspx_th_bean_AustinContext_ctx_1);

        }
        sb =  new StringBuffer("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='" + _jspx_th_bean_AustinContext_ctx_1.getPageURL(topMenu2.getMainPageId()) + "'><b><font color='#111111'>"+n+"</font></b></a></td>")
                              .append("<td valign='middle'>").append(theme.getSeparatorImgTag(_jspx_th_bean_AustinContext_ctx_1)).append("</td>")
                              .append(sb);
    }

    // The finished table is copied by the script below into the parent window's
    // path_of_active_page element, if that element exists.
    topLevelHtml.append(sb);
    topLevelHtml.append("</tr></table>");

    out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");


        // Pages with the add flag pass their numeric id and a link fragment to the left frame's
        // LastVisitedModule. Each frame level is tested for null, so the call is skipped when the
        // page is not inside the expected three-level frame set.
        if(_jspx_th_bean_AustinContext_ctx_1.getPageAddFlag(subMenu))
        {


            String linkHtml = "<a class=popupMenu target=rightframe href=\"" + _jspx_th_bean_AustinContext_ctx_1.getPageURL(subMenu) +
                              "\">" + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
                              _jspx_th_bean_AustinContext_ctx_1.getPageTitle(subMenu) +
                              "</td></a>";

     

            out.write("\n   page_bookmark_mylinks_submenu_id = '");
            out.print(_jspx_th_bean_AustinContext_ctx_1.getPageId(subMenu));
            out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print( subMenu );
out.write("', '");
out.print( StringUtils.escapeForJS(linkHtml) );
out.write("');\n           }\n        }\n    }\n");
        }

        out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print( topLevelHtml.toString() );
out.write("\";\n    }\n}\n\n</script>\n\n");
// Hidden inputs carrying the numeric page id and its string page id.
out.println("<input type=hidden name=pageId value='" + subMenu + "'>" );
out.println("<input type=hidden name=pageStr value='" +_jspx_th_bean_AustinContext_ctx_1.getPageId(subMenu) + "'>");
_jspx_th_bean_AustinContext_ctx_1.getPerfLog().end( (new StringBuffer()).append( "Page::Header::").append(_jspx_th_bean_AustinContext_ctx_1.getPageURL(subMenu)).toString() );
// Opens the body timer. It is closed after the valid or invalid branch, whichever one runs.
_jspx_th_bean_AustinContext_ctx_1.getPerfLog().begin( (new StringBuffer()).append( "Page::Body::").append(_jspx_th_bean_AustinContext_ctx_1.getPageURL(subMenu)).toString() );

// Reads the flag cleared by the access checks above. The else branch prints a warning and sets the
// flag back to true, so the session-held context does not carry the refusal into later requests.
if( _jspx_th_bean_AustinContext_ctx_1.isValid() )
{

    // body

    
                out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
// SMARTRENDERER exposes two localised messages, escaped as script string literals, to client
// scripts on this page.
out.print( StringUtils.escapeForJS(_jspx_th_bean_AustinContext_ctx_1.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
out.print( StringUtils.escapeForJS(_jspx_th_bean_AustinContext_ctx_1.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
out.write("\n\n");
            ButtonList buttonList = new ButtonList();
            // goHome is handed to every form written further down, so each form carries the same
            // back link.
            BackLink goHome = new BackLink(freq);
            buttonList.addButton(_jspx_th_bean_AustinContext_ctx_1, goHome);

            // Request ids are normalised through Checks. The Checks validity tests below then
            // decide which view runs.
            int job_id = Checks.checkJobId(freq.getParameter("job_id"));
            int schedule_id = Checks.checkScheduleId(freq.getParameter("sch_id"));
            int schedule_index = Checks.checkScheduleIndex(freq.getParameter("sch_index"));
            
            final int MAIN_TITLE = ResourceList.CATALOG_INFO_JOB_INFORMATION;
            final int HEADER_TITLE = ResourceList.CATALOG_INFO_SCHEDULE_INFORMATION;
            final int HEADER_RUNNING_TIME = ResourceList.SCHEDULER_INFO_RUNNING_TIME;

            final int HEADER_STATUS = ResourceList.SCHEDULER_INFO_STATUS;
            final int HEADER_RET_VALUE = ResourceList.SCHEDULER_INFO_RETURN_VALUE;

        // An invalid job id shows only this message: no table, scroller or buttons. The job and
        // compare forms after this block are still written.
        if( !Checks.isJobIdValid(job_id) )
        {
            out.println(UtilBean.showResult(_jspx_th_bean_AustinContext_ctx_1, _jspx_th_bean_AustinContext_ctx_1.getMessage(ResourceList.SCHEDULER_INFO_NO_INFO_FOR_THIS_JOB_AT_THIS_TIME).toString()));
        }
        else
        {
            String HEADER_TITLES[] = {_jspx_th_bean_AustinContext_ctx_1.getMessage(MAIN_TITLE).toString(),
                                      _jspx_th_bean_AustinContext_ctx_1.getMessage(HEADER_TITLE).toString(),
                                      _jspx_th_bean_AustinContext_ctx_1.getMessage(HEADER_RUNNING_TIME).toString(),
                                      _jspx_th_bean_AustinContext_ctx_1.getMessage(HEADER_STATUS).toString(),
                                      _jspx_th_bean_AustinContext_ctx_1.getMessage(HEADER_RET_VALUE).toString()};

            // The column count is taken from HEADER_TITLES, so adding a title also adds a column.
            TableBean table = new TableBean(freq, _jspx_th_bean_AustinContext_ctx_1, subMenu, _jspx_th_bean_AustinContext_ctx_1.getMessage(ResourceList.SCHEDULER_INFO_SCHEDULE_STATUS_INFORMATION).toString(), HEADER_TITLES.length, HEADER_TITLES, null);
            table.setMsgIfEmpty(_jspx_th_bean_AustinContext_ctx_1.getMessage(ResourceList.SCHEDULER_INFO_NO_JOBS_FOUND).toString() );
            ViewStatus viewStatus = new ViewStatus(_jspx_th_bean_AustinContext_ctx_1);

            // hist selects a completed run and needs both sch_id and sch_index to pass validation.
            // A valid job id with a valid schedule id but no valid index still shows the current
            // run.
            boolean hist = Checks.isScheduleIdValid(schedule_id) && Checks.isScheduleIndexValid(schedule_index);
            WebAction jc = null;
            WebAction sc = null;

            // In the current view, a Refresh button resubmits page_refresh_form, which posts the
            // job id, schedule id and index back to this page.
            if (!hist)
            {
                //display current running job info here:
                // display the running schedule info

                buttonList.addButton( UtilBean.getSubmitButtonJS( _jspx_th_bean_AustinContext_ctx_1, _jspx_th_bean_AustinContext_ctx_1.getMap(ResourceList.SCHEDULER_MAP_REFRESH),
            		                                                "onClick='document.page_refresh_form.submit(); return false'", true) );

                RunningInfo[] rinfo = JobStatus.getRunningByJobId(job_id);
                RunningInfoPlus rip = JobStatus.getRunningInfoPlusByJobId(job_id);
                // A missing running entry or missing extended info both count as not running. jc
                // and sc then stay null, so no action buttons are added.
                if( rinfo == null || rinfo.length <= 0 || rip == null )
                {
                    out.println(UtilBean.showResult(_jspx_th_bean_AustinContext_ctx_1, _jspx_th_bean_AustinContext_ctx_1.getMessage(ResourceList.SCHEDULER_INFO_JOB_NOT_RUNNING).toString()));
                }
                else
                {
                    // The running schedule id replaces the request value, so the compare actions
                    // and the refresh form below carry the id of the live run.
                    schedule_id = rip.getScheduleId();
                    viewStatus.showRunningStatus(table, rinfo);
                    out.println(table.displayTable());
                    
                    out.println("<p>");
                    out.println(ScheduleDetailViewer.getRunProgressInfoChart(_jspx_th_bean_AustinContext_ctx_1, freq, subMenu, rip.getSchDetail()));

                    jc = new SchRunProgressForJobCurrentCompareWA(_jspx_th_bean_AustinContext_ctx_1, job_id, schedule_id, schedule_index);
                    sc = new SchRunProgressForScheduleCurrentCompareWA(_jspx_th_bean_AustinContext_ctx_1, job_id, schedule_id, schedule_index);
                }
            }
            else
            {
                // The historical view loads the status of that schedule id and run index. When
                // none exists, jc and sc stay null and the back link is the only button.
                ScheduleStatus rinfo = ScheduleStatus.getByIdIndex(_jspx_th_bean_AustinContext_ctx_1, schedule_id, schedule_index);
                if (rinfo != null)
                {
                    viewStatus.showCompletedStatus(table, new ScheduleStatus[]{rinfo}, false);
                    out.println(table.displayTable());
                    out.println("<p>");
                    // The chart here is built from the run index, whereas the current view passes
                    // the running schedule detail.
                    out.println(ScheduleDetailViewer.getRunProgressInfoChart(_jspx_th_bean_AustinContext_ctx_1, freq, subMenu, schedule_index));

                    jc = new SchRunProgressForJobHistoricalCompareWA(_jspx_th_bean_AustinContext_ctx_1, job_id, schedule_id, schedule_index);
                    sc = new SchRunProgressForScheduleHistoricalCompareWA(_jspx_th_bean_AustinContext_ctx_1, job_id, schedule_id, schedule_index);
                }
            }

            // jc and sc are always set together, so this block runs only when a run was found in
            // either view.
            if (jc != null && sc != null)
            {
                // A label cell with image and text, added to the button row as plain HTML rather
                // than as a submit button.
                StringBuffer sb1 = (new StringBuffer()).append("<table border=0><tr><td>").append( _jspx_th_bean_AustinContext_ctx_1.getImageString(common.locale.ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_INFO) ).append("</td><td nowrap>");
                sb1.append(_jspx_th_bean_AustinContext_ctx_1.getMessage(ResourceList.ADMIN_INFO_BUTTON_STRING_PROGRESS_CHART).toString() ).append("</td></tr></table>");
                buttonList.addButton(sb1.toString());

                StringBuffer script = new StringBuffer();
                // Each button's onClick passes job id, schedule id and index as quoted strings,
                // e.g. submit_schedule_run_perf_info("12", "3", "0"), and returns false to cancel
                // the default action.
                script.append("onClick='submit_schedule_run_perf_info(\"")
                      .append(job_id).append("\", \"")
                      .append(schedule_id).append("\", \"")
                      .append(schedule_index).append("\"); return false;'");

                buttonList.addButton(UtilBean.getSubmitButtonJS(_jspx_th_bean_AustinContext_ctx_1,
                		                                         _jspx_th_bean_AustinContext_ctx_1.getImage(common.locale.ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_PERF),
                                                                 script.toString(), true,
                                                                 _jspx_th_bean_AustinContext_ctx_1.getMessage(ResourceList.ADMIN_INFO_BUTTON_STRING_PERFORMANCE).toString()));

                script = new StringBuffer();
                script.append("onClick='submit_schedule_run_debug_info(\"")
                      .append(job_id).append("\", \"")
                      .append(schedule_id).append("\", \"")
                      .append(schedule_index).append("\"); return false;'");
                      
                buttonList.addButton(UtilBean.getSubmitButtonJS(_jspx_th_bean_AustinContext_ctx_1,
                								                                _jspx_th_bean_AustinContext_ctx_1.getImage(common.locale.ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_DEBUG),
                                                                script.toString(), true,
                                                                _jspx_th_bean_AustinContext_ctx_1.getMessage(ResourceList.ADMIN_INFO_BUTTON_STRING_DEBUG_REPORT).toString()));

                script = new StringBuffer();
                script.append("onClick='submit_schedule_run_progress_info(\"")
                      .append(job_id).append("\", \"")
                      .append(schedule_id).append("\", \"")
                      .append(schedule_index).append("\"); return false;'");
                buttonList.addButton(UtilBean.getSubmitButtonJS(_jspx_th_bean_AustinContext_ctx_1,
                		                                        _jspx_th_bean_AustinContext_ctx_1.getImage(common.locale.ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_PROG),
                                                                script.toString(), true,
                                                                _jspx_th_bean_AustinContext_ctx_1.getMessage(ResourceList.ADMIN_INFO_BUTTON_STRING_PROGRESS_TABLE).toString()));

                // The compare buttons come from the current or the historical action classes,
                // depending on which branch set jc and sc.
                buttonList.addButton(jc.getSubmit(true));
                buttonList.addButton(sc.getSubmit(true));
            }
            
            out.println("<p>");

            // The look's scroller is built from the full button list, and then the list itself is
            // printed.
            out.println(_jspx_th_bean_AustinContext_ctx_1.getGUIContext().getLook().getScroller(subMenu, buttonList));
            out.println(buttonList.toString());

        }

        out.write("\n\n");
// The job form and all four compare forms are written in both views and even for an invalid job
// id, whether or not any button using them was added.
out.print( JobStatus.getJobForm(_jspx_th_bean_AustinContext_ctx_1, goHome) );
out.write("\n");
out.print( SchRunProgressForJobHistoricalCompareWA.getFormAndJS(_jspx_th_bean_AustinContext_ctx_1, goHome) );
out.write("\n");
out.print( SchRunProgressForScheduleHistoricalCompareWA.getFormAndJS(_jspx_th_bean_AustinContext_ctx_1, goHome) );
out.write("\n");
out.print( SchRunProgressForJobCurrentCompareWA.getFormAndJS(_jspx_th_bean_AustinContext_ctx_1, goHome) );
out.write("\n");
out.print( SchRunProgressForScheduleCurrentCompareWA.getFormAndJS(_jspx_th_bean_AustinContext_ctx_1, goHome) );

    // The refresh form posts back to this page's URL. Its sch_id is the running schedule's id when
    // the current view found a run.
    out.write("\n<form method=post name=page_refresh_form action='");
    out.print(Tools.getURL(_jspx_th_bean_AustinContext_ctx_1, subMenu));
    out.write("'>\n     <input type=hidden name=job_id value='");
    out.print(job_id);
    out.write("'>\n     <input type=hidden name=sch_id value='");
    out.print(schedule_id);
    out.write("'>\n     <input type=hidden name=sch_index value='");
    out.print(schedule_index);
    out.write("'>\n     ");
out.print( goHome.getIntoForm() );
out.write("\n</form>\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");
}
else
{
    out.println(_jspx_th_bean_AustinContext_ctx_1.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
    out.println("You do not have privilege to access this page.<br>");
    out.println(_jspx_th_bean_AustinContext_ctx_1.getGUIContext().getLook().endParagraph());
    _jspx_th_bean_AustinContext_ctx_1.setValid(true);
}
// Closes the body timer on both the valid and the invalid path.
_jspx_th_bean_AustinContext_ctx_1.getPerfLog().end( (new StringBuffer()).append("Page::Body::").append(_jspx_th_bean_AustinContext_ctx_1.getPageURL(subMenu)).toString() );

    // footer

    
                out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
            /*
            * Calculate server performance time
            */
try {
    // Any failure while stopping the timer or recording the figure is printed and swallowed, so
    // the footer script and bottom row are still written.
    austinTimer.stop();
    out.println("sPerformance += \"[Server (ms): " + austinTimer.getDiff() + "]\";");
    // Records this page's server time in AustinPerformance under subMenu.
    AustinPerformance.update( subMenu, austinTimer.getDiff() );
    
} catch (Throwable ignore) { ignore.printStackTrace(); }
            
    
                out.write("\n// alert(sPerformance);\n</script>\n\n");
// The look's bottom row for this page comes before the closing body and html tags.
out.println( _jspx_th_bean_AustinContext_ctx_1.getGUIContext().getLook().displayBottomRow( subMenu ) );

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

} // outer try
catch(Throwable t)
{
    
    // display the exception

    String stackTrace = "<script language=\"JavaScript\">\n"+"top.document.location.href = \""+ Tools.getURL(_jspx_th_bean_AustinContext_ctx_1, ResourceList.PAGE_OBJ_STATIC_ERROR) +"\"\n"+"</script>\n";
    // By default the output is a script that sends the top window to the static error page. A
    // formatted stack trace replaces it only when exception_visible is "true" and isAustin() holds
    // for the context.
    try
    {

        // AustinException is not logged here; every other throwable is logged under "jsp.footer".
        if (!(t instanceof AustinException))
            Logger.getLogger("jsp.footer").error("Not an AustinException", t);
        if ("true".equals(Configuration.getValue("exception_visible", "")) && _jspx_th_bean_AustinContext_ctx_1.isAustin())
        {
            java.io.CharArrayWriter c = new java.io.CharArrayWriter(1000);
            java.io.PrintWriter pw = new java.io.PrintWriter(c);
            // The stack trace is captured into an in-memory writer and wrapped by showError.
            t.printStackTrace(pw);
            stackTrace = UtilBean.showError(_jspx_th_bean_AustinContext_ctx_1, c.toString());
            pw.close();
        }
    }
    catch (Throwable ignore) {}
    finally
    {
        // The finally block prints whichever text was chosen, even if logging or formatting
        // failed.
        out.println(stackTrace);
    }
}
finally
{
try
{
    // The database context is cleaned, then the performance log is ended and dumped inside its own
    // transaction. That work is committed, or rolled back if any step throws, and cleanUp runs
    // once more in either case.
    _jspx_th_bean_AustinContext_ctx_1.getDBContext().cleanUp();
    _jspx_th_bean_AustinContext_ctx_1.getPerfLog().end( (new StringBuffer()).append( "Page::" ).append( _jspx_th_bean_AustinContext_ctx_1.getPageURL(subMenu) ).toString() );
    _jspx_th_bean_AustinContext_ctx_1.getDBContext().useTransaction();
    _jspx_th_bean_AustinContext_ctx_1.getPerfLog().dump();
    _jspx_th_bean_AustinContext_ctx_1.getDBContext().commit();
}
catch(Throwable ignore)
{
    // On failure the dump's transaction is rolled back and the error is printed and logged instead
    // of being rethrown.
    _jspx_th_bean_AustinContext_ctx_1.getDBContext().rollback();
    ignore.printStackTrace();
    Logger.getLogger("jsp.footer").error("Performance: rollback",ignore);
}
finally
{
    _jspx_th_bean_AustinContext_ctx_1.getDBContext().cleanUp();
}
    // Unregisters the thread that was registered at the start of the inner try.
    FuzaoThread.unregisterThread();
}

        /*
         *  JSP forward logic
         */
        if ( null != _jspx_th_bean_AustinContext_ctx_1 && null != _jspx_th_bean_AustinContext_ctx_1.getGUIContext() && _jspx_th_bean_AustinContext_ctx_1.getGUIContext().isJSPForwardSet() )
        {
            // Forward parameters become a query string, the first entry prefixed "?" and the rest
            // "&". {job_id=5, sch_id=7} gives "?job_id=5&sch_id=7", though HashMap iteration may
            // put either entry first.
            StringBuffer query = new StringBuffer( "" );
            HashMap forwardParams =  _jspx_th_bean_AustinContext_ctx_1.getGUIContext().getJSPForwardParams();
            if ( null != forwardParams && forwardParams.size() > 0) {
                int iCount = 0;
                for (Iterator it = forwardParams.entrySet().iterator(); it.hasNext();) {
                    Map.Entry item = (Map.Entry) it.next();
                    String key = (String) item.getKey();
                    String value = (String) item.getValue(); 
                    if (iCount == 0) {
                        query.append( (new StringBuffer()).append("?").append(key).append("=").append(value).append("").toString() );
                    }
                    else {
                        query.append( (new StringBuffer()).append("&").append(key).append("=").append(value).append("").toString() );
                        
                    }
                    iCount += 1;
                }
            }
            
            // The query's UTF-8 bytes are reread as ISO8859-1, one character per byte, so "é"
            // becomes two characters. The forward URL itself is appended unchanged.
            String newURL = (new StringBuffer()).append( _jspx_th_bean_AustinContext_ctx_1.getGUIContext().getJSPForwardURL() ).append( (new String(query.toString().getBytes("UTF-8"), "ISO8859-1")) ).toString();
            // The forward URL is cleared before forwarding, so the session-held GUI context does
            // not forward again on the next request.
            _jspx_th_bean_AustinContext_ctx_1.getGUIContext().setJSPForwardURL( null );

            // clear() throws an IOException if the 8192-character buffer has already been flushed.
            // That exception then reaches the outer catch.
            out.clear();
            pageContext.forward(newURL);
            return;
        }
    
                out.write("\n");
out.write("\n");
out.write("\n");
} catch (Throwable t) {
    // Discards buffered output, when there is a buffer, before handlePageException deals with the
    // throwable.
    if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
    if (pageContext != null) pageContext.handlePageException(t);
} finally {
    while (!_tagStack.empty())
        ((Tag) _tagStack.pop()).release();
    // Returns the page context to the factory on every path, including the login forward's early
    // return.
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
}
} }
