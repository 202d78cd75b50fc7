/*
 * Renders the signed-in user's alert list as an HTML page, and deletes the alerts the user ticks.
 * A request first gets or creates the session's AustinContext and forwards users without a valid
 * security context to the login page. It then checks view rights, logs activity, applies a
 * requested locale and look, and writes the page head, the session-timeout scripts and the
 * breadcrumb. The body runs a delete when doit is delete_alert, picks one of three alert queries
 * from the level, group and description-id parameters, and fills a paged table whose rows reach
 * the detail page through hidden forms. Past the login check, errors become a redirect script to a
 * static error page, and the closing steps clean up the database context, commit the performance
 * log and unregister the thread before following any forward set on the GUI context.
 */
package alerts;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.ActionableStatusEnum;
import common.enum_.gen.ActionableTypeEnum;
import common.enum_.gen.AlertLevelEnum;
import common.enum_.gen.RecipientTypeEnum;
import common.error.AustinException;
import common.gendb.GenEvtActActionables;
import common.gendb.GenEvtActActionablesTable;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Checks;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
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
 * Servlet page class. The container calls _jspService once per request, and the only state outside
 * it is the static init flag and the page id below.
 */
public class alerts_display extends HttpJspBase {
    public alerts_display( ) {
    }
    /**
     * Set once by the double-checked block at the start of _jspService, so _jspx_init runs only on
     * the first request. Being static, it is shared by every instance of the class.
     */
    private static boolean _jspx_inited = false;
    /**
     * The body is empty, so the one-time init step does nothing beyond flipping the flag.
     */
    public final void _jspx_init() throws JspException {
    }
    
    /**
     * Page id of this screen. It keys the menu, page URL, title, permission name, performance
     * entries and activity log row used throughout _jspService.
     */
    static int subMenu = ResourceList.PAGE_OBJ_ALERTS_DISPLAY;
    
    // Upper-cases the text and joins its words with single underscores,
    // dropping leading and trailing blanks.
    public String formatName(String inString)
    {
        // The buffer capacity is the input length plus one. Example: "EVENT_GROUP_INFO_" + "Order
        // Sync " gives "EVENT_GROUP_INFO_ORDER_SYNC". The double blank yields a single underscore,
        // and the trailing blank only sets addUnderscore, which no later character flushes.
        StringBuffer outString = new StringBuffer(inString.length()+1);

        String tmp = inString.toUpperCase();
        boolean firstTime = true;
        boolean addUnderscore = false;

        for (int i=0; i<tmp.length(); i++)
        {
            char key;

            // Only the plain space character counts as a separator. Tabs and other whitespace are
            // copied through upper-cased.
            if ((key = tmp.charAt(i)) == ' ')
            {
                addUnderscore = true;
            }
            else
            {
                if (addUnderscore && !firstTime)
                {
                    outString.append('_');
                    addUnderscore = false;
                }

                firstTime = false;
                outString.append (key);
            }
        }

        return (outString.toString());
    }
    
    // Escapes text for use inside a quoted HTML attribute
    private static String escapeHtml(String s)
    {
        // A null input passes through unchanged as null.
        if (s == null)
            return s;
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // Covers the five characters that can close a quoted attribute or open markup.
            // Example: a"b<c becomes a&quot;b&lt;c.
            switch (c)
            {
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
    
    // True when the id belongs to one of the given alerts
    private static boolean isOwnAlert(GenEvtActActionables[] own, String id)
    {
        // Linear scan that compares the decimal string form of each id. A null array or no match
        // gives false, so an id is accepted only when it appears in the given list.
        for (int i = 0; own != null && i < own.length; i++)
            if (String.valueOf(own[i].getId()).equals(id))
                return true;
        return false;
    }
    
    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/alerts/alerts_display.jsp#1 $";
    static final String cvsTagName = "$Name$";
    
    /**
     * Handles one request. It sets up the page context and writer and runs the page inside nested
     * try blocks. The outermost finally releases leftover tag handlers and the page context, even
     * after a forward or an early return.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Stack _jspx_bodyTags = new Stack();


        try {
            // Double-checked locking on this instance, so concurrent first requests run _jspx_init
            // once.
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
            // Gets a page context with session support, an 8192-character buffer and autoflush.
            // This buffer is what lets out.clear() discard written output before a forward.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

out.write("<!--\n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Acme Ltd.\n-->\n\n");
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
out.write("\n\n\n\n\n");
out.write("\n\n");
out.write("\n");
out.write("\n\n");
out.write("\n");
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

// These three headers ask browsers and proxies not to cache the page, so the alert list is fetched
// again on each visit.
response.setHeader("Pragma", "no-cache");
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache");

out.write("\n\n");
out.write("\n\n");
response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);
out.write("\n");

AustinContext ctx = null;
{ // local block to detemine if we have to allocate ctx
    // Lookup and creation happen under the session lock. Two concurrent requests of one session
    // therefore cannot each create and store a separate context.
    synchronized(session) {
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
}
out.write("\n");

// Wraps the request; every later parameter read in this method goes through this wrapper.
FuzaoRequest fReq = new FuzaoRequest(request);

// A trigo_login parameter reinitializes the context from the request before the validity check
// below.
final String trigo_login = StringUtils.checkString(fReq.getParameter("trigo_login"), null);
if (null != trigo_login) {
    ctx.initializeContextFromRequest(fReq); 
}
// Without a valid security context the user is forwarded to the login page. The return URL is kept
// only for the secure invoker page or a login request; otherwise null is stored, which clears any
// earlier forward URL. Example: a request with ?trigo_login=x keeps its URI plus that query
// string.
if (!ctx.getSecurityContext().isValid()) {

    String url = null;
    if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigo_login) {
        url = fReq.getRequestURI() + "?" + fReq.getQueryString();
    }
    ctx.getGUIContext().setJSPForwardURL(url);
    out.write("\n");
    // Buffered output must be discarded before forwarding. The return skips the rest of the page,
    // while the outermost finally still releases the page context.
    out.clear();
    pageContext.forward( common.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "" );

    return;
}

try {
    // Registers the page URL with the current thread. The matching unregisterThread call sits in
    // the finally of this try.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

    // Resets the per-request performance log and opens the outermost page timer. The finally block
    // closes that timer before dumping the log.
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

    // True when the user lacks the page's "__view" permission and the page is not one of the
    // listed exempt ids.
    boolean noAccess =  (( subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE ) &&
                    ( subMenu != ResourceList.PAGE_OBJ_SIGN_OUT ) &&
                    !ctx.getSecurityContext().hasAccess(common.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+ "__view")) &&
                    ( subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY ) &&
                    ( subMenu != ResourceList.PAGE_OBJ_RENDERER ) &&
                    ( subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP ) &&
                    ( subMenu != ResourceList.PAGE_OBJ_SIGN_OUT )   ) ? true : false;

    // Pages flagged for internal users only are denied when ctx.isAustin() is false.
    boolean austinFlag = ( ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin() ) ? true : false; 
    // Page ids starting with HELP_ are never blocked. A denial only marks the context invalid; the
    // body then shows the no-privilege warning instead of the alerts.
    if ( ( noAccess || austinFlag ) &&
         ( ctx.getPageId(subMenu).indexOf("HELP_") != 0 ) ) 
        ctx.setValid(false);

    ctx.getGUIContext().setCurrentSubMenu(subMenu);

    // Used below as the activity log company when ctx.isAustin() is true.
    int companyId = ctx.getCompanyId();

out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Ltd.\n--> \n");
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
// When GB18030_enabled is on, the popup cell in the show() script below gets an extra font-family
// style attribute; otherwise nothing is added.
String fontStyle = "";
if (common.util.Configuration.getValue("GB18030_enabled", "off").equals("on")) 
{
	fontStyle = "style=\"font-family:宋体-18030\"";
}

out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by rroe, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
out.print( fontStyle );
out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n");
out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

    // Starts the server-side timer. Its elapsed time is written into the client performance script
    // and recorded per page near the end.
    AustinTimer tPerf = new AustinTimer();

    // A locale parameter is split on underscores into language, country and variant, and missing
    // parts stay empty. Example: fr_CA gives language fr and country CA. StringTokenizer skips
    // empty tokens, so _CA yields language CA.
    if (null != fReq.getParameter("locale")) 
    {
        String requestedLocale = fReq.getParameter("locale");
        String language = "";
        String country = "";
        String variant = "";
        StringTokenizer st = new StringTokenizer(requestedLocale, "_");
        if(st.hasMoreTokens())
        {
            language = st.nextToken();
            if(st.hasMoreTokens())
            {
                country = st.nextToken();
                if(st.hasMoreTokens())
                {
                    variant = st.nextToken();
                }
            }
        }        
        ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
    }

    // Bit 1 of the user's log flag turns on activity logging: one row per page view with user,
    // company, page id and the current time.
    if ((1 & ctx.getSecurityContext().getLogFlag()) == 1 ) {
        int userId = ctx.getSecurityContext().getUserId();
        // Internal users are logged under the context company id, all others under their own
        // security company id.
        int empType = ctx.isAustin() ? companyId : ctx.getSecurityContext().getCompanyId(); 

        GenSecLogUseractivityTable.insert(ctx,new GenSecLogUseractivity(userId,empType,subMenu,new Date()));
    }

    ctx.getLocalContext().setPage(subMenu); 

    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

    // A display_look parameter rebuilds the GUI look before its style sheet, paragraph and
    // bottom-row helpers are used further down.
    if (null != fReq.getParameter("display_look")) 
        ctx.getGUIContext().buildLook(fReq.getParameter("display_look")); 

out.write("\n\n<html ");
// Locales in a bidi region get dir="RTL" on the html element.
if (common.util.LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()))
 
	out.write(" dir=\"RTL\" ");

out.write(">\n<head>\n<title>");
out.print( common.menu.Tools.displayTitle(ctx, subMenu) );
out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print( Const.CHARSET_VALUE );
out.write("\">\n\n");
out.print( common.jspTools.UtilBean.getHeadFont() );
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
out.write("\n\n");
out.print(ctx.getGUIContext().getLook().getStyleSheet());
out.write("\n\n");
out.print(common.jspTools.UtilBean.getAppFont(ctx));
out.write("\n\n");

    // Session length in seconds, with 1800 as the default passed to checkInt. The warning fires
    // one sixth of it before expiry. Example: 1800 gives compareTime 300, so the scripts wait
    // (1800 - 300) * 1000 = 1500000 ms, and the message shows 300/60 = 5 minutes.
    int maxInactiveInterval = common.util.StringUtils.checkInt(common.util.Configuration.getValue("max_inactive_interval"), 1800);
    
    int compareTime = maxInactiveInterval / 6;

// Two client timers share the same threshold. IE4 browsers submit a hidden form into a hidden
// iframe after the user confirms. Others open a small popup that asks the user and submits from
// there. If the last post is newer than the threshold, the timer is rescheduled for the remaining
// time.
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (maxInactiveInterval - compareTime) * 1000 );
out.write(")\n        {\n            if (window.confirm(\"");
out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(compareTime/60) + ""}));
out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxInactiveInterval - compareTime) * 1000 );
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxInactiveInterval - compareTime) * 1000 );
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (maxInactiveInterval - compareTime) * 1000 );
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(compareTime/60) + ""}));
out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxInactiveInterval - compareTime) * 1000);
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxInactiveInterval - compareTime) * 1000 );
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (maxInactiveInterval - compareTime) * 1000 );
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (maxInactiveInterval - compareTime) * 1000 );
out.write(");\n    }\n</script>\n");
out.write("\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print( common.jspTools.UtilBean.getToolbarPos(ctx) );
out.write("\n");
out.write("\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");


    // Breadcrumb. menuline starts with the current page name in bold without a link. Each loop
    // pass walks one menu up and prepends that menu's link plus a separator image. Example: for
    // root, module and page the row reads root link, separator, module link, separator, page name.
    // The root shows its name, the others their main page name.
    StringBuffer table = new StringBuffer();
    StringBuffer menuline = new StringBuffer();
    
    TopMenu2 t = ctx.getMenu(subMenu);
    IColorScheme cs = ctx.getGUIContext().getColorScheme(t.getColorSchemeName());

    table.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    menuline.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    menuline.append("<b><font color='#111111'>");
    menuline.append(t.getMainPageName(ctx));
    menuline.append("</font></b></td>");
    for( ; t.getParentMenu() != null;  ){
        t = t.getParentMenu();
        
        String titleText = null == t.getParentMenu()? t.getName() : t.getMainPageName(ctx); 
                
        // Swapping the buffers is how the parent entry is placed in front of the part already
        // built.
        StringBuffer temp = menuline;
        menuline = new StringBuffer();
        menuline.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        menuline.append(ctx.getPageURL(t.getMainPageId()));
        menuline.append("'><b><font color='#111111'>");
        menuline.append(titleText);
        menuline.append("</font></b></a></td>");
        menuline.append(
            "<td valign='middle'>" + cs.getSeparatorImgTag(ctx) + "</td>");
            
        menuline.append(temp);
    }
    table.append(menuline);
        
    table.append("</tr></table>");

// The page_bookmark_* variables start empty and only the submenu id is set below, when the add
// flag holds.
out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

        // For pages flagged for adding, this builds a link cell and passes it, with the page id,
        // to the left frame's LastVisitedModule. That happens only when
        // top.frames[0].frames[0].frames[0] and that object exist.
        if ( ctx.getPageAddFlag(subMenu) ) 
        {
            
            StringBuffer strbuf_temp = new StringBuffer();
            strbuf_temp.append("<a class=popupMenu target=rightframe href=\"");
            strbuf_temp.append(ctx.getPageURL(subMenu));
            strbuf_temp.append("\">");
            strbuf_temp.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
            strbuf_temp.append(ctx.getPageTitle(subMenu));
            strbuf_temp.append("</td></a>"); 
            String bookmarkTemp = strbuf_temp.toString();

out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print( ctx.getPageId(subMenu) );
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print( subMenu  );
out.write("', '");
// escapeForJS keeps quotes inside the link markup from ending the JavaScript string literal.
out.print( StringUtils.escapeForJS(bookmarkTemp) );
out.write("');\n           }\n        }\n    }\n");

        }

// Copies the breadcrumb table into the parent document's path_of_active_page element when that
// element exists.
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print( table.toString() );
out.write("\";\n    }\n}\n\n</script>\n\n");

    out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
    out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

    // False here after an access denial above, which sends control to the warning branch instead
    // of the alert list.
    if ( ctx.isValid() )    {

out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");

out.write("\n");
// delete_alert submits the form that holds the row checkboxes. detail_alert writes the clicked id
// into detail_alert_form and submits it to the detail page.
out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\n<script src=\"/js/tools.js\"></script>\n<script language=\"JavaScript\">\n\nfunction delete_alert()\n{\n    var f = document.delete_alert_form;\n    f.submit();\n    return true;\n}\n\nfunction detail_alert(id)\n{\n    var f = document.detail_alert_form;\n    f.alert_id.value = id;\n    f.submit();\n    return true;\n}\n\n</script>\n");

out.write("\n\n");

    // b is the incoming back link used for the Back button. b1 adds this page as a new link, so
    // the detail and document pages can return here.
    BackLink b = new BackLink(fReq);
    BackLink b1 = b.addNewLink(
        common.menu.Tools.getURL( ctx, subMenu),
        ctx.getMessage(ResourceList.ALERTS_INFO_ALERTS_DISPLAY).toString(),
        "");

    
    // Missing parameters default to "-1", which the query choice below treats as not set.
    String doit = StringUtils.checkString(fReq.getParameter("doit"), "-1");
    
    String strLevel = StringUtils.checkString(fReq.getParameter("alert_level"), "-1");
    String strGroup = StringUtils.checkString(fReq.getParameter("alert_group_id"), "-1");
    
    int alertDescId = Checks.checkAlertDescId( fReq.getParameter("alert_desc_id") );
    
    // Null when no checkbox was ticked; the delete branch answers that with an error message.
    String[] del_ids = fReq.getParameterValues("del_ids");

    ButtonList buttonsList = new ButtonList();
    buttonsList.addButton(ctx, b);
        
    // Deletion runs in one transaction. It loads the user's alerts once, skips any submitted id
    // not among them, and sets each remaining alert's status to the deleted value for the context
    // company. An AustinException rolls back and shows an error.
    if(doit.equals("delete_alert"))
    {
        try
        {
                ctx.getDBContext().useTransaction();
                    if (del_ids != null) {
                    GenEvtActActionables[] ownAlerts = GenEvtActActionablesTable.getByRecipientStatus(
                        ctx, ctx.getSecurityContext().getEffCmpId(), RecipientTypeEnum.USER_ENUM.db,
                        ctx.getSecurityContext().getUserId(), ActionableStatusEnum.DELETED_ENUM.db);
                    for (int ii = 0; ii < del_ids.length; ii++)
                    {
                        // An id that is not in ownAlerts is skipped without a message, so only
                        // alerts in the list fetched for this user are changed.
                        if (!isOwnAlert(ownAlerts, String.valueOf(Checks.checkActionableId(del_ids[ii]))))
                            continue;
                        
                        GenEvtActActionables _tmpb = new GenEvtActActionables();
                        _tmpb.setStatus(ActionableStatusEnum.DELETED_ENUM.db);
                        _tmpb.setCmpId(ctx.getCompanyId());
                        _tmpb.setId(Checks.checkActionableId(del_ids[ii]));
                        
                        GenEvtActActionablesTable.updStatusById(ctx, _tmpb);
                                        
                    }
                    ctx.getDBContext().commit();

                    // The message is prefixed with del_ids.length, the number of submitted ids.
                    out.println(UtilBean.showResult(
                        ctx, 
                        del_ids.length + ctx.getMessage(ResourceList.ALERTS_INFO_ALERTS_WERE_DELETED).toString()));
                } else
                out.println( UtilBean.showResult(ctx, ctx.getMessage(ResourceList.ALERT_ERROR_CHECKED_WILL_BE_DELETED).toString()));
        }
        catch(AustinException ex)
        {
            ctx.getDBContext().rollback();
            out.println(UtilBean.showError(
                ctx, 
                ctx.getMessage(ResourceList.ALERT_ERROR_DELETING_ALERT).toString(), ex));
        }
    }

    // The last header cell is the checkbox UtilBean.getAllCheckBox builds for the del_ids field.
    String allCheckBox = UtilBean.getAllCheckBox( "", "del_ids" );
    
    String[] headers = new String[] {
        ctx.getMessage(ResourceList.ALERTS_INFO_LEVEL).toString(), 
        ctx.getMessage(ResourceList.ALERTS_INFO_GROUP).toString(), 
        ctx.getMessage(ResourceList.GENERAL_INFO_DATE).toString(), 
        ctx.getMessage(ResourceList.ALERTS_INFO_ALERT_DESCRIPTION).toString(), 
        allCheckBox };

    // One column per header entry; each row array below has that same length.
    TableBean tb = new TableBean(
        fReq, 
        ctx, 
        subMenu,
        ctx.getMessage(ResourceList.ALERTS_INFO_CURRENT_RESULTS).toString(),
        headers.length,
        headers,
        null,
        "");

    // Rows per page come from the user's setting, else from configuration with "20" as default. A
    // value that fails to parse, or is zero or negative, also becomes 20. Example: "abc" parses to
    // -1 and ends as 20.
    String total_records = ctx.getSecurityContext().getUserSettingValue(
        common.enum_.gen.UserSettingEnum.TABLE_ROWS_PER_PAGE_ENUM.db, 
        common.enum_.gen.TableRowsPerPageEnum.ALERTS_DISPLAY_ENUM.db);
    if (total_records == null)
    {
        total_records = common.util.Configuration.getValue(
                common.enum_.gen.TableRowsPerPageEnum.ALERTS_DISPLAY_ENUM.db, 
                "20");
    }

    int tempPageSize;
    try { tempPageSize = Integer.parseInt(total_records); }
    catch (Exception excc) { tempPageSize = -1; }

    if (tempPageSize <= 0)
        tempPageSize = Integer.parseInt("20");
    
    tb.setPageSize(tempPageSize);

    HashMap h = new HashMap(4);
        h.put("err", "alert_error_new_icon.gif");
        h.put("inf", "alert_info_new_icon.gif");
        h.put("sys", "alert_system_new_icon.gif");
        h.put("war", "alert_warning_new_icon.gif");


    // A single row array is refilled for each alert and handed to addRow.
    String[] row = new String[headers.length];

    int userId = ctx.getSecurityContext().getUserId();
    int effCmpId = ctx.getSecurityContext().getEffCmpId();

// The delete form opens here and wraps the table, so the row checkboxes post with it. alert_level
// and alert_group_id are echoed escaped, so the same filter applies after a delete.
out.write("\n    <form method=post name=delete_alert_form action='");
out.print( common.menu.Tools.getURL( ctx, ResourceList.PAGE_OBJ_ALERTS_DISPLAY) );
out.write("'>\n<input type=hidden name=doit value=delete_alert>\n<input type=hidden name=alert_level value=\"");
out.print( escapeHtml(strLevel) );
out.write("\">\n<input type=hidden name=alert_group_id value=\"");
out.print( escapeHtml(strGroup) );
out.write("\">\n");
out.print( b.getIntoForm() );
out.write("\n");

    try
    {
        common.gendb.GenEvtActActionables[] allstatus = null;
        
        // If both level and group are set, the query filters by group and level. Otherwise a valid
        // alert_desc_id filters by description, and failing that the plain recipient query runs.
        // Example: alert_level=err with alert_group_id missing falls through to the description id
        // or the plain query.
        if(!strLevel.equals("-1") && !strGroup.equals("-1"))
        {
            allstatus =  
                GenEvtActActionablesTable.getByRecipientGrpLvlStatus(
                    ctx, effCmpId, RecipientTypeEnum.USER_ENUM.db, userId, 
                    strGroup, strLevel, ActionableStatusEnum.DELETED_ENUM.db);
        }
        else if( Checks.isAlertDescIdValid( alertDescId ) )
        {
            allstatus = 
                    GenEvtActActionablesTable.getByRecipientDescIdStatus(
                        ctx, 
                        effCmpId, 
                        RecipientTypeEnum.USER_ENUM.db,
                        userId, 
                        ActionableTypeEnum.TRIGO_EVENT_ALERT_ENUM.db,
                        alertDescId, 
                        ActionableStatusEnum.DELETED_ENUM.db);
        }
        else
        {
            allstatus = 
                GenEvtActActionablesTable.getByRecipientStatus(
                    ctx, effCmpId, RecipientTypeEnum.USER_ENUM.db, userId, 
                    ActionableStatusEnum.DELETED_ENUM.db);
        }
        
        // A null or empty result prints the no-alerts message. The form is closed and the delete
        // button added only when there are rows.
        if (allstatus != null && allstatus.length != 0)
        {
            for (int i1 = 0; i1 < allstatus.length; i1++)
            {
                // The level is compared lower-cased to the enum db values and picks one of four
                // icons for the first column.
                if (allstatus[i1].getLevel().toLowerCase().equals(AlertLevelEnum.ERROR_ENUM.db))
                    row[0] = "<center>" + ctx.getImageString(ResourceList.ALERTS_IMAGE_ALERT_ERROR_NEW_ICON, "center", 0) + "</center>";
                else if (allstatus[i1].getLevel().toLowerCase().equals(AlertLevelEnum.INFORMATION_ENUM.db))
                    row[0] = "<center>" + ctx.getImageString(ResourceList.ALERTS_IMAGE_ALERT_INFO_NEW_ICON, "center", 0) + "</center>";
                else if (allstatus[i1].getLevel().toLowerCase().equals(AlertLevelEnum.SYSTEM_ENUM.db))
                    row[0] = "<center>" + ctx.getImageString(ResourceList.ALERTS_IMAGE_ALERT_SYSTEM_ICON, "center", 0) + "</center>";
                else if (allstatus[i1].getLevel().toLowerCase().equals(AlertLevelEnum.WARNING_ENUM.db))
                    row[0] = "<center>" + ctx.getImageString(ResourceList.ALERTS_IMAGE_ALERT_WARNING_ICON, "center", 0) + "</center>";

                String groupName = allstatus[i1].getEventGroupName();
                String groupNameInNative = "";
                // formatName turns the group name into a resource key, e.g. Order Sync gives
                // EVENT_GROUP_INFO_ORDER_SYNC. If the lookup fails for any reason, the raw group
                // name is shown instead.
                try 
                {
                    groupNameInNative = ctx.getMessage(ResourceList.getId(formatName("EVENT_GROUP_INFO_" + groupName))).toString();
                }
                catch(Exception ex1)
                {
                    groupNameInNative = groupName;
                }
                row[1] = groupNameInNative;
                
                // The timestamp is adjusted by the date context for display, then formatted in the
                // user's chosen format.
                row[2] = ctx.getDateContext().formatDateAsUserSpecified(
                    ctx.getDateContext().addDateForDisplay(allstatus[i1].getTimeStamp()),
                    true);

                // The empty href with return false keeps the browser on the page while
                // detail_alert posts the id.
                row[3] = "<a href=\"\""
                    + " onclick='detail_alert(" + allstatus[i1].getId() + "); return false'>"
                    + allstatus[i1].getText()
                    + "</a>";

                // Checkbox values are the alert ids; ticked ones arrive as del_ids on the next
                // post.
                row[4] = "<center>"
                    + "<input type=\"checkbox\" name=\"del_ids\" value=\""
                    + allstatus[i1].getId()
                    + "\"></center>";
                    
                tb.addRow(row);
            }

            out.println(tb.displayTable());
            out.println("</form>");
    
            buttonsList.addButton(UtilBean.getSubmitButtonJS(
                ctx,
                ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON),
                "onclick='delete_alert(); return false'",
                true, null));
                
        } 

        else
            out.println(ctx.getMessage(ResourceList.ALERTS_INFO_NO_ALERTS_FOUND).toString());
    } 
    catch (Exception exc)
    {
        // A failed query or rendering step prints an error block instead of the table. The buttons
        // and the forms below are still written.
        out.println(
            UtilBean.showError(
                ctx, 
                ctx.getMessage(ResourceList.ALERT_ERROR_RETRIEVING_ALERT).toString(), 
                exc));
    }

out.write("\n<p>\n");
out.print( buttonsList.toString() );
// The hidden detail and document forms carry b1, so their target pages can link back to this list.
out.write("\n\n<form method=post name=detail_alert_form action='");
out.print( common.menu.Tools.getURL( ctx, ResourceList.PAGE_OBJ_ALERT_DETAIL) );
out.write("'>\n<input type=hidden name=alert_id>\n");
out.print( b1.getIntoForm() );
out.write("\n</form>\n\n<form method=post name=sel_file_form action='");
out.print( common.menu.Tools.getURL( ctx, ResourceList.PAGE_OBJ_ADM_VIEW_DOCUMENT) );
out.write("' onsubmit='return true'>\n<input type=hidden name=docstore_selected_path>\n");
out.print( b1.getIntoForm() );
out.write("\n</form>\n\n\n");
out.print( common.jspTools.TableBean.displayForm(ctx, fReq, subMenu) );
out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");

        } 

        else
        {
            // Denied branch: shows the warning, then sets the context valid again so this
            // request's denial does not carry into the next page of the session.
            out.println( ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning",-1) );
            out.println( "You do not have privilege to access this page.<br>");
            out.println( ctx.getGUIContext().getLook().endParagraph());
            ctx.setValid(true);
        }

        ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

// The client script measures milliseconds since initialTime was set in the head; the server time
// is appended next.
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");


// Timer failures are printed and ignored, so they do not stop the footer from being written.
try {
    tPerf.stop();
    out.println("sPerformance += \"[Server (ms): " + tPerf.getDiff() + "]\";" );
    AustinPerformance.update(subMenu,tPerf.getDiff());
}
catch (Throwable e1) { e1.printStackTrace(); }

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
catch (Throwable e1)
{
    // Default error output: a script that moves the top window to the static error page.
    String  errorHTML = 
        "<script language=\"JavaScript\">\n" + 
        "top.document.location.href = \"" + common.menu.Tools.getURL( ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + 
        "</script>\n";

    try {
        // Errors that are not AustinException are logged before any output is chosen.
        if (! (e1 instanceof AustinException))
            Logger.getLogger("jsp.footer").error("Not an AustinException", e1);

        String  sysProperty = common.util.Configuration.getValue("exception_visible","");
        // With exception_visible set to "true" and an internal user, the stack trace is shown in
        // an error block instead of the redirect script. The finally prints errorHTML even if
        // building it fails.
        if ("true".equals(sysProperty) && ctx.isAustin()) {
            CharArrayWriter  cw = new CharArrayWriter(1000);
            PrintWriter  pw = new PrintWriter(cw);
            e1.printStackTrace(pw);
            errorHTML = UtilBean.showError(ctx, cw.toString());        
            pw.close();
        }
    }
    catch (Throwable e2) { }

    finally { out.println(errorHTML); }
}
finally {
try {

    // Clean-up ends the page's database work before the performance log is dumped in its own
    // transaction. That transaction is committed, or on failure rolled back and logged, and
    // cleanUp runs again in either case.
    ctx.getDBContext().cleanUp();
    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

    ctx.getDBContext().useTransaction();
    ctx.getPerfLog().dump();
    ctx.getDBContext().commit();
}
catch (Throwable e1) {
    ctx.getDBContext().rollback();
    e1.printStackTrace();
    Logger.getLogger("jsp.footer").error("Performance: rollback", e1);
}
finally { ctx.getDBContext().cleanUp(); }

    // Matches the registerJSP call at the start of this try.
    FuzaoThread.unregisterThread();
}

// Follows any forward URL set on the GUI context during the page, after the cleanup above.
if (null != ctx && null != ctx.getGUIContext()) {
    if (ctx.getGUIContext().isJSPForwardSet()) {
        // The parameters become a query string, the first prefixed with ? and the rest with &, in
        // HashMap iteration order. Values are appended as they are. Example: {a=1, b=2} may give
        // ?a=1&b=2.
        StringBuffer queryParams = new StringBuffer("");
        HashMap queryStringHashMap = ctx.getGUIContext().getJSPForwardParams();
        if (null != queryStringHashMap && queryStringHashMap.size() > 0) {
            Iterator iter = queryStringHashMap.entrySet().iterator();
            int _i = 0;
            while (iter.hasNext()) {
                Map.Entry mEntry = (Map.Entry) iter.next();
                String paramName = (String) mEntry.getKey();
                String paramValue = (String) mEntry.getValue();
                if (_i == 0) {
                    queryParams.append("?" + paramName + "=" + paramValue + "");
                } else {
                    queryParams.append("&" + paramName + "=" + paramValue + "");
                } 
                _i++;
            } 
        } 
        
        // The query string's UTF-8 bytes are read back as ISO8859-1 characters before being joined
        // to the URL.
        String url = ctx.getGUIContext().getJSPForwardURL()
            + new String(queryParams.toString().getBytes("UTF-8"), "ISO8859-1");
        // The stored URL is cleared so the next request does not forward again, and buffered
        // output is discarded before the forward.
        ctx.getGUIContext().setJSPForwardURL(null);
        out.clear();
        pageContext.forward( url  + ""  );

        return;
    } 
}
out.write("\n");
out.write("\n");
out.write("\n");
}
catch (Throwable t) {
// Clears any buffered output, then lets the page context handle the error.
if (out != null && out.getBufferSize() != 0)
out.clearBuffer();
if (pageContext != null) pageContext.handlePageException(t);
}
finally {
// Releases tag handlers left on the stack and returns the page context to the factory.
while (!_jspx_bodyTags.empty())
((Tag)_jspx_bodyTags.pop()).release();
if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
}
}
}
