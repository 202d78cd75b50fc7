/*
 * Renders the lookup-table parent page. It gets or creates a session-scoped context and forwards
 * to the login page when that context's security context is not valid. It then checks the view
 * privilege, optionally logs the user's activity, and writes a header with session-timeout scripts
 * and a breadcrumb. The body has one linked section for each of up to four lookup subpages the
 * user may view. The context's performance log times the header, the body and the whole page; the
 * inner finally block commits that log and unregisters the thread. A forward URL left on the GUI
 * context makes the request forward there after rendering. Errors during rendering become a script
 * that sends the browser to a static error page.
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
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
import common.util.Configuration;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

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
 * Servlet for the single page id held in subMenu; every page-specific lookup below (URL, id,
 * title, privileges, flags, menu) is keyed by that value.
 */
public class lkp_parent extends HttpJspBase
{

  /**
   * Page id passed to the context for URLs, titles, privilege names, activity logging and
   * performance statistics.
   */
  static int subMenu = ResourceList.PAGE_OBJ_LKP_PARENT;
  /**
   * Set once after _jspx_init has run. It is tested again inside the lock so that two racing first
   * requests still run the init only once.
   */
  private static boolean _jspx_inited = false;

  /**
   * One-time hook run before the first request is served; it has nothing to set up here.
   */
  public final void _jspx_init() throws JspException
  {
  }

  /**
   * Each request shares the session's context object with the session's other requests, so
   * settings such as locale, look and validity persist between page views.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws java.io.IOException, ServletException
  {
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    JspFactory _jspxFactory = null;
    // Released in the outer finally block; nothing is pushed onto it in this method, so that loop
    // finds it empty.
    Stack _jspx_tagstack = new Stack();
    try
    {
      if (!_jspx_inited)
      synchronized(this)
      {
          if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // No error page, session required, an 8192-byte buffer and autoflush on. Each out.clear()
      // before a forward depends on this buffer still holding all page output.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      // The servlet context and config are fetched here but the results are not used.
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      out.write("<!---- Example Confidential\n");
      out.write("-- OCO Source Materials\n");
      out.write("-- 5724-I68.\n");
      out.write("-- (C) Copyright Example Ltd. 2000, 2004 - All Rights Reserved.\n");
      out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure\n");
      out.write(" -- restricted by GSA ADP Schedule Contract with Example Ltd.\n");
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
      // The three no-cache headers keep browsers and proxies from replaying a copy after the
      // session or privileges change.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires","-1");
      response.setHeader("Cache-Control","no-cache");
      out.write("\n\n");
      out.write("\n\n");
        // Replaces the content type set above with the charset from Const.CHARSET_VALUE, the same
        // charset written into the meta tag in the head.
        response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);
      out.write("\n");
        
        Object ctxObject;
       
        // Locking on the session means two concurrent requests in one session cannot each create a
        // context and overwrite one another's.
        synchronized (session) {
          ctxObject = pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
          if (ctxObject == null)
          {
            try { 
              // Instantiates the context through the page's own class loader by class name.
              ctxObject = java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
            } catch (ClassNotFoundException exc) {
              // A ClassNotFoundException is rethrown as InstantiationException; like the wrapped
              // ServletException, it reaches the outer catch and handlePageException.
              throw new InstantiationException(exc.getMessage());
            } catch (Exception exc) {
              throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
            }
            pageContext.setAttribute("ctx", ctxObject, PageContext.SESSION_SCOPE);
          }
        }
        
      out.write("\n");
        // Every request parameter below is read through this wrapper rather than the raw request.
        FuzaoRequest fuzaoRequest=new FuzaoRequest(request);
        // When trigo_login yields a value, the request carries login data. The context is
        // initialised from it before the validity check, so one request can both log in and render
        // the page.
        String trigoLogin=StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"),null);
        if (trigoLogin!=null)
        {
          ((AustinContext)ctxObject).initializeContextFromRequest(fuzaoRequest);
        }
        
        // Requests without a valid security context are sent to the login page instead of being
        // rendered.
        if (!((AustinContext)ctxObject).getSecurityContext().isValid())
        {
        	// A return URL (URI plus query string) is kept only for the secure-invoker page or a
        	// login request; otherwise null overwrites any stale target.
        	String forward = null;
        	if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || trigoLogin != null) {
          	forward = fuzaoRequest.getRequestURI()+"?"+fuzaoRequest.getQueryString();
        	}
        	
        	((AustinContext)ctxObject).getGUIContext().setJSPForwardURL(forward);        	
          
      // The inner try has not started on this path, so thread registration, the database cleanup
      // and the unregister call do not happen; only the outer finally runs.
      out.write("\n");
        // Clears the buffered output so that only the login page's content reaches the client.
        out.clear(); 
        pageContext.forward(Tools.getURL((AustinContext)ctxObject, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
        return;
        }
        
          try {
            // Pairs with FuzaoThread.unregisterThread in the inner finally block, which runs even
            // if this call or anything after it throws.
            FuzaoThread.registerJSP(((AustinContext)ctxObject).getPageURL(subMenu));
      
            
            ((AustinContext)ctxObject).getPerfLog().reset();
            ((AustinContext)ctxObject).getPerfLog().begin("Page::" + ((AustinContext)ctxObject).getPageURL(subMenu));
            
        	  
            // True when the page is neither the no-privilege nor the sign-out page, the user lacks
            // the "<pageId>__view" action, and the page is not one of the listed exempt pages. For
            // a page id "X", the action looked up is "X__view".
            boolean fRedirectToDenied = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT && !((AustinContext)ctxObject).getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(((AustinContext)ctxObject).getPageId(subMenu) + "__view"))) 
              && !(subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY 
                || subMenu == ResourceList.PAGE_OBJ_RENDERER 
                || subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT)
              ;
              
            // True when the page is flagged Austin-only and the context is not Austin.
            boolean fRedirectToAustinOnly = (((AustinContext)ctxObject).getPageAustinOnlyFlag(subMenu) && !((AustinContext)ctxObject).isAustin());
             
            // help pages stay reachable even without the view privilege
            if ((fRedirectToDenied || fRedirectToAustinOnly) && ((AustinContext)ctxObject).getPageId( subMenu ).indexOf("HELP_") != 0)
            {
              ((AustinContext)ctxObject).setValid( false );
            } 
            
            ((AustinContext)ctxObject).getGUIContext().setCurrentSubMenu( subMenu );
            
            // Company id for the activity log; for non-Austin users it is replaced by the user's
            // own company id before the insert.
            int in_company = ((AustinContext)ctxObject).getCompanyId();
            
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
        out.write( "<!-- \n" +
         "-- Example Confidential\n" +
         "-- OCO Source Materials\n" +
         "-- 5724-I68.\n" +
         "-- (C) Copyright Example Ltd. 2000, 2004 - All Rights Reserved.\n" +
         "-- US Government Users Restricted Rights - Use, duplication or disclosure \n" +
         "-- restricted by GSA ADP Schedule Contract with Example Ltd.\n" +
         "--> \n");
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
      out.write("\n\n<!-- i18n_begin by tmorgan, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by tmorgan, 2004-07-19 -->\n\n");
        
      out.write("\n");
      out.write("\n");
       
       // Stays empty unless the GB18030_enabled setting is "on" (missing means "off"). It is then
       // a font-family attribute placed on the popup cell of the show() script.
       String strGBStyle = ""; 
       if (Configuration.getValue("GB18030_enabled", "off").equals("on")) {
         strGBStyle = "style=\"font-family:宋体-18030\"" ;
       }
      
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      // show() writes the selected option's text into a popup and shows it once, hidden, to
      // measure scrollWidth. It then reopens it at the mouse offset with that width and a fixed
      // height of 25.
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by rvance, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      out.print( strGBStyle );
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
        
        // Stopped in the footer; its difference is reported to the client script and to
        // AustinPerformance.
        AustinTimer timer = new AustinTimer();
        // A locale parameter overrides the session locale before anything locale-dependent is
        // written, including the RTL check and the title.
        if (null != fuzaoRequest.getParameter("locale"))
        {
          String sLocale = fuzaoRequest.getParameter("locale");
    
          String language="";
          String country="";
          String variant="";
          // StringTokenizer skips empty tokens: "fr_CA" gives fr/CA/"", "de" gives de/""/"", "_US"
          // gives language "US", and tokens after the third are ignored.
          java.util.StringTokenizer tok=new java.util.StringTokenizer(sLocale, "_");
          if (tok.hasMoreTokens())
          {
            language=tok.nextToken();
            if (tok.hasMoreTokens())
            {
              country=tok.nextToken();
              if (tok.hasMoreTokens())
              {
                variant=tok.nextToken();
              }
            }
          }
          java.util.Locale l=new java.util.Locale(language, country, variant);
          ((AustinContext)ctxObject).getLocaleContext().setLocale(l);
        }
        
        // Logging is on when bit 0 of the user's log flag is set: a flag of 3 logs, a flag of 2
        // does not.
        if ((1 & ((IUserData)((AustinContext)ctxObject).getSecurityContext()).getLogFlag()) == 1)
        {
          int user_id = ((IUserData)((AustinContext)ctxObject).getSecurityContext()).getUserId();
          // Austin users keep the context's company id; others are logged under their own company.
          in_company = (((AustinContext)ctxObject).isAustin()) ?  in_company : ((IUserData)((AustinContext)ctxObject).getSecurityContext()).getCompanyId();
          // Writes one row per page view with user, company, page id and the current time.
          GenSecLogUseractivityTable.insert((AustinContext)ctxObject, new GenSecLogUseractivity(user_id, in_company, subMenu, new java.util.Date()));
          
        }
        
        ((AustinContext)ctxObject).getLocalContext().setPage( subMenu );
        ((AustinContext)ctxObject).getPerfLog().begin("Page::Header::" + ((AustinContext)ctxObject).getPageURL(subMenu));
                      
        // Must run before the look's style sheet is printed in the head, so the requested look
        // applies to this response.
        if (null != fuzaoRequest.getParameter("display_look"))
          {
              ((AustinContext)ctxObject).getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
          }
      
      out.write("\n\n");
      // Bidi locales get dir="RTL" on the html element, using the locale possibly set from the
      // request above.
      out.write("<html ");
        if (LocaleUtils.isBidiRegion(((AustinContext)ctxObject).getLocaleContext().getLocale())) { 
      out.write(" dir=\"RTL\" ");
       } 
        out.write( ">\n" +
        "<head>\n" +
        "<title>");
            out.print( Tools.displayTitle(((AustinContext)ctxObject), this.subMenu) );
        out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
        out.print( common.util.Const.CHARSET_VALUE );
        out.write("\">\n\n");
        out.print( UtilBean.getHeadFont() );
        out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
        out.write(  
         "\n" +
         "<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n" +
         "<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n" +
         "<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n" +
         "<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n" +
         "<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n" +
         "<script>\n" +
         "function nyi() { alert('not yet implemented');}\n" +
         "Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n" +
         "//Menu.prototype.mouseHoverDisabled = true;\n" +
         "Menu.prototype.showTimeout = 250;\n" +
         "Menu.prototype.closeTimeout = 250;\n" +
         "</script>\n\n\n");
      out.write("\n\n");
        out.print( ((AustinContext)ctxObject).getGUIContext().getLook().getStyleSheet() );
      out.write("\n");
      out.write("\n");
        out.print( UtilBean.getAppFont((AustinContext)ctxObject) );
      out.write("\n");
      out.write("\n");
        // Session timeout in seconds from the max_inactive_interval setting, falling back to 1800.
        int DEFAULT_MAX_INACTIVE_INTERVAL=1800;
        int maxinactive_interval=common.util.StringUtils.checkInt(Configuration.getValue("max_inactive_interval"),DEFAULT_MAX_INACTIVE_INTERVAL);
        // Integer division: 1800 gives a warning margin of 300 seconds, so the scripts fire after
        // (1800-300)*1000 = 1,500,000 ms and the message says 300/60 = 5 minutes. Below 6 seconds
        // the margin is 0.
        int timeout_at_which_to_warn=maxinactive_interval/(6);
      
      // Both reset functions compare the time since the last post with the threshold. Past it,
      // they ask the user and submit reset_session_form to /blank.jsp to keep the session alive;
      // before it, they reschedule for the remaining time.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (maxinactive_interval-timeout_at_which_to_warn)*1000 );
      out.write(")\n        {\n            if (window.confirm(\"");
      // The message argument is the warning margin in whole minutes.
      out.print(((AustinContext)ctxObject).getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { timeout_at_which_to_warn/60 + "" }));
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxinactive_interval-timeout_at_which_to_warn)*1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxinactive_interval-timeout_at_which_to_warn)*1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (maxinactive_interval-timeout_at_which_to_warn)*1000 );
      // The non-IE4 path builds a small popup window holding its own form and confirm, submits
      // from there and reschedules through opener.
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print(((AustinContext)ctxObject).getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { timeout_at_which_to_warn/60 + "" }));
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxinactive_interval-timeout_at_which_to_warn)*1000 );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxinactive_interval-timeout_at_which_to_warn)*1000 );
      // The IE4 path submits through a hidden iframe, so the page itself is not navigated away.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxinactive_interval-timeout_at_which_to_warn)*1000 );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxinactive_interval-timeout_at_which_to_warn)*1000 );
      out.write(");\n    }\n</script>\n\n");
      out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
        out.print( UtilBean.getToolbarPos(((AustinContext)ctxObject)) );
      out.write("\n\n");
      out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
          // Builds the breadcrumb shown in the parent document's path_of_active_page element.
          StringBuffer sbTitle = new StringBuffer();
          StringBuffer sbMainRow = new StringBuffer();
          StringBuffer sbChildRow = null;
          TopMenu2 menu = ((AustinContext)ctxObject).getMenu(this.subMenu);
          
          // The menu's colour scheme supplies the separator image placed between breadcrumb
          // entries.
          IColorScheme scheme = ((AustinContext)ctxObject).getGUIContext().getColorScheme( menu.getColorSchemeName() ); 
          sbTitle.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
          // The current page is the rightmost entry, in bold and not linked.
          sbMainRow.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
          sbMainRow.append("<b><font color='#111111'>");
          sbMainRow.append(menu.getMainPageName((AustinContext)ctxObject));
          sbMainRow.append("</font></b></td>");
          // Each pass wraps the row built so far: a new row starts with a linked cell for the
          // parent, a separator, then the previous row. For the chain A > B > current, the result
          // is A, separator, B, separator, current.
          while (menu.getParentMenu() != null)
          {
            sbChildRow = sbMainRow;
            sbMainRow = new StringBuffer();
            menu = menu.getParentMenu();
            // The top-level menu shows its own name; intermediate menus show their main page's
            // name.
            String menuName = menu.getParentMenu() == null 
                      ? menu.getName() 
                      : menu.getMainPageName((AustinContext)ctxObject);
            sbMainRow.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
            sbMainRow.append(((AustinContext)ctxObject).getPageURL(menu.getMainPageId()));
            sbMainRow.append("'><b><font color='#111111'>");
            sbMainRow.append(menuName);
            sbMainRow.append("</font></b></a></td>");
            sbMainRow.append( "<td valign='middle'>" + scheme.getSeparatorImgTag((AustinContext)ctxObject) + "</td>");
            sbMainRow.append(sbChildRow);
          }
          sbTitle.append(sbMainRow);
          sbTitle.append("</tr></table>");
      
      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n");
      out.write("<script language='JavaScript'>\n");
      out.write("\nvar page_bookmark_mylinks_extra = '';\n");
      out.write("var page_bookmark_mylinks_title = '';\n");
      out.write("var page_bookmark_mylinks_submenu_id = '';\n");

    			// Only pages with the add flag register themselves in the left frame's
    			// recently-visited list.
    			if (((AustinContext)ctxObject).getPageAddFlag(this.subMenu))
    			{
    				// The anchor-wrapped cell is escaped for JavaScript before being embedded in
    				// the addLink call.
    				String tmp = "<a class=popupMenu target=rightframe href=\""+((AustinContext)ctxObject).getPageURL(this.subMenu)+"\">"
    											+ "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"+((AustinContext)ctxObject).getPageTitle(this.subMenu)+"</td></a>";

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( ((AustinContext)ctxObject).getPageId( subMenu ) );
      out.write("';");
      // Each frame level is checked for null, so the script does nothing when the page is not
      // inside the expected frameset.
      out.write("\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu );
      out.write("', '");
      out.print( common.util.StringUtils.escapeForJS(tmp) );
      out.write("');\n           }\n        }\n    }\n");

    			}

      // Puts the breadcrumb HTML into the parent window's path element when that element exists.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
        out.print( sbTitle.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");
        // Hidden fields carry both the numeric page id and its string id.
        out.println("<input type=hidden name=pageId value='" +  subMenu + "'>");
        out.println("<input type=hidden name=pageStr value='" +  ((AustinContext)ctxObject).getPageId(subMenu) + "'>");
        ((AustinContext)ctxObject).getPerfLog().end("Page::Header::" + ((AustinContext)ctxObject).getPageURL(this.subMenu));
        ((AustinContext)ctxObject).getPerfLog().begin("Page::Body::" + ((AustinContext)ctxObject).getPageURL(this.subMenu));
         // Validity was cleared above for denied or Austin-only pages, except those whose id
         // starts with "HELP_". Such pages get a warning paragraph instead of the body, then
         // validity is restored so the next request in the session starts valid.
         if (!((AustinContext)ctxObject).isValid())
         {
           out.println ( ((AustinContext)ctxObject).getGUIContext().getLook().startParagraph( subMenu, "Warning" , -1 ) );
           out.println ( "You do not have privilege to access this page." + "<br>" );
           out.println ( ((AustinContext)ctxObject).getGUIContext().getLook().endParagraph() );
           ((AustinContext)ctxObject).setValid( true );
         }
         else
         {
        // Gives client scripts the sync-failure and item-modified messages, escaped for
        // JavaScript.
        out.write( "\n\n" +
         "<script>\n" +
         "function smartrenderer()\n" +
         "{\n" +
         "  this.SYNC_FAIL_JS = \"" + common.util.StringUtils.escapeForJS

      (((AustinContext)ctxObject).getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) + "\";\n" +
         "  this.ITEM_MODIFIED_JS = \"" +  common.util.StringUtils.escapeForJS

      (((AustinContext)ctxObject).getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) + "\";\n" +
         "  return this;\n" +
         "}\n\n" +
         "var  SMARTRENDERER = smartrenderer();\n" +
         "</script>\n" +
         "" );
        
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
        // Built from the request; its back-navigation table is printed after the sections.
        BackLink back_link=new BackLink(fuzaoRequest);
      out.write("\n");
        // Each of the four sections appears only with its own view privilege; without any, the
        // body holds just the back link.
        if (((AustinContext)ctxObject).getSecurityContext().hasAccess(ObjectActionInfo.PAGE_OBJ_LKP_MAIN__view))
        {
      out.write("\n");
      // Each section is a look-styled paragraph with the subpage's title and link, followed by its
      // description.
      out.print(((AustinContext)ctxObject).getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_LKP_MAIN, ((AustinContext)ctxObject).getPageTitle(ResourceList.PAGE_OBJ_LKP_MAIN), ResourceList.PAGE_OBJ_LKP_MAIN, fuzaoRequest));
       out.print(((AustinContext)ctxObject).getPageDescription(ResourceList.PAGE_OBJ_LKP_MAIN));
      out.write("\n");
       out.print( ((AustinContext)ctxObject).getGUIContext().getLook().endParagraph()); 
      out.write("\n");
        }
      out.write("\n");
        if (((AustinContext)ctxObject).getSecurityContext().hasAccess(ObjectActionInfo.PAGE_OBJ_LKP_ADD__view))
        {
      out.write("\n");
      out.print(((AustinContext)ctxObject).getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_LKP_ADD, ((AustinContext)ctxObject).getPageTitle(ResourceList.PAGE_OBJ_LKP_ADD), ResourceList.PAGE_OBJ_LKP_ADD, fuzaoRequest));
       out.print(((AustinContext)ctxObject).getPageDescription(ResourceList.PAGE_OBJ_LKP_ADD));
      out.write("\n");
       out.print( ((AustinContext)ctxObject).getGUIContext().getLook().endParagraph()); 
      out.write("\n");
        }
      out.write("\n");
        if (((AustinContext)ctxObject).getSecurityContext().hasAccess(ObjectActionInfo.PAGE_OBJ_LKP_TABLE_POPUP__view))
        {
      out.write("\n");
      out.print(((AustinContext)ctxObject).getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_LKP_TABLE_POPUP, ((AustinContext)ctxObject).getPageTitle(ResourceList.PAGE_OBJ_LKP_TABLE_POPUP), ResourceList.PAGE_OBJ_LKP_TABLE_POPUP, fuzaoRequest));
       out.print(((AustinContext)ctxObject).getPageDescription(ResourceList.PAGE_OBJ_LKP_TABLE_POPUP));
      out.write("\n");
       out.print( ((AustinContext)ctxObject).getGUIContext().getLook().endParagraph()); 
      out.write("\n");
        }
      out.write("\n");
        if (((AustinContext)ctxObject).getSecurityContext().hasAccess(ObjectActionInfo.PAGE_OBJ_LKP_IMPORT_RES__view))
        {
      out.write("\n");
      out.print(((AustinContext)ctxObject).getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_LKP_IMPORT_RES, ((AustinContext)ctxObject).getPageTitle(ResourceList.PAGE_OBJ_LKP_IMPORT_RES), ResourceList.PAGE_OBJ_LKP_IMPORT_RES, fuzaoRequest));
       out.print(((AustinContext)ctxObject).getPageDescription(ResourceList.PAGE_OBJ_LKP_IMPORT_RES));
      out.write("\n");
       out.print( ((AustinContext)ctxObject).getGUIContext().getLook().endParagraph()); 
      out.write("\n");
        }
      out.write("\n");
           out.print ( back_link.displayBackTable(((AustinContext)ctxObject)) );
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
        }
        ((AustinContext)ctxObject).getPerfLog().end("Page::Body::" + ((AustinContext)ctxObject).getPageURL(this.subMenu));
      
      out.write("\n");
      out.write("\n");
      out.write("<script>\n");
      out.write("if (null != initialTime)\n");
      out.write("{\n");
      out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
      out.write("}\n");

    		// Timing is wrapped so a failure there only prints a stack trace; the line printed
    		// completes the client-side sPerformance string.
    		try { 
    			timer.stop();
          out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
          AustinPerformance.update(subMenu, timer.getDiff());
    		}catch (Throwable e) {
    			e.printStackTrace();
    		}
      out.write("\n");
      out.write("// alert(sPerformance);\n");
      out.write("</script>\n");
      out.write("\n");
        out.println( ((AustinContext)ctxObject).getGUIContext().getLook().displayBottomRow(subMenu) );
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
            } catch (Throwable e) {
              // Default response: a script that navigates the top window to the static error page.
              String errorScript = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL((AustinContext)ctxObject, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n";
              try
              {
                // Exceptions other than AustinException are also written to the jsp.footer log.
                if (!(e instanceof AustinException))
                {
                  Logger.getLogger("jsp.footer").error("Not an AustinException", e);
                }
                // The full stack trace is shown only when exception_visible is "true" and the
                // context is Austin.
                if ("true".equals(Configuration.getValue("exception_visible", "")) && ((AustinContext)ctxObject).isAustin())
                {
                  CharArrayWriter stackTrace = new CharArrayWriter(1000);
                  PrintWriter printWriter = new PrintWriter(stackTrace);
                  e.printStackTrace(printWriter);
                  errorScript = UtilBean.showError((AustinContext)ctxObject, stackTrace.toString());
                  printWriter.close();
                }
              }
              catch (Throwable ignored)
              {
                // fall back to the plain error page redirect
              }
              finally
              {
                // Printed in a finally block, so some error script is written even if building the
                // detailed one fails.
                out.println(errorScript);
              }
          }
          finally
          {
          
            // Order matters: the page timing is ended before the log is dumped, so the dump
            // includes it. The dump and commit run in the transaction opened by useTransaction. On
            // any failure that work is rolled back, and cleanUp runs again in every case.
            try 
            {
              ((AustinContext)ctxObject).getDBContext().cleanUp();
              ((AustinContext)ctxObject).getPerfLog().end("Page::" + ((AustinContext)ctxObject).getPageURL(this.subMenu));  
              ((AustinContext)ctxObject).getDBContext().useTransaction();
                                      
              ((AustinContext)ctxObject).getPerfLog().dump();
             
              ((AustinContext)ctxObject).getDBContext().commit();
            }
            catch (Throwable e) 
            {
              ((AustinContext)ctxObject).getDBContext().rollback();					
              // Failures here are printed and logged but not rethrown, so the response still
              // completes.
              e.printStackTrace();
              common.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", e);
            }
            finally
            {
              ((AustinContext)ctxObject).getDBContext().cleanUp();
            }
            // Always runs after the inner try, pairing with the registration at its start.
            FuzaoThread.unregisterThread();
          }
          
          // A forward URL set on the GUI context during rendering sends the request on after the
          // page has run.
          if (null != ctxObject && null != ((AustinContext)ctxObject).getGUIContext() && ((AustinContext)ctxObject).getGUIContext().isJSPForwardSet())
          {
            StringBuffer forwardPath = new StringBuffer("");
            HashMap params = ((AustinContext)ctxObject).getGUIContext().getJSPForwardParams();                
            if (null != params && params.size() > 0)
            {
              // The first entry is prefixed with "?" and the rest with "&": {a=1, b=2} gives
              // "?a=1&b=2", in the HashMap's iteration order rather than insertion order.
              Set keys = params.entrySet();
              int counter = 0;
              for (Iterator i = keys.iterator(); i.hasNext(); ) 
              {
                  Map.Entry type = (Map.Entry)i.next();
                  String key = (String)type.getKey();
                  String value = (String)type.getValue();
                  if (counter == 0)
                    forwardPath.append("?" + key + "=" + value + "");
                  else
                    forwardPath.append("&" + key + "=" + value + "");
                  counter++;
              }
            }
            // The query string's UTF-8 bytes are reread as ISO-8859-1, one character per byte, so
            // a non-ASCII character becomes two or more characters in the URL.
            String forwardURL = ((AustinContext)ctxObject).getGUIContext().getJSPForwardURL() + new String ( forwardPath.toString().getBytes("UTF-8"),"ISO8859-1");
            
            
            ((AustinContext)ctxObject).getGUIContext().setJSPForwardURL(null);
            // Clearing the forward URL first stops later requests from forwarding again. clear()
            // throws if output was already flushed, and that exception reaches the outer handler.
            out.clear();
            pageContext.forward( forwardURL );
            return;
          }
          
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
    }
    catch (Throwable t) {
      // Discards any buffered partial page before the container's page-exception handling.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    }
    finally {

      while (!_jspx_tagstack.empty()) ((Tag)_jspx_tagstack.pop()).release();
      // Returns the page context to the factory even when the request ended by a forward or an
      // exception.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }

  }
}
