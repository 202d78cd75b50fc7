/*
 * Renders the page for creating a new category hierarchy. It binds a per-session context, sends
 * users who are not signed in to the login page, and checks access to the page. It then writes the
 * shared page header: the session-timeout script, the breadcrumb path and the bookmark link. A
 * select-bean manager then walks the user through the hierarchy name, inheritance option, primary
 * spec, display and path attributes, tree type and object group. Once every step is done, the page
 * builds the category tree and saves it in a transaction. A closing block writes the performance
 * log in its own transaction and may forward to a URL stored in the GUI context.
 */
package cynetra;

import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.austinBeans.BooleanBean;
import common.austinBeans.ObjectGroupBean;
import common.austinBeans.ObjectTypeBean;
import common.austinBeans.SpecAttributeBean;
import common.austinBeans.SpecBean;
import common.austinBeans.StringBean;
import common.enum_.gen.CategoryTreeTypeEnum;
import common.enum_.gen.SaveEventTypeEnum;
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
import common.security.ObjectTypeInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
import common.selectBeans.ISelectBean;
import common.selectBeans.SelectBeanManager;
import common.selectBeans.SelectObjectGroup;
import common.selectBeans.SelectSingleValueAttribute;
import common.selectBeans.SelectSpec;
import common.selectBeans.SelectStringBean;
import common.selectBeans.SelectTextFieldBean;
import common.selectBeans.SelectTreeType;
import common.selectBeans.SelectYesNo;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.SessionBeanBasket;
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
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;

/**
 * All work happens in _jspService; every shared header, access, logging and performance step is
 * keyed by the static subMenu page constant.
 */
public class ctr_create extends HttpJspBase
{
    /**
     * Page key passed to the context for this page's URL, id, title, access flags, activity-log
     * row and performance metrics.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CTR_CREATE;

  //* Begin _jspx_init
  public final void _jspx_init() throws JspException
  {
  }
  //* End _jspx_init
  private static boolean _jspx_inited = false;

  /**
   * Runs once per request in a fixed order: context binding, login check, access check, header,
   * body, footer, then transaction and performance cleanup, and finally an optional forward.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;

    Stack _jspx_stack = new Stack();
    try {
      // The flag is tested again inside the lock so that two first requests arriving together
      // cannot both run the init.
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
      // The page context gets an 8192-character buffer with auto-flush on, so the out.clear()
      // calls before each forward work only while fewer than 8192 characters have been written.
      pageContext = _jspxFactory.getPageContext(this, request, response,
                  "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      out.write("<!-- \n");
      out.write("-- Example Vendor Confidential\n");
      out.write("-- OCO Source Materials\n");
      out.write("-- 5724-I68.\n");
      out.write("-- (C) Copyright Example Vendor 2000, 2004 - All Rights Reserved.\n");
      out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
      out.write("-- restricted by GSA ADP Schedule Contract with Example Vendor.\n");
      out.write("--> \n\n");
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
      // These three headers keep browsers and proxies from caching the page, so each visit reaches
      // the server and reruns the wizard state checks.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
// The text/html type set above is replaced next by one that carries the configured charset, which
// must happen before any output is flushed.
out.write("\n\n");
((ServletResponse) response).setContentType(new StringBuffer().append("text/html; charset=")
.append(Const.CHARSET_VALUE).toString());
      out.write("\n");
      common.context.AustinContext ctx = null;
      // Locking on the session keeps two concurrent requests of one session from each creating a
      // context, where the second would overwrite the first in session scope.
      synchronized (session) {
        ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          try {
            // A missing class is turned into an InstantiationException and any other failure into
            // a ServletException; both reach the outer catch and handlePageException.
            ctx = (common.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
          } catch (ClassNotFoundException exc) {
            throw new InstantiationException(exc.getMessage());
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write("\n");
      common.appsvr.current.context.FuzaoRequest fuzaoRequest = null;
      fuzaoRequest = new common.appsvr.current.context.FuzaoRequest(request);

      // trigoLogin is null when the request carries no trigo_login parameter, and that null
      // decides both whether the context is rebuilt and whether a return URL is saved.
      String trigoLogin = common.util.StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);

      // Only initialize the context from the request when login info is passed in
      if (null != trigoLogin)
      {
        ctx.initializeContextFromRequest(fuzaoRequest);
      }
      // A session whose security context is not valid never reaches the page body; it is forwarded
      // to the login page instead.
      if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
      {
        // Store the URL so the login can redirect back here after it succeeds
        String jspForwardURL = null;
        // The return URL is saved only for the secure-invoker page or when login info came with
        // the request; otherwise null is stored, so no forward is done after login.
        if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigoLogin)
        {
          jspForwardURL = new StringBuffer().append(((HttpServletRequest) fuzaoRequest).getRequestURI()).append("?").append(((HttpServletRequest) fuzaoRequest).getQueryString()).toString();
        }
        ctx.getGUIContext().setJSPForwardURL(jspForwardURL);

        // Go to login page now...
      out.write("\n");
        // Dropping the buffered header comment lets the forward start with an empty response; this
        // runs before the inner try, so the cleanup in its finally is skipped on this path.
        out.clear();
        pageContext.forward(new StringBuffer().append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)).append("").toString());
        return; // just to be sure.
      }
      try
      {
        // The thread is registered inside the try so that the unregisterThread call in the
        // matching finally always pairs with it.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

        // Reset the PerfLog
        ctx.getPerfLog().reset();

        // Start PerfLog
        ctx.getPerfLog().begin(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());
        // 1. check if user has privilege to access this page
        boolean bAccess = true;
        // Access is denied only when this page is none of the exempt pages and the security
        // handler lacks the "<pageId>__view" action; for a page id P the action looked up is
        // "P__view".
        if ( (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
          !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(new StringBuffer().append(ctx.getPageId(subMenu)).append("__view").toString())) &&
          (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
          (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
          (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
        (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT))
        {
          bAccess = false;
        }
        boolean bAustinOnly = false;
        // On pages flagged as Austin-only, any user for whom ctx.isAustin() is false is treated as
        // having no access.
        if (ctx.getPageAustinOnlyFlag(subMenu)) { bAustinOnly = !ctx.isAustin(); }
        if (!bAccess || bAustinOnly)
        {
            // indexOf != 0 means the page id does not start with "HELP_"; help pages stay valid
            // even without access, and the invalid flag set here is read when the body is
            // rendered.
            if (ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
              ctx.setValid(false);
            }
        }

        // 2. set the current sub menu in the GUI context
        ctx.getGUIContext().setCurrentSubMenu(subMenu);

        // Read once here and reused for the activity-log row, where Austin users are logged under
        // this working company.
        int companyId = ctx.getCompanyId();
        out.write("\n\n");
        out.write("\n");
        out.write("\n");
        out.write("<!-- \n");
        out.write("-- Example Vendor Confidential\n");
        out.write("-- OCO Source Materials\n");
        out.write("-- 5724-I68.\n");
        out.write("-- (C) Copyright Example Vendor 2000, 2004 - All Rights Reserved.\n");
        out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
        out.write("-- restricted by GSA ADP Schedule Contract with Example Vendor.\n");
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
        out.write("\n\n<!-- i18n_begin by jdoe, 2004-07-19 -->\n");
        out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by jdoe, 2004-07-19 -->\n\n");
        out.write("\n");
out.write("\n");

      // The font style stays empty unless GB18030_enabled is "on"; it is then written into the
      // popup cell of the show() script below.
      String fontStyle = "";
      if (Configuration.getValue("GB18030_enabled", "off").equals("on"))
      {
        fontStyle = "style=\"font-family:宋体-18030\"";
      }

out.write("\n\n");
out.write("<script>var initialTime = (new Date()).valueOf();</script>");
out.write("\n\n");
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by rroe, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
out.print( fontStyle );
out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth");
out.write("= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n");
out.write("<script>var initialTime = (new Date()).valueOf();</script>");
out.write("\n");
 // Started before the header is built, so the server time reported in the footer covers header,
 // body and save.
 AustinTimer timer = new AustinTimer(); 
      // check the locale passed in the request
      if (null != fuzaoRequest.getParameter("locale"))
      {
        // The locale is split on underscores into at most language, country and variant; "fr_CA"
        // gives fr, CA and an empty variant, and missing parts stay empty strings.
        String locale = fuzaoRequest.getParameter("locale");
        String language = "";
        String country = "";
        String variant = "";
        StringTokenizer st = new StringTokenizer(locale, "_");
        if (st.hasMoreTokens())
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
        ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
      }

      // record PageId and the accessed time into DB
      if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1)
      {
        // Only the lowest bit of the log flag matters, so flag 3 logs a row and flag 2 does not;
        // Austin users are logged under the working company, others under their own.
        int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
        int logCompanyId = ctx.isAustin() ? companyId : ((IUserData)ctx.getSecurityContext()).getCompanyId();
        GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, logCompanyId, subMenu, new Date()));
      }
      // The local context records this page before the header is built.
      ctx.getLocalContext().setPage(subMenu);

      // Start PerfLog
      ctx.getPerfLog().begin(new StringBuffer().append("Page::Header::").append(ctx.getPageURL(subMenu)).toString());

      // If display_look is provided in the URL then set it.
      if (fuzaoRequest.getParameter("display_look") != null)
      {
        // A display_look parameter rebuilds the look before any stylesheet or paragraph is taken
        // from it below.
        ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
      }
      // display look and header
out.write("\n\n<html ");
// Bidi-region locales get dir="RTL" on the html element so the whole page lays out right to left.
if ( common.util.LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())  ){
out.write(" dir=\"RTL\" ");
}
out.write(">\n<head>\n<title>");
out.print( Tools.displayTitle(ctx, subMenu) );
out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print( Const.CHARSET_VALUE );
out.write("\">\n\n");
out.print( UtilBean.getHeadFont() );
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
out.write("\n\n");
out.print( ctx.getGUIContext().getLook().getStyleSheet() );
out.write("\n\n");
out.print( UtilBean.getAppFont(ctx) );
out.write("\n\n");

  // The interval in seconds: the default 30*60 is thirty minutes, and every value written into
  // the script below is multiplied by 1000 to get milliseconds.
  int maxInactiveSeconds = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30*60);
  // warn one sixth of the interval before the session times out
  final int alert_gap = maxInactiveSeconds/6;

// With the default 1800 seconds, alert_gap is 300, so the script first checks at (1800-300)*1000 =
// 1500000 ms; integer division means 100 seconds gives a gap of 16 and a check at 84000 ms.
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (maxInactiveSeconds-alert_gap)*1000 );
out.write(")\n        {\n            if (window.confirm(\"");
// The message argument is whole minutes; a 300-second gap shows 5, and a gap under 60 seconds
// shows 0.
out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {new StringBuffer().append(alert_gap/60).append("").toString()}) );
out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxInactiveSeconds-alert_gap)*1000 );
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxInactiveSeconds-alert_gap)*1000 );
// When the user has posted more recently, the check is rescheduled for the time remaining until
// the warning threshold rather than the full interval.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (maxInactiveSeconds-alert_gap)*1000 );
// Outside IE4, a small popup window is opened that writes its own confirm dialog and reset form,
// and on confirmation the opener re-arms the check.
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {new StringBuffer().append(alert_gap/60).append("").toString()}) );
out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxInactiveSeconds-alert_gap)*1000 );
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxInactiveSeconds-alert_gap)*1000 );
// Under IE4, a hidden iframe and a form aimed at it are written so that confirming resubmits
// /blank.jsp without leaving the page.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxInactiveSeconds-alert_gap)*1000 );
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxInactiveSeconds-alert_gap)*1000 );
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print( UtilBean.getToolbarPos(ctx) );
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
// Start path
    StringBuffer loc = new StringBuffer();
    // The breadcrumb is built leaf first: the current menu's page name is bold and unlinked, then
    // each parent is put in front of it as a linked cell followed by a separator image.
    StringBuffer path = new StringBuffer();
    // For menus A > B > C with C current, the loop runs twice, and the path ends up as A link,
    // separator, B link, separator, C.
    TopMenu2 curTopMenu = ctx.getMenu(subMenu);
    IColorScheme cs = ctx.getGUIContext().getColorScheme(curTopMenu.getColorSchemeName());
    loc.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    path.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");         
    path.append("<b><font color='#111111'>");         
    path.append(curTopMenu.getMainPageName(ctx));
    path.append("</font></b></td>");
    while (curTopMenu.getParentMenu() != null) {
        curTopMenu = curTopMenu.getParentMenu();
        // The topmost menu, which has no parent, is labelled by its own name; every lower level
        // uses its main page name.
        String mainPageName = null == curTopMenu.getParentMenu() ? curTopMenu.getName() : curTopMenu.getMainPageName(ctx);
        // Now prepend next level of path
        StringBuffer tmpPath = path;
        // clear path
        path = new StringBuffer();
        path.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        path.append(ctx.getPageURL(curTopMenu.getMainPageId()));
        path.append("'><b><font color='#111111'>");
        path.append(mainPageName);
        path.append("</font></b></a></td>");
        path.append(new StringBuffer().append("<td valign='middle'>").append(cs.getSeparatorImgTag(ctx)).append("</td>").toString());
        // set the next level of path view
        path.append(tmpPath);
    }
    // The finished row is wrapped in a table and pushed into the parent window's
    // path_of_active_page element by the script below.
    loc.append(path);
    loc.append("</tr></table>");
out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
String bm = "";
// Pages flagged as addable hand a ready link cell, escaped for JavaScript, to the left frame's
// LastVisitedModule, but only when every frame in that chain exists.
if (ctx.getPageAddFlag(subMenu)) {
bm = new StringBuffer().append("<a class=popupMenu target=rightframe href=\"").append(ctx.getPageURL(subMenu)).append("\">").append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">").append(ctx.getPageTitle(subMenu)).append("</td></a>").toString();
out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print(ctx.getPageId(subMenu));
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print( subMenu );
out.write("', '");
out.print(common.util.StringUtils.escapeForJS(bm));
out.write("');\n           }\n        }\n    }\n");
}
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print( loc.toString() );
out.write("\";\n    }\n}\n\n</script>\n\n");
// Both forms of the page identity are exposed as hidden inputs: the numeric subMenu and the string
// page id.
out.println(new StringBuffer().append("<input type=hidden name=pageId value='").append( subMenu ).append("'>").toString());
out.println(new StringBuffer().append("<input type=hidden name=pageStr value='").append( ctx.getPageId(subMenu) ).append("'>").toString());

      // Stop PerfLog
      ctx.getPerfLog().end(new StringBuffer().append("Page::Header::").append(ctx.getPageURL(subMenu)).toString());

      // Start PerfLog
      ctx.getPerfLog().begin(new StringBuffer().append("Page::Body::").append(ctx.getPageURL(subMenu)).toString());
      // if invalid, show error
      if (!ctx.isValid())
      {
// A page marked invalid shows only this warning in place of the wizard; the buttons and the save
// step are skipped.
out.println( ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1) );
out.println("You do not have privilege to access this page.<br>");
out.println( ctx.getGUIContext().getLook().endParagraph() );
        // The flag is reset so that the denial does not carry over into the next request that uses
        // the same session context.
        ctx.setValid(true);
      }
      else
      {

// Localized sync-failure and item-modified messages are escaped and exposed to client scripts
// through the SMARTRENDERER object.
out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
out.print( common.util.StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
out.print( common.util.StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
out.write("\n\n");

          // The select beans below are built on these beans, and the save step reads the chosen
          // values back from them.
          BooleanBean inheritanceOptionBean = SessionBeanBasket.getBooleanBean (ctx, "InheritanceOptionBean");
          StringBean catHierBean = SessionBeanBasket.getStringBean(ctx, "Hierarchy Name");
          ObjectGroupBean obgBean = SessionBeanBasket.getObgBean(ctx);
          ObjectTypeBean obtBean = SessionBeanBasket.getObtBean(ctx);
          SpecBean specBean = SessionBeanBasket.getPkSpec(ctx);
          // build Tree Type Bean
          StringBean ttBean = SessionBeanBasket.getStringBean(ctx, ctx.getMessage(ResourceList.CATEGORY_INFO_HIERARCHY_TYPE).toString());
          SpecAttributeBean dBean = SessionBeanBasket.getSpecDisplayAttribute(ctx);
          SpecAttributeBean pBean = SessionBeanBasket.getSpecPathAttribute(ctx);
          // The object type is fixed to Hierarchy before obtBean is handed to the object group
          // selector.
          obtBean.setBean(ObjectTypeInfo.getObjectType(ObjectTypeInfo.Hierarchy));
          inheritanceOptionBean.setType(ctx.getMessage(ResourceList.CATEGORY_INFO_INHERITANCE_AVAILABLE).toString());

          //Begin of SelectBeans

          BackLink backLink = new BackLink(fuzaoRequest);

          ButtonList buttons = new ButtonList();
          buttons.addButton(ctx, backLink);

          // The second argument is the set of characters handed to the name field, and the last
          // argument is its localized label.
          SelectTextFieldBean ctName = new SelectStringBean(ctx, catHierBean, "[]{}:\\\\/\"'#@<>,*|", ctx.getMessage(ResourceList.CATEGORY_INFO_HIERARCHY_NAME).toString());
          SelectSpec pk              = new SelectSpec(ctx, specBean, "PrimaryKey", SpecTypeEnum.PRIMARY_SPEC_ENUM, ctx.getMessage(ResourceList.CATEGORY_INFO_PRIMARY).toString());
          // get spec display atttribute & path attribute
          SelectSingleValueAttribute displayAttr   = new SelectSingleValueAttribute(ctx, dBean, specBean, true);
          // displayAttr and pathAttr share specBean, so both depend on the primary spec chosen in
          // the step before them.
          SelectSingleValueAttribute pathAttr      = new SelectSingleValueAttribute(ctx, pBean, specBean, false); // optional

          SelectTreeType selectType    = new SelectTreeType(ctx, ttBean);
          SelectYesNo inheritanceOption = new SelectYesNo(ctx, inheritanceOptionBean, "inheritance");
          SelectObjectGroup obg = new SelectObjectGroup(ctx, obgBean, obtBean);

          //End of SelectBeans

          //Begin of SelectBean Collections

          ISelectBean[] cmb = {ctName, inheritanceOption, pk, displayAttr, pathAttr, selectType, obg};

          //End of SelectBean Collections
          String nm = ctName.getElementValue();

          // The manager reads the request against the beans in cmb order, which becomes the step
          // order; the title doubles as the wizard heading.
          SelectBeanManager manager = new SelectBeanManager(ctx, fuzaoRequest, subMenu, ctx.getMessage(ResourceList.CATEGORY_INFO_CREATE_HIERARCHY).toString(), "", false, cmb);

out.write("\n\n");
out.print( manager.render(subMenu, ctx.getMessage(ResourceList.CATEGORY_INFO_CREATE_HIERARCHY).toString(), "") );
out.write("\n\n");

          // With seven beans, sequence 8 means every step has been answered; earlier sequences
          // only show the wizard and the buttons.
          if (manager.isCurrentSequence(cmb.length+1))
          // all steps are done, no more further steps
          {
            // The name is checked here rather than by the save, so an empty name never opens a
            // transaction.
            if (nm.equals(""))
            {
out.println( UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATEGORY_ERROR_HIERARCHY_NAME_IS_EMPTY).toString()));
            }
            else
            {
              // The commited flag drives the finally block below: every path that does not reach
              // commit, including exceptions, is rolled back before cleanUp.
              ctx.getDBContext().useTransaction(true);
              boolean commited = false;
              try
              {
                ICategoryTree ct = ctx.getCatalogMgr().newCategoryTree();
                ct.setName(nm);
                // The tree type is mapped from the database name held in ttBean, and the object
                // group from the bean's selected group id.
                ct.setCategoryTreeTypeEnum(CategoryTreeTypeEnum.getEnumFromDbName(ttBean.getName()));
                ct.setObjectGroupId(obgBean.getBean().getId());
                ct.setSpec(specBean.getBean());
                INode display = dBean.getAttribute();
                INode pathNode = pBean.getAttribute();
                ct.setDisplayAttribute(display);
                ct.setPathAttribute(pathNode);
                ct.setInheritanceOption(inheritanceOptionBean.getBooleanName());

                // Set as a new root category before saving
                ct.setNewRootCategory();

                ArrayList errors = new ArrayList();
                // Save problems collected into the errors list are not thrown; a non-empty list
                // rolls back and shows the formatted errors.
                ct.toDB(0, errors, SaveEventTypeEnum.OTHER_ENUM);

                if (errors.size() > 0)
                {
                  ctx.getDBContext().rollback();
out.println( UtilBean.showResult(ctx, ctx.getMessage(ResourceList.CATEGORY_ERROR_FAILED_TO_CREATE_HIERARCHY).toString() + "\n" + StringUtils.formatErrors(errors)) );
                }
                else
                {
                  ctx.getDBContext().commit();
// On commit, the success message links to the category tree console for details.
out.println( UtilBean.showResultWithLink(ctx, ResourceList.CATEGORY_INFO_CREATED_HIERARCHY_SUCCESSFULLY1, ResourceList.PAGE_OBJ_CATEGORY_TREE_CONSOLE, ResourceList.CATEGORY_INFO_FOR_DETAILS1) );
                  commited = true;
                }
              }
              catch (AustinException ae)
              {
                // A duplicate name is detected only when the exception message equals the
                // localized duplicate-name text; any other AustinException gets the generic
                // creation error.
                String duplicateMessage = ctx.getMessage(ResourceList.CATALOG_ERROR_DUPLICATE_CATEGORY_TREE_NAME, null);
                System.err.println(duplicateMessage);
                System.err.println(ae.getMessage());
                if (duplicateMessage.equals(ae.getMessage()))
                {
out.println( UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATEGORY_ERROR_HIERARCHY_NAME_ALREADY_EXISTS,new Object[]{nm}).toString(), ae) );
                }
                else
                {
                  ae.printStackTrace();
out.println( UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATEGORY_ERROR_PROBLEM_CREATING_HIERARCHY).toString(), ae) );
                }
              }
              catch (Exception e)
              {
                // Any other exception from the save is printed and shown as the generic creation
                // error; the finally block still rolls back.
                e.printStackTrace();
out.println( UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATEGORY_ERROR_PROBLEM_CREATING_HIERARCHY).toString(), e) );
              }
              finally
              {
                if (!commited)
                {
                  ctx.getDBContext().rollback();
                }
                // cleanUp runs after commit or rollback on every path out of the save, and runs
                // again in the outer finally.
                ctx.getDBContext().cleanUp();
              }
            }
          }
          // show the buttons
out.println(buttons);

out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");

      }// end valid

      // Stop PerfLog
      ctx.getPerfLog().end(new StringBuffer().append("Page::Body::").append(ctx.getPageURL(subMenu)).toString());
// Client time is measured from initialTime, which the head script set when the page began to load.
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
// A failure to stop the timer or update the metrics is only printed, so the footer and bottom row
// are still written.
try { 
// stop the timer and update the performance metrics
 timer.stop(); out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";"); AustinPerformance.update(subMenu, timer.getDiff());
} catch (Throwable t0) { 
t0.printStackTrace();
}
out.write("\n// alert(sPerformance);\n</script>\n\n");
// The look's bottom row closes the page body for this subMenu.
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
      } catch (Throwable e) {
        // By default, any failure in the page body writes a script that sends the top window to
        // the static error page.
        String errorList = new StringBuffer().append("<script language=\"JavaScript\">\ntop.document.location.href = \"").append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)).append("\"\n").append("</script>\n").toString();
        try {
          // Exceptions other than AustinException are logged with their stack trace under
          // jsp.footer.
          if (!(e instanceof AustinException)) { Logger.getLogger("jsp.footer").error("Not an AustinException", e); }

          // The stack trace replaces the redirect only when exception_visible is "true" and the
          // user is Austin; the 1000-character writer grows as needed.
          if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
          {
              int maxsize = 1000;
              CharArrayWriter cw = new CharArrayWriter(maxsize);
              PrintWriter pw = new PrintWriter(cw);
              e.printStackTrace(pw);
              errorList = UtilBean.showError(ctx, cw.toString());
              pw.close();
          }
        }
        catch (Throwable ignored) {
        }
        finally {
// Whichever error output was chosen is printed here, even if building the trace failed.
out.println(errorList);
        }
      }
      finally {
        try {
          // Page cleanup runs in a fixed order: release the page transaction, end the page timing,
          // open a new transaction only to write the performance log, then commit it.
          ctx.getDBContext().cleanUp();

          // Stop PerfLog
          ctx.getPerfLog().end(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());

          // A failure anywhere in this block rolls back and is logged, and cleanUp in the inner
          // finally still releases the connection.
          ctx.getDBContext().useTransaction();
          ctx.getPerfLog().dump();

          ctx.getDBContext().commit();

        } catch (Throwable e2) {
          // Rollback anyway.
          ctx.getDBContext().rollback();
          e2.printStackTrace();
          Logger.getLogger("jsp.footer").error("Performance: rollback", e2);
        }
        finally {
          ctx.getDBContext().cleanUp();
        }
        // This pairs with registerJSP, so the thread is unregistered whether the body succeeded or
        // failed.
        FuzaoThread.unregisterThread();
      }

      // Forward to the stored URL, if one was set
      if (null != ctx &&
                  null != ctx.getGUIContext() &&
                  ctx.getGUIContext().isJSPForwardSet())
      {
        // Stored parameters become a query string in HashMap iteration order; {a=1, b=2} may give
        // "?a=1&b=2"; the first entry takes "?" and the rest take "&".
        StringBuffer forwardURL = new StringBuffer("");
        HashMap params = ctx.getGUIContext().getJSPForwardParams();
        if (null != params &&
                    params.size() > 0)
        {
          int cnt = 0;
          for (Iterator it = params.entrySet().iterator(); it.hasNext(); cnt++)
          {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            if (0 == cnt)
            {
              forwardURL.append(new StringBuffer().append("?").append(key).append("=").append(value).append("").toString());
            }
            else
            {
              forwardURL.append(new StringBuffer().append("&").append(key).append("=").append(value).append("").toString());
            }
          }
        }
        // The query string is encoded as UTF-8 and its bytes are read back as ISO8859-1, so each
        // UTF-8 byte becomes one character; "é" turns into two characters.
        String location = new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL()).append(new String(forwardURL.toString().getBytes("UTF-8"), "ISO8859-1")).toString();
       // The stored URL is cleared so that the next request does not forward again.
       ctx.getGUIContext().setJSPForwardURL(null);
       // Page output already buffered is discarded so that the forward target starts clean; this
       // works only while the buffer has not been flushed.
       out.clear();
         pageContext.forward(location);
        return;
      }
out.write("\n");
out.write("\n");
out.write("\n");
    } catch (Throwable t) {
      // Anything that escapes the inner handlers clears the unflushed output and is passed to the
      // page context's exception handling.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      while (!_jspx_stack.empty()) ((Tag) _jspx_stack.pop()).release();
      // The page context is always returned to the factory, including after the early return on
      // the login path.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
  //* End _jspService
}
