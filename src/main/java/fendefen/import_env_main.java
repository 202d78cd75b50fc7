/*
 * Renders the page for importing a company environment. It keeps one context bean per HTTP
 * session, sends users who are not logged in to the login page, and checks the page's view
 * privilege. It then writes the page head: menu scripts, a session keep-alive script and a
 * breadcrumb sent to the parent frame. The body is either a no-privilege warning or a multipart
 * form that posts a .zip file to the fetch-execute page. The shared `ctx` carries security,
 * locale, look, perf-log and DB state through every step. The perf log and DB transaction are
 * closed in a finally block, and a forward requested on the GUI context runs only after that
 * cleanup.
 */
package fendefen;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.context.AustinContext;
import common.error.AustinException;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.security.interfaces.IUserData;
import common.util.Configuration;
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;

/**
 * Servlet page class; all request handling happens in `_jspService`, driven by the page identifier
 * in `subMenu`.
 */
public class import_env_main extends HttpJspBase {

         /**
          * Page identifier used for every lookup in the request: URL, page id string, title, menu,
          * add flag and perf-log labels. Changing it retargets all of them at once.
          */
         static int subMenu = ResourceList.PAGE_OBJ_IMPORT_ENV_MAIN; 
    
         // CVS info
         static final String cvsHeader = "$Header: //depot/dev/main/src/java/trigo_connectivity/jsp/import_env_main.jsp#4 $";
         static final String cvsTagName = "$Name:  $";
    
    
    /**
     * Static, so one-time initialisation is shared by every instance of this class in the class
     * loader.
     */
    private static boolean _jspx_inited = false;

    /**
     * Called at most once, from the double-checked block in `_jspService`.
     */
    public final void _jspx_init() throws JspException {
    }

    /**
     * Handles one request in fixed order: set up the page context, obtain the session context,
     * check login, check privilege, write the head, write the body, close the perf log and DB
     * transaction, then forward if one is set.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {


    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    // Holds tag handlers to release in the outermost finally block.
    Stack _jspx_tagHelperStack = new Stack();


    try {
      // The unsynchronised check skips locking once init is done; the second check inside the lock
      // stops two first requests from both running `_jspx_init`.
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
      // Arguments: no error page URL, session required, an 8192-character output buffer, and
      // auto-flush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("<!-- \n");
      out.write("-- IBM Confidential\n");
      out.write("-- OCO Source Materials\n");
      out.write("-- 5724-I68.\n");
      out.write("-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n");
      out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
      out.write("-- restricted by GSA ADP Schedule Contract with IBM Corp.\n");
      out.write("--> \n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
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
// These three headers ask browsers and proxies not to cache the page, so privilege and session
// checks run on every visit.
response.setHeader("Pragma", "no-cache");
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
      // Replaces the content type set earlier with the configured charset; the meta tag in the
      // head prints the same `CHARSET_VALUE`.
      response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);
      out.write("\n");

	common.context.AustinContext ctx;

// Locking on the session stops two concurrent requests of one session from each creating and
// storing a separate context.
synchronized (session)
{
	// Scope 3 is `PageContext.SESSION_SCOPE`, so the context persists across requests and pages of
	// the same session; flags set on it here outlive this request.
	if ((ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", 3)) == null)
	{
		java.lang.String beanName  =  "common.context.AustinContext";
		try {

		// Creates the bean through this class's loader when the session has none yet.
		ctx = (AustinContext) Beans.instantiate(getClass().getClassLoader(), beanName);

		} catch (java.lang.ClassNotFoundException exc) {
			throw new InstantiationException(exc.getMessage());
		} catch (java.lang.Exception exc) {
			throw new ServletException (" Cannot create bean of class " + beanName, exc);
		}

		// Stored under the name "ctx" so later requests reuse the same object.
		pageContext.setAttribute("ctx", ctx, 3);

	}
}

      out.write("\n");

	common.appsvr.current.context.FuzaoRequest fuzaoReq = new common.appsvr.current.context.FuzaoRequest(request);
	// A non-null `trigo_login` parameter marks a request that carries login data. It makes the
	// context reinitialise from the request parameters before the validity check.
	String trigoLogin = common.util.StringUtils.checkString(fuzaoReq.getParameter("trigo_login"), null);

	if (trigoLogin != null)
	{
		ctx.initializeContextFromRequest(fuzaoReq);	
	}

	// If the security context is not valid, the user is sent to the login page. The URL to return
	// to is remembered only for the secure-invoker page or a request carrying `trigo_login`;
	// otherwise the forward URL is set to null.
	if( !((common.security.interfaces.ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid() )
	{
		String currentPage = null;

		// check if the current page need login

		if ((subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER) || (trigoLogin != null))
		{
			// Rebuilds the requested address as URI plus "?" plus query string, so the login flow
			// can return to it.
			currentPage = ((HttpServletRequest)fuzaoReq).getRequestURI()
				+ "?"
				+ ((HttpServletRequest)fuzaoReq).getQueryString();
		}

		ctx.getGUIContext().setJSPForwardURL(currentPage);

      out.write("\n");
      // Drops the buffered markup; the forward needs an uncommitted response, and the login page
      // must not follow this page's header comment.
      out.clear();
      pageContext.forward ("" + common.menu.Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
      // Returns before the inner try, so the perf-log end, DB cleanup and thread unregistration in
      // its finally do not run for this path. The outer finally still releases the page context.
      return;
	}

	try {
		// Registers the page URL for the current thread; `FuzaoThread.unregisterThread` in the
		// matching finally undoes it.
		FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
		// Let's fire the performance data collecting
		ctx.getPerfLog().reset();
		// Starts the outermost perf interval; it is ended in the finally block before the log is
		// dumped.
		ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

	// The value is true when the page is not one of the listed exempt pages and the user lacks the
	// "<pageId>__view" privilege.
	boolean noAccess =  ((subMenu != common.locale.ResourceList.PAGE_OBJ_NO_PRIVILEGE) 	// No privilege page
			&&   (subMenu != common.locale.ResourceList.PAGE_OBJ_SIGN_OUT)
			&&   (! ((common.security.interfaces.ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(
			common.security.ObjectActionInfo.getObjectActionId(
			ctx.getPageId(subMenu) + "__view"))) 			// Display page for viewing
			&&   (subMenu != common.locale.ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) 	// Effective company page
			&&   (subMenu != common.locale.ResourceList.PAGE_OBJ_RENDERER) 			// CV renderer page
			&&   (subMenu != common.locale.ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) // Item workflow step page
            && (subMenu != common.locale.ResourceList.PAGE_OBJ_SIGN_OUT));          // Page for signing out


	// check if it's for austin pages only ( for live docs )
	boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

	// help pages are exempt from the access check
	if ((noAccess || austinOnly) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0))
	{
		// Marks the session context invalid so the body shows the warning instead of the form. The
		// body resets it to true. Without that reset the flag would stay set on the session-scoped
		// context for later pages.
		ctx.setValid (false);
	}

		ctx.getGUIContext().setCurrentSubMenu(subMenu);
		// Company id from the context; the activity log uses it only when `ctx.isAustin()` is
		// true.
		int companyId = ctx.getCompanyId();


      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("<!-- \n");
      out.write("-- IBM Confidential\n");
      out.write("-- OCO Source Materials\n");
      out.write("-- 5724-I68.\n");
      out.write("-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n");
      out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
      out.write("-- restricted by GSA ADP Schedule Contract with IBM Corp.\n");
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
      out.write("\n\n");
      out.write("<!-- i18n_begin by dev1, 2004-07-19 -->\n");
      out.write("\n");
      out.write("<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n");
      out.write("<!-- i18n_end by dev1, 2004-07-19 -->\n\n");
      out.write("");
      out.write("\n");
      out.write("\n");

String sGB18030EnabledFL = "";
// Only the exact value "on" enables the extra font style; a missing key falls back to "off". The
// style string is inserted into the popup cell markup written below.
if(Configuration.getValue("GB18030_enabled", "off").equals("on")){
sGB18030EnabledFL = "style=\"font-family:宋体-18030\"";
}
      out.write("\n\n");
      // Client-side start time; it is assigned again further down, and the footer reports the time
      // elapsed since that later assignment.
      out.write("<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n");
      out.write("<script language=\"JavaScript\">\n");
      out.write("    var pagectx = new Object();\n");
      out.write("    // i18n_begin by dev2, 2004-07-12\n");
      out.write("    var oPopup = window.createPopup();\n");
      out.write("function show(obj)\n");
      out.write("{   \n");
      out.write("    \n");
      // The popup shows the selected option's text. It is shown once off-screen at 25px high to
      // read `scrollWidth`, hidden, then shown again at that width near the event offset, anchored
      // to the select element.
      out.write("    var display='<table><tr><td nowrap ");
      out.print(sGB18030EnabledFL);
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
      // Resets the client start time after the popup script; the footer's client figure is
      // measured from here.
      out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");

	// Stopped after the body; its difference is printed as the server time and fed to
	// `AustinPerformance.update`.
	AustinTimer timer = new AustinTimer();

	String sLocale = "";
	
	// Need to set locale?

	if (null != ((ServletRequest)fuzaoReq).getParameter("locale"))
	{
		// A `locale` parameter is split on "_" into language, country and variant, with missing
		// parts left empty. For example, "fr_CA" gives language "fr" and country "CA". The result
		// is stored on the session's locale context, so it also applies to later pages.
		sLocale = ((ServletRequest)fuzaoReq).getParameter("locale");
		java.util.Locale setLocale = null;
		String language = "";
		String country = "";
		String variant = "";
		java.util.StringTokenizer st = new java.util.StringTokenizer(sLocale, "_");
		if (st.hasMoreTokens())
		{
			language = st.nextToken();
		}

		if (st.hasMoreTokens())
		{
			country = st.nextToken();
		}
		
		if (st.hasMoreTokens())
		{
			variant = st.nextToken();
		}
		
		setLocale = new java.util.Locale(language, country, variant);
		ctx.getLocaleContext().setLocale(setLocale);
		
	}
	
	
	// Only bit 0 of the log flag turns on activity logging. A flag of 3 gives 3 & 1 = 1 and logs;
	// a flag of 2 gives 0 and does not log.
	if ((((IUserData)ctx.getSecurityContext()).getLogFlag() & 1) == 1)
	{
		int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
		// When `ctx.isAustin()` is true, the company id from the context is logged; otherwise the
		// user's own company id is logged.
		int logCompanyID = (ctx.isAustin() ? companyId : ((IUserData)ctx.getSecurityContext()).getCompanyId());
    		// Writes one activity row per page view: user, company, page id and the current time.
    		common.gendb.GenSecLogUseractivityTable.insert(ctx, new common.gendb.GenSecLogUseractivity(
        		userId,
        		logCompanyID,
                subMenu, 
                new java.util.Date()));

	}
	// Records this page as the current one on the local context before the header is built.
	ctx.getLocalContext().setPage(subMenu);

	ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

	if (null != ((ServletRequest)fuzaoReq).getParameter("display_look"))
	{
		// A `display_look` parameter rebuilds the look. The stylesheet and paragraph markup
		// printed later come from that look, so this call has to come first.
		ctx.getGUIContext().buildLook (((ServletRequest)fuzaoReq).getParameter("display_look"));
	}

      out.write("\n\n");
      out.write("<html ");
 // Right-to-left locales get `dir="RTL"` on the html element.
 if (common.util.LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) 
   { 
      out.write(" dir=\"RTL\" ");
 } 
      out.write(">\n");
      out.write("<head>\n");
      out.write("<title>");
      out.print(Tools.displayTitle(ctx, subMenu));
      out.write("</title>\n");
      out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
      out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(common.util.Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.write("");
      out.print(UtilBean.getHeadFont());
      out.write("\n");
      out.write("<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n");
      out.write("<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n");
      out.write("<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n");
      out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n");
      out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n");
      out.write("\n");
      out.write("<script>\n");
      out.write("function nyi() { alert('not yet implemented');}\n");
      out.write("Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n");
      out.write("//Menu.prototype.mouseHoverDisabled = true;\n");
      out.write("Menu.prototype.showTimeout = 250;\n");
      out.write("Menu.prototype.closeTimeout = 250;\n");
      out.write("</script>\n\n\n");
      out.write("");
      out.write("\n\n");
      // The look's stylesheet is printed after the fixed menu skins, so its rules come later in
      // the cascade.
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print(UtilBean.getAppFont(ctx));
      out.write("\n\n");
 
	// Session timeout in seconds, with 1800 as the fallback. With 1800, `resetFrequency` is 1800/6
	// = 300 s and `alertedTime` is 300/60 = 5 minutes. Integer division applies: a value of 100
	// gives 16 s and 0 minutes.
	int maxInterval = common.util.StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);

	// keep the session alive while the browser is alive
	int resetFrequency = maxInterval / 6;		// in seconds
	int alertedTime = resetFrequency / 60;		// in minutes

      out.write("\n");
      out.write("<script language=\"JavaScript\">\n\n\n");
      // The printed threshold is (maxInterval - resetFrequency) * 1000 ms. With 1800 that is
      // 1,500,000 ms (25 minutes), leaving 5 minutes before expiry, which is the number shown in
      // the confirm message.
      out.write("    setLastPostTime();\n");
      out.write("    function resetTrigoSessionIE4()\n");
      out.write("    {\n");
      out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
      // Once the time since the last post reaches the threshold, the user is asked to confirm.
      // Confirming submits a form to /blank.jsp to touch the session and re-arms the timer.
      // Otherwise the script reschedules itself for the remaining time.
      out.write("        if (timeSinceLastPost >= ");
      out.print((maxInterval - resetFrequency) * 1000);
      out.write(")\n");
      out.write("        {\n");
      out.write("            if (window.confirm(\"");
      // The timeout message takes the minute count as its one argument and sits inside a
      // double-quoted script string.
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{(alertedTime + "")}));
      out.write("\"))\n");
      out.write("            {\n");
      out.write("                var f = document.reset_session_form;\n");
      out.write("                f.submit();\n");
      out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInterval - resetFrequency) * 1000);
      out.write(");\n");
      out.write("            }\n");
      out.write("        }\n");
      out.write("        else\n");
      out.write("        {\n");
      out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInterval - resetFrequency) * 1000);
      out.write("-timeSinceLastPost);\n");
      out.write("        }\n");
      out.write("    }\n\n");
      out.write("    function resetTrigoSessionPopup(a) {\n");
      out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
      out.write("        if (timeSinceLastPost >= ");
      out.print((maxInterval - resetFrequency) * 1000);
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
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{(alertedTime + "")}));
      out.write("\"))');\n");
      out.write("            reset_session_window.document.writeln('    {');\n");
      out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
      out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInterval - resetFrequency) * 1000);
      out.write(");');\n");
      out.write("            reset_session_window.document.writeln('    }');\n");
      out.write("            reset_session_window.document.writeln('<\\/script>');\n");
      out.write("            reset_session_window.document.writeln('</body></html>');\n");
      out.write("            reset_session_window.close();\n");
      out.write("        }\n");
      out.write("        else\n");
      out.write("        {\n");
      out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInterval - resetFrequency) * 1000);
      out.write("-timeSinceLastPost);\n");
      out.write("        }\n");
      out.write("    }\n\n");
      // IE4 submits the keep-alive form into a hidden zero-size iframe. Other browsers open a
      // small centred popup window that writes its own form and confirm script, then closes it.
      out.write("    if (IE4)\n");
      out.write("    {\n");
      out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
      out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
      out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
      out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInterval - resetFrequency) * 1000);
      out.write(");\n");
      out.write("    }\n");
      out.write("    else\n");
      out.write("    {\n");
      out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInterval - resetFrequency) * 1000);
      out.write(");\n");
      out.write("    }\n");
      out.write("</script>\n\n");
      out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n");
      out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n");
      out.write("<style type=\"text/css\">\n");
      out.write(".coolButton\t{width: 20; height: 20; margin: 1px;}\n");
      out.write("</style>\n\n");
      out.write("</head>\n\n");
      out.write("<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

      // `displayPath` wraps the breadcrumb in a one-row table. `parentPath` is rebuilt on each
      // loop pass with the newer ancestor cell in front.
      StringBuffer displayPath = new StringBuffer();
      StringBuffer parentPath = new StringBuffer();

      common.menu.TopMenu2 topMenu = ctx.getMenu(subMenu);
      // The colour scheme comes from the current page's menu and supplies the separator image
      // between breadcrumb cells.
      common.menu.interfaces.IColorScheme colorScheme = ctx.getGUIContext().getColorScheme (topMenu.getColorSchemeName());

      displayPath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

      // The current page's cell has no link and width 100%, so it stays last and takes up the
      // remaining row width.
      parentPath.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");

      parentPath.append("<b><font color='#111111'>");
      parentPath.append(topMenu.getMainPageName(ctx));
      parentPath.append("</font></b></td>");
      TopMenu2 parentMenu;
      // Walks up the menu parents, putting each one in front of the path built so far. For page C
      // under B under root A: the first pass adds B as a link using B's main page name. The second
      // pass adds A using `A.getName()`, since A has no parent. The result is A > B > C.
      while ((parentMenu = topMenu.getParentMenu()) != null) {

         topMenu = parentMenu;
         // Only the root menu uses `getName`; every intermediate menu uses its main page name. The
         // test runs before the next pass, on the already advanced `topMenu`.
         String linkName = (parentMenu.getParentMenu() == null)? parentMenu.getName() : topMenu.getMainPageName(ctx);
         StringBuffer subPath;
         subPath = parentPath;
         parentPath = new StringBuffer();
         parentPath.append("<td valign='middle' nowrap style='font-size:7pt'>");
         // Each ancestor cell links to that menu's main page and opens it in the right frame.
         parentPath.append("<a target=rightframe href='" + ctx.getPageURL(topMenu.getMainPageId()) + "'>");
         parentPath.append("<b><font color='#111111'>");
         parentPath.append(linkName);
         parentPath.append("</font></b></a></td>");
         parentPath.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
         // Appends the older path after the new cell and separator, so the order runs from root to
         // current page.
         parentPath.append(subPath);
      }
      displayPath.append(parentPath);
      displayPath.append("</tr></table>");

      out.write("\n\n");
      out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n");
      out.write("<script language='JavaScript'>\n\n");
      out.write("var page_bookmark_mylinks_extra = '';\n");
      out.write("var page_bookmark_mylinks_title = '';\n");
      out.write("var page_bookmark_mylinks_submenu_id = '';\n");

    // For pages flagged addable, the script passes a bookmark link to the left frame's
    // last-visited list. It walks top.frames[0], then that frame's frames[0], then its frames[0],
    // and checks each for null.
    if (ctx.getPageAddFlag(subMenu)) {
        String addLink = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">"
                           + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
                           + ctx.getPageTitle(subMenu)
                           + "</td></a>";

      out.write("\n");
      out.write("   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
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
      out.print(subMenu);
      out.write("', '");
      // The link markup is escaped because it is placed inside a single-quoted script string
      // argument.
      out.print(StringUtils.escapeForJS(addLink));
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
      out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      // The breadcrumb HTML goes into a double-quoted script string. The markup literals built
      // above use only single-quoted attributes, so they do not end that string.
      out.print(displayPath.toString());
      out.write("\";\n");
      out.write("    }\n");
      out.write("}\n\n");
      out.write("</script>\n\n");
	// Hidden inputs exposing the numeric page id and the page id string.
	out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
	out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");
	// Ends the header interval. If an exception occurs earlier, only the outer "Page::" interval
	// is ended, in the finally block.
	ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

	ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
	// False here when the privilege check above cleared validity.
	if( !ctx.isValid() )
	{
		out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
		out.println("You do not have privilege to access this page.<br>");
		out.println(ctx.getGUIContext().getLook().endParagraph());
		// Restores validity so the session-scoped context does not carry the denial into the next
		// page.
		ctx.setValid (true);
	}
	else
	{

      out.write("\n\n");
      out.write("<script>\n");
      out.write("function smartrenderer()\n");
      out.write("{\n");
      // Localised messages are escaped for script string literals and exposed as properties of a
      // single object.
      out.write("  this.SYNC_FAIL_JS = \"");
      out.print(common.util.StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
      out.write("\";\n");
      out.write("  this.ITEM_MODIFIED_JS = \"");
      out.print(common.util.StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
      out.write("\";\n");
      out.write("  return this;\n");
      out.write("}\n\n");
      out.write("var  SMARTRENDERER = smartrenderer();\n");
      out.write("</script>\n");

      out.write("\n\n");
      out.write("<script language=\"JavaScript\">\n\n");
      // Puts the given id into the status form's `sch_id` field and submits that form.
      out.write("function check_status_form(id) {\n");
      out.write("    document.status_sch_form.sch_id.value = id;\n");
      out.write("    document.status_sch_form.submit();\n");
      out.write("    return true;\n");
      out.write("}\n\n");
      // Client-side check that a file was chosen, then that its last four characters, lower-cased,
      // are ".zip". Any other ending shows the zip error and blocks the submit.
      out.write("function check_upload_file() {\n\n");
      out.write("    var s = \"\";\n");
      out.write("    var f = document.upload_file;\n");
      out.write("    var fileName = f.file.value;\n");
      out.write("    s += checkText(f.file, \"");
      out.print(ctx.getMessage(ResourceList.FILE_INFO_FILE).toString());
      out.write("\");\n");
      out.write("    if (s == \"\")\n");
      out.write("    {\n");
      // The test is on the name only: "env.ZIP" passes, "env.zip.txt" fails.
      out.write("        var name = fileName.substring(fileName.length-4).toLowerCase();\n");
      out.write("        if(name == \".zip\")\n");
      out.write("        {\n");
      out.write("            return true;\n");
      out.write("        }\n");
      out.write("        else\n");
      out.write("        {\n");
      out.write("            showFormError('");
      out.print(common.util.StringUtils.escapeForJS(ctx.getMessage(ResourceList.IMPEXP_ERROR_ZIP_FILE).toString()));
      out.write("');\n");
      out.write("            return false;\n");
      out.write("        }\n");
      out.write("    }\n");
      out.write("    else\n");
      out.write("    {\n");
      out.write("        showFormError(s);\n");
      out.write("        return false;\n");
      out.write("    }\n\n\n");
      out.write("}\n");
      out.write("</script>\n");

	out.print(ctx.getGUIContext().getLook().startParagraph(subMenu, ctx.getMessage(ResourceList.ENVEXPIMP_INFO_IMPORT_COMP_ENV).toString(), -1));

      out.write("\n");
      // Multipart encoding is needed for the file input. The form posts to the fetch-execute page
      // with `doit=upload_file`.
      out.write("<form method=post name=\"upload_file\" action=\"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_FETCH_EXECUTE));
      out.write("\" enctype='multipart/form-data' onsubmit='return check_upload_file()'>\n");
      out.write("   <table border=0>\n");
      out.write("      <tr>\n");
      out.write("         <td colspan=2>");
      out.print(ctx.getMessage(ResourceList.ENVEXPIMP_INFO_SELECT_FILE).toString());
      out.write("</td>\n");
      out.write("      </tr>\n");
      out.write("      <tr>\n");
      out.write("         <td>");
      out.print(ctx.getMessage(ResourceList.ENVEXPIMP_INFO_FILE).toString());
      out.write(" </td>\n");
      out.write("         <td><input class='form' type=file name=file>   \n");
      out.write("      </tr>\n");
      out.write("   </table>\n");
      out.write("   <input type=hidden name=doit value=\"upload_file\">\n");
      out.write("   ");
      out.write("\n");
      out.write("   ");
      // The submit button comes from the import-environment map and is bound to the form named
      // "upload_file".
      out.print(UtilBean.getSubmitButton(ctx, ctx.getMap(ResourceList.ENVEXPIMP_MAP_IMPORT_ENV), "upload_file", true));
      out.write("\n");
      out.write("</form>\n");
      out.print(ctx.getGUIContext().getLook().endParagraph());
      out.write("\n\n");
      out.write("");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n<!-- start footer -->\n\n");
 
		}

	// Ends the body interval for both the warning and the form branch.
	ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      // Client time is the milliseconds since the last `initialTime` assignment; the server time
      // is appended to it below.
      out.write("\n\n<script>\n");
      out.write("if (null != initialTime)\n");
      out.write("{\n");
      out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
      out.write("}\n");

	// handle exceptions when perf log codes are wrong
	try
	{
		// Errors from the timer or the global stats are caught here, so the footer and bottom row
		// are still written.
		timer.stop();

		// Writes the server time in milliseconds into the `sPerformance` script string.
		out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");

		// update the global performance status during the runtime
		AustinPerformance.update(subMenu, timer.getDiff());
	}
	catch (Throwable exc)
	{
		exc.printStackTrace();
	}

      out.write("\n");
      out.write("// alert(sPerformance);\n");
      out.write("</script>\n\n");

	// The look supplies the bottom row for this page after the body.
	out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));

      out.write("       \n\n");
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

	}
	catch (Throwable exc)
	{

// If we have an exception, display a generic message

	String errorMessage = "<script language=\"JavaScript\">\n"
	+ "top.document.location.href = \""
	+ Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_STATIC_ERROR)
	+ "\"\n"

	+ "</script>\n";


	// The default message is a script that moves the top window to the static error page.
	try
	{
		// Exceptions that are not `AustinException` are logged to "jsp.footer" with their stack
		// trace.
		if  (!(exc instanceof AustinException)) 
			Logger.getLogger("jsp.footer").error("Not an AustinException", exc);

		// Only when `exception_visible` is exactly "true" and `ctx.isAustin()` holds is the
		// redirect replaced by a page showing the stack trace.
		if ("true".equals(Configuration.getValue("exception_visible","")) && (ctx.isAustin()))
		{
			CharArrayWriter cw = new CharArrayWriter(1000);
			PrintWriter pw = new PrintWriter(cw);
			exc.printStackTrace(pw);
			// The stack trace is printed into an in-memory writer and passed as text to
			// `showError`.
			errorMessage = UtilBean.showError(ctx, cw.toString());
			pw.close();
		}
	}
	catch (Throwable t) 
	{ }
	finally
	{ out.println(errorMessage); }

	}
	finally
	{
		// monitor performance here
		try 
		{ 
			// DB clean up work
			ctx.getDBContext().cleanUp();

			// The outermost perf interval is ended after the first DB cleanup and before the dump.
			ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
			// The dump runs inside a transaction that is committed here. On any failure it is
			// rolled back and logged instead.
			ctx.getDBContext().useTransaction();
			ctx.getPerfLog().dump();
			ctx.getDBContext().commit();
		}

		catch (Throwable exc)
		{ 
			ctx.getDBContext().rollback();
			exc.printStackTrace();
			Logger.getLogger("jsp.footer").error("Performance: rollback", exc);
		}
		finally
		{
			// Runs cleanup again whether the commit succeeded or failed.
			ctx.getDBContext().cleanUp();
		}

		// Pairs with `registerJSP`; it runs on every path that reached the inner try, including
		// errors.
		FuzaoThread.unregisterThread();
	}

	// if app had set the forwardURL then we do the forward
	if ((ctx != null) && (ctx.getGUIContext() != null) && (ctx.getGUIContext().isJSPForwardSet()))
	{
		// Builds a query string from the forward parameters: the first entry gets "?" and later
		// ones get "&". A map {a=1, b=2} gives "?a=1&b=2", though HashMap iteration may put b
		// first.
		StringBuffer forwardQString = new StringBuffer("");
		HashMap forwardParameters = ctx.getGUIContext().getJSPForwardParams();

		if ((null != forwardParameters) && (forwardParameters.size() > 0))
		{
			int liParmCount = 0;
			for (Iterator i = forwardParameters.entrySet().iterator(); i.hasNext() ;)
			{
				Map.Entry entry = (Map.Entry) i.next();
				String keyName  = (String)entry.getKey();
				String paramVal = (String) entry.getValue();

				if (liParmCount == 0)
				{
					forwardQString.append("?" + keyName + "=" + paramVal + "");
				}
				else
				{
					forwardQString.append("&" + keyName + "=" + paramVal + "");
				}
			
				liParmCount++;
			}
				
		}

		// The query string is encoded as UTF-8 bytes and read back as ISO-8859-1. Each non-ASCII
		// character therefore becomes one character per UTF-8 byte; "é" becomes two characters.
		String forwardURL = ctx.getGUIContext().getJSPForwardURL() + (new String(forwardQString.toString().getBytes("UTF-8"), "ISO8859-1"));
	
		// Clears the stored forward URL so the session context does not forward again on the next
		// page.
		ctx.getGUIContext().setJSPForwardURL(null);


      // Discards this page's buffered output so the forward target renders alone.
      out.clear();
      pageContext.forward ("" + forwardURL + "");
return; 

	}

      out.write("\n");
      out.write("\n");
      out.write("\n");


    } catch (Throwable t) {
      // For errors outside the inner handler, buffered output is dropped before the page context
      // handles the exception.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      			// Releases any tag handlers still on the stack, in reverse order of pushing.
      			while (!_jspx_tagHelperStack.empty()) {
				Tag tagHandler = (Tag) _jspx_tagHelperStack.pop();
				tagHandler.release();
				tagHandler = null;
			}

      // Returns the page context to the factory on every path, including the early returns before
      // a forward.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }

}
