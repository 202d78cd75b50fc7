/*
 * Serves the user-profile administration request: it sends no-cache headers, fetches or creates
 * the session's AustinContext under "ctx", and forwards to the login page when the security
 * context is not valid. For a logged-in user it checks view access, puts the user's id and name on
 * the request, and runs the UserView and UsersTable actions. The doit and doit2 values pick a
 * target page, and the choice is stored as a forward URL plus parameters in the GUI context. A
 * finally block always closes the DB context and performance log. The page then forwards to the
 * stored URL with those parameters as a query string. The doit, doit2, ctx and request fields are
 * instance state shared by every request on this servlet, so they are written only under a lock on
 * this.
 */
package administration;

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
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

public class usr_profile extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase
{
	/**
	 * Page id of this page, used as the performance-log label, in the view-access check, and as
	 * the current sub-menu.
	 */
	static  int subMenu = ResourceList.PAGE_OBJ_ADM_USR_PROFILE;
	  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/administration/usr_profile.jsp#1 $";
   static final String cvsTagName = "$Name$";

BackLink bl = null;
ButtonList buttonList = null;
/**
 * Shared by all concurrent requests; getInitialParameters overwrites them, so readers must hold
 * the same lock on this.
 */
String doit = null,doit2 = null;

AustinContext ctx;

HttpServletRequest request = null;

/**
 * Fills the shared fields; the caller must hold the monitor of this. A request parameter wins, and
 * "-1" marks "absent" so the request attribute of the same name is tried next. For example, with
 * no doit parameter but a doit attribute of "usr_profile", the field becomes "usr_profile".
 */
private void getInitialParameters( common.context.AustinContext ctx,
											   javax.servlet.http.HttpServletRequest request
												) throws Exception{
	this.ctx = ctx;
	this.request = request;
	doit = StringUtils.checkString(this.request.getParameter("doit"),"-1");
	doit2 = StringUtils.checkString(this.request.getParameter("doit2"),"-1");

	if(doit.equals("-1")) doit = StringUtils.checkString((String)this.request.getAttribute("doit"),"-1");
	if(doit2.equals("-1")) doit2 = StringUtils.checkString((String)this.request.getAttribute("doit2"),"-1");
}


  static private boolean _jspx_inited = false;

  public final void _jspx_init()
    throws org.apache.jasper.runtime.JspException
  {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException
  {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    Object page = this;
    JspWriter out = null;
    Object config = null;

    

    java.util.Stack _jspx_iterationStack = new java.util.Stack();

    try {
      // Double-checked on a static flag, so the empty init hook runs at most once per class.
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
      // Asks for a session and an 8192-character buffer; the buffer is what lets out.clear() drop
      // earlier output before a forward.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      config = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      HttpSession session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("<!-- \n-- Example Software Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Software Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Software Ltd.\n--> \n\n");
      out.write("\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');

	response.setHeader("Pragma","no-cache");
	response.setHeader("Expires","-1");
	response.setHeader("Cache-Control","no-cache");

      out.write("\n\n");
      out.write("\n\n");

// Replaces the ISO-8859-1 content type set above with the configured charset.
response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

      out.write('\n');
      //  userSessionContext:common.context.AustinContext
      common.context.AustinContext userSessionContext = null;
      // Locking the session stops two concurrent requests of one session from each creating and
      // storing a separate context.
      synchronized (session) {
        userSessionContext = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (userSessionContext == null){
          try {
            userSessionContext = (common.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
          } catch (ClassNotFoundException exc) {
            throw new InstantiationException(exc.getMessage());
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", userSessionContext, PageContext.SESSION_SCOPE);
        }
      }
      out.write('\n');
 
   // All later parameter and attribute access, and both action handlers, go through this wrapper
   // rather than the raw request.
   common.appsvr.current.context.FuzaoRequest req = new common.appsvr.current.context.FuzaoRequest(request);
   // process trigo_login parameter: initialize AustinContext from the request
   String trigoLogin = StringUtils.checkString(req.getParameter("trigo_login"), null);
   if( null != trigoLogin )	{
	   userSessionContext.initializeContextFromRequest( req );
   }
    boolean bLogin = userSessionContext.getSecurityContext().isValid();

    if( !bLogin  ) {
	// get the url for the originally requested page
	String returnUrl = null;
	// if this is the secure invoker page or trigoLogin was specified
	if ( ResourceList.PAGE_OBJ_SECURE_INVOKER == subMenu || null != trigoLogin )	{
		// Only the secure invoker page or a trigo_login request records a return URL; otherwise
		// returnUrl stays null.
		returnUrl = new StringBuffer().append(req.getRequestURI()).append("?").append(req.getQueryString()).toString();
	}
        // remember where to go after successful login
	userSessionContext.getGUIContext().setJSPForwardURL( returnUrl );
	// redirect to the login page
      out.write('\n');
       // Clearing the buffer drops the header comment written so far, so the forward starts from
       // an empty response.
       out.clear(); pageContext.forward(new StringBuffer().append(Tools.getURL(userSessionContext, ResourceList.PAGE_OBJ_ENTER_LOGIN)).append("").toString());  
      return;
    }

    try {

	    // Paired with unregisterThread in the finally block below, which runs even if the page
	    // fails.
	    FuzaoThread.registerJSP( userSessionContext.getPageURL(subMenu));
    userSessionContext.getPerfLog().reset();
    userSessionContext.getPerfLog().begin("Page::" + userSessionContext.getPageURL(subMenu));

// The context is marked invalid if the user lacks the "<pageId>__view" access and the page is not
// one of the listed exempt pages, or if the page is flagged Austin-only and the user is not
// Austin. In either case a page id starting with "HELP_" is exempt. The page still runs on after
// this.
if( ( ( subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
		subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
		!((ISecurityAccessHandler)userSessionContext.getSecurityContext()).hasAccess( ObjectActionInfo.getObjectActionId( userSessionContext.getPageId(subMenu) + "__view") ) ) &&
	subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
	subMenu != ResourceList.PAGE_OBJ_RENDERER &&
	subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
	subMenu != ResourceList.PAGE_OBJ_SIGN_OUT ||
        userSessionContext.getPageAustinOnlyFlag(subMenu) &&
        !userSessionContext.isAustin() ) &&
        ((userSessionContext.getPageId(subMenu).indexOf("HELP_")!= 0 ))
     ){
	userSessionContext.setValid(false);
}

	userSessionContext.getGUIContext().setCurrentSubMenu( subMenu );


      out.write("\n\n");
      out.write('\n');
      out.write("\n\n");
      out.write("\n\n");
      out.write('\n');
      out.write("\n\n\n");

  userSessionContext.getCompanyId();
int  user_id = ((common.security.interfaces.IUserData)userSessionContext.getSecurityContext()).getUserId();
String user_name = ((common.security.interfaces.IUserData)userSessionContext.getSecurityContext()).getUsername();


// For example, user id 42 becomes "42".
String usrId =  user_id + "" ;

// local doit shadows the doit field for the rest of this page
String doit="usr_profile";
// Besides the attributes read by the handlers, this doit attribute is the fallback that
// getInitialParameters reads when the request has no doit parameter.
req.setAttribute("doit",doit);
req.setAttribute("userIDField", usrId);
req.setAttribute("userNameField", user_name);

      out.write("\n\n");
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
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n\n");

	req.setAttribute("showMessage","");

	// get parameters from request
	String doit2;
	// Only doit2 is copied to a local before the lock is released; below, doit still means the
	// local set above, not the field.
	synchronized (this) {
		getInitialParameters(userSessionContext,req);
		doit2 = this.doit2;
	}

	// create handler objects
	UserView uv = new UserView();
	// do action
	uv.doAction(req,userSessionContext);
	// Written into the page buffer; out.clear() drops it when a forward URL is set.
	out.println(" after user view do action ");

	// Handle UserView page
	if (doit2.equals("add_new_user") || doit.equals("add_new_user") || doit.equals("modify_user_roles") ||
		doit.equals("save_usr_info") || doit.equals("modify_usr_profile") || doit.equals("reset_password") || doit.equals("view_user")||doit.equals("new_user") || doit.equals("usr_profile")){
		out.println("forwarding to jsp user view");
		userSessionContext.getGUIContext().setJSPForwardParam("doit", doit);
		userSessionContext.getGUIContext().setJSPForwardParam("doit2", doit2);
		userSessionContext.getGUIContext().setJSPForwardParam("organization_tree_id", req.getParameter("organization_tree_id") );
		userSessionContext.getGUIContext().setJSPForwardParam("organization_id", req.getParameter("organization_id") );
		userSessionContext.getGUIContext().setJSPForwardURL(Tools.getURL(userSessionContext,ResourceList.PAGE_OBJ_ADM_USER_VIEW));
	}

	// Handle User Table page
	UsersTable ut = new UsersTable();
	ut.doAction(req,userSessionContext);
	out.println(" after users table do action ");

	if (doit.equals("ok_delete_user") || doit.equals("display_users")
	 || doit.equals("delete_users") || doit.equals("enable_user") || doit.equals("disable_user")
	 || doit.equals("enable_users") || doit.equals("disable_users")){
		out.println("forwarding to jsp users table");
		userSessionContext.getGUIContext().setJSPForwardParam("doit", doit);
		userSessionContext.getGUIContext().setJSPForwardParam("doit2", doit2);
		userSessionContext.getGUIContext().setJSPForwardURL(Tools.getURL(userSessionContext,ResourceList.PAGE_OBJ_ADM_DISPLAY_USERS));
	}

	// Chosen only when doit2 asks for the users of a role and doit is none of the listed
	// user-level actions.
	if (doit2.equals("display_users_for_role") && (!doit.equals("view_user")
	&& !doit.equals("modify_user_roles") && !doit.equals("modify_usr_profile")
	&& !doit.equals("save_usr_info") && !doit.equals("reset_password")
	 && !doit.equals("usr_profile")) && !doit.equals("add_user")){
		userSessionContext.getGUIContext().setJSPForwardParam("doit",doit);
		userSessionContext.getGUIContext().setJSPForwardParam("doit2",doit2);
		userSessionContext.getGUIContext().setJSPForwardURL(Tools.getURL(userSessionContext,ResourceList.PAGE_OBJ_ADM_DISPLAY_USERS_FOR_ROLE));
	}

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

    } catch(Throwable t) {
      // Default error output: a script that sends the top-level window to the static error page.
      String inlineForward = "<script language=\"JavaScript\">\n" +
      "top.document.location.href = \"" + Tools.getURL(userSessionContext, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n";
      try {
 	if (!(t instanceof AustinException)) {
    // We will only log errors that are not AustinExceptions.
		Logger.getLogger("jsp.footer").error("Not an AustinException", t);
	}
					// Now we will proceed to display the stack trace in the browser.
		if ("true".equals(Configuration.getValue("exception_visible", "")) && userSessionContext.isAustin()){
				CharArrayWriter charWriter = new CharArrayWriter(1000);
				PrintWriter printWriter = new PrintWriter(charWriter);
				t.printStackTrace(printWriter);
				inlineForward = UtilBean.showError(userSessionContext, charWriter.toString());
				printWriter.close();
		}
      } catch(Throwable t1) {
      }
      finally{
	out.println(inlineForward);
      }
    } finally {
      try
      {
        // Order: release the DB context, stop the page timer, start a transaction, dump the
        // performance log, then commit. Any failure rolls back and is logged, and cleanUp runs
        // again either way.
        userSessionContext.getDBContext().cleanUp();
       userSessionContext.getPerfLog().end("Page::" + userSessionContext.getPageURL(subMenu));
	  userSessionContext.getDBContext().useTransaction();
       userSessionContext.getPerfLog().dump();
	  userSessionContext.getDBContext().commit();
      }
      catch (Throwable ignoreme )
      {
        userSessionContext.getDBContext().rollback();
        ignoreme.printStackTrace();
	Logger.getLogger("jsp.footer").error("Performance: rollback", ignoreme);
      }
      finally
      {
        userSessionContext.getDBContext().cleanUp();
      }


      // Runs after the DB finally block, whether the page succeeded or failed.
      FuzaoThread.unregisterThread();
    }

  // Any forward set during this request, by the branches above or the handlers, is carried out
  // here, after all DB work is finished.
  if( null != userSessionContext && null != userSessionContext.getGUIContext() && userSessionContext.getGUIContext().isJSPForwardSet()) {
        // note: we should also worry about other params or context info being lost
        String key, value;
        StringBuffer sb = new StringBuffer("");
        HashMap params = userSessionContext.getGUIContext().getJSPForwardParams();
        if( null != params && params.size() > 0 ) {
                int i = 0;
                Iterator jspForwardIterator = params.entrySet().iterator();

                while( jspForwardIterator.hasNext() ) {
                        Map.Entry jspParam = (Map.Entry)jspForwardIterator.next();
                        key = (String)jspParam.getKey();
                        value = (String)jspParam.getValue();
                        // The first pair opens the query with "?", and later pairs use "&". For
                        // example, doit=usr_profile and doit2=-1 give
                        // "?doit=usr_profile&doit2=-1", in HashMap iteration order, with values
                        // not URL-encoded.
                        if( 0 == i ) {
                                sb.append(new StringBuffer().append("?").append(key).append("=").append(value).append("").toString());
                        } else {
                                sb.append(new StringBuffer().append("&").append(key).append("=").append(value).append("").toString());
                        }
                        i++;
                }
        }
        // the query string is re-read from its UTF-8 bytes as ISO8859-1
        String redirectURL = new StringBuffer().append(userSessionContext.getGUIContext().getJSPForwardURL()).append(new String(sb.toString().getBytes("UTF-8"), "ISO8859-1")).toString();
        // Cleared so the stored URL does not carry over to a later request in the same session.
        userSessionContext.getGUIContext().setJSPForwardURL( null );  // clear it
      out.clear(); pageContext.forward(redirectURL);  
      return;

  }



      out.write('\n');
      out.write('\n');
      out.write('\n');

  } catch (Throwable t){
    // Any unhandled failure drops buffered output before the container's error handling takes
    // over.
    if (out != null && out.getBufferSize() != 0)
      out.clearBuffer();
    if (pageContext != null)
      pageContext.handlePageException(t);
  } finally {
    // Releases any Tag objects still on the stack and returns the page context to the factory on
    // every path.
    while (!_jspx_iterationStack.empty())
      ((Tag) _jspx_iterationStack.pop()).release();
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
}
}
