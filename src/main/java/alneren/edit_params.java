/*
 * Renders a screen-parameter editing page for one instance through `_jspService`, which runs once
 * per request. It gets or creates the session-scoped `AustinContext` and forwards users whose
 * security context is invalid to the login page. It then checks view privilege and writes the
 * headers, scripts, a breadcrumb menu and a form whose body comes from `EditParams` and which
 * posts to the save-parameters page. Perf-log timers bracket the whole page, the header and the
 * body, and the inner finally block cleans up and commits or rolls back the database context.
 * After that, any forward URL stored in the GUI context is followed by a server forward or, if the
 * response is already committed, by a script redirect.
 */
package alneren;

import com.ibm.ccd.customization.common.EditParams;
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
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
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

import org.apache.jasper.runtime.JspException;

/**
 * Page for editing screen parameters.
 */
public class edit_params extends HttpJspBase {

    /**
     * Page id that drives everything page-specific here: URL, title, page id string, privilege
     * lookup, menu, user-activity log entry and perf-log keys.
     */
    static int subMenu = ResourceList.PAGE_OBJ_EDIT_PARAMS;

    //cvs version info
     static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/customization/jsp/edit_params.jsp#1 $";
    static final String cvsTagName = "$Name:  $";

    /**
     * Static flag for the double-checked initialisation at the top of `_jspService`, so
     * `_jspx_init` runs at most once per class, not once per request.
     */
    private static boolean _jspx_inited = false;

    public final void _jspx_init() throws JspException {
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;
        // Holds tags that the outer finally block releases; nothing in this method pushes onto it,
        // so that loop finds it empty.
        Stack tagStack = new Stack();


        try {
            // The unsynchronised check skips the lock on the common path, and the second check
            // inside the lock keeps two first requests from both running `_jspx_init`.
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
            // Arguments ask for a session, an 8192-character output buffer and auto-flush; the
            // buffer is what makes the later `out.clear()` calls and the server-side forwards
            // possible before anything is committed.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                        "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            out.write("<!--\n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Example Corp.\n-->\n\n");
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

    // The three headers together tell browsers and proxies not to reuse a cached copy; an
    // `Expires` value of -1 is not a valid date and is read as already expired.
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires","-1");
    response.setHeader("Cache-Control", "no-cache");

out.write("\n\n");
out.write("\n\n");
 
    // Replaces the content type set at the start with the configured charset, the same value that
    // is later written into the meta tag.
    response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);

out.write("\n");
AustinContext ctx = null;
// Locking on the session keeps two concurrent requests of one user from each creating an
// `AustinContext` and one overwriting the other in session scope.
synchronized (session) {
    ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (ctx == null){
	try {
	    ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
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
 /*--- Trigo Login Functionality (start) ---*/
   FuzaoRequest myRequest = new FuzaoRequest(request);
   // A present `trigo_login` parameter makes the context reinitialise itself from this request
   // before the validity check below, so a login submitted to this page can validate the session
   // directly.
   String trigo_login = StringUtils.checkString(myRequest.getParameter("trigo_login"), null);
   if (null != trigo_login)
   {
       ctx.initializeContextFromRequest(myRequest);
   }
   // On an invalid security context, `redirectTo` is set to this page's URI plus query string only
   // for the secure-invoker page or when `trigo_login` was sent; in every other case it stays
   // null. The value is stored as the forward URL, the buffered output is dropped and the request
   // is forwarded to the login page, ending this request.
   if (false == ctx.getSecurityContext().isValid())
   {
       String redirectTo = null;
       if (subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER &&
           null == trigo_login)
       {
       }
       else
       {
           redirectTo = myRequest.getRequestURI() + "?" + myRequest.getQueryString();
       }
       ctx.getGUIContext().setJSPForwardURL(redirectTo);
out.write("\n");

       out.clear();
       pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
       return;
   }
   try
   {

       // Pairs with `FuzaoThread.unregisterThread()` in the finally block below, which runs
       // however the page body ends.
       FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

       // begin performance logging for page
       ctx.getPerfLog().reset();
       // This page-level timer is ended in the finally block, just before the perf log is dumped;
       // the header and body timers nest inside it.
       ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

       // check privilege
       boolean noAccess =
           (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
           (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
           !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
           (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
           (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
           (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
           (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);

       // Pages flagged Austin-only are refused when the current context is not Austin, whatever
       // privileges the user has.
       boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

       // set the privilege flag if required
       if ((noAccess || austinOnly) && !ctx.getPageId(subMenu).startsWith("HELP_"))
       {
           ctx.setValid(false);
       }

       ctx.getGUIContext().setCurrentSubMenu(subMenu);

       // get compId

       int compId = ctx.getCompanyId();

       /* start writing HTML result */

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
out.write("\n\n<!-- i18n_begin by asmith, 2004-07-19 -->\n");
out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by asmith, 2004-07-19 -->\n\n");
out.write("\n");
out.write("\n");
String font="";
// With `GB18030_enabled` set to `on`, the font style string is inserted into the popup table cell
// of the `show` script below; otherwise `font` stays empty and nothing is added.
if (Configuration.getValue("GB18030_enabled", "off").equals("on")) {
    font="style=\"font-family:宋体-18030\"" ;
}

out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by bjones, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
out.print(font );
out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n");
out.write("\n<script>var initialTime = (new Date()).valueOf();</script>\n");

    AustinTimer timer = new AustinTimer();

    // The locale parameter is split on underscores into at most language, country and variant,
    // with missing parts left empty. For example "en_US" gives ("en", "US", "") and "fr" gives
    // ("fr", "", "").
    if (null != myRequest.getParameter("locale"))
    {
        String locale = myRequest.getParameter("locale");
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
                  variant=st.nextToken();
              }
           }
        }
        ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
    }

    // Only bit 0 of the log flag decides whether the visit is recorded. A flag of 3 logs and a
    // flag of 2 does not.
    if ((ctx.getSecurityContext().getLogFlag() & 1) == 1)
    {
        int userId = ctx.getSecurityContext().getUserId();
        // An Austin context records the context's current company id; any other user records the
        // company from the security context.
        int companyId = ctx.isAustin() ? compId : ctx.getSecurityContext().getCompanyId();
        GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, companyId, subMenu, new Date()));
    }

    // set the page with the local context
    ctx.getLocalContext().setPage(subMenu);

    // begin performance timer on header
    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));


 
    // Rebuilding the look here, before the head is written, makes the stylesheet and paragraph
    // markup below come from the requested look.
    String tempLook = myRequest.getParameter("display_look");
    if (null != tempLook)
    {
        ctx.getGUIContext().buildLook(tempLook);
    }

out.write("\n\n<html ");
if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) { out.write(" dir=\"RTL\" "); }
out.write(">\n<head>\n<title>");
out.print(Tools.displayTitle(ctx, subMenu) );
out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print(common.util.Const.CHARSET_VALUE);
out.write("\">\n\n");
out.print(UtilBean.getHeadFont() );
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
out.write("\n\n");
out.print( ctx.getGUIContext().getLook().getStyleSheet() );
out.write("\n\n");
out.print( UtilBean.getAppFont(ctx) );
out.write("\n\n");

    // Session timing in seconds, with 1800 passed to `checkInt` as the fallback. With that value
    // the warning window is 1800 / 6 = 300, the scripts below wait 1000 * (1800 - 300) = 1,500,000
    // ms after the last post before asking, and the message shows 300 / 60 = 5 minutes.
    int inactiveInterval = StringUtils.checkInt(common.util.Configuration.getValue("max_inactive_interval"), 1800);
    int warningInterval = inactiveInterval / 6;

out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print(1000 * (inactiveInterval - warningInterval));
out.write(")\n        {\n            if (window.confirm(\"");
out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object [] {(warningInterval / 60) + ""}));
out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print(1000 * (inactiveInterval - warningInterval));
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print(1000 * (inactiveInterval - warningInterval));
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print(1000 * (inactiveInterval - warningInterval));
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object [] {(warningInterval / 60) + ""}));
out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print(1000 * (inactiveInterval - warningInterval));
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print(1000 * (inactiveInterval - warningInterval));
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print(1000 * (inactiveInterval - warningInterval));
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print(1000 * (inactiveInterval - warningInterval));
out.write(");\n    }\n</script>\n");
out.write("\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print(UtilBean.getToolbarPos(ctx) );
out.write("\n");
out.write("\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n");
out.write("\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
 
    /*******************************************************
    *
    * Prepare the menu info for display
    *
    *******************************************************/
    StringBuffer menuText = new StringBuffer();
    StringBuffer temp = new StringBuffer();
    // The breadcrumb is built from the innermost menu outward. `temp` starts as the current page
    // name in bold, and each parent found is prepended as a link plus a separator image.
    TopMenu2 topMenu = ctx.getMenu(subMenu);
    IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(topMenu.getColorSchemeName());

    menuText.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

    temp.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    temp.append("<b><font color='#111111'>");
    temp.append(topMenu.getMainPageName(ctx));
    temp.append("</font></b></td>");

    // Example for a chain A (top), B, C (current): after the first pass `temp` holds link(B),
    // separator, C. After the second it holds link(A), separator, link(B), separator, C. The loop
    // stops when A has no parent.
    while (topMenu.getParentMenu()!= null)
    {
    topMenu = topMenu.getParentMenu();

    // If the parent of topMenu is not null, topMenu is not the top menu
    String topMenuName = topMenu.getParentMenu()==null ?
                         topMenu.getName() : topMenu.getMainPageName(ctx);

    StringBuffer oldstring = temp;
    temp = new StringBuffer();
    temp.append("<td valign='middle' nowrap style='font-size:7pt'>");
    temp.append("<a target=rightframe href='");
    temp.append(ctx.getPageURL(topMenu.getMainPageId()));
    temp.append("'>");
    temp.append("<b><font color='#111111'>");
    temp.append(topMenuName);
    temp.append("</font></b></a></td>");

    temp.append("<td valign='middle'>");
    temp.append(colorScheme.getSeparatorImgTag(ctx));
    temp.append("</td>");

    // Appending the old buffer after the new cell is what makes each parent come before the
    // entries already built.
    temp.append(oldstring);
    }
    menuText.append(temp);
    menuText.append("</tr></table>");

 
out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 
    // For pages with the add flag, the page link HTML is escaped for JavaScript and handed to
    // `LastVisitedModule.instance.addLink` in the nested left frame. Each frame level is
    // null-checked, so nothing happens when the page is not inside that frame set.
    if (ctx.getPageAddFlag(subMenu))
    {
    String bookmarkStr = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
        "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
        ctx.getPageTitle(subMenu) + "</td></a>";

out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print( ctx.getPageId(subMenu) );
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print(subMenu);
out.write("', '");
out.print(StringUtils.escapeForJS(bookmarkStr));
out.write("');\n           }\n        }\n    }\n");
 
    }

// The breadcrumb table built above is written into the parent document's `path_of_active_page`
// element, if the parent has one.
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print(menuText.toString());
out.write("\";\n    }\n}\n\n</script>\n\n");

    // Page number and page id string written as hidden inputs.
    out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
    out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

    // end performance timer on header
    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

    // begin performance timer on body
    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

    // if the user has privilege, continue to generate the page
    if (!ctx.isValid())
    {
        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
        out.println("You do not have privilege to access this page.<br>");
        out.println(ctx.getGUIContext().getLook().endParagraph());
        // reset the flag
        ctx.setValid(true);
    }
    else
    {

out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
out.write("\n\n\n");
 
                   // Page id and instance id from the request, with "0" and 0 passed as the
                   // fallbacks. The instance id picks which parameters `EditParams` renders, and
                   // both are sent back as hidden fields to the save-parameters page.
                   String fatherPageId = StringUtils.checkString(myRequest.getParameter("page_id"), "0");
                   int instance_id = StringUtils.checkInt(myRequest.getParameter("instance_id"), 0);
               
out.write("\n\n<form method=\"post\" name=\"per_form\" action=\"");
out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SAVE_PARAMS));
out.write("\" onSubmit='return setupForSubmit()'>\n    <input type=\"hidden\" name=\"__page_id__\" value=\"");
// the request value is HTML-escaped before being placed in the attribute
out.print( fatherPageId.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;") );
out.write("\">\n    <input type=\"hidden\" name=\"__instance_id__\" value=\"");
out.print( instance_id );
out.write("\">\n    <p>\n        <table border=0 valign=top cellspacing=0 cellpadding=2 width='100%'>\n        <tr><td align=center>\n\n        ");

// Any exception from building the parameter screen or the submit button is written as a result
// message inside the table cell, so the form still closes and the footer, timing script and commit
// still run.
try
{


     // Screen HTML is built for the chosen instance using this page id, the context's company id
     // and the user id.
     out.println(EditParams.getScreenHTML(ctx, instance_id, subMenu , ctx.getCompanyId(), ctx.getSecurityContext().getUserId()));

out.write("\n\n                </td></tr>\n                <tr><td align=center>\n\n        ");

	// The submit button is rendered inside `per_form` using the commit-button image.
	out.println(UtilBean.getSubmitButton(ctx,
             ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON)
        , "per_form"
        , true    // in form
        , null )
) ;

  
}

catch(Exception ex)
{
    out.println(UtilBean.showResult(ctx,ex + ""));
}

out.write("\n\n        </td></tr>\n        </table>\n    </p>\n</form>\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");

    }

    // Closes the body timer started before the privilege branch, so both the warning path and the
    // form path are measured.
    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

// Client time is measured from the `initialTime` set by the head script. Server time is appended
// from the `AustinTimer` started before the locale handling, and the same difference is recorded
// per page in `AustinPerformance`. Failures there are only printed, so they cannot stop the
// footer.
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
 try
{
// stop timer
timer.stop();
out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");

AustinPerformance.update(subMenu, timer.getDiff());
}
catch ( Throwable t )
{
t.printStackTrace();
}

out.write("\n// alert(sPerformance);\n</script>\n\n");
 // Footer row for this page, written after the timing script and before the closing body tag.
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
   catch(Throwable e)
    {
        // build some script to handle exception
        String errorDisplay = "<script language=\"JavaScript\">\n" +
            "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
            "</script>\n";
        try
        {

            // Only exceptions that are not `AustinException` are logged to `jsp.footer`.
            if (!(e instanceof AustinException))
            {
                Logger.getLogger("jsp.footer").error("Not an AustinException", e);
            }

            // show the stack trace if the exception visible is set to true
            if ("true".equals(common.util.Configuration.getValue("exception_visible","")) && ctx.isAustin())
            {
                int size = 1000;
                CharArrayWriter caw = new CharArrayWriter(size);
                PrintWriter pw = new PrintWriter(caw);
                e.printStackTrace(pw);
                errorDisplay = UtilBean.showError(ctx, caw.toString());
                pw.close();
            }
        }
        catch (Throwable t)
        {
            // ignored; the error display is still written below
        }
        finally
        {
            // Written from finally, so the error output appears even if logging or building the
            // trace throws.
            out.println(errorDisplay);
        }
    }
    finally
    {
	// Perf logging ends and the perf log is dumped after `useTransaction` and before `commit`, so
	// a failure anywhere in this sequence takes the rollback branch. `cleanUp` runs again in the
	// inner finally whether commit or rollback happened.
	try
	{
          ctx.getDBContext().cleanUp();

    	  // end performance logging for page
          ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

          // commit the transaction
          ctx.getDBContext().useTransaction();

          // dump the performance result
          ctx.getPerfLog().dump();
          ctx.getDBContext().commit();
	}
 	catch (Throwable t )
	{
          ctx.getDBContext().rollback();
	  t.printStackTrace();
	  Logger.getLogger("jsp.footer").error("Performance: rollback", t);
        }
        finally 
        {
          ctx.getDBContext().cleanUp();
        }
        // Runs after the database work on every path through the page body, matching the
        // `registerJSP` call made before it.
        FuzaoThread.unregisterThread();
    }

    // A forward URL stored in the GUI context during this request is followed here. Its parameters
    // are joined as `?k1=v1&k2=v2`: the first entry gets `?` and every later one gets `&`, in the
    // map's iteration order.
    if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
    {
        StringBuffer params = new StringBuffer("");
        HashMap urlParams = ctx.getGUIContext().getJSPForwardParams();
        if (null != urlParams && urlParams.size() > 0)
        {
            int cnt = 0;
            Set set = urlParams.entrySet();
            Iterator iter = set.iterator();
            while(iter.hasNext())
            {
                Map.Entry entry = (Map.Entry)iter.next();
                String key = (String)entry.getKey();
                String value = (String)entry.getValue();
                if (cnt == 0)
                {
                    params.append("?" + key + "=" + value + "");
                }
                else
                {
                    params.append("&" + key + "=" + value + "");
                }
                cnt++;
            }
        }
        // The parameter string's UTF-8 bytes are turned back into a string one character per byte.
        // For example, é becomes two characters, so the non-ASCII bytes pass through the
        // ISO-8859-1 forward unchanged.
        final String ffURL = ctx.getGUIContext().getJSPForwardURL() +
                new String(params.toString().getBytes("UTF-8"), "ISO8859-1");
        // Clearing the stored URL keeps the next request that uses this context from forwarding
        // again.
        ctx.getGUIContext().setJSPForwardURL(null);
 
        // A server forward is not possible once part of the response has been sent, so the browser
        // is sent on by script instead. Otherwise the buffered page is discarded and the request
        // is forwarded.
        if (response.isCommitted())
        {
            // Part of the page has already been sent, so the browser is sent on to the URL instead.
            out.println("<script language=\"JavaScript\">\n" +
                "document.location.href = \"" + StringUtils.escapeForJS(ffURL) + "\"\n" +
                "</script>");
        }
        else
        {
            out.clear();
            pageContext.forward(ffURL);
        }
        return;
      
    }

out.write("\n");
out.write("\n");
out.write("\n");
 } catch (Throwable t) {
		// The page buffer is cleared before `handlePageException`, so the error handling does not
		// follow partial page output.
		if (out != null && out.getBufferSize() != 0)
		    out.clearBuffer();
		if (pageContext != null) pageContext.handlePageException(t);
 } finally {
	// release any tags left on the stack
	while (!tagStack.empty()) {
		((Tag)tagStack.pop()).release();
	}
	// Hands the page context back to the factory whether or not the request succeeded.
	if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
 }
}
}
