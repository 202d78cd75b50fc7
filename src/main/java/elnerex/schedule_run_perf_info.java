/*
 * Renders a page showing the performance log of a scheduler job run, either live from the running
 * job or from history by schedule index, with a bar of buttons that lead to related run reports.
 * The single request method sets up the page context, then gets or creates the session-scoped
 * AustinContext. It forwards to login if the security context is invalid, and otherwise writes the
 * header, menus, session-timeout script and breadcrumb, then the body and the hidden forms the
 * buttons submit. The AustinContext carries security, GUI, locale, perf log and DB state through
 * every step. Afterwards a finally block dumps the perf log in its own transaction, and any
 * forward URL set during the request is followed last.
 */
package elnerex;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ccd.perf.view.PerfLogViewer;
import com.ibm.ccd.scheduler.common.JobStatus;
import com.ibm.ccd.scheduler.common.RunningInfoPlus;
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
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;
import common.web.webactions.WebAction;
import common.web.webactions.gen.SchRunProgressForJobCurrentCompareWA;
import common.web.webactions.gen.SchRunProgressForJobHistoricalCompareWA;
import common.web.webactions.gen.SchRunProgressForScheduleCurrentCompareWA;
import common.web.webactions.gen.SchRunProgressForScheduleHistoricalCompareWA;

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

public class schedule_run_perf_info extends 
                       HttpJspBase
                    {

  /**Page subMenu id**/	
  static int subMenu = ResourceList.PAGE_OBJ_SCHEDULE_RUN_PERF_INFO;
  
   static final String cvsHeader =  
   "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com" +
   "/ibm/ccd/scheduler/jsp/schedule_run_perf_info.jsp#1 $";
   static final String cvsTagName = 
   "$Name:  $";

  /**
   * Set once _jspx_init has run. It is tested again inside the lock so that a thread which waited
   * for the lock does not run the init a second time.
   */
  private static boolean _jspx_inited = false;

  /**
   * Empty, so the first-request block in _jspService only sets the flag.
   */
  public final void _jspx_init() throws JspException {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;

    // Any Tag left on this stack is released by the loop in the outer finally at 676.
    Stack _jspx_bodyContents = new Stack();

    try {
      if (!_jspx_inited) {
        synchronized (this) {
          if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // The arguments give no error page, require a session, use an 8192-char buffer and
      // autoflush. The out.clear() calls before each forward rely on the output still sitting in
      // this buffer.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("<!--\n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n-->\n\n");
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
      out.write("\n");
      out.write("\n\n");
      out.write("\n\n");
      out.write("\n\n");
      out.write("\n");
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
      // These headers stop the browser from caching the page, so each load asks the server again
      // for the job's current state.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
      // Replaces the ISO-8859-1 content type set at 98 with the configured charset. It has to
      // happen before any output is committed.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");

  AustinContext ctx = null;
  // Locking on the session keeps two concurrent requests of one session from each creating an
  // AustinContext and one overwriting the other's.
  synchronized (session) {
    ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (ctx == null) {
    	try {
        // The bean is loaded through this class's own loader. A missing class becomes
        // InstantiationException and any other failure a ServletException; both reach the outer
        // catch at 671.
        ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
      } catch (ClassNotFoundException exc) {
        throw new InstantiationException(exc.getMessage());
      } catch (Exception exc) {
        throw new ServletException(" Cannot create bean of class "+"common.context.AustinContext", exc);
      }
      pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
  }
      out.write("\n");

	// Every request parameter below is read through this wrapper rather than the raw request.
	FuzaoRequest fzRequest = new FuzaoRequest(request);
    String trigo_login = StringUtils.checkString(fzRequest.getParameter("trigo_login"), null);
	// A trigo_login parameter means the request carries login data, so the context is filled from
	// it before validity is checked.
	if(null != trigo_login)
	{
		ctx.initializeContextFromRequest(fzRequest);						
	}
	
	if (!ctx.getSecurityContext().isValid())
	{
		String s = null;
		// the requested page is only remembered for the secure invoker or after a login attempt
		if( (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER) || (null != trigo_login) )
		{
			s = fzRequest.getRequestURI() + "?" + fzRequest.getQueryString();
		}

		// When neither condition holds, s stays null, which clears any forward URL remembered by
		// an earlier request.
		ctx.getGUIContext().setJSPForwardURL(s);

      out.write("\n");
	  // Discards the buffered output so the forward to the login page starts clean. The return
	  // still runs the outer finally, which releases the page context.
	  out.clear();
      pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
      return;
	}

	try
	 {
	    // Registration is undone by FuzaoThread.unregisterThread() at 636. The perf log is reset
	    // so this request's "Page::" section, ended at 622, starts from nothing.
	    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
	    ctx.getPerfLog().reset();
	    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
	
	    // check if the user has access to this page
	    boolean noPrivilege = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) && (!ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))) && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) && (subMenu != ResourceList.PAGE_OBJ_RENDERER) && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
        boolean austin_only = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
	    // Pages whose id starts with "HELP_" are never blocked. Blocking does not stop rendering:
	    // it only makes the body at 396 print a warning instead of the job data.
	    if ((noPrivilege || austin_only) && (ctx.getPageId(subMenu).indexOf("HELP_")!=0))
	    {
	    	ctx.setValid(false);
	    }
	
	    ctx.getGUIContext().setCurrentSubMenu(subMenu);
	
	   	// Used as the company id in the activity log at 267 when the user is an Austin user.
	   	int userCompanyId = ctx.getCompanyId();

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n");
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
      out.write("\n\n<!-- i18n_begin by pmorris, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>");
      out.write("\t\n<!-- i18n_end by pmorris, 2004-07-19 -->\n\n");
      out.write("\n");
      out.write("\n");
      String strSpecialfont="";
       // When enabled, the popup cell in the show() script below gets a font-family style.
       if(Configuration.getValue("GB18030_enabled","off").equals("on"))
       {
       	
        	strSpecialfont="style=\"font-family:\u5B8B\u4F53-18030\"";
       
       }

      // Browser-side start time, read by the footer script at 558 to report client milliseconds.
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by kdavis, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      out.print(strSpecialfont);
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
 // Measures server time from here until timer.stop() at 561.
 AustinTimer timer = new AustinTimer(); 
 
// The value is split on "_" into language, country and variant. For example, "fr_CA" gives fr, CA
// and an empty variant, and "de" gives only a language. Tokens after the third are ignored.
if(null != fzRequest.getParameter("locale"))
{
	String localeParam = fzRequest.getParameter("locale");
	String country = "", lang = "", variant = "";
	StringTokenizer localeToks = new StringTokenizer(localeParam, "_");
	if(localeToks.hasMoreTokens())
	{
		lang = localeToks.nextToken();
		if(localeToks.hasMoreTokens())
		{
			country = localeToks.nextToken();
			if(localeToks.hasMoreTokens())
			{
				variant = localeToks.nextToken();
			}
		}
	}
	ctx.getLocaleContext().setLocale(new Locale(lang, country, variant));
}

  // Bit 0 of the user's log flag turns on activity logging for this page view.
  if ((1 & ctx.getSecurityContext().getLogFlag()) == 1)
  {
    int l_user_id         =  ctx.getSecurityContext().getUserId();
    int l_user_company_id =  userCompanyId;
    // Non-Austin users are logged under the company of their security context rather than
    // ctx.getCompanyId().
    if (!ctx.isAustin() )
    {
      l_user_company_id  =  ctx.getSecurityContext().getCompanyId();
    }
    
    GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity( l_user_id, l_user_company_id,  subMenu,  new Date(System.currentTimeMillis())));
  }
	
	ctx.getLocalContext().setPage(subMenu);
	
	// Times the header part of the page; it is ended at 393.
	ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
	
	// Rebuilt here, before the look's stylesheet is written at 303, so the new look applies to
	// this response.
	if (null != fzRequest.getParameter("display_look"))
	{
		ctx.getGUIContext().buildLook(fzRequest.getParameter("display_look"));
	}
	
      out.write("\n\n<html ");

// Uses the locale, which may just have been changed at 261.
if(LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()))
{

      out.write(" dir=\"RTL\" ");

}

      out.write(">\n<head>\n<title>");
      out.print(Tools.displayTitle(ctx, subMenu));
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print(UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print(UtilBean.getAppFont(ctx));
      out.write("\n\n");


  // session timeout in seconds; the warning is shown a sixth of it before expiry
  int max_inactive_interval_real = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30 * 60);
  // Example: with no configured value the timeout is 1800 s and this is 300. The script timers
  // then fire after (1800-300)*1000 = 1500000 ms, and the message reports 300/60 = 5 minutes left.
  int min_inactive_interval_real = max_inactive_interval_real / 6;

  int max_inactive_interval = max_inactive_interval_real;
  int min_inactive_interval = min_inactive_interval_real;

      // Both script variants compare the time since the last post with the warning point. If it
      // has passed, they ask the user and, on confirmation, submit reset_session_form to
      // /blank.jsp and re-arm the timer. If not, they re-arm for the remaining time.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((max_inactive_interval - min_inactive_interval) * 1000);
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{(min_inactive_interval / 60) + ""}));
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval - min_inactive_interval) * 1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval - min_inactive_interval) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((max_inactive_interval - min_inactive_interval) * 1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{(min_inactive_interval / 60) + ""}));
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval - min_inactive_interval) * 1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval - min_inactive_interval) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval - min_inactive_interval) * 1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval - min_inactive_interval) * 1000);
      out.write(");\n    }\n</script>\n\n");
      out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n");
      out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

		// Builds the breadcrumb leaf to root by putting each ancestor in front of what was built
		// so far. For a chain Root > A > Page, the first text is the unlinked bold page name. Step
		// A adds a link, a separator and that text. Step Root, which has no parent, uses getName()
		// instead of the main page name.
		StringBuffer pathBuf = new StringBuffer();

		StringBuffer endHtmlBuf = new StringBuffer("");
		TopMenu2 menu = ctx.getMenu(subMenu);
		// The separators between breadcrumb entries come from the color scheme of the page's own
		// menu, not from each ancestor's scheme.
		IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());
		pathBuf.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
		endHtmlBuf.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
		endHtmlBuf.append("<b><font color='#111111'>");
		endHtmlBuf.append(menu.getMainPageName(ctx));
		endHtmlBuf.append("</font></b></td>");
		while (menu.getParentMenu() != null) {
			menu = menu.getParentMenu();
			String menuName = null == menu.getParentMenu() ? menu.getName() : menu.getMainPageName(ctx);
			String prevEndHtmlBuf = endHtmlBuf.toString();
			endHtmlBuf = new StringBuffer();
			endHtmlBuf.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
			endHtmlBuf.append(ctx.getPageURL(menu.getMainPageId()));
			endHtmlBuf.append("'><b><font color='#111111'>");
			endHtmlBuf.append(menuName);
			endHtmlBuf.append("</font></b></a></td>");
			endHtmlBuf.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
			endHtmlBuf.append(prevEndHtmlBuf);
		}
		pathBuf.append(endHtmlBuf);
		pathBuf.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

   // For pages that can be bookmarked, the escaped link is handed to addLink in the left frame.
   // That only happens when the whole frame chain and LastVisitedModule.instance exist.
   if(ctx.getPageAddFlag(subMenu)){
	String bookmarkContent = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
	    "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
		ctx.getPageTitle(subMenu) + "</td></a>";

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      out.print(StringUtils.escapeForJS(bookmarkContent));
      out.write("');\n           }\n        }\n    }\n");

   }

      // The breadcrumb HTML is written into the parent document's path_of_active_page element, if
      // that element exists.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(pathBuf.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");

  	// These inputs sit outside any form in the markup written here.
  	out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
    out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

	
	ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
	ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
	
	// The flag is set back to true after the warning because the context lives in the session and
	// would otherwise block the next page too.
	if (!ctx.isValid()) {
		out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
		out.println("You do not have privilege to access this page.<br>");
		out.println(ctx.getGUIContext().getLook().endParagraph());
		ctx.setValid(true);
	} else {

      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");

      out.write("\n");
      out.print(PerfLogViewer.getStyleAndJs());
      out.write("\n\n");

          // The back link is always the first button; the rest depend on which case below applies.
          ButtonList blMenu = new ButtonList();
          BackLink backLink = new BackLink(fzRequest);
          blMenu.addButton(ctx, backLink);
	
        	int job_id   = Checks.checkJobId(fzRequest.getParameter("job_id"));
        	int sched_id = Checks.checkScheduleId(fzRequest.getParameter("sch_id"));
        	int sched_index = Checks.checkScheduleIndex(fzRequest.getParameter("sch_index"));
        	boolean expand_fully = StringUtils.checkBoolean(fzRequest.getParameter("expand_fully"), false);
        	
        	// With no valid job id, only a message is shown and no further buttons are added. The
        	// hidden forms below are still written.
        	if (!Checks.isJobIdValid(job_id))
        	{
      out.println(UtilBean.showResult(
            ctx, ctx.getMessage(ResourceList.SCHEDULER_INFO_NO_INFO_AVAILABLE_FOR_THIS_JOB).toString()));

         }
         else
         {
        	// Historical mode needs both a valid schedule id and a valid schedule index. Anything
        	// else is treated as a request for the live job.
        	boolean isHistorical = Checks.isScheduleIdValid(sched_id) && Checks.isScheduleIndexValid(sched_index);


          WebAction progressForJob = null;
          WebAction progressForSchedule = null;
          if (! isHistorical)
          {
            // Refresh and Expand fully both resubmit page_refresh_form; Expand fully first sets
            // its expand_fully field to "true".
            blMenu.addButton(
              UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.SCHEDULER_MAP_REFRESH),
                                         "onClick='document.page_refresh_form.submit(); return false'", true)
              );

            blMenu.addButton(
              UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.SCHEDULER_MAP_EXPANDFULLY),
                                         "onClick='document.page_refresh_form.expand_fully.value=\"true\"; document.page_refresh_form.submit(); return false'", true)
            );

            // A null result means the job is not running now. The comparison actions then stay
            // null, so the buttons at 479 are skipped.
            RunningInfoPlus info = JobStatus.getRunningInfoPlusByJobId(job_id);
            if (info != null)
            {
              // The schedule id is taken from the running job. The buttons and the refresh form
              // below therefore carry it even when the request had none.
              sched_id = info.getScheduleId();
              
          
	out.println(new StringBuffer()
	    .append("<p>")
	    .append(PerfLogViewer.getPerfLogDetailCollapsable(ctx, subMenu, info.getPerfInfo(), expand_fully))
	    .append("<p>")
	    .toString());

              progressForJob = new SchRunProgressForJobCurrentCompareWA(ctx, job_id, sched_id, sched_index);
              progressForSchedule = new SchRunProgressForScheduleCurrentCompareWA(ctx, job_id, sched_id, sched_index);
            }
            else
            {
              out.println(UtilBean.showResult(
                 ctx, ctx.getMessage(ResourceList.SCHEDULER_INFO_JOB_NOT_RUNNING_NOW).toString()));
            }
          }
          else
          {
            // Historical runs get no Refresh button, only Expand fully.
            blMenu.addButton(
              UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.SCHEDULER_MAP_EXPANDFULLY),
                                         "onClick='document.page_refresh_form.expand_fully.value=\"true\"; document.page_refresh_form.submit(); return false'", true)
            );
	// Detail is found by schedule index, using data from the request wrapper.
	out.println(PerfLogViewer.getPerfLogDetailByScheduleIndex(ctx, fzRequest, subMenu, sched_index, expand_fully));
            progressForJob = new SchRunProgressForJobHistoricalCompareWA(ctx, job_id, sched_id, sched_index);
            progressForSchedule = new SchRunProgressForScheduleHistoricalCompareWA(ctx, job_id, sched_id, sched_index);
          }
          
          // Both actions are set only for a historical request or a job that is running now.
          if (progressForJob != null && progressForSchedule != null)
          {
            blMenu.addButton(
              UtilBean.getSubmitButtonJS(ctx,
                ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_INFO),
                new StringBuffer().append("onClick='submit_schedule_run_info(\"")
                  .append(job_id).append("\", \"")
                  .append(sched_id).append("\", \"")
                  .append(sched_index).append("\"); return false;'").toString(), true,
                ctx.getMessage(ResourceList.ADMIN_INFO_BUTTON_STRING_PROGRESS_CHART).toString())
            );
            // The performance entry is only an image and a label, with no submit action, since it
            // stands for this page.
            blMenu.addButton(new StringBuffer()
             .append("<table border=0><tr><td>")
              .append(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_PERF))
             .append("</td><td>")
              .append(ctx.getMessage(ResourceList.ADMIN_INFO_BUTTON_STRING_PERFORMANCE).toString())
             .append("</td></tr></table>")
            .toString());
            blMenu.addButton(
              UtilBean.getSubmitButtonJS(ctx,
                ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_DEBUG),
                new StringBuffer().append("onClick='submit_schedule_run_debug_info(\"")
                  .append(job_id).append("\", \"")
                  .append(sched_id).append("\", \"")
                  .append(sched_index).append("\"); return false;'").toString(), true,
                ctx.getMessage(ResourceList.ADMIN_INFO_BUTTON_STRING_DEBUG_REPORT).toString())
            );

            blMenu.addButton(
              UtilBean.getSubmitButtonJS(ctx,
                ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_PROG),
                new StringBuffer().append("onClick='submit_schedule_run_progress_info(\"")
                  .append(job_id).append("\", \"")
                  .append(sched_id).append("\", \"")
                  .append(sched_index).append("\"); return false;'").toString(), true,
                ctx.getMessage(ResourceList.ADMIN_INFO_BUTTON_STRING_PROGRESS_TABLE).toString())
            );

            blMenu.addButton(progressForJob.getSubmit(true));
            blMenu.addButton(progressForSchedule.getSubmit(true));
          }

	// The button list is passed to the look's scroller and then also printed on its own.
	out.println("<p>");
	out.println(ctx.getGUIContext().getLook().getScroller(subMenu, blMenu));

       out.println(blMenu.toString());
    }

      out.write("\n\n");
      // Each of the four comparison actions writes its form and script whether or not its button
      // was added above.
      out.print(JobStatus.getJobForm(ctx, backLink));
      out.write("\n");
      out.print(SchRunProgressForJobHistoricalCompareWA.getFormAndJS(ctx, backLink));
      out.write("\n");
      out.print(SchRunProgressForScheduleHistoricalCompareWA.getFormAndJS(ctx, backLink));
      out.write("\n");
      out.print(SchRunProgressForJobCurrentCompareWA.getFormAndJS(ctx, backLink));
      out.write("\n");
      out.print(SchRunProgressForScheduleCurrentCompareWA.getFormAndJS(ctx, backLink));
      // Posts back to this page with the current ids. expand_fully prints as "true" or "false", so
      // once a page is fully expanded, Refresh keeps it that way.
      out.write("\n<form method=post name=page_refresh_form action='");
      out.print(Tools.getURL(ctx, subMenu));
      out.write("'>\n     <input type=hidden name=job_id value='");
      out.print(job_id);
      out.write("'>\n     <input type=hidden name=sch_id value='");
      out.print(sched_id);
      out.write("'>\n     <input type=hidden name=sch_index value='");
      out.print(sched_index);
      out.write("'>\n     <input type=hidden name=expand_fully value='");
      out.print(expand_fully);
      out.write("'>\n     ");
      out.print(backLink.getIntoForm());
      out.write("\n</form>\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
 }
    
	// Closes the body timing opened at 394, for both valid and invalid access.
	ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

                          // A timing failure is only printed to the console, so the rest of the
                          // footer is still written.
                          try{                                 
                            timer.stop();                       
                            out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";"); 
                            AustinPerformance.update(subMenu, timer.getDiff()); 
                          } 
                          catch(Throwable t) 
                          { 
                              t.printStackTrace(); 
                          } 
                          
      out.write("\n// alert(sPerformance);\n</script>\n\n");

	out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));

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
     }             catch(Throwable e)
    {
      // By default the error response sends the whole window to the static error page.
      String sScript=
        "<script language=\"JavaScript\">\n"
      + "top.document.location.href = \""
      + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)
      + "\"\n"
      + "</script>\n";  
      try
      {
        // AustinException is not logged here; every other throwable is logged under "jsp.footer"
        // with its stack trace.
        if(!(e instanceof AustinException))
        {
            Logger.getLogger("jsp.footer").error("Not an AustinException",e);
        }
        String enabled = Configuration.getValue("exception_visible", "");   
        // Only when exception_visible is "true" and the user is an Austin user is the stack trace
        // shown in place of the redirect script. Any failure while building it is swallowed, and
        // the finally still prints whichever script is set.
        if (enabled.equals("true") && ctx.isAustin() ) 
        { 
            CharArrayWriter cw = new CharArrayWriter(1000); 
            PrintWriter pw = new PrintWriter(cw); 
            e.printStackTrace(pw); 
            sScript = UtilBean.showError(ctx, cw.toString()); 
            pw.close();         
        } 
       }
       catch(Throwable t)
       {
       }
      finally
      {
        out.println(sScript);
      }
    } finally
    {
      try
      { 
        // The page's DB state is cleaned first. The "Page::" section is ended so the dump includes
        // it, and the perf log is then written and committed in a transaction of its own.
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
      }
      catch(Throwable t)
      {
        // If the dump or commit fails, it is rolled back and logged. The cleanUp in finally runs
        // in both cases.
        ctx.getDBContext().rollback();
        t.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", t);
      } finally
      {
        ctx.getDBContext().cleanUp();
       }
        FuzaoThread.unregisterThread();
    }
    
  // A forward URL set by code running during the request is followed only after all output and
  // cleanup.
  if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
  {
	StringBuffer params = new StringBuffer("");
	HashMap jspparams =  ctx.getGUIContext().getJSPForwardParams();
	if( null != jspparams && jspparams.size() > 0 )
	{
 		int index = 0;
		Iterator iter = jspparams.entrySet().iterator();
        while (iter.hasNext()) 
		{ 
            Map.Entry entry = (Map.Entry) iter.next(); 
            String key = (String)entry.getKey(); 
            String val = (String)entry.getValue();
			// Parameters join as "?k=v&k=v" in HashMap order, with keys and values appended as
			// they are. For example {a=1} gives "?a=1".
			if(index == 0)
				params.append("?"+key+"="+val+"");
			else
				params.append("&"+key+"="+val+"");
			index++;
		}
    }
	// The UTF-8 bytes of the query are read back as ISO8859-1, so each non-ASCII character becomes
	// one char per encoded byte.
	String s = ctx.getGUIContext().getJSPForwardURL() + new String(params.toString().getBytes("UTF-8"), "ISO8859-1");
    // Cleared so that a later request on the same session context does not forward again.
    ctx.getGUIContext().setJSPForwardURL(null);

	  out.clear();
      pageContext.forward(s);
      return;
  }

      out.write("\n");
      out.write("\n");
      out.write("\n");

} catch (Throwable t) {
        // Clears buffered output, then hands the throwable to the container's page exception
        // handling.
        if (out != null && out.getBufferSize() != 0)
            out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
    } finally {
        while (!_jspx_bodyContents.empty()) { ((Tag)_jspx_bodyContents.pop()).release();}
        // Releases the page context in every case, including the returns at 185 and 664.
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
} // end _jspService

}
