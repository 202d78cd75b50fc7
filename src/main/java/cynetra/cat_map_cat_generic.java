/*
 * Serves an HTML page where a signed-in user maps each category of a source category tree onto
 * categories of a target tree. One request handler does all the work in order. It sets up the
 * session context and sends users with an invalid security context to login. It checks page access
 * and writes the header, breadcrumb and session-timeout script. It then lets a select-bean manager
 * drive the choice of the two trees. Once both are chosen, it builds the tree map, caches the map
 * and per-category destination-id strings in the session, and draws a drill-down tree whose popup
 * posts back one source's mappings to save. It ends by closing the performance log, cleaning up
 * the database context and forwarding if a forward URL was recorded.
 */
package cynetra;

import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.content.interfaces.ICategoryTreeMap;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.CategoryTreeBean;
import common.context.AustinContext;
import common.enum_.gen.LockObjectEnum;
import common.error.AustinException;
import common.event.Enqueue;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.jspTools.CategoryTreeView;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.selectBeans.BackLink;
import common.selectBeans.ISelectBean;
import common.selectBeans.ISelectBeanAdapter;
import common.selectBeans.SelectBeanManager;
import common.selectBeans.SelectCategoryTree;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.MultiTypeList;
import common.util.SessionBeanBasket;
import common.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

/**
 * This class is a Java Server Page class.
 *
 */
public class cat_map_cat_generic extends HttpJspBase {






    /**
     * Page identifier for every page-specific lookup in the handler: access check, URLs, title,
     * menu, user-activity log and performance entries. Being static and never reassigned here,
     * every branch below that compares it to another page constant is decided by this single
     * value.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CAT_MAP_CAT_GENERIC;

    /**
     * Set to true once _jspx_init has run, so the one-time setup runs at most once for the class.
     */
    private static boolean _jspx_inited = false;

    /**
     * Has an empty body, so the once-only call from _jspService has no effect beyond setting the
     * flag.
     */
    public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
    }

    /**
     * Handles each request. It builds the page context, runs the page body inside its own
     * try/finally for errors and cleanup, then optionally forwards. Any Throwable that escapes all
     * of that goes to the page context's exception handling.
     */
    public void _jspService(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
          throws java.io.IOException, javax.servlet.ServletException {

        // initialize the session, context, page context, writer, application, and config fields 
        javax.servlet.jsp.JspFactory jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        javax.servlet.http.HttpSession session = null;
        javax.servlet.ServletContext application = null;
        javax.servlet.ServletConfig config = null;
        javax.servlet.jsp.JspWriter out = null;
        Object page = this;
        String  _value = null;
        // Any tag objects pushed onto this stack are released in the outermost finally block.
        java.util.Stack _jspx_iterTags = new java.util.Stack();

        try {

























            // Double-checked flag: the unsynchronized test skips locking once init has happened,
            // and the second test inside the lock stops two first requests from both running init.
            if (!_jspx_inited) {
                synchronized (this) {
                    if (!_jspx_inited) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
            // This content type is replaced further down by one carrying the configured charset,
            // before any page body is written.
            response.setContentType("text/html;charset=ISO-8859-1");
            // The arguments ask for no error page URL, a session, an 8192-character buffer and
            // auto-flush. The buffer is what lets the out.clear() calls before each forward
            // discard output already written.
            pageContext = jspxFactory.getPageContext(this, request, response, 
              "", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

























            // Writes a fixed notice as an HTML comment at the top of the response, followed by
            // blank lines.
            out.write("<!-- \n-- Examplesoft Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Examplesoft Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Examplesoft Ltd.\n--> \n\n");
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

// These three headers stop browsers and proxies from caching the page, so each visit reflects the
// current mapping state.
response.setHeader("Pragma","no-cache"); 
response.setHeader("Expires","-1"); 
response.setHeader("Cache-Control", "no-cache"); 

            out.write("\n\n");
            out.write("\n\n");
            response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);
            out.write("\n");
 

    	// The context is kept per session under the name "ctx". Creating it while holding the
    	// session lock ensures two simultaneous first requests end up sharing one instance instead
    	// of each storing their own.
    	AustinContext ctx;
	  	synchronized(session) {
		    ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
		    if (ctx == null) {
		      try {
		        // Creates the bean reflectively through this class's loader. Other failures become
		        // a ServletException that names the class.
		        ctx = (AustinContext)java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
		      }
		      catch (ClassNotFoundException exc) {
		        throw new InstantiationException(exc.getMessage());
		      }
		      catch (Exception exc) {
		        throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
		      }
		      pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
		    }
		  }
	  
	    out.write("\n");

	// A non-null trigo_login parameter makes the session context reload itself from this request
	// before the security check below runs.
	FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
	String lastVisitedModuleId = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);
    if (null != lastVisitedModuleId)
    {
        ctx.initializeContextFromRequest(fuzaoRequest);
    }
        
    // Without a valid security context the page is not drawn. The user is forwarded to the login
    // page, and a return URL is recorded only for the secure-invoker page or when trigo_login was
    // given; otherwise the forward URL is set to null.
    if(!ctx.getSecurityContext().isValid()) {
        String returnURL = null;
        if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != lastVisitedModuleId)
        {
            // Call saved URL is saved for both function + query string.
            returnURL = new StringBuffer().append(((HttpServletRequest) fuzaoRequest).getRequestURI()).append("?").append(((HttpServletRequest)fuzaoRequest).getQueryString()).toString();
        }
        // remember where to return after the login
        ctx.getGUIContext().setJSPForwardURL(returnURL);
        out.write("\n");
        // Discards everything buffered so far, since the forward must start from an empty
        // response.
        out.clear();
        pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
        return;
    }
    
    try {
        // Registers this page with the current thread and restarts the per-request performance
        // log. Both are undone in the finally block further down.
        FuzaoThread.registerJSP (ctx.getPageURL(subMenu));
        ctx.getPerfLog().reset ();
        ctx.getPerfLog().begin ("Page::" + ctx.getPageURL(subMenu));

        // Checks whether the user has access to this page or not
        boolean accessIsDenied = ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT));
        if (accessIsDenied)
        {
            accessIsDenied = !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"));
        }
        // The following constants name pages that are always let in whatever the privilege check
        // said. Since subMenu is fixed, these only change the result if it equals one of them.
        if (subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) {
            accessIsDenied = false;
        }
        if (subMenu == ResourceList.PAGE_OBJ_RENDERER) {
            accessIsDenied = false;
        }
        if (subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) {
            accessIsDenied = false;
        }
        if (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT) {
        	accessIsDenied = false;
        }
        // Pages flagged as restricted to isAustin() users are refused to anyone else,
        // independently of the privilege check.
        boolean austinOnlyAccessIsDenied = (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());

        // Do not allow access to page if special flags set above.
        // Help pages are always allowed.
        if ((accessIsDenied || austinOnlyAccessIsDenied) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0))
        {
            ctx.setValid(false);
        }
        ctx.getGUIContext().setCurrentSubMenu(subMenu);

       // The company id is reused as the company recorded in the activity log for isAustin()
       // users.
       int menuId = ctx.getCompanyId();

        out.write("\n\n");
        out.write("\n");
        out.write("\n");
        out.write("<!-- \n-- Examplesoft Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Examplesoft Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Examplesoft Ltd.\n--> \n");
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
        out.write("\n\n<!-- i18n_begin by devone, 2004-07-19 -->\n");
        out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by devone, 2004-07-19 -->\n\n");
        out.write("\n");
        out.write("\n");


// When GB18030_enabled is "on", this style attribute is inserted into the popup table cell written
// by the show() script below; otherwise an empty string goes in.
String GB18030_fontFamily_s = "";
if (Configuration.getValue("GB18030_enabled", "off").equals("on")){
	GB18030_fontFamily_s = "style=\"font-family:宋体-18030\"";
}

        out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
        // The client-side show() function displays the selected option text of a select element in
        // a popup. It first shows the popup at zero width to measure scrollWidth, then shows it
        // again at that width near the mouse.
        out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by devtwo, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
        out.print( GB18030_fontFamily_s );
        out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

    // Times server work for this request; it is stopped in the footer and its difference is
    // printed to the page and reported to AustinPerformance.
    AustinTimer perf = new AustinTimer();
    // A locale parameter is split on underscores into language, country and variant, and missing
    // parts stay empty. For example "fr_CA" gives fr, CA and "". Because StringTokenizer skips
    // empty tokens, "_CA" gives language "CA" and no country.
    if (null != fuzaoRequest.getParameter("locale")) {
        String localeStr = fuzaoRequest.getParameter("locale");
        String language = "";
        String country  = "";
        String variant  = "";
        StringTokenizer tokens = new StringTokenizer(localeStr, "_");

        if (tokens.hasMoreTokens()) {
            language = tokens.nextToken();
        }
        if (tokens.hasMoreTokens()) {
            country = tokens.nextToken();
        }
        if (tokens.hasMoreTokens()) {
            variant = tokens.nextToken();
        }

        ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
    }

            // insert into the userlog
        if ((1 & ctx.getSecurityContext().getLogFlag()) == 1)
        {
            // Only bit 1 of the log flag controls activity logging: a flag of 3 gives 3 & 1 = 1
            // and logs, a flag of 2 gives 0 and skips.
            int userId = ctx.getSecurityContext().getUserId();
            // isAustin() users are logged under the context's company id, everyone else under the
            // security context's company.
            int logCompanyId = ctx.isAustin () ? menuId : ctx.getSecurityContext().getCompanyId();
            GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, logCompanyId, subMenu, new Date()));
        }

    // Records this page as the current local page and opens the header timing span, which is
    // closed before the body begins.
    ctx.getLocalContext().setPage(subMenu);
    ctx.getPerfLog().begin ("Page::Header::" + ctx.getPageURL(subMenu));

    // A display_look parameter rebuilds the GUI look before its style sheet and paragraph helpers
    // are used below.
    if (null != fuzaoRequest.getParameter("display_look")) {
        ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
    }


        out.write("\n\n");
        out.write("<html ");
 // Adds dir="RTL" to the html element when the current locale belongs to a bidirectional region.
 if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
            out.write(" dir=\"RTL\" ");
        } 
        out.write(">\n<head>\n<title>");
        out.print( Tools.displayTitle(ctx, subMenu) );
        out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
        out.print( common.util.Const.CHARSET_VALUE );
        out.write("\">\n\n");
        out.print( UtilBean.getHeadFont() );
        out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
        out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
        out.write("\n\n");
        out.print( ctx.getGUIContext().getLook().getStyleSheet() );
        out.write("\n\n");
        out.print( UtilBean.getAppFont(ctx) );
        out.write("\n\n");

// The session timeout comes from max_inactive_interval, or 1800 seconds when checkInt rejects the
// value.
int sessionTimeOutSeconds = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
int warnBeforeSeconds = sessionTimeOutSeconds/6; // warn before 1/6 th of the time

        out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
        // The script warns after timeout minus warning time, in milliseconds. With 1800 seconds
        // the warning time is 300, so the timer fires after (1800 - 300) * 1000 = 1500000 ms.
        out.print( (sessionTimeOutSeconds - warnBeforeSeconds)*1000 );
        out.write(")\n        {\n            if (window.confirm(\"");
        // The message gets the warning time in whole minutes by integer division: 300 seconds
        // gives 5, and 100 seconds would give 1.
        out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{(warnBeforeSeconds/60)+""}));
        out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print( (sessionTimeOutSeconds - warnBeforeSeconds)*1000 );
        out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print( (sessionTimeOutSeconds - warnBeforeSeconds)*1000 );
        out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
        out.print( (sessionTimeOutSeconds - warnBeforeSeconds)*1000 );
        out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
        out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{(warnBeforeSeconds/60)+""}));
        out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print( (sessionTimeOutSeconds - warnBeforeSeconds)*1000 );
        out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print( (sessionTimeOutSeconds - warnBeforeSeconds)*1000 );
        // The IE4 branch posts a hidden form into an invisible iframe to keep the session alive.
        // Other browsers get a small popup window that asks and submits the same reset form.
        out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print( (sessionTimeOutSeconds - warnBeforeSeconds)*1000 );
        out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print( (sessionTimeOutSeconds - warnBeforeSeconds)*1000 );
        out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
        out.print( UtilBean.getToolbarPos(ctx) );
        out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// Builds the breadcrumb as one table row. It starts with the current menu's main page name in
// bold, then walks up the parent menus, putting a link and a separator image before everything
// built so far. For a chain A > B > C viewed from C, the row reads A, separator, B, separator, C.
StringBuffer displayPath = new StringBuffer();
StringBuffer moduleList = new StringBuffer();
String moduleName;
TopMenu2 module = ctx.getMenu (subMenu);
IColorScheme cs = ctx.getGUIContext().getColorScheme(module.getColorSchemeName());

displayPath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
moduleList.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
moduleList.append("<b><font color='#111111'>" + module.getMainPageName(ctx) + "</font></b></td>");
String tmpString2;
while (null != module.getParentMenu()) {
    module = module.getParentMenu();
    // The top-most menu, which has no parent, is shown by its name; intermediate menus are shown
    // by their main page name.
    moduleName = (null == module.getParentMenu()) ? module.getName() : module.getMainPageName(ctx);
    // Prepends by saving the current contents, starting a new buffer with the new cell and
    // separator, then appending the saved contents.
    tmpString2 = moduleList.toString();
    moduleList = new StringBuffer();
    moduleList.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='" + ctx.getPageURL(module.getMainPageId()) + "'><b><font color='#111111'>" + moduleName + "</font></b></a></td>");
    moduleList.append("<td valign='middle'>" + cs.getSeparatorImgTag(ctx) + "</td>");
    moduleList.append(tmpString2);
}
displayPath.append(moduleList);
displayPath.append("</tr></table>");

        out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

    // For pages flagged as addable, the script tries to add a link to this page to the
    // LastVisitedModule list in the left frame, reached through three nested frames[0] levels. Any
    // missing frame on the way simply skips it.
    if (ctx.getPageAddFlag(subMenu)) {
        String ahref = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">";
        String tag_for_trigo_menu_entry = "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">";
        String new_window_link = ahref + tag_for_trigo_menu_entry + ctx.getPageTitle(subMenu) + "</td></a>";

        out.write("\n   page_bookmark_mylinks_submenu_id = '");
        out.print( ctx.getPageId(subMenu) );
        out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
        out.print( subMenu );
        out.write("', '");
        // The link HTML is escaped because it sits inside a single-quoted JavaScript string
        // literal.
        out.print( StringUtils.escapeForJS(new_window_link) );
        out.write("');\n           }\n        }\n    }\n");

    }

        out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
        // The breadcrumb HTML is placed into the parent window's path_of_active_page element, if
        // that element exists.
        out.print( displayPath.toString() );
        out.write("\";\n    }\n}\n\n</script>\n\n");
 // Emits the numeric page id and the string page id as hidden inputs.
 out.println("<input type=hidden name=pageId value='" + subMenu + "'>"); 
        out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

    // Closes the header timing span and opens the body span, which is closed after the body
    // whether or not access was granted.
    ctx.getPerfLog().end ("Page::Header::" + ctx.getPageURL(subMenu));
    ctx.getPerfLog().begin ("Page::Body::" + ctx.getPageURL(subMenu));

    // A context marked invalid by the access check gets only a warning paragraph. The flag is
    // reset to true so the session-wide context does not carry the refusal into the next page.
    if (!ctx.isValid()) {
        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
        out.println("You do not have privilege to access this page.<br>");
        out.println(ctx.getGUIContext().getLook().endParagraph());
        ctx.setValid(true);
    }
    else {

        // Defines a client object holding two localized messages, escaped for use in double-quoted
        // JavaScript strings.
        out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
        out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
        out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
        out.write("\n\n<script src=\"/js/tree.js\"></script>\n\n");
        // The from and to tree beans are kept in the session basket under the localized From and
        // To message texts. The same texts label the two selectors, so both trees survive across
        // requests of this page.
        CategoryTreeBean fromCategoryTree = SessionBeanBasket.getCatTree(ctx, ctx.getMessage(ResourceList.GENERAL_INFO_FROM).toString());
        CategoryTreeBean toCategoryTree = SessionBeanBasket.getCatTree(ctx, ctx.getMessage(ResourceList.GENERAL_INFO_TO).toString());
        // The security object for the view-hierarchy-nodes action is given to both selectors. The
        // to selector is also given the from tree.
        Object sbo = ctx.getSecurityContext().getSelectBeanSecurityObject(ObjectActionInfo.Hierarchy__view_hierarchy_nodes);
        ISelectBean c2 = new SelectCategoryTree(ctx, fromCategoryTree, sbo, ctx.getMessage(ResourceList.GENERAL_INFO_FROM).toString());
        ISelectBeanAdapter c3 = new SelectCategoryTree(ctx, toCategoryTree, fromCategoryTree, sbo, ctx.getMessage(ResourceList.GENERAL_INFO_TO).toString());
        ISelectBean[] args = new ISelectBean[]{c2, c3};
        // The manager holds the two selectors in order and renders them. The form further down
        // posts a hidden sequence value of 3 in the request this manager receives.
        SelectBeanManager sbm = new SelectBeanManager(ctx, fuzaoRequest, subMenu, ctx.getMessage(ResourceList.HIERARCHY_INFO_MAPPING).toString() + " ", "", false, args);

        ICategoryTree fromCategoryTreeBean = fromCategoryTree.getBean();
        ICategoryTree toCategoryTreeBean = toCategoryTree.getBean();
        // The map cached by an earlier request of this session, if any; refocus and save requests
        // work on it rather than rebuilding it.
        ICategoryTreeMap map = (ICategoryTreeMap)ctx.getSessionContext().getFromSession("CategoryTreeMap");
        // doit selects the action: "edit", the to selector's own select-bean string, "submit_map"
        // from the popup, or "refocus" when the tree is expanded. When absent it defaults to "-1",
        // which matches none of the literal actions.
        String doitValue = StringUtils.checkString(fuzaoRequest.getParameter("doit"), "-1");
        int src_ctr_id = common.util.Checks.checkCategoryTreeId(fuzaoRequest.getParameter("src_ctr_id"));
        int dst_ctr_id = common.util.Checks.checkCategoryTreeId(fuzaoRequest.getParameter("dst_ctr_id"));
        BackLink backLink = new BackLink(fuzaoRequest);
        ButtonList buttons = new ButtonList();

        // Per-source-category destination id strings cached with the map; they feed the drill-down
        // tree's dst_ids values.
        HashMap extraAttribs = (HashMap)ctx.getSessionContext().getFromSession("ExtraAttribs");

        // An edit request carrying two valid tree ids loads both trees by id and puts them into
        // the session beans, overriding whatever was selected before.
        if (doitValue.equals("edit") && common.util.Checks.isCategoryTreeIdValid(src_ctr_id) && common.util.Checks.isCategoryTreeIdValid(dst_ctr_id)) {
            fromCategoryTreeBean = ctx.getCatalogMgr().getCategoryTreeById(src_ctr_id);
            fromCategoryTree.setBean(fromCategoryTreeBean);
            toCategoryTreeBean = ctx.getCatalogMgr().getCategoryTreeById(dst_ctr_id);
            toCategoryTree.setBean(toCategoryTreeBean);
        }
        // On edit, or when the to selector was just submitted, the map between the two current
        // trees is rebuilt. The map and a fresh extraAttribs are saved to the session, and the
        // manager moves to sequence 3 so the mapping view is drawn.
        if ((doitValue.equals("edit")) || (doitValue.equals(c3.getSelectBeanString()))) {

            map = fromCategoryTreeBean.getCategoryTreeMap(toCategoryTreeBean);
            ctx.getSessionContext().saveIntoSession("CategoryTreeMap", map);
            extraAttribs = new HashMap();

            // collect the mapped destination ids of each source category as "|id|id..."
            Iterator it1 = map.getSrcCategoryIdSet().iterator();
            while(it1.hasNext()) {
                // Each source category with at least one destination gets a one-element list
                // holding "|id|id...", keyed by its id as a string. For example, source 12 mapped
                // to 40 and 41 becomes "12" -> ["|40|41"], and sources with no destinations get no
                // entry.
                int srcCondId = common.util.Checks.checkCategoryId(it1.next().toString());
                MultiTypeList list = map.getDstCategoryIdList(srcCondId);
                if ( (list != null) && (list.size() != 0) )
                {
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < list.size(); i++)
                        sb.append(new StringBuffer().append("|").append(list.getInt(i)).toString());
                    ArrayList alist = new ArrayList();
                    alist.add(sb.toString());
                    extraAttribs.put(Integer.toString(srcCondId), alist);
                }
            }
            ctx.getSessionContext().saveIntoSession("ExtraAttribs", extraAttribs);
            // Sequence 3 is the state in which the mapping view below is shown.
            sbm.setSequence(3);
        }

        out.write("\n\n\n\n\n");
        // Renders the two selectors with the instruction to choose two hierarchies.
        out.print( sbm.render(subMenu, ctx.getMessage(ResourceList.HIERARCHY_INFO_CHOOSE_TWO_HIERARCHIES).toString(), "") );
        out.write("\n\n\n\n\n");

        if (sbm.isCurrentSequence(3) ) {
            // Saving takes master locks on the map's source and target trees. If either is held
            // elsewhere, an AustinException with the tree-in-use message ends the attempt.
            if (doitValue.equals("submit_map")) {
                try {
                    // Any exception from here to the commit is caught below, which rolls back the
                    // transaction and shows the save-error message instead of the success message.
                    if (!ctx.getLockMgr().acquireMasterLock(LockObjectEnum.CATEGORY_TREE_ENUM, map.getSrcId()))
                        throw new AustinException(ctx.getMessage(ResourceList.CATEGORY_ERROR_TREE_ALREADY_IN_USE, null));
                    if (!ctx.getLockMgr().acquireMasterLock(LockObjectEnum.CATEGORY_TREE_ENUM, map.getDstId()))
                        throw new AustinException(ctx.getMessage(ResourceList.CATEGORY_ERROR_TREE_ALREADY_IN_USE, null));

                    // update_src_id names the one source category being saved, and dst_ids its new
                    // destinations as "|40|41". The cached string for that source is replaced
                    // first so the redrawn tree shows the new state.
                    int update_src_id = common.util.Checks.checkCategoryId(fuzaoRequest.getParameter("update_src_id"));
                    String dst_ids = StringUtils.checkString(fuzaoRequest.getParameter("dst_ids"), "");
                    if (common.util.Checks.isCategoryIdValid(update_src_id)) {
                        ArrayList alist = new ArrayList();
                        alist.add(dst_ids);
                        extraAttribs.put(new StringBuffer().append("").append(update_src_id).toString(), alist);

                        // Tokenizing "|40|41" on "|" yields 40 and 41, because the leading
                        // delimiter produces no empty token. Each id is looked up in the target
                        // tree, and an empty dst_ids gives an empty list.
                        StringTokenizer strT = new StringTokenizer(dst_ids, "|");
                        ArrayList result = new ArrayList();
                        while(strT.hasMoreTokens())
                            result.add(toCategoryTreeBean.getCategory(common.util.Checks.checkCategoryId(strT.nextToken())));
                        map.setMappings(fromCategoryTreeBean.getCategory(update_src_id), result);

                        // Queues a hierarchy-map-modified event carrying both tree ids, both tree
                        // names and the source category id, all as strings.
                        Enqueue.enQueueCategoryTreeMapModified (ctx, ctx.getMessage(ResourceList.HIERARCHY_INFO_HIERARCHY_MAP_MODIFIED).toString(), (new StringBuffer().append(fromCategoryTreeBean.getId()).append("")).toString(), (new StringBuffer().append(toCategoryTreeBean.getId()).append("")).toString(), fromCategoryTreeBean.getName(), toCategoryTreeBean.getName(), (new StringBuffer().append(update_src_id).append("")).toString());
                    }
                    // Commits after the mapping and event work. The commit still runs when
                    // update_src_id is invalid, in which case nothing was changed.
                    ctx.getDBContext().commit();
                    out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.HIERARCHY_INFO_MAPPING_WAS_SUCCESSFULLY_SAVED).toString()));
                }
                catch (AustinException e) {
                    ctx.getDBContext().rollback();
                    out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.HIERARCHY_ERROR_ERROR_SAVE_MAP).toString(), e));
                }
                catch (Exception e) {
                    ctx.getDBContext().rollback();
                    out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.HIERARCHY_ERROR_ERROR_SAVE_MAP).toString(), e));
                }
            }
            // Both values default to the source tree's root category id.
            String refocus_ids = StringUtils.checkString(fuzaoRequest.getParameter("refocus_ids"), (new StringBuffer().append(fromCategoryTreeBean.getRootCategory().getId()).append("")).toString());
            String recenter_on = StringUtils.checkString(fuzaoRequest.getParameter("recenter_on"), (new StringBuffer().append(fromCategoryTreeBean.getRootCategory().getId()).append("")).toString());
            // only ids are echoed into the page
            if (!refocus_ids.matches("[-0-9|]*")) {
                refocus_ids = String.valueOf(fromCategoryTreeBean.getRootCategory().getId());
            }
            // recenter_on is printed as a bare number inside a JavaScript comparison, so it must
            // be a single optionally negative integer.
            if (!recenter_on.matches("-?[0-9]+")) {
                recenter_on = String.valueOf(fromCategoryTreeBean.getRootCategory().getId());
            }
            // countTokens sizes the array exactly: "5|12" gives ["5", "12"], and an empty string
            // gives a zero-length array.
            StringTokenizer strT = new StringTokenizer(refocus_ids, "|");
            String refocus[] = new String[strT.countTokens()];
            int i = 0;
            if (strT.hasMoreTokens()){
                while(strT.hasMoreTokens()){
                    refocus[i] = strT.nextToken();
                    i++;
                }
            }

        // Client-side tree model. Each CatNode shows a mapping icon that opens the
        // category-selection popup with the node's id, its current dst_ids and the target tree id,
        // and only nodes with parents get the icon. postRes, which the popup calls, fills the
        // hidden fields and submits with doit set to submit_map.
        out.write("\n\n\n\n<script language=\"JavaScript\">\n\n//================================================================================\n//\n// CatNode\n//\n//================================================================================\n\nvar cnList = new Array();\nvar no_map = \"");
        out.print( StringUtils.escapeForJS( ctx.getImage(ResourceList.CATALOG_IMAGE_CATEGORY_MAPPING_POPUP).toString(26, 20, "absmiddle")) );
        out.write("\";\nvar map_exists = \"");
        out.print( StringUtils.escapeForJS( ctx.getImage(ResourceList.CATALOG_IMAGE_CATEGORY_MAPPING_EXISTS_POPUP).toString(26, 20, "absmiddle")) );
        out.write("\";\n\n\nfunction CatNode_toString()\n{\n    var s = \"\"\n        + \"&nbsp; \" + this.name + (this.isLocalized && !this.hasLocalizedName ? \"<font color=red>&nbsp;*</font>\": \"\");\n\n\n    s += \"&nbsp;\";\n    if  (this.parents.length != 0)\n    {\n        s += \"<a href='' onclick='openMapWin(\\\"\" + this.id + \"\\\",\\\"\" + this.dst_ids + \"\\\"); return false;'>\";\n        if (this.dst_ids == \"\")\n        {\n            s+= no_map + \"</a>\";\n        }\n        else\n        {\n            s+= map_exists + \"</a>\";\n        }\n    }\n    return s;\n}\n\n/**\n * Who cares about the isLatest?\n */\nfunction CatNode(flattened_attribs)\n{\n    var attribs_array = unflattenAttribs(flattened_attribs);\n\n    this.id               = attribs_array[\"id\"];\n    this.name             = attribs_array[\"name\"];\n    this.hasChildren      = attribs_array[\"hasChildren\"];\n    this.isLatest         = attribs_array[\"isLatest\"];\n    this.isLocalized      = attribs_array[\"isLocalized\"];\n    this.hasLocalizedName = attribs_array[\"hasLocalizedName\"];\n    this.dst_ids          = attribs_array[\"dst_ids\"];\n\n    cnList[this.id] = this;\n\n    if (this.id == ");
        // The node whose id equals recenter_on gets a selected_category anchor, which the refocus
        // submits jump to through the form action's fragment.
        out.print( recenter_on );
        out.write(")\n        this.name = \"<a name=selected_category></a>\" + this.name;\n\n    this.dst_ids = (this.dst_ids == null ? \"\" : this.dst_ids);\n\n    this.parents    = new Array();\n    this.children   = new Array();\n    this.addChild   = Node_addChild;\n    this.toString   = CatNode_toString;\n    this.isLatest = (\"true\" == this.isLatest);\n    this.hasChildren = (\"true\" == this.hasChildren);\n    this.isLocalized = (\"true\" == this.isLocalized);\n    this.hasLocalizedName = (\"true\" == this.hasLocalizedName);\n}\n\nvar window_dst_categories = null;\n\nfunction openMapWin(id, dst_ids)\n{\n        window_dst_categories = openTrigoPopupWin(\n                                        '");
        out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_SELECT_MKT_CATEGORY) );
        out.write("?src_id=' + id\n                                        + '&dst_ids=' + dst_ids +'&dst_ctr_id=' + ");
        out.print( toCategoryTreeBean.getId() );
        // Clicking a node that has children already loaded removes it and all its loaded
        // descendants from refocus_ids (collapse). Otherwise it adds the node (expand), then
        // resubmits with doit set to refocus.
        out.write(" + \"&ignoreItemsOnlyOnLeaf=true\");\n}\n\nfunction closeWin()\n{\n    if (window_dst_categories != null && !window_dst_categories.closed)\n    {\n        window_dst_categories.close();\n    }\n}\n\nfunction postRes(src_id, dst_ids)\n{\n    closeWin();\n    var f = document.category_to_category_map;\n    f.dst_ids.value = dst_ids;\n    f.update_src_id.value = src_id;\n\n    f.doit.value = \"submit_map\";\n    f.submit();\n}\n\n\nfunction submit_refocus_form_blindly(cnId)\n{\n    var f = document.category_to_category_map;\n    f.refocus_ids.value = cnId;\n    f.doit.value = \"refocus\";\n    f.recenter_on.value = cnId;\n    f.action=\"");
        out.print( Tools.getURL(ctx, subMenu) );
        out.write("#selected_category\";\n    f.submit();\n}\n\nfunction submit_refocus_form(cnId)\n{\n    var cn = cnList[cnId];\n    var f = document.category_to_category_map;\n    f.doit.value = \"refocus\";\n    f.recenter_on.value = cnId;\n    if (cn.hasChildren && (cn.children.length != 0))\n        deleteFromList(cnId);\n    else\n        addToList(cnId);\n    f.submit();\n}\n\n\n\nfunction addToList(cnId)\n{\n    var f = document.category_to_category_map;\n    var refocus_ids = f.refocus_ids.value;\n    f.refocus_ids.value = addToDelimited(refocus_ids, cnId);\n    f.action=\"");
        out.print( Tools.getURL(ctx, subMenu) );
        out.write("#selected_category\";\n}\n\n\n\nfunction deleteFromList(cnId)\n{\n    var f = document.category_to_category_map;\n    var refocus_ids = f.refocus_ids.value;\n    f.refocus_ids.value = deleteFromDelimited(refocus_ids, cnId);\n\n    var cn = cnList[cnId];\n    for (var i = 0; i < cn.children.length; ++i)\n    {\n        deleteFromList(cn.children[i].id);\n    }\n    f.action='");
        out.print( Tools.getURL(ctx, subMenu) );
        out.write("#selected_category';\n}\n\n</script>\n\n");
        out.write("\n");
        // Heading for the mapping view, made of the localized title followed by the source tree's
        // name and a closing quote.
        out.print( ctx.getGUIContext().getLook().startParagraph(subMenu, ctx.getMessage(ResourceList.HIERARCHY_INFO_HIERARCHY_MAP_FOR).toString() + fromCategoryTreeBean.getName() + "'", -1) );
        out.write("\n");
        out.print( ctx.getGUIContext().getLook().endParagraph() );
        // The form posts back to this same page. doit stays "refocus" unless postRes changes it,
        // and sequence 3 is posted so the mapping view is drawn again.
        out.write("\n\n<p>\n<form method=post name=category_to_category_map action=\"");
        out.print( Tools.getURL(ctx, subMenu) );
        out.write("\" onsubmit='closeWin(); return true'>\n<input type=hidden name=doit value=\"refocus\">\n<input type=hidden name=sequence value=3>\n<input type=hidden name=update_src_id>\n<input type=hidden name=dst_ids>\n\n");

        out.println("<script language=\"JavaScript\">");
        // Writes the drill-down data for the source tree, expanded at the refocus ids, with
        // dst_ids taken from extraAttribs. The lines after it render cnroot through
        // displayDrillDownNode.
        out.println(CategoryTreeView.displayDrillDown (ctx, fromCategoryTreeBean, refocus, extraAttribs, toCategoryTreeBean)); 
        out.write("\ndocument.write(\"<table cellspacing=0 cellpadding=0 border=0>\");\ndocument.write(displayDrillDownNode(cnroot, \"\", true, true));\ndocument.write(\"</table>\");\n</script>\n<input type=hidden name=refocus_ids value=\"");
        // The validated refocus ids are posted back so the same nodes stay expanded on the next
        // request.
        out.print( refocus_ids );
        out.write("\">\n<input type=hidden name=src_ctr_id value=");
        // Both tree ids are posted with every submit of this form.
        out.print( fromCategoryTreeBean.getId() );
        out.write(">\n<input type=hidden name=dst_ctr_id value=");
        out.print( toCategoryTreeBean.getId() );
        out.write(">\n<input type=hidden name=recenter_on>\n    ");
        // Adds the back link's own form fields so the back target survives the round trips.
        out.print( backLink.getIntoForm() );
        out.write("\n<p>\n\n");
out.println("</form>");
        out.write("\n\n<br>\n<p>\n\n");
// The button list is still empty when this scroller is drawn; the back button is added only
// afterwards.
out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));
        out.write("\n\n");
        }

        // The back button is added and printed on every permitted visit, whether or not the
        // mapping view was drawn.
        buttons.addButton(ctx, backLink);
        out.println(buttons); 
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n\n\n<!-- start footer -->\n\n");
} // User privilege to access page Valid
    ctx.getPerfLog().end ("Page::Body::" + ctx.getPageURL(subMenu));

        // Client script that measures the time since initialTime in the browser and appends the
        // server time to the same sPerformance string.
        out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

    // Timing errors are only printed, so a failure here never replaces the page with the error
    // redirect.
    try {
        perf.stop();
        out.println("sPerformance += \"[Server (ms): " + perf.getDiff() + "]\";");
        AustinPerformance.update(subMenu, perf.getDiff());
    }
    catch (Throwable t) {
        t.printStackTrace();
    }

        out.write("\n// alert(sPerformance);\n</script>\n\n");
// Writes the look's bottom row and closes the document.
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
        // Any failure in the page body replaces the rest of the output with a script that sends
        // the whole window to the static error page. Failures that are not AustinException are
        // logged.
        String html2Display = "<script language=\"JavaScript\">\n" +
            "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
            "</script>\n";
        try {
            if (!(t instanceof AustinException)) {
                Logger.getLogger("jsp.footer").error("Not an AustinException", t);
            }

            // When exception_visible is "true" and the user isAustin(), the stack trace is shown
            // in an error block instead of redirecting.
            if (("true".equals(Configuration.getValue("exception_visible", ""))) && (ctx.isAustin())) {
                CharArrayWriter outc = new CharArrayWriter(1000);
                PrintWriter outp = new PrintWriter(outc);
                t.printStackTrace(outp);
                html2Display = UtilBean.showError(ctx, outc.toString());
                outp.close();
            }
        }
        catch (Throwable t1) {
        }
        finally {
            out.println(html2Display);
        }
    }
    finally {
        try {
            // The page's database work is cleaned up first. Then the page timing span is closed,
            // and the performance log is written and committed in a new transaction. If that fails
            // it is rolled back and logged, and the context is cleaned up again in every case.
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end ("Page::" + ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
        }
        catch (Throwable t) {
            ctx.getDBContext().rollback();
            t.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", t);
        }
        finally {
            ctx.getDBContext().cleanUp();
        }
        // Pairs with the registerJSP call made at the start of the page body.
        FuzaoThread.unregisterThread();
    }

// Runs only when something during the request recorded a forward URL in the GUI context.
if (!(null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet()))
{
        String forwardMsg;
        StringBuffer nextPageQueryString = new StringBuffer("");

        // format the parameter map into ?...&...&...
        HashMap params = ctx.getGUIContext().getJSPForwardParams();
        if (!(null == params || params.size() <= 0))
        {
            // The parameter map becomes a query string: the first entry gets "?" and later ones
            // "&". So {a=1, b=2} gives "?a=1&b=2" in the map's iteration order, with keys and
            // values appended as they are.
            Iterator it = params.entrySet().iterator();
            int cnt = 0;
            for ( ; it.hasNext(); cnt++)
            {
                Map.Entry pair = (Map.Entry) it.next();
                String key = (String) pair.getKey();
                String val = (String) pair.getValue();
                if (cnt == 0)
                {
                    nextPageQueryString.append(new StringBuffer().append("?").append(key).append("=").append(val).append("").toString());
                }
                else // > 0
                {
                    nextPageQueryString.append(new StringBuffer().append("&").append(key).append("=").append(val).append("").toString());
                }
            }
        }

        {
        // append url and query string
        forwardMsg = new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL()).append(new String(nextPageQueryString.toString().getBytes("UTF-8"), "ISO8859-1")).toString();
        }

        // clear session related info
        ctx.getGUIContext().setJSPForwardURL(null);
        out.clear(); // clear the out stream
        // The query string was turned into UTF-8 bytes and read back as ISO8859-1, so each
        // non-ASCII character becomes one character per UTF-8 byte. An é, for example, becomes two
        // characters. The forward URL is reset before forwarding so it is not reused by a later
        // request.
        pageContext.forward(forwardMsg);
        return; // always get out with this
}

        out.write("\n");
        out.write("\n");
        out.write("\n");
    } catch (Throwable t) {
        // Discards buffered output before handing the failure to the page context's exception
        // handling.
        if (out != null && out.getBufferSize() != 0) out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
    } finally {
        // Releases any tags left on the stack and returns the page context to the factory, whether
        // or not the request succeeded.
        while (!(_jspx_iterTags.empty()))
          ((Tag) _jspx_iterTags.pop()).release();
        if (jspxFactory != null) jspxFactory.releasePageContext(pageContext);
    }
  }
}
