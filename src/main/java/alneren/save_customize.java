/*
 * Handles a request that saves changes to a user's customized page. It gets or creates a
 * session-scoped AustinContext, sends unauthenticated users to login and users without view access
 * to the no-privilege page, then passes the request parameters to SaveCustomize.makePageChanges.
 * The GUI context on ctx is the shared state: the body stores a forward URL with page_id,
 * page_name and errorMsg, and the tail reads it, clears it and forwards. Database cleanup, the
 * performance log and commit run in a finally block before that forward, so they finish even when
 * the page body fails.
 */
package alneren;

import com.ibm.ccd.customization.common.SaveCustomize;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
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
 * Servlet page class; all request work happens in _jspService, and the class keeps only static
 * page settings.
 */
public class save_customize extends HttpJspBase {

  // CVS Header/State information
  static int subMenu = ResourceList.PAGE_OBJ_SAVE_CUSTOMIZE;
  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/customization/jsp/save_customize.jsp#1 $";
  static final String cvsTagName = "$Name:  $";



    /**
     * Set to true after _jspx_init has run once; _jspService checks it before and inside a lock on
     * this instance.
     */
    private static boolean _jspx_inited = false;

  /**
   * One-time initialization hook, called before the first request is served; it does nothing here.
   */
  public final void _jspx_init() throws JspException {
    }

  /**
   * Any Throwable that escapes the inner handlers, checked or not, is rethrown unchanged through
   * rethrow, so this method declares only IOException and ServletException.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
	throws IOException, ServletException {
  try {
    JspFactory        _jspxFactory = null;
    PageContext      pageContext = null;
    HttpSession   session = null;
    JspWriter         out         = null;
    Object      page = this;
    // The outer finally pops and releases any tags left on this stack.
    Stack _jspx_tagStack = new Stack();
    AustinContext ctx;

    try {
    try {
      if (_jspx_inited == false) {
          synchronized (this) {
            if (_jspx_inited == false) {
                _jspx_init();
                _jspx_inited = true;
            }
          }
      }
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Buffered output of 8192 bytes with autoflush, and a session is required. Output stays in
      // the buffer, which lets each later out.clear() discard it before a forward.
      pageContext = _jspxFactory.getPageContext(this, request, response,
                  "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

      out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n\n");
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

// Tells browsers and proxies not to cache the result of this request.
response.setHeader("Pragma","no-cache");
response.setHeader("Expires","-1");
response.setHeader("Cache-Control","no-cache");

      out.write("\n\n");
      out.write("\n\n");
      // Replaces the content type set above; this works because nothing has been flushed to the
      // client yet.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");
 // The lock on the session keeps two concurrent requests in one session from each creating and
 // storing their own context bean.
 synchronized(session) { ctx=(AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE); if(ctx==null){ try{ ctx=(AustinContext)Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext"); } catch(ClassNotFoundException exc){ throw new InstantiationException(exc.getMessage()); } catch(Exception exc){ throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc); } pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE); } } 
      out.write("\n");
  
	FuzaoRequest ibmReq = new FuzaoRequest(request);
    // A trigo_login parameter marks a login submission, and the context is then rebuilt from this
    // request before the validity check.
    String loginFromPage = StringUtils.checkString(ibmReq.getParameter("trigo_login"), null);
    if (null != loginFromPage) {
        ctx.initializeContextFromRequest(ibmReq);
    }
    // For an invalid login, the original URI and query are kept as the post-login target only for
    // the secure invoker page or a login submission. Otherwise null is stored, which clears any
    // earlier target.
    if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
        String jspForward = null;
        if ((subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER) || (null != loginFromPage))
{
	jspForward = (((HttpServletRequest)ibmReq).getRequestURI() +
		"?" + ((HttpServletRequest)ibmReq).getQueryString());
}
        ctx.getGUIContext().setJSPForwardURL(jspForward);
        out.write("\n");
  // The buffer is cleared before forwarding because a forward fails once output has been
  // committed.
  out.clear(); pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+""); return;
      } else {
        try {
          FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
          ctx.getPerfLog().reset();
          ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
          // Access is denied only when the "<pageId>__view" action (for example "ABC__view") is
          // not granted and subMenu is none of the listed exempt pages.
          boolean accessDenied = ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
                                   (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
                                   !((ISecurityAccessHandler)(ctx.getSecurityContext())).hasAccess
                                       (ObjectActionInfo.getObjectActionId
                                           (ctx.getPageId(subMenu)+"__view")) &&
                                    (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
                                    (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
                                    (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
                                    (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT));
          // Pages flagged Austin-only are refused when the context reports isAustin() as false.
          boolean austinOnly=ctx.getPageAustinOnlyFlag(subMenu)&&
                                   !ctx.isAustin();
          // Pages whose id starts with "HELP_" are never marked invalid here. Otherwise a failed
          // view-access check or a failed Austin-only check clears ctx validity, and the request is
          // sent to the no-privilege page without running the page body.
          if (((accessDenied) || (austinOnly)) &&
              (ctx.getPageId(subMenu).indexOf("HELP_")!=0)) {
              ctx.setValid(false);
              out.clear(); pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_NO_PRIVILEGE)+""); return;
          }
          ctx.getGUIContext().setCurrentSubMenu(subMenu);
          ctx.getCompanyId();
          out.write("\n\n");
          out.write("\n");
          out.write("\n\n\n");


		// page_id falls back to 0. remove, move and add fall back to "-1" and delete_page to "0",
		// and all of these are passed to makePageChanges unparsed.
		int pageId = StringUtils.checkInt(ibmReq.getParameter("page_id"),0);
		String pageName = StringUtils.checkString(ibmReq.getParameter("page_name"), ctx.getMessage(ResourceList.GENERAL_INFO_MY_PAGE).toString());
		String removeSlots = StringUtils.checkString(ibmReq.getParameter("remove"),"-1");
		String moveParams = StringUtils.checkString(ibmReq.getParameter("move"),"-1");
		String addSlots = StringUtils.checkString(ibmReq.getParameter("add"),"-1");
		String deletePage = StringUtils.checkString(ibmReq.getParameter("delete_page"),"0");


          out.write("\n\n");
	String error = new String("");
	try {
		// The returned id replaces the incoming one, so success sends the user to the home page
		// showing the id SaveCustomize chose.
		pageId = SaveCustomize.makePageChanges(ctx,((IUserData)(ctx.getSecurityContext())).getUserId(), ctx.getCompanyId(), pageId,pageName,removeSlots,moveParams,addSlots,deletePage);
		ctx.getGUIContext().setJSPForwardURL(Tools.getURL(ctx,ResourceList.PAGE_OBJ_MY_HOME)+"");
		ctx.getGUIContext().setJSPForwardParam("page_id",pageId+"");
		ctx.getGUIContext().setJSPForwardParam("page_name",pageName+"");
		ctx.getGUIContext().setJSPForwardParam("errorMsg",URLEncoder.encode(error));
	}
	catch (SaveCustomize.StayOnCustomizeThisPage e) {
		String errorMsg = e+"";
		ctx.getGUIContext().setJSPForwardURL(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CUSTOMIZE)+"");
		ctx.getGUIContext().setJSPForwardParam("page_id",pageId+"");
		ctx.getGUIContext().setJSPForwardParam("page_name",pageName+"");
		ctx.getGUIContext().setJSPForwardParam("errorMsg",URLEncoder.encode(errorMsg));
	}
	catch(Exception e) {
		String errorMsg = e+"";
		ctx.getGUIContext().setJSPForwardURL(Tools.getURL(ctx, ResourceList.PAGE_OBJ_MY_HOME)+"");
		ctx.getGUIContext().setJSPForwardParam("page_id",pageId+"");
		ctx.getGUIContext().setJSPForwardParam("page_name",pageName+"");
		ctx.getGUIContext().setJSPForwardParam("errorMsg",URLEncoder.encode(errorMsg));
	}


          out.write("\n\n\n");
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
        } catch (Throwable e) { 
          // By default the error output is a script that sends the whole window to the static
          // error page.
          String errorPage = "<script language=\"JavaScript\">\ntop.document.location.href = \"" +
                Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                "</script>\n";
          try {
              // AustinException is not logged here; every other Throwable is logged as unexpected.
              if (e instanceof AustinException) {
              ;
              } else {
                  Logger.getLogger("jsp.footer").error("Not an AustinException", e);
              }
              // The stack trace is shown in place of the redirect only when exception_visible is
              // "true" and the context is Austin.
              if ("true".equals(Configuration.getValue("exception_visible",""))) {
                  if( ctx.isAustin() ){
                        CharArrayWriter cw = new CharArrayWriter(1000);
                        PrintWriter p = new PrintWriter(cw);
                        e.printStackTrace(p);
                        errorPage = UtilBean.showError(ctx, cw.toString());
                        p.close();
                    }
              }
          } catch (Throwable e2) {
          } finally {
            out.println(errorPage);
          }
        } finally {
          // The page's DB work is cleaned up first. The perf timer is then ended, and the log is
          // dumped inside a new transaction that is committed. If any step throws, that
          // transaction is rolled back, and cleanUp runs again either way.
          try {
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
          } catch (Throwable e) {
            ctx.getDBContext().rollback();
            e.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", e);
          } finally {
            ctx.getDBContext().cleanUp();
          }
          FuzaoThread.unregisterThread();
        }

        //
        // send to next page if requested
        //
        if ((null != ctx) && (null != ctx.getGUIContext()) &&
            (ctx.getGUIContext().isJSPForwardSet())) {
            // The query string is built from the forward params in HashMap iteration order. The
            // first pair gets "?" and later pairs get "&", so {page_id=5, page_name=X} may become
            // "?page_id=5&page_name=X" or the reverse.
            StringBuffer paramsBuffer = new StringBuffer("");
            HashMap params = ctx.getGUIContext().getJSPForwardParams();
            if ((null != params) && (params.size() > 0)) {
                int counter = 0;
                for (Iterator itr = params.entrySet().iterator(); itr.hasNext(); ) {
                    Map.Entry entry = (Map.Entry)itr.next();
                    String key = (String)entry.getKey();
                    String value = (String)entry.getValue();
                    if (counter == 0) {
                      paramsBuffer.append("?"+key+"="+value+"");
                    } else {
                      paramsBuffer.append("&"+key+"="+value+"");
                    }
                    counter++;
                }
            }
            // The query's UTF-8 bytes are read back as ISO-8859-1, so each non-ASCII character
            // becomes one char per byte; for example, "é" becomes two chars.
            String url = ctx.getGUIContext().getJSPForwardURL() + new String(paramsBuffer.toString().getBytes("UTF-8"), "ISO8859-1");
            // The stored URL is cleared so that a later request on the same session context does
            // not forward again.
            ctx.getGUIContext().setJSPForwardURL(null);
            out.clear(); pageContext.forward(url); return;
        }
	  out.write("\n");
	  out.write("\n");
	  out.write("\n");
      }
    } catch (Throwable t) {
      // Partly written output is dropped before the container's page exception handling runs.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    }
    } finally {
        while (!_jspx_tagStack.empty()) {
            ((Tag)_jspx_tagStack.pop()).release();
        }
        // The page context is returned to the factory only if one was obtained.
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  } catch (Throwable t) { throw rethrow(t); }
  }

    /**
     * The unchecked cast lets a checked Throwable be thrown without being declared; the call site
     * infers T as RuntimeException, and the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow (Throwable t) throws T {
		throw (T)t;
	}
  
  }
