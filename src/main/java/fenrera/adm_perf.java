/*
 * Renders an administration page of per-page response-time statistics and lets the user flush the
 * live counters to the database. The statistics come either from the in-memory AustinPerformance
 * counters or from a stored result set chosen by index. Each request runs through _jspService,
 * which gets or creates a session-scoped AustinContext and forwards to the login page when its
 * security context is not valid. It then checks view access and writes the header, with a
 * breadcrumb and session-timeout script, followed by the body and a footer with timings. The
 * static subMenu id drives menu, URL, title, privilege and performance-bucket lookups. Once past
 * the login check, a finally block closes and dumps the page's perf log and unregisters the
 * thread, and only then is any forward recorded in the GUI context carried out.
 */
package fenrera;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenPfmPfmPerformance;
import common.gendb.GenPfmPfmPerformanceTable;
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

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;

/**
 * Servlet page class whose static fields are shared by every request it serves; all per-request
 * state lives in locals of _jspService and in the session-scoped context.
 */
public class adm_perf
    extends HttpJspBase
{
  /**
   * Page id of this screen, passed to every context lookup (menu, URL, title, page id, access
   * flags) and used as the bucket index when this page's own server time is recorded through
   * AustinPerformance.update.
   */
  static int subMenu = ResourceList.PAGE_OBJ_ADM_PERF_INFO;

  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/perf/jsp/adm_perf.jsp#1 $";
  static final String cvsTagName = "$Name:  $";

  /**
   * Runs once, before the first request is served, through the guarded check in _jspService; it
   * does no work here.
   */
  public final void _jspx_init()
    throws JspException
  {
  }
  /**
   * Set to true right after _jspx_init has run, so later requests skip the synchronized block.
   */
  private static boolean _jspx_inited = false;
  /**
   * Serves one request: authenticates, checks access, writes the full HTML page and handles an
   * optional flush or search action. Any Throwable escaping the body is passed to the page
   * context's exception handling after the unflushed buffer is cleared.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
	throws IOException, ServletException
  {
      JspFactory _jspxFactory = null;
      javax.servlet.jsp.PageContext pageContext = null;
      HttpSession session = null;
      JspWriter out = null;
      Object page = this;
      Stack<Tag> tagStack = new Stack<>();
      try {

        // The flag is tested again inside the lock so that two requests arriving together run
        // _jspx_init only once.
        if (_jspx_inited == false) {
            synchronized (this) {
                if (_jspx_inited == false) {
                    _jspx_init();
                    _jspx_inited = true;
                }
            }
        }
        _jspxFactory = JspFactory.getDefaultFactory();
        response.setContentType("text/html;charset=ISO-8859-1");
        // Arguments are error page URL "", session required, an 8192-byte buffer and autoflush.
        // The buffer size matters because the out.clear() calls before each forward succeed only
        // while nothing has been flushed yet.
        pageContext = _jspxFactory.getPageContext(this, request, response,
        			"", true, 8192, true);
        pageContext.getServletContext();
        pageContext.getServletConfig();
        session = pageContext.getSession();
        out = pageContext.getOut();
        out.write("<!--\n-- ExampleCo Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright ExampleCo Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with ExampleCo Corp.\n-->\n\n");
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
        // These three headers stop browsers and proxies from caching the page, so each visit
        // reaches the server and its statistics are current.
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "-1");
        response.setHeader("Cache-Control", "no-cache"); // HTTP 1.1

        out.write("\n\n");
        out.write("\n\n");
          // Replaces the ISO-8859-1 content type set earlier with the configured charset; this
          // works only because no output has been committed yet.
          response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
        out.write('\n');
//  jsp:useBean
        Object obj = null;
        // Locking the session keeps two concurrent requests of one session from each creating and
        // storing a separate context.
        synchronized (session) {
            obj = pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
            if (obj == null){
                boolean create = true;
                if (create) {
                    try {
                        // Beans.instantiate creates the context with its no-argument constructor
                        // through this class's loader; it is stored under "ctx" in session scope,
                        // so later pages share it.
                        obj = java.beans.Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
                    } catch (ClassNotFoundException exc) {
                        // Both failures end the request; they are caught by the outermost catch,
                        // which hands them to the page context's exception handling.
                        throw new InstantiationException(exc.getMessage());
                    } catch (Exception exc) {
                                throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
                    }
                    pageContext.setAttribute("ctx", obj, PageContext.SESSION_SCOPE);
                }
            }
        }
        AustinContext ctx = (common.context.AustinContext)obj;
        out.write('\n');
        FuzaoRequest req = new FuzaoRequest (request);
        // A trigo_login parameter marks a login submission; only then is the context
        // re-initialized from the request before validity is checked.
        String lol = StringUtils.checkString(req.getParameter("trigo_login"), null);
        if (null != lol)
        {
          ctx.initializeContextFromRequest(req);
        }
        // An invalid security context sends the user to the login page instead of rendering
        // anything.
        if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid())
        {
          // remember where to come back to after the login page
          String returnUrl = (subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER && null == lol)?null:(req.getRequestURI() + "?" + req.getQueryString());
          ctx.getGUIContext().setJSPForwardURL(returnUrl);
        out.write('\n');
      // Only whitespace and a comment block have been written so far, well under the 8192-byte
      // buffer, so clearing succeeds before the forward.
      out.clear();    // clear the buffer of the out
      pageContext.forward("" +  Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+ "");
    // Return directly to abort jsp execution
      return;
        }
        try
        {
          //Register this jsp
          FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
          // Reset the performance log
          ctx.getPerfLog().reset();
          ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
          // Allow noprivilege.jsp to display even if the user is not authorized
          // Allow signout.jsp for obvious reasons
          boolean bNoPrivilege = (subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE
            || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT)? false:
          !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) +
               "__view"));
          // Allow choosing Effective Company
          bNoPrivilege &= (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY);

          // Allow the renderer page
          bNoPrivilege &= (subMenu != ResourceList.PAGE_OBJ_RENDERER);

          // Allow viewing the Workflow step page
          bNoPrivilege &= (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP);
          // Allow signout
          bNoPrivilege &= (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);

          // Austin only page and not Austin
          boolean bAustinOnly = (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());
          // Help pages stay reachable
          if (( bNoPrivilege || bAustinOnly ) && ( ctx.getPageId(subMenu).indexOf("HELP_")!=0))
          {
            // Marking the context invalid makes the body print the privilege warning instead of
            // the page content; the warning branch sets it back to true.
            ctx.setValid(false);
          }
          ctx.getGUIContext().setCurrentSubMenu(subMenu);
          // Captured before the activity log runs, which files Austin users under this company
          // rather than their own.
          int tool_company_id = ctx.getCompanyId();
        out.write("\n\n");
        out.write("\n");
        out.write("\n");
        out.write("<!-- \n-- ExampleCo Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright ExampleCo Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with ExampleCo Corp.\n--> \n");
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
        
	
	String GB18030_style = "";
	
	// When the GB18030_enabled setting is "on", a font-family style attribute is injected into the
	// popup cell markup written just below; otherwise an empty string is printed there.
	if (Configuration.getValue("GB18030_enabled", "off").equals("on"))
	{
		GB18030_style = "style=\"font-family:\u5B8B\u4F53-18030\"";
	}

        // The browser records its start time here; the footer script subtracts it from the current
        // time to report client-side milliseconds.
        out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
        out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by rroe, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
        out.print(GB18030_style);
        out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
        // The server-side timer covers everything from here to the footer, where it is stopped and
        // its difference both shown and recorded for this page.
        AustinTimer timer = new AustinTimer();
        // A "locale" parameter (language_country_variant) overrides the context locale
        if (null != req.getParameter("locale"))
        {
          String loc = req.getParameter("locale");
          String language = (String)"";
          String country = (String)"";
          String variant = (String)"";
          StringTokenizer st = new StringTokenizer(loc, "_", false);
          if (st.hasMoreTokens())
          {
             language = st.nextToken();
          }
          if (st.hasMoreTokens())
          {
             country = st.nextToken();
          }
          if (st.hasMoreTokens())
          {
             variant = st.nextToken();
          }
          Locale newlocale = new Locale (language, country, variant);
          ctx.getLocaleContext().setLocale(newlocale);
        }
        // The lowest bit of the log flag enables activity logging
        if (1 == ((1 & ((IUserData)ctx.getSecurityContext())
          .getLogFlag())))
        {
          // Log this users activity
          int uid =((IUserData)ctx.getSecurityContext()).getUserId();
          // Austin users are logged under the current company
          int company = (!ctx.isAustin())?((IUserData)ctx.getSecurityContext()).getCompanyId():tool_company_id;
          // Writes one activity row per page view, holding user, company, this page id and the
          // current time.
          GenSecLogUseractivityTable.insert(ctx,
             new GenSecLogUseractivity(uid,
                             company, subMenu, new Date()));
        }
        ctx.getLocalContext().setPage(subMenu);
        // Opens the header timing section; it is closed just before the body section begins.
        ctx.getPerfLog().begin("Page::Header::" +
          ctx.getPageURL(subMenu));
        // The look is rebuilt before its stylesheet is printed a few lines below, so a
        // display_look parameter takes effect on this same page.
        if (null != req.getParameter("display_look"))
         {
                 ctx.getGUIContext().buildLook(req.getParameter("display_look"));
         }
        out.write("\n\n<html ");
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
        {
                // warn the user a while before the session expires
                int maxTime = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
                int buffertime = maxTime/6; // 5 mins by default
                // The script re-arms itself. If enough time has passed since the last post, it
                // asks the user and submits a reset form; otherwise it waits for the remaining
                // time.
                out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                out.print((maxTime-buffertime)*1000);
                out.write(")\n        {\n            if (window.confirm(\"");
                out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {buffertime/60 + ""}));
                out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((maxTime-buffertime)*1000);
                out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((maxTime-buffertime)*1000);
                out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                out.print((maxTime-buffertime)*1000);
                out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
                out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {buffertime/60 + ""}));
                out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((maxTime-buffertime)*1000);
                out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((maxTime-buffertime)*1000);
                // IE4 browsers get a hidden iframe and form for the reset, while other browsers
                // use a small popup window that writes its own form and confirm prompt.
                out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((maxTime-buffertime)*1000);
                out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((maxTime-buffertime)*1000);
                out.write(");\n    }\n</script>\n");
                
        }
        out.write("\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
        out.print(UtilBean.getToolbarPos(ctx));
        out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
        {
             // build the breadcrumb path from the menu hierarchy
             StringBuffer causeOfErrorHeader = new StringBuffer();
             StringBuffer causeOfErrorTrailer = new StringBuffer();
                String curr_url = "";
                String cur;
                TopMenu2 menu = ctx.getMenu(subMenu);
                IColorScheme color = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());
                causeOfErrorHeader.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
                causeOfErrorTrailer.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
                causeOfErrorTrailer.append("<b><font color='#111111'>");
                causeOfErrorTrailer.append(menu.getMainPageName(ctx));
                causeOfErrorTrailer.append("</font></b></td>");
                while (menu.getParentMenu() != null)
                {
                    menu = menu.getParentMenu();
                         // The root menu, which has no parent, shows its menu name; other
                         // ancestors show their main page name.
                         cur = ((menu.getParentMenu() == null) ? menu.getName() : menu.getMainPageName(ctx));
                         curr_url = ctx.getPageURL(menu.getMainPageId());
                         // Prepending works by swapping in a fresh buffer, writing the ancestor
                         // cell and separator into it, then appending the old trailer.
                         StringBuffer temp = causeOfErrorTrailer;
                         causeOfErrorTrailer = new StringBuffer();
                         causeOfErrorTrailer.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
                         causeOfErrorTrailer.append(curr_url);
                         causeOfErrorTrailer.append("'><b><font color='#111111'>");
                         causeOfErrorTrailer.append(cur);
                         causeOfErrorTrailer.append("</font></b></a></td>");
                         causeOfErrorTrailer.append("<td valign='middle'>" + color.getSeparatorImgTag (ctx) + "</td>");
                         causeOfErrorTrailer.append(temp);
                    }
                causeOfErrorHeader.append(causeOfErrorTrailer);
                causeOfErrorHeader.append("</tr></table>");
              out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
              // For pages flagged as addable, a link to this page is handed to the left frame's
              // LastVisitedModule, but only when every frame level and the module instance exist.
              if (ctx.getPageAddFlag(subMenu)) 
              {
                String linkHtml = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">";
                linkHtml += "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
                  + ctx.getPageTitle(subMenu) + "</td></a>";
                out.write("\n   page_bookmark_mylinks_submenu_id = '");
                out.print(ctx.getPageId(subMenu));
                out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
                out.print(subMenu);
                out.write("', '");
                // The link markup is escaped for a single-quoted JavaScript string because it is
                // emitted as an argument of addLink.
                out.print(StringUtils.escapeForJS(linkHtml));
                out.write("');\n           }\n        }\n    }\n");
              }
              out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
              // The breadcrumb table is copied into the parent document's path_of_active_page
              // element when both the parent window and the element exist.
              out.print(causeOfErrorHeader.toString());
              out.write("\";\n    }\n}\n\n</script>\n\n");
              out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
              out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");
              ctx.getPerfLog().end("Page::Header::" +
                 ctx.getPageURL(subMenu));
              ctx.getPerfLog().begin("Page::Body::" +
                 ctx.getPageURL(subMenu));
              // When the privilege checks above marked the context invalid, the page body is
              // replaced by the warning branch.
              if (ctx.isValid())
              {
              out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
              // Localized messages are escaped for JavaScript string literals before being placed
              // in the smartrenderer object.
              out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
              out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
              out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
              out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
              out.write('\n');
              
	    // doit defaults to "-1", which matches neither action, so a plain visit only shows the
	    // search form. srch falls back to the table's default index.
	    String doit = StringUtils.checkString(req.getParameter("doit"), "-1");
	    int nSearch = StringUtils.checkInt(req.getParameter("srch"), GenPfmPfmPerformanceTable.INDEX_DEFAULT_VALUE);
	

              out.write("\n\n\n    ");
// Writes the live in-memory counters to the database and prints a confirmation.
if (doit.equals("flush"))
        {
          AustinPerformance.flushToDb();
          out.println(ctx.getMessage(ResourceList.PERFORMANCE_INFO_DB_FLUSH).toString());
        }
if (doit.equals("search"))
        {
        String[] msgHeaders ={ctx.getMessage(ResourceList.PERFORMANCE_INFO_NREF).toString(),
                              ctx.getMessage(ResourceList.PERFORMANCE_INFO_MX).toString(),
                              ctx.getMessage(ResourceList.PERFORMANCE_INFO_MN).toString(),
                              ctx.getMessage(ResourceList.PERFORMANCE_INFO_AV).toString(),
                              ctx.getMessage(ResourceList.PERFORMANCE_INFO_VISITS).toString()};
          //msgHeaders is the Table header.
          common.jspTools.TableBean resTable;
          String[] header = null;
          // One array is refilled with each row's values before every addRow call; its five slots
          // follow the five headers.
          String[] msgData = new String[msgHeaders.length];
          //Index -1 shows the current in-memory results, any other index a stored result set.
          if (nSearch == -1)
          {
              resTable = new common.jspTools.TableBean(req, ctx, subMenu,
                 ctx.getMessage(ResourceList.PERFORMANCE_INFO_CURRENT_RESULT).toString(),
                 msgHeaders.length, msgHeaders, header, "");
              //For the number of visits, we have count numbers of requests
              //For average, we have total/count
              //Best response time is min
              //Worst is max.
              for (int i = 0; i < AustinPerformance.urlPerf.length; i++)
              {
                  //Do not add this page if count does not exist, then no information on this page is available
                  if (AustinPerformance.urlPerf[i].count > 0)
                  {
                      msgData[0] = "  " + ctx.getPageName(i);
                      msgData[1] = "  " + AustinPerformance.urlPerf[i].max;
                      msgData[2] = "  " + AustinPerformance.urlPerf[i].min;
                      msgData[3] = "  " + (AustinPerformance.urlPerf[i].total / AustinPerformance.urlPerf[i].count);
                      msgData[4] = "  " + AustinPerformance.urlPerf[i].count;
                      resTable.addRow(msgData);
                  }
              }
              //Add an empty row and the Flush button.
              resTable.addRow(new String[] {"", "", "", "", UtilBean.getSubmitButton(ctx, ctx.getMap(ResourceList.ADMINISTRATION_MAP_FLUSH_TO_DB), "flush", true)});
          }
          else
          {
              resTable = new common.jspTools.TableBean(req, ctx, subMenu,
                 ctx.getMessage(ResourceList.PERFORMANCE_INFO_PAST_RESULT).toString(),
                 msgHeaders.length, msgHeaders, header, "");
              GenPfmPfmPerformance apgp[];
              // Loads the stored rows of the chosen index; each row carries its own page id
              // (getNref), so names come from that id rather than from the array position.
              apgp = GenPfmPfmPerformanceTable.getById(ctx, nSearch);
              for (int iIndex = 0; iIndex < apgp.length; iIndex++)
              {
                  int count = apgp[iIndex].getCount();
                  int total = apgp[iIndex].getTotal();
                  //Do not add this page if count does not exist, then no information on this page is available
                  if (count > 0)
                  {
                      msgData[0] = "  " + ctx.getPageName(apgp[iIndex].getNref());
                      msgData[1] = "  " + apgp[iIndex].getMax();
                      msgData[2] = "  " + apgp[iIndex].getMin();
                      msgData[3] = "  " + (total / count);
                      msgData[4] = "  " + apgp[iIndex].getCount();
                      resTable.addRow(msgData);
                  }
              }
          }
          out.println(resTable.displayTable());
        }
              // Two forms post back to this page: one sends doit=flush, the other doit=search
              // together with the srch dropdown value.
              out.write("\n<form method=post name=\"flush\" action=\"");
              out.print(Tools.getURL(ctx, subMenu));
              out.write("\" onsubmit='return true'>\n<input type=hidden name=doit value=\"flush\">\n</form>\n\n<form method=post name=\"srch\" action=\"");
              out.print(Tools.getURL(ctx, subMenu));
              out.write("\" onsubmit='return true'>\n<input type=hidden name=doit value=\"search\">\n\n");
              out.write('\n');
              out.write('\n');
              //SELECT formatting
              common.jspTools.TableBean searchTable;
              //CreateSearch Table
              searchTable = new common.jspTools.TableBean(req, ctx, subMenu,
                 ctx.getMessage(ResourceList.PERFORMANCE_INFO_PERF_SEARCH).toString(),
                 1, null, null, "");
              String[] aResData;
              String[] data1;
              common.gendb.GenPfmPfiPerfIndex[] aidpi;
              // The dropdown values are "-1" first for the current data, then one entry per stored
              // index, labelled "index -> info"; both arrays are one longer than the index list
              // for that reason.
              aidpi = common.gendb.GenPfmPfiPerfIndexTable.getAll(ctx);
              aResData = new String[aidpi.length + 1];
              data1 = new String[aidpi.length + 1];
              aResData[0] = "-1";
              data1[0] = ctx.getMessage(ResourceList.PERFORMANCE_INFO_CURRENT).toString();
              for (int iIndex = 0; iIndex < aidpi.length; iIndex++)
              {
                  aResData[iIndex + 1] = Integer.toString(aidpi[iIndex].getIndex());
                  data1[iIndex + 1] = aidpi[iIndex].getIndex() + " -> " + aidpi[iIndex].getInfo();
              }
              String[] msgData = new String[2];
              msgData[0] = ctx.getMessage(ResourceList.GENERAL_INFO_SEARCH).toString() + ":";
              msgData[1] = common.jspTools.UtilBean.dropDown(ctx, "srch", aResData, data1, "0", "", false);
              searchTable.addRow(msgData);
              msgData[0] = "&nbsp;";
              // The second row holds the search button in the value column, with a non-breaking
              // space as its label cell.
              msgData[1] = UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_SEARCH_BUTTON), "srch", true, null);
              searchTable.addRow(msgData);
              out.println(searchTable.displayTable());
              out.write("\n</form>\n\n");
              out.print(common.jspTools.TableBean.displayForm(ctx, req, subMenu));
              out.write("\n\n");
              out.write("\n");
              out.write('\n');
              out.write('\n');
              out.write("\n\n\n<!-- start footer -->\n\n");
          }
        else
        {
          // Warning branch for users who failed the privilege checks; resetting validity
          // afterwards keeps the session-scoped context usable for the next page.
          out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
          out.println("You do not have privilege to access this page.<br>");
          out.println(ctx.getGUIContext().getLook().endParagraph());
          ctx.setValid(true);
        }
              // Closes the body section opened before the validity check.
              ctx.getPerfLog().end("Page::Body::" +
                 ctx.getPageURL(subMenu));
              out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
              // The server time is printed into the footer script and recorded under this page's
              // id. Failures here are only printed, so the footer still renders.
              try {
                      timer.stop();
                      out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
                      AustinPerformance.update(subMenu, timer.getDiff());
              } catch (Throwable t ) {
                      t.printStackTrace();
              }
              out.write("\n// alert(sPerformance);\n</script>\n\n");
              out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));
              out.write("       \n\n</body>\n</html>\n");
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
              out.write('\n');
        }
        }
        catch (Throwable t ) {
              // By default the error output is a script that sends the top window to the static
              // error page.
              String extenstionOfTheErrorStr =  "<script language=\"JavaScript\">\n" +
                    "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"+ "</script>\n";
              try {
                // Only exceptions that are not AustinException are logged with their stack trace.
                if (!(t instanceof AustinException))
                { // We need to print the exception stack
                  Logger l3 = Logger.getLogger("jsp.footer");
                  l3.error("Not an AustinException", t);
                }

                // When exception_visible is "true" and the context is Austin, the stack trace is
                // shown on the page instead of redirecting.
                if ("true".equals(Configuration.getValue("exception_visible", ""))
                   && ctx.isAustin())
                {
                  CharArrayWriter caw = new CharArrayWriter(1000);
                  PrintWriter pw = new PrintWriter(caw);
                  t.printStackTrace(pw);
                  String  exceptionStr = caw.toString();
                  extenstionOfTheErrorStr = UtilBean.showError(ctx, exceptionStr);
                  pw.close();
                }
              }
              catch (Throwable ex)
              {
                // Ignore exception logging
              }
              finally
              {
                 out.println(extenstionOfTheErrorStr);
              }
        }
        finally {
          // The DB context is cleaned up both before and after the perf log is written in the
          // transaction opened by useTransaction. It is committed on success and rolled back on
          // failure. The Page section is closed here before the dump so the dump includes it.
          try {
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::" +
                ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
          }
          catch (Throwable t)
          {
              ctx.getDBContext().rollback();
              t.printStackTrace();
              Logger logger = Logger.getLogger("jsp.footer");
              logger.error ("Performance: rollback", t);
          }
          finally
            {
                ctx.getDBContext().cleanUp();
            }
            // Runs whether the body succeeded or not, matching the registerJSP call at the start
            // of the inner block.
            FuzaoThread.unregisterThread();
        }
        // A forward recorded in the GUI context during the page replaces the rendered output with
        // the target URL plus its parameters.
        if((null != ctx) && (null !=ctx.getGUIContext()) && ctx.getGUIContext().isJSPForwardSet())
        {
            StringBuffer temp = new StringBuffer("");
            HashMap paramMap = ctx.getGUIContext().getJSPForwardParams();
            // Parameters become a query string, with "?" before the first and "&" before the rest.
            // A map of a=1 and b=2 yields "?a=1&b=2", in the HashMap's unspecified iteration
            // order.
            if((null != paramMap) && paramMap.size() > 0)
            {
                int count = 0;
                Set set = paramMap.entrySet();
                for (Object entry : set) {
                    Map.Entry me = (Map.Entry)entry;
                    String paramName = (String)me.getKey();
                    String paramValue = (String)me.getValue();
                    if(count==0)
                    {
                      temp.append( "?"+paramName+"="+paramValue+"");
                    }
                    else
                    {
                        temp.append( "&"+paramName+"="+paramValue+"");
                    }
                    count++;
                }
            }
// The UTF-8 bytes of the parameters are passed on as ISO-8859-1 characters
            String toDisplay = new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL()).append(new String((temp.toString()).getBytes("UTF-8"),"ISO8859-1")).toString();
//Reset JSPForwardURL
            ctx.getGUIContext().setJSPForwardURL(null);
            // JspWriter.clear throws IOException if the buffer was already flushed, for example
            // after more than 8192 bytes with autoflush; that exception reaches the outer catch.
            out.clear();    // clear the buffer of the out
            pageContext.forward(toDisplay);
// Return directly to abort jsp execution
            return;
        }

        out.write("\n");
        out.write("\n");
        out.write("\n");
          } catch (Throwable t) {
                // Unflushed output is discarded before the exception is handed to the page
                // context.
                if (out != null && out.getBufferSize() != 0) out.clearBuffer();
                if (pageContext != null) pageContext.handlePageException(t);
          } finally {
              while (!tagStack.empty()) {
                  tagStack.pop().release();
              }
              // Always returns the page context to the factory, including after the early returns
              // for login and forwarding.
              if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
          }
  }

}
