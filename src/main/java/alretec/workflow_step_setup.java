/*
 * Renders and processes the page on which one step of a workflow is added, edited or viewed, as a
 * servlet that writes the whole HTML page to the response. Each request first gets or creates the
 * session's context bean, checks login and page access, and writes the shared header, menu path
 * and session-timeout script. Request parameters, and the stored step when editing or viewing,
 * then fill the form values. A save or add-script request builds performers, exit values,
 * attribute groups and a deadline, and adds or replaces the step in the workflow kept in the
 * session under "workflow". The form, its browser-side scripts and buttons follow, and finally the
 * database work is committed or rolled back and the request may be forwarded to another page.
 */
package alretec;

import com.ibm.ccd.element.common.AttrGroup;
import com.ibm.ccd.element.interfaces.INamed;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ccd.workflow.common.Workflow;
import com.ibm.ccd.workflow.common.WorkflowDeadline;
import com.ibm.ccd.workflow.common.WorkflowPerformer;
import com.ibm.ccd.workflow.common.steps.AbstractStep;
import com.ibm.ccd.workflow.common.steps.NestedWorkflowStep;
import com.ibm.ccd.workflow.interfaces.IWorkflow;
import com.ibm.ccd.workflow.interfaces.IWorkflowStep;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.DocBean;
import common.austinBeans.ScriptBean;
import common.context.AustinContext;
import common.enum_.gen.WorkflowDeadlineTypeEnum;
import common.enum_.gen.WorkflowPerformerTypeEnum;
import common.enum_.gen.WorkflowStepExitValueEnum;
import common.enum_.gen.WorkflowStepTypeEnum;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.gendb.GenSecScuUser;
import common.jspTools.TableBean;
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
import common.util.AustinTokenizer;
import common.util.ButtonList;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.Debug;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.SessionBeanBasket;
import common.util.StringUtils;
import common.web.webobjects.Form;
import common.web.webobjects.controls.CheckboxInputCtrl;
import common.web.webobjects.controls.DateInputCtrl;
import common.web.webobjects.controls.DynamicSelectInputCtrl;
import common.web.webobjects.controls.RadioInputCtrl;
import common.web.webobjects.controls.SelectInputCtrl;
import common.web.webobjects.controls.TextInputCtrl;
import common.web.webobjects.validators.IInputValidator;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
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

import org.apache.jasper.runtime.JspException;

  /**
   * Page servlet whose single request entry point is _jspService. The two helpers turn the
   * step-capability maps into the lists and flags that drive which controls are enabled. The
   * static subMenu value identifies this page wherever the context needs a page: access checks,
   * menu path, logging, performance timers and URL lookups.
   */
  public class workflow_step_setup extends HttpJspBase
  {

    /**
     * Page identifier passed to every ctx call that needs to know which page is running. It is
     * static, so every request and every instance share the same value.
     */
    static int subMenu = ResourceList.PAGE_OBJ_WORKFLOW_STEP_SETUP;
    static final String cvsHeader="$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/workflow/jsp/workflow_step_setup.jsp#1 $";
    static final String cvsTagName="$Name:  $";
    /**
     * Static flag so that _jspx_init runs at most once per class. It is read without a lock first
     * and then checked again inside the synchronized block in _jspService.
     */
    private static boolean _jspx_inited = false;

    /**
     * This method flattens out the values of a hashmap (Boolean) into an
     * array list if the value is equal to value passed
     */
    public ArrayList getArrayListForHashMap(Map map, Boolean b)
    {
            // Keys are cast to String and values to Boolean, so a map holding other types throws
            // ClassCastException. Values are compared with ==, by identity, so callers pass the
            // shared Boolean.TRUE or Boolean.FALSE constant. The result follows the map's
            // iteration order. Example: for {A=TRUE, B=FALSE} and Boolean.FALSE the result is [B].
            ArrayList results = new ArrayList();
            Set ones = map.entrySet();
            for (Iterator it = ones.iterator(); it.hasNext();)
            {
                    Map.Entry entry = (Map.Entry) it.next();
                    String key = (String) entry.getKey();
                    Boolean val = (Boolean) entry.getValue();

                    // Identity comparison: an entry matches only when it holds the very object
                    // passed in as b.
                    if (val == b)
                            results.add(key);
            }
            return results;
    }

    /**
     * This method checks if hashmap has the step type  corresponding values
     * passed as equal to passed in value of b
     */
    public boolean checkConditionForStepTypeInMap(Map map, String stepType,
                    boolean b)
    {
            // Result is false whenever the type is not a key, so a type the map does not list
            // never counts as matching. Example: with {A=FALSE}, asking for "A" and false returns
            // true, and asking for "B" and false returns false.
            boolean matchFlag = false;

            if (map.containsKey(stepType))
            {
                    Boolean val = (Boolean) map.get(stepType);
                    // A key that is present but mapped to null throws NullPointerException here.
                    if (val.booleanValue() == b)
                            matchFlag = true;
            }
            return matchFlag;
    }/*end of checkConditionForStep  */
 

// ~ JspX Methods --------------------------------------------------------------------------------

public final void _jspx_init()
    throws JspException
    {
    }

/**
 * Single entry point for every request to this page. The outer try hands any uncaught Throwable to
 * handlePageException. Its finally block always releases the page context, even after an early
 * return for the login redirect.
 */
public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException
    {
        JspFactory                  _jspxFactory = null;
        PageContext                 pageContext = null;
        HttpSession                 session = null;
        ServletContext              application = null;
        ServletConfig               config = null;
        JspWriter                   out = null;
        Object                      page = this;
        Stack jspTags = new Stack();
        try
        {

          // Double-checked initialization: the unsynchronized test skips the lock on most
          // requests, and the second test inside the lock stops two first requests from both
          // running _jspx_init.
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
          // Arguments: no error page URL, a session is required, an 8192-byte output buffer, and
          // auto-flush on. The buffer lets out.clear() discard already written HTML before a
          // forward, as long as it has not yet been flushed.
          pageContext = _jspxFactory.getPageContext(this, request, response,
          			"", true, 8192, true);
          application = pageContext.getServletContext();
          config = pageContext.getServletConfig();
          session = pageContext.getSession();
          out = pageContext.getOut();

          // Writes a fixed HTML comment block. The bare newline writes that follow only add blank
          // lines to the output and carry no data.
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
          out.write("\n\n\n");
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
          /* Clear cache */
          response.setHeader ("Pragma", "no-cache");
          response.setHeader("Expires","-1");
          response.setHeader("Cache-Control", "no-cache");
          out.write("\n\n");
          out.write("\n\n");
          // content-type must be set before ctx is initialized
          response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

          out.write("\n");

    /* getting the AustinContext bean from the session scope */
    AustinContext ctx = null;
    // The lookup and the store happen under one lock on the session. Without it, two concurrent
    // requests from the same session could each create their own context bean, and one would
    // overwrite the other.
    synchronized (session)
    {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null)
        {
            try
            {
                // The bean is created through java.beans.Beans with this servlet's class loader,
                // the same way a JSP useBean tag creates a session-scoped bean.
                ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(),
                    "common.context.AustinContext");
            }
            catch (ClassNotFoundException exc)
            {
                // Thrown from inside a catch clause, so the next catch does not see it. The
                // outermost catch passes it to handlePageException.
                throw new InstantiationException(exc.getMessage());
            }
            catch (Exception exc)
            {
                throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
            }
            // Stored in session scope so later requests of the same session reuse this context and
            // everything it keeps.
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
    }
          out.write("\n");

    /* getting the caller info */
    FuzaoRequest garReq = new FuzaoRequest(request);
    // The result stays null when no value is given. It decides two things: whether the context is
    // initialized from the request, and whether the login redirect remembers this URL.
    String reqCode = StringUtils.checkString(garReq.getParameter("trigo_login"),null);


    // A request carrying trigo_login can set up the context directly, so the validity check below
    // may pass without a separate visit to the login page.
    if (null != reqCode)
    {
        /* This avoids having to go thru the login.jsp if possible. */
        ctx.initializeContextFromRequest (garReq);
    }

    // The same security-context object is later cast to ISecurityAccessHandler and IUserData, so
    // it must implement all three interfaces.
    ISecurityAuthenticationHandler sah
      = (ISecurityAuthenticationHandler) ctx.getSecurityContext ();

    /* if not valid, display the login page */
    if (!sah.isValid ())
    {
       // str stays null unless the condition below holds. In that case the login page gets no URL
       // to return to.
       String str = null;

       if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER ||
               null != reqCode )
       {
          str = garReq.getRequestURI() + "?" + garReq.getQueryString();
       }

       // The return URL, for example "/page.jsp?trigo_login=x", is kept in the GUI context so the
       // login flow can come back to this request after sign-in.
       ctx.getGUIContext().setJSPForwardURL(str);
       
       out.write("\n");
 // Clearing the buffer drops the HTML written so far, because a forward needs an uncommitted
 // response. The return happens before the inner try begins, so the database cleanup and thread
 // unregistration in its finally do not run for this path.
 out.clear();
        pageContext.forward( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
        return;
    }/* end for enter_login page handling  */

    try
    {
        // Pairs with FuzaoThread.unregisterThread in the inner finally, which runs however the
        // page body ends.
        FuzaoThread.registerJSP(ctx.getPageURL (subMenu));

        // The outermost "Page::" timer started here is ended in the inner finally, just before the
        // performance log is dumped.
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin ("Page::" + ctx.getPageURL (subMenu));

        /* Check permissions:
            except for the no_permission and the no_privilege pages */
        boolean noAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
               subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
               !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess (
               ObjectActionInfo.getObjectActionId
               (ctx.getPageId (subMenu) + "__view"))
               && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
               && subMenu != ResourceList.PAGE_OBJ_RENDERER
                && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
               && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

        /* AustinOnly page? */
        boolean austinOnly = ctx.getPageAustinOnlyFlag (subMenu) && !ctx.isAustin ();

        // noAccess is true only when this page is not one of the exempt pages and the user lacks
        // the "<pageId>__view" action. Page ids beginning with "HELP_" (indexOf equal to 0, a
        // prefix) are never marked invalid. An invalid context does not redirect; the body below
        // is replaced by a warning paragraph.
        if ((noAccess || austinOnly) && ctx.getPageId (subMenu).indexOf ("HELP_") != 0)
        {
            // The flag stays on the session context until the warning branch near the end of the
            // page sets it back to true.
            ctx.setValid(false);
        }
        /* end of checking perms  */

        ctx.getGUIContext ().setCurrentSubMenu (subMenu);

        // Used as the logged company when ctx.isAustin() is true. Otherwise the user's own company
        // id is logged.
        int company_id = ctx.getCompanyId ();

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

            // The empty default leaves the popup's table cell without an extra style attribute.
            // The font style is added only when the GB18030_enabled setting is exactly "on".
            String style = "";
            if (Configuration.getValue ("GB18030_enabled", "off").equals ("on"))
            {
                style="style=\"font-family:\u5b8b\u4f53-18030\"";
            }
          
        out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
        out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by asmith, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
        // The style string goes into the markup of the td element that the browser-side show(obj)
        // function builds for its option-text popup.
        out.print(style);
        out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
        
    /* initialize performance timer */
    AustinTimer timer = new AustinTimer();

    /* If locale is available in request, use this one first */
    if (null != garReq.getParameter ("locale"))
    {
        // Splits on "_" into language, country and variant, leaving missing parts empty. Examples:
        // "fr_CA" gives Locale("fr", "CA", ""), "de" gives Locale("de", "", ""), and any fourth
        // token is ignored.
        String locale = garReq.getParameter ("locale");
        String l = "";
        String c = "";
        String v = "";
        StringTokenizer st = 
          new StringTokenizer(locale, "_");
        if (st.hasMoreTokens())
        {
           l = st.nextToken(); //language
           if (st.hasMoreTokens())
           {
              c = st.nextToken(); //country
              if (st.hasMoreTokens())
              {
                 v = st.nextToken(); //variant
              }   
           }
        }
        // The locale is set before the header is written, so the title, messages and the RTL check
        // below already use it.
        ctx.getLocaleContext().setLocale (new Locale(l, c, v));
    }

    // log the page usage if bit 0 (page usage) of the log flag is set
    if ((1 &
        ((IUserData) ctx.
         getSecurityContext ()).getLogFlag()) ==
         1)
    {
        // Reached only when bit 0 of the log flag is set. Example: flag 5 (binary 101) gives 1 & 5
        // = 1 and the view is logged; flag 4 gives 0 and it is not.
        int logUserId = ((IUserData) ctx.
                getSecurityContext ()).getUserId();
        // Users for whom ctx.isAustin() is true are logged under the company currently selected in
        // the context. Others are logged under the company of their user record.
        int logCompanyId;
            if (ctx.isAustin ())
            {
                logCompanyId = company_id;
            }
            else
            {
                logCompanyId = ((IUserData) ctx.
                        getSecurityContext ()).getCompanyId();
            }
        GenSecLogUseractivity tableLogUserActivityWebPageUsage =
            new GenSecLogUseractivity(
                logUserId,
                logCompanyId,
                subMenu,
                new Date());
        // One activity row per page view, holding user, company, this page's id and the current
        // time.
        GenSecLogUseractivityTable.insert(ctx, tableLogUserActivityWebPageUsage);

    }

    // Records this page as the current one in the local context before the header timer starts.
    ctx.getLocalContext().setPage(subMenu);
       /* perf measurement */
   		ctx.getPerfLog().begin ("Page::Header::" + ctx.getPageURL (subMenu));


        // accept skin overrides
        if (null != garReq.getParameter("display_look"))
        {
            // The look is rebuilt before its stylesheet is printed below, so a display_look
            // override already applies to this response.
            String display_look = garReq.getParameter("display_look");
            ctx.getGUIContext().buildLook(display_look);

        }

        out.write("\n\n<html ");
      // Only the html tag's direction changes. Right-to-left locales get dir="RTL" so the whole
      // page mirrors.
      if (LocaleUtils.isBidiRegion (ctx.getLocaleContext().getLocale ()))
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
        /**
        * Issue a warning back to the main page to tell them that their session is about to expire.
        * An alert is shown on the client side after the session has expired.
        */
        int max_inactive_interval =
            StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
        // Example with the default of 1800 seconds: the margin is 300 seconds, so the browser
        // script waits (1800 - 300) * 1000 = 1500000 ms before warning. The message says 300 / 60
        // = 5 minutes remain.
        int timeout_margin = max_inactive_interval / 6;

        out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
        // Every threshold and timer delay printed into this script is that same value in
        // milliseconds. The else branches subtract the time already passed since the last post, so
        // the check fires when the threshold is reached.
        out.print((max_inactive_interval-timeout_margin) * 1000);
        out.write(")\n        {\n            if (window.confirm(\"");
        // The message argument is the margin in whole minutes, computed with integer division.
        out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{(timeout_margin / 60) + ""}));
        out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((max_inactive_interval-timeout_margin) * 1000);
        out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((max_inactive_interval-timeout_margin) * 1000);
        out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
        out.print((max_inactive_interval-timeout_margin) * 1000);
        out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
        out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{(timeout_margin / 60) + ""}));
        out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((max_inactive_interval-timeout_margin) * 1000);
        out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((max_inactive_interval-timeout_margin) * 1000);
        out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((max_inactive_interval-timeout_margin) * 1000);
        out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((max_inactive_interval-timeout_margin) * 1000);
        out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
        out.print(UtilBean.getToolbarPos(ctx));
        out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

        // barMenuStr wraps the path cells in a one-row table. showStr holds the cells and is
        // rebuilt as the loop climbs the menu tree.
        StringBuffer barMenuStr = new StringBuffer();

        StringBuffer showStr = new StringBuffer();

        // The separator image comes from the color scheme of this page's menu, not the page's own
        // look.
        TopMenu2 currSubMenu = ctx.getMenu(subMenu);
        // We want to use the color scheme of the menu system not the current page
        IColorScheme cs = ctx.getGUIContext().getColorScheme( currSubMenu.getColorSchemeName() );

        barMenuStr.append ("<table cellspacing=0 cellpadding=1 border=0> <tr> ");


          // The first cell is the current page's name, bold and without a link. width 100% makes
          // it take the remaining space on the right.
          showStr.append ("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
            showStr.append ("<b><font color='#111111'>");
            showStr.append (currSubMenu.getMainPageName (ctx));
            showStr.append ("</font></b>");
          showStr.append ("</td>");


        // Climbs from the current menu to the root; each pass adds one ancestor.
        while (currSubMenu.getParentMenu () != null)
        {
            currSubMenu = currSubMenu.getParentMenu();

            /* the top level menu shows its name, the others their main page name */
            String currPageName = (currSubMenu.getParentMenu ( ) == null) ?
                       currSubMenu.getName () :
                       currSubMenu.getMainPageName (ctx);
            // The previous cells are saved, and a fresh buffer gets the ancestor's link, a
            // separator, and then the saved cells. Ancestors therefore end up on the left. Example
            // with menus Top > Mid > current: after pass one the row reads Mid | current; after
            // pass two it reads Top | Mid | current.
            StringBuffer tmpImage = showStr;
            showStr = new StringBuffer ();
          showStr.append ("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
            showStr.append (ctx.getPageURL (currSubMenu.getMainPageId ()));
            showStr.append ("'><b><font color='#111111'>");
            showStr.append (currPageName);
            showStr.append ("</font></b></a></td>");

            showStr.append (new StringBuffer("<td valign='middle'>").append (cs.getSeparatorImgTag(ctx)).append("</td>").toString());

            /* append the path built so far after the separator */
            showStr.append (tmpImage);

        }
        // The finished path is printed into a script that replaces the innerHTML of the parent
        // window's path_of_active_page element.
        barMenuStr.append(showStr);
        barMenuStr.append ("</tr></table>");

        out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
        // Pages with the add flag set also register a bookmark link. The script written here finds
        // the left frame through top.frames[0].frames[0].frames[0] and calls addLink only if every
        // frame and LastVisitedModule.instance exist.
        if (ctx.getPageAddFlag(subMenu))
        {
          String submenu_name = ctx.getPageTitle(subMenu);

          String hyperurl = ctx.getPageURL (subMenu);
          String bookmark_link = new StringBuffer("<a class=popupMenu target=rightframe href=\"").append(hyperurl).append("\">").toString();
          // The link markup is escaped for JavaScript when it is printed, because it is placed
          // inside a single-quoted string literal.
          bookmark_link += ("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + submenu_name + "</td></a>");


        out.write("\n   page_bookmark_mylinks_submenu_id = '");
        out.print(ctx.getPageId(subMenu));
        out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
        out.print(subMenu);
        out.write("', '");
        out.print(StringUtils.escapeForJS (bookmark_link));
        out.write("');\n           }\n        }\n    }\n");
        }
        out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
        out.print(barMenuStr.toString());
        out.write("\";\n    }\n}\n\n</script>\n\n");
        // These hidden inputs come before the step form's opening tag, so they are not inside that
        // form and its submit does not send them.
        out.println("<input type=hidden name=pageId value='"+subMenu+"'>");
        out.println("<input type=hidden name=pageStr value='"+ctx.getPageId(subMenu)+"'>");
        // Header timer ends and body timer begins here; the body timer is ended after the warning
        // or the page body is done.
        ctx.getPerfLog().end ("Page::Header::" + ctx.getPageURL (subMenu));
        ctx.getPerfLog().begin ("Page::Body::" + ctx.getPageURL (subMenu));

        // Only a valid context renders the step editor. Otherwise just the privilege warning is
        // printed.
        if (ctx.isValid())
        { /* start code for pages */

            // Defines SMARTRENDERER with two localized messages, escaped so that quotes in a
            // translation cannot end the JavaScript string early.
            out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
            out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
            out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
            out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
            out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n\n\n");
  
      // collect the parameters passed in
      String doit = StringUtils.checkString(garReq.getParameter("doit"), "-1");
      String wfl_name = StringUtils.checkString(garReq.getParameter("wfl_name"), "");
      // The doit parameter, which defaults to "-1", selects the action; the values handled below
      // are add_wfl_step, edit_wfl_step, view_wfl_step, save_wfl_step and add_script. The ids fall
      // back to -1 when missing or not numeric.
      int wfl_id = StringUtils.checkInt(garReq.getParameter("wfl_id"), -1);
      int wfl_step_id = StringUtils.checkInt(garReq.getParameter("wfl_step_id"), -1);
      String wfl_step_name = StringUtils.checkString(garReq.getParameter("wfl_step_name"), "");
      String old_step_name = StringUtils.checkString(garReq.getParameter("old_step_name"), "");
      String wfl_step_desc = StringUtils.checkString(garReq.getParameter("wfl_step_desc"), "");
      String wfl_step_type = StringUtils.checkString(garReq.getParameter("wfl_step_type"), "");
      String cur_wfl_step_type = StringUtils.checkString(garReq.getParameter("disabledType"), "");
      // Browsers do not submit a disabled select, and the type select is disabled except when
      // adding. The type then comes from the hidden disabledType field written at the bottom of
      // the form. When adding, an absent type falls back to the general step type.
      if (wfl_step_type.equals(""))
      {
         if (doit.equals("add_wfl_step"))
            wfl_step_type = StringUtils.checkString(garReq.getParameter("wfl_step_type"), WorkflowStepTypeEnum.GENERAL_ENUM.db);
         else
            wfl_step_type = cur_wfl_step_type;
      }
      
      // Filled by setup_wfl_step_exit_values, setup_wfl_step_performers and
      // setup_wfl_step_attr_groups just before submit. Exit values and attribute groups are joined
      // with "#", performers with "*", each with a leading separator, for example
      // "#Approve#Reject".
      String cur_exit_vals_ids = StringUtils.checkString(garReq.getParameter("cur_exit_vals_ids"), "");
      String cur_exit_vals_names = StringUtils.checkString(garReq.getParameter("cur_exit_vals_names"), "");
      String cur_performers_ids = StringUtils.checkString(garReq.getParameter("cur_performers_ids"), "");
      String cur_performers_names = StringUtils.checkString(garReq.getParameter("cur_performers_names"), "");
      String cur_attr_groups_ids = StringUtils.checkString(garReq.getParameter("cur_attr_groups_ids"), "");
      String cur_attr_groups_names = StringUtils.checkString(garReq.getParameter("cur_attr_groups_names"), "");
      String wfl_step_entry = StringUtils.checkString(garReq.getParameter("wfl_step_entry"), "");
      String wfl_step_deadline = StringUtils.checkString(garReq.getParameter("wfl_step_deadline"), "");
      String wfl_step_deadline_type = StringUtils.checkString(garReq.getParameter("wfl_step_deadline_type"), "");
      String deadline_choice = StringUtils.checkString(garReq.getParameter("deadline_choice"), "");
      String wfl_step_date_date = StringUtils.checkString(garReq.getParameter("wfl_step_date_date"), "");
      String wfl_step_duration = StringUtils.checkString(garReq.getParameter("wfl_step_duration"), "");
      
      // An unchecked checkbox is not submitted, so each flag below is true only when its box was
      // checked and sent its value.
      String col_area_add_items_flag = StringUtils.checkString(garReq.getParameter("col_area_add_items_flag"), "");
      String col_area_recategorize_flag = StringUtils.checkString(garReq.getParameter("col_area_recategorize_flag"), "");
      String col_area_reserve_entries_flag = StringUtils.checkString(garReq.getParameter("col_area_reserve_entries_flag"), "");
      
      // form utility object
      Form f = new Form(ctx, "wfl_step_edit");
      boolean add_items_flag = col_area_add_items_flag.equals("cb_add_items");
      boolean recategorize_flag = col_area_recategorize_flag.equals("cb_recategorize");
      boolean reserve_entries_flag = col_area_reserve_entries_flag.equals("cb_reserve_entries");
      
      // initialize collections
      ArrayList performers = new ArrayList();
      Set exit_vals = new HashSet();
      ArrayList attr_groups = new ArrayList();
      ArrayList wfl_step_entry_arr = new ArrayList();
      ArrayList wfl_step_deadline_arr = new ArrayList();
      
      // get all types that can't have nodes
      Map stepCanHaveNodesMap = AbstractStep.getStepCanHaveNodes();
      // Each capability map is turned into the list of step types that lack that capability. The
      // arrays go to the type-change handler so the browser can enable or disable controls when
      // the user picks another type. The boolean flags further down answer the same question for
      // the current type.
      ArrayList noNodeTypesList = getArrayListForHashMap (stepCanHaveNodesMap, Boolean.FALSE);
      String [] noNodeTypes = (String[]) noNodeTypesList.toArray(new String[0]);
      
      // get all types that don't have entries (entries can't be added to that type)
      Map stepCanAddEntriesMap = AbstractStep.getStepCanAddEntries();
      ArrayList noAddEntryTypesList = getArrayListForHashMap(stepCanAddEntriesMap, Boolean.FALSE);
      String[] noAddEntryTypes = (String[]) noAddEntryTypesList.toArray(new String[0]);
      
      // get all types whose entries can't be recategorized
      Map stepCanRecategorizeMap = AbstractStep.getStepCanRecategorize();
      ArrayList noReCategorizeTypesList = getArrayListForHashMap(stepCanRecategorizeMap, Boolean.FALSE);
      String[] noReCategorizeTypes = (String[]) noReCategorizeTypesList.toArray(new String[0]);


      // get all types whose entries can't be reserved
      Map stepCanReserveEntriesMap = AbstractStep.getStepCanReserveEntries();
      ArrayList noReserveEntriesTypesList = getArrayListForHashMap(stepCanReserveEntriesMap, Boolean.FALSE);
      String[] noReserveEntriesTypes = (String[]) noReserveEntriesTypesList.toArray(new String[0]);
      
      // get all types that require reserving entries
      ArrayList shouldReserveEntriesTypesList = getArrayListForHashMap(AbstractStep.getStepReserveEntriesRequired (), Boolean.TRUE);
      // Unlike the "no" lists, this one holds the types mapped to TRUE, meaning types where
      // reserving entries is required.
      String[] shouldReserveEntriesTypes = (String[]) shouldReserveEntriesTypesList.toArray(new String[0]);

      
      // get all types that don't have performers
      Map stepCanHavePerformersMap = AbstractStep.getStepCanHavePerformers();
      ArrayList noPerformersTypesList = getArrayListForHashMap(stepCanHavePerformersMap, Boolean.FALSE);
      // The TRUE list is also kept: it later becomes atleast_one_perf_types, the types for which
      // the browser demands at least one performer before submitting.
      ArrayList havePerformersTypesList = getArrayListForHashMap(stepCanHavePerformersMap, Boolean.TRUE);
      String[] noPerformersTypes = (String[]) noPerformersTypesList.toArray(new String[0]);
      
      // get all types that can have new exit values added
      Map stepCanAddNewExitValuesMap = AbstractStep.getStepCanAddNewExitValues();
      // Types that may get new exit values. Only this positive list is sent to the browser.
      ArrayList haveExitValuesTypesList = getArrayListForHashMap(stepCanAddNewExitValuesMap, Boolean.TRUE);
      String[] haveExitValuesTypes = (String[]) haveExitValuesTypesList.toArray(new String[0]);
      
      // get all types that should have nodes
      ArrayList nodeTypesList = getArrayListForHashMap(AbstractStep.getStepShouldHaveAtleastOneNode (), Boolean.TRUE);


      // getting all types that can't have a deadline
      Map stepCanHaveDeadline = AbstractStep.getStepCanHaveDeadline();
      // Types mapped to FALSE in the deadline map, meaning types that cannot have a deadline.
      ArrayList deadlineTypesList = getArrayListForHashMap(stepCanHaveDeadline, Boolean.FALSE);
      String[] deadlineTypes = (String[]) deadlineTypesList.toArray(new String[0]);


      
      // parse the current exit values passed in
      AustinTokenizer cur_exit_vals_names_st = new AustinTokenizer (cur_exit_vals_names, '#');
      // Names and ids are walked in parallel, so the n-th name pairs with the n-th id. The loop
      // stops at the shorter list.
      AustinTokenizer cur_exit_vals_ids_st = new AustinTokenizer (cur_exit_vals_ids, '#');
      HashMap exit_vals_map = new HashMap();
      while ( cur_exit_vals_names_st.hasMoreTokens() && cur_exit_vals_ids_st.hasMoreTokens() )
      {
         String exit_val_name = cur_exit_vals_names_st.nextToken();
         String exit_val_id = cur_exit_vals_ids_st.nextToken();
         if (null == exit_val_name || exit_val_name.equals("") || null == exit_val_id || exit_val_id.equals(""))
         {
            // Pairs with an empty name or an empty id are dropped.
            continue;
         }
         // Keyed by name, so a name sent twice keeps the id of its last occurrence.
         exit_vals_map.put(exit_val_name, exit_val_id);
      }
      
      // parse the current performers passed in
      AustinTokenizer cur_performers_names_st = new AustinTokenizer (cur_performers_names, '*');
      // Performers use "*" as the separator, matching what setup_wfl_step_performers joins with in
      // the browser.
      AustinTokenizer cur_performers_ids_st = new AustinTokenizer (cur_performers_ids, '*');
      HashMap performers_map = new HashMap();
      while ( cur_performers_names_st.hasMoreTokens() && cur_performers_ids_st.hasMoreTokens() )
      {
         String performer_name = cur_performers_names_st.nextToken();
         String performer_id = cur_performers_ids_st.nextToken();
         if (null == performer_name || performer_name.equals("") || null == performer_id || performer_id.equals(""))
         {
            continue;
         }
         performers_map.put(performer_name, performer_id);
      }
      
      // parse the current attr groups passed in
      AustinTokenizer cur_attr_groups_names_st = new AustinTokenizer (cur_attr_groups_names, '#');
      AustinTokenizer cur_attr_groups_ids_st = new AustinTokenizer (cur_attr_groups_ids, '#');
      HashMap attr_groups_map = new HashMap();
      // Same parallel walk as for exit values, using "#" as the separator.
      while ( cur_attr_groups_names_st.hasMoreTokens() && cur_attr_groups_ids_st.hasMoreTokens() )
      {
         String attr_groups_name = cur_attr_groups_names_st.nextToken();
         String attr_groups_id = cur_attr_groups_ids_st.nextToken();
         if (null == attr_groups_name || attr_groups_name.equals("") || null == attr_groups_id || attr_groups_id.equals(""))
         {
            continue;
         }
         
         // ignore attr group labels containing "Selected Attributes" after their start
         if ( attr_groups_name.indexOf("Selected Attributes") > 0 )
            continue;
         
         // Labels containing "Selected Attributes" after their first character were skipped just
         // above. A label that starts with that text is kept, because indexOf then returns 0.
         attr_groups_map.put(attr_groups_name, attr_groups_id);
      }
      
      
      
      // create performer list for the step from the request
      if (null != performers_map && performers_map.size() > 0)
      {
         // Turns each name-to-id pair into a WorkflowPerformer; the order follows the HashMap.
         Set entrySet = performers_map.entrySet();   
         Iterator it=entrySet.iterator();
         while(it.hasNext()){
            Map.Entry entry=(Map.Entry)it.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            
            WorkflowPerformer performer = null;
            // A value such as "user_42" gives substring(5) = "42", which checkUserId turns into
            // the user id. A key such as "alpha <User>" is cut back to "alpha" for the display
            // name.
            if (value.indexOf("user_") == 0)
            {
               int userId = Checks.checkUserId(value.substring(5, value.length()));
               String name = key;
               if (key.indexOf(" <User>") > 0)
                  name = key.substring(0, key.indexOf(" <User>"));
               performer = new WorkflowPerformer(ctx, userId, name, WorkflowPerformerTypeEnum.USER_ENUM);
            }
            else if (value.indexOf("role_") == 0)
            {
               // Same handling for roles: "role_" is five characters, so "role_7" yields "7".
               int roleId = Checks.checkRoleId(value.substring(5, value.length()));
               String name = key;
               if (key.indexOf(" <Role>") > 0)
                  name = key.substring(0, key.indexOf(" <Role>"));
               performer = new WorkflowPerformer(ctx, roleId, name, WorkflowPerformerTypeEnum.ROLE_ENUM);
            }
            
            performers.add ( performer );
         }
         
      }
      
      
      // create exit value list for the step from the request
      if (null != exit_vals_map && exit_vals_map.size() > 0)
      {
         // Only the ids, the map values, are collected into the set, so duplicate ids collapse
         // into one.
         Set entrySet = exit_vals_map.entrySet();  
         Iterator it=entrySet.iterator();
         while(it.hasNext()){
            Map.Entry entry=(Map.Entry)it.next();
            String value = (String) entry.getValue();
            exit_vals.add ( value );
         }
      }
      
      
      // create the attr_groups collection to be passed in to the workflow
      if (null != attr_groups_map && attr_groups_map.size() > 0)
      {
         Set entrySet = attr_groups_map.entrySet();   
         Iterator it=entrySet.iterator();
         while(it.hasNext()){
            Map.Entry entry=(Map.Entry)it.next();
            String value = (String) entry.getValue();
            // A non-numeric id throws NumberFormatException, which reaches the page's outer error
            // handler.
            int id = Integer.parseInt(value);
            AttrGroup ag = AttrGroup.getById(ctx, id);
            attr_groups.add ( ag );
         }
         
      }
      
      
      // parse wfl_step_entry and create ArrayList out of the e-mails specified
      AustinTokenizer wfl_step_entry_st = new AustinTokenizer (wfl_step_entry, ',');
      // Keeps each non-empty comma-separated token of the step-entered notification list.
      while ( wfl_step_entry_st.hasMoreTokens() )
      {
         String arg0 = wfl_step_entry_st.nextToken();
         if (null == arg0 || arg0.equals(""))
            continue;
   
         wfl_step_entry_arr.add ( arg0 );
      }
      
      // parse wfl_step_deadline and create ArrayList out of the e-mails specified
      AustinTokenizer wfl_step_deadline_st = new AustinTokenizer (wfl_step_deadline, ',');
      // Same split for the deadline notification list.
      while ( wfl_step_deadline_st.hasMoreTokens() )
      {
         String arg0 = wfl_step_deadline_st.nextToken();
         if (null == arg0 || arg0.equals(""))
            continue;
   
         wfl_step_deadline_arr.add ( arg0 );
      }
      
      
      boolean date_radio_option = false;
      boolean duration_radio_option = false;
      boolean none_radio_option = false;
      
      // The radio values match those given to the three deadline_choice RadioInputCtrl objects
      // below.
      date_radio_option = deadline_choice.equals("date_checked");
      duration_radio_option = deadline_choice.equals("duration_checked");
      none_radio_option = deadline_choice.equals("none_checked");
      
      boolean initialized = false;
      
      if (date_radio_option || duration_radio_option)
         initialized = true;
      
      // If neither date nor duration is chosen, including when no choice was sent at all, the none
      // button is forced on so exactly one radio starts checked.
      if (!initialized)
      {
         none_radio_option = true;
      }
      
      
      // The workflow under edit lives in the session under "workflow". For edit and view it is
      // loaded by wfl_id when absent. Every other action needs it already in the session, or the
      // call on wfl below throws NullPointerException.
      IWorkflow wfl = (IWorkflow) ctx.getSessionContext().getFromSession("workflow");
      if ( null == wfl )
      {
         wfl = (IWorkflow) ctx.getSessionContext().getFromSession("workflow");
         if ( null == wfl && ( doit.equals("edit_wfl_step") || doit.equals("view_wfl_step") ) )
         {
            // Cached back into the session so the later save request works on this same object.
            wfl = ctx.getWorkflowMgr().getWorkflowById(wfl_id);
            ctx.getSessionContext().saveIntoSession("workflow", wfl);
         }
      }
      
      // get the container type from the workflow passed in
      String container_type = wfl.getContainerType();
      
      // create deadline object
      WorkflowDeadline dead = null;
      
      // Session script bean for this step. Its name is set to "<workflow name>/<step name>" before
      // its content or path is read.
      ScriptBean script = SessionBeanBasket.getScriptBean(ctx, 22);
      String scriptPath = null;
      
      // when editing or viewing, take the step's values from the existing workflow step
      if ( doit.equals("edit_wfl_step") || doit.equals("view_wfl_step") )
      {
         // When editing or viewing, the stored step's values replace whatever the request carried,
         // so the form opens with the saved state.
         IWorkflowStep step = wfl.getStep(wfl_step_name);
         wfl_step_desc = step.getDesc();
         wfl_step_type = step.getStepType().db;
         
         // These three checkbox states come from the stored step, not from the submitted
         // checkboxes.
         add_items_flag = step.getAddEntriesFlag();
         recategorize_flag = step.getRecategorizeFlag();
         reserve_entries_flag = step.getReserveEntriesFlag();
         
         Iterator itExitValues = step.getExitValues().iterator();
         while (itExitValues.hasNext())
         {
            String exit_value = (String)itExitValues.next();
            // Stored exit values go in as both name and id, so each one shows with the same text
            // and value.
            exit_vals_map.put( exit_value, exit_value );
         }
         AbstractList abstractList = step.getPerformers();
         if ( null != abstractList )
         {
            Iterator it = abstractList.iterator();
            while (it.hasNext())
            {
               // Builds the same display-name and id pairs that the performer control and its
               // selection popup exchange. Example: a role named "reviewers" with id 7 becomes key
               // "reviewers [Role]" and value "role_7".
               StringBuffer performer_id = new StringBuffer("");
               StringBuffer performer_name = new StringBuffer("");
               WorkflowPerformer performer = (WorkflowPerformer) it.next();
               String name = performer.getName();
               if (null == name || name.equals(""))
                  continue;
               performer_name.append(name);
               // A user name that lacks "[User]" gets the user's first and last name and the
               // "[User]" marker appended, for example "alpha (First, Last) [User]".
               if (performer.getType().db == WorkflowPerformerTypeEnum.USER_ENUM.db)
               {
                  performer_id.append("user_");
                  if (performer_name.toString().indexOf("[User]") == -1)
                  {
                     GenSecScuUser user = performer.getUserDBPerformer();
                     performer_name.append(" (" + user.getFirstName() + ", " + user.getLastName() + ")");
                     performer_name.append(" [User]");
                  }
               }
               else if (performer.getType().db == WorkflowPerformerTypeEnum.ROLE_ENUM.db)
               {
                  performer_id.append("role_");
                  if (performer_name.toString().indexOf("[Role]") == -1)
                  {
                     performer_name.append(" [Role]");
                  }
               }
               
               // The numeric id follows the "user_" or "role_" prefix.
               performer_id.append( performer.getId() );
               // Keyed by display name, so two performers with the same display name keep only the
               // later one.
               performers_map.put(performer_name.toString(), performer_id.toString());
            }
            
         }
         
         // The step's list replaces the list built from the request, and the map is refilled from
         // it with the group name as key and the id as a decimal string.
         attr_groups = step.getAttributeGroups();
         if (null != attr_groups)
         {
            Iterator it=attr_groups.iterator();
            while(it.hasNext()){
               AttrGroup ag=(AttrGroup)it.next();
               if (null == ag)
                  continue;
               String combo_name = null;
               String combo_value = null;
               attr_groups_map.put( ag.getName(), ag.getId() + "" );
            }
         }
         
         // A stored deadline selects its radio button and fills the date or the duration fields.
         dead = step.getDeadline();
         if (null != dead)
         {
            // The date is written with the same DateInputCtrl.dateTimeFormat that parses it back
            // on save.
            if (null != dead.getDate())
            {
               wfl_step_date_date = DateInputCtrl.dateTimeFormat.format(dead.getDate()).toString();
               date_radio_option = true;
            }
            // -1 marks a deadline that has no duration.
            if ( dead.getDuration() != -1)
            {
               long temp = dead.getDuration();
               Double inh = new Double ( temp );
               // Picks the unit to show. Example: 172800000 leaves remainder 0 modulo 86400, so it
               // shows as 172800000 / 86400000 = 2.0 days. 3600000 leaves remainder 57600, so it
               // shows as 3600000 / 3600000 = 1.0 hours.
               if ( (temp % (24*60*60) ) == 0 )  // day
               {
                  inh = new Double (( inh/(1000*60*60*24) ));
                  wfl_step_deadline_type = "days";
               }
               else // hours
               {
                  inh = new Double (( inh/(1000*60*60)));
                  wfl_step_deadline_type = "hours";
               }
               
               // Shown as a Double's text, so "2.0" rather than "2"; the save path parses it back
               // with Double.parseDouble.
               wfl_step_duration = inh + "";
               duration_radio_option = true;
            }
         }
         
         // The stored notification lists win over the request values when checkString returns
         // them.
         wfl_step_entry = StringUtils.checkString(step.getEntryNotifications(), wfl_step_entry);
         wfl_step_deadline = StringUtils.checkString(step.getDeadlineNotifications(), wfl_step_deadline);
         
       }
      
      
      
      // load the step's script if the step already exists
      if ( null != wfl.getStep(wfl_step_name) )
      {
         ((DocBean) script).setName(wfl_name + "/" + wfl_step_name);
      
         // The script path is read only when the bean already has content. fromDb then loads the
         // script stored under the name just set.
         String wfl_step_name_tmp = ((DocBean) script).getName(); 
         if (!StringUtils.isEmpty(((DocBean)script).getContent()))
         {
         scriptPath = StringUtils.checkString(((DocBean)script).getPath(), "");
         }
         script.fromDb(ctx);
      }
      
      // steps of the nested workflow, failure, initial and success types can't be renamed or retyped
      boolean disable_edit_delete = false;
      // Initial, success, failure and nested-workflow steps keep their name and type: the name
      // input and description are disabled below, and so is the type select.
      if ( wfl_step_type.equals(WorkflowStepTypeEnum.NESTED_WORKFLOW_ENUM.db) || 
          wfl_step_type.equals(WorkflowStepTypeEnum.FAILURE_ENUM.db) || 
          wfl_step_type.equals(WorkflowStepTypeEnum.INITIAL_ENUM.db) || 
          wfl_step_type.equals(WorkflowStepTypeEnum.SUCCESS_ENUM.db) )
         disable_edit_delete = true;
      
      // check if any of the has conditions are false
      boolean is_exit_vals_cannot_be_added = checkConditionForStepTypeInMap(stepCanAddNewExitValuesMap, wfl_step_type, false);
      // Each flag is true only when the current type is listed in its map with FALSE. A type
      // missing from a map is treated as allowed.
      boolean is_nodes_cannot_be_added = checkConditionForStepTypeInMap(stepCanHaveNodesMap, wfl_step_type, false);
      boolean is_entry_cannot_be_added = checkConditionForStepTypeInMap(stepCanAddEntriesMap, wfl_step_type, false);
      boolean is_entry_cannot_be_recategorized = checkConditionForStepTypeInMap(stepCanRecategorizeMap, wfl_step_type, false);
      boolean is_entry_cannot_be_reserved = checkConditionForStepTypeInMap(stepCanReserveEntriesMap, wfl_step_type, false);
      boolean is_perfs_cannot_be_added = checkConditionForStepTypeInMap(stepCanHavePerformersMap, wfl_step_type, false);
      boolean is_deadline_cannot_be_added = checkConditionForStepTypeInMap(stepCanHaveDeadline, wfl_step_type, false);

      
      // A deadline chosen in the form replaces the one loaded from the stored step. An unparsable
      // date throws, and the exception reaches the outer error handler.
      if ( (date_radio_option) && (null != wfl_step_date_date && !wfl_step_date_date.equals("")) )
      {
            dead = new WorkflowDeadline(WorkflowDeadlineTypeEnum.DATE_ENUM);
            dead.setDate(DateInputCtrl.dateTimeFormat.parse(wfl_step_date_date));
      }
      else if ( (duration_radio_option) && (null != wfl_step_duration && !wfl_step_duration.equals("")) )
      {
         // Duration deadlines are stored in milliseconds.
         dead = new WorkflowDeadline(WorkflowDeadlineTypeEnum.DURATION_ENUM);

         // Example: "1.5" with hours gives 1.5 * 60 * 60 * 1000 = 5400000; "2" with days gives
         // 172800000. With any other unit text the duration stays 0.
         double temp = Double.parseDouble(wfl_step_duration);
         long duration = 0;
         if  (wfl_step_deadline_type.equals("days"))
         {
            Double dd = new Double ( temp*24*60*60*1000 );
            duration = dd.longValue();
         }
         else if  (wfl_step_deadline_type.equals("hours"))
         {
            Double dd = new Double ( temp*60*60*1000 );
            duration = dd.longValue();
         }
         
         dead.setDuration(duration);
      }
      
      // A deadline object is always passed on, even when none is chosen, so createStep and addStep
      // below never receive null.
      if (null == dead)
         dead = new WorkflowDeadline();
      
      // message shown after saving the step or adding a script
      String scriptResult = "";
      ((DocBean) script).setName(wfl_name + "/" + wfl_step_name);
      
      // Re-reads the name and path after setting the name for the current request's step, so the
      // script row and the popups use this step's script.
      String wfl_step_name_tmp = ((DocBean) script).getName(); 
      if (!StringUtils.isEmpty(((DocBean)script).getContent()))
      {
      scriptPath = StringUtils.checkString(((DocBean)script).getPath(), "");
      }
         
      
      // Adding a script stores the workflow's default script under this step's name. Any exception
      // is swallowed, and the success message is then left empty.
      if ("add_script".equals(doit)) 
      {
         try 
         {
            // script is created
            ((DocBean)script).setContent(
            wfl.getDefaultScriptForStep());
            // After this, add_script also enters the save branch below, so the step is saved along
            // with its new script.
            script.toDB (ctx);
            scriptResult =
               ctx.getMessage (ResourceList.WORKFLOW_INFO_SCRIPT_ADDED_TO_STEP).toString() +
               ctx.getMessage (ResourceList.WORKFLOW_INFO_COMMIT_CHANGES_EDIT_SCREEN_SAVE_WORKFLOW).toString();
            
         } 
         catch (Exception ignore)
         {
         }
      }
      
      // save the node if doit==save_wfl_step
      if ("save_wfl_step".equals(doit) || "add_script".equals(doit))
      {
          
          // sameNameExist blocks the save and shows an error. nodeNameBeforeUpdate holds the
          // stored name of the step found under old_step_name.
          boolean sameNameExist=false;
          IWorkflowStep getNode=null;
          String nodeNameBeforeUpdate="";
                try {
                    boolean isNodeInNodes=false;
                    boolean isNewNode=false;
                   
                    try {
                       // old_step_name comes from a hidden field holding the name the form was
                       // opened with, so a renamed step can still be found.
                       getNode=wfl.getStep(old_step_name);
                       if(null!=getNode){
                          isNodeInNodes=true;
                          isNewNode=false;
                          nodeNameBeforeUpdate=getNode.getName();
                       }
                    
                       // Cases: the new name belongs to a step other than the one being edited, so
                       // the save is refused; neither name matches a step, so it is a new step;
                       // the old step exists and the new name is free, so it is a rename. Example:
                       // renaming "A" to "B" while "B" exists sets sameNameExist and saves
                       // nothing.
                       if(null!=wfl.getStep(wfl_step_name)){
                          if(!nodeNameBeforeUpdate.equals(wfl_step_name)){
                             sameNameExist=true;
                             isNodeInNodes=false;
                             isNewNode=false;
                          }
                       }else if(null==getNode){
                          // Neither name matches an existing step, so the step is added.
                          isNewNode=true;
                       }else{
                          isNodeInNodes=true;
                       }
                    }catch (Exception e) {
                       e.printStackTrace();
                    }

                    // Existing steps are rebuilt rather than changed in place. The new object
                    // keeps the stored step's type and id; the submitted type is not used in this
                    // branch.
                    if(isNodeInNodes){
                    
                       IWorkflowStep newWorkflownode=wfl.createStep(wfl_step_name, wfl_step_desc,
                             getNode.getStepType(), performers, exit_vals, dead, attr_groups,
                             scriptPath, wfl_step_entry, wfl_step_deadline,
                             add_items_flag, recategorize_flag, reserve_entries_flag,
                             getNode.getId());
                       // exit_vals_map is refilled with the new step's exit values so the page
                       // redisplays what was actually saved.
                       newWorkflownode.setDeadline(dead);
                       // copy the exit values from the existing node to the new node that has been created.
                       Set cur_exit_values = newWorkflownode.getExitValues();
                       
                       // refill exit_vals_map with the exit values of the new node
                       exit_vals_map.clear();
                       Iterator itExitValues = cur_exit_values.iterator();
                       while (itExitValues.hasNext())
                       {
                          String exit_value = (String)itExitValues.next();
                          exit_vals_map.put( exit_value, exit_value );
                       }
                       
                       // For each exit value of the new step, the value is also added to the old
                       // step, and then the old step's next steps for that value are copied to the
                       // new step, so transitions survive the replacement.
                       Iterator itExitValues2 = cur_exit_values.iterator();
                       while (itExitValues2.hasNext())
                       {
                          String exit_value = (String)itExitValues2.next();
                          getNode.addExitValue(exit_value);
                          newWorkflownode.setNextStepsForExitValue(exit_value, getNode.getNextStepsForExitValue(exit_value), true);
                       }
                          
                       
                       // update the script path to reflect the node correctly
                       ((DocBean) script).setName(wfl_name + "/" + wfl_step_name);
                       // Refreshes the script name and path for the possibly new step name.
                       wfl_step_name_tmp = ((DocBean) script).getName(); 
                       if (!StringUtils.isEmpty(((DocBean)script).getContent()))
                       {
                       scriptPath = StringUtils.checkString(((DocBean)script).getPath(), "");
                       }
                       
                       String scripPathStr = getNode.getScriptPath();
                       // Renaming only happens when the script has content and the old step had a
                       // stored script path.
                       if (!StringUtils.isEmpty(((DocBean)script).getContent()) && (null != scripPathStr && !scripPathStr.equals("")))
                       {
                          if (null != scriptPath && !scriptPath.equals(""))
                          {
                             // if a new script_path was specified, then replace the old name
                             if (!scriptPath.equals(scripPathStr))
                             {
                                // A different new path moves the old step's script to it.
                                getNode.renameScript(scriptPath);
                             }
                          }
                          else{
                             
                             ((DocBean) script).setName(scripPathStr.substring(((DocBean) script).getDir().length(), scripPathStr.length()));
                             // With no new path, the script is re-read under the old step's stored
                             // path. The name is that path minus the script directory prefix: for
                             // a directory "d/" and path "d/wf/s1" the name becomes "wf/s1".
                             wfl_step_name_tmp = ((DocBean) script).getName(); 
                             scriptPath = StringUtils.checkString(((DocBean)script).getPath(), "");
                             script.fromDb(ctx);
                          }
                       }
                          
                       // A nested-workflow step keeps its nested workflow on the rebuilt step.
                       if (getNode instanceof NestedWorkflowStep)
                       {
                          ((NestedWorkflowStep) newWorkflownode).setNestedWorkflow(((NestedWorkflowStep) getNode).getNestedWorkflowDb());
                       }
                       
                       // Swaps the rebuilt step into the workflow in place of the old object.
                       wfl.replaceStep(getNode, newWorkflownode);

                       if("save_wfl_step".equals(doit))
                          scriptResult=ctx.getMessage (ResourceList.WORKFLOW_INFO_WORKFLOW_UPDATED).toString();
                    }
                    else if(isNewNode){
                       // New steps use the submitted type, converted from its database name.
                       wfl.addStep(wfl_step_name, wfl_step_desc, 
                             WorkflowStepTypeEnum.getEnumFromDbName(wfl_step_type),
                             performers, exit_vals, dead, attr_groups, scriptPath, 
                             wfl_step_entry, wfl_step_deadline,
                             add_items_flag, recategorize_flag, reserve_entries_flag);
                       if("save_wfl_step".equals(doit))
                          scriptResult=ctx.getMessage (ResourceList.WORKFLOW_INFO_WORKFLOW_ADDED).toString();
                    }
                    
                    // Writes the changed workflow back under "workflow" so the next request, for
                    // example the workflow's own save, sees it.
                    ctx.getSessionContext().saveIntoSession("workflow", wfl);
                    
                }catch (Exception e) {
                // Any failure while building or replacing the step becomes the message shown
                // below, with the exception text appended.
                scriptResult = "Error creating Step. "+e;
                e.printStackTrace();
                }
          
          // The duplicate-name error takes priority; otherwise a non-empty message is shown as a
          // result box.
          if (sameNameExist)
             out.println (UtilBean.showError(ctx, ctx.getMessage (ResourceList.WORKFLOW_INFO_SAME_NAME_STEP_EXISTS_CHANGE_RESUBMIT).toString())); 
          else if(!scriptResult.equals("")) 
             out.println (UtilBean.showResult(ctx, scriptResult)); 
             
       }
      
      // script_exists drives both the script row and whether the add-script button is offered.
      boolean script_exists = false;
      // does the script already exist?
      if (null != scriptPath && !scriptPath.equals("") && !StringUtils.isEmpty(((DocBean)script).getContent()))
      {
         script_exists = true;
      }
      
      // Without both a step name and a workflow name there is no script name to build, so the
      // add-script button is withheld.
      boolean not_set = false;
      
      // have we set the node name yet for this workflow?
      if ( null == wfl_step_name || wfl_step_name.equals("") || 
            null == wfl_name || wfl_name.equals("") )
           not_set = true;
      
      
      // the page is view only when doit is view_wfl_step
      boolean view_only = false;
      if (doit.equals("view_wfl_step"))
         view_only = true;
      
      // The button list starts with the back link, and the save and add-script buttons are added
      // at the end. BackLink also writes its own hidden fields into the form.
      ButtonList buttonList = new ButtonList();
      
      BackLink Back= new BackLink(garReq);
      buttonList.addButton(ctx, Back);
      
      String text_label = ctx.getMessage(ResourceList.WORKFLOW_INFO_EDIT_WORKFLOW_STEP).toString();
      if (view_only)
      {
         text_label = ctx.getMessage(ResourceList.WORKFLOW_INFO_VIEW_WORKFLOW_STEP).toString();
      }
      // A two-column table; every row fills the same row array with a label and then an HTML
      // value.
      TableBean table = new TableBean(garReq, ctx, subMenu, text_label, 2, null, null, "");
      String row[] = new String[2]; // labels are stored in 1st column and values associated with them are stored in 2nd column
      
      // wfl_step_name label and control
      TextInputCtrl wfl_step_name_ctrl = new TextInputCtrl(ctx, "wfl_step_name", wfl_step_name, 40);
      // Fixed step types cannot be renamed, so their name input is disabled.
      if ( disable_edit_delete )
         wfl_step_name_ctrl.setDisabled(true);
      f.addCtrl(wfl_step_name_ctrl);
      String wfl_step_name_js = wfl_step_name_ctrl.getJSHandle();
      row[0] = ctx.getMessage(ResourceList.WORKFLOW_INFO_HEADER_NAME).toString();
      if (view_only)
         row[1] = StringUtils.escapeForHTML(wfl_step_name);
      else
         row[1] = wfl_step_name_ctrl.toString();
      table.addRow(row);
      
      // wfl_step_desc label and control
      TextInputCtrl wfl_step_desc_ctrl = new TextInputCtrl(ctx, "wfl_step_desc", wfl_step_desc, 100);
      f.addCtrl(wfl_step_desc_ctrl);
      wfl_step_desc_ctrl.setTextAreaAllowed(true);
      String disabled = "";
      if ( disable_edit_delete )
         disabled=" disabled";
      row[0] = ctx.getMessage(ResourceList.WORKFLOW_INFO_HEADER_DESCRIPTION).toString();
      // View mode shows escaped text. Edit mode writes the textarea directly and escapes the
      // description inside it.
      if (view_only)
         row[1] = StringUtils.escapeForHTML(wfl_step_desc);
      else
         row[1] = "<textarea class=\"form\" name=wfl_step_desc rows=5 cols=85 maxlength=256"
            + disabled + ">" + StringUtils.escapeForHTML (wfl_step_desc) + "</textarea>";
      table.addRow(row);
      
      
      
      
      //wfl_step_type label and control
      String[][] typeArr = Workflow.getDefaultSteps();
      String[] types = WorkflowStepTypeEnum.getStrValues();
      // count is the number of type entries left out of the select, so the arrays are sized
      // types.length - count. By default the default step types and the nested-workflow type are
      // left out. When the current type is one of them, count drops by one so the current type is
      // kept.
      int count = typeArr.length+1;
      for (int i = 0; i < typeArr.length; i++)
      {
         if (wfl_step_type.equals(typeArr[i][1]) || wfl_step_type.equals(WorkflowStepTypeEnum.NESTED_WORKFLOW_ENUM.db))
         {
            // we have a default type, therefore, we're only going to show that default type in the select list
            count = typeArr.length;
            break;
         }
      }
      // Example with 10 types, 3 default rows and a general step: 4 are left out and 6 slots
      // remain. When editing a default step, count is 3 and the 7 slots hold the 6 ordinary types
      // plus that step's own type.
      String[] valueArr = new String[types.length-count];
      String[] titleArr = new String[types.length-count];
      
      // populate the titleArr and valueArr with default types if that's what we have as a parameter
      int m = 0;
      // m counts only the types that are kept, so the arrays fill from index 0 with no gaps.
      for (int i=0; i<types.length; i++)
      {
         // don't add them again if we already have default types
         boolean has_default=true;
         for (int j=0; j<typeArr.length; j++)
         {
            // A default type is skipped unless it is the current step's type.
            if (typeArr[j][1].toUpperCase().equals(WorkflowStepTypeEnum.getEnumFromStrValue(types[i]).db) && !wfl_step_type.equals(typeArr[j][1]))
            {
               has_default = false;
            }
         }

         // don't add if default types don't exist and the type to be added is nested_workflow
         if ("NESTED_WORKFLOW".equals(WorkflowStepTypeEnum.getEnumFromStrValue(types[i]).db) && 
                  !wfl_step_type.equals(WorkflowStepTypeEnum.NESTED_WORKFLOW_ENUM.db))
         {
            has_default = false;
         }
         
   
         
         if (!has_default) continue;
      
         titleArr[m] = ctx.getMessage(ResourceList.getId( types[i] )).toString();
         valueArr[m] = WorkflowStepTypeEnum.getEnumFromStrValue(types[i]).db;
         m++;
         
      }
      
      // The select is created with the filtered values and localized titles, and init then selects
      // the current type.
      SelectInputCtrl wfl_step_type_ctrl = UtilBean.dropDownCtrl(ctx, "wfl_step_type",
            valueArr, titleArr, "", "", false);
      f.addCtrl(wfl_step_type_ctrl);
      wfl_step_type_ctrl.setForm(f);
      wfl_step_type_ctrl.setSorted(true);
      wfl_step_type_ctrl.init(new String[]
         {wfl_step_type});
      wfl_step_type_ctrl.setWidth("200 px ");

      // if it's a default step type (can't be changed), or the step isn't being added,
      // disable the control and set cur_wfl_step_type to be the workflow step type
      if ( disable_edit_delete || !doit.equals("add_wfl_step") )
      {
         // Disabled except when adding, and for fixed types even then. Its value is copied to
         // cur_wfl_step_type, which goes into the hidden disabledType field, because a disabled
         // select is not submitted.
         wfl_step_type_ctrl.setDisabled(true);
         cur_wfl_step_type = wfl_step_type;
      }
      
      String wfl_step_type_js = wfl_step_type_ctrl.getJSHandle();

      // wfl_step_exit_vals control
      String[] options_labels = new String[2];
      String[] items = new String[2];
      // to get all the exit values that are marked as default for steps
      HashMap stepDefaultExitValuesMap = (HashMap) AbstractStep.getStepDefaultExitValues();
      // staticPopulate registers each type's default exit values with the control. The JavaScript
      // name of that data is later given to the type-change handler so the list can switch with
      // the type in the browser.
      DynamicSelectInputCtrl exit_val_ctrl = new DynamicSelectInputCtrl(ctx, "wfl_step_exit_vals");
      f.addCtrl(exit_val_ctrl);
      exit_val_ctrl.setSorted(true);
      Set entrySet = stepDefaultExitValuesMap.entrySet();
      Iterator it=entrySet.iterator();
      while(it.hasNext()){
         Map.Entry entry=(Map.Entry)it.next();
         String key = (String) entry.getKey();
         String[] value = (String[]) entry.getValue();
         exit_val_ctrl.staticPopulate( key, value, value );
      }
      // The list starts with the current type's defaults. If the step already has exit values,
      // setOptions below replaces them.
      exit_val_ctrl.setOptions((String[]) stepDefaultExitValuesMap.get(wfl_step_type), (String[]) stepDefaultExitValuesMap.get(wfl_step_type));
      String[] default_exit_vals = WorkflowStepExitValueEnum.getDbNames();
      Map stepCanDeleteDefaultExitValues = AbstractStep.getStepCanDeleteDefaultExitValues();
      
      // populate the exit values control and the view only list
      String exit_val_list = "";
      if (null != exit_vals_map && exit_vals_map.size() > 0)
      {
         // Keys become the option texts and values the option values; for stored steps both are
         // the exit value itself.
         exit_val_ctrl.setOptions((String[]) exit_vals_map.keySet().toArray(new String[0]), (String[]) exit_vals_map.values().toArray(new String[0]));
         Set entrySet2 = exit_vals_map.entrySet();   
         Iterator it2=entrySet2.iterator();
         while(it2.hasNext()){
            Map.Entry entry=(Map.Entry)it2.next();
            String key = (String) entry.getKey();
            String br = "";
            if (it2.hasNext())
            {  br = "<br>";   }
            // The view-only list puts "<br>" between entries but not after the last one.
            exit_val_list = exit_val_list + StringUtils.escapeForHTML(key)  + br;
         }
      }
      // A five-row list box instead of a drop-down.
      exit_val_ctrl.setDropDown(false);
      exit_val_ctrl.setForm(f);
      exit_val_ctrl.setSize(5);
      exit_val_ctrl.setStyle(2);
      exit_val_ctrl.setWidth("300 px ");
      String wfl_step_exit_vals_js = exit_val_ctrl.getJSHandle();
      String exit_val_ctrl_static_populate_js = exit_val_ctrl.getStaticPopulateJsName();
      
      
      // create the inputs for the exit values
      TextInputCtrl new_wfl_step_exit_ctrl = new TextInputCtrl(ctx, "wfl_step_add_exit", "", 40);
      // Text input the browser reads when adding an exit value.
      f.addCtrl(new_wfl_step_exit_ctrl);
      String new_wfl_step_exit_js = new_wfl_step_exit_ctrl.getJSHandle();

      // Localized alert texts become JavaScript variables, and the default exit values are given
      // three forms: a lookup object, a display string for error messages, and an array.
      StringBuffer js = new StringBuffer("\n<script language=\"JavaScript\">\n");
      
      // translate the javascript alerts for add attribute collections
      js.append(new StringBuffer()
            .append("var disabled_add_attr_groups=\"")
            .append(ctx.getMessage(ResourceList.WORKFLOW_JAVASCRIPT_DISABLED_ADD_ATTR_GROUPS).toString())
            .append("\";\n").toString());
         
      // translate the javascript alerts for add exit values
      js.append(new StringBuffer()
            .append("var disabled_add_exit_values=\"")
            .append(ctx.getMessage(ResourceList.WORKFLOW_JAVASCRIPT_DISABLED_ADD_EXIT_VALUES).toString())
            .append("\";\n").toString());
         
      // translate the javascript alerts for add performers
      js.append(new StringBuffer()
            .append("var disabled_add_performers=\"")
            .append(ctx.getMessage(ResourceList.WORKFLOW_JAVASCRIPT_DISABLED_ADD_PERFORMERS).toString())
            .append("\";\n").toString());
         
      
      // create a list of default exit values 
      js.append("    var default_exit_vals;\n");
      
      // can_delete_default_exit_vals maps each step type to whether its default exit values may be
      // removed. default_exit_vals_object gives constant-time "is this a default value" checks.
      js.append("    var can_delete_default_exit_vals = new Object();\n");
      js.append("    var default_exit_vals_object = new Object();\n");
      js.append("    var default_exit_vals_string = '[';\n");
      
      // Example with defaults "A" and "B": the string grows "[", "[A", "[A, ", "[A, B" and ends as
      // "[A, B];", which is appended to error messages.
      for ( int i=0; i < default_exit_vals.length; i++ )
      {
         js.append("    default_exit_vals_object[\"");
         js.append("" + StringUtils.escapeForJS(default_exit_vals[i]) + "");
         js.append("\"]= ");
         js.append("'" + StringUtils.escapeForJS(default_exit_vals[i]) + "';\n");
         js.append("    default_exit_vals_string += ");
         js.append("'" + StringUtils.escapeForJS(default_exit_vals[i]) + "';\n");
         if ( i < (default_exit_vals.length-1) )
            js.append("    default_exit_vals_string += ', ';\n");
      }
      js.append("    default_exit_vals_string += '];';\n");
      
      // The same values as a JavaScript array, with no separator after the last.
      js.append("    default_exit_vals = [");
      for ( int i=0; i < default_exit_vals.length; i++ )
      {
         js.append("'" + StringUtils.escapeForJS(default_exit_vals[i]) + "'");
         if ( i < (default_exit_vals.length-1) )
            js.append(",\n        ");
      }
      js.append("];\n\n");
      
      Set can_delete_entrySet = stepCanDeleteDefaultExitValues.entrySet();  

      Iterator can_delete_it=can_delete_entrySet.iterator();
      while(can_delete_it.hasNext()){
         Map.Entry entry=(Map.Entry)can_delete_it.next();
         String key = (String) entry.getKey();
         Boolean value = (Boolean) entry.getValue();
         js.append("    can_delete_default_exit_vals[\"");
         js.append("" + StringUtils.escapeForJS(key) + "");
         js.append("\"]= ");
         // Written as a bare true or false literal, so the browser compares it with == false.
         js.append("" + StringUtils.escapeForJS(value.toString()) + ";\n");
      }
      
      js.append("\n\n");


      // In the browser, the added value must pass the invalid-character check, may be trimmed
      // after a confirm, must not be empty, must not be a default exit value and must not already
      // be listed. Only then is it appended.
      js.append("function add_wfl_step_exit_value() {\n");
      // get the current number of exit values and the new val to be added from the control
      js.append(new StringBuffer().append("    var cur_length = ").append(wfl_step_exit_vals_js).append(".options.length;\n").toString());
      js.append(new StringBuffer().append("    var new_val = ").append(new_wfl_step_exit_js).append(".value;\n").toString());
      
      js.append(new StringBuffer()
            .append("    var s = '' + checkInvalidString(")
            .append(new_wfl_step_exit_js).append(", '")
            .append(ctx.getMessage(ResourceList.WORKFLOW_INFO_EXIT_VALUE).toString()).append("', '")
            .append(StringUtils.escapeForJS("[]{}:\\\\/\"'#@<>,*|")).append("', '")
            .append(StringUtils.escapeForJS("[]{}:\\\\/\"'#@<>,*|")).append("');").toString());
      js.append("    if (s != '') { showFormError(s); return;}\n");
      
      // obj1 matches a value that starts with whitespace and obj2 one that ends with it; either
      // triggers the trim prompt.
      js.append("    var obj1 = /^(\\s*)\\s/;\n");
      js.append("    var obj2 = /(\\s*)\\s$/;\n");
      js.append("    if (obj1.test(new_val) || obj2.test(new_val))\n");
      js.append("    {\n");
      js.append(new StringBuffer()
            .append("        if (confirm(\"")
            .append(ctx.getMessage(ResourceList.WORKFLOW_INFO_CONFIRM_EXIT_VALUE_HAS_TRAILING_SPACES_TRIM).toString()).append("\"))")
            .toString());
      js.append("            new_val = trimSpaces(new_val);\n");
      js.append("        else return;\n");
      js.append("    }\n");

      // Checked after trimming, so a value of only spaces is dropped here.
      js.append("    if (null == new_val || new_val == '') return;\n");
      
      // check to see if we have a default value existing with this exit value, then return
      js.append("    if (default_exit_vals_object[new_val] != null) {\n");
      js.append(new StringBuffer().append("        showError(\"").append(ctx.getMessage(ResourceList.WORKFLOW_INFO_ERROR_CANNOT_ADD_DEFAULT_EXIT_VALUE).toString()).append("\" + default_exit_vals_string);\n").toString());
      js.append("        return;\n");
      js.append("    }\n");
      
      
      
      // check first to see if the exit value already exists, if it does, then show an error and return
      js.append("    for(var i = 0; i < cur_length; i++) {\n");
      // Compares option values, so the duplicate check is case-sensitive.
      js.append(new StringBuffer().append("        if (").append(wfl_step_exit_vals_js).append(".options[i].value == new_val) {\n").toString());
      js.append(new StringBuffer().append("            showError(\"").append(ctx.getMessage(ResourceList.WORKFLOW_INFO_ERROR_CANNOT_ADD_DUPLICATE_EXIT_VALUE).toString()).append("\");\n").toString());
      js.append("            return;\n");
      js.append("        }\n");
      js.append("    }\n");
      
      // create the new exit value and add to the select control
      js.append("    var new_option = new Option(new_val, new_val);\n");
      // Appending at index cur_length adds the option at the end of the list.
      js.append(new StringBuffer().append("    ").append(wfl_step_exit_vals_js).append(".options[cur_length] = new_option;\n").toString());
      
      js.append("}\n\n");

      // In the browser, deletes the selected exit values unless the current type forbids deleting
      // defaults and the value is a default.
      js.append("function del_wfl_step_exit_value() {\n");
      // get the current exit values and the current step type from the controls
      js.append(new StringBuffer().append("    var cur_wfl_step_exit_values = ").append(wfl_step_exit_vals_js).append(".options;\n").toString());
      js.append(new StringBuffer().append("    var cur_type_val = ").append(wfl_step_type_js).append(".value;\n").toString());
      js.append(new StringBuffer().append("    var current_length = ").append(wfl_step_exit_vals_js).append(".options.length;\n").toString());
      
      // loop through to see which one are checked
      js.append("    for (var i = 0; i < cur_wfl_step_exit_values.length; i++) {\n");
      js.append("        var cur_wfl_step_exit_value = cur_wfl_step_exit_values[i];\n");
      js.append("        if (cur_wfl_step_exit_value.selected) {\n");
      
      
      // check if it's a default exit value for this step, then see if it's in the list of default values that can be deleted
      js.append("            if (can_delete_default_exit_vals[cur_type_val] == false && default_exit_vals_object[cur_wfl_step_exit_value.value] != null) {\n");
      // The whole delete stops at the first protected value; entries removed before it stay
      // removed.
      js.append(new StringBuffer()
         .append("                showError(\"")
         .append(ctx.getMessage(ResourceList.WORKFLOW_INFO_ERROR_CANNOT_DELETE_DEFAULT_EXIT_VALUE_FOR_STEP).toString())
         .append("\" + cur_type_val + '.").append(ctx.getMessage(ResourceList.WORKFLOW_INFO_DEFAULT_EXIT_VALUE).toString()).append("' + default_exit_vals_string);\n").toString());
      js.append("                return;\n");
      js.append("            }\n");
      
      // delete the selected exit value
      js.append(new StringBuffer().append("            ").append(wfl_step_exit_vals_js).append(".options[i] = null;\n").toString());
      // Setting an option to null shifts the later options down one place, so the index steps back
      // to examine the option that moved into this slot.
      js.append("            i--;\n");
      js.append("        }\n");
      js.append("    }\n");

      js.append("}\n");
      js.append("    \n");
      
      // disable the add exit value control
      if (is_exit_vals_cannot_be_added)
      {
         // Defined only for types that cannot get new exit values; the call to it is printed near
         // the end of the page, after the form exists.
         js.append("function disableAddExitValCtrl() {\n");
         js.append(new StringBuffer().append("    ").append(new_wfl_step_exit_js).append(".disabled = true;\n").toString());
         js.append(new StringBuffer().append("    ").append(new_wfl_step_exit_js).append(".value = '").append(ctx.getMessage(ResourceList.WORKFLOW_JAVASCRIPT_DISABLED_ADD_EXIT_VALUES).toString()).append("';\n").toString());
         js.append("}\n");
      }
      
      js.append("</script>\n");
      
      // The edit scripts are printed only when editing. In view mode no control calls them.
      if (!view_only)
      out.println(js);
      
      String add_button_html = "";
      String del_button_html = "";
      // Add and delete buttons for exit values appear only for types that accept new exit values.
      if (!is_exit_vals_cannot_be_added)
      {
         add_button_html= UtilBean.getSubmitButtonJS(ctx,
                  ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON,"ADD_EXIT_VALUE_BUTTON"),
                  ctx.getMessage(ResourceList.WORKFLOW_INFO_ADD_EXIT_VALUE).toString(),
                  "onclick='add_wfl_step_exit_value(); return false'", false, null);
         del_button_html= UtilBean.getSubmitButtonJS(ctx,
                  ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON,"DEL_EXIT_VALUE_BUTTON"),
                  ctx.getMessage(ResourceList.WORKFLOW_INFO_DELETE_EXIT_VALUE).toString(),
                  "onclick='del_wfl_step_exit_value(); return false'", false, null);
      }
      
      // add and delete buttons for attribute groups
      String add_attr_button_html="";
      String del_attr_button_html="";
      // Attribute-group buttons depend on the node capability of the type.
      if (!is_nodes_cannot_be_added)
      {
         add_attr_button_html= UtilBean.getSubmitButtonJS(ctx,
                  ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON,"ADD_ATTR_GROUPS_BUTTON"),
                  ctx.getMessage(ResourceList.WORKFLOW_INFO_ADD_ATTRIBUTE_COLLECTIONS_VALUE).toString(),
                  "onclick='add_attr_groups(); return false'", false, null);
         del_attr_button_html= UtilBean.getSubmitButtonJS(ctx,
                  ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON,"DEL_ATTR_GROUPS_BUTTON"),
                  ctx.getMessage(ResourceList.WORKFLOW_INFO_DELETE_ATTRIBUTE_COLLECTIONS_VALUE).toString(),
                  "onclick='del_attr_groups(); return false'", false, null);
      }
      
      // wfl_step_performers label and control
      SelectInputCtrl wfl_step_performers_ctrl = UtilBean.dropDownCtrl(ctx, "wfl_step_performers",
              new String[2], new String[2], "", "", false);
      // Starts with two empty options; setOptions below replaces them when performers exist.
      f.addCtrl(wfl_step_performers_ctrl);
      String performers_str = "";
      if (null != performers_map && performers_map.size() > 0)
      {
         // Performer display names are the option texts and "user_"/"role_" ids the values, the
         // same format parsed back on submit.
         wfl_step_performers_ctrl.setOptions((String[]) performers_map.keySet().toArray(new String[0]), (String[]) performers_map.values().toArray(new String[0]));
         Set entrySet2 = performers_map.entrySet();   
         Iterator it2=entrySet2.iterator();
         while(it2.hasNext()){
            Map.Entry entry=(Map.Entry)it2.next();
            String key = (String) entry.getKey();
            String br = "";
            if (it2.hasNext())
            {  br = "<br>";   }
            performers_str = performers_str + StringUtils.escapeForHTML(key)  + br;
         }
      }
      else
         wfl_step_performers_ctrl.setWidth ("100%");
      wfl_step_performers_ctrl.setSize(5);
      wfl_step_performers_ctrl.setStyle(2);
      
      // For types without performers, the list holds only the localized notice and is disabled;
      // setup_wfl_step_performers recognizes that lone entry and sends no performers.
      if ( is_perfs_cannot_be_added )
      {
         // create js to allow only the disable message being the only thing in the selection control
         String[] disabledPerformer = {ctx.getMessage(ResourceList.WORKFLOW_JAVASCRIPT_DISABLED_ADD_PERFORMERS).toString()};
         wfl_step_performers_ctrl.setOptions(disabledPerformer, disabledPerformer);
         wfl_step_performers_ctrl.setDisabled(true);
      }
      String wfl_step_performers_js = wfl_step_performers_ctrl.getJSHandle();
      
      // Browser-side performer handling: the current ids go to the selection popup, and the popup
      // sends its result back through postPerfRes.
      StringBuffer js2 = new StringBuffer("");
      js2.append("<script language=\"JavaScript\">\n");
      js2.append("var win_appr = null;\n\n");
      js2.append("function add_performers() {\n");
      js2.append(new StringBuffer().append("    var cur_length = ").append(wfl_step_performers_js).append(".options.length;\n").toString());
      js2.append(new StringBuffer().append("    var cur_performers = ").append(wfl_step_performers_js).append(".options;\n").toString());
      // get the current ids and make them a string so that the popup window can have them
      js2.append("    var f = document.wfl_step_edit ;\n");
      // Every id is prefixed with "*", for example "*user_1*role_2", and passed to the popup as
      // its ids parameter.
      js2.append("    var ids = '';\n");
      js2.append("    for (var i = 0; i < cur_performers.length; i++) {\n");
      js2.append("    var cur_performer = cur_performers[i];\n");
      js2.append("    ids = ids + \"*\" + cur_performer.value;\n");
      js2.append("    }\n");
      // open the performer selection window
      js2.append(new StringBuffer()
            .append("    win_appr = openTrigoPopupWin('")
            .append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SELECT_PERFORMERS))
            .append("?ids=' + ids);\n").toString());
      js2.append("    }\n");
      js2.append("    \n");
      js2.append("function del_performers() {\n");
      js2.append(new StringBuffer().append("    var cur_performers = ").append(wfl_step_performers_js).append(".options;\n").toString());
      // Same remove-and-step-back loop as for exit values; the length is re-read on each test, so
      // removals shorten the loop.
      js2.append(new StringBuffer().append("    for (var i = 0; i < ").append(wfl_step_performers_js).append(".options.length; i++) {\n").toString());
      js2.append(new StringBuffer().append("        var cur_performer = ").append(wfl_step_performers_js).append(".options[i];\n").toString());
      js2.append("        if (cur_performer.selected) {\n");
      js2.append(new StringBuffer().append("        ").append(wfl_step_performers_js).append(".options[i] = null;\n").toString());
      js2.append("        i--;\n");
      js2.append("        }\n");
      js2.append("    }\n");
      js2.append("}\n");
      js2.append("    \n");
      
      
      // the popup window will call these two functions
      js2.append("function closePerfWin()\n{\n    if (win_appr != null && !win_appr.closed)\n        win_appr.close();\n}\n\n");
      // Called by the popup with "*"-joined ids and names. The list is emptied, both through
      // SelectInputCtrl_clearAllOptions and a reverse loop, and then rebuilt in the popup's order.
      js2.append("function postPerfRes(ids, names) {\n");
      js2.append("    var prfIdOptions = ids.split('*');\n");
      js2.append("    var prfNameOptions = names.split('*');\n");
      js2.append(new StringBuffer().append("    SelectInputCtrl_clearAllOptions(").append(wfl_step_performers_js).append(");\n").toString());
      js2.append(new StringBuffer().append("    var cur_length = ").append(wfl_step_performers_js).append(".options.length;\n").toString());
      js2.append("    for (var i = cur_length - 1; i >= 0; i--) {\n");
      js2.append(new StringBuffer().append("        ").append(wfl_step_performers_js).append(".options[i] = null;\n").toString());
      js2.append("    }\n");
      js2.append("    for (var i = 0; i < prfIdOptions.length; i++)\n");
      js2.append("    {\n");
      js2.append("    var id = prfIdOptions[i];\n");
      js2.append("    var name = prfNameOptions[i];\n");
      // Ids and names are paired by position, so the popup must send both lists in the same order.
      js2.append(new StringBuffer().append("    ").append(wfl_step_performers_js).append(".options[i] = new Option(name, id, false, false);\n").toString());
      js2.append("    }\n");
      js2.append("    closePerfWin();\n");
      js2.append("    }\n");
      js2.append("\n");
      js2.append("</script>\n");
      
      
      // Printed only when editing, like the exit-value script.
      if (!view_only)
      out.println(js2);
      
      String add_perf_button_html="";
      String del_perf_button_html="";
      // Performer buttons appear only for types that can have performers.
      if (!is_perfs_cannot_be_added)
      {
         add_perf_button_html= UtilBean.getSubmitButtonJS(ctx,
                  ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON,"ADD_PERF_BUTTON"),
                  ctx.getMessage(ResourceList.WORKFLOW_INFO_ADD_PERFORMERS).toString(),
                  "onclick='add_performers(); return false'", false, null);
         del_perf_button_html= UtilBean.getSubmitButtonJS(ctx,
                  ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON,"DEL_PERF_BUTTON"),
                  ctx.getMessage(ResourceList.WORKFLOW_INFO_DELETE_PERFORMERS).toString(),
                  "onclick='del_performers(); return false'", false, null);
      }
          

      // wfl_step_attr_groups label and control
      SelectInputCtrl wfl_step_attr_groups_ctrl = UtilBean.dropDownCtrl(ctx, "wfl_step_attr_groups",
              options_labels, items, "", "", false);
      f.addCtrl(wfl_step_attr_groups_ctrl);
      String attr_groups_str = "";
      // Same filling as for performers, with attribute-group names as texts and their ids as
      // values.
      if (null != attr_groups_map && attr_groups_map.size() > 0)
      {
         wfl_step_attr_groups_ctrl.setOptions((String[]) attr_groups_map.keySet().toArray(new String[0]), (String[]) attr_groups_map.values().toArray(new String[0]));
         Set entrySet2 = attr_groups_map.entrySet();   
         Iterator it2=entrySet2.iterator();
         while(it2.hasNext()){
            Map.Entry entry=(Map.Entry)it2.next();
            String key = (String) entry.getKey();
            String br = "";
            if (it2.hasNext())
            {  br = "<br>";   }
            attr_groups_str = attr_groups_str + StringUtils.escapeForHTML(key)  + br;
         }
      }
      else 
      {
         wfl_step_attr_groups_ctrl.setWidth ("100%");
      }
      wfl_step_attr_groups_ctrl.setSize(5);
      wfl_step_attr_groups_ctrl.setStyle(2);
      
      // For types without nodes, the list shows only the localized notice and is disabled.
      if ( is_nodes_cannot_be_added )
      {
         // create js to allow only the disable message being the only thing in the selection control
         String[] disabledNodes = {ctx.getMessage(ResourceList.WORKFLOW_JAVASCRIPT_DISABLED_ADD_ATTR_GROUPS).toString()};
         wfl_step_attr_groups_ctrl.setOptions(disabledNodes, disabledNodes);
         wfl_step_attr_groups_ctrl.setDisabled(true);
      }
      
      String wfl_step_attr_groups_js = wfl_step_attr_groups_ctrl.getJSHandle();
      
      // All three radios share the name deadline_choice, so the browser keeps one checked. Their
      // values are the strings tested for deadline_choice earlier.
      RadioInputCtrl deadline_choice_date = new RadioInputCtrl(ctx, "deadline_choice", "date_checked", date_radio_option);
      RadioInputCtrl deadline_choice_dur = new RadioInputCtrl(ctx, "deadline_choice", "duration_checked", duration_radio_option);
      RadioInputCtrl deadline_choice_none = new RadioInputCtrl(ctx, "deadline_choice", "none_checked", none_radio_option);
      
      
      /* date picker for the deadline date */
      DateInputCtrl date_date= new DateInputCtrl(ctx, "wfl_step_date", null,
                    0, DateInputCtrl.DATES_FUTURE);
      // The date control starts with the formatted stored or submitted date.
      date_date.init( new String[]{wfl_step_date_date});
      f.addCtrl(date_date);
      
      TextInputCtrl duration_num = new TextInputCtrl(ctx, "wfl_step_duration", wfl_step_duration, 10);
      
      f.addCtrl(deadline_choice_date);
      f.addCtrl(deadline_choice_dur);
      f.addCtrl(deadline_choice_none);
      f.addCtrl(duration_num);
      
      // drop down control for timeout type
      SelectInputCtrl deadline_type_ctrl = UtilBean.dropDownCtrl(ctx, "wfl_step_deadline_type", 
            new String[]{"days", "hours"}, new String[]{ctx.getMessage(ResourceList.WORKFLOW_INFO_DAYS).toString(), 
                    ctx.getMessage(ResourceList.WORKFLOW_INFO_HOURS).toString()}, wfl_step_deadline_type, "", false);
      // Pre-selects the unit from wfl_step_deadline_type, which is "days" or "hours" when it was
      // derived from a stored duration.
      f.addCtrl(deadline_type_ctrl);
      deadline_type_ctrl.setWidth("55 px ");
      
      // The JavaScript handles collected here are passed to the type-change handler and to the
      // deadline validator.
      String date_choice_js = deadline_choice_date.getJSHandle();
      String duration_choice_js = deadline_choice_dur.getJSHandle();
      String none_choice_js = deadline_choice_none.getJSHandle();
      
      String date_js = date_date.getJSHandle();
      String duration_js = duration_num.getJSHandle();
      String deadline_type_js = deadline_type_ctrl.getJSHandle();
      
      // In view mode, and for types that cannot take added entries, the checkbox is disabled but
      // still shows the stored state.
      CheckboxInputCtrl add_items_ctrl = new CheckboxInputCtrl(ctx, "col_area_add_items_flag", "cb_add_items", add_items_flag);
      // disable the checkbox if entries can't be added
      if (view_only || is_entry_cannot_be_added)
      {
         // Writes the two reasons for disabling to the debug output.
         Debug.print ("[workflow_step_setup.jsp]viewOnlyFlag "+view_only+" bDisableAddEntries "+is_entry_cannot_be_added);
         add_items_ctrl.setDisabled(true);
      }   
      f.addCtrl(add_items_ctrl);
      String add_items_js = add_items_ctrl.getJSHandle();
       
      // Same rule for recategorizing.
      CheckboxInputCtrl recategorize_ctrl = new CheckboxInputCtrl(ctx, "col_area_recategorize_flag", "cb_recategorize", recategorize_flag);
      // disable the checkbox if entries can't be recategorized
      if (view_only || is_entry_cannot_be_recategorized)
      {
         recategorize_ctrl.setDisabled(true);
      }   
      f.addCtrl(recategorize_ctrl);
      String recategorize_js = recategorize_ctrl.getJSHandle();

      // Same rule for reserving entries.
      CheckboxInputCtrl reserve_entry_ctrl = new CheckboxInputCtrl(ctx, "col_area_reserve_entries_flag", "cb_reserve_entries", reserve_entries_flag);
      // disable the checkbox if entries can't be reserved
      if (view_only || is_entry_cannot_be_reserved)
      {
         reserve_entry_ctrl.setDisabled(true);
      }   
      f.addCtrl(reserve_entry_ctrl);
      String reserve_entry_js = reserve_entry_ctrl.getJSHandle();

      
      // The date control gets an event handler built with the handle of the "none" radio button.
      date_date.addJSEventHandler(0,
      new WorkflowStepSetupClosure(this, none_choice_js ));
       /* Construct attr groups display string*/
      StringBuffer js3 = new StringBuffer("");
      // Browser-side attribute-group handling, parallel to the performer script, but it also
      // passes the sequence, the container type and the current step name to the popup.
      js3.append("<script language=\"JavaScript\">\n");
      js3.append("var win_appr = null;\n\n");
      js3.append("function add_attr_groups() {\n");
      js3.append(new StringBuffer().append("    var cur_length = ").append(wfl_step_attr_groups_js).append(".options.length;\n").toString());
      js3.append(new StringBuffer().append("    var cur_attr_groups = ").append(wfl_step_attr_groups_js).append(".options;\n").toString());
      js3.append(new StringBuffer().append("    var step_name = ").append(wfl_step_name_js).append(".value;\n").toString());
      // get the current ids and make them a string so that the popup window can have them
      js3.append("    var f = document.wfl_step_edit ;\n");
      js3.append("    var ids = '';\n");
      js3.append("    var sequence = 1;\n");
      // The workflow's container type is written into the script as a quoted literal.
      js3.append(new StringBuffer().append("    var container_type = '").append(container_type).append("';\n").toString());
      // Current ids are joined with "," for the popup's attr_group_ids parameter, unlike the "#"
      // used on submit.
      js3.append("    for (var i = 0; i < cur_attr_groups.length; i++) {\n");
      js3.append("    var cur_node = cur_attr_groups[i];\n");
      js3.append("    ids = ids + \",\" + cur_node.value;\n");
      js3.append("    }\n");
      // open the attribute group selection window
      js3.append(new StringBuffer()
            .append("    win_attr_groups = openTrigoPopupWin('")
            .append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SELECT_ATTR_GROUPS_FOR_WFL_STEP))
            .append("?&attr_group_ids=' + ids +  '&sequence=' + sequence + '&step_name=' + step_name);\n").toString());
      // The popup URL carries the current ids, a fixed sequence of 1, and the step name read from
      // the name input.
      js3.append("    }\n");
      js3.append("    \n");
      js3.append("function del_attr_groups() {\n");
      js3.append(new StringBuffer().append("    var cur_attr_groups = ").append(wfl_step_attr_groups_js).append(".options;\n").toString());
      js3.append("    for (var i = 0; i < cur_attr_groups.length; i++) {\n");
      js3.append("        var cur_node = cur_attr_groups[i];\n");
      js3.append("        if (cur_node.selected) {\n");
      js3.append(new StringBuffer().append("            ").append(wfl_step_attr_groups_js).append(".options[i] = null;\n").toString());
      js3.append("            i--;\n");
      js3.append("        }\n");
      js3.append("    }\n");
      js3.append("}\n");
      js3.append("    \n");
      
      
      // the popup window will call these two functions
      js3.append("function closeAttrGroupsWin()\n{\n    if (win_attr_groups != null && !win_attr_groups.closed)\n        win_attr_groups.close();\n}\n\n");
      // Called by the popup with "#"-joined ids and names. The list is cleared and refilled.
      js3.append("function postAttrGroupsRes(ids, names) {\n");
      js3.append("    var nodIdOptions = ids.split('#');\n");
      js3.append("    var nodNameOptions = names.split('#');\n");
      js3.append(new StringBuffer().append("    SelectInputCtrl_clearAllOptions(").append(wfl_step_attr_groups_js).append(");\n").toString());
      js3.append(new StringBuffer().append("    var cur_length = ").append(wfl_step_attr_groups_js).append(".options.length;\n").toString());
      js3.append("    for (var i = cur_length - 1; i >= 0; i--) {\n");
      js3.append(new StringBuffer().append("        ").append(wfl_step_attr_groups_js).append(".options[i] = null;\n").toString());
      js3.append("    }\n");
      js3.append("    var cnt = 0;\n");
      js3.append("    for (var i = 0; i < nodIdOptions.length; i++)\n");
      js3.append("    {\n");
      js3.append("    var id = nodIdOptions[i];\n");
      js3.append("    var name = nodNameOptions[i];\n");
      // Negative ids are skipped, and cnt counts only the options added, so the list has no empty
      // slots.
      js3.append("    if (id < 0) continue;\n");
      js3.append(new StringBuffer().append("    ").append(wfl_step_attr_groups_js).append(".options[cnt++] = new Option(name, id, false, false);\n").toString());
      js3.append("    }\n");
      js3.append("    closeAttrGroupsWin();\n");
      js3.append("    }\n");
      js3.append("\n");
      js3.append("</script>\n");
      
      
      // Printed only when editing. Two type-change handlers are registered next: one switches the
      // exit-value list using the registered per-type data; the other gets every capability array
      // and control handle so it can enable or disable controls for the newly picked type.
      if (!view_only)
      out.println(js3);
      
      // on change event handler for exit values drop down list type, this is for static options
      wfl_step_type_ctrl.addJSEventHandler(0,
             new WorkflowStepSetupClosure2(this, exit_val_ctrl_static_populate_js ));
       
      
      /* on change handler for the step type select box 
       * call JavaScript functions to check for types that can have ags and entries
       * and perms and so on...
       */
      wfl_step_type_ctrl.addJSEventHandler(0,
            new WorkflowStepSetupClosure3(this, haveExitValuesTypes,
                  new_wfl_step_exit_js,
                  noPerformersTypes,
                  wfl_step_performers_js,
                  noAddEntryTypes,
                  add_items_js,
                  noReCategorizeTypes,
                  recategorize_js,
                  noReserveEntriesTypes,
                  reserve_entry_js,
                  shouldReserveEntriesTypes,
                  noNodeTypes,
                  wfl_step_attr_groups_js,
                  deadlineTypes,
                  date_choice_js,
                  duration_choice_js,
                  none_choice_js,
                  date_js,
                  duration_js,
                  deadline_type_js));
      
      
      // A locale-specific help page, for example "/alretec/steps_en_US.html" for the locale en_US,
      // opened in a new 900 by 700 window.
      String viewLink = "/alretec/steps"+"_" + ctx.getLocaleContext ().getLocale ().toString () + ".html";
      // help button for the step types
      String viewStepTypesButtonHtml = UtilBean.getSubmitButtonJS(ctx,
               ctx.getImage(ResourceList.NEWLOOK_IMAGE_PRODUCT_HELP_ICON_SIMPLE,"HELP_STEP_TYPES_ICON"),
               ctx.getMessage(ResourceList.WORKFLOW_INFO_HELP_ON_STEP_TYPES).toString(),
               "onclick='window.open(\""
               + viewLink
               + "\", \"\", \"width=900, "
               + "height=700,resizable=yes,scrollbars=yes\"); "
               + "return false;'\n", false, null);
      String viewStepTypesButtonHtml2 = "&nbsp&nbsp" + viewStepTypesButtonHtml;
      
      
      
      row[0] = ctx.getMessage(ResourceList.GENERAL_INFO_TYPE).toString();
      // View mode prints the type's database name as text; edit mode shows the select. Both rows
      // carry the help button.
      if (view_only)
         row[1] = "<table><tr><td>" + wfl_step_type + "</td><td>" + viewStepTypesButtonHtml2 + "</td></tr></table>";
      else
         row[1] = "<table><tr><td>" + wfl_step_type_ctrl.toString() + "</td><td>" + viewStepTypesButtonHtml2 + "</td></tr></table>";
      table.addRow(row);
      
      // exit values ctrl
      row[0] = ctx.getMessage(ResourceList.WORKFLOW_INFO_EXIT_VALUES).toString();
      // In edit mode the row holds the list with its delete button and, below it, the new-value
      // input with its add button.
      if (view_only)
         row[1] = exit_val_list;
      else
         row[1] = "<table><tr><td>" + exit_val_ctrl.toString() + "&nbsp" + del_button_html + "</tr><tr><td><br>&nbsp" + new_wfl_step_exit_ctrl.toString() + "&nbsp" + add_button_html + "</td></tr></table>";
      table.addRow(row);
      
      // performers ctrl
      row[0] = ctx.getMessage(ResourceList.WORKFLOW_INFO_PERFORMERS).toString();
      // View mode prints the "<br>"-joined performer names.
      if (view_only)
         row[1] = performers_str;
      else
         row[1] = wfl_step_performers_ctrl.toString() + "&nbsp" + add_perf_button_html + "&nbsp" + del_perf_button_html;
      table.addRow(row);
      
      // attribute groups ctrl
      row[0] = ctx.getMessage(ResourceList.CATALOG_INFO_ATTRIBUTES_TXT).toString();
      if (view_only)
         row[1] = attr_groups_str;
      else
         row[1] = wfl_step_attr_groups_ctrl.toString() + "&nbsp;" + add_attr_button_html + "&nbsp;" + del_attr_button_html;
      table.addRow(row);
      
      // enable/disable the controls for deadline depending on whether deadline exists for the current step type
      boolean cur_step_type_can_have_deadline = ((Boolean) stepCanHaveDeadline.get(wfl_step_type)).booleanValue();
      // The type's entry in the deadline map is cast and unboxed just above, so a type missing
      // from that map throws and reaches the outer error handler. View mode, or a type without
      // deadlines, disables all six deadline controls.
      if (view_only || !cur_step_type_can_have_deadline)
      {
         deadline_choice_date.setDisabled(true);
         deadline_choice_dur.setDisabled(true);
         deadline_choice_none.setDisabled(true);
         date_date.setDisabled(true);
         duration_num.setDisabled(true);
         deadline_type_ctrl.setDisabled(true);
      }
      
      // wfl deadline type radio button, date and duration controls
      row[0] = ctx.getMessage(ResourceList.WORKFLOW_INFO_TIMEOUT).toString();
      // The none, duration and date choices each take a row of a small inner table.
      row[1] = "<table><tr><td>" + deadline_choice_none + " " + ctx.getMessage(ResourceList.WORKFLOW_INFO_NONE).toString() + "<td colspan=2></tr>";
      row[1] += "<tr><td>" + deadline_choice_dur + " " + ctx.getMessage(ResourceList.WORKFLOW_INFO_DURATION).toString() + "</td><td>" + duration_num + "&nbsp" + deadline_type_ctrl + "</td></tr>";
      row[1] += "<tr><td>" + deadline_choice_date + " " + ctx.getMessage(ResourceList.WORKFLOW_INFO_DATE).toString() + "</td><td>" + date_date + "</td></tr></table>";
      table.addRow(row);
      
      // import into node?
      row[0] = ctx.getMessage(ResourceList.WORKFLOW_INFO_ALLOW_IMPORT_INTO_STEP).toString();
      // Each checkbox renders with its own disabled state, set earlier.
      row[1] = add_items_ctrl.toString();
      table.addRow(row);
      
      // recategorize items?
      row[0] = ctx.getMessage(ResourceList.WORKFLOW_INFO_ALLOW_RECATEGORIZATION).toString();
      row[1] = recategorize_ctrl.toString();
      table.addRow(row);

      // reserve to edit items?
      row[0] = ctx.getMessage(ResourceList.WORKFLOW_INFO_RESERVE_TO_EDIT).toString();
      row[1] = reserve_entry_ctrl.toString();
      table.addRow(row);
      
      // notifications: step entered
      TextInputCtrl wfl_step_entry_ctrl = new TextInputCtrl(ctx, "wfl_step_entry", "", 80);
      // Entry and deadline notification controls are registered with the form, but the table rows
      // below write their textareas directly.
      f.addCtrl(wfl_step_entry_ctrl);
      wfl_step_entry_ctrl.setTextAreaAllowed(true);

      // notifications: deadline
      TextInputCtrl wfl_step_deadline_ctrl = new TextInputCtrl(ctx, "wfl_step_deadline", "", 80);
      f.addCtrl(wfl_step_deadline_ctrl);
      wfl_step_deadline_ctrl.setTextAreaAllowed(true);
      
      // notifications html code
      row[0] = ctx.getMessage(ResourceList.WORKFLOW_INFO_NOTIFICATIONS).toString();
      // The hover title asks for comma-separated addresses, matching the comma split done on the
      // request values earlier.
      String add_on_main_html = "<map title=\"" + ctx.getMessage(ResourceList.WORKFLOW_INFO_ENTER_COMMA_SEPARATED_EMAILS).toString() + "\">" + ctx.getMessage(ResourceList.WORKFLOW_INFO_TRIGGER_MESSAGE_TO_EMAILS_STEP_ENTERED).toString() + "</map>";
      String del_on_main_html = "<map title=\"" + ctx.getMessage(ResourceList.WORKFLOW_INFO_ENTER_COMMA_SEPARATED_EMAILS).toString() + "\">" + ctx.getMessage(ResourceList.WORKFLOW_INFO_TRIGGER_MESSAGE_TO_EMAILS_STEP_TIMEOUT).toString() + "</map>";
      if (view_only)
      {
         row[1] = "<table><tr><td>" + StringUtils.escapeForHTML(wfl_step_entry) + "</td></tr>";
         row[1] += "<tr><td>" + StringUtils.escapeForHTML(wfl_step_deadline) + "</td></tr></table>";
      }
      else
      {
         String disabled_wfl_step_deadline = "";
         // For types without deadlines, the deadline textarea is disabled and shows a localized
         // notice instead of addresses.
         if (is_deadline_cannot_be_added)
         {
            disabled_wfl_step_deadline = " disabled";
            wfl_step_deadline = ctx.getMessage(ResourceList.WORKFLOW_INFO_DISABLED_DEADLINE_NOTIFICATION_EMAILS).toString();
         }
         // The entry-notification textarea is never disabled.
         row[1] = "<table><tr><td>" + add_on_main_html + "<br>" + 
            "<textarea class=\"form\" name=wfl_step_entry rows=5 cols=85 maxlength=256"
            + "" + ">" + StringUtils.escapeForHTML(wfl_step_entry) + "</textarea>" + "</td></tr>";
         
            row[1] += "<tr><td><br>" + del_on_main_html + "<br>" + 
               "<textarea class=\"form\" name=wfl_step_deadline rows=5 cols=85 maxlength=256"
               + disabled_wfl_step_deadline + ">" + StringUtils.escapeForHTML(wfl_step_deadline) + "</textarea>" + "</td></tr></table>";
         
      }
      table.addRow(row);
      
      
      // Fills the registered form controls from the submitted request parameters.
      f.populateCtrls(garReq);
      
      // edit script for workflow
      String edit_script_button_html = UtilBean.getSubmitButtonJS(ctx,
               ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON,"EDIT_SCRIPT_BUTTON"),
               ctx.getMessage(ResourceList.WORKFLOW_INFO_EDIT_SCRIPT).toString(),
               "onclick='edit_script(); return false'", false, null);
      // view script for workflow
      String view_script_button_html = UtilBean.getSubmitButtonJS(ctx,
               ctx.getImage(ResourceList.COMMON_IMAGE_VIEW_BUTTON,"VIEW_SCRIPT_BUTTON"),
               ctx.getMessage(ResourceList.WORKFLOW_INFO_VIEW_SCRIPT).toString(),
               "onclick='view_script(); return false'", false, null);
      // The workflow's own name, not the request parameter, goes into the wfl_name hidden field.
      String wfl_name_js = ((INamed) wfl).getName();
      
      // if the step has a script, add the javascript for the script window and the script row
      if ( script_exists )
      {
         // The script row and its popup functions are written only when the step has a stored
         // script with content.
         StringBuffer js4 = new StringBuffer("");
         js4.append("<script language=\"JavaScript\">\n");
         js4.append("var win_script = null;\n\n");
         
         // view script (screen)
         js4.append("function view_script() {\n");
         // Both popups address the script by its name, "<workflow>/<step>" unless it was renamed
         // from the stored path, and pass script_type 22, the same number used to get the script
         // bean.
         js4.append(new StringBuffer()
               .append("    win_script = openTrigoPopupWin('")
               .append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_EDIT_SCRIPT))
               .append("?&doit=view&script_name=")
               .append ( wfl_step_name_tmp )
               .append("&script_type=").append(22).append("');\n").toString());
         js4.append("    }\n");
         js4.append("    \n");
         
         // edit script (screen)
         js4.append("function edit_script() {\n");
         js4.append(new StringBuffer()
               .append("    win_script = openTrigoPopupWin('")
               .append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_EDIT_SCRIPT))
               .append("?&doit=edit&script_name=")
               .append ( wfl_step_name_tmp )
               .append("&script_type=").append(22).append("');\n").toString());
         js4.append("    }\n");
         js4.append("    \n");
         
         // the popup window will call these two functions
         js4.append("function closeScriptWin()\n{\n    if (win_script != null && !win_script.closed)\n        win_script.close();\n}\n\n");
         // Called by the script popup; it only closes the popup window.
         js4.append("function postScriptRes(ids, names) {\n");
         js4.append("    closeScriptWin();\n");
         js4.append("    }\n");
         js4.append("\n");
         js4.append("</script>\n");
         
         // Printed in both modes, since view mode also uses the view button.
         out.println(js4);
         
         // Shows the script path in bold next to the view or edit button.
         String scriptName = "<b>" + scriptPath + "</b>";
         row[0] = ctx.getMessage(ResourceList.WORKFLOW_INFO_SCRIPT).toString();
         if (view_only)
            row[1] = "<table><tr><td>" + scriptName + "</td><td align=left> " + view_script_button_html + "</td></tr></table>";
         else
            row[1] = "<table><tr><td>" + scriptName + "</td><td align=left> " + edit_script_button_html + "</td></tr></table>";
      
         table.addRow(row);
      }
      
      // script control and buttons for validation
      StringBuffer js5 = new StringBuffer("\n<script language=\"JavaScript\">\n");
      // Each setup_ function returns "" when its part is valid or an error text; submit_wfl_step
      // and add_script join them and show any errors before submitting.
      js5.append("function setup_wfl_step_name(f) {\n");
      // The step name is checked against Workflow.EXCLUDE_CHARS_FOR_WORKFLOW_NAME_IN_JS, passed
      // for both character arguments.
      js5.append(new StringBuffer().append("    var s = '' + checkInvalidString(").append(wfl_step_name_js).append(", 'step name', '")
      .append(Workflow.EXCLUDE_CHARS_FOR_WORKFLOW_NAME_IN_JS).append("', '").append(Workflow.EXCLUDE_CHARS_FOR_WORKFLOW_NAME_IN_JS).append("');").toString());
      js5.append("    if (s != '') { return s; }\n");
      js5.append("    return '';\n");
      js5.append("}\n");
      
      js5.append("function setup_wfl_step_deadline(f) {\n");
      js5.append("    var s = '';\n");
      // A duration may contain only digits and ".", matching the Double.parseDouble done on the
      // server.
      js5.append ( new StringBuffer().append("    if (").append(duration_choice_js).append(".checked) {").toString() );
      js5.append ( new StringBuffer().append("        s += '' + checkRegularString(")
            .append(duration_js).append(", 'deadline', '").append("0123456789.")
            .append("', '").append("0123456789.").append("');").toString());
      js5.append("    }\n");
      
      js5.append ( new StringBuffer().append("    if (").append(date_choice_js).append(".checked) {").toString() );
      // If the date control has a validator, it is rendered as a function expression that is
      // evaluated and called when the date option is checked.
      IInputValidator v = date_date.getCtrlValidator();
      if (v != null)
         {
            js5.append("        s += eval(\"var fct = ");
            v.render(js5);
            js5.append("; fct(); \");\n");
         }
      js5.append("    }\n");
      
      js5.append("    return s;\n");
      js5.append("}\n");
      
      
      
      // Copies every exit value into the hidden fields with a "#" before each, for example
      // "#Approve#Reject" for both texts and values.
      js5.append("function setup_wfl_step_exit_values(f) {\n");
      js5.append(new StringBuffer().append("    var cur_exit_values = ").append(wfl_step_exit_vals_js).append(".options;\n").toString());
      js5.append("    var ids = '';\n");
      js5.append("    var names = '';\n");
      js5.append("    for (var i = 0; i < cur_exit_values.length; i++) {\n");
      js5.append("        var cur_exit_value = cur_exit_values[i];\n");
      js5.append("        names = names + \"#\" + cur_exit_value.text;\n");
      js5.append("        ids = ids + \"#\" + cur_exit_value.value;\n");
      js5.append("    }\n");
      js5.append("    f.cur_exit_vals_ids.value = ids;\n");
      js5.append("    f.cur_exit_vals_names.value = names;\n");
      js5.append("}\n");
      
      
      // get all types that should have performers (atleast one performer to be selected for a type that should have one)
      String[] atleast_one_performers = (String[]) havePerformersTypesList.toArray(new String[0]);
      js5.append("    \n");
      // Types that can have performers; for them, at least one performer must be listed before the
      // form is submitted.
      js5.append("    var atleast_one_perf_types = [");
      for ( int i=0; i < atleast_one_performers.length; i++ )
      {
         js5.append("'" + StringUtils.escapeForJS(atleast_one_performers[i]) + "'");
         if ( i < (atleast_one_performers.length-1) )
            js5.append(",\n        ");
      }
      js5.append("];\n\n");
      js5.append("function setup_wfl_step_performers(f) {\n");
      js5.append(new StringBuffer().append("    var cur_performers = ").append(wfl_step_performers_js).append(".options;\n").toString());
      js5.append(new StringBuffer().append("    var cur_type_val = ").append(wfl_step_type_js).append(".value;\n").toString());
      js5.append(new StringBuffer().append("    var cur_type_text = ").append(wfl_step_type_js).append(".options[").append(wfl_step_type_js).append(".selectedIndex].text;\n").toString());
      // Finds the current type in the list and, if found and the list is empty, returns an error
      // naming the type's display text.
      js5.append("    for (var i = 0; i < atleast_one_perf_types.length; i++) {\n");
      js5.append("        var cur_type_in_perf_list = atleast_one_perf_types[i];\n");
      // we found the type in the list, now perform the checks that are required for performers
      js5.append("        if (cur_type_in_perf_list == cur_type_val) {\n");
      js5.append("            if (cur_performers.length < 1) {// || cur_performers[0].value.indexOf('disabled add performers')) {\n");
      js5.append(new StringBuffer().append("                return \"").append(ctx.getMessage(ResourceList.WORKFLOW_INFO_ONE_PERFORMER_SHOULD_BE_SELECTED).toString()).append("\" + cur_type_text + '\\n';\n").toString());
      js5.append("            }\n");
      js5.append("        }\n");
      js5.append("    }\n");
      js5.append("    var ids = '';\n");
      js5.append("    var names = '';\n");
      // make sure "disabled" string is not returned as one of the performers
      js5.append(new StringBuffer().append("    var str = '").append(ctx.getMessage(ResourceList.WORKFLOW_JAVASCRIPT_DISABLED_ADD_PERFORMERS).toString()).append("';\n").toString());
      // When the only option is the disabled-notice placeholder, both hidden fields are sent
      // empty, so no performers are parsed on the server.
      js5.append(new StringBuffer().append("    if (cur_performers.length == 1 && str == ").append(wfl_step_performers_js).append(".options[0].value) {\n").toString());
      js5.append(new StringBuffer().append("        //").append(wfl_step_performers_js).append(".options[0] = null;\n").toString());
      js5.append("    }\n");
      js5.append("    else {\n");
      // Otherwise every option is sent with "*" before its text and its value, the format the
      // request parsing expects.
      js5.append("        for (var i = 0; i < cur_performers.length; i++) {\n");
      js5.append("            var cur_performer = cur_performers[i];\n");
      js5.append("            names = names + \"*\" + cur_performer.text;\n");
      js5.append("            ids = ids + \"*\" + cur_performer.value;\n");
      js5.append("        }\n");
      js5.append("    }\n");
      js5.append("    f.cur_performers_ids.value = ids;\n");
      js5.append("    f.cur_performers_names.value = names;\n");
      js5.append("    return '';\n");
      js5.append("}\n");
      js5.append("    \n");
      
      // get all types that should have nodes (atleast one node to be selected for a type that should have one)
      String[] atleast_one_nodes = (String[]) nodeTypesList.toArray(new String[0]);
      js5.append("    \n");
      // Types that must have at least one attribute group.
      js5.append("    var atleast_one_node_types = [");
      for ( int i=0; i < atleast_one_nodes.length; i++ )
      {
         js5.append("'" + StringUtils.escapeForJS(atleast_one_nodes[i]) + "'");
         if ( i < (atleast_one_nodes.length-1) )
            js5.append(",\n        ");
      }
      js5.append("];\n\n");
      js5.append("function setup_wfl_step_attr_groups(f) {\n");
      js5.append(new StringBuffer().append("    var cur_attr_groups = ").append(wfl_step_attr_groups_js).append(".options;\n").toString());
      js5.append(new StringBuffer().append("    var cur_type_val = ").append(wfl_step_type_js).append(".value;\n").toString());
      js5.append(new StringBuffer().append("    var cur_type_text = ").append(wfl_step_type_js).append(".options[").append(wfl_step_type_js).append(".selectedIndex].text;\n").toString());
      js5.append("    for (var i = 0; i < atleast_one_node_types.length; i++) {\n");
      js5.append("        var cur_type_in_node_list = atleast_one_node_types[i];\n");
      // we found the type in the list, now perform the checks that are required for nodes
      js5.append("        if (cur_type_in_node_list == cur_type_val) {\n");
      // Returns an error naming the type when such a type has no groups listed.
      js5.append("            if (cur_attr_groups.length < 1) {// || cur_attr_groups[0].value.indexOf('disabled add attr groups')) {\n");
      js5.append(new StringBuffer().append("                return \"").append(ctx.getMessage(ResourceList.WORKFLOW_INFO_SELECT_ONE_NODE_FOR_STEP_TYPE).toString()).append("\"").append(" +cur_type_text + '\\n';\n").toString());
      js5.append("            }\n");
      js5.append("        }\n");
      js5.append("    }\n");
      js5.append("    var ids = '';\n");
      js5.append("    var names = '';\n");
      // make sure "disabled" string is not returned as one of the attribute groups
      js5.append(new StringBuffer().append("    var str = \"").append(ctx.getMessage(ResourceList.WORKFLOW_JAVASCRIPT_DISABLED_ADD_ATTR_GROUPS).toString()).append("\";\n").toString());
      // The placeholder check mirrors the performer one, using the attribute-group notice.
      js5.append(new StringBuffer().append("    if (cur_attr_groups.length == 1 && str == ").append(wfl_step_attr_groups_js).append(".options[0].value) {\n").toString());
      js5.append(new StringBuffer().append("        //").append(wfl_step_attr_groups_js).append(".options[0] = null;\n").toString());
      js5.append("    }\n");
      js5.append("    else {\n");
      js5.append("        for (var i = 0; i < cur_attr_groups.length; i++) {\n");
      js5.append("            var cur_node = cur_attr_groups[i];\n");
      js5.append("            names = names + \"#\" + cur_node.text;\n");
      js5.append("            ids = ids + \"#\" + cur_node.value;\n");
      js5.append("        }\n");
      js5.append("    }\n");
      // Groups are joined with "#" on submit, matching the server's "#" tokenizers.
      js5.append("    f.cur_attr_groups_ids.value = ids;\n");
      js5.append("    f.cur_attr_groups_names.value = names;\n");
      js5.append("    return '';\n");
      js5.append("}\n");
      js5.append("    \n");
      
      js5.append("</script>\n");
   
      // The validation script is printed only when editing, since no save button is offered in
      // view mode.
      if (!view_only)
      out.println(js5);

      // Both buttons run the same validation and hidden-field filling. They differ only in the
      // doit value they set before submitting.
      out.write("\n<script language='JavaScript'>\n\nfunction submit_wfl_step()\n{\n    var formObj = document.wfl_step_edit;\n\n    var name_result = setup_wfl_step_name(formObj);\n    setup_wfl_step_exit_values(formObj);\n    var perf_result = setup_wfl_step_performers(formObj);\n    var node_result = setup_wfl_step_attr_groups(formObj);\n    var dead_result = setup_wfl_step_deadline(formObj);\n\n    var s = '';\n    s += name_result + perf_result + node_result + dead_result;\n    if (s != '')\n    {\n        showFormError(s);\n        return;\n    }\n    formObj.doit.value = 'save_wfl_step';\n\n    formObj.submit();\n}\n\nfunction add_script()\n{\n    var formObj = document.wfl_step_edit;\n\n    var name_result = setup_wfl_step_name(formObj);\n    setup_wfl_step_exit_values(formObj);\n    var perf_result = setup_wfl_step_performers(formObj);\n    var node_result = setup_wfl_step_attr_groups(formObj);\n    var dead_result = setup_wfl_step_deadline(formObj);\n\n    var s = '';\n    s += name_result + perf_result + node_result + dead_result;\n    if (s != '')\n    {\n        showFormError(s);\n        return;\n    }\n\n    formObj.doit.value = 'add_script';\n    formObj.submit();\n}\n\n</script>\n\n<form name=wfl_step_edit method=post action=\"");
      // The form posts back to this same page.
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_WORKFLOW_STEP_SETUP));
      // The doit field defaults to save_wfl_step; doit2 echoes the current action, escaped.
      out.write("\" onsubmit='return true'>\n<input type=hidden name=doit value='save_wfl_step'>\n<input type=hidden name=doit2 value='");
      out.print(StringUtils.escapeForHTML(doit));
      out.write("'>\n<input type=hidden name=wfl_name value='");
      out.print(StringUtils.escapeForHTML(wfl_name_js));
      out.write("'>\n<input type=hidden name=wfl_id value='");
      out.print(wfl_id);
      // Holds the step name the page was opened with, so the save request can find the step even
      // if the name input was changed.
      out.write("'>\n<input type=hidden name=old_step_name value='");
      out.print(StringUtils.escapeForHTML(wfl_step_name));
      out.write("'>\n<input type=hidden name=wfl_step_id value='");
      out.print(wfl_step_id);
      // The six hidden fields start empty; the setup_ functions fill them on submit.
      out.write("'>\n<input type=hidden name=cur_performers_ids value=''>\n<input type=hidden name=cur_performers_names value=''>\n<input type=hidden name=cur_exit_vals_ids value=''>\n<input type=hidden name=cur_exit_vals_names value=''>\n<input type=hidden name=cur_attr_groups_ids value=''>\n<input type=hidden name=cur_attr_groups_names value=''>\n<input type=hidden name=disabledType value='");
      // Carries the type to the next request, because the disabled type select is not submitted.
      out.print(StringUtils.escapeForHTML(cur_wfl_step_type));
      out.write("''>\n");
      out.print(Back.getIntoForm());
      out.write("\n");
      // Writes the table with all rows inside the form.
      out.println(table.displayTable());

      // View mode gets only the back button. Edit mode adds save, and add-script when no script
      // exists yet and both names are set.
      if (!view_only)
      {
         // submit button
         buttonList.addButton(UtilBean.getSubmitButtonJS(ctx,
                  ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON),
                  ctx.getMessage(ResourceList.WORKFLOW_INFO_SAVE_STEP_TO_WORKFLOW).toString(),
                  "onClick='submit_wfl_step();return false'",
                  true, null));
         // add script button
         if (!script_exists && !not_set)
            buttonList.addButton(UtilBean.getSubmitButtonJS(ctx,
                     ctx.getMap(ResourceList.WORKFLOW_MAP_ADD_SCRIPT),
                     ctx.getMessage(ResourceList.WORKFLOW_INFO_ADD_SCRIPT_TO_STEP).toString(),
                     "onClick='add_script();return false'",
                     true, null));
      }
      
      // The button list is rendered twice: through the look's scroller inside the form, and
      // directly after it.
      out.println(ctx.getGUIContext().getLook().getScroller(subMenu,buttonList));

      out.write("\n\n");
      out.write("</form>\n");
      out.print(buttonList);
      out.write("\n\n\n<script language='JavaScript'>\n");
      // The exit-value input is disabled once the form exists. The call is printed only when
      // editing, because the function is defined only in the edit-mode script.
      if (is_exit_vals_cannot_be_added)
      {
         js = new StringBuffer("");
         js.append("var exec = disableAddExitValCtrl();\n");
         
         if (!view_only)
         out.println(js);
      }
      
      out.write("\n</script>\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
        } /* end if ctx.isValid() */
        else
        {
            // Shown when the access check marked the context invalid.
            out.println (ctx.getGUIContext ().getLook().startParagraph (subMenu, "Warning", -1));
            out.println("You do not have privilege to access this page.<br>");
            out.println (ctx.getGUIContext ().getLook().endParagraph ());
            // Resets the session's flag so later requests are checked again from scratch.
            ctx.setValid (true);
    }

        /*======================================================================== */
        ctx.getPerfLog().end ("Page::Body::" + ctx.getPageURL (subMenu));

        // sPerformance collects the client time since initialTime and then the server time from
        // timer. The alert that would show it is commented out.
        out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
        try {
            timer.stop();
            out.println ("sPerformance += \"[Server (ms): "+timer.getDiff() + "]\";");
            // Records this page's server time; any error in this timing block is printed and
            // ignored.
            AustinPerformance.update (subMenu, timer.getDiff() );
    } catch (Throwable th)
    {
            th.printStackTrace ();
    }
        out.write("\n// alert(sPerformance);\n</script>\n\n");
    out.println (ctx.getGUIContext ().getLook().displayBottomRow(subMenu));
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
    catch (Throwable exc)
    {
        // redirect to the static error page unless the stack trace may be shown
        String msgStr = "<script language=\"JavaScript\">\ntop.document.location.href = \""
            + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n";
        // The default output is a script that sends the top window to the static error page.
        // Logging or building the trace may fail, and the finally still prints msgStr.
        try
        {
            // Exceptions other than AustinException are logged to the "jsp.footer" logger.
            if (!(exc instanceof AustinException))
            {
                Logger.getLogger("jsp.footer").error("Not an AustinException", exc);
            }
            // The stack trace replaces the redirect only when exception_visible is exactly "true"
            // and ctx.isAustin() is true.
            if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
            {
                CharArrayWriter caw = new CharArrayWriter(1000);
                PrintWriter pw = new PrintWriter(caw);
                exc.printStackTrace(pw);
                msgStr = UtilBean.showError(ctx, caw.toString());
                pw.close();
            }
        }
        catch (Throwable ignore)
        {
        }
        finally
        {
            out.println(msgStr);
        }
    }
    finally
    {
        // Runs however the page body ended. It commits the database work and performance log under
        // a transaction, or rolls back if that fails.
        try
        {
            // Cleans up first so the performance dump starts from a fresh database state.
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end ("Page::" + ctx.getPageURL (subMenu));
            // The performance log is dumped inside a transaction that is committed next.
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
        }
        catch (Throwable th)
        {
            // On failure the transaction is rolled back and the error printed and logged; the page
            // output is not changed.
            ctx.getDBContext().rollback();
            th.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", th);
        }
        finally
        {
            // Runs again whether the commit worked or not, so no database state is left for the
            // next request.
            ctx.getDBContext().cleanUp();
        }
        // Ends the registration made by FuzaoThread.registerJSP at the start of the body.
        FuzaoThread.unregisterThread();
    }

    // forward to another page if requested during the page processing
    if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
    {
        // A forward requested during processing is done after the database work is finished. Its
        // parameters are appended as a query string.
        StringBuffer params = new StringBuffer("");
        HashMap jspForwardParams = ctx.getGUIContext().getJSPForwardParams();
        if (null != jspForwardParams && jspForwardParams.size() > 0)
        {
            // The first parameter is preceded by "?" and the rest by "&". Example: {a=1, b=2}
            // becomes "?a=1&b=2"; HashMap order decides which comes first.
            int paramCount = 0;
            Iterator paramIt = jspForwardParams.entrySet().iterator();
            while (paramIt.hasNext())
            {
                Map.Entry entry = (Map.Entry) paramIt.next();
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                if (paramCount == 0)
                    params.append("?" + key + "=" + value + "");
                else
                    params.append("&" + key + "=" + value + "");
                paramCount++;
            }
        }
        // The query string is encoded to UTF-8 bytes, and those bytes are read back as ISO-8859-1
        // characters.
        String forwardURL = ctx.getGUIContext().getJSPForwardURL()
            + new String(params.toString().getBytes("UTF-8"), "ISO8859-1");
        // Clears the forward URL so it does not fire again on the next request of this session.
        ctx.getGUIContext().setJSPForwardURL(null);
        out.clear();
        // out.clear first drops the page already buffered, so only the target page is sent, as
        // long as the buffer has not been flushed.
        pageContext.forward(forwardURL);
        return;
    }

        out.write("\n");
        out.write("\n");
        out.write("\n");

          }
          catch( Throwable e )
          {
             // Discards any buffered output, then lets the page context handle the exception.
             if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();

             if (pageContext != null)
                pageContext.handlePageException( e );
          }
          finally
          {
             // Releases any tag handlers still on the stack and returns the page context to the
             // factory.
             while( !jspTags.empty())
                ((Tag) jspTags.pop()).release();

             if( _jspxFactory != null )
                _jspxFactory.releasePageContext(pageContext);
          }
    }
  }
