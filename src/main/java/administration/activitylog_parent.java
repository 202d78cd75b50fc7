/*
 * Serves the activity-log administration landing page. It makes sure a session-scoped
 * AustinContext exists and sends users whose security handler is not valid to the login page. It
 * then checks view access for this page id and writes the HTML head, the session keep-alive
 * scripts, a breadcrumb path and one paragraph for each log sub-page the user may view. The
 * context carries state through the whole request: the valid flag set by the access check decides
 * between the body and a warning, its perf log brackets the page, header and body, and its GUI
 * context may hold a forward URL that is followed after rendering. In the finally block the
 * database context is cleaned up, the perf log is dumped and committed, and the thread is
 * unregistered.
 */
package administration;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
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
import common.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspException;

// Administration page listing the activity log pages.
public class activitylog_parent extends HttpJspBase {
	
  // This is the pageId of this page
  static int subMenu = ResourceList.PAGE_OBJ_ADM_ALG_PARENT;

  //---------------------------------------------------------------------------
  //         This is a necessary override to initialize the JSP Script.
  //---------------------------------------------------------------------------
  private static boolean _jspx_inited = false;

  /**
   * Does no work; the flag check in _jspService still calls it once before the first request is
   * served, so any setup placed here runs a single time.
   */
  public final void _jspx_init()
    throws JspException
  {
  }

  //---------------------------------------------------------------------------
  //                 The body of the JSP script starts here
  //---------------------------------------------------------------------------

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException
  {
    // These locals are filled in the try below; _jspx_out keeps the original writer so the outer
    // catch can clear its buffer even if out is reassigned.
    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;

    try {
      // The flag is checked both outside and inside the lock so that, when several requests arrive
      // together, only one of them runs _jspx_init.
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
      // The page context uses no error page, joins the session, and buffers 8192 characters with
      // auto-flush on. The buffer is what lets out.clear() discard earlier output before a
      // forward.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      
	    out.write("<!---- IBM Confidential\n");
		out.write("-- OCO Source Materials\n");
		out.write("-- 5724-I68.\n");
		out.write("-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n");
		out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure\n");
		out.write(" -- restricted by GSA ADP Schedule Contract with IBM Corp.\n");
		out.write("-->\n\n");

      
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

  // Every parameter and URI read below goes through this wrapper rather than the raw request.
  FuzaoRequest req = new FuzaoRequest( (HttpServletRequest)request);


  // NO CACHE !
  response.setHeader("Pragma", "no-cache");
  response.setHeader("Expires", "-1");
  response.setHeader("Cache-Control", "no-cache");

  
	    out.write("\n\n");
	    out.write("\n\n");
	    // Sets the content type again, this time with the configured Const.CHARSET_VALUE in place
	    // of the fixed ISO-8859-1.
	    response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
	    out.write('\n');
 AustinContext ctx; 
        // Locking the session stops two concurrent requests from the same session from each
        // creating and storing their own context. The first request instantiates AustinContext
        // through Beans.instantiate and saves it in session scope, and later requests reuse it.
        synchronized (session) {
          ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
          if (ctx == null){
            try {
              ctx = (common.context.AustinContext) java.beans.Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
            }
            catch (ClassNotFoundException exc) {
              // A missing class is rethrown as InstantiationException; any other failure is
              // wrapped in a ServletException naming the class.
              throw new InstantiationException(exc.getMessage());
            }
            catch (Exception exc) {
              throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
            }
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
          }
        }
	    out.write('\n');

  // Reads trigo_login, passing null as the fallback to checkString. When the parameter is present,
  // the context is re-initialised from this request before the security check.
  String trigo_login = StringUtils.checkString(req.getParameter("trigo_login"),null);

  if (null!=trigo_login)
  {
    ctx.initializeContextFromRequest(req);
  }

  // go to the login page if the security handler is not valid
  ISecurityAuthenticationHandler sh = ctx.getSecurityContext();
  // When the security handler is not valid, a forward URL is stored and the request is forwarded
  // to the login page, so none of the page below is rendered.
  if (sh.isValid() == false)
  {
    // Remember the requested URL and go to the enter login page
    String pathInfo = null;
    // The full URL is remembered only when this page is the secure invoker or trigo_login was
    // given. For example, a request to this page with trigo_login set stores URI + "?" + query
    // string. Without it, null is stored.
    if (subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER
        && null==trigo_login)
    {
        pathInfo=null;
    }
    else
    {
        pathInfo= new StringBuffer().append(req.getRequestURI()).append("?").append(req.getQueryString()).toString();
    }

    ctx.getGUIContext().setJSPForwardURL(pathInfo);

    out.write('\n');
	  // Clearing the buffer drops everything written so far, so the forwarded page starts with an
	  // empty response; the return then stops this page.
	  out.clear();
	  pageContext.forward(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
      return;
  }

  boolean wasServiced = true;
  try
  {
    // Registers the page URL with the current thread; the matching unregisterThread call sits in
    // the finally block, so it runs on both normal and error paths.
    FuzaoThread.registerJSP(ctx.getPageURL(this.subMenu));

    // Resetting the perf log before the "Page::" entry limits the dump in the finally block to
    // this request. That entry is closed at the end of the finally block.
    ctx.getPerfLog().reset();

    ctx.getPerfLog().begin("Page::"+ctx.getPageURL(this.subMenu));

    // The access check is skipped for the no-privilege and sign-out pages. Otherwise the page's
    // object-action id, formed from the page id plus "__view", must be granted; a failure clears
    // wasServiced unless the page is one of the four listed exceptions.
    if (  subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
          subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
          !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view"))) {

      // -- These pages are not checked for access
      if ((this.subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
            && (this.subMenu != ResourceList.PAGE_OBJ_RENDERER)
            && (this.subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
            && (this.subMenu != ResourceList.PAGE_OBJ_SIGN_OUT))
      {
        // means the user can't access the page.
        wasServiced = false;
      }
    }

    // Austin only pages are not valid for non Austin users
    boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu)
                                  && (!ctx.isAustin());

    // A non-short-circuit OR joins the two failure reasons. Page ids that start with "HELP_"
    // (indexOf returns 0) are never marked invalid. The valid flag set here is read later to
    // choose between the warning and the page body.
    if ((!wasServiced | austinOnly) && (ctx.getPageId(subMenu).indexOf("HELP_")!=0))
      ctx.setValid(false);

    ctx.getGUIContext().setCurrentSubMenu(subMenu);
    // The context company id is kept for the activity log entry written further down.
    int iGtpId = ctx.getCompanyId();

    
	    out.write("\n\n");
	    out.write("\n");
	    out.write("\n");

  // Writes the notice comment a second time, here at the start of the page header.
  out.write("<!-- \n");
  out.write("-- IBM Confidential\n");
  out.write("-- OCO Source Materials\n");
  out.write("-- 5724-I68.\n");
  out.write("-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n");
  out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
  out.write("-- restricted by GSA ADP Schedule Contract with IBM Corp.\n");
  out.write("--> \n");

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
	    out.write("\n\n");
	    out.write("<!-- i18n_begin by dev_a, 2004-07-19 -->\n");
	    // Pulls in the shared tools script include.
	    out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n");
	    out.write("<!-- i18n_end by dev_a, 2004-07-19 -->\n\n");
	    out.write("\n");
	    out.write('\n');

	  String gb18030style = "";
	  // The config value defaults to "off"; only the exact value "on" adds the font-family style
	  // attribute that is printed into the popup cell of the show() script.
	  boolean isGB18030On = Configuration.getValue("GB18030_enabled", "off").equals("on");
	  if ( isGB18030On )
	  {
	  	gb18030style = "style=\"font-family:宋体-18030\"";
	  }

	    // Records the client start time; it is assigned again before the header script, and the
	    // footer script subtracts it to report client-side rendering time.
	    out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
	    out.write("\n");
	    out.write("<script language=\"JavaScript\">\n");
	    out.write("    var pagectx = new Object();\n");
	    out.write("    // i18n_begin by dev_b, 2004-07-12\n");
	    // window.createPopup is a browser-specific popup object; show(obj) uses it to display the
	    // text of the selected option of a select element.
	    out.write("    var oPopup = window.createPopup();\n");

	out.write("function show(obj)\n");
	out.write("{   \n");
	out.write("    \n");
	out.write("    var display='<table><tr><td nowrap ");
out.print( gb18030style);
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
	// The popup is first shown at 0 width to measure the text's scrollWidth, then hidden and shown
	// again with the measured width near the event offsets.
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

  // Performance timer
  AustinTimer timer = new AustinTimer();

  // -- Set the locale from the passed parameter
  if (null!=req.getParameter("locale")) {
    // The locale parameter is split on "_" into up to three parts. For example, "en_US" gives lang
    // "en", country "US" and variant "". "fr" gives only lang "fr". Parts that are missing stay
    // empty strings.
    String curLocale = req.getParameter("locale");
    java.util.StringTokenizer tokenizer = new java.util.StringTokenizer(curLocale, "_");
    String lang = "", country = "", variant = "";
    if (tokenizer.hasMoreTokens())
    {
      lang = tokenizer.nextToken();
      if (tokenizer.hasMoreTokens())
      {
        country = tokenizer.nextToken();
        if (tokenizer.hasMoreTokens())
        {
          variant = tokenizer.nextToken();
        }
      }
    }
    java.util.Locale cur_locale = new java.util.Locale(lang, country, variant);
    // The locale is stored in the session context, so it also applies to later requests in this
    // session.
    ctx.getLocaleContext().setLocale(cur_locale);
  }

  // Log user activity ...
  if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) ==1) {
    int nUserId = ((IUserData) ctx.getSecurityContext()).getUserId();
    // Users for whom isAustin() is true are logged under the context company id (iGtpId); all
    // other users are logged under their own company id.
    int nGtpIdForLog = (ctx.isAustin()) ? iGtpId:((IUserData) ctx.getSecurityContext()).getCompanyId();

    GenSecLogUseractivity genSecLogActivity = new GenSecLogUseractivity(nUserId, nGtpIdForLog, subMenu, new java.util.Date());

    // Inserts one row with user, company, this page id and the current time.
    GenSecLogUseractivityTable.insert(ctx, genSecLogActivity);
  }

  // set current page
  ctx.getLocalContext().setPage(subMenu);

  // Opens the header timing entry; it is closed just before the body timing starts.
  ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(this.subMenu));

  if (null!= req.getParameter("display_look"))
  {
    // The look is rebuilt from the display_look parameter before getLook() is used for the
    // stylesheet, so the chosen look applies to this very response.
    String lookName = req.getParameter("display_look");
    ctx.getGUIContext().buildLook(lookName);
  }

  
	    out.write("\n\n<html ");

  // Right-to-left locales get dir="RTL" on the html element.
  if (common.util.LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
    out.write(" dir=\"RTL\" ");
  }

	    out.write(">\n");
	    out.write("<head>\n");
	    out.write("<title>");
// The window title comes from Tools.displayTitle for this page id.
out.print( Tools.displayTitle(ctx,subMenu) );
	    out.write("</title>\n");
	    out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
	    out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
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

                  // reactivate session feature
                  // warns the user and refreshes the session after 5/6 of
                  // maxInactiveInterval to avoid 'Your session has expired' message
                  int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
              int timeBeforeWarning   = maxInactiveInterval/6;
             int timeMax             = maxInactiveInterval - timeBeforeWarning;

	    out.write("\n");
	    out.write("<script language=\"JavaScript\">\n\n\n");
	    // Both reset functions below measure the time since the last post from this mark.
	    out.write("    setLastPostTime();\n");
	    out.write("    function resetTrigoSessionIE4()\n");
	    out.write("    {\n");
	    out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
	    // Once timeMax has passed since the last post, the user is asked to keep the session.
	    // Confirming submits the hidden reset form and checks again after timeMax. Otherwise the
	    // check is rescheduled for the time that remains, timeMax*1000 minus the elapsed time.
	    out.write("        if (timeSinceLastPost >= ");
out.print( timeMax*1000);
	    out.write(")\n");
	    out.write("        {\n");
	    out.write("            if (window.confirm(\"");
out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{
                                      new StringBuffer().append(timeBeforeWarning/60).append("").toString()
                                    }) );
	    out.write("\"))\n");
	    out.write("            {\n");
	    out.write("                var f = document.reset_session_form;\n");
	    out.write("                f.submit();\n");
	    out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( timeMax*1000);
	    out.write(");\n");
	    out.write("            }\n");
	    out.write("        }\n");
	    out.write("        else\n");
	    out.write("        {\n");
	    out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( timeMax*1000);
	    out.write("-timeSinceLastPost);\n");
	    out.write("        }\n");
	    out.write("    }\n\n");


	    // The popup variant is for browsers without the hidden iframe. It opens a small centred
	    // window, writes a form and a confirm script into it, and closes it. Confirming submits
	    // the form to /blank.jsp and schedules the next check on the opener.
	    out.write("    function resetTrigoSessionPopup(a) {\n");
	    out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
	    out.write("        if (timeSinceLastPost >= ");
out.print( timeMax*1000);
	    out.write(")\n");
	    out.write("        {\n");
	    out.write("            h = 100;\n");
	    out.write("            w = 100;\n");
	    out.write("            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n");
	    out.write("            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n");
	    out.write("            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n");
	    out.write("                ");
	    out.write("\n");
	    out.write("            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n");
	    out.write("            reset_session_window.document.writeln('<html><body>');\n");
	    out.write("            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n");
	    out.write("            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n");
	    out.write("            reset_session_window.document.writeln('    if (window.confirm(\"");
out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{
                                      new StringBuffer().append(timeBeforeWarning/60).append("").toString()
                                    }) );
	    out.write("\"))');\n");
	    out.write("            reset_session_window.document.writeln('    {');\n");
	    out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");

	    
	    out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( timeMax*1000);
	    out.write(");');\n");
	    out.write("            reset_session_window.document.writeln('    }');\n");
	    out.write("            reset_session_window.document.writeln('<\\/script>');\n");
	    out.write("            reset_session_window.document.writeln('</body></html>');\n");
	    out.write("            reset_session_window.close();\n");
	    out.write("        }\n");
	    out.write("        else\n");
	    out.write("        {\n");
	    out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( timeMax*1000);
	    out.write("-timeSinceLastPost);\n");
	    out.write("        }\n");
	    out.write("    }\n\n");

	    
	    // The IE4 branch writes a zero-size iframe and a form that targets it, so submitting the
	    // reset request does not replace the page. Either branch starts its first check after
	    // timeMax*1000 ms.
	    out.write("    if (IE4)\n");
	    out.write("    {\n");
	    out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
	    out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
	    out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
	    out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( timeMax*1000);
	    out.write(");\n");
	    out.write("    }\n");
	    out.write("    else\n");
	    out.write("    {\n");
	    out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( timeMax*1000);
	    out.write(");\n");
	    out.write("    }\n");

	    out.write("</script>\n\n");
	    out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
// Inserts the toolbar position markup returned for this context.
out.print( common.jspTools.UtilBean.getToolbarPos(ctx) );
	    out.write("\n\n");
	    out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n");
	    out.write("<style type=\"text/css\">\n");
	    out.write(".coolButton\t{width: 20; height: 20; margin: 1px;}\n");
	    out.write("</style>\n\n");
	    // Starts the body without margins or scrolling and calls doInitialStuff() when loading
	    // finishes.
	    out.write("</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

StringBuffer pathInFrontPage = new StringBuffer();

    // Now path Info
    TopMenu2 parentMenu = ctx.getMenu(subMenu);

    IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(parentMenu.getColorSchemeName());

    StringBuffer links2 = new StringBuffer();

    // -- select path name
    pathInFrontPage.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

    // links2 always holds the breadcrumb built so far and begins with this page's main page name
    // as plain bold text, not a link.
    links2.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    links2.append("<b><font color='#111111'>");
    links2.append(parentMenu.getMainPageName(ctx));
    links2.append("</font></b></td>");

    // Each step up the menu tree adds the parent's link and a separator in front of the
    // accumulated links. For page C under B under top menu A, the result is A, sep, B, sep, C. A
    // shows its name and B its main page name, while C is not a link.
    while (parentMenu.getParentMenu()!=null) {

      parentMenu = parentMenu.getParentMenu();

      // -- the top level menu shows its name, the others their main page name
      String linkName = (null == parentMenu.getParentMenu())?parentMenu.getName():parentMenu.getMainPageName(ctx);
      StringBuffer links = new StringBuffer();
      links.append("<td valign='middle' nowrap style='font-size:7pt'>");
      links.append("<a target=rightframe href='");
      links.append(ctx.getPageURL(parentMenu.getMainPageId()));
      links.append("'><b><font color='#111111'>");
      links.append(linkName);
      links.append("</font></b></a></td>");
      links.append("<td valign='middle'>").append(colorScheme.getSeparatorImgTag(ctx)).append("</td>");
      links.append(links2);
      links2 = links;
    }
    // The finished breadcrumb is wrapped in a one-row table.
    pathInFrontPage.append(links2);
    pathInFrontPage.append("</tr></table>");

	    out.write("\n\n<div id='contentDiv' ");
	    out.write("style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'");
	    out.write(">\n\n");
	    out.write("<script language='JavaScript'>\n\n");
	    out.write("var page_bookmark_mylinks_extra = '';\n");
	    out.write("var page_bookmark_mylinks_title = '';\n");
	    out.write("var page_bookmark_mylinks_submenu_id = '';\n");

    // For pages with the add flag, a link to this page is escaped for JavaScript and passed to
    // addLink of LastVisitedModule in the nested left frame. Each frame in the chain is
    // null-checked, so a page opened outside that frame layout writes nothing.
    if (ctx.getPageAddFlag(subMenu)) {
      String testStr = new StringBuffer().append("<a ").append("class=popupMenu target=rightframe href=\"").append(ctx.getPageURL(subMenu)).append("\">").append("<td ").append("onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">").append(ctx.getPageTitle(subMenu)).append("</td>").append("</a>").toString();
	    out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print( ctx.getPageId(subMenu) );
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
out.print( subMenu );
	    out.write("', '");
out.print( StringUtils.escapeForJS(testStr) );
	    out.write("');\n");
	    out.write("           }\n");
	    out.write("        }\n");
	    out.write("    }\n");
} 
	    out.write("\n\n");

	    out.write("if (window.parent)\n");
	    out.write("{\n");
	    out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
	    out.write("    {\n");
	    // The breadcrumb is placed inside a double-quoted script string; the literal attributes
	    // built above use single quotes, which keeps them from closing that string. The script
	    // writes it into the parent document's path_of_active_page element when that element
	    // exists.
	    out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print( pathInFrontPage.toString() );
	    out.write("\";\n");
	    out.write("    }\n");
	    out.write("}\n\n");

	    out.write("</script>\n\n");

	// Hidden inputs carry both the numeric page id and its string id.
	out.println(new StringBuffer().append("<input type=hidden name=pageId value='").append(subMenu).append("'>").toString());
	out.println(new StringBuffer().append("<input type=hidden name=pageStr value='").append(ctx.getPageId(subMenu)).append("'>").toString());

	

    // Closes the header timing and opens the body timing, which ends after the valid test.
    ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(this.subMenu));

    ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(this.subMenu));

    // If the user is not allowed to access the page ...
    if (!ctx.isValid()) {
      out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
      out.println("You do not have privilege to access this page.<br>");
      out.println(ctx.getGUIContext().getLook().endParagraph());
      // restore the valid flag
      ctx.setValid(true);
    }

    // ... or generate the page
    else {

	    out.write("\n\n");
	    out.write("<script>\n");
	    // SMARTRENDERER holds the object returned by smartrenderer(), whose SYNC_FAIL_JS and
	    // ITEM_MODIFIED_JS properties hold the two messages, escaped for JavaScript.
	    out.write("function smartrenderer()\n");
	    out.write("{\n");
	    out.write("  this.SYNC_FAIL_JS = \"");
out.print( StringUtils.escapeForJS( ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
	    out.write("\";\n");
	    out.write("  this.ITEM_MODIFIED_JS = \"");
out.print( StringUtils.escapeForJS( ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
	    out.write("\";\n");
	    out.write("  return this;\n");
	    out.write("}\n\n");
	    out.write("var  SMARTRENDERER = smartrenderer();\n");
	    out.write("</script>\n");
	    out.write('\n');
	    out.write('\n');
	    out.write('\n');
	    out.write('\n');
	    out.write('\n');
	    out.write('\n');

  // -- Back link
  BackLink backLink = new BackLink(req);

  
	    out.write('\n');

  // Each of the three sub-pages (main activity log, view log, login history) gets a paragraph with
  // its title and description, and only when the user has view access to it. A user with none of
  // the three sees only the back link.
  if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_ADM_ALG_MAIN__view)) {

	    out.write('\n');
out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_ADM_ALG_MAIN, ctx.getPageTitle(ResourceList.PAGE_OBJ_ADM_ALG_MAIN), ResourceList.PAGE_OBJ_ADM_ALG_MAIN, req));
out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_ADM_ALG_MAIN) );
	    out.write('\n');
out.print( ctx.getGUIContext().getLook().endParagraph());
	    out.write('\n');
  } 
	    out.write('\n');
  if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_ADM_ALG_VIEWLOG__view)) {

	    out.write('\n');
out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_ADM_ALG_VIEWLOG, ctx.getPageTitle(ResourceList.PAGE_OBJ_ADM_ALG_VIEWLOG), ResourceList.PAGE_OBJ_ADM_ALG_VIEWLOG, req));
out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_ADM_ALG_VIEWLOG) );
	    out.write('\n');
out.print( ctx.getGUIContext().getLook().endParagraph());
	    out.write('\n');
  } 
	    out.write('\n');
  if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_ADM_LOGIN_HISTORY_VIEW__view)) {

	    out.write('\n');
out.print( ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_ADM_LOGIN_HISTORY_VIEW, ctx.getPageTitle(ResourceList.PAGE_OBJ_ADM_LOGIN_HISTORY_VIEW), ResourceList.PAGE_OBJ_ADM_LOGIN_HISTORY_VIEW, req));
out.print( ctx.getPageDescription(ResourceList.PAGE_OBJ_ADM_LOGIN_HISTORY_VIEW) );
	    out.write('\n');
out.print( ctx.getGUIContext().getLook().endParagraph());
	    out.write('\n');
  } 
	    out.write('\n');
out.print( backLink.displayBackTable(ctx) );
	    out.write('\n');
	    out.write('\n');
	    out.write('\n');
	    out.write('\n');
	    out.write("\n\n");
	    out.write("\n<!-- start footer -->\n\n");
  } // end test valid

    // Closes the body timing.
    ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(this.subMenu));

	    out.write("\n\n");
	    out.write("<script>\n");
	    // The client time is the time since initialTime was last set; the server time from the
	    // timer is then appended to sPerformance.
	    out.write("if (null != initialTime)\n");
	    out.write("{\n");
	    out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
	    out.write("}\n");

      // Errors from the timer or the performance update are printed and ignored, so they do not
      // reach the outer catch.
      try
      {
        timer.stop();
        out.println(new StringBuffer().append("sPerformance += \"[Server (ms): ").append(timer.getDiff()).append("]\";").toString());

        // Reports this page's server time to the shared performance statistics.
        AustinPerformance.update(subMenu, timer.getDiff());

       }
       catch (Throwable e)
       {
          e.printStackTrace();
       }

	    out.write("\n// alert(sPerformance);\n");
	    out.write("</script>\n\n");
// The look's bottom row closes the page layout before the closing body and html tags.
out.println( ctx.getGUIContext().getLook().displayBottomRow(subMenu));
	    out.write("       \n\n");
	    out.write("</body>\n");
	    out.write("</html>\n");
	    out.write('\n');
	    out.write('\n');
	    out.write('\n');
	    out.write('\n');
	    out.write('\n');
	    out.write('\n');
	    out.write('\n');
	    out.write('\n');
	    out.write('\n');
	    out.write("\n\n");
	    out.write('\n');

  } catch (Throwable exc) {

    // By default, a failure writes a script that sends the top window to the static error page.
    String trace = "<script language=\"JavaScript\">\n"
                 + "top.document.location.href = \""+Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR)+"\""
                 + "\n"
                 + "</script>\n";
    try
    {
      // log anything that is not an AustinException

      if (!(exc instanceof AustinException))
      {
        // Exceptions that are not AustinException are logged to the "jsp.footer" logger.
        Logger logger = Logger.getLogger("jsp.footer");
        logger.error("Not an AustinException", exc);
      }

      // if we can write out a stack trace
      if ("true".equals(common.util.Configuration.getValue("exception_visible", ""))) {

        // if current user is austin
        if (ctx.isAustin()) {

          // The stack trace is collected in memory, starting with a capacity of 1000 characters,
          // before it is formatted by showError.
          CharArrayWriter baseWriter = new CharArrayWriter(1000);
          PrintWriter pw = new PrintWriter(baseWriter);

          exc.printStackTrace(pw);

          trace = common.jspTools.UtilBean.showError(ctx, baseWriter.toString());

          pw.close();
        }
      }
    }
    catch(Throwable ignoreException)
    {
    }
    finally
    {
      // Errors while building the trace are swallowed, so this finally block always writes either
      // the redirect script or the trace.
      out.println(trace);
    }
  } finally {
    try {
      // The steps run in order: clean up, close the page timing, open a transaction, dump the perf
      // log, commit. Any failure rolls back and is logged. Cleanup runs again in every case, and
      // the thread registration is then removed.
      ctx.getDBContext().cleanUp();
      ctx.getPerfLog().end("Page::"+ctx.getPageURL(this.subMenu));
      ctx.getDBContext().useTransaction();
      ctx.getPerfLog().dump();
      ctx.getDBContext().commit();
    }
    catch (Throwable e) {
      ctx.getDBContext().rollback();
      e.printStackTrace();
      Logger logger = Logger.getLogger("jsp.footer");
      logger.error("Performance: rollback", e);
    }
    finally {
      ctx.getDBContext().cleanUp();
    }

      FuzaoThread.unregisterThread();
  }
  // Runs after rendering and cleanup. If the GUI context holds a forward URL, the output is
  // discarded and the request is forwarded there.
  if ( ( null != ctx ) && ( null != ctx.getGUIContext() ) ) {
    // forward the user to another JSP page set in 'ctx.getGUIContext()'
    if ( ctx.getGUIContext().isJSPForwardSet() ) {
    	
    	String parmas = "";
    	HashMap hashmap = ctx.getGUIContext().getJSPForwardParams();
    	// Parameters are appended in HashMap iteration order; the first gets "?" and the rest "&".
    	// For example, {a=1, b=2} may give "?a=1&b=2". A null or empty map adds nothing.
    	if( null != hashmap && hashmap.size() > 0 ) {
            Iterator itr = hashmap.entrySet().iterator();
            int counter = 0;
            while( itr.hasNext() ) {
            	Map.Entry mapEntry = (Map.Entry)itr.next();
            	String key = (String) mapEntry.getKey();
            	String value = (String) mapEntry.getValue();
            	if( counter == 0 ) {	                    
                	parmas = parmas + new StringBuffer().append("?").append(key).append("=").append(value).append("").toString();
              	} else {                   
               		parmas = parmas + new StringBuffer().append("&").append(key).append("=").append(value).append("").toString();
                }
                counter++;
            }
        }	
    	// The parameter string is encoded as UTF-8 bytes and read back as ISO8859-1, so each
    	// non-ASCII character becomes several single-byte characters. For example, "é" becomes
    	// "Ã©".
    	String url = ctx.getGUIContext().getJSPForwardURL() + new String( parmas.getBytes("UTF-8"), "ISO8859-1");
      // prepare the context for the forwarded page
      ctx.getGUIContext().setJSPForwardURL(null);
	      out.clear();
	      pageContext.forward(url);
      return;
    }
  }

	    out.write('\n');
	    out.write('\n');
	    out.write("\n\n");
  } catch (Throwable exc) {
      // The original writer is restored and its buffer cleared before the container's page
      // exception handling takes over.
      out = _jspx_out;
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(exc);
  } finally {
    // ----------------------------------------------------- Process finally after
    if (_jspxFactory != null) {
      // The page context is released on every path.
      _jspxFactory.releasePageContext(pageContext);
    }
  }
}
}
