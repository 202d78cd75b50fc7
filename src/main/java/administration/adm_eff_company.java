/*
 * Serves the page where a user enters an organization code to change the effective company of
 * their session, inside the shared page frame. Each request gets or creates the session's
 * AustinContext, sends invalid sessions to the login page and checks view rights. On a posted
 * doit=chg_eff it asks the security context to switch the company before any HTML is built. It
 * then writes the header (scripts, session-timeout warning, breadcrumb trail), the body (result
 * message and form) and a timing footer, with performance log sections around each part. A finally
 * block commits the performance log and releases the database context, and only after that is a
 * pending forward from the GUI context carried out.
 */
package administration;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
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

/**
 * Runs as a servlet page: the container calls _jspService once per request on a shared instance,
 * so per-request state lives in locals and in the session context, and the only fields are static.
 */
public class adm_eff_company extends HttpJspBase {
    /**
     * Page object id behind every context lookup in a request: page URL, page id, menu, access
     * check and activity log row. Being static and not final, a change here would reach all
     * requests of this class.
     */
    static int subMenu = ResourceList.PAGE_OBJ_ADM_EFF_COMPANY;
    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/administration/adm_eff_company.jsp#1 $";
    static final String cvsTagName = "$Name:  $";


    /**
     * Set by the first request after _jspx_init runs, so that later requests skip the init step.
     */
    private static boolean _jspx_inited = false;

    /**
     * Empty, so the one-time initialization step does nothing.
     */
    public final void _jspx_init() throws JspException {
    }

    /**
     * Handles one request from start to end; all work sits inside the outer try, so its finally
     * returns the page context even after an early return or a failure.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;

    Stack _jspx_tags = new Stack();

    try {
      // Check, lock, check again: the outer test skips the lock once initialized, and the inner
      // test stops a thread that waited on the lock from running init a second time.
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
      // Page context with session support, an 8192-character buffer and autoflush; the buffer is
      // what lets the later out.clear calls discard written output before a forward.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      out.write("<!-- \n"+
"-- Acme Confidential\n"+
"-- OCO Source Materials\n"+
"-- 5724-I68.\n"+
"-- (C) Copyright Acme Corp. 2000, 2004 - All Rights Reserved.\n"+
"-- US Government Users Restricted Rights - Use, duplication or disclosure \n"+
"-- restricted by GSA ADP Schedule Contract with Acme Corp.\n"+
"--> \n"+
"\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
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
 // No-cache headers and an Expires of -1 keep the browser from reusing a stored copy, since the
 // page shows the current effective company and acts on posted form data.
 response.setHeader("Pragma", "no-cache"); 
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache"); 
      out.write("\n\n");
      out.write("\n\n");
 // Replaces the ISO-8859-1 content type set above with the configured charset; the meta tag in the
 // head prints the same Const.CHARSET_VALUE, so both agree.
 response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
      out.write('\n');

  AustinContext ctx;
  // Locking on the session stops two simultaneous requests of one session from each creating a
  // context; the first stores it in session scope and the second finds it there.
  synchronized (session) {
    ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (ctx == null) {
      try {
        ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
      }
      catch (ClassNotFoundException cfne) {
        throw new InstantiationException(cfne.getMessage());
      }
      catch (Exception exc) {
        throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
      }
      pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
  }
      out.write('\n');

	// initializeContextFromRequest
	
	
	FuzaoRequest req = new FuzaoRequest(request);
	// With null as the default, trigo_login is non-null only when the request carries it, and only
	// then is the context rebuilt from the request parameters.
	String trigo_login=StringUtils.checkString(req.getParameter("trigo_login"),null);
	if (null!=trigo_login)
	{
		ctx.initializeContextFromRequest(req);
	}
	
	

    // An invalid authentication leads to the login page. The current URL with its query is saved
    // as the forward target only for the secure invoker page or a request that carried
    // trigo_login; otherwise the saved target is set to null.
    if(!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid())
    {
    	String _url = null;
    	if ( subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || trigo_login!=null)
    	{
			_url =  req.getRequestURI() + "?" + req.getQueryString();
		}
		ctx.getGUIContext().setJSPForwardURL(_url);
      out.write('\n');
	{
		// Clearing the buffer lets the forward start on an empty response; the return right after
		// stops the rest of the page, while the outer finally still releases the page context.
		out.clear();
		pageContext.forward(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN)+ "");
		
		return;
		
	}
	
    }
	// end of initializeContextFromRequest
	
	int jspInternalPage = subMenu;
	try
	{	
		// Registers this page with the current thread; undone by unregisterThread in the inner
		// finally, which runs on every path.
		FuzaoThread.registerJSP(ctx.getPageURL(jspInternalPage));	
		ctx.getPerfLog().reset();
		// Opens the Page section of the performance log, closed in the inner finally so it also
		// closes after a failure.
		ctx.getPerfLog().begin("Page::"+ ctx.getPageURL(jspInternalPage));
		
		// noAccess needs every term true. jspInternalPage is copied from subMenu, which starts as
		// PAGE_OBJ_ADM_EFF_COMPANY, so the inequality with that id is false and noAccess is false
		// for this page whatever hasAccess returns.
		boolean noAccess = jspInternalPage != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
	   jspInternalPage != ResourceList.PAGE_OBJ_SIGN_OUT &&
	   !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(jspInternalPage) + "__view")) &&
	   jspInternalPage != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
	     jspInternalPage != ResourceList.PAGE_OBJ_RENDERER &&                          
			     jspInternalPage != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
	   jspInternalPage != ResourceList.PAGE_OBJ_SIGN_OUT;
		// Pages flagged Austin-only are closed to contexts where isAustin is false.
		boolean austinOnly = ctx.getPageAustinOnlyFlag(jspInternalPage) && !ctx.isAustin();
		
		if(noAccess || austinOnly)
		{
			// Invalidate the context when the page may not be viewed, help pages excepted
			if ((ctx.getPageId(jspInternalPage).indexOf("HELP_") != 0))  {ctx.setValid(false);}
		}
		
		ctx.getGUIContext().setCurrentSubMenu(jspInternalPage);
		
			
      out.write("\n\n");
      out.write("\n");
      out.write("\n");


	// Starts as the context's company, is replaced by the new effective company when a switch
	// succeeds, and is the company logged for Austin users.
	int companyId = ctx.getCompanyId();

	
	boolean changedFlag = false;

	// A missing doit becomes -1, which matches no command, so a plain request only shows the form.
	String doit = StringUtils.checkString(req.getParameter("doit"),"-1");
	// The switch runs before any page HTML, so the header, menus and activity log row below are
	// built from the context after the change.
	if (doit.equals("chg_eff")) {
		
		// Get the parameters passed
		String req_eff_company_code = StringUtils.checkString(req.getParameter("req_eff_company_code"),"-1");

		// perform this user's action and return true if ok
		if ( ((ISecurityAuthenticationHandler)ctx.getSecurityContext()).setEffCmpUsingCode(req_eff_company_code) )
		{
			// Reset the context to make sure no garbage is left
			ctx.cleanContextForNewUser();
			// Read after cleanContextForNewUser, so the id comes from the security context's new
			// state and not from the posted code.
			companyId = ((IUserData)ctx.getSecurityContext()).getEffCmpId();

			// Carries the outcome to the body, which prints success or failure after the header is
			// written.
			changedFlag = true;
		}


	}

	
      out.write("\n\n");
      out.write("<!-- \n"+
"-- Acme Confidential\n"+
"-- OCO Source Materials\n"+
"-- 5724-I68.\n"+
"-- (C) Copyright Acme Corp. 2000, 2004 - All Rights Reserved.\n"+
"-- US Government Users Restricted Rights - Use, duplication or disclosure \n"+
"-- restricted by GSA ADP Schedule Contract with Acme Corp.\n"+
"--> \n");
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
      out.write("\n\n<!-- i18n_begin by adev, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n");
      out.write("<!-- i18n_end by adev, 2004-07-19 -->\n\n");
      out.write("\n");
      out.write("\n");

    		// GB18030
    		String style="";
    		// With GB18030 support on, a font style goes into the cell of the option popup below;
    		// otherwise style stays empty and prints nothing.
    		if (Configuration.getValue("GB18030_enabled", "off").equals("on")){
    			style="style=\"font-family:宋体-18030\"";
    		}
    		
    		
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      // Client helper: show(obj) displays the text of a select box's chosen option in a popup,
      // first showing it at zero width to measure scrollWidth, then reopening it at that width
      // near the mouse.
      out.write("\n<script language=\"JavaScript\">\n"+
"    var pagectx = new Object();\n"+
"    // i18n_begin by bdev, 2004-07-12\n"+
"    var oPopup = window.createPopup();\n"+
"function show(obj)\n"+
"{   \n"+ 
"    \n"+
"    var display='<table><tr><td nowrap ");
      out.print(style);
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n"+
"    display+=obj.options[obj.selectedIndex].text;\n"+
"    display+='</td></tr></table>';\n"+
"    oPopup.document.body.innerHTML =display; \n"+
"    var popupBody = oPopup.document.body; \n"+
"    // The following popup object is used only to detect what height the\n"+
"    // displayed popup object should be using the scrollHeight property.\n"+
"    // This is important because the size of the popup object varies\n"+
"    // depending on the length of the definition text. This first\n"+
"    // popup object is not seen by the user.\n"+
"    oPopup.show(0, 0, 0, 25); \n"+
"    var realWidth= popupBody.scrollWidth;\n"+
"    // Hides the dimension detector popup object.\n"+
"    oPopup.hide(); \n"+
"    \n"+
"    var lefter2 = event.offsetY+0;\n"+
"    var topper2 = event.offsetX+0; \n"+
"    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n"+
"}\n"+
"//i18n_end\n"+
"</script>\n"+
"\n"+
"\n"+
"<script>var initialTime = (new Date()).valueOf();</script>\n");
 // Server timer for the whole page; stopped in the footer, where its difference is printed as
 // server milliseconds and passed to AustinPerformance.
 AustinTimer timer = new AustinTimer();

    // A locale such as en_US_WIN splits on underscores into language en, country US and variant
    // WIN; missing parts stay empty, so en alone gives new Locale("en", "", "").
    if(null != req.getParameter("locale")) 
{
String tmp = req.getParameter("locale");
String language            = "";
String country          = "";
		String variant = "";
StringTokenizer st = new StringTokenizer(tmp,"_");
if (st.hasMoreTokens())
{
	language = st.nextToken();
 	if(st.hasMoreTokens())
 {
	country = st.nextToken();
  		if(st.hasMoreTokens())
  {
		variant = st.nextToken();
  		}
 	}
}
ctx.getLocaleContext().setLocale(new Locale(language,country, variant));
}


	// Bit 0 of the user's log flag turns on activity logging: a flag of 3 logs the view, a flag of
	// 2 does not.
	if ( (1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1)
	{
		int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
		
		int log_company_id;
		
		// Austin users log the company they are working in, which may have just changed; other
		// users log their own company from the security context.
		if (ctx.isAustin()) 
		{
			log_company_id = companyId; 	
		}
		else
		{
			log_company_id = ((IUserData)ctx.getSecurityContext()).getCompanyId();
		}
		
		// One row per page view, holding the user, the company, this page id and the current time.
		GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId,log_company_id,jspInternalPage,new Date()));
	}

	ctx.getLocalContext().setPage (jspInternalPage);


	
	// Header section of the performance log; it ends after the hidden pageId and pageStr fields
	// are written.
	ctx.getPerfLog().begin("Page::Header::"+ ctx.getPageURL(jspInternalPage));
	// Get the look passed in
	if (null != req.getParameter("display_look"))
	{
		// Built before the look's stylesheet is printed into the head, so the chosen look applies
		// to this response.
		ctx.getGUIContext().buildLook(req.getParameter("display_look"));
	}


      out.write("\n\n");
      out.write("<html ");
 // Right-to-left locales get dir=RTL on the html element.
 if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) { 
      out.write(" dir=\"RTL\" ");
 } 
      out.write(">\n");
      out.write("<head>\n");
      out.write("<title>");
      out.print(Tools.displayTitle(ctx,jspInternalPage));
      out.write("</title>\n");
      out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
      out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(Const.CHARSET_VALUE);
      out.write("\">\n");
      out.write("\n");
      out.print(UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n");
      out.write("\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n"+
"<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n"+
"<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n"+
"\n"+
"<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n"+
"<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n"+
"\n"+
"<script>\n"+
"function nyi() { alert('not yet implemented');}\n"+
"Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n"+
"//Menu.prototype.mouseHoverDisabled = true;\n"+
"Menu.prototype.showTimeout = 250;\n"+
"Menu.prototype.closeTimeout = 250;\n"+
"</script>\n"+
"\n"+
"\n");
      out.write('\n');
      out.write('\n');
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write('\n');
      out.write('\n');
      out.print(UtilBean.getAppFont(ctx));
      out.write('\n');
      out.write('\n');

	// Session length in seconds, 1800 by default; the warning comes one sixth early. With 1800 the
	// scripts wait (1800-300)*1000 = 1500000 ms and the message says 300/60 = 5 minutes.
	int nTimeout = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"),1800);
	int nEarlyTime = nTimeout/6;
	
      out.write("\n");
      // The script compares the time since the last post with that threshold; once reached it asks
      // the user and on consent submits reset_session_form to /blank.jsp, then waits again,
      // otherwise it waits for the remaining time. IE4 sends the form to a hidden iframe, other
      // browsers use a small popup that writes and submits its own form.
      out.write("<script language=\"JavaScript\">\n"+
"\n"+
"\n"+
"    setLastPostTime();\n"+
"    function resetTrigoSessionIE4()\n"+
"    {\n"+
"        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n"+
"        if (timeSinceLastPost >= ");
      out.print((nTimeout-nEarlyTime)*1000);
      out.write(")\n"+
"        {\n"+
"            if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{((nEarlyTime)/60)+""} ));
      out.write("\"))\n"+
"            {\n"+
"                var f = document.reset_session_form;\n"+
"                f.submit();\n"+
"                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((nTimeout-nEarlyTime)*1000);
      out.write(");\n"+
"            }\n"+
"        }\n"+
"        else\n"+
"        {\n"+
"            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((nTimeout-nEarlyTime)*1000);
      out.write("-timeSinceLastPost);\n"+
"        }\n"+
"    }\n"+
"\n"+
"    function resetTrigoSessionPopup(a) {\n"+
"        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n"+
"        if (timeSinceLastPost >= ");
      out.print((nTimeout-nEarlyTime)*1000);
      out.write(")\n"+
"        {\n"+
"            h = 100;\n"+
"            w = 100;\n"+
"            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n"+
"            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n"+
"            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n"+
"                \n"+
"            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n"+
"            reset_session_window.document.writeln('<html><body>');\n"+
"            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n"+
"            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n"+
"            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{((nEarlyTime)/60)+""} ));
      out.write("\"))');\n"+
"            reset_session_window.document.writeln('    {');\n"+
"            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n"+
"            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((nTimeout-nEarlyTime)*1000);
      out.write(");');\n"+
"            reset_session_window.document.writeln('    }');\n"+
"            reset_session_window.document.writeln('<\\/script>');\n"+
"            reset_session_window.document.writeln('</body></html>');\n"+
"            reset_session_window.close();\n"+
"        }\n"+
"        else\n"+
"        {\n"+
"            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((nTimeout-nEarlyTime)*1000);
      out.write("-timeSinceLastPost);\n"+
"        }\n"+
"    }\n"+
"\n"+
"    if (IE4)\n"+
"    {\n"+
"        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n"+
"        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n"+
"        document.writeln(\" action='/blank.jsp'></form>\");\n"+
"        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((nTimeout-nEarlyTime)*1000);
      out.write(");\n"+
"    }\n"+
"    else\n"+
"    {\n"+
"        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((nTimeout-nEarlyTime)*1000);
      out.write(");\n"+
"    }\n"+
"</script>\n"+
"\n"+
"<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n"+
"\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n"+
"\n"+
"<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n"+
"\n"+
"<style type=\"text/css\">\n"+
".coolButton\t{width: 20; height: 20; margin: 1px;}\n"+
"</style>\n"+
"\n"+
"</head>\n"+
"\n"+
"<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// Breadcrumbs-begin
	StringBuffer sPageName = new StringBuffer();
	StringBuffer sPath = new StringBuffer();
	
	// Breadcrumb: starts with the current page as plain bold text, then walks up the parent menus,
	// each time putting a linked parent cell and a separator in front of the trail so far. For
	// page C under B under root A it reads A, separator, B, separator, C; A shows its menu name
	// and B its main page name.
	TopMenu2 TopMenu = ctx.getMenu(jspInternalPage);
	// The color scheme of the page's own menu supplies the separator image for every level.
	IColorScheme cs = ctx.getGUIContext().getColorScheme(TopMenu.getColorSchemeName());
	
	sPageName.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
	
	sPath.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
	sPath.append("<b><font color='#111111'>");
	sPath.append(TopMenu.getMainPageName(ctx));
	sPath.append("</font></b>");
	sPath.append("</td>");
	
	while (null != TopMenu.getParentMenu())
	{
		TopMenu = TopMenu.getParentMenu();
		String menuName = (TopMenu.getParentMenu() == null) ? TopMenu.getName() : TopMenu.getMainPageName(ctx);
		// Keeps the trail built so far so that the new parent cell can be placed in front of it.
		StringBuffer sLastPath = sPath;		
		sPath = new StringBuffer();
		sPath.append("<td valign='middle' nowrap style='font-size:7pt'>");
		sPath.append("<a target=rightframe href='");
		sPath.append(ctx.getPageURL(TopMenu.getMainPageId()));
		sPath.append("'>");
		sPath.append("<b><font color='#111111'>");
		sPath.append(menuName);
		sPath.append("</font></b></a>");
		sPath.append("</td>");
		sPath.append("<td valign='middle'>"+
			 cs.getSeparatorImgTag(ctx)+"</td>");
		
		sPath.append(sLastPath);
	} 
	
	sPageName.append(sPath);

	sPageName.append("</tr></table>");

	// Breadcrumbs-end


      out.write("\n\n");
      out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n"+
"<script language='JavaScript'>\n"+
"\n"+
"var page_bookmark_mylinks_extra = '';\n"+
"var page_bookmark_mylinks_title = '';\n"+
"var page_bookmark_mylinks_submenu_id = '';\n");

	// Pages with the add flag offer themselves to the left frame's last-visited list: the link
	// markup is escaped for a JavaScript string and passed with the page id to addLink. Each frame
	// on the way is null-checked, so the page still loads outside the frameset.
	if (ctx.getPageAddFlag(jspInternalPage)) {
		String s = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(jspInternalPage) + "\">"+
		"<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +  
		ctx.getPageTitle(jspInternalPage) + "</td></a>";
      out.write("\n"+
"   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(jspInternalPage));
      out.write("';\n"+
"");
      out.write("   var trigoframe = top.frames[0];\n"+
"    if (trigoframe != null)\n"+
"    {\n"+
"        var contentframe = trigoframe.frames[0];\n"+
"        if (contentframe != null)\n"+
"        {\n"+
"           var leftfrm = contentframe.frames[0];\n"+
"           if (leftfrm != null\n"+
"               && leftfrm.LastVisitedModule != null\n"+
"               && leftfrm.LastVisitedModule.instance != null)\n"+
"           {\n"+
"               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(jspInternalPage);
      out.write("', '");
      out.print(StringUtils.escapeForJS(s));
      out.write("');\n"+
"           }\n"+
"        }\n"+
"    }\n");
}

      out.write("\n");
      out.write("\n");
      out.write("if (window.parent)\n");
      out.write("{\n");
      out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
      out.write("    {\n");
      // The breadcrumb table is written into the parent window's path_of_active_page element, when
      // both exist.
      out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(sPageName.toString());
      out.write("\";\n");
      out.write("    }\n");
      out.write("}\n");
      out.write("\n");
      out.write("</script>\n");
      out.write("\n");

	// Hidden fields carry the numeric page id and its string id for the page's scripts.
	out.println("<input type=hidden name=pageId value='" + jspInternalPage + "'>");
	out.println("<input type=hidden name=pageStr value='"	+ ctx.getPageId( jspInternalPage ) + "'>");
	ctx.getPerfLog().end("Page::Header::"+ ctx.getPageURL(jspInternalPage));
	
	//// End of Header

	//// Begin Body
	ctx.getPerfLog().begin("Page::Body::"+ ctx.getPageURL(jspInternalPage));
	
	// The flag cleared by the access check shows a warning in place of the form; it is set back to
	// true right after, so the next request of the session does not start out invalid.
	if (!ctx.isValid())
	{
	   out.println(ctx.getGUIContext().getLook().startParagraph(jspInternalPage, "Warning", -1));
	   out.println("You do not have privilege to access this page.<br>");	
	   out.println(ctx.getGUIContext().getLook().endParagraph());
	   ctx.setValid(true);
	}
	else
	{
      out.write("\n\n");
      // Localized, JavaScript-escaped messages for the SMARTRENDERER object used by client
      // scripts.
      out.write("<script>\n"+
"function smartrenderer()\n"+
"{\n"+
"  this.SYNC_FAIL_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
      out.write("\";\n"+
"  this.ITEM_MODIFIED_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
      out.write("\";\n"+
"  return this;\n"+
"}\n"+
"\n"+
"var  SMARTRENDERER = smartrenderer();\n"+
"</script>\n");
      out.write("\n\n");
	 
	
	
	String message = "";
	
	// Process doit commands
	if (doit.equals("chg_eff")) {
	
				
		// Processed it
		if (changedFlag)
		{
			// On success the alert names the new effective company and top.frames[0].trigoReload()
			// runs, so the rest of the frameset redraws for it; on failure an error block appears
			// above the form.
			out.println("<script>");
			out.println("alert(\"" + 
			    StringUtils.escapeForJS(ctx.getMessage(
						ResourceList.ADMIN_INFO_EFFECTIVE_COMPANY_SET_CORRECTLY,
						new Object[] {((IUserData)ctx.getSecurityContext()).getEffCmpName()}).toString())
			    	+ "\");");
			    	
			out.println("top.frames[0].trigoReload();");
				     
			out.println("</script>");
		}
		else
		{
			message = ctx.getMessage(ResourceList.ADMIN_INFO_EFFECTIVE_COMPANY_NOT_SET_CORRECTLY).toString();
			out.println(UtilBean.showError(ctx,message));
		}
	}
	

	
      out.write("\n\n");
      out.print(ctx.getGUIContext().getLook().startParagraph(jspInternalPage, 
			ctx.getMessage(ResourceList.ADMIN_INFO_EFFECTIVE_ORGANIZATION_SELECTOR).toString(), -1));
	
		
      out.write("\n    \n");
      out.print(ctx.getMessage(ResourceList.ADMIN_INFO_SET_EFFECTIVE_ORGANIZATION_HERE).toString());
      out.write("\n");
      // The form posts back to this page with doit=chg_eff, the branch handled near the top; the
      // code is a password input, so the typed text is masked.
      out.write("\n<form method=post name=\"chg_eff_form\" action=\"");
      out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ADM_EFF_COMPANY));
      out.write("\" onsubmit='return true'>\n"+
"<input type=hidden name=doit value=chg_eff>\n"+
"<table border=0><tr>\n"+
"<td>");
      out.print(ctx.getMessage(ResourceList.ADMIN_INFO_SET_ORGANIZATION_TO).toString());
      out.write(":&nbsp;</td>\n"+
"<td><input type=password name=req_eff_company_code size=20></td>\n"+
"<td><center> ");
      out.print(UtilBean.getSubmitButton(ctx,ctx.getMap(ResourceList.COMMON_MAP_CHANGE),"chg_eff_form", true));
      out.write("</center></td>\n"+
"</tr></table>\n"+
"</form>\n"+
"\n");
 
    out.print(ctx.getGUIContext().getLook().endParagraph());
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n<!-- start footer -->\n\n");

	}


	// The Body section closes here on both the warning path and the form path.
	ctx.getPerfLog().end("Page::Body::"+ ctx.getPageURL(jspInternalPage));

	//// End Body
	
      out.write("\n\n");
      // Client time is measured from initialTime, set by the first script in the page, to when
      // this script runs.
      out.write("<script>\n"+
"if (null != initialTime)\n"+
"{\n"+
"  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n"+
"}\n");

	// Timing failures are printed and swallowed, so they cannot turn a finished page into the
	// error page.
	try
	{
		timer.stop();
		out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
		AustinPerformance.update(jspInternalPage, timer.getDiff());
	}
	catch (Throwable t ) { t.printStackTrace(); }
	
      out.write("\n");
      out.write("// alert(sPerformance);\n");
      out.write("</script>\n");
      out.write("\n");
      out.println(ctx.getGUIContext().getLook().displayBottomRow(jspInternalPage));
      out.write("       \n");
      out.write("\n");
      out.write("</body>\n");
      out.write("</html>\n");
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
    }
	catch(Throwable t)
	{
		// Any failure in the page replaces the rest with a script that sends the top window to the
		// static error page. Only when exception_visible is "true" and the context isAustin is the
		// stack trace shown instead; errors while building it are ignored and err is printed
		// anyway.
		String err;
		err  = "<script language=\"JavaScript\">\n"+
				 "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"+
				 "</script>\n";
		try
		{	
			if (!(t instanceof AustinException))
			{
				// Failures that are not AustinExceptions are also logged to jsp.footer.
				Logger.getLogger("jsp.footer").error("Not an AustinException",t);
			}
			if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
				  CharArrayWriter osBuf = new CharArrayWriter(1000);
				  PrintWriter pw = new PrintWriter(osBuf);
				  t.printStackTrace(pw);
				  err = UtilBean.showError(ctx, osBuf.toString());
				  pw.close();
			}
		}
		catch(Throwable t2) {}
		finally
		{
			out.println(err);
		}
	}
	finally
	{
		try 
		{
			// Runs on every outcome: closes the Page section, then writes the performance log
			// inside a transaction and commits it. If any step throws, the transaction is rolled
			// back and the failure logged, and the DB context is cleaned up either way.
			ctx.getDBContext().cleanUp();
			ctx.getPerfLog().end("Page::"+ ctx.getPageURL(jspInternalPage));
			
			ctx.getDBContext().useTransaction();
			ctx.getPerfLog().dump();
			ctx.getDBContext().commit();
		}
		catch(Throwable t3)
		{
			ctx.getDBContext().rollback();
			t3.printStackTrace();
			
			Logger.getLogger("jsp.footer").error("Performance: rollback",t3);
		}
		finally
		{
   		ctx.getDBContext().cleanUp();
		}
		
		FuzaoThread.unregisterThread();
	}
	
	// A forward stored in the GUI context during the page runs only after the commit above.
	if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
	{
		// Parameters join as ?k1=v1&k2=v2 in map iteration order; keys and values are appended as
		// they stand.
		StringBuffer queryString = new StringBuffer("");
		HashMap map = ctx.getGUIContext().getJSPForwardParams();
		if (null != map && map.size() > 0)
		{
			int index = 0;
			Set set = map.entrySet();
			for (Iterator it = set.iterator(); it.hasNext();)
			{
				Map.Entry me = (Map.Entry)it.next();
				String key = (String)me.getKey();
				String value = (String)me.getValue();
				if(index == 0)
					queryString.append ( "?" + key + "=" + value + "");
				else
					queryString.append("&" + key + "=" + value + "");
				index++;
			}
		}
		// The query is encoded as UTF-8 bytes and each byte read back as one ISO8859-1 character,
		// so a two-byte character becomes two characters in the URL string.
		String url = ctx.getGUIContext().getJSPForwardURL() + 
			new String( queryString.toString().getBytes("UTF-8"), "ISO8859-1" );
		// Cleared before the forward so the stored target is not forwarded to again on a later
		// request.
		ctx.getGUIContext().setJSPForwardURL(null);
		out.clear();
		pageContext.forward(url);
		
		return;
		
	}
      out.write('\n');
      out.write('\n');
      out.write('\n');
    } catch (Throwable t) {
      // Any throwable that reaches here discards unflushed output and goes to the container's
      // page-exception handling.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Releases any tags left on the stack and returns the page context to the factory, on every
      // path including the early returns.
      while (!_jspx_tags.empty()) {
        Tag tag = (Tag) _jspx_tags.pop();
        tag.release();
      }

      if (_jspxFactory != null)
        _jspxFactory.releasePageContext(pageContext);
    }
  }
}
