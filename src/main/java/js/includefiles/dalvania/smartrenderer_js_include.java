/*
 * Serves a JavaScript snippet whose smartrenderer() function sets ITEM_MODIFIED_JS and
 * SYNC_FAIL_JS from two messages and is called once to fill SMARTRENDERER. All work happens in
 * _jspService, in a fixed order. First comes the init check, then the page context and the
 * optional Cache-Control header. Next the session-scoped "ctx" object is fetched or created,
 * because both message lookups need it. The script text is written last. Failures are cleared from
 * the buffer where possible and passed to the page context, and cleanup runs in finally.
 */
package js.includefiles.dalvania;

import javax.servlet.ServletException;
import javax.servlet.jsp.PageContext;

/**
 * This class contains all messages for smartrenderer.js
 *
 */


public class smartrenderer_js_include extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase {


  /**
   * One flag for the whole class; it becomes true after _jspx_init first completes.
   */
  private static boolean _jspx_inited = false;
  // The constructor is public so that the bean can be instantiated.
  public smartrenderer_js_include() {

  }


  public final void _jspx_init() throws org.apache.jasper.runtime.JspException 
  {


  }//_jspx_init

  public void _jspService(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
    throws java.io.IOException, javax.servlet.ServletException
  {
 javax.servlet.jsp.JspFactory factory = null;
 javax.servlet.jsp.PageContext context = null;
 Object page = null;
 Object config = null;
 javax.servlet.http.HttpSession session = null;
 javax.servlet.jsp.JspWriter writer = null;
 javax.servlet.jsp.JspWriter out = null;
 Object exception = 
    null;
 page = this;
 config = page;
 java.util.Stack tagstack = new java.util.Stack();
try{
  // The check is repeated inside the synchronized block so that a thread waiting on the lock does
  // not run _jspx_init a second time.
  if (!_jspx_inited) {
   
    synchronized (this) {
      if (!_jspx_inited) {
        _jspx_init();
        _jspx_inited = true;
      }}
  }

  factory = javax.servlet.jsp.JspFactory.getDefaultFactory();
  response.setContentType("text/html;charset=UTF8");
  // The page context here requires a session and uses an 8192-character auto-flushing buffer.
  context = factory.getPageContext(this, request, response,
              "", true, 8192, true);
  
  javax.servlet.ServletContext application = context.getServletContext();
  javax.servlet.ServletConfig _jspxConfig0 = context.getServletConfig();
  session = context.getSession();
  writer = context.getOut();
  out = writer;
  writer.write("\n");
  writer.write("\n");
  writer.write("\n");
  writer.write("\n");
  writer.write("\n");
  writer.write("\n");
  writer.write("\n");
  writer.write("\n");
  writer.write("\n\n");
  writer.write("\n\n");


  // With max_js_timeout at "0" the response carries no Cache-Control header from here; "600" would
  // give "max-age=600, must-revalidate".
  if (!common.util.Configuration.getValue("max_js_timeout","0").equals("0")) {
    response.setHeader("Cache-Control", "max-age=" + common.util.Configuration.getValue("max_js_timeout","0") + ", must-revalidate");
  }


  writer.write("\n");
  common.context.AustinContext ctx = null;
  // Holding the session lock across the get and the set keeps two requests in one session from
  // each storing their own "ctx".
  synchronized (session) {
    ctx = (common.context.AustinContext) context.getAttribute("ctx", javax.servlet.jsp.PageContext.SESSION_SCOPE);
    if (ctx == null){
      try {
        ctx = (common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
      } catch (ClassNotFoundException exc) {
        // ClassNotFoundException becomes InstantiationException and any other failure a
        // ServletException; both end in the outer catch.
        throw new InstantiationException(exc.getMessage());
      } catch (Exception exc) {
        throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
      }
      context.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
  }

  writer.write("\n\nfunction smartrenderer()\n{\n");

    String msg = null;
                       
    // Each message is placed between literal double quotes in the script after passing through
    // escapeForJS.
    msg = ctx.getMessage(common.locale.ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString();
    
  writer.write("  this.ITEM_MODIFIED_JS = \"");
   writer.print(common.util.StringUtils.escapeForJS(msg));
  writer.write("\";\n");

    // The same msg variable is reused; the first value has already been written out by this point.
    msg = ctx.getMessage(common.locale.ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString();
    
  writer.write("  this.SYNC_FAIL_JS = \"");
   writer.print(common.util.StringUtils.escapeForJS(msg));
  writer.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n\n");
}catch(Throwable t){
  // With auto-flush on, only output still held in the buffer can be discarded before the error is
  // handled.
  if(out != null && out.getBufferSize() != 0)
    out.clearBuffer();
  if(context != null) context.handlePageException(t);
}
finally
{

// Pops and releases any tag handlers left on tagstack, then releases the page context.
while(!tagstack.empty())
{
  ((javax.servlet.jsp.tagext.Tag)tagstack.pop()).release();
}

  if(factory != null) factory.releasePageContext(context);}
}
}
