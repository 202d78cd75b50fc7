/*
 * Stores the request body in the document store at a path given by the request, for the company
 * named by company_code. It builds an initialized context, opens a transaction, and sets the
 * effective company, throwing if the code is rejected. It then URL-decodes upload_path and, when
 * the body has a positive length, writes it and prints a success XML response before committing.
 * Any Exception cleans up the database context, is logged, and produces a failure XML response.
 * The thread is unregistered whatever the outcome.
 */
package dalvetix;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.locale.ResourceList;
import common.logger.Logger;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.net.URLDecoder;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

public class uploader extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase {


  public uploader( ) {
  }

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
    java.util.Stack _jspx_iStack = new java.util.Stack();


    try {
      // The once-only init relies on the static flag being rechecked inside the lock.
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
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<!-- \n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n\n");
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

AustinContext austinCtx = null;

try {
	FuzaoThread.registerJSP("uploader.jsp");

	ServletRequest sr = new FuzaoRequest(request);

	// The context is created here rather than read from the session, so the request does not
	// depend on an existing login session.
	austinCtx =	AustinContext.getInitializedContext("trigo", "Admin");
	austinCtx.getDBContext().useTransaction();

	String company_code = StringUtils.checkString(sr.getParameter("company_code"), "");
	// An unknown company code stops the upload with an AustinException, which the catch below
	// turns into the failure response.
	if (!((ISecurityAuthenticationHandler) austinCtx.getSecurityContext()).setEffCmpUsingCode(company_code))
	    throw new AustinException(austinCtx.getMessage(ResourceList.SECURITY_ERROR_INVALID_COMPANY, new Object[]{company_code}));

    String upload_path = StringUtils.checkString(sr.getParameter("upload_path"), "");

    if (null == upload_path)
    	throw new AustinException(austinCtx.getMessage(ResourceList.FILE_ERROR_INVALID_UPLOAD_PATH, new Object[]{upload_path}));

    // The single-argument URLDecoder.decode turns percent escapes and plus signs back into
    // characters using the platform default charset.
    upload_path = URLDecoder.decode(upload_path);

	// getContentLength returns -1 when the length is unknown, so such requests and empty bodies
	// store nothing and write no XML response, yet still commit.
	if (sr.getContentLength() > 0) {
		// The document is created at the decoded path, and its content is read straight from the
		// request body stream.
		austinCtx.getDocStoreMgr().create(upload_path, false).setContent(sr.getInputStream());

		// Produce the formatted xml result
		out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		out.println("<response>");
		out.println("<success>true</success>");
		out.println("</response>");
	}

	// The commit runs only after the content has been stored, so a failure while storing skips it
	// and goes to cleanUp instead.
	austinCtx.getDBContext().commit();
} catch (Exception e) {
	// austinCtx is still null if creating the context failed, and then there is nothing to clean
	// up.
	if (null != austinCtx)
		austinCtx.getDBContext().cleanUp();
	e.printStackTrace();
	Logger.getLogger("jsp.uploader").error("Error Uploading Document", e);

	// Produce the formatted xml result
	out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	out.println("<response>");
	out.println("<success>false</success>");
	out.println("</response>");
} finally {
	// Unregistering in finally pairs with the registerJSP call for every outcome, including
	// failures.
	FuzaoThread.unregisterThread();
}

      out.write("\n");
    } catch (Throwable t) {
      // This outer handler catches only what escapes the inner block, since the inner catch
      // handles every Exception.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      while (!_jspx_iStack.empty())
        ((Tag) _jspx_iStack.pop()).release();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
