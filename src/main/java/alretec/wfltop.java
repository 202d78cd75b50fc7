/*
 * Renders an HTML page that shows the workflow console, workflow setup and item workflow step
 * sections, each one only when the session's security context grants its view action.
 * `_jspService` runs as a single pass of a do/while(false), so a login forward or a queued JSP
 * forward can `break` past the rest of the page. The session-scoped AustinContext carries
 * security, GUI, locale, DB and perf-log state through every step. The steps run in order: access
 * checks, then the head with session-timeout scripts, then the breadcrumb, the body and the
 * performance footer. A Throwable in the page body becomes a script that sends the top window to
 * the static error page, and the inner finally always cleans up the DB context, dumps the perf log
 * and unregisters the thread.
 */
package alretec;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.selectBeans.BackLink;
import common.util.Configuration;
import common.util.LocaleUtils;
import common.util.StringUtils;

import java.io.IOException;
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

public class wfltop extends HttpJspBase {

    public wfltop( ) {
    }
    /**
     * Static flag set after `_jspx_init` has run; it is checked on every request with a double
     * test around `synchronized(this)`, so the init runs once even under concurrent first
     * requests.
     */
    private static boolean _jspx_inited = false;
    


/**
 * Page identifier for every context lookup in this class: title, URL, page id, access check,
 * perf-log labels, activity log and breadcrumb. It is static and shared by all requests.
 */
static int subMenu = common.locale.ResourceList.PAGE_OBJ_WFL_TOP;

    public final void _jspx_init() throws JspException {
    }

    /**
     * Requests with a `trigo_login` parameter re-initialise the session context first. An invalid
     * security context is forwarded to the login page before any page state is touched.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        	throws IOException, ServletException {

       JspFactory _jspxFactory = null;
	PageContext pageContext = null;
	HttpSession session = null;
	JspWriter out = null;
        Stack _jspx_resourceInjectionStack = new Stack();


        try {
          // The loop body runs once; `break` after a forward skips the remaining output while
          // still reaching the outer finally that releases the page context.
          do {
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
            // The page context is created with session support, an 8192-character buffer and
            // autoflush. The later `out.clear()` calls before a forward only work while output is
            // still within this unflushed buffer.
            pageContext = _jspxFactory.getPageContext(this, request, response, 
			"", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

      out.write("<!---- Northwind Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Northwind Systems 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n -- restricted by GSA ADP Schedule Contract with Northwind Systems\n-->\n\n");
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

// These three headers stop browsers and proxies from reusing the page, so every visit is rendered
// again from the session's current access rights and locale.
response.setHeader("Pragma", "no-cache"); 
response.setHeader("Expires", "-1"); 
response.setHeader("Cache-Control", "no-cache"); 

      out.write("\n\n");
      out.write("\n\n");
      // This replaces the ISO-8859-1 content type set earlier with the configured charset; it has
      // to precede any flush of the response.
      response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);
      out.write('\n');
 AustinContext ctx = null;{
  // Locking the session means two concurrent requests of the same session cannot both find no
  // context and each store a different new one.
  synchronized(session) {
    ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (ctx == null) {
      try {
        // A bean creation failure surfaces as an exception, and the page stops before anything
        // depends on `ctx`.
        ctx = (common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
      } catch (ClassNotFoundException exc) {
        throw new InstantiationException(exc.getMessage());
      } catch (Exception exc) {
        throw new javax.servlet.ServletException(" Cannot create bean of class common.context.AustinContext", exc);
      }
      pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
  }
}

      out.write('\n');

// All request parameters below are read through this wrapper rather than the raw request.
FuzaoRequest fzRequest = new FuzaoRequest(request); 
// `sLogin` stays null unless the request carries a `trigo_login` value, as normalised by
// `checkString` with a null default.
String sLogin = StringUtils.checkString(fzRequest.getParameter("trigo_login"), null);

if (null != sLogin)
{
    ctx.initializeContextFromRequest(fzRequest);
}

            // `forwardURL` is kept only for the secure invoker page or a login attempt. It is the
            // current URI plus "?" plus the query string, e.g. "/p.jsp" with "trigo_login=x" gives
            // "/p.jsp?trigo_login=x", so the login page can return here; otherwise it is null.
            if (!ctx.getSecurityContext().isValid()) {
	        String forwardURL = ((subMenu == common.locale.ResourceList.PAGE_OBJ_SECURE_INVOKER) || (null!=sLogin)) ? fzRequest.getRequestURI() + "?" + fzRequest.getQueryString() : null;
			out.write('\n');
			ctx.getGUIContext().setJSPForwardURL(forwardURL); 
			// The buffered output is discarded because a forward needs an uncommitted response.
			// The `break` happens before the registration and perf-log calls below, so their
			// cleanup in the inner finally is not run for this path.
			out.clear();
	        pageContext.forward(common.menu.Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_ENTER_LOGIN) + "" );
			break;
            }

    			try {
							// The registration is paired with `unregisterThread` in the inner
							// finally. The perf log is reset and the "Page::" timer begun here,
							// and that timer is ended in the same finally.
							common.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
							ctx.getPerfLog().reset();
							ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

							// Access is granted outright to the listed special pages; for all
							// others the security context must allow the action id
							// "<pageId>__view".
							boolean hasAccess = (subMenu==common.locale.ResourceList.PAGE_OBJ_NO_PRIVILEGE ||
									subMenu==common.locale.ResourceList.PAGE_OBJ_SIGN_OUT ||
                                    ctx.getSecurityContext().hasAccess(common.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) ||
									subMenu==common.locale.ResourceList.PAGE_OBJ_ADM_EFF_COMPANY ||
                                    subMenu==common.locale.ResourceList.PAGE_OBJ_RENDERER ||
									subMenu == common.locale.ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP ||
									subMenu == common.locale.ResourceList.PAGE_OBJ_SIGN_OUT);

							// Pages flagged Austin-only are denied when the context is not Austin,
							// even if the view action is granted.
							boolean austinOnlyDenied = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

							// Pages whose id starts with "HELP_" are never marked invalid. For
							// others the flag set here makes the body show only a privilege
							// warning, and the flag is reset to true right after that warning is
							// written.
							if ((!hasAccess || austinOnlyDenied) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {

			    				ctx.setValid(false);
							}

							ctx.getGUIContext().setCurrentSubMenu(subMenu);

    // `companyId` is used as the company of the activity-log record when the context is Austin.
    int    companyId = ctx.getCompanyId();

      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("<!-- \n-- Northwind Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Northwind Systems 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Northwind Systems\n--> ");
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
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("<!-- i18n_begin by jdoe, 2004-07-19 -->");
      out.write('\n');
      out.write('\n');
      out.write("<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t");
      out.write('\n');
      out.write("<!-- i18n_end by jdoe, 2004-07-19 -->");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');

	 	// `fontStyle` stays empty unless the GB18030_enabled setting is "on"; it is then inserted
	 	// as a fixed font-family attribute into the popup cell built by the `show()` script.
	 	String  fontStyle = "";
		if (Configuration.getValue("GB18030_enabled","off").equals("on"))
			fontStyle = "style=\"font-family:宋体-18030\"";

      out.write('\n');
      out.write('\n');
      // `initialTime` is assigned again after the popup script; the later value is the one the
      // footer uses to compute client-side time.
      out.write("<script>var initialTime = (new Date()).valueOf();</script>");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("<script language=\"JavaScript\">");
      out.write('\n');
      out.write("    var pagectx = new Object();");
      out.write('\n');
      out.write("    // i18n_begin by asmith, 2004-07-12");
      out.write('\n');
      // `show(obj)` puts the selected option's text of a select element into a popup. The popup is
      // shown once at width 0 to read the text's scrollWidth, then shown again at the mouse offset
      // with that width and a height of 25.
      out.write("    var oPopup = window.createPopup();");
      out.write('\n');
      out.write("function show(obj)");
      out.write('\n');
      out.write("{   ");
      out.write('\n');
      out.write("    ");
      out.write('\n');
      out.write("    var display='<table><tr><td nowrap ");
      out.print(fontStyle);
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     ");
      out.write('\n');
      out.write("    display+=obj.options[obj.selectedIndex].text;");
      out.write('\n');
      out.write("    display+='</td></tr></table>';");
      out.write('\n');
      out.write("    oPopup.document.body.innerHTML =display; ");
      out.write('\n');
      out.write("    var popupBody = oPopup.document.body; ");
      out.write('\n');
      out.write("    // The following popup object is used only to detect what height the");
      out.write('\n');
      out.write("    // displayed popup object should be using the scrollHeight property.");
      out.write('\n');
      out.write("    // This is important because the size of the popup object varies");
      out.write('\n');
      out.write("    // depending on the length of the definition text. This first");
      out.write('\n');
      out.write("    // popup object is not seen by the user.");
      out.write('\n');
      out.write("    oPopup.show(0, 0, 0, 25); ");
      out.write('\n');
      out.write("    var realWidth= popupBody.scrollWidth;");
      out.write('\n');
      out.write("    // Hides the dimension detector popup object.");
      out.write('\n');
      out.write("    oPopup.hide(); ");
      out.write('\n');
      out.write("    ");
      out.write('\n');
      out.write("    var lefter2 = event.offsetY+0;");
      out.write('\n');
      out.write("    var topper2 = event.offsetX+0; ");
      out.write('\n');
      out.write("    oPopup.show(topper2, lefter2,realWidth, 25, obj);");
      out.write('\n');
      out.write("}");
      out.write('\n');
      out.write("//i18n_end");
      out.write('\n');
      out.write("</script>");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("<script>var initialTime = (new Date()).valueOf();</script>");
      out.write('\n');
      out.write("");

    	// The stopwatch is stopped in the footer, and its difference is printed as server time and
    	// passed to AustinPerformance.
    	AustinTimer stopwatch = new AustinTimer();

	// The `locale` parameter is split on underscores into language, country and variant, and
	// missing parts stay empty: "fr_CA_x" gives Locale("fr","CA","x"), "de" gives
	// Locale("de","",""). StringTokenizer skips empty tokens, so "en__POSIX" yields country
	// "POSIX".
	if (null != fzRequest.getParameter("locale"))
	{
		java.util.Locale locale = null;
		String lang = "";
		String country = "";
		String var = "";
		StringTokenizer st	= new StringTokenizer(fzRequest.getParameter("locale"), "_");
		if (st.hasMoreTokens()) { 
			lang = st.nextToken();

			if (st.hasMoreTokens()) { 
				country = st.nextToken();

				if (st.hasMoreTokens()) 
					var = st.nextToken();
			}
		}
		locale = new Locale( lang, country, var);
		// Setting the locale here, before the head is written, lets the RTL check and every
		// localised title and message on this page use it.
		ctx.getLocaleContext().setLocale(locale);
	}

    // record the user activity when logging is enabled for the user
    if( (1 & ((common.security.interfaces.IUserData)ctx.getSecurityContext()).getLogFlag()) == 1 )
    {
        int userId = (((common.security.interfaces.IUserData)ctx.getSecurityContext()).getUserId());
        // Austin contexts record the context's company id; others record the user's own company
        // id.
        int buyId = ctx.isAustin() ? companyId : (((common.security.interfaces.IUserData)ctx.getSecurityContext()).getCompanyId());

        common.gendb.GenSecLogUseractivityTable.insert(ctx, new common.gendb.GenSecLogUseractivity(userId, buyId, subMenu, new java.util.Date()) );
    }

	ctx.getLocalContext().setPage(subMenu);

	// The "Page::Header::" timer spans the head, breadcrumb and bookmark script, and ends just
	// before the body timer begins.
	ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

	// The look has to be rebuilt before its stylesheet is printed in the head, so a `display_look`
	// request changes this page's styling immediately.
	if (null != fzRequest.getParameter("display_look"))
				ctx.getGUIContext().buildLook(fzRequest.getParameter("display_look"));

      out.write("\n\n<html ");

	  // Bidi locales get dir="RTL" on the html element.
	  if ( LocaleUtils.isBidiRegion( ctx.getLocaleContext().getLocale() ) )
	  {
		  out.write(" dir=\"RTL\" ");
	  }

      out.write(">\n<head>\n<title>");
      out.print(common.menu.Tools.displayTitle(ctx, subMenu));
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">");
      out.write('\n');
      out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( common.util.Const.CHARSET_VALUE );
      out.write("\">");
      out.write('\n');
      out.write('\n');
      out.print(common.jspTools.UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>");
      out.write('\n');
      out.write("<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>");
      out.write('\n');
      out.write("<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>");
      out.write('\n');
      out.write('\n');
      out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />");
      out.write('\n');
      out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />");
      out.write('\n');
      out.write('\n');
      out.write("<script>");
      out.write('\n');
      out.write("function nyi() { alert('not yet implemented');}");
      out.write('\n');
      out.write("Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";");
      out.write('\n');
      out.write("//Menu.prototype.mouseHoverDisabled = true;");
      out.write('\n');
      out.write("Menu.prototype.showTimeout = 250;");
      out.write('\n');
      out.write("Menu.prototype.closeTimeout = 250;");
      out.write('\n');
      out.write("</script>");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n");
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print(common.jspTools.UtilBean.getAppFont(ctx));
      out.write("\n\n");

    // The inactivity limit falls back to 1800 and the warning margin is one sixth of it. With
    // 1800, `timerInterval` is 300, the scripts fire after (1800-300)*1000 = 1500000 ms, and the
    // message states 300/60 = 5. Integer division truncates: 100 gives 16, 84000 ms and 0 minutes.
    int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
    int timerInterval = maxInactiveInterval/6;

      // Each timer recomputes the time since the last post. If the threshold is not reached it
      // reschedules for the remainder; otherwise it asks the user, and on confirmation submits the
      // reset form (a hidden iframe target on IE4, a small popup elsewhere) and restarts the full
      // wait.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((maxInactiveInterval - timerInterval) * 1000);
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print(ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { ""+(timerInterval/60) }));
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval - timerInterval) * 1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval - timerInterval) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((maxInactiveInterval - timerInterval) * 1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print(ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { ""+(timerInterval/60) }));
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval - timerInterval) * 1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval - timerInterval) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval - timerInterval) * 1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval - timerInterval) * 1000);
      out.write(");\n    }\n</script>");
      out.write('\n');
      out.write('\n');
      out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>");
      out.write('\n');
      out.write('\n');
      out.print(common.jspTools.UtilBean.getToolbarPos(ctx));
      out.write('\n');
      out.write('\n');
      out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>");
      out.write('\n');
      out.write('\n');
      out.write("<style type=\"text/css\">");
      out.write('\n');
      out.write(".coolButton\t{width: 20; height: 20; margin: 1px;}");
      out.write('\n');
      out.write("</style>");
      out.write('\n');
      out.write('\n');
      out.write("</head>");
      out.write("\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>");
      out.write('\n');

	// breadcrumb of the current page, each parent menu is put in front of the cells built so far
	StringBuffer path = new StringBuffer();
	// `td` always holds the cells built so far; each loop pass wraps them behind a link to the
	// next parent menu and a separator image.
	StringBuffer td = new StringBuffer();
    TopMenu2 pmenu = ctx.getMenu(subMenu);
    // The separator image comes from the color scheme named by the current page's menu, not by its
    // parents.
    IColorScheme cs = ctx.getGUIContext().getColorScheme(pmenu.getColorSchemeName());
    path.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
	
	// The current page's own cell is bold text without a link and takes the remaining width.
	td.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
	td.append("<b><font color='#111111'>");
	td.append(pmenu.getMainPageName(ctx));
	td.append("</font></b></td>");

    // For a chain Root > Mid > Current, the first pass gives [Mid][sep][Current], with Mid named
    // by `getMainPageName`. The second reaches Root, whose parent is null, so it is named by
    // `getName`, giving [Root][sep][Mid][sep][Current].
    while (pmenu.getParentMenu() != null) {
        pmenu = pmenu.getParentMenu();

        String menuName = ((pmenu.getParentMenu()==null)?pmenu.getName():pmenu.getMainPageName(ctx));
		StringBuffer childTd = td;
		td = new StringBuffer();
		td.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
		td.append(ctx.getPageURL(pmenu.getMainPageId()));
		td.append("'><b><font color='#111111'>");
		td.append(menuName);
		td.append("</font></b></a></td>");

        td.append(("<td valign='middle'>" + cs.getSeparatorImgTag(ctx) + "</td>"));
		td.append(childTd);
    }

	// The finished table is written inside a double-quoted JavaScript string that sets the parent
	// document's `path_of_active_page`. That is why the attributes here use single quotes only.
	path.append(td);
	path.append("</tr></table>");


      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>");
      out.write('\n');
      out.write('\n');
      out.write("<script language='JavaScript'>");
      out.write('\n');
      out.write('\n');
      out.write("var page_bookmark_mylinks_extra = '';");
      out.write('\n');
      out.write("var page_bookmark_mylinks_title = '';");
      out.write('\n');
      out.write("var page_bookmark_mylinks_submenu_id = '';");
      out.write('\n');
      out.write("");

        // Pages with the add flag pass their id and an escaped link cell to the left frame's
        // LastVisitedModule. Every frame on the way is null-checked, so the call is skipped when
        // that frame layout is absent.
        if (ctx.getPageAddFlag(subMenu)) {
            String text = ("<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
                "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
                ctx.getPageTitle(subMenu) +
                "</td>" + "</a>");


      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      out.print(StringUtils.escapeForJS(text));
      out.write("');\n           }\n        }\n    }\n");

        }

      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(path.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");

			// The numeric page identifier and its string page id are emitted as hidden inputs.
			out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
			out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

	ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
	ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

			// `isValid()` reflects the access decision made at the start of the request. Resetting
			// it to true after the warning keeps the session-scoped context from carrying the
			// denial into later requests.
			if (!ctx.isValid()) {

				out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));

				out.println("You do not have privilege to access this page.<br>");

				out.println(ctx.getGUIContext().getLook().endParagraph());
		        ctx.setValid(true);
	        }
			else {
			 
      out.write("\n\n");
      out.write("<script>");
      out.write('\n');
      out.write("function smartrenderer()");
      out.write('\n');
      out.write("{");
      out.write('\n');
      out.write("  this.SYNC_FAIL_JS = \"");
      // Both messages are escaped for JavaScript because they are placed in double-quoted string
      // literals of the SMARTRENDERER object.
      out.print(StringUtils.escapeForJS(ctx.getMessage(common.locale.ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
      out.write("\";");
      out.write('\n');
      out.write("  this.ITEM_MODIFIED_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(common.locale.ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
      out.write("\";");
      out.write('\n');
      out.write("  return this;");
      out.write('\n');
      out.write("}");
      out.write('\n');
      out.write('\n');
      out.write("var  SMARTRENDERER = smartrenderer();");
      out.write('\n');
      out.write("</script>");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');

	// ----------------------------------------------------------
	// BackLink Implementation
	// ----------------------------------------------------------
	BackLink bl = new BackLink(fzRequest);


      out.write("\n");
      out.write("");
 {
    	// Each of the three blocks checks its own view action and, when granted, prints a
    	// paragraph with that page's title and description. The braces let each block reuse the
    	// name `auBidWfl`.
    	boolean auBidWfl = ctx.getSecurityContext().hasAccess(common.security.ObjectActionInfo.PAGE_OBJ_WORKFLOW_CONSOLE__view);
		if (auBidWfl)
		{
    
      out.write("\n");
 out.print(ctx.getGUIContext().getLook().startParagraph(common.locale.ResourceList.PAGE_OBJ_WORKFLOW_CONSOLE, ctx.getPageTitle(common.locale.ResourceList.PAGE_OBJ_WORKFLOW_CONSOLE), common.locale.ResourceList.PAGE_OBJ_WORKFLOW_CONSOLE, fzRequest)); 
      out.print(ctx.getPageDescription(common.locale.ResourceList.PAGE_OBJ_WORKFLOW_CONSOLE));
      out.write("\n");
 out.print(ctx.getGUIContext().getLook().endParagraph()); 
      out.write("\n");
 } 
} 
      out.write("\n");
 {
    	boolean auBidWfl = ctx.getSecurityContext().hasAccess(common.security.ObjectActionInfo.PAGE_OBJ_WORKFLOW_SETUP__view);
		if (auBidWfl)
		{
    
      out.write("\n");
 out.print(ctx.getGUIContext().getLook().startParagraph(common.locale.ResourceList.PAGE_OBJ_WORKFLOW_SETUP, ctx.getPageTitle(common.locale.ResourceList.PAGE_OBJ_WORKFLOW_SETUP), common.locale.ResourceList.PAGE_OBJ_WORKFLOW_SETUP, fzRequest)); 
      out.print(ctx.getPageDescription(common.locale.ResourceList.PAGE_OBJ_WORKFLOW_SETUP));
      out.write("\n");
 out.print(ctx.getGUIContext().getLook().endParagraph()); 
      out.write("\n");
 } 
} 
      out.write("\n");
 {
    	boolean auBidWfl = ctx.getSecurityContext().hasAccess(common.security.ObjectActionInfo.PAGE_OBJ_ITEM_WORKFLOW_STEP__view);
		if (auBidWfl)
		{
    
      out.write("\n");
 out.print(ctx.getGUIContext().getLook().startParagraph(common.locale.ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP, ctx.getPageTitle(common.locale.ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP), common.locale.ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP, fzRequest)); 
      out.print(ctx.getPageDescription(common.locale.ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP));
      out.write("\n");
 out.print(ctx.getGUIContext().getLook().endParagraph()); 
      out.write("\n");
 } 
} 
      out.write("\n");
      // The back-link table is built from the request wrapper created for this page and follows
      // the three sections.
      out.print( bl.displayBackTable(ctx));
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->");
      out.write("\n\n");
}

	ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));



      // `sPerformance` gets the client time since `initialTime`; the server time is appended to it
      // below.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

			// A failure while stopping the timer or updating AustinPerformance is only printed, so
			// the page footer is still written.
			try {
				stopwatch.stop();
				out.println("sPerformance += \"[Server (ms): " + stopwatch.getDiff() + "]\";");
				AustinPerformance.update(subMenu, stopwatch.getDiff());
			}
			catch (Throwable ex) {
			ex.printStackTrace();}

      out.write("\n// alert(sPerformance);\n</script>\n\n");
out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));


      out.write("       \n\n</body>\n</html>");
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
      out.write('\n');

    	} catch (Throwable ex1) {
  			// By default the error script redirects the top window to the static error page. It is
  			// replaced by the `showError` output with the stack trace only when the
  			// `exception_visible` setting is "true" and the context is Austin.
  			String js = "<script language=\"JavaScript\">" + 
                "\ntop.document.location.href = " + "\"" + common.menu.Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + 
                "</script>\n";

            try 
            {
				// Throwables that are not AustinException are logged to "jsp.footer" before the
				// error script is chosen.
				if (!(ex1 instanceof common.error.AustinException))
        			common.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", ex1);
				if( "true".equals(common.util.Configuration.getValue("exception_visible", "")) )
				{
					if( ctx.isAustin() )
					{
						java.io.CharArrayWriter c = new java.io.CharArrayWriter(1000);
						java.io.PrintWriter writer = new java.io.PrintWriter(c);
						ex1.printStackTrace(writer);
						String error = c.toString();
						js = common.jspTools.UtilBean.showError(ctx, error);
						writer.close();
					}
				}
			}
			catch (Throwable ignored) {} 
            finally 
            {
                // In a finally, the chosen script is written even if logging or building the trace
                // fails.
                out.println(js);
            }
		} finally {
			try {
		        // The "Page::" timer is ended before `dump()` so the dumped perf log includes the
		        // whole page. The dump is written in its own transaction that is committed, or
		        // rolled back and logged on failure, and `cleanUp` runs again in every case.
		        ctx.getDBContext().cleanUp();
				ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

				ctx.getDBContext().useTransaction();
				ctx.getPerfLog().dump();
				ctx.getDBContext().commit();
			} catch (Throwable ex2) {
				ctx.getDBContext().rollback();				
				ex2.printStackTrace();		 
				common.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", ex2); 
			} finally {
				ctx.getDBContext().cleanUp();
			}

			// This balances the thread registration made at the start of the body on every path
			// that reached it, including failures.
			common.util.FuzaoThread.unregisterThread();
		}




// A forward may be requested by code run during the body. Its parameters are appended as "?k=v"
// for the first entry and "&k=v" after, e.g. {a=1, b=2} gives "?a=1&b=2", in HashMap iteration
// order.
if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
{
    StringBuffer queryString = new StringBuffer("");
    HashMap jspForwardParams = ctx.getGUIContext().getJSPForwardParams();
    if (null != jspForwardParams && jspForwardParams.size() > 0) {
        int i = 0;
        Set s = jspForwardParams.entrySet();
        Iterator it;
        for (it=s.iterator(); it.hasNext();)
        {
            Map.Entry m =(Map.Entry)it.next();
            String key = (String)m.getKey();
            String value = (String)m.getValue();

            if (i == 0)
                queryString.append("" + "?" + key + "=" + value + "");
            else
                queryString.append("" + "&" + key + "=" + value + "");

            i++;
        }
    }

    // The query string's UTF-8 bytes are read back as ISO8859-1, one char per byte: "é" becomes
    // the two chars of bytes C3 and A9. The forward URL is cleared so a later request in the
    // session does not forward again.
    String page = ctx.getGUIContext().getJSPForwardURL() + new String(queryString.toString().getBytes("UTF-8"), "ISO8859-1");
    ctx.getGUIContext().setJSPForwardURL(null);
    // `clear()` throws an IOException once the buffer has been flushed; such an exception is
    // handled by the outer catch.
    out.clear();
    pageContext.forward(page);
    break;
}



      out.write('\n');
      out.write('\n');
      out.write("\n\n");


    } while (false);
        } catch (Throwable t) {
            // Buffered output is cleared before the page exception handler runs, so it does not
            // start inside half-written markup.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            // Tags left on the stack are released before the page context is returned to the
            // factory.
            while (!_jspx_resourceInjectionStack.empty()) {
                ((Tag) _jspx_resourceInjectionStack.pop()).release();
            }



            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
