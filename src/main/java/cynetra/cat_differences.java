/*
 * Renders the catalog differences page as a JSP servlet: it sets up the session-scoped context,
 * sends users who are not logged in to the login page, then writes the shared page header, the
 * breadcrumb and the session-timeout script. The user picks a catalog, version one, version two
 * and difference types through a chain of select beans. When all four are chosen, the page shows a
 * count per difference type, and can list the items of one chosen type, paged. A preview button
 * posts diff_type_to_display back to this same page, which reloads the catalog at the matching
 * version before listing. Selections live in the session bean basket between requests. Rendering
 * errors become a redirect script, and the finally block always cleans up, then commits or rolls
 * back, before any pending forward URL is followed.
 */
package cynetra;

import com.ibm.ccd.content.common.ItemDataSource;
import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICatalogDifferences;
import com.ibm.ccd.content.view.ItemAction;
import com.ibm.ccd.content.view.ItemSetView;
import com.ibm.ccd.element.interfaces.IContainer;
import com.ibm.ccd.element.interfaces.ITrigoObjectSet;
import com.ibm.ccd.element.interfaces.IUnique;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.CatalogBean;
import common.austinBeans.CatalogVersionBean;
import common.austinBeans.DiffTypeBean;
import common.context.AustinContext;
import common.enum_.gen.DiffTypeEnum;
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
import common.selectBeans.ISelectBean;
import common.selectBeans.SelectBeanManager;
import common.selectBeans.SelectCtg;
import common.selectBeans.SelectCtgVersion;
import common.selectBeans.SelectDiffType;
import common.util.ButtonList;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.SessionBeanBasket;
import common.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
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

/**
 * This class is used to build the catalog difference page
 */
public class cat_differences extends HttpJspBase
{
    /**
     * Page id used for this page's URL, menu, security checks, activity log and performance keys;
     * it is static and not final, so every instance and request shares one value.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CAT_DIFFERENCES;
    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/content/jsp/cat_differences.jsp#1 $";
    static final String cvsTagName = "$Name: " + " $";
    /**
     * Set once by _jspService under a lock on this instance, so _jspx_init runs only on the first
     * request.
     */
    static private boolean _jspx_inited = false;

    /**
     * Empty initialisation hook, called once from _jspService before the first page is served.
     */
    public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
    }

    // escapes a value for use inside a quoted HTML attribute
    private static String escapeHtmlAttribute(String value)
    {
        // A null value yields the four-letter text "null", matching what string concatenation
        // would have written. Example: a"b<c becomes a&quot;b&lt;c.
        if (value == null)
            return "null";
        // The ampersand must be replaced first. Otherwise the "&" inside entities already
        // produced, such as "&lt;", would be escaped a second time.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }


    /**
     * Serves one request top to bottom: context and login check, header, selection widgets,
     * difference summary and item list, footer. It then cleans up the database context and follows
     * any forward URL set during rendering. The inner try turns page errors into an error-page
     * script, and the outer catch hands anything left to the JSP error handling.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException
    {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        cat_differences page = this;
        Object helper = null;

        // Tag handlers pushed here are released in the outer finally.
        Stack _jspx_push_stack = new Stack();
        try {
            // Double-checked test: the outer check avoids taking the lock on every request, and
            // the inner one stops two first requests from both running the init.
            if( !_jspx_inited ) {
                synchronized( this ) {
                    if( !_jspx_inited ) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Creates the page context with a session and an 8192-byte auto-flushing buffer; that
            // buffer is what lets out.clear() drop markup before a forward, as long as nothing has
            // been flushed yet.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

out.write("<!--\n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Example Corp.\n-->\n\n");

// These writes only add whitespace to the response text.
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
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n");
out.write("\n\n");
out.write("\n\n");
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

// To get rid of the cache.
response.setHeader ("Pragma", "no-cache");
response.setHeader ("Expires", "-1");
response.setHeader ("Cache-Control", "no-cache");
out.write("\n\n");

out.write("\n\n");

        // Set character set
 response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
out.write("\n");

Object page_jspx_resourcebundle_bundle_0 = null;

        // using Austin Context
        AustinContext ctx = null;

        // Locking the session keeps two concurrent requests of one session from each creating a
        // context and one replacing the other's.
        synchronized (session) {
            ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
            if (ctx == null){
            
                try {
                    // The context class is loaded by name through this servlet's class loader; any
                    // other creation failure is wrapped in a ServletException.
                    ctx = (AustinContext) java.beans.Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
                }
                catch (ClassNotFoundException exc) {
                    throw new InstantiationException(exc.getMessage());
                }
                catch (Exception exc) {
                    throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
                }
                // Stored in session scope, so later requests of the same session reuse this
                // context and its state.
                pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
            }
        }
out.write("\n");

        // All request parameters below are read through this wrapper, not the raw request.
        FuzaoRequest fzRequest = new FuzaoRequest(request);

        // A missing trigo_login parameter gives null, which marks the request as not being a login
        // attempt.
        String triRequest = StringUtils.checkString(fzRequest.getParameter("trigo_login"), null);
        // It is a login attept, initialize the context with new info from request
        if (null != triRequest)
        {
            // A login attempt rebuilds the context from the request before the security check
            // below.
            ctx.initializeContextFromRequest(fzRequest);
        }
        if (!ctx.getSecurityContext().isValid())
        {
            //set JSP forward URL for redirect after login performed
            String sRedirectAfterLogin = null;
            // The return URL is kept only for the secure-invoker page or a login attempt;
            // otherwise null is stored, so the login page gets no page to return to.
            if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != triRequest)
                sRedirectAfterLogin = fzRequest.getRequestURI() + "?" + fzRequest.getQueryString();
            ctx.getGUIContext().setJSPForwardURL(sRedirectAfterLogin);
            out.write("\n");

            // The forward needs an empty response buffer, so the header comment already written is
            // discarded first.
            out.clear();
            pageContext.forward(Tools.getURL(ctx,  ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
            return;
        }

        // Everything from here to the footer runs inside this try, whose finally always releases
        // the database context and the thread registration.
        try {

        // Register a thread just after a request from JSP page
        // remove it in the finally block below
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

        // Begin monitor performance and page header
        ctx.getPerfLog().reset();
        // Resetting first makes the log hold only this request; the matching end for this "Page::"
        // key is in the finally block.
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

        // Security Check, using securityContext
        boolean bPrivilegeproblem = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
                                    (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
                                    !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view"))
                                    && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
                                    (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
                                    (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
                                    (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
                                    ;
        boolean bValidityproblem = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
        // Privilege fails when the page is not one of the exempt pages and the user lacks the
        // "<page id>__view" action; validity fails when the page is limited to the isAustin
        // context and this context is not. Either failure marks the context invalid, except for
        // pages whose id starts with "HELP_" (indexOf 0 means a prefix), and the body is then
        // replaced by a warning.
        if (bPrivilegeproblem || 
            bValidityproblem )
        {
            if(ctx.getPageId(subMenu).indexOf("HELP_") != 0){
                ctx.setValid(false);
            }
        }

        // Records this page as the current submenu in the GUI context, used by the menu code.
        ctx.getGUIContext().setCurrentSubMenu(subMenu);
        // Company id of the context, used for the activity log when ctx.isAustin() is true.
        int companyId = ctx.getCompanyId();

 // Begin monitor page header
out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("<!-- \n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n");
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

    String fontStyle = "";
    // The setting defaults to "off" when absent; only "on" adds the font style to the popup table
    // cell in the script below.
    if (Configuration.getValue("GB18030_enabled", "off").equals("on"))
    {
        fontStyle = "style=\"font-family:宋体-18030\"";
    }

out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
// The show(obj) script renders the selected option's text in a popup, first at zero size to
// measure its scroll width, then at that width near the mouse.
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by rroe, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
 out.print(fontStyle);
out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n");
out.write("\n<script>var initialTime = (new Date()).valueOf();</script>\n");

 // start monitor performance
com.ibm.ccd.perf.common.AustinTimer timer = new com.ibm.ccd.perf.common.AustinTimer();

            // set locale
if (null != fzRequest.getParameter("locale"))
{
    // Splits a locale code on underscores into language, country and variant; "fr_CA" gives fr, CA
    // and an empty variant, and "de" gives only the language.
    String language = fzRequest.getParameter("locale");
    String variant = "";
    String country = "";
    String userLanguage = "";
    StringTokenizer localeParts = new StringTokenizer(language, "_");
    if (localeParts.hasMoreTokens())
    {
        userLanguage = localeParts.nextToken();
        if (localeParts.hasMoreTokens())
            country = localeParts.nextToken();
        if (localeParts.hasMoreTokens())
            variant = localeParts.nextToken();
    }
    // The new locale stays on the session context, so it also applies to later pages.
    ctx.getLocaleContext().setLocale(new java.util.Locale(userLanguage,country,variant));
}

            // Set logging for this transaction
            if (1 == (1 & ctx.getSecurityContext().getLogFlag()))
            {
                // Reached only when bit 0 of the log flag is set; for example flag 3 logs and flag
                // 2 does not.
                int userId = ctx.getSecurityContext().getUserId();
                int pageId = subMenu;
				// use the seller company Id for austin 
				int sCompanyId = 0;
				// With ctx.isAustin() the page's company id is logged; otherwise it is the
				// logged-in user's company.
				if(ctx.isAustin())
					sCompanyId = companyId; //seller company
				else
					sCompanyId = ctx.getSecurityContext().getCompanyId();
                GenSecLogUseractivity genericLogData = new GenSecLogUseractivity(userId, sCompanyId, pageId, new Date());
                // Writes one activity row per request; a failure here goes to the inner catch and
                // the error page.
                GenSecLogUseractivityTable.insert(ctx, genericLogData);
            }

ctx.getLocalContext().setPage(subMenu);
// Ended after the hidden page-id inputs, so this key times only the header part.
ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

// apply the display look requested by the page
if (null != fzRequest.getParameter("display_look"))
    ctx.getGUIContext().buildLook(fzRequest.getParameter("display_look"));

out.write("\n\n<html ");
// Right-to-left regions get dir="RTL" on the html element.
if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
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

// Session limit in seconds, 1800 when the setting is missing or not a number; the warning comes
// one sixth before the end. With 1800 the warning interval is 300, so the scripts wait
// (1800-300)*1000 = 1500000 ms and the message shows 300/60 = 5 minutes.
int maxInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
int warningInterval = maxInterval/6;

// The timeout script checks the time since the last post: past the threshold it asks the user and,
// if confirmed, submits a reset form to keep the session alive; otherwise it waits the remaining
// time and checks again.
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (maxInterval-warningInterval)*1000 );
out.write(")\n        {\n            if (window.confirm(\"");
out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object [] {warningInterval/60+""}));
out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxInterval-warningInterval)*1000 );
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxInterval-warningInterval)*1000 );
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (maxInterval-warningInterval)*1000 );
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object [] {warningInterval/60+""}));
out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxInterval-warningInterval)*1000 );
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxInterval-warningInterval)*1000 );
// IE4 browsers submit the reset form into a hidden iframe; other browsers get a small popup window
// that asks and submits instead.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxInterval-warningInterval)*1000 );
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxInterval-warningInterval)*1000 );
out.write(");\n    }\n</script>\n\n");
out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
// Writes the toolbar position markup from UtilBean for this context.
out.print( UtilBean.getToolbarPos(ctx) );
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");


// temp_html holds the breadcrumb table; temp_html_2 collects its cells from the current page
// upward.
java.lang.StringBuffer temp_html = new java.lang.StringBuffer();
java.lang.StringBuffer temp_html_2 = new java.lang.StringBuffer();

TopMenu2 topMenu =ctx.getMenu(subMenu);
IColorScheme colorScheme =ctx.getGUIContext().getColorScheme(topMenu.getColorSchemeName());
temp_html.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
            
temp_html_2.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
temp_html_2.append("<b><font color='#111111'>");
temp_html_2.append (topMenu.getMainPageName(ctx));
temp_html_2.append("</font></b></td>");
            
// Each pass wraps the cells built so far behind a parent link and separator, so the final order
// runs from the top menu down to the current page. With menus A > B > C and the page in C, the
// result is A, B, then the page name.
while (topMenu.getParentMenu() != null)
{
    topMenu = topMenu.getParentMenu();
	                
	                // Menus that still have a parent show their main page name; the topmost menu
	                // shows its own name.
	                String menuName = null;
	                if (null != topMenu.getParentMenu())
	                {
	                    menuName = topMenu.getMainPageName(ctx);
	                }
	                else
	                {
	                    menuName = topMenu.getName();
	                }
    // A new buffer is started and the previous cells appended after it, which prepends the parent
    // cell.
    temp_html_2 = new java.lang.StringBuffer().append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='")
		            .append(ctx.getPageURL(topMenu.getMainPageId()))
		            .append("'><b><font color='#111111'>")
		            .append(menuName)
		            .append("</font></b></a></td>")
		            .append("<td valign='middle'>").append(colorScheme.getSeparatorImgTag(ctx)).append("</td>")
		            .append(temp_html_2);
}
temp_html.append(temp_html_2);
temp_html.append("</tr></table>");

out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

// Pages with the add flag register a link in the left frame's last-visited module; the script
// checks each frame level for null before using it.
if (ctx.getPageAddFlag(subMenu))
{
    String menuItem = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) +"\">" + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>";

out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print( ctx.getPageId(subMenu) );
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print( subMenu );
out.write("', '");
// The menu item is placed inside a single-quoted JavaScript string, so it is escaped for
// JavaScript.
out.print( StringUtils.escapeForJS(menuItem) );
out.write("');\n           }\n        }\n    }\n");
}
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
// The breadcrumb markup replaces the content of the parent window's path_of_active_page element,
// if that element exists.
out.print( temp_html.toString() );
out.write("\";\n    }\n}\n\n</script>\n\n");


// Hidden inputs carrying the numeric page id and its string id.
out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");
                // Ends the header timing started after the activity log.
                ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

                ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
                // A context marked invalid by the check near the top gets a warning instead of the
                // body, and the flag is reset so it does not carry over to the next page of the
                // session.
                if (!ctx.isValid())
                {
                    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
                    out.println("You do not have privilege to access this page." + "<br>");
                    out.println(ctx.getGUIContext().getLook().endParagraph());
                    ctx.setValid(true);
                }
                else
                {

out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
// Localized messages are escaped for JavaScript because they go inside double-quoted script
// strings.
out.print( StringUtils.escapeForJS( ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString() ) );
out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
out.print( StringUtils.escapeForJS( ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString() ) );
out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
out.write("\n");
// getListOfItems merges the checkboxes into the pipe-separated ids already held by
// action_items_form: checked boxes are added, unchecked ones removed, so selections on other pages
// stay kept.
out.write("\n<script language='JavaScript'>\n\n//return list of id_version, separated by |\n//-> id1_version1|id2_version2|id3_version3|...\nfunction getListOfItems() {\n    var f = document.itm_list_form;\n    var g = document.action_items_form;\n    var cb = f.itm_chkbox;\n    var length = (cb ? getLength(cb) : 0);\n    var itm_ids = g.pipe_delim_item_ids.value;\n    for (var i = 0; i < length; i++) {\n        var chkbox = getObject(cb, length, i);\n        if (chkbox.checked) {\n            itm_ids = addToDelimited(itm_ids, chkbox.value);\n        }\n        else {\n            itm_ids = deleteFromDelimited(itm_ids, chkbox.value);\n        }\n    }\n    return itm_ids;\n}\n\nfunction check_selected_items() {\n    var s = getListOfItems();\n    if (s == '') {\n        showError(\"");
out.print( ctx.getMessage(ResourceList.CATEGORY_ERROR_SELECT_ATLEAST_ONE_ITEM).toString() );
out.write("\");\n    }\n    return s;\n}\n\n// submit rm\nfunction submit_rm_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.action_items_form;\n        f.action_doit.value = 'rm_items';\n        f.pipe_delim_item_ids.value = ids;\n        var msg = \"");
out.print( ctx.getMessage(ResourceList.ITEM_INFO_DELETE_SELECTED_ITEMS).toString() );
// Move and copy open the category selection popup; that window calls postRes back with the chosen
// category ids, which confirms and submits the action form.
out.write("\";\n        if (confirm(msg)) {\n            f.submit();\n        }\n    }\n}\n\n// submit bulk edit\nfunction submit_bulk_edit_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.bulk_edit_item_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (null != document.edit_form && document.edit_form.edit_option.checked)\n            f.doit.value='bulk_edit_icm';\n        else\n            f.doit.value='bulk_edit';\n\n        f.submit();\n    }\n}\n\nfunction submit_bulk_clone_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.bulk_edit_item_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (null != document.clone_form && document.clone_form.clone_option.checked)\n            f.doit.value='bulk_clone_icm';\n        else\n            f.doit.value='bulk_clone';\n        f.submit();\n    }\n}\n\nfunction submit_bulk_add_items_form() {\n    var f = document.bulk_edit_item_form;\n    var g = document.add_form;\n    f.pipe_delim_item_ids.value = 0;\n    f.items_to_add.value = g.add_option.value;\n    f.doit.value = 'bulk_add';\n    f.submit();\n}\n\nfunction submit_category_tree_edit_form()\n{\n    var f = document.category_tree_id_form;\n    var g = document.edit_category_tree_form;\n    var valueList = getSelectedValue(f.category_tree_id).value;\n    var valueArray = new Array();\n    valueArray = valueList.split('|');\n    g.ctr_id.value = valueArray[0];\n    g.submit();\n}\n\n// submit mv/cp\nfunction submit_mv_cp_items_form(sAction) {\n    var ids = check_selected_items();\n    var f = document.category_tree_id_form;\n    var g = document.action_items_form;\n    if (ids != '') {\n        action_name = sAction;\n        var ctr_id = getSelectedValue(f.category_tree_id).value;\n        g.category_tree_id.value = ctr_id;\n        openSelectCategoryWindow(ctr_id);\n    }\n}\n\n\nfunction submit_save_selections_form(allowAppend) {\n    var ids = check_selected_items();\n\n    var append_selection_form = document.append_selection_form;\n    var f = document.category_tree_id_form;\n    var g = document.action_items_form;\n    var h = document.save_as_static_selection_form;\n\n    if(allowAppend)\n    {\n      var appendCB = append_selection_form.checkForAppend;\n      if(null != appendCB && appendCB.checked)\n      {\n          var selectionIndex = append_selection_form.selectionDropDown.selectedIndex;\n\n          h.selection_id.value = append_selection_form.selectionDropDown[selectionIndex].value;\n          h.doit.value = 'append';\n      }\n    }\n\n    if (ids != '') {\n        var valueList = getSelectedValue(f.category_tree_id).value;\n        var valueArray = new Array();\n        valueArray = valueList.split('|');\n        h.catalog_id.value = g.catalog_id.value;\n        h.category_tree_id.value = valueArray[0];\n        h.version_id.value = g.version_id.value;\n        h.selected_item_ids.value = ids;\n        h.submit();\n    }\n}\n\n// submit edit/view\nfunction submit_edit_view_item_form(doit, item_id, version_id) {\n    var f = document.view_edit_item_form;\n    f.doit.value = doit;\n    f.item_id.value = item_id;\n    f.version_id.value = version_id;\n    f.submit();\n}\n\n// js for category selection\nvar select_categories_window = null;\nvar action_name = null;\n\nfunction openSelectCategoryWindow(dst_ctr_id)\n{\n   select_categories_window = openTrigoPopupWin('");
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_SELECT_MKT_CATEGORY) );
out.write("?dst_ctr_id=' + dst_ctr_id);\n}\n\nfunction closeWin()\n{\n    if (select_categories_window != null && !select_categories_window.closed)\n    {\n        select_categories_window.close();\n    }\n}\n\nfunction postRes(src_id, dst_category_ids)\n{\n    closeWin();\n    var ids = check_selected_items();\n    if (ids == '')\n        return;\n\n    //quit if its a copy and empty, 'cos it doesn't do anything then!\n    if ((dst_category_ids == '') && (action_name == 'copy')) {\n        alert(\"");
out.print( ctx.getMessage(ResourceList.ITEM_INFO_NO_CATEGORIES_SELECTED).toString() );
out.write("\");\n        return;\n    }\n    var msg;\n    if ((dst_category_ids == '') && (action_name == 'move')) \n    {\n        msg = \"");
out.print( ctx.getMessage(ResourceList.ITEM_INFO_UNCATEGORIZE_ITEMS_IN_HIERARCHY).toString() );
out.write("\";\n    } \n    else if (action_name == 'copy')\n    {\n        msg = \"");
out.print( ctx.getMessage(ResourceList.ITEM_INFO_COPY_SELECTED_ITEMS).toString() );
out.write("\";\n    }\n    else if (action_name == 'recategorize')\n    {\n        msg = \"");
out.print( ctx.getMessage(ResourceList.ITEM_INFO_RECATEGORIZE_SELECTED_ITEMS).toString() );
out.write("\";\n    }\n    else\n    {\n        msg = 'Are you sure you want to ' + action_name + ' the selected item(s) ?';\n    }\n\n    if (confirm(msg)) {\n        var f = document.action_items_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (action_name == 'copy')\n            f.action_doit.value = 'cp_items';\n        else if (action_name == 'move')\n            f.action_doit.value = 'mv_items';\n        else if (action_name == 'recategorize')\n            f.action_doit.value = 'recategorize_items';\n        else {\n            showError('Invalid operation \\\"' + action_name + '\\\"');\n                return;\n        }\n        f.category_id_list.value = dst_category_ids;\n        f.submit();\n    }\n}\n\nfunction check_bulk_edit_form(doit)\n{\n    var f = document.itm_list_form;\n    f.doit.value = doit;\n    if(f.onsubmit())\n        f.submit();\n}\n\nfunction check_bulk_add_form()\n{\n    var f = document.itm_list_form;\n    f.doit.value = 'bulk_add_submit';\n    f.pipe_delim_item_ids.value = '';\n\n    var checkboxes = f.itm_chkbox;\n\n    var length = getLength(checkboxes);\n    var errStr = '';\n\n    errStr += required_checkbox_validator(checkboxes, \"");
out.print( ctx.getMessage(ResourceList.ITEM_INFO_SELECT_ITEM_TO_ADD).toString() );
out.write("\");\n\n    for (var i = 0; i < length; i++)\n    {\n        var obj = getObject(checkboxes,length, i);\n        if(obj.checked) {\n            errStr += check_item_by_row(i+1);\n        }\n    }\n\n    if(errStr == '')\n        f.submit();\n    else\n        showFormError(errStr);\n\n    return false;\n}\n\nfunction check_bulk_clone_form(doit)\n{\n    var f = document.itm_list_form;\n    f.doit.value = doit;\n\n    if(f.onsubmit())\n        f.submit();\n}\n\n</script>\n");
out.write("\n\n");

out.write("\n\n\n    <script language=\"JavaScript\">\nfunction submit_view_item_list_of_diff_type_form(diff_type_to_display)\n{\n    var f = document.view_item_list_of_diff_type_form;\n    f.diff_type_to_display.value = diff_type_to_display;\n    f.submit();\n}\n</script>\n\n\n");

// Catalog, both versions and the difference type come from the session bean basket, so choices
// survive between requests; the two versions are told apart by the localized keys for "one" and
// "two".
CatalogBean catalog2 = (CatalogBean) SessionBeanBasket.getCtg(ctx);
CatalogVersionBean version1 = (CatalogVersionBean) SessionBeanBasket.getCtgVer(ctx, ctx.getMessage(ResourceList.CATALOG_INFO_ONE).toString());
CatalogVersionBean version2 = (CatalogVersionBean) SessionBeanBasket.getCtgVer(ctx, ctx.getMessage(ResourceList.CATALOG_INFO_TWO).toString());
// Titles are set again on each request from the current locale's messages.
version1.setTitle(ctx.getMessage(ResourceList.CATALOG_INFO_VERSION_ONE).toString());
version2.setTitle(ctx.getMessage(ResourceList.CATALOG_INFO_VERSION_TWO).toString());
DiffTypeBean diff = SessionBeanBasket.getDiffType(ctx);
// The security object for the differences action is handed to the catalog select bean.
Object markerObject = ctx.getSecurityContext().getSelectBeanSecurityObject(ObjectActionInfo.Catalog__differences);
SelectCtg selectCtg = new SelectCtg(ctx, catalog2, markerObject);
SelectCtgVersion selectCtgVer1 = new SelectCtgVersion(ctx, catalog2, version1, ctx.getMessage(ResourceList.CATALOG_INFO_VERSION_ONE).toString());
// The version-two select also receives the version-one bean.
SelectCtgVersion selectCtgVer2 = new SelectCtgVersion(ctx, catalog2, version2, version1, ctx.getMessage(ResourceList.CATALOG_INFO_VERSION_TWO).toString());
SelectDiffType selectDiff = new SelectDiffType(ctx, diff, true);
// The array order sets the selection steps: catalog, version one, version two, difference type.
ISelectBean[] selectBeans = {selectCtg, selectCtgVer1, selectCtgVer2, selectDiff};

// The manager reads the request to record the choice just made and the current step.
SelectBeanManager selections = new SelectBeanManager(ctx, fzRequest, subMenu, ctx.getMessage(ResourceList.CATALOG_INFO_DIFFERENCES).toString(), "", false, selectBeans);

// retrieve catalog_id from url ?catalog_id=<catalog_id>
int catalog_id = Checks.checkCatalogId(fzRequest.getParameter("catalog_id"));
// A valid catalog_id in the URL preselects the catalog and moves the sequence to 2, unless the
// user has already gone past the catalog step.
if( Checks.isCatalogIdValid(catalog_id) && selections.getSequence() < 2)
{
    // retrieve catalog by catalog_id given in url
    catalog2.setBean( (ICatalog)ctx.getCatalogMgr().getCatalogById( catalog_id ) );
    // move selection sequence on catalog
    selections.setSequence(2);
}

ButtonList buttons = new ButtonList();
BackLink backLinks = new BackLink(fzRequest);

// The bean is null until a catalog is chosen.
ICatalog iCatalog = (ICatalog)catalog2.getBean();
if (null != iCatalog)
    ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Catalog__view_items, ((IContainer)iCatalog).getObjectGroupId());

boolean allowAccess = true;
// Once a catalog is chosen (sequence 2 or more) the user needs the differences action on its
// object group; before that, access is allowed so the selection widgets can be shown.
if (selections.getSequence() >= 2)
{
    int objectGroupId = ((IContainer)iCatalog).getObjectGroupId();
    allowAccess = ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Catalog__differences, objectGroupId);
}

if(!allowAccess)
    {
    out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.CATALOG_INFO_DO_NOT_HAVE_PRIVILEGE_CATALOG_DIFFERENCES).toString()));
}
else
{

out.write("\n\n        ");
// Writes the selection widgets for the current step.
out.print(selections.render(subMenu, "" + ctx.getMessage(ResourceList.CATALOG_INFO_CATALOG_DIFFERENCES) + "", ""));
out.write("\n\n        ");

// The summary and item list appear only when all four selections are made.
if (selections.isComplete())
{
    ICatalog iCatalog1 = (ICatalog)catalog2.getBean();
    int version1ID = version1.getId();
    int version2ID = version2.getId();
    String diff_type_ids = diff.diff_type_ids;
    // The differences object is built from the catalog and both version beans, version two passed
    // first.
    ICatalogDifferences catalogDiff = (ICatalogDifferences)ctx.getCatalogMgr().getCatalogDifferences(iCatalog1, version2, version1);
    // ALL shows every type; otherwise each type is shown when its db name appears anywhere in the
    // selected id string.
    boolean showAll = diff_type_ids.equals(DiffTypeEnum.ALL_ENUM.toString(ctx));
    boolean showAdded = showAll || diff_type_ids.indexOf(DiffTypeEnum.getEnumFromIntValue(0).db) >= 0;
    boolean showDeleted = showAll || diff_type_ids.indexOf(DiffTypeEnum.getEnumFromIntValue(1).db) >= 0;
    boolean showModified = showAll || diff_type_ids.indexOf(DiffTypeEnum.getEnumFromIntValue(2).db) >= 0;
    boolean showUnchanged = showAll || diff_type_ids.indexOf(DiffTypeEnum.getEnumFromIntValue(3).db) >= 0;
    // Stays empty unless a difference type was chosen for display and that type's section below is
    // shown.
    HashMap item_to_catalogrow = new HashMap();
    // retrieve parameter diff_type_to_display from url (form submit)
    String diff_type_to_display = StringUtils.checkString(fzRequest.getParameter("diff_type_to_display"), null);
    // A missing or unknown diff_type_to_display gives a null enum, so no item list is shown.
    common.enum_.Enum diff_type_to_display_enum = DiffTypeEnum.getEnumFromDbName(diff_type_to_display);
    boolean diff_type_to_display_set = diff_type_to_display_enum != null;

    // The catalog is reloaded at the version holding the displayed items and put back into the
    // session bean, so later requests use this version too.
    if(diff_type_to_display_set)
    {
        // deleted items are read from version two, all other types from version one
        if(diff_type_to_display_enum.num == 1)
        {
            // Type number 1 pairs with DELETED_ENUM below.
            iCatalog1 = (ICatalog)ctx.getCatalogMgr().getCatalogByIdVersion( ((IUnique)iCatalog1).getId(), version2ID );
            catalog2.setBean((ICatalog)iCatalog1);
        }
        else
        {
            iCatalog1 = (ICatalog)ctx.getCatalogMgr().getCatalogByIdVersion( ((IUnique)iCatalog1).getId(), version1ID );
            catalog2.setBean((ICatalog)iCatalog1);
        }
    }

    // Each count stays 0 when its type is not selected for display.
    int noOfAddedItems = 0;
    int noOfDeletedItems = 0;
    int noOfModifiedItems = 0;
    int noOfUnchangedItems = 0;

out.println("<br>");
// Outer table of the summary, coloured with the look's table background.
out.println("<table cellspacing='1' cellpadding='0' border='0' bgcolor='" + ctx.getGUIContext().getLook().getTableBackGroundColor() + "'>" + "<tr><td>");
out.println("<table cellspacing='0' cellpadding='2' border='0' width='100%' height='20'><tr><td align='left'>");

out.println    ("<font color='#ffffff' size='2'><b>" + ctx.getMessage(ResourceList.CATALOG_INFO_DIFFERENCES_SUMMARY) + "</b></font>");
out.println("</td></tr></table>");
out.println("</td></tr>");

if (showAdded)
{
    // only the items of the type chosen for display are retrieved
    if (diff_type_to_display_set && diff_type_to_display_enum.num == 0) {
        // Type number 0 pairs with ADDED_ENUM.
        item_to_catalogrow = catalogDiff.getItems(ctx, DiffTypeEnum.ADDED_ENUM);
    }
    // The count is fetched whenever the section is shown, even when its items are not listed.
    noOfAddedItems = catalogDiff.getItemsCount(ctx, DiffTypeEnum.ADDED_ENUM);
    out.println("<tr><td><table border='0' bgcolor='#c4c4c4' cellpadding='3' cellspacing='0' width='100%'>");
    out.println("<tr><td nowrap width='100%'><p><b>" + ctx.getMessage(ResourceList.CATALOG_INFO_NUMBER_ADDED) + ": </b></td><td nowrap align='right'><b>&nbsp;&nbsp;&nbsp;" + noOfAddedItems + "</b></td>");

    // The preview button posts this type's db name through the hidden form, which reloads the page
    // with that type's item list.
    out.println
    (
        "<td align='right'>" +
        UtilBean.getSubmitButtonJS(ctx,
                                   ctx.getImage(ResourceList.COMMON_IMAGE_PREVIEW_BUTTON),
                                   "onClick='submit_view_item_list_of_diff_type_form(" + '"' + DiffTypeEnum.ADDED_ENUM.db + '"' + "); return false'",
                                   true,
                                   null) +
        "</td>" + "</tr></table>" +
        "</td></tr>"
    );
}

if (showDeleted)
{
    // only the items of the type chosen for display are retrieved
    if (diff_type_to_display_set && diff_type_to_display_enum.num == 1) {
        // This list comes from the catalog reloaded at version two above.
        item_to_catalogrow = catalogDiff.getItems(ctx, DiffTypeEnum.DELETED_ENUM);
    }
    // Count of items of the deleted type, shown next to its preview button.
    noOfDeletedItems = catalogDiff.getItemsCount(ctx, DiffTypeEnum.DELETED_ENUM);

    out.println("<tr><td><table border='0' bgcolor='#c4c4c4' cellpadding='3' cellspacing='0' width='100%'>");
    out.println("<tr><td nowrap width='100%'><p><b>" + ctx.getMessage(ResourceList.CATALOG_INFO_NUMBER_DELETED) + ": </b></td><td nowrap align='right'><b>&nbsp;&nbsp;&nbsp;" + noOfDeletedItems + "</b></td>");

    out.println
    (
        "<td align='right'>" +
        UtilBean.getSubmitButtonJS(ctx,
                                   ctx.getImage(ResourceList.COMMON_IMAGE_PREVIEW_BUTTON),
                                   "onClick='submit_view_item_list_of_diff_type_form(" + '"' + DiffTypeEnum.DELETED_ENUM.db + '"' + "); return false'",
                                   true,
                                   null) +
        "</td>" + "</tr></table>" +
        "</td></tr>"
    );
}
if (showModified)
{
    // only the items of the type chosen for display are retrieved
    if (diff_type_to_display_set && diff_type_to_display_enum.num == 2) {
        // Type number 2 is also the case in which the item list below is told it shows modified
        // items.
        item_to_catalogrow = catalogDiff.getItems(ctx, DiffTypeEnum.MODIFIED_ENUM);
    }
    // Count of items of the modified type, shown next to its preview button.
    noOfModifiedItems = catalogDiff.getItemsCount(ctx, DiffTypeEnum.MODIFIED_ENUM);

    out.println("<tr><td><table border='0' bgcolor='#c4c4c4' cellpadding='3' cellspacing='0' width='100%'>");
    out.println("<tr><td nowrap width='100%'><p><b>" + ctx.getMessage(ResourceList.CATALOG_INFO_NUMBER_MODIFIED) + ": </b></td><td nowrap align='right'><b>&nbsp;&nbsp;&nbsp;" + noOfModifiedItems + "</b></td>");

    out.println
    (
        "<td align='right'>" +
        UtilBean.getSubmitButtonJS(ctx,
                                   ctx.getImage(ResourceList.COMMON_IMAGE_PREVIEW_BUTTON),
                                   "onClick='submit_view_item_list_of_diff_type_form(" + '"' + DiffTypeEnum.MODIFIED_ENUM.db + '"' + "); return false'",
                                   true,
                                   null) +
        "</td>" + "</tr></table>" +
        "</td></tr>"
    );
}
if (showUnchanged)
{
    // only the items of the type chosen for display are retrieved
    if (diff_type_to_display_set && diff_type_to_display_enum.num == 3) {
        // Type number 3 pairs with UNCHANGED_ENUM.
        item_to_catalogrow = catalogDiff.getItems(ctx, DiffTypeEnum.UNCHANGED_ENUM);
    }
    // Count of items of the unchanged type, shown next to its preview button.
    noOfUnchangedItems = catalogDiff.getItemsCount(ctx, DiffTypeEnum.UNCHANGED_ENUM);

    out.println("<tr><td><table border='0' bgcolor='#c4c4c4' cellpadding='3' cellspacing='0' width='100%'>");
    out.println("<tr><td nowrap width='100%'><p><b>" + ctx.getMessage(ResourceList.CATALOG_INFO_NUMBER_UNCHANGED) + ": </b></td><td nowrap align='right'><b>&nbsp;&nbsp;&nbsp;" + noOfUnchangedItems + "</b></td>");

    out.println
    (
        "<td align='right'>" +
        UtilBean.getSubmitButtonJS(ctx,
                                   ctx.getImage(ResourceList.COMMON_IMAGE_PREVIEW_BUTTON),
                                   "onClick='submit_view_item_list_of_diff_type_form(" + '"' + DiffTypeEnum.UNCHANGED_ENUM.db + '"' + "); return false'",
                                   true,
                                   null) +
        "</td>" + "</tr></table>" +
        "</td></tr>"
    );
}

// Closes the summary table after the shown sections.
out.println("</table>");
            
                      
            // The sequence value is the number of select beans plus one (5 here), so returning
            // through this link lands with all selections complete; the type parameters are echoed
            // back, escaped for attributes, and a missing parameter becomes the text "null".
            String linkParam = "<input type=hidden name=sequence value='" + (selectBeans.length + 1) + "'>" +
                               "<input type=hidden name=diff_type_names value='" + escapeHtmlAttribute(fzRequest.getParameter("diff_type_names")) + "'>" +
                               "<input type=hidden name=diff_type_ids value='" + escapeHtmlAttribute(fzRequest.getParameter("diff_type_ids")) + "'>" +
                               "<input type=hidden name=diff_type_to_display value='" + escapeHtmlAttribute(diff_type_to_display) + "'>";
    // Adds this page, with the hidden parameters, as a back link.
    backLinks.addNewLink(Tools.getURL(ctx, subMenu), ctx.getMessage(ResourceList.CATALOG_INFO_CATALOG_DIFFERENCES).toString(), linkParam);

// Writes the result of ItemAction.doAction for this request above the item list.
out.println( "<p>" + ItemAction.doAction(fzRequest, ctx));
                    
                     // The list appears only when a type was chosen for display and it has items.
                     if ( item_to_catalogrow != null && item_to_catalogrow.size() > 0)
                    {   
                       ItemDataSource data = null;
                       // Adding itemRowMap to ItemDataSource
                       
                       int[] tempItemsId = new int [item_to_catalogrow.size()];
                       // Item ids are taken from the map keys, which are Integer objects; their
                       // order follows the HashMap and is not sorted.
                       int idx = 0;
                        for (Iterator i = item_to_catalogrow.keySet().iterator();i.hasNext();idx++)
                        {
                            tempItemsId[idx] = ((Integer)i.next()).intValue();
                        }
                        // Below 1000 ids the data source takes the ids directly; from 1000 on,
                        // they are first resolved through the catalog manager's item set and its
                        // id source.
                        if(item_to_catalogrow.size() < 1000) {
                            data = new ItemDataSource(ctx, iCatalog1, tempItemsId);
                        } else {

                            data = new ItemDataSource(ctx,iCatalog1,((ITrigoObjectSet)ctx.getCatalogMgr().getItemSet(iCatalog1,tempItemsId,false)).getIdSource().getIds());
                        }
                
                        
                        // An empty data source writes no list.
                        if( data.size() != 0 )
                        {
                                int begin_row = 0;
                                    
                                String pageKey = "repaginate_start_at_row";
                                String repaginate_start_at_row = StringUtils.checkString(fzRequest.getParameter(pageKey), "0");
    
                                int size = data.size();    
                                // The start row parameter is zero-based and begin_row one-based; a
                                // value that is not a number throws and ends on the error page.
                                // With 250 items, page size 100 and start 200: begin 201, and
                                // since 250-201 = 49 is under 100, end is 201+49 = 250.
                                begin_row = size == 0 ? 0 : Integer.parseInt(repaginate_start_at_row)+1;
                                            
                                final int PageSize = ItemSetView.getPageSize(ctx, iCatalog1);
                                int end_row   = begin_row + (size-begin_row < PageSize ? size-begin_row : PageSize-1);
                                // reset begin_row and end_row to 1 and org max rows if end_row computed < begin_row
                               
                                if (end_row < begin_row){
                                    // Reached when the start lies past the data, e.g. start 300
                                    // with 250 items gives begin 301 and end 250; the view then
                                    // falls back to the first page, 1 to min(page size, size).
                                    begin_row = 1;
                                    end_row   = Math.min(PageSize, size);    
                                }
                                // Title shows the type name and the row range, e.g. "(201-250 of
                                // 250)".
                                String sTitle = diff_type_to_display_enum.toString(ctx) + " Items" +
                                              " (" + begin_row + "-" + end_row + " of " + size + ")";
                                // These buffers are filled by displayItemListAttributes and
                                // written out after it returns.
                                StringBuffer linkParamHtml = new StringBuffer(linkParam);
                                StringBuffer headerHtml = new StringBuffer();
                                StringBuffer itemsHtml = new StringBuffer();
                                StringBuffer itemsScript = new StringBuffer();
                                
                                boolean read_only = false;
                                boolean canEditItem = false;
                                boolean canDeleteItem = false;  
                                boolean bIsModifiable=iCatalog1.isModifiable();     

                                // For non-lookup catalogs, modify and delete access enable editing
                                // and deleting only when the catalog is modifiable, otherwise they
                                // make the list read-only; view access also makes it read-only.
                                if (!iCatalog1.isLkp())
                            {
                                if (ctx.getSecurityContext().hasAccess(ObjectActionInfo.Catalog__modify_items, ((IContainer)iCatalog1).getObjectGroupId()))
                                {
                                    if(bIsModifiable)
                                        canEditItem = true;
                                    else
                                        read_only=true;                     
                                }
                                if (ctx.getSecurityContext().hasAccess(ObjectActionInfo.Catalog__delete_items, ((IContainer)iCatalog1).getObjectGroupId()))
                                {
                                    if (bIsModifiable)
                                    canDeleteItem = true;
                                 else
                                    read_only=true;                     
                                 }
                                if (ctx.getSecurityContext().hasAccess(ObjectActionInfo.Catalog__view_items, ((IContainer)iCatalog1).getObjectGroupId()))
                                {          
                                    read_only = true;    
                                }
                            }
                            else
                            {
                                // Lookup catalogs need no access check: edit and delete follow
                                // only the modifiable flag, and the list is always read-only.
                                if(bIsModifiable)
                                {
                                    canEditItem = true;
                                    canDeleteItem = true;
                                }
                                read_only=true;                     
                            }
                
                                // Besides the permissions, this passes whether modified items are
                                // shown and the version-two id; buttons for the list are added to
                                // the shared button list.
                                ItemSetView.displayItemListAttributes(fzRequest, iCatalog1, null, ctx, data, null, subMenu, sTitle, read_only, canEditItem, canDeleteItem , true, false, diff_type_to_display_enum.num == 2, version2ID,
                                                                      null,
                                                                      buttons,
                                                                      headerHtml,
                                                                      itemsHtml,
                                                                      linkParamHtml,
                                                                      itemsScript);
                                                  
                                // Header and rows are written first, then the list's script inside
                                // its own script element.
                                out.println (headerHtml);                                    
                                out.println (itemsHtml);
                                out.println ("<script language='JavaScript'>");
                                out.println (itemsScript);
                                out.println ("</script>");
                        }
                   }
// The hidden form the preview buttons submit; it carries the selection parameters and back links,
// so posting it keeps the selections and sets the type to display.
out.write("\n            <form method=post name=view_item_list_of_diff_type_form action=\"");
out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_DIFFERENCES) );
out.write("\">\n            ");
out.print( linkParam );
out.write("\n            ");
out.print( backLinks.getIntoForm() );
out.write("\n            </form>\n");

}
}

// The back links become a button after any buttons added by the item list, and the scroller and
// button markup follow.
buttons.addButton(ctx, backLinks);
out.println( ctx.getGUIContext().getLook().getScroller( subMenu, buttons ));
out.println( buttons.toString());
out.write("\n\n<script language=\"JavaScript\">\n\nfunction submit_view_item_list_of_diff_type_form(diff_type_to_display)\n{\n    var f = document.view_item_list_of_diff_type_form;\n    f.diff_type_to_display.value = diff_type_to_display;\n    f.submit();\n}\n\n</script>\n\n\n");


out.write("\n");
out.write("\n");


out.write("\n");


// Start of the shared page footer.
out.write("\n\n\n<!-- start footer -->\n\n");


                }
                
                // End monitor page and retrieve performance info
                ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

// Client time is measured from initialTime set in the header script.
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

try 
{
    // Stops the timer created after the header scripts; errors here are only printed, so the
    // footer still renders.
    timer.stop();
    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
    // Records this page's server time for the page id.
    AustinPerformance.update(subMenu, timer.getDiff());
} 
catch (Throwable t) 
{
    t.printStackTrace();
} 

out.write("\n// alert(sPerformance);\n</script>\n\n");


                // Bottom row markup of the current look.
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
        catch( Throwable t )
        {
            // The default error output is a script that sends the top window to the static error
            // page.
            Object errorPage = new StringBuffer()
                               .append("<script language=\"JavaScript\">\n")
                               .append("top.document.location.href = \"")
                               .append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR))
                               .append("\"\n")
                               .append("</script>\n")
                               .toString();

            try
            {
                // Only errors that are not AustinException are logged here.
                if( !(t instanceof AustinException) )
                {
                    Logger.getLogger("jsp.footer").error("Not an AustinException", t);
                }

                // With exception_visible set to "true" and ctx.isAustin() true, the stack trace is
                // shown in place of the redirect; errors while building it are ignored, so the
                // default page is still written.
                String value = Configuration.getValue("exception_visible", "");
                if ("true".equals(value) && ctx.isAustin())
                {
                    CharArrayWriter chWriter = new CharArrayWriter(1000);
                    PrintWriter writer = new PrintWriter(chWriter);
                    t.printStackTrace(writer);
                    errorPage = UtilBean.showError(ctx, chWriter.toString());
                    writer.close();
                }
            }
            catch(Throwable ignored)
            {
            }
            finally
            {
                // Written in finally, so some error output reaches the response even when the
                // logging above fails.
                out.println( errorPage );
            }
        }
        finally {
            try {
                // Cleans up, ends the page timing, switches to a transaction, dumps the
                // performance log and commits; any failure rolls back, and cleanUp runs again in
                // every case.
                ctx.getDBContext().cleanUp();
                // End monitor performance and page header
                ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

                // commit
                ctx.getDBContext().useTransaction();

                ctx.getPerfLog().dump();
                ctx.getDBContext().commit();
            }
            catch (Throwable e) { 
                ctx.getDBContext().rollback();
                e.printStackTrace();
                Logger.getLogger("jsp.footer").error("Performance: rollback", e);
            } finally {
                ctx.getDBContext().cleanUp();
            }
            // Ends the thread registration made at the start of the request.
            FuzaoThread.unregisterThread();        // Always clean after JSP do
        }


        // A forward URL set on the GUI context during rendering is followed after the page is
        // done.
        String url = "";
        if (null != ctx    
            && null != ctx.getGUIContext()
            && ctx.getGUIContext().isJSPForwardSet())
        {
            StringBuffer params = new StringBuffer("");
            HashMap hm = ctx.getGUIContext().getJSPForwardParams();
            // Parameters are joined as a query string without URL encoding: the first gets "?",
            // the rest "&", e.g. {a=1, b=2} gives "?a=1&b=2" in HashMap order.
            if (null != hm
                && hm.size() > 0)
            {
                Set entries = hm.entrySet();
                Iterator iter = entries.iterator();
                int paramCount = 0;
                while (iter.hasNext())
                {
                    Map.Entry entry = (Map.Entry)iter.next();
                    String param_name = (String)entry.getKey();
                    String param_value = (String)entry.getValue();
                    if (0 == paramCount)
                    {
                        params.append("?" + param_name + "=" + param_value + "");
                    }
                    else
                    {
                        params.append("&" + param_name + "=" + param_value + "");
                    }
                    paramCount++;
                }
            }             
            // The query text is encoded as UTF-8 and the bytes read back as ISO8859-1, so each
            // UTF-8 byte becomes one character; "é" becomes two characters.
            url = ctx.getGUIContext().getJSPForwardURL()+new String(params.toString().getBytes("UTF-8"), "ISO8859-1");
            // Cleared so the next request does not forward again.
            ctx.getGUIContext().setJSPForwardURL(null);    
            // clear() works only if nothing has been flushed yet; otherwise it throws an
            // IOException, which the outer catch passes to handlePageException.
            out.clear();
            pageContext.forward(url );
            return;
        }
        out.write("\n");
        out.write("\n");
        out.write("\n");
        }
        catch (Throwable t)
        {
            // Buffered output is dropped before the page exception is handed to the container.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null)
                pageContext.handlePageException(t);
        }
        finally
        {
            while (!_jspx_push_stack.empty())
                ((Tag) _jspx_push_stack.pop()).release();
            // Returns the page context to the factory; it is skipped when the factory was never
            // obtained.
            if (_jspxFactory != null)
                _jspxFactory.releasePageContext(pageContext);
        }
    }
}
