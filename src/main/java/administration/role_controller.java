/*
 * Routes role-related admin requests to other pages instead of rendering content of its own. A
 * session-scoped context is looked up or created, and it is initialized from the request when a
 * trigo_login parameter is present. An invalid security context is forwarded to the login page.
 * Otherwise the doit parameter picks a target: the view, enable and disable operations go to the
 * user-role map page, and delete_users_for_role removes the role from the checked users before
 * going to the users-for-role listing. The target is stored in the GUI context and followed only
 * after the database and performance-log teardown.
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
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
import common.util.Checks;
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

public class  role_controller 
    extends HttpJspBase {


  /**
   * Page identifier used for the access check, the performance-log label, the page URL and the
   * current sub menu.
   */
  static int subMenu = ResourceList.PAGE_OBJ_ADM_ROLE_CONTROLLER ;
  static final String cvsHeader = 
    "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/administration/role_controller.jsp#1 $";
  static final String cvsTagName = "$Name:  $";
  /**
   * Set per request by getInitialParameters from the context and request passed in.
   */
  BackLink bl = null;
  String doit = null;
  int companyID;

  AustinContext ctx = null;
  HttpServletRequest request = null;
  
  /**
   * Copies the context and request into fields and derives the company id, back link and doit
   * value (default "-1") from them. Call it only after the security context is valid, because it
   * casts that context to IUserData.
   */
  private void getInitialParameters( AustinContext ctx, HttpServletRequest request )
      throws Exception {
      this.ctx = ctx;
      this.request = request;
      companyID = ( ( IUserData )this.ctx.getSecurityContext() ).getCompanyId();
      bl = new BackLink( this.request );
      doit = StringUtils.checkString(this.request.getParameter( "doit" ),
				     "-1" );
  }
    
    private static boolean _jspx_inited = false;

    public final void _jspx_init() throws JspException {
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse  response)
        throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;

        Stack bodyTags = new Stack();


        try {
            // _jspx_init does nothing, so this block only sets the flag once; the second check
            // inside the lock keeps concurrent first requests from both running it.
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
              pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
              pageContext.getServletContext();
              pageContext.getServletConfig();
              session = pageContext.getSession();
              out = pageContext.getOut();
              out.write("<!-- \n-- Sample Vendor Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Sample Vendor 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Sample Vendor.\n--> \n\n");
              out.write("\n");
              out.write("\n");
              out.write("\n");
              out.write("\n");
              out.write("\n");
              out.write("\n\n");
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


    
    // These three headers make browsers request the page again each time instead of showing a
    // cached copy.
    response.setHeader("Pragma","no-cache");
    response.setHeader("Expires","-1");
    response.setHeader("Cache-Control", "no-cache");

              out.write("\n\n");
              out.write("\n\n");
              
    response.setContentType("text/html; charset="+ Const.CHARSET_VALUE );

              out.write("\n");
              // session-scoped context bean
              AustinContext ctx = null;
              // Locking on the session stops two concurrent requests of the same user from each
              // creating and storing their own context bean.
              synchronized(session) {
                ctx = (AustinContext) pageContext.getAttribute( "ctx", PageContext.SESSION_SCOPE);
                if( ctx == null ) {
                  try{
                    ctx = (AustinContext)Beans.instantiate(this.getClass().getClassLoader(),"common.context.AustinContext");
                  }catch (java.lang.ClassNotFoundException exc) {
                      // This is java.lang.InstantiationException; it is not caught here and
                      // reaches the outer Throwable handler, which passes it to
                      // handlePageException.
                      throw new InstantiationException(exc.getMessage());
                  }catch (Exception exc) {
                      throw new ServletException (" Cannot create bean of class " + "common.context.AustinContext", exc);
                  }
                  pageContext.setAttribute( "ctx", ctx, PageContext.SESSION_SCOPE);
                }
              }
              out.write("\n");

   FuzaoRequest fuzaoReq = new FuzaoRequest( request ) ;
   String trigoKey = StringUtils.checkString( fuzaoReq.getParameter( "trigo_login" ), null ) ;
   
   // A trigo_login value means the request carries login data, so the context is rebuilt from it
   // before the validity check below.
   if ( null != trigoKey )
   {
       ctx.initializeContextFromRequest( fuzaoReq);
   }
   
   if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
       
       String currURL = null;
       
       // The current URL is stored only for the secure invoker page or a trigo login; in any other
       // case null is stored, which clears an earlier forward target.
       if ( subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigoKey )
       {
	     currURL = fuzaoReq.getRequestURI()+"?"+fuzaoReq.getQueryString(); 
       }
   
       ctx.getGUIContext().setJSPForwardURL(currURL);
   
              out.write("\n");
   
    // The buffer is cleared because a forward needs a response that has not been committed.
    out.clear();
    pageContext.forward("" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");


   } else {
    try {    
      // Registered here and unregistered in the finally block at the end, so every request that
      // passes the login check undoes the registration.
      FuzaoThread.registerJSP( ctx.getPageURL( subMenu ) );
      ctx.getPerfLog().reset();
      ctx.getPerfLog().begin( "Page::" + ctx.getPageURL( subMenu ) );
      // Because of short-circuit evaluation, hasAccess is called only when the page is neither the
      // no-privilege page nor the sign-out page. For any other exempt page, the flag is false even
      // when view access is missing.
      boolean accessDenied = ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
		    && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
		    && (!((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+ "__view")))
		    && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
		    && (subMenu != ResourceList.PAGE_OBJ_RENDERER)
		    && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
		    && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT));

      // True only when the page is flagged Austin-only and the current context is not Austin.
      boolean austinOnlyFlag = ctx.getPageAustinOnlyFlag( subMenu ) && !ctx.isAustin();
      // indexOf equal to 0 means the page id starts with "HELP_"; for example, "HELP_ROLES" keeps
      // the context valid even when access is denied.
      if( ( accessDenied || austinOnlyFlag ) && (ctx.getPageId( subMenu ).indexOf("HELP_") != 0 ) ) {
	// Only the delete branch below checks the two flags again; the view, enable and disable
	// forwards do not.
	ctx.setValid( false );
      }
      ctx.getGUIContext().setCurrentSubMenu( subMenu );
      ctx.getCompanyId();

              out.write("\n\n");
              out.write("\n");
              out.write("\n\n");
              out.write("\n\n");
              out.write("\n");
              out.write("\n\n\n/*\n*   This JSP acts as a controller for the role related operations.\n*\n*   The operations performed are: \n*\n*           view_user, enable_user, disable_user, enable_users, disable_users, delete_users_for_role\n*\n*\n*/\n\n\n");
              out.write("\n\n");
             
   fuzaoReq.setAttribute("showMessage", "");
   getInitialParameters( ctx, fuzaoReq );
   //roleid,rolename needed
   String doIt =  StringUtils.checkString(fuzaoReq.getParameter("doit"), "-1");
   int roleId     = Checks.checkRoleId(fuzaoReq.getParameter( "role_id" )); 
   String roleName = StringUtils.checkString(fuzaoReq.getParameter( "role_name" ), "-1");

   // When the parameter gives no valid role id, the request attribute of the same name is tried.
   // That attribute is present when another page has set it before forwarding here.
   if(!Checks.isRoleIdValid(roleId)) {
       roleId = Checks.checkRoleId((String)fuzaoReq.getAttribute( "role_id" ));
   }
   if(roleName.equals("-1")) {
       roleName = StringUtils.checkString((String)fuzaoReq.getAttribute( "role_name" ), "-1");
   }

   // Each of the five operations only stores the role data as attributes and names the user-role
   // map page as the target, with doit2 telling that page to list the role's users.
   if(doIt.equals("view_user")||doIt.equals("enable_users")||doIt.equals("disable_users")||doIt.equals("enable_user")||doIt.equals("disable_user")) {
     fuzaoReq.setAttribute("doit2","display_users_for_role"); 
     fuzaoReq.setAttribute("role_id",Integer.toString(roleId));
     fuzaoReq.setAttribute("role_name",roleName);

     ctx.getGUIContext().setJSPForwardURL(Tools.getURL(ctx,
                                          ResourceList.PAGE_OBJ_ADM_SEC_USER_ROLE_MAP));
   }

   if(doIt.equals("delete_users_for_role") && !accessDenied && !austinOnlyFlag){ 
       String[] user_chkbox = fuzaoReq.getParameterValues("user_chkbox");
       if (user_chkbox != null) {
           try {
                int userId = Checks.checkUserId(null);

                // each checkbox value has the form "userId#companyId"
                for (int i=0; i< user_chkbox.length; i++) {
                    // For example, "17#3" yields userId 17, and the company part is read and
                    // discarded. A value without exactly two tokens keeps the userId from the
                    // previous box, or the checkUserId(null) default for the first box.
                    StringTokenizer st = new StringTokenizer(user_chkbox[i],"#");

                if (st.countTokens() ==2  ) {
	            userId = Checks.checkUserId(st.nextToken());
	            st.nextToken();
	        }
	        ((ISecurityAccessHandler)ctx.getSecurityContext()).deleteUserRole(userId,roleId);
            }
            
            
           
           // Reached only when every deleteUserRole call returned normally. The first exception
           // stops the loop and shows the generic message, and deletions made before it are not
           // undone here.
           fuzaoReq.setAttribute("showMessage",UtilBean.showResult(ctx,ctx.getMessage(ResourceList.SECURITY_INFO_ROLE_DELETED_FOR_SELECTED_USERS).toString()));

       } catch (Exception e) {
           fuzaoReq.setAttribute("showMessage",UtilBean.showResult(ctx,ctx.getMessage(ResourceList.GENERAL_INFO_EXCEPTION_OCCURED).toString()));
	}
      }
      // The listing page becomes the target whenever the delete branch runs, even when no box was
      // checked.
      ctx.getGUIContext().setJSPForwardURL(Tools.getURL(ctx,
                                          ResourceList.PAGE_OBJ_ADM_DISPLAY_USERS_FOR_ROLE));
     }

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

      } catch( Throwable e ) {
        // By default the error output is a script that sends the top window to the static error
        // page.
        String forwardUrl = new StringBuffer().append("<script language=\"JavaScript\">\ntop.document.location.href = \"").append(Tools.getURL( ctx, ResourceList.PAGE_OBJ_STATIC_ERROR )).append("\"\n").append("</script>\n").toString();
        try {
          if( !( e instanceof AustinException )){
            Logger.getLogger("jsp.footer").error("Not an AustinException",e);
          }
          // A stack trace replaces that script only when the exception_visible setting is exactly
          // "true" and the context is Austin.
          if  ("true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin() ){
            CharArrayWriter  cw = new CharArrayWriter(1000) ;
            PrintWriter pw = new PrintWriter( cw ) ;
            e.printStackTrace( pw ) ;
            forwardUrl = UtilBean.showError( ctx, cw.toString() );
            pw.close( ); 
          }
        } catch( Throwable ex ) {
        } finally{
          // Runs in finally, so the error output is written even when logging or the trace
          // rendering fails.
          out.println( forwardUrl );
        }
      } finally {
        // The performance log is dumped between useTransaction and commit, so a failure at any of
        // these steps rolls the transaction back; cleanUp runs again in the inner finally either
        // way.
        try {
          ctx.getDBContext().cleanUp();
          ctx.getPerfLog().end( "Page::" + ctx.getPageURL( subMenu ) );
          ctx.getDBContext().useTransaction();
          ctx.getPerfLog().dump();
          ctx.getDBContext().commit();
        } catch( Throwable e ) {
          ctx.getDBContext().rollback();
          e.printStackTrace();
          Logger.getLogger("jsp.footer").error("Performance: rollback", e);
        } finally {
          ctx.getDBContext().cleanUp();
        }
        FuzaoThread.unregisterThread();
      }

      // Stored targets are followed here, after the teardown above, so the database work is
      // already committed or rolled back before the target page runs.
      if( null!= ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet() ){
	      StringBuffer queryString = new StringBuffer("");
	      HashMap forwardParams = ctx.getGUIContext().getJSPForwardParams();
	      if( ( null!= forwardParams )
		      && ( forwardParams.size() > 0 ) ){
		Iterator i = forwardParams.entrySet().iterator() ;
		int counter=0;
		while( i.hasNext() ){
		  Map.Entry entry = ( Map.Entry )i.next();
		  String key = ( String )entry.getKey();
		  String value = ( String )entry.getValue();
		  if( counter==0 ){
		    // The first pair starts with "?" and each later one with "&"; for example, {a=1, b=2}
		    // gives "?a=1&b=2", in HashMap iteration order. Keys and values are appended without
		    // encoding.
		    queryString.append("?"+key+"="+value+"");
		  } else {
		    queryString.append("&"+key+"="+value+"");
		  }
		  counter++;
		}
      }
      // The query's UTF-8 bytes are read back as ISO-8859-1, so each non-ASCII character becomes
      // several characters; for example, "é" becomes "Ã©".
      String urlWithBackLink =  ctx.getGUIContext().getJSPForwardURL() +  new String( queryString.toString().getBytes( "UTF-8"), "ISO8859-1");
	      // The target is cleared before the forward so that a later request with this context
	      // does not forward again.
	      ctx.getGUIContext().setJSPForwardURL(null);
	      out.clear();
	      pageContext.forward(urlWithBackLink) ;
      } else {
              out.write("\n");
              out.write("\n");
              out.write("\n");
      }
              
} // non-login

    } catch (Throwable t) {
      // Buffered page output is dropped so that the error page is not mixed with partial content.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      while ( !bodyTags.empty() ) ( (Tag) bodyTags.pop() ).release();
      // The page context is released even when handling failed, since it was obtained from the
      // factory at the start of the request.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
