/*
 * Renders and handles the detail page for one queue message type. On this page a user adds or
 * deletes named message actions and picks the roles attached to the type. Both are stored as
 * comma-separated values in per-company detail records keyed by the attribute names
 * "MESSAGE_ACTIONS" and "ROLES". _jspService loads or creates the session-scoped AustinContext,
 * forwards to the login page if security is invalid, and checks view access. It then applies the
 * doit action and reads the records back, so the rendered tables show the state just stored. Once
 * past the login check, a finally block closes the perf log and the DB work, and any forward URL
 * set on the GUI context replaces the page output.
 */
package dalvetix;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.ScriptTypeEnum;
import common.error.AustinException;
import common.gendb.GenQueMtdQueueMsgTypeDetail;
import common.gendb.GenQueMtdQueueMsgTypeDetailTable;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.gendb.GenSecRolRole;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;
import common.web.webobjects.JSEventHandler;
import common.web.webobjects.controls.SelectInputCtrl;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspException;

public class queue_msg_type_detail
 extends HttpJspBase {


	 /**
	  * Identifies this page in ResourceList. It is the key for the page URL, the "__view" access
	  * id, perf-log labels, user-activity logging, the menu node and every form action that posts
	  * back here. As a static field it is shared by all requests.
	  */
	 static int subMenu = ResourceList.PAGE_OBJ_QUEUE_MSG_TYPE_DETAIL;
	 static final String cvsHeader =
	 "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/connectivity/jsp/queue_msg_type_detail.jsp#1 $";
	 static final String cvsTagName =
	 "$Name$";

  /**
   * Static flag that makes _jspx_init run once per class. It is checked twice, once outside and
   * once inside the synchronized block in _jspService, so later requests skip the lock.
   */
  private static boolean _jspx_inited = false;

  /**
   * One-time hook run before the first request is served; its body is empty, so the guarded call
   * has no effect beyond setting the flag.
   */
  public final void _jspx_init() throws JspException {
  }

  /**
   * Replaces the five HTML-significant characters with entities so an action name read from the
   * stored CSV shows as text inside a table cell. For example, a<b&"c" becomes
   * a&lt;b&amp;&quot;c&quot;. A null argument throws NullPointerException at s.length().
   */
  private static String escapeHtml(String s) {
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

  private static String escapeJsString(String s) {
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ') {
        sb.append(c);
      } else {
        sb.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
      }
    }
    return sb.toString();
  }

  /**
   * Runs the whole request inside two layers of handling. The inner catch replaces the page with a
   * script that redirects to the static error page. The outer catch clears the buffer and hands
   * anything left to pageContext.handlePageException, and the outer finally always releases the
   * page context.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;


    try {

      // The flag is read before and after taking the lock, so two first requests cannot both run
      // _jspx_init; the second finds the flag already set.
      if (!_jspx_inited) {
        synchronized (this) {
          if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspxFactory = JspFactory.getDefaultFactory();
      // This first charset is replaced further down by Const.CHARSET_VALUE. The replacement works
      // because output is still held in the buffer and not yet committed.
      response.setContentType("text/html;charset=ISO-8859-1");
      // The arguments are: no error page, a session is required, an 8192-byte buffer, and
      // autoflush on. The buffer is what lets out.clear() discard output before the forwards
      // below.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<!--\n-- Example Systems Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Systems 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Example Systems\n-->\n\n");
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
  
    // Set no-caching headers        
    response.setHeader("Pragma", "no-cache");  
    // The no-cache headers together make browsers re-request the page on every visit. The action
    // list and role lists are then always read fresh after a post.
    response.setHeader("Expires", "-1");    
    response.setHeader("Cache-Control", "no-cache");
  
    out.write("\n\n");
    out.write("\n\n");
 
  response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

    out.write("\n");
 

    AustinContext ctx=null;
    boolean ctx_new = false;
    // Locking on the session stops two concurrent requests of the same session from each creating
    // and storing its own context; the second request sees the attribute stored by the first.
    synchronized (session) {
      ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
      if (ctx == null){
        ctx_new = true;
        try {
            // The context bean is created through java.beans.Beans.instantiate with this page's
            // class loader. A missing class is rethrown as InstantiationException, and any other
            // failure is wrapped in a ServletException.
            ctx = (common.context.AustinContext)java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
        } catch (ClassNotFoundException exc) {
            throw new InstantiationException(exc.getMessage());
        } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
        }
        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
      }
    }


    out.write("\n");
 
    // All request parameters below are read through this wrapper. It is also cast back to
    // HttpServletRequest when the login return address is built.
    FuzaoRequest fRequest = new FuzaoRequest(request);


    // everything has to start with a login; if the page carries its own login information,
    // let it initialize the context so it can authenticate

    String isTrigoLogin = StringUtils.checkString(fRequest.getParameter("trigo_login"),null);
    // If the request carries a trigo_login parameter, the context is initialised from the request
    // before validity is checked. This lets a single request log in and view the page at once.
    if (null != isTrigoLogin)
    {
      ctx.initializeContextFromRequest(fRequest);
    }
    // With no valid login, the return address is kept only for the secure invoker page or when the
    // request tried to log in. It is the request URI plus its query string. In every other case it
    // is set to null, which clears any earlier target before forwarding to the login page.
    if(!ctx.getSecurityContext().isValid())
    {
      String jspForwardURL = null;
      if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != isTrigoLogin)
      {
        jspForwardURL = ((HttpServletRequest)fRequest).getRequestURI()+"?"+((HttpServletRequest)fRequest).getQueryString();
      }
      ctx.getGUIContext().setJSPForwardURL(jspForwardURL);
      out.write("\n");
      // Buffered header output is discarded so the forward can proceed. The return skips the perf,
      // DB and thread cleanup below, none of which has started yet.
      out.clear();pageContext.forward(common.menu.Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
      return;
    }

    try {
      // Registers this thread under the page URL; the finally block pairs it with
      // FuzaoThread.unregisterThread.
      FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
      // The perf log is reset for each request. The "Page::" section opened here is closed in the
      // finally block just before the log is dumped.
      ctx.getPerfLog().reset();
      ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));

      // Access is granted outright for the listed fixed pages, or when the security handler allows
      // the object action "<pageId>__view". For this page the result rests on that view check
      // unless subMenu equals one of the listed constants.
      boolean bHasAccess = (subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE)||
        (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT) ||
        ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess( ObjectActionInfo.getObjectActionId(
          ctx.getPageId(subMenu) + "__view")) ||
          (subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) ||
          (subMenu == ResourceList.PAGE_OBJ_RENDERER) ||
          (subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)||
          (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT) ;

      // Determine whether this is an Austin-only page
      boolean bIsAustinPage = ctx.getPageAustinOnlyFlag(subMenu);

      // Invalidate the page if access is denied, or if it is Austin-only and the user is not Austin,
      //  except for help pages
      if( ( (!bHasAccess) || ( (bIsAustinPage) && (!ctx.isAustin()) )) &&
          (ctx.getPageId(subMenu).indexOf("HELP_")!=0)  )
      {
               ctx.setValid( false );
      }
      ctx.getGUIContext().setCurrentSubMenu(subMenu);

    // The company the context is working in; the user-activity log records it for Austin users in
    // place of the user's own company.
    int companyId = ctx.getCompanyId();

    out.write("\n\n");
    out.write("\n");
    out.write("\n");
    out.write("<!-- \n-- Example Systems Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Systems 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Systems\n--> \n");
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
    out.write("\n\n<!-- i18n_begin by tnorton, 2004-07-19 -->\n");
    out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by tnorton, 2004-07-19 -->\n\n");
    out.write("\n");
    out.write("\n");

    // GB18030 support
    String strCustomStyle = "";
    // The GB18030_enabled setting defaults to "off" when the key is missing. Only the exact value
    // "on" adds a font style attribute to the option-text popup markup.
    if (Configuration.getValue("GB18030_enabled", "off").equals("on")) {
        strCustomStyle = "style=\"font-family:宋体-18030\"";
    }

    out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
    out.write("\n");
    out.write("<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by rwalsh, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
    out.print( strCustomStyle );
    out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

	// Timing starts here, after the session, login and access checks. The footer stops the timer,
	// writes the server time into the client script and passes it to AustinPerformance.
	AustinTimer austinTimer = new AustinTimer();
  // The locale parameter is split on underscores into up to three parts. For example, "fr_CA"
  // gives language "fr", country "CA" and an empty variant, and tokens after the third are
  // ignored. The locale is set on the session-scoped context, so it lasts into later requests.
  if(null != fRequest.getParameter("locale")) {
    String locale = fRequest.getParameter("locale");
    String language = "";
    String country = "";
    String variant = "";

    StringTokenizer st = new StringTokenizer(locale, "_");
    if ( st.hasMoreTokens() )   {  language = st.nextToken(); }
    if ( st.hasMoreTokens() )   {  country = st.nextToken(); }
    if ( st.hasMoreTokens() )   {  variant = st.nextToken(); }

    ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
  }

  // Bit 0 of the log flag turns on activity logging. For example, flag 3 gives 3 & 1 = 1 and a row
  // is inserted, while flag 2 gives 0 and nothing is logged.
  if ( (1 & ctx.getSecurityContext().getLogFlag() )==1)
  {
    int userId = ctx.getSecurityContext().getUserId();
    // Austin users are logged under the company they are working in; other users are logged under
    // their own security-context company.
    int companyIdToLog = ctx.isAustin()? companyId : ctx.getSecurityContext().getCompanyId();
    GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, companyIdToLog, subMenu, new Date()));
  }

  // Set the local context information
  ctx.getLocalContext().setPage(subMenu);
  // The header section is timed separately and closed after the hidden page inputs are written.
  ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));

  //choose look if different from default
  if (null != fRequest.getParameter("display_look"))
  {
    ctx.getGUIContext().buildLook(fRequest.getParameter("display_look"));
  }

    // Right-to-left text direction is added to the html element only for bidirectional locales.
    out.write("\n\n<html ");if (LocaleUtils.isBidiRegion (ctx.getLocaleContext().getLocale())) {
 out.write(" dir=\"RTL\" "); }
    out.write(">\n<head>\n<title>");
    out.print( Tools.displayTitle(ctx, subMenu) );
    out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset="); out.print( Const.CHARSET_VALUE ); out.write("\">\n\n");
    out.print( UtilBean.getHeadFont() );
    out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
    out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
    out.write("\n\n");
    out.print( ctx.getGUIContext().getLook().getStyleSheet() );
    out.write("\n\n");
    out.print( UtilBean.getAppFont(ctx) );
    out.write("\n\n");
 
    // max_inactive_interval is in seconds and falls back to 1800 when missing or not an integer.
    // The threshold is a sixth of it. With 1800, the threshold is 300, the scripts wait (1800 -
    // 300) * 1000 = 1,500,000 ms before asking, and the message reports 300 / 60 = 5 minutes left.
    int intMaxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
    int intMaxInactiveIntervalThreshold = intMaxInactiveInterval / 6;

    out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    // Each timer below uses the same product, so both keep-alive variants fire at the same point.
    // The else branches re-arm the timer for only the time that remains since the last post.
    out.print((intMaxInactiveInterval-intMaxInactiveIntervalThreshold)*1000);
    out.write(")\n        {\n            if (window.confirm(\"");
    out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {intMaxInactiveIntervalThreshold/60 + ""}));
    out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print((intMaxInactiveInterval-intMaxInactiveIntervalThreshold)*1000);
    out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print((intMaxInactiveInterval-intMaxInactiveIntervalThreshold)*1000);
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print((intMaxInactiveInterval-intMaxInactiveIntervalThreshold)*1000);
    out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
    out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {intMaxInactiveIntervalThreshold/60 + ""}));
    out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print((intMaxInactiveInterval-intMaxInactiveIntervalThreshold)*1000);
    out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print((intMaxInactiveInterval-intMaxInactiveIntervalThreshold)*1000);
    // Browsers flagged IE4 refresh the session by posting a hidden form into a hidden iframe.
    // Others open a small popup that writes and submits its own form.
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print((intMaxInactiveInterval-intMaxInactiveIntervalThreshold)*1000);
    out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print((intMaxInactiveInterval-intMaxInactiveIntervalThreshold)*1000);
    out.write(");\n    }\n</script>\n\n");
    out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
    out.print( UtilBean.getToolbarPos(ctx) );
    out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
 
// create "View > My Location" text for display (at the top of right frame)

StringBuffer myLocHtml = new StringBuffer();
StringBuffer temp = new StringBuffer();

// The current page's menu node starts the breadcrumb walk and supplies the colour scheme name.
TopMenu2 parentMenuNode = ctx.getMenu(subMenu);

// retrieve current color scheme
IColorScheme iCol = ctx.getGUIContext().getColorScheme(parentMenuNode.getColorSchemeName());

// The breadcrumb is built leaf-first and prepended level by level. For a chain Root > Queues >
// this page, the result is [Root link][separator][Queues link][separator][this page, bold, no
// link].
myLocHtml.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

temp.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");

// add the text for the current menu (no drill-back URL in this case)
temp.append("<b><font color='#111111'>");
temp.append(parentMenuNode.getMainPageName(ctx));
temp.append("</font></b>");
temp.append("</td>");

//loop through rest of the menus
while (parentMenuNode.getParentMenu() != null) {
    parentMenuNode = parentMenuNode.getParentMenu();

    // the root menu shows its own name, the others their main page name
    String curMenuName = null;
    // Only the topmost menu, which has no parent, shows its own name; every lower level shows its
    // main page name.
    if ((parentMenuNode.getParentMenu() == null))
            curMenuName = parentMenuNode.getName();
    else
            curMenuName = parentMenuNode.getMainPageName(ctx);

    // The cells built so far are saved and appended after the new parent cell and separator, which
    // puts parents to the left.
    StringBuffer tempTwo = temp;
    temp = new StringBuffer();

    temp.append("<td valign='middle' nowrap style='font-size:7pt'>");
    temp.append("<a target=rightframe href='");
    // note that this doesn't take into account additional context info that may be critical to drill
    //  back to a particular page
    temp.append( ctx.getPageURL( parentMenuNode.getMainPageId() ));
    temp.append("'>");
    temp.append("<b><font color='#111111'>");
    temp.append( curMenuName );
    temp.append("</font></b>");
    temp.append("</a>");
    temp.append("</td>");

    // put a separator image between each level of menu
    temp.append("<td valign='middle'>");
    temp.append(iCol.getSeparatorImgTag(ctx));
    temp.append("</td>");

    temp.append(tempTwo);
}
myLocHtml.append(temp);
myLocHtml.append("</tr></table>");

    out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 // For pages with the add flag, the page is registered with the left frame's LastVisitedModule
 // through addLink. This happens only when the frames nested three levels deep and that object all
 // exist; the link markup is escaped for a JavaScript string.
 if(ctx.getPageAddFlag(subMenu)) { 
    out.write("\n   page_bookmark_mylinks_submenu_id = '");
    out.print( ctx.getPageId(subMenu) );
    out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
    out.print( subMenu);
    out.write("', '");
        String customLink = new StringBuffer().append("<a class=popupMenu target=rightframe href=\"").append(ctx.getPageURL( subMenu )).append("\">").append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">").append(ctx.getPageTitle( subMenu)).append("</td></a>").toString();
    out.print( StringUtils.escapeForJS( customLink) );
    out.write("');\n           }\n        }\n    }\n");
 } 
    // The finished breadcrumb is written into the parent frame's path_of_active_page element, if
    // that element exists.
    out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
    out.print( myLocHtml.toString() );
    out.write("\";\n    }\n}\n\n</script>\n\n");
    // Page id and page string are written as hidden inputs outside any form.
    out.println( "<input type=hidden name=pageId value='"+subMenu+"'>" );
    out.println( "<input type=hidden name=pageStr value='"+ctx.getPageId(subMenu)+"'>" );
    ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));
    ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));

 // Body for an authorised user: the scripts, the action table, the role picker and the hidden
 // forms.
 if ( ctx.isValid() ) { 
    out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
    out.print( StringUtils.escapeForJS( ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString() ) );
    out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
    out.print( StringUtils.escapeForJS( ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString() ) );
    out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
    out.write("\n\n<!-- i18n_begin by tnorton, 2004-07-17 -->\n");
    // saveRoles skips option 0 of the selected list, the header placeholder with value -1, and
    // joins the rest with commas. For example, options [-1, 4, 7] post selected_roles "4,7", and
    // only the header leaves it as an empty string.
    out.write("\n\n<script src=\"/js/includefiles/js/perSelectListPlay_js_include.jsp\"></script>\n<!-- i18n_end -->\n\n<script language='JavaScript' src=\"/js/perSelectListPlay.js\"></script>\n\n<script language=\"JavaScript\">\n\nfunction saveRoles()\n{\n    var save_form;\n    save_form=document.save_roles_form;\n    selectedList = document.per_form.selectedList;\n\n    targets = \"\";\n\n    // We start at 1 because the first is Selected Targets\n    if(selectedList.length > 1)\n    {\n        var targets=selectedList.options[1].value;\n        for(i=2;i<selectedList.length;i++)\n        {\n            targets= targets + \",\" + selectedList.options[i].value;\n        }\n    }\n\n    save_form.selected_roles.value=targets.toString();\n    save_form.submit();\n}\n\n\nfunction submit_delete_action(message_action)\n{\n    var f = document.delete_action_form;\n    f.action.value = message_action;\n    f.submit();\n    return true;\n}\n\n\n\n\n</script>\n\n");

    // A default of "-1" for doit matches none of the three actions, so a plain visit only renders.
    // The two ids default to -1 when missing or not an integer.
    String doit = StringUtils.checkString(fRequest.getParameter("doit"), "-1");

    int message_type_id = StringUtils.checkInt(fRequest.getParameter("message_type_id"), -1);
    int queue_id = StringUtils.checkInt(fRequest.getParameter("queue_id"), -1);

    // bL2 adds a link back to this page that carries queue_id and message_type_id as hidden
    // inputs. It is handed to the script editor form so the editor can return to this message
    // type.
    BackLink bL = new BackLink(fRequest);
    BackLink bL2 = bL.addNewLink( common.menu.Tools.getURL(ctx, subMenu), ctx.getMessage(ResourceList.QUEUE_INFO_QUEUE_MESSAGE_DETAIL).toString(), "<input type=hidden name=queue_id value='"+queue_id+"'>"+
                            "<input type=hidden name=message_type_id value='"+message_type_id+"'>" );

    // The page-level button bar holds the back link and a commit button whose click runs saveRoles
    // in place of a normal submit.
    ButtonList buttonList = new ButtonList();
    buttonList.addButton(ctx, bL);

    buttonList.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON),
                  "onclick='saveRoles();return false;'", true, null));


    // Saving roles replaces the stored ROLES value with the posted CSV. An empty selection stores
    // a record with an empty value rather than removing the record.
    if ("save_roles".equals(doit))
    {
        String selected_roles = StringUtils.checkString(fRequest.getParameter("selected_roles"), "");

        GenQueMtdQueueMsgTypeDetail detailRecord = new GenQueMtdQueueMsgTypeDetail(message_type_id, ctx.getCompanyId(),
                    "ROLES", selected_roles);

        // The existing ROLES row is deleted before the insert, so a save overwrites the stored
        // value and does not add to it.
        GenQueMtdQueueMsgTypeDetailTable.delByIdAttrName(ctx, ctx.getCompanyId(), message_type_id, "ROLES");
        GenQueMtdQueueMsgTypeDetailTable.insert(ctx, detailRecord);
    }
    else if ("delete_action".equals(doit))
    {
        String action = StringUtils.checkString(fRequest.getParameter("action"), "");

        GenQueMtdQueueMsgTypeDetail detailRecord = GenQueMtdQueueMsgTypeDetailTable.getByIdAttrName(ctx, ctx.getCompanyId(), message_type_id, "MESSAGE_ACTIONS");
        if (detailRecord!=null)
        {
          GenQueMtdQueueMsgTypeDetailTable.delByIdAttrName(ctx, ctx.getCompanyId(), message_type_id, "MESSAGE_ACTIONS");
          
          Set actions = StringUtils.getSetForCSVString(detailRecord.getValue());
          actions.remove(action);
          // keep the record only if any message actions remain
          if (actions.size()>0)
          {
            // now insert the set for the corresponding message type;
            detailRecord.setValue(StringUtils.getCSVStringForSet(actions));
            GenQueMtdQueueMsgTypeDetailTable.insert(ctx, detailRecord);
          }
        }
    }
    else if ("add_msg_type_action".equals(doit))
    {
        String new_msg_action = StringUtils.checkString(fRequest.getParameter("new_message_action"), "-1");

        GenQueMtdQueueMsgTypeDetail detailRecord = GenQueMtdQueueMsgTypeDetailTable.getByIdAttrName(ctx, ctx.getCompanyId(), message_type_id, "MESSAGE_ACTIONS");
        if (detailRecord!=null)
        {
            Set actions = StringUtils.getSetForCSVString(detailRecord.getValue());
            actions.add(new_msg_action);
            detailRecord.setValue(StringUtils.getCSVStringForSet(actions));
        }
        else
        {
            detailRecord = new GenQueMtdQueueMsgTypeDetail(message_type_id, ctx.getCompanyId(), "MESSAGE_ACTIONS", new_msg_action);
        }
        // Both the new and the updated record go through delete-then-insert, so the stored row
        // holds the merged CSV.
        GenQueMtdQueueMsgTypeDetailTable.delByIdAttrName(ctx, ctx.getCompanyId(), message_type_id, "MESSAGE_ACTIONS");
        GenQueMtdQueueMsgTypeDetailTable.insert(ctx, detailRecord);

    }

    // The record is read again after any change above, so the table reflects what is now stored.
    GenQueMtdQueueMsgTypeDetail detailRecord = GenQueMtdQueueMsgTypeDetailTable.getByIdAttrName(ctx, ctx.getCompanyId(), message_type_id, "MESSAGE_ACTIONS");

    // The same array first supplies the header labels to the TableBean and is then overwritten for
    // each action row and for the final add row.
    String[] columns_msg_type = new String[2];

    columns_msg_type[0] = ctx.getMessage(ResourceList.QUEUE_INFO_MESSAGE_ACTIONS).toString();
    columns_msg_type[1] = "";

    // Only the action-name column can be sorted; the button column cannot.
    boolean[] sort_columns = new boolean[2];
	sort_columns[0] = true;
	sort_columns[1] = false;

	TableBean table_msg_type = new TableBean(fRequest, ctx, subMenu,
    			ctx.getMessage(ResourceList.QUEUE_INFO_MESSAGE_TYPE_ACTION).toString(),
				columns_msg_type.length, columns_msg_type, null, "");

	table_msg_type.setSortColumns(sort_columns);

	table_msg_type.setMsgIfEmpty(ctx.getMessage(ResourceList.QUEUE_INFO_NO_ACTIONS_DEFINED).toString());
	table_msg_type.setConfigurable(true);


  // Each stored action becomes a row with its escaped name and two buttons. The magnifier opens
  // the trigger script for that action through edit_script. The delete button posts
  // delete_action_form with the action name.
  if (detailRecord!=null)
  {
    Set actions = StringUtils.getSetForCSVString(detailRecord.getValue());

    String action = "";
    Iterator ier = actions.iterator();
    while(ier.hasNext())
    {
      action = (String)ier.next();
      columns_msg_type[0] = escapeHtml(action);

      ButtonList row_buttonList = new ButtonList();
      row_buttonList.addButton( UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_MAGNIFIER_BUTTON),
        	ctx.getMessage(ResourceList.QUEUE_INFO_MESSAGE_DETAILS).toString(),
        	"onclick='edit_script(\""+escapeJsString(action)+"\") ; return false'",
        	true, null) );

      row_buttonList.addButton( UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON),
        	ctx.getMessage(ResourceList.QUEUE_INFO_MESSAGE_DETAILS).toString(),
        	"onclick='submit_delete_action(\""+escapeJsString(action)+"\") ; return false'",
        	true, null) );

		columns_msg_type[1] = row_buttonList.toString();
		table_msg_type.addRow(columns_msg_type);
	  } // while has next
  }

    // edit_script builds the script name as action_messageTypeId_queueId; for example, action
    // "approve", type 12 and queue 3 give "approve_12_3". It is posted to the script editor as a
    // trigger script.
    out.write("\n<script>\nfunction check_add_message_form()\n{\n    var f = document.add_message_action_form;\n    var s = \"\";\n    s += checkInvalidString(f.new_message_action, \"");
    out.print( ctx.getMessage(ResourceList.QUEUE_INFO_MESSAGE_NAME).toString() );
    out.write("\");\n    if (s != \"\")\n    {\n        showFormError(s);\n        return;\n    }\n    f.submit();\n}\n\nfunction edit_script(action)\n{\n    var f = document.edit_script_form;\n\n    f.script_name.value = action + \"_");
    out.print(message_type_id);
    out.write("_");
    out.print(queue_id);
    out.write("\";\n\n    f.submit();\n}\n\n</script>\n\n<form method=post name=add_message_action_form action=\"");
    out.print( common.menu.Tools.getURL(ctx, subMenu) );
    out.write("\" onsubmit=\"check_add_message_form(); return false\">\n\n");

    // The table's last row holds the text input and add button. Because the table is printed
    // inside add_message_action_form, the posted doit is add_msg_type_action, once
    // checkInvalidString passes.
    columns_msg_type[0] = "<input type=text name=new_message_action size='40' value=''>";
    columns_msg_type[1] = UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON),
                    ctx.getMessage(ResourceList.QUEUE_INFO_NEW_MESSAGE_ACTION).toString(),
                    "onclick='check_add_message_form(); return false'", true, null);
    	table_msg_type.addRow(columns_msg_type);

    out.println(table_msg_type.displayTable());

    out.write("\n\n      ");
    out.print( bL.getIntoForm() );
    out.write("\n      <input type=hidden name=message_type_id value='");
    out.print(message_type_id);
    out.write("'>\n      <input type=hidden name=doit value='add_msg_type_action'>\n      <input type=hidden name=queue_id value='");
    out.print(queue_id);
    out.write("'>\n</form>\n\n");


    // Every role is sorted into the selected or the available list. The stored CSV holds ids as
    // strings, so each role id is turned into a string before the lookup. Stored ids that match no
    // role are simply not shown.
    GenSecRolRole[] allRoles = ((ISecurityAccessHandler)ctx.getSecurityContext()).getAllRoles();


    detailRecord = GenQueMtdQueueMsgTypeDetailTable.getByIdAttrName(ctx, ctx.getCompanyId(), message_type_id, "ROLES");

    Set roleIds;
    if (detailRecord!=null) {
      roleIds = StringUtils.getSetForCSVString(detailRecord.getValue());
    }
	else
	{
      roleIds = new HashSet();
    }


    ArrayList availableRoles = new ArrayList();
    ArrayList selectedRoles = new ArrayList();

    for (int i=0; i<allRoles.length; i++)
    {
        if (roleIds.contains(""+allRoles[i].getRoleId()))
        {
            selectedRoles.add(allRoles[i]);
        }
        else
        {
            availableRoles.add(allRoles[i]);
        }
    }

    // Each array is one longer than its list. Slot 0 is a header entry with value -1 and a label
    // padded with non-breaking spaces, and the roles follow from index 1.
    String[] availableRoleIds = new String[availableRoles.size()+1];
    String[] availableRoleNames = new String[availableRoles.size()+1];

    availableRoleIds[0] = "-1";
    availableRoleNames[0] = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + ctx.getMessage(
        ResourceList.GENERAL_INFO_AVAILABLE_ROLES).toString() + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
    // Index i in the arrays maps to role i - 1 in the list because of the header slot.
    for (int i=1; i<availableRoleNames.length; i++)
    {
		GenSecRolRole currRole = (GenSecRolRole)availableRoles.get(i-1);
        availableRoleIds[i] = ""+currRole.getRoleId();
        availableRoleNames[i] = currRole.getRoleName();
    }

    String[] selectedRoleIds = new String[selectedRoles.size()+1];
    String[] selectedRoleNames = new String[selectedRoles.size()+1];

    selectedRoleIds[0] = "-1";
    selectedRoleNames[0] = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + ctx.getMessage(
        ResourceList.GENERAL_INFO_SELECTED_ROLES).toString() + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
    for (int i=1; i<selectedRoleNames.length; i++)
    {
   		GenSecRolRole currRole = (GenSecRolRole)selectedRoles.get(i-1);
        selectedRoleIds[i] = ""+currRole.getRoleId();
        selectedRoleNames[i] = currRole.getRoleName();
    }

    // The role picker is a three-column row: the available list, the add and remove buttons, and
    // the selected list.
    TableBean table = new TableBean(fRequest, ctx, subMenu,
						ctx.getMessage(ResourceList.QUEUE_INFO_CHOOSE_ROLES).toString(), 3, null, null, "");

    String[] fields = new String[3];

    SelectInputCtrl roles1 = new SelectInputCtrl(ctx, "availableList", availableRoleNames, availableRoleIds);

    roles1.setSorted(false);
    roles1.setStyle(2);
    roles1.setSize(10);
        // The attached handler moves the chosen entries from the available list to the selected
        // list.
        roles1.addJSEventHandler(
            1, new JSEventHandler("moveSelection(document.per_form.availableList,document.per_form.selectedList);return false;")
        );

    fields[0] = roles1.toString();

    fields[1] = "<center>"+UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.PER_MAP_ADD),"onclick='moveSelection(document.per_form.availableList, document.per_form.selectedList); return false'", true)+"</center>"
            +"<br>"
            +"<center>"+UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.PER_MAP_REMOVE),"onclick='moveSelection(document.per_form.selectedList,document.per_form.availableList); return false'", true)+"</center>";

    SelectInputCtrl roles2 = new SelectInputCtrl(ctx, "selectedList", selectedRoleNames, selectedRoleIds);

    roles2.setSorted(false);
    roles2.setStyle(2);
    roles2.setSize(10);

        roles2.addJSEventHandler(
            1, new JSEventHandler("moveSelection(document.per_form.selectedList,document.per_form.availableList); return false;")
        );

    fields[2] = roles2.toString();

    table.addRow(fields);

    // per_form only holds the two lists. The save itself goes through save_roles_form, which
    // saveRoles fills in. Each hidden form carries queue_id, message_type_id and the back link, so
    // the page reopens on the same message type.
    out.write("\n\n<form method=\"post\" name=\"per_form\" action=\"");
    out.print( Tools.getURL(ctx, subMenu) );
    out.write("\" >\n    ");
    out.print(table.displayTable());
    out.write("\n</form>\n\n\n<form method=post name=save_roles_form action=\"");
    out.print( Tools.getURL(ctx, subMenu) );
    out.write("\">\n<input type=hidden name=selected_roles>\n<input type=hidden name=queue_id value='");
    out.print(queue_id);
    out.write("'>\n<input type=hidden name=doit value='save_roles'>\n<input type=hidden name=message_type_id value='");
    out.print(message_type_id);
    out.write("'>\n");
    out.print( bL.getIntoForm() );
    out.write("\n</form>\n\n<form method=post name=edit_script_form action=\"");
    out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_EDIT_SCRIPT) );
    out.write("\">\n<input type=hidden name=script_name>\n<input type=hidden name=doit value='edit'>\n<input type=hidden name=script_type value='");
    out.print( ScriptTypeEnum.TRIGGER_ENUM.num );
    out.write("'>\n<input type=hidden name=queue_id value='");
    out.print(queue_id);
    out.write("'>\n<input type=hidden name=message_type_id value='");
    out.print(message_type_id);
    out.write("'>\n");
    out.print(bL2.getIntoForm());
    out.write("\n</form>\n\n<form method=post name=delete_action_form action=\"");
    out.print( Tools.getURL(ctx, subMenu) );
    out.write("\">\n<input type=hidden name=queue_id value='");
    out.print(queue_id);
    out.write("'>\n<input type=hidden name=message_type_id value='");
    out.print(message_type_id);
    out.write("'>\n<input type=hidden name=doit value='delete_action'>\n<input type=hidden name=action>\n");
    out.print( bL.getIntoForm() );
    out.write("\n</form>\n\n\n");
    out.print( ctx.getGUIContext().getLook().getScroller(subMenu, buttonList) );
    out.write("\n");
    out.print( buttonList );
    out.write("\n\n\n");
    out.print( TableBean.displayForm(ctx, fRequest, subMenu) );
    out.write("\n\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n\n\n<!-- start footer -->\n\n");
}
else {
    // An unauthorised user gets only a warning. The valid flag is then set back to true so the
    // next request on this session context starts out valid.
    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning",-1));
    out.println("You do not have privilege to access this page.<br>");
    out.println(ctx.getGUIContext().getLook().endParagraph());
    ctx.setValid( true);
}

    // The footer script computes client time in the browser and adds the server time from the
    // timer. Failures while stopping the timer or updating AustinPerformance are printed and do
    // not stop the page.
    ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));
    out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
    try
    {
      austinTimer.stop();
      out.println("sPerformance += \"[Server (ms): "+austinTimer.getDiff()+"]\";");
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
 }catch(Throwable t) {
      // By default the whole page is replaced by a script that sends the top window to the static
      // error page. Anything other than an AustinException is also logged to jsp.footer.
      String noErrScript = "<script language=\"JavaScript\">\n"+
             "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"+
			 "</script>\n";
      try
      {
        if (!(t instanceof AustinException))
        {
          Logger.getLogger("jsp.footer").error("Not an AustinException", t);
        }
        boolean isExceptionVisible = false;
        // Only when exception_visible is exactly "true" and the user is an Austin user does the
        // stack trace replace the redirect script, through UtilBean.showError. Errors while
        // preparing it are swallowed, and the finally still prints the script.
        if (("true").equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
             isExceptionVisible = true;
        if(isExceptionVisible)
        {
     	  CharArrayWriter caw = new CharArrayWriter(1000);
          PrintWriter pw = new PrintWriter( caw );
		  t.printStackTrace( pw );
		  noErrScript=UtilBean.showError(ctx, (caw.toString()));
		  pw.close();
        }
      }
      catch(Throwable t2){
      }
  	 finally
	 {
       out.println( noErrScript );
     }
    }finally {
		// Cleanup runs in this order: DB clean-up, close the page perf section, start a
		// transaction, dump the perf log, then commit. Any failure rolls back and is logged, and
		// the last clean-up runs either way.
		try {
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
      } catch(Throwable tt) {
        ctx.getDBContext().rollback();
        tt.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", tt);
      } finally {
        ctx.getDBContext().cleanUp();
      }
      // Pairs with FuzaoThread.registerJSP above; it runs even when the body threw.
      FuzaoThread.unregisterThread();
    }

      // A forward URL set on the GUI context overrides the rendered page. Its params become a
      // query string, with "?" before the first pair and "&" before the rest; for example, {a=1,
      // b=2} gives "?a=1&b=2" in HashMap iteration order.
      if((null!=ctx)&&(null!= ctx.getGUIContext())&&ctx.getGUIContext().isJSPForwardSet()) {
      StringBuffer sb = new StringBuffer("");
      HashMap params = ctx.getGUIContext().getJSPForwardParams();
      if ((null!=params)&&(params.size()>0)) {
        int r = 0;
        Set keySet = params.entrySet();
        for(Iterator it_param = keySet.iterator(); it_param.hasNext();) {
		   Map.Entry entry = (Map.Entry)it_param.next();
		   String key = (String)entry.getKey();
		   String value = (String)entry.getValue();
		   if (0==r) {
             sb.append( "?"+key+"="+value+"" );
           } else {
             sb.append( "&"+key+"="+value+"" );
           }
           r++;
        }
	  }
      // The query is turned into UTF-8 bytes and those bytes are read back as ISO-8859-1, so each
      // non-ASCII character becomes one character per UTF-8 byte; for example, é becomes two
      // characters. The URL is then cleared so a later request does not forward again.
      String url = ctx.getGUIContext().getJSPForwardURL() + (new String(sb.toString().getBytes("UTF-8"),"ISO8859-1"));
  	  ctx.getGUIContext().setJSPForwardURL(null);
      out.clear();pageContext.forward(url);
      return;
    } else {

    out.write("\n");
    out.write("\n");
    out.write("\n");
    }
  }
  catch (Throwable t) {
    // Any Throwable that escapes the inner handling lands here. The buffer is cleared before
    // handlePageException so no partial page is mixed with the error output.
    out = _jspx_out;
    if (out != null && out.getBufferSize() != 0)
      out.clearBuffer();
    if (pageContext != null) pageContext.handlePageException(t);
  }
  finally {
    // The page context is returned to the factory even when the login forward or the final forward
    // returned early.
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
}
}
