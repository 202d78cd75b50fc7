/*
 * Saves the body of each request, line by line, into a new file under a configured directory, then
 * answers with a near-empty text/html page. The body is read only when the request reports a
 * positive content length, and a file is written only when that read produced text. Errors while
 * reading or writing are printed and swallowed so the response still completes, while other
 * throwables go to the page context's exception handling.
 */
package utils;

public class file_echo extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase {
  
  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/utils/file_echo.jsp#1 $";

  static final String cvsTagName = "$Name$";

  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }

  public void _jspService(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) throws java.io.IOException, javax.servlet.ServletException {
    javax.servlet.jsp.JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    javax.servlet.http.HttpSession session = null;
    javax.servlet.ServletContext application = null;
    javax.servlet.ServletConfig config = null;
    javax.servlet.jsp.JspWriter out = null;
    java.lang.Object page = this;
    java.util.Stack _jspx_tags = new java.util.Stack();
    try {
      if (!_jspx_inited) {
        synchronized (this) {
          if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
        out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n\n");
        out.write("\n");
        out.write("\n");
        out.write("\n\n");
        out.write("\n");
        out.write("\n");
        out.write("\n\n");
        
        // Save the posted body to a time-stamped file
        try
        {
          common.appsvr.current.context.FuzaoRequest  austinRequest_1 = null;
          austinRequest_1 = new common.appsvr.current.context.FuzaoRequest(request);
          java.io.BufferedReader reader = null;
          StringBuffer post = new StringBuffer();
          String line = "";
          String postBody = "";
          
          String fileNamePrefix = "";
          // Plain concatenation with no separator added, so the supplier_base_dir value must end
          // with a separator for file_echo/ to become a subfolder.
          fileNamePrefix=fileNamePrefix + common.util.Const.TOP + common.util.Configuration.getValue("supplier_base_dir") + "file_echo/";
          String fileNameInfix = "post";
          // The suffix is the Date's hash code, an underscore, then Date.toString() with spaces
          // turned into underscores; a hash of 123 gives post123_ followed by weekday, month, day,
          // time, zone and year joined by underscores.
          String fileNameSuffix = "".concat(new Integer((new java.util.Date().hashCode())).toString()+"_"+new java.util.Date().toString().replace(' ','_'));
          String fileName = "" + fileNamePrefix + fileNameInfix + fileNameSuffix;
          
          // Only a positive reported length triggers reading; zero or a negative value leaves
          // postBody empty, so no directory or file is created.
          if (austinRequest_1.getContentLength() > 0) {
            reader = new common.util.AustinReader(austinRequest_1.getInputStream());
            
            post = new StringBuffer();
            
            // Each line gets a newline appended, so the saved text ends with a newline even when
            // the posted body did not.
            while ((line = reader.readLine()) != null) {
              post.append(line);
              post.append("\n");
            }
            postBody = post.toString();
          }
          
          if (postBody.length() > 0 ) {
            // Creates the directory and any missing parents; the result is ignored because it is
            // also false when the directory already exists.
            new java.io.File(fileNamePrefix).mkdirs(); 
            // FileOutputStream creates the file or replaces an existing one of the same name.
            java.io.PrintStream fileOut = new java.io.PrintStream(new java.io.FileOutputStream(fileName));
            fileOut.print(postBody);
            fileOut.close();
          }
        }
        catch(Exception e) {
          // Failures only reach standard error, so the client gets the same empty page whether or
          // not the file was written.
          e.printStackTrace();
        }
        out.write("\n");
    } catch (Throwable t) {
      // Clears unsent buffered output before the page context's error handling takes over.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
      return;
    } finally {
      while (! _jspx_tags.empty()) {
        javax.servlet.jsp.tagext.Tag tag = (javax.servlet.jsp.tagext.Tag) _jspx_tags.pop();
        tag.release();
      }
      // Returns the page context to the factory once it was obtained, on success or failure.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
