/*
 * Renders a user-administration page that lists users with their activity-logging and notification
 * flags, applies posted changes to those flags, deletes users' activity-log rows, updates
 * notification addresses and can email all or currently logged-in users. Control runs through
 * _jspService alone: it gets or creates the session-scoped AustinContext, forwards to the login
 * page when the security context is invalid, checks view rights, then writes the header scripts
 * and menu path. After that it either shows a no-privilege warning or runs the posted actions and
 * draws the tables. Finally blocks clean up the database context, dump the performance log in a
 * separate transaction and unregister the thread, and any forward URL left on the GUI context is
 * then followed. The static subMenu page id keys every lookup of URL, title, rights and
 * performance entries.
 */
package administration;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.db.QueryExec;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.gendb.GenSecScuUser;
import common.gendb.GenSecScuUserTable;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.EmailNotification;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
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

import org.apache.jasper.runtime.JspException;

public class activitylog_main extends HttpJspBase {

    /**
     * Page id passed to every context lookup in this class: page URL, title, id, access flags,
     * menu, the activity-log row and the performance entries.
     */
    static int subMenu = ResourceList.PAGE_OBJ_ADM_ALG_MAIN;

    static final java.lang.String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/administration/activitylog_main.jsp#1 $";
    static final java.lang.String cvsTagName = "$Name:  $";

    /**
     * Set once after _jspx_init runs; _jspService checks it twice, before and inside a lock on
     * this, so init runs a single time even when the first requests arrive together.
     */
    private static boolean _jspx_inited = false;

    /**
     * Does nothing; it is called once through the _jspx_inited guard.
     */
    public final void _jspx_init() throws JspException {
    }

    /**
     * Replaces the five HTML-special characters with entities so database text can sit inside
     * quoted attributes or table cells; for example O'Neil & Co becomes O&#39;Neil &amp; Co. A
     * null argument fails at s.length(), so callers wrap values in StringUtils.checkString(...,
     * "") first.
     */
    private static String escapeHtmlAttr(String s) {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Handles the whole request; the outer catch clears the buffer and passes any Throwable to
     * handlePageException, and the outer finally releases the page context.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
	throws IOException, ServletException {

	JspFactory _jspxFactory = null;
	PageContext pageContext = null;
	HttpSession session = null;
	javax.servlet.ServletContext application = null;
	javax.servlet.ServletConfig config = null;
	JspWriter out = null;
	Object page = this;
	JspWriter _jspx_out = null;

	Stack _jspx_tagstack = new Stack();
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
	    // Requests a session, an 8192-character buffer and autoflush; the buffering is what lets
	    // out.clear() drop already written markup before each pageContext.forward.
	    pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
	    application = pageContext.getServletContext();
	    config = pageContext.getServletConfig();
	    session = pageContext.getSession();
	    out = pageContext.getOut();
	    _jspx_out = out;
	
 out.write("<!-- \n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n\n"); 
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
 
	    // These three headers stop browsers and proxies from caching, so each visit re-runs the
	    // posted actions and shows current flags.
	    response.setHeader("Pragma", "no-cache");   //HTTP 1.0 Proxy Compatibility
	    response.setHeader("Expires", "-1");        //prevents caching at the proxy server
	    response.setHeader("Cache-Control", "no-cache");
	
 out.write("\n\n"); 
 out.write("\n\n"); 
 // Replaces the ISO-8859-1 content type set above with the configured charset, matching the meta
 // tag written in the head.
 response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
 out.write("\n"); 

    AustinContext ctx = null;
    // Locking on the session makes look-up-then-create atomic, so two concurrent requests of one
    // session end up sharing a single context.
    synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null) {
            try {
                ctx = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
            }
            catch (ClassNotFoundException exc) {
                throw new InstantiationException(exc.getMessage());
            }
            catch (Exception exc) {
                throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
            }
            // Stored under "ctx" in session scope, so later requests in this session reuse the
            // same context and its state.
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
    }

    out.write( "\n" );

    FuzaoRequest req = new FuzaoRequest(request);

    // A trigo_login parameter makes the context re-read its settings from this request before the
    // validity test below.
    String trigoLogin = StringUtils.checkString(req.getParameter("trigo_login"), null);
    if (null != trigoLogin)
    {
        ctx.initializeContextFromRequest(req);
    }

    if (!ctx.getSecurityContext().isValid())
    {
        // With subMenu as initialised, only the trigo_login parameter decides whether the current
        // URL and query string are remembered for return after login.
        String sPage = (ResourceList.PAGE_OBJ_SECURE_INVOKER == subMenu || null != trigoLogin)
            ? req.getRequestURI() + "?" + req.getQueryString()
            : null;
        ctx.getGUIContext().setJSPForwardURL(sPage);
        out.write( "\n" );
// Drops buffered output so the login page is forwarded to cleanly; the return skips the inner try,
// so its finally blocks do not run for this path.
out.clear();
    pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
	    return;
	}

    try {
        // Paired with FuzaoThread.unregisterThread in the inner finally, which runs whether the
        // page succeeds or fails.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        // Starts the "Page::" performance segment; it is ended and dumped in the inner finally.
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

        /* Checks that user has viewing rights for this page */
        boolean bNoAccess = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
                            (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
                            !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
                            (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
                            (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
                            (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
                            (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);

        boolean bAustinOnlyFlagViolation = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

        // Pages whose id starts with HELP_ stay viewable; any other denied page marks the context
        // invalid, which selects the warning branch further down while the header and menu path
        // still render.
        if (bNoAccess || bAustinOnlyFlagViolation)
        {
            if (ctx.getPageId(subMenu).indexOf("HELP_") != 0)
            {
                ctx.setValid(false);
            }
        }

        ctx.getGUIContext().setCurrentSubMenu(subMenu);

        // Company id taken before any action runs; Austin users' activity-log rows use it.
        int nCompanyId = ctx.getCompanyId();

        out.write( "\n" );
        out.write( "\n" );
        out.write( "\n" );
        out.write( "\n" );
        out.write( "\n" );
        out.write( "<script language=\"JavaScript\">\n" );
        out.write( "\n" );
        out.write( "function do_submit()\n" );
        out.write( "{\n" );
        out.write( "   var f = document.frmMain;\n" );
        // The Send button outside the form calls do_submit, which points frmMain back at this page
        // and posts it only after the user confirms.
        out.write( "   f.action= '" );
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_ALG_MAIN) );
        out.write( "';\n" );
        out.write( "   if ( !confirm(\"" );
out.print( ctx.getMessage(ResourceList.ACTIVITYLOG_INFO_SEND_NOTIFICATION).toString() );
        out.write( "\") ) return;\n" );
        out.write( "   f.submit();\n" );
        out.write( "}\n" );
        out.write( "\n" );
        // A form with one checkbox of a name exposes a single element rather than a collection, so
        // this wraps it in an array, and with none returns an empty array; the next three
        // functions repeat this for del_cb, nfy_cb and upd_nfy_cb.
        out.write( "function GetCheckBoxes(f)\n" );
        out.write( "{\n" );
        out.write( "    var aCbs;\n" );
        out.write( "\n" );
        out.write( "    if (f[\"cb\"] && f[\"cb\"].length)\n" );
        out.write( "    {\n" );
        out.write( "        aCbs = f[\"cb\"];\n" );
        out.write( "    }\n" );
        out.write( "    else\n" );
        out.write( "    {\n" );
        out.write( "        aCbs = new Array();\n" );
        out.write( "        if (f[\"cb\"])\n" );
        out.write( "        {\n" );
        out.write( "            aCbs[0] = f[\"cb\"];\n" );
        out.write( "        }\n" );
        out.write( "    }\n" );
        out.write( "\n" );
        out.write( "    return aCbs;\n" );
        out.write( "}\n" );
        out.write( "\n" );
        out.write( "function GetDelCheckBoxes(f)\n" );
        out.write( "{\n" );
        out.write( "    var aCbs;\n" );
        out.write( "\n" );
        out.write( "    if (f[\"del_cb\"] && f[\"del_cb\"].length)\n" );
        out.write( "    {\n" );
        out.write( "        aCbs = f[\"del_cb\"];\n" );
        out.write( "    }\n" );
        out.write( "    else\n" );
        out.write( "    {\n" );
        out.write( "        aCbs = new Array();\n" );
        out.write( "        if (f[\"del_cb\"])\n" );
        out.write( "        {\n" );
        out.write( "            aCbs[0] = f[\"del_cb\"];\n" );
        out.write( "        }\n" );
        out.write( "    }\n" );
        out.write( "\n" );
        out.write( "    return aCbs;\n" );
        out.write( "}\n" );
        out.write( "\n" );
        out.write( "\n" );
        out.write( "function GetNfyCheckBoxes(f)\n" );
        out.write( "{\n" );
        out.write( "    var aCbs;\n" );
        out.write( "\n" );
        out.write( "    if (f[\"nfy_cb\"] && f[\"nfy_cb\"].length)\n" );
        out.write( "    {\n" );
        out.write( "        aCbs = f[\"nfy_cb\"];\n" );
        out.write( "    }\n" );
        out.write( "    else\n" );
        out.write( "    {\n" );
        out.write( "        aCbs = new Array();\n" );
        out.write( "        if (f[\"nfy_cb\"])\n" );
        out.write( "        {\n" );
        out.write( "            aCbs[0] = f[\"nfy_cb\"];\n" );
        out.write( "        }\n" );
        out.write( "    }\n" );
        out.write( "\n" );
        out.write( "    return aCbs;\n" );
        out.write( "}\n" );
        out.write( "\n" );
        out.write( "function GetUpdateNfyEmailCheckBoxes(f)\n" );
        out.write( "{\n" );
        out.write( "    var aCbs;\n" );
        out.write( "\n" );
        out.write( "    if (f[\"upd_nfy_cb\"] && f[\"upd_nfy_cb\"].length)\n" );
        out.write( "    {\n" );
        out.write( "        aCbs = f[\"upd_nfy_cb\"];\n" );
        out.write( "    }\n" );
        out.write( "    else\n" );
        out.write( "    {\n" );
        out.write( "        aCbs = new Array();\n" );
        out.write( "        if (f[\"upd_nfy_cb\"])\n" );
        out.write( "        {\n" );
        out.write( "            aCbs[0] = f[\"upd_nfy_cb\"];\n" );
        out.write( "        }\n" );
        out.write( "    }\n" );
        out.write( "\n" );
        out.write( "    return aCbs;\n" );
        out.write( "}\n" );
        out.write( "\n" );
        // Copies the header master checkbox state onto each row checkbox; the masters are created
        // in the header cells built into headerList.
        out.write( "function CheckAll(f)\n" );
        out.write( "{\n" );
        out.write( "    var aCbs = GetCheckBoxes(f);\n" );
        out.write( "\n" );
        out.write( "    for (var i = 0; i < aCbs.length; i++)\n" );
        out.write( "    {\n" );
        out.write( "        aCbs[i].checked = f.cbMaster.checked;\n" );
        out.write( "    }\n" );
        out.write( "}\n" );
        out.write( "\n" );
        out.write( "function CheckDelAll(f)\n" );
        out.write( "{\n" );
        out.write( "    var delCbs = GetDelCheckBoxes(f);\n" );
        out.write( "    for ( var i = 0; i < delCbs.length; i++)\n" );
        out.write( "    {\n" );
        out.write( "        delCbs[i].checked = f.delMaster.checked;\n" );
        out.write( "    }\n" );
        out.write( "}\n" );
        out.write( "\n" );
        out.write( "\n" );
        out.write( "function CheckNotifyAll(f)\n" );
        out.write( "{\n" );
        out.write( "    var aCbs = GetNfyCheckBoxes(f);\n" );
        out.write( "\n" );
        out.write( "    for (var i = 0; i < aCbs.length; i++)\n" );
        out.write( "    {\n" );
        out.write( "        aCbs[i].checked = f.notifyMaster.checked;\n" );
        out.write( "    }\n" );
        out.write( "}\n" );
        out.write( "\n" );
        out.write( "function CheckUpdateNotifyEmailAll(f)\n" );
        out.write( "{\n" );
        out.write( "    var aCbs = GetUpdateNfyEmailCheckBoxes(f);\n" );
        out.write( "\n" );
        out.write( "    for (var i = 0; i < aCbs.length; i++)\n" );
        out.write( "    {\n" );
        out.write( "        aCbs[i].checked = f.updateNotifyEmailMaster.checked;\n" );
        out.write( "    }\n" );
        out.write( "}\n" );
        out.write( "\n" );
        out.write( "</script>\n" );
        out.write( "\n" );
        out.write( "<!-- \n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n" ); 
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
 out.write( "\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by dev_a, 2004-07-19 -->\n\n" ); 
 out.write("\n"); 
 out.write("\n"); 

	/* set the fontStyle if there is a need
	   used for Chinese (GB18030) in i18n */
	String fontStyle_18030="";
	// The extra font style is used only when the configuration value GB18030_enabled is "on"
	// (default "off"); it is inserted into the popup cell markup built by show().
	if(Configuration.getValue("GB18030_enabled","off").equals("on"))
	{
	   fontStyle_18030="style=\"font-family:宋体-18030\"";
	}

 out.write( "\n" );
 out.write( "\n" );
 // Start time for the client-side timing printed in the footer script; the identical line below
 // sets it again.
 out.write( "<script>var initialTime = (new Date()).valueOf();</script>\n" );
 out.write( "\n" );
 out.write( "\n" );
 out.write( "<script language=\"JavaScript\">\n" );
 out.write( "    var pagectx = new Object();\n" );
 out.write( "    // i18n_begin by dev_b, 2004-07-12\n" );
 // show() puts the selected option text of a select into a popup, first shows it at zero width to
 // read scrollWidth, hides it, then shows it again at that measured width near the mouse position.
 out.write( "    var oPopup = window.createPopup();\n" );
 out.write( "function show(obj)\n" );
 out.write( "{   \n" );
 out.write( "    \n" );
 out.write( "    var display='<table><tr><td nowrap " );
out.print( fontStyle_18030 );
 out.write( " style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n" );
 out.write( "    display+=obj.options[obj.selectedIndex].text;\n" );
 out.write( "    display+='</td></tr></table>';\n" );
 out.write( "    oPopup.document.body.innerHTML =display; \n" );
 out.write( "    var popupBody = oPopup.document.body; \n" );
 out.write( "    // The following popup object is used only to detect what height the\n" );
 out.write( "    // displayed popup object should be using the scrollHeight property.\n" );
 out.write( "    // This is important because the size of the popup object varies\n" );
 out.write( "    // depending on the length of the definition text. This first\n" );
 out.write( "    // popup object is not seen by the user.\n" );
 out.write( "    oPopup.show(0, 0, 0, 25); \n" );
 out.write( "    var realWidth= popupBody.scrollWidth;\n" );
 out.write( "    // Hides the dimension detector popup object.\n" );
 out.write( "    oPopup.hide(); \n" );
 out.write( "    \n" );
 out.write( "    var lefter2 = event.offsetY+0;\n" );
 out.write( "    var topper2 = event.offsetX+0; \n" );
 out.write( "    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n" );
 out.write( "}\n" );
 out.write( "//i18n_end\n" );
 out.write( "</script>\n" );
 out.write( "\n" );
 out.write( "\n" );
 out.write( "<script>var initialTime = (new Date()).valueOf();</script>\n" );

// Stopped in the footer, where its difference is written as server time and passed to
// AustinPerformance.update.
AustinTimer timer = new AustinTimer();

	/* Determine the locale from the request parameter */
	if (null != req.getParameter("locale"))
	{
		String sOldLocale = req.getParameter("locale");
		String sCountry = "", sLanguage = "", sVariant = "";
		StringTokenizer tok = new StringTokenizer(sOldLocale, "_");

		if (tok.hasMoreTokens())
		{
			sLanguage = (tok.nextToken());
			if (tok.hasMoreTokens())
			{
				sCountry = (tok.nextToken());
				if (tok.hasMoreTokens())
					sVariant = (tok.nextToken());
			}
		}

		ctx.getLocaleContext().setLocale(new Locale(sLanguage, sCountry, sVariant));
	}

	// bit 1 of the log flag enables activity logging
	if ((1 & ctx.getSecurityContext().getLogFlag()) == 1) {
		int nUserId = ctx.getSecurityContext().getUserId();
		// Austin users are logged against the context's company id; other users against the
		// company of their security context.
		int nCompanyId1 = ctx.isAustin() ? nCompanyId : ctx.getSecurityContext().getCompanyId();
		GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(nUserId, nCompanyId1, subMenu, new Date()));
	}

	// The header performance segment begun here ends once the hidden page fields are written.
	ctx.getLocalContext().setPage(subMenu);
	ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

	// A display_look parameter rebuilds the look before its stylesheet is written into the head.
	if( null != req.getParameter("display_look") )
	{
		ctx.getGUIContext().buildLook(req.getParameter("display_look"));
	}

 out.write( "\n" );
 out.write( "\n" );
 out.write( "<html " );
// Right-to-left direction is written only for bidirectional locales.
if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) { out.write(" dir=\"RTL\" "); }
 out.write( ">\n" );
 out.write( "<head>\n" );
 out.write( "<title>" );
out.print( Tools.displayTitle(ctx, subMenu) );
 out.write( "</title>\n" );
 out.write( "<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n" );
 out.write( "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=" );
out.print( Const.CHARSET_VALUE );
 out.write( "\">\n" );
 out.write( "\n" );
out.print( UtilBean.getHeadFont() );
 out.write( "\n" );
 out.write( "<script src=\"/js/tools.js\"></script>\n" );
 out.write( "\n" );
 out.write( "\n" );
 out.write( "<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n" );
 out.write( "<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n" );
 out.write( "<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n" );
 out.write( "\n" );
 out.write( "<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n" );
 out.write( "<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n" );
 out.write( "\n" );
 out.write( "<script>\n" );
 out.write( "function nyi() { alert('not yet implemented');}\n" );
 out.write( "Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n" );
 out.write( "//Menu.prototype.mouseHoverDisabled = true;\n" );
 out.write( "Menu.prototype.showTimeout = 250;\n" );
 out.write( "Menu.prototype.closeTimeout = 250;\n" );
 out.write( "</script>\n" );
 out.write( "\n" );
 out.write( "\n" );
 out.write( "\n" );
 out.write( "\n" );
out.print( ctx.getGUIContext().getLook().getStyleSheet() );
 out.write( "\n" );
 out.write( "\n" );
out.print( UtilBean.getAppFont(ctx) );
 out.write( "\n" );
 out.write( "\n" );
 // Session length in seconds, 1800 when the configuration value is missing or not a number; the
 // warning window is one sixth of it with integer division. For 1800 the warning comes after (1800
 // - 300) * 1000 = 1500000 ms and the message shows 300 / 60 = 5 minutes.
 int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30*60);
    int maxInactiveWarningInterval = maxInactiveInterval / 6;
 out.write( "\n" );
 out.write( "<script language=\"JavaScript\">\n" );
 out.write( "\n" );
 out.write( "\n" );
 out.write( "    setLastPostTime();\n" );
 // If the time since the last post has reached the threshold, asks the user and submits the hidden
 // reset form to a blank page in a hidden frame to keep the session alive, then reschedules;
 // otherwise it reschedules for the remaining time.
 out.write( "    function resetTrigoSessionIE4()\n" );
 out.write( "    {\n" );
 out.write( "        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n" );
 out.write( "        if (timeSinceLastPost >= ");
out.print( (maxInactiveInterval - maxInactiveWarningInterval) * 1000 );
 out.write( ")\n" );
 out.write( "        {\n" );
 out.write( "            if (window.confirm(\"");
out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(maxInactiveWarningInterval / 60) + ""}) );
 out.write( "\"))\n" );
 out.write( "            {\n" );
 out.write( "                var f = document.reset_session_form;\n" );
 out.write( "                f.submit();\n" );
 out.write( "                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxInactiveInterval - maxInactiveWarningInterval) * 1000 );
 out.write( ");\n" );
 out.write( "            }\n" );
 out.write( "        }\n" );
 out.write( "        else\n" );
 out.write( "        {\n" );
 out.write( "            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxInactiveInterval - maxInactiveWarningInterval) * 1000 );
 out.write( "-timeSinceLastPost);\n" );
 out.write( "        }\n" );
 out.write( "    }\n" );
 out.write( "\n" );
 // Same timing logic for browsers without IE4: writes a small window holding the reset form and a
 // confirm script, which re-arms the opener's timer when the user agrees.
 out.write( "    function resetTrigoSessionPopup(a) {\n" );
 out.write( "        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n" );
 out.write( "        if (timeSinceLastPost >= ");
out.print( (maxInactiveInterval - maxInactiveWarningInterval) * 1000 );
 out.write( ")\n" );
 out.write( "        {\n" );
 out.write( "            h = 100;\n" );
 out.write( "            w = 100;\n" );
 out.write( "            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n" );
 out.write( "            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n" );
 out.write( "            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n" );
 out.write( "                \n" );
 out.write( "            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n" );
 out.write( "            reset_session_window.document.writeln('<html><body>');\n" );
 out.write( "            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n" );
 out.write( "            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n" );
 out.write( "            reset_session_window.document.writeln('    if (window.confirm(\"");
out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(maxInactiveWarningInterval / 60) + ""}) );
 out.write( "\"))');\n" );
 out.write( "            reset_session_window.document.writeln('    {');\n" );
 out.write( "            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n" );
 out.write( "            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxInactiveInterval - maxInactiveWarningInterval) * 1000 );
 out.write( ");');\n" );
 out.write( "            reset_session_window.document.writeln('    }');\n" );
 out.write( "            reset_session_window.document.writeln('<\\/script>');\n" );
 out.write( "            reset_session_window.document.writeln('</body></html>');\n" );
 out.write( "            reset_session_window.close();\n" );
 out.write( "        }\n" );
 out.write( "        else\n" );
 out.write( "        {\n" );
 out.write( "            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxInactiveInterval - maxInactiveWarningInterval) * 1000 );
 out.write( "-timeSinceLastPost);\n" );
 out.write( "        }\n" );
 out.write( "    }\n" );
 out.write( "\n" );
 // The IE4 branch first writes the hidden frame and reset form that resetTrigoSessionIE4 submits.
 out.write( "    if (IE4)\n" );
 out.write( "    {\n" );
 out.write( "        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n" );
 out.write( "        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n" );
 out.write( "        document.writeln(\" action='/blank.jsp'></form>\");\n" );
 out.write( "        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxInactiveInterval - maxInactiveWarningInterval) * 1000 );
 out.write( ");\n" );
 out.write( "    }\n" );
 out.write( "    else\n" );
 out.write( "    {\n" );
 out.write( "        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxInactiveInterval - maxInactiveWarningInterval) * 1000 );
 out.write( ");\n" );
 out.write( "    }\n" );
 out.write( "</script>\n" );
 out.write( "\n" );
 out.write( "<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n" );
 out.write( "\n" );
out.print( UtilBean.getToolbarPos(ctx) );
 out.write( "\n" );
 out.write( "\n" );
 out.write( "<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n" );
 out.write( "\n" );
 out.write( "<style type=\"text/css\">\n" );
 out.write( ".coolButton\t{width: 20; height: 20; margin: 1px;}\n" );
 out.write( "</style>\n" );
 out.write( "\n" );
 out.write( "</head>\n\n" );
 out.write( "<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n" );


    // Builds the breadcrumb row: it starts with the current page's name as bold text, then walks
    // up the parent menus, putting a linked cell and a separator image in front of the row for
    // each ancestor. For a chain A > B > current the result is A, separator, B, separator,
    // current.
    StringBuffer menuPath=new StringBuffer();
    StringBuffer pageName=new StringBuffer();
    TopMenu2 tMenu=ctx.getMenu(subMenu);
    IColorScheme cScheme = ctx.getGUIContext().getColorScheme(tMenu.getColorSchemeName());
    menuPath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    pageName.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    pageName.append("<b><font color='#111111'>");
    pageName.append(tMenu.getMainPageName(ctx));
    pageName.append("</font></b></td>");
    while (tMenu.getParentMenu() != null)
    {                   
        tMenu = tMenu.getParentMenu();
        String pagename = "";
        // The top menu shows its own name; intermediate menus show their main page name.
        if (tMenu.getParentMenu() == null) {
            pagename = tMenu.getName();
        } else {
            pagename = tMenu.getMainPageName(ctx);
        }
        // Holds the cells built so far so the new ancestor cell is written in front of them;
        // swapping buffers is how the prepend is done.
        StringBuffer temp = pageName; 
        pageName = new StringBuffer();

        pageName.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        pageName.append(ctx.getPageURL(tMenu.getMainPageId()));
        pageName.append("'>");
        pageName.append("<b><font color='#111111'>");
        pageName.append(pagename);
        pageName.append("</font></b></a></td>");
        pageName.append("<td valign='middle'>" + cScheme.getSeparatorImgTag(ctx) + "</td>");

        pageName.append(temp);
    }
    // The finished table is written into a double-quoted JavaScript string below, which is why the
    // markup built here uses single-quoted attributes.
    menuPath.append(pageName);
    menuPath.append("</tr></table>"); 
 out.write( "\n" );
 out.write( "\n" );
 out.write( "<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n" );
 out.write( "\n" );
 out.write( "<script language='JavaScript'>\n" );
 out.write( "\n" );
 out.write( "var page_bookmark_mylinks_extra = '';\n" );
 out.write( "var page_bookmark_mylinks_title = '';\n" );
 out.write( "var page_bookmark_mylinks_submenu_id = '';\n" );
// For pages with the add flag, hands a JS-escaped link to this page to the left frame's
// LastVisitedModule; each frame on the path top.frames[0].frames[0].frames[0] is null-checked
// first.
if (ctx.getPageAddFlag(subMenu)) {
        String pageHlink = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
           "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + 
           ctx.getPageTitle(subMenu) + "</td></a>";
 out.write( "\n" );
 out.write( "   page_bookmark_mylinks_submenu_id = '" );
out.print( ctx.getPageId(subMenu) );
 out.write( "';\n" );
 out.write( "   var trigoframe = top.frames[0];\n" );
 out.write( "    if (trigoframe != null)\n" );
 out.write( "    {\n" );
 out.write( "        var contentframe = trigoframe.frames[0];\n" );
 out.write( "        if (contentframe != null)\n" );
 out.write( "        {\n" );
 out.write( "           var leftfrm = contentframe.frames[0];\n" );
 out.write( "           if (leftfrm != null\n" );
 out.write( "               && leftfrm.LastVisitedModule != null\n" );
 out.write( "               && leftfrm.LastVisitedModule.instance != null)\n" );
 out.write( "           {\n" );
 out.write( "               leftfrm.LastVisitedModule.instance.addLink('");
out.print( subMenu );
 out.write( "', '");
out.print( StringUtils.escapeForJS(pageHlink) );
 out.write( "');\n" );
 out.write( "           }\n" );
 out.write( "        }\n" );
 out.write( "    }\n" );
}
 out.write( "\n" );
 out.write( "\n" );
 out.write( "if (window.parent)\n" );
 out.write( "{\n" );
 out.write( "    if (window.parent.document.getElementById(\"path_of_active_page\"))\n" );
 out.write( "    {\n" );
 out.write( "        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"" );
out.print( menuPath.toString() );
 out.write( "\";\n" );
 out.write( "    }\n" );
 out.write( "}\n" );
 out.write( "\n" );
 out.write( "</script>\n" );
 out.write( "\n" );
// These hidden fields carry the numeric page id and its string id; they are written outside any
// form.
out.println("<input type=hidden name=pageId value='"+subMenu+"'>");
out.println("<input type=hidden name=pageStr value='"+ctx.getPageId(subMenu)+"'>");

		ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
		ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

		// Reached when the access check above marked the context invalid.
		if (!ctx.isValid()) {
			// user does not have access
			out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning",-1) );
			out.println("You do not have privilege to access this page.<br>");
			out.println(ctx.getGUIContext().getLook().endParagraph());

			// Resets the flag on the session-scoped context so the next page in the session is
			// checked afresh instead of inheriting this denial.
			ctx.setValid(true);
		}
		else
		{
 out.write( "\n" );
 out.write( "\n" );
 out.write( "<script>\n" );
 out.write( "function smartrenderer()\n" );
 out.write( "{\n" );
 // Message texts are escaped before being placed inside double-quoted JavaScript strings.
 out.write( "  this.SYNC_FAIL_JS = \"" );
out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
 out.write( "\";\n" );
 out.write( "  this.ITEM_MODIFIED_JS = \"" );
out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
 out.write( "\";\n" );
 out.write( "  return this;\n" );
 out.write( "}\n" );
 out.write( "\n" );
 out.write( "var  SMARTRENDERER = smartrenderer();\n" );
 out.write( "</script>\n" );
 out.write("\n"); 

		// Only the update and notify actions set this, so only they show the changes-saved
		// message.
		boolean bRedisplayTable = false;
		// UPDATE
		if( null != req.getParameter("update" ) )
		{
			String []nodeList = req.getParameterValues("cb");
			GenSecScuUser su = new GenSecScuUser();

			ctx.getDBContext().useTransaction();

			// Turn off logging for all users (or for the users of the current company).
			su.setLogFlag(0);
			su.setCompanyId(ctx.getCompanyId());
			if (ctx.isAustin()) {
				GenSecScuUserTable.setActivityLoggingForAll(ctx, su);
			}
			else {
				GenSecScuUserTable.setActivityLoggingForCompany(ctx, su);
			}

			// Example of the combined post: a user with cb and nfy_cb checked goes to 0, then 1
			// here, then 1 | 3 = 3 in the notify block; with only nfy_cb checked the user also
			// ends at 3, so both boxes show checked afterwards.
			if (null != nodeList)
			{
				for( int i = 0; i < nodeList.length; i++ )
				{
					su.setLogFlag(1);
					su.setUserId(Checks.checkUserId(nodeList[i]));
					// No row changed for a user raises AustinException, which skips the commit and
					// goes to the error handling in the catch below.
					if (0 == GenSecScuUserTable.setActivityLogging(ctx, su)) {
						throw new AustinException(ctx.getMessage(ResourceList.ADMIN_ERROR_GENERIC_ERROR, null));
					}
				}
			}

			ctx.getDBContext().commit();
			bRedisplayTable = true;
		}

		// NOTIFY
		if( null != req.getParameter("notify") )
		{
			GenSecScuUser su = new GenSecScuUser();
			GenSecScuUser suFind = null;
			String[] nodeList = req.getParameterValues("nfy_cb");

			ctx.getDBContext().useTransaction();

			if (null != nodeList) {
				for (int i = 0; i < nodeList.length; i++ )
				{
					// Users not found are skipped without error.
					suFind = GenSecScuUserTable.getById(ctx, Checks.checkUserId(nodeList[i]));
					if (null != suFind) {
						// OR with 3 sets both low bits and keeps any higher ones; flag 4 becomes
						// 7.
						su.setLogFlag(suFind.getLogFlag() | 3);
						su.setUserId(Checks.checkUserId(nodeList[i]));
						if (0 == GenSecScuUserTable.setActivityLogging(ctx, su)) {
							throw new AustinException(ctx.getMessage(ResourceList.ADMIN_ERROR_GENERIC_ERROR, null));
						}
					}
				}
			}
			ctx.getDBContext().commit();
			bRedisplayTable = true;
		}

		// DELETE
		if( null != req.getParameter( "delete" ) )
		{
			String[] nodeList = req.getParameterValues("del_cb");

			ctx.getDBContext().useTransaction();

			if (null != nodeList) {
				for (int i = 0; i < nodeList.length; i++ )
				{
					// Deletes every activity-log row of each checked user; a user with no rows is
					// not treated as an error.
					GenSecLogUseractivityTable.delByUser(ctx, Checks.checkUserId(nodeList[i]));
				}
			}

			ctx.getDBContext().commit();
		}

		// UPDATE NOTIFY EMAIL
		if( null != req.getParameter("update_emails" ) )
		{
			GenSecScuUser su = new GenSecScuUser();
			String[] nodeList = req.getParameterValues("upd_nfy_cb");

			ctx.getDBContext().useTransaction();

			if (null != nodeList) {
				for( int i = 0; i < nodeList.length; i++ )
				{
					// The text field is looked up by the row's user id, so checked value 42 reads
					// notify_email_42; a missing field is skipped, while an empty one is still
					// stored.
					String sNewNfyEmail = req.getParameter("notify_email_" + Checks.checkUserId(nodeList[i]));

					if (null != sNewNfyEmail) {
						su.setUserId(Checks.checkUserId(nodeList[i]));
						su.setNotifyEmail(sNewNfyEmail);
						if (0 == GenSecScuUserTable.updNotifyEmail(ctx, su)) {
							throw new AustinException(ctx.getMessage(ResourceList.ADMIN_ERROR_GENERIC_ERROR, null));
						}
					}
				}
			}
			ctx.getDBContext().commit();
		}

		if (bRedisplayTable) {
			out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.ACTIVITYLOG_INFO_CHANGES_HAVE_BEEN_SAVED).toString()));
		}
 out.write( "\n" );
 out.write( "\n" );
out.print( ctx.getGUIContext().getLook().startParagraph(subMenu, ctx.getMessage(ResourceList.ACTIVITYLOG_INFO_ACTIVITY_LOG).toString(), -1) );
 out.write( "\n" );
out.print( ctx.getMessage(ResourceList.ACTIVITYLOG_INFO_ACTIVITY_LOG_DESCRIPTION).toString() );
 out.write( "\n" );
out.print( ctx.getGUIContext().getLook().endParagraph() );
 out.write( "\n" );
 out.write( "\n" );
 // The form posts back to this page; the four hidden action fields follow.
 out.write( "<form method=post name=\"frmMain\" action=\"" );
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_ALG_MAIN) );
 out.write( "\" onsubmit=\"return true\">\n" );
 out.write( "<input type=hidden name=update>\n" );
 out.write( "<input type=hidden name=notify>\n" );
 out.write( "<input type=hidden name=delete>\n" );
 out.write( "<input type=hidden name=update_emails>\n" );

	// Defaults to "lastname"; any other value, including "company", selects ordering by company.
	String orderBy = StringUtils.checkString(req.getParameter("order_by"), "lastname");

	int nUserId;
	String[][]                  userCurrentlyActive;
	String                      headerList[];
	String[][]    sql = null;

	// get list of all users that are currently logged in.
	if (ctx.isAustin()) {
		userCurrentlyActive = QueryExec.getLoggedinUsers(ctx);
	}
	else {
		userCurrentlyActive = QueryExec.getLoggedinUsersCompany(ctx, ctx.getCompanyId());
	}
	
	int[] userActiveId = new int[userCurrentlyActive.length];
	
	if (null != userCurrentlyActive && userCurrentlyActive.length > 0) {
		for (int i = 0; i < userCurrentlyActive.length; i++) {
		  userActiveId[i] = Checks.checkUserId(userCurrentlyActive[i][0]);	
		}
	}	

	// get list of all users from our database.
	if (orderBy.equals("lastname")) {
		if (ctx.isAustin()) {
			sql = QueryExec.getAllUserOrderbyLastname(ctx);
		}
		else {
			sql = QueryExec.getCompanyUserOrderbyLastname(ctx, ctx.getCompanyId());
		}
	} else {
		if (ctx.isAustin()) {
			sql = QueryExec.getAllUserOrderbyCompany(ctx);
		}
		else {
			sql = QueryExec.getCompanyUserOrderbyCompany(ctx, ctx.getCompanyId());
		}
	}

	// Eight header cells; the same array is reused afterwards as the cell buffer for each data row
	// passed to addRow.
	headerList = new String[] {
            "",
		"<A HREF='" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_ALG_MAIN) + "?order_by=lastname' TITLE='" + ctx.getMessage(ResourceList.ACTIVITYLOG_INFO_SORT_BY_LAST_NAME).toString() + "'>" + ctx.getMessage(ResourceList.ACTIVITYLOG_INFO_USER).toString() + "</A>",
		"<A HREF='" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_ALG_MAIN) + "?order_by=company' TITLE = '" + ctx.getMessage(ResourceList.ACTIVITYLOG_INFO_SORT_BY_COMPANY_NAME).toString() + "'>" + ctx.getMessage(ResourceList.PERFORMANCE_INFO_COMPANY).toString() + "</A>",
		ctx.getMessage(ResourceList.ACTIVITYLOG_INFO_PAGES_VISITED).toString(),
		"<input type=checkbox name='cbMaster' onclick=javascript:CheckAll(this.form)> " + ctx.getMessage(ResourceList.CONSOLE_INFO_LOG_LABEL).toString(),
		"<input type=checkbox name='notifyMaster' onclick=javascript:CheckNotifyAll(this.form)> " + ctx.getMessage(ResourceList.ACTIVITYLOG_INFO_NOTIFY).toString(),
		"<input type=checkbox name='delMaster' onclick=javascript:CheckDelAll(this.form)> " + ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_DELETE).toString(),
		"<input type=checkbox name='updateNotifyEmailMaster' onclick=javascript:CheckUpdateNotifyEmailAll(this.form)> " + ctx.getMessage(ResourceList.ACTIVITYLOG_INFO_UPDATE_NOTIFICATION_EMAIL).toString()
	};

	// Collects addresses with a semicolon before each one, so two users give ";x;y";
	// EmailUser=Logged adds a user once for each matching logged-in entry, and EmailUser=All adds
	// every listed user.
	String emailList = new String("");
	String emailUser = req.getParameter("EmailUser");
	TableBean tbl = new TableBean(null, ctx, subMenu, ctx.getMessage(ResourceList.ACTIVITYLOG_INFO_USERS_MONITORED).toString(), 9, headerList, null, "");

	if (null != sql && sql.length > 0) {
		for( int i = 0; i < sql.length; i++ ) {
			int nFlags = StringUtils.checkInt(sql[i][2], 0);
			nUserId = Checks.checkUserId(sql[i][0]);
			String sCompany = sql[i][1];

			int col = 0;
		
			// The first cell holds the active image when the user's id is among the logged-in ids,
			// otherwise a blank.
			headerList[col] = " ";
			for (int j = 0; j < userActiveId.length; j++) {
				if (nUserId == userActiveId[j]) {
					headerList[col] = ctx.getImage(ResourceList.COMMON_IMAGE_ACTIVE_BUTTON).toString(-1,-1,"absmiddle");
					if(emailUser != null && emailUser.equalsIgnoreCase("Logged")) {
						emailList = emailList + ";";
						emailList = emailList + sql[i][3];

					}
				}
			}
		
			if(emailUser != null && emailUser.equalsIgnoreCase("All")) {
					emailList = emailList + ";";
					emailList = emailList + sql[i][3];
			}

			col++;
			headerList[ col++ ] = UtilBean.displayUser(ctx, nUserId);
			headerList[ col++ ] = escapeHtmlAttr(StringUtils.checkString(sCompany, ""));
			// Links to this user's session history, full log and log summary; the company name is
			// URL-encoded with the page charset.
			headerList[ col++ ] =
				"<A HREF='" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_LOGIN_HISTORY_VIEW) + "?user_id=" + nUserId + "&company_name=" + URLEncoder.encode(StringUtils.checkString(sCompany, ""), Const.CHARSET_VALUE) +"'>" + ctx.getMessage(ResourceList.ACTIVITYLOG_INFO_SESSIONS).toString() + "</A>, " +
			"<A HREF='" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_ALG_VIEWLOG) + "?user_id=" + nUserId + "'>" + ctx.getMessage(ResourceList.CONSOLE_INFO_LOG_LABEL).toString() + "</A>" +
			", <A HREF='" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_ALG_VIEWLOG) + "?summary=1&user_id=" + nUserId + "'>" + ctx.getMessage(ResourceList.ACTIVITYLOG_INFO_SUMMARY).toString() + "</A>";

			// cb is checked when bit 1 is set, nfy_cb only when both low bits are set: flags 3
			// check both, 1 checks only cb, and 2 checks neither.
			headerList[ col++ ] = "<input type=checkbox name=cb value=" + nUserId + " " + (((nFlags & 1) == 1)?"CHECKED":"") + ">";
			headerList[ col++ ] = "<input type=checkbox name=nfy_cb value=" + nUserId + " " + (((nFlags & 3) == 3)?"CHECKED":"") + ">";
			headerList[ col++ ] = "<input type=checkbox name=del_cb value=" + nUserId + " >";
			// The text field name matches the lookup done by the update-emails block, and the
			// current notification address is escaped before being placed in the single-quoted
			// value.
			headerList[ col++ ] = "<input type=checkbox name=upd_nfy_cb value=" + nUserId + " " + "> &nbsp;" + "<input class=\"form\" type=text name=notify_email_" + nUserId + " value='" + escapeHtmlAttr(StringUtils.checkString(sql[i][4], "")) + "' size=40>";
			tbl.addRow(headerList);
		}
	}

	out.println(tbl.displayTable());
 out.write("\n"); 
 out.write( "\n" );
 out.write("<p>\n"); 
	out.print(UtilBean.getSubmitButton(ctx,
                   ctx.getMap(ResourceList.ADMINISTRATION_MAP_UPDATE_TEXT), "frmMain", true));
 out.write("\n"); 
 out.write("<p>\n"); 

	// Mail goes out only when a recipient list was built and a message parameter came with the
	// post; the subject defaults to an empty string.
	if(!emailList.equals(""))
	{
		String emailMessage = "";
		String emailSubject = "";
		if (null != req.getParameterValues("message")) {
			emailMessage = req.getParameterValues("message")[0];

			if (null != req.getParameterValues("subject")) {
				emailSubject = req.getParameterValues("subject")[0];
			}

			if(EmailNotification.sendNotification(ctx, emailMessage, emailList, emailSubject)) {
				out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.ACTIVITYLOG_INFO_EMAIL_SENT_SUCCESSFULLY).toString()));
			}
			else {
				out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.GENERIC_ERROR_ERROR_SENDING_EMAIL).toString()));
			}
		}
	}
 out.write( "\n" );
 out.write( "\n" );
 out.write( "\n" );
 
		// The recipient radios have no default selection, so with neither picked EmailUser is
		// absent, no list is built and nothing is sent.
		String[] tmp1 = { "", "" };
		tbl = new TableBean(req, ctx, subMenu, ctx.getMessage(ResourceList.ACTIVITYLOG_INFO_NOTIFY_USERS).toString(), 2, null, tmp1, "");
		String[] tmp2 = new String[2];
		String[] style = { "nowrap", "" };
		tmp2[0] = ctx.getMessage(ResourceList.ACTIVITYLOG_INFO_SUBJECT).toString();
		tmp2[1] = "<input class=\"form\" type=text name=subject size=64 maxlength=256>";
		tbl.addRow(tmp2, style);

		String tmp[] = new String[2];
		int colSpan[] = { 1, 2 };
		tmp[0] = ctx.getMessage(ResourceList.QUEUE_INFO_MESSAGE).toString();
		tmp[1] = "<textarea name=message cols=50 rows=10 wrap=soft></textarea>";
		tbl.addRow(tmp, colSpan);
		
		String[] tmp3 = new String[2];
		int colSpan3[] = { 1, 2 };
		tmp3[0] = "<input type=radio name=EmailUser value=All>";
		tmp3[1] = ctx.getMessage(ResourceList.ACTIVITYLOG_INFO_SEND_MESSAGE_TO_ALL_USERS).toString();
		tbl.addRow(tmp3, colSpan3);

		String[] tmp4 = new String[2];
		int colSpan4[] = { 1, 2 };
		tmp4[0] = "<input type=radio name=EmailUser value=Logged>";
		tmp4[1] = ctx.getMessage(ResourceList.ACTIVITYLOG_INFO_SEND_MESSAGE_TO_CURRENT_USERS).toString();
		tbl.addRow(tmp4, colSpan4);

		out.println(tbl.displayTable());
 out.write( "\n" );
 out.write( "\n" );
 out.write( "</form>\n" );
 out.write( "\n" );
// The Send button sits outside frmMain and posts it through do_submit after the confirmation
// prompt.
out.print( UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.COMMON_MAP_SEND), "onclick='do_submit(); return false'", true) );
 out.write( "\n" );
 out.write( "\n" );
out.print( TableBean.displayForm(ctx, req, subMenu) );
 out.write( "\n" );
 out.write( "\n" );
 out.write("\n"); 
 out.write("\n"); 
 out.write("\n"); 
 out.write("\n\n\n<!-- start footer -->\n\n"); 
 }
 // Closes the body segment on both branches, the warning and the full page.
 ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
 out.write( "\n" );
 out.write( "\n" );
 out.write( "<script>\n" );
 out.write( "if (null != initialTime)\n" );
 out.write( "{\n" );
 // Client time is the gap between initialTime and the moment this script runs in the browser.
 out.write( "  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n" );
 out.write( "}\n" );

// Failures while stopping the timer or recording the time are only printed, so the footer still
// renders.
try
{
	timer.stop();
	out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
	AustinPerformance.update(subMenu, timer.getDiff());
}
catch(Throwable t)
{
	t.printStackTrace();
}

 out.write( "\n" );
 out.write( "// alert(sPerformance);\n" );
 out.write( "</script>\n" );
 out.write( "\n" );
out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));
 out.write( "       \n" );
 out.write( "\n" );
 out.write( "</body>\n" );
 out.write( "</html>\n" );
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
 
	    } catch(Throwable t) {
		// either the error-page redirect or, if enabled, the stack trace is written
		String sError = "<script language=\"JavaScript\">\n" +
			    "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
			    "</script>\n";

		try {
                    if( !(t instanceof AustinException))
                    {
                        Logger.getLogger("jsp.footer").error("Not an AustinException", t);
                    }

                String txt = Configuration.getValue("exception_visible",""); 
                // Only when exception_visible is "true" and the user is an Austin user is the
                // redirect replaced by the stack trace shown as an error; failures while doing
                // this are ignored and sError is written in any case.
                if( "true".equals(txt) && ctx.isAustin())
                {
                    CharArrayWriter caw = new CharArrayWriter(1000);
                    PrintWriter pw = new PrintWriter(caw);
                    t.printStackTrace(pw);
                    sError = UtilBean.showError(ctx, caw.toString());
                    pw.close();
                }
            }
            catch (Throwable t2)
            {
            }
            finally
            {
                out.println(sError);
            }
	    } finally {
            // Cleans up the request's database work, closes the page segment, then dumps the
            // performance log in a transaction of its own; on failure it rolls back and logs, and
            // cleanUp runs again in every case.
            try {
                ctx.getDBContext().cleanUp();
                ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

                ctx.getDBContext().useTransaction();
                ctx.getPerfLog().dump();
                ctx.getDBContext().commit();
            } catch (Throwable t) {
                ctx.getDBContext().rollback();
                t.printStackTrace();
                Logger.getLogger("jsp.footer").error("Performance: rollback", t);
            } finally {
                ctx.getDBContext().cleanUp();
            }

        // Pairs with FuzaoThread.registerJSP and runs whether the page succeeded or failed.
        FuzaoThread.unregisterThread();
	    }

// A forward URL left on the GUI context is followed after the page work; its parameters become a
// query string, so {a=1, b=2} gives ?a=1&b=2, in HashMap iteration order.
if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
{
    StringBuffer strBuf = new StringBuffer("");

    HashMap    ForwardParams = ctx.getGUIContext().getJSPForwardParams();

    if ( null != ForwardParams && ForwardParams.size() > 0 ) {
        Set set = ForwardParams.entrySet();
        int counter = 0;
        for (Iterator i = set.iterator(); i.hasNext(); counter++) {
            Map.Entry entry = (Map.Entry)i.next();
            String paramName = (String)entry.getKey();
            String paramValue = (String)entry.getValue();
 			if ( counter == 0 ) {
                strBuf.append( "?" + paramName + "=" + paramValue + "" );
            }
            else {
            	strBuf.append( "&" + paramName + "=" + paramValue + "" );
			}	
        }
    }
    // Each UTF-8 byte of the query string becomes one ISO-8859-1 character, so a two-byte
    // character becomes two characters.
    String jspForwardUrl = ctx.getGUIContext().getJSPForwardURL() + (new String(strBuf.toString().getBytes("UTF-8"),"ISO8859-1"));
    // Cleared before forwarding so the target page does not forward again; out.clear then discards
    // this page's buffered output.
    ctx.getGUIContext().setJSPForwardURL(null);
    out.clear();
    pageContext.forward(jspForwardUrl);
    return;
}

 out.write( "\n" );
 out.write( "\n" );
 out.write( "\n" );
 
	} catch (Throwable t) {
	    // Any failure escaping the inner handling clears buffered output and hands the Throwable
	    // to the container's page exception handling.
	    out = _jspx_out;
	    if (out != null && out.getBufferSize() != 0)
		out.clearBuffer();
	    if (pageContext != null) pageContext.handlePageException(t);
	} finally {
	    while (!_jspx_tagstack.empty()) {
		((Tag)_jspx_tagstack.pop()).release();
	    }
	    // Releases the page context obtained at the start, whether the page forwarded, completed
	    // or failed.
	    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
	}
    }
}
