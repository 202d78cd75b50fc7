/*
 * Renders an HTML workflow console that lists the current company's workflow definitions and lets
 * a user delete one. Each request first finds or creates the session-scoped context and forwards
 * to the login page when its security context is not valid. It then writes the page head, a
 * session keep-alive script and a breadcrumb menu. When the context is valid, it runs a requested
 * delete and builds a table of the definitions the user may list, along with client script that
 * routes the Edit and Delete buttons. The finally blocks close the performance log, commit it in
 * its own transaction and detach the thread, and a forward requested during generation runs last.
 */
package alretec;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ccd.workflow.interfaces.IWorkflow;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.ContainerTypeEnum;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.gendb.GenSecObgObjectGroup;
import common.gendb.GenSecObgObjectGroupTable;
import common.gendb.GenWflCoaCollaborationArea;
import common.gendb.GenWflCoaCollaborationAreaTable;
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
import common.security.ObjectTypeInfo;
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
import common.web.webactions.gen.EditColAreaWA;
import common.web.webactions.gen.EditObjectGroupWA;
import common.web.webactions.gen.EditWorkflowStepWA;
import common.web.webactions.gen.EditWorkflowWA;
import common.web.webactions.gen.NewWorkflowWA;
import common.web.webactions.gen.ViewWorkflowWA;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.AbstractCollection;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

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
 * Page servlet whose only request entry point is _jspService; the static action codes and the
 * timing helpers are kept on the class.
 */
public class workflow_console extends HttpJspBase    {


    // initialize time stuff
    long lastTime;
    /**
     * Starts a timing interval by storing the current time in lastTime. It returns 0 so the call
     * can sit inside an expression, and it is meant to be paired with processTime. lastTime is a
     * field of the page instance, not a per-request local.
     */
    public long initializeTime()
    {
      lastTime = System.currentTimeMillis();
      return 0;
    }

    /**
     * Returns the milliseconds since the last initializeTime or processTime call, prefixed with
     * "<br>", and moves lastTime to now. For example, with lastTime at 1000 and the clock at 1250,
     * it returns "<br>250", and the next interval is measured from 1250.
     */
    public String processTime()
    {
       long retLong;
       long newTime;

        newTime = System.currentTimeMillis();
        retLong = newTime - lastTime;
        lastTime = newTime;

        return "<br>" + retLong;
    }
    // END initialize time stuff

  static int subMenu = ResourceList.PAGE_OBJ_WORKFLOW_CONSOLE;
  static String sVIEW = "view_wfl";
  /**
   * sEDIT and sDELE are passed as the type argument of submit_action_form_obg in the generated
   * script and compared again in do_submit_obg. sDELE equals the "delete_wfl" value that the
   * server-side delete branch tests for doit.
   */
  static String sDELE = "delete_wfl";
  static String sEDIT = "edit_wfl";

  static Logger logger = Logger.getLogger("jsp.workflow_definitions_console");

    /**
     * Set after _jspx_init has run once, so later requests skip the locked block.
     */
    private static boolean _jspx_inited = false;

    /**
     * One-time initialisation hook that is called under the lock below. It does nothing here.
     */
    public final void _jspx_init() throws JspException
    {
    }

    /**
     * Handles one request: sets up the page context, checks login and page access, writes the page
     * or a warning, and then forwards if a forward was queued. Every Throwable from inside is
     * cleared from the buffer and passed to handlePageException.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException {

            JspFactory _jspxFactory = null;
            javax.servlet.jsp.PageContext pageContext = null;
            HttpSession session = null;
            JspWriter out = null;
            Object page = this;
            JspWriter _jspx_out = null;
            // Any tags pushed on this stack are released in the outer finally block.
            Stack _jspx_pctxStack = new Stack();

try {
            // Double-checked flag. The second test inside the lock stops a thread that waited on
            // the lock from running _jspx_init a second time.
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
            // Arguments: no error page, a session is needed, an 8192-character buffer, and
            // autoflush. The buffer is what lets out.clear() discard the output already written
            // before a forward; once the buffer has been flushed, clear() throws IOException.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

            out.write("<!--\n");
            out.write("-- Acme Confidential\n");
            out.write("-- OCO Source Materials\n");
            out.write("-- 5724-I68.\n");
            out.write("-- (C) Copyright Acme Ltd. 2000, 2004 - All Rights Reserved.\n");
            out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure\n");
            out.write("-- restricted by GSA ADP Schedule Contract with Acme Ltd.\n");
            out.write("-->\n\n");
          out.write("\n\n\n\n\n\n\n\n\n\n");
          out.write("\n\n");
          out.write('\n');
          out.write('\n');
          out.write("\n\n");
          out.write('\n');
          out.write("\n\n");
          out.write("\n\n");
          out.write("\n\n");
          out.write("\n\n\n\n\n\n\n\n\n");
          // These no-cache headers make the browser fetch the list again instead of showing a
          // stale copy after a delete.
          response.setHeader("Pragma", "no-cache");
          response.setHeader("Expires", "-1");
          response.setHeader("Cache-Control", "no-cache");

          out.write("\n\n");
          out.write("\n\n");
          // Replaces the content type set at the start, taking the charset from
          // Const.CHARSET_VALUE.
          response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

          out.write('\n');

  ////////////////////////////////////////////////////////////////////////////
  // Get and process the page context
  ////////////////////////////////////////////////////////////////////////////
  AustinContext ctx = null;
  // Locking on the session stops two concurrent requests of one session from each creating a
  // separate AustinContext. If that happened, state stored by one request could be lost.
  synchronized(session) {
    ctx=(AustinContext)pageContext.getAttribute("ctx",PageContext.SESSION_SCOPE);
    if (ctx == null) {
      try {
        ctx = (AustinContext)Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
      }
      catch (ClassNotFoundException exc) {
        // A missing class is reported as an InstantiationException, and any other failure as a
        // ServletException. Both reach the outer catch and handlePageException.
        throw new InstantiationException(exc.getMessage());
      }
      catch (Exception exc) {
        throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
      }
      pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
  }
  
          out.write('\n');

  FuzaoRequest fzRequest = new FuzaoRequest(request);

  // A trigo_login parameter makes the context initialise itself from the request. It also decides
  // below whether this URL is kept as the return address after login.
  String trigo_login = StringUtils.checkString(fzRequest.getParameter("trigo_login"), null);
  if (null != trigo_login)
  {
    ctx.initializeContextFromRequest(fzRequest);
  }
  // When the security context is not valid, the page forwards to the login page. The return URL,
  // made of the request URI plus the query string, is kept only for the secure invoker page or
  // when trigo_login was sent. Otherwise it is reset to null.
  if(!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid())
  {
    String returnurl = null;
    if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigo_login)
    {
      returnurl = fzRequest.getRequestURI() + "?" + fzRequest.getQueryString();
    }
    ctx.getGUIContext().setJSPForwardURL(returnurl);
    out.write('\n');
    // Drops the buffered output so the forward can replace it.
    out.clear();
    pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
  }
  else
  {
    try
    {
      // Attach current thread to jsp.
      FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
      
      // Resets the per-request performance log and opens the outer "Page::" section. That section
      // is closed and dumped in the finally block near the end.
      ctx.getPerfLog().reset();
      ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

      // This is true only when the page is not one of the exempt pages and the user lacks the
      // "<pageId>__view" action. For example, a page id "WFL" needs the action named "WFL__view".
      boolean noPrivilege =    subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
                               && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                               && ! ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(common.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
                                    /* Pages that are always allowed, no matter the security permissions. */
                               && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                               && subMenu != ResourceList.PAGE_OBJ_RENDERER
                               && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                               && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;


      // Pages flagged as Austin-only count as inaccessible when ctx.isAustin() is false.
      boolean bAustinOnly = ctx.getPageAustinOnlyFlag(subMenu) && ! ctx.isAustin();

      // help pages stay valid
      if ((noPrivilege || bAustinOnly) && 0 != ctx.getPageId(subMenu).indexOf("HELP_"))
      {
        ctx.setValid(false);
      }
      ctx.getGUIContext().setCurrentSubMenu(subMenu);
      // Company id, used below as the logging company for Austin users.
      int cid = ctx.getCompanyId();
    
          out.write("\n\n");
          out.write('\n');
          out.write('\n');
          out.write("<!-- \n");
          out.write("-- Acme Confidential\n");
          out.write("-- OCO Source Materials\n");
          out.write("-- 5724-I68.\n");
          out.write("-- (C) Copyright Acme Ltd. 2000, 2004 - All Rights Reserved.\n");
          out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
          out.write("-- restricted by GSA ADP Schedule Contract with Acme Ltd.\n");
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
          out.write("<!-- i18n_begin by jdoe, 2004-07-19 -->\n\n");
          out.write("<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n");
          out.write("<!-- i18n_end by jdoe, 2004-07-19 -->\n\n");
          out.write('\n');
          out.write('\n');

  String front_style = "";
	// When the GB18030_enabled setting is "on", an extra font-family style goes into the popup
	// cell emitted by the show() script. With the default "off", the string stays empty.
	String locale = Configuration.getValue("GB18030_enabled", "off");
	if (locale.equals("on"))
	{
		front_style = "style=\"font-family:\u5b8b\u4f53-18030\"";
	}

          out.write("\n\n");
          out.write("<script>var initialTime = (new Date()).valueOf();</script>\n\n");
          out.write("\n");
          out.write("<script language=\"JavaScript\">\n");
          out.write("    var pagectx = new Object();\n");
          out.write("    // i18n_begin by asmith, 2004-07-12\n");
          // The emitted show(obj) displays the selected option's text in a popup. It first shows
          // the popup at zero width to measure scrollWidth, hides it, and then shows it at the
          // measured width beside the event position.
          out.write("    var oPopup = window.createPopup();\n");
          out.write("function show(obj)\n");
          out.write("{   \n");
          out.write("    \n");
          out.write("    var display='<table><tr><td nowrap ");
          out.print( front_style );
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

  // get performance object.
  AustinTimer aTimer = new AustinTimer();

  // locale sensitive persistency, added for i18n
  if ( null != fzRequest.getParameter("locale"))
  {
      // Splits the locale parameter on "_" into language, country and variant. For example,
      // "en_US" gives ("en","US",""), "de" gives ("de","",""), and tokens after the third are
      // ignored. An empty value gives a locale with all three parts empty.
      String lc = fzRequest.getParameter("locale");
      String country = "";
      String language = "";
      String variant = "";
      java.util.StringTokenizer st = new java.util.StringTokenizer(lc, "_");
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
      ctx.getLocaleContext().setLocale(new java.util.Locale(language, country, variant));
  }

  //log user activity
  if (0 != (1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()))
  {
      // Activity logging runs only when bit 0 of the user's log flag is set. Austin users are
      // logged against the company of the current context, and other users against their own
      // company.
      int user_id = ((IUserData)ctx.getSecurityContext()).getUserId();
      int logComp = ctx.isAustin() ? cid : ((IUserData)ctx.getSecurityContext()).getCompanyId();
      GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(user_id, logComp, subMenu, new java.util.Date()));
  }
      // Records this page as the current one in the local context.
      ctx.getLocalContext().setPage(subMenu);

  // Opens the header section of the performance log, which is closed before the body starts.
  ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

  if ( null != fzRequest.getParameter("display_look"))
      ctx.getGUIContext().buildLook( fzRequest.getParameter("display_look"));

    
          // Adds a right-to-left direction attribute to the html tag for bidi locales.
          out.write("\n\n<html ");
          if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()))
          out.write(" dir=\"RTL\" ");
      
          out.write(">\n<head>\n<title>");
          out.print( Tools.displayTitle(ctx, subMenu) );
          out.write("</title>\n");
          out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
          out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
          out.print( Const.CHARSET_VALUE );
          out.write("\">\n\n");
          out.print( UtilBean.getHeadFont() );
          out.write("\n");
          out.write("<script src=\"/js/tools.js\"></script>\n\n");
          out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n");
          out.write("<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n");
          out.write("<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n");
          out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n");
          out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n");
          out.write("<script>\n");
          out.write("function nyi() { alert('not yet implemented');}\n");
          out.write("Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n");
          out.write("//Menu.prototype.mouseHoverDisabled = true;\n");
          out.write("Menu.prototype.showTimeout = 250;\n");
          out.write("Menu.prototype.closeTimeout = 250;\n");
          out.write("</script>\n\n\n");
          out.write("\n\n");
          out.print( ctx.getGUIContext().getLook().getStyleSheet() );
          out.write("\n\n");
          out.print( UtilBean.getAppFont(ctx) );
          out.write("\n\n");
 // The session length comes from max_inactive_interval in seconds and defaults to 1800 when the
 // value is missing or not an int. The warning lead is one sixth of it. With 1800, warn_max is
 // 300, the scripts schedule their check at (1800-300)*1000 = 1500000 ms, and the message names
 // 300/60 = 5 minutes.
 int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"),30 * 60); int warn_max =max_inactive_interval/6;           out.write("\n<script language=\"JavaScript\">\n\n\n");
          out.write("    setLastPostTime();\n");
          // The emitted resetTrigoSessionIE4 compares the time since the last post with the
          // threshold. When the threshold is reached and the user confirms, it submits the hidden
          // reset form and checks again after the full interval. Otherwise it reschedules itself
          // for the time that remains.
          out.write("    function resetTrigoSessionIE4()\n");
          out.write("    {\n");
          out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
          out.write("        if (timeSinceLastPost >= ");
          out.print((max_inactive_interval-warn_max)*1000);
          out.write(")\n");
          out.write("        {\n");
          out.write("            if (window.confirm(\"");
          out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {""+(warn_max/60)}) );
          out.write("\"))\n");
          out.write("            {\n");
          out.write("                var f = document.reset_session_form;\n");
          out.write("                f.submit();\n");
          out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
          out.print((max_inactive_interval-warn_max)*1000);
          out.write(");\n");
          out.write("            }\n");
          out.write("        }\n");
          out.write("        else\n");
          out.write("        {\n");
          out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
          out.print((max_inactive_interval-warn_max)*1000);
          out.write("-timeSinceLastPost);\n");
          out.write("        }\n");
          out.write("    }\n\n");
          // The emitted popup variant opens a small centred window and writes a form into it. The
          // window also gets a confirm script that submits the form and reschedules the check in
          // the opener. Before the threshold, it only reschedules itself for the remaining time.
          out.write("    function resetTrigoSessionPopup(a) {\n");
          out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
          out.write("        if (timeSinceLastPost >= ");
          out.print((max_inactive_interval-warn_max)*1000);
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
          out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {""+(warn_max/60)}) );
          out.write("\"))');\n");
          out.write("            reset_session_window.document.writeln('    {');\n");
          out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
          out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
          out.print((max_inactive_interval-warn_max)*1000);
          out.write(");');\n");
          out.write("            reset_session_window.document.writeln('    }');\n");
          out.write("            reset_session_window.document.writeln('<\\/script>');\n");
          out.write("            reset_session_window.document.writeln('</body></html>');\n");
          out.write("            reset_session_window.close();\n");
          out.write("        }\n");
          out.write("        else\n");
          out.write("        {\n");
          out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
          out.print((max_inactive_interval-warn_max)*1000);
          out.write("-timeSinceLastPost);\n");
          out.write("        }\n");
          out.write("    }\n\n");
          // On IE4, the emitted script writes a hidden iframe and a GET form aimed at it, so the
          // reset request does not leave the page. Other browsers use the popup version.
          out.write("    if (IE4)\n");
          out.write("    {\n");
          out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
          out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
          out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
          out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
          out.print((max_inactive_interval-warn_max)*1000);
          out.write(");\n");
          out.write("    }\n");
          out.write("    else\n");
          out.write("    {\n");
          out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
          out.print((max_inactive_interval-warn_max)*1000);
          out.write(");\n");
          out.write("    }\n");
          out.write("</script>\n\n");
          out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
          out.print( UtilBean.getToolbarPos(ctx) );
          out.write("\n\n");
          out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n");
          out.write("<style type=\"text/css\">\n");
          out.write(".coolButton\t{width: 20; height: 20; margin: 1px;}\n");
          out.write("</style>\n\n");
          out.write("</head>\n\n");
          out.write("<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" ");
          out.write("MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

  // menuString holds the breadcrumb table, and temp holds its cells, built from the current page
  // outward.
  StringBuffer menuString = new StringBuffer();
  StringBuffer temp = new StringBuffer();

  TopMenu2 menu = ctx.getMenu(subMenu);

  IColorScheme sch = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());

  menuString.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
  temp.append( "<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
  temp.append( "<b><font color='#111111'>"+ menu.getMainPageName(ctx)+"</font></b></td>");

  // Each step moves up one parent and puts a link plus a separator in front of the cells built so
  // far, so the result reads from root to current page. For current C under B under root A, the
  // first pass gives [B][sep][C] and the second gives [A][sep][B][sep][C]. The root uses getName,
  // and other levels use their main page name.
  while (menu.getParentMenu()!=null)
  {
     menu = menu.getParentMenu();
     String navigationName = (null == menu.getParentMenu()) ? menu.getName() : menu.getMainPageName(ctx);
     StringBuffer last = temp;
     temp = new StringBuffer();
     temp.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='" + ctx.getPageURL(menu.getMainPageId()) + "'>"+"<b><font color='#111111'>"+ navigationName +"</font></b></a></td>");
     temp.append( "<td valign='middle'>" + sch.getSeparatorImgTag(ctx) + "</td>");
     temp.append(last);
  }

  menuString.append( temp);
  menuString.append( "</tr></table>");


    
          out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n");
          out.write("<script language='JavaScript'>\n\n");
          out.write("var page_bookmark_mylinks_extra = '';\n");
          out.write("var page_bookmark_mylinks_title = '';\n");
          out.write("var page_bookmark_mylinks_submenu_id = '';\n");

  // For pages flagged for adding, the emitted script passes a link to this page to the left
  // frame's LastVisitedModule list. Each frame level is checked for null because the page may be
  // opened outside the frameset.
  if (ctx.getPageAddFlag(subMenu))
  {
    String ht = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
                 "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
                 ctx.getPageTitle(subMenu) +
                 "</td></a>";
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
    out.print( StringUtils.escapeForJS(ht) );
    out.write("');\n");
    out.write("           }\n");
    out.write("        }\n");
    out.write("    }\n");
  }

          // Writes the breadcrumb into the parent document's path_of_active_page element, if the
          // page has a parent window and that element exists.
          out.write("\n\nif (window.parent)\n{\n");
          out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
          out.write("    {\n");
          out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
          out.print( menuString.toString() );
          out.write("\";\n");
          out.write("    }\n");
          out.write("}\n\n");
          out.write("</script>\n\n");

out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

  // Closes the header section and opens the body section of the performance log.
  ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

  ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

  // The warning branch below runs when the access checks above marked the context invalid.
  if (ctx.isValid())
  {
    // render SMARTRENDERER object
    
          out.write("\n\n");
          out.write("<script>\n");
          out.write("function smartrenderer()\n");
          out.write("{\n");
          // Messages are escaped for JavaScript because they are placed inside double-quoted
          // script strings.
          out.write("  this.SYNC_FAIL_JS = \"");
          out.print( StringUtils.escapeForJS( ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
          out.write("\";\n");
          out.write("  this.ITEM_MODIFIED_JS = \"");
          out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
          out.write("\";\n");
          out.write("  return this;\n");
          out.write("}\n\n");
          out.write("var  SMARTRENDERER = smartrenderer();\n");
          out.write("</script>\n");
          out.write("\n\n\n");
          out.write("\n");
          out.write("\n<script src=\"/js/includefiles/alretec/workflow_console_jsp_include.jsp\"></script>\n");
          out.write("\n\n\n");
          out.write("\n\n");

    // for cases sending back the pages in drill-down ways.
    String doit = StringUtils.checkString(fzRequest.getParameter("doit"), "");
    // doit names the action posted back by the emitted script, and wfl_id picks the row to
    // preselect. checkWorkflowId does the parsing of wfl_id.
    String viewname = StringUtils.checkString(fzRequest.getParameter("viewname"), "");
    int wfl_id = Checks.checkWorkflowId(fzRequest.getParameter("wfl_id"));

    // Registers this console as a back link. Its hidden input carries the @WFL_ID@ placeholder,
    // which do_submit_obg replaces with the chosen id before submitting, so a page opened from
    // here can come back to the same workflow.
    BackLink blink = new BackLink(fzRequest);
    BackLink blink_id = blink.addNewLink( Tools.getURL(ctx, subMenu),
             ctx.getMessage(ResourceList.WORKFLOW_INFO_WORKFLOW_CONSOLE).toString(),
            "<input type=hidden name=wfl_id value=@WFL_ID@>");

    ButtonList buttons = new ButtonList();

    // The New Workflow button is offered only to users with view access on the workflow setup
    // page.
    if ( ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_WORKFLOW_SETUP__view))
    {
        NewWorkflowWA wflNewWA = new NewWorkflowWA(ctx);
        buttons.addButton(wflNewWA.getSubmit(true));
    }

    // Runs a delete that was posted back by do_submit_obg with doit set to delete_wfl.
    // radio_wfl_id falls back to -1 when it is missing or not a number.
    if (doit.equals("delete_wfl"))
    {
      int radio_wfl_id_j = StringUtils.checkInt(fzRequest.getParameter("radio_wfl_id"), -1);

      boolean mayDeleteWfl = false;
      // Delete is allowed only for an id among the current company's definitions, and only when
      // the user holds Workflow__delete on that definition's object group. A null array or an id
      // from another company leaves mayDeleteWfl false.
      GenWflWfdWorkflowDef[] companyWflDefs = GenWflWfdWorkflowDefTable.getByCompany(ctx, ctx.getCompanyId());
      for (int i = 0; null != companyWflDefs && i < companyWflDefs.length; i++)
      {
          if (companyWflDefs[i].getId() == radio_wfl_id_j
              && ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Workflow__delete, companyWflDefs[i].getObjectGroupId()))
          {
              mayDeleteWfl = true;
          }
      }

      if (mayDeleteWfl && Checks.isWorkflowIdValid(radio_wfl_id_j))
      {
          String sResult = "";
          // The workflow is loaded through the manager so that it can be checked for collaboration
          // area use before deletion.
          IWorkflow wflToDelete = ctx.getWorkflowMgr().getWorkflowById(radio_wfl_id_j);
          boolean flag1 = wflToDelete.hasCollaborationAreaEntries();
          boolean flag2 = wflToDelete.hasCollaborationAreas();

          // Deletes only a workflow that no collaboration area uses, inside a transaction. An
          // exception rolls the transaction back and sets a fixed error text. cleanUp runs in
          // every case.
          if (!flag2)
          {
            ctx.getDBContext().useTransaction (true);
            try
            {
            ctx.getWorkflowMgr().delWorkflowById(radio_wfl_id_j);
            ctx.getDBContext().commit();
            sResult = ctx.getMessage(ResourceList.WORKFLOW_INFO_WORKFLOW_DELETED_SUCCESSFULLY).toString();
            }
            catch (Exception e)
            {
                 ctx.getDBContext().rollback();
                 sResult = "Error deleting workflow";
                 e.printStackTrace();
            }
            finally
            {
               ctx.getDBContext().cleanUp();
            }
          }
          else if (flag2)
          {// workflow is still used by collaboration areas
           // A workflow still referenced by collaboration areas is left in place, and a message
           // reports this instead.
           sResult = ctx.getMessage(ResourceList.WORKFLOW_INFO_WORKFLOW_NOT_DELETED_COLLABORATION_ASSOCIATED).toString();
          }
          out.println(UtilBean.showResult(ctx, sResult));
      }
    }

    // The definitions are read again after any delete so that a removed workflow no longer
    // appears.
    GenWflWfdWorkflowDef[] genWflDefs = GenWflWfdWorkflowDefTable.getByCompany(ctx, ctx.getCompanyId());
    ArrayList genWfls = new ArrayList();
    HashMap genWfl_oacs_map = new HashMap();

    if (0 != genWflDefs.length)
    {
      for (int i=0; i<genWflDefs.length;i++)
      {
        int objectGroupId = genWflDefs[i].getObjectGroupId();
        // A definition enters the list when the user has access to Workflow__list among the action
        // ids returned for its object group. The map stores every returned action id for each
        // definition under its id as a string, whether or not hasAccess passed for it. The client
        // script reads that map.
        AbstractList oacIds = ((ISecurityAccessHandler)ctx.getSecurityContext()).getObjectTypeActionIdListForObjectGroup(ObjectTypeInfo.Workflow, objectGroupId);
        for (java.util.Iterator iter = oacIds.iterator(); iter.hasNext();)
        {
            int oacId = ((Integer) iter.next()).intValue();
            if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(oacId,  objectGroupId))
            {
                if(oacId == ObjectActionInfo.Workflow__list)
                {
                    genWfls.add(genWflDefs[i]);
                }
            }
        }
        AbstractCollection t_oacs_set = new HashSet<Integer>();
        t_oacs_set.addAll(oacIds);
        genWfl_oacs_map.put(genWflDefs[i].getId() + "", t_oacs_set);
      }
    }

    // Decides whether a shown access control group name links to its editor.
    boolean hasAdmOblPriv = ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_EDIT_ACCESS_CONTROL_GROUP__view);

    int tid = 0;

        // Holds the column headers first. Later, each row's cells are written into this same array
        // in column order through colIndex before addRow.
        String[] labels = new String[] {
                          ctx.getMessage(ResourceList.GENERAL_INFO_SELECT).toString(),
                          ctx.getMessage(ResourceList.GENERAL_INFO_TYPE).toString(),
                          ctx.getMessage(ResourceList.GENERAL_INFO_NAME).toString(),
                          ctx.getMessage(ResourceList.GENERAL_INFO_DESCRIPTION).toString(),
                          ctx.getMessage(ResourceList.GENERAL_INFO_ACG).toString(),
                          ctx.getMessage(ResourceList.WORKFLOW_INFO_COLLABORATION_AREAS).toString()
                         };
        int cols = labels.length;
        // The select and collaboration area columns are not sortable. Default sort column 2 is the
        // name column.
        boolean[] sortable = {false, true, true, true, true,false};

        TableBean table = new TableBean(fzRequest, ctx, subMenu,
            ctx.getMessage(ResourceList.WORKFLOW_INFO_WORKFLOW_CONSOLE).toString(),
            labels.length, labels, null, "style='table-layout:fixed' width=600");

        table.setSortColumns(sortable);

        table.setDefaultSortColumn(2);
        table.setConfigurable(true);
        table.setMsgIfEmpty(ctx.getMessage(ResourceList.WORKFLOW_INFO_NO_WORKFLOWS_AVAILABLE).toString());

    // With no listable workflows, no form or rows are written, and the table shows its empty
    // message.
    if (0 == genWfls.size())
    {
      // display nothing
    }
    else
    {
        // The form posts back to this page, and do_submit_obg changes its action for edits.
        out.println("<form method=post name=wfl_sel_form action='" + Tools.getURL(ctx, subMenu)+"'>");

        for (int i=0; i<genWfls.size(); i++)
        {
            int colIndex=0;
            GenWflWfdWorkflowDef genWfl = (GenWflWfdWorkflowDef)genWfls.get(i);
            int wfl_id_i = genWfl.getId();
            String wfl_name_i = genWfl.getName();
            // A value of 'T' in the GUI-available field adds the graphical view button to the name
            // cell.
            boolean guiAvailable_i = (genWfl.getGuiAvailable() == 'T');

            boolean checkedRadio = false;

            // The row whose id matches the requested wfl_id is checked, and so is the first row of
            // the list.
            if (wfl_id == wfl_id_i)
            {
              checkedRadio = true;
            }
            else if (0 == i)
            {
              checkedRadio = true;
            }

            labels[colIndex++] = "<input type=radio name=radio_wfl_id value='" + wfl_id_i + "'" + (checkedRadio ? " checked" : "") + ">";
            // The type icon and its tooltip show whether the workflow's container type is the
            // catalog value or a hierarchy.
            if(genWfl.getContainerType().equals(((common.enum_.Enum) ContainerTypeEnum.CATALOG_ENUM).db))
                labels[colIndex++] = ctx.getImageString(ResourceList.WORKFLOW_IMAGE_CA_CATALOG_CONTAINER, ctx.getMessage(ResourceList.WORKFLOW_INFO_WORKFLOW_WITH_CATALOG_CONTAINER).toString(), -1, -1, "absmiddle", "");
            
            else
                labels[colIndex++] = ctx.getImageString(ResourceList.WORKFLOW_IMAGE_CA_HIERARCHY_CONTAINER, ctx.getMessage(ResourceList.WORKFLOW_INFO_WORKFLOW_WITH_HIERARCHY_CONTAINER).toString(), -1, -1, "absmiddle", "");

            String htview = "";
            // The view button calls view_wfl_gui, which opens the graphical viewer in a separate
            // window.
            if (guiAvailable_i)
            {
              htview = UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.CATALOG_IMAGE_BROWSE),
                       ctx.getMessage(ResourceList.WORKFLOW_INFO_VIEW_GUI).toString(),
                        "onclick='view_wfl_gui(" + wfl_id_i + "); return false'", true, null);
            }

              // The name cell puts the edit link on the left and the optional view button on the
              // right.
              EditWorkflowWA editWorkflowWa = new EditWorkflowWA(ctx, wfl_id_i, wfl_name_i);
                labels[colIndex++] = "<table cellpadding=0 cellspacing=0 border=0 width='100%'>" +
                                    "<tr><td width='100%' align='left'>" +editWorkflowWa.getSubmit(wfl_name_i)+ "</td>" +
                                    "<td>&nbsp;</td>" +
                                    "<td align='right'>" +htview+ "</td>" +
                                    "</table>";

            labels[colIndex++] = StringUtils.escapeForHTML(genWfl.getDesc());
            String objectGroupName = null;
            // A failed group lookup is ignored and leaves the name null, which the branches below
            // handle.
            try{
                GenSecObgObjectGroup objectGroup = GenSecObgObjectGroupTable.getById(ctx, genWfl.getObjectGroupId());
                if(null != objectGroup)
                {
                    objectGroupName = objectGroup.getName();
                }
            }
            catch(Exception e)
            {
                
            }

            // Without the modify_roles_access action, the plain group name is shown. Otherwise the
            // name links to the group editor when hasAdmOblPriv is set, stays plain when it is
            // not, and becomes the "None" message when no group was found.
            if (false == ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Security__modify_roles_access))
            {
            	labels[colIndex++] = objectGroupName;
            }
            else
            {
                EditObjectGroupWA editObjectGroupWA = new EditObjectGroupWA(ctx, genWfl.getObjectGroupId());
                if (objectGroupName != null)
                {
                    if( hasAdmOblPriv )
                    	labels[colIndex] = editObjectGroupWA.getSubmit(objectGroupName);
                    else
                    	labels[colIndex] = objectGroupName;
                }
                else
                {
                    labels[colIndex] = ctx.getMessage(ResourceList.WORKFLOW_INFO_NONE).toString();
                }
                colIndex++;
            }


            // Builds a nested one-column table with one link per collaboration area, or the "None"
            // message. Names are HTML-escaped, and the map element carries the name as a tooltip.
            String collaborationAreas = "<table><tr>";
            TableBean colAreaTab = new TableBean(fzRequest,ctx,subMenu,"",2,null,null);
            colAreaTab.setType(1);
            collaborationAreas = "<table>";
            GenWflCoaCollaborationArea[] genWflColAreas = GenWflCoaCollaborationAreaTable.getByWflId(ctx,wfl_id_i);
            if (null!=genWflColAreas && genWflColAreas.length>0)
            {
               for (int j=0; j<genWflColAreas.length; j++)
               {
                   int collaborationType = genWflColAreas[j].getId();
                   String idToPass = collaborationType+"";

                    String collaborationAreaName = genWflColAreas[j].getName();
                    String title = genWflColAreas[j].getName();
                    if(null != title && !title.trim().equals(""))
                    {
                        title = StringUtils.checkString(title, collaborationAreaName);
                    }
                    EditColAreaWA cAreaWA = new EditColAreaWA(ctx,collaborationType);
                    String submitStringColAreaName =  "<map title=\""+ StringUtils.escapeForHTML(title) + "\">" + cAreaWA.getSubmit(StringUtils.escapeForHTML(collaborationAreaName)) +"</map>";
                    collaborationAreas +="<tr><td>" +submitStringColAreaName +"</td></tr>";
            }
            }
            else
            {
               collaborationAreas += "<tr><td>" + ctx.getMessage(ResourceList.WORKFLOW_INFO_NONE).toString() +"</td></tr>"; //None
            }
            collaborationAreas += "</table>";
            labels[colIndex++] = collaborationAreas;
            // Each row is added after all of its cells have been written into labels.
            table.addRow(labels);
        }

        // add operation buttons
        {
            // Edit and Delete call submit_action_form_obg with sEDIT or sDELE, which act on the
            // checked radio.
            buttons.addSpace();

            buttons.addButton( UtilBean.getSubmitButtonJS(ctx,
                                ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON_LONG),
                                ctx.getMessage(ResourceList.WORKFLOW_INFO_EDIT_SELECTED_WORKFLOW_DEFINITION).toString(),
                                "onClick='submit_action_form_obg(\"" + sEDIT + "\"); return false'", true,
                                ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_EDIT).toString()));


            buttons.addButton( UtilBean.getSubmitButtonJS(ctx,
                                ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG),
                                ctx.getMessage(ResourceList.WORKFLOW_INFO_DELETE_SELECTED_WORKFLOW_DEFINITION).toString(),
                                "onClick='submit_action_form_obg(\"" + sDELE + "\"); return false'", true,
                                ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_DELETE).toString()));

            out.write("\n        ");
            // Writes the back link's hidden field and the hidden doit, doit2 and wfl_id fields
            // that do_submit_obg fills in.
            out.print(blink_id.getIntoForm());
            out.write("\n        <input type=hidden name=doit>\n        <input type=hidden name=doit2>\n        <input type=hidden name=wfl_id>\n        ");
        } // end of add operation buttons

        } // END else
        // finished building the table, render its contents
        out.println(table.displayTable());

          out.write("\n</form>\n<p>\n\n");

    // add mandatory EXIT button
    buttons.addButton (ctx, blink);
    // Adds the mandatory exit button, which uses the incoming back link, and then writes the
    // button scroller.
    out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));

    
          out.write("\n\n");
          out.print( buttons );
          out.write("\n\n\n\n");
          // Each web action writes its own form and script, all tied to the same back link, so
          // links in the table can submit to them.
          out.print( ViewWorkflowWA.getFormAndJS(ctx, blink_id) );
          out.write("\n");
          out.print( EditWorkflowWA.getFormAndJS(ctx, blink_id) );
          out.write("\n");
          out.print( EditColAreaWA.getFormAndJS(ctx, blink_id) );
          out.write("\n");
          out.print( EditObjectGroupWA.getFormAndJS(ctx, blink_id) );
          out.write("\n");
          out.print( EditWorkflowStepWA.getFormAndJS(ctx, blink_id) );
          out.write("\n");
          out.print( NewWorkflowWA.getFormAndJS(ctx, blink_id) );

          out.write("\n\n<script language=\"JavaScript\">\n\n");
          // The emitted view_wfl_gui opens the workflow view page with doit=view_wfl and the given
          // id in a fixed-size window.
          out.write("function view_wfl_gui(wfl_id)\n");
          out.write("{\n");
          out.write("    window.open('");
          out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_WORKFLOW_VIEW_GUI) );
          out.write("?doit=view_wfl&wfl_id=' + wfl_id,\n");
          out.write("                'guiviewer',\n");
          out.write("                'scrollbars=no resizable=yes menubar=no toolbars=no directories=no height=750 width=980');\n");
          out.write("}\n\n");
          // The emitted submit_action_form_obg stops when there are no rows and shows an error
          // when no radio is selected. Otherwise it passes the selected value to do_submit_obg.
          out.write("function submit_action_form_obg(type)\n");
          out.write("{\n");
          out.write("    var f = document.wfl_sel_form;\n");
          out.write("    if (null == f.radio_wfl_id) return null;\n");
          out.write("    var sel_radio = get_selected_radio(f.radio_wfl_id);\n\n");
          out.write("    if (sel_radio == null)\n");
          out.write("    {\n");
          out.write("        showError('You must select a workflow.');\n");
          out.write("        return;\n");
          out.write("    }\n");
          out.write("    //alert(\"oacId = \" + type);\n");
          out.write("    do_submit_obg(type, sel_radio.value);\n");
          out.write("}\n");
          out.write("function getWflOacs(wfl_id)\n");
          out.write("{\n");
          out.write("    switch (wfl_id)\n");
          out.write("    {\n");
          out.write("        ");

        // Writes one switch case per definition, returning its action ids each wrapped in colons.
        // For example, the set {5, 9} gives ":5::9:". The order follows HashSet iteration.
        Set olkeys = genWfl_oacs_map.keySet();
        for (java.util.Iterator iter = olkeys.iterator(); iter.hasNext(); )
        {
            String wi = (String)iter.next();
            HashSet hs = (HashSet)genWfl_oacs_map.get(wi);
            out.println("        case \"" + wi +"\":\n");
            String wflOacs = "";
            for (java.util.Iterator iter2 = hs.iterator(); iter2.hasNext(); )
            {
                Integer io = (Integer)iter2.next();
                wflOacs += ":" + io.toString() + ":";
            }
            out.println("            return \"" + wflOacs + "\";");
        }

          out.write("\n");
          out.write("        default:\n");
          out.write("            return \"\";\n");
          out.write("    }\n");
          out.write("}\n\n");
          // The emitted check searches for ":"+oac+":", so with ":5::9:" action 5 matches and
          // action 59 does not. An unknown id returns an empty string, which fails the check.
          out.write("function checkObjectActionAccess(wfl_id, oac)\n");
          out.write("{\n");
          out.write("    object_actions = getWflOacs(wfl_id);\n");
          out.write("    //alert(\"object_actions = \" + object_actions + \" oac = \" + oac);\n");
          out.write("    if (object_actions.indexOf(\":\" + oac + \":\") < 0)\n");
          out.write("    {\n");
          out.write("        //showError(WORKFLOW_INFO_OPERATION_NOT_PERMITTED_ON_THIS_WORKFLOW_JS);\n");
          out.write("        //i18n_begin\n");
          out.write("        showError(WORKFLOW_CONSOLE.OPERATION_NOT_PERMITTED_ON_THIS_WORKFLOW_JS);\n");
          out.write("        //i18n_end\n");
          out.write("        return false;\n");
          out.write("    }\n");
          out.write("    else\n");
          out.write("    {\n");
          out.write("        return true;\n");
          out.write("    }\n");
          out.write("}\n");
          // The emitted do_submit_obg puts the id into the form and the back link. An edit posts
          // to the workflow setup page. A delete needs the Workflow__delete action and a
          // confirmation, then posts back here with doit=delete_wfl. Any other type raises an
          // alert and submits nothing.
          out.write("function do_submit_obg(type, wfl_id)\n");
          out.write("{\n");
          out.write("    var f = document.wfl_sel_form;\n");
          out.write("    f.");
          out.write("doit");
          out.write(".value = '';\n");
          out.write("    f.");
          out.write("wfl_id");
          out.write(".value = wfl_id;\n\n\n");
          out.write("    f.");
          out.print( "sBackLink" );
          out.write(".value = f.");
          out.print( "sBackLink" );
          out.write(".value.replace(\"@WFL_ID@\", encodeForBackLink(wfl_id));\n");
          out.write("    if (type == '");
          out.print( sEDIT );
          out.write("')\n");
          out.write("    {\n");
          out.write("        f.");
          out.write("doit");
          out.write(".value = '");
          out.print( "edit_wfl" );
          out.write("';\n");
          out.write("        f.doit2.value = '");
          out.print( "edit_wfl" );
          out.write("';\n");
          out.write("        f.action = '");
          out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_WORKFLOW_SETUP) );
          out.write("';\n");
          out.write("    }\n");
          out.write("    else if (type == '");
          out.print( sDELE );
          out.write("')\n");
          out.write("    {\n");
          out.write("        if (checkObjectActionAccess(wfl_id, \"");
          out.print( ObjectActionInfo.Workflow__delete );
          out.write("\") == false)\n");
          out.write("        {\n");
          out.write("            return false;\n");
          out.write("        }\n");
          out.write("        f.");
          out.write("doit");
          out.write(".value = '");
          out.print( "delete_wfl" );
          out.write("';\n");
          out.write("        f.doit2.value = '");
          out.print( "edit_wfl" );
          out.write("';\n");
          out.write("        f.action = '");
          out.print( Tools.getURL(ctx, subMenu) );
          out.write("';\n");
          out.write("        //if (!confirm(WORKFLOW_INFO_CONFIRM_DELETE_SELECTED_WORKFLOW_JS))\n");
          out.write("        //i18n_begin\n");
          out.write("        if (!confirm(WORKFLOW_CONSOLE.CONFIRM_DELETE_SELECTED_WORKFLOW_JS))\n");
          out.write("        //i18n_end\n");
          out.write("            return;\n");
          out.write("    }\n");
          out.write("    else\n");
          out.write("    {\n");
          out.write("        alert (WORKFLOW_INFO_INVALID_TYPE_COLON + type);\n");
          out.write("        return;\n");
          out.write("    }\n");
          out.write("    f.submit();\n");
          out.write("}\n\n");
          out.write("</script>\n\n");
          // Writes the table's companion form.
          out.print( TableBean.displayForm(ctx, fzRequest, subMenu) );
          out.write("\n\n");
          out.write("\n");
          out.write("\n");
          out.write("\n");
          out.write("\n\n\n<!-- start footer -->\n\n");
    }
    else
    {
       // Shows the no-privilege warning in place of the console.
       out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
       out.println("You do not have privilege to access this page."+"<br>");
       out.println(ctx.getGUIContext().getLook().endParagraph());

       // The context is session-scoped, so it is set valid again, and the next page of this
       // session is judged on its own checks.
       ctx.setValid(true);
    }

  // Closes the body section of the performance log.
  ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

          out.write("\n\n<script>\n");
          out.write("if (null != initialTime)\n");
          out.write("{\n");
          out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
          out.write("}\n");

  try
  {
    // Stops the timer started before the page head. The server time goes into the client
    // sPerformance string and into the per-page statistics. A failure here is only printed and
    // does not end the page.
    aTimer.stop();
    out.println("sPerformance += \"[Server (ms): " + aTimer.getDiff() + "]\";");
    AustinPerformance.update(subMenu,aTimer.getDiff());
  }
  catch (Throwable t)
  {
    t.printStackTrace();
  }

          out.write("\n");
          out.write("// alert(sPerformance);\n");
          out.write("</script>\n\n");

  // Writes the look's bottom row for this page.
  out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));
    
          out.write("       \n\n</body>\n</html>\n");
          out.write("\n\n\n\n\n\n\n\n\n");
          out.write("\n\n");
          out.write('\n');

  }
  catch (Throwable e)
  {
    // By default the error output is a script that sends the top window to the static error page.
    // Errors other than AustinException are logged. When exception_visible is "true" and the user
    // is Austin, the stack trace is shown instead. The inner finally writes whichever output was
    // chosen, even if building it failed.
    String sErrorToReportIfAny = "<script language=\"JavaScript\">";
    sErrorToReportIfAny += "\n" + "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"";
    sErrorToReportIfAny += "\n" + "</script>\n";
    // Display detail information about error if exception_visible option is set.
    try{
      if (!(e instanceof AustinException)){
        Logger logger = Logger.getLogger("jsp.footer");
        logger.error("Not an AustinException", e);
      }

      if ("true".equals(Configuration.getValue("exception_visible", ""))){
        if (ctx.isAustin())
        {
          CharArrayWriter charWriter = new CharArrayWriter(1000);
          PrintWriter pw = new PrintWriter(charWriter);

          e.printStackTrace(pw);
          sErrorToReportIfAny = UtilBean.showError(ctx, charWriter.toString());
          pw.close();
        }
      }
    }
    catch(Throwable t){
      // Ignore
    }
    finally{
      out.println(sErrorToReportIfAny);
    }
  }
  finally
  {
    try
    {
        // cleanUp ends the page's own database work before the performance log is dumped in a new
        // transaction. That dump is committed or rolled back on failure, and cleanUp runs again in
        // every case.
        ctx.getDBContext().cleanUp();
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

    // Detach current thread from jsp.
    FuzaoThread.unregisterThread();
  }

  // forward to a page requested during page generation
  if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
  {
    // Builds a query string from the queued forward parameters. The first one gets "?" and the
    // rest get "&". For example, {a=1, b=2} gives "?a=1&b=2", in HashMap order. Keys and values
    // are added as they are.
    StringBuffer forwardParams = new StringBuffer("");
    HashMap jspForwardParams = ctx.getGUIContext().getJSPForwardParams();
    if (null != jspForwardParams && jspForwardParams.size() > 0)
    {
      int paramCount = 0;
      for (java.util.Iterator iter = jspForwardParams.entrySet().iterator(); iter.hasNext(); )
      {
        Map.Entry entry = (Map.Entry)iter.next();
        String key = (String)entry.getKey();
        String value = (String)entry.getValue();
        if (paramCount == 0)
        {
          forwardParams.append("?" + key + "=" + value + "");
        }
        else
        {
          forwardParams.append("&" + key + "=" + value + "");
        }
        paramCount++;
      }
    }
    // The UTF-8 bytes of the parameters are read back as ISO8859-1, so a character that UTF-8
    // encodes as two bytes becomes two characters in the forward URL.
    String forwardUrl = ctx.getGUIContext().getJSPForwardURL()
                        + new String(forwardParams.toString().getBytes("UTF-8"), "ISO8859-1");
    // Clears the queued URL so that a later request in the same session does not forward again.
    // The buffer is emptied and the method returns after the forward.
    ctx.getGUIContext().setJSPForwardURL(null);
    out.clear();
    pageContext.forward(forwardUrl);
    return;
  }

          out.write('\n');
          out.write('\n');
          out.write('\n');
  }
} catch( Throwable t ) {
    // Throwables from anywhere in the page land here. Buffered output is discarded when there is a
    // buffer, and the context's page exception handling takes over.
    if (out != null && out.getBufferSize() != 0) {
        out.clearBuffer();
    }
    if (pageContext != null) {
        pageContext.handlePageException(t);
    }
} finally {
    // Releases any tags left on the stack and returns the page context to the factory, even when
    // the page failed.
    while( !_jspx_pctxStack.empty() ) {
        ((Tag)_jspx_pctxStack.pop()).release();
    }
    if( _jspxFactory != null ) {
        _jspxFactory.releasePageContext(pageContext);
    }
}
}
}
