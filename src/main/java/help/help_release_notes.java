/*
 * Serves a help page that shows a release-notes PDF in a full-window iframe, but only after a
 * login check against a per-session context. The context bean is created at most once per session
 * and reused across requests. If its security context is not valid, the request is forwarded to
 * the login page. Otherwise the page is registered with the thread tracker and timed, its access
 * flags are checked, and the HTML is written. Errors become a redirect script. A finally step
 * stores the timing in a committed transaction, and a forward URL queued on the GUI context is
 * followed last.
 */
package help;

import common.appsvr.current.context.FuzaoRequest;
import common.error.AustinException;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.util.Configuration;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public class help_release_notes extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase {

    /**
     * Page-object key that names this page for the timing label, the view-privilege lookup and the
     * current submenu. The access exemptions below compare against it.
     */
    static int subMenu = ResourceList.PAGE_OBJ_HELP_INTRO;
    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/help/help_release_notes.jsp#1 $";
    static final String cvsTagName = "$Name$";

  public help_release_notes( ) {
  }

  /**
   * Shared by every request to this page and flipped to true once, by the first request to reach
   * the locked check below.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;

    try {
      // The second check inside the lock stops two requests that both saw false from running the
      // init twice.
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
      // The 8192 argument is the output buffer size in bytes. Because output is buffered, the
      // later clear-and-forward calls can still discard what was written.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<!-- \n-- Northwind Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Northwind Systems 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Northwind Systems\n--> \n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

// These headers stop browsers and proxies from reusing a cached copy, so each view runs the login
// check again.
response.setHeader("Pragma", "no-cache");
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n\n\n");
      // Replaces the charset set earlier with the configured one before any page content is
      // written.
      response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);
      out.write("\n");
common.context.AustinContext ctx = null;
    // Locking on the session stops two concurrent requests from each creating a context and one
    // overwriting the other.
    synchronized (session) {
      ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
      if (ctx == null){   
        try {
          ctx = (common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(),  "common.context.AustinContext");
				} catch (ClassNotFoundException exc) {
  				throw new InstantiationException(exc.getMessage());
				} catch (Exception exc) {
          throw new ServletException(" Cannot create bean of class " +  "common.context.AustinContext", exc);
        }
        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
      }
    }

      out.write("\n");

  FuzaoRequest fr = new FuzaoRequest(request);
  // A non-null value marks a request that carries login parameters, and the context is then
  // re-initialized from that request.
  String trigoLogin = common.util.StringUtils.checkString(fr.getParameter("trigo_login"),null);
  if (null!= trigoLogin){
      ctx.initializeContextFromRequest(fr);
  }
  if (!ctx.getSecurityContext().isValid()) {
    String returnURL = null;
    // The return URL is kept only for the secure-invoker page or a login-carrying request.
    // Otherwise null is stored, which clears any earlier forward target.
    if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER ||
        null!=trigoLogin ) {
      returnURL = fr.getRequestURI() + "?" + fr.getQueryString();
    }
  ctx.getGUIContext().setJSPForwardURL(returnURL);
      out.write("\n");
      // Clearing drops the header text already buffered, so the forward starts from an empty
      // response.
      out.clear(); pageContext.forward( Tools.getURL( ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN ) + "" );
    }
    else {
      try {
        common.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::"+ ctx.getPageURL( subMenu ));
        // True only when this page is none of the listed page objects and the session lacks the
        // object action built as the page id plus "__view". For example, page id "HELP_X" is
        // checked as "HELP_X__view".
        boolean bNoAccess = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
        && !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId( ctx.getPageId( subMenu ) + "__view")) 
        && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY 
        && subMenu != ResourceList.PAGE_OBJ_RENDERER
        && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
        && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
        // True when the page is flagged for Austin users only and the current context is not an
        // Austin context.
        boolean bNoAustinOnly = (ctx.getPageAustinOnlyFlag(subMenu)&&!ctx.isAustin());
        
        if (bNoAccess||bNoAustinOnly){
          // Help pages stay accessible without the view privilege.
          if (ctx.getPageId(subMenu).indexOf("HELP_")!=0){
            ctx.setValid(false);
          }
        }
        ctx.getGUIContext().setCurrentSubMenu(subMenu);
        ctx.getCompanyId();

      out.write("\n\n");
      out.write("\n");
      out.write("\n<html>\n<head>\n<title>Fabrikam Enterprise v4.2 Release Notes</title>\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\">\n<iframe width=100% height=100% scrolling=no framespacing=0 frameborder=0 border=0 src='../help/TrigoRN_4.2_2003Nov14.pdf' topmargin=0 leftmargin=0 rightmargin=0 bottommargin=0 marginheight=0 marginwidth=0></iframe>\n</body>\n</html>\n");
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
      catch (Throwable exception) {
        // The default error output is a script that sends the top window to the static error page.
        String strErrorHTML = "<script language=\"JavaScript\">\n"
                              + "top.document.location.href = \"" +
                              Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) +
                              "\"\n"
                              + "</script>\n";
        try {
          if (!(exception instanceof AustinException))
            Logger.getLogger("jsp.footer").error("Not an AustinException", exception);
          // The stack trace replaces that script only when the exception_visible setting is
          // exactly "true" and the context is an Austin context.
          if ("true".equals(Configuration.getValue("exception_visible","")) && (ctx.isAustin())) {
            CharArrayWriter caw = new CharArrayWriter(1000);
            PrintWriter pw = new PrintWriter(caw);
            exception.printStackTrace(pw);
            strErrorHTML = UtilBean.showError(ctx, caw.toString());
            pw.close();
          }
        }
        catch (Throwable ex) {
        }
        finally {
          // Runs even if logging or formatting fails, so some error output is always printed.
          out.println(strErrorHTML);
        }
      }
      finally {
        try {
          // Releases the page's database work first. The timing end and the log dump then run in a
          // fresh transaction that is committed, or rolled back on any failure.
          ctx.getDBContext().cleanUp();
          ctx.getPerfLog().end("Page::"+ ctx.getPageURL( subMenu ));
          ctx.getDBContext().useTransaction();
          ctx.getPerfLog().dump();
          ctx.getDBContext().commit();
        }
        catch (Throwable ex) {
          ctx.getDBContext().rollback();
          ex.printStackTrace();
          Logger.getLogger("jsp.footer").error("Performance: rollback", ex);
        }
        finally {
          // Runs whether the commit succeeded or not, so the database context is released on both
          // paths.
          ctx.getDBContext().cleanUp();
        }
        // Pairs with the registration at the start of the try block. It runs after both normal
        // output and errors.
        common.util.FuzaoThread.unregisterThread();
      }
      if (null!=ctx && null!=ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()){
        // Builds a query string from the queued parameters: "?" before the first and "&" before
        // the rest. For example, {a=1, b=2} yields "?a=1&b=2", in HashMap iteration order.
        StringBuffer paramBuffer = new StringBuffer("");
        HashMap dParams = ctx.getGUIContext().getJSPForwardParams();
        if (null!=dParams && dParams.size()>0){
          Iterator itr = dParams.entrySet().iterator();
          int paramIdx = 0;
          while (itr.hasNext()){
            Map.Entry entry = (Map.Entry) itr.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            if (paramIdx==0){
              paramBuffer.append("?"+key+"="+value+"");
            }else{
              paramBuffer.append("&"+key+"="+value+"");
            }
            paramIdx++;
          }
        }
      // Re-reading the UTF-8 bytes as ISO-8859-1 turns each non-ASCII character into one char per
      // byte. For example, "é" becomes the two chars "Ã©".
      String strJspForward = ctx.getGUIContext().getJSPForwardURL()+new String(paramBuffer.toString().getBytes("UTF-8"), "ISO8859-1");
        // Clearing the target stops the next request in this session from forwarding again.
        ctx.getGUIContext().setJSPForwardURL(null);
        out.clear(); pageContext.forward( strJspForward );
      }
      else{
      
      out.write("\n");
      out.write("\n");
      out.write("\n");

      }
    }
  } catch (Throwable t) {
      out = _jspx_out;
      // Drops partial page output before handing the error to the container's page-exception
      // handling.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
  } finally {
    // Returns the page context to the factory on every path, including the forward and error
    // paths.
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
}
}
