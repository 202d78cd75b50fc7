/*
 * Renders the detail page for one web service definition, where the service can be viewed, created
 * or edited, and saves the form when it is posted back. Each request first gets or creates the
 * session's context bean, forwards to the login page if the user is not authenticated, and checks
 * page access. It then writes the shared page header: session-timeout script, stylesheet,
 * breadcrumb path and bookmark link. The body branches on the "doit" parameter: submit_add and
 * submit_edit write the service and its two documents inside a database transaction, while add,
 * view and edit only prepare the form. A page-level error handler, a finally block that cleans the
 * database context and dumps the performance log, and a deferred forward follow in that order.
 */
package dalvetix;

import com.ibm.ccd.connectivity.common.WebService;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.db.QueryExec;
import common.enum_.gen.WebServiceProtocolEnum;
import common.error.AustinException;
import common.gendb.GenWbsWbsWebserviceTable;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.menu.Tools;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.StringUtils;
import common.web.webactions.gen.NewSpecWA;
import common.web.webobjects.Form;
import common.web.webobjects.controls.SelectInputCtrl;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

/**
 * One instance serves every request, so per-request data lives in local variables and the
 * session-scoped context bean; only the static fields are shared between requests.
 */
public class wbs_detail extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase {


	/**
	 * Page identifier passed to the menu, access check, URL lookup, title, performance log and
	 * activity log; every page-specific lookup below is keyed by this value.
	 */
	static int subMenu = ResourceList.PAGE_OBJ_WBS_DETAIL;    // define subMenu

	/**
	 * Replaces the five HTML-special characters with entities so request and database text can be
	 * placed in markup and attribute values; for example "a<b & 'c'" becomes "a&lt;b &amp;
	 * &#39;c&#39;". Null input returns null, and the 16 extra capacity leaves room for a few
	 * expansions before the buffer grows.
	 */
	private static String htmlEncode(String s) {
		if (s == null)
			return null;
		StringBuffer sb = new StringBuffer(s.length() + 16);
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
     * Empty init hook, called once from _jspService under the jspInited guard.
     */
    public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
    }

    /**
     * Guards the one-time call to _jspx_init; it is checked once without the lock and again inside
     * it, so later requests skip the synchronized block.
     */
    private static boolean jspInited = false;

    /**
     * Handles one request: it sets up the page context and writer, runs the page logic, and always
     * releases the page context in the outer finally block.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;
        // Any tags pushed here are released in the outer finally block, even when the page fails.
        Stack<Tag> tagStack = new Stack<Tag>();


        try {
          try {
            if (!jspInited) {
                synchronized(this) {
                    if (!jspInited) {
                        _jspx_init();
                        jspInited = true;
                    }
                }
            }
            // The default factory supplies the page context that wraps request, response, session
            // and the buffered writer.
            _jspxFactory = JspFactory.getDefaultFactory();

            response.setContentType("text/html;charset=ISO-8859-1");
            // Requests a session, an 8192-character buffer and autoflush; because output is
            // buffered, the out.clear() calls before each forward can still discard what was
            // written.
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
            out.write("-->\n\n");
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
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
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

	// All three headers keep browsers and proxies from caching the page, so every visit shows the
	// current database state.
	response.setHeader("Pragma", "no-cache");
	response.setHeader("Expires", "-1");
	response.setHeader("Cache-Control", "no-cache");

            out.write("\n\n");
            out.write("\n\n");
             response.setContentType( "text/html; charset="+Const.CHARSET_VALUE); 
            out.write("\n");
    // the context bean is kept in the session
    AustinContext pagectx = null;
    // Locking on the session stops two parallel requests from the same session from each creating
    // and storing a separate context bean.
    synchronized (session) {
      pagectx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
      if (pagectx == null){
        try {
  	// Creates the context bean through the page's class loader when the session does not hold one
  	// yet; a missing class is reported as InstantiationException and any other failure as
  	// ServletException.
  	pagectx = (common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
        }
        catch (ClassNotFoundException exc) {
  	   throw new InstantiationException(exc.getMessage());
        }
        catch (Exception exc) {
  	   throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
        }
        // Stored in session scope so later requests from the same user reuse the same context,
        // including its login and locale state.
        pageContext.setAttribute("ctx", pagectx, PageContext.SESSION_SCOPE);
      }
    }
  
    out.write("\n");

	// A trigo_login parameter means login data arrives with this request, so the context is
	// initialised from the request before the authentication check below.
	FuzaoRequest fReq = new FuzaoRequest( request );
	String sTrigoLogin = 
		common.util.StringUtils.checkString( fReq.getParameter("trigo_login"), null );
	if ( null != sTrigoLogin )
	{
		pagectx.initializeContextFromRequest( fReq );
	}

	// Unauthenticated requests never reach the page body. They go to the login page, and the
	// return also skips the cleanup block further down, which only wraps the code after this
	// check.
	if ( ! ((ISecurityAuthenticationHandler) pagectx.getSecurityContext()).isValid() )
	{
		// Only the secure-invoker page and requests that carry trigo_login keep their address for
		// use after login. For example, "/x.jsp" with query "trigo_login=a" gives
		// "/x.jsp?trigo_login=a"; all other pages store null.
		String sJSPForwardURL = (( subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER ) ||
					( null != sTrigoLogin ) ) ? 
			fReq.getRequestURI() +"?" + fReq.getQueryString() :
			null;

		pagectx.getGUIContext().setJSPForwardURL( sJSPForwardURL );

out.write("\n");
// Clearing the buffered output is needed before forwarding, because a forward fails once anything
// has been sent to the client.
out.clear();

			pageContext.forward( Tools.getURL( pagectx, ResourceList.PAGE_OBJ_ENTER_LOGIN ) );

		return;
	}

	try
	{
		// Registration is paired with FuzaoThread.unregisterThread() in the finally block at the
		// end of the page.
		common.util.FuzaoThread.registerJSP( pagectx.getPageURL( subMenu ) );

		// Resetting drops entries left by earlier requests in the session; the "Page::" entry
		// begun here is ended in the finally block before the log is dumped.
		pagectx.getPerfLog().reset();
		pagectx.getPerfLog().begin("Page::" + pagectx.getPageURL(subMenu ) );

		// if user has no access to the current page, they should be
		// directed to the no_privilege page....otherwise, if
		// they have no_privilege, they will never be able to access
		// anything
		boolean bNoAccess = (( subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE ) &&
					( subMenu != ResourceList.PAGE_OBJ_SIGN_OUT ) &&
					! ((ISecurityAccessHandler) pagectx.getSecurityContext()).hasAccess(
					common.security.ObjectActionInfo.getObjectActionId
					( pagectx.getPageId( subMenu) +"__view") ) &&
					( subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
					( subMenu != ResourceList.PAGE_OBJ_RENDERER ) &&
					( subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP ) &&
					( subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
					);

		// Pages flagged for isAustin() users only are refused to everyone else, independent of the
		// privilege check above.
		boolean bNoAustinAccess = ( pagectx.getPageAustinOnlyFlag( subMenu ) && ! pagectx.isAustin() );

		// Pages whose id starts with "HELP_" are never refused. Marking the context invalid does
		// not stop the header; it makes the body show a warning instead of content further down.
		if ((bNoAccess || bNoAustinAccess) && !pagectx.getPageId(subMenu).startsWith("HELP_"))
		{
			pagectx.setValid( false );
		}
	
		pagectx.getGUIContext().setCurrentSubMenu( subMenu );
	
		// Read once here and reused when logging page activity for isAustin() users.
		int iCompanyId = pagectx.getCompanyId();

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
out.write("\n\n<!-- i18n_begin by devone, 2004-07-19 -->\n");
out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by devone, 2004-07-19 -->\n\n");
out.write("\n");
out.write("\n");

	String fontDef = "";
	// The font style only changes when the GB18030_enabled setting is exactly "on"; otherwise
	// fontDef stays empty and adds nothing to the popup markup.
	if ( Configuration.getValue( "GB18030_enabled", "off" ).equals( "on" ) )
	{
		fontDef = "style=\"font-family:宋体-18030\"";
	}
	
out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
// Client script that shows the text of a select box's chosen option in a popup; the popup is shown
// once at size zero to measure its width, then shown again at the event position.
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by devtwo, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
out.print(fontDef);
out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

	// start the web page timer
	AustinTimer timer = new AustinTimer();
	
	// Put the Locale value in ctx.locale_context if we have a locale set
	if ( null != fReq.getParameter("locale") )
	{
		String sLocale = fReq.getParameter("locale");
	    String country = "";
	    String language = "";
	    String variant = "";
		// Splits the locale parameter on underscores into language, country and variant. For
		// example "fr_CA_X" gives fr, CA and X, while "de" gives de with an empty country and
		// variant. StringTokenizer skips empty tokens, so "_US" makes "US" the language.
		java.util.StringTokenizer st = new java.util.StringTokenizer(sLocale, "_");
	    if (st.hasMoreTokens()) 
	    {
	        language = st.nextToken();
	        if (st.hasMoreTokens()) 
	        {
	            country = st.nextToken();
	            if (st.hasMoreTokens()) 
	            {
	                variant = st.nextToken();
	            }
	        }
	    }
		pagectx.getLocaleContext().setLocale( new Locale( language, country, variant ) );
	}

	// Bit 1 of the user's log flag turns on activity logging: a flag of 3 gives 3 & 1 = 1 and
	// logs, while a flag of 2 gives 0 and does not.
	if ( 1 == ( 1 & ((common.security.interfaces.IUserData)pagectx.getSecurityContext()).getLogFlag() ) )
	{
		// log the page access when activity logging is enabled for the user
		int userId = ((common.security.interfaces.IUserData)pagectx.getSecurityContext()).getUserId();
		// For isAustin() users, the access is recorded under the company selected in the context
		// rather than the user's own company.
		int companyId = pagectx.isAustin() ? iCompanyId : ((common.security.interfaces.IUserData)pagectx.getSecurityContext()).getCompanyId();
		common.gendb.GenSecLogUseractivity c_obj_activity =
			new common.gendb.GenSecLogUseractivity( userId, 
								companyId,
								subMenu, new java.util.Date());
                        common.gendb.GenSecLogUseractivityTable.insert(pagectx, c_obj_activity); 
                }
	
	pagectx.getLocalContext().setPage(subMenu);
	
	// Times only the header section; it is ended right after the header output is complete.
	pagectx.getPerfLog().begin("Page::Header::" + pagectx.getPageURL(subMenu ));

	if (null != fReq.getParameter("display_look"))
	{
		// A display_look parameter rebuilds the look before any stylesheet or look-based markup is
		// written below.
		pagectx.getGUIContext().buildLook(fReq.getParameter("display_look"));
	}

out.write("\n\n<html ");

	// Bidi Support, change direction of html
	if ( common.util.LocaleUtils.isBidiRegion(pagectx.getLocaleContext().getLocale()) )
	{
// Bidi locales get a right-to-left document direction.
out.write(" dir=\"RTL\" ");
}

	
out.write(">\n");
out.write("<head>\n");
out.write("<title>");
out.print(Tools.displayTitle(pagectx, subMenu));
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
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
out.write("\n\n");
out.print(pagectx.getGUIContext().getLook().getStyleSheet());
out.write("\n\n");
out.print(UtilBean.getAppFont(pagectx));
out.write("\n\n");

	// The session length in seconds comes from configuration and falls back to 1800. The warning
	// comes one sixth earlier: with 1800, noticeTime is 300, the timers below fire after (1800 -
	// 300) * 1000 = 1500000 ms, and the message shows 300 / 60 = 5 minutes. Integer division means
	// an interval of 100 gives a notice of 16 seconds and shows 0 minutes.
	int interval = common.util.StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800); // second
	int noticeTime = interval/6; // warn this many seconds before the session times out
	
// On IE4 the script submits a hidden form into a hidden iframe; other browsers get a small popup
// window holding the form. In both cases, once the time since the last post passes the threshold,
// the user is asked to confirm and the form is submitted to keep the server session alive.
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((interval-noticeTime)*1000);
out.write(")\n        {\n            if (window.confirm(\"");
out.print(pagectx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{ (noticeTime/60) + "" }));
out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((interval-noticeTime)*1000);
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((interval-noticeTime)*1000);
// The printed number is followed by "-timeSinceLastPost", so the browser computes the delay
// itself: the timer fires again exactly when the threshold will be reached.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((interval-noticeTime)*1000);
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
out.print(pagectx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{ (noticeTime/60) + "" }));
out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((interval-noticeTime)*1000);
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((interval-noticeTime)*1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((interval-noticeTime)*1000);
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((interval-noticeTime)*1000);
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print(UtilBean.getToolbarPos(pagectx));
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

		// make printed path

		StringBuffer sbPrintPathTable = new StringBuffer();
		// The breadcrumb is built from the current page up to the top menu, so each parent's cells
		// are put in front of what has been built so far.
		StringBuffer sbPrintPathContent = new StringBuffer();
		
  		// The color scheme of the current page's menu supplies the separator image placed between
  		// path levels.
  		common.menu.TopMenu2 localMenu = pagectx.getMenu(subMenu);
		common.menu.interfaces.IColorScheme c_obj_colorScheme = 
			pagectx.getGUIContext().getColorScheme( localMenu.getColorSchemeName());

		sbPrintPathTable.append( "<table cellspacing=0 cellpadding=1 border=0> <tr> " );
		sbPrintPathContent.append( "<td valign='middle' nowrap style='font-size:7pt' width='100%'>" );

		// If here we print out ONLY the last level of the menu, in plain text
		sbPrintPathContent.append("<b><font color='#111111'>");
		
		sbPrintPathContent.append(localMenu.getMainPageName( pagectx ) );
		sbPrintPathContent.append("</font></b></td>");

		// For menus A > B > C with C current, the content starts as "C". The B step produces "B
		// link, separator, C", and the A step produces "A, separator, B, separator, C". The
		// topmost level has no parent, so it shows getName() instead of its main page name.
		while (localMenu.getParentMenu() != null)
		{
			localMenu = localMenu.getParentMenu();
			String strID = null == localMenu.getParentMenu()? localMenu.getName() :
								localMenu.getMainPageName(pagectx);
		
			// The old buffer is kept aside so the new parent cells can be written first and the
			// old content appended after them.
			StringBuffer sbTemp = sbPrintPathContent;
			sbPrintPathContent = new StringBuffer();

			// every parent level is printed as a link followed by a separator image
			sbPrintPathContent.append( "<td valign='middle' nowrap style='font-size:7pt'><a " );
			sbPrintPathContent.append( "target=rightframe " );
			sbPrintPathContent.append( "href='" );
			sbPrintPathContent.append( pagectx.getPageURL(localMenu.getMainPageId()) );
			
			sbPrintPathContent.append("'><b><font color='#111111'>");
			sbPrintPathContent.append(strID);
			sbPrintPathContent.append("</font></b></a></td>");

			sbPrintPathContent.append( "<td valign='middle'>" +
					c_obj_colorScheme.getSeparatorImgTag( pagectx) +
					"</td>" );
			sbPrintPathContent.append(sbTemp);
		}

		sbPrintPathTable.append( sbPrintPathContent );
		sbPrintPathTable.append( "</tr></table>" );

out.write("\n\n");
out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n"); 
out.write("\n"); 
out.write("<script language='JavaScript'>\n");
out.write("\n");	
out.write("var page_bookmark_mylinks_extra = '';\n");
out.write("var page_bookmark_mylinks_title = '';\n");
out.write("var page_bookmark_mylinks_submenu_id = '';\n");

	// Pages with the add flag put a link to themselves into the left frame's last-visited list.
	// Each frame level is checked for null, because the page may be opened outside the usual frame
	// set.
	if ( pagectx.getPageAddFlag( subMenu ) )
	{
		// link shown in the last visited module of the left frame
		String sBookLink = "<a class=popupMenu target=rightframe href=\"" +
			pagectx.getPageURL( subMenu ) + "\">" +
			"<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
			pagectx.getPageTitle( subMenu ) + "</td></a>";

out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print( pagectx.getPageId( subMenu ) );
out.write("';\n" +
		"   var trigoframe = top.frames[0];\n" +
		"    if (trigoframe != null)\n" +
		"    {\n" +
		"        var contentframe = trigoframe.frames[0];\n" +
		"        if (contentframe != null)\n" +
		"        {\n" +
		"           var leftfrm = contentframe.frames[0];\n" +
		"           if (leftfrm != null\n" +
		"               && leftfrm.LastVisitedModule != null\n" +
		"               && leftfrm.LastVisitedModule.instance != null)\n" +
		"           {\n" +
		"               leftfrm.LastVisitedModule.instance.addLink('");
out.print( subMenu );
out.write("', '");
// The link markup contains double quotes and is placed inside a single-quoted script string, so it
// is escaped for JavaScript first.
out.print( common.util.StringUtils.escapeForJS( sBookLink ) );
out.write("');\n" +
		"           }\n" +
		"        }\n" +
		"    }\n");
	}

// Puts the breadcrumb into the parent window's path_of_active_page element when that element
// exists. The markup literals built above use only single quotes, so they fit inside this
// double-quoted string.
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print( sbPrintPathTable.toString());
out.write("\";\n    }\n}\n\n</script>\n\n");
// Hidden fields expose the numeric page id and its string id to client scripts.
out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
out.println("<input type=hidden name=pageStr value='" + pagectx.getPageId( subMenu ) + "'>");
	
		pagectx.getPerfLog().end("Page::Header::" + pagectx.getPageURL(subMenu ));

		pagectx.getPerfLog().begin("Page::Body::" + pagectx.getPageURL(subMenu ));

		// A refused page still gets header and footer, but the content is replaced by a warning.
		if (!pagectx.isValid())
		{
			// This is a request to connect a page that the user has no access to
			out.println(pagectx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
			out.println( "You do not have privilege to access this page.<br>" );
			out.println(pagectx.getGUIContext().getLook().endParagraph());
			
			// It's been displayed. Set it to valid or we will get the
			// warning on the next page request in session
			// We don't want to force the user to sign out.
			pagectx.setValid( true ); // We only get here if they are already logged in
		}
		else
		{			
// page content starts here 
// ============================================================================================

out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
// Both messages are escaped because they are placed inside double-quoted script strings.
out.print( StringUtils.escapeForJS( pagectx.getMessage( ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL ).toString()) );
out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
out.print( StringUtils.escapeForJS( pagectx.getMessage( ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED ).toString()) );
out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
out.write("\n\n");
out.write("\n\n");

	// Without a doit parameter the page opens a blank add form. Any value except "view" renders
	// editable fields, including the submit values after a save.
	String doit = StringUtils.checkString(fReq.getParameter("doit"), "add");
	boolean bEdit = !"view".equals(doit);					// semantic is that 'view' means just view; otherwise edit (incl new)
	// The table's default id marks "no service id given"; the edit branch then looks the service
	// up by name instead.
	int wbsId = StringUtils.checkInt( fReq.getParameter("wbsId"), GenWbsWbsWebserviceTable.ID_DEFAULT_VALUE );
	String wbsName = StringUtils.checkString( fReq.getParameter("wbsName"), GenWbsWbsWebserviceTable.NAME_DEFAULT_VALUE );
	String wbsDesc = StringUtils.checkString(fReq.getParameter("wbsDesc"), GenWbsWbsWebserviceTable.DESC_DEFAULT_VALUE);
	String wbsProtocol = StringUtils.checkString(fReq.getParameter("wbsProtocol"), GenWbsWbsWebserviceTable.PROTOCOL_DEFAULT_VALUE);
	String wbsStoreIncoming = StringUtils.checkString(fReq.getParameter("wbsStoreIncoming"), GenWbsWbsWebserviceTable.STORE_INCOMING_DEFAULT_VALUE);
	String wbsStoreOutgoing = StringUtils.checkString(fReq.getParameter("wbsStoreOutgoing"), GenWbsWbsWebserviceTable.STORE_OUTGOING_DEFAULT_VALUE);
	String wbsDeployed = StringUtils.checkString(fReq.getParameter("wbsDeployed"), GenWbsWbsWebserviceTable.DEPLOYED_DEFAULT_VALUE);
	// Script and WSDL text default to empty, so a save without them writes empty documents.
	String wbsImplScript = StringUtils.checkString(fReq.getParameter("wbsImplScript"), "");
	String wbsWsdlDoc = StringUtils.checkString(fReq.getParameter("wbsWsdlDoc"), "");
	StringBuffer sbMessage = null;
	StringBuffer sbError = null;
	BackLink backLink = new BackLink(fReq);
	
	ButtonList buttonList = new ButtonList();
	// The back button is added first so it comes before the save and help buttons.
	buttonList.addFirstButton(backLink.displayBackButton(pagectx));

		WebService ws = null; 
		if ("submit_edit".equals(doit) || "submit_add".equals(doit)) {		
			try {
				// The create or update, both document writes and the save share one transaction.
				// An AustinException rolls it back; other exceptions leave this block and reach
				// the page-level handler.
				pagectx.getDBContext().useTransaction();
				
				if ("submit_add".equals(doit)) {
					// HTML checkboxes send "on" only when checked, so each flag is true only for
					// that exact value.
					ws = WebService.createWebService(pagectx, wbsName, wbsDesc, wbsProtocol, "on".equals(wbsStoreIncoming), "on".equals(wbsStoreOutgoing), "on".equals(wbsDeployed));
				}
				else {			// edit
					if (wbsId == GenWbsWbsWebserviceTable.ID_DEFAULT_VALUE) {			// no ID given: look it up by name
						try {
							// A missing name surfaces as ArrayIndexOutOfBoundsException and is
							// turned into an AustinException, so it takes the rollback path below.
							wbsId = QueryExec.getWbsIdForWbsName(pagectx, wbsName);
						}
						catch (ArrayIndexOutOfBoundsException e) {
							throw new AustinException("Error: Could not find web service '"+htmlEncode(wbsName)+"'");
						}
					}
					// A null result becomes an AustinException, so nothing is written for an
					// unknown id.
					ws = WebService.getWebServiceById(pagectx, wbsId);
					if (ws == null)
						throw new AustinException("Error: Could not find web service to edit.");

					ws.setName(wbsName);
					ws.setDesc(wbsDesc);
					ws.setProtocol(wbsProtocol);
					ws.setStoreIncoming("on".equals(wbsStoreIncoming));
					ws.setStoreOutgoing("on".equals(wbsStoreOutgoing));
					ws.setDeployed("on".equals(wbsDeployed));
				}
				
				// create/save scripts
				pagectx.getDocStoreMgr().create(ws.getImplScriptPath(), false).setContent(wbsImplScript);
			
				pagectx.getDocStoreMgr().create(ws.getWsdlDocPath(), false).setContent(wbsWsdlDoc);

				ws.save();	
				
				pagectx.getDBContext().commit();
		
				out.println( UtilBean.showResult( pagectx, new StringBuffer().append(
					pagectx.getMessage(ResourceList.WBS_INFO_WEB_SERVICE).toString())
					.append(" <b>").append(htmlEncode(wbsName)).append("</b>")
					.append("submit_add".equals(doit) ? 
							pagectx.getMessage(ResourceList.WBS_INFO_SUCCESSFULLY_ADDED).toString() :
							pagectx.getMessage(ResourceList.WBS_INFO_SUCCESSFULLY_SAVED).toString() )
					.toString() ));

				// After a successful save the redisplayed form submits as an edit. For an added
				// service, wbsId still holds the default value, so the next save finds the service
				// by name at the lookup above.
				doit = "submit_edit";
			}
			catch (AustinException ae)
		  	{
		    	// The rollback undoes the partial work. doit keeps its submit value, so the
		    	// redisplayed form retries the same action with the submitted values.
		    	pagectx.getDBContext().rollback();
				out.println(UtilBean.showError(pagectx, 
					pagectx.getMessage(ResourceList.WBS_ERROR_UNABLE_TO_SAVE_WEB_SERVICE).toString(), ae));
		  	} 
		}
		else if ("add".equals(doit)) {
			// A plain add only changes the action, so the empty form posts back as submit_add.
			doit = "submit_add";
		}
		else if ("view".equals(doit) || "edit".equals(doit)) {
			// View and edit replace the request values with the stored ones. The three flags
			// become "Y" or "N"; the checkboxes below read the service object directly.
			ws = WebService.getWebServiceById(pagectx, wbsId);
			if (ws == null) {
				out.println(UtilBean.showError(pagectx, 
					pagectx.getMessage(ResourceList.WBS_ERROR_WEB_SERVICE_NOT_FOUND_IN_DATABASE).toString()));
			}
			else {
				wbsName = ws.getName();
				wbsDesc = ws.getDesc();
				wbsProtocol = ws.getProtocol();
				wbsStoreIncoming = ws.getStoreIncoming() ? "Y" : "N";
				wbsStoreOutgoing = ws.getStoreOutgoing() ? "Y" : "N";
				wbsDeployed = ws.isDeployed() ? "Y" : "N";

				if ("edit".equals(doit)) {
					// Turning edit into submit_edit makes the posted form save over this service.
					doit = "submit_edit";		//  -> save
				}
			}
		}
		
	// Collects form controls; the protocol dropdown is registered with it in edit mode.
	Form wbs_detail_form = new Form( pagectx, "wbs_detail_form" );


	// Only edit mode opens a form. It posts back to this page with the next action and the id in
	// hidden fields, and carries the back-link state along.
	if (bEdit) {

		// insert JS to submit back link form
		out.println( NewSpecWA.getFormAndJS( pagectx, backLink, true ) );

		out.println("<form method='post' name='wbs_detail_form' action='"
					+ common.menu.Tools.getURL( pagectx, subMenu ) + "'>");
		// doit can come straight from the request, so it is encoded before going into the
		// attribute value.
		out.println("<input type=hidden name=doit value='"+htmlEncode(doit)+"'>"
					+ "<input type=hidden name=wbsId value='"+wbsId+"'>" 
					+ backLink.getIntoForm());
	}
			
	TableBean detailTable = new TableBean(fReq, pagectx, subMenu,
			pagectx.getMessage(ResourceList.WBS_INFO_WEB_SERVICE_DETAIL).toString(), 
			2, null, null, "");
		
	String[] pKeys = new String[1];		
	
	// One record array is refilled for every row, with the label in slot 0 and the value in slot
	// 1; each row is added before the next fill.
	String [] record = new String[2];
	String [] arrParams = {"noWrap", null};
	record[0] = pagectx.getMessage(ResourceList.WBS_INFO_WEB_SERVICE_NAME).toString();
	// Edit mode shows an input prefilled with the encoded name; view mode shows only the encoded
	// text.
	if (bEdit)
		record[1] = "<input type='text' name='wbsName' size=60 value='"+htmlEncode(wbsName)+"'>";					// editable
	else
		record[1] = htmlEncode(wbsName);
	detailTable.addRow(record, arrParams);

	record[0] = pagectx.getMessage(ResourceList.WBS_INFO_DESCRIPTION).toString();
	if (bEdit)
		record[1] = "<textarea name='wbsDesc' cols=60 rows=5 >"+StringUtils.getRidOfLessThan(wbsDesc)+"</textarea>";					// editable
	else
		record[1] = htmlEncode(wbsDesc);
	detailTable.addRow(record, arrParams);

	record[0] = pagectx.getMessage(ResourceList.WBS_INFO_PROTOCOL).toString();
	if (bEdit) {
		// The protocol dropdown is built from the protocol enum with the current value
		// preselected.
		SelectInputCtrl cbProtocol = WebServiceProtocolEnum.newDropDown(pagectx, "wbsProtocol", wbsProtocol);
		wbs_detail_form.addCtrl(cbProtocol);
		record[1] = cbProtocol.toString();					// editable
	}
	else
		record[1] = htmlEncode(wbsProtocol);
	detailTable.addRow(record, arrParams);

	// The service URL and WSDL URL exist only once a service object is loaded or saved; on a blank
	// add form both rows are empty.
	String wsUrl = (ws != null) ? ws.getUrl() : "";
	record[0] = pagectx.getMessage(ResourceList.WBS_INFO_URL).toString();
	record[1] = wsUrl;
	detailTable.addRow(record, arrParams);

	record[0] = pagectx.getMessage(ResourceList.WBS_INFO_WSDL_URL).toString();
	String wsdlUrl = (ws != null) ? ws.getWsdlUrl() : "";
	String wsdlUrlDisplay = (ws != null) ? ws.getWsdlUrl() : "";
	// Only a deployed service gets its WSDL URL as a clickable element that opens it in a new
	// window; otherwise the URL is plain text.
	if (ws != null && ws.isDeployed())
		wsdlUrlDisplay = "<a onclick='window.open(\""+wsdlUrlDisplay+"\")' style='cursor:hand;text-decoration:underline' scrollbars='yes'"+
		"resizable='yes' menubar='no' toolbars='no' directories='no' height='750' width='980'>"+wsdlUrlDisplay+"</a>";
		
	record[1] = wsdlUrlDisplay;
	detailTable.addRow(record, arrParams);
		
	String wsdlDoc = (ws != null) ? ws.getWsdlDocPath() : null;
	record[0] = pagectx.getMessage(ResourceList.WBS_INFO_WSDL).toString();
	// The document store content fills the edit textarea. With no service object, the path is null
	// and the text is empty.
	String wsdlDocContent = (wsdlDoc != null) ? pagectx.getDocStoreMgr().get(wsdlDoc).getContent() : "";
	if (bEdit) {
		record[1] = "<textarea name='wbsWsdlDoc' cols=100 rows=20 >"+StringUtils.getRidOfLessThan(wsdlDocContent)+"</textarea>";
	}
	else {
		// View mode links to the document store viewer for the path instead of showing the content
		// inline.
		record[1] = (wsdlDoc == null) ? pagectx.getMessage(ResourceList.WBS_INFO_NONE).toString() :
			("<a href=\"/trigo_docstore/adm_view_document_content.jsp?docstore_selected_path="+wsdlDoc+"&doit=browse\">" +
			 pagectx.getMessage(ResourceList.WBS_INFO_VIEW_WSDL_DOCUMENT).toString() + "</a>");
	}
	detailTable.addRow(record, arrParams);

	String implScript = (ws != null) ? ws.getImplScriptPath() : null;		// get from docstore
	record[0] = pagectx.getMessage(ResourceList.WBS_INFO_IMPLEMENTATION_SCRIPT).toString();
	// Same pattern as the WSDL row: stored content for editing, a viewer link when only viewing,
	// and "None" when there is no path.
	String implScriptContent = (implScript != null) ? pagectx.getDocStoreMgr().get(implScript).getContent() : "";
	if (bEdit) {
		record[1] = "<textarea name='wbsImplScript' cols=100 rows=20 >"+StringUtils.getRidOfLessThan(implScriptContent)+"</textarea>";				// editable
	}
	else {
		record[1] = (implScript == null) ? "None" :
			("<a href=\"/trigo_docstore/adm_view_document_content.jsp?docstore_selected_path="+implScript+"&doit=browse\">" +
			 pagectx.getMessage(ResourceList.WBS_INFO_VIEW_IMPLEMENTATION_SCRIPT).toString() + "</a>");
	}
	detailTable.addRow(record, arrParams);

	// Each checkbox reflects the service object, not the request, and is unchecked when no service
	// exists; bEdit only sets the readonly attribute text.
	boolean bBol = (ws != null) ? ws.getStoreIncoming() : false;
	record[0] = pagectx.getMessage(ResourceList.WBS_INFO_STORE_REQUESTS).toString();
	record[1] = "<input type='checkbox' name='wbsStoreIncoming' " +
				(bBol ? "checked" : "") +
				" readonly='" +
				(bEdit ? "false" : "true") + "'>";			// editable
	detailTable.addRow(record, arrParams);

	bBol = (ws != null) ? ws.getStoreOutgoing() : false;
	record[0] = pagectx.getMessage(ResourceList.WBS_INFO_STORE_REPLIES).toString();
	record[1] = "<input type='checkbox' name='wbsStoreOutgoing'" +
				(bBol ? "checked" : "") +
				" readonly='" +
				(bEdit ? "false" : "true") + "'>";			// editable
	detailTable.addRow(record, arrParams);

	bBol = (ws != null) ? ws.isDeployed() : false;
	record[0] = pagectx.getMessage(ResourceList.WBS_INFO_DEPLOYED).toString();
	record[1] = "<input type='checkbox' name='wbsDeployed' " +
				(bBol ? "checked" : "") +
				" readonly='" +
				(bEdit ? "false" : "true") + "'>";			// editable
	detailTable.addRow(record, arrParams);
	
	out.println(detailTable.displayTable());
	
	out.println("<br><br></form>");		// close form
	
	// The save button calls submit_wbs_detail_form, defined below, which checks the name field
	// before submitting.
	if (bEdit)
		buttonList.addButton( UtilBean.getSubmitButtonJS( pagectx, 
			pagectx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON),
			pagectx.getMessage(ResourceList.WBS_INFO_SAVE_WEB_SERVICE).toString(), 
			"onclick='submit_wbs_detail_form(); return false'", true, null ) );

	if (wbsId != GenWbsWbsWebserviceTable.ID_DEFAULT_VALUE) {
	}
	
	// The help file name is built from the locale string, URL-encoded; for example locale en_US
	// gives /help/wbs_help_en_US.html.
	String sHelpLink = "/help/wbs_help_" + java.net.URLEncoder.encode(pagectx.getLocaleContext().getLocale().toString(), "UTF-8") + ".html";
	String myTitle = pagectx.getMessage(ResourceList.WBS_INFO_HELP_ON_WEB_SERVICES).toString();
	buttonList.addButton( UtilBean.getSubmitButtonJS( pagectx, 
		pagectx.getImage(ResourceList.NEWLOOK_IMAGE_PRODUCT_HELP_ICON_SIMPLE), myTitle,
		"onclick='window.open(\"" + sHelpLink + "\", \"\", \"width=900, height=700,resizable=yes,scrollbars=yes\"); return false;'\n", true, null ) );

	// The scroller is built from the same button list that is printed on the next line.
	out.println(pagectx.getGUIContext().getLook().getScroller(subMenu, buttonList));
	out.println(buttonList.toString());

// A second form sends this service id to the transaction console, with a back link that returns to
// this detail page for the same id.
out.write("\n\n<form method='post' name='wbs_transaction_list_form' action='");
out.print(common.menu.Tools.getURL( pagectx, ResourceList.PAGE_OBJ_TRANSACTION_CONSOLE));
out.write("'>\n<input type=hidden name=wbs_id value='");
out.print( wbsId );
out.write("'>\n");
out.print( backLink.addNewLink( common.menu.Tools.getURL( pagectx, subMenu),
			pagectx.getMessage(ResourceList.WBS_INFO_WBS_DETAIL).toString(),
			"<input type=hidden name=wbsId value='" + wbsId + "'>").getIntoForm() );
// checkText returns an error text for the name field; a non-empty result is shown and the form is
// not submitted.
out.write("\n</form>\n\n\n<script language=\"JavaScript\">\n\n\nfunction submit_wbs_detail_form()\n{\n    var f = document.wbs_detail_form;\n    var s = checkText(f.wbsName, \"");
out.print(pagectx.getMessage( ResourceList.WBS_INFO_WBS_NAME ).toString());
out.write("\");\n\n    if(s != \"\")\n    {\n        showError(s);\n        return;\n    }\n    f.submit();\n}\n\nfunction submit_wbs_message_list_form()\n{\n    var f = document.wbs_message_list_form;\n\n    f.submit();\n\n}\n</script>\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");

// page content ends here
// ============================================================================================
	
		}
		
		// Ends the body timing that was begun after the header.
		pagectx.getPerfLog().end("Page::Body::" + pagectx.getPageURL( subMenu ));

// Client load time is measured from initialTime, which is set at the top of the page script.
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

		
		try
		{
			// A failure while timing or recording performance is only printed, so the footer and
			// closing markup are still written.
			timer.stop();
			out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";" );
			// record the server time of this page
			AustinPerformance.update( subMenu, timer.getDiff());
		}
		catch (Throwable th)
		{
			th.printStackTrace();
		}
		

out.write("\n");
out.write("// alert(sPerformance);\n");
out.write("</script>\n\n");

	// The bottom row and closing tags are written for both the warning and the content case.
	out.println(pagectx.getGUIContext().getLook().displayBottomRow( subMenu ));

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
catch ( Throwable th )
{
	// The default error output is a script that sends the whole browser window to the static error
	// page.
	String sErr = new StringBuffer(255).append(
		"<script language=\"JavaScript\">\n").append(
		"top.document.location.href = \"").append(
		common.menu.Tools.getURL( pagectx, 
		ResourceList.PAGE_OBJ_STATIC_ERROR )).append("\"\n").append(
		"</script>\n").toString();

	try
	{
		if ( ! (th instanceof common.error.AustinException) )
		{
			// Non-AustinException errors are also logged with their stack trace.
			common.logger.Logger.getLogger("jsp.footer").error( "Not an AustinException", th);
		}

		// When exception_visible is "true" and isAustin() is true, the stack trace is shown on the
		// page in place of the redirect script.
		if ( "true".equals(common.util.Configuration.getValue( "exception_visible", "" ))
			&& pagectx.isAustin() )
		{
			java.io.CharArrayWriter c_obj_writer = new java.io.CharArrayWriter(1000);
			java.io.PrintWriter c_obj_printWriter = new java.io.PrintWriter( c_obj_writer );
			th.printStackTrace( c_obj_printWriter );
			sErr = UtilBean.showError( pagectx, c_obj_writer.toString() );

			c_obj_printWriter.close();	// free writer
		}
	}
	catch (Throwable e)			// ensure we print _an_ error message
	{
	}
	finally
	{
		// The error output is written before cleanup begins in the outer finally block.
		out.println( sErr );		// show error page soonest possible .... attempt nice
	}			// error display _before_ trying to close things
}
finally
{
	try
	{
		// Cleanup runs before the performance dump starts its own transaction, so state from the
		// page's own work is not carried into it.
		pagectx.getDBContext().cleanUp();
		pagectx.getPerfLog().end("Page::" + pagectx.getPageURL(subMenu ));
		// Use a transaction so that a failing dump of the performance log
		// is rolled back and logged.
		pagectx.getDBContext().useTransaction();
		// A failing dump is rolled back and logged, so it cannot break a page that has already
		// been rendered.
		pagectx.getPerfLog().dump();

		pagectx.getDBContext().commit();
	}
	catch (Throwable th)
	{
		// Log everything so that during
		// development any unexpected errors are seen
		pagectx.getDBContext().rollback();
		th.printStackTrace();
		common.logger.Logger.getLogger("jsp.footer").error( "Performance: rollback", th);
	}
	finally
	{
		// Runs on success and on failure, so the database context is always cleaned after the dump
		// attempt.
		pagectx.getDBContext().cleanUp();
	}

	// Pairs with registerJSP near the start of the page body.
	common.util.FuzaoThread.unregisterThread();
}

/* * * 
 * The forward to new page is done as close to the end of the page as possible.
 * This allows any inherent logic in this page to execute before being sent 
 * to the new page.
 * * * */

 if ( null != pagectx && null != pagectx.getGUIContext() && pagectx.getGUIContext().isJSPForwardSet() )
{
	StringBuffer sb = new StringBuffer( "" );
	java.util.HashMap jspForwardParams = pagectx.getGUIContext().getJSPForwardParams();
	// Parameters are joined in HashMap iteration order, with "?" before the first and "&" before
	// the rest; for example {a=1, b=2} can give "?a=1&b=2". Keys and values are added without
	// encoding.
	if ( null != jspForwardParams && jspForwardParams.size() > 0 )
	{
		int iItem = 0;
		for (Iterator iter = jspForwardParams.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry entry = (Map.Entry) iter.next();
			String sKey = (String) entry.getKey();
			String sValue = (String) entry.getValue();

			if ( iItem == 0 )
			{
				sb.append( new StringBuffer().append("?").append(sKey).append("=").append(sValue).append("").toString() );
			}
			else
			{
				sb.append( new StringBuffer().append("&").append(sKey).append("=").append(sValue).append("").toString() );
			}
			iItem++;
		}
	}

	// The query's UTF-8 bytes are read back as ISO-8859-1, one char per byte; for example "é"
	// becomes two chars.
	String s = new StringBuffer().append(pagectx.getGUIContext().getJSPForwardURL()).append( new String(sb.toString().getBytes("UTF-8"),"ISO8859-1") ).toString();
	// The stored forward address is cleared so the next request in the session does not forward
	// again.
	pagectx.getGUIContext().setJSPForwardURL( null );

// The buffered page output is discarded so the forward can still happen.
out.clear();

	pageContext.forward( s );

	return;
}

out.write("\n");
out.write("\n");
out.write("\n");
          } catch (Throwable t) {
              // Any uncaught error discards buffered output and is passed to the container's page
              // error handling.
              if (out != null && out.getBufferSize() != 0)
                  out.clearBuffer();
              if (pageContext != null) pageContext.handlePageException(t);
          }
        } finally {
            // Tags are released before the page context goes back to the factory.
            while (!tagStack.empty()) {
            	((Tag)tagStack.pop()).release();
            }
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
