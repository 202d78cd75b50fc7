/*
 * Stops the running scheduled job named by the "schedule_id" request parameter and renders an HTML
 * page that reports the outcome. One request first gets or creates the session's context bean and
 * sends users without a valid security context to the login page. It then checks page access,
 * writes a header with session keep-alive scripts and a breadcrumb, and, if access is allowed,
 * asks the service hosting the job to stop its thread. A finally block records the performance log
 * inside a database transaction and unregisters the thread. Afterwards the page forwards if the
 * GUI context holds a forward URL, and any uncaught failure goes to the page context's exception
 * handler.
 */
package elnerex;

import com.ibm.ccd.admin.util.RemoteValue;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ccd.scheduler.common.RunningInfo;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.AdminCmdEnum;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.menu.Tools;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;

import java.util.Date;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspException;

public class schedule_stop extends HttpJspBase {


    /**
     * Page constant that keys every ctx lookup in this class: URL, page id, title, menu, access
     * and logging; it is static, so all requests share it.
     */
    static int subMenu = ResourceList.PAGE_OBJ_SCHEDULE_STOP;

    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/scheduler/jsp/schedule_stop.jsp#1 $";

    static final String cvsTagName = "$Name:  $";

    /**
     * Becomes true after _jspx_init has run, so the init check in _jspService does its work on the
     * first request only.
     */
    private static boolean _jspx_inited = false;


    /**
     * Init hook called once by _jspService; its body is empty, so first-request setup does
     * nothing.
     */
    public final void _jspx_init() throws JspException {
    }



    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException, ServletException {

        JspFactory _jspxFactory = null;
	    javax.servlet.jsp.PageContext pageContext = null;
	    HttpSession session = null;
	    JspWriter out = null;
	    JspWriter _jspx_out = null;
		// Any tag handlers left on this stack are released in the outer catch before the page
		// exception is handled.
		Stack _jspx_tags = new Stack();



        try {
            if (!_jspx_inited) {
                synchronized(this) {
					// Checked again inside the lock so that two first requests arriving together
					// run _jspx_init only once.
					if (!_jspx_inited) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");	
			// Arguments are no error page, session required, an 8192-byte buffer and auto-flush;
			// both forwards later call out.clear() first, which only works while the output
			// written so far is still in this buffer.
			pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;



    out.write("<!-- \n"
    +"-- IBM Confidential\n"
    +"-- OCO Source Materials\n"
    +"-- 5724-I68.\n"
    +"-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n"
    +"-- US Government Users Restricted Rights - Use, duplication or disclosure \n"
    +"-- restricted by GSA ADP Schedule Contract with IBM Corp.\n"
    +"--> \n"
    +"\n"
);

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
    out.write("\n"
    +"\n"
    +"\n"
    +"\n"
    +"\n"
    +"\n"
);

    out.write('\n');
    out.write("\n"
    +"\n"
);

    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');

    // These three headers stop browsers and proxies from caching the result, so reloading the page
    // reaches the server again.
    response.setHeader("Pragma","no-cache");
    response.setHeader("Expires","-1");
    response.setHeader("Cache-Control","no-cache");

    out.write("\n"
    +"\n"
    +"\n"
    +"\n"
);

	// Replaces the content type set at the start with the configured charset; this is still
	// possible because the response is buffered and not yet committed.
	response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

    out.write("\n");
    AustinContext ctx=null;
    // Locking on the session keeps two concurrent requests of one session from each creating and
    // storing a separate context.
    synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
            try {
                ctx = (AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
            } catch (ClassNotFoundException exc) {
                // This checked exception, like the ServletException below, reaches the outermost
                // catch, which passes it to the page context's exception handler.
                throw new InstantiationException(exc.getMessage());
            } catch (Exception exc) {
                throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
            }
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
    }
    out.write('\n');

// All later parameter reads go through this wrapper rather than the raw request.
FuzaoRequest fuzaoHttpRequest = new common.appsvr.current.context.FuzaoRequest(request);

String trigoLogin = common.util.StringUtils.checkString(fuzaoHttpRequest.getParameter("trigo_login"), null);

// When a trigo_login value is present, the context initialises itself from the request before
// validity is checked, so a login can arrive on this same request.
if(null != trigoLogin) {
    ctx.initializeContextFromRequest(fuzaoHttpRequest);
}

if(!ctx.getSecurityContext().isValid()) {

    // The return URL is null, meaning login without coming back, unless this page is the secure
    // invoker or trigo_login was sent; in those cases it is the request URI plus "?" plus the
    // query string.
    String session_redirect_url = (
        (subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER)
        && (null == trigoLogin) 
        ? null 
            : fuzaoHttpRequest.getRequestURI() + "?" + fuzaoHttpRequest.getQueryString() );

    
    ctx.getGUIContext().setJSPForwardURL( session_redirect_url ) ;

    
    out.write("\n"
    +"");
    
                // Discards buffered output so the forward can proceed. The return skips the inner
                // try, so its DB cleanup and thread unregistration do not run on this path.
                out.clear();
	            pageContext.forward( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
	            return;

}

// From here to the footer, any Throwable is turned into an error-page redirect script, and the
// matching finally always cleans up the DB context and perf log.
try {
    // Registration is paired with FuzaoThread.unregisterThread in the finally of this try.
    common.util.FuzaoThread.registerJSP( ctx.getPageURL(subMenu) );

    // The perf log is cleared and the whole-page timer opened; that timer is closed and the log
    // dumped in the finally below.
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

    boolean valid = true;

    // Access fails when the user lacks the "<pageId>__view" object action, unless this page is one
    // of the listed exempt pages. For example, a page id "P" is checked against action "P__view".
    if (  (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
            && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
            && !ctx.getSecurityContext().hasAccess( common.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view") )
            && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY )
            && (subMenu != ResourceList.PAGE_OBJ_RENDERER)
            && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
            && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) ) {
        valid = false;
    }

        // A page flagged as isAustin-only is also refused to users for whom ctx.isAustin() is
        // false.
        if ( ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin() ) {
        valid = false;
    }

    
    // indexOf(...) != 0 means the page id does not start with "HELP_"; help pages therefore never
    // mark the context invalid.
    if ( valid == false  &&  ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
        ctx.setValid(false);
    }

    ctx.getGUIContext().setCurrentSubMenu(subMenu);

    // Used as the logged company for isAustin users in the activity log below.
    int companyId = ctx.getCompanyId();

    out.write("\n"
    +"\n"
    +"\n"
    +"\n"
    +"<!-- \n"
    +"-- IBM Confidential\n"
    +"-- OCO Source Materials\n"
    +"-- 5724-I68.\n"
    +"-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n"
    +"-- US Government Users Restricted Rights - Use, duplication or disclosure \n"
    +"-- restricted by GSA ADP Schedule Contract with IBM Corp.\n"
    +"--> \n"
    +"");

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
    out.write("\n\n<!-- i18n_begin by jdoe, 2004-07-19 -->\n"
    +"");

    out.write("\n"
    +"<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n"
    +"<!-- i18n_end by jdoe, 2004-07-19 -->\n"
    +"\n"
    +"");

    out.write('\n');
    out.write('\n');
    String style=""; 
			// Configuration defaults to "off" when the key is missing, so the popup cell gets an
			// extra font style only when GB18030_enabled is exactly "on".
			if(Configuration.getValue("GB18030_enabled", "off").equals("on"))
				style="style=\"font-family:宋体-18030\"";
			else
				style="";
        out.write("\n"
    +"\n"
    +"<script>var initialTime = (new Date()).valueOf();</script>\n"
    +"\n"
    +""
    );

    // show(obj) displays the selected option's text in a popup. It first shows the popup off
    // screen at zero width to read scrollWidth, then reopens it at the mouse offset with that
    // width.
    out.write("\n"
    +"<script language=\"JavaScript\">\n"
    +"    var pagectx = new Object();\n"
    +"    // i18n_begin by rroe, 2004-07-12\n"
    +"    var oPopup = window.createPopup();\n"
    +"function show(obj)\n"
    +"{   \n"
    +"    \n"
    +"    var display='<table><tr><td nowrap ");
    out.print(style);
    out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n"
    +"    display+=obj.options[obj.selectedIndex].text;\n"
    +"    display+='</td></tr></table>';\n"
    +"    oPopup.document.body.innerHTML =display; \n"
    +"    var popupBody = oPopup.document.body; \n"
    +"    // The following popup object is used only to detect what height the\n"
    +"    // displayed popup object should be using the scrollHeight property.\n"
    +"    // This is important because the size of the popup object varies\n"
    +"    // depending on the length of the definition text. This first\n"
    +"    // popup object is not seen by the user.\n"
    +"    oPopup.show(0, 0, 0, 25); \n"
    +"    var realWidth= popupBody.scrollWidth;\n"
    +"    // Hides the dimension detector popup object.\n"
    +"    oPopup.hide(); \n"
    +"    \n"
    +"    var lefter2 = event.offsetY+0;\n"
    +"    var topper2 = event.offsetX+0; \n"
    +"    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n"
    +"}\n"
    +"//i18n_end\n"
    +"</script>\n"
    +"\n"
    +"\n"
    +"<script>var initialTime = (new Date()).valueOf();</script>\n"
    +"");

  // Server time for this page is read from this timer when it is stopped near the end of the body.
  AustinTimer uTimer = new AustinTimer(); 

    // The locale parameter is split on "_": "fr_CA" gives language "fr", country "CA" and variant
    // "", and parts that are absent stay "". StringTokenizer skips empty tokens, so "_CA" gives
    // language "CA".
    if (null != fuzaoHttpRequest.getParameter("locale")) 
    {        
        String language = ""; 
        String country = ""; 
        String variant = "";
        String splitter = "_"; 
        String tmpLocale = fuzaoHttpRequest.getParameter("locale");
        StringTokenizer st = new StringTokenizer( tmpLocale, splitter);     
        if ( st.hasMoreTokens() ) {
              language = st.nextToken();       
              if (st.hasMoreTokens() ) {
                  country = st.nextToken(); 
                  if ( st.hasMoreTokens() ) {
                      variant = st.nextToken();                
                  }
              }
        }         
        ctx.getLocaleContext().setLocale(new java.util.Locale(language, country, variant)); 
    } 

    // Bit 0 of the log flag turns on activity logging: one row per page view with user, company,
    // this page and the current time.
    if ( (1 & ctx.getSecurityContext().getLogFlag()) == 1) {
 
        int userIdToLog = ctx.getSecurityContext().getUserId();
        // isAustin users log the company they are working in; other users log their own company
        // from the security context.
        int companyIdToLog = (ctx.isAustin()? companyId : ctx.getSecurityContext().getCompanyId());

        GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userIdToLog, companyIdToLog, subMenu, new Date()));
    }

    ctx.getLocalContext().setPage(subMenu);
    // Header timing opened here is closed just before the body timing starts.
    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu) );

    
    // A display_look parameter rebuilds the look before its stylesheet is written into the head.
    if ( null != fuzaoHttpRequest.getParameter("display_look") ) { // if caller specifies the look
        ctx.getGUIContext().buildLook(fuzaoHttpRequest.getParameter("display_look"));
    }
    out.write("\n"
    +"\n"
    +"<html ");

						// Right-to-left locales get dir="RTL" on the html element.
						if(LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())){
						

    out.write(" dir=\"RTL\" ");

						}	
						

    out.write(">\n"
    +"<head>\n"
    +"<title>");
    out.print(Tools.displayTitle(ctx, subMenu));
    out.write("</title>\n"
    +"<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n"
    +"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
    out.print( Const.CHARSET_VALUE );
    out.write("\">\n"
    +"\n"
    +"");
    out.print(UtilBean.getHeadFont());
    out.write("\n"
    +"<script src=\"/js/tools.js\"></script>\n"
    +"\n"
    +"");

    out.write("\n"
    +"<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n"
    +"<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n"
    +"<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n"
    +"\n"
    +"<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n"
    +"<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n"
    +"\n"
    +"<script>\n"
    +"function nyi() { alert('not yet implemented');}\n"
    +"Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n"
    +"//Menu.prototype.mouseHoverDisabled = true;\n"
    +"Menu.prototype.showTimeout = 250;\n"
    +"Menu.prototype.closeTimeout = 250;\n"
    +"</script>\n"
    +"\n"
    +"\n"
    +"");

    out.write("\n"
    +"\n"
    +"");
    out.print(ctx.getGUIContext().getLook().getStyleSheet());
    out.write("\n"
    +"\n"
    +"");
    out.print(UtilBean.getAppFont(ctx));
    out.write("\n"
    +"\n"
    +"");

    // max_inactive_interval is in seconds and falls back to 1800; the warning leaves one sixth of
    // it. For example, 1800 gives inactiveBreak 300, so the prompt fires after (1800-300)*1000 =
    // 1500000 ms and reports 300/60 = 5 minutes.
    int inactiveInterval = common.util.StringUtils.checkInt(common.util.Configuration.getValue("max_inactive_interval"), 1800);
    int inactiveBreak = inactiveInterval / 6;

    // Two keep-alive variants follow. When IE4 is set, a hidden iframe and a form submit to
    // /blank.jsp; otherwise a small popup window carries the form. Both reschedule themselves with
    // the time remaining.
    out.write("\n"
    +"<script language=\"JavaScript\">\n"
    +"\n"
    +"\n"
    +"    setLastPostTime();\n"
    +"    function resetTrigoSessionIE4()\n"
    +"    {\n"
    +"        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n"
    +"        if (timeSinceLastPost >= ");
    out.print( (inactiveInterval-inactiveBreak)*1000 );
    out.write(")\n"
    +"        {\n"
    +"            if (window.confirm(\"");
    // Integer division, so the minutes shown are rounded down; a break of 90 seconds is reported
    // as 1.
    out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {((inactiveBreak / 60)+"")} ) );
    out.write("\"))\n"
    +"            {\n"
    +"                var f = document.reset_session_form;\n"
    +"                f.submit();\n"
    +"                window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (inactiveInterval-inactiveBreak)*1000 );
    out.write(");\n"
    +"            }\n"
    +"        }\n"
    +"        else\n"
    +"        {\n"
    +"            window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (inactiveInterval-inactiveBreak)*1000 );
    // The delay printed is the threshold minus the time already elapsed, so the check fires when
    // the threshold is actually reached rather than a full period later.
    out.write("-timeSinceLastPost);\n"
    +"        }\n"
    +"    }\n"
    +"\n"
    +"    function resetTrigoSessionPopup(a) {\n"
    +"        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n"
    +"        if (timeSinceLastPost >= ");
    out.print( (inactiveInterval-inactiveBreak)*1000 );
    out.write(")\n"
    +"        {\n"
    +"            h = 100;\n"
    +"            w = 100;\n"
    +"            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n"
    +"            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n"
    +"            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n"
    +"                \n"
    +"            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n"
    +"            reset_session_window.document.writeln('<html><body>');\n"
    +"            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n"
    +"            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n"
    +"            reset_session_window.document.writeln('    if (window.confirm(\"");
    out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {((inactiveBreak / 60)+"" )}) );
    out.write("\"))');\n"
    +"            reset_session_window.document.writeln('    {');\n"
    +"            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n"
    +"            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (inactiveInterval-inactiveBreak)*1000 );
    out.write(");');\n"
    +"            reset_session_window.document.writeln('    }');\n"
    +"            reset_session_window.document.writeln('<\\/script>');\n"
    +"            reset_session_window.document.writeln('</body></html>');\n"
    +"            reset_session_window.close();\n"
    +"        }\n"
    +"        else\n"
    +"        {\n"
    +"            window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (inactiveInterval-inactiveBreak)*1000 );
    out.write("-timeSinceLastPost);\n"
    +"        }\n"
    +"    }\n"
    +"\n"
    +"    if (IE4)\n"
    +"    {\n"
    +"        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n"
    +"        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n"
    +"        document.writeln(\" action='/blank.jsp'></form>\");\n"
    +"        window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (inactiveInterval-inactiveBreak)*1000 );
    out.write(");\n"
    +"    }\n"
    +"    else\n"
    +"    {\n"
    +"        window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (inactiveInterval-inactiveBreak)*1000 );
    out.write(");\n"
    +"    }\n"
    +"</script>\n"
    +"\n"
    +"<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n"
    +"\n"
    +"");
    out.print(UtilBean.getToolbarPos(ctx));
    out.write("\n"
    +"\n"
    +"<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n"
    +"\n"
    +"<style type=\"text/css\">\n"
    +".coolButton\t{width: 20; height: 20; margin: 1px;}\n"
    +"</style>\n"
    +"\n"
    +"</head>\n"
    +"\n"
    +"<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n"
    +"");

    // The breadcrumb is built innermost first: tableRowSb holds the cells and is wrapped into
    // navigationTableSb once the walk to the top menu ends.
    StringBuffer navigationTableSb = new StringBuffer();
    StringBuffer tableRowSb = new StringBuffer();

    common.menu.TopMenu2 firstMenu = ctx.getMenu(subMenu);
    // The colour scheme comes from this page's own menu and supplies every separator image, even
    // as firstMenu moves up to its parents.
    common.menu.interfaces.IColorScheme scheme = ctx.getGUIContext().getColorScheme(firstMenu.getColorSchemeName());

    navigationTableSb.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

    // The current page's cell is plain text, not a link, and takes the remaining width.
    tableRowSb.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    tableRowSb.append("<b><font color='#111111'>");
    tableRowSb.append( firstMenu.getMainPageName(ctx) );
    tableRowSb.append("</font></b>");
    tableRowSb.append("</td>");

    // walk up to the top menu, prepending each parent as a link with a separator
    while(firstMenu.getParentMenu() != null)
    {
        firstMenu = firstMenu.getParentMenu();

        // The top-level menu, which has no parent, is labelled by getName; intermediate menus use
        // their main page name.
        String tabName = null != firstMenu.getParentMenu() 
            ? firstMenu.getMainPageName(ctx) : firstMenu.getName();
        // Each parent's link and separator are built in a fresh buffer and the previous cells are
        // appended after them, which prepends the parent. A chain A > B > current yields A,
        // separator, B, separator, current.
        StringBuffer cache = tableRowSb;
        tableRowSb = new StringBuffer();

        tableRowSb.append("<td valign='middle' nowrap style='font-size:7pt'>");
        tableRowSb.append("<a target=rightframe href='");
        tableRowSb.append( ctx.getPageURL(firstMenu.getMainPageId()) );
        tableRowSb.append("'>");
        tableRowSb.append("<b><font color='#111111'>");
        tableRowSb.append( tabName );
        tableRowSb.append("</font></b>");
        tableRowSb.append("</a>");
        tableRowSb.append("</td>");

        tableRowSb.append("<td valign='middle'>");
        tableRowSb.append( scheme.getSeparatorImgTag(ctx) );
        tableRowSb.append("</td>");        

        tableRowSb.append(cache); 
    }

    navigationTableSb.append(tableRowSb);
    navigationTableSb.append("</tr></table>");

    out.write("\n"
    +"\n"
    +"<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n"
    +"\n"
    +"<script language='JavaScript'>\n"
    +"\n"
    +"var page_bookmark_mylinks_extra = '';\n"
    +"var page_bookmark_mylinks_title = '';\n"
    +"var page_bookmark_mylinks_submenu_id = '';\n"
    +"");
    // For pages with the add flag, the script registers this page with the left frame's
    // LastVisitedModule. It reaches that frame through top.frames[0].frames[0].frames[0] and
    // checks each step for null.
    if(ctx.getPageAddFlag(subMenu)) 
    {
	    String jsStrToAdd = 
            "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) 
            + "\">"
            + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" 
            + ctx.getPageTitle(subMenu)
            + "</td></a>";
        
        
        out.write("\n"
        +"   page_bookmark_mylinks_submenu_id = '");
        out.print(ctx.getPageId(subMenu));
        out.write("';\n"
        +"   var trigoframe = top.frames[0];\n"
        +"    if (trigoframe != null)\n"
        +"    {\n"
        +"        var contentframe = trigoframe.frames[0];\n"
        +"        if (contentframe != null)\n"
        +"        {\n"
        +"           var leftfrm = contentframe.frames[0];\n"
        +"           if (leftfrm != null\n"
        +"               && leftfrm.LastVisitedModule != null\n"
        +"               && leftfrm.LastVisitedModule.instance != null)\n"
        +"           {\n"
        +"               leftfrm.LastVisitedModule.instance.addLink('");
        out.print(subMenu);
        out.write("', '");
        // escapeForJS is needed because the link markup is placed inside a single-quoted
        // JavaScript string argument.
        out.print(common.util.StringUtils.escapeForJS(jsStrToAdd));
        out.write("');\n"
        +"           }\n"
        +"        }\n"
        +"    }\n"
        +"");

    }            

    out.write("\n"
    +"\n"
    +"if (window.parent)\n"
    +"{\n"
    +"    if (window.parent.document.getElementById(\"path_of_active_page\"))\n"
    +"    {\n"
    +"        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
    // The markup built above uses single-quoted attributes because it is placed inside this
    // double-quoted string.
    out.print(navigationTableSb.toString());
    out.write("\";\n"
    +"    }\n"
    +"}\n"
    +"\n"
    +"</script>\n"
    +"\n"
    +"");
    // Hidden fields expose both the numeric page constant and its string page id.
    out.println( "<input type=hidden name=pageId value='" + subMenu + "'>" );
    out.println( "<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>" );
    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu) );
    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));


    // After the warning, validity is reset to true so the denial does not carry over to the
    // session's next page.
    if (!ctx.isValid()) 
    {
        out.println( ctx.getGUIContext().getLook().startParagraph( subMenu, "Warning", -1));
        out.println( "You do not have privilege to access this page.<br>" );// i18n_ok
        out.println( ctx.getGUIContext().getLook().endParagraph());
        ctx.setValid(true);
    } 
    else 
    {
         
        // Localised alert texts are escaped for the JavaScript string literals of the
        // SMARTRENDERER object.
        String jsStrRenderOnlyAlert = ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString();
        String jsStrRenderUpdatedAlert = ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString();
        
        out.write("\n"
        +"\n"
        +"<script>\n"
        +"function smartrenderer()\n"
        +"{\n"
        +"  this.SYNC_FAIL_JS = \"");
        out.print(common.util.StringUtils.escapeForJS(jsStrRenderOnlyAlert));
        out.write("\";\n"
        +"  this.ITEM_MODIFIED_JS = \"");
        out.print(common.util.StringUtils.escapeForJS(jsStrRenderUpdatedAlert));
        out.write("\";\n"
        +"  return this;\n"
        +"}\n"
        +"\n"
        +"var  SMARTRENDERER = smartrenderer();\n"
        +"</script>\n"
        +"");

    

    out.write("\n"
    +"\n"
    +"\n"
    +"");

        common.util.ButtonList bList = new common.util.ButtonList();
        common.selectBeans.BackLink backLink = new common.selectBeans.BackLink(fuzaoHttpRequest);
        // schedule_id is parsed into scheduleHandler; when isScheduleIdValid rejects it, no stop
        // is attempted and the "cannot find schedule" message is shown.
        int scheduleHandler = common.util.Checks.checkScheduleId(fuzaoHttpRequest.getParameter("schedule_id")); 
        // The default message stays if no running entry exists or the first entry's schedule id
        // does not match.
        String msg = ctx.getMessage(ResourceList.SCHEDULER_INFO_CANNOT_FIND_SCHEDULE_IN_RUNNING_SCHEDULES_LIST).toString();

        if(common.util.Checks.isScheduleIdValid(scheduleHandler)) {
            try {         
                // Only the first running entry for the schedule is used.
                RunningInfo[] runningSchedules = com.ibm.ccd.scheduler.common.JobStatus.getRunningBySchId(scheduleHandler);
                if (! (null == runningSchedules || 0 == runningSchedules.length) ) {        
                    RunningInfo scheduleInfo = runningSchedules[0];
                    if(scheduleInfo.getScheduleId() == scheduleHandler) {
                        String currSvc = scheduleInfo.getSvcShortName();
                        int threadIndex = scheduleInfo.getThreadIndex();
                        RemoteValue status = null;
                        // Sends the stop-thread admin command to the service named by the entry's
                        // short name, aimed at its thread index.
                        status = com.ibm.ccd.admin.common.RootAdmin.execCmdOnSvc(
                            currSvc, AdminCmdEnum.STOP_THREAD_ENUM, null, null, threadIndex);
                        // On success the localised stop message is shown; otherwise the service's
                        // own status text is shown as it is.
                        if (status.getStatus()) {                    
                            msg = ctx.getMessage(ResourceList.SCHEDULER_INFO_STOP_SCHEDULE).toString();           
                        } 
                        else {
                            msg = status.getStringStatus();
                        } 
                    }
                } 
            } 
            catch (Throwable e0) { 
                // Any Throwable from the lookup or the command is printed and replaced by the
                // generic stop-error message, so the page still renders.
                e0.printStackTrace();
                msg = ctx.getMessage(ResourceList.SCHEDULER_INFO_ERROR_STOP_SCHEDULE).toString();
            }
        }
        
        else {
            msg = ctx.getMessage(ResourceList.SCHEDULER_INFO_CANNOT_FIND_SCHEDULE).toString(); 
        } 

        // The result message is followed by a single Back button built from the request.
        out.println( UtilBean.showResult(ctx, msg) );
        bList.addButton(ctx, backLink);
        out.write('\n');
        out.print(bList);
        out.write("\n"
        +"\n"
        +"");
        out.write('\n');
        out.write('\n');
        out.write('\n');
        out.write("\n"
        +"\n"
        +"\n"
        +"<!-- start footer -->\n"
        +"\n"
        +"");

    }


    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));


    // Client time is measured from initialTime, which the head scripts set when the page started
    // loading in the browser.
    out.write("\n"
    +"\n"
    +"<script>\n"
    +"if (null != initialTime)\n"
    +"{\n"
    +"  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n"
    +"}\n"
    +"");

    try{
        // Server time is written into sPerformance and recorded per page; a failure here is only
        // printed, so the footer still renders.
        uTimer.stop(); 
        out.println( "sPerformance += \"[Server (ms): " + uTimer.getDiff() + "]\";" );       

        AustinPerformance.update(subMenu, uTimer.getDiff() );
    } catch ( Throwable carryon) {carryon.printStackTrace();}

    out.write("\n"
    +"// alert(sPerformance);\n"
    +"</script>\n"
    +"\n"
    +"");

    out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));

    out.write("       \n"
    +"\n"
    +"</body>\n"
    +"</html>\n"
);

    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write("\n"
    +"\n"
);

    out.write('\n');
    } catch (Throwable eX0) {
        // The default response sends the top window to the static error page. Exceptions that are
        // not AustinException are logged first.
        String exception_handler = "<script language=\"JavaScript\">\n" + "top.document.location.href = \"" +  Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +  "</script>\n";
        try {
            if ( !(eX0 instanceof AustinException) ) {
                common.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", eX0);
            }    
            // Only when exception_visible is "true" and the user is isAustin is the stack trace
            // shown in place of the redirect.
            if( ("true".equals( common.util.Configuration.getValue("exception_visible", "") )) && ctx.isAustin() ) {
                java.io.CharArrayWriter cw = new java.io.CharArrayWriter(1000);
                java.io.PrintWriter pw = new java.io.PrintWriter(cw);
                eX0.printStackTrace(pw);
                exception_handler = UtilBean.showError(ctx, cw.toString()); 
                pw.close();
            }    
        } catch (Throwable eX0a) {} 
        finally {
            out.println(exception_handler);
        }          
    } finally {  // close transaction
        // The page timer is closed before the dump so the dump includes it. The dump runs between
        // useTransaction and commit, so anything it writes through the DB context is committed or
        // rolled back as one unit.
        try {
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();

            ctx.getPerfLog().dump();

            ctx.getDBContext().commit();
        } catch (Throwable ex) {
            // On failure the transaction is rolled back and logged; the DB context is cleaned up
            // in every case.
            ctx.getDBContext().rollback();

            ex.printStackTrace();

            common.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", ex);

        } finally {
            ctx.getDBContext().cleanUp();
        }
        // Pairs with the registerJSP call at the start of the inner try.
        FuzaoThread.unregisterThread();
    }    


    // The forward runs after the finally, so the transaction and cleanup are finished before
    // another page takes over.
    if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) 
    {
         
        StringBuffer forwardParamSb = new StringBuffer("");
        java.util.HashMap forwardParamMap = ctx.getGUIContext().getJSPForwardParams();
        // Parameters are joined in map iteration order, with "?" before the first and "&" before
        // the rest; {a=1, b=2} gives "?a=1&b=2", in whatever order the HashMap returns its
        // entries.
        if ( null != forwardParamMap && forwardParamMap.size() > 0) 
        {
            int paramIndex = 0;
            java.util.Iterator keySetIterator = forwardParamMap.entrySet().iterator();
            while(keySetIterator.hasNext()) 
            {
                java.util.Map.Entry tmpEntry = (java.util.Map.Entry)keySetIterator.next(); 
                String tmpKey = (String)tmpEntry.getKey();
                String tmpValue = (String)tmpEntry.getValue();
                if (paramIndex == 0) 
                {
                    forwardParamSb.append("?" + tmpKey + "=" + tmpValue + "");
                }
                else 
                {
                    forwardParamSb.append("&" + tmpKey + "=" + tmpValue + "");
                }
                paramIndex++;
            }
        }

        // The UTF-8 bytes of the query are reread as ISO8859-1, one character per byte, so "é"
        // becomes two characters.
        String jspForwardUrl = ctx.getGUIContext().getJSPForwardURL() + new String(forwardParamSb.toString().getBytes("UTF-8"),"ISO8859-1");
        // The forward URL is cleared so a later request does not forward again.
        ctx.getGUIContext().setJSPForwardURL(null);

        
        // Clears buffered output so the forward can take place.
        out.clear();
	    pageContext.forward(jspForwardUrl);
	    return;
        
        
    }    

    out.write('\n');
    out.write('\n');
    out.write('\n');
        } catch (Throwable t) {
			// Last-resort handler: it releases any tag handlers, clears whatever output is
			// buffered and passes the Throwable to the page context.
			while (!_jspx_tags.empty())
				((javax.servlet.jsp.tagext.Tag) _jspx_tags.pop())
						.release();
			out = _jspx_out;
			if (out != null && out.getBufferSize() != 0)
				out.clearBuffer();
			if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            // The page context is always released once a factory was obtained, including after a
            // forward or an early return.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }


}
