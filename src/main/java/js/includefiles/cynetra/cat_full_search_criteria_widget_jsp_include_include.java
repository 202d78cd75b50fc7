/*
 * Generates a JavaScript fragment defining cat_full_search_criteria_widget and the variable
 * CAT_FULL_SEARCH_CRITERIA_WIDGET, with two localized messages: one for adding a search attribute
 * and one for a search parameter set name. Each request gets a page context, may set Cache-Control
 * from max_js_timeout, and reads the session's AustinContext from "ctx" or creates and stores one.
 * It prints both messages into string literals. Errors clear the buffer and go to
 * handlePageException.
 */
package js.includefiles.cynetra;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.util.Configuration;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.IOException;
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

public class cat_full_search_criteria_widget_jsp_include_include extends HttpJspBase {


	  public final void _jspx_init()
	      throws JspException
	  {
	  }

	  private static boolean jspxState = false;
	  public void _jspService( HttpServletRequest request,
	                           HttpServletResponse response)
	        throws IOException, ServletException
	  {
		cat_full_search_criteria_widget_jsp_include_include page = this;
	    JspFactory factory            = null;
	    PageContext pageContext       = null;

	    HttpSession session           = null;
	    AustinContext ctx             = null;
	    boolean newBeanctx            = false;
	    JspWriter out                 = null;

	    Stack _jspx_iterState = new Stack();
	    try{
	       // The double check around the lock on this instance keeps _jspx_init to one run when
	       // first requests arrive together. Afterwards the static flag avoids locking.
	       if (jspxState == false) {
	          synchronized (this) {
	             if (jspxState == false) {
	                 _jspx_init();
	                 jspxState = true;
	             }
	          }
	       }
	       factory = JspFactory.getDefaultFactory();

	       response.setContentType( "text/html;charset=UTF8");
	       // The page context uses no error page, requires a session, has an 8192-byte (0x2000)
	       // buffer and autoflushes. The catch block clears this buffer on failure.
	       pageContext = factory.getPageContext(this, request, response,"",true,0x2000,true);
	       pageContext.getServletContext();
	       pageContext.getServletConfig();
	       session = pageContext.getSession();
	       out     = pageContext.getOut();



	      out.write("\n");
	      out.write("\n");


	      out.write("\n");
	      out.write("\n");
	      out.write("\n");
	      out.write("\n");
	      out.write("\n");
	      out.write("\n");

	      out.write("\n\n");
             out.write("\n\n");
	      // Unless max_js_timeout is "0", its default, the header is added. For example, "300"
	      // gives "max-age=300, must-revalidate".
	      if(!Configuration.getValue("max_js_timeout", "0").equals("0")){
              response.setHeader("Cache-Control", "max-age=" + Configuration.getValue("max_js_timeout", "0") + ", must-revalidate");
            }

      out.write('\n');

	    // Holding the session lock keeps concurrent requests of one session from creating two
	    // AustinContext objects.
	    synchronized(session) {
	      // Get context
	      ctx = (common.context.AustinContext) pageContext.getAttribute("ctx",PageContext.SESSION_SCOPE);
	         if (ctx == null){
	          newBeanctx = true;
	          try{
	            ctx = (common.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(),"common.context.AustinContext");
	          } catch (ClassNotFoundException exc) {
	            // These exceptions are caught by the outer Throwable handler and reach
	            // handlePageException.
	            throw new InstantiationException(exc.getMessage());
	          } catch (Exception exc) {
	            throw new ServletException(" Cannot create bean of class "+"common.context.AustinContext", exc);
	          }
	    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
	       }
	    }

      out.write("\n\nfunction cat_full_search_criteria_widget()\n{\n  this.ADD_SEARCH_ATTRIBUTE_JS = \"");
      // Both messages sit inside literals whose quotes are written by the surrounding write calls,
      // so each is escaped with escapeForJS.
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_ADD_SEARCH_ATTRIBUTE).toString()) );
      out.write("\";\n  this.SRCH_PARAMETER_SET_NAME_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.LOOKUP_JAVASCRIPT_SRCH_PARAMETER_SET_NAME).toString()) );
      // The function runs without new, so in non-strict script `this` is the global object. Both
      // properties become globals, and the variable holds the global object.
      out.write("\";\n  return this;\n}\n\nvar  CAT_FULL_SEARCH_CRITERIA_WIDGET = cat_full_search_criteria_widget();\n\n");
	    } catch (Throwable t) {
	      // Emptying the buffer drops a partly written fragment before the error is handled.
	      if (out != null && out.getBufferSize() != 0)
	         out.clearBuffer();
	      if (pageContext != null) pageContext.handlePageException(t);
	    } finally {
	      // release tag handlers
	      while (! _jspx_iterState.empty())
	         ((Tag)_jspx_iterState.pop()).release();
	      // Returns the page context to the factory after both success and failure.
	      if (factory != null) factory.releasePageContext(pageContext);
	    }
	  }


}
