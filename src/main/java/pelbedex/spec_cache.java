/*
 * Serves an administration page that shows the statistics and contents of one of five object
 * caches, and lets the user flush it or switch to another cache. A request first gets or creates
 * the session-scoped context, sends users with an invalid security context to the login page, and
 * checks view privilege. It then writes the header with the session-timeout scripts and the
 * breadcrumb, followed by the body with cache counters, a table of cached objects and the buttons.
 * The request ends by writing timing data, committing or rolling back the database context, and
 * possibly forwarding. The session context carries the security state, forward URL, performance
 * log and database context between these steps; the cache is flushed before its counters are read.
 */
package pelbedex;

import com.ibm.ccd.content.common.LookupTableCache;
import com.ibm.ccd.element.common.AttrGroupCache;
import com.ibm.ccd.element.common.SpecLoader;
import com.ibm.ccd.element.interfaces.ICache;
import com.ibm.ccd.element.interfaces.ICacheable;
import com.ibm.ccd.element.interfaces.INamed;
import com.ibm.ccd.element.interfaces.IVersioned;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.ObjectCacheType;
import common.error.AustinException;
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
import common.security.interfaces.ISecurityAccessHandler;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;
import common.web.webobjects.controls.SelectInputCtrl;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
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
 * Servlet page whose whole request handling happens in _jspService; each request re-reads the form
 * parameters doit and cache_type to decide what to show or flush.
 */
public class spec_cache extends HttpJspBase {

    /**
     * Page id shared by every request and used for every page-level lookup: URL, title, privilege
     * id, menu, activity log and performance statistics.
     */
    static int subMenu = ResourceList.PAGE_OBJ_SPEC_CACHE;

    Logger logger = Logger.getLogger("jsp.subspec_popup");

    private static boolean _jspx_inited = false;

    /**
     * Runs once, before the first request is handled, through the guarded block in _jspService; it
     * does nothing.
     */
    public final void _jspx_init() throws JspException {
    }

    /** Escapes a request value for output inside an HTML attribute. */
    private static String escapeHtml(String value) {
        // A null value stays null. For example, the input a'b<c becomes a&#39;b&lt;c, and the
        // single quote matters because the result is written inside the single-quoted cache_type
        // attribute of the form.
        if (value == null) {
            return null;
        }
        StringBuffer escaped = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '\'': escaped.append("&#39;"); break;
                case '"': escaped.append("&quot;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * Writes the whole response through a buffered JspWriter. The outer try/finally makes sure
     * pooled tags and the page context are released on every path, including the early return to
     * the login page.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;

        Stack _tag_tracker = new Stack();

        try {
            // Double-checked test: only the first thread in runs _jspx_init, and later requests
            // skip the lock once the static flag is true.
            if (_jspx_inited == false) {
                synchronized (this) {
                    if (_jspx_inited == false) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments are no error page, session required, an 8192-character buffer and
            // autoflush, so output can still be cleared before the forwards below as long as it
            // stays under the buffer size.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                    "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            out.write("<!--\n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Example Corp.\n-->\n\n");
            out.write("\n");
            out.write("\n\n");
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');

// These headers stop browsers and proxies from caching, so each visit shows the live cache
// counters instead of a stale copy.
response.setHeader("Pragma", "no-cache");
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control","no-cache");

            out.write("\n\n");
            out.write("\n\n");

response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

            out.write('\n');
            AustinContext ctx = null;
            // Locking the session keeps two concurrent requests of the same session from each
            // creating and storing a separate context.
            synchronized (session) {
                ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null) {
                    try {
                        ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
                    } catch (ClassNotFoundException e) {
                        throw new InstantiationException(e.getMessage());
                    } catch (Exception e) {
                        throw new ServletException(" Cannot create bean of class common.context.AustinContext", e);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }
            out.write('\n');
            FuzaoRequest fuzaoreq = null;
            fuzaoreq = new FuzaoRequest(request);

            // When the request carries a trigo_login value, the context is initialised from the
            // request before the security check, so a login request can make the context valid
            // here.
            String trigo_login = StringUtils.checkString(
                fuzaoreq.getParameter("trigo_login"), null);
            if (null != trigo_login)
            {
                ctx.initializeContextFromRequest(fuzaoreq);
            }
            if (!ctx.getSecurityContext().isValid())
            {
                // remember the requested page so it can be shown after login
                String lastPage = null;
                // The requested URI plus query string is kept for after login only for the secure
                // invoker page or a login request; otherwise the stored forward URL is set to
                // null.
                if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigo_login)
                    lastPage = fuzaoreq.getRequestURI() + "?" + fuzaoreq.getQueryString();

                ctx.getGUIContext().setJSPForwardURL(lastPage);

            out.write('\n');
            // Buffered output is dropped so the forward starts clean, and the return skips the
            // rest of the page while the outer finally still releases the page context.
            out.clear();
    pageContext.forward(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
    return;

            }
            boolean valid = true;

            try
            {
                // Paired with FuzaoThread.unregisterThread in the inner finally, which runs
                // whether the page succeeds or fails.
                FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

                // The log is reset for each request; the "Page::" entry begun here is ended in the
                // inner finally just before the log is dumped.
                ctx.getPerfLog().reset();
                ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
                // The page is allowed if its id is one of the exempt pages or the user holds the
                // "<pageId>__view" action, and the next line also requires ctx.isAustin() for
                // pages flagged as Austin-only.
                valid = valid && (subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE ||
                                  subMenu == ResourceList.PAGE_OBJ_SIGN_OUT ||
                                  ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) ||
                                  subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY ||
                                  subMenu == ResourceList.PAGE_OBJ_RENDERER ||
                                  subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP ||
                                  subMenu == ResourceList.PAGE_OBJ_SIGN_OUT);
                valid = valid && (!ctx.getPageAustinOnlyFlag(subMenu) || ctx.isAustin());

                // Pages whose id starts with HELP_ never mark the context invalid. The invalid
                // flag is read and reset further down, where the body is replaced by a privilege
                // warning.
                if (!valid && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
                    ctx.setValid(false);
                ctx.getGUIContext().setCurrentSubMenu(subMenu);
                // Used as the logged company id only when ctx.isAustin() is true.
                int myCompanyId = ctx.getCompanyId();

            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("<!-- \n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n");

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

out.write("\n\n<!-- i18n_begin by devuser1, 2004-07-19 -->\n");
out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by devuser1, 2004-07-19 -->\n\n");

out.write("\n");
out.write("\n");

String gb18030EnabledStyle = "";
// With GB18030_enabled set to on, a font style is injected into the client-side popup markup; any
// other value, or no value, leaves it empty.
if (Configuration.getValue("GB18030_enabled", "off").equals("on"))
    gb18030EnabledStyle = "style=\"font-family:宋体-18030\"";


out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by devuser2, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
out.print(gb18030EnabledStyle);
out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n");
out.write("\n<script>var initialTime = (new Date()).valueOf();</script>\n");

    GenSecLogUseractivity rec = null;
    AustinTimer timer = new AustinTimer();

    // setting the locale as required
    {
        // The locale parameter is split on underscores into language, country and variant:
        // en_US_POSIX gives ("en","US","POSIX"), while "fr" gives ("fr","",""). Missing parts stay
        // empty strings.
        if (null != fuzaoreq.getParameter("locale"))
        {
            String temp=fuzaoreq.getParameter("locale");
            String country="";
            String variant="";
            String language="";
            StringTokenizer strtok=new StringTokenizer(temp, "_");
            if(strtok.hasMoreTokens())
            {
                language=strtok.nextToken();
                if(strtok.hasMoreTokens())
                {
                    country=strtok.nextToken();
                    if(strtok.hasMoreTokens())
                    {
                        variant=strtok.nextToken();
                    }
                }
            }
            ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
        }
    }
    // end of setting the locale
    if ((1 & ctx.getSecurityContext().getLogFlag()) == 1) {
        // Activity is logged only when bit 0 of the user's log flag is set, for example a flag of
        // 3 logs and a flag of 2 does not.
        int uid = ctx.getSecurityContext().getUserId();
        int cid = ctx.isAustin() ? myCompanyId : ctx.getSecurityContext().getCompanyId();

        rec = new GenSecLogUseractivity(uid,
                                        cid,
                                        subMenu,
                                        new Date());
        GenSecLogUseractivityTable.insert(ctx, rec);
    }

    // Records this page as the current one in the local context before the header is built.
    ctx.getLocalContext().setPage(subMenu);

    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

    // A display_look parameter rebuilds the look before the header reads its style sheet and,
    // later, its paragraph, scroller and bottom-row markup.
    if ((null != fuzaoreq.getParameter("display_look")))
        ctx.getGUIContext().buildLook(fuzaoreq.getParameter("display_look"));

    out.write("\n\n<html ");

    // Set the direction of the Text on a page if it is for a Right-to-Left language (Eg: Hebrew, Arabic)
    if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
        // Right-to-left locales get dir="RTL" on the html element so the whole page is mirrored.
        out.write(" dir=\"RTL\" ");
    }

    out.write(">\n<head>\n<title>");
    out.print(Tools.displayTitle(ctx, subMenu));
    out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
    out.print(Const.CHARSET_VALUE);
    out.write("\">\n\n");
    out.print(UtilBean.getHeadFont());
    out.write("\n<script src=\"/js/tools.js\"></script>\n\n");

    out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n");

  out.write("<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");

  out.write("\n\n");

out.print(ctx.getGUIContext().getLook().getStyleSheet());

  out.write("\n\n");
out.print(UtilBean.getAppFont(ctx));

  out.write("\n\n");

// Timeout in seconds, 1800 when the setting is missing or not a number. The warning comes a sixth
// earlier, so with 1800 the timers fire after (1800-300)*1000 = 1,500,000 ms and the prompt shows
// 300/60 = 5 minutes.
int session_timeout = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
int warning_before_session_timeout = session_timeout/6;

  out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
// Every timer below uses this same millisecond delay; when a post was more recent, the scripts
// instead wait for the delay minus the time since that post.
out.print((session_timeout - warning_before_session_timeout) * 1000);
  out.write(")\n        {\n            if (window.confirm(\"");
out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {warning_before_session_timeout/60+""}));
  out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((session_timeout - warning_before_session_timeout) * 1000);
  out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((session_timeout - warning_before_session_timeout) * 1000);
  out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((session_timeout - warning_before_session_timeout) * 1000);
  out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {warning_before_session_timeout/60+""}));
  out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((session_timeout - warning_before_session_timeout) * 1000);
  out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((session_timeout - warning_before_session_timeout) * 1000);
  out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((session_timeout - warning_before_session_timeout) * 1000);
  out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((session_timeout - warning_before_session_timeout) * 1000);
  out.write(");\n    }\n</script>\n\n");
out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print(UtilBean.getToolbarPos(ctx));
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

StringBuffer path = new StringBuffer();
StringBuffer pathlinks = new StringBuffer();

// The menu of this page supplies the breadcrumb, and its color scheme supplies the separator image
// between crumbs.
TopMenu2 currentMenu = ctx.getMenu(subMenu);
IColorScheme scheme = ctx.getGUIContext().getColorScheme(currentMenu.getColorSchemeName());
path.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

// The current page is the last crumb: bold and unlinked, taking the remaining width.
pathlinks.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
pathlinks.append("<b><font color='#111111'>");

pathlinks.append(currentMenu.getMainPageName(ctx));

pathlinks.append("</font></b></td>");

// build the breadcrumb from the current page up to the top menu
while (currentMenu.getParentMenu() != null)
{
    // Each step wraps the crumbs built so far, adding the parent's link and a separator in front
    // of them. For C under B under A, the result is A > B > C, and the loop stops at the top menu,
    // which has no parent.
    currentMenu = currentMenu.getParentMenu();
    // Only the top menu shows its own name; every other ancestor shows the name of its main page.
    String toShow = (null == currentMenu.getParentMenu()) ? currentMenu.getName() : currentMenu.getMainPageName(ctx);

    StringBuffer temppath;
    temppath = pathlinks;
    pathlinks = new StringBuffer();

    pathlinks.append("<td valign='middle' nowrap style='font-size:7pt'>"+
                     "<a target=rightframe href='"+ctx.getPageURL(currentMenu.getMainPageId())+"'>"+
                     "<b><font color='#111111'>" + toShow + "</font></b></a></td>");
    pathlinks.append("<td valign='middle'>" + scheme.getSeparatorImgTag(ctx) + "</td>");
    pathlinks.append(temppath);
}

path.append(pathlinks);
path.append("</tr></table>");


  out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
// For pages with the add flag, the script registers a link to this page with the left frame's
// last-visited list, reaching it through top.frames[0].frames[0].frames[0], and each frame is
// null-checked first.
if (ctx.getPageAddFlag(subMenu))
{
    String str="<a class=popupMenu target=rightframe href=\""+
                ctx.getPageURL(subMenu)+
                "\">"+
                "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"+
                ctx.getPageTitle(subMenu)+
                "</td></a>";
  out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print(ctx.getPageId(subMenu));
  out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print(subMenu);
  out.write("', '");
out.print(StringUtils.escapeForJS(str));
  out.write("');\n           }\n        }\n    }\n");
}
  out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
// The finished breadcrumb table is placed, through the enclosing double-quoted JavaScript string,
// into the parent document's path_of_active_page element when that element exists.
out.print(path.toString());
  out.write("\";\n    }\n}\n\n</script>\n\n");

// Hidden fields carry the numeric page id and its string id for client scripts and forms.
out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
// The warning replaces the whole body. Resetting the flag keeps the next request of the same
// session from inheriting the refusal.
if (!ctx.isValid())
{
    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
    out.println("You do not have privilege to access this page.<br>");
    out.println(ctx.getGUIContext().getLook().endParagraph());
    ctx.setValid(true);
}
else
{
  out.write("\n\n");
  out.write("<script>\n");
  out.write("function smartrenderer()\n");
  out.write("{\n");
  out.write("  this.SYNC_FAIL_JS = \"");
// Messages are escaped for JavaScript because they are placed inside double-quoted script strings.
out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
  out.write("\";\n");
  out.write("  this.ITEM_MODIFIED_JS = \"");
out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
  out.write("\";\n");
  out.write("  return this;\n");
  out.write("}\n");
  out.write("\n");
  out.write("var  SMARTRENDERER = smartrenderer();\n");
  out.write("</script>\n");
{
  // The form posts back to this same page. The client functions below set doit to flush_cache to
  // flush, or to empty to just refresh, and displayCache also changes cache_type.
  out.write("\n<form method=post name=spec_cache_form action='");
out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SPEC_CACHE));
  out.write("'>\n    <input type=hidden name=doit value=''>\n    <input type=hidden name=cache_type value='");
out.print(escapeHtml(fuzaoreq.getParameter("cache_type")));
  out.write("'>\n</form>\n\n");
 }
  out.write("\n<script language=\"JavaScript\">\n    function flushCache()\n    {\n        var formObj = document.spec_cache_form;\n        formObj.doit.value = 'flush_cache';\n        formObj.submit();\n        return true;\n    }\n\n    function refreshDisplay()\n    {\n        var formObj = document.spec_cache_form;\n        formObj.doit.value = '';\n        formObj.submit();\n        return true;\n    }\n\nfunction displayCache(val)\n{\n    var formObj = document.spec_cache_form;\n    formObj.doit.value = '';\n    formObj.cache_type.value = val;\n    formObj.submit();\n    return true;\n}\n\n</script>\n\n\n");
  out.write("\n\n");

    ICache cache = null;
    String cacheDesc = null;

    String act = fuzaoreq.getParameter("doit");
    // A cache_type that is missing or not known as a database name falls back to the spec cache.
    common.enum_.Enum cacheType = ObjectCacheType.getEnumFromDbName(fuzaoreq.getParameter("cache_type"));
    if (null == cacheType) cacheType = ObjectCacheType.SPEC_ENUM;
    // select the cache by the ordinal of its cache type
    switch (cacheType.num)
    {
        // The cache is chosen by the ordinal of its type: 0 spec loader, 1 lookup tables, 2 roles,
        // 3 access, 4 attribute collections; the description becomes the table title.
        case 0: {
            cache = SpecLoader.getInstance();
            cacheDesc = ctx.getMessage(ResourceList.SPEC_INFO_SPEC_CACHE).toString();
            break;
        }
        case 1: {
            cache = LookupTableCache.getInstance();
            cacheDesc = ctx.getMessage(ResourceList.SPEC_INFO_LOOKUP_TABLE_CACHE).toString();
            break;
        }
        case 2: {
            // The role cache and the access cache are obtained from the current security context
            // through its ISecurityAccessHandler view, not from a singleton.
            cache = ((ISecurityAccessHandler)ctx.getSecurityContext()).getRoleCache();
            cacheDesc = ctx.getMessage(ResourceList.SPEC_INFO_ROLE_CACHE).toString();
            break;
        }
        case 3: {
            cache = ((ISecurityAccessHandler)ctx.getSecurityContext()).getAccessCache();
            cacheDesc = ctx.getMessage(ResourceList.SPEC_INFO_ACCESS_CACHE).toString();
            break;
        }
        case 4: {
            cache = AttrGroupCache.getInstance();
            cacheDesc = ctx.getMessage(ResourceList.SPEC_INFO_ATTRIBUTE_COLLECTIONS_CACHE).toString();
            break;
        }
        default:
            break;
    }

    if ("flush_cache".equals(act))
    {
        // Flushing happens before the counters and objects are read, so the page right away shows
        // the cache state after the flush.
        cache.flushCache();
    }

    ButtonList buttonList = new ButtonList();
    final int cacheCapacity = cache.getCacheSize();
    final int cachedObjectsCount = cache.getCachedObjectCount();
    long hits  = cache.getCacheHits();
    long reqs  = cache.getCacheRequests();
    // Hit rate in whole percent: 45 hits of 60 requests gives 4500/60 = 75.0, so 75. The division
    // is done in double, so 0 hits of 0 requests gives NaN, which Math.round turns into 0.
    long percentage = Math.round((double) (hits * 100L) / reqs);

    out.write("\n<br>\n");
    out.print(ctx.getMessage(ResourceList.SPEC_INFO_RECENT_OBJ_TOP_LIST).toString());
    out.write("<br>\n");
    out.print(ctx.getMessage(ResourceList.SPEC_INFO_OBJ_CACHE).toString());
    out.write("<b>");
    out.print(cachedObjectsCount);
    out.write("</b><br>\n");
    out.print(ctx.getMessage(ResourceList.SPEC_INFO_MAX_CACHE).toString());
    out.write("<b>");
    out.print(cacheCapacity);
    out.write("</b><br>\n");
    out.print(ctx.getMessage(ResourceList.SPEC_INFO_CACHE_HITS).toString());
    out.write("<b>");
    out.print(hits);
    out.write("</b><br>\n");
    out.print(ctx.getMessage(ResourceList.SPEC_INFO_CACHE_REQ).toString());
    out.write("<b>");
    out.print(reqs);
    out.write("</b><br>\n");
    out.print(ctx.getMessage(ResourceList.SPEC_INFO_CACHE_HIT_PERCENTAGE).toString());
    out.write("\n<b>");
    out.print(percentage);
    out.write("%</b><br><br>\n<hr>\n\n");

    try
    {
        // Any failure while listing or rendering the objects is caught below and replaced by a
        // localised error message naming the cache type, so the buttons still show.
        ICacheable[] dataSet = cache.getCachedObjects();
        String columns[] = {"   ",
                            ctx.getMessage(ResourceList.GENERAL_INFO_NAME).toString(),
                            ctx.getMessage(ResourceList.GENERAL_INFO_VERSION).toString()
                           };
        // Only the row-number column has a fixed width; the name and version columns size
        // themselves.
        String widths[] = {"40", null, null};

        TableBean tbl = new TableBean(fuzaoreq, ctx, subMenu, cacheDesc, columns.length, columns, widths, "");
        // A null object array gets the "content not available" message, while a non-null array
        // with no rows gets the "cache empty" message.
        if (null != dataSet)
            tbl.setMsgIfEmpty(ctx.getMessage(ResourceList.SPEC_INFO_CACHE_EMPTY).toString());
        else
            tbl.setMsgIfEmpty(ctx.getMessage(ResourceList.SPEC_INFO_CONTENT_NOT_AVLBL).toString());
        // The table shows 25 rows per page.
        tbl.setPageSize(25);

        if (null != dataSet)
        {
            // most recently cached objects are listed first
            for (int i=dataSet.length-1; i >=0; i--)
            {
                // Rows are added from the end of the array, numbered from 1: with 3 objects, index
                // 2 is row 1 and index 0 is row 3. The same columns array is overwritten for each
                // row.
                ICacheable co = dataSet[i];
                columns[0] = (dataSet.length - i) + "";
                // Every cached object must implement INamed and IVersioned; if one does not, the
                // cast throws and the catch below shows the error message.
                columns[1] = ((INamed)co).getName();
                columns[2] = ((IVersioned)co).getVersionId() + "";
                tbl.addRow(columns);
            }
        }

        out.println(tbl.displayTable());
        out.println(TableBean.displayForm(ctx, fuzaoreq, subMenu));
    }
    catch (Exception exp)
    {
        // The trace goes to standard error and the user sees only the localised message.
        exp.printStackTrace();
        out.println(ctx.getMessage(ResourceList.SPEC_ERROR_ERROR_CACHE_INFO, new Object[] {cacheType.toString(ctx)}).toString());
    }


    final String refreshOnClick = "onclick='refreshDisplay(); return false'";
    final String flushOnClick = "onclick='flushCache(); return false'";
    final String changeOnChange = "displayCache(this.value); return false";
    // The choices show the localised type labels but submit the database names, which matches the
    // names that getEnumFromDbName parses on the next request.
    SelectInputCtrl selType = new SelectInputCtrl(ctx,
                                                  "selectCache",
                                                  ObjectCacheType.getStrValues(ctx),
                                                  ObjectCacheType.getDbNames(),
                                                  true,
                                                  false);
    // Changing the selection resubmits the form with the new cache_type and an empty doit, so
    // switching caches never flushes.
    selType.setProperty("onchange", changeOnChange);
    // The current type is preselected, so the control matches the cache being shown, including
    // after the fallback to the spec cache.
    selType.setValue(cacheType.db);

    // Both buttons call the client-side functions and then return false, so the click submits only
    // through spec_cache_form.
    buttonList.addButton(UtilBean.getSubmitButtonJS(ctx,
                                                    ctx.getImage(ResourceList.COMMON_IMAGE_REFRESH),
                                                    ctx.getMessage(ResourceList.GENERAL_INFO_REFRESH).toString(),
                                                    refreshOnClick,
                                                    true,
                                                    null));
    buttonList.addButton(UtilBean.getSubmitButtonJS(ctx,
                                                    ctx.getMessage(ResourceList.SPEC_INFO_FLUSH_CACHE).toString(),
                                                    flushOnClick,
                                                    true,
                                                    null));
    // The select control is inserted into a localised message, so the message decides where the
    // choice appears in the text.
    buttonList.addButton(ctx.getMessage(ResourceList.SPEC_INFO_DISPLAY_CACHE, new Object[] {selType.toString()}).toString());

    out.write("\n\n");

  // The scroller and the button row are both built from the same button list.
  out.print(ctx.getGUIContext().getLook().getScroller(subMenu, buttonList));
  out.write('\n');
  out.print(buttonList.display());
  out.write("\n\n\n");

  out.write("\n");
  out.write("\n");

  out.write("\n");
  out.write("\n\n\n<!-- start footer -->\n\n");
}
  // Ends the body section begun after the header, on both the privilege-warning and the normal
  // path.
  ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
  out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

try
{
    // Server time is measured from the timer created before the header was built. It is written
    // into the client script under the "Server (ms)" label and fed to the per-page statistics, and
    // any failure here is only printed.
    timer.stop();
    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
    AustinPerformance.update(subMenu, timer.getDiff());
}
catch (Throwable ex)
{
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
}
catch (Throwable ex)
{
    // By default, an error sends the top window to the static error page through a script.
    String func = "<script language=\"JavaScript\">\n" +
                  "top.document.location.href = \"" +
                  Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) +
                  "\"\n" +
                  "</script>\n";
    try
    {
        // Only exceptions that are not AustinException are logged.
        if (!(ex instanceof AustinException))
        {
            Logger.getLogger("jsp.footer").error("Not an AustinException", ex);
        }

        // The stack trace replaces the redirect script only when exception_visible is "true" and
        // ctx.isAustin() is true; other users always get the redirect.
        if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
        {
            CharArrayWriter caw = new CharArrayWriter(1000);
            PrintWriter pw = new PrintWriter(caw);
            ex.printStackTrace(pw);
            func = UtilBean.showError(ctx, caw.toString());
            pw.close();
        }
    }
    catch (Throwable ex2)
    {
    }
    finally
    {
        // Whatever happened while logging or formatting, the chosen script is always written;
        // failures inside the handler are swallowed.
        out.println(func);
    }
}

finally
{
    try
    {
        // Order matters: pending database work is cleaned up, the page timing ends, and the
        // performance log is then dumped inside its own transaction and committed.
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
    }
    catch (Throwable t)
    {
        // A failure anywhere in the dump or commit rolls back that transaction and is logged, and
        // it does not reach the user.
        ctx.getDBContext().rollback();
        t.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", t);
    }
    finally
    {
        // A second cleanup runs on both outcomes so the database context is released before the
        // thread is unregistered.
        ctx.getDBContext().cleanUp();
    }
    FuzaoThread.unregisterThread();

}

    // A forward URL set during the request, for example by a called component, is honoured after
    // cleanup, in place of the closing whitespace.
    if ((null != ctx)
      && (null != ctx.getGUIContext())
       && ctx.getGUIContext().isJSPForwardSet())
    {
        StringBuffer fwdLastPage = new StringBuffer("");
        HashMap map = ctx.getGUIContext().getJSPForwardParams();

        if (null != map && map.size() > 0 )
        {
            int i=0;
            for (Iterator it = map.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry entry = (Map.Entry)it.next();
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                if (i==0)
                {
                    // Parameters become a query string in map iteration order: {a=1, b=2} gives
                    // ?a=1&b=2; keys and values are appended unencoded.
                    fwdLastPage.append("?" + key + "=" + value + "");
                }
                else
                {
                    fwdLastPage.append("&" + key + "=" + value + "");
                }
                i++;
            }
        }

        // The query string's UTF-8 bytes are re-read as ISO-8859-1 characters before being
        // appended to the stored URL.
        String forwarUrl = ctx.getGUIContext().getJSPForwardURL() + new String(fwdLastPage.toString().getBytes("UTF-8"), "ISO8859-1");

        // The stored URL is cleared before forwarding so a later request of the same session does
        // not forward again.
        ctx.getGUIContext().setJSPForwardURL(null);

        // Everything this page buffered is dropped so only the target page's output is sent.
        out.clear();

        pageContext.forward(forwarUrl);
    }
    else
    {
        out.write("\n");
        out.write("\n");
        out.write("\n\n\n");
    }
        } catch (Throwable t) {
            // The buffer is cleared only if the writer exists and is buffered, then the
            // container's page exception handling takes over.
            if (out != null && out.getBufferSize() != 0) {
                out.clearBuffer();
            }
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            // Pooled tags pushed during the request are released in reverse order; the stack stays
            // empty here because this page uses no custom tags.
            while (!_tag_tracker.empty()) {
                ((Tag) _tag_tracker.pop()).release();
            }
            // The page context goes back to the factory on every path, including the early return
            // to login.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
