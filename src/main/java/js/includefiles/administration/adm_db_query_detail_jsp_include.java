/*
 * Produces a JavaScript fragment that defines adm_db_query_detail and the variable
 * ADM_DB_QUERY_DETAIL, which carries the localized message shown when no SQL is given. Each
 * request gets a page context and may add a Cache-Control header. It then finds or creates the
 * session's AustinContext under "ctx" and prints that context's message into a string literal.
 * Errors clear the buffer and go to handlePageException.
 */
package js.includefiles.administration;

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

public class adm_db_query_detail_jsp_include extends HttpJspBase {


	  public final void _jspx_init()
	      throws JspException
	  {
	  }

	  private static boolean jspxState = false;
	  public void _jspService( HttpServletRequest request,
	                           HttpServletResponse response)
	        throws IOException, ServletException
	  {
		adm_db_query_detail_jsp_include page = this;
	    JspFactory factory            = null;
	    PageContext pageContext       = null;

	    HttpSession session           = null;
	    AustinContext ctx             = null;
	    boolean newBeanctx            = false;
	    JspWriter out                 = null;

	    Stack _jspx_iterState = new Stack();
	    try{
	       // The flag is checked twice, around a lock on this instance, so concurrent first
	       // requests run the empty _jspx_init only once. After that the static flag lets later
	       // requests skip the lock.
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
	       // The arguments are: no error page, a session required, an 8192-byte (0x2000) buffer,
	       // and autoflush. This buffer is what the catch block can clear.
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
	      // max_js_timeout defaults to "0", which means no header is sent. A value such as "3600"
	      // yields "max-age=3600, must-revalidate".
	      if(!Configuration.getValue("max_js_timeout", "0").equals("0")){
              response.setHeader("Cache-Control", "max-age=" + Configuration.getValue("max_js_timeout", "0") + ", must-revalidate");
            }

      out.write('\n');

	    // Locking on the session keeps two concurrent requests of one session from each creating
	    // and storing their own AustinContext.
	    synchronized(session) {
	      // Get context
	      ctx = (common.context.AustinContext) pageContext.getAttribute("ctx",PageContext.SESSION_SCOPE);
	         if (ctx == null){
	          newBeanctx = true;
	          try{
	            ctx = (common.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(),"common.context.AustinContext");
	          } catch (ClassNotFoundException exc) {
	            // Both failures reach the outer catch of Throwable and end in handlePageException.
	            throw new InstantiationException(exc.getMessage());
	          } catch (Exception exc) {
	            throw new ServletException(" Cannot create bean of class "+"common.context.AustinContext", exc);
	          }
	    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
	       }
	    }

      out.write("\n\nfunction adm_db_query_detail()\n{\n  this.NO_SQL_SPECIFIED_JS = \"");
      // The text lands inside the JavaScript string literal opened on the line above, so it passes
      // through escapeForJS first.
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.ADMINISTRATION_JAVASCRIPT_NO_SQL_SPECIFIED).toString()) );
      // The function is called without new, so in non-strict script `this` is the global object.
      // The property becomes global, and ADM_DB_QUERY_DETAIL holds that object.
      out.write("\";\n  return this;\n}\n\nvar  ADM_DB_QUERY_DETAIL = adm_db_query_detail();\n\n");
	    } catch (Throwable t) {
	      // This discards buffered script so that a partial fragment is not sent along with the
	      // error output.
	      if (out != null && out.getBufferSize() != 0)
	         out.clearBuffer();
	      if (pageContext != null) pageContext.handlePageException(t);
	    } finally {
	      // release tag handlers
	      while (! _jspx_iterState.empty())
	         ((Tag)_jspx_iterState.pop()).release();
	      // Runs after success or failure and returns the page context to the factory.
	      if (factory != null) factory.releasePageContext(pageContext);
	    }
	  }


}
