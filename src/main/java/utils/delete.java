/*
 * Renders a progress page. The browser title and a bold caption both show the msg request
 * parameter; the title copy is escaped for a JavaScript string and the caption copy for HTML. A
 * script slides a paper icon from a folder image toward a trash image. Each request first runs the
 * empty one-time init behind a double-checked static flag, then gets a page context, writes the
 * fixed markup and the two parameter values, and on any throwable clears the buffer and passes the
 * error to the page context. The finally block returns the page context to the factory whenever
 * one was obtained.
 */
package utils;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.util.StringUtils;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;

public class delete extends HttpJspBase
{
  public delete() {
  }

  /**
   * Static, so one flag covers every instance of the page; it turns true only after _jspx_init has
   * returned without throwing.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }

  // Escapes HTML special characters; null stays null
  private static String escapeHtml(String text) {
    if (text == null) return null;
    // The input length is only the starting capacity. Each entity grows the buffer, for example
    // "a<b" (3 chars) becomes "a&lt;b" (6 chars).
    StringBuffer buf = new StringBuffer(text.length());
    // Each character is read from the original text, so an ampersand that already starts an entity
    // is escaped again; for example O'Neil & "Co" becomes O&#39;Neil &amp; &quot;Co&quot;, and
    // &lt; becomes &amp;lt;.
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '<': buf.append("&lt;"); break;
        case '>': buf.append("&gt;"); break;
        case '&': buf.append("&amp;"); break;
        case '"': buf.append("&quot;"); break;
        case '\'': buf.append("&#39;"); break;
        default: buf.append(c);
      }
    }
    return buf.toString();
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException
  {
    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    javax.servlet.http.HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    String  _value = null;
    java.util.Stack tagStack = new java.util.Stack();

    try {
      // The unlocked check avoids locking on every request after the first; the second check
      // inside the lock keeps two threads that both saw false from each running _jspx_init.
      if (_jspx_inited == false) {
        synchronized (this) {
          if (_jspx_inited == false) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspxFactory = JspFactory.getDefaultFactory();
      // Set before the page context hands out its writer, so the page is sent as UTF-8.
      response.setContentType("text/html;charset=UTF-8");
      // The arguments are no error page URL, a required session, an 8192-character output buffer,
      // and automatic flushing when that buffer fills.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      // HTML // begin
      out.write("<!--\n-- Northwind Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Northwind Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Northwind Ltd.\n--> \n\n<html>\n");
      out.write("\n");
      out.write("\n");
      out.write("\n<head>\n");
      common.appsvr.current.context.FuzaoRequest pageRequest = new common.appsvr.current.context.FuzaoRequest((HttpServletRequest)request);
      out.write("\n<script>\n\ndocument.title='");
      // The title is inside a single-quoted script string, so msg is escaped for JavaScript here
      // rather than with escapeHtml.
      out.print( StringUtils.escapeForJS(pageRequest.getParameter("msg"))  );
      // In moveImage, pos wraps modulo end minus start, which is 225, so the icon's left edge
      // steps 70, 90, ... 270; the next step gives 240 % 225 = 15, so the edge jumps back to 65.
      out.write("';\n\npos = 0;\n\nvar userClose = true;\n\nfunction startanimation()\n\n{\n\n elt = document.all['icon'];\n\n elt.style.position ='absolute';\n\n elt.style.top=40;\n\n start = 50;\n\n end = 275;\n\n\n\n window.setTimeout(\"moveImage();\", 500);\n\n if(dialogArguments != \"\")\n\n {\n\n     window.setInterval(\"if(!dialogArguments.module.showModal){userClose = false; window.close();}\",500);\n\n }\n\n}\n\n\n\nfunction body_onunload()\n\n{if(dialogArguments != \"\")\n\n {\n\n    if(userClose)\n\n    {\n\n        alert(\"Please wait till the operation has completed\");\n\n    }\n\n }\n\n}\n\n\n\nfunction moveImage()\n\n{\n\n pos = (pos + 20 ) % (end - start);\n\n elt.style.left=start + pos;\n\n window.setTimeout(\"moveImage();\", 500);\n\n}\n\n</script>\n\n\n\n<style>\n\nbody {background-color: buttonface}\n\n</style>\n\n\n\n</head>\n\n\n\n<body scroll=\"no\" onload=\"startanimation()\" onunload=\"body_onunload();\">\n\n\n\n<table width=\"100%\" height=\"130\">\n\n<tr><td align=left height=\"100%\"><br><br>&nbsp;&nbsp;<img src='/images/folder.png'></td><td><img id='icon' src='/images/paper.png'></td><td align=right><img id=trash src='/images/trash.png'>&nbsp;&nbsp;&nbsp;</td></tr>\n\n<tr><td nowrap height=\"20\" align='center'><font size='2' face='Arial, Helvetica, sans-serif'><b>&nbsp;&nbsp;&nbsp;");
      // When msg is missing, escapeHtml returns null, and JspWriter.print writes that as the text
      // null.
      out.print( escapeHtml(pageRequest.getParameter("msg")) );
      out.write(" ...</b></font></td></tr>\n\n</table>\n\n\n\n</body>\n\n</html>\n\n\n\n");
    } catch( Throwable t ) {
      // Discards the partly written page before the error is handled; clearBuffer, unlike clear,
      // does not fail when part of the output was already flushed.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      while (!tagStack.empty()) {
        ((javax.servlet.jsp.tagext.Tag)tagStack.pop()).release();
      }
      // Runs on success and on failure; the null check covers a throwable raised before the
      // factory was fetched.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }

}
