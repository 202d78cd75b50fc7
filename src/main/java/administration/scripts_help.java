/*
 * Serves the scripts help page, which lists the script pages the signed-in user may open. A
 * session-scoped context stored under "ctx" holds the security, GUI, locale, database and
 * performance-log state that every step reads. Requests without a valid login are forwarded to the
 * login page. Otherwise the access rights are checked and the page writes its header scripts,
 * breadcrumb path and session-timeout warning, then one section for each script page the user may
 * view. Timing starts before the header; the finally block ends it and stores it, and then any
 * forward URL that was set on the GUI context is followed.
 */
package administration;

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

public class scripts_help extends HttpJspBase{
	/**
	 * Page constant that keys every context lookup made here: the page URL, id, title, menu,
	 * access flags, the activity log entry and the labels in the performance log.
	 */
	static int subMenu = ResourceList.PAGE_OBJ_SCRIPTS_PAGES;
	/**
	 * Set once _jspx_init has run, so later requests skip the lock in _jspService.
	 */
	private static boolean _jspx_inited = false;
	/**
	 * Runs once before the first request; it has no work to do.
	 */
	public final void _jspx_init() throws JspException {
	}
	/**
	 * Handles one request end to end: it sets up the page context, gets the session context, does
	 * the login and access checks, renders the page, runs the cleanup and then any pending
	 * forward.
	 */
	public void _jspService(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException {

		JspFactory _jspxFactory = null;
		javax.servlet.jsp.PageContext pageContext = null;
		HttpSession session = null;
		JspWriter out = null;
		Object page = this;
		Stack _jspx_tagPool = new Stack();

		try {
			// The outer test avoids taking the lock after the first request. The inner test stops
			// a thread that waited on the lock from running the init a second time.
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
			// The session is enabled, with an 8192-character buffer that flushes itself when full.
			// The buffer is what lets out.clear() drop the output written before each forward.
			pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
			pageContext.getServletContext();
			pageContext.getServletConfig();
			session = pageContext.getSession();
			out = pageContext.getOut();

			out.write("<!---- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n -- restricted by GSA ADP Schedule Contract with IBM Corp.\n-->\n\n");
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
			// These three headers stop browsers and proxies from caching the page, because its
			// content depends on the session and the user's privileges.
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "-1");
			response.setHeader("Cache-Control", "no-cache");

			out.write("\n\n");
			out.write("\n\n");
			// Replaces the ISO-8859-1 content type set above with the application charset. This
			// only takes effect while the response is still uncommitted.
			response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
			out.write('\n');
 
  AustinContext context = null;
  boolean new_context = false;
  // Locks the session so that two requests from the same session can't each create and store a
  // separate context.
  synchronized(session){
    context = (AustinContext) pageContext.getAttribute("ctx",PageContext.SESSION_SCOPE);
    if (context==null){ 
      new_context = true;
      try {
        // Creates the context with this page's class loader. A missing class surfaces as
        // InstantiationException; any other failure is wrapped in ServletException.
        context = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
      } catch (ClassNotFoundException exc) {
        throw new InstantiationException(exc.getMessage());     
      } catch (Exception exc) {
		throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
	  }
      pageContext.setAttribute("ctx",context,PageContext.SESSION_SCOPE);
    }
  }

			out.write('\n');


  FuzaoRequest oRequest = new FuzaoRequest(request);
  // sDummy is non-null when the request carries a trigo_login parameter. In that case the context
  // is initialised from this request before its validity is tested.
  String sDummy = StringUtils.checkString(oRequest.getParameter("trigo_login"),null);

  if(null!=sDummy){
    context.initializeContextFromRequest(oRequest);
  }
  
  // A user who is not logged in goes to the login page. Any URL stored first is where they can be
  // sent back to afterwards.
  if(!((ISecurityAuthenticationHandler)context.getSecurityContext()).isValid()) {
    String sForwardTo = null;
    // The return URL is kept only for the secure invoker page or for a login request; in every
    // other case null is stored. Example: /x.jsp?a=1 posted with trigo_login is stored as
    // "/x.jsp?a=1".
    if(subMenu==ResourceList.PAGE_OBJ_SECURE_INVOKER || null!=sDummy){
      sForwardTo = (new StringBuffer()).append(oRequest.getRequestURI()).append("?").append(oRequest.getQueryString()).toString();
    }
    
    context.getGUIContext().setJSPForwardURL(sForwardTo);
    out.write('\n');
    
    // Drops the buffered output so the login page starts clean. The return skips the rest of the
    // page, because the inner try has not been entered yet.
    out.clear();
    pageContext.forward(Tools.getURL(context,ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
    return;
  }

  try {
    // The thread is registered here and unregistered in the inner finally block, so every path
    // past this line undoes it.
    FuzaoThread.registerJSP(context.getPageURL(subMenu));
    // The performance log is reset for this request. The "Page::" segment opened here is closed in
    // the finally block just before the log is dumped.
    context.getPerfLog().reset();
    context.getPerfLog().begin("Page::"+context.getPageURL(subMenu));
    
    // has access?
    boolean flag_access = true;
    // Viewing a page needs the object action "<pageId>__view". The no-privilege and sign-out pages
    // skip the check, and the listed page constants are granted access whatever the result.
    if (subMenu!=ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu!=ResourceList.PAGE_OBJ_SIGN_OUT) {
      if(!((ISecurityAccessHandler)context.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(context.getPageId(subMenu)+"__view")))
        flag_access  = false;
      if (subMenu==ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) flag_access = true;
      if (subMenu==ResourceList.PAGE_OBJ_RENDERER) flag_access = true;
      if (subMenu==ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) flag_access = true;
      if (subMenu==ResourceList.PAGE_OBJ_SIGN_OUT) flag_access = true;
    }

    // Missing access, or a page flagged for Austin users only opened by any other user, marks the
    // context invalid. A page id that starts with "HELP_" (indexOf returns 0) stays valid, so help
    // pages are always shown. The flag is read later to replace the page body with a warning.
    if ( (!flag_access || 
		  (context.getPageAustinOnlyFlag(subMenu)&& !context.isAustin())
		 )
	  ) {
	  if (context.getPageId(subMenu).indexOf("HELP_") != 0)
	   context.setValid(false);
	}
    
   context.getGUIContext().setCurrentSubMenu(subMenu);
    // This company id is what the activity log records for Austin users.
    int cid = context.getCompanyId();
   
    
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
 
  String style = "";
  // When GB18030_enabled is "on", a font style is put into the popup table cell written below. The
  // default "off" leaves the style empty.
  if(Configuration.getValue("GB18030_enabled", "off").equals("on")){
	style = "style=\"font-family:宋体-18030\"";
  }

			out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
			// show() displays the selected option's text in a popup. It first shows the popup at
			// zero width to read scrollWidth, then shows it again at that width next to the
			// pointer.
			out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by mroe, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
			out.print( style);
			out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
		     // Measures the server time for the page; it is stopped in the footer, where the
		     // result goes into the page script and the performance statistics.
		     AustinTimer timer = new AustinTimer();

      // reset locale based on request parameter
      if(null!=oRequest.getParameter("locale")){
        // The locale parameter is split on "_" into language, country and variant, and missing
        // parts stay empty. For example "fr_CA" gives language fr, country CA and no variant, and
        // "de" gives language de only.
        String sLocale = oRequest.getParameter("locale");
        String sLang = "";
        String sCountry = "";
        String sVariant = "";
        StringTokenizer stk = new StringTokenizer(sLocale,"_");
        if(stk.hasMoreTokens()){
          sLang = stk.nextToken();
          if(stk.hasMoreTokens()){
            sCountry = stk.nextToken();
            if(stk.hasMoreTokens()){
              sVariant = stk.nextToken();
            }
          }
        }
        context.getLocaleContext().setLocale(new Locale(sLang,sCountry,sVariant));
      }

 	    // Only bit 0 of the user's log flag turns on activity logging: a flag of 3 logs the visit,
 	    // a flag of 2 does not. Austin users are logged under the context's company; other users
 	    // are logged under their own company.
 	    if( (1  & ((IUserData)context.getSecurityContext()).getLogFlag()) == 1) {
   		  int log_user_id = ((IUserData)context.getSecurityContext()).getUserId();
   		  int log_company_id = context.isAustin()?cid:((IUserData)context.getSecurityContext()).getCompanyId();
   		  GenSecLogUseractivityTable.insert(context,new GenSecLogUseractivity(log_user_id,log_company_id,subMenu,new Date()));
    	}
    
      context.getLocalContext().setPage(subMenu);
      
      // The header segment is closed just before the body starts, so the two timings don't
      // overlap.
      context.getPerfLog().begin("Page::Header::"+context.getPageURL(subMenu));  
      
      // The look must be rebuilt before its stylesheet and paragraph markup are written below.
      if(null!=oRequest.getParameter("display_look"))
          context.getGUIContext().buildLook(oRequest.getParameter("display_look"));

			out.write("\n\n<html ");

                // This runs after the locale parameter is applied, so a locale switched in this
                // request already sets right-to-left layout.
                if( LocaleUtils.isBidiRegion(context.getLocaleContext().getLocale()))
                  out.write(" dir=\"RTL\" ");

			out.write(">\n<head>\n<title>");
			out.print(Tools.displayTitle(context,subMenu));
			out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
			out.print( Const.CHARSET_VALUE);
			out.write("\">\n\n");
			out.print( UtilBean.getHeadFont());
			out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
			out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
			out.write("\n\n");
			out.print( context.getGUIContext().getLook().getStyleSheet());
			out.write("\n\n");
			out.print(UtilBean.getAppFont(context));
			out.write("\n\n");
  		  // The timeout is in seconds and defaults to 1800, and the warning comes one sixth of it
  		  // before the end. With 1800 the warning interval is 300, the script timers are set to
  		  // (1800-300)*1000 = 1500000 ms, and the message says 300/60 = 5 minutes.
  		  int max_inactive_interval   = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"),30*60);
  		  int warn_interval           = (max_inactive_interval / 6);
			// In the browser, each timer checks how long it has been since the last post. If the
			// full interval has passed, it asks the user and submits a reset form, in a hidden
			// frame for IE4 or in a small popup window otherwise; if not, it waits only for the
			// time that is left.
			out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
			out.print( (max_inactive_interval-warn_interval)*1000);
			out.write(")\n        {\n            if (window.confirm(\"");
  out.print(context.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,new Object[] {(warn_interval/60)+""}));
			out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
			out.print( (max_inactive_interval-warn_interval)*1000);
			out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
			out.print( (max_inactive_interval-warn_interval)*1000);
			out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
			out.print( (max_inactive_interval-warn_interval)*1000);
			out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
  out.print(context.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,new Object[] {(warn_interval/60)+""}));
			out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
			out.print( (max_inactive_interval-warn_interval)*1000);
			out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
			out.print( (max_inactive_interval-warn_interval)*1000);
			out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
			out.print( (max_inactive_interval-warn_interval)*1000);
			out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
			out.print( (max_inactive_interval-warn_interval)*1000);
			out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
			out.print( UtilBean.getToolbarPos(context));
			out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
		      // Builds the breadcrumb from the current page outward. For root R, then menu M, then
		      // page P: sb1 starts as bold P; the first pass puts a link to M and a separator in
		      // front; the second pass puts a link to R, shown by its menu name because R has no
		      // parent, in front of that.
		      StringBuffer sb2 = new StringBuffer();
          StringBuffer sb1 = new StringBuffer();
          TopMenu2 menu = context.getMenu(subMenu);
          IColorScheme cs = context.getGUIContext().getColorScheme(menu.getColorSchemeName());
          sb2.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
          sb1.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
          sb1.append("<b><font color='#111111'>");
          sb1.append(menu.getMainPageName(context));
          sb1.append("</font></b></td>");
          while(menu.getParentMenu()!=null) {
            menu=menu.getParentMenu();
            String name2show = menu.getParentMenu()==null?menu.getName():menu.getMainPageName(context);
            StringBuffer sbt = sb1;
            sb1 = new StringBuffer();
            sb1.append("<td valign='middle' nowrap style='font-size:7pt'>");
            sb1.append("<a target=rightframe href='");
            sb1.append(context.getPageURL(menu.getMainPageId()));
            sb1.append("'><b><font color='#111111'>");
            sb1.append(name2show);
            sb1.append("</font></b></a></td>");
            sb1.append("<td valign='middle'>");
            sb1.append(cs.getSeparatorImgTag(context));
            sb1.append("</td>");
            sb1.append(sbt);
          }
          sb2.append(sb1);
          sb2.append("</tr></table>");

			out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

 // Pages flagged for bookmarking add a link to themselves to the last-visited list in the left
 // frame. Each frame level is checked for null, so a page opened outside the frameset skips this.
 if(context.getPageAddFlag(subMenu)) {
   // The link markup is escaped for JavaScript before it is printed inside the single-quoted
   // addLink argument.
   String sScript1 = "<a class=popupMenu target=rightframe href=\"" + context.getPageURL(subMenu) + "\">" +

                     "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + context.getPageTitle(subMenu) +

                     "</td></a>";

			out.write("\n   page_bookmark_mylinks_submenu_id = '");
			out.print( context.getPageId(subMenu));
			out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
			out.print(subMenu);
			out.write("',");
			out.write(" '");
			out.print(StringUtils.escapeForJS(sScript1));
			out.write("');\n           }\n        }\n    }\n");
}

			// Places the breadcrumb table in the parent window's path_of_active_page element. The
			// markup is printed inside a double-quoted script string, which is why the breadcrumb
			// code uses single-quoted attributes.
			out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
			out.print( sb2.toString());
			out.write("\";\n    }\n}\n\n</script>\n\n");
 
  // Hidden fields that carry both the numeric page id and the string page id.
  out.println("<input type=hidden name=pageId value='"+subMenu+"'>");
  out.println("<input type=hidden name=pageStr value='"+context.getPageId(subMenu)+"'>");
  context.getPerfLog().end("Page::Header::"+context.getPageURL(subMenu));  
  context.getPerfLog().begin("Page::Body::"+context.getPageURL(subMenu));
  
      // An invalid context shows only a warning instead of the page body. The flag is then set
      // back to valid so the denial doesn't carry over to the next page in the session.
      if(!context.isValid()) {
        out.println(context.getGUIContext().getLook().startParagraph(subMenu,"Warning", -1));
        out.println("You do not have privilege to access this page.<br>");
        out.println(context.getGUIContext().getLook().endParagraph());
        context.setValid(true);
      } else {

			// Puts two localized messages into a script object for client-side rendering, each
			// escaped so that quotes can't end the string.
			out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
			out.print(StringUtils.escapeForJS(context.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
			out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
			out.print(StringUtils.escapeForJS(context.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
			out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
  // Built from the request; the back-link table it renders is written after the sections.
  BackLink oBackLink = new BackLink(oRequest);
			out.write('\n');
  // Each section is shown only when the user has that page's view right, and the two checks are
  // independent. A user may see both sections, one of them, or neither, plus the back link.
  if(((ISecurityAccessHandler)context.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_SCRIPTS_CONSOLE__view)) {
			out.write('\n');
			out.print(context.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_SCRIPTS_CONSOLE,context.getPageTitle(ResourceList.PAGE_OBJ_SCRIPTS_CONSOLE),ResourceList.PAGE_OBJ_SCRIPTS_CONSOLE,oRequest));
			out.print(context.getPageDescription(ResourceList.PAGE_OBJ_SCRIPTS_CONSOLE));
			out.write('\n');
			out.print(context.getGUIContext().getLook().endParagraph());
			out.write('\n');
  }
			out.write('\n');
  if(((ISecurityAccessHandler)context.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_ADM_SCRIPT_SANDBOX__view)) {
			out.write('\n');
			out.print(context.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_ADM_SCRIPT_SANDBOX,context.getPageTitle(ResourceList.PAGE_OBJ_ADM_SCRIPT_SANDBOX),ResourceList.PAGE_OBJ_ADM_SCRIPT_SANDBOX,oRequest));
			out.print(context.getPageDescription(ResourceList.PAGE_OBJ_ADM_SCRIPT_SANDBOX));
			out.write('\n');
			out.print(context.getGUIContext().getLook().endParagraph());
			out.write('\n');
  }
			out.write('\n');
			out.print( oBackLink.displayBackTable(context));
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write("\n\n\n<!-- start footer -->\n\n");
 
      }
      context.getPerfLog().end("Page::Body::"+context.getPageURL(subMenu));
  
  // write server timing into the page and the performance log
  
			out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
  // The browser computes the client time from initialTime, and the server time is appended to it.
  // Timer errors are printed and ignored so that the footer is still written.
  try {        
        timer.stop();
        out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
        AustinPerformance.update(subMenu,timer.getDiff());
      } catch(Throwable t) {t.printStackTrace();}
			out.write("\n// alert(sPerformance);\n</script>\n\n");
 // Writes the look's bottom row for this page before the closing tags.
 out.println(context.getGUIContext().getLook().displayBottomRow(subMenu));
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
 // handle generic exceptions
      } catch(Throwable t) {
        // By default the error output is a script that moves the top window to the static error
        // page. This is replaced by the stack trace only when exception_visible is "true" and the
        // user is an Austin user.
        String showpage = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(context,ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n";
        try {
			 // AustinException is left out of this log entry; any other Throwable is logged with
			 // its stack trace.
			 if(!(t instanceof AustinException))
               Logger.getLogger("jsp.footer").error("Not an AustinException",t);
             
			 if("true".equals(Configuration.getValue("exception_visible","")) && context.isAustin()) {
               CharArrayWriter traceChars =new CharArrayWriter(1000);
               PrintWriter sw=new PrintWriter(traceChars);
               
               t.printStackTrace(sw);
               showpage = UtilBean.showError(context,traceChars.toString());
               sw.close();
             }
                          
           } catch(Throwable tt) {
           } finally {
             out.println(showpage);
           }
      } finally {
        try {
			 // The database context is cleaned up and the page timing is closed. The performance
			 // log is then written in a transaction of its own, which is rolled back and logged if
			 // it fails; the final cleanUp runs either way.
			 context.getDBContext().cleanUp();
			 context.getPerfLog().end("Page::"+context.getPageURL(subMenu));
         context.getDBContext().useTransaction();
         context.getPerfLog().dump();
         context.getDBContext().commit();
        }
        catch (Throwable t) {
        context.getDBContext().rollback();
          t.printStackTrace();
          Logger.getLogger("jsp.footer").error("Performance: rollback",t);
        }
        finally {
          context.getDBContext().cleanUp();	     
        }	  
		  // Pairs with registerJSP above; it runs on both the normal path and the error path.
		  FuzaoThread.unregisterThread();
	  }
	  // A forward URL set on the GUI context while the page ran is followed after rendering. Its
	  // parameters are appended as a query string: "?" before the first and "&" before each of the
	  // others, in the map's iteration order. For example {a=1, b=2} can give "?a=1&b=2".
	  if(null!=context && null!=context.getGUIContext()  && context.getGUIContext().isJSPForwardSet()){
		  StringBuffer sb = new StringBuffer("");
		  HashMap hm = context.getGUIContext().getJSPForwardParams();
		  if(null!=hm && hm.size()>0){		 
			  Iterator it = hm.entrySet().iterator();
			  int iCount = 0;
			  while(it.hasNext()){
				  Map.Entry paramPair = (Map.Entry)it.next();
				  String param = (String)paramPair.getKey();
				  String val = (String)paramPair.getValue();			 
				  if(iCount==0)
				  	sb.append("?").append(param).append("=").append(val).append("");
				  else
				    sb.append("&").append(param).append("=").append(val).append("");
					iCount++;
			  }
		  }

		  // The UTF-8 bytes of the query are read back as ISO8859-1, so each byte becomes one
		  // character of the URL string.
		  String forwardURL = context.getGUIContext().getJSPForwardURL() + new String(sb.toString().getBytes("UTF-8"),"ISO8859-1");
		  // Cleared before the forward so that the next request doesn't forward again; the
		  // rendered page is dropped from the buffer.
		  context.getGUIContext().setJSPForwardURL(null);
		  out.clear();
		  pageContext.forward(forwardURL);
		  return;
	  } 
  
			out.write('\n');
			out.write('\n');
			out.write("\n\n");
		} catch (Throwable t) {
			// Discards any partial output, then lets the page context handle the exception.
			if (out != null && out.getBufferSize() != 0)
				out.clearBuffer();
			if (pageContext != null) pageContext.handlePageException(t);
		} finally {
			while(!_jspx_tagPool.empty()) ((Tag)_jspx_tagPool.pop()).release();
			// Returns the page context to the factory on every path, including after a forward or
			// an error.
			if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
		}
	}
}
