/*
 * Handles one request that replaces the stored name/value parameters of an instance with the
 * submitted ones, then forwards to the home page. A session-scoped AustinContext is created on
 * first use and may be initialized from the trigo_login parameter. A user whose context is not
 * valid is forwarded to the login page. Otherwise access is checked, then the old parameters for
 * __instance_id__ are deleted and each submitted value is added in one transaction. The finally
 * block writes the performance log in its own transaction, and the forward URL collected in the
 * context is consumed at the end.
 */
package alneren;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.util.Const;
import common.util.FuzaoThread;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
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

/**
 * Saves the submitted request parameters for an instance and forwards to the home page.
 */
public class save_params extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase
{
    /**
     * Page key handed to the context for the page URL, page id, access check, Austin-only flag and
     * current sub-menu.
     */
    static int subMenu = ResourceList.PAGE_OBJ_SAVE_PARAMS;
    static final String cvsHeader="$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/customization/jsp/save_params.jsp#1 $";
    static final String cvsTagName="$Name:  $";

    /**
     * Set once, under a lock on this instance, after _jspx_init has run.
     */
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
        Object page = this;
	JspWriter _jspx_out = null;
	Object exception = null;
    	save_params jspThis = this;
	Object _jspx_page = null;
	Stack _jspx_tagstack = new Stack(); 
       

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
            // The page context gets an 8192-character buffer with autoflush, so headers and
            // content type can still change until that much output is written.
            pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);

	    pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            _jspx_out = pageContext.getOut();
            _jspx_out.write("<!-- \n-- Example Corp Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n\n\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n");
	
  //
  // Set the page to NOT cache.
  //
  response.setHeader( "Pragma", "no-cache" );
  response.setHeader( "Expires", "-1" );
  response.setHeader( "Cache-Control", "no-cache" );
            _jspx_out.write("\n\n");
            _jspx_out.write("\n\n");
	
    // Replaces the ISO-8859-1 content type set above; this works only because nothing has been
    // flushed yet.
    response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);  
        
    
            _jspx_out.write("\n");

  AustinContext ctx = null;
  // Locking the session keeps two concurrent requests of one session from each creating and
  // storing their own context.
  synchronized(session)
  {
      if ((ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE)) == null)
      {
          _jspx_page = null;
          try {
               _jspx_page = java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
          }
          catch (ClassNotFoundException exc) {
              throw new InstantiationException(exc.getMessage());
          }
          catch (Exception exc) {
              throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
          };
          
          ctx = (AustinContext)_jspx_page;
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE); 
       }  
    }
    
            _jspx_out.write("\n");

	//try to initialize ctx from trigo principal before anything is done
	FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
	// user is non-null only when checkString yields a value for trigo_login; the context is then
	// initialized from this request before the validity check below.
	String user = common.util.StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);
	if (null != user )
  	{
    		ctx.initializeContextFromRequest(fuzaoRequest);
  	}	
	//if ctx is not valid, forward page to sign on page
	if( !( (ISecurityAuthenticationHandler) ctx.getSecurityContext() ).isValid() )
	{
    		// The current URI and query are kept as the return URL only for the secure-invoker
    		// page or when a login parameter came in; otherwise null is stored.
    		String dest = subMenu==ResourceList.PAGE_OBJ_SECURE_INVOKER || null!=user ? fuzaoRequest.getRequestURI() + "?" + fuzaoRequest.getQueryString() : null;
		ctx.getGUIContext().setJSPForwardURL(dest);
		_jspx_out.write("\n");
    		// Buffered output is discarded so the forward starts with an empty response.
    		_jspx_out.clear();
    		pageContext.forward( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "" );
    		return;
	}
	else
	{

	  // Initialize jsp page level exception handling.
	  try 
	  { 
            // Paired with unregisterThread in the finally block, which runs on every path out of
            // this try.
            FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
            // reset and begin use the same "Page::" key that end uses later, so the timing covers
            // only this request.
            ctx.getPerfLog().reset();
            ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

	    //check if user has access to the action
	    boolean invalid = false;  

	    // invalid is true only when the page is not on the exempt list and the user lacks the
	    // action id for "<pageId>__view".
	    invalid = 	subMenu!=ResourceList.PAGE_OBJ_NO_PRIVILEGE && 
		    	subMenu!=ResourceList.PAGE_OBJ_SIGN_OUT && 
		    	!((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess( ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+ "__" + "view")) &&  
		    	subMenu!=ResourceList.PAGE_OBJ_ADM_EFF_COMPANY && 
		    	subMenu!=ResourceList.PAGE_OBJ_RENDERER && 
		    	subMenu!=ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
		    	subMenu!=ResourceList.PAGE_OBJ_SIGN_OUT;
	    boolean austinRequired = ctx.getPageAustinOnlyFlag(subMenu);
	    // Access is denied when invalid, or when the page is Austin-only and the user is not,
	    // unless the page id starts with "HELP_"; a page id "HELP_X" is never denied.
	    boolean accessDenied = (invalid || (austinRequired && !ctx.isAustin())) && ctx.getPageId(subMenu).indexOf("HELP_")!=0;
	    if (accessDenied)
	    {
		// Marks the context; the save below is skipped for a denied request.
		ctx.setValid(false);
    	    }
        
            ctx.getGUIContext().setCurrentSubMenu(subMenu);
	    ctx.getCompanyId();
    	
            _jspx_out.write("\n\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n\n\n");
	  common.util.StringUtils.checkString(fuzaoRequest.getParameter("__page_id__"), "0");
	  // Target instance of the save, with 0 passed as the default.
	  int entityId = common.util.StringUtils.checkInt(fuzaoRequest.getParameter("__instance_id__"), 0);

	  //enable dbase access
            _jspx_out.write("\n\n");
	
	String errorMsg = new String("");
	if (!accessDenied)
	{
	// Starts one transaction so the delete and every add are committed or rolled back together.
	ctx.getDBContext().useTransaction();
	
	/*
  	 * save the request parameters into the instance table
  	 */
  
  	/* fetch all the form field values */
  	try
  	{
    	/* clear the old data */
    	com.ibm.ccd.customization.common.SaveParams.deleteOldParams(ctx, entityId);
    	
    	/* check all paramters, some can be null */
    	Enumeration paramNames  = fuzaoRequest.getParameterNames();
    	while (paramNames.hasMoreElements())
    	{
      	 String parameterName  = new String((String) paramNames.nextElement());
      	
      	 // The two control fields select the instance and page and are not stored as parameters.
      	 if (parameterName.equals("__page_id__") || parameterName.equals("__instance_id__")) continue;
       	 String[] parameterValues = fuzaoRequest.getParameterValues(parameterName);
       
       	 if(null == parameterValues) continue;
       	 // A multi-valued field adds one row per value, so color=red&color=blue stores two rows
       	 // named color.
       	 for(int i = 0; i < parameterValues.length; i ++)
       	 {
           com.ibm.ccd.customization.common.SaveParams.addNewParam(ctx, entityId, 
                                      common.util.StringUtils.checkString(parameterName),
                                      common.util.StringUtils.checkString(parameterValues[i]));
       	 }
    	}
  
    	ctx.getDBContext().commit();
  	}
  	catch (Exception ex)
  	{

    	 ctx.getDBContext().rollback();
    	 // errorMsg is empty on success; on failure it is the exception text, a "<br>", then the
    	 // localized not-saved message.
    	 errorMsg = "" + ex + "<br>";
    	 errorMsg = errorMsg + ctx.getMessage(ResourceList.CUSTOMIZATION_INFO_CHANGES_NOT_SAVED).toString();

  	}
  	finally
  	{
    	// Runs after commit or rollback; the outer finally calls cleanUp again.
    	ctx.getDBContext().cleanUp();
  	}
	}
            _jspx_out.write("\n\n");

    ctx.getGUIContext().setJSPForwardURL( Tools.getURL(ctx, ResourceList.PAGE_OBJ_MY_HOME) + "");
    // Encoded here because the query string is later built from the raw map values.
    ctx.getGUIContext().setJSPForwardParam("errorMsg", java.net.URLEncoder.encode(errorMsg));
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n");
    _jspx_out.write("\n\n");
    _jspx_out.write("\n");

	  }
	  catch (Throwable t) 
	  { 
	    // Default output: a script that sends the top window to the static error page.
	    String outputString = "<script language=\"JavaScript\">\n" +
			      "top.document.location.href = \"" +
			      Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) +
			      "\"\n" +
			      "</script>\n";

	    try 
	    { 
		if (!(t instanceof common.error.AustinException))
		{
	    	  Logger.getLogger( "jsp.footer" ).error( "Not an AustinException", t );
		}
        
		// The stack trace replaces the redirect only when the "exception_visible" setting is
		// "true" and the user is Austin.
		String sysProperty = common.util.Configuration.getValue("exception_visible", "");
		if ("true".equals(sysProperty) && ctx.isAustin())
		{
		 CharArrayWriter caw = new CharArrayWriter(1000);
	  	 PrintWriter pw = new PrintWriter(caw);
	  	 t.printStackTrace(pw);
	  	 String message = caw.toString();     	

		 outputString = UtilBean.showError(ctx, message);
		 pw.close();
		}
                
	    } 
	    catch (Throwable err) 
	    {
            
	    } 
	    finally
	    {
	      _jspx_out.println(outputString);
	    }

	  } 

	  finally
	  {
	
	  try
	  {
            // The page's database work is cleaned up before the performance log opens its own
            // transaction.
            ctx.getDBContext().cleanUp();
    	    ctx.getPerfLog().end( "Page::" + ctx.getPageURL(subMenu));
    	    // Perf log is logged to DB
            ctx.getDBContext().useTransaction();
    	    ctx.getPerfLog().dump();
    	    ctx.getDBContext().commit();

  	  } 
	  catch (Throwable err) 
	  {
    	    // A failed dump is rolled back and logged, and the connection is still cleaned up.
    	    ctx.getDBContext().rollback();
    	    err.printStackTrace();
    	    Logger.getLogger( "jsp.footer" ).error( "Performance: rollback", err );
  	  }
          finally
   	  {
    	    ctx.getDBContext().cleanUp();
    	  }
	  FuzaoThread.unregisterThread();
	}
    }
    
     // On the save path the forward was set to the home page; an exception thrown before that
     // leaves it unset and the error output stands.
     if ((null != ctx) && (null != ctx.getGUIContext()) && (ctx.getGUIContext().isJSPForwardSet() )) { 
	StringBuffer forwardParams = new StringBuffer("");
	HashMap params = ctx.getGUIContext().getJSPForwardParams();
	if (null != params && params.size() > 0)
	{
    		int i = 0;
    
    		Iterator it = params.entrySet().iterator();
    		while (it.hasNext())
    		{
  			Map.Entry entry = (Map.Entry)it.next();
  			String key = (String) entry.getKey();
    			String value = (String) entry.getValue();
    
    			// The first pair gets "?" and the rest "&", so {errorMsg=x} yields "?errorMsg=x";
    			// HashMap order decides the pair order.
    			if (i == 0)
          			forwardParams.append("?" + key + "=" + value + "");
      			else
          			forwardParams.append("&" + key + "=" + value + "");
    			i ++;
    		}
	}

	// The UTF-8 bytes are reread as ISO8859-1, one char per byte, so a two-byte character becomes
	// two chars.
	String redirectURL = ctx.getGUIContext().getJSPForwardURL() +  new String(forwardParams.toString().getBytes("UTF-8"), "ISO8859-1");
 	// The context lives in the session, so the URL is cleared here or a later request in this
 	// session would forward again.
 	ctx.getGUIContext().setJSPForwardURL( null );
    	_jspx_out.clear();
    	pageContext.forward( redirectURL );
      }
      else {  
            _jspx_out.write("\n");
            _jspx_out.write("\n");
            _jspx_out.write("\n");
          }
	    } catch( Throwable t ) {
		// Unflushed output is dropped before the error page is rendered.
		if (_jspx_out != null && _jspx_out.getBufferSize() != 0)
		    _jspx_out.clearBuffer();
		if(pageContext != null) pageContext.handlePageException(t);
	} finally {
		// Releases any tags still on the stack, then returns the page context to the factory.
		while (!(_jspx_tagstack.empty())) {
		    ((javax.servlet.jsp.tagext.Tag)_jspx_tagstack.pop()).release();
		}
		if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
	}
    }

}
