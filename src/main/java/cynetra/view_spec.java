/*
 * Renders a page that lists specifications for viewing. It first finds or creates the
 * session-scoped context `ctx`, then checks the login and the page's access rights, writes a
 * common header with session-timeout scripts and a breadcrumb path, and finally writes a form. The
 * form's two drop-downs list the specifications of the current company and of company -2, and post
 * the chosen id to the page given by PAGE_OBJ_SPEC_TREE. `ctx` is shared by all requests of one
 * session and carries the security, GUI, locale, database and performance-log state that each step
 * reads or updates. Once the body has started, the inner finally block closes the performance log,
 * commits or rolls back, and unregisters the thread before any pending forward runs.
 */
package cynetra;

import com.ibm.ccd.perf.common.AustinTimer;

import common.error.AustinException;
import common.gendb.GenCtgSpcSpecification;
import common.gendb.GenCtgSpcSpecificationTable;
import common.jspTools.UtilBean;
import common.menu.interfaces.IColorScheme;
import common.selectBeans.BackLink;
import common.util.FuzaoThread;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Stack;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * Serves one page through _jspService; per-user state lives in the session context, while the
 * static fields below are shared by every request to this class.
 */
public class view_spec extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase
{
    /**
     * Page constant used as the key for each context lookup in this page (URL, page id, title,
     * menu, access flags, activity log and timing), so changing it repoints the whole page.
     */
    static int subMenu = common.locale.ResourceList.PAGE_OBJ_VIEW_SPEC;

    static final String cvsHeader =
                        "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/content/jsp/view_spec.jsp#1 $";
    static final String cvsTagName =
                        "$Name:  $";

    /**
     * Set after _jspx_init runs; it is checked again inside the synchronized block so concurrent
     * first requests do not both run the initializer.
     */
    private static boolean _jspx_inited = false;

    public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
    }

    /**
     * Writes the whole page into the buffered JspWriter; a forward, either to the login page or to
     * a URL set in the GUI context, clears that buffer first, so nothing written before it reaches
     * the client.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;

        Stack tagStack = new Stack();  // used to track custom tags in .jsp

        try
        {
            if (!_jspx_inited)
            {
                synchronized (this)
                {
                    if (!_jspx_inited)
                    {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Asks for a session, an 8192-character buffer and auto-flush; the buffer lets
            // out.clear() before a later forward discard the markup written so far.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                                                      "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            out.write("<!-- \n-- Sample Vendor Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Sample Vendor 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Sample Vendor.\n--> \n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("    \n\n");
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

            // These three headers keep browsers and proxies from caching the page, so each visit
            // reloads current data and reruns the access checks.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");
            out.write("\n\n");
            out.write("\n\n");
            // Sets the content type again, this time with the charset value from the configuration
            // constant.
            response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);
            out.write("\n");

            boolean __context_created = false;

            // Locking the session makes concurrent requests of one session find or create a single
            // context object, instead of each storing its own.
            synchronized (session)
            {
                if ((common.context.AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE) == null)
                {
                    __context_created = true;
                    common.context.AustinContext bean = null;
                    try
                    {
                        // Beans.instantiate loads the class through this servlet's class loader; a
                        // missing class is rethrown as InstantiationException and any other
                        // failure is wrapped in a ServletException, and both end in the outermost
                        // catch.
                        bean = (common.context.AustinContext) java.beans.Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
                    } 
                    catch (ClassNotFoundException exc)
                    {
                        throw new InstantiationException(exc.getMessage());
                    } 
                    catch (Exception exc)
                    {
                        throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
                    }
                    pageContext.setAttribute("ctx", bean, PageContext.SESSION_SCOPE);
                }
            }
            out.write("\n");
            common.appsvr.current.context.FuzaoRequest fuzao_request = new common.appsvr.current.context.FuzaoRequest(request);
            common.context.AustinContext ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
            // reinitialize context if trigo_login parameter was provided on the URL
            String trigoParm = common.util.StringUtils.checkString(fuzao_request.getParameter("trigo_login"), null);
            // trigo_login counts only when checkString returns non-null; the context is then
            // rebuilt from the request before the validity check below, so a login passed on the
            // URL can make the context valid for this same request.
            if (null != trigoParm)
            {
                ctx.initializeContextFromRequest(fuzao_request);
            }
            if (!ctx.getSecurityContext().isValid())
            {
                String forward = null;
                // A return URL is stored only for the secure invoker page or when trigo_login was
                // given, rebuilt as URI plus "?" plus query string, e.g. /x.jsp?trigo_login=1;
                // otherwise null is stored, leaving the login page no return target.
                if (subMenu == common.locale.ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigoParm)
                {
                    forward = fuzao_request.getRequestURI() + "?" + fuzao_request.getQueryString();
                }
                ctx.getGUIContext().setJSPForwardURL(forward);
                out.write("\n");
                // Discards the buffered header comments so the forwarded login page starts with an
                // empty response; the return then skips all of this page's rendering.
                out.clear();
                pageContext.forward(common.menu.Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
                return;
            }
            try
            {
                // Registers this page's URL with the thread helper; FuzaoThread.unregisterThread
                // in the inner finally is its counterpart.
                common.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
                // The log is reset for each request; the outermost "Page::" span opened here is
                // closed in the inner finally just before the log is dumped.
                ctx.getPerfLog().reset();
                ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
                // True when the page is none of NO_PRIVILEGE, SIGN_OUT, ADM_EFF_COMPANY, RENDERER
                // or ITEM_WORKFLOW_STEP and the security context lacks the view action named by
                // the page id plus "__view", e.g. an id X needs the action X__view.
                boolean invalidAccess = (
                    (subMenu != common.locale.ResourceList.PAGE_OBJ_NO_PRIVILEGE
                     && (subMenu != common.locale.ResourceList.PAGE_OBJ_SIGN_OUT
                      && !ctx.getSecurityContext().hasAccess(common.security.ObjectActionInfo.getObjectActionId(
                      ctx.getPageId(subMenu) + "__view"))))
                    &&  subMenu != common.locale.ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                    &&  subMenu != common.locale.ResourceList.PAGE_OBJ_RENDERER
                    &&  subMenu != common.locale.ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                    && subMenu != common.locale.ResourceList.PAGE_OBJ_SIGN_OUT);
                 
                boolean invalidPageForCompany =
                    (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());
                if (invalidAccess || invalidPageForCompany)
                {
                    // A failed check marks the context invalid unless the page id starts with
                    // HELP_ (indexOf returns 0), so an id such as HELP_X stays viewable; the flag
                    // is read again after the header to swap the body for a warning.
                    if (ctx.getPageId(subMenu).indexOf("HELP_") != 0)
                    {
                        ctx.setValid(false);
                    }
                }
                ctx.getGUIContext().setCurrentSubMenu(subMenu);
                // Kept for the activity log, where it replaces the security context's company id
                // when isAustin() is true.
                int companyId = ctx.getCompanyId();

                out.write("\n\n");
                out.write("\n");
                out.write("\n");
                out.write("<!-- \n-- Sample Vendor Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Sample Vendor 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Sample Vendor.\n--> \n");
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
        java.lang.String gb18030String = "";
        // With GB18030_enabled set to "on", a font-family style attribute is inserted into the
        // popup cell markup written below; with the default "off" nothing is inserted.
        if (common.util.Configuration.getValue("GB18030_enabled","off").equals("on")) 
        {
            gb18030String = "style=\"font-family:\u5b8b\u4f53-18030\"";
        }
        out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
        out.write("\n<script language=\"JavaScript\">");
        // show(obj) puts the selected option's text in a popup, first showing it at zero width to
        // read scrollWidth, then hiding it and showing it again at the measured width near the
        // mouse position.
        out.write("\n    var pagectx = new Object();\n    // i18n_begin by rroe, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)");
        out.write("\n{   \n    \n    var display='<table><tr><td nowrap ");
        out.print(gb18030String);
        out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n");

    out.write("\n<script>var initialTime = (new Date()).valueOf();</script>\n");

    // Starts the server-side timer; the footer stops it, writes the elapsed time into the client
    // script and passes it to AustinPerformance.update for this page.
    AustinTimer austinTimer = new AustinTimer();

    // A locale parameter is split on underscores into at most three parts, e.g. en_US gives
    // language en, country US and an empty variant; any tokens after the third are ignored.
    if (null != fuzao_request.getParameter("locale"))
    {
        java.lang.String locale = fuzao_request.getParameter("locale");
        java.lang.String lang = "", country = "", variant = "";
        java.util.StringTokenizer st = new java.util.StringTokenizer(locale, "_");
        if (st.hasMoreTokens())
        {
            lang = st.nextToken();
            if (st.hasMoreTokens())
            {
                country = st.nextToken();
                if (st.hasMoreTokens())
                {
                    variant = st.nextToken();
                }
            }
        }
        // Stored before the head is written, so the bidi direction and the title below already
        // follow the locale requested in this same response.
        ctx.getLocaleContext().setLocale(new java.util.Locale(lang, country, variant));
    }

    // Activity is logged only when bit 1 of the log flag is set, e.g. a flag of 3 logs (3 & 1 = 1)
    // while 2 does not (2 & 1 = 0).
    if ((1 & ctx.getSecurityContext().getLogFlag()) == 1)
    {
        int userId = ctx.getSecurityContext().getUserId();
        int cId = ctx.isAustin() ? companyId : ctx.getSecurityContext().getCompanyId();
        common.gendb.GenSecLogUseractivityTable.insert(ctx, new common.gendb.GenSecLogUseractivity(userId, cId, subMenu, new Date()));
    }

    ctx.getLocalContext().setPage(subMenu);

    // Header span; it is closed right after the hidden page fields, before the body span opens.
    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

    if (null != fuzao_request.getParameter("display_look"))
    {
        // Must come before getLook().getStyleSheet() below, so a look chosen through display_look
        // already shapes this page's style sheet.
        ctx.getGUIContext().buildLook(fuzao_request.getParameter("display_look"));
    }


    out.write("\n\n<html ");
 // Bidi locales get a right-to-left html element; other locales write no dir attribute.
 if (common.util.LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) { out.write(" dir=\"RTL\" "); } 
    out.write(">\n");
    out.write("<head>\n");
    out.write("<title>");
    out.print(common.menu.Tools.displayTitle(ctx, subMenu));
    out.write("</title>\n");
    out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
    out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
    out.print(common.util.Const.CHARSET_VALUE);
    out.write("\">\n\n");
    out.print(common.jspTools.UtilBean.getHeadFont());
    out.write("\n");
    out.write("<script src=\"/js/tools.js\"></script>\n\n");
    out.write("\n");
    out.write("<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n");
    out.write("<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n");
    out.write("<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n");
    out.write("\n");
    out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n");
    out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n");
    out.write("\n");
    out.write("<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
    out.write("\n\n");
    out.print(ctx.getGUIContext().getLook().getStyleSheet());
    out.write("\n\n");
    out.print(common.jspTools.UtilBean.getAppFont(ctx));
    out.write("\n\n");

    // Session length in seconds, with 1800 as the default handed to checkInt; the warning comes
    // one sixth earlier, e.g. 1800 gives secondsBefore 300, so the scripts wait (1800 - 300) *
    // 1000 = 1500000 ms and the message shows 300 / 60 = 5 minutes.
    int maxInactiveInterval = common.util.StringUtils.checkInt(common.util.Configuration.getValue("max_inactive_interval"), 1800);
    int secondsBefore = (int)(maxInactiveInterval / 6);

    // Both timer functions compare the time since the last post with the warning delay; once it is
    // reached they ask the user and, on confirmation, submit a form to /blank.jsp and schedule the
    // next check; before that they reschedule for the remaining time. The IE4 path posts through a
    // hidden iframe, other browsers through a small popup window.
    out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print((maxInactiveInterval - secondsBefore)*1000);
    out.write(")\n        {\n            if (window.confirm(\"");
    out.print(ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{secondsBefore/60 + ""}));
    out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print((maxInactiveInterval - secondsBefore)*1000);
    out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print((maxInactiveInterval - secondsBefore)*1000);
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print((maxInactiveInterval - secondsBefore)*1000);
    out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
    out.print(ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{secondsBefore/60 + ""}));
    out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print((maxInactiveInterval - secondsBefore)*1000);
    out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print((maxInactiveInterval - secondsBefore)*1000);
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print((maxInactiveInterval - secondsBefore)*1000);
    out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print((maxInactiveInterval - secondsBefore)*1000);
    out.write(");\n    }\n</script>\n\n");
    out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
    out.print(common.jspTools.UtilBean.getToolbarPos(ctx));
    out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    StringBuffer pathStringBuffer = new StringBuffer();
    StringBuffer tmp = new StringBuffer();

    // Build the menu path, always return to the main menu
    common.menu.TopMenu2 topMenu = ctx.getMenu(subMenu);
    // The colour scheme comes from the current page's menu and is read before the loop below walks
    // topMenu up to its ancestors.
    IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(topMenu.getColorSchemeName());

    // create table and row for path
    pathStringBuffer.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    // The current page's own name is the last, unlinked cell of the path.
    tmp.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    tmp.append("<b><font color='#111111'>");
    tmp.append(topMenu.getMainPageName(ctx));
    tmp.append("</font></b></td>");
    // Each pass wraps the cells built so far behind a linked cell for the parent plus a separator,
    // so ancestors end up leftmost, e.g. the chain page, B, root renders as root, separator, B,
    // separator, page.
    while (topMenu.getParentMenu() != null)
    {
        topMenu = topMenu.getParentMenu();
        // The root menu shows its menu name; every other ancestor shows the name of its main page.
        String str = (null == topMenu.getParentMenu()) ? topMenu.getName() : topMenu.getMainPageName(ctx);
        StringBuffer old = tmp;
        tmp = new StringBuffer();
        tmp.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        tmp.append(ctx.getPageURL(topMenu.getMainPageId()));
        tmp.append("'><b><font color='#111111'>");
        tmp.append(str);
        tmp.append("</font></b></a></td>");

        tmp.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
        tmp.append(old);
    }
    pathStringBuffer.append(tmp);

    // close row and table
    pathStringBuffer.append("</tr></table>");

    // Opens the content area and declares the bookmark variables as empty strings; only the
    // submenu id is filled in below, and only for pages with the add flag.
    out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

    // Add the link to the My Links dockbar if the page supports it
    if (ctx.getPageAddFlag(subMenu))
    {
        // The anchor and cell markup becomes the entry the left frame's module shows; the frame
        // chain is walked one level at a time with null checks, so a page opened outside the
        // frameset just skips the call.
        String totalString = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>";

        out.write("\n   page_bookmark_mylinks_submenu_id = '");
        out.print(ctx.getPageId(subMenu));
        out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
        out.print(subMenu);
        out.write("', '");
        // escapeForJS keeps the quotes in the markup from ending the single-quoted JavaScript
        // string it is printed into.
        out.print(common.util.StringUtils.escapeForJS(totalString));
        out.write("');\n           }\n        }\n    }\n");
    }

    // Copies the breadcrumb into the parent window's path_of_active_page element when present; the
    // fixed parts of that markup use single-quoted attributes, which keeps the double-quoted
    // JavaScript string intact.
    out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
    out.print(pathStringBuffer.toString());
    out.write("\";\n    }\n}\n\n</script>\n\n");
    // Writes the numeric page constant and the page id string as hidden inputs.
    out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
    out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");
    // The header span is closed and the body span opened, so the performance log times the two
    // parts separately.
    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

    // For an invalid context only a warning paragraph is shown; the flag is set back to true
    // because the context lives in the session and would otherwise block the next page too.
    if (!ctx.isValid())
    {
        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
        out.println("You do not have privilege to access this page.<br>");
        out.println(ctx.getGUIContext().getLook().endParagraph());
        ctx.setValid(true);
    }
    else
    {

    // Gives client scripts two localized messages, escaped for use inside double-quoted JavaScript
    // strings.
    out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
    out.print(common.util.StringUtils.escapeForJS(ctx.getMessage(common.locale.ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
    out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
    out.print(common.util.StringUtils.escapeForJS(ctx.getMessage(common.locale.ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
    out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
    out.write("\n\n");
    out.write("<script language=\"JavaScript\">");
    // checkViewForm copies the id selected in the company drop-down (true) or in the second
    // drop-down (false) into the hidden specid field and submits the form.
    out.write("\n    function checkViewForm(bool) {");
    out.write("\n        var f = document.view_form;");
    out.write("\n        var sel = \"\";");
    out.write("\n        if (bool) {");
    out.write("\n            sel = getSelectedValue(f.sel_cmp_spec_id).value;");
    out.write("\n        }\n        else {");
    out.write("\n            sel = getSelectedValue(f.sel_all_spec_id).value;");
    out.write("\n        }");
    out.write("\n        f.specid.value = sel;");
    out.write("\n        f.submit();");
    out.write("\n        return true;");
    out.write("\n    }");
    out.write("\n</script>\n");
     
        // back table
        BackLink link = new BackLink(fuzao_request);
        // Adds this page to the back-link chain read from the request, titled with the same
        // localized label as the paragraph heading.
        BackLink newLink = link.addNewLink(common.menu.Tools.getURL(ctx, subMenu),
                " " + ctx.getMessage(common.locale.ResourceList.CATEGORY_INFO_VIEW_SPECS).toString(),
                "");
    
        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, ctx.getMessage(common.locale.ResourceList.CATEGORY_INFO_VIEW_SPECS).toString(), -1));
        try
        {
            // Both lists are loaded before any form markup is written, so a failing query leaves
            // only the error message inside the paragraph.
            GenCtgSpcSpecification[] allSpecs = GenCtgSpcSpecificationTable.getByCompany(ctx, ctx.getCompanyId());
            GenCtgSpcSpecification[] pharmaSpecs = GenCtgSpcSpecificationTable.getByCompany(ctx, -2);
            // The form posts doit=view and the chosen specid to the spec tree page; specid starts
            // empty and is filled only by checkViewForm.
            out.println("<form method=post name=view_form action='" + common.menu.Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_SPEC_TREE) + "'>");
            out.println("    <input type=hidden name=doit value=\"view\">");
            out.println("    <input type=hidden name=specid value=\"\">");
            out.println("<table> ");
                
            // A row is written only for a non-null, non-empty result; sids and snames are filled
            // in step, so index i pairs each id with its name for the drop-down.
            if (allSpecs != null)
            {
                String []sids = new String[allSpecs.length];
                String []snames = new String[allSpecs.length];
                for (int i=0; i < allSpecs.length ; i++)
                {
                    sids[i] = Integer.toString(allSpecs[i].getId());
                    snames[i] = allSpecs[i].getName();		
                }    
                if (allSpecs.length > 0)
                {
                    out.println("<tr>");
                    out.println("<td> " + ctx.getMessage(common.locale.ResourceList.CATEGORY_INFO_VIEW_SPECS).toString() + "</td>");
                    // The name sel_cmp_spec_id must match the field that checkViewForm(true)
                    // reads.
                    out.println("<td>" + common.jspTools.UtilBean.dropDown(ctx, "sel_cmp_spec_id", sids, snames, null, null) + "</td>");
                    out.println("<td>" + common.jspTools.UtilBean.getSubmitButtonJS(
                                ctx, ctx.getMap(common.locale.ResourceList.COMMON_MAP_DETAILS), "onclick='checkViewForm(true); return false;'",
                                true) + "</td>");
                    out.println("</tr>");
                }
            }
            // Same steps for the company -2 list; its drop-down sel_all_spec_id is the one
            // checkViewForm(false) reads.
            if (pharmaSpecs != null)
            {
                String []sids = new String[pharmaSpecs.length];
                String []snames = new String[pharmaSpecs.length];
                for (int i=0; i < pharmaSpecs.length ; i++)
                {
                    sids[i] = Integer.toString(pharmaSpecs[i].getId());
                    snames[i] = pharmaSpecs[i].getName();		
                }	
                if (pharmaSpecs.length > 0)
                {
                    out.println("<tr>");
                    out.println("<td> " + ctx.getMessage(common.locale.ResourceList.CATEGORY_INFO_AVAILABLE_SYSTEM_SPECS).toString() + "</td>");
                    out.println("<td>" + common.jspTools.UtilBean.dropDown(ctx, "sel_all_spec_id", sids, snames, null, null) + "</td>");
                    out.println("<td>" + common.jspTools.UtilBean.getSubmitButtonJS(
                                ctx, ctx.getMap(common.locale.ResourceList.COMMON_MAP_DETAILS), "onclick='checkViewForm(false); return false;'",
                                true) + "</td>");
                    out.println("</tr>");
                }
            }
    
            // Writes the back-link data inside the form, so it is posted together with the chosen
            // specification.
            out.println(newLink.getIntoForm());
            out.println("</form>");
            out.println("</table>");
        } 
        catch (Exception e)
        {
            // Any failure while listing is reported as a generic processing error; the paragraph
            // is still closed below.
            out.println(common.jspTools.UtilBean.showResult(ctx, ctx.getMessage(common.locale.ResourceList.SCHEDULER_INFO_ERROR_PROCESSING).toString()));
        }
        out.println(ctx.getGUIContext().getLook().endParagraph());
        out.write("\n");
        // Prints the back table from the link read at the start, outside the form.
        out.print(link.displayBackTable(ctx));
        out.write("\n<p>\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n\n\n<!-- start footer -->\n\n");

        } 

        // Closes the body span in both branches; on the valid branch it comes after the back
        // table.
        ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

        out.write("\n\n");
        // Client time runs from the initialTime set at the top of the page until this footer
        // script executes.
        out.write("<script>\nif (null != initialTime)\n");
        out.write("{\n");
        out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
        out.write("}\n");

        try
        {
            // Stops the timer and reports its elapsed time; a failure here is printed to the error
            // stream and the footer still gets written.
            austinTimer.stop();
            out.println("sPerformance += \"[Server (ms): " + austinTimer.getDiff() + "]\";");
            com.ibm.ccd.perf.common.AustinPerformance.update(subMenu, austinTimer.getDiff());
        } 
        catch (Throwable t)
        {
            t.printStackTrace();
        }

        out.write("\n// alert(sPerformance);\n");
        out.write("</script>\n\n");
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
    }
    catch (Throwable t)
    {
        // The default error output is a script that sends the top window to the static error page.
        StringBuffer errStrBuf = new StringBuffer("<script language=\"JavaScript\">\n");
        errStrBuf.append("top.document.location.href = \"");            
        errStrBuf.append(common.menu.Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_STATIC_ERROR));                
        errStrBuf.append("\"\n");
        errStrBuf.append("</script>\n");
        String errStr = errStrBuf.toString();
        try
        {
            // Only exceptions other than AustinException are logged under jsp.footer.
            if (!(t instanceof AustinException))
            {
                common.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", t);
            }
            String all_exception = common.util.Configuration.getValue("exception_visible", "");
            // When exception_visible is "true" and the context's isAustin() is true, the redirect
            // is replaced by the stack trace shown through UtilBean.showError.
            if ("true".equals(all_exception) && ctx.isAustin())
            {
                CharArrayWriter cw = new CharArrayWriter(1000);
                PrintWriter pw = new PrintWriter(cw);
                t.printStackTrace(pw);
                errStr = UtilBean.showError(ctx, cw.toString());
                pw.close();
            }
        }
        catch (Throwable t2) {}
        finally
        {
            // Runs even if logging or trace formatting fails, so either the redirect or the trace
            // is always written.
            out.println(errStr);
        }
    }
    finally
    {
        try
        {
            // Releases database resources, closes the page span, then commits the performance-log
            // dump in its own transaction; cleanUp in the inner finally runs whatever the outcome.
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
        }
        catch (Throwable t)
        {
            // If any step fails, the transaction is rolled back and the failure is printed and
            // logged.
            ctx.getDBContext().rollback();
            t.printStackTrace();
            common.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", t);
        }
        finally
        {
            ctx.getDBContext().cleanUp();
        }
        // Ends the thread registration made when the body started, after the database work is
        // finished.
        FuzaoThread.unregisterThread();
    }
    // Page logic may have set a forward URL in the GUI context; it is taken up only after the
    // cleanup above.
    if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
    {
        /* build up the query parms */
        StringBuffer additionalQueryParms = new StringBuffer("");
        java.util.HashMap parms = ctx.getGUIContext().getJSPForwardParams();
        if (null != parms && parms.size() > 0)
        {
            // The first entry gets "?" and later ones "&", e.g. keys a=1 and b=2 give ?a=1&b=2 in
            // the map's iteration order.
            int i = 0;
            for (java.util.Iterator iter = parms.entrySet().iterator(); iter.hasNext(); i++)
            {
                java.util.Map.Entry entry =
                    (java.util.Map.Entry) iter.next();
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                if (0 == i)
                {
                    additionalQueryParms.append("?" + key + "=" + value + "");
                }
                else
                {
                    additionalQueryParms.append("&" + key + "=" + value + "");
                }
            }    
        }
        // The query string is turned into UTF-8 bytes and each byte is read back as one ISO8859-1
        // character, so writing it out as ISO-8859-1 yields the same UTF-8 bytes; a non-ASCII
        // character becomes two characters here.
        String forward = ctx.getGUIContext().getJSPForwardURL() + new String(additionalQueryParms.toString().getBytes("UTF-8"), "ISO8859-1");
        // Clearing the stored URL stops later requests of this session from forwarding again.
        ctx.getGUIContext().setJSPForwardURL(null);
        out.clear();
        pageContext.forward(forward);
        return;
    }
    out.write("\n");
    out.write("\n");
    out.write("\n");

    } catch (Throwable t) 
    {
        // Drops any partial page output before handlePageException writes the container's error
        // handling.
        if (out != null && out.getBufferSize() != 0)
            out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
    } 
    finally 
    {
        while (!tagStack.empty()) 
        {
            ((javax.servlet.jsp.tagext.Tag)tagStack.pop()).release();
        }
        // Returns the page context to the factory only if the factory was obtained, so failures
        // before that point skip the release.
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
}
}
