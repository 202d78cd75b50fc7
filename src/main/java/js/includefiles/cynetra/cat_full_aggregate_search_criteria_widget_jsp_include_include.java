/*
 * Writes a JavaScript fragment defining cat_full_aggregate_search_criteria_widget and the variable
 * CAT_FULL_AGGREGATE_SEARCH_CRITERIA_WIDGET, holding four localized messages about checkboxes, the
 * search string, attributes and adding a search attribute. Per request it opens a page context,
 * sets Cache-Control when max_js_timeout is not "0", and reads or creates the session
 * AustinContext stored as "ctx". That context supplies each message, printed into its own string
 * literal. Errors clear the buffer and go to handlePageException.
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

public class cat_full_aggregate_search_criteria_widget_jsp_include_include extends HttpJspBase {


	  public final void _jspx_init()
	      throws JspException
	  {
	  }

	  private static boolean jspxState = false;
	  public void _jspService( HttpServletRequest request,
	                           HttpServletResponse response)
	        throws IOException, ServletException
	  {
		cat_full_aggregate_search_criteria_widget_jsp_include_include page = this;
	    JspFactory factory            = null;
	    PageContext pageContext       = null;

	    HttpSession session           = null;
	    AustinContext ctx             = null;
	    boolean newBeanctx            = false;
	    JspWriter out                 = null;

	    Stack _jspx_iterState = new Stack();
	    try{
	       // The flag is checked before and after taking the lock on this instance, so the empty
	       // _jspx_init runs once even when first requests overlap.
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
	       // The arguments are: no error page, a session needed, an 8192-byte (0x2000) buffer, and
	       // autoflush. The catch block clears that buffer.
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
	      // A configured value such as "1800" produces "max-age=1800, must-revalidate". The
	      // default "0" leaves the header unset.
	      if(!Configuration.getValue("max_js_timeout", "0").equals("0")){
              response.setHeader("Cache-Control", "max-age=" + Configuration.getValue("max_js_timeout", "0") + ", must-revalidate");
            }

      out.write('\n');

	    // Under the session lock, requests of one session cannot each create an AustinContext and
	    // overwrite one another's "ctx".
	    synchronized(session) {
	      // Get context
	      ctx = (common.context.AustinContext) pageContext.getAttribute("ctx",PageContext.SESSION_SCOPE);
	         if (ctx == null){
	          newBeanctx = true;
	          try{
	            ctx = (common.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(),"common.context.AustinContext");
	          } catch (ClassNotFoundException exc) {
	            // Both failures are caught by the outer catch of Throwable and handed to
	            // handlePageException.
	            throw new InstantiationException(exc.getMessage());
	          } catch (Exception exc) {
	            throw new ServletException(" Cannot create bean of class "+"common.context.AustinContext", exc);
	          }
	    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
	       }
	    }

      out.write("\n\nfunction cat_full_aggregate_search_criteria_widget()\n{\n  this.NO_CHECKBOXES_SELECTED_JS = \"");
      // Each message below fills a literal whose opening quote was written just before it, and
      // each is escaped with escapeForJS. The literal text between the print calls closes one
      // property and opens the next.
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_NO_CHECKBOXES_SELECTED).toString()) );
      // Adding a message means keeping this pattern: the closing quote and semicolon, the next
      // property name, and the opening quote all go in one write.
      out.write("\";\n  this.NO_SEARCH_STRING_SPECIFIED_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_NO_SEARCH_STRING_SPECIFIED).toString()) );
      out.write("\";\n  this.NO_ATTRIBUTES_SELECTED_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_NO_ATTRIBUTES_SELECTED).toString()) );
      out.write("\";\n  this.ADD_SEARCH_ATTRIBUTE_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_ADD_SEARCH_ATTRIBUTE).toString()) );
      // Called without new, so in non-strict script all four properties are set on the global
      // object, and the variable refers to that object.
      out.write("\";\n  return this;\n}\n\nvar  CAT_FULL_AGGREGATE_SEARCH_CRITERIA_WIDGET = cat_full_aggregate_search_criteria_widget();\n\n");
	    } catch (Throwable t) {
	      // Discards buffered script so a partial set of properties is not sent with the error.
	      if (out != null && out.getBufferSize() != 0)
	         out.clearBuffer();
	      if (pageContext != null) pageContext.handlePageException(t);
	    } finally {
	      // release tag handlers
	      while (! _jspx_iterState.empty())
	         ((Tag)_jspx_iterState.pop()).release();
	      // Releases the page context on both the normal and the error path.
	      if (factory != null) factory.releasePageContext(pageContext);
	    }
	  }


}
