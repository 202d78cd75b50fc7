/*
 * Serves a console page for category-tree access privileges. On an optional delete request it
 * first removes a role's privileges for a category tree, then renders a CatalogAccessConsole with
 * back and new buttons plus edit, new and delete forms. Each request reuses or creates a
 * session-scoped context, forwards to login when that context's security is invalid, and marks the
 * page invalid when the user lacks its view action. The header adds session keep-alive scripts, a
 * breadcrumb and bookmark hooks, and the footer reports timing. Errors turn into a client-side
 * redirect to an error page, database work is committed or rolled back, and a pending forward in
 * the context runs last.
 */
package administration;

import com.ibm.ccd.console.interfaces.IConsole;
import com.ibm.ccd.console.security.CatalogAccessConsole;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.ContainerTypeEnum;
import common.error.AustinException;
import common.gendb.GenSecCapCtgAccessPrvTable;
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
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;
import common.web.webactions.gen.DeleteCtrAccessPrvWA;
import common.web.webactions.gen.EditCtrAccessPrvWA;
import common.web.webactions.gen.NewCtrAccessPrvWA;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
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
 * The single servlet class for this page. All work happens in _jspService, which writes the whole
 * HTML response to the JspWriter on each request.
 */
public class ctr_access_console extends HttpJspBase {


  /**
   * Page id that keys everything per page: the URLs, the title, the access check, activity logging
   * and the performance-log labels. It is static and never reassigned, so every request renders
   * the same page.
   */
  private static int subMenu = ResourceList.PAGE_OBJ_CTR_ACCESS_CONSOLE;

  /**
   * Guards the one-time call to _jspx_init. It is static, so the flag is shared by all instances
   * of the class.
   */
  private static boolean _jspx_inited = false;

  /**
   * Empty init hook, run before the first request is handled.
   */
  public final void _jspx_init() throws JspException {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory factory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Stack _jspx_nested_filter_tags = new Stack();


    try {
      // Double-checked locking: the unsynchronized test skips the lock once initialized, and the
      // second test inside the lock stops two first requests from both running _jspx_init.
      if (!_jspx_inited) {
        synchronized (this) {
          if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      factory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // The arguments ask for a session, an 8192-character output buffer and autoflush. Buffering
      // is what lets the out.clear() calls before the forwards discard output that has already
      // been written.
      pageContext = factory.getPageContext(this, request, response,
            "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Ltd.\n--> \n\n");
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
out.write("\n");
out.write("\n\n");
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
 
  // These three headers stop browsers and proxies from caching the page, so the console shows
  // current privileges after an edit or delete.
  response.setHeader("Pragma", "no-cache");
  response.setHeader("Expires", "-1");
  response.setHeader("Cache-Control", "no-cache");
 out.write("\n\n");
out.write("\n\n");
 
  response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

 out.write("\n");
AustinContext ctx = null;
                // Creating the context while holding the session lock stops two concurrent
                // requests in one session from each building and storing a separate context.
                synchronized (session) {
                    ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                    if (ctx == null){
                          try {
                              // ClassNotFoundException is rethrown as InstantiationException, and
                              // any other failure is wrapped in a ServletException that keeps the
                              // cause.
                              ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
                          } catch (ClassNotFoundException exc) {
                              throw new InstantiationException(exc.getMessage());
                          } catch (Exception exc) {
                              throw new ServletException("" +
                                  " Cannot create bean of class " + "common.context.AustinContext", exc);
                          }
                        // Stored in session scope so every later request in this session reuses
                        // the same context, including its validity flag and forward URL.
                        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                     }
                }
 out.write('\n');
FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

            // A trigo_login parameter makes the context load itself from this request before the
            // validity check below runs.
            String trigoLogin = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);
            if (null != trigoLogin)
                ctx.initializeContextFromRequest(fuzaoRequest);

            if (!ctx.getSecurityContext().isValid())
            {
                String url = null;
                // The return URL is kept only for the secure-invoker page or a login-carrying
                // request. Otherwise url stays null and any earlier forward URL is cleared.
                if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigoLogin)
                    url = fuzaoRequest.getRequestURI() + "?" + fuzaoRequest.getQueryString();

                ctx.getGUIContext().setJSPForwardURL(url);

                out.write('\n');
// Clearing the buffer drops the header comment already written, so the forward starts with an
// empty response. The return skips the rest of the page, including the finally cleanup inside the
// inner try.
out.clear();
pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");  return;
            }

            try
            {
                FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
                ctx.getPerfLog().reset();
                ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

                // True only when this page is none of the exempt pages and the user lacks the
                // "<page id>__view" object action. The exemptions are checked after hasAccess, so
                // that security call is always made.
                boolean hasNoAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
                    && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                    && !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(
                        ctx.getPageId(subMenu) + "__view"))
                    && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY 
                    && subMenu != ResourceList.PAGE_OBJ_RENDERER
                    && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                    && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

                // An Austin-only page opened by a user who is not Austin counts as no access too.
                boolean austinOnly = (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());

                if ((hasNoAccess || austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
                    ctx.setValid(false);


                ctx.getGUIContext().setCurrentSubMenu(subMenu);
                final int companyId = ctx.getCompanyId();

                out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Ltd.\n--> \n");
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
out.write("\n\n<!-- i18n_begin by adoe, 2004-07-19 -->\n");
out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n");
out.write("<!-- i18n_end by adoe, 2004-07-19 -->\n\n");
out.write("\n");
out.write("\n");

	String  strGB18030EnableVar = "";
	// Defaults to "off" when the key is absent, and only the exact value "on" enables the font
	// style.
	String strEnableVal =  common.util.Configuration.getValue("GB18030_enabled","off");
  	//set the style font
  	
	if (strEnableVal.equals("on"))
	{
		strGB18030EnableVar="style=\"font-family:宋体-18030\"";
	}

 out.write("\n\n");
out.write("<script>var initialTime = (new Date()).valueOf();</script>");
out.write("\n\n");
out.write("\n");
out.write("<script language=\"JavaScript\">\n");
out.write("    var pagectx = new Object();\n");
out.write("    // i18n_begin by broe, 2004-07-12\n");
// show() first displays the popup at zero width to read scrollWidth, hides it, then shows it again
// at that width next to the mouse offset. This way the popup fits the selected option's text.
out.write("    var oPopup = window.createPopup();\n");
out.write("function show(obj)\n");
out.write("{   \n");
out.write("    \n");
out.write("    var display='<table><tr><td nowrap ");
out.print( strGB18030EnableVar );
out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n");
out.write("    display+=obj.options[obj.selectedIndex].text;\n");
out.write("    display+='</td></tr></table>';\n");
out.write("    oPopup.document.body.innerHTML =display; \n");
out.write("    var popupBody = oPopup.document.body; \n");
out.write("    // The following popup object is used only to detect what height the\n");
out.write("    // displayed popup object should be using the scrollHeight property.\n");
out.write("    // This is important because the size of the popup object varies\n");
out.write("    // depending on the length of the definition text. This first\n");
out.write("    // popup object is not seen by the user.\n");
out.write("    oPopup.show(0, 0, 0, 25); \n");
out.write("    var realWidth= popupBody.scrollWidth;\n");
out.write("    // Hides the dimension detector popup object.\n");
out.write("    oPopup.hide(); \n");
out.write("    \n");
out.write("    var lefter2 = event.offsetY+0;\n");
out.write("    var topper2 = event.offsetX+0; \n");
out.write("    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n");
out.write("}\n");
out.write("//i18n_end\n");
out.write("</script>\n");
out.write("\n\n");
out.write("<script>var initialTime = (new Date()).valueOf();</script>");
out.write("\n");

				AustinTimer timer = new AustinTimer();
			    // A locale parameter overrides the context locale, split on "_". For example
			    // "fr_CA" gives language "fr", country "CA" and variant "". Parts that are missing
			    // stay "".
			    if (null != fuzaoRequest.getParameter("locale"))
				{
					// allow modification of country / language through url
					String strLocale=fuzaoRequest.getParameter("locale");
					String lang, country, variant;
					country = lang = variant =  "";

					StringTokenizer st = new StringTokenizer(strLocale, "_");

					if( st.hasMoreTokens() )
					{
						lang = (String) st.nextToken();
						if( st.hasMoreTokens() )
						{
							country = (String) st.nextToken();
							if( st.hasMoreTokens() )
							{
								variant = (String) st.nextToken();
							}
						}
					}
					ctx.getLocaleContext().setLocale(new Locale(lang, country, variant));
				}

				// Only bit 0 of the log flag turns on page-visit logging. A flag of 3 gives 3 & 1
				// = 1 and logs the visit, while a flag of 2 gives 0 and logs nothing.
				if ((1 & ctx.getSecurityContext().getLogFlag()) == 1)
			    {
			        int userId         = ctx.getSecurityContext().getUserId();
			        // Austin users are logged under the context company, and every other user
			        // under the company from the security context.
			        int logicCompanyId = ctx.isAustin() ? companyId : ctx.getSecurityContext().getCompanyId();

			        GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, logicCompanyId, subMenu, new java.util.Date()));
			    }

			    ctx.getLocalContext().setPage(subMenu);
			    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
				if (null != fuzaoRequest.getParameter("display_look"))
				{
					ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
				}

 out.write("\n");
out.write("\n");
out.write("<html ");
 // Bidirectional-region locales get dir="RTL" on the html element so the page lays out right to
 // left.
 if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) out.write(" dir=\"RTL\" "); 
out.write(">\n");
out.write("<head>\n");
out.write("<title>");
out.print( Tools.displayTitle(ctx, subMenu) );
out.write("</title>\n");
out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print( Const.CHARSET_VALUE );
out.write("\">\n");
out.write("\n");
out.print( UtilBean.getHeadFont() );
out.write("\n");
out.write("<script src=\"/js/tools.js\"></script>\n");
out.write("\n");
out.write("\n");
out.write("<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n");
out.write("<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n");
out.write("<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n");
out.write("\n");
out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n");
out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n");
out.write("\n");
out.write("<script>\n");
out.write("function nyi() { alert('not yet implemented');}\n");
out.write("Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n");
out.write("//Menu.prototype.mouseHoverDisabled = true;\n");
out.write("Menu.prototype.showTimeout = 250;\n");
out.write("Menu.prototype.closeTimeout = 250;\n");
out.write("</script>\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.print( ctx.getGUIContext().getLook().getStyleSheet() );
out.write("\n");
out.write("\n");
out.print( UtilBean.getAppFont(ctx) );
out.write("\n");
out.write("\n");


			    // Session length in seconds, defaulting to 1800 when the setting is absent or not
			    // a number.
			    final int max_inactive_interval = StringUtils.checkInt(common.util.Configuration.getValue("max_inactive_interval"), 1800);
				// The warning window is one sixth of the session. With 1800 it is 300 seconds, so
				// the prompt fires after (1800 − 300) × 1000 = 1,500,000 ms of no posts and says
				// 300 / 60 = 5 minutes remain.
				final int max_allowed_interval  = max_inactive_interval / 6;
			    

out.write("\n");
out.write("<script language=\"JavaScript\">\n");
out.write("\n");
out.write("\n");
out.write("    setLastPostTime();\n");
out.write("    function resetTrigoSessionIE4()\n");
out.write("    {\n");
out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
out.write("        if (timeSinceLastPost >= ");
out.print( (max_inactive_interval - max_allowed_interval) * 1000 );
out.write(")\n");
out.write("        {\n");
out.write("            if (window.confirm(\"");
out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { "" + (max_allowed_interval / 60) }) );
out.write("\"))\n");
out.write("            {\n");
out.write("                var f = document.reset_session_form;\n");
out.write("                f.submit();\n");
out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (max_inactive_interval - max_allowed_interval) * 1000 );
out.write(");\n");
out.write("            }\n");
out.write("        }\n");
out.write("        else\n");
out.write("        {\n");
out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (max_inactive_interval - max_allowed_interval) * 1000 );
// When the threshold has not yet passed, the check is rescheduled for the remaining time, the
// threshold minus the time already elapsed, and not for a full period.
out.write("-timeSinceLastPost);\n");
out.write("        }\n");
out.write("    }\n");
out.write("\n");
out.write("    function resetTrigoSessionPopup(a) {\n");
out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
out.write("        if (timeSinceLastPost >= ");
out.print( (max_inactive_interval - max_allowed_interval) * 1000 );
out.write(")\n");
out.write("        {\n");
out.write("            h = 100;\n");
out.write("            w = 100;\n");
out.write("            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n");
out.write("            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n");
out.write("            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n");
out.write("                \n");
// Browsers other than IE4 open a small centered popup whose confirm submits a form to /blank.jsp.
// The popup then reschedules this check on its opener window.
out.write("            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n");
out.write("            reset_session_window.document.writeln('<html><body>');\n");
out.write("            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n");
out.write("            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n");
out.write("            reset_session_window.document.writeln('    if (window.confirm(\"");
out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { "" + (max_allowed_interval / 60) }) );
out.write("\"))');\n");
out.write("            reset_session_window.document.writeln('    {');\n");
out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (max_inactive_interval - max_allowed_interval) * 1000 );
out.write(");');\n");
out.write("            reset_session_window.document.writeln('    }');\n");
out.write("            reset_session_window.document.writeln('<\\/script>');\n");
out.write("            reset_session_window.document.writeln('</body></html>');\n");
out.write("            reset_session_window.close();\n");
out.write("        }\n");
out.write("        else\n");
out.write("        {\n");
out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (max_inactive_interval - max_allowed_interval) * 1000 );
out.write("-timeSinceLastPost);\n");
out.write("        }\n");
out.write("    }\n");
out.write("\n");
// IE4 instead writes a hidden iframe and a form that targets it, so the keep-alive submit never
// leaves the current page.
out.write("    if (IE4)\n");
out.write("    {\n");
out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (max_inactive_interval - max_allowed_interval) * 1000 );
out.write(");\n");
out.write("    }\n");
out.write("    else\n");
out.write("    {\n");
out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (max_inactive_interval - max_allowed_interval) * 1000 );
out.write(");\n");
out.write("    }\n");
out.write("</script>\n");
out.write("\n");
out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n");
out.write("\n");
out.print( UtilBean.getToolbarPos(ctx) );
out.write("\n");
out.write("\n");
out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n");
out.write("\n");
out.write("<style type=\"text/css\">\n");
out.write(".coolButton\t{width: 20; height: 20; margin: 1px;}\n");
out.write("</style>\n");
out.write("\n");
out.write("</head>\n");
out.write("\n");
out.write("<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

	StringBuffer path = new StringBuffer();
    StringBuffer menuTitleBuffer = new StringBuffer();
	// The breadcrumb starts from this page's menu. The color scheme is taken from that first menu,
	// before the loop walks up to the parents.
	TopMenu2 topMenu = ctx.getMenu(subMenu);
	IColorScheme cs = ctx.getGUIContext().getColorScheme(topMenu.getColorSchemeName());
	path.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

    // The current page comes last in the breadcrumb, is not a link, and takes the remaining width.
    menuTitleBuffer.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    menuTitleBuffer.append("<b><font color='");
    menuTitleBuffer.append("#111111");
    menuTitleBuffer.append("'>");
    menuTitleBuffer.append(topMenu.getMainPageName(ctx));
    menuTitleBuffer.append("</font></b></td>");

	// prepend a linked entry for each parent menu, root first
	while (topMenu.getParentMenu() != null)
	{
		topMenu = topMenu.getParentMenu();
		// The root menu, which has no parent, is shown by its name. Every other menu is shown by
		// its main page name.
		String menuTitle = null == topMenu.getParentMenu() ? topMenu.getName() : topMenu.getMainPageName(ctx);
		StringBuffer previous = menuTitleBuffer;
        menuTitleBuffer = new StringBuffer();

        menuTitleBuffer.append("<td valign='middle' nowrap style='font-size:7pt'>");
        menuTitleBuffer.append("<a target=rightframe href='");
      	menuTitleBuffer.append(ctx.getPageURL(topMenu.getMainPageId()));

        menuTitleBuffer.append("'><b>");
        menuTitleBuffer.append("<font color='");
        menuTitleBuffer.append("#111111");
        menuTitleBuffer.append("'>");
        menuTitleBuffer.append(menuTitle);
        menuTitleBuffer.append("</font></b></a>");
        menuTitleBuffer.append("</td>");

    	menuTitleBuffer.append("<td valign='middle'>" + cs.getSeparatorImgTag(ctx) + "</td>");
        // The text built so far is appended after the new entry, so each parent ends up in front
        // of its children. For a chain root A, then B, then current page C, the result reads A,
        // separator, B, separator, C.
        menuTitleBuffer.append(previous);
    }
	path.append(menuTitleBuffer);
	path.append("</tr></table>");


 out.write("\n");
out.write("\n");
out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n");
out.write("\n");
out.write("<script language='JavaScript'>\n");
out.write("\n");
out.write("var page_bookmark_mylinks_extra = '';\n");
out.write("var page_bookmark_mylinks_title = '';\n");
out.write("var page_bookmark_mylinks_submenu_id = '';\n");


    // Pages flagged as addable register a bookmark link. This happens only when the nested frame
    // chain and the LastVisitedModule instance exist on the client.
    if (ctx.getPageAddFlag(subMenu))
    {
	    String tmp = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu)
	               + "\">" + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" " +

	               "onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>";

out.write("\n");
out.write("   page_bookmark_mylinks_submenu_id = '");
out.print( ctx.getPageId(subMenu) );
out.write("';\n");
out.write("   var trigoframe = top.frames[0];\n");
out.write("    if (trigoframe != null)\n");
out.write("    {\n");
out.write("        var contentframe = trigoframe.frames[0];\n");
out.write("        if (contentframe != null)\n");
out.write("        {\n");
out.write("           var leftfrm = contentframe.frames[0];\n");
out.write("           if (leftfrm != null\n");
out.write("               && leftfrm.LastVisitedModule != null\n");
out.write("               && leftfrm.LastVisitedModule.instance != null)\n");
out.write("           {\n");
out.write("               leftfrm.LastVisitedModule.instance.addLink('");
out.print( subMenu );
out.write("', '");
// The link HTML is escaped so it can sit inside the single-quoted JavaScript string passed to
// addLink.
out.print( StringUtils.escapeForJS(tmp) );
out.write("');\n");
out.write("           }\n");
out.write("        }\n");
out.write("    }\n");

    }

out.write("\n");
out.write("\n");
out.write("if (window.parent)\n");
out.write("{\n");
out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
out.write("    {\n");
out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print( path.toString() );
out.write("\";\n");
out.write("    }\n");
out.write("}\n");
out.write("\n");
out.write("</script>\n");
out.write("\n");

    // The page's numeric id and its string id are written out as hidden inputs.
    out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
    out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
    // An invalid context gets a warning paragraph in place of the console. The flag is then reset
    // because the context is session-scoped, and a stale false would otherwise deny the next page
    // too.
    if (!ctx.isValid())
    {
        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
        out.println("You do not have privilege to access this page.<br>");
        out.println(ctx.getGUIContext().getLook().endParagraph());
        ctx.setValid(true);
    }
    else
    {

out.write("\n");
out.write("\n");
out.write("<script>\n");
out.write("function smartrenderer()\n");
out.write("{\n");
out.write("  this.SYNC_FAIL_JS = \"");
out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
out.write("\";\n");
out.write("  this.ITEM_MODIFIED_JS = \"");
out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
out.write("\";\n");
out.write("  return this;\n");
out.write("}\n");
out.write("\n");
out.write("var  SMARTRENDERER = smartrenderer();\n");
out.write("</script>\n");
out.write("\n");
out.write("\n");

		// Delete (DeleteCtrAccessPrvWA) removes the role's privileges to the hierarchy before the list is drawn.
		if (DeleteCtrAccessPrvWA.DOIT.equals(fuzaoRequest.getParameter("doit")))
		{
			// Runs before the console is built, so the list drawn below already leaves out the
			// deleted privileges. A missing or non-numeric tree id or role id reaches the table
			// call as the checkInt default of -1.
			GenSecCapCtgAccessPrvTable.deleteByContainerRole(ctx, ContainerTypeEnum.CATEGORY_TREE_ENUM.db,
				StringUtils.checkInt(fuzaoRequest.getParameter("category_tree_id"), -1), StringUtils.checkInt(fuzaoRequest.getParameter("roleid"), -1));
		}
		// The console writes straight to out. startTableForm, display and endTableForm are called
		// in that order to open the form, render the rows and close it.
		IConsole console = new CatalogAccessConsole(ctx, fuzaoRequest, out, subMenu);
		console.startTableForm();
		console.display();
		console.endTableForm();

		BackLink localBackLink = new BackLink(fuzaoRequest);

		ButtonList buttonList = new ButtonList();

		buttonList.addButton(ctx, localBackLink);
		buttonList.addButton(new NewCtrAccessPrvWA(ctx, -1).getSubmit(true));

		BackLink returnLink = localBackLink.addNewLink(Tools.getURL(ctx, subMenu), console.getTitle(), "");

out.write("\n\n");
 console.displayReloadForm(); 
out.write("\n\n");
out.print( ctx.getGUIContext().getLook().getScroller(subMenu, buttonList) );
out.write('\n');
out.print( buttonList );
out.write("\n\n");
out.print( EditCtrAccessPrvWA.getFormAndJS(ctx, returnLink) );
out.write('\n');
out.print( NewCtrAccessPrvWA.getFormAndJS(ctx, returnLink) );
out.write('\n');
out.print( DeleteCtrAccessPrvWA.getFormAndJS(ctx, localBackLink) );
out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");

    }
    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

out.write("\n\n");
out.write("<script>\n");
// sPerformance is set only when initialTime exists, and the server figure is appended to it below.
out.write("if (null != initialTime)\n");
out.write("{\n");
out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
out.write("}\n");

            try
            {
                // Timing failures are caught and printed so they cannot abort the rest of the
                // footer or the commit.
                timer.stop();
                out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
                AustinPerformance.update(subMenu, timer.getDiff());
            }
            catch (Throwable ti)
            {
                ti.printStackTrace();
            }

out.write("\n");
out.write("// alert(sPerformance);\n");
out.write("</script>\n");
out.write("\n");

	    // The look draws the bottom row after the timing script and before the body is closed.
	    out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));

out.write("       \n");
out.write("\n");
out.write("</body>\n");
out.write("</html>\n");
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
      catch (Throwable pe)
      {
          // The default error output is a script that sends the top window to the static error
          // page.
          String errorCommand =
            "<script language=\"JavaScript\">\n" +
            "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
            "</script>\n";

          try
          {
    			// Exceptions that are not AustinException are logged as uncaught. AustinException
    			// instances are not logged here.
    			if (!(pe instanceof AustinException))
    			{
    				Logger uncaughtException = Logger.getLogger("jsp.footer");
    				uncaughtException.error("Not an AustinException", pe);
    			}

                String showError = Configuration.getValue("exception_visible","");
                // Only when exception_visible is exactly "true" and the user is Austin is the
                // stack trace rendered in place of the redirect.
                if ("true".equals(showError) && ctx.isAustin())
                {
                    CharArrayWriter caw = new CharArrayWriter(1000);
                    PrintWriter pw = new PrintWriter(caw);
                    pe.printStackTrace(pw);
                    errorCommand = UtilBean.showError(ctx, caw.toString());
                    pw.close();
                }
            }
            catch(Throwable je)
            {
                // fall back to the generic error redirect
            }
            finally
            {
                // Always writes whichever error output was chosen, even when building the detailed
                // error failed.
                out.println(errorCommand);
            }
     }
     finally
     {
       try
       {
       		// Cleans up before the performance work, then dumps the perf log inside a new
       		// transaction and commits it.
       		ctx.getDBContext().cleanUp();

            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
		    ctx.getDBContext().useTransaction();
    		ctx.getPerfLog().dump();
		    ctx.getDBContext().commit();
       }
       catch (Throwable t)
       {
         // A failed dump or commit is rolled back and logged. The cleanUp in the following finally
         // then runs in every case.
         ctx.getDBContext().rollback();
         t.printStackTrace();
		 Logger uncaughtException = Logger.getLogger("jsp.footer");
		 uncaughtException.error("Performance: rollback", t);
       }
       finally
       {
         ctx.getDBContext().cleanUp();
       }

       FuzaoThread.unregisterThread();
     }

      // A forward requested by the page logic is carried out only after rendering and cleanup, and
      // only if no earlier return skipped this point.
      if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
      {
          StringBuffer strQueryString = new StringBuffer("");
          HashMap hmJSPForwardParams  = ctx.getGUIContext().getJSPForwardParams();
          if (null != hmJSPForwardParams && hmJSPForwardParams.size() > 0)
          {
              int nCount = 0;
              for (Iterator iter = hmJSPForwardParams.entrySet().iterator(); iter.hasNext();)
              {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                String val = (String) entry.getValue();
                // The first entry is prefixed with "?" and the rest with "&". For example, entries
                // a=1 and b=2 give "?a=1&b=2", in the map's iteration order.
                if (nCount == 0)
                  strQueryString.append("?" + key + "=" + val + "");
                else
                  strQueryString.append("&" + key + "=" + val + "");
                nCount++;
              }
          }
          // The query string is turned into UTF-8 bytes, and those bytes are read back as
          // ISO8859-1 characters before being appended to the forward URL.
          String strForwardURL = ctx.getGUIContext().getJSPForwardURL() + new String(strQueryString.toString().getBytes("UTF-8"), "ISO8859-1");
          // The forward URL is cleared before forwarding so the next request in this session does
          // not forward again.
          ctx.getGUIContext().setJSPForwardURL(null);
          out.clear();
          pageContext.forward(strForwardURL);
          return;
      }
out.write("\n");
out.write("\n");
out.write("\n");

    } 
    catch (Throwable t) 
    {
	// Buffered output is cleared before handlePageException so a partial page does not come ahead
	// of the error output.
	if (out != null && out.getBufferSize() != 0)
	    out.clearBuffer();
	if (pageContext != null)
	    pageContext.handlePageException(t);
    } 
    finally 
    {
	    while (!_jspx_nested_filter_tags.empty()) {
	    	((Tag)_jspx_nested_filter_tags.pop()).release();
	    }
	// Hands the page context back to the factory. It is released even when an exception was
	// handled above.
	if (factory != null)
	    factory.releasePageContext(pageContext);
    }
  }
}
