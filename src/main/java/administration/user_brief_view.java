/*
 * Serves an administration page that shows one user's profile (last and first name, username,
 * title, email, address, phone, fax) for the user_id request parameter. Each request takes a
 * session-scoped AustinContext, creating it on first use; an invalid security context forwards to
 * the login page. Otherwise access and page flags are checked, an optional locale and look are
 * applied, activity may be logged, and a header with session-timeout scripts and a breadcrumb path
 * is written before the profile table. Errors in the page body become a redirect script, the
 * performance log is committed in a finally block, and a forward requested through the GUI context
 * runs only after the page has finished.
 */
package administration;

import com.ibm.ccd.perf.common.AustinPerformance;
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
import common.security.interfaces.IUserData;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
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

import org.apache.jasper.runtime.JspException;

/**
 * Page servlet whose only request entry point is _jspService; state kept between requests lives in
 * the session context and in the static page id and init flag.
 */
public class user_brief_view extends HttpJspBase {


	/**
	 * Page id used throughout the request: for the access check, the menu lookup, performance log
	 * keys, the activity log row and the hidden pageId field.
	 */
	static int subMenu = ResourceList.PAGE_OBJ_USER_BRIEF_VIEW;
	static final String cvsHeader	= "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/administration/user_brief_view.jsp#1 $";
	static final String cvsTagName	= "$Name:  $";

    // jsp initialize method for initializing servlet variables
    public final void _jspx_init() throws JspException
    {
    }private static boolean _jspx_inited = false;
    //  this method is invoked from the service method of this JSP class
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        // declarations
        JspFactory _jspxFactory            = null;
        // These start as null so the outer catch and finally can test whether setup got far enough
        // before using them.
        PageContext pageContext            = null;
        HttpSession session                = null;
        JspWriter out                      = null;
        // Tags on this stack are popped and released in the outer finally.
        Stack _jspx_iState                 = new Stack();
        
        // Any Throwable that escapes this block, including the InstantiationException thrown when
        // the context bean class is missing, ends in handlePageException below.
        try {
            // The flag is checked outside and again inside the lock, so only the first requests
            // take the monitor and _jspx_init runs at most once.
            if (!_jspx_inited) {
                synchronized(this) {
                    if (!_jspx_inited) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }            _jspxFactory = JspFactory.getDefaultFactory();
            // This ISO-8859-1 type is replaced further down by the configured Const.CHARSET_VALUE
            // before any page markup is written.
            response.setContentType("text/html;charset=ISO-8859-1");
            // Requests a session and an 8192-byte autoflush buffer; both forwards in this method
            // call out.clear() first, which works only while the output written so far still fits
            // in this buffer.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session     = pageContext.getSession();
            out         = pageContext.getOut();

            // HTML // begin _jspx_processor_0_0
            out.write("<!-- \n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n\n");


            // HTML // end _jspx_processor_0_0

            // HTML // begin _jspx_processor_1_0
            out.write("\n\n\n\n\n\n\n\n\n\n\n");
            out.write("\n\n\n");
            out.write("\n\n\n\n\n\n\n\n\n");

	// These three headers tell browsers and proxies not to reuse a cached copy, so every visit
	// reruns the access check and reads the profile afresh.
	response.setHeader("Pragma", "no-cache");
	response.setHeader("Expires", "-1");
	response.setHeader("Cache-Control", "no-cache");

            // HTML // end _jspx_processor_1_0

            // HTML // begin _jspx_processor_2_0
            out.write("\n\n\n\n");
            // begin _jspx_processor_4_2
            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
            out.write('\n');
            AustinContext ctx = null;
            // end _jspx_processor_4_2
            synchronized (session)
            {
                // Locking on the session keeps two concurrent requests of one session from each
                // creating and storing their own context.
                ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null)
                {
                    try
                    {
                        // Beans.instantiate creates the context through this class's loader; the
                        // new object is stored under "ctx" in session scope so later requests
                        // reuse it.
                        ctx = (AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
                    }
                    catch (ClassNotFoundException exc)
                    {
                        throw new InstantiationException(exc.getMessage());
                    }
                    catch (Exception exc)
                    {
                        throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }
            out.write('\n');
            // begin _jspx_processor_5_5
	
		FuzaoRequest fr = new FuzaoRequest(request);
	
		// intermediate step: login information passed through trigo_login initializes the context
	
		String sIntermediateStep = StringUtils.checkString(fr.getParameter("trigo_login"),null);
		// When trigo_login is present the context is filled from the request before the validity
		// test, so a login handed over in this same request can make the context valid.
		if (null != sIntermediateStep)
		  {
			ctx.initializeContextFromRequest(fr);
		  }
	
		// An invalid security context means the user is not logged in; the request is sent to the
		// login page instead of rendering anything.
		if (!ctx.getSecurityContext().isValid())
		{
			
                // rewrite the url back to the requested page for the secure invoker
                // or when an intermediate step is performed
                String url_rewrite = null;
                // A return URL is kept only for the secure invoker page or an intermediate login
                // step; in every other case null is passed as the forward URL.
                if(   (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER)
                    ||
                       (sIntermediateStep != null)
                      )
                   {
		                // For example a request to /administration/user_brief_view.jsp with query
		                // user_id=5 gives "/administration/user_brief_view.jsp?user_id=5".
		                url_rewrite = fr.getRequestURI() + "?" + fr.getQueryString();
                   }
                
            	ctx.getGUIContext().setJSPForwardURL(url_rewrite);
	
            out.write('\n');
            
			
			// Drops the header comments already buffered so the login page starts with an empty
			// response.
			out.clear();
			pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
			
		}
		else
		{
		    

	      // Failures from here on are caught below and turned into an error redirect script, while
	      // the finally still closes the DB context and the performance entry.
	      try
	      {
		// Registers the thread under this page's URL; the matching unregisterThread call is in the
		// finally block.
		FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
	
	      	// The log is reset first so this request's timings are not mixed with those left in
	      	// the session context; the "Page::" entry begun here is ended in the finally block.
	      	ctx.getPerfLog().reset();
	      	ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));
	
		// the company, renderer, workflow step and sign out pages are exempt from the view-access check
		boolean bNotAuthorized = ( subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE ) &&
							( subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
							(!ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))) &&
												   		( subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
												   		( subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
												   		( subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
												   		( subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
		// True when the page is flagged through getPageAustinOnlyFlag and ctx.isAustin() is false.
		boolean bAustinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
	
		if ((bNotAuthorized ) || (bAustinOnly))
		{
			// indexOf("HELP_") != 0 means the page id does not start with HELP_, so help pages are
			// never blocked; the false flag makes the body print a warning instead of the profile.
			if (ctx.getPageId(subMenu).indexOf("HELP_") != 0)
				ctx.setValid(false);
		}
	
		ctx.getGUIContext().setCurrentSubMenu(subMenu);

		// Read once here and used as the company id of the activity row when ctx.isAustin() is
		// true.
		int companyId = ctx.getCompanyId();


            // HTML // end _jspx_processor_5_5

            // HTML // begin _jspx_processor_6_0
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

            // HTML // end _jspx_processor_6_0

            // HTML // begin _jspx_processor_7_0
            out.write("\n\n<!-- i18n_begin by dev_a, 2004-07-19 -->\n");
            out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by dev_a, 2004-07-19 -->\n\n");
            out.write("\n");
            out.write("\n");

	// The style stays empty unless the GB18030_enabled setting is "on"; a missing setting defaults
	// to "off".
	String myStyle = "";

	if (Configuration.getValue("GB18030_enabled", "off").equals("on"))
          myStyle = "style=\"font-family:宋体-18030\"";


            // HTML // end _jspx_processor_7_0

            // HTML // begin _jspx_processor_8_0
            out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
            // The client-side show function draws the selected option's text in a popup: it first
            // shows a zero-width popup to measure the text's scrollWidth, hides it, then shows it
            // again at that width next to the mouse.
            out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by dev_b, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
            out.print( myStyle );
            out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

	// Timer for the server-side duration; it is stopped near the end of the body and its
	// difference is printed to the client and passed to AustinPerformance.
	com.ibm.ccd.perf.common.AustinTimer at = new com.ibm.ccd.perf.common.AustinTimer();

            // HTML // end _jspx_processor_8_0

            // HTML // begin _jspx_processor_9_0

	if (null != fr.getParameter("locale"))
	    {
		// The value is split on "_" into language, country and variant: "fr_CA" gives ("fr", "CA",
		// ""), "en" gives ("en", "", ""), tokens after the third are ignored, and StringTokenizer
		// skips empty tokens, so "en__X" gives ("en", "X", "").
		String sLocale = (String)fr.getParameter("locale");

		String lan = ""; //language
		String con = ""; //country
		String var = ""; //variant
		java.util.StringTokenizer st = new java.util.StringTokenizer(sLocale, "_");
		
		if (st.hasMoreTokens())
		{
		    lan = st.nextToken();
		    if (st.hasMoreTokens())
		    {
			con = st.nextToken();
			if (st.hasMoreTokens())
			{
			    var = st.nextToken();
			}
		    }
		}
		// The locale is stored in the session context, so it applies to the messages of this page
		// and of later requests until changed again.
		ctx.getLocaleContext().setLocale(new java.util.Locale(lan,con,var)); 
	    }

	// record the user activity when logging is switched on
	if ((1 & ctx.getSecurityContext().getLogFlag()) == 1)
	{
	    // The log flag's lowest bit switches this logging on; other bits are not tested here.
	    int iUserId = ctx.getSecurityContext().getUserId();

	    // Users for whom ctx.isAustin() is true are recorded under the context's current company
	    // id, all others under their security context's company id.
	    int companyIdForDBRecording = ( ctx.isAustin() ) ? companyId : ctx.getSecurityContext().getCompanyId();

	    // One activity row holds the user, the company, this page's id and the current time.
	    GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(iUserId, companyIdForDBRecording, subMenu, new java.util.Date()));
	}

            // HTML // end _jspx_processor_9_0

            // HTML // begin _jspx_processor_10_0

	ctx.getLocalContext().setPage(subMenu);

	// Times the header section; this entry ends just before the body entry begins.
	ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));

	// switch the look
	if (null != fr.getParameter("display_look"))
	{
	    // The look must be rebuilt before its stylesheet is printed in the head below, or the new
	    // look would only show on the next request.
	    ctx.getGUIContext().buildLook(fr.getParameter("display_look"));
	}


            // HTML // end _jspx_processor_10_0

            // HTML // begin _jspx_processor_11_0
            out.write("\n\n<html ");
     // Checked after any locale change above, so a bidi locale chosen through the locale parameter
     // turns this very page right-to-left.
     if( LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
            out.write(" dir=\"RTL\" ");
     }
            out.write(">\n<head>\n<title>");
            out.print( Tools.displayTitle(ctx, subMenu) );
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
            // begin _jspx_processor_12_2

    int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30*60);
    // One sixth of the timeout, in seconds: for 1800 the warning appears at (1800-300)*1000 =
    // 1,500,000 ms after the last post and the message shows 300/60 = 5 minutes; integer division
    // shows 0 minutes for timeouts under 360 seconds.
    int warn_time_interval = max_inactive_interval/6;

            // HTML // end _jspx_processor_12_2

            // HTML // begin _jspx_processor_13_0
            out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            // Milliseconds since the last post after which the user is asked to keep the session
            // alive.
            out.print( (max_inactive_interval-warn_time_interval)*1000 );
            out.write(")\n        {\n            if (window.confirm(\"");
            out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{ warn_time_interval/60 + ""}) );
            out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print( (max_inactive_interval-warn_time_interval)*1000 );
            out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print( (max_inactive_interval-warn_time_interval)*1000 );
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print( (max_inactive_interval-warn_time_interval)*1000 );
            out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
            out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{ warn_time_interval/60 + ""}) );
            out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print( (max_inactive_interval-warn_time_interval)*1000 );
            out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print( (max_inactive_interval-warn_time_interval)*1000 );
            // When IE4 is true a hidden iframe and form are written into this page and submitted
            // from the confirm dialog; otherwise a small popup window holds the form and asks for
            // confirmation.
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print( (max_inactive_interval-warn_time_interval)*1000 );
            out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print( (max_inactive_interval-warn_time_interval)*1000 );
            out.write(");\n    }\n</script>\n\n");
            out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
            out.print( UtilBean.getToolbarPos(ctx) );
            out.write("\n\n");
            out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n");
            out.write("<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n");
            out.write("</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
            // begin _jspx_processor_14_2

StringBuffer 	sb = new StringBuffer();

// Menu of this page; it supplies the current page name and, through its parents, every level of
// the breadcrumb.
TopMenu2 tm = ctx.getMenu(subMenu);

// The color scheme named by the menu provides the separator image placed between breadcrumb
// levels.
IColorScheme ics = ctx.getGUIContext().getColorScheme(tm.getColorSchemeName());

sb.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
StringBuffer footer = new StringBuffer();
StringBuffer temp;

// The current page's cell is plain bold text without a link and takes the remaining width.
footer.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
footer.append("<b><font color='#111111'>" + tm.getMainPageName(ctx) + "</font></b>");
footer.append("</td>");
	

String name;

// prepend each parent menu to the path of the active page
while ( (tm.getParentMenu()) != null)
{
	tm = tm.getParentMenu();
	// Only the top-level menu, which has no parent, shows its menu name; every level below it
	// shows the name of its main page.
	if (null == tm.getParentMenu())
	{
		name = tm.getName();
	}
	else
		name = tm.getMainPageName(ctx);
	// The previous footer is saved and appended after the new cell, so each ancestor is prepended:
	// for menus A above B above C the footer grows from "C" to "B > C" to "A > B > C", with a
	// separator image between cells.
	temp = footer;
	footer = new StringBuffer();
	footer.append("<td valign='middle' nowrap style='font-size:7pt'>");
	// Each ancestor links to its own main page and opens in the frame named rightframe.
	footer.append("<a target=rightframe href='" + ctx.getPageURL(tm.getMainPageId()) + "'>");
	footer.append("<b><font color='#111111'>" + name + "</font></b></a>");
	footer.append("</td>");

	footer.append("<td valign='middle'>" + ics.getSeparatorImgTag(ctx) + "</td>");
	footer.append(temp);
}

// The finished breadcrumb is wrapped in a one-row table and later written into the parent window's
// path_of_active_page element.
sb.append(footer);
sb.append("</tr></table>");

            // HTML // end _jspx_processor_14_2

            // HTML // begin _jspx_processor_15_0
            out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

// allow page to be bookmarked
if (ctx.getPageAddFlag(subMenu))
{
	// Markup of a link cell for this page, handed to the left frame's last-visited list so the
	// page can be bookmarked.
	StringBuffer buffer = new StringBuffer();
	buffer.append("<a class=popupMenu");
	buffer.append(" target=rightframe");
	buffer.append(" href=\"" + ctx.getPageURL(subMenu) + "\">");

	buffer.append ("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");

	buffer.append( ctx.getPageTitle(subMenu) );
	buffer.append("</td></a>" );
	
	String s = buffer.toString();
            out.write("\n   page_bookmark_mylinks_submenu_id = '");
            out.print( ctx.getPageId(subMenu) );
            // Each frame level is checked for null before descending, so a page opened outside the
            // expected frame set skips the link instead of failing in the browser.
            out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
            out.print( subMenu );
            out.write("', '");
            // The markup is escaped because it is placed inside a single-quoted JavaScript string
            // literal.
            out.print( StringUtils.escapeForJS(s) );
            out.write("');\n           }\n        }\n    }\n");
}

            // HTML // end _jspx_processor_15_0

            // HTML // begin _jspx_processor_16_0
            out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
            // Fills the parent window's path element only when that window and element exist.
            out.print( sb.toString() );
            out.write("\";\n    }\n}\n\n</script>\n\n");
            // begin _jspx_processor_18_2

	out.println ("<input type=hidden name=pageId value='" + subMenu + "'>");
        // The numeric page id and its string form are both sent as hidden fields.
        out.println ("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

	ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));
	ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));

            // HTML // end _jspx_processor_18_2

            // begin _jspx_processor_20_2

	if (ctx.isValid())
	{

        // Exposes the localized sync-failure and item-modified messages to page scripts as fields
        // of the SMARTRENDERER object, escaped for use in JavaScript strings.
        out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
        out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
        out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");

            // HTML // end _jspx_processor_20_2

            // HTML // begin _jspx_processor_21_0
            out.write("\n\n\n");
            // begin _jspx_processor_22_2
	String [] RowLabel = {ctx.getMessage(ResourceList.GENERAL_INFO_LAST_NAME).toString(),
			      ctx.getMessage(ResourceList.GENERAL_INFO_FIRST_NAME).toString(),
			      ctx.getMessage(ResourceList.GENERAL_INFO_USER_NAME).toString(),
			      ctx.getMessage(ResourceList.GENERAL_INFO_TITLE).toString(),
			      ctx.getMessage(ResourceList.GENERAL_INFO_EMAIL).toString(),
			      ctx.getMessage(ResourceList.GENERAL_INFO_ADDRESS).toString(),
			      ctx.getMessage(ResourceList.GENERAL_INFO_PHONE).toString(),
			      ctx.getMessage(ResourceList.GENERAL_INFO_FAX).toString()};

	// Its length of 8 sizes UserInfo and bounds the row loop, so it must stay as long as RowLabel
	// and in the same order.
	String [] RowValue = {"last_name", 
			      "first_name",
			      "user_name",
			      "title",
			      "email",
			      "address",
			      "phone",
			      "fax"};	

	TableBean tBean2;

	// One two-slot array reused for each row: slot 0 holds the label, slot 1 the value.
	String [] RowInfo = new String[2];

	int iUserId; 
            // HTML // end _jspx_processor_22_2

            // begin _jspx_processor_24_2
                iUserId = Checks.checkUserId(fr.getParameter("user_id")); 

			// Filled in the same index order as RowLabel, so entry i is the value displayed beside
			// label i.
			String UserInfo[] = new String[RowValue.length];
                        // Profile of the user named by the user_id parameter, not of the logged-in
                        // user.
                        IUserData udi = ctx.getSecurityContext().getUserProfile(iUserId);
	
	    		UserInfo[0] = udi.getLastName();
			UserInfo[1] = udi.getFirstName();
    			UserInfo[2] = udi.getUsername();
    			UserInfo[3] = udi.getUserTitle();
    			UserInfo[4] = udi.getUserEmail();
    			UserInfo[5] = udi.getUserAddress();
    			UserInfo[6] = udi.getUserPhone();
    			UserInfo[7] = udi.getUserFax();

            // HTML // end _jspx_processor_24_2

            // HTML // begin _jspx_processor_25_0
            out.println(ctx.getGUIContext().getLook().displayParagraph(subMenu, ctx.getMessage(ResourceList.GENERAL_INFO_USER_INFORMATION).toString(), new StringBuffer().append("").append(ctx.getMessage(ResourceList.SCHEDULER_INFO_SCREEN_BELOW,new Object[] { udi.getFirstName(), udi.getLastName() }).toString()).toString()));
            // begin _jspx_processor_26_2
                        tBean2 = new TableBean(fr, ctx, subMenu, ctx.getMessage(ResourceList.GENERAL_INFO_USER_INFORMATION).toString(), 2, null, null, "");
	
	    		// Pairs label i with value i for each of the 8 rows of the two-column table.
	    		for (int i = 0; i < RowValue.length; i++)
    			{
		    		RowInfo[0] = RowLabel[i];
				RowInfo[1] = UserInfo[i];
    		  		tBean2.addRow(RowInfo); 
			}

            // HTML // end _jspx_processor_26_2

            // HTML // begin _jspx_processor_27_0
            out.println(tBean2.displayTable());
            out.write("\n\n<p>\n\n");

            // HTML // begin _jspx_processor_29_0
            out.write("\n\n");
            // Writes the form that accompanies the table for this page.
            out.print( TableBean.displayForm(ctx, fr, subMenu));
            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n\n<!-- start footer -->\n\n");
            // begin _jspx_processor_30_2
}
	else
	{
		// Shown when the access check above marked the context invalid.
		out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
                out.println("You do not have privilege to access this page.<br>");
                out.println(ctx.getGUIContext().getLook().endParagraph());
		// Restores the flag after the warning so the next request starts valid and repeats its own
		// access check.
		ctx.setValid(true);
        }

            // HTML // end _jspx_processor_30_2

            // begin _jspx_processor_32_2

	ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));


        // Client-side time from the first script in the head until this point, in milliseconds.
        out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

	// Kept in its own try so a timing failure only prints a stack trace and does not turn a
	// finished page into the error redirect.
	try{
		at.stop();
                // Adds the server time to the script variable; the alert that would show it is
                // commented out in the output.
                out.println("sPerformance += \"[Server (ms): "+ at.getDiff() + "]\";");
		AustinPerformance.update(subMenu, at.getDiff());
	} catch (Throwable t){
		t.printStackTrace();
	}

        out.write("\n// alert(sPerformance);\n</script>\n\n");

	// Closes the page with the look's bottom row.
	out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));

            // HTML // end _jspx_processor_32_2

            // HTML // begin _jspx_processor_33_0
            out.write("       \n\n</body>\n</html>\n");
            out.write("\n\n\n\n\n\n\n\n\n");
            out.write("\n\n");
            out.write("\n");

	} 
	catch ( Throwable t ) {


		// Default error output: a script that sends the whole window to the static error page.
		String errormessage = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) +
							 "\"\n" + "</script>\n";

	   try {
		  // Only non-AustinException throwables are logged to the jsp.footer logger here.
		  if ( ! (t instanceof AustinException)) {
			Logger.getLogger( "jsp.footer" ).error("Not an AustinException", t);
		  } 


		  // when displaying the error message, display the exception details to austinistas
		  if ("true".equals(Configuration.getValue("exception_visible", "")) &&
                          ctx.isAustin())
		  {
			// The stack trace is rendered into the page instead of the redirect only when
			// exception_visible is exactly "true" and ctx.isAustin() is true; an unset setting
			// reads as "" and keeps the redirect.
			java.io.CharArrayWriter stackTrace = new java.io.CharArrayWriter( 1000 );
			java.io.PrintWriter pw = new java.io.PrintWriter(stackTrace);
			t.printStackTrace( pw );
	      	errormessage = UtilBean.showError(ctx, stackTrace.toString());
			pw.close();
		  }
	   } catch ( Throwable t1 ) {
	   } finally {

            // Printed from a finally, so the error message still reaches the client when the
            // logging or trace formatting above throws, because the inner catch swallows that
            // second throwable.
            out.println(errormessage);

	   }

        }
       finally
       {
            // Closes the page's DB work first, then ends the page timing and writes the
            // performance log in a transaction of its own that is committed here or rolled back
            // below.
            try
            {
                ctx.getDBContext().cleanUp();
    
            	ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();
            	ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
            } catch (Throwable t) {
                ctx.getDBContext().rollback();
                t.printStackTrace();
               	Logger.getLogger("jsp.footer").error("Performance: rollback",t);
            } finally {
    		     // Runs on both the commit and the rollback path so the DB context is always
    		     // cleaned up at the end of the request.
    		     ctx.getDBContext().cleanUp();
            }
 		// Pairs with registerJSP at the start of the page body.
 		FuzaoThread.unregisterThread();
        }

		// A forward requested through the GUI context runs only after the whole page and its
		// cleanup have finished.
		if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
		{
				
		  StringBuffer notification_msg = new StringBuffer("");
		  HashMap hm = ctx.getGUIContext().getJSPForwardParams();
		  if (null != hm)
		  {
		    if (hm.size() > 0  )
			{
			  // The first parameter is joined with "?" and the rest with "&": a map with a=1 and
			  // b=2 gives "?a=1&b=2", in the HashMap's unspecified order.
			  int iRecord = 0;
			  for (Iterator parameterIterator = hm.entrySet().iterator(); parameterIterator.hasNext(); iRecord++)
			  {
				Map.Entry entry = (Map.Entry) parameterIterator.next();
				String paraName = (String) entry.getKey();
				String paraValue = (String) entry.getValue();

				if (iRecord == 0)
				  notification_msg.append("?" + paraName + "=" + paraValue +"");
				else
				  notification_msg.append("&" + paraName + "=" + paraValue + "");
		      }

		  	}
		   }

           // the parameter string is passed on as UTF-8 bytes read as ISO8859-1
           notification_msg = new StringBuffer(ctx.getGUIContext().getJSPForwardURL() + new String(notification_msg.toString().getBytes("UTF-8"),"ISO8859-1" ));
		   // The stored URL is cleared so the next request of this session does not forward again.
		   ctx.getGUIContext().setJSPForwardURL(null);
		   // Drops the rendered page from the buffer so the forward target writes to an empty
		   // response.
		   out.clear();
		   pageContext.forward(notification_msg+"");
			
		}
		else
		{

            // HTML // begin _jspx_processor_35_0
            out.write('\n');
            out.write('\n');
            out.write('\n');
            // HTML // end _jspx_processor_35_0

		}
    }
    } 
    catch (Throwable t) {
        // Buffered partial output is discarded before the container's page exception handling
        // writes its error response.
        if (out != null && out.getBufferSize() != 0)
            out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
    }
    finally
    {
        // Releases every tag left on the stack, whether or not the request failed.
        while(!_jspx_iState.empty()) {
            ((Tag)_jspx_iState.pop()).release();
        }
        // Returns the page context to the factory only if it was actually obtained.
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }

   }
}
