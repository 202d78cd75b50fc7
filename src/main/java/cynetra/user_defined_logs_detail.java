/*
 * Renders and handles one page that shows, creates and edits a user-defined log and its entries.
 * _jspService first gets or creates a session-scoped AustinContext and forwards users whose
 * security context is invalid to the login page. It then checks access, applies an optional locale
 * or look change, records user activity, and writes the page head, the session keep-alive scripts
 * and a breadcrumb trail. The body acts on the "doit" request parameter to insert, update or
 * delete an entry inside a DB transaction, then draws the detail form and, for an existing log, a
 * UDLConsole of its entries. Errors become a redirect script; a finally block closes perf logging,
 * cleans up the DB context and unregisters the thread before any pending forward is followed.
 */
package cynetra;

import com.ibm.ccd.console.interfaces.IConsole;
import com.ibm.ccd.console.userDefinedLog.UDLConsole;
import com.ibm.ccd.content.common.UserDefinedLog;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.context.AustinContext;
import common.enum_.gen.ContainerTypeEnum;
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
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * One servlet instance serves every request for this page, so request data lives only in locals of
 * _jspService and the shared state is limited to the static fields.
 */
public class user_defined_logs_detail extends HttpJspBase {


	/**
	 * Page id used throughout: access checks, menu lookup, page URLs, perf log keys, the activity
	 * row and the hidden pageId field all read this value.
	 */
	static int subMenu = ResourceList.PAGE_OBJ_USER_DEFINED_LOGS_DETAIL;
	


	static final String cvsHeader = 
		"$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/content/jsp/user_defined_logs_detail.jsp#1 $";
	static final String cvsTagName = "$Name:  $";



  /**
   * Empty init hook; the guarded block in _jspService runs it at most once per instance.
   */
  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {


    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;


    try {

      // The flag is tested outside the lock to keep the common path unsynchronized, then tested
      // again inside so that only one of several racing threads runs the init.
      if (!_jspx_inited) {
        synchronized (this) {
          if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspxFactory = JspFactory.getDefaultFactory();
      // Arguments: no error page URL, a session is required, an 8192-byte buffer and autoflush on,
      // so output stays uncommitted until the buffer fills and later forwards and clears still
      // work.
      response.setContentType("text/html;charset=ISO-8859-1");
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

	
      out.write("<!--\n");
      out.write("-- Example Confidential\n");
      out.write("-- OCO Source Materials\n");
      out.write("-- 5724-I68.\n");
      out.write("-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n");
      out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure\n");
      out.write("-- restricted by GSA ADP Schedule Contract with Example Corp.\n");
      out.write("-->\n");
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
      out.write("\n");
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






      //disable IE caching
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires","-1");
      response.setHeader("Cache-Control","no-cache");
		

		
      out.write("\n\n");
      // The next statement replaces the ISO-8859-1 content type set earlier with the configured
      // charset, which the meta tag in the head repeats.
      out.write("\n\n");
      ((ServletResponse)response).setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE); 
      out.write("\n");
      AustinContext ctx = null;
      // Locking on the session stops two parallel requests from one user from each creating a
      // context and one overwriting the other's attribute.
      synchronized (session) {
        if ((ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE)) == null){
          try {
            ctx = (AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
          }
          catch (ClassNotFoundException exc) {
            throw new InstantiationException(exc.getMessage());
          }
          catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write('\n');
      
// All request parameters below are read through this wrapper rather than through the raw request.
common.appsvr.current.context.FuzaoRequest gdsRequest = new common.appsvr.current.context.FuzaoRequest(request);

// Defaults to null when the parameter is missing, and null means no login data came with this
// request.
String trigoLogin = StringUtils.checkString(gdsRequest.getParameter("trigo_login"), null);

// ==== check user session status ====

if (null != trigoLogin)
{
	// A request carrying trigo_login rebuilds the session context from its parameters before the
	// validity check, so one request can log in and load the page.
	ctx.initializeContextFromRequest(gdsRequest);
}

// An invalid security context ends the request with a forward to the login page; this happens
// before the try block, so none of the cleanup in its finally runs or is needed.
if (!(ctx.getSecurityContext().isValid()))
{
// Will redirect to the destination page or the 
// company selection page after log in depends
// on the value of local variable nextPageURL

   String nextPageURL = null;
   // The return URL is only kept for the secure-invoker page or a login request; e.g. "/p.jsp"
   // with query "trigo_login=1&a=2" gives "/p.jsp?trigo_login=1&a=2". Otherwise null is stored,
   // which clears any earlier forward URL.
   if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigoLogin)
   	nextPageURL = gdsRequest.getRequestURI() + "?" + gdsRequest.getQueryString();
   	
   ctx.getGUIContext().setJSPForwardURL(nextPageURL);
   
// This is used only when the user session is invalid.
      out.write("\n");
      // Buffered output is dropped because a forward needs an uncommitted response, and the return
      // keeps this page from writing anything after it.
      out.clear();
      pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
      return;
}

// The thread registration made at the start of this block is paired with the unregistration in its
// finally block, so each request that gets this far unregisters once.
try
{
	// register this thread to keep track of all logs this JSP wrote
	FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

	// Resetting drops entries left in the session's perf log; the "Page::" section begun here is
	// ended in the finally block, with the Header and Body sections nested inside it.
	ctx.getPerfLog().reset();
	ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

	// True only when the page is none of the exempt pages and the user lacks the "<pageId>__view"
	// action.
	boolean accessDenied = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
		&& subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
		&& !ctx.getSecurityContext().hasAccess(common.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
		&& subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
		&& subMenu != ResourceList.PAGE_OBJ_RENDERER
		&& subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
		&& subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

	// Pages flagged Austin-only are refused to users for whom ctx.isAustin() is false.
	boolean accessDeniedAustinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

	// Denial does not stop the page: it marks the context invalid and the body then prints a
	// warning in place of the form. Ids starting with "HELP_" are exempt because indexOf returns 0
	// only for a prefix.
	if ((accessDenied || accessDeniedAustinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
  		ctx.setValid(false);

	// ==== set current page ====

	ctx.getGUIContext().setCurrentSubMenu(subMenu);

	// Saved here for the activity row written further down.
	int companyId = ctx.getCompanyId();

      out.write("\n\n");
      out.write("\n");
      out.write('\n');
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
      out.write("\n");
      out.write("\n");
      out.write("<!-- i18n_begin by asmith, 2004-07-19 -->\n");
      out.write("\n");
      out.write("<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n");
      out.write("<!-- i18n_end by asmith, 2004-07-19 -->\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
	   	
			// Stays empty unless the GB18030_enabled setting is exactly "on" (the default is
			// "off"); the value is pasted as an attribute into the popup cell of the show()
			// script.
			String style = "";
		
 if(Configuration.getValue("GB18030_enabled", "off").equals("on"))
 {
  
 	style = "style=\"font-family:宋体-18030\"";
	   }
      out.write("\n");
      out.write("\n");
      // Start time in the browser; the footer script subtracts it from the time at the end of
      // loading to report client milliseconds.
      out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");
      out.write("\n");
      out.write("\n");
      out.write("<script language=\"JavaScript\">\n");
      out.write("    var pagectx = new Object();\n");
      out.write("    // i18n_begin by bjones, 2004-07-12\n");
      // show(obj) draws the selected option's text in a popup: a first zero-size show measures
      // scrollWidth, then the popup is hidden and shown again at that width.
      out.write("    var oPopup = window.createPopup();\n");
      out.write("function show(obj)\n");
      out.write("{   \n");
      out.write("    \n");
      out.write("    var display='<table><tr><td nowrap ");
      out.print(style);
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
 // Server timer started here and stopped in the footer to report and record server milliseconds
 // for this page.
 AustinTimer austinTimer = new AustinTimer();

	// A locale parameter switches the session locale before any localized text or the RTL check is
	// produced, so this response already uses it.
	if(null != gdsRequest.getParameter("locale"))
	{
		String trigoLocale = gdsRequest.getParameter("locale");

		// trigoLocale will be in the format ll_cc_VV where ll is the language,
		// cc is the country, and VV is the variant.  Country and variant are
		// optional.

		String strCountry = "";
		String strLanguage = "";
		String strVariant = "";

		// StringTokenizer skips empty tokens: "fr_CA" gives ("fr","CA",""), "de" gives
		// ("de","",""), "en__X" gives ("en","X","") with X taken as the country, and "" leaves all
		// three parts empty.
		StringTokenizer tokens = new StringTokenizer(trigoLocale, "_");
      		if (tokens.hasMoreTokens()) 
		{
         		strLanguage = tokens.nextToken();
         		if (tokens.hasMoreTokens()) 
			{
            		strCountry = tokens.nextToken();
            		if (tokens.hasMoreTokens())
	    				strVariant = tokens.nextToken();
         		}
      		}

	ctx.getLocaleContext().setLocale(new java.util.Locale(strLanguage, strCountry, strVariant));
	}

	// ==== Track user traffic ====

	if (1 == (ctx.getSecurityContext().getLogFlag() & 1))
	{
		// Bit 0 of the security context's log flag turns on traffic tracking; one activity row
		// with the page id and the current time is inserted per request.
		int userId = ctx.getSecurityContext().getUserId(); 
		// For Austin users the row takes the context's company id read earlier; for others it
		// takes the company id of the security context.
		int companyIdToLog = ctx.isAustin()
			? companyId : ctx.getSecurityContext().getCompanyId();
		GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, companyIdToLog, subMenu, new Date()));
	}

	ctx.getLocalContext().setPage(subMenu);
	ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

	// ==== User selects a new look ====

	if(null != gdsRequest.getParameter("display_look"))
	{
		// The look is rebuilt before its style sheet is written into the head below, so the new
		// look applies to this same response.
		String strLook = gdsRequest.getParameter("display_look");
		// Build a new look.
		ctx.getGUIContext().buildLook(strLook);
	}

      out.write("\n\n<html ");
 // Checked after any locale change above, so a switch to a bidi locale gives the RTL page at once.
 if(LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()))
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
      out.print(Const.CHARSET_VALUE);
      out.write("\">\n");
      out.write("\n");
      out.print(UtilBean.getHeadFont());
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
      out.write("\n");
      out.write("\n");
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n");
      out.write("\n");
      out.print(UtilBean.getAppFont(ctx));
      out.write("\n");
      out.write("\n");

		// Seconds, defaulting to 1800 when the setting is missing or not an integer. With 1800 the
		// refresh interval is 300, the timers fire after (1800-300)*1000 = 1500000 ms and the
		// message says 5 minutes; integer division makes 100 give 16, 84000 ms and 0 minutes.
		int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);

		/////////////////////////////////////////////////////////////////
	//
	// Set the refresh interval to 1/6 of the max_inactive_interval.
        /////////////////////////////////////////////////////////////////

		int refresh_interval = max_inactive_interval / 6;

      out.write("\n");
      out.write("<script language=\"JavaScript\">\n");
      out.write("\n");
      out.write("\n");
      out.write("    setLastPostTime();\n");
      // If the time since the last post has reached the threshold, the user is asked to confirm; a
      // yes submits the hidden form into the hidden frame to touch the session and re-arms the
      // timer. Otherwise the timer is re-armed for only the time that remains.
      out.write("    function resetTrigoSessionIE4()\n");
      out.write("    {\n");
      out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
      out.write("        if (timeSinceLastPost >= ");
      out.print((max_inactive_interval - refresh_interval) * 1000);
      out.write(")\n");
      out.write("        {\n");
      out.write("            if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object [] {(refresh_interval / 60) + ""}));
      out.write("\"))\n");
      out.write("            {\n");
      out.write("                var f = document.reset_session_form;\n");
      out.write("                f.submit();\n");
      out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval - refresh_interval) * 1000);
      out.write(");\n");
      out.write("            }\n");
      out.write("        }\n");
      out.write("        else\n");
      out.write("        {\n");
      out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval - refresh_interval) * 1000);
      out.write("-timeSinceLastPost);\n");
      out.write("        }\n");
      out.write("    }\n");
      out.write("\n");
      // Same check as the IE4 version, but it opens a centered 100x100 window, writes a form and
      // the confirmation script into it, and then closes that window.
      out.write("    function resetTrigoSessionPopup(a) {\n");
      out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
      out.write("        if (timeSinceLastPost >= ");
      out.print((max_inactive_interval - refresh_interval) * 1000);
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
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object [] {(refresh_interval / 60) + ""}));
      out.write("\"))');\n");
      out.write("            reset_session_window.document.writeln('    {');\n");
      out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
      out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval - refresh_interval) * 1000);
      out.write(");');\n");
      out.write("            reset_session_window.document.writeln('    }');\n");
      out.write("            reset_session_window.document.writeln('<\\/script>');\n");
      out.write("            reset_session_window.document.writeln('</body></html>');\n");
      out.write("            reset_session_window.close();\n");
      out.write("        }\n");
      out.write("        else\n");
      out.write("        {\n");
      out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval - refresh_interval) * 1000);
      out.write("-timeSinceLastPost);\n");
      out.write("        }\n");
      out.write("    }\n");
      out.write("\n");
      // IE4 browsers get a hidden iframe and a form aimed at it; all other browsers use the popup
      // variant. In both cases the first check fires after the threshold.
      out.write("    if (IE4)\n");
      out.write("    {\n");
      out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
      out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
      out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
      out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval - refresh_interval) * 1000);
      out.write(");\n");
      out.write("    }\n");
      out.write("    else\n");
      out.write("    {\n");
      out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval - refresh_interval) * 1000);
      out.write(");\n");
      out.write("    }\n");
      out.write("</script>\n");
      out.write("\n");
      out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n");
      out.write("\n");
      out.print(UtilBean.getToolbarPos(ctx));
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
 /*** <path> ***/ 
		StringBuffer pathCrumbs = new StringBuffer();
		// bodyCrumbs holds the trail built so far; tmpBodyCrumbs keeps the previous trail so that
		// each parent's cells can be put in front of it.
		StringBuffer bodyCrumbs = new StringBuffer();
		StringBuffer tmpBodyCrumbs = new StringBuffer();

		TopMenu2 nxtMenu = ctx.getMenu(subMenu);
		// The color scheme of the current menu supplies the separator image placed between crumbs.
		IColorScheme theColorScheme = ctx.getGUIContext().getColorScheme(nxtMenu.getColorSchemeName());

		pathCrumbs.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
		bodyCrumbs.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
		bodyCrumbs.append("<b><font color='#111111'>");
		bodyCrumbs.append(nxtMenu.getMainPageName(ctx));
		bodyCrumbs.append("</font></b></td>");
		// Walks up to the root and prepends a linked cell and a separator for each parent. For
		// Root > Catalog > Logs: start with "Logs" (bold, no link), then "Catalog | Logs" using
		// the main page name, then "Root | Catalog | Logs", where Root, having no parent, shows
		// its plain name.
		while (nxtMenu.getParentMenu() != null)
		{
			nxtMenu = nxtMenu.getParentMenu();
			String m = (null == nxtMenu.getParentMenu()) ? nxtMenu.getName() : nxtMenu.getMainPageName(ctx);
			tmpBodyCrumbs = bodyCrumbs;
			bodyCrumbs = new StringBuffer();
			bodyCrumbs.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
			bodyCrumbs.append(ctx.getPageURL(nxtMenu.getMainPageId()));
			bodyCrumbs.append("'><b><font color='#111111'>");
			bodyCrumbs.append(m);
			bodyCrumbs.append("</font></b></a></td>");
			bodyCrumbs.append("<td valign='middle'>");
			bodyCrumbs.append(theColorScheme.getSeparatorImgTag(ctx));
			bodyCrumbs.append("</td>");
			bodyCrumbs.append(tmpBodyCrumbs);
		}
		pathCrumbs.append( bodyCrumbs );
		pathCrumbs.append("</tr></table>");
 /*** </path> ***/ 
      out.write("\n");
      out.write("\n");
      out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n");
      out.write("\n");
      out.write("<script language='JavaScript'>\n");
      out.write("\n");
      out.write("var page_bookmark_mylinks_extra = '';\n");
      out.write("var page_bookmark_mylinks_title = '';\n");
      out.write("var page_bookmark_mylinks_submenu_id = '';\n");
 // For pages with the add flag set, a link to this page is passed to LastVisitedModule in the
 // nested left frame, if that object exists. The markup is escaped because it sits inside a
 // JavaScript string literal.
 if(ctx.getPageAddFlag(subMenu)) {			
			String strLink = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">";
			strLink += "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"+ ctx.getPageTitle(subMenu)+ "</td>";
			strLink += "</a>";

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
      out.print(StringUtils.escapeForJS(strLink));
      out.write("');\n");
      out.write("           }\n");
      out.write("        }\n");
      out.write("    }\n");
 } 
      out.write("\n");
      out.write("\n");
      // Puts the breadcrumb markup into the parent page's path_of_active_page element. The crumb
      // attributes built above use single quotes, so they can sit inside this double-quoted script
      // string.
      out.write("if (window.parent)\n");
      out.write("{\n");
      out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
      out.write("    {\n");
      out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(pathCrumbs.toString());
      out.write("\";\n");
      out.write("    }\n");
      out.write("}\n");
      out.write("\n");
      out.write("</script>\n");
      out.write("\n");
	
		// Numeric and string page ids written as hidden inputs.
		out.println(
				"<input type=hidden name=pageId value='" 
				+ subMenu + "'>");
		out.println(
				"<input type=hidden name=pageStr value='" 
				+ ctx.getPageId(subMenu) + "'>");
	
  		// Closes the Header perf section and opens the Body section, which ends after the validity
  		// branch whichever way it goes.
  		ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
  		ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

		// The context is session-scoped, so the valid flag is set back to true after the warning;
		// otherwise the denial would carry over to the user's next page.
		if (!ctx.isValid())
		{
			out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
			out.println("You do not have privilege to access this page.<br>");
			out.println(ctx.getGUIContext().getLook().endParagraph());
			ctx.setValid(true);     // reset valid flag to true
		}
		else
		{



      out.write("\n");
      out.write("\n");
      out.write("<script>\n");
      // Holds two localized messages, escaped for JavaScript, in the global SMARTRENDERER object
      // for scripts on the page.
      out.write("function smartrenderer()\n");
      out.write("{\n");
      out.write("  this.SYNC_FAIL_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
      out.write("\";\n");
      out.write("  this.ITEM_MODIFIED_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
      out.write("\";\n");
      out.write("  return this;\n");
      out.write("}\n");
      out.write("\n");
      out.write("var  SMARTRENDERER = smartrenderer();\n");
      out.write("</script>\n");
      out.write("\n");
      out.write("\n");
      out.write("<script language=JavaScript>\n");
      out.write("\n");
      // Posts the console's reload form with doit set to 'delete'; that form must have doit and
      // log_entry_id fields, and this page adds log_entry_id and udl_id to it further down.
      out.write("    function submitDeleteLogEntry(logEntryId)\n");
      out.write("    {\n");
      out.write("        var formObj = document.reload_table_form;\n");
      out.write("        formObj.doit.value = 'delete';\n");
      out.write("        formObj.log_entry_id.value = logEntryId;\n");
      out.write("        formObj.submit();\n");
      out.write("        return true;\n");
      out.write("    }\n");
      out.write("\n");
      // checkText returns an empty string when the name passes; only then is the form posted, with
      // doit set to 'save_new' or 'save' by the button below.
      out.write("    function submitSaveLog(doit)\n");
      out.write("    {\n");
      out.write("        var formObj = document.udl_form;\n");
      out.write("        formObj.doit.value = doit;\n");
      out.write("\n");
      out.write("        var s = checkText(formObj.udl_name, \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_ERROR_USER_DEFINED_LOG_NAME).toString()));
      out.write("\");\n");
      out.write("\n");
      out.write("        if (s == \"\")\n");
      out.write("        {\n");
      out.write("            formObj.submit();\n");
      out.write("            return true;\n");
      out.write("        }\n");
      out.write("        else\n");
      out.write("        {\n");
      out.write("            showError(s);\n");
      out.write("            return false;\n");
      out.write("        }\n");
      out.write("    }\n");
      out.write("\n");
      out.write("</script>\n");
      out.write("\n");
      out.write("\n");
 
		// Actions: "new_udl" shows an empty form, "save_new" inserts, "delete" removes one entry,
		// "save" updates; any other value, including the default "edit", only loads and shows the
		// log.
		String doit = StringUtils.checkString(gdsRequest.getParameter("doit"), "edit");
		boolean isNew = doit.equals("new_udl");

		// -1 is used when the id is missing or not a number; a new log takes its container type
		// from the catalog default when none is given.
		int udlId = StringUtils.checkInt(gdsRequest.getParameter("udl_id"), -1);
		int containerId = StringUtils.checkInt(gdsRequest.getParameter("udl_container_id"), -1);
		String containerType = StringUtils.checkString(gdsRequest.getParameter("udl_container_type"), ContainerTypeEnum.CATALOG_ENUM.db);
		String description = StringUtils.checkString(gdsRequest.getParameter("udl_description"));
		String name = StringUtils.checkString(gdsRequest.getParameter("udl_name"));
		// An unchecked checkbox sends no parameter, so the false default turns "unchecked" into
		// false.
		boolean isRunningLog = StringUtils.checkBoolean(gdsRequest.getParameter("udl_running_log"), false);

		UserDefinedLog log = null;

		if (!isNew)
		{
			// Skipped for "new_udl", so log stays null and every later use of log is guarded by
			// isNew.
			if (doit.equals("save_new"))
			{
				// The new log is built only from submitted values; the container type name is
				// turned into its numeric enum value.
				log = new UserDefinedLog(ctx, name, containerId, 
					ContainerTypeEnum.getEnumFromDbName(containerType).num, 
					description, isRunningLog);

				try
				{
					ctx.getDBContext().useTransaction();
					// The insert runs inside a transaction that is committed on success and rolled
					// back on AustinException.
					log.toDb(0);
					ctx.getDBContext().commit();

					// The new id goes into udlId, so the hidden udl_id field and the console below
					// refer to the saved log.
					udlId = log.getId();
					out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.CATALOG_INFO_NEW_USER_DEFINED_LOG_ADDED).toString()));
				}
				catch (AustinException e)
				{
					// Setting isNew back to true redraws the form as a new log with the add
					// button, keeping the container fields, so the user can try again.
					isNew = true;
					// in case of db error, revert the db
					ctx.getDBContext().rollback();
					out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATEGORY_ERROR_ADD_USER_DEFINED_LOG_FAILED).toString(), e));
				}
			}
			else
			{
				// Every remaining action works on the stored log found by udl_id.
				log = UserDefinedLog.getLogById(ctx, udlId);

				if (doit.equals("delete"))
				{
					// Entry id comes from the reload form and defaults to -1 when it is missing.
					int logEntryId = StringUtils.checkInt(gdsRequest.getParameter("log_entry_id"), -1);
					try
					{
						ctx.getDBContext().useTransaction();
						log.deleteLogEntryById(logEntryId);
						ctx.getDBContext().commit();

						out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.CATALOG_INFO_LOG_ENTRY_DELETE).toString()));
					}
					catch (AustinException e)
					{
						// in case of db error, revert the db
						ctx.getDBContext().rollback();
						out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATEGORY_ERROR_LOG_ENTRY_DELETE_FAILED).toString(), e));
					}
				}
				else if (doit.equals("save"))
				{
					try
					{
						// Only AustinException is caught here; other throwables skip this rollback
						// and reach the page-level handler, while the finally block still cleans
						// up the DB context.
						ctx.getDBContext().useTransaction();
						log.setName(name);
						log.setDescription(description);
						log.setRunningLog(isRunningLog);

						log.toDb(2);
						ctx.getDBContext().commit();
						out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.CATALOG_INFO_USER_DEFINED_LOG_UPDATED).toString()));
					}
					catch (AustinException e)
					{
						ctx.getDBContext().rollback();
						out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATEGORY_ERROR_USER_DEFINED_LOG_UPDATE_FAILED).toString(), e));
					}
				}
			}
		}

		// The back link is built from this request and its hidden fields go into both forms, so
		// the way back survives each post to this page.
		BackLink backLink = new BackLink(gdsRequest);

		ButtonList buttonList = new ButtonList();
		buttonList.addButton(ctx, backLink);
		buttonList.addSpace();
		// New logs get the add image and post "save_new"; existing logs get the commit image and
		// post "save". The "return false" keeps the browser from acting on the click itself.
		buttonList.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(isNew ? ResourceList.COMMON_IMAGE_ADD_BUTTON
		: ResourceList.COMMON_IMAGE_COMMIT_BUTTON), 
		"onclick=\"submitSaveLog('" + (isNew ? "save_new" : "save") + "'); return false\"", true, null));

		// Two columns, label then value; the array is filled anew before each addRow call.
		String[] cells = new String[2];
		TableBean tableBean = new TableBean(gdsRequest, ctx, subMenu, 
			ctx.getMessage(ResourceList.CATALOG_INFO_USER_DEFINED_LOG_DETAIL).toString(), 
			cells.length, null, null, "");
		tableBean.setMsgIfEmpty(ctx.getMessage(ResourceList.CATALOG_INFO_USER_DEFINED_LOG_DETAIL_NOT_FOUND).toString());

		cells[0] = ctx.getMessage(ResourceList.CATALOG_INFO_LOG_NAME_CAPITAL).toString();
		// Stored values are HTML-escaped because they go inside a single-quoted attribute or a
		// textarea.
		cells[1] = "<input type=text size=50 name=udl_name value='" + (isNew ? "" : StringUtils.escapeForHTML(log.getName())) + "'>";
		tableBean.addRow(cells);

		cells[0] = ctx.getMessage(ResourceList.CATALOG_INFO_CONTAINER_TYPE).toString();
		// For a new log the container type is shown and also carried in a hidden field, since
		// save_new reads it from the request; an existing log shows its own stored type.
		cells[1] = isNew
			? ContainerTypeEnum.getEnumFromDbName(containerType).toString(ctx)
				+ "<input type=hidden name=udl_container_type value='" + StringUtils.escapeForHTML(containerType) + "'>"
			: log.getContainerTypeStr();
		tableBean.addRow(cells);

		cells[0] = ctx.getMessage(ResourceList.CATALOG_INFO_CONTAINER_NAME).toString();
		// A catalog container shows the catalog name, and any other type shows the category tree
		// name; the id is carried in a hidden field for save_new.
		cells[1] = isNew
			? (ContainerTypeEnum.CATALOG_ENUM.db.equals(containerType)
				? ctx.getCatalogMgr().getCatalogNameById(containerId)
				: ctx.getCatalogMgr().getCategoryTreeNameById(containerId))
				+ "<input type=hidden name=udl_container_id value='" + containerId + "'>"
			: log.getContainerNameById();
		tableBean.addRow(cells);

		cells[0] = ctx.getMessage(ResourceList.CATALOG_INFO_DESCRIPTION).toString();
		cells[1] = "<textarea name=udl_description cols=50 rows=5 wrap=soft>"
			+ (isNew ? "" : StringUtils.escapeForHTML(String.valueOf(log.getDescription()))) + "</textarea>";
		tableBean.addRow(cells);

		cells[0] = ctx.getMessage(ResourceList.CATALOG_INFO_RUNNING_LOG).toString();

		// Checked only for an existing log whose running-log flag is set, so a new log always
		// starts unchecked.
		cells[1] = "<input type=checkbox name=udl_running_log value='true' " 
			+ (isNew ? "" : log.getRunningLog() ? "checked" : "")
			+ ">";
		tableBean.addRow(cells);

		// onsubmit returns false so pressing Enter does not post the form; only the script's
		// form.submit() call, which does not fire onsubmit, sends it.
		out.println("<form method=post name=udl_form action=" + Tools.getURL(ctx, subMenu) 
		+ " onsubmit='return false;'>");
		out.println(tableBean.displayTable());
		// doit is left empty here and filled in by submitSaveLog just before posting.
		out.println("<input type=hidden name=udl_id value=" + udlId + ">");
		out.println("<input type=hidden name=doit>");
		out.println(backLink.getIntoForm());
		out.println("</form>");

		out.println("<br><br>");

		IConsole console = null;
		// The entries console is only shown for an existing log, so log is never null when it is
		// passed in.
		if (isNew == false)	// display console
		{
			console = new UDLConsole(ctx, gdsRequest, out, subMenu, log);
			console.startTableForm();
			console.display();
			console.endTableForm();
		}

      out.write("\n");
      out.write("\n");
      out.write("<p>\n");
      out.write("\n");
      out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttonList)); 
      out.println(buttonList.display()); 
      out.write("\n");
      out.write("\n");
      out.write("<p>\n");
      out.write("\n");
 // The reload form posts back to this page for the same udl_id; submitDeleteLogEntry fills
 // log_entry_id, giving the delete branch above what it needs.
 if (console != null) {
 console.startReloadForm(); 
      out.write("\n");
      out.write("    <input type=hidden name=udl_id value=\"");
      out.print(udlId);
      out.write("\">\n");
      out.write("    <input type=hidden name=log_entry_id>\n");
      out.println(backLink.getIntoForm());
 console.endReloadForm(); 
 } 
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
  
		}// user validity check
		
		// Runs for both the warning branch and the normal page.
		ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      out.write("\n");
      out.write("\n");
      out.write("<script>\n");
      // Client time is the time since initialTime was set at the top of the page; the server time
      // is added below.
      out.write("if (null != initialTime)\n");
      out.write("{\n");
      out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
      out.write("}\n");


				// A failure while timing or recording is printed and ignored, so the footer and
				// the rest of the page are still written.
				try{
					austinTimer.stop();
					out.println("sPerformance += \"[Server (ms): " + austinTimer.getDiff() + "]\";");
					AustinPerformance.update(subMenu, austinTimer.getDiff());
				}
				catch(Throwable perfExp){
					perfExp.printStackTrace();
				}

      out.write("\n");
      out.write("// alert(sPerformance);\n");
      out.write("</script>\n");
      out.write("\n");
 
		// Writes the bottom row for this page in the current look.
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

} catch( Throwable e ){
	// By default the error output is a script that sends the whole window to the static error
	// page.
	String jscript = "<script language=\"JavaScript\">\n"
			+ "top.document.location.href = \""
			+ Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
			+ "</script>\n";	
	// Any failure while building the error output is swallowed, and the finally still prints
	// whichever script was ready.
	try{
		if( !( e instanceof AustinException ) ){
			Logger.getLogger( "jsp.footer" ).error( "Not an AustinException", e );
		}
		// Only when exception_visible is "true" and the user is an Austin user is the redirect
		// replaced by the stack trace shown in the page.
		String exceptionvisible = Configuration.getValue("exception_visible", "");
		if( "true".equals(exceptionvisible) &&
	                    ctx.isAustin() )   { 
				CharArrayWriter err = new CharArrayWriter( 1000 );
				PrintWriter erroutPrintWriter = new PrintWriter( err );
				e.printStackTrace( erroutPrintWriter );
				jscript = UtilBean.showError( ctx, err.toString() );
				erroutPrintWriter.close();
		}
	}catch( Throwable ee ){
	}finally{
		out.println( jscript );  
	}
} finally
{
	// Runs after the page body whether it succeeded or failed: it closes the outer perf section
	// and dumps the perf log in its own transaction. On failure that transaction is rolled back
	// and logged, and the DB context is cleaned up in both cases.
	try{
		ctx.getDBContext().cleanUp();

		ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
		ctx.getDBContext().useTransaction();
		ctx.getPerfLog().dump();
		ctx.getDBContext().commit();
	}
	catch(Throwable perfExp){
		ctx.getDBContext().rollback();
		perfExp.printStackTrace(); 
		Logger.getLogger( "jsp.footer" ).error("Performance: rollback", perfExp);
	}
	finally{
		ctx.getDBContext().cleanUp();
	}


	// Pairs with the registration at the start of the try block.
	FuzaoThread.unregisterThread();
}



// Will redirect to the destination page or the company selection page depends
// on the value of local variable nextPageURL
if (ctx != null && ctx.getGUIContext() != null && ctx.getGUIContext().isJSPForwardSet())
{
	// Builds a query string from the forward parameters, "?" before the first and "&" before the
	// rest; {a=1, b=2} gives "?a=1&b=2", in the map's iteration order.
	StringBuffer sb = new StringBuffer("");
	
	java.util.HashMap m = ctx.getGUIContext().getJSPForwardParams();
	String destination = null;
	
	if ( m != null && m.size() > 0) {
		int i = 0;
		Iterator iter = m.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = (String) entry.getKey();
			String val = (String) entry.getValue();
			
			if (i==0){
				sb.append("?" + key + "=" + val + "");
			}
			else{
				sb.append("&" + key + "=" + val + "");
			}
			i++;
		}
	}

	// The UTF-8 bytes are reread as ISO-8859-1, one character per byte, so "é" becomes the two
	// characters "Ã©" before being appended to the forward URL.
	destination = ctx.getGUIContext().getJSPForwardURL() + new String(sb.toString().getBytes("UTF-8"), "ISO8859-1");
	// Clearing the URL means the forward is followed only once and does not repeat on the next
	// page that reads this session context.
	ctx.getGUIContext().setJSPForwardURL(null);

	// we want to redirect to the proper destination.
	
	out.clear();
	// Buffered output is dropped first because the forward target writes the whole response.
	pageContext.forward( destination );
	return;
}
      out.write('\n');
      out.write('\n');
      out.write('\n');
    } catch (Throwable t) {
        // Page-level fallback: any output still in the buffer is thrown away and the exception
        // goes to the page context's handler.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // The page context is released on every path, including the early returns after forwards.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }

  /**
   * Shared by every request on this instance; set once by the guarded init block.
   */
  private static boolean _jspx_inited = false;
}
