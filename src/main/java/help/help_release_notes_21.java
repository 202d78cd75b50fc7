/*
 * Serves a static help page of release notes, one request at a time, through _jspService. The
 * method finds or creates the per-session AustinContext, handles a login submit and sends
 * unvalidated users to the login page. For a validated user it checks page access, may switch
 * locale and look, logs the visit, writes the head with a session keep-alive script and a
 * breadcrumb path, then writes the notes or a no-privilege warning. Performance timers wrap the
 * header, the body and the whole page, and a finally block cleans up the database context and
 * commits the performance log. A forward URL stored in the GUI context, with its parameters
 * appended, is followed only after that cleanup.
 */
package help;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.help.HelpTools;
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
import java.util.Iterator;
import java.util.Locale;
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

import org.apache.jasper.runtime.JspException;

/**
 * Keeps no per-request data in fields: each request works through locals and the session-scoped
 * context. The static page id below is the key for every lookup on that context.
 */
public class help_release_notes_21  extends HttpJspBase {

    public help_release_notes_21( ) {
    }

    /**
     * Identifies this page in every context lookup: URL, page id, title, menu, access flags and
     * the activity log row. The comparisons against other page constants in _jspService decide
     * which exemptions from the access check apply to this page.
     */
    static int subMenu = ResourceList.PAGE_OBJ_HELP_INTRO;
    final static String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/help_release_notes_21.jsp#1 $";
    final static String cvsTagName = "$Name:  $";

    /**
     * Set after _jspx_init has run. _jspService reads it once without a lock and again inside the
     * lock, so a request that waited on the lock skips the init.
     */
    private static boolean _jspx_inited = false;
    /**
     * Has an empty body; the first request calls it before any output is written.
     */
    public final void _jspx_init() throws JspException {
    }

    /**
     * Handles one request from start to end, and the order matters. The page context and writer
     * come first, then the session context, then authentication. Only a validated user reaches the
     * rendering block. That block's finally cleans up the database context and unregisters the
     * thread before any stored forward is followed.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
          throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Stack _jspxTagObjects = new Stack();

        try {
            if (!_jspx_inited) {
                synchronized (this) {
                    // Checked again under the lock because another request may have finished the
                    // init while this one waited.
                    if (!_jspx_inited) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Asks for a session (fifth argument), which makes session below non-null, plus an
            // 8192-character buffer with auto-flush. Later code can clear the output and forward
            // only while fewer characters than that have been flushed to the client.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

            out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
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

            // The three headers keep browsers and proxies from caching the page, so every visit
            // reaches the server and runs the access checks again.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");

            out.write("\n\n");
            out.write("\n\n");

            // Replaces the ISO-8859-1 content type set above with the application charset. This
            // works because the buffered output has not been committed yet.
            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

            out.write("\n");

            AustinContext ctx = null;
            // Locking on the session makes the lookup and the creation one step. Two simultaneous
            // requests of one session then share a single context instead of each storing its own.
            synchronized (session) {
                ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null) {
                    try {
                        // A missing class becomes an InstantiationException and any other failure
                        // a ServletException. Both are thrown from the catch blocks, so they leave
                        // the lock and end in the outer catch of this method.
                        ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
                    } catch (ClassNotFoundException exc) {
                        throw new InstantiationException(exc.getMessage());
                    } catch (Exception exc) {
                        throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
                    }
                    // Stored in session scope, so later requests of the same session get this same
                    // context and the state it carries.
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }

            out.write("\n");

            // load form parameters
            final FuzaoRequest trigoRequest = new FuzaoRequest(request);

            // A non-null result marks the request as a login submit. The context is then filled
            // from the request, and if validation still fails the login page is told to come back
            // to this URL.
            String sTrigoLogin = common.util.StringUtils.checkString(
                                      trigoRequest.getParameter("trigo_login"), null);

            // Get User Entered Information and place it into Context
            if (null != sTrigoLogin) {
                ctx.initializeContextFromRequest(trigoRequest);
            }

            // Runs after the context may have been filled from the login fields, so the outcome of
            // a login submitted with this request is already reflected here.
            if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
                // deny access if user is not validated
                String sLogin = null;
                // A return URL is kept only for the secure invoker page or a login submit.
                // Otherwise sLogin stays null, and the stored forward URL is set to null.
                if ((subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER)
                      || (null != sTrigoLogin)) {
                    StringBuffer buf = new StringBuffer();
                    buf.append(trigoRequest.getRequestURI());
                    buf.append("?");
                    // For a request to /help/x.jsp with query a=1, the stored return URL is
                    // /help/x.jsp?a=1.
                    buf.append(trigoRequest.getQueryString());
                    sLogin = buf.toString();
                }
                ctx.getGUIContext().setJSPForwardURL(sLogin);
                out.write("\n");
                // Clearing drops the buffered whitespace so the forward can go ahead; a forward
                // after output has been flushed would fail.
                out.clear();
                pageContext.forward( common.menu.Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN) + "" );
            } else {
                try {
                    // Paired with unregisterThread in the finally block below, which runs even
                    // when rendering throws.
                    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
                    // The performance log is reset for each request. The whole-page timer opened
                    // next is closed by the matching end call in the finally block.
                    ctx.getPerfLog().reset();
                    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

                    // check global and page-level authorization
                    boolean bInvalid = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
                                       (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
                                       !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo
                                                              .getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
                                       (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
                                       (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
                                       (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
                                       (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
                    // A page flagged for users for whom ctx.isAustin() holds is disabled for
                    // everyone else, independent of the access check above.
                    boolean bGloballyDisabled =  ctx.getPageAustinOnlyFlag(subMenu) &&
                                                !ctx.isAustin();

                    // set application context invalid if no access or globally disabled
                    if ((bInvalid || bGloballyDisabled) &&
                        ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
                        // Reached only when the page id does not start with HELP_, because indexOf
                        // returns 0 exactly for that prefix. Help pages therefore stay readable
                        // without view access. The flag is read later to choose between warning
                        // and body, and is then reset.
                        ctx.setValid(false);
                    }

                    // Records the current page in the GUI context before any menu or look output
                    // is produced.
                    ctx.getGUIContext().setCurrentSubMenu(subMenu);

                    // get standard company ID
                    int iStandardCompanyId = ctx.getCompanyId();

                    out.write("\n\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n");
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

                    // Displayed Font Style
                    String fontStyle = "";
                    // With the default of off, the popup cell gets no extra font style unless the
                    // configuration value is exactly on.
                    if (common.util.Configuration.getValue("GB18030_enabled", "off").equals("on")) {
                        fontStyle = "style=\"font-family:宋体-18030\"";
                    }

                    out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
                    // The show function builds a one-cell table from the selected option's text.
                    // It shows the popup once at zero size to measure its scroll width, hides it,
                    // and opens it again at that width next to the mouse position. fontStyle is
                    // spliced into the td tag at this point.
                    out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by dev_b, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
                    out.print(fontStyle);
                    out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

                    // Stopped just before the footer script. getDiff then supplies the server time
                    // written into the page and passed to AustinPerformance.
                    AustinTimer stopTimer = new AustinTimer();

                    // set locale for this session
                    if (null != trigoRequest.getParameter("locale")) {

                        String sTmpLocale = trigoRequest.getParameter("locale");
                        String language = "";
                        String country = "";
                        String variant = "";
                        // StringTokenizer skips empty tokens and leading separators. en_US gives
                        // language en, country US and an empty variant, while _US gives language
                        // US. Parts after the third are ignored.
                        StringTokenizer st = new StringTokenizer(sTmpLocale,"_");
                        if(st.hasMoreTokens()) { language = st.nextToken(); }
                        if(st.hasMoreTokens()) { country = st.nextToken(); }
                        if(st.hasMoreTokens()) { variant = st.nextToken(); }
                        ctx.getLocaleContext().setLocale(
                                              new Locale(language, country, variant));
                    }

                    // Bit 0 of the log flag turns activity logging on. A flag of 3 logs (3 & 1 ==
                    // 1); a flag of 2 does not.
                    int iLog = ((IUserData) ctx.getSecurityContext()).getLogFlag();
                    if ((iLog & 1) == 1) {
                        int iUserID = ((IUserData) ctx.getSecurityContext()).getUserId();
                        // Users for whom ctx.isAustin() is true are logged under the standard
                        // company id read earlier; all others under their own company.
                        int iCompanyID = ctx.isAustin() ? iStandardCompanyId
                                                          : (((IUserData) ctx.getSecurityContext()).getCompanyId());

                        // Inserts one row per page view, holding this page's id and the current
                        // time.
                        GenSecLogUseractivityTable.insert(ctx,
                                  new GenSecLogUseractivity(iUserID, iCompanyID, subMenu, new Date()));
                    }

                    // set current page in session
                    ctx.getLocalContext().setPage(subMenu);

                    // Header timer, closed after the hidden inputs are written and just before the
                    // body timer opens.
                    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

                    // A display_look parameter rebuilds the look before the stylesheet, the
                    // paragraph helpers and the bottom row below read it.
                    if (null != trigoRequest.getParameter("display_look")) {
                        ctx.getGUIContext().buildLook(trigoRequest.getParameter("display_look"));
                    }

                    out.write("\n\n<html ");
                    // Bidi locales get a right-to-left html element. The locale checked may have
                    // just been changed by the locale parameter above.
                    if (common.util.LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
                        out.write(" dir=\"RTL\" ");
                    }
                    out.write(">\n<head>\n<title>");
                    out.print(common.menu.Tools.displayTitle(ctx, subMenu));
                    out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
                    out.print(common.util.Const.CHARSET_VALUE);
                    out.write("\">\n\n");
                    out.print(common.jspTools.UtilBean.getHeadFont());
                    out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
                    out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
                    out.write("\n\n");
                    out.print(ctx.getGUIContext().getLook().getStyleSheet());
                    out.write("\n\n");
                    out.print(common.jspTools.UtilBean.getAppFont(ctx));
                    out.write("\n\n");

                    // 1800 seconds is the fallback given to checkInt for the max_inactive_interval
                    // setting.
                    int iMaxInactiveTime = common.util.StringUtils.checkInt(common.util.Configuration.getValue("max_inactive_interval"), 1800);

                    // warn one sixth of the inactivity interval before the session times out
                    int iRefreshAfterSeconds = iMaxInactiveTime/6;

                    out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                    // Worked example with 1800 seconds: 1800/6 = 300, so the script waits (1800 -
                    // 300) * 1000 = 1,500,000 ms, which is 25 minutes after the last post, before
                    // asking; the message quotes 300/60 = 5 minutes. Integer division truncates:
                    // an interval of 1000 gives 166 seconds and a quoted 2 minutes.
                    out.print((iMaxInactiveTime - iRefreshAfterSeconds) * 1000);
                    out.write(")\n        {\n            if (window.confirm(\"");
                    out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,new Object[]{(iRefreshAfterSeconds/60) + ""}));
                    out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
                    out.print((iMaxInactiveTime - iRefreshAfterSeconds) * 1000);
                    out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
                    out.print((iMaxInactiveTime - iRefreshAfterSeconds) * 1000);
                    // When less time has passed, the next check is scheduled for the remaining
                    // gap, the threshold minus timeSinceLastPost, so it fires right at the
                    // threshold.
                    out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                    out.print((iMaxInactiveTime - iRefreshAfterSeconds) * 1000);
                    // Outside IE4 a small centred window is opened. It writes its own reset form
                    // and a confirm script, which on confirmation submits the form and asks the
                    // opener to schedule the next check; the window is then closed.
                    out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
                    out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,new Object[]{(iRefreshAfterSeconds/60) + ""}));
                    out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
                    out.print((iMaxInactiveTime - iRefreshAfterSeconds) * 1000);
                    out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
                    out.print((iMaxInactiveTime - iRefreshAfterSeconds) * 1000);
                    // IE4 submits the reset form into a hidden zero-size iframe, so this page is
                    // not reloaded. Both branches start the first check one threshold after load.
                    out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
                    out.print((iMaxInactiveTime - iRefreshAfterSeconds) * 1000);
                    out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
                    out.print((iMaxInactiveTime - iRefreshAfterSeconds) * 1000);
                    out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
                    out.print(UtilBean.getToolbarPos(ctx));
                    out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

                    // heleft wraps the breadcrumb table; generated holds its cells and is rebuilt
                    // on each step up the menu tree.
                    StringBuffer heleft = new StringBuffer();
                    StringBuffer generated = new StringBuffer();

                    // build the path of the active page, from the current page up to the top menu
                    TopMenu2 subMenuObject = ctx.getMenu(subMenu);
                    // The colour scheme of the current page's menu supplies the separator image
                    // placed between neighbouring breadcrumb entries.
                    IColorScheme ccs = ctx.getGUIContext().getColorScheme(subMenuObject.getColorSchemeName());
                    heleft.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
                    generated.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
                    generated.append("<b><font color='#111111'>");
                    // The current page is the last cell, as plain text rather than a link, and
                    // takes the remaining width.
                    generated.append(subMenuObject.getMainPageName(ctx));
                    generated.append("</font></b></td>");

                    // Each parent is put in front of what came before. For page C under B under
                    // top menu A, the first pass gives B, separator, C, and the second gives A,
                    // separator, B, separator, C. Menus in between show their main page name, the
                    // topmost its own name, and each links to its main page in the right frame.
                    while (null != subMenuObject.getParentMenu()) {
                        subMenuObject = subMenuObject.getParentMenu();
                        String sTmpName = null;
                        if (null != subMenuObject.getParentMenu()) {
                            sTmpName = subMenuObject.getMainPageName(ctx);
                        } else {
                            sTmpName = subMenuObject.getName();
                        }
                        // The cells built so far are held aside so that the parent's cell can be
                        // written in front of them.
                        StringBuffer darrow = generated;
                        generated = new StringBuffer();
                        generated.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
                        generated.append(ctx.getPageURL(subMenuObject.getMainPageId()));
                        generated.append("'><b><font color='#111111'>");
                        generated.append(sTmpName);
                        generated.append("</font></b></a></td>");

                        // create vertical arrow
                        generated.append("<td valign='middle'>" + ccs.getSeparatorImgTag(ctx) + "</td>");
                        generated.append(darrow);
                    }

                    // The cells built above use single quotes because heleft is later printed
                    // inside a double-quoted JavaScript string.
                    heleft.append(generated);

                    heleft.append("</tr></table>");

                    out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

                    // let's connect the content frame with trigo_main
                    if (ctx.getPageAddFlag(subMenu)) {
                        // link to the current page for the last visited list
                        StringBuffer hform = new StringBuffer();
                        // Markup for the last-visited list: a link to this page around a cell that
                        // changes colour on hover and shows the page title.
                        hform.append ("<a class=popupMenu ");
                        hform.append ("target=rightframe ");
                        hform.append ("href=\"");
                        hform.append(ctx.getPageURL(subMenu));
                        hform.append ("\">");
                        hform.append ("<td" + " onMouseOver=this.style.backgroundColor=\"e4e4e4\" " + "onMouseOut=this.style.backgroundColor=\"\"" + ">");
                        hform.append(ctx.getPageTitle(subMenu));
                        hform.append ("</td></a>");

                        out.write("\n   page_bookmark_mylinks_submenu_id = '");
                        out.print(ctx.getPageId(subMenu));
                        // The script walks top.frames[0], then its first frame, then that frame's
                        // first frame. It adds the link only if each frame exists and the left
                        // frame has a LastVisitedModule instance, so the page also loads outside
                        // that frameset.
                        out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
                        out.print(subMenu);
                        out.write("', '");
                        // escapeForJS is needed because hform contains double quotes and is
                        // printed inside a single-quoted JavaScript string.
                        out.print(common.util.StringUtils.escapeForJS(hform.toString()));
                        out.write("');\n           }\n        }\n    }\n");
                    }

                    out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
                    // Writes the breadcrumb into the parent document's path_of_active_page
                    // element, but only if the parent has one.
                    out.print(heleft.toString());
                    out.write("\";\n    }\n}\n\n</script>\n\n");

                    out.println("<input type=hidden name=pageId value='" + subMenu  + "'>");
                    out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu)  + "'>");
                    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
                    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
                    // False when access was denied above. The warning then replaces the body, and
                    // the flag is set back to true so the session context does not carry the
                    // denial into the next page.
                    if (!ctx.isValid()) {
                        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
                        out.println("You do not have privilege to access this page.<br>");
                        out.println(ctx.getGUIContext().getLook().endParagraph());
                        ctx.setValid(true);
                    } else {
                        // The messages are escaped for JavaScript because they land inside
                        // double-quoted strings of the smartrenderer object.
                        out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
                        out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
                        out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
                        out.print(StringUtils.escapeForJS( ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
                        out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
                        out.write("\n");
                        out.write("\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>");
                        out.print(ctx.getMessage(ResourceList.GENERAL_INFO_HELP_INTRO).toString());
                        out.write("</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
                        out.print(common.help.HelpTools.getURL(ctx,ResourceList.HELP_SYSTEM_HELP_SEARCH));
                        out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
                        // Static body: the version 2.1 notes with anchors for the table of
                        // contents and links back to help_release_notes.jsp at the top and bottom.
                        out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"body\">\n    <br><br>\n      <a href=help_release_notes.jsp>[Back to Current Release Notes]</a>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"subtitle\">\n      <br><br><p>Trigo Enterprise Version 2.1 Release Notes</p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n<br>\nWe are pleased to introduce Trigo Enterprise version 2.1, a powerful solution for managing and optimizing on-line sales channels.\nThis document contains information about new features introduced in this release, as well as additional notes to assist with ongoing\nuse of the application.\n<br>\n<br>\n<b>Table of Contents</b><br>\n<ul>\n<li><a href=#new_features>New Features in Trigo Enterprise Version 2.1</a>\n<li><a href=#plat_reqs>Platform Requirements</a>\n<li><a href=#limitations>Known Limitations</a>\n<li><a href=#notes>Additional Notes</a>\n</ul>\n<br>\n<b><a name=\"new_features\"></a><u>New Features in Trigo Enterprise Version 2.1</u></b>\n<br>\n<br>\nTrigo Enterprise v2.1 delivers several enhancements primarily focused on improving overall performance across the application.\nThis release also contains enhancements of existing functionality including Content Management, Aggregation, Syndication, Online Help,\nand Security Administration. The major enhancements and defect fixes introduced in this release are:\n<br>\n<br>\n<b><i>Performance and Scalability</i></b><br>\nSeveral changes have been incorporated into the Trigo Enterprise infrastructure to improve the performance of key areas of the product.\nAreas of focus include Aggregation, Syndication, Aggregate Update, and Searches. In addition, several key components have been optimized\nto improve the overall performance of functionality across all modules of the application.\n<br>\n<br>\n<b><i>Content Management</i></b><br>\nSeveral enhancements related to category-specific attributes have been introduced with this release. Within Trigo Content Management,\nitems inherit a set of attributes based on their association with a given catalog. In addition, an item may inherit category specific\nattributes beyond the catalog attributes, based on the item's category within that catalog. The capability to handle these attributes\nhas been enhanced in several ways in this release.\n<ul>\n<li>Parametric searches may be performed based on category-specific attributes.\n<li>When re-categorizing items and categories, they are automatically updated to reflect the appropriate category-specific attributes.\n<li>Selections (for syndication) may be defined based on category-specific attributes.\n<li>Bulk updates may be executed on category-specific attributes using Aggregate Update capabilities.\n</ul>\n<b><i>Data Security</i></b><br>\nAccess Control Lists (ACL) have been introduced to support data security within Trigo Enterprise. This new feature enables flexible\nand granular control of users' access to catalogs. Access privileges may be defined that grant or restrict specific users' ability\nto delete, edit, view items, and search any given catalog. This feature does not preempt existing catalogs.\n<br>\n<br>\n<b><i>Online Documentation</i></b><br>\nThis release includes online documentation in the form of help files to guide usage of key product features. Product areas covered\ninclude Content Management (incl. categorization and category-specific attributes), Syndication, Aggregation, Administration, and\nOrder Gateway.\n<br>\n<br>\n<br>\n<br>\n<b><a name=\"plat_reqs\"></a><u>Platform Requirements</u></b>\n<br>\n<br>\nThis section is intended to assist you in planning enterprise access to Trigo's hosted solution.\n<br>\n<br>\n<b><i>Client Requirements</i></b><br>\nRelease 2.1 is certified for Microsoft Internet Explorer 5.0 SP1 and higher. The client system and hardware requirements are directly\nrelated to the requirements of the web browser as described at\n<a href=\"http://www.microsoft.com/Windows/IE/TechInfo/default.asp\">http://www.microsoft.com/Windows/IE/TechInfo/default.asp</a> for IE.\n<br>\n<br>\n<b><i>Network Requirements</i></b><br>\nThe network requirements for client access to the web server are as follows:\n<ul>\n<li>Local Area Network bandwidth requirement: 10 Mbps (100Mbps recommended)\n<li>Wide Area Network bandwidth requirement: 256Kbps (T1 recommended)\n</ul>\n<br>\n<br>\n<b><a name=\"limitations\"></a><u>Known Limitations</u></b>\n<br>\n<br>\n<b><i>Rolling Back Catalogs</i></b><br>\nIf both a catalog and its associated catalog spec are modified, a subsequent rollback of the catalog will not contain attributes\nthat were deleted from the catalog spec. It is advisable to avoid susceptibility to this situation by matching a single catalog to\na catalog spec.\n<br>\n<br>\n<br>\n<br>\n<b><a name=\"notes\"></a><u>Additional Notes</u></b>\n<br>\n<br>\n<b><i>Access Control Lists (ACL)</i></b><br>\nThe access control list feature does not preempt existing catalogs. A default control list will apply to all catalogs created\nbefore the upgrade. This access control list will grant the privileges as offered prior to the upgrade.\n<br>\n<br>\nNote that this capability does not exist for other objects such as purchase orders and specs.\n<br>\n<br>\n<b><i>Data Feeds</i></b><br>\nDatabase data sources are not supported for aggregation feeds in this release.\n<br>\n<br>\n<b><i>User Tutorials</i></b><br>\nUser Tutorials covering some of the new features in this release are available to customers. These tutorials can be downloaded\nby FTP from customer accounts at www.vendor.example.\n      </p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <a href=help_release_notes.jsp>[Back to Current Release Notes]</a>\n    <br><br>\n    </td>\n  </tr>\n</table>\n\n");
                        out.write("\n");
                        out.write("\n");
                        out.write("\n");
                        out.write("\n");
                        out.write("\n");
                        out.write("\n");
                        out.write("\n");
                        out.write("\n\n\n\n            <p>&nbsp;</p>\n");
                        out.write("\n");
                        out.write("\n");
                        out.write("\n");
                        out.write("\n");
                        out.write("\n\n\n<!-- start footer -->\n\n");
                    }

                    // The body timer closes whether the notes or the warning was written.
                    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

                    // Client time runs from initialTime, set by a script in the head, to the
                    // moment the browser reaches this script.
                    out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
                    // Timer failures are caught and only printed, so a reporting problem does not
                    // stop the bottom row and closing tags from being written.
                    try {
                        stopTimer.stop();
                        out.println("sPerformance += \"[Server (ms): " + stopTimer.getDiff() + "]\";");
                        // Records this page's server time under its page id.
                        AustinPerformance.update(subMenu, stopTimer.getDiff());
                    } catch (Throwable t) {
                        t.printStackTrace();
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
                } catch (Throwable t) {
                    // The default error output is a script that sends the top window to the static
                    // error page, so the whole frameset is replaced, not just this frame.
                    String s = new StringBuffer("<script language=\"JavaScript\">\ntop.document.location.href = \"").
                                    append(common.menu.Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR)).
                                        append("\"\n").
                                            append("</script>\n").toString();

                    try {
                        // AustinException is not logged here; any other failure is logged under
                        // jsp.footer as unexpected.
                        if (!(t instanceof AustinException)) {
                            common.logger.Logger.getLogger("jsp.footer").error( "Not an AustinException", t);
                        }
                        // A stack trace is shown in the page only when exception_visible is
                        // exactly true and ctx.isAustin() holds; the empty default keeps it
                        // hidden.
                        if ("true".equals(common.util.Configuration.getValue("exception_visible", ""))
                                    && ctx.isAustin()) {
                            CharArrayWriter out_ = new CharArrayWriter(1000);
                            PrintWriter pr_ = new PrintWriter(out_);
                            // The trace goes into an in-memory writer with an initial size of 1000
                            // that grows as needed, and its text is handed to showError.
                            t.printStackTrace(pr_);

                            s = common.jspTools.UtilBean.showError(ctx, out_.toString());
                            pr_.close();
                        }
                    } catch (Throwable t2) {
                        // no action
                    } finally {
                        // Printed in finally, so the redirect or the trace is written even when
                        // logging or building the trace fails; the inner catch swallows those
                        // failures.
                        out.println(s);
                    }
                } finally {
                    try {
                        // The DB context is cleaned before the performance data is stored. A
                        // transaction is then used to dump the log and commit it. On failure the
                        // transaction is rolled back and logged, and cleanUp runs once more in
                        // either case.
                        ctx.getDBContext().cleanUp();
                        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                        ctx.getDBContext().useTransaction();
                        ctx.getPerfLog().dump();
                        ctx.getDBContext().commit();
                    } catch (Throwable t) {
                        ctx.getDBContext().rollback();
                        t.printStackTrace();
                        common.logger.Logger.getLogger("jsp.footer").error( "Performance: rollback", t);
                    } finally {
                        ctx.getDBContext().cleanUp();
                    }
                    // Runs after the DB work whether that work failed or not, matching the
                    // registerJSP call at the start of rendering.
                    FuzaoThread.unregisterThread();
                }

                // Checked only after the finally above, so a forward requested while rendering
                // takes effect after cleanup and commit.
                if ((null != ctx) && (null != ctx.getGUIContext())) {
                    if (ctx.getGUIContext().isJSPForwardSet()) {
                        // append all the parameters to jsp_forward
                        StringBuffer sBody = new StringBuffer("");

                        java.util.HashMap forwardHash = ctx.getGUIContext().getJSPForwardParams();
                        if ((null != forwardHash) && (forwardHash.size() > 0)) {
                            // Entries come in HashMap order, which is not defined: {a=1, b=2} may
                            // become ?a=1&b=2 or ?b=2&a=1.
                            int i = 0;
                            Iterator iter = forwardHash.entrySet().iterator();
                            while (iter.hasNext()) {
                                Map.Entry e = (Map.Entry) iter.next();
                                String key = (String) e.getKey();
                                String value = (String) e.getValue();
                                // the first parameter starts the query string
                                if (i==0) {
                                    sBody.append("?" + key
                                        + "=" + value + "");
                                } else {
                                    sBody.append("&" + key
                                        + "=" + value + "");
                                }
                                i++;
                            }
                        }
                        // The query part is turned into UTF-8 bytes and read back as ISO8859-1,
                        // one char per byte, so an accented letter becomes two chars and ASCII
                        // text is unchanged. The stored URL in front of it is used without this
                        // conversion.
                        String sNavBar = ctx.getGUIContext().getJSPForwardURL() + new String(sBody.toString().getBytes("UTF-8"), "ISO8859-1");

                        // Setting the stored URL to null before forwarding keeps the next request
                        // of this session from forwarding again.
                        ctx.getGUIContext().setJSPForwardURL(null);
                        // Drops everything written so far. The forward has to happen before the
                        // 8192-character buffer has been flushed.
                        out.clear();
                        pageContext.forward(sNavBar);
                        // Returns so that nothing more is written after the forwarded page.
                        return;
                    }
                }

                out.write("\n");
                out.write("\n");
                out.write("\n");
            }
        } catch (Throwable t) {
            // Buffered output is discarded so the error output is not mixed with partial content;
            // handlePageException then passes the failure on to the page's error handling.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            // Releases any tag handlers still left on the stack.
            while (!_jspxTagObjects.empty()) {
                ((Tag) _jspxTagObjects.pop()).release();
            }
            // The page context goes back to the factory after every request where the factory was
            // obtained, including failed ones.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
