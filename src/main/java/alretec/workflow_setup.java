/*
 * Renders the workflow details setup page, where a workflow's name, description, access group,
 * container type and steps are edited or viewed, and each exit value of a step is wired to its
 * next steps. Each request first checks login and page access, then writes the header, menu
 * breadcrumb and session-timeout script. The body loads or creates the workflow kept in the
 * session under "workflow" and runs the posted action through WorkflowAction inside a DB
 * transaction. It then renders the detail and step tables, together with client script that packs
 * every exit value's next steps into hidden fields on submit. The doit and doit2 parameters choose
 * the mode, and viewMode 1 makes every field read only. The closing finally block ends the
 * performance log, commits or rolls back, and forwards to any JSP forward URL set during the
 * request, which is how add_wfl_step reaches the step setup page.
 */
package alretec;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ccd.workflow.common.Workflow;
import com.ibm.ccd.workflow.common.steps.AbstractStep;
import com.ibm.ccd.workflow.interfaces.IWorkflow;
import com.ibm.ccd.workflow.interfaces.IWorkflowStep;
import com.ibm.ccd.workflow.view.WorkflowAction;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.ContainerTypeEnum;
import common.enum_.gen.WorkflowStepTypeEnum;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.gendb.GenSecObgObjectGroup;
import common.gendb.GenSecObgObjectGroupTable;
import common.gendb.GenWflWfdWorkflowDef;
import common.gendb.GenWflWfdWorkflowDefTable;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.security.ctrls.SecurityCtrls;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;
import common.web.webactions.Exp;
import common.web.webactions.gen.EditObjectGroupWA;
import common.web.webactions.gen.EditWorkflowStepWA;
import common.web.webactions.gen.NewObjectGroupWA;
import common.web.webactions.gen.ViewWorkflowStepWA;
import common.web.webobjects.Form;
import common.web.webobjects.controls.SelectIdCtrl;
import common.web.webobjects.controls.SelectInputCtrl;
import common.web.webobjects.controls.TextInputCtrl;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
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
 * Servlet page that handles the workflow setup screen; all request handling is in _jspService, and
 * the only state outside a request is the two static fields.
 */
public class workflow_setup extends HttpJspBase
{

  /**
   * Page id of this screen. It drives the access check, page URL, title, menu, performance labels
   * and activity log; being static, it is shared by every request.
   */
  static int subMenu = ResourceList.PAGE_OBJ_WORKFLOW_SETUP;
  /**
   * Set once the one-time init has run; it is tested twice around a lock in _jspService so that
   * _jspx_init runs only once.
   */
  private static boolean _jspx_inited = false;

  /**
   * One-time initialisation hook, run before the first request is served; it has nothing to set
   * up.
   */
  public final void _jspx_init() throws JspException
  {

  }

   /**
    * Returns num copies of the text "&nbsp" appended in a loop, so num 3 gives "&nbsp&nbsp&nbsp",
    * and zero or a negative num gives an empty string.
    */
   private String getSpaces (int num)
   {
      String spaces = "";
      for (int i=0; i<num; i++) 
      {
        spaces += "&nbsp";
      }
      return spaces;
   } 

  /**
   * Serves one request from top to bottom: authentication and access checks, header, body and
   * footer, then commit and an optional forward. Every failure ends in one of the catch blocks,
   * and the page context is always released.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    javax.servlet.ServletContext application = null;
    javax.servlet.ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    // Holds tags to release; the outermost finally block pops and releases each entry that is
    // left.
    Stack _jspx_push_body_count = new Stack();

      try {

      // The flag is tested outside the lock and again inside it, so the common case takes no lock
      // and two first requests still cannot both run _jspx_init.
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
      // Gets a page context with a session and an autoflushing buffered writer; the buffer lets
      // out.clear() discard written output before the forwards further down.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 131072, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      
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
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n\n");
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

	// Tells the browser and proxies not to cache; the form content depends on session state that
	// changes on every post, so a cached copy would show stale steps.
	response.setHeader("Pragma","no-cache");
	response.setHeader("Expires","-1");
	response.setHeader("Cache-Control","no-cache");

      out.write("\n\n");
      out.write("\n\n");
	// Replaces the ISO-8859-1 content type set above with the configured charset, the same value
	// used in the meta tag and in the URLEncoder calls for popup URLs.
	response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");
          // fetch the session context, creating it on first use
          AustinContext ctx = null;
          // Locks the session so that two parallel requests from one user cannot both find no
          // context and each create their own.
          synchronized (session)
          {
              // The context lives in session scope under "ctx", so every page of the session
              // shares its security, GUI, locale and DB state.
              ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
              if (ctx == null) 
              {
                  // create the persisted context object
                  try
                  {
                      // Creates the context through Beans.instantiate with this class's loader,
                      // the same way a useBean tag would.
                      ctx = (AustinContext)
                              (Beans.instantiate(this.getClass().getClassLoader(),
                              "common.context.AustinContext"));
                  }
                  catch (ClassNotFoundException e)
                  {
                      // A missing class becomes an InstantiationException, and any other creation
                      // failure becomes a ServletException; both end in the outermost catch, which
                      // hands them to handlePageException.
                      throw new InstantiationException(e.getMessage());
                  }
                  catch (Exception e)
                  {
                      throw new ServletException(" Cannot create bean of class common.context.AustinContext", e);
                  }

                  // Put the bean in the proper scope

                  pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
              }
          } 


      out.write("\n");

	// Wraps the raw request; every parameter read below goes through this wrapper.
	FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

	// A trigo_login parameter marks a login post; sTrigoLogin stays null when checkString does not
	// return the parameter.
	String sTrigoLogin = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"),null);

	if (null!=sTrigoLogin)
	{
	   // Reinitialises the session context from the login post before the validity check below, so
	   // a fresh login is validated on this same request.
	   ctx.initializeContextFromRequest(fuzaoRequest);
	}

	// An unauthenticated user is sent to the login page. The URL to come back to is remembered
	// only when this is the secure invoker page or the request carried a login post; otherwise it
	// is cleared to null.
	if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
	   String proposedURL = null;
	   if (subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER && null == sTrigoLogin)
	   {
	      proposedURL = null;
	   }
	   else
	   {
	      // Rebuilds the full request URL with its query string, so that after login the user
	      // returns to the same request.
	      proposedURL = ((HttpServletRequest)fuzaoRequest).getRequestURI() + "?" + ((HttpServletRequest)fuzaoRequest).getQueryString();
	   } 

	ctx.getGUIContext().setJSPForwardURL(proposedURL);


      out.write("\n");

	// Drops the buffered output, because a forward needs an uncommitted response; the return then
	// skips the page, and only the outermost finally still runs to release the page context.
	out.clear();
	pageContext.forward(common.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
	return;
	}

	try {

	// Registers the page URL with the current thread; the inner finally block unregisters it, so
	// every path past this point must reach that block.
	FuzaoThread.registerJSP( ctx.getPageURL( subMenu));
	// Resets the per-page query count and starts the "Page::" timing section, which the inner
	// finally block closes.
	ctx.getPerfLog().reset();// for each JSP, set the number of DB queries to zero 
	ctx.getPerfLog().begin( "Page::" + ctx.getPageURL(subMenu));

	// Access is granted for the no-privilege and sign-out pages and a few listed pages, or when
	// the user holds the "<pageId>__view" action for this page's id.
	boolean isValidAction =	(subMenu==ResourceList.PAGE_OBJ_NO_PRIVILEGE) ||
				(subMenu==ResourceList.PAGE_OBJ_SIGN_OUT) ||
				((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")) ||
				(subMenu==ResourceList.PAGE_OBJ_ADM_EFF_COMPANY ||
				subMenu==ResourceList.PAGE_OBJ_RENDERER ||
				subMenu==ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP ||
				subMenu==ResourceList.PAGE_OBJ_SIGN_OUT);

	// Pages flagged for isAustin() users only are denied to everyone else, even when the view
	// action is held.
	boolean austinOnlyDenied = (ctx.getPageAustinOnlyFlag(subMenu) && (!ctx.isAustin()));

	// Pages whose id starts with "HELP_" are never marked invalid; for the others a failed check
	// makes the body print a privilege warning instead of the form.
	if ((!isValidAction || austinOnlyDenied) && !ctx.getPageId(subMenu).startsWith("HELP_")) 
	{
	   ctx.setValid(false);
	}

		ctx.getGUIContext().setCurrentSubMenu(subMenu);
		// Company id from the context; the activity log uses it as the site for isAustin() users.
		int siteId = ctx.getCompanyId();

	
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
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n<!-- i18n_begin by pnovak, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by pnovak, 2004-07-19 -->\n\n");
      out.write("\n");
      out.write("\n");
 
	String sFontStyle = "";

	// When the GB18030 setting is "on", the popup table in the show() script gets a font-family
	// style; otherwise sFontStyle stays empty and adds nothing.
	if (Configuration.getValue("GB18030_enabled","off").equals("on")) 
	{
	   sFontStyle = "style=\"font-family:宋体-18030\"";
	}


      // Records the client start time; the footer script subtracts it to report the client-side
      // render time.
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      // Script for a popup that shows the full text of a select's chosen option.
      // window.createPopup is an Internet Explorer API.
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by tmills, 2004-07-12\n    var oPopup = window.createPopup();\n");

out.write("function show(obj)\n");
out.write("{   \n");
out.write("    \n");
out.write("    var display='<table><tr><td nowrap ");out.print( sFontStyle );out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n");
out.write("    display+=obj.options[obj.selectedIndex].text;\n");
out.write("    display+='</td></tr></table>';\n");
out.write("    oPopup.document.body.innerHTML =display; \n");
out.write("    var popupBody = oPopup.document.body; \n");
out.write("    // The following popup object is used only to detect what height the\n");
out.write("    // displayed popup object should be using the scrollHeight property.\n");
out.write("    // This is important because the size of the popup object varies\n");
out.write("    // depending on the length of the definition text. This first\n");
out.write("    // popup object is not seen by the user.\n");
// The first show is off screen and only measures how wide the content renders; the second show
// uses that scrollWidth and places the popup at the mouse offset.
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


// Times the server side of the page; the footer stops it and reports the difference in
// milliseconds.
AustinTimer pageTimer = new AustinTimer(); 


	// A locale parameter such as "en_US_WIN" is split on underscores into language, country and
	// variant: "en_US" gives ("en","US",""), and "fr" gives ("fr","",""). StringTokenizer skips
	// empty tokens, so "_US" makes "US" the language.
	if (null != fuzaoRequest.getParameter("locale"))
	{
	   String locale = fuzaoRequest.getParameter("locale");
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
	            variant = st.nextToken();
	         }
	      }
	   }
	   // Stores the new locale in the session context, so this page's messages and all later pages
	   // use it.
	   ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
	}


							// Bit 0 of the user's log flag turns on activity logging. A flag of 3
							// or 1 logs this visit; 2 or 0 does not.
							int iUserLogFlag = ((IUserData) ctx.getSecurityContext()).getLogFlag(); 
                if ((1&iUserLogFlag)==1)
                {
                    int iUserId = ((IUserData) ctx.getSecurityContext()).getUserId();
                    // isAustin() users are logged against the company they are working in, and all
                    // other users against their own company.
                    int iSiteId = (ctx.isAustin())?siteId:((IUserData) ctx.getSecurityContext()).getCompanyId();
                    // Inserts one activity row with user, site, page id and the current time; it
                    // runs before the transaction setup, on the context's DB connection.
                    GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(iUserId,iSiteId,subMenu,new Date()));
                }
                
	ctx.getLocalContext().setPage(subMenu);

	// Times the header; this section ends just before the body starts.
	ctx.getPerfLog().begin( "Page::Header::" + ctx.getPageURL(subMenu) );

   // A display_look parameter rebuilds the GUI look before any styled output is written, so the
   // style sheet printed below already uses it.
   if (null != fuzaoRequest.getParameter("display_look"))
   {
      ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
   }


      out.write("\n");
      out.write("\n");
      out.write("<html ");
 // Right-to-left locales get dir="RTL" on the html element.
 if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())){ 
      out.write(" dir=\"RTL\" ");
 } 
      out.write(">\n");
      out.write("<head>\n");
      out.write("<title>");
      out.print( common.menu.Tools.displayTitle(ctx,subMenu) );
      out.write("</title>\n");
      out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
      out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( Const.CHARSET_VALUE );
      out.write("\">\n");
      out.write("\n");
      out.print( UtilBean.getHeadFont() );
      out.write("\n");
      out.write("<script src=\"/js/tools.js\"></script>\n");
      out.write("\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print( ctx.getGUIContext().getLook().getStyleSheet() );
      out.write("\n\n");
      out.print( UtilBean.getAppFont(ctx) );
      out.write("\n\n");
	
		// The session timeout comes from max_inactive_interval in seconds, with 1800 by default,
		// and the warning comes one sixth earlier. With 1800, thresh is 300, the warning fires
		// after (1800-300)*1000 = 1500000 ms, and the message names 300/60 = 5 minutes.
		int timeout = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"),1800);
		int thresh = timeout/6;
	
      out.write("\n");
      // Client keep-alive: once enough time has passed since the last post, the user is asked
      // whether to stay, and confirming submits a small form to /blank.jsp to refresh the session.
      // Otherwise the timer is rearmed for the time that is left.
      out.write("<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (timeout-thresh)*1000 );
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { (thresh/60)+"" }) );
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (timeout-thresh)*1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (timeout-thresh)*1000 );
      // Variant for other browsers: a small popup window writes its own form and confirm script,
      // submits from there, and rearms the timer through opener.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (timeout-thresh)*1000 );
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { (thresh/60)+"" }) );
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (timeout-thresh)*1000 );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (timeout-thresh)*1000 );
      // The IE4 branch writes a hidden iframe and a form that targets it, so the keep-alive submit
      // does not leave the page; either branch starts the first timer.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (timeout-thresh)*1000 );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (timeout-thresh)*1000 );
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( UtilBean.getToolbarPos(ctx) );
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
 
	
	// l collects the breadcrumb table and r the cells from the root down to this page; the current
	// page goes in first, unlinked and bold.
	StringBuffer l = new StringBuffer();
	StringBuffer r = new StringBuffer();
	TopMenu2 subm = ctx.getMenu(subMenu);
	IColorScheme scheme = ctx.getGUIContext().getColorScheme(subm.getColorSchemeName());

	l.append( "<table cellspacing=0 cellpadding=1 border=0> <tr> ");

	r.append( "<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
	r.append( "<b><font color='#111111'>");
	r.append( subm.getMainPageName(ctx));
	r.append( "</font></b></td>");

	// Walks up the parent menus and puts each parent in front of the path so far. Current C under
	// B under root A gives A > B > C; the root shows its menu name, every other parent its main
	// page name, and each is a link.
	while (subm.getParentMenu() != null)
	{
	subm = subm.getParentMenu();
	String name;
	if (null == subm.getParentMenu())
	{
		name = subm.getName();
	}
	else
	{
		name = subm.getMainPageName(ctx);
	}

	// each parent entry goes in front of the path collected so far
	StringBuffer previous = r;
	// A fresh buffer takes the parent's link and separator, and the previous path is appended
	// after it; this is what puts each parent in front.
	r = new StringBuffer();
	r.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
	r.append(ctx.getPageURL(subm.getMainPageId()));
	r.append("'><b><font color='#111111'>");
	r.append(name);
	r.append("</font></b></a></td>");
	r.append("<td valign='middle'>"+scheme.getSeparatorImgTag(ctx)+"</td>");

	r.append(previous);
	
	}
	l.append(r);
	l.append( "</tr></table>" );
	

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 
	// Pages flagged for adding insert a link to themselves into the last-visited module of the
	// left frame, but only when the frame chain and that module exist.
	if (ctx.getPageAddFlag(subMenu))
	{
	   // Link HTML for the module; it is escaped for JavaScript because it is written inside a
	   // single-quoted script string.
	   String sMsg = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
	   "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"+
	   ctx.getPageTitle(subMenu)+"</td></a>";

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( ctx.getPageId(subMenu) );
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu );
      out.write("', '");
      out.print( StringUtils.escapeForJS(sMsg) );
      out.write("');\n           }\n        }\n    }\n");
	}
      // Puts the breadcrumb into the parent window's path_of_active_page element when that element
      // exists.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print( l.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");
 
	// Hidden fields with the numeric page id and its string id.
	out.println( "<input type=hidden name=pageId value='"+subMenu+"'>" );
	out.println( "<input type=hidden name=pageStr value='"+ctx.getPageId(subMenu)+"'>" );

	// Closes the header timing and opens the body timing, which is closed after the body.
	ctx.getPerfLog().end( "Page::Header::" + ctx.getPageURL(subMenu) );
	ctx.getPerfLog().begin( "Page::Body::" + ctx.getPageURL(subMenu) );

	// When access was refused, prints a warning and sets the context valid again, so the flag does
	// not carry over to the next page of the session.
	if (!ctx.isValid()) 
	{ 
		out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
      
		out.println("You do not have privilege to access this page.<br>");
      
		out.println(ctx.getGUIContext().getLook().endParagraph());
      
		ctx.setValid(true);
	}
	else
{

      // Exposes two localized messages to client scripts through the SMARTRENDERER object.
      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
      out.write("\n\n");
      out.write("\n\n");

      // Both action parameters default to "-1"; a bare visit with neither one starts a new
      // workflow.
      String doit = StringUtils.checkString(fuzaoRequest.getParameter("doit"), "-1");
      String doit2 = StringUtils.checkString(fuzaoRequest.getParameter("doit2"), "-1");
      if (doit.equals("-1") && doit2.equals("-1"))
      {
          doit = "new_wfl";
      }
      String wflName = null;
      int wflId = -1;
      String wflDesc = null;
      String sCurExitValNextStepIds = null;
      String sCurExitValNextStepNames = null;
      String sCurExitVals = null;
      String sCurSteps = null;
      int viewMode = 0;

      // Collects the server-side controls of the page; its name matches the HTML form wfl_edit
      // written below, which the controls' JS handles refer to.
      Form form = new Form(ctx, "wfl_edit");

      // Request values that echo the last round trip; each may be replaced below by the session
      // workflow or by WorkflowAction.
      wflName = StringUtils.checkString(fuzaoRequest.getParameter("wfl_name"),"");
      wflId = StringUtils.checkInt(fuzaoRequest.getParameter("wfl_id"),-1);
      wflDesc = StringUtils.checkString(fuzaoRequest.getParameter("wfl_desc"),"");
      // The four cur_* fields carry the next-step choices that the client packs as colon-separated
      // lists on submit.
      sCurExitValNextStepIds = StringUtils.checkString(fuzaoRequest.getParameter("cur_exit_val_next_step_ids"),"");
      sCurExitValNextStepNames = StringUtils.checkString(fuzaoRequest.getParameter("cur_exit_val_next_step_names"),"");
      sCurExitVals = StringUtils.checkString(fuzaoRequest.getParameter("cur_exit_vals"),"");
      sCurSteps = StringUtils.checkString(fuzaoRequest.getParameter("cur_steps"),"");
      String sWflContainerType = StringUtils.checkString(fuzaoRequest.getParameter("wfl_container_type"), "");
      // -1 means no group was posted; it is replaced below with the session workflow's group when
      // that is invalid.
      int objectGroupId = StringUtils.checkInt(fuzaoRequest.getParameter("object_group_id"),-1);

      IWorkflow session_workflow = null;

      // new_wfl puts a fresh workflow into the session, and edit_wfl or view_wfl load it by
      // wfl_id. For every other action the session keeps the workflow from an earlier request.
      if (doit.equals("new_wfl"))
      {
          // doing a brand new one
          session_workflow = ctx.getWorkflowMgr().newWorkflow();
          ctx.getSessionContext().saveIntoSession("workflow", session_workflow);
      }
      else if (doit.equals("edit_wfl") || doit.equals("view_wfl"))
      {
          // get the current workflow
          IWorkflow workflow = ctx.getWorkflowMgr().getWorkflowById(wflId);
          ctx.getSessionContext().saveIntoSession("workflow", workflow);
      }

      // read back the workflow kept in the session
      session_workflow = (IWorkflow) ctx.getSessionContext().getFromSession("workflow");

      String[][] default_entries = Workflow.getDefaultSteps();
      // Outside of a save, name and description prefer the session workflow's values and fall back
      // to the posted ones. The container type keeps the posted value and falls back to the
      // workflow's. On save, the posted values are kept because they are what the user typed.
      if (null != session_workflow && !"save_wfl".equals(doit))
      {
          wflName = StringUtils.checkString(session_workflow.getName(), wflName);
          wflDesc = StringUtils.checkString(session_workflow.getDesc(), wflDesc);
          sWflContainerType = StringUtils.checkString(sWflContainerType, session_workflow.getContainerType());
      }

      if (doit.equals("view_wfl") || doit2.equals("view_wfl"))
      {
          viewMode = 1;
      }

      // must be view ONLY if there are any colaboration entries already
      if (null != session_workflow && !doit.equals("new_wfl"))
      {
          if (session_workflow.hasCollaborationAreaEntries())
          {
              if (!"yes".equals(Configuration.getValue("workflow_with_entries_editable")))
              {
                  doit = "view_wfl";
                  viewMode = 1;
              }
          }
      }

      // must always be view only
      if (viewMode == 1)
      {
          doit = "view_wfl";
          doit2 = "view_wfl";
      }

      // Reads the request itself, so it acts on the same doit parameters, not on the view override
      // made above.
      WorkflowAction wflAction = new WorkflowAction(fuzaoRequest, ctx);
      String actionList = "";

      if (null != session_workflow)
      {
          // The action runs in one transaction: the message text it returns is shown, and the
          // unsaved-changes note is appended when the workflow still needs saving. Any exception
          // rolls everything back and prints the escaped message.
          ctx.getDBContext().useTransaction(true);
          try
          {
              actionList = wflAction.doAction();
              if (session_workflow.doesWorkflowNeedToBeSaved())
              {
                  actionList += ctx.getMessage(ResourceList.WORKFLOW_INFO_WORKFLOW_HAS_UNSAVED_CHANGES).toString();
              }
              ctx.getDBContext().commit(); 
          }
          catch (Exception e)
          {
              ctx.getDBContext().rollback(); 
              e.printStackTrace();
              out.println(UtilBean.showError(ctx, StringUtils.escapeForHTML(String.valueOf(e.getMessage()))));
          } 
          finally
          {
              // Runs after both commit and rollback, so statements the action opened are released
              // on every path.
              ctx.getDBContext().cleanUp(); 
          }
      }

      // again get the current workflow
      session_workflow = (IWorkflow) ctx.getSessionContext().getFromSession("workflow");

      // Fills in the workflow and object group ids from the session workflow when the posted ones
      // are not valid, as on the first view of a new workflow.
      if (!common.util.Checks.isWorkflowIdValid(wflId) && null != session_workflow) wflId = session_workflow.getId();
      if (!common.util.Checks.isObjectGroupIdValid(objectGroupId) && null != session_workflow) objectGroupId = session_workflow.getObjectGroupId();
      // Maps a step name to a map from exit value to a set of [name, id] pairs, one pair per next
      // step; the step rows below read it to fill each exit value's list.
      HashMap hmCurSteps = wflAction.getCurrentSteps(true);
      // Values posted back from the client win over the strings WorkflowAction builds; the action
      // strings are used only when a field is empty.
      String sCurSteps2 = StringUtils.checkString (sCurSteps, wflAction.getWflCurStepsString());
      String sCurExitVals2 = StringUtils.checkString (sCurExitVals, wflAction.getWflCurExitValsString());
      String sCurExitValNextStepIds2 = StringUtils.checkString (sCurExitValNextStepIds, wflAction.getWflCurExitValNextStepIdsString()); 
      String sCurExitValNextStepNames2 = StringUtils.checkString (sCurExitValNextStepNames, wflAction.getWflCurExitValNextStepNamesString());

      BackLink sBackLink = new BackLink(fuzaoRequest);
      // Without a doit2, the next post from this page is told to take its data from the session.
      if (doit2.equals("-1"))
      {
          doit2 = "get_from_session";
      }

      // The hidden fields are built in front of each other, so the final order is next-step names,
      // next-step ids, steps, exit values, doit2, wfl_id, wfl_name. They go into the new back
      // link, so returning from a step page posts this state back.
      String hiddenString = "<input type=hidden name=doit2 value='" + StringUtils.escapeForHTML(doit2) + "'>" +
                            "<input type=hidden name=wfl_id value='" + wflId + "'>" +
                            "<input type=hidden name=wfl_name value='" + StringUtils.escapeForHTML(wflName) + "'>";

      hiddenString = "<input type=hidden name=cur_exit_vals value='" + StringUtils.escapeForHTML(sCurExitVals2) + "'>" + hiddenString;
      hiddenString = "<input type=hidden name=cur_steps value='" + StringUtils.escapeForHTML(sCurSteps2) + "'>" + hiddenString;
      hiddenString = "<input type=hidden name=cur_exit_val_next_step_ids value='" + StringUtils.escapeForHTML(sCurExitValNextStepIds2) + "'>" + hiddenString;
      hiddenString = "<input type=hidden name=cur_exit_val_next_step_names value='" + StringUtils.escapeForHTML(sCurExitValNextStepNames2) + "'>" + hiddenString;

      // Adds this page to the back-link chain under the workflow details title, with the hidden
      // state attached; the step and group pages get this link.
      BackLink newBackLink = sBackLink.addNewLink(common.menu.Tools.getURL(ctx, subMenu),
                           ctx.getMessage(ResourceList.WORKFLOW_INFO_WORKFLOW_DETAILS_SETUP).toString(),
                           hiddenString);

      // New and import actions are always shown editable, whatever earlier steps decided.
      if (doit.equals("new_wfl") || doit.equals("import_wfl"))
      {
          viewMode = 0;
      }

      // set the string to pass to the worklow_manager to know where to go back to
      if (doit.equals("add_wfl_step"))
      {
          ctx.getGUIContext().setJSPForwardParam("doit", doit);
          ctx.getGUIContext().setJSPForwardParam("doit2", doit);
          ctx.getGUIContext().setJSPForwardParam("wflName", wflName);
          ctx.getGUIContext().setJSPForwardParam("wflId", wflId + "");
          ctx.getGUIContext().setJSPForwardParam("sBackLink", newBackLink.getCurrent());
          ctx.getGUIContext().setJSPForwardURL(common.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_WORKFLOW_STEP_SETUP));
      }
      else
      {
          // Shows the action's result message with a link to the workflow console.
          if (null != actionList && !actionList.equals(""))
          {
              out.println(UtilBean.showResultWithLink(ctx,
                                                      actionList,
                                                      ResourceList.PAGE_OBJ_WORKFLOW_CONSOLE,
                                                      ResourceList.WORKFLOW_INFO_DETAILS_OF_ALL_WORKFLOWS1));
          }

          // For an existing workflow the page stays editable only when the user has Workflow__edit
          // on the workflow's object group; without it, viewMode becomes 1.
          if (!doit.equals("new_wfl") && null != session_workflow)
          {
              int groupId = session_workflow.getObjectGroupId();
              viewMode = (viewMode == 0 && ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Workflow__edit, groupId)) ? 0 : 1;
          }

          // get the entries
          Map steps = new HashMap();
          // Steps keyed by name; without a session workflow the map stays empty.
          if (null != session_workflow) steps = session_workflow.getSteps();

          String arrowImage = ctx.getImage(ResourceList.NEWLOOK_IMAGE_PROF_SEPARATOR_ARROW, "ADD_EXIT_VAL_NEXT_STEP_BUTTON").toString();

          ButtonList bl = new ButtonList();

          // Sent as doit2 by the wfl_step_edit form, so the step setup page knows a step is being
          // added.
          String sDoit = "add_wfl_step";

	  // The view title overrides the new title, which overrides the edit title.
	  String title = ctx.getMessage(ResourceList.WORKFLOW_INFO_EDIT_WORKFLOW_DETAILS).toString();

	  if (doit.equals("new_wfl"))
	     title = ctx.getMessage(ResourceList.WORKFLOW_INFO_NEW_WORKFLOW).toString();

	  if (viewMode == 1)
	     title = ctx.getMessage(ResourceList.WORKFLOW_INFO_VIEW_WORKFLOW_DETAILS).toString();

          // Two-column table for the workflow's own fields; the message is shown when no row is
          // added.
          TableBean tb = new TableBean(fuzaoRequest, ctx, subMenu,
                                       title,
                                       2, null, null, "style='table-layout:fixed' width=570");
	  tb.setMsgIfEmpty(ctx.getMessage(ResourceList.WORKFLOW_INFO_NO_WORKFLOW_WITH_GIVEN_INFO).toString());

          // Stay empty unless an import source is found, and the import controls are shown only
          // when names exist.
          String[] import_wfl_ids = new String[0];
          String[] import_wfl_names = new String[0];

          // One flag per step column: checkbox, name, type, exit values. The checkbox and exit
          // value columns are not sortable.
          boolean[] sortable = new boolean[] {false, true, true, false}; // exit values not sortable
          getSpaces(6);
	  int nWidth = 47;
          String newExpression = "<table style='table-layout:fixed' width=500>" +
			"<tr align=left><td align=left style='width=40%'>" + ctx.getMessage(ResourceList.WORKFLOW_INFO_EXIT_VALS).toString() +"</td>" +
			"<td align=left>" + arrowImage + "</td>" +
			"<td align=left style='width=55%' colspan=3 nowrap>" + ctx.getMessage(ResourceList.WORKFLOW_INFO_NEXT_STEPS).toString() + "</td></tr>" +
			"</table>";
          // Put in the checkbox column for steps that cannot be deleted.
          String VHLINE = "-";
          String[] sldx2 = null;

          // if this work flow has not been finalised yet, we give access to modify
          if (viewMode == 0)
          {
              // Edit mode has a checkbox column with a master box that toggles all, through
              // checkAll in the client script.
              sldx2 = new String[] {
                                      "<input type=checkbox name=cb_wfl_step_master onclick='checkAll()'>",
                                      ctx.getMessage(ResourceList.GENERAL_INFO_NAME).toString(),
                                      ctx.getMessage(ResourceList.GENERAL_INFO_TYPE).toString(),
                                      newExpression};
          }
          else
          {
              // View mode drops the checkbox column, so the header, the sort flags and the data2
              // length all have three entries.
              sldx2 = new String[] {
                                      ctx.getMessage(ResourceList.GENERAL_INFO_NAME).toString(),
                                      ctx.getMessage(ResourceList.GENERAL_INFO_TYPE).toString(),
                                      newExpression };
              sortable = new boolean[] {true, true, false};
          }

          TableBean tb2 = new TableBean(fuzaoRequest, ctx, subMenu,
                                        ctx.getMessage(ResourceList.WORKFLOW_INFO_WORKFLOW_STEPS).toString(),
                                        3, sldx2, null, "");
          tb2.setSortColumns(sortable);
          // The default sort is by name, which is column 1 when the checkbox column exists and
          // column 0 when it does not.
          if (viewMode == 0)
          {
              tb2.setDefaultSortColumn(1);
          }
          else
          {
              tb2.setDefaultSortColumn(0);
          }

          // data holds a label and value for the detail table; data2 is sized from the header, so
          // each step row has exactly as many cells as there are columns.
          String[] data = new String[2];
          String[] data2 = new String[sldx2.length];

          // The form body is drawn only when there is a workflow to show or a new one is being
          // started.
          if (null != session_workflow || doit.equals("new_wfl"))
          {
              // Name input of width 40; its JS handle is used by setup_wfl_name to check for
              // excluded characters.
              TextInputCtrl wflNameCtrl = new TextInputCtrl(ctx, "wfl_name", wflName, 40);
              form.addCtrl(wflNameCtrl);
              String jsHandle_wflname = wflNameCtrl.getJSHandle();

              data[0] = ctx.getMessage(ResourceList.GENERAL_INFO_NAME).toString();

              // In view mode, values are written as escaped text instead of inputs.
              if (viewMode == 1)
              {
                  data[1] = StringUtils.escapeForHTML(wflName);
              }
              else
              {
                  data[1] = wflNameCtrl.toString();
              }

              String[] sTableCellExtraStyles = { "style='width=20%'", "style='width=80%' nowrap" };
              tb.addRow(data, sTableCellExtraStyles);

              data[0] = ctx.getMessage(ResourceList.GENERAL_INFO_DESCRIPTION).toString();

              if (viewMode == 1)
              {
                  data[1] = StringUtils.escapeForHTML(wflDesc);
              }
              else
              {
                  data[1] = "<textarea class=\"form\" name=wfl_desc rows=5 cols=85 maxlength=256>" + StringUtils.escapeForHTML(wflDesc) + "</textarea>";
              }

              tb.addRow(data);

	      // now show the group Id
	      int accGroupId = StringUtils.checkInt(objectGroupId+"",((ISecurityAccessHandler) ctx.getSecurityContext()).getDefaultObjectGroupId());
	      GenSecObgObjectGroup objWfl = null;
	      // A failed group lookup is swallowed, and the group name then stays empty.
	      try
	      {
		 objWfl = GenSecObgObjectGroupTable.getById(ctx, accGroupId);
	      }
	      catch (Exception e) { }

	      String accGroupName = "";
	      if (null!=objWfl)
		accGroupName = objWfl.getName();

              data[0] = ctx.getMessage(ResourceList.WORKFLOW_INFO_ACCESS_CONTROL_GROUP).toString();
	      // Changing the group needs both edit mode and the right to modify roles access; everyone
	      // else sees only the group name.
	      boolean canModifyRolesAccess = ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Security__modify_roles_access);

              if (viewMode == 0 && canModifyRolesAccess)
              {
		String newAcgLinkString = "";
		String editAcgLinkString = "";
		// gets all the object groups with workflow edit access
		SelectIdCtrl obgCtrl = SecurityCtrls.newDropDownObgs(ctx, "object_group_id", accGroupId, ObjectActionInfo.Workflow__edit );
		obgCtrl.setWidth("200 px ");
		form.addCtrl(obgCtrl);
		// Links for new and edit group appear only when there are groups to choose from; the edit
		// link reads the selected id from the dropdown at click time through the Exp expression.
		if (!obgCtrl.isEmpty())
		{
		   NewObjectGroupWA newAcgWA = new NewObjectGroupWA( ctx );
		   newAcgLinkString = newAcgWA.getSubmit(true);

		   EditObjectGroupWA editAcgWA = new EditObjectGroupWA ( ctx, -1);
		   editAcgWA.setObgId( new Exp( obgCtrl.getJSHandle()+ ".value"));
		   editAcgLinkString = editAcgWA.getSubmit(true);
		}

		// With no groups, an empty hidden object_group_id input is written next to the dropdown.
		if (obgCtrl.isEmpty())
		   data[1] = "<input type=hidden name=\"object_group_id\">"+obgCtrl.toString();
		else
		  data[1] = "<table><tr><td>"+obgCtrl.toString()+ "</td><td>"+newAcgLinkString+"</td><td>" + editAcgLinkString+"</td></tr></table>";
              }
              else
              {
                  data[1] = "<input type=hidden name=\"object_group_id\">" + accGroupName;
              }

              tb.addRow(data, sTableCellExtraStyles);

              // the container type is read only once collaboration areas use this workflow
              SelectInputCtrl wfl_container_type_ctrl = UtilBean.dropDownCtrl(ctx,
                                                                              "wfl_container_type",
                                                                              ContainerTypeEnum.getDbNames(),
                                                                              ContainerTypeEnum.getStrValues(ctx),
                                                                              "", "", false);
              form.addCtrl(wfl_container_type_ctrl);
              wfl_container_type_ctrl.setForm(form);
	      wfl_container_type_ctrl.setSorted(true);
              wfl_container_type_ctrl.init(new String[] {sWflContainerType});
              wfl_container_type_ctrl.setWidth("200 px ");

              String jsHandle_container_type = wfl_container_type_ctrl.getJSHandle();

              data[0] = ctx.getMessage(ResourceList.WORKFLOW_INFO_CONTAINER_TYPE).toString();

	      // The type is editable only in edit mode and while no collaboration area uses the
	      // workflow; otherwise the localized name is shown, and a hidden field still posts the
	      // value.
	      if (viewMode == 0 && (session_workflow == null || !session_workflow.hasCollaborationAreas()))
              {
                  data[1] = wfl_container_type_ctrl.toString();
              }
              else
              {
                  data[1] = ((common.enum_.Enum)ContainerTypeEnum.getEnumFromDbName(sWflContainerType)).toString(ctx) +
		            "<input type='hidden' name='wfl_container_type' value='" + StringUtils.escapeForHTML(sWflContainerType) + "'>";
              }

              tb.addRow(data, sTableCellExtraStyles);

              // Lists the step types other than NESTED_WORKFLOW. The arrays are one shorter than
              // the full list, so exactly one type must map to NESTED_WORKFLOW; with none, the
              // last store would run past the end.
              String[] strList = WorkflowStepTypeEnum.getStrValues();
              String[] dbList = new String[strList.length-1];
              String[] strList2 = new String[strList.length-1];
              int counter = 0;
              for (int i=0; i<strList.length; i++)
              {
                  if (!"NESTED_WORKFLOW".equals(WorkflowStepTypeEnum.getEnumFromStrValue(strList[i]).db))
                  {
                      strList2[counter] = strList[i];
                      dbList[counter++] = WorkflowStepTypeEnum.getEnumFromStrValue(strList[i]).db;
                  }
              }

              // Default exit values by step type; below, each step that has exit values also puts
              // them in under its own name.
              HashMap stepDefaultExitVals = (HashMap)AbstractStep.getStepDefaultExitValues();
              // HTML for each step type's image, keyed by type DB name; it fills the type column.
              HashMap exitVal_map = (HashMap)AbstractStep.getStepImageStrings(ctx);

              String[] sCSS = { "colspan=2" };

              int index=0;
              // Each row of default_entries is a [name, type DB name] pair. Any default step
              // missing from the workflow is added with empty details, so every workflow shows the
              // default steps.
              for (int i=0; i<default_entries.length; i++)
              {
                  String key2 = default_entries[i][0];
                  WorkflowStepTypeEnum wfl_entry_type = WorkflowStepTypeEnum.getEnumFromDbName(default_entries[i][1]);
                  if (!steps.containsKey(key2))
                  {
                      session_workflow.addStep
                                  (key2, key2, wfl_entry_type, null, null, null, null, null, null, (String) null, false, false,false); 
                  }
              }

              // One [name, type, id] row per step; index counts the rows filled so far.
              String[][] steps_list = new String[steps.size()][3];
              Iterator steps_iter = steps.entrySet().iterator();

              while (steps_iter.hasNext())
              {
                  Map.Entry me = (Map.Entry) steps_iter.next();
                  String key2 = (String)me.getKey();
                  IWorkflowStep wfl_step = (IWorkflowStep)me.getValue();
                  // Null steps are skipped, and steps without exit values add no map entry.
                  if (null == wfl_step) continue;
                  steps_list[index][0] = wfl_step.getName();
                  steps_list[index][1] = wfl_step.getStepType().db;
                  steps_list[index++][2] = wfl_step.getId() + ""; 

                  // save the exit value
                  if (null == wfl_step.getExitValues()) continue;
                  String[] sValues = (String[])wfl_step.getExitValues().toArray(new String[0]);
                  // Puts the step's own exit values in under its name, which the step rows below
                  // look up first for steps that are not default steps.
                  stepDefaultExitVals.put(wfl_step.getName(), (String[])wfl_step.getExitValues().toArray(new String[0]));
              }

              String[] sEmptyArray = new String[0];

              // Calls that every submit path runs before posting; it starts with the container
              // type copy, and one call per editable exit value is added below.
              StringBuffer jsFuncCalls = new StringBuffer("");
              jsFuncCalls.append("    setup_wfl_container_type(f);\n");

              StringBuffer jsCode = new StringBuffer("");
              jsCode.append("<script language=\"JavaScript\">\n");

              // Returns a message when the name contains any of the workflow name's excluded
              // characters, otherwise an empty string, so the results of several checks can be
              // concatenated.
              jsCode.append("function setup_wfl_name(f) {\n");
              jsCode.append("    var s = '' + checkInvalidString(" + jsHandle_wflname + ",\"" + ctx.getMessage(ResourceList.WORKFLOW_INFO_WORKFLOW_NAME).toString()+"\", '" + Workflow.EXCLUDE_CHARS_FOR_WORKFLOW_NAME_IN_JS + "', '" + Workflow.EXCLUDE_CHARS_FOR_WORKFLOW_NAME_IN_JS + "');");
              jsCode.append("    if (s != '') { return s; }\n");
              jsCode.append("    return '';\n");
              jsCode.append("}\n\n");

              // Checks the object group field the same way and returns a message or an empty
              // string.
              jsCode.append("function setup_wfl_acg(f) {\n");
              jsCode.append("    var s = '' + checkInvalidString(document.wfl_edit.object_group_id, \"" + ctx.getMessage(ResourceList.WORKFLOW_INFO_WORKFLOW).toString()+" "+ctx.getMessage(ResourceList.WORKFLOW_INFO_ACCESS_CONTROL_GROUP).toString()+"\");");
              jsCode.append("    if (s != '') { return s; }\n");
              jsCode.append("    return '';\n");
              jsCode.append("}\n\n");

              // Copies the dropdown's current value into the form field named wfl_container_type.
              jsCode.append("function setup_wfl_container_type(f) {\n");
              jsCode.append("    var container_type = " + jsHandle_container_type + ";\n");
              jsCode.append("    f.wfl_container_type.value = container_type.value;\n");
              jsCode.append("    return true;\n");
              jsCode.append("}\n");

              for (int i2=0; i2<steps_list.length; i2++) {
                  int index2=0;
                  String wfl_step_name = steps_list[i2][0];
                  String wfl_step_id = steps_list[i2][2];
                  String wfl_step_id2 = wfl_step_id;
                  String wfl_step_type = steps_list[i2][1];
                  String wflStepTypeDB = wfl_step_type;
                  boolean is_default_step = false;
                  boolean is_fixit_step = false;

                  // FIXIT steps get no row in the step table.
                  if (!wfl_step_type.equals(WorkflowStepTypeEnum.FIXIT_ENUM.db))
                  {
                      // A step whose type matches one of the first four default types gets no
                      // checkbox. It is also a default step with no next-step editing, unless its
                      // type is INITIAL or NESTED_WORKFLOW. Any other step is looked up by its own
                      // name. default_entries must have at least four rows.
                      if (wfl_step_type.equals(default_entries[0][1])
                      || wfl_step_type.equals(default_entries[1][1])
                      || wfl_step_type.equals(default_entries[2][1])
                      || wfl_step_type.equals(default_entries[3][1]))
                      {
                          if (!wfl_step_type.equals(WorkflowStepTypeEnum.INITIAL_ENUM.db)
                          && !wfl_step_type.equals(WorkflowStepTypeEnum.NESTED_WORKFLOW_ENUM.db))
                          {
                              is_default_step = true;
                          }
                          is_fixit_step = true;
                      }
                      else
                      {
                          wflStepTypeDB = wfl_step_name;
                      }

                      // Exit values are looked up by step name for custom steps and by type for
                      // the others; when that gives none, the type's defaults are used.
                      String[] sValues = (String[])stepDefaultExitVals.get(wflStepTypeDB);

                      if (null == sValues || sValues.length == 0)
                          sValues = (String[])stepDefaultExitVals.get(wfl_step_type);

                      String sChecked = "";
                      data2[index2] = "";

                      String sCheckBox = VHLINE;
                      // In edit mode the first cell is a delete checkbox whose value is the step
                      // name; steps that cannot be deleted get the "-" placeholder.
                      if (viewMode == 0)
                      {
                          if (!is_fixit_step)
                          {
                              sCheckBox = "<input type=checkbox name=cb_wfl_step value='" + StringUtils.escapeForHTML(wfl_step_name) + "' " + sChecked + ">";
                              data2[index2++] += sCheckBox;
                          }
                          else
                          {
                              data2[index2++] += sCheckBox;
                          }
                      }

                      // The step name is a link that posts to the step view page in view mode and
                      // to the step edit page in edit mode.
                      if (viewMode == 1)
                      {
                          ViewWorkflowStepWA viewStepWA = new ViewWorkflowStepWA( ctx, wflId, wflName, wfl_step_id, wfl_step_name );
                          data2[index2++] = viewStepWA.getSubmit(StringUtils.escapeForHTML(wfl_step_name));
                      }
                      else
                      {
                          EditWorkflowStepWA editStepWA = new EditWorkflowStepWA( ctx, wflId, wflName, wfl_step_id, wfl_step_name );
                          data2[index2++] = editStepWA.getSubmit(StringUtils.escapeForHTML(wfl_step_name));
                      }
                      // Image HTML for the step type; it is null when the type has no image entry.
                      data2[index2++] = (String) exitVal_map.get(wfl_step_type);

                      if (null != sValues)
                      {
                          // Each exit value becomes one row of a nested table, laid out like the
                          // header made by newExpression.
                          data2[index2] = "<table style='table-layout:fixed' width=500><tr align=left>";

                          for (int i3=0; i3<sValues.length; i3++)
                          {
                              String nextStepListStr = "";
                              String exit_val = sValues[i3];
                              // A null exit value leaves an empty row and creates no control.
                              if (null == exit_val)
                              {
                                  data2[index2] += "<tr><td></td></tr>";
                                  continue;
                              }

                              // The exit value's index plus the step id make control and function
                              // names unique. For example, exit value 1 of step 42 gives
                              // wfl_exit_val_next_steps_1_42 and add_next_step_1_42.
                              String suffix = (i3) + "";
                              // The list starts with two empty entries, which are replaced when
                              // this exit value already has next steps.
                              String[] optionValues = new String[2];
                              String[] optionNames = new String[2];
                              SelectInputCtrl nextStepsList = UtilBean.dropDownCtrl(ctx,
                                                                                    "wfl_exit_val_next_steps_" + suffix + "_" + wfl_step_id2,
                                                                                    optionValues, optionNames, "", "", false);
                              form.addCtrl(nextStepsList);

                              // Fills the list with the current next steps of this step and exit
                              // value, taken from hmCurSteps as [name, id] pairs. In view mode it
                              // also builds the names as text separated by <br>.
                              if (hmCurSteps.containsKey(wfl_step_name))
                              {
                                  HashMap hmSteps2 = (HashMap) hmCurSteps.get(wfl_step_name);
                                  if (hmSteps2.containsKey(exit_val))
                                  {

                                      HashSet keySet = (HashSet)hmSteps2.get(exit_val);
                                      String[][] sKeys = (String[][]) keySet.toArray(new String[0][0]);
                                      String[] names = new String[sKeys.length];
                                      String[] ids = new String[sKeys.length];
                                      for (int x=0; x<sKeys.length; x++)
                                      {
                                          names[x] = sKeys[x][0];
                                          ids[x] = sKeys[x][1];
                                          if (viewMode == 1)
                                          {
                                              String continuing_line = "";
                                              if (x != sKeys.length-1)
                                              {
                                                  continuing_line = "<br>";
                                              }
                                              nextStepListStr += StringUtils.escapeForHTML(sKeys[x][0]) + continuing_line;
                                          }
                                      }

                                      if (names.length > 0)
                                      {
                                          nextStepsList.setOptions(names, ids);
                                      }
                                  }
                              }
                              // A list control two rows high and 180 px wide.
                              nextStepsList.setSize(2);
                              nextStepsList.setStyle(2);
                              nextStepsList.setWidth("180 px ");
                              String jsHandle = nextStepsList.getJSHandle();

                              // The client functions exist only for editable steps that are not
                              // default steps; any other step has no buttons that call them.
                              if (!is_default_step && viewMode == 0)
                              {
                                  jsCode.append("var win_appr_" + suffix + "_" + wfl_step_id2 + " = null;\n" +
                                                "\n");

                                  // opens the popup to pick the next steps
                                  jsCode.append("function add_next_step_" + suffix + "_" + wfl_step_id2 + "() {\n");
                                  // Collects the current option values as "*id1*id2" and opens the
                                  // next-steps popup, passing the suffix, workflow, URL-encoded
                                  // step name and exit value, and those ids.
                                  jsCode.append("    var cur_next_steps = " + jsHandle + ".options;\n");
                                  jsCode.append("    var ids = '';\n");
                                  jsCode.append("    for (var i = 0; i < cur_next_steps.length; i++) {\n");
                                  jsCode.append("    var cur_next_step = cur_next_steps[i];\n");
                                  jsCode.append("    ids = ids + \"*\" + cur_next_step.value;\n");
                                  jsCode.append("    }\n");
                                  jsCode.append("    win_appr_" + suffix + "_" + wfl_step_id2 + " = openTrigoPopupWin('" +
						common.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADD_NEXT_STEPS_FOR_WFL_EXIT_VALUES) +
						"?suffix=" + suffix + "_" + wfl_step_id2 + "&wfl_id="+wflId+"&wfl_name="+StringUtils.escapeForJS(wflName)+"&step_name="+URLEncoder.encode(wfl_step_name, Const.CHARSET_VALUE)+"&exit_val="+URLEncoder.encode(exit_val, Const.CHARSET_VALUE)+"&ids=' + ids + '&dummy=dummy');\n");
                                  jsCode.append("    }\n");
                                  jsCode.append("    \n");

                                  // removes the selected next steps
                                  jsCode.append("function del_next_step_" + suffix + "_" + wfl_step_id2 + "() {\n");
                             	  jsCode.append("    var cur_next_steps = " + jsHandle + ".options;\n");
                                  jsCode.append("    for (var i = 0; i < cur_next_steps.length; i++) {\n");
                                  jsCode.append("        var cur_next_step = cur_next_steps[i];\n");
                                  jsCode.append("        if (cur_next_step.selected) {\n");
                                  jsCode.append("        " + jsHandle + ".options[i] = null;\n");
                                  jsCode.append("        i--;\n");
                                  jsCode.append("        }\n");
                                  jsCode.append("    }\n");
                                  jsCode.append("}\n");
                                  jsCode.append("    \n");

                                  // closes the next steps popup
                                  jsCode.append( "function closeNextStepsWin_" + suffix + "_" + wfl_step_id2 + "()\n" +
                                                 "{\n" +
                                                 "    if (win_appr_" + suffix + "_" + wfl_step_id2 + " != null && !win_appr_" + suffix + "_" + wfl_step_id2 + ".closed)\n" +
                                                 "        win_appr_" + suffix + "_" + wfl_step_id2 + ".close();\n" +
                                                 "}\n" +
                                                 "\n");

                                  // render popup results
                                  jsCode.append("function postNextStepsRes_" + suffix + "_" + wfl_step_id2 + "(ids, names) {\n");
                                  jsCode.append("    var stpIdOptions = ids.split('*');\n");
                                  jsCode.append("    var stpNameOptions = names.split('*');\n");
                                  jsCode.append("    SelectInputCtrl_clearAllOptions(" + jsHandle + ");\n");
                                  jsCode.append("    var cur_length = " + jsHandle + ".options.length;\n");
                                  jsCode.append("    for (var i = cur_length - 1; i >= 0; i--) {\n");
                                  jsCode.append("        " + jsHandle + ".options[i] = null;\n");
                                  jsCode.append("    }\n");
                                  jsCode.append("    for (var i = 0; i < stpIdOptions.length; i++)\n" +
                                                "    {\n" +
                                                 "    var id = stpIdOptions[i];\n" +
                                                "    var name = stpNameOptions[i];\n");
                                  jsCode.append("    "+jsHandle+".options[i] = new Option(name, id, false, false);\n");
                                  jsCode.append("    }\n");
                                  jsCode.append("    closeNextStepsWin_" + suffix + "_" + wfl_step_id2 + "();\n"); // close the pop-up
                                  jsCode.append("    }\n");
                                  jsCode.append("\n");

                                  // Appends ":" plus this exit value, step name, ids and names to
                                  // the four cur_* fields. For step Review with APPROVE going to A
                                  // (id 5) and REJECT going to B (id 6), the fields become
                                  // ":APPROVE:REJECT", ":Review:Review", ":*5:*6" and ":*A:*B".
                                  // The four lists line up by position.
                                  jsCode.append("function setup_wfl_step_exit_value_next_steps" + suffix + "_" + wfl_step_id2 + "(f) {\n");
                                  jsCode.append("    var cur_exit_value_next_steps = " + jsHandle + ".options;\n");
                                  jsCode.append("    var ids = '';\n");
                                  jsCode.append("    var names = '';\n");
                                  jsCode.append("    for (var i = 0; i < cur_exit_value_next_steps.length; i++) {\n");
                                  jsCode.append("        var cur_exit_value_next_step = cur_exit_value_next_steps[i];\n");
                                  jsCode.append("        names = names + \"*\" + cur_exit_value_next_step.text;\n");
                                  jsCode.append("        ids = ids + \"*\" + cur_exit_value_next_step.value;\n");
                                  jsCode.append("    }\n");
                                  jsCode.append("    f.cur_exit_vals.value += \":\" + '" + StringUtils.escapeForJS(exit_val) + "';\n");
                                  jsCode.append("    f.cur_steps.value += \":\" + '" + StringUtils.escapeForJS(wfl_step_name) + "';\n");
                                  jsCode.append("    f.cur_exit_val_next_step_ids.value += \":\" + ids;\n");
                                  jsCode.append("    f.cur_exit_val_next_step_names.value += \":\" + names;\n");
                                  jsCode.append("}\n");
                                  // Registers the call, so every submit path packs this exit
                                  // value.
                                  jsFuncCalls.append("    setup_wfl_step_exit_value_next_steps" + suffix + "_" + wfl_step_id2 + "(f);\n");
                              }

                              String nextStepsHtml = nextStepsList.toString();
                              // Add and delete buttons that call this exit value's functions and
                              // return false, so the form is not posted.
                              String add_button = UtilBean.getSubmitButtonJS(ctx,
                                                                       ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON, "ADD_EXIT_VAL_NEXT_STEP_BUTTON"),
                                                                       ctx.getMessage(ResourceList.WORKFLOW_INFO_ADD_NEXT_STEP).toString(),
                                                                       "onclick='add_next_step_" + suffix + "_" + wfl_step_id2 + "(); return false'",
                                                                       true, null);

                              String del_button = UtilBean.getSubmitButtonJS(ctx,
                                                                             ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON, "DEL_EXIT_VAL_NEXT_STEP_BUTTON"),
                                                                             ctx.getMessage(ResourceList.WORKFLOW_INFO_DELETE_NEXT_STEP).toString(),
                                                                             "onclick='del_next_step_" + suffix + "_" + wfl_step_id2 + "(); return false'",
                                                                             false, null);
                              // Escaped exit value label in the first column of its row.
                              data2[index2] += "<td align=left style='width=40%'>" + StringUtils.escapeForHTML(exit_val) + "</td>";

                              // Editable steps that are not default steps get the list and the two
                              // buttons. Others get read-only text, and default steps always read
                              // "none".
                              if (viewMode == 0 && !is_default_step)
                              {
                                  data2[index2] += "<td align=left>" + arrowImage + "</td><td align=left style='width=39%'>" + nextStepsHtml + "</td><td align=left style='width=8%'>" + add_button + "</td><td align=left style='width=8%'>" + del_button + "</td></tr>";
                              }
                              else
                              {
                                  if (is_default_step)
                                  {
                                      getSpaces(6);
                                      nextStepListStr = ctx.getMessage(ResourceList.WORKFLOW_INFO_NONE).toString();
                                  }
				  data2[index2] += "<td align=left>" + arrowImage + "</td><td align=left style='width=55%' colspan=2>" + nextStepListStr + "</td></tr>";
                              }
                          }
                          data2[index2] += "</table>";
                      }
                      else
                      {
                          data2[index2] = "";
                      }
                      // The row is added once all exit values of the step are written.
                      tb2.addRow(data2);
                  }
              }

              jsCode.append("</script>\n");
              // The script is printed before the form, so the handlers the form's buttons call are
              // already defined.
              out.println(jsCode);

              // Check to see if there is another workflow that we can import
              GenWflWfdWorkflowDef[] workflows = GenWflWfdWorkflowDefTable.getByType(ctx, ctx.getCompanyId(), sWflContainerType);
              int importCount = 0;
              if (workflows.length != 0 && common.util.Checks.isWorkflowIdValid(wflId) && !session_workflow.isNewWfl())
              {
                  // Keyed by name, so of two workflows with the same name only the later id is
                  // kept. The names and ids arrays come from keySet and values of the same
                  // unchanged HashMap, which iterate in the same order, so they stay paired.
                  HashMap import_wfl_map = new HashMap(workflows.length);
                  for (int i=0; i<workflows.length; i++)
                  {
                      GenWflWfdWorkflowDef wfldb = workflows[i];
                      int id = wfldb.getId();
                      String name = wfldb.getName();
                      if (id != wflId)
                      {
                          import_wfl_map.put(name, String.valueOf(id));
                      }
                  }
                  import_wfl_names = (String[]) import_wfl_map.keySet().toArray(new String[0]);
                  import_wfl_ids = (String[]) import_wfl_map.values().toArray(new String[0]);
              }

              


      // add_step validates the name and group, packs the next-step lists, and posts wfl_edit with
      // doit add_wfl_step; the server then forwards to the step setup page.
      out.write("\n            <script language='JavaScript'>\n\n            function add_step()\n            {\n                var f = document.wfl_edit;\n                f.doit.value = 'add_wfl_step';\n                f.doit2.value = 'get_from_session';\n\n                var name_result = setup_wfl_name(f);\n                var acg_result = setup_wfl_acg(f);\n                var s = '';\n                s += name_result + acg_result;\n                if (s != '')\n                {\n                    showFormError(s);\n                    return;\n                }\n                ");
      out.print( jsFuncCalls );
      // delete_step sends delete_steps when more than one box is checked and delete_step for one,
      // in each case after a confirm; with none checked it shows an error and does not post.
      out.write("\n\n                    f.submit();\n            }\n\n        function delete_step()\n        {\n            var f = document.wfl_edit;\n            f.doit.value = 'delete_step';\n            f.doit2.value = 'get_from_session';\n\n            var cb_ct = clicked_chkboxes();\n            if (cb_ct > 1)\n            {\n                if (confirm(\"");
      out.print( ctx.getMessage(ResourceList.WORKFLOW_JAVASCRIPT_CONFIRM_DELETE_SELECTED_STEP).toString() );
      out.write("\"))\n                    f.doit.value=\"delete_steps\";\n                else\n                    return;\n            }\n            else if (cb_ct == 1)\n            {\n                if (confirm(\"");
      out.print( ctx.getMessage(ResourceList.WORKFLOW_JAVASCRIPT_CONFIRM_DELETE_SELECTED_STEP).toString() );
      out.write("\"))\n                    f.doit.value=\"delete_step\";\n                else\n                    return;\n            }\n            else if (cb_ct == 0)\n            {\n                showError(\"");
      out.print( ctx.getMessage(ResourceList.WORKFLOW_ERROR_MUST_SELECT_STEP).toString() );
      out.write("\");\n                return;\n            };\n\n            var name_result = setup_wfl_name(f);\n            var acg_result = setup_wfl_acg(f);\n            var s = '';\n            s += name_result + acg_result;\n            if (s != '')\n            {\n                showFormError(s);\n                return;\n            }\n            ");
      out.print( jsFuncCalls );
      // With a single step, cb_wfl_step is one element and not an array, so its checked state is
      // tested before looping over the array form.
      out.write("\n\n                f.submit();\n        }\n\n        function clicked_chkboxes()\n        {\n            var f = document.wfl_edit;\n            var cb = f.cb_wfl_step;\n            var cb_ct = 0;\n            if (cb == null) return cb_ct;\n            if ((cb != null) && (cb.checked))\n            {\n                return ++cb_ct;\n            }\n            for (var ii = 0; ii < cb.length; ii++)\n            {\n                if (cb[ii].checked)\n                    cb_ct++;\n            }\n            return cb_ct;\n        }\n\n        function clicked_chkbox()\n        {\n            var f = document.wfl_edit;\n            var cb = f.cb_wfl_step;\n            var cb_ct = 0;\n            if ((cb != null) && (cb.checked))\n            {\n                return cb.value;\n            }\n            for (var ii = 0; ii < cb.length; ii++)\n            {\n                if (cb[ii].checked)\n                {\n                    return cb[ii].value;\n                }\n            }\n            return \"\";\n        }\n\n        function view_wfl_gui(wfl_id)\n        {\n            window.open('");
      out.print( common.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_WORKFLOW_VIEW_GUI) );
      out.write("?doit=view_wfl&wfl_id=' + wfl_id,\n                        'guiviewer',\n                        'scrollbars=no resizable=yes menubar=no toolbars=no directories=no height=750 width=980');\n        }\n\n        function edit_wfl_gui(wfl_id)\n        {\n            window.open('");
      out.print( common.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_WORKFLOW_EDIT_GUI) );
      // Separate form that posts to the step setup page with the workflow id, name and new back
      // link.
      out.write("?doit=edit_wfl',\n                        'guieditor',\n                        'scrollbars=no resizable=yes menubar=no toolbars=no directories=no height=750 width=980');\n        }\n\n        </script>\n\n            <form name=wfl_step_edit method=post action=\"");
      out.print( common.menu.Tools.getURL(ctx,
                                          ResourceList.PAGE_OBJ_WORKFLOW_STEP_SETUP) );
      out.write("\" onsubmit='return true'>\n            <input type=hidden name=doit value='add_wfl_step'>\n            <input type=hidden name=doit2 value='");
      out.print( sDoit );
      out.write("'>\n            <input type=hidden name=wfl_name value='");
      out.print( StringUtils.escapeForHTML(wflName) );
      out.write("'>\n            <input type=hidden name=wfl_id value='");
      out.print( wflId );
      out.write("'>\n            ");
      out.print( newBackLink.getIntoForm() );
      // submit_wfl validates and packs like add_step, sets doit to save_wfl, and passes the
      // current action as doit2.
      out.write("\n            </form>\n\n            <script language='JavaScript'>\n            function submit_wfl()\n            {\n                var f = document.wfl_edit;\n\n                var name_result = setup_wfl_name(f);\n                var acg_result = setup_wfl_acg(f);\n                var s = '';\n                s += name_result + acg_result;\n                if (s != '')\n                {\n                    showFormError(s);\n                    return;\n                }\n                ");
      out.print( jsFuncCalls );
      out.write("\n                    f.doit.value = 'save_wfl';\n                if (f.doit != '-1' && f.doit != \"-1\" && f.doit != -1 && f.doit != null)\n                {\n                    f.doit2.value = '");
      out.print( StringUtils.escapeForJS(doit) );
      // addWfl validates and packs before posting the import form with the selected source
      // workflow.
      out.write("';\n                }\n                else\n                {\n                    f.doit2.value = 'get_from_session';\n                }\n\n                f.submit();\n            }\n\n        function checkAll() {\n            var f = document.wfl_edit;\n            var u = f.elements;\n            for (var i=0; i<u.length; i++) {\n                if (u[i].name == 'cb_wfl_step')\n                {\n                    u[i].checked = f.cb_wfl_step_master.checked;\n                }\n            }\n        }\n\n        function addWfl()\n        {\n            var f = document.import_wfl_form;\n            var wfl_id = getSelectedValue(f.wfl_import_id).value;\n            var name_result = setup_wfl_name(f);\n            var acg_result = setup_wfl_acg(f);\n            var s = '';\n            s += name_result + acg_result;\n            if (s != '')\n            {\n                showFormError(s);\n                return;\n            }\n            ");
      out.print( jsFuncCalls );
      out.write("\n\n                f.submit();\n        }\n\n        </script>\n\n            ");
 
          }

          

      // The main form posts back to this page. By default it asks for a save in edit mode, and the
      // cur_* fields start empty until the setup functions fill them.
      out.write("\n\n        <form name=wfl_edit method=post action=\"");
      out.print( common.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_WORKFLOW_SETUP) );
      out.write("\" onsubmit='return true'>\n        <input type=hidden name=doit value='save_wfl'>\n        <input type=hidden name=doit2 value='edit_wfl'>\n        <input type=hidden name=wfl_id value='");
      out.print( wflId );
      out.write("'>\n        <input type=hidden name=cur_exit_vals value=''>\n        <input type=hidden name=cur_steps value=''>\n        <input type=hidden name=cur_exit_val_next_step_ids value=''>\n        <input type=hidden name=cur_exit_val_next_step_names value=''>\n\n        ");
      out.print( sBackLink.getIntoForm() );
      out.write("\n\n        ");
      // The detail table is always shown; the step table only when a workflow exists.
      out.println(tb.displayTable()); out.println("<p>");
      if (null != session_workflow)
      {
          out.println(tb2.displayTable());
      }

      // The back button is always present, including in view mode.
      bl.addButton(ctx,sBackLink);

      // if not viewing, show the buttons
      if (viewMode == 0 && null != session_workflow)
      {
          bl.addButton(UtilBean.getSubmitButtonJS(ctx,
                                                  ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON),
                                                  ctx.getMessage(ResourceList.WORKFLOW_INFO_SAVE_WORKFLOW).toString(),
                                                  "onClick='submit_wfl();return false'",
                                                  true, null));

          bl.addButton(UtilBean.getSubmitButtonJS(ctx,
                                                  ctx.getMap(ResourceList.WORKFLOW_MAP_ADD_STEP),
                                                  ctx.getMessage(ResourceList.WORKFLOW_INFO_ADD_STEP).toString(),
                                                  "onclick='add_step();return false'",
                                                  true, null));

          bl.addButton(UtilBean.getSubmitButtonJS(ctx,
                                                  ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON),
                                                  ctx.getMessage(ResourceList.WORKFLOW_INFO_DELETE_STEP).toString(),
                                                  "onclick='delete_step();return false'",
                                                  true, null));

          // The import form with its dropdown is written into the button list, next to the import
          // button that submits it through addWfl.
          if (import_wfl_names.length > 0)
          {
              bl.addButton(
              "<table border=0 cellspacing=0 cellpadding=0><tr><form name='import_wfl_form' method=post action='" + common.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_WORKFLOW_SETUP) + "' onsubmit='return true'>" +
              "<input type=hidden name=doit value='import_wfl'>" +
              "<input type=hidden name=doit2 value=''>" +
              "<input type=hidden name=wfl_id value='" + wflId + "'>" +
              "<input type=hidden name=wfl_name value='" + StringUtils.escapeForHTML(wflName) + "'>" +
              "<input type=hidden name=wfl_desc value='" + StringUtils.escapeForHTML(wflDesc) + "'>" +
              "<input type=hidden name=wfl_container_type value=''>" +
              "<input type=hidden name=cur_exit_vals value=''>" +
              "<input type=hidden name=cur_steps value=''>" +
              "<input type=hidden name=cur_exit_val_next_step_ids value=''>" +
              "<input type=hidden name=cur_exit_val_next_step_names value=''>" +
              sBackLink.getIntoForm() +
              "<td>" + UtilBean.dropDown(ctx, "wfl_import_id", import_wfl_ids, import_wfl_names, "-1", "") + "</td>" +
              "</form></tr></table>"
              );
              bl.addButton(UtilBean.getSubmitButtonJS(ctx,
                          ctx.getMap(ResourceList.WORKFLOW_MAP_ADD_WORKFLOW),
                          ctx.getMessage(ResourceList.WORKFLOW_INFO_ADD_IMPORT_WORKFLOW).toString(),
                          "onclick='addWfl();return false'",
                          true, null));
          }
      }

      // Opens the graphical editor in edit mode, or the viewer with this workflow's id in view
      // mode.
      if (null != session_workflow)
      {
          // button that opens the graphical editor or viewer of the workflow
          String wflLabel = ctx.getMessage(ResourceList.WORKFLOW_INFO_EDIT_GUI).toString();
          String guiAction = "edit_wfl_gui(); ";

          if (viewMode == 1)
          {
              wflLabel = ctx.getMessage(ResourceList.WORKFLOW_INFO_VIEW_GUI).toString();
              guiAction = "view_wfl_gui(" + wflId + "); ";
          }
          bl.addButton(UtilBean.getSubmitButtonJS(ctx,
                                                  ctx.getImage(ResourceList.CATALOG_IMAGE_BROWSE),
                                                  wflLabel,
                                                  "onclick='" + guiAction + "return false'",
                                                  true, null));
      }
      

      // Writes the button list in the scrolling bottom area of the look before the form is closed.
      out.println(ctx.getGUIContext().getLook().getScroller(subMenu, bl));
      out.write("\n\n        </form>\n\n        ");
      out.print( bl );
      out.write("\n\n        ");
      // Hidden forms and scripts that the table sorting and each web action link post through, all
      // carrying the new back link.
      out.print( TableBean.displayForm(ctx, fuzaoRequest, subMenu, true) );
      out.write("\n        ");
      out.print( ViewWorkflowStepWA.getFormAndJS(ctx, newBackLink) );
      out.write("\n        ");
      out.print( EditWorkflowStepWA.getFormAndJS(ctx, newBackLink) );
      out.write("\n        ");
      out.print( NewObjectGroupWA.getFormAndJS(ctx, newBackLink) );
      out.write("\n        ");
      out.print( EditObjectGroupWA.getFormAndJS(ctx, newBackLink) );
      out.write("\n\n        ");
 
      }

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
}

	    // Closes the body timing; the client script then computes the client-side time from
	    // initialTime.
	    ctx.getPerfLog().end( "Page::Body::" + ctx.getPageURL(subMenu) );
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

// Stops the page timer and adds the server time to the script and the performance statistics; any
// failure here is only printed, so the page still completes.
try {
pageTimer.stop();
  out.println( "sPerformance += \"[Server (ms): " + pageTimer.getDiff() + "]\";" );
AustinPerformance.update( subMenu, pageTimer.getDiff());
} catch (Throwable z) {
// catch anything to minimize display effects upon failure 
z.printStackTrace();
}

      out.write("\n// alert(sPerformance);\n</script>\n\n");

// Writes the look's bottom row before closing the body.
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
		catch (Throwable e) {

		// compose a JavaScript string that will perform a redirect, instead of
		// forwarding to an error static page
		String sValue =
					  "<script language=\"JavaScript\">\n"
					  + "top.document.location.href = \""+
					  common.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)
					  +"\"\n</script>\n";
	
	// Builds the error output: by default a script that sends the top window to the static error
	// page.
	try 
	{
	    // Exceptions other than AustinException are logged with their stack trace.
	    if (!(e instanceof AustinException) )
	    {
	    	Logger l = Logger.getLogger("jsp.footer");
		    l.error("Not an AustinException",e);
	    }

	    // The stack trace replaces the redirect only when exception_visible is "true" and the user
	    // is an isAustin() user.
	    if ("true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin()) 
	    {
		    CharArrayWriter cw= new CharArrayWriter(1000); 

		    PrintWriter pw= new PrintWriter(cw); 
		
		    e.printStackTrace(pw); 
		
		    sValue = UtilBean.showError( ctx, cw.toString());
		
		    pw.close(); 
	    }
	} catch (Throwable ignored) {
	} finally {
// if we are here, we are already in severe error condition, so if anything fails, the default page is displayed
// above.  This is better than throwing an exception.
	    out.println(sValue);
	}
			            
	} finally {
	    // Runs after both a normal and a failed render: cleans up statements, closes the "Page::"
	    // timing, dumps the performance log and commits; a failure here rolls back and is logged.
	    try {
		    // clean up anything that is taking up resources still in the cached open statements
		    ctx.getDBContext().cleanUp();
		    
		    ctx.getPerfLog().end( "Page::" + ctx.getPageURL(subMenu));
		    ctx.getDBContext().useTransaction();
		    ctx.getPerfLog().dump();

		    // commit to finalize anything left open in the transaction
		    ctx.getDBContext().commit();
		    
	    } catch (Throwable e) {
	    // assume this is something wrong with the transaction
		    ctx.getDBContext().rollback();
		    e.printStackTrace();
		    Logger l = Logger.getLogger("jsp.footer");
		    l.error("Performance: rollback", e);
	    } finally {
		    // be sure to clean up the threads 
		    ctx.getDBContext().cleanUp();
		    // Always cleans up the DB context and unregisters the thread registered at the start
		    // of the page.
		    FuzaoThread.unregisterThread();
	    }
	    }
	    
	    // Runs only when the page set a forward URL, as add_wfl_step does; this happens after the
	    // commit above.
	    if (null != ctx && null!=ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet() )
	    {
		    StringBuffer sParams = new StringBuffer("");

		    HashMap hmParams = ctx.getGUIContext().getJSPForwardParams();
		    if (null != hmParams && hmParams.size() > 0)
		    {

		       // Joins the forward parameters as "?k1=v1&k2=v2"; the order follows the HashMap's
		       // iteration.
		       int ii=0;
		       Iterator hmIter = hmParams.entrySet().iterator();
		       while (hmIter.hasNext())
		       {
		            Map.Entry me = (Map.Entry) hmIter.next();
		            String key = (String)me.getKey();
		            String val = (String)me.getValue();

		            if (ii == 0) sParams.append("" + "?" + key + "=" + val);
		            else sParams.append("" + "&" + key + "=" + val);
		            ii++;
		       }
		    }

		    // The parameter text is encoded as UTF-8 and its bytes read back as ISO8859-1, one
		    // character per byte, and the result is appended to the forward URL.
		    String sForwardURL = ctx.getGUIContext().getJSPForwardURL() +
		    new String(sParams.toString().getBytes("UTF-8"),"ISO8859-1");

		    // The URL is cleared before forwarding, so later requests of the session do not
		    // forward again.
		    ctx.getGUIContext().setJSPForwardURL(null);

		   
		    // Drops everything rendered so far, because the forward must start from an uncommitted
		    // response.
		    out.clear();
		    pageContext.forward(sForwardURL);
		    return;
	    }
	
	    
	    out.write("\n");
	    out.write("\n");
	    out.write("\n");
	    
    } catch (Throwable t) {
         // Last resort for anything thrown outside the inner handlers: any buffered output is
         // dropped, and the error goes to the container's page exception handling.
         if (out != null && out.getBufferSize() != 0)
           out.clearBuffer();
         if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      
      // Releases any tags left on the stack and then the page context; this runs on every path,
      // including the early login forward.
      while (!_jspx_push_body_count.empty()) {
        
        ((Tag)_jspx_push_body_count.pop()).release();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
    
  }
}
