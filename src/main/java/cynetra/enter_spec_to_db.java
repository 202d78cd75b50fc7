/*
 * Handles a request that loads spec XML into the database. It takes the text of the "xml" request
 * parameter, writes it to a uniquely named file under a public folder, and has an XML-to-database
 * bridge import that file inside one transaction. First it gets or creates the session's shared
 * context, sends callers whose security context is invalid to the login page, and checks
 * page-level view privileges. On success the response shows a link to the saved file or calls back
 * into the opener window; on failure it rolls back and tells the opener. Afterwards it follows any
 * pending forward URL on the GUI context.
 */
package cynetra;

import com.ibm.ccd.content.impexp.XMLDBBridgeFactory;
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
import common.util.AustinWriter;
import common.util.Configuration;
import common.util.Const;
import common.util.FileUtils;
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

/**
 * Servlet-style page class whose only request entry point is _jspService; subMenu is the page key
 * used for URL, privilege and performance lookups.
 */
public  class enter_spec_to_db extends HttpJspBase {

//-------------------- data members ---------------------------------

	static int subMenu = ResourceList.PAGE_OBJ_ENTER_SPEC_TO_DB;

	static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/content/jsp/enter_spec_to_db.jsp#1 $";
	static final String cvsTagName = "$Name:  $";

	/**
	 * Set once, while holding a lock on this instance, by the double-checked block at the start of
	 * _jspService.
	 */
	private static boolean _jspx_inited = false;

	
/* 
 * This jsp  collects the spec information and passes the xml to the importer and 
 * creates the data in the database
 * 
 */
  public final void _jspx_init() throws JspException {
  }

  /**
   * Writes a buffered HTML response, or forwards to another page, based on session state,
   * privileges and the outcome of the import.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    Object /*javax.servlet.http.HttpSession*/ session = null;
    Object /*javax.servlet.ServletContext*/ application = null;
    Object /*javax.servlet.ServletConfig*/ config = null;
    Object /*java.lang.Object*/ page = null;
    JspWriter _jspx_out = null;
    enter_spec_to_db _jspx_page_enter_spec_to_db = this;
    Object /*java.lang.Throwable*/ exception = null;
    // tags to release at the end of the request
    Stack stack = new Stack();
    
          try {

      // Double-checked so only the first request pays for the lock and the init call; later
      // requests see the flag and skip both.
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
            // The page context is created with session support, an 8192-char buffer and autoflush.
            // That buffer is what lets the clear() calls before each forward throw away output
            // already written.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                        "", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = (HttpSession) pageContext.getSession();



            


              // write out html for jsp
              _jspx_out = pageContext.getOut();
              _jspx_out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n\n");

                              _jspx_out.write("\n");

                              _jspx_out.write("\n");

                              _jspx_out.write("\n");

                              _jspx_out.write("\n");

                              _jspx_out.write("\n");

                              _jspx_out.write("\n");

                              _jspx_out.write("\n");

                              _jspx_out.write("\n");

                              _jspx_out.write("\n");

                              _jspx_out.write("\n");

                              _jspx_out.write("\n");

                              _jspx_out.write("\n");

                              _jspx_out.write("\n");

                              _jspx_out.write("\n");

                              _jspx_out.write("\n\n");

                              _jspx_out.write("    \n\n");

                              _jspx_out.write("\n");

                              _jspx_out.write("\n\n");

                              _jspx_out.write("\n");

                              _jspx_out.write("\n");

                              _jspx_out.write("\n");

                              _jspx_out.write("\n");

                              _jspx_out.write("\n");

                              _jspx_out.write("\n");

                              _jspx_out.write("\n");

                              _jspx_out.write("\n");

                              _jspx_out.write("\n");


		// Three headers keep browsers and proxies from caching, since each response reports the
		// result of a fresh import.
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Expires", 	"-1");
		response.setHeader("Cache-Control", "no-cache");

                              _jspx_out.write("\n\n");

                              _jspx_out.write("\n\n");


// Replaces the content type set earlier with the configured charset; this has to happen before any
// output is committed.
response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

                              _jspx_out.write("\n");

AustinContext ctx;
// if context exists in session, get it
// otherwise create and initialize one
boolean ctxInitialized = false;
// Locking the session makes the lookup-then-create step atomic across concurrent requests in one
// session, so at most one context is stored per session.
synchronized (session) {
	if ((ctx = (AustinContext)
		pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE)) == null) {
		ctxInitialized = true;
		String beanName = "common.context.AustinContext";
			Object __bean = null;
			try {
				// The bean is loaded through this class's loader; ClassNotFoundException is
				// rethrown as InstantiationException, and any other failure is wrapped in a
				// ServletException.
				__bean = Beans.instantiate(this.getClass().getClassLoader(), beanName);
			} catch (java.lang.ClassNotFoundException exc) {
				throw new InstantiationException(exc.getMessage());
			} catch (Exception exc) {
				throw new ServletException(" Cannot create bean of class " + beanName, exc);
            }
		ctx = (AustinContext) __bean;
		pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
	}
}

                              _jspx_out.write("\n");

// initialize the context from request
FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
// The default is null when the parameter is absent, so the context is re-initialised from the
// request only when that login token is present.
String tigoSSOToken = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);
if(tigoSSOToken != null) {
	ctx.initializeContextFromRequest(fuzaoRequest);
}
ISecurityAuthenticationHandler securityContext = (ISecurityAuthenticationHandler)ctx.getSecurityContext();
// For an invalid session, the return URL after login is recorded only for the secure-invoker page
// or when a token arrived; otherwise any earlier forward URL is cleared.
if(!securityContext.isValid()) {
       if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || tigoSSOToken != null)
       {
       	// use the current request URI to be redisplayed after a good login.
			String forwardTargetURL = fuzaoRequest.getRequestURI() + "?" + fuzaoRequest.getQueryString();
			ctx.getGUIContext().setJSPForwardURL(forwardTargetURL); // this is for subsequent login redirection
       }
       else
       {
		   	String forwardTargetURL = null;
		   	ctx.getGUIContext().setJSPForwardURL(forwardTargetURL);
		}

                              _jspx_out.write("\n");

		// Clears the buffered output so the forward starts from an empty response. This return
		// sits outside the inner try, so the performance finally block below does not run on this
		// path.
		_jspx_out.clear();
		pageContext.forward( Tools.getURL( ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN ) + ""  );
		return;
} else {
	try {
		// register the page URL with the current thread
		FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

		// clear any Trigo agent logging info
		ctx.getPerfLog().reset();

		// initialize performance logging
		ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

		// A page is blocked when the user lacks the "<pageId>__view" action. The no-privilege and
		// sign-out pages are never checked, and four listed pages are allowed even without view
		// access.
		boolean insufficientPrivileges = false;
		// check for resource flag permissions for page
		// If user does not have any access to this page and if the access is required the page is 'invalid',
		// do not allow page access
		if( subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
		&& subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
		&& ! ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(
				ObjectActionInfo.getObjectActionId( ctx.getPageId(subMenu)+"__view" ) ) ) {
				// pages allowed without view access
				if( !( subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
					  || subMenu == ResourceList.PAGE_OBJ_RENDERER
					  || subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
					  || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT ) ) {
					insufficientPrivileges = true;
				}
		}
		// only allowed if user is at company 1
		if( ctx.getPageAustinOnlyFlag(subMenu) && ! ctx.isAustin() ) {
			insufficientPrivileges = true;
		}

		// Handle disabling context if user does not have privileges for the current page
		if( insufficientPrivileges) {
			// Do not allow this page to be accessed.
			if(ctx.getPageId(subMenu).indexOf("HELP_")!=0){
				ctx.setValid(false);
				return;
			}
		}

		ctx.getGUIContext().setCurrentSubMenu(subMenu);

		ctx.getCompanyId();

                              _jspx_out.write("\n\n");

                              _jspx_out.write("\n");

                              _jspx_out.write("\n");

// A missing parameter leaves the literal "-1", which is written to the file and handed to the
// import as is.
String xmlString = StringUtils.checkString(fuzaoRequest.getParameter("xml"), "-1");
String tmpFolderPath = Const.TOP+"/public_html/created_files/spec_xml/";
// The unique name is relative. It is joined with the folder to write the file and reused under
// /created_files/spec_xml/ for the success link.
String inputFileName =FileUtils.getUniqueFileName(ctx,tmpFolderPath,"${n}_spec.xml");
String fileName =tmpFolderPath+inputFileName;
// This local out is the file writer, not the page output, which goes through _jspx_out. The file
// is closed before the import so the bridge reads complete content.
PrintWriter out = new AustinWriter(fileName);
out.write(xmlString);
out.flush();
out.close();

// The transaction starts before toDB so that one commit or rollback covers the whole import;
// cleanUp in the finally releases it on both paths.
ctx.getDBContext().useTransaction();
try{
	XMLDBBridgeFactory.getBridge(ctx,fileName).toDB();
	ctx.getDBContext().commit();
	// When isAustin() holds, the success page links to the saved XML file instead of signalling
	// the opener.
	if(ctx.isAustin())
	{
		_jspx_out.println("<html><head> <link rel=stylesheet href=\"/css/pa.css\" type=\"text/css\"></head><body bgcolor=\"#DFD8C0\"><table>");
		_jspx_out.println("<tr><td>");
		_jspx_out.println(" As a Trigo user, you can see the xml file that was used to upload the spec <br>");
		_jspx_out.println("<a href=\"/created_files/spec_xml/"+inputFileName +"\" TARGET='_blank'> The XML file for the Spec </a>");
		_jspx_out.println("</td></tr>");
		_jspx_out.println("</table>");
	}
	else
	{
		// Assumes this page runs in a popup whose opener window defines sendComplete().
		_jspx_out.println("<html><head> <link rel=stylesheet href=\"/css/pa.css\" type=\"text/css\"></head><body bgcolor=\"#DFD8C0\">");
       	_jspx_out.println("<script  language=\"JavaScript\">");      
       	  _jspx_out.println("opener.sendComplete();");
       	  _jspx_out.println("</script>");
	}
	} catch (Exception exs){
				 			// On any import failure the transaction is rolled back, the opener's
				 			// viewOnlyFlag is reset to false, and the exception is logged with its
				 			// stack trace.
				 			ctx.getDBContext().rollback();
				            _jspx_out.println("<html><body><table>");
							_jspx_out.println("<tr><td>");
							_jspx_out.println("There was an error importing the spec into the database \n");
			 				_jspx_out.println("<script  language=\"JavaScript\">");
							_jspx_out.println("opener.viewOnlyFlag = false;");
						    _jspx_out.println("</script>");
						    _jspx_out.println("</td></tr>");
							_jspx_out.println("</table>");
							Logger log = (Logger) Logger.getLogger("jsp.enter_spec_to_db");
			log.error("There was an error importing the spec into the database",exs);
				} finally {
					ctx.getDBContext().cleanUp();
				}

                              _jspx_out.write("\n</body>\n");

                              _jspx_out.write("\n");

                              _jspx_out.write("\n");

                              _jspx_out.write("\n");

                              _jspx_out.write("\n");

                              _jspx_out.write("\n");

                              _jspx_out.write("\n");

                              _jspx_out.write("\n");

                              _jspx_out.write("\n\n");

                              _jspx_out.write("\n");

	} catch (Throwable t) {

		// generic error page for page context
		String errorMessage = "<script language=\"JavaScript\">\n" +
			"top.document.location.href = \"" +
			Tools.getURL( ctx, ResourceList.PAGE_OBJ_STATIC_ERROR ) + "\"\n" +
			"</script>\n";

		try {
			// AustinException instances are not logged here; any other throwable is logged under
			// the footer logger.
			if( !( t instanceof AustinException ) ) {
				Logger log = (Logger) Logger.getLogger("jsp.footer");
            	log.error( "Not an AustinException", t );
			}

     // Expose the message in the JSP only for Austin
      String strExceptionVisible = Configuration.getValue("exception_visible", "");
      if( "true".equals(strExceptionVisible) && ctx.isAustin() ) {
				CharArrayWriter cw = new CharArrayWriter(1000);
				PrintWriter pw = new PrintWriter(cw);
                                t.printStackTrace(pw);
                                errorMessage = UtilBean.showError(ctx, cw.toString());
				pw.close();
      	}
		} catch(Throwable t1) {
				// if there's an exception, just show the generic error
				;
		} finally {
			_jspx_out.println( errorMessage );
		}
	} finally {
		// cleanUp drops leftover database state first. The performance log is then ended and
		// dumped in its own transaction, so an earlier rollback does not discard it; a failure
		// here rolls back only that dump.
		try {
			ctx.getDBContext().cleanUp();

			ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
			ctx.getDBContext().useTransaction();
			ctx.getPerfLog().dump();
			ctx.getDBContext().commit();
		} catch (Throwable t1) {
			ctx.getDBContext().rollback();
			t1.printStackTrace();

			Logger log = (Logger) Logger.getLogger("jsp.footer");
            log.error( "Performance: rollback", t1 );
		} finally {
			ctx.getDBContext().cleanUp();
		}
		// Pairs with registerJSP at the start of the privileged branch, so the thread registration
		// ends even when the page body throws.
		FuzaoThread.unregisterThread();
	}
}

		String jspForwardUrl = null;
		// A forward URL set on the GUI context during this request sends the user elsewhere
		// instead of finishing the page. Parameters are joined in map order, for example {a=1,
		// b=2} gives "?a=1&b=2".
		if(null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet() ) {
			StringBuffer forwardParamList = new StringBuffer("");
			HashMap jspForwardMap = ctx.getGUIContext().getJSPForwardParams();
			// create the forward parameter list
			if(null != jspForwardMap && jspForwardMap.size() > 0) {
				Iterator it = jspForwardMap.entrySet().iterator();
				int count =0;
				while (it.hasNext()) {
					Map.Entry pairs = (Map.Entry)it.next();
					String key = (String)pairs.getKey();
					String val = (String)pairs.getValue();
					if(count == 0) {
						forwardParamList.append( "?" +  key + "=" + val + "" );
					} else {
						forwardParamList.append( "&" +  key + "=" + val + "" );
					}
					count++;
				}
			}

			// Decoding the UTF-8 bytes as ISO8859-1 turns each byte into one char, so a two-byte
			// character becomes two chars. The forward URL is then cleared so it is followed only
			// once.
			jspForwardUrl = ctx.getGUIContext().getJSPForwardURL() + new String(forwardParamList.toString().getBytes("UTF-8"),"ISO8859-1");
			ctx.getGUIContext().setJSPForwardURL(null);
			_jspx_out.clear();
			pageContext.forward( jspForwardUrl );
			return;
		} 
		

                              _jspx_out.write("\n");

                              _jspx_out.write("\n");

                              _jspx_out.write("\n</html>\n");

          } catch (Throwable t) {
              // Outer handler for anything not caught above: it discards buffered output and hands
              // the throwable to the page context's exception handling.
              if (_jspx_out != null && _jspx_out.getBufferSize() != 0)
                _jspx_out.clearBuffer();
              if (pageContext != null) pageContext.handlePageException(t);
          } finally {
      // release the tags used by the page
      while(!stack.empty()){
        // Releases the tags in reverse order of use, then returns the page context to the factory
        // so the container can reuse it.
        Tag t = (Tag)stack.pop();
        t.release();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
