/*
 * Serves a popup page for viewing, adding and deleting security roles and for showing each role's
 * screen access. A request first gets or creates a context bean stored in the session, then checks
 * login and page access. It writes a header with session-timeout scripts and a breadcrumb path.
 * The doit parameter then selects the action: add_new_role inserts a role, delete_role selects the
 * first checked role for confirmation, and ok_delete_role and delete_roles remove roles through
 * deleteRole, which reports back through the showMessage request attribute. The body renders a
 * role table, the screen-access view and buttons whose scripts repost this page's own form with a
 * new doit value. A closing block ends performance timing, writes the performance log in its own
 * transaction, and may forward to a URL that the context queued.
 */
package administration;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.event.Enqueue;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.gendb.GenSecRolRole;
import common.gendb.GenSecRolRoleTable;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.security.gui.common.ScreenAccessView;
import common.security.gui.common.ScreenAccessViewHandler;
import common.security.gui.interfaces.ISecurityAccessInfoView;
import common.security.gui.interfaces.ISecurityAccessInfoViewHandler;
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
 * The instance fields declared below are shared by every request this servlet instance serves.
 * That is why each deleteRole call is wrapped in synchronized(this) together with the
 * getInitialParameters call that sets those fields.
 */
public class edit_screen_access_popup 
extends HttpJspBase 
{

    /**
     * Page identifier for this popup. It drives the access check, the title, the page URLs, the
     * performance labels, activity logging and the action URL of the form.
     */
    static int subMenu = 
    ResourceList.PAGE_OBJ_EDIT_SCREEN_ACCESS_POPUP;
final static String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/administration/edit_screen_access_popup.jsp#1 $";
final static String cvsTagName="$Name:  $";

 /**
  * Copies of per-request values that getInitialParameters stores so deleteRole can read them
  * without parameters. Because one instance serves concurrent requests, they only hold this
  * request's values inside the synchronized blocks that both set and use them.
  */
 HttpServletRequest request = null;
 AustinContext     ctx = null;
 String doit = null;     // action
 int companyID;
 String roleNameField = null; // set to role_name form field

  /**
   * Loads the shared fields from the context and the request. doit defaults to "-1" and role_name
   * defaults to an empty string when the parameter is absent. companyID is read from the security
   * context's user data, not from the request.
   */
  private void getInitialParameters(AustinContext context, HttpServletRequest req)
      throws Exception
    {
      ctx = context;  // so you don't have to pass the context into each method
      request = req;
      companyID = ((IUserData)ctx.getSecurityContext()).getCompanyId();

      // The "-1" default means a missing doit matches none of the action names the body compares
      // against.
      doit = StringUtils.checkString(request.getParameter("doit"), "-1");
      roleNameField = StringUtils.checkString(request.getParameter("role_name"), "");
    }

    /**
     * Deletes a role in two separate transactions: first all object actions granted to the role,
     * then the role row itself. A failure in the first step rolls back and returns before the role
     * is touched, so the role row is only deleted after its actions were removed. Results are
     * collected as HTML in msg and stored in the showMessage request attribute, which the body
     * prints later. Each call overwrites that attribute.
     */
    private void deleteRole(int delRoleID, String delRoleName)
    {
      String msg = "";
      String objectAction = "";
      // objectAction starts as the security-access label, so the error message names that label if
      // removeObjectActionsForRole fails before the label is replaced.
      ctx.getDBContext().useTransaction();
      objectAction = 
                     ctx.getMessage(ResourceList.ACG_INFO_SECURITY_ACCESS_INFO).toString();
      try
      {
        ((ISecurityAccessHandler)ctx.getSecurityContext()).removeObjectActionsForRole(companyID, delRoleID);
        // Reassigned only after the removal succeeds, so the success message and the queued event
        // both name the ACG label.
        objectAction = ctx.getMessage(ResourceList.ACG_INFO_ACGS).toString();
        msg += 
               ctx.getMessage(ResourceList.ACG_INFO_DELETED_ALL_FOR_ROLE, new Object[]{objectAction, StringUtils.escapeForHTML(delRoleName)}).toString() + ".<br>";
        ctx.getDBContext().commit();
      }
      catch(Exception eAll)
      {
        ctx.getDBContext().rollback();
        msg += 
               ctx.getMessage(ResourceList.SECURITY_ERROR_DELETING_ACG_FOR_ROLE, new Object[]{objectAction, StringUtils.escapeForHTML(delRoleName)}).toString() + ".<br>";
        request.setAttribute("showMessage", UtilBean.showResult(ctx, msg));
        return;
      }
      finally
      {
        // cleanUp runs on success and on failure alike, so the second transaction below starts
        // from a released DB context.
        ctx.getDBContext().cleanUp();
      }
      
      // The queued event carries the raw role name, while the page message uses the HTML-escaped
      // name.
      Enqueue.enQueueRoleObgsDeleted(ctx, 
                                     ctx.getMessage(ResourceList.ACG_INFO_DELETED_ALL_FOR_ROLE, new Object[]{objectAction, delRoleName}).toString(), delRoleName);

      // now delete the role itself
      GenSecRolRole roleBean = new GenSecRolRole(); 
      // Only the id and the company id are set. Together they identify the row to delete for this
      // company.
      roleBean.setRoleId(delRoleID);
      roleBean.setCompanyId(companyID);
      ctx.getDBContext().useTransaction();
      try
      {
        ((ISecurityAccessHandler)ctx.getSecurityContext()).deleteRole(roleBean);
        ctx.getDBContext().commit();
      }
      catch(Exception e)
      {
        ctx.getDBContext().rollback();
        // A failed role delete keeps the earlier success text about the removed actions and
        // appends the error, so the user sees both outcomes.
        msg += 
               ctx.getMessage(ResourceList.SECURITY_ERROR_PROBLEM_DELETING_ROLE,
                              new Object[]{StringUtils.escapeForHTML(delRoleName)}).toString() + ".<br>";
        request.setAttribute("showMessage", UtilBean.showResult(ctx, msg));
        return;
      }
      finally
      {
        ctx.getDBContext().cleanUp();
      }

      msg += 
             ctx.getMessage(ResourceList.ACG_INFO_DELETED_THE_ROLE, new Object[]{StringUtils.escapeForHTML(delRoleName)}).toString() + ".<br>";
      // Queued only after the role delete has committed, so this event is never sent for a role
      // that is still stored.
      Enqueue.enQueueRoleDeleted(ctx, 
                                 ctx.getMessage(ResourceList.ACG_INFO_DELETED_ROLE_SUCCESSFULLY, new Object[]{delRoleName}).toString(), delRoleName);
      // For bulk deletion the per-role detail is replaced by one generic message. Every successful
      // call in the delete_roles loop therefore leaves the same text.
      if(doit.equals("delete_roles"))
      {
        msg = 
              ctx.getMessage(ResourceList.ACG_INFO_ROLES_DELETED).toString();
      }
      request.setAttribute("showMessage", UtilBean.showResult(ctx, msg));       
      
    }

  private static boolean _jspx_inited = false;

public final void _jspx_init() 
throws JspException 
{
}

  public void _jspService(HttpServletRequest request, HttpServletResponse response) 
  throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    
 		Stack jspxTagStack = new Stack();

    try 
    {
      // Checks the flag before and after taking the lock, so _jspx_init runs once even when the
      // first requests arrive together. Later requests skip the lock.
      if (!_jspx_inited) 
      {
        synchronized (this) 
        {
          if (!_jspx_inited) 
          {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Page context with session support, an 8192-character buffer and autoflush. The buffer lets
      // out.clear() discard earlier output before the forwards further down.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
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
      out.write("\n\n");
      out.write("\n\n");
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
// Disable client-side cache
response.setHeader("Pragma","no-cache");
response.setHeader("Expires","-1");
response.setHeader("Cache-Control","no-cache");  // HTTP 1.1
out.write("\n\n");
out.write("\n\n");
	      		// Replaces the content type set earlier with the application's charset constant.
	      		// This happens before any body content has been flushed.
	      		response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
	      		
out.write("\n");
 
 AustinContext ctx = null;

      // Locking the session ensures two concurrent requests from the same user cannot each create
      // and store a separate context bean.
      synchronized(session) 
      {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null )
        {
          try 
          {
            // A ClassNotFoundException is rethrown as InstantiationException. Any other failure is
            // rethrown as a ServletException that carries the cause.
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
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
    
      out.write('\n');
 
   FuzaoRequest fuzaoRequest = new FuzaoRequest(request);


   // Check if the request carries a trigo_login parameter
    String trigoLogin=StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"),null);
    // When trigo_login is present, the context is re-initialised from the request before the
    // validity check below, so that check sees the state built from this request.
    if (null!=trigoLogin)
    {
      // If so initialize the austin context from the request.
      ctx.initializeContextFromRequest(fuzaoRequest);
    }  

  //
  // Be sure we're actually logged in first
  //  
  if(!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid())
  {
    // A return URL is kept only for the secure-invoker page or for a trigo_login request, and is
    // rebuilt from the URI and the query string. Otherwise null is stored, which clears any
    // earlier forward target.
    String returnURL = 
                        (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || 
                        null!=trigoLogin)?
                        (fuzaoRequest.getRequestURI() + "?" + fuzaoRequest.getQueryString()) : null;
    ctx.getGUIContext().setJSPForwardURL(returnURL);

out.write("\n");
// Buffered output is discarded so the forward to the login page can proceed. The method then
// returns without running the page body.
out.clear();
                        pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) 
                            + "");

  return;
}
    
      try
      {
        // Registers the page URL for this thread and starts the page-level timer. The outer
        // finally ends the timer and unregisters the thread.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
        // True when the page is not one of the listed exempt pages and the user lacks the page's
        // "<pageId>__view" object action. Because of short-circuit evaluation, hasAccess is only
        // consulted when the page is neither the no-privilege page nor the sign-out page.
        boolean testSubMenuAccess = (
                                      subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                                      subMenu != ResourceList.PAGE_OBJ_SIGN_OUT && 
                                      !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(
                                      ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")
                                      ) &&
                                      subMenu  != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
                                      subMenu  != ResourceList.PAGE_OBJ_RENDERER &&
                                      subMenu  != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                                      subMenu  != ResourceList.PAGE_OBJ_SIGN_OUT
                                     ); 
        // Pages carrying the Austin-only flag are denied whenever ctx.isAustin() is false.
        boolean testSubMenuAustin =  (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());
        // Either denial marks the context invalid, except for pages whose id starts with HELP_.
        // The body later shows a warning instead of the content and resets the flag.
        if((testSubMenuAccess == true || testSubMenuAustin == true) &&
          !ctx.getPageId(subMenu).startsWith("HELP_"))
        {
          ctx.setValid(false);
        }
        // Records this page as the current submenu; the header's title, look and menu calls below
        // read it.
        ctx.getGUIContext().setCurrentSubMenu(subMenu);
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

	String fontStyle = "";
	// When the GB18030_enabled setting is "on", the tooltip popup script gets an extra font-family
	// style. The default "off" leaves fontStyle empty.
	if ( Configuration.getValue("GB18030_enabled","off").equals("on")) {
	
        fontStyle = "style=\"font-family:\u5b8b\u4f53-18030\"";
	
	}


      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by asmith, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      out.print( fontStyle );
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
    
 // Measures server time from here to the footer. The result is printed into the footer script and
 // passed to AustinPerformance.update.
 AustinTimer austintimer0 = new AustinTimer();
        // An explicit locale parameter is split on underscores into language, country and variant.
        // "en_US" gives Locale("en","US",""), "fr" gives Locale("fr","",""), and tokens past the
        // third are ignored.
        if (fuzaoRequest.getParameter("locale") != null) {
            String sLocale = fuzaoRequest.getParameter("locale");
            String strLang = "", strCountry = "", strDialect = "";
            StringTokenizer s = new StringTokenizer(sLocale, "_");
            if (s.hasMoreTokens()) {
                strLang = (String) s.nextToken();
                if (s.hasMoreTokens()) {
                    strCountry = (String) s.nextToken();
                    if (s.hasMoreTokens()) {
                        strDialect = (String) s.nextToken();
                    }
                }
            }
            ctx.getLocaleContext().setLocale(new Locale(strLang, strCountry, strDialect));
        }
        // Bit 0 of the user's log flag turns on activity logging. A flag of 3 gives 3 & 1 = 1 and
        // logs this page; a flag of 2 gives 0 and does not.
        if ( 1 == ( ((IUserData)ctx.getSecurityContext()).getLogFlag() & 1 ))
        {
        int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
        int logCompanyId= -1;
        // In the Austin context the logged company is the context's current company; otherwise it
        // is the user's own company.
        if (ctx.isAustin()) logCompanyId=companyId;
        else
            logCompanyId = ((IUserData)ctx.getSecurityContext()).getCompanyId();

        GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, logCompanyId, subMenu ,new Date()));
        }
        
     ctx.getLocalContext().setPage(subMenu);


      	
      ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
      // A display_look parameter rebuilds the GUI look before its style sheet is written into the
      // head.
      if (null != (String) fuzaoRequest.getParameter("display_look"))
      {
        ctx.getGUIContext().buildLook( (String) fuzaoRequest.getParameter("display_look"));
      }
      
    
      out.write("\n\n<html ");

// Locales in bidirectional regions get dir="RTL" on the html element.
if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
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
// Session length in seconds, defaulting to 1800; the warning lead time is a sixth of it. With
// 1800, time_to_warn is 300. The scripts then warn after (1800 - 300) * 1000 = 1,500,000 ms
// without a post, and the message says 300 / 60 = 5 minutes.
int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
int time_to_warn = max_inactive_interval / 6;    // how many seconds before we warn user

      // Each check compares the time since the last post with the threshold. IE4 submits a hidden
      // form inside a hidden iframe, while other browsers open a small popup window that asks and
      // then submits. When the threshold is not reached, the check reschedules itself for the
      // remaining milliseconds.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((max_inactive_interval - time_to_warn)*1000);
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{time_to_warn / 60 + ""}));
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval - time_to_warn)*1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval - time_to_warn)*1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((max_inactive_interval - time_to_warn)*1000);
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{time_to_warn / 60 + ""}));
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval - time_to_warn)*1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval - time_to_warn)*1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((max_inactive_interval - time_to_warn)*1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((max_inactive_interval - time_to_warn)*1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
 
 // build the path of the active page from the menu hierarchy
 StringBuffer path = new StringBuffer();
 // The breadcrumb is built inside out. tmpPath starts with the current page's name in bold, and
 // each parent found in the loop is placed in front as a linked cell plus a separator image. For
 // page P under M under top menu R, the result reads R, separator, M, separator, P.
 StringBuffer tmpPath = new StringBuffer();
 TopMenu2 tmpMenu = ctx.getMenu(subMenu);
 IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(tmpMenu.getColorSchemeName());
 path.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
 tmpPath.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
 tmpPath.append("<b><font color='#111111'>");
 tmpPath.append(tmpMenu.getMainPageName(ctx));
 tmpPath.append("</font></b></td>");
 while (tmpMenu.getParentMenu() != null)
 {
    tmpMenu = tmpMenu.getParentMenu();
    // The topmost menu, which has no parent, shows its plain name; intermediate menus show their
    // main page name.
    String menuName = null != tmpMenu.getParentMenu() ?
                      tmpMenu.getMainPageName(ctx) : tmpMenu.getName();
    StringBuffer curBuffer = tmpPath;
    tmpPath = new StringBuffer();
    tmpPath.append("<td valign='middle' nowrap style='font-size:7pt'>");
    tmpPath.append("<a target=rightframe href='");
    tmpPath.append(ctx.getPageURL(tmpMenu.getMainPageId()));
    tmpPath.append("'><b><font color='#111111'>");
    tmpPath.append(menuName);
    tmpPath.append("</font></b></a></td>");
    tmpPath.append("<td valign='middle'>" + 
                   colorScheme.getSeparatorImgTag(ctx) + "</td>");
    // Appending the previous buffer after the new cell keeps each parent to the left of its
    // children.
    tmpPath.append(curBuffer);

 }
 path.append(tmpPath);
 path.append("</tr></table>");


      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 // Pages with the add flag register a link with the left frame's LastVisitedModule. The frame is
 // reached through top.frames[0].frames[0].frames[0], with a null check at each level so missing
 // frames simply skip the step.
 if (ctx.getPageAddFlag(subMenu)){ 
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      out.print(StringUtils.escapeForJS("<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">"
              + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\""
              + " onMouseOut=this.style.backgroundColor=\"\">"
              + ctx.getPageTitle(subMenu) + "</td></a>"));
      out.write("');\n           }\n        }\n    }\n");
 } 
      // The breadcrumb HTML is injected into the parent window's path_of_active_page element, but
      // only if that element exists.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(path.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");
      // Hidden fields expose both the numeric page id and its string id to the page's scripts.
      out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
      out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");
      ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
      ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
        // A denied page shows a warning paragraph and resets the flag. ctx lives in the session,
        // so without the reset later pages would also be denied.
        if( !ctx.isValid() )
        {
          out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
          out.println("You do not have privilege to access this page.<br>");
          out.println(ctx.getGUIContext().getLook().endParagraph());
          ctx.setValid(true);
        }
        else
        {
        
      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
      // Each of the three scripts sets doit on chk_role_privileges_form and submits it; the edit
      // and delete scripts also set role_id and role_name. Every button therefore reposts this
      // page with the chosen action.
      out.write("\n\n<script language=\"JavaScript\">\n\nfunction ok_edit_role_privileges_form(roleIDField, roleNameField)\n{\n  var f = document.chk_role_privileges_form;\n  f.doit.value=\"ok_edit_role\";\n  f.role_id.value=roleIDField;\n  f.role_name.value=roleNameField;\n  f.submit();\n  return true;\n}\n\nfunction new_role_privileges_form()\n{\n  var f = document.chk_role_privileges_form;\n  f.doit.value=\"add_new_role\";\n  var s = \"\";\n  f.role_id.value=\"-1\";\n  if (s != \"\")\n  {\n    showFormError(s);\n    return false;\n  }\n\n  f.submit();\n  return true;\n}\n\nfunction ok_delete_role_privileges_form(roleIDField, roleNameField)\n{\n  var f = document.chk_role_privileges_form;\n  f.doit.value=\"ok_delete_role\";\n  f.role_id.value=roleIDField;\n  f.role_name.value=roleNameField;\n  f.submit();\n  return true;\n}\n\n</script>\n\n");
      out.write("\n\n");
    
        // for back button
        // doit: delete_role, add new role, delete_roles, edit_role, ok_delete_role
        int i;
        
        // Fills the shared fields for this request. The locals declared below with the same names
        // shadow those fields for the rest of the body.
        getInitialParameters(ctx, fuzaoRequest);
        BackLink bl = new BackLink(fuzaoRequest);
        ButtonList bl2 = new ButtonList();

	String doit = StringUtils.checkString(fuzaoRequest.getParameter("doit"),"-1");
        String doit2 = StringUtils.checkString(fuzaoRequest.getParameter("doit2"),"-1");
        // isPopup is true only when doit2 is exactly "popup". The form written below always posts
        // that value.
        boolean isPopup = doit2.equals("popup");
	int roleId =Checks.checkRoleId(fuzaoRequest.getParameter("role_id")); 
        // Whether the role itself holds the Admin access object action. A role that holds it gets
        // no Modify button further down.
        boolean hasAccessToObjectActionForRole = 
            ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccessToObjectActionForRole(roleId,
                ObjectActionInfo.Admin__access); 
        int companyID = ctx.getCompanyId();
      String roleNameField = "";
        roleNameField = StringUtils.checkString(fuzaoRequest.getParameter("role_name"), "");
String roleDescField = "";
        roleDescField = StringUtils.checkString(fuzaoRequest.getParameter("role_desc"), "");
        // Only the exact value "true" turns on the view-all flag passed to the screen-access view.
        boolean viewAllScreens = StringUtils.checkString(fuzaoRequest.getParameter("view_all_screens"),"").equals("true");

        boolean displayRoleInformation = true; // write the table with role information
    boolean validPrivileges = true;
      // An empty mRoleName skips insertion entirely, leaving the role table shown for the posted
      // role_id.
      if(doit.equals("add_new_role"))
      {
        ctx.getDBContext().useTransaction();
        String tmpRoleName = StringUtils.checkString(fuzaoRequest.getParameter("mRoleName"), "");
        String tmpRoleDesc = StringUtils.checkString(fuzaoRequest.getParameter("mRoleDesc"), "");
        String errorStr = "";
        if((tmpRoleName != null) && (!tmpRoleName.equals("")))
        {
          // make sure role name does not exist yet
          boolean writeInsertIntoDB = true;  // in case role_name is in DB
          // The name lookup is scoped to the user's company. A match with a valid id rejects the
          // name, prints the message and hides the role table.
          GenSecRolRole roleBeanFromDB = GenSecRolRoleTable.getByRoleName(ctx, tmpRoleName, 
                           ((IUserData)ctx.getSecurityContext()).getCompanyId());
          if((roleBeanFromDB != null) && 
             (Checks.isRoleIdValid(roleBeanFromDB.getRoleId())))
          {
            errorStr = ctx.getMessage(ResourceList.ACG_INFO_ROLENAME_EXISTS, 
                                      new Object[]{StringUtils.escapeForHTML(tmpRoleName)}).toString();
            writeInsertIntoDB = false;
            out.println(UtilBean.showResult(ctx, errorStr));
            displayRoleInformation = false;
          }
          
          if(writeInsertIntoDB)
          {
          
            try 
            {
              // A new id is drawn from the sequence before the insert. After the commit, the role
              // id, name and description are switched to the new role so the table below shows it.
              int tmpRoleID = GenSecRolRoleTable.getSequence(ctx);
              GenSecRolRole tmpRolRol = new GenSecRolRole();
              tmpRolRol.setRoleId(tmpRoleID);
              tmpRolRol.setRoleName(tmpRoleName);
              tmpRolRol.setRoleDesc(tmpRoleDesc);
              tmpRolRol.setCompanyId(ctx.getCompanyId());
              
                GenSecRolRoleTable.insertAll(ctx, tmpRolRol);
              
              ctx.getDBContext().commit();
              // executed properly..
              errorStr = ctx.getMessage(ResourceList.ACG_INFO_NEW_ROLE_ADDED, 
                                        new Object[]{StringUtils.escapeForHTML(tmpRoleName)}).toString();
              out.println(UtilBean.showResult(ctx, errorStr));  
              // The added-role event is queued only after the commit succeeded.
              Enqueue.enQueueRoleAdded(ctx, 
                                       ctx.getMessage(ResourceList.ACG_INFO_ROLE_ADDED_SUCCESSFULLY, new Object[]{tmpRoleName}).toString(), tmpRoleName);
              //reassign roleNameField, roleDescField and roleID
              // these values will be used for writing the role information table
              roleId = tmpRoleID;
              roleNameField = tmpRoleName;
              roleDescField = tmpRoleDesc;
            }
            catch(Exception ddddd)
            {
              // Any failure rolls back, shows the error together with the exception, and logs it.
              // roleId keeps its posted value.
              ctx.getDBContext().rollback();
              out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.SECURITY_ERROR_PROBLEM_INSERTING_ROLE, 
                                                                 new Object[]{StringUtils.escapeForHTML(tmpRoleName)}).toString(), ddddd));
              Logger.getLogger("jsp.edit_screen_access_popup").warn(ddddd.toString());  
            }
            finally
            {
              ctx.getDBContext().cleanUp();
            }
          } 
        } // if((tmpRoleName != null) && (!tmpRoleName.equals("")))
      } // if(doit.equals("add_new_role"))
      
      else if(doit.equals("delete_role"))
      {
        
        // Only the first checked box is used. It selects the role to confirm, and the Delete
        // button added later posts ok_delete_role for it.
        String[] roleCheckedStr = fuzaoRequest.getParameterValues("role_chkbox");
        if(roleCheckedStr != null)
        {
          try
          {
            int nrRolesChecked = roleCheckedStr.length;
            
            /* only delete the first checkbox */
            StringTokenizer stTokensStr = null;
            int tmpRoleID = Checks.checkRoleId(null);
            String tmpRoleName = "";

            // Checkbox values have the form id#name and must split into exactly two tokens.
            // "12#Buyers" gives id 12 and name Buyers. "12#A#B" has three tokens, so the default
            // id and an empty name are kept.
            stTokensStr = new StringTokenizer(roleCheckedStr[0], "#");
            if(stTokensStr.countTokens() == 2)
            {
              tmpRoleID = Checks.checkRoleId(stTokensStr.nextToken());
              tmpRoleName = stTokensStr.nextElement().toString(); 
            }

            roleId = tmpRoleID;
            roleNameField = tmpRoleName;
          }
          catch(Exception est){}   
        }
      }
      else if(doit.equals("ok_delete_role") && ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Security__modify_roles_access))
      {
        // delete all the role info.
        synchronized(this)
        {
          // Runs only when the user holds the modify-roles action. The synchronized block keeps
          // the shared fields set by getInitialParameters unchanged while deleteRole reads them.
          // The role table is then hidden because the role no longer exists.
          getInitialParameters(ctx, fuzaoRequest);
          deleteRole(roleId, roleNameField);
        }
        displayRoleInformation = false;
      }
      else if(doit.equals("delete_roles") && ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Security__modify_roles_access))
      {
        
        String[] roleCheckedStr = fuzaoRequest.getParameterValues("role_chkbox");
        if(roleCheckedStr != null)
        {
          try
          {
            int nrRolesChecked = roleCheckedStr.length;
            
            StringTokenizer stTokensStr = null;
            int tmpRoleID = Checks.checkRoleId(null);
            String tmpRoleName = "";

            // Deletes each checked role whose value splits into exactly two tokens, one at a time
            // under the instance lock, and skips malformed entries. The role table is hidden once
            // any role was deleted. An exception thrown inside the loop ends it for the remaining
            // boxes.
            for(int kk = 0; kk < nrRolesChecked; kk++)
            {
              stTokensStr = new StringTokenizer(roleCheckedStr[kk], "#");
              if(stTokensStr.countTokens() == 2)
              {
                tmpRoleID = Checks.checkRoleId(stTokensStr.nextToken());
                tmpRoleName = stTokensStr.nextElement().toString(); 
                synchronized(this)
                {
                  getInitialParameters(ctx, fuzaoRequest);
                  deleteRole(tmpRoleID, tmpRoleName);
                }
                displayRoleInformation = false;
              }
            }
            
          }
          catch(Exception est){}   
        }
      }
      // for writing information about access
      String showMsg = (String)fuzaoRequest.getAttribute("showMessage");
      // Prints the message deleteRole left in the request, once, after whichever action ran.
      if(null != showMsg)
      {
        out.println(showMsg);
      } 

      if(displayRoleInformation)
      {
        GenSecRolRole roleBean = null;
        try
      	{
          // A failed lookup shows an error and leaves roleBean null, so roleName and roleDesc stay
          // empty.
          roleBean = ((ISecurityAccessHandler)ctx.getSecurityContext()).getRoleInfo(roleId);
        }
	    catch(Exception fff){out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.SECURITY_ERROR_INVALID_ROLE).toString(),fff));}
        
      	String roleName = "", roleDesc= "";	
        roleName = (roleBean == null ) ? "" : roleBean.getRoleName();
     	  roleDesc = (roleBean == null ) ? "" : roleBean.getRoleDesc();
        
        // For popup posts after an edit or an add, the screen-access handler receives the request,
        // doit2 and the role id. Its result is shown for ok_edit_role but not for add_new_role,
        // which already printed its own message. A failure prints a generic exception message
        // instead.
        if((isPopup == true) && 
            (doit.equals("ok_edit_role") || doit.equals("add_new_role")) )
        {
          Object[] objects = null;
          String[] toView = new String[1];
          toView[0] = "";
          objects = new Object[3];
          objects[0] = (Object)fuzaoRequest;
          objects[1] = (Object)doit2;
          objects[2] = (Object)new Integer(roleId);
          try
          {
            toView[0] = ((ISecurityAccessInfoViewHandler)(new ScreenAccessViewHandler())).handleSecurityAccessInfo(ctx, objects);
          }
          catch(Exception fall)
          {
            out.println(ctx.getMessage(ResourceList.GENERAL_INFO_EXCEPTION_OCCURED).toString());
          }  
          if(!doit.equals("add_new_role"))
          {
            out.println(UtilBean.showResult(ctx, toView[0]));
          }
        } 
        
      	/*-----------------------*/
      	/* role information	*/	
      	/*-----------------------*/
        i = 2;
        // Two-column table: each row has a label cell and a value cell.
        String[] rowContent = new String[i];
        String[] rowAttrContent = new String[i];
        TableBean rolTableBean = new TableBean(fuzaoRequest, ctx, subMenu,
                       ctx.getMessage(ResourceList.ACG_INFO_ROLE_INFO).toString(), i, null, null, "");
				
      // The form posts back to this same page with doit2=popup, the back-link fields, and the
      // current role id, name and description. The button scripts overwrite doit and the role
      // fields before submitting.
      out.write("\n\n<form method=\"post\" name=chk_role_privileges_form action=\"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_EDIT_SCREEN_ACCESS_POPUP));
      out.write("\" onsubmit='return true'>\n<input type=hidden name=doit value=''>\n<input type=hidden name=doit2 value='popup'>\n");
      out.print(bl.getIntoForm());
      out.write("\n<input type=hidden name=role_id value='");
      out.print(roleId);
      out.write("'>\n<input type=hidden name=role_name value='");
      out.print(StringUtils.escapeForHTML(roleNameField));
      out.write("'>\n<input type=hidden name=role_desc value='");
      out.print(StringUtils.escapeForHTML(roleDescField));
      out.write("'>\n\n");
      				// Both rows show the posted or newly assigned name and description, escaped
      				// for HTML, rather than the values just read from the role bean.
      				rowContent[0] = ctx.getMessage(ResourceList.ACG_INFO_ROLE_NAME).toString();
      				rowContent[1] = StringUtils.escapeForHTML(roleNameField);
      				rolTableBean.addRow(rowContent);
      				rowContent[0] = ctx.getMessage(ResourceList.ACG_INFO_ROLE_DESCRIPTION).toString();
      				rowContent[1] = StringUtils.escapeForHTML(roleDescField);
      				rolTableBean.addRow(rowContent);
              
      out.write("\n\n");
      				// The back button is added first, so it comes before any action button.
      				bl2.addButton(ctx, bl);
      				
      out.write("\n\n");
      			i = 2;
String[] viewAccessCallRowContent = new String[i];			
// show the screen access of the role unless it was just deleted
if(!doit.equals("ok_delete_role"))
{
      				
// Screen access is listed for every action except ok_delete_role; the view receives doit2, the
// role id and the view-all flag. On failure the stack trace is printed, a no-valid-privileges
// message is shown instead, and validPrivileges becomes false, which suppresses the Modify button.
String[] viewResultStr = new String[1];
viewResultStr[0] = "";

	Object[] objects = null;
        objects = new Object[3];
        objects[0] = (Object)doit2;
        objects[1] = (Object)(new Integer(roleId));
        objects[2] = (Object)(new Boolean(viewAllScreens));
      				
	try
	{
          ISecurityAccessInfoView secAccInfView = new ScreenAccessView();
	  viewResultStr[0] += secAccInfView.getView(ctx, objects);
	}
	catch(Exception em)
	{
	  em.printStackTrace();
	  viewResultStr[0] += UtilBean.showResult(ctx, ctx.getMessage(ResourceList.ACG_INFO_NO_VALID_PRIVILEGES_FOR_ROLE).toString());
	  validPrivileges = false;
	}
      		
        String[] rca = new String[1];
        rca[0] = "colspan=2 nowrap align=left"; // for modify, ok
        if(validPrivileges == false)
        {
          rca[0] = "colspan=2 nowrap align=left";
        }
  
      				viewAccessCallRowContent[0] = "nowrap colspan=2 align=center";
	// The access listing becomes one row spanning both columns.
	rolTableBean.addRow(viewResultStr, rca);
}
// if we just deleted the information, don't delete it twice...
if((doit.equals("delete_role") || doit.equals("ok_delete_role")) && 
   !doit.equals("ok_delete_role"))
{
      				
// Built only for delete_role: a Delete button whose script posts ok_delete_role for this role. The
// name is escaped for JavaScript first and then for the HTML attribute that holds the script.
String deleteJS = "onclick=' ok_delete_role_privileges_form(\"" + roleId + "\", \"" + StringUtils.escapeForHTML(StringUtils.escapeForJS(roleNameField)) + "\") ; return false'";
      				bl2.addButton(UtilBean.getSubmitButtonJS(ctx, 
                         ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON), deleteJS, 
                         true, null));
      			
} 
if(doit.equals("edit_role") || doit.equals("ok_edit_role") || doit.equals("add_new_role"))
{ 
  // Checked separately from the role's own Admin access; both decide together whether Modify
  // appears.
  boolean iHaveAccess = ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(
                                                                             ObjectActionInfo.Security__modify_roles_access);
  
  // Modify appears only when the access view loaded, the user holds the modify-roles action, and
  // the role itself lacks Admin access.
  if(validPrivileges == true && iHaveAccess && !hasAccessToObjectActionForRole)
	{  
      	String modifyJS = "onclick=' ok_edit_role_privileges_form(\"" + roleId + "\", \"" + StringUtils.escapeForHTML(StringUtils.escapeForJS(roleNameField)) + "\") ; return false'";
       			bl2.addButton(UtilBean.getSubmitButtonJS(ctx, 
                         ctx.getMap(ResourceList.CATALOG_MAP_MODIFY), ctx.getMessage(ResourceList.ACG_INFO_MODIFY_ROLE).toString(),
                         modifyJS, true, null));
	}
}
else if(doit.equals("new_role"))
{      			
      	// For new_role, a Save button calls new_role_privileges_form, which sets doit to
      	// add_new_role and role_id to -1 before submitting.
      	String deleteJS = "onclick=' new_role_privileges_form() ; return false'";
      	bl2.addButton(UtilBean.getSubmitButtonJS(ctx,
             ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), 
             ctx.getMessage(ResourceList.ACG_INFO_SAVE_ROLE).toString()
             , deleteJS, true, null));
}


      out.println(rolTableBean.displayTable());
      
      out.write("\n</form>\n");
       } // if(displayRoleInformation)
      
      out.write("\n\n");
      // The scroller and button list are written whether or not the role table was shown. After a
      // deletion the list is empty, because buttons are only added inside the table block.
      out.println(ctx.getGUIContext().getLook().getScroller(subMenu, bl2));
      out.write("\n\n");
      out.print(bl2);
      out.write("\n");
      out.print(TableBean.displayForm(ctx, fuzaoRequest, subMenu));
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
        }
    
    // Ends the body timer started after the header.
    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
    
      // initialTime is set by a script in the header, so the client figure is the browser's time
      // from that script to this one.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
    	
    		try
    		{
    		  // Timer and statistics errors are printed and then swallowed, so they cannot break
    		  // the footer script.
    		  austintimer0.stop();
    			out.println("sPerformance += \"[Server (ms): " + austintimer0.getDiff() + "]\";");
    		  AustinPerformance.update(subMenu,austintimer0.getDiff());
    		}
          catch (Throwable e)
          {
            e.printStackTrace();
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
      catch (Throwable throwable)
      {
        // Any failure in the body replaces the rest of the page with a script that sends the top
        // window to the static error page.
        String errorScript = "<script language=\"JavaScript\">\n" +
                             "top.document.location.href = \"" + 
                                 Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                                 "</script>\n";
          try 
          {
            // Failures other than AustinException are logged. When exception_visible is "true" and
            // ctx.isAustin(), the stack trace is shown instead of the redirect script.
            if (!(throwable instanceof AustinException)) 
              Logger.getLogger("jsp.footer").error("Not an AustinException", throwable);

            if ("true".equals(Configuration.getValue("exception_visible", "")) &&
                          ctx.isAustin())
            {
              CharArrayWriter  cacharwriter = new CharArrayWriter(1000);
              PrintWriter prwriter = new PrintWriter(cacharwriter);
              throwable.printStackTrace(prwriter);
              errorScript = UtilBean.showError(ctx, cacharwriter.toString());
              prwriter.close();
            }    
          }
          catch (Throwable t)
          {
          }
          finally
          {
            // Printed from finally, so the error script or the trace is written even when logging
            // or trace formatting fails.
            out.println(errorScript);
          }
      }
      finally
      {
          try
          {
            // Runs on success and on error alike. It releases DB work left from the body, ends the
            // page timer, then writes the performance log in a transaction of its own. If that
            // fails, the transaction is rolled back and the error is logged.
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
        // Pairs with registerJSP at the start of the body.
        FuzaoThread.unregisterThread();
      }

      // A forward target queued in the GUI context during the page is followed after the page has
      // been written, and the forward replaces that output.
      if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
      {
    
        String forwardUrl = null;
        StringBuffer queryPart = new StringBuffer("");
        HashMap params = ctx.getGUIContext().getJSPForwardParams();
        // Parameters form the query string in HashMap iteration order, so {a=1, b=2} may give
        // "?a=1&b=2" or "?b=2&a=1". Only the first entry gets the question mark.
        if (null != params && params.size() > 0)
        {
          int index = 0;
          for (Iterator i = params.entrySet().iterator();i.hasNext();)
          {
            Map.Entry entry = (Map.Entry)i.next();
            String key = (String)entry.getKey();
            String value = (String)entry.getValue();
            if (0 == index)
            {
              queryPart.append("?" + key + "=" + value + "");
            }
            else
            {
              queryPart.append("&" + key + "=" + value + "");
            }
            index ++;
          }
        }
        // The query part's UTF-8 bytes are re-read as ISO8859-1, so each non-ASCII character turns
        // into one character per UTF-8 byte. The stored URL is cleared before forwarding, so the
        // same target is not followed again from the session.
        forwardUrl = ctx.getGUIContext().getJSPForwardURL() + (new String(queryPart.toString().getBytes("UTF-8"), "ISO8859-1"));
        ctx.getGUIContext().setJSPForwardURL(null);
        out.clear();
        pageContext.forward(forwardUrl);

  return;
      
      }
      
      out.write('\n');
      out.write('\n');
      out.write('\n');
    } 
    catch (Throwable t) 
    {
      // An uncaught throwable clears any buffered output and is passed to the container's
      // page-exception handling.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer(); 
      if (pageContext != null) 
        pageContext.handlePageException(t);
    }
    finally 
    {
      while (!jspxTagStack.empty()) 
      {
        Tag t = (Tag) jspxTagStack.pop();
        ((javax.servlet.jsp.tagext.Tag)t).release();
      }
      // The page context is returned to the factory in every case, including after forwards and
      // errors.
      if (_jspxFactory != null)
        _jspxFactory.releasePageContext(pageContext);
    }
  }
}
