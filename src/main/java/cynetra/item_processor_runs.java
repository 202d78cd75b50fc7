/*
 * Renders the page that searches and lists entry-processor runs for the current company.
 * `_jspService` works in a fixed order. It gets or creates the session-scoped `AustinContext` and
 * checks login. It checks view rights, then writes the head and breadcrumb. It builds the search
 * form and, once a search has been submitted, queries the run table and shows one row per run. The
 * perf log, DB context and watched-thread registration are opened at the start and closed in
 * `finally` blocks. A forward URL stored in the GUI context is followed only after that cleanup.
 */
package cynetra;

import com.ibm.ccd.element.common.AbstractEntryProcessor;
import com.ibm.ccd.element.interfaces.INamed;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenCtgEprEntryProcessorRun;
import common.gendb.GenCtgEprEntryProcessorRunTable;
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
import common.security.ctrls.SecurityCtrls;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.util.Configuration;
import common.util.Const;
import common.util.DBConst;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.SQLConstJSP;
import common.util.SQLConstJava;
import common.util.StringUtils;
import common.web.webactions.gen.ViewDocStoreDocWA;
import common.web.webobjects.Form;
import common.web.webobjects.controls.DateInputCtrl;
import common.web.webobjects.controls.SelectIdCtrl;
import common.web.webobjects.controls.SelectInputCtrl;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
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
 * Each request is handled by `_jspService`; the instance carries no state between requests apart
 * from the static flags and the `_xALL` field.
 */
public class item_processor_runs extends HttpJspBase
{

    /**
     * Page id that drives the page URL, the `__view` access check, the menu lookup, activity
     * logging and the TableBean settings.
     */
    static int subMenu = common.locale.ResourceList.PAGE_OBJ_ENTRY_PROCESSOR_RUNS;

    final static String cvsHeader  = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/content/jsp/item_processor_runs.jsp#1 $";
    final static String cvsTagName = "$Name$";

    /**
     * Sentinel form value meaning "no filter"; request values equal to it leave the matching SQL
     * condition out.
     */
    static String _ALL = "ALL";
    /**
     * Localized label for the `ALL` option, reassigned from the context on every request that
     * reaches the search form.
     */
    String _xALL = null;


    private static boolean _jspx_inited = false;

    public final void _jspx_init() throws JspException
    {
    }

    // Escapes a value for use inside a quoted HTML attribute; null becomes "null"
    private static String escapeHtmlAttr( String value )
    {
        // The order matters. "&" is replaced first so the entities added later are not escaped a
        // second time; for example "<" becomes "&lt;", not "&amp;lt;".
        return String.valueOf( value ).replace( "&", "&amp;" ).replace( "'", "&#39;" ).replace( "\"", "&quot;" )
            .replace( "<", "&lt;" ).replace( ">", "&gt;" );
    }



    /**
     * Writes the whole HTML response. Any `Throwable` in the body is turned into a redirect script
     * or stack-trace display, while outer failures go to `handlePageException`.
     */
    public void _jspService( HttpServletRequest request, HttpServletResponse response )
        throws IOException, ServletException
    {
        JspFactory factory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;

        // FuzaoRequest wraps the JSP request
        FuzaoRequest                               fuzaoRequest                     = null;

        AustinContext                              ctx                              = null;
        Stack tagStack = new Stack();

        try
        {
            // Double-checked flag so `_jspx_init` runs once even when the first requests arrive
            // together.
            if( ! _jspx_inited )
            {
                synchronized( this )
                {
                    if( ! _jspx_inited )
                    {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            factory              = JspFactory.getDefaultFactory();
            // The page context is created with an 8192-byte autoflush buffer, which allows
            // `out.clear()` before the forwards further down.
            response.setContentType( "text/html;charset=ISO-8859-1" );
            pageContext          = factory.getPageContext( this, request, response, "", true, 8192, true );
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session              = pageContext.getSession();
            out                  = pageContext.getOut();
            out.write("<!--\n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Systems 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Acme Systems.\n-->\n\n");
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
// The three no-cache headers make the browser fetch fresh run data on every visit instead of
// reusing a cached list.
response.setHeader( "Pragma", "no-cache" );
response.setHeader( "Expires", "-1" );
response.setHeader( "Cache-Control", "no-cache" );
            out.write("\n\n");
            out.write("\n\n");

    // Replaces the ISO-8859-1 content type set earlier with the charset from `Const`, which the
    // meta tag in the head repeats.
    response.setContentType("text/html; charset=" + Const.CHARSET_VALUE );

            out.write("\n");
    				
			   Object beanOwner = null;
					// Locking the session stops two concurrent requests of one user from each
					// creating and storing a separate context.
					synchronized (session) {
						ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
						if (ctx == null) {
							beanOwner = this;
							try {
        ctx = (AustinContext) Beans.instantiate(beanOwner.getClass().getClassLoader(), "common.context.AustinContext");
                        }
                        catch (ClassNotFoundException exc) {
        throw new InstantiationException(exc.getMessage());
                        }
                        catch (Exception exc) {
        throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
                        }
							pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
						}
					}
  
			out.write('\n');
  			
  	     	fuzaoRequest = new FuzaoRequest( request );
  			// A non-empty `trigo_login` parameter means the request carries login data, so the
  			// context is initialized from it before the validity check.
  			String useLoginParam = fuzaoRequest.getParameter( "trigo_login" );
  			useLoginParam = StringUtils.checkString( useLoginParam, null );
  			
  			if ( null != useLoginParam )
  			{
  				ctx.initializeContextFromRequest( fuzaoRequest );
  			}
  			// Unauthenticated users are sent to the login page; the return URL is kept only for
  			// the cases below, otherwise null is stored.
  			if ( !((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid() )
  			{
  				String returnUrl = null;
  				if ( 
  						subMenu == common.locale.ResourceList.PAGE_OBJ_SECURE_INVOKER ||
  						null != useLoginParam
  				   )
  				{
  					// Rebuilds the full requested URL so login can send the user back to the same
  					// search.
  					returnUrl = fuzaoRequest.getRequestURI() + "?" + fuzaoRequest.getQueryString();
  				}

  				ctx.getGUIContext().setJSPForwardURL( returnUrl );
  			
            out.write('\n');
				
                // Buffered output is dropped because a forward needs an uncommitted response. The
                // return skips the inner try, so its cleanup `finally` does not run for this path.
                out.clear();
                pageContext.forward( common.menu.Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_ENTER_LOGIN) + "" );
                if (true) return;
  			}
  			
boolean isValid;

            try
            {
                // Registers the thread for this page; the inner `finally` unregisters it. The perf
                // log is reset so the `Page::` timing covers only this request.
                FuzaoThread.registerJSP( ctx.getPageURL( subMenu ) );
                ctx.getPerfLog().reset();
                ctx.getPerfLog().begin( "Page::" + ctx.getPageURL( subMenu ) );


// Access is granted by the `<pageId>__view` object action or by one of the listed special pages.
isValid = subMenu == common.locale.ResourceList.PAGE_OBJ_NO_PRIVILEGE || 
          subMenu == common.locale.ResourceList.PAGE_OBJ_SIGN_OUT || 
          ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId( subMenu )+"__view")) || 
          subMenu == common.locale.ResourceList.PAGE_OBJ_ADM_EFF_COMPANY || 
          subMenu == common.locale.ResourceList.PAGE_OBJ_RENDERER ||
          subMenu == common.locale.ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP ||
          subMenu == common.locale.ResourceList.PAGE_OBJ_SIGN_OUT;

if ( !isValid || ( ctx.getPageAustinOnlyFlag( subMenu ) && ( ! ctx.isAustin() ) ) )
{
    // help pages stay reachable
    if ( ctx.getPageId( subMenu ).indexOf("HELP_") != 0 )
    {
        // Marks the session context invalid. The body then shows a no-privilege warning instead of
        // the search, and the flag is reset there.
        ctx.setValid(false);
    }

}

                ctx.getGUIContext().setCurrentSubMenu( subMenu );
                int companyId = -1;
                // Company of the context; used below when logging activity for an Austin user.
                companyId = ctx.getCompanyId();
            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Systems 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Systems.\n--> \n");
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
            out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>" + "\t\n" + "<!-- i18n_end by jdoe, 2004-07-19 -->\n\n");
            out.write("\n");
            out.write("\n");

	String style = "";
	// When `GB18030_enabled` is on, the popup cell below gets an inline font-family style;
	// otherwise `style` stays empty and adds nothing.
	if ( Configuration.getValue( "GB18030_enabled", "off").equals( "on" ) ) 
	{
		style="style=\"font-family:宋体-18030\"";
	} 

            out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
            out.write("\n" + "<script language=\"JavaScript\">\n" + "    var pagectx = new Object();\n" + "    // i18n_begin by asmith, 2004-07-12\n" + "    var oPopup = window.createPopup();\n");

            // Client-side `show()` displays the selected option text in a popup. It first shows
            // the popup at size 0 to read its `scrollWidth`, then reopens it at that width next to
            // the mouse.
            out.write("function show(obj)\n" + "{   \n" + "    \n" + "    var display='<table><tr><td nowrap ");
            out.print(style);
            out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid; ");
            out.write(" PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n" + "    display+=obj.options[obj.selectedIndex].text;\n" + "    display+='</td></tr></table>';\n" + "    oPopup.document.body.innerHTML =display; \n" + "    var popupBody = oPopup.document.body; \n" + "    // The following popup object is used only to detect what height the\n" + "    // displayed popup object should be using the scrollHeight property.\n" + "    // This is important because the size of the popup object varies\n" + "    // depending on the length of the definition text. This first\n" + "    // popup object is not seen by the user.\n" + "    oPopup.show(0, 0, 0, 25); \n" + "    var realWidth= popupBody.scrollWidth;\n" + "    // Hides the dimension detector popup object.\n" + "    oPopup.hide(); \n" + "    \n" + "    var lefter2 = event.offsetY+0;\n" + "    var topper2 = event.offsetX+0; \n" + "    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n" + "}\n" + "//i18n_end\n" + "</script>\n" + "\n\n");
            out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");

	// Server timer, stopped near the end so the elapsed milliseconds can be printed into
	// `sPerformance` and recorded.
	AustinTimer t1 = new AustinTimer();	   
		if (null != fuzaoRequest.getParameter("locale"))
		{			
			String strLocale = (String) fuzaoRequest.getParameter("locale");
			
			String language = "";
			String country = "";
			String variant = "";
			
			// Splits a locale parameter on underscores; for example `fr_CA` gives language `fr`,
			// country `CA` and an empty variant. Missing parts stay empty strings.
			StringTokenizer st = new StringTokenizer(strLocale, "_");
			if (st.hasMoreTokens())
			{
				language = st.nextToken();	
				if (st.hasMoreTokens())
				{
					country = st.nextToken();
					if (st.hasMoreTokens())
					{
						variant = st.nextToken();
					} // variant
				} // country
			} // language
			
        	ctx.getLocaleContext().setLocale( new Locale(language, country, variant) );
		} 

        // Bit 0 of the user's log flag turns activity logging on; for example flag 3 logs and flag
        // 2 does not.
        if ( (1 & ((IUserData)ctx.getSecurityContext()).getLogFlag() ) == 1 )
        {
            int userId = ((IUserData)ctx.getSecurityContext()).getUserId();

            //if user is Austin, just use companyId, otherwise use companyId for this user
            int cmpId = ctx.isAustin() ? companyId : ((IUserData)ctx.getSecurityContext()).getCompanyId();
            // For an Austin user the context company is logged, else the user's own company; the
            // row records user, company, page and current time.
            GenSecLogUseractivityTable.insert( ctx, new GenSecLogUseractivity( userId, cmpId, subMenu, new java.util.Date() ) );
        }
        ctx.getLocalContext().setPage( subMenu );
        ctx.getPerfLog().begin( "Page::Header::" +ctx.getPageURL(subMenu) );

		// A `display_look` parameter rebuilds the GUI look before the stylesheet and bottom row
		// are taken from it.
		if ( null != fuzaoRequest.getParameter("display_look") )
        {
            String look = fuzaoRequest.getParameter("display_look");
            ctx.getGUIContext().buildLook( look );
        }
            out.write("\n\n<html ");

	// Right-to-left locales get `dir="RTL"` on the html element.
	if ( LocaleUtils.isBidiRegion( ctx.getLocaleContext().getLocale() ) )
	{
            out.write(" dir=\"RTL\" ");
    }
            out.write(">\n<head>\n<title>");
            out.print(common.menu.Tools.displayTitle( ctx, subMenu ));
            out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
            out.print(Const.CHARSET_VALUE );
            out.write("\">\n\n");
            out.print(UtilBean.getHeadFont());
            out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
            out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n" + "<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n" + "<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n" + "\n" + "<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n" + "<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n" + "\n" + "<script>\n" + "function nyi() { alert('not yet implemented');}\n" + "Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n" + "//Menu.prototype.mouseHoverDisabled = true;\n" + "Menu.prototype.showTimeout = 250;\n" + "Menu.prototype.closeTimeout = 250;\n" + "</script>\n" + "\n" + "\n");
            out.write("\n\n");
            out.print(ctx.getGUIContext().getLook().getStyleSheet());
            out.write("\n\n");
            out.print( UtilBean.getAppFont( ctx ) );
            out.write("\n\n");

		// Session length in seconds, 1800 if unset or not a number. The warning fires one sixth
		// before expiry. With 1800, warn_interval is 300 and the scripts wait (1800-300)*1000 =
		// 1,500,000 ms, and the message states 300/60 = 5 minutes.
		int max_inactive_interval = StringUtils.checkInt( Configuration.getValue( "max_inactive_interval" ), 1800 );
		int warn_interval = max_inactive_interval/6;

            out.write("\n<script language=\"JavaScript\">\n" + "\n" + "\n" + "    setLastPostTime();\n" + "    function resetTrigoSessionIE4()\n" + "    {\n" + "        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n" + "        if (timeSinceLastPost >= ");
            // The timeout scripts re-arm themselves with the remaining time, which is this
            // threshold minus the time since the last post, so the check fires when the threshold
            // is reached.
            out.print((max_inactive_interval-warn_interval)*1000);
            out.write(")\n" + "        {\n" + "            if (window.confirm(\"");
            out.print(ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{(warn_interval/60) + ""}));
            out.write("\"))\n" + "            {\n" + "                var f = document.reset_session_form;\n" + "                f.submit();\n" + "                window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((max_inactive_interval-warn_interval)*1000);
            out.write(");\n" + "            }\n" + "        }\n" + "        else\n" + "        {\n" + "            window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((max_inactive_interval-warn_interval)*1000);
            out.write("-timeSinceLastPost);\n" + "        }\n" + "    }\n" + "\n" + "    function resetTrigoSessionPopup(a) {\n" + "        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n" + "        if (timeSinceLastPost >= ");
            out.print((max_inactive_interval-warn_interval)*1000);
            out.write(")\n" + "        {\n" + "            h = 100;\n" + "            w = 100;\n" + "            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n" + "            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n" + "            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n" + "                \n" + "            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n" + "            reset_session_window.document.writeln('<html><body>');\n" + "            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n" + "            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n" + "            reset_session_window.document.writeln('    if (window.confirm(\"");
            out.print(ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{(warn_interval/60) + ""}));
            out.write("\"))');\n" + "            reset_session_window.document.writeln('    {');\n" + "            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n" + "            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((max_inactive_interval-warn_interval)*1000);
            out.write(");');\n" + "            reset_session_window.document.writeln('    }');\n" + "            reset_session_window.document.writeln('<\\/script>');\n" + "            reset_session_window.document.writeln('</body></html>');\n" + "            reset_session_window.close();\n" + "        }\n" + "        else\n" + "        {\n" + "            window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((max_inactive_interval-warn_interval)*1000);
            out.write("-timeSinceLastPost);\n" + "        }\n" + "    }\n" + "\n" + "    if (IE4)\n" + "    {\n" + "        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n" + "        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n" + "        document.writeln(\" action='/blank.jsp'></form>\");\n" + "        window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((max_inactive_interval-warn_interval)*1000);
            out.write(");\n" + "    }\n" + "    else\n" + "    {\n" + "        window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((max_inactive_interval-warn_interval)*1000);
            out.write(");\n" + "    }\n" + "</script>\n" + "\n" + "<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n" + "\n");
            out.print(UtilBean.getToolbarPos(ctx));
            out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
        StringBuffer current_path = new StringBuffer();
        StringBuffer path_aux = new StringBuffer();

        // The breadcrumb starts at the current menu's main page as plain bold text, then walks up
        // through the parents.
        TopMenu2 curModule = ctx.getMenu(subMenu);
        IColorScheme scheme = ctx.getGUIContext().getColorScheme( curModule.getColorSchemeName() );
        current_path.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
        path_aux.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
        path_aux.append("<b><font color='#111111'>");
        path_aux.append( curModule.getMainPageName( ctx ) );
        path_aux.append("</font></b></td>");

        // Each parent is placed before the path built so far, so the result reads from the top
        // menu down. For menus Top > Module > Page the cells become Top, separator, Module,
        // separator, Page.
        while( curModule.getParentMenu() != null )
        {

            curModule = curModule.getParentMenu();

            //use main page name except for the top menu
            String menuName = (curModule.getParentMenu() == null) ? curModule.getName() : curModule.getMainPageName( ctx );

            // The previous path is saved and a new buffer started so that the parent's link cell
            // and separator can go in front of it.
            String tmp = path_aux.toString();
            path_aux = new StringBuffer();

            path_aux.append( "<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='" );
            path_aux.append( ctx.getPageURL( curModule.getMainPageId() ) );
            path_aux.append( "'><b><font color='#111111'>" );
            path_aux.append( menuName );
            path_aux.append( "</font></b></a></td>" );

            // add separator
            path_aux.append( "<td valign='middle'>"+ scheme.getSeparatorImgTag(ctx)+"</td>" );
            path_aux.append( tmp );
        }
        // Only the table markup is built here; it is written into the parent frame's
        // `path_of_active_page` element by the script below.
        current_path.append( path_aux.toString() );

        current_path.append( "</tr></table>" );

            out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

        // Pages flagged addable register a link in the left frame's last-visited module; each
        // frame along the way is null-checked in the script.
        if ( ctx.getPageAddFlag(subMenu) )
        {
            String pageName = ctx.getPageTitle(subMenu) ;
            String toDisplay = "<a class=popupMenu target=rightframe href=\"" +ctx.getPageURL(subMenu)+ "\">" +
                  "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
                  pageName + "</td></a>";
			
            out.write("\n" + "   page_bookmark_mylinks_submenu_id = '");
            out.print(ctx.getPageId(subMenu));
            out.write("';\n" + "   var trigoframe = top.frames[0];\n" + "    if (trigoframe != null)\n" + "    {\n" + "        var contentframe = trigoframe.frames[0];\n" + "        if (contentframe != null)\n" + "        {\n" + "           var leftfrm = contentframe.frames[0];\n" + "           if (leftfrm != null\n" + "               && leftfrm.LastVisitedModule != null\n" + "               && leftfrm.LastVisitedModule.instance != null)\n" + "           {\n" + "               leftfrm.LastVisitedModule.instance.addLink('");
            out.print(subMenu);
            out.write("', '");
            out.print(StringUtils.escapeForJS(toDisplay));
            out.write("');\n" + "           }\n" + "        }\n" + "    }\n");
 }
            // The breadcrumb HTML is put into a JS string literal; its attributes use single
            // quotes, which keeps the double-quoted literal intact.
            out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
            out.print(current_path.toString());
            out.write("\";\n    }\n}\n\n</script>\n\n");

    // Hidden fields carrying the numeric page id and the page id string.
    out.println( "<input type=hidden name=pageId value='" + subMenu + "'>");
    out.println( "<input type=hidden name=pageStr value='" + ctx.getPageId( subMenu ) + "'>");
    ctx.getPerfLog().end( "Page::Header::" +ctx.getPageURL(subMenu) );
    ctx.getPerfLog().begin( "Page::Body::" +ctx.getPageURL(subMenu) );
    // Since the context lives in the session, the flag is set back to true after the warning;
    // otherwise later pages would also show it.
    if( ! ctx.isValid() )
    { 
        out.println( ctx.getGUIContext().getLook().startParagraph( subMenu,"Warning", -1 ) );
        out.println("You do not have privilege to access this page." +"<br>");
        out.println( ctx.getGUIContext().getLook().endParagraph() );
        ctx.setValid(true);
    }
    else
    {
            out.write("\n\n<script>\n" + "function smartrenderer()\n" + "{\n" + "  this.SYNC_FAIL_JS = \"");
            out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
            out.write("\";\n" + "  this.ITEM_MODIFIED_JS = \"");
            out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
            out.write("\";\n" + "  return this;\n" + "}\n" + "\n" + "var  SMARTRENDERER = smartrenderer();\n" + "</script>\n");
            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n");
            out.write("\n\n");

	// `_ALL` is the value sent and compared, while `_xALL` is only the localized text shown for
	// it.
	_xALL = ctx.getMessage( common.locale.ResourceList.ITEM_INFO_ALL ).toString();
	// A missing status, type or user id filter defaults to `ALL`; the date parameters stay null
	// when absent.
	String srch_by_status = StringUtils.checkString( fuzaoRequest.getParameter( "srch_by_status" ) , _ALL );		
	String srch_by_type = StringUtils.checkString( fuzaoRequest.getParameter( "srch_by_type" ) , _ALL );		
	String srch_from_date = fuzaoRequest.getParameter( "srch_from_date" );
	String srch_to_date   = fuzaoRequest.getParameter( "srch_to_date" );
	String srch_by_userid = StringUtils.checkString( fuzaoRequest.getParameter( "srch_by_userid" ) , _ALL );		


	// The first visit has no `srch_from_date` and no `reload=true`. It gets default dates and only
	// the search form, because the run query below runs only when `bDefaultDates` is false.
	boolean bDefaultDates = false;
	if ( ( null == srch_from_date ) && 
          ( ! "true".equals( fuzaoRequest.getParameter("reload")) ) )
    {
        bDefaultDates = true;
    }

	// Current filters as hidden inputs for `TableBean.displayForm`. Values are attribute-escaped,
	// and a null becomes the text `null`, which the query later treats as no date.
	StringBuffer userStrArgs = new StringBuffer( );
	userStrArgs.append( "<input type=hidden name=srch_by_status value='" + escapeHtmlAttr( srch_by_status ) + "'>\n" );
	userStrArgs.append( "<input type=hidden name=srch_by_type value='" + escapeHtmlAttr( srch_by_type ) + "'>\n" );
	userStrArgs.append( "<input type=hidden name=srch_from_date value='" + escapeHtmlAttr( srch_from_date ) + "'>\n" );
	userStrArgs.append( "<input type=hidden name=srch_to_date value='" + escapeHtmlAttr( srch_to_date ) + "'>\n" );
	userStrArgs.append( "<input type=hidden name=srch_by_userid value='" + escapeHtmlAttr( srch_by_userid ) + "'>\n" );

	Calendar cal = Calendar.getInstance();
	Date from_date = null;
	Date to_date = null;
	boolean hasTo = false;
	
	// Default range starts seven days before now; `srch_from_date` is set empty so it counts as no
	// date.
	if ( bDefaultDates )
	{
		cal.setTime( new Date() );
		cal.add( Calendar.DAY_OF_MONTH, -7 );
		from_date = ctx.getDateContext().addDateForDisplay( cal.getTime());
		srch_from_date = "";
	}
	
	// Default end is one day after now, so runs from today fall inside the range.
	if ( bDefaultDates )
	{
		cal.setTime( new Date() );
		cal.add( Calendar.DAY_OF_MONTH, 1 );
		to_date = ctx.getDateContext().addDateForDisplay( cal.getTime() );
		srch_to_date = "";
	}
	
	boolean canviewcompanyjobs = false;
    // Users allowed to see company jobs may filter by any user; all others are restricted to their
    // own runs in the query.
    if ( ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Scheduler__view_company_jobs) )
	{
    	canviewcompanyjobs = true;
	}
	
	Form form = new Form( ctx, "srch_form");
	
	// Parallel arrays: label i is shown for value i, so the order must match; the last entry is
	// the `ALL` option.
	String statusNames[] = new String[4];
	statusNames[0] = common.enum_.gen.EntryProcessorStatusEnum.COMPLETED_ENUM.toString(ctx);	
	statusNames[1] = common.enum_.gen.EntryProcessorStatusEnum.RUNNING_ENUM.toString(ctx);	
	statusNames[2] = common.enum_.gen.EntryProcessorStatusEnum.ERROR_ENUM.toString(ctx);	
	statusNames[3] = _xALL;	

	String statusValues[] = new String[4];
	statusValues[0] = common.enum_.gen.EntryProcessorStatusEnum.COMPLETED_ENUM.db;	
	statusValues[1] = common.enum_.gen.EntryProcessorStatusEnum.RUNNING_ENUM.db;	
	statusValues[2] = common.enum_.gen.EntryProcessorStatusEnum.ERROR_ENUM.db;	
	statusValues[3] = _ALL;	

	SelectInputCtrl srch_by_status_ctrl = new SelectInputCtrl(ctx, "srch_by_status", statusNames, statusValues );
	// The empty value here is overridden by `populateCtrls` when the request carries the
	// parameter.
	srch_by_status_ctrl.setValue("");
	form.addCtrl( srch_by_status_ctrl );

	String typeNames[] = new String[3];
	typeNames[0] = common.enum_.gen.EntryProcessorTypeEnum.ITEM_SAVE_ENUM.toString(ctx);	
	typeNames[1] = common.enum_.gen.EntryProcessorTypeEnum.ITEM_MACRO_ENUM.toString(ctx);	
	typeNames[2] = _xALL;

	String typeValues[] = new String[3];	
	typeValues[0] = common.enum_.gen.EntryProcessorTypeEnum.ITEM_SAVE_ENUM.db;
	typeValues[1] = common.enum_.gen.EntryProcessorTypeEnum.ITEM_MACRO_ENUM.db;
	typeValues[2] = _ALL;

	SelectInputCtrl srch_by_type_ctrl = new SelectInputCtrl(ctx, "srch_by_type", typeNames, typeValues );
	srch_by_type_ctrl.setValue("");
	form.addCtrl( srch_by_type_ctrl );

	// The from-date control accepts only past dates; the to-date control below accepts any date.
	DateInputCtrl srch_from_date_ctrl = new DateInputCtrl( ctx, "srch_from", from_date, true, DateInputCtrl.DATES_PAST );
	form.addCtrl( srch_from_date_ctrl );
		
	DateInputCtrl srch_to_date_ctrl = new DateInputCtrl( ctx, "srch_to", to_date, true, DateInputCtrl.DATES_ALL );
	form.addCtrl( srch_to_date_ctrl );
		
	SelectIdCtrl srch_by_userid_ctrl = null;
	// User drop-down preselected to the current user; the select text shows the ALL label and maps
	// to id -1 by default.
	srch_by_userid_ctrl = SecurityCtrls.newDropDownUsers( ctx, "srch_by_userid", 
						   ((IUserData)ctx.getSecurityContext()).getUserId());
	((SelectInputCtrl) srch_by_userid_ctrl).setSelectStr( ctx.getMessage( ResourceList.ITEM_INFO_ALL ).toString() ); 
	srch_by_userid_ctrl.setIdDefaultValue( -1 );
	form.addCtrl( srch_by_userid_ctrl );
		
	// Fills every control added to the form from the request, so a resubmitted search redisplays
	// its filters.
	form.populateCtrls( fuzaoRequest ) ;

            out.write("\n\n" + "<form method=post name=srch_form action=\"");
            out.print(Tools.getURL(ctx, subMenu));
            out.write("\" onsubmit='return check_srch_form()'>\n");
            String search_box_strings[] = new String[2];
	
	// Two-column search box: label in the first column, control in the second.
	TableBean search_box = new TableBean(fuzaoRequest,  ctx, subMenu,ctx.getMessage(ResourceList.ITEM_INFO_ENTRY_PROCESSOR_STATUS_SEARCH).toString(),search_box_strings.length,null,null,"");
	search_box_strings[0] = ctx.getMessage(ResourceList.ITEM_INFO_CURRENT_STATUS).toString();
	search_box_strings[1] = srch_by_status_ctrl.toString();
	search_box.addRow( search_box_strings );

	search_box_strings[0] = ctx.getMessage(ResourceList.ITEM_INFO_PROCESSOR_TYPE).toString();
	search_box_strings[1] = srch_by_type_ctrl.toString();
	search_box.addRow( search_box_strings );

	search_box_strings[0] = ctx.getMessage(ResourceList.ITEM_INFO_DATE_FROM).toString();
	search_box_strings[1] = srch_from_date_ctrl+"";
	search_box.addRow( search_box_strings );

	search_box_strings[0] = ctx.getMessage(ResourceList.ITEM_INFO_DATE_TO).toString();
	search_box_strings[1] = srch_to_date_ctrl+"";
	search_box.addRow( search_box_strings );
	
	// The created-by filter is shown only to users allowed to view company jobs. Other users can
	// see only their own runs, whatever srch_by_userid they send.
	if ( canviewcompanyjobs )
	{
		search_box_strings[0] = ctx.getMessage(ResourceList.ITEM_INFO_CREATED_BY).toString();
		search_box_strings[1] = ((SelectInputCtrl) srch_by_userid_ctrl).toString();
		search_box.addRow( search_box_strings );
	}

	// The button row needs a one-cell array spanning both columns.
	search_box_strings = new String[1];
	search_box_strings[0] = "<center>" +
						UtilBean.getSubmitButton( ctx,  ctx.getImage( ResourceList.COMMON_IMAGE_SEARCH_BUTTON ), "srch_form", true , null ) +
						"</center>"; 
	search_box.addRow( search_box_strings, new String[]{"colspan=2"} );
	out.println( search_box.displayTable() );

            out.println("</form>");

	// Runs are queried and listed only after a search has been submitted.
	if ( !bDefaultDates )
	{
		// An empty to-date, one starting with `-----`, or the text `null` means no upper bound.
		// Otherwise one day is added and the condition uses `<`, so runs completing on the chosen
		// date are included.
		if ( ( !  "".equals( srch_to_date ) ) &&
			 ! srch_to_date.startsWith( "-----" ) &&
			 ! srch_to_date.equals( "null" )     )
		{
			hasTo = true;			
			cal.setTime( DateInputCtrl.dateOnlyFormat.parse(srch_to_date) );
			cal.add( Calendar.DAY_OF_MONTH, 1 );
		}

		// Conditions after the company match each start with AND or are empty, so unused filters
		// drop out. Status and type have single quotes doubled. A non-numeric user id makes
		// `parseInt` throw, and the catch below turns that into the error script. Runs without a
		// completion time still pass the to-date filter. Newest starts come first.
		GenCtgEprEntryProcessorRun exam[] = GenCtgEprEntryProcessorRunTable.execDynQuery( ctx,
			SQLConstJSP.getSelectQuery( new String[] { "*" },
							"tctg_epr_entry_processor_run",
							true,
							false,
							null,
							new String[] {
						"epr_company_id = " + ctx.getCompanyId(),
						(! canviewcompanyjobs ? " AND epr_user_id = " + ((IUserData)ctx.getSecurityContext()).getUserId() :
						 _ALL.equals(srch_by_userid) ? "" : 
							( " AND epr_user_id = " + Integer.parseInt( srch_by_userid ) + "")),
                        (_ALL.equals(srch_by_status) ? "" : 
                            " AND epr_status = '" + srch_by_status.replace( "'", "''" ) + "'"),
                        (_ALL.equals(srch_by_type) ? "" : 
                            " AND epr_type = '" + srch_by_type.replace( "'", "''" ) + "'"),
                        (srch_from_date.equals( "null") || "".equals( srch_from_date ) 
                            || srch_from_date.startsWith( "-----" ) ? "" :
                                " AND " + 
                            DBConst.getTimeStampDatePartStr( "epr_start_time" ) + 
                            " >= " + DBConst.getDateFormatStr(SQLConstJava.getComparatorDateFormat(ctx,DateInputCtrl.dateOnlyFormat.format(ctx.getDateContext().addDateForJava( DateInputCtrl.dateOnlyFormat.parse(srch_from_date))))) ),
                        (hasTo
                            ? " AND (" + DBConst.getTimeStampDatePartStr("epr_completion_time") + " < " + 
                            DBConst.getDateFormatStr(SQLConstJava.getComparatorDateFormat(ctx,DateInputCtrl.dateOnlyFormat.format(ctx.getDateContext().addDateForJava(cal.getTime())))) + 
                            " OR epr_completion_time IS NULL)" : "" ) },
							false,
							null,
							false,
							null,
							true,
							new String[] { " epr_start_time DESC " } ) );

		
		// Ten columns; the order must match the cells added per row below.
		String tableBeanHeader[] = {
			ctx.getMessage(ResourceList.ITEM_INFO_ID).toString(),
			ctx.getMessage(ResourceList.ITEM_INFO_TYPE).toString(),
			ctx.getMessage(ResourceList.GENERAL_INFO_STATUS).toString(),
			ctx.getMessage(ResourceList.WORKFLOW_INFO_CONTAINER).toString(),
			ctx.getMessage(ResourceList.ITEM_INFO_ENTRY_SIZE).toString(),
			ctx.getMessage(ResourceList.ITEM_INFO_PROCESSOR_LOG).toString(),
			ctx.getMessage(ResourceList.ITEM_INFO_START_TIME).toString(),
			ctx.getMessage(ResourceList.ITEM_INFO_END_TIME).toString(),
			ctx.getMessage(ResourceList.ITEM_INFO_EXECUTION_TIME).toString(),
			ctx.getMessage(ResourceList.ITEM_INFO_ERROR_LOG).toString()
			};
            
            TableBean tb = new TableBean( fuzaoRequest,  ctx, subMenu, ctx.getMessage(ResourceList.ITEM_INFO_ENTRY_PROCESSOR_RUNS).toString(),tableBeanHeader.length, tableBeanHeader, null);
		tb.setConfigurable( true );

		// Text the table shows when the query returns no runs.
		String msgEmpty = ctx.getMessage(ResourceList.ITEM_INFO_NO_ENTRY_PROCESSOR_STATUS_FOUND).toString();
		tb.setMsgIfEmpty( msgEmpty );

		for (int i =0; i<exam.length; i++ )
		{		
			// Start time is shifted for display and formatted with time. Completion and execution
			// time stay empty while a run is still running.
			Date compdate = exam[i].getCompletionTime();			
			String stime = ctx.getDateContext().formatDateAsUserSpecified( 
			ctx.getDateContext().addDateForDisplay( exam[i].getStartTime()  ) , true );
			String ctime = "";
			if ( ! common.enum_.gen.EntryProcessorStatusEnum.RUNNING_ENUM.db.equals( String.valueOf( exam[i].getStatus() ) ) )
			{			
				ctime = ctx.getDateContext().formatDateAsUserSpecified(
				ctx.getDateContext().addDateForDisplay( compdate) , true  );
			}
			int runId = exam[i].getRunId();
			
			String etime = "";
			if ( ! common.enum_.gen.EntryProcessorStatusEnum.RUNNING_ENUM.db.equals( String.valueOf( exam[i].getStatus() ) ) )
			{
				// Execution time in seconds from the millisecond difference; for example 2500 ms
				// gives `2.5`.
				etime = new Double( (compdate.getTime() - exam[i].getStartTime().getTime())+"" ).doubleValue()/1000.0+"";
			}		
			
			String logcontent = exam[i].getDigest();
			// For running runs the stored digest is replaced by live progress from the status
			// manager, shown as a percentage plus current/total entries.
			if ( common.enum_.gen.EntryProcessorStatusEnum.RUNNING_ENUM.db.equals( String.valueOf( exam[i].getStatus() ) ) )
			{
				logcontent = UtilBean.displayPercentComplete( ctx.getEntryProcessorStatusMgr().getPercentage( runId ) ) + 
							 "&nbsp; [" + ctx.getEntryProcessorStatusMgr().getCurrentEntry( runId ) + 
							 "/" + ctx.getEntryProcessorStatusMgr().getTotalEntries( runId ) + "]";
			}
			// Container column defaults to the N/A text; catalogs and category trees show their
			// type and name in brackets.
			String containerName =  ctx.getMessage(ResourceList.APPROVALS_INFO_NA).toString();
			if ( common.enum_.gen.ContainerTypeEnum.CATALOG_ENUM.db.equals(exam[i].getContainerType()) )
			{
				containerName = common.enum_.gen.ContainerTypeEnum.CATALOG_ENUM.toString(ctx) + " [" +
							((INamed)ctx.getCatalogMgr().getCatalogById(exam[i].getContainerId()) ).getName()+ "]";
			}
			else 
			if ( common.enum_.gen.ContainerTypeEnum.CATEGORY_TREE_ENUM.db.equals(exam[i].getContainerType()) )
			{
				containerName = common.enum_.gen.ContainerTypeEnum.CATEGORY_TREE_ENUM.toString(ctx) + " [" +
							((INamed)ctx.getCatalogMgr().getCategoryTreeById(exam[i].getContainerId()) ).getName()+ "]";
			}
				
			// Error-log link to a doc-store document whose path is built from the signed-in user's
			// name, the run type, start time and run id.
			ViewDocStoreDocWA availableWA = new ViewDocStoreDocWA( ctx,
								AbstractEntryProcessor.buildDocPath(ctx,
								((IUserData)ctx.getSecurityContext()).getUsername(), exam[i].getType(), exam[i].getStartTime(), runId ));

            // Runs whose type maps to no type enum are left out of the table.
            if ( null != common.enum_.gen.EntryProcessorTypeEnum.getEnumFromDbName( exam[i].getType()) )
            {
				tb.addRow( new String[]{
								runId+"",
								common.enum_.gen.EntryProcessorTypeEnum.getEnumFromDbName( exam[i].getType()).toString(ctx),
								common.enum_.gen.EntryProcessorStatusEnum.getEnumFromDbName(String.valueOf( exam[i].getStatus()) ).toString(ctx),
								containerName,    	
								exam[i].getEntryCnt()+"",
								logcontent,
								stime,                                                        
								ctime,
								etime,
								availableWA.getSubmit( true )
							  });
            }
		}

		out.println( tb.displayTable() );
	}

            out.write("\n\n");
            // Form with the hidden filter fields, so actions that resubmit the table keep the
            // current search.
            out.print(TableBean.displayForm(ctx, subMenu, userStrArgs.toString()));
            out.write("\n");
            // Form and script that the error-log links submit to.
            out.print(ViewDocStoreDocWA.getFormAndJS( ctx, null ));
            out.write("\n\n<script language=\"JavaScript\">\n" + "    function check_srch_form() {\n" + "        // need to add date check to prevent \"search from date\" to be later than \"search to date\"\n" + "        return true;\n" + "        //        var f = document.srch_form;\n" + "        //        var s = \"\"\n" + "        //        + checkDate(f, \"srch_from\", \"\", \"Date From\")\n" + "        //        + checkDate(f, \"srch_to\", \"\", \"Date To\");\n" + "        //        if (s == \"\")\n" + "        //        return true;\n" + "        //        showFormError(s);\n" + "        //        return false;\n" + "    }\n" + "</script>\n" + "\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n\n<!-- start footer -->\n\n");

	}//end isValid

    ctx.getPerfLog().end( "Page::Body::" + ctx.getPageURL(subMenu) );	

            // Client time is measured from `initialTime`, set near the top of the page, to when
            // this script runs.
            out.write("\n\n<script>\n" + "if (null != initialTime)\n" + "{\n" + "  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n" + "}\n");
            
	// Errors in timing only print a stack trace, so they cannot abort the page footer.
	try
	{
		t1.stop();
        out.println("sPerformance += \"[Server (ms): "+t1.getDiff()+"]\";");	  	
		AustinPerformance.update( subMenu, t1.getDiff() );
	}
	catch ( Throwable _t )
	{
		_t.printStackTrace();
	}

            out.write("\n" + "// alert(sPerformance);\n" + "</script>\n\n");

        // Bottom row comes from the current look and is written even when the warning replaced the
        // body.
        out.println( ctx.getGUIContext().getLook().displayBottomRow(subMenu) );

            out.write("       \n\n</body>\n" + "</html>\n");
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
            
		      }
		      catch( Throwable ex )
		      {
		          // Default error output is a script that loads the static error page in the top
		          // window.
		          StringBuffer script_text = new StringBuffer();
		          script_text.append( "<script language=\"JavaScript\">\n" );
		          script_text.append( "top.document.location.href = \"" )
		             .append( Tools.getURL( ctx, common.locale.ResourceList.PAGE_OBJ_STATIC_ERROR ) )
		             .append( "\"\n" );
		          script_text.append( "</script>\n" );
		
		          try
		          {
		              // `AustinException`s are not logged here; all other throwables are logged as
		              // errors.
		              if ( ! (ex instanceof AustinException) )
		              {
		                  Logger.getLogger( "jsp.footer" ).error("Not an AustinException",ex);
		              }

		              // With `exception_visible` set to true and an Austin user, the stack trace
		              // is shown in place of the redirect script.
		              if( "true".equals(Configuration.getValue("exception_visible",""))&&
		                  ctx.isAustin()
		                )
		              {
		                  CharArrayWriter aWriter = new CharArrayWriter(1000);
		                  PrintWriter aPrinter = new PrintWriter(aWriter);
		                  ex.printStackTrace(aPrinter);
		                  script_text = new StringBuffer( UtilBean.showError(ctx,aWriter.toString()) );
		                  aPrinter.close();
		              }
		          }
		          catch( Throwable ignore )
		          {
		              // do nothing
		          }
		          finally
		          {
		              // The chosen script or error display is written even if building the trace
		              // failed.
		              out.println( script_text.toString() );
		          }
		      }
		      finally
		      {
		
		          try
		          {
		
		              // Clean up DB state, close the page timer, then save the perf log in its own
		              // transaction and commit it.
		              ctx.getDBContext().cleanUp();
		              ctx.getPerfLog().end( "Page::" + ctx.getPageURL(subMenu) );
		              ctx.getDBContext().useTransaction();
		              ctx.getPerfLog().dump();
		              ctx.getDBContext().commit();
				}
		        catch ( Throwable cleanupError )
		        {
		              // On failure the perf-log transaction is rolled back; the following
		              // `finally` cleans up the DB context either way.
		              ctx.getDBContext().rollback();
		              cleanupError.printStackTrace();
		              Logger.getLogger("jsp.footer").error("Performance: rollback",cleanupError);
				}
		        finally
				{
		            ctx.getDBContext().cleanUp();
				}

		// Unregister this thread from the watched activities
		FuzaoThread.unregisterThread();
		}
		
		// Follows a forward stored in the GUI context during the request; the null checks cover a
		// context that was never obtained.
		boolean needRedirect = null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet();
		if( needRedirect )
		{
		    StringBuffer URLParams = new StringBuffer( "" );
		
		    // Appends parameters as a query string: the first gets `?` and the rest `&`, in the
		    // map's iteration order.
		    HashMap params = ctx.getGUIContext().getJSPForwardParams();
		    if ( null != params && params.size() > 0 )
		    {
		        String key;
		        String value;
		        Iterator paramsIter = params.entrySet().iterator();
		
		        Map.Entry curEntry;
		        int i = 0;
		        while( paramsIter.hasNext() )
		        {
		            curEntry = (Map.Entry)paramsIter.next();
		            key = (String)curEntry.getKey();
		            value = (String)curEntry.getValue();
		            if( i == 0 )
		                URLParams.append( "?" + key + "=" + value + "" );
		            else
		                URLParams.append( "&" + key + "=" + value + "" );
		            i++;
		        } // end while
		    }
		
		    // The UTF-8 bytes are read back as ISO-8859-1 chars, one char per byte. For example
		    // `é` becomes two chars, so the URL carries the UTF-8 byte sequence.
		    String _URL = ctx.getGUIContext().getJSPForwardURL()+new String(URLParams.toString().getBytes("UTF-8"), "ISO8859-1");
		
		    // Cleared before forwarding so the stored URL is not followed again on a later
		    // request.
		    ctx.getGUIContext().setJSPForwardURL( null );
		        out.clear();
                pageContext.forward( _URL );
                if (true) return;
		    
		} 

            out.write('\n');
            out.write('\n');
            out.write("\n\n");
        }
        catch( Throwable t )
        {

            // Buffered page output is discarded so the error page from `handlePageException` is
            // not mixed with it.
            if( out != null && out.getBufferSize() != 0 )
                out.clearBuffer();
            if( pageContext != null )
                pageContext.handlePageException( t );
        }
        finally
        {

            // Any tags still on the stack are released before the page context is returned to the
            // factory.
            while( ! tagStack.empty() )
                ((Tag) tagStack.pop()).release();

            if( factory != null )
                factory.releasePageContext( pageContext );
        }
    }

}
