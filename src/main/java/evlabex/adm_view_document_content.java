/*
 * Serves the content of one document-store file to the browser, chosen by the request parameter
 * docstore_selected_path, which defaults to "/". The session-scoped context bean is found or
 * created first, then used for thread registration, a database transaction, the document lookup
 * and two permission checks. Files whose names look binary, or whose feed is a binary feed, are
 * copied to a temp directory and the browser is sent there by script; all others are streamed
 * inline under their stored content type. A failure while serving rolls back and prints an error
 * message instead of throwing.
 */
package evlabex;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.util.FuzaoThread;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

public class adm_view_document_content extends HttpJspBase
{
     /**
      * Passed to ctx.getPageURL so the registered thread records this page.
      */
     static int subMenu = common.locale.ResourceList.PAGE_OBJ_ADM_VIEW_DOCUMENT_CONTENT;
     static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/docstore/jsp/adm_view_document_content.jsp#1 $";
     static final String cvsTagName = "$Name:  $";

    private static boolean _jspx_inited = false;

    public final void _jspx_init() throws org.apache.jasper.runtime.JspException
    {
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
	throws java.io.IOException, ServletException
    {

	JspFactory _jspxFactory = null;
	javax.servlet.jsp.PageContext pageContext = null;
	HttpSession session = null;
	ServletContext application = null;
	ServletConfig config = null;
	JspWriter out = null;
	Object page = this;
	JspWriter _jspx_out = null;
	java.util.Stack _jspx_TagCTXStack = new java.util.Stack();
	try {
	    // Double-checked flag; _jspx_init has an empty body, so the first request only sets
	    // _jspx_inited.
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
	    // Requests a session, an 8192-byte buffer and auto-flush for the page writer.
	    pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
	    application = pageContext.getServletContext();
	    config = pageContext.getServletConfig();
	    session = pageContext.getSession();
	    out = pageContext.getOut();
	    _jspx_out = out;


	    // search for the bean and/or create a new one if not found
	    common.context.AustinContext ctx = null;
	    // Locking the session stops two concurrent requests in one session from each creating and
	    // storing their own context bean.
	    synchronized (session) {
		ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
		if (ctx == null){
		    boolean isNewCtx = true;
		    
		    // instantiate the bean
		    try {
			ctx = (common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
		    }
		    catch (ClassNotFoundException exc) {
			throw new InstantiationException(exc.getMessage());
		    }
		    catch (Exception exc) {
			throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
		    }
		    
		    // store the bean to the specified scope
		    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
		    

		} // if bean not found
	    } // synchronized

	    try{
		FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
		
		request = new FuzaoRequest(request);
		String path = common.util.StringUtils.unescapeEntities(common.util.StringUtils.checkString(
		    request.getParameter("docstore_selected_path"), "/"));
		//check if the session context user has permissions to view the file.
		boolean isPermitted = true;
		
		// Opened before the lookup so the commit on each success path and the rollback in the
		// catch cover the lookup and any download.
		ctx.getDBContext().useTransaction(); //for safe commit/rollback on error.
		com.ibm.ccd.docstore.interfaces.IDoc doc = ctx.getDocStoreMgr().get(path);
		
		// Holds user ids separated by '|'; null or an empty string leaves the document
		// unrestricted.
		String userIdListStr = doc.getAttribute(common.enum_.gen.DocAttrsEnum.DOCUMENT_PERMISSION_ENUM);
		
		
		if (userIdListStr != null){
		    // Callers for whom ctx.isAustin() is true skip the list. Example: list "12|40" and
		    // user id 40 reads "12", then "40", matches, and the loop stops.
		    if ( !ctx.isAustin() && !"".equals(userIdListStr)){
			isPermitted = false;
			common.util.AustinTokenizer userSt = new common.util.AustinTokenizer(userIdListStr, '|');
			int userId = ((common.security.interfaces.IUserData)ctx.getSecurityContext()).getUserId();
			while ((isPermitted == false) && userSt.hasMoreTokens()){
			    if ((Integer.toString(userId)).equals(userSt.nextToken())){
				isPermitted = true;
			    }
			}
		    }
		}
		
		int owner_siteGroupId = doc.getObjectGroupId();
		// Both the list check and hasAccess for DocStore__view_files on the document's group must
		// pass.
		if ( isPermitted && ((common.security.interfaces.ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(
			common.security.ObjectActionInfo.DocStore__view_files, owner_siteGroupId)) {
		    // "-1" marks a missing content type; a missing charset falls back to
		    // Const.CHARSET_VALUE.
		    String contentTypeString = common.util.StringUtils.checkString(doc.getAttribute(common.enum_.gen.DocAttrsEnum.CONTENT_TYPE_ENUM.db), "-1");
		    String charsetString = common.util.StringUtils.checkString(doc.getAttribute(common.enum_.gen.DocAttrsEnum.CHARSET_ENUM.db), common.util.Const.CHARSET_VALUE);
		    int fromCompanyId = ((common.security.interfaces.IUserData)ctx.getSecurityContext()).getCompanyId();
		    // With the -1 fallback no feed lookup is made and feedType stays empty, so only the
		    // file name decides the branch.
		    int feedId = common.util.StringUtils.checkInt(
			    doc.getAttribute("FEED_ID"), -1);
		    String feedType = "";
		    if (feedId != -1)
		    {
			feedType = common.util.StringUtils.checkString(
				com.ibm.ccd.connectivity.common.Feed
					.getFeedTypeById(ctx, fromCompanyId, feedId),
					"");
		    }
		    // Upper-casing makes the suffix tests case-blind, e.g. "report.pdf" becomes
		    // "REPORT.PDF" and matches ".PDF".
		    String fileName = common.util.StringUtils.getNameFromPath(doc.getPath()).toUpperCase();
		    if (fileName.endsWith(".BMP") ||
			    fileName.endsWith(".DOC") ||
			    fileName.endsWith(".EPS") ||
			    fileName.endsWith(".GIF") ||
			    fileName.endsWith(".JPEG") ||
			    fileName.endsWith(".JPG") ||
			    fileName.endsWith(".PDF") ||
			    fileName.endsWith(".PPT") ||
			    fileName.endsWith(".TIF") ||
			    fileName.endsWith(".TIFF") ||
			    fileName.endsWith(".XLS") ||
			    fileName.endsWith(".ZIP") ||
			    feedType.equals(common.enum_.gen.FeedTypeEnum.BINARY_FEED_ENUM.db)){
			String extension = fileName.substring(fileName.length() - 4);
			String directory = common.util.FileUtils.getDirOffSupplierBase(ctx,fromCompanyId,common.enum_.gen.DirectoriesEnum.TMP_DIR_ENUM.str);
			String tempDocName = common.util.StringUtils.escapeFileName(fileName);
			// The copy is written under the escaped name, and the same name is appended to the web
			// path of that directory so the redirect reaches the copy.
			ctx.getDocStoreMgr().download(doc,directory + tempDocName);
			String urlForDownloadedLocationOfDocument = common.util.FileUtils.getWebDirOffSupplierBase(ctx,fromCompanyId,common.enum_.gen.DirectoriesEnum.TMP_DIR_ENUM.str) + tempDocName;
			Object msgText = ctx.getMessage(common.locale.ResourceList.DOCSTORE_INFO_FETCHING_THE_DOCUMENT);
			// Shown as text while the script moves the browser to the copied file.
			out.println(msgText.toString());
			out.println ( 
				"<script language=\"JavaScript\">" + "\n" +
					"document.location.href = \"" +  urlForDownloadedLocationOfDocument + "\"" + "\n" +
					"</script>" + "\n"); 
		    } // end if extension matches
		    else{
			// The content type is set before getContent writes into the buffered output.
			if (!contentTypeString.equals("-1")) {
			    String contentTypeHeader = contentTypeString + "; charset="
				    + charsetString;
			    response.setContentType(contentTypeHeader);
			    doc.getContent(out);
			} else {
			    // Without a stored type the content goes out as text/plain in the resolved
			    // charset.
			    String contentTypeHeader = "text/plain" + "; charset="
				    + charsetString;
			    response.setContentType(contentTypeHeader);
			    doc.getContent(out);
			}
		    } // end else not binary file
		    ctx.getDBContext().commit();
		}
		else{
		    // A refused view still commits, which closes the transaction opened above.
		    Object errMsg = ctx.getMessage(common.locale.ResourceList.DOCSTORE_INFO_DO_NOT_HAVE_PERMISSION_TO_VIEW_CONTENTS);
		    out.println(errMsg.toString());
		    ctx.getDBContext().commit();
		}
	    }
	    catch (Throwable t){
		// Catching Throwable here keeps these failures inside the page, so the outer handler sees
		// only errors from setup or from this catch itself.
		ctx.getDBContext().rollback();
		t.printStackTrace();
		Object errMsg = ctx.getMessage(common.locale.ResourceList.DOCSTORE_ERROR_ERROR_RETRIEVING_FILE);
		out.println(errMsg.toString());
	    }
	    finally{
		// Runs on every path so each registerJSP call is paired with an unregister.
		FuzaoThread.unregisterThread();
	    }

	    out.write("\n");
	}
	catch (Throwable t) {
	    // Discards partial output before the container's error page is rendered.
	    if (out != null && out.getBufferSize() != 0)
		out.clearBuffer();
	    if (pageContext != null) pageContext.handlePageException(t);
	} finally {
	    // Nothing in this method pushes onto the tag stack, so this loop finds it empty.
	    while (!_jspx_TagCTXStack.empty()) {
		Tag _jspx_tag_ = (Tag) _jspx_TagCTXStack.pop();
		_jspx_tag_.release();
	    }
	    // Returns the page context to the factory whether or not an error occurred.
	    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
	}
    }
}
