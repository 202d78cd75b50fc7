/*
 * Serves the HTML page for a data-source section. It first makes sure a session-scoped
 * AustinContext exists and sends users who are not logged in to the login page. For a logged-in
 * user it checks page rights, then writes a header with scripts, a session-timeout warning and a
 * breadcrumb path, and a body that links to the data source console and create pages. The
 * AustinContext carries state across requests: the validity flag set by the access check is read
 * and reset while the body is written, and a forward URL stored on the login path is used at the
 * end of a later logged-in request. Each logged-in request registers its thread and brackets its
 * work in perf-log sections. A finally block then writes the perf log through the DB context and
 * unregisters the thread.
 */
package dalvetix;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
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
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspException;

/**
 * The page servlet; its static subMenu id is the key for this page's URL, title, id, menu and
 * access flags on the AustinContext.
 */
public class data_src_parent extends HttpJspBase {

    /**
     * Static, so one flag covers all instances of this class; it switches from false to true the
     * first time _jspService gets past the init check.
     */
    private static boolean _jspx_inited = false;

    /**
     * Has an empty body, so the one-time init step only causes the flag to be set.
     */
    public final void _jspx_init() throws JspException {
    }

    /**
     * Handles one request from start to end; any Throwable not caught by the inner blocks reaches
     * the outer catch, which clears buffered output and passes it to handlePageException.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
	throws IOException, ServletException {

        // These start as null so the outer catch and finally can tell how far setup got before a
        // failure.
        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;


        try {
            // The check is repeated inside the lock so that a thread which waited there does not
            // call _jspx_init again after another thread has already run it and set the flag.
            if (!_jspx_inited) {
                synchronized (this) {
                    if (!_jspx_inited) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            // This first charset is replaced further down with Const.CHARSET_VALUE, before any
            // page markup that depends on it is written.
            response.setContentType("text/html;charset=ISO-8859-1");
            // Requests a session, an 8192-byte buffer and auto-flush; the out.clear() calls before
            // each forward only discard what is still held in this buffer.
            pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

            /*invoke:begin*/
            out.write("<!---- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n -- restricted by GSA ADP Schedule Contract with IBM Corp.\n-->\n\n");
            out.write("\n");
            /*invoke:end*/

            /*invoke:begin*/
            out.write('\n');
            /*invoke:end*/

            /*invoke:begin*/
            out.write('\n');
            /*invoke:end*/

            /*invoke:begin*/
            out.write('\n');
            out.write('\n');
            /*invoke:end*/

            /*invoke:begin*/
            out.write('\n');
            out.write('\n');
            /*invoke:end*/

            /*invoke:begin*/
            out.write('\n');
            /*invoke:end*/

            /*invoke:begin*/
            out.write('\n');
            /*invoke:end*/

            /*invoke:begin*/
            out.write('\n');
            /*invoke:end*/

            /*invoke:begin*/
            out.write('\n');
            /*invoke:end*/

            /*invoke:begin*/
	response.setHeader("Pragma", "no-cache"); 
	response.setHeader ("Expires", "-1"); 
	response.setHeader("Cache-Control", "no-cache");
            /*invoke:end*/

            /*invoke:begin*/
            out.write("\n\n");
            /*invoke:end*/

            /*invoke:begin*/
            out.write("\n\n");
            /*invoke:end*/

            /*invoke:begin*/
            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
            /*invoke:end*/

            /*invoke:begin*/
            out.write('\n');
            /*invoke:end*/

             AustinContext ctx = null; 
            // Locking on the session stops two requests from the same session from each creating
            // and storing their own AustinContext; whichever enters second finds the stored one.
            synchronized (session) {
                // The context lives in session scope under the name "ctx", so every later request
                // in the session reuses the same object and its security, locale and GUI state.
                ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null){   
                    try {
                        // Created reflectively through Beans.instantiate with this class's loader,
                        // then stored in the session just below.
                        ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
                    } catch (ClassNotFoundException exc) {
                        // A missing class becomes an InstantiationException and any other creation
                        // failure a ServletException; both are handled by the outer catch.
                        throw new InstantiationException(exc.getMessage());
                    } catch (Exception exc) {
                        throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }
            /*invoke:begin*/
            out.write('\n');
            /*invoke:end*/

             FuzaoRequest req = new FuzaoRequest(request);
            // A non-null value marks a request that carries the trigo_login parameter, and only
            // then is the context refreshed from the request.
            String log = StringUtils.checkString(req.getParameter("trigo_login"), null);
            if (null != log)
            {
                ctx.initializeContextFromRequest(req);
            }

            // Redirect if not logged in.
              if (!ctx.getSecurityContext().isValid())
            {	
                // A null nextURL clears any stored forward target, so a return URL is kept only
                // for secure-invoker requests or login submissions.
                String nextURL = null;
                if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != log)
                {
                    // Rebuilds the full address, path plus query string, so the same page and
                    // arguments can be reached again after login.
                    nextURL = req.getRequestURI() + "?" + req.getQueryString();
                }
                // The stored URL stays in the session's GUI context; a later logged-in request
                // that reaches the forward check near the end of this method sends the user back
                // to it.
                ctx.getGUIContext().setJSPForwardURL(nextURL);
                    
                /*invoke:begin*/
                out.write('\n');
                /*invoke:end*/

                out.clear();
                // The buffer is cleared so the login page starts from empty output; appending ""
                // turns the URL result into the String that forward expects.
                pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
                
            }
            else
            { // we know user logged in.
                try
                {
                    // Registers this request's thread under the page URL; the matching
                    // unregisterThread call in the finally block below runs even when rendering
                    // fails.
                    FuzaoThread.registerJSP( ctx.getPageURL(subMenu) );
                    // Resets the perf log so this request's timings start fresh; the "Page::"
                    // section opened here is closed in the finally block before the log is dumped.
                    ctx.getPerfLog().reset();
                    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
                
                    // The no-privilege and sign-out pages skip the view-right check, so a user
                    // without rights can still reach them.
                    boolean checkPageAccess = true;
                    if (subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE
                      || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT)
                    {
                        checkPageAccess = false;
                    }
                    boolean noPageAccess = false;
                    // The right checked is "<pageId>__view"; for a page id X that is the action
                    // "X__view". The company, renderer, workflow-step and sign-out pages are
                    // exempt even when checking is on.
                    if (    checkPageAccess
                         && !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId("" + ctx.getPageId(subMenu) + "__view"))
                         && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                         && subMenu != ResourceList.PAGE_OBJ_RENDERER
                         && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                         && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
                    {
                        noPageAccess = true;
                    }

                    // Ends up true only when the page is flagged Austin-only and the context is
                    // not Austin; any other combination clears it.
                    boolean austinObjNoAccess = true;
                    if (!ctx.getPageAustinOnlyFlag(subMenu) || ctx.isAustin())
                    {
                        austinObjNoAccess = false;
                    }
                
                    // indexOf("HELP_") != 0 means the page id does not start with HELP_:
                    // "HELP_INDEX" gives 0 and stays valid, while "MY_HELP_X" gives 3 and can be
                    // marked invalid. An invalid context still renders the header; only the body
                    // changes to a warning.
                    if ((noPageAccess || austinObjNoAccess) && 
                        ctx.getPageId(subMenu).indexOf("HELP_") != 0) 
                    {
                        // help pages are never marked invalid
                        ctx.setValid(false);
                    }

                    // Records this page as the current sub-menu in the GUI context before any
                    // header or menu markup is produced.
                    ctx.getGUIContext().setCurrentSubMenu(subMenu);
                    // Read once here; the activity log below uses it when the context is Austin.
                    int companyId = ctx.getCompanyId();

                    /*invoke:begin*/
                    out.write("\n\n");
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n");
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write("\n\n<!-- i18n_begin by dev1, 2004-07-19 -->\n");
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by dev1, 2004-07-19 -->\n\n");
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/
 
    String fontStyle = "";
    // Only the exact value "on" turns the font style on; a missing key defaults to "off". The
    // style is printed into the td tag of the select-option popup script written just below.
    if (Configuration.getValue("GB18030_enabled", "off").equals("on"))
        fontStyle = "style=\"font-family:宋体-18030\"";
                    /*invoke:begin*/
                    out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by dev2, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.print(fontStyle);
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
                    /*invoke:end*/

                     AustinTimer timer = new AustinTimer(); 

                    // A locale parameter such as "en_US_WIN" becomes language "en", country "US"
                    // and variant "WIN". "fr" becomes ("fr", "", ""), and tokens after the third
                    // are ignored.
                    if (null != req.getParameter("locale"))
                    {
                        String locale = req.getParameter("locale");
                        String language = "";
                        String country = "";
                        String variant = "";
                        // StringTokenizer skips empty tokens, so "_US" yields one token and sets
                        // language "US" with an empty country.
                        StringTokenizer localeTokenizer = new StringTokenizer(locale, "_");
                        if(localeTokenizer.hasMoreTokens())
                        {
                            language = localeTokenizer.nextToken();
                            if (localeTokenizer.hasMoreTokens())
                            {
                                country = localeTokenizer.nextToken();
                                if (localeTokenizer.hasMoreTokens())
                                {
                                    variant = localeTokenizer.nextToken();
                                }
                            }
                        }
                        // Stores the new Locale in the session's locale context, so it also
                        // applies to later requests, not just this page.
                        ctx.getLocaleContext().setLocale(new java.util.Locale(language,country,variant));
                    }
                    //Log Page access
                    if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1)
                    {
                        // Runs only when bit 0 of the user's log flag is set: a flag of 3 logs the
                        // visit and a flag of 2 does not.
                        int userID = ((IUserData)ctx.getSecurityContext()).getUserId();
                        // An Austin context logs against the context's company id read earlier;
                        // any other user is logged against the company in their own security data.
                        int localCompanyId = ctx.isAustin() ? companyId : ((IUserData)ctx.getSecurityContext()).getCompanyId();
                        // Each logged visit stores user, company, this page's sub-menu id and the
                        // current time as one row.
                        GenSecLogUseractivity lua = new GenSecLogUseractivity(userID, localCompanyId,subMenu, new Date());
                        GenSecLogUseractivityTable.insert(ctx,lua);
                    }
       
                    // The perf-log "Page::Header::" section opened next is closed after the hidden
                    // pageId and pageStr inputs are written.
                    ctx.getLocalContext().setPage(subMenu);
                    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
                    // The display_look parameter, when present, rebuilds the session's look before
                    // its style sheet is printed into the head.
                    if (null != req.getParameter("display_look"))
                    	ctx.getGUIContext().buildLook(req.getParameter("display_look"));

                    /*invoke:begin*/
                    out.write("\n\n<html ");
                    /*invoke:end*/

                    /*invoke:begin*/
 if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) { 
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write(" dir=\"RTL\" ");
                    /*invoke:end*/

                    /*invoke:begin*/
 } 
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write(">\n<head>\n<title>");
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.print(Tools.displayTitle(ctx,subMenu));
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.print(Const.CHARSET_VALUE);
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write("\">\n\n");
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.print(common.jspTools.UtilBean.getHeadFont());
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write("\n\n");
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.print(ctx.getGUIContext().getLook().getStyleSheet());
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write("\n\n");
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.print(common.jspTools.UtilBean.getAppFont(ctx) );
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write("\n\n");
                    /*invoke:end*/

                    /*invoke:begin*/

    int maxSessionInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30 * 60);
    // Times are in seconds. With no configured value the limit is 30 * 60 = 1800, the warning
    // comes 1800 / 6 = 300 seconds early, and the scripts below get (1800 - 300) * 1000 = 1500000
    // ms and a 300 / 60 = 5 minute message. A non-numeric setting falls back to 1800 through
    // checkInt.
    int showWarningSecondsBefore = maxSessionInterval / 6;
    
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write("\n<script language=\"JavaScript\">\n\n");
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write("\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.print((maxSessionInterval - showWarningSecondsBefore) * 1000);
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write(")\n        {\n            if (window.confirm(\"");
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{"" + (showWarningSecondsBefore / 60)}));
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.print((maxSessionInterval - showWarningSecondsBefore) * 1000);
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.print((maxSessionInterval - showWarningSecondsBefore) * 1000);
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.print((maxSessionInterval - showWarningSecondsBefore) * 1000);
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{"" + (showWarningSecondsBefore / 60)}));
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.print((maxSessionInterval - showWarningSecondsBefore) * 1000);
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.print((maxSessionInterval - showWarningSecondsBefore) * 1000);
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.print((maxSessionInterval - showWarningSecondsBefore) * 1000);
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.print((maxSessionInterval - showWarningSecondsBefore) * 1000);
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.print(common.jspTools.UtilBean.getToolbarPos(ctx) );
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
                    /*invoke:end*/


	StringBuffer pathHdr = new StringBuffer();
	// The breadcrumb is built from the current page outward: pathFooter starts as the current
	// page's bold label, and each parent found later is put in front of it. pathHdr wraps the
	// result in a single table row.
	StringBuffer pathFooter = new StringBuffer();

	// This menu object is replaced by its parents in the loop below; the color scheme is taken
	// first, so every separator uses the current page's scheme.
	TopMenu2 currMenu = ctx.getMenu(subMenu);
	IColorScheme color = ctx.getGUIContext().getColorScheme(currMenu.getColorSchemeName());
    // The opening table and row tags go into pathHdr now, and the finished footer and closing tags
    // are appended after the loop.
    pathHdr.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
	pathFooter.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
	pathFooter.append("<b><font color='#111111'>");
	// The current page's cell is plain bold text with width 100%, while ancestor cells added later
	// are links into rightframe.
	pathFooter.append(currMenu.getMainPageName(ctx));
	pathFooter.append("</font></b></td>");

	// Stops at the menu whose getParentMenu() is null; each step moves currMenu one level up.
	while(null != currMenu.getParentMenu())
	{
		currMenu = currMenu.getParentMenu();

		// The top-level menu shows its own name, and the menus between it and the current page
		// show their main page name.
		String menuName = (null == currMenu.getParentMenu()) 
			? currMenu.getName() 
			: currMenu.getMainPageName(ctx);

		// t keeps the path built so far, so the new ancestor cell and its separator can be written
		// first and the old path appended after them.
		StringBuffer t = pathFooter;

		pathFooter = new StringBuffer();
		pathFooter.append("<td valign='middle' nowrap style='font-size:7pt'>");
		pathFooter.append("<a target=rightframe href='");
		// Each ancestor links to its main page's URL.
		pathFooter.append(ctx.getPageURL(currMenu.getMainPageId()));
		pathFooter.append("'><b><font color='#111111'>");
		pathFooter.append(menuName);
		pathFooter.append("</font></b></a></td>");
		// A separator image from the current page's color scheme is placed between this ancestor
		// and the rest of the path.
		pathFooter.append("<td valign='middle'>" + color.getSeparatorImgTag(ctx) + "</td>");
		// For a path root R, menu M and page P, the rows become "P", then "M > P", then "R > M >
		// P", where > is the separator image.
		pathFooter.append(t);
	}

	// pathHdr is printed into a JavaScript string that replaces path_of_active_page in the parent
	// window, so the breadcrumb appears outside this frame.
	pathHdr.append(pathFooter);
	pathHdr.append("</tr></table>");
  
                    /*invoke:begin*/
                    out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
                    /*invoke:end*/

                    /*invoke:begin*/
 if(ctx.getPageAddFlag(subMenu)){ 
                        // Built only for pages with the add flag; it is escaped for JavaScript and
                        // handed with the sub-menu id to LastVisitedModule.instance.addLink in the
                        // left frame, if that frame and object exist.
                        String link = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>";
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write("\n   page_bookmark_mylinks_submenu_id = '");
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.print(ctx.getPageId(subMenu));
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.print(subMenu);
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write("', '");
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.print(StringUtils.escapeForJS(link));
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write("');\n           }\n        }\n    }\n");
                    /*invoke:end*/

                    /*invoke:begin*/
 } 
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.print(pathHdr.toString());
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write("\";\n    }\n}\n\n</script>\n\n");
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.println("<input type=hidden name=pageId value='"+subMenu+ "'>");
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.println("<input type=hidden name=pageStr value='"+ctx.getPageId(subMenu)+ "'>");
                    /*invoke:end*/

                    /*invoke:begin*/
                    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
                    /*invoke:end*/

                    /*invoke:begin*/
                    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
                    /*invoke:end*/

                    /*invoke:begin*/
if (!ctx.isValid()){
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning", -1));
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.println("You do not have privilege to access this page.<br>");
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.println(ctx.getGUIContext().getLook().endParagraph());
                    /*invoke:end*/

                    /*invoke:begin*/
ctx.setValid(true);
                    /*invoke:end*/

                    /*invoke:begin*/
 }
                    else{ 
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/


BackLink backLink = new BackLink(req);

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
if (ctx.getSecurityContext().hasAccess(ObjectActionInfo.PAGE_OBJ_DATA_SRC_CONSOLE__view))
{
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_DATA_SRC_CONSOLE, ctx.getPageTitle(ResourceList.PAGE_OBJ_DATA_SRC_CONSOLE), ResourceList.PAGE_OBJ_DATA_SRC_CONSOLE,req));
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_DATA_SRC_CONSOLE));
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.print(ctx.getGUIContext().getLook().endParagraph());
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
}
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
if (ctx.getSecurityContext().hasAccess(ObjectActionInfo.PAGE_OBJ_DATA_SOURCE_CREATE__view))
{
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_DATA_SOURCE_CREATE, ctx.getPageTitle(ResourceList.PAGE_OBJ_DATA_SOURCE_CREATE), ResourceList.PAGE_OBJ_DATA_SOURCE_CREATE,req));
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_DATA_SOURCE_CREATE));
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.print(ctx.getGUIContext().getLook().endParagraph());
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
}
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.print(backLink.displayBackTable(ctx));
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write("\n\n\n<!-- start footer -->\n\n");
                    /*invoke:end*/

                    /*invoke:begin*/
 } 
                    /*invoke:end*/

                    /*invoke:begin*/
                    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
                    /*invoke:end*/
 
                        try
                        {
                            // The timer started before the header, so the server time covers
                            // header and body writing; the value is both shown in the client
                            // script and recorded per page with AustinPerformance.update.
                            timer.stop();
                            out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
                            AustinPerformance.update(subMenu, timer.getDiff());
                        }
                        catch(Throwable th)
                        {
                            // A timing failure is only printed, so the footer script and bottom
                            // row are still written.
                            th.printStackTrace();
                        }
                    
                    /*invoke:begin*/
                    out.write("\n// alert(sPerformance);\n</script>\n\n");
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write("       \n\n</body>\n</html>\n");
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write("\n\n");
                    /*invoke:end*/

                    /*invoke:begin*/
                    out.write('\n');
                    /*invoke:end*/

                }
                catch(Throwable th)
                {
                    // The default reply to any rendering failure is a script that moves the top
                    // window to the static error page.
                    String errorScript = "<script language=\"JavaScript\">" + "\n"
                    + "top.document.location.href = \"" 
                    + Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"" + "\n"
                    + "</script>" + "\n";
                    
                    
                    try
                    {
                        // AustinException failures skip this log entry; any other Throwable is
                        // logged under "jsp.footer" with its stack trace.
                        if (!(th instanceof AustinException))
                        {
                            Logger.getLogger("jsp.footer").error("Not an AustinException", th);
                        }
                
                        // The stack trace replaces the redirect script only when exception_visible
                        // is exactly "true" and the context is Austin; otherwise the user just
                        // gets the redirect.
                        String errors = Configuration.getValue("exception_visible", "");
                        if ("true".equals(errors) && ctx.isAustin())
                        {
                            // Writes the stack trace into a 1000-char in-memory buffer, which
                            // grows as needed, and passes its text to UtilBean.showError to build
                            // the script.
                            CharArrayWriter cw = new CharArrayWriter(1000);
                            PrintWriter pw = new PrintWriter(cw);
                            th.printStackTrace(pw);
                            String errorText = cw.toString();
                            errorScript = common.jspTools.UtilBean.showError(ctx,errorText);
                            pw.close();
                        }
                    }
                    catch(Throwable t)
                    {
                        // ignored; the error script is still written below
                    }
                    finally {
                        // Written in finally so some script is sent even if logging or building
                        // the stack-trace display throws.
                        out.println(errorScript);
                    }
              
                }
                finally
                {
                    // Runs after success and after failure. It cleans up the DB context, closes
                    // the "Page::" perf section, then writes the perf log inside a transaction and
                    // commits it.
                    try
                    {
                        ctx.getDBContext().cleanUp();
                        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                        ctx.getDBContext().useTransaction();
                        ctx.getPerfLog().dump();
                        ctx.getDBContext().commit();
                    }
                    catch(Throwable th)
                    {
                        // A failure while writing the perf log rolls the transaction back and is
                        // logged; the page output already written is not changed.
                        ctx.getDBContext().rollback();
                        th.printStackTrace();
                        Logger.getLogger("jsp.footer").error("Performance: rollback", th);
                    }
                    finally
                    {
                        // Cleans up again whether commit or rollback ran, so the context goes back
                        // to the session without an open transaction.
                        ctx.getDBContext().cleanUp();
                    }
                    // Pairs with the registerJSP call at the start of the logged-in branch, and
                    // runs after both success and error paths.
                    FuzaoThread.unregisterThread();
                }
                // A forward URL stored in the GUI context, by the login path or elsewhere, takes
                // over the response here and replaces the page that was just written.
                if(null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
                { 
                    StringBuffer  temporary_Forwardparameter = new StringBuffer("");
                    // The map's entries become query arguments in iteration order; keys and values
                    // are appended as they are, with no URL encoding.
                    java.util.HashMap forwardParams = ctx.getGUIContext().getJSPForwardParams();
                    // forward parameters are appended as UTF-8 bytes read as ISO-8859-1
                    if (null != forwardParams && forwardParams.size() > 0)
                    {
                        Iterator iter = forwardParams.entrySet().iterator();
                        int i=0;
                        while (iter.hasNext())
                        {
                            Map.Entry entry = (Map.Entry) iter.next();
                            String key = (String)entry.getKey();
                            String val = (String)entry.getValue();
                            // The first entry starts the query with "?" and the rest use "&":
                            // entries a=1 and b=2 give "?a=1&b=2".
                            if (i == 0)
                                temporary_Forwardparameter = temporary_Forwardparameter.append("?" + key + "=" + val + "");
                            else
                                temporary_Forwardparameter = temporary_Forwardparameter.append("&" + key + "=" + val + "");
                            i++;
                        }
                    }
                   // The argument string is turned into UTF-8 bytes and read back as ISO8859-1, so
                   // ASCII stays the same while a character such as é (two UTF-8 bytes) becomes
                   // two characters. The stored URL is prefixed unchanged.
                   String temporary_Forwardurlandargument =   ctx.getGUIContext().getJSPForwardURL() + new String(temporary_Forwardparameter.toString().getBytes("UTF-8"),"ISO8859-1");
                   // Clearing the stored URL before forwarding stops the next request in this
                   // session from forwarding to it again.
                   ctx.getGUIContext().setJSPForwardURL(null);  

                    // Discards the page already buffered so the forward target gets a clean
                    // response, then returns so nothing more is written.
                    out.clear();
                    pageContext.forward(temporary_Forwardurlandargument);
                    return;
                    
                }  
                /*invoke:begin*/
                out.write('\n');
                /*invoke:end*/

                /*invoke:begin*/
                out.write('\n');
                /*invoke:end*/

                /*invoke:begin*/
                out.write("\n\n");
                /*invoke:end*/

            }
        } catch (Throwable t) {
            // Only a buffered writer is cleared, so partial page output does not precede the error
            // page chosen by handlePageException.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            // Releases the page context on every path, including after a forward or an error.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
//- end generated code --
    
          /*begin static declare*/
        static int subMenu = ResourceList.PAGE_OBJ_DATA_SRC_PARENT;
    }
