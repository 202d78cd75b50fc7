/*
 * Serves the user-administration page: it gets or creates the session's AustinContext, sends
 * sessions that are not logged in to the login page and sessions without rights to the
 * no-privilege page, and then reads the requested action from "doit" and "doit2". UserView and
 * UsersTable then act on the request and context. The action values decide which forward URL and
 * parameters are recorded in the GUI context. A finally block closes the request's database work
 * and the performance log, and any recorded forward URL is then turned into a query string and the
 * request is forwarded there.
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

public class sec_users  extends HttpJspBase
     {

	static final String 	cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/administration/sec_users.jsp#1 $";
	static final String 	cvsTagName	= "$Name$";

	/**
	 * Identifies this page: it selects the page URL, the page id used for the "__view" access
	 * check, the Austin-only flag and the current submenu.
	 */
	static int subMenu = ResourceList.PAGE_OBJ_ADM_SEC_USERS;

	/**
	 * These fields belong to the servlet instance, so every request shares them;
	 * getInitialParameters writes them and _jspService reads them only inside synchronized(this).
	 */
	BackLink bl     = null;
	ButtonList buttonList = null;
	String doit = null;
	String doit2 = null;
	HttpServletRequest request=null;
	AustinContext ctx=null;

	/**
	 * Reads doit and doit2 from request parameters and falls back to request attributes of the
	 * same name. The value "-1" is the default passed to checkString when neither source supplies
	 * a value.
	 */
	private void getInitialParameters(AustinContext ctx,HttpServletRequest request)throws Exception {
		this.ctx=ctx;
		this.request=request;

			doit = StringUtils.checkString(request.getParameter("doit"),"-1");
			doit2 = StringUtils.checkString(request.getParameter("doit2"),"-1");

			// The caller first sets a "doit" attribute of "display_users" on this same request
			// object, so when no "doit" parameter is sent, this fallback makes that the action.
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

    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;
        Stack _jspx_iStack = new Stack();

        try {
            // Double-checked flag so _jspx_init runs once per class load even when requests arrive
            // at the same time.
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
            pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

out.write("<!-- \n-- Example Corp Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n\n");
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
    // These three headers tell browsers and proxies not to cache the page, so each visit reaches
    // the server again.
    response.setHeader("Pragma","no-cache");
	response.setHeader("Expires","-1");
	response.setHeader("Cache-Control", "no-cache");
out.write("\n\n");
out.write("\n\n");
                   // Replaces the ISO-8859-1 content type set above with the charset from
                   // Const.CHARSET_VALUE.
                   response.setContentType(  new StringBuffer().append("text/html; charset=").append(Const.CHARSET_VALUE).toString());  
out.write('\n');
AustinContext ctx = null;
// Locking the session means two requests from one session cannot each create their own context;
// the first one stores its context in session scope.
synchronized (session) {
				ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
				if (ctx == null){
					try {
						ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
					} catch (ClassNotFoundException exc) {
						throw new InstantiationException(exc.getMessage());
					} catch (Exception exc) {
						throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
					}
					pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
					
				}
				
			}
out.write('\n');

				FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
				// When a "trigo_login" parameter is present, the context is rebuilt from this
				// request, and the login redirect below keeps this URL for return.
				String trigo_login = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"),null);
				if (null != trigo_login) {
					ctx.initializeContextFromRequest(fuzaoRequest);
				}
			
					// Runs before the main try block, so a redirect to login skips the database
					// cleanup in the finally below. A null forward URL is stored unless the page
					// is the secure invoker or a login parameter was sent.
					if ( !((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid() ) { 
										String URLParams = null;
										if ( subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER ||
												(null != trigo_login) ) {
											URLParams = new StringBuffer().append(fuzaoRequest.getRequestURI()).append("?").append(fuzaoRequest.getQueryString()).toString();
										}
										ctx.getGUIContext().setJSPForwardURL(URLParams);
									
out.write('\n');
 // out.clear drops the output buffered so far before forwarding, and return ends the request here.
 out.clear(); pageContext.forward(new StringBuffer().append(Tools.getURL  ( ctx , ResourceList.PAGE_OBJ_ENTER_LOGIN ) 
			).append("").toString());  return;
				} 
 
         try {
	        	FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
				ctx.getPerfLog().reset();
				ctx.getPerfLog().begin(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());
		    		
		    
		   		// True only when the session lacks the "<pageId>__view" action and the page is not
		   		// one of the listed exempt pages.
		   		boolean noAccess = (   subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE ) &&
		   						  	(   subMenu != ResourceList.PAGE_OBJ_SIGN_OUT ) &&
								   	(   ( !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess ( ObjectActionInfo.getObjectActionId ( new StringBuffer().append(ctx.getPageId(subMenu)).append("__view").toString() ) ) ) ) &&
					   				(   subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY ) &&
					   				(   subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
									(   subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
					   				(   subMenu != ResourceList.PAGE_OBJ_SIGN_OUT ) ;
					 
								
		    					
				// Blocks pages flagged Austin-only when the context is not Austin.
				boolean AustinFlag = (ctx.getPageAustinOnlyFlag(subMenu) )   &&
									 ( !ctx.isAustin() );
		     	
				
				// indexOf(...) != 0 exempts ids that start with "HELP_": for "HELP_X" indexOf
				// returns 0, so the page is never blocked.
				if ( (noAccess || AustinFlag) && ( ctx.getPageId(subMenu).indexOf("HELP_") != 0 ) ) {
					
					ctx.setValid(false); 
					out.clear();
					pageContext.forward(Tools.getURL ( ctx, ResourceList.PAGE_OBJ_NO_PRIVILEGE ));
					// This return sits inside the try, so the finally below still cleans up the
					// database and ends the performance log, but the forward check after it is
					// skipped.
					return;
				}
					 
				ctx.getGUIContext().setCurrentSubMenu(subMenu);
				ctx.getCompanyId();
		    
		    	
out.write("\n\n");
out.write("\n");
out.write("\n\n");
out.write("\n\n");
out.write("\n");
out.write("\n\n\n");
 
	
	// Inside this try block this local doit shadows the field. It takes the field's value once
	// the request parameters have been read below.
	String doit = "display_users";

	
	fuzaoRequest.setAttribute("doit",doit);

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
out.write('\n');
out.write("\n\n");
out.write("\n");
out.write("\n\n\n");
out.write("\n\n");
 
			fuzaoRequest.setAttribute("showMessage","");
			// Copying the shared fields into locals under the same lock keeps another request from
			// changing them between reading and use.
			String doit2;
			synchronized (this) {
				getInitialParameters(ctx,fuzaoRequest);
				doit = this.doit;
				doit2 = this.doit2;
			}
			// UserView runs before UsersTable, and each action block after them sets the forward
			// URL. When more than one block matches, the last one wins: doit "display_users" with
			// doit2 "display_users_for_role" ends on the display-users-for-role page.
			UserView users=new UserView();
    		users.doAction(fuzaoRequest,ctx);
			out.println(" after user view do action ");
			// "add_new_user" is checked in both doit and doit2, so either parameter can open the
			// user view.
			if (doit2.equals("add_new_user") ||   doit.equals("add_new_user") || doit.equals("modify_user_roles") || doit.equals("save_usr_info") || doit.equals("modify_usr_profile") || doit.equals("reset_password") || doit.equals("view_user") || doit.equals("new_user") || doit.equals("usr_profile")){ 
				out.println("forwarding to jsp user view");
				ctx.getGUIContext().setJSPForwardParam("doit",doit);
				ctx.getGUIContext().setJSPForwardParam("doit2",doit2);
				ctx.getGUIContext().setJSPForwardParam("organization_tree_id",fuzaoRequest.getParameter("organization_tree_id"));
				ctx.getGUIContext().setJSPForwardParam("organization_id",fuzaoRequest.getParameter("organization_id"));
				ctx.getGUIContext().setJSPForwardURL ( Tools.getURL ( ctx, ResourceList.PAGE_OBJ_ADM_USER_VIEW ) ); 
			
			}
			UsersTable usr_tbl=new UsersTable();
    		usr_tbl.doAction(fuzaoRequest,ctx);
			out.println(" after users table do action ");
			if (doit.equals("ok_delete_user") || doit.equals("display_users") || doit.equals("delete_users") || 
				doit.equals("enable_user") || doit.equals("disable_user") || doit.equals("enable_users") || 
				doit.equals("disable_users")){ 
				out.println("forwarding to jsp users table");
				ctx.getGUIContext().setJSPForwardParam("doit",doit);
				ctx.getGUIContext().setJSPForwardParam("doit2",doit2);
				ctx.getGUIContext().setJSPForwardURL ( Tools.getURL ( ctx, ResourceList.PAGE_OBJ_ADM_DISPLAY_USERS ) ); 
			}
			// The doit exclusions keep actions that send the user to the user view from being sent
			// to the users-for-role page.
			if(doit2.equals("display_users_for_role")  && !doit.equals("view_user") && !doit.equals("modify_user_roles") && !doit.equals("modify_usr_profile") && !doit.equals("save_usr_info") && !doit.equals("reset_password") && !doit.equals("usr_profile") && !doit.equals("add_user"))	{
				ctx.getGUIContext().setJSPForwardParam("doit",doit);
				ctx.getGUIContext().setJSPForwardParam("doit2",doit2);
				ctx.getGUIContext().setJSPForwardURL ( Tools.getURL ( ctx, ResourceList.PAGE_OBJ_ADM_DISPLAY_USERS_FOR_ROLE ) ); 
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
out.write("\n");
 
  	                 }  catch  (  Throwable  throwable  )  { 
                    // Clearing the forward URL skips the forward after the finally, so the error
                    // script printed below is what the browser gets.
                    ctx.getGUIContext().setJSPForwardURL(null);
                    String errorScript = new StringBuffer().append("<script language=\"JavaScript\">\n").append("top.document.location.href = \"").append(Tools.getURL ( ctx, ResourceList.PAGE_OBJ_STATIC_ERROR ) ).append("\"\n").append("</script>\n").toString();
	                    try {
	                         if ( ! (throwable instanceof AustinException) ) {
	                            Logger.getLogger("jsp.footer").error("Not an AustinException", throwable );
	                          }
	                         	// Only when the configuration value "exception_visible" is "true"
	                         	// and the context is Austin is the stack trace rendered through
	                         	// UtilBean.showError, in place of the redirect script.
	                         	if ("true".equals(Configuration.getValue("exception_visible",""))  && ctx.isAustin() ) { 
		  						 	CharArrayWriter carray = new CharArrayWriter(1000);
	                        		PrintWriter pw = new PrintWriter(carray);
 		  						 	throwable.printStackTrace(pw);
	                        		errorScript =  UtilBean.showError  ( ctx, carray.toString() ) ;
	                        		pw.close();
					        	 } 
	                    }  catch  (  Throwable errorTransl  )  { 
	                    }  finally  { 
	                      
out.println(errorScript);

	                    }
	                 
 	                } finally { 
  	                  				// The performance log is ended, then dumped inside a
  	                  				// transaction that is committed. If any step fails, the
  	                  				// transaction is rolled back and the error is logged. cleanUp
  	                  				// runs before and after in every case.
  	                  				try {
					                    ctx.getDBContext().cleanUp();
										ctx.getPerfLog().end(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());
										ctx.getDBContext().useTransaction();
					               		ctx.getPerfLog().dump();
					               		ctx.getDBContext().commit();
					                }catch (Throwable th) { 
					                  ctx.getDBContext().rollback();
					                  th.printStackTrace();
					                  Logger.getLogger("jsp.footer").error("Performance: rollback",th);
					                }finally { 
					                  ctx.getDBContext().cleanUp();
					                }

					 // Runs after the database cleanup whether the body succeeded, failed or
					 // returned early.
					 FuzaoThread.unregisterThread();
 
  	  				} 
 	 						// Builds "?k1=v1&k2=v2" from the forward parameters in HashMap
 	 						// iteration order, with values appended as they are. The counter i
 	 						// gives the first entry "?" and the others "&". Example:
 	 						// {doit=display_users} gives "?doit=display_users".
 	 						if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet() ) {
    							StringBuffer box=new StringBuffer("");
    							HashMap params = ctx.getGUIContext().getJSPForwardParams();
    							if (null != params && params.size() > 0) { 
    								Set keys=params.entrySet();
    								int i=0;
	    							for(java.util.Iterator it=keys.iterator();it.hasNext();i++) {
        								Map.Entry thismap=(Map.Entry)it.next();
        								String keyn=(String)thismap.getKey();
        								String valuen=(String)thismap.getValue();
        								if (i == 0) { 
        									box.append(new StringBuffer().append("?").append(keyn ).append("=").append(valuen).append("").toString());
        								} else { 
        									box.append(new StringBuffer().append("&").append(keyn ).append("=").append(valuen).append("").toString());
        								}    
    								}
   								}
	    						// The query string's UTF-8 bytes are decoded as ISO8859-1, so each
	    						// non-ASCII character becomes two or more characters: "é" becomes
	    						// two.
	    						String URL = new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL()).append(new String(box.toString().getBytes("UTF-8"),"ISO8859-1")).toString();
								// Cleared so the session's context does not carry this URL into a
								// later request.
								ctx.getGUIContext().setJSPForwardURL(null);
 // Clearing drops the text written by the println calls above before the forward.
 out.clear(); pageContext.forward(URL ); 
 return; 
							}
						
out.write("\n");
out.write("\n");
out.write('\n');
 
        } catch (Throwable t) {
            // Any error from outside the inner try, including failed forwards, discards the
            // buffered output and goes to the page's exception handling.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            while (!_jspx_iStack.empty()) {
                ((Tag) _jspx_iStack.pop()).release();
            }
            // The page context goes back to the factory on every exit path, including the early
            // returns.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
