/*
 * Serves an administration page that shows one user's page-visit history, either as a dated list
 * of visited pages or as a per-page hit summary drawn with proportional bars. A single request
 * method does the work in a fixed order. It obtains or creates a session-scoped AustinContext,
 * sends unauthenticated users to the login page, checks page privileges, optionally switches
 * locale and records the visit, then writes the HTML head, a session-keepalive script, a
 * breadcrumb path and the body. Timing spans are opened and closed on the context's performance
 * log in nested order, and a finally block flushes them inside a database transaction and
 * unregisters the thread. If the GUI context then holds a forward URL, the request is forwarded
 * there with its stored parameters appended.
 */
package administration;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.db.QueryExec;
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
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.StringUtils;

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
import javax.servlet.jsp.JspFactory;

/**
 * Page servlet whose behaviour lives entirely in _jspService; subMenu identifies this page to
 * every context lookup (URL, id, title, menu, view action) and to the usage log.
 */
public class activitylog_view extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase {
  /**
   * Page constant for this view, used both as the key for page metadata and as the page id written
   * into activity records and performance statistics.
   */
  static int subMenu = ResourceList.PAGE_OBJ_ADM_ALG_VIEWLOG;
  static final String cvsHeader="$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/administration/activitylog_view.jsp#1 $";
  static final String cvsTagName="$Name$";


    /**
     * Runs once, under the double-checked lock in _jspService, before the first request is served;
     * it does nothing here.
     */
    public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }
  
    /**
     * All rendering sits in one outer try, so any throwable ends in handlePageException, and the
     * outer finally always releases the page context, including on the early returns for login and
     * forward.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        javax.servlet.http.HttpSession session = null;
        javax.servlet.ServletContext application = null;
        javax.servlet.ServletConfig config = null;
        javax.servlet.jsp.JspWriter out = null;
        Object page = this;
        javax.servlet.jsp.JspWriter _jspx_out = null;
            Stack tagStack = new Stack();
        try {
            // The inner test of _jspx_inited stops a thread that waited on the lock from running
            // _jspx_init a second time when the first requests arrive together.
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
            // Asks for a session, an 8192-character buffer and auto-flush; the buffer is what lets
            // out.clear() later discard already written output before a forward, as long as it has
            // not been flushed yet.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

	
	out.write("<!-- \n");
	out.write("-- Example Confidential\n");
	out.write("-- OCO Source Materials\n");
	out.write("-- 5724-I68.\n");
	out.write("-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n");
	out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
	out.write("-- restricted by GSA ADP Schedule Contract with Example Corp.\n");
	out.write("--> \n");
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
	out.write("\n\n\n\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");

    // These no-cache headers make the browser fetch the log again on each visit instead of showing
    // a stale copy.
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");

	out.write("\n\n");
	out.write("\n\n");

    // Replaces the ISO-8859-1 content type set earlier with the configured charset; this works
    // only while the response is uncommitted, which holds here because only a few characters are
    // buffered.
    response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

	out.write("\n");
	
	AustinContext nCtx;

    // Locking the session keeps two concurrent requests on the same session object from each
    // creating a context; scope 3 is PageContext.SESSION_SCOPE, so one AustinContext is shared by
    // every page of the session.
    synchronized (session)
    {
        nCtx = (AustinContext) pageContext.getAttribute("ctx", 3);
        if (nCtx == null) {
            try {
                nCtx = (AustinContext)java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
            }
            catch ( ClassNotFoundException exc ) {
                throw new InstantiationException(exc.getMessage());
            }
            catch ( Exception exc ) {
                throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
            }
            
            pageContext.setAttribute("ctx", nCtx, 3);
            
        }
    }

	
	out.write('\n');
	
    FuzaoRequest nRequest = new FuzaoRequest(request);


	
    // A trigo_login parameter means login data arrives with this request, so the context is
    // initialised from it before the validity check; null is the fallback passed to checkString.
    String trigoLogin = StringUtils.checkString(nRequest.getParameter("trigo_login"), null);

    if (null != trigoLogin) {
        nCtx.initializeContextFromRequest(nRequest);
    }

    if (!((ISecurityAuthenticationHandler) nCtx.getSecurityContext()).isValid()) {
        String tmp;

        // The requested URI and query are kept for replay after login only for the secure-invoker
        // page or a request that carried trigo_login; otherwise the stored forward URL is reset to
        // null.
        if ((subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER)
            || (null != trigoLogin))
        {
            tmp = nRequest.getRequestURI() + "?" + nRequest.getQueryString();
        }
        else {
            tmp = null;
        }

        nCtx.getGUIContext().setJSPForwardURL(tmp);
        
        out.write('\n');
        // Buffered output is discarded before forwarding to the login page, because a forward
        // fails once the response is committed; the return skips all rendering.
        out.clear(); 
        pageContext.forward(Tools.getURL(nCtx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+""); 
        return;
    }
    else {
        try {
            // Registers the thread under this page's URL; the matching unregisterThread is in the
            // finally further down, so every exit after this point undoes it.
            FuzaoThread.registerJSP(nCtx.getPageURL(subMenu));

            // The perf log is reset per request before the outer Page span opens; that span is
            // closed in the finally, and the Header and Body spans are nested inside it.
            nCtx.getPerfLog().reset();

            nCtx.getPerfLog().begin("Page::" + nCtx.getPageURL(subMenu));

            boolean noAccess = false;
            
            // Access is denied when the user lacks the action named by this page's id plus
            // "__view"; the no-privilege and sign-out pages skip the test so they stay reachable.
            if ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
                && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
                && !((ISecurityAccessHandler) nCtx.getSecurityContext()).hasAccess(
                       ObjectActionInfo.getObjectActionId(nCtx.getPageId(subMenu) + "__" + "view")))
            {
                noAccess = true;
            }


            // these pages bypass the privilege check
            if (subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY ||
                subMenu == ResourceList.PAGE_OBJ_RENDERER ||
                subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP  ||
                subMenu == ResourceList.PAGE_OBJ_SIGN_OUT)
            {
                // Must stay after the hasAccess test, since it overrides any denial made there.
                noAccess = false;
            }

            // Pages flagged Austin-only are also refused whenever isAustin() is false, regardless
            // of privileges.
            boolean austinOnly = nCtx.getPageAustinOnlyFlag(subMenu) && !nCtx.isAustin();

            if (noAccess || austinOnly)
            {
                // indexOf returns 0 only when the page id starts with HELP_, so help pages stay
                // valid; any other refused page marks the context invalid.
                if ((nCtx.getPageId(subMenu).indexOf("HELP_") != 0))
                {
                    // The body section reads this flag back, shows a warning instead of the log,
                    // and resets it to true so it does not linger in the session-scoped context.
                    nCtx.setValid(false);
                }
            }
            nCtx.getGUIContext().setCurrentSubMenu(subMenu);

            // Read once here; the activity record below uses it only when isAustin() is true.
            int _companyId = nCtx.getCompanyId();
	
	out.write("\n\n");
	out.write("\n");
	out.write("\n");
	out.write("<!-- \n");
	out.write("-- Example Confidential\n");
	out.write("-- OCO Source Materials\n");
	out.write("-- 5724-I68.\n");
	out.write("-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n");
	out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
	out.write("-- restricted by GSA ADP Schedule Contract with Example Corp.\n");
	out.write("--> \n");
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
	
    String fontStyle = "";
    // When GB18030_enabled is "on", the popup cell gets an explicit font-family style; otherwise
    // fontStyle stays empty and adds nothing to the markup.
    if(Configuration.getValue("GB18030_enabled", "off").equals("on"))
    {
        fontStyle = "style=\"font-family:宋体-18030\"";
    }

	out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
	
	
	out.write("\n<script language=\"JavaScript\">\n");
	out.write("    var pagectx = new Object();\n");
	out.write("    // i18n_begin by rroe, 2004-07-12\n");
	out.write("    var oPopup = window.createPopup();\n");
	// The emitted show(obj) shows the selected option's text in a popup; it first opens the popup
	// at zero width to measure scrollWidth, hides it, then reopens it at the measured width at the
	// event offset.
	out.write("function show(obj)\n");
	out.write("{   \n");
	out.write("    \n");
	out.write("    var display='<table><tr><td nowrap ");
	out.print(fontStyle);
	out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n");
	out.write("    display+=obj.options[obj.selectedIndex].text;\n");
	out.write("    display+='</td></tr></table>';\n");
	out.write("    oPopup.document.body.innerHTML =display; \n");
	out.write("    var popupBody = oPopup.document.body; \n");
	out.write("    // The following popup object is used only to detect what height the\n");
	out.write("    // displayed popup object should be using the scrollHeight property.\n");
	out.write("    // This is important because the size of the popup object varies\n");
	out.write("    // depending on the length of the definition text. This first\n");
	out.write("    // popup object is not seen by the user.\n");
	out.write("    oPopup.show(0, 0, 0, 25); \n");
	out.write("    var realWidth= popupBody.scrollWidth;\n");
	out.write("    // Hides the dimension detector popup object.\n");
	out.write("    oPopup.hide(); \n");
	out.write("    \n");
	out.write("    var lefter2 = event.offsetY+0;\n");
	out.write("    var topper2 = event.offsetX+0; \n");
	out.write("    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n");
	out.write("}\n");
	out.write("//i18n_end\n");
	out.write("</script>\n\n\n");
	out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");
	
	// Server-side timer started here and stopped near the end of the page; its difference goes
	// into sPerformance and into AustinPerformance.update for this page.
	AustinTimer timer = new AustinTimer();

// switch the locale if one was requested
if(null != nRequest.getParameter("locale")) {
    String _country = "";
    String _language = "";
    String _variant = "";
    // The locale value is split on underscores into language, country and variant: "fr_CA" gives
    // language fr, country CA and an empty variant, "de" gives only a language, and tokens after
    // the third are ignored.
    String _option = nRequest.getParameter("locale");
    StringTokenizer st = new StringTokenizer(_option, "_");
    if(st.hasMoreTokens()) {
        _language = st.nextToken();

        if(st.hasMoreTokens()) {
            _country = st.nextToken();

            if(st.hasMoreTokens()) {
                _variant = st.nextToken();
            }
        }
    }
    // Set before any localized text is written, so the title and messages below already use the
    // new locale.
    nCtx.getLocaleContext().setLocale(new Locale(_language, _country, _variant));
}


/* log page usage */
if(0x1 == (((common.security.interfaces.IUserData)nCtx.getSecurityContext()).getLogFlag() & 0x1)) {
    // Visits are recorded only when bit 0x1 of the user's log flag is set: a flag of 3 logs, a
    // flag of 2 does not.
    int userId = ((common.security.interfaces.IUserData)nCtx.getSecurityContext()).getUserId();
    // Austin contexts record the company id read from the context earlier; other users are
    // recorded under the company in their own user data.
    int companyId = nCtx.isAustin()?_companyId:(((common.security.interfaces.IUserData)nCtx.getSecurityContext()).getCompanyId());
    // One row per page view, stamped with the current time and this page's constant; the detailed
    // list below reads such rows back through GenSecLogUseractivityTable.getByUser.
    common.gendb.GenSecLogUseractivityTable.insert(nCtx, new common.gendb.GenSecLogUseractivity(userId, companyId, subMenu, new Date()));
}


nCtx.getLocalContext().setPage(subMenu);

// Header span; it ends once the breadcrumb script and the hidden fields have been written.
nCtx.getPerfLog().begin("Page::Header::" + nCtx.getPageURL(subMenu));

    ///////////////////////////////////////////////////////////////////////
    // Check for a display look switch
    ///////////////////////////////////////////////////////////////////////
    if(null != nRequest.getParameter("display_look")) {
        // A display_look parameter rebuilds the look before the stylesheet, paragraphs and bottom
        // row are taken from it.
        nCtx.getGUIContext().buildLook(nRequest.getParameter("display_look"));
    }


	out.write("\n\n<html ");
	// Locales of a bidi region get dir="RTL" on the html element.
	if(common.util.LocaleUtils.isBidiRegion(nCtx.getLocaleContext().getLocale())) { 
	out.write(" dir=\"RTL\" ");
	 } 
	out.write(">\n");
	out.write("<head>\n");
	out.write("<title>");
	out.print(Tools.displayTitle(nCtx, subMenu));
	out.write("</title>\n");
	out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
	out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
	out.print(common.util.Const.CHARSET_VALUE);
	out.write("\">\n");
	out.write("\n");
	out.print(common.jspTools.UtilBean.getHeadFont());
	out.write("\n");
	out.write("<script src=\"/js/tools.js\"></script>\n");
	out.write("\n");
	out.write("\n");
	out.write("<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n");
	out.write("<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n");
	out.write("<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n");
	out.write("\n");
	out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n");
	out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n");
	out.write("\n");
	out.write("<script>\n");
	out.write("function nyi() { alert('not yet implemented');}\n");
	out.write("Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n");
	out.write("//Menu.prototype.mouseHoverDisabled = true;\n");
	out.write("Menu.prototype.showTimeout = 250;\n");
	out.write("Menu.prototype.closeTimeout = 250;\n");
	out.write("</script>\n");
	out.write("\n\n");
	out.write("\n\n");
	out.print(nCtx.getGUIContext().getLook().getStyleSheet());
	out.write("\n\n");
	out.print(common.jspTools.UtilBean.getAppFont(nCtx));
	out.write("\n\n");
	
////////////////////////////////////////////////////////////////////////
// Trigo session reset code
////////////////////////////////////////////////////////////////////////

    int timeout = 
        common.util.StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
    // The keepalive prompt fires one sixth of the timeout before expiry. With the 1800-second
    // fallback, resetLeadTime is 300, the script timers use (1800-300)*1000 = 1500000 ms, and the
    // message shows 300/60 = 5 minutes.
    int resetLeadTime = timeout / 6;

	out.write("\n");
	out.write("<script language=\"JavaScript\">\n");
	out.write("\n");
	out.write("\n");
	out.write("    setLastPostTime();\n");
	// resetTrigoSessionIE4 measures the time since the last post. Once it reaches the threshold
	// and the user confirms, it submits a form into a hidden iframe and re-arms itself; before
	// that, it reschedules for the time that remains.
	out.write("    function resetTrigoSessionIE4()\n");
	out.write("    {\n");
	out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
	out.write("        if (timeSinceLastPost >= ");
	out.print((timeout - resetLeadTime)*1000);
	out.write(")\n");
	out.write("        {\n");
	out.write("            if (window.confirm(\"");
	out.print(nCtx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,new Object[]{(resetLeadTime/60)+""}));
	out.write("\"))\n");
	out.write("            {\n");
	out.write("                var f = document.reset_session_form;\n");
	out.write("                f.submit();\n");
	out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
	out.print((timeout - resetLeadTime)*1000);
	out.write(");\n");
	out.write("            }\n");
	out.write("        }\n");
	out.write("        else\n");
	out.write("        {\n");
	out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
	out.print((timeout - resetLeadTime)*1000);
	out.write("-timeSinceLastPost);\n");
	out.write("        }\n");
	out.write("    }\n");
	out.write("\n");
	// resetTrigoSessionPopup follows the same timing for other browsers, writing a small window
	// whose form submits to /blank.jsp after confirmation.
	out.write("    function resetTrigoSessionPopup(a) {\n");
	out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
	out.write("        if (timeSinceLastPost >= ");
	out.print((timeout - resetLeadTime)*1000);
	out.write(")\n");
	out.write("        {\n");
	out.write("            h = 100;\n");
	out.write("            w = 100;\n");
	out.write("            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n");
	out.write("            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n");
	out.write("            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n");
	out.write("                \n");
	out.write("            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n");
	out.write("            reset_session_window.document.writeln('<html><body>');\n");
	out.write("            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n");
	out.write("            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n");
	out.write("            reset_session_window.document.writeln('    if (window.confirm(\"");
	out.print(nCtx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,new Object[]{(resetLeadTime/60)+""}));
	out.write("\"))');\n");
	out.write("            reset_session_window.document.writeln('    {');\n");
	out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
	out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
	out.print((timeout - resetLeadTime)*1000);
	out.write(");');\n");
	out.write("            reset_session_window.document.writeln('    }');\n");
	out.write("            reset_session_window.document.writeln('<\\/script>');\n");
	out.write("            reset_session_window.document.writeln('</body></html>');\n");
	out.write("            reset_session_window.close();\n");
	out.write("        }\n");
	out.write("        else\n");
	out.write("        {\n");
	out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
	out.print((timeout - resetLeadTime)*1000);
	out.write("-timeSinceLastPost);\n");
	out.write("        }\n");
	out.write("    }\n");
	out.write("\n");
	// Picks the hidden-iframe variant when IE4 is true, otherwise the popup variant, and arms the
	// first timer at the same threshold.
	out.write("    if (IE4)\n");
	out.write("    {\n");
	out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
	out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
	out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
	out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
	out.print((timeout - resetLeadTime)*1000);
	out.write(");\n");
	out.write("    }\n");
	out.write("    else\n");
	out.write("    {\n");
	out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
	out.print((timeout - resetLeadTime)*1000);
	out.write(");\n");
	out.write("    }\n");
	out.write("</script>\n");
	out.write("\n");
	out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n");
	out.write("\n");
	out.print(common.jspTools.UtilBean.getToolbarPos(nCtx));
	out.write("\n");
	out.write("\n");
	out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n");
	out.write("\n");
	out.write("<style type=\"text/css\">\n");
	out.write(".coolButton\t{width: 20; height: 20; margin: 1px;}\n");
	out.write("</style>\n");
	out.write("\n");
	out.write("</head>\n");
	out.write("\n");
	out.write("<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
	
	// Set up the path for the JSP
	StringBuffer sbPath   = new StringBuffer();
	StringBuffer tmp      = new StringBuffer();
	// The breadcrumb is built starting from the current page: tmp begins as the current page's
	// main page name in bold without a link, and each loop pass wraps it by prepending a parent
	// link and a separator.
	TopMenu2  tmpMenu     = nCtx.getMenu(subMenu);
	// The current page's colour scheme supplies the separator image for every step, including the
	// parent steps.
	IColorScheme cs       = nCtx.getGUIContext().getColorScheme(tmpMenu.getColorSchemeName());
	
	sbPath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
	tmp.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
	tmp.append("<b><font color='#111111'>");
	tmp.append(tmpMenu.getMainPageName(nCtx));
	tmp.append("</font></b></td>");
	
	// Example: for menu C under B under A, tmp grows from C to B > C to A > B > C; the topmost
	// menu shows its own name and intermediate ones their main page name, because a menu's name
	// and its main page can differ.
	while (tmpMenu.getParentMenu() != null) {
	    //
	    // The parent page name and the name of the menu could very well
	    // be two different pages.  Make sure we know which one we are
	    // displaying.
	    //
	    tmpMenu = tmpMenu.getParentMenu();
	    
	    String pname = null;
	    
    	    if (null == tmpMenu.getParentMenu()) {
		pname = tmpMenu.getName();
	    }
	    else {
		pname = tmpMenu.getMainPageName(nCtx);
	    }
	    
	    StringBuffer nbuf = new StringBuffer();
	    nbuf.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
	    nbuf.append(nCtx.getPageURL(tmpMenu.getMainPageId()));
	    nbuf.append("'><b><font color='#111111'>");
	    nbuf.append(pname);
	    nbuf.append("</font></b></a></td>");

	    //
	    // Insert the separator here.
	    //
	    nbuf.append("<td valign='middle'>" +
		        cs.getSeparatorImgTag(nCtx) + "</td>");
	    nbuf.append(tmp);
	    // nbuf becomes the new tmp, so the next parent is prepended in front of everything built
	    // so far.
	    tmp = nbuf;
	}
	
	sbPath.append(tmp);
	sbPath.append("</tr></table>");


	out.write("\n\n");
        out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n");

        out.write("\n");
        out.write("<script language='JavaScript'>\n");
        out.write("\n");
        out.write("var page_bookmark_mylinks_extra = '';\n");
        out.write("var page_bookmark_mylinks_title = '';\n");
        out.write("var page_bookmark_mylinks_submenu_id = '';\n");

        // print out
        if (nCtx.getPageAddFlag(subMenu)) {
            // Only pages with the add flag emit a script that offers this page to the left frame's
            // LastVisitedModule as a link; the anchor markup is escaped for a JavaScript string.
            String addItem = "<a class=popupMenu target=rightframe href=\"" + nCtx.getPageURL(subMenu) + "\">" + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + nCtx.getPageTitle(subMenu) + "</td></a>";


	out.write("\n   page_bookmark_mylinks_submenu_id = '");
	out.print(nCtx.getPageId(subMenu));
	out.write("';\n");
	// Each frame in the chain top.frames[0].frames[0].frames[0] is null-checked, so the call is
	// skipped when the page is not inside the expected frameset.
	out.write("   var trigoframe = top.frames[0];\n");
	out.write("    if (trigoframe != null)\n");
	out.write("    {\n");
	out.write("        var contentframe = trigoframe.frames[0];\n");
	out.write("        if (contentframe != null)\n");
	out.write("        {\n");
	out.write("           var leftfrm = contentframe.frames[0];\n");
	out.write("           if (leftfrm != null\n");
	out.write("               && leftfrm.LastVisitedModule != null\n");
	out.write("               && leftfrm.LastVisitedModule.instance != null)\n");
	out.write("           {\n");
	out.write("               leftfrm.LastVisitedModule.instance.addLink('");
	out.print(subMenu);
	out.write("', '");
	out.print(StringUtils.escapeForJS(addItem));
	out.write("');\n");
	out.write("           }\n");
	out.write("        }\n");
	out.write("    }\n");

        } // if enabled

        
	out.write("\n\nif (window.parent)\n");
	out.write("{\n");
	out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
	out.write("    {\n");
	// Pushes the breadcrumb into the parent's path_of_active_page element when the parent has one;
	// the breadcrumb's own markup uses single quotes, so it fits inside this double-quoted string.
	out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
	out.print(sbPath.toString());
	out.write("\";\n");
	out.write("    }\n");
	out.write("}\n");
	out.write("\n");
	out.write("</script>\n");
	out.write("\n");
	
	// Hidden fields expose the numeric page constant and the page id string to scripts and forms
	// on the page.
	out.println("<input type=hidden name=pageId value='"+subMenu+"'>");
	out.println("<input type=hidden name=pageStr value='"+nCtx.getPageId(subMenu)+"'>");
    
	
nCtx.getPerfLog().end("Page::Header::" + nCtx.getPageURL(subMenu));
	
// Body span, closed after the warning branch and the log branch alike.
nCtx.getPerfLog().begin("Page::Body::" + nCtx.getPageURL(subMenu));

                  // Invalid here means the access checks above refused the page; the warning
                  // replaces the whole log view, and setValid(true) restores the session context
                  // for later requests.
                  if(!nCtx.isValid())
                    {
                       out.println(nCtx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
                       out.println("You do not have privilege to access this page.<br>");
                       out.println(nCtx.getGUIContext().getLook().endParagraph());
                       nCtx.setValid(true);
                    }
                    else
                    {
                     
	out.write("\n\n<script>\n");
	// Exposes the localized sync-failure and item-modified messages to client script through the
	// SMARTRENDERER object, escaped for JavaScript.
	out.write("function smartrenderer()\n");
	out.write("{\n");
	out.write("  this.SYNC_FAIL_JS = \"");
	out.print(StringUtils.escapeForJS(nCtx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
	out.write("\";\n");
	out.write("  this.ITEM_MODIFIED_JS = \"");
	out.print(StringUtils.escapeForJS(nCtx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
	out.write("\";\n");
	out.write("  return this;\n");
	out.write("}\n");
	out.write("\n");
	out.write("var  SMARTRENDERER = smartrenderer();\n");
	out.write("</script>\n");
	out.write("\n\n<p>\n");

        // Only summary=1 selects the summary; any other value, or 0 as checkInt's fallback, gives
        // the dated list.
        int summaryMode = (1 ==
                           StringUtils.checkInt(nRequest.getParameter("summary"),
                                                0)) ? 1 : 0;
        // The user whose history is shown comes from user_id via Checks.checkUserId, and both
        // branches query by this id.
        int userId = Checks.checkUserId(nRequest.getParameter("user_id"));

        if (0 == summaryMode) {
            // Detailed mode: one table row per logged visit, with a date column and a page column.
            GenSecLogUseractivity[] logs =
                GenSecLogUseractivityTable.getByUser(nCtx, userId);
            TableBean table;
            String [] headings = { nCtx.getMessage(ResourceList.AUSTINBEANS_INFO_DATE).toString(),
                                   nCtx.getMessage(ResourceList.PERFORMANCE_INFO_PG).toString()};
            String caption = nCtx.getMessage(ResourceList.ACTIVITYLOG_INFO_PAGES_VISITED_BY,new Object[]{UtilBean.displayUser(nCtx, userId)}).toString();

            table = new TableBean(nRequest, nCtx, subMenu, caption,
                                  2, headings, null, "");

            if ((null != logs) && (logs.length > 0)) {
                for ( int i = 0; i < logs.length; i++) {
                    // A page id of -1 shows as "?"; any other id shows as its page name followed
                    // by its URL in parentheses, such as "name (url)".
                    int pageId = logs[i].getPageId();
                    String pageName =
                        ((-1 == pageId) ? "?" :
                         nCtx.getPageName(pageId) + " (" + nCtx.getPageURL(pageId) + ")");
                    
                    // Once the table has been built with headings, the same array serves as the
                    // row buffer; both cells are overwritten before each addRow.
                    headings[0] = nCtx.getDateContext().formatDateAsUserSpecified(logs[i].getDate(), true);
                    headings[1] = pageName;
                    table.addRow(headings);
                }

                out.println(table.displayTable());
            } else {
                // A null or empty result prints a single no-history message instead of an empty
                // table.
                out.println(nCtx.getMessage(ResourceList.ACTIVITYLOG_INFO_NO_PAGES_IN_HISTORY).toString());
            }
        } else {
            // Starts at 1 and is replaced by the first row's count, which then scales every bar.
            int maxHits = 1;
            // Summary mode: each result row holds a page id string in column 0 and a hit count
            // string in column 1; -1 and 1 are the fallbacks given to checkInt for them.
            String [][] summaryArray =
                QueryExec.getLogActivitySumm(nCtx, userId);
            TableBean table;
            String [] headings = { nCtx.getMessage(ResourceList.PERFORMANCE_INFO_PG).toString(),
                                   nCtx.getMessage(ResourceList.PERFORMANCE_INFO_HITS).toString(), "" };
            String caption = nCtx.getMessage(ResourceList.ACTIVITYLOG_INFO_SUMMARY_FOR,new Object[]{UtilBean.displayUser(nCtx, userId)}).toString();

            table = new TableBean(nRequest, nCtx, subMenu, caption,
                                  3, headings, null, "");

            if ((null != summaryArray) && (summaryArray.length > 0)) {
                for ( int i = 0; i < summaryArray.length; i++) {
                    int pageId = StringUtils.checkInt(summaryArray[i][0], -1);
                    String pageName =
                        ((-1 == pageId) ? "?" :
                         nCtx.getPageName(pageId) + " (" + nCtx.getPageURL(pageId) + ")");
                    int hits = StringUtils.checkInt(summaryArray[i][1], 1);
                    
                    if (i == 0) {
                        maxHits = hits;
                    }

                    headings[0] = pageName;
                    headings[1] = hits + "";
                    // Bar width in pixels is hits*100/maxHits with integer division, relative to
                    // the first row: with maxHits 40, a row of 40 hits is 100 wide and a row of 10
                    // hits is 25 wide.
                    headings[2] = "<table><tr valign=center><td bgcolor=red><img src='/images/newlook/spacer.gif' height=12 width=" + (hits*100)/maxHits + "></td><td></td></tr></table>";
                    table.addRow(headings);
                }

                out.println(table.displayTable());
            } else {
                out.println(nCtx.getMessage(ResourceList.ACTIVITYLOG_INFO_NO_PAGES_IN_HISTORY).toString());
            }
        }
        
	out.write("\n</p>\n");
	out.write("<p>\n");
	out.write("</p>\n");
	out.write("\n\n\n\n");
	// Written after the table in both modes and in the empty case, since it sits outside the
	// summary branch.
	out.print(TableBean.displayForm(nCtx, nRequest, subMenu));
	out.write("\n\n");
	
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n\n\n<!-- start footer -->\n\n");
	
	}
    
	
nCtx.getPerfLog().end("Page::Body::" + nCtx.getPageURL(subMenu));
	
	out.write("\n\n");
	
    //////////////////////////////////////////////////////////////////////
    // Add the performance data to the HTML output as JavaScript
    //////////////////////////////////////////////////////////////////////

	out.write("<script>\n");
	// Client time runs from the initialTime set in the head to this point of parsing; the server
	// time is appended just below.
	out.write("if (null != initialTime)\n");
	out.write("{\n");
	out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
	out.write("}\n");

try {
    // Failures while timing or updating statistics are printed and swallowed, so they cannot turn
    // a finished page into the error redirect.
    timer.stop();
    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
    AustinPerformance.update(subMenu, timer.getDiff());
}
catch(Throwable t) {
    t.printStackTrace();
}

	out.write("\n");
	out.write("// alert(sPerformance);\n");
	out.write("</script>\n\n");
	// The look's bottom row closes the body for both the warning and the log view.
	out.println(nCtx.getGUIContext().getLook().displayBottomRow(subMenu));
	out.write("       \n");
	out.write("\n");
	out.write("</body>\n");
	out.write("</html>\n");
	
	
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
	
    } catch (Throwable e) {
        // Default answer to a failure is a script sending the top window to the static error page;
        // the inner finally prints whichever redirect is set, even if preparing it throws.
        String redirect = "<script language=\"JavaScript\">\n"
            + "top.document.location.href = \"" + Tools.getURL(nCtx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
            + "</script>\n";

        try {
            // Only failures that are not an AustinException are logged to jsp.footer here.
            if (!(e instanceof AustinException))
            {
                Logger l = Logger.getLogger("jsp.footer");
                l.error("Not an AustinException", e);
            }
            // When exception_visible is "true" and the context is an Austin one, the redirect is
            // replaced by a page showing the stack trace captured in a CharArrayWriter.
            if("true".equals(Configuration.getValue("exception_visible", ""))
   && nCtx.isAustin())
            {
                CharArrayWriter sw = new CharArrayWriter(1000);
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                redirect = UtilBean.showError(nCtx, sw.toString());
                pw.close();
            }
        } catch (Throwable e2)
        {
        } finally {
            out.println(redirect);
        }


    }
    finally
    {
        try
        {
            // Cleanup order: release database resources, close the outer Page span, then write the
            // perf log inside a fresh transaction and commit it; a failure rolls back and is only
            // logged.
            nCtx.getDBContext().cleanUp();
            nCtx.getPerfLog().end("Page::" + nCtx.getPageURL(subMenu));
            nCtx.getDBContext().useTransaction();
            nCtx.getPerfLog().dump();
            nCtx.getDBContext().commit();
        } catch (Throwable e2)
        {
            nCtx.getDBContext().rollback();
            e2.printStackTrace();
	    Logger logger =
		Logger.getLogger("jsp.footer");
	    logger.error("Performance: rollback", e2);
            // the error is only logged, not rethrown
        }
        finally
        {
            // This second cleanUp releases whatever the perf-log transaction used, after success
            // or rollback.
            nCtx.getDBContext().cleanUp();
        }


///////////////////////////////////////////////////////////////////////////
// Force the disassociation with the thread in all circumstances
///////////////////////////////////////////////////////////////////////////

        FuzaoThread.unregisterThread();
    }

    // check if we need a JSP forward
    if (null != nCtx && null != nCtx.getGUIContext() &&
        nCtx.getGUIContext().isJSPForwardSet())
    {
        // The forward runs only after the finally above, so database cleanup and thread
        // unregistration are already done.
        String forwardURL = null;

        StringBuffer stringParam = new StringBuffer("");
        HashMap hashMap = nCtx.getGUIContext().getJSPForwardParams();
        // Parameters are joined with "?" before the first and "&" before the rest, so a map
        // holding a=1 and b=2 yields ?a=1&b=2 or ?b=2&a=1, following the HashMap's iteration
        // order.
        if (null != hashMap && hashMap.size() > 0) {
            int cnt = 0;

            Iterator iter = hashMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry param = (Map.Entry)iter.next();

                String paramName = (String)param.getKey();
                String paramValue = (String)param.getValue();

                if(0 == cnt) {
                    stringParam.append("" + "?" + paramName + "=" + paramValue + "");
                }
                else {
                    stringParam.append("" + "&" + paramName + "=" + paramValue + "");
                }

                cnt++;
            }
        }

        // The parameter string is encoded as UTF-8 bytes and read back as ISO8859-1, one character
        // per byte, so a non-ASCII value such as é becomes two characters in the URL.
        forwardURL = nCtx.getGUIContext().getJSPForwardURL() +
            new String(stringParam.toString().getBytes("UTF-8"),"ISO8859-1");
        // Clearing the stored URL keeps a later request on this session-scoped context from
        // forwarding again.
        nCtx.getGUIContext().setJSPForwardURL(null);

        // Discards the buffered page so the forward target's response replaces it.
        out.clear(); 
        pageContext.forward(forwardURL+""); 
        return;
    }
    }

    
	out.write("\n");
	out.write("\n");
	out.write("\n");

        } catch (Throwable t) {
            // Clears buffered output before handlePageException takes over the response.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            // Releases any tags left on tagStack, then returns the page context to the factory on
            // every exit.
            while (!tagStack.empty()) {
                javax.servlet.jsp.tagext.Tag nextTag = (javax.servlet.jsp.tagext.Tag)tagStack.pop();
                nextTag.release();
            }
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
    /**
     * Set once by the double-checked block in _jspService; it is static, so every instance of this
     * page class shares it.
     */
    static private boolean _jspx_inited=false;
  }
