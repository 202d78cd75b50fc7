/*
 * Renders a parent page that links to the mapping console and spec map pages, wrapped in the
 * shared page header, breadcrumb and footer. _jspService takes the session-scoped AustinContext,
 * or creates it, and sends users whose security context is invalid to the login page. Otherwise it
 * checks view access, applies any requested locale or look, logs user activity when the user's log
 * flag asks for it, and writes the header, body sections and footer. Each body section appears
 * only if the user holds that section's own view permission. A nested finally block cleans up the
 * database context, dumps the performance log and commits or rolls back, and a JSP forward
 * requested during rendering runs only after that cleanup.
 */
package cynetra;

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
import common.menu.Tools;
import common.menu.TopMenu2;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
import common.util.Configuration;
import common.util.Const;
import common.util.LocaleUtils;
import common.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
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
 * Parent page for the spec map pages, rendered with the Trigo look.
 */
public class spec_map_parent extends HttpJspBase {

	/*
	 * Page id of this parent page.
	 */
    static int subMenu = ResourceList.PAGE_OBJ_SPEC_MAP_PARENT;

	/**
	 * Guards the one-time call to _jspx_init; it is static, so every instance of this page class
	 * shares it.
	 */
	private static boolean _jspx_inited = false;

	/**
	 * Empty one-time initializer, run once per class through the flag above before the first
	 * request is served.
	 */
	public final void _jspx_init() throws JspException {
	}

    /**
     * Handles one request; the outer finally releases tags and the page context whether the page
     * completes, forwards, returns early or fails.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        // Any tag handlers left on this stack are released in the outermost finally block.
        Stack _jspx_tagStack = new Stack();

        try {
            // Double-checked flag: the unsynchronized test skips locking on later requests, and
            // the second test inside the lock stops two simultaneous first requests from both
            // running _jspx_init.
            if (!_jspx_inited) {
                synchronized (this) {
                    if (!_jspx_inited) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            // Replaced below by a content type built from Const.CHARSET_VALUE, the same charset
            // that the meta tag in the head declares.
            response.setContentType("text/html;charset=ISO-8859-1");
            // Asks for a session and an 8192-character buffer with autoflush; the buffer lets
            // out.clear() drop output already written before a forward.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

	out.write("<!---- Examplesoft Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Examplesoft Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n -- restricted by GSA ADP Schedule Contract with Examplesoft Inc.\n-->\n\n");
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

 		/*
		 * Disable caching of the page.
		 */
		response.setHeader("Pragma","no-cache");
		// These headers keep browsers and proxies from caching the page, so each visit re-runs the
		// access check and renders with the current state.
		response.setHeader("Expires","-1");
		response.setHeader("Cache-Control","no-cache");
	out.write("\n\n");
	out.write("\n\n");
	response.setContentType(new StringBuffer().append("text/html; charset=").append(Const.CHARSET_VALUE).toString());
	out.write("\n");

		/*
		 * Initialize ctx, creating it in the session if it is missing.
		 */

		AustinContext ctx = null;
		boolean hasCTX = true;
		// Locking on the session stops two concurrent requests in one session from each creating a
		// context and overwriting the other's session attribute.
		synchronized (session) {
            ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
            if (ctx == null){
               hasCTX = false;
			   try {
                    // Creates the context through this page's class loader; a missing class
                    // surfaces as InstantiationException, and any other failure as a
                    // ServletException that names the bean class.
                    ctx = (common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
                } catch (ClassNotFoundException exc) {
                    throw new InstantiationException(exc.getMessage());
                } catch (Exception exc) {
                    throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
                }
                // Storing the new context in session scope lets later pages of the same session
                // reuse it, together with its login state and settings.
                pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
            }
		}
	out.write("\n");

	// Wraps the servlet request; all parameter reads below go through this wrapper, and it is cast
	// back to HttpServletRequest to build the forward URL.
	FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

	/*
	 * Trigo login.
	 */
	String tmpStr = common.util.StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);
	// The trigo_login parameter is read with null as its fallback, so only a request carrying it
	// reinitializes the context from the request, and that happens before the validity check.
	if ( null != tmpStr) {
		ctx.initializeContextFromRequest(fuzaoRequest);
	}

	/*
	 * Page redirect to login.
	 *
	 * The page forward url is only kept for the secure invoker page or a trigo login request.
	 */
	if ( !((common.security.interfaces.ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid() ) {
		/*
		 * Implement page forward on invalid security.
		 */
		String forwardURL = null;
		// The condition equals subMenu == PAGE_OBJ_SECURE_INVOKER or a non-null trigo_login value;
		// in every other case forwardURL stays null. Example: a request to /p.jsp?trigo_login=1
		// keeps "/p.jsp?trigo_login=1" as the target.
		if (!(subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER && null == tmpStr)) {
			forwardURL = new StringBuffer().append(((javax.servlet.http.HttpServletRequest)fuzaoRequest).getRequestURI()).append("?").append(((javax.servlet.http.HttpServletRequest)fuzaoRequest).getQueryString()).toString();
		}
		// Setting the forward URL, even to null, replaces any earlier value held in the session
		// context, so the login flow sees only this request's target.
		ctx.getGUIContext().setJSPForwardURL(forwardURL);

	out.write("\n");

	    // Drops the markup buffered so far; a forward needs an uncommitted response and should
	    // carry only the login page's output.
	    out.clear();
		/*
		 * Redirect user to login
		 */
		pageContext.forward(new StringBuffer().append(common.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)).append("").toString());
		// Returning here skips the else branch, so thread registration, perf logging and the
		// database cleanup in its finally block do not run; the outermost finally still releases
		// the page context.
		return;
	} else {
		try
		{
		// Registers the current thread under this page's URL; it is paired with unregisterThread
		// after the inner finally block.
		common.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

	// Resetting clears entries that an earlier page left in the session's perf log before the
	// outer Page:: timing starts; that timing is ended and dumped in the finally block.
	ctx.getPerfLog().reset();
	ctx.getPerfLog().begin(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());

		/*
		 * Check user access
		 */
		boolean accessViolation = false;
		boolean isAustinOnly = false;

		// It is a violation only when the page is none of the listed exempt pages and the user
		// lacks the action named by the page id plus "__view", resolved through
		// ObjectActionInfo.getObjectActionId.
		if (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
			subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
			!((common.security.interfaces.ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(new StringBuffer().append(ctx.getPageId(subMenu)).append("__view").toString())) &&
			subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
			subMenu != ResourceList.PAGE_OBJ_RENDERER &&
			subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
			subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) {
			accessViolation = true;
		}
		// Pages flagged as Austin-only are refused to other users through the same invalid-context
		// path as a missing permission.
		if (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin()) {
			isAustinOnly = true;
		}
		// indexOf("HELP_") != 0 means the page id does not start with HELP_. Example: "HELP_X"
		// gives 0 and stays valid, while "XHELP_" gives 1 and is marked invalid, so its body shows
		// the privilege warning.
		if ((accessViolation || isAustinOnly) &&
			ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
		 	ctx.setValid(false);
		}

		ctx.getGUIContext().setCurrentSubMenu(subMenu);

		// The context's company id is read here; below it is logged as the company when the user
		// is an Austin user.
		int ud_companyid = ctx.getCompanyId();

	out.write("\n\n");

	out.write("\n\n");

	out.write("<!-- \n-- Examplesoft Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Examplesoft Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Examplesoft Inc.\n--> \n");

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

	out.write("\n");

	out.write("\n\n");

	out.write("\n\n<!-- i18n_begin by pdoe, 2004-07-19 -->\n");

	out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by pdoe, 2004-07-19 -->\n\n");

	out.write("\n");

	out.write("\n");

/*
 * Use the GB18030 font for the popup text when enabled.
 */

	String CSSMethod ="";
	// Only the exact value "on" adds the font style; the default "off" or any other value leaves
	// CSSMethod empty, so nothing is added to the popup cell.
	if (common.util.Configuration.getValue("GB18030_enabled", "off").equals("on"))
	{
		CSSMethod = "style=\"font-family:宋体-18030\"";
	}

	out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");

	out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by kroe, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
    // The optional style attribute is written inside the popup's table cell markup, ahead of the
    // cell's own style attribute.
    out.print( CSSMethod );
	out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n");

	out.write("\n<script>var initialTime = (new Date()).valueOf();</script>\n");

	// Its difference is printed as server milliseconds in the footer script and passed to
	// AustinPerformance.
	AustinTimer timer = new AustinTimer();
	// Switch the locale if one is requested
	if (null != fuzaoRequest.getParameter("locale")) {
   		String localeString = fuzaoRequest.getParameter("locale");

        String language = "";
        String country = "";
        String variant = "";

		// Splits the locale parameter on underscores into language, country and variant, ignoring
		// further tokens, and leaves missing parts as "". Example: "en_US" gives en, US and "";
		// "fr" gives fr, "" and "".
		java.util.StringTokenizer st = new java.util.StringTokenizer(localeString, "_");
		if (st.hasMoreTokens()) {
			language = st.nextToken();
			if (st.hasMoreTokens()) {
				country = st.nextToken();
				if (st.hasMoreTokens()) {
					variant = st.nextToken();
				}
			}
		}

		java.util.Locale l = new java.util.Locale(language, country, variant);
		// Set before the header is written, so the bidi check below reads the requested locale.
		ctx.getLocaleContext().setLocale(l);
	}
    // Bit 0 of the user's log flag turns activity logging on. Example: flag 3 gives 3 & 1 = 1 and
    // logs; flag 2 gives 0 and does not.
    if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1) {
    	int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
	    // An Austin user is logged with the context's company, anyone else with their own company
	    // id; the row also holds the user id, this page id and the current time.
	    int companyId = (ctx.isAustin()) ? ud_companyid : ((IUserData)ctx.getSecurityContext()).getCompanyId();
		GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, companyId, subMenu, new java.util.Date()));
    }

	ctx.getLocalContext().setPage(subMenu);

	ctx.getPerfLog().begin(new StringBuffer().append("Page::Header::").append(ctx.getPageURL(subMenu)).toString());

	// Switch the display look if one is requested
	if (null != fuzaoRequest.getParameter("display_look")) {
	   // The look must be switched before getLook() supplies the style sheet, paragraphs and
	   // bottom row below, or those would use the previous look.
	   ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
	}

	out.write("\n\n<html ");
    // Adds dir="RTL" to the html element when the current locale belongs to a bidirectional
    // region.
    if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
    out.write(" dir=\"RTL\" ");
    }
    out.write(">\n<head>\n<title>");
    out.print( Tools.displayTitle(ctx, subMenu) );
	out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
    out.print( Const.CHARSET_VALUE );
	out.write("\">\n\n");
    out.print(common.jspTools.UtilBean.getHeadFont());

	out.write("\n<script src=\"/js/tools.js\"></script>\n\n");

	out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n");

	out.write("<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");

	out.write("\n\n");
    out.print( ctx.getGUIContext().getLook().getStyleSheet() );
	out.write("\n\n");
    out.print( UtilBean.getAppFont(ctx) );
	out.write("\n\n");

	// 1800 seconds is the default if no server param exists
	int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
	// One sixth of the interval is kept as a warning margin. Example: 1800 gives 300 seconds, so
	// the script first checks after (1800 - 300) * 1000 = 1,500,000 ms, and the message mentions
	// 300 / 60 = 5 minutes.
	int refreshInterval = maxInactiveInterval/6;	// every 5 minutes for default interval 30 minutes

	// Each timer callback compares the time since the last post with the same threshold; below it,
	// the callback reschedules itself for the remainder. With a 1,500,000 ms threshold and
	// 1,000,000 ms elapsed, the next check comes after 500,000 ms.
	out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print( (maxInactiveInterval-refreshInterval)*1000 );
	out.write(")\n        {\n            if (window.confirm(\"");
    // The timeout message takes the margin in whole minutes, passed as a string, as its only
    // argument; integer division turns a 1000-second interval into 166 / 60 = 2.
    out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{new StringBuffer().append(refreshInterval/60).append("").toString()}) );
	out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (maxInactiveInterval-refreshInterval)*1000 );
	out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (maxInactiveInterval-refreshInterval)*1000 );
	out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print( (maxInactiveInterval-refreshInterval)*1000 );
	out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                ");

	out.write("\n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
    out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{new StringBuffer().append(refreshInterval/60).append("").toString()}) );
	out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (maxInactiveInterval-refreshInterval)*1000 );
	out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();");

	out.write("\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (maxInactiveInterval-refreshInterval)*1000 );
	// On IE4, after the user confirms, the reset form is submitted into a hidden zero-size iframe
	// so the page itself is not replaced; other browsers get a small centered popup that writes
	// and submits its own form to /blank.jsp.
	out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (maxInactiveInterval-refreshInterval)*1000 );
	out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (maxInactiveInterval-refreshInterval)*1000 );
	out.write(");\n    }\n</script>\n\n");

	out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n");

	out.write("\n");
    out.print( UtilBean.getToolbarPos(ctx) );
	out.write("\n\n");

	out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n");

	out.write("\n");

	out.write("<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n");

	out.write("</head>\n\n");

	out.write("<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

/*
 * Build the menu path of the active page.
 */
    StringBuffer path = new StringBuffer();
    StringBuffer tmpbuf = new StringBuffer();

	// The color scheme named by this page's menu supplies the separator image placed between
	// breadcrumb entries.
	TopMenu2 tm = ctx.getMenu(subMenu);
    common.menu.interfaces.IColorScheme cs = ctx.getGUIContext().getColorScheme(tm.getColorSchemeName());

	path.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    tmpbuf.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
		// first entry, main page
        tmpbuf.append("<b><font color='#111111'>");
        tmpbuf.append(tm.getMainPageName(ctx));
        tmpbuf.append("</font></b></td>");

	// Walks up the parent menus; each step makes a new buffer holding the parent's link and a
	// separator, then the previous buffer, so entries end up root first. Example: menu A under B
	// under root C gives C, B, A, with only A unlinked. The root entry uses getName(), while the
	// others use their main page name.
	while (tm.getParentMenu() != null) {
		tm = tm.getParentMenu();
		String name = null;
		if (null == tm.getParentMenu()) {
			name = tm.getName();
		} else {
			name = tm.getMainPageName(ctx);
		}

		// Keeps the trail built so far, so it can be appended after the new parent entry.
		StringBuffer tmp = tmpbuf;
		tmpbuf = new StringBuffer();
        tmpbuf.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        tmpbuf.append(ctx.getPageURL(tm.getMainPageId()));
        tmpbuf.append("'><b><font color='#111111'>");
        tmpbuf.append(name);
        tmpbuf.append("</font></b></a></td>");
        tmpbuf.append(new StringBuffer().append("<td valign='middle'>").append(cs.getSeparatorImgTag(ctx)).append("</td>").toString());
        tmpbuf.append(tmp);
	}
    // path now holds one table row containing the whole trail; below it is copied into the parent
    // window.
    path.append(tmpbuf);
    path.append("</tr></table>");

	out.write("\n\n");

	out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n");

	out.write("\n");

	out.write("<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

// Bookmark support for trigo pages

	if (ctx.getPageAddFlag(subMenu) == true) {
		// Bookmark markup for the left frame's last-visited list: a link to this page's URL around
		// a cell holding its title, escaped for JavaScript where it is printed.
		StringBuffer bookmarkLink = new StringBuffer()
			.append("<a class=popupMenu target=rightframe href=\"")
			.append(ctx.getPageURL(subMenu))
			.append("\">")
			.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">")
            .append(ctx.getPageTitle(subMenu))
			.append("</td></a>");

	out.write("\n   page_bookmark_mylinks_submenu_id = '");
    out.print( ctx.getPageId(subMenu) );
	// The script walks top.frames[0], then its first frame, then that frame's first frame,
	// checking each one plus LastVisitedModule and its instance for null, so a page shown outside
	// that frame set adds nothing.
	out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
    out.print( subMenu );
	out.write("', '");
    out.print( StringUtils.escapeForJS(bookmarkLink.toString()) );
	out.write("');\n           }\n        }\n    }\n");
	}

	// The breadcrumb is pushed into the parent's path_of_active_page element only when the parent
	// has one; the fixed parts of path use single-quoted attributes so they fit inside this
	// double-quoted string.
	out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
    out.print( path.toString() );
	out.write("\";\n    }\n}\n\n");

	out.write("</script>\n\n");

/*
 * Generate hidden pageId field
 */
out.println(new StringBuffer().append("<input type=hidden name=pageId value='").append(subMenu).append("'>").toString());
// also output the text form of the page id
out.println(new StringBuffer().append("<input type=hidden name=pageStr value='").append(ctx.getPageId(subMenu)).append("'>").toString());

	// Closes the header timing and opens the body timing, which closes after the body whether the
	// warning or the content was shown.
	ctx.getPerfLog().end(new StringBuffer().append("Page::Header::").append(ctx.getPageURL(subMenu)).toString());
	ctx.getPerfLog().begin(new StringBuffer().append("Page::Body::").append(ctx.getPageURL(subMenu)).toString());

	if (!ctx.isValid()) {
		/*
		 * No access to this page: show a warning instead of the content.
		 */
		out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning", -1));
		out.println("You do not have privilege to access this page.<br>");
		// After the warning the flag is set back to true; the context lives in the session and
		// would otherwise block the next page too.
		out.println(ctx.getGUIContext().getLook().endParagraph());

		// Reset ctx.valid to true for the next page
		ctx.setValid(true);
	} else {

	// Exposes two localized messages to client scripts through SMARTRENDERER, escaped for use
	// inside JavaScript strings.
	out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
    out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
	out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
    out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
	out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");

	out.write("\n");

	out.write("\n");

	out.write("\n");

	out.write("\n");

	out.write("\n");

	out.write("\n");

/* Retrieve back link parameters (if there are any) */
BackLink link = new BackLink(fuzaoRequest);
/* end retrieving back link parameters */

	out.write("\n");

		   		// Each link section is written only when the user holds the target page's own view
		   		// action, independently of this page's access check; it shows the target's title
		   		// and description.
		   		if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_MAPPING_CONSOLE__view)) {

	out.write("\n");
    out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_MAPPING_CONSOLE, ctx.getPageTitle(ResourceList.PAGE_OBJ_MAPPING_CONSOLE), ResourceList.PAGE_OBJ_MAPPING_CONSOLE, fuzaoRequest));
    out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_MAPPING_CONSOLE) );
	out.write("\n");
    out.print( ctx.getGUIContext().getLook().endParagraph() );
	out.write("\n");

		   		} // end of permission

	out.write("\n");

		   		// Same pattern as above, for the spec map page and its view action.
		   		if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_SPEC_MAP__view)) {

	out.write("\n");
    out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_SPEC_MAP, ctx.getPageTitle(ResourceList.PAGE_OBJ_SPEC_MAP), ResourceList.PAGE_OBJ_SPEC_MAP, fuzaoRequest));
    out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_SPEC_MAP) );
	out.write("\n");
    out.print( ctx.getGUIContext().getLook().endParagraph() );
	out.write("\n");

		   		} // end of permission

	out.write("\n");

/*
 * Handles back link
 */
out.print( link.displayBackTable(ctx) );

	out.write("\n");

	out.write("\n");

	out.write("\n");

	out.write("\n");

	out.write("\n\n\n<!-- start footer -->\n\n");

			} // if (ctx.isValid())
	ctx.getPerfLog().end(new StringBuffer().append("Page::Body::").append(ctx.getPageURL(subMenu)).toString());

	out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
	// Timing is wrapped so that a failure while stopping or reporting only prints a stack trace
	// and never reaches the error handler below.
	try {
		timer.stop();
		out.println(new StringBuffer().append("sPerformance += \"[Server (ms): ").append(timer.getDiff()).append("]\";").toString());
		AustinPerformance.update(subMenu, timer.getDiff()); 
	} catch (Throwable ignore) {
		ignore.printStackTrace();
	}
	out.write("\n// alert(sPerformance);\n</script>\n\n");

	// The bottom row comes from the current look, so it matches any look chosen through
	// display_look.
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

		} catch (Throwable thrown) {

			// Default error output: a script that sends the top window to the static error page.
			String redirectScript = new StringBuffer().append("<script language=\"JavaScript\">\ntop.document.location.href = \"").append(common.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)).append("\"\n").append("</script>\n").toString();
            try {

				// Only throwables other than AustinException are logged here, under jsp.footer.
				if (!(thrown instanceof AustinException)) {
					common.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", thrown);
				}

				// The stack trace replaces the redirect only when exception_visible is exactly
				// "true" and the user is an Austin user; the default "" keeps the redirect.
				String visible = common.util.Configuration.getValue("exception_visible", "");
				if ("true".equals(visible) && ctx.isAustin()) {
					/*
					 * Exceptions are visible and the user is an Austin user: show the stack trace
					 */
	            	java.io.CharArrayWriter caw = new java.io.CharArrayWriter(1000);
            		// The trace is captured into an in-memory writer and handed to
            		// UtilBean.showError, whose result becomes the script printed below.
            		java.io.PrintWriter pw = new java.io.PrintWriter(caw);
            		thrown.printStackTrace(pw);
					redirectScript = common.jspTools.UtilBean.showError(ctx, caw.toString());
	    			pw.close();
	            }
            } catch (Throwable ignore) {
            	/*
            	 * Errors while reporting the error are ignored
            	 */
            } finally {
	    		// Runs even if logging or building the trace fails, so the browser gets either the
	    		// redirect or the error display.
	    		out.println(redirectScript);
	    	}
		} // fini catch
		finally {
			/*
			 * Cleans up the DB connection, ends and dumps the performance log
			 * and commits; on failure the transaction is rolled back.
			 */
			try {
				// The page's database work is cleaned up first, then the outer Page:: timing is
				// closed, a transaction is opened, the perf log is dumped, and the commit comes
				// last.
				ctx.getDBContext().cleanUp();

				ctx.getPerfLog().end(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());
				ctx.getDBContext().useTransaction();
				ctx.getPerfLog().dump();
				ctx.getDBContext().commit();
			} catch(Throwable mbe) {
				// A failure in any of those steps is rolled back, printed and logged instead of
				// escaping.
				ctx.getDBContext().rollback();
				mbe.printStackTrace();
				common.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", mbe);

			} finally {
				// cleanUp runs again in every case, after either the commit or the rollback.
				ctx.getDBContext().cleanUp();
			}

			// Undoes the registerJSP call made at the start of the else branch.
			common.util.FuzaoThread.unregisterThread();
		} // end of finally

		// A forward requested through the GUI context while the page was rendering is carried out
		// only now, after cleanup and commit.
		if (null != ctx && null != ctx.getGUIContext()) {	   
			if (ctx.getGUIContext().isJSPForwardSet()) {
				StringBuffer queryString = new StringBuffer("");
				HashMap jspForwardParams = ctx.getGUIContext().getJSPForwardParams();
				// Example: params {a=1, b=2} give "?a=1&b=2"; the first entry gets "?", later ones
				// "&", the order follows the HashMap's iteration, and keys and values are appended
				// as they stand.
				if (null != jspForwardParams && jspForwardParams.size() > 0) {
					Set jspForwardParamsSet = jspForwardParams.entrySet();
					Iterator ite = jspForwardParamsSet.iterator();
					int count=0;
					while (ite.hasNext()) {
						Map.Entry entry = (Map.Entry)ite.next();
						String fKey = (String)entry.getKey();
						String fValue = (String)entry.getValue();
						if (count==0) {
							queryString.append(new StringBuffer().append("?").append(fKey).append("=").append(fValue).append("").toString());
						} else {
							queryString.append(new StringBuffer().append("&").append(fKey).append("=").append(fValue).append("").toString());
						}
						count++;
					}
				}
				// The query string's UTF-8 bytes are read back as ISO8859-1, one character per
				// byte: "ü" becomes two characters, while ASCII text is unchanged.
				String forwardingURL = new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL()).append(new String(queryString.toString().getBytes("UTF-8"), "ISO8859-1")).toString();
				// Clearing the forward URL in the session-held context stops the next page from
				// forwarding again.
				ctx.getGUIContext().setJSPForwardURL(null);
				out.clear();
				// out.clear() above dropped the buffered page, so only the target's output is
				// sent.
				pageContext.forward(forwardingURL);
				return;
			}			
		}
	} // end of else !ctx.isValid()
	out.write("\n");

	out.write("\n");

	out.write("\n\n");

        } catch (Throwable t) {
            // On an uncaught error, buffered output is dropped before the container's error
            // handling, when the writer has a buffer.
            if (out != null && out.getBufferSize() != 0) {
                out.clearBuffer();
            }
            // pageContext is null when the failure came before it was created; in that case
            // handlePageException is skipped.
            if (pageContext != null) {
                pageContext.handlePageException(t);
            }
        } finally {
            // Releases any tag handlers still on the stack and returns the page context to the
            // factory; this also runs after the early returns for a forward.
            while (!_jspx_tagStack.empty()) {
                ((Tag) _jspx_tagStack.pop()).release();
            }
            if (_jspxFactory != null) {
                _jspxFactory.releasePageContext(pageContext);
            }
        }
	}
}
