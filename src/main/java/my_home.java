/*
 * Renders a user's personal home page as HTML and follows any forward that the page sets up. Each
 * request first gets or creates a session-scoped AustinContext and sends users who are not logged
 * in to the login page. It then checks view permission, may apply a locale from the request and
 * records user activity. Next it writes the head, with session-timeout scripts and a breadcrumb
 * path, and renders the selected page of the user's pages with its modules. A finally block closes
 * the performance log in a database transaction, and afterwards any forward URL left on the GUI
 * context (such as the no-privilege page) is followed.
 */
import com.ibm.ccd.customization.common.MyHome;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenPerPrfPreferencesTable;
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
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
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
 * The servlet container calls _jspService once per request; the only state kept across requests is
 * the static init flag and whatever lives in the session-scoped context.
 */
public class my_home extends HttpJspBase
{
  
  /** Menu Identifiers */
  static int subMenu = ResourceList.PAGE_OBJ_MY_HOME;

  /** CVS Tags */
  final static String cvsHeader  = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/my_home.jsp#1 $";
  final static String cvsTagName = "$Name$";

//-----NOTE: Generated code-------- 
  private static boolean _jspx_inited = false;

  /**
   * Called exactly once, from the guarded block at the top of _jspService; it has no body.
   */
  public final void _jspx_init() throws JspException
  {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
  {

    JspFactory _jspxFactory = null;

    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;

        // Any Tag objects left on this stack are released in the outermost finally block before
        // the page context is returned.
        Stack _jspx_nestTags = new Stack();

    try
    {
      // Double-checked test: the outer check avoids locking on every request, and the inner check
      // stops a second thread that was waiting on the lock from initialising again.
      if (_jspx_inited == false)
      {
        synchronized (this)
        {
          if (_jspx_inited == false)
          {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // The page gets a session and an 8192-byte buffer with autoflush. The buffer is what lets
      // _jspx_out.clear() discard already-written output before a forward, as long as the buffer
      // has not been flushed yet.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      out.write("<!--\n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n-->\n\n");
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
      // Three no-cache headers so browsers and proxies re-request the page on each visit instead
      // of showing a stale copy.
      response.setHeader("Pragma", "no-cache");
		    response.setHeader("Expires", "-1");
		    response.setHeader("Cache-Control", "no-cache");
                
      out.write("\n\n");
      out.write("\n\n");
 // This charset is the same Const.CHARSET_VALUE that the meta tag in the head declares later.
 response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
      out.write("\n");

/*
 * Contexts available for jsp file
 *	AustinContext		ctx;
 */

        AustinContext ctx = null;
        {
            // Locking on the session makes a look-up followed by a create atomic, so two parallel
            // requests from one user cannot each build and store their own context.
            synchronized (session)
            {
                if ((ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE)) == null)
                {
                    try
                    {
                        // Built through Beans.instantiate with this class's own loader, so the
                        // bean class is resolved the same way as the page class.
                        ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
                    }
                    catch (ClassNotFoundException exc)
                    {
                        throw new InstantiationException(exc.getMessage());
                    }
                    catch (Exception exc)
                    {
                        throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
                    }
                    // Stored in session scope, so every later page of the same session finds and
                    // reuses this context.
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }
        }

        out.write("\n");

        FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
        // Missing or unusable values fall back to null. A present trigo_login value makes the
        // context reload itself from this request before the validity check.
        String trigoLoginFlag = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);
        if (null != trigoLoginFlag)
        {
            ctx.initializeContextFromRequest(fuzaoRequest);
        }
        if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
        {
            // The original URL is kept for the login page only for the secure-invoker page or when
            // trigo_login was sent. For example, /my_home.jsp?trigo_login=1 is saved as that URI
            // plus "?" plus the same query string; otherwise null clears any earlier forward URL.
            String FRMforwardURL = ((subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER) || (null != trigoLoginFlag)) ? fuzaoRequest.getRequestURI() + "?" + fuzaoRequest.getQueryString() : null;
            ctx.getGUIContext().setJSPForwardURL(FRMforwardURL);
            out.write("\n");
            // Drops the markup buffered so far so the login page's output is sent alone.
            _jspx_out.clear();
            pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
            // The return still runs the outermost finally, which releases the page context.
            return;
        }

                 try
                { 
                    // Registration is undone by FuzaoThread.unregisterThread in the finally below.
                    // The perf log is reset so this request's timings start empty, and the
                    // "Page::" section opened here is closed in that same finally.
                    FuzaoThread.registerJSP(ctx.getPageURL(subMenu)); ctx.getPerfLog().reset(); 
                    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu)); 

			/**************************************************************************/
			// Check for permissions
			/**************************************************************************/
			
			boolean bNoAccess = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && 
								 subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
	                             !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
								 && !(subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
								 && !(subMenu == ResourceList.PAGE_OBJ_RENDERER)
								 && !(subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
								 && !(subMenu == ResourceList.PAGE_OBJ_SIGN_OUT)
								);

			// bNoAccess is true only when the user lacks the page's "__view" action and the page
			// is none of the exempt pages. An Austin-only page also fails for a non-Austin user.
			boolean bInvalidAustinFlag = (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin() );

			// Ids starting with "HELP_" are never blocked. A failed check only marks the context
			// invalid; the body section then shows a warning instead of content and sets the flag
			// back to valid.
			if((bNoAccess || bInvalidAustinFlag) && !(ctx.getPageId(subMenu).indexOf("HELP_") == 0 ) )
			{
				ctx.setValid(false);
			}

			ctx.getGUIContext().setCurrentSubMenu(subMenu);

			// Read once here and used both for the activity log (Austin users) and nowhere else
			// before the body.
			int _iCompanyId = ctx.getCompanyId();

            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n");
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
            out.write("<!-- i18n_begin by rmorgan, 2004-07-19 -->\n");
            out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n");
            out.write("<!-- i18n_end by rmorgan, 2004-07-19 -->\n\n");
            out.write("\n");
            out.write("\n");
    // Empty by default; when GB18030_enabled is configured as "on" it becomes a font-family style
    // attribute that is inserted into the tooltip cell of the popup script.
    String FP_GB="";
    if ((Configuration.getValue("GB18030_enabled","off")).equals("on"))
    { 
        FP_GB="style=\"font-family:宋体-18030\""; 
    }
            out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
            out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by tkessler, 2004-07-12");
            out.write("\n    var oPopup = window.createPopup();\nfunction show(obj)\n");
            out.write("{   \n    ");
            out.write("\n    var display='<table><tr><td nowrap ");
            out.print(FP_GB);
            // show(obj) shows the selected option's text in a popup. It first shows the popup at
            // zero size only to read its scrollWidth, then reopens it with that width at the
            // event's offsets.
            out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
 // Started here and stopped near the end of the body; its difference is both printed to the client
 // script and passed to AustinPerformance.
 final AustinTimer timer = new AustinTimer(); 
 // Splits the locale parameter on "_" into language, country and variant, for example "fr_CA"
 // gives ("fr","CA","") and "en" gives ("en","",""). StringTokenizer skips empty tokens, so "_US"
 // gives language "US", and an empty value gives an all-empty Locale.
 if(null != fuzaoRequest.getParameter("locale"))
 {
    String l_sLocale = fuzaoRequest.getParameter("locale");
    String l_sCountry="";
    String l_sLanguage="";
    String l_sVariant="";
    StringTokenizer stTokenizer = new StringTokenizer(l_sLocale, "_");
    if(stTokenizer.hasMoreTokens())
    {
        l_sLanguage = stTokenizer.nextToken();
        if(stTokenizer.hasMoreTokens())
        {
            l_sCountry = stTokenizer.nextToken();
            if(stTokenizer.hasMoreTokens())
                l_sVariant = stTokenizer.nextToken();
        }
    }
    Locale loc = new Locale(l_sLanguage, l_sCountry, l_sVariant);
    ctx.getLocaleContext().setLocale(loc);
 }

 // Only bit 0 of the log flag controls activity logging: a flag of 3 gives 1 & 3 = 1 and logs,
 // while 2 gives 0 and does not.
 if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) ==1) 
 { // log flag is set, we need to log into the DB

	int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
	// Austin users are logged against the context's current company id; everyone else is logged
	// against the company of their own user record.
	int companyForLog = ctx.isAustin() ? _iCompanyId : ((IUserData)ctx.getSecurityContext()).getCompanyId();
	Date now = new Date();

	GenSecLogUseractivity it = new GenSecLogUseractivity(userId,companyForLog,subMenu,now);	

	GenSecLogUseractivityTable.insert(ctx,it);
 }

 ctx.getLocalContext().setPage(subMenu);
 // Header timing section, closed right after the header output and before the body section begins.
 ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu)); 

 // The look must be rebuilt before its stylesheet is printed below, or this response would still
 // use the old look.
 if (null != fuzaoRequest.getParameter("display_look"))
 {
    ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
 }

            out.write("\n\n<html ");
            // The locale used here already reflects any locale parameter applied above, so a
            // right-to-left locale sent on this request affects this same response.
            if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()))
            {
              out.write(" dir=\"RTL\" ");
            }
            // Character-by-character writes that together emit ">", a newline, "<head>", a newline
            // and "<title>".
            out.write('>');
            out.write('\n');
            out.write('<');
            out.write('h');
            out.write('e');
            out.write('a');
            out.write('d');
            out.write('>');
            out.write('\n');
            out.write('<');
            out.write('t');
            out.write('i');
            out.write('t');
            out.write('l');
            out.write('e');
            out.write('>');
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
 
// The inactivity interval in seconds falls back to 30 * 60 = 1800 when the setting is absent or
// not a number. The warning lead is one sixth of it: 1800 / 6 = 300 s, so the scripts fire after
// (1800 - 300) * 1000 = 1,500,000 ms and the message says 300 / 60 = 5 minutes. Integer division
// applies throughout, so a setting of 100 gives a lead of 16 s and "0" minutes.
String strMaxInactiveInterval = Configuration.getValue("max_inactive_interval");
int intMaxInactiveInterval = StringUtils.checkInt( strMaxInactiveInterval, 30 * 60 ); //in seconds
int intMaxInactiveIntervalWarn = intMaxInactiveInterval / 6; //in seconds
            // In the IE4 variant, once the idle threshold is reached the user confirms and a
            // hidden form is submitted to /blank.jsp to keep the session alive, then the check is
            // scheduled again. Before the threshold, the check waits only the remaining time.
            out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print((intMaxInactiveInterval - intMaxInactiveIntervalWarn)*1000);
            out.write(")\n        {\n            if (window.confirm(\"");
            out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { (intMaxInactiveIntervalWarn/60) + "" }));
            out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((intMaxInactiveInterval - intMaxInactiveIntervalWarn)*1000);
            out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((intMaxInactiveInterval - intMaxInactiveIntervalWarn)*1000);
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print((intMaxInactiveInterval - intMaxInactiveIntervalWarn)*1000);
            // The non-IE4 variant opens a small centred window, writes a form and a confirm script
            // into it and closes it again; the confirm then submits the form and re-arms the timer
            // in the opener.
            out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
            out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { (intMaxInactiveIntervalWarn/60) + "" }));
            out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((intMaxInactiveInterval - intMaxInactiveIntervalWarn)*1000);
            out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((intMaxInactiveInterval - intMaxInactiveIntervalWarn)*1000);
            // The hidden iframe and its target form exist only in the IE4 branch, because only
            // resetTrigoSessionIE4 submits document.reset_session_form in this window.
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((intMaxInactiveInterval - intMaxInactiveIntervalWarn)*1000);
            out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((intMaxInactiveInterval - intMaxInactiveIntervalWarn)*1000);
            out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
            out.print(UtilBean.getToolbarPos(ctx));
            out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    // Builds the breadcrumb: sbSegment starts with the current page's name without a link, and
    // each ancestor is then prepended with a link and a separator image.
    StringBuffer sbPath = new StringBuffer();
    StringBuffer sbSegment = new StringBuffer();

    TopMenu2 tmMenu = ctx.getMenu(subMenu);
    IColorScheme cs = ctx.getGUIContext().getColorScheme(tmMenu.getColorSchemeName());

    sbPath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    sbSegment.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    sbSegment.append("<b><font color='#111111'>");
    sbSegment.append(tmMenu.getMainPageName(ctx));
    sbSegment.append("</font></b></td>");

    // Example with a chain C -> B -> A: the first pass gives [B][sep][C], and the second pass,
    // where A has no parent and so shows getName(), gives [A][sep][B][sep][C].
    while (tmMenu.getParentMenu() != null)
    {
        tmMenu = tmMenu.getParentMenu();

	String curr = (tmMenu.getParentMenu() == null) ? tmMenu.getName() : tmMenu.getMainPageName(ctx);
	// Keeps the segment built so far so that it can be appended after the new ancestor's cell,
	// which puts ancestors to its left.
	StringBuffer buf = sbSegment;
	sbSegment = new StringBuffer();

	sbSegment.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
	sbSegment.append(ctx.getPageURL(tmMenu.getMainPageId()));
	sbSegment.append("'><b><font color='#111111'>");
	sbSegment.append(curr);
	sbSegment.append("</font></b></a></td>");

	sbSegment.append("<td valign='middle'>"+cs.getSeparatorImgTag(ctx)+"</td>");

	sbSegment.append(buf);
    }
    sbPath.append(sbSegment);

    sbPath.append("</tr></table>");

            out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

// For pages with the add flag, a link cell is built and handed, escaped for JavaScript, to the
// left frame's LastVisitedModule.addLink. This happens only when every frame and object in the
// chain exists.
if (ctx.getPageAddFlag(subMenu)) {
                StringBuffer sbToolTip = new StringBuffer();
                sbToolTip.append("<a class=popupMenu target=rightframe href=\"");
                sbToolTip.append(ctx.getPageURL(subMenu));
                sbToolTip.append("\">");
                sbToolTip.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
                sbToolTip.append(ctx.getPageTitle(subMenu));
                sbToolTip.append("</td></a>");

            out.write("\n   page_bookmark_mylinks_submenu_id = '");
            out.print(ctx.getPageId(subMenu));
            out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
            out.print(subMenu);
            out.write("', '");
            out.print(StringUtils.escapeForJS(sbToolTip.toString()));
            out.write("');\n           }\n        }\n    }\n");
 } 
            // Pushes the breadcrumb markup into the parent window's path_of_active_page element,
            // if the parent has one.
            out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
            out.print(sbPath.toString());
            out.write("\";\n    }\n}\n\n</script>\n\n");
            // Two hidden inputs that expose the numeric page identifier and its string page id to
            // client scripts.
            out.println("<input type=hidden name=pageId value='" + (subMenu) + "'>");
            out.println("<input type=hidden name=pageStr value='" + (ctx.getPageId(subMenu)) + "'>");
 ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu)); 
 ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu)); 
 // False only when the permission check above marked the context invalid.
 if (ctx.isValid())
        {  
            out.write("\n");
            // Localised messages are escaped for JavaScript, since they sit inside double-quoted
            // string literals.
            out.write("\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
            out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
            out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
            out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
            out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
            out.write("\n\n\n");

	// The selected page id comes from "__page_id__", or from "page_id" when the first is missing
	// or yields 0; 0 means no page was chosen.
	String strRequestPageId = fuzaoRequest.getParameter("__page_id__");
	int intPageId = StringUtils.checkInt(strRequestPageId, 0);

	if (intPageId == 0)
	{
   	// check the request for page id
  		String strRequestPageId2 = fuzaoRequest.getParameter("page_id");
  		intPageId = StringUtils.checkInt(strRequestPageId2, 0);		
	}
	
	// Only "1" requests a delete, and then the first of the user's pages is selected instead.
	String strDeletePage = StringUtils.checkString(fuzaoRequest.getParameter("delete_page"), "0"); // default is 0, if not as expected
	
	// "-1" means no minimize or maximize change was requested; "0" and any other value are handled
	// further down.
	String strMinimized = StringUtils.checkString(fuzaoRequest.getParameter("minimized"), "-1"); // default is -1, if empty, no change made be made
	int intInstanceId = StringUtils.checkInt(fuzaoRequest.getParameter("instance_id"), GenPerPrfPreferencesTable.INSTANCE_ID_DEFAULT_VALUE);

	// The single-argument URLDecoder.decode uses the platform default charset.
	String strErrorMsg = StringUtils.getRidOfLessThan(URLDecoder.decode(StringUtils.checkString(fuzaoRequest.getParameter("errorMsg"), ""))); // default is empty, if not as expected
	
            out.write("\n\n");

boolean bPageExist = false;
String strTitle = new String(ctx.getMessage(ResourceList.GENERAL_INFO_MY_PAGE).toString());

//Output selected page, or forward to the no-privilege page
String[][] pages = MyHome.getUserPages(ctx, ((IUserData)ctx.getSecurityContext()).getUserId());
// Each row is read as [0] = page id as a string and [1] = page title.
int iTotalPages = pages.length;
	
// With no selection or after a delete, the first row's id is used, or -1 when the user has no
// pages. The page then counts as existing even when the list is empty.
if (intPageId == 0 || strDeletePage.equals("1" ))
{
    if (pages.length > 0) 
    {
        String[] row = (String[])pages[0];
        intPageId = Checks.checkPageId(row[0]);
    }
    else
    {
        intPageId = -1; // no pages
    }

    bPageExist = true;
}


// Matches by string equality against the decimal form of the id, so a row id of "42" matches 42; a
// matching row also supplies the title.
for (int index = 0; index < pages.length; index++)
{
    if (Integer.toString(intPageId).equals(pages[index][0])) // check if selected page exist
    {
       bPageExist = true;
       strTitle = pages[index][1];
    }
}
	
// An unknown page id does not forward at once: the URL is stored here and followed after the
// finally block, once buffered output has been cleared.
if (bPageExist == false)
{
    ctx.getGUIContext().setJSPForwardURL(Tools.getURL(ctx, ResourceList.PAGE_OBJ_NO_PRIVILEGE));
}
else
{
    // Toggles the stored state: a sent value of "0" saves "1", and any other value saves "0". A
    // failure is appended to the error message shown on the page instead of ending the request.
    if (!strMinimized.equals("-1"))
    {
        //The module has been minimized or maximized - we need to update the Preferences
        //accondingly.
        
        try
        {
            if (strMinimized.equals("0"))
            {
                MyHome.updateMinimizeValue(ctx, "1", intInstanceId);
            }
            else
            {
                MyHome.updateMinimizeValue(ctx, "0", intInstanceId);
            }
        }
        catch (Exception ex)
        {
            strErrorMsg += "<br>" + ex;
        }
    }

            // Three forms post back the current page id: to this page (instance_id and minimized
            // filled by client script), to the customize page and to the edit-parameters page.
            out.write("\n\n        <form method=\"post\" name=\"my_home_form\" action=\"");
            out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_MY_HOME));
            out.write("\">\n            <input type=\"hidden\" name=\"page_id\" value=\"");
            out.print(intPageId);
            out.write("\">\n            <input type=\"hidden\" name=\"instance_id\" value=\"\">\n            <input type=\"hidden\" name=\"minimized\" value=\"\">\n        </form>\n\n        <form method=\"post\" name=\"customize_form\" action=\"");
            out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CUSTOMIZE));
            out.write("\">\n            <input type=\"hidden\" name=\"page_id\" value=\"");
            out.print(intPageId);
            out.write("\">\n        </form>\n\n        <form method=\"post\" name=\"edit_form\" action=\"");
            out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_EDIT_PARAMS));
            out.write("\">\n            <input type=\"hidden\" name=\"page_id\" value=\"");
            out.print(intPageId);
            out.write("\">\n            <input type=\"hidden\" name=\"instance_id\" value=\"\">\n        </form>\n\n        ");

                if (!strErrorMsg.equals(""))
                {
                    out.println(UtilBean.showResult(ctx, strErrorMsg + "<br>"));
                }

                // Customize is offered only for an id that Checks.isPageIdValid accepts. New is
                // offered only when the id is not valid, such as -1 for no pages, and the user has
                // fewer than 10 pages; it submits customize_form with page_id 0.
                String strCustomize = (Checks.isPageIdValid(intPageId)) ? UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_CUSTOMIZE_BUTTON), "onClick='document.customize_form.submit(); return false'", 
                                                 true, null) : "&nbsp;";
                String strNew = (iTotalPages < 10 && !Checks.isPageIdValid(intPageId)) ? UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_NEW_BUTTON), "onClick='f=document.customize_form;f.page_id.value=0;f.submit(); return false'", 
                                                 true, null) : "&nbsp;";
                String strTitleText = new StringBuffer().append("<font color='ffffff'>&nbsp;&nbsp;<b>").append(StringUtils.getRidOfLessThan(strTitle)).append("</b></font>").append("").toString();
                // Three header cells share the colour scheme's header image: New aligned right, a
                // 3-pixel spacer, and Customize aligned left.
                String strHeader = new StringBuffer().append("<td><table border=0 cellspacing=0 cellpadding=0><tr><td background='").append(ctx.getGUIContext().getColorScheme(ctx.getPageColorScheme(subMenu)).getHeaderImgSrc(ctx)).append("' align=right>").append(strNew).append("</td><td background='").append(ctx.getGUIContext().getColorScheme(ctx.getPageColorScheme(subMenu)).getHeaderImgSrc(ctx)).append("' width='3'><img src='/images/newlook/spacer.gif' width='3'></td><td background='").append(ctx.getGUIContext().getColorScheme(ctx.getPageColorScheme(subMenu)).getHeaderImgSrc(ctx)).append("' align=left>").append(strCustomize).append("</td></tr></table></td>").toString();
           
                out.println("<table border=0 cellspacing=0 cellpadding=2 width='100%'><tr><td>");
                out.println(ctx.getGUIContext().getLook().startNamedParagraph(subMenu, strTitleText, -1, strHeader));
                // The new-user text appears only when no valid page is selected.
                if (!Checks.isPageIdValid(intPageId))
                {
                    out.println("" + ctx.getMessage(ResourceList.GENERAL_INFO_NEW_USER_MSG).toString() + "");
                }
                out.println(ctx.getGUIContext().getLook().endParagraph());
                out.println("</td></tr></table>");
                
            out.write("\n\n        <table border=0 cellspacing=0 cellpadding=2 width=\"100%\">\n            ");
            // Module rows for the selected page, built for the current company and user.
            out.println(MyHome.getModulesHTML(fuzaoRequest, ctx, intPageId, subMenu, ctx.getCompanyId(), ((IUserData)ctx.getSecurityContext()).getUserId()));
            out.write("\n        </table>\n        <br>\n\n");
   
    
} 
            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n\n<!-- start footer -->\n\n");
   }
        else
        {
            // Shown when the access checks failed. The flag is reset afterwards so the next
            // request on this session starts valid.
            out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
            out.println("You do not have privilege to access this page.<br>");
            out.println(ctx.getGUIContext().getLook().endParagraph());

            ctx.setValid(true);
        }
    ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu)); 
            // initialTime was set by the head scripts, so this measures the client time from head
            // to footer.
            out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
    // Timing failures are only printed so that the footer and the rest of the page are still
    // written.
    try
    {
        timer.stop();
        out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");

        AustinPerformance.update(subMenu, timer.getDiff());
    }
    catch (Throwable t)
    {
        t.printStackTrace();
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
        catch (final Throwable t)
        {
            // The default error output is a script that sends the top window to the static error
            // page.
            String sbListPath = new StringBuffer("<script language=\"JavaScript\">\ntop.document.location.href = \"").append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)).append("\"\n").append("</script>\n").toString();

            try
            {
                String strStackTraceMSG = "Not an AustinException";
                // AustinException is not logged here; every other throwable is logged with its
                // stack trace.
                if (!(t instanceof AustinException))
                {
                    Logger.getLogger("jsp.footer").error(strStackTraceMSG, t);
                }

                //Show the exception stack trace when exception_visible is enabled
                if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
                {
                    CharArrayWriter caw = new CharArrayWriter(1000);
                    PrintWriter pw = new PrintWriter(caw);
                    t.printStackTrace(pw);
                    sbListPath = UtilBean.showError(ctx, caw.toString());
                    pw.close();
                }
            }
            catch (Throwable t1)
            {
            }
            finally
            {
                // Runs even if logging or formatting threw, so the client always gets either the
                // redirect or the trace.
                out.println(sbListPath);
            }
        }
        finally
        {
            try
            {
                // Database cleanup comes first. The page timing section is then closed, and the
                // perf log is dumped inside its own transaction and committed.
                ctx.getDBContext().cleanUp();
                ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                ctx.getDBContext().useTransaction();
                ctx.getPerfLog().dump();
                ctx.getDBContext().commit();
            }
            catch (Throwable t)
            {
                // A failed dump rolls back only the perf-log transaction; the page output already
                // written stays.
                ctx.getDBContext().rollback();
                t.printStackTrace();
                Logger.getLogger("jsp.footer").error("Performance: rollback", t);
            }
            finally
            {
                // Runs whether the dump committed or rolled back, so the context holds no open
                // database state into the next request.
                ctx.getDBContext().cleanUp();
            }

            // Undoes the FuzaoThread.registerJSP call made at the start of the body.
            FuzaoThread.unregisterThread();
        }

        // Follows a forward URL set during this request, for example the no-privilege page for an
        // unknown page id.
        if((null != ctx) && (null != ctx.getGUIContext()) && (ctx.getGUIContext().isJSPForwardSet()))
		{
			StringBuffer sbParams = new StringBuffer("");
			//GET the parameters from the AustinContext
			HashMap hmParams = ctx.getGUIContext().getJSPForwardParams();
			if(null != hmParams && hmParams.size() > 0)
			{
				int index=0;
				// Parameters are joined with "?" before the first and "&" before the rest, so
				// {a=1, b=2} becomes "?a=1&b=2". HashMap iteration order decides which parameter
				// comes first.
				for(Iterator i = hmParams.entrySet().iterator(); i.hasNext();)
				{
					Map.Entry e = (Map.Entry)i.next();

					String sName = (String)e.getKey();
					String sPara = (String)e.getValue();
					if(index == 0)
					{
						sbParams.append(new StringBuffer().append("?").append(sName).append("=").append(sPara).append("").toString());
					}
					else
					{
						sbParams.append(new StringBuffer().append("&").append(sName).append("=").append(sPara).append("").toString());
					}
					index++;
				}
			}

			//Set the forward context.
			String sURL = new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL()).append(new String(sbParams.toString().getBytes("UTF-8"), "ISO8859-1")).toString();
			// Before this, the parameter string's UTF-8 bytes are read back as ISO-8859-1, one
			// char per byte, so "é" becomes two chars. The URL is cleared here so a later request
			// on the same session does not forward again.
			ctx.getGUIContext().setJSPForwardURL(null);
			
			// Discards the page output buffered so far so only the forward target's output is
			// sent.
			_jspx_out.clear();
       		pageContext.forward(sURL);
		
		return;
		}

            out.write("\n");
            out.write("\n");
            out.write("\n");
        }
        catch (Throwable t)
        {
            // Any error outside the inner handler clears the unflushed buffer before the
            // container's page-exception handling takes over.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        }
        finally
        {
        // Always runs, including after the early returns for login and forward, so the page
        // context is returned to the factory.
        while (!_jspx_nestTags.empty())
        ((Tag)_jspx_nestTags.pop()).release();
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
  }
}
