/*
 * Renders the staging area parent page. It fetches or creates the session-scoped AustinContext and
 * forwards unauthenticated sessions to the login page. It checks view privilege and writes an HTML
 * head with menu scripts, a session-timeout reminder and a breadcrumb path built from the menu's
 * parent chain. The body shows the staging area console and create paragraphs, each only when the
 * user has view access, plus a back-link table. A finally block closes the performance log,
 * commits its dump, releases the database connection and unregisters the thread, and only then
 * applies a forward URL stored in the GUI context.
 */
package dalvetix;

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
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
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

public class staging_area_parent extends HttpJspBase {

  /**
   * Page identifier used throughout the request: for the page URL, the privilege and Austin-only
   * checks, the activity log entry, the title, the breadcrumb's starting menu and the performance
   * statistics.
   */
  static int subMenu = ResourceList.PAGE_OBJ_STAGING_AREA_PARENT;

  /**
   * One-time initialization flag, read and set with a double check in _jspService.
   */
  private static boolean _jspx_inited = false;

  /**
   * Initialization hook run at most once, before the first request is served.
   */
  public final void _jspx_init() throws JspException {
  }

  /**
   * Serves one request. An invalid session ends early with a forward to login, before any thread
   * registration or performance entries. Every other path goes through the inner try, whose catch
   * turns failures into an error script and whose finally does the database and thread cleanup.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;


    // Any tag on this stack is released in the outermost finally, whatever path the request takes.
    Stack _jspx_iterationTags = new Stack();

    try {
      // The outer check avoids taking the lock once initialization is done. The inner check, made
      // under the lock, keeps two simultaneous first requests from both running _jspx_init.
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
      // The page context has a session and an 8192-character buffer with autoflush. Both forwards
      // below clear this buffer first, and that only works while nothing has been flushed to the
      // client.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("<!---- Examplesoft Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Examplesoft Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n -- restricted by GSA ADP Schedule Contract with Examplesoft Inc.\n-->\n\n");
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
      // These three headers keep browsers and proxies from caching this per-user page, so a reload
      // always reaches the server.
      response.setHeader("Pragma","no-cache");  
	  response.setHeader("Expires","-1");
	  response.setHeader("Cache-Control","no-cache");
	  out.write("\n\n");
	  out.write("\n\n");
	  // Replaces the ISO-8859-1 content type set above with the configured charset, as long as the
	  // response is not yet committed.
	  response.setContentType("text/html; charset="+ Const.CHARSET_VALUE);
      out.write('\n');

    AustinContext ctx = null;
    AustinContext _jspx_th_jsp_bean_ctx_0 = null;
    // Locking the session keeps concurrent requests of one session from each creating a context.
    // The first request stores a new AustinContext under "ctx" in session scope, and later
    // requests reuse it.
    synchronized (session) {
      _jspx_th_jsp_bean_ctx_0 = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
      if (_jspx_th_jsp_bean_ctx_0 == null){
        try {
          _jspx_th_jsp_bean_ctx_0 = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
        } catch (ClassNotFoundException exc) {
          // Whatever is thrown here escapes to the outermost catch, which hands it to
          // handlePageException.
          throw new InstantiationException(exc.getMessage());
        } catch (Exception exc) {
          throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
        }
        pageContext.setAttribute("ctx", _jspx_th_jsp_bean_ctx_0, PageContext.SESSION_SCOPE);
      }
    }
    ctx = (AustinContext) _jspx_th_jsp_bean_ctx_0;
      out.write('\n');

      FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
      // trigoLogin goes through StringUtils.checkString with a null default. Only a non-null value
      // triggers loading the context from the request and remembering this URL for after login.
      String trigoLogin = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null );
      
      // With trigo_login in the request, load the context from the request
      // before checking if the session is already valid.
      if (null != trigoLogin)
      {
          ctx.initializeContextFromRequest(fuzaoRequest);
      }

      // Authentication state is read from the security context through its
      // ISecurityAuthenticationHandler view.
      boolean isValidSession = ( (ISecurityAuthenticationHandler) (ctx.getSecurityContext())  ).isValid();
      
      if (!isValidSession)
      {
            // Only the secure invoker page or a trigo_login request comes back to this URL after login.
            String jspForwardURL = null;
            // subMenu is a constant for this page, so only a trigo_login request records a return
            // URL, built as request URI plus "?" plus query string. Otherwise null is stored,
            // which clears any earlier forward target.
            if ( ResourceList.PAGE_OBJ_SECURE_INVOKER == subMenu || null != trigoLogin)
            {
                jspForwardURL = new StringBuffer( ).append( fuzaoRequest.getRequestURI() ).append( "?" ).append( fuzaoRequest.getQueryString() ).toString();
            }
        
			ctx.getGUIContext().setJSPForwardURL( jspForwardURL );
            

            out.write('\n');
            
      		// Drops the HTML written so far so the forward can hand over a clean response. The
      		// return skips the inner cleanup block, which is right because nothing was registered
      		// or begun yet.
      		out.clear();
      		pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+ "");      		      		
      		
            return;
      }
      else
      {
		    try
		    {
		      // Pairs with FuzaoThread.unregisterThread in the inner finally, which runs on both
		      // the success and the error path.
		      FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
		      // Resets the performance log for this request, then opens the page-level entry that
		      // is closed in the finally block before the log is dumped.
		      ctx.getPerfLog().reset();
	          ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
		      
		      boolean isNoPrivilege = false;
              // Privilege is missing when the security context lacks the action id of the page id
              // plus "__view" and the page is none of the exempt pages. For example, a page id "X"
              // checks "X__view". This page is not among the exemptions, so the result rests on
              // hasAccess alone.
              if (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                  !(( (ISecurityAccessHandler) (ctx.getSecurityContext())).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")))
                  && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                  && subMenu != ResourceList.PAGE_OBJ_RENDERER
                  && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                  && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                  )
              {
                  isNoPrivilege = true;
              }
              
              // A page flagged Austin-only is also refused to any context for which isAustin() is
              // false.
              if (ctx.getPageAustinOnlyFlag( subMenu ) && !ctx.isAustin())
              {
                  isNoPrivilege = true;                  
              }

              // help pages are never declared invalid
              if (isNoPrivilege && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
              {
                  ctx.setValid(false);
		      }

              ctx.getGUIContext().setCurrentSubMenu(subMenu);
              // Company read here is used as the activity log company for isAustin contexts.
              int company = ctx.getCompanyId();


      out.write("\n\n");
      out.write('\n');
      out.write('\n' );
      out.write("<!-- \n-- Examplesoft Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Examplesoft Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Examplesoft Inc.\n--> \n");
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
      out.write("\n\n<!-- i18n_begin by dev1, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by dev1, 2004-07-19 -->\n\n");
      out.write('\n');
      out.write('\n');
      // Stays empty unless GB18030_enabled is "on". It is printed into the table cell tag of the
      // popup script, so an empty value adds nothing to the markup.
      String gb18030Style = "";

      if( Configuration.getValue("GB18030_enabled","off").equals("on"))
      {
        gb18030Style = "style=\"font-family:\u5b8b\u4f53-18030\"";
      }
      
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by dev2, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      out.print(  gb18030Style  );
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

  // The timer is stopped in the footer script section, and its getDiff() is printed as server
  // milliseconds and passed to AustinPerformance.update for this page.
  AustinTimer timer = new AustinTimer();

  if (null != fuzaoRequest.getParameter("locale"))
  {
      String sLocale = fuzaoRequest.getParameter("locale");
      String sLanguage = "";
      String sCountry  = "";
      String sVariant  = "";
      
      // Splits on "_" into at most three parts, missing parts staying empty. "en_US" gives "en",
      // "US", ""; "fr" gives "fr", "", ""; "a_b_c_d" gives variant "c" and ignores "d".
      StringTokenizer st = new StringTokenizer(sLocale, "_");
      if (st.hasMoreTokens())
      {
          sLanguage = st.nextToken();
          if (st.hasMoreTokens())
          {
              sCountry = st.nextToken();
              if ( st.hasMoreTokens() )
              {
                sVariant = st.nextToken();
              }
          }
      }
      
      Locale locale = new Locale( sLanguage, sCountry, sVariant );
      // The locale goes into the session's locale context, so it holds for later requests too, and
      // the RTL check below already reads it.
      ctx.getLocaleContext().setLocale(locale);
  }
 
  // log user activity

  if ( (((IUserData) ctx.getSecurityContext()).getLogFlag() & 1) == 1) 
  {
      // Only reached when the lowest bit of the user's log flag is set: a flag of 3 logs, a flag
      // of 2 does not. One row is inserted per request of this page.
      int user = ((IUserData) ctx.getSecurityContext()).getUserId();
      // isAustin contexts are logged against the company read from the context earlier; other
      // users are logged against the company in their own user data.
      int realCompany = ctx.isAustin() ? company : ((IUserData) ctx.getSecurityContext()).getCompanyId();

      GenSecLogUseractivity logEntry = new GenSecLogUseractivity(user, realCompany, subMenu, new Date());
      GenSecLogUseractivityTable.insert(ctx, logEntry);     
  }
  
  // Records this page as the current page in the local context.
  ctx.getLocalContext().setPage( subMenu );

  // Opens the header timing entry, which is closed just before the body entry begins.
  ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

  // A display_look parameter rebuilds the look before the style sheet, paragraphs and bottom row
  // below are taken from it.
  if ( null != fuzaoRequest.getParameter("display_look"))
  {
      ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
  }

  out.write("\n\n<html ");
  // Bidirectional-script locales get dir="RTL" on the html element, so the page lays out right to
  // left.
  if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) 
  { 
  out.write(" dir=\"RTL\" ");
  } 
  out.write(">\n<head>\n<title>");
  out.print(  Tools.displayTitle(ctx, subMenu) );
  out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
  out.print( Const.CHARSET_VALUE  );
  out.write("\">\n\n");
  out.print( UtilBean.getHeadFont());
  out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
  out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");

  out.write("\n\n");
  out.print( ctx.getGUIContext().getLook().getStyleSheet() );
  out.write("\n\n");

  out.print( UtilBean.getAppFont(ctx) );

// javascript session reset mechanism:
// (1) calculate the number of seconds until a timeout message will be displayed
// (2) print out the javascript which does this

 int max_interval = StringUtils.checkInt( Configuration.getValue("max_inactive_interval"), 30*60);
 // The reminder fires one sixth of the interval before expiry. With the default 1800 seconds, the
 // lead is 300, the scripts wait (1800-300)*1000 = 1500000 ms, and the message shows 300/60 = 5
 // minutes. Integer division truncates: 1000 seconds gives a lead of 166 and a message of 2.
 int timeout_lead = max_interval/6;
  out.write("\n\n");
  // IE4 path: once the time since the last post reaches the threshold, a confirm dialog appears.
  // If the user accepts, the hidden form is submitted to /blank.jsp and the check is rescheduled.
  // Otherwise the check waits only the remaining time.
  out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
  out.print( (max_interval-timeout_lead)*1000 );
  out.write(")\n        {\n            if (window.confirm(\"");
  out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{(timeout_lead/60)+""} ));
  out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print( (max_interval-timeout_lead)*1000 );
  out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print( (max_interval-timeout_lead)*1000 );
  out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
  out.print( (max_interval-timeout_lead)*1000 );
  // Non-IE4 path: writes the same confirm and form into a small popup window, whose script submits
  // the form and reschedules the check on the opener.
  out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
  out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{(timeout_lead/60)+""} ));
  out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print( (max_interval-timeout_lead)*1000 );
  out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print( (max_interval-timeout_lead)*1000 );
  // The hidden iframe is the submit target of the IE4 form, so resetting the session does not
  // navigate the page. Each branch schedules its first check after the full threshold.
  out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print( (max_interval-timeout_lead)*1000 );
  out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print( (max_interval-timeout_lead)*1000 );
  out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
  out.print( UtilBean.getToolbarPos(ctx) );
  out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");


    StringBuffer sbPath = new StringBuffer();    
    StringBuffer sbParent = new StringBuffer();

    // The breadcrumb starts with the current menu's main page name in bold, without a link, in a
    // cell with width 100%.
    TopMenu2 thisMenu = ctx.getMenu(subMenu);
    IColorScheme csThis = ctx.getGUIContext().getColorScheme(thisMenu.getColorSchemeName());
    sbPath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

    sbParent.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    sbParent.append("<b><font color='#111111'>");  
    sbParent.append( thisMenu.getMainPageName(ctx) );
    sbParent.append("</font></b></td>");    

    // prepend each parent menu to the page path
    while(null != thisMenu.getParentMenu())
    {
        thisMenu = thisMenu.getParentMenu();
        String menuName = (null != ( thisMenu.getParentMenu()) ? thisMenu.getMainPageName(ctx) : thisMenu.getName());

        // Keeps the path built so far and starts a fresh buffer, so the ancestor's cell and
        // separator land in front of it.
        StringBuffer sbSwap = sbParent;
        sbParent = new StringBuffer();        
		sbParent.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        sbParent.append( ctx.getPageURL(thisMenu.getMainPageId()));
		sbParent.append("'><b><font color='#111111'>");
		sbParent.append( menuName );    
		sbParent.append("</font></b></a></td>");
		// The separator image always comes from the current page's color scheme, not from the
		// ancestor's.
		sbParent.append( new StringBuffer().append("<td valign='middle'>").append( csThis.getSeparatorImgTag(ctx)).append("</td>") );
        sbParent.append( sbSwap );
          
    }

    sbPath.append( sbParent );
    sbPath.append("</tr></table>");

  out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 // For pages with the add flag, the link markup is escaped for JavaScript and handed to the left
 // frame's LastVisitedModule.addLink, but only when that frame chain and object exist.
 if ( ctx.getPageAddFlag(subMenu) )
   { 
                      String bookmarkUrl = new StringBuffer().append("<a class=popupMenu target=rightframe href=\"").append(ctx.getPageURL(subMenu)).append("\">")
		        .append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">")
			.append(ctx.getPageTitle(subMenu)).append("</td></a>").toString(); 

	  out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( ctx.getPageId(subMenu));
	  out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu);
	  out.write("', '");
      out.print( StringUtils.escapeForJS(bookmarkUrl) );
	  out.write("');\n           }\n        }\n    }\n");
} 
  // The breadcrumb markup uses single-quoted attributes, so it can be placed inside this
  // double-quoted script string. It then replaces the content of the parent window's
  // path_of_active_page element.
  out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
  out.print( sbPath.toString() );
  out.write("\";\n    }\n}\n\n</script>\n\n");
  // Hidden inputs carry both the numeric page id and its string form.
  out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
    out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");
  ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
  ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));


  // The context is session-scoped, so the validity flag is reset to true after printing the
  // warning. Without the reset, the refusal would carry over into the next request of the session.
  if (!ctx.isValid()) // did not pass all verification and validation
  { 
	out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning",-1));
    out.println("You do not have privilege to access this page.<br>");
	out.println(ctx.getGUIContext().getLook().endParagraph());    
    ctx.setValid(true);
  }
  else  
  {
   

  // Puts the localized sync-failure and item-modified messages, escaped for JavaScript, into the
  // client-side SMARTRENDERER object.
  out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
  out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
  out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
  out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
  out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
  out.write('\n');
  out.write('\n');
  out.write('\n');
  out.write('\n');
  out.write('\n');
  out.write('\n');

// Built from the request and rendered as the back table after the paragraphs.
BackLink bl = new BackLink(fuzaoRequest);

  out.write('\n');

  // The console paragraph, with its title and description, appears only for users with view access
  // to the console page. The create paragraph below follows the same rule for the create page.
  if (( 
	 ( 
         			(ISecurityAccessHandler) (ctx.getSecurityContext())
  		)
		).hasAccess( ObjectActionInfo.PAGE_OBJ_STAGING_AREA_CONSOLE__view ) )
  {

  out.write('\n');
  out.print(  ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_STAGING_AREA_CONSOLE, ctx.getPageTitle(ResourceList.PAGE_OBJ_STAGING_AREA_CONSOLE),ResourceList.PAGE_OBJ_STAGING_AREA_CONSOLE,fuzaoRequest) );
  out.print(  ctx.getPageDescription(ResourceList.PAGE_OBJ_STAGING_AREA_CONSOLE) );
  out.write('\n');
  out.print(  ctx.getGUIContext().getLook().endParagraph() );
  out.write('\n');
  }

  out.write('\n');

  if (( 
	 ( 
         			(ISecurityAccessHandler) (ctx.getSecurityContext())
  		)
		).hasAccess( ObjectActionInfo.PAGE_OBJ_STAGING_AREA_CREATE__view ) )
  {

  out.write('\n');
  out.print(  ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_STAGING_AREA_CREATE, ctx.getPageTitle(ResourceList.PAGE_OBJ_STAGING_AREA_CREATE),ResourceList.PAGE_OBJ_STAGING_AREA_CREATE,fuzaoRequest) );
  out.print(  ctx.getPageDescription(ResourceList.PAGE_OBJ_STAGING_AREA_CREATE) );
  out.write('\n');
  out.print(  ctx.getGUIContext().getLook().endParagraph() );
  out.write('\n');
  }

  out.write('\n');
  // The back-link table appears whenever the body is shown, whatever the two access checks
  // decided.
  out.print(  bl.displayBackTable(ctx) );
  out.write('\n');
  out.write('\n');
  out.write('\n');
  out.write('\n');

  out.write("\n\n\n<!-- start footer -->\n\n");

  }

// Closes the body timing entry on both the warning path and the content path.
ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

  out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
// Failures of the timer or of the statistics update are only printed, so the footer and closing
// tags are still written.
try
{
  timer.stop();
  out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
  
  AustinPerformance.update(subMenu, timer.getDiff());
} 
catch (Throwable t) {t.printStackTrace(); }

  out.write("\n// alert(sPerformance);\n</script>\n\n");
  // Bottom row markup comes from the current look, which may have been rebuilt from display_look.
  out.println( ctx.getGUIContext().getLook().displayBottomRow(subMenu)); 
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
      catch (Throwable jsp_exception)
      {
          // default error is JavaScript to go to the error page
          String errorHTML = "<script language=\"JavaScript\">\n"
              + "top.document.location.href = \""
              + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)             
              + "\"\n"
              + "</script>\n";
		  try
          {
			  // Only exceptions that are not AustinException are written to the jsp.footer logger.
			  if  ( ! (jsp_exception instanceof AustinException) )
			  {
   		          Logger logger = Logger.getLogger("jsp.footer"); 			
				  logger.error("Not an AustinException", jsp_exception);
			  }
          	  // A stack trace replaces the redirect script only when exception_visible is "true"
          	  // and the context is Austin. Everyone else gets the redirect to the static error
          	  // page.
          	  String exception_visible =  Configuration.getValue("exception_visible", "");
          	  // only display errors to austin admins
          	  if ( ("true" != null ) && ("true" != "") && ("true".equals(exception_visible)) && ctx.isAustin())
          	  {
		            // The trace is collected in memory through a PrintWriter and rendered by
		            // UtilBean.showError. The finally prints whichever errorHTML was set, even if
		            // building the trace fails.
		            CharArrayWriter caw = new CharArrayWriter(1000);
			          PrintWriter pw = new PrintWriter(caw);
          			jsp_exception.printStackTrace(pw);
          			// display the stacktrace
          			errorHTML = UtilBean.showError(ctx, caw.toString());
          			pw.close();
          	  }
          } catch (Throwable t) { } finally{ out.println( errorHTML );}
      
      } finally
      {
	  	try
	    {
        // Releases the page's connection first, ends the page timing entry, then dumps the
        // performance log inside its own transaction and commits. On any failure it rolls back and
        // logs. The inner finally always releases the connection again.
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
	    } catch (Throwable t)
	    {
		    // cannot dump the data
		    ctx.getDBContext().rollback();
		    t.printStackTrace();
		    Logger logger = Logger.getLogger("jsp.footer");
		    logger.error("Performance: rollback", t);
        } finally
	    {
		    // get rid of the connection
		    ctx.getDBContext().cleanUp();
	    }
      // Unregisters the thread registered at the start of the inner try, before any pending
      // forward is processed.
      FuzaoThread.unregisterThread();
      }
      
      // checked after releasing the thread from FuzaoThread
      if (
        null != ctx &&  
        null != ctx.getGUIContext() &&
        ctx.getGUIContext().isJSPForwardSet()
      )
      {
        // Forward parameters become a query string, the first with "?" and the rest with "&". For
        // example {a=1, b=2} gives "?a=1&b=2", though HashMap iteration order is unspecified.
        StringBuffer forwardParms = new StringBuffer("");
        HashMap forwardParmMap = ctx.getGUIContext().getJSPForwardParams();
        
        if ( null != forwardParmMap && forwardParmMap.size()>0 )
        {
          int i=0;
          for (Iterator iterator = forwardParmMap.entrySet().iterator(); iterator.hasNext(); i++)
          {
            Map.Entry entry = (Map.Entry) iterator.next();
            String name = (String) entry.getKey();
            String value = (String) entry.getValue();
            
            if (i==0)
            {
              forwardParms.append( new StringBuffer().append("?").append(name).append("=").append(value).append("").toString() );
            }
            else
            {
              forwardParms.append( new StringBuffer().append("&").append(name).append("=").append(value).append("").toString() );
            }
          }
        }
        // The query string's UTF-8 bytes are read back as ISO8859-1, one char per byte. A two-byte
        // character such as "é" thus becomes two chars. The stored URL is then cleared so a later
        // request of the session does not forward again.
        String jspForwardUrl = null;
        
         // Encode the jsp forward parameters
        jspForwardUrl = new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL()).append( new String(forwardParms.toString().getBytes("UTF-8"),"ISO8859-1") ).toString();
        // clear the jsp forward url once it has been used

        ctx.getGUIContext().setJSPForwardURL(null);

        
  		  // Buffered page output is discarded so the forward target renders alone.
  		  out.clear();
    		    	pageContext.forward(jspForwardUrl+ "");    		    	
      }
      else
      {
        out.write('\n');
        out.write('\n');
        out.write("\n\n");
      }
      
      }
    } catch (Throwable t) {
        // Unhandled failures lose any buffered output and go to the page context's exception
        // handling.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Releases every tag left on the stack, then returns the page context to the factory, even
      // when the request failed.
      while (!_jspx_iterationTags.empty())
        ((Tag) _jspx_iterationTags.pop()).release();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
