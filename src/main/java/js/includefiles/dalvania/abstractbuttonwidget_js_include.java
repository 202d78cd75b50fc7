/*
 * Serves a small JavaScript snippet that defines abstractbuttonwidget() and stores its result in
 * ABSTRACTBUTTONWIDGET, with CANCEL_JS set to a message fetched through the session's context
 * object. _jspService does all the work for each request. It runs the init check, opens a page
 * context and sets an optional Cache-Control header. It then gets or creates the session-scoped
 * "ctx" object and writes the script. Any Throwable goes to the page context's handler, and the
 * finally block releases tag handlers and the page context.
 */
package js.includefiles.dalvania;

import javax.servlet.ServletException;
import javax.servlet.jsp.PageContext;

/**
 * This class contains all messages for abstractbuttonwidget.js
 *
 */


public class abstractbuttonwidget_js_include extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase {


  /**
   * Static, so it is shared by every instance; it turns true after the first _jspx_init call and
   * nothing here resets it.
   */
  private static boolean _jspx_inited = false;
  // The constructor is public so that the bean can be instantiated.
  public abstractbuttonwidget_js_include() {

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
  // The second test inside the lock stops two concurrent first requests on this instance from both
  // running _jspx_init.
  if (!_jspx_inited) {
   
    synchronized (this) {
      if (!_jspx_inited) {
        _jspx_init();
        _jspx_inited = true;
      }}
  }

  factory = javax.servlet.jsp.JspFactory.getDefaultFactory();
  response.setContentType("text/html;charset=UTF8");
  // Arguments mean no error page URL, a session is required, the buffer holds 8192 characters and
  // auto-flush is on.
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


  // A max_js_timeout of "0", which is also the default passed here, sends no header. Any other
  // value, e.g. "3600", gives "max-age=3600, must-revalidate", inserted as-is.
  if (!common.util.Configuration.getValue("max_js_timeout","0").equals("0")) {
    response.setHeader("Cache-Control", "max-age=" + common.util.Configuration.getValue("max_js_timeout","0") + ", must-revalidate");
  }


  writer.write("\n");
  common.context.AustinContext ctx = null;
  // Locking the session makes the lookup and creation of "ctx" one step, so parallel requests in
  // one session share a single instance.
  synchronized (session) {
    ctx = (common.context.AustinContext) context.getAttribute("ctx", javax.servlet.jsp.PageContext.SESSION_SCOPE);
    if (ctx == null){
      try {
        ctx = (common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
      } catch (ClassNotFoundException exc) {
        // Both wrapped failures leave the try and reach the outer catch, which passes them to
        // handlePageException.
        throw new InstantiationException(exc.getMessage());
      } catch (Exception exc) {
        throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
      }
      context.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
  }

  writer.write("\n\nfunction abstractbuttonwidget()\n{\n");

    String msg = null;
                       
    // If getMessage returns null, toString throws and the outer catch handles it.
    msg = ctx.getMessage(common.locale.ResourceList.RENDER_JAVASCRIPT_CANCEL).toString();
    
  writer.write("  this.CANCEL_JS = \"");
   writer.print(common.util.StringUtils.escapeForJS(msg));
  writer.write("\";\n  return this;\n}\n\nvar  ABSTRACTBUTTONWIDGET = abstractbuttonwidget();\n\n");
}catch(Throwable t){
  if(out != null && out.getBufferSize() != 0)
    out.clearBuffer();
  if(context != null) context.handlePageException(t);
}
finally
{

while(!tagstack.empty())
{
  ((javax.servlet.jsp.tagext.Tag)tagstack.pop()).release();
}

  // This runs whether or not rendering failed; factory is still null only if the failure came
  // before getDefaultFactory returned.
  if(factory != null) factory.releasePageContext(context);}
}
}
