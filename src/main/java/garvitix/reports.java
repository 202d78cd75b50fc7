/*
 * Renders the reports landing page. It first makes sure the session holds an AustinContext and
 * sends the request to the login page when the security context is invalid. It then checks the
 * page's view privilege, starts performance logging and may record user activity. The HTML head
 * carries styles, menu scripts and a session-timeout warning, followed by a breadcrumb built from
 * the menu's parent chain. The body writes one titled paragraph for each of five report-related
 * pages the user may view, then a back link and a timing footer. Failures become a script that
 * redirects to an error page. The final block closes the performance log inside a database
 * transaction, and a forward URL set during rendering is followed at the end.
 */
package garvitix;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.selectBeans.BackLink;
import common.util.Configuration;
import common.util.LocaleUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

public class reports extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase {
  
  /**
   * Page id that drives every per-page lookup below: URL, title, privilege action, performance
   * labels, activity log entry and breadcrumb menu. It is static, so every request reads the same
   * value.
   */
  static int subMenu = common.locale.ResourceList.PAGE_OBJ_REPORTS;
  
    /**
     * Empty init hook, run once through the double-checked block at the top of _jspService.
     */
    public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
    }
    /**
     * Static, so it is shared by every instance of this class, while the lock taken around it is
     * on the instance.
     */
    private static boolean _jspx_inited = false;
    /**
     * Handles one request. A fatal error before the inner try reaches the outer catch and
     * handlePageException. Errors inside the page body instead produce the redirect script in the
     * inner catch.
     */
    public void _jspService(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
            throws java.io.IOException, javax.servlet.ServletException {

        javax.servlet.jsp.PageContext pageContext = null;
        javax.servlet.http.HttpSession session = null;
        javax.servlet.ServletContext application = null;
        javax.servlet.ServletConfig config = null;
        javax.servlet.jsp.JspWriter out = null;
        javax.servlet.jsp.JspWriter _jspx_out = null;
        reports _jspxPage = this;
        javax.servlet.jsp.PageContext _jspx_page_context = null;
        javax.servlet.jsp.JspFactory _jspxFactory = null;
        // Tags pushed here are popped and released in last-in, first-out order in the outer
        // finally.
        final java.util.Stack _jspx_tagstack = new java.util.Stack();

        try {
            // Double-checked so that _jspx_init runs at most once per class load without locking
            // on every request.
            if (!_jspx_inited) {
                synchronized (this) {
                    if (!_jspx_inited) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
            // This content type is replaced further down by one using the configured charset; this
            // call only covers the page context setup.
            response.setContentType("text/html;charset=ISO-8859-1");
            // Asks for a session and an 8192-character buffer with auto-flush. The out.clear()
            // calls before each forward only discard output that is still sitting in this buffer.
            _jspx_page_context = _jspxFactory.getPageContext(this, request, response,
                                                             "", true, 8192, true);
            pageContext = _jspx_page_context;
            application = _jspx_page_context.getServletContext();
            config = _jspx_page_context.getServletConfig();
            session = _jspx_page_context.getSession();
            _jspx_out = _jspx_page_context.getOut();
            out = _jspx_out;
            _jspx_out.write("<!---- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n -- restricted by GSA ADP Schedule Contract with Acme Ltd.\n-->\n\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n");

      // Disables browser caching, because the content depends on the session's privileges and
      // locale.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control","no-cache");

            _jspx_out.write("\n\n");
            _jspx_out.write("\n\n");
            response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);
            _jspx_out.write("\n");
	AustinContext ctx;
 	// Locks on the session so two concurrent requests in the same session cannot each create and
 	// store a separate context.
 	synchronized(session) {
    ctx = (AustinContext)_jspx_page_context.getAttribute("ctx", PageContext.SESSION_SCOPE);
  	if (null == ctx) {
    		Object bean;
    		try {
        	// Creates the context bean through this class's loader. A missing class is rethrown as
        	// InstantiationException, and any other failure is wrapped in ServletException; both
        	// reach the outer catch.
        	bean = java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
     		} catch (ClassNotFoundException exc) {
        		throw new InstantiationException(exc.getMessage());
     		} catch (Exception exc) {
        		throw new ServletException(" Cannot create bean of class "  + "common.context.AustinContext", exc);
    		}    
			ctx = (AustinContext) bean;
			_jspx_page_context.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
 		}
 	}
			_jspx_out.write("\n");
  // Wrapped request used for every parameter read on this page.
  final FuzaoRequest freq = new FuzaoRequest((HttpServletRequest)request);

	//initialize the context from the portal login parameters
  String sTrigoLogin = common.util.StringUtils.checkString(freq.getParameter("trigo_login"), null);
  // A login parameter from the portal initialises the session context from the request before
  // validity is checked.
  if (null != sTrigoLogin) {
    ctx.initializeContextFromRequest(freq);
  }
  // For an invalid session, a return URL is kept only for the secure-invoker page or a portal
  // login. With subMenu fixed to the reports page, only the login-parameter case keeps one, for
  // example "/path?trigo_login=x".
  if (!ctx.getSecurityContext().isValid()) {
    String sReturnURL = subMenu == common.locale.ResourceList.PAGE_OBJ_SECURE_INVOKER || sTrigoLogin != null ? freq.getRequestURI() + "?" + freq.getQueryString() : null;
    ctx.getGUIContext().setJSPForwardURL(sReturnURL);
    _jspx_out.write("\n");
    // Discards the buffered banner output so the forward to the login page can still take place.
    out.clear();
    pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
    return;
  }
  try {
    // Registered here and unregistered in the finally block near the end. The "Page::" perf
    // section opened below is closed there too.
    common.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

    boolean bHasPrivilege = true;
    // Access is denied only when the page is not the no-privilege or sign-out page, the user lacks
    // the "<pageId>__view" action, and the page is not one of the exempt pages in the inner test.
    // For a page id "X", the action checked is "X__view".
    if (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT && !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+ "__view"))) {
        if (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY && subMenu != ResourceList.PAGE_OBJ_RENDERER && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) {
      bHasPrivilege = false;
    }
        }
    // Pages flagged as Austin-only are denied to users for whom isAustin() is false, even when
    // they hold the view action.
    boolean bAustinOnlyDenied = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
    if (!bHasPrivilege || bAustinOnlyDenied) {
      // help pages stay accessible
      if (ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
        ctx.setValid(false);
      }
    }
    
    ctx.getGUIContext().setCurrentSubMenu(subMenu);

    // Kept for the activity log, which uses this company for Austin users and the security
    // context's company for everyone else.
    int iCompanyId = ctx.getCompanyId();
	
			_jspx_out.write("\n\n");
			_jspx_out.write("\n");
			_jspx_out.write("\n");
			_jspx_out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Ltd.\n--> \n");
			_jspx_out.write("\n");
			_jspx_out.write("\n");
			_jspx_out.write("\n");
			_jspx_out.write("\n");
			_jspx_out.write("\n");
			_jspx_out.write("\n");
			_jspx_out.write("\n");
			_jspx_out.write("\n");
			_jspx_out.write("\n");
			_jspx_out.write("\n");
			_jspx_out.write("\n");
			_jspx_out.write("\n");
			_jspx_out.write("\n");
			_jspx_out.write("\n");
			_jspx_out.write("\n");
			_jspx_out.write("\n\n<!-- i18n_begin by jdoe, 2004-07-19 -->\n");
			_jspx_out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>	\n<!-- i18n_end by jdoe, 2004-07-19 -->\n\n");
			_jspx_out.write("\n");
			_jspx_out.write("\n");

   	String sFontStr = "";
    	// Only the exact value "on" enables the font style. A missing key falls back to "off",
    	// which leaves sFontStr empty.
    	String sGB18030_enabled = common.util.Configuration.getValue("GB18030_enabled","off");
    	if (sGB18030_enabled.equals("on"))
    	{
	    	sFontStr="style=\"font-family:宋体-18030\"";
    	}	

			_jspx_out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
			// The script's show() renders the selected option's text in a popup. It shows the
			// popup once at zero size to measure scrollWidth, hides it, and then shows it at the
			// measured width near the event position.
			_jspx_out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by asmith, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
			_jspx_out.print(sFontStr);
			_jspx_out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

  AustinTimer austinPerf = null;
  // Server-side timer, stopped in the footer. It measures from this point, not from the start of
  // the request.
  austinPerf = new AustinTimer();

	// Splits the locale parameter on "_" into language, country and variant. "fr_CA" gives ("fr",
	// "CA", ""), and tokens after the third are ignored. The locale lives in the session context,
	// so it carries over to later pages.
	if (null != freq.getParameter("locale")) {
	    String sLocale = freq.getParameter("locale");
	    String country = "";
	    String language = "";
	    String variant = "";
	    StringTokenizer st = new StringTokenizer(sLocale, "_");
	    if (st.hasMoreTokens()) language = st.nextToken();
	    if (st.hasMoreTokens()) country = st.nextToken();
	    if (st.hasMoreTokens()) variant = st.nextToken();
	    ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
	}
      
      //log if necessary
      if ((1 & ctx.getSecurityContext().getLogFlag()) == 1) {
          int iUserId = ctx.getSecurityContext().getUserId();
          int iActivityCompanyId = ctx.isAustin() ? iCompanyId : ctx.getSecurityContext().getCompanyId();
          GenSecLogUseractivityTable.insert( ctx,
          new GenSecLogUseractivity(iUserId, iActivityCompanyId, subMenu, new java.util.Date()));
      }

      ctx.getLocalContext().setPage(subMenu);

      // Header perf section, closed after the hidden page-id inputs are written.
      ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
	 // A display_look parameter rebuilds the look before its stylesheet is written into the head
	 // below.
	 if (null != freq.getParameter("display_look")) {
         String s = freq.getParameter("display_look");
         ctx.getGUIContext().buildLook(s);
     }

			_jspx_out.write("\n\n<html ");
			// Right-to-left direction is set on the html element for bidi locales.
			if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
			_jspx_out.write(" dir=\"RTL\" ");
			}
			_jspx_out.write(">\n<head>\n<title>");
			_jspx_out.print( Tools.displayTitle(ctx, subMenu) );
			_jspx_out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
			_jspx_out.print(common.util.Const.CHARSET_VALUE);
			_jspx_out.write("\">\n\n");
			_jspx_out.print( common.jspTools.UtilBean.getHeadFont() );
			_jspx_out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
			_jspx_out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
			_jspx_out.write("\n\n");
			_jspx_out.print(ctx.getGUIContext().getLook().getStyleSheet());
			_jspx_out.write("\n\n");
			_jspx_out.print(UtilBean.getAppFont(ctx));
			_jspx_out.write("\n\n");

  // The timeout defaults to 1800 seconds, and the warning comes one sixth of it before expiry.
  // With 1800 the warning interval is 300, each timer is (1800-300)*1000 = 1500000 ms, and the
  // message says 300/60 = 5 minutes. Integer division truncates, so 100 gives a warning interval
  // of 16 and a message of 0.
  int nMaxInactiveInterval = common.util.StringUtils.checkInt(common.util.Configuration.getValue("max_inactive_interval"), 1800);
  int nWarningInterval = nMaxInactiveInterval / 6;
  
			// The IE4 variant submits a hidden form into a zero-size iframe when the user
			// confirms. Otherwise it re-arms the timer for only the time still remaining since the
			// last post.
			_jspx_out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
			_jspx_out.print((nMaxInactiveInterval - nWarningInterval) * 1000);
			_jspx_out.write(")\n        {\n            if (window.confirm(\"");
			_jspx_out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(nWarningInterval / 60 + "")}) );
			_jspx_out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
			_jspx_out.print((nMaxInactiveInterval - nWarningInterval) * 1000);
			_jspx_out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
			_jspx_out.print((nMaxInactiveInterval - nWarningInterval) * 1000);
			_jspx_out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
			_jspx_out.print((nMaxInactiveInterval - nWarningInterval) * 1000);
			// Other browsers get a small popup window that writes its own confirm-and-submit form
			// and re-arms the timer on the opener.
			_jspx_out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
			_jspx_out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(nWarningInterval / 60 + "")}) );
			_jspx_out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
			_jspx_out.print((nMaxInactiveInterval - nWarningInterval) * 1000);
			_jspx_out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
			_jspx_out.print((nMaxInactiveInterval - nWarningInterval) * 1000);
			_jspx_out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
			_jspx_out.print((nMaxInactiveInterval - nWarningInterval) * 1000);
			_jspx_out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
			_jspx_out.print((nMaxInactiveInterval - nWarningInterval) * 1000);
			_jspx_out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
			_jspx_out.print( UtilBean.getToolbarPos(ctx) );
			_jspx_out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

        // sbPath accumulates breadcrumb cells, and sbThePath wraps them in a one-row table.
        StringBuffer sbThePath = new StringBuffer();
        StringBuffer sbPath = new StringBuffer();

        common.menu.TopMenu2 menu = ctx.getMenu(subMenu);
        // The colour scheme is looked up by the current menu's name and supplies the separator
        // image between crumbs.
        common.menu.interfaces.IColorScheme scheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());
        sbThePath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
        sbPath.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
        sbPath.append("<b><font color='#111111'>");
        sbPath.append(menu.getMainPageName(ctx));
            sbPath.append("</font></b></td>");

        // Walks up the parent menus and puts a link cell plus a separator in front of the path
        // built so far, so the root ends up first. For a chain A > B > current, the result reads
        // A, separator, B, separator, current.
        while (menu.getParentMenu() != null) {
            menu = menu.getParentMenu();
            
            // if top item of dropdown menus, display its name, otherwise main page of menu
            String name = (menu.getParentMenu() == null) ? menu.getName() : menu.getMainPageName(ctx);
            
            // Keeps the existing path so it can be appended after the newly built prefix cells.
            StringBuffer sbPathNew = sbPath;
            sbPath = new StringBuffer();
            sbPath.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
            sbPath.append(ctx.getPageURL(menu.getMainPageId()));
            sbPath.append("'><b><font color='#111111'>");
            sbPath.append(name);
            sbPath.append("</font></b></a></td>");
            sbPath.append("<td valign='middle'>").append(scheme.getSeparatorImgTag(ctx)).append("</td>");
            sbPath.append(sbPathNew);
        }
        sbThePath.append(sbPath);
        sbThePath.append("</tr></table>");
			_jspx_out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

			// For pages flagged as addable, the page's link is handed to the left frame's
			// last-visited module. Each nested frame is null-checked because the page may load
			// outside the expected frameset.
			if(ctx.getPageAddFlag(subMenu)) 
			{
				// This markup is escaped for JavaScript before it is embedded in the single-quoted
				// addLink argument.
				String sHtml = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>";
			_jspx_out.write("\n   page_bookmark_mylinks_submenu_id = '");
			_jspx_out.print(ctx.getPageId(subMenu));
			_jspx_out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
			_jspx_out.print(subMenu);
			_jspx_out.write("', '");
			_jspx_out.print( common.util.StringUtils.escapeForJS(sHtml) );
			_jspx_out.write("');\n           }\n        }\n    }\n");
}
			// Copies the breadcrumb into the parent window's path element. The path markup quotes
			// its own attributes with single quotes because it is printed inside a double-quoted
			// script string.
			_jspx_out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
			_jspx_out.print(sbThePath.toString());
			_jspx_out.write("\";\n    }\n}\n\n</script>\n\n");

// Writes both the numeric and the string form of the page id into the page.
out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

      ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
      ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

  		// A denied request sees only a warning. The flag is then reset to true because ctx is
  		// session-scoped, and a stale false would otherwise deny the next page.
  		if (!ctx.isValid()) {
  			out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
  			out.println("You do not have privilege to access this page.<br>");
			out.println(ctx.getGUIContext().getLook().endParagraph());
    			ctx.setValid(true);
  		} else {
			// Defines localised sync-failure and item-modified messages for client script, escaped
			// for JavaScript.
			_jspx_out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
			_jspx_out.print(common.util.StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
			_jspx_out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
			_jspx_out.print(common.util.StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
			_jspx_out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
			_jspx_out.write("\n");
			_jspx_out.write("\n");
			_jspx_out.write("\n");
			_jspx_out.write("\n");
			_jspx_out.write("\n");
			_jspx_out.write("\n");
  
  // Built from the current request and rendered as a back table after the sections.
  BackLink bl = new BackLink(freq); 


			_jspx_out.write("\n");
// Each section is shown only if the user holds that page's own view action. A user who holds none
// of them sees only the back table.
if (ctx.getSecurityContext().hasAccess(
            ObjectActionInfo.PAGE_OBJ_REPORT_CONSOLE__view)) {
			_jspx_out.write("\n");
			_jspx_out.print( ctx.getGUIContext().getLook().startParagraph(
        ResourceList.PAGE_OBJ_REPORT_CONSOLE,
        ctx.getPageTitle(ResourceList.PAGE_OBJ_REPORT_CONSOLE),
        ResourceList.PAGE_OBJ_REPORT_CONSOLE,
        freq) 
    );
			_jspx_out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_REPORT_CONSOLE) );
			_jspx_out.write("\n");
			_jspx_out.print( ctx.getGUIContext().getLook().endParagraph() );
			_jspx_out.write("\n");
}
			_jspx_out.write("\n");
if (ctx.getSecurityContext().hasAccess(
            ObjectActionInfo.PAGE_OBJ_REPORT_DEF__view)) {
			_jspx_out.write("\n");
			_jspx_out.print( ctx.getGUIContext().getLook().startParagraph(
        ResourceList.PAGE_OBJ_REPORT_DEF,
        ctx.getPageTitle(ResourceList.PAGE_OBJ_REPORT_DEF),
        ResourceList.PAGE_OBJ_REPORT_DEF,
        freq) 
    );
			_jspx_out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_REPORT_DEF) );
			_jspx_out.write("\n");
			_jspx_out.print( ctx.getGUIContext().getLook().endParagraph() );
			_jspx_out.write("\n");
}
			_jspx_out.write("\n");
if (ctx.getSecurityContext().hasAccess(
            ObjectActionInfo.PAGE_OBJ_REPORT_VIEW__view)) {
			_jspx_out.write("\n");
			_jspx_out.print( ctx.getGUIContext().getLook().startParagraph(
        ResourceList.PAGE_OBJ_REPORT_VIEW,
        ctx.getPageTitle(ResourceList.PAGE_OBJ_REPORT_VIEW),
        ResourceList.PAGE_OBJ_REPORT_VIEW,
        freq) 
    );
			_jspx_out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_REPORT_VIEW) );
			_jspx_out.write("\n");
			_jspx_out.print( ctx.getGUIContext().getLook().endParagraph() );
			_jspx_out.write("\n");
}
			_jspx_out.write("\n");
if (ctx.getSecurityContext().hasAccess(
            ObjectActionInfo.PAGE_OBJ_USER_DEFINED_LOGS_CONSOLE__view)) {
			_jspx_out.write("\n");
			_jspx_out.print( ctx.getGUIContext().getLook().startParagraph(
        ResourceList.PAGE_OBJ_USER_DEFINED_LOGS_CONSOLE,
        ctx.getPageTitle(ResourceList.PAGE_OBJ_USER_DEFINED_LOGS_CONSOLE),
        ResourceList.PAGE_OBJ_USER_DEFINED_LOGS_CONSOLE,
        freq) 
    );
			_jspx_out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_USER_DEFINED_LOGS_CONSOLE) );
			_jspx_out.write("\n");
			_jspx_out.print( ctx.getGUIContext().getLook().endParagraph() );
			_jspx_out.write("\n");
}		






			_jspx_out.write("\n");
if (ctx.getSecurityContext().hasAccess(
            ObjectActionInfo.PAGE_OBJ_SUPPLIER_HISTORY__view)) {
			_jspx_out.write("\n");
			_jspx_out.print( ctx.getGUIContext().getLook().startParagraph(
        ResourceList.PAGE_OBJ_SUPPLIER_HISTORY,
        ctx.getPageTitle(ResourceList.PAGE_OBJ_SUPPLIER_HISTORY),
        ResourceList.PAGE_OBJ_SUPPLIER_HISTORY,
        freq) );
			_jspx_out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_SUPPLIER_HISTORY) );
			_jspx_out.write("\n");
			_jspx_out.print( ctx.getGUIContext().getLook().endParagraph() );
			_jspx_out.write("\n");
}
			_jspx_out.write("\n");
			_jspx_out.print( bl.displayBackTable(ctx) );
			_jspx_out.write("\n");
			_jspx_out.write("\n");
			_jspx_out.write("\n");
			_jspx_out.write("\n");
			_jspx_out.write("\n\n\n<!-- start footer -->\n\n");

} // isValid check

        // Reached only when the body completes. After an exception this section stays open until
        // the perf log is dumped.
        ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
      
			// Client time is measured from the initialTime set near the top of the page until this
			// script runs.
			_jspx_out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

  // Timing failures are printed and swallowed so the footer and the closing tags are still
  // written.
  try {
    austinPerf.stop();
    out.println("sPerformance += \"[Server (ms): "+austinPerf.getDiff()+"]\";");
    // Records the server time for this page id in the shared performance statistics.
    AustinPerformance.update(subMenu, austinPerf.getDiff());
  }catch(Throwable ex){ ex.printStackTrace();}
  
			_jspx_out.write("\n// alert(sPerformance);\n</script>\n\n");
 out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu)); 
			_jspx_out.write("       \n\n</body>\n</html>\n");
			_jspx_out.write("\n");
			_jspx_out.write("\n");
			_jspx_out.write("\n");
			_jspx_out.write("\n");
			_jspx_out.write("\n");
			_jspx_out.write("\n");
			_jspx_out.write("\n");
			_jspx_out.write("\n");
			_jspx_out.write("\n");
			_jspx_out.write("\n\n");
			_jspx_out.write("\n");
 }catch(Throwable e){
    String sErrorScript = "<script language=\"JavaScript\">\n"
        + "top.document.location.href = \"" + Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
        + "</script>\n";

    try{
       // Only failures that are not AustinException are logged here.
       if(! (e instanceof AustinException) ){
           Logger.getLogger("jsp.footer").error("Not an AustinException",e);
      	}
		// When exception_visible is exactly "true" and the user is an Austin user, the stack trace
		// is shown instead of the redirect.
		if("true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin()){
					CharArrayWriter caw = new CharArrayWriter(1000);
					PrintWriter pw = new PrintWriter(caw);
					e.printStackTrace(pw);
					sErrorScript  = UtilBean.showError(ctx, caw.toString());
					pw.close();
		} 
    }catch (Throwable ee){ }finally{
        // Runs even if the logging or formatting above throws, so some error script is always
        // printed.
        out.println(sErrorScript);
    }
  }finally{
    try {

      // Cleans up database state before opening a transaction for the perf dump. The dump is
      // committed on success, rolled back on failure, and cleaned up in both cases.
      ctx.getDBContext().cleanUp();
      ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
      ctx.getDBContext().useTransaction();    
      ctx.getPerfLog().dump();
      ctx.getDBContext().commit();
    } catch (Throwable ex) {
      ctx.getDBContext().rollback();
      ex.printStackTrace();
      Logger.getLogger("jsp.footer").error("Performance: rollback",ex);
    } finally { 
      ctx.getDBContext().cleanUp(); 
    }
   
    // Pairs with registerJSP at the start of the page body.
    common.util.FuzaoThread.unregisterThread();
  }
  HashMap hmParams = null;
  // The page itself may have asked for a forward. Its parameters are appended as a query string,
  // with "?" before the first and "&" before the rest, so {a=1, b=2} becomes "?a=1&b=2" in HashMap
  // iteration order.
  if((null != ctx) && (null != ctx.getGUIContext()) ) { 
    if (ctx.getGUIContext().isJSPForwardSet()) {
      StringBuffer sb = new StringBuffer("");
      hmParams = ctx.getGUIContext().getJSPForwardParams();
      if ((null != hmParams) && (hmParams.size() > 0)) {
        int i = 0;
        java.util.Iterator it = hmParams.entrySet().iterator();
        for (; it.hasNext();) {
          Map.Entry me = (Map.Entry) it.next();
          String sKey = (String)me.getKey();
          String sValue = (String)me.getValue();
          if (0 == i) {
            sb.append("?" + sKey + "=" + sValue + "");
          } else {
            sb.append("" + "&" + sKey + "=" + sValue + "");
          }
          i = i + 1;
        }
      }
      
      // Reinterprets the UTF-8 bytes of the query string as ISO-8859-1 characters, so "é" becomes
      // the two characters "Ã©".
      String sURL = ctx.getGUIContext().getJSPForwardURL() + new String(sb.toString().getBytes("UTF-8"), "ISO8859-1"); //convert query string charset from UTF-8 to ISO8859-1
      // Cleared first so that later requests in this session do not forward again.
      ctx.getGUIContext().setJSPForwardURL(null);
      // Drops the buffered page output so only the forward target renders.
      out.clear();
      pageContext.forward(sURL);
      return;
    }
  }

			_jspx_out.write("\n");
			_jspx_out.write("\n");
			_jspx_out.write("\n\n");

    } catch (Throwable t) {
	    // Clears unflushed output before the page context's error handling takes over.
	    out = _jspx_out;
	    if (out != null && out.getBufferSize() != 0)
		out.clearBuffer();
	    if (pageContext != null) {						
		pageContext.handlePageException(t);
	    }
    } finally {
	    // Releases any pushed tags and the page context on every exit path, including the early
	    // returns after forwarding.
	    while (!_jspx_tagstack.empty()) {
		((javax.servlet.jsp.tagext.Tag) _jspx_tagstack.pop()).release();
	    }
	    if (_jspxFactory != null) {
		_jspxFactory.releasePageContext(_jspx_page_context);
	    }
    }
	return;
    }
}
