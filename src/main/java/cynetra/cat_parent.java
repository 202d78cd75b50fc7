/*
 * Renders a catalog hub page as an HTTP JSP service method, listing a link paragraph for each
 * catalog-related page the current user may view. Each request first gets or creates a
 * session-scoped AustinContext; if its security context is not valid, the request is forwarded to
 * the login page. Otherwise the page checks access, logs user activity, and writes the HTML head,
 * a session-timeout script, a breadcrumb path and the permitted sections. Afterwards a finally
 * block commits or rolls back the performance log through the DB context and unregisters the
 * thread. Last, it performs any forward that was queued on the GUI context.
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
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.selectBeans.BackLink;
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

public class cat_parent extends HttpJspBase
{
    /**
     * Page identifier shared by every request to this class; it keys the page URL, title, menu,
     * access check, activity log row and performance statistics below.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CATALOG_PARENT;
    /**
     * Static, so one-time initialization is per class, not per instance; the double-checked lock
     * in the service method guards it.
     */
    private static boolean _jspx_inited = false;

    /**
     * Empty hook run once before the first request is served; anything added here runs under the
     * instance lock.
     */
    public final void _jspx_init() throws JspException
    {
    }

    /**
     * Handles one request. The outer try releases the page context on every path. The inner try
     * holds the rendering, and the finally block around it handles DB and performance cleanup.
     * Queued forwards run only after that cleanup.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
                                                                              throws IOException, ServletException
    {
	JspFactory _jspxFactory = null;
	PageContext pageContext = null;
	HttpSession session = null;
	JspWriter out = null;
	// Stack of tags to release in the final block; it is drained even when rendering fails.
	Stack _jspx_recovery = new Stack();

	try
	{
	    // Double-checked so that requests after the first skip the lock; the inner test stops two
	    // racing first requests from both running init.
	    if (!_jspx_inited)
	    {
		synchronized (this)
		{
		    if (!_jspx_inited)
		    {
			_jspx_init();
			_jspx_inited = true;
		    }
		}
	    }
	    _jspxFactory = JspFactory.getDefaultFactory();
	    response.setContentType("text/html;charset=ISO-8859-1");
	    // Arguments mean no error page URL, a session is required, an 8192-byte output buffer and
	    // autoflush on; the buffer is what lets out.clear() discard output before a forward.
	    pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
	    pageContext.getServletContext();
	    pageContext.getServletConfig();
	    session = pageContext.getSession();
	    out = pageContext.getOut();

	    out.write("<!---- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n -- restricted by GSA ADP Schedule Contract with Example Corp.\n-->\n\n");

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

	    // The page depends on the session and access rights, so these headers ask browsers and
	    // proxies not to reuse an earlier copy.
	    response.setHeader("Pragma", "no-cache");
	    response.setHeader("Expires", "-1");
	    response.setHeader("Cache-Control", "no-cache");

        out.write("\n\n");
        out.write("\n\n");

    //  Sets content type
    response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

	    out.write("\n");

AustinContext myctx = null;
  // Locking on the session makes concurrent requests from the same browser share one context
  // instead of each creating and storing its own.
  synchronized (session) {
    myctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (myctx == null) {
      try {
        myctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
      } catch (ClassNotFoundException exc) {
        throw new InstantiationException(exc.getMessage());
      } catch (Exception exc) {
        throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
      }
      // Stored in session scope, so every later request in this session reuses the same context
      // and its security, GUI, locale and DB state.
      pageContext.setAttribute("ctx", myctx, PageContext.SESSION_SCOPE);
    }
  }

	    out.write("\n");

    // All later parameter reads go through this wrapper rather than the raw request.
    FuzaoRequest objReq = new FuzaoRequest((HttpServletRequest)request);
    // a trigo_login parameter initializes the context from the request
    String strTrigoLogin = StringUtils.checkString(objReq.getParameter("trigo_login"), null);
    if(null != strTrigoLogin) {
        myctx.initializeContextFromRequest(objReq);
    }

    // The user is not logged in, or the session has lost its login. Nothing of the page body is
    // rendered.
    if (!myctx.getSecurityContext().isValid()) {
    // save page URL for redirection
    String strURL = null;

    // A return URL is kept only for the secure invoker page or a request that carried trigo_login.
    // Example: a request for /a.jsp with query id=5 stores "/a.jsp?id=5". In every other case null
    // is stored, which clears any URL left from an earlier request.
    if(subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != strTrigoLogin) {
        // put the URI and the query string as the redirect URL.
            String strServerURI = objReq.getRequestURI();
            String strQueryString = objReq.getQueryString();
            strURL = strServerURI + "?" + strQueryString;
        } else {
            strURL = null;
        }

        // The GUI context lives in the session-scoped bean, so this URL outlasts the current
        // request.
        myctx.getGUIContext().setJSPForwardURL(strURL);

	    out.write("\n");

	    // clear the buffer before forwarding
	    out.clear();
	    // forward to the login page
	   String enterLoginPage = Tools.getURL(myctx, ResourceList.PAGE_OBJ_ENTER_LOGIN);
	   // The early return leaves through the outer finally, which releases the page context; the
	   // inner try has not started, so no DB cleanup or thread unregistration runs.
	   pageContext.forward(enterLoginPage + "");
	return;
}

    // Everything from here to the error handler is covered by one catch and one finally. The
    // finally always ends the page timing and unregisters the thread that is registered right
    // below.
    try
    {
        // The thread registration, the perf log reset and the "Page::" timing begun here are
        // paired with unregisterThread and the end call in the finally block.
        FuzaoThread.registerJSP(myctx.getPageURL(subMenu));
        myctx.getPerfLog().reset();
        myctx.getPerfLog().begin("Page::" + myctx.getPageURL(subMenu));

        // check the validity of current user, change the ctx status accordingly
        boolean isValidPage = (subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE 
            || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT
            || myctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(myctx.getPageId(subMenu) + "__view")) 
            || subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
            || subMenu == ResourceList.PAGE_OBJ_RENDERER
            || subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
            || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT);


        // A page flagged as Austin-only is refused to any user for whom isAustin() is false, even
        // if that user holds the view right.
        boolean isAustinOnlyPage = myctx.getPageAustinOnlyFlag(subMenu) && !myctx.isAustin();

        // Access is denied when the page is neither permitted nor allowed to this user, unless its
        // page id starts with HELP_. Example: a user without the view right on a HELP_ page still
        // sees it.
        if( (!isValidPage || isAustinOnlyPage) && 
            ! (myctx.getPageId(subMenu).indexOf("HELP_") == 0)) // help pages are reachable from anywhere
        {
            // Rendering continues, but the body section sees the invalid flag, prints a
            // no-privilege warning in place of the links and sets the flag back to true for the
            // next page.
            myctx.setValid(false);

        }

        // Records this page as the current submenu, before the header and menu are built from the
        // GUI context.
        myctx.getGUIContext().setCurrentSubMenu(subMenu);

        // Read once here and reused as the default company for the activity log.
        int cmpyId = myctx.getCompanyId();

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
	    out.write("\n\n<!-- i18n_begin by jdoe, 2004-07-19 -->\n");
	    out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by jdoe, 2004-07-19 -->\n\n");
	    out.write("\n");
	    out.write("\n");

        // font style for the popup when GB18030 is enabled
        String strGB18030Style = "";
        // With GB18030 enabled in configuration, the popup cell gets an extra font-family style
        // attribute; otherwise an empty string is printed and the cell keeps only its inline
        // style.
        if (Configuration.getValue("GB18030_enabled", "off").equals("on")) {
            strGB18030Style = "style=\"font-family:\u5b8b\u4f53-18030\"";
        }

	    out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
	    // Client script: show(obj) draws the selected option's text in a popup. It first shows the
	    // popup at zero width to measure scrollWidth, then shows it again at that width next to
	    // the mouse position.
	    out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by rroe, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
	    out.print( strGB18030Style );
	    out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

        // Server-side timing starts here, after the login and access checks; it is stopped just
        // before the footer and reported to the browser and to AustinPerformance.
        AustinTimer timer = new AustinTimer();

        // locale parameter has the form language_country_variant
        if (null != objReq.getParameter("locale")) {
            // Splits on underscores into language, country and variant; missing parts stay empty.
            // Example: "fr_CA" gives Locale("fr","CA",""). StringTokenizer skips empty tokens, so
            // "_CA" yields language "CA".
            String strLocale = objReq.getParameter("locale");
            String strCountry = "";
            String strLanguage = "";
            String strVariant = "";
            StringTokenizer st = new StringTokenizer(strLocale, "_");
            if (st.hasMoreTokens()) {
                strLanguage = st.nextToken();
                if (st.hasMoreTokens()) {
                    strCountry = st.nextToken();
                    if (st.hasMoreTokens()) {
                        strVariant = st.nextToken();
                    }
                }
            }
            // The locale is set on the session context, so it also applies to later requests, not
            // only to this page.
            myctx.getLocaleContext().setLocale(new Locale(strLanguage, strCountry, strVariant));
        }

        // log user activity
        if(1 == (((((((myctx.getSecurityContext()).getLogFlag()) & 1))))))
        {
            // Runs only when bit 0 of the user's log flag is set. For a non-Austin user the
            // company comes from the security context instead of the context's current company.
            int uId = myctx.getSecurityContext().getUserId();
            int cmpyIdToLog = cmpyId;
            if(!myctx.isAustin())
                cmpyIdToLog = (myctx.getSecurityContext()).getCompanyId();
            GenSecLogUseractivity gslua = new GenSecLogUseractivity(uId, cmpyIdToLog, subMenu, new Date());
            // One activity row is inserted per rendered page, carrying the user, company, page id
            // and current time.
            GenSecLogUseractivityTable.insert(myctx, gslua);
        }

    //Set up users current page
    myctx.getLocalContext().setPage(subMenu);

    // show header
    myctx.getPerfLog().begin("Page::Header::" + myctx.getPageURL(subMenu));

    // changes appearance parameters (background color, background image,
    // table background color etc.)
    if (null != objReq.getParameter("display_look")) {
        // Changes the look stored on the session context, so the style sheet printed below and on
        // later pages follows the new appearance.
        myctx.getGUIContext().buildLook(objReq.getParameter("display_look"));
    }

	    out.write("\n\n<html ");
	    // Right-to-left direction is set on the html element only for locales that LocaleUtils
	    // treats as bidirectional.
	    if (LocaleUtils.isBidiRegion(myctx.getLocaleContext().getLocale())) { 
	    out.write(" dir=\"RTL\" ");
	    }
	    out.write(">\n<head>\n<title>");
	    out.print( Tools.displayTitle(myctx, subMenu) );
	    out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
	    out.print( Const.CHARSET_VALUE );
	    out.write("\">\n\n");
	    out.print( UtilBean.getHeadFont() );
	    out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
	    out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
	    out.write("\n\n");
	    out.print( myctx.getGUIContext().getLook().getStyleSheet() );
	    out.write("\n\n");
	    out.print( UtilBean.getAppFont(myctx));
	    out.write("\n\n");

    // Session lifetime in seconds, taken from configuration, defaulting to 1800 when missing or
    // not a number. The warning comes one sixth before expiry. Example: 1800 gives 300, so the
    // script fires at (1800-300)*1000 = 1500000 ms and the message shows 300/60 = 5.
    int iTimeout = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
    int iTimeBeforeWarning = iTimeout / 6;

	    // The client keeps the last post time. When the warning interval has passed and the user
	    // confirms, a hidden form is submitted to /blank.jsp to keep the session alive. Otherwise
	    // the check is rescheduled for the time that is left.
	    out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
	    out.print( (iTimeout-iTimeBeforeWarning) * 1000 );
	    out.write(")\n        {\n            if (window.confirm(\"");
	    out.print( myctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, 
                                new Object[] { (iTimeBeforeWarning / 60) + ""}) );
	    out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
	    out.print( (iTimeout-iTimeBeforeWarning) * 1000 );
	    out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
	    out.print( (iTimeout-iTimeBeforeWarning) * 1000 );
	    out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
	    out.print( (iTimeout-iTimeBeforeWarning) * 1000 );
	    out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
	    out.print( myctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, 
                                            new Object[] { (iTimeBeforeWarning / 60) + ""}) );
	    out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
	    out.print( (iTimeout-iTimeBeforeWarning) * 1000 );
	    out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
	    out.print( (iTimeout-iTimeBeforeWarning) * 1000 );
	    // IE4 submits the keep-alive form into a hidden iframe; other browsers get a small popup
	    // window that writes its own form and confirm prompt, then closes.
	    out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
	    out.print( (iTimeout-iTimeBeforeWarning) * 1000 );
	    out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
	    out.print( (iTimeout-iTimeBeforeWarning) * 1000 );
	    out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
	    out.print( UtilBean.getToolbarPos(myctx) );
	    out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    // Builds the breadcrumb table that is later written into the parent window's
    // path_of_active_page element.
    StringBuffer strBufTopPageTitle = new StringBuffer();
    StringBuffer strTopLevelSpanHTML = new StringBuffer();
    
    TopMenu2 menuFirst = myctx.getMenu(subMenu);
    // The separator image between breadcrumb cells always comes from the color scheme of this
    // page's own menu, not from each parent's.
    IColorScheme colorSchemeMenu1 = myctx.getGUIContext().getColorScheme(menuFirst.getColorSchemeName());
    
    strBufTopPageTitle.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

    strTopLevelSpanHTML.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    // The current page is the last cell, in bold and without a link.
    strTopLevelSpanHTML.append("<b><font color='#111111'>" + menuFirst.getMainPageName(myctx) + "</font></b></td>");

    // prepend one link per parent menu to build the page path
    while (menuFirst.getParentMenu() != null) {
        // Walks up to the root, putting each parent in front of what was built so far. Example:
        // menus A > B > C with this page in C give links A, separator, B, separator, then plain C.
        menuFirst = menuFirst.getParentMenu();

        // The root menu shows its menu name; any intermediate parent shows the name of its main
        // page.
        String strMenuFirstName = null == menuFirst.getParentMenu() ? menuFirst.getName() : menuFirst.getMainPageName(myctx);
        // The old buffer is kept aside and appended after the new parent cell, which is how the
        // parent ends up before its children.
        StringBuffer strTemp=strTopLevelSpanHTML;
        strTopLevelSpanHTML = new StringBuffer();
        
        strTopLevelSpanHTML.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='" + myctx.getPageURL(menuFirst.getMainPageId()) + "'><b><font color='#111111'>" +  strMenuFirstName + "</font></b></a></td>");
        strTopLevelSpanHTML.append("<td valign='middle'>" + colorSchemeMenu1.getSeparatorImgTag(myctx) + "</td>");
        strTopLevelSpanHTML.append(strTemp);
    }

    strBufTopPageTitle.append(strTopLevelSpanHTML);
    strBufTopPageTitle.append("</tr></table>");

	    out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

    // Only pages with the add flag are offered to the left frame's last-visited list. The link
    // HTML is escaped for a JavaScript string literal.
    if (myctx.getPageAddFlag(subMenu)) {

          String bookmarkLink = "<a class=popupMenu target=rightframe href=\"" + myctx.getPageURL(subMenu) + "\">" + 
                                "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
                                myctx.getPageTitle(subMenu) + "</td></a>";

	    out.write("\n   page_bookmark_mylinks_submenu_id = '");
	    out.print( myctx.getPageId(subMenu) );
	    // Each frame level is tested for null before use, so the script does nothing when the page
	    // is not in the expected frameset.
	    out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
	    out.print( subMenu );
	    out.write("', '");
	    out.print( StringUtils.escapeForJS(bookmarkLink) );
	    out.write("');\n           }\n        }\n    }\n");
}

	    // Updates the parent window's path display only when that element exists; the breadcrumb
	    // HTML is inserted as is into a double-quoted script string.
	    out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
	    out.print( strBufTopPageTitle.toString() );
	    out.write("\";\n    }\n}\n\n</script>\n\n");
	    // Hidden fields expose the numeric page id and its string id to client scripts.
	    out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
	    out.println("<input type=hidden name=pageStr value='" + myctx.getPageId(subMenu) + "'>");
	    // Header timing ends here; body timing starts at once and ends after the sections or the
	    // warning.
	    myctx.getPerfLog().end("Page::Header::" + myctx.getPageURL(subMenu));
        
	    myctx.getPerfLog().begin("Page::Body::" + myctx.getPageURL(subMenu));
        
        // The invalid flag comes from the access check above.
        if (!myctx.isValid()) {
    
	    out.println(myctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
	    out.println("You do not have privilege to access this page.<br>");
	    out.println(myctx.getGUIContext().getLook().endParagraph());
    // set it back to true so that we can show others later.
    myctx.setValid(true);
}
else					  
{

	    // Puts two localized messages into a global SMARTRENDERER object for client scripts,
	    // escaped so quotes in the text cannot end the string.
	    out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
	    out.print( StringUtils.escapeForJS(myctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
	    out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
	    out.print( StringUtils.escapeForJS(myctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
	    out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");

	    out.write("\n");
	    out.write("\n");
	    out.write("\n");
	    out.write("\n");
	    out.write("\n");
	    out.write("\n");

// Built from the request here and rendered after the sections as the back-navigation table.
BackLink backlink = new BackLink(objReq);

	    out.write("\n");
// Each section below is shown only if the user holds the view right for that page object. The
// sections appear in a fixed order, each as a titled paragraph with the page's description.
if (myctx.getSecurityContext().hasAccess(ObjectActionInfo.PAGE_OBJ_CTG_CONSOLE__view)) {
	    out.write("\n");
	    out.print( myctx.getGUIContext().getLook().startParagraph(
				ResourceList.PAGE_OBJ_CTG_CONSOLE, myctx.getPageTitle(ResourceList.PAGE_OBJ_CTG_CONSOLE), ResourceList.PAGE_OBJ_CTG_CONSOLE, objReq)
                   );
	    out.print( myctx.getPageDescription(ResourceList.PAGE_OBJ_CTG_CONSOLE) );
	    out.write("\n");
	    out.print( myctx.getGUIContext().getLook().endParagraph() );
	    out.write("\n");
}
	    out.write("\n");
if (myctx.getSecurityContext().hasAccess(ObjectActionInfo.PAGE_OBJ_CAT_CREATE__view)) {
	    out.write("\n");
	    out.print( myctx.getGUIContext().getLook().startParagraph(
				ResourceList.PAGE_OBJ_CAT_CREATE, myctx.getPageTitle(ResourceList.PAGE_OBJ_CAT_CREATE), ResourceList.PAGE_OBJ_CAT_CREATE, objReq)
                   );
	    out.print( myctx.getPageDescription(ResourceList.PAGE_OBJ_CAT_CREATE) );
	    out.write("\n");
	    out.print( myctx.getGUIContext().getLook().endParagraph() );
	    out.write("\n");
}
	    out.write("\n");
if (myctx.getSecurityContext().hasAccess(ObjectActionInfo.PAGE_OBJ_CTG_TAB_VIEW__view)) {
	    out.write("\n");
	    out.print( myctx.getGUIContext().getLook().startParagraph(
				ResourceList.PAGE_OBJ_CTG_TAB_VIEW, myctx.getPageTitle(ResourceList.PAGE_OBJ_CTG_TAB_VIEW), ResourceList.PAGE_OBJ_CTG_TAB_VIEW, objReq)
                   );
	    out.print( myctx.getPageDescription(ResourceList.PAGE_OBJ_CTG_TAB_VIEW) );
	    out.write("\n");
	    out.print( myctx.getGUIContext().getLook().endParagraph() );
	    out.write("\n");
}
	    out.write("\n");
if (myctx.getSecurityContext().hasAccess(ObjectActionInfo.PAGE_OBJ_CAT_FULL_SEARCH__view)) {
	    out.write("\n");
	    out.print( myctx.getGUIContext().getLook().startParagraph(
				ResourceList.PAGE_OBJ_CAT_FULL_SEARCH, myctx.getPageTitle(ResourceList.PAGE_OBJ_CAT_FULL_SEARCH), ResourceList.PAGE_OBJ_CAT_FULL_SEARCH, objReq)
                   );
	    out.print( myctx.getPageDescription(ResourceList.PAGE_OBJ_CAT_FULL_SEARCH) );
	    out.write("\n");
	    out.print( myctx.getGUIContext().getLook().endParagraph() );
	    out.write("\n");
}
	    out.write("\n");
if (myctx.getSecurityContext().hasAccess(ObjectActionInfo.PAGE_OBJ_CAT_ROLLBACK__view)) {
	    out.write("\n");
	    out.print( myctx.getGUIContext().getLook().startParagraph(
				ResourceList.PAGE_OBJ_CAT_ROLLBACK, myctx.getPageTitle(ResourceList.PAGE_OBJ_CAT_ROLLBACK), ResourceList.PAGE_OBJ_CAT_ROLLBACK, objReq)
                   );
	    out.print( myctx.getPageDescription(ResourceList.PAGE_OBJ_CAT_ROLLBACK) );
	    out.write("\n");
	    out.print( myctx.getGUIContext().getLook().endParagraph() );
	    out.write("\n");
}
	    out.write("\n");
if (myctx.getSecurityContext().hasAccess(ObjectActionInfo.PAGE_OBJ_CTG_VIEW__view)) {
	    out.write("\n");
	    out.print( myctx.getGUIContext().getLook().startParagraph(
				ResourceList.PAGE_OBJ_CTG_VIEW, myctx.getPageTitle(ResourceList.PAGE_OBJ_CTG_VIEW), ResourceList.PAGE_OBJ_CTG_VIEW, objReq)
                   );
	    out.print( myctx.getPageDescription(ResourceList.PAGE_OBJ_CTG_VIEW) );
	    out.write("\n");
	    out.print( myctx.getGUIContext().getLook().endParagraph() );
	    out.write("\n");
}
	    out.write("\n");
if (myctx.getSecurityContext().hasAccess(ObjectActionInfo.PAGE_OBJ_CTR_VIEW__view)) {
	    out.write("\n");
	    out.print( myctx.getGUIContext().getLook().startParagraph(
				ResourceList.PAGE_OBJ_CTR_VIEW, myctx.getPageTitle(ResourceList.PAGE_OBJ_CTR_VIEW), ResourceList.PAGE_OBJ_CTR_VIEW, objReq)
                   );
	    out.print( myctx.getPageDescription(ResourceList.PAGE_OBJ_CTR_VIEW) );
	    out.write("\n");
	    out.print( myctx.getGUIContext().getLook().endParagraph() );
	    out.write("\n");
}
	    out.write("\n");
if (myctx.getSecurityContext().hasAccess(ObjectActionInfo.PAGE_OBJ_CATALOG_DETAIL__view)) {
	    out.write("\n");
	    out.print( myctx.getGUIContext().getLook().startParagraph(
				ResourceList.PAGE_OBJ_CATALOG_DETAIL, myctx.getPageTitle(ResourceList.PAGE_OBJ_CATALOG_DETAIL), ResourceList.PAGE_OBJ_CATALOG_DETAIL, objReq)
                   );
	    out.print( myctx.getPageDescription(ResourceList.PAGE_OBJ_CATALOG_DETAIL) );
	    out.write("\n");
	    out.print( myctx.getGUIContext().getLook().endParagraph() );
	    out.write("\n");
}
	    out.write("\n");
if (myctx.getSecurityContext().hasAccess(ObjectActionInfo.PAGE_OBJ_CAT_DIFFERENCES__view)) {
	    out.write("\n");
	    out.print( myctx.getGUIContext().getLook().startParagraph(
				ResourceList.PAGE_OBJ_CAT_DIFFERENCES, myctx.getPageTitle(ResourceList.PAGE_OBJ_CAT_DIFFERENCES), ResourceList.PAGE_OBJ_CAT_DIFFERENCES, objReq)
                   );
	    out.print( myctx.getPageDescription(ResourceList.PAGE_OBJ_CAT_DIFFERENCES) );
	    out.write("\n");
	    out.print( myctx.getGUIContext().getLook().endParagraph() );
	    out.write("\n");
}
	    out.write("\n");
if (myctx.getSecurityContext().hasAccess(ObjectActionInfo.PAGE_OBJ_CAT_DELETE__view)) {
	    out.write("\n");
	    out.print( myctx.getGUIContext().getLook().startParagraph(
				ResourceList.PAGE_OBJ_CAT_DELETE, myctx.getPageTitle(ResourceList.PAGE_OBJ_CAT_DELETE), ResourceList.PAGE_OBJ_CAT_DELETE, objReq)
                   );
	    out.print( myctx.getPageDescription(ResourceList.PAGE_OBJ_CAT_DELETE) );
	    out.write("\n");
	    out.print( myctx.getGUIContext().getLook().endParagraph() );
	    out.write("\n");
}
	    out.write("\n");
if (myctx.getSecurityContext().hasAccess(ObjectActionInfo.PAGE_OBJ_CAT_USER_DEFINED_LOGS__view)) {
	    out.write("\n");
	    out.print( myctx.getGUIContext().getLook().startParagraph(
				ResourceList.PAGE_OBJ_CAT_USER_DEFINED_LOGS, myctx.getPageTitle(ResourceList.PAGE_OBJ_CAT_USER_DEFINED_LOGS), ResourceList.PAGE_OBJ_CAT_USER_DEFINED_LOGS, objReq)
                   );
	    out.print( myctx.getPageDescription(ResourceList.PAGE_OBJ_CAT_USER_DEFINED_LOGS) );
	    out.write("\n");
	    out.print( myctx.getGUIContext().getLook().endParagraph() );
	    out.write("\n");
}
	    out.write("\n");
if (myctx.getSecurityContext().hasAccess(ObjectActionInfo.PAGE_OBJ_CAT_RUN_PREVIEW_SCRIPT__view)) {
	    out.write("\n");
	    out.print( myctx.getGUIContext().getLook().startParagraph(
				ResourceList.PAGE_OBJ_CAT_RUN_PREVIEW_SCRIPT, myctx.getPageTitle(ResourceList.PAGE_OBJ_CAT_RUN_PREVIEW_SCRIPT), ResourceList.PAGE_OBJ_CAT_RUN_PREVIEW_SCRIPT, objReq)
                   );
	    out.print( myctx.getPageDescription(ResourceList.PAGE_OBJ_CAT_RUN_PREVIEW_SCRIPT) );
	    out.write("\n");
	    out.print( myctx.getGUIContext().getLook().endParagraph() );
	    out.write("\n");
}
	    out.write("\n");
if (myctx.getSecurityContext().hasAccess(ObjectActionInfo.PAGE_OBJ_CATALOG_TO_CATALOG_EXPORT_MAIN__view)) {
	    out.write("\n");
	    out.print( myctx.getGUIContext().getLook().startParagraph(
				ResourceList.PAGE_OBJ_CATALOG_TO_CATALOG_EXPORT_MAIN, myctx.getPageTitle(ResourceList.PAGE_OBJ_CATALOG_TO_CATALOG_EXPORT_MAIN), ResourceList.PAGE_OBJ_CATALOG_TO_CATALOG_EXPORT_MAIN, objReq)
                   );
	    out.print( myctx.getPageDescription(ResourceList.PAGE_OBJ_CATALOG_TO_CATALOG_EXPORT_MAIN) );
	    out.write("\n");
	    out.print( myctx.getGUIContext().getLook().endParagraph() );
	    out.write("\n");
}
	    out.write("\n");
	    // The back table follows the last section whether or not any section was shown.
	    out.print( backlink.displayBackTable(myctx) );
	    out.write("\n");
	    out.write("\n");
	    out.write("\n");
	    out.write("\n");
	    out.write("\n\n\n<!-- start footer -->\n\n");
 
}
    myctx.getPerfLog().end("Page::Body::" + myctx.getPageURL(subMenu));

	    // Client time is measured from the initialTime variable set in the head up to this script;
	    // server time is added below.
	    out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

try
{
    // Timing errors are only printed, so a failure here cannot trigger the error redirect for a
    // page that is already rendered.
    timer.stop();
    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
    // Records this page's server time under its page id in the shared performance statistics.
    AustinPerformance.update(subMenu, timer.getDiff());
}
catch (Throwable t)
{
    t.printStackTrace();
}

	    out.write("\n// alert(sPerformance);\n</script>\n\n");
	    out.println(myctx.getGUIContext().getLook().displayBottomRow(subMenu));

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
} catch (Throwable e)
    {
// By default the browser's top window is sent to the static error page through script, because
// output may already be partly written.
String strErrorPageLocation = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(myctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n";
try
{
// AustinException is treated as expected; any other throwable is logged under jsp.footer with its
// stack trace.
if (!(e instanceof AustinException))
{
  Logger.getLogger("jsp.footer").error("Not an AustinException", e);
}
String showIt = Configuration.getValue("exception_visible", "");
// The stack trace replaces the redirect only when exception_visible is exactly "true" and the user
// is an Austin user.
if ("true".equals(showIt) && myctx.isAustin())
{
  CharArrayWriter cw = new CharArrayWriter(1000);
  PrintWriter pw = new PrintWriter(cw);
  e.printStackTrace(pw);
  String strException = cw.toString();
  // showError gets the full trace text and returns the markup that is printed in place of the
  // redirect script.
  strErrorPageLocation = UtilBean.showError(myctx, strException);
  pw.close();
}
} 
catch (Throwable t) {}
finally
{
    // Printed from finally, so the redirect or error markup goes out even if logging or trace
    // formatting fails.
    out.println(strErrorPageLocation);
}
    }
    finally
    {
        // Runs on both success and error. The timing end and performance dump happen between
        // useTransaction and commit, so a failure in any of these steps rolls back.
        try {
            myctx.getDBContext().cleanUp();
            myctx.getPerfLog().end("Page::" + myctx.getPageURL(subMenu));
            myctx.getDBContext().useTransaction();
            myctx.getPerfLog().dump();
            myctx.getDBContext().commit();
        } catch (Throwable t) {
            // Rollback failures here are not caught, so a second error escapes to the outer
            // handler.
            myctx.getDBContext().rollback();
            t.printStackTrace();
                    
            Logger.getLogger("jsp.footer").error("Performance: rollback", t);
        } finally { 
            // Cleanup runs again whether the commit worked or not, so the DB context is always
            // cleaned up before the thread is unregistered.
            myctx.getDBContext().cleanUp();
        }
        
        // Unregister this thread
        FuzaoThread.unregisterThread();
    }

    // forward to a pending JSP forward URL, if one was set

if (null != myctx && null != myctx.getGUIContext() && myctx.getGUIContext().isJSPForwardSet())
{
  // Builds a query string from the queued forward parameters. Example: {a=1, b=2} gives
  // "?a=1&b=2". The order follows HashMap iteration, not insertion.
  StringBuffer strBufParams = new StringBuffer("");
  HashMap hJSPForwardParams = myctx.getGUIContext().getJSPForwardParams();
  if (null != hJSPForwardParams && hJSPForwardParams.size() > 0)
  {
    int i = 0;
    for (Iterator iter = hJSPForwardParams.entrySet().iterator(); iter.hasNext(); )
    {
      Map.Entry entry = (Map.Entry) iter.next();
      String strKey = (String)entry.getKey();
      String strValue = (String)entry.getValue();

      // The first parameter gets "?" and the rest get "&". Keys and values are appended without
      // URL encoding.
      if (i == 0)
      {
        strBufParams.append("?" + strKey + "=" + strValue + "");
      }
      else
      {
        strBufParams.append("&" + strKey + "=" + strValue + "");
      }
      i++;
    }
  }
  
  // the parameters are re-read from their UTF-8 bytes as ISO8859-1
  String strForwardURL = myctx.getGUIContext().getJSPForwardURL() + (new String(strBufParams.toString().getBytes("UTF-8"), "ISO8859-1"));
  
  // The queued URL is cleared before forwarding, so the next request in this session does not
  // forward again.
  myctx.getGUIContext().setJSPForwardURL(null);
  // clear the buffer before forwarding
  out.clear();
  // Buffered page output is discarded before the forward. Once the buffer has already been
  // flushed, the forward cannot replace that output.
  pageContext.forward(strForwardURL + "");

  
  return;
}

	    out.write("\n");
	    out.write("\n");
	    out.write("\n\n");

    }
    catch (Throwable t)
    {
	// Discards whatever is still buffered so that the container's error handling does not follow
	// half a page.
	if (out != null && out.getBufferSize() != 0)
	    out.clearBuffer();  
        
        if (pageContext != null)
        { 
		// Leaves the exception to the container's page exception handling; no error page URL was
		// given when the page context was created.
		pageContext.handlePageException(t); 
	}
    }
    finally { 
	// Tags still on the recovery stack are released before the page context is returned.
	while (!_jspx_recovery.empty()) {
	((Tag)_jspx_recovery.pop()).release();
         }
	// The page context is returned to the factory on every exit, including the early login
	// forward.
	if (_jspxFactory != null)
	    _jspxFactory.releasePageContext(pageContext); 
    }
}
}
