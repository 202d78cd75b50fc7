/*
 * Renders the categorization map detail page: it shows a map's name, file specification and
 * hierarchy, lists its mapping rules with the categories each rule maps to, and saves the map or
 * deletes a rule when asked through the `doit` parameter. `_jspService` first gets or creates the
 * session context and sends users without a valid login to the login page. It then checks page
 * access and writes the shared header (scripts, the session-timeout warning and breadcrumbs). Next
 * it runs the requested database action and builds the tables, buttons and forms. The edit and
 * new-rule forms post to the rule detail page, and a delete posts back here. Finally it closes the
 * performance log in its own transaction, unregisters the request thread and performs any forward
 * queued on the GUI context.
 */
package cynetra;

import com.ibm.ccd.content.controls.CatalogCtrls;
import com.ibm.ccd.content.controls.SpecsCtrl;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.element.interfaces.INamed;
import com.ibm.ccd.element.interfaces.ISpec;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.SpecTypeEnum;
import common.error.AustinException;
import common.gendb.GenCtgCmcCategmapCategories;
import common.gendb.GenCtgCmcCategmapCategoriesTable;
import common.gendb.GenCtgCmdCategmapDetail;
import common.gendb.GenCtgCmdCategmapDetailTable;
import common.gendb.GenCtgCtmCategorizationMap;
import common.gendb.GenCtgCtmCategorizationMapTable;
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
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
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

public class ctm_detail extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase {
      /**
       * Page identifier passed to every context lookup in this page: URL, page id, title, access
       * check, activity log row, performance keys and the menu used for breadcrumbs.
       */
      static int subMenu = ResourceList.PAGE_OBJ_CTM_DETAIL;
    static final String cvsHeader =
        "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/content/jsp/ctm_detail.jsp#1 $";
    static final String cvsTagName = "$Name$"; // cvs tag matching the above

    /**
     * Command values written into the client script and hidden fields. `rEDIT` and `rINSE` are
     * sent to the rule detail page, and `rDELE` posts back here, where the delete branch handles
     * it.
     */
    static String rEDIT = "edit_cmd";
    static String rDELE = "dele_cmd";
    static String rINSE = "inse_cmd";
      /**
       * Guards the one-time call to `_jspx_init` through the double-checked lock at the top of
       * `_jspService`.
       */
      private static boolean _jspx_inited = false;

  /**
   * One-time initialisation hook. Its body is empty, so the lock below only sets the flag.
   */
  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }

  /**
   * Replaces the five characters that are special in markup with entities, so a value can sit in
   * element text or in a single- or double-quoted attribute. Null becomes the empty string.
   * Example: `O'Neil & Co` becomes `O&#39;Neil &amp; Co`.
   */
  private static String escapeHtml(String s) {
    if (s == null) return "";
    // The initial capacity equals the input length, and the buffer grows as the longer entities
    // are appended.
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

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    // Declared outside the try so the outer catch can clear the buffer and the outer finally can
    // release the page context even when setup fails part-way.
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;


    try {
      // The unsynchronised first test skips the lock on every request after the first, and the
      // second test inside the lock stops two first requests from both running the init.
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
      // Requests a session, an 8192-character buffer and autoflush. The buffer is what lets
      // `out.clear()` discard output before the forwards below, as long as nothing has been
      // flushed yet.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      // Both results are discarded.
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("<!--\n-- Example Corp Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Example Corp.\n-->\n\n");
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

    // prevent caching
    response.setHeader("Pragma", "no-cache");
    // Together with the headers around it, this makes the browser refetch the page each time, so
    // it always shows the current database state.
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
      ((javax.servlet.http.HttpServletResponse) response).setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");
      AustinContext ctx = null;
    // Locking the session stops two concurrent requests in one session from each creating a
    // context, where one would then overwrite the other.
    synchronized (session) {
      ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
      if (ctx == null){
        try {
          ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
        } catch (ClassNotFoundException exc) {
          // `java.lang.InstantiationException` is not caught before the outermost handler, which
          // passes it to `handlePageException`.
          throw new InstantiationException(exc.getMessage());
        } catch (Exception exc) {
          throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
        }
        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
      }
    }
      out.write("\n");
      // Every parameter below is read through this wrapper, not through the raw request.
      FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
      // check if no context set (e.g. trigo_login) then init from request
      final String sTrigoLogin = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);
      // A `trigo_login` value lets a request carry its own login, so the context is initialised
      // from the request's parameters before the validity test.
      if (null != sTrigoLogin)
      {
          ctx.initializeContextFromRequest(fuzaoRequest);
      }
      // if the user doesn't have a valid login, redirect them to the login page.
      // remember the current page for secure invoker or trigo_login requests.
      if (!ctx.getSecurityContext().isValid())
      {
          // Stays null for ordinary pages, so any forward URL left over from an earlier request is
          // cleared. For the secure invoker page or a `trigo_login` request it is set to this full
          // request, so the user can return here after logging in.
          String sPage = null;
          if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != sTrigoLogin)
              sPage = fuzaoRequest.getRequestURI() + "?" + fuzaoRequest.getQueryString();
          ctx.getGUIContext().setJSPForwardURL(sPage);
          out.write("\n");
          // Output written so far is discarded so the login page renders alone. The return happens
          // before the inner try, so none of the cleanup in its finally runs.
          out.clear();
          pageContext.forward("" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
          return;
      }
      try {
      // Paired with `unregisterThread` in the cleanup finally, which runs for every request that
      // gets past the login check.
      FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

      // The log is reset, and then the whole-page section starts. The header and body sections
      // nest inside it, and it is ended in the cleanup finally before being dumped.
      ctx.getPerfLog().reset();
      ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

      // check security
      boolean bNoAccess = ((subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE
                          || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT
                          || ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")))
                          || subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                          || subMenu == ResourceList.PAGE_OBJ_RENDERER
                          || subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                         || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT ? false : true);

      // True only when the page is flagged for `isAustin` users and the current user is not one of
      // them.
      boolean bAustinOnly = (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());
      // allow all help pages
      if ((bNoAccess || bAustinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
      {
          ctx.setValid(false);
      }
      ctx.getGUIContext().setCurrentSubMenu(subMenu);

      // Captured here for the activity log below, where an `isAustin` user is logged against the
      // company currently selected.
      int currCompanyId = ctx.getCompanyId();

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("<!-- \n-- Example Corp Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n");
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
      out.write("\n\n<!-- i18n_begin by pmorgan, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by pmorgan, 2004-07-19 -->\n\n");
      out.write("\n");
      out.write("\n");

	String gb18030 ="";
		// When the configuration switch is on, a style attribute naming a font is added to the
		// tooltip cell built by the `show` script.
		if(Configuration.getValue( "GB18030_enabled", "off").equals("on") )
	{
		gb18030 ="style=\"font-family:宋体-18030\"";
	}

      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      // `show(obj)` places the selected option's text in a popup. It shows the popup once at the
      // origin to measure `scrollWidth`, hides it, and then shows it at the event offset with the
      // measured width.
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by rtaylor, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      out.print( gb18030 );
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
/* SET PERFORMANCE TIMER */
final AustinTimer timer = new AustinTimer();


	// Splits the `locale` parameter on underscores into language, country and variant, and ignores
	// any further tokens. `StringTokenizer` skips empty tokens, so `en_US` gives ("en","US","")
	// and `en__X` gives ("en","X",""). An empty value gives an all-empty locale.
	if ( null != fuzaoRequest.getParameter("locale"))
	{
		String	l = fuzaoRequest.getParameter("locale");
		String	language = "";
		String	country = "";
		String	variant = "";
		StringTokenizer st = new StringTokenizer(l, "_");
		if ( st.hasMoreTokens() )
		{
			language = st.nextToken();

			if ( st.hasMoreTokens() )
			{
				country = st.nextToken();
				
				if ( st.hasMoreTokens() )
					variant = st.nextToken();
			}		
		}
	
		// The locale is set before the html tag is written, so a `locale` parameter on this
		// request already decides the text direction below.
		ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
	}


    // Bit 1 of the log flag turns on activity logging: one row per page view, with user, company,
    // page and current time.
    if ((ctx.getSecurityContext().getLogFlag() & 1) == 1)
    {
        int userId = ctx.getSecurityContext().getUserId();
        int userCompanyId;
        if (ctx.isAustin())
            userCompanyId = currCompanyId;
        else
            userCompanyId = ctx.getSecurityContext().getCompanyId();
        GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, userCompanyId, subMenu, new Date()));
    }

    // Records the current page in the local context before any content that might depend on it.
    ctx.getLocalContext().setPage(subMenu);

    // Header timing section, ended once the hidden page fields have been written.
    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

    // set current look from request parameter if passed in
    if (null != fuzaoRequest.getParameter("display_look"))
        ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));

      out.write("\n\n<html ");
      // Adds right-to-left direction for bidirectional locales.
      out.print( LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale() )? " dir=\"RTL\" ": "" );
      out.write(">\n<head>\n<title>");
      out.print(Tools.displayTitle(ctx, subMenu));
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");

	// include charset
      out.print(Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print(UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");

      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n");
      out.write("\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");

      out.write("\n\n");
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print(UtilBean.getAppFont(ctx));
      out.write("\n\n");

// Timeout in seconds, 1800 by default. The warning fires one sixth of it before expiry, using
// integer division. Example: 1800 gives 300, so the scripts wait (1800-300)*1000 = 1500000 ms and
// the message says 300/60 = 5 minutes. With 100 the wait is 84000 ms and the message says 0
// minutes.
int forceSessionLoss = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
// Only copied, never read again.
int sessionTimeout = forceSessionLoss;
// warn this long before the session expires
int subtractTimeout = (sessionTimeout / 6);

      // `resetTrigoSessionIE4` compares the time since the last post with the threshold. When it
      // has passed, it asks the user and submits a hidden form to `/blank.jsp` to renew the
      // session, then waits a full threshold again. Otherwise it reschedules itself for the time
      // that remains.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((sessionTimeout - subtractTimeout)*1000);
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,
		new Object[] {(subtractTimeout/60)+""}));
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((sessionTimeout - subtractTimeout)*1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((sessionTimeout - subtractTimeout)*1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((sessionTimeout - subtractTimeout)*1000);
      // The popup variant opens a small centred window and writes into it a form plus a confirm
      // script that submits the form and reschedules the check on the opener. The window is closed
      // right after it is written.
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,
		new Object[] {(subtractTimeout/60)+""}));
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((sessionTimeout - subtractTimeout)*1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((sessionTimeout - subtractTimeout)*1000);
      // The `IE4` test picks the variant. The hidden iframe and form targeted by the first variant
      // are written only in that branch.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((sessionTimeout - subtractTimeout)*1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((sessionTimeout - subtractTimeout)*1000);
      out.write(");\n    }\n</script>\n");
      out.write("\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n");
      out.write("\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n");
      out.write("<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// Builds the breadcrumb trail by walking from this page's menu up through `getParentMenu`. Each
// ancestor cell and a separator are put in front of what was built so far. For a chain A > B >
// current C, the first pass gives "B | C" and the second "A | B | C". Only ancestors are links,
// and they open their main page in `rightframe`.
StringBuffer sbPath = new StringBuffer();
StringBuffer sbCrumbs = new StringBuffer();
TopMenu2 parent = ctx.getMenu(subMenu);
// The color scheme of this page's own menu supplies the separator image for every crumb.
IColorScheme scheme = ctx.getGUIContext().getColorScheme(parent.getColorSchemeName());

//{ SHOW BREADCRUMBS
sbPath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

sbCrumbs.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
sbCrumbs.append("<b><font color='#111111'>");
sbCrumbs.append(parent.getMainPageName(ctx));
sbCrumbs.append("</font></b></td>");
while (parent.getParentMenu() != null) {
    // for top I want tab title.  for lower tabs, I want page title
    parent = parent.getParentMenu();
    // The topmost ancestor shows its tab name, and lower ancestors show their main page name.
    String name = (null == parent.getParentMenu()) ? parent.getName() : parent.getMainPageName(ctx);
    // The new buffer takes the ancestor cell first, then the old trail, so ancestors always
    // precede their descendants.
    StringBuffer tempBuff = sbCrumbs;
    sbCrumbs = new StringBuffer();

    sbCrumbs.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
    sbCrumbs.append(ctx.getPageURL(parent.getMainPageId()));
    sbCrumbs.append("'><b><font color='#111111'>");
    sbCrumbs.append(name);
    sbCrumbs.append("</font></b></a></td>");

    sbCrumbs.append("<td valign='middle'>" + scheme.getSeparatorImgTag(ctx) + "</td>");
    sbCrumbs.append(tempBuff);

}

sbPath.append(sbCrumbs);
sbPath.append("</tr></table>");


/* END SHOW BREADCRUMBS } */


      out.write("\n");
      // Content wrapper. Its width follows the body width through a CSS expression.
      out.write("\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n");
      out.write("<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 // Pages flagged for adding get a link in the left frame's last-visited module, found through
 // `top.frames[0].frames[0].frames[0]`, with a null check at each step.
 if (ctx.getPageAddFlag(subMenu)) { 

        // This Java local is only passed to `addLink` below. The script global of the same name
        // keeps its empty value.
        String page_bookmark_mylinks_extra = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
            "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
            ctx.getPageTitle(subMenu) + "</td></a>";
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      out.print(StringUtils.escapeForJS(page_bookmark_mylinks_extra));
      out.write("');\n           }\n        }\n    }\n");
 } 
      // Writes the breadcrumbs into the parent page's `path_of_active_page` element. The trail
      // markup uses single quotes for its attributes, which keeps it valid inside this
      // double-quoted script string.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(sbPath.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");



      // Page number and page id as hidden inputs, written outside any form.
      out.println("<input type=hidden name=pageId value='" + subMenu +
                  "'>");
      out.println("<input type=hidden name=pageStr value='" +
                  ctx.getPageId(subMenu) + "'>");

      ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

      // Body timing section, ended after the body whichever branch runs.
      ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

/* NOW WE ACTUALLY DO CHECKING TO SEE IF USER HAS PRIVLIEGES FOR THIS PAGE */
if (!ctx.isValid()) {
  // Access denied: only a warning paragraph replaces the page body.
  out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
  out.println("You do not have privilege to access this page."+"<br>");
  out.println(ctx.getGUIContext().getLook().endParagraph());
  // Resets the flag on the session-wide context so the denial does not carry over to the next page
  // in the session.
  ctx.setValid(true);
}
else {
/* NOW INCLUDE SOME JAVASCRIPS SCRIPTS TO EXECUTE ON PAGE */

      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      // Localised messages are escaped for script strings because they sit inside double-quoted
      // literals.
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
      out.write("\n\n\n");
/* START EDIT COMMAND DEFINITION */

String doit = StringUtils.checkString(fuzaoRequest.getParameter("doit"), "");
// -1 marks a missing id. A missing `ctm_id` on `submit_ctm` means a new map is created.
int nCtmId = StringUtils.checkInt(fuzaoRequest.getParameter("ctm_id"), -1);
int nCmdId = StringUtils.checkInt(fuzaoRequest.getParameter("cmd_id"), -1);
int nFileSpecId = StringUtils.checkInt(fuzaoRequest.getParameter("file_spec_id"), -1);
int nCatTreeId = StringUtils.checkInt(fuzaoRequest.getParameter("cat_tree_id"), -1);

// Comma-separated file attribute ids from the form. They are stored with `|` separators, so
// `12,15` becomes `12|15`.
String sFileAttributes = StringUtils.checkString(fuzaoRequest.getParameter("file_attribute"), "");
String sCtmName = StringUtils.checkString(fuzaoRequest.getParameter("ctm_map_name"), "");


// Saves the map in one transaction. A new map takes the next sequence id, and an existing map's
// row is deleted and reinserted under the same id, so an update is a delete plus insert. On
// success `doit` becomes `edit_ctm` and the saved map is shown with its buttons. On any exception
// the change is rolled back and `doit` stays `submit_ctm`, so the page renders read-only without
// action buttons.
if ("submit_ctm".equals(doit)) {
  ctx.getDBContext().useTransaction();
  try {
      if (nCtmId == -1) {
	nCtmId = GenCtgCtmCategorizationMapTable.getSequence(ctx);
      }
    else {
	GenCtgCtmCategorizationMapTable.delByCategoryMapId(ctx, ctx.getCompanyId(), nCtmId);
    }

    GenCtgCtmCategorizationMap ctm = new GenCtgCtmCategorizationMap(ctx.getCompanyId(), nCtmId, sCtmName,
        nFileSpecId, nCatTreeId, sFileAttributes.replace(',', '|'), 1);
    GenCtgCtmCategorizationMapTable.insertAll(ctx, ctm);
    ctx.getDBContext().commit();

    out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.CATEGORY_INFO_CAT_MAP_SUCCESS_ADD_UPDATE).toString()));

    doit = "edit_ctm"; // change to view mode
  }
  catch (Exception aex) {
    ctx.getDBContext().rollback();
    out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATEGORY_INFO_INSERT_UPDATE_FOR_CATEGORY_MAP_FAIL, new Object[] {sCtmName}).toString(), aex));
  }
}

// Deletes the selected rule. Its category links are removed before the rule row, inside one
// transaction. Only `AustinException` is caught here, and it rolls back and shows an error. On
// success the page returns to the map's edit view.
if (rDELE.equals(doit) && nCmdId != -1) {  
  ctx.getDBContext().useTransaction();
  try {
    GenCtgCmcCategmapCategoriesTable.delByDetailId(ctx, ctx.getCompanyId(), nCmdId);
    GenCtgCmdCategmapDetailTable.delByDetailId(ctx, ctx.getCompanyId(), nCmdId);
    ctx.getDBContext().commit();
    doit = "edit_ctm"; // change to view mode of ctm
  }
  catch (AustinException aex) {
    ctx.getDBContext().rollback();
    out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATALOG_ERROR_COULD_NOT_DEL_CATEGORIZATION_DETAIL).toString(), aex));
  }
}

// The back button comes from the incoming back link. `addBackLink` points to this page in
// `edit_ctm` mode with the current map and rule ids, and it is handed to the rule detail page so
// that page's back button returns here.
BackLink backLink = new BackLink(fuzaoRequest);
ButtonList buttonList = new ButtonList();
buttonList.addButton(ctx, backLink);
BackLink addBackLink = backLink.addNewLink(
        Tools.getURL(ctx, subMenu),
         ctx.getMessage(ResourceList.CATEGORY_INFO_CATEGORY_MAP_DETAIL).toString(),
            "<input type=hidden name=doit value=edit_ctm><input type=hidden name=ctm_id value=" + nCtmId + ">" +
            "<input type=hidden name=cmd_id value=" + nCmdId + ">");


// Edit mode (`edit_ctm` or `inse_ctm`) adds the rule buttons. Insert mode (`inse_ctm` only) turns
// the map fields into inputs and hides the rule list.
boolean bEdit = ("edit_ctm".equals(doit) || "inse_ctm".equals(doit));
boolean inse = "inse_ctm".equals(doit);

      // Posts back to this page. It holds the map table, the rule radio buttons and the hidden
      // state fields that the scripts below fill before submitting.
      out.println("<form method=post name=cmd_sel_form action='" + Tools.getURL(ctx, subMenu) + "'>");

GenCtgCtmCategorizationMap ctm;
// Outside insert mode the stored map is loaded, and its values replace the request values. The
// display, the hidden fields and the new-rule form therefore reflect the database, and a null file
// attribute becomes the empty string.
if (!"inse_ctm".equals(doit)) {
  ctm = GenCtgCtmCategorizationMapTable.getByCategoryMapId(ctx, ctx.getCompanyId(), nCtmId);

  nCatTreeId = ctm.getCattreeId();
  nFileSpecId = ctm.getFilespecId();
  sFileAttributes = StringUtils.checkString(ctm.getDeffileAttr(), "");
  sCtmName = ctm.getCategmapName();
}


TableBean tb = new TableBean(fuzaoRequest, ctx, subMenu, ctx.getMessage(ResourceList.CATEGORY_INFO_CATEGORIZATION_MAP).toString(), 2, null, null, "");

// categorization map name
String[] vals = new String[2];
vals[0] = "Map Name";
// Insert mode shows a text input that `update_ctm` checks for a non-empty value. Otherwise the
// escaped name is shown as text.
vals[1] = (inse)? "<input type='text' name='ctm_map_name' size=40 value='" + escapeHtml(sCtmName) + "'>" : escapeHtml(sCtmName);
tb.addRow(vals);

// file specification
vals[0] = "File Specification";
// Insert mode shows a file specification picker preselected with the current id. Otherwise only
// the specification name is shown.
vals[1] = (inse)? (new SpecsCtrl(ctx, "file_spec_id", nFileSpecId + "", SpecTypeEnum.FILE_SPEC_ENUM, false)). toString() 
  : ctx.getCatalogMgr().getSpecNameById(nFileSpecId);
tb.addRow(vals);

// hierarchy
vals[0] = "Hierarchy";
// Hierarchy picker or name, following the same insert-mode rule as the file specification.
vals[1] = (inse)? (CatalogCtrls.newDropDownCategoryTrees(ctx, "cat_tree_id", nCatTreeId)).toString() :
  ctx.getCatalogMgr().getCategoryTreeNameById(nCatTreeId);
tb.addRow(vals);

String[] vals1 = new String[1];
if (inse) {
  // The commit button runs `update_ctm`, which rejects an empty name and submits the form with
  // `doit=submit_ctm`.
  vals1[0] = "<center>" + UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "onclick='update_ctm(); return false'", true, null) + "</center>";
  tb.addRow(vals1, new String[] {"colspan=2"});
}
out.println(tb.displayTable()+"<br><br>");


// Fetched in every mode because the button section below needs the rule count even when the rule
// list is hidden.
GenCtgCmdCategmapDetail[] cmdRows = GenCtgCmdCategmapDetailTable.getByMapId(ctx, ctx.getCompanyId(), nCtmId);

if (!inse) {

if (cmdRows.length < 1)
  out.println("No mapping rules found."+"<br><br>");
else {
  int idx;

  if (sFileAttributes != "") {
    // Rule layout without a file attribute column: selector, regular expression flag, expression
    // and mapped categories.
    String cols[] = new String[4];
    idx = 0;
cols[idx++] = "";
cols[idx++] = "Regular Expression";
cols[idx++] = "Expression";
cols[idx++] = "Categories Mapped To";

      tb = new TableBean(fuzaoRequest, ctx, subMenu, ctx.getMessage(ResourceList.CATEGORY_INFO_MAPPING_DETAILS).toString(), cols.length, cols, null, "");

    for (int i=0; i<cmdRows.length; i++) {

      idx = 0;
// The radio value is the rule's detail id, which `submit_action_form` reads to choose the rule to
// edit or delete.
cols[idx++] = "<input type=radio name=radio_cmd_id value='" + cmdRows[i].getDetailId() + "'>";

cols[idx++] = cmdRows[i].getIsregexp();
cols[idx++] = cmdRows[i].getExpression();

      // Category links of this rule. Each category id is resolved to its name in the map's
      // hierarchy, and a rule without links shows the "none selected" text.
      GenCtgCmcCategmapCategories[] cmcRows = GenCtgCmcCategmapCategoriesTable.getByDetailId(ctx, ctx.getCompanyId(), cmdRows[i].getDetailId());

      if (cmcRows.length >= 1) {
        TableBean tbCodes = new TableBean(null, ctx, subMenu, "", 1, null, null);
	tbCodes.setType(1);

        ICategoryTree cats = ctx.getCatalogMgr().getCategoryTreeById(nCatTreeId);
        for (int j=0; j<cmcRows.length; j++) {
          int nCategoryId = cmcRows[j].getCategoryId();

	  tbCodes.addRow(new String[] {((INamed)(cats.getCategory(nCategoryId))).getName()});
        }

        cols[idx++] = tbCodes.displayTable();
      }
      else {
        cols[idx++] = ctx.getMessage(ResourceList.SELECTBEANS_INFO_NONE_SELECTED).toString();
      }

      tb.addRow(cols);
    }

    out.println(tb.displayTable());
  }
  else {

    // Rule layout that adds a file attribute column, placed after the selector.
    String cols[] = new String[5];
    idx = 0;
cols[idx++] = "";
cols[idx++] = ctx.getMessage(ResourceList.CATEGORY_INFO_FILE_ATTRIBUTE).toString();
cols[idx++] = ctx.getMessage(ResourceList.CATEGORY_INFO_REGEXP).toString();
cols[idx++] = ctx.getMessage(ResourceList.CATEGORY_INFO_KEY_WORDS).toString();
cols[idx++] = ctx.getMessage(ResourceList.CATEGORY_INFO_CATEGORIES_MAPPED_TO).toString();

      tb = new TableBean(fuzaoRequest, ctx, subMenu, ctx.getMessage(ResourceList.CATEGORY_INFO_MAPPING_DETAILS).toString(), cols.length, cols, null, "");

    for (int i=0; i<cmdRows.length; i++) {

      idx = 0;
cols[idx++] = "<input type=radio name=radio_cmd_id value='" + cmdRows[i].getDetailId() + "'>";

      // A rule's file attributes are `|`-separated node ids. Each one is parsed and resolved to
      // its node name in the map's file specification. Example: `12|15` gives two rows. A
      // non-numeric token throws `NumberFormatException`, which reaches the page's error handler.
      StringTokenizer st1 = new StringTokenizer(cmdRows[i].getFileAttr(), "|");
      if (st1.hasMoreTokens()) {
        TableBean tbFileNodes = new TableBean(null, ctx, subMenu, "", 1, null, null);
	tbFileNodes.setType(1);

        ISpec codes = ctx.getCatalogMgr().getSpecById(nFileSpecId);
        while(st1.hasMoreTokens()) {
          int nNodeId = Integer.parseInt(st1.nextToken());
	  tbFileNodes.addRow(new String[] {((INamed)(codes.getINode(nNodeId))).getName()});
        }

        cols[idx++] = tbFileNodes.displayTable();
      }
      else {
           // An empty attribute string shows the general "none selected" text.
           cols[idx++] = ctx.getMessage(ResourceList.GENERAL_INFO_NONE_SELECTED).toString();
      }

cols[idx++] = cmdRows[i].getIsregexp();
cols[idx++] = cmdRows[i].getExpression();

      GenCtgCmcCategmapCategories[] cmcRows = GenCtgCmcCategmapCategoriesTable.getByDetailId(ctx, ctx.getCompanyId(), cmdRows[i].getDetailId());

      if (cmcRows.length >= 1) {
        TableBean tbCodes = new TableBean(null, ctx, subMenu, "", 1, null, null);
	tbCodes.setType(1);

        ICategoryTree cats = ctx.getCatalogMgr().getCategoryTreeById(nCatTreeId);
        for (int j=0; j<cmcRows.length; j++) {
          int nCategoryId = cmcRows[j].getCategoryId();

	  tbCodes.addRow(new String[] {((INamed)(cats.getCategory(nCategoryId))).getName()});
        }

        cols[idx++] = tbCodes.displayTable();
      }
      else {
        cols[idx++] = ctx.getMessage(ResourceList.SELECTBEANS_INFO_NONE_SELECTED).toString();
      }

      tb.addRow(cols);
    }

    out.println(tb.displayTable()+"<br><br>");
  }
}

/* ACTION BUTTONS */
if (bEdit) {
  /* DISPLAY ADD BUTTON BY DEFAULT */
  buttonList.addButton(UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_NEW_BUTTON_LONG), ctx.getMessage(ResourceList.CATEGORY_INFO_CREATE_NEW_RULE).toString(), "add_new_rule", true,ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_NEW).toString() ));

  // only display edit & delete buttons when we have rows
  if (cmdRows.length > 0) {
    // Edit and delete both go through `submit_action_form`, which requires a selected rule radio
    // before submitting.
    buttonList.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON_LONG), ctx.getMessage(ResourceList.CATEGORY_INFO_EDIT_SELECTED_RULE).toString(), "onClick='submit_action_form(\"" + rEDIT + "\"); return false'", true, ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_EDIT).toString() ));

    buttonList.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG), ctx.getMessage(ResourceList.CATEGORY_INFO_DELETE_SELECTED_RULE).toString(), "onClick='submit_action_form(\"" + rDELE + "\"); return false'", true, ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_DELETE).toString() ));
  }
}
      // `doit` and `cmd_id` start empty and are set by the scripts before submit. The id fields
      // carry the current map state so that a resubmission, such as `submit_ctm`, sends it back.
      out.write("\n\n<input type=hidden name=doit>\n<input type=hidden name=cmd_id>\n<input type=hidden name=ctm_id value='");
      out.print(nCtmId);
      out.write("'>\n<input type=hidden name=cat_tree_id value='");
      out.print(nCatTreeId);
      out.write("'>\n<input type=hidden name=file_spec_id value='");
      out.print(nFileSpecId);
      out.write("'>\n<input type=hidden name=file_attribute value='");
      // The attribute list is escaped because it sits in a single-quoted attribute.
      out.print(escapeHtml(sFileAttributes));
      out.write("'>\n");
      out.print(backLink.getIntoForm());
      out.write("\n</form>\n");
      // The buttons are written after the form closes. They act through script calls, and the New
      // button submits the form named `add_new_rule` below.
      out.print(buttonList);
      out.write("\n");

}

      // The new-rule form sends the rule detail page `doit=inse_cmd` plus the map, hierarchy,
      // specification and attribute values, with a back link that returns here in edit mode.
      out.write("\n\n<p>\n\n<form method=\"post\" name=add_new_rule action=\"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTM_RULE_DETAIL));
      out.write("\" onsubmit='return true'>\n<input type=hidden name=doit value='");
      out.print(rINSE);
      out.write("'>\n<input type=hidden name=ctm_id value='");
      out.print(nCtmId);
      out.write("'>\n<input type=hidden name=cat_tree_id value='");
      out.print(nCatTreeId);
      out.write("'>\n<input type=hidden name=file_spec_id value='");
      out.print(nFileSpecId);
      out.write("'>\n<input type=hidden name=file_attribute value='");
      out.print(escapeHtml(sFileAttributes));
      out.write("'>\n");
      out.print(addBackLink.getIntoForm());
      // `submit_action_form` stops with an error when no rule is selected. `update_ctm` validates
      // the name and submits as `submit_ctm`. `do_submit` sends an edit to the rule detail page
      // with the edit-mode back link, and sends a delete back to this page only after the user
      // confirms.
      out.write("\n</form>\n\n<script language=\"JavaScript\">\n// checkbox related stuff\nfunction submit_action_form(type)\n{\n    var f = document.cmd_sel_form;\n    var sel_radio = get_selected_radio(f.radio_cmd_id);\n    if (sel_radio == null)\n    {\n        showError('You must select a categorization mapping detail.');\n        return;\n    }\n    do_submit(type, sel_radio.value);\n}\n\nfunction update_ctm()\n{\n    var f = document.cmd_sel_form;\n    f.doit.value='submit_ctm';\n    f.sBackLink.value = '");
      out.print(backLink.getCurrent());
      out.write("';\n    if (f.ctm_map_name.value == \"\")\n    {\n        showError(\"");
      out.print(ctx.getMessage(ResourceList.CATEGORY_ERROR_MUST_ENTER_NAME_FOR_CATEGORY_MAPPING).toString());
      out.write("\");\n        return;\n    }\n    f.submit();\n}\n\nfunction do_submit(type, cmd_id)\n{\n    var f = document.cmd_sel_form;\n    f.cmd_id.value = cmd_id;\n\n    if (type == '");
      out.print(rEDIT);
      out.write("')\n    {\n        f.doit.value ='");
      out.print(rEDIT);
      out.write("';\n        f.sBackLink.value = '");
      out.print(addBackLink.getCurrent());
      out.write("';\n        f.action = '");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTM_RULE_DETAIL));
      out.write("';\n    }\n    else if (type == '");
      out.print(rDELE);
      out.write("')\n    {\n        f.doit.value ='");
      out.print(rDELE);
      out.write("';\n        f.action = '");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTM_DETAIL));
      out.write("';\n        f.sBackLink.value = '");
      out.print(backLink.getCurrent());
      out.write("';\n        if (!confirm(\"");
      out.print(ctx.getMessage(ResourceList.CATEGORY_INFO_SURE_WANT_TO_DELETE_SELECTED_RULE).toString());
      out.write("\"))\n            return;\n    }\n    else\n    {\n        alert (\"invalid type: \" + type);\n        return;\n    }\n    f.submit();\n}\n\n</script>\n\n");
      // Output from the table helper for this page, written at the end of the body.
      out.print(TableBean.displayForm(ctx, fuzaoRequest, subMenu));
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
  }
      // Runs after either body branch, closing the body timing section.
      ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      // Client time is measured from `initialTime`, which the header sets. The server time from
      // the timer is appended in the script that follows.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
  // Timing failures are only printed, so recording the time never breaks the page.
  try {
    // get the server time
    timer.stop();
    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
    // record the server time for this page
    AustinPerformance.update(subMenu, timer.getDiff());
  }
  catch (Throwable thmp) {
    thmp.printStackTrace();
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
    catch (Throwable t) {
      // The default error output is a script that sends the top window to the static error page.
      // It is replaced by a stack trace only when `exception_visible` is `true` and the user is an
      // `isAustin` user.
      String errorMsg = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                        "</script>\n";
      try {

        // `AustinException`s are not logged here, and every other throwable is logged with its
        // stack trace.
        if (!(t instanceof AustinException))
          Logger.getLogger("jsp.footer").error( "Not an AustinException", t );
          if ("true".equals(Configuration.getValue( "exception_visible", "")) && ctx.isAustin()){
            CharArrayWriter cw = new CharArrayWriter(1000);
            PrintWriter pw = new PrintWriter(cw);
            t.printStackTrace(pw);
            errorMsg = UtilBean.showError(ctx, cw.toString());
            pw.close();
          }
      }
      catch(Throwable thm) {
      } // end innner try

      finally {
        // Whatever message was chosen is printed, even if building the detailed one failed.
        out.println(errorMsg);
      } // end finally


    }
    finally {
      //= cleanup start ========================================================
      try {
        // Releases the page's database state first, then ends the page timing section and writes
        // the performance log in a fresh transaction. A failure rolls that write back and is
        // logged, and the connection is cleaned up again either way.
        ctx.getDBContext().cleanUp();
      	ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
      	ctx.getDBContext().useTransaction();
      ctx.getPerfLog().dump();
      ctx.getDBContext().commit();

      }
      catch (Throwable tdb) {
            ctx.getDBContext().rollback();
            tdb.printStackTrace();
            Logger.getLogger("jsp.footer").error( "Performance: rollback", tdb );
      }
      finally {
        ctx.getDBContext().cleanUp();
      }
      // unregister the page thread for every request
    	FuzaoThread.unregisterThread();
      //= cleanup end ==========================================================
    }  // end outer try/catch/finally block

    // forward if needed
    if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
    {
        StringBuffer sb = new StringBuffer("");
        java.util.HashMap params = ctx.getGUIContext().getJSPForwardParams();
        if (null != params && params.size() > 0)
        {
            int i = 0;
            java.util.Iterator iterParams = params.entrySet().iterator();
            while (iterParams.hasNext())
            {
                java.util.Map.Entry entry = (java.util.Map.Entry) iterParams.next();
                String sKey = (String) entry.getKey();
                String sValue = (String) entry.getValue();
                if (i == 0)
                    sb.append("?" + sKey + "=" + sValue + "");
                else
                    sb.append("&" + sKey + "=" + sValue + "");
                i++;
            }
        }

        // here we re-encode this
        String encodedValue = new String(sb.toString().getBytes("UTF-8"), "ISO8859-1");
        String sForward = "" + ctx.getGUIContext().getJSPForwardURL() + encodedValue + "";
        // The queued URL is cleared before forwarding so it does not fire again on a later request
        // in the session.
        ctx.getGUIContext().setJSPForwardURL(null);
        // Discards this page's output so only the target page renders.
        out.clear();
        pageContext.forward(sForward);
        return;
    }

      out.write("\n");
      out.write("\n");
      out.write("\n");

    } catch (Throwable t) {
        // Any throwable that escapes page setup or the forward clears the buffered output and goes
        // to the container's page-exception handling. The page context is always released
        // afterwards.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
