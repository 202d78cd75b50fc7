/*
 * Renders the page that creates or updates a scheduled job run and walks the user through a
 * three-step wizard: schedule type, type details, then description. Each request first makes sure
 * a session-scoped AustinContext exists. It then sends users who are not logged in to the login
 * page and checks the view privilege. Next it writes the header: title, styles, a session-timeout
 * warning script and a breadcrumb path. The schedule being edited lives in the session under
 * SCHEDULE_ENUM, so it survives between wizard requests. At sequence 4 the schedule is written to
 * the database in a transaction. Errors become a script redirect to the static error page, and a
 * finally block closes performance logging. A forward URL left pending in the GUI context is
 * followed after the page body.
 */
package elnerex;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ccd.scheduler.common.Schedule;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.StringBean;
import common.context.AustinContext;
import common.enum_.gen.ScheduleTypeEnum;
import common.enum_.gen.SessionBeanEnum;
import common.error.AustinException;
import common.gendb.GenSchSchSchedule;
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
import common.selectBeans.ISelectBean;
import common.selectBeans.SelectBeanManager;
import common.selectBeans.SelectSchType;
import common.selectBeans.SelectSchTypeDetails;
import common.selectBeans.SelectStringBean;
import common.selectBeans.SelectTextFieldBean;
import common.util.ButtonList;
import common.util.Checks;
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
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;

/**
 * Servlet for the single page identified by subMenu; all per-request state is held in locals of
 * _jspService, so the instance fields are only the page id, version markers and the init guard.
 */
public class update_schedule extends HttpJspBase
{

    /**
     * Page id used for every page-specific lookup below: URL, page id string, title, menu, access
     * check, activity log, performance keys and wizard rendering.
     */
    static int  subMenu = ResourceList.PAGE_OBJ_UPDATE_SCHEDULE;

    /**
     * Version marker strings; nothing in this class reads them.
     */
    static final String cvsHeader  = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/scheduler/jsp/update_schedule.jsp#1 $";
    static final String cvsTagName = "$Name:  $";

    /**
     * Empty one-time initialisation hook; it is called once through the guarded block at the start
     * of _jspService.
     */
    public final void _jspx_init() throws JspException {}
    /**
     * Becomes true after _jspx_init has run; each request checks it first without a lock and then
     * again inside the lock, so the hook is not re-entered once set.
     */
    private static boolean _jspx_inited = false;
    
    /**
     * Handles one request and leaves by one of three routes: a forward to the login page, a
     * forward to a URL queued in the GUI context, or a fully rendered page. Any throwable that
     * escapes the inner handling is passed to handlePageException.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;

        Stack tagStack = new Stack ();

        try {
            // Double-checked test: the unsynchronised read skips the lock on every request after
            // the first, and the second read inside the lock stops two concurrent first requests
            // from both running the hook.
            if (!_jspx_inited) {
              synchronized (this) {
                if (!_jspx_inited) {
                  _jspx_init();
                  _jspx_inited = true;
                }
              }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            // Initial content type; it is replaced with the configured charset a few steps later,
            // before any page text beyond the banner and blank lines is produced.
            response.setContentType("text/html;charset=ISO-8859-1");
            // The arguments give no error page, require a session, use an 8192-character buffer
            // and enable autoflush. Because of the buffer, the out.clear() calls before forwards
            // can discard what was written so far, as long as less than a buffer's worth has been
            // produced.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

// HTML comment banner sent at the top of every response, including the part that is cleared before
// a forward.
out.write("<!-- \n-- Example Corp Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n\n");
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

    // Three no-cache headers, so each wizard step is fetched again from the server rather than
    // shown from the browser cache.
    response.setHeader("Pragma",        "no-cache" );
    response.setHeader("Expires",       "-1"       );
    response.setHeader("Cache-Control", "no-cache" );

out.write("\n\n");
out.write("\n\n");
    ((ServletResponse)response).setContentType( 
        new StringBuffer().append( "text/html; charset=" )
                          .append( Const.CHARSET_VALUE  )
                          .toString()                   );

out.write("\n");

    //--------------------------------------------------------
    //
    // Get the session's context, creating it if missing.
    //

    AustinContext THE_CONTEXT;

    // Locks the session so two concurrent requests from one session cannot each create and store
    // their own context.
    synchronized (session) 
    {
        THE_CONTEXT = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (THE_CONTEXT == null) 
        {
            try 
            {
                // The bean is created with this servlet's class loader; any failure is rethrown
                // and ends the request without a context.
                THE_CONTEXT = (AustinContext)Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
            }
            catch (ClassNotFoundException exc) 
            {
                throw new InstantiationException(exc.getMessage());
            }
            catch (Exception exc) 
            {
                throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
            }
            // Stored under the session attribute "ctx", so later requests of the same session find
            // and reuse this context.
            pageContext.setAttribute("ctx", THE_CONTEXT, PageContext.SESSION_SCOPE);
        }
    }

out.write("\n");

    // Wraps the servlet request; parameters for the rest of the page are read through THE_REQUEST.
    FuzaoRequest THE_REQUEST  = new FuzaoRequest( (HttpServletRequest)request );
    // A non-null trigo_login value makes the context reinitialise itself from this request before
    // the validity check.
    String       trigoLogin   = StringUtils.checkString( THE_REQUEST.getParameter("trigo_login"), null );

    if (null != trigoLogin)
    {
        ((AustinContext)THE_CONTEXT).initializeContextFromRequest(THE_REQUEST);
    }

    // check if valid first, authenticate user if necessary
    if(!((ISecurityAuthenticationHandler)((AustinContext)THE_CONTEXT).getSecurityContext()).isValid())
    {
        // A return URL is kept only for the secure-invoker page or when trigo_login was given. For
        // this page without trigo_login the value is null, so the login page has no URL to come
        // back to.
        String returnUrlOnceAuthenticated = (subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER && null == trigoLogin) ? null :
                (new StringBuffer().append(THE_REQUEST.getRequestURI()).append("?").append(THE_REQUEST.getQueryString()).toString());

        // go to login page if user has not logged in
        ((AustinContext)THE_CONTEXT).getGUIContext().setJSPForwardURL(returnUrlOnceAuthenticated);

out.write("\n");

        // Local alias of the context used to build the login URL.
        AustinContext A_CTX = THE_CONTEXT;

        // Drops the buffered banner and blank lines so the forward is not mixed with partial
        // output.
        out.clear();
        pageContext.forward((new StringBuffer()).append(Tools.getURL(A_CTX, 
                                                      ResourceList.PAGE_OBJ_ENTER_LOGIN))
                                                      .append("")
                                                      .toString());
        // Returning here skips the inner try and its cleanup; the outer finally still releases
        // tags and the page context.
        return;
    }

    try {

        // Registers the current thread with this page's URL; the inner finally unregisters it, so
        // both calls stay paired on every path that reaches this point.
        FuzaoThread.registerJSP(((AustinContext)THE_CONTEXT).getPageURL(subMenu));
        ((AustinContext)THE_CONTEXT).getPerfLog().reset();
        ((AustinContext)THE_CONTEXT).getPerfLog().begin(new StringBuffer().append("Page::").append(((AustinContext)THE_CONTEXT).getPageURL(subMenu)).toString());
        // True only when the page is not one of the listed exempt ids and the security context
        // denies the "<pageId>__view" action. For example, if getPageId returns "X", the action
        // checked is "X__view". The exempt tests follow the hasAccess call in the chain, so that
        // lookup runs even for exempt pages.
        boolean              accessError = ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE         )       /*allow this*/
                                        && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT              )       /*allow this*/
                                        && (((ISecurityAccessHandler)((AustinContext)THE_CONTEXT).getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(new StringBuffer().append(((AustinContext)THE_CONTEXT).getPageId(subMenu)).append("__view").toString())) == false )
                    
                                        /* ACCESS_EXCEPTIONS */
                                        && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY       ) /*allow this*/
                                        && (subMenu != ResourceList.PAGE_OBJ_RENDERER              ) /*allow this*/
                                        && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP    ) /* No Privilege required */
                                        && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT              ) /*allow this*/
                                        );
        // True when the page is flagged as restricted to Austin contexts and the current context
        // is not one.
        boolean               austinError = (    ((AustinContext)THE_CONTEXT).getPageAustinOnlyFlag(subMenu) 
                                                && (((AustinContext)THE_CONTEXT).isAustin() == false )
                                            );
        
        // Either error marks the context invalid, except for pages whose id starts with "HELP_"
        // (indexOf returns 0). An invalid context makes the body print a warning instead of the
        // wizard.
        if (accessError || austinError) 
        {
            //Allow HELP pages to be viewed regardless
            if ( ((AustinContext)THE_CONTEXT).getPageId(subMenu).indexOf("HELP_") != 0 )
                ((AustinContext)THE_CONTEXT).setValid(false);
        }

        ((AustinContext)THE_CONTEXT).getGUIContext().setCurrentSubMenu(subMenu); 

        // Company id of the context; the activity log records it for Austin users.
        int    companyId    = ((AustinContext)THE_CONTEXT).getCompanyId();

out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("<!-- \n-- Example Corp Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n");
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


    // font
    String fontStyle = "";
    // Only the exact configuration value "on" switches the popup font; a missing key falls back to
    // "off" and the style string stays empty.
    if (Configuration.getValue("GB18030_enabled", "off").equals("on")) {
        fontStyle = "style=\"font-family:宋体-18030\"";
    }

out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
// The client script shows the selected option of a list in a popup, injecting fontStyle into its
// cell. The popup is shown once off-screen to measure scrollWidth and then again at that width
// next to the event position.
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by rroe, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
out.print(fontStyle);
out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

    // Starts server-side timing; the footer stops it and reports the elapsed milliseconds to the
    // client script and to AustinPerformance.
    AustinTimer top_timer = new AustinTimer();
    

    // Splits a locale parameter on "_" into language, country and variant, and tokens past the
    // third are ignored. "fr_CA" gives ("fr","CA",""), "de" gives ("de","",""), and an empty value
    // yields no tokens and so an all-empty Locale.
    if( null != THE_REQUEST.getParameter("locale") )
    {
        String locale_str = THE_REQUEST.getParameter("locale");
        String locale_lang = "";
        String locale_country = "";
        String locale_var = "";
        StringTokenizer st = new StringTokenizer(locale_str, "_");
        if( st.hasMoreTokens() )
        {
            // get locale lang
            locale_lang = st.nextToken();
            if( st.hasMoreTokens() )
            {
                // get locale country
                locale_country = st.nextToken();
                if( st.hasMoreTokens() )
                {
                    // get locale var
                    locale_var = st.nextToken();
                }
            }
        }
        ((AustinContext)THE_CONTEXT).getLocaleContext().setLocale(new Locale(locale_lang, locale_country, locale_var));
    }

    // Bit 0 of the user's log flag turns on activity logging; any other bits do not affect this
    // test.
    if ((1 & ((IUserData)((AustinContext)THE_CONTEXT).getSecurityContext()).getLogFlag()) == 1) {
        int user_id = ((IUserData)((AustinContext)THE_CONTEXT).getSecurityContext()).getUserId();
        // Austin users log the context's company id; other users log the company id from their own
        // user data.
        int coid = 0;
        if (((AustinContext)THE_CONTEXT).isAustin())
            coid = companyId;
        else
            coid = ((IUserData)((AustinContext)THE_CONTEXT).getSecurityContext()).getCompanyId();
        // Writes one activity row for this page view with the user, company, page id and the
        // current time.
        GenSecLogUseractivityTable.insert(((AustinContext)THE_CONTEXT), new GenSecLogUseractivity(user_id,
                                                                                            coid,
                                                                                            subMenu,
                                                                                            new Date()));
    }

    // set page for local context
    ((AustinContext)THE_CONTEXT).getLocalContext().setPage(subMenu);

((AustinContext)THE_CONTEXT).getPerfLog().begin(new StringBuffer().append("Page::Header::").append(((AustinContext)THE_CONTEXT).getPageURL(subMenu)).toString());

    // Rebuilding the look here comes before the stylesheet, paragraph and bottom-row output that
    // read it, so the new look applies to this same response.
    if (null != THE_REQUEST.getParameter("display_look")) 
    {
        ((AustinContext)THE_CONTEXT).getGUIContext().buildLook(THE_REQUEST.getParameter("display_look"));
    }

out.write("\n\n<html ");

    // Right-to-left languages get dir="RTL" on the html element.
    if( LocaleUtils.isBidiRegion( ((AustinContext)THE_CONTEXT).getLocaleContext().getLocale() ) )
    {

out.write(" dir=\"RTL\" ");

    } // end of if

out.write(">\n<head>\n<title>");
// Page title resolved from the context for subMenu.
out.print(Tools.displayTitle(((AustinContext)THE_CONTEXT), subMenu));
out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print(Const.CHARSET_VALUE);
out.write("\">\n\n");
out.print( UtilBean.getHeadFont());
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
out.write("\n\n");
out.print(((AustinContext)THE_CONTEXT).getGUIContext().getLook().getStyleSheet());
out.write("\n\n");
out.print( UtilBean.getAppFont(((AustinContext)THE_CONTEXT))); 
out.write("\n\n");

    // Session length in seconds, with 1800 when the setting is missing. The warning comes one
    // sixth earlier: for 1800 the lead is 300, the timers fire at (1800-300)*1000 = 1,500,000 ms,
    // and the message reports 300/60 = 5 minutes.
    int maxSessionInactiveTime  =   StringUtils.checkInt(Configuration.getValue("max_inactive_interval") , 30*60 );
    int warnLeadTime            =   maxSessionInactiveTime / 6;
	
// On IE4 the script submits a hidden form into a hidden iframe to keep the session alive;
// elsewhere it opens a small popup that asks and submits. After a confirmed submit the timer is
// set again for the full warning delay.
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((maxSessionInactiveTime - warnLeadTime) * 1000);
out.write(")\n        {\n            if (window.confirm(\"");
out.print(((AustinContext)THE_CONTEXT).getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { new StringBuffer().append(warnLeadTime/60).append("").toString() }) );
out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((maxSessionInactiveTime - warnLeadTime) * 1000);
// When a post happened recently, the check is rescheduled for the delay minus the time already
// elapsed, so it fires when the warning point is actually reached.
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((maxSessionInactiveTime - warnLeadTime) * 1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((maxSessionInactiveTime - warnLeadTime) *1000);
// The popup is filled with its own form and confirm script; on confirm it submits and asks the
// opener to start the next timer.
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
out.print(((AustinContext)THE_CONTEXT).getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { new StringBuffer().append(warnLeadTime/60).append("").toString() }) );
out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((maxSessionInactiveTime - warnLeadTime) * 1000);
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((maxSessionInactiveTime - warnLeadTime) * 1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((maxSessionInactiveTime - warnLeadTime) * 1000);
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((maxSessionInactiveTime - warnLeadTime) * 1000);
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print(UtilBean.getToolbarPos(((AustinContext)THE_CONTEXT)));
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n");
out.write("</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");


    // Builds the breadcrumb. The current page's main page name comes first, in bold and without a
    // link. Each parent menu is then prepended as a link followed by a separator image. For a root
    // A, a middle menu B and a current menu C, the result reads A, separator, B, separator, C.
    StringBuffer path = new StringBuffer();
    StringBuffer pathLabels = new StringBuffer();
    TopMenu2 topMenu = ((AustinContext)THE_CONTEXT).getMenu( subMenu );
    // Separator images come from the colour scheme named by the current page's menu.
    IColorScheme colorScheme = ((AustinContext)THE_CONTEXT).getGUIContext().getColorScheme( topMenu.getColorSchemeName() );
    String menuName = null;

    path.append( "<table cellspacing=0 cellpadding=1 border=0> <tr> " );

    // Add curent page to the path
    pathLabels.append( "<td valign='middle' nowrap style='font-size:7pt' width='100%'>" );
    pathLabels.append( "<b><font color='#111111'>" );
    pathLabels.append( topMenu.getMainPageName( ((AustinContext)THE_CONTEXT) ) );
    pathLabels.append( "</font></b></td>" );

    // Add parent menus to the path
    while( topMenu.getParentMenu() != null )
    {
        // Moves up one level; the loop ends once the root menu has been prepended.
        topMenu = topMenu.getParentMenu();

        // The top-level menu shows its name, the others their main page name.
        if( topMenu.getParentMenu() == null )
        {
            // Only the root menu shows its own name; every other ancestor shows its main page
            // name.
            menuName = topMenu.getName();
        }
        else
        {
            menuName = topMenu.getMainPageName(((AustinContext)THE_CONTEXT));
        }

        // Prepends by saving the labels built so far, starting a new buffer with this ancestor's
        // cell and appending the saved labels after it.
        StringBuffer pathLabels2 = pathLabels;
        pathLabels = new StringBuffer();

        pathLabels.append( "<td valign='middle' nowrap style='font-size:7pt'>" );
        pathLabels.append( "<a target=rightframe href='" );
        // Each ancestor links to its main page, opened in the frame named rightframe.
        pathLabels.append( ((AustinContext)THE_CONTEXT).getPageURL( topMenu.getMainPageId() ) );
        pathLabels.append( "'>" );
        pathLabels.append( "<b><font color='#111111'>" );
        pathLabels.append( menuName );
        pathLabels.append( "</font></b></a></td>" );
        pathLabels.append( "<td valign='middle'>" + colorScheme.getSeparatorImgTag(((AustinContext)THE_CONTEXT)) + "</td>" );
        pathLabels.append( pathLabels2 );
    }
    // The finished labels go into a single-row table.
    path.append( pathLabels );
    path.append( "</tr></table>" );

out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

    // Pages with the add flag register themselves in the left frame's recently visited list. The
    // script walks top.frames[0].frames[0].frames[0] and does nothing if any frame or the list
    // instance is missing.
    if (THE_CONTEXT.getPageAddFlag(subMenu) == true) 
   {       
       // Link markup for the list entry; it is escaped for a JavaScript string before being
       // embedded.
       String escaped_addlink ="<a class=popupMenu target=rightframe href=\"" + ((AustinContext)THE_CONTEXT).getPageURL(subMenu) + "\">" + 
                 "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ((AustinContext)THE_CONTEXT).getPageTitle(subMenu) + "</td></a>";
       

out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print(((AustinContext)THE_CONTEXT).getPageId(subMenu));
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print(subMenu);
out.write("', '");
out.print(StringUtils.escapeForJS(escaped_addlink));
out.write("');\n           }\n        }\n    }\n");

   }

// Places the breadcrumb in the parent window's path_of_active_page element when that element
// exists.
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print(path.toString());
out.write("\";\n    }\n}\n\n</script>\n\n");

    // Hidden inputs carry both the numeric page id and its string id.
    out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
    out.println("<input type=hidden name=pageStr value='" + ((AustinContext)THE_CONTEXT).getPageId(subMenu) + "'>");

((AustinContext)THE_CONTEXT).getPerfLog().end(new StringBuffer().append("Page::Header::").append(((AustinContext)THE_CONTEXT).getPageURL(subMenu)).toString());
((AustinContext)THE_CONTEXT).getPerfLog().begin(new StringBuffer().append("Page::Body::").append(((AustinContext)THE_CONTEXT).getPageURL(subMenu)).toString());



        // Shows the privilege warning in place of the wizard and resets the flag, so the invalid
        // state set by the access check does not carry over to the next request.
        if (!(((AustinContext)THE_CONTEXT).isValid())) 
        {
            out.println(((AustinContext)THE_CONTEXT).getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));            
            out.println("You do not have privilege to access this page.<br>");
            out.println(((AustinContext)THE_CONTEXT).getGUIContext().getLook().endParagraph());
            ((AustinContext)THE_CONTEXT).setValid(true);
        }
        else
        {

// Localised messages for client-side rendering scripts, escaped so they sit safely inside
// JavaScript string literals.
out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
out.print(StringUtils.escapeForJS(((AustinContext)THE_CONTEXT).getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
out.print(StringUtils.escapeForJS(((AustinContext)THE_CONTEXT).getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
out.write("\n\n");


            // Collects the page's buttons; only the back link is added below.
            ButtonList buttonList = new ButtonList();
            BackLink backLink = new BackLink(THE_REQUEST);

            // Defaults to "-1"; only the exact value "new" starts a new schedule.
            String edit = StringUtils.checkString(THE_REQUEST.getParameter("edit"), "-1");
            // Both ids come from request parameters and are then tested with the matching
            // isJobIdValid and isScheduleIdValid checks.
            int jobId = Checks.checkJobId(THE_REQUEST.getParameter("job_id"));
            int scheduleId = Checks.checkScheduleId(THE_REQUEST.getParameter("sch_id"));

            Schedule schedule = null;

            // A new schedule needs a valid job id. It starts as IMMEDIATE with the "none given"
            // description and is stored in the session right away, so later wizard steps can find
            // it.
            if ("new".equals(edit) && Checks.isJobIdValid(jobId)) {
                // new schedule
                schedule = new Schedule(((AustinContext)THE_CONTEXT), jobId, 
                                                ((AustinContext)THE_CONTEXT).getMessage(ResourceList.SCHEDULER_INFO_NONE_GIVEN).toString(), 
                                                ScheduleTypeEnum.IMMEDIATE_ENUM);
                ((AustinContext)THE_CONTEXT).getSessionContext().saveIntoSession(SessionBeanEnum.SCHEDULE_ENUM.db, schedule);
            }

            // A valid sch_id loads that schedule and replaces the session copy. If both "new" and
            // a schedule id are sent, the loaded schedule wins because it is saved second.
            if (Checks.isScheduleIdValid(scheduleId)) {
                // update schedule
                schedule = Schedule.getById(((AustinContext)THE_CONTEXT), scheduleId);
                ((AustinContext)THE_CONTEXT).getSessionContext().saveIntoSession(SessionBeanEnum.SCHEDULE_ENUM.db, schedule);
            }

            // Reads the schedule back from the session in every case, so steps that send neither
            // parameter keep working on the schedule chosen in an earlier request.
            schedule = SessionBeanBasket.getSchedule(((AustinContext)THE_CONTEXT));
            // Description bean kept in the session under "Schedule Description"; its name becomes
            // the schedule description when saving.
            StringBean description = SessionBeanBasket.getStringBean(((AustinContext)THE_CONTEXT), "Schedule Description");
            
            
            // Both beans are built from the current schedule, the details bean with false as its
            // third argument.
            final SelectSchType selectSchType = new SelectSchType(((AustinContext)THE_CONTEXT),schedule);
            final SelectSchTypeDetails selectSchTypeDetails = new SelectSchTypeDetails(((AustinContext)THE_CONTEXT),schedule,false);
            
            // Text-field bean for the description, given the character string "'\"<>/" and a
            // localised label; its button reads the common submit text.
            SelectStringBean selectDescription = new SelectStringBean(((AustinContext)THE_CONTEXT),description, "'\"<>/",
                ((AustinContext)THE_CONTEXT).getMessage(ResourceList.SCHEDULER_INFO_SCHEDULE_DESCRIPTION ).toString());
            ((SelectTextFieldBean)selectDescription).setButtonText(((AustinContext)THE_CONTEXT).getMap(ResourceList.COMMON_MAP_SUBMIT));

            // The order fixes the bean indexes: 0 is the type, 1 the type details, 2 the
            // description; hideBean below relies on index 1.
            ISelectBean[] selectBeans = new ISelectBean[]{selectSchType,                        
                                                        selectSchTypeDetails,
                                                        selectDescription};

            // Pre-fills the description field from the schedule when one exists.
            if (schedule != null) {
                selectDescription.setInitialValue(schedule.getDescription());
            }

            // The manager reads the wizard position from the request, drives the three beans, and
            // is titled with the update-schedule message.
            SelectBeanManager sbm = new SelectBeanManager(((AustinContext)THE_CONTEXT), 
                                    THE_REQUEST, subMenu, 
                                    ((AustinContext)THE_CONTEXT).getMessage(ResourceList.SCHEDULER_INFO_UPDATE_SCHEDULE_INFORMATION ).toString(), "", false,
                                    selectBeans);
                                    
            // immediate schedules have no type details to edit
            if (sbm.isCurrentSequence(2) && schedule.getSchTypeEnum() == ScheduleTypeEnum.IMMEDIATE_ENUM ) 
             {
                // Hides the details bean at step 2 when the chosen type is IMMEDIATE.
                sbm.hideBean(1);                
             }                              


out.write("\n\n");
// Writes the form for the current wizard step.
out.print(sbm.render( subMenu, 
                        ((AustinContext)THE_CONTEXT).getMessage(ResourceList.SCHEDULER_INFO_UPDATE_SCHEDULE_INFORMATION ).toString(), 
                        ""));
out.write("\n\n");


            // Sequence 4 comes after the three beans. The description name is copied into the
            // schedule and the session copy is refreshed before the database work.
            if (sbm.isCurrentSequence(4))
            {
                ((GenSchSchSchedule)schedule).setDescription(description.getName());
                ((AustinContext)THE_CONTEXT).getSessionContext().saveIntoSession(SessionBeanEnum.SCHEDULE_ENUM.db, schedule);

                // Runs the save in a transaction. The schedule is inserted only when its job id is
                // valid; otherwise only the "saved" message is shown. An AustinException rolls
                // back and shows the update message, while other throwables reach the outer catch.
                try {
                    ((AustinContext)THE_CONTEXT).getDBContext().useTransaction();
                    if (Checks.isJobIdValid(schedule.getJobId())) {
                        schedule.insertToDb();
                        out.println(UtilBean.showResult(((AustinContext)THE_CONTEXT), ((AustinContext)THE_CONTEXT).getMessage(ResourceList.SCHEDULER_INFO_SCHEDULE_INFORMATION_UPDATED_SUCCESSFULLY ).toString()));
                    } else {
                        out.println(UtilBean.showResult(((AustinContext)THE_CONTEXT), ((AustinContext)THE_CONTEXT).getMessage(ResourceList.SCHEDULER_INFO_SCHEDULE_INFORMATION_SAVED_SUCCESSFULLY ).toString()));
                    }
                    ((AustinContext)THE_CONTEXT).getDBContext().commit();
                } catch (AustinException exc) {
                    ((AustinContext)THE_CONTEXT).getDBContext().rollback();
                    out.println(UtilBean.showResult(((AustinContext)THE_CONTEXT), ((AustinContext)THE_CONTEXT).getMessage(ResourceList.SCHEDULER_INFO_UPDATE_SCHEDULE_INFO ).toString()));
                }
            }
            
out.write("\n\n");

            // The back link is the only button added to the list.
            buttonList.addButton(((AustinContext)THE_CONTEXT), backLink);            
            

out.write("\n<p>\n\n");
// Scroller area built from the look and the button list, followed by the list's own markup.
out.println(((AustinContext)THE_CONTEXT).getGUIContext().getLook().getScroller(subMenu, buttonList));
out.write("\n\n");
out.print(buttonList);
out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");
        
        } // end if valid

((AustinContext)THE_CONTEXT).getPerfLog().end(new StringBuffer().append("Page::Body::").append(((AustinContext)THE_CONTEXT).getPageURL(subMenu)).toString());
// Client timing: milliseconds since initialTime was set near the top of the page.
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

        // Server timing is best effort: a failure is only printed, so the script block and bottom
        // row are still written.
        try { 
            top_timer.stop();
            out.println("sPerformance += \"[Server (ms): " + top_timer.getDiff() + "]\";");
            AustinPerformance.update(subMenu, top_timer.getDiff()); 
        } 
        catch (Throwable _t) { 
          _t.printStackTrace(); 
        } // end catch

out.write("\n// alert(sPerformance);\n</script>\n\n");


    // Bottom row from the current look, written before the closing body and html tags.
    out.println(((AustinContext)THE_CONTEXT).getGUIContext().getLook().displayBottomRow( subMenu ));

    // -------------------------------------------------
    //
    // End of normal JSP.
    // Catch exceptions here and display as errors
    // rather than using the standard exception handling
    // 
    // -------------------------------------------------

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
} catch(Throwable _ex) {
            // redirect to the error page unless the stack trace is to be shown
            String errorOutput = new StringBuffer().append("<script language=\"JavaScript\">\ntop.document.location.href = \"")
                                  .append( Tools.getURL(((AustinContext)THE_CONTEXT), ResourceList.PAGE_OBJ_STATIC_ERROR)  )
                                  .append( "\"\n" )
                                  .append( "</script>\n" )
                                  .toString();
            // By default the output is a script that moves the top window to the static error
            // page. It is replaced by a formatted stack trace only when exception_visible is
            // "true" and the context is an Austin one.
            try {
                // AustinExceptions are not logged here; any other throwable is logged as an error
                // under "jsp.footer".
                if (!(_ex instanceof AustinException)) {
                    Logger.getLogger("jsp.footer").error("Not an AustinException", _ex);
                }
                if ("true".equals(Configuration.getValue("exception_visible", ""))
                    && ((AustinContext)THE_CONTEXT).isAustin()) {
                    // caches the error text for display on the front-end
                    CharArrayWriter cw   = new CharArrayWriter(1000);
                    // The stack trace is printed into an in-memory writer so it can be shown as
                    // page text.
                    PrintWriter     pick = new PrintWriter(cw);
                    _ex.printStackTrace(pick);
                    errorOutput = UtilBean.showError(((AustinContext)THE_CONTEXT), cw.toString());
                    pick.close();
                }
            }                  
            catch( Throwable t ){}     
            finally {
                // Printing in finally writes the redirect script even if logging or building the
                // trace failed.
                out.println( errorOutput );
            }
        } 
    finally 
    {
        // cleanUp first clears the page's database state. The performance dump then runs in its
        // own transaction; on failure it is rolled back and logged, and cleanUp runs once more in
        // every case.
        try {            
            ((AustinContext)THE_CONTEXT).getDBContext().cleanUp();
            ((AustinContext)THE_CONTEXT).getPerfLog().end(new StringBuffer().append("Page::").append(((AustinContext)THE_CONTEXT).getPageURL(subMenu)).toString());
            ((AustinContext)THE_CONTEXT).getDBContext().useTransaction();
            ((AustinContext)THE_CONTEXT).getPerfLog().dump();
            ((AustinContext)THE_CONTEXT).getDBContext().commit();
        } catch (Throwable _t) {
            ((AustinContext)THE_CONTEXT).getDBContext().rollback();
            _t.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", _t);
        } finally {
            ((AustinContext)THE_CONTEXT).getDBContext().cleanUp();
        } // end try

        // Pairs with registerJSP, and runs on every path that reached the inner try, including
        // ones that failed.
        FuzaoThread.unregisterThread();

        
    } // end of try block

    // --------------------------------------------------
    // JSP Forward
    // --------------------------------------------------

    if( ( null != ((AustinContext)THE_CONTEXT) ) && ( null != ((AustinContext)THE_CONTEXT).getGUIContext() ) && ( ((AustinContext)THE_CONTEXT).getGUIContext().isJSPForwardSet() ) )
    {
        // -------------------------------------------------
        // Add possible URL parameters and their values
        // -------------------------------------------------
        StringBuffer tempurl = new StringBuffer("");

        // Parameters to append to a queued forward URL; they are optional, and an empty or null
        // map adds nothing.
        HashMap       mw = ((AustinContext)THE_CONTEXT).getGUIContext().getJSPForwardParams();
        int counter=0;
        if(null != mw && mw.size() > 0 )
        {

        // The first entry is prefixed with "?" and the rest with "&". The map {a=1, b=2} gives
        // "?a=1&b=2", in the map's iteration order.
        for (Iterator it = mw.entrySet().iterator(); it.hasNext();) 
        {
            Map.Entry     en   =   (Map.Entry)   it.next();
            String               tempurlParam    =   (String)        en.getKey();
            String               tempurlvalue2   =   (String)        en.getValue();
            if(counter==0)
                tempurl.append(new StringBuffer().append("?").append(tempurlParam).append("=").append(tempurlvalue2).append("").toString());
            else
                tempurl.append(new StringBuffer().append("&").append(tempurlParam).append("=").append(tempurlvalue2).append("").toString());
            counter++;   
        }   
    }
        
    // -------------------------------------------------
    // Append the parameters, with their UTF-8 bytes read as ISO-8859-1,
    // and forward to the destination.
    // -------------------------------------------------
    String tempurlstr2 =    new StringBuffer()
                                .append( ((AustinContext)THE_CONTEXT).getGUIContext().getJSPForwardURL() )
                                .append( new String( ((tempurl).toString()).getBytes( "UTF-8" )
                                                     ,"ISO8859-1"
                                                   )
                                       )
                                .toString();

    ((AustinContext)THE_CONTEXT).getGUIContext().setJSPForwardURL(null);
    // The forward URL was cleared just before this, so the next request does not forward again;
    // clearing out drops the page text already written so only the target's output is sent.
    out.clear();
    pageContext.forward( tempurlstr2 );
    return;

    } // end of if JSPForwardSet

out.write("\n");
out.write("\n");
out.write("\n");
} catch (Throwable t) {
            // Drops buffered output before the container's exception handling, when the page
            // context exists.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            while (!tagStack.empty()) ((Tag)tagStack.pop()).release();
            // Returns the page context to the factory on every path, including both forwards and
            // the login redirect.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
