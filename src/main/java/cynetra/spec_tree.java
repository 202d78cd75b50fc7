/*
 * Serves the spec tree page. It makes sure the session is logged in and may view the page, then
 * writes a shared header with scripts, a session keep-alive prompt and a breadcrumb. After that it
 * either walks the user through a step-by-step wizard that creates a new spec, or renders a tree
 * view of an existing spec that is read-only or editable. The spec view being worked on is kept in
 * the session under "spec_view_entry", so it survives the form posts that node actions trigger. A
 * session-scoped AustinContext holds the shared security, locale, GUI, performance-log and
 * database state. Once authenticated, each request cleans up, commits the performance dump and
 * unregisters its thread, and only then performs any queued forward.
 */
package cynetra;

import com.ibm.ccd.element.interfaces.IMutableSpec;
import com.ibm.ccd.element.interfaces.ISpec;
import com.ibm.ccd.element.interfaces.ISpecView;
import com.ibm.ccd.element.view.SpecView;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.SpecTypeBean;
import common.context.AustinContext;
import common.enum_.gen.SpecAttributeEnum;
import common.enum_.gen.SpecFileTypeEnum;
import common.enum_.gen.SpecLinkTypeEnum;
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
import common.selectBeans.SelectSpecName;
import common.selectBeans.SelectSpecType;
import common.selectBeans.SelectSpecTypeDetails;
import common.util.ButtonList;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.SessionBeanBasket;
import common.util.StringUtils;
import common.web.webactions.gen.EditNodeGroupAssociationsWA;
import common.web.webactions.gen.EditSubNodeSpecAssociationsWA;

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

public class spec_tree extends HttpJspBase {

    /**
     * Page identifier for this view. It is used for the menu, the access check, activity logging,
     * performance labels and URL lookups, so every per-page lookup below resolves against it.
     */
    static int subMenu = ResourceList.PAGE_OBJ_SPEC_TREE;
    /**
     * Shared logger for this page; it is used only when a spec cannot be retrieved by id.
     */
    static Logger logger = Logger.getLogger("jsp.spec_tree");
  

  /**
   * Init hook with no body. It is called once, guarded by the flag below.
   */
  public final void _jspx_init() throws JspException {
  }

  /**
   * Set once the init hook has run. It is checked both outside and inside the lock in _jspService,
   * so the init hook runs at most once.
   */
  private static boolean _jspx_inited = false;

  // Escapes a request value for use inside a quoted HTML attribute
  private static String escapeAttribute(String value)
  {
    // A null value is returned as null rather than as an empty string, so the caller's
    // StringBuffer.append writes the text "null".
    if (value == null)
    {
      return null;
    }
    // The ampersand is replaced first so entities added by the later replacements are not escaped
    // again; for example, a<"b" becomes a&lt;&quot;b&quot;, while the input &lt; becomes &amp;lt;.
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
	throws IOException, ServletException {
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;

	Stack tags = new Stack();
    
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
      // This ISO-8859-1 content type is replaced further down by the configured charset before any
      // page content depends on it.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Gets a session-aware page context with an 8 KB auto-flushing buffer; the later out.clear()
      // calls before forwarding rely on that buffer not yet being flushed.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      out.write("<!-- \n-- Examplesoft Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Examplesoft Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Examplesoft Ltd.\n--> \n\n");
      out.write("\n\n\n\n" + "\n\n\n\n" + "\n\n\n\n" + "\n\n\n\n");
      out.write("\n\n" + "\n\n");
      out.write("\n\n\n\n" + "\n\n\n\n" + "\n");
      // These three headers tell browsers and proxies to refetch the page each time, so the spec
      // view always reflects the current server-side session state.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n" + "\n\n");
      // Replaces the earlier content type with the application-wide charset, which the meta tag in
      // the head repeats.
      response.setContentType(new StringBuffer().append("text/html; charset=").append(Const.CHARSET_VALUE).toString());
      out.write("\n");

  AustinContext ctx = null;
  // Locks the session so that two concurrent requests from one session cannot each create and
  // store a separate context.
  synchronized (session)
  {
    ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (ctx == null)
    {
      try
      {
        // Creates the context bean through java.beans.Beans, using this class's loader. It is
        // stored in session scope right after, so later requests reuse it.
        ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
      }
      catch (ClassNotFoundException exc)
      {
        throw new InstantiationException(exc.getMessage());
      }
      catch (Exception exc)
      {
        throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
      }
      pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
  }
  out.write("\n");

  // Handles Trigo scope request. Also handles the page parameters in order to 
  // avoid the end user manual interventation.
  FuzaoRequest fzrequest = new FuzaoRequest(request);
  // Holds null when no trigo_login parameter was sent; a non-null value makes the context
  // initialize itself from the request before the authentication check.
  String strTrigoLogin = common.util.StringUtils.checkString(fzrequest.getParameter("trigo_login"), null);
  if (null != strTrigoLogin) 
  {
    ctx.initializeContextFromRequest(fzrequest);
  }

  // Check authentication at the very beginning
  ISecurityAuthenticationHandler sah = (ISecurityAuthenticationHandler)ctx.getSecurityContext();
  // An invalid session never reaches page rendering; it is forwarded to the login page instead.
  if (! sah.isValid())
  {
    String returnURL = null;

    // A return URL is kept only for the secure-invoker page or a trigo login; in every other case
    // null is stored, so no return target is remembered after login.
    if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != strTrigoLogin)
    {
      returnURL = new StringBuffer().append(fzrequest.getRequestURI())
                                    .append("?")
                                    .append(fzrequest.getQueryString())
                                    .toString();
    }
    ctx.getGUIContext().setJSPForwardURL(returnURL);
    
    out.write("\n");

    // Discards any buffered output so the forward to the login page can still take place on an
    // uncommitted response.
    out.clear();
    pageContext.forward(new StringBuffer().append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)).append("").toString());
  }
  else
  {
    // Records whether the catch below has already run cleanup, so the outer finally does not
    // repeat the commit and the thread unregistration.
    boolean otherException = false;
    try
    {
      // Track jsp processing
      FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
      // Track performance
      ctx.getPerfLog().reset();
      ctx.getPerfLog().begin(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());

      //check access
      if ((((subMenu != (ResourceList.PAGE_OBJ_NO_PRIVILEGE)) && (subMenu != (ResourceList.PAGE_OBJ_SIGN_OUT)) && (!(((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(common.security.ObjectActionInfo.getObjectActionId(new StringBuffer().append(ctx.getPageId(subMenu)).append("__view").toString()))))) && (subMenu != (ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)) && (subMenu != (ResourceList.PAGE_OBJ_RENDERER)) && (subMenu != (ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)) && (subMenu != (ResourceList.PAGE_OBJ_SIGN_OUT))) || (ctx.getPageAustinOnlyFlag(subMenu) && (!ctx.isAustin())))
      {
	  
        // Failing the access check only marks the context invalid, and only for page ids that do
        // not start with HELP_; the body section further down then prints a warning instead of the
        // spec tree.
        if (ctx.getPageId(subMenu).indexOf("HELP_") != 0)
        {
            ctx.setValid(false);
        }
	  
      }
	  // Records this page as the current submenu in the session-scoped GUI context.
	  ctx.getGUIContext().setCurrentSubMenu(subMenu);
      IUserData bcs = (IUserData) ctx.getSecurityContext();
      // The company id is the one the context works under; for activity logging it is used only
      // when the context reports isAustin(), and otherwise the user's own company id is logged.
      int companyId = ctx.getCompanyId();

    

      out.write("\n\n\n\n");
      out.write("<!-- \n-- Examplesoft Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Examplesoft Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Examplesoft Ltd.\n--> \n");
      out.write("\n\n\n\n" + "\n\n\n\n" + "\n\n\n\n" + "\n\n\n");
      out.write("\n\n<!-- i18n_begin by jdoe, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by jdoe, 2004-07-19 -->\n\n");
      out.write("\n\n");

String  langStyleStr = "";
// When the GB18030 setting is "on", a font-family style is added to the tooltip cell written by
// the show() script; otherwise the string stays empty and adds nothing.
if ( Configuration.getValue("GB18030_enabled", "off").equals("on") ) {
	langStyleStr = "style=\"font-family:\u5b8b\u4f53-18030\"" ;
}

      // The script sets initialTime when parsing starts; the footer script later subtracts it to
      // report client-side time.
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by rroe, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      out.print( langStyleStr);
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

// This timer measures server time for the rest of the page; it is stopped in the footer and its
// difference is both printed and passed to AustinPerformance.
AustinTimer timer = new AustinTimer();
if (null != fzrequest.getParameter("locale"))
{
   String tmp_locale = fzrequest.getParameter("locale");
   String new_country = "";
   String new_language = "";
   String new_variant ="";
   // Splits the locale parameter on underscores into language, country and variant; missing parts
   // stay empty, so "fr_CA" gives language fr, country CA and an empty variant.
   StringTokenizer st = new StringTokenizer(tmp_locale,"_");
   if(st.hasMoreTokens()){
    new_language = st.nextToken();
    
    if(st.hasMoreTokens()){
        new_country = st.nextToken();

        if(st.hasMoreTokens()){
            new_variant = st.nextToken();
        }
    }
   }
   // The chosen locale is stored in the session's locale context, so it applies to this request
   // and to later ones.
   ctx.getLocaleContext().setLocale(new Locale(new_language, new_country,new_variant));


}
// register log user activity 
if ((1 & bcs.getLogFlag()) == 1)
{
    // An activity row is written only when bit 1 of the user's log flag is set; a flag of 3 logs,
    // while a flag of 2 does not.
    int userId=bcs.getUserId();
    int entId=ctx.isAustin()?companyId:bcs.getCompanyId();
    GenSecLogUseractivityTable.insert(ctx,new GenSecLogUseractivity(userId,entId,subMenu,new Date()));
}
// Records this page in the context's local context.
ctx.getLocalContext().setPage(subMenu);

// Opens the header timing section; it must be closed with exactly the same label before the body
// section begins.
ctx.getPerfLog().begin(new StringBuffer().append("Page::Header::").append(ctx.getPageURL(subMenu)).toString());

  // Rebuilds the look from the request before the look's stylesheet is printed in the head, so the
  // new look takes effect on this same page.
  if (null != fzrequest.getParameter("display_look"))
  {
      ctx.getGUIContext().buildLook(fzrequest.getParameter("display_look"));
  }

      out.write("\n\n<html ");

  // Right-to-left regions get dir="RTL" on the html element, so the whole page renders mirrored.
  if(LocaleUtils.isBidiRegion( ctx.getLocaleContext().getLocale())){
      out.write(" dir=\"RTL\" ");
  }

      out.write(">\n<head>\n<title>");
      out.print(Tools.displayTitle(ctx, subMenu));
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print(UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print(UtilBean.getAppFont(ctx));
      out.write("\n\n");

    // Session length in seconds from configuration, defaulting to 1800 when the value is missing
    // or not a number.
    final int maxInactiveInterval = common.util.StringUtils.checkInt(common.util.Configuration.getValue("max_inactive_interval"), 1800);
    // The prompt appears after five sixths of the session length, in milliseconds; with 1800
    // seconds this is (1800 - 300) * 1000 = 1,500,000 ms.
    final int resetTrigoSessionTimeout = (maxInactiveInterval - maxInactiveInterval/6) * 1000;
    // Time left in seconds when the prompt appears; the message divides it by 60, so 1800 gives
    // 300 seconds, shown as 5 minutes.
    final int n_timeout = maxInactiveInterval/6;

      // The keep-alive script measures the time since the last post. If the threshold has passed,
      // it asks the user and, on confirmation, submits a hidden form to /blank.jsp to refresh the
      // session; otherwise it reschedules itself for the time remaining.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print(resetTrigoSessionTimeout );
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{new StringBuffer().append(n_timeout / 60).append("").toString()}));
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print(resetTrigoSessionTimeout);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print(resetTrigoSessionTimeout);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print(resetTrigoSessionTimeout);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{new StringBuffer().append(n_timeout / 60).append("").toString()}));
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print(resetTrigoSessionTimeout);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print(resetTrigoSessionTimeout);
      // IE4 browsers submit the reset form through a hidden iframe, while other browsers use a
      // small popup window that writes and submits its own form.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print(resetTrigoSessionTimeout);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print(resetTrigoSessionTimeout);
      out.write(");\n    }\n</script>\n\n");
      out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n");
      out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n");
      out.write("<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");


// Builds the breadcrumb as a one-row table that the script below injects into the parent window's
// path_of_active_page element.
StringBuffer navigatorPath = new StringBuffer();
StringBuffer pat = new StringBuffer();
TopMenu2 currMenu = ctx.getMenu(subMenu);
IColorScheme cs = ctx.getGUIContext().getColorScheme(currMenu.getColorSchemeName());

navigatorPath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

// The cell for the current page comes first and is not a link; each parent is added in front of it
// in the loop.
pat.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
pat.append("<b><font color='#111111'>");
pat.append(currMenu.getMainPageName(ctx));
pat.append("</font></b></td>");
// Walks up the menu chain and prepends a linked cell plus a separator for each parent. For menus A
// > B > C, the first pass gives link(B) sep C and the second gives link(A) sep link(B) sep C.
while (currMenu.getParentMenu()!=null)
{
    currMenu = currMenu.getParentMenu();
    // The top-level menu shows its own name, while intermediate menus show their main page name.
    String pmn = null==currMenu.getParentMenu()?currMenu.getName():currMenu.getMainPageName(ctx);
    // Keeps the trail built so far, so the new parent cell can be placed in front of it.
    StringBuffer tpat = pat;
    pat = new StringBuffer();
    pat.append("<td valign='middle' nowrap style='font-size:7pt'><a ");
    {
        pat.append("target=rightframe href='");
        pat.append(ctx.getPageURL(currMenu.getMainPageId()));
        pat.append("'");
    }
    pat.append("><b><font color='#111111'>");
    pat.append(pmn);
    pat.append("</font></b></a></td>");
    pat.append(new StringBuffer().append("<td valign='middle'>").append(cs.getSeparatorImgTag(ctx)).append("</td>").toString());
    pat.append(tpat);
    
}


navigatorPath.append(pat);
navigatorPath.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 // For pages with the add flag, a link to this page is pushed into the left frame's last-visited
 // module if the nested frames and that object exist.
 if (ctx.getPageAddFlag(subMenu)) { 
            String linkHTML = new StringBuffer().append("<a class=popupMenu target=rightframe href=\"").append(ctx.getPageURL(subMenu)).append("\">").append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">").append(ctx.getPageTitle(subMenu)).append("</td></a>").toString();
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      // The link HTML is escaped for a JavaScript string literal, because it is embedded inside
      // single quotes in the addLink call.
      out.print(StringUtils.escapeForJS(linkHTML));
      out.write("');\n           }\n        }\n    }\n");
 } 
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(navigatorPath.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");
 
  // These hidden fields sit outside any form and expose the numeric page id and its string id to
  // the page's scripts.
  out.println(new StringBuffer().append("<input type=hidden name=pageId value='").append(subMenu).append("'>").toString());
  out.println(new StringBuffer().append("<input type=hidden name=pageStr value='").append(ctx.getPageId(subMenu)).append("'>").toString());

// Closes the header timing section and opens the body section; both end calls must match their
// begin labels exactly.
ctx.getPerfLog().end(new StringBuffer().append("Page::Header::").append(ctx.getPageURL(subMenu)).toString());
ctx.getPerfLog().begin(new StringBuffer().append("Page::Body::").append(ctx.getPageURL(subMenu)).toString());

    // Shows the privilege warning in place of the body and then resets the flag. Because the
    // context is session-scoped, leaving it false would block the next page as well.
    if (! ctx.isValid())
    {
      out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
      out.println("You do not have privilege to access this page.<br>");
      out.println(ctx.getGUIContext().getLook().endParagraph());
      ctx.setValid(true);
    }
    else
    {

      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
      out.write("\n\n");
      out.write("\n\n<!-- i18n_begin by jdoe, 2004-07-17 -->\n");
      // These client functions fill the hidden fields of node_action_form (node_path, doit,
      // specid, readonly and the attribute or sub-spec fields) and submit it, so each node action
      // arrives back here as a post with the doit parameter.
      out.write("\n<script src=\"/js/includefiles/js/perSelectListPlay_js_include.jsp\"></script>\n<!-- i18n_end -->\n\n<script language='JavaScript' src=\"/js/perSelectListPlay.js\"></script>\n\n<script language=\"JavaScript\">\n\n\nfunction toggleEditView(readonly, specid)\n{\n    var g = document.node_action_form;\n    g.specid.value = specid;\n    g.readonly.value=readonly;\n    g.submit();\n    return false;\n}\n\nfunction save_spec()\n{\n    var g = document.node_action_form;\n    g.doit.value=\"save_spec\";\n    g.submit();\n    return false;\n}\n\nfunction perform_node_action(action, path)\n{\n    var g = document.node_action_form;\n    g.node_path.value = path;\n    g.doit.value = action;\n    g.submit();\n    return false;\n}\n\nfunction confirm_node_delete(action, path, msg)\n{\n    var g = document.node_action_form;\n    var text = new String(msg);\n    // i18n_comment_out by pdoe Sep 6, 2004\n    // if (confirm(text+\"\\n\\n\" +'");
      out.print(ctx.getMessage(ResourceList.CATALOG_INFO_WISH_TO_DELETE).toString());
      out.write("' +\"?\" +\"\\n(\" + '");
      out.print(ctx.getMessage(ResourceList.CATALOG_INFO_OK_DELETE_FROM_SPEC_N_WORKFLOW).toString());
      out.write("'+ \")\"))\n    // i18n_end\n\t// i18n_begin by pdoe Sep 6, 2004\n    if (confirm(text+\"\\n\\n\" +'");
      out.print(ctx.getMessage(ResourceList.CATALOG_INFO_WISH_TO_DELETE).toString());
      out.write("' +\"?\" +\"\\n(\" + '");
      out.print(StringUtils.escapeForHTML(ctx.getMessage(ResourceList.CATALOG_INFO_OK_DELETE_FROM_SPEC_N_WORKFLOW).toString()));
      out.write("'+ \")\"))\n    // i18n_end\n    {\n        perform_node_action(action, path);\n    }\n    return false;\n}\n\nfunction add_node_detail(path)\n{\n    var g = document.node_action_form;\n    g.node_path.value = path;\n    g.doit.value = \"");
      out.print("add_attr");
      out.write("\";\n    g.node_attr_name.value = getSelectedValue(g.new_node_attr_name).value;\n    g.submit();\n    return false;\n}\n\n\nfunction rem_node_detail(path, attrib)\n{\n    var g = document.node_action_form;\n    g.node_path.value = path;\n    g.doit.value = \"");
      out.print("rem_attr");
      out.write("\";\n    g.node_attr_name.value  = attrib;\n    g.submit();\n    return false;\n}\n\n\nfunction add_new_node(path)\n{\n    var g = document.node_action_form;\n    g.node_path.value = path;\n    g.doit.value = \"");
      out.print("new_node");
      out.write("\";\n    g.submit();\n    return false;\n}\n\nfunction add_sub_spec(spec_id, path)\n{\n    var g = document.node_action_form;\n    g.sub_spec_id.value = spec_id;\n    g.node_path.value = path;\n    g.doit.value = \"");
      out.print("new_node");
      out.write("\";\n    g.submit();\n    return false;\n}\n\n</script>\n\n");

    // Collects the page's buttons; the back link is added first, and the list is rendered after
    // the form.
    ButtonList bl = new ButtonList();
    BackLink backlink = new BackLink(fzrequest);
    // The doit parameter, defaulting to an empty string; it selects view, new and new_with_type
    // handling below, and any other value is left for the spec view to interpret.
    String todo = common.util.StringUtils.checkString(fzrequest.getParameter("doit"), "");
    int current_spec_id = Checks.checkSpecId(fzrequest.getParameter("specid"));

    // Special case where we need to pass secondary parameters of spec
    String spec_type_arg = common.util.StringUtils.checkString(fzrequest.getParameter("spec_type"), "");
    
    // Resumes the spec view from the previous request. It stays in the session until a new spec is
    // requested or a valid spec id replaces it.
    ISpecView ce = (ISpecView)ctx.getSessionContext().getFromSession("spec_view_entry");

    // This first lookup only confirms that the spec exists and is displayable; the view itself is
    // built further down.
    if (Checks.isSpecIdValid(current_spec_id))
    {
        ISpec _ce;
        try
        {
            _ce = ctx.getCatalogMgr().getMutableSpecById(current_spec_id);
            if (_ce == null) 
            {
                out.println(
                UtilBean.showError(
                ctx, 
                ctx.getMessage(ResourceList.CATALOG_ERROR_UNABLE_RETRIEVE_SPEC_MAY_HAVE_BEEN_DELETED, null)
                .toString()));
                // Returning here skips the rest of the body and footer, but the enclosing finally
                // still cleans up, commits and unregisters the thread.
                return;
            }
        }
        catch (Exception npe_entity)
        {
            logger.error("Error in retrieving spec by id " + npe_entity);
            out.println(UtilBean.showError(
            ctx, 
            ctx.getMessage(ResourceList.CATALOG_ERROR_UNABLE_RETRIEVE_SPEC_MAY_HAVE_BEEN_DELETED, null)
            .toString()));
            return;
        }
        // Specs whose names carry the feed-generated suffix are not shown; the page falls back to
        // the new-spec wizard instead.
        if (_ce.getName().endsWith(" (generated during feed)")) 
        {
            out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.CATALOG_ERROR_GENERATED_SPECS_CANNOT_BE_DISPLAYED, null).toString()));
            current_spec_id = -1;
            todo = "new";
        }
    }

    // Both new actions drop any stored view, so the null check below starts the wizard from a
    // clean state.
    if ("new_with_type".equals(todo) || "new".equals(todo) )
    {
    	// new action: delete the catalog element from session
    	ce = null; 
    	ctx.getSessionContext().saveIntoSession("spec_view_entry", ce);  
    }

    // The readonly request parameter is not taken into account
    boolean isReadOnly;
    // "view" always forces read-only mode; any other action is read-only only when the user lacks
    // the modify-spec permission.
    if (todo.equals("view"))
        isReadOnly = true;
    else
        isReadOnly = ! ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Spec__modify_spec);

    if (Checks.isSpecIdValid(current_spec_id))
    {
        IMutableSpec spec = ctx.getCatalogMgr().getMutableSpecById(current_spec_id);
        // A fresh view is built from the spec and stored in the session, replacing any earlier
        // one, so a later post without specid keeps editing the same spec.
        ce = ctx.getCatalogMgr().getSpecView(spec, isReadOnly);
        ctx.getSessionContext().saveIntoSession("spec_view_entry", ce);  
    }
    // Without a stored or requested spec, the select-bean wizard runs; its choices accumulate in
    // the session's SpecTypeBean across requests.
    if (ce == null)
    {
        // Get or initialize the SpecTypeBean from the session
        SpecTypeBean spec_type_bean = SessionBeanBasket.getSpecType(ctx);

        // Create the SelectBeans needed for doing step-by-step Spec type selection
        SelectSpecType selSpecType = new SelectSpecType(ctx, spec_type_bean);
        SelectSpecName selSpecName = new SelectSpecName(ctx, spec_type_bean, ctx.getMessage(ResourceList.CATALOG_INFO_SELECT_NAME).toString());
        SelectSpecTypeDetails selSpecDets = new SelectSpecTypeDetails(ctx, spec_type_bean);
        ISelectBean[] selectBeans = new ISelectBean[]
        {
             selSpecType
            ,selSpecName
            ,selSpecDets
        };

        // Create the Select Bean Manager the DIV tag and title
        SelectBeanManager manager = new SelectBeanManager(
            ctx, 
            fzrequest, 
            subMenu, 
            new StringBuffer().append(" ").append(ctx.getMessage(ResourceList.CATALOG_INFO_SPEC_TREE).toString()).toString(),
            "",
            false,
            selectBeans
            );

        // Manually override the Select Spec Type Bean for special case (when choosing to add a spec elem)

        if ("new_with_type".equals(todo))
        {
            // The spec_type parameter presets the type, and the manager is moved straight to
            // sequence 2, skipping type selection.
            spec_type_bean.setType(spec_type_arg);
            
            // Force the spec manager to the Details Selection Page (ugly)
            manager.setSequence(2);
        }

        // Check that the Spec entered doesn't already exist when in the details selection page
        if (manager.isBeanSelected(selSpecName))
        {
            // If there already exists a spec with the given name, display an error message
            
            if (ctx.getCatalogMgr().getMutableSpecByName(spec_type_bean.name, ctx.getCompanyId()) != null)
            {
                // Display an error message
                manager.setSequence(2);
                // A duplicate name keeps the wizard at sequence 2 with an error, so the user must
                // choose another name.
                out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATALOG_INFO_SPEC_WITH_NAME_EXISTS_TRY_ANOTHER_ONE).toString()));
            }
        }

        // Manage the visibility of beans
        int spec_type_page = 3;
        // Bean 2 is hidden by default and shown again only for file specs, which also moves the
        // creation step from sequence 3 to sequence 4.
        manager.hideBean(2);

        if (manager.getSequence() > 1)
        {
            if (SpecTypeEnum.FILE_SPEC_ENUM.db.equals(spec_type_bean.specType))
            {
                manager.showBean(2);
                spec_type_page = 4;
            }
            else if (SpecTypeEnum.PRIMARY_SPEC_ENUM.db.equals(spec_type_bean.specType))
            {
                spec_type_page = 3;
            }
        }

        // The wizard is rendered before the creation check, so the current step's markup is
        // written even on the request that creates the spec.
        out.println(manager.render(subMenu, ctx.getMessage(ResourceList.CATALOG_INFO_SPEC_TREE).toString(), ""));

        // Before the SpecTypeBean is reset, create a new spec and edit!
        if (manager.isCurrentSequence(spec_type_page))
        {
            // When the wizard reaches its last sequence, a new spec is built in memory from the
            // collected values for the current company.
            IMutableSpec spec = ctx.getCatalogMgr().newSpec();
            spec.setCompanyId(ctx.getCompanyId());
            spec.setName(spec_type_bean.name);
            spec.setType(spec_type_bean.specType);

            // File specs also take the header-skipping and file-type attributes; the delimiter is
            // set only when the file type is delimited.
            if (SpecTypeEnum.FILE_SPEC_ENUM.db.equals(spec_type_bean.specType))
            {
                spec.setAttributeValue(SpecAttributeEnum.IGNORE_HEADER_ENUM.db, spec_type_bean.ignoreHeader);
                spec.setAttributeValue(SpecAttributeEnum.FILE_TYPE_ENUM.db, spec_type_bean.fileType);
                if (SpecFileTypeEnum.DELIMITED_ENUM.db.equals(spec_type_bean.fileType))
                {
                    spec.setAttributeValue(SpecAttributeEnum.DELIMITER_ENUM.db, spec_type_bean.delim);
                }
            }
            // Primary specs are given the master link type.
            if (SpecTypeEnum.PRIMARY_SPEC_ENUM.db.equals(spec_type_bean.specType))
            {
                spec.setAttributeValue(SpecAttributeEnum.LINK_TYPE_ENUM.db, SpecLinkTypeEnum.MASTER_ENUM.db);
            }

            // The new spec's view is always editable and is stored in the session, so the next
            // request edits it through the tree form.
            ce = ctx.getCatalogMgr().getSpecView(spec, false);
            ctx.getSessionContext().saveIntoSession("spec_view_entry", ce);  
        }
    }
    
    if (ce != null)
    {
        // Returning false from onsubmit blocks direct submission; the form is sent only through
        // the script functions, because form.submit() does not trigger onsubmit.
        out.println(new StringBuffer().append("\n<form method=post name=node_action_form action='").append(Tools.getURL(ctx, subMenu)).append("' onsubmit='return false'>").toString());
        bl.addButton(ctx, backlink);
        // Renders the tree HTML for the request, passing the button list so the view can
        // contribute its own buttons.
        out.println(((ISpecView)ce).getHTML(fzrequest , bl));
 
        String bDisplayTree = common.util.StringUtils.checkString(fzrequest.getParameter("bDisplayTree"), "");
        // When the view reports an error and bDisplayTree was sent, the form's hidden fields,
        // buttons and the page footer are not written; the cleanup in finally still runs.
        if (((SpecView)ce).hasErrorOccurred() && !bDisplayTree.equals("")) return;
        
        out.println(ce.getFormJS(fzrequest));
        out.println("\n  <input type=hidden name=node_path value=''>");
        out.println("\n  <input type=hidden name=doit value=''>");
        out.println("\n  <input type=hidden name=specid value=''>");
        out.println("\n  <input type=hidden name=readonly value=''>");
	    // The reflected bDisplayTree value is attribute-escaped, so it is carried unchanged into
	    // the next post.
	    out.println(new StringBuffer().append("\n  <input type=hidden name=bDisplayTree value='").append(escapeAttribute(common.util.StringUtils.checkString(fzrequest.getParameter("bDisplayTree"), ""))).append("'>").toString());
        out.println(new StringBuffer().append("\n").append(backlink.getIntoForm()).toString());
        out.println("\n</form>");
        out.println(ctx.getGUIContext().getLook().getScroller(subMenu, bl));
        out.println(bl.display());
    }
    else
    {
        // With no spec view there is no form, so only the back-link table is written.
        out.write(backlink.displayBackTable(ctx));
    }

    // Get and display Sub Node association inteface
    BackLink returnLink = backlink.addNewLink(
        Tools.getURL(ctx, subMenu)
        ,ctx.getMessage(ResourceList.CATALOG_INFO_SPEC_TREE).toString()
        ,new StringBuffer().append("<input type=hidden name=node_path value='").append(escapeAttribute(fzrequest.getParameter("node_path"))).append("'>").append("<input type=hidden name=doit value='detail'>").toString()
        );
 
    // Both association forms return through returnLink, which posts back to this page with the
    // current node_path and doit=detail.
    out.println(EditSubNodeSpecAssociationsWA.getFormAndJS(ctx, returnLink));
    out.println(EditNodeGroupAssociationsWA.getFormAndJS(ctx, returnLink));

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");

    }

    // Closes the body timing section; this runs for both the warning path and the normal path.
    ctx.getPerfLog().end(new StringBuffer().append("Page::Body::").append(ctx.getPageURL(subMenu)).toString());

      // The client-side script reports the time since initialTime, and the server time is appended
      // to the same string below.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

try
{
  // Timing errors are printed and swallowed so they cannot break the page footer.
  timer.stop();
  out.println(new StringBuffer().append("sPerformance += \"[Server (ms): ").append(timer.getDiff()).append("]\";").toString());
  AustinPerformance.update(subMenu, timer.getDiff());
}
catch (Throwable throwable)
{
  throwable.printStackTrace();
}

      out.write("\n// alert(sPerformance);\n</script>\n\n");
      out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));

      out.write("       \n\n</body>\n</html>\n");
      out.write("\n\n\n\n" + "\n\n\n\n" + "\n\n\n\n");

} catch(Throwable throwable) {
  // Marks cleanup as handled here, so the outer finally skips its own copy.
  otherException = true;
  try {
    // By default, the error output is a script that sends the top window to the static error page.
    String errorHTML = new StringBuffer().append("<script language=\"JavaScript\">\ntop.document.location.href = \"").append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)).append("\"\n").append("</script>\n").toString();
    try {
      // Only exceptions that are not AustinException are logged.
      if (! (throwable instanceof AustinException))
      {
        Logger.getLogger("jsp.footer").error("Not an AustinException", throwable);
      }
      // Stack traces replace the redirect only when exception_visible is configured as "true" and
      // the context reports isAustin().
      if ("true".equals(common.util.Configuration.getValue("exception_visible", "")) && ctx.isAustin()) 
      {    
        CharArrayWriter buf = new CharArrayWriter(1000);
        PrintWriter w = new PrintWriter(buf);
        throwable.printStackTrace(w);
        errorHTML = UtilBean.showError(ctx, buf.toString());
        w.close();
      }
    } catch (Throwable t) {}
    finally
    {
      // The error HTML is written even if building the stack trace itself failed.
      out.println(errorHTML);
    }
  }
  finally
  {
    try
    {
      // Cleans up first, then ends the page timing section and dumps the performance log inside a
      // transaction that is committed; any failure rolls it back, and cleanup runs again at the
      // end.
      ctx.getDBContext().cleanUp();
      ctx.getPerfLog().end(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());
      ctx.getDBContext().useTransaction();
      ctx.getPerfLog().dump();
      ctx.getDBContext().commit();
    }
    catch (Throwable t)
    {
      ctx.getDBContext().rollback();
      t.printStackTrace();
      Logger.getLogger("jsp.footer").error("Performance: rollback", t);
    }
    finally
    {
      ctx.getDBContext().cleanUp();
    }
    // Pairs with the registerJSP call at the start of the authenticated path.
    FuzaoThread.unregisterThread();
  }
}

finally
{
  // Runs the same cleanup, commit and unregistration as the catch block, but only when that block
  // did not already run them.
  if (!otherException)
  {
      try
      {
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
      }
      catch (Throwable t2)
      {
          ctx.getDBContext().rollback();
          t2.printStackTrace();
          Logger.getLogger("jsp.footer").error("Performance: rollback", t2);
      }
      finally
      {
        ctx.getDBContext().cleanUp();
      }
      FuzaoThread.unregisterThread();
  }
}

  // Forward after DB transaction is commited  
  if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) 
  {
    // Builds the query string from the forward parameters in the map's iteration order; for
    // example, {a=1, b=2} can become ?a=1&b=2, with values appended unencoded.
    StringBuffer forwardParameters = new StringBuffer("");
    HashMap params = ctx.getGUIContext().getJSPForwardParams();
    if ( null != params && params.size() > 0 ) 
    {
        int i = 0;
        Iterator its = params.entrySet().iterator();
        while(its.hasNext()) 
        {
            Map.Entry entry = (Map.Entry) its.next();
            String key = (String) entry.getKey();
            String val = (String) entry.getValue();
            if (i == 0) forwardParameters.append(new StringBuffer().append("?").append(key).append("=").append(val).append("").toString());
            else forwardParameters.append(new StringBuffer().append("&").append(key).append("=").append(val).append("").toString());
            i++;
        }
    }
    // Re-encodes the query string as UTF-8 bytes read back as ISO-8859-1 characters; ASCII stays
    // unchanged, while each non-ASCII character becomes one character per UTF-8 byte.
    forwardParameters = new StringBuffer(new String(forwardParameters.toString().getBytes("UTF-8"), "ISO8859-1"));
    
    String forwardURL = new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL()).append(forwardParameters.toString()).toString();
    // Clears the stored forward URL so the session's next request does not forward again.
    ctx.getGUIContext().setJSPForwardURL(null);
    
    // Drops buffered page output so the forward can proceed; this depends on the buffer not having
    // been flushed yet.
    out.clear();
    pageContext.forward(forwardURL);
  } 
  else
  {
    out.write("\n");
    out.write("\n");
    out.write("\n\n");
  }

}
    } catch (Throwable t) {
      // Any exception that escapes is handed to the container's page-exception handling after the
      // unflushed output is discarded.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      while (!tags.empty())
        ((Tag) tags.pop()).release();
      // The page context is always returned to the factory, even after an error.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
