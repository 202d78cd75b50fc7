/*
 * Serves an HTML page loaded into an iframe. The page's script finds the parent window's catalog
 * explorer by the ctgExplorerId parameter and runs JavaScript generated by a per-catalog-type
 * server, unlocking the explorer afterwards. Before rendering, the page gets or creates the
 * session's AustinContext and may re-initialise it from a login request. It forwards
 * unauthenticated users to the login page and marks the context invalid when view access is
 * missing. Failures in the page body become a redirect script, or a stack trace where configured.
 * Cleanup then ends and dumps the performance log inside a transaction, and a forward URL set on
 * the GUI context is honoured last.
 */
package cynetra;

import com.ibm.ccd.content.view.CatalogExplorerServerFactory;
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

public class catalogExplorerServer extends HttpJspBase
{
    /**
     * Identifies this page to ResourceList-based lookups: page URL, page id for the
     * view-permission check, the performance-log label and the GUI's current submenu.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CATALOG_EXPLORER_SERVER;

    private static Logger logger = Logger.getLogger("jsp.catalogExplorerServer");

  	/**
  	 * Static flag, checked twice around the synchronized block in _jspService so that _jspx_init
  	 * runs once for the class.
  	 */
  	private static boolean _jspx_inited = false;

  	public final void _jspx_init() throws JspException
  	{}

    // Escapes a value so it can be placed inside a quoted JavaScript string
    private static String escapeJsString(String value)
    {
        // Null passes through, and JspWriter.print writes a null String as "null", so a missing
        // ctgExplorerId is looked up in the script as CatalogExplorer['null'].
        if (value == null)
        {
            return null;
        }
        StringBuffer escaped = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                // Each character is handled once, so no escaping is applied twice; for example
                // it's becomes it\'s and a\b becomes a\\b.
                case '\\': case '\'': case '"': escaped.append('\\').append(c); break;
                // Angle brackets become hex escapes so a value containing a closing script tag
                // cannot end the surrounding script element.
                case '<': escaped.append("\\x3c"); break;
                case '>': escaped.append("\\x3e"); break;
                // Raw line breaks would end the JavaScript string literal, so they are written as
                // escape sequences.
                case '\n': escaped.append("\\n"); break;
                case '\r': escaped.append("\\r"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

	public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{

    JspFactory _jspxFactory = null;
	javax.servlet.jsp.PageContext pageContext = null;
	HttpSession session = null;
	JspWriter out = null;
    Object page = this;
	JspWriter _jspx_out = null;
    Stack _jspx_tagStack = new Stack();


	    
    try 
    {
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
		// Session creation is enabled, with an 8192-character buffer and autoflush; the buffer is
		// what lets out.clear() drop output before the forwards below.
		pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
		pageContext.getServletContext();
		pageContext.getServletConfig();
		session = pageContext.getSession();
		out = pageContext.getOut();
		_jspx_out = out;

    out.write(" \n\n");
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


		   // These three headers together stop browsers and proxies from caching the page, so each
		   // iframe load reaches the server.
		   response.setHeader("Pragma", "no-cache");//HTTP 1.0
		   response.setHeader("Expires", "-1"); //prevents caching at the proxy server
		   response.setHeader("Cache-Control", "no-cache");

    out.write("\n\n");
    out.write("\n\n");
    
		  // Replaces the ISO-8859-1 content type set above, which works because nothing has been
		  // flushed yet.
		  response.setContentType(new StringBuffer().append("text/html; charset=").append(Const.CHARSET_VALUE).toString());
    out.write("\n");
        AustinContext ctx = null;
        // Locking the session stops two concurrent requests of one session from each creating and
        // storing their own context.
        synchronized (session) 
        {
            ctx =(AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
            if (ctx == null)
            {
                try 
                {
                    ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
                }
                catch (ClassNotFoundException exc) 
                {
                	// Thrown inside the outer try, so it reaches the final catch and is passed to
                	// handlePageException.
                	throw new InstantiationException(exc.getMessage());
                }
                catch (Exception exc) 
                {
                	throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
                }
                pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
            }
        }
    out.write("\n");

        FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
        // Only a request carrying a trigo_login value re-initialises the context from its
        // parameters, for example a login submitted directly to this URL.
        String loginUser = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);

        if (loginUser!=null)
        {
            ctx.initializeContextFromRequest(fuzaoRequest);
        }

        if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
		{
		   /*
            * Automatically save the jsp page url upon login to make sure user return to the page after login
            * if already logged in, saves URL only when user clicks "Validate" button on UIServer
            */	
        	// subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER is for UIServer, 2c does not need to bring the user back
        	// to this UIServer action as the action has already been performed.
		   String lastPageURL = (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER  || null != loginUser) ? ((HttpServletRequest) fuzaoRequest).getRequestURI() + "?" + ((HttpServletRequest) fuzaoRequest).getQueryString() : null; 
		   // The return URL is kept only for the secure invoker page or when a trigo_login was
		   // sent; otherwise null is stored.
		   ctx.getGUIContext().setJSPForwardURL(lastPageURL);
    out.write("\n");
    // Buffered output must be discarded before forwarding, since a forward needs an uncommitted
    // response.
    out.clear();
		   pageContext.forward(new StringBuffer().append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)).append("").toString());             
		   // This return skips the inner try, so its cleanup finally does not run on this path;
		   // the outer finally still releases the page context.
		   return;
		}
		   try 
		   {
		       // Paired with unregisterThread in the cleanup finally below.
		       FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
		       // The perf log is reset for each request, and the matching end call below rebuilds
		       // the same "Page::" label.
		       ctx.getPerfLog().reset();
		       ctx.getPerfLog().begin(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());

               /**
               *    Check to see if user has access to the current subMenu
               *
               */
               boolean bDenyAccess = 
               			   (
                   		   	 (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
                   		   	 &&(subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
                           	 && 
                           	 (
                           	   !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(new StringBuffer().append(ctx.getPageId(subMenu)).append("__view").toString()))
                           	  
                           	 )
                           	
                           	 && 
                           	 (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) 
                           	 && 
                           	 (subMenu != ResourceList.PAGE_OBJ_RENDERER) 
                           	 && 
                           	 (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
                           	 &&
                           	 (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
                       	);

               // Austin-only pages are refused for contexts where isAustin() is false.
               boolean bAustinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

               // A refused page invalidates the context unless its page id starts with HELP_:
               // indexOf returns 0 only for that prefix, so HELP_X is never invalidated. Rendering
               // below still continues.
               if ((bDenyAccess || bAustinOnly) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0))
               {
            	   ctx.setValid(false);
               }

			   ctx.getGUIContext().setCurrentSubMenu(subMenu);
		
			   ctx.getCompanyId();
    out.write("\n\n");
    out.write("\n");
    out.write("\n\n");
    
  // Either parameter may be absent; catalogType picks the generator below.
  String ctgExplorerId = fuzaoRequest.getParameter("ctgExplorerId");
  String catalogType = fuzaoRequest.getParameter("catalogType");
  // With debug=true the body gets no onload, so the iframe keeps the generated script instead of
  // navigating to about:blank.
  String onloadBody = StringUtils.checkBoolean(fuzaoRequest.getParameter("debug"), false) ?  "" : "onload=\"window.location.href='about:blank';\"";

    out.write("\n\n<html>\n  // onload, clear iframe so that IE progress bar doesn't get stuck forever\n  <body ");
    out.print(onloadBody);
    out.write(">\n");
    out.write("\n");
    out.write("\n<script src=\"/js/includefiles/js/utils_js_include.jsp\" ></script>\n    <script src=\"/js/modules/utils.js\"></script>\n");
    out.write("\n\n    <script>\n\n    ");
    out.write("\n    function main()\n    {\n        setLastPostTime();\n        var ctgExplorer = window.parent.CatalogExplorer['");
    // The id sits inside a single-quoted JavaScript string, hence the escaping.
    out.print( escapeJsString(ctgExplorerId) );
    out.write("'];\n        if(ctgExplorer != null)\n        {\n            try\n            {\n               ");
    // The generator writes straight into the page output, inside a try whose emitted finally
    // unlocks the explorer even if the generated code throws in the browser.
    CatalogExplorerServerFactory.getCatalogExplorerServerForCatalogType(catalogType, ctx, fuzaoRequest).genJavaScript(_jspx_out);
    out.write("\n\n            }\n            finally\n            {\n                ctgExplorer.unlock();\n            }\n        }\n        else\n        {\n            alert( \"");
    out.print(ctx.getMessage(ResourceList.CATALOG_ERROR_CATALOG_EXPLR_NOT_FOUND).toString());
    out.write("\" );\n        }\n    }\n    main();\n\n    </script>\n  </body>\n</html>\n\n");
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
	                          catch (Throwable e)
	                          {

	                             // Default error response: a script that sends the top window to
	                             // the static error page.
	                             String script =
	                             (
	                               new StringBuffer()
	                               .append("<script language=\"JavaScript\">\n")
	                               .append("top.document.location.href = \"").append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR))
	                               .append("\"\n")
	                               .append("</script>\n")
	                               .toString()
	                             );
	                             try 
	                             {
		                            // Only failures that are not AustinException are logged with
		                            // their stack trace.
		                            if (!(e instanceof AustinException))
		                            {
		                                Logger.getLogger("jsp.footer").error("Not an AustinException", e);
		                            }

		                            // The trace is shown only when the exception_visible setting
		                            // is exactly "true" and the context is an Austin one.
		                            boolean bExceptionEnabled = "true".equals(Configuration.getValue("exception_visible", ""));
                                    if (bExceptionEnabled && ctx.isAustin())
                                    {
                                        CharArrayWriter caw = new CharArrayWriter(1000);
                                        PrintWriter pw = new PrintWriter(caw );
                                        e.printStackTrace(pw);
                                        script = UtilBean.showError(ctx, caw.toString());
                                        pw.close();
                                    }
                                } 
	                            catch (Throwable e2) 
	                            {
                                    // DO NOTHING
                                }
                                finally 
	                            {
                                    // Prints whichever script was chosen, even if building the
                                    // detailed one failed partway.
                                    out.println(script);
                                }
	                       } 
	                       finally 
	                       {
	                           // cleanup the context which performs easier cleanup
	                           // of connections and other objects.
		                       try 
	                    	   {
		                           // Ending the perf log and dumping it happen between
		                           // useTransaction and commit, so any failure there rolls the
		                           // transaction back.
		                           ctx.getDBContext().cleanUp();
		
		                           ctx.getPerfLog().end(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());
		                           ctx.getDBContext().useTransaction();
		                           ctx.getPerfLog().dump();
		                           ctx.getDBContext().commit();
								}
		                        catch (Throwable e)
								{
			                        ctx.getDBContext().rollback();
			                        e.printStackTrace();
			                        Logger.getLogger("jsp.footer").error("Performance: rollback", e);
								}
		                        finally 
		                        {
		                            // Runs whether the commit succeeded or the rollback path was
		                            // taken.
		                            ctx.getDBContext().cleanUp();
								}
		                        FuzaoThread.unregisterThread();
		                   }
		                   // Reached after both a normal render and a handled failure, so a
		                   // forward requested during either one still happens.
		                   if ((null != ctx) && (null != ctx.getGUIContext()) && (ctx.getGUIContext().isJSPForwardSet() ))
		                   {
		                  	   StringBuffer reqParams = new StringBuffer("");
		                  	   HashMap forwardParms = ctx.getGUIContext().getJSPForwardParams();
		                  	   if ((null != forwardParms) && (forwardParms.size() > 0))
		                  	   {
		                          Set s = forwardParms.entrySet();
		                          int i = 0;
		                          for (Iterator it = s.iterator(); it.hasNext();i++) 
		                          {
		                              // the key/value pair
		                              Map.Entry m = (Map.Entry)it.next();
		                              String key = (String)m.getKey();
		                              String value = (String)m.getValue();
		                              // The first pair opens the query with '?' and later ones use
		                              // '&'; for {a=1, b=2} this gives ?a=1&b=2, in HashMap
		                              // iteration order, with keys and values appended as they
		                              // are.
		                              if (i == 0)
		                              {
		                             	 reqParams.append(new StringBuffer().append("?").append(key).append("=").append(value).append("").toString());
		                              }
		                              else
		                              {
		                             	 reqParams.append(new StringBuffer().append("&").append(key).append("=").append(value).append("").toString());
		                              }
		                          }
		                  	   }

		                       //if there are special characters in the URL, we have to convert the string accordingly (properly UTF-8 formatted).
		                       String forwardString = new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL()).append(new String(reqParams.toString().getBytes("UTF-8"),"ISO8859-1")).toString();
		                       // The query string was re-read as its UTF-8 bytes taken as
		                       // ISO-8859-1 characters, so é becomes the two characters Ã©.
		                       // Clearing the stored URL stops the session-scoped context from
		                       // forwarding again on a later request.
		                       ctx.getGUIContext().setJSPForwardURL(null);
    // Discards the page's buffered output so the forward target starts with an empty response.
    out.clear();
		                       pageContext.forward(forwardString);
		                   }
						   else 
						   {
    out.write("\n");
    out.write("\n");
    out.write("\n\n");
 				       }
  	      }
          catch (Throwable t) 
          {
            // out is still null if the failure came before getOut, and clearing first keeps
            // partial page output out of the error response.
            if (out != null && out.getBufferSize() != 0)
            {
                out.clearBuffer();
            }
            if (pageContext != null)
            {
                pageContext.handlePageException(t);
            }
          }
          finally 
          {
          	// Runs on every path, including the early return after the login forward, and hands
          	// the page context back to the factory.
          	while(!_jspx_tagStack.empty())
          	{
          		((Tag)_jspx_tagStack.pop()).release();
          	}
          	if (_jspxFactory != null)
          	{
          		_jspxFactory.releasePageContext(pageContext);
          	}
          }
	}
}
