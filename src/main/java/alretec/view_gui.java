/*
 * Renders a read-only page showing a workflow's graph, picked by workflow id or name, or through a
 * collaboration area whose workflow is then used. The service method takes or creates a
 * session-scoped context bean and sends users who are not logged in to the login page. It then
 * checks view access, looks up the workflow and writes its GUI string into the HTML, along with
 * script that defines and places the steps. A failure while rendering is replaced by a script that
 * redirects to a static error page. Afterwards the DB context is cleaned up, the performance log
 * is dumped in its own transaction, and the thread registration is released. A forward URL left on
 * the GUI context is followed at the end, with its stored parameters added as a query string.
 */
package alretec;

import com.ibm.ccd.workflow.common.WorkflowGuiUtils;
import com.ibm.ccd.workflow.interfaces.ICollaborationArea;
import com.ibm.ccd.workflow.interfaces.IWorkflow;

import common.appsvr.current.context.FuzaoRequest;
import common.error.AustinException;
import common.jspTools.UtilBean;
import common.logger.Logger;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.selectBeans.BackLink;
import common.util.Configuration;
import common.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;

public class view_gui extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase
{
  /**
   * Identifies this page to the context for its page URL, page id, access check and current
   * submenu, and for the checks that exempt particular pages.
   */
  static int subMenu =  common.locale.ResourceList.PAGE_OBJ_WORKFLOW_VIEW_GUI ; 
  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws org.apache.jasper.runtime.JspException
  {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException
 {
	JspFactory _jspxFactory = null;
	javax.servlet.jsp.PageContext pageContext = null;
	HttpSession session = null;
	Object page = null;
    Object config = null;
    javax.servlet.jsp.JspWriter out = null;
    Object clientObject = null;
    view_gui thiz = this;
    java.util.Stack tagStack = new java.util.Stack();

    try {
      // Runs the init hook before the first request; the flag is checked again inside the lock so
      // that two concurrent first requests do not both run it.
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
      // Opens a session-enabled page context with an 8192-byte auto-flushing buffer; the later
      // out.clear() calls before each forward depend on that buffer not having been flushed yet.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      config = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n\n");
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
      //  No Cache
      response.setHeader("Pragma","no-cache");
      response.setHeader("Expires","-1");
      response.setHeader("Cache-Control","no-cache");
      out.write("\n\n");
      out.write("\n\n");
      //  Set charset encoding
      response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);

      out.write("\n");
      common.context.AustinContext ctxAt0 = null;
      boolean  createdAt0 = false;  
      // Locking on the session keeps two concurrent requests in one session from each creating and
      // storing their own context bean.
      synchronized (session) {
        ctxAt0 = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctxAt0 == null){
          createdAt0 = true;
          try {
            ctxAt0 = (common.context.AustinContext) java.beans.Beans.instantiate(
              thiz.getClass().getClassLoader(), "common.context.AustinContext"); 
          } catch (ClassNotFoundException exc) {
            throw new InstantiationException(exc.getMessage());
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctxAt0, PageContext.SESSION_SCOPE);
        }
      }
    out.write("\n");
    // wrap the request
    FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
    // A non-null value marks the request as a login submission, which first fills the context from
    // the request.
    String sTrigoLogin = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);
    if (null != sTrigoLogin) {
        // the request is a login request, so initialize the Context from this
        ctxAt0.initializeContextFromRequest(fuzaoRequest);
    }
    
    //  check if the user is logged in
    if (!((ISecurityAuthenticationHandler) ctxAt0.getSecurityContext()).isValid()) {

        String sPleaseEnterLogin = null;
        // A return URL is kept only for the secure-invoker page or a login request; otherwise null
        // is stored, so no earlier forward URL survives the redirect to login.
        if (
            subMenu == common.locale.ResourceList.PAGE_OBJ_SECURE_INVOKER || null != sTrigoLogin) {
          // in the following line, don't put in truncated link- user needs to be forwarded to exact location he wants to go to
          sPleaseEnterLogin = ((HttpServletRequest) fuzaoRequest).getRequestURI()+ "?" + ((HttpServletRequest) fuzaoRequest).getQueryString();
        }
                          
        ctxAt0.getGUIContext().setJSPForwardURL(sPleaseEnterLogin);

    out.write("\n");
    // Discards the buffered markup so the forward to the login page can take place.
    out.clear();
    pageContext.forward(common.menu.Tools.getURL(ctxAt0, common.locale.ResourceList.PAGE_OBJ_ENTER_LOGIN) +  "");
    return;
    } else {
    // Everything from here to the end of the page body is covered by the error-page catch and the
    // cleanup finally below.
    try {
        //  setup the reference to the thread
        common.util.FuzaoThread.registerJSP(ctxAt0.getPageURL(subMenu));
        // begin performance log
        ctxAt0.getPerfLog().reset();
        ctxAt0.getPerfLog().begin("Page::" + ctxAt0.getPageURL(subMenu));
        // boolean to know if we should proceed with the page evaluation
        boolean bGo = true;
        
        // Access is checked against the object action built from the page id plus "__view"; the
        // no-privilege and sign-out pages skip the check, and the pages listed inside still
        // proceed when it fails.
        if (  subMenu != common.locale.ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
            subMenu != common.locale.ResourceList.PAGE_OBJ_SIGN_OUT &&
            !((ISecurityAccessHandler) ctxAt0.getSecurityContext()).hasAccess(common.security.ObjectActionInfo.getObjectActionId(ctxAt0.getPageId(subMenu) + "__view")) )           {         
          if ( subMenu != common.locale.ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
               subMenu != common.locale.ResourceList.PAGE_OBJ_RENDERER &&
               subMenu != common.locale.ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
               subMenu != common.locale.ResourceList.PAGE_OBJ_SIGN_OUT) {
            bGo = false;
          }
        }
        //If user does not have access, or if page is austin only and user is not austin, invalidate the context (help pages excepted)
        if( ((!bGo || (ctxAt0.getPageAustinOnlyFlag(subMenu) && !ctxAt0.isAustin() )) && 
          ctxAt0.getPageId(subMenu).indexOf("HELP_") != 0))
        {
          // Reached when access was refused, or when the page is flagged Austin-only and the user
          // is not Austin, unless the page id starts with HELP_; marking the context invalid makes
          // the login page ask for a fresh login.
          ctxAt0.setValid(false);
          out.clear();
          pageContext.forward(common.menu.Tools.getURL(ctxAt0, common.locale.ResourceList.PAGE_OBJ_ENTER_LOGIN) +  "");
          return;
        }


        // set the current page
        ctxAt0.getGUIContext().setCurrentSubMenu(subMenu);
        ctxAt0.getCompanyId();

    out.write("\n\n");
    out.write("\n");
    out.write("\n\n");
    out.write("\n\n");
    // initialize business beans

        new BackLink(fuzaoRequest);
        // Missing numeric parameters become -1 and missing strings become the empty string, which
        // the lookups below treat as "not given".
        String sDoit = StringUtils.checkString(fuzaoRequest.getParameter("doit"), "");
        int iWflId = StringUtils.checkInt(fuzaoRequest.getParameter("wfl_id"), -1);
        String sWflName = StringUtils.checkString(fuzaoRequest.getParameter("wfl_name"), "");
        int iCaId = StringUtils.checkInt(fuzaoRequest.getParameter("ca_id"), -1);
        String sCaName = StringUtils.checkString(fuzaoRequest.getParameter("ca_name"), "");
        boolean bIsCA = false;
        IWorkflow iw = null;
        ICollaborationArea ica = null;
        // when viewing a collaboration area, show the graph of its workflow
        if ("view_ca".equals(sDoit)) {
            // An area id takes precedence over an area name; a lookup by name copies the found id
            // back into iCaId, so the script variable ca_id gets a real id instead of -1.
            if (-1 != iCaId) {
                ica = ctxAt0.getWorkflowMgr().getCollaborationAreaById(iCaId);
            } else if (!sCaName.equals("")) {
                ica = ctxAt0.getWorkflowMgr().getCollaborationAreaByName(sCaName);
                if (null != ica) {
                    iCaId = ica.getId();
                }
            }
            // A found area's workflow id replaces any wfl_id in the request, and bIsCA selects the
            // area overload when the step script is built; if no area is found, wfl_id or wfl_name
            // is used as for a plain workflow view.
            if (null != ica) {
                iWflId = ica.getWorkflow().getId();
                bIsCA = true;
            }
        }
        String graph = null;
        // As with areas, a workflow id takes precedence over a workflow name.
        if (iWflId != -1) {
            iw = ctxAt0.getWorkflowMgr().getWorkflowById(iWflId);
        } else if (!sWflName.equals("")) {
            iw = ctxAt0.getWorkflowMgr().getWorkflowByName(sWflName);
        }
        if (null != iw) {
            graph = iw.getGUIString();
        }
        // The graph counts as present only when checkString returns non-null for it; otherwise the
        // localized no-graph message is shown in its place.
        boolean bGraphExists = null != StringUtils.checkString(graph, null);
        if (!bGraphExists) {
            graph = ctxAt0.getMessage(common.locale.ResourceList.WORKFLOW_INFO_NO_GRAPH).toString();
        }


    out.write("\n\n<link rel=stylesheet href=\"/css/wfl_edit.css\" type=\"text/css\">\n<link rel=stylesheet href=\"/css/wfl_step.css\" type=\"text/css\">\n\n<script>\nvar ca_id = ");
    // Holds -1 unless a collaboration area was given by id or was found by name.
    out.print(iCaId);
    out.write(";\n</script>\n\n<!-- i18n_begin by rdoe, 2004-07-17 -->\n\n<script src=\"/js/includefiles/js/wfl_step_js_include.jsp\"></script>\n<script src=\"/js/includefiles/js/wfl_gui_js_include.jsp\"></script>\n<!-- i18n_end -->\n\n<script src=\"/js/wfl_step.js\"></script>\n<script src=\"/js/wfl_gui.js\"></script>\n\n<table width=100% height=100% border=0 cellspacing=0 cellpadding=0>\n  <tr>\n    <td style='padding-left:5; padding-top:5' valign=top>\n      <table border=0 width=100%>\n        <tr>\n          <td width=100%>\n            <div class=\"main_table_for_view\" style=\"width:expression(document.body.clientWidth-30);\">\n");
    // The workflow's GUI string, or the no-graph message, is written as is into the view div.
    out.print(graph);
    out.write("\n            </div>\n          </td>\n        </tr>\n      </table>\n      <table border=0 width='100%'>\n        <tr>\n          <td>\n            <table style=\"border-style: solid; border-width:1; border-color:000000\" cellspacing=0 cellpadding=2>\n              <tr height=100% id=available_steps_row>\n              </tr>\n            </table>\n          </td>\n        </tr>\n      </table>\n    </td>\n  </tr>\n</table>\n\n<script>\n");
 // Without a graph, the script block stays empty and only the message is shown.
 if (bGraphExists) {

    
    // ica is non-null here because bIsCA is set only after an area was found; in the other branch
    // iw is non-null because a graph exists only when iw was found.
    if(bIsCA) {
      out.println(WorkflowGuiUtils.getInitStepsFunction(ctxAt0, ica));
    } else {
      out.println(WorkflowGuiUtils.getInitStepsFunction(ctxAt0, iw));
    }

    out.write("\n\n    define_steps();\n    validate_steps_in_table();\n    place_steps_in_toolbar(false);\n");
 }

    out.write("\n</script>\n\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n\n");
    out.write("\n");
  
        } catch (Throwable exc) {
          // Default error output is a script that sends the top window to the static error page.
          String sError = "<script language=\"JavaScript\">\n"
                          +  "top.document.location.href = \"" + common.menu.Tools.getURL(ctxAt0, common.locale.ResourceList.PAGE_OBJ_STATIC_ERROR) +  "\"\n"
                          +  "</script>\n";
          try {
            // AustinException failures are not logged here; any other throwable is logged with its
            // stack trace.
            if ( !(exc instanceof AustinException) ) {
              Logger.getLogger("jsp.footer").error("Not an AustinException", exc);
            }
            java.io.PrintWriter printWriter;
            // The stack trace replaces the redirect script only when the exception_visible setting
            // is "true" and the user is Austin.
            if ("true".equals(Configuration.getValue("exception_visible", "")) && ctxAt0.isAustin()) {
              java.io.CharArrayWriter charWriter = new java.io.CharArrayWriter(1000);
              printWriter = new java.io.PrintWriter(charWriter);
              exc.printStackTrace(printWriter);

              sError = UtilBean.showError(ctxAt0, charWriter.toString());
              printWriter.close();
            }
          } catch (Throwable e2) {
          } finally {
            // Printed even if building the detailed message threw, so the client always gets some
            // error output.
            out.println(sError);
          }
        } finally {
          // Runs after the page body, after an error, and after the access-denied return above.
          // The login redirect earlier returns before this try and so skips it.
          try {
            //--- Close Connection
            ctxAt0.getDBContext().cleanUp();
            // dump the performance log
            ctxAt0.getPerfLog().end("Page::" + ctxAt0.getPageURL(subMenu));
            // After the page's connection is cleaned up, the performance log is written in a
            // transaction of its own and committed; a failure rolls that transaction back, and
            // cleanUp runs again in either case.
            ctxAt0.getDBContext().useTransaction();
            ctxAt0.getPerfLog().dump();
            ctxAt0.getDBContext().commit();
          } catch (Throwable e2) {
            ctxAt0.getDBContext().rollback();
            e2.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", e2);
          } finally {
            ctxAt0.getDBContext().cleanUp();
          }

          //  release the reference to the thread
          common.util.FuzaoThread.unregisterThread();
        }
        
        
    // check to see if we need to forward
    if (null != ctxAt0 &&
        null != ctxAt0.getGUIContext() &&
        ctxAt0.getGUIContext().isJSPForwardSet()) {

        // Runs outside the page's try, so a forward URL set on the GUI context while the page ran
        // still takes effect after cleanup.
        StringBuffer params = new StringBuffer("");
        HashMap params1 = ctxAt0.getGUIContext().getJSPForwardParams();
        // The first entry starts the query with "?" and later ones use "&"; for example, entries
        // a=1 and b=2 give ?a=1&b=2, in the map's iteration order rather than insertion order.
        if (null != params1 && params1.size() > 0) {
            Iterator itr = params1.entrySet().iterator();
            int count = 0;
            while(itr.hasNext()) {
                Map.Entry entry = (Map.Entry) itr.next();
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                if (count == 0) {
                    params.append("?" + key + "=" + value + "");
                } else {
                    params.append("&" + key + "=" + value + "");
                }
                count++;
            }
        }
        // get the forward URL and append the parameters, re-reading their UTF-8 bytes as ISO-8859-1
        String sURL = new StringBuffer().append(ctxAt0.getGUIContext().getJSPForwardURL()).append(new String(params.toString().getBytes("UTF-8"),"ISO8859-1")).toString();
        // reset the forward
        ctxAt0.getGUIContext().setJSPForwardURL((String)null);

    // The forward URL was reset just above, so the next request in this session does not repeat
    // this forward.
    out.clear();
    pageContext.forward(sURL +  "");
    return;
    }
    }

    out.write("\n");
    out.write("\n");
    out.write("\n");
  } catch (Throwable e) {
    // Drops any buffered output before handing the throwable to the page context's exception
    // handling.
    if (out != null && out.getBufferSize() != 0)
      out.clearBuffer();
    if (pageContext != null) pageContext.handlePageException(e);
  } finally {
    while(!tagStack.empty()) ((javax.servlet.jsp.tagext.Tag)tagStack.pop()).release();
    // Whatever happened, any tag handlers still on the stack are released and the page context is
    // returned to the factory.
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
 }
}
