/*
 * Serves a page that lists a company's categorization maps and lets the user view, edit, delete or
 * add one. Each request reuses a context held in the session. A user whose security context is
 * invalid is forwarded to the login page. Otherwise the page checks view access, then writes the
 * header: title, scripts, a session-timeout warning and a breadcrumb path. It then deletes a map
 * if the request asks for it, and renders the map table, the buttons and the hidden forms that
 * post to the detail pages. Finally blocks dump the performance log in a separate transaction and
 * run any forward that was requested through the GUI context.
 */
package cynetra;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.db.QueryExec;
import common.error.AustinException;
import common.gendb.GenCtgCmdCategmapDetailTable;
import common.gendb.GenCtgCtmCategorizationMap;
import common.gendb.GenCtgCtmCategorizationMapTable;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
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

/**
 * The string constants below are the doit codes exchanged between this page's scripts, the detail
 * page and the delete branch of this page.
 */
public class ctm_console extends HttpJspBase
{

    //
    //
    // Page Id Constants
    //
    //
    static int subMenu = ResourceList.PAGE_OBJ_CTM_CONSOLE;

    /**
     * Posted to the detail page by add_categorization_map_form when the New button submits it.
     */
    static String sINSE          = "inse_ctm";

    /**
     * do_submit sends this code, with the selected map id, to the detail page.
     */
    static String sVIEW          = "view_ctm";

    /**
     * Handled like sVIEW by do_submit: it also goes to the detail page, with the selected map id.
     */
    static String sEDIT          = "edit_ctm";

    /**
     * do_submit posts this code back to this console, and the next request runs the delete branch
     * in the page body.
     */
    static String sDELE          = "dele_ctm";

    /**
     * One-time initialisation hook, called under the _jspx_inited guard; its body is empty.
     */
    public final void _jspx_init() throws org.apache.jasper.runtime.JspException
    {
    }

    /**
     * Static, so the first request to finish initialisation sets it for every later request. It is
     * read without a lock first and checked again inside the lock, so concurrent first requests
     * run init once.
     */
    private static boolean _jspx_inited = false;


    /**
     * Handles every request in one pass: session context, authentication, access check, header,
     * optional delete, listing, footer, and then an optional forward. The outermost finally
     * releases tags and returns the page context whatever happened inside.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException
    {
        JspFactory      _jspxFactory  = null;
        PageContext     pageContext   = null;
        HttpSession     session       = null;
        JspWriter       out           = null;
        // Popped and released in the outermost finally.
        Stack           _jspx_tags    = new Stack();

        try
        {

            // Double-checked guard: the unsynchronized test avoids locking on every request once
            // init has run.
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
            // The content type is set again below with the configured charset; that later call
            // applies as long as the response has not been committed.
            response.setContentType("text/html;charset=ISO-8859-1");
            // Asks for a session, an 8192-character buffer and autoflush. Because output is
            // buffered, out.clear() before a forward can drop text already written, as long as the
            // buffer has not been flushed yet.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                        "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out  = pageContext.getOut();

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
            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n\n\n");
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
            // disable caching
            response.setHeader("Pragma","no-cache");
            response.setHeader("Expires","-1");
            response.setHeader("Cache-Control","no-cache");

            out.write("\n\n");
            out.write("\n\n");
            // Replaces the ISO-8859-1 type set above with the charset from Const, so the header
            // matches the meta tag written later.
            response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);

            out.write('\n');

    Object emptyBean = null;

            //Initialize AustinContext Bean
            common.context.AustinContext ctx = null;

            // Locking the session stops two concurrent requests of one user from each creating and
            // storing their own context.
            synchronized (session)
            {
                //in case the classes were reloaded (developemental/testing time)
                //use a newly loaded class to create the beans
                ctx = (common.context.AustinContext)
                pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                // On the first request of a session no context exists yet, so one is built with
                // the page's own class loader and stored for later requests.
                if (ctx  == null)
                {
                    //This bean did not exist in the session scope so create the bean
                    emptyBean = true;
                    try
                    {
                        ctx = (common.context.AustinContext)     java.beans.Beans.instantiate(this.getClass().getClassLoader()   , "common.context.AustinContext");
                    }
                    catch (ClassNotFoundException exc)
                    {
                        throw new InstantiationException(exc.getMessage());
                    } catch (Exception exc)
                    {
                        throw new ServletException(" Cannot create bean of class " +     "common.context.AustinContext", exc);
                    }
                    // Session scope makes every later page in this session see the same context,
                    // including its validity flag, forward URL and locale.
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }

            out.write('\n');
        FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

        // A non-null value marks this request as a login attempt, and the context is then filled
        // from the request parameters.
        String trigoLogin = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"),
                                                  null);
        String redirect = null;


        // If we are logging in then we need to load up the context.
        if (null != trigoLogin)
        {
            ctx.initializeContextFromRequest(fuzaoRequest);
        }

        // An invalid security context means the user is not logged in, so no page content is
        // produced and control moves to the login page.
        if (!ctx.getSecurityContext().isValid())
        {

            // The return URL is kept only for the secure-invoker page or a login attempt.
            // Otherwise redirect stays null and a null forward URL is stored.
            if ((subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER) || (null != trigoLogin))
            {
                redirect = fuzaoRequest.getRequestURI() + "?" +
                    fuzaoRequest.getQueryString();
            }

            //Page trying to be accessed is a secure asset
            //so set the ForwardURL and redirect them to
            //the log in page.
            ctx.getGUIContext().setJSPForwardURL(redirect);

            out.write('\n');


            // Anything already buffered is discarded so the login page is the only output of this
            // response.
            out.clear();
            pageContext.forward( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");

        }
        else
        {
            try
            {
                //register this page with the current thread
                FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

                // The log is reset per request. The "Page::" section begun here is ended in the
                // finally block just before the log is dumped.
                ctx.getPerfLog().reset();
                ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

                boolean accessDeny = false;
                boolean pageAustinOnly = false;

                //check the access & Austin Only privilege
                accessDeny = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                              subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                              !ctx.getSecurityContext().hasAccess(
                                  common.security.ObjectActionInfo.getObjectActionId(
                                      ctx.getPageId(subMenu) +
                                      "__view"))   &&
                              (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
                              (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
                              (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
                              (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)) ? true : false;

                // Marks pages that only Austin users may open when the current user is not one.
                pageAustinOnly = (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());

                // Pages whose id starts with HELP_ are never marked invalid. An invalid context
                // makes the body print the privilege warning instead of the table.
                if ((accessDeny || pageAustinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
                    ctx.setValid(false);

                //set current submenu
                ctx.getGUIContext().setCurrentSubMenu(subMenu);

                // The company id selected in the context scopes the activity log entry, the map
                // query and the delete.
                int nuCompanyId = ctx.getCompanyId();

                out.write("\n\n");
                out.write('\n');
                out.write('\n');
                out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Inc.\n--> \n");
                out.write('\n');
                out.write('\n');
                out.write('\n');
                out.write('\n');
                out.write('\n');
                out.write('\n');
                out.write('\n');
                out.write('\n');
                out.write('\n');
                out.write('\n');
                out.write('\n');
                out.write('\n');
                out.write('\n');
                out.write('\n');
                out.write('\n');
                out.write("\n\n<!-- i18n_begin by jdoe, 2004-07-19 -->\n");
                out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by jdoe, 2004-07-19 -->\n\n");
                out.write('\n');
                out.write('\n');

    //determine whether to use 18030 font
    String szFontStyle = "";

    // When GB18030 support is on, this style is inserted into the tooltip cell of the show() popup
    // script written below; otherwise an empty string is inserted.
    if (common.util.Configuration.getValue("GB18030_enabled", "off").equals("on"))
    {
        szFontStyle = "style=\"font-family:\u5b8b\u4f53-18030\"";
    }

                out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
                out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by rroe, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
                out.print( szFontStyle );
                out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n");
                out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");

                // Starts the server-side timer. The footer stops it and reports the elapsed
                // milliseconds to the client script and to AustinPerformance.
                AustinTimer _nu_localtimer3 = new AustinTimer();

                // init locale context
                if (null != fuzaoRequest.getParameter("locale"))
                {
                    // The locale parameter is split on underscores into language, country and
                    // variant. For example, "fr_CA" gives Locale("fr","CA","") and "en" gives
                    // Locale("en","",""). Tokens after the third are ignored. StringTokenizer
                    // skips empty tokens, so "_US" yields "US" as the language.
                    String override = fuzaoRequest.getParameter("locale");
                    String sLang = "";
                    String sCountry = "";
                    String sVariant = "";

                    StringTokenizer st = new StringTokenizer(override, "_");

                    if (st.hasMoreTokens())
                    {
                        sLang = st.nextToken();
                        if (st.hasMoreTokens())
                        {
                            sCountry = st.nextToken();
                            if (st.hasMoreTokens())
                            {
                                sVariant = st.nextToken();
                            }
                        }
                    }

                    ctx.getLocaleContext().setLocale(new Locale(sLang, sCountry, sVariant));
                }

                // logging user activity
                if ((1 & ((common.security.interfaces.IUserData) ctx.getSecurityContext()).getLogFlag()) == 1)
                {
                    // Logging happens only when bit 1 of the user's log flag is set; each such
                    // page view then inserts one row. Austin users are logged under the context's
                    // selected company, and all others under their own company.
                    int user_id = ((common.security.interfaces.IUserData) ctx.getSecurityContext()).getUserId();
                    int log_company_id = (ctx.isAustin())?nuCompanyId:((common.security.interfaces.IUserData) ctx.getSecurityContext()).getCompanyId();

                    GenSecLogUseractivityTable.insert(
                        ctx, new GenSecLogUseractivity(user_id, log_company_id, subMenu, new Date()));
                }

                // Records this page as the current one in the local context.
                ctx.getLocalContext().setPage(subMenu);

                // Times the header section; it ends after the hidden pageId and pageStr inputs are
                // written.
                ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

                //
                // override/set display_look if passed in
                //
                if (null != fuzaoRequest.getParameter("display_look"))
                {
                    // A display_look parameter rebuilds the look stored in the session context, so
                    // the new look also applies to later pages.
                    ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
                }

                out.write("\n\n<html ");
                // Bidirectional locales get dir="RTL" on the html element.
                if (common.util.LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()))
                {
                    out.write(" dir=\"RTL\" ");
                }

                out.write(">\n<head>\n<title>");
                out.print( Tools.displayTitle(ctx, subMenu) );
                out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
                out.print( Const.CHARSET_VALUE );
                out.write("\">\n\n");
                out.print( UtilBean.getHeadFont() );
                out.write("\n<script src=\"/js/tools.js\"></script>\n\n");

                out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");

                out.write("\n\n");
                out.print( ctx.getGUIContext().getLook().getStyleSheet() );
                out.write("\n\n");
                out.print( UtilBean.getAppFont(ctx) );
                out.write("\n\n");

/* session timeout*/

// timeout = 1800 in seconds (default)
int nuSessionTimeout = common.util.StringUtils.checkInt(common.util.Configuration.getValue("max_inactive_interval"), 1800 /* unit: s*/);
// The warning fires one sixth of the timeout before expiry. With the default 1800 s,
// warn_threshold is 300 s, the timers are scheduled at (1800 - 300) * 1000 = 1,500,000 ms, and the
// message says 300 / 60 = 5 minutes. Integer division applies: a 100 s timeout gives 16 s and a
// message of 0 minutes.
int warn_threshold = nuSessionTimeout/6;

// When a timer fires and the time since the last post has reached the threshold, the user is asked
// to confirm. Confirming submits a reset form to /blank.jsp, which keeps the session alive, and
// the check is rescheduled. Before the threshold, it is rescheduled for the remaining time.
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print(((nuSessionTimeout-warn_threshold) * 1000 /* unit: ms*/));
out.write(")\n        {\n            if (window.confirm(\"");
out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(warn_threshold/60) + ""}));
out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((nuSessionTimeout-warn_threshold) * 1000 /* unit: ms*/);
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((nuSessionTimeout-warn_threshold) * 1000 /* unit: ms*/);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((nuSessionTimeout-warn_threshold) * 1000 /* unit: ms*/);
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(warn_threshold/60) + ""}));
out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((nuSessionTimeout-warn_threshold) * 1000 /* unit: ms*/);
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((nuSessionTimeout-warn_threshold) * 1000 /* unit: ms*/);
// IE4 submits the reset form inside a hidden iframe. Other browsers open a small popup that writes
// its own form and confirmation script and then closes.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((nuSessionTimeout-warn_threshold) * 1000 /* unit: ms*/);
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((nuSessionTimeout-warn_threshold) * 1000 /* unit: ms*/);
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print( UtilBean.getToolbarPos(ctx)  );
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

//
// add the path beneath the header image
//
StringBuffer _nu_pathBuf = new StringBuffer();
StringBuffer _nu_pathBufOld = new StringBuffer();
String _nu_subMenuTitle = null;
common.menu.TopMenu2 _nu_mainPageMenu = null;
common.menu.interfaces.IColorScheme _nu_colorScheme = null;

// The breadcrumb starts from the menu of this page and is coloured by that menu's scheme.
_nu_mainPageMenu = ctx.getMenu(subMenu);
_nu_colorScheme = ctx.getGUIContext().getColorScheme(_nu_mainPageMenu.getColorSchemeName());

_nu_pathBuf.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

// The innermost cell shows the current page name, unlinked, and takes the remaining width.
_nu_pathBufOld.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
_nu_pathBufOld.append("<b><font color='#111111'>");
_nu_pathBufOld.append(_nu_mainPageMenu.getMainPageName(ctx));
_nu_pathBufOld.append("</font></b></td>");

// Each step up the menu tree adds a new cell in front of what has been built so far. For page C
// under B under A, the first pass gives "B > C" and the second "A > B > C". A is the root, so it
// shows getName() instead of its main page name.
while(_nu_mainPageMenu.getParentMenu() != null)
{
    _nu_mainPageMenu = _nu_mainPageMenu.getParentMenu();

    // only the top level menu in the path doesn't use the main page name
    _nu_subMenuTitle = (null == _nu_mainPageMenu.getParentMenu()) ? _nu_mainPageMenu.getName() : _nu_mainPageMenu.getMainPageName(ctx);

    // The old buffer is set aside and a fresh one started, so the parent's link and separator can
    // be written first and the older cells appended after them.
    StringBuffer _nu_tmpPathBuf = _nu_pathBufOld;
    _nu_pathBufOld = new StringBuffer();

    _nu_pathBufOld.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
    _nu_pathBufOld.append(ctx.getPageURL(_nu_mainPageMenu.getMainPageId()));

    _nu_pathBufOld.append("'><b><font color='#111111'>");

    _nu_pathBufOld.append(_nu_subMenuTitle);
    _nu_pathBufOld.append("</font></b></a></td>");

    // add the separator icon
    _nu_pathBufOld.append("<td valign='middle'>");
    _nu_pathBufOld.append(_nu_colorScheme.getSeparatorImgTag(ctx));
    _nu_pathBufOld.append("</td>");

    _nu_pathBufOld.append(_nu_tmpPathBuf);
}

// The assembled cells are wrapped in one table row and pushed into the parent frame's path element
// further below.
_nu_pathBuf.append(_nu_pathBufOld);
_nu_pathBuf.append("</tr></table>");

out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

// For pages flagged as addable, the script adds a link to this page to the left frame's
// recent-module list. It does so only when that nested frame and its LastVisitedModule instance
// exist.
if (ctx.getPageAddFlag(subMenu) )
{
   String _nu_add_to_mylinks = "<a class=popupMenu target=rightframe href=\"" +
                               ctx.getPageURL(subMenu) + "\">" +
                               "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
                               ctx.getPageTitle(subMenu) + "</td></a>";

   out.write("\n   page_bookmark_mylinks_submenu_id = '");
   out.print( ctx.getPageId(subMenu) );
   out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
   out.print( subMenu );
   out.write("', '");
   out.print( common.util.StringUtils.escapeForJS(_nu_add_to_mylinks) );
   out.write("');\n           }\n        }\n    }\n");

}

// Writes the breadcrumb HTML into the parent document, but only if the parent has a
// path_of_active_page element.
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print(_nu_pathBuf.toString());
out.write("\";\n    }\n}\n\n</script>\n\n");
// Hidden inputs carrying the numeric page id and its string form.
out.println("<input type=hidden name=pageId value='" + subMenu+ "'>");
out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");
ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

    // The validity flag set during the access check above decides between the map console and the
    // privilege warning.
    if (ctx.isValid() )
    {

                // Localized sync-fail and item-modified messages are escaped for JavaScript so
                // quotes in translations cannot break the string literals.
                out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
                out.print(common.util.StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
                out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
                out.print(common.util.StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
                out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");

        //
        //  create the form to go view spec
        //
        out.write("\n\n<script language=\"JavaScript\">\nfunction specViewForm(sel)\n{\n    var f = document.view_spec_form;\n    f.specid.value = sel;\n    f.submit();\n    return true;\n}\n\nfunction submit_category_tree_edit_form(id)\n{\n    var f = document.edit_category_tree_form;\n    f.ctr_id.value = id;\n    f.submit();\n}\n\n</script>\n\n");

// Without parameters, doit is "" and ctm_id is -1, so the delete branch is skipped and the page
// only lists the maps.
String _nu_doit = StringUtils.checkString(fuzaoRequest.getParameter("doit"), "");

int _nu_iTemp = StringUtils.checkInt(fuzaoRequest.getParameter("ctm_id"), -1);

//handle categorization map delete
if (sDELE.equals(_nu_doit) && _nu_iTemp != -1)
{
  // The categories of the map are deleted first, then the map's detail rows, then the map row
  // itself. All three are limited to the context's company and share one transaction. An
  // AustinException in any step rolls back all three and shows the failure message.
  ctx.getDBContext().useTransaction();
    try
    {

      // delete all categories under that category map
      QueryExec.delCmCategoriesByCategmapId(ctx, _nu_iTemp, ctx.getCompanyId());
      GenCtgCmdCategmapDetailTable.delByMapId(ctx, ctx.getCompanyId(), _nu_iTemp);
      GenCtgCtmCategorizationMapTable.delByCategoryMapId(ctx, ctx.getCompanyId(), _nu_iTemp);
      ctx.getDBContext().commit();
      out.println(UtilBean.showResult(
         ctx, ctx.getMessage(ResourceList.CATALOG_INFO_CATEGORIZATION_MAP_DEL_SUCCESS).toString()));
    }
    catch(AustinException _nu_ex)
    {
       ctx.getDBContext().rollback();
       out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATALOG_INFO_CATEGORIZATION_MAP_DEL_FAIL).toString(), _nu_ex));
    }
}





    // The BackLink is built from the request. The new link points back to this console under its
    // localized title and is embedded in every form below, so target pages can return here.
    BackLink _nu_bBackLink = new BackLink(fuzaoRequest);
    BackLink _nu_bNewBackLink = _nu_bBackLink.addNewLink(Tools.getURL(ctx, subMenu), ctx.getMessage(ResourceList.CATALOG_INFO_CATEGORIZATION_MAP_CONSOLE).toString(), "");

    int nuColumnCount = 0;

    // The Back and New buttons are always present. View, Edit and Delete are added only when at
    // least one map exists.
    ButtonList bl = new ButtonList( );
    bl.addButton(ctx, _nu_bBackLink );

  // Submits add_categorization_map_form, which posts the sINSE code to the detail page.
  bl.addButton(UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_NEW_BUTTON_LONG),
        ctx.getMessage(ResourceList.CATALOG_INFO_CATEGORIZATION_MAP_NEW).toString(),
        "add_categorization_map_form", true,  ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_NEW).toString() ));


    HashMap hmCtgPrivs = new HashMap();

    // Only maps of the context's company are listed.
    GenCtgCtmCategorizationMap[] genCtmArray = GenCtgCtmCategorizationMapTable.getByCompanyId(ctx,  ctx.getCompanyId());

    // The form opened here encloses the radio buttons, and it is closed after the back-link and
    // hidden doit and ctm_id fields written below. The JavaScript handlers read and submit it.
    if (genCtmArray.length >= 1)
    {
      out.println("<form method='post' name='ctm_sel_form'>");
      ISecurityAccessHandler permObj = (ctx.getSecurityContext());
      //use both page string and action string to search Objects
      permObj.hasAccess(ObjectActionInfo.PAGE_OBJ_EDIT_ACCESS_CONTROL_GROUP__view);

      /////////////////////////////////////////////////
      //     create the table object
      /////////////////////////////////////////////////

      String sEmpty = "";

      // Four columns: selection radio, map name, file spec link and hierarchy link.
      nuColumnCount = 4;
      String[] saColumnTitle = new String[nuColumnCount];

      int kk = 0;

      saColumnTitle[kk++] = sEmpty;
      saColumnTitle[kk++] = "Name";
      saColumnTitle[kk++] = "File Spec";
      saColumnTitle[kk++] = "Hierarchy";

      TableBean tb = new TableBean(fuzaoRequest, ctx, subMenu, ctx.getMessage(
         ResourceList.CATALOG_INFO_HIERARCHY_MAP_CONSOLE ).toString(), nuColumnCount, saColumnTitle, null, sEmpty);

      int j, k;

      for (j = 0; j < genCtmArray.length; j++)
      {
        // the title array is reused as the row buffer
        k = 0;
        // The radio value is the map id. submit_action_form reads it through get_selected_radio
        // and passes it to do_submit as ctm_id.
        saColumnTitle[k++] = "<input type=radio name=radio_ctm_id value='" + genCtmArray[j].getCategmapId() + "'>";

        int spec_id = genCtmArray[j].getFilespecId();
        int ctr_id = genCtmArray[j].getCattreeId();

        // The map name is HTML-escaped. The spec and tree names in the next cells are looked up by
        // id through the catalog manager.
        saColumnTitle[k++] = common.util.StringUtils.escapeForHTML(genCtmArray[j].getCategmapName());

        // Clicking calls specViewForm, which puts the spec id into view_spec_form and submits it
        // to the spec tree page.
        saColumnTitle[k++] = "<a href='' onclick='specViewForm(" + spec_id + "); return false'>" + ctx.getCatalogMgr().getSpecNameById(spec_id) + "</a>";
        // Clicking calls submit_category_tree_edit_form, which puts the tree id into
        // edit_category_tree_form and posts it to the category tree detail page.
        saColumnTitle[k++] = "<a href='' onClick='submit_category_tree_edit_form(\"" + ctr_id + "\"); return false;'>" + ctx.getCatalogMgr().getCategoryTreeNameById(ctr_id) + "</a>";

        tb.addRow(saColumnTitle);
      }

      ////////////////////////////////////////////////
      //    display the table object
      ////////////////////////////////////////////////
      out.println(tb.displayTable());

      // Each of these three buttons calls submit_action_form with its doit code. That function
      // refuses to continue without a selected radio and otherwise calls do_submit.
      bl.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_VIEW_BUTTON_LONG), ctx.getMessage(ResourceList.CATALOG_INFO_VIEW_CATEGORIZATION).toString(), "onClick='submit_action_form(\"" + sVIEW + "\"); return false'", true, ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_VIEW).toString() ));

      bl.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON_LONG), ctx.getMessage(ResourceList.CATALOG_INFO_EDIT_CATEGORIZATION).toString(), "onClick='submit_action_form(\"" + sEDIT + "\"); return false'", true, ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_EDIT).toString()));
      bl.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG), ctx.getMessage(ResourceList.CATALOG_INFO_DELETE_CATEGORIZATION).toString(), "onClick='submit_action_form(\"" + sDELE + "\"); return false'", true, ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_DELETE).toString()));

      bl.addSpace();
   } // if gen
   else
   {
      // no categorization maps found
      out.println(ctx.getMessage(ResourceList.CATALOG_INFO_CATEGORIZATION_MAP_NOT_FOUND ).toString());
   }

out.write('\n');
// Back-link fields, plus the empty doit and ctm_id inputs that do_submit fills before submitting
// ctm_sel_form.
out.print( _nu_bNewBackLink.getIntoForm()  );
out.write("\n<input type=hidden name=doit>\n<input type=hidden name=ctm_id>\n</form>\n\n<p>\n\n");
// Writes the assembled buttons below the table or the not-found message.
out.print( bl  );
// Each hidden form carries the new back link, so the page it opens can return to this console.
out.write("\n\n<form method=\"post\" name=add_categorization_map_form action=\"");
out.print(  Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTM_DETAIL) );
out.write("\" onsubmit='return true'>\n");
out.print( _nu_bNewBackLink.getIntoForm() );
out.write("\n<input type=hidden name=doit value='");
out.print( sINSE );
out.write("'>\n</form>\n\n<form method=\"post\" name=view_categorization_map_form action='");
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTM_DETAIL)  );
out.write("'>\n  <input type=hidden name=doit value='view'>\n  <input type=hidden name=specid value=\"\">\n  <input type=hidden name=def_attrs value=\"\">\n  ");
out.print( _nu_bNewBackLink.getIntoForm()  );
// Target of specViewForm; its specid field is set from the clicked row.
out.write("\n</form>\n\n<form method=\"post\" name=view_spec_form action='");
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_SPEC_TREE)  );
out.write("'>\n  <input type=hidden name=doit value='view'>\n  <input type=hidden name=specid value=\"\">\n  ");
out.print( _nu_bNewBackLink.getIntoForm()  );
// Target of submit_category_tree_edit_form; its ctr_id field is set from the clicked row.
out.write("\n</form>\n\n<form method=\"post\" name=edit_category_tree_form action=\"");
out.print(  Tools.getURL(ctx, ResourceList.PAGE_OBJ_CATEGORY_TREE_DETAIL) );
out.write("\" onsubmit='return true;'>\n<input type=hidden name=doit value=\"edit\">\n<input type=hidden name=ctr_id value=\"\">\n<input type=hidden name=ctr_version value=\"");
out.print( 999999999 );
out.write("\">\n");
out.print( _nu_bNewBackLink.getIntoForm()  );
// submit_lookup posts the selected map to the lookup table page. Type 0 sends one doit code and
// any other type sends the other.
out.write("\n</form>\n\n<script language=\"JavaScript\">\n\nfunction submit_lookup (type)\n{\n\n    var f = document.ctm_sel_form;\n    var sel_radio = get_selected_radio(f.radio_ctm_id);\n\n    if (sel_radio == null)\n    {\n        showError('You must select a categorization map.');\n        return;\n    }\n    if (type == 0)\n    {\n        f.doit.value = \"buil_lkp\";\n    }\n    else\n    {\n        f.doit.value = \"load_lkp\";\n    }\n\n    f.ctm_id.value = sel_radio.value;\n    f.action='");
out.print(  Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTM_LKP_TABLE) );
// do_submit routes by code. sVIEW and sEDIT go to the detail page. sDELE asks for confirmation,
// sets sBackLink to the current link and posts back to this console, where the delete branch runs
// on the next request. Any other code only raises an alert.
out.write("';\n\n    f.submit();\n\n}\n\nfunction do_submit(type, ctm_id)\n{\n    var f = document.ctm_sel_form;\n    f.doit.value = '';\n    f.ctm_id.value = ctm_id;\n\n    if (type == '");
out.print( sVIEW  );
out.write("')\n    {\n        f.doit.value = '");
out.print( sVIEW  );
out.write("';\n        f.action = '");
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTM_DETAIL)  );
out.write("';\n    }\n    else if (type == '");
out.print( sEDIT  );
out.write("')\n    {\n        f.doit.value = '");
out.print( sEDIT  );
out.write("';\n        f.action = '");
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTM_DETAIL)  );
out.write("';\n    }\n    else if (type == '");
out.print( sDELE  );
out.write("')\n    {\n        f.doit.value = '");
out.print( sDELE  );
out.write("'\n        f.sBackLink.value = '");
out.print( _nu_bBackLink.getCurrent() );
out.write("';\n        f.action = '");
out.print(  Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTM_CONSOLE) );
// Shows the localized message from ResourceList when no map radio is selected.
out.write("';\n        if (!confirm(\"Are you sure you want to delete the selected categorization map ?\"))\n            return;\n    }\n    else\n    {\n        alert (\"invalid type: \" + type);\n        return;\n    }\n\n    f.submit();\n}\n\n// checkbox related stuff\nfunction submit_action_form(type)\n{\n    var f = document.ctm_sel_form;\n    var sel_radio = get_selected_radio(f.radio_ctm_id);\n\n    if (sel_radio == null)\n    {\n        showError(\"");
out.print(ctx.getMessage(ResourceList.CATALOG_ERROR_SELECT_CATEGORIZATION_MAP).toString());
out.write("\");\n        return;\n    }\n\n    do_submit(type, sel_radio.value);\n}\n\nfunction getCtgPrivs(ctg_id)\n{\n    switch (ctg_id)\n    {\n");

                // Writes one JavaScript case per hmCtgPrivs entry, returning its value; ids
                // without an entry fall through to the default empty string.
                for (Object o: hmCtgPrivs.keySet())
                {
                    out.println("        case \"" + (String) o + "\":\n" +
                                "            return \"" + hmCtgPrivs.get(o) + "\";");
                }

                out.write("\n        default:\n            return \"\";\n    }\n}\n\n</script>\n\n");
// Appends the form markup that the TableBean module supplies for this page.
out.print( TableBean.displayForm(ctx, fuzaoRequest, subMenu)  );
out.write("\n\n");
out.write('\n');
out.write('\n');
out.write('\n');
out.write("\n\n\n<!-- start footer -->\n\n");

    }
    else
    {
        // Shown when the access check marked the context invalid. The flag is then reset because
        // the context lives in the session and would otherwise affect the next page as well.
        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
        out.println("You do not have privilege to access this page.<br>");
        out.println(ctx.getGUIContext().getLook().endParagraph());
        ctx.setValid(true);
    }
    // Closes the body section begun before the validity check.
    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

                // The client script measures from the initialTime set at the top of the page to
                // this point.
                out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

try
{
  // Timer errors are only printed, so the footer and closing tags are still written.
  _nu_localtimer3.stop();
  out.println("sPerformance += \"" + "[Server (ms): " + _nu_localtimer3.getDiff() + "]" + "\";");
  AustinPerformance.update(subMenu, _nu_localtimer3.getDiff() );
} catch (Throwable ex) { ex.printStackTrace(); }

                out.write("\n// alert(sPerformance);\n</script>\n\n");
// The look supplies the bottom row for this page before the document is closed.
out.println( ctx.getGUIContext().getLook().displayBottomRow(subMenu) );
out.write("       \n\n</body>\n</html>\n");
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write('\n');
out.write("\n\n");
out.write('\n');


    }
    catch(Throwable ex)
    {
        // The default response to an error is a script that moves the whole window to the static
        // error page.
        String ret = "<script language=\"JavaScript\">\n" +
            "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
            "</script>\n";

        try
        {
            // AustinException is treated as expected. Any other throwable is logged under
            // jsp.footer.
            if(!(ex instanceof AustinException))
            {
                Logger.getLogger("jsp.footer").error("Not an AustinException", ex);
            }

            // The stack trace replaces the redirect only when exception_visible is "true" and the
            // user is an Austin user.
            boolean bShow = "true".equals(Configuration.getValue("exception_visible", ""));

            if (bShow && ctx.isAustin())
            {
                java.io.CharArrayWriter cw = new java.io.CharArrayWriter(1000);
                PrintWriter pw = new java.io.PrintWriter(cw);
                ex.printStackTrace(pw);
                ret = UtilBean.showError(ctx, cw.toString());
                pw.close();
            }
        }
        catch (Throwable ignored) {}
        finally
        {
            // Printed in finally, so even if building the error output fails, the redirect script
            // or stack trace is still sent.
            out.println(ret);
        }
    }finally {
        try
        {
            // The request's database work is cleaned up before the performance log is written, so
            // the dump runs in a fresh transaction of its own.
            ctx.getDBContext().cleanUp();

            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            // dump the performance log in its own transaction
            ctx.getDBContext().useTransaction();

            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
        }
        catch (Throwable t)
        {
            // A failed dump is rolled back and logged, and does not reach the page. The inner
            // finally cleans up the connection either way.
            ctx.getDBContext().rollback();
            t.printStackTrace();
            Logger logger = Logger.getLogger("jsp.footer");
            logger.error("Performance: rollback", t);
        } finally
        {
            ctx.getDBContext().cleanUp();
        }

        //unset the registered JSP
        FuzaoThread.unregisterThread();

    }

    // Need to do this outside of the try/catch/ finally since
    // HTML cannot be output after a pageContext.forward command
    if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
    {
      // The stored parameters become a query string: the first entry is prefixed with "?" and the
      // rest with "&". For example, {a=1, b=2} gives "?a=1&b=2", with the order set by the map's
      // iteration.
      StringBuffer sFwdURL = new StringBuffer("");
      HashMap hmParams = ctx.getGUIContext().getJSPForwardParams();


      if (null != hmParams && hmParams.size() > 0)
      {
        Set keys = hmParams.entrySet(); // Get a set of the entries
        Iterator i = keys.iterator(); // Get an iterator
        int iCount = 0;
        while (i.hasNext())
        {
          //get the key and values
          Map.Entry mapEntry = (Map.Entry)i.next();
          String key = (String) mapEntry.getKey();
          String value = (String) mapEntry.getValue();

          if (iCount == 0)
          {
            sFwdURL.append("?" + key +"="+ value + "");
          }
          else
          {
            sFwdURL.append("&" + key +"="+ value + "");
          }

          iCount++;
          }
      }

      // re-encode the parameters from UTF-8 to ISO8859-1
      sFwdURL = new StringBuffer(new String(sFwdURL.toString().getBytes("UTF-8"), "ISO8859-1"));
      // The stored forward URL goes in front of the query string once it has been converted to
      // ISO-8859-1.
      sFwdURL.insert(0, ctx.getGUIContext().getJSPForwardURL());
      // Clears the stored URL in the session context once it has been copied into the target.
      ctx.getGUIContext().setJSPForwardURL(null);

      // Discards this page's buffered output so that only the target page is sent. The return
      // skips the trailing writes.
      out.clear();
      pageContext.forward(sFwdURL.toString() + "");
      return;

    }
      out.write('\n');
      out.write('\n');
      out.write('\n');
        }
    }
    catch (Throwable t)
    {
      // Drops partial output before the container's page-exception handling renders the error.
      if (out != null && out.getBufferSize() != 0) out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally
    {
      // Releases any tags still on the stack and returns the page context to the factory, whether
      // the request succeeded or failed.
      while (!_jspx_tags.empty())
      {
        Tag tag = (Tag) _jspx_tags.pop();
        tag.release();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
