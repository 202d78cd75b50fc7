/*
 * Serves a page where a signed-in user creates a staging area by name, and wraps that form in the
 * full page shell: header, breadcrumb, session-timeout script and footer. Each request runs once
 * from top to bottom. It gets or creates the session's AustinContext, sends the user to the login
 * page when the security context is invalid, checks view access, then writes the header, the body
 * and the footer. That one context carries security, GUI, locale, performance-log and database
 * state across all these steps. The finally blocks close the performance entries, commit or roll
 * back the log work, and unregister the thread, after which a forward URL set on the GUI context
 * during the request replaces the page output.
 */
package dalvetix;

import com.ibm.ccd.connectivity.staging.StagingArea;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.StringBean;
import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
import common.selectBeans.ISelectBean;
import common.selectBeans.SelectBeanManager;
import common.selectBeans.SelectStringBean;
import common.selectBeans.SelectTextFieldBean;
import common.util.Configuration;
import common.util.FuzaoThread;
import common.util.SessionBeanBasket;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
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
import javax.servlet.jsp.tagext.Tag;

/**
 * Page servlet whose work is all done in _jspService. Besides the static init flag and page id,
 * all state lives in the session's AustinContext and in locals.
 */
public class staging_area_create extends HttpJspBase  {

    /**
     * Submenu 
     */
    static int subMenu = common.locale.ResourceList.PAGE_OBJ_STAGING_AREA_CREATE;

static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/connectivity/jsp/staging_area_create.jsp#1 $";
static final String cvsTagName = "$Name:  $";

    /**
     * Becomes true once _jspx_init has run. It is tested both outside and inside the lock in
     * _jspService, so init runs once and later requests skip the lock.
     */
    private static boolean _jspx_inited = false;

    /**
     * Has an empty body. It is called once, under the lock, before the first request is served.
     */
    public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
    }

    /**
     * Handles one request. The session context is set up before anything that reads ctx, and the
     * login check comes before registerJSP. This means an unauthenticated request is forwarded
     * without ever registering the thread or opening performance entries.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        ServletContext application = null;
        ServletConfig config = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;
        // Holds tags that the outer finally releases. Nothing in this page pushes onto it, so the
        // release loop finds it empty.
        Stack _jspx_push = new Stack();
        


        try {
            // Double-checked test: the unsynchronized check avoids taking the lock on every
            // request, and the second check inside the lock stops two first requests from both
            // running init.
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
            // The arguments ask for a session, an 8192-character buffer and auto-flush. Because
            // output is buffered, out.clear() can still discard text already written before a
            // forward, as long as the buffer has not been flushed.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

out.write("<!-- \n-- Sample Vendor Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Sample Vendor 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Sample Vendor.\n--> \n\n");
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
  // These three headers tell browsers and proxies not to cache the page, since its content depends
  // on session state.
  response.setHeader("Pragma", "no-cache");
  response.setHeader("Expires", "-1");
  response.setHeader("Cache-Control", "no-cache");
out.write("\n\n");
out.write("\n\n");
 // Sets the content type again, this time with the configured charset instead of the ISO-8859-1
 // type set above.
 response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE); 
out.write("\n");

            AustinContext ctx = null;
            // Locking on the session stops two concurrent requests in the same session from each
            // creating and storing their own AustinContext.
            synchronized (session) {
                ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null){
                    try {
                      ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
                    }
                    catch (ClassNotFoundException exc) {
                        // This exception and the ServletException below reach the outermost catch,
                        // which passes them to handlePageException.
                        throw new InstantiationException(exc.getMessage());
                    }
                    catch (Exception exc) {
                        throw new ServletException (" Cannot create bean of class common.context.AustinContext" , exc);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }

out.write("\n");
 int pageid1 = subMenu; 

// All later parameter reads go through this wrapper rather than the raw request.
FuzaoRequest fuzaoreq = new FuzaoRequest(request);
String login_flag = common.util.StringUtils.checkString(fuzaoreq.getParameter("trigo_login"), null);

// A non-null trigo_login value re-initialises the context from this request, which must happen
// before the validity check below.
if (null != login_flag)
{
    ctx.initializeContextFromRequest(fuzaoreq);
}

if ( !((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid() ){
    String request_str = null;
    // The original URI plus query is kept as the forward target only for the secure-invoker page
    // or a login request. Otherwise a null target is stored, which clears any earlier one.
    if ( pageid1 == common.locale.ResourceList.PAGE_OBJ_SECURE_INVOKER || null != login_flag)
    {
        request_str = ((HttpServletRequest)fuzaoreq).getRequestURI() + "?" +
            ((HttpServletRequest)fuzaoreq).getQueryString();
    }
    ctx.getGUIContext().setJSPForwardURL(request_str);

out.write("\n");
 // Drops the buffered header text so the forward starts from an empty response. The servlet API
 // rejects a forward once the response has been committed.
 out.clear(); 
 pageContext.forward(common.menu.Tools.getURL(ctx,common.locale.ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
return; 
}


try {
    // Paired with FuzaoThread.unregisterThread in the finally block below. The "Page::"
    // performance entry begun here is ended there too.
    common.util.FuzaoThread.registerJSP(ctx.getPageURL(pageid1));
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(pageid1));
    
    // True only when the page is not one of the exempt pages and the user lacks the
    // "<pageId>__view" action. The exempt pages are no-privilege, sign-out, effective company,
    // renderer and item workflow step.
    boolean notAllowedAccess = (pageid1!= common.locale.ResourceList.PAGE_OBJ_NO_PRIVILEGE)
            && (pageid1 != common.locale.ResourceList.PAGE_OBJ_SIGN_OUT) &&

            !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(common.security.ObjectActionInfo
            .getObjectActionId(ctx.getPageId(pageid1) + "__view")) &&
            
            pageid1!= common.locale.ResourceList.PAGE_OBJ_ADM_EFF_COMPANY && 
            
            pageid1!= common.locale.ResourceList.PAGE_OBJ_RENDERER&&
            
            pageid1!= common.locale.ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP&& 

            pageid1!= common.locale.ResourceList.PAGE_OBJ_SIGN_OUT;
            
         // Pages flagged as Austin-only are denied to any context where isAustin() is false.
         boolean austinOnly = (ctx.getPageAustinOnlyFlag(pageid1)) && !ctx.isAustin();
        
        // indexOf == 0 means the page id starts with "HELP_", so help pages are never marked
        // invalid by either check.
        if ( (notAllowedAccess || austinOnly)&& (ctx.getPageId(pageid1).indexOf("HELP_")!=0)) {
          // Only sets a flag; the page is still rendered. The body section tests isValid() and
          // shows a warning instead of the form.
          ctx.setValid(false);
        }

  
    ctx.getGUIContext().setCurrentSubMenu( pageid1 );
    // Captured here for the activity log below, where Austin users are logged under this current
    // company.
    int currentCompanyId = ctx.getCompanyId();

out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("<!-- \n-- Sample Vendor Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Sample Vendor 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Sample Vendor.\n--> \n");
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
String titleStyle = "";
// When the GB18030_enabled setting is "on", the popup cell in the script below gets an inline
// font-family style; otherwise titleStyle stays empty.
if (Configuration.getValue("GB18030_enabled", "off").equals("on"))
    titleStyle = "style=\"font-family:宋体-18030\"";
out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by devtwo, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
out.print(titleStyle);
out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n");
// The footer script subtracts initialTime from the time at which it runs to report the client-side
// load time in sPerformance.
out.write("\n<script>var initialTime = (new Date()).valueOf();</script>\n");

// Timing starts here. The footer stops the timer and reports getDiff() as the server time.
AustinTimer timer = new AustinTimer();

// Splits the locale parameter on underscores into language, country and variant. For example,
// "fr_CA" gives language "fr", country "CA" and an empty variant, while "de" gives only a
// language.
if (null != fuzaoreq.getParameter("locale")) {
    String locale_str = fuzaoreq.getParameter("locale");
    String country = "";
    String language = "";
    String variant = "";
    
    StringTokenizer st = new StringTokenizer(locale_str, "_");
    if (st.hasMoreTokens()) {
        language = st.nextToken();
        if (st.hasMoreTokens()) {
            country = st.nextToken();
            if (st.hasMoreTokens()) {
                variant = st.nextToken();
            }
        }
    }
    ctx.getLocaleContext().setLocale(new java.util.Locale(language, country, variant));
}

// Bit 0 of the user's log flag turns on activity logging. A flag of 3 logs the visit, and a flag
// of 2 does not.
if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1)
{
    int user_id = ((IUserData)ctx.getSecurityContext()).getUserId();
    // Austin users are logged under the company currently selected in the context; other users are
    // logged under their own company.
    int company_id = ctx.isAustin() ? currentCompanyId : ((IUserData)ctx.getSecurityContext()).getCompanyId();
    GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(user_id, company_id, pageid1, new java.util.Date()));
}

ctx.getLocalContext().setPage(pageid1);
ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(pageid1));


// A display_look parameter rebuilds the GUI look before the stylesheet and bottom row are taken
// from it.
String displaylook = fuzaoreq.getParameter("display_look");
if (null != displaylook)
{
  ctx.getGUIContext().buildLook(fuzaoreq.getParameter("display_look"));
}

out.write("\n\n<html ");
 // Right-to-left locales get dir="RTL" on the html element.
 if (common.util.LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) { 
out.write(" dir=\"RTL\" ");
 } 
out.write(">\n<head>\n<title>");
out.print( common.menu.Tools.displayTitle(ctx,pageid1) );
out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print( common.util.Const.CHARSET_VALUE );
out.write("\">\n\n");
out.print( common.jspTools.UtilBean.getHeadFont() );
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
out.write("\n\n");
out.print( ctx.getGUIContext().getLook().getStyleSheet());
out.write("\n\n");
out.print( common.jspTools.UtilBean.getAppFont(ctx));
out.write("\n\n");

// Reads the session lifetime in seconds, with a default of 30 * 60 = 1800 when checkInt does not
// take the configured value.
int timeout =
 common.util.StringUtils.checkInt(common.util.Configuration.getValue("max_inactive_interval"),			 30 * 60);

// The warning fires one sixth of the timeout before expiry. With 1800 seconds that is 300, so each
// timer below waits (1800 - 300) * 1000 = 1,500,000 ms, and the message is passed 300/60 = 5
// (minutes).
int etl_warning = timeout / 6;

// Each script function works out the time since the last post. Once that reaches the warning
// point, it asks the user to confirm and submits a reset form to /blank.jsp. Otherwise it re-arms
// itself for the time that remains.
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (timeout - etl_warning) * 1000);
out.write(")\n        {\n            if (window.confirm(\"");
out.print( ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(etl_warning/60) + ""}) );
out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (timeout - etl_warning) * 1000);
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (timeout - etl_warning) * 1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (timeout - etl_warning) * 1000);
// The popup variant opens a small window, writes its own reset form and confirm script into it,
// and on confirmation re-arms the timer on the opener.
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
out.print( ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(etl_warning/60) + ""}) );
out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (timeout - etl_warning) * 1000);
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (timeout - etl_warning) * 1000);
// IE4 gets a hidden iframe as the target of the reset form; other browsers use the popup variant.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (timeout - etl_warning) * 1000);
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (timeout - etl_warning) * 1000);
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print( common.jspTools.UtilBean.getToolbarPos(ctx) );
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// tmpbf wraps the finished breadcrumb table. mainbf is rebuilt from the innermost page outward.
StringBuffer tmpbf = new StringBuffer ();
StringBuffer mainbf = new StringBuffer ();
TopMenu2 retTopMenu = ctx.getMenu(pageid1);
IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(retTopMenu.getColorSchemeName());

tmpbf.append ("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
mainbf.append ("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
mainbf.append("<b><font color='#111111'>");
mainbf.append(retTopMenu.getMainPageName(ctx));
mainbf.append("</font></b>");
mainbf.append("</td>");

// Each pass puts the parent's link and a separator in front of what is already there. For a chain
// A > B > C (current), mainbf starts as "C", becomes "B | C", and then "A | B | C".
while (retTopMenu.getParentMenu() != null)
{
    retTopMenu = retTopMenu.getParentMenu();
    // Ancestors that have a parent show their main page name. The root menu shows its menu name.
    String tmp = null != retTopMenu.getParentMenu() ? retTopMenu.getMainPageName(ctx) : retTopMenu.getName();

    StringBuffer oldbuff = mainbf;
    mainbf = new StringBuffer ();
    mainbf.append("<td valign='middle' nowrap style='font-size:7pt'>");
    mainbf.append("<a target=rightframe href='");
    mainbf.append(ctx.getPageURL(retTopMenu.getMainPageId()));
    mainbf.append("'>");
    mainbf.append("<b><font color='#111111'>");
    mainbf.append(tmp);
    mainbf.append("</font></b>");
    mainbf.append("</a>");
    mainbf.append("</td>");
    mainbf.append("<td valign='middle'>").append(colorScheme.getSeparatorImgTag(ctx)).append("</td>");
    mainbf.append(oldbuff);
};

tmpbf.append (mainbf);
tmpbf.append ("</tr></table>");

out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
// For pages flagged as addable, the page link is handed to the left frame's LastVisitedModule,
// when that frame and object exist, as a recent link.
if (ctx.getPageAddFlag(pageid1)) {
    String bookmark = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(pageid1) + "\">" +
                      "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" " +
                             "onMouseOut=this.style.backgroundColor=\"\">" +
                      ctx.getPageTitle(pageid1) + "</td></a>";
    
out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print( ctx.getPageId(pageid1) );
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print( pageid1 );
out.write("', '");
// Escaped because the markup is placed inside a single-quoted JavaScript string.
out.print( StringUtils.escapeForJS(bookmark) );
out.write("');\n           }\n        }\n    }\n");
}
// Puts the breadcrumb into the parent window's path_of_active_page element, if the parent has one.
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print( tmpbf.toString() );
out.write("\";\n    }\n}\n\n</script>\n\n");
// Exposes the numeric page id and its string id to scripts and forms on the page.
out.println("<input type=hidden name=pageId value='"+pageid1+"'>");
out.println("<input type=hidden name=pageStr value='"+ctx.getPageId(pageid1)+"'>");
ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(pageid1));
ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(pageid1));
 // Set invalid by the access checks above. Only a warning is shown, and the flag is reset to true
 // so the next request in the session starts valid.
 if (!ctx.isValid()) {
    // Create Paragraph
    out.println(ctx.getGUIContext().getLook().startParagraph(pageid1, "Warning", -1));
    out.println("You do not have privilege to access this page.<br>");
    out.println(ctx.getGUIContext().getLook().endParagraph());
    ctx.setValid(true);
    
} else {


// SMARTRENDERER carries two localized, JS-escaped messages for scripts that run later on the page.
out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");

//  ==== start page specific logic  ===============


out.write("\n\n\n<script language=\"JavaScript\">\nfunction check_create_sa_form() {\n    var f = document.create_cat_form;\n    var s = checkText(f.sa_name, \"");
// check_create_sa_form allows submission only when checkText returns an empty string for sa_name.
// Any other text is shown through showFormError, and submission is blocked.
out.print(ctx.getMessage(ResourceList.DISTRIBUTION_INFO_STAGING_AREA_NAME).toString());
out.write("\");\n    if (s == \"\")\n        return true;\n  else {\n      showFormError(s);\n      return false;\n    }\n}\n</script>\n\n");
       
    // Built from the current request; its back table is printed after the form.
    BackLink backLink = new BackLink(fuzaoreq);
    // Taken from SessionBeanBasket under this key, this StringBean holds the value of the name
    // field.
    StringBean tmp_manager_name = SessionBeanBasket.getStringBean(ctx, "Staging area name");

    ((ISecurityAccessHandler)ctx.getSecurityContext()).
    getSelectBeanSecurityObject(common.security.ObjectActionInfo.Catalog__view_items);

    // Wraps the string bean as the name text field. It is given a string of punctuation characters
    // and the localized field label.
    SelectTextFieldBean sa_name_bean = new SelectStringBean(ctx, tmp_manager_name, "[]{}:\\\\/\"'#@<>,*|",
    ctx.getMessage(ResourceList.DISTRIBUTION_INFO_STAGING_AREA_NAME).toString());

    
    ISelectBean[] select_beans = {sa_name_bean};
    
    // Manages the single name bean for this page and renders the form under the localized create
    // title.
    SelectBeanManager select_bean_manager = new SelectBeanManager(ctx, fuzaoreq, pageid1, " "  + ctx.getMessage(ResourceList.DISTRIBUTION_INFO_CREATE_STAGING_AREA).toString(), "", false, select_beans );

out.write("\n\n");
out.write("\n");
// The form is rendered before the sequence check, so the result or error message appears below it.
out.print( select_bean_manager.render(pageid1
				      , ctx.getMessage(ResourceList.DISTRIBUTION_INFO_CREATE_STAGING_AREA).toString()
				      , "")
				      );
out.write("\n\n");

 // The staging area is created only when the manager reports sequence 2; in any other state just
 // the form is shown.
 if (select_bean_manager.getSequence() == 2) { 
    String sa_name = sa_name_bean.getElementValue();
    
    try {
        // Creates and commits the staging area under the entered name. Any exception from either
        // step is caught and shown as an error with the exception attached, and the page still
        // finishes.
        StagingArea saObj = new StagingArea(ctx, sa_name);
        saObj.commit();
        out.println(UtilBean.showResult(ctx,
          ctx.getMessage(ResourceList.DISTRIBUTION_INFO_STAGING_AREA_CREATED).toString()));
    }
    catch (java.lang.Exception exc)
    {
        out.println(UtilBean.showError(ctx,
          ctx.getMessage(ResourceList.DISTRIBUTION_ERROR_PROBLEM_CREATING_STAGING_AREA).toString(), exc));
    }
 } 

out.write("\n<p>\n");
out.print( backLink.displayBackTable(ctx) );

//  ==== end page specific logic ===============

out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");
 } 
// Closes the body performance entry in both the valid and the warning branch.
ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(pageid1));


out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

 
// Stopping the timer and recording it is wrapped so that a failure only prints a stack trace and
// does not reach the fatal-error handler.
try 
{
    timer.stop();
    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
    AustinPerformance.update(pageid1, timer.getDiff());
}
catch (Throwable e)
{
    e.printStackTrace();
}


out.write("\n// alert(sPerformance);\n</script>\n\n");
// The look's bottom row closes the page body.
out.println(ctx.getGUIContext().getLook().displayBottomRow(pageid1));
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

} catch (Throwable fatalErrorException) {
    // By default the browser is only sent to the static error page. This happens through script,
    // because output may already have been sent.
    String target = "<script language=\"JavaScript\">\n" +
            "top.document.location.href = \"" +
                common.menu.Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_STATIC_ERROR) +
                "\"\n" + "</script>\n";
    CharArrayWriter caw = null;
    PrintWriter pw = null;
    String outputData = target;
    
    try {
        // Only exceptions that are not AustinException are logged here.
        if (!(fatalErrorException instanceof AustinException)) {
            Logger.getLogger("jsp.footer").error("Not an AustinException", fatalErrorException);
        }
        
        // The stack trace replaces the redirect script only when exception_visible is "true" and
        // the user is an Austin user.
        if ("true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin()) {
            caw = new CharArrayWriter(1000);
            pw = new PrintWriter(caw);
            fatalErrorException.printStackTrace(pw);
            outputData = UtilBean.showError(ctx, caw.toString());
            pw.close();
        }
    } catch (Throwable th) {
        // do nothing
    } finally {
        // Runs even if building the trace fails, so either the redirect script or the error text
        // is always printed.
        out.println(outputData);
    }
} finally {
    // Ends the page performance entry and writes the performance log inside its own transaction:
    // cleanUp, then useTransaction, then dump, then commit.
    try {
      ctx.getDBContext().cleanUp();
      ctx.getPerfLog().end("Page::" + ctx.getPageURL(pageid1));
      ctx.getDBContext().useTransaction();
      ctx.getPerfLog().dump();
      ctx.getDBContext().commit();
    } catch (Throwable e) {
      // A failure while writing the log rolls back that transaction. It is only logged, so the
      // page response is unaffected.
      ctx.getDBContext().rollback();
      e.printStackTrace();
      Logger.getLogger("jsp.footer").error("Performance: rollback", e);
    } finally { 
      // A second cleanUp releases database resources whether the commit succeeded or not.
      ctx.getDBContext().cleanUp();
    }
    
    // Ends the registration made by registerJSP, including when the page threw.
    FuzaoThread.unregisterThread();
}


// A forward URL set during the request, for example by the page logic, is followed here after all
// output has been written.
if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
    StringBuffer param_buff = new StringBuffer("");
    HashMap forward_params = ctx.getGUIContext().getJSPForwardParams();
    // Entries become a query string: the first gets "?" and the rest get "&", so {a=1, b=2} gives
    // "?a=1&b=2". The order is that of HashMap iteration.
    if (null != forward_params && forward_params.size() > 0) {
        int param_counter = 0;
        Set param_set = forward_params.entrySet();
        
        Iterator i_set = param_set.iterator();
        while (i_set.hasNext()) {
            Map.Entry param = (Map.Entry) i_set.next();
            String param_key = (String)param.getKey();
            String param_value = (String)param.getValue();
            if (0==param_counter) {
                param_buff.append("?" + param_key + "=" + param_value + "");
            }
            else {
                param_buff.append("&" +  param_key + "=" + param_value + "");
            }
            param_counter++;
        }
    }
    // The query string's UTF-8 bytes are read back as ISO-8859-1, one character per byte. For
    // example, "é" becomes two characters.
    String redirect_url = ctx.getGUIContext().getJSPForwardURL() +
                       new String(param_buff.toString().getBytes("UTF-8"), "ISO8859-1");
    // Cleared before forwarding so the same forward is not repeated on the next request in the
    // session.
    ctx.getGUIContext().setJSPForwardURL(null);
    out.clear();
    pageContext.forward(redirect_url);
    return;
}

out.write("\n");
out.write("\n");
out.write("\n");
            } catch (Throwable t) {
                // Any throwable left over is handled here: the buffered output is discarded and
                // handlePageException is called.
                out = _jspx_out;
                if (out != null && out.getBufferSize() != 0)
                    out.clearBuffer();
                if (pageContext != null) pageContext.handlePageException(t);
            } finally {
                // Releases any tags that were pushed, then always returns the page context to the
                // factory.
                while (!_jspx_push.empty()) {
                    ((Tag)_jspx_push.pop()).release();
                }
                if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
            }
    }
}
