/*
 * Serves an HTML page that passes the request to UploadHandler and reports whether a file was
 * placed in the document store. The page is wrapped in the shared header, session-timeout script,
 * menu breadcrumb and timing footer. Control runs in this order: set up the page context and the
 * session-scoped AustinContext, send unauthenticated users to the login page, check view access
 * for subMenu, write the header, then the body (a warning or the upload result), then the footer.
 * A finally block cleans up the database context, dumps the perf log and commits, and unregisters
 * the thread. After that, a pending GUI forward URL sends the request on with its parameters.
 */
package dalvetix;

import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.screen.UploadHandler;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspException;

public class fetch_process_push_www extends HttpJspBase
    {


  /**
   * Page constant for this screen; it keys the page URL, title, access check, activity log, perf
   * labels and the in-memory timing statistics.
   */
  static int subMenu = ResourceList.PAGE_OBJ_FETCH_PROCESS_PUSH_WWW;

  
 
  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/connectivity/jsp/fetch_process_push_www.jsp#1 $";
 
 
  static final String cvsTagName = "$Name:  $";
 
  public fetch_process_push_www( ) {
  }
  /**
   * Static, so it is shared by every instance; the first request flips it after running
   * _jspx_init.
   */
  private static boolean _jspx_inited = false;
  /**
   * Has no body; it is only run once, guarded by _jspx_inited.
   */
  public final void _jspx_init() throws JspException {
  }
  /**
   * Null passes through as null. Otherwise &, <, >, " and ' are replaced with entities; for
   * example, a<b becomes a&lt;b.
   */
  private static String escapeHtml(String s) {
    if (s == null) {
      return null;
    }
    // Sized to the input; the buffer grows when entities lengthen the text, e.g. Tom's becomes
    // Tom&#39;s (five characters longer).
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
  /**
   * Writes the whole page into the buffered JspWriter; the outer catch and finally handle any
   * Throwable and release the page context.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;


    try {
      // Checked again inside synchronized(this) so two first requests cannot both run _jspx_init.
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
      // Arguments mean: no error page URL, a session is required, an 8192-character buffer, and
      // autoflush on; the buffer is what lets out.clear() and forward work later.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();


      out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Ltd.\n--> \n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n");
    out.write("\n");
    out.write("\n\n\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
 

    // The three headers ask browsers and proxies not to cache the page, so each visit is served
    // fresh.
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");

    out.write("\n\n");
    out.write("\n\n");
 

   // Replaces the ISO-8859-1 content type set earlier with the configured charset.
   response.setContentType("text/html; charset="+Const.CHARSET_VALUE);

    out.write("\n");
        AustinContext ctx = null;
        boolean _jspx_th__jspx_sync2parameter1 = false;
        // Locking on the session makes sure only one concurrent request creates the context; the
        // rest read the stored bean. The context then lives for the whole session, so flags such
        // as valid and the forward URL carry across requests.
        synchronized (session) {
          ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
          if (ctx == null){
            _jspx_th__jspx_sync2parameter1 = true;
            try {
              ctx = (common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
            } catch (ClassNotFoundException exc) {
              // Either failure propagates to the outer catch, which hands it to
              // pageContext.handlePageException.
              throw new InstantiationException(exc.getMessage());
            } catch (Exception exc) {
              throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
            }
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
          }
        }
      out.write("\n");
 
                        FuzaoRequest fuzao_request = new FuzaoRequest(request);
                        // A trigo_login parameter makes the context initialize itself from this
                        // request before the authentication check; when checkString yields null
                        // the step is skipped.
                        String LoginTokenString =  
                            StringUtils.checkString(fuzao_request.getParameter("trigo_login"), null);
                        if( null != LoginTokenString ) {
                            ctx.initializeContextFromRequest(fuzao_request);
                        }
                        ISecurityAuthenticationHandler auth = (ISecurityAuthenticationHandler) ctx.getSecurityContext();
                        boolean auth_ok = ((ISecurityAuthenticationHandler)auth).isValid();
                        if (!auth_ok) {
                            // A return URL is kept only for the secure-invoker page or when a
                            // login token was sent. For example, /p.jsp with query trigo_login=x
                            // yields /p.jsp?trigo_login=x; otherwise null is stored, clearing any
                            // earlier target.
                            String ReturnUrl = (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || (null != LoginTokenString)) ? 
                                new StringBuffer()
                                    .append(fuzao_request.getRequestURI())
                                    .append("?")
                                    .append(fuzao_request.getQueryString())
                                    .toString(): 
                                null;
                            ctx.getGUIContext().setJSPForwardURL(ReturnUrl);
                    
    out.write("\n");
 
                    // Clears what has been buffered so far, since a forward needs an uncommitted
                    // response; the 8192 buffer still holds everything written up to here.
                    out.clear();
                    // -  redirect to the login page as page is not authenticated

                    pageContext.forward("" +
                                        Tools
                                            .getURL(ctx, 
                                                    ResourceList.PAGE_OBJ_ENTER_LOGIN) +
                                        "");
                    // Leaves before the inner try, so none of its DB cleanup or thread unregister
                    // runs; only the outer finally releases the page context.
                    return;
                }
   
	// Everything from thread registration to the footer runs under this try; its finally always
	// cleans the DB context and unregisters the thread.
	try {

            // -  register this JSP with the thread monitor

            FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
	    
            // -  reset the performance logger before the access check

            ctx.getPerfLog().reset();

            ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

	    
            // -  check for access to this page

			boolean restricted_user = true;			
            // Short-circuit order means hasAccess is only consulted for pages other than
            // no-privilege and sign-out. The action id is the page id plus "__view", e.g. page id
            // ABC checks ABC__view.
            if (subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE ||
                subMenu == ResourceList.PAGE_OBJ_SIGN_OUT ||

                ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(
                    common.security.ObjectActionInfo.getObjectActionId(
                        new StringBuffer()
                            .append(ctx.getPageId(subMenu))
                            .append("__view")
                            .toString())) ||
                            
				
				subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY ||
				
				
				
				subMenu == ResourceList.PAGE_OBJ_RENDERER || 
				
				
				subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP ||
				
				subMenu == ResourceList.PAGE_OBJ_SIGN_OUT ) {

				
				restricted_user = false;
            }

			

            // -  the page is invalid for a restricted user, or for a non-Austin

			// -  user on an Austin-only page; help pages stay valid

			
			if (  (restricted_user || (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin()))
                  && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
                ctx.setValid(false);
            }
           
            ctx.getGUIContext().setCurrentSubMenu(subMenu);
            // Used as the logged company when the user is Austin; other users are logged under
            // their own company.
            int company_id = ctx.getCompanyId(); 

    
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
    out.write("\n\n<!-- i18n_begin by tvance, 2004-07-19 -->\n");
    out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by tvance, 2004-07-19 -->\n\n");
    out.write("\n");
    out.write("\n");

	String strOverrideFontStyle = "";
    // With GB18030_enabled set to on, the popup cell in the script below gets an override font
    // style.
    if(common.util.Configuration.getValue("GB18030_enabled", "off").equals("on"))
    	strOverrideFontStyle = "style=\"font-family:宋体-18030\"";

    out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");

    out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by rmoss, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
    out.print(strOverrideFontStyle);
    out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

 
	// Started before the header is written and stopped in the footer, so the server time covers
	// header and body.
	AustinTimer timer = new AustinTimer();
	
	// The locale parameter is split on underscores: "fr_CA_X" gives language fr, country CA,
	// variant X, and "de" gives ("de","",""). StringTokenizer skips empty tokens, so "en__US"
	// makes US the country.
	if( null != fuzao_request.getParameter("locale")) {
		String locale = fuzao_request.getParameter("locale");
		String locale_language = "", locale_country = "", locale_variant = "";
		StringTokenizer local_st = new StringTokenizer(locale, "_");
		if(local_st.hasMoreTokens()) {
			locale_language = local_st.nextToken();
			if(local_st.hasMoreTokens()) {
				locale_country = local_st.nextToken();
				if(local_st.hasMoreTokens())
					locale_variant = local_st.nextToken();
			}
		}
		ctx.getLocaleContext().setLocale(new Locale(locale_language, locale_country, locale_variant));
	}

	// Only bit 0 of the log flag matters: a flag of 3 logs the visit, 2 does not.
	if ((((IUserData) ctx.getSecurityContext()).getLogFlag() & 1) == 1 ) {
		GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(((IUserData) ctx.getSecurityContext()).getUserId(), ((ctx.isAustin())?company_id:((IUserData) ctx.getSecurityContext()).getCompanyId()), subMenu, new Date()));
	}
	
	ctx.getLocalContext().setPage(subMenu);

	// Ends right after the hidden page inputs, so this section times the header output alone.
	ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

    // A display_look parameter rebuilds the look before the style sheet and paragraph helpers
    // below use it.
    if (null != fuzao_request.getParameter("display_look")) {
        ctx.getGUIContext().buildLook(fuzao_request.getParameter("display_look"));
    }

	

    out.write("\n\n<html ");
 
    // For bidirectional locales the html element gets dir="RTL".
    if (common.util.LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
        out.write(" dir=\"RTL\" ");
    }
 
    out.write(">\n<head>\n<title>");
    out.print(common.menu.Tools.displayTitle(ctx, subMenu));
    out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
    out.print(Const.CHARSET_VALUE);
    out.write("\">\n\n");
    out.print(common.jspTools.UtilBean.getHeadFont());
    out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
    out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
    out.write("\n\n");
 
out.print(ctx.getGUIContext().getLook().getStyleSheet());

    out.write("\n\n");
 
                out.print(common.jspTools.UtilBean.getAppFont(ctx));

    out.write("\n\n");
 

// -  the session reset prompt is shown one sixth of the timeout before it expires
int tempTimeoutValue = StringUtils.checkInt(common.util.Configuration.getValue("max_inactive_interval"), 1800);
// The prompt fires one sixth of the timeout before expiry. With the default 1800 s, the buffer is
// 300, the script waits (1800-300)*1000 = 1,500,000 ms, and the message shows 300/60 = 5 minutes.
// Integer division matters: 100 s gives buffer 16, 84,000 ms, and 0 minutes.
int tempTimeoutValueBuffer = tempTimeoutValue/6;

    // IE4 browsers resubmit a hidden-iframe form; others open a small popup that submits its own
    // form. Both reschedule themselves. If a post happened recently, the next check waits only the
    // remaining threshold minus the time since the last post.
    out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print((tempTimeoutValue - tempTimeoutValueBuffer)*1000);
    out.write(")\n        {\n            if (window.confirm(\"");
    out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT ,new Object[] {(tempTimeoutValueBuffer/60)+""}));
    out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print((tempTimeoutValue - tempTimeoutValueBuffer)*1000);
    out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print((tempTimeoutValue - tempTimeoutValueBuffer)*1000);
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print((tempTimeoutValue - tempTimeoutValueBuffer)*1000);
    out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
    out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT ,new Object[] {(tempTimeoutValueBuffer/60)+""}));
    out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print((tempTimeoutValue - tempTimeoutValueBuffer)*1000);
    out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print((tempTimeoutValue - tempTimeoutValueBuffer)*1000);
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print((tempTimeoutValue - tempTimeoutValueBuffer)*1000);
    out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print((tempTimeoutValue - tempTimeoutValueBuffer)*1000);
    out.write(");\n    }\n</script>\n\n");
    out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
    out.print(common.jspTools.UtilBean.getToolbarPos(ctx));
    out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
 
        // -  build the menu path of the active page, from the top menu down
        StringBuffer path_of_active_page = new StringBuffer();
        // The breadcrumb is built from the current menu outward. Each parent's cell plus a
        // separator is prepended by swapping buffers. For menus A > B > C: first "C", then
        // "B|sep|C", then "A|sep|B|sep|C".
        StringBuffer tempHierMenuStr = new StringBuffer();
        TopMenu2 tmpTopMenu = ctx.getMenu(subMenu);
        // The separator image comes from the current menu's color scheme and is used for every
        // level of the path.
        IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(tmpTopMenu.getColorSchemeName());
        path_of_active_page.append("<table cellspacing=0 cellpadding=1 border=0>");
        path_of_active_page.append(" <tr> ");
        tempHierMenuStr.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
        tempHierMenuStr.append("<b><font color='#111111'>");
        // The current page's cell is plain bold text at 100% width, not a link.
        tempHierMenuStr.append(tmpTopMenu.getMainPageName(ctx));
        tempHierMenuStr.append("</font></b></td>");	
        while(tmpTopMenu.getParentMenu() != null) {
            tmpTopMenu = tmpTopMenu.getParentMenu();
            // The top-level menu shows its own name; intermediate menus show their main page name.
            String mainPageNameStr = ( null == tmpTopMenu.getParentMenu() ? 
                                       tmpTopMenu.getName() : tmpTopMenu.getMainPageName(ctx));
            // Holding the old buffer and appending it after the new cell is what puts the parent
            // in front.
            StringBuffer tempSb = tempHierMenuStr;
            tempHierMenuStr = new StringBuffer();
            tempHierMenuStr.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
            tempHierMenuStr.append(ctx.getPageURL(tmpTopMenu.getMainPageId()));
            tempHierMenuStr.append("'><b><font color='#111111'>");
            tempHierMenuStr.append(mainPageNameStr);
            tempHierMenuStr.append("</font></b></a></td>");	

            tempHierMenuStr.append(new StringBuffer().append("<td valign='middle'>").append(colorScheme.getSeparatorImgTag(ctx)).append("</td>").toString());
            tempHierMenuStr.append(tempSb);
        }
        path_of_active_page.append(tempHierMenuStr);
        path_of_active_page.append("</tr></table>" );
        
    out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

    // bookmark link for this page
    if(ctx.getPageAddFlag(subMenu)) {
        String strBookmark = 
            new StringBuffer()
                .append("<a class=popupMenu target=rightframe href=\"")
                .append(ctx.getPageURL(subMenu))
                .append("\">")
                .append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">")
                .append(ctx.getPageTitle(subMenu))
                .append("</td></a>")
                .toString();

    
    out.write("\n   page_bookmark_mylinks_submenu_id = '");
    out.print(ctx.getPageId(subMenu));
    out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
    out.print(subMenu);
    out.write("', '");
    out.print(StringUtils.escapeForJS(strBookmark));
    out.write("');\n           }\n        }\n    }\n");
    }

    // Pushes the breadcrumb into the parent window's path_of_active_page element when it is
    // present.
    out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
    out.print(path_of_active_page.toString());
    out.write("\";\n    }\n}\n\n</script>\n\n");
 // Exposes both the numeric page id and the string page id to the page.
 out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
 out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");
	
    	 
	ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

	ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
	// Set false by the access check above; after the warning it is reset to true so the next page
	// on this session-scoped context starts valid.
	if (!ctx.isValid()) {

		out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1) );

		out.println("You do not have privilege to access this page." + "<br>");

		out.println(ctx.getGUIContext().getLook().endParagraph());

		ctx.setValid(true);	
	} else {


    // SMARTRENDERER carries localized sync-failure and item-modified messages, escaped for
    // JavaScript string literals.
    out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
    out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
    out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
out.write("\n\n\n");

           UploadHandler uhandle;
		   StringUtils.checkString(fuzao_request.getParameter("doit"), "-1");
		   boolean     uploadflag = false;
           String   displayName="";


             
           // processRequest reads the request and returns true when the file was stored. After it,
           // back_links, docStorePath and the display file name are read from the handler.
           uhandle = new UploadHandler(ctx);


		   uploadflag = uhandle.processRequest(fuzao_request);	   
           BackLink ctxBackLink = new BackLink(uhandle.back_links);
		   // HTML-escaped because the name is placed in the paragraph title and in the success
		   // message.
		   displayName = escapeHtml(uhandle.getDisplayFileName());	
			if( uploadflag ) {
           
           
              // -  file was uploaded successfuly placed in docstore
                  String messageFilePath = URLEncoder.encode( uhandle.docStorePath );
                  String fileStorePage = "";
                  
                  
                  
                  // Only the opening anchor tag is built; it is passed as the second argument of
                  // the placed-in-docstore message.
                  fileStorePage = "<a href='"+ctx.getPageURL(ResourceList.PAGE_OBJ_ADM_BROWSE_DOCSTORE)+"?docstore_selected_path="+messageFilePath+"'>";

                  
                  
                  
			    
    out.write("\n\n");

   out.print(ctx.getGUIContext().getLook().startParagraph(subMenu, displayName, -1));

    out.write("\n\n");
    out.print(ctx.getMessage(ResourceList.FILE_INFO_FILE_PLACED_IN_DOCUMENT_STORE, new Object[]{displayName,fileStorePage}).toString());
    out.write("\n");
    out.print(ctx.getGUIContext().getLook().endParagraph());
    out.write("\n\n");

		} else {
		
 // On a false result, the generic upload-problem error is shown instead.
 out.println(common.jspTools.UtilBean.showError(ctx, ctx.getMessage(ResourceList.FILE_ERROR_PROBLEM_WITH_FILE_UPLOAD).toString())); 	

		}

    out.write("\n\n");
    // The back-link table is written after both the success and the failure output.
    out.print(ctxBackLink.displayBackTable(ctx));
    out.write("\n\n");
out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n\n\n<!-- start footer -->\n\n");

}

		// Closes the body section opened before the validity check, whichever branch ran.
		ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

	

    // initialTime comes from the header scripts, so the client figure is the browser time from
    // header parse to footer.
    out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

// Any failure in stopping the timer or updating the statistics is only printed, so the rest of the
// footer is still written. AustinPerformance.update records the server milliseconds under this
// page's subMenu.
try {
    timer.stop();
	out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
    // -  update the statistics in the memory
	com.ibm.ccd.perf.common.AustinPerformance.update(subMenu, timer.getDiff());
}
catch (Throwable t) {
    t.printStackTrace();
}

    out.write("\n// alert(sPerformance);\n</script>\n\n");
    // The look writes the bottom row for this page before the closing tags.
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

		} catch (Throwable t) {
			// -	redirect to the static error page; the rollback is done

			// -	in the finally block
			
			String scriptFwd = "<script language=\"JavaScript\">\n" +
							   "top.document.location.href = \"" +
							   common.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) +
							   "\"\n" +
							   "</script>\n";

			// Nested so that scriptFwd is printed in the finally below even if logging or building
			// the trace fails. By default that script redirects the top window to the static error
			// page.
			try {

				// An AustinException is not logged here; any other Throwable goes to the
				// jsp.footer logger.
				if (!(t instanceof AustinException)) {
					// log every exception that is not an AustinException

					Logger.getLogger("jsp.footer").error("Not an AustinException", t);
				}

				

                // When exception_visible is "true" and the user is Austin, the redirect script is
                // replaced by an error box holding the stack trace.
                if ("true".equals(common.util.Configuration.getValue("exception_visible", ""))
                    && ctx.isAustin()) {

                    // Starts at 1000 characters and grows as the trace is printed.
                    CharArrayWriter osw = new CharArrayWriter(1000);

                    PrintWriter pw = new PrintWriter(osw);

                    t.printStackTrace(pw);

                    scriptFwd =  common.jspTools.UtilBean.showError(ctx, osw.toString());

                    pw.close();

                }
				

			} catch (Throwable t2) {

			} finally {

				out.println(scriptFwd);

			}

		}  finally { 
            // cleanUp runs first, then the page's perf section is closed. useTransaction opens the
            // transaction in which the perf log is dumped and committed. A failure anywhere rolls
            // back, is logged, and cleanUp runs again in the inner finally.
            try {
                

                ctx.getDBContext().cleanUp();

                ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

                ctx.getDBContext().useTransaction();		
                ctx.getPerfLog().dump();

                ctx.getDBContext().commit();


            } catch (Throwable t2) {

                ctx.getDBContext().rollback();
                t2.printStackTrace();
                Logger.getLogger("jsp.footer")
                  .error("Performance: rollback", t2);
            } finally {

                ctx.getDBContext().cleanUp();
            }
            // Pairs with registerJSP and runs after both normal and failed rendering.
            FuzaoThread.unregisterThread();
        }
            // A forward URL set on the GUI context during this request wins over the rendered
            // page.
            if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
                StringBuffer paramStr = new StringBuffer("");
                java.util.HashMap forwardParams = ctx.getGUIContext().getJSPForwardParams();
                if( null != forwardParams && forwardParams.size() > 0 ) {
                    // The first parameter gets "?", later ones "&". For {a=1, b=2} the result is
                    // "?a=1&b=2" in HashMap iteration order; names and values are appended as
                    // given.
                    int i = 0;
                    for( java.util.Iterator iter = forwardParams.entrySet().iterator();iter.hasNext();) {
                        java.util.Map.Entry param = (java.util.Map.Entry)iter.next();
                        String param_name = (java.lang.String) param.getKey();
                        String param_value = (java.lang.String) param.getValue();
                        if( 0 == i ) {
                            paramStr.append(
                                new StringBuffer()
                                    .append("?")
                                    .append(param_name)
                                    .append("=")
                                    .append(param_value)
                                    .append("")
                                    .toString());
                        } else {
                            paramStr.append(
                                new StringBuffer()
                                    .append("&")
                                    .append(param_name)
                                    .append("=")
                                    .append(param_value)
                                    .append("")
                                    .toString());
                        }
                        i++;
                    }
                }
                // Each UTF-8 byte of the parameter string becomes one ISO8859-1 character; e.g. é,
                // two UTF-8 bytes, turns into two characters.
                String StringEncoding = "UTF-8";
                String URL = 
                    new StringBuffer()
                        .append(ctx.getGUIContext().getJSPForwardURL())
                        .append(new String(paramStr.toString().getBytes(StringEncoding), "ISO8859-1"))
                        .toString();
                // Cleared so the session-scoped context does not forward again on the next
                // request.
                ctx.getGUIContext().setJSPForwardURL(null);
                
                // Drops the page written so far. JspWriter.clear throws IOException if the buffer
                // was already flushed, and the outer catch then reports it through
                // handlePageException.
                out.clear();
                pageContext.forward(URL+"");
                return;
                
            }
        
    out.write("\n");
    out.write("\n");
    out.write("\n");
  }
  catch (Throwable t) {
    // Buffered output is discarded before the page exception handler writes its own response.
    if ( out != null && out.getBufferSize() != 0 ) {
      out.clearBuffer();
    }
    if (pageContext != null)
     pageContext.handlePageException(t);
  }
  finally {
    // Runs on every path, including the early returns after a forward.
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
}
}
