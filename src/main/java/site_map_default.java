/*
 * Renders a per-user map of the application's pages as collapsible trees of links, one tree per
 * top-level menu section, holding only the pages the current user may view. checkIfViewableTop
 * decides whether a whole section is written and checkIfViewable decides each node inside it.
 * displayIfViewableTop and displayIfViewable turn the chosen pages into JavaScript PageNode
 * declarations, which the page's own script then draws with displayNode. A session-scoped
 * AustinContext carries security, locale, look, performance log and database state through the
 * whole request. When the session is valid, the request runs in this order: header (locale,
 * activity log, breadcrumb, session-timeout script), then body trees, then footer, and finally
 * perf-log and database cleanup and any forward stored in the GUI context.
 */
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;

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
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.util.FuzaoThread;
import common.util.LocaleUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Page servlet in which _jspService does all the request work. The four static helpers only decide
 * visibility and build single JavaScript statements, and the static flag at the end guards
 * one-time initialisation across requests.
 */
public class site_map_default extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase
    
    {

    /**
     * Page id this servlet answers for. It drives the access check, the menu used for the
     * breadcrumb, the perf log labels, the activity log row, the hidden pageId field and the
     * comparison with PAGE_OBJ_SECURE_INVOKER that decides whether a post-login redirect is kept.
     */
    static int subMenu = ResourceList.PAGE_OBJ_SITE_MAP;
    
    /**
     * Decides whether one page node goes into a tree. The security context must grant the action
     * id built from the page id plus "__view", and a page whose AustinOnly flag is set is also
     * hidden unless ctx.isAustin() is true. Example: a page with view access and the flag set
     * returns false for a context where isAustin() is false.
     */
    static boolean checkIfViewable(AustinContext ctx, int pageId)
    {
        boolean rc = false;
        // true when the user has no view access to the page
        boolean noAccess = !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(pageId) + "__view"));

        // Only pages with the AustinOnly flag set can be denied here; for a page without the flag
        // this is false whatever isAustin() returns.
        boolean austinOnlyDenied = ctx.getPageAustinOnlyFlag(pageId) && !ctx.isAustin(); 
            
        // Both flags must be false for the page to count as viewable.
        rc = (noAccess || austinOnlyDenied ) ? false : true;
        
    
        return rc;
    }

    /**
     * Decides whether a whole section is written. Unlike checkIfViewable, it prefixes "PAGE_OBJ_"
     * to the page id before adding "__view", and it ignores the AustinOnly flag. A section can
     * therefore appear while checkIfViewable still filters out some or all of its children.
     */
    static boolean checkIfViewableTop(AustinContext ctx, int pageId)
    {
        boolean rc = false;

        boolean noAccess;

        noAccess = !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId("PAGE_OBJ_" + ctx.getPageId(pageId) + "__view"));

        rc = noAccess ? false : true;
        return rc;
    }
        
    /**
     * Returns one JavaScript statement that declares a section's root node. The link text is the
     * name of pageId1 and the href is the URL of pageId2, so a layout tab id can be shown while
     * linking to a concrete page. With parentNode null, StringBuffer.append writes the word null,
     * giving var n7 = new PageNode(null, "<a href='URL'>NAME</a>"). The PageNode script then
     * attaches that node to no parent.
     */
    static String displayIfViewableTop(AustinContext ctx, int pageId1, int pageId2, String varName, String parentNode)
    {
        StringBuffer rc = new StringBuffer();

        rc.append("var ");
        rc.append(varName);
        rc.append(" = ");
            
        rc.append("new PageNode(");
        rc.append(parentNode);
        rc.append(", ");
        rc.append("\"<a href=\'");
        rc.append(ctx.getPageURL(pageId2));
        rc.append("\'>");
        rc.append(ctx.getPageName(pageId1));
        rc.append("</a>\")\n");

        return rc.toString();
    }
        
    /**
     * Returns one JavaScript statement that declares a child node under the variable named by
     * parentNode, which must already be declared earlier in the same script block. Both branches
     * show getPageTitle, whereas the root node uses getPageName. Example: varName n7_3 with parent
     * n7 gives var n7_3 = new PageNode(n7, "<a href='URL'>TITLE</a>") followed by a newline.
     */
    static String displayIfViewable(AustinContext ctx, int pageId, String varName, String parentNode)
    {
        StringBuffer rc = new StringBuffer();
        
        // When the page's add flag is set, the title is wrapped in a link to the page URL;
        // otherwise the else branch writes the title as plain text, so the node shows but cannot
        // be clicked.
        if ( ctx.getPageAddFlag(pageId) )
        {
            rc.append("var ");
            rc.append(varName);
            rc.append(" = ");
            
            rc.append("new PageNode(");
            rc.append(parentNode);
            rc.append(", ");
            rc.append("\"<a href=\'");
            rc.append(ctx.getPageURL(pageId));
            rc.append("\'>");
            rc.append(ctx.getPageTitle(pageId));
            rc.append("</a>\")\n");
            
        }
        else
        {
            rc.append("var ");
            rc.append(varName);
            rc.append(" = ");
            
            rc.append("new PageNode(");
            rc.append(parentNode);
            rc.append(", ");
            rc.append("\"");
            rc.append(ctx.getPageTitle(pageId));
            rc.append("\")\n"); 
        }
        
        return rc.toString();
    }
    /**
     * Runs once, under the lock in _jspService, before the first request is served; its body is
     * empty.
     */
    public final void _jspx_init() throws org.apache.jasper.runtime.JspException
        {
        }
    /**
     * Serves each request. It sets up the page context, finds or creates the session context, and
     * forwards to the login page when the security context is not valid. Otherwise it writes
     * header, trees and footer inside a try whose finally closes perf logging and database work,
     * and then forwards if a forward URL was stored.
     */
    public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException
        {
        javax.servlet.jsp.JspFactory factory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        javax.servlet.jsp.JspWriter out = null;
        final java.util.Stack m_tagStack = new java.util.Stack();
        try {
            // Double-checked test of the static flag, so that _jspx_init runs once. The inner test
            // stops a thread that was waiting on the lock from running the hook a second time.
            if (! _jspx_inited) {
                synchronized (this) {
                    if (! _jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
                    }
                }
            }
            factory = javax.servlet.jsp.JspFactory.getDefaultFactory();
            // First content type. The later setContentType call replaces it with the configured
            // charset.
            response.setContentType("text/html;charset=ISO-8859-1");
            // The arguments are: this servlet, request, response, no error page URL, session
            // required, an 8192-byte output buffer and auto-flush. The buffer is what lets
            // out.clear() discard earlier output before the forwards further down.
            pageContext = factory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            // The session is needed below as the lock for the context lookup; passing true for the
            // session flag above makes the page context provide one.
            javax.servlet.http.HttpSession session = pageContext.getSession();
            out = pageContext.getOut();
        out
      .write("\n");

    out
      .write("\n");

    out
      .write("\n");

    out
      .write("\n");

    out
      .write("\n");

    out
      .write("\n");

    out
      .write("\n");

    out
      .write("\n");

    out
      .write("\n");

    out
      .write("\n");

    out
      .write("\n");

    out
      .write("\n");

    out
      .write("\n");

		
        
		// These headers turn off caching, so a browser or proxy does not reuse a page that was
		// built for one user's permissions and session.
		response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "-1");
        response.setHeader("Cache-Control", "no-cache");
        
    out
      .write("\n\n");

    out
      .write("\n\n");

	// Set the content type again with the configured charset
	{
		// Replaces the ISO-8859-1 content type set at the start. The meta tag in the head prints
		// the same Const.CHARSET_VALUE, so the header and the markup name one charset.
		response.setContentType ("text/html; charset=" + common.util.Const.CHARSET_VALUE);
	}
	
    
    out
      .write("\n");

    // Session-scoped context shared by every request of the session; all security, GUI, locale,
    // perf and database calls below go through it.
    common.context.AustinContext ctx = null;
    
    // Locking on the session keeps two concurrent requests of one session from each creating a
    // context, which would let one of them overwrite the other's attribute.
    synchronized (session) {
        ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", javax.servlet.jsp.PageContext.SESSION_SCOPE);
        if (ctx == null){
            try {
            // The context is created through Beans.instantiate with this class's loader and stored
            // in session scope right away, so later requests find it instead of creating a new
            // one.
            ctx = (common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
            }
            catch (java.lang.ClassNotFoundException exc) {
                // This exception and the ServletException below are caught by the outermost catch,
                // which passes them to handlePageException.
                throw new InstantiationException(exc.getMessage());
            }
            catch (java.lang.Exception exc) {
                throw new javax.servlet.ServletException (" Cannot create bean of class " + "common.context.AustinContext", exc);
            }
            // Stored inside the synchronized block, so a second request waiting on the lock sees
            // this context and skips creation.
            pageContext.setAttribute("ctx", ctx, javax.servlet.jsp.PageContext.SESSION_SCOPE);
        }
    }

    out
      .write("\n");

    // Wraps the request; every parameter and URI read below goes through this wrapper rather than
    // the raw request.
    common.appsvr.current.context.FuzaoRequest fuzaoRequest = new common.appsvr.current.context.FuzaoRequest(request);
    // Reads the trigo_login parameter, with null passed to checkString as the fallback. A non-null
    // value re-initialises the context from the request and also makes the login branch keep this
    // URL as the redirect target.
    String trigoLogin = common.util.StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);

	if( null != trigoLogin) {
		 // Runs before the validity test, so a request that carries trigo_login can make the
		 // context valid in this same request.
		 ctx.initializeContextFromRequest(fuzaoRequest);
	}
    if ( !((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid() )
    {    	
        // Save the redirect URL only for the secure invoker page
        // or when this is a trigo login
        String redirecturl = 
            ( (subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER) && ( null == trigoLogin ) )
            ?null
            :(fuzaoRequest.getRequestURI() + "?" + 
              fuzaoRequest.getQueryString());

        // Example: with no trigo_login and subMenu not equal to PAGE_OBJ_SECURE_INVOKER, null is
        // stored here, so no return to this page is requested after login.
        ctx.getGUIContext().setJSPForwardURL(redirecturl);
        out
      .write("\n");
    // Drops the few newlines buffered so far, because a forward needs a response that has not been
    // committed yet.
    out.clear();
        // Nothing after this branch renders the page; the else branch below holds all page output.
        pageContext.forward( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "" );

    }
    else
    {
    try
    {
		///////
		//      Initialize performance logging
            FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
            
			// Clears earlier entries in the session's perf log and opens the outer Page:: segment.
			// Its matching end is in the finally block below, with the Page::Header:: and
			// Page::Body:: segments nested inside it. The registerJSP call just above is paired
			// with unregisterThread in that same finally.
			ctx.getPerfLog().reset();
			ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

        boolean hasAccess = false;

        // The fixed page ids listed here count as accessible without any permission. Any other
        // page needs the "<pageId>__view" action, the same id form that checkIfViewable builds.
        // The result matters only through the setValid call below.
        if( (subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE) || 
            (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT) ||
            (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) ) ||
            (subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY ) || 
            (subMenu == ResourceList.PAGE_OBJ_RENDERER ) ||
            (subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) ||
            (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT)
          )
        {
            // this user has access to this page
            hasAccess = true;
        }
        else
        {
            hasAccess = false;
        }
        
        // Set the page invalid if we are not an Austin person 
        // and this page is marked AustinOnlyFlag as true
        boolean austinOnlyDenied = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin(); 
        // If the user does not have access or the page is not visible to non Austin people 
        // AND the page is not a help page, then give them an error.
        if( (!hasAccess || austinOnlyDenied ) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0) )    
        {
            // Marks the shared context invalid, which the body check further down turns into a
            // warning instead of the trees. Page ids that begin with HELP_ are never marked:
            // indexOf(...) != 0 is true when HELP_ is absent or appears after the start, as in
            // MY_HELP_X.
            ctx.setValid(false);  
        }

          
        //-- Set the current sub menu location so it can be used else where on the page
        ctx.getGUIContext().setCurrentSubMenu(subMenu);
        
        // Captured here and used later as the logged company id when ctx.isAustin() is true.
        int logcompanyId = ctx.getCompanyId();

    out
      .write("\n\n");

    out
      .write("\n");

    out
      .write("\n");

    out
      .write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n");

    out
      .write("\n");

    out
      .write("\n");

    out
      .write("\n");

    out
      .write("\n");

    out
      .write("\n");

    out
      .write("\n");

    out
      .write("\n");

    out
      .write("\n");

    out
      .write("\n");

    out
      .write("\n");

    out
      .write("\n");

    out
      .write("\n");

    out
      .write("\n");

    out
      .write("\n");

    out
      .write("\n");

    out
      .write("\n\n<!-- i18n_begin by asmith, 2004-07-19 -->\n");

    out
      .write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by asmith, 2004-07-19 -->\n\n");

    out
      .write("\n");

    out
      .write("\n");

    
	// Empty unless the GB18030_enabled setting is "on" (its default is "off"). When the setting is
	// on, a fixed font-family style attribute goes into the popup cell built by the show() script
	// below.
	String chi_font_family="";
	if (common.util.Configuration.getValue("GB18030_enabled", "off").equals("on"))
		chi_font_family = "style=\"font-family:宋体-18030\"";
	else
		chi_font_family = "";


    // Browser-side start time. The footer script subtracts it from the current clock to report
    // client milliseconds.
    out
      .write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");

    // show(obj) displays the selected option's text of a select box in a popup. It first shows the
    // popup at zero size to read the rendered width from scrollWidth, hides it, and then shows it
    // at the mouse event offsets with that width and a fixed height of 25.
    out
      .write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by bjones, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");

    // Prints either nothing or the font-family attribute chosen above, inside the popup's cell
    // tag.
    out.print(chi_font_family);

    out
      .write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

        // The server timer starts here, after the login check and context setup, and stops in the
        // footer, so the reported server time covers header and body rendering only.
        AustinTimer timer = new AustinTimer();
	// A locale parameter replaces the context's locale before any localised text is written.
	// Tokens are split on underscore, so fr_CA gives language fr and country CA, and en gives only
	// a language. Because StringTokenizer skips empty tokens, _US gives language US. An empty
	// value yields a locale whose three parts are all empty.
	if(null != fuzaoRequest.getParameter("locale"))
	{
		
		String localeString = fuzaoRequest.getParameter("locale");
                StringTokenizer stk = new StringTokenizer(localeString,"_");
                String language="";
				String country="";
				String variant="";
                if(stk.hasMoreTokens())
                {
					language = stk.nextToken();
					if(stk.hasMoreTokens())
					{
						country=stk.nextToken();
						if(stk.hasMoreTokens())
							variant=stk.nextToken();
					}    
				}	

		// Tokens after the third one are ignored, so a_b_c_d keeps variant c.
		ctx.getLocaleContext().setLocale(new Locale(language,country,variant));
	}


    // Log this page visit to the user activity table
    // Only log if the user's log flag requests it
    if( ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1) )
    {
        int lUserId = ((IUserData)ctx.getSecurityContext()).getUserId();
        
    	// A context where isAustin() is true logs against the company id read at the start; other
    	// users log against their own company id from the security data.
    	int lCompanyId =  ctx.isAustin()?logcompanyId:((IUserData)ctx.getSecurityContext()).getCompanyId();
        
        // Inserts one activity row each time this page is rendered, stamped with the current
        // server time.
        GenSecLogUseractivityTable.insert( ctx,  new GenSecLogUseractivity(lUserId, lCompanyId , subMenu, new Date())  );            
    }

	ctx.getLocalContext().setPage(subMenu);

		// Opens the header segment, which is closed just before the body segment starts.
		ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
            
    //-- Add a style from request params
    if( null != fuzaoRequest.getParameter("display_look"))
    {
        // A display_look parameter rebuilds the look before it is used. The stylesheet, the
        // paragraph frames and the bottom row below all come from getLook(), so this step must
        // come first.
        ctx.getGUIContext().buildLook( (String) fuzaoRequest.getParameter("display_look") );
    }

    out
      .write("\n\n<html ");

    // Adds dir="RTL" to the html element when the locale belongs to a bidirectional region; this
    // test sees any locale set from the request parameter above.
    if( LocaleUtils.isBidiRegion( ctx.getLocaleContext().getLocale() ))
    {
    out
      .write(" dir=\"RTL\" ");

    }

    out
      .write(">\n<head>\n<title>");

    // The title comes from Tools.displayTitle for this page id, in the locale set above.
    out.print(Tools.displayTitle(ctx, subMenu ));

    out
      .write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");

    // Same charset value as the content type header set earlier.
    out.print(common.util.Const.CHARSET_VALUE);

    out
      .write("\">\n\n");

    out.print(UtilBean.getHeadFont());

    out
      .write("\n<script src=\"/js/tools.js\"></script>\n\n");

    out
      .write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");

    out
      .write("\n\n");

    // The stylesheet comes from the current look, including any look built from display_look.
    out.print(ctx.getGUIContext().getLook().getStyleSheet());

    out
      .write("\n\n");

    out.print(UtilBean.getAppFont(ctx));

    out
      .write("\n\n");

    // Session timeout in seconds from configuration, with 1800 as checkInt's fallback. The warning
    // fires a sixth of that before expiry: with 1800, nagtime is 300, and every threshold printed
    // below is (1800 - 300) * 1000 = 1,500,000 ms.
    int m_maxInactiveTime = common.util.StringUtils.checkInt(common.util.Configuration.getValue("max_inactive_interval"),1800);
    int nagtime = m_maxInactiveTime / 6;

    // resetTrigoSessionIE4 compares the time since the last post with the threshold. Once the
    // threshold is reached it asks the user, and only a confirmed reset submits the hidden form
    // and re-arms the timer for the full threshold. Before the threshold, it re-arms for the
    // remaining time, threshold minus elapsed.
    out
      .write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");

    out.print((m_maxInactiveTime - nagtime) * 1000);

    out
      .write(")\n        {\n            if (window.confirm(\"");

    // The message receives the warning lead time in whole minutes by integer division. A nagtime
    // of 300 gives 5, while a configured timeout under 360 seconds gives a nagtime under 60 and so
    // 0.
    out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(nagtime/60) + ""}));

    out
      .write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");

    out.print((m_maxInactiveTime - nagtime) * 1000);

    out
      .write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");

    out.print((m_maxInactiveTime - nagtime) * 1000);

    // resetTrigoSessionPopup runs the same check on the other path. It opens a small centred
    // window at /blank.html, writes a form and a confirm script into it, and closes it. The
    // written script submits the form and re-arms the timer through opener.
    out
      .write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");

    out.print((m_maxInactiveTime - nagtime) * 1000);

    out
      .write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");

    // Same localised warning as the one above, here embedded inside a string that the popup window
    // writes out.
    out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(nagtime/60) + ""}));

    out
      .write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");

    out.print((m_maxInactiveTime - nagtime) * 1000);

    out
      .write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");

    out.print((m_maxInactiveTime - nagtime) * 1000);

    // The IE4 flag, read from an earlier script, chooses the checker. The IE4 path writes a hidden
    // iframe as the form target and uses the in-page confirm; the other path uses the popup
    // variant. Both first fire after the full threshold.
    out
      .write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");

    out.print((m_maxInactiveTime - nagtime) * 1000);

    out
      .write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");

    out.print((m_maxInactiveTime - nagtime) * 1000);

    out
      .write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");

    out.print(UtilBean.getToolbarPos(ctx));

    out
      .write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    // displayPath wraps the finished breadcrumb in a one-row table; displayHTMLPath collects its
    // cells and is rebuilt on each pass of the loop.
    StringBuffer displayPath = new StringBuffer();
    StringBuffer displayHTMLPath = new StringBuffer();


    TopMenu2 currentParent = ctx.getMenu(subMenu);
    // The colour scheme, which supplies the separator image, is taken from this page's own menu
    // before the loop walks upward, so every separator uses that scheme.
    IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(currentParent.getColorSchemeName());

    displayPath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

    displayHTMLPath.append( "<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    // The current menu's main page name is the last cell: bold, not a link, and taking the
    // remaining width.
    displayHTMLPath.append( "<b><font color='#111111'>" + currentParent.getMainPageName(ctx) + "</font></b></td>");


    // Walks from the current menu up to the root, putting each ancestor in front. For menus A > B
    // > C with C current, the cells start as C, then become B link, separator, C, and finally A,
    // separator, B, separator, C. The root shows getName() instead of its main page name.
    while (currentParent.getParentMenu() !=  null ) 
    {
        currentParent = currentParent.getParentMenu();
        
        // Keeps the cells built so far so they can be appended after the new ancestor cell; this
        // is how the loop puts each ancestor in front.
        StringBuffer tempBuffer = displayHTMLPath;
        // The top menu shows its name instead of its main page name
        String parentPath = (null == currentParent.getParentMenu()) ? currentParent.getName() : currentParent.getMainPageName(ctx);

        displayHTMLPath = new StringBuffer();

        // Each ancestor links to its main page URL in the frame named rightframe.
        displayHTMLPath.append( "<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='" + ctx.getPageURL(currentParent.getMainPageId()) + "'><b><font color='#111111'>" + parentPath + "</font></b></a></td>");

        displayHTMLPath.append( "<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx)  + "</td>");

        displayHTMLPath.append( tempBuffer);        
    }

    // The loop has finished here, so displayHTMLPath holds the full chain from root to current.
    displayPath.append( displayHTMLPath);
    displayPath.append("</tr></table>");

    out
      .write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

    // Only pages whose add flag is set are offered to the left frame's recent-links list;
    // otherwise the three bookmark variables keep their empty defaults.
    if (ctx.getPageAddFlag(subMenu)) {
    // HTML for the recent-links entry; it is escaped for a JavaScript string literal when printed
    // below.
    String page_bookmark_mylinks_extra = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
	"<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
	ctx.getPageTitle(subMenu) +
	"</td></a>";

    out
      .write("\n   page_bookmark_mylinks_submenu_id = '");

    out.print(ctx.getPageId(subMenu));

    // Reaches the left frame through top.frames[0].frames[0].frames[0] and calls
    // LastVisitedModule.instance.addLink. The script does nothing when any frame or object on that
    // path is missing.
    out
      .write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");

    // addLink receives the numeric page id, while page_bookmark_mylinks_submenu_id above holds the
    // string id.
    out.print(subMenu);

    out
      .write("', '");

    out.print(common.util.StringUtils.escapeForJS(page_bookmark_mylinks_extra));

    out
      .write("');\n           }\n        }\n    }\n");

    }

    // Copies the breadcrumb into the parent window's path_of_active_page element, but only when
    // the parent has such an element.
    out
      .write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");

    out.print(displayPath.toString());

    out
      .write("\";\n    }\n}\n\n</script>\n\n");

    // Hidden fields carry both forms of this page's id, numeric as pageId and string as pageStr.
    out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
    out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

		// Closes the header segment and opens the body segment, which is ended after the footer
		// marker whichever branch below runs.
		ctx.getPerfLog().end ("Page::Header::" + ctx.getPageURL(subMenu));
		ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));		
		

        // Check if the user may view this page
        if (!ctx.isValid())
        {
            out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
            out.println("You do not have privilege to access this page.<br>");
            out.println(ctx.getGUIContext().getLook().endParagraph());

            // Resets the flag on the session-shared context so the next page rendered in this
            // session does not inherit the refusal.
            ctx.setValid(true);
        }
        else
        {

    // SMARTRENDERER holds two localised messages, escaped for JavaScript string literals, for
    // scripts that read them from this global.
    out
      .write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");

    out.print(common.util.StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));

    out
      .write("\";\n  this.ITEM_MODIFIED_JS = \"");

    out.print(common.util.StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));

    out
      .write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");

    out
      .write("\n");

    // PageNode is the node type the helper methods instantiate. It stores its display name, links
    // itself under a truthy parent through Node_addChild, and uses IMG_ITEM as its icon; both come
    // from /js/tree.js loaded just before. toString prefixes a non-breaking space.
    out
      .write("\n<script src=\"/js/tree.js\"></script>\n<script>\nfunction PageNode(parentNode, name)\n{\n    this.name = name;\n    this.parents = new Array();\n    this.children = new Array();\n    this.addChild = Node_addChild;\n    this.toString = PageNode_toString;\n    this.pic = IMG_ITEM;\n    if (parentNode)\n        parentNode.addChild(this);\n}\n\nfunction PageNode_toString()\n{\n    return \"&nbsp;\" + this.name;\n}\n</script>\n");

///// TOP MENUS ///
if ( checkIfViewableTop(ctx, ResourceList.DEFAULT_LAYOUT_HOME_TAB) )
{
// Home section. Every section follows the same pattern. Its declarations go in one script block,
// and the root variable (n7 here) is declared first with a null parent. Each child names its
// parent variable, so a parent's declaration must come before its children's. Child names extend
// the parent's name with an odd index: n7_1, n7_3, then n7_3_1 one level down.
out.println("<script>");
// The root text is the HOME_TAB name while its link goes to PAGE_OBJ_MY_HOME. The same page id is
// also the first child, n7_1, when checkIfViewable passes for it.
out.println(displayIfViewableTop(ctx, ResourceList.DEFAULT_LAYOUT_HOME_TAB, ResourceList.PAGE_OBJ_MY_HOME, "n7", null));
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_MY_HOME))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_MY_HOME, "n7_1", "n7" ));
    }
    // Children of n7_3 are checked only inside this block, so a user who cannot see the task list
    // sees none of its sub-pages, even ones they could view individually.
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_MY_TASKLIST))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_MY_TASKLIST, "n7_3", "n7" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CUSTOMIZE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CUSTOMIZE, "n7_3_1", "n7_3" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SAVE_CUSTOMIZE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SAVE_CUSTOMIZE, "n7_3_3", "n7_3" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_EDIT_PARAMS))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_EDIT_PARAMS, "n7_3_5", "n7_3" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SAVE_PARAMS))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SAVE_PARAMS, "n7_3_7", "n7_3" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_REQUEST_DETAIL))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_REQUEST_DETAIL, "n7_3_9", "n7_3" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ALERT_ACTIONABLES))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ALERT_ACTIONABLES, "n7_3_11", "n7_3" ));
       }
    }
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CUSTOM_PAGE))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CUSTOM_PAGE, "n7_5", "n7" ));
    }
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_USER_SETTINGS))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_USER_SETTINGS, "n7_7", "n7" ));
    }
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_USER_VIEW))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_USER_VIEW, "n7_9", "n7" ));
    }
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CONFIGURE_TABLE))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CONFIGURE_TABLE, "n7_11", "n7" ));
    }
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SIGN_OUT))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SIGN_OUT, "n7_13", "n7" ));
    }
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_HELP_INTRO))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_HELP_INTRO, "n7_15", "n7" ));
    }

    // Closes the declarations before the section frame. The frame's script below reads n7, which
    // exists because the root is declared unconditionally inside this section.
    out
      .write("\n</script>\n");

    // Frames the section in a look paragraph titled with the tab's name, passing PAGE_OBJ_MY_HOME
    // as the page arguments.
    out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_MY_HOME, ctx.getPageName(ResourceList.DEFAULT_LAYOUT_HOME_TAB), ResourceList.PAGE_OBJ_MY_HOME, null,true));

    // displayNode renders the whole n7 subtree into a table. The variable name here must match the
    // root declared above, or the script fails for this section.
    out
      .write("\n<script>\ndocument.write(\"<table cellspacing=0 cellpadding=0 border=0>\")\ndocument.write(displayNode(n7, \"\", true, true))\ndocument.write(\"</table><P>\")\n</script>\n");

    out.print(ctx.getGUIContext().getLook().endParagraph());

    out
      .write("\n");

}
// Content section rooted at n15, with its root link taken from PAGE_OBJ_CTG_CONSOLE. Its branches
// reach four levels, for example n15_1_7_1 under n15_1_7.
if ( checkIfViewableTop(ctx, ResourceList.DEFAULT_LAYOUT_CONTENT_MGMT) )
{
out.println("<script>");
out.println(displayIfViewableTop(ctx, ResourceList.DEFAULT_LAYOUT_CONTENT_MGMT, ResourceList.PAGE_OBJ_CTG_CONSOLE, "n15", null));
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CATALOG_PARENT))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CATALOG_PARENT, "n15_1", "n15" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CTG_CONSOLE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CTG_CONSOLE, "n15_1_1", "n15_1" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_CREATE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_CREATE, "n15_1_3", "n15_1" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CTG_TAB_VIEW))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CTG_TAB_VIEW, "n15_1_5", "n15_1" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_FULL_SEARCH))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_FULL_SEARCH, "n15_1_7", "n15_1" ));
       // Although indented like its siblings, this check sits inside the CAT_FULL_SEARCH block.
       // The nodes down to n15_1_7_25 therefore appear only when that parent did, and the brace
       // after n15_1_7_25 closes that parent.
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ITEM_ROLLBACK))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ITEM_ROLLBACK, "n15_1_7_1", "n15_1_7" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_ITEM_LIST))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_ITEM_LIST, "n15_1_7_3", "n15_1_7" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ITEM_LIST_POPUP))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ITEM_LIST_POPUP, "n15_1_7_5", "n15_1_7" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_ADD_MOD_ITEM))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_ADD_MOD_ITEM, "n15_1_7_7", "n15_1_7" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ITEM_DATA_ENTRY))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ITEM_DATA_ENTRY, "n15_1_7_9", "n15_1_7" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_DATA_ENTRY_VIEW_SEARCH))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_DATA_ENTRY_VIEW_SEARCH, "n15_1_7_11", "n15_1_7" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_DATA_ENTRY_VALIDATION))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_DATA_ENTRY_VALIDATION, "n15_1_7_13", "n15_1_7" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CATEGORY_DATA_ENTRY))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CATEGORY_DATA_ENTRY, "n15_1_7_15", "n15_1_7" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_BULK_EDIT))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_BULK_EDIT, "n15_1_7_17", "n15_1_7" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_IMAGE_UPLOADER))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_IMAGE_UPLOADER, "n15_1_7_19", "n15_1_7" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ENTRY_PREVIEW))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ENTRY_PREVIEW, "n15_1_7_21", "n15_1_7" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SHOW_INHERITANCE_PATHS))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SHOW_INHERITANCE_PATHS, "n15_1_7_23", "n15_1_7" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SHOW_INHERITANCE_ENTRIES))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SHOW_INHERITANCE_ENTRIES, "n15_1_7_25", "n15_1_7" ));
       }
       }
       // Back at the n15_1 level, the catalog parent's remaining children continue with n15_1_9.
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_ROLLBACK))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_ROLLBACK, "n15_1_9", "n15_1" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CTG_VIEW))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CTG_VIEW, "n15_1_11", "n15_1" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CTR_VIEW))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CTR_VIEW, "n15_1_13", "n15_1" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CATALOG_DETAIL))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CATALOG_DETAIL, "n15_1_15", "n15_1" ));
       // Nested inside the CATALOG_DETAIL block, like the CAT_FULL_SEARCH case above.
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CONTAINER_PREVIEW))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CONTAINER_PREVIEW, "n15_1_15_1", "n15_1_15" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CATALOG_VERSION_STATISTICS))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CATALOG_VERSION_STATISTICS, "n15_1_15_3", "n15_1_15" ));
       }
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_DIFFERENCES))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_DIFFERENCES, "n15_1_17", "n15_1" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_ITEM_DIFFERENCES))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_ITEM_DIFFERENCES, "n15_1_17_1", "n15_1_17" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SELECT_DIFF_CAT_ITEMS))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SELECT_DIFF_CAT_ITEMS, "n15_1_17_3", "n15_1_17" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SELECT_DIFF_TYPE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SELECT_DIFF_TYPE, "n15_1_17_5", "n15_1_17" ));
       }
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_DELETE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_DELETE, "n15_1_19", "n15_1" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_USER_DEFINED_LOGS))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_USER_DEFINED_LOGS, "n15_1_21", "n15_1" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_RUN_PREVIEW_SCRIPT))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_RUN_PREVIEW_SCRIPT, "n15_1_23", "n15_1" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CATALOG_TO_CATALOG_EXPORT_MAIN))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CATALOG_TO_CATALOG_EXPORT_MAIN, "n15_1_25", "n15_1" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CATALOG_TO_CATALOG_EXPORT_CONSOLE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CATALOG_TO_CATALOG_EXPORT_CONSOLE, "n15_1_25_1", "n15_1_25" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_NEW_CATALOG_TO_CATALOG_EXPORT))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_NEW_CATALOG_TO_CATALOG_EXPORT, "n15_1_25_3", "n15_1_25" ));
       }
       }
    }
    // Second-level branch n15_3; its children are skipped entirely when the category content page
    // is not viewable.
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_CONTENT))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_CONTENT, "n15_3", "n15" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CATEGORY_TREE_CONSOLE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CATEGORY_TREE_CONSOLE, "n15_3_1", "n15_3" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CTR_CREATE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CTR_CREATE, "n15_3_3", "n15_3" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CTR_ROLLBACK))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CTR_ROLLBACK, "n15_3_5", "n15_3" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CTR_DELETE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CTR_DELETE, "n15_3_7", "n15_3" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CATEGORY_TREE_DETAIL))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CATEGORY_TREE_DETAIL, "n15_3_9", "n15_3" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SELECT_MKT_CATEGORY))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SELECT_MKT_CATEGORY, "n15_3_11", "n15_3" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SELECT_SPEC_ATTRIB))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SELECT_SPEC_ATTRIB, "n15_3_13", "n15_3" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CATEGORY_TREE_MAP_PARENT))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CATEGORY_TREE_MAP_PARENT, "n15_3_15", "n15_3" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CATEGORY_TREE_MAP_CONSOLE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CATEGORY_TREE_MAP_CONSOLE, "n15_3_15_1", "n15_3_15" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_MAP_CAT_GENERIC))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_MAP_CAT_GENERIC, "n15_3_15_3", "n15_3_15" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_LOAD_CCM_MAP))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_LOAD_CCM_MAP, "n15_3_15_5", "n15_3_15" ));
       }
       }
    }
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SELECTIONS_PARENT))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SELECTIONS_PARENT, "n15_5", "n15" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SELECTIONS_CONSOLE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SELECTIONS_CONSOLE, "n15_5_1", "n15_5" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_PREVIEW_SELECT))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_PREVIEW_SELECT, "n15_5_3", "n15_5" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_BROWSE_SELECT))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_BROWSE_SELECT, "n15_5_5", "n15_5" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_ITEM_LIST_POPUP))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_ITEM_LIST_POPUP, "n15_5_5_1", "n15_5_5" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_BROWSE_SELECT_POPUP))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_BROWSE_SELECT_POPUP, "n15_5_5_3", "n15_5_5" ));
       }
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_ITEM_SEL_DYNAMIC))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_ITEM_SEL_DYNAMIC, "n15_5_7", "n15_5" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_EXPRESSION_EDITOR))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_EXPRESSION_EDITOR, "n15_5_9", "n15_5" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_VALIDATION_RULE_EDITOR))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_VALIDATION_RULE_EDITOR, "n15_5_11", "n15_5" ));
       }
    }
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_AGGREGATE_UPDATE))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_AGGREGATE_UPDATE, "n15_7", "n15" ));
    }
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_REPORTS))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_REPORTS, "n15_9", "n15" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_REPORT_CONSOLE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_REPORT_CONSOLE, "n15_9_1", "n15_9" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_REPORT_DEF))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_REPORT_DEF, "n15_9_3", "n15_9" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_REPORT_VIEW))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_REPORT_VIEW, "n15_9_5", "n15_9" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_USER_DEFINED_LOGS_CONSOLE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_USER_DEFINED_LOGS_CONSOLE, "n15_9_7", "n15_9" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_USER_DEFINED_LOGS_DETAIL))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_USER_DEFINED_LOGS_DETAIL, "n15_9_7_1", "n15_9_7" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_USER_DEFINED_LOGS_FOR_ENTRY))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_USER_DEFINED_LOGS_FOR_ENTRY, "n15_9_7_3", "n15_9_7" ));
       }
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SUPPLIER_HISTORY))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SUPPLIER_HISTORY, "n15_9_9", "n15_9" ));
       }
    }
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_LKP_PARENT))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_LKP_PARENT, "n15_11", "n15" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_LKP_MAIN))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_LKP_MAIN, "n15_11_1", "n15_11" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_LKP_ADD))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_LKP_ADD, "n15_11_3", "n15_11" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_LKP_TABLE_POPUP))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_LKP_TABLE_POPUP, "n15_11_5", "n15_11" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_LKP_IMPORT_RES))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_LKP_IMPORT_RES, "n15_11_7", "n15_11" ));
       }
    }

    out
      .write("\n</script>\n");

    // Frames the section with the CONTENT_MGMT layout name, passing PAGE_OBJ_CTG_CONSOLE as the
    // page arguments, the same page its root links to.
    out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_CTG_CONSOLE, ctx.getPageName(ResourceList.DEFAULT_LAYOUT_CONTENT_MGMT), ResourceList.PAGE_OBJ_CTG_CONSOLE, null,true));

    // Draws n15, the root declared in the block above.
    out
      .write("\n<script>\ndocument.write(\"<table cellspacing=0 cellpadding=0 border=0>\")\ndocument.write(displayNode(n15, \"\", true, true))\ndocument.write(\"</table><P>\")\n</script>\n");

    out.print(ctx.getGUIContext().getLook().endParagraph());

    out
      .write("\n");

}
// Connectivity section rooted at n23, linking to PAGE_OBJ_FEEDS_MAIN, which also appears as its
// first child n23_1.
if ( checkIfViewableTop(ctx, ResourceList.DEFAULT_LAYOUT_CONNECTIVITY) )
{
out.println("<script>");
out.println(displayIfViewableTop(ctx, ResourceList.DEFAULT_LAYOUT_CONNECTIVITY, ResourceList.PAGE_OBJ_FEEDS_MAIN, "n23", null));
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_FEEDS_MAIN))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_FEEDS_MAIN, "n23_1", "n23" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_IMPORT_CENTER))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_IMPORT_CENTER, "n23_1_1", "n23_1" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ADD_NEW_FEED))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ADD_NEW_FEED, "n23_1_3", "n23_1" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_FEED_FETCH_HANDLER))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_FEED_FETCH_HANDLER, "n23_1_5", "n23_1" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_FETCH_PROCESS_PUSH_WWW))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_FETCH_PROCESS_PUSH_WWW, "n23_1_7", "n23_1" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_LOAD_PROCESS))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_LOAD_PROCESS, "n23_1_9", "n23_1" ));
       }
    }
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SYNDICATION_MAIN))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SYNDICATION_MAIN, "n23_3", "n23" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_EXPORT_CENTER))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_EXPORT_CENTER, "n23_3_1", "n23_3" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_CTG_TO_MKT_UPLOAD))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_CTG_TO_MKT_UPLOAD, "n23_3_3", "n23_3" ));
       }
    }
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_COLLABORATION_TOP))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_COLLABORATION_TOP, "n23_5", "n23" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_COLLABORATION_CONSOLE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_COLLABORATION_CONSOLE, "n23_5_1", "n23_5" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_COL_AREA_ITEM_DIFFERENCES))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_COL_AREA_ITEM_DIFFERENCES, "n23_5_1_1", "n23_5_1" ));
       }
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_COLLABORATION_AREA_SETUP))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_COLLABORATION_AREA_SETUP, "n23_5_3", "n23_5" ));
       }
    }
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_QUEUE_TOP))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_QUEUE_TOP, "n23_7", "n23" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_QUEUE_CONSOLE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_QUEUE_CONSOLE, "n23_7_1", "n23_7" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_MESSAGE_CONSOLE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_MESSAGE_CONSOLE, "n23_7_3", "n23_7" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_QUEUE_DETAIL))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_QUEUE_DETAIL, "n23_7_5", "n23_7" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_QUEUE_MSG_LIST))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_QUEUE_MSG_LIST, "n23_7_5_1", "n23_7_5" ));
       // Deepest branch in this section: n23_7_5_1_1 needs its parent n23_7_5_1, which in turn
       // needs n23_7_5 and n23_7, and each of them is declared only when viewable.
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_QUEUE_MSG_TYPE_DETAIL))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_QUEUE_MSG_TYPE_DETAIL, "n23_7_5_1_1", "n23_7_5_1" ));
       }
       }
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_INVOKE_QUEUE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_INVOKE_QUEUE, "n23_7_7", "n23_7" ));
       }
    }
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_WBS_TOP))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_WBS_TOP, "n23_9", "n23" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_WBS_CONSOLE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_WBS_CONSOLE, "n23_9_1", "n23_9" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_TRANSACTION_CONSOLE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_TRANSACTION_CONSOLE, "n23_9_3", "n23_9" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_WBS_DETAIL))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_WBS_DETAIL, "n23_9_5", "n23_9" ));
       }
    }
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_BROWSE_DOCSTORE))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_BROWSE_DOCSTORE, "n23_11", "n23" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_EDIT_SCRIPT))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_EDIT_SCRIPT, "n23_11_1", "n23_11" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_EDIT_INPUT_PARAMS))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_EDIT_INPUT_PARAMS, "n23_11_1_1", "n23_11_1" ));
       }
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_EDIT_DOC_ACCESS))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_EDIT_DOC_ACCESS, "n23_11_3", "n23_11" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_EDIT_SUBSCRIPT))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_EDIT_SUBSCRIPT, "n23_11_5", "n23_11" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_VIEW_DOCUMENT))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_VIEW_DOCUMENT, "n23_11_7", "n23_11" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_VIEW_DOCUMENT_CONTENT))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_VIEW_DOCUMENT_CONTENT, "n23_11_9", "n23_11" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_INVALIDATE_SCRIPT))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_INVALIDATE_SCRIPT, "n23_11_11", "n23_11" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_INVOKER))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_INVOKER, "n23_11_13", "n23_11" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SECURE_INVOKER))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SECURE_INVOKER, "n23_11_15", "n23_11" ));
       }
    }
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_DATA_SRC_PARENT))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_DATA_SRC_PARENT, "n23_13", "n23" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_DATA_SRC_CONSOLE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_DATA_SRC_CONSOLE, "n23_13_1", "n23_13" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_DATA_SOURCE_CREATE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_DATA_SOURCE_CREATE, "n23_13_3", "n23_13" ));
       }
    }
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_DISTRIBUTION_PARENT))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_DISTRIBUTION_PARENT, "n23_15", "n23" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_DISTRIBUTION_TABLE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_DISTRIBUTION_TABLE, "n23_15_1", "n23_15" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_DISTRIBUTION))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_DISTRIBUTION, "n23_15_3", "n23_15" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SELECT_DISTRIBUTION))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SELECT_DISTRIBUTION, "n23_15_3_1", "n23_15_3" ));
       }
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_DISTRIBUTION_GROUP))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_DISTRIBUTION_GROUP, "n23_15_5", "n23_15" ));
       }
    }
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_GENERATED_FILES))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_GENERATED_FILES, "n23_17", "n23" ));
    }

    out
      .write("\n</script>\n");

    out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_FEEDS_MAIN, ctx.getPageName(ResourceList.DEFAULT_LAYOUT_CONNECTIVITY), ResourceList.PAGE_OBJ_FEEDS_MAIN, null,true));

    // Draws n23; as in every section, the name must match the root declared in this section's
    // script block.
    out
      .write("\n<script>\ndocument.write(\"<table cellspacing=0 cellpadding=0 border=0>\")\ndocument.write(displayNode(n23, \"\", true, true))\ndocument.write(\"</table><P>\")\n</script>\n");

    out.print(ctx.getGUIContext().getLook().endParagraph());

    out
      .write("\n");

}
// Setup section rooted at n31, linking to PAGE_OBJ_JOB_CONSOLE. Like the other sections, it is
// skipped whole when checkIfViewableTop fails for its layout id.
if ( checkIfViewableTop(ctx, ResourceList.DEFAULT_LAYOUT_SETUP) )
{
out.println("<script>");
out.println(displayIfViewableTop(ctx, ResourceList.DEFAULT_LAYOUT_SETUP, ResourceList.PAGE_OBJ_JOB_CONSOLE, "n31", null));
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SCHEDULE_MAIN_PAGE))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SCHEDULE_MAIN_PAGE, "n31_1", "n31" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_JOB_CONSOLE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_JOB_CONSOLE, "n31_1_1", "n31_1" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_JOB_DETAILS))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_JOB_DETAILS, "n31_1_1_1", "n31_1_1" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SCH_SCHEDULE_MAIN))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SCH_SCHEDULE_MAIN, "n31_1_1_3", "n31_1_1" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SCHEDULE_POPUP))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SCHEDULE_POPUP, "n31_1_1_5", "n31_1_1" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_COMPLETE_STATUS))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_COMPLETE_STATUS, "n31_1_1_7", "n31_1_1" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_UPDATE_SCHEDULE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_UPDATE_SCHEDULE, "n31_1_1_9", "n31_1_1" ));
       }
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ENTRY_PROCESSOR_RUNS))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ENTRY_PROCESSOR_RUNS, "n31_1_3", "n31_1" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SCH_SCHEDULE_STATUS))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SCH_SCHEDULE_STATUS, "n31_1_5", "n31_1" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SCHEDULE_RUN_INFO))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SCHEDULE_RUN_INFO, "n31_1_5_1", "n31_1_5" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SCHEDULE_RUN_PERF_INFO))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SCHEDULE_RUN_PERF_INFO, "n31_1_5_3", "n31_1_5" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SCHEDULE_RUN_DEBUG_INFO))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SCHEDULE_RUN_DEBUG_INFO, "n31_1_5_5", "n31_1_5" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SCHEDULE_RUN_PROGRESS_INFO))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SCHEDULE_RUN_PROGRESS_INFO, "n31_1_5_7", "n31_1_5" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SCHEDULE_RUN_PROGRESS_COMPARE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SCHEDULE_RUN_PROGRESS_COMPARE, "n31_1_5_9", "n31_1_5" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SCHEDULE_STOP))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SCHEDULE_STOP, "n31_1_5_11", "n31_1_5" ));
       }
       }
    }
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_SPEC))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CAT_SPEC, "n31_3", "n31" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SPECS_CONSOLE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SPECS_CONSOLE, "n31_3_1", "n31_3" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SPEC_TREE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SPEC_TREE, "n31_3_3", "n31_3" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ENTER_SPEC_TO_DB))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ENTER_SPEC_TO_DB, "n31_3_3_1", "n31_3_3" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SPEC_ENUM_POPUP))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SPEC_ENUM_POPUP, "n31_3_3_3", "n31_3_3" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SUB_SPEC_POPUP))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SUB_SPEC_POPUP, "n31_3_3_5", "n31_3_3" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_NODE_GROUP_ASSOCIATIONS))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_NODE_GROUP_ASSOCIATIONS, "n31_3_3_7", "n31_3_3" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SUBNODE_SPEC_ASSOCIATIONS))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SUBNODE_SPEC_ASSOCIATIONS, "n31_3_3_9", "n31_3_3" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_NODE_TAB_TABULAR_ASSOCIATIONS))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_NODE_TAB_TABULAR_ASSOCIATIONS, "n31_3_3_11", "n31_3_3" ));
       }
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_IMPORT_SPEC))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_IMPORT_SPEC, "n31_3_5", "n31_3" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_IMPEXP_SPEC))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_IMPEXP_SPEC, "n31_3_7", "n31_3" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SPEC_MAP_PARENT))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SPEC_MAP_PARENT, "n31_3_9", "n31_3" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_MAPPING_CONSOLE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_MAPPING_CONSOLE, "n31_3_9_1", "n31_3_9" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SPEC_MAP))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SPEC_MAP, "n31_3_9_3", "n31_3_9" ));
       }
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_INHERITANCE_RULE_CONSOLE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_INHERITANCE_RULE_CONSOLE, "n31_3_11", "n31_3" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CREATE_INHERITANCE_RULE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CREATE_INHERITANCE_RULE, "n31_3_11_1", "n31_3_11" ));
       }
       }
    }
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ATTRIBUTE_GROUPS_PARENT))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ATTRIBUTE_GROUPS_PARENT, "n31_5", "n31" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ATTRIBUTE_GROUP_CONSOLE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ATTRIBUTE_GROUP_CONSOLE, "n31_5_1", "n31_5" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_EDIT_ATTRIBUTE_GROUP))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_EDIT_ATTRIBUTE_GROUP, "n31_5_3", "n31_5" ));
       }
    }
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SCRIPTS_PAGES))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SCRIPTS_PAGES, "n31_7", "n31" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SCRIPTS_CONSOLE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SCRIPTS_CONSOLE, "n31_7_1", "n31_7" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_SCRIPT_SANDBOX))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_SCRIPT_SANDBOX, "n31_7_3", "n31_7" ));
       }
    }
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_ORG_USER))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_ORG_USER, "n31_9", "n31" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_DISPLAY_USERS))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_DISPLAY_USERS, "n31_9_1", "n31_9" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_SEC_USER_ROLE_MAP))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_SEC_USER_ROLE_MAP, "n31_9_1_1", "n31_9_1" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_USR_PROFILE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_USR_PROFILE, "n31_9_1_3", "n31_9_1" ));
       // Five-level branch: n31_9_1_3_1 is written only below n31_9, n31_9_1 and n31_9_1_3.
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_USER_BRIEF_VIEW))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_USER_BRIEF_VIEW, "n31_9_1_3_1", "n31_9_1_3" ));
       }
       }
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_SEC_ROLES))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_SEC_ROLES, "n31_9_3", "n31_9" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_DISPLAY_USERS_FOR_ROLE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_DISPLAY_USERS_FOR_ROLE, "n31_9_3_1", "n31_9_3" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ROLE_SECURITY_ACCESS))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ROLE_SECURITY_ACCESS, "n31_9_3_3", "n31_9_3" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_EDIT_SCREEN_ACCESS_POPUP))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_EDIT_SCREEN_ACCESS_POPUP, "n31_9_3_5", "n31_9_3" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_ROLE_CONTROLLER))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_ROLE_CONTROLLER, "n31_9_3_7", "n31_9_3" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ROLE_TO_SCRIPT_MAP))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ROLE_TO_SCRIPT_MAP, "n31_9_3_9", "n31_9_3" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_MAP_CONTAINER_TO_LOCALES))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_MAP_CONTAINER_TO_LOCALES, "n31_9_3_11", "n31_9_3" ));
       }
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_COMPANY_ATTRIBUTES))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_COMPANY_ATTRIBUTES, "n31_9_5", "n31_9" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ACG_PARENT))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ACG_PARENT, "n31_9_7", "n31_9" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_MAP_OBJECT_TO_ACCESS_CONTROL_GROUP))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_MAP_OBJECT_TO_ACCESS_CONTROL_GROUP, "n31_9_7_1", "n31_9_7" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ACCESS_CONTROL_GROUP_CONSOLE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ACCESS_CONTROL_GROUP_CONSOLE, "n31_9_7_3", "n31_9_7" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_EDIT_ACCESS_CONTROL_GROUP))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_EDIT_ACCESS_CONTROL_GROUP, "n31_9_7_5", "n31_9_7" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_EDIT_SYSTEM_WIDE_ACCESS))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_EDIT_SYSTEM_WIDE_ACCESS, "n31_9_7_7", "n31_9_7" ));
       }
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ACCESS_PARENT))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ACCESS_PARENT, "n31_9_9", "n31_9" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CTG_ACCESS_CONSOLE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CTG_ACCESS_CONSOLE, "n31_9_9_1", "n31_9_9" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CTG_ACCESS_PRV))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CTG_ACCESS_PRV, "n31_9_9_3", "n31_9_9" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CTR_ACCESS_CONSOLE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CTR_ACCESS_CONSOLE, "n31_9_9_5", "n31_9_9" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CTR_ACCESS_PRV))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CTR_ACCESS_PRV, "n31_9_9_7", "n31_9_9" ));
       }
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_ALG_PARENT))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_ALG_PARENT, "n31_9_11", "n31_9" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_ALG_MAIN))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_ALG_MAIN, "n31_9_11_1", "n31_9_11" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_ALG_VIEWLOG))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_ALG_VIEWLOG, "n31_9_11_3", "n31_9_11" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_LOGIN_HISTORY_VIEW))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_LOGIN_HISTORY_VIEW, "n31_9_11_5", "n31_9_11" ));
       }
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CAL_COMPANY_PREFERENCE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CAL_COMPANY_PREFERENCE, "n31_9_13", "n31_9" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_EVENT_DETAILS))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_EVENT_DETAILS, "n31_9_13_1", "n31_9_13" ));
       }
       }
       // This page's own id appears in the tree like any other, under n31_9, and goes through the
       // same view check.
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SITE_MAP))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SITE_MAP, "n31_9_15", "n31_9" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_NO_PRIVILEGE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_NO_PRIVILEGE, "n31_9_15_1", "n31_9_15" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_RENDERER))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_RENDERER, "n31_9_15_3", "n31_9_15" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_TEST_WIDGETS))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_TEST_WIDGETS, "n31_9_15_5", "n31_9_15" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CONSOLES))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CONSOLES, "n31_9_15_7", "n31_9_15" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_CHANGE_LOOK))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_CHANGE_LOOK, "n31_9_15_9", "n31_9_15" ));
       }
       }
    }
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ALERTS))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ALERTS, "n31_11", "n31" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SHOW_ALERT_SUBS))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SHOW_ALERT_SUBS, "n31_11_1", "n31_11" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ALERT_SUB_DETAIL))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ALERT_SUB_DETAIL, "n31_11_1_1", "n31_11_1" ));
       }
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SUBSCRIBE_ALERTS))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SUBSCRIBE_ALERTS, "n31_11_3", "n31_11" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SELECT_USER_IDS))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SELECT_USER_IDS, "n31_11_3_1", "n31_11_3" ));
       }
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ALERTS_DISPLAY))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ALERTS_DISPLAY, "n31_11_5", "n31_11" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ALERT_DETAIL))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ALERT_DETAIL, "n31_11_5_1", "n31_11_5" ));
       }
       }
    }
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_STAGING_AREA_PARENT))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_STAGING_AREA_PARENT, "n31_13", "n31" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_STAGING_AREA_CONSOLE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_STAGING_AREA_CONSOLE, "n31_13_1", "n31_13" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_STAGING_AREA_CREATE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_STAGING_AREA_CREATE, "n31_13_3", "n31_13" ));
       }
    }
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_WFL_TOP))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_WFL_TOP, "n31_15", "n31" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_WORKFLOW_CONSOLE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_WORKFLOW_CONSOLE, "n31_15_1", "n31_15" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_WORKFLOW_STEP_SETUP))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_WORKFLOW_STEP_SETUP, "n31_15_1_1", "n31_15_1" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SELECT_PERFORMERS))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SELECT_PERFORMERS, "n31_15_1_3", "n31_15_1" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SELECT_ATTR_GROUPS_FOR_WFL_STEP))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SELECT_ATTR_GROUPS_FOR_WFL_STEP, "n31_15_1_5", "n31_15_1" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_DISPLAY_WFL_NODES))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_DISPLAY_WFL_NODES, "n31_15_1_7", "n31_15_1" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ADD_NEXT_STEPS_FOR_WFL_EXIT_VALUES))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ADD_NEXT_STEPS_FOR_WFL_EXIT_VALUES, "n31_15_1_9", "n31_15_1" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_WORKFLOW_EDIT_GUI))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_WORKFLOW_EDIT_GUI, "n31_15_1_11", "n31_15_1" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_WORKFLOW_VIEW_GUI))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_WORKFLOW_VIEW_GUI, "n31_15_1_13", "n31_15_1" ));
       }
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_WORKFLOW_SETUP))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_WORKFLOW_SETUP, "n31_15_3", "n31_15" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP, "n31_15_5", "n31_15" ));
       }
    }

    out
      .write("\n</script>\n");

    out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_JOB_CONSOLE, ctx.getPageName(ResourceList.DEFAULT_LAYOUT_SETUP), ResourceList.PAGE_OBJ_JOB_CONSOLE, null,true));

    // Draws n31, the root declared in this section's script block.
    out
      .write("\n<script>\ndocument.write(\"<table cellspacing=0 cellpadding=0 border=0>\")\ndocument.write(displayNode(n31, \"\", true, true))\ndocument.write(\"</table><P>\")\n</script>\n");

    out.print(ctx.getGUIContext().getLook().endParagraph());

    out
      .write("\n");

}
// Admin section rooted at n39, linking to PAGE_OBJ_ADM_PERF_MAIN, which is also its child n39_5;
// its branches are at most two levels deep.
if ( checkIfViewableTop(ctx, ResourceList.DEFAULT_LAYOUT_ADMIN_TAB) )
{
out.println("<script>");
out.println(displayIfViewableTop(ctx, ResourceList.DEFAULT_LAYOUT_ADMIN_TAB, ResourceList.PAGE_OBJ_ADM_PERF_MAIN, "n39", null));
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_AUD_SEARCH))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_AUD_SEARCH, "n39_1", "n39" ));
    }
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_DB_QUERY_DETAIL))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_DB_QUERY_DETAIL, "n39_3", "n39" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ANALYZE_DB))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ANALYZE_DB, "n39_3_1", "n39_3" ));
       }
    }
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_PERF_MAIN))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_PERF_MAIN, "n39_5", "n39" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_PERF_PROFILE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_PERF_PROFILE, "n39_5_1", "n39_5" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_PERF_PROFILE_ANALYSIS))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_PERF_PROFILE_ANALYSIS, "n39_5_3", "n39_5" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_PERF_INFO))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_PERF_INFO, "n39_5_5", "n39_5" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_DB_PERF_INFO))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_DB_PERF_INFO, "n39_5_7", "n39_5" ));
       }
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_SPEC_CACHE))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_SPEC_CACHE, "n39_5_9", "n39_5" ));
       }
    }
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_CFG_PROPERTIES))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_CFG_PROPERTIES, "n39_7", "n39" ));
    }
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_TAIL_LOG))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_TAIL_LOG, "n39_9", "n39" ));
       if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_PROC_TAIL))
       {
          out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_PROC_TAIL, "n39_9_1", "n39_9" ));
       }
    }
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_SYSTEM_STATUS))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_SYSTEM_STATUS, "n39_11", "n39" ));
    }
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_IMPORT_ENV_MAIN))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_IMPORT_ENV_MAIN, "n39_13", "n39" ));
    }
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_FETCH_EXECUTE))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_FETCH_EXECUTE, "n39_15", "n39" ));
    }
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_BLOB_SIZE_DIST))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_BLOB_SIZE_DIST, "n39_17", "n39" ));
    }
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_EFF_COMPANY))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_ADM_EFF_COMPANY, "n39_19", "n39" ));
    }
    if ( checkIfViewable(ctx, ResourceList.PAGE_OBJ_WIDGETS_UNIT_TESTS))
    {
       out.println(displayIfViewable(ctx, ResourceList.PAGE_OBJ_WIDGETS_UNIT_TESTS, "n39_21", "n39" ));
    }

    out
      .write("\n</script>\n");

    out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_ADM_PERF_MAIN, ctx.getPageName(ResourceList.DEFAULT_LAYOUT_ADMIN_TAB), ResourceList.PAGE_OBJ_ADM_PERF_MAIN, null,true));

    // Draws n39, the root declared in this section's script block.
    out
      .write("\n<script>\ndocument.write(\"<table cellspacing=0 cellpadding=0 border=0>\")\ndocument.write(displayNode(n39, \"\", true, true))\ndocument.write(\"</table><P>\")\n</script>\n");

    out.print(ctx.getGUIContext().getLook().endParagraph());

    out
      .write("\n");

}

    out
      .write("\n");

    out
      .write("\n");

    out
      .write("\n");

    out
      .write("\n");

    // Last output of the valid branch. The body perf segment is ended right after the if/else,
    // whichever branch ran.
    out
      .write("\n\n\n<!-- start footer -->\n\n");

        }
            /////// Latency Measurement
            	ctx.getPerfLog().end ("Page::Body::" + ctx.getPageURL(subMenu));
        	
        	
    // The footer script computes client time from the initialTime set in the header scripts and
    // starts the sPerformance string.
    out
      .write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

	try
	{
		// Stops the timer and appends the server milliseconds to sPerformance in the footer
		// script. Any failure is printed and swallowed, so the footer and bottom row are still
		// written.
		timer.stop();
		out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
		// Records the same server figure against this page id, so the timing is also kept outside
		// the page.
		AustinPerformance.update(subMenu, timer.getDiff());
	}
	catch (Throwable t)
	{
		t.printStackTrace();
		//      ignore errors here
	}

    out
      .write("\n// alert(sPerformance);\n</script>\n\n");

    // The bottom row comes from the same look as the header, including any display_look change.
    out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));

    out
      .write("       \n\n</body>\n</html>\n");

    out
      .write("\n");

    out
      .write("\n");

    out
      .write("\n");

    out
      .write("\n");

    out
      .write("\n");

    out
      .write("\n");

    out
      .write("\n");

    out
      .write("\n");

    out
      .write("\n");

    out
      .write("\n\n");

    out
      .write("\n");

    }
    catch (java.lang.Throwable exception)
    {
			// Default error output, which sends the top window to the static error page. It is
			// replaced by a visible stack trace only in the case checked below.
			String logStr = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
					"</script>\n";

			try
			{
				// Exceptions other than AustinException are also logged on the jsp.footer logger;
				// an AustinException is reported only to the browser.
				if (!(exception instanceof AustinException))
				{
					Logger.getLogger("jsp.footer").error("Not an AustinException", exception);
				}

				// The stack trace is shown only when exception_visible is exactly "true" and
				// ctx.isAustin() is true. The trace is captured in memory and passed to
				// UtilBean.showError, whose result replaces the redirect script.
				String m = common.util.Configuration.getValue("exception_visible", "");
				if ( "true".equals(m) && ctx.isAustin() )
				{
					CharArrayWriter caw = new CharArrayWriter(1000);
					PrintWriter pw = new PrintWriter(caw);
					exception.printStackTrace(pw);
					logStr = UtilBean.showError(ctx, caw.toString());
					pw.close();
				}
			}
			catch (Throwable dummy)
			{
				//      Ignore error here
			}

			// If logging or formatting fails, logStr keeps its last value, so a failure before the
			// replacement still prints the redirect script.
			out.println(logStr);
    }
    finally
    {
        try
        {
                // Cleans up database work left by the page before the perf log is written, then
                // ends the outer Page:: segment, so that segment covers the body whether it
                // succeeded or failed.
                ctx.getDBContext().cleanUp();
                ctx.getPerfLog().end ("Page::" + ctx.getPageURL(subMenu));

		//          Write the perf log within a transaction
                ctx.getDBContext().useTransaction();
                // Writes the perf log inside its own transaction and commits it.
                ctx.getPerfLog().dump();   
                ctx.getDBContext().commit();
        }
        catch (Throwable t)
        {
                // On any failure while writing the perf log, the transaction is rolled back and
                // the error is logged; the inner finally then runs cleanUp again either way.
                ctx.getDBContext().rollback();
                
                t.printStackTrace();
				Logger.getLogger("jsp.footer").error("Performance: rollback", t);
        }
        finally
        {
		ctx.getDBContext().cleanUp();
	}

        // Undoes the registerJSP call made when rendering began; it runs whether the page
        // succeeded or failed.
        FuzaoThread.unregisterThread();
    }
	// redirect if a forward URL was set
	if (null != ctx &&
	    null != ctx.getGUIContext() &&
	    ctx.getGUIContext().isJSPForwardSet())
	{
	    StringBuffer query    = new StringBuffer( "" );
	    // Parameters stored for the forward; a null or empty map leaves the query empty.
	    HashMap      forwardParams = ctx.getGUIContext().getJSPForwardParams();
	    if (null  != forwardParams &&
		forwardParams.size() > 0)
	    {    
				//  there are params
		int iIndex = 0;
                java.util.Iterator keys = forwardParams.entrySet().iterator();
                while (keys.hasNext())
                {    
                        Map.Entry entry = (Map.Entry) keys.next();
            	        // Process each entry
                        String key = (String) entry.getKey();
                        String value = (String) entry.getValue();

			// The first pair gets ? and each later pair gets &, so {a=1, b=2} becomes ?a=1&b=2,
			// although HashMap iteration order decides which pair comes first. Keys and values are
			// cast to String and appended as they are.
			if( iIndex == 0 )
			{
				query.append("?" +  key + "=" + value + "");
			}
			else
			{
				query.append("&" +  key + "=" + value + "");
			}

			iIndex++;
		}
	    }
	    // The query's UTF-8 bytes are read back as ISO-8859-1, one character per byte, so a
	    // non-ASCII character becomes several characters while ASCII text is unchanged.
	    String gRedirectUrl = ctx.getGUIContext().getJSPForwardURL() + new String(query.toString().getBytes("UTF-8"),"ISO8859-1");
	    // The stored URL is cleared before forwarding so that the next request of this session
	    // does not repeat the forward.
	    ctx.getGUIContext().setJSPForwardURL(null);
            // Discards the buffered page output so that the forward target's output replaces it
            // entirely.
            out.clear();
            pageContext.forward(gRedirectUrl);
		}
	    else
	    {
	
        out
      .write("\n");

        out
      .write("\n");

        out
      .write("\n");

	    }
	    
    }
        }
    catch (java.lang.Throwable exception) {
            // Last-resort handler: clears any buffered output and lets the page context route the
            // exception to the container's error handling.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(exception);
        }
    finally {
            // Releases any tags on the stack, then returns the page context to the factory when
            // the factory was obtained.
            while (! m_tagStack.empty()) {
                ((javax.servlet.jsp.tagext.Tag)m_tagStack.pop()).release();
                }
            if (factory != null) {
                factory.releasePageContext(pageContext);
                }
            }
    }
   
    /**
     * Static, so one initialisation covers every instance of this class; it is read and set only
     * in _jspService.
     */
    private static boolean _jspx_inited = false;
    }
