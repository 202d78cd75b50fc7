/*
 * Renders a console page that lists the catalog-to-catalog exports the user may see. On a form
 * post it first runs or deletes the checked exports, then draws the list. _jspService gets a
 * session-scoped AustinContext and sends unauthenticated users to the login page. It then checks
 * page access and writes, in order, the header, the breadcrumb, the client scripts, the action
 * results, the export table and the hidden helper forms. Each run is checked by canRunExport, gets
 * its own database transaction and is guarded by a per-session magic number so a resubmitted form
 * starts nothing again. A finally block closes the page's performance log in its own transaction,
 * after which any forward URL stored in the GUI context replaces the response.
 */
package cynetra;

import com.ibm.ccd.content.common.CatalogMgr;
import com.ibm.ccd.content.common.CatalogToCatalogExport;
import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.docstore.interfaces.IDoc;
import com.ibm.ccd.element.interfaces.INamed;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ccd.scheduler.common.JobStatus;
import com.ibm.ccd.scheduler.common.RunningInfo;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.db.IQuery;
import common.enum_.gen.CatalogCatalogExportTypeEnum;
import common.enum_.gen.DocAttrsEnum;
import common.enum_.gen.RequestStatusEnum;
import common.enum_.gen.SelectionTypeEnum;
import common.error.AustinException;
import common.event.Alerts;
import common.event.EventXML;
import common.gendb.GenAppReqRequest;
import common.gendb.GenAppReqRequestTable;
import common.gendb.GenCtgCceCtlgCtlgExport;
import common.gendb.GenCtgCceCtlgCtlgExportTable;
import common.gendb.GenCtgCtrCategoryTreeTable;
import common.gendb.GenCtgObmObjectMap;
import common.gendb.GenCtgObmObjectMapTable;
import common.gendb.GenCtgSelSelection;
import common.gendb.GenCtgSelSelectionTable;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.MessageBundle;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.per.modules.ApprovalModule;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.DelimitedStringTools;
import common.util.FuzaoThread;
import common.util.Legend;
import common.util.LocaleUtils;
import common.util.PersistUtils;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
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
 * Request handling is all in _jspService. lastTime is an instance field, so concurrent requests
 * served by the same servlet instance share it through initializeTime and processTime.
 */
public class catalog_to_catalog_export_console extends HttpJspBase
{

    /**
     * Page id that keys every context lookup on this page: menu, URL, title, access action,
     * perf-log labels and the user activity record. It is static, so every request sees the same
     * value.
     */
    static int subMenu = common.locale.ResourceList.PAGE_OBJ_CATALOG_TO_CATALOG_EXPORT_CONSOLE;

    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/content/jsp/catalog_to_catalog_export_console.jsp#1 $";
    static final String cvsTagName = "$Name:  $";

    // submit form / link names
    static String sGO = "go_sel";
    /**
     * sGO and sRM are the two values the client script writes into the hidden doit field. The
     * server compares doit against them to choose between running and deleting the checked
     * exports.
     */
    static String sRM = "rm_sel";

    /** Logger */
    static Logger logger = Logger.getLogger("jsp.catalog_to_catalog_export_console");

    /**
     * Millisecond timestamp of the last initializeTime or processTime call, used as the start
     * point for the next processTime difference.
     */
    long lastTime;

    /**
     * Static flag that makes _jspx_init run once per class, not once per request. _jspService
     * reads it before and inside a lock.
     */
    private static boolean _jspx_inited = false;

    // Initializes the lastTime field (start of page)
    public long initializeTime()
    {
        // Only resets lastTime. The constant 0 return lets the call be embedded in an expression
        // without adding a meaningful value.
        lastTime = System.currentTimeMillis();
        return 0;
    }

    // Returns the time between now and the last call to this method.
    public String processTime()
    {
        // Reports elapsed time since the previous call and restarts the interval. For example,
        // with lastTime 1000 and now 1250 it returns "<br>250" and sets lastTime to 1250.
        final long now = System.currentTimeMillis();
        final long diff = now - lastTime;
        lastTime = now;
        return "<br>"+diff;
    }

    /**
     * Checks the status of the export's approval request before running the export.
     *
     * @param ctx AustinContext
     * @param exportId int
     * @return true if the export can be run
     * @throws AustinException
     */
    private boolean canRunExport(AustinContext ctx, int exportId) throws AustinException {
        // Starts false, so a missing export row, a missing request row, a null status enum or a
        // status whose num is 4 all yield false.
        boolean ok = false;
        // The lookup is scoped to the effective company id of the current user, so an id from
        // another company resolves to null and the method returns false.
        GenCtgCceCtlgCtlgExport exported = GenCtgCceCtlgCtlgExportTable.getById(ctx, 
                   ((IUserData)ctx.getSecurityContext()).getEffCmpId(), exportId);
        if (exported != null)
        {
            int reqid = exported.getRequestId();
            // An export without a valid request id has no approval attached and may always run, so
            // the status checks below are skipped.
            if (!Checks.isRequestIdValid(reqid))
            {
                // means no request associated we can run it
                return true;
            }
            GenAppReqRequest req = GenAppReqRequestTable.getById(ctx, 
                                      ((IUserData)ctx.getSecurityContext()).getEffCmpId(), 
                                      reqid);
            if (req != null)
            {
                RequestStatusEnum status = 
                    RequestStatusEnum.getEnumFromDbName(req.getStatus());
                // Example: a request whose status maps to num 2 gives true. num 4, or a null enum
                // from getEnumFromDbName, leaves ok false and the export is counted as skipped by
                // the caller.
                if (status != null && status.num != 4)
                {
                    ok = true;
                }
            }
        }
        return ok;
    }

    /**
     * Empty one-time initialization hook, invoked from _jspService under the _jspx_inited guard.
     */
    public final void _jspx_init() throws JspException
    {
    }

    /**
     * Handles every request. The outer try routes any Throwable to handlePageException, and the
     * outer finally releases tags and the page context.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
          throws IOException, ServletException
    {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        JspWriter    _jspx_out = null;
        // Tags pushed onto this stack are released in the outer finally, in reverse order of
        // pushing.
        Stack _jspx_tagStack = new Stack();

        try
        {

            // The flag is tested again inside the lock, so when two first requests race only one
            // of them calls _jspx_init.
            if(!_jspx_inited)
            {
                synchronized(this)
                {
                    if(!_jspx_inited)
                    {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }

            _jspxFactory = JspFactory.getDefaultFactory();
            // This content type is replaced further down by one that uses Const.CHARSET_VALUE. The
            // second setContentType call decides what the browser sees.
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments are servlet, request, response, no error page, session required, an
            // 8192-byte buffer and autoflush. The buffer is what lets out.clear() before a forward
            // discard output already written.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                        "", true, 8192, true);
            // The servlet context and config returned by these two calls are not kept.
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;
            out.write("<!--\n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Example Corp.\n-->\n\n");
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
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n");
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

    // The three no-cache headers make the browser fetch the list again after a run or delete,
    // rather than showing a stale copy.
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");

            out.write("\n\n");
            out.write("\n\n");

    response.setContentType("text/html; charset="+common.util.Const.CHARSET_VALUE);

            out.write("\n");

    common.context.AustinContext ctx = null;
    // Locking on the session stops two parallel requests of one user from each creating and
    // storing a separate AustinContext.
    synchronized (session) {
        ctx = (common.context.AustinContext) pageContext.getAttribute( "ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
            try {
        		ctx = (common.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
        	} catch (ClassNotFoundException exc) {
        		// Any failure to create the bean is rethrown and reaches the outer catch, which
        		// passes it to handlePageException.
        		throw new InstantiationException(exc.getMessage());
        	} catch (Exception exc) {
        		throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
        	}
            pageContext.setAttribute( "ctx", ctx, PageContext.SESSION_SCOPE);
        }
    }

            out.write("\n");

    // All parameters below are read through this FuzaoRequest wrapper, not the raw request.
    FuzaoRequest request2 = new FuzaoRequest(request);

    // initialize the context from the request when trigo_login is given
    String trigoLogin = common.util.StringUtils.checkString((request2).getParameter("trigo_login"), null);
    // The context is reinitialized from the request only when trigo_login yields a non-null value.
    // Otherwise the existing session context is used as is.
    if(null != trigoLogin)
    {
        ctx.initializeContextFromRequest(request2);
    }

    // An invalid security context leads to the login page. The URL saved just before lets the
    // login flow come back to it.
    if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid())
    {
        // save entering URL for later
        String entering_URL = (subMenu == common.locale.ResourceList.PAGE_OBJ_SECURE_INVOKER || 
                               null != trigoLogin)
                              ? (request2.getRequestURI()+"?"+
                                 request2.getQueryString())
                              : null;
        // entering_URL is the request URI plus "?" plus the query string when the condition holds,
        // and null otherwise.
        ctx.getGUIContext().setJSPForwardURL(entering_URL);
	
            // redirect
            out.write("\n");
        // Discards the buffered markup so the forward can replace it. This relies on the buffer
        // not having been flushed yet.
        out.clear();
        pageContext.forward(common.menu.Tools.getURL( ctx, common.locale.ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
        return;
    }

    // The catch of this try writes a redirect script to the static error page. Its finally closes
    // the page perf log and unregisters the thread.
    try
    {

    // tell Menu subsystem where we are
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

    // start timer
    ctx.getPerfLog().reset();
    // The perf log is reset and then opened with the page label. The matching end call is in the
    // finally block near the bottom, so it runs even after an exception.
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

    // True only when the user lacks the view action and subMenu is none of the exempt pages.
    // Example: for a page id "X" the access check uses the action id of "X__view".
    boolean invalidPage = (((subMenu!=common.locale.ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
                            (subMenu!=common.locale.ResourceList.PAGE_OBJ_SIGN_OUT) &&
                            !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(common.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")) &&
                            (subMenu != common.locale.ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
                            (subMenu != common.locale.ResourceList.PAGE_OBJ_RENDERER) &&
                            (subMenu != common.locale.ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
                            (subMenu != common.locale.ResourceList.PAGE_OBJ_SIGN_OUT))
                           );

    boolean invalidAustinPage = ((ctx.getPageAustinOnlyFlag(subMenu)) &&
                                 !ctx.isAustin());

    // Pages whose id starts with "HELP_" are never invalidated. An invalid context makes the body
    // show a warning instead of the export console.
    if ((invalidPage || invalidAustinPage) && !ctx.getPageId(subMenu).startsWith("HELP_"))
    {
        ctx.setValid(false);
    }

    ctx.getGUIContext().setCurrentSubMenu(subMenu);

    // Company id of the context. It is used for the activity log and the selection lookups below.
    int companyId = ctx.getCompanyId();

            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("<!-- \n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n");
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
            out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
 
 // Stays empty unless configuration GB18030_enabled is "on". In that case an inline font-family
 // style is inserted into the tooltip cell of the client show() popup.
 String lFontFamily = ""; 

if(common.util.Configuration.getValue("GB18030_enabled","off").equals("on")) { 
 lFontFamily = "style=\"font-family:宋体-18030\"";
} 

            out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by dev_b, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
            out.print( lFontFamily );
            out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

// Server-side timer. It is stopped after the body is rendered, and its difference is printed into
// the client perf script.
AustinTimer timer = new AustinTimer();

    // The locale parameter is split on "_" into language, country and variant. Example: "fr_CA_X"
    // gives Locale("fr","CA","X"), and "de" gives Locale("de","","").
    if (null != request2.getParameter("locale"))
    {
        String sLoc = request2.getParameter("locale");
        String sLang, sCountry, sVar;
        sCountry = sVar = sLang = "";
        StringTokenizer st = new StringTokenizer(sLoc, "_");
        if(st.hasMoreTokens())
        {
            sLang = st.nextToken();
            if(st.hasMoreTokens())
            {
                sCountry = st.nextToken();
                if(st.hasMoreTokens())
                    sVar = st.nextToken();
            }
        }
        ctx.getLocaleContext().setLocale(new Locale(sLang, sCountry, sVar));
    }

    // LOG
    if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1)
    {
        // When isAustin is true, the context company id is logged. Otherwise the company id of the
        // user's own security data is logged.
        int effective_company_id = (ctx.isAustin() ? 
                                    companyId : 
                                    ((IUserData)ctx.getSecurityContext()).getCompanyId());
        GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(((IUserData)ctx.getSecurityContext()).getUserId(), 
                                                                         effective_company_id, subMenu, new java.util.Date())
                                         );
    }

    ctx.getLocalContext().setPage(subMenu);

    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

    if (null != request2.getParameter("display_look"))
    {
        // A display_look parameter rebuilds the GUI look before the stylesheet and fonts are
        // written from it.
        ctx.getGUIContext().buildLook(request2.getParameter("display_look"));    }

            out.write("\n\n<html ");
 
// Bidi locales get dir="RTL" on the html element so the whole page lays out right to left.
if(LocaleUtils.isBidiRegion((ctx.getLocaleContext().getLocale()))) { 
            out.write(" dir=\"RTL\" ");
 } 
            out.write(">\n<head>\n<title>");
            out.print( Tools.displayTitle(ctx, subMenu) );
            out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
            out.print( Const.CHARSET_VALUE);
            out.write("\">\n\n");
            out.print( UtilBean.getHeadFont());
            out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
            out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
            out.write("\n\n");
            out.print( ctx.getGUIContext().getLook().getStyleSheet() );
            out.write("\n\n");
            out.print( UtilBean.getAppFont(ctx) );
            out.write("\n\n");

    // Session timeout in seconds, 1800 when the setting is missing or not a number. warn_time is
    // one sixth of it. Example: 1800 gives 300, timers fire after (1800-300)*1000 = 1,500,000 ms,
    // and the message says 300/60 = 5 minutes.
    int max_inactive_interval = StringUtils.checkInt(
        Configuration.getValue("max_inactive_interval"), 1800);
    int warn_time = (max_inactive_interval / 6);

            // The client script asks whether to keep the session once the warning time has passed
            // since the last post. On yes it submits a blank form to renew the session. If not yet
            // due, it reschedules for the remaining milliseconds.
            out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print( (max_inactive_interval-warn_time)*1000 );
            out.write(")\n        {\n            if (window.confirm(\"");
            out.print( ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_SESSION_TIME_OUT,
                                              new Object[] {(warn_time/60)+""} ) );
            out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print( (max_inactive_interval-warn_time)*1000 );
            out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print( (max_inactive_interval-warn_time)*1000 );
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print( (max_inactive_interval-warn_time)*1000 );
            out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
            out.print( ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_SESSION_TIME_OUT,
                                              new Object[] {(warn_time/60)+""} ) );
            out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print( (max_inactive_interval-warn_time)*1000 );
            out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print( (max_inactive_interval-warn_time)*1000 );
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print( (max_inactive_interval-warn_time)*1000 );
            out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print( (max_inactive_interval-warn_time)*1000 );
            out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
            out.print( UtilBean.getToolbarPos(ctx) );
            out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    // certifiedStr receives the breadcrumb table. certified1 is rebuilt on each menu level so
    // cells are prepended.
    StringBuffer certifiedStr = new StringBuffer(); // building string 'cause strings are immutable

    StringBuffer certified1 = new StringBuffer();   // build the main page name

    TopMenu2 top = null;

    top = ctx.getMenu(subMenu);
    // The color scheme of the current menu supplies the separator image placed between breadcrumb
    // cells.
    IColorScheme colors = ctx.getGUIContext().getColorScheme( top.getColorSchemeName());

    // The innermost cell holds the current page name in bold and takes width 100%, so it sits last
    // and fills the row.
    certified1.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    certified1.append("<b><font color='#111111'>");
    certified1.append(top.getMainPageName(ctx));
    certified1.append("</font></b></td>");

    // build the rest of the hierarchy
    while(top.getParentMenu()!=null)
    {
        // Each pass builds a new buffer with a link cell for the parent, a separator, then the
        // cells built so far, so the result reads root first. Example: page C under B under root A
        // gives A, B, C. The root shows getName, every other level shows getMainPageName.
        top = top.getParentMenu();
        String name = (null == top.getParentMenu()) ? top.getName() : top.getMainPageName(ctx);

        StringBuffer certified2 = certified1;
        certified1 = new StringBuffer();
        certified1.append("<td valign='middle' nowrap style='font-size:7pt'>");

        certified1.append("<a target=rightframe href='");
        certified1.append(ctx.getPageURL(top.getMainPageId()));
        certified1.append("'><b><font color='#111111'>"+name+"</font></b></a></td>");

        certified1.append("<td valign='middle'>" + colors.getSeparatorImgTag(ctx) + "</td>");

        certified1.append(certified2);
    }

    // The assembled cells go into a one-row table, later injected into the parent frame's
    // path_of_active_page element.
    certifiedStr.append("<table cellspacing=0 cellpadding=1 border=0> <tr> "); // path name
    certifiedStr.append(certified1);
    certifiedStr.append("</tr></table>"); // end of certified

            out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
  // With the page add flag set, the client script registers a bookmark link for this page through
  // addLink of the left frame's LastVisitedModule. The title markup is escaped for JavaScript
  // first.
  if (ctx.getPageAddFlag(subMenu)) {
    String titleStr = ("<a class=popupMenu target=rightframe href=\""
                       +ctx.getPageURL(subMenu)
                       +"\""
                       +">"
                       +"<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
                       +ctx.getPageTitle(subMenu)
                       +"</td></a>");
  
            out.write("\n   page_bookmark_mylinks_submenu_id = '");
            out.print(ctx.getPageId(subMenu) );
            out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
            out.print( subMenu);
            out.write("', '");
            out.print( common.util.StringUtils.escapeForJS(titleStr));
            out.write("');\n           }\n        }\n    }\n");
  }
            out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
            out.print( certifiedStr.toString());
            out.write("\";\n    }\n}\n\n</script>\n\n");
            // Hidden fields carrying the numeric page id and its string id for scripts on the
            // page.
            out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
            out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

    // Header timing ends and body timing begins. The body label is closed after the else branch,
    // so both branches are measured.
    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

    // ctx lives in the session. Resetting valid to true after the warning keeps the failed check
    // from affecting the next page the user opens.
    if (!ctx.isValid())  // if the user is not allowed
    {
        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
        out.println("You do not have privilege to access this page.<br>");
        out.println(ctx.getGUIContext().getLook().endParagraph());

        ctx.setValid(true);
    }
    else
    {
        // build client scripts used for SmartRendering

            out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
            // Messages are escaped for JavaScript because they are placed inside double-quoted
            // script strings.
            out.print( common.util.StringUtils.escapeForJS(ctx.getMessage(common.locale.ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
            out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
            out.print( common.util.StringUtils.escapeForJS(ctx.getMessage(common.locale.ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
            out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
            out.write("\n");
            // submit_go_del_form sets doit, puts a new random magic_number into the form, counts
            // the checked exp_checkbox boxes and refuses when none are checked. It then asks for
            // confirmation with the count before submitting.
            out.write("\n\n<script language=\"JavaScript\">\nfunction submit_request_detail_form(request_id) {\n     var f = document.request_detail_form;\n     f.request_id.value = request_id;\n     f.submit();\n     return true;\n}\n\n// checkbox related stuff\nfunction submit_go_del_form(type) {\n    var f = document.exp_sel_form;\n    f.doit.value = type;\n    f.magic_number.value = Math.random();\n\n    var cb = f.exp_checkbox;\n    var length = getLength(cb);\n    var nb_sel = 0;\n\n    // count how many selected exp\n    for (var i = 0; i < length; i++) {\n        if (getObject(cb, length, i).checked)\n            nb_sel++;\n    }\n\n    // we need at least one\n    if (nb_sel == 0) {\n        showError(\"");
            out.print( ctx.getMessage(common.locale.ResourceList.CATALOG_ERROR_SHOW_ONE_EXPORT).toString() );
            out.write("\");\n        return;\n    }\n    \n     var message = \"\";\n     var args_arr = new Array();\n     args_arr[0] = nb_sel;\n\n     if (type == '");
            out.print(sGO );
            out.write("') {\n         if (nb_sel > 1) {\n             message = formatMessage(\"");
            out.print( ctx.getMessage(common.locale.ResourceList.SYNDICATION_INFO_CONFIRM_START_SELECTED_EXPORT ));
            out.write("\", args_arr);\n         } else {\n             message = \"");
            out.print( ctx.getMessage(common.locale.ResourceList.SYNDICATION_INFO_CONFIRM_START_THE_EXPORT ));
            out.write("\";\n         }\n     } else if (type == '");
            out.print(sRM );
            out.write("') {\n         if (nb_sel > 1) {\n             message = formatMessage(\"");
            out.print( ctx.getMessage(common.locale.ResourceList.SYNDICATION_INFO_CONFIRM_REMOVE_SELECTED_EXPORT ));
            out.write("\", args_arr);\n         } else {\n             message = \"");
            out.print( ctx.getMessage(common.locale.ResourceList.SYNDICATION_INFO_CONFIRM_REMOVE_THE_EXPORT ));
            out.write("\";\n         }\n     } else {\n         alert(\"");
            out.print( ctx.getMessage(common.locale.ResourceList.SYNDICATION_INFO_INVALID_TYPE).toString() );
            out.write("\" + type);\n         return;\n     }\n\n    if (confirm(message))\n    {\n        f.submit();\n    }\n}\n\n\nfunction submit_ctg_mkt_map_form(spec_map_id, ctg_id, srcobj_id, mktspec_id) {\n    var f = document.edit_ctg_mkt_map_form;\n    f.spec_map_id.value = spec_map_id;\n    f.sel_ctg_id.value = ctg_id;\n    f.srcspec_id.value = srcobj_id;\n    f.dstspec_id.value = mktspec_id;\n    f.submit();\n}\n\nfunction submit_view_script_form(name, scriptTypeNum)\n{\n    formObj = document.view_script_form;\n    formObj.sel_script_name.value = name;\n    formObj.");
            out.print( "script_type" );
            out.write(".value = scriptTypeNum;\n    formObj.submit();\n}\n\nfunction submit_view_params_form(path, spec_id)\n{\n    document.view_params_form.");
            out.print( "params_doc_path" );
            out.write(".value = path;\n    document.view_params_form.");
            out.print( "input_spec_id" );
            out.write(".value = spec_id;\n    document.view_params_form.submit();\n}\n\nfunction submit_schedule_information_form(id) {\n    document.schedule_information_form.sch_id.value = id;\n    document.schedule_information_form.submit();\n}\n\n</script>\n\n");
            out.write("\n\n");

                // BackLink is built from the current request. link2 adds a link back to this page
                // with sequence=1, and its getIntoForm output is embedded in every helper form
                // below.
                BackLink link = new BackLink(request2);
                common.util.ButtonList bl = new common.util.ButtonList();

                BackLink link2 = link.addNewLink (
                            Tools.getURL(ctx, subMenu),
                            ctx.getPageTitle(subMenu),
                            "<input type=hidden name=sequence value=1>");

                // The button bar starts with the back link, a space and a button that submits
                // add_export_form to create a new export.
                bl.addButton(ctx, link);
                bl.addSpace();
                // I18N_OK
                bl.addButton(UtilBean.getSubmitButtonJS(ctx,
                                                        ctx.getImage(common.locale.ResourceList.COMMON_IMAGE_NEW_BUTTON_LONG),
                                                        ctx.getMessage(common.locale.ResourceList.DISTRIBUTION_INFO_CREATE_NEW_EXPORT).toString(), 
                                                        "onclick='document.add_export_form.submit(); return false;'", true, 
                               ctx.getMessage(common.locale.ResourceList.CATALOG_INFO_BUTTON_STRING_NEW).toString()));

        // main content
  
                String doit = StringUtils.checkString(request2.getParameter("doit"), "-1");
                // doit defaults to "-1", which matches neither sGO nor sRM. A plain page load
                // therefore only lists exports.
                String[] parameters = request2.getParameterValues("exp_checkbox");
                int exported[] = null;
                int nb_succeded = 0;
                int nb_exported = 0;
                int nb_skipped = 0;

                // create an int array out of the exported strings
                if (null != parameters)
                {
                    // Each checkbox value is turned into an export id by
                    // Checks.checkCatalogCatalogExportId. The array keeps the order of the
                    // submitted values.
                    exported = new int[parameters.length];
                    for (int i = 0; i < parameters.length; i++)
                    {
                        exported[i] = Checks.checkCatalogCatalogExportId(parameters[i]);
                    }
                }

                if (sGO.equals(doit) && (null != exported))
                {
                    // The previous magic number comes from PersistUtils, or "???" if none was
                    // saved. The new one is saved before the comparison.
                    String oldNbr = StringUtils.checkString(
                      PersistUtils.getParameter(null, ctx, null, "magic_number"), "???");
                    String newNbr = StringUtils.checkString(
                      request2.getParameter("magic_number"), "");
                    PersistUtils.saveParameter(ctx, null, "magic_number", newNbr);

                    // the magic number prevents running the same submission twice
                    if (!oldNbr.equals(newNbr))
                    {
                      nb_succeded = 0;
                      nb_exported = 0;
                      nb_skipped = 0;
                      // store the jobid and the result for each exported item
                      int[] toStart = new int[exported.length];
                      int[] results = new int[exported.length];
                      for (int i=0;i < exported.length;i++)
                        {
                          int exportId = exported[i];
                          
                      		// exported[i] is reset if the export could not be run
                      		if ( canRunExport(ctx, exportId) )
                      		{
                        			// Each export runs in its own transaction, so a failure rolls
                        			// back only that export's request update and run.
                        			ctx.getDBContext().useTransaction(); // start transaction
                        			try 
                            {                      		
                      			    GenCtgCceCtlgCtlgExport export = GenCtgCceCtlgCtlgExportTable.getById(ctx, 
                      		                                                 ((IUserData)ctx.getSecurityContext()).getEffCmpId(), exportId);
                                GenAppReqRequest req = null;
                                if (export != null)
                                {
                                  int reqid = export.getRequestId();
                                  // Before running, the linked approval request is reset to NEW
                                  // with the current user as requester, the current date and
                                  // cleared response fields. It is saved in the same transaction
                                  // as the run.
                                  if (Checks.isRequestIdValid(reqid))
                                  {
                                    req = GenAppReqRequestTable.getById(ctx, 
                                                 ((IUserData)ctx.getSecurityContext()).getEffCmpId(), reqid);
                                    req.setRequesterId(((IUserData)ctx.getSecurityContext()).getUserId());
                                    req.setRequestDate(new Date());
                                    req.setRequestTxt(null);
                                    req.setResponseTxt(null);
                                    req.setResponseDate(null);
                                    req.setStatus(RequestStatusEnum.NEW_ENUM.db);
                                    req.setRequestTxt("The generation of catalog export has been started.. "); 
                                    GenAppReqRequestTable.updateAll(ctx, req);

                                  }
                                }
        
                            		// runNow is invoked and the transaction committed. Only after
                            		// both succeed is the export counted as succeeded and its job
                            		// id recorded.
                            		int result2 = CatalogToCatalogExport.getById(ctx, exportId).runNow(ctx);
                            		ctx.getDBContext().commit();
                            		toStart[i] = export.getJobId();
                            		results[i] = result2;
                            		nb_succeded++;
                        			}
                        			catch (Exception e) 
                              {
                      				      // On any exception the transaction is rolled back and
                      				      // nb_exported counts the failure. The id slot is
                      				      // replaced by whatever checkCatalogCatalogExportId
                      				      // returns for null.
                      				      ctx.getDBContext().rollback(); // rollback transaction
                                    nb_exported++;
                                    // reset the export id in order to skip that exported item
                                    exported[i] = Checks.checkCatalogCatalogExportId(null);
                      			}
                      			finally 
                            {
                      				  // The transaction is cleaned up whether the export committed
                      				  // or rolled back.
                      				  ctx.getDBContext().cleanUp(); // cleanup transaction
                      			}
                      		} 
                      		else 
                      		{
                      		    // can't execute
                      		    nb_skipped++;    
                      		}
                        }

                       // Each counter prints one result line. With a count of 1 only the message
                       // is shown. Above 1, the number is prefixed directly, so 3 successes print
                       // "3" followed by the message text.
                       if (0 < nb_succeded)
                       {
                         if (1 == nb_succeded)
                         {
                           out.println(UtilBean.showResult(ctx, ctx.getMessage(common.locale.ResourceList.SCHEDULER_INFO_JOB_SCHEDULED_TO_RUN_IMMEDIATELY).toString()));
                         }
                         else
                         {
                           out.println(UtilBean.showResult(ctx, nb_succeded + ctx.getMessage(common.locale.ResourceList.SCHEDULER_INFO_JOB_SCHEDULED_TO_RUN_IMMEDIATELY).toString()));
                          }
                        }
                        if (0 < nb_exported)
                        {
                          if (1 == nb_exported)
                          {
                           out.println(UtilBean.showResult(ctx, ctx.getMessage(common.locale.ResourceList.SCHEDULER_INFO_JOB_COULD_NOT_BE_RUN).toString()));
                         }
                         else
                         {
                           out.println(UtilBean.showResult(ctx, nb_exported + ctx.getMessage(common.locale.ResourceList.SCHEDULER_INFO_JOB_COULD_NOT_BE_RUN).toString()));
                          }
                        }
                        if (0 < nb_skipped)
                        {
                          if (1 == nb_skipped)
                          {
                           out.println(UtilBean.showResult(ctx, ctx.getMessage(common.locale.ResourceList.SCHEDULER_INFO_JOB_COULD_NOT_BE_RUN_AS_THEY_ARE_CURRENTLY_PENDING).toString()));
                         }
                         else
                         {
                           out.println(UtilBean.showResult(ctx, nb_skipped + ctx.getMessage(common.locale.ResourceList.SCHEDULER_INFO_JOB_COULD_NOT_BE_RUN_AS_THEY_ARE_CURRENTLY_PENDING).toString()));
                          }
                        }
                    }
                }
                // Deletion does not check the magic number. Each checked id is deleted on its own,
                // so one failure does not stop the others.
                if (sRM.equals(doit) && (null != exported))
                {
                    nb_succeded = 0;
                    nb_exported = 0;

                    for (int i = 0; i < exported.length; ++i)
                    {
                        int exportId = exported[i];

                        try
                        {
                            CatalogToCatalogExport.deleteById(ctx, exportId);
                            nb_succeded++;
                        }
                        catch(Exception e)
                        {
                            nb_exported++;
                            // reset the export id in order to skip that exported item
                            exported[i] = Checks.checkCatalogCatalogExportId(null);
                        }
                    }

                    // nb_succeded counts deleted exports and nb_exported counts failed deletions.
                    // Each count above zero prints one line prefixed with the number.
                    if (0 < nb_succeded)
                    {
                        out.println(UtilBean.showResult(ctx, nb_succeded + ctx.getMessage(common.locale.ResourceList.DISTRIBUTION_INFO_EXPORTS_DELETED_SUCCESSFULLY).toString()));
                    }
                    if (0 < nb_exported)
                    {
                        out.println(UtilBean.showResult(ctx, nb_exported + ctx.getMessage(common.locale.ResourceList.DISTRIBUTION_INFO_EXPORTS_CANNOT_DELETE).toString()));
                    }
                }

                // Ten column titles. The first is empty because that column holds the row
                // checkbox.
                String[] titles = 
                    {"",
                     ctx.getMessage(common.locale.ResourceList.CATALOGEXPORT_LEXICON_TYPE, null),
                     ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_NAME).toString(),
                     ctx.getMessage(common.locale.ResourceList.CATALOGEXPORT_LEXICON_SOURCE_CATALOG_ITEMS, null), 
                     ctx.getMessage(common.locale.ResourceList.CATALOGEXPORT_LEXICON_VERSION, null), 
                     ctx.getMessage(common.locale.ResourceList.CATALOGEXPORT_LEXICON_MAPPING, null), 
                     ctx.getMessage(common.locale.ResourceList.CATALOGEXPORT_LEXICON_DESTINATION_CATALOG, null), 
                     ctx.getMessage(common.locale.ResourceList.CATALOGEXPORT_LEXICON_JOB_INFO, null), 
                     ctx.getMessage(common.locale.ResourceList.CATALOGEXPORT_LEXICON_APPROVAL, null), 
                     ctx.getMessage(common.locale.ResourceList.CATALOGEXPORT_LEXICON_ALERTS, null)};
                // Sort flags line up with titles by index. Default sort column 2 is the export
                // name.
                boolean[] sort = {false, true, true, true, true, false, true, false, true, false};
                TableBean tb = new TableBean(request2, ctx, subMenu, ctx.getPageTitle(subMenu), titles.length, titles, null, "");
                tb.setMsgIfEmpty ("No exports found.");
                tb.setConfigurable(true);
                tb.setSortColumns(sort);
                tb.setDefaultSortColumn(2);

                // Object action id whose object groups decide which exports are listed. It is also
                // passed to the row closure.
                int ot = ObjectActionInfo.Catalog__export;

                // The value passed as userId to the queries below is the context company id.
                int userId = ctx.getCompanyId();
                boolean isAdmin = ((ISecurityAccessHandler)ctx.getSecurityContext()).isAdmin();
                String usageString = "";
                if(isAdmin)
                {
                  usageString = "isAdmin";
                }
                // A valid ctg_id parameter limits the list to exports of that catalog. Otherwise
                // all exports accessible to the user's groups are listed.
                int subCtgId = Checks.checkCatalogId(request2.getParameter("ctg_id"));
                Checks.checkCategoryTreeId(request2.getParameter("ctr_id"));
                // Ids of the user's object groups holding the export action, joined with commas.
                // Example: groups 3 and 7 give "3,7". "-1" is used when checkString falls back to
                // its default.
                String sGrpIds = 
                  StringUtils.checkString(
                    DelimitedStringTools.arrayListToDelim(((ISecurityAccessHandler)ctx.getSecurityContext()).getObjectGroupsWithObjectAction(ot), ","),
                    "-1");
                IQuery exportedsQ = null;

                if (Checks.isCatalogIdValid(subCtgId))
                {
                    exportedsQ = CatalogMgr.getExportAccessibleCtgIdQ(ctx, userId, subCtgId, sGrpIds, isAdmin);
                }
                else
                {
                    exportedsQ = CatalogMgr.getExportAccessibleQ(ctx, userId, sGrpIds, isAdmin);
                }
                // Query rows are turned into export objects by
                // CatalogToCatalogExportConsoleClosure, which receives this page and the action
                // id.
                GenCtgCceCtlgCtlgExport[] exporteds = (GenCtgCceCtlgCtlgExport[])exportedsQ.execute(
                  new CatalogToCatalogExportConsoleClosure(this, ot));
                // nb_exported is reused here as the number of listed exports. It decides between
                // the table and the empty message.
                nb_exported = exporteds.length;
                if (nb_exported > 0)
                {
                  // Legend of the three export-type images, created only when there is at least
                  // one export to show.
                  String[] infoLabel = {
            ctx.getImageAlt(common.locale.ResourceList.CATALOG_IMAGE_SYN_TYPE_ITEM_ALL),
            ctx.getImageAlt(common.locale.ResourceList.CATALOG_IMAGE_SYN_TYPE_ITEM_DIFF_VERSIONS),
            ctx.getImageAlt(common.locale.ResourceList.CATALOG_IMAGE_SYN_TYPE_ITEM_DIFF_LASTSYN)
        };
                  MessageBundle.Image[] infoImg = {
            ctx.getImage(common.locale.ResourceList.CATALOG_IMAGE_SYN_TYPE_ITEM_ALL),
            ctx.getImage(common.locale.ResourceList.CATALOG_IMAGE_SYN_TYPE_ITEM_DIFF_VERSIONS),
            ctx.getImage(common.locale.ResourceList.CATALOG_IMAGE_SYN_TYPE_ITEM_DIFF_LASTSYN)
        };
                  new Legend(ctx, infoLabel, infoImg, 3, subMenu);
                  
                  // helper form
                  out.println("<form method=post name=exp_sel_form action='"+Tools.getURL(ctx, subMenu)+"'>");
                  // Per-column cell attributes passed to addRow with every row.
                  String[] infos = 
                      {"align=left", "align=left", "align=left", "",
                       "", "align=left", "", "align=left",
                       "", "align=left", "align=left", "",
                       ""};
                  // row is allocated once and filled again for each export before being added to
                  // the table.
                  String row[] = new String[titles.length];
                  int rowCpt = 0; // counter on resultset
                  for (int i = 0; i < exporteds.length; i++)
                  {
                    String add = "";
                    int cptArray = 0;
                    // A failure on one export is logged with its id and that row is left out. The
                    // remaining exports are still listed.
                    try {
                    GenCtgCceCtlgCtlgExport sch = exporteds[i];
                    int exported_item_id = sch.getId();
                    int job_id = sch.getJobId();
                      
                    String onRowMouseHover = "";
                    
                    // Running info is looked up only for a valid job id. A non-empty result marks
                    // the job as running and disables the row checkbox.
                    RunningInfo[] info = new RunningInfo[0];
                    if (Checks.isJobIdValid(job_id))
                    {
                        info = JobStatus.getRunningByJobId(job_id);
                    }
                    boolean isRunning = (info != null && info.length > 0);
                    if (isRunning)
                    {
                      onRowMouseHover = "disabled";
                    }
                    // Verify the status    
                    int reqId = sch.getRequestId();                   
                    GenAppReqRequest req = null;
                    RequestStatusEnum status = null;
                    // The approval request is read only when the export has a valid request id.
                    // Its status decides below whether the checkbox is disabled.
                    if (Checks.isRequestIdValid(reqId))
                    {
                        req = GenAppReqRequestTable.getById(ctx, 
                                      ((IUserData)ctx.getSecurityContext()).getEffCmpId(), reqId);
                        status = RequestStatusEnum.getEnumFromDbName(req.getStatus());
                    }
                    // disable the row depending on the request status
                    if ((req != null) && (status != null) && 
                             ((status.num == 4) || 
                              (status.num == 0)))
                    {
                        onRowMouseHover = "disabled";
                    }

                    // The checkbox value is the export id, which comes back as exp_checkbox when
                    // the form is posted.
                    row[cptArray++] = "<input type='checkbox' name='exp_checkbox' value='" +
                                       exported_item_id + "' " + onRowMouseHover + ">";

                    // get export type
                    CatalogCatalogExportTypeEnum expTypeEnum = 
                        CatalogCatalogExportTypeEnum.getEnumFromDbName(sch.getType());
                    // Type num 0 shows the item-all image. Any other type shows a non-breaking
                    // space followed by the type's db name.
                    switch (expTypeEnum.num)
                    {
                        case 0: 
                            row[cptArray++] = ctx.getImageString(ResourceList.CATALOG_IMAGE_SYN_TYPE_ITEM_ALL, -1, -1, "absmiddle");
                        break;
                        default: 
                          add += "&nbsp;";
                          add += expTypeEnum.db;
                          row[cptArray++] = add;
                          add = "";
                        break;
                    }
                    GenCtgSelSelection sel = null;
                    // Without a valid source selection, an in-memory entire-catalog selection is
                    // built with a localized name, so the source column still has text.
                    if (!Checks.isSelectionIdValid(sch.getSrcSelectionId()))
                    {
                        sel = new GenCtgSelSelection(companyId, sch.getSrcCatalogId(), 
                                               -1,
                                               ctx.getMessage(common.locale.ResourceList.CATALOG_INFO_ENTIRE_CATALOG).toString(),
                                               Checks.checkSelectionId(null), 
                                               SelectionTypeEnum.ENTIRECATALOG_ENUM.db, 
                                               GenCtgCtrCategoryTreeTable.ID_DEFAULT_VALUE, "N",
                                               -1);
                    }
                    else
                    {
                        sel = GenCtgSelSelectionTable.getById(ctx, companyId, sch.getSrcSelectionId());
                    }
                    ICatalog srcCatalog = null;
                    StringBuffer add2 = new StringBuffer();
                    int sSpecId = Checks.checkSpecId(null);
                    int mapSrcCatalog = Checks.CATALOG_ID_DEFAULT_VALUE;
                    // With a selection, the source column reads "catalog name: selection name".
                    // The spec map lookup passes 999999999 for both version arguments, and its
                    // source object id is used only if it is a valid spec id.
                    if (sel != null)
                    {
                        mapSrcCatalog = sch.getSrcCatalogId();
                        srcCatalog = ctx.getCatalogMgr().getCatalogById(mapSrcCatalog);
                        GenCtgObmObjectMap map = GenCtgObmObjectMapTable.getByIdVersion(ctx, ctx.getCompanyId(), sch.getSpecMapId(), 
                                                                                        999999999, 
                                                                                        999999999);
                        if ((map != null) && Checks.isSpecIdValid(map.getSrcObjectId()))
                        {
                            sSpecId = map.getSrcObjectId();
                        }
                        add2.append(((INamed)srcCatalog).getName()+": ");
                        add2.append(sel.getSelectionName());
                    }
                    
                    // Name, source and version columns follow the type column in title order.
                    row[cptArray++] = sch.getName();
                    row[cptArray++] = add2.toString();
                    add2 = new StringBuffer();
                    // Version column: display name of the export's source version in the source
                    // catalog.
                    String version = ctx.getCatalogMgr().getVersionDisplayName(srcCatalog, sch.getSrcVersionId());
                    switch(expTypeEnum.num)
                    {
                        case 0:
                            add2.append(version);
                        break;
                        default:
                            add2.append(
                                        version
                                       );                            
                        break;
                    }
                    row[cptArray++] = add2.toString();

                    // mapping button
                    row[cptArray++] = UtilBean.getSubmitButtonJS(ctx, ctx.getImage(common.locale.ResourceList.COMMON_IMAGE_MAPPING_BUTTON),
                                                                              "onClick='submit_ctg_mkt_map_form(" + sch.getSpecMapId()
                                                                              + ", " + mapSrcCatalog
                                                                              + "," + sSpecId
                                                                              + "," + sch.getDestCatalogId()
                                                                              + "); return false'", true, null);
                    
                    //destination catalog
                    String destCatalogName = ctx.getCatalogMgr().getCatalogNameById(sch.getDestCatalogId()); 
                    
                    // Destination column: catalog name looked up by the export's destination
                    // catalog id.
                    row[cptArray++] = destCatalogName;

                    // script and input parameter lookups; their results are not displayed
                    StringUtils.getNameFromPath(sch.getScriptPath());
                    CatalogToCatalogExport.mapExportTypeToScriptType(expTypeEnum);
                    String inputParamPath = sch.getParamsDocPath();
                    StringUtils.getNameFromPath(StringUtils.checkString(inputParamPath, "")); 
                    IDoc params = ctx.getDocStoreMgr().get(inputParamPath,false);
                    if (params!=null)
                    {
                        params.getAttribute(DocAttrsEnum.ATTR_SCRIPT_INPUT_SPEC_ID_ENUM.db);
                    }

                    // The job info button appears only for a valid job id. It reuses the running
                    // info fetched for the checkbox.
                    ButtonList infoButtonList = new ButtonList();

                    if (Checks.isJobIdValid(job_id))
                    {
                        infoButtonList.addButton(JobStatus.getHTMLforJob(ctx, job_id, ctx.getMessage(common.locale.ResourceList.DISTRIBUTION_INFO_VIEW_INFO_FOR_EXPORT_JOB).toString(), info));
                    }
                    row[cptArray++] = infoButtonList.toString();

                    // approval request
                    if (!Checks.isRequestIdValid(reqId))
                    {
                        row[cptArray] = ctx.getMessage(common.locale.ResourceList.APPROVALS_INFO_NA).toString();
                    }
                    else if (req != null && status != null) // request and status found
                    {
                        if (status.num == 5)
                        {
                            row[cptArray] = "-";
                        }
                        else 
                        {
                            MessageBundle.Image statusImg = ApprovalModule.getStatusImage(ctx, status);
                            if (statusImg != null)
                            {
                                row[cptArray] = UtilBean.getSubmitButtonJS(ctx, statusImg,
                                                             "onClick='submit_request_detail_form(\""+reqId+"\"); return false'", true, null).toString();
                            }
                        }
                    }
                    // Advanced even when no approval cell was written, so the alerts value always
                    // goes in the last column.
                    cptArray++;

                    // check alerts
                    add = Alerts.checkAlert(ctx, EventXML.eventName[EventXML.DB_TO_MKT], 
                                            "expid", Integer.toString(sch.getId()));
                    row[cptArray++] = add;

                    tb.addRow(row, infos);
                    } catch (Exception e)
                         {
                           logger.error("Error processing export for exp id: " + exporteds[i].getId(), e);
                         }
                    // end of row
                  }
                  // The table goes out after all rows have been added, inside exp_sel_form.
                  out.println(tb.displayTable());

            out.write("\n\n\n");
            out.write("\n\n\n\n\n");
            // The back link and the empty doit and magic_number fields are placed inside the form
            // so submit_go_del_form can fill them before posting.
            out.print( link.getIntoForm() );
            out.write("\n<input type=hidden name=doit>\n<input type=hidden name=magic_number>\n</form>\n");

                  // Run and delete buttons are added only when exports are listed. Both call
                  // submit_go_del_form with sGO or sRM.
                  bl.addButton(UtilBean.getSubmitButtonJS(ctx,
                                                          ctx.getImage(ResourceList.COMMON_IMAGE_GO_BUTTON),
                                                          ctx.getMessage(ResourceList.DISTRIBUTION_INFO_START_SELECTED_EXPORT).toString(),
                                                          "onClick='submit_go_del_form(\"" + sGO + "\"); return false'", true,
                                                          ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_GO).toString()));
                  bl.addButton(UtilBean.getSubmitButtonJS(ctx,
                                                          ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG),
                                                          ctx.getMessage(ResourceList.DISTRIBUTION_INFO_DELETE_SELECTED_EXPORT).toString(),
                                                          "onClick='submit_go_del_form(\"" + sRM + "\"); return false'", true,
                                                          ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_DELETE).toString()));
                }
                else
                {
                  // With no exports, a one-column titled table shows the no-exports message
                  // instead of the list.
                  TableBean mtb = new TableBean(null, ctx, subMenu, ctx.getMessage(common.locale.ResourceList.DISTRIBUTION_INFO_EXPORT_CONSOLE).toString(), 1, null, null);
                  mtb.setMsgIfEmpty(ctx.getMessage(common.locale.ResourceList.CATALOG_INFO_NO_CATALOG_EXPORTS_FOUND).toString());
                  out.println(mtb.displayTable());
                }
            out.write("\n<p>\n\n");
            // The button bar is rendered through the look's scroller and then printed directly.
            out.println(ctx.getGUIContext().getLook().getScroller(subMenu, bl));
            out.write("\n\n");
            out.print( bl);
            out.write("\n\n\n");
            // Job form and helper forms follow. Each posts to another page and carries link2 so
            // that page can link back here.
            out.print( JobStatus.getJobForm(ctx, link2));
            out.write("\n\n<form method=post name=add_export_form action='");
            out.print( Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_NEW_CATALOG_TO_CATALOG_EXPORT));
            out.write("'>\n");
            out.print( link2.getIntoForm() );
            out.write("\n</form>\n\n<form method=post name=edit_ctg_mkt_map_form action='");
            out.print( Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_SPEC_MAP));
            out.write("'>\n<input type=hidden name=sequence value=5>\n<input type=hidden name=doit value=edit_map>\n<input type=hidden name=spec_map_id>\n<input type=hidden name=sel_ctg_id>\n<input type=hidden name=srcspec_id>\n<input type=hidden name=dstspec_id>\n");
            out.print( link2.getIntoForm() );
            out.write("\n</form>\n\n<form method=post name=schedule_information_form action='");
            out.print( Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_SCHEDULE_POPUP));
            out.write("'>\n<input type=hidden name=sch_id>\n");
            out.print( link2.getIntoForm() );
            out.write("\n</form>\n\n<form method=post name=view_script_form action='");
            out.print( Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_EDIT_SCRIPT));
            out.write("'>\n<input type=hidden name=doit value=edit>\n<input type=hidden name=");
            out.print( "script_type" );
            out.write(">\n<input type=hidden name=");
            out.print( "new_script" );
            out.write(" value='false'>\n<input type=hidden name=sel_script_name>\n");
            out.print( link2.getIntoForm() );
            out.write("\n</form>\n\n<form method=post name=view_params_form action='");
            out.print( Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_EDIT_INPUT_PARAMS));
            out.write("'>\n<input type=hidden name=doit value=edit>\n<input type=hidden name=");
            out.print( "params_doc_path" );
            out.write(">\n<input type=hidden name=");
            out.print( "input_spec_id" );
            out.write(">\n");
            out.print( link2.getIntoForm() );
            out.write("\n</form>\n\n<form method=post name=request_detail_form action='");
            out.print( Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_REQUEST_DETAIL));
            out.write("'>\n<input type=hidden name=doit value=\"get_by_id\">\n<input type=hidden name=request_id>\n");
            out.print( link2.getIntoForm() );
            out.write("\n</form>\n\n");
            out.print( TableBean.displayForm(ctx, request2, subMenu) );
            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n\n<!-- start footer -->\n\n");

    }        // end if !valid
    
    // Closes the body timing opened before the access check, for both the warning and the console
    // branch.
    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

            // The client script measures milliseconds since initialTime. The server figure is
            // appended next.
            out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

try
{
    // A failure in timing or perf recording is only printed, so it cannot replace the finished
    // page with the error script.
    timer.stop();
    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
    AustinPerformance.update(subMenu, timer.getDiff());
}
catch(Throwable ex)
{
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

}
catch(Throwable e)
{
  // The default error output is a script that sends the top window to the static error page. It is
  // replaced by the stack trace only when exception_visible is "true" and isAustin is true.
  String errorString = "<script language=\"JavaScript\">\n"+
  "top.document.location.href = \""+Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_STATIC_ERROR)+"\"\n"+
  "</script>\n";
  try
  {

    // Exceptions that are not AustinException are also logged to the jsp.footer logger.
    if(!(e instanceof AustinException))
      Logger.getLogger("jsp.footer").error("Not an AustinException", e);
    String exception_visible = common.util.Configuration.getValue("exception_visible", "");

    if("true".equals(exception_visible) && ctx.isAustin())
    {

      CharArrayWriter caw = new CharArrayWriter(1000);
      PrintWriter pw = new PrintWriter(caw);
      e.printStackTrace(pw);
      errorString = UtilBean.showError(ctx, caw.toString());
      pw.close();
    }
  }
  catch(Throwable ignored)
  {
  }
  finally
  {
    // Printed in finally, so an error while building the trace text still sends the redirect
    // script.
    out.println(errorString);

  }

}
finally
{
    try
    {
        // Page work is cleaned up first. The perf log is then dumped in a separate transaction,
        // committed, or rolled back on failure.
        ctx.getDBContext().cleanUp(); // cleanup

        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

        ctx.getDBContext().useTransaction(); // start transaction
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit(); // commit transaction
    }
    catch (Throwable ex) {
        ctx.getDBContext().rollback(); // rollback transaction
        ex.printStackTrace();
        Logger.getLogger("jsp.footer")
                .error("Performance: rollback", ex);
    }
    finally {
        ctx.getDBContext().cleanUp(); // cleanup transaction
    }

    // Undoes the registerJSP call made at the start of the page.
    FuzaoThread.unregisterThread();

}

	// forward if a JSP forward URL has been set
	if (ctx != null && ctx.getGUIContext() != null && ctx.getGUIContext().isJSPForwardSet())
	{

	    // Builds the query string from the forward parameters, "?" before the first pair and "&"
	    // before the rest. Example: a=1 and b=2 give "?a=1&b=2", in HashMap iteration order.
	    StringBuffer p_URL = new StringBuffer("");

	    HashMap hash = ctx.getGUIContext().getJSPForwardParams();
	    if (null != hash && hash.size() > 0)
	    {
			int i = 0;
	    	for(java.util.Iterator<Map.Entry<String, String>> it = hash.entrySet().iterator();
				it.hasNext();)
			{
				Map.Entry<String, String> ele = (Map.Entry<String, String>)it.next();
				String key = (String)ele.getKey();
				String value = (String)ele.getValue();
				if (i ==0)
				{
                    p_URL.append("" + "?" + key + "=" + value + "");
				}
				else
				{
                    p_URL.append("" + "&" + key + "=" + value + "");
				}
				i++;
			}
	    }
	    // The query string's UTF-8 bytes are re-read as ISO8859-1. Example: "é" becomes the two
	    // characters "Ã©" in forwardURL.
	    String forwardURL = ctx.getGUIContext().getJSPForwardURL() + new String((p_URL.toString()).getBytes("UTF-8"),"ISO8859-1");
	    // The stored URL is cleared before forwarding, so the next request on this session context
	    // does not forward again.
	    ctx.getGUIContext().setJSPForwardURL(null);

		// redirect
		out.clear();
		pageContext.forward(forwardURL);
	} 
	else 
	{ 

            out.write("\n");
            out.write("\n");
            out.write("\n");

	}

        }
        catch( Throwable t )
        {
            // On an uncaught Throwable, any buffered output is cleared before handlePageException
            // builds the error response.
            if( out != null && out.getBufferSize() != 0 )
            {
                out = _jspx_out;
                out.clearBuffer();
            }
            if(pageContext != null) pageContext.handlePageException(t);
        }
        finally
        {
        	// Releases tags still on the stack, then returns the page context to the factory. Both
        	// happen on every exit path.
        	while (!_jspx_tagStack.empty()) {
          	  ((Tag) _jspx_tagStack.pop()).release();
        	}

            if(_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
