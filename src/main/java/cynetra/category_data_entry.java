/*
 * Renders the category data entry page as an HTML response. It gets or creates the session's
 * AustinContext and sends users without a valid security context to the login page. It flags users
 * who lack the view right, then writes the head, the session-timeout scripts and the breadcrumb
 * path, and plugs one stand-alone widget into the body. A finally block commits the database
 * context's work, rolling back if that fails, and unregisters the thread. Afterwards a pending
 * forward URL in the GUI context discards the buffered output and forwards there with its stored
 * parameters appended.
 */
package cynetra;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ccd.rendering.interfaces.IStandAloneWidget;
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
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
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

/**
 * Serves each request through _jspService; the static fields are shared by every request that
 * reaches this class, so per-user state is kept in the session's AustinContext rather than here.
 */
public class category_data_entry extends HttpJspBase
{
    /**
     * Page constant that keys nearly every context lookup below: page URL, page id, menu, title,
     * rights check, activity log entry and performance statistics.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CATEGORY_DATA_ENTRY;
    Logger logger = Logger.getLogger("jsp.renderer");
    
    static int                      SEQ                             = 1000000;

    /**
     * Called at most once per instance, before the first request is served, under the _jspx_inited
     * guard; it does nothing here.
     */
    public final void _jspx_init()
    throws JspException
    {
    }

    /**
     * Set after _jspx_init has run, so later requests skip the synchronized block entirely.
     */
    static private boolean _jspx_inited = false;

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException
    {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;


        Stack _jspx_iHandlerStack = new Stack();
        try {


            // The flag is tested outside the lock for speed and again inside it, so a thread that
            // waited on the lock does not run _jspx_init a second time.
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
            // Requests a session and an 8192-character buffer with autoflush; the out.clear()
            // calls before each forward only work while output has not yet been flushed, i.e.
            // while less than a full buffer has been written.
            pageContext = _jspxFactory.getPageContext(this, request, response,
        			"", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n\n");
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write("\n\n");
                    // Expires 0 is a date at the epoch, so together with the no-cache headers the
                    // browser treats the page as already stale and refetches it.
                    response.setHeader("Pragma","No-Cache");
              		  response.setDateHeader("Expires", 0);
                    response.setHeader("Cache-Control","no-Cache");
              
            out.write("\n\n");
            out.write("\n\n");
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            response.setHeader("Pragma","no-cache"); //HTTP 1.1
              		  response.setHeader("Expires","-1"); //Prevents caching at the proxy server
              		  response.setHeader("Cache-Control","no-cache");               
            out.write("\n\n");
            out.write("\n\n");
                  // Sets the content type again, this time with the charset named by
                  // Const.CHARSET_VALUE.
                  response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
            
            out.write('\n');
            
  AustinContext austinCtx;
  // Locking on the session keeps two concurrent requests of one user from each creating a context
  // and overwriting the other's "ctx" attribute.
  synchronized (session) {
		austinCtx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
		if (austinCtx == null){
			try {
				// The context is created through Beans.instantiate with this page's class loader
				// and stored in session scope, so later requests in the same session reuse it.
				austinCtx = (AustinContext) Beans
						.instantiate(
								this.getClass().getClassLoader(),
								"common.context.AustinContext");
			} catch (ClassNotFoundException exc) {
				// A missing class is rethrown as java.lang.InstantiationException; like the
				// ServletException below, it is handled by the outermost catch, which passes it to
				// handlePageException.
				throw new InstantiationException(exc.getMessage());
			} catch (Exception exc) {
				throw new ServletException(
						" Cannot create bean of class "
								+ "common.context.AustinContext", exc);
			}
			pageContext.setAttribute("ctx",
					austinCtx, PageContext.SESSION_SCOPE);
		}

  }

            out.write('\n');
            
  /*header*/
  FuzaoRequest requestWrapper = new FuzaoRequest(request);
  // A trigo_login parameter marks a request coming from the login step; when present the context
  // re-reads its state from the request before the validity check below.
  String login_code = StringUtils.checkString(requestWrapper.getParameter("trigo_login"), null);  	
  {
       // right after successful login
	  if (null != login_code)
	  {
             austinCtx.initializeContextFromRequest(requestWrapper);
  		}        
  }
  if(!((ISecurityAuthenticationHandler) austinCtx.getSecurityContext()).isValid()){
  	// The return path is recorded only for the secure invoker page or a login request, e.g. URI
  	// /p.jsp with query a=1 gives "/p.jsp?a=1"; otherwise null is stored and no return target is
  	// kept.
  	String pathBack = subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != login_code ? (new StringBuffer().append(((HttpServletRequest)requestWrapper).getRequestURI()).append("?").append(((HttpServletRequest)requestWrapper).getQueryString())).toString() : null;
  	austinCtx.getGUIContext().setJSPForwardURL(pathBack);
  	out.write('\n');
  	// Buffered output must be discarded before forwarding to the login page; the return skips all
  	// rendering, while the outermost finally still releases the page context.
  	out.clear();
	pageContext.forward((new StringBuffer()).append(Tools.getURL(austinCtx, ResourceList.PAGE_OBJ_ENTER_LOGIN)).append("").toString());
  	return;
  }
  
  try{
    // Registration here is paired with unregisterThread in the cleanup finally; the performance
    // log is reset so only this request's timings are recorded under the "Page::" entry that the
    // cleanup ends.
    FuzaoThread.registerJSP(austinCtx.getPageURL(subMenu));
      austinCtx.getPerfLog().reset();
        austinCtx.getPerfLog().begin("Page::" + austinCtx.getPageURL(subMenu));

      /*
       * check rights to enter this page.
       * NO_PRIVILEGE, SIGN_OUT, ADM_EFF_COMPANY, RENDERER and ITEM_WORKFLOW_STEP
       * are always accessible, any other page needs the view right on this object
       */
         boolean bypassCheck =
                    (subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE
             			      || (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT)
                         );


    
    	// accessDenied is true only when the page is not bypassed and the user lacks the "__view"
    	// right. It is also false for ADM_EFF_COMPANY, RENDERER, ITEM_WORKFLOW_STEP and SIGN_OUT,
    	// whatever the user's rights.
    	boolean accessDenied =
                    !(bypassCheck ||
		    		      ((ISecurityAccessHandler) austinCtx.getSecurityContext()).hasAccess(
                                ObjectActionInfo.getObjectActionId(austinCtx.getPageId(subMenu) + "__view")))
                    && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                    && subMenu != ResourceList.PAGE_OBJ_RENDERER
                    && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                    && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
              
    
      //
      // raise flag to trigger No-privilege page
      //
      if ((accessDenied || (austinCtx.getPageAustinOnlyFlag(subMenu) && !austinCtx.isAustin()))
    			  && (austinCtx.getPageId(subMenu).indexOf("HELP_") != 0))
      {
              // Marking the context invalid does not stop rendering: the body section later prints
              // a no-privilege warning instead of the widget. Pages whose id starts with "HELP_"
              // are never marked, even for users without the view right or for users with
              // isAustin() false on pages flagged Austin-only.
              austinCtx.setValid(false);
      }

    // Stores the current page in the GUI context for menu rendering later in this request.
    austinCtx.getGUIContext().setCurrentSubMenu(subMenu);


        
    //
    // Active Austin Company - ONLY for Austin
    //
    int activeAustinCompanyId = austinCtx.getCompanyId();

            out.write("\n\n");
            out.write('\n');
            out.write('\n');
            out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n");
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
            out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by jdoe, 2004-07-19 -->\n\n");
            out.write('\n');
            out.write('\n');

	// Stays empty unless configuration "GB18030_enabled" is "on" (default "off"); when set, a
	// font-family style is inserted into the popup cell written by the show() script.
	String fStyle = "";	
	if (Configuration.getValue("GB18030_enabled","off").equals("on"))
	{
		fStyle = "style=\"font-family:宋体-18030\"";
	} 

            out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
            out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by asmith, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
            out.print(fStyle);
            out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

// Times server-side work; it is stopped near the end of the body, and its difference is printed as
// server time and passed to AustinPerformance.update for this page.
AustinTimer timer = new AustinTimer();

      //
      // a "locale" parameter of the form language_country_variant switches the locale
      //
      if (requestWrapper.getParameter("locale") != null)
      {
        // The value is split on "_" into at most three parts, e.g. "fr_CA" gives language fr,
        // country CA, variant "". StringTokenizer skips empty tokens, so "_US" makes "US" the
        // language, and an empty value yields Locale("", "", "").
        String newLocale = requestWrapper.getParameter("locale");
        String language, country, variant;
        language = country = variant = "";
        StringTokenizer toks = new StringTokenizer(newLocale, "_");
        if (toks.hasMoreTokens())
        {
          language = (String) toks.nextToken();
          if (toks.hasMoreTokens())
          {
            country = (String) toks.nextToken();
            if (toks.hasMoreTokens())
            {
              variant = (String) toks.nextToken();
            }
          }
        }
        // The locale is switched before the head is written, so the title, the RTL check and the
        // messages below already use the new locale.
        austinCtx.getLocaleContext().setLocale(
          new Locale(language, country, variant));
      }

        /*
        * log the activity
        */

        if ((((IUserData) austinCtx.getSecurityContext()).getLogFlag() & 0x1) == 1){

  	// Reached only when bit 0 of the user's log flag is set: flag 3 logs, flag 2 does not. Users
  	// for whom isAustin() is true are logged against the context's company id, others against
  	// their own company.
  	int userLogId = ((IUserData) austinCtx.getSecurityContext()).getUserId();
  	int idCompany = austinCtx.isAustin()? activeAustinCompanyId: ((IUserData) austinCtx.getSecurityContext()).getCompanyId();
			
  	GenSecLogUseractivityTable.insert(
  		austinCtx,
  		new GenSecLogUseractivity(
  			userLogId,
  			idCompany,
  			subMenu,
  			new Date()
  		)
  	);
        }


    //
    // this is the local context storing:
    //  - sub-menu, search and pagination informations within a transaction (request)
    //
    austinCtx.getLocalContext().setPage(subMenu);

    //
    // display the header with tabs and menus
    //
        austinCtx.getPerfLog().begin("Page::Header::" + austinCtx.getPageURL(subMenu));


    //
    // if there is a "display_look" parameter, another look will be used
    //
    if (null != requestWrapper.getParameter("display_look"))
    {
      // A new look must be built before any head or body markup is written, because its
      // stylesheet, paragraphs and bottom row are read from it further down.
      austinCtx.getGUIContext().buildLook(requestWrapper.getParameter("display_look"));
    }

            out.write("\n\n<html ");
 // Pages for bidirectional-script locales get dir="RTL" on the html element, using the locale
 // possibly just changed by the "locale" parameter.
 if (LocaleUtils.isBidiRegion(austinCtx.getLocaleContext().getLocale()))
              {
            out.write(" dir=\"RTL\" ");
 }
 
            out.write(">\n<head>\n<title>");
            out.print(Tools.displayTitle ( austinCtx, subMenu));
            out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
            out.print(Const.CHARSET_VALUE);
            out.write("\">\n\n");
            out.print( UtilBean.getHeadFont() );
            out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
            out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
            out.write("\n\n");
            out.print( austinCtx.getGUIContext().getLook().getStyleSheet() );
            out.write("\n\n");
            out.print( UtilBean.getAppFont(austinCtx) );
            out.write("\n\n");

// The timeout defaults to 1800 and the warning fires one sixth before it ends: 1800 gives interval
// 300, a script delay of (1800-300)*1000 = 1500000 ms, and a message stating 300/60 = 5. With
// integer division, 100 gives interval 16 and a message stating 0.
int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
int interval = maxInactiveInterval / 6;

            // The IE4 variant asks for confirmation once the time since the last post reaches the
            // threshold, then submits the hidden reset form and re-arms itself. Otherwise it
            // re-arms for only the remaining time, threshold minus elapsed.
            out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print((maxInactiveInterval-interval)*1000);
            out.write(")\n        {\n            if (window.confirm(\"");
            out.print(austinCtx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,new Object[] { interval/60+"" } ));
            out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((maxInactiveInterval-interval)*1000);
            out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((maxInactiveInterval-interval)*1000);
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print((maxInactiveInterval-interval)*1000);
            // Other browsers get a small popup window that writes its own reset form and
            // confirmation script. The popup re-arms the timer on its opener and then closes.
            out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
            out.print(austinCtx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,new Object[] { interval/60 +"" }));
            out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((maxInactiveInterval-interval)*1000);
            out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((maxInactiveInterval-interval)*1000);
            // IE4 pages get a hidden iframe as the target of the reset form, so resetting the
            // session does not navigate the visible page.
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((maxInactiveInterval-interval)*1000);
            out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((maxInactiveInterval-interval)*1000);
            out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
            out.print( UtilBean.getToolbarPos(austinCtx) );
            out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    // generate new path
    StringBuffer stringBuffer = new StringBuffer();  
    // The breadcrumb is built from the current page outward: it starts as the current page's bold
    // cell, and each loop turn prepends a link to the parent menu's main page plus a separator
    // image.
    StringBuffer path_html_one_part = new StringBuffer();

   TopMenu2 currMenu = austinCtx.getMenu(subMenu);    // menu for current page
   IColorScheme colorScheme = austinCtx.getGUIContext().getColorScheme(currMenu.getColorSchemeName());

      stringBuffer.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

  // main page is by default the current page:
        String currentPageName = currMenu.getMainPageName(austinCtx);
        path_html_one_part.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
        
path_html_one_part.append("<b><font color='#111111'>" + currentPageName + "</font></b></td>");

        while (currMenu.getParentMenu() != null) { // this is not top menu
          TopMenu2 parent = currMenu.getParentMenu(); // get parent menu
          // The top-level menu (one with no parent) is labelled with its name, other ancestors
          // with their main page name. For menus Top > M > current, the finished row reads Top,
          // separator, M, separator, current page.
          String parentPageName = parent.getParentMenu() == null ? parent.getName() : parent.getMainPageName(austinCtx);
          StringBuffer newString = new StringBuffer();
          newString.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='")
                   .append(austinCtx.getPageURL(parent.getMainPageId()))
                   .append("'><b><font color='#111111'>").append(parentPageName).append("</font></b></a></td>")
                   .append("<td valign='middle'>")
                   .append(colorScheme.getSeparatorImgTag(austinCtx))
                   .append("</td>");
          // Appending the accumulated cells after the new parent cell is what puts ancestors to
          // the left; the loop stops when the menu has no parent.
          path_html_one_part = newString.append(path_html_one_part);
          currMenu = parent;
        }
        stringBuffer.append(path_html_one_part);
      stringBuffer.append("</tr></table>");      

            out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 if (austinCtx.getPageAddFlag(subMenu)) { 
	// Pages with the add flag set offer a link for the left frame's "last visited" list; the tag
	// is escaped for JavaScript because it is embedded in a single-quoted script string.
	String bookmarkLinkTag = "<a class=popupMenu target=rightframe href=\"" + 
			austinCtx.getPageURL(subMenu) +
			"\">" + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + 
			austinCtx.getPageTitle(subMenu) + "</td></a>";  
 
            out.write("\n   page_bookmark_mylinks_submenu_id = '");
            out.print( austinCtx.getPageId(subMenu));
            out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
            out.print(subMenu);
            out.write("', '");
            out.print(StringUtils.escapeForJS(bookmarkLinkTag));
            out.write("');\n           }\n        }\n    }\n");
 } /* PAGE_ADD */ 
            // The finished breadcrumb is pushed into the parent document's path_of_active_page
            // element, if the parent has one.
            out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
            out.print(stringBuffer.toString());
            out.write("\";\n    }\n}\n\n</script>\n\n");
            // Hidden fields carry both the numeric page constant and its string page id.
            out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
   out.println("<input type=hidden name=pageStr value='" + austinCtx.getPageId(subMenu) + "'>");
austinCtx.getPerfLog().end("Page::Header::" + austinCtx.getPageURL(subMenu));
        austinCtx.getPerfLog().begin("Page::Body::" + austinCtx.getPageURL(subMenu));

          // Valid is reset to true after the warning, so the flag set by the rights check does not
          // carry over to the session's next request.
          if (!austinCtx.isValid()) {
            out.println(austinCtx.getGUIContext().getLook().startParagraph(subMenu,  
              "Warning", -1));
            out.println("You do not have privilege to access this page.<br>");
            out.println(austinCtx.getGUIContext().getLook().endParagraph());
            austinCtx.setValid(true);
          }
          else {
            out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
            out.print(StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
            out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
            out.print(StringUtils.escapeForJS(austinCtx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
            out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
            out.write('\n');
            out.write("\n\n");
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write("\n\n<script src=\"/js/includefiles/dalvania/smartrenderer_js_include.jsp\" ></script>\n<script src=\"/js/includefiles/cynetra/data_entry_exit_js_include.jsp\" ></script>\n<script src=\"/js/includefiles/dalvania/abstractbuttonwidget_js_include.jsp\"></script>\n<script src=\"/js/includefiles/cynetra/categorypicker_js_include.jsp\" ></script>\n<!--i18n_end                            -->\n\n\n");
            out.write('\n');
            out.write('\n');
          
			//
			// Category data entry page will only instance ONE standalone widget
			//
			String topWidgetSequenceNumberFieldName = "category_data_entry_top_widget_seq";
			// The session value alternates between 0 and 1 and is read with a default of 0: the
			// first request reads 0, saves "1" and names the widget CATEGORY0; the next uses
			// CATEGORY1 and saves "0".
			int topWidgetSequenceNumberValue = StringUtils.checkInt((String) austinCtx.getSessionContext().getFromSession(topWidgetSequenceNumberFieldName), 0);
			// alternate the sequence number between 0 and 1 for the next request
			austinCtx.getSessionContext().saveIntoSession(topWidgetSequenceNumberFieldName, "" + ((topWidgetSequenceNumberValue + 1) % 2));
			String defaultWidgetInstanceNameValue = new StringBuffer().append("CATEGORY").append(topWidgetSequenceNumberValue).toString();			
			String WIDGET_CLASS   = "content/CategoryDataEntryScreen";
		  // A "name" request parameter, when given, replaces the alternating default as the widget
		  // instance name.
		  String WIDGET_NAME   = StringUtils.concatPath("/", StringUtils.checkString(requestWrapper.getParameter("name"), defaultWidgetInstanceNameValue));
		  
		  
			// The rendering manager creates the stand-alone widget of class
			// content/CategoryDataEntryScreen for this page; plug then writes its markup directly
			// into the page output.
			IStandAloneWidget standAloneWidget = austinCtx.getRenderingMgr().getNewStandAloneWidget( 
							 requestWrapper,
							 WIDGET_CLASS,
							 WIDGET_NAME, 
							 subMenu);
			standAloneWidget.getRenderer().setDebug(false);
			standAloneWidget.plug(requestWrapper, out);
          
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write("\n\n\n<!-- start footer -->\n\n");
            
        }

  austinCtx.getPerfLog().end("Page::Body::" + austinCtx.getPageURL(subMenu));

            // Client time is measured from initialTime, set by the script near the top of the
            // page.
            out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

// Failures while stopping the timer or recording statistics are caught and printed, so they cannot
// reach the outer error handling or break the page.
try
{
  timer.stop();
  out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
  AustinPerformance.update(subMenu, timer.getDiff());
}
catch (Throwable ee)
{
  ee.printStackTrace();
}

            out.write("\n// alert(sPerformance);\n</script>\n\n");
            // The look writes the page's bottom row before the closing body and html tags.
            out.println(austinCtx.getGUIContext().getLook().displayBottomRow(subMenu)); 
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
            out.write('\n');
  }
  catch (Throwable ex1) {   
    // By default the error output is only a script that sends the top window to the static error
    // page.
    String returnVal =
      "<script language=\"JavaScript\">\n" +
      "top.document.location.href = \"" + Tools.getURL(austinCtx,  ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
      "</script>\n";

    try {
      // Throwables other than AustinException are logged with their stack trace to the
      // "jsp.footer" logger.
      if (!(ex1 instanceof AustinException))
      {
        Logger.getLogger("jsp.footer").error("Not an AustinException", ex1);
      }


       // The stack trace is shown instead of the redirect only when configuration
       // "exception_visible" is "true" and isAustin() is true for the context.
       if ("true".equals(Configuration.getValue("exception_visible", "")) && austinCtx.isAustin())
       {
        CharArrayWriter cw = new CharArrayWriter(1000);
        PrintWriter pw = new PrintWriter(cw);
        ex1.printStackTrace(pw);

        returnVal = UtilBean.showError(austinCtx, cw.toString());
        
        pw.close();
      }
    }
    catch (Throwable ee) // to make sure that the below code always gets executed.
    {}
    finally
    {
      // Printing in the finally makes the error output appear even if logging or formatting threw,
      // since the empty catch above swallows those throwables.
      out.println(returnVal);
    }

    
    
}
finally {    
  // Cleanup runs whether rendering succeeded or failed. The performance log is dumped after
  // useTransaction and before commit, so any database work it does is committed together with the
  // page's.
  try {
    austinCtx.getDBContext().cleanUp();
    austinCtx.getPerfLog().end("Page::" + austinCtx.getPageURL(subMenu));


    austinCtx.getDBContext().useTransaction();
    austinCtx.getPerfLog().dump();
    austinCtx.getDBContext().commit();

  }
  catch (Throwable ex2) {
    // check if a transaction was active and force a rollback
    austinCtx.getDBContext().rollback();
    // After a failed cleanup or commit, the rollback runs first; the throwable is then printed and
    // logged, and cleanUp still runs in the finally.
    ex2.printStackTrace();
    Logger.getLogger("jsp.footer").error("Performance: rollback", ex2);
    
  }
  finally {
    austinCtx.getDBContext().cleanUp();
  }
  // Pairs with registerJSP; it is reached on every path that entered the page's main try.
  FuzaoThread.unregisterThread();
}

  // A forward URL set while the page was rendering, for example by the widget, takes over the
  // response after cleanup.
  if (null != austinCtx && null != austinCtx.getGUIContext() && austinCtx.getGUIContext().isJSPForwardSet())
  {
    StringBuffer jspParamStringBuffer = new StringBuffer("");
    HashMap jspParams = austinCtx.getGUIContext().getJSPForwardParams();
    if (null != jspParams && jspParams.size() > 0)
    {
      //
      // calculate the parameters needed for the JSP forward
      //
      int jspParameterIndex = 0;
      Set mapEntriesSet = jspParams.entrySet();

      Iterator iterator = mapEntriesSet.iterator();
      while (iterator.hasNext())
      {
        Map.Entry entry = (Map.Entry) iterator.next();
        String key = (String) entry.getKey();
        String value = (String) entry.getValue();

        // Parameters are joined in HashMap iteration order, which is unspecified: the first gets
        // "?" and the rest "&", e.g. {a=1, b=2} gives "?a=1&b=2" or "?b=2&a=1".
        if (jspParameterIndex == 0)
        {
          jspParamStringBuffer.append((new StringBuffer()).append("?").append(key).append("=").append(value).append("").toString());
        }
        else
        {
          jspParamStringBuffer.append((new StringBuffer()).append("&").append(key).append("=").append(value).append("").toString());
        }
        jspParameterIndex++;
      }
    }
    // The query string is turned into UTF-8 bytes and each byte read back as one ISO-8859-1
    // character, so "é" (bytes C3 A9) becomes two characters.
    String jspURL = (new StringBuffer()).append(austinCtx.getGUIContext().getJSPForwardURL()).append(new String(jspParamStringBuffer.toString().getBytes("UTF-8"), "ISO8859-1")).toString();
    // Clearing the stored URL keeps the next request of this session from forwarding again.
    austinCtx.getGUIContext().setJSPForwardURL(null);
    // Discarding the buffer is required before forwarding; if output has already been flushed, the
    // forward throws and ends up in the outermost catch.
    out.clear();
	pageContext.forward(jspURL);
    return;
  }

            out.write('\n');
            out.write('\n');
            out.write('\n');
        } catch (Throwable t)  {
            // Any throwable escaping the page clears whatever is still buffered and is handed to
            // the page context's exception handling.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            // Releases any tag handlers left on the stack; the page context goes back to the
            // factory even when the page returned early for a forward.
            while (!_jspx_iHandlerStack.empty())
                ((Tag) _jspx_iHandlerStack.pop()).release();
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
