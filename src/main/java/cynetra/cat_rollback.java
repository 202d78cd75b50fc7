/*
 * Serves a page where a signed-in user picks a catalog and one of its versions, then schedules an
 * immediate job that rolls the catalog back to that version. Each request gets or creates the
 * session's AustinContext and forwards to login when the security context is not valid. Otherwise
 * it writes the head, session-timeout scripts and breadcrumb, then the catalog and version
 * selectors and a confirm-guarded form that posts back with sequence 5, which inserts the job.
 * Finally blocks end and dump the performance log in a committed transaction, clean up the DB
 * context, and then follow any pending forward URL.
 */
package cynetra;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.element.interfaces.IContainer;
import com.ibm.ccd.element.interfaces.INamed;
import com.ibm.ccd.element.interfaces.IUnique;
import com.ibm.ccd.element.interfaces.IVersioned;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ccd.scheduler.common.Job;
import com.ibm.ccd.scheduler.common.Schedule;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.CatalogBean;
import common.enum_.gen.ExecutableEnum;
import common.enum_.gen.ScheduleTypeEnum;
import common.error.AustinException;
import common.gendb.GenSchSchSchedule;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.selectBeans.BackLink;
import common.selectBeans.ISelectBean;
import common.selectBeans.SelectBeanManager;
import common.selectBeans.SelectCtg;
import common.selectBeans.SelectCtgVersion;
import common.util.ButtonList;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.LocaleUtils;
import common.util.SessionBeanBasket;
import common.util.StringUtils;
import common.util.common.Attributes;

import java.beans.Beans;
import java.io.CharArrayWriter;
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

/**
 * Holds no per-request instance state; everything a request needs lives in locals of _jspService
 * and in the session-scoped AustinContext, so one instance can serve concurrent requests.
 */
public class cat_rollback
    extends HttpJspBase
{
    /**
     * Page identifier used throughout for URLs, the view-access check, menu lookup, activity
     * logging, performance-log keys and selector rendering; being static, it is shared by every
     * request to this class.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CAT_ROLLBACK;
    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/content/jsp/cat_rollback.jsp#1 $";
    static final String cvsTagName = "$Name:  $";
    /**
     * Set once the first request has run _jspx_init; checked twice around a lock at 91-98 so the
     * init body runs at most once even when requests arrive together.
     */
    private static boolean _jspx_inited = false;

    /**
     * Empty, so the one-time initialisation guarded by _jspx_inited currently has no effect beyond
     * setting the flag.
     */
    public final void _jspx_init()
        throws org.apache.jasper.runtime.JspException
    {
    }

    /**
     * Writes the whole response; output goes through the page context's buffered JspWriter, so
     * out.clear() before a forward only works while nothing has been flushed yet.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException
    {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;
        // Nothing is pushed in this method; the final finally block still pops and releases any
        // Tag left on it.
        Stack _jspx_TagHelperStack = new Stack();

    try
    {
        // The unsynchronized test skips the lock on every request after the first; the second test
        // inside the lock stops two racing first requests from both running the init.
        if (!_jspx_inited)
        {
            synchronized(this)
            {
                if (!_jspx_inited)
                {
                    _jspx_init();
                    _jspx_inited = true;
                }
            }
        }
        _jspxFactory = JspFactory.getDefaultFactory();
        // Set before the page context is created; it is replaced at 150 by the configured charset,
        // which is the value the browser finally receives as long as nothing has been committed
        // yet.
        response.setContentType("text/html;charset=ISO-8859-1");
        // Arguments request a session, an 8192-character buffer and auto-flush; once more than the
        // buffer has been written the response is committed and a later clear or forward can no
        // longer discard it.
        pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
        pageContext.getServletContext();
        pageContext.getServletConfig();
        session = pageContext.getSession();
        out = pageContext.getOut();
        _jspx_out = out;

        out.write("<!--\n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright" +
            " Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted " +
            "Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contra" +
            "ct with Example Corp.\n-->\n\n");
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
        // Three no-cache headers keep browsers and proxies from serving a stale copy, since the
        // page content depends on session state and the sequence posted.
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "-1");
        response.setHeader("Cache-Control", "no-cache");
        out.write("\n\n");
        out.write("\n\n");
        response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
        out.write("\n");

        common.context.AustinContext austin = null;
        // Locking the session makes the read-check-create of the "ctx" attribute atomic, so
        // concurrent requests in one session share a single AustinContext instead of each creating
        // its own.
        synchronized (session)
        {
            austin = (common.context.AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
            if (austin == null)
            {
                {
                    Object __tmp;
                    try
                    {
                        // Beans.instantiate builds the context by class name with this class's
                        // loader; a missing class becomes an InstantiationException and any other
                        // failure a ServletException, both landing in the outer catch at the end.
                        __tmp = Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
                    }
                    catch (ClassNotFoundException exc)
                    {
                        throw new InstantiationException(exc.getMessage());
                    }
                    catch (Exception exc)
                    {
                        throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext" + "", exc);
                    }
                    austin = (common.context.AustinContext) __tmp;
                }
                // Storing the new bean in session scope means every later request in this session
                // finds it at 156 and skips creation.
                pageContext.setAttribute("ctx", austin, PageContext.SESSION_SCOPE);
            }
        }
        out.write("\n");

    // Wraps the servlet request; parameters are read through this wrapper, and it is cast back to
    // HttpServletRequest at 199 to rebuild the URL.
    FuzaoRequest req = new FuzaoRequest(request);

    String trigo_login = null;

    // A non-null trigo_login makes the context initialise itself from the request before the
    // security check, so such a request can arrive without an earlier sign-in.
    trigo_login = StringUtils.checkString(req.getParameter("trigo_login"), null);
    if (null != trigo_login)
    {
        austin.initializeContextFromRequest(req);
    }

    ISecurityAuthenticationHandler secHandler = (ISecurityAuthenticationHandler)(austin.getSecurityContext());
    // An invalid security context ends the request here: requestStr stays null unless trigo_login
    // was given or this is the secure-invoker page, so setJSPForwardURL either stores the URL to
    // reopen after login or clears any older one.
    if (!secHandler.isValid())
    {
        String requestStr = null;

        // Keep the original URL when trigo_login is given or for the secure invoker page,
        // so it can be reloaded after sign-in.
        if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigo_login)
        {
            // Rebuilds the full address as URI plus "?" plus query string, e.g. /x.jsp and a=1
            // give /x.jsp?a=1.
            requestStr = ((HttpServletRequest)(req)).getRequestURI() + "?" + ((HttpServletRequest)(req)).getQueryString();
        }

        austin.getGUIContext().setJSPForwardURL(requestStr);
        out.write("\n");
        // Drops the buffered header comments so the forward to the login page can start a fresh
        // response; the return skips the body and the cleanup blocks below.
        out.clear();
        pageContext.forward(common.menu.Tools.getURL(austin, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
        return;
    }
  
    // Body of the page: any Throwable from here on becomes a script redirect to the static error
    // page, and the finally part ends the performance log and tidies the DB context either way.
    try
    {
        // Notify thread the start of the JSP page
        common.util.FuzaoThread.registerJSP(austin.getPageURL(subMenu));
        
        // Reset clears entries left by the session's previous request before the outer "Page::"
        // entry starts; that entry is ended in the finally block just before the log is dumped.
        austin.getPerfLog().reset();
        
        ///////////////// BEGIN Performance Log ///////////////// 
        austin.getPerfLog().begin("Page::"+austin.getPageURL(subMenu));

        // Verify access rights

        boolean invalidPage =

            ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
            && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
            && ( !(((common.security.interfaces.ISecurityAccessHandler)(austin.getSecurityContext())).hasAccess(common.security.ObjectActionInfo.getObjectActionId(austin.getPageId(subMenu)+"__view")))
                    && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY )
                    && (subMenu != ResourceList.PAGE_OBJ_RENDERER )
                    && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP )
                    && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT )
               )
            )

            |

            ( austin.getPageAustinOnlyFlag(subMenu) && (!austin.isAustin()))

            ;

        // invalidPage is true when the user lacks the page's "<pageId>__view" access and the page
        // is none of the exempt ones, or when the page is Austin-only and the user is not Austin;
        // the single "|" evaluates both sides. Page ids starting with "HELP_" (indexOf equals 0)
        // are never marked invalid, and an invalid context makes the body print a warning instead
        // of the selectors.
        if (invalidPage == true && (austin.getPageId(subMenu).indexOf("HELP_") != 0))
        {
            austin.setValid(false);
        }

        // Records this page as the current sub-menu in the GUI context before the header and menus
        // are written.
        austin.getGUIContext().setCurrentSubMenu(subMenu);

        // Captured before the logging step, where Austin users are logged under this session
        // company id rather than the id from their user data.
        int sessionCompanyId = austin.getCompanyId();

        // Write out the HTML that goes before the body tag.

        out.write("\n\n");
        out.write("\n");
        out.write("\n");
        out.write("<!-- \n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C)" +
            " Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Re" +
            "stricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Sched" +
            "ule Contract with Example Corp.\n--> \n");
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
        out.write("\n\n<!-- i18n_begin by asmith, 2004-07-19 -->\n");
        out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n");
        out.write("<!-- i18n_end by asmith, 2004-07-19 -->\n\n");
        out.write("\n");
        out.write("\n");

String nessaryStyle="";
// With GB18030_enabled set to "on", the popup cell built by show() below gets an extra font-family
// style; with any other value, or when the key is absent (default "off"), the string stays empty.
if(Configuration.getValue("GB18030_enabled","off").equals("on")) nessaryStyle="style=\"font-family:宋体-18030\"";

        // initialTime is read by the footer script, which subtracts it from the time at the end of
        // loading to report the client-side duration.
        out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
        out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18" +
            "n_begin by bjones, 2004-07-12\n    var oPopup = window.createPopup();\nfunction sh" +
            "ow(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
        out.print(nessaryStyle);
        out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: bl" +
            "ack 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gra" +
            "dient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PA" +
            "DDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px;" +
            " BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    disp" +
            "lay+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    o" +
            "Popup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.bo" +
            "dy; \n    // The following popup object is used only to detect what height the\n    //" +
            " displayed popup object should be using the scrollHeight property.\n    // This is" +
            " important because the size of the popup object varies\n    // depending on the leng" +
            "th of the definition text. This first\n    // popup object is not seen by the user." +
            "\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    //" +
            " Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var le" +
            "fter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(top" +
            "per2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initial" +
            "Time = (new Date()).valueOf();</script>\n");

    // Stopped in the footer, where its difference is printed as the server time and passed to
    // AustinPerformance.update for this page.
    AustinTimer timer = new AustinTimer();

    // Extract parameters and check values.


    if (null != req.getParameter("locale"))
    {
        // Splits the locale parameter on "_" into language, country and variant: "fr_CA" gives
        // fr/CA/"", "de_DE_EURO" gives de/DE/EURO, "en" gives en only, and tokens beyond the third
        // are ignored.
        String   str   =   req.getParameter("locale");
        String   country   =   "";
        String   language   =   "";
        String   variant   =   "";
        StringTokenizer   st   =   new   StringTokenizer(str,   "_");

        if   (st.hasMoreTokens())
        {
            language   =  st.nextToken();
            if   (st.hasMoreTokens())
            {
                country   =   st.nextToken();
                if (st.hasMoreTokens())
                    variant   =   st.nextToken();
            }
        }
        Locale   locale   =   new   Locale(language,   country,   variant);
        austin.getLocaleContext().setLocale(locale);
    }

    // Bit 0 of the user's log flag turns activity logging on: flag 3 gives 3 & 1 = 1 and logs,
    // flag 2 gives 0 and skips. One row with user, company, page and current time is inserted per
    // page view.
    if (1 == (((common.security.interfaces.IUserData)(austin.getSecurityContext())).getLogFlag() & 1))
    {
        // Log the page to database.
        int logUserId = ((common.security.interfaces.IUserData)(austin.getSecurityContext())).getUserId();
        // Non-Austin users are logged under their own company; Austin users under the session
        // company id read at 246.
        int logCompanyId = (!austin.isAustin()) ? ((common.security.interfaces.IUserData)(austin.getSecurityContext())).getCompanyId() : sessionCompanyId;

        GenSecLogUseractivity secBean = new GenSecLogUseractivity(logUserId, logCompanyId, subMenu, new Date());

        GenSecLogUseractivityTable.insert(austin, secBean);
    }

    // Stores the page in the local context; this runs after access checking and logging, before
    // any header output.
    austin.getLocalContext().setPage(subMenu);
    
    ///////////////// BEGIN Performance Log ///////////////// 
    austin.getPerfLog().begin("Page::Header::"+austin.getPageURL(subMenu));
    
    // rebuild the look when one is requested
    if (null != req.getParameter("display_look"))
    {
        // The look is rebuilt before its stylesheet is written at 373, so a look requested by
        // parameter already applies to this response.
        String look = req.getParameter("display_look");
        austin.getGUIContext().buildLook(look);
    }

    out.write("\n\n<html ");
 // Bidi locales get dir="RTL" on the html element, which flips the layout direction of the whole
 // page.
 if (LocaleUtils.isBidiRegion(austin.getLocaleContext().getLocale()))
 { out.write(" dir=\"RTL\" "); }
 out.write(">\n<head>\n<title>");
    out.print(common.menu.Tools.displayTitle(austin, subMenu));
    out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<m" +
        "eta http-equiv=\"Content-Type\" content=\"text/html; charset=");
    out.print(Const.CHARSET_VALUE);
    out.write("\">\n\n");
    out.print(UtilBean.getHeadFont());
    out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
    out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script ty" +
        "pe=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"te" +
        "xt/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"" +
        "StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"St" +
        "yleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert(" +
        "'not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Me" +
        "nu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.pr" +
        "ototype.closeTimeout = 250;\n</script>\n\n\n");
    out.write("\n\n");
    out.print(austin.getGUIContext().getLook().getStyleSheet());
    out.write("\n\n");
    out.print(UtilBean.getAppFont(austin));
    out.write("\n\n");

        // Session length in seconds from configuration, 1800 when missing or not an integer; the
        // safety margin is one sixth of it, e.g. 1800 gives 300.
        int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);  // default to 30 minutes
        int timeoutSafetyMargin = maxInactiveInterval / 6;

        // The written script warns before the session lapses: with 1800 seconds it prompts after
        // (1800 - 300) * 1000 = 1,500,000 ms, and the message shows 300 / 60 = 5 minutes. Integer
        // division means a 100-second session shows 0 minutes.
        out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTri" +
            "goSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLa" +
            "stPostTime();\n        if (timeSinceLastPost >= ");
        // Before the threshold, the script re-arms the timer for the remaining time, the threshold
        // minus the time since the last post, rather than a full interval.
        out.print((maxInactiveInterval-timeoutSafetyMargin)*1000);
        out.write(")\n        {\n            if (window.confirm(\"");
        out.print(austin.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {timeoutSafetyMargin/60+""}));
        out.write("\"))\n            {\n                var f = document.reset_session_form;\n    " +
            "            f.submit();\n                window.setTimeout(\"resetTrigoSessio" +
            "nIE4()\", ");
        out.print((maxInactiveInterval-timeoutSafetyMargin)*1000);
        out.write(");\n            }\n        }\n        else\n        {\n            window.s" +
            "etTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((maxInactiveInterval-timeoutSafetyMargin)*1000);
        out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(" +
            "a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTi" +
            "me();\n        if (timeSinceLastPost >= ");
        out.print((maxInactiveInterval-timeoutSafetyMargin)*1000);
        // The popup variant writes a small window containing the reset form and confirm prompt; on
        // confirm that window submits the form and re-arms resetTrigoSessionPopup in the opener.
        out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = " +
            "(screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.av" +
            "ailWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + '" +
            ",width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n      " +
            "      reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n     " +
            "       reset_session_window.document.writeln('<html><body>');\n            reset_" +
            "session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp" +
            "\"></form>');\n            reset_session_window.document.writeln('<script languag" +
            "e=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (w" +
            "indow.confirm(\"");
        out.print(austin.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {timeoutSafetyMargin/60+""}));
        out.write("\"))');\n            reset_session_window.document.writeln('    {');\n      " +
            "      reset_session_window.document.writeln('        document.reset_session_form." +
            "submit();');\n            reset_session_window.document.writeln('        opener.s" +
            "etTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((maxInactiveInterval-timeoutSafetyMargin)*1000);
        out.write(");');\n            reset_session_window.document.writeln('    }');\n        " +
            "    reset_session_window.document.writeln('<\\/script>');\n            reset_sess" +
            "ion_window.document.writeln('</body></html>');\n            reset_session_window.c" +
            "lose();\n        }\n        else\n        {\n            window.setTimeout(\"resetT" +
            "rigoSessionPopup()\", ");
        out.print((maxInactiveInterval-timeoutSafetyMargin)*1000);
        // IE4 browsers get a hidden iframe that is the target of the reset form, so confirming
        // reloads only the iframe; other browsers use the popup variant.
        out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.w" +
            "riteln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_f" +
            "rame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=r" +
            "eset_session_form method=get target=hidden_frame_for_reset_session_form \");\n    " +
            "    document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTime" +
            "out(\"resetTrigoSessionIE4()\", ");
        out.print((maxInactiveInterval-timeoutSafetyMargin)*1000);
        out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup" +
            "()\", ");
        out.print((maxInactiveInterval-timeoutSafetyMargin)*1000);
        out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\">" +
            "</script>\n\n");
        out.print(UtilBean.getToolbarPos(austin));
        out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style ty" +
            "pe=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</h" +
            "ead>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MA" +
            "RGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");


     // Builds the breadcrumb: ctBuffer starts with the current page's cell, and each loop pass
     // prepends a linked cell for the next parent plus a separator, so root R, menu M and page P
     // come out as R > M > P with R and M linked.
     StringBuffer htmlBefore = new StringBuffer();
     StringBuffer ctBuffer   = new StringBuffer();

     common.menu.TopMenu2 tmp  = austin.getMenu(subMenu);
     // The color scheme is looked up from the page's own menu before the loop moves tmp up, and
     // only supplies the separator image.
     IColorScheme cs           = austin.getGUIContext().getColorScheme(tmp.getColorSchemeName());

     // Build the path of the active page, from the root menu down to this page
     htmlBefore.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
     ctBuffer.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
     ctBuffer.append("<b><font color='#111111'>");
     ctBuffer.append(tmp.getMainPageName(austin));
     ctBuffer.append("</font></b></td>");

     // The top-level menu, which has no parent, is labelled with getName(); every other menu uses
     // its main page name.
     while(tmp.getParentMenu() != null)
     {
         tmp = tmp.getParentMenu();
         String menuName;
         if (null == tmp.getParentMenu())
             menuName = tmp.getName();
         else
             menuName = tmp.getMainPageName(austin);

         // Keeps the cells built so far so they can be appended after the new parent cell, giving
         // root-first order.
         StringBuffer templer = ctBuffer;
         ctBuffer = new StringBuffer();
         ctBuffer.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
         ctBuffer.append(austin.getPageURL(tmp.getMainPageId()));
         ctBuffer.append("'><b><font color='#111111'>");
         ctBuffer.append(menuName);
         ctBuffer.append("</font></b></a></td>");
         ctBuffer.append("<td valign='middle'>" + cs.getSeparatorImgTag(austin) + "</td>");
         ctBuffer.append(templer);
     }
     // The cells quote attributes with single quotes, which keeps them intact when htmlBefore is
     // placed inside the double-quoted JavaScript string at 504.
     htmlBefore.append(ctBuffer);
     htmlBefore.append("</tr></table>");


        out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); he" +
            "ight:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='J" +
            "avaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_t" +
            "itle = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

    // Pages with the add flag register a bookmark link in the left frame's LastVisitedModule; the
    // script checks each nested frame and the module for null first, so it does nothing when the
    // frame layout is absent.
    if (true == austin.getPageAddFlag(subMenu))
    {
        String bookmark_html = "<a class=popupMenu target=rightframe" + " " +
            "href=\"" + austin.getPageURL(subMenu) + "\">" +
            "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\"" + " " +
            "onMouseOut=this.style.backgroundColor=\"\">" + austin.getPageTitle(subMenu) +
            "</td></a>";

        out.write("\n   page_bookmark_mylinks_submenu_id = '");
        out.print(austin.getPageId(subMenu));
        out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n " +
            "       var contentframe = trigoframe.frames[0];\n        if (contentframe != n" +
            "ull)\n        {\n           var leftfrm = contentframe.frames[0];\n           i" +
            "f (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n     " +
            "          && leftfrm.LastVisitedModule.instance != null)\n           {\n      " +
            "         leftfrm.LastVisitedModule.instance.addLink('");
        out.print(subMenu);
        out.write("', '");
        // The link markup contains quotes, so it is escaped for JavaScript before being placed
        // inside the single-quoted addLink argument.
        out.print( StringUtils.escapeForJS(bookmark_html));
        out.write("');\n           }\n        }\n    }\n");
    }

        // Pushes the breadcrumb into the parent window's path_of_active_page element only when
        // both the parent and that element exist.
        out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_o");
        out.write("f_active_page\"))\n    {\n        window.parent.document.getElementById(\"p");
        out.write("ath_of_active_page\").innerHTML = \"");
        out.print(htmlBefore.toString());
        out.write("\";\n    }\n}\n\n</script>\n\n");
        // Hidden fields carrying the numeric page id and the page id string; they are written
        // outside any form.
        out.println( "<input type=hidden name=pageId value='" + subMenu + "'>" );
        out.println( "<input type=hidden name=pageStr value='" + austin.getPageId(subMenu) + "'>" );
      
                ///////////////// END Performance Log ///////////////// 
                austin.getPerfLog().end("Page::Header::"+austin.getPageURL(subMenu));
      
                ///////////////// BEGIN Performance Log ///////////////// 
                austin.getPerfLog().begin("Page::Body::"+austin.getPageURL(subMenu));           
                
        // An invalid context, set at 241, shows only a warning; setting valid back to true means
        // the next request starts valid and the access check decides again. The selectors, buttons
        // and forms are not written in this branch.
        if (!austin.isValid())
        {           
          out.println( austin.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1) );
            out.println("You do not have privilege to access this page." + "<br>");
            out.println( austin.getGUIContext().getLook().endParagraph() );
            austin.setValid(true);
        }
        else
        {

        // The smartrenderer object exposes two localized messages, escaped for JavaScript, as
        // page-level constants in SMARTRENDERER.
        out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
        out.print(StringUtils.escapeForJS( austin.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
        out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
        out.print(StringUtils.escapeForJS(austin.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
        out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
        // The rollback button calls this: confirming submits rollback_catalog_form, written at
        // 656, which posts sequence 5 back to this page; cancelling only shows a cancellation
        // alert.
        out.write("\n\n\n<script language=\"JavaScript\">\n\n\nfunction submit_rollback_catalog_form() " +
            "{\n    var f = document.rollback_catalog_form;\n    var msg = \"");
        out.print(austin.getMessage(ResourceList.CATALOG_INFO_CATALOG_ROLLBACK_WARNING_MESSAGE).toString());
        out.write("\";\n    if (confirm(msg)) {\n        f.submit();\n    }\n    else {\n        alert" +
            "(\"");
        out.print(austin.getMessage(ResourceList.CATALOG_INFO_ROLLBACK_OPERATION_CANCELLED).toString());
        out.write("\");\n    }\n}\n\n</script>\n\n");

            // Create and render selector.


            CatalogBean ctg = SessionBeanBasket.getCtg(austin);

            // Create back link and selectors

            BackLink backLink = new BackLink(req);

            // The security object tied to the Catalog__rollback action is handed to the catalog
            // selector, so the selector is built for the rollback permission.
            Object ctgSecObj = ((ISecurityAccessHandler)(austin.getSecurityContext())).getSelectBeanSecurityObject(ObjectActionInfo.Catalog__rollback);
            SelectCtg ctgSelector = new SelectCtg( austin, ctg, ctgSecObj );

            SelectCtgVersion verSelector = new SelectCtgVersion(austin, ctg, false);

            // Selector order is catalog first, then version; the manager's sequence counts
            // progress through them, and 2 is treated as "catalog chosen".
            ISelectBean[] beans =
            { ctgSelector,
            verSelector };

            // The manager reads the request to track which selectors have values and which
            // sequence step the user has reached.
            SelectBeanManager sbMgr = new SelectBeanManager( austin, req, subMenu, austin.getMessage(ResourceList.CATALOG_INFO_CATALOG_EXPLORER).toString(), "", false, beans );

            // A valid catalog_id parameter loads that catalog into the session bean and forces the
            // sequence to 2, so the catalog step is treated as already done.
            int catalogId = Checks.checkCatalogId(req.getParameter("catalog_id"));
            if (Checks.isCatalogIdValid(catalogId))
            {
                ctg.setBean(austin.getCatalogMgr().getCatalogById(catalogId));
                sbMgr.setSequence(2);
            }

            ButtonList buttons = new ButtonList();

            ICatalog catalog = ctg.getBean();
            // Defaults to true so the selectors render before any catalog is chosen; it is only
            // recomputed once the sequence reaches 2.
            boolean havePriv = true;

            if (sbMgr.getSequence() >= 2)
            {
              int objGrp = ((IContainer)catalog).getObjectGroupId();
              // Lookup-table catalogs (isLkp) skip the group check; other catalogs need rollback
              // access on their object group.
              havePriv = catalog.isLkp() || ((ISecurityAccessHandler)(austin.getSecurityContext())).hasAccess( ObjectActionInfo.Catalog__rollback, objGrp );
            }

            boolean showCmds = true;

            // Render the selector

            buttons.addButton( austin, backLink);

            // Without privilege only a message naming the catalog is shown; the selectors,
            // rollback button and job creation are skipped, though the back button and forms are
            // still written.
            if (!havePriv) {
                String msg = austin.getMessage(ResourceList.CATALOG_INFO_DO_NOT_HAVE_PRIVILEGES_FOR_CATALOG_ROLLBACK, new String[] { ((INamed)catalog).getName() }).toString();
                out.println(UtilBean.showResult(austin, msg));
            }
            else {
                out.write("\n\n        ");
                // Renders both selectors with the "catalog and version" heading.
                out.print( sbMgr.render(subMenu, austin.getMessage(ResourceList.CATALOG_INFO_CATALOG_AND_VERSION).toString(), "" ) );
                out.write("\n\n\n        ");
              
                // catalog is read from the session bean again after render, so the name and ids
                // used below come from whatever bean ctg holds at this point.
                catalog = ctg.getBean();

                // Once a version is picked, a warning block with the catalog name and a rollback
                // button are shown; the button goes through the confirm in
                // submit_rollback_catalog_form.
                if ( sbMgr.isBeanSelected(verSelector) == true )
                {
                    out.println( "<table width='100%' border='0' cellspacing='1' cellpadding='0' bgcolor='#000000'><tr><td>" );
                    out.println( "<table width='100%' border='0' cellspacing='0' cellpadding='3' bgcolor='#dddddd'><tr><td>" );

                    out.println(austin.getImageString( ResourceList.CATALOG_IMAGE_WARNING_ICON, "", 0 ).toString());

                    StringBuffer msg = new StringBuffer();
                                msg.append(austin.getMessage(ResourceList.CATALOG_INFO_ROLLBACK_WARNING_LONG_MESSAGE1, new Object[] { ((INamed)catalog).getName() }).toString());
                                msg.append(austin.getMessage(ResourceList.CATALOG_INFO_ROLLBACK_WARNING_LONG_MESSAGE2).toString());

                    out.println(msg.toString());

                    buttons.addSpace();
                    buttons.addButton( UtilBean.getSubmitButtonJS( austin,
                                                                   austin.getImage(ResourceList.COMMON_IMAGE_ROLLBACK_BUTTON),
                                                                   "onClick='submit_rollback_catalog_form(); return false'",
                                                                   true,
                                                                   austin.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_ROLLBACK).toString()) );
                }

                // Sequence 5 only arrives from the hidden field in rollback_catalog_form, i.e.
                // after the user confirmed the rollback.
                if (sbMgr.getSequence() == 5)
                {
                    try
                    {
                        // Create job
                        int userId = ((common.security.interfaces.IUserData)(austin.getSecurityContext())).getUserId();
                        ExecutableEnum exec = ExecutableEnum.ROLLBACK_ENUM;
                        Attributes attribs = new Attributes();
                        // The job's attributes carry the catalog id and the selected version id.
                        attribs.addToValues( "catalog_id", ((IUnique)catalog).getId() );
                        attribs.addToValues( "version_id", ((IVersioned)catalog).getVersionId() );
                        // The description names the catalog and the version's display name; the
                        // job runs as the current user under the user's effective company id.
                        Job job = new Job(austin, exec, austin.getMessage(ResourceList.CATALOG_INFO_ROLLING_BACK,
                                                                                new Object[] { ((INamed)catalog).getName(), austin.getCatalogMgr().getVersionDisplayName( catalog, ((IVersioned)catalog).getVersionId()) }).toString(),
                                          userId, ((common.security.interfaces.IUserData)(austin.getSecurityContext())).getEffCmpId(), attribs, 'N');

                        // Create schedule
                        ScheduleTypeEnum schType = ScheduleTypeEnum.IMMEDIATE_ENUM;
                        // An IMMEDIATE schedule is created with -1 as its id and attached before
                        // insertToDb, so both are written in the same insert call.
                        Schedule sch = new Schedule(austin, -1, austin.getMessage(ResourceList.CATALOG_INFO_CATALOG_ROLLBACK).toString(), schType);
                        job.addSchedule(sch);

                        job.insertToDb();

                        // Generate info msg.
                        String schedule_id = "" + ((GenSchSchSchedule)sch).getScheduleId();
                                String ahref = UtilBean.getSubmitButtonJS(austin, austin.getImage(ResourceList.COMMON_IMAGE_SCHEDULE_VIEW), "onClick=\"parent.location='"+Tools.getURL(austin, ResourceList.PAGE_OBJ_SCHEDULE_POPUP)+"?sch_id="+schedule_id+"'; return false;\"", true, null );
                                out.println( UtilBean.showResult(austin, austin.getMessage(ResourceList.CATALOG_INFO_CATALOG_ROLLBACK_SCHEDULE_INFO, new String[] {ahref}).toString()) );

                    }
                    catch (AustinException e)
                    {
                        // An AustinException while creating or inserting the job only shows a
                        // failure message; any other Throwable leaves through the outer catch and
                        // redirects to the static error page.
                        out.println( UtilBean.showError(austin, austin.getMessage(ResourceList.CATALOG_INFO_ROLLBACK_SCHEDULE_FAILED).toString()) );
                    }
                }
            }


        out.write("\n\n");
        // The scroller is built from the same ButtonList, which holds at least the back link and,
        // when a version is chosen, the rollback button.
        out.println( austin.getGUIContext().getLook().getScroller(subMenu, buttons));
        out.write("\n\n");
        out.print( buttons );


         // This form is what submit_rollback_catalog_form submits: it posts to this page with
         // sequence 5 plus the back-link fields, triggering job creation.
         out.write("\n\n<form method='post' name='rollback_catalog_form' action=\"");
         out.print(common.menu.Tools.getURL(austin, subMenu));
         out.write("\">\n<input type='hidden' name='sequence' value='5'>\n");
         out.print( backLink.getIntoForm());
         out.write("\n</form>\n\n\n<form method=post name=schedule_information_form action='");
         out.print(common.menu.Tools.getURL(austin, ResourceList.PAGE_OBJ_SCHEDULE_POPUP));
         out.write(" '>\n<input type=hidden name=sch_id>\n");
         out.print(backLink.getIntoForm());
         out.write("\n</form>\n\n");
         out.write("\n");
         out.write("\n");
         out.write("\n");
         out.write("\n\n\n<!-- start footer -->\n\n");
         }
      
                ///////////////// END Performance Log ///////////////// 
                austin.getPerfLog().end("Page::Body::"+austin.getPageURL(subMenu));

        // Client time is measured from initialTime to the end of loading; the server time from the
        // timer is appended to the same sPerformance string.
        out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + (" +
            "(new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
 // Failures while stopping the timer or recording the time are printed and swallowed, so the
 // footer and closing tags are still written.
 try
 { 
   timer.stop();
  out.println("sPerformance += \"[Server (ms): "+timer.getDiff()+"]\";");
  AustinPerformance.update(subMenu, timer.getDiff());
 }
 catch (Throwable ignored) { ignored.printStackTrace(); }
 out.write("\n// alert(sPerformance);\n</script>\n\n");
 // The bottom row and closing body and html tags are written last.
 out.println( austin.getGUIContext().getLook().displayBottomRow(subMenu) ); 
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
 catch (Throwable ex)
 {
    // forward to the static error page if there is an exception.
  String HTML_StaticErrorRedirect = new StringBuffer()
      .append("<script language=\"JavaScript\">\n")
      .append("top.document.location.href = \"")
      .append(Tools.getURL(austin, ResourceList.PAGE_OBJ_STATIC_ERROR))
      .append("\"\n").append("</script>\n").toString();

  // The default reply to a failure is a script that sends the top window to the static error page.
  String htmlRes = HTML_StaticErrorRedirect;
  try
  {
   // Only exceptions that are not AustinException are logged to the "jsp.footer" logger.
   if (!(ex instanceof AustinException))
   {
    Logger.getLogger("jsp.footer").error("Not an AustinException", ex);
   }

   // With exception_visible set to "true" and an Austin user, the stack trace is shown as an error
   // instead of the redirect; any failure in this handler is ignored, and the finally still prints
   // htmlRes.
   String bDisplayActualError = Configuration.getValue("exception_visible", "");
   if ( "true".equals(bDisplayActualError) && austin.isAustin())
   {
    CharArrayWriter cw = new CharArrayWriter(1000);
    PrintWriter pw = new PrintWriter(cw);
    ex.printStackTrace(pw);

    htmlRes = UtilBean.showError(austin, cw.toString());

    pw.close();
   }
  }
  catch (Throwable localEx)
  {}
  finally
  {
   out.println(htmlRes);
  }
 }
 finally
 {
  try
  {
   // Cleans up first, then ends the "Page::" entry and dumps the performance log between
   // useTransaction and commit, so anything the dump does through the DB context is committed, or
   // rolled back if any step throws.
   austin.getDBContext().cleanUp();
   
    ///////////////// END Performance Log ///////////////// 
    austin.getPerfLog().end("Page::"+austin.getPageURL(subMenu));

   austin.getDBContext().useTransaction();
   austin.getPerfLog().dump();
   austin.getDBContext().commit();
  }
  catch (Throwable rollbackException) {
   // The rollback failure is printed and logged; the nested finally cleans up the DB context on
   // both paths.
   austin.getDBContext().rollback();
   rollbackException.printStackTrace();
   Logger.getLogger("jsp.footer").error("Performance: rollback", rollbackException);
  }
  finally {
   austin.getDBContext().cleanUp();
  }

    // Notify thread the end of the JSP page
    common.util.FuzaoThread.unregisterThread();
 }


    // A forward URL set on the GUI context, for example by code that ran during this request, is
    // followed after the page has been written.
    if (null != austin && null != austin.getGUIContext() && austin.getGUIContext().isJSPForwardSet())
    {

        String jspForward = austin.getGUIContext().getJSPForwardURL();

        String jspForwardParamStr = "";
        HashMap jspForwardParams;
        jspForwardParams = austin.getGUIContext().getJSPForwardParams();
        // Parameters become "?k1=v1&k2=v2" in the map's iteration order; keys and values are
        // appended as they are, and an empty or null map adds nothing.
        if (null != jspForwardParams && jspForwardParams.size() > 0) {
            Iterator jspForwardParamsItr = jspForwardParams.entrySet().iterator();
            int counter = 0;
            while (jspForwardParamsItr.hasNext()) {
                Map.Entry jspForwardParam = (Map.Entry)jspForwardParamsItr.next();
                String key = (String)jspForwardParam.getKey();
                String value = (String)jspForwardParam.getValue();
                if (counter == 0)
                    jspForwardParamStr += "?" + key + "=" + value + "";
                else
                    jspForwardParamStr += "&" + key + "=" + value + "";
                counter++;
            }
        }

        // Each UTF-8 byte becomes one ISO-8859-1 character: ASCII text is unchanged, while a
        // character such as "é" turns into two characters.
        String temp = new String(jspForwardParamStr.getBytes("UTF-8"), "ISO8859-1");
        jspForward += temp;

        // reset GUI context info.
        austin.getGUIContext().setJSPForwardURL(null);

        // The forward URL was reset to null just above so the next request does not forward again;
        // clear discards the buffered page output before forwarding.
        out.clear();
        pageContext.forward(jspForward);
        return;
    }

    out.write("\n");
    out.write("\n");
    out.write("\n");
  }
    catch (Throwable t)
    {
        // Errors that escape the page logic are passed to the page context's exception handling
        // after any buffered output is discarded.
        if (out != null && out.getBufferSize() != 0)
            out.clearBuffer();
        if (pageContext != null)
            pageContext.handlePageException(t);
    }
    finally
    {
        // Releases any tags still on the stack and returns the page context to the factory on
        // every path, including the early returns before forwards.
        while (!_jspx_TagHelperStack.empty()) {
            ((Tag)_jspx_TagHelperStack.pop()).release();
        }
        if (_jspxFactory != null)
            _jspxFactory.releasePageContext(pageContext);
    }
}


}
