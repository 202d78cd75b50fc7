/*
 * Serves a web page that lets a logged-in user upload spec files in a multipart form and imports
 * each file into the database through an XML-to-database bridge, printing a success or error line
 * per file. `_jspService` sets up the page context and gets or creates the session's
 * `AustinContext`. It forwards to the login page when that context's security check fails, then
 * flags missing view privilege and writes the header, the breadcrumb path, the import body and the
 * footer. The context is shared by all requests of one session and carries the database
 * transaction, performance log, GUI look, locale and validity flag. Once the main body's try is
 * entered, its finally ends and dumps the performance log and unregisters the thread. After that,
 * any forward URL stored in the GUI context during the request is followed.
 */
package cynetra;

import com.ibm.ccd.content.impexp.XMLDBBridgeFactory;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.NonLocalizedEnum;
import common.enum_.gen.DirectoriesEnum;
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
import common.util.FuzaoThread;
import common.util.MultipartRequest;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

/**
 * Servlet page whose request entry point is `_jspService`; apart from the static fields below,
 * per-user state lives in the session-scoped context object.
 */
public class import_spec extends HttpJspBase {

    public import_spec( ) {
    }

    /**
     * Static, so it is shared by all requests; it is set once, inside a lock, by the first request
     * to reach the initialisation check.
     */
    private static boolean _jspx_inited = false;

    public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
    }

    /**
     * Replaces the five HTML-special characters with entity references so a value can sit in
     * element text or a quoted attribute; every other character is copied unchanged. Null in gives
     * null out. Example: `a<b&"c"` becomes `a&lt;b&amp;&quot;c&quot;`. Used below for the uploaded
     * file path in the success message.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        // Initial capacity is the input length; the buffer grows when entities make the result
        // longer.
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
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
     * Page id used for the privilege lookup, page URL and title, performance labels, activity log
     * row, menu lookup and bookmark entry.
     */
    static int subMenu = ResourceList.PAGE_OBJ_IMPORT_SPEC  ;
    static final String cvsHeader     = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/content/jsp/import_spec.jsp#1 $";
    static final String cvsTagName    = "$Name:  $";
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        ServletContext application = null;
        ServletConfig config = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;


        Stack _jspx_TagStack = new Stack();


        try {
            // The flag is tested again inside the lock so that, of several first requests arriving
            // together, only one runs `_jspx_init`.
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
            // Page context with a session, an 8192-byte buffer and autoflush; the buffer is what
            // lets `out.clear()` discard earlier output before a forward.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

out.write( "\n\n");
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
out.write("    \n\n");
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
out.write('\n');

// header

          response.setHeader("Pragma","no-cache");
          // The three no-cache headers together ask both HTTP/1.1 and older caches to refetch,
          // since the page content depends on per-session state.
          response.setHeader("Expires","-1");
          response.setHeader("Cache-Control","no-cache");
out.write( "\n\n");
out.write( "\n\n");

  // Replaces the ISO-8859-1 content type set earlier with the charset configured in
  // `Const.CHARSET_VALUE`.
  response.setContentType("text/html; charset=" +  common.util.Const.CHARSET_VALUE);

out.write( "\n");
//
// Initialize context object
//

	final String ctxName = "ctx";

	AustinContext ctx = null; 
	boolean create = false;
	
	// Locking on the session stops two concurrent requests of one session from each creating a
	// context; the first stores it in session scope and later requests reuse it.
	synchronized( session ) 
	{
		ctx = (AustinContext) pageContext.getAttribute(ctxName, pageContext.SESSION_SCOPE); 
		
		if (ctx == null) 
		{
			create = true; 
			// The context bean is created by class name through `java.beans.Beans` with this
			// class's loader; a missing class is rethrown as `InstantiationException`, and any
			// other failure is wrapped in a `ServletException`.
			try { ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext"); } 
			catch (ClassNotFoundException exc) { 
		    	throw new InstantiationException(exc.getMessage());
		    } 
		    catch (Exception exc) { 
		    	throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
		    }
		    pageContext.setAttribute(ctxName, ctx, PageContext.SESSION_SCOPE);
		}
	}

out.write("\n");

	// Allows user to switch context
	FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
	// When this parameter is non-null, the context is rebuilt from the request before the
	// authentication check, so a login post can switch the session to a new context.
	String trigoLogin =  StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null); 	
	
	if( null != trigoLogin ) 
	{	 
		// build new context
		ctx.initializeContextFromRequest(fuzaoRequest);   
	}
	
	// check context for authentication
	int exception = 0;
	// An invalid security context sends the user to the login page. A return URL (request URI plus
	// "?" plus query string) is kept only for the secure invoker page or when a login was
	// attempted; otherwise it is null.
	if( !((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid() )
	{
		String jspForwardUrl;
		if ((subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER) && (null == trigoLogin))
		{
			jspForwardUrl = null;
		}
		else
		{
			StringBuffer url = new StringBuffer();
			url.append(fuzaoRequest.getRequestURI());
			url.append("?");
			url.append(fuzaoRequest.getQueryString());

			jspForwardUrl = url.toString();
		}

		ctx.getGUIContext().setJSPForwardURL(jspForwardUrl);
		out.write("\n");
		// Clearing the buffer drops the output written so far so the login page renders on its
		// own; the return skips the rest, while the outer finally still releases the page context.
		out.clear(); pageContext.forward("" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
		return;
	}
	
	// From here on, the matching finally ends the "Page::" performance entry, dumps the log in its
	// own transaction and unregisters the thread.
	try {
		//
		// Set page context to the current thread object
		// since user get's to see this page guarantee all sanity checks were done.
		//
		FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
		
		// Resetting the performance log starts this request's timings fresh; the "Page::" entry
		// begun next is ended in the finally.
		ctx.getPerfLog().reset();
		ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

		//
		// Flag pages the user has no view privilege for
		//
		if ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) 
	     && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)     
	     && (!((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")))	// request to page
		  && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)                 // page is always valid.
		  && (subMenu != ResourceList.PAGE_OBJ_RENDERER ) 
		  && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP )
		  && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT))                 		// page is always valid.
		{
			// Set when the user lacks the "<pageId>__view" action and the page is not in the
			// exempt list. A non-zero flag later marks the context invalid unless the page id
			// starts with "HELP_" (index 0). An invalid context makes the body print the
			// no-privilege warning instead of the upload form.
			exception = 1;
		}
		
		//
		// Check if page is Austin Only
		//
		if ((ctx.getPageAustinOnlyFlag(subMenu)) && (!ctx.isAustin()))
		{
			// Pages marked Austin-only are flagged the same way for users whose context is not
			// Austin.
			exception = 1;
		}

		//
		//  Only show error page if the page is not the help page.  Help page is page Id starting with HELP_
		//
		if ((exception!= 0) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0))
		{
			// must set valid flag so the page will write the no privilege message
			ctx.setValid(false);
		}
				
		// set submenu for gui context
		ctx.getGUIContext().setCurrentSubMenu(subMenu);

		// Company id read once here; it becomes the effective company in the activity log row for
		// Austin users.
		int dd = ctx.getCompanyId();
	

out.write( "\n\n");
out.write( "\n");
out.write( "\n");
out.write( "\n");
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
// Empty unless the "GB18030_enabled" setting equals "on"; it is inserted into the popup cell's tag
// in the script below.
String fontstr="";


    if (common.util.Configuration.getValue("GB18030_enabled", "off").equals("on"))
    fontstr="style=\"font-family:宋体-18030\"";

out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
// Client script: `show(obj)` puts the selected option text of a select into a popup. It first
// shows the popup at zero size to read its `scrollWidth`, hides it, then shows it again at that
// width near the mouse event.
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by tkent, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
out.print( fontstr );
out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
// Server-side timer for the whole page; it is stopped in the footer, where its difference is
// written into `sPerformance` and recorded by page id.
com.ibm.ccd.perf.common.AustinTimer timer_ = new com.ibm.ccd.perf.common.AustinTimer();

        if ( null != fuzaoRequest.getParameter("locale") )
        {
            // Parsed as language[_country[_variant]] with missing parts left as empty strings.
            // Example: "fr_CA" gives language "fr", country "CA" and variant "". StringTokenizer
            // returns no empty tokens, so "en__X" yields country "X" rather than variant "X".
            String strLocale = fuzaoRequest.getParameter("locale");

            // Parse the string and create locale.
            // The string conforms to: language[_country[_variant]] as defined in Locale class.
            StringTokenizer tokenizer = new StringTokenizer(strLocale,"_"); // '_' is the delimiter
            String language = "";
            String country = "";
            String variant = "";

            if ( true == tokenizer.hasMoreTokens() )
            {
                language = tokenizer.nextToken();

                if ( true == tokenizer.hasMoreTokens() )
                {
                    country = tokenizer.nextToken();

                    if ( true == tokenizer.hasMoreTokens() )
                    {
                        variant = tokenizer.nextToken();
                    }
                }
            }

            Locale locale = new Locale(language, country, variant);
            // The new locale is stored on the session context, so it stays in effect for later
            // requests, not just this one.
            ctx.getLocaleContext().setLocale(locale);
        }

        /*
          Log user page request
        */
        if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1)
        {
            // Bit 0 of the user's log flag enables logging: a flag of 3 logs the visit, a flag of
            // 2 does not. The row holds user, effective company, page id and the current time.
            int userId = ((IUserData) ctx.getSecurityContext()).getUserId();
            // Austin users are logged against the company held by the context (`dd`), other users
            // against their own user company.
            int effectiveCmpId = (ctx.isAustin()) ? dd
                                                  : ((IUserData) ctx.getSecurityContext()).getCompanyId();

            GenSecLogUseractivityTable.insert(ctx,
            	new GenSecLogUseractivity(userId, effectiveCmpId, subMenu, new java.util.Date()));
        }

		//
		// Keep last visited page
		//
		ctx.getLocalContext().setPage(subMenu);
      // Header timing section; it is ended after the hidden page inputs are written.
      ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

        //
        // Get display_look if present in request.
        //
        String displayLook = null;
        
        // The assignment inside the test reads the parameter once; the look is rebuilt only when
        // "display_look" is present, and it supplies the stylesheet, paragraphs and bottom row
        // written later.
        if (null != (displayLook = fuzaoRequest.getParameter("display_look")))
        {
            ctx.getGUIContext().buildLook(displayLook);
        }

out.write( "\n\n<html ");
// Adds `dir="RTL"` to the html tag when the current locale belongs to a bidirectional region.
if(common.util.LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) { out.write(" dir=\"RTL\" "); }
out.write( ">\n<head>\n<title>");
out.print( Tools.displayTitle(ctx,subMenu) );
out.write( "</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print( common.util.Const.CHARSET_VALUE );
out.write( "\">\n\n");
out.print( common.jspTools.UtilBean.getHeadFont() );
out.write( "\n<script src=\"/js/tools.js\"></script>\n\n");
out.write( "\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
out.write( "\n\n");
out.print( ctx.getGUIContext().getLook().getStyleSheet() );
out.write( "\n\n");
out.print( common.jspTools.UtilBean.getAppFont(ctx) );
out.write( "\n\n");


    // This script is for handling session timeout.
    int max_inactive_interval =
      common.util.StringUtils.checkInt(
        common.util.Configuration.getValue("max_inactive_interval"), 1800);
    // The warning threshold is one sixth of the session timeout. With the fallback of 1800 s, the
    // threshold is 300 s, and the script warns after (1800-300)*1000 = 1,500,000 ms (25 minutes).
    // The message then reports 300/60 = 5 minutes.
    int max_inactive_interval_threshold = max_inactive_interval/6;


// `resetTrigoSessionIE4` measures time since the last post. Past the warning time it asks the user
// to confirm, submits the hidden reset form to /blank.jsp and schedules itself again. Otherwise it
// reschedules for the remaining milliseconds.
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (max_inactive_interval - max_inactive_interval_threshold) * 1000 );
out.write(")\n        {\n            if (window.confirm(\"");
out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object [] {"" + (max_inactive_interval_threshold / 60) + ""}) );
out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (max_inactive_interval - max_inactive_interval_threshold) * 1000 );
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (max_inactive_interval - max_inactive_interval_threshold) * 1000 );
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (max_inactive_interval - max_inactive_interval_threshold) * 1000 );
// Popup variant for non-IE4 browsers: it writes the confirm prompt and a reset form into a small
// window centred on screen, then closes that window.
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object [] {"" + (max_inactive_interval_threshold / 60) + ""}) );
out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (max_inactive_interval - max_inactive_interval_threshold) * 1000 );
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (max_inactive_interval - max_inactive_interval_threshold) * 1000 );
// For IE4 a zero-size iframe is written as the reset form's target, so submitting it does not
// navigate the page.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (max_inactive_interval - max_inactive_interval_threshold) * 1000 );
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (max_inactive_interval - max_inactive_interval_threshold) * 1000 );
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print( common.jspTools.UtilBean.getToolbarPos(ctx) );
out.write( "\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// show a path for all our pages
StringBuffer retString = new StringBuffer();
// Breadcrumb cells are built leaf first in `tempString`; each parent cell is then put in front of
// what is already there.
StringBuffer tempString = new StringBuffer();
TopMenu2 topMenu = ctx.getMenu(subMenu);
// The separator image between breadcrumb cells comes from the color scheme named by this page's
// menu.
IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(topMenu.getColorSchemeName());

//Build hierarchical path for this page
retString.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

// write title for leaf node
tempString.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
tempString.append("<b><font color='#111111'>");
tempString.append(topMenu.getMainPageName(ctx));
tempString.append("</font></b></td>");

// Walks up parent menus until the root. Example with leaf C under B under root A: "C", then "B sep
// C", then "A sep B sep C". The root cell shows its menu name, the others their main page name,
// and each ancestor links to its main page in rightframe.
while (topMenu.getParentMenu() != null)
{
  // find parent menu
  topMenu = topMenu.getParentMenu();

  // write title for node
  String displayTitle = (topMenu.getParentMenu() == null)? topMenu.getName(): topMenu.getMainPageName(ctx);

  // prepend parent node and separator
  StringBuffer temp1 = tempString;
  // Prepending works by swapping buffers: the new buffer receives the parent cell and separator,
  // then the previous contents are appended after them.
  tempString = new StringBuffer();

  tempString.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
  tempString.append(ctx.getPageURL(topMenu.getMainPageId()));
  tempString.append("'><b><font color='#111111'>");
  tempString.append(displayTitle);
  tempString.append("</font></b></a></td>");

  tempString.append( "<td valign='middle'>"+ colorScheme.getSeparatorImgTag(ctx) + "</td>");
  tempString.append(temp1);
}

retString.append(tempString);
retString.append("</tr></table>");

// Bookmark variables start empty; only the submenu id is filled in, and only when the page can be
// added to the user's links.
out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

// For pages that allow it, the page link is registered with `LastVisitedModule` in the left frame,
// reached through frames [0][0][0]. Each frame is checked for null first, so a missing frame skips
// the call. The link HTML is escaped for a JavaScript string.
if (ctx.getPageAddFlag(subMenu))
{
  // create mylinks entry for the current page
  String temp_str = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
          "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
          ctx.getPageTitle(subMenu) + "</td></a>";

out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print( ctx.getPageId(subMenu) );
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print( subMenu );
out.write("', '");
out.print( common.util.StringUtils.escapeForJS(temp_str) );
out.write("');\n           }\n        }\n    }\n");
}


// The breadcrumb table is written into the parent window's "path_of_active_page" element, when the
// parent has one.
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print( retString.toString() );
out.write("\";\n    }\n}\n\n</script>\n\n");

// Numeric page id and its string id are emitted as hidden inputs.
out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu)+ "'>");

      ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
      ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

     //
     // If current user has no access to this page, show a "no privilege" message
     //
    if(!ctx.isValid())
    {
      // Shown when the privilege checks above marked the context invalid; the upload form and
      // import are then skipped.
      out.println( ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
      out.println( "You do not have privilege to access this page.<br>");
      out.println( ctx.getGUIContext().getLook().endParagraph());
      // Restores the flag on the session context so the next request starts valid and is checked
      // afresh.
      ctx.setValid(true);
    }
    else
    {

// `smartrenderer` holds localized sync-failure and item-modified messages, escaped for use inside
// JavaScript strings.
out.write( "\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
out.print( common.util.StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
out.write( "\";\n  this.ITEM_MODIFIED_JS = \"");
out.print( common.util.StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
out.write( "\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
out.write( "\n\n");

	
    //  get the upload dir
    String importSpecTmpDir = common.util.FileUtils.getDirOffSupplierBase(ctx,
                ((IUserData) ctx.getSecurityContext()).getEffCmpId(),
                ((NonLocalizedEnum)(Object)DirectoriesEnum.TMP_DIR_ENUM).str);

    // The upload is parsed into the temporary directory under the effective company's supplier
    // base; because the form is multipart, parameters below are read from `mpreq` rather than the
    // plain request.
    MultipartRequest mpreq = new MultipartRequest(fuzaoRequest, ctx, importSpecTmpDir);

    String modeEnum = "-1";
    // "doit" defaults to "-1"; only the value "import" triggers the import, so a first visit just
    // shows the paragraph.
    modeEnum = common.util.StringUtils.checkString(mpreq.getParameter("doit"), modeEnum);

    out.println( ctx.getGUIContext().getLook().startParagraph(subMenu,
                   ctx.getMessage(ResourceList.FILE_INFO_UPLOAD_OF_A_SPEC_XML_XSD).toString(), -1)
            );

    //
    // Import each uploaded file as a spec
    //
    if ("import".equals(modeEnum))
    {

      String fieldName;
      // Each file field is visited in turn; a field without a stored file (`f` null) is skipped.
      java.util.Enumeration filenames = mpreq.getFileNames();

      while (filenames.hasMoreElements())
      {
        fieldName = (String)filenames.nextElement();
        String filename = mpreq.getFilesystemName(fieldName);
        String type     = mpreq.getContentType(fieldName);
        java.io.File f    = mpreq.getFile(fieldName);

        if (f != null)
        {
          // Each file gets its own transaction: commit on success, rollback on any exception and
          // cleanUp in the finally. A failing file therefore neither undoes earlier imports nor
          // stops later ones.
          ctx.getDBContext().useTransaction();
          String fn = f.getPath();

          // The bridge is built from the stored file path and the form fields (filetype, specname,
          // spectype, primary_key_path, maxancestors, toplevelnamespace, toplevelname,
          // archived_filename); `toDB()` writes the spec.
          try
          {

            // import spec
            XMLDBBridgeFactory.getBridge(ctx, fn, 
            mpreq.getParameter("filetype"), 
            mpreq.getParameter("specname"), 
            mpreq.getParameter("spectype"), 
            mpreq.getParameter("primary_key_path"),
            mpreq.getParameter("maxancestors"),
            mpreq.getParameter("toplevelnamespace"),
            mpreq.getParameter("toplevelname"),
            mpreq.getParameter("archived_filename") 
            ).toDB();

             ctx.getDBContext().commit();

            // Success line names the stored path, HTML-escaped.
            out.println( 
              UtilBean.showResult(ctx, ctx.getMessage(ResourceList.FILE_INFO_SPEC_WAS_UPLOADED_FROM_FILE).toString() + " " + escapeHtml(fn) + "<br>"));
          }
          catch(AustinException e)
          {
              // Application errors roll back this file and print a localized error with the
              // exception.
              ctx.getDBContext().rollback();
              out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.FILE_ERROR_ERROR_UPLOADING_THE_SPEC).toString(), e));
          }
          catch(Exception e)
          {
              // Any other exception is also printed to standard error before the same rollback and
              // error line.
              e.printStackTrace();
              ctx.getDBContext().rollback();
              out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.FILE_ERROR_ERROR_UPLOADING_THE_SPEC).toString(), e));
          }
          finally
          {
            ctx.getDBContext().cleanUp();
          }
        }
      }
    }

    // Closes the paragraph opened before the import loop, whether or not anything was imported.
    out.println( ctx.getGUIContext().getLook().endParagraph() );

out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");

    } // end of valid page

      // write performance  content
      ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

// Client script starts `sPerformance` with the milliseconds since `initialTime` was set at the top
// of the page.
out.write( "\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
try
                {
                    // Stops the server timer, appends its milliseconds to `sPerformance` and
                    // records them per page; any Throwable is caught so the footer is still
                    // written.
                    timer_.stop();
                    out.println("sPerformance += \"[Server (ms): " + timer_.getDiff() + "]\";");
                    com.ibm.ccd.perf.common.AustinPerformance.update(subMenu, timer_.getDiff());
                }
                catch (Throwable Ignored_) {
                    Ignored_.printStackTrace();
                }
out.write( "\n// alert(sPerformance);\n</script>\n\n");
// Bottom row from the current look closes the visible page before the html end tags.
out.println( ctx.getGUIContext().getLook().displayBottomRow(subMenu));
out.write( "       \n\n</body>\n</html>\n");
out.write( "\n");
out.write( "\n");
out.write( "\n");
out.write( "\n");
out.write( "\n");
out.write( "\n");
out.write( "\n");
out.write( "\n");
out.write( "\n");
out.write( "\n\n");
out.write( "\n");

      } catch( Throwable tx ) {

		// Default output for an unexpected error: a script that sends the top window to the static
		// error page.
		String safeExit = "<script language=\"JavaScript\">\n" + "top.document.location.href = "
										+ "\"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\""
										+ "\n" + "</script>\n";
         try {
            // Only throwables that are not `AustinException` are logged to "jsp.footer".
            if( !(tx instanceof common.error.AustinException))	Logger.getLogger("jsp.footer").error("Not an AustinException", tx);

            // When "exception_visible" is "true" and the user is Austin, the redirect is replaced
            // by the stack trace rendered as an error box.
            if("true".equals(common.util.Configuration.getValue("exception_visible","")) &&  ctx.isAustin())  {
            	CharArrayWriter caw = new CharArrayWriter(1000);
            	PrintWriter pw = new PrintWriter(caw);
            	tx.printStackTrace(pw);
            	safeExit = common.jspTools.UtilBean.showError(ctx, caw.toString());
            	pw.close();
            }
         } catch (Throwable t) {} finally {
        	 // Printed in the finally, so either the redirect or the trace is written even if
        	 // logging or rendering fails.
        	 out.println(safeExit);
         }
      } finally 
      {
         try {
	      	// CleanUp first releases whatever the body left open; the performance log is then
	      	// dumped in a fresh transaction that is committed, or rolled back and logged on
	      	// failure.
	      	ctx.getDBContext().cleanUp();
	      	
	      	ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

	        ctx.getDBContext().useTransaction();
	        ctx.getPerfLog().dump();
	        ctx.getDBContext().commit();
        }
        catch (Throwable tx)
        {
      		ctx.getDBContext().rollback();
	      	tx.printStackTrace();    
	      	Logger.getLogger("jsp.footer").error("Performance: rollback", tx);
        }
        finally
        {
	      	ctx.getDBContext().cleanUp();    
		 }
         // Pairs with `registerJSP` at the start of the body try.
         FuzaoThread.unregisterThread();
      }

    // A forward URL set on the GUI context during this request is followed after the page
    // finishes.
    if (null != ctx &&
        null != ctx.getGUIContext() &&
        ctx.getGUIContext().isJSPForwardSet())
    {
      // forwarded to new page
      StringBuffer sb = new StringBuffer("");
      java.util.HashMap forwardParams = ctx.getGUIContext().getJSPForwardParams();
      if (null != forwardParams && 0 < forwardParams.size()) {
        // `i` marks the first parameter, which gets "?"; later ones get "&". Example: {a=1, b=2}
        // gives "?a=1&b=2", in HashMap iteration order.
        int i = 0;
        for (java.util.Map.Entry m: (Set<java.util.Map.Entry>)forwardParams.entrySet()) {
            String paramname = (String)m.getKey();
            String value = (String)m.getValue();
            if (0 == i) {
                sb.append("?" + paramname + "=" + value + "");
                i++;
            } else {
                sb.append("&" + paramname + "=" + value + "");
            }
        }

      }



     String url = ctx.getGUIContext().getJSPForwardURL();
     // The UTF-8 bytes of the query string are read back as ISO-8859-1, one char per byte; for
     // example "é" becomes the two chars "Ã©".
     String shouldbeISOStringstring = new String(sb.toString().getBytes("UTF-8"), "ISO8859-1");
      url = url + shouldbeISOStringstring;

      // erase jsp forward
      ctx.getGUIContext().setJSPForwardURL(null);

// The stored URL is cleared before forwarding so later requests on the same session do not forward
// again; clearing the buffer drops this page's output.
out.clear(); pageContext.forward("" + url + "");
return;
    }


      

out.write( "\n");
out.write( "\n");
out.write( "\n");
} catch(Throwable t) {

	// Any throwable not handled above drops buffered output and goes to the container's error page
	// handling.
	if(out != null && out.getBufferSize() != 0) out.clearBuffer();
	if(pageContext != null) pageContext.handlePageException(t);
} finally {
	while (! _jspx_TagStack.empty()) ((Tag) _jspx_TagStack.pop()).release();
	// The page context is released whether the request completed, forwarded or failed.
	if( _jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
}
}
}
