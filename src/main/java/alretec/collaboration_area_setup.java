/*
 * Renders and processes the page that creates, edits, views and refreshes a collaboration area. A
 * collaboration area ties a workflow to a source container (a catalog or a category tree), with
 * administrators, an optional deadline, a delete-when-empty flag and an access control group. Each
 * request first passes login and privilege checks against the session-wide context bean; then the
 * header, the session-timeout scripts and the breadcrumb are written. The posted doit value picks
 * the mode: edit_col_area and refresh_col_area load the stored area, while save_col_area and
 * add_script add or update it inside a local transaction. The form posts back to this page,
 * carrying the old name, the performers and the disabled ids in hidden fields that the next
 * request reads, and a closing block commits performance data, reports failures and performs any
 * queued forward.
 */
package alretec;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.element.interfaces.IContainer;
import com.ibm.ccd.element.interfaces.INamed;
import com.ibm.ccd.element.interfaces.IUnique;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ccd.workflow.common.WorkflowDeadline;
import com.ibm.ccd.workflow.common.WorkflowPerformer;
import com.ibm.ccd.workflow.interfaces.ICollaborationArea;
import com.ibm.ccd.workflow.interfaces.IWorkflow;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.ContainerTypeEnum;
import common.enum_.gen.TimezoneEnum;
import common.enum_.gen.UserSettingEnum;
import common.enum_.gen.WorkflowDeadlineTypeEnum;
import common.enum_.gen.WorkflowPerformerTypeEnum;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.gendb.GenSecObgObjectGroup;
import common.gendb.GenSecObgObjectGroupTable;
import common.gendb.GenSecScuUser;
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
import common.security.interfaces.IUserSettingMgr;
import common.selectBeans.BackLink;
import common.util.AustinTokenizer;
import common.util.ButtonList;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;
import common.web.webactions.Exp;
import common.web.webactions.gen.EditObjectGroupWA;
import common.web.webactions.gen.NewObjectGroupWA;
import common.web.webobjects.Form;
import common.web.webobjects.controls.CheckboxInputCtrl;
import common.web.webobjects.controls.DateInputCtrl;
import common.web.webobjects.controls.DynamicSelectInputCtrl;
import common.web.webobjects.controls.InputCtrl;
import common.web.webobjects.controls.RadioInputCtrl;
import common.web.webobjects.controls.SelectIdCtrl;
import common.web.webobjects.controls.SelectInputCtrl;
import common.web.webobjects.controls.TextInputCtrl;
import common.web.webobjects.validators.IInputValidator;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
 * Servlet for the collaboration area setup screen. Apart from its two static fields, every value
 * that lasts between requests lives in the session-scoped ctx bean or in the hidden form fields
 * the page writes, and each request rebuilds everything else from them.
 */
public class collaboration_area_setup extends HttpJspBase {

    /**
     * Page id of this screen. It feeds the privilege check, the menu and breadcrumb lookup, the
     * page URL used in performance labels, the activity log row and the back link, so changing it
     * moves all of these at once.
     */
    static int subMenu = ResourceList.PAGE_OBJ_COLLABORATION_AREA_SETUP;
    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/workflow/jsp/collaboration_area_setup.jsp#1 $";
    static final String cvsTagName = "$Name:  $";

    /**
     * Static, so one flag is shared by every instance. _jspService sets it after _jspx_init has
     * run once.
     */
    private static boolean _jspx_inited = false;

    /**
     * Empty initialisation hook; _jspService calls it once, guarded by _jspx_inited, before it
     * serves the first request.
     */
    public final void _jspx_init() throws JspException {
    }

    /**
     * Handles one request from start to end. It obtains the page context, session and buffered
     * writer; resolves or creates the ctx bean; sends invalid sessions to the login page; and then
     * writes the page and applies any posted save. Failures inside the page body become a script
     * that moves the browser to the static error page, while failures outside it go to the
     * container's page-exception handling. The 8192-character buffer is what lets later steps
     * clear output before forwarding.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;

        // Tags pushed here are released one by one in the outermost finally block, after the page
        // has been written.
        Stack _jspx_push_writer_stack = new Stack();

    try {
      // The flag is tested once without the lock for the common case and again inside it. This
      // way, two first requests arriving together cannot both run _jspx_init, and the flag is set
      // only after initialisation finishes.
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
      // Requests a page context that has a session, an 8192-character buffer, auto-flush and no
      // error page URL. The session and out variables below both come from this context.
      pageContext = _jspxFactory.getPageContext(this, request, response,
                    "" , true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("<!--\n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n-->\n\n");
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
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n");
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

    // this page may not be cached at all
    response.setHeader("Pragma","no-cache");
    response.setHeader("Expires","-1");
    response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
      // Replaces the ISO-8859-1 content type set earlier with the application charset. This works
      // because everything written so far is still in the unflushed buffer.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");

      // the session wide context bean
      AustinContext ctx = null;
      // Locking on the session stops two parallel requests from the same user from each creating
      // and storing a separate context bean. If that happened, one bean's login and locale state
      // would be lost.
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null) {
          try {
            // The bean is created through java.beans.Beans with this class's loader and then
            // stored in session scope, so later pages in the same session find and reuse it.
            ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
          } catch (ClassNotFoundException exc) {
            throw new InstantiationException(exc.getMessage());
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }

      out.write("\n");

  // if the login form has been filled out, initialize the context from it
  FuzaoRequest fr = new FuzaoRequest(request);
  // A non-null trigo_login means this request carries the login form. The context is therefore
  // initialised from the request parameters before validity is checked below, so a fresh login can
  // pass straight through to the page.
  String trigo_login = StringUtils.checkString(fr.getParameter("trigo_login"), null);
  if ( null != trigo_login ) {
     ctx.initializeContextFromRequest(fr);
  }

  // invalid user or session: forward to the login page, but remember where we went
  if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {

    // The URL to return to after login. It stays null, so no return happens, unless this page is
    // the secure invoker or the login form was just posted.
    String lrReturn = null;
    if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigo_login ) {
      // Rebuilt from the request path and query string so that the login page can send the user
      // back to this request once authentication succeeds.
      lrReturn = fr.getRequestURI()+"?"+fr.getQueryString();
    }

    ctx.getGUIContext().setJSPForwardURL(lrReturn);

      out.write("\n");
      // The buffered output is thrown away so that only the login page reaches the browser. The
      // return ends this request before any privilege check or logging happens.
      out.clear();
      pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
      return;
  }

  try {

    // Registers this page URL with the current thread. FuzaoThread.unregisterThread in the finally
    // block below undoes this for every request that gets past the login check.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

    // Resetting before begin gives each request a fresh timing tree. The matching end for this
    // label and the dump of the log both happen in the finally block, even when the page fails.
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::" +  ctx.getPageURL(subMenu));

    //
    //  privilege checks
    //
    boolean noPrivs = ( ( subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE ) &&
                ( subMenu != ResourceList.PAGE_OBJ_SIGN_OUT ) &&
                ( ! ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")) &&
                ( subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY ) &&
                ( subMenu != ResourceList.PAGE_OBJ_RENDERER ) &&
                ( subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP ) &&
                ( subMenu != ResourceList.PAGE_OBJ_SIGN_OUT ) )
                 );

	// noPrivs is true only when the page is none of the listed exempt pages and the user lacks the
	// action "<pageId>__view". In addition, pages flagged as Austin-only are refused to any user
	// for whom ctx.isAustin() is false.
	boolean noAustinPriv = (  ctx.getPageAustinOnlyFlag( subMenu ) && !ctx.isAustin()  );
    // Pages whose id starts with "HELP_" stay open whatever the checks say. Marking the context
    // invalid does not stop rendering; it makes the body branch below print a warning instead of
    // the form.
    if ( ( noPrivs || noAustinPriv ) && ! (ctx.getPageId(subMenu).indexOf("HELP_")==0)) {
      ctx.setValid(false);
    }

    ctx.getGUIContext().setCurrentSubMenu(subMenu);

    // The company in effect for this request. For Austin users, the activity log records this
    // company rather than their own.
    int company_id = ctx.getCompanyId();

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
      out.write("\n\n<!-- i18n_begin by kmarsh, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by kmarsh, 2004-07-19 -->\n\n");
      out.write("\n");
      out.write("\n");

String gb18030_style = "";
// When the configuration value GB18030_enabled is "on", an inline font style is printed into the
// option popup script below. Otherwise the empty string is printed and the popup keeps its default
// font.
if ( Configuration.getValue("GB18030_enabled", "off").equals("on") ) {
    gb18030_style = "style=\"font-family:宋体-18030\"";
}

      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by pvance, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      out.print(gb18030_style);
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n");
      out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");

  AustinTimer at = new AustinTimer();

    String display_locale = fr.getParameter("locale");

    // A locale parameter switches the display locale in the session context. Tokens are split on
    // '_': "fr_CA" gives language "fr", country "CA" and an empty variant, while a lone "de" gives
    // Locale("de", "", ""). Tokens after the third are ignored.
    if ( null != display_locale ) {

       String lang = ""; String cntry = ""; String vrnt = "";

       StringTokenizer items = new StringTokenizer(display_locale,"_");

       if ( items.hasMoreTokens() ) {

          lang = items.nextToken();
          if ( items.hasMoreTokens() ) {

                cntry = items.nextToken();
                if ( items.hasMoreTokens() ) {
                   vrnt = items.nextToken();
                }
          }
       }
       ctx.getLocaleContext().setLocale(new Locale(lang,cntry,vrnt));
    }

    // Bit 0 of the user's log flag turns on page-visit logging. Each logged visit inserts one
    // user-activity row holding the user id, company, page id and current time.
    if (0 != (1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) ) {

 		int user = ((IUserData)ctx.getSecurityContext()).getUserId();
		// Austin users are logged against the company they are currently working in (company_id),
		// and all other users against the company stored in their own security data.
		int company = (ctx.isAustin() )?company_id:((IUserData)ctx.getSecurityContext()).getCompanyId();
                GenSecLogUseractivityTable.insert(ctx,
                                                  new GenSecLogUseractivity(user,company,subMenu,
                                                                            new Date()));
    }

    // Records this page in the local context before the header is built, so that later code in the
    // request sees the current page.
    ctx.getLocalContext().setPage(subMenu);

    ctx.getPerfLog().begin("Page::Header::" +  ctx.getPageURL(subMenu));

//
// get the display look, if given
//
    if ( null != fr.getParameter("display_look")) {

      // A display_look parameter rebuilds the look before any stylesheet is written. As a result,
      // the chosen look already applies to the page being rendered.
      ctx.getGUIContext().buildLook(fr.getParameter("display_look"));
    }

      out.write("\n\n<html ");
 // Right-to-left locales get dir="RTL" on the html element, so the whole page, tables included, is
 // laid out from right to left.
 if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale() )) {
      out.write(" dir=\"RTL\" ");
 }
      out.write(">\n<head>\n<title>");
      out.print( Tools.displayTitle( ctx, subMenu ) );
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( Const.CHARSET_VALUE );
      out.write("\">\n\n");
      out.print( UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print( ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print( UtilBean.getAppFont(ctx));
      out.write("\n\n");

    // Session length in seconds. It defaults to 1800 when the configuration value is missing or
    // not numeric, and warning_interval is one sixth of it. Example: 1800 gives a 300-second
    // warning, so the scripts check after (1800 - 300) * 1000 = 1500000 ms, and the message
    // reports 300 / 60 = 5 minutes.
    int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 60 * 30);
    int warning_interval = max_inactive_interval / 6;

      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      // Milliseconds of inactivity after which the script asks whether to keep the session. When
      // the check fires early, it re-arms itself for the remaining time, that is, this value minus
      // the time since the last post.
      out.print((max_inactive_interval - warning_interval) * 1000);
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {warning_interval / 60 + ""}));
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval - warning_interval) * 1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval - warning_interval) * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((max_inactive_interval - warning_interval) * 1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {warning_interval / 60 + ""}));
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval - warning_interval) * 1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval - warning_interval) * 1000);
      // In the emitted script, IE4 browsers get a hidden iframe and a form that fetch /blank.jsp
      // to renew the session. Other browsers get a small popup window that builds and submits the
      // same form, then closes.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval - warning_interval) * 1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval - warning_interval) * 1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

  // breadcrumb path of the current menu
  StringBuffer currentMenuList = new StringBuffer();
  // Holds the chain of breadcrumb cells. The loop below rebuilds it from the innermost page
  // outward.
  StringBuffer currentMenuStr = new StringBuffer();

  // The menu entry for this page. Its colour scheme supplies the separator image that is placed
  // between breadcrumb levels.
  TopMenu2 cm = ctx.getMenu(subMenu);
  IColorScheme cs = ctx.getGUIContext().getColorScheme(cm.getColorSchemeName());
  currentMenuList.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
  currentMenuStr.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
  currentMenuStr.append("<b><font color='#111111'>");
  currentMenuStr.append(cm.getMainPageName(ctx));
  currentMenuStr.append("</font></b></td>");
  // Walks from the current menu up to the root, wrapping the string built so far each time. The
  // parent's cell (a link to its main page plus a separator) is written first, and the earlier
  // cells follow. For Root > Setup > this page the result reads Root, separator, Setup, separator,
  // current page. The root shows its menu name; every other level shows its main page name.
  while ( cm.getParentMenu() != null) {
     cm = cm.getParentMenu();
     String name = (null == cm.getParentMenu()?cm.getName():cm.getMainPageName(ctx));
     StringBuffer tempMenuStr = currentMenuStr;
     currentMenuStr = new StringBuffer();

     currentMenuStr.append("<td valign='middle' nowrap style='font-size:7pt'>");
     currentMenuStr.append("<a target=rightframe href='");
     currentMenuStr.append(ctx.getPageURL(cm.getMainPageId()));
     currentMenuStr.append("'><b><font color='#111111'>");
     currentMenuStr.append(name);
     currentMenuStr.append("</font></b></a></td>");
     currentMenuStr.append("<td valign='middle'>"+cs.getSeparatorImgTag(ctx)+"</td>");
     currentMenuStr.append(tempMenuStr);
  }
  currentMenuList.append(currentMenuStr);
  currentMenuList.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

  // Only pages that have the add flag offer a bookmark. The emitted script adds a link to the left
  // frame's last-visited module, but only when that whole frame chain and the module instance
  // exist.
  if ( ctx.getPageAddFlag(subMenu) ) {

     // HTML for the bookmark entry: a link to this page's URL around a cell that holds the page
     // title. It is escaped for JavaScript before being placed in a string literal.
     String page_bookmark_mylinks_extra = "<a class=popupMenu target=rightframe href=\""+ctx.getPageURL(subMenu)+"\">"+
                                          "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"+
                                           ctx.getPageTitle(subMenu)+"</td></a>";

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      out.print(StringUtils.escapeForJS(page_bookmark_mylinks_extra));
      out.write("');\n           }\n        }\n    }\n");

   }

      // The breadcrumb table is pushed into the parent document's path_of_active_page element, and
      // only if the page is framed and that element exists.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print( currentMenuList.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");
   out.println("<input type=hidden name=pageId value='"+subMenu+"'>");
   out.println("<input type=hidden name=pageStr value='"+ctx.getPageId(subMenu)+"'>");
      // Closes the header timing and opens the body timing. The body label is closed after either
      // branch below has run.
      ctx.getPerfLog().end("Page::Header::" +  ctx.getPageURL(subMenu));
      ctx.getPerfLog().begin("Page::Body::" +  ctx.getPageURL(subMenu));

        // Only a valid context renders the form. When the privilege checks above marked the
        // context invalid, the else branch prints a warning and marks it valid again.
        if (ctx.isValid()) {

      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
      out.write("\n\n");
 //
                               // variables
                               //
                               String doit = StringUtils.checkString(fr.getParameter("doit"), "new_col_area");
                               // doit (the mode) defaults to new_col_area, so a bare request opens
                               // an empty creation form. Text fields default to the empty string,
                               // and numeric ids default to -1 when they are absent or not
                               // numeric.
                               String doit2 = StringUtils.checkString(fr.getParameter("doit2"), "-1");
                               String wfl_name = StringUtils.checkString(fr.getParameter("wfl_name"), "");
                               int wfl_id = StringUtils.checkInt(fr.getParameter("wfl_id"), -1);
                               int col_area_id = StringUtils.checkInt(fr.getParameter("col_area_id"), -1);
                               String col_area_name = StringUtils.checkString(fr.getParameter("col_area_name"), "");
                               String old_col_area_name = StringUtils.checkString(fr.getParameter("old_col_area_name"), "");
                               String col_area_desc = StringUtils.checkString(fr.getParameter("col_area_desc"), "");
                               // Parallel '*'-separated lists of performer values and names. They
                               // are filled by setup_col_area_performers on the client just before
                               // a save.
                               String cur_performers_ids = StringUtils.checkString(fr.getParameter("cur_performers_ids"), "");
                               String cur_performers_names = StringUtils.checkString(fr.getParameter("cur_performers_names"), "");
                               String col_area_deadline_type = StringUtils.checkString(fr.getParameter("col_area_deadline_type"), "");
                               String deadline_choice = StringUtils.checkString(fr.getParameter("deadline_choice"), "");
                               String col_area_date_date = StringUtils.checkString(fr.getParameter("col_area_date_date"), "");
                               String col_area_duration = StringUtils.checkString(fr.getParameter("col_area_duration"), "");
                               String col_area_add_items_flag = StringUtils.checkString(fr.getParameter("col_area_add_items_flag"), "");
                               String col_area_del_when_empty_flag = StringUtils.checkString(fr.getParameter("col_area_del_when_empty_flag"), "");
                               int col_area_container = StringUtils.checkInt(fr.getParameter("col_area_container"), -1);
                               int col_area_wfl = StringUtils.checkInt(fr.getParameter("col_area_wfl"), -1);
                               // get the disabled ids
                               int disabledContainerId = StringUtils.checkInt(fr.getParameter("disabledContainerId"), -1);
                               // Hidden copies of the container and workflow ids that were shown
                               // in disabled drop-downs. These are used when the drop-downs
                               // themselves send nothing.
                               int disabledWflId = StringUtils.checkInt(fr.getParameter("disabledWflId"), -1);
                               // The access control group chosen in the object_group_id drop-down,
                               // or -1. Below, it falls back to the loaded area's group.
                               int obgId = StringUtils.checkInt(fr.getParameter("object_group_id"), -1);

							   	//Add the display timezone message
							   	String desTimezone = ((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(((common.enum_.Enum) UserSettingEnum.TIMEZONE_ENUM).db, "DEFAULT_INSTANCE");
							   	// Converts the user's stored timezone setting into its display
							   	// label. The label is shown next to the deadline date control; an
							   	// empty result leaves desTimezone as "".
							   	desTimezone = ((common.enum_.Enum) TimezoneEnum.getEnumFromDbName(StringUtils.checkString(desTimezone, ""))).toString(ctx);
							   	desTimezone = StringUtils.checkString(desTimezone, "");
                                System.out.println(" desTimezone is:"+desTimezone);
                                // Localised "Timezone:" label. It is appended after the date
                                // control in the timeout row.
                                String name = "" + ctx.getMessage(ResourceList.GENERAL_INFO_TIMEZONE) + ":";
                                System.out.println(" time name is:"+name);

                               // make sure the ids are good
                               if ( !Checks.isCollaborationAreaIdValid(col_area_container) )
                               {
                                 // Browsers do not submit disabled select controls, so when the
                                 // container drop-down was disabled, its id comes from the
                                 // disabledContainerId field written by the previous response.
                                 col_area_container = disabledContainerId;
                               }

                               if ( !Checks.isWorkflowIdValid(col_area_wfl) )
                               {
                                 // The same fallback for the workflow drop-down, which is disabled
                                 // except when adding or after a name clash.
                                 col_area_wfl = disabledWflId;
                               }

                               IWorkflow wfl = null;
                               boolean hasEntries = false;
                               // Defaults to true, so when no valid workflow id is known the page
                               // treats the container as a catalog.
                               boolean isCatalog = true;

                               // detect the container type
                               if ( Checks.isWorkflowIdValid(col_area_wfl) )
                               {
                                 wfl = ctx.getWorkflowMgr().getWorkflowById(col_area_wfl);

                                 // The container kind follows the workflow: it is a catalog only
                                 // when the workflow's container type equals the catalog enum's db
                                 // value; otherwise it is a category tree.
                                 isCatalog = ( (wfl).getContainerType().equals(((common.enum_.Enum) ContainerTypeEnum.CATALOG_ENUM).db ) ) ? true:false;
                               }

                               // form object
                               Form form = new Form(ctx, "col_area_edit");

                                     // variables
                                     ArrayList userPerformers = new ArrayList();
                                     ArrayList rolePerformers = new ArrayList();
                                     ArrayList existingUserPerformers = new ArrayList();
                                     ArrayList existingRolePerformers = new ArrayList();
                                     ArrayList addUserPerformers = new ArrayList();
                                     ArrayList addRolePerformers = new ArrayList();
                                     HashMap options = new HashMap();

                                     // get the catalogs the user may list
                                     ICatalog catalogs[] = ctx.getCatalogMgr().getCatalogs();
                                     // Maps display label to catalog id string for the container
                                     // drop-down. Keys look like "Products (Catalog)", using the
                                     // localised catalog label.
                                     HashMap catalogOptions = new HashMap();
                                     for ( int i = 0; i < catalogs.length; i++ )
                                     {
                                       // Only catalogs whose object group grants the Catalog__list
                                       // action are offered. Two catalogs whose labels come out
                                       // identical share one key, and the later one wins.
                                       int add_obg_id = ((IContainer)catalogs[i]).getObjectGroupId();
                                       if ( ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Catalog__list, add_obg_id) )
                                       {
                                         catalogOptions.put(((INamed) catalogs[i]).getName() + " (" + ctx.getMessage(ResourceList.WORKFLOW_INFO_CATALOG).toString() + ")", ((IUnique) catalogs[i]).getId() + "");
                                       }
                                     }

                                     // get the category trees
                                     ICategoryTree trees[];
                                     // Every category tree from the summary is offered, with no
                                     // access check here. Keys carry the localised hierarchy label
                                     // in the same "name (label)" form.
                                     trees = (ICategoryTree[])ctx.getCatalogMgr().getCategoryTreeSummary(false, true).toArray(new ICategoryTree[0]);
                                     HashMap treeOptions = new HashMap();
                                     for ( int i = 0; i < trees.length; i++ )
                                     {
                                       treeOptions.put(((INamed) trees[i]).getName() + " (" + ctx.getMessage(ResourceList.WORKFLOW_INFO_HIERARCHY).toString() + ")", ((IUnique) trees[i]).getId() + "");
                                       if ( !isCatalog )
                                       {
                                         treeOptions.put(((INamed) trees[i]).getName() + " (" + ctx.getMessage(ResourceList.WORKFLOW_INFO_HIERARCHY).toString() + ")", ((IUnique) trees[i]).getId() + "");
                                       }
                                     }

                                     // get the workflows
                                     GenWflWfdWorkflowDef wfls[];
                                     // Workflows of the current company, keyed by name with the id
                                     // as a string value. Workflows sharing a name collapse to the
                                     // last one read.
                                     wfls = GenWflWfdWorkflowDefTable.getByCompany(ctx, ctx.getCompanyId());
                                     HashMap wflOptions = new HashMap();
                                     if ( wfls.length != 0 )
                                     {
                                       for ( int i = 0; i < wfls.length; i++ )
                                       {
                                         int add_wfl_id = (wfls[i]).getId();
                                         wflOptions.put((wfls[i]).getName(), add_wfl_id + "");
                                       }
                                     }

                                     // performers as posted by the html form
                                     AustinTokenizer st_perf_names = new AustinTokenizer(cur_performers_names, '*');
                                     AustinTokenizer st_perf_ids = new AustinTokenizer(cur_performers_ids, '*');
                                     HashMap performerOptions = new HashMap();
                                     while ( st_perf_names.hasMoreTokens() && st_perf_ids.hasMoreTokens() )
                                     {
                                       String tmp_name = st_perf_names.nextToken();
                                       String tmp_id = st_perf_ids.nextToken();
                                       if ( null != tmp_name && !tmp_name.equals("" ) && null != tmp_id && !tmp_id.equals("" ) )
                                       {
                                         performerOptions.put(tmp_name, tmp_id);
                                       }
                                     }

                                     // split them into user and role performers
                                     if ( null != performerOptions && performerOptions.size() > 0)
                                     {
                                       for ( Iterator it = performerOptions.entrySet().iterator(); it.hasNext(); )
                                       {
                                            Map.Entry e = (Map.Entry)it.next();
                                            String key = (String)e.getKey();
                                            String value = (String)e.getValue();

                                            Object element = null;
                                            // The value prefix decides the performer type.
                                            // "user_42" becomes a user performer with id
                                            // Checks.checkUserId("42"), "role_7" becomes a role
                                            // performer with id "7", and values with any other
                                            // prefix are dropped. substring(5) relies on both
                                            // prefixes being five characters long.
                                            if ( value.indexOf("user_") == 0 )
                                            {
                                               int add_user_id = Checks.checkUserId((value.substring(5, value.length())));
                                               // strip the " <User>" suffix
                                               String tmp_name = ((key.indexOf(" <User>") > 0) ? key.substring(0, key.indexOf(" <User>")) : key);
                                               element = new WorkflowPerformer(ctx, add_user_id, tmp_name, WorkflowPerformerTypeEnum.USER_ENUM);
                                               userPerformers.add(element);
                                            }
                                            else if ( value.indexOf("role_") == 0 )
                                            {
                                               int add_role_id = Checks.checkRoleId((value.substring(5, value.length())));
                                               // strip the " <Role>" suffix
                                               String tmp_name = ((key.indexOf(" <Role>") > 0) ? key.substring(0, key.indexOf(" <Role>")) : key);
                                               element = new WorkflowPerformer(ctx, add_role_id, tmp_name, WorkflowPerformerTypeEnum.ROLE_ENUM);
                                               rolePerformers.add(element);
                                            }
                                       }
                                     }

                                     // convenience
                                     WorkflowDeadline wfld = null;
                                     boolean dateChecked = false;
                                     boolean durationChecked = false;
                                     boolean noneChecked = false;

                                     // default return call
                                     dateChecked = (deadline_choice.equals("date_checked"))?true:false;
                                     durationChecked = (deadline_choice.equals("duration_checked"))?true:false;
                                     noneChecked = (deadline_choice.equals("none_checked"))?true:false;
                                     // Anything other than a date or duration choice, including no
                                     // choice at all, is treated as "no deadline".
                                     if ( !dateChecked && !durationChecked )
                                     {
                                       noneChecked = true;
                                     }

                                     // add the items
                                     boolean addItems = col_area_add_items_flag.equals("cb_add_items");

                                     // remove on empty
                                     boolean delOnEmpty = col_area_del_when_empty_flag.equals("cb_del_on_empty");

                                     // container
                                     IContainer container = null;
                                     // The container id is resolved with the lookup that matches
                                     // the container kind. An id that is invalid for that kind
                                     // leaves container null.
                                     if ( isCatalog )
                                     {
                                       // get the catalog
                                       if ( Checks.isCatalogIdValid(col_area_container) )
                                       {
                                         container = (IContainer) ctx.getCatalogMgr().getCatalogById(col_area_container);
                                       }
                                     }
                                     else //not catalog
                                     {
                                       if ( Checks.isCategoryTreeIdValid(col_area_container) )
                                       {
                                         container = (IContainer) ctx.getCatalogMgr().getCategoryTreeById(col_area_container);
                                       }
                                     }

                                     // the area
                                     ICollaborationArea colArea = null;

                                     // load an existing area for edit or refresh
                                     if ( doit.equals("edit_col_area") ||
                                          doit.equals("refresh_col_area") )
                                     {
                                       // so we don't get stale one
                                       ctx.getWorkflowMgr().clearCollaborationAreaCache();

                                       // get it
                                       try
                                       {
                                         // Lookup failures are swallowed and leave colArea null.
                                         // That skips the loading block and later hides the input
                                         // rows, unless the mode is new_col_area.
                                         colArea = (ICollaborationArea)ctx.getWorkflowMgr().getCollaborationAreaById(col_area_id);
                                       }
                                       catch (Exception ex)
                                       {
                                       }

                                       // if good
                                       if ( null != colArea )
                                       {
                                         // In refresh mode the area's refresh() runs before any of
                                         // its values are read, so the form shows its refreshed
                                         // state.
                                         if ( doit.equals("refresh_col_area") )
                                         {
                                           colArea.refresh();
                                         }

                                         // have some entries, this will affect editing
                                         hasEntries = colArea.hasEntries();

                                         // these are editable, always pull them out
                                         col_area_name = colArea.getName();
                                         col_area_desc = colArea.getDesc();
                                         container = (IContainer)colArea.getSrcContainer();
                                         // Stored values replace whatever was posted. The
                                         // container and workflow ids are also copied into the
                                         // disabled-id fields because those drop-downs are
                                         // rendered disabled in edit mode.
                                         col_area_container = ((IUnique) container).getId();
                                         disabledContainerId = col_area_container;
                                         wfl = (IWorkflow)colArea.getWorkflow();
                                         col_area_wfl = wfl.getId();
                                         disabledWflId = col_area_wfl;
                                         colArea.getAddEntriesAllowedFlag();
                                         delOnEmpty = colArea.getDeleteOnExitFlag();

                                         // Each stored administrator becomes a performerOptions
                                         // entry keyed by display name, with the value "user_<id>"
                                         // or "role_<id>", which is the same format the form posts
                                         // back. Performers with empty names are left out.
                                         AbstractList adminPerformers = colArea.getAdminPerformers();
                                         if ( null != adminPerformers )
                                         {
                                           for ( Iterator it = adminPerformers.iterator(); it.hasNext(); )
                                           {
                                             StringBuffer tmpSelValsBf = new StringBuffer("");
                                             StringBuffer tmpSelNamesBf = new StringBuffer("");
                                             WorkflowPerformer wp = (WorkflowPerformer)(it.next());
                                             String tmpName = wp.getName();
                                             if ( null != tmpName && !tmpName.equals("") )
                                             {
                                               tmpSelNamesBf.append(tmpName);
                                               // separate the user and role names
                                               if ( ((common.enum_.Enum) (Object) wp.getType()).db == ((common.enum_.Enum) (Object) WorkflowPerformerTypeEnum.USER_ENUM).db )
                                               {
                                                 tmpSelValsBf.append("user_");
                                                 // A user entry gets " (First, Last) [User]" appended
                                                 // from its user record, and a role entry gets "
                                                 // [Role]". In both cases the tag is added only if
                                                 // the name does not already contain it.
                                                 if ( tmpSelNamesBf.toString().indexOf("[User]") == -1 )
                                                 {
                                                   GenSecScuUser user = wp.getUserDBPerformer();
                                                   tmpSelNamesBf.append(" (" + user.getFirstName() + ", " + user.getLastName() + ")");
                                                   tmpSelNamesBf.append(" [User]");
                                                  }
                                               }
                                               else if ( ((common.enum_.Enum) (Object) wp.getType()).db == ((common.enum_.Enum) (Object) WorkflowPerformerTypeEnum.ROLE_ENUM).db )
                                               {
                                                 tmpSelValsBf.append("role_");
                                                 if ( tmpSelNamesBf.toString().indexOf("[Role]") == -1 )
                                                    tmpSelNamesBf.append(" [Role]");
                                               }
                                               tmpSelValsBf.append(wp.getId());
                                               // one element of the selected list
                                               performerOptions.put(tmpSelNamesBf.toString(), tmpSelValsBf.toString());
                                             }
                                           }
                                         }

                                         // the stored deadline
                                         wfld = (WorkflowDeadline)colArea.getDeadline();
                                         if ( null != wfld )
                                         {
                                            if ( null != wfld.getDate() )
                                            {
                                               // A stored date is formatted with
                                               // DateInputCtrl.dateTimeFormat, the same format used
                                               // to parse it back on save, and selects the date
                                               // radio.
                                               col_area_date_date = DateInputCtrl.dateTimeFormat.format(wfld.getDate()).toString();
                                               dateChecked = true;
                                            }

                                            // A duration of -1 means none is stored. Any other
                                            // value fills the duration field and selects the
                                            // duration radio.
                                            if ( -1 != wfld.getDuration() )
                                            {
                                               long l = wfld.getDuration();
                                               double d = new Double(l);
                                               double d_d = 0;
                                               // The unit shown depends on whether the stored value
                                               // is a multiple of 86400. Example: 172800000 ms
                                               // passes, so it is shown as 172800000 / 86400000 =
                                               // 2.0 days. 3600000 ms leaves 57600, so it is shown
                                               // as 3600000 / 3600000 = 1.0 hours.
                                               if ( l%(60 * 60 * 24) == 0 ) //days
                                               {
                                                  d_d = new Double(d/(1000 * 60 * 60 * 24));
                                                  col_area_deadline_type = "days";
                                               }
                                               else // hours
                                               {
                                                  d_d = new Double(d/(1000 * 60 * 60));
                                                  col_area_deadline_type = "hours";
                                               }
                                               col_area_duration = d_d + "";
                                               durationChecked = true;
                                            }
                                         }
                                       }
                                     }

                                     // build the deadline from the chosen option
                                     if ( dateChecked )
                                     {
                                       // A date deadline parses the posted text with
                                       // DateInputCtrl.dateTimeFormat. A text that does not parse
                                       // throws out to the page-level error handler.
                                       wfld = new WorkflowDeadline(WorkflowDeadlineTypeEnum.DATE_ENUM);
                                       Date startDate = DateInputCtrl.dateTimeFormat.parse(col_area_date_date);
                                       // this converts server date to Java date
                                       wfld.setDate(ctx.getDateContext().addDateForJava(startDate));
                                     }
                                     else if ( durationChecked )
                                     {
                                       // A duration deadline converts the posted number to
                                       // milliseconds. For example, 1.5 days gives 1.5 * 86400000
                                       // = 129600000 ms and 2 hours gives 7200000 ms. Any unit
                                       // other than days or hours leaves the duration 0, and text
                                       // that is not a number throws out to the page-level
                                       // handler.
                                       wfld = new WorkflowDeadline(WorkflowDeadlineTypeEnum.DURATION_ENUM);
                                       double durationDouble = Double.parseDouble(col_area_duration);
                                       long dur = 0;
                                       // day
                                       if ( col_area_deadline_type.equals("days") )
                                       {
                                         dur = new Double(durationDouble * 24 * 60 * 60 * 1000).longValue();
                                       }
                                       else if ( col_area_deadline_type.equals("hours") )
                                       {
                                         dur = new Double(durationDouble * 60 * 60 * 1000).longValue();
                                       }
                                       // set the duration
                                       wfld.setDuration(dur);
                                     }

                                     // Set when a save asks for a name that another area already
                                     // uses. It reopens the workflow and container selectors and
                                     // switches the title to New.
                                     boolean badName = false;
                                     // Written into old_col_area_name so that the next save can
                                     // find the area again. It starts as the loaded area's name,
                                     // or "" when no area was loaded.
                                     String savedOldName = ( null != colArea ) ? colArea.getName() : "";

                                     // update collaboration area here
                                     if ( ("save_col_area").equals(doit) || ("add_script").equals(doit) )
                                     {

                                       // so we know for the refresh situation
                                       disabledWflId = col_area_wfl;
                                       // Recorded so that, when the saved form is shown again with
                                       // disabled drop-downs, the next request still receives
                                       // these ids.
                                       disabledContainerId = col_area_container;

                                       String message = "";
                                       // The name the form was loaded with. It is replaced by the
                                       // stored name when an area with that old name exists.
                                       String currentName = old_col_area_name;

                                       // control the transaction locally
                                       ctx.getDBContext().useTransaction(true);

                                       ICollaborationArea exist_colArea = null;
                                       ICollaborationArea new_colArea = null;
                                       try
                                       {
                                          // Looks up the area under its old name and, when a name
                                          // was entered, any area already holding the requested
                                          // name. Lookup errors leave both as null.
                                          exist_colArea = ctx.getWorkflowMgr().getCollaborationAreaByName(old_col_area_name);
                                          if (!col_area_name.equals("") )
                                             new_colArea = ctx.getWorkflowMgr().getCollaborationAreaByName(col_area_name);
                                       }
                                       catch(Exception e){

                                       }

                                          // are we trying to reserve the new marker
                                          if ( col_area_name.equals("... New ...") )
                                          {
                                            // The placeholder name is refused with an error
                                            // message, but the save decision below still runs.
                                            message = ctx.getMessage(ResourceList.WORKFLOW_INFO_COLLABORATION_AREA_NAME_NOT_ALLOWED, new Object[] {"... New ..."}).toString();
                                            out.println(UtilBean.showError(ctx, message));
                                          }

                                          // is new or name change?
                                          try
                                           {
                                               // Decision table: old area found with no clash gives
                                               // edit; nothing found under either name gives add;
                                               // another area found under the requested name while
                                               // the current name differs gives badName, with
                                               // neither add nor edit. When the requested name is
                                               // unchanged, the edit chosen by the first test
                                               // stands.
                                               boolean edit = false, add = false;

                                               try {

                                                 if ( null != exist_colArea )
                                                 {
                                                   // just an edit
                                                   edit = true;
                                                   add = false;
                                                   currentName = exist_colArea.getName();
                                                 }

                                                 // a different area already has the new name
                                                 if ( null != new_colArea )
                                                 {
                                                   new_colArea.getId();
                                                   if ( !currentName.equals(col_area_name) )
                                                   {
                                                     badName = true;
                                                     edit = false;
                                                     add = false;
                                                   }
                                                 }
                                                 else if ( null == exist_colArea )
                                                 {
                                                   add = true;
                                                 }
                                                 else
                                                 {
                                                   edit = true;
                                                 }
                                               }
                                               catch (Exception ex)
                                               {
                                                 ex.printStackTrace();
                                               }

                                               if ( badName )
                                               {
                                                 // On a name clash the page continues with the
                                                 // clashing area in colArea. Its entries and object
                                                 // group then drive what is rendered.
                                                 colArea = new_colArea;
                                               }

                                               // edit route
                                               if ( edit )
                                               {
                                                 // change name
                                                 if ( !col_area_name.equals("") )
                                                    exist_colArea.setName(col_area_name);
                                                    else
                                                    exist_colArea.setName(old_col_area_name);
                                                 // An empty requested name keeps the old name.
                                                 // Description, container, workflow, performers,
                                                 // flag, deadline and object group are then written
                                                 // over the stored values.
                                                 exist_colArea.setDesc(col_area_desc);
                                                 exist_colArea.setSrcContainer(container);
                                                 exist_colArea.setWorkflow(wfl);

                                                 // perfs, update both
                                                 exist_colArea.setAdminPerformers(userPerformers, WorkflowPerformerTypeEnum.USER_ENUM);
                                                 // User and role administrators are set in two
                                                 // separate calls, one per type, each with the list
                                                 // parsed from the posted performers.
                                                 exist_colArea.setAdminPerformers(rolePerformers, WorkflowPerformerTypeEnum.ROLE_ENUM);

                                                 exist_colArea.setDeleteOnExitFlag(delOnEmpty);
                                                 exist_colArea.setDeadline(wfld);

                                                 // The posted group id is stored as is, including -1
                                                 // when the drop-down was not shown.
                                                 exist_colArea.setObjectGroupId(obgId);

                                                 // Persists the edited area with toDB(2), inside the
                                                 // transaction opened above.
                                                 exist_colArea.toDB(2);

                                                 colArea = exist_colArea;

                                                 // The success message is used only for
                                                 // save_col_area; add_script saves without printing a
                                                 // result.
                                                 if ( ("save_col_area").equals(doit) )
                                                 {
                                                   message = ctx.getMessage(ResourceList.WORKFLOW_INFO_COLLABORATION_AREA_SUCCESSFULLY_UPDATED).toString();
                                                 }
                                               }
                                               else if ( add ) // adding
                                               {
                                                 // New areas are created through the workflow manager
                                                 // from name, workflow and container, then filled
                                                 // with the same fields as an edit and written with
                                                 // toDB(0).
                                                 colArea = ctx.getWorkflowMgr().newCollaborationArea(col_area_name, wfl, container);

                                                 // perfs, add both
                                                 colArea.setAdminPerformers(userPerformers, WorkflowPerformerTypeEnum.USER_ENUM);
                                                 colArea.setAdminPerformers(rolePerformers, WorkflowPerformerTypeEnum.ROLE_ENUM);

                                                 colArea.setDesc(col_area_desc);
                                                 colArea.setDeleteOnExitFlag(delOnEmpty);
                                                 colArea.setDeadline(wfld);

                                                 colArea.setObjectGroupId(obgId);

                                                 colArea.toDB(0);

                                                 if ( ("save_col_area").equals(doit) )
                                                 {
                                                   message = ctx.getMessage(ResourceList.WORKFLOW_INFO_COLLABORATION_AREA_SUCCESSFULLY_ADDED).toString();
                                                 }
                                               }

                                               // commit
                                               ctx.getDBContext().commit();
                                           }
                                           catch ( Exception ex )
                                           {
                                             // roll back if anything happened
                                             ctx.getDBContext().rollback();
                                             // Any failure in add or edit rolls back the
                                             // transaction and shows the error text followed by
                                             // the exception's own text.
                                             message = ctx.getMessage(ResourceList.WORKFLOW_ERROR_ERROR_SAVING_COLLABORATION_AREA).toString() + ex;
                                             ex.printStackTrace();
                                           }
                                           finally
                                           {
                                             // Runs after both commit and rollback, so the
                                             // database context is released however the save
                                             // ended.
                                             ctx.getDBContext().cleanUp();
                                           }

                                           // The requested name becomes the old name for the next
                                           // post. It is cleared on a clash so that the next save
                                           // does not pick up the other area.
                                           savedOldName = col_area_name;

                                           if ( badName )
                                           {
                                             out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.WORKFLOW_INFO_COLLABORATION_AREA_WITH_SAME_NAME_ALREADY_EXISTS).toString()));
                                             savedOldName = "";
                                           }
                                           else if ( !message.equals("") )
                                           {
                                             // Success is reported with a link to the
                                             // collaboration console page.
                                             out.println(UtilBean.showResultWithLink(ctx, message + ctx.getMessage(ResourceList.WORKFLOW_INFO_GO_TO_THE).toString(), ResourceList.PAGE_OBJ_COLLABORATION_CONSOLE, " " + ctx.getMessage(ResourceList.WORKFLOW_INFO_PAGE_FOR_DETAILS_OF_COLLABORATION_AREAS).toString()));
                                           }
                                     }

                                     if ( null != colArea )
                                     {
                                       // Recomputed after a possible save, so the read-only rules
                                       // below reflect the area's current state.
                                       hasEntries = colArea.hasEntries();
                                     }

                                     // fall back to the area's object group
                                     if ( !Checks.isObjectGroupIdValid(obgId) )
                                     {
                                         if (null != colArea) {
                                            // When no valid group was posted, the loaded or saved
                                            // area's group is shown.
                                            obgId = colArea.getObjectGroupId();
                                         }
                                     }

                                     // back link
                                     ButtonList buttonList = new ButtonList();
                                     BackLink backLink = new BackLink(fr);
                                     // The back link returns to this page in new or edit mode for
                                     // the same area id, passed as hidden fields.
                                     String action = "edit_col_area";
                                     if ( ("new_col_area").equals(doit) )
                                     {
                                         action = "new_col_area";
                                     }
                                     BackLink bl = backLink.addNewLink(Tools.getURL(ctx, subMenu),ctx.getMessage(ResourceList.WORKFLOW_INFO_COLLABORATION_AREA_SETUP).toString(),"<input type=hidden name=doit value='"+action+"'>"+
                                      "<input type=hidden name=col_area_id value='"+col_area_id+"'>");
                                     buttonList.addButton( ctx,backLink);

                                     // is view only
                               boolean viewOnly = false;
                               if ( null !=  colArea)
                               {
                                 if ( doit.equals("edit_col_area") )
                                 {
                                   // In edit mode the form is read-only for anyone who is not an
                                   // administrator of the area, judged by username.
                                   viewOnly = (!colArea.isUserAdmin(((IUserData)ctx.getSecurityContext()).getUsername()))?true:false;
                                 }
                               }

                               // a view request always means view only
                               if ( doit.equals("view_col_area") )
                               {
                                 // A view request is read-only even for administrators.
                                 viewOnly = true;
                               }

                               // tables
                               String title = ctx.getMessage(ResourceList.WORKFLOW_INFO_EDIT_COLLABORATION_AREA).toString();
                               // Title precedence: view-only beats new, and new (or a name clash)
                               // beats edit.
                               if ( doit.equals("new_col_area") || badName )
                               {
                                 title = ctx.getMessage(ResourceList.WORKFLOW_INFO_NEW_COLLABORATION_AREA).toString();
                               }
                               if ( viewOnly )
                               {
                                 title = ctx.getMessage(ResourceList.WORKFLOW_INFO_VIEW_COLLABORATION_AREA).toString();
                               }
                               // Two-column table holding one label and one value per row; rows is
                               // reused for every addRow call.
                               TableBean tb = new TableBean(fr, ctx, subMenu, title, 2, null, null, "");
                               tb.setMsgIfEmpty(ctx.getMessage(ResourceList.WORKFLOW_INFO_NO_COLLABORATION_AREA_INFORMATION_FOUND).toString());

                               // output vars
                               String rows[] = new String[2];

                               if ( null != colArea || doit.equals("new_col_area") )
                               {

                               // name
                               TextInputCtrl tic = new TextInputCtrl(ctx, "col_area_name", col_area_name, 40);
                               form.addCtrl(tic);
                               String tic_js = ((InputCtrl) tic).getJSHandle();

                               // display
                               rows[0] = ctx.getMessage(ResourceList.WORKFLOW_INFO_NAME).toString();
                               // The name is plain escaped text when the page is read-only or the
                               // area has entries. In that case a hidden field below carries the
                               // name in the form.
                               rows[1] = (viewOnly || hasEntries)?StringUtils.escapeForHTML(col_area_name):tic.toString();
                               tb.addRow(rows);

                               // description
                               TextInputCtrl desc_tic = new TextInputCtrl(ctx, "col_area_desc", col_area_desc, 100);
                               form.addCtrl(desc_tic);
                               desc_tic.setTextAreaAllowed(true);

                               // display
                               rows[0] = ctx.getMessage(ResourceList.WORKFLOW_INFO_DESCRIPTION).toString();
                               // The editable description is a hand-written textarea with escaped
                               // content, 85 columns wide and a maxlength attribute of 256.
                               rows[1] = (viewOnly)?StringUtils.escapeForHTML(col_area_desc):"<textarea class=\"form\" name=col_area_desc rows=5 cols=85 maxlength=256>" + StringUtils.escapeForHTML(col_area_desc) + "</textarea>";
                               tb.addRow(rows);

                               // workflow selector
                               SelectInputCtrl wfl_dp2 = UtilBean.dropDownCtrl(ctx, "col_area_wfl", null, null, col_area_wfl+"", "", false);
                               wfl_dp2.setEmptyMsg(ctx.getMessage(ResourceList.WORKFLOW_INFO_NO_WORKFLOWS_AVAILABLE).toString());
                               form.addCtrl(wfl_dp2);
                               wfl_dp2.setSorted(true);
                               if ( null != wflOptions && wflOptions.size() > 0)
                               {
                                 // A new area starts with the workflow whose name sorts first. For
                                 // names "Approve" and "Review", "Approve" is chosen and its id is
                                 // looked up from the map. The local variables are named the other
                                 // way round: values holds the names.
                                 int add_col_area_wfl = col_area_wfl;
                                 if ( doit.equals("new_col_area") )
                                 {
                                   // a new area starts with the first workflow by name
                                   String values[] = ((String[])wflOptions.keySet().toArray(new String[0]));
                                   String keys[] = ((String[])wflOptions.values().toArray(new String[0]));
                                   Arrays.sort(values);
                                   add_col_area_wfl = Checks.checkWorkflowId( ((String)wflOptions.get(values[0])) );
                                 }

                                 // The chosen workflow decides whether catalogs or category trees
                                 // fill the container drop-down on first render.
                                 isCatalog = (ctx.getWorkflowMgr().getWorkflowById(add_col_area_wfl).getContainerType().equals(((common.enum_.Enum) ContainerTypeEnum.CATALOG_ENUM).db)) ? true:false;
                                 options = (isCatalog)?catalogOptions:treeOptions;
                                 wfl_dp2.setOptions( ((String[])wflOptions.keySet().toArray(new String[0])),((String[])wflOptions.values().toArray(new String[0])));
                               }
                               wfl_dp2.setWidth("300 px ");
                               // don't enable unless adding or the name clashed
                               if ( !doit.equals("new_col_area") && !badName )
                               {
                                 // The workflow cannot change once an area exists, except after a
                                 // name clash, where the form acts as a new area.
                                 wfl_dp2.setDisabled(true);
                               }
                               String wfl_js = ((InputCtrl) wfl_dp2).getJSHandle();

                               // this is keyed off of what is in the options
                               String cur_ctg = ((isCatalog)?ctx.getMessage(ResourceList.WORKFLOW_INFO_CATALOG).toString():ctx.getMessage(ResourceList.WORKFLOW_INFO_HIERARCHY).toString());
                               // The container drop-down starts with the current container id
                               // selected.
                               DynamicSelectInputCtrl ctg_dp2 = new DynamicSelectInputCtrl(ctx, "col_area_container");
                               ((SelectInputCtrl)ctg_dp2).init(new String[] {col_area_container+""});
                               ((SelectInputCtrl)ctg_dp2).setEmptyMsg(ctx.getMessage(ResourceList.WORKFLOW_INFO_NO_OBJECT_AVAILABLE, new Object[] {cur_ctg}).toString());
                               form.addCtrl(ctg_dp2);
                               // container lists per workflow, for dynamic population
                               if ( null != wflOptions && wflOptions.size() > 0)
                               {
                                 // For each workflow, the sorted container list that matches its
                                 // container type is registered under its id. This lets the client
                                 // swap the container options when the workflow changes.
                                 for ( Iterator it = wflOptions.entrySet().iterator(); it.hasNext(); )
                                 {
                                      Map.Entry e = (Map.Entry)it.next();
                                      String key = (String)e.getKey();
                                      String value = (String)e.getValue();
                                      int add_col_area_wfl = Checks.checkWorkflowId(value);
                                      String containerType = ctx.getWorkflowMgr().getWorkflowById(add_col_area_wfl).getContainerType();

                                      // populate
                                      String options_js[] = new String[] {};
                                      String values_js[] = new String[] {};

                                      // catalog
                                      if ( containerType.equals(((common.enum_.Enum) ContainerTypeEnum.CATALOG_ENUM).db) )
                                      {
                                         ArrayList al = new ArrayList(catalogOptions.keySet());
                                         Collections.sort(al);
                                         options_js = new String[al.size()];
                                         values_js = new String[al.size()];
                                         for (int i = 0; i < al.size(); i++ )
                                         {
                                           String value2 = ((String)al.get(i));
                                           options_js[i] = value2;
                                           values_js[i] = (String)catalogOptions.get(value2);
                                         }
                                      }
                                      else if ( containerType.equals(((common.enum_.Enum) ContainerTypeEnum.CATEGORY_TREE_ENUM).db) )
                                      {
                                        ArrayList al = new ArrayList(treeOptions.keySet());
                                        Collections.sort(al);

                                        options_js = new String[al.size()];
                                        values_js = new String[al.size()];
                                        for (int i = 0; i < al.size(); i++ )
                                        {
                                          String catName = ((String)al.get(i));
                                          options_js[i] = catName;
                                          values_js[i] = (String)treeOptions.get(catName);
                                        }
                                      }
                                      // Workflows whose container type is neither catalog nor
                                      // category tree get empty option arrays.
                                      ctg_dp2.staticPopulate(value, options_js, values_js);
                                 }
                               }
                               // Options for the first render come from the map chosen above. When
                               // there are no workflows, this stays an empty map and the drop-down
                               // shows its empty message.
                               if ( null != options && options.size() > 0)
                               {
                                 ((SelectInputCtrl)ctg_dp2).setOptions( ((String[])options.keySet().toArray(new String[0])),((String[])options.values().toArray(new String[0])));
                               }
                               ((SelectInputCtrl)ctg_dp2).setSorted(true);
                               ((InputCtrl)ctg_dp2).setForm(form);
                               ((SelectInputCtrl)ctg_dp2).setWidth("300 px ");
                               // don't enable unless adding or the name clashed
                               if ( !doit.equals("new_col_area") && !badName )
                               {
                                 ((SelectInputCtrl)ctg_dp2).setDisabled(true);
                               }
                               ((InputCtrl)ctg_dp2).getJSHandle();
                               /* to support dynamic population*/
                               String staticPopulate_js= ctg_dp2.getStaticPopulateJsName();

                               // repopulate the containers when the workflow changes
                               ((InputCtrl)wfl_dp2).addJSEventHandler(0, new CollaborationAreaSetupClosure(this, staticPopulate_js));

                               // administrators, multiple select control
                               SelectInputCtrl administrators_dp = UtilBean.dropDownCtrl(ctx, "col_area_performers", new String [2], new String[2], "", "", false);
                               // Multi-select listing the area's administrators. Its options are
                               // filled from performerOptions, which holds either the posted list
                               // or the stored one.
                               form.addCtrl(administrators_dp);

                               // output vars
                               String administrators_str = "";

                               // build the string output for JSPs
                               if ( null != performerOptions && performerOptions.size() > 0 )
                               {
                                   administrators_dp.setOptions( ((String[])performerOptions.keySet().toArray(new String[0])),((String[])performerOptions.values().toArray(new String[0])));

                                   for ( Iterator it = performerOptions.entrySet().iterator(); it.hasNext(); )
                                            {
                                              Map.Entry e = (Map.Entry)it.next();
                                              String key = (String)e.getKey();
                                              String value = (String)e.getValue();
                                              String ending = "";
                                              // Entries are joined with <br>, with none after the
                                              // last. For example, "A" and "B" give "A<br>B".
                                              // Names are HTML-escaped.
                                              if ( it.hasNext() )
                                              {
                                                 ending = "<br>";
                                              }
                                              administrators_str = administrators_str + StringUtils.escapeForHTML(key) + ending;
                                       }
                               }

                               // Shows five rows at a time in the administrator list.
                               administrators_dp.setSize(5);
                               administrators_dp.setStyle(2);
                               administrators_dp.setWidth("300 px ");
                               // get the js name
                               String administrators_dp_js = ((InputCtrl) administrators_dp).getJSHandle();

                               StringBuffer function_add_perfs = new StringBuffer("");
                                  function_add_perfs.append("<script language=\"JavaScript\">\nvar win_appr = null;\n\n");
                                  function_add_perfs.append("function add_performers() {\n");
                                  function_add_perfs.append("    var cur_length = "+administrators_dp_js+".options.length;\n");
                                  function_add_perfs.append("    var cur_performers = "+administrators_dp_js+".options;\n");
                                  function_add_perfs.append("    var f = document.col_area_edit ;\n");
                                  function_add_perfs.append("    var ids = '';\n");
                                  function_add_perfs.append("    for (var i = 0; i < cur_performers.length; i++) {\n");
                                  function_add_perfs.append("    var cur_performer = cur_performers[i];\n");
                                  function_add_perfs.append("    ids = ids + \"*\" + cur_performer.value;\n");
                                  function_add_perfs.append("    }\n");
                                  // add_performers sends the current option values as "*v1*v2" in
                                  // the ids parameter of the performer-selection popup, so the
                                  // popup can show them as already chosen.
                                  function_add_perfs.append("    win_appr = openTrigoPopupWin('"+Tools.getURL(ctx, ResourceList.PAGE_OBJ_SELECT_PERFORMERS)+"?ids=' + ids);\n");
                                  function_add_perfs.append("    }\n");
                                  function_add_perfs.append("    \n");
                                  function_add_perfs.append("function del_performers() {\n");
                                  function_add_perfs.append("    var cur_performers = "+administrators_dp_js+".options;\n");
                                  // del_performers removes each selected option and steps the
                                  // index back one, because the options after it shift down into
                                  // the freed slot.
                                  function_add_perfs.append("    for (var i = 0; i < "+administrators_dp_js+".options.length; i++) {\n");
                                  function_add_perfs.append("        var cur_performer = "+administrators_dp_js+".options[i];\n");
                                  function_add_perfs.append("        if (cur_performer.selected) {\n");
                                  function_add_perfs.append("        "+administrators_dp_js+".options[i] = null;\n");
                                  function_add_perfs.append("        i--;\n");
                                  function_add_perfs.append("        }\n");
                                  function_add_perfs.append("    }\n");
                                  function_add_perfs.append("}\n");
                                  function_add_perfs.append("    \n");
                                  function_add_perfs.append("function closePerfWin()\n{\n    if (win_appr != null && !win_appr.closed)\n        win_appr.close();\n}\n\n");
                                  // postPerfRes is the callback for the selection popup. It clears
                                  // the list, refills it from two parallel '*'-split strings of
                                  // values and names, then closes the popup.
                                  function_add_perfs.append("function postPerfRes(ids, names) {\n");
                                  function_add_perfs.append("    var prfIdOptions = ids.split('*');\n");
                                  function_add_perfs.append("    var prfNameOptions = names.split('*');\n");
                                  function_add_perfs.append("    SelectInputCtrl_clearAllOptions("+administrators_dp_js+");\n");
                                  function_add_perfs.append("    for (var i = 0; i < prfIdOptions.length; i++)\n");
                                  function_add_perfs.append("    {\n");
                                  function_add_perfs.append("    var id = prfIdOptions[i];\n");
                                  function_add_perfs.append("    var name = prfNameOptions[i];\n");
                                  function_add_perfs.append("    "+administrators_dp_js+".options[i] = new Option(name, id, false, false);\n");
                                  function_add_perfs.append("    }\n");
                                  function_add_perfs.append("    closePerfWin();\n");
                                  function_add_perfs.append("    }\n");
                                  function_add_perfs.append("\n");
                                  // view_wfl_nodes opens a popup that shows the nodes of the
                                  // workflow selected in the drop-down.
                                  function_add_perfs.append("function view_wfl_nodes() {\n");
                                  function_add_perfs.append("    var wfl_id = "+wfl_js+".value;\n");
                                  function_add_perfs.append("    win_wfl_nodes = openTrigoPopupWin('"+Tools.getURL(ctx, ResourceList.PAGE_OBJ_DISPLAY_WFL_NODES)+"?wfl_id=' + wfl_id);\n");
                                  function_add_perfs.append("    }\n");
                                  function_add_perfs.append("    \n");
                                  function_add_perfs.append("</script>\n");
                                  // The administrator and workflow scripts are written only when
                                  // the form can be edited.
                                  if ( !viewOnly )
                                    out.println(function_add_perfs);

                               // buttons
                               String button_add_perf = UtilBean.getSubmitButtonJS(ctx,ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON,"ADD_PERF_BUTTON"), ctx.getMessage(ResourceList.WORKFLOW_INFO_ADD_ADMINISTRATORS).toString(), "onclick='add_performers(); return false'", false, null);
                               String button_del_perf = UtilBean.getSubmitButtonJS(ctx,ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON,"DEL_PERF_BUTTON"), ctx.getMessage(ResourceList.WORKFLOW_INFO_DELETE_ADMINISTRATORS).toString(), "onclick='del_performers(); return false'", false, null);
                               UtilBean.getSubmitButtonJS(ctx,ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON,"EDIT_CTG_BUTTON"), ctx.getMessage(ResourceList.WORKFLOW_INFO_EDIT_CATALOG).toString(), "onclick='edit_ctg(); return false'", false, null);
                               String button_edit_wfl = UtilBean.getSubmitButtonJS(ctx,ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON,"EDIT_WFL_BUTTON"), ctx.getMessage(ResourceList.WORKFLOW_INFO_EDIT_WORKFLOW).toString(), "onclick='edit_wfl(); return false'", false, null);
                               String button_view_wfl_nodes = UtilBean.getSubmitButtonJS(ctx,ctx.getImage(ResourceList.COMMON_IMAGE_VIEW_BUTTON,"VIEW_WFL_NODES_BUTTON"), ctx.getMessage(ResourceList.WORKFLOW_INFO_VIEW_WORKFLOW_NODES).toString(), "onclick='view_wfl_nodes(); return false'", false, null);

                               // workflow
                               rows[0] = ctx.getMessage(ResourceList.WORKFLOW_INFO_WORKFLOW).toString();
                               if ( viewOnly )
                               {
                                 // In read-only mode only the workflow's name is shown, with no
                                 // selector or buttons.
                                 rows[1] = ((INamed) wfl).getName();
                               }
                               else
                               {
                                 String temp_buttons = "";
                                 // The edit-workflow and view-nodes buttons appear only when the
                                 // company has at least one workflow.
                                 if ( null != wflOptions && wflOptions.size() > 0)
                                 {
                                   temp_buttons = temp_buttons + "&nbsp" + button_edit_wfl + "&nbsp" + button_view_wfl_nodes;
                                 }
                                 rows[1] = wfl_dp2.toString() + temp_buttons;
                               }
                               tb.addRow(rows);

                               // container
                               rows[0] = ctx.getMessage(ResourceList.WORKFLOW_INFO_CONTAINER).toString();
                               if ( viewOnly )
                               {
                                 // In read-only mode the container's name replaces the drop-down.
                                 rows[1] = ((INamed) container).getName();
                               }
                               else
                               {
                                 rows[1] = ctg_dp2.toString();
                               }
                               tb.addRow(rows);

                               // === begin object group
                               int edit_obg_id = obgId;
                               // The group id passes through StringUtils.checkInt with the user's
                               // default object group as the fallback value.
                               edit_obg_id = StringUtils.checkInt("" + edit_obg_id, ((ISecurityAccessHandler) ctx.getSecurityContext()).getDefaultObjectGroupId());

                               GenSecObgObjectGroup obg = null;
                               // A group that cannot be loaded leaves obg null, and the row then
                               // shows an empty name.
                               try { obg = GenSecObgObjectGroupTable.getById(ctx,edit_obg_id); }
                               catch(Exception ex){}
                               String obg_name = "";
                               if ( null != obg ) obg_name = obg.getName();

                               rows[0] = ctx.getMessage(ResourceList.WORKFLOW_INFO_ACCESS_CONTROL_GROUP).toString();

                               // Changing the group needs the Security__modify_roles_access
                               // action. Without it, or when the page is read-only, only the group
                               // name is shown.
                               boolean hasAccess = (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Security__modify_roles_access));

                               if ( ( viewOnly ) || !hasAccess )
                               {
                                 rows[1] = "" + obg_name;
                               }
                               else
                               {
                                 String key = "";
                                 String objectGroupId = "";

                                 SelectIdCtrl dp = SecurityCtrls.newDropDownObgs(ctx, "object_group_id", edit_obg_id);
                                 ((SelectInputCtrl) dp).setWidth("200 px ");
                                 form.addCtrl(dp);

                                 //Add buttons
                                  NewObjectGroupWA obgApply = new NewObjectGroupWA(ctx);
                                  String obgApplyJS = obgApply.getSubmit(true);

                                  EditObjectGroupWA obgEdit = new EditObjectGroupWA(ctx, -1);
                                  // The edit action reads the group id on the client from the
                                  // drop-down's current value, not from the id known on the
                                  // server.
                                  obgEdit.setObgId( new Exp(((InputCtrl) dp).getJSHandle() + ".value" ));
                                  String obgEditJS = obgEdit.getSubmit(true);

                                 // drop down plus the new and edit buttons
                                 rows[1] = "<table><tr><td>" + ((SelectInputCtrl) dp).toString() + "</td><td>" + obgApplyJS + "</td><td>" + obgEditJS + "</td></tr></table>" ;
                              }
                              // The access control row fixes the label and value widths at 20% and
                              // 80%.
                              tb.addRow( rows, new String[] {"style='width=20%'","style='width=80%' nowrap"} );
                              // === end object group

                               // administrators
                               rows[0] = ctx.getMessage(ResourceList.WORKFLOW_INFO_ADMINISTRATORS).toString();
                               if ( viewOnly )
                               {
                                 rows[1] = administrators_str;
                               }
                               else
                               {
                                 rows[1] = administrators_dp.toString() + "&nbsp" + button_add_perf + "&nbsp" + button_del_perf;
                               }
                               tb.addRow(rows);

                               // date, duration, none
                               RadioInputCtrl date_rd = new RadioInputCtrl(ctx, "deadline_choice", "date_checked", dateChecked);
                               RadioInputCtrl duration_rd = new RadioInputCtrl(ctx, "deadline_choice", "duration_checked", durationChecked);
                               RadioInputCtrl none_rd = new RadioInputCtrl(ctx, "deadline_choice", "none_checked", noneChecked);

                               // date control
                               DateInputCtrl dic = new DateInputCtrl(ctx, "col_area_date", null, 0, DateInputCtrl.DATES_FUTURE);

                               dic.init(new String[] {col_area_date_date});
                               form.addCtrl(dic);

                               // indicate that this is a Date field
                               dic.setDateFieldValidator(true);

                               // duration
                               TextInputCtrl col_area_duration_ti = new TextInputCtrl(ctx, "col_area_duration", col_area_duration, 10);
                               form.addCtrl(date_rd);
                               form.addCtrl(duration_rd);
                               form.addCtrl(none_rd);
                               form.addCtrl(col_area_duration_ti);

                               String col_area_duration_ti_js = ((InputCtrl) col_area_duration_ti).getJSHandle();
                               String date_rd_js = date_rd.getJSHandle();
                               String duration_rd_js = duration_rd.getJSHandle();
                               String none_rd_js = none_rd.getJSHandle();

                               // using the date control selects the date option
                               ((InputCtrl) dic).addJSEventHandler(0, new CollaborationAreaSetupClosure2(this, date_rd_js));

                               // Unit drop-down whose values days and hours are the strings
                               // matched when the duration is converted to milliseconds.
                               SelectInputCtrl default_deadline_dp = UtilBean.dropDownCtrl(ctx, "col_area_deadline_type", new String[] {"days","hours"}, new String[] {ctx.getMessage(ResourceList.WORKFLOW_INFO_DAYS).toString(),ctx.getMessage(ResourceList.WORKFLOW_INFO_HOURS).toString()}, col_area_deadline_type, "", false);

                               // Read-only mode disables every deadline control instead of
                               // replacing it with text.
                               if ( viewOnly )
                               {
                                 date_rd.setDisabled(true);
                                 duration_rd.setDisabled(true);
                                 none_rd.setDisabled(true);
                                 dic.setDisabled(true);
                                 col_area_duration_ti.setDisabled(true);
                                 default_deadline_dp.setDisabled(true);
                               }

                               form.addCtrl(default_deadline_dp);
                               default_deadline_dp.setWidth("55 px ");

                               // remove on empty
                               CheckboxInputCtrl remove_on_empty = new CheckboxInputCtrl(ctx, "col_area_del_when_empty_flag", "cb_del_on_empty", delOnEmpty);
                               form.addCtrl(remove_on_empty);
                               if ( viewOnly )
                               {
                                 remove_on_empty.setDisabled(true);
                               }

                               // duration/date/none
                               rows[0] = ctx.getMessage(ResourceList.WORKFLOW_INFO_TIMEOUT).toString();
                               // The timeout row lists none, then duration with unit, then date
                               // with the timezone label and name.
                               rows[1] = "<table><tr><td>" + none_rd + ctx.getMessage(ResourceList.WORKFLOW_INFO_NONE).toString() + "<td colspan=2></tr>";
                               rows[1] = rows[1] + "<tr><td>" + duration_rd + ctx.getMessage(ResourceList.WORKFLOW_INFO_DURATION).toString() + "</td><td>" + col_area_duration_ti + "&nbsp" + default_deadline_dp + "</td></tr>";
                               rows[1] = rows[1] + "<tr><td>" + date_rd + ctx.getMessage(ResourceList.WORKFLOW_INFO_DATE).toString() + "</td><td>" + dic + name + desTimezone + "</td></tr></table>";
                               tb.addRow(rows);

                               //
                               // when empty
                               //
                               rows[0] =   "<table width='100%'><tr width='100%'><td width='100%'>" + ctx.getMessage(ResourceList.WORKFLOW_INFO_DELETE_WHEN_EMPTY).toString() + "</td></tr></table>";
                               rows[1] = remove_on_empty.toString();
                               tb.addRow(rows);

                               //
                               // javascript setup
                               //
                               StringBuffer buf = new StringBuffer("\n<script language=\"JavaScript\">\n");
                                  buf.append("function setup_col_area_name(f) {\n");
                                  buf.append("    var s = '';\n");
                                  // The client-side name check is emitted only while the area has
                                  // no entries, because the name field is not rendered otherwise.
                                  if ( !hasEntries ) // the name may only change while the area has no entries
                                  {
                                    buf.append("    s = '' + checkInvalidString("+tic_js+", '" + ctx.getMessage(ResourceList.WORKFLOW_INFO_COLLABORATION_AREA_NAME).toString() + " ', '"+StringUtils.escapeForJS("[]{}:\\\\/\"'#@<>,*|")+"', '"+StringUtils.escapeForJS("[]{}:\\\\/\"'#@<>,*|")+"');");
                                    buf.append("    if (s != '') { return s; }\n");
                                  }
                                  buf.append("    return '';\n");
                                  buf.append("}\n");
                                  buf.append("function setup_col_area_deadline(f) {\n");
                                  buf.append("    var s = '';\n");
                                  buf.append("    if ("+duration_rd_js+".checked) {");
                                  // The duration may contain only digits and dots, and it is
                                  // checked only when the duration radio is selected.
                                  buf.append("        s += '' + checkRegularString("+col_area_duration_ti_js+", '" + ctx.getMessage(ResourceList.WORKFLOW_INFO_DEADLINE).toString() + "', '"+"0123456789."+"', '"+"0123456789."+"');");
                                  buf.append("    }\n");
                                  buf.append("    if ("+date_rd_js+".checked) {");
                                  // When the date control has a validator, its rendered source is
                                  // embedded and evaluated on the client, but only when the date
                                  // radio is selected.
                                  IInputValidator call = ((InputCtrl) dic).getCtrlValidator();
                                  if ( null != call )
                                  {
                                     buf.append("        s += eval(\"var fct = ");
                                     call.render(buf);
                                     buf.append("; fct(); \");\n");
                                  }
                                  buf.append("    }\n");
                                  buf.append("    return s;\n");
                                  buf.append("}\n");
                                  buf.append("function setup_col_area_containers_and_wfls(f) {\n");
                                  buf.append("    var s = '';\n");
                                  // containers
                                  if ( null == options || options.size() == 0 )
                                  {
                                     // These checks are decided on the server. The error text is
                                     // emitted only when no containers or no workflows were
                                     // available while the page was built.
                                     buf.append("                s += '" + ctx.getMessage(ResourceList.WORKFLOW_INFO_ATLEAST_ONE_OBJECT_SELECTED, new Object[] {cur_ctg}).toString() + "\\n';\n");
                                  }
                                  // workflows
                                  if ( null == wflOptions || wflOptions.size() == 0 )
                                  {
                                     buf.append("                s += '" + ctx.getMessage(ResourceList.WORKFLOW_INFO_ATLEAST_ONE_WORKFLOW_SELECTED).toString() + "\\n';\n");
                                  }
                                  buf.append("                return s;\n");

                                  buf.append("}\n");
                                  buf.append("    \n");


                                  buf.append("function setup_col_area_performers(f) {\n");
                                  buf.append("    var cur_performers = " + administrators_dp_js + ".options;\n");
                                  buf.append("    var s = '';\n");
                                  // At least one administrator is required. Otherwise the options
                                  // are joined into the hidden fields read at the start of the
                                  // next request. For example, options A/user_42 and B/role_7 give
                                  // ids "*user_42*role_7" and names "*A*B".
                                  buf.append("            if (cur_performers.length < 1) {\n");
                                  buf.append("                s += '" + ctx.getMessage(ResourceList.WORKFLOW_INFO_ATLEAST_ONE_ADMIN_SELECTED).toString() + "\\n';\n");
                                  buf.append("                return s;\n");
                                  buf.append("        }\n");
                                  buf.append("    var ids = '';\n");
                                  buf.append("    var names = '';\n");
                                  buf.append("    var str = 'disabled add performers';\n");
                                  buf.append("        for (var i = 0; i < cur_performers.length; i++) {\n");
                                  buf.append("            var cur_performer = cur_performers[i];\n");
                                  buf.append("            names = names + \"*\" + cur_performer.text;\n");
                                  buf.append("            ids = ids + \"*\" + cur_performer.value;\n");
                                  buf.append("        }\n");
                                  buf.append("    f.cur_performers_ids.value = ids;\n");
                                  buf.append("    f.cur_performers_names.value = names;\n");
                                  buf.append("    return '';\n");
                                  buf.append("}\n");
                                  buf.append("    \n");

                                  out.println(buf);

      // submit_col_area concatenates all check messages and shows them if there are any; otherwise
      // it sets doit to save_col_area and posts. refresh_col_area posts with doit
      // refresh_col_area, and edit_wfl copies the selected workflow into the wfl_edit form.
      out.write("\n\n        function submit_col_area()\n        {\n            var formObj = document.col_area_edit;\n\n            var name_result = this.setup_col_area_name(formObj);\n            var desc_result = '';\n            var perf_result = this.setup_col_area_performers(formObj);\n            var rest_result = this.setup_col_area_containers_and_wfls(formObj);\n            var dead_result = this.setup_col_area_deadline(formObj);\n\n            var s = '';\n            s += name_result + desc_result + rest_result + perf_result + dead_result;\n            if (s != '')\n            {\n                showFormError(s);\n                return;\n            }\n            formObj.doit.value = 'save_col_area';\n\n            formObj.submit();\n        }\n\n    function refresh_col_area()\n    {\n        var formObj = document.col_area_edit;\n\n        formObj.doit.value = 'refresh_col_area';\n\n        formObj.submit();\n    }\n\n    function edit_wfl()\n    {\n        var ca_form = document.col_area_edit;\n        var wfl_form = document.wfl_edit;\n\n        var wflOption = getSelectedValue(");
      out.print(wfl_js);
      out.write(");\n        var wfl_id = wflOption.value;\n        var wfl_name = wflOption.text;\n\n        wfl_form.wfl_id.value = wfl_id;\n        wfl_form.wfl_name.value = wfl_name;\n        wfl_form.doit.value = 'edit_wfl';\n\n        wfl_form.submit();\n    }\n\n    </script>\n\n        ");
 }

      // Separate form that opens the selected workflow on the workflow setup page in edit mode,
      // with the back link to return here.
      out.write("\n\n<form name=wfl_edit method=post action=\"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_WORKFLOW_SETUP));
      out.write("\" onsubmit='return true'>\n<input type=hidden name=doit value='edit_wfl'>\n<input type=hidden name=doit2 value=\"");
      out.print(StringUtils.escapeForHTML(doit));
      out.write("\">\n<input type=hidden name=wfl_name value=\"");
      out.print(StringUtils.escapeForHTML(wfl_name));
      out.write("\">\n<input type=hidden name=wfl_id value='");
      out.print(wfl_id);
      out.write("'>\n");
      out.print(bl.getIntoForm());
      // Main form; it posts back to this page, where the doit value chooses the mode.
      out.write("\n</form>\n\n<form name=col_area_edit method=post action=\"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_COLLABORATION_AREA_SETUP));
      out.write("\" onsubmit='return true'>\n<input type=hidden name=doit value='save_col_area'>\n<input type=hidden name=doit2 value=\"");
      out.print(StringUtils.escapeForHTML(doit));
      out.write("\">\n<input type=hidden name=wfl_name value=\"");
      out.print(StringUtils.escapeForHTML(wfl_name));
      out.write("\">\n<input type=hidden name=wfl_id value='");
      out.print(wfl_id);
      // The name the next save looks the area up by, as computed after any save above.
      out.write("'>\n<input type=hidden name=old_col_area_name value=\"");
      out.print(StringUtils.escapeForHTML(savedOldName));
      out.write("\">\n");
     // When the name is not editable, this hidden field keeps it in the post so that a save does
     // not clear it.
     if ( viewOnly || hasEntries ) { 
      out.write("\n<input type=hidden name=col_area_name value=\"");
      out.print(StringUtils.escapeForHTML(col_area_name));
      out.write("\">\n        ");
     } 
      out.write("\n<input type=hidden name=col_area_id value='");
      out.print(col_area_id);
      // These stay empty until setup_col_area_performers fills them during submit_col_area.
      out.write("'>\n<input type=hidden name=cur_performers_ids value=''>\n<input type=hidden name=cur_performers_names value=''>\n<input type=hidden name=disabledContainerId value='");
      out.print(disabledContainerId);
      out.write("''>\n<input type=hidden name=disabledWflId value='");
      out.print(disabledWflId);
      out.write("''>\n");
      out.print(backLink.getIntoForm());
      out.write("\n");

//
// show the table template
//
out.println(tb.displayTable());

     // The save button appears only for editable forms that actually show an area or a new one.
     if ( !viewOnly && ( null != colArea || doit.equals("new_col_area") ) )
     {
      // save button at the bottom of the list
      buttonList.addButton ( UtilBean.getSubmitButtonJS(ctx,ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), ctx.getMessage(ResourceList.WORKFLOW_INFO_SAVE_COLLABORATION_AREA).toString(), "onClick='submit_col_area();return false'", true, null) );
     }

     // Refresh is offered in the view and edit modes, where an existing area is shown.
     if ( doit.equals("view_col_area") || doit.equals("edit_col_area") )
    {
     buttonList.addButton ( UtilBean.getSubmitButtonJS(ctx,ctx.getImage(ResourceList.COMMON_IMAGE_REFRESH), ctx.getMessage(ResourceList.WORKFLOW_INFO_REFRESH_COLLABORATION_AREA).toString(), "onClick='refresh_col_area();return false'", true, null) );
    }

// Writes the scroller for this page with the collected buttons.
out.println(ctx.getGUIContext().getLook().getScroller(subMenu,buttonList));

      out.write("\n\n</form>\n");
      out.print(buttonList);
      out.write("\n\n");
      // Hidden forms and scripts that the new and edit object group actions submit, each returning
      // through the back link.
      out.print( NewObjectGroupWA.getFormAndJS(ctx, bl) );
      out.write("\n");
      out.print( EditObjectGroupWA.getFormAndJS(ctx, bl) );
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");

} else
{

// Shown when the privilege checks failed. Marking the context valid again keeps the flag from
// carrying over to the next request.
out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning", -1));
out.println("You do not have privilege to access this page.<br>");
out.println(ctx.getGUIContext().getLook().endParagraph());
ctx.setValid(true);

}
// Closes the body timing for both the form branch and the warning branch.
ctx.getPerfLog().end("Page::Body::" +  ctx.getPageURL(subMenu));
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

    try
    {
      // Server time for the page is printed into the client performance script and added to the
      // page statistics. Any failure here is only printed, so it never breaks the page.
      at.stop();
      out.println("sPerformance += \"[Server (ms): "+at.getDiff()+"]\";");
      AustinPerformance.update(subMenu,at.getDiff());
    } catch (Throwable t)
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

  } catch ( java.lang.Throwable t )
  {

    // By default the error response is a script that moves the top window to the static error
    // page.
    String errTar = "<script language=\"JavaScript\">\n" +
                    "top.document.location.href = \""+Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)+"\"\n"+
                    "</script>\n";
    try
    {
                     // Exceptions other than AustinException are logged with their stack trace.
                     if ( !(t instanceof AustinException ) ) {
                        Logger.getLogger("jsp.footer").error("Not an AustinException",t);
                     }
                     // The stack trace is shown in place of the redirect only when
                     // exception_visible is "true" and the user is an Austin user.
                     if ( "true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin() ) {
                         CharArrayWriter   cs = new CharArrayWriter(1000);
                         PrintWriter       ps = new PrintWriter(cs);
                               t.printStackTrace(ps);
                               errTar = UtilBean.showError(ctx,cs.toString());
                         ps.close();
                     }
      } catch ( java.lang.Throwable ignore ) {

      } finally {
                 // Printed in every case, even if building the stack-trace view failed.
                 out.println(errTar);
      }
  } finally {
    try
    {
        // The page's own transaction is cleaned up first. A new transaction then holds the
        // performance dump and is committed, with rollback and logging if that fails, and cleanup
        // follows either way.
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end("Page::" +  ctx.getPageURL(subMenu));
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
     } catch ( Throwable t )
      {
              ctx.getDBContext().rollback();
              t.printStackTrace();
              Logger.getLogger("jsp.footer").error("Performance: rollback",t);
      } finally {
               ctx.getDBContext().cleanUp();
      }
      // Undoes the registerJSP call made before the privilege checks.
      FuzaoThread.unregisterThread();
    }

    // A forward queued on the GUI context during the request runs only after the footer work is
    // done.
    if ( null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet() ) {

       StringBuffer params = new StringBuffer("");
       HashMap map = ctx.getGUIContext().getJSPForwardParams();
       if ( null != map && map.size() > 0 ) {
           int j = 0;
           for ( Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
                  Map.Entry e = (Map.Entry)it.next();
                        String key = (String)e.getKey();
                        String value = (String)e.getValue();
                        // The first parameter gets '?' and the rest '&'. For example, a=1 and b=2
                        // give "?a=1&b=2", in map iteration order. Keys and values are appended as
                        // stored.
                        if ( j==0 ) {
                          params.append("?"+key+"="+value+"");
                        } else {
                          params.append("&"+key+"="+value+"");
                        }
                        j++;
            }
        }
       // The parameter string is encoded to UTF-8 bytes and read back as ISO8859-1, so each
       // non-ASCII character becomes one character per UTF-8 byte.
       String requestURI = ctx.getGUIContext().getJSPForwardURL() + new String(params.toString().getBytes("UTF-8"), "ISO8859-1");
              // Cleared so that the forward is not repeated on the next request.
              ctx.getGUIContext().setJSPForwardURL(null);
          out.clear(); // drop the buffered output before forwarding
          pageContext.forward(requestURI);
       return;
    }

      out.write("\n");
      out.write("\n");
      out.write("\n");

    } catch (Throwable t) {
      // Anything thrown outside the page-level handler discards buffered output and goes to the
      // container's page exception handling.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null)
        pageContext.handlePageException(t);
    } finally {
      // Releases any pushed tags and then returns the page context to the factory, whether the
      // request succeeded or failed.
      while (!_jspx_push_writer_stack.empty())
        ((Tag) _jspx_push_writer_stack.pop()).release();
      if (_jspxFactory != null)
        _jspxFactory.releasePageContext(pageContext);
    }
  }
}
