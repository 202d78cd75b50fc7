/*
 * Renders the lookup-table listing page for each HTTP request. It takes the context from the
 * session, or creates it there, and forwards to the login page when the security context is not
 * valid. It then checks the page's view right, logs the visit and writes the HTML head, the
 * session-timeout scripts, the breadcrumb path and the body. The body lets a LookupTableConsole
 * draw the table and adds buttons, hidden forms and JavaScript that submit the new, search, delete
 * and browse actions. Errors in the body become a client-side redirect to an error page, and a
 * finally block cleans up the database context and records timings. If the GUI context then holds
 * a forward URL, the request is forwarded there.
 */
package cynetra;

import com.ibm.ccd.console.interfaces.IConsole;
import com.ibm.ccd.console.lookupTable.LookupTableConsole;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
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
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;
import common.web.webactions.gen.BrowseLookupTableWA;
import common.web.webactions.gen.LookupTableDeleteWA;
import common.web.webactions.gen.LookupTableNewWA;
import common.web.webactions.gen.ViewSpecWA;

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
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * Page LKP_MAIN.
 */

public class lkp_main extends HttpJspBase {

	/**
	 * Page key used for every context lookup below (URL, page id, title, rights, menu, activity
	 * log and performance entry). It is static, so every request to this page shares it.
	 */
	static int subMenu = ResourceList.PAGE_OBJ_LKP_MAIN;

	/**
	 * Action type that the search button's onClick passes to submit_action_form_obg. do_submit_obg
	 * compares it again to decide whether the form goes to the full search page.
	 */
	static String sSEARCH = "search_lkp";

/**
 * Has no body; the guarded block at the start of _jspService makes sure it is called at most once
 * per class load.
 */
public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
}

/**
 * Static flag checked before and after taking the lock, so _jspx_init is skipped without locking
 * once it has run.
 */
private static boolean _jspx_inited = false;
/**
 * Everything runs inside one outer try, so any Throwable reaches handlePageException and the page
 * context is always released in the outer finally.
 */
public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    javax.servlet.http.HttpSession session = null;
    JspWriter out = null;
    Stack tagStack = new Stack();


    try {
        // The second check inside the synchronized block stops two first requests that raced past
        // the outer check from both running the init.
        if (!_jspx_inited) {
            synchronized (this) {
                if (!_jspx_inited) {
                    _jspx_init();
                    _jspx_inited = true;
                }
            }
        }
        _jspxFactory = JspFactory.getDefaultFactory();
        // This content type is replaced below with Const.CHARSET_VALUE; that works because nothing
        // has been sent to the client yet.
        response.setContentType("text/html;charset=ISO-8859-1");
        // The arguments ask for a session, an 8192-character buffer and auto-flush. Later
        // out.clear() calls before forwarding can only discard output that is still in this
        // buffer.
        pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
        // Both results are discarded; the calls have no effect on the page output.
        pageContext.getServletContext();
        pageContext.getServletConfig();
        session = pageContext.getSession();
        out = pageContext.getOut();

    out.write("<!--\n" +
"-- Acme Confidential\n" +
"-- OCO Source Materials\n" +
"-- 5724-I68.\n" +
"-- (C) Copyright Acme Ltd. 2000, 2004 - All Rights Reserved.\n" +
"-- US Government Users Restricted Rights - Use, duplication or disclosure\n" +
"-- restricted by GSA ADP Schedule Contract with Acme Ltd.\n" +
"-->\n" +
"\n" +
"");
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
    // These three headers stop the browser and proxies from reusing a cached copy, so each visit
    // shows the current list of lookup tables.
    response.setHeader("Pragma","no-cache");
    response.setHeader("Expires","-1");
    response.setHeader("Cache-Control", "no-cache");
    out.write("\n\n");
    out.write("\n\n");
String sContentType = Const.CHARSET_VALUE;
response.setContentType("text/html; charset=" + sContentType);

    out.write('\n');

	// the context lives in the session, create it on first use
	AustinContext ctx = null;
	// Locking the session makes lookup-then-create atomic, so parallel requests from one session
	// cannot each build a context and overwrite each other's attribute.
	synchronized(session)
	{
      ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
      if (ctx == null){
        try {
          // Both failure branches throw, and the outer catch passes the exception to
          // handlePageException, so no page is rendered without a context.
          ctx = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
        } catch (ClassNotFoundException exc) {
          throw new InstantiationException(exc.getMessage());
        } catch (Exception exc) {
          throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
        }
        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
      }
	}

    out.write('\n');

	// All request parameters below are read through this wrapper rather than the raw request.
	FuzaoRequest wrapped_request = new FuzaoRequest(request);

	// A non-null trigo_login parameter means login data came with this request, so the context is
	// first initialised from it.
	String sLogin = StringUtils.checkString(wrapped_request.getParameter("trigo_login"), null);
	if (sLogin != null) {
		ctx.initializeContextFromRequest(wrapped_request);
    }


	// Login section
        // Make sure client is logged in
        ISecurityAuthenticationHandler iSAH = ((AustinContext)ctx).getSecurityContext();
        // When the session is not authenticated, the URL is saved only for the secure invoker page
        // or when login data was sent. Otherwise null is stored, which clears any earlier target
        // so the login page does not forward somewhere stale.
        if (! iSAH.isValid()) {
		String s;
		//save current url for further forward
		if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || sLogin != null)
		{
			s = wrapped_request.getRequestURI() + "?" + wrapped_request.getQueryString();
		}
		else
		{
			s = null;
		}
		((AustinContext) ctx).getGUIContext().setJSPForwardURL(s);

    out.write("\n");
                // Forwarding needs an uncommitted response, so the output written so far is
                // dropped from the buffer. The return skips the whole page, including the cleanup
                // finally below, which has not been entered yet.
                out.clear();
                pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
                return;
        }


	try
	{
	// Paired with FuzaoThread.unregisterThread in the finally block at the end of the page.
	FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

		// The reset drops entries from earlier requests in this session, so the dump in the
		// finally block holds only this page's timings. The "Page::" begin is closed there as
		// well.
		ctx.getPerfLog().reset();
		ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

	// Security check: the page is refused when the view right is missing (except for the
	// always open pages) or when it is an Austin-only page; help pages are never refused
	boolean bNoAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
			&& subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
			&& !((ISecurityAccessHandler) iSAH).hasAccess(
			ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")
			)
			&& subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
			&& subMenu != ResourceList.PAGE_OBJ_RENDERER
			&& subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
			&& subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
	// A page flagged as Austin-only is refused to any user for whom ctx.isAustin() is false,
	// whatever rights they hold. bNoAccess is true only when the page is outside the listed exempt
	// pages and the user lacks the action "<pageId>__view".
	boolean bAustinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
	// indexOf("HELP_") != 0 means the page id does not start with HELP_, so help pages are never
	// marked invalid. Marking the context invalid does not stop rendering: the header is still
	// written and the body becomes a warning.
	if ((bNoAccess || bAustinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
			ctx.setValid(false);
	}
	// save current context
	ctx.getGUIContext().setCurrentSubMenu(subMenu);
	// Kept for the activity log, which records this company instead of the user's own when the
	// user is an Austin user.
	int companyId = ctx.getCompanyId();


    out.write("\n\n");
    out.write("\n");
    out.write("\n");
    out.write("<!-- \n" +
"-- Acme Confidential\n" +
"-- OCO Source Materials\n" +
"-- 5724-I68.\n" +
"-- (C) Copyright Acme Ltd. 2000, 2004 - All Rights Reserved.\n" +
"-- US Government Users Restricted Rights - Use, duplication or disclosure \n" +
"-- restricted by GSA ADP Schedule Contract with Acme Ltd.\n" +
"--> \n" +
"");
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

    out.write('\n');
    out.write('\n');

	// Stays empty unless GB18030_enabled is "on" (the default is "off"). In that case a fixed
	// font-family style is inserted into the popup table cell written by the script below.
	String sFont = "";
	//GB18030 support
	String sGB18030 = Configuration.getValue("GB18030_enabled", "off");
	if (sGB18030.equals("on")) {
		sFont = "style=\"font-family:宋体-18030\"";
	}

    out.write("\n");
    out.write("\n");
    // initialTime is the browser's clock at page start; the footer script subtracts it to report
    // client-side render time.
    out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");
    out.write("\n");
    out.write("\n<script language=\"JavaScript\">\n");
    out.write("    var pagectx = new Object();\n");
    out.write("    // i18n_begin by asmith, 2004-07-12\n");
    // show(obj) writes the selected option's text into a browser popup, shows it once with zero
    // width to read its real scrollWidth, hides it, and shows it again at the mouse offset with
    // that width.
    out.write("    var oPopup = window.createPopup();\n");
    out.write("function show(obj)\n");
    out.write("{   \n");
    out.write("    \n");
    out.write("    var display='<table><tr><td nowrap ");
    out.print(sFont);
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
    out.write("</script>\n");
    out.write("\n");
    out.write("\n");
    out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");
	// Server-side timer for the performance footer. It starts here, so the login and security
	// steps above are not part of the reported server time.
	AustinTimer timerPage=new AustinTimer();
	// to have the ability getting locale via URL
	String sLocale;
	// The locale is split on underscores, and StringTokenizer skips empty tokens. So "de_CH" gives
	// ("de","CH",""), "en" gives ("en","",""), "en__V" gives country "V", and any fourth token is
	// ignored.
	if ( null != (sLocale = wrapped_request.getParameter("locale")))
	{
		String lang = "";
		String country = "";
		String variant = "";
		StringTokenizer st = new StringTokenizer(sLocale,"_");
		if (st.hasMoreTokens()) {
			lang = st.nextToken();
			if (st.hasMoreTokens()) {
				country = st.nextToken();
				if (st.hasMoreTokens()) {
					variant = st.nextToken();
				}
			}
		}
		ctx.getLocaleContext().setLocale(new Locale(lang,country,variant));
	}

	//log the link
	int iFlag = ((IUserData)iSAH).getLogFlag();
	if ((1 & iFlag) == 1) {	//1st bit is on - log link
		int userId = ((IUserData)iSAH).getUserId();
		// Austin users are logged under the company held in the context; every other user is
		// logged under their own company.
		int logCompanyId = ctx.isAustin() ? companyId
				: ((IUserData)iSAH).getCompanyId();
		GenSecLogUseractivity la = new GenSecLogUseractivity(
				userId, logCompanyId, subMenu, new Date());
		GenSecLogUseractivityTable.insert(ctx, la);
	}

	ctx.getLocalContext().setPage(subMenu);

	ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));


	// A display_look parameter rebuilds the look here, before its style sheet is printed in the
	// head, so the new look already applies to this response.
	String sDL=wrapped_request.getParameter("display_look");
	if (null != sDL) {
			ctx.getGUIContext().buildLook(sDL);
	}

    out.write('\n');
    out.write('\n');
    out.write("<html ");
    // The locale checked here already includes any change made by the locale parameter above, so
    // ?locale= also switches the page direction.
    if ( LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) { 
    out.write(" dir=\"RTL\" ");
     } 
    out.write(">\n");
    out.write("<head>\n");
    out.write("<title>");
    out.print( Tools.displayTitle(ctx, subMenu));
    out.write("</title>\n");
    out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
    out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
    out.print( Const.CHARSET_VALUE);
    out.write("\">\n");
    out.write("\n");
    out.print( UtilBean.getHeadFont());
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
    out.write("\n");
    out.write("\n");
//now show style sheet information
    out.write("\n\n");
    out.print( ctx.getGUIContext().getLook().getStyleSheet());
    out.write("\n\n");
    out.print( UtilBean.getAppFont(ctx));
    out.write("\n\n");

	int i_max_inactive_interval; // in seconds
	int warnInterval ; // in seconds
	// the timeout question pops up one sixth of the interval before timing out
	i_max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30*60);
	warnInterval = i_max_inactive_interval/6;

    out.write("\n");
    out.write("<script language=\"JavaScript\">\n");
    out.write("\n\n");
    out.write("    setLastPostTime();\n");
    // If enough time has passed since the last post, the script asks the user and, on
    // confirmation, submits the reset form to /blank.jsp to keep the server session alive, then
    // re-arms itself. Otherwise it re-arms for the remaining time only.
    out.write("    function resetTrigoSessionIE4()\n");
    out.write("    {\n");
    out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
    out.write("        if (timeSinceLastPost >= ");
    out.print( (i_max_inactive_interval-warnInterval)*1000);
    out.write(")\n");
    out.write("        {\n");
    out.write("            if (window.confirm(\"");
    out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { (warnInterval/60) + ""
  }  ) );
    out.write("\"))\n");
    out.write("            {\n");
    out.write("                var f = document.reset_session_form;\n");
    out.write("                f.submit();\n");
    out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (i_max_inactive_interval-warnInterval)*1000);
    out.write(");\n");
    out.write("            }\n");
    out.write("        }\n");
    out.write("        else\n");
    out.write("        {\n");
    out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (i_max_inactive_interval-warnInterval)*1000);
    out.write("-timeSinceLastPost);\n");
    out.write("        }\n");
    out.write("    }\n");
    out.write("\n");
    // For browsers without IE4, the reset form and its confirm script are written into a small
    // popup window. The confirmation there submits the form and re-arms the timer on the opener.
    out.write("    function resetTrigoSessionPopup(a) {\n");
    out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
    out.write("        if (timeSinceLastPost >= ");
    out.print( (i_max_inactive_interval-warnInterval)*1000);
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
    out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { (warnInterval/60) + ""
  }  ) );
    out.write("\"))');\n");
    out.write("            reset_session_window.document.writeln('    {');\n");
    out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
    out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (i_max_inactive_interval-warnInterval)*1000);
    out.write(");');\n");
    out.write("            reset_session_window.document.writeln('    }');\n");
    out.write("            reset_session_window.document.writeln('<\\/script>');\n");
    out.write("            reset_session_window.document.writeln('</body></html>');\n");
    out.write("            reset_session_window.close();\n");
    out.write("        }\n");
    out.write("        else\n");
    out.write("        {\n");
    out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (i_max_inactive_interval-warnInterval)*1000);
    out.write("-timeSinceLastPost);\n");
    out.write("        }\n");
    out.write("    }\n");
    out.write("\n");
    // The IE4 branch points the reset form at a zero-size hidden iframe, so submitting it does not
    // navigate away from this page.
    out.write("    if (IE4)\n");
    out.write("    {\n");
    out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
    out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
    out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
    out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (i_max_inactive_interval-warnInterval)*1000);
    out.write(");\n");
    out.write("    }\n");
    out.write("    else\n");
    out.write("    {\n");
    out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (i_max_inactive_interval-warnInterval)*1000);
    out.write(");\n");
    out.write("    }\n");
    out.write("</script>\n");
    out.write("\n");
    out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n");
    out.write("\n");
    out.print( UtilBean.getToolbarPos(ctx));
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


// path of the active page, from the top menu down to this page
StringBuffer pagePathHTML = new StringBuffer();
// Holds the cells built so far; each loop step wraps it, placing the parent's cell in front.
StringBuffer sbTemp = new StringBuffer();

TopMenu2 menu = (TopMenu2) (((AustinContext)ctx).getMenu(subMenu));
// The colour scheme is taken from this page's own menu before the loop below moves menu up to its
// parents; it supplies the separator image between cells.
IColorScheme colorScheme = ((AustinContext)ctx).getGUIContext().getColorScheme(menu.getColorSchemeName());


//Start table html
pagePathHTML.append("<table cellspacing=0 cellpadding=1 border=0> ");
pagePathHTML.append("<tr> ");


// The current page's cell is plain bold text without a link and gets width 100%, so it takes up
// the rest of the row.
sbTemp.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
sbTemp.append("<b><font color='#111111'>");
sbTemp.append(menu.getMainPageName(ctx));
sbTemp.append("</font></b></td>");


//Add table cells
while (menu.getParentMenu() != null ) 
{
	menu = (TopMenu2)menu.getParentMenu();
	String sNameMenu = null == menu.getParentMenu() ? menu.getName() : menu.getMainPageName(ctx);
	StringBuffer tempBuffer = sbTemp;
	sbTemp = new StringBuffer();
	
	sbTemp.append("<td valign='middle' nowrap style='font-size:7pt'>");
	sbTemp.append("<a target=rightframe href='");
	sbTemp.append(ctx.getPageURL(menu.getMainPageId() ));
	sbTemp.append("'>");
	sbTemp.append("<b><font color='#111111'>");
	sbTemp.append(sNameMenu);
	sbTemp.append("</font></b></a></td>");
	sbTemp.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
	sbTemp.append(tempBuffer);
}


pagePathHTML.append(sbTemp);
pagePathHTML.append("</tr></table>");



    out.write("\n");
    out.write("\n");
    out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n");
    out.write("\n");
    out.write("<script language='JavaScript'>\n");
    out.write("\n");
    out.write("var page_bookmark_mylinks_extra = '';\n");
    out.write("var page_bookmark_mylinks_title = '';\n");
    out.write("var page_bookmark_mylinks_submenu_id = '';\n");

	// bookmark page support, add the page to the last visited links
	if (ctx.getPageAddFlag(subMenu)) {
	String sLink = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">"
		+ "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
		+ ctx.getPageTitle(subMenu) + "</td>"
		+ "</a>";


    out.write("\n   page_bookmark_mylinks_submenu_id = '");
    out.print( ctx.getPageId(subMenu));
    out.write("';\n");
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
    out.print( subMenu);
    out.write("', '");
    // The link HTML contains double quotes, so it is escaped before being placed inside the
    // single-quoted JavaScript argument.
    out.print( StringUtils.escapeForJS(sLink));
    out.write("');\n");
    out.write("           }\n");
    out.write("        }\n");
    out.write("    }\n");
    } 

    out.write("\n\n");
    out.write("if (window.parent)\n");
    out.write("{\n");
    out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
    out.write("    {\n");
    // The breadcrumb goes into the parent document's path_of_active_page element when it exists.
    // Its literal HTML uses only single quotes, so it can sit inside this double-quoted JavaScript
    // string.
    out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
    out.print(pagePathHTML.toString());
    out.write("\";\n");
    out.write("    }\n");
    out.write("}\n");
    out.write("\n");
    out.write("</script>\n");
    out.write("\n");
    out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
    out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

	// The header timing ends here and the body timing starts; the body timing is ended after the
	// branch below, whichever way it goes.
	ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
	ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));


	// The warning replaces the whole page body. The flag is reset afterwards because the context
	// lives in the session, and the next page would otherwise start out invalid.
	if (!ctx.isValid())
		{
		out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
		out.println("You do not have privilege to access this page.<br>");
		out.println(ctx.getGUIContext().getLook().endParagraph());
		ctx.setValid(true);
		}

	else {

   // begin of page code

    out.write("\n\n");
    // Localized messages are escaped for JavaScript and kept on the SMARTRENDERER object for
    // client-side scripts.
    out.write("<script>\n");
    out.write("function smartrenderer()\n");
    out.write("{\n");
    out.write("  this.SYNC_FAIL_JS = \"");
    out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
    out.write("\";\n");
    out.write("  this.ITEM_MODIFIED_JS = \"");
    out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
    out.write("\";\n");
	out.write("  return this;\n");
    out.write("}\n");
    out.write("\n");
    out.write("var  SMARTRENDERER = smartrenderer();\n");
    out.write("</script>\n");


    out.write('\n');
    out.write('\n');
    out.write('\n');

    // The console writes straight to out. The back-link and ctg_id hidden fields are written
    // between startTableForm and endTableForm, so they end up inside the form the console opens,
    // where do_submit_obg reads f.ctg_id and f.sBackLink.
    IConsole console = new LookupTableConsole(ctx, wrapped_request, out, subMenu);
    console.startTableForm(true);

    console.display();
    BackLink backlinkHandler = new BackLink(wrapped_request);

    out.write(backlinkHandler.getIntoForm());
    out.write("\n\n");
    out.write("    <input type=\"hidden\" name=\"ctg_id\">\n");
    out.write("    <input type=\"hidden\" name=\"ctg_version\" value='");
    out.print( 999999999);
    out.write("'>\n");
    out.write("\n");

    console.endTableForm();

	// The buttons are added in order: back, new, then search and delete. getTotalRows is read
	// after display(), and search and delete are offered only when at least one row was listed.
	ButtonList bl = new ButtonList();
	bl.addButton(ctx, backlinkHandler);

	bl.addButton(new LookupTableNewWA(ctx).getSubmit(true));

	// search and delete need an existing lookup table
	if (console.getTotalRows() > 0)
	{

		bl.addButton(UtilBean.getSubmitButtonJS(ctx,ctx.getImage(ResourceList.COMMON_IMAGE_SEARCH_BUTTON)
                                                ,ctx.getMessage(ResourceList.LOOKUP_INFO_SEARCH_LOOKUP_TABLE).toString()
                                                ,"onClick='submit_action_form_obg(\"" + sSEARCH + "\"); return false'"
                                                ,true,ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_SEARCH).toString()));
       	bl.addButton(UtilBean.getSubmitButtonJS(ctx,ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG)
                                                ,ctx.getMessage(ResourceList.LOOKUP_INFO_DELETE_LOOKUP_TABLE).toString()
                                                ,"onClick='checked_delete_lkp(); return false'"
                                                ,true,ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_DELETE).toString()));
    }


    // A back link to this page, carrying the console's title and parameters, is handed to every
    // web-action form below, so those actions can lead back here.
    BackLink backLinkHandler2 = backlinkHandler.addNewLink(Tools.getURL(ctx, subMenu), console.getTitle(), 
																			console.getBackLinkParameters());
    
    // The scroller is built from the button list before the list itself is printed.
    out.println(ctx.getGUIContext().getLook().getScroller(subMenu, bl));
    out.println(bl);
    out.write("\n\n");
    // Each call writes a hidden form plus the JavaScript that submits it; checked_delete_lkp below
    // calls lookuptabledelete_webaction with lookuptabledelete_webaction_form.
    out.print(  ViewSpecWA.getFormAndJS(ctx, backLinkHandler2));
    out.write('\n');
    out.print(  LookupTableDeleteWA.getFormAndJS(ctx, backLinkHandler2));
    out.write('\n');
    out.print(  LookupTableNewWA.getFormAndJS(ctx, backLinkHandler2));
    out.write('\n');
    out.print( BrowseLookupTableWA.getFormAndJS(ctx, backLinkHandler2));
    out.write("\n");
    out.write("\n");
    out.write("<script language=\"JavaScript\">\n");
    out.write("\n");
    // A delete needs a selected radio button whose value is not -1, plus a confirmation. Otherwise
    // it returns false without submitting.
    out.write("function checked_delete_lkp()\n");
    out.write("{\n");
    out.write("    var f = document.table_bean_form;\n");
    out.write("    // check button\n");
    out.write("    var id = get_selected_radio(f.radio_lkp_id)\n");
    out.write("    if (null == id || id.value == -1)\n");
    out.write("    {\n");
    out.write("        showError(\"");
    out.print( ctx.getMessage(ResourceList.LOOKUP_INFO_SELECT_LOOKUP_FOR_DELETE).toString());
    out.write("\");\n");
    out.write("        return false;\n");
    out.write("    }\n");
    out.write("\n");
    out.write("    if (!confirm(\"");
    out.print( ctx.getMessage(ResourceList.LOOKUP_INFO_CONFIRM_DELETE_LOOKUP_TABLE).toString() );
    out.write("\"))\n");
    out.write("    {\n");
    out.write("        return false;\n");
    out.write("    }\n");
    out.write("    else\n");
    out.write("    {\n");
    out.write("        lookuptabledelete_webaction(lookuptabledelete_webaction_form, id.value);\n");
    out.write("        return true;\n");
    out.write("    }\n");
    out.write("}\n");
    out.write("\n");
    // Shows an error and stops when no radio button is selected; otherwise passes the selected id
    // on.
    out.write("function submit_action_form_obg(type)\n");
    out.write("{\n");
    out.write("    var f = document.table_bean_form;\n");
    out.write("    var sel_radio = get_selected_radio(f.radio_lkp_id);\n");
    out.write("\n");
    out.write("    if (sel_radio == null)\n");
    out.write("    {\n");
    out.write("        showError(\"");
    out.print( ctx.getMessage(ResourceList.LOOKUP_INFO_SELECT_LOOKUP_TABLE).toString());
    out.write("\");\n");
    out.write("        return;\n");
    out.write("    }\n");
    out.write("\n");
    out.write("    do_submit_obg(type, sel_radio.value);\n");
    out.write("}\n");
    out.write("\n");
    // The back link's first @CTG_ID@ placeholder is replaced with the encoded id; for id 42 it
    // becomes encodeForBackLink(42). Only the search type changes the form's action, to the full
    // search page; other types submit to the form's existing action.
    out.write("function do_submit_obg(type, lkp_id)\n");
    out.write("{\n");
    out.write("    var f = document.table_bean_form;\n");
    out.write("    f.doit.value = '';\n");
    out.write("    f.ctg_id.value = lkp_id;\n");
    out.write("    f.");
    out.print( "sBackLink" );
    out.write(".value = f.");
    out.print( "sBackLink" );
    out.write(".value.replace(\"@CTG_ID@\", encodeForBackLink(lkp_id));\n");
	out.write("\n");
    out.write("    if (type == '");
    out.print( sSEARCH);
    out.write("')\n");
    out.write("    {\n");
    out.write("        f.action = '");
    out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_FULL_SEARCH));
    out.write("';\n");
    out.write("    }\n");
    out.write("    f.submit();\n");
    out.write("}\n");
    out.write("\n");
    // Submits the selected id in sch_id to the schedule popup page through the form written just
    // below.
    out.write("function submit_schedule_information_form(id)\n");
    out.write("{\n");
    out.write("    var f = document.schedule_information_form;\n");
    out.write("    f.sch_id.value = id;\n");
    out.write("    f.submit();\n");
    out.write("    return true;\n");
    out.write("}\n");
    out.write("\n");
    out.write("</script>\n");
    out.write("\n");
    out.write("<form method=post name=schedule_information_form action='");
    out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_SCHEDULE_POPUP));
    out.write(" '>\n");
    out.write("    <input type=hidden name=sch_id>\n");
    out.write("    ");
    out.print(backlinkHandler.getIntoForm());
    out.write("\n");
    out.write("</form>\n");
    out.write("\n");

// Call DisplayForm method to display the table
	out.print( TableBean.displayForm(ctx, wrapped_request, subMenu));

    out.write("\n\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n\n\n<!-- start footer -->\n\n");

} //end of security-pass testing

	// Reached for both the warning and the normal body, so every body timing started above is
	// closed.
	ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
    out.write("\n");
    out.write("\n");
    out.write("<script>\n");
    // sPerformance starts with the client time; the server time printed below is appended to it.
    out.write("if (null != initialTime)\n");
    out.write("{\n");
    out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
    out.write("}\n");

	// A failure to stop or record the timer is only printed, so the closing script and bottom row
	// are still written.
	try {
		timerPage.stop();
		out.println("sPerformance += \"[Server (ms): " + timerPage.getDiff() + "]\";");
		AustinPerformance.update(subMenu, timerPage.getDiff());
	} catch (Throwable tex) {	//error is only printed
		tex.printStackTrace();
	}

    out.write("\n");
    out.write("// alert(sPerformance);\n");
    out.write("</script>\n");
    out.write("\n");

    // The bottom row is written for every page that got past the security check, whether it showed
    // the warning or the full body.
    out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));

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


}	// for the normal page invoking
catch (Throwable ex) {
	// By default the error is reported by a script that redirects the top window to the static
	// error page. A script is used because part of the page may already have been sent, so a
	// server forward is no longer possible.
	String sContextForward  = "<script language=\"JavaScript\">\n"
		+ "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
		+ "</script>\n";
	try {
		// Exceptions that are not AustinException are logged under "jsp.footer" before being
		// reported.
		if (! (ex instanceof AustinException)) {
				Logger.getLogger("jsp.footer").error("Not an AustinException", ex);
		}
		// the stack trace is shown instead of the redirect only when configured and for Austin users
		if ("true".equals(Configuration.getValue("exception_visible", ""))
			&& ctx.isAustin())
		{
       CharArrayWriter cw = new CharArrayWriter(1000);
       PrintWriter pw = new PrintWriter(cw);
       ex.printStackTrace(pw);
       String sAustinError = cw.toString();
		sContextForward = UtilBean.showError(ctx, sAustinError);
		pw.close();
		}
	}
	//errors while reporting are ignored, the page still gets some output
	catch (Throwable th)
	{
	} finally {
		// Whatever went wrong while building the report, either the redirect script or the
		// stack-trace output is still printed.
		out.println(sContextForward);
	}
} finally {
	// Order matters here: the database context is cleaned, the page timing is ended, and the
	// performance dump then runs inside a new transaction. That transaction is committed, or
	// rolled back and logged if any step throws, and the context is cleaned again either way.
	try{
	ctx.getDBContext().cleanUp();
	ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
	ctx.getDBContext().useTransaction();
	ctx.getPerfLog().dump();
	ctx.getDBContext().commit();
	}catch(Throwable tex)
	{
		ctx.getDBContext().rollback();
		tex.printStackTrace();
		Logger.getLogger("jsp.footer").error("Performance: rollback", tex);
	}
	finally
	{
		ctx.getDBContext().cleanUp();
	}

	// Undoes registerJSP from the start of the page; it also runs when the body threw.
	FuzaoThread.unregisterThread();
}

// forward to the page requested by the context, with its parameters
if (ctx == null || ctx.getGUIContext() == null || (!ctx.getGUIContext().isJSPForwardSet()) ) {
   } else {
		StringBuffer sURL = new StringBuffer("");
		HashMap hmForwardParams = ctx.getGUIContext().getJSPForwardParams();
		// Parameters are joined with "?" before the first and "&" before the rest, so {a=1, b=2}
		// gives "?a=1&b=2". The values are not URL-encoded, and the HashMap decides their order.
		if (hmForwardParams != null && hmForwardParams.size() > 0) {
			int iCount=0;
			for (Iterator it = hmForwardParams.entrySet().iterator(); it.hasNext();) {
			    Map.Entry newEntry = (Map.Entry) it.next();
			    String sParamName = (String) newEntry.getKey();
			    String sParamValue = (String) newEntry.getValue();
				if (iCount == 0)
			    	sURL.append("?" + sParamName + "=" + sParamValue + "");
			    else
			    	sURL.append("&" + sParamName + "=" + sParamValue + "");
			    iCount++;
			}
		}

		String sOtherParam = sURL.toString();
		// The UTF-8 bytes are read back as ISO8859-1, one character per byte, so "é" (two UTF-8
		// bytes) becomes two characters in the forward URL.
		sOtherParam = new String(sOtherParam.getBytes("UTF-8"),"ISO8859-1");


		String s = ctx.getGUIContext().getJSPForwardURL() + sOtherParam;
		// The target is cleared before forwarding, so the next page does not forward again.
		ctx.getGUIContext().setJSPForwardURL(null);
	// The page output written so far is discarded from the buffer so that the forwarded page
	// produces the whole response.
	out.clear();
	pageContext.forward(s + "");

	return;
   }

    out.write('\n');
    out.write('\n');
    out.write('\n');
} catch (Throwable t) {
    // Output still in the buffer is dropped before handlePageException produces the error
    // response.
    if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
    if (pageContext != null) pageContext.handlePageException(t);
} finally {
    while(! tagStack.empty()) ((javax.servlet.jsp.tagext.Tag)tagStack.pop()).release();
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
}
}
}
