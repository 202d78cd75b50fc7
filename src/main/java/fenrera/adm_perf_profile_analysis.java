/*
 * Serves a page that shows how long recorded page requests took, as a histogram and summary
 * figures filtered by company and profile name. Each request takes the session's AustinContext,
 * creating and storing it on first use, and sends unauthenticated users to the login page. It then
 * checks view rights, writes a shared header (a session-timeout script and a breadcrumb trail),
 * and renders either the search form, statistics and bar chart, or a no-privilege warning. A
 * performance log wraps the whole request and its Header and Body segments; the inner finally
 * dumps it to the database in one transaction. Any Throwable in the body becomes an error-page
 * redirect script. A forward URL left on the GUI context then triggers a server-side forward.
 */
package fenrera;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ccd.perf.common.PerfLogAnalyzer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.db.QueryExec;
import common.enum_.gen.PerfLogEnum;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.jspTools.HTMLBarChart;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.NumberUtils;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspException;

/**
 * Page servlet whose whole request handling sits in _jspService; the only state kept between
 * requests is the static fields below and the session-scoped context.
 */
public class adm_perf_profile_analysis extends HttpJspBase {

    /**
     * Page id used for every lookup on this page: URL, page id string, rights, menu, title,
     * user-activity row and performance-log labels.
     */
    static int subMenu = ResourceList.PAGE_OBJ_ADM_PERF_PROFILE_ANALYSIS;
    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/perf/jsp/adm_perf_profile_analysis.jsp#1 $";
    static final String cvsTagName = "$Name:  $";

    public adm_perf_profile_analysis( ) {
    }

    /**
     * Set once the empty init hook has run, checked twice around a lock on the instance so
     * concurrent first requests run it only once.
     */
    private static boolean _jspx_inited = false;

    public final void _jspx_init() throws JspException {
    }

  /**
   * Renders the page for one request; the outer try hands any escaping Throwable to the page
   * context's error handling and always releases the page context.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;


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
      // Arguments after response: no error page URL, a session is required, an 8192-char buffer
      // and auto-flush. Until that buffer fills and flushes, out.clear() can still discard output
      // before a forward.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("<!--\n-- Examplesoft Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Examplesoft Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Examplesoft Corp.\n-->\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n");
      out.write("\n\n");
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
						// No-cache headers make browsers fetch the page again each time, so the
						// figures shown are current.
						response.setHeader("Pragma", "no-cache");
						response.setHeader("Expires", "-1");
						response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");

	// Replaces the ISO-8859-1 content type set above with the configured charset; this works
	// because nothing has been flushed yet.
	response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

      out.write('\n');
  //////////////////////////////////////////////////////////////////////
  //							URI: ADM_PERF_PROFILE_ANALYSIS			//
  //////////////////////////////////////////////////////////////////////
  //	JSP	   : adm_perf_profile_analysis.jsp
  //	Desc   : Displays Page Performance Analysis
  //////////////////////////////////////////////////////////////////////
      AustinContext ctx = null;
      // Locking the session keeps two concurrent requests in one session from each creating and
      // storing their own context.
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx" ,PageContext.SESSION_SCOPE);
        if (ctx == null){
          try {
              // A missing class is rethrown as InstantiationException and any other failure as
              // ServletException; both leave through the outer catch to handlePageException.
              ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
      	  } catch (ClassNotFoundException exc) {
              throw new InstantiationException(exc.getMessage());
      	  } catch (Exception exc) {
              throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
      	  }
          // Stored in session scope so later requests of the same session reuse this context.
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
} // synchronized
      out.write('\n');
      FuzaoRequest _fuzaoRequest = new FuzaoRequest(request);

  // checkString with a null default leaves fwd_login null when trigo_login is absent; when
  // present, the context is first rebuilt from the request (single sign-on or re-login).
  String fwd_login = StringUtils.checkString(_fuzaoRequest.getParameter("trigo_login"), null);

  // Initialize the context if it has to be done single sign-on or signed out
  if (null != fwd_login)
  {
    ctx.initializeContextFromRequest(_fuzaoRequest);
  }
  if (! ctx.getSecurityContext().isValid())
  {
    // user is not authenticated
    String fwdParam = null;
    // A return URL is kept only for the secure invoker page or a trigo_login request; otherwise
    // null is stored, which clears any earlier forward URL.
    if ((adm_perf_profile_analysis.subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER) || (null != fwd_login))
    {
      fwdParam = new StringBuffer().append(((HttpServletRequest) _fuzaoRequest).getRequestURI()).append("?").append(((HttpServletRequest) _fuzaoRequest).getQueryString()).toString();
    }
    ctx.getGUIContext().setJSPForwardURL(fwdParam);

      out.write('\n');
      // Clears the blank lines already buffered; a forward needs output that has not been sent.
      out.clear();
      pageContext.forward(new StringBuffer().append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)).append("").toString());
    // This return comes before the inner try below, so the performance-log dump and thread
    // unregistering in its finally do not run for this path.
    return;
  }

  // start tracking how long this request takes
  try
  {
    // Pairs with unregisterThread in the inner finally, which runs whether the body succeeds or
    // fails.
    FuzaoThread.registerJSP(ctx.getPageURL(adm_perf_profile_analysis.subMenu));
    // Reset before begin so the log holds only this request; the matching end for "Page::" is in
    // the inner finally.
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin(new StringBuffer().append("Page::").append(ctx.getPageURL(adm_perf_profile_analysis.subMenu)).toString());
    {
        boolean flag_root_view = false;
        boolean flag_austin_only = false;
        // check object-action rights for this page
        if ((! ((adm_perf_profile_analysis.subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE) || 
                (adm_perf_profile_analysis.subMenu == ResourceList.PAGE_OBJ_SIGN_OUT) || 
                ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(new StringBuffer().append(ctx.getPageId(adm_perf_profile_analysis.subMenu)).append("__view").toString())))) && 
                (adm_perf_profile_analysis.subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) && 
                (adm_perf_profile_analysis.subMenu != ResourceList.PAGE_OBJ_RENDERER) && 
                (adm_perf_profile_analysis.subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) && 
                (adm_perf_profile_analysis.subMenu != ResourceList.PAGE_OBJ_SIGN_OUT))
        {
          flag_root_view = true;
        }
        // check if austin only page is accessed by non-austin user
        if (ctx.getPageAustinOnlyFlag(adm_perf_profile_analysis.subMenu) && (! ctx.isAustin()))
        {
          flag_austin_only = true;
        }
        // if the user has no rights, mark the context invalid
        if(flag_root_view || flag_austin_only)
        {
          // help pages stay reachable
          if (ctx.getPageId(adm_perf_profile_analysis.subMenu).indexOf("HELP_") != 0)
          {
            // An invalid context makes the body branch below print the privilege warning; that
            // branch sets it valid again for the next request.
            ctx.setValid(false);
          }
        }
    }

    // set the current sub menu id in case the user has rights and the page is displayed and later redirected
    ctx.getGUIContext().setCurrentSubMenu(adm_perf_profile_analysis.subMenu);

	// Holds the company id as it is now; the activity log below uses it for austin users, whose
	// context company may change later in the request.
	int industryColorScheme = ctx.getCompanyId(); // save the company id, in case the ctx company changes

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("<!-- \n-- Examplesoft Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Examplesoft Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Examplesoft Corp.\n--> \n");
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
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>	\n<!-- i18n_end by dev_a, 2004-07-19 -->\n\n");
      out.write("\n");
      out.write("\n");
 // When GB18030_enabled is "on", the popup cell in the script below gets this font-family;
 // otherwise an empty string is inserted.
 String fontStyle = "";
		if (Configuration.getValue("GB18030_enabled", "off").equals("on"))
		fontStyle = "style=\"font-family:\u5b8b\u4f53-18030\"";
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      // show(obj) first shows a hidden popup to measure the selected option's text width, then
      // shows it again at the mouse offset with that width.
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by dev_b, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      out.print( fontStyle );
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
 // Stopped near the footer; its difference is printed as the server time and passed to
 // AustinPerformance.update.
 AustinTimer austinTimer = new AustinTimer();  

	// Splits "language_country_variant" on underscores; missing parts stay "". Example: "fr_CA"
	// gives Locale("fr", "CA", ""), and "locale=" with no tokens gives Locale("", "", "").
	if (null != _fuzaoRequest.getParameter("locale"))
	{
		String locale = _fuzaoRequest.getParameter("locale");

		String strCountry = "";
		String strVariant = "";
		String strLanguage = "";

		StringTokenizer st = new StringTokenizer(locale, "_");

		if (st.hasMoreTokens())
		{
			strLanguage = st.nextToken();

			if (st.hasMoreTokens())
			{
				strCountry = st.nextToken();

				if (st.hasMoreTokens())
				{
					strVariant = st.nextToken();
				}
			}
		}

		// Applied before the RTL check and the messages below, so they use the requested locale.
		ctx.getLocaleContext().setLocale(new Locale(strLanguage, strCountry, strVariant));
	}
  

    // lowest bit of the log flag turns on user activity logging
    if ((1 & ctx.getSecurityContext().getLogFlag()) == 1) { 
      int cid = (ctx.getSecurityContext()).getUserId();
      // austin users are logged against the company saved above
      int compid = ctx.isAustin() ? industryColorScheme : (ctx.getSecurityContext()).getCompanyId();
      
      GenSecLogUseractivity genSecLogUseractivity = new GenSecLogUseractivity(cid, compid, adm_perf_profile_analysis.subMenu, new Date()); 
      // Inserts one activity row with user, company, this page id and the current time.
      GenSecLogUseractivityTable.insert(ctx, genSecLogUseractivity);
    }

	ctx.getLocalContext().setPage(adm_perf_profile_analysis.subMenu);

    // Starts the Header segment, which ends just before the Body segment begins.
    ctx.getPerfLog().begin(new StringBuffer().append("Page::Header::").append(ctx.getPageURL(adm_perf_profile_analysis.subMenu)).toString());

	// Rebuilds the look before its stylesheet and the footer row are read from the GUI context
	// below.
	if (null != _fuzaoRequest.getParameter("display_look"))
	{
		ctx.getGUIContext().buildLook(_fuzaoRequest.getParameter("display_look"));
	}

      out.write("\n\n<html ");

	if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()))
	{
      out.write(" dir=\"RTL\" ");
	}

      out.write(">\n<head>\n<title>");
      out.print( Tools.displayTitle(ctx, adm_perf_profile_analysis.subMenu) );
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
 
	// maximum inactive time is when the session is supposed to
    // timeout (in seconds)
    int intMaxInactive = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30*60);

    // time before the session expires (in seconds)
    // at which the user it prompted if he wants to renew the session
    int intTimeBeforeSessionExpires = intMaxInactive / 6;

      // Each reset function checks the time since the last post: once past the threshold it asks
      // the user and submits a form to /blank.jsp to renew the session, otherwise it reschedules
      // itself for the remaining time.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (intMaxInactive-intTimeBeforeSessionExpires)*1000 );
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { new StringBuffer().append(intTimeBeforeSessionExpires/60).append("").toString() }) );
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (intMaxInactive-intTimeBeforeSessionExpires)*1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (intMaxInactive-intTimeBeforeSessionExpires)*1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (intMaxInactive-intTimeBeforeSessionExpires)*1000 );
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { new StringBuffer().append(intTimeBeforeSessionExpires/60).append("").toString() }) );
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (intMaxInactive-intTimeBeforeSessionExpires)*1000 );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (intMaxInactive-intTimeBeforeSessionExpires)*1000 );
      // Browsers where IE4 is true get a hidden iframe as the target of the reset form; all others
      // use the popup-window variant.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (intMaxInactive-intTimeBeforeSessionExpires)*1000 );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (intMaxInactive-intTimeBeforeSessionExpires)*1000 );
      out.write(");\n    }\n</script>\n\n");
      out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n");
      out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n");
      out.write("<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

	StringBuffer path_str = new StringBuffer();
	StringBuffer temp_str = new StringBuffer();

	// The color scheme named by the current menu supplies the separator image between trail
	// entries.
	TopMenu2 cur_menu = ctx.getMenu(adm_perf_profile_analysis.subMenu);
	IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(cur_menu.getColorSchemeName());

	// create HTML to be used in breadcrumb trail
	path_str.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

	// The current page is the right-most, unlinked entry and takes the remaining width.
	temp_str.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
	temp_str.append("<b><font color='#111111'>");
	temp_str.append(cur_menu.getMainPageName(ctx));
	temp_str.append("</font></b></td>");
	
	// Each parent's linked cell and a separator go in front of the trail built so far. Example:
	// root R, menu M, page C gives "R > M > C". The top-level menu shows its name, the others
	// their main page name.
	while (cur_menu.getParentMenu() != null)
	{
		cur_menu = cur_menu.getParentMenu();

		String submenu = (cur_menu.getParentMenu() == null) ? cur_menu.getName() : cur_menu.getMainPageName(ctx);

		StringBuffer _temp = temp_str;

		temp_str = new StringBuffer();
		temp_str.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
		temp_str.append(ctx.getPageURL(cur_menu.getMainPageId()));
		temp_str.append("'><b><font color='#111111'>");
		temp_str.append(submenu);
		temp_str.append("</font></b></a></td>");
		
		// separator between the trail entries
		temp_str.append("<td valign='middle'>").append(colorScheme.getSeparatorImgTag(ctx)).append("</td>");
		
		temp_str.append(_temp);
	}
	path_str.append(temp_str);
	path_str.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

	// Only pages with the add flag pass a bookmark link, escaped for JavaScript, to the left
	// frame's LastVisitedModule when that frame object exists.
	if (ctx.getPageAddFlag(adm_perf_profile_analysis.subMenu))
	{
		String html_bm = new StringBuffer()
			.append("<a class=popupMenu target=rightframe href=\"")
			.append(ctx.getPageURL(adm_perf_profile_analysis.subMenu))
			.append("\">")
			.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">")
			.append(ctx.getPageTitle(adm_perf_profile_analysis.subMenu))
			.append("</td></a>")
			.toString();
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( ctx.getPageId(adm_perf_profile_analysis.subMenu) );
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( adm_perf_profile_analysis.subMenu );
      out.write("', '");
      out.print( StringUtils.escapeForJS(html_bm) );
      out.write("');\n           }\n        }\n    }\n");

	}

      // Puts the breadcrumb HTML into the parent window's path_of_active_page element when it
      // exists.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print( path_str.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");
 
// Written before the search form opens, so these hidden fields are not submitted with it.
out.println(new StringBuffer().append("<input type=hidden name=pageId value='").append(adm_perf_profile_analysis.subMenu).append("'>").toString());
 
out.println(new StringBuffer().append("<input type=hidden name=pageStr value='").append(ctx.getPageId(adm_perf_profile_analysis.subMenu)).append("'>").toString());

    // Closes the Header segment and opens the Body segment, which ends after the valid/invalid
    // branch.
    ctx.getPerfLog().end(new StringBuffer().append("Page::Header::").append(ctx.getPageURL(adm_perf_profile_analysis.subMenu)).toString());
    ctx.getPerfLog().begin(new StringBuffer().append("Page::Body::").append(ctx.getPageURL(adm_perf_profile_analysis.subMenu)).toString());

	if (ctx.isValid())
	{
      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
      out.write("\n<script language=\"JavaScript\">\nfunction check_profile_analysis_search_form()\n{\n    var f = document.po_search_form;\n    var s = \"\";\n    if (s == \"\")\n        return true;\n    showFormError(s);\n    return false;\n}\n</script>\n\n");
 

	// Either may be null when the form has not been submitted yet; the dropdowns below then select
	// their first, all-entries option.
	String search_company_code = _fuzaoRequest.getParameter("company_code"); 
	String search_profile_name = _fuzaoRequest.getParameter("profile_name"); 

	int search_max_duration = StringUtils.checkInt(_fuzaoRequest.getParameter("max_duration"), 2000); 
	int search_length = StringUtils.checkInt(_fuzaoRequest.getParameter("interval_length"), 50); 
	// keep the values within the range offered by the dropdown boxes below
	if ((search_max_duration < 200) || (search_max_duration > 60000))
	{
		search_max_duration = 2000;
	}
	if ((search_length < 5) || (search_length > 100))
	{
		search_length = 50;
	}
	int interval_length = search_length; // duration covered by one bar in the chart
	int max_duration = search_max_duration; // maximum duration we will display in the chart
	// Integer division, e.g. 2000 / 50 = 40 bars. The ranges above keep it at least 200 / 100 = 2,
	// so the width division at the chart never divides by zero.
	int num_of_intervals = max_duration / interval_length; // number of interval to display in the chart
	 

	// Summary values come back keyed by the PerfLogEnum db names read below; a null map leaves out
	// the summary table.
	HashMap pageStatistics = PerfLogAnalyzer.getStatistics(ctx, 
		search_profile_name, search_company_code, 
		null, null, null);

	// Requests bucketed into num_of_intervals counts over 0 to max_duration ms; a null array
	// leaves the chart table without rows.
	int[] frequency = PerfLogAnalyzer.getFrequencies(ctx, search_profile_name, 
			search_company_code, null, null, null, 0, max_duration, num_of_intervals, -1);

	// Stays -1 without statistics; checkInt makes it 0 when the count entry is missing or not a
	// number.
	int total_count = -1; 

	if (null != pageStatistics)
	{
		total_count = StringUtils.checkInt((String)pageStatistics.get(PerfLogEnum.COUNT_ENUM.db), 0);
	} 

      out.write("\n");
      out.write("<form method=post name=profile_analysis_search_form action=\"");
      out.print( Tools.getURL(ctx, adm_perf_profile_analysis.subMenu) );
      out.write("\" onsubmit='return check_profile_analysis_search_form()'>\n<input type=hidden name=doit value=search>\n");

	TableBean t = new TableBean(null, ctx, adm_perf_profile_analysis.subMenu, 
		ctx.getMessage(ResourceList.GENERAL_INFO_SEARCH).toString(), 4, null, null, "");

	String[] row = new String[4];

	// Company dropdown box
	String[] companyCodeArray, companyNameArray; 
	{ 
		row[0] = ctx.getMessage(ResourceList.PERFORMANCE_INFO_COMPANY).toString();
		// Each row gives the name in column 0 and the code in column 1; slot 0 of both arrays is
		// the all-companies choice with code "".
		String[][] rs = QueryExec.getPerfCmpList(ctx);
		companyCodeArray = new String[rs.length + 1]; 
		companyNameArray = new String[rs.length + 1]; 

		companyCodeArray[0] = ""; 
		companyNameArray[0] = ctx.getMessage(ResourceList.PERFORMANCE_INFO_ALL_COMPANY).toString();

		for (int i = 0; i < rs.length; i++)
		{ 
			companyCodeArray[i+1] = rs[i][1];
			companyNameArray[i+1] = rs[i][0];
		} 
		row[1] = UtilBean.dropDown(ctx, "company_code", 
			companyCodeArray, companyNameArray, (null == search_company_code) ? "" : search_company_code, null);
	} 

	// Profile Name
	String[] pagecodeArray, pagenameArray; 
	{
		row[2] = ctx.getMessage(ResourceList.PERFORMANCE_INFO_PG).toString();
		// Column 0 serves as both value and label, so the submitted profile_name is the shown page
		// name.
		String[][] rs = QueryExec.getPerfPageList(ctx);
		pagecodeArray = new String[rs.length + 1]; 
		pagenameArray = new String[rs.length + 1]; 
		
		pagecodeArray[0] = ""; 
		pagenameArray[0] = ctx.getMessage(ResourceList.PERFORMANCE_INFO_ALL_PG).toString();

		for (int i = 0; i < rs.length; i++)
		{ 
			pagenameArray[i+1] = rs[i][0];
			pagecodeArray[i+1] = rs[i][0];
		}

		row[3] = UtilBean.dropDown(ctx, "profile_name", 
			pagecodeArray, pagenameArray, (null == search_profile_name) ? "" : search_profile_name, null);
	} 

	t.addRow(row); 

	// interval_length 
	row[0] = ctx.getMessage(ResourceList.PERFORMANCE_INFO_GRP_INTV).toString(); 
	// The offered values 5 to 100 match the range accepted above; the current search_length is
	// preselected.
	row[1] = UtilBean.dropDown(ctx, "interval_length", 
		new String[] { "5", "10", "20", "50", "100"}, 
		new String[] { "5" + ctx.getMessage(ResourceList.PERFORMANCE_INFO_MS).toString(), 
						"10" + ctx.getMessage(ResourceList.PERFORMANCE_INFO_MS).toString(), 
						"20" + ctx.getMessage(ResourceList.PERFORMANCE_INFO_MS).toString(), 
						"50" + ctx.getMessage(ResourceList.PERFORMANCE_INFO_MS).toString(), 
						"100" + ctx.getMessage(ResourceList.PERFORMANCE_INFO_MS).toString()
							},
		new StringBuffer().append("").append(search_length).toString(),
		null, false);

	// The third cell spans two columns, so row[3] is left null for this row.
	String[] span = { null, null, "colspan=2", null };	

	// max duration
	row[2] = ctx.getMessage(ResourceList.PERFORMANCE_INFO_PG_TAKE_LESS).toString( new String[] // {0}
	{ 
		UtilBean.dropDown(ctx, "max_duration", 
		new String[] { "200", "500", "1000", "2000", "5000", "10000", "60000"}, 
		new String[] { 
			new StringBuffer().append(NumberUtils.formatNumber( new BigDecimal(0.2), null, ctx.getLocaleContext().getLocale() )).append(" ").append(ctx.getMessage(ResourceList.PERFORMANCE_INFO_SECOND).toString()).toString(),
			new StringBuffer().append(NumberUtils.formatNumber( new BigDecimal(0.5), null, ctx.getLocaleContext().getLocale())).append(" ").append(ctx.getMessage(ResourceList.PERFORMANCE_INFO_SECOND).toString()).toString(),
			new StringBuffer().append("1 ").append(ctx.getMessage(ResourceList.PERFORMANCE_INFO_SECOND).toString()).toString(),
			new StringBuffer().append("2 ").append(ctx.getMessage(ResourceList.PERFORMANCE_INFO_SECOND).toString()).toString(),
			new StringBuffer().append("5 ").append(ctx.getMessage(ResourceList.PERFORMANCE_INFO_SECOND).toString()).toString(),
			new StringBuffer().append("10 ").append(ctx.getMessage(ResourceList.PERFORMANCE_INFO_SECOND).toString()).toString(),
			new StringBuffer().append("1 ").append(ctx.getMessage(ResourceList.PERFORMANCE_INFO_MINUTE).toString()).toString()
								},
			 new StringBuffer().append("").append(search_max_duration).toString(),
			 null, false)
        })
    ; 
	row[3] = null;

	t.addRow(row, span);
	
	out.println(t.displayTable());
	out.println(new StringBuffer().append("<p>").append(UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_SEARCH_BUTTON), "profile_analysis_search_form", true, null)).toString());
	out.println("</form>");


	// Begin Display
	TableBean t2 = new TableBean(null, ctx, adm_perf_profile_analysis.subMenu, null, 1, null, null);
	t2.setType(1);

	row = new String[1];
	row[0] = new StringBuffer().append("<b>")
		.append(ctx.getMessage(ResourceList.PERFORMANCE_INFO_X).toString())
		.append("</b> ") 
		.append(ctx.getMessage(ResourceList.PERFORMANCE_INFO_PG_RENDER_TIME).toString())
		.append(" - <b>")
		.append(interval_length) 
		.append("</b> ")
		.append(ctx.getMessage(ResourceList.PERFORMANCE_INFO_MS_INTV).toString())
		.append("<br><b>")
		.append(ctx.getMessage(ResourceList.PERFORMANCE_INFO_Y).toString())
		.append("</b> ")
		.append(ctx.getMessage(ResourceList.PERFORMANCE_INFO_FREQ).toString())
		.toString();
	t2.addRow(row); 

	TableBean t1 = new TableBean(null, ctx, adm_perf_profile_analysis.subMenu, null, 1, null, null);
	t1.setType(1);
	row = new String[1];

	// Min, max and average are printed as read from the map, each followed by the ms label; the
	// count uses the parsed total_count.
	if (null != pageStatistics)
	{ 
		row[0] = new StringBuffer().append("<b>")
				.append(ctx.getMessage(ResourceList.PERFORMANCE_INFO_MN).toString())
				.append("</b> ")
				.append(pageStatistics.get(PerfLogEnum.MIN_ELAPSED_TIME_ENUM.db))
				.append(ctx.getMessage(ResourceList.PERFORMANCE_INFO_MS).toString())
				.append("<br>")
				.append("<b>")
				.append(ctx.getMessage(ResourceList.PERFORMANCE_INFO_MX).toString())
				.append("</b> ")
				.append(pageStatistics.get(PerfLogEnum.MAX_ELAPSED_TIME_ENUM.db))
				.append(ctx.getMessage(ResourceList.PERFORMANCE_INFO_MS).toString())
				.append("<br>")
				.append("<b>")
				.append(ctx.getMessage(ResourceList.PERFORMANCE_INFO_AV).toString())
				.append("</b> ")
				.append(pageStatistics.get(PerfLogEnum.AVG_ELAPSED_TIME_ENUM.db))
				.append(ctx.getMessage(ResourceList.PERFORMANCE_INFO_MS).toString())
				.append("<br>")
				.append("<b>")
				.append(ctx.getMessage(ResourceList.PERFORMANCE_INFO_CNT).toString())
				.append("</b> ")
				.append(total_count)
				.toString();
		t1.addRow(row); 
	} 

	{
		// Builds the chart's right-hand column: the summary table (when present), a break, then
		// the legend.
		StringBuffer temp = new StringBuffer()	;

		if (null != pageStatistics)
		{ 
			temp.append(new StringBuffer().append(t1.displayTable()).append("<br>").toString());
		} 

		temp.append(t2.displayTable()); 

		// Chart representation
		{
			// The chart takes 60% of the width and the statistics column the other 40%.
			String[] widths = new String[2];
			widths[0] = "60%";
			widths[1] = "40%";

			TableBean t3 = new TableBean(null, ctx, adm_perf_profile_analysis.subMenu, ctx.getMessage(ResourceList.PERFORMANCE_INFO_TIME_BAR_CHART).toString(), 2, null, widths);
			if (null != frequency)
			{
				// Each label spans [i*interval_length, (i+1)*interval_length) in ms, e.g. i=3 with
				// 50 ms gives "150-200 ms". The percentage divides by total_count only when it is
				// positive; it stays -1 when pageStatistics is null and can be 0 when the count is
				// missing or not a number.
				String[] comments = new String[frequency.length];
				for (int i = 0; i < comments.length; i++ )
				{
					// Each label spans [i*interval_length, (i+1)*interval_length) in ms, e.g. i=3
					// with 50 ms gives "150-200 ms"; the percentage divides by total_count only
					// when it is positive, as it stays -1 when pageStatistics is null and can be 0
					// when the count is missing or unparsable.
					comments[i] = 
						new StringBuffer().append("").append(i * interval_length).append("-").append( (i + 1) * interval_length).append(" ms")
										   .append(": ").append(frequency[i])
										   .append(" (").append((total_count > 0) ? frequency[i]*100/total_count : 0).append("%)").toString();
				} 
				row = new String[2];
				// Bar width is 440 px shared by the bars, e.g. 440 / 40 = 11 px, 440 / 2 = 220 px,
				// and 440 / 12000 = 0 px by integer division; chart height is 240.
				row[0] = HTMLBarChart.drawVerticalBars(frequency, 440 / num_of_intervals, 240, comments);
				row[1] = temp.toString();
				t3.addRow(row);
			} 
			out.println(t3.displayTable());
		}
		out.println("<p>");
	}
      out.write("\n\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
} //end if (ctx.isValid())
		else
		{
			String msg = "You do not have privilege to access this page."; 
			out.println(ctx.getGUIContext().getLook().startParagraph(adm_perf_profile_analysis.subMenu, "Warning", -1));
			out.println(msg + "<br>");
			out.println(ctx.getGUIContext().getLook().endParagraph());
			// Restores validity so the next request evaluates rights afresh.
			ctx.setValid(true); 
		}
    ctx.getPerfLog().end(new StringBuffer().append("Page::Body::").append(ctx.getPageURL(adm_perf_profile_analysis.subMenu)).toString());

      // The client time runs from the initialTime set in the header script to this point in page
      // parsing.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

// Any Throwable from the timer or statistics update is only printed, so timing never turns the
// page into the error redirect.
try
{
	austinTimer.stop();
	out.println(new StringBuffer().append("sPerformance += \"[Server (ms): ")
								.append(austinTimer.getDiff())
								.append("]\";")
								.toString());

	AustinPerformance.update(adm_perf_profile_analysis.subMenu, austinTimer.getDiff());
}
catch (Throwable tExcept)
{
	tExcept.printStackTrace();
}

      out.write("\n// alert(sPerformance);\n</script>\n\n");
      out.println(ctx.getGUIContext().getLook().displayBottomRow(adm_perf_profile_analysis.subMenu));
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
    catch(Throwable _err)
    {
      // prepare error string if an error has occured
      String strError = new StringBuffer()
      .append("<script language=\"JavaScript\">\n")
      .append("top.document.location.href = \"")
      .append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR))
      .append("\"\n")
      .append("</script>\n")
      .toString();

      try
      {
        // log anything that has not been raised by the server
        if (!(_err instanceof AustinException))
        {
          Logger.getLogger("jsp.footer").error("Not an AustinException", _err);
        }

        // check the configuration on what to do with exceptions
        if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
        {
            CharArrayWriter caw = new CharArrayWriter(1000);
            PrintWriter cpw = new PrintWriter(caw);
            _err.printStackTrace(cpw);
            strError = UtilBean.showError(ctx, caw.toString());
            cpw.close();
        } 
      }
      catch(Throwable _err2)
      {
      }
      finally
      {
        out.println(strError);
      }
    }
    finally
    {
      // cleanUp first, then the Page segment ends, then a transaction wraps the log dump so its
      // inserts commit together; any failure rolls back, and cleanUp runs again in every case.
      try
      {
        // we are at the end of the code, cleanup any leaking code in the context object
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end(new StringBuffer().append("Page::").append(ctx.getPageURL(adm_perf_profile_analysis.subMenu)).toString());
        ctx.getDBContext().useTransaction(); //uses transaction to perform inserts next to get performance
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
      }
      catch(Throwable _err3)
      {
        ctx.getDBContext().rollback();
        _err3.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", _err3);
      }
      finally
      {
        ctx.getDBContext().cleanUp();
      }
      // Pairs with registerJSP at the start of the tracked section.
      FuzaoThread.unregisterThread();
    }
    // Reached after normal rendering or the error handler, once the database work above is done.
    if ((null != ctx) && (null != ctx.getGUIContext()) && ctx.getGUIContext().isJSPForwardSet())
    {
    	// Builds "?name=value" for the first entry and "&name=value" for the rest, e.g. {a=1, b=2}
    	// gives "?a=1&b=2"; the order follows the HashMap's iteration.
    	StringBuffer queryString = new StringBuffer("");
        HashMap jspForwardParams = ctx.getGUIContext().getJSPForwardParams(); 
        if ((null !=  jspForwardParams) && (jspForwardParams.size() > 0))
        {
        	Set fwdParamsSet = jspForwardParams.entrySet();

        	int iIndex = 0;
        	for (Iterator iParam = fwdParamsSet.iterator(); iParam.hasNext();)
        	{
        		Map.Entry fwdParam = (Map.Entry)iParam.next();
        		String str_param_name = (String)fwdParam.getKey();
        		String str_param_value = (String)fwdParam.getValue();

    			if ( iIndex == 0 )
    			{
    				queryString.append(new StringBuffer().append("?").append(str_param_name).append("=").append(str_param_value).append("").toString() );
    			}
    			else
    			{
    				queryString.append(new StringBuffer().append("&").append(str_param_name).append("=").append(str_param_value).append("").toString() );
    			}

    			iIndex++;
	    	}
        }
        // The UTF-8 bytes are read back as ISO-8859-1, so ASCII stays as it is and each other
        // character becomes one Latin-1 character per UTF-8 byte, e.g. "é" becomes "Ã©".
        String forwardPage = new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL()).append(new String(queryString.toString().getBytes("UTF-8"), "ISO8859-1")).toString();

        // set back forward url to null
        ctx.getGUIContext().setJSPForwardURL( null );

      // clear() throws IOException once the buffer has already been flushed; that exception goes
      // to the outer catch.
      out.clear();
      pageContext.forward(forwardPage);
      return;

    }

      out.write('\n');
      out.write('\n');
      out.write('\n');
    } catch (Throwable t) {
      // clearBuffer, unlike clear, does not throw when output was already flushed; the Throwable
      // then goes to the page context's error handling.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Releases the page context on every path, including the early login and forward returns.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
