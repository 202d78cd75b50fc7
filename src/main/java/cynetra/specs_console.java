/*
 * Serves the spec console page, which lists the specs of one chosen spec type, filtered by the
 * initial letter of the spec name. The page has type tabs, a letter bar and a paged two-column
 * table of edit or view buttons with checkboxes, plus buttons for import, export and bulk delete.
 * _jspService gets the session's AustinContext and sends users without a valid login to the login
 * page. It then checks the view privilege and writes the header, which holds the session-timeout
 * script and a breadcrumb. It runs a requested delete inside a transaction, then queries and
 * filters the specs and passes them to displaySpecs, which fills the TableBean. A finally block
 * cleans up the database context, dumps the performance log in its own transaction and may forward
 * to a URL stored on the GUI context.
 */
package cynetra;

import com.ibm.ccd.element.interfaces.IMutableSpec;
import com.ibm.ccd.element.interfaces.ISpec;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.db.QueryExec;
import common.enum_.gen.SpecAttributeEnum;
import common.enum_.gen.SpecTypeEnum;
import common.enum_.gen.TableRowsPerPageEnum;
import common.enum_.gen.UserSettingEnum;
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
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;
import common.web.webactions.WebAction;
import common.web.webactions.gen.EditSpecWA;
import common.web.webactions.gen.NewSpecWA;
import common.web.webactions.gen.ViewSpecWA;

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
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspException;

/**
 * Page servlet whose whole response is built in _jspService. The static subMenu page id and the
 * session-scoped AustinContext are the state that every part of the page reads.
 */
public class specs_console
  extends HttpJspBase
{
    public specs_console( )
    {
    }
    /**
     * Guards the one-time call to _jspx_init. Because it is static, the guard is shared by every
     * instance of this page class.
     */
    private static boolean _jspx_inited = false;
    /**
     * Has an empty body. _jspService calls it at most once under the _jspx_inited double check, so
     * any setup added here runs once per loaded class.
     */
    public final void _jspx_init() throws JspException
    {
    }

    /**
     * Page id used to build URLs, choose the menu and breadcrumb, check the privilege, key the
     * activity log and name the performance timers. It is static and not final, so changing it
     * affects every request at once.
     */
    static int subMenu = ResourceList.PAGE_OBJ_SPECS_CONSOLE;

    /**
     * Escapes the five HTML-significant characters so a value can sit inside element text or a
     * quoted attribute. A null input returns an empty string, and every other character is copied
     * unchanged. Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. It also runs after
     * escapeForJS when a value goes into a JavaScript string inside an onclick attribute.
     */
    private static String encodeHtml(String s)
    {
        if (s == null)
        {
            return "";
        }
        // Starts with the input length as the capacity; the buffer grows when entities make the
        // output longer.
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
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

    /**
     * Fills the two-column table. The header holds the localized type name and a submit control
     * for a new spec of this type. Each row holds the escaped spec name and an edit or view
     * control, with an optional checkbox. Each row of dbresult must have at least three columns:
     * column 0 is the numeric spec id, column 1 the name, and column 2 a value compared with "-2".
     * A non-numeric id throws NumberFormatException, which reaches the page's error handler.
     */
    public void displaySpecs(AustinContext ctx, TableBean tb,
                             SpecTypeEnum specType, String[][] dbresult,
                             boolean bDisplayCheckBoxes)
    {
        // Localized name of the type, used both in the header and in the not-found message.
        String specTypeDisplay = specType.toString(ctx);
        
        // NewSpecWA gets -1 as its id because no spec exists yet; its submit control sits in the
        // header's second cell.
        tb.addHeader(new String[] 
		{   specTypeDisplay,
                    ""
			+	(new NewSpecWA(ctx, -1, specType.db).getSubmit(true)) 
			+	""});
        // One two-element array is filled and passed to addRow for each row.
        String[] r = new String[2];
        // A null or empty result still produces one row, which holds the not-found message for
        // this type and an empty action cell.
        if(dbresult == null || dbresult.length == 0)
        {
  	    String msg = ctx.getMessage(ResourceList.CATEGORY_INFO_NOT_FOUND, new Object[] {specTypeDisplay}).toString();
            r[0] = msg;

            r[1] = "";
            tb.addRow(r);
        }
        else
        {
            for(int i=0; i < dbresult.length; i++)
            {
                // Only the name is HTML-escaped; the id in column 0 is used as it stands.
                r[0] = encodeHtml(dbresult[i][1]);
                int specID = Integer.parseInt(dbresult[i][0]);
                // The checkboxes share the name spec_ids. The delete branch reads them back
                // through getParameterValues, and the select-all button targets the same name.
                String sCheckbox=(bDisplayCheckBoxes)?("&nbsp;<input type=\"checkbox\" name=\"spec_ids\" value=\"" + dbresult[i][0] + "\">"):("");
                // The edit control is chosen only when the user holds the modify-spec action and
                // either column 2 is not "-2" or ctx.isAustin() is true; otherwise the view
                // control is used. Example: a row whose column 2 is "-2", for a user with modify
                // rights for whom isAustin is false, gets ViewSpecWA.
                WebAction editOrView =
                    (ctx.getSecurityContext().hasAccess(ObjectActionInfo.Spec__modify_spec)
                     && ((!dbresult[i][2].equals(Integer.toString(-2))) ||
                         ctx.isAustin()))
                    ? new EditSpecWA(ctx, specID, specType.db)
                    : new ViewSpecWA(ctx, specID, specType.db);
                
                // A borderless inner table keeps the edit or view button and the checkbox side by
                // side in the second cell.
                r[1] = "<table cellspacing='0' border='0' cellpadding='1'><tr><td>\n"
                        + editOrView.getSubmit(true)
                        	+
                        "</td><td>"
                        	+    sCheckbox
                        	+
                        "</td></tr></table>\n"
                        ;
                tb.addRow(r);
            }
        }
    }

    /**
     * Builds the whole response in one pass. It resolves the session context, enforces login and
     * privilege, and writes the head and the breadcrumb header. It then handles doit=delete,
     * queries and filters specs, renders the pickers, the table and the forms, and writes the
     * footer. Errors in the body become a redirect script or a stack-trace display. The cleanup in
     * the finally block always runs, and a pending JSP forward is honored last.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
            throws java.io.IOException, ServletException
    {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        try {

            // Double-checked lock so that _jspx_init runs once even when the first requests arrive
            // at the same time.
            if (_jspx_inited == false) {
                synchronized (this) {
                    if (_jspx_inited == false) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            // Sets a first content type; it is replaced further down with the configured charset
            // before any page text is sent.
            response.setContentType("text/html;charset=ISO-8859-1");
            // Opens a session-enabled page context with an 8192-character buffer and auto-flush.
            // The buffer is what lets out.clear() discard the output before a forward, provided
            // nothing has been flushed yet.
            pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

            out.write("<!--\n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Acme Corp.\n-->\n\n");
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
 
  // These no-cache headers make browsers and proxies fetch the console again on every visit, so a
  // list seen after a delete or import is current. They must be set before the buffer first
  // flushes.
  response.setHeader("Pragma", "no-cache");         // HTTP 1.0
  response.setHeader("Expires", "-1");              // Standard Proxy Hint
  response.setHeader("Cache-Control", "no-cache");  // HTTP 1.1

            out.write("\n\n");
            out.write("\n\n");
            // Overrides the earlier content type with the charset from Const, which also appears
            // in the meta tag of the head.
            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

            out.write("\n");

  AustinContext ctx = null;

            // Locking on the session stops two concurrent requests from the same session from each
            // creating a separate context, which would leave one of them unstored.
            synchronized (session) {

                // The context lives in session scope under the key "ctx", so every page of the
                // session shares the same login, locale, database and GUI state.
                ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null){
                    try {
                        String className_common_context_AustinContext = "common.context.AustinContext";
                        // Beans.instantiate creates the context through the page's class loader.
                        // ClassNotFoundException becomes an InstantiationException, and any other
                        // failure is wrapped in a ServletException. Both reach the outermost
                        // catch, which calls handlePageException.
                        ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), className_common_context_AustinContext);
                    }
                    catch (ClassNotFoundException exc_common_context_AustinContext) {
                        throw new InstantiationException(exc_common_context_AustinContext.getMessage());
                    }
                    catch (Exception exc_common_context_AustinContext) {
                        throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc_common_context_AustinContext);
                    }
                    // Stores the new context so later requests in this session reuse it.
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                } 
            }
  {
            out.write("\n");
// All request parameters below are read through this wrapper rather than the raw request.
FuzaoRequest fuzao_request = new FuzaoRequest(request);
    // A non-null value asks for a fast login, in which the context initializes its login from this
    // request's own parameters.
    String trigo_login = StringUtils.checkString(fuzao_request.getParameter("trigo_login"),null);

    if( null != trigo_login ){  // fast login
        ctx.initializeContextFromRequest(fuzao_request);
    }
    // When the security context is still not valid, the user is sent to the login page and the
    // rest of this page is skipped.
    if( !ctx.getSecurityContext().isValid() )
    {
        // login
        // check secure invoker
        String jspForwardUrl = null;

        // The return URL is kept only when this page id is the secure invoker or a fast login was
        // attempted. Otherwise it is set to null, which clears any forward URL left over from
        // earlier.
        if( ResourceList.PAGE_OBJ_SECURE_INVOKER == subMenu
         || null != trigo_login ){
            jspForwardUrl = fuzao_request.getRequestURI() 
                            + "?" 
                            + fuzao_request.getQueryString();
        }
        ctx.getGUIContext().setJSPForwardURL(jspForwardUrl);

            out.write('\n');
            // Any buffered output is discarded first, because a forward cannot carry content this
            // page has already written.
            out.clear();
            	pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
            	return;
    }else{
  try
  {
    // Registers the page with the thread and starts the page-wide timer. The finally block at the
    // end ends this timer and unregisters the thread.
    FuzaoThread.registerJSP( ctx.getPageURL(subMenu));
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin( "Page::" + ctx.getPageURL(subMenu));
    // This is true only when the page is not one of the listed exempt pages and the user lacks the
    // view action named after the page id. For a page id X, that is the action for X__view.
    boolean noPrivilege =    (
         subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE 
         && subMenu !=  ResourceList.PAGE_OBJ_SIGN_OUT 
         && !ctx.getSecurityContext().hasAccess( ObjectActionInfo.getObjectActionId( ctx.getPageId( subMenu) + "__view"))
         && ( subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY ) 
         && ( subMenu != ResourceList.PAGE_OBJ_RENDERER ) 
         && ( subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP )
         && ( subMenu != ResourceList.PAGE_OBJ_SIGN_OUT )
    						 );
    // Pages flagged as isAustin-only are refused to contexts for which isAustin() is false.
    boolean austinOnly = (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());
    // Help pages, whose id begins with HELP_, are never refused. For any other page, marking the
    // context invalid makes the body print a privilege warning in place of the console.
    if ( (noPrivilege || austinOnly) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0 ))
    {
        ctx.setValid(false);
    }
    // set subMenu
    ctx.getGUIContext().setCurrentSubMenu(subMenu);

    // Taken before the page body runs; for isAustin users the activity log records this company
    // id.
    int saveCompanyID = ctx.getCompanyId();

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
            out.write("\n\n<!-- i18n_begin by pmorgan, 2004-07-19 -->\n");
            out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by pmorgan, 2004-07-19 -->\n\n");
            out.write("\n");
            out.write("\n");
// When the GB18030_enabled setting is "on", the style attribute chosen here is inserted into the
// popup cell markup of the show script below; otherwise an empty string is inserted.
String sfontSONGTI = "";
boolean bGB18030_enabled = Configuration.getValue("GB18030_enabled", "off").equals("on");
if(bGB18030_enabled){
sfontSONGTI = "style=\"font-family:宋体-18030\"";
}
            out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
            // The script's show function first opens the popup at 0,0 only to measure its
            // scrollWidth. It then hides it and reopens it at the event offset with that width, so
            // the popup fits the selected option's text.
            out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by rkhan, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
            out.print(sfontSONGTI);
            out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n");
            out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");
 
	// Starts the server-side timer whose difference the footer prints and records for this page.
	AustinTimer timer = new AustinTimer(); 
// A locale parameter is split on underscores into language, country and variant; tokens after the
// third are ignored. Example: fr_CA gives language fr, country CA and an empty variant. An empty
// value yields a Locale with all three parts empty.
if( null != fuzao_request.getParameter("locale") ){
	String up_locale = fuzao_request.getParameter("locale");

	String country = "";
	String lang = "";
	String variant = "";

	StringTokenizer t_loc = new StringTokenizer(up_locale, "_");
	if( t_loc.hasMoreTokens() )
	{
	    lang = t_loc.nextToken();

	    if( t_loc.hasMoreTokens() )
	    {
	        country = t_loc.nextToken();

	        if( t_loc.hasMoreTokens() )
	        {
	            variant = t_loc.nextToken();
	        }
	    }
	}

	ctx.getLocaleContext().setLocale(new Locale(lang, country, variant));
}

    // Bit 0 of the log flag enables activity logging. Example: a flag of 3 gives 3 & 1 = 1, so the
    // visit is logged; a flag of 2 gives 0, so it is not.
    if( 1 == (ctx.getSecurityContext().getLogFlag() & 1) )
    {
        
        int uId = ctx.getSecurityContext().getUserId();
        int cId;
        // For isAustin users the company id saved before the page body is logged; for everyone
        // else the security context's own company id is used.
        if (ctx.isAustin()) { // Austin admin.
            cId = saveCompanyID;
        } else { // not Austin admin.
            cId = ctx.getSecurityContext().getCompanyId();
        }
        
        GenSecLogUseractivityTable.insert(ctx, 
                                          new GenSecLogUseractivity(uId,
                                                                    cId,
                                                                    subMenu,  
                                                                    new Date()));
    }
 // Records the current page on the local context and starts the header timer, which ends after the
 // hidden page-id inputs.
 ctx.getLocalContext().setPage( subMenu); 
  ctx.getPerfLog().begin( "Page::Header::" + ctx.getPageURL(subMenu));
// An optional display_look parameter rebuilds the GUI look before any of its style sheet or markup
// is written.
if( null != fuzao_request.getParameter("display_look") ){
  	ctx.getGUIContext().buildLook(fuzao_request.getParameter("display_look"));
}

            out.write("\n\n<html ");

	// Adds right-to-left direction to the html element when the current locale belongs to a
	// bidirectional region.
	if( LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()) )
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
            out.print(ctx.getGUIContext().getLook().getStyleSheet());
            out.write("\n\n");
            out.print(UtilBean.getAppFont(ctx));
            out.write("\n\n");
            out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
// Session length in seconds, read from configuration, with 60*30 passed to checkInt as the
// default.
int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 60*30);
// The warning fires one sixth of the session length before expiry. Example: 1800 gives a margin of
// 300, timers of (1800-300)*1000 = 1500000 ms, and a message naming 300/60 = 5 minutes. Because of
// integer division, a session length of 100 gives a margin of 16 and a message naming 0 minutes.
int margin = maxInactiveInterval/6; // approx. 5 minutes
            out.print((maxInactiveInterval - margin)*1000);
            out.write(")\n        {\n            if (window.confirm(\"");
            out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(margin/60) +""}));
            out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((maxInactiveInterval - margin)*1000);
            out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((maxInactiveInterval - margin)*1000);
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print((maxInactiveInterval - margin)*1000);
            // When the warning interval has not yet passed since the last post, the script re-arms
            // for the time remaining. Otherwise it asks the user, and on confirmation submits a
            // blank request to keep the session alive. IE4 uses a hidden iframe form for this;
            // other browsers use a small popup window.
            out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
            out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(margin/60) +""}));
            out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((maxInactiveInterval - margin)*1000);
            out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((maxInactiveInterval - margin)*1000);
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((maxInactiveInterval - margin)*1000);
            out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((maxInactiveInterval - margin)*1000);
            out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
            out.print(UtilBean.getToolbarPos(ctx));
            out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
 

    // sbTag is the outer table row, and sbInnerTag collects the breadcrumb cells.
    StringBuffer sbTag = new StringBuffer();
    StringBuffer sbInnerTag = new StringBuffer();

    TopMenu2 cur_menu = ctx.getMenu( subMenu);
    // The color scheme of the current menu supplies the separator image placed between breadcrumb
    // cells.
    IColorScheme cs = ctx.getGUIContext().getColorScheme(cur_menu.getColorSchemeName());

    sbTag.append("<table cellspacing=0 cellpadding=1 border=0>") ;
    sbTag.append(" <tr> ");

    // The current page's cell is built first, bold and unlinked, with a width of 100% so it takes
    // up the rest of the row.
    sbInnerTag.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>")
          .append("<b><font color='#111111'>")
          .append(cur_menu.getMainPageName(ctx))
          .append("</font></b>")
          .append("</td>");
    
    // prepend one breadcrumb cell per parent menu
    while( null != cur_menu.getParentMenu())
    {
        // Each pass moves one level up the menu tree. The top menu shows its own name; inner
        // levels show their main page name.
        cur_menu = cur_menu.getParentMenu();
        String pageName = (null == cur_menu.getParentMenu()) ? cur_menu.getName() : cur_menu.getMainPageName(ctx) ;  
        
        // The cells built so far are saved and placed after the new parent cell and its separator,
        // so the finished row reads from the root down. Example: for menus A, then B, then current
        // page C, the first pass gives B, separator, C, and the second gives A, separator, B,
        // separator, C.
        StringBuffer oText = sbInnerTag;
        sbInnerTag = new StringBuffer();
        sbInnerTag.append("<td valign='middle' nowrap style='font-size:7pt'>")
                  .append("<a target=rightframe href='")
                  .append(ctx.getPageURL(cur_menu.getMainPageId()))
                  .append("'>")
                  .append("<b><font color='#111111'>")
                  .append(pageName)
                  .append("</font></b></a>")  
                  .append("</td>")
		  .append(("<td valign='middle'>" + cs.getSeparatorImgTag(ctx) + "</td>"))
                  .append(oText)
                  ;
    }
    // The finished breadcrumb is pushed into the parent document's path_of_active_page element by
    // the script below.
    sbTag.append(sbInnerTag);
    sbTag.append("</tr></table>");
    

            out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

    // When the page may be bookmarked, a link to it is added to the left frame's
    // LastVisitedModule. Each frame along the way is null-checked, so the script does nothing
    // outside the expected frameset.
    if( ctx.getPageAddFlag(subMenu) )
    {
        String sBookMark = 
        new StringBuffer()
        .append("<a class=popupMenu target=rightframe href=\"")
        .append(ctx.getPageURL( subMenu))
        .append("\">")
        .append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">")
        .append(ctx.getPageTitle( subMenu))
        .append("</td></a>").toString();
            out.write("\n   page_bookmark_mylinks_submenu_id = '");
            out.print(ctx.getPageId(subMenu));
            out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
            out.print(subMenu);
            out.write("', '");
            // The bookmark markup is escaped for JavaScript because it is placed inside a
            // single-quoted string argument.
            out.print(StringUtils.escapeForJS(sBookMark));
            out.write("');\n           }\n        }\n    }\n");
    }

            out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
            out.print(sbTag.toString());
            out.write("\";\n    }\n}\n\n</script>\n\n");
   // Hidden inputs expose the numeric page id and the page id string to client-side code.
   out.println( "<input type=hidden name=pageId value='"+subMenu+"'>");
   out.println( "<input type=hidden name=pageStr value='"+ctx.getPageId(subMenu)+"'>");
    ctx.getPerfLog().end( "Page::Header::" + ctx.getPageURL(subMenu));
    
    ctx.getPerfLog().begin( "Page::Body::" + ctx.getPageURL(subMenu));
    // A context marked invalid by the privilege check gets only a warning paragraph. The flag is
    // reset to true so the next request starts out valid.
    if( !ctx.isValid() )
    {
      out.println( ctx.getGUIContext().getLook().startParagraph( subMenu, "Warning",-1));
      out.println( "You do not have privilege to access this page.<br>");
      out.println( ctx.getGUIContext().getLook().endParagraph());
      ctx.setValid(true);
    }
    else {

            // The smartrenderer object carries localized messages escaped for JavaScript so that
            // client scripts can show them.
            out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
            out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
            out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
            out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
            out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
            out.write("\n<script src=\"/js/includefiles/cynetra/spec_console_jsp_include.jsp\"></script>\n");
            out.write("\n\n");
 
// Defaults: doit is "-1", which triggers no action; spec_type is the primary type; alpha is "All".
// The Html variants go into hidden input values. The Js variants are escaped for JavaScript and
// then for HTML, because they sit in a JavaScript string inside an onclick attribute.
String doit = StringUtils.checkString(fuzao_request.getParameter("doit"), "-1");
String spec_type = StringUtils.checkString(fuzao_request.getParameter("spec_type"), SpecTypeEnum.PRIMARY_SPEC_ENUM.db);
String alpha = StringUtils.checkString(fuzao_request.getParameter("alpha"), "All");
String specTypeHtml = encodeHtml(spec_type);
String alphaHtml = encodeHtml(alpha);
String specTypeJs = encodeHtml(StringUtils.escapeForJS(spec_type));
String alphaJs = encodeHtml(StringUtils.escapeForJS(alpha));


// doit: delete
if ("delete".equals(doit))
{
    // Runs before the query so the list shown already reflects the deletions. All checked specs
    // are deleted in one transaction. toDB(1) returning more than zero counts as deleted. Ids with
    // no matching spec are skipped without a message. With no ids checked, an empty result is
    // committed and shown. A non-numeric id throws, which rolls back every earlier deletion and
    // shows the error.
    String theResponse = "";
    ctx.getDBContext().useTransaction();
    try
    {
        String[] spec_ids = fuzao_request.getParameterValues("spec_ids");
        if (spec_ids != null)
        {
            for (int i=0; i<spec_ids.length; i++)
            {
                int spec_id = Integer.parseInt(spec_ids[i]);
                
                IMutableSpec mutSpec = ctx.getCatalogMgr().getMutableSpecById(spec_id);
                if (mutSpec != null)
                {
                    if ( mutSpec.toDB(1) > 0 )
                    {
                        theResponse = theResponse + ctx.getMessage(ResourceList.CATEGORY_INFO_SPEC_DELETED_SUCCESSFULLY, new Object[] {((ISpec)mutSpec).getName()}).toString();
                    }
                    else
                    {
                        theResponse = theResponse + ctx.getMessage(ResourceList.CATEGORY_INFO_SPEC_COULD_NOT_DELETED, new Object[] {((ISpec)mutSpec).getName()}).toString();
                    }
                }
            }
        }
        // The commit happens only after every checked id has been processed, so the messages and
        // the database stay consistent.
        ctx.getDBContext().commit();
        
        out.println(UtilBean.showResult(ctx, theResponse));
    }
    catch (Exception e)
    {
        ctx.getDBContext().rollback();
        
        out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATEGORY_ERROR_DELETING_SPECS_FROM_DATABASE).toString() + e));
    }
    finally
    {
        // Cleanup runs whether the deletion committed or rolled back.
        ctx.getDBContext().cleanUp();
    }
}


// The back link returns to this console with the current spec_type and alpha as hidden fields, so
// a page reached from here can restore the same filter. Every form below includes it through
// getIntoForm.
BackLink backLink = new BackLink(fuzao_request)
    .addNewLink(Tools.getURL(ctx, subMenu), ctx.getMessage(ResourceList.CATEGORY_INFO_SPECS_CONSOLE).toString(), 
		"<input type=hidden name=spec_type value='" + specTypeHtml + "'>" +
		"<input type=hidden name=alpha value='" + alphaHtml + "'>");


// Picks the query from alpha. "All" lists every spec of the type. "Other" uses the query for other
// names. Any other value is used as a name prefix with a trailing percent sign; for example B
// becomes B%. Each query receives the company id, -2 and the type attribute.
String[][] dbresult = null;
if ("All".equals(alpha))
{
	dbresult = QueryExec.getSpecsByCompanyAndType(ctx, ctx.getCompanyId(), -2, SpecAttributeEnum.TYPE_ENUM.db, spec_type);
}
else
{
    if ("Other".equals(alpha))
    {
	dbresult = QueryExec.getSpecsByCompanyTypeAndOther(ctx, ctx.getCompanyId(), -2, SpecAttributeEnum.TYPE_ENUM.db, spec_type);
    }
    else
    {
	dbresult = QueryExec.getSpecsByCompanyTypeAndAlpha(ctx, ctx.getCompanyId(), -2, SpecAttributeEnum.TYPE_ENUM.db, spec_type, alpha + "%");
    }
}

// Drops specs whose name ends with " (generated during feed)" in two passes. The first pass counts
// the rows kept and sets the names of dropped rows to null. The second pass copies the kept rows.
// Every name must be non-null, or endsWith throws. Example: names A, B (generated during feed) and
// C leave a count of 2 and the rows A and C.
if (null != dbresult)
{
    // filter out file_specs generated during feed
    // IF a file_spec is generated during feed,
    // its name ends with string " (generated during feed)"
    // otherwise, not
    int newRowNum = 0;
    int i;
    int j;
    for (i=0; i<dbresult.length; i++)
    {
        String spec_name = dbresult[i][1];
         if (!spec_name.endsWith(" (generated during feed)"))
         {
             ++newRowNum;
         }
        else
        {
            dbresult[i][1] = null;
        }
    }
    
    // Each element of the new array is replaced by an original row, so all of that row's columns
    // survive, including column 2, which displaySpecs reads. The two-element inner arrays
    // allocated here are not used.
    String[][] filteredDbresult = new String[newRowNum][2];
    j = 0;
    for (i=0; i<dbresult.length; i++)
    {
        if (null != dbresult[i][1])
        {
            filteredDbresult[j++] = dbresult[i];
        }
    }
    dbresult = filteredDbresult;
}

            out.write("\n\n<!-- ************************************************************** -->\n\n");
            // This form posts back to this page. submitSpecConsole fills its doit, spec_type and
            // alpha fields when a type tab or a letter is clicked.
            out.write("\n<form method=post name=submit_spec_form action='");
            out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_SPECS_CONSOLE));
            out.write("' target=\"_self\">\n\n    <input type=hidden name=doit value=''>\n    <input type=hidden name=spec_type value='");
            out.print(specTypeHtml);
            out.write("'>\n    <input type=hidden name=alpha value='");
            out.print(alphaHtml);
            out.write("'>\n    ");
            out.print(backLink.getIntoForm());
            out.write("\n</form>\n\n");
            // A decorative frame made of corner images and one-pixel spacer cells surrounds the
            // type tabs and the letter bar.
            out.write("<table border='0' cellspacing='0' cellpadding='0' height='2' width='1'>\n  <tr>\n    <td rowspan='5' width=26 valign=top>\n      <table width='26' border='0' cellspacing='0' cellpadding='0' height='100%'>\n        <tr>\n          <td colspan='3' height='33'>");
            out.print(ctx.getImageString(ResourceList.CATALOG_IMAGE_TYPE_PICKER_TOPLEFT,26,33, null));
            out.write("</td>\n        </tr>\n        <tr>\n          <td bgcolor='a4a4a4' width='1' height='100%'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n          <td bgcolor='d4d4d4' width='1' height='100%'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n          <td width=24 valign='top' height='100%' bgcolor=b4b4b4>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,24,1,null));
            out.write("</td>\n        </tr>\n        <tr>\n          <td colspan='3' height='8'>");
            out.print(ctx.getImageString(ResourceList.CATALOG_IMAGE_TYPE_PICKER_BTMLEFT,26,8, null));
            out.write("</td>\n        </tr>\n      </table>\n    </td>\n    <td height='1' bgcolor='a4a4a4'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n    <td rowspan='5' width=26 valign=top>\n      <table width='8' border='0' cellspacing='0' cellpadding='0' height='100%'>\n        <tr>\n          <td colspan='3' height='8'>");
            out.print(ctx.getImageString(ResourceList.CATALOG_IMAGE_TYPE_PICKER_TOPRIGHT,8,8, null));
            out.write("</td>\n        </tr>\n        <tr>\n          <td width=24 valign='middle' height='100%' bgcolor=b4b4b4>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,6,-1,null));
            out.write("</td>\n          <td bgcolor='646464' width='1' height='100%'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n          <td bgcolor='000000' width='1' height='100%'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n        </tr>\n        <tr>\n          <td colspan='3' height='8'>");
            out.print(ctx.getImageString(ResourceList.CATALOG_IMAGE_TYPE_PICKER_BTMRIGHT,8,8, null));
            out.write("</td>\n        </tr>\n      </table>\n    </td>\n  </tr>\n\n  <tr>\n    <td height='1' bgcolor='d4d4d4'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n  </tr>\n\n  <tr>\n    <td bgcolor='#b4b4b4' nowrap valign='top' width='100%'>\n      <table width='100%' border='0' cellspacing='0' cellpadding='3'>\n        <tr>\n          <td>\n            <table width='100%' border='0' cellspacing='0' cellpadding='2'>\n              <tr>\n                <td width=25%>\n");
            // Each type tab resubmits the console with its own type and the current alpha, so the
            // letter filter is kept when the type changes. The label of the selected type is
            // printed in bold red.
            out.println("<a href='#' onclick='submitSpecConsole(\"" + SpecTypeEnum.FILE_SPEC_ENUM.db + "\", \"" + alphaJs + "\"); return false;'>");
            out.write("\n                  <table border='0' cellspacing='0' cellpadding='0' height='20' width='100%' style='cursor:hand;'>\n                    <tr>\n                      <td rowspan='5' width=7>");
            out.print(ctx.getImageString(ResourceList.CATALOG_IMAGE_TYPE_PICKER_FILE,26,20, 0));
            out.write("</td>\n                      <td height='1' bgcolor='e4e4e4'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n                      <td rowspan='5' width=7>");
            out.print(ctx.getImageString(ResourceList.CATALOG_IMAGE_TYPE_PICKER_RIGHT,7,20, 0));
            out.write("</td>\n                    </tr>\n                    <tr>\n                      <td height='1' bgcolor='d4d4d4'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n                    </tr>\n                    <tr>\n                      <td height='16' bgcolor='c4c4c4' nowrap valign='middle' align='center'>\n<font color='#000000' face='Arial, Helvetica, sans-serif' size='1'>\n");
out.println( (spec_type.equals(SpecTypeEnum.FILE_SPEC_ENUM.db))?("<b><font color=#FF0000>"):(""));
out.println( ctx.getMessage(ResourceList.FILE_INFO_FILE).toString());
out.println( (spec_type.equals(SpecTypeEnum.FILE_SPEC_ENUM.db))?("</font></b>"):(""));
            out.write("\n</font></td>\n                    </tr>\n                    <tr>\n                      <td height='1' bgcolor='949494'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n                    </tr>\n                    <tr>\n                      <td height='1' bgcolor='545454'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n                    </tr>\n                  </table>\n");
out.println( "</a>");
            out.write("\n                </td>\n                <td width=25%>\n");
out.println( "<a href='#' onclick='submitSpecConsole(\"" + SpecTypeEnum.PRIMARY_SPEC_ENUM.db + "\", \"" + alphaJs + "\"); return false;'>");
            out.write("\n                  <table border='0' cellspacing='0' cellpadding='0' height='20' width='100%' style='cursor:hand;'>\n                    <tr>\n                      <td rowspan='5' width=7>");
            out.print(ctx.getImageString(ResourceList.CATALOG_IMAGE_TYPE_PICKER_CATALOG,26,20, 0));
            out.write("</td>\n                      <td height='1' bgcolor='e4e4e4'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n                      <td rowspan='5' width=7>");
            out.print(ctx.getImageString(ResourceList.CATALOG_IMAGE_TYPE_PICKER_RIGHT,7,20, 0));
            out.write("</td>\n                    </tr>\n                    <tr>\n                      <td height='1' bgcolor='d4d4d4'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n                    </tr>\n                    <tr>\n                      <td height='16' bgcolor='c4c4c4' nowrap valign='middle' align='center'><font color='#000000' face='Arial, Helvetica, sans-serif' size='1'>\n");
out.println( (spec_type.equals(SpecTypeEnum.PRIMARY_SPEC_ENUM.db))?("<b><font color=#FF0000>"):(""));
out.println( ctx.getMessage(ResourceList.CATEGORY_INFO_PRIMARY).toString());
out.println( (spec_type.equals(SpecTypeEnum.PRIMARY_SPEC_ENUM.db))?("</font></b>"):(""));
            out.write("\n</font></td>\n                    </tr>\n                    <tr>\n                      <td height='1' bgcolor='949494'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n                    </tr>\n                    <tr>\n                      <td height='1' bgcolor='545454'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n                    </tr>\n                  </table>\n");
out.println( "</a>");
            out.write("\n                </td>\n                <td width=25%>\n");
out.println( "<a href='#' onclick='submitSpecConsole(\"" + SpecTypeEnum.LKP_SPEC_ENUM.db + "\", \"" + alphaJs + "\"); return false;'>");
            out.write("\n                  <table border='0' cellspacing='0' cellpadding='0' height='20' width='100%' style='cursor:hand;'>\n                    <tr>\n                      <td rowspan='5' width=7>");
            out.print(ctx.getImageString(ResourceList.CATALOG_IMAGE_TYPE_PICKER_LOOKUP,26,20, 0));
            out.write("</td>\n                      <td height='1' bgcolor='e4e4e4'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n                      <td rowspan='5' width=7>");
            out.print(ctx.getImageString(ResourceList.CATALOG_IMAGE_TYPE_PICKER_RIGHT,7,20, 0));
            out.write("</td>\n                    </tr>\n                    <tr>\n                      <td height='1' bgcolor='d4d4d4'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n                    </tr>\n                    <tr>\n                      <td height='16' bgcolor='c4c4c4' nowrap valign='middle' align='center'><font color='#000000' face='Arial, Helvetica, sans-serif' size='1'>\n\n");
out.println( (spec_type.equals(SpecTypeEnum.LKP_SPEC_ENUM.db))?("<b><font color=#FF0000>"):(""));
out.println( ctx.getMessage(ResourceList.CATEGORY_INFO_LOOKUP).toString());
out.println( (spec_type.equals(SpecTypeEnum.LKP_SPEC_ENUM.db))?("</font></b>"):(""));
            out.write("\n</font></td>\n                    </tr>\n                    <tr>\n                      <td height='1' bgcolor='949494'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n                    </tr>\n                    <tr>\n                      <td height='1' bgcolor='545454'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n                    </tr>\n                  </table>\n");
out.println( "</a>");
            out.write("\n                </td>\n                <td width=25%>\n");
out.println( "<a href='#' onclick='submitSpecConsole(\"" + SpecTypeEnum.MKT_SPEC_ENUM.db + "\", \"" + alphaJs + "\"); return false;'>");
            out.write("\n                  <table border='0' cellspacing='0' cellpadding='0' height='20' width='100%' style='cursor:hand;'>\n                    <tr>\n                      <td rowspan='5' width=7>");
            out.print(ctx.getImageString(ResourceList.CATALOG_IMAGE_TYPE_PICKER_DESTINATION,26,20, 0));
            out.write("</td>\n                      <td height='1' bgcolor='e4e4e4'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n                      <td rowspan='5' width=7>");
            out.print(ctx.getImageString(ResourceList.CATALOG_IMAGE_TYPE_PICKER_RIGHT,7,20, 0));
            out.write("</td>\n                    </tr>\n                    <tr>\n                      <td height='1' bgcolor='d4d4d4'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n                    </tr>\n                    <tr>\n                      <td height='16' bgcolor='c4c4c4' nowrap valign='middle' align='center'><font color='#000000' face='Arial, Helvetica, sans-serif' size='1'>\n");
out.println( (spec_type.equals(SpecTypeEnum.MKT_SPEC_ENUM.db))?("<b><font color=#FF0000>"):(""));
out.println( ctx.getMessage(ResourceList.CATALOG_INFO_DESTINATION).toString());
out.println( (spec_type.equals(SpecTypeEnum.MKT_SPEC_ENUM.db))?("</font></b>"):(""));
            out.write("\n</font></td>\n                    </tr>\n                    <tr>\n                      <td height='1' bgcolor='949494'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n                    </tr>\n                    <tr>\n                      <td height='1' bgcolor='545454'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n                    </tr>\n                  </table>\n");
out.println( "</a>");
            out.write("\n                </td>\n                <td width=25%>\n");
out.println( "<a href='#' onclick='submitSpecConsole(\"" + SpecTypeEnum.SECONDARY_SPEC_ENUM.db + "\", \"" + alphaJs + "\"); return false;'>");
            out.write("\n                  <table border='0' cellspacing='0' cellpadding='0' height='20' width='100%' style='cursor:hand;'>\n                    <tr>\n                      <td rowspan='5' width=7>");
            out.print(ctx.getImageString(ResourceList.CATALOG_IMAGE_TYPE_PICKER_CATEGORY,26,20, 0));
            out.write("</td>\n                      <td height='1' bgcolor='e4e4e4'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n                      <td rowspan='5' width=7>");
            out.print(ctx.getImageString(ResourceList.CATALOG_IMAGE_TYPE_PICKER_RIGHT,7,20, 0));
            out.write("</td>\n                    </tr>\n                    <tr>\n                      <td height='1' bgcolor='d4d4d4'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n                    </tr>\n                    <tr>\n                      <td height='16' bgcolor='c4c4c4' nowrap valign='middle' align='center'><font color='#000000' face='Arial, Helvetica, sans-serif' size='1'>\n");
out.println( (spec_type.equals(SpecTypeEnum.SECONDARY_SPEC_ENUM.db))?("<b><font color=#FF0000>"):(""));
out.println( ctx.getMessage(ResourceList.CATEGORY_INFO_SECONDARY_SPECS).toString());
out.println( (spec_type.equals(SpecTypeEnum.SECONDARY_SPEC_ENUM.db))?("</font></b>"):(""));
            out.write("\n</font></td>\n                    </tr>\n                    <tr>\n                      <td height='1' bgcolor='949494'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n                    </tr>\n                    <tr>\n                      <td height='1' bgcolor='545454'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n                    </tr>\n                  </table>\n");
out.println( "</a>");
            out.write("\n                </td>\n                <td width=25%>\n");
out.println( "<a href='#' onclick='submitSpecConsole(\"" + SpecTypeEnum.SUB_SPEC_ENUM.db + "\", \"" + alphaJs + "\"); return false;'>");
            out.write("\n                  <table border='0' cellspacing='0' cellpadding='0' height='20' width='100%' style='cursor:hand;'>\n                    <tr>\n                      <td rowspan='5' width=7>");
            out.print(ctx.getImageString(ResourceList.CATALOG_IMAGE_TYPE_PICKER_SUBSPECS,26,20, 0));
            out.write("</td>\n                      <td height='1' bgcolor='e4e4e4'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n                      <td rowspan='5' width=7>");
            out.print(ctx.getImageString(ResourceList.CATALOG_IMAGE_TYPE_PICKER_RIGHT,7,20, 0));
            out.write("</td>\n                    </tr>\n                    <tr>\n                      <td height='1' bgcolor='d4d4d4'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n                    </tr>\n                    <tr>\n                      <td height='16' bgcolor='c4c4c4' nowrap valign='middle' align='center'><font color='#000000' face='Arial, Helvetica, sans-serif' size='1'>\n\n");
out.println( (spec_type.equals(SpecTypeEnum.SUB_SPEC_ENUM.db))?("<b><font color=#FF0000>"):(""));
out.println( ctx.getMessage(ResourceList.CATEGORY_INFO_SUB_SPEC).toString());
out.println( (spec_type.equals(SpecTypeEnum.SUB_SPEC_ENUM.db))?("</font></b>"):(""));
            out.write("\n</font></td>\n                    </tr>\n                    <tr>\n                      <td height='1' bgcolor='949494'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n                    </tr>\n                    <tr>\n                      <td height='1' bgcolor='545454'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n                    </tr>\n                  </table>\n");
out.println( "</a>");
            out.write("\n                </td>\n                <td width=25%>\n");
out.println( "<a href='#' onclick='submitSpecConsole(\"" + SpecTypeEnum.SCRIPT_INPUT_SPEC_ENUM.db + "\", \"" + alphaJs + "\"); return false;'>");
            out.write("\n                  <table border='0' cellspacing='0' cellpadding='0' height='20' width='100%' style='cursor:hand;'>\n                    <tr>\n                      <td rowspan='5' width=7>");
            out.print(ctx.getImageString(ResourceList.CATALOG_IMAGE_TYPE_PICKER_SCRIPT,26,20, 0));
            out.write("</td>\n                      <td height='1' bgcolor='e4e4e4'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n                      <td rowspan='5' width=7>");
            out.print(ctx.getImageString(ResourceList.CATALOG_IMAGE_TYPE_PICKER_RIGHT,7,20, 0));
            out.write("</td>\n                    </tr>\n                    <tr>\n                      <td height='1' bgcolor='d4d4d4'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n                    </tr>\n                    <tr>\n                      <td height='16' bgcolor='c4c4c4' nowrap valign='middle' align='center'><font color='#000000' face='Arial, Helvetica, sans-serif' size='1'>\n");
out.println( (spec_type.equals(SpecTypeEnum.SCRIPT_INPUT_SPEC_ENUM.db))?("<b><font color=#FF0000>"):(""));
out.println( ctx.getMessage(ResourceList.QUEUE_INFO_SCRIPT).toString());
out.println( (spec_type.equals(SpecTypeEnum.SCRIPT_INPUT_SPEC_ENUM.db))?("</font></b>"):(""));
            out.write("\n</font></td>\n                    </tr>\n                    <tr>\n                      <td height='1' bgcolor='949494'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n                    </tr>\n                    <tr>\n                      <td height='1' bgcolor='545454'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n                    </tr>\n                  </table>\n");
out.println( "</a>");
            out.write("\n                </td>\n              </tr>\n            </table>\n");
// The letter bar is built from a localized comma-separated list and is left out when that message
// is "n/a". Example: a list of A,B,C produces All . A . B . C . Other. The current choice is shown
// in red, and each letter is sent as alpha to the prefix query.
String alphabets = ctx.getMessage(ResourceList.CONSOLE_INFO_ORDERED_ALPHABETS_CSV).toString();

if (!alphabets.equals("n/a"))
{
            out.write("\n\n            <table width='100%' border='0' cellspacing='0' cellpadding='1'>\n              <tr>\n                <td>\n                  <table width='100%' border='0' cellspacing='0' cellpadding='0' height='20'>\n                    <tr>\n                      <td rowspan='5' width=20>");
            out.print(ctx.getImageString(ResourceList.CATALOG_IMAGE_TYPE_PICKER_ABC,20,20, 0));
            out.write("</td>\n                      <td height='1' bgcolor='e4e4e4'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n                      <td rowspan='5' width=20>");
            out.print(ctx.getImageString(ResourceList.CATALOG_IMAGE_TYPE_PICKER_ABC_RIGHT,20,20, 0));
            out.write("</td>\n                    </tr>\n                    <tr>\n                      <td height='1' bgcolor='d4d4d4'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n                    </tr>\n                    <tr>\n                      <td height='16' bgcolor='c4c4c4' nowrap valign='middle' align='center'><font color='#000000' face='Arial, Helvetica, sans-serif' size='1'>\n\n");
StringTokenizer tokens = new StringTokenizer(alphabets, ",");
// The All entry always comes first, and the Other entry always comes last, after the localized
// letters.
out.println( "<b>.&nbsp;<a href='#' onclick='submitSpecConsole(\"" + specTypeJs + "\", \"All\"); return false;'>" + (("All".equals(alpha))?("<font color=#FF0000>"):("")) + ctx.getMessage(ResourceList.ITEM_INFO_ALL).toString() + (("All".equals(alpha))?("</font>"):("")) + "</a>");
while (tokens.hasMoreTokens())
{
    String s = tokens.nextToken();
    String frag = "" + s;
out.println( "&nbsp;.&nbsp;<a href='#' onclick='submitSpecConsole(\"" + specTypeJs + "\", \"" + s + "\"); return false;'>" + ((alpha.equals(frag))?("<font color=#FF0000>"):("")) + s + ((alpha.equals(frag))?("</font>"):("")) + "</a>");
}
out.println( "&nbsp;.&nbsp;<a href='#' onclick='submitSpecConsole(\"" + specTypeJs + "\", \"Other\"); return false;'>" + (("Other".equals(alpha))?("<font color=#FF0000>"):("")) + ctx.getMessage(ResourceList.CATEGORY_INFO_OTHER).toString() + (("Other".equals(alpha))?("</font>"):("")) + "</a>");
out.println( ".</b>");
            out.write("\n\n                      </font></td>\n                    </tr>\n                    <tr>\n                      <td height='1' bgcolor='949494'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n                    </tr>\n                    <tr>\n                      <td height='1' bgcolor='545454'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n                    </tr>\n                  </table>\n                </td>\n              </tr>\n            </table>\n\n");
}

            out.write("\n      </td>\n     </tr>\n     </table>\n    </td>\n  </tr>\n  <tr>\n    <td height='1' bgcolor='646464'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n  </tr>\n  <tr>\n    <td height='1' bgcolor='040404'>");
            out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER,1,1,null));
            out.write("</td>\n  </tr>\n</table>\n\n");
            out.write("\n<!-- ************************************************************** -->\n\n");
 
// only the first column is sortable
boolean[] flags = {true, false};
// A two-column table whose title is the console name; the flags make only the name column
// sortable.
TableBean table = new TableBean(fuzao_request, ctx, subMenu,
	ctx.getMessage(ResourceList.CATEGORY_INFO_SPECS_CONSOLE).toString(), 2, null, null, "");
table.setSortColumns(flags);

    // Page size is taken from the user's setting, then from configuration with "20" as its
    // default. A value that is not a number, or is zero or negative, becomes 20. Example: "abc"
    // parses to -1 and becomes 20, "0" becomes 20, and "50" stays 50.
    String pageSize = ctx.getSecurityContext().getUserSettingValue(UserSettingEnum.TABLE_ROWS_PER_PAGE_ENUM.db, TableRowsPerPageEnum.SPECS_CONSOLE_ENUM.db);
    if( pageSize == null)
    {
        pageSize = Configuration.getValue( TableRowsPerPageEnum.SPECS_CONSOLE_ENUM.db, "20");    
    }
    int pageSizeI;
    try{
        pageSizeI = Integer.parseInt(pageSize);
    }catch(Exception exc){
        pageSizeI = -1;
    }
    if( pageSizeI<=0)pageSizeI = Integer.parseInt("20");
table.setPageSize(pageSizeI);

// Always true here. It controls both the row checkboxes and the button list, which are used
// together.
boolean bDisplayCheckBox = true;

            // The table is written inside this form, so the checked spec_ids travel with it.
            // Export posts it to the import and export page in a new window; delete redirects it
            // back to this page.
            out.write("\n\n<br>\n\n<form method=post name=export_many_form action='");
            out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_IMPEXP_SPEC));
            out.write("'  TARGET=\"_blank\">\n<input type=hidden name=doit value=''>\n<input type=hidden name=spec_type value='");
            out.print(specTypeHtml);
            out.write("'>\n<input type=hidden name=alpha value='");
            out.print(alphaHtml);
            out.write("'>\n");
            out.print(backLink.getIntoForm());
            out.write("\n\n");

// The spec_type string is mapped back to its enum so that displaySpecs can label the table and
// build the web actions.
displaySpecs(ctx, table, SpecTypeEnum.getEnumFromDbName(spec_type), dbresult, bDisplayCheckBox);

// Writes the table after displaySpecs has filled it.
out.println( table.displayTable());

out.println( "<br>");

ButtonList bList = new ButtonList();

            out.write("\n\n");

if(bDisplayCheckBox)
{
    String exportXMLOnClickBehavior = "onclick='submitExportXMLForm(); return false'";
    String exportXSDOnClickBehavior = "onclick='submitExportXSDForm(); return false'";
    String importOnClickBehavior = "onclick='submitImportForm(); return false'";
    String deleteOnClickBehavior = "onclick='submitDeleteForm(); return false'";

    // Adds a select-all control for spec_ids, then the import, XML export, XSD export and delete
    // buttons. Each button runs one of the submit functions in the script below.
    bList.addButton(UtilBean.getAllCheckBox(ctx.getMessage(ResourceList.GENERAL_INFO_ALL).toString(), "spec_ids"));
    bList.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.CATALOG_MAP_IMPORT_SPEC), 
                                               importOnClickBehavior, true));
    bList.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.CATALOG_MAP_EXPORT_XML), 
                                               exportXMLOnClickBehavior, true));
    bList.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.CATALOG_MAP_EXPORT_XSD), 
                                               exportXSDOnClickBehavior, true));
    bList.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG), 
                                               deleteOnClickBehavior, true, ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_DELETE).toString()));
}

            out.write("\n\n");
            // The look's scroller for this page is given the button list before the list itself is
            // written.
            out.print(ctx.getGUIContext().getLook().getScroller(subMenu, bList));
            out.write("\n\n");
            out.print(bList.display());
            // spec_form posts to the spec tree page. export_spec_form is used only by the import
            // action. delete_spec_form posts back to this page. All three carry the current filter
            // and the back link.
            out.write("\n\n</form>\n\n<form method=post name=spec_form action='");
            out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_SPEC_TREE));
            out.write("'>\n    <input type=hidden name=doit value=''>\n    <input type=hidden name=specid value=''>\n    <input type=hidden name=spec_type value='");
            out.print(specTypeHtml);
            out.write("'>\n    <input type=hidden name=alpha value='");
            out.print(alphaHtml);
            out.write("'>\n    ");
            out.print(backLink.getIntoForm());
            out.write("\n</form>\n\n<form method=post name=export_spec_form action='");
            out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_IMPEXP_SPEC));
            out.write("' TARGET=\"_blank\">\n    <input type=hidden name=doit value=''>\n    <input type=hidden name=spec_id value=''>\n    <input type=hidden name=spec_type value='");
            out.print(specTypeHtml);
            out.write("'>\n    <input type=hidden name=alpha value='");
            out.print(alphaHtml);
            out.write("'>\n    ");
            out.print(backLink.getIntoForm());
            out.write("\n</form>\n\n<form method=post name=delete_spec_form action='");
            out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_SPECS_CONSOLE));
            out.write("'>\n    <input type=hidden name=doit value=''>\n    <input type=hidden name=spec_id value=''>\n    <input type=hidden name=spec_type value='");
            out.print(specTypeHtml);
            out.write("'>\n    <input type=hidden name=alpha value='");
            out.print(alphaHtml);
            out.write("'>\n    ");
            out.print(backLink.getIntoForm());
            // Both export functions submit export_many_form with the checked ids and doit set to
            // exportXML or exportXSD. The delete function requires at least one checked box and a
            // confirmation. It then points the same form at this page in the same window with
            // doit=delete, which the delete branch above reads.
            out.write("\n</form>\n\n<script language=\"JavaScript\">\n    function submitExportXMLForm()\n    {\n        // var formObj = document.export_spec_form;\n        var formObj = document.export_many_form;\n        formObj.doit.value = 'exportXML';\n        //formObj.spec_id.value = specId;\n        formObj.submit();\n        return true;\n    }\n    function submitExportXSDForm()\n    {\n        // var formObj = document.export_spec_form;\n        var formObj = document.export_many_form;\n        formObj.doit.value = 'exportXSD';\n        //formObj.spec_id.value = specId;\n        formObj.submit();\n        return true;\n    }\n    function submitImportForm()\n    {\n        var formObj = document.export_spec_form;\n        formObj.doit.value = 'import';\n        formObj.submit();\n        return true;\n    }\n    function submitDeleteForm()\n    {\n        var formObj = document.export_many_form;\n        //i18n_begin svega 2004-08-31\n        if (checkAtLeastOneCheckBoxIsCheckedOrPopError(formObj.spec_ids, SPEC_CONSOLE.CHECK_SPEC_TO_DELETE_JS))\n    \t\t{\n       \t \tif (confirm(SPEC_CONSOLE.DELETE_SELECTED_SPEC_JS))\n       \t \t{\n       \t//i18n_end\n        \t\tformObj.action = '");
            out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_SPECS_CONSOLE));
            out.write("';\n        \t\tformObj.target = '_self';\n        \t\tformObj.doit.value = 'delete';\n        \t\tformObj.submit();\n        \t\treturn true;\n        \t}\n        }\n    }\n\n    function submitSpecConsole(spec_type, alpha)\n    {\n        var formObj = document.submit_spec_form;\n        formObj.doit.value = 'view';\n        formObj.spec_type.value = spec_type;\n        formObj.alpha.value = alpha;\n        formObj.submit();\n        return true;\n    }\n</script>\n\n");
            // Emits the hidden forms and scripts that the edit, view and new spec controls written
            // by displaySpecs submit through.
            out.print(EditSpecWA.getFormAndJS(ctx, backLink));
            out.write("\n");
            out.print(ViewSpecWA.getFormAndJS(ctx, backLink));
            out.write("\n");
            out.print(NewSpecWA.getFormAndJS(ctx, backLink));
            out.write("\n\n");
            // Emits the form the table uses for paging and sorting requests.
            out.print( TableBean.displayForm( ctx, fuzao_request, subMenu, true));
            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n\n<!-- start footer -->\n\n");

    }

// Ends the body timer, which was started whether or not the privilege warning replaced the
// console.
ctx.getPerfLog().end( "Page::Body::" + ctx.getPageURL(subMenu));

            out.write("\n\n");
            // The footer script reports client time from initialTime and server time from timer.
            // Failures while stopping or recording the timer are printed and do not stop the
            // footer from rendering.
            out.write("\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
try {
    timer.stop();
    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
    // Records the server time for this page id in the performance statistics.
    AustinPerformance.update(subMenu, timer.getDiff());
}catch (Throwable t){
    t.printStackTrace();
}

            out.write("\n// alert(sPerformance);\n</script>\n\n");
// The look's bottom row closes the page layout.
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

  } // permission
  catch (Throwable JspTE_2)
  {
    // By default, any error in the page body is answered with a script that sends the top window
    // to the static error page. Errors that are not AustinException are logged. When
    // exception_visible is "true" and isAustin() holds, the stack trace is shown in place of the
    // redirect. Errors raised during this handling are ignored, and the finally block still prints
    // the message.
    String s = 
        "<script language=\"JavaScript\">\n"
            + "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
            + "</script>\n";

    try {
	if( !(JspTE_2 instanceof AustinException))
	{
		Logger.getLogger( "jsp.footer").error( "Not an AustinException", JspTE_2);
	}
            String s1 = Configuration.getValue("exception_visible", "");
            if( "true".equals( s1) && ctx.isAustin())
	{
          CharArrayWriter chararraywriter = new CharArrayWriter(1000);
          PrintWriter printwriter = new PrintWriter(chararraywriter);
          JspTE_2.printStackTrace( printwriter);
          s = UtilBean.showError(ctx, chararraywriter.toString());
          printwriter.close();
        }
    }catch(Throwable t){
    }finally{
        out.println( s);
    }
  }finally
  {
    // Cleans up the body's database work and ends the page timer. It then dumps the performance
    // log inside a transaction of its own, which is rolled back and logged if it fails. Cleanup
    // runs again in every case.
    try
    {
       ctx.getDBContext().cleanUp();
       ctx.getPerfLog().end( "Page::" + ctx.getPageURL(subMenu));
       ctx.getDBContext().useTransaction();
       ctx.getPerfLog().dump();
       ctx.getDBContext().commit();
    }catch (Throwable t){
       ctx.getDBContext().rollback();
       t.printStackTrace();
       Logger.getLogger( "jsp.footer").error( "Performance: rollback", t);
    }finally{
       ctx.getDBContext().cleanUp();
    }
    // Pairs with registerJSP at the start of the page body, so the thread is released even after
    // an error.
    FuzaoThread.unregisterThread();
  }
  // After rendering, a forward URL stored on the GUI context by code called during this request
  // takes effect. Its parameters are appended without encoding, the first with ? and the rest with
  // &, in the map's own iteration order. Example: a=1 and b=2 give ?a=1&b=2 or ?b=2&a=1.
  if( null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
{
    StringBuffer sb = new StringBuffer("");

    HashMap jfParams = ctx.getGUIContext().getJSPForwardParams();

    if( null != jfParams && jfParams.size()>0)
    {
        int i = 0;

        Set s = jfParams.entrySet();
        Iterator it = s.iterator();
        while( it.hasNext()){
             Map.Entry me = (Map.Entry) it.next();
             String key = (String)me.getKey();
             String value = (String)me.getValue();

             if( i == 0)
             {
                  sb.append( "?" + key + "=" + value + "");
             }else{
                  sb.append( "&" + key + "=" + value + "");
             }
             ++i;
        }
     }

     // The query string's UTF-8 bytes are reread as ISO-8859-1, so each byte becomes one
     // character; é, for example, becomes two characters.
     String URL =  ctx.getGUIContext().getJSPForwardURL() + new String(sb.toString().getBytes("UTF-8"), "ISO8859-1");
     // Clearing the forward URL keeps the next request in this session from forwarding again.
     ctx.getGUIContext().setJSPForwardURL(null);

            // Everything this page wrote is discarded before the forward. This works only while no
            // part of the response has been flushed.
            out.clear();
            	pageContext.forward(URL);
            	return;
}


            out.write("\n");
            out.write("\n");
            out.write("\n");
    }
    } // fuzao_request
} catch( Throwable jsp_t) {
    // Last-resort handler: drops whatever is still buffered and lets the page context produce the
    // error response.
    if (out != null && out.getBufferSize() != 0) {
	out.clearBuffer();
    }
    if (pageContext != null) {
	pageContext.handlePageException(jsp_t);
    }
} finally {
    // The page context is always released back to the factory that created it, on success or
    // failure.
    if (_jspxFactory != null) {
	_jspxFactory.releasePageContext(pageContext);
    }
}
}
}
