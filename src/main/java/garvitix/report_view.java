/*
 * Streams the generated content of a report, chosen by the report_id parameter, as plain text. It
 * gets or creates the session-scoped AustinContext and looks up the report through the report
 * manager. The report is generated in its own committed transaction, then a second transaction is
 * opened while each returned document writes its content to the output. The first document sets
 * the response charset and clears the buffered header comment. Any failure is rolled back and
 * printed, and the thread registration is undone in a finally block.
 */
package garvitix;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.locale.ResourceList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

/**
 * $Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/report/jsp/report_view.jsp#1 $
 * $Name:  $
 * View a report given a report id
 */
public class report_view extends HttpJspBase {

    static int subMenu = ResourceList.PAGE_OBJ_REPORT_VIEW; 
    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/report/jsp/report_view.jsp#1 $";
    static final String cvsTagName = "$Name:  $";
        
    /**
     * The flag guards the one-time call to the empty _jspx_init, tested outside and inside the
     * lock on this servlet.
     */
    private static boolean _jspx_inited = false;
    public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
    }

    public void _jspService(HttpServletRequest request,
                            HttpServletResponse response)
        throws java.io.IOException,
               javax.servlet.ServletException {

        javax.servlet.jsp.JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        javax.servlet.http.HttpSession session = null;
        javax.servlet.ServletContext context = null;
        javax.servlet.jsp.tagext.Tag _jspx_parent = null;
        javax.servlet.jsp.JspWriter out = null;
        report_view page = this;
        javax.servlet.ServletConfig config = null;
        java.util.Stack _jspx_resourceTagStack = new java.util.Stack();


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
            pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
            context = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();


      out.write("<!-- \n-- Example Corp Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n\n");
 
        AustinContext ctx = null;
        Object _jspx_eval_1 = null;
        // Locking the session makes the lookup and creation of ctx atomic, so requests in one
        // session share one context stored under "ctx".
        synchronized (session) {
              
                ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null){
                    try {
                        ctx = (AustinContext) java.beans.Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
                    } catch (ClassNotFoundException exc) {
                        throw new InstantiationException(exc.getMessage());
                    } catch (Exception exc) {
                        throw new ServletException("" + " Cannot create bean of class " + "common.context.AustinContext", exc);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            
        }
      
        try {
            // Registers the thread under a fixed page name; unregisterThread in the finally block
            // pairs with it.
            common.util.FuzaoThread.registerJSP("report_view.jsp");

            FuzaoRequest fr = new FuzaoRequest(request);

            int report_id = common.util.Checks.checkReportInstanceId(fr.getParameter("report_id"));
            com.ibm.ccd.report.interfaces.IReport report =
                ctx.getReportMgr().getReportById(report_id);
            if( null != report ){
                // generate(null) runs and is committed before any content is read; a second
                // transaction then covers reading the documents and is committed after the last
                // one is written.
                ctx.getDBContext().useTransaction();
                com.ibm.ccd.docstore.interfaces.IDoc[] docs = report.generate(null);
                ctx.getDBContext().commit();
                ctx.getDBContext().useTransaction();
                // With no report, a null array or an empty array, the response holds only the
                // header comment and a newline.
                if ( null!= docs
                    && docs.length > 0 ) {
                    for ( int ix = 0; ix < docs.length; ix++ ){
                        com.ibm.ccd.docstore.interfaces.IDoc doc = docs[ix];
                        // Only the first document sets headers: text/plain with its CHARSET
                        // attribute, falling back to Const.CHARSET_VALUE, and clearBuffer removes
                        // the header comment written earlier. Every later document is appended to
                        // the same stream.
                        if ( 0 == ix  )
                        {
                            //set the HTTP response headers
                            String charset = common.util.StringUtils.checkString(doc.getAttribute(common.enum_.gen.DocAttrsEnum.CHARSET_ENUM.db),common.util.Const.CHARSET_VALUE);
                            response.setContentType( "text/plain; charset=" + charset );
                            out.clearBuffer();
                        }
                        //dump the document content
                        doc.getContent(out);
                    }
                }
                ctx.getDBContext().commit();
            }
        } catch( Throwable t ){
            // On failure the transaction is rolled back and the trace goes to stderr; nothing
            // about the error is written to the response, so it keeps whatever was written before
            // the failure.
            ctx.getDBContext().rollback();
            t.printStackTrace();
        } finally {
            common.util.FuzaoThread.unregisterThread();
        }

      out.write("\n");

        } catch (Throwable t) {
            // Outer handler: discards buffered output and passes the throwable to
            // handlePageException; the finally block releases tags and the page context.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            while (!_jspx_resourceTagStack.empty())
                ((Tag) _jspx_resourceTagStack.pop()).release();
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
