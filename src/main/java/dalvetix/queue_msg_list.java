/*
 * Serves an HTML page that lists the message types attached to one message queue, and lets the
 * user associate a new message type by name or delete one. Each request finds or creates a
 * session-scoped context, sends unauthenticated users to the login page and checks view access. It
 * then writes the shared page header, a session-timeout script and a breadcrumb path. The body
 * applies the action named by the doit parameter (delete or add_msg) to the message-definition and
 * map tables, then renders the list table, the add form and the hidden forms that the row buttons
 * submit. Past the login check, a finally block releases database resources, records timing and
 * unregisters the thread, and a forward URL left in the GUI context is followed last.
 */
package dalvetix;

import com.ibm.ccd.connectivity.interfaces.IMsgQueue;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.enum_.gen.MsgQueueProtocolEnum;
import common.gendb.GenQueMsdMessageDefinition;
import common.gendb.GenQueMsdMessageDefinitionTable;
import common.gendb.GenQueMtdQueueMsgTypeDetailTable;
import common.gendb.GenQueQmmQueueMessageMap;
import common.gendb.GenQueQmmQueueMessageMapTable;
import common.gendb.GenQueQtmQueTypeMessageMap;
import common.gendb.GenQueQtmQueTypeMessageMapTable;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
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
 * Servlet page whose whole output is written by _jspService; the static subMenu id ties it to its
 * menu entry, access check, URL, activity log and timing statistics.
 */
public class queue_msg_list extends HttpJspBase {
  // Local Stuff
  static int    subMenu   = ResourceList.PAGE_OBJ_QUEUE_MSG_LIST;
  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/connectivity/jsp/queue_msg_list.jsp#1 $";
  static final String cvsTagName = "$Name$";


 /**
  * Empty body; _jspService calls it exactly once, before the first request is served, guarded by
  * _jspx_inited.
  */
 public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
 }

    /**
     * Replaces the five characters that are special in HTML text and quoted attributes with
     * entities, so a stored message-type name renders as plain text in the table cell. For
     * example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. A null input returns null rather than
     * an empty string, and every other character, non-ASCII ones included, passes through
     * unchanged.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&':  sb.append("&amp;");  break;
                case '<':  sb.append("&lt;");   break;
                case '>':  sb.append("&gt;");   break;
                case '"':  sb.append("&quot;"); break;
                case '\'': sb.append("&#39;");  break;
                default:   sb.append(c);
            }
        }
        return sb.toString();
    }
    /**
     * Set to true once _jspx_init has run; it is read outside the lock first, so later requests
     * skip synchronization entirely.
     */
    private static boolean _jspx_inited = false;
    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException, ServletException {                                                               
    JspFactory   _factory      = null;
    PageContext  pageContext   = null;
    HttpSession  session       = null;
    Object       page          = this;
    JspWriter    out           = null;
    Object       config        = null;

    java.util.Stack _jspx_tagstack = new java.util.Stack();

    try {
        // Double-checked test: the outer check avoids locking on every request, and the inner
        // check under the lock keeps two simultaneous first requests from both running _jspx_init.
        if(!_jspx_inited) {
             synchronized(this) {
                 if(!_jspx_inited) {
                     _jspx_init();
                     _jspx_inited = true;
                 }
             }
        }

        _factory = JspFactory.getDefaultFactory();
        response.setContentType("text/html;charset=ISO-8859-1");
        // Requests a session (true), an 8192-character output buffer and auto-flush. The buffer is
        // what lets the later out.clear() calls drop markup already written before a forward.
        pageContext = _factory.getPageContext(this, request, response, "", true, 8192, true);
        config      = pageContext.getServletContext();
        config      = pageContext.getServletConfig();
        session     = pageContext.getSession();
        out         = pageContext.getOut();

        out.write("<!--\n");
        out.write("-- Acme Confidential\n");
        out.write("-- OCO Source Materials\n");
        out.write("-- 5724-I68.\n");
        out.write("-- (C) Copyright Acme Ltd. 2000, 2004 - All Rights Reserved.\n");
        out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure\n");
        out.write("-- restricted by GSA ADP Schedule Contract with Acme Ltd.\n");
        out.write("-->\n\n");

            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
                                FuzaoRequest _fuzaoRequest =null;
            out.write("\n");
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
            // These three headers make browsers and proxies refetch the list instead of showing a
            // cached copy after an add or delete.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");
            out.write("\n\n");
            out.write("\n\n");

    // Replaces the content type set above with the application-wide charset. Only a few hundred
    // characters have been buffered at this point, so nothing is committed yet; the meta tag in
    // the head prints the same charset value.
    response.setContentType("text/html; charset="+common.util.Const.CHARSET_VALUE);

            out.write("\n");


    common.context.AustinContext ctx = null;
    // Locking on the session makes the lookup-then-create step atomic, so concurrent requests of
    // one session share a single context bean. A ClassNotFoundException is rethrown as
    // InstantiationException and any other creation failure as ServletException; both reach the
    // outermost Throwable handler, which passes them to handlePageException.
    synchronized (session) {
        ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null)
        {   
              try {
                  ctx = (common.context.AustinContext) java.beans.Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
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

    _fuzaoRequest = new FuzaoRequest(request);
    // With a null default, trigo_login stays null unless the request carries the parameter. Only
    // then is the context re-initialised from the request, and this has to happen before the
    // validity test below reads the security context.
    String trigo_login = common.util.StringUtils.checkString(_fuzaoRequest.getParameter("trigo_login"), null );

    if ( null != trigo_login )
    {
        ctx.initializeContextFromRequest(_fuzaoRequest);
    }

    // Unauthenticated session: store a return address, then forward to the login page. The return
    // URL is kept only for the secure-invoker page or a login-carrying request; otherwise null is
    // passed. out.clear() discards the buffered notice so the forward starts from an empty
    // response. The return leaves before the inner try, so its cleanup finally does not run on
    // this path, though the outermost finally still releases the page context.
    if ( !((common.security.interfaces.ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid() )
    {
        String returnUrl = null;
        if( (subMenu==ResourceList.PAGE_OBJ_SECURE_INVOKER) || (null != trigo_login)) {
            returnUrl=_fuzaoRequest.getRequestURI()+"?"+_fuzaoRequest.getQueryString();
        }
        ctx.getGUIContext().setJSPForwardURL(returnUrl);

            out.write("\n");
        out.clear();
        pageContext.forward(common.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
return;    }

    try {

    // register the page accessed by this thread
                common.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

    boolean isSubMenuVisible = true;
    // The page counts as hidden when the user lacks the action id formed from its page id plus the
    // suffix __view. The no-privilege, sign-out, effective-company, renderer and workflow-step
    // pages are exempt. Because && short-circuits, hasAccess is not called at all for the
    // no-privilege and sign-out pages.
    if (   subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
        && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
        && false == ((common.security.interfaces.ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(common.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")) 
        && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
        && subMenu != ResourceList.PAGE_OBJ_RENDERER
        && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
        && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
       ) {
       isSubMenuVisible = false;
    }
    // A page flagged Austin-only stays hidden from users for whom ctx.isAustin() is false, even
    // when they hold view access.
    if ( isSubMenuVisible && ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin() )
    {
        isSubMenuVisible = false;
    }
    // A hidden page marks the context invalid, so the body prints the no-privilege warning instead
    // of the list. Page ids that begin with HELP_ are exempt: indexOf(...) != 0 is a starts-with
    // test, so an id that contains HELP_ anywhere else is still blocked.
    if ( !isSubMenuVisible
        && ctx.getPageId(subMenu).indexOf("HELP_") != 0 )
    {
        ctx.setValid(false);
    }

    ctx.getGUIContext().setCurrentSubMenu( subMenu );

    // The context's company is captured here and used as the activity-log company when the user is
    // an Austin user.
    int userCompanyId = ctx.getCompanyId();

            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("<!-- \n");
            out.write("-- Acme Confidential\n");
            out.write("-- OCO Source Materials\n");
            out.write("-- 5724-I68.\n");
            out.write("-- (C) Copyright Acme Ltd. 2000, 2004 - All Rights Reserved.\n");
            out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
            out.write("-- restricted by GSA ADP Schedule Contract with Acme Ltd.\n");
            out.write("--> \n");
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
            out.write("<!-- i18n_begin by dev_a, 2004-07-19 -->\n");
            out.write("\n");
            out.write("<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n");
            out.write("<!-- i18n_end by dev_a, 2004-07-19 -->\n\n");

            out.write("\n");
            out.write("\n");
String fontStyle = "";

	// The GB18030 setting is off by default. When it reads "on", an inline font-family is inserted
	// into the popup cell built by the show() script below; otherwise fontStyle stays empty and
	// nothing is inserted.
	if(common.util.Configuration.getValue("GB18030_enabled", "off").equals("on"))
            fontStyle = "style=\"font-family:宋体-18030\"";
	

            out.write("\n\n");
            out.write("<script>var initialTime = (new Date()).valueOf();</script>\n\n");
            out.write("\n");
            out.write("<script language=\"JavaScript\">\n");
            out.write("    var pagectx = new Object();\n");
            out.write("    // i18n_begin by dev_b, 2004-07-12\n");
            out.write("    var oPopup = window.createPopup();\n");
            // show() renders the selected option's text in a window popup. It first shows the
            // popup at zero width to measure scrollWidth, hides it, then reopens it at the event
            // offsets with that measured width and a fixed height of 25.
            out.write("function show(obj)\n");
            out.write("{   \n");
            out.write("    \n");
            out.write("    var display='<table><tr><td nowrap ");
            out.print(fontStyle);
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

    // Server-side timer for this request; it is stopped after the body, and its difference is
    // printed into sPerformance and passed to AustinPerformance.
    AustinTimer statsTimer = new AustinTimer();

    // A locale parameter such as en_US_WIN is split on underscores into language en, country US
    // and variant WIN. Missing parts stay empty, so fr gives Locale("fr", "", ""), tokens beyond
    // the third are ignored, and an empty value yields an all-empty Locale. The locale is set
    // before the title, text direction and messages below are produced.
    if ( null != _fuzaoRequest.getParameter( "locale" ) )
    {
        String locale = _fuzaoRequest.getParameter( "locale" );
        
        String language = "";
        String country = "";
        String variant = "";
        
        StringTokenizer strTokenizer = new StringTokenizer( locale, "_" );
        if ( strTokenizer.hasMoreTokens() )
        {
            language = strTokenizer.nextToken();
            
            if ( strTokenizer.hasMoreTokens() )
            {
                country = strTokenizer.nextToken();
                
                if ( strTokenizer.hasMoreTokens() )
                {
                    variant = strTokenizer.nextToken();
                }
            }
        }
        
        java.util.Locale requestedLocale = new java.util.Locale( language, country, variant );
        ctx.getLocaleContext().setLocale( requestedLocale );
    }
    
    // Bit 0 of the user's log flag turns on activity logging, one row per page view with user,
    // company, page id and time. Other bits are ignored here: flag 3 logs and flag 2 does not.
    // Austin users are recorded under the context's company rather than their own.
    if ( 1 == (((common.security.interfaces.IUserData)ctx.getSecurityContext()).getLogFlag() & 1) )
    {
      int userId = ((common.security.interfaces.IUserData)ctx.getSecurityContext()).getUserId();
      int companyId = (ctx.isAustin() ? userCompanyId : ((common.security.interfaces.IUserData)ctx.getSecurityContext()).getCompanyId());

      GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, companyId, subMenu, new Date()));
    }

    ctx.getLocalContext().setPage(subMenu);

        // Header section of the perf log, nested inside the outer Page section; it ends just
        // before the Body section begins.
        ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

    // display_look lets a request switch the GUI look before any look-dependent markup (style
    // sheet, scroller, bottom row) is written.
    if ( null != _fuzaoRequest.getParameter( "display_look" ) )
    {
        ctx.getGUIContext().buildLook( _fuzaoRequest.getParameter( "display_look" ) );
    }

            out.write("\n\n");
            out.write("<html ");
 // Right-to-left locales get dir="RTL" on the html element; this reads the locale that the locale
 // parameter above may just have changed.
 if ( common.util.LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()) ){
            out.write(" dir=\"RTL\" ");
} 
            out.write(">\n");
            out.write("<head>\n");
            out.write("<title>");
            out.print( common.menu.Tools.displayTitle(ctx, subMenu));
            out.write("</title>\n");
            out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
            out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
            out.print( common.util.Const.CHARSET_VALUE );
            out.write("\">\n");
            out.write("\n");
            out.print( common.jspTools.UtilBean.getHeadFont() );
            out.write("\n");
            out.write("<script src=\"/js/tools.js\"></script>\n");
            out.write("\n");
            out.write("\n");
            out.write("<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n");
            out.write("<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n");
            out.write("<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n");
            out.write("\n");
            out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n");
            out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n");
            out.write("\n");
            out.write("<script>\n");
            out.write("function nyi() { alert('not yet implemented');}\n");
            out.write("Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n");
            out.write("//Menu.prototype.mouseHoverDisabled = true;\n");
            out.write("Menu.prototype.showTimeout = 250;\n");
            out.write("Menu.prototype.closeTimeout = 250;\n");
            out.write("</script>\n");
            out.write("\n\n");
            out.write("\n\n");
            out.print( ctx.getGUIContext().getLook().getStyleSheet() );
            out.write("\n\n");
            out.print( common.jspTools.UtilBean.getAppFont(ctx) );
            out.write("\n\n");
// Values for the session-timeout script: max_inactive_interval is in seconds with a default of
// 1800, and the warning window is one sixth of it. With 1800 the check fires after (1800-300)*1000
// = 1500000 ms without a post, and the message quotes 300/60 = 5 minutes. Integer division
// truncates, so 100 gives a 16-second window and a quoted 0 minutes.
int max_inactive_val = common.util.StringUtils.checkInt( common.util.Configuration.getValue("max_inactive_interval"),1800 );
int warning_time_interval = max_inactive_val / 6;

            out.write("\n");
            out.write("<script language=\"JavaScript\">\n");
            out.write("\n");
            out.write("\n");
            out.write("    setLastPostTime();\n");
            // If the timer fires early, it re-arms itself for the remaining time (threshold minus
            // timeSinceLastPost), so the prompt comes at the threshold measured from the last
            // post, not from page load. On confirm, the hidden form is submitted into the hidden
            // iframe and a full-length timer is set again.
            out.write("    function resetTrigoSessionIE4()\n");
            out.write("    {\n");
            out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
            out.write("        if (timeSinceLastPost >= ");
            out.print( ( max_inactive_val - warning_time_interval ) * 1000 );
            out.write(")\n");
            out.write("        {\n");
            out.write("            if (window.confirm(\"");
            out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { warning_time_interval / 60 + "" }) );
            out.write("\"))\n");
            out.write("            {\n");
            out.write("                var f = document.reset_session_form;\n");
            out.write("                f.submit();\n");
            out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print( ( max_inactive_val - warning_time_interval ) * 1000 );
            out.write(");\n");
            out.write("            }\n");
            out.write("        }\n");
            out.write("        else\n");
            out.write("        {\n");
            out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print( ( max_inactive_val - warning_time_interval ) * 1000 );
            out.write("-timeSinceLastPost);\n");
            out.write("        }\n");
            out.write("    }\n");
            out.write("\n");
            // For non-IE4 browsers a small centred popup window is opened. The opener writes into
            // it a form posting to /blank.jsp and a confirm script that submits that form and
            // re-arms the opener's timer, and then the opener closes the popup.
            out.write("    function resetTrigoSessionPopup(a) {\n");
            out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
            out.write("        if (timeSinceLastPost >= ");
            out.print( ( max_inactive_val - warning_time_interval ) * 1000 );
            out.write(")\n");
            out.write("        {\n");
            out.write("            h = 100;\n");
            out.write("            w = 100;\n");
            out.write("            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n");
            out.write("            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n");
            out.write("            settings = \'height=\' + h + \',width=\' + w + \',top=\' + y + \',left=\' + x + \',resizable\'\n");
            out.write("                \n");
            out.write("            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n");
            out.write("            reset_session_window.document.writeln(\'<html><body>\');\n");
            out.write("            reset_session_window.document.writeln(\'<form name=reset_session_form action=\"/blank.jsp\"></form>\');\n");
            out.write("            reset_session_window.document.writeln(\'<script language=\"JavaScript\">\');\n");
            out.write("            reset_session_window.document.writeln(\'    if (window.confirm(\"");
            out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { warning_time_interval / 60 + "" }) );
            out.write("\"))\');\n");
            out.write("            reset_session_window.document.writeln(\'    {\');\n");
            out.write("            reset_session_window.document.writeln(\'        document.reset_session_form.submit();\');\n");
            out.write("            reset_session_window.document.writeln(\'        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print( ( max_inactive_val - warning_time_interval ) * 1000 );
            out.write(");\');\n");
            out.write("            reset_session_window.document.writeln(\'    }\');\n");
            out.write("            reset_session_window.document.writeln(\'<\\/script>\');\n");
            out.write("            reset_session_window.document.writeln(\'</body></html>\');\n");
            out.write("            reset_session_window.close();\n");
            out.write("        }\n");
            out.write("        else\n");
            out.write("        {\n");
            out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print( ( max_inactive_val - warning_time_interval ) * 1000 );
            out.write("-timeSinceLastPost);\n");
            out.write("        }\n");
            out.write("    }\n");
            out.write("\n");
            // Chooses the mechanism by the IE4 flag. The IE4 path writes the hidden iframe and
            // form it submits into. Either path arms the first check at the full threshold after
            // page load.
            out.write("    if (IE4)\n");
            out.write("    {\n");
            out.write("        document.writeln(\"<iframe src=\'/blank.html\' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
            out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
            out.write("        document.writeln(\" action=\'/blank.jsp\'></form>\");\n");
            out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print( ( max_inactive_val - warning_time_interval ) * 1000 );
            out.write(");\n");
            out.write("    }\n");
            out.write("    else\n");
            out.write("    {\n");
            out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print( ( max_inactive_val - warning_time_interval ) * 1000 );
            out.write(");\n");
            out.write("    }\n");
            out.write("</script>\n");
            out.write("\n");
            out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n");
            out.write("\n");
            out.print( common.jspTools.UtilBean.getToolbarPos(ctx) );
            out.write("\n");
            out.write("\n");
            out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n");
            out.write("\n");
            out.write("<style type=\"text/css\">\n");
            out.write(".coolButton\t{width: 20; height: 20; margin: 1px;}\n");
            out.write("</style>\n");
            out.write("\n");
            out.write("</head>\n");
            out.write("\n");
            out.write("<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload=\'doInitialStuff();\'>\n");

    // build the path of the active page from the menu hierarchy
    StringBuffer pathLabel = new StringBuffer();
    // Breadcrumb cells: the current page's name goes in the last, unlinked cell, and each step up
    // the menu tree puts a linked cell and a separator in front, so the finished row reads from
    // the root down.
    StringBuffer oldPathLabel = new StringBuffer();
    TopMenu2 topMenu = ctx.getMenu(subMenu);
    // The colour scheme comes from the starting menu and supplies every separator image, including
    // those between ancestor menus.
    IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(topMenu.getColorSchemeName());

    pathLabel.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    oldPathLabel.append("<td valign=\'middle\' nowrap style=\'font-size:7pt\' width=\'100%\'>");
    oldPathLabel.append("<b><font color=\'#111111\'>");
    oldPathLabel.append(topMenu.getMainPageName(ctx));
    oldPathLabel.append("</font></b></td>");

    // Trace for a page C whose menu B hangs under root A. The buffer starts as [C]. On the first
    // pass topMenu is B, which has a parent, so its main page name is used, giving [B] sep [C]. On
    // the second pass topMenu is A, the root, labelled with getName(), giving [A] sep [B] sep [C].
    // The loop stops once getParentMenu() returns null. Each link opens the menu's main page URL
    // in rightframe.
    while (null != topMenu.getParentMenu())
    {
        topMenu = topMenu.getParentMenu();

        String menuLabel = (null == topMenu.getParentMenu() ? topMenu.getName() : topMenu.getMainPageName(ctx));

        // newPathLabel keeps the cells built so far. A fresh buffer receives the new cell and
        // separator, and then the old cells are appended after them, which is how prepending is
        // done with StringBuffer.
        StringBuffer newPathLabel = oldPathLabel;
        oldPathLabel = new StringBuffer();
        oldPathLabel.append("<td valign=\'middle\' nowrap style=\'font-size:7pt\'><a target=rightframe href=\'");
        oldPathLabel.append(ctx.getPageURL(topMenu.getMainPageId()));
        oldPathLabel.append("\'><b><font color=\'#111111\'>");
        oldPathLabel.append(menuLabel);
        oldPathLabel.append("</font></b></a></td>");
        oldPathLabel.append("<td valign=\'middle\'>" + colorScheme.getSeparatorImgTag( ctx ) + "</td>");
        oldPathLabel.append(newPathLabel);
    }

    pathLabel.append(oldPathLabel);
    pathLabel.append("</tr></table>");

            out.write("\n\n");
            out.write("<div id=\'contentDiv\' style=\'width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;\'>\n");
            out.write("\n");
            out.write("<script language=\'JavaScript\'>\n");
            out.write("\n");
            out.write("var page_bookmark_mylinks_extra = \'\';\n");
            out.write("var page_bookmark_mylinks_title = \'\';\n");
            out.write("var page_bookmark_mylinks_submenu_id = \'\';\n");

    // Pages with the add flag push a link to themselves into the left frame's last-visited list,
    // reached as top.frames[0].frames[0].frames[0]. Each frame step is null-checked, so the script
    // does nothing outside that frame set. The link HTML passes through escapeForJS before it is
    // placed inside the single-quoted argument.
    if (ctx.getPageAddFlag(subMenu))
    {
      String pageUrl = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">"
                        + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
                        + ctx.getPageTitle(subMenu) + "</td></a>";

            out.write("\n");
            out.write("   page_bookmark_mylinks_submenu_id = \'");
            out.print( ctx.getPageId(subMenu) );
            out.write("\';\n");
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
            out.write("               leftfrm.LastVisitedModule.instance.addLink(\'");
            out.print( subMenu );
            out.write("\', \'");
            out.print( StringUtils.escapeForJS(pageUrl) );
            out.write("\');\n");
            out.write("           }\n");
            out.write("        }\n");
            out.write("    }\n");
            out.write("");
}
            out.write("\n");
            out.write("\n");
            // Copies the breadcrumb into the parent document's path_of_active_page element when
            // both exist. The markup built above quotes its attributes with single quotes so it
            // can sit inside this double-quoted string; it is not passed through escapeForJS.
            out.write("if (window.parent)\n");
            out.write("{\n");
            out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
            out.write("    {\n");
            out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
            out.print( pathLabel.toString() );
            out.write("\";\n");
            out.write("    }\n");
            out.write("}\n");
            out.write("\n");
            out.write("</script>\n");
            out.write("\n");
// Hidden inputs that carry both forms of the page id: the numeric subMenu value and the string
// page id.
out.println("<input type=hidden name=pageId value=\'" + subMenu + "\'>");
out.println("<input type=hidden name=pageStr value=\'" + ctx.getPageId(subMenu) + "\'>");
            // Ends the Header perf section and opens the Body section, which ends after the valid
            // and invalid branches below.
            ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
            ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

    // The list is drawn only for a valid context; a context marked invalid by the access check
    // gets the warning in the else branch instead.
    if (ctx.isValid())
    {

            out.write("\n\n");
            out.write("<script>\n");
            // Message texts used by client scripts, escaped with escapeForJS so quotes in
            // translated text do not end the JS strings early.
            out.write("function smartrenderer()\n");
            out.write("{\n");
            out.write("  this.SYNC_FAIL_JS = \"");
            out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
            out.write("\";\n");
            out.write("  this.ITEM_MODIFIED_JS = \"");
            out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
            out.write("\";\n");
            out.write("  return this;\n");
            out.write("}\n");
            out.write("\n");
            out.write("var  SMARTRENDERER = smartrenderer();\n");
            out.write("</script>\n");

            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("<script language=\"JavaScript\">\n");
            out.write("\n");
            // show_message_detail fills and submits message_detail_form, which goes to the
            // type-detail page. submit_delete_message_type posts message_detail_message_type back
            // to this page with doit=delete. Both need the hidden forms written at the end of the
            // body.
            out.write("function show_message_detail(message_type_id)\n");
            out.write("{\n");
            out.write("    var f = document.message_detail_form;\n");
            out.write("    f.message_type_id.value = message_type_id;\n");
            out.write("    f.submit();\n");
            out.write("    return true;\n");
            out.write("\n");
            out.write("}\n");
            out.write("\n");
            out.write("function submit_delete_message_type(message_type_id)\n");
            out.write("{\n");
            out.write("    var f = document.message_detail_message_type;\n");
            out.write("    f.message_type_id.value = message_type_id;\n");
            out.write("    f.doit.value = \'delete\';\n");
            out.write("    f.submit();\n");
            out.write("    return true;\n");
            out.write("}\n");
            out.write("\n");
            out.write("</script>\n");
            out.write("\n");
            out.write("\n");

    // Fallbacks: doit defaults to "-1", which matches no action, and both ids default to -1, so a
    // plain visit only renders the list. queue_id is echoed into every form below, which keeps
    // each round trip on the same queue.
    String doit = StringUtils.checkString (_fuzaoRequest.getParameter("doit"), "-1");
    int selected_message_type = StringUtils.checkInt (_fuzaoRequest.getParameter("message_type_id"), -1);
    int queue_id                    = StringUtils.checkInt (_fuzaoRequest.getParameter("queue_id"), -1);

    // The back link is built from the incoming request. newLink adds this page, its list title and
    // a hidden queue_id as a further step; it is embedded only in the form that goes to the detail
    // page. myBackLink goes into the button list and this page's own forms.
    BackLink myBackLink = new BackLink( _fuzaoRequest );

    BackLink newLink = myBackLink.addNewLink( Tools.getURL( ctx , subMenu ) ,
                                                                                 ctx.getMessage(ResourceList.QUEUE_INFO_QUEUE_MESSAGE_LIST).toString(),
                                                                                 "<input type=hidden name=queue_id value='"+queue_id+"'>");      
    ButtonList list = new ButtonList();
    list.addButton( ctx , myBackLink );

    // Delete removes the type from the definition and type-detail tables for the user's company,
    // then from both the queue-type and queue map tables by type id alone, with no queue or
    // protocol argument. Unlike add_msg, this branch opens no transaction.
    if ("delete".equals(doit))
    {
        GenQueMsdMessageDefinitionTable.delById( ctx , ctx.getCompanyId() , selected_message_type );
        GenQueMtdQueueMsgTypeDetailTable.delById( ctx , ctx.getCompanyId() , selected_message_type );

        GenQueQtmQueTypeMessageMapTable.delByMsgTypeId( ctx , selected_message_type  );
        GenQueQmmQueueMessageMapTable.delByMsgTypeId( ctx , selected_message_type  );
    }
    else if ("add_msg".equals(doit))
    {
        // Name typed into the add form; if it is absent, the string "-1" is used as the name.
        String message_to_associate = StringUtils.checkString (_fuzaoRequest.getParameter("new_message"), "-1");

        // If the queue id matches no queue, or the queue has no protocol, the branch writes
        // nothing to the database and prints no message.
        IMsgQueue msgQueue = ctx.getQueueMgr().getMsgQueueById( queue_id );
        if ( null != msgQueue )
        {
            MsgQueueProtocolEnum protocol = msgQueue.getProtocol();
            if ( null != protocol )
            {
                // The lookup and inserts run in one transaction, which is committed at the end of
                // this branch.
                ctx.getDBContext().useTransaction(true);

                // A definition that already exists with this name for the company is reused. It is
                // rejected if it is already mapped to this queue (qmm) or to the queue's protocol
                // type via protocol.db (qtm), so a type never appears twice in the list; otherwise
                // only a queue map row is added.
                GenQueMsdMessageDefinition msdMsgDef = GenQueMsdMessageDefinitionTable.getByMessageType( ctx , ctx.getCompanyId() , message_to_associate );
                if ( null != msdMsgDef )
                {
                        int messageTypeId = msdMsgDef.getTypeId();

                        GenQueQmmQueueMessageMap qmmQueueMsgMap = GenQueQmmQueueMessageMapTable.getByMsgTypeIdAndQueue( ctx , queue_id , messageTypeId );
                        GenQueQtmQueTypeMessageMap qtmQueueMsgMap = GenQueQtmQueTypeMessageMapTable.getByMsgTypeIdAndQueueType( ctx , protocol.db , messageTypeId );
                        if ( null != qmmQueueMsgMap || null != qtmQueueMsgMap )
                        {
                                out.println (
                                    UtilBean.showError( ctx , ctx.getMessage(ResourceList.QUEUE_INFO_MESSAGE_TYPE_ALREADY_DEFINED).toString() )
                                );
                        }
                        else
                        {
                                GenQueQmmQueueMessageMapTable.insert( ctx , new GenQueQmmQueueMessageMap( queue_id , messageTypeId ));

                                out.println (
                                    UtilBean.showResult( ctx , ctx.getMessage(ResourceList.QUEUE_INFO_MESSAGE_TYPE_ASSOCIATED).toString() )
                                );
                        }
                }
                else
                {
                        // No definition with this name exists yet, so the next sequence value
                        // becomes the type id. For example, with sequence value 42, a definition
                        // (42, company, name) and a queue map (queue_id, 42) are inserted.
                        int newMsdMessageId = GenQueMsdMessageDefinitionTable.getSequence( ctx );

                        GenQueMsdMessageDefinitionTable.insertAll( ctx , new GenQueMsdMessageDefinition( newMsdMessageId , ctx.getCompanyId() , message_to_associate ));

                        GenQueQmmQueueMessageMapTable.insert( ctx , new GenQueQmmQueueMessageMap( queue_id , newMsdMessageId ));

                        out.println (
                            UtilBean.showResult( ctx , ctx.getMessage(ResourceList.QUEUE_INFO_MESSAGE_TYPE_ASSOCIATED_DEFINED).toString() )
                        );
                }

                // Reached after all three outcomes, including the duplicate error, where nothing
                // was inserted.
                ctx.getDBContext().commit();    
            }
        }
    }

    // This array first supplies the column titles to TableBean; each loop below then overwrites
    // both cells and passes the same array to addRow. Only the name column is sortable.
    String[] arTitlesStr = 
    {   ctx.getMessage( ResourceList.QUEUE_INFO_MESSAGE_NAME ).toString() ,
            ""
    };
    boolean[] arTitlesCanSort = { true , false };

    // Two row sources: maps from the queue's protocol type, and maps made for this queue alone.
    IMsgQueue msgQueue = ctx.getQueueMgr().getMsgQueueById( queue_id );

    GenQueQtmQueTypeMessageMap[] queueTypeMessageMaps = msgQueue.getTypeMessages();
    GenQueQmmQueueMessageMap[]    queueMessageMaps     = msgQueue.getQueueMessages();

    TableBean myTable = new TableBean(   _fuzaoRequest, 
                                                                 ctx,
                                                                 subMenu,
                                                                 ctx.getMessage( ResourceList.QUEUE_INFO_MESSAGE_TYPES ).toString(),
                                                                 arTitlesStr.length,
                                                                 arTitlesStr,
                                                                 null,
                                                                 "" );

    myTable.setSortColumns(arTitlesCanSort);
    // Text the table shows when neither map array has an entry.
    myTable.setMsgIfEmpty( ctx.getMessage(ResourceList.QUEUE_INFO_NO_MESSAGES_DEFINED).toString() );
    myTable.setConfigurable(true);

    // Rows from the protocol-type maps come first and get only a details button, so they cannot be
    // deleted from this page.
    for (int msg = 0 ; msg < queueTypeMessageMaps.length ; msg++ )
    {
            int currentMessage = queueTypeMessageMaps[msg].getMsgTypeId();

            // Each name is looked up per row by company and type id, and HTML-escaped before it
            // goes into the table cell.
            arTitlesStr[0] = escapeHtml( GenQueMsdMessageDefinitionTable.getById( ctx , 
                                                                            ctx.getCompanyId() , 
                                                                            currentMessage ).getMessageType() );

            ButtonList msgButtons = new ButtonList();

            msgButtons.addButton( 
                UtilBean.getSubmitButtonJS(   ctx  ,
                                                        ctx.getImage( ResourceList.COMMON_IMAGE_MAGNIFIER_BUTTON  ),
                                                        ctx.getMessage(ResourceList.QUEUE_INFO_MESSAGE_DETAILS).toString(),
                                                        "onclick='show_message_detail(" + currentMessage + ") ; return false'",
                                                        true,
                                                        null)
            );

            arTitlesStr[1] = msgButtons.toString();

            myTable.addRow(arTitlesStr);
    }

    // Rows from this queue's own maps get a details button and a delete button. Each onclick
    // passes the numeric type id to the script functions defined above.
    for (int msg = 0 ; msg < queueMessageMaps.length ; msg++ )
    {
            int currentMessage = queueMessageMaps[msg] .getMsgTypeId();

            arTitlesStr[0] = escapeHtml( GenQueMsdMessageDefinitionTable.getById( ctx , 
                                                                            ctx.getCompanyId() , 
                                                                            currentMessage ).getMessageType() );

            ButtonList msgButtons = new ButtonList();

            msgButtons.addButton( 
                UtilBean.getSubmitButtonJS(   ctx  ,
                                                        ctx.getImage( ResourceList.COMMON_IMAGE_MAGNIFIER_BUTTON  ),
                                                        ctx.getMessage(ResourceList.QUEUE_INFO_MESSAGE_DETAILS).toString(),
                                                        "onclick='show_message_detail(" + currentMessage + ") ; return false'",
                                                        true,
                                                        null)
            );

            // The delete button calls submit_delete_message_type, which posts back here with
            // doit=delete for this type id.
            msgButtons.addButton( 
                UtilBean.getSubmitButtonJS(   ctx  ,
                                                        ctx.getImage( ResourceList.COMMON_IMAGE_DELETE_BUTTON  ),
                                                        ctx.getMessage(ResourceList.QUEUE_INFO_DELETE_MESSAGE).toString(),
                                                        "onclick='submit_delete_message_type(" + currentMessage + ") ; return false'",
                                                        true,
                                                        null)
            );

            arTitlesStr[1] = msgButtons.toString();

            myTable.addRow(arTitlesStr);
    }

    // displayTable returns the table markup, and printing it here places the list above the add
    // form.
    out.println( myTable.displayTable() );

            out.write("\n");
            out.write("<script>\n");
            // Client-side check: checkInvalidString validates the name field, showFormError
            // reports any error text, and the form is submitted only when no error text was
            // collected. The form's onsubmit returns false, so pressing Enter also goes through
            // this check.
            out.write("function check_add_message_form()\n");
            out.write("{\n");
            out.write("    var f = document.add_message_form;\n");
            out.write("    var s = \"\";\n");
            out.write("    s += checkInvalidString(f.new_message, \"");
            out.print( ctx.getMessage(ResourceList.QUEUE_INFO_MESSAGE_NAME).toString() );
            out.write("\");\n");
            out.write("    if (s != \"\")\n");
            out.write("    {\n");
            out.write("        showFormError(s);\n");
            out.write("        return;\n");
            out.write("    }\n");
            out.write("    f.submit();\n");
            out.write("}\n");
            out.write("</script>\n");
            out.write("\n");
            out.write("<form method=post name=add_message_form action=\"");
            out.print( Tools.getURL( ctx , subMenu ) );
            out.write("\" onsubmit=\"check_add_message_form(); return false\">\n");
            out.write("\n");

    String[] addMessageTitlesStr = 
    {   ctx.getMessage( ResourceList.QUEUE_INFO_MESSAGE_TYPE ).toString() ,
            ""
    };

    // myTable is reused for a second, one-row table that holds the add form's text field and
    // button.
    myTable = new TableBean(  _fuzaoRequest, 
                                                 ctx,
                                                 subMenu,
                                                 ctx.getMessage( ResourceList.QUEUE_INFO_DEFINE_MESSAGE_TYPE ).toString(),
                                                 addMessageTitlesStr.length,
                                                 addMessageTitlesStr,
                                                 null,
                                                 "" );

    // Once the constructor has taken the header titles, the same array becomes the single row: an
    // empty text field and an add button that runs the same check.
    addMessageTitlesStr[0] = "<input type=text name=new_message value=''>"; 

    addMessageTitlesStr[1] = UtilBean.getSubmitButtonJS(   
                                                ctx , 
                                                ctx.getImage( ResourceList.COMMON_IMAGE_ADD_BUTTON ), 
                                                ctx.getMessage(ResourceList.QUEUE_INFO_ASSOCIATE_NEW_MESSAGE_TYPE).toString(),
                                                "onclick='check_add_message_form(); return false'",
                                                true,
                                                null
                                          );

    myTable.addRow(addMessageTitlesStr);

    out.println( myTable.displayTable() );

            out.write("\n\n");
            out.write("      <input type=hidden name=queue_id value='");
            out.print(queue_id);
            out.write("'>\n");
            // doit=add_msg together with queue_id is what routes this post into the add branch
            // above, on the same queue.
            out.write("      <input type=hidden name=doit value='add_msg'>\n");
            out.write("      ");
            out.print(myBackLink.getIntoForm());
            out.write("\n");
            out.write("</form>\n");
            out.write("\n");
            out.write("\n");
            // Hidden form filled by show_message_detail; it posts the type id and queue_id to the
            // detail page together with newLink's back-link data.
            out.write("<form method=post name=message_detail_form action=\"");
            out.print(  Tools.getURL( ctx , ResourceList.PAGE_OBJ_QUEUE_MSG_TYPE_DETAIL ));
            out.write("\">\n");
            out.print(newLink.getIntoForm());
            out.write("\n");
            out.write("<input type=hidden name=queue_id value='");
            out.print(queue_id);
            out.write("'>\n");
            out.write("<input type=hidden name=message_type_id>\n");
            out.write("</form>\n");
            out.write("\n");
            // Hidden form filled by submit_delete_message_type; it posts back to this page, where
            // doit=delete selects the delete branch.
            out.write("<form method=post name=message_detail_message_type action=\"");
            out.print(Tools.getURL( ctx , subMenu )  );
            out.write("\">\n");
            out.print( myBackLink.getIntoForm() );
            out.write("\n");
            out.write("<input type=hidden name=queue_id value='");
            out.print(queue_id);
            out.write("'>\n");
            out.write("<input type=hidden name=message_type_id>\n");
            out.write("<input type=hidden name=doit>\n");
            out.write("</form>\n");
            out.write("\n");
            out.write("\n");
            // The scroller and the button list holding the back button are both produced by the
            // current look.
            out.print(ctx.getGUIContext().getLook().getScroller(subMenu, list));
            out.write("\n");
            out.print(list);
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.print( TableBean.displayForm( ctx , _fuzaoRequest , subMenu ) );
            out.write("\n");
            out.write("\n");

            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n<!-- start footer -->\n");
            out.write("\n");

    } // if (ctx.isValid()) ...
    else
    {
        // Warning shown to a context that failed the access check. setValid(true) then resets the
        // flag, so the next page of this session starts out valid.
        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
        out.println("You do not have privilege to access this page.<br>");
        out.println(ctx.getGUIContext().getLook().endParagraph());
        ctx.setValid(true);
    }
    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

            out.write("\n\n");
            out.write("<script>\n");
            // Client time is measured from the initialTime set near the top of the page; the
            // server time is appended to sPerformance next.
            out.write("if (null != initialTime)\n");
            out.write("{\n");
            out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
            out.write("}\n");

    // Failures while timing are printed and ignored, so they cannot replace the finished page with
    // the error script.
    try
    {
        statsTimer.stop();
        out.println( "sPerformance += \"[Server (ms): " + statsTimer.getDiff() + "]\";" );

        // Adds this request's server milliseconds to the statistics kept under the subMenu id.
        AustinPerformance.update(subMenu, statsTimer.getDiff());
    }
    catch (Throwable _libAllTE1)
    {
        _libAllTE1.printStackTrace();
    }

            out.write("\n");
            out.write("// alert(sPerformance);\n");
            out.write("</script>\n");
            out.write("\n");
out.println( ctx.getGUIContext().getLook().displayBottomRow(subMenu) );

            out.write("       \n");
            out.write("\n");
            out.write("</body>\n");
            out.write("</html>\n");
            out.write("");
            out.write("\n");
            out.write("");
            out.write("\n");
            out.write("");
            out.write("\n");
            out.write("");
            out.write("\n");
            out.write("");
            out.write("\n");
            out.write("");
            out.write("\n");
            out.write("");
            out.write("\n");
            out.write("");
            out.write("\n");
            out.write("");
            out.write("\n");
            out.write("\n\n");
            out.write("");
            out.write("\n");

    }
    catch (Throwable _libAllTE2)
    {   
        // Default error response: a script that sends the top window to the static error page.
        // Throwables that are not AustinException are logged first. Any failure while preparing
        // the response is swallowed, and the finally still prints whatever errorScript holds.
        String errorScript = "<script language=\"JavaScript\">\n"+
                             "top.document.location.href = \"" + Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                             "</script>\n";
        try
        {
            if( ! (_libAllTE2 instanceof common.error.AustinException ) ) 
            {
                common.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", _libAllTE2);
            }

            // Only when exception_visible is "true" and the user is an Austin user is the redirect
            // replaced by the stack trace, shown as an error block.
            if ("true".equals(common.util.Configuration.getValue("exception_visible", "")) && ctx.isAustin())
            {
                CharArrayWriter cw = new CharArrayWriter( 1000 );
                PrintWriter javaExc = new PrintWriter( cw );

                _libAllTE2.printStackTrace( javaExc );

                errorScript = UtilBean.showError( ctx ,  cw.toString() );

                javaExc.close();
            }
        }
        catch (Throwable _libAllTE2Error)
        {
        }
        finally
        {
            out.println(errorScript);
        }
    }
    finally
    {
        try
        {
            // Releases database resources and closes the outer Page perf section, then dumps the
            // perf log inside its own transaction and commits.
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
        }
        catch (Throwable _libAllTE3)
        {
            // If the cleanup or perf dump fails, its transaction is rolled back and logged.
            // cleanUp runs again in the inner finally either way, and the thread is unregistered
            // after that.
            ctx.getDBContext().rollback();
            _libAllTE3.printStackTrace();
            common.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", _libAllTE3);
        }
        finally
        {
            ctx.getDBContext().cleanUp();
        }

 // unregister the page accessed by this thread
                common.util.FuzaoThread.unregisterThread();
              
    }

    // A forward URL left set in the GUI context is followed after the page has run. Its parameters
    // are joined in HashMap iteration order as key=value pairs separated by &, with a leading ?,
    // so {a=1, b=2} yields ?a=1&b=2 in some order. An empty or null map adds nothing.
    if( null != ctx && null!= ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet() )
    {
        StringBuffer paramString = new StringBuffer("");
        HashMap params = ctx.getGUIContext().getJSPForwardParams();
        if( null != params && params.size() > 0 )
        {
            int i = 0;
            // The index i exists only so the first pair is written without a leading &.
            for( java.util.Iterator it = params.entrySet().iterator(); it.hasNext(); i++ )
            {
                Map.Entry entry = (Map.Entry) it.next();
                String key   = (String) entry.getKey();
                String value = (String) entry.getValue();
                if (i == 0) {
                    paramString.append(key + "=" + value + "");
                }
                else {
                    paramString.append("&" + key + "=" + value + "");
                }
            }
            paramString = new StringBuffer().append("?").append(paramString);
        }

        // The query string is encoded to UTF-8 bytes and read back as ISO8859-1, so each byte
        // becomes one char; é, two bytes in UTF-8, turns into two chars. The forward URL is
        // cleared before forwarding so it is not followed again, and out.clear() drops the
        // buffered page.
        String url = ctx.getGUIContext().getJSPForwardURL() + new String(paramString.toString().getBytes ("UTF-8"),"ISO8859-1");
        ctx.getGUIContext().setJSPForwardURL( null );
        out.clear();
        pageContext.forward( url );
return;}

            out.write("\n");
            out.write("\n");
            out.write("\n");
} catch( Throwable t ){
    // Last-resort handler: it discards buffered output when the writer is buffered and passes the
    // throwable to the page context's error handling.
    if(out != null && out.getBufferSize() != 0)
    out.clearBuffer();
                
                if(pageContext != null) pageContext.handlePageException(t); 
                
            } finally {
                // Releases any tags left on the stack and returns the page context to the factory.
                // This runs on every exit, including the early returns after both forwards.
                while(!_jspx_tagstack.empty()) {
                    ((Tag)_jspx_tagstack.pop()).release();
                }
                if(_factory != null) _factory.releasePageContext(pageContext);
            }
        }
}
