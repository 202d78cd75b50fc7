/*
 * Serves the page where a user defines a new report by choosing a script, a report name and a
 * distribution, and stores the result as a report instance. Each request runs through _jspService.
 * That method first gets or creates the per-session AustinContext and sends invalid sessions to
 * the login page. It then writes the HTML head, the session time-out script and a breadcrumb, and
 * finally the body, where a SelectBeanManager walks the three choices and the instance is inserted
 * in a database transaction once all are complete. The shared context carries the security, GUI,
 * locale, database and performance-log state that every step reads or changes. Finally blocks
 * close the performance log and database work. A forward URL left in the GUI context is then
 * followed, and errors in the page body become a redirect script or, when configured, a printed
 * stack trace.
 */
package garvitix;

import com.ibm.ccd.connectivity.common.Distribution;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.InputParamsDocBean;
import common.austinBeans.ScriptBean;
import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenRptRpiReportInstance;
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
import common.selectBeans.SelectDistribution;
import common.selectBeans.SelectScript;
import common.selectBeans.SelectTextFieldBean;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.SessionBeanBasket;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

/**
 *  cvs version:  $Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/report/jsp/report_def.jsp#1 $
 *  cvs tag:      $Name:  $
 */
public class report_def extends HttpJspBase {
    static final String cvsTagName = "$Name:  $";
    
    /**
     * Page number for this page, used throughout as the key for its URL, id, title, menu, access
     * check, activity log and performance statistics.
     */
    static int subMenu = ResourceList.PAGE_OBJ_REPORT_DEF;
    static final String cvsHeader="$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/report/jsp/report_def.jsp#1 $";
    
    /**
     * Static flag, so _jspx_init runs at most once per class load; the double check at the start
     * of _jspService avoids taking the lock once the flag is set.
     */
    private static boolean _jspx_inited = false;
    
    /**
     * Empty hook; setting the init flag is its only effect on behaviour.
     */
    public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
    }
    
    /**
     * Handles one request: checks the session, writes the whole HTML page into a buffered
     * JspWriter, and then either finishes or forwards. A Throwable from any step goes to
     * handlePageException.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws java.io.IOException, ServletException {
        
        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        ServletContext application = null;
        ServletConfig config = null;
        JspWriter out = null;
        Object page = this;
        
        
        // Nothing is pushed onto this stack in this method, so the release loop in the outer
        // finally finds it empty.
        Stack _jspxTags = new Stack();
        
        try {
            // Second test inside the lock stops two first requests from both running the init
            // hook.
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
            // No error page, a session is required, and output is buffered in 8192 characters with
            // autoflush. The calls to out.clear() before each forward can discard output only
            // while that buffer has not yet been flushed.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                                                      "", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            
            // The page output starts with a legal notice as an HTML comment; the many newline
            // writes after it add only whitespace to the response.
            out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Inc.\n--> \n\n");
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
            out.write("\n\n\n");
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
            
            // Three no-cache headers cover HTTP/1.0 and HTTP/1.1 clients, so the browser fetches
            // the page again and the login and privilege checks run on each view.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");
            
            out.write("\n\n");
            out.write("\n\n");
            
            response.setContentType("text/html; charset="+ Const.CHARSET_VALUE);
            
            out.write("\n");
            
            AustinContext ctx = null;
            
            // Locking the session makes the lookup and the store of the context one atomic step.
            // Without it, two parallel requests of one session could each create a context, and
            // one would overwrite the other.
            synchronized(session) {
                ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null){
                    try {
                        // A missing class is rethrown as InstantiationException and any other
                        // failure as ServletException; both reach the outer catch and
                        // handlePageException.
                        ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
                    } catch (ClassNotFoundException exc) {
                        throw new InstantiationException(exc.getMessage());
                    } catch (Exception exc) {
                        throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }
            
            out.write("\n");
            
            // All request parameters below are read through this wrapper rather than from the raw
            // request.
            FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
            
            //
            // If one of these exit variables is set, the authentication 
            // handler should ignore the contents of the session and log 
            // the user in
            //
            String forceLogin = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);
            // A non-empty trigo_login parameter reinitialises the context from the request before
            // the validity check below, so credentials carried in the request can make the session
            // valid.
            if (null != forceLogin) {
                ctx.initializeContextFromRequest(fuzaoRequest);
            }    
            
            
            // An invalid session gets the login page instead of this page. The current URL with
            // its query is kept as the post-login target only under the stated conditions;
            // otherwise null is stored.
            if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
            {
                String postLoginUrl = (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != forceLogin)
                                ? fuzaoRequest.getRequestURI() + "?" + fuzaoRequest.getQueryString() : null;
                
                // A null here clears any target left by an earlier request in the session.
                ctx.getGUIContext().setJSPForwardURL(postLoginUrl);
                out.write("\n");
                
                // show the login page when the session is no longer valid
                out.clear();
                // The return skips the whole page. The outer finally still releases the page
                // context, and no thread was registered on this path, so none needs to be
                // unregistered.
                pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
                return;
                
            } else {
                try {
                    /**
                     * Declaring finally to force closing out the sessions even if an exception occurs
                     */
                    String addLink = "";
                    
                    // Paired with FuzaoThread.unregisterThread at the end of the inner finally,
                    // which runs on every path through this block.
                    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
                    
                    // The log is reset so it holds only this request. The "Page::" section opened
                    // here is closed in the inner finally just before the log is dumped.
                    ctx.getPerfLog().reset();
                    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
                    
                    // The flag is true when this page is not one of the exempt pages and the user
                    // lacks the view action named from the page id plus "__view"; a page id X is
                    // checked as action "X__view".
                    boolean noPrivilegeFlag = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
                    && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
                    && !((ISecurityAccessHandler) ctx.getSecurityContext())
                    .hasAccess(ObjectActionInfo.
                            getObjectActionId(ctx.getPageId(subMenu) + "__view"))
                            && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                            && subMenu != ResourceList.PAGE_OBJ_RENDERER
                            && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                            && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;;
                    
                    // A page flagged for isAustin users is also denied when ctx.isAustin() is
                    // false, even if the view action is granted.
                    noPrivilegeFlag = noPrivilegeFlag | (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());
                    
                    // Page ids starting with "HELP_" are never marked invalid. The invalid mark
                    // makes the body print a warning instead of the report form, and the body
                    // resets the mark afterwards.
                    if (noPrivilegeFlag && ctx.getPageId(subMenu).indexOf("HELP_")!=0) {
                        // the body shows a privilege warning instead of the page content
                        ctx.setValid(false);
                    }
                    
                    ctx.getGUIContext().setCurrentSubMenu(subMenu);
                    
                    // Read before the body runs and used only for the activity log entry.
                    int companyId = ctx.getCompanyId();
                    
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
                    out.write("\n\n<!-- i18n_begin by amorin, 2004-07-19 -->\n");
                    out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by amorin, 2004-07-19 -->\n\n");
                    out.write("\n");
                    out.write("\n");
                    
                    // With GB18030_enabled unset or anything but "on", the popup cell gets no
                    // extra font style.
                    String gb18030Style = "";
                    if (Configuration.getValue("GB18030_enabled", "off").equals("on")) {
                        gb18030Style = "style=\"font-family:宋体-18030\"";
                    }
                    
                    out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
                    
                    
                    // Defines show(obj), which displays the selected option's text in a popup. A
                    // first hidden show measures the text width, and the second show uses that
                    // width at the mouse offset.
                    out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by bkale, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
                    out.print( gb18030Style);
                    out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
                    
                    // Server time is measured from here to the footer, where timer.stop() is
                    // called.
                    AustinTimer timer = new AustinTimer();
                    
                    // The locale parameter is split at underscores into up to three parts. "en_US"
                    // gives language "en" and country "US"; "fr" leaves country and variant empty;
                    // tokens after the third are ignored.
                    if (null != fuzaoRequest.getParameter("locale")) {
                        String useLocale = fuzaoRequest.getParameter("locale");
                        String language = "";
                        String country = "";
                        String variant = "";
                        StringTokenizer st = new StringTokenizer(useLocale, "_");
                        if (st.hasMoreTokens())
                        {
                            language = st.nextToken();
                            if (st.hasMoreTokens())
                            {
                                country = st.nextToken();
                                if (st.hasMoreTokens())
                                {
                                    variant = st.nextToken();
                                }
                            }
                        }
                        
                        ctx.getLocaleContext().setLocale(
                        new java.util.Locale(language, country, variant));
                    }
                    
                    // create logging entry, if required
                    if ((((IUserData) ctx.getSecurityContext()).getLogFlag() & 0x1) == 1){
                        int iUserId = ((IUserData) ctx.getSecurityContext()).getUserId();
                        int iCompanyId = ctx.isAustin() ? companyId : ((IUserData) ctx.getSecurityContext()).getCompanyId();
                        GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(iUserId, iCompanyId, subMenu, new java.util.Date()));
                    }
                    
                    ctx.getLocalContext().setPage(subMenu);
                    
                    // The header section closes at the end of the breadcrumb and hidden fields,
                    // and the body section opens right after.
                    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
                    // The look is rebuilt before its stylesheet is printed below, so the URL
                    // parameter takes effect on this same page.
                    if (null != fuzaoRequest.getParameter("display_look")) {
                        ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));     // forced look based on URL parameter
                    }
                    
                    
                    
                    out.write("\n\n<html ");
                    // Runs after any locale change above, so a locale parameter for a bidi region
                    // already switches this page to right-to-left.
                    if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
                        out.write(" dir=\"RTL\" ");
                    }
                    out.write(">\n<head>\n<title>");
                    out.print( Tools.displayTitle(ctx, subMenu));
                    out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
                    out.print( Const.CHARSET_VALUE);
                    out.write("\">\n\n");
                    out.print( common.jspTools.UtilBean.getHeadFont());
                    
                    out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
                    
                    
                    out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
                    out.write("\n\n");
                    out.print( ctx.getGUIContext().getLook().getStyleSheet());
                    out.write("\n\n");
                    out.print( common.jspTools.UtilBean.getAppFont(ctx));
                    out.write("\n\n");
                    
                    // the session time-out warning is shown after five sixths of the inactive interval
                    int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
                    int since = (maxInactiveInterval) / 6;
                    
                    
                    // IE4 submits a hidden form through an invisible iframe to /blank.jsp, and
                    // other browsers do the same from a small popup. A timer that fires early
                    // reschedules itself for the remaining time instead of warning.
                    out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                    out.print( (maxInactiveInterval - since)*1000);
                    out.write(")\n        {\n            if (window.confirm(\"");
                    out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{(since / 60) + ""}));
                    out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
                    out.print( (maxInactiveInterval - since)*1000);
                    out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
                    out.print( (maxInactiveInterval - since)*1000);
                    out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                    out.print( (maxInactiveInterval - since)*1000);
                    out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
                    out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{(since / 60) + ""}));
                    out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
                    out.print( (maxInactiveInterval - since)*1000);
                    out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
                    out.print( (maxInactiveInterval - since)*1000);
                    out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
                    out.print( (maxInactiveInterval - since)*1000);
                    out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
                    out.print( (maxInactiveInterval - since)*1000);
                    out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
                    // Toolbar position script from the context; it is written before dockbar.js is
                    // loaded below.
                    out.print( UtilBean.getToolbarPos(ctx) );
                    out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
                    
                    // The breadcrumb starts with the current page name in bold and unlinked; each
                    // parent is then put in front of it.
                    StringBuffer build = new StringBuffer();
                    StringBuffer mypartial = new StringBuffer();
                    TopMenu2 myMenu = ctx.getMenu(subMenu);
                    IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(myMenu.getColorSchemeName());
                    build.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
                    mypartial.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
                    mypartial.append("<b><font color='#111111'>");
                    mypartial.append(myMenu.getMainPageName(ctx));
                    mypartial.append("</font></b></td>");
                    
                    
                    // For a chain Top > Reports > this page, the loop adds Reports and then Top,
                    // each as a link with a separator. The topmost menu shows getName(), and every
                    // other menu shows its main page name.
                    while (myMenu.getParentMenu() != null)
                    {
                        myMenu = myMenu.getParentMenu();
                        String menunametoappend = null == myMenu.getParentMenu() ? myMenu.getName()
                                : myMenu.getMainPageName(ctx);
                        // Prepending is done by starting a new buffer, writing the parent's cell,
                        // then appending the older cells.
                        StringBuffer oldbuild = mypartial;
                        mypartial = new StringBuffer();
                        mypartial.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
                        mypartial.append(ctx.getPageURL(myMenu.getMainPageId()));
                        mypartial.append("'><b><font color='#111111'>");
                        mypartial.append(menunametoappend);
                        mypartial.append("</font></b></a></td>");
                        mypartial.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
                        mypartial.append(oldbuild);
                    }
                    build.append(mypartial);
                    build.append("</tr></table>");
                    
                    
                    out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
                    
                    // When the page's add flag is set, an anchor for this page is passed, escaped
                    // for JavaScript, to LastVisitedModule in the left frame. Each frame level is
                    // null-checked, so a page opened outside the frame set skips the call.
                    if (ctx.getPageAddFlag(subMenu)) {
                        addLink = "<a class=popupMenu target=rightframe href=\"" +
                        ctx.getPageURL(subMenu) + "\">" +
                        "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>";
                        out.write("\n   page_bookmark_mylinks_submenu_id = '");
                        out.print( ctx.getPageId(subMenu));
                        out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
                        out.print( subMenu);
                        out.write("', '");
                        out.print( StringUtils.escapeForJS(addLink));
                        out.write("');\n           }\n        }\n    }\n");
                    }
                    
                    
                    // The finished breadcrumb replaces the content of the parent window's
                    // path_of_active_page element if that element exists.
                    out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
                    out.print( build.toString());
                    out.write("\";\n    }\n}\n\n</script>\n\n");
                    // Exposes both the numeric page number and the string page id to the page's
                    // scripts.
                    out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
                    out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");
                    
                    
                    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
                    
                    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
                    
                    // The warning replaces the whole body. setValid(true) afterwards keeps the
                    // invalid mark from carrying over to the session's next page.
                    if (!ctx.isValid()) {
                        
                        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
                        out.println("You do not have privilege to access this page.<br>");
                        out.println(ctx.getGUIContext().getLook().endParagraph());
                        ctx.setValid(true);
                        
                    } else {
                        {
                            
                            
                            // Gives client scripts two localised messages, escaped so that quotes
                            // in a translation cannot end the JavaScript string.
                            out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
                            out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
                            out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
                            out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
                            out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
                            out.write("\n\n");
                            
                            // On this page we have to deal with the case
                            // where we have just finished creating a Report
                            // so that we show a success message,
                            // and the case where we have just started creating a
                            // new report, and we are going to bring up the
                            // blank report screen
                            String actionValue = StringUtils.checkString(fuzaoRequest.getParameter("doit"), "edit_report");
                            
                            // The back table rendered at the end of the body offers a link back to
                            // this create-report page.
                            BackLink backstruct = new BackLink(fuzaoRequest);
                            backstruct.addNewLink(Tools.getURL(ctx, subMenu),
                            ctx.getMessage(ResourceList.REPORT_INFO_CREATE_REPORT).toString(),
                            "");
                            // The beans come from the session basket, so choices made on earlier
                            // submits of this page are still present.
                            ScriptBean scriptBean = SessionBeanBasket.getScriptBean(ctx, 18);
                            InputParamsDocBean inputParamsDocBean = SessionBeanBasket.getInputParamsDocBean(ctx);
                            Distribution dist = SessionBeanBasket.getDistribution(ctx);
                            SelectScript selectScript = new SelectScript(ctx, scriptBean, 1);
                            
                            // characters not allowed in the report name
                            SelectTextFieldBean selectName = new SelectTextFieldBean(ctx, inputParamsDocBean, "sel_params_doc_name", "'\"<>/");
                            SelectDistribution selectDistribution = new SelectDistribution(ctx, dist);
                            
                            // Type labels are localised text, so they follow the locale set above.
                            scriptBean.setType(ctx.getMessage(ResourceList.REPORT_INFO_REPORT_TYPE).toString());
                            inputParamsDocBean.setType(ctx.getMessage(ResourceList.REPORT_INFO_REPORT_NAME).toString());
                            inputParamsDocBean.setForScript(ctx, scriptBean);
                            // The manager receives the selectors in this order: script, then name,
                            // then distribution.
                            ISelectBean[] arr = {selectScript, selectName, selectDistribution};
                            
                            SelectBeanManager m = new SelectBeanManager(
                            ctx, fuzaoRequest, subMenu,
                            ctx.getMessage(ResourceList.REPORT_INFO_CREATE_REPORT).toString(), "",
                            false, arr);
                            
                            // Clearing the name keeps a name left in the session bean from an
                            // earlier report from being reused.
                            if ("new_report".equals(actionValue)) {
                                
                                // start a new report with an empty name
                                inputParamsDocBean.setName("");
                                
                            }
                            
                            // Slashes are removed before the duplicate check, so "a/b" is checked
                            // and stored as "ab". On a clash the manager is set back to sequence 2
                            // with an error, and the name is not stored.
                            if (m.isBeanSelected(selectName)) {
                                String sel_params_doc_name = StringUtils.replaceString(selectName.getElementValue(),"/","");
                                
                                if (ctx.getReportMgr().getReportByName(sel_params_doc_name)!=null) {
                                    // then report with this report name already exists
                                    m.setSequence(2);
                                    out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.REPORTS_ERROR_REPORT_NAME_ALREADY_EXISTS).toString()));
                                } else {
                                    inputParamsDocBean.setName(
                                    StringUtils.replaceString(selectName.getElementValue(),"/", ""));
                                    // Binds the input document to the input spec of the chosen
                                    // script.
                                    inputParamsDocBean.setInputSpecId(scriptBean.getInputSpecId());
                                }
                            }
                            
                            
                            // Building and inserting run in one transaction. On any exception the
                            // transaction is rolled back and logged, and a failure message is
                            // shown instead of the success message.
                            if (m.isComplete()) {
                                
                                // We have a script, input document, and distribution
                                ctx.getDBContext().useTransaction();
                                try {
                                    GenRptRpiReportInstance genRpiReportInstance =
                                    new GenRptRpiReportInstance(ctx.getCompanyId(), -1,
                                    scriptBean.getName(), inputParamsDocBean.getName(),
                                    dist.getDistributionId(), -1);
                                    ctx.getReportMgr().buildReport(genRpiReportInstance).insert();
                                    
                                    ctx.getDBContext().commit();
                                    
                                    out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.REPORT_INFO_REPORT_CREATED).toString()));
                                } catch(Exception e) {
                                    ctx.getDBContext().rollback();
                                    Logger.getLogger("jsp.report_def").error("report_def: Could not insert report!!!:", e);
                                    out.println(UtilBean.showResult(ctx,
                                    ctx.getMessage(ResourceList.REPORTS_ERROR_FAILED_CREATING_REPORT).toString()));
                                    
                                }
                            }
                            
                            out.write("\n\n");
                            // Rendered after the name check and any insert, so the form shows the
                            // state those steps left.
                            out.print( m.render(subMenu, ctx.getMessage(ResourceList.REPORT_INFO_CREATE_REPORT).toString(), ""));
                            out.write("\n\n");
                            out.print( backstruct.displayBackTable(ctx));
                            out.write("\n<p>\n");
                            
                        }
                        
                        out.write("\n");
                        out.write("\n");
                        out.write("\n");
                        
                        out.write("\n\n\n<!-- start footer -->\n\n");
                        
                    }
                    
                    // Closes the body section opened before the privilege check; this runs for
                    // both the warning and the form.
                    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
                    
                    // Client time is measured from the initialTime set at the top of the page
                    // until this script runs.
                    out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
                    
                    // A failure in timing or in the statistics update is printed and swallowed, so
                    // the footer is still written.
                    try {
                        timer.stop();
                        out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
                        
                        // Adds this request's server time to the per-page statistics under the
                        // page number.
                        AustinPerformance.update(subMenu, timer.getDiff());
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                    
                    
                    
                    out.write("\n// alert(sPerformance);\n</script>\n\n");
                    
                    // Footer row from the current look, written after the timing script and before
                    // the closing body tag.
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
                } catch (Throwable exc) {
                    
                    // By default an error sends the top window to the static error page through a
                    // script.
                    String errHandler = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                    "</script>\n";
                    
                    try { // Prevent error page from throwing errors
                        
                        // Only exceptions that are not AustinException are logged here.
                        if (!(exc instanceof AustinException))
                        Logger.getLogger("jsp.footer").error("Not an AustinException", exc);
                        
                        // Handle the exception
                        // true if to display error stack trace
                        boolean exception_visible = "true".equals(Configuration.getValue("exception_visible", ""));
                        
                        // A stack trace replaces the redirect only when exception_visible is
                        // "true" and ctx.isAustin() holds.
                        if (exception_visible && ctx.isAustin()){
                            CharArrayWriter cw = new CharArrayWriter(1000);
                            PrintWriter pw = new PrintWriter(cw);
                            
                            exc.printStackTrace(pw);
                            errHandler = UtilBean.showError(ctx, cw.toString());
                            
                            pw.close();
                            
                        }
                    } catch (Throwable e) {
                        // ignore
                    } finally {
                        // Display the appropriate exception handling string on the screen
                        out.println(errHandler);
                    }
                    
                } finally {
                    // Page database work is cleaned up first. A fresh transaction then stores the
                    // performance dump; on failure it is rolled back and logged, and the second
                    // cleanUp runs in every case.
                    try {
                        
                        ctx.getDBContext().cleanUp();
                        
                        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                        
                        ctx.getDBContext().useTransaction();
                        ctx.getPerfLog().dump();
                        ctx.getDBContext().commit();
                    } catch(Throwable t) {
                        ctx.getDBContext().rollback();
                        t.printStackTrace();
                        Logger.getLogger("jsp.footer").error("Performance: rollback", t);
                    } finally {
                        
                        ctx.getDBContext().cleanUp();
                    }
                    
                    // Runs after the database cleanup, on both the normal and the error path of
                    // the page body.
                    FuzaoThread.unregisterThread();
                }
            }
            
            
            // A forward URL stored in the GUI context during this request is followed after the
            // page has been built.
            if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
                
                StringBuffer queryString = new StringBuffer("");
                HashMap forwardParams = ctx.getGUIContext().getJSPForwardParams();
                if (null != forwardParams && forwardParams.size() > 0) {
                    // Parameters are joined in the map's iteration order: the first gets "?" and
                    // the rest "&", so {id=5, mode=x} gives "?id=5&mode=x" or the reverse order.
                    // Keys and values are not URL-encoded.
                    int cnt = 0;
                    Set keys = forwardParams.entrySet();
                    for (Iterator it = keys.iterator(); it.hasNext();) {
                        Map.Entry entry = (Map.Entry) it.next();
                        String key = (String) entry.getKey();
                        String value = (String) entry.getValue();
                        
                        if (cnt == 0) {
                            queryString.append("?" + key + "=" + value + "");
                        } else {
                            queryString.append("&" + key + "=" + value + "");
                        }
                        cnt ++;
                    }
                }
                // The query is encoded as UTF-8 bytes and read back as ISO8859-1, so each
                // non-ASCII character becomes several single-byte characters; "é" becomes two.
                String forwardString = ctx.getGUIContext().getJSPForwardURL()+new String(queryString.toString().getBytes("UTF-8"), "ISO8859-1");
                
                // Cleared before forwarding, so the session's next request does not forward again.
                ctx.getGUIContext().setJSPForwardURL(null);

                out.clear();
                pageContext.forward(forwardString);
                return;
            }
            
            out.write("\n");
            out.write("\n");
            out.write("\n");
        } catch (Throwable t) {
            // Buffered output is dropped before the exception is handed to the container's page
            // exception handling.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            while (!_jspxTags.empty())
                ((Tag) _jspxTags.pop()).release();
            // The page context is released on every path, including the login and report forwards
            // that return early.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
