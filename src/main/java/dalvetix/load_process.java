/*
 * Serves the page that loads one import job for a feed and shows the result inside the common page
 * frame. It first gets or creates the session's AustinContext, sends unsigned users to the login
 * page, and checks page privileges. It then writes the header, breadcrumb, session-timeout scripts
 * and body. In the body, canRunAggregation gates the load before Aggregation runs it now or holds
 * it for approval. Timings are collected in the context's performance log and dumped in the final
 * cleanup, after which a forward URL stored in the GUI context, if any, chains the request on.
 */
package dalvetix;

import com.ibm.ccd.connectivity.common.Aggregation;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.RequestStatusEnum;
import common.error.AustinException;
import common.gendb.GenAppReqRequest;
import common.gendb.GenAppReqRequestTable;
import common.gendb.GenCtgFeeFeed;
import common.gendb.GenCtgFeeFeedTable;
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
import common.util.ButtonList;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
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

public class load_process extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase {
  /**
   * Page object id that drives the access checks, menu lookup, page URL, activity log entry and
   * performance statistics below; it is static, so every instance of the page shares it.
   */
  static int subMenu = ResourceList.PAGE_OBJ_LOAD_PROCESS;
  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/connectivity/jsp/load_process.jsp#1 $";
  static final String cvsTagName = "$Name$";

  /**
   * Returns false for a null feed; otherwise the feed's request is looked up, and any
   * AustinException from that lookup goes to the caller instead of counting as a refusal.
   */
  private boolean canRunAggregation(AustinContext ctx, GenCtgFeeFeed feed) throws AustinException {
      // Allowed when the feed has no request, or its request status is known and not number 0
      boolean runAgg = false;
      if (feed != null) {
          int requestId = feed.getRequestId();
          // The lookup is scoped to the effective company id from the security context, and a null
          // result is taken to mean the feed has no request.
          GenAppReqRequest request = GenAppReqRequestTable.getById(ctx, ((IUserData)ctx.getSecurityContext()).getEffCmpId(), requestId);
          if (request != null) {
              // An unknown database status name maps to null, which leaves runAgg false.
              common.enum_.Enum status = RequestStatusEnum.getEnumFromDbName(request.getStatus());
              if (status != null && status.num != 0) {
                  runAgg = true;
              }
          } else {
              runAgg = true; // No request for this, which is normal, so ok.
          }
      }
      return runAgg;
  }




  /**
   * Guards the one-time call to _jspx_init through the double check in _jspService.
   */
  private static boolean _jspx_inited = false;

  /**
   * Holds no setup work, so the init guard only flips the flag.
   */
  public final void _jspx_init()
    throws org.apache.jasper.runtime.JspException
  {
  }

  /**
   * Handles one request from start to end; the outer catch hands any escaped Throwable to the page
   * context, and the finally releases tag handlers and the page context.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    Object page = this;
    JspWriter out = null;


    // Factory stuff for tags with bodies
    Stack tagParent = new Stack();

    try {
      if (_jspx_inited == false) {
        synchronized (this) {
          if (_jspx_inited == false) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
      // The later setContentType call with Const.CHARSET_VALUE replaces this one while the
      // response is still uncommitted.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Session creation is on, and an 8192-character buffer is used; the buffering lets
      // out.clear() drop written output before a forward, as long as nothing has been flushed yet.
      pageContext = _jspxFactory.getPageContext(this, request, response,
                                                "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      Object webContainerServlet = null;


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
      // These three headers stop browsers and proxies from caching the page, so each visit reruns
      // the load.
      response.setHeader("Pragma","no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
      response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);
      out.write("\n");
AustinTimer timer2 = null;

  AustinContext ctx = null;

  String attrName = "ctx";
  // Locking the session keeps two concurrent requests of one session from each creating and
  // storing their own context.
  synchronized (session) {
    ctx = (AustinContext)pageContext.getAttribute(attrName, PageContext.SESSION_SCOPE);
    if (ctx == null){
      try {
        // A missing class is rethrown as InstantiationException and any other failure as
        // ServletException; both reach the outer catch.
        ctx = (AustinContext)Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
      } catch (ClassNotFoundException exc) {
        throw new InstantiationException(exc.getMessage());
      } catch (Exception exc) {
        throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
      }
      pageContext.setAttribute(attrName,ctx, PageContext.SESSION_SCOPE);
    }
  }
      out.write("\n");

  webContainerServlet = new common.appsvr.current.context.FuzaoRequest(request);
  // Any non-null trigo_login value makes the context initialize itself again from this request
  // before the validity check.
  String trigo_login = StringUtils.checkString(((FuzaoRequest)webContainerServlet).getParameter("trigo_login"),null);
  if (null != trigo_login){
    ctx.initializeContextFromRequest((FuzaoRequest)webContainerServlet);
  }

  // For an unsigned user, the return URL is kept only for the secure invoker page or a trigo_login
  // request; otherwise it is set to null, which clears any earlier one before the forward to the
  // login page.
  if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
    //store request url for later use after signing in
    String jspForwardURL = null;
    if((subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER) || (null != trigo_login)){
      jspForwardURL = ((FuzaoRequest)webContainerServlet).getRequestURI() + "?" + ((FuzaoRequest)webContainerServlet).getQueryString(); 
    }
    ctx.getGUIContext().setJSPForwardURL(jspForwardURL);
      out.write("\n");
      // Discards the buffered output so the forward can replace the response.
      out.clear();
      pageContext.forward("" + common.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
 
} else { //we are valid so proceed with forming page
  try{// top security try block
    // Paired with FuzaoThread.unregisterThread in the finally block, so the registration ends on
    // every path.
    common.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

    // Resets the log and starts the outer page timer, which the finally block ends before dumping.
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

    int compId;
    boolean austinOnlyDenied = false;
    boolean noAccess = false;


    // page access check by page id; the pages listed below bypass the view privilege check
        noAccess = (!(subMenu==ResourceList.PAGE_OBJ_NO_PRIVILEGE || subMenu==ResourceList.PAGE_OBJ_SIGN_OUT)) ?
                 !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
                : false;
	    // These pages are never denied for lacking the view privilege, whatever hasAccess
	    // returned.
	    noAccess = noAccess && (                                          subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
                                                                      subMenu != ResourceList.PAGE_OBJ_RENDERER &&
																	  subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                                                                      subMenu != ResourceList.PAGE_OBJ_SIGN_OUT );
      // Pages flagged Austin-only are denied to users for whom ctx.isAustin() is false.
      austinOnlyDenied = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

      // An id starting with HELP_ (indexOf returns 0) is never invalidated; for other pages,
      // invalidation does not stop processing, it only swaps the body for a warning later.
      if ((noAccess || austinOnlyDenied) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
        ctx.setValid(false);
      }

      ctx.getGUIContext().setCurrentSubMenu(subMenu);

      // here we should place company_id which is foreign key.
      compId = ctx.getCompanyId();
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
      out.write("\n\n<!-- i18n_begin by tlane, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by tlane, 2004-07-19 -->\n\n");
      out.write("\n");
      out.write("\n");

	String gb18030_style = "";
	// Only the exact configured value "on" enables the extra font style that is put into the popup
	// cell script below.
	if(common.util.Configuration.getValue("GB18030_enabled","off").equals("on")){
	   	gb18030_style = "style=\"font-family:宋体-18030\"";
	}

      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      // The show(obj) script displays the selected option's text in a popup sized to that text.
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by kmoor, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      out.print( gb18030_style );
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n");
      out.write("\n<script>var initialTime = (new Date()).valueOf();</script>\n");

	// start timer for perf logging
	timer2 = new AustinTimer();

        // The locale value is split on "_" into language, country and variant: "fr_CA" gives new
        // Locale("fr","CA",""), tokens after the third are dropped, and an empty value yields
        // three empty parts.
        if(null!=((FuzaoRequest)webContainerServlet).getParameter("locale")){
	  String new_locale = ((FuzaoRequest)webContainerServlet).getParameter("locale");
	  String l = "";
	  String c = "";
	  String vr = "";
  
	  StringTokenizer st = new StringTokenizer(new_locale, "_");
	  if(st.hasMoreTokens()){
	    l = st.nextToken();
	    if(st.hasMoreTokens()){
	      c = st.nextToken();
	      if(st.hasMoreTokens()){
		vr = st.nextToken();
	      }
	    }
	  }
  	  ctx.getLocaleContext().setLocale(new Locale(l,c,vr));
	}	

  // log the page visit when user activity logging is switched on
  if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1) {
    int user_id = ((IUserData)ctx.getSecurityContext()).getUserId();
    // Austin users are logged under the context's current company (compId), other users under
    // their own company.
    int companyId = ctx.isAustin() ? compId : ((IUserData)ctx.getSecurityContext()).getCompanyId();
    GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(user_id,companyId,subMenu,new java.util.Date()));
  }

  ctx.getLocalContext().setPage(subMenu);

  // Header timer, ended just before the body timer starts.
  ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

      

  
      // The look is rebuilt before any look-dependent output, such as the stylesheet printed
      // below, so the new look applies to this response.
      if(null!=((FuzaoRequest)webContainerServlet).getParameter("display_look")){
        ctx.getGUIContext().buildLook(((FuzaoRequest)webContainerServlet).getParameter("display_look"));
      }

      out.write("\n\n<html ");
// Checked after the locale parameter was applied, so a locale switched on this request already
// sets the text direction.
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

      // the user is warned when a sixth of the session time is left
      int maxInactive = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
      // With the default of 1800 seconds, warnBefore is 300, the script timers fire after
      // (1800-300)*1000 = 1500000 ms, and the message shows 300/60 = 5 minutes; integer division
      // makes it 0 minutes when the interval is under 360.
      int warnBefore = maxInactive / 6;
      // Both script variants either warn once the threshold has passed since the last post or
      // schedule themselves again for the remaining time (threshold minus timeSinceLastPost); the
      // IE4 branch posts a hidden-frame form, the other opens a small popup window.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((maxInactive - warnBefore) * 1000);
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print(ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_SESSION_TIME_OUT,
                                                      new Object[] {"" + warnBefore/60 + ""}));
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactive - warnBefore) * 1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactive - warnBefore) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((maxInactive - warnBefore) * 1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print(ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_SESSION_TIME_OUT,
                                                      new Object[] {"" + warnBefore/60 + ""}));
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactive - warnBefore) * 1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactive - warnBefore) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactive - warnBefore) * 1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactive - warnBefore) * 1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

  /**
   * Beginning of building path to the current page
   */

    StringBuffer page_tree = new StringBuffer();
    StringBuffer bookmark_link = new StringBuffer();
    // The color scheme is chosen by the current page's menu, and its separator image is put
    // between breadcrumb entries.
    TopMenu2 m = ctx.getMenu(subMenu);
    IColorScheme cs = ctx.getGUIContext().getColorScheme(m.getColorSchemeName());

    page_tree.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

    // The current page's own entry is bold text with no link and takes the remaining width.
    bookmark_link.append("<td valign='middle' nowrap style='font-size:7pt' " +
                         "width='100%'>");
    bookmark_link.append("<b><font color='#111111'>");
    bookmark_link.append(m.getMainPageName(ctx));
    bookmark_link.append("</font></b></td>");

    // Walks up the parent chain and puts each ancestor in front of what is built so far; for page
    // P under menu M1 under top menu M2, the result is M2's name, separator, M1's main page link,
    // separator, P's name. A menu with no parent yields only P's name.
    while (true)
    {
      if (m.getParentMenu() == null)
      {
        // Top level or home page reached.
        break;
      }

      // The top-level menu (no parent) shows its menu name, and every other ancestor shows its
      // main page name.
      m = m.getParentMenu();

      // the top level menu is shown by its name, the others by their main page name
      String menu_name = null != m.getParentMenu() ?
                         m.getMainPageName(ctx) :
                         m.getName();


      // Swapping in a fresh buffer and appending the old one afterwards is how each ancestor ends
      // up in front.
      StringBuffer b = bookmark_link;
      bookmark_link = new StringBuffer();
      bookmark_link.append(
        "<td valign='middle' nowrap style='font-size:7pt'>" +
        "<a target=rightframe href='" +
        ctx.getPageURL(m.getMainPageId()) +
        "'><b><font color='#111111'>" + menu_name + "</font></b></a>" +
        "</td>");
      bookmark_link.append("<td valign='middle'>" +
                         cs.getSeparatorImgTag(ctx) +
                         "</td>");
      bookmark_link.append(b);
    }

    // The breadcrumb is copied out here, which is what allows bookmark_link to be reused for the
    // "my links" entry below.
    page_tree.append(bookmark_link);
    page_tree.append("</tr></table>");

  /**
   * End of building path to the current page
   */




      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

  if (ctx.getPageAddFlag(subMenu))
  {
      // Reuses the buffer for the link that the left frame's LastVisitedModule adds to its list;
      // the script checks every frame level for null before calling addLink.
      bookmark_link.setLength(0);
      bookmark_link.append("<a class=popupMenu target=rightframe href=\"");
      bookmark_link.append(ctx.getPageURL(subMenu));
      bookmark_link.append("\">");
      bookmark_link.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
      bookmark_link.append(ctx.getPageTitle(subMenu));
      bookmark_link.append("</td></a>");

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      out.print(StringUtils.escapeForJS(bookmark_link.toString()));
      out.write("');\n           }\n        }\n    }\n");
  }


      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      // Fills the parent window's path_of_active_page element, when it exists, with the breadcrumb
      // table.
      out.print(page_tree.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");
// Hidden fields carry both the numeric page id and its string id.
out.println("<input type=hidden name=pageId value='" + subMenu + "'>");      
out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");      
  ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
  ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

        // For a denied page, the warning replaces the whole body, and the valid flag is set back
        // to true so the session's next request starts valid again.
        if (!ctx.isValid()) {    	
          out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning",-1));
          out.println("You do not have privilege to access this page.<br>");
          out.println(ctx.getGUIContext().getLook().endParagraph());
          ctx.setValid(true);
        } else {


      // Exposes localized sync-failure and item-modified messages to client scripts through the
      // SMARTRENDERER object.
      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
      out.write("\n\n\n<script language=\"JavaScript\">\nfunction check_status_form(id) {\n    document.status_sch_form.sch_id.value = id;\n    document.status_sch_form.submit();\n    return true;\n}\n</script>\n\n");


  StringUtils.checkString(((FuzaoRequest)webContainerServlet).getParameter("doit"),"-1");

  // The back link comes first in the button list, and the import console is then added to it as a
  // further target.
  BackLink b = new BackLink((FuzaoRequest)webContainerServlet);
  ButtonList buttonList = new ButtonList();

  buttonList.addButton(ctx, b);
  b.addNewLink(Tools.getURL(ctx, ResourceList.PAGE_OBJ_FEEDS_MAIN),ctx.getMessage(ResourceList.DISTRIBUTION_INFO_IMPORT_CONSOLE).toString(),"");
  String loadProcessesResultString = "";

  // feed_id is used here only to find the feed and check it; job_id and the two paths are what the
  // load itself receives, and both paths default to an empty string.
  int feed_id = Checks.checkFeedId(((FuzaoRequest)webContainerServlet).getParameter("feed_id"));
  int job_id = Checks.checkJobId(((FuzaoRequest)webContainerServlet).getParameter("job_id"));
  String paramsDocPath = StringUtils.checkString(((FuzaoRequest)webContainerServlet).getParameter("params_doc_path"),"");
  String docStorePath = StringUtils.checkString(((FuzaoRequest)webContainerServlet).getParameter("doc_store_path"),"");
  int request_id = Checks.checkRequestId(((FuzaoRequest)webContainerServlet).getParameter("request_id"));

  // Every failure in this block, including the two refusals below and any error from the load,
  // becomes error HTML in the result area instead of aborting the page.
  try {
    GenCtgFeeFeed feed = GenCtgFeeFeedTable.getById(ctx, feed_id);
    if (feed == null) {
        throw new AustinException(ctx.getMessage(ResourceList.AGGREGATION_ERROR_NONEXISTANT_FEED, null));
    }
    // If the feed's request does not allow aggregation to run, throw exception
    if (!canRunAggregation(ctx, feed)) {
        throw new AustinException(ctx.getMessage(ResourceList.WEB_ERROR_GUI_SUBVERSION, null));
    }
    // A valid request id holds the load for approval; otherwise the load runs at once. Either way
    // the returned string is printed as the result.
    boolean delayApproval = Checks.isRequestIdValid(request_id);
    if (delayApproval) {
        loadProcessesResultString = Aggregation.delayLoadForApproval(ctx, job_id, docStorePath, paramsDocPath, request_id);
    } else {
        loadProcessesResultString = Aggregation.loadProcess(ctx, job_id, docStorePath, paramsDocPath);
    }
} catch (Exception e) {
    loadProcessesResultString = UtilBean.showError(ctx, "", e);
}
                                                                


      out.write("\n\n");
      // The paragraph title is the loading message followed by the HTML-escaped file name taken
      // from docStorePath.
      out.print(ctx.getGUIContext().getLook().startParagraph(subMenu, ctx.getMessage(ResourceList.CATALOG_INFO_LOADING).toString() + StringUtils.escapeForHTML(StringUtils.getNameFromPath(docStorePath)), -1));
      out.write("\n");
      out.print(loadProcessesResultString);
      out.write("\n");
      out.print(ctx.getGUIContext().getLook().endParagraph());
      out.write("\n");
      out.print(ctx.getGUIContext().getLook().getScroller(subMenu, buttonList));
      out.write("\n");
      out.print(buttonList);
      out.write("\n\n");
      out.write("\n\n\n\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");

}

  // Reached for both the warning and the normal body, so the body timer is always ended.
  ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      // Client time is measured from initialTime, which the head script sets.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

   // Any failure while stopping the timer or recording the time is only printed, so the footer is
   // still written.
   try {
      timer2.stop();
      out.println("sPerformance += \"[Server (ms): " + timer2.getDiff() + "]\";");
      // Adds this request's server time to the statistics kept for this page id.
      AustinPerformance.update(subMenu, timer2.getDiff());
   } catch (Throwable t) {
      t.printStackTrace();
   }

      out.write("\n// alert(sPerformance);\n</script>\n\n");
// Writes the look's closing row before the body and html tags are closed.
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
      catch (Throwable t){
        // The default output is a script that sends the top window to the static error page.
        String result = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
         "</script>\n";

        try{
          // AustinException is left unlogged here; any other Throwable is logged as unexpected.
          if (!(t instanceof AustinException)) {
            Logger logger = Logger.getLogger("jsp.footer");
            logger.error("Not an AustinException", t);
          }
          // The stack trace is shown instead of the redirect only when exception_visible is "true"
          // and the user is an Austin user.
          if("true".equals(common.util.Configuration.getValue("exception_visible","")) && ctx.isAustin()){
            CharArrayWriter writer = new CharArrayWriter(1000);
            PrintWriter writerPrint = new PrintWriter(writer);
	    t.printStackTrace(writerPrint);
            result = UtilBean.showError(ctx, writer.toString());
            writerPrint.close();
          }
        }
        catch(Throwable ignored){
            // a failure while preparing the error output is ignored
        }
        finally{
          // Written from finally, so the redirect script is still sent if building the stack trace
          // fails.
          out.println(result);
        }
      }
      finally{
        // cleanUp runs before the performance dump and again in the inner finally, so the dump and
        // its commit run between two cleanups in their own transaction; a failure rolls that
        // transaction back and is logged.
        try {
          ctx.getDBContext().cleanUp();
          ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
          ctx.getDBContext().useTransaction();
          ctx.getPerfLog().dump();
          ctx.getDBContext().commit();
        }
        catch(Throwable tt){
            ctx.getDBContext().rollback();
            tt.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback",tt);
        }
        finally{
            ctx.getDBContext().cleanUp();
        }
        // Ends the thread registration made at the start of the page.
        FuzaoThread.unregisterThread();
      }
   //let rules to chain through
   if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()){
      // Builds the query string from the forward parameters: the first entry gets "?" and the rest
      // "&", so {a=1, b=2} gives "?a=1&b=2". HashMap iteration order decides which key comes
      // first.
      StringBuffer result = new StringBuffer("");
      HashMap params = ctx.getGUIContext().getJSPForwardParams();
      if ((null != params) && (params.size() > 0)){
          Set entries = params.entrySet();
          int i = 0;
          for (Iterator it = entries.iterator(); it.hasNext();){
              Map.Entry ent = (Map.Entry)it.next();
              String key = (String)ent.getKey();
              String val = (String)ent.getValue();
              if (i==0){
                  result.append("?" + key + "=" + val + "");
              } else {
                  result.append("&" + key + "=" + val + "");
              }
              i++;
          }
      }
      // Reading the UTF-8 bytes back as ISO8859-1 turns each byte into one char, so a two-byte
      // UTF-8 character becomes two characters.
      result = new StringBuffer(ctx.getGUIContext().getJSPForwardURL()+new String(((String)result.toString()).getBytes("UTF-8"), "ISO8859-1"));
      // Cleared so that the next request of the session does not forward again.
      ctx.getGUIContext().setJSPForwardURL(null);
      // JspWriter.clear throws an IOException if the buffer was already flushed, and that
      // exception then goes to the outer page exception handling.
      out.clear();
      pageContext.forward(result.toString());
   } else {


      out.write("\n");
      out.write("\n");
      out.write("\n");

   }
}//security try

    } catch (Throwable t) {
      // Drops any partial page still in the buffer before the error page is produced.
      if (out != null && out.getBufferSize() != 0) {
        out.clearBuffer();
      }
      if (pageContext != null) {
        pageContext.handlePageException(t);
      }
    } finally {
      // Releases any tag handlers pushed during the request, most recent first.
      while (!tagParent.empty()) {
        ((Tag)tagParent.pop()).release();
      }
      // Returns the page context to the factory on every path.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
