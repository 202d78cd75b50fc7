/*
 * Renders the page that creates a new import feed. It gets the session context, checks the login
 * and the page's access rights, and writes the common header: the session-timeout script, the
 * breadcrumb path and the bookmark link. It then drives a step-by-step selection form and, once
 * the last selection is made, inserts the feed inside a database transaction. The session-scoped
 * context ctx carries security, locale, GUI, performance-log and database state through every
 * step, while session beans hold the user's choices between requests. After the body, performance
 * data is saved in a separate transaction, the database context is cleaned up, and any pending
 * forward URL on the GUI context is followed.
 */
package dalvetix;

import com.ibm.ccd.connectivity.common.Feed;
import com.ibm.ccd.content.interfaces.ISpecMap;
import com.ibm.ccd.element.interfaces.IContainer;
import com.ibm.ccd.element.interfaces.IMutableNode;
import com.ibm.ccd.element.interfaces.IMutableSpec;
import com.ibm.ccd.element.interfaces.ISpec;
import com.ibm.ccd.element.interfaces.ISpecDriven;
import com.ibm.ccd.element.interfaces.IUnique;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.CatalogBean;
import common.austinBeans.CategoryTreeBean;
import common.austinBeans.DataFeedBean;
import common.austinBeans.DataSourceBean;
import common.austinBeans.DocBean;
import common.austinBeans.InputParamsDocBean;
import common.austinBeans.MapBean;
import common.austinBeans.NameValuePairBean;
import common.austinBeans.ObjectGroupBean;
import common.austinBeans.ObjectTypeBean;
import common.austinBeans.ScriptBean;
import common.austinBeans.SpecBean;
import common.austinBeans.StringBean;
import common.austinBeans.WorkflowStepObjectBean;
import common.austinBeans.ZipPathBean;
import common.context.AustinContext;
import common.enum_.gen.DocAttrsEnum;
import common.enum_.gen.ExtraAttribsEnum;
import common.enum_.gen.FeedTypeEnum;
import common.enum_.gen.ItmFeedSemanticsEnum;
import common.enum_.gen.NodeTypeEnum;
import common.enum_.gen.RequestStatusEnum;
import common.enum_.gen.RequestTypeEnum;
import common.enum_.gen.SpecAttributeEnum;
import common.enum_.gen.SpecFileTypeEnum;
import common.enum_.gen.SpecMapType;
import common.enum_.gen.SpecTypeEnum;
import common.error.AustinException;
import common.gendb.GenAppReqRequest;
import common.gendb.GenAppReqRequestTable;
import common.gendb.GenCtgFeeFeedTable;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.security.ObjectTypeInfo;
import common.selectBeans.BackLink;
import common.selectBeans.ISelectBean;
import common.selectBeans.SelectBeanManager;
import common.selectBeans.SelectCategoryTree;
import common.selectBeans.SelectCharset;
import common.selectBeans.SelectCtg;
import common.selectBeans.SelectDataFeedType;
import common.selectBeans.SelectDataSource;
import common.selectBeans.SelectFeedName;
import common.selectBeans.SelectFeedSemantics;
import common.selectBeans.SelectFileAction;
import common.selectBeans.SelectObjectGroup;
import common.selectBeans.SelectScript;
import common.selectBeans.SelectScriptInputParamsValues;
import common.selectBeans.SelectSpec;
import common.selectBeans.SelectSpecMap;
import common.selectBeans.SelectUserID;
import common.selectBeans.SelectWorkflowStep;
import common.selectBeans.SelectZipPath;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.SessionBeanBasket;
import common.util.StringUtils;
import common.util.common.Attributes;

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
 * Servlet page class. Its static fields fix the page identifier used for every menu, security,
 * logging and performance lookup, and the logger that traces the input-parameter path when a feed
 * is saved.
 */
public class add_new_feed extends HttpJspBase {

            /**
             * Identifies this page in ResourceList. The access check, breadcrumb, bookmark,
             * user-activity log and performance entries all key off this value, so changing it
             * moves the page's identity in all of them at once.
             */
            static int subMenu=ResourceList.PAGE_OBJ_ADD_NEW_FEED;
            static Logger logger = Logger.getLogger("jsp.add_new_feed");

    /**
     * Guards the one-time call to _jspx_init. It is static, so every instance of this class shares
     * it.
     */
    private static boolean _jspx_inited = false;

    /**
     * Empty one-time initialization hook, run once before the first request is served.
     */
    public final void _jspx_init() throws JspException {
    }

    /**
     * Handles every request for this page: context lookup, login check, page body in an inner try,
     * then any pending forward. A Throwable that escapes the outer try is passed to the page
     * context's exception handling, and the page context is released in every case.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
                throws IOException, ServletException {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        JspWriter _jspx_out = null;
        // Tag handlers pushed here are released in the final block; nothing on this page pushes
        // one, so the stack stays empty.
        Stack tagStack = new Stack();


        try {
            // Checked twice so that only the first request pays for the synchronized block; later
            // requests see the flag already set and skip it.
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
            // Gets a page context with a session, an 8192-byte buffer and auto-flush. While that
            // buffer has not been flushed, the clear() and forward() calls further down can still
            // discard output and redirect.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                        "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

out.write("<!--\n");
out.write("-- Acme Confidential\n");
out.write("-- OCO Source Materials\n");
out.write("-- 5724-I68.\n");
out.write("-- (C) Copyright Acme Corp. 2000, 2004 - All Rights Reserved.\n");
out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure\n");
out.write("-- restricted by GSA ADP Schedule Contract with Acme Corp.\n");
out.write("-->\n");
out.write("\n");
out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n");
out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n");
out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n");
out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n");
out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n");
out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n");
out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n");
out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n");
out.write("\n\n");
out.write("\n\n\n\n");
out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n");
out.write("\n");

    // Together these three headers ask browsers and proxies not to cache, so each visit re-renders
    // the form from the current session state.
    response.setHeader("Pragma","no-cache");
    response.setHeader("Expires","-1");
    response.setHeader("Cache-Control", "no-cache");

out.write("\n\n");
out.write("\n\n");
 // Replaces the ISO-8859-1 content type set above with the configured character set; it only takes
 // effect if no output has been committed yet.
 response.setContentType("text/html; charset=" + Const.CHARSET_VALUE ); 
out.write('\n');

 /* -- AUSTIN CONTEXT -- */
 
 // Gets the context which handles the permissions and security
 // for this page. The context is kept in the session scope.
 
AustinContext ctx = null;
 // Locks the session so that two concurrent requests cannot each create a context and overwrite
 // each other's. The first request stores the new context in session scope and later ones reuse
 // it.
 synchronized (session) {
     ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
     if (ctx == null) {
         ctx = managedBeanCreate0(pageContext);
         pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
     }
 }
 out.write('\n');

 
    // Gets the autologon request 
    FuzaoRequest smartRequest = new FuzaoRequest(request);
    
    // if there is a trigo login value then we assume that we need to
    // reinitialize the context 
    String trigoLogin = StringUtils.checkString(smartRequest.getParameter("trigo_login"), null);
    // A trigo_login parameter rebuilds the context from this request before the validity check, so
    // a login carried on the URL takes effect in the same request.
    if (null != trigoLogin)
    {
        ctx.initializeContextFromRequest(smartRequest);        
    }


    if (!ctx.getSecurityContext().isValid())
    {
        String fwdURL   = null;      
               
        // handle deep linking for pages that don't handle the authentication
        // process, but if needed re-trigger the authentication process
        // so that the user is forwarded back to the original URL 
        // after successful login
        if (subMenu==ResourceList.PAGE_OBJ_SECURE_INVOKER || trigoLogin != null)
        {
            fwdURL = smartRequest.getRequestURI() + "?" +
                     smartRequest.getQueryString();
        }
        ctx.getGUIContext().setJSPForwardURL(fwdURL);
        {out.write("\n");
// Discards the buffered output before forwarding to the login page, because a forward fails once
// content has been flushed. The return below then stops all rendering for this request.
_jspx_out.clear();
 pageContext.forward(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN)+ ""); 
}
        
            return;
    }
    else 
    {
        
        try {
    
    
    // Registers the page with the thread tracker. unregisterThread in the inner finally undoes
    // this, so any exit from the block below still unregisters.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
    // Resets the per-request performance log and opens the outer "Page::" timer, which the inner
    // finally closes just before the log is dumped.
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));

        // If the user has no access to the page, or the page is reserved
        // for Austin users, the context is flagged as invalid.
        // Help pages are exempt from the valid check.
        if (((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE 
             && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
             && !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
             && subMenu!=ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
             && subMenu!=ResourceList.PAGE_OBJ_RENDERER
             && subMenu!=ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
             && subMenu!=ResourceList.PAGE_OBJ_SIGN_OUT)
             || (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin()))
             && (ctx.getPageId(subMenu)).indexOf("HELP_") != 0)
        {
                // The page is flagged invalid when it is not one of the exempt pages and the user
                // lacks the "__view" action for its page id, or when the page is Austin-only and
                // the user is not; pages whose id starts with "HELP_" are never flagged. The body
                // later reads the flag and resets it.
                ctx.setValid(false);
        }

    // Inserts the main menu group ID.   This information is used to compute the
    // advanced search condition.
    ctx.getGUIContext().setCurrentSubMenu(subMenu);

    // Captured once. It seeds the data source when a new feed is started and is the company logged
    // for Austin users' page access.
    int companyId = ctx.getCompanyId();

      out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("<!-- \n");
out.write("-- Acme Confidential\n");
out.write("-- OCO Source Materials\n");
out.write("-- 5724-I68.\n");
out.write("-- (C) Copyright Acme Corp. 2000, 2004 - All Rights Reserved.\n");
out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
out.write("-- restricted by GSA ADP Schedule Contract with Acme Corp.\n");
out.write("--> \n");
out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n");
out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n");
out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n");
out.write("\n");
out.write("\n");
out.write("<!-- i18n_begin by mlopez, 2004-07-19 -->\n");
out.write("\n");
out.write("<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n");
out.write("<!-- i18n_end by mlopez, 2004-07-19 -->\n");
out.write("\n");
out.write("\n");
out.write("\n");

    // Uses the GB18030 font for the popup when it is enabled
    String fontStyle = "";
    // Only when GB18030 support is switched on does the dropdown popup get this font style;
    // otherwise fontStyle stays empty and the popup markup is unchanged.
    if (Configuration.getValue("GB18030_enabled", "off").equals("on"))
    {
        fontStyle = "style=\"font-family:\u5b8b\u4f53-18030\"";
    }

out.write("\n");
out.write("\n");
out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");
out.write("\n");
out.write("\n");
out.write("<script language=\"JavaScript\">\n");
out.write("    var pagectx = new Object();\n");
out.write("    // i18n_begin by tkaur, 2004-07-12\n");
out.write("    var oPopup = window.createPopup();\n");
// The client-side show(obj) pops up the selected option's text. It first shows a popup with zero
// width to measure the text's scrollWidth, hides it, then shows it again at the event offset with
// the measured width.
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
out.write("</script>\n");
out.write("\n");
out.write("\n");
out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");

 
    // Creates a timer to measure the time of the server processing
    AustinTimer timer = new AustinTimer();

    // initilizes the ctx with any parameters that may have been passed in
    if (null != smartRequest.getParameter("locale"))
    {
        String localeAsString = smartRequest.getParameter("locale");
    	String language = "", country = "", variant = "";
    	StringTokenizer tokenizer = new StringTokenizer(localeAsString, "_");
    	if (tokenizer.hasMoreTokens()) 
    	{
        	language = tokenizer.nextToken(); 
        	if (tokenizer.hasMoreTokens()) 
        	{
	        	country = tokenizer.nextToken();
	        	if (tokenizer.hasMoreTokens()) 
	        	{
		        	variant = tokenizer.nextToken();
	        	}
        	}
        }
        ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
    }
      
    
    // logging of page access
    // check for log information
    if ((1 & ctx.getSecurityContext().getLogFlag()) == 1)
    {
        // log the info
        int user_id = ctx.getSecurityContext().getUserId();
        // Austin users are logged against the company the context is currently working in; other
        // users against the company of their own security context.
        int t_cmp_id = ctx.isAustin()?companyId:ctx.getSecurityContext().getCompanyId();
        GenSecLogUseractivity gen = new GenSecLogUseractivity(user_id,t_cmp_id,subMenu, new Date());
        GenSecLogUseractivityTable.insert(ctx,gen);
    }


    // Sets the page information in the context so that the correct
    // page information can be retrieved based on the page name
    ctx.getLocalContext().setPage(subMenu);

    // Opens the header timer. It is closed just before the body timer starts, so header and body
    // times are recorded separately.
    ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));

    // Processes any display look changes
    if (null != smartRequest.getParameter("display_look"))
    {
        // Rebuilding the look before the stylesheet is printed below means a display_look change
        // shows on this same response.
        ctx.getGUIContext().buildLook(smartRequest.getParameter("display_look"));
    }
    
out.write("\n\n");
out.write("<html ");
 // Right-to-left locales get dir="RTL" on the html element, which sets the text direction for the
 // whole page.
 if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) { out.write(" dir=\"RTL\" "); } 
out.write(">\n");
out.write("<head>\n");
out.write("<title>");
 out.print(Tools.displayTitle(ctx,subMenu)); 
out.write("</title>\n");
out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
 out.print(Const.CHARSET_VALUE); 
out.write("\">\n");
out.write("\n");
out.print( UtilBean.getHeadFont() ); 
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
out.write("\n");
out.write("\n");
out.write("\n");
out.write('\n');
 out.print(ctx.getGUIContext().getLook().getStyleSheet()); 
out.write("\n");
out.write("\n");
out.write("");
 out.print( UtilBean.getAppFont(ctx) ); 
out.write("\n");
out.write("\n");
out.write("");
 
    // Warning about session time out. 
    // Calculate warning time in minutes.
    int inactiveInterval = StringUtils.checkInt(
        Configuration.getValue("max_inactive_interval"),
        1800
    );
    // Example with the default of 1800 seconds: warningTime is 300 seconds, the client timers fire
    // after (1800 − 300) × 1000 = 1,500,000 ms, and the message shows 300 / 60 = 5 minutes.
    // Integer division truncates: an interval of 1790 gives 298 seconds and a message of 4
    // minutes.
    int warningTime = inactiveInterval / 6;
out.write("\n");
out.write("<script language=\"JavaScript\">\n");
out.write("\n");
out.write("\n");
// On IE4 a hidden iframe and form are written and resetTrigoSessionIE4 is scheduled; other
// browsers schedule resetTrigoSessionPopup. Each compares the time since the last post with the
// threshold. Once it has passed, the user is asked to confirm and a request goes to /blank.jsp;
// otherwise the check is rescheduled for the remaining time.
out.write("    setLastPostTime();\n");
out.write("    function resetTrigoSessionIE4()\n");
out.write("    {\n");
out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
out.write("        if (timeSinceLastPost >= ");
 // The same millisecond threshold is printed wherever the scripts compare or schedule against it,
 // which keeps all the checks in step.
 out.print((inactiveInterval - warningTime) * 1000); 
out.write(")\n");
out.write("        {\n");
out.write("            if (window.confirm(\"");
out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,
new Object[] {warningTime / 60+""} ) );
out.write("\"))\n");
out.write("            {\n");
out.write("                var f = document.reset_session_form;\n");
out.write("                f.submit();\n");
out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
 out.print((inactiveInterval - warningTime) * 1000); 
out.write(");\n");
out.write("            }\n");
out.write("        }\n");
out.write("        else\n");
out.write("        {\n");
out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
 out.print((inactiveInterval - warningTime) * 1000); 
out.write("-timeSinceLastPost);\n");
out.write("        }\n");
out.write("    }\n");
out.write("\n");
out.write("    function resetTrigoSessionPopup(a) {\n");
out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
out.write("        if (timeSinceLastPost >= ");
 out.print((inactiveInterval - warningTime) * 1000); 
out.write(")\n");
out.write("        {\n");
out.write("            h = 100;\n");
out.write("            w = 100;\n");
out.write("            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n");
out.write("            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n");
out.write("            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n");
out.write("                \n");
// The popup variant writes a form and a confirm script into a small centered window opened on
// /blank.html; that script submits the form and reschedules the check in the opener.
out.write("            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n");
out.write("            reset_session_window.document.writeln('<html><body>');\n");
out.write("            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n");
out.write("            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n");
out.write("            reset_session_window.document.writeln('    if (window.confirm(\"");
out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,
new Object[] {warningTime / 60+""} ) );
out.write("\"))');\n");
out.write("            reset_session_window.document.writeln('    {');\n");
out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
 out.print((inactiveInterval - warningTime) * 1000); 
out.write(");');\n");
out.write("            reset_session_window.document.writeln('    }');\n");
out.write("            reset_session_window.document.writeln('<\\/script>');\n");
out.write("            reset_session_window.document.writeln('</body></html>');\n");
out.write("            reset_session_window.close();\n");
out.write("        }\n");
out.write("        else\n");
out.write("        {\n");
out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
 out.print((inactiveInterval - warningTime) * 1000); 
out.write("-timeSinceLastPost);\n");
out.write("        }\n");
out.write("    }\n");
out.write("\n");
out.write("    if (IE4)\n");
out.write("    {\n");
out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
 out.print((inactiveInterval - warningTime) * 1000); 
out.write(");\n");
out.write("    }\n");
out.write("    else\n");
out.write("    {\n");
out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
 out.print((inactiveInterval - warningTime) * 1000); 
out.write(");\n");
out.write("    }\n");
out.write("</script>\n");
out.write("");
out.write("\n");
out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n");
out.write("");
out.write('\n');
out.print( UtilBean.getToolbarPos(ctx) );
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
out.write("<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
 
    // The breadcrumb is built from the current menu outward to the root. pathBuf holds the
    // enclosing table, and aStrBuf holds the cells collected so far.
    String pageName = "";
    
    StringBuffer pathBuf = new StringBuffer();
    StringBuffer aStrBuf = new StringBuffer();
    TopMenu2 menu = ctx.getMenu(subMenu);
    
    IColorScheme cs = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());
    
    pathBuf.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    
    aStrBuf.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    
    // The current page is the last, unlinked, bold cell. It is given 100% width so that the linked
    // ancestors are pushed to the left.
    pageName = menu.getMainPageName(ctx);
    
    aStrBuf.append("<b><font color='#111111'>");
    aStrBuf.append(pageName).append("</font></b></td>");
    
    // builds the path of the active page from the parent menus
    while (menu.getParentMenu() != null)
    {
       // Climbs one menu level on each pass. Each ancestor becomes a cell that links to its main
       // page in the right frame and is followed by the color scheme's separator image.
       menu = menu.getParentMenu();
       // The topmost menu is labelled with its own name; intermediate menus use their main page
       // name.
       if (null == menu.getParentMenu())
          pageName = menu.getName();
       else
          pageName = menu.getMainPageName(ctx);
       // Each pass puts the new cell in front of the previous cells. Example: for page C under
       // menu B under root A, the cells read B › C after the first pass and A › B › C after the
       // second, so the root ends up leftmost.
       StringBuffer rStrBuf = aStrBuf;
       aStrBuf = new StringBuffer();
       aStrBuf.append("<td valign='middle' nowrap style='font-size:7pt'>");
       aStrBuf.append("<a target=rightframe href='");
       aStrBuf.append(ctx.getPageURL(menu.getMainPageId()));
       aStrBuf.append("'><b><font color='#111111'>");
       aStrBuf.append(pageName).append("</font></b></a></td>");
       aStrBuf.append("<td valign='middle'>").append(cs.getSeparatorImgTag(ctx)).append("</td>");
       aStrBuf.append(rStrBuf);
          
    }
    
    pathBuf.append(aStrBuf);
    pathBuf.append("</tr></table>");
out.write("\n");
out.write("\n");
out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n");
out.write("\n");
out.write("<script language='JavaScript'>\n");
out.write("\n");
out.write("var page_bookmark_mylinks_extra = '';\n");
out.write("var page_bookmark_mylinks_title = '';\n");
out.write("var page_bookmark_mylinks_submenu_id = '';\n");
out.write("");

    // if the page can be added to the bookmark links
    if (ctx.getPageAddFlag(subMenu))
    {
        // Runs only for pages flagged as bookmarkable. The emitted script walks
        // top.frames[0].frames[0].frames[0] and calls addLink only when each frame and the
        // LastVisitedModule instance exist, so the page still loads outside that frame layout.
        String tooltipName = ctx.getPageURL(subMenu);
        String bookmarkTitle = ctx.getPageTitle(subMenu);
        
        String bookmarkLink = "<a class=popupMenu target=rightframe href=\"" + tooltipName + "\">" 
                + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" " 
                + "onMouseOut=this.style.backgroundColor=\"\">"
                + bookmarkTitle 
                + "</td></a>";
    
out.write("\n");
out.write("   page_bookmark_mylinks_submenu_id = '");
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
// escapeForJS keeps the quotes inside the link markup from ending the JavaScript string literal.
out.print(StringUtils.escapeForJS(bookmarkLink));
out.write("');\n");
out.write("           }\n");
out.write("        }\n");
out.write("    }\n");
out.write("");
} 
out.write("\n");
out.write("\n");
out.write("if (window.parent)\n");
out.write("{\n");
out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
out.write("    {\n");
out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
// The finished breadcrumb replaces the contents of the parent window's path_of_active_page
// element, if that element exists.
out.print(pathBuf.toString());
out.write("\";\n");
out.write("    }\n");
out.write("}\n");
out.write("\n");
out.write("</script>\n");
out.write("\n");
out.write("");
// Hidden fields carry both the numeric page id and its string id.
out.println("<input type=hidden name=pageId value='"+subMenu+"'>");
out.println("<input type=hidden name=pageStr value='"+ctx.getPageId(subMenu)+"'>");

    // ends timing of the page header
    ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));
    ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));
    
    
    // When the access check flagged the context, a warning replaces the whole form. The flag is
    // then reset so that the next page starts out valid.
    if (!ctx.isValid())
    {
        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning",-1));
        out.println("You do not have privilege to access this page.<br>");
        
        out.println(ctx.getGUIContext().getLook().endParagraph());
        ctx.setValid(true);
    }
    else 
    {    

out.write("\n");
out.write("\n");
out.write("<script>\n");
// Defines a client object that holds the localized sync-failure and item-modified messages,
// escaped for use inside JavaScript strings.
out.write("function smartrenderer()\n");
out.write("{\n");
out.write("  this.SYNC_FAIL_JS = \"");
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
out.write("");
out.write("\n");
out.write("\n");
 out.print(DataSourceBean.getDataSourceJS()); 
out.write("\n");
out.write("\n");
 
		// Order of beans in the manager:
	    //		0. Feed name.
	    //		1. Object group.
	    //		2. Data feed type.
	    //		3. Feed semantics.
	    //		4. Data source.
	    //		5. Character set.
	    //		6. File spec.
	    //		7. Catalog.
	    //		8. Category tree.
	    //		9. Workflow step.
	    //		10. Spec map.
	    //		11. Script.
	    //		12. Script input parameters.
	    //		13. Zip file path.
	    //		14. File action.
	    //		15. Approving user.
	    
		DataFeedBean dataFeed = (DataFeedBean) SessionBeanBasket.getDataFeed(ctx);
        // SessionBeanBasket keeps each of these beans in the session, so the user's choices
        // survive across the requests of the form; every request re-reads them instead of keeping
        // state in this page.
        DataSourceBean dataSource = (DataSourceBean) SessionBeanBasket.getDataSource(ctx);        
        SpecBean fileSearch = (SpecBean) SessionBeanBasket.getFileSpec(ctx);
        SessionBeanBasket.getPkSpec(ctx);
        CatalogBean newCtg = (CatalogBean) SessionBeanBasket.getCtg(ctx);
        WorkflowStepObjectBean wswb = SessionBeanBasket.getWorkflowStepObjectBean(ctx);
        MapBean smb = (MapBean) SessionBeanBasket.getSpecMap(ctx, fileSearch, newCtg);
        
        CategoryTreeBean newCntr = (CategoryTreeBean) SessionBeanBasket.getCatTree(ctx);
        
        SessionBeanBasket.getScriptBean(ctx, 0);
        InputParamsDocBean ipdb = (InputParamsDocBean) SessionBeanBasket.getInputParamsDocBean(ctx);
       
        NameValuePairBean char_set = SessionBeanBasket.getFeedCharset(ctx);
        ZipPathBean zpb  = SessionBeanBasket.getZipPathBean(ctx);
        StringBean sbean  = SessionBeanBasket.getStringBean(ctx, "fileaction");
        ObjectGroupBean ownerBean = SessionBeanBasket.getObgBean(ctx);
        ObjectTypeBean objTypeBean = (ObjectTypeBean)SessionBeanBasket.getObtBean(ctx);
        // The object type bean is set to Import before the object group selector is built from it.
        objTypeBean.setBean(ObjectTypeInfo.getObjectType(ObjectTypeInfo.Import));
        
        // Defaults to "-1". Only the value "add_new_feed" has an effect further down, where it
        // resets the feed and data source beans.
        String doit = StringUtils.checkString(smartRequest.getParameter("doit"),"-1");
        SelectCategoryTree stb;
        ScriptBean scb;
        // Reads the raw "sequence" parameter (default −1) before the manager exists. From step 3
        // on, a category tree feed uses a tree selector without a catalog, with collaboration
        // areas allowed and script bean 14; every other case uses the catalog-linked selector and
        // script bean 0. A non-numeric value makes parseInt throw, and the catch below then sends
        // the page to the error screen.
        if ((Integer.parseInt(StringUtils.checkString(smartRequest.getParameter("sequence"),"-1")) >= 3)
        		&& dataFeed.getFeedType().equals(FeedTypeEnum.CATEGORY_TREE_FEED_ENUM.db)) {
	    	stb = new SelectCategoryTree(ctx, newCntr, 
	    	                                                ctx.getSecurityContext().getSelectBeanSecurityObject(ObjectActionInfo.Import__perform_import));
	        stb.setCollaborationAreaIncluded(true);

            scb = SessionBeanBasket.getScriptBean(ctx, 14);
        } else {
        	stb = new SelectCategoryTree(ctx, newCntr, newCtg, ctx.getSecurityContext().getSelectBeanSecurityObject(ObjectActionInfo.Import__perform_import));        
            scb = SessionBeanBasket.getScriptBean(ctx, 0);        
        }
        Object importSecurityObject = ctx.getSecurityContext().getSelectBeanSecurityObject(ObjectActionInfo.Import__perform_import);
    			       
        SelectFeedName sfn = new SelectFeedName(ctx, dataFeed);
        SelectObjectGroup sobg = new SelectObjectGroup(ctx, ownerBean, objTypeBean);
        SelectDataFeedType sdft = new SelectDataFeedType(ctx, dataFeed);
        SelectFeedSemantics sfs = new SelectFeedSemantics(ctx, dataFeed);
        SelectDataSource sds = new SelectDataSource(ctx, dataSource);
        SelectSpec sbtb1 = new SelectSpec(ctx, fileSearch, "file", SpecTypeEnum.FILE_SPEC_ENUM,
                ctx.getMessage(ResourceList.FILE_INFO_FILE).toString());
        SelectCtg stb3 = new SelectCtg(ctx, newCtg, importSecurityObject);
        // Lookup tables may be picked as the catalog; item-to-category-map feeds turn this off
        // further down.
        stb3.setLkpIncluded(true);
        SelectWorkflowStep wfs = new SelectWorkflowStep(ctx, wswb, newCtg);
        SelectSpecMap ssm = new SelectSpecMap(ctx, smb,fileSearch,newCtg);
        SelectScript sscrt = new SelectScript(ctx, scb, 2);
        SelectScriptInputParamsValues sip = new SelectScriptInputParamsValues(ctx, ipdb);
        SelectCharset scs = new SelectCharset(ctx, char_set); 
        SelectZipPath szp = new SelectZipPath(ctx,zpb);
        SelectFileAction sfa = new SelectFileAction(ctx,sbean);
        // The approver bean is keyed by the localized request-user message and typed with the
        // authorized-user message. Its type is what Checks.isUserIdValid and checkUserId read when
        // the approval request is built.
        StringBean rub = SessionBeanBasket.getStringBean(ctx,ctx.getMessage(ResourceList.FILE_INFO_REQUEST_USER).toString());
        rub.setType(ctx.getMessage(ResourceList.FILE_INFO_AUTHORIZED_USER).toString());
        SelectUserID ruid = new SelectUserID(ctx,rub);
        
        // The array order must match the index list above. Every hideBean, showBean and
        // isBeanVisible index below refers to a position here, so inserting or moving a bean
        // shifts all of them.
        ISelectBean[] sbeans = {sfn, sobg, sdft, sfs, sds, scs, sbtb1, 
                                stb3, stb, wfs, ssm, sscrt, sip, szp, sfa, ruid};
        // Built from the request and these beans. isBeanSelected, getSequence, setSequence and
        // render below all go through this one manager.
        SelectBeanManager sbm = new SelectBeanManager(ctx,
            smartRequest, subMenu,
			ctx.getMessage(ResourceList.FILE_INFO_NEW_IMPORT).toString(),
            "",
            false, sbeans);
        
	    BackLink blink = new BackLink(smartRequest);
        
        // Starts a fresh feed: the feed bean is reset, and the data source bean is reset for the
        // current company.
        if (doit.equals("add_new_feed")) {
        	dataFeed.init();
        	dataSource.init(ctx,companyId);
        }
        
        // Beans 5 to 14 start hidden on every request, and the block below shows only those that
        // the current sequence and feed type call for. Beans 0 to 4 and the approver at 15 are
        // never hidden here.
        sbm.hideBean(5); sbm.hideBean(6); sbm.hideBean(7); sbm.hideBean(8); sbm.hideBean(9);
        sbm.hideBean(10); sbm.hideBean(11); sbm.hideBean(12); sbm.hideBean(13); sbm.hideBean(14);
        
        // If a feed with the chosen name already exists, an error is printed and the sequence is
        // set back to 1 so the user picks another name. The same check runs again just before the
        // insert.
        if (sbm.isBeanSelected(sfn))
        	if (Feed.getByName(ctx,dataFeed.getFeedName()) != null) {
        		out.println(UtilBean.showError(ctx,
	        		ctx.getMessage(ResourceList.FILE_ERROR_IMPORT_ALREADY_EXISTS_ERROR).toString()));
	        	sbm.setSequence(1);
        	}
        
		
		if (sbm.isBeanSelected(sscrt)) {
			// Choosing a script rebinds the input-parameter document bean to that script.
			ipdb.setForScript(ctx, scb);	
		}
		
		// The object group defaults to the user's default group. It switches to the chosen group
		// only after step 2, once the group selector has been answered.
		int objectgroupId = ctx.getSecurityContext().getDefaultObjectGroupId();
		
		if (sbm.getSequence() > 2) {
			objectgroupId = ownerBean.getBean().getId();
		}
		
        // A chosen file spec passes its id to the input-parameter bean (as a string) and to the
        // script bean.
        if (sbm.isBeanSelected(sbtb1)) {
			int spec_id = fileSearch.getSpecId();
			ipdb.setInputSpecId(spec_id+"");
			scb.setSpecId(ctx, spec_id);
        }
            
        // From step 4 on, which beans are visible depends on the feed type. Binary feeds show only
        // the zip path and file action; other feeds branch on item, item-to-category-map and
        // category tree types.
        if (sbm.getSequence() >= 4) {
	        if (!dataFeed.getFeedType().equals(FeedTypeEnum.BINARY_FEED_ENUM.db)) {
				
			    if (dataFeed.getFeedType().equals(FeedTypeEnum.ITEM_FEED_ENUM.db)) {
						// For item feeds with update semantics, collaboration areas become
						// selectable as the catalog from step 5 on.
						if (sbm.getSequence() >= 5)
							if (dataFeed.getFeedSemantics().equals(ItmFeedSemanticsEnum.FEED_UPDATE_ENUM.db))
			    			     stb3.setCollaborationAreaIncluded(true);		        	

			    	// Example: a feed named "Daily" gets a spec named "Daily" followed by the
			    	// localized generated-during-feed suffix. The spec is looked up by that name
			    	// in the current company, and the file spec selector is filtered to that name.
			    	String spName = dataFeed.getFeedName()+
					                ctx.getMessage(ResourceList.WBS_INFO_GENERATED_DURING_FEED).toString();

			        IMutableSpec _spec = ctx.getCatalogMgr().getMutableSpecByName(spName, ctx.getCompanyId());

						sbtb1.setFilter(spName);
						// creates the file spec generated during the feed
						if (null == _spec) {
					                        // Creates the spec on the first pass: a file spec of
					                        // type generated-during-feed, with a root node and a
					                        // child "dummy", both of TYPE node type, saved with
					                        // toDB(0). Later requests find it by name and reuse it
					                        // instead of creating another.
					                        _spec = ctx.getCatalogMgr().newSpec();
											_spec.setName(spName);
											_spec.setType(SpecTypeEnum.FILE_SPEC_ENUM.db);
											_spec.setCompanyId(ctx.getCompanyId());
                                            _spec.setAttributeValue(SpecAttributeEnum.FILE_TYPE_ENUM.db, SpecFileTypeEnum.GENERATED_DURING_FEED_ENUM.db);
					                        IMutableNode nspec = _spec.newNode(spName);
					                        nspec.setNodeType(NodeTypeEnum.TYPE_ENUM);
					                        nspec.setOrder(0);
					                        _spec.newNode(spName+"/dummy").setNodeType(NodeTypeEnum.TYPE_ENUM);
					                        _spec.toDB(0);
				        }
				        
						// Shows the character set, file spec and catalog beans.
						sbm.showBean(5);sbm.showBean(6);sbm.showBean(7);
						
						// After step 8, the workflow step bean appears only if the catalog bean is
						// visible and the chosen catalog is a collaboration area.
						if (sbm.getSequence() > 8)
							if (sbm.isBeanVisible(7))
								if (((IContainer)newCtg.getBean()).isCollaborationArea())
									sbm.showBean(9);
								
					    if (sbm.getSequence() >= 9) {
				        	// Example: feed "Daily" with catalog spec "Products" gives the map
				        	// name "Daily - Products (generated during feed)". If no map has that
				        	// name, one is created from the generated file spec to the catalog's
				        	// spec and saved.
				        	String smName = ""+dataFeed.getFeedName()+" - "+
							        ((ISpecDriven)newCtg.getBean()).getSpec().getName()+ " (generated during feed)";
	
						    ISpecMap _map = ctx.getCatalogMgr().getSpecMapByName(smName);
							
								if (null == _map) {
						        _map = ctx.getCatalogMgr().newSpecMap(SpecMapType.FILE_SPEC_CATALOG_SPEC_MAP_ENUM.db,
			    	                                   _spec, 
													   ((ISpecDriven)newCtg.getBean()).getSpec());
				                _map.setName(smName);
								_map.toDB(0);
								}
							
												
							// If the chosen file spec is not the generated one, the user must pick
							// a spec map, so bean 10 is shown; otherwise the generated map is
							// selected automatically.
							if (fileSearch.getSpecId() != ((ISpec)_spec).getId())
								sbm.showBean(10);
							else {
								smb.setBean(_map);						
							}
							
						    // Limits the script list by two attributes, the chosen file spec id
						    // and a generated value of "yes"; the boolean array gives one flag for
						    // each attribute, in the same order.
						    sscrt.filterByAttributes(new String[]{DocAttrsEnum.ATTR_SPEC_ID_ENUM.db, DocAttrsEnum.GENERATED_ENUM.db},
										         	new String[]{Integer.toString(fileSearch.getSpecId()), "yes"},
										         	new boolean[]{true, false});										         	
		                
				        }
			        }
			        
			        else {
			        	if (dataFeed.getFeedType().equals(FeedTypeEnum.ITEM_TO_CATEGORY_MAP_FEED_ENUM.db)) {
				        	// Item-to-category-map feeds filter file specs to generated ones and
				        	// show the character set, file spec, catalog, category tree and spec
				        	// map beans. Scripts are filtered as for item feeds, and lookup tables
				        	// are removed from the catalog choice.
				        	sbtb1.setFilter(" (generated during feed)");
				        	sbm.showBean(5);sbm.showBean(6);sbm.showBean(7);sbm.showBean(8);
				        	sbm.showBean(10);	
						    sscrt.filterByAttributes(new String[]{DocAttrsEnum.ATTR_SPEC_ID_ENUM.db, DocAttrsEnum.GENERATED_ENUM.db},
										         	new String[]{Integer.toString(fileSearch.getSpecId()), "yes"},
										         	new boolean[]{true, false});
	           			    stb3.setLkpIncluded(false);			        		
					        	
			        	} else
				        	if (dataFeed.getFeedType().equals(FeedTypeEnum.CATEGORY_TREE_FEED_ENUM.db)) {
					        	// Category tree feeds show the character set and tree beans. After
					        	// step 8 the workflow step bean appears only when the chosen tree
					        	// is a collaboration area, with the step selector bound to that
					        	// tree. The script bean is always shown, with one extra button.
					        	sbm.showBean(5);
					        	sbm.showBean(8);
								
								if (sbm.getSequence() > 8)				
								    if (sbm.isBeanVisible(8))									
									    if (((IContainer)newCntr.getBean()).isCollaborationArea()) {
										    wfs.setCtrBean(newCntr);
										    sbm.showBean(9);
									    }
										
	        						sscrt.setExtraButtons(1);
	        						sbm.showBean(11);
					        	
				        	}
			        }
			        
		        	// For feeds other than category tree, the script bean appears only when the
		        	// script selector returns a list; category tree feeds have already shown it
		        	// above.
		        	if (!dataFeed.getFeedType().equals(FeedTypeEnum.CATEGORY_TREE_FEED_ENUM.db))
						if (null != sscrt.getScriptsList())
							sbm.showBean(11);
		        	
		        	// The input-parameter bean appears only when the chosen script needs input
		        	// parameters.
		        	if (scb.needInputParameters())
						sbm.showBean(12);
		        	
	        }
	        
	        else { //SO THIS IS A BINARY FEED
	        	// Binary feeds show only the zip path and file action beans.
	        	sbm.showBean(13);
	        	sbm.showBean(14);
	        }

        }
        
        
        // Rendered after all visibility changes, so the form reflects this request's choices.
        out.println(sbm.render(subMenu, ctx.getMessage(ResourceList.FILE_INFO_NEW_IMPORT).toString(),
        	                    ""));

        IUnique selected_object = null;
 
		Checks.checkFeedId(null);
		// specs4 and lkp start from the checked values for null. ctgId and catTreeId start at −1
		// and stay there on paths that do not assign them; for example, a category tree feed keeps
		// the initial spec id and a catalog id of −1.
		int specs4 = Checks.checkSpecId(null);
		selected_object = (IUnique) newCtg.getBean();
		IUnique selected_catTree = (IUnique) newCntr.getBean();

		int lkp = Checks.checkDataSourceId(null);
		int ctgId = -1;
		int catTreeId = -1;
		String inputParamsDoc = "";
	    // The feed is created only once the approver, the last bean, has been selected.
	    if (sbm.isBeanSelected(ruid)) {
	    	Attributes feed_attribs = new Attributes();
	        if (!dataFeed.getFeedType().equals(FeedTypeEnum.BINARY_FEED_ENUM.db)) {
                // Non-binary feeds always record the category tree id. Spec and catalog ids are
                // recorded only when the feed is not a category tree feed.
                catTreeId = selected_catTree.getId();
                
			    if (!dataFeed.getFeedType().equals(FeedTypeEnum.CATEGORY_TREE_FEED_ENUM.db)) {
			       specs4 = fileSearch.getSpecId();
			       ctgId = selected_object.getId();
			    
			    }
			    // inputParamsDoc stays "" unless the script bean has a non-empty name, in which
			    // case the script's path is used.
			    if (!"".equals(((DocBean)scb).getName())) {
		           inputParamsDoc = ((DocBean)scb).getPath();    
    		    }	        	        		   
	        	
	        } else {
	        	// Binary feeds store the zip keep-path flag, the docstore path and the chosen file
	        	// action as extra attributes instead.
	        	feed_attribs.setValue(ExtraAttribsEnum.ZIP_KEEP_PATH_ENUM.db, zpb.getKeepPath()+"");
	        	feed_attribs.setValue(ExtraAttribsEnum.ZIP_DOCSTORE_PATH_ENUM.db, zpb.getDocStorePath());
	        	feed_attribs.setValue(ExtraAttribsEnum.ZIP_FILE_ACTION_ENUM.db, sbean.getName());
	        }
            
            // A chosen workflow step is stored as its id path in the extra attributes.
            if (wswb.getBean()!=null) {
				String wsp=wswb.getBean().getIdPath();
				feed_attribs.setValue(ExtraAttribsEnum.WORKFLOW_STEP_PATH_ENUM.db, wsp);
            }
            
            logger.info("ScriptInput path: " + ipdb.getPath());
            // A path of "/" is not stored; any other input-parameter path is saved as
            // params_doc_path.
            if (!"/".equals(ipdb.getPath())) {
                logger.info("...setting params_doc_path: " + ipdb.getPath());
            	feed_attribs.setValue("params_doc_path", ipdb.getPath());
            }
			
			String dspace = dataFeed.getDocStorePath();
			
			
			// The new feed id comes from the feed table's sequence.
			int id = GenCtgFeeFeedTable.getSequence(ctx);
			String feed_name = dataFeed.getFeedName();
			String feed_type = dataFeed.getFeedType();
			String feed_semantics = dataFeed.getFeedSemantics();
			
			
			// The data source id from the bean's sourceId replaces the initial value.
			lkp = dataSource.sourceId;
			
			// Checks the name a second time right before the insert, in case a feed with that name
			// was created after the earlier check.
			if (Feed.getByName(ctx, feed_name) != null) {
				out.println(UtilBean.showError(ctx,
                ctx.getMessage(ResourceList.FILE_ERROR_EXISTING_FEED_NAME_ERROR).toString()));
			} else {
			
                 // Begin Request Aggregation
                 try {
	                    // create the transaction to add all of the values
                    ctx.getDBContext().useTransaction();

                    // requestId keeps the checked value for null when the approver is not valid,
                    // so the feed is then saved without a new approval request.
                    int requestId = Checks.checkRequestId(null);

                    // check the approver and if it is valid
                    // then perform the creation of the request
                    if (Checks.isUserIdValid(rub.getType()))
                    {
                        // For a valid approver, a NEW aggregation request for the current company
                        // is inserted with the next request id, and that id is later passed to the
                        // feed.
                        GenAppReqRequest appRequest = new GenAppReqRequest();
                        appRequest.setApproverId(Checks.checkUserId(rub.getType()));
                        appRequest.setStatus(RequestStatusEnum.NEW_ENUM.db);
                        appRequest.setType(RequestTypeEnum.AGGREGATION_ENUM.db);
                        appRequest.setCmpId(ctx.getCompanyId());
                        requestId = GenAppReqRequestTable.getSequence(ctx);
                        appRequest.setId(requestId);

                        // inserts and blocks the item for this transaction
                        GenAppReqRequestTable.insertAll(ctx,appRequest);
                    }
					       			
			
		        // The spec map id comes from the map bean's current selection, and the creator is
		        // the current user.
		        Feed ff = new Feed(ctx, id, feed_name, feed_type, 
				                            feed_semantics, lkp, specs4, dspace, ctgId,
				                            ((IUnique)smb.getBean()).getId(), catTreeId , 
				                            ctx.getSecurityContext().getUserId(), inputParamsDoc, requestId,
				                            char_set.getValue(), feed_attribs, objectgroupId);
                ff.setDataSource(dataSource);
						// The feed is inserted after its data source is attached. Commit is
						// reached only if both the request and feed inserts succeed; any exception
						// skips it and prints the localized error together with the exception.
						ff.insert(ctx);
						ctx.getDBContext().commit();
                        
                        out.println(UtilBean.showResultWithLink(ctx,
                             ctx.getMessage(ResourceList.FILE_INFO_SUCCESSFULLY_ADDED_ENTRY_FEED_TABLE).toString(),
                             ResourceList.PAGE_OBJ_FEEDS_MAIN,
                             ctx.getMessage(ResourceList.FILE_INFO_CONSOLE_FOR_DETAILS).toString()));


                      } catch ( Exception e ) { 
                       out.println(UtilBean.showError(ctx,
                               ctx.getMessage(ResourceList.FILE_INFO_PROBLEM_ADDING_ENTRY_FEED_TABLE).toString(), e)); 
                     }
			}
 
		}
        
        // The back link is printed after the form on every request, whatever the outcome of the
        // save.
        out.println(blink.displayBackTable(ctx));

out.write("\n");
out.write("\n");
out.write("<p>\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n");
out.write("<!-- start footer -->\n");
out.write("\n");
    }

    // Closes the body timer opened after the header.
    ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));

out.write("\n\n");
out.write("<script>\n");
out.write("if (null != initialTime)\n");
out.write("{\n");
out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
out.write("}\n");
out.write("");
try {
    // The server time is written into the client script and recorded for this page. A failure here
    // only prints a stack trace, so the footer still renders.
    timer.stop();
    out.println("sPerformance += \"[Server (ms): "+timer.getDiff()+"]\";");
    AustinPerformance.update(subMenu,timer.getDiff());
} catch (Throwable e) { e.printStackTrace(); }

out.write("\n");
out.write("// alert(sPerformance);\n");
out.write("</script>\n");
out.write("\n");
out.write("");
 // Writes the look's bottom row for this page.
 out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));
out.write("       \n");
out.write("\n");
out.write("</body>\n");
out.write("</html>\n");
out.write("");
out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n");
out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n");
out.write("\n\n");
out.write("\n");
}catch (Throwable e) {
    // By default the page is replaced by a script that sends the top window to the static error
    // page. Errors that are not AustinExceptions are also logged. Austin users see the stack trace
    // instead when exception_visible is "true". Any failure while preparing this is ignored, and
    // whatever url then holds is still printed.
    String url = "<script language=\"JavaScript\">\n"
               + "top.document.location.href = \""
                + Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
               + "</script>\n";
    try {
        if (!(e instanceof AustinException)) {
            Logger theLogger=Logger.getLogger("jsp.footer");
            theLogger.error("Not an AustinException", e);
        }
        if ("true".equals(Configuration.getValue("exception_visible",""))
            && ctx.isAustin())
        {
            CharArrayWriter writer = new CharArrayWriter(1000);
            PrintWriter tmpout = new PrintWriter(writer);
            e.printStackTrace(tmpout);
            url = UtilBean.showError(ctx,writer.toString());
            tmpout.close();
        }
    } catch (Throwable e2) {
        // ignore      
    } finally {
        // displays the URL 
        out.println(url);
    }
} finally {
// Stores the performance information when the page exits
try {
    // Cleans up, closes the outer page timer, then dumps the performance log in a transaction of
    // its own. A failure rolls that transaction back and is logged, and the final cleanUp releases
    // the connection in every case.
    ctx.getDBContext().cleanUp();
    ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
	ctx.getDBContext().useTransaction();
	ctx.getPerfLog().dump();
	ctx.getDBContext().commit();
} catch (Throwable e) {
			ctx.getDBContext().rollback();
			e.printStackTrace();
			Logger theLogger=Logger.getLogger("jsp.footer");
			theLogger.error(
					"Performance: rollback",e);
} finally {
	// releases the db connection
	ctx.getDBContext().cleanUp();
}
// Pairs with registerJSP at the start of the block, so the thread is unregistered after every
// rendered page.
FuzaoThread.unregisterThread(); 
}


 }

    // Performs a forward if the JSP forward attribute has been set
    // the forward will only work if there is no data written to the 
    // JSP page.
    if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
    {
        // Example: forward parameters {a=1, b=2} give "?a=1&b=2". The first entry takes "?" and
        // the rest "&", in HashMap iteration order, with names and values appended without
        // encoding.
        StringBuffer params = new StringBuffer("");
        
        // Gets the forward parameters and then adds it to
        // the forward link
        HashMap forwardParams = ctx.getGUIContext().getJSPForwardParams();
        
        // Add the parameters
        if (null != forwardParams && forwardParams.size() > 0)
        {
            Iterator forwardParamsIt = forwardParams.entrySet().iterator();
            Map.Entry thisParam = null;
            
            int cntr = 0;
            while (forwardParamsIt.hasNext())
            {
                String name = "";
                String value = "";
                thisParam = (Map.Entry) forwardParamsIt.next();
                name = (String) thisParam.getKey();
                value = (String) thisParam.getValue();

                if (cntr==0)
                {
                    params.append("?"+name+"="+value+"");
                }
                else 
                {
                    params.append("&"+name+"="+value+"");
                }
                
                cntr++;
            }
        }
        
        // Encodes the query string as UTF-8 bytes and decodes them as ISO-8859-1, so each byte
        // becomes one character; plain ASCII passes through unchanged.
        String url = ctx.getGUIContext().getJSPForwardURL()
                + new String(params.toString().getBytes("UTF-8"),"ISO8859-1");
        
        // Reset the values so that if another JSP is processed the value is not 
        // set again.
        ctx.getGUIContext().setJSPForwardURL(null);

		// Discards buffered output so that the forward can proceed; JspWriter.clear throws if the
		// buffer has already been flushed.
		out.clear();
        
        pageContext.forward(url);
    }
    else
    {
        
out.write("\n");
out.write("\n");
out.write("\n");

    }
        } catch (Throwable t) {
            // Last-resort handler: clears any buffered output and hands the Throwable to the page
            // context. The finally block then releases tags and the page context.
            out = _jspx_out;
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            while (!tagStack.empty()) {
                ((Tag) tagStack.pop()).release();
            }
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
    /**
     * Creates the session context through Beans.instantiate with this class's loader. A missing
     * class becomes an InstantiationException, and any other failure a ServletException wrapping
     * the cause. It is called only under the session lock at the start of the request.
     */
    private AustinContext managedBeanCreate0(PageContext pageContext) throws InstantiationException, ServletException
    {
            AustinContext bean = null;
            try {
                bean = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
            }
            catch (ClassNotFoundException exc) {
                throw new InstantiationException (exc.getMessage());
            }
            catch (Exception exc) {
                throw new ServletException (" Cannot create bean of class common.context.AustinContext", exc);
            }
            return bean;
    }
}
