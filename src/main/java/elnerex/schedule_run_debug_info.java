/*
 * Renders an HTML page with the debug log of one scheduler job run and a button bar linking to
 * that run's other reports and compare actions. The run is either a past one, picked by schedule
 * id and index, or the one currently in progress. _jspService first fetches or creates the
 * session-scoped AustinContext and forwards to the login page if its security context is not
 * valid. It then checks view access and writes the head (session keep-alive script, breadcrumb),
 * the body and a footer with timings. Errors from the page become a redirect script, the
 * performance log is committed in a finally block, and any forward queued in the GUI context is
 * carried out last.
 */
package elnerex;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ccd.perf.view.ScheduleDetailViewer;
import com.ibm.ccd.scheduler.common.JobStatus;
import com.ibm.ccd.scheduler.common.RunningInfoPlus;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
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
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;
import common.web.webactions.WebAction;
import common.web.webactions.gen.SchRunProgressForJobCurrentCompareWA;
import common.web.webactions.gen.SchRunProgressForJobHistoricalCompareWA;
import common.web.webactions.gen.SchRunProgressForScheduleCurrentCompareWA;
import common.web.webactions.gen.SchRunProgressForScheduleHistoricalCompareWA;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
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

public class schedule_run_debug_info extends HttpJspBase
    {

  /**
   * Page identifier passed to every context lookup below: URL, page id, title, menu, access
   * action, activity log and performance statistics. It is static, so all requests and threads
   * read the same value.
   */
  static int subMenu = ResourceList.PAGE_OBJ_SCHEDULE_RUN_DEBUG_INFO;

  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/scheduler/jsp/schedule_run_debug_info.jsp#1 $";
  static final String cvsTagName = "$Name:  $";

     /**
      * Guards the one-time call to _jspx_init. It is tested once without a lock and again inside a
      * lock on this servlet, so concurrent first requests don't both run the init.
      */
     private static boolean _jspx_inited = false;

     /**
      * Has an empty body, so the guarded init in _jspService only ends up setting the flag.
      */
     public final void _jspx_init() throws org.apache.jasper.runtime.JspException
    {
    }

     /**
      * Builds the whole response in one pass. Anything thrown and not handled by the inner blocks
      * lands in the outer catch, which clears buffered output and hands the throwable to the page
      * context. The outer finally returns the page context to the factory on every exit, including
      * the early forward to the login page.
      */
     public void _jspService(HttpServletRequest request, HttpServletResponse response)
	throws java.io.IOException, ServletException
    {
	JspFactory _jspxFactory = null;
	javax.servlet.jsp.PageContext pageContext = null;
	HttpSession session = null;
	JspWriter out = null;
	Stack _jspxTagStack = new Stack();
	try {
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
	  // Asks for a session and an 8192-character buffer with autoflush. The out.clear() calls
	  // before each forward need all output so far to still be in this buffer, because
	  // JspWriter.clear throws an IOException once any of it has been flushed.
	  pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
	  pageContext.getServletContext();
	  pageContext.getServletConfig();
	  session = pageContext.getSession();
	  out = pageContext.getOut();
	  out.write("<!--\n");
	  out.write("-- Acme Confidential\n");
	  out.write("-- OCO Source Materials\n");
	  out.write("-- 5724-I68.\n");
	  out.write("-- (C) Copyright Acme Corp. 2000, 2004 - All Rights Reserved.\n");
	  out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure\n");
	  out.write("-- restricted by GSA ADP Schedule Contract with Acme Corp.\n");
	  out.write("-->\n");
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
	  out.write("\n");
	  out.write("\n\n");
	  out.write("\n\n");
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

  // Header
  response.setHeader("Pragma", "no-cache");  // HTTP 1.0	
  response.setHeader("Expires", "-1");
  response.setHeader("Cache-Control", "no-cache");

	  out.write("\n\n");
	  out.write("\n\n");
 // Overrides the ISO-8859-1 content type set at the start with the charset from Const, which the
 // meta tag in the head repeats.
 response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
	  out.write("\n");

    AustinContext ctx = null;
    // Locking on the session keeps two simultaneous requests of one session from each creating a
    // context and storing different ones. The second request finds the bean the first one stored.
    synchronized(session)							
    {												
        ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);	
        if (ctx == null)							
        {											
            try
            {									
                // Created through Beans.instantiate with this servlet's class loader. A missing
                // class becomes an InstantiationException and any other failure a
                // ServletException; both reach the outer catch because this code runs inside the
                // outer try.
                ctx = (AustinContext)Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
            }
            catch (ClassNotFoundException exc)
            {									
                throw new InstantiationException(exc.getMessage());	
            }
            catch (Exception exc)
            {									
                throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext" , exc);	
            }
            // Stored in session scope, so the same context object, with its locale, security and
            // GUI state, serves every later page of the session.
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);	
        }										
    }  

	  out.write("\n");

  FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
  // A trigo_login parameter makes the context initialise itself from this request before the
  // validity check below, so the login request itself can pass that check.
  String trigo_login = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);
  if (null != trigo_login)
  {
      ctx.initializeContextFromRequest(fuzaoRequest);
  }
  if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid())
  {   
      String return_url = null;
      // By De Morgan this is true when the page is the secure invoker page or the request carried
      // trigo_login. Only then is the current URL and query string kept as the return target;
      // otherwise the forward URL is set to null.
      if (!(subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER && null == trigo_login))
      {
          return_url = fuzaoRequest.getRequestURI() + "?" + fuzaoRequest.getQueryString();
      }
      ctx.getGUIContext().setJSPForwardURL(return_url);
      out.write("\n");
// Buffered output is cleared so the login page starts on an empty response. Returning here skips
// the inner try, so none of its performance, database or thread cleanup runs for this request.
out.clear(); pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
      return;
  }

  try
  {
        // This registration is undone by FuzaoThread.unregisterThread in the inner finally. The
        // performance log reset and begun here is ended and dumped there, so both stay paired even
        // when the body throws.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

        // Despite its name, true means the page may be shown: either it is the no-privilege or
        // sign-out page, or the user holds the view action built from the page id plus "__view".
        boolean page_skip_authorization = 
                 (subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE)
                || (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT)
                || ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(
                        ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"));

        // Adds further page ids that are let through without the view action; they matter for this
        // page only if subMenu equals one of them.
        page_skip_authorization = page_skip_authorization
            || (subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
            || (subMenu == ResourceList.PAGE_OBJ_RENDERER)  
            || (subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
            || (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT);

        boolean req_austin = ctx.getPageAustinOnlyFlag(subMenu);

        // Access is marked as denied when the page is not allowed, or when the page is flagged
        // Austin-only and ctx.isAustin() is false. Page ids beginning with "HELP_" are exempt,
        // since indexOf returns 0 only for that prefix. Rendering continues either way; the flag
        // is read where the body starts.
        if (   (!page_skip_authorization)     
            || (  req_austin  
                  && !ctx.isAustin()))
        {
            if (ctx.getPageId(subMenu).indexOf("HELP_") != 0)
            {
                // neither Austin Nor Authorized
                ctx.setValid(false);
            }
        }

        ctx.getGUIContext().setCurrentSubMenu(subMenu);
        int companyId;
        // Read here for the activity log, which uses it only when ctx.isAustin() is true.
        companyId = ctx.getCompanyId();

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
	      out.write("\n\n<!-- i18n_begin by pdavis, 2004-07-19 -->\n");
	      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by pdavis, 2004-07-19 -->\n\n");
	      out.write("\n");
	      out.write("\n");

  String style_font = "";
  // When GB18030_enabled is "on", a font-family attribute is built and inserted into the popup
  // cell of show() below. Otherwise the cell gets no extra attribute.
  if (Configuration.getValue("GB18030_enabled", "off").equals("on"))
  {
      style_font = "style=\"font-family:\u5b8b\u4f53-18030\"";
  }

	      out.write("\n");
	      out.write("\n");
	      // Client-side start time; the footer script subtracts it from the time there to report
	      // client milliseconds.
	      out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");
	      out.write("\n");
	      out.write("\n");
	      out.write("<script language=\"JavaScript\">\n");
	      out.write("    var pagectx = new Object();\n");
	      out.write("    // i18n_begin by rlopez, 2004-07-12\n");
	      out.write("    var oPopup = window.createPopup();\n");
	      // show() displays the selected option's text in an IE popup twice. The first time is at
	      // zero width, only to read the content's scrollWidth; the second is at that width,
	      // placed by the mouse offset within the select element.
	      out.write("function show(obj)\n");
	      out.write("{   \n");
	      out.write("    \n");
	      out.write("    var display='<table><tr><td nowrap ");
      out.print(style_font);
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

  // Created after authentication and head output are done. It is stopped in the footer, where its
  // difference is written as server time and passed to AustinPerformance for this page.
  AustinTimer timer = new AustinTimer();

  // locale parameter has the form language_country_variant
  if (null != fuzaoRequest.getParameter("locale"))
  {
      // StringTokenizer drops empty tokens. So "fr_CA" gives language fr and country CA, "en"
      // gives only a language, and "_US" gives language US with no country. An empty value yields
      // a Locale with all three parts empty.
      String locale_str = fuzaoRequest.getParameter("locale");
      String country = "";
      String language = "";
      String variant = "";
      StringTokenizer st = new StringTokenizer(locale_str, "_");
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
      // The locale is stored in the session's context, so it holds for later pages too, not just
      // this response.
      ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
  }

        // Bit 0 of the user's log flag switches activity logging on: a flag of 3 gives 3 & 1 = 1
        // and a row is inserted, while a flag of 2 gives 0 and nothing is logged. The row records
        // user, company, this page and the current time.
        if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1)
        {
            int user_id = ((IUserData)ctx.getSecurityContext()).getUserId();
            // When ctx.isAustin() is true the row uses the context's current company; otherwise it
            // uses the company in the user's own data.
            int log_company_id = ctx.isAustin() ? companyId :
                ((IUserData)ctx.getSecurityContext()).getCompanyId();
            GenSecLogUseractivityTable.insert(ctx,
                new GenSecLogUseractivity(
                user_id,
                log_company_id,
                subMenu,
                new Date()));
        }

  ctx.getLocalContext().setPage(subMenu);

  // Header timing section; it is ended just after the hidden page inputs are written.
  ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

  // A display_look parameter rebuilds the look before anything below reads it, so the style sheet,
  // paragraphs and bottom row all use the new look.
  String disp_look = fuzaoRequest.getParameter("display_look");
  if (null != disp_look)
  {
      ctx.getGUIContext().buildLook(disp_look);
  }

	      out.write("\n");
	      out.write("\n");
	      out.write("<html ");
 // Right-to-left locales get dir="RTL" on the html element.
 if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) { 
	      out.write(" dir=\"RTL\" ");
 } 
	      out.write(">\n");
	      out.write("<head>\n");
	      out.write("<title>");
      out.print(Tools.displayTitle(ctx, subMenu));
	      out.write("</title>\n");
	      out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
	      out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(Const.CHARSET_VALUE);
	      out.write("\">\n");
	      out.write("\n");
      out.print(UtilBean.getHeadFont());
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
	      out.write("\n");
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
	      out.write("\n");
	      out.write("\n");
      out.print(UtilBean.getAppFont(ctx));
	      out.write("\n");
	      out.write("\n");
  
	// Session timeout in seconds, with 1800 as the fallback given to checkInt; the warning lead
	// time is one sixth of it. With 1800 the lead is 300, the script checks at (1800 - 300) * 1000
	// = 1,500,000 ms, and the message shows 300 / 60 = 5 minutes. Integer division applies, so a
	// timeout of 30 gives a lead of 5 and a message of 0 minutes.
	int imaxinactiveinterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30 * 60);	
    int imsgpopupinterval =  imaxinactiveinterval / 6;

	      out.write("\n");
	      out.write("<script language=\"JavaScript\">\n");
	      out.write("\n");
	      out.write("\n");
	      out.write("    setLastPostTime();\n");
	      // Once the time since the last post reaches the warning threshold, this asks the user.
	      // On confirmation it submits the hidden reset form to /blank.jsp and starts a new
	      // full-length timer. Before the threshold it reschedules itself for the time remaining.
	      out.write("    function resetTrigoSessionIE4()\n");
	      out.write("    {\n");
	      out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
	      out.write("        if (timeSinceLastPost >= ");
      out.print((imaxinactiveinterval - imsgpopupinterval) * 1000);
	      out.write(")\n");
	      out.write("        {\n");
	      out.write("            if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(imsgpopupinterval / 60) + ""}) );
	      out.write("\"))\n");
	      out.write("            {\n");
	      out.write("                var f = document.reset_session_form;\n");
	      out.write("                f.submit();\n");
	      out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((imaxinactiveinterval - imsgpopupinterval) * 1000);
	      out.write(");\n");
	      out.write("            }\n");
	      out.write("        }\n");
	      out.write("        else\n");
	      out.write("        {\n");
	      out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((imaxinactiveinterval - imsgpopupinterval) * 1000);
	      out.write("-timeSinceLastPost);\n");
	      out.write("        }\n");
	      out.write("    }\n");
	      out.write("\n");
	      // Same check for non-IE browsers, but the confirm and the form submit run inside a small
	      // popup window written on the fly, which schedules the next check on its opener.
	      out.write("    function resetTrigoSessionPopup(a) {\n");
	      out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
	      out.write("        if (timeSinceLastPost >= ");
      out.print((imaxinactiveinterval - imsgpopupinterval) * 1000);
	      out.write(")\n");
	      out.write("        {\n");
	      out.write("            h = 100;\n");
	      out.write("            w = 100;\n");
	      out.write("            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n");
	      out.write("            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n");
	      out.write("            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n");
	      out.write("                \n");
	      out.write("            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n");
	      out.write("            reset_session_window.document.writeln('<html><body>');\n");
	      out.write("            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n");
	      out.write("            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n");
	      out.write("            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(imsgpopupinterval / 60) + ""}) );
	      out.write("\"))');\n");
	      out.write("            reset_session_window.document.writeln('    {');\n");
	      out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
	      out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((imaxinactiveinterval - imsgpopupinterval) * 1000);
	      out.write(");');\n");
	      out.write("            reset_session_window.document.writeln('    }');\n");
	      // The closing script tag is written as <\/script> so the browser parsing this page does
	      // not end the outer script block at that point.
	      out.write("            reset_session_window.document.writeln('<\\/script>');\n");
	      out.write("            reset_session_window.document.writeln('</body></html>');\n");
	      out.write("            reset_session_window.close();\n");
	      out.write("        }\n");
	      out.write("        else\n");
	      out.write("        {\n");
	      out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((imaxinactiveinterval - imsgpopupinterval) * 1000);
	      out.write("-timeSinceLastPost);\n");
	      out.write("        }\n");
	      out.write("    }\n");
	      out.write("\n");
	      // For IE a hidden iframe becomes the target of the reset form, so submitting it does not
	      // replace this page.
	      out.write("    if (IE4)\n");
	      out.write("    {\n");
	      out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
	      out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
	      out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
	      out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((imaxinactiveinterval - imsgpopupinterval) * 1000);
	      out.write(");\n");
	      out.write("    }\n");
	      out.write("    else\n");
	      out.write("    {\n");
	      out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((imaxinactiveinterval - imsgpopupinterval) * 1000);
	      out.write(");\n");
	      out.write("    }\n");
	      out.write("</script>\n");
	      out.write("\n");
	      out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n");
	      out.write("\n");
      out.print(UtilBean.getToolbarPos(ctx));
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

   // breadcrumb path from the root menu down to this page
   String prev_path = "";
      // path_body holds the breadcrumb built so far, from the highest menu reached down to this
      // page. path_html wraps it in a one-row table once the loop ends.
      StringBuffer path_html = new StringBuffer(128);
      StringBuffer path_body = new StringBuffer(128);
    TopMenu2 menu = ctx.getMenu(subMenu);  
  // The colour scheme comes from this page's own menu and supplies the separator image at every
  // level.
  IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());
  
    path_html.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
            path_body.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
            
            path_body.append("<b><font color='#111111'>"); 

            // The current page's name is bold and not a link, and it becomes the right-most cell.
            path_body.append(menu.getMainPageName(ctx));
            path_body.append("</font></b></td>");
 
      // Each pass moves one menu up and puts a linked cell plus a separator in front of what was
      // built. For menus A > B > C, with C this page's menu, the path starts as "[C]". The first
      // pass gives "[B] sep [C]". The second reaches root A, uses A.getName() instead of a main
      // page name, and gives "[A] sep [B] sep [C]".
      while (menu.getParentMenu() != null)
      {
    menu = menu.getParentMenu();
  String name = null == menu.getParentMenu() ? menu.getName() : menu.getMainPageName(ctx);

    prev_path = path_body.toString();
            
    path_body = new StringBuffer(256);
            path_body.append("<td valign='middle' nowrap style='font-size:7pt'>");
            path_body.append("<a ");
            path_body.append("target=rightframe ");
            path_body.append("href='");

        // Each ancestor links to its main page, opened in the frame named rightframe.
        path_body.append(ctx.getPageURL(menu.getMainPageId()));

            path_body.append("'>");

            path_body.append("<b><font color='#111111'>");
              
            path_body.append(name);

            path_body.append("</font></b></a></td>");
            path_body.append("<td valign='middle'>");

           path_body.append(colorScheme.getSeparatorImgTag(ctx));

            path_body.append("</td>");
            path_body.append(prev_path);  
  }
        path_html.append(path_body);

  path_html.append("</tr></table>");

	      out.write("\n");
	      out.write("\n");
	      out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n");
	      out.write("\n");
	      out.write("<script language='JavaScript'>\n");
	      out.write("\n");
	      out.write("var page_bookmark_mylinks_extra = '';\n");
	      out.write("var page_bookmark_mylinks_title = '';\n");
	      out.write("var page_bookmark_mylinks_submenu_id = '';\n");

  // Pages with the add flag register themselves as a link in the left frame's last-visited list.
  // Each frame level is checked for null, so the script does nothing when the page is shown
  // outside that frameset.
  if (ctx.getPageAddFlag(subMenu))
  {
    String class_name = "popupMenu";
    String page_name = ctx.getPageTitle(subMenu);
    // Anchor markup for that link; it goes through escapeForJS because it is embedded in a
    // single-quoted JavaScript string.
    String str =
            "<a class=" + class_name + " target=rightframe " 
        +   "href=\"" +  ctx.getPageURL(subMenu) + "\">"
        +   "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" "
        +   "onMouseOut=this.style.backgroundColor=\"\">"
        +   page_name
        +   "</td></a>";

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
      out.print(StringUtils.escapeForJS(str));
	      out.write("');\n");
	      out.write("           }\n");
	      out.write("        }\n");
	      out.write("    }\n");

  }

	      out.write("\n");
	      out.write("\n");
	      out.write("if (window.parent)\n");
	      out.write("{\n");
	      out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
	      out.write("    {\n");
	      // Copies the breadcrumb into the parent frame's path_of_active_page element when that
	      // element exists. The breadcrumb quotes its attributes with single quotes so it can sit
	      // inside this double-quoted string.
	      out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(path_html.toString());
	      out.write("\";\n");
	      out.write("    }\n");
	      out.write("}\n");
	      out.write("\n");
	      out.write("</script>\n");
	      out.write("\n");

      out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
      out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

        ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

        ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

        // Inaccessible condition after some processing has occured on the page
        if (!ctx.isValid())
        {
            out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
            out.println("You do not have privilege to access this page.<br>");
            out.println(ctx.getGUIContext().getLook().endParagraph());
            // The context lives in the session and nothing else sets the flag back, so it is reset
            // here; otherwise the next page the user opens would also show this warning.
            ctx.setValid(true);
        }
        else
        {
	      out.write("\n");
	      out.write("\n");
	      out.write("<script>\n");
	      out.write("function smartrenderer()\n");
	      out.write("{\n");
	      // Message texts are escaped for JavaScript because they are placed inside double-quoted
	      // strings.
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
	      out.write("\n");
	      out.write("\n");

    // The Back button comes first in the bar. Its BackLink is also written into the refresh form
    // below, so Back keeps working after a refresh.
    common.util.ButtonList list = new ButtonList();
    BackLink back = new BackLink(fuzaoRequest);
    list.addButton(ctx, back);

    // Parameters are parsed by Checks. An invalid job id shows a no-information message, and
    // neither the debug log nor the button bar is written.
    int job_id = Checks.checkJobId(fuzaoRequest.getParameter("job_id"));
    int sch_id = Checks.checkScheduleId(fuzaoRequest.getParameter("sch_id"));
    int sch_index = Checks.checkScheduleIndex(fuzaoRequest.getParameter("sch_index"));

    if (!Checks.isJobIdValid(job_id))
    {
        out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.SCHEDULER_INFO_NO_INFO_AVAILABLE_FOR_THIS_JOB).toString()));
    }
    else
    {
        // A run counts as historical only when both the schedule id and the schedule index are
        // valid. The log then comes from ScheduleDetailViewer by index, and the compare actions
        // are the historical ones.
        boolean is_history = Checks.isScheduleIdValid(sch_id) && Checks.isScheduleIndexValid(sch_index);     
        WebAction job_compare = null;
        WebAction schedule_compare = null;
        if (is_history)
        {
                    out.println(ctx.getGUIContext().getLook().displayParagraph(subMenu,
                        ctx.getMessage(ResourceList.SCHEDULER_INFO_DEBUG_LOG).toString(),
                        ScheduleDetailViewer.getDebugLog(ctx, sch_index)));

                    job_compare = new SchRunProgressForJobHistoricalCompareWA(ctx, job_id, sch_id, sch_index);
                    schedule_compare = new SchRunProgressForScheduleHistoricalCompareWA(ctx, job_id, sch_id, sch_index);
        }
        else
        {
          // For a running job the bar gets a Refresh button that submits page_refresh_form,
          // reloading this page with the same ids.
          list.addButton(
                UtilBean.getSubmitButtonJS(
                    ctx, 
                      ctx.getMap(ResourceList.SCHEDULER_MAP_REFRESH),
                        "onClick='" + "document.page_refresh_form.submit(); return false" + "'",
                             true));
        
            // A null RunningInfoPlus means the job is not running. Only a not-running message is
            // shown, and no compare actions are built, so the report buttons are left out.
            RunningInfoPlus r = JobStatus.getRunningInfoPlusByJobId(job_id);
            if (null != r)
            {
                // sch_id is taken from the running job, so the report buttons and the refresh form
                // carry that id instead of the requested one.
                sch_id = r.getScheduleId();
                out.println(ctx.getGUIContext().getLook().displayParagraph(subMenu,
                    ctx.getMessage(ResourceList.SCHEDULER_INFO_DEBUG_LOG).toString(),
                    r.getDebugLog()));

                job_compare = new SchRunProgressForJobCurrentCompareWA(ctx, job_id, sch_id, sch_index);
                schedule_compare = new SchRunProgressForScheduleCurrentCompareWA(ctx, job_id, sch_id, sch_index);                
            }
            else
            {
                out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.SCHEDULER_INFO_JOB_NOT_RUNNING).toString()));
            }
        }

        // Both actions are set only when a debug log was displayed, so the report buttons appear
        // only next to a log.
        if (job_compare != null && schedule_compare != null)
        {
            list.addButton(
              UtilBean.getSubmitButtonJS(
                ctx, 
                ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_INFO),
                    "onClick='" + "submit_schedule_run_info(\"" + job_id + "\", \"" +  sch_id  + "\", \"" + sch_index + "\"); return false;" + "'",
                     true,
                     ctx.getMessage(ResourceList.ADMIN_INFO_BUTTON_STRING_PROGRESS_CHART).toString()));
              
            list.addButton(
              UtilBean.getSubmitButtonJS(
                ctx, 
                ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_PERF),
                    "onClick='" + "submit_schedule_run_perf_info(\"" + job_id + "\", \"" +  sch_id  + "\", \"" + sch_index + "\"); return false;" + "'",
                     true,
                     ctx.getMessage(ResourceList.ADMIN_INFO_BUTTON_STRING_PERFORMANCE).toString()));
              
            // Unlike the entries around it, the debug report entry is plain image and text with no
            // submit action.
            list.addButton(
              "<table border=0><tr><td>" + ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_DEBUG) + "</td><td>" +
                  ctx.getMessage(ResourceList.ADMIN_INFO_BUTTON_STRING_DEBUG_REPORT).toString() +
                  "</td></tr></table>"
              );
              
            list.addButton(
               UtilBean.getSubmitButtonJS(
                  ctx, 
                  ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_PROG),
                      "onClick='" + "submit_schedule_run_progress_info(\"" + job_id + "\", \"" + sch_id  + "\", \"" + sch_index + "\"); return false;" + "'",
                      true,
                      ctx.getMessage(ResourceList.ADMIN_INFO_BUTTON_STRING_PROGRESS_TABLE).toString()));

            // The compare actions render their own submit buttons, historical or current depending
            // on the branch above.
            list.addButton(job_compare.getSubmit(true));

            list.addButton(schedule_compare.getSubmit(true));
        }

	      out.println("<p>");

      // The scroller for the button list is written before the list itself.
      out.println(ctx.getGUIContext().getLook().getScroller(subMenu, list));
      out.println(list);

    }

	      out.write("\n");
	      out.write("\n");
      // The job form and all four compare forms with their scripts are written on every request
      // that reaches the body, whichever pair of actions was built above.
      out.print(JobStatus.getJobForm(ctx, back));
	      out.write("\n");
      out.print(SchRunProgressForJobHistoricalCompareWA.getFormAndJS(ctx, back));
	      out.write("\n");
      out.print(SchRunProgressForScheduleHistoricalCompareWA.getFormAndJS(ctx, back));
	      out.write("\n");
      out.print(SchRunProgressForJobCurrentCompareWA.getFormAndJS(ctx, back));
	      out.write("\n");
      out.print(SchRunProgressForScheduleCurrentCompareWA.getFormAndJS(ctx, back));
	      out.write("\n");
	      // page_refresh_form posts the three ids back to this page's URL; for an invalid job id
	      // they are written as Checks returned them.
	      out.write("<form method=post name=page_refresh_form action='");
      out.print(Tools.getURL(ctx, subMenu));
	      out.write("'>\n");
	      out.write("    <input type=hidden name=job_id value='");
      out.print(job_id);
	      out.write("'>\n");
	      out.write("    <input type=hidden name=sch_id value='");
      out.print(sch_id);
	      out.write("'>\n");
	      out.write("    <input type=hidden name=sch_index value='");
      out.print(sch_index);
	      out.write("'>\n");
	      out.write("    ");
      out.print(back.getIntoForm());
	      out.write("\n");
	      out.write("</form>\n");
	      out.write("\n");
	      out.write("\n");
	      out.write("\n");
	      out.write("\n");
	      out.write("\n");
	      out.write("\n");
	      out.write("\n");
	      out.write("<!-- start footer -->\n");
	      out.write("\n");

        } // valid

          // Body timing ends both for the warning and for the normal body.
          ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

	      out.write("\n");
	      out.write("\n");
	      out.write("<script>\n");
	      // initialTime is set in the head scripts, so this gives client milliseconds between the
	      // head and this point of parsing.
	      out.write("if (null != initialTime)\n");
	      out.write("{\n");
	      out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
	      out.write("}\n");

  // Server time is appended to the same script variable and recorded per page. A failure in timing
  // is only printed, so it cannot abort the footer.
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

	      out.write("\n");
	      out.write("// alert(sPerformance);\n");
	      out.write("</script>\n");
	      out.write("\n");
      out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));
	      out.write("       \n");
	      out.write("\n");
	      out.write("</body>\n");
	      out.write("</html>\n");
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

  }
  catch (Throwable tryableFE)
  {

  // Any throwable from the page body lands here. The default response is a script that sends the
  // top window to the static error page.
  String javascriptErrorStr = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + 
      Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)
      + "\"\n"
      + "</script>\n";

  try
  {
      // Log the exception
      if (!(tryableFE instanceof AustinException))
      {
          Logger.getLogger("jsp.footer").error("Not an AustinException", tryableFE);
      }

      String exception_visible = Configuration.getValue("exception_visible", "");
      
      // When exception_visible is "true" and ctx.isAustin() is true, the redirect script is
      // replaced with the stack trace shown through showError.
      if ("true".equals(exception_visible) && ctx.isAustin())
      {
          CharArrayWriter cw = new CharArrayWriter(1000);
          PrintWriter p = new PrintWriter(cw);
          tryableFE.printStackTrace(p);
          javascriptErrorStr = UtilBean.showError(ctx, cw.toString());
          p.close();
      }
  }
  catch (Throwable e)
  {
  } 
  finally
  {
      // Printed from finally, so the error script or trace is written even when logging or
      // formatting failed; such failures are swallowed by the empty catch above.
      out.println(javascriptErrorStr);
  }

  } 
  finally
  {
      try
      {
        // Database work from the page is cleaned up before a transaction is opened for dumping the
        // performance log. A failure rolls back and is logged, and cleanUp runs again in either
        // case.
        ctx.getDBContext().cleanUp();

    // The page-level timer ends before the dump, so the dumped log includes the whole page entry.
    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
        ctx.getDBContext().useTransaction();

        ctx.getPerfLog().dump();
      
        ctx.getDBContext().commit();
      }
      catch (Throwable t)
      {
        ctx.getDBContext().rollback();
        t.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", t);
      }
      finally        
      {
        ctx.getDBContext().cleanUp();
      }

        // Ends the registration made before the page timer started.
        FuzaoThread.unregisterThread();
  }
  

    // A forward set on the GUI context during the page is carried out here, after the cleanup and
    // commit above.
    if (   null != ctx
        && null != ctx.getGUIContext()
        && ctx.getGUIContext().isJSPForwardSet())
    {
        StringBuffer queryString = new StringBuffer("" );
        
        HashMap queryParams = ctx.getGUIContext().getJSPForwardParams();
        if (null != queryParams
            && queryParams.size() > 0)
        {
            Set set = queryParams.entrySet();
            Iterator i = set.iterator();
            Map.Entry me = null; 
            int loop = 0;
            String symbol = null;
            while (i.hasNext())
            {
                me = (Map.Entry)i.next();
                String name = (String)me.getKey();
                String value = (String)me.getValue();
                // The first parameter gets "?" and the rest "&": {a=1, b=2} gives "?a=1&b=2", in
                // HashMap iteration order.
                symbol = loop == 0? "?" : "&";
                
                queryString.append(symbol + name + "=" + value + "" );
                loop++;
            }
        }
        // Query bytes in UTF-8 are read back as ISO-8859-1, one char per byte, so "é" (two bytes)
        // becomes two characters. The forward URL itself is left unchanged.
        String fullUrl = ctx.getGUIContext().getJSPForwardURL()
            + new String(queryString.toString().getBytes("UTF-8"), "ISO8859-1");
        // Cleared so the next request using this session's context does not forward again.
        ctx.getGUIContext().setJSPForwardURL(null);
        
        // As with the login forward, clear requires that none of this page's output has been
        // flushed yet.
        out.clear();  
      pageContext.forward(fullUrl);      
      return;

    }
  
	      out.write("\n");
	      out.write("\n");
	      out.write("\n");
          } catch( Throwable t ) {
	    // clearBuffer is used here instead of clear because it does not throw when part of the
	    // output was already flushed.
	    if (out != null && out.getBufferSize() != 0)
	      out.clearBuffer();
	    if (pageContext != null) pageContext.handlePageException(t);
	  } finally {
	    // Tags still on the stack are released and the page context is returned to the factory on
	    // every exit.
	    while(!_jspxTagStack.empty())
	      ((Tag)_jspxTagStack.pop()).release();
	    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
	  }
	}
    }
