/*
 * Emits a JavaScript fragment that defines cat_add_mod_item and the variable CAT_ADD_MOD_ITEM,
 * holding the localized confirmation text for deleting an item. A request sets up a page context
 * and adds Cache-Control only when max_js_timeout is configured. It then takes the session's
 * AustinContext from "ctx", creating and storing one if absent, and prints its message into a
 * string literal. Failures empty the buffer and are passed to handlePageException.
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

public class cat_add_mod_item_jsp_include extends HttpJspBase {


	  public final void _jspx_init()
	      throws JspException
	  {
	  }

	  private static boolean jspxState = false;
	  public void _jspService( HttpServletRequest request,
	                           HttpServletResponse response)
	        throws IOException, ServletException
	  {
		cat_add_mod_item_jsp_include page = this;
	    JspFactory factory            = null;
	    PageContext pageContext       = null;

	    HttpSession session           = null;
	    AustinContext ctx             = null;
	    boolean newBeanctx            = false;
	    JspWriter out                 = null;

	    Stack _jspx_iterState = new Stack();
	    try{
	       // The static flag is tested again inside the lock on this instance, so simultaneous
	       // first requests call _jspx_init once. Later requests skip the lock.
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
	       // The page context has no error page URL, requires a session, uses an 8192-byte
	       // (0x2000) buffer and autoflushes. The catch block relies on this buffer.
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
	      // The default "0" suppresses the header. For example, "600" gives "max-age=600,
	      // must-revalidate".
	      if(!Configuration.getValue("max_js_timeout", "0").equals("0")){
              response.setHeader("Cache-Control", "max-age=" + Configuration.getValue("max_js_timeout", "0") + ", must-revalidate");
            }

      out.write('\n');

	    // The session lock makes lookup and creation one step, so parallel requests in one session
	    // share a single AustinContext.
	    synchronized(session) {
	      // Get context
	      ctx = (common.context.AustinContext) pageContext.getAttribute("ctx",PageContext.SESSION_SCOPE);
	         if (ctx == null){
	          newBeanctx = true;
	          try{
	            ctx = (common.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(),"common.context.AustinContext");
	          } catch (ClassNotFoundException exc) {
	            // Both failures leave through the outer Throwable handler and reach
	            // handlePageException.
	            throw new InstantiationException(exc.getMessage());
	          } catch (Exception exc) {
	            throw new ServletException(" Cannot create bean of class "+"common.context.AustinContext", exc);
	          }
	    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
	       }
	    }

      out.write("\n\nfunction cat_add_mod_item()\n{\n  this.SURE_TO_DEL_ITEM_JS = \"");
      // The message is written between the double quotes opened above, which is why it goes
      // through escapeForJS.
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SURE_TO_DEL_ITEM).toString()) );
      // Without new, `this` in non-strict script is the global object. SURE_TO_DEL_ITEM_JS becomes
      // a global property, and CAT_ADD_MOD_ITEM refers to the global object.
      out.write("\";\n  return this;\n}\n\nvar  CAT_ADD_MOD_ITEM = cat_add_mod_item();\n\n");
	    } catch (Throwable t) {
	      // Clearing drops any script already buffered, so the client does not get a half-written
	      // fragment before the error handling.
	      if (out != null && out.getBufferSize() != 0)
	         out.clearBuffer();
	      if (pageContext != null) pageContext.handlePageException(t);
	    } finally {
	      // release tag handlers
	      while (! _jspx_iterState.empty())
	         ((Tag)_jspx_iterState.pop()).release();
	      // The finally block hands the page context back to the factory whether the fragment was
	      // written or not.
	      if (factory != null) factory.releasePageContext(pageContext);
	    }
	  }


}
