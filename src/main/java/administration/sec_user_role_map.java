/*
 * Serves the user-to-role mapping administration page: it makes sure the session holds a context
 * object, sends users who are not logged in to the login page, checks view access, runs the user
 * view and users table actions, and picks a follow-up page from the "doit" and "doit2" request
 * values. Control runs from context lookup, through authentication and the access check, into the
 * actions, and then through a finally block that cleans up and commits database work before any
 * forward happens. The forward target and its parameters are passed through the context's GUI
 * context, which is later read back to build the forward URL. The instance fields are shared by
 * every request this servlet instance serves, so request code copies them into locals while
 * holding a lock.
 */
package administration;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.security.gui.UserView;
import common.security.gui.UsersTable;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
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

public class sec_user_role_map extends HttpJspBase {


  public sec_user_role_map( ) {
     
  }
  
  /**
   * Page object id for this screen; it drives the access check, the page URL used for thread
   * registration and the perf log label, and the login-forward decision.
   */
  static int subMenu =  ResourceList.PAGE_OBJ_ADM_SEC_USER_ROLE_MAP;
	
  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/administration/sec_user_role_map.jsp#1 $";
  static final String cvsTagName = "$Name$";
  
  // Fuzao Variables
  BackLink bl = null;
  ButtonList buttonList = null;
  
  /**
   * Action keys read per request; each is "-1" when neither a parameter nor a request attribute
   * supplies it.
   */
  String doit = null;
  String doit2 = null;
  
  HttpServletRequest request = null;
  AustinContext ctx = null;
  
  /**
   * A request parameter wins over a request attribute of the same name, and the attribute is read
   * only when the parameter gave "-1". For example, with no "doit" parameter but an attribute
   * "display_users", doit becomes "display_users". This method writes shared instance fields, so
   * the caller must hold the lock on this.
   */
  private void getInitialParameters(AustinContext ctx, HttpServletRequest request) throws Exception {   
    this.ctx = ctx;
    this.request = request;
 	doit = StringUtils.checkString(request.getParameter("doit"),"-1");
 	doit2 = StringUtils.checkString(request.getParameter("doit2"),"-1");
 	if (doit.equals("-1")) {
 	  doit = StringUtils.checkString((String)request.getAttribute("doit"),"-1");
 	}
 	if (doit2.equals("-1")) {
 	  doit2 = StringUtils.checkString((String)request.getAttribute("doit2"),"-1");
 	}
  }
  
  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws JspException {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    javax.servlet.ServletContext application = null;
    javax.servlet.ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    Stack _jspxTagObjects = new Stack();


    try {
      // Double-checked test of the static flag so that _jspx_init runs once per class even under
      // concurrent first requests.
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
      // Sessions are enabled and output goes through an 8192-byte autoflush buffer; while that
      // buffer has not been flushed, out.clear() can discard the page text before a forward.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;


      // IF NO AUSTIN CONTEXT CREATE ONE
      // FAIL IF I CANNOT CREATE ONE 

      out.write("<!-- \n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n\n");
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
      
       // Three no-cache headers keep browsers and proxies from reusing an earlier response of this
       // page.
       response.setHeader("Pragma", "no-cache");
      	 response.setHeader("Expires", "-1");
      	 response.setHeader("Cache-Control", "no-cache");
      	
      out.write("\n\n");
 
 
      String pageEncoding = Const.CHARSET_VALUE;
  	
      out.write("\n\n");
      // Overrides the ISO-8859-1 content type set above with the configured charset.
      response.setContentType("text/html; charset=" + pageEncoding);
      out.write('\n');

      /*
        The Austin Context is kept as a bean in the session scope, so every page
        finds the same context there; it is created when missing.
     */
     
    AustinContext ctx = null;
    boolean contextBrandNew = false;


      // The session lock stops two concurrent requests of one session from each creating a
      // context; only the first stores one under "ctx", and later requests reuse it.
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null) {
          contextBrandNew = true;
          try {
            ctx =  (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
          } catch (ClassNotFoundException exc) {
            throw new InstantiationException(exc.getMessage());
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }

      out.write('\n');
      
  FuzaoRequest fuzao_request = new FuzaoRequest(request);
       
  // A "trigo_login" parameter marks a login request, and only then is the context filled from this
  // request.
  String trigo_parameter = StringUtils.checkString(fuzao_request.getParameter("trigo_login"),null);
  //If new user then contruct context for him
  if (null != trigo_parameter) {
  	ctx.initializeContextFromRequest(fuzao_request);
  }
    
  if (((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid() == false) {
	  /*
	   		Forward to Enter Login. For the secure invoker or a login request
	   		the original request URL is kept for later.
	   	 */
	   	
	   	String uri = (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigo_parameter)?(fuzao_request.getRequestURI() + "?" + fuzao_request.getQueryString()):null ;
	    
	    
	    // A null uri clears any previously saved return address, so it is kept only for the secure
	    // invoker page or a login request.
	    ctx.getGUIContext().setJSPForwardURL(uri);
	   	
      out.write('\n');
 // Buffered output is discarded before forwarding, since a forward needs an uncommitted response.
 out.clear(); pageContext.forward(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN) + ""); 

  } else {
    try {
      // Registration is undone by unregisterThread in the finally block, which runs on every path
      // through this try.
      FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
      
	    // The perf log is reset for each page hit and closed with the same "Page::" label in the
	    // finally block.
	    ctx.getPerfLog().reset();
	    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

	    // Security Check 
        boolean invalid = true;
	    
		    /*
		    The page is valid if it is always open or the user may view it.
		    Austin only pages additionally require the requester to be from Austin.
		    */
		    
	    if (subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE || 
	      	subMenu == ResourceList.PAGE_OBJ_SIGN_OUT ||
	     	 (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) ||
                subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY || subMenu == ResourceList.PAGE_OBJ_RENDERER || subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT)) {
 	       // Access passes for always-open pages, for a page whose id plus "__view" names an
 	       // object action the security context grants, or for the listed page objects.
 	       invalid = false;
	    } 
	    
	    // True only when the page is flagged Austin-only and the requester is not from Austin.
	    boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
	    boolean denied = false;
	
	    if (invalid || austinOnly) {
	    	// indexOf equal to 0 means the page id starts with "HELP_"; such pages are never
	    	// denied here.
	    	if (ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
	    		// A denied request skips the actions below but still passes through cleanup,
	    		// commit and the forward check.
	    		ctx.setValid(false);
	    		denied = true;
	   		}
	    }
	    
	    ctx.getGUIContext().setCurrentSubMenu(subMenu);
	    ctx.getCompanyId();

      out.write("\n\n");
      out.write("\n");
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
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n\n");
      out.write("\n\n");

   fuzao_request.setAttribute("showMessage","");	

      
if (!denied) {
String doit;
String doit2;
// Locked because getInitialParameters writes instance fields that other requests also write; the
// locals keep this request's values.
synchronized (this) {
  getInitialParameters(ctx, fuzao_request);
  doit = this.doit;
  doit2 = this.doit2;
}


	// The user view acts first and the users table second; each block below may set the forward
	// URL, and a later block overrides an earlier one.
	UserView user_view =  new UserView();
	user_view.doAction(fuzao_request, ctx);
	
	out.println(" after user view do action ");
  	if (doit2.equals("add_new_user") 	||
  	doit.equals("add_new_user") 	||
  	doit.equals("modify_user_roles") 	||
  	doit.equals("save_usr_info") 	||
  	doit.equals("modify_usr_profile") 	||
  	doit.equals("reset_password") 		||
  	doit.equals("view_user") 		||
  	doit.equals("new_user")			||
  	doit.equals("usr_profile")) {
  	out.println("forwarding to jsp user view");
    	ctx.getGUIContext().setJSPForwardParam("doit",doit);
    	ctx.getGUIContext().setJSPForwardParam("doit2",doit2);
    	// Only the user view forward also carries the organization ids; an absent parameter is
    	// stored as null.
    	ctx.getGUIContext().setJSPForwardParam("organization_tree_id",fuzao_request.getParameter("organization_tree_id"));
    	ctx.getGUIContext().setJSPForwardParam("organization_id",fuzao_request.getParameter("organization_id"));
  		ctx.getGUIContext().setJSPForwardURL(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ADM_USER_VIEW));
 	}

	
	UsersTable users_table = new UsersTable();
	users_table.doAction(fuzao_request, ctx);
	
	out.println(" after users table do action ");
  	if (doit.equals("ok_delete_user") ||
  	doit.equals("display_users")	||
  	doit.equals("delete_users")	||
  	doit.equals("enable_user")	||
  	doit.equals("disable_user")	||
  	doit.equals("enable_users")	||
  	doit.equals("disable_users")) {
  	out.println("forwarding to jsp users table");
  		ctx.getGUIContext().setJSPForwardParam("doit",doit);
    	ctx.getGUIContext().setJSPForwardParam("doit2",doit2);
  		ctx.getGUIContext().setJSPForwardURL(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_DISPLAY_USERS));
 	}	
	// For doit "display_users" with doit2 "display_users_for_role", the users table URL set above
	// is replaced by the users-for-role page; with doit "view_user" this block is skipped and the
	// user view stays.
	if (doit2.equals("display_users_for_role") && !doit.equals("view_user")
	   && !doit.equals("modify_user_roles") && !doit.equals("modify_usr_profile")
	   && !doit.equals("save_usr_info") && !doit.equals("reset_password")
	   && !doit.equals("usr_profile") && !doit.equals("add_user")) {
	   ctx.getGUIContext().setJSPForwardParam("doit", doit);
	   ctx.getGUIContext().setJSPForwardParam("doit2", doit2);
	   ctx.getGUIContext().setJSPForwardURL(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ADM_DISPLAY_USERS_FOR_ROLE));
	}
}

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
 
    } catch (Throwable exc) {
      // Redirect to the error page, or show the stack trace when configured so
      String errorScript = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n";
      try {
        if (!(exc instanceof AustinException)) {
          Logger.getLogger("jsp.footer").error("Not an AustinException", exc);
        }
        // The stack trace is shown only when the "exception_visible" setting is "true" and the
        // requester is from Austin; otherwise the redirect script is kept.
        if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
          CharArrayWriter traceBuffer = new CharArrayWriter(1000);
          PrintWriter traceWriter = new PrintWriter(traceBuffer);
          exc.printStackTrace(traceWriter);
          errorScript = UtilBean.showError(ctx, traceBuffer.toString());
          traceWriter.close();
        }
      } catch (Throwable ignored) {
      } finally {
        // Written in finally so the script is sent even if logging or building the trace fails,
        // since that failure is swallowed above.
        out.println(errorScript);
      }
    } finally {
      // Pending database work is cleaned up, then the perf log is ended and dumped after
      // useTransaction and committed; any failure rolls back, and cleanUp runs again in every
      // case.
      try {
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
      } catch (Throwable transactionExc) {
        ctx.getDBContext().rollback();
        transactionExc.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", transactionExc);
      } finally {
        ctx.getDBContext().cleanUp();
      }
      // Pairs with registerJSP above.
      FuzaoThread.unregisterThread();
    }
  // The forward runs only after the finally block, so database work is already committed or rolled
  // back.
  if ( (null != ctx) && (null != ctx.getGUIContext()) && ctx.getGUIContext().isJSPForwardSet()) {
	    /* THESE PARAMETERS WILL ONLY THEN BE USED IN A JSP FORWARD 
	     * WHICH USES A REQUEST DISPATCHER 
	     */
	    StringBuffer sb_fu_param = new StringBuffer("");
	    // Parameters become a query string with "?" before the first and "&" before each later
	    // one, in HashMap iteration order and without URL encoding. For example, doit
	    // "display_users" and doit2 "-1" yield "?doit=display_users&doit2=-1" or the reverse
	    // order; a null value appears as "null".
	    HashMap params =  ctx.getGUIContext().getJSPForwardParams();
	    
	    if ((null != params) && (0 < params.size())) {
	    	int paramIdx = 0;
	    	Iterator iter = params.entrySet().iterator();
		     // Append the parameters as a query string
		    while (iter.hasNext()) {		 
		      Map.Entry entry = (Map.Entry) iter.next();
		      String pname = (String) entry.getKey();
		      String pvalue = (String) entry.getValue();
		      if (paramIdx == 0) {
		      	sb_fu_param.append("?" + pname + "=" + pvalue + "");
		      } else {
		      	sb_fu_param.append("&" + pname + "=" + pvalue + "");
		      }	
		      paramIdx++;
		    }
	    } 
	    
	 	// Forward to a destination URL.
	
	  	String fu_next_url = ctx.getGUIContext().getJSPForwardURL() + new String(sb_fu_param.toString().getBytes("UTF-8"),"ISO8859-1");
	 
	   // The forward URL is cleared before forwarding so a later request in the same session does
	   // not forward again; the query string was re-read above from its UTF-8 bytes as ISO8859-1.
	   ctx.getGUIContext().setJSPForwardURL(null);
	  out.clear(); pageContext.forward(fu_next_url);
	} else {

      out.write('\n');
      out.write('\n');
      out.write('\n');
	}
  }
    } catch (Throwable t) {
      // On any failure the buffered output is dropped and the page context handles the error.
      if (out != null && out.getBufferSize() != 0) out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Releases any tag handlers left on the stack and then the page context, on both normal and
      // error paths.
      while (!_jspxTagObjects.empty()) {
        ((Tag) _jspxTagObjects.pop()).release();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
