/*
 * Serves the administration page that lists the tabs of one catalog view for a container and lets
 * the user create, rename, delete and reorder them. A request first gets or creates the
 * session-scoped AustinContext, forwards to login if the user is not authenticated, checks page
 * access and writes the shared header, breadcrumbs and session-timeout script. It then reads
 * container and view parameters, applies the action named by doit inside a database transaction,
 * and renders the edit form and the tab list with matching buttons. Footer code reports timings,
 * stores the performance log in its own transaction and follows any pending forward URL.
 */
package administration;

import com.ibm.ccd.content.common.CtgTab;
import com.ibm.ccd.content.common.CtgViewUtils;
import com.ibm.ccd.content.common.ViewNodeHolder;
import com.ibm.ccd.content.interfaces.ICtgView;
import com.ibm.ccd.element.common.AttrGroup;
import com.ibm.ccd.element.interfaces.IContainer;
import com.ibm.ccd.element.interfaces.INamed;
import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.CatalogViewEnum;
import common.enum_.gen.ContainerTypeEnum;
import common.error.AustinException;
import common.gendb.GenCtgEtpEntryTabbedPane;
import common.gendb.GenCtgEtpEntryTabbedPaneTable;
import common.gendb.GenCtgTpaTabbedPaneAttr;
import common.gendb.GenCtgTpaTabbedPaneAttrTable;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.jspTools.AttrGroupCtrl;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.selectBeans.BackLink;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;
import common.web.webobjects.controls.RadioInputCtrl;
import common.web.webobjects.controls.TextInputCtrl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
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
 * All request handling runs in _jspService; the static fields below are shared by every request
 * this servlet handles, so only the constants and the one-time init flag live at class level.
 */
public class ctg_tab_view extends HttpJspBase {
  public ctg_tab_view( ) {
  }
  /**
   * Starts false and is set to true after the first successful _jspx_init call, so the
   * double-checked block in _jspService runs the init only once per loaded class.
   */
  private static boolean _jspx_inited = false;
  public final void _jspx_init() throws JspException {
  }
  /**
   * Page identifier used for every page-specific lookup on the context: access checks, page URL
   * and title, menu, activity logging and performance keys.
   */
  static int  subMenu = ResourceList.PAGE_OBJ_CTG_TAB_VIEW;
  static String _SEP     = "@@@";
//
// submit action constants
//
  static final String _NOOP = "noop";
  /**
   * Each action value is written into the client script that fills the hidden doit field and is
   * compared back against the doit request parameter; a missing doit falls back to _NOOP, which
   * only renders the tab list.
   */
  static final String _NEW = "new";
  static final String _EDIT = "edit";
  static final String _SAVE = "save";
  static final String _DELETE = "delete";
  /**
   * The "up" and "down" strings are also hard-coded in the Up/Down button onclick handlers, so
   * these two values must stay equal to those literals.
   */
  static final String _UP = "up";
  static final String _DOWN = "down";

  /**
   * Returns the input with the five HTML-special characters replaced by entities so the result can
   * sit inside a quoted attribute or element text; null comes back as null. Example: a"b&c becomes
   * a&quot;b&amp;c. Used for the echoed container_type and for tab names.
   */
  private static String escapeHtmlAttr(String s) {
    if (s == null) return null;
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
   * Handles one page request from start to end: setup, authentication, page rendering and action
   * processing inside an inner try, then error handling, performance logging and an optional
   * forward, with the page context released in the outermost finally.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse  response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    JspWriter out = null;
    ctg_tab_view  page = this;
//
//  A list of all opened tags. At the end of the request all tags still open have their
//  release() methods called so they can do any appropriate cleanup.
//
    Stack _jspx_OpenedTags = new Stack();
    try {
      // Double-checked test: the outer read skips locking on the common path, the inner read under
      // the lock stops two first requests from both running _jspx_init.
      if (!_jspx_inited) {
        synchronized(this) {
          if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }

      _jspxFactory = JspFactory.getDefaultFactory();
      // This content type is replaced further down by one built from the configured charset; it
      // only applies to output written before that point.
      response.setContentType("text/html;charset=ISO-8859-1");

      // Creates the page context with a session and an 8192-character buffer with autoflush; the
      // buffer lets out.clear() discard already written markup before the forwards below.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      javax.servlet.ServletContext application = pageContext.getServletContext();
      javax.servlet.ServletConfig config = pageContext.getServletConfig();
      HttpSession session = pageContext.getSession();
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
      out.write("\n\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n");

    // Caching directives

      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");

    response.setHeader("Pragma", "no-cache"); // HTTP 1.0 caches
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache"); // Wins over Pragma in HTTP 1.1

      out.write("\n\n");
      out.write("\n\n");
      response.setContentType ("text/html; charset=" + common.util.Const.CHARSET_VALUE);
      out.write('\n');



// Initialize the javabean "AustinContext", kept in the session scope


      java.lang.Object bean = null;
      boolean _jspx_specialBean_ctx_Created = false;
      // Locking on the session keeps two concurrent requests of the same session from each
      // creating an AustinContext; the first one stores it under "ctx" and later ones reuse it.
      synchronized (session) {
        bean = (java.lang.Object)pageContext.getAttribute ("ctx", PageContext.SESSION_SCOPE);
        if (bean == null){
	  _jspx_specialBean_ctx_Created = true;
          try {
            bean = (java.lang.Object) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");

          } catch (ClassNotFoundException exc) {
            throw new InstantiationException(exc.getMessage());
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
          }
          // Stored in session scope so the same context, with its login state, locale and GUI
          // settings, is seen by later requests of this session.
          pageContext.setAttribute("ctx", bean, PageContext.SESSION_SCOPE);
        }
      }
      AustinContext ctx = (AustinContext)bean;
 
      out.write('\n');
      


// The request object will be unique to this thread and this page call,
// it contains the parameters it needs and is built fresh from the dispatch servlet's
// copy of request

        FuzaoRequest fuzaoRequest =
                  new FuzaoRequest(request);

// Initialize the context from the request when coming from the login page

        String contextParam = 
                StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);
        // Only a request carrying trigo_login initializes the context from the request; other
        // requests use the context as already stored in the session.
        if (null != contextParam)
          ctx.initializeContextFromRequest (fuzaoRequest);

// Validate user 

        if (!((common.security.interfaces.ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
        {
// for the secure invoker page or a login request, save this URL
// so that the user comes back here after signing in again

          String forwardUrl = null; 
          // A return URL is saved only when this page is the secure invoker page or the request is
          // a login request; otherwise null is stored, which clears any earlier forward URL.
          if (ResourceList.PAGE_OBJ_SECURE_INVOKER == subMenu ||
              null != contextParam)
          {
            forwardUrl =
                fuzaoRequest.getRequestURI() +
                    "?" + fuzaoRequest.getQueryString() ;
          }

          // The login page reads this URL back to send the user here after signing in again.
          ctx.getGUIContext().setJSPForwardURL( forwardUrl );

          out.write('\n');

        
// Forward to the login page

            out.clear();
            // out.clear() above removes the buffered header output so the forward can proceed; the
            // return that follows skips all rendering, and only the outermost finally runs.
            pageContext.forward(Tools.getURL (ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");


          return;
          
        }

// User Authorized
 
    try
    {
      // Paired with FuzaoThread.unregisterThread in the finally below, so the registration is
      // removed even if rendering throws.
      FuzaoThread.registerJSP(ctx.getPageURL (subMenu));

      // Resets the per-request performance log and opens the "Page::" section that the finally
      // block ends and dumps.
      ctx.getPerfLog().reset();
      ctx.getPerfLog().begin("Page::" + ctx.getPageURL (subMenu));
// validate user access right on the page

            boolean bError = 
	            !(subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE ||
	              subMenu == ResourceList.PAGE_OBJ_SIGN_OUT ||
	              ((common.security.interfaces.ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId (subMenu) + "__" + "view"))) &&
                      (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
                      (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
		      (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
		      (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) ;
	    
	    // Pages flagged as Austin-only are also errors for users whose context is not Austin,
	    // regardless of the access check.
	    bError = bError ||
	              (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());
    
	    if (bError)
	    {
	        // Help pages stay valid even on an access error; for other pages the invalid flag
	        // makes the body below print a privilege warning instead of the tab editor.
	        if (!ctx.getPageId(subMenu).startsWith("HELP_"))
	        {
	            ctx.setValid (false);
		}
	    }

      ctx.getGUIContext().setCurrentSubMenu(subMenu); 

      // Company of the current context; also used as the logged company for Austin users in the
      // activity log.
      int companyId = ctx.getCompanyId();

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
      out.write("\n\n<!-- i18n_begin by jdoe, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by jdoe, 2004-07-19 -->\n\n");
      out.write("\n");
      out.write("\n");
      
String bf = "";

// When the GB18030 option is "on", bf holds an inline font-family style attribute that is inserted
// into the popup table cell markup of the show() script; otherwise it stays empty and nothing is
// added.
if (common.util.Configuration.getValue("GB18030_enabled", "off").equals("on")) {      
	bf = "style=\"font-family:宋体-18030\"";	  
}      
        
out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      // The emitted show(obj) function first displays the popup at zero size to measure the
      // selected option text's width, hides it, then shows it at the event offset with that
      // measured width.
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by asmith, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      out.print(bf);
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n");
      out.write("</script>\n\n");
      out.write("\n<script>var initialTime = (new Date()).valueOf();</script>\n");

	// Started here and stopped in the footer, where its elapsed time is printed into the client
	// script and reported to AustinPerformance.
	AustinTimer timer = new AustinTimer();
	
	// allow a locale override through the request
	if (null != fuzaoRequest.getParameter("locale"))
	{
		// Splits the locale parameter on underscores into up to three parts. Example: "fr_CA"
		// gives language fr, country CA and an empty variant. StringTokenizer skips empty tokens,
		// so "_CA" gives language CA and no country.
		String localeString = fuzaoRequest.getParameter("locale");
		String language = "";
		String country  = "";
		String variant  = "";
		java.util.StringTokenizer st = new java.util.StringTokenizer (localeString, "_");
		if (st.hasMoreTokens())
		{
			language = st.nextToken();
			if (st.hasMoreTokens())
			{
				country = st.nextToken();
				if (st.hasMoreTokens())
					variant = st.nextToken();
			}
		}
		ctx.getLocaleContext().setLocale (new Locale (language, country, variant));
	}
	
	// Bit 0 of the user's log flag turns activity logging on. Example: flag 3 gives 3 & 1 = 1, so
	// a row is inserted; flag 2 gives 0, so nothing is logged.
	if (1 == (1 & ((common.security.interfaces.IUserData) ctx.getSecurityContext()).getLogFlag()))
	{
		int userId = ((common.security.interfaces.IUserData) ctx.getSecurityContext()).getUserId();
		// Austin users are logged under the company currently selected in the context, other users
		// under the company of their own user record.
		int logCompanyId = ctx.isAustin() ? companyId : ((common.security.interfaces.IUserData) ctx.getSecurityContext()).getCompanyId();
	
		GenSecLogUseractivityTable.insert(ctx,
								 new GenSecLogUseractivity(userId,
		    									   logCompanyId,
										   subMenu,
										   new Date()));
	}
	
    ctx.getLocalContext().setPage (subMenu);
    ctx.getPerfLog().begin ("Page::Header::" + ctx.getPageURL (subMenu));
	// A display_look parameter rebuilds the look before the header code below reads its
	// stylesheet, scroller and bottom row.
	if (null != fuzaoRequest.getParameter("display_look"))
	{
		ctx.getGUIContext().buildLook (fuzaoRequest.getParameter("display_look"));
	}


      out.write("\n\n<html ");
      // Right-to-left regions get dir="RTL" on the html element so the browser lays the whole page
      // out right to left.
      out.print( LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()) ? " dir=\"RTL\" " : "" );
      out.write(">\n<head>\n<title>");
      out.print(Tools.displayTitle(ctx, subMenu)  );
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( common.util.Const.CHARSET_VALUE );
      out.write("\">\n\n");
      out.print( common.jspTools.UtilBean.getHeadFont() );
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print( ctx.getGUIContext().getLook().getStyleSheet() );
      out.write("\n\n");
      out.print( common.jspTools.UtilBean.getAppFont(ctx) );
      out.write("\n\n");
 
	// Session timeout in seconds, 1800 when max_inactive_interval is not a valid int; the warning
	// is shown one sixth of that before expiry. Example: 1800 gives a 300 s lead, timers set to
	// (1800 - 300) * 1000 = 1500000 ms, and a message of 300 / 60 = 5 minutes. Integer division
	// means a lead under 60 s shows 0 minutes.
	int sessionTimeoutSec = common.util.StringUtils.checkInt(common.util.Configuration.getValue("max_inactive_interval"), 30*60);
	int warning_lead_time_sec = sessionTimeoutSec/6; // amount of time before session expire warning

      // Two variants of the keep-alive check are emitted: the IE4 one submits a form into a hidden
      // iframe after confirmation, the other opens a small popup that asks and submits there; both
      // reschedule themselves for the remaining time until the warning point.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (sessionTimeoutSec-warning_lead_time_sec)* 1000 );
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, 
                                                       new Object[] {((warning_lead_time_sec/60) + "")}) );
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (sessionTimeoutSec-warning_lead_time_sec) * 1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (sessionTimeoutSec-warning_lead_time_sec) * 1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (sessionTimeoutSec-warning_lead_time_sec)* 1000 );
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, 
                                                         new Object[] {((warning_lead_time_sec/60) + "")}) );
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (sessionTimeoutSec-warning_lead_time_sec) * 1000 );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (sessionTimeoutSec-warning_lead_time_sec) * 1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (sessionTimeoutSec-warning_lead_time_sec) * 1000 );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (sessionTimeoutSec-warning_lead_time_sec) * 1000 );
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( common.jspTools.UtilBean.getToolbarPos(ctx) );
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

	// Breadcrumbs are built from the current menu upward: the current page name is plain bold text
	// and each parent is prepended as a link plus separator. Example: root A, child B, current C
	// gives A > B > C, where A uses getName() because it has no parent and B uses getMainPageName.
	StringBuffer crumbs = new StringBuffer();
	StringBuffer crumb_links = new StringBuffer();

	TopMenu2 mymenu = ctx.getMenu(subMenu);
        IColorScheme cs = ctx.getGUIContext().getColorScheme(mymenu.getColorSchemeName()); 

	crumbs.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
        crumb_links.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
	crumb_links.append("<b><font color='#111111'>");
	crumb_links.append(mymenu.getMainPageName(ctx));
	crumb_links.append("</font></b></td>");

	while (mymenu.getParentMenu()!=null)
	{
		mymenu = mymenu.getParentMenu();

		String menu_name = mymenu.getParentMenu()==null?mymenu.getName():mymenu.getMainPageName(ctx);
	
		StringBuffer new_links = new StringBuffer();
	        new_links.append("<td valign='middle' nowrap style='font-size:7pt'>");
		new_links.append("<a target=rightframe href='"+ctx.getPageURL(mymenu.getMainPageId())+"'><b><font color='#111111'>");
		new_links.append(menu_name + "</font></b></a></td>");
		new_links.append("<td valign='middle'>"+cs.getSeparatorImgTag(ctx)+"</td>");
		new_links.append(crumb_links);
		// new_links already holds the older cells after the new link, so replacing crumb_links
		// with it puts each higher menu in front.
		crumb_links = new_links;
	}

	crumbs.append(crumb_links);
	crumbs.append("</tr></table>");


      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

     // For pages with the add flag, the script adds a link to this page in the left frame's
     // last-visited list, checking each frame level for null first; the link markup is escaped for
     // use inside a JavaScript string.
     if (ctx.getPageAddFlag(subMenu))
     {
	String bookmarkStr = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>";
	
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( ctx.getPageId(subMenu) );
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu );
      out.write("', '");
      out.print( StringUtils.escapeForJS(bookmarkStr) );
      out.write("');\n           }\n        }\n    }\n");

    }

      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      // The finished breadcrumb table is written into the parent frame's path_of_active_page
      // element when that element exists.
      out.print( crumbs.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");
      // Hidden fields carrying the numeric and string page ids; they are written outside any form
      // on this page.
      out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
      out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");
      // Closes the header timing section and opens the body section, which is closed after the
      // body content.
      ctx.getPerfLog().end ("Page::Header::" + ctx.getPageURL (subMenu));
      ctx.getPerfLog().begin ("Page::Body::" + ctx.getPageURL (subMenu));
    // An invalid context gets only the privilege warning, then is set valid again so the check is
    // repeated on the next request rather than carried over in the session.
    if (!ctx.isValid())
    {
      out.println (ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1)  );
      out.println ("You do not have privilege to access this page.<br>");
      out.println (ctx.getGUIContext().getLook().endParagraph()  );

      ctx.setValid(true);
    }
    else
    {

        // Localized messages are escaped for JavaScript and placed on a global SMARTRENDERER
        // object for client scripts.
        out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
        out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
        out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
        out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
        out.write("\n\n\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n\n<!-- i18n_begin by jdoe, 2004-07-17 -->\n");
        out.write("\n");
        out.write("\n<script src=\"/js/includefiles/js/perSelectListPlay_js_include.jsp\"></script>\n<script src=\"/js/includefiles/js/selectSearch_js_include.jsp\"></script>\n<!-- i18n_end -->\n\n");
        // prepareForSubmit flattens selectedList into comma-separated values: option values go to
        // selected_attribs and, for each option whose text ends in "(T)", true goes to
        // selected_tabular_flags; it rejects an empty tab name. The submit functions set doit and,
        // from the checked tab_pane_id radio, tab_id on tab_panes_form.
        out.write("<script src=\"/js/perSelectListPlay.js\">\n</script>\n<script src=\"/js/selectSearch.js\"></script>\n\n<script>\n\n// goes through the selected list of attribues and flatten the list into a string to be submitted\nfunction prepareForSubmit()\n{\n    var formObj = document.submit_tab_form;\n    var attribs_array = new Array(formObj['selectedList'].length);\n    var tabular_flags_array = new Array(formObj['selectedList'].length);\n\n    // go through the selected list of attributes\n    for (i=0; i < formObj['selectedList'].length; i++)\n    {\n        var selected_text = formObj['selectedList'].options[i].text;\n\n        attribs_array[i] = formObj['selectedList'].options[i].value;\n\n        // check if the last three characters is (T) which signifies tabular flag\n        tabular_flags_array[i] = ('(T)' == selected_text.substring(selected_text.length-3, selected_text.length));\n    }\n\n    formObj['selected_attribs'].value = attribs_array.toString();\n    formObj['selected_tabular_flags'].value = tabular_flags_array.toString();\n\n    if (\"\" == formObj.tab_name.value)\n    {\n        showError(\"");
      out.print( ctx.getMessage(ResourceList.CATALOG_ERROR_TAB_NAME_CANNOT_BE_EMPTY).toString() );
      out.write("\");\n        return false;\n    }\n\n    return true;\n    //return true;\n}\n\nfunction submitNew()\n{\n    var formObj = document.tab_panes_form;\n    formObj.doit.value = '");
      out.print( _NEW );
      out.write("';\n    formObj.submit();\n\n    return true;\n}\n\nfunction submitEdit()\n{\n    var formObj = document.tab_panes_form;\n    var selected_radio = get_selected_radio(formObj.tab_pane_id);\n\n    if (null == selected_radio)\n    {\n        showError(\"");
      out.print( ctx.getMessage(ResourceList.CATALOG_ERROR_SELECT_TAB_TO_MODIFY).toString() );
      out.write("\");\n        return false;\n    }\n\n    return submitEdit2(selected_radio.value);\n}\n\nfunction submitEdit2(tab_pane_id)\n{\n    var formObj = document.tab_panes_form;\n    formObj.doit.value = '");
      out.print( _EDIT );
      out.write("';\n    formObj.tab_id.value = tab_pane_id;\n    formObj.submit();\n\n    return true;\n}\n\nfunction submitDelete()\n{\n    var formObj = document.tab_panes_form;\n    formObj.doit.value = '");
      out.print( _DELETE );
      out.write("';\n\n    var selected_radio = get_selected_radio(formObj.tab_pane_id);\n\n    if (null == selected_radio)\n    {\n        showError(\"");
      out.print( ctx.getMessage(ResourceList.CATALOG_ERROR_SELECT_TAB_TO_DELETE).toString() );
      out.write("\");\n        return false;\n    }\n\n    formObj.tab_id.value = selected_radio.value;\n\n    if (!confirm(\"");
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SURE_WANNA_DEL_TAB).toString() );
      out.write("\"))\n        return false;\n\n    formObj.submit();\n    return true;\n}\n\nfunction submitUpDown(direction)\n{\n    var formObj = document.tab_panes_form;\n    formObj.doit.value = direction;\n    var selected_radio = get_selected_radio(formObj.tab_pane_id);\n\n    if (null == selected_radio)\n    {\n        showError(\"");
      out.print( ctx.getMessage(ResourceList.CATALOG_ERROR_SELECT_TAB_TO_REORDER).toString() );
      out.write("\");\n        return false;\n    }\n\n    formObj.tab_id.value = selected_radio.value;\n\n    formObj.submit();\n    return true;\n}\n\n</script>\n\n");

	// Grab input parameters and decide which view to use
	String containerType = StringUtils.checkString(fuzaoRequest.getParameter("container_type"),
							  ((common.enum_.Enum) ContainerTypeEnum.CATALOG_ENUM).db);
	// Defaults when parameters are missing or unparsable: container type is the catalog type's db
	// name and container and view ids are the Checks default values.
	int containerId = StringUtils.checkInt(fuzaoRequest.getParameter("container_id"),
					      common.util.Checks.CATALOG_ID_DEFAULT_VALUE);
	// Without doit only the tab list is shown; the action branches below run just for save,
	// delete, up and down.
	String doit = StringUtils.checkString(fuzaoRequest.getParameter("doit"), _NOOP);
	int ctgViewId = StringUtils.checkInt(fuzaoRequest.getParameter("ctg_view_id"),
					    common.util.Checks.CTG_VIEW_ID_DEFAULT_VALUE);
	// The sub-view defaults to the single item edit view; the rich search sub-view only changes
	// the list title here.
	int ctgSubViewId = StringUtils.checkInt(fuzaoRequest.getParameter("ctg_sub_view_id"),
					       ((common.enum_.Enum) CatalogViewEnum.ITEM_EDIT_ENUM).num ); // default to Single view
	
	// submit buttons for the next section
	common.util.ButtonList buttons = new common.util.ButtonList();
        // The back link is rebuilt from this request and its fields are embedded in both forms, so
        // it survives every submit back to this page.
        BackLink backLink = new BackLink(fuzaoRequest);
	buttons.addButton(ctx, backLink);

	// obtain container object
	ContainerTypeEnum containerTypeEnum = ContainerTypeEnum.getEnumFromDbName(containerType);
	// A lookup failure is turned into null, which selects the invalid-container message below
	// instead of propagating the exception.
	IContainer container = null;
	int catalogCompanyId = ctx.getCompanyId();
	try 
	{
	    container = ctx.getCatalogMgr().getContainerByIdType(containerId, containerTypeEnum);
	} catch (AustinException e) 
	{
	  container = null;
	}

	// see if catalog_id and ctg_view_id are valid
	if (!common.util.Checks.isCtgViewIdValid(ctgViewId))
	{
	  // The view id is checked before the container; either failure prints only a message, and the
	  // button bar then holds just the back link.
	  out.println(common.jspTools.UtilBean.showResult(ctx,
							  ctx.getMessage (ResourceList.GENERAL_INFO_INVALID_VIEW_SPECIFIED).toString()));
	} 
	else if (null == container)
	{
	  out.println(common.jspTools.UtilBean.showResult(ctx,
							  ctx.getMessage (ResourceList.GENERAL_INFO_INVALID_CONTAINER_SPECIFIED).toString()));
	}
	else
	{
      	  CatalogViewEnum ctgSubViewEnum = CatalogViewEnum.getEnumFromIntValue(ctgSubViewId);

	  ICtgView ctgView = ctx.getCtgViewMgr().getById(container, 
								ctgViewId, 
								ctgSubViewEnum, 
								false);

	  // Save creates or renames a tab, replaces its attribute group list and writes the view's
	  // tabs back, all in one transaction.
	  if (doit.equals(_SAVE))
	  {
	    // grab all parameters from request
	    String attributes_list = fuzaoRequest.getParameter("selected_attribs"); // comma-delimited list of attr ids
	    String flag_list = fuzaoRequest.getParameter("selected_tabular_flags"); // comma-delimited list of flags
	    // For a new tab the form carries tab_id from an empty field, so the default id applies,
	    // getTabById finds no tab and a new one is created.
	    int tab_id = StringUtils.checkInt(fuzaoRequest.getParameter("tab_id"), common.util.Checks.TAB_VIEW_ID_DEFAULT_VALUE);
	    String tab_name = StringUtils.checkString(fuzaoRequest.getParameter("tab_name"));

	    // Every action branch uses the same pattern: start a transaction, commit on success, roll
	    // back on AustinException, and clean up in finally.
	    ctx.getDBContext().useTransaction();
	    try
	    {
	      // get CtgTab object from the specified tab_id
	      CtgTab ctgTab = ctgView.getTabById(tab_id);
	      // No tab for the id means a new tab named from the request is created and added to the
	      // view; an existing tab only has its name changed.
	      if (null == ctgTab)
	      {
		  // this is a new tab
		ctgTab = new CtgTab(ctx, tab_name, ctgView);

		// add tab to the view
		ctgView.addCtgTab(ctgTab);
	      }
	      else
	      {
		  // rename existing tab
		ctgTab.setTabName(tab_name);
	      }
	
	      // go through the comma delimited list of attribute ids and add each attribute id to ArrayList
	      StringTokenizer st = new StringTokenizer(attributes_list, ",");
	      // Ids are kept as strings in submitted order. Example: "12,45,7" gives ["12", "45",
	      // "7"]; empty entries are skipped, so "12,,7" gives two ids.
	      ArrayList list_of_attr_group_ids = new ArrayList(st.countTokens()); 
	      while (st.hasMoreTokens())
	      {
		list_of_attr_group_ids.add(st.nextToken());
	      }

	      ctgTab.setOrderedAttrGroupList(list_of_attr_group_ids);

	      // update CtgView's collection of tabs with this change, pass this update to the DB
	      ctgView.tabsToDB();

	      // The sub-view cache is cleared only after a successful commit, so a failed save leaves
	      // the cached view unchanged.
	      ctx.getDBContext().commit();

	      ctx.getCtgViewMgr().cleanCacheForSubView(container.getTypeEnum(), containerId, ctgViewId, ((common.enum_.Enum) ctgSubViewEnum).num);
	      out.println(common.jspTools.UtilBean.showResult(ctx, ctx.getMessage (ResourceList.GENERAL_INFO_TAB_SAVE_SUCCESS).toString()));
	    }
	    catch (AustinException ex)
	    {
	      ex.printStackTrace();
	      out.println(common.jspTools.UtilBean.showResult(ctx, ctx.getMessage (ResourceList.GENERAL_INFO_ERROR_SAVING_TAB).toString()));
	      // The error message is written before the rollback; cleanUp in finally runs in both the
	      // success and failure cases.
	      ctx.getDBContext().rollback();
	    }
	    finally
	    {
	      ctx.getDBContext().cleanUp();
	    }
	  }
	  else if (doit.equals (_DELETE))
	  {
	    // grab all parameters from request
	    int tab_id = StringUtils.checkInt(fuzaoRequest.getParameter("tab_id"), common.util.Checks.TAB_VIEW_ID_DEFAULT_VALUE);

	    ctx.getDBContext().useTransaction();
	    try
	    {
	      // get CtgTab object from the specified tab_id
	      CtgTab ctgTab = ctgView.getTabById(tab_id);
	      // A tab that is no longer present produces a not-found message and nothing is committed.
	      if (null != ctgTab)
	      {
		// delete tab from the view
	        ctgTab.deleteTab();
		ctgView.tabsToDB();
		ctx.getDBContext().commit();
                out.println(common.jspTools.UtilBean.showResult(ctx, ctx.getMessage (ResourceList.GENERAL_INFO_TAB_DEL_SUCCESS).toString()));
	      }
	      else
	      {
		  // tab no longer exists
                out.println(common.jspTools.UtilBean.showResult(ctx, ctx.getMessage (ResourceList.GENERAL_INFO_ERROR_DEL_TAB_NOT_FOUND).toString()));
	      }
	    }
	    catch (AustinException ex)
	    {
	      ex.printStackTrace();
	      out.println(common.jspTools.UtilBean.showResult(ctx, ctx.getMessage (ResourceList.GENERAL_INFO_ERROR_WHILE_DEL_TAB).toString()));
	      ctx.getDBContext().rollback();
	    }
	    finally
	    {
	      ctx.getDBContext().cleanUp();
	    }
	  }
	  else if (doit.equals(_UP) || doit.equals(_DOWN))
	  {
	    // grab all parameters from request
	    int tab_id = StringUtils.checkInt(fuzaoRequest.getParameter("tab_id"), common.util.Checks.TAB_VIEW_ID_DEFAULT_VALUE);
	    ctx.getDBContext().useTransaction();
	    try
	    {
	      // get CtgTab object from the specified tab_id
	      CtgTab ctgTab = ctgView.getTabById(tab_id);
	      // Same handling as delete when the tab is gone; otherwise the tab is moved one position
	      // and the view's tabs are written back.
	      if (null != ctgTab)
	      {
		// move tab up or down from the view
		if (doit.equals(_DOWN))
		{
		  ctgTab.moveTabDown();
		}
		else
		{
  		  ctgTab.moveTabUp();
		}
		ctgView.tabsToDB();
		ctx.getDBContext().commit();
                out.println(common.jspTools.UtilBean.showResult(ctx, ctx.getMessage (ResourceList.GENERAL_INFO_TAB_REORDER_SUCCESS).toString()));
	      }
	      else
	      {
		  // tab no longer exists
                out.println(common.jspTools.UtilBean.showResult(ctx, ctx.getMessage (ResourceList.GENERAL_INFO_TAB_ERROR_TAB_NOT_FOUND).toString()));
	      }
	    }
	    catch (AustinException ex)
	    {
	      ex.printStackTrace();
	      out.println(common.jspTools.UtilBean.showResult(ctx, ctx.getMessage (ResourceList.GENERAL_INFO_TAB_ERROR_REORDER).toString()));
	      ctx.getDBContext().rollback();
	    }
	    finally
	    {
	      ctx.getDBContext().cleanUp();
	    }
	  }

	  // parse Attributes in the hash map
	  HashMap hmHolderToValue = ctgView.getHmHolderToValue();
	  ArrayList holdersList= new ArrayList(hmHolderToValue.keySet());
	  ArrayList inputNodes = new ArrayList(holdersList.size());
   
	  for (Iterator iter = holdersList.iterator(); iter.hasNext(); )                                
	  {
	    ViewNodeHolder element = (ViewNodeHolder)iter.next();
	    INode inputNode = element.getNode(ctx);
	    if (inputNode!=null)
	    {
	      inputNodes.add(inputNode);
	    }
	  }

	  ArrayList splitNodes = CtgViewUtils.splitNodes(inputNodes);

	  // put all IDs into the HashSet
	  HashSet hsInputTrimmed = new HashSet();
	  for (int i = 0 ; i < splitNodes.size(); i++)
	  {
	    INode node = (INode)splitNodes.get(i);
	    hsInputTrimmed.add(node.getId() + "");
	  }

	  // attributes list
	  ArrayList orderedNodes = new ArrayList();
	  orderedNodes.addAll(container.getOrderedPrimaryAttributeAndGroupingNodes());
	  orderedNodes.addAll(container.getOrderedSecondaryAttributeAndGroupingNodes());


    	  // New and Edit render the tab detail form above the list; New arrives with no tab_id and
    	  // so starts from an empty name and selection.
    	  if (doit.equals (_NEW) ||
		 doit.equals (_EDIT))
	  {
	    int tab_id = StringUtils.checkInt(fuzaoRequest.getParameter("tab_id"), common.util.Checks.TAB_VIEW_ID_DEFAULT_VALUE);
      
      // The form posts back to this page with doit fixed to save and repeats tab, container and
      // view ids so the save request rebuilds the same view.
      out.write("\n            <p><p>\n\n            <form method='post' name='submit_tab_form' action='");
      out.print( Tools.getURL(ctx, subMenu) );
      out.write("' onsubmit='return prepareForSubmit();'>\n            <input type=hidden name=doit value='");
      out.print( _SAVE );
      out.write("'>\n            <input type=hidden name='selected_attribs' value=''>\n            <input type=hidden name='selected_tabular_flags' value=''>\n            <input type=hidden name='tab_id' value='");
      out.print( tab_id );
      out.write("'>\n            <input type=hidden name='container_id' value='");
      out.print( containerId );
      out.write("'>\n            <input type=hidden name='container_type' value='");
      out.print( escapeHtmlAttr(containerType) );
      out.write("'>\n            <input type=hidden name='ctg_view_id' value='");
      out.print( ctgViewId );
      out.write("'>\n            <input type=hidden name='ctg_sub_view_id' value='");
      out.print( ctgSubViewId );
      out.write("'>\n            ");
      out.print( backLink.getIntoForm() );
      out.write("\n            ");


	      // An existing tab pre-fills its name and selected groups; a new tab starts with an empty
	      // name and a null selection list.
	      CtgTab ctgTab = ctgView.getTabById(tab_id);

	      String tab_name_init = "";
	      List attr_grp_list_init = null;
	      if (null != ctgTab)
	      {
		  tab_name_init = ctgTab.getTabName();
		  attr_grp_list_init = ctgTab.getSelectedAttrGroupsSet();
	      }

      	      TableBean tb = new TableBean(fuzaoRequest, ctx, subMenu,		                           
					     ctx.getMessage (ResourceList.GENERAL_INFO_TAB_DETAIL).toString(),				  
					           1, null, null, "");
	      String [] colData = new String[1];  
	      String [] params  = new String[1];  
	      params[0] = "colspan='2' align=center";	
	      // The field name tab_name must match both the prepareForSubmit check and the request
	      // parameter the save branch reads.
	      TextInputCtrl tic = new TextInputCtrl(ctx, "tab_name", tab_name_init, 15);
	      colData[0] =  ctx.getMessage (ResourceList.CATALOG_LEXICON_TAB_NAME).toString() + tic.toString();
	      tb.addRow(colData, params);
	      // Available choices are the names of the view's attribute groups; availableList and
	      // selectedList are the select names prepareForSubmit reads from submit_tab_form.
	      ArrayList attrNames = AttrGroup.getNamesByIds (ctx, ctgView.getListofAttrGroupIds());

	      Set attrAllSet = new HashSet(attrNames);
	      List attrSelSet = attr_grp_list_init;

	      colData[0] = AttrGroupCtrl.getEntrySelectionCtrl (ctx, 
								attrAllSet, 
								attrSelSet,
								"submit_tab_form"/*form name*/, 
								"availableList" + "", 
								"selectedList" + "", 
								true,
								false);
	      tb.addRow(colData);
      
      out.println(tb.displayTable() + "<p>");

      out.write("\n\n            ");
      out.print( backLink.getIntoForm() );
      out.write("\n            </form>\n\n            ");

	      // The commit button is added only in New and Edit mode and submits submit_tab_form,
	      // which runs prepareForSubmit first.
	      buttons.addButton(common.jspTools.UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "submit_tab_form", true, null));

	  }

      // doit and tab_id start empty and are filled by the submit functions before posting.
      out.write("\n\n            <form method='post' name='tab_panes_form' action='");
      out.print( Tools.getURL(ctx, subMenu) );
      out.write("'>\n            <input type=hidden name='doit'>\n            <input type=hidden name='tab_id'>\n            <input type=hidden name='container_id' value='");
      out.print( containerId );
      out.write("'>\n            <input type=hidden name='container_type' value='");
      out.print( escapeHtmlAttr(containerType) );
      out.write("'>\n            <input type=hidden name='ctg_view_id' value='");
      out.print( ctgViewId );
      out.write("'>\n            <input type=hidden name='ctg_sub_view_id' value='");
      out.print( ctgSubViewId );
      out.write("'>\n            ");
      out.print( backLink.getIntoForm() );
      out.write("\n\n        ");


	  // obtain list of tabs defined for this view
	  String sTitle = ctx.getMessage(ResourceList.CATALOG_LEXICON_TABS_FOR).toString() +
                      ((common.enum_.Enum) containerTypeEnum).toString(ctx) +
                      " " +
                      (ctgSubViewId == ((common.enum_.Enum)CatalogViewEnum.ITEM_RICH_SEARCH_ENUM).num ?
                       ctx.getMessage (ResourceList.GENERAL_INFO_RICH_SEARCH).toString() : ctx.getMessage (ResourceList.GENERAL_INFO_SINGLE_EDIT).toString()) + 
		      ": " + ((INamed) container).getName(); 

	  // Title is the localized prefix, the container type, rich search or single edit depending on
	  // the sub-view, and the container name; the columns are the radio button, tab name and
	  // attribute collections.
	  String columns[] = {"",
				   ctx.getMessage (ResourceList.GENERAL_INFO_TAB_NAME).toString(),
				   ctx.getMessage (ResourceList.GENERAL_INFO_ATTR_COLLECTIONS).toString()
			    };
          String [] row = new String[columns.length];
	  TableBean tbDsp = new TableBean(fuzaoRequest, ctx, subMenu, sTitle, columns.length, columns, null, null);
	  tbDsp.setMsgIfEmpty(ctx.getMessage (ResourceList.CATALOG_INFO_NO_TABS_DEFINED).toString());

	  // move the entries associated with the view into an array
	  GenCtgEtpEntryTabbedPane[] etps =
	    GenCtgEtpEntryTabbedPaneTable.getByViewIdContainerTypeId(ctx,
								     catalogCompanyId,
								     ctgViewId,
								     ctgSubViewId,
								     containerType, containerId);
	  // The list is read from stored tab rows for this company, view, sub-view and container
	  // rather than from ctgView; the same row array is refilled for each tab before addRow.
	  for (int i = 0 ; i < etps.length; i++)
          {
	      int col = 0;
	      // get GenCtgEtpEntryTabbedPane
	      GenCtgEtpEntryTabbedPane genTab = etps[i];
              int tab_id = genTab.getTabId();

              // Radio value is the tab id under the name tab_pane_id, which the submit functions
              // read through get_selected_radio.
              RadioInputCtrl ric = new RadioInputCtrl(ctx, "tab_pane_id", tab_id + "", false);
	      row[col++] = ric.toString();
	      // The tab name link calls submitEdit2 directly, so editing needs no radio selection; the
	      // name is escaped before output.
	      row[col++] = "<a href=# onclick='submitEdit2(" + tab_id + "); return false'>" + escapeHtmlAttr(genTab.getTabName()) + "</a>";

	      // attribute collections
	      GenCtgTpaTabbedPaneAttr[] tpas = 
		GenCtgTpaTabbedPaneAttrTable.getByTabId(ctx,
							catalogCompanyId,
							tab_id);

	      // go through entry seq list and fill in the table cells
              TableBean tbAttrs = new TableBean(fuzaoRequest, ctx, subMenu, "", 0, null, null);
	      // A nested table per tab lists one attribute group name per row, or the no-attributes
	      // message when the tab has none.
	      tbAttrs.setType(1);
	      tbAttrs.setMsgIfEmpty(ctx.getMessage (ResourceList.CATALOG_INFO_NO_ATTRIBUTES_SELECTED).toString());
	      String [] rows = null;
	      String [] tempRow = new String[1];
	      for (int j = 0 ; j < tpas.length; j++)
              {
		// get GenCtgTpaTabbedPaneAttr
		GenCtgTpaTabbedPaneAttr genTpa = tpas[j];
		tempRow[0] = AttrGroup.getNameById(ctx,
						   genTpa.getAttrGroupId());
		tbAttrs.addRow(tempRow);
	      }
	      row[col++] = tbAttrs.displayTable();

	      tbDsp.addRow(row);
	  } 


	  out.println(tbDsp.displayTable());
	  out.println("</form>");

	  // New is always offered; Edit and Delete need at least one tab, Up and Down at least two.
	  // Example: one tab gives New, Edit and Delete only.
	  buttons.addButton(common.jspTools.UtilBean.getSubmitButtonJS(ctx, 
							  ctx.getImage(ResourceList.COMMON_IMAGE_NEW_BUTTON),
							  "onclick='submitNew(); return false'",
							  true,
							  null));
	  if (etps.length > 0)
	  {
	      buttons.addButton(common.jspTools.UtilBean.getSubmitButtonJS(ctx, 
							      ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON),
							      "onclick='submitEdit(); return false'",
							      true,
							      null));
	      buttons.addButton(common.jspTools.UtilBean.getSubmitButtonJS(ctx, 
							      ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON),
							      "onclick='submitDelete(); return false'",
							      true,
							      null));
	  }
	  if (etps.length > 1)
	  {
	      buttons.addButton(common.jspTools.UtilBean.getSubmitButtonJS(ctx, 
							      ctx.getImage(ResourceList.COMMON_IMAGE_UP_BUTTON),
							      "onclick='submitUpDown(\"up\"); return false'",
							      true,
							      null));
	      buttons.addButton(common.jspTools.UtilBean.getSubmitButtonJS(ctx, 
							      ctx.getImage(ResourceList.COMMON_IMAGE_DOWN_BUTTON),
							      "onclick='submitUpDown(\"down\"); return false'",
							      true,
							      null));
	  }
        }

        // The scroller and button bar are written for every valid-context request, including the
        // invalid view or container cases.
        out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttons) );
        out.println(buttons.toString() );

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
 }
    ctx.getPerfLog().end ("Page::Body::" + ctx.getPageURL (subMenu));

// The client script computes elapsed browser time from initialTime; the server time is appended
// below.
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
 
	String sPerf = "0";

    // Any failure while stopping or reporting the timer is caught, leaving sPerf at 0, so the
    // footer still renders.
    try 
    {
		timer.stop();
		sPerf = timer.getDiff() + "";
        out.println(
			"sPerformance += \"[Server (ms): " +
			sPerf +
			"]\";");
		// Records this page's server time under its page id.
		AustinPerformance.update(subMenu, timer.getDiff());
	} 
    catch (Throwable ex) 
    {
	  ex.printStackTrace();
    }
    

      out.write("\n// alert(sPerformance);\n</script>\n\n");
      // Bottom row markup comes from the current look for this page.
      out.println(ctx.getGUIContext().getLook().displayBottomRow (subMenu)  );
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
 // Check if any parameters where added to the JSP forward, and add them as part of the 
// URL. Then forward to that new URL

    }
    catch (Throwable ex) 
    {
	// By default a failure writes a script that sends the top window to the static error page.
	String errorStr;
	errorStr = 
		"<script language=\"JavaScript\">\n" + 
		"top.document.location.href = \"" +
		Tools.getURL (ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) +
		"\"\n" +
		"</script>\n";
      try	
      {    
        // Exceptions other than AustinException are logged to the footer logger before the output
        // is chosen.
        if (!(ex instanceof AustinException))
           Logger.getLogger("jsp.footer").error("Not an AustinException", ex);

	String s = common.util.Configuration.getValue("exception_visible", "");
        // The stack trace replaces the redirect only when exception_visible is "true" and the
        // context is Austin; in every other case the redirect stays.
        if (!"true".equals(s) || !ctx.isAustin()) 
	{
            ;
	}
	else 
	{
          java.io.CharArrayWriter cw = new java.io.CharArrayWriter(1000);
          java.io.PrintWriter pw = new java.io.PrintWriter(cw);
          ex.printStackTrace(pw);

          errorStr = UtilBean.showError(ctx, cw.toString() );

	  pw.close();
        }
      }
      catch(Throwable th){}
      finally
      {
	out.println(errorStr);
      }
    }
    finally
    {
      // Cleans up any open transaction first, closes the page timing, then writes the performance
      // log in a fresh transaction that is committed, or rolled back with a logged error.
      try
      {
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end ("Page::" + ctx.getPageURL (subMenu));
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
      }
      catch (Throwable ex)
      {
        ctx.getDBContext().rollback();
        ex.printStackTrace();
        Logger.getLogger("jsp.footer")
              .error("Performance: rollback", ex);
      }
      finally
      {
        ctx.getDBContext().cleanUp();
      }

      // Ends the registration made before rendering, on both the normal and the failure path.
      FuzaoThread.unregisterThread();
    }

    
          // A forward URL set during the page is followed after rendering, with its parameters
          // appended as ?k=v&k=v in map iteration order. Example: {a=1, b=2} can give "?a=1&b=2".
          if ((ctx != null) && (ctx.getGUIContext() != null) &&
	      (ctx.getGUIContext().isJSPForwardSet()))
          {
	      StringBuffer sb = new StringBuffer("");
	      java.util.HashMap hm = ctx.getGUIContext().getJSPForwardParams();
	      if ((hm != null) && (hm.size() > 0))
	      {
	        Set entries = hm.entrySet();
	        int cnt = 0;
	        for (Iterator iter = entries.iterator(); iter.hasNext();)
                {
		  Map.Entry entry = (Map.Entry)iter.next();
	          String key = (String)entry.getKey();
		  String value = (String)entry.getValue();
		  if (cnt == 0)
		  {
                     sb.append("?" + key + "=" + value + "");
	          }
		  else
		  {
                     sb.append("&" + key + "=" + value + "");
                  }
		  cnt++;
		}
	      }

	      // Making sure any additional input is UTF-8

	      String s = ctx.getGUIContext().getJSPForwardURL() + 
			   new String(sb.toString().getBytes("UTF-8"), "ISO8859-1");
    
              // The query string above is encoded as UTF-8 bytes and read back as ISO8859-1, one
              // char per byte, so é becomes two chars. The URL is cleared before forwarding so a
              // later request does not forward again, and out.clear() drops this page's output.
              ctx.getGUIContext().setJSPForwardURL(null);
	      out.clear ();
              pageContext.forward(s);

	      return;
          }
      
      out.write('\n');
      out.write('\n');
      out.write('\n');
    } catch (Throwable t) {
      // Any uncaught failure discards buffered output and is passed to the container's page
      // exception handling.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Releases any tags still on the stack, then returns the page context to the factory.
      while (!_jspx_OpenedTags.empty()) {
        Tag ptr = (Tag)_jspx_OpenedTags.pop();
        ptr.release();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
