/*
 * Serves an administration page that maps a role to a set of locales, either for a chosen catalog
 * or category tree or, for object type id -3, with no container. Each request fetches or creates
 * the session-scoped context, sends unauthenticated users to the login page, and runs page-level
 * access checks. It then emits the header, the breadcrumb and the session-timeout scripts. The
 * body is a select-bean wizard (role, object type, object, locales) whose beans persist in the
 * session basket, and selecting the locales step writes the mapping in a transaction. Footer code
 * records timing, cleans up the database context, and may forward to a URL queued on the GUI
 * context.
 */
package administration;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.element.interfaces.IContainer;
import com.ibm.ccd.element.interfaces.INamed;
import com.ibm.ccd.element.interfaces.IUnique;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.ObjectBean;
import common.austinBeans.ObjectTypeBean;
import common.austinBeans.RoleBean;
import common.austinBeans.StringBean;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.gendb.GenSecObtObjectType;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.security.ObjectTypeInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.selectBeans.BackLink;
import common.selectBeans.ISelectBean;
import common.selectBeans.SelectBeanManager;
import common.selectBeans.SelectLocales;
import common.selectBeans.SelectObject;
import common.selectBeans.SelectObjectType;
import common.selectBeans.SelectRole;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.SessionBeanBasket;
import common.util.StringUtils;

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

/**
 * Servlet class for the page; all request handling happens in _jspService.
 */
public class map_container_to_locales extends HttpJspBase {

  /**
   * Page identifier used for every lookup below: URL, id, title, menu, access action, performance
   * keys and the activity log entry.
   */
  static int subMenu = ResourceList.PAGE_OBJ_MAP_CONTAINER_TO_LOCALES;
   static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/administration/map_container_to_locales.jsp#1 $";
   static final String cvsTagName = "$Name:  $";

  /**
   * Guards the one-time call to _jspx_init; it is checked twice, once outside and once inside the
   * lock, so only the first request pays for synchronization.
   */
  private static boolean _jspx_inited = false;

  /**
   * Empty one-time initialization hook, run once before the first request is served.
   */
  public final void _jspx_init() throws JspException {
  }

  /**
   * Handles one request; any Throwable not caught by the inner handlers reaches the outer catch
   * and goes to handlePageException.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    Object page = (Object) this;
    JspWriter out = null;
    // Any tag left on this stack is released in the outer finally.
    Stack _jspx_iFrameTagStack = new Stack();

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
      // Creates the page context with session support, an 8192-character buffer and autoflush. The
      // out.clear() calls before each forward discard only what is still buffered, so output
      // written before a forward must stay within this buffer.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

        out.write("<!-- \n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n\n");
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
        // These three headers stop browsers and proxies from caching the page, so every visit
        // re-runs the access checks and reloads the wizard state.
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "-1");
        response.setHeader("Cache-Control", "no-cache");
        out.write("\n\n");
        out.write("\n\n");
        // Replaces the earlier content type with the configured charset; the meta tag in the head
        // prints the same Const.CHARSET_VALUE.
        response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
        out.write("\n");
        common.context.AustinContext ctx = null;
        // Locking on the session keeps two concurrent requests of one session from each creating
        // and storing their own context.
        synchronized (session) {
          // The context lives in session scope under "ctx", so every page of the session shares
          // its security, GUI, locale and DB state.
          ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
          if (ctx == null) {

            try {
              // A missing class becomes an InstantiationException and any other failure a
              // ServletException; both end in the outer catch.
              ctx = (common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
            } catch (ClassNotFoundException exc) {
              throw new InstantiationException(exc.getMessage());
            } catch (Exception exc) {
              throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
            }
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
          }
        }
        out.write("\n");

  // All parameters below are read through this wrapper rather than the raw request.
  FuzaoRequest newRequest = new FuzaoRequest(request);
  // loginkey stays null unless checkString accepts a trigo_login parameter; when present, the
  // context is re-initialized from this request before its validity is tested.
  String loginkey = StringUtils.checkString(newRequest.getParameter("trigo_login"), null);
  if (null != loginkey)
  {
    ctx.initializeContextFromRequest(newRequest);
  }
  
  // An invalid security context forwards to the login page. The original URL is kept only for the
  // secure-invoker page or when a login key was sent, so login can return there; for example
  // "/page?trigo_login=k" is stored as the forward URL.
  if(!ctx.getSecurityContext().isValid())
  {
    String fromURL;
    if(subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != loginkey)
    {
      fromURL = newRequest.getRequestURI() + "?" + newRequest.getQueryString();
    }
    else
    {
      fromURL = null;
    }
    
    ctx.getGUIContext().setJSPForwardURL(fromURL); 
    
        out.write("\n");
        // Buffered output is discarded before forwarding, and the return skips the rest of the
        // page.
        out.clear();
		pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
        return;
  }

    try
    {
      // Registration here pairs with FuzaoThread.unregisterThread in the finally block below.
      FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
      // The performance log is reset per request; the "Page::" section opened here is closed in
      // the finally block before the log is dumped.
      ctx.getPerfLog().reset();
      ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
    
    
      // Access is granted by the page's view action, named from the page id plus "__view" (page id
      // "X" checks action "X__view"), or by any of the listed page constants, which bypass that
      // check.
      boolean hasAccess = (subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE) 
                 || (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT)
                  || (ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))) 
                 || (subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
                 || (subMenu == ResourceList.PAGE_OBJ_RENDERER)
                || (subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
                || (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT);
      // Pages flagged for one user class are disabled for every user for whom ctx.isAustin() is
      // false.
      boolean isDisable = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin(); 
      // !! this is a security check !!
      if(isDisable || !hasAccess  )
      {
        // Pages whose id starts with "HELP_" (indexOf returns 0) stay valid even when access
        // fails. For all others the context is marked invalid, and the body then prints a warning
        // instead of the wizard.
        if(ctx.getPageId(subMenu).indexOf("HELP_") !=0) 
          ctx.setValid(false);
      }
      // !! this is a security check !!
      
      ctx.getGUIContext().setCurrentSubMenu(subMenu);
      // Used as the logged company when ctx.isAustin() is true.
      int companyId = ctx.getCompanyId();
    
        out.write("\n\n");
        out.write("\n");
        out.write("\n");
        out.write("<!-- \n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n");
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
        out.write("\n\n<!-- i18n_begin by adev, 2004-07-19 -->\n");
        out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by adev, 2004-07-19 -->\n\n");
        out.write("\n");
        out.write("\n");

   // font style for the JS popup when GB18030 is enabled
   String gb18030Style="";
   // When GB18030 support is on, the font style is injected into the table cell of the popup
   // script written below.
   if(Configuration.getValue("GB18030_enabled", "off").equals("on"))
   {
   		gb18030Style="style=\"font-family:\u5b8b\u4f53-18030\"";
   }

        out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
        // The show(obj) script displays the text of the selected option of a select element in a
        // popup sized from its measured scroll width.
        out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by bdev, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
        out.print(gb18030Style);
        out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

		// Times the server side from here until stop() in the footer; the difference goes into the
		// page's sPerformance script and into AustinPerformance.
		AustinTimer austinTimer = new AustinTimer();
		// The locale parameter is split on underscores into language, country and variant, and
		// missing parts stay empty. For example, "fr_CA" gives ("fr","CA",""). StringTokenizer
		// skips empty tokens, so "en__X" gives ("en","X",""), and "" gives an all-empty locale.
		if(null != newRequest.getParameter("locale"))
		{
				String language = "";
				String country = "";				
				String variant = "";
				String locale = newRequest.getParameter("locale");				
				StringTokenizer tokenizer = new StringTokenizer(locale, "_");								
				if(tokenizer.hasMoreTokens())
				{
					language = tokenizer.nextToken();
					if(tokenizer.hasMoreTokens())
					{
						country = tokenizer.nextToken();
						if(tokenizer.hasMoreTokens())
							variant = tokenizer.nextToken();
					}				
				}
				ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
		}
		// Only the lowest bit of the log flag enables activity logging: a flag of 3 logs, and a
		// flag of 2 does not.
		int havelog = 1 & ctx.getSecurityContext().getLogFlag();
					
		//
		// if the flag is set (logging on) then
		//  log the activity in the database
		//
		if(havelog == 1)
		{
			int userId = ctx.getSecurityContext().getUserId();
			// If ctx.isAustin() is true, the page's company id is logged; otherwise the company id
			// from the security context is logged.
			int company = ctx.isAustin() ? companyId : ctx.getSecurityContext().getCompanyId(); 
			GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, company, subMenu, new Date()));
		}
        
		ctx.getLocalContext().setPage(subMenu);        
		// The "Page::Header::" section is closed after the hidden page inputs are written.
		ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));
		// A requested look is built before its stylesheet is printed in the head below.
		if(null != newRequest.getParameter("display_look"))
		{
			ctx.getGUIContext().buildLook(newRequest.getParameter("display_look"));
		}
		
        out.write("\n\n<html ");

	// Bidirectional-region locales get a right-to-left html element.
	if(  LocaleUtils.isBidiRegion( ctx.getLocaleContext().getLocale() ) )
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

          // the session warning fires one sixth of the inactive interval before expiry
          int maxvalue=StringUtils.checkInt(Configuration.getValue("max_inactive_interval"),1800);
          // Integer division: with the default 1800 seconds, timeout is 300, the warning threshold
          // printed below is (1800-300)*1000 = 1500000 ms, and the message shows 300/60 = 5
          // minutes. With 100 seconds, timeout is 16 and the message shows 0 minutes.
          int timeout=maxvalue/6;
        
        out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
        // The same millisecond threshold is printed in every branch. When the check runs early,
        // the else branches reschedule it for the threshold minus the time already elapsed since
        // the last post.
        out.print((maxvalue-timeout)*1000);
        out.write(")\n        {\n            if (window.confirm(\"");
        out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { (timeout/60)+"" }));
        out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((maxvalue-timeout)*1000);
        out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((maxvalue-timeout)*1000);
        out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
        out.print((maxvalue-timeout)*1000);
        out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
        out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { (timeout/60)+"" }));
        out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((maxvalue-timeout)*1000);
        out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((maxvalue-timeout)*1000);
        out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((maxvalue-timeout)*1000);
        out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((maxvalue-timeout)*1000);
        out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
        out.print(UtilBean.getToolbarPos(ctx));
        out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");



// html receives the finished breadcrumb table; strBuf holds its cells while they are built from
// the current page upward.
StringBuffer html = new StringBuffer();
StringBuffer strBuf = new StringBuffer();

// The page's menu supplies the breadcrumb chain, and its color scheme supplies the separator
// images between links.
TopMenu2 mnu = ctx.getMenu(subMenu);
IColorScheme colorScheme  = ctx.getGUIContext().getColorScheme(mnu.getColorSchemeName());

String strTmp = "";


html.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

// The current page's own cell comes first, has no link and takes the remaining width; parents are
// added in front of it.
strBuf.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
strBuf.append("<b><font color='#111111'>");
strBuf.append(mnu.getMainPageName(ctx));
strBuf.append("</font></b></td>");


// build the breadcrumb path from the current menu up to the root, prepending each parent
while (mnu.getParentMenu() != null) 
{
	// Each parent is prepended as a link cell plus a separator. The root menu, the one without a
	// parent, shows getName() and the others their main page name. For root A, parent B and page
	// C, the cells read A > B > C.
	mnu  = mnu.getParentMenu(); 
  	
	String menuName = mnu.getName();
	if(mnu.getParentMenu() != null)
	{
		menuName = mnu.getMainPageName(ctx);
	}
	
	// The cells built so far are saved, a new buffer receives the parent's cells, and the saved
	// cells are appended after them; this prepends the parent.
	strTmp = strBuf.toString();
	
	strBuf = new StringBuffer();			
			
	strBuf.append("<td valign='middle' nowrap style='font-size:7pt'>");

  	// Each breadcrumb link points at the URL of that menu's main page and opens in rightframe.
  	String url = ctx.getPageURL(mnu.getMainPageId());


	strBuf.append("<a target=rightframe href='");
	strBuf.append(url);
	strBuf.append("'>");
	
	strBuf.append("<b><font color='#111111'>");
	strBuf.append(menuName);
	strBuf.append("</font></b></a></td>");
	
	strBuf.append("<td valign='middle'>"); 
	strBuf.append(colorScheme.getSeparatorImgTag(ctx));
	strBuf.append("</td>");
	
	
	strBuf.append(strTmp); 
}

html.append(strBuf.toString());

html.append("</tr></table>");


        out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

// For pages with the add flag, a link to this page is sent to the left frame's LastVisitedModule.
// The frame chain top.frames[0].frames[0].frames[0] is null-checked at each level.
if (ctx.getPageAddFlag(subMenu)) 
{
	String extra = "<a class=popupMenu target=rightframe href=\"" 
					+ ctx.getPageURL(subMenu)
					+ "\">" 

		+ "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
					+ ctx.getPageTitle(subMenu)
					+ "</td>" 

		+ "</a>";


        out.write("\n   page_bookmark_mylinks_submenu_id = '");
        out.print(ctx.getPageId(subMenu));
        out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
        out.print(subMenu);
        out.write("', '");
        // The markup is escaped because it is placed inside a single-quoted JavaScript string.
        out.print(StringUtils.escapeForJS(extra));
        out.write("');\n           }\n        }\n    }\n");

}

        // The breadcrumb is written into the parent window's path_of_active_page element when it
        // exists.
        out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
        out.print(html.toString());
        out.write("\";\n    }\n}\n\n</script>\n\n");


// Hidden fields carry the numeric page identifier and the page id string.
out.println("<input type=hidden name=pageId value='" + subMenu + "'>");

out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));
// The "Page::Body::" section is closed before the footer timing script.
ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));



// An invalid context, set by the access check above, shows only a warning paragraph instead of the
// wizard.
if (!ctx.isValid())
{

    // Did not pass a security check
	
out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning", -1));
	out.println("You do not have privilege to access this page.<br>");


out.println(ctx.getGUIContext().getLook().endParagraph());

	
    // The context is session-scoped, so validity is restored here; otherwise every later page of
    // the session would also show the warning.
    ctx.setValid(true);
}
else
{
        // Localized messages are escaped before being placed in double-quoted JavaScript strings.
        out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
        out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
        out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
        out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
        out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
        out.write("\n\n<!-- i18n_begin by adev, 2004-07-17 -->\n");
        out.write("\n<script src=\"/js/includefiles/js/perSelectListPlay_js_include.jsp\"></script>\n\n<!-- i18n_end -->\n\n<script src=\"/js/perSelectListPlay.js\">\n</script>\n\n");


    // The back link is built from the request and added to the button list after the wizard.
    BackLink backlink = new BackLink(newRequest);
    ButtonList buttonList = new ButtonList();

    // doit defaults to "-1"; only "edit_locales" pre-fills the wizard beans from request
    // parameters.
    String doit = StringUtils.checkString(newRequest.getParameter("doit"),"-1");
    
    // These beans come from the session basket, so wizard selections carry over between requests;
    // the locale list is stored under "localesList".
    RoleBean role_bean = SessionBeanBasket.getRoleBean(ctx);
    ObjectTypeBean object_type_bean = SessionBeanBasket.getObtBean(ctx);
    ObjectBean object_bean = SessionBeanBasket.getObjectBean(ctx);
    StringBean locales = SessionBeanBasket.getStringBean(ctx, "localesList");

    if(doit.equals("edit_locales"))
    {
        // A missing or unreadable role id becomes -1.
        int roleid = StringUtils.checkInt(newRequest.getParameter("role_bean_id"),-1);
        role_bean.setRoleName(StringUtils.checkString(newRequest.getParameter("role_bean_name")));
        role_bean.setRoleId(roleid);
        
        String obt = StringUtils.checkString(newRequest.getParameter("object_type_bean_name"));
        int obt_id = StringUtils.checkInt(newRequest.getParameter("object_type_bean_id"),-1);
        
        // The object type bean is rebuilt from the id and name parameters. Its name then decides
        // how the object id is resolved.
        GenSecObtObjectType objType = new GenSecObtObjectType();
        objType.setId(obt_id);
        objType.setName(obt);
        
        object_type_bean.setBean(objType);
  
        int obj_id = StringUtils.checkInt(newRequest.getParameter("object_bean_id"),-1);
  
        // A name matching the Hierarchy type loads a category tree and a name matching the Catalog
        // type loads a catalog. Any other name leaves object_bean as it was.
        if (objType.getName().equals(ObjectTypeInfo.getObjectType(ObjectTypeInfo.Hierarchy).getName()))
        {  
            INamed category = ctx.getCatalogMgr().getCategoryTreeById(obj_id);
            object_bean.setBean(category);
            object_bean.setName(category.getName());
        }
        else if (objType.getName().equals(ObjectTypeInfo.getObjectType(ObjectTypeInfo.Catalog).getName()))
        {
            INamed catalog = ctx.getCatalogMgr().getCatalogById(obj_id);
            object_bean.setBean(catalog);
            object_bean.setName(catalog.getName());
        }
        // The locale CSV from the request, or "" when absent, becomes the current locale
        // selection.
        locales.setName(StringUtils.checkString(newRequest.getParameter("role_locales"), ""));
  
    }
    
    ((ISecurityAccessHandler)ctx.getSecurityContext()).getSelectBeanSecurityObject(ObjectActionInfo.Catalog__modify_items);
    
    // Selector order in the items array below is significant: index 0 role, 1 object type, 2
    // object, 3 locales.
    SelectRole role_bean1 = new SelectRole(ctx, role_bean, false, false);
    
    SelectObjectType obt = new SelectObjectType(ctx, object_type_bean, false, true);

    SelectObject obj = new SelectObject(ctx, object_type_bean, object_bean);
    
    // The locales offered are the company's locales as a CSV string; the current choice is kept in
    // the locales bean.
    String locale_cvs_string = LocaleUtils.getCSVLocaleStringForLocales(ctx.getSecurityContext().getCompanyLocales());
    SelectLocales locales_list = new SelectLocales(ctx, locale_cvs_string, locales);
    
    ISelectBean[] items = {role_bean1, obt, obj, locales_list};
    
    SelectBeanManager sbm = new SelectBeanManager(ctx, newRequest, subMenu, " " + ctx.getMessage(ResourceList.SECURITY_INFO_CONTAINER_TO_LOCALES_MAP).toString(),"",false, items);
    
    // object type -3 maps the role's locales without a container, so the object selection is skipped
   if(sbm.getSequence() > 2 && object_type_bean.getBean().getId() == -3)
    {
        // Index 2 is the object selector in the items array.
        sbm.hideBean(2);
         
    }
   
    
    // The pre-fill runs only at sequence 3 for type -3 and at sequence 4 for any other type. At
    // that point the locales bean is overwritten with the role's stored locales before render
    // shows them.
    if((object_type_bean.getBean().getId() == -3 && sbm.getSequence() == 3) || (object_type_bean.getBean().getId() != -3 && sbm.getSequence() == 4))
    
    {
    	if(object_type_bean.getBean().getId() == -3)
    	{
    		// Type -3 reads the role's locales through the catalog lookup with container id -1.
    		java.util.Set catalog_locales = LocaleUtils.getRoleLocalesForCatalog(ctx, role_bean.getRoleId(), -1);
    		locales.setName(LocaleUtils.getCSVLocaleStringForLocales(catalog_locales));	
    	}
    	else
    	{
    	    // A catalog container reads catalog-level locales; any other container is treated as a
    	    // category tree.
    	    IUnique container = (IContainer)object_bean.getBean();
	        java.util.Set role_locales = null;
    	    if (container instanceof ICatalog)
        	{
   
				role_locales = LocaleUtils.getRoleLocalesForCatalog(ctx, role_bean.getRoleId(), container.getId());
            	locales.setName(LocaleUtils.getCSVLocaleStringForLocales(role_locales));              
        	}
        	else
        	{
				role_locales = LocaleUtils.getRoleLocalesForCategoryTree(ctx, role_bean.getRoleId(), container.getId());
            	locales.setName(LocaleUtils.getCSVLocaleStringForLocales(role_locales)); 
        	}
    	}
    	
    }
    
        out.write("\n\n");

    // Rendering follows the pre-fill so the locale selector shows the stored mapping.
    out.print(sbm.render(subMenu, ctx.getMessage(ResourceList.SECURITY_INFO_CONTAINER_TO_LOCALES_MAP).toString(), ""));

        out.write("\n\n");

    // Selecting the locales step saves the mapping in one transaction. Type -3 stores the locales
    // without a container, other types store them with the chosen container, and any exception
    // rolls back and shows an error result.
    if(sbm.isBeanSelected(locales_list))
    {
        ctx.getDBContext().useTransaction(true);
        try
        {
            if(null != object_type_bean)
            {
                int obId = object_type_bean.getBean().getId();
                int roleId = role_bean.getRoleId();
                if(obId == -3)
                {
                    
                    LocaleUtils.setRoleLocales(ctx, roleId, locales.getName());
                }
                else
                {
                    IContainer obj1 = (IContainer)object_bean.getBean();
                    
                    LocaleUtils.setRoleLocales(ctx, roleId, locales.getName(),obj1);
                }
                ctx.getDBContext().commit();
                out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.SECURITY_INFO_MAPPED_LOCALES_TO_ROLE).toString()));

            }
        }
        catch(Exception e)
        {
            ctx.getDBContext().rollback();
            out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.SECURITY_ERROR_PROBLEM_MAPPING_LOCALES_TO_ROLE).toString()));
        }
        finally
        {
             // Runs whether the save committed or rolled back.
             ctx.getDBContext().cleanUp();
        }
    }
   
    // The back link is the only button added to the list.
    buttonList.addButton(ctx, backlink);


    
        out.write("\n");
        out.print(buttonList);
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n\n\n<!-- start footer -->\n\n");

}

ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));

        // The client-side time is measured from the initialTime recorded in the head script.
        out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
// Timer failures are printed and swallowed so the footer and bottom row still render.
try
{    
  austinTimer.stop();
  out.println("sPerformance += \"[Server (ms): " + austinTimer.getDiff() + "]"+"\";");
  AustinPerformance.update(subMenu, austinTimer.getDiff());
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

    }
    catch (Throwable throwable)
    {
		// on any error, send the browser to the static error page
		String footerCode =  "<script language=\"JavaScript\">\n" +
							 "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +  
							 "</script>\n";
		Logger logger = null;
		try
		{
			if(!(throwable instanceof AustinException))
			{
				logger = Logger.getLogger("jsp.footer");
				logger.error("Not an AustinException", throwable);
			}
			if("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
			{
				// The writer grows past its initial 1000 characters as the stack trace needs.
				CharArrayWriter caw = new CharArrayWriter(1000);
				PrintWriter pw = new PrintWriter(caw);
				throwable.printStackTrace(pw);
				footerCode = UtilBean.showError(ctx, caw.toString());
				pw.close();	
			}
		}
        catch(Throwable dberror)
        {
        }
		finally
		{
        	out.println(footerCode);
		}
    }
    finally
    {
    		// roll back the DB connection on any error
			try
			{
				// The body's DB work is cleaned up first, then a separate transaction dumps the
				// performance log and commits. A failure rolls back and is logged, and cleanUp
				// runs again either way.
				ctx.getDBContext().cleanUp();
				ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
				ctx.getDBContext().useTransaction();
				ctx.getPerfLog().dump();
				ctx.getDBContext().commit();
			}
			catch(Throwable t)
			{
				ctx.getDBContext().rollback();
				t.printStackTrace();

	    	Logger logger = Logger.getLogger("jsp.footer");
	    	logger.error("Performance: rollback", t);
			}
			finally
			{
				ctx.getDBContext().cleanUp();
			}
    	
    	// Pairs with FuzaoThread.registerJSP above; it runs after success or failure.
    	FuzaoThread.unregisterThread();
    }
    // A forward queued on the GUI context, for example by code run during the page, is performed
    // after the page finishes.
    if(ctx != null && ctx.getGUIContext() != null && ctx.getGUIContext().isJSPForwardSet())
    {

      StringBuffer params  = new StringBuffer("");
      HashMap jspForwardParams = ctx.getGUIContext().getJSPForwardParams();
      if(null != jspForwardParams && jspForwardParams.size() > 0)
      {
        // Parameters are joined in HashMap iteration order, with "?" before the first: {a=1, b=2}
        // may give "?a=1&b=2" or "?b=2&a=1".
        int i = 0;
        Iterator iterator = jspForwardParams.entrySet().iterator();
        
        while(iterator.hasNext())
        {
          Map.Entry entry = (Map.Entry)iterator.next();
          String key  = (String)entry.getKey();
          String value = (String)entry.getValue();  
          if(i == 0)         
            params.append("?" + key + "=" + value + "");
          else
            params.append("&" + key + "=" + value +"");  
                      
          i++;  
                
        }
      }
      
      // The query string is turned into UTF-8 bytes and read back as ISO8859-1, so each non-ASCII
      // character becomes one character per byte; "é", for example, becomes two characters.
      String forward = ctx.getGUIContext().getJSPForwardURL() + new String(params.toString().getBytes("UTF-8"),"ISO8859-1");
      // The URL is cleared because the context is session-scoped; otherwise the next request would
      // forward again.
      ctx.getGUIContext().setJSPForwardURL(null);
      
      // Buffered page output is discarded so only the forward target's response is sent.
      out.clear();
      pageContext.forward(forward);
      return;
    }
        out.write("\n");
        out.write("\n");
        out.write("\n");
  }
    catch (Throwable t)
    {
      // The buffer is cleared when one is in use, then the error goes to the page exception
      // handler.
      if (out != null && out.getBufferSize() != 0) out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    }
    finally
    {
      while (!_jspx_iFrameTagStack.empty()) ((Tag) _jspx_iFrameTagStack.pop()).release();
      // The page context is always released, including after the early login forward.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
