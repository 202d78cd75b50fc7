/*
 * Answers XML requests from a category browse popup. It writes an XML declaration and a <trigo>
 * root, takes the AustinContext from the session and, if one is present, dispatches on the "doit"
 * parameter. For GET_CATEGORY_INFO it looks up the display and raw paths of one category in a
 * given version and writes them, along with the echoed ids, inside <results>. When the session has
 * no context the reply is just an empty root. A Throwable from processing becomes an <error>
 * element, and the finally always closes the root.
 */
package cynetra;

import com.ibm.ccd.content.common.CategoryTree;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.locale.ResourceList;
import common.util.FuzaoThread;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;

public  class entry_mappings_server extends HttpJspBase {

//-------------------- data members ---------------------------------
	static int subMenu = ResourceList.PAGE_OBJ_CAT_BROWSE_SELECT_POPUP;

	private static boolean _jspx_inited = false;

  public final void _jspx_init() throws JspException {
  }

  /**
   * Builds the whole XML reply for one request; unlike an HTML page it sets no cache headers and
   * performs no login check.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    Object /*javax.servlet.http.HttpSession*/ session = null;
    Object /*javax.servlet.ServletContext*/ application = null;
    Object /*javax.servlet.ServletConfig*/ config = null;
    Object /*java.lang.Object*/ page = null;
    JspWriter out = null;
    entry_mappings_server _jspx_page_entry_mappings_server = this;
    Object /*java.lang.Throwable*/ exception = null;
    // tags to release at the end of the request
    Stack stack = new Stack();
    
          try {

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


              // write out html for jsp
              out = pageContext.getOut();

            // Replaces the earlier HTML type with UTF-8 XML before any output is sent, so the
            // declaration written next is the first content.
            response.setContentType("text/xml;charset=UTF-8");

                              out.write("<?xml version=\"1.0\"?>\n");

                              out.write(" \n\n");

                              out.write("\n\n");

                              out.write("\n\n");


/*
 * This jsp receives the requests from the category browse popup and
 * replies with the display and raw paths of the requested category as xml.
 */
 
FuzaoThread.registerJSP("EntryMappingsServer");

	FuzaoRequest  fuzaoRequest = new FuzaoRequest(request);
 	// The root is opened before the try, so the finally's closing tag always matches it, even
 	// after an error.
 	out.println("<trigo>");
	try {
		// the context is taken from the session
 		AustinContext 	ctx = (AustinContext)
 			fuzaoRequest.getSession().getAttribute("ctx");
  		// Without a context in the session nothing is processed, and the root stays empty.
  		if( null != ctx ) {
  			 processRequest(ctx, fuzaoRequest, out);
  		}
   	}catch ( Throwable t ) {
			// report a generic error
			 out.println("<error>Unexpected Error Occurred.</error>");

 	}finally {
		out.println("</trigo>");
 	}



                              out.write("\n\n\n");

                              out.write("\n\n");

          } catch (Throwable t) {
              if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
              if (pageContext != null) pageContext.handlePageException(t);
          } finally {
      // release the tags used by the page
      while(!stack.empty()){
        Tag t = (Tag)stack.pop();
        t.release();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
	} 

		/***********************************************************************/
		/* Dispatches the request by its doit command.
		*/
		private static void processRequest( AustinContext ctx, HttpServletRequest fuzaoRequest, Writer writer ) throws Exception {
			// get the command field and process action
			String doit = fuzaoRequest.getParameter("doit");
	
			// Putting the constant first keeps a missing doit from throwing; any other or missing
			// command writes nothing.
			if ("GET_CATEGORY_INFO".equals(doit) ) { //$NON-NLS-1$ 
				getCategoryInfo( ctx, fuzaoRequest, writer );
	
			} 
			
		}
		/*******************************************************************/
		/***
		 *   get category info
		 */
		private static void getCategoryInfo( AustinContext ctx, HttpServletRequest fuzaoRequest, Writer writer) throws Exception {
			
			// parseInt throws on a missing or non-numeric id; that happens before any result is
			// written, so the caller sends only the <error> element.
			int doit_catId = Integer.parseInt(fuzaoRequest.getParameter("catId")); //$NON-NLS-1$
			int doit_ctrId = Integer.parseInt(fuzaoRequest.getParameter("ctrId")); //$NON-NLS-1$
			int doit_verId = Integer.parseInt(fuzaoRequest.getParameter("verId")); //$NON-NLS-1$
		 
			// get the category path data
			ArrayList ary = new ArrayList(1);
			// The lookup takes a list of id strings; here it holds one, so catId 42 becomes the
			// list ["42"].
			ary.add(new StringBuffer().append(doit_catId).append("").toString());
	
			List pathList = CategoryTree.getDisplayPathsForCategories( ctx, ary, doit_verId, "\uf8ff", "\uf8ff", "\uf8ff" );
			
			// build the results
			writer.write("<results>");
			writer.write("<category id=\""+doit_catId+"\" verId=\""+doit_verId+"\" ctrId=\""+doit_ctrId+"\">");
			writer.write("<paths>");
			for (Iterator it = pathList.iterator(); it.hasNext();) {
				// Each entry is a String array with the display path at index 0 and the raw path
				// at index 1; CDATA keeps markup characters in them from needing escapes.
				String[] s = (String[]) it.next();
				writer.write("<path>");
						writer.write(new StringBuffer().append("<display><![CDATA[").append(s[0]).append("]]></display>").toString());
						writer.write(new StringBuffer().append("<raw><![CDATA[").append(s[1]).append("]]></raw>").toString());
				writer.write("</path>");
			}
			writer.write("</paths>");
			writer.write("</category>");
			writer.write("</results>");
	 	}
	
	/***********************************************************************/
}
