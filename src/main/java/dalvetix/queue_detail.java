/*
 * Renders a page for viewing, adding and editing one message queue: its name, description,
 * protocol and sync-script path. Each request gets or creates a session-scoped context and
 * forwards to the login page if that context's security check fails; otherwise it checks page
 * access, optionally logs user activity, and writes the header HTML and scripts (a session-timeout
 * warning and a breadcrumb path). The "doit" request parameter then selects the work: saving
 * through the queue manager and committing, preparing a blank form, or loading a stored queue. A
 * two-column table shows either input controls or escaped text, with toolbar buttons and a hidden
 * form that opens the queue's message list. The finally blocks clean up the database context, dump
 * the performance log and unregister the thread, and a forward URL left in the GUI context is
 * followed last.
 */
package dalvetix;

import com.ibm.ccd.connectivity.interfaces.IMsgQueue;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.DirectoriesEnum;
import common.enum_.gen.MsgQueueProtocolEnum;
import common.error.AustinException;
import common.gendb.GenQueMquQueueTable;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.interpreter.util.ScriptManager;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;
import common.web.webactions.gen.NewSpecWA;
import common.web.webobjects.Form;
import common.web.webobjects.controls.SelectInputCtrl;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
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
 * Servlet page whose work runs in _jspService once per request; its static fields are shared by
 * every request and instance.
 */
public class queue_detail extends HttpJspBase
{
/**
 * Page id used throughout: access checks, menu lookup, URLs, activity logging and performance
 * timing all key on it. It is static and not final, so it is shared by all requests.
 */
static int subMenu = ResourceList.PAGE_OBJ_QUEUE_DETAIL;
static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/connectivity/jsp/queue_detail.jsp#1 $";
static final String cvsTagName = "$Name:  $";

  /**
   * Set once _jspx_init has run; read without a lock first and then re-checked under one.
   */
  private static boolean _jspx_inited = false;

  /**
   * Has an empty body, so the one-time initialisation step does nothing beyond setting the flag.
   */
  public final void _jspx_init() throws JspException
  {
  }

  // escapes text for use in HTML content and attribute values
  private static String escapeHtml(String value)
  {
    // Null input returns null rather than an empty string; Java string concatenation then writes
    // the text "null" into the page.
    if (value == null)
    {
      return null;
    }
    // Sized to the input length and grows as entities expand; for example "a<b" (3 chars) becomes
    // "a&lt;b" (6 chars).
    StringBuffer escaped = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      // Covers both quote characters because this page writes attribute values in both single and
      // double quotes.
      switch (c)
      {
        case '&': escaped.append("&amp;"); break;
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '"': escaped.append("&quot;"); break;
        case '\'': escaped.append("&#39;"); break;
        default: escaped.append(c);
      }
    }
    return escaped.toString();
  }

  /**
   * Handles one request from start to end. The outer try passes any uncaught Throwable to
   * handlePageException, and its finally releases the page context whether the page completed,
   * forwarded or failed.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
  {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;
    Stack _jspxTagStack = new Stack();


    try {
      // Double-checked test: the unlocked read skips the lock on later requests, and the re-check
      // inside the lock keeps _jspx_init from running twice when two first requests arrive
      // together.
      if (!_jspx_inited) {
        synchronized (this) {
          if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspxFactory = JspFactory.getDefaultFactory();
      // A first content type; the later call with Const.CHARSET_VALUE replaces it because the
      // response is not yet committed.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments are no error page, a session required, an 8192-char output buffer and autoflush
      // on. The later clear-and-forward steps only work while output still fits in this buffer and
      // nothing has been flushed.
      pageContext = _jspxFactory.getPageContext(this, request, response,
  			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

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
      out.write("\n\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
        
// Headers can still be set here because the newlines written so far sit in the buffer. The three
// headers ask browsers and caches not to reuse the page, so a reload shows the current queue
// state.
response.setHeader("Pragma", "no-cache");
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
      // Replaces the content type set above with the configured charset, matching the meta tag
      // written in the head.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write('\n');
      AustinContext ctx = null;
      // Locking on the session keeps two concurrent requests of one user from each creating a
      // separate context; the second one finds the attribute stored by the first.
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          try {
            // ClassNotFoundException is rethrown as an InstantiationException and other failures
            // are wrapped in a ServletException; the outer catch passes both to
            // handlePageException.
            ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
          } catch (ClassNotFoundException exc) {
            throw new InstantiationException(exc.getMessage());
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
          }
          // Stored in session scope, so later requests from the same session reuse this context
          // and its locale, look and validity flag.
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write('\n');
   
FuzaoRequest jspRequest = new FuzaoRequest(request);
// The default is null when the parameter is absent; only when a value comes back is the context
// re-initialised from this request's parameters, before the validity check below.
String strLogin = StringUtils.checkString(jspRequest.getParameter("trigo_login"), null);
if (null != strLogin)
{
    ctx.initializeContextFromRequest(jspRequest);
}
    
// An invalid security context ends the request here with a forward to the login page; nothing of
// the page body is rendered.
if (!ctx.getSecurityContext().isValid()) 
{
   String redir = null;
   
   // The return URL is kept only for the secure-invoker page or a login request; for example
   // "?trigo_login=x&queueId=5" yields the request URI plus that query. Otherwise null is stored,
   // which clears any earlier forward URL.
   if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != strLogin)
   {
       redir = jspRequest.getRequestURI() + "?" + jspRequest.getQueryString();
   }
   
   ctx.getGUIContext().setJSPForwardURL(redir);
    
    out.write('\n');
    // Discards the buffered newlines so the login page starts with an empty body; the return stops
    // this page from writing anything after the forward.
    out.clear();
    pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
  return;
}
else
{
        
try
{
    // Paired with FuzaoThread.unregisterThread in the finally below, which runs on success and on
    // failure.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
    // The log is reset for each request. "Page::" timing opens here and closes in the finally; the
    // Header and Body sections nest inside it.
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

	// True only when this page is not one of the listed exempt pages and the security context
	// denies the "<pageId>__view" action.
	boolean noAccess = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
        (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) && 
        (!ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))) &&
        (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
        (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
        (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
        (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
    
    // Set when the page is flagged for Austin users only and the current user is not one.
    boolean austinOnly = (ctx.getPageAustinOnlyFlag(subMenu)) && (!ctx.isAustin());
    
    // help pages stay accessible
    if ((noAccess || austinOnly) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0))
    {
        // A page id starting with "HELP_" gives indexOf 0 and is never blocked. Clearing the flag
        // does not stop rendering: the header is still written and the body is replaced by a
        // warning further down.
        ctx.setValid(false);
    }
    
    ctx.getGUIContext().setCurrentSubMenu(subMenu);
    
    // Company id of the context; used as the log company for Austin users in the activity record.
    int cid = ctx.getCompanyId();
  
      out.write("\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n<!-- i18n_begin by mrivers, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n");
      out.write("<!-- i18n_end by mrivers, 2004-07-19 -->\n\n");
      out.write('\n');
      out.write('\n');


// Empty unless configuration "GB18030_enabled" is "on" (default "off"); the style attribute is
// written into the popup cell markup of the show() script.
String chineseEncodingCSS="";
if(Configuration.getValue("GB18030_enabled", "off").equals("on")){
    chineseEncodingCSS="style=\"font-family:宋体-18030\"";	
}
      // Client-side start time; the footer script subtracts it from the load time, and the
      // assignment written again further down overwrites this one.
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");

//----------------------------------------------------------------------------------------------
// Function definitions
//----------------------------------------------------------------------------------------------
// for i18n, dynamic changing font style
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by pstone, 2004-07-12\n    var oPopup = window.createPopup();\n");
      // show() puts the selected option's text into a table, shows the popup once to read its
      // scrollWidth, hides it, then shows it again at the event offset with that measured width
      // and a height of 25.
      out.write("function show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      out.print(chineseEncodingCSS);
      out.write(" style=\"BORDER-RIGHT: ");
      out.write("black 1px solid; ");
      out.write("PADDING-RIGHT: ");
      out.write("0px; ");
      out.write("BORDER-TOP: ");
      out.write("black 1px solid; ");
      out.write("PADDING-LEFT: ");
      out.write("0px; ");
      out.write("FILTER: ");
      out.write("progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); ");
      out.write("LEFT: ");
      out.write("0px; ");
      out.write("PADDING-BOTTOM: ");
      out.write("0px; ");
      out.write("FONT: ");
      out.write("10pt; ");
      out.write("BORDER-LEFT: ");
      out.write("black 1px solid;  ");
      out.write("PADDING-TOP: ");
      out.write("0px; ");
      out.write("BORDER-BOTTOM: ");
      out.write("black 1px solid; ");
      out.write("POSITION: ");
      out.write("absolute; ");
      out.write("TOP: ");
      out.write("0px; \"/>';     \n"); 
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
      out.write("</script>\n\n");
      out.write("\n<script>var initialTime = (new Date()).valueOf();</script>\n");
      // Server timing starts here, not at request start; the footer stops it and reports the
      // difference in ms.
      AustinTimer timer = null;
      timer = new AustinTimer();

 // Splits on "_" into up to three parts, and missing parts stay empty: "fr_CA" gives ("fr", "CA",
 // ""), "de" gives ("de", "", "").
 if (null != jspRequest.getParameter("locale"))
 {
    String sLocale = jspRequest.getParameter("locale");
    String language = "";
    String country = "";
    String variant = "";
   
    StringTokenizer st = new StringTokenizer(sLocale, "_");
   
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
    // Stored on the session context, so the chosen locale also applies to later pages.
    ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
 }

 // lowest log flag bit: record user activity
 if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1)
 {
     // Flag 5 (binary 101) has bit 1 set and is logged; flag 4 is not. The cast assumes the
     // security context implements IUserData; a failed cast reaches the page-level catch.
     int uid = ((IUserData) ctx.getSecurityContext()).getUserId();
     // Austin users are logged under the context company, everyone else under their own user
     // company.
     int logCompanyId = ctx.isAustin() ? cid : ((IUserData) ctx.getSecurityContext()).getCompanyId();
     
     GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(uid, logCompanyId,subMenu,new Date()));
 }
  
 ctx.getLocalContext().setPage(subMenu);  
 // Header timing section; it ends just before the body starts.
 ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

 // A display_look parameter rebuilds the look before its stylesheet and scroller are used below.
 if (null != jspRequest.getParameter("display_look"))
 {
     ctx.getGUIContext().buildLook(jspRequest.getParameter("display_look"));
 }

        
      out.write('\n');
      out.write('\n');
      out.write("<html ");
 // Right-to-left direction for bidi locales, decided from the locale already updated above.
 if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) 
 {
      out.write(" dir=\"RTL\" ");
 }
      out.write(">\n");
      out.write("<head>\n");
      out.write("<title>");
      out.print(Tools.displayTitle(ctx, subMenu));
      out.write("</title>\n");
      out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
      out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(Const.CHARSET_VALUE);
      out.write("\">\n");
      out.write('\n');
      out.print(UtilBean.getHeadFont());
      out.write("\n");
      out.write("<script src=\"/js/tools.js\"></script>\n");
      out.write('\n');
      out.write("\n");
      out.write("<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n");
      out.write("<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n");
      out.write("<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n");
      out.write('\n');
      out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n");
      out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n");
      out.write('\n');
      out.write("<script>\n");
      out.write("function nyi() { alert('not yet implemented');}\n");
      out.write("Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n");
      out.write("//Menu.prototype.mouseHoverDisabled = true;\n");
      out.write("Menu.prototype.showTimeout = 250;\n");
      out.write("Menu.prototype.closeTimeout = 250;\n");
      out.write("</script>\n");
      out.write('\n');
      out.write('\n');
      out.write("\n\n");
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print(UtilBean.getAppFont(ctx));
      out.write("\n\n");


    // Timeout in seconds, default 1800; a sixth of it is the warning lead time. For 1800: 1800/6 =
    // 300, the prompt fires after (1800-300)*1000 = 1,500,000 ms and the message shows 300/60 = 5
    // minutes. Integer division rounds down, so a timeout of 100 gives 16 seconds and "0" minutes.
    int session_timeout = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
    int last_seconds = session_timeout / 6;
    
      // Two variants share one threshold. IE4 submits a form into a hidden iframe; other browsers
      // open a small popup that asks and submits. Once the threshold is reached it asks and
      // reschedules the full interval after confirmation; before that it reschedules only for the
      // time still remaining.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((session_timeout - last_seconds) * 1000);
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { last_seconds / 60 + "" }));
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((session_timeout - last_seconds) * 1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((session_timeout - last_seconds) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((session_timeout - last_seconds) * 1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { last_seconds / 60 + "" }));
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((session_timeout - last_seconds) * 1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((session_timeout - last_seconds) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((session_timeout - last_seconds) * 1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((session_timeout - last_seconds) * 1000);
      out.write(");\n    }\n</script>\n\n");
      out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write('\n');
      out.write('\n');
      out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n");
      out.write('\n');
      out.write("<style type=\"text/css\">\n");
      out.write(".coolButton\t{width: 20; height: 20; margin: 1px;}\n");
      out.write("</style>\n");
      out.write('\n');
      out.write("</head>\n");
      out.write('\n');
      out.write("<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// The breadcrumb starts with the current page's name in bold and without a link; colors supply the
// separator image for the menu's color scheme.
StringBuffer abbriviatedPathHTML = new StringBuffer();
StringBuffer path = new StringBuffer();
TopMenu2 thisMenu = ctx.getMenu(subMenu);
IColorScheme colors = ctx.getGUIContext().getColorScheme(thisMenu.getColorSchemeName());

abbriviatedPathHTML.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
path.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
path.append("<b><font color='#111111'>").append(thisMenu.getMainPageName(ctx)).append("</font></b>").append("</td>");

// Each parent is prepended before the previous path, so the result reads root to current. For root
// A > B > current C: after B, path is "B sep C"; after A, "A sep B sep C". Only the root uses
// getName; the others use their main page name.
while (null != thisMenu.getParentMenu())
{
    thisMenu = thisMenu.getParentMenu();
    
    String menuName = (null == thisMenu.getParentMenu()) ? thisMenu.getName() : thisMenu.getMainPageName(ctx);
    StringBuffer lastPath = path;
    path = new StringBuffer();
    path.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='").append(ctx.getPageURL(thisMenu.getMainPageId())).append("'><b><font color='#111111'>").append(menuName).append("</font></b></a></td>").append("<td valign='middle'>").append(colors.getSeparatorImgTag(ctx)).append("</td>").append(lastPath);;
}

// Uses single-quoted attributes, which lets it sit inside the double-quoted JavaScript string
// assigned to the parent's path_of_active_page element below.
abbriviatedPathHTML.append(path).append("</tr></table>");
      out.write('\n');
      out.write('\n');
      out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n");
      out.write('\n');
      out.write("<script language='JavaScript'>\n");
      out.write('\n');
      out.write("var page_bookmark_mylinks_extra = '';\n");
      out.write("var page_bookmark_mylinks_title = '';\n");
      out.write("var page_bookmark_mylinks_submenu_id = '';\n");

// For pages flagged for adding, the page offers itself to the left frame's last-visited list. Each
// frame level is null-checked, so the page still works outside that frame set; the entry is passed
// through escapeForJS for the single-quoted string.
if(ctx.getPageAddFlag(subMenu))
{
  String entry = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
                                "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
                                ctx.getPageTitle(subMenu) + "</td>" + 
                                "</a>";
  out.write("\n");
  out.write("   page_bookmark_mylinks_submenu_id = '");
  out.print(ctx.getPageId(subMenu));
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
  out.print(subMenu);
  out.write("', '");
  out.print(StringUtils.escapeForJS(entry));
  out.write("');\n");
  out.write("           }\n");
  out.write("        }\n");
  out.write("    }\n");
}
      out.write("\n");
      out.write("\n");
      out.write("if (window.parent)\n");
      out.write("{\n");
      out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n"); //$NON-NLS-1$
      out.write("    {\n");
      out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \""); //$NON-NLS-1$
      out.print(abbriviatedPathHTML.toString());
      out.write("\";\n");
      out.write("    }\n");
      out.write("}\n");
      out.write("\n");
      out.write("</script>\n");
      out.write("\n");
      // Page id and page string as hidden inputs written outside any form.
      out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
      out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>" );
      ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
      ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
      // Shows the warning instead of the body. The flag lives in the session-scoped context, so it
      // is reset right after the warning is shown.
      if (!ctx.isValid())
      {
        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
        out.println("You do not have privilege to access this page.<br>");
        out.println(ctx.getGUIContext().getLook().endParagraph()); 
        ctx.setValid(true); 
      }
      else
      {

      // Defines SMARTRENDERER with two localized messages, escaped for their double-quoted
      // JavaScript strings.
      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
      out.write("\n\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n\n");


// The default action is "add". origDoit defaults to doit, so the first action survives save round
// trips: opening with edit posts doit=submit_edit and origDoit=edit, and origDoit stays edit after
// the save.
String doit = StringUtils.checkString(jspRequest.getParameter("doit"), "add");
String origDoit = StringUtils.checkString(jspRequest.getParameter("origDoit"), doit);
// Only "view" is read-only; the submit actions stay writable so the form is shown again after a
// save.
boolean writable = true;
if ("view".equals(doit))
{
    writable = false;
}

// Request values with table defaults; view and edit overwrite them from the stored queue, while
// the submit actions save them as posted.
int iqueueId = StringUtils.checkInt(jspRequest.getParameter("queueId"), GenQueMquQueueTable.QUEUE_ID_DEFAULT_VALUE); 
String queueName = StringUtils.checkString(jspRequest.getParameter("queueName"), GenQueMquQueueTable.NAME_DEFAULT_VALUE);
String queueDesc = StringUtils.checkString(jspRequest.getParameter("queueDesc"), GenQueMquQueueTable.DESC_DEFAULT_VALUE);
String queueProtocol = StringUtils.checkString(jspRequest.getParameter("queueProtocol"), GenQueMquQueueTable.PROTOCOL_DEFAULT_VALUE);
String queueSyncScriptPath = StringUtils.checkString(jspRequest.getParameter("queueSyncScriptPath"), GenQueMquQueueTable.SYNC_SCRIPT_PATH_DEFAULT_VALUE);

BackLink backLink = new BackLink(jspRequest);
String doitForSubmitBtn = doit;

// render buttons

// Back Button  - Always the same.
ButtonList toolbarButtons = new ButtonList();
toolbarButtons.addFirstButton(backLink.displayBackButton(ctx));

// Save branch: submit_add creates a queue and keeps its new id, so the redisplayed form and hidden
// field point at it; submit_edit updates the posted id. An action matching no branch leaves
// doitForSubmitBtn as posted and shows the request values.
if ("submit_edit".equals(doit) || "submit_add".equals(doit)) 
{
    // save new or existing queue 
    try
    {
        MsgQueueProtocolEnum protocolEnum = MsgQueueProtocolEnum.getEnumFromDbName(queueProtocol);
        if ("submit_add".equals(doit))
        {
            iqueueId = ctx.getQueueMgr().createMsgQueue(queueName, queueDesc, protocolEnum, queueSyncScriptPath).getId();
        }
        else 
        {
            ctx.getQueueMgr().updateMsgQueue(iqueueId, queueName, queueDesc, protocolEnum, queueSyncScriptPath);    
        }
        // Committed only after create or update returned; an AustinException skips the commit and
        // rolls back instead. Other throwables reach the page-level catch.
        ctx.getDBContext().commit();

        out.println(UtilBean.showResult(ctx, "submit_add".equals(doit) ? ctx.getMessage(ResourceList.QUEUE_INFO_QUEUE_SUCCESSFULLY_ADDED, new Object[] { queueName }) : ctx.getMessage(ResourceList.QUEUE_INFO_QUEUE_CHANGES_SUCCESSFULLY_SAVED, new Object[] { queueName })));
        // After any successful save the next submit edits, so submitting a freshly added queue
        // again does not create a duplicate.
        doitForSubmitBtn = "submit_edit";   
    }
    catch (AustinException ae)
    {
        ctx.getDBContext().rollback();
        // doitForSubmitBtn keeps the posted submit action, so resubmitting the corrected form
        // retries the same add or edit.
        out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.QUEUE_ERROR_FAILED_SAVE_QUEUE).toString(), ae));
    }

}
else if ("add".equals(doit)) 
{
    // new queue
    doitForSubmitBtn = "submit_add";
}

else if ("view".equals(doit) || "edit".equals(doit))
{    
    // view or edit existing queue

    IMsgQueue queue = ctx.getQueueMgr().getMsgQueueById(iqueueId);

    // A missing queue shows an error and keeps the request or default values; for edit,
    // doitForSubmitBtn stays "edit", so a submit reloads instead of saving.
    if (queue == null)
    {
    	out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.QUEUE_ERROR_QUEUE_NOT_FOUND).toString()));
    }
    else 
    {
        queueName = queue.getName();
        queueDesc = queue.getDesc();
        // Stored as the enum's db string, the same form getEnumFromDbName parses when the page
        // saves.
        queueProtocol = queue.getProtocol().db;  
        queueSyncScriptPath = queue.getSyncScriptPath();

        if ("edit".equals(doit)) 
        {
            doitForSubmitBtn = "submit_edit";
        }
    }
}

// Collects the select controls added below.
Form item_form = new Form(ctx, "queue_detail_form");
if (writable)
{
    // The form, its hidden action fields and the back link are written only in writable mode.
    out.println(NewSpecWA.getFormAndJS(ctx, backLink, true));
	out.println("<form method='post' name='queue_detail_form' action='" + Tools.getURL(ctx, subMenu) + "'>");
    // The hidden doit carries the next action chosen above; queueId is an int and needs no
    // escaping.
    out.println("<input type=hidden name=doit value='" + escapeHtml(doitForSubmitBtn) + "'>");
    out.println("<input type=hidden name=origDoit value='" + escapeHtml(origDoit) + "'>");
    out.println("<input type=hidden name=queueId value='" + iqueueId + "'>");
	out.println(backLink.getIntoForm());
}
// Two-column table; columnName is reused for each row.
TableBean detail_table = new TableBean(jspRequest, ctx, subMenu, ctx.getMessage(ResourceList.QUEUE_INFO_QUEUE_DETAIL).toString(), 2, null, null, "");
String[] cells           = new String[1];
String[] columnName      = new String[2];
String[] leftAlignParam  = {"colspan=2"};

columnName[0] = ctx.getMessage(ResourceList.QUEUE_INFO_QUEUE_NAME).toString();
// Writable mode gives a text input with a single-quoted value; escapeHtml also encodes
// apostrophes, so a name such as O'Neil cannot end the attribute early.
columnName[1] = writable ? "<input type='text' name='queueName' size=" + 60 + " value='" + escapeHtml(queueName) + "'>" : escapeHtml(queueName);
detail_table.addRow(columnName);

columnName[0] = ctx.getMessage(ResourceList.QUEUE_INFO_DESCRIPTION).toString();
// Textarea content goes through StringUtils.getRidOfLessThan; the read-only view uses escapeHtml.
columnName[1] = writable ? "<textarea name='queueDesc' cols=60 rows=5 >" + StringUtils.getRidOfLessThan(queueDesc) + "</textarea>" : escapeHtml(queueDesc);
detail_table.addRow(columnName);

columnName[0] = ctx.getMessage(ResourceList.QUEUE_INFO_PROTOCOL).toString();
if (writable)
{
	// The enum builds the drop-down with the current db value preselected.
	SelectInputCtrl selectInput = MsgQueueProtocolEnum.newDropDown(ctx, "queueProtocol", queueProtocol);
	item_form.addCtrl(selectInput);
	columnName[1] = selectInput.toString(); 
}
else 
{
	columnName[1] = escapeHtml(queueProtocol);
}
detail_table.addRow(columnName);

ScriptManager scriptMgr = new ScriptManager(ctx);
columnName[0] = ctx.getMessage(ResourceList.QUEUE_INFO_SCRIPT).toString();
// Option labels are the names taken from each script path, while option values are the full paths,
// so the saved sync path is a full path. With no scripts, only the extra none option is offered.
String[] scriptPathArray = ctx.getDocStoreMgr().getSubTree(DirectoriesEnum.QMSG_PROCESSOR_SCRIPTS_DIR_ENUM.str);
String[] scriptNameArray = new String[scriptPathArray.length];
for (int i=0; i<scriptNameArray.length; i++)
{
    scriptNameArray[i] = StringUtils.getNameFromPath(scriptPathArray[i]);
}
if (writable)
{    
    SelectInputCtrl selectInput = new SelectInputCtrl(ctx, "queueSyncScriptPath", scriptNameArray, scriptPathArray);
    selectInput.setValue(queueSyncScriptPath);
    selectInput.setNoneOptionIncluded(true);
	item_form.addCtrl(selectInput);
	columnName[1] = selectInput.toString();
}
else
{
    columnName[1] = escapeHtml(queueSyncScriptPath);
}
detail_table.addRow(columnName);

out.println(detail_table.displayTable());
out.println("<br><br></form>");

// render buttons
if (writable)
{
    // Submit Button
    toolbarButtons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "onclick='submit_queue_detail_form(); return false'", true, null));
}

// Shown only when the id differs from the default, that is for a stored queue. After a successful
// add the new id is already set, so the button appears in the same response.
if (iqueueId != GenQueMquQueueTable.QUEUE_ID_DEFAULT_VALUE)
{
    // view Queue messages
    toolbarButtons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_MAGNIFIER_BUTTON), "onclick='submit_queue_message_list_form(); return false'", true, null));
}

out.println(ctx.getGUIContext().getLook().getScroller(subMenu, toolbarButtons));

out.println(toolbarButtons.toString());

// construct the next backLink with hidden fields
String hiddenFields = "<input type=\"hidden\" name=\"doit\" value=\"" + escapeHtml(origDoit) + "\">"
                      + "<input type=\"hidden\" name=\"queueId\" value=\"" + iqueueId + "\">"
                      + "<input type=\"hidden\" name=\"queueName\" value=\"" + escapeHtml(queueName) + "\">"
                      + "<input type=\"hidden\" name=\"queueDesc\" value=\"" + escapeHtml(queueDesc) + "\">"
                      + "<input type=\"hidden\" name=\"queueSyncScriptPath\" value=\"" + escapeHtml(queueSyncScriptPath) + "\">"
                      + "<input type=\"hidden\" name=\"queueProtocol\" value=\"" + escapeHtml(queueProtocol) + "\">";
// The returned link is written into the message-list form so that page can return here with these
// fields.
BackLink hiddenForm = backLink.addNewLink(Tools.getURL(ctx, subMenu), ctx.getMessage(ResourceList.QUEUE_INFO_QUEUE_DETAIL).toString(), hiddenFields);      
      out.write("\n");
      out.write("\n");
      out.write("\n");
      // Posts the queue id to the message list page; only the magnifier button submits it.
      out.write("<form method='post' name='queue_message_list_form' action='");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_QUEUE_MSG_LIST));
      out.write("'>\n");
      out.write("   <input type=hidden name=queue_id value='");
      out.print(iqueueId);
      out.write("'>\n");
      out.write("   ");
      out.print(hiddenForm.getIntoForm());
      out.write("\n");
      out.write("</form>\n");
      out.write("\n");
      out.write("\n");
      out.write("<script language=\"JavaScript\">\n");
      out.write("\n");
      out.write("\n");
      // checkText returns an empty string when the name passes; any other result is shown and the
      // submit is cancelled.
      out.write("function submit_queue_detail_form()\n");
      out.write("{\n");
      out.write("    var f = document.queue_detail_form;\n");
      out.write("    var s = checkText(f.queueName, \"");
      out.print(ctx.getMessage(ResourceList.QUEUE_INFO_QUEUE_NAME).toString());
      out.write("\");\n");
      out.write("\n");
      out.write("    if(s != \"\")\n");
      out.write("    {\n");
      out.write("        showError(s);\n");
      out.write("        return;\n");
      out.write("    }\n");
      out.write("    f.submit();\n");
      out.write("}\n");
      out.write("\n");
      out.write("function submit_queue_message_list_form()\n");
      out.write("{\n");
      out.write("    var f = document.queue_message_list_form;\n");
      out.write("\n");
      out.write("    f.submit();\n");
      out.write("\n");
      out.write("}\n");
      out.write("</script>\n");
      out.write("\n");
      out.write("\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n");
      out.write("\n");
      out.write("<!-- start footer -->\n");
      out.write("\n");

}

  // Body timing ends here for both the warning and the full body.
  ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

  
      out.write("\n");
      out.write("\n");
      // Client time runs from initialTime to this point; server time is appended next.
      out.write("<script>\n");
      out.write("if (null != initialTime)\n");
      out.write("{\n");
      out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
      out.write("}\n");

try
{
    // Errors while timing are printed and swallowed so the footer and bottom row still render.
    timer.stop();
    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
    AustinPerformance.update(subMenu, timer.getDiff());
}
catch(Throwable th)
{
    th.printStackTrace();
}

      out.write("\n");
      out.write("// alert(sPerformance);\n");
      out.write("</script>\n");
      out.write("\n");
      out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu)); 
 
      out.write("       \n");
      out.write('\n');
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
}
      
catch(Throwable th) 
{
    String text = "<script language=\"JavaScript\">\n" +
                  "top.document.location.href = \"" +
                  Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) +
                  "\"\n" +
                  "</script>\n";

    try
    {
        if (!(th instanceof AustinException))
        {
            Logger.getLogger("jsp.footer").error("Not an AustinException", th);
        }
        
        if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
        {
            // Initial capacity 1000; it grows for longer traces.
            CharArrayWriter caw = new CharArrayWriter(1000);
            PrintWriter pw = new PrintWriter(caw);
            th.printStackTrace(pw);
            text = UtilBean.showError(ctx, caw.toString());
            pw.close();
        }
    }
    catch (Throwable th2)
    {
        // do nothing really !
    }
    finally
    {
        out.println(text);
    }
}
finally
{
    // Cleans up the page's database work, ends page timing, then dumps the performance log between
    // useTransaction and commit. Any failure rolls back and is logged, and cleanUp runs again in
    // every case.
    try
    {
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit(); 
    }
    catch (Throwable th)
    {
        ctx.getDBContext().rollback();
        th.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", th);
    }
    finally 
    {
        ctx.getDBContext().cleanUp();
    }
    
    // Unregisters the thread registered at the start of the page, after all database and log work.
    FuzaoThread.unregisterThread();
}

// A forward URL can be set during rendering; it wins over the page just produced.
if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
{
    StringBuffer temp_params = new StringBuffer("");
    HashMap params = ctx.getGUIContext().getJSPForwardParams();
    
    if (null != params && params.size() > 0)
    {
        int i = 0;
        
        for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) 
        {
            String name = (String) entry.getKey();
            String value = (String) entry.getValue();
            
            // The first parameter gets "?", the rest "&": {a=1, b=2} gives "?a=1&b=2". Order
            // follows HashMap iteration, not insertion, and names and values are appended as they
            // are.
            if (i == 0)
            {
                temp_params.append("?" + name + "=" + value + "");
            }
            else
            {
                temp_params.append("&" + name + "=" + value + "");
            }
            i++;
        }
    }
    
    // UTF-8 bytes re-read as ISO8859-1 give one char per byte: ASCII is unchanged, while "é"
    // becomes two chars.
    String forwardTarget = (ctx.getGUIContext().getJSPForwardURL() + new String(temp_params.toString().getBytes("UTF-8"), "ISO8859-1"));

    // Clearing the URL keeps the next request from forwarding again; out.clear drops the rendered
    // page, which requires that the buffer was never flushed.
    ctx.getGUIContext().setJSPForwardURL(null); 
    out.clear();
    pageContext.forward(forwardTarget);
    return;
}
      out.write('\n');
      out.write('\n');

}
      out.write('\n');
    } catch (Throwable t) {
      // Clears any buffered partial output before handlePageException handles the error.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Releases any tags left on the stack, then returns the page context to the factory.
      while (!_jspxTagStack.empty()) {
        ((Tag) _jspxTagStack.pop()).release();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
