/*
 * Serves the item workflow step screen as an HTML page. It gets or creates a per-session
 * AustinContext, sends users without a valid security context to the login page, and checks page
 * access. It then writes the head, the session-timeout scripts, a menu breadcrumb and a
 * stand-alone rendering widget that draws the body. Output goes through a buffered JspWriter, so
 * the page can still be cleared and forwarded. Timing is kept in the context's perf log in nested
 * Page, Header and Body sections, which are dumped and committed in a finally block before any
 * forward that the GUI context requested is carried out.
 */
package cynetra;

import com.ibm.ccd.element.common.SpecLoader;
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
import java.io.IOException;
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
 * Page that renders the item workflow step screen.
 */

public class item_workflow_step extends HttpJspBase {

  /**
   * Page id used for every lookup on this page: URL, title, access check, menu, activity log and
   * performance statistics.
   */
  static int subMenu = ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP;
  Logger logger = Logger.getLogger("jsp.renderer");

  /**
   * Runs once before the first request, guarded by _jspx_inited; it has no body, so the guard only
   * sets the flag.
   */
  public final void _jspx_init() throws JspException {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
          throws IOException, ServletException {

          JspFactory _jspxFactory = null;
          PageContext pageContext = null;
          HttpSession session = null;
          JspWriter out = null;
          // Tags pushed here would be released in the final finally block; nothing in this method
          // pushes onto it.
          Stack _jspx_beforeBodyFun_stack = new Stack();


    try {
      // Double-checked test: the unsynchronized read skips locking after the first request, and
      // the second read inside the lock stops two racing first requests from both running init.
      if (_jspx_inited == false) {
          synchronized (this) {
              if (_jspx_inited == false) {
                  _jspx_init();
                  _jspx_inited = true;
              }
          }
      }
      _jspxFactory = JspFactory.getDefaultFactory();
		  response.setContentType("text/html;charset=" + "ISO-8859-1");
      // Asks for a session and an 8192-character autoflush buffer; the forwards below call
      // out.clear(), which works only while this buffer has not been flushed.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("<!-- \n");
      out.write("-- Examplesoft Confidential\n");
      out.write("-- OCO Source Materials\n");
      out.write("-- 5724-I68.\n");
      out.write("-- (C) Copyright Examplesoft Ltd. 2000, 2004 - All Rights Reserved.\n");
      out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
      out.write("-- restricted by GSA ADP Schedule Contract with Examplesoft Ltd.\n");
      out.write("--> \n\n");
		out.write("\n");
		out.write("\n");
		out.write("\n");
		out.write("\n");
		out.write("\n");
		out.write("\n");
		out.write("\n");
		out.write("\n");
		out.write("\n\n");
      
        //
        // Disable browser cache for this page
        //
			response.setHeader("Pragma", "No-Cache");
			// Expires at epoch 0 makes the page stale at once; the setHeader call further down
			// replaces this Expires header with the string -1.
			response.setDateHeader("Expires", 0);
			response.setHeader("Cache-Control", "no-Cache");

		out.write("\n\n");
		out.write("\n\n");
		
			// Standard begin code
		out.write("\n");
		out.write("\n");
		out.write("\n");
		out.write("\n");
		out.write("\n");
		out.write("\n");
		out.write("\n");
		out.write("\n");
		out.write("\n");
			
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "-1");
			response.setHeader("Cache-Control", "no-cache");

		out.write("\n\n");
		out.write("\n\n");
			
			// Sets the content type again with the configured charset, which the meta tag in the
			// head repeats.
			response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
			
		out.write("\n");
      // Create generic javabean
  AustinContext ctx = null;
   
    // Locking on the session makes two concurrent first requests of one session share a single
    // context bean instead of each storing its own.
    synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){	
            
            try { 
		
		ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext"); 
	    } 
	    catch (ClassNotFoundException exc) {
		// A missing class is rethrown as InstantiationException; any other failure becomes a
		// ServletException. Both escape to the outer catch, which hands them to
		// handlePageException.
		throw new InstantiationException(exc.getMessage());
	    } catch (Exception exc) {
		throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
	    }
            
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);}
    }

		out.write("\n");

			FuzaoRequest r = new FuzaoRequest(request);
			String trigo_login = StringUtils.checkString(r.getParameter("trigo_login"), null);
			// A trigo_login parameter makes the request itself carry login data, so the context is
			// initialized from it before the validity check below.
			if (null != trigo_login) ctx.initializeContextFromRequest(r);

			// Check the security context for validity
			if(!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
				// Unauthorized access - forward to login page
				String rfu = null;
				// Only a login attempt or the secure invoker page remembers the current URI and
				// query as the return target; otherwise rfu stays null, which clears any earlier
				// forward URL.
				if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigo_login)
				{
					rfu = r.getRequestURI() + "?" + r.getQueryString();
				}
				ctx.getGUIContext().setJSPForwardURL(rfu);
	
		out.write("\n");
 // Clearing the buffer drops everything written so far so the forward can happen, and the return
 // skips all rendering and the finally blocks of the inner try.
 out.clear(); pageContext.forward( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + ""); return;
			}
 
			try {

			// Registers this page's URL with the current thread; it is unregistered in the inner
			// finally, and the login forward above returns before this point.
			FuzaoThread.registerJSP( ctx.getPageURL(subMenu) );

			// Reset perfLog for next page
			ctx.getPerfLog().reset();
			// Opens the outermost perf section; it is closed in the inner finally with the same
			// label, so the label must stay the same in both places.
			ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

			// Validate user can access page
      boolean authentic = true;
      
      // Grants access to the no-privilege and sign-out pages without a check; other pages need the
      // object action named by the page id plus __view.
      if((subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE)                ||
         (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT) )
      {
        authentic = true;
      } 
      else if(((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(
              ObjectActionInfo.getObjectActionId(
              ctx.getPageId(subMenu) + "__view")))
      {
        authentic = true;
      }
      else if(subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
      {
        authentic = true;
      }
      else if(subMenu == ResourceList.PAGE_OBJ_RENDERER)
      {
        authentic = true;
      }
      else if(subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
      {
        // With subMenu at its initial value, this branch grants access even when the __view check
        // above returns false.
        authentic = true;
      }
      else if(subMenu == ResourceList.PAGE_OBJ_SIGN_OUT)
      {
        authentic = true;
      }
      else
      {
        authentic = false;
      }
      // A page flagged as Austin-only is denied to any context where isAustin is false, even when
      // the check above granted access.
      boolean austinOnlyDenied = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
      /*
       * Help pages are never marked invalid
       */
      if((!authentic || austinOnlyDenied) && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
      {
        // Marking the context invalid does not stop rendering; the body section later prints a
        // warning instead of the widget and sets the flag back to true.
        ctx.setValid(false);
      }
			
			ctx.getGUIContext().setCurrentSubMenu (subMenu);
			int companyId = ctx.getCompanyId();
		

		out.write("\n\n");
		out.write("\n");
		out.write("\n");
		out.write("<!-- \n");
		out.write("-- Examplesoft Confidential\n");
		out.write("-- OCO Source Materials\n");
		out.write("-- 5724-I68.\n");
		out.write("-- (C) Copyright Examplesoft Ltd. 2000, 2004 - All Rights Reserved.\n");
		out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
		out.write("-- restricted by GSA ADP Schedule Contract with Examplesoft Ltd.\n");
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
		out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by asmith, 2004-07-19 -->\n\n");
		out.write("\n");
		out.write("\n");
								// Empty unless GB18030_enabled is on; the value is written into
								// the popup's td tag in the show script below, setting a GB18030
								// font family.
								String tcFlag ="";
								if(Configuration.getValue("GB18030_enabled","off").equals("on"))
								{
									tcFlag ="style=\"font-family:宋体-18030\"" ;
								}
								
		out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
		out.write("\n");
		out.write("<script language=\"JavaScript\">\n");
		out.write("    var pagectx = new Object();\n");
		out.write("    // i18n_begin by bjones, 2004-07-12\n");
		out.write("    var oPopup = window.createPopup();\n");
		out.write("function show(obj)\n");
		out.write("{   \n");
		out.write("    \n");
		out.write("    var display='<table><tr><td nowrap ");
        out.print(tcFlag);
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
		// Showing the popup at width 0 lets the browser lay out the text, so scrollWidth gives the
		// width needed for the visible popup shown next.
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
		out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

			// Starts the server-side timer now; it is stopped in the footer, so the server figure
			// covers header and body rendering but not the login check above.
			AustinTimer tim = new AustinTimer();

			// Override the locale from the request parameter (lang_country_variant)
			if (null != r.getParameter("locale"))
			{
				String localeParam = r.getParameter("locale");
				String Country = "";
				String Lang = "";
				String Variant = "";
				// Splits lang_country_variant on underscores: de_DE_EURO gives de, DE and EURO, fr
				// gives fr with empty country and variant, and an empty parameter gives an
				// all-empty Locale.
				StringTokenizer st = new StringTokenizer( localeParam,  "_" );
				if( st.hasMoreTokens()) {
					Lang = st.nextToken();
					if( st.hasMoreTokens()) {
						Country = st.nextToken();
						if( st.hasMoreTokens()) {
							Variant = st.nextToken();
						}
					}
				}
				ctx.getLocaleContext().setLocale(new Locale( Lang,  Country,  Variant ));
			}
		
			// Log user activity if enabled for this user
			if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1)
			{
				int userId = ((IUserData) ctx.getSecurityContext()).getUserId();
				// Austin users are logged against the context's current company id; other users
				// against the company stored in their security data.
				int tmpCompanyId = (ctx.isAustin()) ? companyId : ((IUserData) ctx.getSecurityContext()).getCompanyId();
				GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, tmpCompanyId, subMenu, new Date()));
			}
		
			// Set the current page
			ctx.getLocalContext().setPage(subMenu);
		
			// Header section; it ends just before the body section begins, after the breadcrumb
			// and bookmark scripts.
			ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));	

			// Rebuild the look if one is requested
			if (null != r.getParameter("display_look"))
			{
				ctx.getGUIContext().buildLook(r.getParameter("display_look"));
			}
	

		out.write("\n\n<html ");
	
			// Bidirectional locales get a right-to-left document direction on the html element.
			if(LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
		out.write(" dir=\"RTL\" ");
			}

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
        out.print(UtilBean.getHeadFont());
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
		out.write("\n\n");
		out.write("\n\n");
        out.print( ctx.getGUIContext().getLook().getStyleSheet() );
		out.write("\n\n");
        out.print( UtilBean.getAppFont(ctx) );
		out.write("\n\n");
				// Falls back to 1800 seconds; interval is a sixth of it, so with 1800 the prompt
				// fires at 1000*(1800-300) = 1500000 ms and the message is passed 300/60 = 5.
				int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
				int interval = max_inactive_interval/6;
		out.write("\n<script language=\"JavaScript\">\n\n");
		out.write("\n");
		out.write("    setLastPostTime();\n");
		out.write("    function resetTrigoSessionIE4()\n");
		out.write("    {\n");
		out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
		// The prompt appears only once the time since the last post reaches the threshold;
		// otherwise the timer is re-armed for the remaining time, threshold minus
		// timeSinceLastPost.
		out.write("        if (timeSinceLastPost >= ");
        out.print(1000 * (max_inactive_interval - interval));
		out.write(")\n");
		out.write("        {\n");
		out.write("            if (window.confirm(\"");
        out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { interval/60 + "" }));
		out.write("\"))\n");
		out.write("            {\n");
		out.write("                var f = document.reset_session_form;\n");
		out.write("                f.submit();\n");
		out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print(1000* (max_inactive_interval - interval));
		out.write(");\n");
		out.write("            }\n");
		out.write("        }\n");
		out.write("        else\n");
		out.write("        {\n");
		out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print(1000* (max_inactive_interval - interval));
		out.write("-timeSinceLastPost);\n");
		out.write("        }\n");
		out.write("    }\n");
		out.write("\n");
		// Browsers without the IE4 flag get a small popup window that writes its own form and
		// confirm script; submitting the form to /blank.jsp and re-arming the opener's timer keep
		// the session alive.
		out.write("    function resetTrigoSessionPopup(a) {\n");
		out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
		out.write("        if (timeSinceLastPost >= ");
        out.print(1000 * (max_inactive_interval - interval));
		out.write(")\n");
		out.write("        {\n");
		out.write("            h = 100;\n");
		out.write("            w = 100;\n");
		out.write("            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n");
		out.write("            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n");
		out.write("            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n");
		out.write("                \n");
		out.write("            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n");
		out.write("            reset_session_window.document.writeln('<html><body>');\n");
		out.write("            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n");
		out.write("            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n");
		out.write("            reset_session_window.document.writeln('    if (window.confirm(\"");
        out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { interval/60 + "" }));
		out.write("\"))');\n");
		out.write("            reset_session_window.document.writeln('    {');\n");
		out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
		out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print(1000* (max_inactive_interval - interval));
		out.write(");');\n");
		out.write("            reset_session_window.document.writeln('    }');\n");
		out.write("            reset_session_window.document.writeln('<\\/script>');\n");
		out.write("            reset_session_window.document.writeln('</body></html>');\n");
		out.write("            reset_session_window.close();\n");
		out.write("        }\n");
		out.write("        else\n");
		out.write("        {\n");
		out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print(1000* (max_inactive_interval - interval));
		out.write("-timeSinceLastPost);\n");
		out.write("        }\n");
		out.write("    }\n");
		out.write("\n");
		out.write("    if (IE4)\n");
		out.write("    {\n");
		// The IE4 path posts the reset form into a hidden zero-size iframe, so the keep-alive
		// request does not replace the current page.
		out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
		out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
		out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
		out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print(1000* (max_inactive_interval - interval));
		out.write(");\n");
		out.write("    }\n");
		out.write("    else\n");
		out.write("    {\n");
		out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print(1000* (max_inactive_interval - interval));
		out.write(");\n");
		out.write("    }\n");
		out.write("</script>\n");
		out.write("\n");
		out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n");
		out.write("\n");
        out.print(UtilBean.getToolbarPos(ctx));
		out.write("\n\n");
		out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n");
		out.write("\n");
		out.write("<style type=\"text/css\">\n");
		out.write(".coolButton\t{width: 20; height: 20; margin: 1px;}\n");
		out.write("</style>\n");
		out.write("\n");
		out.write("</head>\n");
		out.write("\n");
    final String strInitJs = "onload='doInitialStuff();'";
    
		out.write("<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" ");
 out.print(strInitJs);
		out.write(">\n");
		                                                                                                                             
			// The condition is constant, so the breadcrumb, bookmark script and hidden page fields
			// are always written.
			if (true)
			{
				String text = "";

		// Build the breadcrumb path of the active page
		StringBuffer fullPath = new StringBuffer();
		StringBuffer pathElements = new StringBuffer();

		int menuId = subMenu;
		TopMenu2 menu = ctx.getMenu(menuId);
	
		// The separator images between breadcrumb entries come from the colour scheme named by the
		// current page's menu.
		IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());

		fullPath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
		pathElements.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
				
		pathElements.append("<b><font color='#111111'>");
		pathElements.append(menu.getMainPageName(ctx));
		pathElements.append("</font></b></td>");

		// Builds the path from right to left: each pass puts the parent link and a separator
		// before the text built so far. For page C under B under root A, the result is A,
		// separator, B, separator, C.
		while (null != menu.getParentMenu())
		{
			menu = menu.getParentMenu();
			// The root menu shows its own name; intermediate menus show their main page name,
			// linked to that main page in rightframe.
			String name = (null == menu.getParentMenu()) ? menu.getName() : menu.getMainPageName(ctx);

			text = pathElements.toString();
			pathElements = new StringBuffer();
	
			pathElements.append( "<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='"
                                   + ctx.getPageURL(menu.getMainPageId()) + "'>"
				                   + "<b><font color='#111111'>"
				                   + name
				                   + "</font></b></a></td>");
			pathElements.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");       
			pathElements.append(text);
		}
	
		fullPath.append(pathElements);
		fullPath.append("</tr></table>");

	
		out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n");
		out.write("<script language='JavaScript'>\n");
		out.write("\n");
		out.write("var page_bookmark_mylinks_extra = '';\n");
		out.write("var page_bookmark_mylinks_title = '';\n");
		out.write("var page_bookmark_mylinks_submenu_id = '';\n");
 
				// Pages flagged for adding write a script that walks three nested frames from the
				// top window. If the left frame has a LastVisitedModule instance, the script adds
				// a link for this page with its JavaScript-escaped title.
				if (ctx.getPageAddFlag(subMenu))
				{
					// Register the page with the last visited links module
					String pageObjTitle = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\"><td onMouseOver=this.style.backgroundColor=\"e4e4e4\" " +
											   "onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>";

					out.write( "\n"
						+ "   page_bookmark_mylinks_submenu_id = '" + ctx.getPageId(subMenu) + "';\n"
						+ "   var trigoframe = top.frames[0];\n"
						+ "    if (trigoframe != null)\n"
						+ "    {\n"
						+ "        var contentframe = trigoframe.frames[0];\n"
						+ "        if (contentframe != null)\n"
						+ "        {\n"
						+ "           var leftfrm = contentframe.frames[0];\n"
						+ "           if (leftfrm != null\n"
						+ "               && leftfrm.LastVisitedModule != null\n"
						+ "               && leftfrm.LastVisitedModule.instance != null)\n"
						+ "           {\n"
						+ "               leftfrm.LastVisitedModule.instance.addLink('" + subMenu
						+ "', '" + StringUtils.escapeForJS(pageObjTitle) + "');\n"
						+ "           }\n"
						+ "        }\n"
						+ "    }\n");
				}
			  
		out.write("\n\n");
		out.write("if (window.parent)\n");
		out.write("{\n");
		out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
		out.write("    {\n");
		// The breadcrumb table is not shown in this document; it goes into the parent window's
		// path_of_active_page element, if that element exists.
		out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \""); 
                out.print(fullPath.toString()); 
		out.write("\";\n");
		out.write("    }\n");
		out.write("}\n");
		out.write("\n");
		out.write("</script>\n");
		out.write("\n");
 
				// Hidden fields expose both the numeric page id and the string page id to client
				// scripts.
				out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
				out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");
			}
				
			ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));	
			ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));	
      
      if (!ctx.isValid())
      {
        // Pages that failed the access check show only this warning. Resetting the flag afterwards
        // keeps the denial from carrying over to the next page that uses the same session context.
        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
        out.println("You do not have privilege to access this page.<br>");
        out.println(ctx.getGUIContext().getLook().endParagraph());
        ctx.setValid(true);
      }
      else
      {

		out.write("\n\n");
		out.write("<script>\n");
		out.write("function smartrenderer()\n");
		out.write("{\n");
		// Messages are escaped for JavaScript before they are placed inside the double-quoted
		// string literals of the SMARTRENDERER object.
		out.write("  this.SYNC_FAIL_JS = \""); 
                out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
		out.write("\";\n");
		out.write("  this.ITEM_MODIFIED_JS = \""); 
                out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
		out.write("\";\n");
		out.write("  return this;\n");
		out.write("}\n");
		out.write("\n");
		out.write("var  SMARTRENDERER = smartrenderer();\n");
		out.write("</script>\n");
		out.write("\n\n\n");
		out.write("\n");
		
					{
						// Alternate between two widget ids across requests
						String toWidgetSeqKey = "item_workflow_step_top_widget_seq";
					    // The counter is read from the session (default 0) and stored as (n+1)%2.
					    // Successive requests therefore use ITEMWFL0, then ITEMWFL1, then ITEMWFL0
					    // again, unless a name parameter supplies the widget id.
					    int topWidgetSeq = StringUtils.checkInt((String) ctx.getSessionContext().getFromSession(toWidgetSeqKey), 0);
					    ctx.getSessionContext().saveIntoSession(toWidgetSeqKey, (topWidgetSeq + 1) % 2 + "");
					    SpecLoader.preFetchCachedSpecCurrentVersionIds(ctx);
					    
					    String sdrId = "ITEMWFL" + topWidgetSeq;
						String rendererContextId = "content/ItemWorkflowStepScreen";
						String itemWorkflowStepId = StringUtils.checkString(r.getParameter("name"), sdrId);
					    // The chosen id, whether from the name parameter or the alternating
					    // default, is joined with a slash before it is used as the widget path.
					    itemWorkflowStepId = StringUtils.concatPath("/", itemWorkflowStepId);
					    
					    IStandAloneWidget abstractSdr = ctx.getRenderingMgr().getNewStandAloneWidget(r, rendererContextId, itemWorkflowStepId, subMenu);
					    abstractSdr.getRenderer().setDebug(false);
						// Plugging the widget writes the screen body straight into this page's
						// buffered output at this point.
						abstractSdr.plug(r, out);
		
					}
		
		out.write("\n");
		out.write("\n");
		out.write("\n");
		out.write("\n");
		out.write("\n\n");
		out.write("\n");
		out.write("<!-- start footer -->\n");
		out.write("\n");
    } 
 
			ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));	
			
			// Calculate client and server processing time
			out.write("\n\n");
			out.write("<script>\n");
			// initialTime was set by an inline script at the top of the page, so the client figure
			// is the browser time from that script to this one.
			out.write("if (null != initialTime)\n");
			out.write("{\n");
			out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
			out.write("}\n");
			try 
			{
				// Timing errors are printed and ignored, so a failure here does not send the page
				// to the error handler.
				tim.stop();
				out.println("sPerformance += \"[Server (ms): " + tim.getDiff() + "]\";");

				// Records the server time for this page id in the shared performance statistics.
				AustinPerformance.update( subMenu, tim.getDiff() );
			} catch (Throwable t)
			{
				t.printStackTrace();	
			}
			
			out.write("\n");
			out.write("// alert(sPerformance);\n");
			out.write("</script>\n");
			
			out.write("\n");
			// The look supplies the bottom row markup for this page after the timing script.
			out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));

			out.write("       \n");
			out.write("\n");
			out.write("</body>\n");
			out.write("</html>\n");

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
 
            } catch(Throwable t) 
			{
                // The default error output is a script that sends the top window to the static
                // error page.
                String ex = "<script language=\"JavaScript\">\n"
                          + "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
						  + "</script>\n";
                try
				{
					if (!(t instanceof AustinException)) {
						Logger.getLogger("jsp.footer").error("Not an AustinException", t);
					}
					
					// When exception_visible is true and the context is Austin, the stack trace is
					// shown instead of the error redirect.
					if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
					{
	                    CharArrayWriter cw = new CharArrayWriter(1000);
                        PrintWriter pw = new PrintWriter(cw);
                        t.printStackTrace(pw);
						ex = UtilBean.showError(ctx, cw.toString());
						pw.close();
					}
                } catch(Throwable th) {}
				finally
				{
					out.println(ex);
				}
            } finally
            {
                try
                {
                    // Cleans up database work left by rendering before the perf log is written in
                    // a transaction of its own.
                    ctx.getDBContext().cleanUp();

					// Closes the outermost Page section; it must end before dump so the dumped log
					// includes the whole page.
					ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));	

                    ctx.getDBContext().useTransaction();
                    ctx.getPerfLog().dump();
                    ctx.getDBContext().commit();
                } catch (Throwable t) 
                {
                    // If ending, dumping or committing fails, the transaction is rolled back and
                    // the failure is logged; the page output is not changed.
                    ctx.getDBContext().rollback();
                    t.printStackTrace();
					Logger.getLogger("jsp.footer").error("Performance: rollback", t);
                } finally
                {
                    // Runs cleanUp again whether the commit succeeded or the rollback ran.
                    ctx.getDBContext().cleanUp();
                }
				// Runs on every path that reached the inner try, including errors, pairing the
				// registerJSP call above.
				FuzaoThread.unregisterThread();
            }

          // Forward once all DB matters are dealt with
		// Redirect to page if necessary
		if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
		{
			StringBuffer sbQueryParams = new StringBuffer("");
			HashMap hsp = ctx.getGUIContext().getJSPForwardParams();	
			if (null != hsp && hsp.size() > 0)
			{
				int i = 0;
				Set entries = hsp.entrySet();
				Iterator iter = entries.iterator();
				while( iter.hasNext() )
				{
					Map.Entry entry = (Map.Entry)iter.next();
					String key = (String) entry.getKey();
					String val = (String) entry.getValue();
					// The first parameter starts the query with a question mark and each later one
					// uses an ampersand; HashMap iteration order decides the parameter order.
					if (i == 0)
					{
						sbQueryParams.append("?" + key  + "=" + val + "");
					}
					else
					{
						sbQueryParams.append("&" + key  + "=" + val + "");
					}
	
					i++;
				} 
			}

			// Each character is re-encoded to its UTF-8 bytes and each byte is read back as one
			// ISO-8859-1 char, so é becomes two chars; ASCII parameters are unchanged.
			String realRequestBackQueryParams = new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL()).append(new String( sbQueryParams.toString().getBytes("UTF-8"), "ISO8859-1" )).toString();		

			// The stored URL is cleared first so the next request on this context does not forward
			// again.
			ctx.getGUIContext().setJSPForwardURL(null);
 
			// The buffer still holds this page's output and must be emptied for the forward to
			// succeed.
			out.clear();
 
			pageContext.forward( realRequestBackQueryParams );

			return; 
		}

		out.write("\n");
		out.write("\n");
		out.write("\n");

    } catch (Throwable t) {
       // The buffer is discarded only when one exists; an unbuffered writer may already have sent
       // part of the page.
       if (out != null && out.getBufferSize() != 0)
         out.clearBuffer();
       if (pageContext != null) pageContext.handlePageException(t);
  } finally {
      // Releases any tag handlers on the stack before the page context is returned to the factory.
      while (!_jspx_beforeBodyFun_stack.empty()) {
          Tag _jspx_th = (Tag) _jspx_beforeBodyFun_stack.pop();
          _jspx_th.release();
      }

      // The factory is null only if the failure happened before it was obtained, in which case
      // there is no page context to release.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
}
/**
 * Static, so it is shared by all instances of this class; it is set once after _jspx_init runs.
 */
private static boolean _jspx_inited = false;
}
