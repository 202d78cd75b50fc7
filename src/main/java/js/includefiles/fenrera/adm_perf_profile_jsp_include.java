/*
 * Serves a JavaScript snippet that defines adm_perf_profile() and stores its result in
 * ADM_PERF_PROFILE, with WANT_DEL_PROFILE_JS holding one message from the session's context
 * object. _jspService handles each request in order. It runs the guarded init, sets up the page
 * context and the optional caching header, and gets or creates "ctx" in session scope. It then
 * emits the script. Errors are sent to the page context's handler, and the finally block releases
 * the page context back to the factory.
 */
package js.includefiles.fenrera;

import javax.servlet.ServletException;
import javax.servlet.jsp.PageContext;

/**
 * This class contains all messages for adm_perf_profile.js
 *
 */

public class adm_perf_profile_jsp_include extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase {


  /**
   * Static and set once _jspx_init has run; the check in _jspService reads it before taking any
   * lock.
   */
  private static boolean _jspx_inited = false;
  // The constructor is public so that the bean can be instantiated.
  public adm_perf_profile_jsp_include() {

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
  // This is a double check: the flag is tested again under the lock before _jspx_init is called
  // and the flag is set.
  if (!_jspx_inited) {
   
    synchronized (this) {
      if (!_jspx_inited) {
        _jspx_init();
        _jspx_inited = true;
      }}
  }

  factory = javax.servlet.jsp.JspFactory.getDefaultFactory();
  response.setContentType("text/html;charset=UTF8");
  // Requests a page context with a session, an 8192-character buffer and auto-flush enabled.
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


  // The config value is read twice; any value other than "0", e.g. "86400", becomes
  // "max-age=86400, must-revalidate".
  if (!common.util.Configuration.getValue("max_js_timeout","0").equals("0")) {
    response.setHeader("Cache-Control", "max-age=" + common.util.Configuration.getValue("max_js_timeout","0") + ", must-revalidate");
  }


  writer.write("\n");
  common.context.AustinContext ctx = null;
  // Synchronizing on the session ensures that at most one "ctx" is created and stored for
  // concurrent requests in that session.
  synchronized (session) {
    ctx = (common.context.AustinContext) context.getAttribute("ctx", javax.servlet.jsp.PageContext.SESSION_SCOPE);
    if (ctx == null){
      try {
        ctx = (common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
      } catch (ClassNotFoundException exc) {
        // Instantiation failures are rethrown here and caught by the outer catch, so no script is
        // written.
        throw new InstantiationException(exc.getMessage());
      } catch (Exception exc) {
        throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
      }
      context.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
  }

  writer.write("\n\nfunction adm_perf_profile()\n{\n");

    String msg = null;
                       
    // The message is turned into a string and then escaped before it goes into the quoted
    // JavaScript literal.
    msg = ctx.getMessage(common.locale.ResourceList.PERFORMANCE_JAVASCRIPT_WANT_DEL_PROFILE).toString();
    
  writer.write("  this.WANT_DEL_PROFILE_JS = \"");
   writer.print(common.util.StringUtils.escapeForJS(msg));
  writer.write("\";\n  return this;\n}\n\nvar  ADM_PERF_PROFILE = adm_perf_profile();\n\n");
}catch(Throwable t){
  // Output that is still buffered is cleared so the error handling does not follow part of the
  // script.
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

  // Releases the page context whenever the factory was obtained, including after an error.
  if(factory != null) factory.releasePageContext(context);}
}
}
