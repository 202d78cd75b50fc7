/*
 * Serves an HTML menu page for the page id held in subMenu. It finds or creates a session-wide
 * context and sends users whose security context is not valid to the login page. Otherwise it
 * checks page access, applies locale and look parameters, may log the visit, and writes the
 * header, breadcrumb, session-timeout script and a body of links to six spec-related pages the
 * user may view. Timing is kept in the context's perf log in nested Page, Header and Body
 * sections, and the log is committed through the context's DB context. Afterwards a forward URL
 * left pending in the GUI context can redirect the request.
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
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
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

public class cat_spec extends HttpJspBase 
{
    /**
     * Page id used for every context lookup on this page: URL, title, id string, menu, access
     * check, access log and performance monitor entry.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CAT_SPEC;

    /**
     * Static flag, so the empty init hook runs once per class, not once per request; checked twice
     * around the lock so later requests skip synchronization.
     */
    private static boolean _jspx_inited = false;

    public final void _jspx_init()
                         throws JspException {
    }
	
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException 
    {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        javax.servlet.ServletContext application = null;
        javax.servlet.ServletConfig config = null;
        JspWriter out = null;
        Object page = this;
        Stack _jspx_tags = new Stack();
	
        try {
            if (!_jspx_inited) {
                synchronized (this) {
                    if (!_jspx_inited) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            // The page context is created with session support and an 8192-character buffer that
            // is flushed automatically; that buffer is what later out.clear() calls discard before
            // a forward.
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            pageContext = _jspxFactory.getPageContext(this, request, response,
                                                      "", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
        
            out.write("<!---- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n -- restricted by GSA ADP Schedule Contract with Acme Corp.\n-->\n\n");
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
            
            // These three headers keep browsers and proxies from caching the page, so returning to
            // it fetches a fresh copy built from the current session state.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");
            
            out.write("\n\n");
            out.write("\n\n");
        
        // Replaces the ISO-8859-1 content type set above with the charset from Const, which also
        // appears in the meta tag of the head.
        response.setContentType("text/html; charset="+Const.CHARSET_VALUE);
        
        out.write('\n');
                
        AustinContext ctx = null;
        
        // Locking on the session makes concurrent requests from one session share a single context
        // instead of each storing its own. The context lives in session scope, so flags set on it,
        // such as validity or a forward URL, carry over to the next request.
        synchronized (session) {
            ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
            if (ctx == null){    
                try {
                    ctx = (common.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
                }
                catch (ClassNotFoundException exc) {
                    // A missing class is rethrown as InstantiationException, and any other failure
                    // is wrapped in a ServletException; either one leaves this block without
                    // storing a context.
                    throw new InstantiationException(exc.getMessage());
                }
                catch (Exception exc) {
                    throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
                }
                pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
            }
        }
        
        out.write('\n');
 
        FuzaoRequest freq = new FuzaoRequest(request);                              
        // A login attempt is marked by the trigo_login parameter. When it yields non-null, the
        // context is first filled from the request, which lets the validity check below see the
        // new credentials.
        String loginAttempt = StringUtils.checkString(freq.getParameter("trigo_login"), null);
     
        if(null != loginAttempt) { 
            ctx.initializeContextFromRequest(freq);
        }
           
        if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid() )
        {
            // remember the requested page so the login can return to it
            String originalURL = subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != loginAttempt ?
                                 freq.getRequestURI() + "?" + freq.getQueryString() : null;
 
            // The return URL is kept only for the secure invoker page or a login attempt, and
            // otherwise set to null. The buffer is then discarded, because a forward needs
            // uncommitted output. Returning here skips the perf and DB cleanup below, which only
            // starts at the next try block.
            ctx.getGUIContext().setJSPForwardURL(originalURL);
                out.write('\n');
                out.clear();   
                pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
                return;
        }
 
        try
        {
            // Registers the page with the thread and opens the outer Page perf section. Both are
            // matched in the finally block below by the unregister call and by the end of the Page
            // section.
            FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
            ctx.getPerfLog().reset();
            ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
            
            // True only when the user lacks the pageId + "__view" action and the page is none of
            // the exempt pages named here, such as no-privilege, sign-out, renderer and workflow
            // step.
            boolean pageInvalid = ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
                                   (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
                                   !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(
                                                                       ctx.getPageId(subMenu) + "__view"))) &&  
                                  (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
                                  (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
                                  (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
                                  (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
            
            boolean austinInvalid = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
            
            // Pages whose id starts with HELP_ are never marked invalid. For other pages the flag
            // takes effect at the body stage, where a warning replaces the content.
            if ((pageInvalid || austinInvalid) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0))
            {
                ctx.setValid(false);
            }
            ctx.getGUIContext().setCurrentSubMenu(subMenu);
            
            // Read before the user log below, where it is the company logged for users for whom
            // ctx.isAustin() is true.
            int caller_company_id = ctx.getCompanyId();
            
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
            
            out.write("\n\n<!-- i18n_begin by dev1, 2004-07-19 -->\n");
            out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by dev1, 2004-07-19 -->\n\n");
            out.write("\n");
            out.write("\n");

            // font style used in the option tooltip when GB18030 is enabled
            String fontStyle = "";
            // The GB18030 option is off unless the configuration value is exactly "on". When on,
            // the popup tooltip cell gets a font-family style for that character set.
            if (Configuration.getValue("GB18030_enabled", "off").equals("on")) {
                fontStyle = "style=\"font-family:\u5b8b\u4f53-18030\"";
            }
            // initialTime is read by the footer script to compute client-side load time in
            // milliseconds.
            out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
            // show(obj) copies the selected option text of a select element into a browser popup.
            // It shows the popup once at zero width to read its scrollWidth, hides it, then shows
            // it again at that width at the event offset.
            out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by dev2, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
            out.print(fontStyle);
            out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

            // Timer for the server part of the page; it is stopped in the footer and its
            // difference goes both to the client script and to AustinPerformance.
            AustinTimer timer = new AustinTimer();

            // locale given as language_country_variant
            if (null != freq.getParameter("locale")) {
                // The parameter is split on underscores into at most three parts: "en_US" gives
                // language en, country US and an empty variant, and "fr" gives only a language.
                // The locale must be set before the html tag is written, which reads it for
                // right-to-left direction.
                String localeParam = freq.getParameter("locale");
                String country = "";
                String language = "";
                String variant = "";
                StringTokenizer tokenizer = new StringTokenizer(localeParam, "_");
                if (tokenizer.hasMoreTokens()) {
                    language = tokenizer.nextToken();
                    if (tokenizer.hasMoreTokens()) {
                        country = tokenizer.nextToken();
                        if (tokenizer.hasMoreTokens()) {
                            variant = tokenizer.nextToken();
                        }
                    }
                }
                ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
            }

            // log the user activity when the user's log flag is set
            if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1) {
                // Only the lowest bit of the log flag counts: a flag of 3 logs the visit, a flag
                // of 2 does not. The company recorded is the context's company for Austin contexts
                // and the user's own company otherwise.
                int userId = ((IUserData) ctx.getSecurityContext()).getUserId();
                int logCompanyId = ctx.isAustin() ? caller_company_id : ((IUserData) ctx.getSecurityContext()).getCompanyId();
                GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, logCompanyId, subMenu, new Date()));
            }

            ctx.getLocalContext().setPage(subMenu);
            // Opens the Header perf section, closed just before the body starts; it nests inside
            // the Page section opened earlier.
            ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
            // A display_look parameter rebuilds the look before any header output, since the style
            // sheet, paragraphs and bottom row below all come from getLook().
            if (null != freq.getParameter("display_look"))
                ctx.getGUIContext().buildLook(freq.getParameter("display_look"));
            
            out.write("\n\n<html ");
            // Right-to-left direction is added when the current locale belongs to a bidi region.
            if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) out.write(" dir=\"RTL\" ");
            out.write(">\n<head>\n<title>");
            out.print(Tools.displayTitle(ctx, subMenu));
            out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
            out.print(Const.CHARSET_VALUE);
            out.write("\">\n\n");
            out.print(UtilBean.getHeadFont());
            out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
            out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");

	out.write("\n\n");
	// The look's style sheet and the application font are written after the menu skins, so they
	// follow those links in the head.
	out.print(ctx.getGUIContext().getLook().getStyleSheet());
	out.write("\n\n");
	out.print(UtilBean.getAppFont(ctx));
	out.write('\n');
	out.write('\n');
	
            // session timeout warning
            int interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
            int warning_gap_in_interval_seconds = interval/6; // warn the user this many seconds before the session expires
            
            
            out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            // With the default interval the script waits (1800 - 300) * 1000 = 1500000 ms of
            // inactivity. The message then reports 300 / 60 = 5 minutes. Integer division means a
            // gap under 60 seconds shows 0 minutes.
            out.print((interval-warning_gap_in_interval_seconds)*1000);
            out.write(")\n        {\n            if (window.confirm(\"");
            out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{ (warning_gap_in_interval_seconds/60)+"" }));
            // When the user confirms, the hidden form submits to /blank.jsp to keep the session
            // alive and the check is scheduled again a full period later. Until the threshold is
            // reached, the check reschedules itself for the time remaining.
            out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((interval-warning_gap_in_interval_seconds)*1000);
            out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((interval-warning_gap_in_interval_seconds)*1000);
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print((interval-warning_gap_in_interval_seconds)*1000);
            // For browsers other than IE4 the confirm runs in a small popup window that writes its
            // own reset form. The popup calls resetTrigoSessionPopup on its opener and then
            // closes.
            out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
            out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{ (warning_gap_in_interval_seconds/60)+"" }));
            out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((interval-warning_gap_in_interval_seconds)*1000);
            out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((interval-warning_gap_in_interval_seconds)*1000);
            // The IE4 branch writes a zero-size iframe and a form targeting it, so the keep-alive
            // request loads in the iframe and leaves the page in place.
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((interval-warning_gap_in_interval_seconds)*1000);
            out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((interval-warning_gap_in_interval_seconds)*1000);
            out.write(");\n    }\n</script>\n\n");      
            out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
            out.print(UtilBean.getToolbarPos(ctx));
            out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" ");
        out.write("TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// breadcrumb path from the top menu down to the current page
StringBuffer path_str = new StringBuffer();
StringBuffer parents = new StringBuffer();
// The color scheme of the current page's menu supplies the separator image placed between
// breadcrumb cells.
TopMenu2 cur_menu = ctx.getMenu(subMenu);
IColorScheme cs = ctx.getGUIContext().getColorScheme(cur_menu.getColorSchemeName());
path_str.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
parents.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
parents.append("<b><font color='#111111'>");
parents.append(cur_menu.getMainPageName(ctx));
parents.append("</font></b></td>");
// Walks up the menu parents, each time placing the parent's link and a separator in front of the
// cells built so far, so the path reads root first. For menus A > B > C with C current, the result
// is A, separator, B, separator, C, and only C is plain bold text. The root shows getName(), all
// other levels their main page name.
while (cur_menu.getParentMenu() != null)
{
    cur_menu = cur_menu.getParentMenu();
    String menu_name = null == cur_menu.getParentMenu() ? cur_menu.getName() : cur_menu.getMainPageName(ctx);
    final String style ="style='font-size:7pt'";
    StringBuffer result = new StringBuffer();
    result.append("<td valign='middle' nowrap " + style + "><a target=rightframe href='");
    result.append(ctx.getPageURL(cur_menu.getMainPageId()));
    
    result.append("'><b><font color='#111111'>"); 
    result.append(menu_name);
    result.append("</font></b></a></td>");
    
    result.append("<td valign='middle'>"+cs.getSeparatorImgTag(ctx)+"</td>");
    result.append(parents);
    parents = result;
}

path_str.append(parents);
path_str.append("</tr></table>");

out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 
          // For pages flagged for adding, the script passes the page id and a JS-escaped link to
          // LastVisitedModule in the left frame. It reaches that frame through
          // top.frames[0].frames[0].frames[0] and checks each step for null so a missing frame is
          // skipped.
          if (ctx.getPageAddFlag(subMenu)) {
             String title = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
                          "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + 
                          ctx.getPageTitle(subMenu) + "</td></a>";
                          
             out.write("\n   page_bookmark_mylinks_submenu_id = '");
             out.print(ctx.getPageId(subMenu));
             out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
             out.print( subMenu);
             out.write("', '");
             out.print(StringUtils.escapeForJS(title));
             out.write("');\n           }\n        }\n    }\n");
             
          }
          
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
// The breadcrumb HTML is placed into the parent window's path_of_active_page element when that
// element exists.
out.print( path_str.toString());

      out.write("\";\n    }\n}\n\n</script>\n\n");
// Hidden inputs carry both the numeric page id and its string id.
out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
 out.println("<input type=hidden name=pageStr value='"+ctx.getPageId(subMenu) + "'>");



            ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
            ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
        
        // An invalid context shows a warning in place of the content and is then reset to valid.
        // The context is session-scoped, so without the reset every later page in the session
        // would show the warning.
        if (!ctx.isValid())
        {
            out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
            out.println("You do not have privilege to access this page.<br>");
            out.println(ctx.getGUIContext().getLook().endParagraph());
            ctx.setValid(true);
        }
        else
        {
            // client-side error messages
            out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
// Localized messages for the client renderer script are escaped for JS before being put into
// string literals.
out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
  out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
            out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
            out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
                 out.write("\n");
                 out.write("\n");
                 out.write("\n");
                 out.write("\n");
                 out.write("\n");
                 out.write("\n");
                 BackLink backLink = new BackLink(freq); 
                 out.write("\n");
// Each of the six blocks below adds a titled paragraph with the description of one spec-related
// page, but only when the user has that page's view action. A user with none of them sees only the
// back link.
if(((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_SPECS_CONSOLE__view)) {
 out.write("\n");
 out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_SPECS_CONSOLE, ctx.getPageTitle(ResourceList.PAGE_OBJ_SPECS_CONSOLE), ResourceList.PAGE_OBJ_SPECS_CONSOLE, freq));
 out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_SPECS_CONSOLE));
 out.write("\n");
 out.print(ctx.getGUIContext().getLook().endParagraph()); 
 out.write("\n");
} 
 out.write("\n");
if(((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_SPEC_TREE__view)) {
 out.write("\n");
 out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_SPEC_TREE, ctx.getPageTitle(ResourceList.PAGE_OBJ_SPEC_TREE), ResourceList.PAGE_OBJ_SPEC_TREE, freq));
 out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_SPEC_TREE));
 out.write("\n");
 out.print(ctx.getGUIContext().getLook().endParagraph()); 
 out.write("\n");
} 
 out.write("\n");
if(((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_IMPORT_SPEC__view)) {
 out.write("\n");
 out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_IMPORT_SPEC, ctx.getPageTitle(ResourceList.PAGE_OBJ_IMPORT_SPEC), ResourceList.PAGE_OBJ_IMPORT_SPEC, freq));
 out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_IMPORT_SPEC));
 out.write("\n");
 out.print(ctx.getGUIContext().getLook().endParagraph()); 
 out.write("\n");
} 
 out.write("\n");
if(((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_IMPEXP_SPEC__view)) {
 out.write("\n");
 out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_IMPEXP_SPEC, ctx.getPageTitle(ResourceList.PAGE_OBJ_IMPEXP_SPEC), ResourceList.PAGE_OBJ_IMPEXP_SPEC, freq));
 out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_IMPEXP_SPEC));
 out.write("\n");
 out.print(ctx.getGUIContext().getLook().endParagraph()); 
 out.write("\n");
} 
 out.write("\n");
if(((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_SPEC_MAP_PARENT__view)) {
 out.write("\n");
 out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_SPEC_MAP_PARENT, ctx.getPageTitle(ResourceList.PAGE_OBJ_SPEC_MAP_PARENT), ResourceList.PAGE_OBJ_SPEC_MAP_PARENT, freq));
 out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_SPEC_MAP_PARENT));
 out.write("\n");
 out.print(ctx.getGUIContext().getLook().endParagraph()); 
 out.write("\n");
} 
 out.write("\n");
if(((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_INHERITANCE_RULE_CONSOLE__view)) {
 out.write("\n");
 out.print(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_INHERITANCE_RULE_CONSOLE, ctx.getPageTitle(ResourceList.PAGE_OBJ_INHERITANCE_RULE_CONSOLE), ResourceList.PAGE_OBJ_INHERITANCE_RULE_CONSOLE, freq));
 out.print(ctx.getPageDescription(ResourceList.PAGE_OBJ_INHERITANCE_RULE_CONSOLE));
 out.write("\n");
 out.print(ctx.getGUIContext().getLook().endParagraph()); 
 out.write("\n");
} 
 out.write("\n");
 // The back link is built from the request, and its table is written after the section paragraphs,
 // whatever access the user has.
 out.print(	backLink.displayBackTable(ctx));
 out.write("\n");
 out.write("\n");
 out.write("\n");
 out.write("\n");
 out.write("\n\n\n<!-- start footer -->\n\n");
 
        }
        // Closes the Body perf section, which covers both the warning and the normal body.
        ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
       
        out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
 
        // Timing and monitor updates are wrapped so that a failure there only prints a stack trace
        // and does not stop the footer or bottom row from being written.
        try {
           timer.stop();
           out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
           
           // put the total time into the server monitor
           AustinPerformance.update(subMenu, timer.getDiff());
        }catch(Throwable ex) {
            ex.printStackTrace();   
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
 

    } catch ( Throwable t ) {
       // By default the error output is a script that sends the top window to the static error
       // page.
       StringBuffer hrefRef= new StringBuffer();
       hrefRef.append( "<script language=\"JavaScript\">\n");
       hrefRef.append( "top.document.location.href = \"" );
       hrefRef.append( Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR));
       hrefRef.append( "\"\n");
       hrefRef.append("</script>\n");
       
       try {
           if( !(t instanceof AustinException)) {
               Logger.getLogger( "jsp.footer" ).error( "Not an AustinException", t );
           }
           // When exception_visible is "true" and ctx.isAustin() is true, the redirect is replaced
           // by the stack trace shown through UtilBean.showError. Errors while building this are
           // ignored, and the finally block writes whichever output was prepared.
           if( "true".equals( Configuration.getValue( "exception_visible", "" ) ) &&
               ctx.isAustin() ) {
               CharArrayWriter cw = new CharArrayWriter( 1000 );
               PrintWriter pw = new PrintWriter( cw );
               t.printStackTrace( pw );
               hrefRef = new StringBuffer(UtilBean.showError(ctx, new String(cw.toCharArray())));
               pw.close();
           }
       } catch( Throwable ignore ) {}
       finally { 
           out.println(hrefRef.toString());
       }
       
        } finally {
            // commit the performance log, rolling back on failure
            try {
            // DB cleanup runs before the perf log is written in its own transaction and again
            // afterwards in any case. Commit failures roll back and are logged, and the thread is
            // unregistered in every case once this block is reached.
            ctx.getDBContext().cleanUp();
          
            {
				ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));			
				ctx.getDBContext().useTransaction();
				ctx.getPerfLog().dump();
				ctx.getDBContext().commit();
            }
            }catch (Throwable commitEX){
               {
                    ctx.getDBContext().rollback();                   
                    commitEX.printStackTrace();  
                    Logger.getLogger( "jsp.footer" ).error( "Performance: rollback", commitEX );
                }
            }
            finally {                
                    ctx.getDBContext().cleanUp();               
            }
            FuzaoThread.unregisterThread();            
        }
       				  
		if(ctx != null && ctx.getGUIContext() != null && ctx.getGUIContext().isJSPForwardSet())
        {
            String encodedURLWithParams = "";
            StringBuffer paramsAppender = new StringBuffer ("");                

            // A forward URL stored in the GUI context during the page is followed after the page
            // is built. Its parameters are appended in map iteration order, so a map of a=1 and
            // b=2 can give "?a=1&b=2" or "?b=2&a=1".
            HashMap map = ctx.getGUIContext().getJSPForwardParams();
                
            if (map != null && map.size()>0)
            {
                int mapCnt = 0;

                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet())
                {
                    String key = (String) entry.getKey();
                    String value    = (String) entry.getValue();
                        
                    if (mapCnt == 0)
                    {
                        paramsAppender.append("?" + key + "=" + value + "");
                    }
                    else
                    {
                        paramsAppender.append("&" + key + "=" + value + "");
                    }
                    mapCnt++;
                }
            }
                
            // only the appended parameters are re-encoded
            encodedURLWithParams = ctx.getGUIContext().getJSPForwardURL() + new String(paramsAppender.toString().getBytes("UTF-8"),"ISO8859-1");                                      

            // The stored URL is cleared before forwarding, so the session-scoped context does not
            // forward again on the next request. The buffer is cleared because the forward needs
            // uncommitted output.
            ctx.getGUIContext().setJSPForwardURL(null);
            out.clear();
            pageContext.forward(encodedURLWithParams);
            return;
        }	
			
        out.write('\n');
        out.write('\n');
        out.write("\n\n");
       
            
        } catch (Throwable t) {
            // Failures outside the page's own handler discard any buffered output and go to the
            // container's page exception handling.
            if ((out != null) && (out.getBufferSize() != 0))
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            // Any tags pushed on the stack are released, and the page context is always given back
            // to the factory.
            while (!_jspx_tags.empty())
                ((Tag) _jspx_tags.pop()).release();
            if (_jspxFactory != null)
                _jspxFactory.releasePageContext(pageContext);
        }
    }
}
