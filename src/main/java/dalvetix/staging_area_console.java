/*
 * Renders an HTML console that lists the current company's staging areas, with the document-store
 * files under each one. A session-scoped AustinContext is fetched or created first, and a user who
 * is not logged in is forwarded to the login page. Otherwise page access is evaluated, user
 * activity may be logged, and the header (scripts, session-timeout keep-alive, breadcrumb) and the
 * body (staging-area table, button, forms) are written, followed by a timing footer. Once past the
 * login check, any throwable becomes a redirect script to a static error page, and a finally block
 * cleans up the context's DB state and commits the performance log. A forward URL queued in the
 * GUI context is then honoured by a server-side forward.
 */
package dalvetix;

import com.ibm.ccd.connectivity.staging.StagingArea;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenDocStaStagingArea;
import common.gendb.GenDocStaStagingAreaTable;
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
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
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

/**
 * Each request runs through _jspService. The AustinContext held in the session carries security,
 * locale, GUI, DB and performance-log state between requests.
 */
public class staging_area_console extends HttpJspBase
{
    /**
     * Page id used for the access check, menu and title lookups, performance-log keys and activity
     * logging. It is static and not final, so every instance reads the same value.
     */
    static int subMenu = ResourceList.PAGE_OBJ_STAGING_AREA_CONSOLE;
    static final String cvsHeader="$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/connectivity/jsp/staging_area_console.jsp#1 $";
    static final String cvsTagName="$Name:  $";
    /**
     * Guards the one-time call to _jspx_init, checked twice around synchronized(this) in
     * _jspService.
     */
    private static boolean _jspx_inited = false;
    /**
     * Replaces the five HTML-significant characters with entities and turns null into an empty
     * string, e.g. a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. It is applied to names, URLs and
     * paths placed in table cells and href attributes.
     */
    private static String escapeHtml(String s)
    {
        if (s == null) return "";
        // Sized to the input length and grows as entities expand the text.
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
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
     * Empty init hook, called once through the _jspx_inited check.
     */
    public final void _jspx_init() throws JspException {
    }
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;
		JspWriter _jspCharArrayWriter_h = null;
        Stack _jsp_iHandlerStack_h = new Stack();
        try
        {
            // The flag is tested again inside the lock, so two first requests racing here run
            // _jspx_init only once.
            if (!_jspx_inited) {
                synchronized (this) {
                    if (!_jspx_inited) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            // This content type is replaced further down by the one built from
            // Const.CHARSET_VALUE.
            response.setContentType("text/html;charset=ISO-8859-1");
            // The arguments give no error-page URL, a required session, an 8192-byte buffer and
            // autoflush. out.clear() before each forward only works while the output is still
            // inside that buffer.
            pageContext = _jspxFactory.getPageContext(this, request, response,
            			"", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            out.write("<!-- \n-- Acme Software Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Software 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Software\n--> \n\n");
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
            out.write("\n");
            out.write("\n\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n");
            out.write("\n\n\n");
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');

// Three no-cache headers, for HTTP 1.0 and 1.1 clients, make the browser request the page again on
// each visit instead of showing a stored copy.
response.setHeader("Pragma", "no-cache"); //HTTP 1.0
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache"); // HTTP 1.1

            out.write("\n\n");
            out.write("\n\n");
            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
            out.write("\n");
 
common.context.AustinContext ctx = null;
// Locking the session stops two concurrent requests of one session from each creating a context
// and overwriting the other's.
synchronized ( session )
{
	ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
	if (ctx == null) {
		try {
			// The bean is loaded through this class's loader. Both failure branches throw, and the
			// outer catch hands the throwable to handlePageException.
			ctx = (common.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
		} catch (ClassNotFoundException exc) {
			throw new InstantiationException(exc.getMessage());
		} catch (Exception exc) {
			throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
		}
		pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
	}
}
            out.write("\n");
 
FuzaoRequest oTC = new FuzaoRequest( request );
// When trigo_login is present, the context is rebuilt from the request parameters before validity
// is checked.
String strLoginCheck = StringUtils.checkString(oTC.getParameter("trigo_login"), (String) null);
if ((null != strLoginCheck)) { ctx.initializeContextFromRequest(oTC); }

// Login (valid) chck
boolean fIsValid = ((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid();
if (!fIsValid  )
{
	// User not logged in.
	
	String strDestinationURL = null; 
    
    // The return URL is kept only for the secure-invoker page or when a login was attempted. In
    // every other case the stored forward URL is set to null.
    if( subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER 
    	|| (null != strLoginCheck) )
    {
        // Rebuilds the address the user asked for, e.g. URI /x/console and query a=1 give
        // /x/console?a=1.
        strDestinationURL = ((HttpServletRequest)oTC).getRequestURI() + "?" +
                            ((HttpServletRequest)oTC).getQueryString();
    }
    
    ctx.getGUIContext().setJSPForwardURL( strDestinationURL );
            out.write("\n");
 /*finalize :  Prepare for forward */
					out.clear();
                    // Buffered output is cleared so the login page starts on an empty response.
                    // The return leaves before the inner try, so its finally, including
                    // unregisterThread, does not run on this path.
                    pageContext.forward( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "" );

		return;
}
 
try {
	// Registers the page URL for this thread. It is paired with unregisterThread in the inner
	// finally.
	FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
	ctx.getPerfLog().reset();
	// This "Page::" section is ended in the inner finally, just before the log is dumped.
	ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
	// The no-privilege and sign-out pages pass without a permission check. Every other page needs
	// the "<pageId>__view" object action.
	boolean fValid = subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE ||
                     subMenu == ResourceList.PAGE_OBJ_SIGN_OUT    ||
                     ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId
                                                (ctx.getPageId(subMenu) + "__view"));

	// These page ids pass the check whatever the permission result.
	boolean fValidId = subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY ||
	               	 subMenu == ResourceList.PAGE_OBJ_RENDERER ||
	               	 subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP ||
	               	 subMenu == ResourceList.PAGE_OBJ_SIGN_OUT;	// More generic Austin pages..

	fValid = (fValid || fValidId);
	// Denied only when the page is flagged for Austin only and the context's isAustin() is false.
	boolean austinOnlyDenied = ctx.getPageAustinOnlyFlag( subMenu );
	austinOnlyDenied &= (!ctx.isAustin()); // Check dynamic flag

	// indexOf(...) != 0 exempts page ids that begin with HELP_, so help pages are never marked
	// invalid.
	if( (!fValid || austinOnlyDenied) && // Not eligible
	   (ctx.getPageId(subMenu).indexOf("HELP_") != 0) )
	{
		// The body reads this flag: it writes a warning instead of the table and then sets the
		// flag back to true.
		ctx.setValid( false );
	}

	ctx.getGUIContext().setCurrentSubMenu( subMenu );
	// Kept for activity logging, where it is used when ctx.isAustin() is true.
	int companyId = ctx.getCompanyId();

            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("<!-- \n-- Acme Software Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Software 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Software\n--> \n");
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
            out.write("\n\n<!-- i18n_begin by jdoe, 2004-07-19 -->\n");
	
	  out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by jdoe, 2004-07-19 -->\n\n"
	);
	  out.write("\n");
            out.write("\n");
		
		String fontStyle = ""; 		 
		// With GB18030_enabled set to on (default off), a font-family style is inserted into the
		// popup cell of show() below.
		if (Configuration.getValue("GB18030_enabled", "off").equals("on"))
		{
			fontStyle = "style=\"font-family:\u5b8b\u4f53-18030\"";
		}
		
	
	  out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n"
	);
	  // show(obj) writes the selected option's text into a popup and first shows it at zero width
	  // to measure scrollWidth. It then reopens the popup at that width next to the mouse
	  // position.
	  out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by rroe, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
          out.print(fontStyle       );
	  out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
             // Measures server-side time from here until timer.stop() in the footer.
             AustinTimer timer = new AustinTimer();
        
    // The locale parameter is split on underscores into language, country and variant, e.g.
    // zh_TW_#Hant gives zh, TW and #Hant, and zh_CN leaves the variant empty. Tokens after the
    // third are ignored.
    if (null != oTC.getParameter( "locale" ))
    {
		    String locale = oTC.getParameter( "locale" );
		    String sCountry = "";
		    String sVariant = "";
		    String locale_language = "";
		    StringTokenizer st = new StringTokenizer( locale, "_" );
		    //Big5 = "zh_TW_#Hant"
		    //GB2312 = "zh_CN"
		    
		    if (st.hasMoreTokens()) {
		        locale_language = st.nextToken();
		        if (st.hasMoreTokens()) {
		            sCountry = st.nextToken();
		            if (st.hasMoreTokens())
		            {
		                sVariant = st.nextToken();
		            }
		        }
		    }
		    ctx.getLocaleContext().setLocale( new Locale( locale_language, sCountry, sVariant ) );
        
    }
    // Log user activity, if necessary
    ISecurityAuthenticationHandler asc = (ISecurityAuthenticationHandler) ctx.getSecurityContext();
    
	IUserData iud = (IUserData) asc;
    // Bit 0 of the log flag decides logging, e.g. a flag of 3 logs and a flag of 2 does not.
    boolean logMe = (iud.getLogFlag() & 1) == 1;
    
    if (logMe) {
        int userId = iud.getUserId();
        // Austin users are logged against the company selected in the context. Other users are
        // logged against their own company.
        int companyIdForLogging = ( ctx.isAustin() ? companyId : iud.getCompanyId() );
        
        // Inserts one activity row, with the current time, for each page view.
        GenSecLogUseractivityTable.insert( ctx, new GenSecLogUseractivity( userId, companyIdForLogging, subMenu, new java.util.Date() ) );        
        
	}
    
 
	// Reference of local context of the page
	ctx.getLocalContext().setPage( subMenu );
 
// Ended at the close of the header block, where the Body section begins.
ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

	// Allow change of look via URL
	if (null != oTC.getParameter( "display_look" ))
	{
		// Runs before getLook().getStyleSheet() is written below, so a look chosen through the URL
		// already styles this response.
		ctx.getGUIContext().buildLook( oTC.getParameter( "display_look" ) );
	}
            out.write("\n\n<html ");
 if(LocaleUtils.isBidiRegion( ctx.getLocaleContext().getLocale())) { 
            out.write(" dir=\"RTL\" ");

}

            out.write(">\n<head>\n");
            out.write("<title>");
          out.print(Tools.displayTitle( ctx, subMenu )       );
            out.write("</title>\n");
            out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
            out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
          out.print(Const.CHARSET_VALUE       );
	  out.write("\">\n\n");
          out.print(UtilBean.getHeadFont()       );
            out.write("\n");
            out.write("<script src=\"/js/tools.js\"></script>\n\n");
            out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
            out.write('\n');
            out.write('\n');
          out.print(ctx.getGUIContext().getLook().getStyleSheet()       );
            out.write('\n');
            out.write('\n');
          out.print(UtilBean.getAppFont(ctx)       );
            out.write("\n\n");
 
	// Reset session stuff
	int sessionTimeout = StringUtils.checkInt( Configuration.getValue("max_inactive_interval"), 1800);
	int warningInterval = (sessionTimeout / 6);
	long waitInterval = (new Long(((sessionTimeout - warningInterval) * 1000))).longValue();
	
	
	  // After waitInterval ms the script checks the time since the last post. If that reaches
	  // waitInterval, it asks the user and submits reset_session_form to /blank.jsp to keep the
	  // session alive; otherwise it re-arms for the remaining time. The IE4 branch posts through a
	  // hidden iframe, and the other branch through a small popup window.
	  out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
          out.print(waitInterval     );
	  out.write(")\n        {\n            if (window.confirm(\"");
          out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {((warningInterval / 60) + "")}) );
	  out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
          out.print(waitInterval     );
	  out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
          out.print(waitInterval     );
	  out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
          out.print(waitInterval     );
	  out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
          out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {((warningInterval / 60) + "")}) );
	  out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
          out.print(waitInterval     );
	  out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
          out.print(waitInterval     );
	  out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
          out.print(waitInterval     );
	  out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
          out.print(waitInterval     );
	  out.write(");\n    }\n</script>\n\n");
	//END Session stuff
 
            out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
          out.print(UtilBean.getToolbarPos(ctx) );
            out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n");
            out.write("<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n");
            out.write("</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
			
	{
		// Builds the breadcrumb. It starts with the current page's bold name, and each step up the
		// menu tree puts a link to the parent plus a separator in front. The root is named by
		// getName(), e.g. Home, sep, Admin, sep, Console.
		StringBuffer sbLeftHtml = new StringBuffer();
		StringBuffer sbRightHtml = new StringBuffer();
		TopMenu2 mmCurrent = ctx.getMenu(subMenu);
		
		String sWidth = "100%";
		// Color scheme
		IColorScheme ics = ctx.getGUIContext().getColorScheme(mmCurrent.getColorSchemeName());

		sbLeftHtml.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
		sbRightHtml.append("<td valign='middle' nowrap style='font-size:7pt' width='" + sWidth + "'>");
		sbRightHtml.append("<b><font color='#111111'>"
						   + mmCurrent.getMainPageName(ctx) + "</font></b></td>");

		// Prepend a link for each parent menu up to the root
		while (mmCurrent.getParentMenu() != null)
		{
			mmCurrent = mmCurrent.getParentMenu();
			String sName = (null == mmCurrent.getParentMenu())
							   ? mmCurrent.getName()                  // Home
							   : mmCurrent.getMainPageName(ctx);

			// Keeps the trail built so far so it can be appended after the new parent cell, which
			// prepends that cell.
			StringBuffer sbTemp = sbRightHtml;

			sbRightHtml = new StringBuffer();
			sbRightHtml.append("<td valign='middle' nowrap style='font-size:7pt'><a "
							  + "target=rightframe href='"
							  + ctx.getPageURL(mmCurrent.getMainPageId())
							  + "'><b><font color='#111111'>");
			sbRightHtml.append(sName);
			sbRightHtml.append("</font></b></a></td>");
			sbRightHtml.append("<td valign='middle'>"
							   + ics.getSeparatorImgTag(ctx)
							   + "</td>");
			sbRightHtml.append(sbTemp);

		}
		sbLeftHtml.append(sbRightHtml);
		sbLeftHtml.append("</tr></table>");
		
	
	
	  out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 
	// For pages with the add flag, the script walks top.frames[0].frames[0].frames[0]. When
	// LastVisitedModule.instance exists there, it calls addLink with this page's link, and each
	// missing frame or object is skipped.
	if (ctx.getPageAddFlag(subMenu))
	{
		String sBookmarkText = "<a class=popupMenu target=rightframe href=\"" 
					  + ctx.getPageURL(subMenu) 
					  + "\">"
					  + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
					  + ctx.getPageTitle(subMenu)
					  + "</td></a>";
	
	  out.write("\n   page_bookmark_mylinks_submenu_id = '");
          out.print(ctx.getPageId(subMenu));
	  out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
          out.print(subMenu);
	  out.write("', '");
	  // The link HTML goes inside a single-quoted JavaScript string, so it is escaped for JS
	  // first.
	  out.print(StringUtils.escapeForJS(sBookmarkText));
	  out.write("');\n           }\n        }\n    }\n");
 }
	
	  // Copies the breadcrumb table into the parent window's path_of_active_page element, when
	  // that element exists.
	  out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
          out.print(sbLeftHtml.toString());
	  out.write("\";\n    }\n}\n\n</script>\n\n");

		// Hidden fields carrying the numeric page id and its string id.
		out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
		out.println("<input type=hidden name=pageStr value='" 
				    + ctx.getPageId(subMenu) + "'>");
	}// Header
	ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
	ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
 
	// Invalid access shows a warning paragraph in place of the table. The flag is then reset so
	// the next request starts valid.
	if (!ctx.isValid())
	{
		// Warn INVALID_USER

		out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,
								"Warning",
								-1));
		out.println("You do not have privilege to access this page.<br>");
		out.println(ctx.getGUIContext().getLook().endParagraph());
 
		// Prepare for next web transaction, restore ctx.setValid() to TRUE
		ctx.setValid( true );
	}
	else
	{
 
	  // SMARTRENDERER holds two localized messages, escaped for use inside JavaScript strings.
	  out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
          out.print(StringUtils.escapeForJS(ctx.getMessage( ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString() ));
	  out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
          out.print(StringUtils.escapeForJS(ctx.getMessage (ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString() ));
	  out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
 
	  // Puts the path into sel_file_form's hidden field and posts it to the document view page.
	  out.write("\n\n<script language='JavaScript'>\nfunction submit_sel_file_form(sPath)\n{\n    var f = document.sel_file_form;\n    f.docstore_selected_path.value = sPath;\n    f.submit();\n}\n</script>\n\n");

	StringUtils.checkString(oTC.getParameter("doit"), "");
	// The back link points to this console with its title. It is written into both forms below
	// through getIntoForm().
	BackLink bkl = new BackLink(oTC).addNewLink(Tools.getURL(ctx, subMenu),
				   ctx.getMessage(
				   ResourceList.DISTRIBUTION_INFO_STAGING_AREA_CONSOLE).toString()
				   , ""
				   );
	ButtonList btlDisplay = new ButtonList();
	
	// An empty or null result adds no rows, and the table shows the no-staging-area message
	// instead.
	GenDocStaStagingArea[] arrGenDSA = GenDocStaStagingAreaTable.getByCmpId( ctx, ctx.getCompanyId() );
	
	// The array first supplies the two header labels. It is then overwritten with each row's cells
	// before every addRow call.
	String[] sColumn = { ctx.getMessage( ResourceList.GENERAL_INFO_NAME ).toString(),
					     ctx.getMessage( ResourceList.GENERAL_INFO_DOCUMENTS ).toString() };
	// Only the name column can be sorted, and it is the default sort column.
	boolean[] fSortColumn = { true, false };
	TableBean table = new TableBean(oTC, ctx, subMenu, 
							   ctx.getMessage( ResourceList.DISTRIBUTION_INFO_STAGING_AREA_CONSOLE ).toString(), 
							   sColumn.length, sColumn, null, "");
	table.setMsgIfEmpty(ctx.getMessage( ResourceList.DISTRIBUTION_INFO_NO_STAGING_AREA_FOUND ).toString());
	table.setSortColumns(fSortColumn);
	table.setConfigurable( true );
	table.setDefaultSortColumn( 0 );
	if (null != arrGenDSA
		&&
		0 != arrGenDSA.length )
	{
		for (int i=0; i<arrGenDSA.length; i++)
		{
			String sName = arrGenDSA[i].getName();
			// The staging area's name gives its document-store path, and getSubTree lists the
			// paths stored below it.
			StagingArea sa = new StagingArea(ctx, sName);
			String sPath = sa.getDocStorePath();
		
			String arrThisTree[] = ctx.getDocStoreMgr().getSubTree(sPath);
			if (null != arrThisTree
				&&
				0 != arrThisTree.length)
			{
				// The name links to the document-store browser with the path URL-encoded, e.g. /a
				// b becomes %2Fa+b. The one-argument URLEncoder.encode uses the platform default
				// encoding.
				sColumn[0] = new StringBuffer().append("<a href='").append(ctx.getPageURL( ResourceList.PAGE_OBJ_ADM_BROWSE_DOCSTORE ))
					.append("?docstore_selected_path=").append(URLEncoder.encode(sPath )).append("'>").append(escapeHtml(sName)).append("</a>").toString();
				// One list item per file: a link to the document URL in a new window, and an icon
				// that opens the file's details through submit_sel_file_form.
				StringBuffer sbNodeDetails = new StringBuffer(5000);
				String sUrl;
				for (int z=0; z<arrThisTree.length; z++)
				{
					String sPathThis = arrThisTree[z];					
					sUrl = Tools.getDocURL( ctx, sPathThis );
					sbNodeDetails.append(new StringBuffer().append("<li><a href='").append(escapeHtml(sUrl)).append("' target=_new>").append(escapeHtml(StringUtils.getNameFromPath( sPathThis ))).append("</a>\n").toString());
 					// The path is escaped for JavaScript first and for HTML second, because the JS
 					// string sits inside an HTML onclick attribute.
 					sbNodeDetails.append(new StringBuffer().append("<a href='' onclick='submit_sel_file_form(\"").append(escapeHtml(StringUtils.escapeForJS(sPathThis))).append("\"); return false;'><img align=absmiddle src='").append(ctx.getImageSrc( ResourceList.SPECS_IMAGE_SPEC_NODE_DETAILS )).append("' border=0  width=20 height=25></a>").toString());
					sbNodeDetails.append("</li>");
				}
				sColumn[1] = sbNodeDetails.toString();
			}
			else
			{
				// Staging areas with no files show the plain escaped name and a no-files message.
				sColumn[0] = escapeHtml(sName);
				sColumn[1] = ctx.getMessage( ResourceList.DISTRIBUTION_INFO_NO_FILES_AVAILABLE ).toString();
			}
						
			table.addRow(sColumn);
		}
	}
	
 
                out.write(table.displayTable());
 
	// The button submits the new_sa form, which posts to the staging-area create page.
	btlDisplay.addButton(UtilBean.getSubmitButton(ctx, ctx.getMap(ResourceList.WORKFLOW_MAP_NEW_STAGING_AREA), "new_sa", true));
 
	  out.write("\n<p>\n\n");
          out.println(ctx.getGUIContext().getLook().getScroller(subMenu, btlDisplay) );
	  out.write("\n\n");
          out.print(btlDisplay        );
	  out.write('\n');
          out.print(TableBean.displayForm(ctx, oTC, subMenu)        );
	  out.write("\n\n<form method=\"post\" name=\"new_sa\" action=\"");
          out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_STAGING_AREA_CREATE));
	  out.write("\" onsubmit='return true;'>\n");
          out.print(bkl.getIntoForm());
	  out.write("\n</form>\n\n<form method=post name=sel_file_form action='");
          out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_VIEW_DOCUMENT));
	  out.write("' onsubmit='return true'>\n<input type=hidden name=docstore_selected_path>\n");
          out.print(bkl.getIntoForm());
	  out.write("\n</form>\n\n");
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write("\n\n\n<!-- start footer -->\n\n");
	}
ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
 
	  // Client time is the milliseconds from initialTime, set in the page head, to this point in
	  // rendering.
	  out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
	
	  // Errors from stopping or recording the timer are printed and swallowed, so the footer and
	  // closing tags are still written.
	  try
	  {
	   	timer.stop();
	
	  out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
	
           // store performance data
	  AustinPerformance.update( subMenu, timer.getDiff() );
      }
	  catch (Throwable t) //Must ALWAYS run
	  {
		t.printStackTrace();
	  }
	
	  out.write("\n// alert(sPerformance);\n</script>\n\n");
          out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));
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
            out.write("\n");
 
		}			
		catch (Throwable t) // Catch-all error detector and clean up.
		{
			// The default error output is a script that sends the top window to the static error
			// page.
			String sRedirectToStaticError =
				new StringBuffer().append("<script language=\"JavaScript\">\n")
				.append("top.document.location.href = \"")
				.append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR))
				.append("\"\n").append("</script>\n").toString();
			String sError = sRedirectToStaticError;

			try
			{
				// Austin exceptions are not logged here. Every other throwable goes to the
				// jsp.footer logger.
				if (!(t instanceof AustinException))
				{
					Logger log = Logger.getLogger("jsp.footer");
					log.error("Not an AustinException", t);
				}

				String sExcn = Configuration.getValue("exception_visible", "");
				// The stack trace replaces the redirect only when exception_visible is "true" and
				// ctx.isAustin() is true.
				if ("true".equals(sExcn) && (ctx.isAustin()))
				{
					CharArrayWriter newBuff = new CharArrayWriter(1000);
					PrintWriter errFile = new PrintWriter(newBuff);

					t.printStackTrace(errFile);

					sError = UtilBean.showError(ctx, newBuff.toString());

					errFile.close();
				}
			}
			catch (Throwable t2) // If we get errors here, we're hosed..
			{
			}
			finally
			{
				// In finally, so the redirect or the error text is printed even when building the
				// trace fails.
				out.println(sError);
			}
		}
		finally
		{
			try
			{
				// Cleanup runs before and after the transaction that dumps and commits the
				// performance log, which closes the Page section opened at the start. A failure
				// rolls that transaction back and is logged.
				ctx.getDBContext().cleanUp();
				ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
				ctx.getDBContext().useTransaction();
				ctx.getPerfLog().dump();
				ctx.getDBContext().commit();
			}
			catch (Throwable t)
			{
				ctx.getDBContext().rollback();
				t.printStackTrace();
				Logger logPerf = Logger.getLogger("jsp.footer");
				logPerf.error("Performance: rollback", t);
			}
			finally
			{
				ctx.getDBContext().cleanUp();
			}
			// Paired with registerJSP at the start of the inner try.
			FuzaoThread.unregisterThread();
		}
	
	// Support for forward in Austin
		if ( null != ctx &&
			 null != ctx.getGUIContext() &&
		     ctx.getGUIContext().isJSPForwardSet()		    )
		{
		    StringBuffer sbForward = new StringBuffer("");
                    	    
            HashMap oParamsHashMap = ctx.getGUIContext().getJSPForwardParams();            
			if ( null != oParamsHashMap &&
			     oParamsHashMap.size() > 0							)
			{
				// The first parameter gets "?" and the rest get "&", e.g. a=1 and b=2 give
				// ?a=1&b=2 in HashMap iteration order.
				int i = 0;
				for( Iterator iterParams = oParamsHashMap.entrySet().iterator();
				     iterParams.hasNext(); )
				{
					Map.Entry entry = (Map.Entry)iterParams.next();
					String sParamKey = (String)entry.getKey();
					String sParamValue = (String)entry.getValue();
					if( 0 == i )
					{					
						sbForward.append(new StringBuffer().append("?").append(sParamKey).append("=").append(sParamValue).append("").toString());						
					}
					else
					{
						sbForward.append(new StringBuffer().append("&").append(sParamKey).append("=").append(sParamValue).append("").toString());
					}
					i++;
				}
							
			}		    

			
			StringBuffer sbForwardURL = new StringBuffer().append( ctx.getGUIContext().getJSPForwardURL() );
					
			// Extra parameters added for trigo page
			String sExtraParams = new String( sbForward.toString().getBytes("UTF-8"), "ISO8859-1" );
			sbForwardURL.append( sExtraParams );


			// set to null to stop further forwarding
			ctx.getGUIContext().setJSPForwardURL(null);
			out.clear();
			pageContext.forward( sbForwardURL.toString() );
			return;
		}
	
	
 
            out.write("\n");
            out.write('\n');
            out.write('\n');
	} catch( Throwable exc) {
		// Discards any buffered partial page before handlePageException writes its error response.
		if (out != null && out.getBufferSize() != 0)
			out.clearBuffer();
		if (pageContext != null)
			pageContext.handlePageException(exc);
	} finally {
	   // Releases any tag handlers left on the stack, then returns the page context to the
	   // factory.
	   while (!_jsp_iHandlerStack_h.empty()) {
            ( (Tag) _jsp_iHandlerStack_h.pop() ).release();
        }
		if (_jspxFactory != null) 
			_jspxFactory.releasePageContext(pageContext);
    }
    }
}
