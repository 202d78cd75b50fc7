/*
 * Renders an HTML status page for scheduled jobs: the currently running entries for a job id and
 * the completed status entries for a schedule id, for every schedule of a job id, or for both. A
 * session-scoped AustinContext carries security, locale, GUI look, database and performance-log
 * state through the whole request. After the login and page-access checks, the header is written:
 * scripts, a session keep-alive timer and a menu breadcrumb. The body then fills a TableBean
 * through ViewStatus, and the footer adds client and server timings. Any failure becomes a script
 * redirect to a static error page. Cleanup commits the performance log, and a forward stored in
 * the GUI context may replace the output at the end.
 */
package elnerex;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ccd.scheduler.common.Job;
import com.ibm.ccd.scheduler.common.JobStatus;
import com.ibm.ccd.scheduler.common.RunningInfo;
import com.ibm.ccd.scheduler.common.Schedule;
import com.ibm.ccd.scheduler.common.ScheduleStatus;
import com.ibm.ccd.scheduler.view.ViewStatus;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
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
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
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

public class complete_status extends HttpJspBase
{
 /**
  * Page id used for every page-specific lookup below: URL, title, access object id, menu, activity
  * log entry and performance labels.
  */
 static int subMenu = ResourceList.PAGE_OBJ_COMPLETE_STATUS;
 /**
  * Static, so shared by every instance; it only gates the one-time call to _jspx_init.
  */
 private static boolean _jspx_inited = false;

 public final void _jspx_init() throws JspException
 {
 }
 
 /**
  * Runs the whole page for one request. The login forward and the final forward both return early,
  * but the trailing finally still releases the page context on every exit.
  */
 public void _jspService(HttpServletRequest request, HttpServletResponse response)throws IOException, ServletException
 {
   JspFactory _jspxFactory = null;
   PageContext pageContext = null;
   JspWriter out = null;
   Stack tagStack = new Stack();
 
 try
 {
   // The flag is checked, then the lock is taken, then it is checked again. A thread that waited
   // on the lock while another ran the init therefore does not run it a second time.
   if(!_jspx_inited)
   {
      synchronized (this)
      {
        if(!_jspx_inited)
        {
           _jspx_init();
          _jspx_inited = true;
        }
      }
   }
   _jspxFactory = JspFactory.getDefaultFactory();
   response.setContentType("text/html;charset=ISO-8859-1");
   // Requests a session-bound page context with an 8192-byte auto-flushing buffer. Output stays in
   // that buffer until it fills, which is what lets out.clear() discard it before a forward.
   pageContext = _jspxFactory.getPageContext(this,request, response, "", true, 8192, true);
   pageContext.getServletContext();
   pageContext.getServletConfig();
   HttpSession session = pageContext.getSession();
   out = pageContext.getOut();
   FuzaoRequest fuzaoRequest = null;
   

   out.write("<!-- \n");
   out.write("-- Example Company Confidential\n");
   out.write("-- OCO Source Materials\n");
   out.write("-- 5724-I68.\n");
   out.write("-- (C) Copyright Example Company 2000, 2004 - All Rights Reserved.\n");
   out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
   out.write("-- restricted by GSA ADP Schedule Contract with Example Company.\n");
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
   out.write("\n");
   out.write("\n\n");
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
    // No-cache headers make the browser fetch fresh status data each time instead of showing a
    // cached snapshot.
    response.setHeader("Pragma", "no-cache"); response.setHeader("Expires", "-1"); response.setHeader("Cache-Control", "no-cache"); 
   out.write("\n\n");
   out.write("\n\n");
 
   		// Replaces the content type set earlier with the configured charset; this still takes
   		// effect because the buffered response has not been committed yet.
   		response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
 	
   out.write("\n");
    AustinContext ctx = null;
      // Locking the session stops two concurrent requests of the same session from both finding no
      // bean and each storing a different one. Scope 3 is PageContext.SESSION_SCOPE, so the
      // context persists across requests.
      synchronized (session)
      {
          ctx = (AustinContext)pageContext.getAttribute("ctx", 3);
          if(ctx == null)  
            {
              try
              {
                ctx = (AustinContext)Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
              }
              catch (ClassNotFoundException exc)
              {
                // Both failures end up in the outer catch-all handler at the bottom, like any
                // other throwable from the page.
                throw new InstantiationException(exc.getMessage());
              }
              catch (Exception exc)
              {
                throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext" , exc);
              }
              pageContext.setAttribute("ctx", ctx, 3);
            }
      }
   out.write("\n");
            fuzaoRequest = new FuzaoRequest(request);
         // A trigo_login parameter makes the context initialise itself from the request before the
         // validity check below.
         String trigoLogin = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);
         if(null != trigoLogin)
         {
            ctx.initializeContextFromRequest(fuzaoRequest);
         }

      // An unauthenticated user is forwarded to the login page. The original URI and query are
      // kept as the return target only for the secure-invoker page or a trigo_login request;
      // otherwise null is stored. The out.clear() discards the markup already buffered so only the
      // login page is sent.
      if(!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid())
        {
            String forwardURL = null;
            if ((subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER) || 
                (null != trigoLogin))
            {
              forwardURL = new StringBuffer().append(fuzaoRequest.getRequestURI()).append("?").append(fuzaoRequest.getQueryString()).toString();
            }
            ctx.getGUIContext().setJSPForwardURL(forwardURL);
              out.write("\n");
              out.clear();
pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
            return;
        }
     
      try
      {
         // Registration is paired with FuzaoThread.unregisterThread() in the cleanup finally
         // below.
         FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
         // The log is reset for each request; the "Page::" section opened here is closed in the
         // cleanup block, and the Header and Body sections nest inside it.
         ctx.getPerfLog().reset();
         ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

         // Because of && short-circuiting, hasAccess is only consulted when the page is neither
         // the no-privilege page nor the sign-out page. A page counts as invalid only when access
         // is missing and it is none of the exempt pages.
         boolean invalid = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
             && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
             && !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId( ctx.getPageId(subMenu) + "__view")) 
             && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
             && subMenu != ResourceList.PAGE_OBJ_RENDERER
             && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
             && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

         // A page flagged Austin-only is refused to any user for whom ctx.isAustin() is false.
         boolean austinonly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

         // A page id starting with "HELP_" (indexOf == 0) is never marked invalid. Marking the
         // context invalid makes the body print a privilege warning instead of the status table.
         if((invalid || austinonly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
         {
            ctx.setValid(false);
         }
	 ctx.getGUIContext().setCurrentSubMenu(subMenu);
         int companyId = ctx.getCompanyId();
         
out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("<!-- \n");
out.write("-- Example Company Confidential\n");
out.write("-- OCO Source Materials\n");
out.write("-- 5724-I68.\n");
out.write("-- (C) Copyright Example Company 2000, 2004 - All Rights Reserved.\n");
out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
out.write("-- restricted by GSA ADP Schedule Contract with Example Company.\n");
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
out.write("\n\n<!-- i18n_begin by asmith, 2004-07-19 -->\n");
out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n");
out.write("<!-- i18n_end by asmith, 2004-07-19 -->\n");
out.write("\n\n");

  	// When GB18030_enabled is configured "on", a font-family style is later injected into the
  	// popup cell; otherwise the empty string adds nothing.
  	String gb18030_on = "on";
  	
out.write("\n");
 String font = "";
  		if(Configuration.getValue("GB18030_enabled", "off").equals(gb18030_on))
  		{
  			
  			font = "style=\"font-family:宋体-18030\"";  	
  		}
  		
out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
       
// The browser-side show(obj) displays the selected option's text in a popup. It first shows the
// popup at origin to measure scrollWidth, then reopens it at the event offset with that width.
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by bjones, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display=\'<table><tr><td nowrap ");

     out.print(font);
     
out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>\';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+=\'</td></tr></table>\';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

    // Server time is measured from here; the timer is stopped in the footer, and that difference
    // is what gets reported and fed to AustinPerformance.
    AustinTimer t = new AustinTimer();
  // The locale parameter is split on underscores into language, country and variant, and missing
  // parts stay empty. For example "fr_CA" gives Locale("fr","CA",""). Since ctx is session-scoped,
  // the new locale applies to later pages too.
  if ( null != fuzaoRequest.getParameter("locale") )
  {
     String locString = fuzaoRequest.getParameter("locale");
     String language = "";
     String country  = "";
     String variant  = "";
     StringTokenizer st = new StringTokenizer(locString,"_");
     if ( st.hasMoreTokens() ) 
     {
        language = st.nextToken();
        if (st.hasMoreTokens()) 
        {
           country = st.nextToken();
           if (st.hasMoreTokens()) 
           {
              variant = st.nextToken();
           }
        }
     }
     Locale loc = new Locale(language,country,variant);
     ctx.getLocaleContext().setLocale(loc);
  }
  // Only when bit 0 of the user's log flag is set is an activity row inserted. Austin users are
  // logged under the context's company id; other users are logged under their own.
  if ( (1 == (1&((IUserData)ctx.getSecurityContext()).getLogFlag()))
       ) 
  {
      int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
      int userCompanyId = (ctx.isAustin())? companyId : ((IUserData)ctx.getSecurityContext()).getCompanyId();
          
      GenSecLogUseractivityTable.insert(ctx,new GenSecLogUseractivity(userId,userCompanyId,subMenu,new Date()));
  }
  // Records this page on the local context and opens the header timing section, which is closed
  // once the header markup is written.
  ctx.getLocalContext().setPage(subMenu);
  ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

  // The look is rebuilt before its stylesheet is printed below, so a display_look parameter
  // already affects this response.
  if ( null != fuzaoRequest.getParameter("display_look")) {
       ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
  }

out.write("\n\n<html ");
// For a bidirectional-script locale the html element gets dir="RTL".
if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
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

  // the user is asked to keep the session alive one sixth of the inactive interval before it expires
  int inactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
  // With the default 1800 s, promptInterval is 300 s. The browser timer then fires after
  // (1800-300)*1000 = 1,500,000 ms, and the prompt reads 300/60 = 5 minutes. Integer division
  // makes promptInterval 0 for intervals under 6 s.
  int promptInterval = inactiveInterval/6;
// If the last post is older than the threshold, the user is asked to confirm and a form is
// submitted to keep the session alive; otherwise the timer is re-armed for the remaining time. IE4
// submits through a hidden iframe form, and other browsers use a small popup window.
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((inactiveInterval-promptInterval)*1000);
out.write(")\n        {\n            if (window.confirm(\"");
out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object []{(promptInterval/60) + ""}));
out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((inactiveInterval-promptInterval)*1000);
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((inactiveInterval-promptInterval)*1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((inactiveInterval-promptInterval)*1000);
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = \'height=\' + h + \',width=\' + w + \',top=\' + y + \',left=\' + x + \',resizable\'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln(\'<html><body>\');\n            reset_session_window.document.writeln(\'<form name=reset_session_form action=\"/blank.jsp\"></form>\');\n            reset_session_window.document.writeln(\'<script language=\"JavaScript\">\');\n            reset_session_window.document.writeln(\'    if (window.confirm(\"");
out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object []{(promptInterval/60) + ""}));
out.write("\"))\');\n            reset_session_window.document.writeln(\'    {\');\n            reset_session_window.document.writeln(\'        document.reset_session_form.submit();\');\n            reset_session_window.document.writeln(\'        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((inactiveInterval-promptInterval)*1000);
out.write(");\');\n            reset_session_window.document.writeln(\'    }\');\n            reset_session_window.document.writeln(\'<\\/script>\');\n            reset_session_window.document.writeln(\'</body></html>\');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((inactiveInterval-promptInterval)*1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src=\'/blank.html\' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action=\'/blank.jsp\'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((inactiveInterval-promptInterval)*1000);
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((inactiveInterval-promptInterval)*1000);
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
	 out.print(UtilBean.getToolbarPos(ctx));
	
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload=\'doInitialStuff();\'>\n");

	// breadcrumb of the menus leading to this page, built from the page up to the top menu
	StringBuffer sPathOfActivePageHTML = new StringBuffer();
	StringBuffer sPathOfActivePageHTML2 = new StringBuffer();
	// The breadcrumb walks from the page's menu up the parent chain. The page's own cell is
	// unlinked, and each parent prepends a linked cell plus a separator in front of what is
	// already built. So page P under menu M under top menu T yields T > M > P.
	TopMenu2 startMenu = ctx.getMenu(subMenu);
	// The colour scheme comes from the page's own menu and supplies the separator image for every
	// level.
	IColorScheme color_scheme = ctx.getGUIContext().getColorScheme(startMenu.getColorSchemeName());

	sPathOfActivePageHTML.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
	sPathOfActivePageHTML2.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
	sPathOfActivePageHTML2.append("<b><font color='#111111'>").append(startMenu.getMainPageName(ctx)).append("</font></b></td>");
	String newEditString = "";
	while(null != startMenu.getParentMenu())
        {
        	startMenu = startMenu.getParentMenu();

        	String sMenuString;
        	// The top menu, which has no parent, shows its name; intermediate menus show their
        	// main page name.
        	if(null == startMenu.getParentMenu())
        	{
	    		sMenuString = startMenu.getName();
        	}
        	else
        	{
        		sMenuString = startMenu.getMainPageName(ctx);
        	}

        	// The current content is saved because the buffer is replaced next; it is appended
        	// back after the new cell so the parent ends up in front.
        	newEditString = sPathOfActivePageHTML2.toString();
        	sPathOfActivePageHTML2 = new StringBuffer();

	        sPathOfActivePageHTML2.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
                sPathOfActivePageHTML2.append(ctx.getPageURL(startMenu.getMainPageId()));
                sPathOfActivePageHTML2.append("'><b><font color='#111111'>");
                sPathOfActivePageHTML2.append(sMenuString);
                sPathOfActivePageHTML2.append("</font></b></a></td>");
        
      		sPathOfActivePageHTML2.append("<td valign='middle'>").append(color_scheme.getSeparatorImgTag(ctx)).append("</td>");

        	sPathOfActivePageHTML2.append(newEditString);
        }
	
	// The finished row is wrapped in a table and written by script into the parent window's
	// path_of_active_page element, if that element exists.
	sPathOfActivePageHTML.append(sPathOfActivePageHTML2.toString());
	sPathOfActivePageHTML.append("</tr></table>");
	
out.write("\n\n<div id=\'contentDiv\' style=\'width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;\'>\n\n<script language=\'JavaScript\'>\n\nvar page_bookmark_mylinks_extra = \'\';\nvar page_bookmark_mylinks_title = \'\';\nvar page_bookmark_mylinks_submenu_id = \'\';\n");
           // For a page that can be bookmarked, the script hands its link HTML to the left frame's
           // LastVisitedModule. Each frame level is null-checked, so a page opened outside the
           // frameset skips this.
           if(ctx.getPageAddFlag(subMenu))
           {
             String favoriteItemHTML = "<a class=popupMenu target=rightframe href=\""+ ctx.getPageURL(subMenu)+"\">"+ 
                  "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
                  + ctx.getPageTitle(subMenu)+"</td></a>";

out.write("\n   page_bookmark_mylinks_submenu_id = \'");
out.print(ctx.getPageId(subMenu));
out.write("\';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink(\'");
out.print(subMenu);
out.write("\', \'");
out.print(StringUtils.escapeForJS(favoriteItemHTML));
out.write("\');\n           }\n        }\n    }\n");

           }
 
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print(sPathOfActivePageHTML.toString());
out.write("\";\n    }\n}\n\n</script>\n\n");

            // Hidden fields carry both the numeric page id and its string id.
            String hidden_page_id_tag = "<input type=hidden name=pageId value=\'"+subMenu+"\'>";
            out.println(hidden_page_id_tag);
            String hidden_page_str_tag = "<input type=hidden name=pageStr value=\'"+ctx.getPageId(subMenu)+"\'>";
            out.println(hidden_page_str_tag);
            
         ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
         ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
    // The flag is reset to true after the warning because ctx lives in the session, and a false
    // value would otherwise also block the next page.
    if(!ctx.isValid())
    {
       out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
       out.println("You do not have privilege to access this page.<br>");
       out.println(ctx.getGUIContext().getLook().endParagraph());
       ctx.setValid(true);
    }
    else
    {
      
// The messages are escaped for JavaScript because they are embedded inside double-quoted script
// strings.
out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
out.write("\n\n\n");
 
// jobLink re-posts both job_id and sch_id as hidden inputs, so following it back restores the same
// view.
BackLink bl = new BackLink(fuzaoRequest); 
int jobId = Checks.checkJobId(fuzaoRequest.getParameter("job_id"));
int schId = Checks.checkScheduleId(fuzaoRequest.getParameter("sch_id"));

                  BackLink jobLink = bl.addNewLink(Tools.getURL(ctx,subMenu),ctx.getMessage(ResourceList.SCHEDULER_INFO_JOB_RUN_RESULTS).toString(),
                         "<input type=hidden name=job_id value="+jobId+">"+"<input type=hidden name=sch_id value="+schId+">");

		  ButtonList buttons = new ButtonList();
                  buttons.addButton(ctx,bl);
                  String [] headers = new String[5];

   	    // Statuses for the schedule id are added first, then those of every schedule of the job
   	    // id. Both sources may contribute to the same list.
   	    ArrayList completedSchedules = new ArrayList();
              if (Checks.isScheduleIdValid(schId))
              {
                 // A failed lookup is ignored, leaving the list as filled so far, and the page
                 // still renders.
                 try 
                 {
                   Schedule tmpSchedule = Schedule.getById(ctx, schId);
                   ScheduleStatus[] stats = ScheduleStatus.EMPTY_ARRAY;
                   stats = tmpSchedule.getStatus(false);
                   if (null != stats && stats.length > 0)
                   {
	              for (int i = 0; i<stats.length; i++)
		      completedSchedules.add(stats[i]);
                   }       
                 }
                 catch (AustinException aex)
                 {
                 }
              }
              if (Checks.isJobIdValid(jobId))
              {
                 try 
                 {
                   // Every schedule attached to the job contributes its status entries, in the
                   // order getSchedules returns them.
                   Job     tmpJob = Job.getById(ctx, jobId);
                   Schedule[]  jobSchedules = tmpJob.getSchedules();
                   for (int i = 0; i<jobSchedules.length; i++)
                   {
                     Schedule s = jobSchedules[i];
                     ScheduleStatus[] stats = ScheduleStatus.EMPTY_ARRAY;
                     stats = s.getStatus(false);
                     if (null != stats && stats.length>0)
                     {
                       for (int j = 0; j<stats.length; j++)
                          completedSchedules.add(stats[j]);
                     }
                     stats = s.getStatus(false);
                   }
                 }
                 catch (AustinException aex)
                 {
                 }
              }
                 try {
                   // Five headers with matching column widths that add up to 100%: 30+15+25+8+22.
                   headers[0] = ctx.getMessage(ResourceList.CATALOG_INFO_JOB_INFORMATION).toString();
                   headers[1] = ctx.getMessage(ResourceList.CATALOG_INFO_SCHEDULE_INFORMATION).toString();
                   headers[2] = ctx.getMessage(ResourceList.SCHEDULER_INFO_RUNNING_TIME).toString();
                   headers[3] = ctx.getMessage(ResourceList.SCHEDULER_INFO_STATUS).toString();
                   headers[4] = ctx.getMessage(ResourceList.SCHEDULER_INFO_RETURN_VALUE).toString();
                   String[] colOptions = new String[5];
                   colOptions[0] = "width=\"30%\"";
                   colOptions[1] = "width=\"15%\"";
                   colOptions[2] = "width=\"25%\"";
                   colOptions[3] = "width=\"8%\"";
                   colOptions[4] = "width=\"22%\"";

                   // Both running and completed rows go into this one table, which shows the "no
                   // jobs found" message when empty and pages 15 rows at a time.
                   TableBean theData = new TableBean(fuzaoRequest,ctx,subMenu,
                      ctx.getMessage(ResourceList.SCHEDULER_INFO_SCHEDULE_STATUS_INFORMATION).toString(),
                      headers.length,headers,null);
                   String message = ctx.getMessage(ResourceList.SCHEDULER_INFO_NO_JOBS_FOUND).toString();
                   theData.setMsgIfEmpty(message);
                   theData.setPageSize(15);
		   TableBean bean = theData;
		   
		   ViewStatus vstat = new ViewStatus (ctx);
                   // When nothing is running for the job id, a "not running" message is printed
                   // above the table instead of adding running rows.
                   RunningInfo jobsRunning[] = JobStatus.getRunningByJobId(jobId);
                   
		   if (null != jobsRunning)
                   {
		      vstat.showRunningStatus(bean, jobsRunning);
                   }
                   else
                   {
                      out.println(ctx.getMessage(ResourceList.SCHEDULER_INFO_JOB_NOT_RUNNING).toString());
                   }
                   out.println("<p>");

                   // The raw list is copied into a typed array because showCompletedStatus takes
                   // ScheduleStatus[]; completed rows are added only when there is at least one.
                   ScheduleStatus[] scheduleStatsArray = new ScheduleStatus [completedSchedules.size()];
                   for (int i = 0; i<completedSchedules.size(); i++)
		   {
		     scheduleStatsArray[i] = (ScheduleStatus)completedSchedules.get(i);
                   }
                   if (null != scheduleStatsArray && scheduleStatsArray.length > 0)
		      vstat.showCompletedStatus (bean, scheduleStatsArray, true);
                   out.println(theData.displayTable());
                 }
                 catch (Exception e)
                 {
                   out.println(ctx.getMessage(ResourceList.SCHEDULER_ERROR_ERROR_RETRIEVING_JOB_INFO).toString());
                   e.printStackTrace();
                 }
	    // The job form is built from jobLink, so it carries the job and schedule ids.
	    out.println(JobStatus.getJobForm(ctx, jobLink));
        
out.write("\n<p>\n\n");

                // The scroller receives the same button list that is printed right after it.
                out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));
      
out.write("  \n\n");
 out.print(buttons.toString()); 
out.write("\n");
 out.print(TableBean.displayForm(ctx,fuzaoRequest,subMenu));
out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");
    }

    // Closes the body timing section; it runs after either the warning or the status table.
    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
    
// Client time spans from initialTime, set by a script near the top of the page, to this point in
// parsing. The server time is appended to the same script variable.
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
 
   // A failure while stopping or recording the timer is only printed, so timing problems cannot
   // break the page.
   try
   { 
      t.stop();
      out.println("sPerformance += \"[Server (ms): " + t.getDiff() + "]\";");
      AustinPerformance.update(subMenu, t.getDiff());
   }
   catch(Throwable thro)
   {
     thro.printStackTrace();
   } 


out.write("\n// alert(sPerformance);\n</script>\n\n");

    // The bottom row is written for either branch.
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
    }
    catch(Throwable t)
    {
       String msg = new StringBuffer().append("<script language=\"JavaScript\">\n").append("top.document.location.href = \"").
         append(Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR)).append("\"\n").
         append("</script>\n").toString();

       try
       {
         if(!(t instanceof AustinException))
         {
           Logger.getLogger("jsp.footer").error("Not an AustinException",t);
         }
       
         // When exception_visible is "true" and the user is an Austin user, the redirect is
         // replaced by a rendered stack trace.
         if ( "true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
         {
             CharArrayWriter caw = new CharArrayWriter(1000);
             PrintWriter pw = new PrintWriter(caw);
             t.printStackTrace(pw);
             msg = UtilBean.showError(ctx, caw.toString());
             pw.close();
         }
       }
       catch(Throwable thro1)
       { 
       }
       finally
       {
         // Printed in a finally so a failure while logging or formatting still sends the redirect.
         out.println(msg);
       }
    }
    finally
    {
      // Database state is cleaned up and the page section of the performance log is closed. The
      // log is then dumped inside its own transaction and committed. A failure rolls back and is
      // logged, cleanUp runs again in every case, and the thread is then unregistered.
      try
      {
         ctx.getDBContext().cleanUp();
         
         ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

         ctx.getDBContext().useTransaction();
         ctx.getPerfLog().dump();
         ctx.getDBContext().commit();
      }
      catch(Throwable t)
      {
         ctx.getDBContext().rollback();
         t.printStackTrace();
         Logger.getLogger("jsp.footer").error("Performance: rollback", t);
      }
      finally
      {
         ctx.getDBContext().cleanUp();
      }
      FuzaoThread.unregisterThread();
          
    }
   // Code elsewhere can store a forward target on the GUI context; when one is set, the rendered
   // output is discarded and the request is forwarded there. Parameters are appended as "?k=v" for
   // the first entry and "&k=v" after that, so {a=1,b=2} gives "?a=1&b=2" in HashMap iteration
   // order.
   if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
     {
          StringBuffer responseString = new StringBuffer("");
          HashMap hm = ctx.getGUIContext().getJSPForwardParams();
          if ( null != hm && hm.size() > 0 ) {
               Iterator iterator = hm.entrySet().iterator(); 
               int i=0;
               while (iterator.hasNext())
               {
                  Map.Entry entry = (Map.Entry) iterator.next();
                  String key = (String)entry.getKey();
                  String val = (String)entry.getValue();
                  if (0 == i)
                    responseString.append("?").append(key).append("=").append(val).append(""); 
                  else
                    responseString.append("&").append(key).append("=").append(val).append(""); 
                  i++;
               }
         }
         // The query string is encoded as UTF-8 bytes and read back as ISO8859-1, so each UTF-8
         // byte becomes one character of the appended text.
         String fullURL = new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL()).
                            append(new String(responseString.toString().getBytes("UTF-8"), "ISO8859-1")).
                            toString(); 
         // The stored URL is cleared so the next request using this session context does not
         // forward again. out.clear() throws IOException if the buffer has already been flushed.
         ctx.getGUIContext().setJSPForwardURL(null);
      	 out.clear();
 	 pageContext.forward(fullURL);
 	 return;
      }
    
out.write("\n");
out.write("\n");
out.write("\n");
} catch( Throwable __ex ) { _jspService_ex( out, pageContext, __ex ); return; } finally { _jspService_finally( tagStack, _jspxFactory, pageContext ); }
}
/**
 * Clears any buffered output and hands the throwable to the page context for page-level error
 * handling.
 */
private void _jspService_ex( JspWriter out, PageContext pageContext, Throwable pageException ) throws IOException, ServletException
{
if (out != null && out.getBufferSize() != 0) out.clearBuffer();
if (pageContext != null) pageContext.handlePageException(pageException);
}
/**
 * Runs on every exit from the request: it releases any tag handlers left on the stack and returns
 * the page context to the factory.
 */
private void _jspService_finally( Stack tagStack, JspFactory _jspxFactory, PageContext pageContext )
{
while (!tagStack.empty()) ((Tag)tagStack.pop()).release();
if( _jspxFactory != null )_jspxFactory.releasePageContext(pageContext);
}
}
