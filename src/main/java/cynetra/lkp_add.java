/*
 * Serves the page for creating a lookup table. It first makes sure a session-scoped AustinContext
 * exists and sends users who fail the authentication check to the login page. It then writes the
 * page header, which holds the title, scripts, the session-timeout prompt and a breadcrumb path.
 * In the body it collects the table type, spec and name through select beans, and once the
 * SelectBeanManager reports complete it creates the table and commits. Database resources are
 * cleaned up and performance timings written in the closing finally. Control may then pass to a
 * forward URL stored in the GUI context.
 */
package cynetra;

import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.element.interfaces.ISpec;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.InputParamsDocBean;
import common.austinBeans.LookupTableBean;
import common.austinBeans.NameValuePairBean;
import common.austinBeans.ScriptBean;
import common.context.AustinContext;
import common.enum_.gen.BasicTypeEnum;
import common.enum_.gen.CatalogAttributeEnum;
import common.enum_.gen.SpecTypeEnum;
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
import common.selectBeans.ISelectBean;
import common.selectBeans.SelectBeanManager;
import common.selectBeans.SelectCharset;
import common.selectBeans.SelectDocUpload;
import common.selectBeans.SelectLookupTableInputType;
import common.selectBeans.SelectLookupTableName;
import common.selectBeans.SelectLookupTableSpec;
import common.selectBeans.SelectLookupTableType;
import common.selectBeans.SelectScript;
import common.selectBeans.SelectScriptInputParamsValues;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.SessionBeanBasket;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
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

public class lkp_add extends HttpJspBase {

  /**
   * Page identifier used for the access check, page URL, title, menu lookup, user-activity log and
   * performance keys; it is static, so every instance shares it.
   */
  static int subMenu = ResourceList.PAGE_OBJ_LKP_ADD;
  static final String cvsHeader = 
    "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/content/jsp/lkp_add.jsp#1 $";
  static final String cvsTagName= "$Name:  $";
  /**
   * Guards the one-time call to _jspx_init at the start of _jspService.
   */
  private static boolean _jspx_inited = false;

  /**
   * Has an empty body, so the one-time init step does nothing.
   */
  public final void _jspx_init() throws JspException {
  }

  /**
   * Escapes the five HTML-special characters, so that "a<b" becomes "a&lt;b". Null comes back as
   * null rather than an empty string.
   */
  private static String escapeHtml(String text) {
    if (null == text) {
      return null;
    }
    // Sized for the unescaped length; each replacement adds up to five characters, and the buffer
    // grows as needed.
    StringBuffer sb = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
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
   * Runs in a fixed order: context setup, login check, header, body, database and performance
   * cleanup in a finally, then an optional stored forward. Any Throwable that escapes goes to
   * handlePageException.
   */
  public void _jspService( final HttpServletRequest request,
	final HttpServletResponse response)
	  throws IOException, ServletException {

	JspFactory _jspxFactory = null;
	PageContext pageContext = null;
	JspWriter out = null;

	// nested tag variables
	Stack handlers = new Stack();

	// Catches everything at the end: the buffer is cleared and the error handed to the page
	// context.
	try {
	  // Checked once without the lock and again inside it, so concurrent first requests call
	  // _jspx_init only once.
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
	  // Opens the page context with a session and an 8192-character autoflush buffer. The later
	  // out.clear() and forward calls work only while nothing has been flushed to the client.
	  pageContext =
		_jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
	  pageContext.getServletContext();
	  pageContext.getServletConfig();
	  HttpSession session = pageContext.getSession();
	  out = pageContext.getOut();
	  out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n\n");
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
	  // These three headers tell browsers and proxies not to cache the page, so every visit
	  // reaches the server.
	  response.setHeader("Pragma", "no-cache");
	  response.setHeader("Expires", "-1");
	  response.setHeader("Cache-Control", "no-cache");
	  out.write("\n\n");
	  out.write("\n\n");
	  // Sets the content type again with the configured charset, matching the meta tag written
	  // into the head later.
	  response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
	  out.write("\n");

	  // session scoped context bean
	  AustinContext austinContext;
	  // Locks on the session so that two concurrent requests from one session cannot each create
	  // and store their own context.
	  synchronized (session) {
		austinContext = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
		if (austinContext == null) {
		  try {
			austinContext = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(),
				"common.context.AustinContext");
		  } catch (ClassNotFoundException exc) {
			// InstantiationException is checked but undeclared here; the outer catch receives it
			// and passes it to handlePageException.
			throw new InstantiationException(exc.getMessage());
		  } catch (Exception exc) {
			throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
		  }
		  pageContext.setAttribute("ctx", austinContext, PageContext.SESSION_SCOPE);
		}
	  }
	  out.write("\n");

    // All later parameter reads go through this wrapper, not the raw request.
    FuzaoRequest requestWrapper = new FuzaoRequest(request);
    String tmpStr = StringUtils.checkString(requestWrapper.getParameter("trigo_login"), null);
    if (null != tmpStr) 
    {
      // A trigo_login parameter makes the context re-initialize from the request before validity
      // is checked.
      austinContext.initializeContextFromRequest(requestWrapper);  
    }   
    // An invalid security context means the user is not logged in; the rest of the page is
    // skipped.
    if (!((ISecurityAuthenticationHandler) austinContext.getSecurityContext()).isValid()) 
    {
      // remember where to come back to after the login
      String forwardUrl = subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER && null == tmpStr ? null
          : requestWrapper.getRequestURI() + "?" + requestWrapper.getQueryString();
      // subMenu is not the secure-invoker page, so the return URL is kept only when trigo_login
      // was given; otherwise null clears any earlier target.
      austinContext.getGUIContext().setJSPForwardURL(forwardUrl);
      out.write("\n");
      // Drops the buffered header comment before forwarding, because forward needs an uncommitted
      // response; the return then ends processing.
      out.clear();
      pageContext.forward(Tools.getURL(austinContext, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
      return;
    }
    try 
    {   
      // Registration is paired with FuzaoThread.unregisterThread in the finally below; the login
      // return above happens before this try, so nothing needs undoing there.
      FuzaoThread.registerJSP(austinContext.getPageURL(subMenu));
      // Starts the whole-page timing section, which the finally ends and dumps.
      austinContext.getPerfLog().reset();
      austinContext.getPerfLog().begin("Page::" + austinContext.getPageURL(subMenu));

      // True only when the page is not an exempt one and the user lacks the view action. That
      // action id is the page id followed by "__view"; for an id X the check is on "X__view".
      boolean noPrivilege = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
          && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
          && !((ISecurityAccessHandler) austinContext.getSecurityContext())
              .hasAccess(ObjectActionInfo.getObjectActionId(austinContext.getPageId(subMenu) + "__view"))
          && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
          && subMenu != ResourceList.PAGE_OBJ_RENDERER
          && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
          && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
      // Pages flagged for Austin users only are refused to everyone for whom isAustin is false.
      boolean austinOnly = austinContext.getPageAustinOnlyFlag(subMenu) && !austinContext.isAustin();
      // help pages stay reachable
      if ((noPrivilege || austinOnly) && austinContext.getPageId(subMenu).indexOf("HELP_") != 0)
      {
        // Marking the context invalid makes the body print a warning instead of the form; the flag
        // is restored to true after that warning.
        austinContext.setValid(false);
      }
      austinContext.getGUIContext().setCurrentSubMenu(subMenu);
      // Used below as the company recorded in the activity log when the user is an Austin user.
      int companyId = austinContext.getCompanyId();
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
      out.write("\n\n<!-- i18n_begin by tdev, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by tdev, 2004-07-19 -->\n\n");
      out.write("\n");
      out.write("\n");
      // Stays empty unless GB18030_enabled is "on"; the value is inserted into the popup cell
      // markup of the show() script.
      String popupFontStyle = "";
      if (Configuration.getValue("GB18030_enabled", "off").equals("on"))
      {
        popupFontStyle = "style=\"font-family:\u5b8b\u4f53-18030\"";
      }
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by kdev, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      out.print(popupFontStyle);
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
      // Server-side timer; it is stopped in the footer, and its difference is printed as the
      // server time in milliseconds.
      AustinTimer aTimer =  new AustinTimer();

  // Splits the locale parameter on underscores: "en_US_WIN" gives language en, country US, variant
  // WIN, while "fr" gives fr with empty country and variant.
  if (null != requestWrapper.getParameter("locale"))
  {
      String v_locale = requestWrapper.getParameter("locale");
      String v_country = "";
      String v_language = "";
      String v_variant = "";
      StringTokenizer tokenizer = new StringTokenizer(v_locale, "_");
      if (tokenizer.hasMoreTokens())
      {
          v_language = tokenizer.nextToken();
          if (tokenizer.hasMoreTokens())
          {
              v_country = tokenizer.nextToken();      
              if (tokenizer.hasMoreTokens())
              {
                  v_variant = tokenizer.nextToken();      
              }
          }
      }
      // Set before the html tag is written, so the bidi check and the title use the new locale on
      // this same request.
      austinContext.getLocaleContext().setLocale(new Locale(v_language, v_country, v_variant));
  }

    // user activity is logged only if the lowest bit of the log flag is set
    if ((1 & ((IUserData) austinContext.getSecurityContext()).getLogFlag()) == 1) 
    {
      int userId = ((IUserData) austinContext.getSecurityContext()).getUserId();
      // Austin users are logged against the context's current company; others against the company
      // stored in their user data.
      int defaultCompanyId = austinContext.isAustin() ? companyId
          : ((IUserData) austinContext.getSecurityContext()).getCompanyId();
      GenSecLogUseractivityTable.insert(austinContext,
          new GenSecLogUseractivity(userId, defaultCompanyId, subMenu, new Date()));
    }
  austinContext.getLocalContext().setPage(subMenu);
  // Header timing section, ended just before the body section begins.
  austinContext.getPerfLog().begin("Page::Header::" + austinContext.getPageURL(subMenu));
  if (null != requestWrapper.getParameter("display_look"))
  {
    // Rebuilds the look before its stylesheet and paragraph helpers are used further down, so the
    // new look applies to this response.
    austinContext.getGUIContext().buildLook(requestWrapper.getParameter("display_look"));
  }

   out.write("\n\n<html ");
   // Right-to-left regions get dir="RTL" on the html element.
   if (LocaleUtils.isBidiRegion(austinContext.getLocaleContext().getLocale()))
   {
     out.write(" dir=\"RTL\" ");
   }
   out.write(">\n<head>\n<title>");
   out.print( Tools.displayTitle(austinContext, subMenu));
   out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
   out.print(Const.CHARSET_VALUE);
   out.write("\">\n\n");
   out.print(UtilBean.getHeadFont());
   out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
   out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
   out.write("\n\n");
   out.print(austinContext.getGUIContext().getLook().getStyleSheet());
   out.write("\n\n");
   out.print(UtilBean.getAppFont(austinContext));
   out.write("\n\n");
   // the session keep-alive prompt comes one sixth of the inactivity interval before the timeout
   int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
   // With the default of 1800 seconds, warnBefore is 300. The prompt fires after 1500 seconds
   // (1500000 ms) of inactivity, and the message says 5 minutes.
   int warnBefore = maxInactiveInterval / 6;
   out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
   // Seconds are turned into milliseconds for window.setTimeout; the same product is reused in
   // every timer below.
   out.print( (maxInactiveInterval - warnBefore) * 1000);
   out.write(")\n        {\n            if (window.confirm(\"");
   // The message argument is whole minutes by integer division, so a 100-second warnBefore shows
   // "1".
   out.print(austinContext.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,new Object[] {Integer.toString(warnBefore / 60)}));
   out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
   out.print( (maxInactiveInterval - warnBefore) * 1000);
   out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
   out.print( (maxInactiveInterval - warnBefore) * 1000);
   out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
   out.print( (maxInactiveInterval - warnBefore) * 1000);
   out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
   out.print(austinContext.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,new Object[] {Integer.toString(warnBefore / 60)}));
   out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
   out.print( (maxInactiveInterval - warnBefore) * 1000);
   out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
   out.print( (maxInactiveInterval - warnBefore) * 1000);
   out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
   out.print( (maxInactiveInterval - warnBefore) * 1000);
   out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
   out.print( (maxInactiveInterval - warnBefore) * 1000);
   out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n"); 
   out.print(UtilBean.getToolbarPos(austinContext));
   out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

/* Put the path to the current page */
StringBuffer ttxpathsb = new StringBuffer();
// Holds the breadcrumb cells; it is rebuilt right to left, with each parent's cell put in front of
// the existing ones.
StringBuffer ttxpathsb_middle = new StringBuffer();

TopMenu2 ttxtm = austinContext.getMenu(subMenu);

// The color scheme of the page's own menu supplies the separator image for every level of the
// path.
IColorScheme ttxtm_scheme = austinContext.getGUIContext().getColorScheme(ttxtm.getColorSchemeName());
ttxpathsb.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
ttxpathsb_middle.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
ttxpathsb_middle.append("<b><font color='#111111'>");
ttxpathsb_middle.append(ttxtm.getMainPageName(austinContext));
ttxpathsb_middle.append("</font></b></td>");

// Walks up to the root menu. For Root, then Section, then this page, the result is Root,
// separator, Section, separator, then this page's bold unlinked cell, which spans the rest of the
// width.
while ( null != ttxtm.getParentMenu() )
{
ttxtm     = ttxtm.getParentMenu();

// The root menu is labelled by its name; every other level uses its main page name.
String menuLabel = null == ttxtm.getParentMenu() ? ttxtm.getName() : ttxtm.getMainPageName(austinContext);

ttxpathsb_middle = new StringBuffer().
    append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='").
    append(austinContext.getPageURL(ttxtm.getMainPageId())).
    append("'><b><font color='#111111'>").
    append(menuLabel).
    append("</font></b></a></td>").
    append("<td valign='middle'>").
    append(ttxtm_scheme.getSeparatorImgTag(austinContext)).append("</td>").
    append(ttxpathsb_middle);

}
ttxpathsb.append(ttxpathsb_middle);
ttxpathsb.append("</tr></table>");

   out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
// For pages with the add flag, the script adds a link to this page to the LastVisitedModule of a
// nested left frame. It reaches that frame through top.frames[0].frames[0].frames[0] and checks
// each step for null.
if ((austinContext.getPageAddFlag(subMenu)))
{
   String bookmarkLink = "<a class=popupMenu target=rightframe href=\"" + austinContext.getPageURL(subMenu) + "\">" +
                         "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
                         austinContext.getPageTitle(subMenu) + "</td></a>";
   out.write("\n   page_bookmark_mylinks_submenu_id = '");
   out.print(austinContext.getPageId(subMenu));
   out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
   out.print(subMenu);
   out.write("', '");
   // The link markup contains quotes, so it is escaped for the single-quoted JavaScript string it
   // lands in.
   out.print(StringUtils.escapeForJS(bookmarkLink));
   out.write("');\n           }\n        }\n    }\n");
 }
   out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
   // Puts the breadcrumb table into the parent window's path_of_active_page element; the literal
   // markup above uses single-quoted attributes so it can sit in this double-quoted string.
   out.print(ttxpathsb.toString());
   out.write("\";\n    }\n}\n\n</script>\n\n");
   // Hidden fields expose the numeric page id and its string id to the page's scripts.
   out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
   out.println("<input type=hidden name=pageStr value='" + austinContext.getPageId(subMenu) + "'>");
   austinContext.getPerfLog().end("Page::Header::" + austinContext.getPageURL(subMenu));
   austinContext.getPerfLog().begin("Page::Body::" + austinContext.getPageURL(subMenu));

   if (!austinContext.isValid())
   {
     out.println(austinContext.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
     out.println("You do not have privilege to access this page.<br>");
     out.println(austinContext.getGUIContext().getLook().endParagraph());
     // The valid flag lives in the session context, so it is reset here and the next page starts
     // out valid.
     austinContext.setValid(true);
   }
   else
   {
     out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
     // Messages go through escapeForJS because they land in double-quoted script strings.
     out.print(StringUtils.escapeForJS(austinContext.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
     out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
     out.print(StringUtils.escapeForJS(austinContext.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
     out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
     // edit_spec reads the chosen spec from dd_sel in lookup_table_spec_sel_form. A value of -1
     // means no spec was chosen, which shows an error instead of submitting.
     out.write("\n\n<script language='JavaScript'>\n\nfunction edit_spec()\n{\n    var f = document.edit_spec_form;\n    var f2 = document.lookup_table_spec_sel_form;\n    f.doit.value = \"edit\";\n    f.specid.value = getSelectedValue(f2.dd_sel).value;\n    if (f.specid.value == -1)\n    {\n        showError(\"");
     out.print(austinContext.getMessage(ResourceList.LOOKUP_INFO_SELECT_VALID_SPECIFICATION).toString());
     out.write("\");\n        return;\n    }\n\n    f.submit();\n}\n\nfunction new_spec()\n{\n    var f = document.new_spec_form;\n    f.doit.value = \"new_with_type\";\n    f.submit();\n}\n\n</script>\n\n\n\n");

     // Starts a transaction for the table creation; it is committed right after creation, and the
     // finally cleans it up.
     austinContext.getDBContext().useTransaction();
     BackLink backLink = new BackLink(requestWrapper);
     StringUtils.checkString(requestWrapper.getParameter("doit"), "-1");
     // Script, lookup table, charset and input-parameter beans come from SessionBeanBasket keyed
     // by the context; the select beans below read and write lookupTableBean.
     ScriptBean scriptBean = SessionBeanBasket.getScriptBean(austinContext, 15);
     LookupTableBean lookupTableBean = SessionBeanBasket.getLookupTableBean(austinContext);
     NameValuePairBean feedCharset = SessionBeanBasket.getFeedCharset(austinContext);
     InputParamsDocBean inputParamsDocBean = SessionBeanBasket.getInputParamsDocBean(austinContext);
     SelectLookupTableName selectName = new SelectLookupTableName(austinContext, lookupTableBean,
         austinContext.getMessage(ResourceList.LOOKUP_INFO_LOOKUP_TABLE).toString());
     SelectLookupTableType selectType = new SelectLookupTableType(austinContext, lookupTableBean);
     SelectLookupTableSpec selectSpec = new SelectLookupTableSpec(austinContext, lookupTableBean,
         austinContext.getMessage(ResourceList.SELECTBEANS_INFO_SPEC).toString());
     SelectLookupTableInputType selectInputType = new SelectLookupTableInputType(austinContext, lookupTableBean);
     new SelectScript(austinContext, scriptBean, 1);
     new SelectScriptInputParamsValues(austinContext, inputParamsDocBean);
     new SelectCharset(austinContext, feedCharset);
     new SelectDocUpload(austinContext, lookupTableBean,
         Tools.getURL(austinContext, ResourceList.PAGE_OBJ_LKP_IMPORT_RES)).lkp_add = true;

     // A submitted table name is copied straight into the bean. The input type is applied only
     // when its value parameter is present.
     String lookupTableName = requestWrapper.getParameter("sel_lookup_table_name");
     String inputTypeValue = requestWrapper.getParameter("sel_lookup_table_input_type_value");
     if (null != lookupTableName)
     {
       lookupTableBean.setName(lookupTableName);
     }
     if (null != inputTypeValue)
     {
       selectInputType.doSelect(requestWrapper);
     }
     // The manager handles only these three select beans, and its isComplete result decides
     // whether a table is created on this request.
     ISelectBean[] beans = {selectType, selectSpec, selectName};
     SelectBeanManager manager = new SelectBeanManager(austinContext, requestWrapper, subMenu,
         austinContext.getMessage(ResourceList.LOOKUP_INFO_LOOKUP_TABLE_CREATE).toString(), "", false, beans);
     String resultPrefix = "";
     if (manager.isComplete())
     {
       // The spec id is stored as a string. A non-numeric value throws, and the catch below then
       // writes the redirect to the static error page.
       int specId = Integer.parseInt(lookupTableBean.getLkpSpec());
       ISpec spec = austinContext.getCatalogMgr().getSpecById(specId);
       String lkpType = lookupTableBean.getLkpType();
       // The primary key node is looked up for every type, but only the range types below check
       // it.
       INode primaryKeyNode = spec.getINode(spec.getPrimaryKeyAttribute());
       // Non-range types are refused when the name already exists. Range types are not checked for
       // duplicates, only for a string primary key; a number-range table on a spec whose key is
       // numeric gets the primary-key error.
       if (!lookupTableBean.getLkpType().equals(CatalogAttributeEnum.LOOKUP_STRING_RANGE_ENUM.db)
           && !lookupTableBean.getLkpType().equals(CatalogAttributeEnum.LOOKUP_NUMBER_RANGE_ENUM.db))
       {
         if (austinContext.getLkpMgr().exists(lookupTableBean.getName()))
         {
           // The name comes from the request and is shown inside HTML, so it is escaped first.
           out.println(UtilBean.showError(austinContext, resultPrefix
               + austinContext.getMessage(ResourceList.LOOKUP_INFO_LOOKUP_TABLE_NAME_EXISTS,
                   new Object[] {escapeHtml(lookupTableBean.getName())}).toString()));
         }
         else
         {
           austinContext.getLkpMgr().newLookupTable(lookupTableBean.getName(), spec, lkpType);
           // Committing right away keeps the new table even if rendering the rest of the page
           // fails later.
           austinContext.getDBContext().commit();
           out.println(UtilBean.showResult(austinContext, resultPrefix
               + austinContext.getMessage(ResourceList.LOOKUP_INFO_LOOKUP_TABLE_CREATED_SUCCESSFULLY,
                   new Object[] {escapeHtml(lookupTableBean.getName())}).toString()));
         }
       }
       // range lookup tables need a string primary key
       else if (primaryKeyNode.getAttrType() != BasicTypeEnum.STRING_ENUM)
       {
         out.println(UtilBean.showError(austinContext, resultPrefix
             + austinContext.getMessage(ResourceList.LOOKUP_INFO_PRIMARY_KEY_FOR_LOOKUP_TABLE).toString()));
       }
       else
       {
         austinContext.getLkpMgr().newLookupTable(lookupTableBean.getName(), spec, lkpType);
         austinContext.getDBContext().commit();
         out.println(UtilBean.showResult(austinContext, resultPrefix
             + austinContext.getMessage(ResourceList.LOOKUP_INFO_LOOKUP_TABLE_CREATED_SUCCESSFULLY,
                 new Object[] {escapeHtml(lookupTableBean.getName())}).toString()));
       }
     }
     // The manager's form is written after any result or error message, so the message appears
     // above it.
     out.write(manager.render(subMenu,
         austinContext.getMessage(ResourceList.LOOKUP_INFO_CREATE_LOOKUP_TABLE).toString(), ""));
     out.write(backLink.displayBackTable(austinContext));
     // new_spec_form opens the spec tree ready to create a spec of the lookup spec type;
     // new_spec() submits it.
     out.write("\n\n<form method='post' name='new_spec_form' action='");
     out.print(Tools.getURL(austinContext, ResourceList.PAGE_OBJ_SPEC_TREE));
     out.write("' onsubmit='return true'>\n<input type=hidden name=doit value='new_with_type'>\n<input type=hidden name=spec_type value='");
     out.print(SpecTypeEnum.LKP_SPEC_ENUM.db);
     out.write("'>\n");
     // Adds a link back to this page carrying the current request parameters as hidden fields, so
     // the user can return after editing a spec.
     out.print(backLink.addNewLink(Tools.getURL(austinContext, subMenu),
         austinContext.getMessage(ResourceList.LOOKUP_INFO_IMPORT_LOOKUP_TABLE).toString(),
         BackLink.makeHiddenOutOfRequestParameters(requestWrapper)).getIntoForm());
     out.write("\n</form>\n\n<form method='post' name='edit_spec_form' action='");
     out.print(Tools.getURL(austinContext, ResourceList.PAGE_OBJ_SPEC_TREE));
     // specid starts at -1, and edit_spec fills it from the spec drop-down before submitting.
     out.write("' onsubmit='return true'>\n<input type=hidden name=doit value='edit'>\n<input type=hidden name=specid value=-1>\n");
     out.print(backLink.addNewLink(Tools.getURL(austinContext, subMenu),
         austinContext.getMessage(ResourceList.LOOKUP_INFO_IMPORT_LOOKUP_TABLE).toString(),
         BackLink.makeHiddenOutOfRequestParameters(requestWrapper)).getIntoForm());
     out.write("\n</form>\n\n\n");
     out.write("\n");
     out.write("\n");
     out.write("\n");
     out.write("\n\n\n<!-- start footer -->\n\n");
   }
   // Body timing section; its matching begin comes right after the header section ends.
   austinContext.getPerfLog().end("Page::Body::" + austinContext.getPageURL(subMenu));
   out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
   // Timer or performance-store failures are only printed, so the bottom row and closing tags are
   // still written.
   try {
     aTimer.stop();
     out.println("sPerformance += \"[Server (ms): " + aTimer.getDiff() + "]\";");
     AustinPerformance.update(subMenu, aTimer.getDiff());
   } catch (Throwable ex) {
     ex.printStackTrace();
   }
   out.write("\n// alert(sPerformance);\n</script>\n\n");
   out.println(austinContext.getGUIContext().getLook().displayBottomRow(subMenu));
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
  } catch (Throwable ex)
  {
    // By default the error output is a script that sends the top window to the static error page.
    String errorOutput = "<script language=\"JavaScript\">\ntop.document.location.href = \""
        + Tools.getURL(austinContext, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n";
    try
    {
      if (!(ex instanceof AustinException))
      {
        // AustinException is treated as expected; any other Throwable is logged with its stack
        // trace.
        Logger.getLogger("jsp.footer").error("Not an AustinException", ex);
      }
      // The stack trace replaces the redirect only when exception_visible is "true" and the user
      // is an Austin user.
      if ("true".equals(Configuration.getValue("exception_visible", "")) && austinContext.isAustin())
      {
        CharArrayWriter traceBuffer = new CharArrayWriter(1000);
        PrintWriter traceWriter = new PrintWriter(traceBuffer);
        ex.printStackTrace(traceWriter);
        errorOutput = UtilBean.showError(austinContext, traceBuffer.toString());
        traceWriter.close();
      }
    }
    catch (Throwable ignored) {}
    finally
    {
      // Runs even when building the error output fails, so some error response is always written.
      out.println(errorOutput);
    }
  } finally  
  {
    try 
    {    
      // Cleans up the page's transaction first, then uses a fresh one just to dump the performance
      // log. Any failure rolls back, and cleanUp runs again either way.
      austinContext.getDBContext().cleanUp();
      austinContext.getPerfLog().end("Page::" + austinContext.getPageURL(subMenu));
      austinContext.getDBContext().useTransaction();
      austinContext.getPerfLog().dump();
      austinContext.getDBContext().commit();
    } 
    catch (Throwable e)
    {
      austinContext.getDBContext().rollback();
      e.printStackTrace();
      Logger.getLogger("jsp.footer").error("Performance: rollback", e);
    }
    finally
    {
      austinContext.getDBContext().cleanUp();
    }
    // Pairs with registerJSP, so the thread is released even when the body threw.
    FuzaoThread.unregisterThread();
  }

  // Code run during the page may have stored a forward URL in the GUI context; it is acted on only
  // after all output and cleanup are done.
  if (null != austinContext && null != austinContext.getGUIContext()
      && austinContext.getGUIContext().isJSPForwardSet())
  {
    StringBuffer forwardParams = new StringBuffer("");
    HashMap jspForwardParams = austinContext.getGUIContext().getJSPForwardParams();
    if (null != jspForwardParams && jspForwardParams.size() > 0)
    {
      int paramIndex = 0;
      for (Object item : jspForwardParams.entrySet())
      {
        Map.Entry entry = (Map.Entry) item;
        String key = (String) entry.getKey();
        String value = (String) entry.getValue();
        // The first parameter is joined with "?" and the rest with "&", so a=1 and b=2 become
        // "?a=1&b=2", in the HashMap's iteration order.
        if (paramIndex == 0)
        {
          forwardParams.append("?" + key + "=" + value + "");
        }
        else
        {
          forwardParams.append("&" + key + "=" + value + "");
        }
        paramIndex++;
      }
    }
    // The query string's UTF-8 bytes are read back as ISO-8859-1, so each non-ASCII character
    // becomes two or more single-byte characters.
    String forwardUrl = austinContext.getGUIContext().getJSPForwardURL()
        + new String(forwardParams.toString().getBytes("UTF-8"), "ISO8859-1");
    // Cleared before forwarding, so the next request does not forward again.
    austinContext.getGUIContext().setJSPForwardURL(null);
    // Discards the page already buffered; forward fails once any part of the response has been
    // committed.
    out.clear();
    pageContext.forward(forwardUrl);
    return;
  }
  out.write("\n");
  out.write("\n");
  out.write("\n\n");

} catch (Throwable t) {
  // Buffered output is dropped so the error page is not appended to a half-written page.
  if (out != null && out.getBufferSize() != 0) out.clearBuffer();
  if (pageContext != null) pageContext.handlePageException(t);

} finally {
  // Releases any tag handlers left on the stack, then returns the page context to the factory.
  while (!handlers.empty())
	((Tag)handlers.pop()).release();
  if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
}
  }
}
