/*
 * Renders an administration page that runs SQL typed by the user, or a predefined query from
 * QueryXML, against the session's database connection and shows the results as HTML tables. Each
 * request first makes sure a session-scoped AustinContext exists, sends users with an invalid
 * security context to the login page, and checks view access, then writes the shared page header.
 * The body keeps a per-session statement history, fills in the query text, and runs each
 * semicolon-separated statement either directly ("trace") or through an explain plan ("explain").
 * The closing finally blocks end the performance timers, commit or roll back the context's
 * transaction and unregister the thread, after which a pending forward URL may still redirect the
 * request.
 */
package administration;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.ObjectBean;
import common.context.AustinContext;
import common.db.QueryXML;
import common.error.AustinException;
import common.event.Enqueue;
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
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.SQLConstJSP;
import common.util.SessionBeanBasket;
import common.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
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

import org.apache.log4j.Category;

/**
 * Request handler for the query page; all rendering happens in _jspService, and escapeHtml is the
 * only helper used for text placed in HTML.
 */
public class adm_db_query_detail extends HttpJspBase {
	/**
	 * Page object id for this screen; it drives the access check, the menu path, the form action
	 * URLs, the activity log and the per-page performance totals.
	 */
	static int subMenu = ResourceList.PAGE_OBJ_ADM_DB_QUERY_DETAIL;
    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/administration/adm_db_query_detail.jsp#1 $";
    static final String cvsTagName = "$Name$";

    static Logger logger = Logger.getLogger("jsp.adm_db_query_detail");
  /**
   * Static, so the init hook below runs once per loaded class and not once per request.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }

  /**
   * Replaces the five HTML-special characters with entities and leaves every other character as
   * is; null gives null. Example: a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;. It is used for
   * history entries, the textarea content and the hidden argument fields so that SQL text cannot
   * close the surrounding markup.
   */
  private static String escapeHtml(String s) {
    if (s == null) return null;
    StringBuffer sb = new StringBuffer(s.length());
    for (int k = 0; k < s.length(); k++) {
      char ch = s.charAt(k);
      switch (ch) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(ch);
      }
    }
    return sb.toString();
  }

  /**
   * Writes the whole page into the page context's buffered writer. The body runs inside a do { }
   * while (false) so that the login redirect and the forward at the end can leave the page with
   * break without running the code after them.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;
    Stack _jspx_iState = new Stack();

    try {
      // Double-checked initialization on the static flag: the synchronized block ensures
      // _jspx_init runs only once even when several requests arrive at the same time.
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
      pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Corp.\n--> \n\n");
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

    // These headers stop browsers and proxies from caching the page, since its content depends on
    // the statements just run and on the session's history.
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
			response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");
	do {
			AustinContext ctx = null;
			// Locking the session ensures that two concurrent requests from the same session
			// cannot each create their own AustinContext; whichever gets the lock second finds the
			// first one's context in session scope.
			synchronized (session) {
				ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
				if (ctx == null){
					try {
						ctx = (common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
					} catch (ClassNotFoundException exc) {
						throw new InstantiationException(exc.getMessage());
					} catch (Exception exc) {
						throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
					}
					pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
				}
			}
      out.write("\n");
			FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
			// A trigo_login parameter means the request carries login data, so the context is
			// (re)initialized from it before the security check below.
			String trigoLogin = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);
			if (null != trigoLogin) {
				ctx.initializeContextFromRequest(fuzaoRequest);
			}
			// An invalid security context leads to the login page. The current URL is remembered
			// as the forward target only for the secure invoker page or a login request, so that
			// after logging in the user comes back here; otherwise null clears any earlier target.
			if (!ctx.getSecurityContext().isValid()) {
				String from = null;
				if ((subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER) || (null != trigoLogin)) {
					from = fuzaoRequest.getRequestURI() + "?" + fuzaoRequest.getQueryString();
				}
				ctx.getGUIContext().setJSPForwardURL(from);
      out.write("\n");
      // The buffer is cleared so none of the markup written so far reaches the client before the
      // forward, and break then skips the rest of the page.
      out.clear();  pageContext.forward( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
				break;
			}
			try {
				// The thread is registered here and unregistered in the finally block near the
				// end, and the "Page::" performance timer begun here is ended there too, so both
				// always come in pairs even when rendering throws.
				FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
				ctx.getPerfLog().reset();
				ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
				boolean fRestricted = false;
				// The page is restricted when the user lacks the "<pageId>__view" action, unless
				// it is the no-privilege or sign-out page or one of the three listed exempt pages.
				// Example: a user without ADM_DB_QUERY_DETAIL__view (if that is this page's id) is
				// restricted.
				if (!((subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE) || (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT) || ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")))
					&& !(subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
					&& !(subMenu == ResourceList.PAGE_OBJ_RENDERER)
					&& !(subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
					&& !(subMenu == ResourceList.PAGE_OBJ_SIGN_OUT))
				{
					fRestricted = true;
				}
				// Restricted pages, and pages flagged for Austin users only when the user is not
				// one, mark the context invalid; the body check further down then prints a warning
				// instead of the query form.
				if (fRestricted || (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin()))
				{
					// Page ids beginning with "HELP_" are never marked invalid, so help pages stay
					// visible.
					if (ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
						ctx.setValid(false);
					}
				}
				ctx.getGUIContext().setCurrentSubMenu(subMenu);
	
				// Starts as the context's company id; the activity-log block below swaps in the
				// security context's company for users that are not Austin users.
				int iCompanyId = ctx.getCompanyId();
	
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Corp.\n--> \n");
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
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n");
      out.write("<!-- i18n_end by jdoe, 2004-07-19 -->\n\n");
      out.write("\n");
      out.write("\n");
  	  String tempFontStyle="";
	  // When the GB18030_enabled setting is "on", the popup cell in the script below gets an extra
	  // font-family style; otherwise the string stays empty and nothing is added.
	  if (Configuration.getValue("GB18030_enabled", "off").equals("on")) {
				tempFontStyle="style=\"font-family:宋体-18030\"";	
	  }
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by asmith, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      out.print( tempFontStyle);
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n");
      out.write("\n<script>var initialTime = (new Date()).valueOf();</script>\n");
	// Measures server time for this request; it is stopped just before the footer script and its
	// difference is both shown to the client and added to the per-page performance figures.
	AustinTimer timer=new AustinTimer();
	// A locale parameter is split on underscores into language, country and variant. Example:
	// "en_US" gives language "en", country "US" and variant ""; "fr" gives only the language.
	if (null != fuzaoRequest.getParameter("locale")) 
	{ 
	String local= fuzaoRequest.getParameter("locale"); 
	String lang="";
	String ctry="";
	String var ="";

	StringTokenizer st= new StringTokenizer(local,"_");
	if (st.hasMoreTokens())
		lang= st.nextToken();
	if (st.hasMoreTokens())
		ctry= st.nextToken();
	if (st.hasMoreTokens())
		var= st.nextToken();
			ctx.getLocaleContext().setLocale(new java.util.Locale(lang,ctry,var));	 
	}
	//set user log when accessing page
	int iUserId;
	// Bit 0 of the user's log flag turns on activity logging; when set, one row with the user,
	// company, page id and current time is inserted on every page view.
	if (1 == (1 & ctx.getSecurityContext().getLogFlag()))
	{
	    iUserId = ctx.getSecurityContext().getUserId();
	    if (!ctx.isAustin())
	    {
	        iCompanyId = ctx.getSecurityContext().getCompanyId();
	    }
	    GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(iUserId, iCompanyId, subMenu, new Date()));
	}
	
 	ctx.getLocalContext().setPage(subMenu);

ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

			// A display_look parameter rebuilds the GUI look before the header's stylesheet and
			// fonts are written from it.
			String strDisplayLook = fuzaoRequest.getParameter("display_look");
            if (null != strDisplayLook)
            {
                ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
            }
      out.write("\n\n<html ");
if(LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())){
      out.write(" dir=\"RTL\" ");
}
      out.write(">\n<head>\n<title>");
      out.print( Tools.displayTitle(ctx, subMenu));
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print( UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print( ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print( UtilBean.getAppFont(ctx));
      out.write("\n\n");

	// Session timeout in seconds, 1800 when the setting is missing or not a number.
	int iSessionTimeout = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30*60);
	// The warning margin is one sixth of the timeout. Example: 1800 s gives a 300 s margin, so the
	// scripts below warn after (1800 - 300) * 1000 = 1,500,000 ms and the message says 300 / 60 =
	// 5 minutes remain.
	int iResetMargin = iSessionTimeout/6;

      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      // The same millisecond delay is printed into each timer below; the client scripts submit a
      // hidden form to reset the session when the user confirms the timeout warning.
      out.print( (iSessionTimeout - iResetMargin)*1000 );
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(iResetMargin/60)+""}) );
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (iSessionTimeout - iResetMargin)*1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (iSessionTimeout - iResetMargin)*1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (iSessionTimeout - iResetMargin)*1000 );
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(iResetMargin/60)+""}) );
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (iSessionTimeout - iResetMargin)*1000 );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (iSessionTimeout - iResetMargin)*1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (iSessionTimeout - iResetMargin)*1000 );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (iSessionTimeout - iResetMargin)*1000 );
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    // sbOutput receives the finished menu path table; sbTDs holds the table cells built so far,
    // starting with the current page's name as the last cell.
    StringBuffer sbOutput=new StringBuffer();
    StringBuffer sbTDs = new StringBuffer();
    
    TopMenu2 menu = ctx.getMenu(subMenu);
    String colorSchemeName = menu.getColorSchemeName();
    IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(colorSchemeName);
    
    sbOutput.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    
    sbTDs.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    sbTDs.append("<b><font color='#111111'>");
    sbTDs.append(menu.getMainPageName(ctx));
    sbTDs.append("</font></b></td>");
    
      // Walks up the menu tree and puts each ancestor's link and a separator image in front of the
      // cells built so far, so the root ends up leftmost. Example: Root > Admin > this page gives
      // Root, separator, Admin, separator, current page.
      while (menu.getParentMenu() != null)
      {
        menu = menu.getParentMenu();
        // The topmost menu is labelled with its own name, every lower ancestor with its main page
        // name.
        String linktext = (menu.getParentMenu() == null) ? menu.getName() : menu.getMainPageName(ctx);
        
        StringBuffer sbOld;
        sbOld = sbTDs;
        sbTDs = new StringBuffer();
        
        sbTDs.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        sbTDs.append(ctx.getPageURL(menu.getMainPageId()));
        sbTDs.append("'><b><font color='#111111'>");
        sbTDs.append(linktext);
        sbTDs.append("</font></b></a></td>");
        
        sbTDs.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
        
        // Appending the old buffer after the new cells is what moves each ancestor to the front.
        sbTDs.append(sbOld);
      }
      sbOutput.append(sbTDs);
      sbOutput.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
// For pages with the add flag, a link to this page is registered in the left frame's recently
// visited module when that frame and its object exist; the HTML is escaped for JavaScript because
// it goes into a quoted script string.
if(ctx.getPageAddFlag(subMenu)) 
  {
    String extra = "";
    String strPopupLeft1 = "";
 	String td1x = "";
 	String strPopupLeft = "";

 	extra += "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">";
 	strPopupLeft1 = "onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\"";

	td1x += ctx.getPageTitle(subMenu);
	strPopupLeft="<td " + strPopupLeft1 + ">" + td1x;
    extra += strPopupLeft;
	extra += "</td></a>";

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu) );
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu );
      out.write("', '");
      out.print(StringUtils.escapeForJS(extra) );
      out.write("');\n           }\n        }\n    }\n");

  }

      // Copies the menu path table into the parent window's path_of_active_page element when both
      // exist.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(sbOutput.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");

	// The numeric page id and its string id go into hidden inputs; they are written outside any
	// form.
	out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
	out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
	  
		// Valid only when the access checks above passed; otherwise the else branch prints the
		// warning.
		if (ctx.isValid()) {
			String msg = StringUtils.escapeForJS((ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL)).toString());
			String msg2 = StringUtils.escapeForJS((ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED)).toString());
			
 
      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print(msg );
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print(msg2 );
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");

 
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n<script src=\"/js/includefiles/administration/adm_db_query_detail_jsp_include.jsp\"></script>\n");

      // submitSQL posts the analyze_query form only when the textarea is not empty; Ctrl+Enter in
      // the textarea sets doit to "trace" first, the same as the Run button.
      out.write("\n\n\n<script language=\"JavaScript\">\nfunction view_slowest(slowestArgs)\n{\n    var f = document.view_slowest_form;\n    f.args.value = slowestArgs;\n    f.submit();\n\n}\n\nfunction submitOnEnter()\n{\n    if (window.event.ctrlKey)\n    {\n        if (event.keyCode == \"13\")\n        {\n            document.analyze_query.doit.value='trace';\n            submitSQL();\n        }\n    }\n    return false;\n}\n\nfunction findParentElementByClassName(elt, cls)\n{\n    elt = elt.parentElement;\n    while (elt != null && elt.className != cls)\n    {\n        elt = elt.parentElement;\n    }\n    return elt;\n}\n \n\nfunction expandCollapse(elt)\n{\n    div = findParentElementByClassName(elt, \"collapsible\");\n\n    if(elt.id == \"plus\")\n    {\n        div.style.height = null;\n        elt.src='/images/newlook/minus.png';\n        elt.id=\"minus\";\n    }\n    else\n    {\n        div.style.height = '28px';\n        elt.src='/images/newlook/plus.png';\n        elt.id=\"plus\";\n    }\n}\n\nfunction submitSQL()\n{\n    if(document.analyze_query.selectString.value != \"\")\n        document.analyze_query.submit();\n    else\n        alert(ADM_DB_QUERY_DETAIL.NO_SQL_SPECIFIED_JS);\n}\n\n\n</script>\n\n<form method=post name=analyze_query action='");
      out.print( Tools.getURL(ctx, subMenu));
      out.write("' onSubmit='return true'>\n");

	    // find out what we are doing: Based on the parameters passed in we may do all
         // the following:
        // <li>Start with some query from the query list
        // <li>Add some user parameters to the pre-defined query
        // <li>Execute or explain the entered statements
        // <li>Add history to the page

		boolean showRunButtons = true;
		// doit is "trace" to run the statements, "explain" to explain them, and empty when the
		// page only shows the form.
		String doit = StringUtils.checkString(fuzaoRequest.getParameter("doit"), "");
		// query_id selects a predefined statement in QueryXML.statements; -1, also the value for a
		// missing or non-numeric parameter, means none.
		int iQueryId = StringUtils.checkInt(fuzaoRequest.getParameter("query_id"), -1);
		String args = StringUtils.checkString(fuzaoRequest.getParameter("args"), "");
		String slowestArgs1 = StringUtils.checkString(fuzaoRequest.getParameter("slowest_args1"), "");
		String slowestArgs2 = StringUtils.checkString(fuzaoRequest.getParameter("slowest_args2"), "");
		String slowestArgs3 = StringUtils.checkString(fuzaoRequest.getParameter("slowest_args3"), "");
		// The SQL typed by the user, trimmed; this text, not the displayed query, is what gets
		// split and run below.
		String selectString = StringUtils.checkString(fuzaoRequest.getParameter("selectString"), "");
		selectString = selectString.trim();
		BackLink backLinkData = new BackLink(fuzaoRequest);

		// statement shown in the SQL command text area
		String strQueryString = "";

        // The statement history lives in the session's bean basket under the key "SQL_HSITORY"; a
        // missing or non-ArrayList bean is replaced with a new empty list so later requests find
        // the same list.
        ObjectBean ob = SessionBeanBasket.getObjectBean(ctx, "SQL_HSITORY");
        Object c = ob.getBean();
        ArrayList history;
        if (null == c || !(c instanceof ArrayList))
        {
            history = new ArrayList();
            ob.setBean(history);
        }
        else
        {
            history = (ArrayList)c;
        }

            // Exactly three characters are treated as a table name and expanded to a one-row
            // query. Example: "abc" becomes SELECT * FROM abc WHERE ROWNUM = 1. This happens
            // before the history update, so the history keeps the expanded form.
            if (selectString.length() == 3)
            {
                selectString = "SELECT * FROM " + selectString + " WHERE ROWNUM = 1";
            }
            
            // Only runs (not explains) are recorded. Every earlier copy of the same text is
            // removed before appending, so each statement appears once, at its newest position.
            // Example: [A, B] after running A becomes [B, A].
            if (doit.equals("trace"))
            {
            	// remove any older versions of this string in list
            	int i;
            	
            	while ((i = history.indexOf(selectString)) != -1)
            	{
            		history.remove(i);
            	}
                history.add(selectString);
            }

			// Choosing a predefined query hides the Run and Explain buttons until arguments are
			// supplied or the user enters SQL.
			if (iQueryId != -1)
			{
				strQueryString = QueryXML.statements[iQueryId];
				showRunButtons = false;

				// args holds values separated by "|"; each value fills the leftmost '?' still
				// left, wrapped in single quotes. Example: "... WHERE a = ? AND b = ?" with args
				// "x|7" becomes "... WHERE a = 'x' AND b = '7'".
				if (!"".equals(args)) 
				{
					showRunButtons = true;
					StringTokenizer stCmd = new StringTokenizer(args, "|");

                    // fill the '?' placeholders of the predefined query one by one
                    while (stCmd.hasMoreTokens())
					{
						int lastIndex = strQueryString.indexOf('?');
						strQueryString = strQueryString.substring(0, lastIndex) +
						               "'" + stCmd.nextToken() + "'" +
						            strQueryString.substring(lastIndex+1);
					}
				}
            }

            // Typed SQL takes priority over a predefined query for the textarea and turns the run
            // buttons back on.
            if (!"".equals(selectString))
            {
				strQueryString = selectString;
				showRunButtons = true;
            }

			// now display the history
			TableBean histb;
			{
				String rowDesc[] = null;
				int cnt = 1;

				if (iQueryId != -1)
				{
					rowDesc = new String[] { QueryXML.QueryName[iQueryId]};
				}
				histb = new TableBean(null, ctx, subMenu, null, cnt, null, null);
				rowDesc = new String[cnt];
      // histList mirrors the history list by index, so setDisplayString(i) in a row's link copies
      // entry i back into the textarea.
      out.println("<script language=\"JavaScript\">");
      out.println("histList = new Array();");
      out.println("function setDisplayString(val)");
      out.println("{");
      out.println("    document.analyze_query.selectString.value=histList[val];");
      out.println("}");
			// Rows are added newest first by walking the list from its end, while each entry keeps
			// its list index in the script and in the link.
			for (int i = history.size()-1; i >= 0; i--)
			{
      out.println("histList[" + i + "] = \"" + StringUtils.escapeForJS((String)history.get(i)) + "\";");
                // An entry with at least two line breaks (first and last newline at different
                // positions) is shown in a 28px collapsible box with a plus icon; entries with one
                // line break or none are shown in full. Example: "a\nb" is plain, "a\nb\nc" is
                // collapsible.
                if (((String)history.get(i)).indexOf("\n") >= 0 &&
                    ((String)history.get(i)).indexOf("\n") != ((String)history.get(i)).lastIndexOf("\n"))
                {
            	 rowDesc[0] = "<div class='collapsible' style='position:relative; top:0; left:0; width:100%; height:28px; overflow:hidden'>" +
           		 			  "    <table border=0 cellspacing=0 cellpadding=0>" +
                              "        <tr>" + 
           		 			  "            <td width='100%'>" +
           		 			  "                <a href='' onclick='setDisplayString(" + i + "); return false'><pre>" + escapeHtml((String)history.get(i)) + "</a>" +
           		 			  "            </td>" +
           		 			  "            <td valign='top'>" +
           		 			  "                <img id='plus' src='/images/newlook/plus.png' onclick='expandCollapse(this);'>" +
           		 			  "            </td>" +
           		 			  "        </tr>" +
           		 			  "    </table>" +
           		 			  "</div>";
            	}
            	else{
           		 rowDesc[0] = "    <table border=0 cellspacing=0 cellpadding=0>" +
                              "        <tr>" + 
           		 			  "            <td width='100%'>" +
           		 			  "                <a href='' onclick='setDisplayString(" + i + "); return false'><pre>" + escapeHtml((String)history.get(i)) + "</a>" +
           		 			  "            </td>" +
           		 			  "        </tr>" +
           		 			  "    </table>";
                }
				// The same one-element array is reused for every row, so addRow is called once per
				// history entry with that entry's HTML.
				histb.addRow(rowDesc);
			}
      out.println("</script>");
			}

      out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, ctx.getMessage(ResourceList.ADMINISTRATION_INFO_DB_ACCESS).toString(), -1));
      out.write("\n<table>\n<tr>\n  <td>");
      out.print( ctx.getMessage(ResourceList.ADMINISTRATION_INFO_HISTORY).toString());
      out.write("</td>\n</tr>\n<tr>\n  <td>\n      <div style=\"width: 100%; height: 200; overflow: auto; background: white\"> \n      ");
      out.print( histb.displayTable());
      out.write("\n      </div>\n  </td>\n</tr>\n<tr>\n  <td>");
      out.print( ctx.getMessage(ResourceList.ADMINISTRATION_INFO_SQL_COMMAND).toString());
      out.write("(<a href='' onclick='document.analyze_query.selectString.value=\"\"; return false'>");
      out.print( ctx.getMessage(ResourceList.ADMINISTRATION_INFO_CLEAR).toString());
      // The textarea shows the escaped query text; Ctrl+Enter inside it runs the statements.
      out.write("</a>)</td>\n</tr>\n<tr>\n  <td><textarea wrap='off' onkeydown='submitOnEnter();' name=selectString rows=20 cols=105 onclick=blur>");
      out.print( escapeHtml(strQueryString));
      out.write("</textarea></td>\n</tr>\n</table>\n\n");
      out.println(ctx.getGUIContext().getLook().endParagraph());

		ButtonList buttonList = new ButtonList();
		buttonList.addButton(ctx, backLinkData);
		// Run and Explain set the hidden doit field before submitting, and that field decides
		// which branch of the loop below runs on the next request.
		if (showRunButtons)
		{
		    buttonList.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.ADMINISTRATION_MAP_RUN_QUERY),
				                 "onclick='document.analyze_query.doit.value=\"trace\"; submitSQL(); return false;'", true));
		    buttonList.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.ADMINISTRATION_MAP_EXPLAIN_PLAN),
				                 "onclick='document.analyze_query.doit.value=\"explain\"; submitSQL(); return false;'", true));
		}
		// Each non-empty argument set gets its own button; view_slowest posts the second form with
		// that set as args, which fills the predefined query's placeholders on the next request.
		// The value is escaped for JavaScript first and then for the HTML attribute.
		if (!"".equals(slowestArgs1))
		{
			buttonList.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.ADMINISTRATION_MAP_ARGUMENT_SET_1),
				                         "onclick='view_slowest(\"" + escapeHtml(StringUtils.escapeForJS(slowestArgs1)) + "\") ; return false'", true));
		}
		if (!"".equals(slowestArgs2))
		{
			buttonList.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.ADMINISTRATION_MAP_ARGUMENT_SET_2),
				                         "onclick='view_slowest(\"" + escapeHtml(StringUtils.escapeForJS(slowestArgs2)) + "\") ; return false'", true));
		}
		if (!"".equals(slowestArgs3))
		{
			buttonList.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.ADMINISTRATION_MAP_ARGUMENT_SET_3),
				                         "onclick='view_slowest(\"" + escapeHtml(StringUtils.escapeForJS(slowestArgs3)) + "\") ; return false'", true));
		}

		// The submitted text is split on ';' and each piece runs as its own statement with its own
		// connection. An empty selectString yields no pieces, so nothing runs, even when doit is
		// set.
		StringTokenizer stClause = new StringTokenizer(selectString, ";");
		while (stClause.hasMoreTokens())
		{
			String selectStatement = stClause.nextToken();

			String uid = "";
			// Explain writes the plan rows under a fresh statement id, reads them back as a table,
			// then deletes them.
			if (doit.equals("explain"))
			{
				// The statement id joins the absolute hash of the displayed query with the current
				// time in milliseconds, so repeated explains of the same text get different ids.
				// Example: hash 12345 at time 1000 gives "123451000".
				uid = Math.abs(strQueryString.hashCode()) + "" + System.currentTimeMillis();

				// The newlines are replaced by spaces before the explain statement is executed.
				String explainString = SQLConstJSP.getExplainPlanSQL("statement_id", uid, selectStatement);
				explainString = explainString.replace('\n', ' ');
				Connection con = null;
				Statement dbstmt = null;
				try
				{
					con = ctx.getDBContext().getConnection();
					dbstmt = con.createStatement();
					dbstmt.execute(explainString);
					// The second execute queries the plan rows for this id; its result set
					// supplies both the column headers and the row values.
					dbstmt.execute(SQLConstJSP.getExplainPlanQueryStmt(uid));

					ResultSet rs = dbstmt.getResultSet();
					if (rs != null)
					{
						// Now display the result set
						ResultSetMetaData rsmd = rs.getMetaData();
						int colCount = rsmd.getColumnCount();
						String rowDesc[] = new String[colCount];

						String colDesc[] = new String[colCount];

						for (int i=0; i < colCount; i++) {
						    colDesc[i] = rsmd.getColumnName(i+1);
						}
						TableBean tb = new TableBean(null, ctx, subMenu, ctx.getMessage(ResourceList.ADMINISTRATION_INFO_EXPLAINED).toString(), colCount, colDesc, null, "");
						while (rs.next())
						{
							for(int i=0;i<colCount;i++)
							{
								rowDesc[i] = rs.getString(i+1);
							}
							tb.addRow(rowDesc);
						}
			      out.println( tb.displayTable() + "<br>");
					}
					// Deletes this statement's rows from PLAN_TABLE so that explain output does
					// not build up; when an earlier step fails, the catch is taken and this line
					// is skipped.
					dbstmt.execute(SQLConstJSP.getDeleteSQL("PLAN_TABLE", "statement_id = \'" + uid + "\'"));
				}
				catch (Exception x) {
				          ((Category)logger).error("error in explain "+x);
				      out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.ADMINISTRATION_INFO_EXPLAIN_FAIL).toString()));
				}
				finally
				{
				    // The statement is closed and the connection handed back to the DB context
				    // whether the explain worked or not.
				    if(dbstmt!=null) dbstmt.close();
				    ctx.getDBContext().releaseConnection(con);
				}
			}
			else if (doit.equals("trace"))
			{
				// Newlines become spaces before the statement is executed as is.
				String traceString = selectStatement.replace('\n', ' ');
				Connection con = null;
				Statement dbstmt = null;
				try
				{
					con = ctx.getDBContext().getConnection();
					dbstmt = con.createStatement();
					dbstmt.execute(traceString);
                    // Report the executed statement through the event queue.
                    Enqueue.enQueueDbQueryExecuted(ctx,StringUtils.replaceString(traceString,"\n","<br>"));
					ResultSet rs = dbstmt.getResultSet();
					if (rs != null)
					{
						// Now display the result set
						ResultSetMetaData rsmd = rs.getMetaData();
						int colCount = rsmd.getColumnCount();
						String rowDesc[] = new String[colCount];

						String colDesc[] = new String[colCount];
						for (int i=0; i < colCount; i++)
						    colDesc[i] = rsmd.getColumnName(i+1);
						// The column names of the result set become the table headers.
						TableBean tb = new TableBean(null, ctx, subMenu, ctx.getMessage(ResourceList.ADMINISTRATION_INFO_RESULTS).toString(), colCount, colDesc, null, "");
						int iRowCount=0;
						// At most 1000 rows are displayed. The loop stops when it fetches row
						// 1001, so iRowCount stays at 1000. Example: 1500 rows show 1000 rows, the
						// too-many-rows message and a count of 1000.
						int iRowLimit = 1000;
						boolean bOverLimit = false;
						boolean bHasRows = false;
						while (rs.next())
						{
							// The check runs after rs.next(), so the limit flag is set only when a
							// row past the limit really exists; exactly 1000 rows show no message.
							if (iRowCount == iRowLimit)
							{
								bOverLimit = true;
								break;
							}
							bHasRows = true;
							for(int i=0;i<colCount;i++)
							{
								rowDesc[i] = rs.getString(i+1);
							}
							tb.addRow(rowDesc);
							iRowCount++;
						}
						// The too-many-rows message is printed before the table it refers to.
						if (bOverLimit)
						{
			      out.println( ctx.getMessage(ResourceList.ADMINISTRATION_INFO_QUERY_RETURNED_TOO_MANY_ROWS, new Object[] {iRowLimit + ""}).toString());
						}
						// No table is drawn for an empty result, but the row count message below
						// still says 0.
						if (bHasRows)
						{
			      out.println( tb.displayTable() );
						}
			      // Statements with no result set, such as updates, print neither a table nor a
			      // count.
			      out.println( ctx.getMessage(ResourceList.ADMINISTRATION_INFO_ROWS_SELECTED, new Object[] {iRowCount + ""}).toString());
					}
				}
				catch (Exception x)
				{
				          ((Category)logger).error("error in trace "+x);
				      out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.ADMINISTRATION_INFO_TRACE_FAIL).toString()));
				}
				finally
				{
				    if( dbstmt != null) dbstmt.close();
				    ctx.getDBContext().releaseConnection(con);
				}
			}
		} // end while

      // The hidden doit field starts empty each time and is set only by the Run and Explain
      // buttons, so reloading the form does not run the statements again. query_id and the three
      // argument sets are carried over to the next post.
      out.write("\n\n<input type=hidden name=doit>\n<input type=hidden name=query_id value='");
      out.print( iQueryId);
      out.write("'>\n<input type=hidden name=slowest_args1 value='");
      out.print( escapeHtml(slowestArgs1));
      out.write("'>\n<input type=hidden name=slowest_args2 value='");
      out.print( escapeHtml(slowestArgs2));
      out.write("'>\n<input type=hidden name=slowest_args3 value='");
      out.print( escapeHtml(slowestArgs3));
      out.write("'>\n");
      out.print( backLinkData.getIntoForm());
      out.write("\n<input type=hidden name=order>\n</form>\n\n");
      out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttonList));
      out.println(buttonList.toString());
      // The second form is posted by view_slowest: it sends the current query_id together with one
      // argument set in args, so the predefined query comes back with its placeholders filled.
      out.write("\n\n<script language=\"JavaScript\">\ndocument.analyze_query.selectString.focus();\n</script>\n\n<form method=post name=view_slowest_form action='");
      out.print( Tools.getURL(ctx, subMenu));
      out.write("'>\n<input type=hidden name=query_id value='");
      out.print( iQueryId);
      out.write("'>\n<input type=hidden name=args>\n<input type=hidden name=slowest_args1 value='");
      out.print( escapeHtml(slowestArgs1));
      out.write("'>\n<input type=hidden name=slowest_args2 value='");
      out.print( escapeHtml(slowestArgs2));
      out.write("'>\n<input type=hidden name=slowest_args3 value='");
      out.print( escapeHtml(slowestArgs3));
      out.write("'>\n");
      out.print( backLinkData.getIntoForm());
      out.write("\n<input type=hidden name=order>\n</form>\n\n");
      out.print( backLinkData.displayBackTable(ctx));
      out.write("\n");
      out.print( TableBean.displayForm(ctx, fuzaoRequest, subMenu));
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
		}
		else
		{
            // The same warning text is shown in all locales.
            out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
			out.println("You do not have privilege to access this page.<br>");
			out.println(ctx.getGUIContext().getLook().endParagraph());
			// The context is marked valid again after the warning; otherwise the session-scoped
			// context would keep showing the warning on later pages.
			ctx.setValid(true);
		}
ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
// Errors from the timer or from recording the performance totals are printed and swallowed so they
// cannot stop the footer.
try
{
    timer.stop();
    out.println("sPerformance += \"[Server (ms): "+timer.getDiff()+"]\";");
    // Update performance per page
    AustinPerformance.update(subMenu,timer.getDiff());
} catch (Throwable t) {t.printStackTrace();}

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
	catch (Throwable t) 
	{
		// The default error output is a script that sends the top window to the static error page.
		String errorMsg = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + 
						  "</script>\n";
		try
		{
		  // Errors that are not AustinExceptions are also logged with their stack trace.
		  if (!(t instanceof AustinException))
		  {
			   common.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", t);
		  }
		  // Only when exception_visible is "true" and the user is an Austin user is the stack
		  // trace shown instead of the redirect.
		  if ("true".equals(common.util.Configuration.getValue("exception_visible", "")) && ctx.isAustin())
		  {
				CharArrayWriter caw = new CharArrayWriter(1000);
				PrintWriter pw = new PrintWriter(caw);
				t.printStackTrace(pw);
				errorMsg =  UtilBean.showError(ctx, caw.toString());
				pw.close();
          }	  
		} catch (Throwable t2) {} finally {
			// Printed in finally, so some error output reaches the page even when building the
			// detailed message fails.
			out.println( errorMsg );
		}		
	} finally {
            // cleanUp runs before and after this block. The page timer is ended, and the
            // performance log dump runs inside its own transaction between useTransaction and
            // commit.
            try
            {
	           	ctx.getDBContext().cleanUp();
                ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                // Starts a transaction that the commit below ends, or the rollback in the catch
                // when something between them throws.
                ctx.getDBContext().useTransaction();
                ctx.getPerfLog().dump();
                ctx.getDBContext().commit();
            }
            catch (Throwable t)
            {
                // On any failure the transaction is rolled back and the error logged instead of
                // being passed up.
                ctx.getDBContext().rollback();
                // Report the error.
                t.printStackTrace();
                common.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", t);
            } finally {
	           	ctx.getDBContext().cleanUp();
			}
            // Always undoes the registerJSP call made near the top of the request.
            FuzaoThread.unregisterThread();
	    }
	          
	// Some code during rendering may have set a forward URL on the GUI context; if it is set, the
	// page output is dropped and the request goes there instead.
	if ((null != ctx) && (null != ctx.getGUIContext()) && ctx.getGUIContext().isJSPForwardSet())
	{
		StringBuffer strQueryString = new StringBuffer("");

		HashMap strHashParams = ctx.getGUIContext().getJSPForwardParams();
		if (null != strHashParams && strHashParams.size() > 0)
		{
			boolean fPreviousExists = false;

			// The first parameter is joined with "?", all later ones with "&". Example: {a=1, b=2}
			// gives "?a=1&b=2", in the map's iteration order.
			for (Iterator itr = strHashParams.entrySet().iterator(); itr.hasNext(); )
			{
				Map.Entry entry = (Map.Entry) itr.next();
				String key = (String) entry.getKey();
				String value = (String) entry.getValue();
                if (!fPreviousExists)
                {
					strQueryString.append("?" + key + "=" + value + "");
					fPreviousExists = true;
                }
				else
				{
					strQueryString.append("&" + key + "=" + value + "");
				}
			}
		}

		// The query string is turned into UTF-8 bytes and each byte is read back as one ISO-8859-1
		// character, so a non-ASCII character becomes several one-byte characters in the forward
		// URL.
		String from = ctx.getGUIContext().getJSPForwardURL() + new String(strQueryString.toString().getBytes("UTF-8"), "ISO8859-1");

		// The forward URL is cleared before forwarding so that a later request in this session
		// does not forward again.
		ctx.getGUIContext().setJSPForwardURL(null);
      out.clear();  pageContext.forward( from );
		break;
	}

      out.write("\n");
      out.write("\n");
      out.write("\n");
	} while (false);
    } catch (Throwable t) {
        // Any error that gets out of the page body is passed to the page context's standard error
        // handling after the buffered output is discarded.
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Tag handlers still on the stack are released and the page context is returned to the
      // factory whether the request succeeded or failed.
      while (!_jspx_iState.empty()) {
        ((Tag) _jspx_iState.pop()).release();
      }
      // Clean up the page context.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
