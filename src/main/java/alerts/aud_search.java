/*
 * Renders an audit-log search page for one request at a time. It first makes sure a context object
 * exists in the session, sends users who are not logged in to the login page, and checks the
 * viewer's privilege for this page. It then writes the shared header, a breadcrumb path and the
 * session-timeout scripts. The body shows a search form with user, from-date and to-date fields;
 * when the request carries doit=srch_audit_log, it validates the dates, fetches the matching audit
 * entries for the context's company and lists them in a four-column table. The session-held
 * context links every step: it holds the security state, a validity flag set by the privilege
 * check and reset after the warning, a performance log timed around header, body and page, and the
 * DB context that is committed or rolled back at the end. After rendering, a forward URL stored on
 * the GUI context, if one is set, replaces the output with a forward that carries its parameters.
 */
package alerts;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.audit.AuditLog;
import common.context.AustinContext;
import common.context.interfaces.IDateContext;
import common.error.AustinException;
import common.event.EventXML;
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
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;
import common.web.webobjects.controls.DateInputCtrl;
import common.web.webobjects.controls.SelectIdCtrl;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspException;

/**
 * Extends HttpJspBase, so the container calls _jspService once per request; escapeHtml is the only
 * helper it uses.
 */
public class aud_search extends HttpJspBase
{
  /**
   * Page id used for every per-page lookup below: URL, title, privilege id, menu, activity record,
   * performance-log keys and performance statistics.
   */
  static int subMenu = ResourceList.PAGE_OBJ_AUD_SEARCH;

  /**
   * CVS Header
   */
  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/alerts/aud_search.jsp#1 $";
  static final String cvsTagName = "$Name:  $";

  /**
   * Read in _jspService before taking the lock on this instance and again inside it; once it is
   * set, later requests skip _jspx_init.
   */
  private static boolean _jspx_inited = false;

  /**
   * Has an empty body; it is called only from the one-time initialisation guard in _jspService.
   */
  public final void _jspx_init() throws JspException
  {
  }

  /**
   * Replaces the five HTML-significant characters with entities. For example, a<b & "c" becomes
   * a&lt;b &amp; &quot;c&quot;. Null input returns null, and an empty string returns an empty
   * string.
   */
  private static String escapeHtml(String s)
  {
    if (s == null)
    {
      return null;
    }
    // The buffer starts at the input length; each entity is longer than the character it replaces,
    // so the buffer grows when any of the five characters is present.
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      switch (c)
      {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Runs the whole page in one pass. Errors inside the page body are turned by the inner catch
   * into a script that redirects to the static error page. Anything that escapes it, including
   * failures in the forward step, goes to handlePageException, and the page context is released in
   * the outer finally.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse  response)
        throws IOException, ServletException
  {
  JspFactory _jspxFactory = null;
  PageContext pageContext = null;
  HttpSession session = null;
  JspWriter out = null;
  Object page = this;


  try {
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
    // Asks for a session, which the context lookup below needs, and for an 8192-character buffer
    // with autoflush. The out.clear calls before each forward work only while nothing has been
    // flushed yet.
    pageContext = _jspxFactory.getPageContext(this, request, response,
      		"", true, 8192, true);
    pageContext.getServletContext();
    pageContext.getServletConfig();
    session = pageContext.getSession();
    out = pageContext.getOut();

      out.write("<!--\n-- Example Corp Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Example Corp.\n-->\n\n");
      out.write("\n\n");
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
      // The three no-cache headers make the browser fetch the page again instead of showing stored
      // search results.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n\n\n");
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");
      // Gets the session-scoped context stored under the name ctx, and creates and stores it on
      // first use. The lock on the session keeps two concurrent requests in one session from each
      // creating their own instance.
      AustinContext ctx= null; synchronized (session) { ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE); if (ctx == null){ ;  try { ctx = (AustinContext) java.beans.Beans.instantiate( this.getClass().getClassLoader() , "common.context.AustinContext"); } catch (ClassNotFoundException exc) {throw new InstantiationException(exc.getMessage());} catch (Exception exc) { throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);} pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);}}
      out.write("\n");
 FuzaoRequest fzRequest = new FuzaoRequest(request);
      	// When a trigo_login parameter is present, the context is first initialised from this
      	// request, and the URL is kept as the return target if the login still fails.
      	String trigo_login_from_url = StringUtils.checkString(fzRequest.getParameter("trigo_login"), null);
      	if (trigo_login_from_url != null)
      	{
      		    ctx.initializeContextFromRequest(fzRequest);
      	}
      	// For a user who is not logged in, the return URL is stored, the buffered output is
      	// discarded and the request is forwarded to the login page. The URL is kept only for the
      	// secure-invoker page or a login made through the URL; in every other case null is stored
      	// and replaces any earlier value.
      	if (!ctx.getSecurityContext().isValid())
        {
        String nextpage= null;
        if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || trigo_login_from_url != null)
        {
        	nextpage = fzRequest.getRequestURI() + "?" + fzRequest.getQueryString();
        }
        ctx.getGUIContext().setJSPForwardURL( nextpage ); out.write("\n");
 out.clear(); pageContext.forward( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "" ); 
         // Stops rendering after the forward; the finally blocks still run.
         return;
        }
        try
        {
          	// The matching unregisterThread call runs in the finally block once rendering ends.
          	FuzaoThread.registerJSP( ctx.getPageURL(subMenu) );
            // The log is reset so that only this request's timings are dumped at the end; the page
            // timer begun here is ended in the finally block.
            ctx.getPerfLog().reset();
            ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
            /* Check for privileges */
            boolean noAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                                subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                                ! ctx.getSecurityContext().hasAccess(
                                ObjectActionInfo.getObjectActionId(
                                ctx.getPageId(subMenu)+"__view")
                                ) &&
                                subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
                                subMenu != ResourceList.PAGE_OBJ_RENDERER &&
                                subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                                subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
            // A page flagged for Austin users only is also denied to any other user.
            boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) &&
                                 ! ctx.isAustin();
            // Denial marks the context invalid unless the page id starts with HELP_ (indexOf is 0
            // only for that prefix). The header still renders, but the body then shows only a
            // privilege warning.
            if ((noAccess || austinOnly) &&
                ctx.getPageId(subMenu).indexOf("HELP_") != 0 )
            {
               ctx.setValid( false );
            }
            ctx.getGUIContext().setCurrentSubMenu(subMenu);
            // Used later as the company on the activity record when the user is an Austin user.
            int companyId = ctx.getCompanyId();
            out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("<!-- \n-- Example Corp Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n");
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
      out.write("\n\n<!-- i18n_begin by jdoe, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by jdoe, 2004-07-19 -->\n\n");
      out.write("\n");
      out.write("\n");
 
	String fontstyle="";
	// With GB18030_enabled set to on, a font-family attribute is spliced into the popup cell
	// below. The default, off, leaves it empty.
	if(Configuration.getValue("GB18030_enabled","off").equals("on"))
		fontstyle="style=\"font-family:宋体-18030\"";
	

      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by rroe, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      // fontstyle is inserted directly into the td tag of the popup markup, so it must be either
      // empty or a complete attribute.
      out.print(fontstyle );
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
 // The server time reported at the end is measured from this point, not from the start of the
 // request.
 AustinTimer timer = new AustinTimer(); 

    String localestr=null;
    // Splits the locale on underscores into language, country and variant, and leaves missing
    // parts empty. For example, fr_CA gives Locale("fr","CA",""), and any tokens after the third
    // are ignored. StringTokenizer skips empty tokens, so _US gives language "US".
    if(null!=fzRequest.getParameter("locale")) {
        localestr=fzRequest.getParameter("locale");
        String country="";
        String language="";
        String variant="";
        StringTokenizer localestrtok = new StringTokenizer(localestr,"_");
        if (localestrtok.hasMoreTokens()) {
           language = localestrtok.nextToken();  
          if (localestrtok.hasMoreTokens()) {
           country = localestrtok.nextToken();
           if (localestrtok.hasMoreTokens()) {
           variant = localestrtok.nextToken();
           }
           }
           
        }
        ctx.getLocaleContext().setLocale(new java.util.Locale(language, country, variant));
          
      }
	  // Bit 0 of the log flag turns on activity logging. The row records user, company, page id
	  // and time, and the company is the context's company for Austin users and the security
	  // context's company for everyone else.
	  int log_flag = ctx.getSecurityContext().getLogFlag();
      if ((log_flag & 1) == 1) {
		int user_id = ctx.getSecurityContext().getUserId();
		int audit_company_id = ctx.isAustin() ? companyId : ctx.getSecurityContext().getCompanyId();
		GenSecLogUseractivityTable.insert( ctx, new GenSecLogUseractivity(user_id,
																		  audit_company_id,
																		  subMenu,
																		  new java.util.Date()
																		  )
										  );
      }

    
  ctx.getLocalContext().setPage( subMenu );
        // Ended once the hidden page-id inputs have been written.
        ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
    
         // A display_look parameter rebuilds the look before its stylesheet is written further
         // down.
         if ( null != fzRequest.getParameter("display_look") )
         {
             ctx.getGUIContext().buildLook( fzRequest.getParameter("display_look") );
         }
      out.write("\n\n<html ");
      // Bidirectional locales get a right-to-left html element.
      if(LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
      out.write(" dir=\"RTL\" ");
      }
      out.write(">\n<head>\n<title>");
      out.print( Tools.displayTitle(ctx, subMenu) );
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( Const.CHARSET_VALUE );
      out.write("\">\n\n");
      out.print( UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print( ctx.getGUIContext().getLook().getStyleSheet() );
      out.write("\n\n");
      out.print( UtilBean.getAppFont(ctx) );
      out.write("\n\n");
 // Takes the server-side session length in seconds from the max_inactive_interval setting, with
 // 1800 passed to checkInt as the default.
 int TIMEOUTSECS = StringUtils.checkInt( Configuration.getValue("max_inactive_interval"), 1800 );
// The warning fires one sixth of the session timeout before it ends. With the default of 1800
// seconds, SECS_LEFT is 300 seconds and the scripts wait (1800-300)*1000 = 1,500,000 ms. The
// message shows SECS_LEFT/60 = 5 minutes.
int SECS_LEFT = TIMEOUTSECS / 6;
      out.write("\n<script language=\"JavaScript\">\n\n");
      // The IE4 variant checks the time since the last post. Once that reaches the threshold, it
      // asks the user and submits a hidden form to /blank.jsp to keep the session alive; otherwise
      // it waits out the remaining time and checks again.
      out.write("\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (TIMEOUTSECS-SECS_LEFT)*1000 );
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{ SECS_LEFT/60+"" }) );
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (TIMEOUTSECS-SECS_LEFT)*1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (TIMEOUTSECS-SECS_LEFT)*1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (TIMEOUTSECS-SECS_LEFT)*1000 );
      // The non-IE4 variant writes a small popup window containing the confirm prompt and a form
      // that keeps the session alive. The popup re-arms the timer in its opener.
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{ SECS_LEFT/60+"" }) );
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (TIMEOUTSECS-SECS_LEFT)*1000 );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (TIMEOUTSECS-SECS_LEFT)*1000 );
      // The browser check chooses which timer is armed first; both use the same threshold.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (TIMEOUTSECS-SECS_LEFT)*1000 );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (TIMEOUTSECS-SECS_LEFT)*1000 );
      out.write(");\n    }\n");
      out.write("</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( UtilBean.getToolbarPos(ctx) );
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
 
// Builds the breadcrumb from the current menu up to the root by prepending each parent. For root A
// > B > current C, it starts with C's bold cell, becomes link B, separator, C, and then link A,
// separator, link B, separator, C.
StringBuffer path_str = new StringBuffer();
StringBuffer tmp_path_str = new StringBuffer();
TopMenu2 crt_menu = ctx.getMenu(subMenu);
IColorScheme localColorScheme = ctx.getGUIContext().getColorScheme(crt_menu.getColorSchemeName());
          

path_str.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
tmp_path_str.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
                  
// Only the current page's cell takes width 100% and has no link.
tmp_path_str.append("<b><font color='#111111'>" + crt_menu.getMainPageName(ctx) +"</font></b></td>");


while ( crt_menu.getParentMenu() != null )
{
    crt_menu = crt_menu.getParentMenu();          
    
    // The root menu is labelled with its name; every other ancestor uses its main page name.
    String menu_txt = (crt_menu.getParentMenu() == null) ? crt_menu.getName() : crt_menu.getMainPageName(ctx);
    // Keeps the crumbs built so far, so the new parent's cells go in front of them.
    StringBuffer tmp_tmp_path = tmp_path_str;      
    tmp_path_str = new StringBuffer();
    tmp_path_str.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='" + ctx.getPageURL(crt_menu.getMainPageId()) + "'><b><font color='#111111'>" +  menu_txt + "</font></b></a></td>");
    tmp_path_str.append("<td valign='middle'>" + localColorScheme.getSeparatorImgTag(ctx) +"</td>");  
    tmp_path_str.append(tmp_tmp_path);
    
}

path_str.append(tmp_path_str);

path_str.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

         // On pages flagged for adding, the left frame's LastVisitedModule gets a link to this
         // page. Each frame level is checked for null first, so other frame layouts do nothing.
         if (ctx.getPageAddFlag(subMenu))
         {
            String bookmark_link = 
              "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
              "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
              ctx.getPageTitle(subMenu) + "</td></a>";

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( ctx.getPageId(subMenu) );
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu );
      out.write("', '");
      // The link markup is placed inside a single-quoted JavaScript string, so it is escaped for
      // JavaScript.
      out.print( StringUtils.escapeForJS(bookmark_link) );
      out.write("');\n           }\n        }\n    }\n");
      
        }
      
      // The breadcrumb is placed into the parent window's path_of_active_page element, if that
      // element exists.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print( path_str.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");
      // Writes both the numeric page id and its string id as hidden inputs.
      out.println( "<input type=hidden name=pageId value='" + subMenu + "'>" );
      out.println( "<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>" );
      ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
      ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
      		// The context is session-scoped, so after the warning the flag is set back to true;
      		// otherwise the next page in this session would show the same warning.
      		if (  !ctx.isValid() )
            {
         out.println( ctx.getGUIContext().getLook().startParagraph(
                          subMenu, "Warning", -1
                        )
                    );
         out.println( "You do not have privilege to access this page.<br>" );
         out.println( ctx.getGUIContext().getLook().endParagraph( ) );
             ctx.setValid( true );
            }
            else
            {
                 
      // Puts the localised sync-failure and item-modified messages into a global SMARTRENDERER
      // object for client scripts.
      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString() ) );
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString() ) );
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
      // The client-side check validates both date fields and submits only if no error text was
      // collected; otherwise it shows the errors.
      out.write("\n\n\n\n\n<script language=\"JavaScript\">\nfunction check_srch_form()\n{\n    var f = document.srch_audit_events_form;\n    var s = \"\"\n        + checkDate(f, \"srch_from\", \"\", \"date from\")\n        + checkDate(f, \"srch_to\", \"\", \"date to\");\n    if (s == \"\")\n    {\n        f.submit();\n        return true;\n    }\n    showFormError(s);\n    return false;\n}\n\n</script>\n\n");
 // Missing parameters fall back to -1 for doit, the user id and the event names, and to an empty
 // string for both dates.
 String  doit = StringUtils.checkString(fzRequest.getParameter("doit"), "-1");
                int userId = StringUtils.checkInt(fzRequest.getParameter("srch_userid"), -1);
                String  eventName = StringUtils.checkString(fzRequest.getParameter("srch_event_name"), "-1");
                String  eventnameList= StringUtils.checkString(fzRequest.getParameter("evt_list"), "-1");
                String fromDate = StringUtils.checkString(fzRequest.getParameter("srch_from_date"), "");
                String toDate = StringUtils.checkString(fzRequest.getParameter("srch_to_date"), "");

      out.write("\n\n");
      out.write("\n\n\n");
      out.write("\n<form method=post name=srch_audit_events_form action=\"");
      out.print( Tools.getURL(ctx, subMenu) );
      // Every submit from this form carries doit=srch_audit_log, so the next request runs the
      // search branch.
      out.write("\">\n<input type=hidden name=doit value=srch_audit_log>\n");

  String [] sBeanStrs = {};
  // The search form table has two columns: a label and a control.
  TableBean TableBean = new TableBean(fzRequest,ctx, subMenu, ctx.getMessage( ResourceList.EVENTS_INFO_AUDIT_LOG_SEARCH ).toString(), 2, null, null, "" );
  String [] data = {""};
  // This two-cell array is filled again before each addRow call, for the user, from-date and
  // to-date rows.
  String [] headers = {ctx.getMessage( ResourceList.DISTRIBUTION_INFO_USER ).toString(), ""};
  // colspan=2 lets the single-cell button row span both columns.
  String[] bgcolors = {"colspan=2"};

  // The drop-down preselects the requested user, and its id is read again later as the search
  // filter.
  SelectIdCtrl srcvUserCtrl = SecurityCtrls.newDropDownUsers(ctx, "srch_userid", userId);
  headers[1] = srcvUserCtrl.toString();
  TableBean.addRow(headers);

  headers[0] = ctx.getMessage(ResourceList.SCHEDULER_INFO_DATE_FROM).toString();
  headers[1] = new DateInputCtrl(ctx, "srch_from", DateInputCtrl.parseDateOnly(fromDate), 1) + "";
  TableBean.addRow(headers);

  headers[0] = ctx.getMessage( ResourceList.SCHEDULER_INFO_DATE_TO ).toString();
  headers[1] = new DateInputCtrl(ctx, "srch_to", DateInputCtrl.parseDateOnly(toDate), 1) + "";
  TableBean.addRow(headers);

  // The button's onclick runs the client date check and returns false, so the form is submitted
  // only through that check.
  data[0] = "<center>" + UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_SEARCH_BUTTON),
                                                "onclick='check_srch_form() ; return false'",
                                                true, null)
          + "</center>";
  TableBean.addRow(data, bgcolors);
      out.println( TableBean.displayTable() );
      out.write("\n\n</form>\n<p>\n");
 
        // Runs only when the request came from submitting the search form.
        if (doit.equals("srch_audit_log"))
        {
          int idx = 0;
          boolean error = false;
          String error_msg = "";
          // A blank from-date is replaced by a fixed boundary and a blank to-date ends the range at
          // the current time, so an empty field searches an open range. The defaults must be in the
          // format the date context validates.
          String fdate = StringUtils.checkString(fromDate, "01-01-2000");
          String tdate = StringUtils.checkString(toDate, "01-01-2020");

          // Both dates are checked before any message is shown, so the user sees every error at
          // once, each on its own line starting with "- ".
          if ( !ctx.getDateContext().isValid(fdate) )
          {
            error = true;
            error_msg += "- 'date from' is not valid\n";
          }
          if ( !ctx.getDateContext().isValid(tdate) )
          {
            error = true;
            error_msg += "- 'date to' is not valid\n";
          }

          if ( error )
          {
             out.println( UtilBean.showFormError( error_msg ) );
          }
          else
          {
              IDateContext dateContext = ctx.getDateContext();
              // The from-date is parsed and adjusted by addDateForJava; the adjusted value is the
              // lower bound of the search.
              java.util.Date currentDate = dateContext.parseCurrentDate(fdate);
              java.util.Date dateDB = dateContext.addDateForJava(currentDate);
              String fdateDB = ctx.getDateContext().formatDateForDB(dateDB);

              java.util.Date fdateJava = dateDB;
              currentDate = dateContext.parseCurrentDate(tdate);
              // A blank to-date field makes the upper bound the current time. The default value
              // above was used only for validation.
              java.util.Date tdateJava = (StringUtils.checkString(toDate, null) == null)
                                         ? new java.util.Date()
                                         : dateContext.addDateForJava(currentDate);


              int nUserId = srcvUserCtrl.getId();


              String[] evt_names = null;
              String [] audit_descriptions = fzRequest.getParameterValues("auditCheckBox");
              // evt_list set to All in any letter case, or missing (-1), means no event filter,
              // shown by null. Otherwise commas and single quotes become spaces and the text is
              // split on spaces. For example, 'LOGIN','LOGOUT' becomes the two names LOGIN and
              // LOGOUT.
              if (eventnameList.equalsIgnoreCase("All") || eventnameList.equals("-1"))
              {
                evt_names = null;
              }
              else
              {
                StringTokenizer localestrtok = new StringTokenizer(eventnameList.replace(',',' ').replace('\'', ' '), " ");
                // countTokens sizes the array exactly. A list made only of separators gives an
                // empty array, not null.
                evt_names = new String[localestrtok.countTokens()];
                for (int i = 0; localestrtok.hasMoreTokens(); i++)
                {
                  evt_names[i] = localestrtok.nextToken();
                }
              }
              // Filters by the context's company, the chosen user, the optional event names and
              // the date range.
              AuditLog[] audits = AuditLog.getAuditLogs( ctx, ctx.getCompanyId(), nUserId, evt_names, fdateJava, tdateJava );

              // A null or empty result shows the no-events message instead of a table.
              if ( audits == null || audits.length == 0)
              {
                out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.EVENTS_INFO_NO_EVENTS_FOUND).toString()) );
              }
              else
              {
                                  
                String [] hdrs = new String[4];
                hdrs[0] = ctx.getMessage(ResourceList.AUSTINBEANS_INFO_DATE).toString();
                hdrs[1] = ctx.getMessage(ResourceList.GENERAL_INFO_USER_NAME).toString();
                hdrs[2] = ctx.getMessage(ResourceList.EVENTS_INFO_EVENT_NAME).toString();
                hdrs[3] = ctx.getMessage(ResourceList.GENERAL_INFO_DESCRIPTION).toString();

                TableBean result_TableBean = new TableBean(fzRequest,ctx, subMenu, ctx.getMessage( ResourceList.SYNDICATION_INFO_SEARCH_RESULTS ).toString(), hdrs.length, hdrs, null, "" );
                bgcolors = new String[] {"", "", "", ""};
                java.util.Date dtJava;
                // One four-cell array is filled again for each audit row before addRow.
                data = new String[hdrs.length];
                 for (idx = 0; idx < audits.length; ++idx)
                 {
                  // The DB timestamp is converted and then formatted in the user's chosen date
                  // format.
                  dtJava = ctx.getDateContext().dateFromDB(audits[idx].getTimestamp());
                  data[0] = ctx.getDateContext().formatDateAsUserSpecified(dtJava, true);
                  data[1] = UtilBean.displayUser(ctx, audits[idx].getUserId());
                  // The stored event name is mapped to its id, then to its description entry in
                  // EventXML, and that entry is looked up as a localised message.
                  data[2] = ctx.getMessage(ResourceList.getId(EventXML.eventDesc[EventXML.getEventId(audits[idx].getEventName())])).toString();
                  // Escaped so that characters such as < in the stored description appear as text
                  // and not as markup.
                  data[3] = escapeHtml(audits[idx].getDescription());
                  result_TableBean.addRow(data, bgcolors);
                }
                out.println( result_TableBean.displayTable() );
              }
            }
          }//if (doit.equals("srch_audit_log")) {
          
      out.write("\n</a>\n<p>\n\n");
      out.print( TableBean.displayForm(ctx, fzRequest, subMenu, true));
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");

            }
        
      // Ends the body timer for both the warning branch and the search branch.
      ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

    // Failures while timing are printed and ignored, so the footer is still written.
    try {
        timer.stop();
        out.println( "sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";" );
        AustinPerformance.update(subMenu, timer.getDiff());
    } catch (Throwable excs) { excs.printStackTrace(); }

      out.write("\n// alert(sPerformance);\n</script>\n\n");
      out.println( ctx.getGUIContext().getLook().displayBottomRow(subMenu) );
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
    catch (Throwable ex)
    {
      // The default error output is a script that sends the top window to the static error page.
      String exception_msg = "<script language=\"JavaScript\">\n" +
                             "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                       	     "</script>\n";
      try
      {
         // Only exceptions of other types are logged here.
         if ( ! (ex instanceof AustinException) )
         {
            Logger.getLogger( "jsp.footer" ).error( "Not an AustinException", ex );
         }
         // The stack trace replaces the redirect only when exception_visible is "true" and the
         // user is an Austin user.
         if ( "true".equals( Configuration.getValue( "exception_visible", "" ) ) && ctx.isAustin() )
         {
             CharArrayWriter caw = new CharArrayWriter(1000);
             PrintWriter pw = new PrintWriter(caw);
             ex.printStackTrace(pw);
             exception_msg = UtilBean.showError( ctx, caw.toString() );
             pw.close();
         }
      }
      catch (Throwable excs) 
      {
      }
      finally
      {
          // Errors while building the message are swallowed, and whichever message was built last
          // is written.
          out.println( exception_msg );
      }
    }
    finally
    {
      // The DB context is cleaned up, and the page timer ends. A transaction is then opened around
      // the performance-log dump and committed. Any failure in these steps rolls back, logs the
      // error, and the DB context is cleaned up again in every case.
      try
      {
        // close all DB resources
        ctx.getDBContext().cleanUp();
         ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
          ctx.getDBContext().useTransaction();
          ctx.getPerfLog().dump();
          ctx.getDBContext().commit();
      }
      catch(Throwable fe)
      {	// transaction rollback
         ctx.getDBContext().rollback();
         fe.printStackTrace();
         Logger.getLogger( "jsp.footer" ).error(  "Performance: rollback", fe );
      }
      finally
      {
          ctx.getDBContext().cleanUp();
      }
      // Pairs with registerJSP at the start of the page.
      FuzaoThread.unregisterThread();
    }

    // Code that ran during rendering can set a forward URL on the GUI context; if it did, the
    // rendered output is replaced by that forward.
    if ( null != ctx &&
         null != ctx.getGUIContext() &&
         ctx.getGUIContext().isJSPForwardSet() )
    {
        StringBuffer queryString = new StringBuffer( "" );
        HashMap forwardParams = ctx.getGUIContext().getJSPForwardParams();
        if ( null != forwardParams && forwardParams.size() > 0 )
        {
           int cnt = 0;
           Iterator keys = forwardParams.entrySet().iterator();
           while ( keys.hasNext() )
           {
                Map.Entry pair = (Map.Entry)keys.next();
                String key = (String)pair.getKey();
                String value = (String)pair.getValue();

                // The first parameter starts with ?, and the rest are joined with &. For example,
                // {a=1, b=2} gives ?a=1&b=2, in the map's iteration order.
                if ( 0 == cnt )
                {
                   queryString.append( "?" + key + "=" + value + "" );
                }
                else
                {
                   queryString.append( "&" + key + "=" + value + "" );
                }
                cnt++;
         }

        }
        // The query string's UTF-8 bytes are read back as ISO8859-1, one character per byte, so a
        // two-byte character such as é becomes two characters.
        String url = ctx.getGUIContext().getJSPForwardURL() +
                     new String( queryString.toString().getBytes("UTF-8"), "ISO8859-1") ;
        // Cleared before forwarding so that a later page in this session does not forward again.
        ctx.getGUIContext().setJSPForwardURL( null );
        // Discards the buffered page output so that only the forward target's response is sent.
        out.clear();
        pageContext.forward( url);
        return;
    }
    out.write("\n");
    out.write("\n");
    out.write("\n");
  } catch (Throwable t) {
    // The buffer is cleared only if the writer is buffered, and then the page context handles the
    // exception.
    if (out != null && out.getBufferSize() != 0)
      out.clearBuffer();
    if (pageContext != null) pageContext.handlePageException(t);
  } finally {
    // Releases the page context when the factory was obtained, even after an error.
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
  }
}
