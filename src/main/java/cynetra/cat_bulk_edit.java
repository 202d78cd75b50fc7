/*
 * Serves a page for bulk editing, cloning and adding catalog items. It restores the session's
 * AustinContext and forwards users without a valid security context to login. It checks page
 * access, then writes the header with session-timeout and breadcrumb scripts. The doit parameter
 * picks the mode: values ending in "submit" build an item list and pass it to
 * ItemAction.submit_bulk, and the page then renders the matching ItemSetView bulk view. Catalog
 * and category tree come from session beans that request parameters may replace. Every request
 * ends by committing the performance log and cleaning up the DB context, then following any
 * forward URL left on the GUI context.
 */
package cynetra;

import com.ibm.ccd.content.common.ItemDataSource;
import com.ibm.ccd.content.common.ItemSet;
import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICategory;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.content.interfaces.IItem;
import com.ibm.ccd.content.view.ItemAction;
import com.ibm.ccd.content.view.ItemSetView;
import com.ibm.ccd.element.interfaces.ITrigoObjectSet;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.CatalogBean;
import common.austinBeans.CategoryTreeBean;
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
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.SessionBeanBasket;
import common.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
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
 * Servlet page class whose request work all happens in _jspService, with getCategoryIdFromBackLink
 * as its only helper; the static fields are the only state shared between requests, and all
 * per-request data lives in locals.
 */
public class  cat_bulk_edit extends HttpJspBase {

    /**
     * Page identifier passed to every context lookup for URL, page id, menu, privileges, activity
     * log and performance stats; it is static and not final, so all instances share one value.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CAT_BULK_EDIT;
    /**
     * Upper bound on bulk-add rows, enforced twice: the add form is shown only for 1 to 100 rows
     * inclusive, and a submitted last checkbox row above 100 throws.
     */
    private static final int MAX_ITEMS_TO_ADD = 100;
     static     final    String    cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/content/jsp/cat_bulk_edit.jsp#1 $";
     static     final    String    cvsTagName = "$Name$";
 
    


    /**
     * Recovers the selected category id from the sBackLink parameter by finding the hidden input
     * markup this page writes into hiddenbuf and reading the text between "value=" and the next
     * ">". For a back link containing "<input type=hidden name=selected_category value=42>" the
     * text "42" goes to Checks.checkCategoryId. With no sBackLink or no match, the default
     * category id is returned unchanged.
     */
    public int getCategoryIdFromBackLink(HttpServletRequest request)
    {
        int nCategoryId = Checks.CATEGORY_ID_DEFAULT_VALUE;
        String sBase = "<input type=hidden name=selected_category value=";
        String sBackLink = request.getParameter("sBackLink");
        if (sBackLink != null)
        {
            int nPos = sBackLink.indexOf(sBase);
            if (nPos != -1)
            {
                // Searching from nPos makes the closing ">" the one that ends the matched input,
                // not an earlier tag in the link.
                int nPos2 = sBackLink.indexOf(">", nPos);
                nCategoryId = Checks.checkCategoryId(sBackLink.substring(nPos + sBase.length(), nPos2));
            }
        }
        return nCategoryId;
    }

    /**
     * Static, so it is shared by all instances; it guards the single _jspx_init call in
     * _jspService, where the second check inside the lock keeps concurrent first requests on one
     * instance from running it twice.
     */
    private     static boolean    pageInited = false;
    public  final    void    _jspx_init()
              throws    JspException
     {

    }

    /**
     * Handles one request: it sets up the page context and writer, then runs the page inside
     * nested try blocks. Page errors are rendered as a redirect script, and DB and performance
     * cleanup run whatever happens.
     */
    public  void     _jspService(HttpServletRequest request, HttpServletResponse response)
              throws   java.io.IOException, ServletException{
        JspFactory _jspFactory = null;
        PageContext  pageContext = null;
        HttpSession session = null;
        JspWriter  out = null;

      // Tag handlers placed on this stack are released in the outermost finally block.
      Stack _jspx_resourceInjectionStack = new Stack();

      try{
        if (!pageInited) {
            synchronized(this) {
                if (!pageInited) {
                    _jspx_init();
                    pageInited = true;
                }
            }
        }

          _jspFactory = JspFactory.getDefaultFactory();
          response.setContentType("text/html;charset=ISO-8859-1");
          // Page context with session support, an 8192-character buffer and autoflush; each
          // out.clear() before a forward only works while the page output still sits unflushed in
          // this buffer.
          pageContext = _jspFactory.getPageContext(this, request, response, "", true, 8192, true);
          pageContext.getServletContext();
          pageContext.getServletConfig();
          session = pageContext.getSession();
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
                out.write("\n\n");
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
//   Meta - that disables page caching
      
      	response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "-1");
       	response.setHeader("Cache-Control", "no-cache");

      
                out.write("\n\n");
                out.write("\n\n");
          // Replaces the ISO-8859-1 content type set above with one naming the configured charset,
          // the same value later written into the head's meta tag.
          response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      
                out.write("\n");



// The context lives in session scope under "ctx" and carries the security, locale, GUI, catalog
// manager, performance log and DB state used throughout the page.
AustinContext ctx;
// Locking the session makes the look-up-or-create step atomic, so two concurrent first requests of
// one session share a single context.
synchronized (session) {
	ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
	if (ctx == null) {
       	try {
   			ctx = (AustinContext) java.beans.Beans.instantiate(
   				this.getClass().getClassLoader(),
   				"common.context.AustinContext");
   	   	}
		catch (ClassNotFoundException exc) {
   			throw new InstantiationException(exc.getMessage());
   		}
       	catch (Exception exc) {
   			throw new ServletException(
   				" Cannot create bean of class " +
   				"common.context.AustinContext",
   				exc);
   		}
		pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
}

                out.write("\n");


// init page data

FuzaoRequest    austinRequest = new FuzaoRequest(request);
// A non-empty trigo_login parameter makes the context initialize itself from this request before
// the security check below.
String            id = common.util.StringUtils.checkString(austinRequest.getParameter("trigo_login"), null);
if (null != id)
    ctx.initializeContextFromRequest(austinRequest);
// When the security context is not valid, the user is forwarded to the login page instead of
// seeing this page.
if (! ((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
{
    // The current URL with its query string is kept for after login only on the secure-invoker
    // page or when a trigo_login parameter came in; otherwise null is stored, clearing any earlier
    // forward URL.
    String url = (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != id ? (austinRequest.getRequestURI() + "?" + austinRequest.getQueryString()) : null);
 ((ctx.getGUIContext())).setJSPForwardURL(url);

                    out.write("\n");


// Drops the header text already buffered, so the forward starts from an empty response.
out.clear();
        pageContext.forward(Tools.getURL(((ctx)), common.locale.ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
 return;
}
else
{
   	// Set when the user may not see this page; the page still renders its header and footer but
   	// shows a warning instead of the body.
   	boolean bErr = false;

try
{
    // Registers the thread under this page's URL; FuzaoThread.unregisterThread in the finally
    // block below undoes it.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
    // Access fails unless this page is one of the listed exempt pages or the user holds the
    // "<pageId>__view" action.
    if (!(subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE ||
                  subMenu == ResourceList.PAGE_OBJ_SIGN_OUT ||
                  ((common.security.interfaces.ISecurityAccessHandler)(ctx).getSecurityContext()).hasAccess(common.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")) ||
                  subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY ||
                  subMenu == ResourceList.PAGE_OBJ_RENDERER ||
                  subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP ||
                  subMenu == ResourceList.PAGE_OBJ_SIGN_OUT))
        bErr = true;
    // Pages flagged for getPageAustinOnlyFlag also fail for users for whom isAustin() is false.
    if (ctx.getPageAustinOnlyFlag(subMenu))
        if (!ctx.isAustin())
            bErr = true;
    // A failed check marks the context invalid unless the page id starts with "HELP_"; the body
    // section reads this flag and resets it.
    if (bErr)
        if ((ctx.getPageId(subMenu)).indexOf("HELP_") != 0)
        	(ctx).setValid(false);
    ((ctx.getGUIContext())).setCurrentSubMenu(subMenu);
    // Company id of the context, reused when logging user activity.
    int companyid = (ctx).getCompanyId();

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
                out.write("\n\n<!-- i18n_begin by jdoe, 2004-07-19 -->\n");
                out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by jdoe, 2004-07-19 -->\n\n");
                out.write("\n");
                out.write("\n");
 
	// use the GB18030 font when it is enabled in the configuration
boolean do18030 = common.util.Configuration.getValue("GB18030_enabled", "off").equals("on");
	        String fontOldNew = "";
	    if ( do18030) fontOldNew = "style=\"font-family:宋体-18030\"";
                // initialTime starts the client-side timer that the footer script reads; the
                // script written next assigns it again.
                out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
                out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by asmith, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
                                        out.print( fontOldNew );
                out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

	// Server-side timer started here and stopped in the footer, where its difference goes both
	// into the page script and to AustinPerformance.
	AustinTimer timer = new AustinTimer();

    // A locale parameter such as "fr_CA" splits on "_" into language "fr", country "CA" and an
    // empty variant; tokens after the third are ignored. The result is set on the locale context,
    // so it persists for this session.
    if (null != austinRequest.getParameter("locale"))
        {
            String    locale = austinRequest.getParameter("locale");
            String    language = "";
            String    country = "";
            String    variant = "";
            StringTokenizer    stok = new StringTokenizer(locale, "_");
            if (stok.hasMoreTokens())
            {
                language = stok.nextToken();
                if (stok.hasMoreTokens())
                {
                    country = stok.nextToken();
                    if (stok.hasMoreTokens())
                    {
                        variant = stok.nextToken();
                    }
                }
            }
            Locale locChange = new Locale(language, country, variant);
        	(ctx).getLocaleContext().setLocale(locChange);
        }
    // Only bit 1 of the user's log flag matters; when set, one row with user, company, page and
    // timestamp is inserted for every request to this page.
    if ((1 & (((common.security.interfaces.IUserData)(ctx).getSecurityContext()).getLogFlag() )) == 1)
    {
        int userid = ((IUserData) ctx.getSecurityContext()).getUserId();
        // Users for whom isAustin() is true are logged with the context's company id, all others
        // with their own user company.
        int compid = (ctx).isAustin() ? companyid: ((IUserData) ctx.getSecurityContext()).getCompanyId();
        GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userid, compid, subMenu, new java.util.Date()));
    }
    (ctx).getLocalContext().setPage(subMenu);
    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
    // display_look switches the GUI look, which then supplies the stylesheet, paragraph, scroller
    // and bottom-row markup used later on this page.
    if (null != austinRequest.getParameter("display_look"))
    {
        String   look = austinRequest.getParameter("display_look");
	 ((ctx.getGUIContext())).buildLook(look);
    }

                out.write("\n\n<html ");
            // Locales in a bidi region get a right-to-left html element.
            if (common.util.LocaleUtils.isBidiRegion((ctx).getLocaleContext().getLocale()))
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
                 out.print( ((ctx.getGUIContext())).getLook().getStyleSheet() );
                out.write("\n\n");
                out.print(UtilBean.getAppFont(ctx));
                out.write("\n\n");
                out.write("\n<script language=\"JavaScript\">\n");
                out.write("\n");
 // Read as max_inactive_interval in seconds, default 1800; the warning fires after five sixths of
 // it. With 1800, toGo_seconds is 300, the script waits (1800-300)*1000 = 1,500,000 ms and the
 // message names 300/60 = 5 minutes.
 int max_seconds = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
                         int toGo_seconds = (int) ( max_seconds/6 ); 
                // Two client timers: IE4 confirms and submits a hidden form into an iframe, other
                // browsers open a small popup that asks and submits. Both re-arm themselves,
                // waiting only the remaining time when a post happened recently.
                out.write("\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                 out.print( (max_seconds - toGo_seconds) * 1000 );
                out.write(")\n        {\n            if (window.confirm(\"");
                out.print(ctx.getMessage( ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{ ( toGo_seconds/60)+"" } ));
                out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
                 out.print( (max_seconds - toGo_seconds) * 1000 );
                out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
                 out.print( (max_seconds - toGo_seconds) * 1000 );
                out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                 out.print( (max_seconds - toGo_seconds) * 1000 );
                out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
                out.print(ctx.getMessage( ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{ ( toGo_seconds/60)+"" } ));
                out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
                 out.print( (max_seconds - toGo_seconds) * 1000 );
                out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
                 out.print( (max_seconds - toGo_seconds) * 1000 );
                out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
                 out.print( (max_seconds - toGo_seconds) * 1000 );
                out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
                 out.print( (max_seconds - toGo_seconds) * 1000 );
                out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
                out.print( UtilBean.getToolbarPos(ctx) );
                out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
         
    // Builds the breadcrumb: sb starts with the current page name, and each step up the menu chain
    // prepends a linked cell plus separator, so the topmost menu comes first. For a chain Top,
    // Catalog, this page, the row reads Top, separator, Catalog, separator, page name.
    StringBuffer    path_name = new StringBuffer();
    StringBuffer    sb = new StringBuffer();
    TopMenu2    menu = (ctx).getMenu(subMenu);
    IColorScheme    cs = ((ctx.getGUIContext())).getColorScheme(menu.getColorSchemeName());
    path_name.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    sb.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    sb.append("<b><font color='#111111'>");
    sb.append(menu.getMainPageName(ctx));
    sb.append("</font></b></td>");
    while (menu.getParentMenu() != null)
    {
        menu = menu.getParentMenu();
        // The topmost menu, the one without a parent, shows its own name; the others show their
        // main page name.
        String name = null == menu.getParentMenu() ? menu.getName() : menu.getMainPageName(ctx);
        StringBuffer sb2 = sb;
        sb = new StringBuffer();
        sb.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        sb.append((ctx).getPageURL(menu.getMainPageId()));
        sb.append("'><b><font color='#111111'>");
        sb.append(name);
        sb.append("</font></b></a></td>");
        sb.append("<td valign='middle'>" + cs.getSeparatorImgTag(ctx) + "</td>");
        sb.append(sb2);
    }
    path_name.append(sb);
    path_name.append("</tr></table>");

                out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

    // For pages with the add flag, the script asks the left frame's last-visited module to add a
    // link to this page, but only when every frame and object on the way exists.
    if ((ctx).getPageAddFlag(subMenu))
    {
        String str = "<a class=popupMenu target=rightframe href=\"" + (ctx).getPageURL(subMenu) + "\">" +
                            "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
                            (ctx).getPageTitle(subMenu) + "</td></a>";

                out.write("\n   page_bookmark_mylinks_submenu_id = '");
                out.print( ctx.getPageId(subMenu) );
                out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
                out.print( subMenu );
                out.write("', '");
                 out.print( StringUtils.escapeForJS(str) );
                out.write("');\n           }\n        }\n    }\n");
 
    }

                // The breadcrumb HTML replaces the content of the parent window's
                // path_of_active_page element, when that element exists.
                out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
                out.print( path_name.toString() );
                out.write("\";\n    }\n}\n\n</script>\n\n");
 
    // Numeric page id and page id string, written as hidden inputs.
    out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
    out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");
    (ctx).getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));



    (ctx).getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

    // An invalid context from the access check shows only a warning. Setting it back to true keeps
    // the denial from carrying over to the next page that uses this session's context.
    if (! (( ctx ).isValid()))
    {
        out.println((ctx.getGUIContext()).getLook().startParagraph(subMenu, "Warning", -1));
        out.println("You do not have privilege to access this page.<br>");
        out.println((ctx.getGUIContext()).getLook().endParagraph());
        
    	(ctx).setValid(true);
    }

    else


    {

                // Localized messages for the rendering scripts, escaped so they can sit inside
                // JavaScript string literals.
                out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
                out.print( StringUtils.escapeForJS(ctx.getMessage( ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
                out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
                out.print( StringUtils.escapeForJS(ctx.getMessage( ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
                out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
                out.write("\n");
                // Client script: getListOfItems starts from the pipe list already in
                // action_items_form and adds checked or removes unchecked row values, so
                // selections outside the visible rows survive. The submit functions set the doit
                // or action_doit values that the server branches below read.
                out.write("\n<script language='JavaScript'>\n\n//return list of id_version, separated by |\n//-> id1_version1|id2_version2|id3_version3|...\nfunction getListOfItems() {\n    var f = document.itm_list_form;\n    var g = document.action_items_form;\n    var cb = f.itm_chkbox;\n    var length = (cb ? getLength(cb) : 0);\n    var itm_ids = g.pipe_delim_item_ids.value;\n    for (var i = 0; i < length; i++) {\n        var chkbox = getObject(cb, length, i);\n        if (chkbox.checked) {\n            itm_ids = addToDelimited(itm_ids, chkbox.value);\n        }\n        else {\n            itm_ids = deleteFromDelimited(itm_ids, chkbox.value);\n        }\n    }\n    return itm_ids;\n}\n\nfunction check_selected_items() {\n    var s = getListOfItems();\n    if (s == '') {\n        showError(\"");
                out.print( ctx.getMessage(ResourceList.CATEGORY_ERROR_SELECT_ATLEAST_ONE_ITEM).toString() );
                out.write("\");\n    }\n    return s;\n}\n\n// submit rm\nfunction submit_rm_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.action_items_form;\n        f.action_doit.value = 'rm_items';\n        f.pipe_delim_item_ids.value = ids;\n        var msg = \"");
                out.print( ctx.getMessage(ResourceList.ITEM_INFO_DELETE_SELECTED_ITEMS).toString() );
                out.write("\";\n        if (confirm(msg)) {\n            f.submit();\n        }\n    }\n}\n\n// submit bulk edit\nfunction submit_bulk_edit_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.bulk_edit_item_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (null != document.edit_form && document.edit_form.edit_option.checked)\n            f.doit.value='bulk_edit_icm';\n        else\n            f.doit.value='bulk_edit';\n\n        f.submit();\n    }\n}\n\nfunction submit_bulk_clone_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.bulk_edit_item_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (null != document.clone_form && document.clone_form.clone_option.checked)\n            f.doit.value='bulk_clone_icm';\n        else\n            f.doit.value='bulk_clone';\n        f.submit();\n    }\n}\n\nfunction submit_bulk_add_items_form() {\n    var f = document.bulk_edit_item_form;\n    var g = document.add_form;\n    f.pipe_delim_item_ids.value = 0;\n    f.items_to_add.value = g.add_option.value;\n    f.doit.value = 'bulk_add';\n    f.submit();\n}\n\nfunction submit_category_tree_edit_form()\n{\n    var f = document.category_tree_id_form;\n    var g = document.edit_category_tree_form;\n    var valueList = getSelectedValue(f.category_tree_id).value;\n    var valueArray = new Array();\n    valueArray = valueList.split('|');\n    g.ctr_id.value = valueArray[0];\n    g.submit();\n}\n\n// submit mv/cp\nfunction submit_mv_cp_items_form(sAction) {\n    var ids = check_selected_items();\n    var f = document.category_tree_id_form;\n    var g = document.action_items_form;\n    if (ids != '') {\n        action_name = sAction;\n        var ctr_id = getSelectedValue(f.category_tree_id).value;\n        g.category_tree_id.value = ctr_id;\n        openSelectCategoryWindow(ctr_id);\n    }\n}\n\n\nfunction submit_save_selections_form(allowAppend) {\n    var ids = check_selected_items();\n\n    var append_selection_form = document.append_selection_form;\n    var f = document.category_tree_id_form;\n    var g = document.action_items_form;\n    var h = document.save_as_static_selection_form;\n\n    if(allowAppend)\n    {\n      var appendCB = append_selection_form.checkForAppend;\n      if(null != appendCB && appendCB.checked)\n      {\n          var selectionIndex = append_selection_form.selectionDropDown.selectedIndex;\n\n          h.selection_id.value = append_selection_form.selectionDropDown[selectionIndex].value;\n          h.doit.value = 'append';\n      }\n    }\n\n    if (ids != '') {\n        var valueList = getSelectedValue(f.category_tree_id).value;\n        var valueArray = new Array();\n        valueArray = valueList.split('|');\n        h.catalog_id.value = g.catalog_id.value;\n        h.category_tree_id.value = valueArray[0];\n        h.version_id.value = g.version_id.value;\n        h.selected_item_ids.value = ids;\n        h.submit();\n    }\n}\n\n// submit edit/view\nfunction submit_edit_view_item_form(doit, item_id, version_id) {\n    var f = document.view_edit_item_form;\n    f.doit.value = doit;\n    f.item_id.value = item_id;\n    f.version_id.value = version_id;\n    f.submit();\n}\n\n// js for category selection\nvar select_categories_window = null;\nvar action_name = null;\n\nfunction openSelectCategoryWindow(dst_ctr_id)\n{\n   select_categories_window = openTrigoPopupWin('");
                out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_SELECT_MKT_CATEGORY) );
                out.write("?dst_ctr_id=' + dst_ctr_id);\n}\n\nfunction closeWin()\n{\n    if (select_categories_window != null && !select_categories_window.closed)\n    {\n        select_categories_window.close();\n    }\n}\n\nfunction postRes(src_id, dst_category_ids)\n{\n    closeWin();\n    var ids = check_selected_items();\n    if (ids == '')\n        return;\n\n    //quit if its a copy and empty, 'cos it doesn't do anything then!\n    if ((dst_category_ids == '') && (action_name == 'copy')) {\n        alert(\"");
                out.print( ctx.getMessage(ResourceList.ITEM_INFO_NO_CATEGORIES_SELECTED).toString() );
                out.write("\");\n        return;\n    }\n    var msg;\n    if ((dst_category_ids == '') && (action_name == 'move')) \n    {\n        msg = \"");
                out.print( ctx.getMessage( ResourceList.ITEM_INFO_UNCATEGORIZE_ITEMS_IN_HIERARCHY ).toString() );
                out.write("\";\n    } \n    else if (action_name == 'copy')\n    {\n        msg = \"");
                out.print( ctx.getMessage(ResourceList.ITEM_INFO_COPY_SELECTED_ITEMS).toString() );
                out.write("\";\n    }\n    else if (action_name == 'recategorize')\n    {\n        msg = \"");
                out.print( ctx.getMessage(ResourceList.ITEM_INFO_RECATEGORIZE_SELECTED_ITEMS).toString() );
                // check_bulk_add_form sends doit "bulk_add_submit" with an empty id list; checkbox
                // values are row numbers, and each checked row is validated before the form is
                // submitted.
                out.write("\";\n    }\n    else\n    {\n        msg = 'Are you sure you want to ' + action_name + ' the selected item(s) ?';\n    }\n\n    if (confirm(msg)) {\n        var f = document.action_items_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (action_name == 'copy')\n            f.action_doit.value = 'cp_items';\n        else if (action_name == 'move')\n            f.action_doit.value = 'mv_items';\n        else if (action_name == 'recategorize')\n            f.action_doit.value = 'recategorize_items';\n        else {\n            showError('Invalid operation \\\"' + action_name + '\\\"');\n                return;\n        }\n        f.category_id_list.value = dst_category_ids;\n        f.submit();\n    }\n}\n\nfunction check_bulk_edit_form(doit)\n{\n    var f = document.itm_list_form;\n    f.doit.value = doit;\n    if(f.onsubmit())\n        f.submit();\n}\n\nfunction check_bulk_add_form()\n{\n    var f = document.itm_list_form;\n    f.doit.value = 'bulk_add_submit';\n    f.pipe_delim_item_ids.value = '';\n\n    var checkboxes = f.itm_chkbox;\n\n    var length = getLength(checkboxes);\n    var errStr = '';\n\n    errStr += required_checkbox_validator(checkboxes, \"");
                out.print(ctx.getMessage(ResourceList.ITEM_INFO_SELECT_ITEM_TO_ADD).toString());
                out.write("\");\n\n    for (var i = 0; i < length; i++)\n    {\n        var obj = getObject(checkboxes,length, i);\n        if(obj.checked) {\n            errStr += check_item_by_row(i+1);\n        }\n    }\n\n    if(errStr == '')\n        f.submit();\n    else\n        showFormError(errStr);\n\n    return false;\n}\n\nfunction check_bulk_clone_form(doit)\n{\n    var f = document.itm_list_form;\n    f.doit.value = doit;\n\n    if(f.onsubmit())\n        f.submit();\n}\n\n</script>\n");
                out.write("\n\n\n");
    // errbuf and resultbuf are filled by ItemAction.submit_bulk and shown above the body;
    // hiddenbuf collects the hidden inputs handed to the bulk views.
    StringBuffer errbuf = new StringBuffer();
    StringBuffer resultbuf = new StringBuffer();
    StringBuffer hiddenbuf = new StringBuffer(5000);

    // The session bean's catalog is the default; a valid catalog_id that differs from it replaces
    // both the local reference and the session bean.
    CatalogBean ctgBean = SessionBeanBasket.getCtg(ctx);
    ICatalog ctg = ctgBean.getBean();

    // allow for a list hold over from previous page to change current list
    int nCtgID = Checks.checkCatalogId(austinRequest.getParameter("catalog_id"));
    if (Checks.isCatalogIdValid(nCtgID) &&
        nCtgID != ctg.getId())
    {
        ctg = ctx.getCatalogMgr().getCatalogById(nCtgID);
        // update session bean since it is no longer valid
        ctgBean.setBean(ctg);
    }

    ICategory category = null;

    // init tree
    CategoryTreeBean ctree = SessionBeanBasket.getCatTree(ctx);

 	ICategoryTree mctr = ctree.getBean();

    // allow for a category tree id hold over from previous page to change current category tree id
    int nCtrID = Checks.checkCatalogId(austinRequest.getParameter("category_tree_id"));// get the category tree id parameter
    // Same rule for the category tree: a valid, different id replaces both the local tree and the
    // session bean.
    if (Checks.isCategoryTreeIdValid(nCtrID) && // if it is a valid cat tree id and
        nCtrID != mctr.getId())                 // is different than the current one, then use this one
    {
        mctr = ctx.getCatalogMgr().getCategoryTreeById(nCtrID); // get the cat tree object
        ctree.setBean(mctr);                                    // update session bean
    }

    // allow for a category from back button link
    int nCatID = Checks.checkCategoryId(austinRequest.getParameter("selected_category"));
    // Without a selected_category parameter, the id stored in the back link is used.
    if (nCatID == Checks.CATEGORY_ID_DEFAULT_VALUE)
    {
        // find in back link
        nCatID = getCategoryIdFromBackLink(austinRequest);
    }
    try
    {
        String pipe_delim_item_ids = StringUtils.checkString(austinRequest.getParameter("pipe_delim_item_ids"), null);
        BackLink backLink = new BackLink(austinRequest);
        // doit selects the mode; the default "-1" matches no branch below and ends in the plain
        // bulk edit view.
        String doit = StringUtils.checkString(austinRequest.getParameter("doit"), "-1");
        // Only the text "true" or a missing parameter turns show_type on; any other value turns it
        // off.
        boolean show_type = StringUtils.checkString(austinRequest.getParameter("show_type"), "true").equals("true");
        // The default -1 fails the 1 to 100 range check of the bulk_add branch, which then shows
        // an error instead of the form.
        int items_to_add = StringUtils.checkInt(austinRequest.getParameter("items_to_add"), -1);
        StringBuffer sbItemIds = new StringBuffer(5000);
        ArrayList itemsList = new ArrayList();
        // The category is looked up only for a valid id other than -3; otherwise it stays null and
        // new items get no category.
        if (Checks.isCategoryIdValid(nCatID) && -3 != nCatID)
        {
            category = mctr.getCategory(nCatID);
        }

        // determine list of items for bulk operation
        if ("bulk_edit_submit".equals(doit) || "bulk_edit_icm_submit".equals(doit))
        {
            // For edit submits, each id in the pipe list is loaded from the catalog; an id that is
            // not a number falls back to Checks.checkItemId(null).
            ArrayList itemList = StringUtils.deserialize(pipe_delim_item_ids, "|");
            for (Iterator iter = itemList.iterator(); iter.hasNext(); )
            {
                String sItemId = (String) iter.next();
                int item_id = StringUtils.checkInt(sItemId, Checks.checkItemId(null));
                itemsList.add(ctg.getItemById(item_id));
            }
        }
        else
        if ("bulk_add_submit".equals(doit))
        {
            //create new item
            String[] itm_list = austinRequest.getParameterValues("itm_chkbox");
            // With no checked boxes, itemsList stays empty for the submit.
            if (null != itm_list)
            {

                // place 1 instance of the default item for each checked item
                int nLastRow = Integer.parseInt(itm_list[itm_list.length-1]); // variable that stores index of the last array element
                if (nLastRow > MAX_ITEMS_TO_ADD) // the bulk add form never shows more rows than items that may be added at once
                    throw new IllegalArgumentException("itm_chkbox");
                // Checkbox values are 1-based row numbers in ascending order; nIdx walks them
                // while nRow walks every row up to the last checked one, with null for unchecked
                // rows so list positions match form rows. For checked "2" and "4", nLastRow is 4
                // and the list becomes [null, item, null, item]. A non-numeric value makes
                // parseInt throw, which the catch below handles.
                int nIdx = 0;
                // for each row of items
                for (int nRow = 0; nRow < nLastRow; nRow ++)
                {
                    // check if checkbox checked for this row. If so add a new item, if not added null (no item).
                    if (Integer.parseInt(itm_list[nIdx]) - 1 == nRow) // values of checkboxes start with 1 all rows
                    {
                        IItem nitem = ctg.newItem();
                        if (null != category) nitem.addToCategoryMapAndCCMCategories(category); // if there is a category selected, add the item to it.
                        itemsList.add(nitem);
                        nIdx ++;
                    }
                    else
                        itemsList.add(null);
                }
            }
        }
        else
        if ("bulk_clone_submit".equals(doit) || "bulk_clone_icm_submit".equals(doit))
        {
            // For clone submits, each listed item is loaded and its id cleared before the list
            // goes to submit_bulk.
            ArrayList itemList = StringUtils.deserialize(pipe_delim_item_ids, "|");
            for (Iterator iter = itemList.iterator(); iter.hasNext(); )
            {
                String sItemId = (String) iter.next();
                int item_id = StringUtils.checkInt(sItemId, Checks.checkItemId(null));
                IItem item = ctg.getItemById(item_id);
                item.setId(Checks.checkItemId(null)); // clear the id of the item to clone
                itemsList.add(item);
            }
        }
        Object obj = null;
        // Every doit ending in "submit" goes through submit_bulk. A null result drops doit back to
        // its form mode so the rows are shown again, and an empty list stands in for the null;
        // otherwise the returned error items become the set to show.
        if (doit.endsWith("submit"))
        {
            // process bulk edit form
            ArrayList errorItems = ItemAction.submit_bulk(austinRequest, ctx, ctg, mctr, category, itemsList, doit, errbuf, resultbuf);
            if (null == errorItems)
            {
                // determine appropriate operation that couldn't do full submit
                if (doit.equals("bulk_add_submit"))
                {
                    doit = "bulk_add";
                    // For bulk add, the number of rows to redisplay is the size of the
                    // "error_items" list that the submit leaves on the request.
                    items_to_add =  ((List) austinRequest.getAttribute("error_items")).size(); // update the number of items to add as this number is used to refresh the page
                }
                else
                    if ("bulk_edit_submit".equals(doit))
                    {
                        doit = "bulk_edit";
                    }
                    else
                        if ("bulk_edit_icm_submit".equals(doit))
                        {
                            doit = "bulk_edit_icm";
                        }
                        else
                            if ("bulk_clone_submit".equals(doit))
                            {
                                doit = "bulk_clone";
                            }
                            else
                                if ("bulk_clone_icm_submit".equals(doit))
                                {
                                    doit = "bulk_clone_icm";
                                }
                errorItems = new ArrayList();
            }
            obj = new ItemSet(ctx, ctg, errorItems, false); // pass in empty or error items
        }
        else
        {
            // prepare itemset containing all items to be edited
            obj = ItemAction.buildItemSet(ctx, ctg, pipe_delim_item_ids);
        }
        ButtonList buttonList = new ButtonList();
        // The button list starts with a back button taken from the request's back link.
        buttonList.addButton(ctx, backLink);
        StringBuffer sbBody = new StringBuffer(5000);
        StringBuffer sbScript = new StringBuffer(5000);
        // Writes the selected category as the same hidden input markup that
        // getCategoryIdFromBackLink searches for, so the category can be recovered from a back
        // link.
        hiddenbuf.append("<input type=hidden name=selected_category value=\"" + nCatID + "\">\n");
        // Dispatch on the final doit: bulk_clone and bulk_clone_icm differ only in the last flag;
        // bulk_add needs 1 to 100 rows; the icm edit mode and the icm submit values use the edit
        // view with true. Anything else, including "-1" and successful non-icm submits, uses the
        // edit view with false. Each view receives the ids of obj.
        if ("bulk_clone".equals(doit))
        {
            ItemSetView.displayBulkClone(austinRequest, ctg, mctr, ctx, new ItemDataSource(ctx, ctg, ((ITrigoObjectSet) obj).getIdSource().getIds()), subMenu, ctx.getMessage(ResourceList.CATEGORY_INFO_BULK_CLONE).toString(), show_type, category, buttonList, sbBody, sbItemIds, hiddenbuf, sbScript, false);
        }
        else
            if ("bulk_clone_icm".equals(doit))
            {
                ItemSetView.displayBulkClone(austinRequest, ctg, mctr, ctx, new ItemDataSource(ctx, ctg, ((ITrigoObjectSet) obj).getIdSource().getIds()), subMenu, ctx.getMessage(ResourceList.CATEGORY_INFO_BULK_CLONE).toString(), show_type, category, buttonList, sbBody, sbItemIds, hiddenbuf, sbScript, true);
            }
            else
                if ("bulk_add".equals(doit))
                {
                    // For example, items_to_add of 0, 101 or the default -1 shows the
                    // invalid-number error instead of the add form.
                    if (items_to_add > 0 && items_to_add <= MAX_ITEMS_TO_ADD)
                    {
                        ItemSetView.displayBulkAdd(austinRequest, ctg, mctr, ctx, new ItemDataSource(ctx, ctg, ((ITrigoObjectSet) obj).getIdSource().getIds()), subMenu, ctx.getMessage(ResourceList.CATEGORY_INFO_BULK_ADD).toString(), show_type, category, buttonList, sbBody, sbItemIds, hiddenbuf, sbScript, items_to_add);
                    }
                    else
                    {
                        out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATEGORY_ERROR_INVALID_NUMBER_OF_ITEMS_TO_ADD).toString()));
                    }
                }
                else
                    if ("bulk_edit_icm".equals(doit) || "bulk_clone_icm_submit".equals(doit) || "bulk_edit_icm_submit".equals(doit))
                    {
                        ItemSetView.displayBulkEdit(austinRequest, ctg, mctr, ctx, new ItemDataSource(ctx, ctg, ((ITrigoObjectSet) obj).getIdSource().getIds()), subMenu, ctx.getMessage(ResourceList.CATEGORY_INFO_BULK_EDIT).toString(), show_type, category, buttonList, sbBody, sbItemIds, hiddenbuf, sbScript, true);
                    }
                    else
                    {
                        ItemSetView.displayBulkEdit(austinRequest, ctg, mctr, ctx, new ItemDataSource(ctx, ctg, ((ITrigoObjectSet) obj).getIdSource().getIds()), subMenu, ctx.getMessage(ResourceList.CATEGORY_INFO_BULK_EDIT).toString(), show_type, category, buttonList, sbBody, sbItemIds, hiddenbuf, sbScript, false);
                    }

        // Result and error messages collected by the submit appear above the rendered body.
        if (! "".equals(resultbuf.toString()))
        {
            out.println(UtilBean.showResult(ctx, resultbuf.toString()));
        }
        if (! "".equals(errbuf.toString()))
        {
            out.println(UtilBean.showError(ctx, errbuf.toString()));
        }

                // Output order is body, item id markup, scroller, buttons, then the view's script
                // inside a script element.
                out.write("\n");
                 out.print(sbBody);
                out.write("\n");
                 out.print(sbItemIds);
                out.write("\n<br>\n\n");
                 out.println((ctx.getGUIContext()).getLook().getScroller(subMenu, buttonList));
                out.write("\n\n");
                 out.print(buttonList);
                out.write("\n\n<script language='JavaScript'>\n");
                 out.print(sbScript);
                out.write("\n</script>\n\n");
    }
    catch (Exception ex)
    {
        // Any exception in the body ends here, including a bad checkbox value or too many rows,
        // and the catalog-deleted message replaces the body.
        out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATALOG_ERROR_CATALOG_DELETED).toString()));
    }

                out.write("\n\n");
                out.write("\n\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n\n\n<!-- start footer -->\n\n");
 
    } // end of if then else block

    (ctx).getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

                // Footer script: sPerformance gets the client time since initialTime, then the
                // server time from the timer.
                out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
     // Timing errors are only printed, so the footer still renders.
     try
    {
        timer.stop();
        out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
        AustinPerformance.update(subMenu, timer.getDiff());
    }
    catch (Throwable t)
    {
        t.printStackTrace();
    }

                out.write("\n// alert(sPerformance);\n</script>\n\n");
 // Bottom row markup comes from the current look for this page.
 out.println((ctx.getGUIContext()).getLook().displayBottomRow(subMenu));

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
 
} catch (Throwable e) { // if exception occurred
    String sExcep =
    "<script language=\"JavaScript\">\n" +
    "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) +
    "\"\n" +
    "</script>\n";
    try
    {
        if (! (e instanceof AustinException))
        {
            Logger.getLogger("jsp.footer").error("Not an AustinException", e);
        }
        if ("true".equals(Configuration.getValue("exception_visible", "")) &&
            ctx.isAustin())
        {
            CharArrayWriter cw = new CharArrayWriter(1000);
            PrintWriter pw = new PrintWriter(cw);
            e.printStackTrace(pw);
            sExcep = UtilBean.showError(ctx, cw.toString());
            pw.close();
        }
    }
    catch (Throwable t)
    {
    }
    finally
    {
        out.println(sExcep);
    }
}

finally {

    // Runs after every request: it cleans the DB context and ends the page performance entry, then
    // dumps the performance log inside a transaction and commits. On failure it rolls back and
    // logs, and cleanUp runs once more in the inner finally.
    try
    {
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
	// Pairs with FuzaoThread.registerJSP at the start of the page.
	FuzaoThread.unregisterThread();

}

// When a forward URL is set on the GUI context, its parameters are appended as a query string, "?"
// before the first and "&" before the rest, keys and values unencoded. For params a=1 and b=2 this
// gives "?a=1&b=2", in the map's iteration order.
if (null != (ctx) && null != (ctx.getGUIContext()) && (ctx.getGUIContext()).isJSPForwardSet())
{
    StringBuffer    sb = new StringBuffer("");
    HashMap params = ((ctx.getGUIContext())).getJSPForwardParams();
    if (null != params && params.size() > 0)
    {
        int    n = 0;
        for (Iterator it = params.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            if (n == 0)
                sb.append("?" + key + "=" + value + "");
            else
                sb.append("&" + key + "=" + value + "");
            n ++;
        }
    }
    // The query string's UTF-8 bytes are reread as ISO8859-1, so each non-ASCII character becomes
    // one character per UTF-8 byte; "é", for instance, becomes two. The forward URL is then
    // cleared so a later request does not follow it again.
    String url = ctx.getGUIContext().getJSPForwardURL() + new String(sb.toString().getBytes("UTF-8"), "ISO8859-1");
    ((ctx.getGUIContext())).setJSPForwardURL(null);



// Discards the buffered page output so the forward target writes into an empty response.
out.clear();
        pageContext.forward(url);
 return;
 }
}
                out.write("\n");
                out.write("\n");
                out.write("\n\n\n");
          } catch (Throwable t) {
                // Last resort for anything thrown outside the inner handlers: unflushed output is
                // cleared and the throwable goes to the page context's exception handling.
                if (out != null && out.getBufferSize() != 0)
                    out.clearBuffer();
                if (pageContext != null) pageContext.handlePageException(t);
            } finally {
                // Releases queued tag handlers and the page context whether or not the request
                // succeeded.
                while (!_jspx_resourceInjectionStack.empty())
                    ((Tag) _jspx_resourceInjectionStack.pop()).release();
                if (_jspFactory != null) _jspFactory.releasePageContext(pageContext);
           }
       
}

}
