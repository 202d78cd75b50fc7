/*
 * Serves a page for viewing, creating, changing and deleting one distribution record, and writes
 * the HTML and inline script for it to the response. A session-scoped AustinContext holds login,
 * locale, GUI, performance and database state across requests. It is created once per session,
 * checked for a valid login, and then used throughout the page. The header comes first: title,
 * styles, the session-timeout script and the breadcrumb path. If access holds, request parameters
 * then load, commit or delete the Distribution kept in the session basket, and select beans render
 * it. A finally sequence closes performance logging and commits or rolls back the database
 * context, and only then is a pending forward URL on the GUI context followed.
 */
package dalvetix;

import com.ibm.ccd.connectivity.common.Distribution;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.ScriptBean;
import common.context.AustinContext;
import common.enum_.gen.LocModeEnum;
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
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
import common.selectBeans.ISelectBean;
import common.selectBeans.SelectBeanManager;
import common.selectBeans.SelectDistributionDetails;
import common.selectBeans.SelectDistributionName;
import common.selectBeans.SelectDistributionType;
import common.selectBeans.SelectScript;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.PersistUtils;
import common.util.SessionBeanBasket;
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

public class distribution extends HttpJspBase
{    
    /**
     * Called through the guard at the start of _jspService before the first request is served; it
     * does nothing here.
     */
    public final void _jspx_init() throws JspException {
    }

    /**
     * Page identifier passed to nearly every context call: page URL, title, menu, privilege check
     * and audit record. Changing it changes which menu, access rights and URLs this page uses.
     */
    static int	subMenu = ResourceList.PAGE_OBJ_DISTRIBUTION;

    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/connectivity/jsp/distribution.jsp#1 $";
    static final String cvsTagName = "$Name:  $";

    /**
     * Request parameter that carries the "|"-separated list of distribution type database names;
     * the same name is used to save the value through PersistUtils.
     */
    static String DIST_TYPES_PARAM_NAME = "dist_types";

    /**
     * Flag for the double-checked initialization in _jspService; being static, it is shared by all
     * instances of this class.
     */
    private static boolean _jspx_inited = false;
    
    /**
     * Handles one request from setup through login check, header, body, database cleanup and a
     * possible forward. Any Throwable that escapes the inner handling is passed to the page
     * context's exception handler after the output buffer is cleared.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException{
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;
        Stack _jspx_TagStack = new Stack();
        try {
            // The flag is tested once without the lock, so later requests skip synchronization. It
            // is tested again inside the lock, so two simultaneous first requests call _jspx_init
            // only once.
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
            // The page context has session support, an 8192-character buffer and auto-flush; the
            // buffer is what lets out.clear() discard output before the forwards below.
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
  out.write("\n");
  out.write("\n");
  out.write("\n");
  out.write("\n\n");
  out.write("\n");
  out.write("\n\n");
  out.write("\n\n");
  out.write("\n\n");
  out.write("\n");
  out.write("\n\n");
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
  // These headers ask browsers and proxies not to cache the page, so every visit reruns the access
  // checks and reloads the distribution state.
  response.setHeader( "Pragma", "no-cache" );  response.setHeader( "Expires", "-1" );  response.setHeader( "Cache-Control", "no-cache" );
  out.write("\n\n");
  out.write("\n\n");
  // Replaces the content type set earlier with the configured character set; it runs before any
  // body output can have been flushed.
  response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
  out.write("\n");
   // Looks up the session's "ctx" context and creates it on first use. Locking on the session
   // makes parallel requests of one session share a single instance rather than each storing its
   // own.
   AustinContext austin; synchronized( session ) {    austin= (common.context.AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE); if( austin == null ){ try { austin = (common.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext"); } catch (ClassNotFoundException exc) {			throw new InstantiationException(exc.getMessage());		} catch (Exception exc) {			throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);		}          pageContext.setAttribute("ctx", austin, PageContext.SESSION_SCOPE);  } }
  out.write("\n");

		// Every parameter below is read through this wrapper rather than the raw request.
		FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
		
		// A login request carries the data needed to initialize the context.
		String trigo_login = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);
		
		// Only a login request re-initializes the context from the request; ordinary requests
		// reuse the session's existing state.
		if( null != trigo_login )
		{
			austin.initializeContextFromRequest(fuzaoRequest);
		}
		
		// Users without a valid login are forwarded to the login page. The return skips everything
		// else, including the try/finally that does database cleanup and thread unregistering,
		// which have not started yet.
		if (!((ISecurityAuthenticationHandler)austin.getSecurityContext()).isValid())
		{
			// Only redirect the user if a login was requested or if the page is secure.  Otherwise, just send them to the
			// login screen without redirecting.
			String redirect_url = null;
			if( subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigo_login )
			{
				// Rebuilds this request's address so the login page can send the user back here
				// after signing in.
				redirect_url = fuzaoRequest.getRequestURI() + "?" + fuzaoRequest.getQueryString();
			}
			
			austin.getGUIContext().setJSPForwardURL( redirect_url );
			
			out.write("\n");
			// Discards what was buffered so far, because a forward needs an uncommitted response.
			out.clear();
			pageContext.forward(Tools.getURL(austin, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
			return;
		}
		
	try{
		// Registers the page for the current thread; the outer finally calls unregisterThread to
		// undo it.
		FuzaoThread.registerJSP(austin.getPageURL(subMenu));
		
		// Resets per-request timing. This begin("Page::...") is matched by the end call in the
		// outer finally, so both must keep the same label.
		austin.getPerfLog().reset();
		austin.getPerfLog().begin("Page::" + austin.getPageURL(subMenu));
		
		// User has got through the login process without having the correct privileges.
		boolean	denyAccess = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) && 
								 (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) && 
								 !((ISecurityAccessHandler)austin.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(austin.getPageId(subMenu) + "__view")) &&
								 (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
								 (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
								 (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
								 (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT); 
		
		// restrictAccess only matters for pages flagged as limited to isAustin users; for those,
		// any other user is restricted.
		boolean austin_only_var = austin.getPageAustinOnlyFlag(subMenu);
		
		boolean restrictAccess = (austin_only_var && !austin.isAustin());
		
		// Pages whose id starts with "HELP_" (indexOf returns 0) stay open. Any other violation
		// marks the context invalid, and the body section below turns that into a warning instead
		// of content.
		if (/** required access violated? */
			((denyAccess || restrictAccess) &&
			 /** but was accesing help page which is open for everyone? */
			 austin.getPageId(subMenu).indexOf("HELP_") != 0)
		   )
		{
			// User has not logon on a sensible way, reset his context
			austin.setValid(false);
		}
		
		// set active subMenu
		austin.getGUIContext().setCurrentSubMenu(subMenu);
		
		// Store company ID already, because it is used for the audit logging
		int company_id = austin.getCompanyId();
		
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
		out.write("\n\n<!-- i18n_begin by jdoe, 2004-07-19 -->\n");
		out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by jdoe, 2004-07-19 -->\n\n");
		out.write("\n");
		out.write("\n");

	String fontStyle = "";
	
	// When the GB18030_enabled setting is "on", the popup cell built in show() gets an extra
	// font-family style; otherwise the inserted attribute is empty.
	if(Configuration.getValue("GB18030_enabled", "off").equals("on"))
	{
		fontStyle = "style=\"font-family:\u5b8b\u4f53-18030\"";
	}
	
	out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
	out.write("\n<script language=\"JavaScript\">\n");
	out.write("    var pagectx = new Object();\n");
	out.write("    // i18n_begin by rroe, 2004-07-12\n");
	out.write("    var oPopup = window.createPopup();\n");
	out.write("function show(obj)\n");
	out.write("{   \n");
	out.write("    \n");
	out.write("    var display='<table><tr><td nowrap ");
  out.print(fontStyle);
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
	out.write("</script>\n\n");
	// This second assignment overwrites the first, so the client time reported in the footer is
	// measured from here.
	out.write("\n<script>var initialTime = (new Date()).valueOf();</script>\n");

	// Starts the server-side timer. It is stopped in the footer, so it covers header and body
	// rendering but not the database cleanup in the outer finally.
	AustinTimer	at = new AustinTimer();

    // -----------------------------------
    // Handle locale url parameter		
    // -----------------------------------
    if (null != fuzaoRequest.getParameter("locale"))
    {
        // The locale text is split on "_" into language, country and variant, so "en_US" gives
        // "en", "US" and an empty variant. StringTokenizer skips empty tokens, so "_US" gives
        // language "US".
        String locale_s = fuzaoRequest.getParameter("locale");
        
        String	sLanguage = "";
        String	sCountry  = "";
        String	sVariant  = "";
        StringTokenizer st = new StringTokenizer(locale_s, "_");
        if (st.hasMoreTokens())
        {
            sLanguage = st.nextToken();
            if (st.hasMoreTokens())
            {
                sCountry  = st.nextToken();
                if (st.hasMoreTokens())
                {
                    sVariant = st.nextToken();
                }
            }
        }
        
        // The locale is stored in the session's locale context, so it also applies to later
        // requests in the session.
        austin.getLocaleContext().setLocale(new Locale(sLanguage, sCountry, sVariant));
    }

    // Do some audit logging
	if ((1 & ((IUserData)austin.getSecurityContext()).getLogFlag()) == 1)
    {
    	// Audit logging runs only when bit 1 of the user's log flag is set: a flag of 3 logs, a
    	// flag of 2 does not.
    	GenSecLogUseractivity activity;
    	int user_id = ((IUserData)austin.getSecurityContext()).getUserId();
    	int op_company_id;
    	// isAustin users are logged against the context company id captured above; other users are
    	// logged against the company stored in their user data.
    	if (austin.isAustin())
    	{
    		op_company_id = company_id;
    	}
    	else
    	{
    		op_company_id = ((IUserData)austin.getSecurityContext()).getCompanyId();
    	}
		activity = new GenSecLogUseractivity( user_id, op_company_id, subMenu, new Date() );
		// Inserts one activity row per page view, stamped with this page's id and the current
		// time.
		GenSecLogUseractivityTable.insert(austin, activity );
	}
	
	austin.getLocalContext().setPage(subMenu);
	
    // Build the application look from a URL parameter if specified && needed
    String display_look = fuzaoRequest.getParameter("display_look");
    
    austin.getPerfLog().begin("Page::Header::" + austin.getPageURL(subMenu));

    // A display_look parameter rebuilds the look before the style sheet, paragraphs and bottom row
    // below are taken from it.
    if (null != display_look)
    {
    	austin.getGUIContext().buildLook(display_look);
    }
    
	out.write("\n\n<html ");
// Locales in a bidi region get a right-to-left document direction.
if(LocaleUtils.isBidiRegion(austin.getLocaleContext().getLocale()))
{	
    out.write(" dir=\"RTL\" ");
}
    out.write(">\n");
	out.write("<head>\n");
	out.write("<title>");
  out.print(Tools.displayTitle(austin, subMenu));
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
	out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n");
	out.write("<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n");
	out.write("<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n");
	out.write("\n");
	out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n");
	out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n");
	out.write("\n");
	out.write("<script>\n");
	out.write("function nyi() { alert('not yet implemented');}\n");
	out.write("Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n");
	out.write("//Menu.prototype.mouseHoverDisabled = true;\n");
	out.write("Menu.prototype.showTimeout = 250;\n");
	out.write("Menu.prototype.closeTimeout = 250;\n");
	out.write("</script>\n");
	out.write("\n\n");
	out.write("\n\n");
  out.print(austin.getGUIContext().getLook().getStyleSheet());
	out.write("\n\n");
  out.print(UtilBean.getAppFont(austin));
	out.write("\n\n");

// In IE4, we have to have a page being posted over a given interval to
// prevent the session from timiing out.  Code the timeout value into
// this page.  Javascript will pick up the value and decide whether to
// do something about it.  
String trigoSessionDbTimeout = Configuration.getValue("max_inactive_interval");
// Session timeout in seconds from configuration; it falls back to 1800 when the value is missing
// or not an integer.
int dbTimeout = StringUtils.checkInt(trigoSessionDbTimeout, 1800);
// Warn one sixth of the timeout before the session expires.
int warningTime = dbTimeout / 6;

	out.write("\n<script language=\"JavaScript\">\n\n\n");
	out.write("    setLastPostTime();\n");
	out.write("    function resetTrigoSessionIE4()\n");
	out.write("    {\n");
	out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
	out.write("        if (timeSinceLastPost >= ");
  // The check fires after dbTimeout minus warningTime seconds, in milliseconds. With the default
  // 1800, warningTime is 300 and the delay is 1,500,000 ms.
  out.print((dbTimeout - warningTime) * 1000);
	out.write(")\n");
	out.write("        {\n");
	out.write("            if (window.confirm(\"");
  // warningTime/60 puts whole minutes into the message, which is 5 for the default. Integer
  // division drops any remainder, so 359 seconds would also show 5.
  out.print(austin.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {((warningTime/60) + "" ) }));
	out.write("\"))\n");
	out.write("            {\n");
	out.write("                var f = document.reset_session_form;\n");
	out.write("                f.submit();\n");
	out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print((dbTimeout - warningTime) * 1000);
	out.write(");\n");
	out.write("            }\n");
	out.write("        }\n");
	out.write("        else\n");
	out.write("        {\n");
	out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print((dbTimeout - warningTime) * 1000);
	// Rescheduling subtracts the time already passed since the last post, so the next check lands
	// when the full interval since that post is over.
	out.write("-timeSinceLastPost);\n");
	out.write("        }\n");
	out.write("    }\n\n");
	out.write("    function resetTrigoSessionPopup(a) {\n");
	out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
	out.write("        if (timeSinceLastPost >= ");
  out.print((dbTimeout - warningTime) * 1000);
	out.write(")\n");
	out.write("        {\n");
	out.write("            h = 100;\n");
	out.write("            w = 100;\n");
	out.write("            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n");
	out.write("            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n");
	out.write("            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n");
	out.write("                \n");
	// Non-IE4 browsers get a small centered popup that asks the question, submits its own reset
	// form if confirmed, and then closes.
	out.write("            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n");
	out.write("            reset_session_window.document.writeln('<html><body>');\n");
	out.write("            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n");
	out.write("            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n");
	out.write("            reset_session_window.document.writeln('    if (window.confirm(\"");
  out.print(austin.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {((warningTime/60) + "" ) }));
	out.write("\"))');\n");
	out.write("            reset_session_window.document.writeln('    {');\n");
	out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
	out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print((dbTimeout - warningTime) * 1000);
	out.write(");');\n");
	out.write("            reset_session_window.document.writeln('    }');\n");
	out.write("            reset_session_window.document.writeln('<\\/script>');\n");
	out.write("            reset_session_window.document.writeln('</body></html>');\n");
	out.write("            reset_session_window.close();\n");
	out.write("        }\n");
	out.write("        else\n");
	out.write("        {\n");
	out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print((dbTimeout - warningTime) * 1000);
	out.write("-timeSinceLastPost);\n");
	out.write("        }\n");
	out.write("    }\n\n");
	// IE4 posts the reset form into a hidden zero-size iframe instead of opening a popup.
	out.write("    if (IE4)\n");
	out.write("    {\n");
	out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
	out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
	out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
	out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print((dbTimeout - warningTime) * 1000);
	out.write(");\n");
	out.write("    }\n");
	out.write("    else\n");
	out.write("    {\n");
	out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print((dbTimeout - warningTime) * 1000);
	out.write(");\n");
	out.write("    }\n");
	out.write("</script>\n\n");
	out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
  out.print(UtilBean.getToolbarPos(austin));
	out.write("\n\n");
	out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n");
	out.write("<style type=\"text/css\">\n");
	out.write(".coolButton\t{width: 20; height: 20; margin: 1px;}\n");
	out.write("</style>\n\n");
	out.write("</head>\n\n");
	out.write("<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
	// The breadcrumb row starts with the current page's name as its last cell; each parent menu is
	// then placed in front of it.
	StringBuffer sbPathTable = new StringBuffer();
sbPathTable.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
StringBuffer sbPath = new StringBuffer();
TopMenu2 menu = austin.getMenu(subMenu);
IColorScheme cs = austin.getGUIContext().getColorScheme(menu.getColorSchemeName());

sbPath.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>"); 

// p_m_n == parent_menu_name
sbPath.append("<b><font color='#111111'>");
sbPath.append(menu.getMainPageName(austin));
sbPath.append("</font></b></td>");

// Each pass puts the parent's link and a separator in front of the path so far, so the row reads
// from the root. For menus A > B > C it ends as A, sep, B, sep, C; only the topmost menu, which
// has no parent, shows getName, and the others show getMainPageName.
while (menu.getParentMenu() != null)
{
	menu = menu.getParentMenu();
	
	String p_m_n = (null == menu.getParentMenu() ? menu.getName() : menu.getMainPageName(austin));
	// Keeps the path built so far so the new parent cell can be written ahead of it.
	StringBuffer sbTmpPath = sbPath;
	sbPath = new StringBuffer();
	
	sbPath.append("<td valign='middle' nowrap style='font-size:7pt'>");
	sbPath.append("<a target=rightframe href='");
	sbPath.append(austin.getPageURL(menu.getMainPageId()));
	sbPath.append("'>");
	sbPath.append("<b><font color='#111111'>");
	sbPath.append(p_m_n);
	sbPath.append("</font></b></a></td>");
	
	sbPath.append("<td valign='middle'>").append(cs.getSeparatorImgTag(austin)).append("</td>");
	sbPath.append(sbTmpPath);
}
sbPathTable.append(sbPath);
sbPathTable.append("</tr></table>");
	out.write("\n\n");
	out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n");
	out.write("\n");
	out.write("<script language='JavaScript'>\n");
	out.write("\n");
	out.write("var page_bookmark_mylinks_extra = '';\n");
	out.write("var page_bookmark_mylinks_title = '';\n");
	out.write("var page_bookmark_mylinks_submenu_id = '';\n");

	// Pages with the add flag push a link to themselves into the left frame's last-visited module.
	// Each frame in the chain is null-checked, so the script does nothing outside that frame
	// layout.
	if (austin.getPageAddFlag(subMenu))
	{
		String pageTarget = "rightframe";

		String url = austin.getPageURL(subMenu);
		String page_title = austin.getPageTitle(subMenu);
		String page_bookmark_mylinks_extra = "<a class=popupMenu target="+pageTarget+" href=\"" + url + "\">"+
			"<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" " +
			"onMouseOut=this.style.backgroundColor=\"\">"+
			page_title+"</td></a>";

		// Append the mylinks entry to the list in the left frame directly.
		out.write("\n");
		out.write("   page_bookmark_mylinks_submenu_id = '");
  out.print(austin.getPageId(subMenu));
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
  out.print(subMenu);
	out.write("', '");
  // The anchor markup is escaped for a JavaScript string because it is written inside single
  // quotes.
  out.print(StringUtils.escapeForJS(page_bookmark_mylinks_extra));
	out.write("');\n");
		out.write("           }\n");
		out.write("        }\n");
		out.write("    }\n");
	}
	out.write("\n\n");
	out.write("if (window.parent)\n");
	out.write("{\n");
	out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
	out.write("    {\n");
	out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
  // Copies the breadcrumb HTML into the parent window's path_of_active_page element when that
  // element exists.
  out.print(sbPathTable.toString());
	out.write("\";\n");
	out.write("    }\n");
	out.write("}\n\n");
	out.write("</script>\n\n");
	String pageId = "pageId";
	// Two hidden fields carry the numeric page id ("pageId") and the string page id ("pageStr").
	out.println("<input type=hidden name=" + pageId + " value='" + (subMenu) + "'>");
	pageId = "pageStr";
	String pageName = austin.getPageId(subMenu);
	out.println("<input type=hidden name=" + pageId + " value='" + pageName + "'>");

    austin.getPerfLog().end("Page::Header::" + austin.getPageURL(subMenu));
	
    austin.getPerfLog().begin("Page::Body::" + austin.getPageURL(subMenu));
	
	// An invalid context here means an access check above failed. Only a warning is shown, and the
	// whole distribution body is skipped.
	if (!austin.isValid())
	{
		// privilege failure 
		
		out.println(austin.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
		out.println ("You do not have privilege to access this page.<br>");
		// Validity is restored right after the warning, so the session keeps working on other
		// pages while this request still shows no content.
		out.println(austin.getGUIContext().getLook().endParagraph());
		
		// make it usable used later, but still block here
		austin.setValid(true);
	}
	else
	{	
		out.write("\n\n");
		out.write("<script>\n");
		out.write("function smartrenderer()\n");
		out.write("{\n");
		// Translated messages are escaped for JavaScript so quotes in the text cannot end the
		// string literal early.
		out.write("  this.SYNC_FAIL_JS = \"");
  out.print(StringUtils.escapeForJS(austin.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
	out.write("\";\n");
		out.write("  this.ITEM_MODIFIED_JS = \"");
  out.print(StringUtils.escapeForJS(austin.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
	out.write("\";\n");
		out.write("  return this;\n");
		out.write("}\n\n");
		out.write("var  SMARTRENDERER = smartrenderer();\n");
		out.write("</script>\n");
		out.write("\n\n\n");
// The distribution object lives in the session basket and persists between requests. That is why
// the id and sequence checks below decide whether to reset it, reload it or keep it.
Distribution dist = SessionBeanBasket.getDistribution(austin);
dist.setCompanyId(austin.getCompanyId());
// Script bean from the session basket; it is used only by the script select bean built below.
ScriptBean scriptBean = SessionBeanBasket.getScriptBean(austin, 17);

	int    sequence = -1; 
	
	// Absent parameters get defaults: sequence_s and do_s become "-1", and dist_types becomes "".
	int selected_distribution_id = Checks.checkDistId(fuzaoRequest.getParameter("selected_distribution_id"));
	String sequence_s = StringUtils.checkString(fuzaoRequest.getParameter("sequence"), "-1");
	String do_s = StringUtils.checkString(fuzaoRequest.getParameter("doit"), "-1");
	// dist_types is read through PersistUtils and then saved back under the same name.
	String dist_types = StringUtils.checkString(PersistUtils.getParameter(fuzaoRequest, austin, null, DIST_TYPES_PARAM_NAME), "");

	PersistUtils.saveParameter(austin, null, DIST_TYPES_PARAM_NAME, dist_types);

    LocModeEnum[] modesArr = null;
	// Splits "X|Y" into a two-element LocModeEnum array, one entry per token in order. An empty
	// string leaves modesArr null, which selects the type bean's default constructor.
	if ( !dist_types.equals("") )
	{
        StringTokenizer st = new StringTokenizer(dist_types,"|");
        modesArr = new LocModeEnum[st.countTokens()];
        int i = 0;
        while ( st.hasMoreTokens() )
        {
            modesArr[i] = (LocModeEnum)LocModeEnum.getEnumFromDbName(st.nextToken());
            i++;
        }
	}
	
    // With no valid id, the session distribution is cleared only when sequence is "-1"; any other
    // sequence keeps it. With a valid id, sequence "2" or "3" reloads it from the database, and
    // any other sequence keeps the session copy.
    if (!Checks.isDistIdValid(selected_distribution_id) ) 
    {
        if (sequence_s.equals("-1"))
		{
		     dist.invalidate();
		}   
	} 
    else
    {
		//validate & initialize dist if sequence "2" or "3".
	  	if(sequence_s.equals("2") || sequence_s.equals("3"))
	    {
	      // Clearing before set keeps fields of the previously shown distribution from surviving
	      // the reload.
	      dist.invalidate();
	      dist.set(Distribution.getById(austin, selected_distribution_id));
	    }
	}

    // building select beans
    BackLink backlink = new BackLink(fuzaoRequest);
	// All select beans receive the same dist object, so values read by one bean are what the
	// others render.
	SelectDistributionName	sn =
				new SelectDistributionName(austin, dist, austin.getMessage(ResourceList.DISTRIBUTION_INFO_DISTRIBUTION_NAME).toString());
    // When distribution types were given, the type bean gets only those modes.
    SelectDistributionType      sdt =
        (null == modesArr ? new SelectDistributionType(austin, dist) : new SelectDistributionType(austin, dist, modesArr));
    SelectDistributionDetails	sd = new SelectDistributionDetails(austin, dist, subMenu, backlink);
    SelectScript			ss = new SelectScript(austin, scriptBean, 1);
	
	// On "commit", the details bean first reads the request into dist, and then dist is written to
	// the database. An AustinException is shown as an error message, and rendering continues.
	if ( do_s.equals("commit") )
	{
        try{
            sd.doSelect(fuzaoRequest);
            dist.commitToDb(austin);
    		out.println(UtilBean.showResult(austin,austin.getMessage(ResourceList.DISTRIBUTION_INFO_COMMIT_SUCCESSFUL).toString()));
    		Object o=null;
		}
		catch (AustinException e) 
		{
			out.println(UtilBean.showError(austin, 
										   austin.getMessage(ResourceList.DISTRIBUTION_ERROR_FAILED_ADD_DISTRIBUTION).toString()));
		}
	}
	else if ( do_s.equals("delete") )
    {
		// Deletes by the requested id and clears the session copy, so the page then renders an
		// empty distribution.
		Distribution.deleteById(austin, selected_distribution_id);
		dist.invalidate();
	}

	// hideBean below refers to beans by number, so the order of this array matters.
	ISelectBean	beans[] = new ISelectBean[] { sn, sdt, sd, ss }; 
	
	SelectBeanManager selectManager =
		new SelectBeanManager( austin,
							   fuzaoRequest,
							   subMenu,
							   " " + austin.getMessage(ResourceList.DISTRIBUTION_INFO_DISTRIBUTION).toString(),
							   "",
							   false /* editable */,
							   beans );

	if (sequence > 0)
	{
    	selectManager.setSequence(sequence);
	}

    // The type is looked up by its database name; dist_is_script holds when that enum's num is 5.
    boolean dist_is_script = ((LocModeEnum)LocModeEnum.getEnumFromDbName(dist.getDistributionType())).num == 5;
	
	// a script location takes the selected script name as its path
	if (dist_is_script)
	{
        // A non-empty sel_script_name becomes the distribution's path and is committed at once,
        // with the same success or error output as a commit.
        String script_name = StringUtils.checkString(fuzaoRequest.getParameter("sel_script_name"), "");
		if (! "".equals(script_name))
		{
			try					
			{
			    dist.setPath(script_name);
   				dist.commitToDb(austin);
				out.println(UtilBean.showResult(austin, austin.getMessage(ResourceList.DISTRIBUTION_INFO_COMMIT_SUCCESSFUL).toString()));
    			Object o=null;
			}
			catch (AustinException e)
			{
				out.println(UtilBean.showError(austin, 
						austin.getMessage(ResourceList.DISTRIBUTION_ERROR_FAILED_ADD_DISTRIBUTION).toString(), e));
			}
		}
	}
	
    // dist_is_script decides which of two beans is hidden; exactly one is hidden either way.
    if ( dist_is_script )
    {
        selectManager.hideBean(2);
    }
    else
    {
        selectManager.hideBean(3);
    }
    		
    // commit_form posts doit=commit back to this page together with the back-link fields.
    out.write("\n\n<form method=post name=commit_form action=\"");
  out.print(Tools.getURL(austin,subMenu));
	out.write("\" onSubmit='return true'>\n");
	out.write("<input type=hidden name=doit value=commit>\n");
	out.print(backlink.getIntoForm());
	out.write("\n</form>\n\n");
	
	// Rendering comes after any commit, delete or script-path change, so it shows the updated
	// state.
	out.print (selectManager.render(subMenu, austin.getMessage(ResourceList.DISTRIBUTION_INFO_DISTRIBUTION).toString(), "" ));
	
	out.write("\n\n");
	out.write("\n\n");

    // A distribution with a valid id gets a table row holding the back button, and the delete cell
    // below closes that table. Otherwise the standalone back table is used.
    if (Checks.isDistIdValid(dist.getDistributionId()))
    {
        out.println("<table height='1' border=0 cellspacing=0 cellpadding=0><tr><td valign='top'>" + backlink.displayBackButton(austin) + "</td><td>&nbsp</td>");
    }
    else
    {
        out.println(backlink.displayBackTable(austin));
    } 

	out.write("\n\n<form method=post name=delete_form action=\"");
  out.print(Tools.getURL(austin,subMenu));
	out.write("\" onSubmit='return true'>\n");
	out.write("<input type=hidden name=doit value=delete>\n");
	out.print(backlink.getIntoForm());
	// delete_form carries the current distribution id, which the delete branch reads as
	// selected_distribution_id on the next request.
	out.write("\n<input type=hidden name=selected_distribution_id value='");
  out.print(dist.getDistributionId());
	out.write("'>\n\n");

    /** submit button to delete existing distribution */
	
	out.write("\n");

    // The delete button appears only for a distribution that has a valid id.
    if (Checks.isDistIdValid(dist.getDistributionId()))
    {
		out.println("<td valign='top'>" + 
			UtilBean.getSubmitButton(austin, 
				austin.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG),
				"delete_form", true, 
				austin.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_DELETE).toString())
			+ "</td></form></tr></table>");
    }
    
    out.write("\n\n\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n\n\n");
	out.write("<!-- start footer -->\n\n");
	
	} // isValid()
	
	// Closes the body timing begun before the access check.
	austin.getPerfLog().end("Page::Body::" + austin.getPageURL(subMenu));
	out.write("\n\n");
	out.write("<script>\n");
	out.write("if (null != initialTime)\n");
	out.write("{\n");
	out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
	out.write("}\n");

	try {
		// Timing failures are printed and ignored, so the footer and closing tags are still
		// written.
		at.stop();
		out.println ("sPerformance += \"[Server (ms): " + at.getDiff() + "]\";");
		// Records this request's server time under the page id.
		AustinPerformance.update(subMenu, at.getDiff());
	} 
	catch (Throwable e)
	{
		e.printStackTrace();
	}

	out.write("\n");
	out.write("// alert(sPerformance);\n");
	out.write("</script>\n\n");
	out.println(austin.getGUIContext().getLook().displayBottomRow(subMenu));
	out.write("       \n\n");
	out.write("</body>\n");
	out.write("</html>\n");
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
	}catch(java.lang.Throwable e){

		// On an error, the default output is a script that sends the top window to the static
		// error page.
		String redirectScript = "" +
			"<script language=\"JavaScript\">\n" +
			"top.document.location.href = \"" + Tools.getURL(austin, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
			"</script>\n";
		try
		{
			// Only exceptions that are not AustinException are logged here.
			if (!(e instanceof AustinException))
			{
				Logger.getLogger("jsp.footer").error("Not an AustinException", e);
			}
			
			// When exception_visible is "true" and the user isAustin, the stack trace is shown in
			// place of the redirect script.
			if ("true".equals(Configuration.getValue("exception_visible","")) && austin.isAustin())
			{
				CharArrayWriter car = new CharArrayWriter(1000);
				PrintWriter pw = new PrintWriter(car);
				e.printStackTrace(pw);
				redirectScript = UtilBean.showError(austin, car.toString());
				pw.close();
			}
		}
		catch (Throwable t)
		{
		}
		finally
		{
			// Printing in finally means the redirect or trace is output even if logging or
			// formatting the trace throws.
			out.println(redirectScript);
		}
	} // Go to error page
	finally
	{
		try
        {
			// The order is: clean up, end page timing, open a transaction, dump the perf log, then
			// commit. Any failure rolls back, and the inner finally runs cleanUp once more.
			austin.getDBContext().cleanUp();   
			austin.getPerfLog().end("Page::" + austin.getPageURL(subMenu));
			austin.getDBContext().useTransaction();
			austin.getPerfLog().dump();
			austin.getDBContext().commit();
		}
		catch (Throwable thr)
		{
			austin.getDBContext().rollback();
			
			thr.printStackTrace();
			
			Logger.getLogger("jsp.footer").error("Performance: rollback", thr);
		}
		finally
		{
			// be sure that cleanUp is done even in case of emergency;
			austin.getDBContext().cleanUp();	
		}

		// Undoes registerJSP for this thread after database cleanup.
		FuzaoThread.unregisterThread();
	} 

	// Check for forwarding

	if( null != austin && null != austin.getGUIContext() && austin.getGUIContext().isJSPForwardSet() )
	{
		// Forward handling runs only after the database work above is committed or rolled back.
		StringBuffer params = new StringBuffer("");

		HashMap pars = austin.getGUIContext().getJSPForwardParams();
		// Entries are joined with "?" before the first and "&" before the rest. HashMap order is
		// unspecified, so {a=1, b=2} may become "?a=1&b=2" or "?b=2&a=1".
		if( null != pars && pars.size() > 0 )
		{
			int i = 0;
			Set s = pars.entrySet();
			Iterator itr = s.iterator();
			while (itr.hasNext())
			{
				Map.Entry mapEntry = (Map.Entry) itr.next();
				String key = (String) mapEntry.getKey();
				String value = (String) mapEntry.getValue();
				if( i == 0 )
				{
					params.append("?" + key + "=" + value + "");
				}
				else
				{
					params.append("&" + key + "=" + value + "");
				}

				i++;
			}
		}

		// Re-encode the UTF-8 bytes of the parameters as ISO-8859-1
		String url = austin.getGUIContext().getJSPForwardURL() + new String(params.toString().getBytes("UTF-8"), "ISO8859-1");
		// The URL is cleared before forwarding so a later request does not forward again.
		austin.getGUIContext().setJSPForwardURL(null);
		out.clear();
		pageContext.forward( url );
		
		return;
	}
  out.write("\n");
  out.write("\n");
  out.write("\n");
  
    } catch (Throwable t) {
        // The buffer is cleared only when the output is buffered, so partial page output is not
        // sent ahead of the error handling.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      while (!_jspx_TagStack.empty()) ((Tag) _jspx_TagStack.pop()).release();
      // Releases the page context on every path, including the early forwards and returns.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
