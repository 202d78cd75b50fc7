/*
 * Renders the administration page that shows one user's details in an editable form inside the
 * shared page frame. Each request first obtains or creates the session-scoped AustinContext. An
 * invalid login forwards to the login page, and a failed access check marks the context invalid.
 * The header then writes the session-timeout scripts, the breadcrumb and the recent-link script.
 * The body writes either the user form or a warning. The form takes request values, may replace
 * them with stored user data, and adds an organization picker and a password table. The footer
 * reports timings, and the finally blocks commit or roll back the DB context and carry out any
 * pending forward. The context is shared by all these steps and carries the valid flag, the
 * performance log, the DB context and the forward URL between them.
 */
package administration;

import com.ibm.ccd.content.interfaces.ICategory;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.element.interfaces.IEntry;
import com.ibm.ccd.element.interfaces.ITrigoObjectSet;
import com.ibm.ccd.element.interfaces.IUnique;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.CategoryTreeTypeEnum;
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
import common.security.gui.UserView;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;
import common.util.Utils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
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
 * Servlet for this page; all work happens in _jspService, keyed by the static page id in subMenu.
 */
public class adm_user_details extends HttpJspBase {

    /**
     * Page id from ResourceList that keys every per-page lookup below: URL, title, view right,
     * Austin-only flag, activity log entry, menu and performance timing. It is static and not
     * final, so all instances share it.
     */
    static int subMenu = ResourceList.PAGE_OBJ_ADM_USER_DETAILS;

    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/administration/adm_user_details.jsp#1 $";

    static final String cvsTagName = "$Name$";

    /**
     * Set once after _jspx_init has run; it is static and shared by every instance, while the lock
     * in _jspService is taken on the instance.
     */
    private static boolean _jspx_inited = false;

    /**
     * One-time init hook called under the lock in _jspService; its body is empty, so the first
     * call only leads to _jspx_inited being set.
     */
    public final void _jspx_init() throws JspException {
    }

    /**
     * Handles every request: sets up the page context, writes header, body and footer in that
     * order, and in its finally releases body tags and the page context whether or not a step
     * failed.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;
        Object _jspx_page = null;
        // Body tags pushed here are released last-in-first-out in the finally block at the end of
        // the method.
        Stack _jspx_actualbodytags = new Stack();
       
        try {
            // Double-checked test: the outer read skips the lock on later requests, and the inner
            // read stops a thread that waited on the lock from running _jspx_init a second time.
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
            // Arguments mean no error page URL, a session is required, an 8192-character buffer
            // and auto-flush. The out.clear() calls before forwards below depend on that buffer
            // not having been flushed yet.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            out.write("<!-- \n");
            out.write("-- Vendor Confidential\n");
            out.write("-- OCO Source Materials\n");
            out.write("-- 5724-I68.\n");
            out.write("-- (C) Copyright Vendor Corp. 2000, 2004 - All Rights Reserved.\n");
            out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
            out.write("-- restricted by GSA ADP Schedule Contract with Vendor Corp.\n");
            out.write("--> \n\n");
            out.write("\n");
 String userName, firstName, lastName, userTitle, userEmail, userAddress, userPhone, userFax; 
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
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
 	// No-cache headers make the browser fetch the page again on each visit instead of showing a
 	// stored copy of the user data.
 	response.setHeader("Pragma", "no-cache");
		response.setHeader("Expires", "-1");
		response.setHeader("Cache-Control", "no-cache");
		
            out.write("\n\n");
            out.write("\n\n");
 		// Sets the content type again with the charset from Const.CHARSET_VALUE, the same value
 		// the meta tag in the head writes.
 		response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);   
            out.write("\n");
            AustinContext ctx = null;
            // Locking on the session keeps two parallel requests of one session from both creating
            // a context and one replacing the other; once stored in session scope the context is
            // reused by later requests.
            synchronized (session) {
                ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null) {
                    try {
                        // Beans.instantiate loads the class through this class's loader and builds
                        // it with its no-argument constructor; a missing class becomes an
                        // InstantiationException, any other failure a ServletException.
                        ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(),
                            "common.context.AustinContext");
                    } catch (ClassNotFoundException exc) {
                        throw new InstantiationException(exc.getMessage());
                    } catch (Exception exc) {
                        throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }
            out.write("\n");
 // Wraps the request; every parameter read below goes through this wrapper.
 FuzaoRequest fuzaoRequest = new FuzaoRequest(request); 
 // When a trigo_login parameter is present, the context initializes itself from the request first.
 // If the security context is then not valid, a forward URL made of this request's URI and query
 // string is stored. This happens only when this is the secure invoker page or trigo_login was
 // given; in every other case null is stored.
 String jsptestparam = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null); if(null != jsptestparam) {ctx.initializeContextFromRequest(fuzaoRequest); } if ( !((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid() ) { String redirect_url = (subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER && null == jsptestparam)?null:fuzaoRequest.getRequestURI() + "?" + fuzaoRequest.getQueryString(); ctx.getGUIContext().setJSPForwardURL(redirect_url); 
            out.write("\n");
 // An invalid login clears buffered output, forwards to the login page and returns before the try,
 // so only the outer finally runs. Otherwise the thread is registered for this page and the
 // performance log is reset and opened. Access is denied when the user lacks the page's view
 // right, unless the page is one of the listed exempt pages. It is also denied when the page is
 // Austin-only and the context is not Austin. Pages whose id starts with HELP_ never lose validity
 // here.
 out.clear(); pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + ""); return;  } try { FuzaoThread.registerJSP(ctx.getPageURL(subMenu));ctx.getPerfLog().reset(); ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu)); boolean unauthorized = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT && (!(((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")))) && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) && (subMenu != ResourceList.PAGE_OBJ_RENDERER) && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT); boolean deny_service = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin(); if((unauthorized || deny_service) && ctx.getPageId(subMenu).indexOf("HELP_") != 0 ) { ctx.setValid(false); } ctx.getGUIContext().setCurrentSubMenu(subMenu); int company_id = ctx.getCompanyId(); 
            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("<!-- \n");
            out.write("-- Vendor Confidential\n");
            out.write("-- OCO Source Materials\n");
            out.write("-- 5724-I68.\n");
            out.write("-- (C) Copyright Vendor Corp. 2000, 2004 - All Rights Reserved.\n");
            out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
            out.write("-- restricted by GSA ADP Schedule Contract with Vendor Corp.\n");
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
            out.write("\n\n<!-- i18n_begin by dev1, 2004-07-19 -->\n");
            // Loads script-side localized strings before the page's own scripts use them.
            out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n");
            out.write("<!-- i18n_end by dev1, 2004-07-19 -->\n\n");
            out.write("\n");
            out.write("\n");
  // Empty by default; with GB18030_enabled set to on it holds an inline font-family style that the
  // show function below adds to its popup cell.
  String tempSwitch = ""; 
    if (Configuration.getValue("GB18030_enabled", "off").equals("on")) { 
        tempSwitch = "style=\"font-family:\u5b8b\u4f53-18030\""; } 
            // Client start time; the footer script subtracts it from the time at its end to report
            // client milliseconds.
            out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
            out.write("\n<script language=\"JavaScript\">\n");
            out.write("    var pagectx = new Object();\n");
            out.write("    // i18n_begin by dev2, 2004-07-12\n");
            out.write("    var oPopup = window.createPopup();\n");
            // show(obj) puts the text of a select box's chosen option into a popup cell. It first
            // shows the popup at width 0 only to read the needed scrollWidth, hides it, then shows
            // it at the event offsets with that width and height 25.
            out.write("function show(obj)\n");
            out.write("{   \n");
            out.write("    \n");
            out.write("    var display='<table><tr><td nowrap ");
            out.print( tempSwitch );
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
            // Written again here, so the client time reported in the footer counts from this
            // point.
            out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");
 // Server-side timer; it is stopped in the footer, and its difference goes to the page script and
 // to AustinPerformance.
 AustinTimer globalWatch = new AustinTimer(); 
 if( null != fuzaoRequest.getParameter("locale") ) { 
 String tmpLocale = fuzaoRequest.getParameter("locale"); 
 String lang = ""; 
 String country = ""; 
 String variant = "";			 
 // Splits the locale parameter on underscores into language, country and variant, leaving any
 // missing part empty. For example, en_US gives language en, country US and an empty variant,
 // while a value without underscores gives only a language.
 StringTokenizer st = new StringTokenizer(tmpLocale, "_"); if (st.hasMoreTokens()) { lang = st.nextToken(); if(st.hasMoreTokens()) { country = st.nextToken(); if(st.hasMoreTokens()) variant = st.nextToken(); } } 
 ctx.getLocaleContext().setLocale(new Locale(lang, country, variant)); 
 } 
 // Bit 0 of the user's log flag turns activity logging on, so a flag of 3 logs and 2 does not. An
 // Austin context records the context's company id and other users record their own company id,
 // together with the page id and the current time.
 if((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag() ) == 1) { int userID2 = ((IUserData)ctx.getSecurityContext()).getUserId(); int userCompanyId = ctx.isAustin() ? company_id : ((IUserData)ctx.getSecurityContext()).getCompanyId(); GenSecLogUseractivity logUserActivity = new GenSecLogUseractivity(userID2, userCompanyId , subMenu, new Date()); GenSecLogUseractivityTable.insert(ctx, logUserActivity);  } 
 // Records this page id in the local context for later lookups.
 ctx.getLocalContext().setPage(subMenu); 
 // Opens the header timing section; it is closed right before the body section starts.
 ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu)); 
 // A display_look parameter rebuilds the look, whose style sheet, scroller and bottom row are
 // written later on this page.
 if(null != fuzaoRequest.getParameter("display_look")) { ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look")); } 
            out.write("\n\n<html ");
 // Bidirectional locales get right-to-left page direction.
 if(LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()) ) out.write(" dir=\"RTL\" "); 
            out.write(">\n<head>\n<title>");
            out.print( Tools.displayTitle(ctx, subMenu) );
            out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
            out.print( Const.CHARSET_VALUE );
            out.write("\">\n\n");
            out.print( UtilBean.getHeadFont() );
            out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
            out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
            out.write("\n\n");
            out.print( ctx.getGUIContext().getLook().getStyleSheet());
            out.write("\n\n");
            out.print( UtilBean.getAppFont(ctx) );
            out.write("\n\n");
 				// Session length in seconds from configuration, with 1800 as fallback; the warning
 				// comes one sixth of it before the end. With 1800 the warning is 300 seconds
 				// early, every timer below uses (1800 - 300) * 1000 = 1500000 ms, and the message
 				// shows 300 / 60 = 5 minutes.
 				int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
 				int warning_timeout = max_inactive_interval / 6;		
            out.write("\n<script language=\"JavaScript\">\n\n\n");
            out.write("    setLastPostTime();\n");
            // On each timer call it measures the time since the last post. At the warning point it
            // asks the user, and on yes it submits the reset form and rearms for a full interval;
            // on no, no new timer is set. Before that point it rearms only for the time still
            // left.
            out.write("    function resetTrigoSessionIE4()\n");
            out.write("    {\n");
            out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
            out.write("        if (timeSinceLastPost >= ");
            out.print( (max_inactive_interval - warning_timeout)*1000 );
            out.write(")\n");
            out.write("        {\n");
            out.write("            if (window.confirm(\"");
            out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{""+(warning_timeout/60)} ) );
            out.write("\"))\n");
            out.write("            {\n");
            out.write("                var f = document.reset_session_form;\n");
            out.write("                f.submit();\n");
            out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print( (max_inactive_interval - warning_timeout)*1000 );
            out.write(");\n");
            out.write("            }\n");
            out.write("        }\n");
            out.write("        else\n");
            out.write("        {\n");
            out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print( (max_inactive_interval - warning_timeout)*1000 );
            out.write("-timeSinceLastPost);\n");
            out.write("        }\n");
            out.write("    }\n\n");
            // The same check for the non-IE4 path: at the warning point it opens a small centered
            // window and writes into it a reset form, a confirm script and a timer call back on
            // the opener, then closes that window.
            out.write("    function resetTrigoSessionPopup(a) {\n");
            out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
            out.write("        if (timeSinceLastPost >= ");
            out.print( (max_inactive_interval - warning_timeout)*1000 );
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
            out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{""+(warning_timeout/60)} ) );
            out.write("\"))');\n");
            out.write("            reset_session_window.document.writeln('    {');\n");
            out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
            out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print( (max_inactive_interval - warning_timeout)*1000 );
            out.write(");');\n");
            out.write("            reset_session_window.document.writeln('    }');\n");
            out.write("            reset_session_window.document.writeln('<\\/script>');\n");
            out.write("            reset_session_window.document.writeln('</body></html>');\n");
            out.write("            reset_session_window.close();\n");
            out.write("        }\n");
            out.write("        else\n");
            out.write("        {\n");
            out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print( (max_inactive_interval - warning_timeout)*1000 );
            out.write("-timeSinceLastPost);\n");
            out.write("        }\n");
            out.write("    }\n\n");
            // IE4 gets a hidden iframe as the target of the reset form so the submit does not
            // replace this page; other browsers use the popup path. Either way the first check
            // fires after the full warning interval.
            out.write("    if (IE4)\n");
            out.write("    {\n");
            out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
            out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
            out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
            out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print( (max_inactive_interval - warning_timeout)*1000 );
            out.write(");\n");
            out.write("    }\n");
            out.write("    else\n");
            out.write("    {\n");
            out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print( (max_inactive_interval - warning_timeout)*1000 );
            out.write(");\n");
            out.write("    }\n");
            out.write("</script>\n\n");
            out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
            // Toolbar position markup from UtilBean, written before the dock bar script.
            out.print( UtilBean.getToolbarPos(ctx) );
            out.write("\n\n");
            out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n");
            out.write("<style type=\"text/css\">\n");
            out.write(".coolButton\t{width: 20; height: 20; margin: 1px;}\n");
            out.write("</style>\n\n");
            // The body calls doInitialStuff once the page has loaded.
            out.write("</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
 StringBuffer sbPathLink = new StringBuffer(); 
 StringBuffer sbPathName = new StringBuffer(); 
  // Breadcrumb: it starts with the current page as a plain bold cell, and the loop below puts each
  // ancestor in front as a link cell plus separator. For menus A > B > C on page C the cells come
  // out A, separator, B, separator, C, with only C unlinked.
  TopMenu2 currentMenu = ctx.getMenu(subMenu); 
 IColorScheme cs = ctx.getGUIContext().getColorScheme(currentMenu.getColorSchemeName()); 
 sbPathLink.append("<table cellspacing=0 cellpadding=1 border=0> <tr> "); 
 sbPathName.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>"); 
 sbPathName.append("<b><font color='#111111'>"); 
 sbPathName.append(currentMenu.getMainPageName(ctx)); 
 sbPathName.append("</font></b></td>"); 
 // Prepend each parent menu to the breadcrumb path
 while(currentMenu.getParentMenu() != null) { 
     currentMenu = currentMenu.getParentMenu(); 
  // The top menu, the one without a parent, is shown by its own name; every other ancestor by its
  // main page name.
  String currentName = null == currentMenu.getParentMenu() ? currentMenu.getName() : currentMenu.getMainPageName(ctx); 
 // Keeps the cells built so far and starts a new buffer, so the new ancestor cell comes first and
 // the old cells are appended after it.
 StringBuffer fcSbPathName = sbPathName; 
 sbPathName =  new StringBuffer(); 
 sbPathName.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='"); 
 sbPathName.append(ctx.getPageURL(currentMenu.getMainPageId())); 
 sbPathName.append("'><b><font color='#111111'>"); 
 sbPathName.append(currentName); 
 sbPathName.append("</font></b></a></td>"); 
 // Separator image from the color scheme of the current page's menu, placed between the ancestor
 // cell and the cells to its right.
 sbPathName.append(new StringBuffer().append("<td valign='middle'>").append(cs.getSeparatorImgTag(ctx)).append("</td>").toString()); 
 sbPathName.append(fcSbPathName); 
 } 
 // The finished cells go into the table opened in sbPathLink, and the table is then closed.
 sbPathLink.append(sbPathName); 
 sbPathLink.append("</tr></table>"); 
            out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n");
            out.write("<script language='JavaScript'>\n\n");
            out.write("var page_bookmark_mylinks_extra = '';\n");
            out.write("var page_bookmark_mylinks_title = '';\n");
            out.write("var page_bookmark_mylinks_submenu_id = '';\n");
 // Only pages whose add flag is set offer themselves as a recent link. The link markup is escaped
 // for JavaScript and passed with the page id to LastVisitedModule in the nested left frame, and
 // each frame level is checked for null first.
 if(ctx.getPageAddFlag(subMenu)){ 
 String onMouseOnOut = "onMouseOver=this.style.backgroundColor=\"e4e4e4\" " +
					"onMouseOut=this.style.backgroundColor=\"\""; 
 String link = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
                "<td "+ onMouseOnOut+ ">" +
				ctx.getPageTitle(subMenu) + "</td></a>";
            out.write("\n");
            out.write("   page_bookmark_mylinks_submenu_id = '");
            out.print( ctx.getPageId(subMenu) );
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
            out.print( subMenu );
            out.write("', '");
            out.print( StringUtils.escapeForJS(link) );
            out.write("');\n");
            out.write("           }\n");
            out.write("        }\n");
            out.write("    }\n");
 } 
            out.write("\n\n");
            // Copies the breadcrumb into the parent window's path_of_active_page element when it
            // exists; the markup uses single-quoted attributes, so it can sit inside the
            // double-quoted string written here.
            out.write("if (window.parent)\n");
            out.write("{\n");
            out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
            out.write("    {\n");
            out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
            out.print( sbPathLink.toString() );
            out.write("\";\n");
            out.write("    }\n");
            out.write("}\n\n");
            out.write("</script>\n\n");
 // Page id and page id string as hidden inputs; they are written outside any form.
 out.println("<input type=hidden name=pageId value='" + subMenu + "'>"); 
 out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>"); 
 // Header timing ends and body timing starts; body timing closes after the valid or warning branch
 // below.
 ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu)); 
 ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu)); 
 // The access check above may have cleared validity; only a valid context gets the form.
 if (ctx.isValid()) { 
            out.write("\n");
            out.write("\n");
            out.write("<script>\n");
            // Wraps two localized messages, escaped for JavaScript, in the global SMARTRENDERER
            // object.
            out.write("function smartrenderer()\n");
            out.write("{\n");
            out.write("  this.SYNC_FAIL_JS = \"");
            out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
            out.write("\";\n");
            out.write("  this.ITEM_MODIFIED_JS = \"");
            out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
            out.write("\";\n");
            out.write("  return this;\n");
            out.write("}\n\n");
            out.write("var  SMARTRENDERER = smartrenderer();\n</script>\n");
            out.write("\n<!--i18n_begin-->\n\n");
            out.write("\n\n<script src=\"/js/includefiles/js/perSelectListPlay_js_include.jsp\"></script>\n\n<!--i18n_end-->\n");
            out.write("\n\n");
            out.write("\n");
            out.write("\n\n\n<script language='JavaScript' src=\"/js/perSelectListPlay.js\"></script>\n<script language=\"JavaScript\">\n");
            out.write("\n");
            out.write("//function modify_usr_profile_form(userIDField)\n");
            out.write("//{\n");
            out.write("//  var f = document.usr_info_form;\n");
            out.write("//\n");
            out.write("//  var s = \"\"\n");
            out.write("//    + checkInvalidString(f.user_name, \"username\")\n");
            out.write("//    + checkInvalidString(f.last_name, \"last name\")\n");
            out.write("//    + checkInvalidString(f.first_name, \"first name\")\n");
            out.write("//    + checkInvalidString(f.email, \"email\")\n");
            out.write("//    + checkInvalidString(f.orgIdField, \"organization\")\n");
            out.write("//  if (s == \"\")\n");
            out.write("//  {\n");
            out.write("//    f.doit.value=\"modify_usr_profile\";\n");
            out.write("//    f.submit();\n");
            out.write("//    return true;\n");
            out.write("//  }\n");
            out.write("//  showFormError(s);\n");
            out.write("//  return false;\n");
            out.write("//}\n");
            out.write("\n");
            out.write("\n");
            out.write("//function save_usr_info_form(userIDField, userNameField)\n");
            out.write("//{\n");
            out.write("//  var f = document.usr_info_form;\n");
            out.write("//  var s = \"\"\n");
            out.write("//    + checkInvalidString(f.user_name, \"username\")\n");
            out.write("//    + checkInvalidString(f.last_name, \"last name\")\n");
            out.write("//    + checkInvalidString(f.first_name, \"first name\")\n");
            out.write("//    + checkInvalidString(f.email, \"email\");\n");
            out.write("//  if (f.doit2.value == \"add_new_user\")\n");
            out.write("//  {\n");
            out.write("//    s += \"\"\n");
            out.write("//    + checkInvalidString(f.new_password, \"new password\")\n");
            out.write("//    + checkInvalidString(f.confirm_password, \"confirm password\");\n");
            out.write("//    f.userIDField.value=\"\";\n");
            out.write("//    f.userNameField.value=f.user_name.value;\n");
            out.write("//    f.firstNameField.value=f.first_name.value;\n");
            out.write("//    f.lastNameField.value=f.last_name.value;\n");
            out.write("//    var cb = f.role_stat;\n");
            out.write("//    var bRoleSet = false;\n");
            out.write("//    var role_size = 0;\n");
            out.write("//    if (cb != null)\n");
            out.write("//    {\n");
            out.write("//        if (cb.checked)\n");
            out.write("//            bRoleSet = true;\n");
            out.write("//        role_size = cb.length;\n");
            out.write("//    }\n");
            out.write("//\n");
            out.write("//    if (!bRoleSet)\n");
            out.write("//    for (var ii = 0; ii < role_size; ii ++)\n");
            out.write("//    {\n");
            out.write("//        if (cb[ii].checked)\n");
            out.write("//        {\n");
            out.write("//            bRoleSet = true;\n");
            out.write("//        }\n");
            out.write("//    }\n");
            out.write("//        if (!bRoleSet)\n");
            out.write("//            s += \"\" + \"- at least one role must be set for the user.\\n\";\n");
            out.write("//  }\n");
            out.write("//\n");
            out.write("//  if (f.doit2.value != \"add_new_user\")\n");
            out.write("//  {\n");
            out.write("//    f.userIDField.value=userIDField;\n");
            out.write("//    f.userNameField.value=userNameField;\n");
            out.write("//  }\n");
            out.write("//  if (s == \"\")\n");
            out.write("//  {\n");
            out.write("//    var chk_pwd = check_reset_password_form(false, f.doit2);\n");
            out.write("//    if (chk_pwd == false)\n");
            out.write("//        return false;\n");
            out.write("//    if (f.doit2.value == \"usr_profile\")\n");
            out.write("//      f.doit.value = \"usr_profile\";\n");
            out.write("//    else\n");
            out.write("//    {\n");
            out.write("//        if (f.doit2.value == \"add_new_user\")\n");
            out.write("//            f.doit.value = \"add_new_user\";\n");
            out.write("//        else\n");
            out.write("//            f.doit.value = \"save_usr_info\";\n");
            out.write("//        f.doit2.value = \"\";\n");
            out.write("//    }\n");
            out.write("//    f.submit();\n");
            out.write("//    return true;\n");
            out.write("//  }\n");
            out.write("//  showFormError(s);\n");
            out.write("//  return false;\n");
            out.write("//}\n");
            out.write("\n");
            out.write("\n");
            out.write("</script>\n");
            out.write("\n\n");
 // BackLink takes its data from the request; its hidden fields go into the form below and it backs
 // the button added after the form.
 BackLink bl = new BackLink(fuzaoRequest); 
 // doit chooses the action; only the value save_user is tested below.
 String doit = StringUtils.checkString(fuzaoRequest.getParameter("doit"), "");

	// Parsed user id; it is compared to Checks.USER_ID_DEFAULT_VALUE below to decide whether
	// stored user data is loaded.
	int user_id = Checks.checkUserId(fuzaoRequest.getParameter("user_id"));

	// Text fields come from the request with an empty fallback; they are written as hidden inputs
	// first and may then be replaced by stored data for the visible inputs.
	lastName = StringUtils.checkString(fuzaoRequest.getParameter("last_name"),"");

	firstName = StringUtils.checkString(fuzaoRequest.getParameter("first_name"),"");

	userName = StringUtils.checkString(fuzaoRequest.getParameter("user_name"),"");

	userTitle = StringUtils.checkString(fuzaoRequest.getParameter("user_title"),"");

	userEmail = StringUtils.checkString(fuzaoRequest.getParameter("user_email"),"");

	userAddress = StringUtils.checkString(fuzaoRequest.getParameter("user_address"),"");

	userPhone = StringUtils.checkString(fuzaoRequest.getParameter("user_phone"),"");

	userFax = StringUtils.checkString(fuzaoRequest.getParameter("user_fax"),"");

	// Organization id and organization tree id are parsed with the same user-id check.
	int organization_id = Checks.checkUserId(fuzaoRequest.getParameter("organization_id"));
	int orgTreeId = Checks.checkUserId(fuzaoRequest.getParameter("organization_tree_id"));
	
	// UserView supplies the password table; ButtonList collects the buttons shown with the
	// scroller.
	UserView uv = new UserView();
	ButtonList bl2 = new ButtonList();

            out.write("\n\n");
            // The form posts back to this same page.
            out.write("<form method=\"post\" name=usr_info_form action=\"");
            out.print( Tools.getURL( ctx, subMenu ));
            out.write("\" onsubmit='return true'>\n");
            out.write("<input type=hidden name=doit value=''>\n");
            // These hidden inputs echo the request values, HTML-escaped, before any stored data is
            // loaded, so they always carry what this request sent. The visible inputs below may
            // show stored values instead and use other names, such as lastName for last_name.
            out.write("<input type=hidden name=user_id value='");
            out.print( user_id );
            out.write("'>\n");
            out.write("<input type=hidden name=last_name value='");
            out.print( StringUtils.escapeForHTML(lastName) );
            out.write("'>\n");
            out.write("<input type=hidden name=first_name value='");
            out.print( StringUtils.escapeForHTML(firstName) );
            out.write("'>\n");
            out.write("<input type=hidden name=user_name value='");
            out.print( StringUtils.escapeForHTML(userName) );
            out.write("'>\n");
            out.write("<input type=hidden name=user_title value='");
            out.print( StringUtils.escapeForHTML(userTitle) );
            out.write("'>\n");
            out.write("<input type=hidden name=user_email value='");
            out.print( StringUtils.escapeForHTML(userEmail) );
            out.write("'>\n");
            out.write("<input type=hidden name=user_address value='");
            out.print( StringUtils.escapeForHTML(userAddress) );
            out.write("'>\n");
            out.write("<input type=hidden name=user_phone value='");
            out.print( StringUtils.escapeForHTML(userPhone) );
            out.write("'>\n");
            out.write("<input type=hidden name=user_fax value='");
            out.print( StringUtils.escapeForHTML(userFax) );
            out.write("'>\n");
            out.write("<input type=hidden name=organization_id value='");
            out.print( organization_id );
            out.write("'>\n");
            out.write("<input type=hidden name=organization_tree_id value='");
            out.print( orgTreeId );
            out.write("'>\n");
            // Adds the back link's own hidden fields to this form.
            out.print( bl.getIntoForm());
            out.write("\n\n");
  // Stored data replaces the request values unless this request is a save_user post or no user id
  // was given. For example, with user_id 42 and no doit, user 42 of the context's company is read
  // and shown.
  if (!doit.equals("save_user") && user_id != Checks.USER_ID_DEFAULT_VALUE) {
		IUserData user = ((ISecurityAuthenticationHandler)ctx.getSecurityContext()).getUserData(user_id, ctx.getCompanyId());
		lastName = user.getLastName();
		firstName = user.getFirstName();
		userName = user.getUsername();
		userTitle = user.getUserTitle();
		userEmail = user.getUserEmail();
		userAddress = user.getUserAddress();
		userPhone = user.getUserPhone();
		userFax = user.getUserFax();
	}

	// Required marker: a 16 by 16 image with the localized required text as its label, padded on
	// both sides and appended to labels of required fields.
	String iconRequired = "&nbsp" + ctx.getImageString(ResourceList.COMMON_IMAGE_REQUIRED, 
					ctx.getMessage(ResourceList.GENERAL_INFO_REQUIRED).toString(), 16, 16, "absmiddle", 0) + "&nbsp";

	// Two-column table titled with the localized user details text; each row holds a label cell
	// and an input cell.
	TableBean tableBean = new TableBean (fuzaoRequest, ctx, subMenu, ctx.getMessage(ResourceList.GENERAL_INFO_USER_DETAILS).toString(), 2, null, null, "");
	String row[] = new String[2];
	row[0] = ctx.getMessage(ResourceList.GENERAL_INFO_LAST_NAME).toString() + iconRequired;
	// Values pass through checkString with an empty fallback and are then HTML-escaped, since they
	// sit inside a single-quoted value attribute.
	row[1] = "<input class=\"form\" type=text name=lastName size=40 value='" + StringUtils.escapeForHTML(StringUtils.checkString(lastName, "")) + "'>";
	tableBean.addRow(row);

	row[0] = ctx.getMessage(ResourceList.GENERAL_INFO_FIRST_NAME).toString() + iconRequired;
	row[1] = "<input class=\"form\" type=text name=firstName size=40 value='" + StringUtils.escapeForHTML(StringUtils.checkString(firstName, "")) + "'>";
	tableBean.addRow(row);

	row[0] = ctx.getMessage(ResourceList.GENERAL_INFO_USER_NAME).toString() + iconRequired;
	row[1] = "<input class=\"form\" type=text name=userName size=40 value='" + StringUtils.escapeForHTML(StringUtils.checkString(userName, "")) + "'>";
	tableBean.addRow(row);

	// Title, address, phone and fax get no required marker; last name, first name, user name,
	// email and organization do.
	row[0] = ctx.getMessage(ResourceList.GENERAL_INFO_TITLE).toString();
	row[1] = "<input class=\"form\" type=text name=title size=40 value='" + StringUtils.escapeForHTML(StringUtils.checkString(userTitle, "")) + "'>";
	tableBean.addRow(row);

	row[0] = ctx.getMessage(ResourceList.GENERAL_INFO_EMAIL).toString() + iconRequired;
	row[1] = "<input class=\"form\" type=text name=email size=40 value='" + StringUtils.escapeForHTML(StringUtils.checkString(userEmail, "")) + "'>";
	tableBean.addRow(row);

	row[0] = ctx.getMessage(ResourceList.GENERAL_INFO_ADDRESS).toString();
	row[1] = "<input class=\"form\" type=text name=address size=40 value='" + StringUtils.escapeForHTML(StringUtils.checkString(userAddress, "")) + "'>";
	tableBean.addRow(row);

	row[0] = ctx.getMessage(ResourceList.GENERAL_INFO_PHONE).toString();
	row[1] = "<input class=\"form\" type=text name=phone size=40 value='" + StringUtils.escapeForHTML(StringUtils.checkString(userPhone, "")) + "'>";
	tableBean.addRow(row);

	row[0] = ctx.getMessage(ResourceList.GENERAL_INFO_FAX).toString();
	row[1] = "<input class=\"form\" type=text name=fax size=40 value='" + StringUtils.escapeForHTML(StringUtils.checkString(userFax, "")) + "'>";
	tableBean.addRow(row);

	row[0] = ctx.getMessage(ResourceList.GENERAL_INFO_ORGANIZATION).toString() + iconRequired;
	row[1] = Integer.toString(organization_id);
	
	// Every category tree of the organization type is scanned to build the organization picker.
	ICategoryTree trees[] = ctx.getCatalogMgr().getCategoryTreesByType(CategoryTreeTypeEnum.ORGANIZATION_TREE_ENUM);
	HashSet unSelected = new HashSet();
	HashSet selected = new HashSet(10);
	HashMap allCats = new HashMap(10);
	
	// Split all organization categories into the selected one and the rest
	for( int i = 0; i < trees.length; i++) {
		// Each category's id and primary key are read through the IUnique and IEntry views of the
		// category object.
		ITrigoObjectSet cset = (ITrigoObjectSet)trees[i].getCategorySet();
		Iterator iter = cset.getIterator();
	
		while(iter.hasNext()) {
			ICategory cat = (ICategory)iter.next();
			int catID = ((IUnique)cat).getId();
			String path = ((IEntry)cat).getPrimaryKey();
	
			// Only the category whose id equals organization_id is selected, so with no match the
			// selected set stays empty. Ids are stored as strings, not numbers.
			if (catID == organization_id) {
				selected.add(catID+"");
			}else {
				unSelected.add((catID)+"");
			}
	
			// allCats maps every id, selected or not, to its primary key. An id found in two trees
			// keeps the key from the later tree, while the sets hold it only once.
			allCats.put(catID+"", path);
		}
	}
	
	// Builds the organization picker from the two id sets and the id-to-key map, bound to
	// usr_info_form; it replaces the plain id placed in row[1] above.
	row[1] = Utils.getMultiSelectionControl(ctx, ctx.getMessage(ResourceList.GENERAL_INFO_ORGANIZATION).toString(),
			unSelected, selected, allCats, "usr_info_form");
	tableBean.addRow(row);
	
	// Writes the whole table; until now the rows were only collected.
	out.println(tableBean.displayTable());
	out.println("<br>");

	// Password table script, then its table for this user id, both inside usr_info_form.
	out.println(uv.getPasswordTable().getJS(ctx));	
	out.println(uv.getPasswordTable().getTable(fuzaoRequest, ctx, subMenu, user_id));

            out.write("\n");
            out.write("\n</form>\n");
            out.write("\n\n");
 	// Back button built from the back link, added to the button list.
 	bl2.addButton(ctx, bl); 
            out.write("\n\n");
            // Scroller for this page built around the button list; the list itself is printed
            // next.
            out.println(ctx.getGUIContext().getLook().getScroller(subMenu, bl2)); 
            out.write("\n\n");
            out.print( bl2);
            // Separate form posting to the role security access page; its role fields and doit
            // values start empty and obg_id holds the default object group id.
            out.write("\n\n<form method=post name=view_role_form action='");
            out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ROLE_SECURITY_ACCESS));
            out.write("'>\n");
            out.write("<input type=hidden name=roleIDField value=''>\n");
            out.write("<input type=hidden name=roleNameField value=''>\n");
            out.write("<input type=hidden name=doit value=''>\n");
            out.write("<input type=hidden name=doit2 value=''>\n");
            out.write("<input type=hidden name=obg_id value='");
            out.print( ((ISecurityAccessHandler)ctx.getSecurityContext()).getDefaultObjectGroupId() );
            out.write("'>\n");
            out.write("</form>\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n\n<!-- start footer -->\n\n");
 } else { out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
        out.println("You do not have privilege to access this page." + "<br>");
        out.println(ctx.getGUIContext().getLook().endParagraph());
		ctx.setValid(true);
    } 
 // Body timing ends.
 ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu)); 
            out.write("\n\n");
            out.write("<script>\n");
            // sPerformance starts with the client time; the server time is appended below.
            out.write("if (null != initialTime)\n");
            out.write("{\n");
            out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
            out.write("}\n");
          
   // Stops the server timer, appends its milliseconds to sPerformance and records them for this
   // page id; any failure here is printed and does not stop the page.
   try {
    globalWatch.stop();
    out.println("sPerformance += \"[Server (ms): " + globalWatch.getDiff() + "]\";");
    AustinPerformance.update(subMenu, globalWatch.getDiff());
   } catch(Throwable t) {
    t.printStackTrace();
   }
  
            out.write("\n");
            out.write("// alert(sPerformance);\n");
            out.write("</script>\n\n");
            // The look's bottom row ends the page body.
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
 } catch(Throwable ex) {  String errStr = 
                "<script language=\"JavaScript\">\n" + 
                "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                "</script>\n"; 
  // Any failure writes a script that sends the top window to the static error page; failures other
  // than AustinException are logged, and with exception_visible true in an Austin context the
  // stack trace is shown instead. The finally block cleans the DB context, closes page timing,
  // dumps the performance log inside a transaction and commits, rolling back on failure, then
  // always cleans up and unregisters the thread. A pending forward URL then gets its parameters
  // appended in map order, for example a=1 and b=2 as ?a=1&b=2. It is cleared and forwarded to.
  try { if (!(ex instanceof AustinException)) Logger.getLogger("jsp.footer").error("Not an AustinException", ex);  if (("true").equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {  CharArrayWriter stackBuffer = new CharArrayWriter(1000); PrintWriter stackWriter = new PrintWriter(stackBuffer); ex.printStackTrace(stackWriter); errStr = UtilBean.showError(ctx, stackBuffer.toString()); stackWriter.close();  } } catch (Throwable t) {} finally { out.println(errStr); } } finally {  try { ctx.getDBContext().cleanUp();  ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));  ctx.getDBContext().useTransaction();  ctx.getPerfLog().dump();  ctx.getDBContext().commit(); } catch ( Throwable tx ) { ctx.getDBContext().rollback(); tx.printStackTrace(); Logger.getLogger("jsp.footer").error("Performance: rollback", tx); } finally { ctx.getDBContext().cleanUp(); } FuzaoThread.unregisterThread(); }  if(null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) { StringBuffer sbParams = new StringBuffer(""); HashMap jspForwardParamHash = ctx.getGUIContext().getJSPForwardParams(); if( null != jspForwardParamHash && jspForwardParamHash.size() > 0 ) { Set hashSet = jspForwardParamHash.entrySet(); int counter = 0; for( Iterator iter=hashSet.iterator(); iter.hasNext(); ) { Map.Entry entry = (Map.Entry)iter.next(); String key = (String)entry.getKey(); String value = (String)entry.getValue(); if( counter == 0  ) { sbParams.append("?" + key + "=" + value + ""); } else { sbParams.append("&" + key + "=" + value + ""); } counter++; } } String forwardUrl = ctx.getGUIContext().getJSPForwardURL() + new String(sbParams.toString().getBytes("UTF-8"), "ISO8859-1"); ctx.getGUIContext().setJSPForwardURL(null); out.clear(); pageContext.forward( forwardUrl ); return; } 
            out.write("\n");
            out.write("\n");
            out.write("\n");
        } catch (Throwable t) {
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null)
                pageContext.handlePageException(t);
        } finally {
            // Runs on every exit, including the returns after forwards: releases body tags and
            // hands the page context back to the factory.
            while (!_jspx_actualbodytags.empty())
                ((Tag) _jspx_actualbodytags.pop()).release();
            if (_jspxFactory != null)
                _jspxFactory.releasePageContext(pageContext);
        }
    }
}
