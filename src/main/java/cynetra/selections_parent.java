/*
 * Renders a selections landing page. It authenticates the session context, checks page privileges,
 * writes the shared header with session keep-alive script and a breadcrumb, then prints one
 * paragraph for each selections-related page the user may view. A session-scoped AustinContext,
 * created on first use, carries security, GUI, locale, database and performance-log state through
 * every step. An invalid security context sends the request to the login page before any rendering
 * starts; otherwise performance timing brackets the page, header and body, and a finally block
 * closes the log and database work. After rendering, a forward registered on the GUI context
 * replaces this output with a forward to that URL.
 */
package cynetra;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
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
import common.selectBeans.BackLink;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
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

/**
 * Servlet page class whose work all happens in _jspService, with per-page settings taken from the
 * static subMenu id.
 */
public class selections_parent
  extends HttpJspBase
{
  /**
   * Page object id for this page; every title, URL, privilege, menu and performance lookup below
   * is keyed by it, and the secure-invoker and exemption checks compare against it.
   */
  static int subMenu = ResourceList.PAGE_OBJ_SELECTIONS_PARENT;


    /**
     * Shared by all instances of the class; set once after _jspx_init has run, guarded by the
     * double check in _jspService.
     */
    private static boolean _jspx_inited = false;

  /**
   * Has an empty body; invoked once, before the first request is served.
   */
  public final void _jspx_init()
    throws org.apache.jasper.runtime.JspException
  {
  }

  /**
   * Serves one request through a page writer buffered at 8192 chars, which lets the later
   * clear-and-forward paths throw away output already written.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;

    // Holds tag handlers to release in the outer finally, which pops it until empty.
    Stack _jspx_iFactory = new Stack();
    try {
      // Checked outside and again inside the lock, so only the first requests pay for
      // synchronization and init runs once.
      if (!_jspx_inited) {
        synchronized (this) {
          if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspxFactory = JspFactory.getDefaultFactory();
      // Initial content type; it is replaced further down with Const.CHARSET_VALUE as the charset.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Creates the page context with session access, an 8192 buffer and autoflush on; it is
      // released in the outer finally.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
out.write("<!---- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n -- restricted by GSA ADP Schedule Contract with Acme Inc.\n-->\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n\n\n\n\n\n");
// These headers tell browsers and proxies not to cache, so each visit reaches the server and
// re-runs the login and privilege checks.
response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");

out.write("\n\n");
out.write("\n\n");
((ServletResponse) response).setContentType("text/html; charset=" + Const.CHARSET_VALUE);

out.write("\n");
AustinContext ctx = null;
      // Locking on the session keeps two simultaneous requests of one session from each creating
      // and storing a separate context.
      synchronized (session) {
        ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){   
          try {
            // A missing class is rethrown as InstantiationException; any other failure becomes a
            // ServletException naming the class.
            ctx = (AustinContext)java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
          }
          catch (ClassNotFoundException exc) {
            throw new InstantiationException(exc.getMessage());
          }
          catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
          }
          // Stored in session scope so later requests of the same session reuse this context and
          // its login state.
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }

out.write("\n");

FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

// checkString is given null as its default, so trigo_login is null when the request carries no
// login parameter.
String trigo_login = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);

if (null != trigo_login)
{
    // A login request initializes the context from its parameters before validity is checked, so a
    // successful login renders this page directly.
    ctx.initializeContextFromRequest(fuzaoRequest);
}

// Unauthenticated path: record where to return, discard buffered output and forward to the login
// page.
if (!ctx.getSecurityContext().isValid())
{
    String jspForwardUrl = null;
    // Only the secure invoker page or a login attempt records its own URI plus query string as the
    // return target; on any other page the target is set to null.
    if (ResourceList.PAGE_OBJ_SECURE_INVOKER == subMenu || null != trigo_login)
        jspForwardUrl = new StringBuffer().append(((HttpServletRequest) fuzaoRequest).getRequestURI()).append("?").append(((HttpServletRequest) fuzaoRequest).getQueryString()).toString();
    ctx.getGUIContext().setJSPForwardURL(jspForwardUrl);

	
out.write("\n");
// Clearing drops the comment header already buffered so the login page starts with an empty body;
// this relies on the buffer not having been flushed yet.
out.clear();
pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");

// Returning here skips the whole rendering block, so no perf log, activity log or database cleanup
// runs on this path.
return;
}

{
try
{

// Registers this thread under the page URL; the finally of this block unregisters it after the
// database work.
FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
// Reset then begin opens the top-level timer, which the finally block closes under the same Page::
// label.
ctx.getPerfLog().reset();

ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));


    boolean pageNoAccess = false;

    // The privilege check is skipped for the no-privilege and sign-out pages so they stay
    // reachable.
    if (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
    {
        // The action id is the page id plus "__view"; lacking it denies access, except on the
        // listed pages, which are never denied by this test.
        pageNoAccess = (!ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
            && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
            && subMenu != ResourceList.PAGE_OBJ_RENDERER
            && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
            && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
    }
    // Pages flagged Austin-only are denied whenever isAustin() is false.
    boolean pageAustinOnly = (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());

    // A page id starting with HELP_ (indexOf equals 0) is never invalidated; otherwise a denial
    // marks the context invalid, which swaps the body for a warning below.
    if ( (pageNoAccess || pageAustinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0 )
        ctx.setValid(false);

    ctx.getGUIContext().setCurrentSubMenu(subMenu);

    // Company id captured here; it is the company written to the activity log when isAustin() is
    // true.
    int translator = ctx.getCompanyId();

out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Inc. 2000, 2004 - All Rights Reserved.\n");
out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Inc.\n-->");
out.write(" \n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
out.write("\n\n<!-- i18n_begin by rsmith, 2004-07-19 -->\n"); 
out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by rsmith, 2004-07-19 -->\n\n");
out.write("\n");
out.write('\n');

String fontStr = "";
// With GB18030_enabled set to "on" the tooltip cell gets a GB18030 font family style; otherwise
// fontStr stays empty and adds nothing to the markup.
if (Configuration.getValue("GB18030_enabled", "off").equals("on")){
	fontStr = "style=\"font-family:" + "宋体-18030" + "\"";
}

out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n");
out.write("    // i18n_begin by tmiller, 2004-07-12\n");

out.write("    var oPopup = window.createPopup();\n");

// show(obj) puts the selected option text of a select box in a popup: it first shows a zero-size
// popup to read scrollWidth, hides it, then reshows it at the mouse offset with that width.
out.write("function show(obj)\n");
out.write("{   \n");
out.write("    \n");
out.write("    var display='<table><tr><td nowrap ");
out.print(fontStr);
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
out.write("</script>\n\n\n");
out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");

// Started here and stopped in the footer to report server time for this page.
AustinTimer austinTimer = new AustinTimer();

    // The locale parameter splits on underscores into language, country and variant: en_US gives
    // (en, US, ""), a single token sets only the language, and tokens past the third are ignored.
    if (null != fuzaoRequest.getParameter("locale"))
    {
        String langcode = fuzaoRequest.getParameter("locale");
        String countrycode ="";
        String variantcode = "";
        String lang = "";
    
        StringTokenizer tokenizer = new StringTokenizer(langcode,"_");
        if (tokenizer.hasMoreTokens())
        {
            lang = tokenizer.nextToken();
            if (tokenizer.hasMoreTokens())
            {
                countrycode = tokenizer.nextToken();
                if (tokenizer.hasMoreTokens())      
                    variantcode= tokenizer.nextToken();       	    
            }
        }
        
        // Set on the session-scoped context before any localized title or message is written
        // below.
        ctx.getLocaleContext().setLocale(new Locale(lang, countrycode, variantcode));
    }


    // Bit 0 of the log flag turns on activity logging: a flag of 3 gives 3&1=1 and logs, a flag of
    // 2 gives 0 and skips.
    if ((1 & ctx.getSecurityContext().getLogFlag()) == 1)
    {
        int userId = ctx.getSecurityContext().getUserId();
        // Austin contexts log the company id captured above; all others log the security context's
        // company.
        int companyId = ctx.isAustin() ? translator
            : ctx.getSecurityContext().getCompanyId();
        // Inserts one row per page view with user, company, page id and the current time.
        GenSecLogUseractivityTable.insert(ctx,
            new GenSecLogUseractivity(userId, companyId, subMenu, new java.util.Date()));
    }

    // Records this page on the local context before the header timer starts.
    ctx.getLocalContext().setPage(subMenu);

    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

    // A display_look parameter rebuilds the GUI look before its style sheet is printed in the head
    // below.
    if (null != fuzaoRequest.getParameter("display_look"))
    {
    	ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
    }

out.write("\n\n<html ");
// Right-to-left locales get dir=RTL on the html element.
if (common.util.LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) { out.write(" dir=\"RTL\" "); }
out.write(">\n<head>\n<title>");
out.print(Tools.displayTitle(ctx, subMenu));
out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print(Const.CHARSET_VALUE);
out.write("\">\n\n");
out.print(UtilBean.getHeadFont());
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n");
out.write("</script>\n\n\n");
out.write("\n\n");
out.print(ctx.getGUIContext().getLook().getStyleSheet());
out.write("\n\n");
out.print(UtilBean.getAppFont(ctx));
out.write("\n\n");


    // Session timeout in seconds read from configuration, with 1800 as the default; WARN_MSEC is a
    // sixth of it, in the same seconds.
    final int TRIGO_MAX_INACTIVE_INTERVAL = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"),1800);
    // With the default 1800, WARN_MSEC is 300, the client timer fires after (1800-300)*1000 =
    // 1500000 ms, 25 minutes, and the warning message receives 300/60 = 5.
    final int WARN_MSEC = TRIGO_MAX_INACTIVE_INTERVAL/6;


// Keep-alive script: once the time since the last post reaches the threshold, the user is asked
// and, on confirm, a form is submitted to /blank.jsp and the timer is rearmed; before that, the
// timer is rearmed for the threshold minus the elapsed time.
out.write("\n<script language=\"JavaScript\">\n\n");
out.write("\n    setLastPostTime();\n");
out.write("    function resetTrigoSessionIE4()\n");
out.write("    {\n");
out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
out.write("        if (timeSinceLastPost >= ");
out.print((TRIGO_MAX_INACTIVE_INTERVAL-WARN_MSEC) * 1000 );
out.write(")\n");
out.write("        {\n");
out.write("            if (window.confirm(\"");
out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(WARN_MSEC/60)+ ""}));
out.write("\"))\n");
out.write("            {\n");
out.write("                var f = document.reset_session_form;\n");
out.write("                f.submit();\n");
out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((TRIGO_MAX_INACTIVE_INTERVAL-WARN_MSEC) * 1000);
out.write(");\n");
out.write("            }\n");
out.write("        }\n");
out.write("        else\n");
out.write("        {\n");
out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((TRIGO_MAX_INACTIVE_INTERVAL-WARN_MSEC) * 1000);
out.write("-timeSinceLastPost);\n");
out.write("        }\n");
out.write("    }\n\n");
out.write("    function resetTrigoSessionPopup(a) {\n");
out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
out.write("        if (timeSinceLastPost >= ");
out.print((TRIGO_MAX_INACTIVE_INTERVAL-WARN_MSEC) * 1000);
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
out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(WARN_MSEC/60)+ ""}));
out.write("\"))');\n");
out.write("            reset_session_window.document.writeln('    {');\n");
out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((TRIGO_MAX_INACTIVE_INTERVAL-WARN_MSEC) * 1000);
out.write(");');\n");
out.write("            reset_session_window.document.writeln('    }');\n");
out.write("            reset_session_window.document.writeln('<\\/script>');\n");
out.write("            reset_session_window.document.writeln('</body></html>');\n");
out.write("            reset_session_window.close();\n");
out.write("        }\n");
out.write("        else\n");
out.write("        {\n");
out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((TRIGO_MAX_INACTIVE_INTERVAL-WARN_MSEC) * 1000);
out.write("-timeSinceLastPost);\n");
out.write("        }\n");
out.write("    }\n\n");
// IE4 browsers submit through a hidden iframe and its form; other browsers open a small centered
// popup window that writes its own form and confirm prompt.
out.write("    if (IE4)\n");
out.write("    {\n");
out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((TRIGO_MAX_INACTIVE_INTERVAL-WARN_MSEC) * 1000);
out.write(");\n");
out.write("    }\n");
out.write("    else\n");
out.write("    {\n");
out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((TRIGO_MAX_INACTIVE_INTERVAL-WARN_MSEC) * 1000);
out.write(");\n");
out.write("    }\n");
out.write("</script>\n\n");
out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print(UtilBean.getToolbarPos(ctx));
out.write("\n\n");
out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n");
out.write("<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n");
out.write("</head>\n\n");
out.write("<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");


// Builds the breadcrumb row shown in the parent frame, starting with the current page's name as
// plain text.
StringBuffer path = new StringBuffer();
StringBuffer tempPath = new StringBuffer();
TopMenu2 cMenu = ctx.getMenu(subMenu);
IColorScheme cs = ctx.getGUIContext().getColorScheme(cMenu.getColorSchemeName());

path.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
tempPath.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
tempPath.append("<b><font color='#111111'>");
tempPath.append(cMenu.getMainPageName(ctx));
tempPath.append("</font></b></td>");

// Walks up the parent chain, placing each ancestor as a link plus separator cell ahead of what is
// built so far; for Root > Mid > Current the row reads Root, separator, Mid, separator, Current,
// with only Current unlinked.
while (cMenu.getParentMenu() != null)
{
  cMenu = cMenu.getParentMenu();
  // The topmost menu shows its own name; intermediate menus show their main page name.
  String menuTitle = null == cMenu.getParentMenu() ? cMenu.getName() : cMenu.getMainPageName(ctx);
  StringBuffer tempPath2 = tempPath;
  tempPath = new StringBuffer();
  tempPath.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
  tempPath.append(ctx.getPageURL(cMenu.getMainPageId()));
  tempPath.append("'><b><font color='#111111'>");
  tempPath.append(menuTitle);
  tempPath.append("</font></b></a></td>");
  tempPath.append("<td valign='middle'>" + cs.getSeparatorImgTag(ctx) + "</td>");
  tempPath.append(tempPath2);
}

path.append(tempPath);
path.append("</tr></table>");

out.write("\n\n");
out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n");
out.write("<script language='JavaScript'>\n\n");
out.write("var page_bookmark_mylinks_extra = '';\n");
out.write("var page_bookmark_mylinks_title = '';\n");
out.write("var page_bookmark_mylinks_submenu_id = '';\n");

// Pages with the add flag register a link to themselves in the left frame's last-visited list, but
// only if that nested frame and its instance exist in the browser.
if (ctx.getPageAddFlag(subMenu))
{
    String thisLink = new StringBuffer().append("<a class=popupMenu target=rightframe href=\"").append(ctx.getPageURL(subMenu)).append("\">").append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">").append(ctx.getPageTitle(subMenu)).append("</td></a>").toString();

    
    
out.write("\n   page_bookmark_mylinks_submenu_id = '");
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
// escapeForJS keeps the quotes in the link markup from ending the single-quoted script argument.
out.print(StringUtils.escapeForJS(thisLink));
out.write("');\n");
out.write("           }\n");
out.write("        }\n");
out.write("    }\n");

}

out.write("\n\n");
// Writes the breadcrumb into the parent document's path_of_active_page element when the parent has
// one.
out.write("if (window.parent)\n");
out.write("{\n");
out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
out.write("    {\n");
out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print(path.toString());
out.write("\";\n");
out.write("    }\n");
out.write("}\n\n");
out.write("</script>\n\n");


// Hidden fields carry the numeric page id and its string id for client scripts.
out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

// Closes the header timer opened before the head was written; the body timer follows.
ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

// An invalid context, set by the privilege check above, prints a warning instead of the body; the
// flag is then reset so the session context starts the next page valid.
if (!ctx.isValid()){
    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning",-1));
    out.println("You do not have privilege to access this page.<br>");
    out.println(ctx.getGUIContext().getLook().endParagraph());
    ctx.setValid(true);
} else {

// smartrenderer exposes two localized messages to page scripts, escaped so they fit inside
// double-quoted strings.
out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
out.write("\";\n");
out.write("  this.ITEM_MODIFIED_JS = \"");
out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
out.write("\";\n");
out.write("  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
out.write("\n");
out.write("\n");
out.write("\n\n");
out.write("\n\n");


  // Built from the request here and printed as a back table at the end of the body.
  BackLink link = new BackLink(fuzaoRequest);

out.write("\n");

  // Each of the six sections from here appears only if the user has that page's view action, and
  // prints a paragraph with the page's title and description.
  if(((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_SELECTIONS_CONSOLE__view))
      {

out.write("\n");
out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_SELECTIONS_CONSOLE, ctx.getPageTitle(ResourceList.PAGE_OBJ_SELECTIONS_CONSOLE),
                     ResourceList.PAGE_OBJ_SELECTIONS_CONSOLE, fuzaoRequest));
out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_SELECTIONS_CONSOLE));
out.write("\n");
out.print(ctx.getGUIContext().getLook().endParagraph());
out.write("\n");
}
out.write("\n");
if(((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_CAT_PREVIEW_SELECT__view))
    {
      {
out.write("\n");
out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_CAT_PREVIEW_SELECT, ctx.getPageTitle(ResourceList.PAGE_OBJ_CAT_PREVIEW_SELECT),
                     ResourceList.PAGE_OBJ_CAT_PREVIEW_SELECT, fuzaoRequest));
out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_CAT_PREVIEW_SELECT));
out.write("\n");
out.print(ctx.getGUIContext().getLook().endParagraph());
out.write("\n");
}
}
out.write("\n");
if(((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_CAT_BROWSE_SELECT__view))
    {
      {
out.write("\n");
out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_CAT_BROWSE_SELECT, ctx.getPageTitle(ResourceList.PAGE_OBJ_CAT_BROWSE_SELECT),
                     ResourceList.PAGE_OBJ_CAT_BROWSE_SELECT, fuzaoRequest));
out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_CAT_BROWSE_SELECT));
out.write("\n");
out.print(ctx.getGUIContext().getLook().endParagraph());
out.write("\n");
}
}
out.write("\n");
if(((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_CAT_ITEM_SEL_DYNAMIC__view))
    {
      {
out.write("\n");
out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_CAT_ITEM_SEL_DYNAMIC, ctx.getPageTitle(ResourceList.PAGE_OBJ_CAT_ITEM_SEL_DYNAMIC),
                     ResourceList.PAGE_OBJ_CAT_ITEM_SEL_DYNAMIC, fuzaoRequest));
out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_CAT_ITEM_SEL_DYNAMIC));
out.write("\n");
out.print(ctx.getGUIContext().getLook().endParagraph());
out.write("\n");
}
}
out.write("\n");
if(((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_EXPRESSION_EDITOR__view))
    {
      {
out.write("\n");
out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_EXPRESSION_EDITOR, ctx.getPageTitle(ResourceList.PAGE_OBJ_EXPRESSION_EDITOR),
                     ResourceList.PAGE_OBJ_EXPRESSION_EDITOR, fuzaoRequest));
out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_EXPRESSION_EDITOR));
out.write("\n");
out.print(ctx.getGUIContext().getLook().endParagraph());
out.write("\n");
}
}
out.write("\n");
if(((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_VALIDATION_RULE_EDITOR__view))
    {
      {
out.write("\n");
out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_VALIDATION_RULE_EDITOR, ctx.getPageTitle(ResourceList.PAGE_OBJ_VALIDATION_RULE_EDITOR),
                     ResourceList.PAGE_OBJ_VALIDATION_RULE_EDITOR, fuzaoRequest));
out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_VALIDATION_RULE_EDITOR));
out.write("\n");
out.print(ctx.getGUIContext().getLook().endParagraph());
out.write("\n");
}
}
out.write("\n");
// Back table goes last in the body, after all permitted sections.
out.print(link.displayBackTable(ctx));
out.write("\n\n\n\n");


out.write("\n\n\n<!-- start footer -->\n\n");

}

// Ends the body timer for both branches, warning or sections.
ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

out.write("\n\n<script>\n");
out.write("if (null != initialTime)\n");
out.write("{\n");
out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
out.write("}\n");

// Timing failures are printed and swallowed so the footer and closing tags are still written.
try
{
    austinTimer.stop();
    out.println("sPerformance += \"[Server (ms): " + austinTimer.getDiff() + "]\";");
    // Records this page's server time under its page id.
    AustinPerformance.update(subMenu, austinTimer.getDiff());
}
catch (Throwable th)
{
    th.printStackTrace();
}

out.write("\n");
out.write("// alert(sPerformance);\n");
out.write("</script>\n\n");

// Bottom row from the current look, then the closing body and html tags.
out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));
out.write("       \n\n</body>\n</html>\n\n\n\n\n\n\n\n\n\n\n");
out.write("\n\n");




} // end Try
catch (Throwable t)
{
    // Default error output: a script that sends the whole window to the static error page.
    String errorMsg = "<script language=\"JavaScript\">\n" + "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n";
    
    try
    {
        // Errors other than AustinException are logged before the message is chosen.
        boolean bIsAE = (t instanceof AustinException) ? true : false;
        if (!bIsAE)
        {
            Logger.getLogger("jsp.footer").error("Not an AustinException", t);
        }
        String showException = Configuration.getValue("exception_visible", "");
        // Only when exception_visible is exactly "true" and the context isAustin() is the stack
        // trace shown instead of the redirect.
        if ("true".equals(showException) && ctx.isAustin())
        {
            CharArrayWriter cw = new CharArrayWriter(1000);
            PrintWriter      pw = new PrintWriter(cw);
            t.printStackTrace(pw);
            String stackTrace = cw.toString();
            errorMsg = UtilBean.showError(ctx, stackTrace);
            pw.close();
            
        }
    }
    catch (Throwable th)
    {}
    finally
    {
            // Printed in finally so an error while preparing the message still emits the redirect
            // script.
            out.println(errorMsg);
    }
}
finally
{
    // Always do cleanup Performance logging and release connections
    try
    {
        // Database cleanup runs first; the perf log is then closed and dumped inside its own
        // transaction, committed on success and rolled back on failure, with cleanup run again
        // afterward in every case.
        ctx.getDBContext().cleanUp();

        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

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
    
    // Pairs with registerJSP above and runs after all database work.
    FuzaoThread.unregisterThread();
}


}

// A forward set on the GUI context during rendering replaces this output with a forward to that
// URL.
if (null != ctx
                     && null != ctx.getGUIContext()
                     && ctx.getGUIContext().isJSPForwardSet()){	
                     	
                     	StringBuffer forwardParamBuffer = new StringBuffer("");

                     	// Get all the  parameters and add these parameters to forwardParamBuffer. format is "?param1=value1&param2=value2&param3=value3"
						java.util.HashMap forwardParamMap = ctx.getGUIContext().getJSPForwardParams();
						// Parameters become a query string with ? before the first and & before
						// each later one; a map holding a=1 and b=2 gives ?a=1&b=2, in the map's
						// iteration order.
						if (null != forwardParamMap && forwardParamMap.size() > 0) {
							Iterator iter = forwardParamMap.entrySet().iterator();
                            int counter = 0;
							while (iter.hasNext()) {
								counter ++;
								Map.Entry entry = (Map.Entry)iter.next();
								String key = (String)entry.getKey();
								String value = (String)entry.getValue();
								if (counter == 1) {
									forwardParamBuffer.append(new StringBuffer().append("?").append(key).append("=").append(value).append("").toString());
								} else {
									forwardParamBuffer.append(new StringBuffer().append("&").append(key).append("=").append(value).append("").toString());
								}
								
							}
						}

						 
                     	// The query string's UTF-8 bytes are reread as ISO8859-1, one char per
                     	// byte, so an é (two UTF-8 bytes) turns into two chars before being
                     	// appended to the URL.
                     	String nextPage = new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL()).append(new String((forwardParamBuffer.toString()).getBytes("UTF-8"),"ISO8859-1")).toString();
                      
                        // Cleared before forwarding so a later page of this session does not
                        // forward again.
                        ctx.getGUIContext().setJSPForwardURL(null);              

                        
// Clearing drops this page's buffered output so only the target page's output is sent; the return
// skips the trailing writes.
out.clear();
pageContext.forward(nextPage + "");

return ;
                }

out.write("\n");
out.write("\n");
out.write("\n\n");
} catch( Throwable t ) {
      // Unexpected errors drop any buffered output and are handed to the page context's exception
      // handling.
      out = _jspx_out;
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Releases any tag handlers left on the stack, then returns the page context to the factory.
      while (!_jspx_iFactory.empty())
        ((Tag) _jspx_iFactory.pop()).release();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
